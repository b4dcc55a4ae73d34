/*
 * Tests the word test screens: the unit test list tab and the test it opens, the entry test that
 * asks one question at a time, a timed test, the review card a taken test opens, and the
 * expired-account guard. setUp signs in before each test. StudyPlanTest's open, page and started
 * build StudyWordActivity on a tab, find a tab fragment's view and wait for the next started
 * intent. Scores and counts are read from the screens, so each expected number follows from the
 * answers the test enters. Two tests drive speech scoring through LorsaNoUtilsTest, once with its
 * scoring server closed and once through StudyPhrasePlanTest.leaveWhileScored.
 */
package cn.garvevel.phone.page.study_v4.word.exam;

import static cn.garvevel.phone.page.study_v4.word.plan.StudyPlanTest.open;
import static cn.garvevel.phone.page.study_v4.word.plan.StudyPlanTest.page;
import static cn.garvevel.phone.page.study_v4.StudySignIn.signIn;
import static cn.garvevel.phone.page.study_v4.word.plan.StudyPlanTest.started;
import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamResultActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamSiweiResultActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyWordEnterSiweiActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyWordTestActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyWordTestExamSiweiActivity;
import cn.garvevel.phone.page.study_v4.phrase.StudyPhrasePlanTest;
import cn.garvevel.phone.page.study_v4.word.StudyWordActivity;
import cn.garvevel.phone.page.study_v4.word.test.card.StudyWordTestMemory;
import cn.garvevel.phone.util.LorsaNoUtilsTest;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The unit test list shows the student's tests; taking one sends the answers and the server scores them, and its
 * row's 去复习 opens the wrong words to memorize again.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyWordExamListTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts signed in.
        signIn();
    }

    @Test
    public void unitTestListOpensATestWhoseAnswersTheServerScores() throws Exception {
        // open(2) builds the activity on the tab holding StudyWordExamListFragment; page returns
        // that fragment's view.
        StudyWordActivity words = open(2);
        ListView list = page(words, StudyWordExamListFragment.class).findViewById(R.id.mListView);
        // Two tests are listed: row 0 not yet taken, row 1 taken.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("七年级上册 Unit 1 单词检测", ((TextView) row.findViewById(R.id.examTitle)).getText().toString());
        assertEquals("未考", ((TextView) row.findViewById(R.id.status)).getText().toString());
        assertEquals("已考", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.status)).getText().toString());

        row.findViewById(R.id.toExam).performClick();
        // started waits for the next intent the words activity records and takes it off the queue.
        Intent next = started(words);
        assertEquals(StudyWordTestActivity.class.getName(), next.getComponent().getClassName());
        StudyWordTestActivity test = Robolectric.buildActivity(StudyWordTestActivity.class, next).setup().get();
        TextView question = test.findViewById(R.id.question);
        await(() -> "n. 苹果".equals(question.getText().toString()));
        // Question 1 of the 3 answers entered below.
        assertEquals("1/3", ((TextView) test.findViewById(R.id.questionCode)).getText().toString());
        // bok misspells book, so 2 of 3 are right; the result screen's 66 is 2 of 3 as a
        // percentage with the fraction dropped, 200 / 3 = 66.
        String[] answers = {"apple", "bok", "desk"};
        for (int i = 0; i < answers.length; i++) {
            // Only the gap between two toNext taps needs the pause, so the first answer goes in at
            // once.
            if (i > 0) {
                LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
            }
            ((EditText) test.findViewById(R.id.questionAnswer)).setText(answers[i]);
            test.findViewById(R.id.toNext).performClick();
        }
        // The result dialog appears only after the answers have been sent, so the test waits for
        // both the dialog and its message view.
        await(() -> ShadowAlertDialog.getLatestDialog() != null
                && ShadowAlertDialog.getLatestDialog().findViewById(R.id.dialogMsg) != null);
        String msg = ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.dialogMsg)).getText().toString();
        assertTrue(msg, msg.contains("答对2题，答错1题"));
        // The row in the list that is still open changes to taken without the tab being rebuilt.
        await(() -> "已考".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.status)).getText().toString()));

        ShadowAlertDialog.getLatestDialog().findViewById(R.id.mButton02).performClick(); // the result
        // The result screen is started from the test activity, not from the words activity.
        next = started(test);
        assertEquals(StudyExamResultActivity.class.getName(), next.getComponent().getClassName());
        StudyExamResultActivity result = Robolectric.buildActivity(StudyExamResultActivity.class, next).setup().get();
        TextView score = result.findViewById(R.id.score);
        await(() -> "66".equals(score.getText().toString()));
        assertEquals("同步检测分数", ((TextView) result.findViewById(R.id.title)).getText().toString());
        ListView rows = result.findViewById(R.id.mListView);
        // Row 1 is book, the second answer, where bok was typed.
        View wrong = rows.getAdapter().getView(1, null, rows);
        assertEquals("bok", ((TextView) wrong.findViewById(R.id.input)).getText().toString());
        assertEquals("book", ((TextView) wrong.findViewById(R.id.rightAnswer)).getText().toString());
        // The wrong-word card shows because one answer was wrong; the taken test with 100 at the
        // end of this class leaves it GONE.
        assertEquals(View.VISIBLE, result.findViewById(R.id.wrongCard).getVisibility());

        View taken = list.getAdapter().getView(0, null, list); // 去复习: the wrong word is memorized again
        // The taken row shows it has not been reviewed yet.
        assertEquals("未复习", ((TextView) taken.findViewById(R.id.reviewStatus)).getText().toString());
        taken.findViewById(R.id.toReview).performClick();
        next = started(words);
        // toReview on the row starts the review card from the words activity.
        assertEquals(StudyWordTestMemory.class.getName(), next.getComponent().getClassName());
        StudyWordTestMemory review = Robolectric.buildActivity(StudyWordTestMemory.class, next).setup().get();
        await(() -> review.findViewById(R.id.wname) != null);
        assertEquals("book", ((TextView) review.findViewById(R.id.wname)).getText().toString());
        // A count of 1: only book was wrong.
        assertEquals("1", ((TextView) review.findViewById(R.id.countCode)).getText().toString());
    }

    @Test
    public void entryTestGoesQuestionByQuestionToItsServerScoredResult() throws Exception {
        // open(3) is the tab holding the entry test list, which has one test.
        StudyWordActivity words = open(3);
        ListView list = page(words, cn.garvevel.phone.page.study_v4.word.enter.StudyWordEnterListFragment.class).findViewById(R.id.mListView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.toExam).performClick();
        StudyWordEnterSiweiActivity test = Robolectric.buildActivity(StudyWordEnterSiweiActivity.class, started(words)).setup().get();
        TextView question = test.findViewById(R.id.question);
        // endsWith is used because the question text carries a prefix before the meaning.
        await(() -> question.getText().toString().endsWith("n. 苹果"));
        // meaning to word, then word to meaning: apple, book, desk are options 1-3; one wrong answer on desk
        int[] choices = {R.id.questionBtn01, R.id.questionBtn02, R.id.questionBtn01, R.id.questionBtn01, R.id.questionBtn02, R.id.questionBtn03};
        // Six answers, each followed by toNext, with a pause before every pair so no tap is
        // dropped.
        for (int choice : choices) {
            LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
            test.findViewById(choice).performClick();
            test.findViewById(R.id.toNext).performClick();
        }
        // After the last answer the test screen starts its result by itself.
        Intent shown = started(test);
        // The result is opened with study_type 9; a missing extra would read as the default 0.
        assertEquals(9, shown.getIntExtra("study_type", 0));
        StudyExamSiweiResultActivity result = Robolectric.buildActivity(StudyExamSiweiResultActivity.class, shown).setup().get();
        // A score of 2 matches the report of two words mastered, with desk answered wrong once.
        await(() -> "2".equals(((TextView) result.findViewById(R.id.score)).getText().toString()));
        assertEquals("掌握2个单词", ((TextView) result.findViewById(R.id.reportStr)).getText().toString());
    }

    @Test
    public void questionByQuestionTestWhoseTimeRunsOutSendsTheAnswersGiven() throws Exception {
        // The exam map is built by hand and passed as a Serializable extra, with examId as the
        // double 11.0.
        java.util.Map<String, Object> exam = new java.util.HashMap<>();
        exam.put("examId", 11.0);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), StudyWordTestExamSiweiActivity.class)
                .putExtra("planInfo", (java.io.Serializable) exam).putExtra("pager_type", 8);
        // The timed test is started directly with pager_type 8, without going through a list.
        StudyWordTestExamSiweiActivity test = Robolectric.buildActivity(StudyWordTestExamSiweiActivity.class, intent).setup().get();
        TextView question = test.findViewById(R.id.question);
        await(() -> question.getText().toString().endsWith("n. 苹果"));
        test.findViewById(R.id.questionBtn01).performClick(); // apple: the one answer, right
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(302)); // the 300 seconds run out
        // The wait ends either on finishing or on the result dialog, so closing too early ends the
        // wait instead of stalling it, and the next assert reports it.
        await(() -> test.isFinishing() || ShadowAlertDialog.getLatestDialog() != null
                && ShadowAlertDialog.getLatestDialog().findViewById(R.id.dialogMsg) != null);
        assertTrue("closed without sending the answer", !test.isFinishing());
        String msg = ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.dialogMsg)).getText().toString();
        // One question answered right and the other five counted wrong: all six questions of the
        // test are sent.
        assertTrue(msg, msg.contains("答对1题，答错5题"));
    }

    @Test
    public void reviewedWordWhoseSpeechScoringFailsCanStillGoOnToItsExercise() throws Exception {
        LorsaNoUtilsTest.scoringServer().close(); // the scoring server cannot be reached
        java.util.Map<String, Object> exam = new java.util.HashMap<>();
        exam.put("examId", 12.0);
        // wordIds is the string "32", the one word this review card shows.
        exam.put("wordIds", "32");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), StudyWordTestMemory.class)
                .putExtra("studyType", 2).putExtra("dataMap", (java.io.Serializable) exam);
        StudyWordTestMemory review = Robolectric.buildActivity(StudyWordTestMemory.class, intent).setup().get();
        // currentTask is read directly and is set once the card has its word.
        await(() -> review.currentTask != null);
        LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
        review.findViewById(R.id.studyNever).performClick(); // to its video card, with the speech card of study mode 1
        // Idling the main looper lets the switch to the next card finish before its views are
        // used.
        shadowOf(Looper.getMainLooper()).idle();
        // Speech is fed to the microphone before toRecord is tapped, so the recording has input to
        // read.
        LorsaNoUtilsTest.feedMicrophone(LorsaNoUtilsTest.speech());
        review.findViewById(R.id.toRecord).performClick();
        View tools = review.findViewById(R.id.toolsLay);
        // At most 2000 rounds of 20 ms, 40 simulated seconds; each round also sleeps 5 ms of real
        // time so work off the main thread can progress. toolsLay turning visible ends the loop
        // even though scoring failed.
        for (int i = 0; i < 2000 && tools.getVisibility() != View.VISIBLE; i++) { // the recording runs on the test-driven clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        LockSupport.parkNanos(1_050_000_000L);
        // toExercise must still work after the failed scoring.
        review.findViewById(R.id.toExercise).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("still on the speech card", review.findViewById(R.id.studyAnimatedRandomLayout) != null); // spelled from its letter tiles
    }

    @Test
    public void leavingAReviewedWordWhileItsRecordingIsScored() throws Exception {
        // The helper gets a supplier that builds the review card on its recording step, and the id
        // of the record button.
        StudyPhrasePlanTest.leaveWhileScored(() -> {
            java.util.Map<String, Object> exam = new java.util.HashMap<>();
            exam.put("examId", 12.0);
            exam.put("wordIds", "32");
            Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), StudyWordTestMemory.class)
                    .putExtra("studyType", 2).putExtra("dataMap", (java.io.Serializable) exam);
            // The controller is returned rather than the activity, which gives the helper
            // lifecycle calls as well as the activity.
            ActivityController<StudyWordTestMemory> memory = Robolectric.buildActivity(StudyWordTestMemory.class, intent).setup();
            // Same wait and card switch as in the previous test.
            await(() -> memory.get().currentTask != null);
            LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
            memory.get().findViewById(R.id.studyNever).performClick(); // to its video card, with the speech card of study mode 1
            shadowOf(Looper.getMainLooper()).idle();
            return memory;
        }, R.id.toRecord);
    }

    @Test
    public void takenTestOpensItsResultUnlessTheAccountExpired() throws Exception {
        StudyWordActivity words = open(2);
        ListView list = page(words, StudyWordExamListFragment.class).findViewById(R.id.mListView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 1 is the taken test, and tapping it opens its result directly.
        list.getAdapter().getView(1, null, list).findViewById(R.id.toExam).performClick();
        StudyExamResultActivity result = Robolectric.buildActivity(StudyExamResultActivity.class, started(words)).setup().get();
        await(() -> "100".equals(((TextView) result.findViewById(R.id.score)).getText().toString()));
        // No wrong answers with a score of 100, so the wrong-word card is GONE.
        assertEquals(View.GONE, result.findViewById(R.id.wrongCard).getVisibility());

        ((cn.garvevel.phone.app.BaseApplication) org.robolectric.RuntimeEnvironment.getApplication()).session.getMemberInfo().setIsExpired(1);
        // With the member marked expired on the application's session, tapping the untaken test
        // shows the expiry dialog.
        list.getAdapter().getView(0, null, list).findViewById(R.id.toExam).performClick();
        assertEquals("您的账号已过期，请联系开课老师！", org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A null intent shows that nothing was started; the result intent above was already taken
        // by started.
        assertEquals(null, org.robolectric.Shadows.shadowOf(words).getNextStartedActivity());
    }
}
