/*
 * Takes two checks from the exam library through their screens. A word retention check is scored
 * by a local scoring server, shown on the result screen, and its wrongly answered word is then
 * studied card by card. A grammar check is answered once right and once wrong, then appears among
 * the taken checks with its score and per-question result. Each screen the app starts is rebuilt
 * from the intent Robolectric recorded, through started. The scoring server handle lives in a
 * field that tearDown closes after each test.
 */
package cn.garvevel.phone.page.exampager;

import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.MainActivity;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamResultActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyWordTestActivity;
import cn.garvevel.phone.page.study_v4.word.test.card.StudyWordTestMemory;
import com.google.android.material.tabs.TabLayout;
import cn.garvevel.phone.util.LorsaNoUtilsTest;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Retention checks from the exam library, taken, scored by the server and shown. */
@RunWith(RobolectricTestRunner.class)
public class RetentionCheckTest {

    /**
     * Handle of the scoring server; it stays null in a test that starts none.
     */
    private AutoCloseable server;

    @After
    public void tearDown() throws Exception {
        // The null check lets tearDown run after the grammar test, which starts no server.
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void openCheckIsTakenScoredShownAndItsWrongWordsStudied() throws Exception {
        // The server is started before signing in and kept in the field, so tearDown closes it
        // even if an assertion fails.
        server = LorsaNoUtilsTest.scoringServer();
        StudySignIn.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 2 hosts ExamTabFragment; idling the main looper lets it attach before its tab layout
        // is read.
        main.tabLayout.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TabLayout) StudySignIn.view(main, cn.garvevel.phone.page.exam.ExamTabFragment.class).findViewById(R.id.mTabLayout)).getTabAt(10).view.performClick();
        await(() -> StudySignIn.view(main, ExamWordPagerFragment.class) != null);
        ((ViewGroup) StudySignIn.view(main, ExamWordPagerFragment.class).findViewById(R.id.mSegmentTabLayout)).getChildAt(1).performClick();
        await(() -> StudySignIn.view(main, UnfinishedExamListFragment.class) != null);
        ListView open = StudySignIn.view(main, UnfinishedExamListFragment.class).findViewById(R.id.mListView);
        // A count of two includes the search header, so exactly one open check is listed.
        await(() -> open.getAdapter() != null && open.getAdapter().getCount() == 2);
        View row = open.getAdapter().getView(1, null, open); // under the search header
        assertEquals("Unit 1 单词牢记检测", ((TextView) row.findViewById(R.id.examTitle)).getText().toString());
        assertEquals("2题", ((TextView) row.findViewById(R.id.sum)).getText().toString());

