// Part of the backend stand-in: answers speech/*, keeping the scoring results that the app posts
// after each recording and answering them back by id.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * speech/*: saveForTask, saveForWord, saveForSentence and saveForSentenceWithRes keep the engine's
 * result (its score graded against the member's speechGrade) in seed section "speeches" and mark the
 * study item with that taskId with the new speechId; findLatest answers the latest kept for the same
 * item as the given speechId; speechDetail answers the kept result line with its words.
 */
class SpeechHandler extends Controller {

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        switch (action) {
            case "saveForTask":
            case "saveForWord":
            case "saveForSentence":
            case "saveForSentenceWithRes":
                return save(p, student);
            case "findLatest":
                JsonObject one = BackendServer.find("speeches", "speechId", p.getOrDefault("speechId", ""));
                if (one == null) {
                    return fail("200", "暂无评测记录");
                }
                JsonObject latest = one;
                for (JsonElement e : BackendServer.section("speeches")) {
                    JsonObject s = e.getAsJsonObject();
                    if (s.get("studyType").equals(one.get("studyType")) && s.get("studyTaskId").equals(one.get("studyTaskId"))
                            && s.get("studentId").equals(one.get("studentId"))) {
                        latest = s;
                    }
                }
                return ok(latest);
            case "speechDetail":
                JsonObject kept = BackendServer.find("speeches", "speechId", p.getOrDefault("speechId", ""));
                return kept == null ? fail("200", "暂无评测记录") : ok(detail(kept));
            default:
                return null;
        }
    }

    private static JsonObject save(Map<String, String> p, JsonObject student) {
        JsonObject result;
        try {
            result = JsonParser.parseString(p.getOrDefault("result", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("201", "评测结果为空");
        }
        double score = result.has("score") ? result.get("score").getAsDouble() : 0;
        double pass = student.get("speechGrade").getAsDouble(); // the app's speechGrade param may be the score coefficient
        JsonArray speeches = BackendServer.section("speeches");
        JsonObject s = new JsonObject();
        s.addProperty("speechId", speeches.size() + 1);
        s.add("studentId", student.get("id"));
        s.addProperty("studyType", p.getOrDefault("studyType", ""));
        s.addProperty("studyTaskId", p.getOrDefault("studyTaskId", ""));
        s.addProperty("lessonId", p.getOrDefault("lessonId", ""));
        s.addProperty("audioUrl", p.getOrDefault("audioUrl", ""));
        s.addProperty("score", Math.round(score));
        s.addProperty("total", Math.round(score));
        s.addProperty("scoreFloat", score);
        s.addProperty("scoreGrade", score >= 85 ? 1 : score >= pass ? 2 : 3);
        s.addProperty("result", p.get("result"));
        s.addProperty("res", p.get("result"));
        speeches.add(s);
        for (Map.Entry<String, JsonElement> section : BackendServer.data.entrySet()) {
            if (section.getValue().isJsonArray()) {
                for (JsonElement e : section.getValue().getAsJsonArray()) {
                    JsonElement taskId = e.isJsonObject() ? e.getAsJsonObject().get("taskId") : null;
                    if (taskId != null && taskId.getAsString().equals(p.get("studyTaskId"))) {
                        e.getAsJsonObject().add("speechId", s.get("speechId"));
                    }
                }
            }
        }
        return ok(s);
    }

    /**
     * The result's first line (sample, usertext, score, words with their subwords), with integrity,
     * fluency and pronunciation taken from its score, the words' type (2, a plain word) and usertext
     * (the words heard) where the engine gave none.
     */
    static JsonObject detail(JsonObject kept) {
        JsonObject result = JsonParser.parseString(kept.get("result").getAsString()).getAsJsonObject();
        JsonObject line = result.has("lines") && result.getAsJsonArray("lines").size() > 0
                ? result.getAsJsonArray("lines").get(0).getAsJsonObject() : result;
        JsonObject d = line.deepCopy();
        double score = kept.get("scoreFloat").getAsDouble();
        d.addProperty("score", score);
        for (String key : new String[] {"integrity", "fluency", "pronunciation"}) {
            if (!d.has(key)) {
                d.addProperty(key, score);
            }
        }
        StringBuilder said = new StringBuilder();
        for (JsonElement w : d.has("words") ? d.getAsJsonArray("words") : new JsonArray()) {
            if (!w.getAsJsonObject().has("type")) {
                w.getAsJsonObject().addProperty("type", 2);
            }
            if (w.getAsJsonObject().get("score").getAsDouble() > 0) {
                said.append(said.length() > 0 ? " " : "").append(w.getAsJsonObject().get("text").getAsString());
            }
        }
        if (!d.has("usertext")) {
            d.addProperty("usertext", said.toString());
        }
        d.add("speechId", kept.get("speechId"));
        d.add("audioUrl", kept.get("audioUrl"));
        return d;
    }
}
