// Part of the backend stand-in (see BackendServer): studyOralMaster/*, the oral master course. It answers
// the lessons of each volume (index1-3, seed section "oralLessons", each lesson with the state of its
// study plan), a lesson's sentences to study, keeps the saved progress and reports, starts a lesson
// again, and gives a report's transcript (reportCard) and the oral report lists (list, reportList,
// reportDetail) of the study reports.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/** studyOralMaster/*: lessons by volume, each its own study plan (planId = lesson id) and reports. */
class OralMasterHandler extends Controller {

    /** The seed section of the lessons and the key of a lesson's items. */
    String lessons = "oralLessons";
    String items = "oralList";
    /** The transcript's keys: of a saved entry's recording, and of the count of entries. */
    String audio = "soundUrl";
    String count = "studyOralNum";

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        JsonObject lesson = BackendServer.find(lessons, "id", p.getOrDefault("planId", p.getOrDefault("studyPlanId", "")));
        switch (action) {
            case "index1":
            case "index2":
            case "index3":
            case "index4":
                return ok(index(Integer.parseInt(action.substring(5))));
            case "study":
                return lesson == null ? fail("1", "学习计划不存在") : ok(study(lesson));
            case "studyAgain":
                for (String key : new String[] {"completeTask", "progress", "studyDuration", "reportId"}) {
                    lesson.addProperty(key, 0);
                }
                lesson.addProperty("studyStatus", 1);
                lesson.addProperty("reportContent", "");
                return ok(new JsonObject());
            case "saveReport":
                return ok(save(lesson, p));
            case "reportCard":
                JsonObject card = card(report(p.get("reportId")));
                return card == null ? fail("1", "报告不存在") : ok(card);
            case "list":
                return ok(page(studied(p.get("textbookId")), p));
            case "reportList":
                return ok(page(reports(p.get("planId")), p));
            case "reportDetail":
                return ok(detail(report(p.get("reportId"))));
            default:
                return null;
        }
    }

    /** The lessons of one volume with their plan state; a trial course opens only its trial unit. */
    private JsonArray index(int volume) {
        JsonObject course = new JsonObject();
        BackendServer.courseState(course, "1");
        JsonArray rows = new JsonArray();
        for (JsonElement e : BackendServer.section(lessons)) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("volume").getAsInt() == volume) {
                JsonObject row = l.deepCopy();
                row.remove(items);
                row.addProperty("planId", l.get("id").getAsInt());
                row.addProperty("studyDuration", duration(l.get("studyDuration").getAsInt()));
                boolean open = course.get("courseStatus").getAsInt() == 1
                        || course.get("courseStatus").getAsInt() == 0 && l.get("unitId").equals(course.get("tryUnitId"));
                row.addProperty("tipType", !open ? -1 : course.get("isExpired").getAsInt() == 1 ? 0 : 1);
                rows.add(row);
            }
        }
        return rows;
    }

    private JsonObject study(JsonObject l) {
        JsonObject report = new JsonObject();
        report.add("id", l.get("reportId"));
        report.addProperty("studyCourseId", 1);
        report.add("studyPlanId", l.get("id"));
        report.add("lessonId", l.get("id"));
        report.add("courseTypeId", l.get("courseTypeId"));
        report.add("textbookId", l.get("textbookId"));
        report.addProperty("totalTask", l.getAsJsonArray(items).size());
        report.add("completeTask", l.get("completeTask"));
        report.add("reportContent", l.get("reportContent"));
        report.add("studyDuration", l.get("studyDuration"));
        report.addProperty("studyDurationStr", duration(l.get("studyDuration").getAsInt()));
        report.add("reportTitle", l.get("lessonTitle"));
        JsonObject o = new JsonObject();
        o.add("studyReport", report);
        o.add(items, l.get(items));
        return o;
    }

    /** Keeps the progress in the plan and the report (a new one for a new round); answers its id. */
    private JsonObject save(JsonObject l, Map<String, String> p) {
        int total = Integer.parseInt(p.get("totalTask"));
        int done = Integer.parseInt(p.get("completeTask"));
        JsonArray all = reports(null);
        JsonObject r = report(p.get("id"));
        if (r == null) {
            r = new JsonObject();
            r.addProperty("id", 1000 + all.size());
            r.add("planId", l.get("id"));
            all.add(r);
        }
        r.addProperty("reportTitle", p.get("reportTitle"));
        r.addProperty("reportContent", p.get("reportContent"));
        r.addProperty("totalTask", total);
        r.addProperty("completeTask", done);
        r.addProperty("studyDurationStr", duration(Integer.parseInt(p.get("studyDuration"))));
        r.addProperty("updateTimeStr", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        l.add("reportId", r.get("id"));
        l.addProperty("completeTask", done);
        l.addProperty("reportContent", p.get("reportContent"));
        l.addProperty("studyDuration", Integer.parseInt(p.get("studyDuration")));
        l.addProperty("progress", done * 100 / total);
        l.addProperty("studyStatus", done >= total ? 2 : 1);
        if (done >= total) {
            l.addProperty("studySum", l.get("studySum").getAsInt() + 1);
        }
        JsonObject o = new JsonObject();
        o.add("reportId", r.get("id"));
        return o;
    }

    /** The transcript: what was said in the report, each with its item's picture and the recording. */
    private JsonObject card(JsonObject r) {
        if (r == null) {
            return null;
        }
        JsonArray said = detail(r);
        JsonArray list = new JsonArray();
        for (JsonElement e : said) {
            JsonObject one = new JsonObject();
            one.add("image", e.getAsJsonObject().get("videoImage"));
            one.add("audio", e.getAsJsonObject().get(audio));
            list.add(one);
        }
        JsonObject o = new JsonObject();
        o.add("reportTitle", r.get("reportTitle"));
        o.addProperty("shareUrl", "report/" + lessons + "/" + r.get("id"));
        o.addProperty(count, said.size());
        o.add("studyList", list);
        return o;
    }

    /** The report's entries, each joined with its item (content, isWord, picture). */
    private JsonArray detail(JsonObject r) {
        JsonArray rows = new JsonArray();
        if (r == null || r.get("reportContent").getAsString().isEmpty()) {
            return rows;
        }
        JsonArray all = BackendServer.find(lessons, "id", r.get("planId").getAsString()).getAsJsonArray(items);
        for (JsonElement e : JsonParser.parseString(r.get("reportContent").getAsString()).getAsJsonArray()) {
            JsonObject row = e.getAsJsonObject();
            for (JsonElement i : all) {
                if (i.getAsJsonObject().get("id").getAsString().equals(row.get("id").getAsString())) {
                    JsonObject joined = i.getAsJsonObject().deepCopy();
                    row.entrySet().forEach(kv -> joined.add(kv.getKey(), kv.getValue()));
                    rows.add(joined);
                }
            }
        }
        return rows;
    }

    /** The plans studied (with a report), as the oral report list shows them. */
    private JsonArray studied(String textbookId) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : BackendServer.section(lessons)) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("reportId").getAsInt() > 0 && (textbookId == null || textbookId.isEmpty()
                    || textbookId.equals(l.get("textbookId").getAsString()))) {
                JsonObject row = new JsonObject();
                row.add("id", l.get("id"));
                row.add("bookmark", l.get("lessonTitle"));
                row.addProperty("studyDurationStr", duration(l.get("studyDuration").getAsInt()));
                row.add("progress", l.get("progress"));
                row.add("studySum", l.get("studySum"));
                row.add("studyTimeStr", report(l.get("reportId").getAsString()).get("updateTimeStr"));
                rows.add(row);
            }
        }
        return rows;
    }

    /** The saved reports (kept in seed section "reports" under this controller), or those of one plan. */
    private JsonArray reports(String planId) {
        JsonObject kept = BackendServer.data.getAsJsonObject("reports");
        String key = lessons + "/reports";
        if (!kept.has(key)) {
            kept.add(key, new JsonArray());
        }
        if (planId == null) {
            return kept.getAsJsonArray(key);
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : kept.getAsJsonArray(key)) {
            if (e.getAsJsonObject().get("planId").getAsString().equals(planId)) {
                rows.add(e);
            }
        }
        return rows;
    }

    private JsonObject report(String id) {
        for (JsonElement e : reports(null)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String duration(int seconds) {
        return String.format("%02dm%02ds", seconds / 60, seconds % 60);
    }
}
