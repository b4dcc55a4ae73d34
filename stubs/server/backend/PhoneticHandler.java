// Part of the backend stand-in (see BackendServer): phonetic/*, the phonetics course. It answers the
// course state with the lesson last studied, the units and their lessons (seed section "phoneticUnits"),
// the phonetic chart, a lesson's words with the student's saved score of each, keeps each scored
// recording, answers it again as the score detail (as speech/speechDetail reads a result), and keeps the lesson a student quits on.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** phonetic/*: the phonetics course of the seed student (course 1), its lessons and the scored words. */
class PhoneticHandler extends Controller {

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        JsonArray units = BackendServer.section("phoneticUnits");
        switch (action) {
            case "index":
                return ok(index(units, student));
            case "unitStudy":
                JsonArray unitList = new JsonArray();
                for (JsonElement e : units) {
                    JsonObject u = new JsonObject();
                    u.add("unitId", e.getAsJsonObject().get("unitId"));
                    u.add("unitName", e.getAsJsonObject().get("unitName"));
                    unitList.add(u);
                }
                JsonObject o = new JsonObject();
                o.add("unitList", unitList);
                return ok(o);
            case "myLesson":
                for (JsonElement e : units) {
                    if (e.getAsJsonObject().get("unitId").getAsString().equals(p.get("unitId"))) {
                        return ok(e.getAsJsonObject().get("lessons"));
                    }
                }
                return ok(new JsonArray());
            case "list":
                JsonArray types = new JsonArray();
                for (JsonElement e : units) {
                    JsonObject t = new JsonObject();
                    t.add("typeName", e.getAsJsonObject().get("unitName"));
                    t.add("unitId", e.getAsJsonObject().get("unitId"));
                    t.add("phoneticList", e.getAsJsonObject().get("lessons"));
                    types.add(t);
                }
                return ok(types);
            case "study":
                return ok(study(lesson(units, p.get("lessonId"))));
            case "saveReport":
                return ok(save(p));
            case "findResult":
                JsonObject saved = report(p.get("lessonId"), p.get("wordId"));
                return saved == null ? fail("1", "暂无评测内容") : ok(SpeechHandler.detail(saved));
            case "findByPname":
                for (JsonElement u : units) {
                    for (JsonElement l : u.getAsJsonObject().getAsJsonArray("lessons")) {
                        if (l.getAsJsonObject().get("pname").getAsString().equals(p.get("pname"))) {
                            return ok(l);
                        }
                    }
                }
                return fail("200", "暂无该音标视频");
            case "quitStudy":
                student.addProperty("phoneticUnitId", Integer.parseInt(p.get("unitId")));
                student.addProperty("phoneticLessonId", Integer.parseInt(p.get("lessonId")));
                return ok(1);
            default:
                return null;
        }
    }

    /** The course and the lesson last quit on, else the first lesson. */
    private static JsonObject index(JsonArray units, JsonObject student) {
        JsonObject o = new JsonObject();
        o.addProperty("studyCourseId", 1);
        o.addProperty("isOpen", 1);
        BackendServer.courseState(o, "1");
        String lessonId = student.has("phoneticLessonId") ? student.get("phoneticLessonId").getAsString() : null;
        for (JsonElement e : units) {
            JsonObject unit = e.getAsJsonObject();
            for (JsonElement l : unit.getAsJsonArray("lessons")) {
                JsonObject lesson = l.getAsJsonObject();
                if (lessonId == null || lessonId.equals(lesson.get("lessonId").getAsString())) {
                    o.add("unitId", unit.get("unitId"));
                    o.add("unitName", unit.get("unitName"));
                    o.add("lessonId", lesson.get("lessonId"));
                    o.add("lessonName", lesson.get("lessonTitle"));
                    o.add("videoId", lesson.get("videoId"));
                    return o;
                }
            }
        }
        return o;
    }

    private static JsonObject lesson(JsonArray units, String lessonId) {
        for (JsonElement u : units) {
            for (JsonElement l : u.getAsJsonObject().getAsJsonArray("lessons")) {
                if (l.getAsJsonObject().get("lessonId").getAsString().equals(lessonId)) {
                    return l.getAsJsonObject();
                }
            }
        }
        throw new IllegalArgumentException("no lesson " + lessonId);
    }

    /** The lesson with each word's saved score, and the place of the first word not yet scored. */
    private static JsonObject study(JsonObject lesson) {
        JsonObject o = lesson.deepCopy();
        int n = 0;
        int current = 0;
        for (JsonElement c : o.getAsJsonArray("caseList")) {
            for (JsonElement w : c.getAsJsonObject().getAsJsonArray("wordList")) {
                JsonObject word = w.getAsJsonObject();
                JsonObject saved = report(lesson.get("lessonId").getAsString(), word.get("wordId").getAsString());
                n++;
                word.addProperty("reportId", saved == null ? 0 : saved.get("id").getAsInt());
                if (saved != null) {
                    for (String key : new String[] {"score", "scoreGrade", "audioUrl"}) {
                        word.add(key, saved.get(key));
                    }
                } else if (current == 0) {
                    current = n;
                }
            }
        }
        o.addProperty("currentNum", current == 0 ? n : current);
        return o;
    }

    /** Keeps the scored recording, the newest of a word replacing the older; grade 1 from 80, 2 from 60, else 3. */
    private static JsonObject save(Map<String, String> p) {
        JsonArray reports = BackendServer.section("phoneticReports");
        JsonObject old = report(p.get("lessonId"), p.get("wordId"));
        reports.remove(old);
        double score = Double.parseDouble(p.get("score"));
        JsonObject r = new JsonObject();
        r.addProperty("id", reports.size() + 1 + (old == null ? 0 : 1000));
        r.addProperty("lessonId", p.get("lessonId"));
        r.addProperty("wordId", p.get("wordId"));
        r.addProperty("score", score);
        r.addProperty("scoreFloat", score);
        r.addProperty("scoreGrade", score >= 80 ? 1 : score >= 60 ? 2 : 3);
        r.addProperty("audioUrl", p.get("audioUrl"));
        r.addProperty("result", p.get("result"));
        r.addProperty("speechId", "");
        reports.add(r);
        return r;
    }

    private static JsonObject report(String lessonId, String wordId) {
        for (JsonElement e : BackendServer.section("phoneticReports")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("lessonId").getAsString().equals(lessonId) && r.get("wordId").getAsString().equals(wordId)) {
                return r;
            }
        }
        return null;
    }
}
