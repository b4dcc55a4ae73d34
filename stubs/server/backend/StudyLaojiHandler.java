// Part of the backend stand-in (see BackendServer): answers studyPhraseLaoJi/* and
// studySentenceLaoJi/*, the retention ("laoji") marks of phrases or sentences: memorizing the items
// a test got wrong, saving that report, and cancelling the mark of chosen items.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Items are found by their id (start) or taskId (cancelLaoji); the test is phraseExams/sentenceExams. */
class StudyLaojiHandler extends Controller {

    private final String kind;

    /** kind: "phrase" or "sentence". */
    StudyLaojiHandler(String kind) {
        this.kind = kind;
    }

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        switch (action) {
            case "start":
                JsonArray rows = new JsonArray();
                for (String id : p.getOrDefault(kind + "Ids", "").split(",")) {
                    JsonObject item = BackendServer.find(kind + "s", "id", id.trim());
                    if (item != null) {
                        rows.add(StudyShorthandHandler.card(item, kind));
                    }
                }
                return ok(rows);
            case "saveReport":
                // the test's wrong items are memorized: it is marked reviewed and its items marked for retention
                JsonObject exam = BackendServer.find(kind + "Exams", "id", p.get("examId"));
                if (exam == null) {
                    return fail("1", "检测不存在");
                }
                exam.addProperty("reviewStatus", 1);
                for (String id : (exam.has(kind + "Ids") ? exam.get(kind + "Ids").getAsString() : "").split(",")) {
                    JsonObject item = BackendServer.find(kind + "s", "id", id.trim());
                    if (item != null) {
                        item.addProperty("isLaoji", 1);
                    }
                }
                JsonObject saved = new JsonObject();
                saved.add("examId", exam.get("id"));
                return ok(saved);
            case "cancelLaoji":
                List<String> ids = Arrays.asList(p.getOrDefault("taskIds", "").split(","));
                for (String id : ids) {
                    JsonObject item = BackendServer.find(kind + "s", "taskId", id.trim());
                    if (item != null) {
                        item.addProperty("isLaoji", 0);
                    }
                }
                return ok(new JsonObject());
            default:
                return null;
        }
    }
}
