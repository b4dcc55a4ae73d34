// Part of the backend stand-in (see BackendServer): studyLessonReport/*, the reports of textbook lessons.
// It answers the reports that studyLesson/* keeps (the oral test, robot talk and role-play talk of a
// plan): a plan's reports of one kind (reportList), a report's sentences with what was said
// (reportDetail) and its transcript (reportCard); the lesson report list (list) stays with seed
// section "reports" as ReportHandler answers it.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/** studyLessonReport/*: the kept lesson reports. */
class StudyLessonReportHandler extends Controller {

    private final ReportHandler seeded = new ReportHandler("studyLessonReport");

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
            default:
                return seeded.handle(action, p, student);
        }
    }

    /** The report's entries, each joined with its sentence (sname, translation, audio). */
    private static JsonArray detail(JsonObject r) {
        JsonArray sentences = StudyLessonHandler.tasks(BackendServer.find("lessons", "id", r.get("lessonId").getAsString()));
        JsonArray rows = new JsonArray();
        for (JsonElement e : JsonParser.parseString(r.get("reportContent").getAsString()).getAsJsonArray()) {
            for (JsonElement s : sentences) {
                if (s.getAsJsonObject().get("taskId").getAsString().equals(e.getAsJsonObject().get("id").getAsString())) {
                    JsonObject row = s.getAsJsonObject().deepCopy();
                    e.getAsJsonObject().entrySet().forEach(kv -> row.add(kv.getKey(), kv.getValue()));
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
