package cn.garvevel.phone.page.study_v4;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import backend.BackendServer;
import cn.garvevel.phone.R;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.page.LoginActivity;
import cn.garvevel.phone.ui.VerificationCodeView;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;

/** Signs the seed student in through LoginActivity, and waits for screens fed by the backend stand-in. */
public final class StudySignIn {

    private StudySignIn() {
    }

    public static void signIn() throws Exception {
        BackendServer.reset();
        BackendServer.pointApp();
        System.setProperty("robolectric.bindRealServices", "true"); // bindService starts the service, as Android does
        // the screens of earlier tests stay alive: a fresh event bus keeps them from hearing this test's events
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        HttpConfig.token = "";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("isFinish", true)).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText("student01");
        ((EditText) login.findViewById(R.id.passWord)).setText("123456");
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        if (login.findViewById(R.id.verifycodeview).getVisibility() == View.VISIBLE) {
            ((EditText) login.findViewById(R.id.verifycodeEd)).setText(((VerificationCodeView) login.findViewById(R.id.verifycode)).getvCode());
        }
        login.findViewById(R.id.subOk).performClick();
        await(() -> !HttpConfig.token.isEmpty());
    }

    /** Runs the main looper until the condition holds (requests answer on OkGo's threads). */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(5_000_000);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.call());
    }
}
