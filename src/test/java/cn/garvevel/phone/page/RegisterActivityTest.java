/*
 * Registers a new number on RegisterActivity. The test requests a code, reads the private smsCode
 * once it is set, fills in the name and two matching passwords, saves, and waits for the screen to
 * finish with its success toast. It then signs in with the number. A second registration screen
 * with the same number gets "该手机号已注册" and no code, so the first pass must succeed for the refusal
 * to occur.
 */
package cn.garvevel.phone.page;

import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Registering: a new number by SMS code, then logging in with it; the number again is refused. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void newNumberRegistersAndLogsInAndIsRefusedASecondTime() throws Exception {
        StudySignIn.signedOut();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.mobile)).setText("13800000009");
        register.findViewById(R.id.verifyCode).performClick();
        // The code arrives asynchronously, so await polls until the private smsCode field is
        // filled; reading it any earlier gives null.
        await(() -> ReflectionHelpers.getField(register, "smsCode") != null);
        // the code the SMS would bring
        ((EditText) register.findViewById(R.id.getcode)).setText((String) ReflectionHelpers.getField(register, "smsCode"));
        ((EditText) register.findViewById(R.id.sname)).setText("小明");
        ((EditText) register.findViewById(R.id.password)).setText("abc123");
        ((EditText) register.findViewById(R.id.passwordTwo)).setText("abc123");
        register.findViewById(R.id.toSave).performClick();
        await(register::isFinishing);
        assertEquals("注册成功，请登录！", ShadowToast.getTextOfLatestToast());

        // Signing in with the new number and password shows the account really exists, not only
        // that a toast appeared.
        StudySignIn.signIn("13800000009", "abc123");

        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.mobile)).setText("13800000009");
        again.findViewById(R.id.verifyCode).performClick();
        await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal comes before any code is issued, so smsCode stays null on the second screen.
        assertNull(ReflectionHelpers.getField(again, "smsCode"));
    }
}
