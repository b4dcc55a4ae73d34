// Part of the backend stand-in (see BackendServer): answers studyWord/*, studyWordOther/*,
// studyWordReview/* (the review and its wrong words to memorize again), examWord/*, enterWord/*, word study and tests.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Part of the backend stand-in: word study, review and tests (studyWord/*, studyWordOther/*, studyWordShorthand/*,
 * studyWordTest/*, studyWordReview/*, studyWordLaoJi/*, examWord/*, enterWord/*): the student's plan from seed
 * section "wordPlans", its lesson's words from "words", the unit and entry tests from "wordExams" /
 * "wordEnterExams" (filtered by status, their words by bankId). The plan's step counts come from its words, its
 * before test and the steps saved; a saved step report is kept in the plan's "reports" by studyType and opens the
 * next step when done; review counts come from the words' review state, which a saved review moves on; a saved
 * test is marked taken and its result kept in "wordResults".
 */
class WordHandler extends Controller {

    private final String name;

    WordHandler(String name) {
        this.name = name;
    }

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        JsonObject plan = null; // the plan asked for, else the student's latest
        for (JsonElement e : BackendServer.section("wordPlans")) {
            JsonObject x = e.getAsJsonObject();
            if (x.get("studentId").equals(student.get("id")) && (plan == null || !plan.get("id").getAsString().equals(p.getOrDefault("planId", "0")))) {
                plan = x;
            }
        }
        switch (name + "/" + action) {
            case "studyWord/joinWordPlan":
                return ok(join(plan, p.get("lessonId"), student));
            case "studyWord/index":
                return plan == null ? ok(new JsonObject()) : ok(index(plan));
            case "studyWord/findPlanAndLesson":
                return ok(CourseSelectHandler.lessons("wordPlans", p.get("unitId")));
            case "studyWord/findTaskSum":
            case "studyWord/findMemorySum":
            case "studyWord/findListenSum":
            case "studyWord/findWriteSum":
                String sum = action.substring(4, action.length() - 3).toLowerCase();
                return ok(counts(plan).get(sum.equals("task") ? "wordSum" : sum + "Sum"));
            case "studyWord/findWordReviewStat":
                return ok(reviewStat());
            case "studyWord/findReview":
                return ok(page(findReview(p.get("findType"), plan, p), p));
            case "studyWordOther/review": // the lesson's words: the plan downloads the audio its cards play, the quick review shows them
                JsonArray due = new JsonArray();
                for (JsonElement e : lessonWords(plan.get("lessonId").getAsString())) {
                    JsonObject t = e.getAsJsonObject().deepCopy();
                    t.add("reviewTime", t.get("nextStudyTimeStr"));
                    due.add(t);
                }
                JsonObject review = new JsonObject();
                review.add("taskList", due);
                return ok(review);
            case "studyWordOther/prepare":
                return ok(task(plan, 0, "5"));
            case "studyWordOther/prepareNext":
                return ok(task(plan, Integer.parseInt(p.get("currentNum")), "5"));
            case "studyWordOther/saveReport":
                return ok(saveReport(plan, p));
            case "studyWordOther/offline":
                return ok(task(plan, 0, "6"));
            case "studyWordOther/offlineNext":
                return ok(task(plan, Integer.parseInt(p.get("currentNum")), "6"));
            case "studyWordTest/listen":
            case "studyWordTest/listenCh":
            case "studyWordTest/transEn":
            case "studyWordTest/write": // from the first word its saved report has not covered
                JsonObject drilled = plan.getAsJsonObject("reports").getAsJsonObject(action.startsWith("listen") ? "3" : "4");
                return ok(drill(plan, action, drilled == null ? 0 : drilled.get("completeTask").getAsInt()));
            case "studyWordTest/listenNext":
            case "studyWordTest/listenChNext":
            case "studyWordTest/transEnNext":
            case "studyWordTest/writeNext":
                return ok(drill(plan, action.substring(0, action.length() - 4), Integer.parseInt(p.get("currentNum"))));
            case "studyWordTest/saveReport":
                JsonObject step = saveReport(plan, p);
                String kind = "3".equals(p.get("studyType")) ? "listen" : "write";
                int done = Integer.parseInt(p.get("completeTask"));
                int seconds = Integer.parseInt(p.get("studyDuration"));
                plan.addProperty(kind + "StudyNum", done);
                plan.addProperty(kind + "Score", "" + (done == 0 ? 0 : Integer.parseInt(p.get("rightNum")) * 100 / done)); // shown as text
                plan.addProperty(kind + "Duration", seconds);
                plan.addProperty(kind + "DurationMMSS", String.format("%02d:%02d", seconds / 60, seconds % 60));
                if (done >= Integer.parseInt(p.get("totalTask"))) { // the step is done: the next one opens
                    plan.addProperty("studyStatus", Math.max(plan.get("studyStatus").getAsInt(), kind.equals("listen") ? 4 : 5));
                }
                JsonObject end = new JsonObject();
                end.addProperty("isEnd", done >= Integer.parseInt(p.get("totalTask")) ? 1 : 0);
                end.add("reportId", step.get("id"));
                return ok(end);
            case "studyWordShorthand/list":
                JsonArray memory = new JsonArray();
                for (JsonElement w : memoryWords(plan)) {
                    if (memory.size() < Integer.parseInt(p.get("pageSize"))) {
                        JsonObject row = w.getAsJsonObject().deepCopy();
                        row.add("wordId", row.get("id")); // the card's error report names the word by it
                        memory.add(row);
                    }
                }
                return ok(memory);
            case "studyWordShorthand/studyNum":
                return ok("" + memoryWords(plan).size());
            case "studyWordShorthand/translateList": // num different meanings, the word's own among them, picked as the drills' options
                JsonObject target = BackendServer.find("words", "taskId", p.get("taskId"));
                JsonObject picked = StudyWordExamHandler.options(new JsonObject(), target, lessonWords(target.get("lessonId").getAsString()), "translation");
                JsonArray options = new JsonArray();
                int others = Integer.parseInt(p.get("num")) - 1;
                for (int i = 1; i <= 4; i++) {
                    if (picked.get("rightOption").getAsInt() == i || others-- > 0) {
                        options.add(meaning(picked.get("option" + i), target));
                    }
                }
                return ok(options);
            case "studyWordShorthand/updateForRight":
            case "studyWordShorthand/updateForWrong":
                JsonObject card = BackendServer.find("words", "taskId", p.get("taskId"));
                int strength = card.get("memoryStrength").getAsInt() + (action.endsWith("updateForRight") ? 20 : -20);
                card.addProperty("memoryStrength", Math.max(0, Math.min(100, strength)));
                if ("1".equals(p.get("markType"))) { // marked retained
                    card.addProperty("isLaoji", 1);
                }
                return ok(card);
            case "studyWordShorthand/findWord":
                JsonObject word = BackendServer.find("words", "id", p.get("wordId")).deepCopy();
                word.add("wordId", word.get("id"));
                return ok(word);
            case "studyWordShorthand/saveReport":
                JsonObject memorized = saveReport(plan, p);
                JsonArray marked = plan.has("memorized") ? plan.getAsJsonArray("memorized") : new JsonArray();
                String content = p.getOrDefault("reportContent", "");
                for (JsonElement e : content.isEmpty() ? new JsonArray() : JsonParser.parseString(content).getAsJsonArray()) {
                    if (e.getAsJsonObject().has("spell") && !marked.contains(e.getAsJsonObject().get("taskId"))) {
                        marked.add(e.getAsJsonObject().get("taskId"));
                    }
                }
                plan.add("memorized", marked);
                int total = Integer.parseInt(p.get("totalTask"));
                int secs = Integer.parseInt(p.get("studyDuration"));
                plan.addProperty("memoryStudyNum", marked.size());
                plan.addProperty("memoryScore", "" + (total == 0 ? 0 : Integer.parseInt(p.get("rightNum")) * 100 / total));
                plan.addProperty("memoryDuration", secs);
                plan.addProperty("memoryDurationMMSS", String.format("%02d:%02d", secs / 60, secs % 60));
                if (memoryWords(plan).size() == 0) {
                    plan.addProperty("studyStatus", Math.max(plan.get("studyStatus").getAsInt(), 3));
                }
                return ok(memorized);
            case "studyWordShorthand/updateLessonVideoDuration":
                plan.addProperty("lessonVideoDuration", Integer.parseInt(p.get("studyDuration")));
                return ok(new JsonObject());
            case "studyWordReview/reviewList":
                return ok(reviewList(p));
            case "studyWordReview/memoryList": // the words wrong in today's review, to memorize again
                return ok(tasks("taskId", p.get("errorTaskIds")));
            case "studyWordReview/saveReportForExamRight":
            case "studyWordReview/saveReportForReview":
                String memoryContent = p.getOrDefault("memoryContent", "");
                for (JsonElement e : memoryContent.isEmpty() ? new JsonArray() : JsonParser.parseString(memoryContent).getAsJsonArray()) {
                    if (e.getAsJsonObject().get("markType").getAsInt() == 1) { // marked 牢记
                        BackendServer.find("words", "taskId", e.getAsJsonObject().get("taskId").getAsString()).addProperty("isLaoji", 1);
                    }
                }
                for (String key : new String[] {"reportContent", "memoryContent"}) {
                    String text = p.getOrDefault(key, "");
                    for (JsonElement t : text.isEmpty() ? new JsonArray() : reviewed(JsonParser.parseString(text))) {
                        JsonObject w = t.getAsJsonObject();
                        if (!"future".equals(w.get("review").getAsString())) {
                            w.addProperty("review", "done");
                        }
                    }
                }
                JsonObject saved = new Gson().toJsonTree(p).getAsJsonObject();
                saved.addProperty("id", BackendServer.section("wordResults").size() + 1);
                saved.addProperty("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())); // the review record's 复习时间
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
            case "studyWordLaoJi/start":
                return ok(tasks("id", p.get("wordIds")));
            case "studyWordLaoJi/saveReport":
                JsonObject tested = BackendServer.find("2".equals(p.get("studyType")) ? "wordExams" : "laojiExams", "id", p.get("examId"));
                tested.addProperty("reviewStatus", 1);
                JsonObject memoryReport = new Gson().toJsonTree(p).getAsJsonObject();
                BackendServer.section("wordResults").add(memoryReport);
                return ok(memoryReport);
            case "studyWordLaoJi/cancelLaoji":
                for (String id : p.get("taskIds").split(",")) {
                    BackendServer.find("words", "taskId", id).addProperty("isLaoji", 0);
                }
                return ok(new JsonObject());
            case "examWord/examQuestion":
            case "enterWord/examQuestion":
                JsonObject asked = exam(p).getAsJsonObject("data");
                if (asked == null) {
                    return fail("1", "检测不存在");
                }
                JsonObject banks = new JsonObject();
                for (String model : new String[] {"transChBank", "transEnBank"}) {
                    JsonArray bank = new JsonArray();
                    for (JsonElement w : asked.getAsJsonArray("wordList")) {
                        bank.add(StudyWordExamHandler.question(model, w.getAsJsonObject(), asked.getAsJsonArray("wordList")));
                    }
                    banks.add(model, bank);
                }
                asked.add("wordList", banks);
                return ok(asked);
            case "examWord/saveResultForQuestion":
            case "enterWord/saveResultForQuestion":
                return saveResultForQuestion(p);
            case "examWord/resultQuestion":
            case "enterWord/resultQuestion":
                JsonObject answered = last(p.get("examId"));
                if (answered == null) {
                    return fail("1", "检测未完成");
                }
                JsonObject shown = StudyWordExamHandler.lists(StudyWordExamHandler.groups(answered.get("content").getAsString()),
                        examWords(BackendServer.find(name.equals("examWord") ? "wordExams" : "wordEnterExams", "examId", p.get("examId"))));
                for (Map.Entry<String, JsonElement> e : answered.entrySet()) {
                    shown.add(e.getKey(), e.getValue());
                }
                shown.addProperty("score", Integer.parseInt(answered.get("score").getAsString()));
                return ok(shown);
            case "examWord/result":
            case "enterWord/result":
                return result(p.get("examId"));
            default:
                return null;
        }
    }

