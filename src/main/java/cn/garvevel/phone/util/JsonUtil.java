package cn.garvevel.phone.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * JSON text to and from the maps and lists the app keeps server data in. As in the responses,
 * numbers come back as Double.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    /** A JSON object as a map; "null" gives null. */
    public static Map<String, Object> jsonToMap(String json) {
        return GSON.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
    }

    /** A JSON array of objects as a list of maps; "null" gives null. */
    public static List<Map<String, Object>> toMapList(String json) {
        return GSON.fromJson(json, new TypeToken<List<Map<String, Object>>>() {}.getType());
    }
}
