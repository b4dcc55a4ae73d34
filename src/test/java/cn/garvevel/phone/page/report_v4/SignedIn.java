package cn.garvevel.phone.page.report_v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import backend.BackendServer;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.app.BaseApplication;
import cn.garvevel.phone.form.MemberInfo;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.util.security.password.PasswordEncryptor;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test help: the seed student signed in (the login request and session LoginActivity makes), a tab shown. */
public final class SignedIn {

    private SignedIn() {
    }

    /** Posts LoginActivity's login for student01 and fills the session from the answer, as it does. */
    private static void signIn() throws Exception {
        BackendServer.reset();
        BackendServer.pointApp();
        HttpConfig.token = "";
        final java.util.List<Response<Resp<Map<String, Object>>>> got = new java.util.ArrayList<>();
        OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("student/login"))
                .params("loginName", "student01").params("password", PasswordEncryptor.encrypt("123456"))
                .params("loginIp", HttpConfig.clientIp).params("loginCity", HttpConfig.reserved)
                .params("equipmentId", "").params("equipmentName", "品牌:x")
                .execute(new JsonCallback<Resp<Map<String, Object>>>(RuntimeEnvironment.getApplication()) {
                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        got.add(response);
                    }
                });
        waitFor(() -> !got.isEmpty());
        Response<Resp<Map<String, Object>>> r = got.get(0);
        Map<String, Object> user = r.body().getData();
        assertEquals("0", r.body().getCode());
        MemberInfo m = new MemberInfo();
        m.setUserName("student01");
        m.setId("" + num(user, "id"));
        m.setSid("" + user.get("sid"));
        m.setSname("" + user.get("sname"));
        m.setMobile("" + user.get("mobile"));
        m.setBschoolId("" + num(user, "bschoolId"));
        m.setTeacherId("" + num(user, "teacherId"));
        m.setDealerId("" + num(user, "dealerId"));
        m.setMktoken("" + user.get("mktoken"));
        m.setIdentityType(num(user, "identityType"));
        m.setStudyCourseId("" + num(user, "studyCourseId"));
        m.setStudyPhraseCourseId("" + num(user, "studyPhraseCourseId"));
        m.setStudySentenceCourseId("" + num(user, "studySentenceCourseId"));
        m.setStudyGrammarCourseId("" + num(user, "studyGrammarCourseId"));
        m.setStudyReadCourseId("" + num(user, "studyReadCourseId"));
        m.setStudyLessonCourseId("" + num(user, "studyLessonCourseId"));
        ((BaseApplication) RuntimeEnvironment.getApplication()).session.setMemberInfo(m);
        HttpConfig.token = user.get("mktoken") + "";
        HttpConfig.userId = "" + num(user, "id");
        HttpConfig.identityType = "" + num(user, "identityType");
    }

    /** Signs in and shows the tab fragment in an activity the way MainActivity.switchTab adds it. */
    public static FragmentActivity tab(Fragment tab) throws Exception {
        signIn();
        FragmentActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static int num(Map<String, Object> user, String key) {
        return (int) ((Double) user.get(key)).doubleValue();
    }

    /** Runs the main looper until the condition holds (OkGo answers arrive there), at most 10 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(5_000_000);
        }
        assertTrue("timed out", done.getAsBoolean());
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
