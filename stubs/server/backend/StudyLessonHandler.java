// Part of the backend stand-in (see BackendServer): studyLesson/*, textbook lessons. It answers the
// student's lesson plan (seed sections "lessonPlans", the textbook's "units" and "lessons", and
// "lessonSentences") with the course state, the lesson's
// sentences (to count, download, read, recite and talk), the oral test one sentence at a time, adds
// the time spent, and keeps the oral test, robot talk and role-play talk reports (a talk scored from its recordings), each of which opens
// the plan's next stage (lessonStudyStatus 0 oral test, 1 robot talk, 2 role-play talk, 3 done).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import cn.yunzhisheng.oralEdu;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

/** studyLesson/*: the seed student's textbook lesson plans (course 1). */
class StudyLessonHandler extends Controller {

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        if ("findPlanAndLesson".equals(action)) {
            return ok(CourseSelectHandler.lessons("lessonPlans", p.get("unitId")));
        }
        if ("joinLessonPlan".equals(action)) {
            JsonObject joined = new JsonObject();
            joined.add("planId", join(p.get("lessonId")).get("id"));
            return ok(joined);
        }
        String planId = p.getOrDefault("planId", p.getOrDefault("studyPlanId", ""));
        // No plan chosen yet ("" or "0"): the student's current plan, the first one.
        JsonObject plan = planId.isEmpty() || "0".equals(planId) ? BackendServer.section("lessonPlans").get(0).getAsJsonObject()
                : BackendServer.find("lessonPlans", "id", planId);
        if (plan == null) {
            return fail("1", "学习计划不存在");
        }
        JsonObject lesson = BackendServer.find("lessons", "id", plan.get("lessonId").getAsString());
        JsonArray tasks = tasks(lesson);
        switch (action) {
            case "index":
                return ok(index(plan, lesson));
            case "findTaskSum":
                return ok(tasks.size());
            case "sentenceList":
            case "read":
                JsonObject list = new JsonObject();
                list.addProperty("bookmark", title(lesson));
                list.add("taskList", tasks);
                return ok(list);
            case "addStudyDuration":
                plan.addProperty("studyDuration", plan.get("studyDuration").getAsInt() + Integer.parseInt(p.get("studyDuration")));
                return ok(new JsonObject());
            case "oral":
                JsonObject first = task(tasks, plan.get("oralDone").getAsInt());
                JsonObject report = new JsonObject();
                report.add("id", plan.get("oralExamId"));
                report.add("lessonId", lesson.get("id"));
                report.addProperty("totalTask", tasks.size());
                report.add("completeTask", plan.get("oralDone"));
                report.addProperty("newTask", tasks.size() - plan.get("oralDone").getAsInt());
                report.addProperty("reportTitle", title(lesson));
                report.add("reportContent", plan.get("oralContent"));
                report.add("studyDuration", plan.get("oralExamDuration"));
                report.addProperty("studyDurationStr", OralMasterHandler.duration(plan.get("oralExamDuration").getAsInt()));
                first.add("studyReport", report);
                return ok(first);
            case "oralNext":
                int next = Integer.parseInt(p.get("currentNum"));
                return next < tasks.size() ? ok(task(tasks, next)) : ok(new JsonObject());
            case "saveReportForOral":
                return ok(save(plan, p, "oralExam", 1, student));
            case "saveReportForRobotTalk":
                return ok(save(plan, p, "robotTalk", 2, student));
            case "saveReportForStudentTalk":
                return ok(save(plan, p, "studentTalk", 3, student));
            default:
                return null;
        }
    }

    private static JsonObject index(JsonObject plan, JsonObject lesson) {
        JsonObject o = new JsonObject();
        o.addProperty("studyCourseId", 1);
        BackendServer.courseState(o, "1");
        JsonObject unit = BackendServer.find("units", "id", lesson.get("unitId").getAsString());
        o.add("textbookId", unit.get("textbookId"));
        o.add("bookmark", BackendServer.find("textbooks", "textbookId", unit.get("textbookId").getAsString()).get("bookName"));
        o.add("planId", plan.get("id"));
        o.addProperty("lessonName", unit.get("unitName").getAsString() + ">" + lesson.get("lessonTitle").getAsString());
        JsonObject sp = plan.deepCopy();
        sp.add("unitId", lesson.get("unitId"));
        sp.addProperty("idEnc", "l" + plan.get("id").getAsString());
        for (String stage : new String[] {"oralExam", "robotTalk", "studentTalk"}) {
            int s = plan.get(stage + "Duration").getAsInt();
            sp.addProperty(stage + "DurationMMSS", String.format("%02d:%02d", s / 60, s % 60));
        }
        o.add("studyPlan", sp);
        return o;
    }

    /** The lesson's plan, a new one (copied from the first plan's fresh state) if it has none. */
    private static JsonObject join(String lessonId) {
        JsonObject plan = BackendServer.find("lessonPlans", "lessonId", lessonId);
        if (plan == null) {
            plan = new JsonObject();
            for (Map.Entry<String, JsonElement> kv : BackendServer.section("lessonPlans").get(0).getAsJsonObject().entrySet()) {
                plan.add(kv.getKey(), kv.getValue().getAsJsonPrimitive().isNumber() ? new JsonPrimitive(0) : new JsonPrimitive(""));
            }
            plan.addProperty("id", 61 + BackendServer.section("lessonPlans").size());
            plan.addProperty("lessonId", Integer.parseInt(lessonId));
            plan.add("unitId", BackendServer.find("lessons", "id", lessonId).get("unitId"));
            BackendServer.section("lessonPlans").add(plan);
        }
        return plan;
    }

    /** The lesson's sentences. */
    static JsonArray tasks(JsonObject lesson) {
        JsonArray tasks = new JsonArray();
        for (JsonElement e : BackendServer.section("lessonSentences")) {
            if (e.getAsJsonObject().get("lessonId").equals(lesson.get("id"))) {
                tasks.add(e.getAsJsonObject().deepCopy());
            }
        }
        return tasks;
    }

    /** "Unit 1 Section A": the lesson's unit and title, the reports' title. */
    static String title(JsonObject lesson) {
        return BackendServer.find("units", "id", lesson.get("unitId").getAsString()).get("unitName").getAsString()
                + " " + lesson.get("lessonTitle").getAsString();
    }

    private static JsonObject task(JsonArray tasks, int i) {
        JsonObject t = tasks.get(i).getAsJsonObject().deepCopy();
        t.addProperty("currentNum", i);
        return t;
    }

    /**
     * Keeps a stage's report (the oral test's one report grows until all sentences are done); a
     * finished stage opens the next one. The score is the mean of the entries' scores (a talk's recording
     * scored against its sentence), else the one sent.
     */
    private static JsonObject save(JsonObject plan, Map<String, String> p, String stage, int nextStatus, JsonObject student) {
        JsonArray reports = StudyLessonReportHandler.reports();
        JsonObject r = "oralExam".equals(stage) ? StudyLessonReportHandler.report(p.get("id")) : null;
        if (r == null) {
            r = new JsonObject();
            r.addProperty("id", 2000 + reports.size());
            reports.add(r);
        }
        JsonArray entries = JsonParser.parseString(p.get("reportContent")).getAsJsonArray();
        double sum = 0;
        int scored = 0;
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            if (!entry.has("score") && entry.has("soundUrl")) {
                entry.addProperty("score", spoken(entry, student));
            }
            sum += entry.has("score") ? entry.get("score").getAsDouble() : 0;
            scored += entry.has("score") ? 1 : 0;
        }
        int score = scored > 0 ? (int) Math.round(sum / scored)
                : p.containsKey("score") ? (int) Double.parseDouble(p.get("score")) : 0;
        int done = Integer.parseInt(p.get("completeTask"));
        boolean end = done >= Integer.parseInt(p.get("totalTask"));
        r.add("planId", plan.get("id"));
        r.add("lessonId", plan.get("lessonId"));
        r.addProperty("studyType", p.get("studyType"));
        r.addProperty("reportTitle", p.get("reportTitle"));
        r.addProperty("reportContent", entries.toString());
        r.addProperty("score", score);
        r.addProperty("studyDuration", OralMasterHandler.duration(Integer.parseInt(p.get("studyDuration"))));
        r.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        plan.add(stage + "Id", r.get("id"));
        plan.addProperty(stage + "Score", score);
        plan.addProperty(stage + "Duration", Integer.parseInt(p.get("studyDuration")));
        if ("oralExam".equals(stage)) {
            plan.addProperty("oralDone", done);
            plan.addProperty("oralContent", p.get("reportContent"));
        }
        if (end && plan.get("lessonStudyStatus").getAsInt() < nextStatus) {
            plan.addProperty("lessonStudyStatus", nextStatus);
            plan.addProperty("progressNew", nextStatus * 100 / 3);
        }
        JsonObject o = new JsonObject();
        o.add("reportId", r.get("id"));
        o.addProperty("isEnd", end ? 1 : 0);
        return o;
    }

    /** A talk's recording (the wav uploaded to lessonRecord/) said against its sentence, scored by the speech evaluator stand-in. */
    private static double spoken(JsonObject entry, JsonObject student) {
        String url = entry.get("soundUrl").getAsString();
        byte[] wav = CommonHandler.uploaded("lessonRecord/" + url.substring(url.lastIndexOf('/') + 1));
        JsonObject sentence = BackendServer.find("lessonSentences", "sentenceId", entry.get("id").getAsString());
        if (wav == null || wav.length <= 44 || sentence == null) {
            return 0;
        }
        synchronized (oralEdu.class) {
            oralEdu.start("G#OUT_SCORE_COEFFICIENT=" + student.get("speechGradeStr").getAsString(), sentence.get("sname").getAsString(), null);
            oralEdu.recognize(Arrays.copyOfRange(wav, 44, wav.length), wav.length - 44);
            oralEdu.stop();
            return JsonParser.parseString(oralEdu.getResult()).getAsJsonObject().get("score").getAsDouble();
        }
    }
}
