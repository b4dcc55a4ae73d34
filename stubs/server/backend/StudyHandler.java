// Part of the backend stand-in (see BackendServer): answers study/*, the study home tab's chart and
// today's tasks.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** study/*: the study home tab's progress chart and today's tasks. */
class StudyHandler extends Controller {

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        switch (action) {
            case "findForChart":
                for (JsonElement e : mine("studyCharts", student)) {
                    if (e.getAsJsonObject().get("selectType").getAsString().equals(p.get("selectType"))) {
                        return ok(e);
                    }
                }
                return ok(new JsonObject());
            case "dailyTask":
                return ok(mine("dailyTasks", student));
            case "studyTask":
                return StudyTaskActions.handle(p, student);
            default:
                return null;
        }
    }

    /** The section's items of this student. */
    private static JsonArray mine(String section, JsonObject student) {
        JsonArray out = new JsonArray();
        for (JsonElement e : BackendServer.section(section)) {
            if (e.getAsJsonObject().get("studentId").equals(student.get("id"))) {
                out.add(e);
            }
        }
        return out;
    }
}
