// Part of the backend stand-in (see BackendServer): answers shop/*, the points mall.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/** shop/*: the points mall: goods by type, exchanging goods for school points and memory beans, orders, shares. */
class ShopHandler extends Controller {

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        switch (action) {
            case "banner":
                return ok(BackendServer.section("banners"));
            case "allType":
                return ok(BackendServer.section("goodsTypes"));
            case "recommend":
                return ok(goods("recommend", "1", Integer.MAX_VALUE));
            case "typeTop8":
                JsonArray types = new JsonArray();
                for (JsonElement e : BackendServer.section("goodsTypes")) {
                    JsonObject t = e.getAsJsonObject().deepCopy();
                    JsonArray top8 = goods("tid", t.get("tid").getAsString(), Integer.MAX_VALUE);
                    while (top8.size() > 8) {
                        top8.remove(8);
                    }
                    t.add("top8", top8);
                    types.add(t);
                }
                return ok(types);
            case "typeGoods":
                return ok(page(goods("tid", p.get("typeId"), Integer.MAX_VALUE), p));
            case "ican":
                return ok(page(goods(null, null, Integer.parseInt(p.getOrDefault("point", "0"))), p));
            case "detail":
                JsonObject g = BackendServer.find("goods", "gid", p.get("gid"));
                return g == null ? fail("201", "商品不存在") : ok(g);
            case "change":
                return change(p, student);
            case "findShare":
                int shares = 0;
                for (JsonElement e : BackendServer.section("shares")) {
                    shares += e.getAsJsonObject().get("studentId").equals(student.get("id")) ? 1 : 0;
                }
                JsonObject share = new JsonObject();
                share.addProperty("shareSum", shares);
                return ok(share);
            case "updateShareSum":
                JsonObject s = new JsonObject();
                s.add("studentId", student.get("id"));
                s.addProperty("shareContent", p.get("shareContent"));
                BackendServer.section("shares").add(s);
                return ok(null);
            case "order":
                JsonArray mine = new JsonArray();
                for (JsonElement e : BackendServer.section("orders")) {
                    if (e.getAsJsonObject().get("studentId").equals(student.get("id"))) {
                        mine.add(e);
                    }
                }
                return ok(page(mine, p));
            default:
                return null;
        }
    }

    /** Goods on sale whose key has the value (all when key is null) and that cost at most maxPoint. */
    private JsonArray goods(String key, String value, int maxPoint) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : BackendServer.section("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("status").getAsInt() == 1 && (key == null || g.get(key).getAsString().equals(value))
                    && g.get("point").getAsInt() <= maxPoint) {
                rows.add(g);
            }
        }
        return rows;
    }

    /** Takes the points and beans, lowers the stock and keeps the order (newest first). */
    private JsonObject change(Map<String, String> p, JsonObject student) {
        JsonObject g = BackendServer.find("goods", "gid", p.get("gid"));
        int sum = Integer.parseInt(p.getOrDefault("changeSum", "1"));
        if (g == null || g.get("status").getAsInt() != 1) {
            return fail("201", "商品已下架");
        }
        if (sum < 1 || sum > g.get("stockSum").getAsInt()) {
            return fail("202", "库存不足");
        }
        int point = sum * g.get("point").getAsInt();
        int mkbean = sum * g.get("mkbean").getAsInt();
        if (point > student.get("schoolPoint").getAsInt() || mkbean > student.get("memoryBean").getAsInt()) {
            return fail("203", "积分不足");
        }
        student.addProperty("schoolPoint", student.get("schoolPoint").getAsInt() - point);
        student.addProperty("memoryBean", student.get("memoryBean").getAsInt() - mkbean);
        g.addProperty("stockSum", g.get("stockSum").getAsInt() - sum);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        JsonObject o = new JsonObject();
        o.addProperty("id", BackendServer.section("orders").size() + 1);
        o.add("studentId", student.get("id"));
        o.add("gid", g.get("gid"));
        o.add("mainTitle", g.get("mainTitle"));
        o.add("mainImage", g.get("mainImage"));
        o.addProperty("point", point);
        o.addProperty("mkbean", mkbean);
        o.addProperty("changeSum", sum);
        o.addProperty("remark", p.getOrDefault("remark", ""));
        o.addProperty("statusNum", 0);
        o.addProperty("repulseReason", "");
        o.addProperty("createTime", now);
        o.addProperty("updateTime", now);
        JsonArray orders = BackendServer.section("orders");
        JsonArray newest = new JsonArray();
        newest.add(o);
        newest.addAll(orders);
        BackendServer.data.add("orders", newest);
        return ok(null);
    }
}
