// Part of the backend stand-in (see BackendServer): answers studyGrammarError/*, the course of the
// student's error-prone grammar points (易错考点课程): its plans, their study and their tests.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * One error plan (seed section grammarErrorPlans) for each grammar point the student answered wrong
 * in a saved grammar plan test (grammarPlanExams); its before, practice and after tests are scored
 * and kept as those of the grammar course's plans are (GrammarCourseHandler).
 */
class GrammarErrorHandler extends GrammarCourseHandler {

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        JsonObject course = course(student);
        switch (action) {
            case "index":
                JsonArray plans = plans(student);
                JsonObject index = new JsonObject();
                if (plans.size() == 0) {
                    return ok(index);
                }
                BackendServer.courseState(index, course.get("studyCourseId").getAsString());
                index.addProperty("courseName", "易错考点课程");
                listed(index, plans, p);
                return ok(index);
            case "findBeforeAfter":
                return ok(questions(BackendServer.find("grammarErrorPlans", "id", p.get("planId"))));
            case "findStudyTask":
                return ok(tasks(BackendServer.find("grammarErrorPlans", "id", p.get("planId")), course));
            case "findQuestionPractice":
                return super.handle(action, p, student);
            case "saveExamBefore":
            case "saveExamPractice":
            case "saveExamAfter":
                return save(action, p, "grammarErrorPlans");
            default:
                return null;
        }
    }

    /** The student's error plans, first adding one for each point answered wrong that has none yet. */
    private static JsonArray plans(JsonObject student) {
        JsonArray plans = BackendServer.section("grammarErrorPlans");
        for (JsonElement e : BackendServer.section("grammarPlanExams")) {
            for (JsonElement q : e.getAsJsonObject().getAsJsonArray("modellist")) {
                JsonObject question = q.getAsJsonObject();
                JsonArray taskIds = new JsonArray();
                taskIds.add(question.get("taskId"));
                boolean planned = false;
                for (JsonElement plan : plans) {
                    planned |= plan.getAsJsonObject().get("studentId").equals(student.get("id")) && plan.getAsJsonObject().get("taskIds").equals(taskIds);
                }
                if (!planned && !question.get("selectedOption").equals(question.get("rightOption"))) {
                    JsonObject plan = plan(plans.size() + 1, student, BackendServer.find("grammarTasks", "id", question.get("taskId").getAsString()).get("grammarName"));
                    plan.add("taskIds", taskIds);
                    plans.add(plan);
                }
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : plans) {
            if (e.getAsJsonObject().get("studentId").equals(student.get("id"))) {
                rows.add(e);
            }
        }
        return rows;
    }
}
