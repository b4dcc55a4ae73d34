// Part of the backend stand-in (see BackendServer): answers exam/*, papers made from the student's wrong
// questions.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/** exam/*: papers built from the student's wrong questions, kept in section "errorExams". */
public class ExamHandler extends Controller {

    /** The papers made so far. */
    public static JsonArray errorExams() {
        return BackendServer.section("errorExams");
    }

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        switch (action) {
            case "genErrorExam":
                JsonArray content = JsonParser.parseString(p.get("examContent")).getAsJsonArray();
                if (!BackendServer.data.has("errorExams")) {
                    BackendServer.data.add("errorExams", new JsonArray());
                }
                JsonObject exam = new JsonObject();
                exam.addProperty("id", BackendServer.section("errorExams").size() + 1);
                exam.add("studentId", student.get("id"));
                exam.addProperty("examSum", Integer.parseInt(p.get("examSum")));
                exam.addProperty("teacherId", p.get("teacherId"));
                exam.add("examContent", content);
                BackendServer.section("errorExams").add(exam);
                JsonObject made = new JsonObject();
                made.add("id", exam.get("id"));
                return ok(made);
            default:
                return null;
        }
    }
}
