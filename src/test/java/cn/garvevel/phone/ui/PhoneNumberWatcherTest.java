/*
 * Attaches a PhoneNumberWatcher to an EditText and checks that digits are grouped 3-4-4 with
 * spaces as they are typed or set. For example, eleven digits become "138 1234 5678" with the
 * cursor at the end.
 */
package cn.garvevel.phone.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneNumberWatcherTest {

    @Test
    public void groupsDigitsThreeFourFour() {
        EditText input = new EditText(RuntimeEnvironment.getApplication());
        input.addTextChangedListener(new PhoneNumberWatcher(input));

        input.setText("138");
        assertEquals("138", input.getText().toString());
        input.append("1");
        // The fourth digit opens the second group, so a space is put in after the first three.
        assertEquals("138 1", input.getText().toString());
        input.setText("13812345678");
        assertEquals("138 1234 5678", input.getText().toString());
        // 11 digits plus 2 spaces give a length of 13, so the cursor ends after the last digit.
        assertEquals(13, input.getSelectionEnd());
        // deleting the digit after a space also drops the space
        input.setText("138 ");
        assertEquals("138", input.getText().toString());
    }
}
