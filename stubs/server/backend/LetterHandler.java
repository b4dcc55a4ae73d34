// Part of the backend stand-in (see BackendServer): studyLetter/*, the letter course. It answers the
// course state and the letter list (seed section "letters"), the listening test's questions built from
// the letters, the letters of the memory, sound and oral tests, keeps each saved test report under
// studyLetterReport/list (the records of the exam library) and ranks the reports of one test type; a
// record's result (studyLetterReport/find*Result) is built from its kept reportContent and the letters.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** studyLetter/*: the letter course of the seed student (course 1), its letters, tests and their reports. */
class LetterHandler extends Controller {

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        JsonArray letters = BackendServer.section("letters");
        switch (action) {
            case "index":
                return ok(course());
            case "list":
                JsonObject list = course();
                list.add("pager", page(letters, p));
                return ok(list);
            case "examList":
                return ok(letters);
            case "listen":
                return ok(listen(letters));
            case "saveReport":
                return ok(save(p, student));
            case "studyRank":
                return ok(rank(p.get("reportType"), student));
            case "quit":
                return ok(0);
            default:
                return null;
        }
    }

    private static JsonObject course() {
        JsonObject o = new JsonObject();
        o.addProperty("isOpen", 1);
        o.addProperty("studyCourseId", 1);
        BackendServer.courseState(o, "1");
        return o;
    }

    /** One question a letter: its sound and four lower-case letters, the right one at a place that moves. */
    private static JsonArray listen(JsonArray letters) {
        JsonArray rows = new JsonArray();
        for (int i = 0; i < letters.size(); i++) {
            JsonObject letter = letters.get(i).getAsJsonObject();
            JsonObject q = new JsonObject();
            q.add("id", letter.get("id"));
            q.add("enAudio", letter.get("audio"));
            int right = i % 4 + 1;
            for (int op = 1; op <= 4; op++) {
                int from = (i + op - right + letters.size() * 4) % letters.size();
                q.add("option" + op, letters.get(from).getAsJsonObject().get("lowerName"));
            }
            q.addProperty("rightOption", right);
            rows.add(q);
        }
        return rows;
    }

    private static JsonObject save(Map<String, String> p, JsonObject student) {
        JsonArray records = BackendServer.data.getAsJsonObject("reports").getAsJsonArray("studyLetterReport/list");
        JsonObject r = new JsonObject();
        r.addProperty("id", 1000 + records.size());
        r.add("studentId", student.get("id"));
        r.add("sname", student.get("sname"));
        r.addProperty("reportTitle", p.get("reportTitle"));
        r.addProperty("reportType", Integer.parseInt(p.get("reportType")));
        r.addProperty("examNum", Integer.parseInt(p.get("examSum")));
        r.addProperty("score", Double.parseDouble(p.get("score")));
        r.addProperty("scoreDetail", p.get("scoreDetail"));
        r.addProperty("reportContent", p.get("reportContent"));
        int seconds = Integer.parseInt(p.get("actualDuration"));
        r.addProperty("actualDuration", String.format("%02d:%02d", seconds / 60, seconds % 60));
        r.addProperty("examTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        records.add(r);
        return r;
    }

    /** studyLetterReport/*: the records as ReportHandler answers them; a record's result from what it kept. */
    static class Reports extends ReportHandler {

        Reports() {
            super("studyLetterReport");
        }

        @Override
        JsonObject handle(String action, Map<String, String> p, JsonObject student) {
            JsonObject r = null;
            for (JsonElement e : BackendServer.data.getAsJsonObject("reports").getAsJsonArray("studyLetterReport/list")) {
                r = e.getAsJsonObject().get("id").getAsString().equals(p.get("reportId")) ? e.getAsJsonObject() : r;
            }
            if (!action.startsWith("find") || r == null) {
                return super.handle(action, p, student);
            }
            int type = r.get("reportType").getAsInt();
            JsonArray questions = listen(BackendServer.section("letters"));
            JsonArray rows = new JsonArray();
            for (JsonElement e : JsonParser.parseString(r.get("reportContent").getAsString()).getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                JsonObject row = a.deepCopy();
                if (type == 3) { // the option chosen (0: none) against the question's right one
                    for (JsonElement q : questions) {
                        row = q.getAsJsonObject().get("id").getAsString().equals(a.get("id").getAsString()) ? q.getAsJsonObject().deepCopy() : row;
                    }
                    int op = a.has("op") ? a.get("op").getAsInt() : 0;
                    int right = row.get("rightOption").getAsInt();
                    row.addProperty("selectedOption", op);
                    row.addProperty("rightOptionStr", "ABCD".substring(right - 1, right));
                    row.addProperty("examResult", op == 0 ? 0 : op == right ? 1 : 2);
                } else if (type > 3) { // the letter written (6), or the recording and its score (4, 5; failed below 50)
                    row = BackendServer.find("letters", "id", a.get("id").getAsString()).deepCopy();
                    JsonElement done = a.get(type == 6 ? "writeWord" : "score");
                    row.addProperty("writeWord", type == 6 && done != null ? done.getAsString() : a.has("soundUrl") ? a.get("soundUrl").getAsString() : "");
                    row.addProperty("score", type == 6 || done == null ? 0 : done.getAsDouble());
                    boolean right = type == 6 ? done != null && done.getAsString().equals(row.get("lowerName").getAsString()) : done != null && done.getAsDouble() >= 50;
                    row.addProperty("examResult", done == null ? 0 : right ? 1 : 2);
                }
                rows.add(row);
            }
            JsonObject o = r.deepCopy();
            o.add(type < 3 ? "resultList" : "listenEnList", rows);
            return ok(o);
        }
    }

    /** The best report of each student for the test type, highest score first, and the student's place. */
    private static JsonObject rank(String reportType, JsonObject student) {
        List<JsonObject> best = new ArrayList<>();
        for (JsonElement e : BackendServer.data.getAsJsonObject("reports").getAsJsonArray("studyLetterReport/list")) {
            JsonObject r = e.getAsJsonObject();
            if (!r.has("sname") || !reportType.equals(r.get("reportType").getAsString())) {
                continue;
            }
            JsonObject same = null;
            for (JsonObject b : best) {
                if (b.get("studentId").equals(r.get("studentId"))) {
                    same = b;
                }
            }
            if (same == null || same.get("score").getAsDouble() < r.get("score").getAsDouble()) {
                best.remove(same);
                best.add(r);
            }
        }
        best.sort((a, b) -> Double.compare(b.get("score").getAsDouble(), a.get("score").getAsDouble()));
        JsonArray rows = new JsonArray();
        String mine = "暂无排名";
        for (int i = 0; i < best.size(); i++) {
            rows.add(best.get(i));
            if (best.get(i).get("studentId").equals(student.get("id"))) {
                mine = "第" + (i + 1) + "名";
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("myRankInfo", mine);
        o.add("rankList", rows);
        return o;
    }
}
