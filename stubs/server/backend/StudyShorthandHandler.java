// Part of the backend stand-in (see BackendServer): answers studyPhraseShorthand/* and
// studySentenceShorthand/*, the memory cards of a phrase or sentence plan (the items still to
// memorize with their phraseId or sentenceId, the meaning choices, each item's mark, the saved cards
// report and how many items are left).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** The memory-card step of a plan; its report is the plan's memory report (StudyPlanHandler). */
class StudyShorthandHandler extends Controller {

    private final StudyPlanHandler plans;
    private final String kind;

    /** kind: "phrase" or "sentence". */
    StudyShorthandHandler(String kind) {
        this.kind = kind;
        this.plans = new StudyPlanHandler(kind);
    }

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        switch (action) {
            case "list":
                // the items not yet memorized: those wrong in the pre-test (all but graspSum), less those done
                JsonObject plan = StudyPlanHandler.plan(kind, p);
                JsonArray items = StudyPlanHandler.items(kind, plan);
                JsonArray rows = new JsonArray();
                int left = plans.left(plan, "memory");
                for (int i = items.size() - left; i < items.size() && rows.size() < Integer.parseInt(p.get("pageSize")); i++) {
                    rows.add(card(items.get(i), kind));
                }
                return ok(rows);
            case "studyNum":
                return ok(String.valueOf(plans.left(StudyPlanHandler.plan(kind, p), "memory")));
            case "translateList":
                // the item's own meaning among the meanings of other items, num in all
                JsonObject item = BackendServer.find(kind + "s", "taskId", p.get("taskId"));
                JsonArray choices = new JsonArray();
                choices.add(item);
                for (JsonElement e : BackendServer.section(kind + "s")) {
                    if (choices.size() < Integer.parseInt(p.getOrDefault("num", "4")) && !e.equals(item)) {
                        choices.add(e);
                    }
                }
                return ok(choices);
            case "updateForRight":
            case "updateForWrong":
                JsonObject marked = BackendServer.find(kind + "s", "taskId", p.get("taskId"));
                if (marked == null) {
                    return fail("1", "任务不存在");
                }
                marked.addProperty("markType", Integer.parseInt(p.getOrDefault("markType", "0")));
                marked.addProperty("memoryStrength", Math.max(0, Math.min(100, marked.get("memoryStrength").getAsInt() + (action.endsWith("Right") ? 20 : -20)))); // a percentage, as for words
                return ok(new JsonObject());
            case "saveReport":
                return plans.handle("saveReport", p, student);
            default:
                return null;
        }
    }

    /** An item as a card's row: its phraseId or sentenceId and its text, which the card's error report names it by. */
    static JsonObject card(JsonElement item, String kind) {
        JsonObject row = item.getAsJsonObject().deepCopy();
        row.add(kind + "Id", row.get("id"));
        row.add("sentence", row.get("sname")); // a phrase's is its pname
        return row;
    }
}
