// Part of the backend stand-in (see BackendServer): answers the report and record lists (study*Report/*).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Read-only report and record lists of one controller (studyWordReport/*, studyGrammarReport/* ...):
 * the rows of seed section "reports" under "controller/action" whose keys match the request's ids;
 * paged when the request has a page, else the first row, or all rows for the LIST actions.
 */
class ReportHandler extends Controller {

    private static final List<String> IDS = Arrays.asList("planId", "studyType", "lessonId", "reportId", "reviewId",
            "examId", "courseId", "studyCourseId", "textbookId", "unitId", "reportType");
    private static final List<String> LIST = Arrays.asList("findPlanRecordListByLessonId");

    private final String name;

    ReportHandler(String name) {
        this.name = name;
    }

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        JsonObject plans = name.matches("study(Word|Phrase|Sentence)Report")
                ? StudyReportActions.handle(name.substring(5, name.length() - 6).toLowerCase(), action, p, student) : null;
        if (plans != null) {
            return plans;
        }
        JsonArray all = BackendServer.data.getAsJsonObject("reports").getAsJsonArray(name + "/" + action);
        if (all == null) {
            return null;
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : all) {
            if (matches(e.getAsJsonObject(), p)) {
                rows.add(e);
            }
        }
        if (p.containsKey("page")) {
            return ok(page(rows, p));
        }
        if (LIST.contains(action)) {
            return ok(rows);
        }
        return rows.size() == 0 ? fail("1", "记录不存在") : ok(rows.get(0));
    }

    /** Same ids (as numbers) where both sides have them; bookmark, examTitle or grammarTag as a search word. */
    private static boolean matches(JsonObject row, Map<String, String> p) {
        for (String key : IDS) {
            String want = p.get(key);
            if (want != null && !want.isEmpty() && row.has(key)
                    && Double.parseDouble(row.get(key).getAsString()) != Double.parseDouble(want)) {
                return false;
            }
        }
        for (String key : new String[] {"bookmark", "examTitle", "grammarTag"}) {
            String want = p.get(key);
            if (want != null && !want.isEmpty() && row.has(key) && !row.get(key).getAsString().contains(want)) {
                return false;
            }
        }
        return true;
    }
}