        row.findViewById(R.id.toDetail).performClick();
        // The intent started by the toDetail tap is used to build the word test screen.
        StudyWordTestActivity test = Robolectric.buildActivity(StudyWordTestActivity.class, started(main)).setup().get();
        await(() -> "n. 苹果".equals(((TextView) test.findViewById(R.id.question)).getText().toString()));
        assertEquals("牢记测试", ((TextView) test.findViewById(R.id.title)).getText().toString());
        // apple is the right answer and bok a wrong one, so the summary reads one right, one
        // wrong, and book becomes the word studied later.
        for (String answer : new String[] {"apple", "bok"}) {
            LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
            ((EditText) test.findViewById(R.id.questionAnswer)).setText(answer);
            test.findViewById(R.id.toNext).performClick();
        }
        // Waits for the alert that carries a dialogMsg view, which is the finishing dialog.
        await(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().findViewById(R.id.dialogMsg) != null);
        String msg = ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.dialogMsg)).getText().toString();
        assertTrue(msg, msg.contains("答对1题，答错1题"));
        // The taken check leaves the open list, and only the header remains.
        await(() -> open.getAdapter().getCount() == 1);

        ShadowAlertDialog.getLatestDialog().findViewById(R.id.mButton02).performClick();
        Intent shown = started(test);
        StudyExamResultActivity result = Robolectric.buildActivity(StudyExamResultActivity.class, shown).setup().get();
        // The server's score for one right out of two is 50.
        await(() -> "50".equals(((TextView) result.findViewById(R.id.score)).getText().toString()));
        assertEquals("牢记检测分数", ((TextView) result.findViewById(R.id.title)).getText().toString());
        String time = ((TextView) result.findViewById(R.id.actualDuration)).getText().toString();
        assertTrue(time, time.matches("\\d\\d:\\d\\d")); // as a unit test's result shows it
        // The bottom bar is shown, and it holds the review button used next.
        assertEquals(View.VISIBLE, result.findViewById(R.id.bottomLay).getVisibility());

        result.findViewById(R.id.toReview).performClick();
        Intent memorize = started(result);
        // Review opens the memory screen with studyType 3, and its first task is book, the word
        // answered wrongly.
        assertEquals(3, memorize.getIntExtra("studyType", 0));
        StudyWordTestMemory memory = Robolectric.buildActivity(StudyWordTestMemory.class, memorize).setup().get();
        await(() -> memory.currentTask != null);
        assertEquals("book", memory.currentTask.get("wname"));

        // Waits out the one-second tap guard again before the next tap.
        LockSupport.parkNanos(1_050_000_000L);
        memory.findViewById(R.id.studyNever).performClick(); // to its video card, with the speech card of study mode 1
        shadowOf(Looper.getMainLooper()).idle();
        // A speech sample is fed to the microphone before the record tap, so the recording has
        // input.
        LorsaNoUtilsTest.feedMicrophone(LorsaNoUtilsTest.speech());
        memory.findViewById(R.id.toRecord).performClick();
        TextView said = memory.findViewById(R.id.fractionStr01);
        // Pumps the looper 20 ms at a time with a short real sleep, for at most 2000 rounds or 40
        // s of looper time, until the score text ends with 分. The loop ends without failing if
        // that never happens.
        for (int i = 0; i < 2000 && !said.getText().toString().endsWith("分"); i++) { // the recording runs on the test-driven clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        LockSupport.parkNanos(1_050_000_000L);
        memory.findViewById(R.id.toExercise).performClick(); // spelled from its letter tiles
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup tiles = memory.findViewById(R.id.studyAnimatedRandomLayout);
        // For each letter of book, the first enabled tile showing that letter is tapped, and the
        // scan stops after the tap.
        for (char letter : "book".toCharArray()) {
            for (int i = 0; i < tiles.getChildCount(); i++) {
                if (tiles.getChildAt(i).isEnabled() && ((TextView) tiles.getChildAt(i)).getText().toString().equals("" + letter)) {
                    tiles.getChildAt(i).performClick();
                    break;
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The alert's positive button moves from the cards to the test.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick(); // all cards seen: the test
        // Waits until the test's question shows the meaning of book.
        await(() -> memory.findViewById(R.id.question02Name) != null && "n. 书".equals(((TextView) memory.findViewById(R.id.question02Name)).getText().toString()));
        memory.findViewById(R.id.question02).performClick();
        // Picks option 02 and submits; the looper is then idled so the spelling input appears.
        memory.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) memory.findViewById(R.id.inputWord)).setText("book");
        memory.findViewById(R.id.submission).performClick();
        await(() -> memory.findViewById(R.id.jiyidouNum) != null);
        // Spelling book right earns one reward.
        assertEquals("获得1个", ((TextView) memory.findViewById(R.id.jiyidouNum)).getText().toString());
        memory.findViewById(R.id.subOk).performClick();
        // subOk closes the memory screen, which is then finishing.
        assertTrue(memory.isFinishing());
    }

    @Test
    public void grammarCheckIsScoredAgainstItsRightOptionsAndListedAsTaken() throws Exception {
        StudySignIn.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabLayout.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TabLayout) StudySignIn.view(main, cn.garvevel.phone.page.exam.ExamTabFragment.class).findViewById(R.id.mTabLayout)).getTabAt(13).view.performClick();
        // The finished-check list is taken now so it can be read after the check is done.
        await(() -> StudySignIn.view(main, cn.garvevel.phone.page.exam.pager.FinishedExamFragment.class) != null);
        ListView done = StudySignIn.view(main, cn.garvevel.phone.page.exam.pager.FinishedExamFragment.class).findViewById(R.id.mListView);
        ((ViewGroup) StudySignIn.view(main, cn.garvevel.phone.page.exam.pager.ExamPagerTabFragment.class).findViewById(R.id.mSegmentTabLayout)).getChildAt(1).performClick();
        await(() -> StudySignIn.view(main, cn.garvevel.phone.page.exam.pager.GrammarExamFragment.class) != null);
        ListView open = StudySignIn.view(main, cn.garvevel.phone.page.exam.pager.GrammarExamFragment.class).findViewById(R.id.mListView);
        // As in the word check, the count includes the header, so one grammar check is open.
        await(() -> open.getAdapter() != null && open.getAdapter().getCount() == 2);
        open.getAdapter().getView(1, null, open).findViewById(R.id.toDetail).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick(); // "确定" starts it
        cn.garvevel.phone.page.exam_v4.laoji.grammar.test.StudyGrammarCoursesTest test = Robolectric.buildActivity(
                cn.garvevel.phone.page.exam_v4.laoji.grammar.test.StudyGrammarCoursesTest.class, started(main)).setup().get();
        await(() -> "He ___ to school every day.".equals(((TextView) test.findViewById(R.id.question)).getText().toString()));
        for (int option : new int[] {R.id.question02, R.id.question01}) { // right, then wrong
            test.findViewById(option).performClick();
            LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
            test.findViewById(R.id.toNext).performClick();
        }
        // The test screen finishes after the second answer; the finished list then grows to two
        // entries, the header and this check.
        await(test::isFinishing);
        await(() -> done.getAdapter().getCount() == 2);
        // One right answer of two scores 50.
        assertEquals("50", ((TextView) done.getAdapter().getView(1, null, done).findViewById(R.id.score)).getText().toString());
        assertEquals("答对1题，答错1题", ((TextView) done.getAdapter().getView(1, null, done).findViewById(R.id.scoreDetail)).getText().toString());

        done.getAdapter().getView(1, null, done).findViewById(R.id.toDetail).performClick(); // its result: each choice with the right one
        cn.garvevel.phone.page.exam_v4.pager.result.ExamPagerResultActivity result = Robolectric.buildActivity(
                cn.garvevel.phone.page.exam_v4.pager.result.ExamPagerResultActivity.class, started(main)).setup().get();
        androidx.recyclerview.widget.RecyclerView pages = result.findViewById(R.id.mRecyclerView);
        // Waits until the first page is laid out and has its selected-option view.
        await(() -> pages != null && pages.getChildCount() > 0 && pages.getChildAt(0).findViewById(R.id.selectedOptionResult) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the screen heads the page 300 ms after laying it out
        assertEquals("一、单项选择", ((TextView) result.findViewById(R.id.questionName)).getText().toString());
        // The first page shows the chosen option as B.
        assertEquals("B", ((TextView) pages.getChildAt(0).findViewById(R.id.selectedOptionResult)).getText().toString());
    }

    /**
     * Waits until an intent has been recorded from the activity, then takes it off the queue, so
     * the next call sees the next start.
     */
    private static Intent started(Activity from) throws Exception {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }
}
