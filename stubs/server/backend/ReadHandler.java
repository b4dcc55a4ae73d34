package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in. Answers studyRead/*, studyReadDDTest/*, studyReadWord/*, studyReadPractice/*
 * and studyReadReport/*: the reading course and its DD level test (seed section readCourses), the
 * reading plans of the student (readPlans) over the lessons of
 * readLessons, the lesson's words (readWords) for the vocabulary drills, its passage and questions
 * (readSelects), and the drill and practice reports the app saves (readReports). The steps go in order
 * by studyType: 1 word test, 2 reading, 3 writing, 4 Chinese, 5 English, 6 practice, 7 explanation.
 */
class ReadHandler extends Controller {

    /** The plan's key of each studyType (index = studyType). */
    private static final List<String> STEPS = Arrays.asList("", "wordExam", "wordRead", "wordWrite", "wordCh",
            "wordEn", "readPractice", "readExplain");

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        JsonObject plan = BackendServer.find("readPlans", "id", p.getOrDefault("planId", p.getOrDefault("studyPlanId", "0")));
        switch (action) {
            case "index":
                return ok(index(p));
            case "findPlanAndLesson":
                JsonArray lessons = new JsonArray();
                for (JsonElement e : BackendServer.section("readLessons")) {
                    JsonObject l = e.getAsJsonObject().deepCopy();
                    l.remove("readSelectId");
                    JsonObject own = BackendServer.find("readPlans", "lessonId", l.get("lessonId").getAsString());
                    if (l.get("unitId").getAsString().equals(p.get("unitId"))) {
                        l.addProperty("planId", own == null ? 0 : own.get("id").getAsInt());
                        l.addProperty("progressNew", own == null ? 0 : (own.get("studyStatus").getAsInt() - 1) * 100 / 7);
                        lessons.add(l);
                    }
                }
                return ok(lessons);
            case "joinReadPlan":
                return join(p);
            case "start":
                JsonObject exam = new JsonObject();
                JsonObject course = BackendServer.find("readCourses", "textbookId", p.get("textbookId"));
                JsonArray all = new JsonArray();
                for (JsonElement e : BackendServer.section("readLessons")) {
                    all.addAll(words(e.getAsJsonObject(), "translateList", "wordId", "translation"));
                }
                JsonArray some = new JsonArray();
                for (int i = 0; i < Math.min(all.size(), Integer.parseInt(p.get("readCourseExamWordNum"))); i++) {
                    some.add(all.get(i));
                }
                exam.add("wordList", some);
                exam.addProperty("isLastExam", course.get("ddRound").getAsInt() + 1 >= course.get("ddRounds").getAsInt() ? 1 : 0);
                return ok(exam);
            case "saveResult":
                return ok(ddRound(p));
            case "finishDDTest":
                return ok(finishDd(p));
            case "exam":
            case "wordEn":
                return ok(words(plan, "translateList", "wordId", "translation"));
            case "wordCh":
                return ok(words(plan, "wordNameList", "wordId", "wordName"));
            case "read":
            case "write":
                return ok(words(plan, null, null, null));
            case "wordLook":
                return ok(page(words(plan, null, null, null), p));
            case "updateReadWord":
                return ok(new JsonObject());
            case "findReadSelect":
                if (p.containsKey("reportId")) {
                    return ok(result(p.get("reportId")));
                }
                return ok(BackendServer.find("readSelects", "id", p.get("readSelectId")));
            case "findTrans":
                return ok(BackendServer.find("readSelects", "id", p.get("readSelectId")));
            case "findResult":
                return ok(result(p.get("reportId")));
            case "saveReadPractice":
                return ok(practice(plan, p));
            case "saveDuration":
                return ok(new JsonObject());
            case "saveReadExplain":
                plan.addProperty("readExplainTime", plan.get("readExplainTime").getAsInt() + Integer.parseInt(p.get("duration")));
                advance(plan, 7);
                return ok(new JsonObject());
            case "list":
                JsonArray plans = new JsonArray();
                for (JsonElement e : BackendServer.section("readPlans")) {
                    JsonObject read = e.getAsJsonObject();
                    JsonElement book = BackendServer.find("readCourses", "studyCourseId", read.get("studyCourseId").getAsString()).get("textbookId");
                    if (read.get("bookmark").getAsString().contains(p.getOrDefault("bookmark", ""))
                            && chosen(p, book, read.get("unitId"), read.get("lessonId"))) { // the lesson filter's choice (its lessons are the reading lessons)
                        plans.add(shown(e.getAsJsonObject()));
                    }
                }
                return ok(page(plans, p));
            default:
                if (action.startsWith("saveWord")) {
                    return ok(save(plan, p));
                }
                if (action.startsWith("findWord")) {
                    return ok(reportWords(p.get("reportId")));
                }
                return null;
        }
    }

    /** The course and the asked plan, else the student's latest plan. */
    private static JsonObject index(Map<String, String> p) {
        JsonArray plans = BackendServer.section("readPlans");
        JsonObject plan = BackendServer.find("readPlans", "id", p.getOrDefault("planId", "0"));
        if (plan == null && plans.size() > 0) {
            plan = plans.get(plans.size() - 1).getAsJsonObject();
        }
        JsonObject d = BackendServer.find("readCourses", "studyCourseId", p.get("studyCourseId")).deepCopy();
        BackendServer.courseState(d, p.get("studyCourseId"));
        if (plan != null) {
            JsonObject lesson = BackendServer.find("readLessons", "lessonId", plan.get("lessonId").getAsString());
            d.addProperty("lessonName", lesson.get("unitName").getAsString() + ">" + lesson.get("lessonTitleSub").getAsString());
            d.add("studyPlan", shown(plan));
        }
        return d;
    }

    /**
     * Keeps a DD round's score: after the last round the test can only be ended (tip 4), else a score
     * of 60 or more suggests ending it (2) and a lower one another round (3).
     */
    private static JsonObject ddRound(Map<String, String> p) {
        JsonObject course = BackendServer.find("readCourses", "studyCourseId", p.get("studyCourseId"));
        int score = (int) Double.parseDouble(p.get("score"));
        course.addProperty("ddRound", course.get("ddRound").getAsInt() + 1);
        course.addProperty("readCourseExamScore", score);
        course.addProperty("tipType", "1".equals(p.get("isLastExam")) ? 4 : score >= 60 ? 2 : 3);
        return new JsonObject();
    }

    /** Ends the DD test; a course without plans gets its first lesson's plan. */
    private static JsonObject finishDd(Map<String, String> p) {
        JsonObject course = BackendServer.find("readCourses", "studyCourseId", p.get("studyCourseId"));
        course.addProperty("tipType", 0);
        if (BackendServer.section("readPlans").size() == 0) {
            JsonObject lesson = BackendServer.section("readLessons").get(0).getAsJsonObject();
            p.put("lessonId", lesson.get("lessonId").getAsString());
            join(p);
        }
        return new JsonObject();
    }

    /** A plan on a lesson; a trial course may not go past its trial unit. */
    private static JsonObject join(Map<String, String> p) {
        JsonObject lesson = BackendServer.find("readLessons", "lessonId", p.get("lessonId"));
        JsonObject course = BackendServer.find("courses", "id", p.get("studyCourseId"));
        if (course.get("courseStatus").getAsInt() == 0 && !lesson.get("unitId").equals(course.get("tryUnitId"))) {
            return fail("1", "试用课程只能学习试用单元");
        }
        JsonArray plans = BackendServer.section("readPlans");
        JsonObject plan = new JsonObject();
        for (String k : STEPS.subList(1, STEPS.size())) {
            plan.addProperty(k + "Id", 0);
            plan.addProperty(k + "Score", 0);
            plan.addProperty(k + "Time", 0);
        }
        plan.addProperty("id", plans.size() == 0 ? 1 : plans.get(plans.size() - 1).getAsJsonObject().get("id").getAsInt() + 1);
        plan.addProperty("idEnc", "r" + plan.get("id").getAsInt());
        plan.addProperty("studentId", 1);
        plan.addProperty("studyCourseId", Integer.parseInt(p.get("studyCourseId")));
        for (String k : new String[] {"unitId", "lessonId", "readSelectId"}) {
            plan.add(k, lesson.get(k));
        }
        plan.addProperty("bookmark", "阅读 " + lesson.get("unitName").getAsString() + " " + lesson.get("lessonTitle").getAsString());
        plan.addProperty("studyStatus", 1);
        plans.add(plan);
        JsonObject d = new JsonObject();
        d.add("planId", plan.get("id"));
        return ok(d);
    }

    /** The plan as the app reads it: each step's time also as mm:ss. */
    private static JsonObject shown(JsonObject plan) {
        JsonObject o = plan.deepCopy();
        for (String k : STEPS.subList(1, STEPS.size())) {
            int s = plan.get(k + "Time").getAsInt();
            o.addProperty(k + "TimeStr", String.format("%02d:%02d", s / 60, s % 60));
        }
        return o;
    }

    private static void advance(JsonObject plan, int studyType) {
        if (plan.get("studyStatus").getAsInt() == studyType) {
            plan.addProperty("studyStatus", studyType + 1);
        }
    }

    /**
     * The lesson's words; with a list name, each word with four choices (itself and the lesson's other
     * words), the right one at the word's own place among the lesson's words.
     */
    private static JsonArray words(JsonObject plan, String list, String idKey, String textKey) {
        JsonArray all = new JsonArray();
        for (JsonElement e : BackendServer.section("readWords")) {
            if (e.getAsJsonObject().get("lessonId").equals(plan.get("lessonId"))) {
                all.add(e.getAsJsonObject().deepCopy());
            }
        }
        for (int i = 0; list != null && i < all.size(); i++) {
            JsonArray choices = new JsonArray();
            for (int j = 0; j < 4; j++) {
                JsonObject w = all.get(j % all.size()).getAsJsonObject();
                JsonObject c = new JsonObject();
                c.add(idKey, w.get("id"));
                c.add(textKey, textKey.equals("wordName") ? w.get("wname") : w.get("translation"));
                choices.add(c);
            }
            all.get(i).getAsJsonObject().add(list, choices);
        }
        return all;
    }

    private static JsonObject newReport(JsonObject plan, Map<String, String> p) {
        JsonArray reports = BackendServer.section("readReports");
        JsonObject report = new JsonObject();
        report.addProperty("id", reports.size() + 1);
        report.add("planId", plan.get("id"));
        report.addProperty("studyType", Integer.parseInt(p.get("studyType")));
        report.addProperty("reportContent", p.get("reportContent"));
        reports.add(report);
        return report;
    }

    /** Keeps a drill's report: its id, score and time go on the plan and the plan moves on. */
    private static JsonObject save(JsonObject plan, Map<String, String> p) {
        JsonObject report = newReport(plan, p);
        int studyType = report.get("studyType").getAsInt();
        String step = STEPS.get(studyType);
        plan.add(step + "Id", report.get("id"));
        plan.addProperty(step + "Score", p.containsKey("score") ? (int) Double.parseDouble(p.get("score")) : scored(p.get("reportContent")));
        plan.addProperty(step + "Time", Integer.parseInt(p.get("actualDuration")));
        advance(plan, studyType);
        return new JsonObject();
    }

    /** A drill sent without its score (reading, writing): its words' mean score, or its share of right words (res 1). */
    private static int scored(String content) {
        JsonArray words = JsonParser.parseString(content).getAsJsonArray();
        double sum = 0;
        for (JsonElement w : words) {
            JsonObject o = w.getAsJsonObject();
            sum += o.has("score") ? o.get("score").getAsDouble() : o.get("res").getAsInt() == 1 ? 100 : 0;
        }
        return words.size() == 0 ? 0 : (int) (sum / words.size());
    }

    /** Scores the practice from the options sent against the questions' right options. */
    private static JsonObject practice(JsonObject plan, Map<String, String> p) {
        JsonObject report = newReport(plan, p);
        JsonObject select = BackendServer.find("readSelects", "id", p.get("readSelectId"));
        int right = 0;
        JsonArray answers = JsonParser.parseString(p.get("reportContent")).getAsJsonArray();
        for (JsonElement a : answers) {
            for (JsonElement q : select.getAsJsonArray("readSelectItemList")) {
                if (q.getAsJsonObject().get("id").getAsInt() == a.getAsJsonObject().get("id").getAsInt()
                        && q.getAsJsonObject().get("rightOption").getAsString().equals(a.getAsJsonObject().get("op").getAsString())) {
                    right++;
                }
            }
        }
        int score = right * 100 / answers.size();
        report.add("readSelectId", select.get("id"));
        plan.add("readPracticeId", report.get("id"));
        plan.addProperty("readPracticeScore", score);
        plan.addProperty("readPracticeTime", Integer.parseInt(p.get("actualDuration")));
        advance(plan, 6);
        JsonObject d = new JsonObject();
        d.addProperty("score", score);
        d.addProperty("rightNum", right);
        d.addProperty("wrongNum", answers.size() - right);
        d.add("reportId", report.get("id"));
        return d;
    }

    /** A practice report: the passage and its questions, each with the option chosen (operId). */
    private static JsonObject result(String reportId) {
        JsonObject report = BackendServer.find("readReports", "id", reportId);
        JsonObject d = BackendServer.find("readSelects", "id", report.get("readSelectId").getAsString()).deepCopy();
        JsonArray items = d.getAsJsonArray("readSelectItemList");
        for (JsonElement a : JsonParser.parseString(report.get("reportContent").getAsString()).getAsJsonArray()) {
            for (JsonElement q : items) {
                if (q.getAsJsonObject().get("id").getAsInt() == a.getAsJsonObject().get("id").getAsInt()) {
                    q.getAsJsonObject().addProperty("operId", a.getAsJsonObject().get("op").getAsInt());
                }
            }
        }
        d.add("itemList", items);
        return d;
    }

    /**
     * A drill report's words, each with what the app kept for it (res, trans, input, score, soundUrl); in the choice
     * drills (1, 4, 5) the app keeps the choice (trans) of a wrong answer only: a right one chose the word itself; in the
     * spelling drill (3) it keeps the input of a wrong answer only: a right one spelled the word.
     */
    private static JsonArray reportWords(String reportId) {
        JsonObject report = BackendServer.find("readReports", "id", reportId);
        JsonArray rows = new JsonArray();
        for (JsonElement a : JsonParser.parseString(report.get("reportContent").getAsString()).getAsJsonArray()) {
            JsonObject row = BackendServer.find("readWords", "id", a.getAsJsonObject().get("id").getAsString()).deepCopy();
            for (Map.Entry<String, JsonElement> e : a.getAsJsonObject().entrySet()) {
                if (!e.getKey().equals("id")) {
                    row.add(e.getKey(), e.getValue());
                }
            }
            int studyType = report.get("studyType").getAsInt();
            if (Arrays.asList(1, 4, 5).contains(studyType) && !row.has("trans")) {
                boolean right = row.has("res") && row.get("res").getAsInt() == 1;
                row.addProperty("trans", right ? row.get(studyType == 4 ? "wname" : "translation").getAsString() : "");
            }
            if (studyType == 3 && !row.has("input")) {
                row.addProperty("input", row.has("res") && row.get("res").getAsInt() == 1 ? row.get("wname").getAsString() : "");
            }
            rows.add(row);
        }
        return rows;
    }
}
