/*
 * Checks the phrase test tab under Robolectric. The list holds one untaken and one taken test: the
 * taken one opens its saved answers, and the untaken one starts a two-question test. A second case
 * answers that test with one wrong phrase, follows the review dialog into memorizing it, then
 * checks the reloaded row. A third case changes the list filter twice in quick succession and
 * expects the last choice to win. The test rebuilds started activities from the intents that
 * getNextStartedActivity returns, and reuses the entry test's helpers for picking, choosing and
 * spelling.
 */
package cn.garvevel.phone.page.study_v4.phrase.exam;

import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamResultActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyPhraseTestActivity;
import cn.garvevel.phone.page.study_v4.phrase.StudyPhraseActivity;
import cn.garvevel.phone.page.study_v4.phrase.enter.ExamListFragmentTest;
import cn.garvevel.phone.page.study_v4.phrase.test.card.PhraseReportFragment;
import cn.garvevel.phone.page.study_v4.phrase.test.card.StudyPhraseTestMemory;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The phrase test tab lists the student's tests; a test taken with a wrong answer leads to memorizing that phrase, and the test shows reviewed. */
@RunWith(RobolectricTestRunner.class)
public class StudyPhraseExamListTest {

    @Test
    public void testTabListsTestsAndOpensOne() throws Exception {
        StudySignIn.signIn();
        // pageCode is 2 here, where the entry test uses 3; the tab is then found by fragment type.
        StudyPhraseActivity home = Robolectric.buildActivity(StudyPhraseActivity.class, new Intent()
                .putExtra("pageCode", 2).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        View tab = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            tab = f instanceof StudyPhraseExamList ? f.getView() : tab;
        }
        // tab stays null if no StudyPhraseExamList is added, and this lookup then throws
        // NullPointerException.
        ListView list = tab.findViewById(R.id.mListView);
        // Row 0 must be the untaken test and row 1 the taken one; the asserts below rely on that
        // order.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View untaken = list.getAdapter().getView(0, null, list);
        assertEquals("Unit 1 短语同步检测", ((TextView) untaken.findViewById(R.id.examTitle)).getText().toString());
        assertEquals("未考", ((TextView) untaken.findViewById(R.id.status)).getText().toString());
        View taken = list.getAdapter().getView(1, null, list);
        assertEquals("已考", ((TextView) taken.findViewById(R.id.status)).getText().toString());
        assertEquals("无需复习", ((TextView) taken.findViewById(R.id.reviewStatus)).getText().toString());
        taken.findViewById(R.id.toExam).performClick(); // its details: the answers it kept
        // getNextStartedActivity removes the oldest recorded intent, so this read takes the result
        // screen's intent and the later read takes the test's.
        StudyExamResultActivity result = Robolectric.buildActivity(StudyExamResultActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView answers = result.findViewById(R.id.mListView);
        await(() -> answers.getAdapter() != null && answers.getAdapter().getCount() == 1);
        assertEquals("get up", ((TextView) answers.getAdapter().getView(0, null, answers).findViewById(R.id.rightAnswer)).getText().toString());

        // The untaken row built earlier keeps its click listener, so it still starts the test.
        untaken.findViewById(R.id.toExam).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(StudyPhraseTestActivity.class.getName(), started.getComponent().getClassName());
        StudyPhraseTestActivity test = Robolectric.buildActivity(StudyPhraseTestActivity.class, started).setup().get();
        TextView question = test.findViewById(R.id.question);
        await(() -> "看".equals(question.getText().toString()));
        // Two questions here, against three in the entry test.
        assertEquals("1/2", ((TextView) test.findViewById(R.id.questionCode)).getText().toString());
    }

    @Test
    public void wrongPhraseOfATestIsMemorizedAndTheTestShowsReviewed() throws Exception {
        StudySignIn.signIn();
        StudyPhraseActivity home = Robolectric.buildActivity(StudyPhraseActivity.class, new Intent()
                .putExtra("pageCode", 2).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        ListView list = tab(home).findViewById(R.id.mListView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.getAdapter().getView(0, null, list).findViewById(R.id.toExam).performClick();
        StudyPhraseTestActivity test = Robolectric.buildActivity(StudyPhraseTestActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TextView question = test.findViewById(R.id.question);
        await(() -> "看".equals(question.getText().toString()));
        // The first answer is picked in phrase order and the second out of order, so one is right
        // and one wrong, as the reloaded row later shows.
        ExamListFragmentTest.pick(test.findViewById(R.id.mRecyclerViewAnswer), "look", "at");
        LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
        test.findViewById(R.id.toNext).performClick();
        await(() -> "许多".equals(question.getText().toString()));
        ExamListFragmentTest.pick(test.findViewById(R.id.mRecyclerViewAnswer), "of", "lot", "a");
        LockSupport.parkNanos(1_050_000_000L);
        test.findViewById(R.id.toNext).performClick();

        // the saved result names the wrong phrase: "review now" memorizes it
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.mButton01) != null);
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        // idleFor moves the main looper clock three minutes ahead and runs every task due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3)); // the test's time runs out while the dialog is read
        // assertSame fails if any other dialog became the latest meanwhile.
        assertSame(shown, ShadowDialog.getLatestDialog()); // and it is not handed in again
        ShadowDialog.getLatestDialog().findViewById(R.id.mButton01).performClick();
        StudyPhraseTestMemory memory = Robolectric.buildActivity(StudyPhraseTestMemory.class,
                shadowOf(test).getNextStartedActivity()).setup().get();
        await(() -> memory.findViewById(R.id.pname) != null && "a lot of".equals(((TextView) memory.findViewById(R.id.pname)).getText().toString()));
        LockSupport.parkNanos(1_050_000_000L);
        memory.findViewById(R.id.studyRemember).performClick();
        // Tapping studyRemember brings up an AlertDialog, and its positive button leads on to the
        // meaning and spelling steps.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ExamListFragmentTest.choose(memory, "许多");
        // One word goes into each spelling box, in phrase order.
        ExamListFragmentTest.spell(memory, "a", "lot", "of");
        // The memorizing steps end when a PhraseReportFragment fills fl_change.
        await(() -> memory.getSupportFragmentManager().findFragmentById(R.id.fl_change) instanceof PhraseReportFragment);
        assertEquals("1", ((TextView) memory.findViewById(R.id.selectCode)).getText().toString()); // 1 of 1 tested, not 2

        // A rebuilt phrase activity loads the list again, so the row shows the stored score and
        // review state.
        StudyPhraseActivity again = Robolectric.buildActivity(StudyPhraseActivity.class, new Intent()
                .putExtra("pageCode", 2).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        ListView listAgain = tab(again).findViewById(R.id.mListView);
        await(() -> listAgain.getAdapter() != null && listAgain.getAdapter().getCount() == 2);
        View row = listAgain.getAdapter().getView(0, null, listAgain);
        assertEquals("答对1题，答错1题", ((TextView) row.findViewById(R.id.scoreDetail)).getText().toString());
        assertEquals("已复习", ((TextView) row.findViewById(R.id.reviewStatus)).getText().toString());
    }

    @Test
    public void filterChangedTwiceQuicklyListsOnlyTheLastChoice() throws Exception {
        StudySignIn.signIn();
        StudyPhraseActivity home = Robolectric.buildActivity(StudyPhraseActivity.class, new Intent()
                .putExtra("pageCode", 2).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        View tab = tab(home);
        ListView list = tab.findViewById(R.id.mListView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        filter(tab, 1); // the untaken tests, then all tests again before the first answer has come
        filter(tab, 0);
        await(() -> true); // both answers arrive
        // If the earlier filter's reply were applied last, the label or the count would not match
        // the full list.
        assertEquals("全部试卷", ((TextView) tab.findViewById(R.id.selectPager)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
    }

    /** Picks the test type at this row of the tab's filter. */
    private static void filter(View tab, int row) {
        // The filter opens in a PopupWindow; the application shadow's getLatestPopupWindow reaches
        // its list of test types.
        tab.findViewById(R.id.toSelectPager).performClick();
        ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mListView);
        // performItemClick needs a row view, so the adapter builds one, and row serves as both
        // position and id.
        types.performItemClick(types.getAdapter().getView(row, null, types), row, row);
    }

    /**
     * Keeps the view of the last StudyPhraseExamList found, or null if none is added.
     */
    private static View tab(StudyPhraseActivity home) {
        View tab = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            tab = f instanceof StudyPhraseExamList ? f.getView() : tab;
        }
        return tab;
    }
}
