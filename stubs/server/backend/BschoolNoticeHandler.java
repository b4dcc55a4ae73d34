// Part of the backend stand-in (see BackendServer): answers bschoolNotice/*, the notices the student sees.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** bschoolNotice/*: system notices (type 0) and the notices of the student's campus (type 1). */
class BschoolNoticeHandler extends Controller {

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        boolean campus = action.equals("bschoolNoticeIndex");
        if (!campus && !action.equals("noticeIndex")) {
            return null;
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : BackendServer.section("notices")) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("type").getAsInt() == (campus ? 1 : 0)
                    && (!campus || n.get("branchSchoolId").getAsString().equals(p.get("branchSchoolId")))) {
                rows.add(n);
            }
        }
        return ok(page(rows, p));
    }
}
