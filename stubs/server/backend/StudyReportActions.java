// Part of the backend stand-in (see BackendServer): answers the word, phrase and sentence reports
// (studyWordReport/*, studyPhraseReport/*, studySentenceReport/*) from the student's plans, their
// before and after tests, the step reports kept on them and the reviews saved.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** ReportHandler hands the study*Report actions of the word, phrase and sentence plans on to these. */
final class StudyReportActions {

    /** The step each studyType stands for, as the report screens ask them; a word plan's modes 2 and 3 ask the choice drills 6 and 7. */
    private static final Map<String, String[]> STEPS = Map.of(
            "word", new String[] {"", "prepare", "memory", "listen", "write", "offline", "transEn", "listenCh"},
            "phrase", new String[] {"", "prepare", "memory", "listen", "write", "offline", "translate"},
            "sentence", new String[] {"", "prepare", "memory", "listen", "translate", "write", "speak", "offline"});
    /** The word steps' keys in a word plan's "reports" (WordHandler's numbering) by the studyType the report screens ask. */
    private static final int[] WORD_KEPT = {0, 5, 2, 3, 4, 6, 4, 3};

    private StudyReportActions() {
    }

    /** The memory marks by number, in the words the report screens give them. */
    private static final String[] MARKS = {"", "牢记", "记得", "有印象－记对了", "有印象－记错了", "去学习"};

    /** A memory answer's mark as the report screens read it: its number as markTypeNum, and in words as markType where words is set (the reviews). */
    static JsonObject mark(JsonObject row, boolean words) {
        if (row.has("markType") && row.get("markType").getAsString().matches("\\d+")) {
            int n = row.get("markType").getAsInt();
            row.addProperty("markTypeNum", n);
            if (words && n > 0 && n < MARKS.length) {
                row.addProperty("markType", MARKS[n]);
            }
        }
        return row;
    }

