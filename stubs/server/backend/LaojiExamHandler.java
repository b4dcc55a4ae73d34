package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Part of the backend stand-in: studentLaojiExam/*, the retention checks of words, phrases, sentences and
 * grammar (seed section "laojiExams", one row a check with its kind and the taskIds of its items, a grammar
 * check with its questions): the lists by status and title, a check's items, the saved answers scored (by
 * their res, grammar choices against the right options), and the result read back.
 */
class LaojiExamHandler extends Controller {

    private static final String[][] KINDS = {{"word", "words", "wid", "wname"}, {"phrase", "phrases", "pid", "pname"},
            {"sentence", "sentences", "sid", "sname"}};

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        switch (action) {
            case "garmmarList": // sic, as the app calls it
                return ok(page(list("grammar", p, student), p));
            case "readGrammarExam":
                JsonObject g = exam("grammar", p.get("examId"));
                return g == null ? fail("1", "检测不存在") : ok(g);
            case "saveGrammarResult":
                return saveGrammar(p);
            case "grammarResult":
                return grammarResult(p.get("examId"));
            default:
                break;
        }
        for (String[] k : KINDS) {
            String cap = Character.toUpperCase(k[0].charAt(0)) + k[0].substring(1);
            if (action.equals(k[0] + "List")) {
                return ok(page(list(k[0], p, student), p));
            } else if (action.equals("read" + cap + "Exam")) {
                return read(k, p.get("examId"));
            } else if (action.equals("save" + cap + "Result")) {
                return save(k, p);
            } else if (action.equals(k[0] + "Result")) {
                return result(k, p.get("examId"));
            }
        }
        return null;
    }

    private static JsonArray list(String kind, Map<String, String> p, JsonObject student) {
        JsonArray rows = new JsonArray();
        String title = p.getOrDefault("examTitle", "");
        for (JsonElement e : BackendServer.section("laojiExams")) {
            JsonObject x = e.getAsJsonObject();
            if (x.get("kind").getAsString().equals(kind) && x.get("studentId").equals(student.get("id"))
                    && x.get("status").getAsString().equals(p.getOrDefault("status", "0"))
                    && x.get("examTitle").getAsString().contains(title)) {
                rows.add(x);
            }
        }
        return rows;
    }

    private static JsonObject exam(String kind, String id) {
        JsonObject x = BackendServer.find("laojiExams", "id", id);
        return x != null && x.get("kind").getAsString().equals(kind) ? x : null;
    }

    /** The check with its items: id under wid/pid/sid, the taskId as tid. */
    private static JsonObject read(String[] k, String id) {
        JsonObject x = exam(k[0], id);
        if (x == null) {
            return fail("1", "检测不存在");
        }
        JsonObject o = x.deepCopy();
        JsonArray items = new JsonArray();
        for (JsonElement t : x.getAsJsonArray("itemIds")) {
            JsonObject item = BackendServer.find(k[1], "taskId", t.getAsString()).deepCopy();
            item.add(k[2], item.get("id"));
            item.add("tid", item.get("taskId"));
            items.add(item);
        }
        o.add(k[0] + "List", items);
        return ok(o);
    }

    /** Scores the answers (res 1 right), marks the check taken and keeps the answers and the wrong item ids. */
    private static JsonObject save(String[] k, Map<String, String> p) {
        JsonObject x = exam(k[0], p.get("id"));
        if (x == null) {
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
                wrong.append(wrong.length() > 0 ? "," : "").append(a.get(k[2]).getAsString());
            }
        }
        int seconds = Integer.parseInt(p.get("actualDuration"));
        x.addProperty("status", 1);
        x.addProperty("score", "" + (answers.size() == 0 ? 0 : right * 100 / answers.size()));
        x.addProperty("scoreDetail", "答对" + right + "题，答错" + (answers.size() - right) + "题");
        x.addProperty("actualDuration", String.format("%02d:%02d", seconds / 60, seconds % 60)); // as the unit tests' results show it
        x.add("actualDurationStr", x.get("actualDuration"));
        x.addProperty("examTime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        x.addProperty("content", p.get("content"));
        x.addProperty(k[0] + "Ids", wrong.toString());
        JsonObject o = x.deepCopy();
        o.add("examId", x.get("id"));
        return ok(o);
    }

    /** A taken check: its score and each item with the right text, what was typed and res. */
    private static JsonObject result(String[] k, String id) {
        JsonObject x = exam(k[0], id);
        if (x == null || !x.has("content")) {
            return fail("1", "检测未完成");
        }
        JsonObject o = x.deepCopy();
        o.addProperty("score", Integer.parseInt(x.get("score").getAsString()));
        o.add(k[0] + "List", answers(k, x.get("content").getAsString()));
        return ok(o);
    }

    /** Scores the choices against the check's right options, marks it taken and keeps the answers. */
    private static JsonObject saveGrammar(Map<String, String> p) {
        JsonObject x = exam("grammar", p.get("id"));
        if (x == null) {
            return fail("1", "检测不存在");
        }
        JsonObject ops = new JsonObject();
        for (JsonElement g : JsonParser.parseString(p.get("content")).getAsJsonArray()) {
            for (JsonElement c : g.getAsJsonObject().getAsJsonArray("context")) {
                ops.add(c.getAsJsonObject().get("id").getAsString(), c.getAsJsonObject().get("op"));
            }
        }
        int right = 0;
        JsonArray questions = x.getAsJsonArray("grammarList");
        for (JsonElement q : questions) {
            JsonElement op = ops.get(q.getAsJsonObject().get("id").getAsString());
            right += q.getAsJsonObject().get("rightOption").equals(op) ? 1 : 0;
            if (op != null && op.getAsInt() != 0 && !q.getAsJsonObject().get("rightOption").equals(op)) { // a wrong choice joins the grammar error book
                JsonObject asked = q.getAsJsonObject().deepCopy();
                asked.add("selectedOption", op);
                ExamErrorHandler.wrong(asked, "SelectOne", x, true);
            }
        }
        int seconds = Integer.parseInt(p.get("actualDuration"));
        x.addProperty("status", 1);
        x.addProperty("score", "" + (questions.size() == 0 ? 0 : right * 100 / questions.size()));
        x.addProperty("scoreDetail", "答对" + right + "题，答错" + (questions.size() - right) + "题");
        x.addProperty("actualDurationStr", String.format("%02d:%02d", seconds / 60, seconds % 60));
        x.addProperty("examTime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        x.add("answers", ops);
        return ok(x);
    }

    /** A taken grammar check as a paper result: one group of single-choice questions, each with its answer judged. */
    private static JsonObject grammarResult(String id) {
        JsonObject x = exam("grammar", id);
        if (x == null || !x.has("answers")) {
            return fail("1", "检测未完成");
        }
        JsonArray questions = new JsonArray();
        Map<String, String> answers = new java.util.HashMap<>();
        x.getAsJsonObject("answers").entrySet().forEach(a -> answers.put(a.getKey(), a.getValue().getAsString()));
        for (JsonElement e : x.getAsJsonArray("grammarList")) {
            JsonObject q = e.getAsJsonObject().deepCopy();
            q.add("myAnswer", x.getAsJsonObject("answers").get(q.get("id").getAsString()));
            ExamHandler.judge(q, answers); // its judgeRes, selectedOption and rightOptionStr, as a paper's
            questions.add(q);
        }
        JsonObject group = new JsonObject();
        group.addProperty("modelName", "SelectOne");
        group.addProperty("questionNum", ExamHandler.numeral(1));
        group.addProperty("questionDesc", ExamHandler.title("SelectOne"));
        group.add("questions", questions);
        JsonObject o = x.deepCopy();
        o.remove("answers");
        o.add("examScope", x.get("examTitle")); // as the report reads it
        o.add("actualDuration", x.get("actualDurationStr"));
        o.add("questionList", new JsonArray());
        o.getAsJsonArray("questionList").add(group);
        return ok(o);
    }

    /** The saved answers joined with their items of seed section k[1]. */
    static JsonArray answers(String[] k, String content) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : JsonParser.parseString(content).getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            JsonObject item = BackendServer.find(k[1], "id", a.get(k[2]).getAsString()).deepCopy();
            item.addProperty("res", a.has("res") && a.get("res").getAsInt() == 1 ? 1 : 2);
            item.add("input", a.has("input") ? a.get("input") : item.get(k[3]));
            rows.add(item);
        }
        return rows;
    }
}
