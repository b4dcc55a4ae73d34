// Part of the backend stand-in (see BackendServer): answers studyPhrase/*, studySentence/* and their
// *Other/* and *Test/*, the phrase and sentence plans and their steps.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * studyPhrase/*, studyPhraseOther/*, studyPhraseTest/*, studySentence/*, studySentenceOther/*,
 * studySentenceTest/*: a phrase or sentence plan (seed sections phrasePlans/phrases,
 * sentencePlans/sentences), its lessons, its step counts, the step screens' items one by one, the
 * step reports the app saves (kept in the plan's "reports" by studyType, moving the plan on to its
 * next step once a step is done), and the review counts and lists.
 */
class StudyPlanHandler extends Controller {

    /** The studyType each step's report is saved under, by kind. */
    private static final List<String> PHRASE_STEPS = Arrays.asList("", "", "memory", "listen", "write", "", "translate", "prepare", "offline");
    private static final List<String> SENTENCE_STEPS = Arrays.asList("", "", "memory", "listen", "translate", "write", "speak", "prepare", "offline");

    private final String kind;

    /** kind: "phrase" or "sentence". */
    StudyPlanHandler(String kind) {
        this.kind = kind;
    }

    static JsonObject plan(String kind, Map<String, String> p) {
        JsonArray plans = BackendServer.section(kind + "Plans");
        JsonObject plan = BackendServer.find(kind + "Plans", "id", p.getOrDefault("planId", p.getOrDefault("studyPlanId", "0")));
        return plan != null ? plan : plans.get(0).getAsJsonObject();
    }

