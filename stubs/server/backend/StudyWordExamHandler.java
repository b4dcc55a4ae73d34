package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.util.Map;

/**
 * Part of the backend stand-in: studyWordExam/*, a word plan's before (etype 0) and after (etype 1) tests.
 * The questions are built from the words of the plan's lesson: choice questions (meaning to word, word to
 * meaning) in the question-by-question modes 2 and 3, the words to spell otherwise. saveExam scores the
 * answers against those words, keeps the test in seed section "wordPlanExams" and marks it on the plan;
 * findResult, list and afterList read the kept tests back; list keeps to the lesson filter's textbook, unit and lesson.
 */
class StudyWordExamHandler extends Controller {

    private static final String[] MODELS = {"TransChBank", "TransEnBank"};

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        switch (action) {
            case "before":
            case "after":
                JsonObject plan = BackendServer.find("wordPlans", "id", p.get("planId"));
                JsonObject exam = new JsonObject();
                exam.addProperty("examDuration", 300);
                exam.addProperty("examScope", plan.get("lessonName").getAsString());
                JsonArray words = words(plan);
                if (choice(p.get("studyMode"))) {
                    JsonObject banks = new JsonObject();
                    for (String model : MODELS) {
                        JsonArray bank = new JsonArray();
                        for (JsonElement w : words) {
                            bank.add(question(model, w.getAsJsonObject(), words));
                        }
                        banks.add(Character.toLowerCase(model.charAt(0)) + model.substring(1), bank);
                    }
                    exam.add("wordList", banks);
                } else {
                    exam.add("wordList", words);
                }
                return ok(exam);
            case "saveExam":
                return ok(save(p, student));
            case "findResult":
                JsonObject kept = BackendServer.find("wordPlanExams", "id", p.get("examId"));
                return kept == null ? fail("1", "检测不存在") : ok(result(kept));
            case "list":
                JsonArray rows = new JsonArray();
                for (JsonElement e : BackendServer.section("wordPlans")) {
                    JsonObject row = record(e.getAsJsonObject());
                    JsonObject pl = e.getAsJsonObject();
                    if (row != null && row.get("examScope").getAsString().contains(p.getOrDefault("bookmark", ""))
                            && chosen(p, pl.get("textbookId"), pl.get("unitId"), pl.get("lessonId"))) { // the lesson filter's choice
                        rows.add(row);
                    }
                }
                return ok(page(rows, p));
            case "afterList":
                JsonArray after = new JsonArray();
                for (JsonElement e : BackendServer.section("wordPlanExams")) {
                    JsonObject x = e.getAsJsonObject();
                    if (x.get("planId").getAsString().equals(p.get("planId")) && x.get("etype").getAsInt() == 1) {
                        after.add(x);
                    }
                }
                return ok(page(after, p));
            default:
                return null;
        }
    }

    private static boolean choice(String studyMode) {
        return "2".equals(studyMode) || "3".equals(studyMode);
    }

    private static JsonArray words(JsonObject plan) {
        return WordHandler.lessonWords(plan.get("lessonId").getAsString());
    }

    /** A four-option question on the word w, its options taken from the lesson's words (see options). */
    static JsonObject question(String model, JsonObject w, JsonArray words) {
        boolean toWord = model.equalsIgnoreCase("TransChBank");
        JsonObject q = new JsonObject();
        q.add("qid", w.get("id"));
        q.add("tid", w.get("taskId"));
        q.add("wid", w.get("wid"));
        q.add("qname", w.get(toWord ? "translation" : "wname"));
        return options(q, w, words, toWord ? "wname" : "translation");
    }

    /**
     * Four different options (option1-4, each a word's key: wname or meaning) on the word w, rightOption its own:
     * w's at its place among words (mod 4), the others those of the other words, then of the seed's other words and
     * of the dictionary, in turn. Shared by the drills, tests and reviews.
     */
    static JsonObject options(JsonObject q, JsonObject w, JsonArray words, String key) {
        java.util.List<JsonElement> options = new java.util.ArrayList<>();
        for (JsonArray from : new JsonArray[] {words, BackendServer.section("words"), BackendServer.section("dictionary")}) {
            for (JsonElement e : from) {
                JsonElement o = e.getAsJsonObject().get(key);
                if (options.size() < 3 && !o.equals(w.get(key)) && !options.contains(o)) {
                    options.add(o);
                }
            }
        }
        int right = 0;
        while (right < words.size() && !words.get(right).equals(w)) {
            right++;
        }
        right = right < words.size() ? right % 4 : 0;
        options.add(right, w.get(key));
        for (int i = 0; i < 4; i++) {
            q.add("option" + (i + 1), options.get(i));
        }
        q.addProperty("rightOption", right + 1);
        return q;
    }

    /** Whether op is the right option of the question of this model on the word w. */
    static boolean right(String model, JsonObject w, JsonElement op) {
        return question(model, w, WordHandler.lessonWords(w.get("lessonId").getAsString())).get("rightOption").equals(op);
    }

    /** Scores the answers, keeps the test and marks it on the plan as its before or after test. */
    private static JsonObject save(Map<String, String> p, JsonObject student) {
        JsonObject plan = BackendServer.find("wordPlans", "id", p.get("planId"));
        JsonArray content = JsonParser.parseString(p.get("content")).getAsJsonArray();
        int right = 0;
        int sum = 0;
        for (JsonElement e : content) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("context")) {
                for (JsonElement c : a.getAsJsonArray("context")) {
                    right += right(a.get("model").getAsString(), BackendServer.find("words", "id", c.getAsJsonObject().get("qid").getAsString()), c.getAsJsonObject().get("op")) ? 1 : 0;
                    sum++;
                }
            } else {
                right += a.has("res") && a.get("res").getAsInt() == 1 ? 1 : 0;
                sum++;
            }
        }
        JsonArray kept = BackendServer.section("wordPlanExams");
        int seconds = Integer.parseInt(p.get("actualDuration"));
        int score = sum == 0 ? 0 : right * 100 / sum;
        JsonObject x = new JsonObject();
        x.addProperty("id", kept.size() + 1);
        x.add("examId", x.get("id"));
        x.add("planId", plan.get("id"));
        x.add("studentId", student.get("id"));
        x.addProperty("etype", Integer.parseInt(p.get("etype")));
        x.addProperty("examType", Integer.parseInt(p.get("examType")));
        x.addProperty("examScope", p.get("examScope"));
        x.addProperty("examSum", sum);
        x.addProperty("score", score);
        x.addProperty("scoreDetail", "答对" + right + "题，答错" + (sum - right) + "题");
        x.addProperty("examDurationStr", "05:00");
        x.addProperty("actualDuration", String.format("%02d:%02d", seconds / 60, seconds % 60));
        x.add("actualDurationStr", x.get("actualDuration"));
        x.addProperty("examTime", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        x.add("content", content);
        kept.add(x);
        String when = x.get("etype").getAsInt() == 0 ? "before" : "after";
        plan.add(when + "ExamId", x.get("id"));
        plan.addProperty(when + "ScoreStr", score + "分");
        if (when.equals("before")) {
            plan.addProperty("graspSum", WordHandler.grasped(plan).size());
            plan.addProperty("studyStatus", Math.max(1, plan.get("studyStatus").getAsInt()));
        } else {
            plan.addProperty("afterExamSum", plan.get("afterExamSum").getAsInt() + 1);
        }
        return x;
    }

    /** A kept test with its questions and answers: lists by model in the choice modes, the words otherwise. */
    private static JsonObject result(JsonObject x) {
        JsonObject o = x.deepCopy();
        o.remove("content");
        JsonArray words = words(BackendServer.find("wordPlans", "id", x.get("planId").getAsString()));
        if (choice(x.get("examType").getAsString())) {
            o.add("wordList", lists(x.getAsJsonArray("content"), words));
        } else {
            o.add("wordList", LaojiExamHandler.answers(new String[] {"word", "words", "wid", "wname"}, x.get("content").toString()));
        }
        return o;
    }

    /** Answers as groups [{model, context}], from that form or from the form {model: context} the unit and entry tests send. */
    static JsonArray groups(String content) {
        JsonElement c = JsonParser.parseString(content);
        if (c.isJsonArray()) {
            return c.getAsJsonArray();
        }
        JsonArray groups = new JsonArray();
        for (Map.Entry<String, JsonElement> e : c.getAsJsonObject().entrySet()) {
            JsonObject g = new JsonObject();
            g.addProperty("model", e.getKey());
            g.add("context", e.getValue());
            groups.add(g);
        }
        return groups;
    }

    /** The answered questions by model (transChList, ...; each list present), each question with its op. */
    static JsonObject lists(JsonArray content, JsonArray words) {
        JsonObject lists = new JsonObject();
        for (String name : new String[] {"transChList", "transEnList", "wordPatchList", "listenChList"}) {
            lists.add(name, new JsonArray());
        }
        for (JsonElement e : content) {
            String model = e.getAsJsonObject().get("model").getAsString();
            JsonArray list = lists.getAsJsonArray(Character.toLowerCase(model.charAt(0)) + model.substring(1, model.length() - 4) + "List");
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("context")) {
                JsonObject q = question(model, BackendServer.find("words", "id", c.getAsJsonObject().get("qid").getAsString()), words);
                q.add("op", c.getAsJsonObject().get("op"));
                list.add(q);
            }
        }
        return lists;
    }

    /** A plan's row of the test records: its before and after tests, or null before its first test. */
    private static JsonObject record(JsonObject plan) {
        JsonObject row = new JsonObject();
        row.add("id", plan.get("id"));
        row.add("examScope", plan.get("lessonName"));
        row.addProperty("examType", choice(plan.get("studyMode").getAsString()) ? 2 : plan.get("studyMode").getAsInt()); // 2: the result by question
        for (String when : new String[] {"before", "after"}) {
            JsonObject x = BackendServer.find("wordPlanExams", "id", plan.get(when + "ExamId").getAsString());
            row.addProperty(when + "ExamId", x == null ? 0 : x.get("id").getAsInt());
            // the row shows them as text: "" for a test not taken
            for (String[] k : new String[][] {{"Score", "score"}, {"ScoreDetail", "scoreDetail"}, {"ExamTime", "examTime"}, {"EndExamTime", "examTime"}}) {
                row.addProperty(when + k[0], x == null ? "" : x.get(k[1]).getAsString());
            }
        }
        return row.get("beforeExamId").getAsInt() == 0 ? null : row;
    }
}
