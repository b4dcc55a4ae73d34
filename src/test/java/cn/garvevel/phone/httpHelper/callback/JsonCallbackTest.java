/*
 * Checks how JsonCallback.convertResponse reads the JSON envelope of an okhttp response. A code of
 * "0" with data, and an ordinary error code such as "202", both come back as a Resp. Codes "104"
 * and "107" are thrown instead as an IllegalStateException whose message holds code and msg as
 * JSON. The reply helper wraps each body in a canned HTTP 200 response, so no request leaves the
 * test.
 */
package cn.garvevel.phone.httpHelper.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.util.JsonUtil;
import com.lzy.okgo.model.Response;
import java.util.Map;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;
import org.junit.Test;

public class JsonCallbackTest {

    /**
     * The anonymous subclass exists only because onSuccess must be implemented; the test calls
     * convertResponse directly and never reaches onSuccess.
     */
    private final JsonCallback<Resp<Map<String, Object>>> callback = new JsonCallback<Resp<Map<String, Object>>>() {
        @Override
        public void onSuccess(Response<Resp<Map<String, Object>>> response) {
        }
    };

    @Test
    public void readsTheEnvelopeAndTurnsTheLogoutCodesIntoAnError() throws Throwable {
        Resp<Map<String, Object>> resp = callback.convertResponse(reply("{\"code\":\"0\",\"msg\":\"ok\",\"data\":{\"sname\":\"Tom\"}}"));
        assertEquals("0", resp.getCode());
        assertEquals("Tom", resp.getData().get("sname"));
        // A non-zero code outside the two thrown ones is not an error here: it is returned like a
        // success so the caller can read it.
        assertEquals("202", callback.convertResponse(reply("{\"code\":\"202\",\"msg\":\"wrong password\"}")).getCode());

        for (String code : new String[]{"104", "107"}) {
            try {
                callback.convertResponse(reply("{\"code\":\"" + code + "\",\"msg\":\"logged out\"}"));
                fail(code);
            } catch (IllegalStateException e) {
                // The exception message is itself JSON, so it is parsed back into a map to compare
                // code and msg with what was sent.
                Map<String, Object> error = JsonUtil.jsonToMap(e.getMessage());
                assertEquals(code, error.get("code"));
                assertEquals("logged out", error.get("msg"));
            }
        }
    }

    private static okhttp3.Response reply(String json) {
        return new okhttp3.Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), json))
                .build();
    }
}