    static JsonArray items(String kind, JsonObject plan) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : BackendServer.section(kind + "s")) {
            if (e.getAsJsonObject().get("lessonId").equals(plan.get("lessonId"))) {
                rows.add(e);
            }
        }
        return rows;
    }

    /** The studyType of a step ("memory", "listen", ...). */
    static int type(String kind, String step) {
        return (kind.equals("phrase") ? PHRASE_STEPS : SENTENCE_STEPS).indexOf(step);
    }

    /** How many items of the step are left: memory leaves out those right in the pre-test. */
    int left(JsonObject plan, String step) {
        int all = items(kind, plan).size() - (step.equals("memory") ? plan.get("graspSum").getAsInt() : 0);
        return Math.max(0, all - report(plan, "" + type(kind, step)).get("completeTask").getAsInt());
    }

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        String name = Character.toUpperCase(kind.charAt(0)) + kind.substring(1);
        JsonObject plan = plan(kind, p);
        switch (action) {
            case "index":
                JsonObject d = new JsonObject();
                for (String k : new String[] {"studyCourseId", "textbookId", "bookmark", "lessonName"}) {
                    d.add(k, plan.get(k));
                }
                BackendServer.courseState(d, plan.get("studyCourseId").getAsString());
                JsonObject studyPlan = plan.deepCopy();
                studyPlan.remove("reports");
                for (String step : kind.equals("phrase") ? PHRASE_STEPS : SENTENCE_STEPS) {
                    if (!step.isEmpty()) {
                        studyPlan.addProperty(step + "Sum", left(plan, step));
                    }
                }
                d.add("studyPlan", studyPlan);
                d.add("planId", plan.get("id"));
                return ok(d);
            case "findPlanAndLesson":
                return ok(CourseSelectHandler.lessons(kind + "Plans", p.get("unitId")));
            case "findTaskSum":
                return ok(items(kind, plan).size());
            case "findMemorySum":
            case "findListenSum":
            case "findTranslateSum":
                // a step with nothing left is done: the plan moves on, as the app reloads it
                String step = action.substring(4, action.length() - 3).toLowerCase();
                int stepStatus = Arrays.asList("memory", "listen", "translate").indexOf(step) + 2;
                int status = plan.get("studyStatus").getAsInt();
                if (left(plan, step) == 0 && (status == stepStatus || step.equals("memory") && status == 1)) {
                    plan.addProperty("studyStatus", stepStatus + 1);
                }
                return ok(left(plan, step));
            case "joinPhrasePlan":
            case "joinSentencePlan":
                JsonObject joined = BackendServer.find(kind + "Plans", "lessonId", p.get("lessonId"));
                JsonObject lessonRow = BackendServer.find("lessons", "id", p.get("lessonId"));
                if (joined == null && lessonRow == null) {
                    return fail("1", "课时不存在");
                }
                if (joined == null) {
                    // a new plan of the lesson, starting at its before-test
                    joined = BackendServer.section(kind + "Plans").get(0).getAsJsonObject().deepCopy();
                    joined.addProperty("id", BackendServer.section(kind + "Plans").size() + 1);
                    joined.addProperty("studyCourseId", Integer.parseInt(p.get("studyCourseId")));
                    joined.add("unitId", lessonRow.get("unitId"));
                    joined.add("lessonId", lessonRow.get("id"));
                    joined.addProperty("lessonName", BackendServer.find("units", "id", lessonRow.get("unitId").getAsString()).get("unitName").getAsString()
                            + " > " + lessonRow.get("lessonTitle").getAsString());
                    for (String k : new String[] {"studyStatus", "beforeExamId", "graspSum", "progressNew", "afterExamId", "afterExamSum"}) {
                        joined.addProperty(k, 0);
                    }
                    joined.addProperty(kind + "Sum", items(kind, joined).size());
                    joined.addProperty("beforeScoreStr", "");
                    joined.addProperty("afterScoreStr", "未测"); // until an after-test is taken (StudyPlanExamHandler)
                    joined.add("reports", new JsonObject());
                    BackendServer.section(kind + "Plans").add(joined);
                }
                JsonObject id = new JsonObject();
                id.add("planId", joined.get("id"));
                return ok(id);
            case "review":
                // the lesson's items: the plan downloads their audio, the quick review shows them
                JsonArray tasks = new JsonArray();
                for (JsonElement e : items(kind, plan)) {
                    JsonObject t = e.getAsJsonObject().deepCopy();
                    t.add("reviewTime", t.get("nextStudyTimeStr"));
                    tasks.add(t);
                }
                JsonObject r = new JsonObject();
                r.add("taskList", tasks);
                return ok(r);
            case "prepare":
            case "offline":
            case "write":
            case "speak":
                return ok(task(plan, action, 0));
            case "listen":
            case "translate":
                return ok(task(plan, action, report(plan, "" + type(kind, action)).get("completeTask").getAsInt()));
            case "prepareNext":
            case "offlineNext":
            case "writeNext":
            case "speakNext":
            case "listenNext":
            case "translateNext":
                return ok(task(plan, action.substring(0, action.length() - 4), Integer.parseInt(p.get("currentNum"))));
            default:
                if (action.startsWith("saveReport")) {
                    return ok(save(plan, p));
                }
                if (action.equals("findReview")) {
                    String[] types = {"", "laoji", "future", "today", "done"}; // 4: those learned today, as todayStudySum counts them
                    String type = types[Integer.parseInt(p.getOrDefault("findType", "0"))];
                    JsonArray rows = new JsonArray();
                    for (JsonElement e : BackendServer.section(kind + "s")) {
                        JsonObject i = e.getAsJsonObject().deepCopy();
                        String review = i.get("review").getAsString();
                        if ((type.isEmpty() && !review.equals("none") || type.equals(review) || type.equals("today") && review.equals("overdue") || type.equals("laoji") && i.get("isLaoji").getAsInt() == 1)
                                && chosen(p, i.get("lessonId").getAsString())) { // of the lesson filter's textbook, unit and lesson
                            i.add(kind + "Name", i.get(kind.equals("phrase") ? "pname" : "sname"));
                            i.add(kind + "Translate", i.get("translation"));
                            JsonObject own = BackendServer.find(kind + "Plans", "lessonId", i.get("lessonId").getAsString()); // the item's own lesson
                            i.add("taskTitle", (own != null ? own : plan).get("lessonName"));
                            i.addProperty("nextStudyTimeStatus", review.equals("overdue") ? 1 : 0); // the row's state, as for words
                            i.addProperty("taskStudyStatus", review.equals("done") ? "已复习" : "已学习");
                            i.addProperty("taskStatusColor", review.equals("done") ? "#4CAF50" : "#FBB26A");
                            i.addProperty("laojiType", 0); // the retention list's row, as for words
                            i.add("laojiSum", i.get("isLaoji"));
                            i.addProperty("laojiExamSum", 0);
                            i.add("laojiTimeStr", i.get("studyTimeStr"));
                            rows.add(i);
                        }
                    }
                    return ok(page(rows, p));
                }
                if (action.equals("find" + name + "ReviewStat")) {
                    return ok(reviewStat());
                }
                return null;
        }
    }

    /**
     * Keeps a step report under its studyType; once the step's items are all done the plan moves on
     * (memory 1-2 -> listen 3 -> translate 4 -> after-test 5) and shows the step's count, score and time.
     */
    private JsonObject save(JsonObject plan, Map<String, String> p) {
        JsonObject kept = report(plan, p.get("studyType"));
        kept.addProperty("updateTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())); // the step report's 更新时间
        String step = (kind.equals("phrase") ? PHRASE_STEPS : SENTENCE_STEPS).get(Integer.parseInt(p.get("studyType")));
        // memory cards send the session's own counts (id 0); the other steps send their running totals
        List<String> added = "memory".equals(step) ? Arrays.asList("completeTask", "rightNum", "wrongNum", "studyDuration") : List.of();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (e.getKey().equals("id")) {
                continue;
            }
            if (e.getValue().matches("-?\\d+") && !e.getKey().startsWith("report")) {
                kept.addProperty(e.getKey(), Integer.parseInt(e.getValue()) + (added.contains(e.getKey()) ? kept.get(e.getKey()).getAsInt() : 0));
            } else {
                kept.addProperty(e.getKey(), e.getValue());
            }
        }
        // the step's report screen reads each answer on its item from the row of study*Report/reportDetail under the report's id
        JsonArray details = BackendServer.data.getAsJsonObject("reports").getAsJsonArray("study" + kind.substring(0, 1).toUpperCase() + kind.substring(1) + "Report/reportDetail");
        JsonObject detail = new JsonObject();
        detail.add("reportId", kept.get("id"));
        detail.add("detailList", new JsonArray());
        for (JsonElement e : details) {
            detail = e.getAsJsonObject().get("reportId").equals(kept.get("id")) ? e.getAsJsonObject() : detail;
        }
        if (!details.contains(detail)) {
            details.add(detail);
        }
        String content = p.getOrDefault("reportContent", "");
        for (JsonElement a : content.isEmpty() ? new JsonArray() : JsonParser.parseString(content).getAsJsonArray()) {
            JsonArray list = detail.getAsJsonArray("detailList");
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getAsJsonObject().get("taskId").equals(a.getAsJsonObject().get("taskId"))) {
                    list.remove(i);
                }
            }
            for (JsonElement i : items(kind, plan)) {
                if (i.getAsJsonObject().get("taskId").equals(a.getAsJsonObject().get("taskId"))) {
                    JsonObject row = StudyReportActions.mark(a.getAsJsonObject().deepCopy(), false); // the answer, with its item's name, meaning, lesson and audio
                    if (row.has("input")) { // a wrong answer comes URL-encoded
                        row.addProperty("input", URLDecoder.decode(row.get("input").getAsString(), StandardCharsets.UTF_8));
                    }
                    for (String k : new String[] {kind.charAt(0) + "name", "translation", "lessonId", "enAudio", "audioCode"}) {
                        row.add(k, i.getAsJsonObject().get(k));
                    }
                    if (row.has("speechId")) { // a read-aloud answer: its grade and id as numbers, with the recording its speech record kept
                        row.addProperty("scoreGrade", row.get("scoreGrade").getAsInt());
                        row.addProperty("speechId", row.get("speechId").getAsInt());
                        row.add("audioUrl", BackendServer.find("speeches", "speechId", row.get("speechId").getAsString()).get("audioUrl"));
                    }
                    list.add(row);
                }
            }
        }
        int seconds = kept.get("studyDuration").getAsInt();
        kept.addProperty("studyDurationStr", String.format("%02d:%02d", seconds / 60, seconds % 60));
        int status = plan.get("studyStatus").getAsInt();
        int[] at = {"memory".equals(step) ? 2 : 0, "listen".equals(step) ? 3 : 0, "translate".equals(step) ? 4 : 0};
        int stepStatus = Math.max(at[0], Math.max(at[1], at[2]));
        if (stepStatus > 0) {
            int total = kept.get("totalTask").getAsInt();
            plan.addProperty(step + "StudyNum", kept.get("completeTask").getAsInt());
            plan.addProperty(step + "Score", total == 0 || !kept.has("rightNum") ? 0 : kept.get("rightNum").getAsInt() * 100 / total);
            plan.addProperty(step + "Duration", seconds);
            plan.add(step + "DurationMMSS", kept.get("studyDurationStr"));
            if (left(plan, step) == 0 && status <= stepStatus) {
                plan.addProperty("studyStatus", stepStatus + 1);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("isEnd", kept.get("completeTask").getAsInt() >= kept.get("totalTask").getAsInt() ? 1 : 0);
        o.add("reportId", kept.get("id"));
        return o;
    }

    /** The step's item at currentNum with the step's report (kept per studyType) and how many items it has left. */
    private JsonObject task(JsonObject plan, String step, int currentNum) {
        JsonArray items = items(kind, plan);
        currentNum = currentNum < items.size() ? currentNum : 0;
        JsonObject t = items.get(currentNum).getAsJsonObject().deepCopy();
        t.addProperty("currentNum", currentNum);
        t.addProperty("isEnd", currentNum >= items.size() - 1 ? 1 : 0);
        JsonObject report = report(plan, "" + type(kind, step));
        report.addProperty("totalTask", items.size());
        report.addProperty("newTask", Math.max(0, items.size() - report.get("completeTask").getAsInt())); // the items left
        t.add("studyReport", report);
        return t;
    }

    private static JsonObject report(JsonObject plan, String type) {
        JsonObject reports = plan.getAsJsonObject("reports");
        if (!reports.has(type)) {
            JsonObject r = new JsonObject();
            r.addProperty("id", plan.get("id").getAsInt() * 100 + Integer.parseInt(type));
            r.add("lessonId", plan.get("lessonId"));
            r.add("studyPlanId", plan.get("id"));
            r.addProperty("studyType", Integer.parseInt(type));
            r.addProperty("reportTitle", plan.get("lessonName").getAsString());
            r.addProperty("newTask", 0);
            r.addProperty("completeTask", 0);
            r.addProperty("rightNum", 0);
            r.addProperty("wrongNum", 0);
            r.addProperty("reviewTask", 0);
            r.addProperty("studyDuration", 0);
            r.addProperty("studyDurationStr", "00:00");
            r.addProperty("reportContent", "");
            reports.add(type, r);
        }
        return reports.getAsJsonObject(type);
    }

    /** Counts by the items' review state: "today" due, "overdue" past due, "done" reviewed today, "none" not studied yet. */
    private JsonObject reviewStat() {
        int today = 0, future = 0, laoji = 0, overdue = 0, done = 0, none = 0;
        JsonArray all = BackendServer.section(kind + "s");
        for (JsonElement e : all) {
            JsonObject i = e.getAsJsonObject();
            String review = i.get("review").getAsString();
            today += "today".equals(review) ? 1 : 0;
            future += "future".equals(review) ? 1 : 0;
            overdue += "overdue".equals(review) ? 1 : 0;
            done += "done".equals(review) ? 1 : 0;
            none += "none".equals(review) ? 1 : 0;
            laoji += i.get("isLaoji").getAsInt();
        }
        JsonObject s = new JsonObject();
        s.addProperty("totalSum", all.size() - none);
        s.addProperty("todayStudySum", done);
        s.addProperty("futureSum", future);
        s.addProperty("laojiSum", laoji);
        s.addProperty("todaySum", today);
        s.addProperty("overdueSum", overdue);
        return s;
    }
}
