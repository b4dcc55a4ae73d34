// Part of the backend stand-in (see BackendServer): answers region/*, the branch schools of a number
// and the regions (province, city, district) under a region.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** region/*: the branch schools of a region's dealer, and the regions of seed section "regions" under one. */
class RegionHandler extends Controller {

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        if (!action.equals("findByBid") && !action.equals("findById")) {
            return null;
        }
        // findByBid: the branch schools of a number; findById: the regions under one (0: the provinces)
        String[] by = action.equals("findByBid") ? new String[] {"branchSchools", "bid", "bid"} : new String[] {"regions", "parentId", "id"};
        JsonArray rows = new JsonArray();
        for (JsonElement e : BackendServer.section(by[0])) {
            if (e.getAsJsonObject().get(by[1]).getAsString().equals(p.get(by[2]))) {
                rows.add(e);
            }
        }
        return ok(rows);
    }
}
