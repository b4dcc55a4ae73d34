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

    /** The lessons of the unit, each with the student's plan of it in the plans section (planId 0: not joined). */
    static JsonArray lessons(String plans, String unitId) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : BackendServer.section("lessons")) {
            JsonObject lesson = e.getAsJsonObject().deepCopy();
            if (lesson.get("unitId").getAsString().equals(unitId)) {
                lesson.add("lessonId", lesson.get("id"));
                lesson.add("lessonTitleSub", lesson.get("lessonTitle"));
                lesson.addProperty("planId", 0);
                lesson.addProperty("progressNew", 0);
                for (JsonElement plan : BackendServer.section(plans)) {
                    JsonObject p = plan.getAsJsonObject();
                    if (p.get("lessonId").equals(lesson.get("id")) && p.get("unitId").getAsString().equals(unitId)) {
                        lesson.add("planId", p.get("id"));
                        lesson.add("progressNew", p.get("progressNew"));
                    }
                }
                rows.add(lesson);
            }
        }
        return rows;
    }
}