    /** The student's plan of the lesson, made from the lesson's unit when there is none yet: nothing studied, no test taken. */
    private static JsonObject join(JsonObject current, String lessonId, JsonObject student) {
        JsonObject joined = null;
        for (JsonElement e : BackendServer.section("wordPlans")) {
            if (e.getAsJsonObject().get("lessonId").getAsString().equals(lessonId) && e.getAsJsonObject().get("studentId").equals(student.get("id"))) {
                joined = e.getAsJsonObject();
            }
        }
        if (joined == null) {
            JsonObject lesson = BackendServer.find("lessons", "id", lessonId);
            JsonObject unit = BackendServer.find("units", "id", lesson.get("unitId").getAsString());
            joined = new JsonObject();
            for (String key : new String[] {"studentId", "studyCourseId", "textbookId", "bookmark", "lessonVideo", "studyMode", "studySyncMode"}) {
                joined.add(key, current.get(key));
            }
            joined.addProperty("id", BackendServer.section("wordPlans").size() + 1);
            joined.add("unitId", unit.get("id"));
            joined.add("lessonId", lesson.get("id"));
            joined.addProperty("lessonName", unit.get("unitName").getAsString() + " > " + lesson.get("lessonTitle").getAsString());
            for (String key : new String[] {"isAllLearned", "studyStatus", "beforeExamId", "afterExamId", "afterExamSum", "progressNew", "graspSum",
                    "memoryStudyNum", "memoryDuration", "listenStudyNum", "listenDuration", "writeStudyNum", "writeDuration"}) {
                joined.addProperty(key, 0);
            }
            for (String step : new String[] {"memory", "listen", "write"}) {
                joined.addProperty(step + "Score", "0");
                joined.addProperty(step + "DurationMMSS", "00:00");
            }
            joined.addProperty("beforeScoreStr", "未测");
            joined.addProperty("afterScoreStr", "未测");
            joined.add("reports", new JsonObject());
            BackendServer.section("wordPlans").add(joined);
        }
        JsonObject o = new JsonObject();
        o.add("planId", joined.get("id"));
        return o;
    }

