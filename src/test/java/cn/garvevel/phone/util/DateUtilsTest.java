/*
 * Checks that formatDuration turns seconds into zero-padded HH:MM:SS. For example, 3725 seconds is
 * 1 h 2 min 5 s, giving "01:02:05", and 3599 and 3600 sit on either side of the hour.
 */
package cn.garvevel.phone.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateUtilsTest {

    @Test
    public void durationShowsHoursMinutesAndSeconds() {
        assertEquals("00:00:00", DateUtils.formatDuration(0));
        assertEquals("00:59:59", DateUtils.formatDuration(3599));
        assertEquals("01:00:00", DateUtils.formatDuration(3600));
        assertEquals("01:02:05", DateUtils.formatDuration(3725));
    }
}
