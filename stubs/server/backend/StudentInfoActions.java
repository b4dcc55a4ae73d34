// Part of the backend stand-in (see BackendServer): answers the student/* actions of the "mine" pages.
package backend;

import com.google.gson.JsonObject;

import java.util.Map;

/** The student/* actions of the "mine" pages: profile, password, phone, avatar (StudentHandler hands them on). */
final class StudentInfoActions {

    private StudentInfoActions() {
    }

    static JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        switch (action) {
            case "findInfo":
                JsonObject info = student.deepCopy();
                info.remove("password");
                return Controller.ok(info);
            case "updateInfo":
                String[][] keys = {{"sname", "sname"}, {"birth", "birthday"}, {"grade", "grade"}, {"school", "school"},
                        {"region", "region"}, {"province", "province"}, {"city", "city"}, {"district", "district"},
                        {"branchSchoolId", "bschoolId"}, {"dealerId", "dealerId"}, {"teacherId", "teacherId"},
                        {"backupMobile", "backupMobile"}};
                for (String[] k : keys) {
                    if (p.containsKey(k[0]) && student.has(k[1]) && student.get(k[1]).getAsJsonPrimitive().isNumber()) {
                        student.addProperty(k[1], Integer.parseInt(p.get(k[0])));
                    } else if (p.containsKey(k[0])) {
                        student.addProperty(k[1], p.get(k[0]));
                    }
                }
                if (p.containsKey("sex")) {
                    student.addProperty("sexId", Integer.parseInt(p.get("sex")));
                    student.addProperty("sex", "1".equals(p.get("sex")) ? "男" : "女");
                }
                JsonObject school = BackendServer.find("branchSchools", "id", student.get("bschoolId").getAsString());
                if (school != null) {
                    student.add("schoolName", school.get("schoolName"));
                }
                return Controller.ok(null);
            case "updatePsw":
                if (!student.get("password").getAsString().equals(p.get("oldPassword"))) {
                    return Controller.fail("202", "原密码错误");
                }
                student.addProperty("password", p.get("newPassword"));
                return Controller.ok(null);
            case "bindMobile":
                if (!SmsHandler.check(p.get("bindMobile"), p.get("smsCode"), p.get("smsToken"))) {
                    return Controller.fail("203", "验证码错误或已失效");
                }
                student.addProperty("mobile", p.get("bindMobile"));
                return Controller.ok(null);
            case "updateMobile":
                if (!SmsHandler.check(student.get("mobile").getAsString(), p.get("oldSmsCode"), p.get("oldSmsToken"))
                        || !SmsHandler.check(p.get("newMobile"), p.get("newSmsCode"), p.get("newSmsToken"))) {
                    return Controller.fail("203", "验证码错误或已失效");
                }
                student.addProperty("mobile", p.get("newMobile"));
                return Controller.ok(null);
            case "updateStudyWordMode":
                student.addProperty("studyWordMode", Integer.parseInt(p.get("studyWordMode")));
                return Controller.ok(null);
            case "updateSoundMode":
            case "updateIsVideo": // the study settings, kept on the student as the login answers them
                String setting = Character.toLowerCase(action.charAt(6)) + action.substring(7);
                student.addProperty(setting, Integer.parseInt(p.get(setting)));
                return Controller.ok(null);
            case "updateListenSpeed":
                student.addProperty("listenSpeed", p.get("listenSpeed"));
                return Controller.ok(null);
            case "updateImageStatus":
                int status = CommonHandler.uploaded("student/avatar/" + student.get("id").getAsString() + ".png") == null ? 0 : 1;
                student.addProperty("imageStatus", status);
                return Controller.ok(status);
            default:
                return null;
        }
    }
}
