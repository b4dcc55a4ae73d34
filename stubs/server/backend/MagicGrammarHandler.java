// Part of the backend stand-in (see BackendServer): answers studyMagicGrammar/* and
// studyMagicGrammarExam/*, magic grammar by level with its points' videos, practice and test papers,
// and the tests taken with their results.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Magic grammar by level, from seed sections
 * magicGrammarOnes, magicGrammarTwos and magicGrammarThrees (its points, their videos and guide
 * pictures), the practice and test papers of magicGrammarPapers, and the tests taken (their answers,
 * kept in magicGrammarResults), which studyMagicGrammarExam/list and readResult score against the
 * papers' right answers.
 */
class MagicGrammarHandler extends Controller {

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        switch (action) {
            case "index":
                JsonObject index = new JsonObject();
                String studyCourseId = student.get("studyMagicGrammarId").getAsString();
                index.addProperty("studyCourseId", Integer.parseInt(studyCourseId));
                BackendServer.courseState(index, studyCourseId);
                JsonObject two = rows("magicGrammarTwos", "level", p.get("level")).size() == 0 ? null
                        : rows("magicGrammarTwos", "level", p.get("level")).get(0).getAsJsonObject();
                index.addProperty("grammarTwoId", two == null ? 0 : two.get("id").getAsInt());
                if (two != null) {
                    index.addProperty("bookmark", BackendServer.find("magicGrammarOnes", "id", two.get("grammarOneId").getAsString())
                            .get("oneName").getAsString() + ">" + two.get("twoName").getAsString());
                    index.add("grammarThrees", page(rows("magicGrammarThrees", "grammarTwoId", two.get("id").getAsString()), p));
                }
                return ok(index);
            case "findOne":
                return ok(rows("magicGrammarOnes", "level", p.get("level")));
            case "findTwo":
                return ok(rows("magicGrammarTwos", "grammarOneId", p.get("grammarOneId")));
            case "findThree":
                return ok(page(rows("magicGrammarThrees", "grammarTwoId", p.get("grammarTwoId")), p));
            case "findForPlay":
                JsonObject three = BackendServer.find("magicGrammarThrees", "id", p.get("grammarThreeId"));
                if (three == null) {
                    return fail("1", "语法点不存在");
                }
                JsonObject play = new JsonObject();
                play.add("grammarThreeId", three.get("id"));
                for (String key : new String[] {"grammarTwoId", "videoId", "guidePhotoUrl", "practiseGrammarId", "examGrammarId"}) {
                    play.add(key, three.get(key));
                }
                return ok(play);
            case "savaOtherDuration":
                JsonObject watched = BackendServer.find("magicGrammarThrees", "id", p.get("grammarThreeId"));
                watched.addProperty("studyDuration", (watched.has("studyDuration") ? watched.get("studyDuration").getAsInt() : 0)
                        + Integer.parseInt(p.get("duration")));
                return ok(new JsonObject());
            case "practise":
                return ExamHandler.questions(BackendServer.find("magicGrammarPapers", "id", p.get("practiseGrammarId")));
            case "exam":
                return ExamHandler.questions(BackendServer.find("magicGrammarPapers", "id", p.get("examGrammarId")));
            case "saveResult":
                if (BackendServer.find("magicGrammarPapers", "id", p.get("examId")) == null) {
                    return fail("1", "试卷不存在");
                }
                JsonArray taken = BackendServer.section("magicGrammarResults");
                JsonObject kept = new JsonObject();
                kept.addProperty("id", 1000 + taken.size() + 1);
                kept.add("studentId", student.get("id"));
                kept.addProperty("paperId", Integer.parseInt(p.get("examId")));
                for (String key : new String[] {"examTitle", "content", "actualDuration"}) {
                    kept.addProperty(key, p.get(key));
                }
                kept.addProperty("examTime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
                taken.add(kept);
                return ok(new JsonObject());
            case "list": // studyMagicGrammarExam/*: the tests taken, each scored as its paper's result
                JsonArray rows = new JsonArray();
                for (JsonObject result : results(student)) {
                    if (result.get("examTitle").getAsString().contains(p.getOrDefault("examTitle", ""))) {
                        JsonObject row = new JsonObject();
                        for (String key : new String[] {"id", "examTitle", "score", "scoreDetail", "actualDuration", "examTime"}) {
                            row.add(key, result.get(key));
                        }
                        rows.add(row);
                    }
                }
                return ok(page(rows, p));
            case "readResult":
                for (JsonObject result : results(student)) {
                    if (result.get("id").getAsString().equals(p.get("examId"))) {
                        JsonArray peers = new JsonArray();
                        results(student).forEach(peers::add);
                        return ExamHandler.result(result, peers);
                    }
                }
                return fail("1", "暂无考试结果");
            case "findGrammarVideo":
                JsonObject point = BackendServer.find("magicGrammarThrees", "id", p.get("grammarThreeId"));
                return point == null ? fail("1", "该视频不存在") : ok(video(point.get("videoId").getAsString(), point.get("threeName").getAsString(), student));
            default:
                return null;
        }
    }

    /** A grammar point's video as the result pages read it: the video id, its play auth (as common/playAuth gives it) and title. */
    static JsonObject video(String vid, String title, JsonObject student) {
        JsonObject v = new JsonObject();
        v.addProperty("vid", vid);
        v.add("playAuth", new CommonHandler().handle("playAuth", Map.of("videoId", vid), student).get("data"));
        v.addProperty("title", title);
        return v;
    }

    /** The student's magic grammar tests taken: each its paper marked against the answers kept. */
    private static java.util.List<JsonObject> results(JsonObject student) {
        java.util.List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonElement e : BackendServer.section("magicGrammarResults")) {
            JsonObject kept = e.getAsJsonObject();
            if (kept.get("studentId").equals(student.get("id"))) {
                JsonObject done = BackendServer.find("magicGrammarPapers", "id", kept.get("paperId").getAsString()).deepCopy();
                ExamHandler.save(done, Map.of("content", kept.get("content").getAsString(), "actualDuration", kept.get("actualDuration").getAsString()));
                for (String key : new String[] {"id", "examTitle", "examTime"}) {
                    done.add(key, kept.get(key));
                }
                done.add("examId", kept.get("id"));
                rows.add(done);
            }
        }
        return rows;
    }

    private static JsonArray rows(String section, String key, String value) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : BackendServer.section(section)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                rows.add(e);
            }
        }
        return rows;
    }
}