    /** The plan's step counts from its lesson's words and what its saved steps covered. */
    private static JsonObject counts(JsonObject plan) {
        int words = lessonWords(plan.get("lessonId").getAsString()).size();
        plan.addProperty("wordSum", words);
        plan.addProperty("prepareSum", words);
        plan.addProperty("offlineSum", words);
        plan.addProperty("memorySum", memoryWords(plan).size());
        plan.addProperty("listenSum", Math.max(0, words - plan.get("listenStudyNum").getAsInt()));
        plan.addProperty("writeSum", Math.max(0, words - plan.get("writeStudyNum").getAsInt()));
        return plan;
    }

    /**
     * Word n of a drill (listen, listenCh, transEn, write) with the plan's report of its step (3 listen, 4 write);
     * the choice drills ask the word's meaning by its sound (listenCh) or spelling (transEn). Past the last word, nothing.
     */
    private static JsonObject drill(JsonObject plan, String action, int n) {
        JsonArray words = lessonWords(plan.get("lessonId").getAsString());
        if (n >= words.size()) {
            return new JsonObject();
        }
        JsonObject q = task(plan, n, action.startsWith("listen") ? "3" : "4");
        if (action.equals("listenCh") || action.equals("transEn")) {
            q.add("qid", q.get("id"));
            q.add("qname", q.get(action.equals("listenCh") ? "enAudio0" : "wname"));
            StudyWordExamHandler.options(q, words.get(n).getAsJsonObject(), words, "translation");
        }
        return q;
    }

