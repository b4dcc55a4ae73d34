package cn.garvevel.phone.page.study_v4;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import backend.BackendServer;
import cn.garvevel.phone.R;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.app.BaseApplication;
import cn.garvevel.phone.page.LoginActivity;
import cn.garvevel.phone.ui.VerificationCodeView;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.PrefUtil;
import com.lzy.okgo.OkGo;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;
import okhttp3.Dispatcher;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The tests' one sign-in and wait: a fresh backend and app state, the seed student signed in through
 * LoginActivity, and waits that run the main looper until the server has answered.
 */
public final class StudySignIn {

    private StudySignIn() {
    }

    /** The client of the test that signed out last, whose requests may still be open. */
    private static okhttp3.OkHttpClient earlier;

    public static void signIn() throws Exception {
        signedOut();
        signIn("student01", "123456");
    }

    /** Signs in through LoginActivity (extra isFinish: it opens no MainActivity), keeping the backend's state. */
    public static void signIn(String name, String password) throws Exception {
        HttpConfig.token = "";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("isFinish", true)).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText(name);
        ((EditText) login.findViewById(R.id.passWord)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        if (login.findViewById(R.id.verifycodeview).getVisibility() == View.VISIBLE) {
            ((EditText) login.findViewById(R.id.verifycodeEd)).setText(((VerificationCodeView) login.findViewById(R.id.verifycode)).getvCode());
        }
        login.findViewById(R.id.subOk).performClick();
        await(() -> !HttpConfig.token.isEmpty());
    }

    /**
     * The backend's seed data and nobody signed in, and the app as a fresh process has it: the
     * statics that outlive a test (the session, the tap clock, the settings of the first test's
     * Application, requests still open) set back.
     */
    public static void signedOut() throws Exception {
        if (earlier != null) { // each test's Application sets a new client: the earlier test's late answers reach no screen of this one
            earlier.dispatcher().cancelAll();
        }
        settle();
        OkGo.getInstance().getOkHttpClient().dispatcher().cancelAll();
        earlier = OkGo.getInstance().getOkHttpClient();
        BackendServer.reset();
        BackendServer.pointApp();
        Application app = RuntimeEnvironment.getApplication();
        PrefUtil.init(app, app.getPackageName());
        HttpConfig.token = "";
        HttpConfig.userId = "";
        if (app instanceof BaseApplication) {
            ((BaseApplication) app).session.clear();
        }
        java.lang.reflect.Field last = FastClickGuard.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1L);
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance"); // screens of earlier tests stay subscribed
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * Runs the main looper until the condition holds: while requests are open it waits for the
     * server's answer, which then runs on the looper; it fails when nothing is left to run. Then it
     * lets the requests still open answer.
     */
    public static void await(Callable<Boolean> done) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long quietSince = System.nanoTime();
        while (!done.call()) {
            main.idle();
            Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
            if (calls.runningCallsCount() + calls.queuedCallsCount() > 0 || !main.isIdle()) {
                quietSince = System.nanoTime();
            } else {
                // other threads (the speech engine, the player) get a grace before the wait gives up
                assertTrue("never held", System.nanoTime() - quietSince < 5_000_000_000L);
            }
            LockSupport.parkNanos(1_000_000);
        }
        settle(); // then the answers still on their way arrive, as they would while a person looks at the screen
    }

    /** Runs the main looper until the requests still open have answered (5 s at most). */
    private static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        for (long end = System.nanoTime() + 5_000_000_000L; ; LockSupport.parkNanos(1_000_000)) {
            // an answer is posted before its call closes, and may open the next request: settled when none
            // was open before the looper ran and none is open after
            boolean open = calls.runningCallsCount() + calls.queuedCallsCount() > 0;
            main.idle();
            if (!open && calls.runningCallsCount() + calls.queuedCallsCount() == 0 || System.nanoTime() > end) {
                return;
            }
        }
    }

    /** Signs in and shows the tab fragment in an activity the way MainActivity.switchTab adds it. */
    public static FragmentActivity tab(Fragment tab) throws Exception {
        signIn();
        FragmentActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The view of the first shown fragment of this class anywhere in the activity, or null. */
    public static View view(FragmentActivity a, Class<? extends Fragment> c) {
        return view(a.getSupportFragmentManager(), c);
    }

    private static View view(FragmentManager fm, Class<? extends Fragment> c) {
        for (Fragment f : fm.getFragments()) {
            if (c.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
            View v = f.isAdded() ? view(f.getChildFragmentManager(), c) : null;
            if (v != null) {
                return v;
            }
        }
        return null;
    }
}
