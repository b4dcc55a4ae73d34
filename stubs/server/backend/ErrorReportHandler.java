// Part of the backend stand-in: answers reportError/*, the content error reports a student sends
// from study cards and exam questions, and the lists of them in "mine".
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * reportError/*: create (studyType 0 word, 1 sentence, 2 phrase) and createExam keep a report in seed
 * section "errorReports" (unanswered, status 0); the same item reported again by the student answers
 * 208. word, phrase, sentence and exam page the student's reports of that kind, newest first.
 */
class ErrorReportHandler extends Controller {

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        switch (action) {
            case "create":
                String kind = p.getOrDefault("studyType", "0");
                return keep(student, kind, p.get("studyId"), p.get("errorContent"), null, p);
            case "createExam":
                return keep(student, "exam", p.get("questionId"), null, ExamHandler.title(p.get("questionName")), p); // the app sends the model
            case "word":
                return ok(page(mine(student, "0"), p));
            case "sentence":
                return ok(page(mine(student, "1"), p));
            case "phrase":
                return ok(page(mine(student, "2"), p));
            case "exam":
                return ok(page(mine(student, "exam"), p));
            default:
                return null;
        }
    }

    private static JsonObject keep(JsonObject student, String kind, String itemId, String content, String questionName,
            Map<String, String> p) {
        if (p.getOrDefault("errorInfo", "").trim().isEmpty()) {
            return fail("201", "请输入报错信息");
        }
        for (JsonElement e : mine(student, kind)) {
            if (e.getAsJsonObject().get("itemId").getAsString().equals(itemId)) {
                return fail("208", "已提交过此处的错误反馈");
            }
        }
        JsonArray all = BackendServer.section("errorReports");
        JsonObject r = new JsonObject();
        r.addProperty("id", all.size() + 1);
        r.add("studentId", student.get("id"));
        r.addProperty("kind", kind);
        r.addProperty("itemId", itemId);
        r.addProperty("lessonId", p.getOrDefault("lessonId", ""));
        r.addProperty("errorContent", content);
        r.addProperty("questionName", questionName);
        r.addProperty("errorInfoStr", p.get("errorInfo"));
        r.addProperty("status", 0);
        r.addProperty("feedback", "");
        r.addProperty("updateTime", "");
        r.addProperty("createTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        r.addProperty("reporter", p.getOrDefault("reporterName", student.get("sname").getAsString()));
        all.add(r);
        return ok(r);
    }

    /** The student's reports of this kind, newest first. */
    private static JsonArray mine(JsonObject student, String kind) {
        JsonArray out = new JsonArray();
        JsonArray all = BackendServer.section("errorReports");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject r = all.get(i).getAsJsonObject();
            if (r.get("studentId").equals(student.get("id")) && r.get("kind").getAsString().equals(kind)) {
                out.add(r);
            }
        }
        return out;
    }
}