    /** The words of the plan's lesson answered right in every question of its before test. */
    static JsonArray grasped(JsonObject plan) {
        JsonArray right = new JsonArray();
        JsonArray wrong = new JsonArray();
        JsonObject before = BackendServer.find("wordPlanExams", "id", plan.get("beforeExamId").getAsString());
        JsonArray content = before == null ? new JsonArray() : before.getAsJsonArray("content");
        for (JsonElement g : content) { // question groups by model in the choice modes, else one answer a word
            JsonObject group = g.getAsJsonObject();
            JsonArray items = group.has("context") ? group.getAsJsonArray("context") : new JsonArray();
            if (!group.has("context")) {
                items.add(group);
            }
            for (JsonElement c : items) {
                JsonObject a = c.getAsJsonObject();
                JsonObject w = BackendServer.find("words", "id", a.get(group.has("context") ? "qid" : "wid").getAsString());
                boolean ok = group.has("context") ? StudyWordExamHandler.right(group.get("model").getAsString(), w, a.get("op"))
                        : a.has("res") && a.get("res").getAsInt() == 1;
                (ok ? right : wrong).add(w);
            }
        }
        JsonArray grasped = new JsonArray();
        for (JsonElement w : right) {
            if (!wrong.contains(w) && !grasped.contains(w)) {
                grasped.add(w);
            }
        }
        return grasped;
    }

