// Part of the backend stand-in (see BackendServer): answers studyPhraseReview/* and
// studySentenceReview/*, today's review of phrases or sentences: the items due (and the chosen
// retention items), and the saved review (kept in phraseReviews / sentenceReviews for the review
// reports), after which those items count as reviewed today.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** An item's "review" is "today" (due), "overdue", "future" or, once reviewed today, "done". */
class StudyReviewHandler extends Controller {

    private final String kind;

    /** kind: "phrase" or "sentence". */
    StudyReviewHandler(String kind) {
        this.kind = kind;
    }

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        switch (action) {
            case "start":
                List<String> chosen = Arrays.asList(p.getOrDefault("selectLaojiTaskIds", "").split(","));
                JsonArray rows = new JsonArray();
                for (JsonElement e : BackendServer.section(kind + "s")) {
                    JsonObject i = e.getAsJsonObject();
                    String review = i.get("review").getAsString();
                    if (rows.size() < Integer.parseInt(p.get("studySize"))
                            && (review.equals("today") || review.equals("overdue") || chosen.contains(i.get("taskId").getAsString()))
                            && chosen(p, i.get("lessonId").getAsString())) { // of the lesson filter's choice, sent with a count
                        rows.add(StudyShorthandHandler.card(i, kind));
                    }
                }
                return ok(rows);
            case "saveReportForExamRight":
            case "saveReportForReview":
                // the items named in what was answered are reviewed
                Matcher m = Pattern.compile("\"taskId\":(\\d+)").matcher(p.getOrDefault("reportContent", "") + p.getOrDefault("memoryContent", ""));
                int reviewed = 0;
                while (m.find()) {
                    JsonObject item = BackendServer.find(kind + "s", "taskId", m.group(1));
                    if (item != null && !item.get("review").getAsString().equals("done")) {
                        item.addProperty("review", "done");
                        reviewed++;
                    }
                }
                JsonObject saved = new com.google.gson.Gson().toJsonTree(p).getAsJsonObject(); // kept for the review reports
                saved.addProperty("id", BackendServer.section(kind + "Reviews").size() + 1);
                saved.addProperty("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
                BackendServer.section(kind + "Reviews").add(saved);
                saved.addProperty("reviewed", reviewed);
                return ok(saved);
            default:
                return null;
        }
    }
}
