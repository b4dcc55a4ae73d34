// Part of the backend stand-in: answers student/coursePlanMonth and student/coursePlanDetail
// (StudentHandler hands them on), the class schedule.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The student's classes in seed section "coursePlans": a month's (planDate in it, marked on the
 * calendar by whether the student signed in) and one class's detail, its status following the
 * sign-in and sign-out times.
 */
final class CoursePlanActions {

    private CoursePlanActions() {
    }

    static JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        JsonArray mine = CourseSelectHandler.rows("coursePlans", "studentId", student.get("id").getAsString());
        switch (action) {
            case "coursePlanMonth":
                JsonArray month = new JsonArray();
                for (JsonElement e : mine) {
                    JsonObject plan = withStatus(e.getAsJsonObject());
                    if (plan.get("planDate").getAsString().startsWith(p.getOrDefault("month", "") + "-")) {
                        month.add(plan);
                    }
                }
                return Controller.ok(month);
            case "coursePlanDetail":
                for (JsonElement e : mine) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(p.get("coursePlanId"))) {
                        return Controller.ok(withStatus(e.getAsJsonObject()));
                    }
                }
                return Controller.fail("201", "课程安排不存在");
            default:
                return null;
        }
    }

    private static JsonObject withStatus(JsonObject plan) {
        JsonObject o = plan.deepCopy();
        boolean in = !o.get("signInTime").getAsString().isEmpty();
        boolean out = !o.get("signOutTime").getAsString().isEmpty();
        o.addProperty("status", out ? "已签退" : in ? "已签到" : "未签到");
        o.addProperty("color", in ? "#2BB673" : "#F99B61");
        o.addProperty("font", in ? "到" : "课");
        return o;
    }
}
