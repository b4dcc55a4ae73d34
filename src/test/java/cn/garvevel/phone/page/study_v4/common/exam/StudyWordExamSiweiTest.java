/*
 * Tests a word plan's before and after tests, using the open, page and started helpers of
 * StudyPlanTest. The flow is: take the test question by question, let it finish, then read the
 * score where the plan or the after-test report shows it. Taps on toNext must be over a second
 * apart because FastClickGuard drops quicker ones, which is why each tap is preceded by a wait.
 * The scores checked are the right answers as a share of all questions.
 */
package cn.garvevel.phone.page.study_v4.common.exam;

import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static cn.garvevel.phone.page.study_v4.word.plan.StudyPlanTest.open;
import static cn.garvevel.phone.page.study_v4.word.plan.StudyPlanTest.page;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.report_v4.word.study.ReportWordStudyAfterActivity;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.page.study_v4.word.StudyWordActivity;
import cn.garvevel.phone.page.study_v4.word.plan.StudyPlanFragment;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A word plan's before and after tests, question by question, scored by the server and shown. */
@RunWith(RobolectricTestRunner.class)
public class StudyWordExamSiweiTest {

    @Test
    public void planShowsItsBeforeTestResultWithTheAnswerCard() throws Exception {
        StudySignIn.signIn();
        StudyWordActivity words = open(1);
        View plan = page(words, StudyPlanFragment.class);
        // prepareSum reading "(3)" shows the plan has loaded.
        await(() -> "(3)".equals(((TextView) plan.findViewById(R.id.prepareSum)).getText().toString()));
        // This plan's before test has already been taken, so the tap opens the result screen
        // instead of the test.
        plan.findViewById(R.id.examBeforeBg).performClick();
        Intent next = shadowOf(words).getNextStartedActivity();
        assertEquals(StudyExamSiweiResultActivity.class.getName(), next.getComponent().getClassName());
        StudyExamSiweiResultActivity result = Robolectric.buildActivity(StudyExamSiweiResultActivity.class, next).setup().get();
        // The score comes from the server, so it is awaited before the answer card is read.
        await(() -> "66".equals(((TextView) result.findViewById(R.id.score)).getText().toString()));
        ListView rows = result.findViewById(R.id.mListView);
        View third = rows.getAdapter().getView(3, null, rows); // the catalog row comes first
        assertEquals("n. 书桌", ((TextView) third.findViewById(R.id.question)).getText().toString());
        assertEquals("A", ((TextView) third.findViewById(R.id.input)).getText().toString());
        // The card row shows the option chosen next to the right one, here a wrong answer.
        assertEquals("C", ((TextView) third.findViewById(R.id.rightAnswer)).getText().toString());
    }

    @Test
    public void afterTestNeedsAChoiceAndItsScoreReachesThePlansAfterTests() throws Exception {
        StudySignIn.signIn();
        StudyWordExamSiweiActivity test = startAfterTest();
        TextView question = test.findViewById(R.id.question);
        // The first question is awaited before tapping, because toNext needs a loaded question to
        // check for an answer.
        await(() -> "1、n. 苹果".equals(question.getText().toString()));
        assertEquals("学后测试", ((TextView) test.findViewById(R.id.title)).getText().toString());
        LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
        test.findViewById(R.id.toNext).performClick();
        // Tapping next with no option chosen only shows a toast and stays on the question.
        assertEquals("请先完成答题！", ShadowToast.getTextOfLatestToast());

        // meaning to word: apple, book, desk are options 1-3; word to meaning likewise; the last answer is wrong
        int[] choices = {R.id.questionBtn01, R.id.questionBtn02, R.id.questionBtn03, R.id.questionBtn01, R.id.questionBtn02, R.id.questionBtn01};
        for (int choice : choices) {
            // Each choice is tapped, then the test waits over a second before tapping next.
            test.findViewById(choice).performClick();
            LockSupport.parkNanos(1_050_000_000L);
            test.findViewById(R.id.toNext).performClick();
        }
        // The sixth next ends the test, sends the answers, and finishes the activity.
        await(test::isFinishing);

        View row = afterTestReportRow();
        // Five right out of six is 83.3, shown as 83.
        assertEquals("83分", ((TextView) row.findViewById(R.id.score)).getText().toString());
        assertEquals("答对5题，答错1题", ((TextView) row.findViewById(R.id.scoreDetail)).getText().toString());
    }

