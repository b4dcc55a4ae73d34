/*
 * Checks the grammar courses screen under Robolectric, from the DD placement test to the plans it
 * creates. beforeTest chains the steps most tests need. coursesStartingTheDdTest opens the
 * courses, switches to the plan tab and starts the DD test from its dialog. The four DD questions
 * are answered and the score tip is closed, then the first lesson's two-question before test is
 * taken. The tests go on from there to the lesson's practice, today's review list, the DD record
 * and its pages, and the error plan with its tests. They also cover a question whose timer runs
 * out and the error plan still chosen when the screen opens again. answer and start are the shared
 * drivers: answer picks the second option and waits for each question number, and start polls
 * until a tap has recorded the next screen's intent.
 */
package cn.garvevel.phone.page.study_v4.grammarCourses;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import cn.garvevel.phone.R;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import cn.garvevel.phone.page.MainActivity;
import cn.garvevel.phone.page.exam.ExamDdTextFragment;
import cn.garvevel.phone.page.exam.ExamTabFragment;
import cn.garvevel.phone.page.exam.ExamTabFragmentTest;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import com.google.android.material.tabs.TabLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The DD placement test, the plans it creates, a plan's before test to its result, and the error plans. */
@RunWith(RobolectricTestRunner.class)
public class StudyGrammarCoursesTest {

