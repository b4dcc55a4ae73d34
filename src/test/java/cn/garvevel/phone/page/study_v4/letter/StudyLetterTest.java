/*
 * Drives the letter course page and its exam screens under Robolectric. Robolectric records the
 * Intents an activity starts instead of launching them, so each test taps a button on
 * StudyLetterActivity, takes the recorded Intent and builds the exam activity from it itself.
 * Every test signs in first and waits for asynchronous loads with StudySignIn.await. Taps that
 * must both count are spaced over a second apart, and recordings run by stepping the main looper's
 * clock. letters() returns the page only once its grid holds four letters and OkGo has no call in
 * flight; one test changes the backend course before that, and the sound test opens a scoring
 * server and clears the fed audio, the local address property and the server at its end.
 */
package cn.garvevel.phone.page.study_v4.letter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import app.asr.util.ServerAddresses;
import backend.BackendServer;
import cn.garvevel.phone.R;
import cn.garvevel.phone.app.BaseApplication;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.page.study_v4.common.LetterExamRankPopup;
import cn.garvevel.phone.page.study_v4.letter.exam.StudyLetterExamListenActivity;
import cn.garvevel.phone.page.study_v4.letter.exam.StudyLetterExamMemoryActivity;
import cn.garvevel.phone.page.study_v4.letter.exam.StudyLetterExamOhterActivity;
import cn.garvevel.phone.util.LorsaNoUtilsTest;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.OkGo;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import speech.ScoringServer;

/** The letter course lists its letters; the listening test is scored, saved and ranked. */
@RunWith(RobolectricTestRunner.class)
public class StudyLetterTest {

