// Part of the backend stand-in (see BackendServer): answers studyPhraseExam/* and
// studySentenceExam/*, the before and after tests of a phrase or sentence plan (their questions,
// the scored result the app saves, the result and the lists of results), kept in seed sections
// phrasePlanResults / sentencePlanResults.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/** A plan test asks each item of the plan's lesson; a saved before-test sets what memory cards leave out. */
class StudyPlanExamHandler extends Controller {

    private final String kind;

    /** kind: "phrase" or "sentence". */
    StudyPlanExamHandler(String kind) {
        this.kind = kind;
    }

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        String name = Character.toUpperCase(kind.charAt(0)) + kind.substring(1);
        String id = kind.equals("phrase") ? "pid" : "sid";
        String text = kind.equals("phrase") ? "pname" : "sname";
        JsonArray results = BackendServer.section(kind + "PlanResults");
        if (action.equals("findExam" + name) || action.equals("findAfterExam" + name)) {
            JsonObject plan = StudyPlanHandler.plan(kind, p);
            JsonArray list = new JsonArray();
            for (JsonElement e : StudyPlanHandler.items(kind, plan)) {
                JsonObject q = e.getAsJsonObject().deepCopy();
                q.add(id, q.get("id"));
                list.add(q);
            }
            JsonObject exam = new JsonObject();
            exam.add(kind + "List", list);
            exam.addProperty("examDuration", list.size() * 60);
            exam.add("examScope", plan.get("lessonName"));
            return ok(exam);
        }
        switch (action) {
            case "saveResult":
                JsonObject plan = StudyPlanHandler.plan(kind, p);
                JsonArray answers = JsonParser.parseString(p.get("content")).getAsJsonArray();
                JsonArray asked = new JsonArray();
                StringBuilder wrong = new StringBuilder();
                int right = 0;
                for (JsonElement e : answers) {
                    JsonObject a = e.getAsJsonObject();
                    JsonObject q = BackendServer.find(kind + "s", "taskId", a.get("taskId").getAsString()).deepCopy();
                    q.addProperty("input", a.has("input") ? a.get("input").getAsString() : ""); // a right answer comes without its input
                    q.addProperty("res", a.has("res") && a.get("res").getAsInt() == 1 ? 1 : 2); // the app sends 0 for a wrong answer
                    right += q.get("res").getAsInt() == 1 ? 1 : 0;
                    if (q.get("res").getAsInt() != 1) {
                        wrong.append(wrong.length() > 0 ? "," : "").append(q.get("id").getAsInt());
                    }
                    asked.add(q);
                }
                int seconds = Integer.parseInt(p.get("actualDuration"));
                JsonObject r = new JsonObject();
                r.addProperty("id", results.size() + 1);
                r.addProperty("examId", results.size() + 1);
                r.add("planId", plan.get("id"));
                r.addProperty("etype", Integer.parseInt(p.get("etype")));
                r.add("examScope", plan.get("lessonName"));
                r.addProperty("examSum", answers.size());
                r.addProperty("score", answers.size() == 0 ? 0 : right * 100 / answers.size());
                r.addProperty("scoreDetail", "答对" + right + "题，答错" + (answers.size() - right) + "题");
                r.addProperty("actualDuration", String.format("%02d:%02d", seconds / 60, seconds % 60));
                r.add("actualDurationStr", r.get("actualDuration"));
                r.addProperty("examDurationStr", String.format("%02d:00", answers.size()));
                r.addProperty("examTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                r.add(kind + "List", asked);
                r.addProperty(kind + "Ids", wrong.toString());
                results.add(r);
                if (r.get("etype").getAsInt() == 0) {
                    plan.add("beforeExamId", r.get("id"));
                    plan.addProperty("beforeScoreStr", r.get("score").getAsString());
                    plan.addProperty("graspSum", right);
                    plan.addProperty("studyStatus", Math.max(1, plan.get("studyStatus").getAsInt()));
                } else {
                    plan.add("afterExamId", r.get("id"));
                    plan.addProperty("afterExamSum", plan.get("afterExamSum").getAsInt() + 1);
                    plan.addProperty("afterScoreStr", r.get("score").getAsString());
                }
                return ok(r);
            case "findResult":
                JsonObject found = BackendServer.find(kind + "PlanResults", "id", p.get("examId"));
                return found == null ? fail("1", "检测不存在") : ok(found);
            case "afterList":
                JsonArray after = new JsonArray();
                for (JsonElement e : results) {
                    if (e.getAsJsonObject().get("planId").getAsString().equals(p.get("planId")) && e.getAsJsonObject().get("etype").getAsInt() == 1) {
                        after.add(e);
                    }
                }
                return ok(page(after, p));
            case "list":
                // one row a plan (of the lesson filter's choice): its before and after test
                JsonArray rows = new JsonArray();
                for (JsonElement e : BackendServer.section(kind + "Plans")) {
                    JsonObject pl = e.getAsJsonObject();
                    JsonObject row = new JsonObject();
                    row.add("id", pl.get("id"));
                    row.add("examScope", pl.get("lessonName"));
                    for (String when : new String[] {"before", "after"}) {
                        JsonObject res = BackendServer.find(kind + "PlanResults", "id", pl.get(when + "ExamId").getAsString());
                        row.addProperty(when + "ExamId", res == null ? 0 : res.get("id").getAsInt());
                        row.addProperty(when + "Score", res == null ? "" : res.get("score").getAsString());
                        row.addProperty(when + "ScoreDetail", res == null ? "" : res.get("scoreDetail").getAsString());
                        row.addProperty(when + "ExamTime", res == null ? "" : res.get("examTime").getAsString());
                        row.addProperty(when + "EndExamTime", res == null ? "" : res.get("examTime").getAsString());
                    }
                    if (row.get("beforeExamId").getAsInt() > 0 && row.get("examScope").getAsString().contains(p.getOrDefault("bookmark", ""))
                            && chosen(p, pl.get("textbookId"), pl.get("unitId"), pl.get("lessonId"))) { // the search word and the lesson filter's choice
                        rows.add(row);
                    }
                }
                return ok(page(rows, p));
            default:
                return null;
        }
    }
}
