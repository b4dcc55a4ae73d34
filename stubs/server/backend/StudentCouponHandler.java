// Part of the backend stand-in (see BackendServer): answers studentCoupon/*, the student's coupons.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** studentCoupon/*: the student's coupons. */
class StudentCouponHandler extends Controller {

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        switch (action) {
            case "myCouponNum":
                int unused = 0;
                for (JsonElement e : BackendServer.section("coupons")) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.get("studentId").equals(student.get("id")) && c.get("status").getAsInt() == 0) {
                        unused++;
                    }
                }
                return ok(unused);
            default:
                return null;
        }
    }
}
