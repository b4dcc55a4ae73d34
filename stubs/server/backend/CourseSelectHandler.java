// Part of the backend stand-in: answers courseSelect/*, the textbook, unit and lesson lists of the
// app's course and lesson selectors.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * courseSelect/*: course types ("courseTypes"), textbooks ("textbooks", searched by bookname, paged,
 * openStatus 1 when the student has a course of it), the student's courses ("studyCourses" joined with
 * their textbook and the purchase state of "courses"), the oral master course's textbooks (those of its
 * "oralLessons"), a textbook's units ("units") and a unit's lessons ("lessons").
 */
class CourseSelectHandler extends Controller {

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        String bookname = p.getOrDefault("bookname", "");
        switch (action) {
            case "findCourseType":
                return ok(BackendServer.section("courseTypes"));
            case "findTextbookList":
                JsonArray books = new JsonArray();
                for (JsonElement e : BackendServer.section("textbooks")) {
                    JsonObject b = e.getAsJsonObject().deepCopy();
                    if (b.get("courseTypeId").getAsString().equals(p.get("courseTypeId")) && b.get("bookName").getAsString().contains(bookname)) {
                        b.addProperty("openStatus", course(student, b.get("textbookId")) == null ? 0 : 1);
                        books.add(b);
                    }
                }
                return ok(page(books, p));
            case "changeCourse":
                return ok(courses(student, "studyTypes", p.get("studyType"), bookname));
            case "findCourseForStudent":
                return ok(courses(student, null, null, ""));
            case "findOralTextbookForSelect":
                return ok(lessonTextbooks("oralLessons"));
            case "findNaturalTextbookForSelect":
                return ok(courses(student, "courseTypeId", "3", ""));
            case "findWordUnitForSelect":
            case "findPhraseUnitForSelect":
            case "findSentenceUnitForSelect":
            case "findLessonUnitForSelect":
            case "findReadUnitForSelect":
                return ok(rows("units", "textbookId", p.get("textbookId")));
            case "wordLesson":
            case "phraseLesson":
            case "sentenceLesson":
                return ok(rows("lessons", "unitId", p.get("unitId")));
            case "readLesson": // the unit's reading lessons, each by its id, as the reading report list's filter picks them
                return ok(byId(rows("readLessons", "unitId", p.get("unitId"))));
            case "findWriteLesson": // the textbook's writing lessons, each by its id, as the writing report list's filter picks them
                return ok(byId(rows("writeLessons", "textbookId", p.get("textbookId"))));
            default:
                return null;
        }
    }

    /** The items of a section whose key has this value (shared by the other handlers of part B). */
    static JsonArray rows(String section, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : BackendServer.section(section)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && v.getAsString().equals(value)) {
                out.add(e);
            }
        }
        return out;
    }

    /** Copies of the lessons, each with its lessonId as id (the lesson filters read the id). */
    private static JsonArray byId(JsonArray lessons) {
        JsonArray out = new JsonArray();
        for (JsonElement e : lessons) {
            JsonObject lesson = e.getAsJsonObject().deepCopy();
            lesson.add("id", lesson.get("lessonId"));
            out.add(lesson);
        }
        return out;
    }

    /** The textbooks of a course's lessons (the oral master course's volumes), in the order of the textbooks. */
    private static JsonArray lessonTextbooks(String lessons) {
        JsonArray out = new JsonArray();
        for (JsonElement e : BackendServer.section("textbooks")) {
            if (rows(lessons, "textbookId", e.getAsJsonObject().get("textbookId").getAsString()).size() > 0) {
                out.add(e);
            }
        }
        return out;
    }

    /** The student's course of this textbook, or null. */
    private static JsonObject course(JsonObject student, JsonElement textbookId) {
        for (JsonElement e : BackendServer.section("studyCourses")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("studentId").equals(student.get("id")) && c.get("textbookId").equals(textbookId)) {
                return c;
            }
        }
        return null;
    }

    /**
     * The student's courses whose textbook has key = value or value among key's list (any when key
     * is null) and a name with bookname.
     */
    private static JsonArray courses(JsonObject student, String key, String value, String bookname) {
        JsonArray out = new JsonArray();
        for (JsonElement e : BackendServer.section("textbooks")) {
            JsonObject book = e.getAsJsonObject();
            JsonObject c = course(student, book.get("textbookId"));
            JsonElement v = book.get(key == null ? "textbookId" : key);
            boolean match = key == null || (v.isJsonArray() ? v.getAsJsonArray().contains(new JsonPrimitive(Integer.valueOf(value))) : v.getAsString().equals(value));
            if (c != null && match && book.get("bookName").getAsString().contains(bookname)) {
                JsonObject row = book.deepCopy();
                row.add("studyCourseId", c.get("studyCourseId"));
                BackendServer.courseState(row, c.get("studyCourseId").getAsString());
                int status = row.get("courseStatus").getAsInt();
                row.addProperty("statusBtn", status > 0 ? "正式课程" : status == 0 ? "试学课程" : "已退款");
                out.add(row);
            }
        }
        return out;
    }

    /**
     * A unit's lessons for LessonSelectPopup (study{Word,Phrase,Sentence}/findPlanAndLesson), each with
     * the student's plan of it in the plans section (planId 0: not joined, so the trial check meets it).
     */
    static JsonArray lessons(String plans, String unitId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows("lessons", "unitId", unitId)) {
            JsonObject lesson = e.getAsJsonObject().deepCopy();
            lesson.add("lessonId", lesson.get("id"));
            lesson.add("lessonTitleSub", lesson.get("lessonTitle"));
            lesson.addProperty("planId", 0);
            lesson.addProperty("progressNew", 0);
            for (JsonElement plan : rows(plans, "lessonId", lesson.get("id").getAsString())) {
                if (plan.getAsJsonObject().get("unitId").getAsString().equals(unitId)) {
                    lesson.add("planId", plan.getAsJsonObject().get("id"));
                    lesson.add("progressNew", plan.getAsJsonObject().get("progressNew"));
                }
            }
            out.add(lesson);
        }
        return out;
    }
}
