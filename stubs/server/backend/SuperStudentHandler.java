// Part of the backend stand-in (see BackendServer): answers superStudent/*, the "super star" lists.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** superStudent/*: the campus's "super star" lists, by list (0 all, 1 quarter, 2 month) and star type. */
class SuperStudentHandler extends Controller {

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        switch (action) {
            case "index":
                return ok(groups(p.get("bschoolId"), "0"));
            case "quarterIndex":
                return ok(groups(p.get("bschoolId"), "1"));
            case "monthlyIndex":
                return ok(groups(p.get("bschoolId"), "2"));
            case "superMore":
                return ok(page(stars(p.get("bschoolId"), p.get("listType"), p.get("superType")), p));
            default:
                return null;
        }
    }

    private JsonArray groups(String bschoolId, String listType) {
        JsonArray groups = new JsonArray();
        for (JsonElement e : BackendServer.section("superTitles")) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            g.addProperty("listType", Integer.parseInt(listType));
            g.add("list", stars(bschoolId, listType, g.get("superType").getAsString()));
            groups.add(g);
        }
        return groups;
    }

    private JsonArray stars(String bschoolId, String listType, String superType) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : BackendServer.section("superStars")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("bschoolId").getAsString().equals(bschoolId) && s.get("listType").getAsString().equals(listType)
                    && s.get("superType").getAsString().equals(superType)) {
                rows.add(s);
            }
        }
        return rows;
    }
}
