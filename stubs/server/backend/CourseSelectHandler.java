// Part of the backend stand-in (see BackendServer): answers courseSelect/*, the units of a textbook
// that LessonSelectPopup lists (seed section "units"), and the lessons of a unit with the student's
// plan of each (seed section "lessons"), which the study controllers' findPlanAndLesson hand on here.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** courseSelect/find{Word,Phrase,Sentence,Lesson,Read}UnitForSelect(textbookId). */
class CourseSelectHandler extends Controller {

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        if (!action.matches("find(Word|Phrase|Sentence|Lesson|Read)UnitForSelect")) {
            return null;
        }
        JsonArray units = new JsonArray();
        for (JsonElement e : BackendServer.section("units")) {
            if (e.getAsJsonObject().get("textbookId").getAsString().equals(p.get("textbookId"))) {
                units.add(e);
            }
        }
        return ok(units);
    }

    /** The lessons of the unit, each with its plan in the plans section (planId 0: not joined). */
    static JsonArray lessons(String plans, String unitId) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : BackendServer.section("lessons")) {
            JsonObject lesson = e.getAsJsonObject().deepCopy();
            if (lesson.get("unitId").getAsString().equals(unitId)) {
                JsonObject plan = BackendServer.find(plans, "lessonId", lesson.get("lessonId").getAsString());
                lesson.addProperty("planId", plan == null ? 0 : plan.get("id").getAsInt());
                lesson.addProperty("progressNew", plan == null ? 0 : plan.get("progressNew").getAsInt());
                rows.add(lesson);
            }
        }
        return rows;
    }
}
