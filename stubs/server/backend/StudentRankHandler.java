// Part of the backend stand-in (see BackendServer): answers studentRank/*, the ranks.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** studentRank/*: memory bean, study duration and school point ranks, country-wide or of the student's campus; the values as the screens show them (text). */
class StudentRankHandler extends Controller {

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        String key;
        if (action.startsWith("memoryBean")) {
            key = "memoryBean";
        } else if (action.startsWith("studyDuration")) {
            key = "studyDuration";
        } else if (action.startsWith("schoolPoint")) {
            key = "schoolPoint";
        } else {
            return null;
        }
        boolean school = action.endsWith("School");
        if (!school && !action.endsWith("Country")) {
            return null;
        }
        List<JsonObject> all = new ArrayList<>();
        all.add(student);
        for (JsonElement e : BackendServer.section("rankStudents")) {
            all.add(e.getAsJsonObject());
        }
        all.removeIf(s -> school && !s.get("bschoolId").equals(student.get("bschoolId")));
        all.sort((a, b) -> Integer.compare(b.get(key).getAsInt(), a.get(key).getAsInt()));
        JsonArray rankList = new JsonArray();
        for (JsonObject s : all) {
            JsonObject row = new JsonObject();
            row.add("sname", s.get("sname"));
            row.add("sid", s.get("sid"));
            row.add("region", s.get("region"));
            row.addProperty("rankValue", s.get(key).getAsString());
            rankList.add(row);
        }
        JsonObject o = new JsonObject();
        o.addProperty("myRank", all.indexOf(student) + 1);
        o.addProperty(key, student.get(key).getAsString());
        o.add("rankList", rankList);
        return ok(o);
    }
}
