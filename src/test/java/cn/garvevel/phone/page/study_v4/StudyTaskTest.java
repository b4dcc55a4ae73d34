/*
 * Tests the study-task calendar and the class schedule, both reached from MainActivity buttons.
 * Robolectric only records a started intent, so each test builds the next activity from
 * shadowOf(main).getNextStartedActivity(). tapDay finds a calendar cell by the Calendar object in
 * its tag and clicks it. After each tap the test waits for the server's answer for that day.
 */
package cn.garvevel.phone.page.study_v4;

import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.MainActivity;
import cn.garvevel.phone.page.student_v4.StudentCoursePlanActivity;
import cn.garvevel.phone.page.study_v4.phrase.StudyPhraseActivity;
import com.haibin.calendarview.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The study-task calendar (today's reviews and plans, a past day's count) and the class schedule. */
@RunWith(RobolectricTestRunner.class)
public class StudyTaskTest {

    @Test
    public void todaysPlansOpenTheirScreenAndAPastDayShowsItsCount() throws Exception {
        StudySignIn.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.toStudyTask).performClick();
        StudyTaskActivity task = Robolectric.buildActivity(StudyTaskActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView phraseStat = task.findViewById(R.id.phraseReviewStat);
        // The word stat is read without its own wait, because it is filled by the time the phrase
        // stat is.
        await(() -> "(1+0)".equals(phraseStat.getText().toString()));
        assertEquals("(1+1)", ((TextView) task.findViewById(R.id.wordReviewStat)).getText().toString());

        LinearLayout phrasePlans = task.findViewById(R.id.phraseCourseList);
        assertEquals("人教版 七年级上册", ((TextView) phrasePlans.findViewById(R.id.courseName)).getText().toString());
        // Child 1 of the studyPlan container is the course's second plan.
        View secondPlan = ((ViewGroup) phrasePlans.findViewById(R.id.studyPlan)).getChildAt(1);
        assertEquals("Unit 1 > Section B", ((TextView) secondPlan.findViewById(R.id.bookmark)).getText().toString());
        secondPlan.findViewById(R.id.toStudy).performClick();
        // The tap only records the intent, so its planId and studyCourseId extras are read as
        // strings from it.
        Intent open = shadowOf(task).getNextStartedActivity();
        assertEquals(StudyPhraseActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("planId"));
        assertEquals("1", open.getStringExtra("studyCourseId"));

        // Tapping a day other than today switches the screen to that day's review counts.
        tapDay(task, 2026, 12, 10);
        TextView phraseDone = task.findViewById(R.id.phraseReviewNumOhter);
        await(() -> "已复习1个".equals(phraseDone.getText().toString()));
        assertEquals("已复习0个", ((TextView) task.findViewById(R.id.wordReviewNumOhter)).getText().toString());
    }

    @Test
    public void theScheduleShowsAClassWithItsSignInAndADayWithout() throws Exception {
        StudySignIn.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.topRightBtn).performClick();
        StudentCoursePlanActivity plan = Robolectric.buildActivity(StudentCoursePlanActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView signIn = plan.findViewById(R.id.signInTime);
        // The schedule first loads the current day, which has no class, so this wait marks the
        // screen as loaded before any tap.
        await(() -> plan.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        tapDay(plan, 2026, 12, 5);
        // The fifth has a class with sign-in and sign-out records. The twelfth has a class without
        // sign-in, and the eleventh has no class at all.
        await(() -> "签到时间：2026-12-05 18:25".equals(signIn.getText().toString()));
        assertEquals("已签退", ((TextView) plan.findViewById(R.id.status)).getText().toString());

        tapDay(plan, 2026, 12, 12);
        await(() -> "签到时间：未签到".equals(signIn.getText().toString()));
        assertEquals("未签到", ((TextView) plan.findViewById(R.id.status)).getText().toString());

        tapDay(plan, 2026, 12, 11);
        await(() -> plan.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
    }

    /** Taps the day's cell of the calendar (its month is the one shown). */
    private static void tapDay(Activity activity, int year, int month, int day) {
        View cell = find(activity.findViewById(R.id.mCalendarView), year, month, day);
        // find returns null when no cell carries that date, and this click then fails.
        cell.performClick();
    }

    private static View find(View v, int year, int month, int day) {
        // A tagged view is treated as a cell and its children are not searched; a non-matching
        // cell ends that branch.
        if (v.getTag() instanceof Calendar) {
            Calendar c = (Calendar) v.getTag();
            return c.getYear() == year && c.getMonth() == month && c.getDay() == day ? v : null;
        }
        // Non-group views run zero iterations. Groups are searched depth-first, and the first
        // match wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), year, month, day);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
