// Part of the backend stand-in (see BackendServer): answers studentPoint/*, point records and prize
// progress.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** studentPoint/*: the student's school and family point records and prize progress (family points against each prize's). */
class StudentPointHandler extends Controller {

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        switch (action) {
            case "schoolPoint":
                return ok(list("schoolPoints", p, student, "currentSchoolPoint", student.get("schoolPoint")));
            case "familyPoint":
                return ok(list("familyPoints", p, student, "currentFamilyPoint", student.get("familyPoint")));
            case "pointPrize":
                JsonObject prizes = list("pointPrizes", p, student, "currentFamilyPoint", student.get("familyPoint"));
                for (JsonElement e : prizes.getAsJsonArray("data")) { // how far the family points reach toward each prize
                    JsonObject prize = e.getAsJsonObject();
                    int have = Math.min(student.get("familyPoint").getAsInt(), prize.get("spendPoint").getAsInt());
                    prize.addProperty("progress", have + "/" + prize.get("spendPoint").getAsInt());
                    prize.addProperty("progressNum", have * 100 / prize.get("spendPoint").getAsInt());
                }
                return ok(prizes);
            case "schoolPointDetail":
                return detail("schoolPoints", p, student);
            case "familyPointDetail":
                return detail("familyPoints", p, student);
            default:
                return null;
        }
    }

    /** The student's records, newest first as kept, one page, with the current total in param. */
    private JsonObject list(String section, Map<String, String> p, JsonObject student, String key, JsonElement total) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : BackendServer.section(section)) {
            if (e.getAsJsonObject().get("studentId").equals(student.get("id"))) {
                rows.add(e);
            }
        }
        JsonObject o = page(rows, p);
        JsonObject param = new JsonObject();
        param.add(key, total);
        o.add("param", param);
        return o;
    }

    /** One record with its scoring sheet as data. */
    private JsonObject detail(String section, Map<String, String> p, JsonObject student) {
        JsonObject r = BackendServer.find(section, "id", p.get("pointId"));
        if (r == null || !r.get("studentId").equals(student.get("id"))) {
            return fail("201", "积分记录不存在");
        }
        JsonObject o = r.deepCopy();
        o.add("data", o.remove("detail"));
        return ok(o);
    }
}
