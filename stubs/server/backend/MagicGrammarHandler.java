// Part of the backend stand-in (see BackendServer): answers studyMagicGrammar/*, magic grammar by
// level with its points' videos, practice and test papers, and their saved results.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Magic grammar by level, from seed sections
 * magicGrammarOnes, magicGrammarTwos and magicGrammarThrees (its points, their videos and guide
 * pictures), the practice and test papers of magicGrammarPapers, and the saved results, scored
 * against the papers' right answers and kept as the rows that studyMagicGrammarExam/list and
 * readResult answer from.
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
                JsonObject paper = BackendServer.find("magicGrammarPapers", "id", p.get("examId"));
                if (paper == null) {
                    return fail("1", "试卷不存在");
                }
                JsonObject done = paper.deepCopy();
                JsonObject saved = ExamHandler.save(done, p);
                JsonObject reports = BackendServer.data.getAsJsonObject("reports");
                JsonArray results = reports.has("studyMagicGrammarExam/readResult") ? reports.getAsJsonArray("studyMagicGrammarExam/readResult") : new JsonArray();
                reports.add("studyMagicGrammarExam/readResult", results);
                JsonArray list = reports.getAsJsonArray("studyMagicGrammarExam/list");
                int id = 1000 + results.size() + 1;
                done.addProperty("examId", id);
                done.addProperty("examTitle", p.get("examTitle"));
                results.add(done);
                JsonObject result = ExamHandler.result(done, results).getAsJsonObject("data");
                results.set(results.size() - 1, result);
                JsonObject row = new JsonObject();
                row.addProperty("id", id);
                for (String key : new String[] {"examTitle", "score", "scoreDetail", "actualDuration", "examTime"}) {
                    row.add(key, result.get(key));
                }
                list.add(row);
                return saved;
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
