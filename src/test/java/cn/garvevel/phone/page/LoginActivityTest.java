/*
 * Exercises LoginActivity's sign-in. Each test starts signed out on a fresh screen with the
 * agreement box ticked, then types credentials and taps subOk through submit. A right password
 * fills HttpConfig.token and userId, the application session's member, and the stored userName,
 * then starts MainActivity. A wrong password toasts "密码错误"; only after the second failure does the
 * captcha row appear, and the token stays empty.
 */
package cn.garvevel.phone.page;

import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.app.BaseApplication;
import cn.garvevel.phone.util.PrefUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logging in through the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        StudySignIn.signedOut();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
    }

    @Test
    public void loginKeepsTheSessionAndOpensMain() throws Exception {
        submit("student01", "123456");
        // Login finishes asynchronously; the assertions below only hold once a token has been
        // stored, so await polls for it.
        await(() -> !HttpConfig.token.isEmpty());
        assertEquals("1", HttpConfig.userId);
        assertEquals("student01", ((BaseApplication) RuntimeEnvironment.getApplication()).session.getMemberInfo().getUserName());
        // The user name is also written to preferences, so the next login screen can read it back.
        assertEquals("student01", PrefUtil.getString("userName", ""));
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondWrongPasswordAsksForTheCaptcha() throws Exception {
        submit("student01", "000000");
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.findViewById(R.id.verifycodeEd).isShown()); // the captcha shows only after two
        // Clearing the toast shadow makes the next await wait for the second attempt's toast
        // rather than matching the first one.
        ShadowToast.reset();
        submit("student01", "000000");
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(View.VISIBLE, login.findViewById(R.id.verifycodeview).getVisibility());
        // A failed login leaves the token empty, so HttpConfig still holds no session.
        assertTrue(HttpConfig.token.isEmpty());
    }

    /**
     * Fills both fields and taps submit; the result arrives later, so every caller awaits
     * something afterwards.
     */
    private void submit(String name, String password) {
        ((EditText) login.findViewById(R.id.userName)).setText(name);
        ((EditText) login.findViewById(R.id.passWord)).setText(password);
        login.findViewById(R.id.subOk).performClick();
    }
}
