package cn.garvevel.phone.page.student_v4;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import backend.BackendServer;
import cn.garvevel.phone.R;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.page.LoginActivity;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;

/** Signs the seed student in through LoginActivity against a fresh backend stand-in, for the "mine" tab's tests. */
public final class SignIn {

    private SignIn() {
    }

    public static void seedStudent() throws Exception {
        BackendServer.reset();
        BackendServer.pointApp();
        as("student01", "123456");
    }

    public static void as(String name, String password) {
        HttpConfig.token = "";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText(name);
        ((EditText) login.findViewById(R.id.passWord)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        login.findViewById(R.id.subOk).performClick();
        await(() -> !HttpConfig.token.isEmpty());
    }

    /** Idles the main looper until the condition holds (OkGo answers arrive there). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(5_000_000);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