    @Test
    public void afterTestWhoseTimeRunsOutSendsTheAnswersGiven() throws Exception {
        StudySignIn.signIn();
        StudyWordExamSiweiActivity test = startAfterTest();
        await(() -> "1、n. 苹果".equals(((TextView) test.findViewById(R.id.question)).getText().toString()));
        test.findViewById(R.id.questionBtn01).performClick(); // apple: the one answer, right
        // Only one question was answered, so the server counts the five unanswered ones as wrong.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(302)); // the 300 seconds run out
        await(test::isFinishing);

        View row = afterTestReportRow();
        // With one right answer out of six, the detail shows one right and five wrong.
        assertEquals("答对1题，答错5题", ((TextView) row.findViewById(R.id.scoreDetail)).getText().toString());
    }

    /** The word plan's after test (plan 1, lesson 1) as the plan opens it. */
    private static StudyWordExamSiweiActivity startAfterTest() {
        Map<String, Object> planInfo = new HashMap<>();
        // planId and lessonId are put in as Doubles (1.0, not 1) in the Serializable planInfo map.
        planInfo.put("planId", 1.0);
        planInfo.put("lessonId", 1.0);
        // pager_type 1 with studyMode 3 opens the after test, which the title assertion confirms.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyWordExamSiweiActivity.class)
                .putExtra("planInfo", (java.io.Serializable) planInfo).putExtra("pager_type", 1)
                .putExtra("studyMode", 3).putExtra("studyCourseId", "1");
        return Robolectric.buildActivity(StudyWordExamSiweiActivity.class, intent).setup().get();
    }

    /** The first row of the after tests' report (report 1), once it has loaded. */
    private static View afterTestReportRow() throws Exception {
        Map<String, Object> report = new HashMap<>();
        // The report map carries only its id, as a Double.
        report.put("id", 1.0);
        ReportWordStudyAfterActivity after = Robolectric.buildActivity(ReportWordStudyAfterActivity.class,
                new Intent().putExtra("reportMap", (java.io.Serializable) report).putExtra("studyMode", 3)).setup().get();
        ListView list = after.findViewById(R.id.mListView);
        // The adapter count includes header rows, so the wait needs more rows than headers,
        // meaning at least one data row.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        // Position getHeaderViewsCount() is the first data row, after the headers.
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    @Test
    public void aJoinedLessonsPlanTakesItsBeforeTestAndShowsTheScore() throws Exception {
        StudySignIn.signIn();
        StudyWordActivity words = open(1);
        View plan = page(words, StudyPlanFragment.class);
        await(() -> "(3)".equals(((TextView) plan.findViewById(R.id.prepareSum)).getText().toString()));
        plan.findViewById(R.id.toSelectLesson).performClick();
        android.widget.ExpandableListView units = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.mExpandableListView);
        android.widget.ExpandableListAdapter adapter = units.getExpandableListAdapter();
        await(() -> adapter.getGroupCount() == 2);
        units.performItemClick(adapter.getGroupView(0, false, null, units), 0, 0);
        await(() -> units.isGroupExpanded(0));
        // Flat position 2 is Section B: the first unit is at 0 and expanded, its child 0 at 1, and
        // its child 1 at 2.
        units.performItemClick(adapter.getChildView(0, 1, false, null, units), 2, 1); // Section B
        // Choosing a lesson asks for confirmation, and the positive button joins the lesson to the
        // plan.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // After joining, the before score resets to untested and prepareSum drops to "(2)", so
        // both are awaited.
        await(() -> "未测".equals(((TextView) plan.findViewById(R.id.examBeforeScore)).getText().toString())
                && "(2)".equals(((TextView) plan.findViewById(R.id.prepareSum)).getText().toString()));

        plan.findViewById(R.id.examBeforeBg).performClick();
        StudyWordExamSiweiActivity test = Robolectric.buildActivity(StudyWordExamSiweiActivity.class,
                cn.garvevel.phone.page.study_v4.word.plan.StudyPlanTest.started(words)).setup().get();
        // The first question comes from the newly joined lesson.
        await(() -> "1、n. 钢笔".equals(((TextView) test.findViewById(R.id.question)).getText().toString()));
        for (int choice : new int[] {R.id.questionBtn01, R.id.questionBtn02, R.id.questionBtn01, R.id.questionBtn01}) { // pen's meaning wrong
            test.findViewById(choice).performClick();
            LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
            test.findViewById(R.id.toNext).performClick();
        }
        await(test::isFinishing);
        // Three right out of four is 75, shown back on the plan screen once the test finishes.
        await(() -> "75分".equals(((TextView) plan.findViewById(R.id.examBeforeScore)).getText().toString()));
        assertEquals("前测正确：1", ((TextView) plan.findViewById(R.id.graspSum)).getText().toString());
    }
}
