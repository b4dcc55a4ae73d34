// Part of the backend stand-in (see BackendServer): answers sms/*, verification codes.
package backend;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.BiConsumer;

/** sms/*: verification codes for a new phone (sendVcode) or the student's own phone (getVcode), sent to the phone; the app gets the code too. */
public class SmsHandler extends Controller {

    /** mobile -> {smsCode, smstoken}, used once. */
    static final Map<String, String[]> codes = new HashMap<>();
    /** The phones: each text message sent, to this mobile with this text (the start prints them). */
    public static BiConsumer<String, String> phone = (mobile, text) -> { };
    private final Random random = new Random();

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        String mobile;
        switch (action) {
            case "sendVcode":
                mobile = p.get("mobile");
                break;
            case "getVcode":
                mobile = student.get("mobile").getAsString();
                break;
            default:
                return null;
        }
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return fail("201", "手机号格式错误");
        }
        String[] sent = {String.format("%06d", random.nextInt(1000000)), UUID.randomUUID().toString()};
        codes.put(mobile, sent);
        phone.accept(mobile, "验证码 " + sent[0]);
        JsonObject data = new JsonObject();
        data.addProperty("mobile", mobile);
        data.addProperty("smsCode", sent[0]);
        data.addProperty("smstoken", sent[1]);
        return ok(data);
    }

    /** The code last sent to the mobile, as the student reads it in the SMS (null if none is waiting). */
    public static synchronized String sentCode(String mobile) {
        String[] sent = codes.get(mobile);
        return sent == null ? null : sent[0];
    }

    /** Whether this code and token were sent to the mobile; a matching pair is used up. */
    static boolean check(String mobile, String code, String token) {
        String[] sent = codes.get(mobile);
        if (sent == null || !sent[0].equals(code) || !sent[1].equals(token)) {
            return false;
        }
        codes.remove(mobile);
        return true;
    }
}