    static JsonObject handle(String kind, String action, Map<String, String> p, JsonObject student) {
        String name = "study" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1) + "Report";
        JsonObject plan = BackendServer.find(kind + "Plans", "id", p.getOrDefault("planId", ""));
        JsonArray rows = new JsonArray();
        switch (action) {
            case "list":
                for (JsonObject x : plans(kind, student, null)) {
                    JsonObject r = row(kind, x);
                    if (r.get("bookmark").getAsString().contains(p.getOrDefault("bookmark", ""))
                            && Controller.chosen(p, r.get("textbookId"), r.get("unitId"), r.get("lessonId"))) {
                        rows.add(r);
                    }
                }
                return Controller.ok(Controller.page(rows, p));
            case "findPlanRecordListByLessonId":
                for (JsonObject x : plans(kind, BackendServer.find("students", "id", p.get("studentId")), p.get("lessonId"))) {
                    JsonObject r = row(kind, x);
                    r.add(kind + "PlanId", r.get("id"));
                    r.add(kind + "PlanIdEnc", r.get("idEnc"));
                    r.add("studyTimeStr", test(kind, x, "before").get("examTime")); // the run began with its before test
                    rows.add(r);
                }
                return Controller.ok(rows);
            case "reportList":
                int type = Integer.parseInt(p.get("studyType"));
                type += plan != null && kind.equals("word") && types(kind, plan)[3] > 5 && (type == 3 || type == 4) ? 3 : 0; // the choice drills 6 and 7 are asked as 3 and 4
                JsonObject s = plan == null || type >= STEPS.get(kind).length ? null : saved(kind, plan, type);
                if (s != null) {
                    int total = num(s, "totalTask");
                    int done = num(s, "completeTask");
                    JsonObject r = new JsonObject();
                    r.add("id", s.get("id"));
                    r.add("planId", plan.get("id"));
                    r.addProperty("studyType", type);
                    r.addProperty("totalTask", total);
                    r.addProperty("completeTask", done);
                    r.addProperty("studyDuration", duration(s));
                    r.addProperty("updateTime", s.has("updateTime") ? s.get("updateTime").getAsString() : "");
                    r.addProperty("completePercentNum", total == 0 ? 0 : done * 100 / total);
                    r.addProperty("completePercent", r.get("completePercentNum").getAsInt() + "%");
                    r.addProperty("rightNumEfficiency", done == 0 || !s.has("rightNum") ? "-" : num(s, "rightNum") * 100 / done + "%");
                    rows.add(r);
                }
                return Controller.ok(Controller.page(rows, p));
            case "reportDetail":
                JsonObject answered = detail(name, p.get("reportId")).deepCopy();
                for (JsonElement e : answered.getAsJsonArray("detailList")) { // the app keeps a wrong answer's meaning, spelling or input only: a right one is the item's own
                    JsonObject a = e.getAsJsonObject();
                    for (String[] k : new String[][] {{"spell", "spellRes", kind.charAt(0) + "name"}, {"trans", "transRes", "translation"}, {"res", "input", kind.charAt(0) + "name"}}) {
                        if (a.has(k[0]) && a.get(k[0]).getAsInt() == 1 && !a.has(k[1]) && a.has(k[2])) {
                            a.add(k[1], a.get(k[2]));
                        }
                    }
                }
                return Controller.ok(answered);
            case "wordTask":
            case "phraseTask":
            case "sentenceTask":
                JsonArray items = plan == null ? new JsonArray() : kind.equals("word") ? WordHandler.lessonWords(plan.get("lessonId").getAsString())
                        : StudyPlanHandler.items(kind, plan);
                for (JsonElement e : items) {
                    rows.add(task(kind, plan, e.getAsJsonObject(), student));
                }
                return Controller.ok(Controller.page(rows, p));
            case "review":
                JsonArray kept = reviews(kind, student);
                for (int i = kept.size() - 1; i >= 0; i--) { // newest first
                    JsonObject v = kept.get(i).getAsJsonObject();
                    JsonObject r = new JsonObject();
                    r.add("id", v.get("id"));
                    r.add("reportId", v.get("id"));
                    r.addProperty("createTime", v.has("createTime") ? v.get("createTime").getAsString() : "");
                    for (String key : new String[] {"totalTask", "rightNum", "wrongNum", "memoryRightNum", "memoryWrongNum", "studyGrade"}) {
                        r.addProperty(key, v.has(key) ? v.get(key).getAsInt() : 0);
                    }
                    r.addProperty("studyDuration", duration(v));
                    rows.add(r);
                }
                return Controller.ok(Controller.page(rows, p));
            case "reviewDetail":
                for (JsonElement e : reviews(kind, student)) {
                    JsonObject v = e.getAsJsonObject();
                    if (v.get("id").getAsString().equals(p.get("reviewId"))) {
                        JsonElement content = JsonParser.parseString(v.has("reportContent") ? v.get("reportContent").getAsString() : "[]");
                        boolean inExam = content.isJsonObject(); // a review after a wrong answer sends {exam, examDuration}
                        JsonObject r = new JsonObject();
                        r.add("reviewId", v.get("id"));
                        r.add("reportId", v.get("id"));
                        r.addProperty("studyGrade", v.has("studyGrade") ? v.get("studyGrade").getAsInt() : 0);
                        r.addProperty("examDuration", (inExam ? content.getAsJsonObject().get("examDuration") : v.get("studyDuration")).getAsInt());
                        r.addProperty("memoryDuration", v.has("memoryDuration") ? v.get("memoryDuration").getAsInt() : 0);
                        r.add("examList", joined(kind, inExam ? content.getAsJsonObject().get("exam") : content));
                        r.add("memoryList", joined(kind, JsonParser.parseString(v.has("memoryContent") && !v.get("memoryContent").getAsString().isEmpty()
                                ? v.get("memoryContent").getAsString() : "[]")));
                        return Controller.ok(r);
                    }
                }
                return Controller.fail("1", "记录不存在");
            default:
                return null;
        }
    }

    /** The student's plans of the kind (of the lesson, when given) that have begun with their before test. */
    private static java.util.List<JsonObject> plans(String kind, JsonObject student, String lessonId) {
        java.util.List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonElement e : BackendServer.section(kind + "Plans")) {
            JsonObject x = e.getAsJsonObject();
            if (student != null && x.get("studentId").equals(student.get("id")) && (lessonId == null || lessonId.equals(x.get("lessonId").getAsString()))
                    && (lessonId == null || x.get("beforeExamId").getAsInt() > 0)) {
                rows.add(x);
            }
        }
        return rows;
    }

    /** A plan as its report row: its before and after tests, each step's score and time from the reports kept, its progress. */
    private static JsonObject row(String kind, JsonObject plan) {
        JsonObject r = new JsonObject();
        for (String key : new String[] {"id", "studentId", "lessonId", "textbookId", "unitId", "studyStatus", "beforeExamId", "afterExamId"}) {
            r.add(key, plan.get(key));
        }
        r.addProperty("bookmark", plan.get("bookmark").getAsString() + " " + plan.get("lessonName").getAsString());
        r.addProperty("idEnc", plan.get("id").getAsString());
        r.addProperty("studyMode", plan.has("studyMode") ? plan.get("studyMode").getAsInt() : 1);
        int done = 0;
        for (String when : new String[] {"before", "after"}) {
            JsonObject test = test(kind, plan, when);
            r.add(when + "Score", test.has("score") ? test.get("score") : new com.google.gson.JsonPrimitive(0));
            r.addProperty(when + "DurationMMSS", test.has("actualDurationStr") ? test.get("actualDurationStr").getAsString() : "00:00");
            done += test.has("score") ? 1 : 0;
        }
        int[] types = types(kind, plan);
        for (int i = 1; i < types.length; i++) {
            JsonObject s = saved(kind, plan, types[i]);
            int total = num(s, "totalTask");
            r.addProperty(STEPS.get(kind)[i] + "Score", total == 0 ? 0 : num(s, "rightNum") * 100 / total);
            r.addProperty(STEPS.get(kind)[i] + "DurationMMSS", s == null ? "00:00" : duration(s));
        }
        int status = plan.get("studyStatus").getAsInt();
        done += (status >= 3 ? 1 : 0) + (status >= 4 ? 1 : 0) + (status >= 5 ? 1 : 0);
        r.addProperty("progressNew", done * 20);
        r.addProperty("studyRecordNum", plans(kind, BackendServer.find("students", "id", plan.get("studentId").getAsString()), plan.get("lessonId").getAsString()).size());
        return r;
    }

    /** The plan's before or after test as kept by its test handler (empty when not taken). */
    private static JsonObject test(String kind, JsonObject plan, String when) {
        JsonObject t = BackendServer.find(kind.equals("word") ? "wordPlanExams" : kind + "PlanResults", "id", plan.get(when + "ExamId").getAsString());
        return t == null ? new JsonObject() : t;
    }

    /** The studyTypes of the plan's steps in the order of the report row's fields; steps 3 and 4 of a word plan are its mode's drills. */
    private static int[] types(String kind, JsonObject plan) {
        int mode = plan.has("studyMode") ? plan.get("studyMode").getAsInt() : 1;
        return !kind.equals("word") ? java.util.stream.IntStream.range(0, STEPS.get(kind).length).toArray()
                : mode == 2 ? new int[] {0, 1, 2, 6, 7, 5} : mode == 3 ? new int[] {0, 1, 2, 7, 6, 5} : new int[] {0, 1, 2, 3, 4, 5};
    }

    private static int num(JsonObject s, String key) {
        return s != null && s.has(key) ? s.get(key).getAsInt() : 0;
    }

    /** The step report of the studyType kept on the plan, or null. */
    private static JsonObject saved(String kind, JsonObject plan, int studyType) {
        int key = kind.equals("word") ? WORD_KEPT[studyType] : StudyPlanHandler.type(kind, STEPS.get(kind)[studyType]);
        JsonObject reports = plan.getAsJsonObject("reports");
        return reports.has("" + key) ? reports.getAsJsonObject("" + key) : null;
    }

    /** A kept report's or review's studyDuration (seconds) as MM:SS. */
    private static String duration(JsonObject s) {
        String d = s.has("studyDuration") ? s.get("studyDuration").getAsString() : "0";
        int seconds = d.matches("\\d+") ? Integer.parseInt(d) : -1;
        return seconds < 0 ? d : String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /** The answers the step handlers keep for a report id, under study*Report/reportDetail. */
    private static JsonObject detail(String name, String reportId) {
        for (JsonElement e : BackendServer.data.getAsJsonObject("reports").getAsJsonArray(name + "/reportDetail")) {
            if (e.getAsJsonObject().get("reportId").getAsString().equals(reportId)) {
                return e.getAsJsonObject();
            }
        }
        JsonObject none = new JsonObject();
        none.addProperty("reportId", Integer.parseInt(reportId));
        none.add("detailList", new JsonArray());
        return none;
    }

    /** An item's tallies over the plan's steps and the student's reviews: studied, its memory marks, right and wrong by kind of answer. */
    private static JsonObject task(String kind, JsonObject plan, JsonObject item, JsonObject student) {
        JsonObject r = new JsonObject();
        r.add("id", item.get("id"));
        r.add(kind.charAt(0) + "name", item.get(kind.charAt(0) + "name"));
        r.add("translate", item.get("translation"));
        r.add("isLaoji", item.get("isLaoji"));
        r.addProperty("memoryStrength", item.get("isLaoji").getAsInt() != 0 ? 100 : item.get("memoryStrength").getAsInt()); // a retained item is at full strength, as the review lists show it
        String[] keys = {"studySum", "rememberSum", "impressRightSum", "impressWrongSum", "noStudySum", "translateRightSum", "translateWrongSum",
                "spellRightSum", "spellWrongSum", "listenRightSum", "listenWrongSum", "writeRightSum", "writeWrongSum"};
        for (String key : keys) {
            r.addProperty(key, 0);
        }
        String name = "study" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1) + "Report";
        int[] types = types(kind, plan);
        for (int i = 1; i < types.length; i++) {
            JsonObject s = saved(kind, plan, types[i]);
            String step = STEPS.get(kind)[types[i]];
            if (num(s, "completeTask") == 0) { // not studied
                continue;
            }
            JsonObject answer = null;
            for (JsonElement a : detail(name, s.get("id").getAsString()).getAsJsonArray("detailList")) {
                answer = a.getAsJsonObject().get("taskId").equals(item.get("taskId")) ? a.getAsJsonObject() : answer;
            }
            if (answer == null) {
                continue;
            }
            add(r, "studySum");
            tally(r, kind, step, answer);
        }
        for (JsonElement e : kind.equals("word") ? new JsonArray() : reviews(kind, student)) { // a review's memory cards and its test count as the memory and its studyType's step
            JsonObject v = e.getAsJsonObject();
            JsonElement content = JsonParser.parseString(v.has("reportContent") ? v.get("reportContent").getAsString() : "[]");
            JsonElement memory = JsonParser.parseString(v.has("memoryContent") && !v.get("memoryContent").getAsString().isEmpty() ? v.get("memoryContent").getAsString() : "[]");
            int type = v.has("studyType") ? v.get("studyType").getAsInt() : 0;
            boolean studied = false;
            for (JsonElement a : content.isJsonObject() ? content.getAsJsonObject().getAsJsonArray("exam") : content.getAsJsonArray()) {
                if (a.getAsJsonObject().get("taskId").equals(item.get("taskId")) && type < STEPS.get(kind).length) {
                    tally(r, kind, STEPS.get(kind)[type], a.getAsJsonObject());
                    studied = true;
                }
            }
            for (JsonElement a : memory.getAsJsonArray()) {
                if (a.getAsJsonObject().get("taskId").equals(item.get("taskId"))) {
                    tally(r, kind, "memory", a.getAsJsonObject());
                    studied = true;
                }
            }
            add(r, studied ? "studySum" : "");
        }
        return r;
    }

    /**
     * One answer of a step into the item's tallies: a memory card's mark (牢记 or 记得 remembered, 有印象 right or wrong, 没印象 去学习) and its
     * meaning and spelling; a test's answer by its step. Phrases and sentences typed in a listen or write step are spellings (their
     * task rows show no listen or write counts).
     */
    private static void tally(JsonObject r, String kind, String step, JsonObject answer) {
        if (step.equals("memory")) {
            int mark = answer.has("markType") ? answer.get("markType").getAsInt() : 0;
            boolean trans = answer.has("trans") && answer.get("trans").getAsInt() != 0;
            boolean spell = answer.has("spell") && answer.get("spell").getAsInt() != 0;
            add(r, mark == 1 || mark == 2 ? "rememberSum" : mark == 3 ? "impressRightSum" : mark == 4 ? "impressWrongSum" : mark == 5 ? "noStudySum" : "");
            add(r, answer.has("trans") ? trans ? "translateRightSum" : "translateWrongSum" : "");
            add(r, answer.has("spell") ? spell ? "spellRightSum" : "spellWrongSum" : "");
        } else if (!step.matches("prepare|offline|speak")) {
            boolean right = answer.has("res") ? answer.get("res").getAsInt() == 1 : answer.has("op") && answer.get("op").equals(answer.get("rightOption"));
            String sum = step.startsWith("listen") ? "listen" : step.equals("write") ? "write" : "translate";
            add(r, (!kind.equals("word") && !sum.equals("translate") ? "spell" : sum) + (right ? "RightSum" : "WrongSum"));
        }
    }

    private static void add(JsonObject r, String key) {
        if (!key.isEmpty()) {
            r.addProperty(key, r.get(key).getAsInt() + 1);
        }
    }

    /** The student's saved reviews of the kind: words' among the word results (those with a task count), the others' in *Reviews. */
    private static JsonArray reviews(String kind, JsonObject student) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : BackendServer.section(kind.equals("word") ? "wordResults" : kind + "Reviews")) {
            JsonObject v = e.getAsJsonObject();
            if (v.has("totalTask") && v.has("userId") && v.get("userId").getAsString().equals(student.get("id").getAsString())) {
                rows.add(v);
            }
        }
        return rows;
    }

    /** Answers (an array, or its JSON text) joined with their items: name, meaning, sound. */
    private static JsonArray joined(String kind, JsonElement answers) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : answers.isJsonPrimitive() ? JsonParser.parseString(answers.getAsString()).getAsJsonArray() : answers.getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            JsonObject item = BackendServer.find(kind + "s", "taskId", (a.has("taskId") ? a.get("taskId") : a.get("tid")).getAsString());
            JsonObject r = item == null ? new JsonObject() : item.deepCopy();
            if (kind.equals("word") && item != null) {
                r.add("usPhonetic", item.get("enPhonetic"));
                r.add("qname", item.get("translation"));
            }
            for (Map.Entry<String, JsonElement> f : a.entrySet()) {
                r.add(f.getKey(), f.getValue());
            }
            mark(r, true);
            // what was typed: a wrong answer comes URL-encoded, a right one (and a right spelling or meaning) is the item itself
            String text = item == null ? "" : item.get(kind.charAt(0) + "name").getAsString();
            r.addProperty("input", a.has("input") ? URLDecoder.decode(a.get("input").getAsString(), StandardCharsets.UTF_8) : a.has("res") && a.get("res").getAsInt() == 1 ? text : "");
            for (String[] k : new String[][] {{"spell", "spellRes", text}, {"trans", "transRes", item == null ? "" : item.get("translation").getAsString()}}) {
                if (a.has(k[0]) && a.get(k[0]).getAsInt() != 0 && !a.has(k[1])) {
                    r.addProperty(k[1], k[2]);
                }
            }
            rows.add(r);
        }
        return rows;
    }
}
