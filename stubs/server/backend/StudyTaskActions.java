// Part of the backend stand-in: answers study/studyTask (StudyHandler hands it on), the day of the
// study-task calendar.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;

/**
 * study/studyTask(findDate): for today the review counts (words, phrases and sentences from their
 * items' review state) and the student's word, phrase and sentence plans by
 * course; for another day how many words, phrases and sentences were studied on it (studyTimeStr).
 */
final class StudyTaskActions {

    private StudyTaskActions() {
    }

    static JsonObject handle(Map<String, String> p, JsonObject student) {
        String day = p.getOrDefault("findDate", "");
        JsonObject o = new JsonObject();
        boolean today = day.equals(LocalDate.now().toString());
        o.addProperty("isToday", today ? 1 : 0);
        for (String kind : new String[] {"word", "phrase", "sentence"}) {
            if (!today) {
                o.addProperty(kind + "ReviewNum", CourseSelectHandler.rows(kind + "s", "studyTimeStr", day).size());
                continue;
            }
            JsonObject stat = new JsonObject();
            stat.addProperty("todaySum", CourseSelectHandler.rows(kind + "s", "review", "today").size());
            stat.addProperty("overdueSum", CourseSelectHandler.rows(kind + "s", "review", "overdue").size());
            o.add(kind + "ReviewStat", stat);
            o.add(kind + "CourseList", courses(kind, student));
        }
        return Controller.ok(o);
    }

    /** The student's plans of this kind, grouped by course: courseName and kind + "Plan" rows. */
    private static JsonArray courses(String kind, JsonObject student) {
        JsonArray out = new JsonArray();
        for (JsonElement e : CourseSelectHandler.rows(kind + "Plans", "studentId", student.get("id").getAsString())) {
            JsonObject plan = e.getAsJsonObject();
            JsonObject course = null;
            for (JsonElement c : out) {
                if (c.getAsJsonObject().get("studyCourseId").equals(plan.get("studyCourseId"))) {
                    course = c.getAsJsonObject();
                }
            }
            if (course == null) {
                course = new JsonObject();
                course.add("studyCourseId", plan.get("studyCourseId"));
                course.add("courseName", plan.get("bookmark"));
                course.add(kind + "Plan", new JsonArray());
                out.add(course);
            }
            JsonObject row = new JsonObject();
            row.add("planId", plan.get("id"));
            row.add("studyCourseId", plan.get("studyCourseId"));
            row.add("lessonTitle", plan.get("lessonName"));
            row.add("progressNew", plan.get("progressNew"));
            course.getAsJsonArray(kind + "Plan").add(row);
        }
        return out;
    }
}
