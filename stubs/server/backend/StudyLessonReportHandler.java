// Part of the backend stand-in (see BackendServer): studyLessonReport/*, the reports of textbook lessons.
// It answers the reports that studyLesson/* keeps (the oral test, robot talk and role-play talk of a
// plan): a plan's reports of one kind (reportList), a report's sentences with what was said
// (reportDetail), its transcript (reportCard), and the plans of seed section "lessonPlans" each with
// its stages' kept report id, score and time (list).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/** studyLessonReport/*: the kept lesson reports. */
class StudyLessonReportHandler extends Controller {

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        JsonObject r = report(p.get("reportId"));
        switch (action) {
            case "reportList":
                JsonArray rows = new JsonArray();
                for (JsonElement e : reports()) {
                    JsonObject one = e.getAsJsonObject();
                    if (one.get("planId").getAsString().equals(p.get("planId"))
                            && (p.get("studyType") == null || one.get("studyType").getAsString().equals(p.get("studyType")))) {
                        rows.add(one);
                    }
                }
                return ok(page(rows, p));
            case "reportDetail":
            case "reportCard":
                if (r == null) {
                    return fail("1", "报告不存在");
                }
                JsonObject o = new JsonObject();
                o.add("reportTitle", r.get("reportTitle"));
                o.addProperty("shareUrl", "report/lesson/" + r.get("id"));
                o.add("reportCard".equals(action) ? "studyList" : "detailList", detail(r));
                return ok(o);
            case "list":
                JsonArray plans = new JsonArray();
                for (JsonElement e : BackendServer.section("lessonPlans")) {
                    JsonObject plan = e.getAsJsonObject();
                    JsonObject lesson = BackendServer.find("lessons", "id", plan.get("lessonId").getAsString());
                    JsonObject unit = BackendServer.find("units", "id", lesson.get("unitId").getAsString());
                    JsonObject row = new JsonObject();
                    row.add("id", plan.get("id"));
                    row.addProperty("bookmark", StudyLessonHandler.title(lesson));
                    row.addProperty("idEnc", "l" + plan.get("id").getAsString());
                    row.add("lessonStudyStatus", plan.get("lessonStudyStatus"));
                    for (String stage : new String[] {"oralExam", "robotTalk", "studentTalk"}) {
                        int s = plan.get(stage + "Duration").getAsInt();
                        row.add(stage + "Id", plan.get(stage + "Id"));
                        row.add(stage + "Score", plan.get(stage + "Score"));
                        row.addProperty(stage + "Duration", String.format("%02d:%02d", s / 60, s % 60));
                    }
                    if (row.get("bookmark").getAsString().contains(p.getOrDefault("bookmark", "")) && chosen(p, unit.get("textbookId"), unit.get("id"), lesson.get("id"))) {
                        plans.add(row);
                    }
                }
                return ok(page(plans, p));
            default:
                return null;
        }
    }

    /** The report's entries, each joined with its sentence (sname, translation, audio, and as res). */
    private static JsonArray detail(JsonObject r) {
        JsonArray sentences = StudyLessonHandler.tasks(BackendServer.find("lessons", "id", r.get("lessonId").getAsString()));
        JsonArray rows = new JsonArray();
        for (JsonElement e : JsonParser.parseString(r.get("reportContent").getAsString()).getAsJsonArray()) {
            for (JsonElement s : sentences) {
                if (s.getAsJsonObject().get("taskId").getAsString().equals(e.getAsJsonObject().get("id").getAsString())) {
                    JsonObject row = s.getAsJsonObject().deepCopy();
                    e.getAsJsonObject().entrySet().forEach(kv -> row.add(kv.getKey(), kv.getValue()));
                    row.add("res", row.has("res") ? row.get("res") : row.get("sname")); // the sentence read, as the oral test's result shows it
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** The kept reports (in seed section "reports" under "studyLessonReport/kept"). */
    static JsonArray reports() {
        JsonObject kept = BackendServer.data.getAsJsonObject("reports");
        if (!kept.has("studyLessonReport/kept")) {
            kept.add("studyLessonReport/kept", new JsonArray());
        }
        return kept.getAsJsonArray("studyLessonReport/kept");
    }

    static JsonObject report(String id) {
        for (JsonElement e : reports()) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
