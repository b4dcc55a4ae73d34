// Part of the backend stand-in (see BackendServer): answers student/*, login and the student's account.
package backend;

import com.google.gson.JsonObject;

import java.util.Map;

/** student/*: login and the student's account. */
class StudentHandler extends Controller {

    @Override
    boolean open(String action) {
        return action.equals("login");
    }

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        switch (action) {
            case "login":
                return login(p);
            case "coursePlanMonth":
            case "coursePlanDetail":
                return CoursePlanActions.handle(action, p, student);
            default:
                return StudentInfoActions.handle(action, p, student);
        }
    }

    /** The member with a fresh mktoken; the password arrives hashed, as the seed keeps it. */
    private JsonObject login(Map<String, String> p) {
        JsonObject s = BackendServer.find("students", "loginName", p.get("loginName"));
        if (s == null) {
            return fail("108", "账号不存在");
        }
        if (!s.get("password").getAsString().equals(p.get("password"))) {
            return fail("202", "密码错误");
        }
        JsonObject member = s.deepCopy();
        member.remove("password");
        member.addProperty("mktoken", BackendServer.login(s));
        return ok(member);
    }
}
