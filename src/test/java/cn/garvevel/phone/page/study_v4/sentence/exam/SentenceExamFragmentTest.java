/*
 * Robolectric tests for the sentence test tab, reached by opening StudySentenceActivity with
 * pageCode 2. Each test finds the SentenceExamFragment among the home's fragments, waits for its
 * list of two tests and opens the first, untaken one. The second test answers one question right
 * and one wrong. It then follows the result dialog into StudySentenceTestMemory for the wrong
 * sentence and checks that the list row reads 已复习. orderThenSpell is shared: it taps word chips in
 * order, confirms the dialog, then spells the same words.
 */
package cn.garvevel.phone.page.study_v4.sentence.exam;

import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.page.study_v4.common.exam.StudySentenceTestActivity;
import cn.garvevel.phone.page.study_v4.phrase.enter.ExamListFragmentTest;
import cn.garvevel.phone.page.study_v4.sentence.StudySentenceActivity;
import cn.garvevel.phone.page.study_v4.sentence.test.card.StudySentenceTestMemory;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The sentence test tab lists the student's tests; a test taken with a wrong answer leads to memorizing that sentence. */
@RunWith(RobolectricTestRunner.class)
public class SentenceExamFragmentTest {

    @Test
    public void testTabListsTestsAndOpensOne() throws Exception {
        StudySignIn.signIn();
        StudySentenceActivity home = Robolectric.buildActivity(StudySentenceActivity.class, new Intent()
                .putExtra("pageCode", 2).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        View tab = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // The loop keeps the view of the last SentenceExamFragment it meets; tab stays null if
            // none is attached, and the lookup below then throws.
            tab = f instanceof SentenceExamFragment ? f.getView() : tab;
        }
        ListView list = tab.findViewById(R.id.mListView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Rows are built straight from the adapter: index 0 is the untaken test and 1 the taken
        // one.
        View untaken = list.getAdapter().getView(0, null, list);
        assertEquals("Unit 1 句子同步检测", ((TextView) untaken.findViewById(R.id.examTitle)).getText().toString());
        assertEquals("未考", ((TextView) untaken.findViewById(R.id.status)).getText().toString());
        View taken = list.getAdapter().getView(1, null, list);
        assertEquals("已考", ((TextView) taken.findViewById(R.id.status)).getText().toString());
        assertEquals("无需复习", ((TextView) taken.findViewById(R.id.reviewStatus)).getText().toString());

        untaken.findViewById(R.id.toExam).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(StudySentenceTestActivity.class.getName(), started.getComponent().getClassName());
        StudySentenceTestActivity test = Robolectric.buildActivity(StudySentenceTestActivity.class, started).setup().get();
        TextView question = test.findViewById(R.id.question);
        await(() -> "同学们早上好。".equals(question.getText().toString()));
        // questionCode "1/2" marks the first of the test's two questions.
        assertEquals("1/2", ((TextView) test.findViewById(R.id.questionCode)).getText().toString());
    }

    @Test
    public void wrongSentenceOfATestIsMemorized() throws Exception {
        StudySignIn.signIn();
        StudySentenceActivity home = Robolectric.buildActivity(StudySentenceActivity.class, new Intent()
                .putExtra("pageCode", 2).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        View tab = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            tab = f instanceof SentenceExamFragment ? f.getView() : tab;
        }
        ListView list = tab.findViewById(R.id.mListView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.getAdapter().getView(0, null, list).findViewById(R.id.toExam).performClick();
        StudySentenceTestActivity test = Robolectric.buildActivity(StudySentenceTestActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TextView question = test.findViewById(R.id.question);
        await(() -> "同学们早上好。".equals(question.getText().toString()));
        // This answer is in sentence order; the second one, reversed, is the wrong answer that
        // leads to memorizing.
        ExamListFragmentTest.pick(test.findViewById(R.id.mRecyclerViewAnswer), "Good", "morning", "class");
        LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
        test.findViewById(R.id.toNext).performClick();
        // The second question showing confirms that the first was accepted.
        await(() -> "你叫什么名字？".equals(question.getText().toString()));
        ExamListFragmentTest.pick(test.findViewById(R.id.mRecyclerViewAnswer), "name", "your", "is", "What");
        // The taps are again spaced past the one-second guard.
        LockSupport.parkNanos(1_050_000_000L);
        test.findViewById(R.id.toNext).performClick();

        // the saved result names the wrong sentence: "review now" starts memorizing it
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.mButton01) != null);
        // The result dialog is a custom one, so its button is found by id and not through
        // AlertDialog's buttons.
        ShadowDialog.getLatestDialog().findViewById(R.id.mButton01).performClick();
        Intent started = shadowOf(test).getNextStartedActivity();
        // Only the wrongly answered sentence is memorized, so the card opens on "What is your
        // name?".
        assertEquals(StudySentenceTestMemory.class.getName(), started.getComponent().getClassName());
        StudySentenceTestMemory memory = Robolectric.buildActivity(StudySentenceTestMemory.class, started).setup().get();
        await(() -> memory.findViewById(R.id.sname) != null
                && "What is your name?".equals(((TextView) memory.findViewById(R.id.sname)).getText().toString()));

        // never known: its card, then its words put in order, then written from its meaning
        LockSupport.parkNanos(1_050_000_000L);
        memory.findViewById(R.id.studyNever).performClick();
        await(() -> memory.findViewById(R.id.toExercise) != null);
        LockSupport.parkNanos(1_050_000_000L);
        memory.findViewById(R.id.toExercise).performClick();
        // orderThenSpell runs both exercises: the chips put in order, then the sentence written.
        orderThenSpell(memory, "What", "is", "your", "name");
        await(() -> memory.findViewById(R.id.jiyidouNum) != null);
        // jiyidouNum reads 获得1个 and selectCode "1" for the single sentence memorized.
        assertEquals("获得1个", ((TextView) memory.findViewById(R.id.jiyidouNum)).getText().toString());
        assertEquals("1", ((TextView) memory.findViewById(R.id.selectCode)).getText().toString());
        memory.findViewById(R.id.subOk).performClick();
        // subOk finishes the card at once, so isFinishing is checked without waiting.
        assertTrue(memory.isFinishing());
        // The row is rebuilt on each poll, so the wait sees the adapter's refreshed review status.
        await(() -> "已复习".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.reviewStatus)).getText().toString()));
    }

    /** Puts the sentence's word chips in this order, then writes it from its meaning. */
    public static void orderThenSpell(Activity screen, String... words) throws Exception {
        // The chip layout appears only once the exercise screen is shown, so it is awaited before
        // the taps.
        await(() -> screen.findViewById(R.id.studyAnimatedRandomLayout) != null);
        ViewGroup chips = screen.findViewById(R.id.studyAnimatedRandomLayout);
        // Words are matched in the order given, each to the first chip with the same text; a word
        // with no chip taps nothing.
        for (String word : words) {
            for (int i = 0; i < chips.getChildCount(); i++) {
                if (word.equals(((TextView) chips.getChildAt(i)).getText().toString())) {
                    chips.getChildAt(i).performClick();
                    break;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The dialog after the last chip is confirmed to open writing, where spell types the same
        // words.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ExamListFragmentTest.spell(screen, words);
    }
}
