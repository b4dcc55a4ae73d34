// Part of the backend stand-in (see BackendServer): answers shop/*, the points mall.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * shop/*: the points mall: goods by type (in a points range, sorted), exchanging goods for school points and memory
 * beans (an order and a 商城兑换 record of the school points), orders, shares (a campus's daily number of them counts).
 */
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
                // scope 1-6: the points range picked (0-1000 ... over 10000); sortType 20/21 by points, 30/31 by shelf time, 10/11 by sales
                int[] range = {0, 0, 1000, 2000, 3000, 5000, 10000, Integer.MAX_VALUE};
                int scope = p.getOrDefault("scope", "").isEmpty() ? 0 : Integer.parseInt(p.get("scope"));
                java.util.List<JsonObject> found = new java.util.ArrayList<>();
                for (JsonElement e : goods("tid", p.get("typeId"), scope == 0 ? Integer.MAX_VALUE : range[scope + 1] - 1)) {
                    found.add(e.getAsJsonObject());
                }
                found.removeIf(g -> g.get("point").getAsInt() < range[scope]);
                String sort = p.getOrDefault("sortType", "");
                java.util.Comparator<JsonObject> by = sort.startsWith("2") ? java.util.Comparator.comparingInt(g -> g.get("point").getAsInt())
                        : sort.startsWith("3") ? java.util.Comparator.comparing(g -> g.get("createTime").getAsString())
                        : java.util.Comparator.comparingInt(ShopHandler::sales);
                if (sort.matches("[123][01]")) {
                    found.sort(sort.endsWith("1") ? by.reversed() : by);
                }
                JsonArray sorted = new JsonArray();
                found.forEach(sorted::add);
                return ok(page(sorted, p));
            case "ican":
                return ok(page(goods(null, null, Integer.parseInt(p.getOrDefault("point", "0"))), p));
            case "detail":
                JsonObject g = BackendServer.find("goods", "gid", p.get("gid"));
                return g == null ? fail("201", "商品不存在") : ok(g);
            case "change":
                return change(p, student);
            case "findShare":
                // the shares still counted today: the campus's daily number less those made today
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                JsonObject school = BackendServer.find("branchSchools", "id", student.get("bschoolId").getAsString());
                int shares = school == null ? 0 : school.get("shareDaySum").getAsInt();
                for (JsonElement e : BackendServer.section("shares")) {
                    shares -= e.getAsJsonObject().get("studentId").equals(student.get("id")) && e.getAsJsonObject().get("createTime").getAsString().startsWith(today) ? 1 : 0;
                }
                JsonObject share = new JsonObject();
                share.addProperty("shareSum", Math.max(0, shares));
                return ok(share);
            case "updateShareSum":
                JsonObject s = new JsonObject();
                s.add("studentId", student.get("id"));
                s.addProperty("shareContent", p.get("shareContent"));
                s.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                BackendServer.section("shares").add(s);
                return ok(s);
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

    /** The pieces of the goods exchanged in all orders. */
    private static int sales(JsonObject g) {
        int sum = 0;
        for (JsonElement e : BackendServer.section("orders")) {
            sum += e.getAsJsonObject().get("gid").equals(g.get("gid")) ? e.getAsJsonObject().get("changeSum").getAsInt() : 0;
        }
        return sum;
    }

    /** Takes the points and beans, lowers the stock and keeps the order and the school points' record (newest first). */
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
        JsonObject r = new JsonObject();
        r.addProperty("id", BackendServer.section("schoolPoints").size() + 1);
        r.add("studentId", student.get("id"));
        r.addProperty("pointType", 1);
        r.addProperty("pointTypeStr", "商城兑换");
        r.addProperty("point", -point);
        r.add("currentPoint", student.get("schoolPoint"));
        r.addProperty("gainPoint", 0);
        r.addProperty("lostPoint", point);
        r.addProperty("remarkPoint", 0);
        r.addProperty("remark", g.get("mainTitle").getAsString() + " x" + sum);
        r.addProperty("createTime", now);
        r.add("detail", new JsonArray());
        first("orders", o);
        first("schoolPoints", r);
        return ok(null);
    }

    /** Keeps the row first in its section, as the lists show the newest first. */
    private static void first(String section, JsonObject row) {
        JsonArray newest = new JsonArray();
        newest.add(row);
        newest.addAll(BackendServer.section(section));
        BackendServer.data.add(section, newest);
    }
}
