/*
 * Robolectric tests that drive the student settings screens against the test server. Each test
 * signs in through StudySignIn, builds an activity, fills in its views and clicks, then waits with
 * StudySignIn.await for the asynchronous reply before asserting. The password test runs the
 * change, a failed login with the old password, a login with the new one and the about page in one
 * method. Each step relies on the state the previous one left, including the static
 * HttpConfig.token.
 */
package cn.garvevel.phone.page.student_v4;

import cn.garvevel.phone.page.study_v4.StudySignIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import cn.garvevel.phone.R;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.page.LoginActivity;
import cn.garvevel.phone.page.PolicyActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Changing the password logs out, and only the new password logs in afterwards; the about page; a study setting is kept. */
@RunWith(RobolectricTestRunner.class)
public class StudentSettingsTest {

    @Test
    public void changedPasswordIsTheOneThatLogsInNextTime() throws Exception {
        StudySignIn.signIn();
        StudentChangePasswordActivity change = Robolectric.buildActivity(StudentChangePasswordActivity.class).setup().get();
        ((EditText) change.findViewById(R.id.oldPassWord)).setText("123456");
        ((EditText) change.findViewById(R.id.newPassWord01)).setText("654321");
        ((EditText) change.findViewById(R.id.newPassWord02)).setText("654321");
        change.findViewById(R.id.toSave).performClick();
        // The save click sends a request whose reply comes later; the test treats an emptied
        // static token as the logout, and only after that does it look for the started login
        // intent.
        StudySignIn.await(() -> HttpConfig.token.isEmpty());
        Intent next = shadowOf(change).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText("student01");
        ((EditText) login.findViewById(R.id.passWord)).setText("123456");
        ((android.widget.CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        login.findViewById(R.id.subOk).performClick();
        // The login reply arrives asynchronously, so this waits for the wrong-password toast; the
        // token then stays empty because 123456 is no longer the password.
        StudySignIn.await(() -> "密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(HttpConfig.token.isEmpty());
        // Signing in with 654321 proves the new password took effect, and it leaves a session for
        // the about page below.
        StudySignIn.signIn("student01", "654321");

        StudentAboutActivity about = Robolectric.buildActivity(StudentAboutActivity.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.versionName)).getText().toString().startsWith("Version "));
        about.findViewById(R.id.policyTwo).performClick();
        Intent policy = shadowOf(about).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), policy.getComponent().getClassName());
        // The second policy link passes policy_name 1; the default of -1 makes a missing extra
        // fail the comparison.
        assertEquals(1, policy.getIntExtra("policy_name", -1));
    }

    @Test
    public void aStudySettingChangedIsTheOneShownAtTheNextSignIn() throws Exception {
        StudySignIn.signIn();
        StudentStudySetActivity set = Robolectric.buildActivity(StudentStudySetActivity.class).setup().get();
        ((RadioButton) set.findViewById(R.id.soundModeGroup).findViewWithTag("1")).performClick(); // 英音
        // Waiting for the success toast means the setting has reached the server before the new
        // sign-in.
        StudySignIn.await(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // A fresh sign-in and a newly built activity at 63 mean the checked button can only come
        // from the stored setting, not from the first activity's state.
        StudySignIn.signIn("student01", "123456");
        StudentStudySetActivity again = Robolectric.buildActivity(StudentStudySetActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.soundModeGroup).findViewWithTag("1")).isChecked());
    }
}
