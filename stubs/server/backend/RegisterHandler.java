// Part of the backend stand-in (see BackendServer): answers register/*, finding a password again by SMS
// code.
package backend;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/** register/*: finding a password again by SMS code (sent to the phone; the app gets the code too). */
class RegisterHandler extends Controller {

    /** mobile -> mktoken from findMobile; mobile -> {smsCode, smstoken} from sendFindCode. */
    private final Map<String, String> mobileTokens = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Random random = new Random();

    @Override
    boolean open(String action) {
        return true;
    }

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        String mobile = p.get("mobile");
        JsonObject s = BackendServer.find("students", "mobile", mobile);
        JsonObject data = new JsonObject();
        switch (action) {
            case "findMobile":
                if (s == null) {
                    return fail("201", "该手机号未注册");
                }
                mobileTokens.put(mobile, UUID.randomUUID().toString());
                data.addProperty("mktoken", mobileTokens.get(mobile));
                return ok(data);
            case "sendFindCode":
                if (s == null || !p.getOrDefault("mktoken", "").equals(mobileTokens.get(mobile))) {
                    return fail("203", "请先验证手机号");
                }
                codes.put(mobile, new String[] {String.format("%06d", random.nextInt(1000000)), UUID.randomUUID().toString()});
                SmsHandler.phone.accept(mobile, "验证码 " + codes.get(mobile)[0]);
                data.addProperty("smsCode", codes.get(mobile)[0]);
                data.addProperty("smstoken", codes.get(mobile)[1]);
                return ok(data);
            case "findPassword":
                String[] sent = codes.get(mobile);
                if (s == null || sent == null || !sent[0].equals(p.get("smsCode")) || !sent[1].equals(p.get("smstoken"))) {
                    return fail("203", "验证码错误或已失效");
                }
                codes.remove(mobile);
                mobileTokens.remove(mobile);
                s.addProperty("password", p.get("password"));
                return ok(null);
            default:
                return null;
        }
    }
}
