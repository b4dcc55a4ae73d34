/*
 * Drives whole request paths from a bare Robolectric activity. Each helper builds an OkGo post to
 * an ApiEndpoints URL, runs it with the app's own DialogCallback or JsonCallback, and blocks in
 * await until the callback has stored a response. setUp re-initialises HttpConfig and blanks its
 * static login fields, so a login stored by one test does not carry into the next. The tests check
 * the codes login returns, that the coupon count call answers only with the token login handed
 * out, and that a password reset changes which password is accepted.
 */
package cn.garvevel.phone.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.util.security.password.PasswordEncryptor;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Logging in, a token-checked call and a password reset against the backend stand-in, through HttpConfig, FallbackInterceptor and JsonCallback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // BaseApplication joins the build with the screen cycle
public class LoginFlowTest {

    /**
     * Used as the context of every callback and as the tag of every request.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StudySignIn.signedOut();
        HttpConfig.init(RuntimeEnvironment.getApplication(), false);
        // Token and user id are static; blanking them keeps a token set by another test from going
        // out with these requests.
        HttpConfig.token = "";
        HttpConfig.userId = "";
        // Reset explicitly because couponCountNeedsALiveToken overwrites it with the value from
        // the login reply.
        HttpConfig.identityType = "0";
        // setup() runs the activity through its start-up callbacks, so it is live when the
        // callbacks receive it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loginReturnsTheMemberOrTheWrongPasswordCode() throws Exception {
        Resp<Map<String, Object>> resp = login("student01", "123456");
        assertEquals("0", resp.getCode());
        Map<String, Object> user = resp.getData();
        // Every field the app reads off the login member must be present; a missing key fails with
        // its own name as the message.
        for (String key : ("bschoolId dealerId difficulty id identityType isAddPlan isAddWord isCancelLaoji isExpired"
                + " isGrammarDDTest isLaoji isReviewExpired isStudyWordMode isTipBind isVideo listenSpeed memoryBean"
                + " mktoken mobile readDifficulty schoolPoint sid sname soundMode speechGrade speechGradeStr"
                + " studyCourseId studyExamSum studyGrade studyGrammarCourseId studyLessonCourseId studyMagicGrammarId"
                + " studyPhraseCourseId studyPhraseGrade studyReadCourseId studyReadMode studySentenceCourseId"
                + " studySentenceGrade studyWordMode studyWriteCourseId teacherId wordStudyGrade writeDifficulty").split(" ")) {
            assertTrue(key, user.containsKey(key));
        }
        // JSON numbers come back in the map as Double, hence the cast before comparing with 1.
        assertEquals(1, (int) ((Double) user.get("id")).doubleValue());
        assertTrue(((String) user.get("mktoken")).length() > 0);

        // Refusals arrive through onSuccess, not onError, because post's onError throws; the code
        // is read from the body: 202 for a wrong password, 108 for an unknown name.
        assertEquals("202", login("student01", "654321").getCode());
        assertEquals("108", login("nobody", "123456").getCode());
    }

    @Test
    public void couponCountNeedsALiveToken() throws Exception {
        Map<String, Object> user = login("student01", "123456").getData();
        // Copies id, identityType and mktoken from the login reply into HttpConfig, turning the
        // Double numbers back into integer strings.
        HttpConfig.token = user.get("mktoken") + "";
        HttpConfig.userId = "" + (int) ((Double) user.get("id")).doubleValue();
        HttpConfig.identityType = "" + (int) ((Double) user.get("identityType")).doubleValue();
        assertEquals(Integer.valueOf(1), couponCount().body().getData());

        HttpConfig.token = "stale";
        // With a wrong token, JsonCallback reports an IllegalStateException whose message quotes
        // the server code, here 107. With an empty token it is 104.
        Throwable error = couponCount().getException();
        assertTrue(String.valueOf(error), error instanceof IllegalStateException && error.getMessage().contains("\"107\""));
        HttpConfig.token = "";
        assertTrue(couponCount().getException().getMessage().contains("\"104\""));
    }

    @Test
    public void passwordResetChangesWhichPasswordLogsIn() throws Exception {
        String mobile = "13800000001";
        // The reset is three calls, each feeding the next: findMobile gives an mktoken,
        // sendFindCode trades it for smsCode and smstoken, and findPassword takes both with the
        // encrypted new password.
        Map<String, Object> found = post("register/findMobile", "mobile", mobile).getData();
        Map<String, Object> sent = post("register/sendFindCode", "mobile", mobile, "mktoken", "" + found.get("mktoken")).getData();
        assertEquals("0", post("register/findPassword", "mobile", mobile, "smsCode", "" + sent.get("smsCode"),
                "password", PasswordEncryptor.encrypt("654321"), "smstoken", "" + sent.get("smstoken")).getCode());

        // After the reset, the old password is refused with 202 and the new one is accepted.
        assertEquals("202", login("student01", "123456").getCode());
        assertEquals("0", login("student01", "654321").getCode());
    }

    /** The request LoginActivity.doLogin sends. */
    private Resp<Map<String, Object>> login(String username, String password) throws Exception {
        // The password is encrypted with PasswordEncryptor before sending. Login IP and city come
        // from HttpConfig statics, and the equipment id is left empty.
        return post("student/login", "loginName", username, "password", PasswordEncryptor.encrypt(password),
                "loginIp", HttpConfig.clientIp, "loginCity", HttpConfig.reserved, "equipmentId", "", "equipmentName", "品牌:x");
    }

    /** Posts as the screens do, with a DialogCallback, and waits for the answer. */
    private Resp<Map<String, Object>> post(String path, String... params) throws Exception {
        // NO_CACHE makes every call reach the server, so no earlier answer can be replayed.
        PostRequest<Resp<Map<String, Object>>> request = OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl(path))
                .tag(activity).cacheMode(CacheMode.NO_CACHE);
        // Reads the varargs as name, value pairs, so callers must pass an even count.
        for (int i = 0; i < params.length; i += 2) {
            request.params(params[i], params[i + 1]);
        }
        final List<Response<Resp<Map<String, Object>>>> got = new ArrayList<>();
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(activity) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                // Any failure becomes an AssertionError, because callers expect every reply,
                // refusals included, to come through onSuccess.
                throw new AssertionError(response.getException());
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                got.add(response);
            }
        });
        return await(got).body();
    }

    /** MainActivity.refreshCouponCount's request. */
    private Response<Resp<Integer>> couponCount() throws Exception {
        // Unlike post, this collects both outcomes, since the token checks expect the error path.
        final List<Response<Resp<Integer>>> got = new ArrayList<>();
        OkGo.<Resp<Integer>>post(ApiEndpoints.buildApiUrl("studentCoupon/myCouponNum"))
                .tag(activity).cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Integer>>(activity) {
                    @Override
                    public void onError(Response<Resp<Integer>> response) {
                        got.add(response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Integer>> response) {
                        got.add(response);
                    }
                });
        return await(got);
    }

    private static <T> Response<T> await(List<Response<T>> got) throws Exception {
        // Blocks until a callback has added a response, then returns the first one.
        StudySignIn.await(() -> !got.isEmpty());
        return got.get(0);
    }
}
