/*
 * Resets a password from a signed-out state on FindPasswordActivity. The test enters the phone,
 * toggles the swipe button and requests a code, then reads the activity's private smsCode field
 * once it is set. It types that code and two matching passwords, saves, and waits for the screen
 * to finish and show its toast. It ends by signing in with the new password.
 */
package cn.garvevel.phone.page;

import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import com.ebanx.swipebtn.SwipeButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A new password by SMS code, then logging in with it. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {

    @Test
    public void smsCodeSetsANewPasswordThatLogsIn() throws Exception {
        StudySignIn.signedOut();
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        ((EditText) find.findViewById(R.id.mobile)).setText("13800000001");
        ((SwipeButton) find.findViewById(R.id.mSwipeButton)).toggleState();
        find.findViewById(R.id.verifyCode).performClick();
        // The code request completes asynchronously, so await polls until the private smsCode
        // field is filled; reading it any earlier would give null.
        await(() -> ReflectionHelpers.getField(find, "smsCode") != null);
        // the code the SMS would bring
        ((EditText) find.findViewById(R.id.getcode)).setText((String) ReflectionHelpers.getField(find, "smsCode"));
        ((EditText) find.findViewById(R.id.password)).setText("654321");
        ((EditText) find.findViewById(R.id.passwordTwo)).setText("654321");
        find.findViewById(R.id.toSave).performClick();
        // Saving also completes asynchronously; the success toast is only checked once the
        // activity has begun finishing.
        await(find::isFinishing);
        assertEquals("密码重置成功，请登录！", ShadowToast.getTextOfLatestToast());

        // Signing in as student01 with "654321" proves the reset took effect, not just that a
        // toast appeared.
        StudySignIn.signIn("student01", "654321");
    }
}
