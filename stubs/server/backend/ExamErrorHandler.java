// Part of the backend stand-in (see BackendServer): answers studentExamError/*, the error book: the
// seed's rows (section "reports" under studentExamError/...) and the questions answered wrong in the
// papers and grammar checks taken (section "examErrors", kept by ExamHandler and LaojiExamHandler).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The error book: its types and question names, a question name's wrong questions, and the grammar
 * single choices. A paper's wrong question is kept under the type PAPERS and a question name of its
 * model; a grammar single choice goes to the grammar book. Each keeps the answer given and how often.
 */
class ExamErrorHandler extends Controller {

    /** The type of the papers' wrong questions (seed section reports, studentExamError/findAllQuestionType). */
    static final int PAPERS = 2;
    private static final String[] KEPT = {"myAnswer", "errorSum", "updateTime", "errorExamTitle", "errorExamId", "modelName", "book"};

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        switch (action) {
            case "findAllQuestionType":
                return ok(seed(action));
            case "findQuestionName":
                JsonArray names = new JsonArray();
                for (JsonElement e : seed(action)) {
                    if (e.getAsJsonObject().get("typeId").getAsString().equals(p.get("typeId"))) {
                        names.add(e);
                    }
                }
                for (String model : String.valueOf(PAPERS).equals(p.get("typeId")) ? models() : new ArrayList<String>()) {
                    JsonObject name = new JsonObject();
                    name.addProperty("id", nameId(model));
                    name.addProperty("typeId", PAPERS);
                    name.addProperty("qname", ExamHandler.title(model));
                    name.addProperty("modelName", model);
                    name.addProperty("description", ExamHandler.title(model));
                    names.add(name);
                }
                return ok(names);
            case "errorQuestion":
                JsonArray rows = new JsonArray();
                for (JsonElement e : seed(action)) {
                    if (e.getAsJsonObject().get("questionNameId").getAsString().equals(p.get("questionNameId"))) {
                        rows.add(e);
                    }
                }
                for (JsonElement e : kept()) {
                    JsonObject q = e.getAsJsonObject();
                    if (q.get("book").getAsString().equals("paper") && String.valueOf(nameId(q.get("modelName").getAsString())).equals(p.get("questionNameId"))) {
                        rows.add(q);
                    }
                }
                return ok(page(rows, p));
            case "grammarErrorQuestion":
                JsonArray grammar = new JsonArray();
                grammar.addAll(seed(action));
                for (JsonElement e : kept()) {
                    if (e.getAsJsonObject().get("book").getAsString().equals("grammar")) {
                        grammar.add(e);
                    }
                }
                JsonArray found = new JsonArray();
                for (JsonElement e : grammar) {
                    if (e.getAsJsonObject().get("grammarTag").getAsString().contains(p.getOrDefault("grammarTag", ""))) {
                        found.add(e);
                    }
                }
                return ok(page(found, p));
            default:
                return null;
        }
    }

    /** Keeps a question answered wrong in a paper or check (from: its examTitle and id); again wrong, its errorSum grows. */
    static void wrong(JsonObject question, String model, JsonObject from, boolean grammar) {
        JsonObject q = null;
        for (JsonElement e : kept()) {
            q = e.getAsJsonObject().get("id").equals(question.get("id")) && e.getAsJsonObject().get("modelName").getAsString().equals(model) ? e.getAsJsonObject() : q;
        }
        if (q == null) {
            q = question.deepCopy();
            q.addProperty("modelName", model);
            q.addProperty("book", grammar ? "grammar" : "paper");
            q.addProperty("errorSum", 0);
            kept().add(q);
        }
        q.addProperty("myAnswer", question.has("selectedOption") ? question.get("selectedOption").getAsString() : "");
        q.addProperty("errorSum", q.get("errorSum").getAsInt() + 1);
        q.addProperty("updateTime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        q.add("errorExamTitle", from.get("examTitle"));
        q.add("errorExamId", from.get("id"));
    }

    /** An error book question as a paper asks it (without what the book keeps), by id, or null. */
    static JsonObject question(String id) {
        List<JsonElement> all = new ArrayList<>();
        seed("errorQuestion").forEach(all::add);
        seed("grammarErrorQuestion").forEach(all::add);
        kept().forEach(all::add);
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                JsonObject q = e.getAsJsonObject().deepCopy();
                for (String key : KEPT) {
                    q.remove(key);
                }
                return q;
            }
        }
        return null;
    }

    private static JsonArray seed(String action) {
        return BackendServer.data.getAsJsonObject("reports").getAsJsonArray("studentExamError/" + action);
    }

    private static JsonArray kept() {
        return BackendServer.section("examErrors");
    }

    /** The models of the papers' wrong questions, in the order first kept. */
    private static List<String> models() {
        List<String> models = new ArrayList<>();
        for (JsonElement e : kept()) {
            String model = e.getAsJsonObject().get("modelName").getAsString();
            if (e.getAsJsonObject().get("book").getAsString().equals("paper") && !models.contains(model)) {
                models.add(model);
            }
        }
        return models;
    }

    /** A paper model's question name id: 100 + its place among the models kept. */
    private static int nameId(String model) {
        return 100 + models().indexOf(model);
    }
}
