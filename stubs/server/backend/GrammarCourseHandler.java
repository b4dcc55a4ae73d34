// Part of the backend stand-in (see BackendServer): answers studyGrammar/*, studyGrammarDDTest/* and
// studyGrammarReport/*, the grammar course with its DD test, lesson plans, their tests, results,
// review, records and reports.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Map;

/**
 * The student's grammar course (seed sections grammarCourses, grammarLessons, grammarTasks, grammarQuestions): the DD
 * placement test, the lesson plans it creates (grammarPlans), the before, practice and after tests
 * of a plan scored against the questions' right answers (grammarPlanExams), their results, the
 * review counts and a grammar point's video; the DD tests taken (grammarDDTests) and the plans' tests
 * as records and reports.
 */
class GrammarCourseHandler extends Controller {

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        JsonObject course = course(student);
        switch (action) {
            case "index":
                JsonObject index = course.deepCopy();
                BackendServer.courseState(index, course.get("studyCourseId").getAsString());
                listed(index, plans(student), p);
                return ok(index);
            case "start":
            case "startAgain":
                return ok(BackendServer.section("grammarQuestions"));
            case "updateSelectOne":
                return ok(new JsonObject());
            case "saveDDTestExam":
            case "saveDDTestExamAgain":
                JsonArray answers = JsonParser.parseString(p.get("content")).getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("context");
                JsonObject dd = mark(answers, 0);
                course.addProperty("tipType", 2);
                course.addProperty("grammarCourseExamScore", dd.get("score").getAsString());
                record(answers, p, student);
                return ok(dd);
            case "createPlan":
            case "createAllPlan":
                JsonArray plans = BackendServer.section("grammarPlans");
                for (JsonElement e : BackendServer.section("grammarLessons")) {
                    JsonObject lesson = e.getAsJsonObject();
                    JsonObject plan = plan(plans.size() + 1, student, lesson.get("bookmark"));
                    plan.addProperty("idEnc", "p" + (plans.size() + 1));
                    plan.add("lessonId", lesson.get("id"));
                    plan.add("difficulty", student.get("difficulty"));
                    plans.add(plan);
                }
                course.addProperty("tipType", 0);
                return ok(new JsonObject());
            case "findBeforeExam":
            case "findAfterExam":
                JsonObject exam = new JsonObject();
                exam.add("questionList", questions(BackendServer.find("grammarPlans", "id", p.get("planId"))));
                return ok(exam);
            case "findStudyTask":
                return ok(tasks(BackendServer.find("grammarPlans", "id", p.get("planId")), course));
            case "findQuestionPractice":
                JsonArray practice = new JsonArray();
                for (JsonElement e : BackendServer.section("grammarQuestions")) {
                    if (e.getAsJsonObject().get("taskId").getAsString().equals(p.get("taskId"))) {
                        practice.add(e);
                    }
                }
                return ok(practice);
            case "saveExamBefore":
            case "saveExamPractice":
            case "saveExamAfter":
                return save(action, p, "grammarPlans");
            case "findResult":
                JsonObject result = BackendServer.find("grammarPlanExams", "planExamId", p.get("planExamId"));
                return result == null ? fail("1", "暂无测试结果") : ok(result);
            case "findGrammarReviewStat":
                JsonObject stat = new JsonObject();
                stat.addProperty("todaySum", review(2).size());
                stat.addProperty("graspSum", review(1).size());
                return ok(stat);
            case "findReview":
                return ok(page(review(Integer.parseInt(p.get("type"))), p));
            case "findGrammarVideo":
                JsonObject task = BackendServer.find("grammarTasks", "id", p.get("grammarThreeId"));
                return task == null ? fail("1", "该视频不存在") : ok(MagicGrammarHandler.video(task.get("videoId").getAsString(), task.get("grammarName").getAsString(), student));
            case "ddList": // studyGrammarReport/*: the DD tests taken, the plans' tests and reports
                JsonArray dds = new JsonArray();
                for (JsonElement e : BackendServer.section("grammarDDTests")) {
                    JsonObject test = ddResult(e.getAsJsonObject());
                    if (e.getAsJsonObject().get("studentId").equals(student.get("id")) && test.get("examTitle").getAsString().contains(p.getOrDefault("examTitle", ""))) {
                        test.remove("questionList");
                        dds.add(test);
                    }
                }
                return ok(page(dds, p));
            case "readResult":
                JsonObject taken = BackendServer.find("grammarDDTests", "id", p.get("examId"));
                return taken == null ? fail("1", "暂无考试结果") : ok(ddResult(taken));
            case "examList":
            case "grammarReportForStudent":
            case "grammarErrReportForStudent":
                boolean errors = action.equals("grammarErrReportForStudent");
                JsonArray rows = new JsonArray();
                for (JsonElement e : BackendServer.section(errors ? "grammarErrorPlans" : "grammarPlans")) {
                    JsonObject plan = e.getAsJsonObject();
                    boolean mine = plan.get("studentId").equals(student.get("id")) && (p.getOrDefault("studyCourseId", "").isEmpty()
                            || p.get("studyCourseId").equals(course.get("studyCourseId").getAsString()));
                    if (mine && (!action.equals("examList") || plan.get("beforeExamId").getAsInt() > 0)) {
                        rows.add(action.equals("examList") ? tests(plan, course) : report(plan, course, errors));
                    }
                }
                return ok(page(rows, p));
            case "findPlanExamList":
                int planId = Integer.parseInt(p.get("planId"));
                JsonArray exams = new JsonArray();
                for (JsonElement e : BackendServer.section("grammarPlanExams")) {
                    JsonObject x = e.getAsJsonObject();
                    if (x.get("studyPlanId").getAsInt() == Math.abs(planId) && x.get("plans").getAsString().equals(planId < 0 ? "grammarErrorPlans" : "grammarPlans")
                            && x.get("examType").getAsString().equals(p.get("studyType"))) {
                        JsonObject row = x.deepCopy();
                        row.add("id", x.get("planExamId"));
                        row.add("examId", x.get("planExamId"));
                        row.addProperty("planId", planId);
                        row.addProperty("examTitle", new String[] {"课前测试", "课中练习", "课后测试"}[x.get("examType").getAsInt()]);
                        row.addProperty("examSum", row.remove("modellist").getAsJsonArray().size());
                        exams.add(row);
                    }
                }
                return ok(page(exams, p));
            default:
                return null;
        }
    }

    /**
     * The plans as index lists them, each with its studyStatus as GrammarCourseWindow reads it (2 done, 1 the one studied,
     * 0 locked); studyPlan the plan named, else the first not done.
     */
    static void listed(JsonObject index, JsonArray plans, Map<String, String> p) {
        index.add("list", plans);
        int studying = 0;
        for (JsonElement e : plans) {
            JsonObject plan = e.getAsJsonObject();
            plan.addProperty("studyStatus", plan.get("isAllLearned").getAsInt() == 1 ? 2 : studying++ == 0 ? 1 : 0);
            if (plan.get("id").getAsString().equals(p.get("planId")) || (!index.has("studyPlan") && plan.get("isAllLearned").getAsInt() == 0)) {
                index.add("studyPlan", plan);
            }
        }
    }

    /**
     * The grammar points of the saved plan tests: grasped (type 1) when answered right and never
     * wrong, to review today (type 2) when answered wrong in a test of today; in the order last answered.
     */
    private static JsonArray review(int type) {
        Map<String, JsonObject> points = new java.util.LinkedHashMap<>();
        java.util.Set<String> wrong = new java.util.HashSet<>();
        for (JsonElement e : BackendServer.section("grammarPlanExams")) {
            JsonObject exam = e.getAsJsonObject();
            boolean today = exam.get("examTime").getAsString().startsWith(LocalDate.now().toString());
            for (JsonElement q : exam.getAsJsonArray("modellist")) {
                JsonObject question = q.getAsJsonObject();
                String task = question.get("taskId").getAsString();
                boolean right = question.get("selectedOption").equals(question.get("rightOption"));
                wrong.add(right ? "" : task);
                if (type == 1 ? right : !right && today) {
                    JsonObject row = new JsonObject();
                    row.add("grammarId", question.get("taskId"));
                    row.add("grammarName", BackendServer.find("grammarTasks", "id", task).get("grammarName"));
                    row.add("bookmark", exam.get("bookmark"));
                    row.add("updateTime", exam.get("examTime"));
                    points.remove(task);
                    points.put(task, row);
                }
            }
        }
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, JsonObject> point : points.entrySet()) {
            if (type == 2 || !wrong.contains(point.getKey())) {
                rows.add(point.getValue());
            }
        }
        return rows;
    }

    /** A new plan of the student, nothing of it yet tested or studied. */
    static JsonObject plan(int id, JsonObject student, JsonElement bookmark) {
        JsonObject plan = new JsonObject();
        plan.addProperty("id", id);
        plan.addProperty("planId", id);
        plan.add("studentId", student.get("id"));
        plan.add("bookmark", bookmark);
        for (String key : new String[] {"isAllLearned", "studyStatus", "progress", "beforeExamId", "beforeScoreInt", "isStudy", "studyExamId",
                "studyExamSum", "studyExamScoreInt", "isAfterExam", "afterExamId", "afterExamSum", "afterScoreInt"}) {
            plan.addProperty(key, 0);
        }
        for (String key : new String[] {"beforeTimeStr", "studyExamTimeStr", "afterTimeStr"}) {
            plan.addProperty(key, "");
        }
        return plan;
    }

    static JsonObject course(JsonObject student) {
        for (JsonElement e : BackendServer.section("grammarCourses")) {
            if (e.getAsJsonObject().get("studentId").equals(student.get("id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray plans(JsonObject student) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : BackendServer.section("grammarPlans")) {
            if (e.getAsJsonObject().get("studentId").equals(student.get("id"))) {
                rows.add(e);
            }
        }
        return rows;
    }

    /** The grammar points of a plan: its own (an error plan) or its lesson's. */
    private static JsonArray taskIds(JsonObject plan) {
        return plan.has("taskIds") ? plan.getAsJsonArray("taskIds") : BackendServer.find("grammarLessons", "id", plan.get("lessonId").getAsString()).getAsJsonArray("taskIds");
    }

    /** The plan's grammar points to study, each with its video. */
    static JsonArray tasks(JsonObject plan, JsonObject course) {
        JsonArray tasks = new JsonArray();
        for (JsonElement id : taskIds(plan)) {
            JsonObject task = BackendServer.find("grammarTasks", "id", id.getAsString()).deepCopy();
            task.add("taskId", task.get("id"));
            task.add("grammarId", task.get("id"));
            task.add("courseTypeId", course.get("courseTypeId"));
            tasks.add(task);
        }
        return tasks;
    }

    /** The questions of the plan's grammar points, with their right answers (the app marks them as it goes). */
    static JsonArray questions(JsonObject plan) {
        JsonArray rows = new JsonArray();
        if (plan == null) {
            return rows;
        }
        JsonArray tasks = taskIds(plan);
        for (JsonElement e : BackendServer.section("grammarQuestions")) {
            if (tasks.contains(e.getAsJsonObject().get("taskId"))) {
                rows.add(e);
            }
        }
        return rows;
    }

    /** The answers [{id, op}] against the questions' right options: score, detail and the marked questions. */
    private static JsonObject mark(JsonArray answers, int examType) {
        JsonArray marked = new JsonArray();
        int right = 0;
        for (JsonElement a : answers) {
            JsonObject q = BackendServer.find("grammarQuestions", "id", a.getAsJsonObject().get("id").getAsString()).deepCopy();
            q.addProperty("selectedOption", a.getAsJsonObject().has("op") ? a.getAsJsonObject().get("op").getAsInt() : 0);
            right += q.get("selectedOption").equals(q.get("rightOption")) ? 1 : 0;
            marked.add(q);
        }
        JsonObject r = new JsonObject();
        r.addProperty("examType", examType);
        r.addProperty("score", answers.size() == 0 ? 0 : right * 100 / answers.size());
        r.addProperty("scoreDetail", "答对" + right + "题，答错" + (answers.size() - right) + "题");
        r.addProperty("examTime", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        r.add("modellist", marked);
        return r;
    }

    /** Keeps a DD test taken (its answers), which the DD test records (studyGrammarReport/ddList, readResult) score. */
    private static void record(JsonArray answers, Map<String, String> p, JsonObject student) {
        JsonArray tests = BackendServer.section("grammarDDTests");
        int seconds = Integer.parseInt(p.get("actualDuration"));
        JsonObject taken = new JsonObject();
        taken.addProperty("id", 2000 + tests.size() + 1);
        taken.add("studentId", student.get("id"));
        taken.addProperty("examTitle", p.get("examTitle"));
        taken.add("answers", answers);
        taken.addProperty("actualDuration", String.format("%02d:%02d", seconds / 60, seconds % 60));
        taken.addProperty("examTime", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        tests.add(taken);
    }

    /** A DD test taken, scored against the questions' right answers, as its record and paper result. */
    private static JsonObject ddResult(JsonObject taken) {
        JsonObject dd = mark(taken.getAsJsonArray("answers"), 0);
        JsonObject result = new JsonObject();
        for (String key : new String[] {"id", "examTitle", "actualDuration", "examTime"}) {
            result.add(key, taken.get(key));
        }
        result.add("score", dd.get("score"));
        result.add("scoreDetail", dd.get("scoreDetail"));
        result.add("examId", taken.get("id"));
        result.add("examScope", taken.get("examTitle"));
        JsonArray questions = new JsonArray();
        for (JsonElement e : dd.getAsJsonArray("modellist")) {
            JsonObject q = e.getAsJsonObject().deepCopy();
            q.addProperty("judgeRes", q.get("selectedOption").getAsInt() == 0 ? 0 : q.get("selectedOption").equals(q.get("rightOption")) ? 1 : 2);
            q.addProperty("rightOptionStr", String.valueOf((char) ('A' + q.get("rightOption").getAsInt() - 1)));
            q.add("grammarTag", BackendServer.find("grammarTasks", "id", q.get("taskId").getAsString()).get("grammarName"));
            questions.add(q);
        }
        JsonObject model = new JsonObject();
        model.addProperty("modelName", "SelectOne");
        model.addProperty("questionNum", ExamHandler.numeral(1));
        model.addProperty("questionDesc", ExamHandler.title("SelectOne"));
        model.add("questions", questions);
        JsonArray questionList = new JsonArray();
        questionList.add(model);
        result.add("questionList", questionList);
        return result;
    }

    /** A plan's test (by its planExamId), or an empty one when not taken. */
    private static JsonObject exam(JsonObject plan, String key) {
        JsonObject x = plan.get(key).getAsInt() == 0 ? null : BackendServer.find("grammarPlanExams", "planExamId", plan.get(key).getAsString());
        return x == null ? new JsonObject() : x;
    }

    /** A plan's row of the grammar test records: its before and after tests, begun and ended. */
    private static JsonObject tests(JsonObject plan, JsonObject course) {
        JsonObject row = new JsonObject();
        row.add("id", plan.get("id"));
        row.add("studyCourseId", course.get("studyCourseId"));
        row.addProperty("examTitle", course.get("courseName").getAsString() + " " + plan.get("bookmark").getAsString());
        for (String when : new String[] {"before", "after"}) {
            JsonObject x = exam(plan, when + "ExamId");
            String end = x.has("examTime") ? x.get("examTime").getAsString() : "";
            String[] mmss = x.has("examDuration") ? x.get("examDuration").getAsString().split(":") : new String[] {"0", "0"};
            row.add(when + "ExamId", plan.get(when + "ExamId"));
            row.addProperty(when + "Score", x.has("score") ? x.get("score").getAsString() : ""); // as text, as the other subjects' records
            row.addProperty(when + "ScoreDetail", x.has("scoreDetail") ? x.get("scoreDetail").getAsString() : "");
            row.addProperty(when + "ExamTime", end.isEmpty() ? "" : LocalDateTime.parse(end.replace(' ', 'T'))
                    .minusSeconds(Integer.parseInt(mmss[0]) * 60L + Integer.parseInt(mmss[1])).toString().replace('T', ' '));
            row.addProperty(when + "EndExamTime", end);
        }
        return row;
    }

    /** A plan's row of the grammar reports; an error plan's planId is its id negated, as findPlanExamList is asked by planId alone. */
    private static JsonObject report(JsonObject plan, JsonObject course, boolean errors) {
        JsonObject row = new JsonObject();
        for (String key : new String[] {"id", "idEnc", "bookmark", "progress", "isStudy", "isAfterExam", "beforeExamId", "afterExamSum"}) {
            row.add(key, plan.has(key) ? plan.get(key) : plan.get("id"));
        }
        row.addProperty("planId", plan.get("id").getAsInt() * (errors ? -1 : 1));
        row.addProperty("courseName", errors ? "易错考点课程" : course.get("courseName").getAsString());
        row.add("studyCourseId", course.get("studyCourseId"));
        row.add("beforeScore", plan.get("beforeScoreInt"));
        row.add("afterScore", plan.get("afterScoreInt"));
        JsonObject practice = exam(plan, "studyExamId");
        row.addProperty("practiceDuration", practice.has("examDuration") ? practice.get("examDuration").getAsString() : "00:00");
        row.addProperty("practiceEfficiency", practice.has("score") ? practice.get("score").getAsInt() + "%" : "-");
        row.addProperty("afterEfficiency", plan.get("afterExamId").getAsInt() > 0 ? plan.get("afterScoreInt").getAsInt() + "%" : "-");
        return row;
    }

    /** Saves a test (before 0, practice 1, after 2) of a plan in this section and moves the plan on. */
    static JsonObject save(String action, Map<String, String> p, String plans) {
        JsonObject plan = BackendServer.find(plans, "id", p.get("studyPlanId"));
        if (plan == null) {
            return fail("1", "课次不存在");
        }
        int type = action.equals("saveExamBefore") ? 0 : action.equals("saveExamPractice") ? 1 : 2;
        JsonObject r = mark(JsonParser.parseString(p.get("content")).getAsJsonArray(), type);
        JsonArray exams = BackendServer.section("grammarPlanExams");
        r.addProperty("planExamId", exams.size() + 1);
        r.add("studyPlanId", plan.get("id"));
        r.addProperty("plans", plans);
        r.add("bookmark", plan.get("bookmark"));
        int seconds = Integer.parseInt(p.get("examDuration"));
        r.addProperty("examDuration", String.format("%02d:%02d", seconds / 60, seconds % 60));
        exams.add(r);
        String prefix = type == 0 ? "before" : type == 1 ? "studyExam" : "after";
        plan.add(type == 1 ? "studyExamId" : prefix + "ExamId", r.get("planExamId"));
        plan.add(prefix + "ScoreInt", r.get("score"));
        plan.addProperty(prefix + "TimeStr", r.get("examTime").getAsString());
        if (type > 0) {
            plan.addProperty(prefix + (type == 1 ? "Sum" : "ExamSum"), plan.get(prefix + (type == 1 ? "Sum" : "ExamSum")).getAsInt() + 1);
        }
        plan.addProperty("isStudy", type == 0 ? 1 : plan.get("isStudy").getAsInt());
        plan.addProperty("isAfterExam", type == 1 ? 1 : plan.get("isAfterExam").getAsInt());
        plan.addProperty("progress", (type + 1) * 100 / 3);
        plan.addProperty("isAllLearned", type == 2 ? 1 : 0);
        JsonObject saved = r.deepCopy();
        saved.remove("modellist");
        return ok(saved);
    }
}
