package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Part of the backend stand-in. Answers studyWrite/*, studyWriteTeach/* and studyWriteReport/*: the
 * writing plans of the student (seed section writePlans) over the lessons of seed section writeLessons,
 * their four steps in order (1 dissect, 2 model essay, 3 borrowing sentences, 4 exercise, 5 done), the
 * model essay and exercise reports the app saves (writeReports), and the essay score computed from the
 * text sent.
 */
class WriteHandler extends Controller {

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        JsonObject plan = BackendServer.find("writePlans", "id", p.getOrDefault("planId", p.getOrDefault("studyPlanId", "0")));
        JsonObject lesson = BackendServer.find("writeLessons", "lessonId", p.getOrDefault("lessonId", "0"));
        switch (action) {
            case "index":
                return ok(index(p));
            case "findPlanAndLesson":
                JsonArray rows = new JsonArray();
                for (JsonElement e : BackendServer.section("writeLessons")) {
                    JsonObject l = e.getAsJsonObject();
                    JsonObject own = planOf(l.get("lessonId").getAsString());
                    JsonObject row = new JsonObject();
                    row.add("lessonId", l.get("lessonId"));
                    row.add("lessonTitle", l.get("lessonTitle"));
                    row.addProperty("planId", own == null ? 0 : own.get("id").getAsInt());
                    row.addProperty("progress", own == null ? 0 : Math.min(100, (own.get("studyStatus").getAsInt() - 1) * 25));
                    row.addProperty("bookmark", "写作 " + l.get("lessonTitle").getAsString());
                    rows.add(row);
                }
                return ok(rows);
            case "joinWritePlan":
                return join(lesson, p);
            case "dissect":
            case "borrow":
            case "exercise":
                return ok(lesson);
            case "dissectEnd":
                return ok(step(plan, 1, "dissectDuration", Integer.parseInt(p.get("duration"))));
            case "borrowEnd":
                return ok(step(plan, 3, "borrowLiftDuration", Integer.parseInt(p.get("duration"))));
            case "teach":
                return ok(teach(plan));
            case "teachSave":
                return ok(teachSave(plan, p));
            case "teachResult":
                JsonObject r = BackendServer.find("writeReports", "id", p.get("reportId"));
                return ok(teachData(r, BackendServer.find("writeLessons", "lessonId", r.get("lessonId").getAsString())));
            case "exerciseSave":
                return ok(exerciseSave(plan, lesson, p));
            case "exerciseResult":
                JsonObject e = BackendServer.find("writeReports", "id", p.get("reportId")).deepCopy();
                e.add("exerciseTxt", BackendServer.find("writeLessons", "lessonId", e.get("lessonId").getAsString()).get("exerciseTxt"));
                return ok(e);
            case "listForStudent":
                JsonArray plans = new JsonArray();
                for (JsonElement pl : BackendServer.section("writePlans")) {
                    String bookmark = p.getOrDefault("bookmark", "");
                    JsonObject wl = BackendServer.find("writeLessons", "lessonId", pl.getAsJsonObject().get("lessonId").getAsString());
                    if (pl.getAsJsonObject().get("bookmark").getAsString().contains(bookmark)
                            && chosen(p, wl.get("textbookId"), wl.get("unitId"), wl.get("lessonId"))) { // the filter's textbook and writing lesson
                        plans.add(shown(pl.getAsJsonObject()));
                    }
                }
                return ok(page(plans, p));
            default:
                return null;
        }
    }

    /** The course and the asked plan, else the student's latest unfinished plan, else the latest. */
    private static JsonObject index(Map<String, String> p) {
        JsonArray plans = BackendServer.section("writePlans");
        JsonObject plan = BackendServer.find("writePlans", "id", p.getOrDefault("planId", "0"));
        for (int i = plans.size() - 1; plan == null && i >= 0; i--) {
            if (plans.get(i).getAsJsonObject().get("studyStatus").getAsInt() < 5) {
                plan = plans.get(i).getAsJsonObject();
            }
        }
        if (plan == null && plans.size() > 0) {
            plan = plans.get(plans.size() - 1).getAsJsonObject();
        }
        JsonObject d = new JsonObject();
        d.addProperty("studyCourseId", Integer.parseInt(p.get("studyCourseId")));
        d.addProperty("courseName", "初中写作");
        d.addProperty("textbookId", BackendServer.section("writeLessons").get(0).getAsJsonObject().get("textbookId").getAsInt());
        BackendServer.courseState(d, p.get("studyCourseId"));
        if (plan != null) {
            d.add("lessonName", plan.get("bookmark"));
            d.add("studyPlan", shown(plan));
        }
        return d;
    }

    private static JsonObject planOf(String lessonId) {
        return BackendServer.find("writePlans", "lessonId", lessonId);
    }

    /** A new plan on a lesson of the trial unit; a trial course may not go past its trial unit. */
    private static JsonObject join(JsonObject lesson, Map<String, String> p) {
        JsonObject course = BackendServer.find("courses", "id", p.get("studyCourseId"));
        if (course.get("courseStatus").getAsInt() == 0 && !lesson.get("unitId").equals(course.get("tryUnitId"))) {
            return fail("1", "试用课程只能学习试用单元");
        }
        JsonArray plans = BackendServer.section("writePlans");
        JsonObject plan = new JsonObject();
        plan.addProperty("id", plans.size() == 0 ? 1 : plans.get(plans.size() - 1).getAsJsonObject().get("id").getAsInt() + 1);
        plan.addProperty("studentId", 1);
        plan.add("lessonId", lesson.get("lessonId"));
        plan.addProperty("studyCourseId", Integer.parseInt(p.get("studyCourseId")));
        plan.addProperty("bookmark", "写作 " + lesson.get("lessonTitle").getAsString());
        plan.addProperty("studyStatus", 1);
        for (String k : new String[] {"dissectDuration", "modelEssayId", "modelEssayScore", "modelEssayDuration",
                "borrowLiftDuration", "exerciseId", "exerciseScore", "exerciseDuration"}) {
            plan.addProperty(k, 0);
        }
        plans.add(plan);
        JsonObject d = new JsonObject();
        d.add("planId", plan.get("id"));
        return ok(d);
    }

    /** The plan as the app reads it: its durations also as mm:ss. */
    private static JsonObject shown(JsonObject plan) {
        JsonObject o = plan.deepCopy();
        for (String k : new String[] {"dissect", "modelEssay", "borrowLift", "exercise"}) {
            int s = plan.get(k + "Duration").getAsInt();
            o.addProperty(k + "DurationMMSS", String.format("%02d:%02d", s / 60, s % 60));
        }
        return o;
    }

    /** Adds the time of a step to the plan and, when it was the current step, moves the plan on. */
    private static JsonObject step(JsonObject plan, int status, String key, int duration) {
        plan.addProperty(key, plan.get(key).getAsInt() + duration);
        if (plan.get("studyStatus").getAsInt() == status) {
            plan.addProperty("studyStatus", status + 1);
        }
        return new JsonObject();
    }

    /** The model essay's sentences: a kept unfinished report goes on from its answers, else a new start. */
    private static JsonObject teach(JsonObject plan) {
        JsonObject lesson = BackendServer.find("writeLessons", "lessonId", plan.get("lessonId").getAsString());
        JsonObject report = null;
        for (JsonElement e : BackendServer.section("writeReports")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("planId").equals(plan.get("id")) && r.has("completeTask")
                    && r.get("completeTask").getAsInt() < r.get("totalTask").getAsInt()) {
                report = r;
            }
        }
        if (report == null) {
            JsonObject d = lesson.deepCopy();
            d.addProperty("reportId", 0);
            d.addProperty("reportContent", "");
            return d;
        }
        JsonObject d = teachData(report, lesson);
        d.add("studyDuration", report.get("studyDuration"));
        d.add("completeTask", report.get("completeTask"));
        d.addProperty("itemSum", lesson.getAsJsonArray("itemList").size());
        d.add("reportContent", report.get("reportContent"));
        return d;
    }

    /**
     * The subject, the sentences not yet answered in the report (itemList), and the answered ones grouped
     * as the model essay screen groups them (showItemList): a sentence with isAdd 1 closes its group under
     * its template.
     */
    private static JsonObject teachData(JsonObject report, JsonObject lesson) {
        JsonArray done = JsonParser.parseString(report.get("reportContent").getAsString()).getAsJsonArray();
        JsonArray left = new JsonArray();
        JsonArray groups = new JsonArray();
        JsonObject group = null;
        for (JsonElement e : lesson.getAsJsonArray("itemList")) {
            JsonObject item = e.getAsJsonObject();
            boolean answered = false;
            for (JsonElement a : done) {
                answered |= a.getAsJsonObject().get("id").getAsInt() == item.get("id").getAsInt();
            }
            if (!answered) {
                left.add(item);
                continue;
            }
            if (group == null) {
                group = new JsonObject();
                group.addProperty("isAdd", 0);
                group.addProperty("template", "");
                group.add("sentList", new JsonArray());
                groups.add(group);
            }
            JsonObject sent = new JsonObject();
            sent.add("sentence", item.get("sentence"));
            sent.add("itemId", item.get("id"));
            sent.add("analysis", item.get("analysis"));
            sent.add("translate", item.get("translate"));
            group.getAsJsonArray("sentList").add(sent);
            if (item.get("isAdd").getAsInt() == 1) {
                group.addProperty("isAdd", 1);
                group.add("template", item.get("template"));
                group = null;
            }
        }
        JsonObject d = new JsonObject();
        d.add("reportId", report.get("id"));
        d.add("subjectTxt", lesson.get("subjectTxt"));
        d.add("itemList", left);
        d.add("showItemList", groups);
        return d;
    }

    /** Keeps the model essay report; a finished one becomes the plan's model essay and moves the plan on. */
    private static JsonObject teachSave(JsonObject plan, Map<String, String> p) {
        JsonObject report = BackendServer.find("writeReports", "id", p.get("id"));
        if (report == null) {
            report = newReport(plan);
        }
        for (String k : new String[] {"completeTask", "totalTask", "studyDuration"}) {
            report.addProperty(k, Integer.parseInt(p.get(k)));
        }
        report.addProperty("score", (int) Double.parseDouble(p.get("score")));
        report.addProperty("reportContent", p.get("reportContent"));
        if (report.get("completeTask").getAsInt() >= report.get("totalTask").getAsInt()) {
            plan.add("modelEssayId", report.get("id"));
            plan.add("modelEssayScore", report.get("score"));
            step(plan, 2, "modelEssayDuration", report.get("studyDuration").getAsInt());
        }
        return new JsonObject();
    }

    private static JsonObject newReport(JsonObject plan) {
        JsonArray reports = BackendServer.section("writeReports");
        JsonObject report = new JsonObject();
        report.addProperty("id", reports.size() == 0 ? 1 : reports.get(reports.size() - 1).getAsJsonObject().get("id").getAsInt() + 1);
        report.add("planId", plan.get("id"));
        report.add("lessonId", plan.get("lessonId"));
        reports.add(report);
        return report;
    }

    /** Scores the essay sent, keeps it as the plan's exercise and moves the plan on. */
    private static JsonObject exerciseSave(JsonObject plan, JsonObject lesson, Map<String, String> p) {
        JsonObject report = newReport(plan);
        JsonObject result = score(p.get("reportContent"), lesson);
        report.add("result", result);
        plan.add("exerciseId", report.get("id"));
        plan.addProperty("exerciseScore", result.get("totalScore").getAsInt());
        step(plan, 4, "exerciseDuration", Integer.parseInt(p.get("studyDuration")));
        JsonObject d = new JsonObject();
        d.add("reportId", report.get("id"));
        return d;
    }

    /**
     * The essay's scores from its text: words against the lesson's word count, sentences that begin with
     * a capital and end with a stop, the number of sentences, and the lesson's key words used; each
     * faulty sentence gets its correction.
     */
    static JsonObject score(String essay, JsonObject lesson) {
        String[] words = essay.trim().split("\\s+");
        String[] sents = essay.trim().split("(?<=[.!?])\\s+");
        int want = lesson.get("exerciseWordNum").getAsInt();
        JsonArray feedback = new JsonArray();
        int good = 0;
        for (String s : sents) {
            String fixed = Character.toUpperCase(s.charAt(0)) + s.substring(1) + (s.matches(".*[.!?]$") ? "" : ".");
            if (fixed.equals(s)) {
                good++;
                continue;
            }
            JsonObject f = new JsonObject();
            f.addProperty("rawSent", s);
            f.addProperty("correctedSent", fixed);
            f.addProperty("sentFeedback", Character.isUpperCase(s.charAt(0)) ? "句末缺少标点。" : "句首字母应大写。");
            feedback.add(f);
        }
        int used = 0;
        JsonArray keys = lesson.getAsJsonArray("keywords");
        for (JsonElement k : keys) {
            used += essay.toLowerCase().contains(k.getAsString()) ? 1 : 0;
        }
        JsonObject major = new JsonObject();
        major.addProperty("WordScore", Math.min(100, words.length * 100 / want));
        major.addProperty("GrammarScore", good * 100 / sents.length);
        major.addProperty("StructureScore", Math.min(100, sents.length * 100 / 3));
        major.addProperty("topicScore", used * 100 / keys.size());
        int total = 0;
        for (String k : major.keySet()) {
            total += major.get(k).getAsInt();
        }
        JsonObject advice = new JsonObject();
        advice.addProperty("WordNum", words.length < want ? "词数不足" + want + "词。" : "词数达到要求。");
        advice.addProperty("Spelling", "注意拼写。");
        advice.addProperty("Grammar", feedback.size() == 0 ? "句子书写规范。" : "注意句首大写和句末标点。");
        advice.addProperty("Structure", sents.length < 3 ? "句子偏少, 可再写几句。" : "结构完整。");
        advice.addProperty("WordDiversity", used < keys.size() ? "可多用本课重点词。" : "用词丰富。");
        JsonObject result = new JsonObject();
        result.addProperty("rawEssay", essay);
        result.addProperty("totalScore", total / 4);
        result.addProperty("essayAdvice", total / 4 >= 60 ? "合格。" : "还需努力。");
        result.add("majorScore", major);
        result.add("AllFeatureAdvice", advice);
        JsonObject fb = new JsonObject();
        if (feedback.size() > 0) {
            fb.add("sentsFeedback", feedback);
        }
        result.add("essayFeedback", fb);
        return result;
    }
}
