// Part of the backend stand-in (see BackendServer): the base of its handlers, one per controller path,
// with the envelope and paging they answer in.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** One controller path of the backend ("student/..."): answers its actions. */
abstract class Controller {

    /** Whether the action is answered without a login token. */
    boolean open(String action) {
        return false;
    }

    /**
     * The envelope for the action, or null when there is no such action. The student is the one
     * whose token came with the request (null for open actions).
     */
    abstract JsonObject handle(String action, Map<String, String> p, JsonObject student);

    /** The bytes of a file the action answers instead of an envelope (no login needed), or null. */
    byte[] file(String action, Map<String, String> p) {
        return null;
    }

    static JsonObject ok(Object data) {
        JsonObject o = fail("0", "成功");
        o.add("data", data instanceof JsonElement ? (JsonElement) data : new Gson().toJsonTree(data));
        return o;
    }

    static JsonObject fail(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** Whether a row of this textbook, unit and lesson is among those a lesson filter chose (textbookId, unitId, lessonId sent; blank or absent: any). */
    static boolean chosen(Map<String, String> p, JsonElement textbookId, JsonElement unitId, JsonElement lessonId) {
        String[] keys = {"textbookId", "unitId", "lessonId"};
        JsonElement[] ids = {textbookId, unitId, lessonId};
        for (int i = 0; i < keys.length; i++) {
            String want = p.getOrDefault(keys[i], "");
            if (!want.isEmpty() && !want.equals(ids[i].getAsString())) {
                return false;
            }
        }
        return true;
    }

    /** The same for a row of a textbook lesson (seed section "lessons", its unit in "units"). */
    static boolean chosen(Map<String, String> p, String lessonId) {
        JsonObject lesson = BackendServer.find("lessons", "id", lessonId);
        JsonObject unit = BackendServer.find("units", "id", lesson.get("unitId").getAsString());
        return chosen(p, unit.get("textbookId"), unit.get("id"), lesson.get("id"));
    }

    /** A paged list as the app reads it: data[] and total_page, by the params page (from 1) and pageSize. */
    static JsonObject page(JsonArray all, Map<String, String> p) {
        int size = Integer.parseInt(p.getOrDefault("pageSize", "10"));
        int page = Integer.parseInt(p.getOrDefault("page", "1"));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            rows.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("data", rows);
        o.addProperty("total_page", (all.size() + size - 1) / size);
        return o;
    }
}
