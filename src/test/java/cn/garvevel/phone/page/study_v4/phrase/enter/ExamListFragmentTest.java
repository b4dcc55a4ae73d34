/*
 * Runs the phrase entry test end to end under Robolectric: it opens the entry tab, starts its
 * single listed test, answers three questions by tapping word tiles, then checks the result intent
 * and the reloaded list row. Robolectric does not launch started activities, so the test rebuilds
 * the entry screen from the intent that getNextStartedActivity returns. The public pick, choose
 * and spell helpers are shared with the test-tab tests.
 */
package cn.garvevel.phone.page.study_v4.phrase.enter;

import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamResultActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyPhraseEnterActivity;
import cn.garvevel.phone.page.study_v4.phrase.StudyPhraseActivity;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The phrase entry test is taken from its list by picking the words; the saved result is scored and the list shows it taken. */
@RunWith(RobolectricTestRunner.class)
public class ExamListFragmentTest {

    @Test
    public void entryTestIsTakenScoredAndListedAsTaken() throws Exception {
        StudySignIn.signIn();
        StudyPhraseActivity home = Robolectric.buildActivity(StudyPhraseActivity.class, new Intent()
                .putExtra("pageCode", 3).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        ListView list = tab(home).findViewById(R.id.mListView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // getView builds a fresh row with its listeners, so clicking its toExam button starts the
        // test.
        list.getAdapter().getView(0, null, list).findViewById(R.id.toExam).performClick();
        StudyPhraseEnterActivity exam = Robolectric.buildActivity(StudyPhraseEnterActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TextView question = exam.findViewById(R.id.question);
        await(() -> "看".equals(question.getText().toString()));
        RecyclerView answers = exam.findViewById(R.id.mRecyclerViewAnswer);

        // Submitting before any tile is picked must be refused: a toast appears and the counter
        // stays at 1 of 3.
        next(exam);
        assertEquals("请先完成答题！", ShadowToast.getTextOfLatestToast());
        assertEquals("1/3", ((TextView) exam.findViewById(R.id.questionCode)).getText().toString());

        pick(answers, "look", "at");
        next(exam);
        await(() -> "许多".equals(question.getText().toString()));
        // These tiles are tapped out of the phrase's word order, so this answer is the wrong one
        // and two of the three count as right.
        pick(answers, "of", "lot", "a");
        next(exam);
        await(() -> "起床".equals(question.getText().toString()));
        pick(answers, "get", "up");
        next(exam);

        // The result intent is read only once the entry screen is finishing.
        await(exam::isFinishing);
        Intent result = shadowOf(exam).getNextStartedActivity();
        assertEquals(StudyExamResultActivity.class.getName(), result.getComponent().getClassName());
        Map<?, ?> saved = (Map<?, ?>) result.getSerializableExtra("dataMap");
        // 66 for two right of three matches 200/3 cut down, not rounded to 67. phraseNum is
        // compared with the Double 2.0, so an Integer 2 would fail assertEquals.
        assertEquals("66", saved.get("score"));
        assertEquals(2.0, saved.get("phraseNum"));
        assertEquals("12", saved.get("phraseIds"));

        StudyPhraseActivity again = Robolectric.buildActivity(StudyPhraseActivity.class, new Intent()
                .putExtra("pageCode", 3).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        ListView listAgain = tab(again).findViewById(R.id.mListView);
        await(() -> listAgain.getAdapter() != null && listAgain.getAdapter().getCount() == 1);
        View row = listAgain.getAdapter().getView(0, null, listAgain);
        assertEquals("已考", ((TextView) row.findViewById(R.id.status)).getText().toString());
        assertEquals("答对2题，答错1题", ((TextView) row.findViewById(R.id.scoreDetail)).getText().toString());
    }

    /**
     * Keeps the view of the last ExamListFragment found, or null if none is added, and then
     * callers fail on findViewById.
     */
    private static View tab(StudyPhraseActivity home) {
        View tab = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            tab = f instanceof ExamListFragment ? f.getView() : tab;
        }
        return tab;
    }

    private static void next(StudyPhraseEnterActivity exam) {
        LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
        exam.findViewById(R.id.toNext).performClick();
    }

    /** Taps the shown word tiles (read without punctuation) in this order. */
    public static void pick(RecyclerView answers, String... words) throws Exception {
        await(() -> answers.getChildCount() >= words.length);
        for (String word : words) {
            for (int i = 0; i < answers.getChildCount(); i++) {
                TextView tile = answers.getChildAt(i).findViewById(R.id.letter);
                // \\W strips all but letters, digits and underscore, so a tile showing "look,"
                // still matches. Only visible tiles count, break taps at most one tile per word,
                // and a word with no match is skipped without failing.
                if (word.equals(tile.getText().toString().replaceAll("\\W", "")) && tile.getVisibility() == View.VISIBLE) {
                    tile.performClick();
                    break;
                }
            }
        }
    }

    /** Taps the meaning card that shows this text, then submit. */
    public static void choose(Activity screen, String meaning) throws Exception {
        await(() -> screen.findViewById(R.id.studyTranslateGp) != null && screen.findViewById(R.id.studyTranslateGp).isShown());
        int[] names = {R.id.question01Name, R.id.question02Name, R.id.question03Name};
        int[] cards = {R.id.question01, R.id.question02, R.id.question03};
        // Names and cards pair by index, and every matching card is tapped. Submit is pressed even
        // if none matched.
        for (int i = 0; i < 3; i++) {
            if (meaning.equals(((TextView) screen.findViewById(names[i])).getText().toString())) {
                screen.findViewById(cards[i]).performClick();
            }
        }
        screen.findViewById(R.id.submit).performClick();
    }

    /** Types the words into the spelling boxes, then OK. */
    public static void spell(Activity screen, String... words) throws Exception {
        await(() -> screen.findViewById(R.id.mFlexboxLayout) != null);
        ViewGroup boxes = screen.findViewById(R.id.mFlexboxLayout);
        // w advances only on EditText children. words needs one entry per box, or words[w++]
        // throws ArrayIndexOutOfBoundsException; extra words are ignored.
        for (int i = 0, w = 0; i < boxes.getChildCount(); i++) {
            if (boxes.getChildAt(i) instanceof EditText) {
                ((EditText) boxes.getChildAt(i)).setText(words[w++]);
            }
        }
        screen.findViewById(R.id.subOk).performClick();
    }
}
