// Part of the backend stand-in (see BackendServer): answers register/*, finding a password again by SMS
// code and registering a new student.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * register/*: finding a password again by SMS code (sent to the phone; the app gets the code too), and
 * registering a number no student has, by the same steps: a new student like the seed's student02.
 */
class RegisterHandler extends Controller {

    /**
     * mobile -> mktoken from findMobile or validateMobile; mobile -> {smsCode, smstoken} from sendFindCode or
     * sendRegCode. Each step checks the number again (a student's for finding, no student's for registering),
     * so a token or code of the one can't serve the other.
     */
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
            case "validateMobile":
                // finding needs a student's number, registering one no student has
                if ((s == null) == action.equals("findMobile")) {
                    return fail("201", s == null ? "该手机号未注册" : "该手机号已注册");
                }
                mobileTokens.put(mobile, UUID.randomUUID().toString());
                data.addProperty("mktoken", mobileTokens.get(mobile));
                return ok(data);
            case "sendFindCode":
            case "sendRegCode":
                if ((s == null) == action.equals("sendFindCode") || !p.getOrDefault("mktoken", "").equals(mobileTokens.get(mobile))) {
                    return fail("203", "请先验证手机号");
                }
                codes.put(mobile, new String[] {String.format("%06d", random.nextInt(1000000)), UUID.randomUUID().toString()});
                SmsHandler.phone.accept(mobile, "验证码 " + codes.get(mobile)[0]);
                data.addProperty("smsCode", codes.get(mobile)[0]);
                data.addProperty("smstoken", codes.get(mobile)[1]);
                return ok(data);
            case "findPassword":
            case "save":
                String[] sent = codes.get(mobile);
                if ((s == null) == action.equals("findPassword") || sent == null || !sent[0].equals(p.get("smsCode")) || !sent[1].equals(p.get("smstoken"))) {
                    return fail("203", "验证码错误或已失效");
                }
                codes.remove(mobile);
                mobileTokens.remove(mobile);
                if (s != null) {
                    s.addProperty("password", p.get("password"));
                    return ok(null);
                }
                // the seed's student02 (nothing filled in, no school bound) under its own id, logging in with the mobile
                JsonObject added = BackendServer.seed().getAsJsonArray("students").get(1).getAsJsonObject();
                int id = 0;
                for (JsonElement e : BackendServer.section("students")) {
                    id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
                }
                added.addProperty("id", id + 1);
                added.addProperty("sid", String.format("S%04d", id + 1));
                added.addProperty("loginName", mobile);
                added.addProperty("mobile", mobile);
                added.addProperty("sname", p.get("sname"));
                added.addProperty("password", p.get("password"));
                BackendServer.section("students").add(added);
                return ok(null);
            default:
                return null;
        }
    }
}