    /** The words of the plan's lesson still to memorize: not grasped in the before test, not memorized since. */
    private static JsonArray memoryWords(JsonObject plan) {
        JsonArray grasped = grasped(plan);
        JsonArray rows = new JsonArray();
        for (JsonElement w : lessonWords(plan.get("lessonId").getAsString())) {
            if (!grasped.contains(w) && !(plan.has("memorized") && plan.getAsJsonArray("memorized").contains(w.getAsJsonObject().get("taskId")))) {
                rows.add(w);
            }
        }
        return rows;
    }

    /**
     * A step report (3 listen, 4 write, 5 prepare, 6 offline) kept on the plan under its studyType; its id is new among
     * the rows that studyWordReport/reportDetail reads, and its row there lists each word with its latest answer.
     */
    private static JsonObject saveReport(JsonObject plan, Map<String, String> p) {
        JsonObject reports = plan.getAsJsonObject("reports");
        JsonArray details = BackendServer.data.getAsJsonObject("reports").getAsJsonArray("studyWordReport/reportDetail");
        JsonObject detail = new JsonObject();
        detail.add("detailList", new JsonArray());
        int last = 0;
        for (JsonElement e : details) {
            last = Math.max(last, e.getAsJsonObject().get("reportId").getAsInt());
            if (reports.has(p.get("studyType")) && e.getAsJsonObject().get("reportId").equals(reports.getAsJsonObject(p.get("studyType")).get("id"))) {
                detail = e.getAsJsonObject();
            }
        }
        if (!detail.has("reportId")) {
            detail.addProperty("reportId", last + 1);
            details.add(detail);
        }
        JsonObject saved = new Gson().toJsonTree(p).getAsJsonObject();
        saved.add("id", detail.get("reportId"));
        saved.addProperty("updateTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())); // the step report's 更新时间
        reports.add(p.get("studyType"), saved);
        JsonArray words = lessonWords(plan.get("lessonId").getAsString());
        String content = p.getOrDefault("reportContent", "");
        for (JsonElement e : content.isEmpty() ? new JsonArray() : JsonParser.parseString(content).getAsJsonArray()) {
            JsonObject answer = e.getAsJsonObject();
            int n = 0;
            while (n < words.size() - 1 && !words.get(n).getAsJsonObject().get("taskId").equals(answer.get("taskId"))) {
                n++;
            }
            JsonObject row = drill(plan, answer.has("op") ? "transEn" : "listen", n); // the word, with its options when chosen
            row.remove("studyReport");
            for (Map.Entry<String, JsonElement> a : answer.entrySet()) {
                row.add(a.getKey(), a.getValue());
            }
            StudyReportActions.mark(row, false);
            JsonArray list = detail.getAsJsonArray("detailList");
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getAsJsonObject().get("taskId").equals(row.get("taskId"))) {
                    list.remove(i);
                }
            }
            list.add(row);
        }
        return saved;
    }

    /** The review counts from the words: due today, overdue, later, marked retained; studied or reviewed today as findType 4 lists them. */
    private static JsonObject reviewStat() {
        JsonObject o = new JsonObject();
        String[][] keys = {{"todaySum", "today"}, {"overdueSum", "overdue"}, {"futureSum", "future"}};
        for (String[] k : keys) {
            o.addProperty(k[0], 0);
        }
        o.addProperty("laojiSum", 0);
        for (JsonElement e : BackendServer.section("words")) {
            JsonObject w = e.getAsJsonObject();
            for (String[] k : keys) {
                o.addProperty(k[0], o.get(k[0]).getAsInt() + (k[1].equals(w.get("review").getAsString()) ? 1 : 0));
            }
            o.addProperty("laojiSum", o.get("laojiSum").getAsInt() + w.get("isLaoji").getAsInt());
        }
        o.addProperty("totalSum", BackendServer.section("words").size() - findReview("none", null, Map.of()).size());
        o.addProperty("todayStudySum", findReview("4", null, Map.of()).size());
        return o;
    }

    /**
     * The words of a review list: 0 all, 1 retained, 2 later, 3 due today or overdue, 4 studied or reviewed today; "none"
     * those not studied yet. Only those of the lesson filter's textbook, unit and lesson in p. A word reviewed today shows today's date.
     */
    private static JsonArray findReview(String findType, JsonObject plan, Map<String, String> p) {
        JsonArray rows = new JsonArray();
        String today = java.time.LocalDate.now().toString();
        for (JsonElement e : BackendServer.section("words")) {
            JsonObject w = e.getAsJsonObject();
            String review = w.get("review").getAsString();
            String studied = review.equals("done") ? today : w.get("studyTimeStr").getAsString();
            boolean in = "1".equals(findType) ? w.get("isLaoji").getAsInt() == 1 : "2".equals(findType) ? review.equals("future")
                    : "3".equals(findType) ? review.equals("today") || review.equals("overdue")
                    : "4".equals(findType) ? studied.equals(today)
                    : review.equals("none") == "none".equals(findType);
            if (in && chosen(p, w.get("lessonId").getAsString())) {
                JsonObject r = new JsonObject();
                r.add("taskId", w.get("taskId"));
                r.add("wordId", w.get("id"));
                r.add("wordName", w.get("wname"));
                r.add("wordTranslate", w.get("translation"));
                r.add("isLaoji", w.get("isLaoji"));
                r.add("memoryStrength", w.get("memoryStrength"));
                r.addProperty("studyTimeStr", studied);
                r.add("nextStudyTimeStr", w.get("nextStudyTimeStr"));
                r.addProperty("nextStudyTimeStatus", review.equals("overdue") ? 1 : 0);
                r.add("taskTitle", plan == null ? null : plan.get("lessonName"));
                r.addProperty("taskStudyStatus", review.equals("done") ? "已复习" : "已学习");
                r.addProperty("taskStatusColor", review.equals("done") ? "#4CAF50" : "#FBB26A");
                r.addProperty("laojiType", 0);
                r.add("laojiSum", w.get("isLaoji"));
                r.addProperty("laojiExamSum", 0);
                r.add("laojiTimeStr", w.get("studyTimeStr"));
                rows.add(r);
            }
        }
        return rows;
    }

    /** The words named (tid or taskId, qid the word id) anywhere in a saved review's content. */
    private static JsonArray reviewed(JsonElement content) {
        JsonArray ids = new JsonArray();
        if (content.isJsonArray()) {
            for (JsonElement e : content.getAsJsonArray()) {
                ids.addAll(reviewed(e));
            }
        } else if (content.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : content.getAsJsonObject().entrySet()) {
                if (e.getKey().equals("tid") || e.getKey().equals("taskId") || e.getKey().equals("qid")) {
                    JsonObject w = BackendServer.find("words", e.getKey().equals("qid") ? "id" : "taskId", e.getValue().getAsString());
                    if (w != null) {
                        ids.add(w);
                    }
                } else {
                    ids.addAll(reviewed(e.getValue()));
                }
            }
        } else if (content.isJsonPrimitive() && content.getAsString().startsWith("[")) {
            ids.addAll(reviewed(JsonParser.parseString(content.getAsString())));
        }
        return ids;
    }

    /** The plan card: course, lesson and the plan itself. */
    private static JsonObject index(JsonObject plan) {
        counts(plan);
        JsonObject o = new JsonObject();
        for (String key : new String[] {"studyCourseId", "textbookId", "bookmark", "lessonVideo", "lessonName"}) {
            o.add(key, plan.get(key));
        }
        BackendServer.courseState(o, plan.get("studyCourseId").getAsString());
        o.add("planId", plan.get("id"));
        o.add("studyPlan", plan);
        return o;
    }

    /** Word n (from 0) of the plan's lesson with the plan's report of the step (studyType 5 prepare, 6 offline). */
    private static JsonObject task(JsonObject plan, int n, String studyType) {
        JsonArray words = lessonWords(plan.get("lessonId").getAsString());
        JsonObject word = words.get(Math.min(n, words.size() - 1)).getAsJsonObject().deepCopy();
        word.addProperty("currentNum", n);
        JsonObject reports = plan.getAsJsonObject("reports");
        JsonObject saved = reports.has(studyType) ? reports.getAsJsonObject(studyType) : null;
        JsonObject report = new JsonObject();
        report.addProperty("id", saved != null ? saved.get("id").getAsInt() : reports.size() + 1);
        report.add("lessonId", plan.get("lessonId"));
        report.add("studyPlanId", plan.get("id"));
        report.addProperty("studyType", Integer.parseInt(studyType));
        report.addProperty("reportTitle", plan.get("lessonName").getAsString() + " " + new String[] {"听写", "默写", "预习", "离线学习"}[Integer.parseInt(studyType) - 3]);
        report.addProperty("totalTask", words.size());
        int done = saved != null ? saved.get("completeTask").getAsInt() : 0;
        report.addProperty("newTask", words.size() - done);
        report.addProperty("completeTask", done);
        report.addProperty("rightNum", saved != null && saved.has("rightNum") ? saved.get("rightNum").getAsInt() : 0);
        report.addProperty("wrongNum", saved != null && saved.has("wrongNum") ? saved.get("wrongNum").getAsInt() : 0);
        int seconds = saved != null ? saved.get("studyDuration").getAsInt() : 0;
        report.addProperty("studyDuration", seconds);
        report.addProperty("studyDurationStr", String.format("%02d:%02d", seconds / 60, seconds % 60));
        report.add("reportContent", saved != null && saved.has("reportContent") ? saved.get("reportContent") : new com.google.gson.JsonPrimitive(""));
        word.add("studyReport", report);
        return word;
    }

    /** The words whose key is one of the comma-separated ids, each with its wordId (the speech card saves by it). */
    private static JsonArray tasks(String key, String ids) {
        JsonArray tasks = new JsonArray();
        for (String id : ids.split(",")) {
            JsonObject w = BackendServer.find("words", key, id).deepCopy();
            w.add("wordId", w.get("id"));
            tasks.add(w);
        }
        return tasks;
    }

    /** A translation option: the meaning with the taskId of the word asked when it is its own, else of the first word that has it (0: a dictionary word's). */
    private static JsonObject meaning(JsonElement translation, JsonObject target) {
        JsonObject option = new JsonObject();
        option.addProperty("taskId", 0);
        for (JsonElement e : BackendServer.section("words")) {
            if (e.getAsJsonObject().get("translation").equals(translation) && (option.get("taskId").getAsInt() == 0 || e.equals(target))) {
                option.add("taskId", e.getAsJsonObject().get("taskId"));
            }
        }
        option.add("translation", translation);
        return option;
    }

    static JsonArray lessonWords(String lessonId) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : BackendServer.section("words")) {
            if (e.getAsJsonObject().get("lessonId").getAsString().equals(lessonId)) {
                rows.add(e);
            }
        }
        return rows;
    }

    /** Today's review in quick mode: a "meaning to word" question for each of up to studySize words due today. */
    /** The words due, up to studySize: as choice questions in mode 3, else as the words whose audio the app downloads first. */
    private static JsonElement reviewList(Map<String, String> p) {
        JsonArray all = BackendServer.section("words");
        JsonArray questions = new JsonArray();
        int size = Integer.parseInt(p.get("studySize"));
        if (!"3".equals(p.get("studyMode"))) {
            for (JsonElement e : all) {
                if (questions.size() < size && e.getAsJsonObject().get("review").getAsString().matches("today|overdue")) {
                    questions.add(e);
                }
            }
            return questions;
        }
        for (JsonElement e : all) {
            JsonObject w = e.getAsJsonObject();
            if (questions.size() < size && ("today".equals(w.get("review").getAsString()) || "overdue".equals(w.get("review").getAsString()))) {
                JsonObject q = new JsonObject();
                q.add("qid", w.get("id"));
                q.add("tid", w.get("taskId"));
                q.add("qname", w.get("translation"));
                StudyWordExamHandler.options(q, w, all, "wname");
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
        o.add("wordList", examWords(exam));
        return ok(o);
    }

    /** The test's words: the first examSum words of its word bank. */
    private static JsonArray examWords(JsonObject exam) {
        JsonArray words = new JsonArray();
        for (JsonElement e : BackendServer.section("words")) {
            if (words.size() < exam.get("examSum").getAsInt() && e.getAsJsonObject().get("bankId").equals(exam.get("bankId"))) {
                words.add(e);
            }
        }
        return words;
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
        exam.addProperty("score", "" + (answers.size() == 0 ? 0 : right * 100 / answers.size()));
        exam.addProperty("scoreDetail", "答对" + right + "题，答错" + (answers.size() - right) + "题");
        exam.addProperty("reviewStatus", wrong.length() > 0 ? 3 : 2); // 未复习 its wrong words, else 无需复习
        exam.addProperty("actualDuration", mmss(p.get("actualDuration"))); // as the other tests' results show it
        exam.add("actualDurationStr", exam.get("actualDuration"));
        exam.addProperty("wordIds", wrong.toString()); // the list's row hands them to 去复习
        JsonObject result = exam.deepCopy();
        result.addProperty("content", p.get("content"));
        result.addProperty("examTime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        BackendServer.section("wordResults").add(result);
        return ok(result);
    }

    /** Scores the choices against the test's words, marks the test taken and keeps the result with the wrong word ids. */
    private JsonObject saveResultForQuestion(Map<String, String> p) {
        JsonObject exam = BackendServer.find(name.equals("examWord") ? "wordExams" : "wordEnterExams", "examId", p.get("id"));
        if (exam == null) {
            return fail("1", "检测不存在");
        }
        int right = 0;
        int sum = 0;
        JsonArray wrong = new JsonArray();
        for (JsonElement g : StudyWordExamHandler.groups(p.get("content"))) {
            for (JsonElement c : g.getAsJsonObject().getAsJsonArray("context")) {
                JsonObject w = BackendServer.find("words", "id", c.getAsJsonObject().get("qid").getAsString());
                boolean ok = StudyWordExamHandler.question(g.getAsJsonObject().get("model").getAsString(), w, examWords(exam))
                        .get("rightOption").equals(c.getAsJsonObject().get("op"));
                right += ok ? 1 : 0;
                sum++;
                if (!ok && !wrong.contains(w.get("id"))) {
                    wrong.add(w.get("id"));
                }
            }
        }
        exam.addProperty("status", 1);
        exam.addProperty("score", "" + (sum == 0 ? 0 : right * 100 / sum));
        exam.addProperty("scoreDetail", "答对" + right + "题，答错" + (sum - right) + "题");
        exam.addProperty("reviewStatus", wrong.size() > 0 ? 3 : 2);
        exam.addProperty("actualDuration", mmss(p.get("actualDuration"))); // as the other tests' results show it
        exam.add("actualDurationStr", exam.get("actualDuration"));
        exam.addProperty("wordIds", wrong.toString().replaceAll("[\\[\\]]", "")); // the list's row hands them to 去复习
        JsonObject result = exam.deepCopy();
        result.addProperty("wordNum", examWords(exam).size() - wrong.size());
        result.addProperty("wordNumStr", "掌握" + (examWords(exam).size() - wrong.size()) + "个单词");
        result.addProperty("content", p.get("content"));
        result.addProperty("examTime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        BackendServer.section("wordResults").add(result);
        return ok(result);
    }

    /** Seconds as mm:ss. */
    private static String mmss(String seconds) {
        int s = Integer.parseInt(seconds);
        return String.format("%02d:%02d", s / 60, s % 60);
    }

    /** The latest saved result of the unit or entry test. */
    private static JsonObject last(String examId) {
        JsonObject last = null;
        for (JsonElement e : BackendServer.section("wordResults")) {
            if (e.getAsJsonObject().has("examId") && e.getAsJsonObject().get("examId").getAsString().equals(examId)) {
                last = e.getAsJsonObject();
            }
        }
        return last;
    }

    /** The latest saved result of the test: its score and each word with what was typed. */
    private static JsonObject result(String examId) {
        JsonObject last = last(examId);
        if (last == null) {
            return fail("1", "检测未完成");
        }
        JsonObject o = last.deepCopy();
        o.addProperty("score", Integer.parseInt(last.get("score").getAsString()));
        o.add("wordList", LaojiExamHandler.answers(new String[] {"word", "words", "wid", "wname"}, last.get("content").getAsString()));
        return ok(o);
    }
}