    @Test
    public void listeningTestIsSavedAndRanked() throws Exception {
        StudySignIn.signIn();
        // letters() returns only after the grid and the course request have both finished, so the
        // toListen tap below acts on a loaded page.
        StudyLetterActivity letters = letters();

        letters.findViewById(R.id.toListen).performClick();
        // getNextStartedActivity removes the Intent from the shadow's queue; building the exam
        // from it on the next line passes its extras on as a real start would.
        Intent next = shadowOf(letters).getNextStartedActivity();
        // The default of 0 makes a missing reportType extra fail here instead of matching by
        // chance.
        assertEquals(3, next.getIntExtra("reportType", 0));
        StudyLetterExamListenActivity test = Robolectric.buildActivity(StudyLetterExamListenActivity.class, next).setup().get();
        TextView question = test.findViewById(R.id.question);
        // The questions load asynchronously; the number prefix of the first question is the sign
        // that they have arrived.
        StudySignIn.await(() -> "1、".equals(question.getText().toString()));
        test.findViewById(R.id.toNext).performClick(); // nothing chosen yet
        // The toast is read straight after the click, so the refusal must be raised during the
        // click itself.
        assertEquals("请先完成答题！", ShadowToast.getTextOfLatestToast());
        LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
        int[] buttons = {R.id.questionBtn01, R.id.questionBtn02, R.id.questionBtn03, R.id.questionBtn04};
        // Entries are 1-based option numbers mapped through buttons[op - 1]; for example op 3 taps
        // questionBtn03, and the last entry, 1, taps questionBtn01 again.
        int[] chosen = {1, 2, 3, 1}; // the right options are 1, 2, 3, 4: three right, one wrong
        // The wait sits between the option tap and toNext, so consecutive toNext taps also end up
        // more than a second apart.
        for (int op : chosen) {
            test.findViewById(buttons[op - 1]).performClick();
            LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
            test.findViewById(R.id.toNext).performClick();
        }
        // After the fourth toNext the screen hands in and finishes; waiting for that before
        // opening the ranking lets the ranking include this result.
        StudySignIn.await(test::isFinishing);

        // The popup is built directly from the application and the letters page instead of being
        // opened by a tap.
        LetterExamRankPopup rank = new LetterExamRankPopup((BaseApplication) RuntimeEnvironment.getApplication(), letters);
        TextView mine = rank.getContentView().findViewById(R.id.myBschoolRankInfo);
        StudySignIn.await(() -> "您当前排名：暂无排名".equals(mine.getText().toString())); // the first tab's ranking
        // toggle shows the popup anchored to the decor view; isShown on its views is only true
        // once it is attached.
        rank.toggle(letters.getWindow().getDecorView());
        assertTrue(mine.isShown() && rank.getContentView().findViewById(R.id.mTabLayout).isShown()); // the tabs stay over an empty ranking
        ((TabLayout) rank.getContentView().findViewById(R.id.mTabLayout)).getTabAt(2).select();
        // Selecting the third tab (index 2) reloads the ranking, and this wait is for that reload.
        StudySignIn.await(() -> "您当前排名：第1名".equals(mine.getText().toString()));
        ListView rows = rank.getContentView().findViewById(R.id.mListView);
        // 75.0 is three right out of four: 3 / 4 × 100 = 75, shown with one decimal. Row 0 is
        // built fresh from the adapter, so it reflects the loaded data.
        assertEquals("75.0", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.score)).getText().toString());
    }

    @Test
    public void soundTestGoesOnOnceScored() throws Exception {
        // The scoring server is opened before sign-in and closed by hand at the end of the method.
        ScoringServer server = LorsaNoUtilsTest.scoringServer();
        StudySignIn.signIn();
        // Built directly rather than through letters(), so this test does not wait for the four
        // letters or the course request.
        StudyLetterActivity letters = Robolectric.buildActivity(StudyLetterActivity.class).setup().get();
        letters.findViewById(R.id.toSound).performClick();
        StudyLetterExamOhterActivity test = Robolectric.buildActivity(StudyLetterExamOhterActivity.class, shadowOf(letters).getNextStartedActivity()).setup().get();
        TextView question = test.findViewById(R.id.question);
        StudySignIn.await(() -> "1、".equals(question.getText().toString()));
        // The speech sample is fed before the record tap so the recording reads it.
        LorsaNoUtilsTest.feedMicrophone(LorsaNoUtilsTest.speech());
        test.findViewById(R.id.studyRecord).performClick();
        TextView state = test.findViewById(R.id.studyRecordNum);
        // At most 2000 steps of 20 ms of looper time, 40 simulated seconds, each with a 5 ms real
        // sleep so work off the main thread can progress. The loop stops once the status text says
        // the evaluation is done.
        for (int i = 0; i < 2000 && !state.getText().toString().startsWith("您已完成测评"); i++) { // the recording runs on the test-driven clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
        test.findViewById(R.id.toNext).performClick();
        // The question number moves to the second one during the toNext click, so no wait is
        // needed.
        assertEquals("2、", question.getText().toString());
        // The fed audio source and the system property outlive the test, so they are cleared
        // before the server is closed.
        ShadowAudioRecord.clearSource();
        System.clearProperty(ServerAddresses.LOCAL_PROPERTY);
        server.close();
    }

    @Test
    public void refundedCourseClosesTheTests() throws Exception {
        StudySignIn.signIn();
        // This is set before letters() so the page loads the changed course state; the arguments
        // are used as they stand.
        BackendServer.setCourse(1, -1, 0);
        StudyLetterActivity letters = letters();
        letters.findViewById(R.id.toMemory).performClick();
        // A null Intent shows the tap started no exam screen; the dialog message is checked
        // instead.
        assertEquals(null, shadowOf(letters).getNextStartedActivity());
        assertEquals("您的课程已退款，暂无法学习！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void handingInBeforeTheQuestionsCameClosesTheTest() throws Exception {
        StudySignIn.signIn();
        StudyLetterActivity letters = letters();
        // tests and screens are parallel arrays: the button at tests[i] opens the activity class
        // at screens[i].
        int[] tests = {R.id.toMemory, R.id.toListen};
        Class<?>[] screens = {StudyLetterExamMemoryActivity.class, StudyLetterExamListenActivity.class};
        for (int i = 0; i < tests.length; i++) {
            letters.findViewById(tests[i]).performClick();
            // Only create() runs, so the exam screen is never started or resumed before the back
            // tap.
            Activity test = Robolectric.buildActivity((Class<Activity>) screens[i], shadowOf(letters).getNextStartedActivity()).create().get();
            OkGo.getInstance().cancelTag(test); // the questions never come (the network is lost)
            test.findViewById(R.id.toBack).performClick();
            AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(exit).getMessage().toString().startsWith("您的考题已经作答完毕"));
            exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 交卷退出
            // idle drains the main looper before the finishing check.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(test.isFinishing());
        }
    }

    /** The letter course page, once its four letters are listed and its course (studyLetter/index) has come. */
    private static StudyLetterActivity letters() throws Exception {
        StudyLetterActivity letters = Robolectric.buildActivity(StudyLetterActivity.class).setup().get();
        GridView list = letters.findViewById(R.id.mListView);
        // Both halves must hold: four letters in the adapter and no running OkHttp call. Together
        // they mean the course request has also finished, so later taps see its result.
        StudySignIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4
                && OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        return letters;
    }
}
