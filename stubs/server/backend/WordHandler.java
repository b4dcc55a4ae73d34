// Part of the backend stand-in (see BackendServer): answers studyWord/*, studyWordOther/*,
// studyWordReview/*, examWord/*, enterWord/*, word study and tests.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Word study, review and tests (studyWord/*, studyWordOther/*, studyWordReview/*, examWord/*, enterWord/*):
 * the student's plan from seed section "wordPlans", its words from "words", the unit and entry tests from
 * "wordExams" / "wordEnterExams" (filtered by status). A saved step report is kept in the plan's "reports" by
 * studyType, a saved review lowers today's count, a saved test is marked taken; results are kept in "wordResults".
 */
class WordHandler extends Controller {

    private final String name;

    WordHandler(String name) {
        this.name = name;
    }

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        JsonObject plan = BackendServer.find("wordPlans", "studentId", student.get("id").getAsString());
        switch (name + "/" + action) {
            case "studyWord/index":
                return plan == null ? ok(new JsonObject()) : ok(index(plan));
            case "studyWord/findPlanAndLesson":
                return ok(CourseSelectHandler.lessons("wordPlans", p.get("unitId")));
            case "studyWord/findTaskSum":
                return ok(plan.get("wordSum"));
            case "studyWord/findMemorySum":
                return ok(plan.get("memorySum"));
            case "studyWord/findListenSum":
                return ok(plan.get("listenSum"));
            case "studyWord/findWriteSum":
                return ok(plan.get("writeSum"));
            case "studyWord/findWordReviewStat":
                return ok(BackendServer.section("wordReviewStats").get(0));
            case "studyWordOther/review":
                JsonObject review = new JsonObject();
                review.add("taskList", new JsonArray());
                return ok(review);
            case "studyWordOther/prepare":
                return ok(task(plan, 0));
            case "studyWordOther/prepareNext":
                return ok(task(plan, Integer.parseInt(p.get("currentNum"))));
            case "studyWordOther/saveReport":
                plan.getAsJsonObject("reports").add(p.get("studyType"), new Gson().toJsonTree(p));
                return ok(new JsonObject());
            case "studyWordReview/reviewList":
                return ok(reviewList(p));
            case "studyWordReview/saveReportForExamRight":
            case "studyWordReview/saveReportForReview":
                JsonObject stat = BackendServer.section("wordReviewStats").get(0).getAsJsonObject();
                stat.addProperty("todaySum", Math.max(0, stat.get("todaySum").getAsInt() - Integer.parseInt(p.get("totalTask"))));
                JsonObject saved = new Gson().toJsonTree(p).getAsJsonObject();
                saved.addProperty("id", BackendServer.section("wordResults").size() + 1);
                BackendServer.section("wordResults").add(saved);
                return ok(saved);
            case "examWord/list":
                return ok(page(byStatus("wordExams", p.get("status")), p));
            case "enterWord/list":
                return ok(page(byStatus("wordEnterExams", p.get("status")), p));
            case "examWord/exam":
            case "enterWord/exam":
                return exam(p);
            case "examWord/saveResult":
            case "enterWord/saveResult":
                return saveResult(p);
            default:
                return null;
        }
    }

    /** The plan card: course, lesson and the plan itself. */
    private static JsonObject index(JsonObject plan) {
        JsonObject o = new JsonObject();
        for (String key : new String[] {"studyCourseId", "textbookId", "bookmark", "lessonVideo", "lessonName"}) {
            o.add(key, plan.get(key));
        }
        BackendServer.courseState(o, plan.get("studyCourseId").getAsString());
        o.add("planId", plan.get("id"));
        o.add("studyPlan", plan);
        return o;
    }

    /** Word n (from 0) of the plan's lesson with the plan's prepare report. */
    private static JsonObject task(JsonObject plan, int n) {
        JsonArray words = lessonWords(plan.get("lessonId").getAsString());
        JsonObject word = words.get(Math.min(n, words.size() - 1)).getAsJsonObject().deepCopy();
        word.addProperty("currentNum", n);
        JsonObject report = new JsonObject();
        report.addProperty("id", 1);
        report.add("lessonId", plan.get("lessonId"));
        report.add("studyPlanId", plan.get("id"));
        report.addProperty("studyType", 5);
        report.addProperty("reportTitle", plan.get("lessonName").getAsString() + " 预习");
        report.addProperty("totalTask", words.size());
        report.addProperty("newTask", words.size());
        report.addProperty("completeTask", n);
        report.addProperty("studyDuration", 0);
        report.addProperty("studyDurationStr", "00:00");
        report.addProperty("reportContent", "");
        word.add("studyReport", report);
        return word;
    }

    private static JsonArray lessonWords(String lessonId) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : BackendServer.section("words")) {
            if (e.getAsJsonObject().get("lessonId").getAsString().equals(lessonId)) {
                rows.add(e);
            }
        }
        return rows;
    }

    /** Today's review in quick mode: a "meaning to word" question for each of up to studySize words due today. */
    private static JsonObject reviewList(Map<String, String> p) {
        JsonArray all = BackendServer.section("words");
        JsonArray questions = new JsonArray();
        int size = Integer.parseInt(p.get("studySize"));
        for (JsonElement e : all) {
            JsonObject w = e.getAsJsonObject();
            if (questions.size() < size && "today".equals(w.get("review").getAsString())) {
                JsonObject q = new JsonObject();
                q.add("qid", w.get("id"));
                q.add("tid", w.get("taskId"));
                q.add("qname", w.get("translation"));
                for (int i = 0; i < 4; i++) {
                    q.add("option" + (i + 1), all.get(i % all.size()).getAsJsonObject().get("wname"));
                    if (all.get(i % all.size()).equals(w) && !q.has("rightOption")) {
                        q.addProperty("rightOption", i + 1);
                    }
                }
                questions.add(q);
            }
        }
        JsonObject o = new JsonObject();
        o.add("transChBank", questions);
        o.addProperty("studySize", size);
        return o;
    }

    private static JsonArray byStatus(String section, String status) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : BackendServer.section(section)) {
            if (status == null || status.isEmpty() || e.getAsJsonObject().get("status").getAsString().equals(status)) {
                rows.add(e);
            }
        }
        return rows;
    }

    /** The words of a test that has not been taken. */
    private JsonObject exam(Map<String, String> p) {
        JsonObject exam = BackendServer.find(name.equals("examWord") ? "wordExams" : "wordEnterExams", "examId", p.get("examId"));
        if (exam == null) {
            return fail("1", "检测不存在");
        }
        JsonObject o = exam.deepCopy();
        o.add("wordList", BackendServer.section("words"));
        return ok(o);
    }

    /** Scores the answers (res 1 = right), marks the test taken and keeps the result. */
    private JsonObject saveResult(Map<String, String> p) {
        JsonObject exam = BackendServer.find(name.equals("examWord") ? "wordExams" : "wordEnterExams", "examId", p.get("id"));
        if (exam == null) {
            return fail("1", "检测不存在");
        }
        JsonArray answers = JsonParser.parseString(p.get("content")).getAsJsonArray();
        int right = 0;
        StringBuilder wrong = new StringBuilder();
        for (JsonElement e : answers) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("res") && a.get("res").getAsInt() == 1) {
                right++;
            } else {
                wrong.append(wrong.length() > 0 ? "," : "").append(a.get("wid").getAsString());
            }
        }
        exam.addProperty("status", 1);
        exam.addProperty("score", "" + right * 100 / answers.size());
        exam.addProperty("scoreDetail", "答对" + right + "题，答错" + (answers.size() - right) + "题");
        exam.addProperty("actualDuration", p.get("actualDuration"));
        JsonObject result = exam.deepCopy();
        result.addProperty("wordIds", wrong.toString());
        result.addProperty("content", p.get("content"));
        BackendServer.section("wordResults").add(result);
        return ok(result);
    }
}
