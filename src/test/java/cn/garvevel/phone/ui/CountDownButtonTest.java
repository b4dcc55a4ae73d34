/*
 * Starts a CountDownButton's countdown and advances the main looper's clock. After 10 seconds the
 * button is disabled and shows 50 seconds left. After 61 seconds in all it is enabled again and
 * shows its earlier text.
 */
package cn.garvevel.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CountDownButtonTest {

    @Test
    public void countsDownSixtySecondsThenEnablesAgain() {
        CountDownButton button = new CountDownButton(RuntimeEnvironment.getApplication());
        button.setText("获取验证码");

        button.startCountDown();
        assertFalse(button.isEnabled());
        // 60 seconds minus the 10 idled gives the 50 in the label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("50秒后重新获取", button.getText().toString());
        assertFalse(button.isEnabled());

        // 51 more seconds make 61 in total, one past the 60-second mark, so the final tick has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
    }
}
