// Part of the backend stand-in (see BackendServer): answers studyPhrase/*, studySentence/* and their
// *Other/*, the phrase and sentence plans.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * studyPhrase/*, studyPhraseOther/*, studySentence/*, studySentenceOther/*: a phrase or sentence
 * plan (seed sections phrasePlans/phrases, sentencePlans/sentences), its step counts, the step
 * screens' items one by one, the step reports the app saves, and the review counts and lists.
 */
class StudyPlanHandler extends Controller {

    private final String kind;

    /** kind: "phrase" or "sentence". */
    StudyPlanHandler(String kind) {
        this.kind = kind;
    }

    private JsonObject plan(Map<String, String> p) {
        JsonArray plans = BackendServer.section(kind + "Plans");
        JsonObject plan = BackendServer.find(kind + "Plans", "id", p.getOrDefault("planId", p.getOrDefault("studyPlanId", "0")));
        return plan != null ? plan : plans.get(0).getAsJsonObject();
    }

    private JsonArray items(JsonObject plan) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : BackendServer.section(kind + "s")) {
            if (e.getAsJsonObject().get("lessonId").equals(plan.get("lessonId"))) {
                rows.add(e);
            }
        }
        return rows;
    }

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        String name = Character.toUpperCase(kind.charAt(0)) + kind.substring(1);
        JsonObject plan = plan(p);
        switch (action) {
            case "index":
                JsonObject d = new JsonObject();
                for (String k : new String[] {"studyCourseId", "textbookId", "bookmark", "lessonName"}) {
                    d.add(k, plan.get(k));
                }
                BackendServer.courseState(d, plan.get("studyCourseId").getAsString());
                JsonObject studyPlan = plan.deepCopy();
                studyPlan.remove("reports");
                d.add("studyPlan", studyPlan);
                d.add("planId", plan.get("id"));
                return ok(d);
            case "findPlanAndLesson":
                return ok(CourseSelectHandler.lessons(kind + "Plans", p.get("unitId")));
            case "findTaskSum":
            case "findMemorySum":
            case "findListenSum":
            case "findTranslateSum":
                return ok(items(plan).size());
            case "review":
                JsonObject r = new JsonObject();
                r.add("taskList", items(plan));
                return ok(r);
            case "prepare":
            case "offline":
            case "write":
            case "speak":
                return ok(task(plan, action, 0));
            case "prepareNext":
            case "offlineNext":
            case "writeNext":
            case "speakNext":
                return ok(task(plan, action.substring(0, action.length() - 4), Integer.parseInt(p.get("currentNum"))));
            default:
                if (action.startsWith("saveReport")) {
                    JsonObject kept = report(plan, p.get("studyType"));
                    for (Map.Entry<String, String> e : p.entrySet()) {
                        if (e.getValue().matches("-?\\d+") && !e.getKey().startsWith("report")) {
                            kept.addProperty(e.getKey(), Integer.parseInt(e.getValue()));
                        } else {
                            kept.addProperty(e.getKey(), e.getValue());
                        }
                    }
                    return ok(new JsonObject());
                }
                if (action.equals("findReview")) {
                    String[] types = {"", "laoji", "future", "today", "learned"};
                    String type = types[Integer.parseInt(p.getOrDefault("findType", "0"))];
                    JsonArray rows = new JsonArray();
                    for (JsonElement e : BackendServer.section(kind + "s")) {
                        JsonObject i = e.getAsJsonObject().deepCopy();
                        String lesson = p.getOrDefault("lessonId", "");
                        if ((type.isEmpty() || type.equals(i.get("review").getAsString()) || type.equals("laoji") && i.get("isLaoji").getAsInt() == 1)
                                && (lesson.isEmpty() || lesson.equals(i.get("lessonId").getAsString()))) {
                            i.add(kind + "Name", i.get(kind.equals("phrase") ? "pname" : "sname"));
                            i.add(kind + "Translate", i.get("translation"));
                            i.add("taskTitle", plan.get("lessonName"));
                            rows.add(i);
                        }
                    }
                    return ok(page(rows, p));
                }
                if (action.equals("find" + name + "ReviewStat")) {
                    return ok(reviewStat());
                }
                return null;
        }
    }

    /** The step's item at currentNum with the step's report (kept per studyType). */
    private JsonObject task(JsonObject plan, String step, int currentNum) {
        String type = String.valueOf(java.util.Arrays.asList("prepare", "offline", "write", "speak").indexOf(step) + 6);
        JsonArray items = items(plan);
        JsonObject t = items.get(Math.min(currentNum, items.size() - 1)).getAsJsonObject().deepCopy();
        t.addProperty("currentNum", currentNum);
        t.addProperty("isEnd", currentNum >= items.size() - 1 ? 1 : 0);
        JsonObject report = report(plan, type);
        report.addProperty("totalTask", items.size());
        t.add("studyReport", report);
        return t;
    }

    private JsonObject report(JsonObject plan, String type) {
        JsonObject reports = plan.getAsJsonObject("reports");
        if (!reports.has(type)) {
            JsonObject r = new JsonObject();
            r.addProperty("id", plan.get("id").getAsInt() * 100 + Integer.parseInt(type));
            r.add("lessonId", plan.get("lessonId"));
            r.add("studyPlanId", plan.get("id"));
            r.addProperty("studyType", Integer.parseInt(type));
            r.addProperty("reportTitle", plan.get("lessonName").getAsString());
            r.addProperty("newTask", 0);
            r.addProperty("completeTask", 0);
            r.addProperty("studyDuration", 0);
            r.addProperty("studyDurationStr", "00:00");
            r.addProperty("reportContent", "");
            reports.add(type, r);
        }
        return reports.getAsJsonObject(type);
    }

    private JsonObject reviewStat() {
        int today = 0, future = 0, laoji = 0;
        JsonArray all = BackendServer.section(kind + "s");
        for (JsonElement e : all) {
            JsonObject i = e.getAsJsonObject();
            today += "today".equals(i.get("review").getAsString()) ? 1 : 0;
            future += "future".equals(i.get("review").getAsString()) ? 1 : 0;
            laoji += i.get("isLaoji").getAsInt();
        }
        JsonObject s = new JsonObject();
        s.addProperty("totalSum", all.size());
        s.addProperty("todayStudySum", 0);
        s.addProperty("futureSum", future);
        s.addProperty("laojiSum", laoji);
        s.addProperty("todaySum", today);
        s.addProperty("overdueSum", 0);
        return s;
    }
}