    @Test
    public void theDdTestCreatesThePlansWhoseBeforeTestIsScored() throws Exception {
        StudySignIn.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // beforeTest hands back the courses screen on the first lesson, with its before test
        // already at 50%.
        Activity courses = beforeTest(main);
        // The study button opens the lesson's point; its exam button then opens a two-question
        // practice.
        courses.findViewById(R.id.studyBg).performClick(); // the lesson's point: its video, then its practice
        Activity study = start(courses);
        StudySignIn.await(() -> study.findViewById(R.id.toExam) != null);
        study.findViewById(R.id.toExam).performClick();
        answer(study, 2);
        Activity practised = start(study);
        // Picking the second option on both questions scores 50, so one of the two counts as
        // wrong.
        StudySignIn.await(() -> "50".equals(((TextView) practised.findViewById(R.id.score)).getText().toString()));
        practised.finish();
        // Finishing the result page returns to the courses, which show the lesson's study progress
        // at 50%.
        StudySignIn.await(() -> "50%".equals(((TextView) courses.findViewById(R.id.studyProgress)).getText().toString()));
        courses.findViewById(R.id.toToday).performClick(); // the point answered wrong today is to review
        // Today's review list is expected to hold exactly the one point that was answered wrong.
        Activity today = start(courses);
        ListView points = today.findViewById(R.id.mListView);
        StudySignIn.await(() -> points.getAdapter() != null && points.getAdapter().getCount() == 1);
        assertEquals("一般现在时", ((TextView) points.getAdapter().getView(0, null, points).findViewById(R.id.grammarName)).getText().toString());

        main.tabLayout.getChildAt(MainActivity.TAB_EXAM).performClick(); // the DD test among the DD records
        StudySignIn.await(() -> StudySignIn.view(main, ExamTabFragment.class) != null);
        ((TabLayout) StudySignIn.view(main, ExamTabFragment.class).findViewById(R.id.mTabLayout)).getTabAt(9).view.performClick();
        // Tab 9 of the exam fragment holds the DD records.
        StudySignIn.await(() -> StudySignIn.view(main, ExamDdTextFragment.class) != null);
        ListView list = StudySignIn.view(main, ExamDdTextFragment.class).findViewById(R.id.mListView);
        StudySignIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);
        // The row at headers plus one is opened, the same row offset the grammar test uses for the
        // record just made.
        Activity paper = ExamTabFragmentTest.open(main, list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list));
        RecyclerView pages = paper.findViewById(R.id.mRecyclerView);
        // The paper has four pages, one for each DD question answered in beforeTest.
        StudySignIn.await(() -> pages != null && pages.getAdapter() != null && pages.getAdapter().getItemCount() == 4);
        RecyclerView.ViewHolder first = pages.getAdapter().createViewHolder(pages, pages.getAdapter().getItemViewType(0));
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) pages.getAdapter()).bindViewHolder(first, 0);
        // The first page shows "B", the second option that answer picked for every question.
        assertEquals("B", ((TextView) first.itemView.findViewById(R.id.selectedOptionResult)).getText().toString());
    }

    /** Opens the grammar courses, whose plan tab asks for the DD test first, and starts that test from it. */
    private static Activity coursesStartingTheDdTest(MainActivity main) throws Exception {
        // Opens the grammar courses from the main screen's button.
        main.findViewById(R.id.toStudyGrammarCourses).performClick();
        Activity courses = start(main);
        // "0" points grasped shows that the courses screen has loaded for a member who has no
        // plans yet.
        StudySignIn.await(() -> "0".equals(((TextView) courses.findViewById(R.id.graspNum)).getText().toString()));
        ((TabLayout) courses.findViewById(R.id.mTabLayout)).getTabAt(StudyGrammarCoursesActivity.TAB_PLAN).view.performClick();
        // Switching to the plan tab makes the screen ask for the DD test first, in a dialog
        // holding a start button.
        StudySignIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.toStartExamCourse) != null);
        // The start tap records the DD test's intent, which the caller builds with start.
        ShadowDialog.getLatestDialog().findViewById(R.id.toStartExamCourse).performClick();
        return courses;
    }

    /** Takes the DD test that creates the plans, then the first plan's before test (50: its point answered wrong). */
    private static Activity beforeTest(MainActivity main) throws Exception {
        Activity courses = coursesStartingTheDdTest(main);
        Activity dd = start(courses);
        // The DD test has four questions, and the last Next hands it in and finishes the test
        // screen.
        answer(dd, 4);
        StudySignIn.await(dd::isFinishing);

        // The score tip is waited for until it is both built and showing before its text is read.
        StudySignIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.mButton01) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(true, ((TextView) tip.findViewById(R.id.dialogMsg)).getText().toString().contains("本轮测试成绩为50分"));
        // Closing the tip loads the plans the DD test created, beginning with the first lesson.
        tip.findViewById(R.id.mButton01).performClick();
        StudySignIn.await(() -> "第1课 一般现在时".equals(((TextView) courses.findViewById(R.id.selectLesson)).getText().toString()));

        courses.findViewById(R.id.examBeforeBg).performClick();
        Activity before = start(courses);
        // The before test has two questions, and the same picks score 50 once more.
        answer(before, 2);
        Activity result = start(before);
        StudySignIn.await(() -> "50".equals(((TextView) result.findViewById(R.id.score)).getText().toString()));
        // Finishing the result page returns to the courses, where the before test's progress reads
        // 50%.
        result.finish();
        StudySignIn.await(() -> "50%".equals(((TextView) courses.findViewById(R.id.examBeforeProgress)).getText().toString()));

        return courses;
    }

    @Test
    public void aPointAnsweredWrongGetsAnErrorPlanWhoseTestAndPracticeAreScored() throws Exception {
        StudySignIn.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity courses = beforeTest(main);
        // Switching to the error plan puts its point in the lesson slot and starts the before test
        // again at 0%.
        courses.findViewById(R.id.toError).performClick();
        StudySignIn.await(() -> "一般现在时".equals(((TextView) courses.findViewById(R.id.selectLesson)).getText().toString())
                && "0%".equals(((TextView) courses.findViewById(R.id.examBeforeProgress)).getText().toString()));
        courses.findViewById(R.id.examBeforeBg).performClick();
        Activity before = start(courses);
        answer(before, 2);
        Activity result = start(before);
        StudySignIn.await(() -> "50".equals(((TextView) result.findViewById(R.id.score)).getText().toString()));
        result.finish();
        StudySignIn.await(() -> "50%".equals(((TextView) courses.findViewById(R.id.examBeforeProgress)).getText().toString()));
        courses.findViewById(R.id.studyBg).performClick(); // the point's video, then its practice
        Activity study = start(courses);
        StudySignIn.await(() -> study.findViewById(R.id.toExam) != null);
        study.findViewById(R.id.toExam).performClick();
        answer(study, 2);
        Activity practised = start(study);
        StudySignIn.await(() -> "50".equals(((TextView) practised.findViewById(R.id.score)).getText().toString()));
        practised.finish();
        StudySignIn.await(() -> "50%".equals(((TextView) courses.findViewById(R.id.studyProgress)).getText().toString()));
        courses.findViewById(R.id.examAfterBg).performClick(); // after the after test the plan picked again tells its points are learned
        Activity after = start(courses);
        answer(after, 2);
        start(after).finish();
        // Finishing the after test's result leads the courses to show a popup that lists the
        // plan's lessons.
        StudySignIn.await(() -> shadowOf(courses.getApplication()).getLatestPopupWindow() != null);
        ListView lessons = shadowOf(courses.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mListView);
        StudySignIn.await(() -> lessons.getAdapter() != null && lessons.getAdapter().getCount() == 1);
        // The plan has one lesson; picking it is what brings up the notice that its points are all
        // learned.
        shadowOf(lessons).performItemClick(0);
        StudySignIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Dialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("本课的语法知识点已全部学完，无需再次学习！", ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        assertEquals(courses, ((ContextWrapper) notice.getContext()).getBaseContext()); // a device shows an activity's dialog only
    }

    @Test
    public void aQuestionWhoseTimeRunsOutBeforeTheLastShowsTheLast() throws Exception {
        StudySignIn.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This test stops at the DD test itself rather than going through beforeTest.
        Activity courses = coursesStartingTheDdTest(main);
        Activity dd = start(courses);
        // The first two questions are skipped with "cannot" before the timer is tried on the
        // third.
        for (String number : new String[] {"1/4", "2/4"}) {
            StudySignIn.await(() -> number.equals(((TextView) dd.findViewById(R.id.questionCodenNum)).getText().toString()));
            LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
            dd.findViewById(R.id.toCannot).performClick();
        }
        // The third question's timer is waited for only once that question is on screen.
        StudySignIn.await(() -> "3/4".equals(((TextView) dd.findViewById(R.id.questionCodenNum)).getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91)); // the third question's 90 seconds run out
        assertEquals("4/4", ((TextView) dd.findViewById(R.id.questionCodenNum)).getText().toString()); // not handed in before the last
    }

    /** Picks the second option of each question and goes on; the last tap hands in. */
    private static void answer(Activity test, int questions) throws Exception {
        // questions must match the counter's total; with 2 the loop waits for "1/2" and then
        // "2/2".
        for (int i = 0; i < questions; i++) {
            String number = (i + 1) + "/" + questions;
            // The view is checked for null first, because the screen may not have inflated its
            // layout when polling starts.
            StudySignIn.await(() -> test.findViewById(R.id.questionCodenNum) != null
                    && number.equals(((TextView) test.findViewById(R.id.questionCodenNum)).getText().toString()));
            test.findViewById(R.id.question02).performClick();
            LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
            // On the last question this Next hands the test in instead of moving on.
            test.findViewById(R.id.toNext).performClick();
        }
    }

    private static Activity start(Activity from) throws Exception {
        // The one-element array lets the lambda keep the intent across polls.
        Intent[] next = new Intent[1];
        // Once an intent has been caught, the short-circuit stops further reads, because each read
        // would take the next intent off the queue.
        StudySignIn.await(() -> next[0] != null || (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Builds and runs the named activity with the caught intent, so its extras reach it.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(next[0].getComponent().getClassName()), next[0]).setup().get();
    }

    @Test
    public void theErrorPlanChosenIsShownWhenTheScreenOpensAgain() throws Exception {
        StudySignIn.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity courses = beforeTest(main);
        courses.findViewById(R.id.toError).performClick();
        // This bookmark label marks the error plan as the one chosen.
        StudySignIn.await(() -> "易错考点课程".equals(((TextView) courses.findViewById(R.id.selectBookMark)).getText().toString()));
        // The courses screen is closed and opened again from the main screen, so what it shows
        // must come from what was saved.
        courses.finish();
        main.findViewById(R.id.toStudyGrammarCourses).performClick();
        Activity again = start(main);
        StudySignIn.await(() -> "0".equals(((TextView) again.findViewById(R.id.graspNum)).getText().toString()));
        ((TabLayout) again.findViewById(R.id.mTabLayout)).getTabAt(StudyGrammarCoursesActivity.TAB_PLAN).view.performClick();
        // Once the plan tab has loaded, the error plan's point and bookmark are shown, not the
        // first plan's.
        StudySignIn.await(() -> "一般现在时".equals(((TextView) again.findViewById(R.id.selectLesson)).getText().toString()));
        assertEquals("易错考点课程", ((TextView) again.findViewById(R.id.selectBookMark)).getText().toString());
    }
}
