package cn.garvevel.phone.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import backend.BackendServer;
import cn.garvevel.phone.R;
import cn.garvevel.phone.api.HttpConfig;
import com.ebanx.swipebtn.SwipeButton;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J03: a new password by SMS code, then logging in with it. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {

    @Test
    public void smsCodeSetsANewPasswordThatLogsIn() throws Exception {
        BackendServer.reset();
        BackendServer.pointApp();
        HttpConfig.token = "";
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        ((EditText) find.findViewById(R.id.mobile)).setText("13800000001");
        ((SwipeButton) find.findViewById(R.id.mSwipeButton)).toggleState();
        find.findViewById(R.id.verifyCode).performClick();
        await(() -> ReflectionHelpers.getField(find, "smsCode") != null);
        // the code the SMS would bring
        ((EditText) find.findViewById(R.id.getcode)).setText((String) ReflectionHelpers.getField(find, "smsCode"));
        ((EditText) find.findViewById(R.id.password)).setText("654321");
        ((EditText) find.findViewById(R.id.passwordTwo)).setText("654321");
        find.findViewById(R.id.toSave).performClick();
        await(find::isFinishing);
        assertEquals("密码重置成功，请登录！", ShadowToast.getTextOfLatestToast());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        ((EditText) login.findViewById(R.id.userName)).setText("student01");
        ((EditText) login.findViewById(R.id.passWord)).setText("654321");
        login.findViewById(R.id.subOk).performClick();
        await(() -> !HttpConfig.token.isEmpty());
    }

    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(5_000_000);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
