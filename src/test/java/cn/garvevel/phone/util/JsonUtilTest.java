/*
 * Round-trips a map through JsonUtil.toJson and jsonToMap, and parses a JSON array with toMapList.
 * Integers must come back as Double and strings unchanged.
 */
package cn.garvevel.phone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JsonUtilTest {

    @Test
    public void mapsGoOutAsJsonAndComeBackWithDoubleNumbers() {
        Map<String, Object> sent = new HashMap<>();
        sent.put("taskId", 7);
        sent.put("input", "look after");
        Map<String, Object> back = JsonUtil.jsonToMap(JsonUtil.toJson(sent));
        // 7 goes out as an Integer and comes back as 7.0, so map numbers read back are Doubles,
        // not Integers.
        assertEquals(7.0, back.get("taskId"));
        assertEquals("look after", back.get("input"));
    }

    @Test
    public void reportContentTextBecomesAListOfMaps() {
        List<Map<String, Object>> list = JsonUtil.toMapList("[{\"id\":3,\"result\":\"1\"},{\"id\":4}]");
        assertEquals(2, list.size());
        assertEquals(3.0, list.get(0).get("id"));
        assertEquals("1", list.get(0).get("result"));
        // The literal text "null" yields null, not an empty list.
        assertNull(JsonUtil.toMapList("null"));
    }
}
