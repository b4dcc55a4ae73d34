// Part of the backend stand-in (see BackendServer): answers examPhrase/*, examSentence/* and
// enterPhrase/*, the phrase and sentence unit tests and the phrase entry test.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * examPhrase/*, examSentence/*, enterPhrase/*: the student's phrase or sentence unit tests (seed
 * sections phraseExams/sentenceExams) and phrase entry tests (phraseEnterExams), their questions,
 * the answers the app saves and the result they make.
 */
class StudyExamHandler extends Controller {

    private final String kind;
    private final String section;

    /** kind: "phrase" or "sentence". */
    StudyExamHandler(String kind) {
        this(kind, kind + "Exams");
    }

    StudyExamHandler(String kind, String section) {
        this.kind = kind;
        this.section = section;
    }

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        switch (action) {
            case "list":
                String status = p.getOrDefault("status", "");
                JsonArray rows = new JsonArray();
                for (JsonElement e : BackendServer.section(section)) {
                    JsonObject x = e.getAsJsonObject();
                    if (x.get("studentId").equals(student.get("id")) && (status.isEmpty() || status.equals(x.get("status").getAsString()))) {
                        rows.add(x);
                    }
                }
                return ok(page(rows, p));
            case "exam":
                JsonObject x = BackendServer.find(section, "id", p.get("examId"));
                if (x == null) {
                    return fail("1", "检测不存在");
                }
                JsonObject exam = new JsonObject();
                exam.add("examId", x.get("id"));
                exam.add("examTitle", x.get("examTitle"));
                exam.add("examDuration", x.get("examDuration"));
                exam.add("bankId", x.get("bankId"));
                exam.add("courseTypeId", x.get("courseTypeId"));
                JsonArray list = new JsonArray();
                for (JsonElement id : x.getAsJsonArray("itemIds")) {
                    JsonObject item = BackendServer.find(kind + "s", "taskId", id.getAsString());
                    JsonObject q = new JsonObject();
                    q.add(kind.equals("phrase") ? "pid" : "sid", item.get("id"));
                    q.add(kind.equals("phrase") ? "pname" : "sname", item.get(kind.equals("phrase") ? "pname" : "sname"));
                    q.add("translation", item.get("translation"));
                    q.add("taskId", item.get("taskId"));
                    list.add(q);
                }
                exam.add(kind + "List", list);
                return ok(exam);
            case "saveResult":
                JsonObject kept = BackendServer.find(section, "id", p.get("id"));
                if (kept == null) {
                    return fail("1", "检测不存在");
                }
                int right = 0;
                StringBuilder wrong = new StringBuilder();
                JsonArray answers = JsonParser.parseString(p.get("content")).getAsJsonArray();
                for (JsonElement e : answers) {
                    JsonObject a = e.getAsJsonObject();
                    if (a.has("res") && a.get("res").getAsInt() == 1) {
                        right++;
                    } else {
                        wrong.append(wrong.length() > 0 ? "," : "").append(a.get(kind.equals("phrase") ? "pid" : "sid").getAsInt());
                    }
                }
                kept.addProperty("status", 1);
                kept.addProperty("score", String.valueOf(answers.size() == 0 ? 0 : right * 100 / answers.size()));
                kept.addProperty("scoreDetail", "答对" + right + "题，答错" + (answers.size() - right) + "题");
                kept.addProperty("actualDurationStr", String.format("%02d:%02d", Integer.parseInt(p.get("actualDuration")) / 60, Integer.parseInt(p.get("actualDuration")) % 60));
                kept.addProperty("content", p.get("content"));
                kept.addProperty("reviewStatus", wrong.length() > 0 ? 3 : 2);
                kept.addProperty(kind + "Ids", wrong.toString());
                kept.addProperty(kind + "Num", right);
                kept.addProperty(kind + "NumStr", "掌握" + right + "个");
                kept.addProperty("examTime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
                return ok(kept);
            case "result":
                JsonObject taken = BackendServer.find(section, "id", p.get("examId"));
                if (taken == null || !taken.has("content")) {
                    return fail("1", "检测未完成");
                }
                JsonObject r = taken.deepCopy();
                r.addProperty("score", Integer.parseInt(taken.get("score").getAsString()));
                r.add("actualDuration", taken.get("actualDurationStr"));
                r.add(kind + "List", LaojiExamHandler.answers(new String[] {kind, kind + "s", kind.equals("phrase") ? "pid" : "sid",
                        kind.equals("phrase") ? "pname" : "sname"}, taken.get("content").getAsString()));
                return ok(r);
            default:
                return null;
        }
    }
}
