// Part of the backend stand-in (see BackendServer): answers region/*, the branch schools of a region.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** region/*: the branch schools of a region's dealer. */
class RegionHandler extends Controller {

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        if (!action.equals("findByBid")) {
            return null;
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : BackendServer.section("branchSchools")) {
            if (e.getAsJsonObject().get("bid").getAsString().equals(p.get("bid"))) {
                rows.add(e);
            }
        }
        return ok(rows);
    }
}
