/*
 * Drives the phrase plan page StudyPhraseActivity and the step screens it opens under Robolectric.
 * Most tests sign in and open the page with pageCode 1, course 1 and plan 1 or 2 in the Intent.
 * They wait for a count or a click listener that shows the plan has loaded, tap a step, build the
 * recorded step activity from its Intent, and work through it; then they read the counts, scores
 * and durations the plan reloads. Taps that must both count are spaced over a second apart with
 * LockSupport.parkNanos, and timers and recordings run by advancing the main looper's clock.
 * speechCard and the two leaveWhileScored methods are public and static, leaveWhileScored takes a
 * card factory, and the scoring tests close their ScoringServer, the fed audio and the address
 * property in finally blocks.
 */
package cn.garvevel.phone.page.study_v4.phrase;

import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Button;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import cn.garvevel.phone.R;
import app.asr.util.ServerAddresses;
import cn.garvevel.phone.page.report_v4.PhraseSentenceReportTest;
import cn.garvevel.phone.page.report_v4.ReportTabFragment;
import cn.garvevel.phone.page.report_v4.phrase.study.ReportPhraseFragment;
import cn.garvevel.phone.page.report_v4.phrase.study.ReportPhraseStudyActivity;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.page.study_v4.common.StudyDialogOralOtherResultActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamResultActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyPhraseExamActivity;
import cn.garvevel.phone.page.study_v4.phrase.enter.ExamListFragmentTest;
import cn.garvevel.phone.page.study_v4.phrase.plan.StudyPhraseListen;
import cn.garvevel.phone.page.study_v4.phrase.plan.StudyPhraseListenReport;
import cn.garvevel.phone.page.study_v4.phrase.plan.StudyPhraseOffline;
import cn.garvevel.phone.page.study_v4.phrase.plan.StudyPhrasePrepare;
import cn.garvevel.phone.page.study_v4.phrase.plan.StudyPhraseQuickReview;
import cn.garvevel.phone.page.study_v4.phrase.plan.StudyPhraseTranslate;
import cn.garvevel.phone.page.study_v4.phrase.plan.StudyPhraseTranslateReport;
import cn.garvevel.phone.page.study_v4.phrase.plan.StudyPhraseWrite;
import cn.garvevel.phone.page.study_v4.phrase.plan.StudyPhraseWriteReport;
import cn.garvevel.phone.page.study_v4.phrase.plan.card.StudyPhraseMemory;
import cn.garvevel.phone.ui.ShowJiyidouDialog;
import cn.garvevel.phone.util.LorsaNoUtils;
import cn.garvevel.phone.util.LorsaNoUtilsTest;
import cn.garvevel.phone.util.StatusBarUtil;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import speech.ScoringServer;

/** The phrase plan page shows the seed plan; its steps walk the plan's phrases, save their report and move the plan on. */
@RunWith(RobolectricTestRunner.class)
public class StudyPhrasePlanTest {

    @Test
    public void planShowsStepsAndPrepareWalksThePhrases() throws Exception {
        StudySignIn.signIn();
        // Plan 1 on course 1 is opened; the tests here build the page the same way, with only
        // planId changing between 1 and 2.
        StudyPhraseActivity home = Robolectric.buildActivity(StudyPhraseActivity.class, new Intent()
                .putExtra("pageCode", 1).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        TextView memoryNum = home.findViewById(R.id.memoryNum);
        // The memory count is the sign the plan has loaded; the labels after it are read without a
        // wait.
        await(() -> "(2)".equals(memoryNum.getText().toString()));
        assertEquals("人教版 七年级上册", ((TextView) home.findViewById(R.id.selectBookMark)).getText().toString());
        // Two before-test errors, the same two phrases the memory cards show in the next test.
        assertEquals("前测错误：2", ((TextView) home.findViewById(R.id.phraseSumGraspSum)).getText().toString());

        home.findViewById(R.id.prepareBg).performClick();
        // peekNextStartedActivity leaves the Intent in place, so the wait can poll it;
        // getNextStartedActivity on the next line then takes it.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(StudyPhrasePrepare.class.getName(), started.getComponent().getClassName());

        // Built from the recorded Intent so the prepare screen gets the plan's extras.
        StudyPhrasePrepare prepare = Robolectric.buildActivity(StudyPhrasePrepare.class, started).setup().get();
        TextView pname = prepare.findViewById(R.id.pname);
        await(() -> "look at".equals(pname.getText().toString()));
        assertEquals("看", ((TextView) prepare.findViewById(R.id.translation)).getText().toString());
        // toNext moves to the second phrase, which the wait below confirms by its text.
        prepare.findViewById(R.id.toNext).performClick();
        await(() -> "a lot of".equals(pname.getText().toString()));
        // selectCode is the 1-based place of the shown phrase: 2 while the second phrase shows.
        assertEquals("2", ((TextView) prepare.findViewById(R.id.selectCode)).getText().toString());

        // leaving past the saved count saves the report; the next visit shows the kept study time
        prepare.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(prepare::isFinishing);
        // Reusing started gives the second visit the same plan and step extras as the first.
        StudyPhrasePrepare again = Robolectric.buildActivity(StudyPhrasePrepare.class, started).setup().get();
        TextView pnameAgain = again.findViewById(R.id.pname);
        await(() -> "look at".equals(pnameAgain.getText().toString()));
        assertNotEquals("00:00:00", ((TextView) again.findViewById(R.id.studyTime)).getText().toString());
    }

    @Test
    public void memoryCardsSavedOpenListening() throws Exception {
        StudySignIn.signIn();
        StudyPhraseActivity home = Robolectric.buildActivity(StudyPhraseActivity.class, new Intent()
                .putExtra("pageCode", 1).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        TextView memoryNum = home.findViewById(R.id.memoryNum);
        await(() -> "(2)".equals(memoryNum.getText().toString()));
        // memoryBg opens the memory cards for the two before-test errors.
        home.findViewById(R.id.memoryBg).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        StudyPhraseMemory memory = Robolectric.buildActivity(StudyPhraseMemory.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // the two phrases wrong in the before-test: each card remembered, then its meaning and spelling checked
        for (String pname : new String[] {"a lot of", "get up"}) {
            // pname is checked for null first, as the card's view may not be there yet when the
            // wait starts.
            await(() -> memory.findViewById(R.id.pname) != null && pname.equals(((TextView) memory.findViewById(R.id.pname)).getText().toString()));
            LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
            // studyRemember marks the shown card as remembered and moves to the next one.
            memory.findViewById(R.id.studyRemember).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8)); // the last card's countdown runs out under the dialog
        assertNull(memory.findViewById(R.id.studyRecord)); // it is not put back as never known
        // The finish dialog's positive button goes on to the checks that follow.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // For each phrase the meaning is chosen first and the spelling typed second, in the order
        // the cards came.
        ExamListFragmentTest.choose(memory, "许多");
        ExamListFragmentTest.spell(memory, "a", "lot", "of");
        ExamListFragmentTest.choose(memory, "起床");
        ExamListFragmentTest.spell(memory, "get", "up");
        // The end label appears only after both phrases are checked; subOk is null-checked first
        // for the same reason as pname.
        await(() -> memory.findViewById(R.id.subOk) != null && "结束学习".equals(((Button) memory.findViewById(R.id.subOk)).getText().toString()));
        assertEquals("2", ((TextView) memory.findViewById(R.id.selectCode)).getText().toString()); // 2 of 2 tested, not 3
        // subOk ends the study, and the screen finishes, after which the plan reloads.
        memory.findViewById(R.id.subOk).performClick();
        await(memory::isFinishing);

        TextView memoryStudyNum = home.findViewById(R.id.memoryStudyNum);
        // The reloaded plan shows 2 memorised, the memory count down from (2) to (0), and the
        // listening count at (3).
        await(() -> "速记数量：2".equals(memoryStudyNum.getText().toString()));
        assertEquals("(0)", memoryNum.getText().toString());
        assertEquals("(3)", ((TextView) home.findViewById(R.id.listenSum)).getText().toString());
    }

    @Test
    public void theLastCardRememberedIsNotMarkedNeverWhenTheStudentComesBack() throws Exception {
        StudySignIn.signIn();
        StudyPhraseActivity home = Robolectric.buildActivity(StudyPhraseActivity.class, new Intent()
                .putExtra("pageCode", 1).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        await(() -> "(2)".equals(((TextView) home.findViewById(R.id.memoryNum)).getText().toString()));
        home.findViewById(R.id.memoryBg).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The controller is kept, not only the activity, so the lifecycle can be driven below.
        ActivityController<StudyPhraseMemory> memory = Robolectric.buildActivity(StudyPhraseMemory.class, shadowOf(home).getNextStartedActivity()).setup();
        for (String pname : new String[] {"a lot of", "get up"}) {
            // memory.get() is read on every poll so the current activity instance is used.
            await(() -> memory.get().findViewById(R.id.pname) != null && pname.equals(((TextView) memory.get().findViewById(R.id.pname)).getText().toString()));
            LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
            memory.get().findViewById(R.id.studyRemember).performClick();
        }
        memory.pause().stop().restart().start().resume(); // the student leaves the app under the finish dialog and comes back
        // Eight seconds of clock let the last card's countdown run out after the return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertNull(memory.get().findViewById(R.id.studyRecord)); // the last card is not put back as never known
    }

    @Test
    public void aStepWithNothingLeftMovesThePlanOnThroughListeningAndTranslationToTheAfterTest() throws Exception {
        StudySignIn.signIn();
        // Plan 2 has a single phrase, answered right in the before-test.
        StudyPhraseActivity home = Robolectric.buildActivity(StudyPhraseActivity.class, new Intent()
                .putExtra("pageCode", 1).putExtra("studyCourseId", "1").putExtra("planId", "2")).setup().get();
        // memoryBg has a click listener only once the plan has loaded, and the tap below needs it.
        await(() -> home.findViewById(R.id.memoryBg).hasOnClickListeners());
        assertEquals("Unit 1 > Section B", ((TextView) home.findViewById(R.id.selectLesson)).getText().toString());
        // its one phrase was right in the before-test: no memory cards, the plan moves on to listening
        home.findViewById(R.id.memoryBg).performClick();
        // shown() searches every dialog shown so far, not only the latest one.
        await(() -> shown("您的智能速记已学完，请继续下一关的学习！"));
        // listenBg gets its listener when the plan moves on to listening.
        await(() -> home.findViewById(R.id.listenBg).hasOnClickListeners());
        assertEquals("(1)", ((TextView) home.findViewById(R.id.listenSum)).getText().toString());
        home.findViewById(R.id.listenBg).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        StudyPhraseListen listen = Robolectric.buildActivity(StudyPhraseListen.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // pick taps the answer words in the order given, building "turn on".
        ExamListFragmentTest.pick(listen.findViewById(R.id.mRecyclerViewAnswer), "turn", "on");
        Button submit = listen.findViewById(R.id.subOk);
        // The first tap checks the answer and relabels the button.
        submit.performClick();
        assertEquals("下一个", submit.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // ten seconds on the phrase: its clock starts at 00:00:01
        // The second tap goes on; with the only phrase done, the screen finishes and records its
        // report's start.
        submit.performClick();
        await(listen::isFinishing);
        Intent shown = shadowOf(listen).getNextStartedActivity();
        assertEquals(StudyPhraseListenReport.class.getName(), shown.getComponent().getClassName());
        // its report lists the saved answer
        StudyPhraseListenReport report = Robolectric.buildActivity(StudyPhraseListenReport.class, shown).setup().get();
        ListView rows = report.findViewById(R.id.mListView);
        // One row, for the one phrase.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertEquals("turn on", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.input)).getText().toString());
        // +1 sits in the jiyidou column of the right answer.
        assertEquals("+1", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.jiyidou)).getText().toString());

        // the plan reloads: listening done with its score, translation open with its count
        TextView listenStudyNum = home.findViewById(R.id.listenStudyNum);
        // Listening is seen as done once its count shows on the reloaded plan.
        await(() -> "听写数量：1".equals(listenStudyNum.getText().toString()));
        // 1 right out of 1 gives 100.0%.
        assertEquals("100.0%", ((TextView) home.findViewById(R.id.listenScore)).getText().toString());
        assertEquals("00:12", ((TextView) home.findViewById(R.id.listenDuration)).getText().toString()); // 1 + 11 on the phrase
        // Translation opens with the same single phrase.
        assertEquals("(1)", ((TextView) home.findViewById(R.id.translateSum)).getText().toString());
        home.findViewById(R.id.translateBg).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        StudyPhraseTranslate translate = Robolectric.buildActivity(StudyPhraseTranslate.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The translation screen is ready once the phrase's meaning shows.
        await(() -> "打开".equals(((TextView) translate.findViewById(R.id.translation)).getText().toString()));
        ExamListFragmentTest.pick(translate.findViewById(R.id.mRecyclerViewAnswer), "on", "turn"); // wrong first, then rewritten
        // The first tap checks the wrong order and the second clears it for rewriting.
        translate.findViewById(R.id.subOk).performClick();
        translate.findViewById(R.id.subOk).performClick();
        ExamListFragmentTest.pick(translate.findViewById(R.id.mRecyclerViewAnswer), "turn", "on");
        // The rewritten answer is checked, then ten seconds run on the clock before the tap that
        // finishes, as for listening.
        translate.findViewById(R.id.subOk).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        translate.findViewById(R.id.subOk).performClick();
        await(translate::isFinishing);
        shown = shadowOf(translate).getNextStartedActivity();
        assertEquals(StudyPhraseTranslateReport.class.getName(), shown.getComponent().getClassName());
        StudyPhraseTranslateReport translated = Robolectric.buildActivity(StudyPhraseTranslateReport.class, shown).setup().get();
        ListView answers = translated.findViewById(R.id.mListView);
        await(() -> answers.getAdapter() != null && answers.getAdapter().getCount() == 1);
        // The report keeps the first, wrong answer, "on turn", not the rewrite.
        assertEquals("on turn", ((TextView) answers.getAdapter().getView(0, null, answers).findViewById(R.id.input)).getText().toString());

        // both steps done: the after-test opens, and its saved score shows on the plan
        TextView afterNum = home.findViewById(R.id.examAfterNum);
        // Both must hold: the after-test count at (0) and its score view shown, which together
        // show the plan reloaded after translation.
        await(() -> "(0)".equals(afterNum.getText().toString()) && home.findViewById(R.id.examAfterScore).isShown());
        // Same 00:12 as listening, from the same ten seconds of clock.
        assertEquals("00:12", ((TextView) home.findViewById(R.id.translateDuration)).getText().toString());
        home.findViewById(R.id.examAfterBg).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        StudyPhraseExamActivity after = Robolectric.buildActivity(StudyPhraseExamActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TextView question = after.findViewById(R.id.question);
        // The after-test asks the plan's only phrase by its meaning.
        await(() -> "打开".equals(question.getText().toString()));
        LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
        // With nothing picked, toCannot answers the only question as not known, and the exam
        // finishes.
        after.findViewById(R.id.toCannot).performClick();
        await(after::isFinishing);
        // The count reaches (1) once the after-test is saved.
        await(() -> "(1)".equals(afterNum.getText().toString()));
        // 0 right out of 1 gives a score of 0.
        assertEquals("0", ((TextView) home.findViewById(R.id.examAfterScore)).getText().toString());
    }

    @Test
    public void theTranslationsRewardDialogIsAsWideAsTheScreen() throws Exception {
        StudySignIn.signIn();
        // saved() is given the save path followed by key and value pairs, which fill a plan 2
        // translation report with one right task.
        PhraseSentenceReportTest.saved("studyPhraseTest/saveReport", "studyPlanId", "2", "studyType", "6", "totalTask", "1", "completeTask", "1",
                "rightNum", "1", "reportContent", "[{taskId:104,res:1}]"); // plan 2's one phrase translated right
        // The report screen is opened by its id alone.
        StudyPhraseTranslateReport report = Robolectric.buildActivity(StudyPhraseTranslateReport.class, new Intent().putExtra("reportId", 206)).setup().get();
        // The reward dialog opens asynchronously; the wait checks its type.
        await(() -> ShadowDialog.getLatestDialog() instanceof ShowJiyidouDialog);
        // The dialog's window width must equal the screen width from StatusBarUtil.
        assertEquals(StatusBarUtil.getScreenWidth(report), ShadowDialog.getLatestDialog().getWindow().getAttributes().width);
    }

    @Test
    public void aPhraseNeverKnownIsSpokenAndScoredFromTheMicrophone() throws Exception {
        // The server is opened outside the try, so the finally always has one to close.
        ScoringServer server = LorsaNoUtilsTest.scoringServer();
        try {
            // speechCard returns a started memory card already switched to its speech view.
            StudyPhraseMemory memory = speechCard().get();
            // The speech card shows the phrase with a trailing space.
            assertEquals("a lot of ", ((TextView) memory.findViewById(R.id.pname)).getText().toString());

            LorsaNoUtilsTest.feedMicrophone(LorsaNoUtilsTest.speech());
            memory.findViewById(R.id.studyRecord).performClick();
            TextView score = memory.findViewById(R.id.fractionStr);
            // peekNextStartedActivity leaves the result screen's Intent in place for the check
            // below; the loop allows at most 2000 steps, 40 simulated seconds.
            for (int i = 0; i < 2000 && shadowOf(memory).peekNextStartedActivity() == null; i++) { // the recording runs on the test-driven clock
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(5);
            }
            // The message argument shows the actual score text on failure.
            assertTrue(score.getText().toString(), score.getText().toString().matches("\\d+分"));
            // A phrase opens the non-word result screen.
            assertEquals(StudyDialogOralOtherResultActivity.class.getName(), shadowOf(memory).getNextStartedActivity().getComponent().getClassName());
        } finally {
            ShadowAudioRecord.clearSource();
            System.clearProperty(ServerAddresses.LOCAL_PROPERTY);
            server.close();
        }
    }

    @Test
    public void leavingTheCardWhileItsRecordingIsScored() throws Exception {
        // speechCard is passed as the factory, so the card opens only after the scoring server is
        // up.
        leaveWhileScored(StudyPhrasePlanTest::speechCard);
    }

    /** Records on the speech card that opens and leaves before the score comes, which lands after the card has gone. */
    public static void leaveWhileScored(Callable<ActivityController<? extends FragmentActivity>> card) throws Exception {
        // Uses studyRecord as the record button, as on the memory speech card.
        leaveWhileScored(card, R.id.studyRecord);
    }

    /** The same, on a card whose record button is the view record. */
    public static void leaveWhileScored(Callable<ActivityController<? extends FragmentActivity>> card, int record) throws Exception {
        ScoringServer server = LorsaNoUtilsTest.scoringServer();
        try {
            // card.call() builds and sets up the card; the controller lets the test destroy it.
            ActivityController<? extends FragmentActivity> memory = card.call();
            LorsaNoUtilsTest.feedMicrophone(LorsaNoUtilsTest.speech());
            memory.get().findViewById(record).performClick();
            // The evaluator is read by reflection from the private lorsaNoUtils field of the
            // fragment in fl_change, and is kept so its state can be polled after the card is
            // destroyed.
            LorsaNoUtils eval = ReflectionHelpers.getField(memory.get().getSupportFragmentManager().findFragmentById(R.id.fl_change), "lorsaNoUtils");
            // Not ready straight after the tap, because the score has not come yet.
            assertFalse(eval.isReady());
            memory.pause().stop().destroy(); // the student leaves before the score comes
            // Polls the kept evaluator rather than any view, since the views went with the
            // destroyed card. The loop allows at most 2000 steps, 40 simulated seconds.
            for (int i = 0; i < 2000 && !eval.isReady(); i++) { // the recording runs on the test-driven clock
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(5);
            }
            // Fails if the score never came within the bound.
            assertTrue(eval.isReady());
            await(() -> true); // the score's answer lands after the card has gone
        } finally {
            // The finally clears the fed audio and the address property and closes the server even
            // when an assertion fails.
            ShadowAudioRecord.clearSource();
            System.clearProperty(ServerAddresses.LOCAL_PROPERTY);
            server.close();
        }
    }

    /** The plan's first memory card opened as never known: its speech card. */
    public static ActivityController<StudyPhraseMemory> speechCard() throws Exception {
        StudySignIn.signIn();
        // Plan 1, whose first card is "a lot of".
        StudyPhraseActivity home = Robolectric.buildActivity(StudyPhraseActivity.class, new Intent()
                .putExtra("pageCode", 1).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        await(() -> "(2)".equals(((TextView) home.findViewById(R.id.memoryNum)).getText().toString()));
        home.findViewById(R.id.memoryBg).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        ActivityController<StudyPhraseMemory> memory = Robolectric.buildActivity(StudyPhraseMemory.class, shadowOf(home).getNextStartedActivity()).setup();
        // studyNever appears once the first card's view exists.
        await(() -> memory.get().findViewById(R.id.studyNever) != null);
        LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
        // studyNever opens the card as never known.
        memory.get().findViewById(R.id.studyNever).performClick();
        // studyRecord appears once the card has switched to its speech view; the controller is
        // returned so callers can drive the lifecycle.
        await(() -> memory.get().findViewById(R.id.studyRecord) != null);
        return memory;
    }

    @Test
    public void quickReviewShowsThePlansPhrasesOnDemand() throws Exception {
        StudySignIn.signIn();
        StudyPhraseActivity home = Robolectric.buildActivity(StudyPhraseActivity.class, new Intent()
                .putExtra("pageCode", 1).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        // reviewBg gets its listener once the plan loads.
        await(() -> home.findViewById(R.id.reviewBg).hasOnClickListeners());
        home.findViewById(R.id.reviewBg).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        StudyPhraseQuickReview review = Robolectric.buildActivity(StudyPhraseQuickReview.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = review.findViewById(R.id.mListView);
        // Three phrases in plan 1's review list.
        await(() -> list.getAdapter().getCount() == 3);
        // Before toLookEn, every row shows the placeholder text in the pname column.
        assertEquals("看答案", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.pname)).getText().toString());
        // toLookEn reveals the English; the row is rebuilt through getView, so it shows the
        // changed data.
        review.findViewById(R.id.toLookEn).performClick();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("look at", ((TextView) row.findViewById(R.id.pname)).getText().toString());
        assertEquals("看答案", ((TextView) row.findViewById(R.id.translation)).getText().toString());
        // The review time comes from the plan's seed data.
        assertEquals("2026-12-14", ((TextView) row.findViewById(R.id.reviewTime)).getText().toString());
    }

    @Test
    public void offlineStudyAndWritingAreSavedAndCountedOnThePlan() throws Exception {
        StudySignIn.signIn();
        // Plan 2 has one phrase for offline study and writing.
        StudyPhraseActivity home = Robolectric.buildActivity(StudyPhraseActivity.class, new Intent()
                .putExtra("pageCode", 1).putExtra("studyCourseId", "1").putExtra("planId", "2")).setup().get();
        TextView offlineSum = home.findViewById(R.id.offlineSum);
        // Both the count (1) and a listener on offlineBg are needed before the tap.
        await(() -> "(1)".equals(offlineSum.getText().toString()) && home.findViewById(R.id.offlineBg).hasOnClickListeners());
        home.findViewById(R.id.offlineBg).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        StudyPhraseOffline offline = Robolectric.buildActivity(StudyPhraseOffline.class, shadowOf(home).getNextStartedActivity()).setup().get();
        await(() -> "打开".equals(((TextView) offline.findViewById(R.id.translation)).getText().toString()));
        LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
        // toNext on the only item raises the finish dialog, confirmed on the next line.
        offline.findViewById(R.id.toNext).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(offline::isFinishing);
        // The offline count drops to 0 once the plan reloads.
        await(() -> "(0)".equals(offlineSum.getText().toString()));

        TextView writeSum = home.findViewById(R.id.writeSum);
        assertEquals("(1)", writeSum.getText().toString());
        home.findViewById(R.id.writeBg).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        StudyPhraseWrite write = Robolectric.buildActivity(StudyPhraseWrite.class, shadowOf(home).getNextStartedActivity()).setup().get();
        await(() -> "打开".equals(((TextView) write.findViewById(R.id.translation)).getText().toString()));
        ExamListFragmentTest.spell(write, "turn", "of"); // wrong first, then rewritten
        // The first subOk checks the wrong spelling; after the rewrite, the second finishes the
        // step.
        write.findViewById(R.id.subOk).performClick();
        ExamListFragmentTest.spell(write, "turn", "on");
        write.findViewById(R.id.subOk).performClick();
        await(write::isFinishing);
        // The step's report screen is started once writing finishes.
        assertEquals(StudyPhraseWriteReport.class.getName(), shadowOf(write).getNextStartedActivity().getComponent().getClassName());
        await(() -> "(0)".equals(writeSum.getText().toString()));

        // the step's report: one phrase, wrong at first, counts 0% right
        FragmentActivity reports = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        reports.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ReportTabFragment()).commitNow();
        ((com.google.android.material.tabs.TabLayout) reports.findViewById(R.id.mTabLayout)).getTabAt(1).view.performClick();
        // Waits until StudySignIn.view finds the ReportPhraseFragment's view.
        await(() -> StudySignIn.view(reports, ReportPhraseFragment.class) != null);
        ListView plans = StudySignIn.view(reports, ReportPhraseFragment.class).findViewById(R.id.mListView);
        // More than two rows, so row index 2 exists.
        await(() -> plans.getAdapter().getCount() > 2);
        // The third row's toWrite opens the writing report; its Intent is recorded on the
        // application, not on reports.
        plans.getAdapter().getView(2, null, plans).findViewById(R.id.toWrite).performClick();
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ListView steps = Robolectric.buildActivity(ReportPhraseStudyActivity.class, shown).setup().get().findViewById(R.id.mListView);
        // Header views sit before the data rows, so the first step row is at getHeaderViewsCount;
        // with one header it is position 1.
        await(() -> steps.getAdapter() != null && steps.getAdapter().getCount() > steps.getHeaderViewsCount());
        assertEquals("0%", ((TextView) steps.getAdapter().getView(steps.getHeaderViewsCount(), null, steps).findViewById(R.id.rightNumEfficiency)).getText().toString());
    }

    @Test
    public void aNewLessonsBeforeTestIsTakenAndItsAnswersShown() throws Exception {
        StudySignIn.signIn();
        StudyPhraseActivity home = Robolectric.buildActivity(StudyPhraseActivity.class, new Intent()
                .putExtra("pageCode", 1).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        // Plan 1 has loaded once the memory count shows.
        await(() -> "(2)".equals(((TextView) home.findViewById(R.id.memoryNum)).getText().toString()));
        home.findViewById(R.id.toSelectLesson).performClick();
        ExpandableListView units = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.mExpandableListView);
        // Two units in the picker.
        await(() -> units.getExpandableListAdapter() != null && units.getExpandableListAdapter().getGroupCount() == 2);
        // Clicking group 0's view expands it; the wait checks the expansion.
        units.performItemClick(units.getExpandableListAdapter().getGroupView(0, false, null, units), 0, 0);
        await(() -> units.isGroupExpanded(0));
        // Flat position 3 is the third lesson of unit 1: position 0 is the group, and its children
        // 0, 1 and 2 sit at 1, 2 and 3. The view passed is that child's view.
        units.performItemClick(units.getExpandableListAdapter().getChildView(0, 2, true, null, units), 3, 0); // Section C: no plan yet
        // The dialog's positive button confirms the switch to the lesson.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the lesson label and the before-test count must change, showing the new plan
        // loaded.
        await(() -> "Unit 1 > Section C".equals(((TextView) home.findViewById(R.id.selectLesson)).getText().toString())
                && "前测正确：0".equals(((TextView) home.findViewById(R.id.graspSum)).getText().toString()));
        home.findViewById(R.id.examBeforeBg).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        StudyPhraseExamActivity before = Robolectric.buildActivity(StudyPhraseExamActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TextView question = before.findViewById(R.id.question);
        await(() -> "去上学".equals(question.getText().toString()));
        // The first question is answered right, its words picked in order.
        ExamListFragmentTest.pick(before.findViewById(R.id.mRecyclerViewAnswer), "go", "to", "school");
        before.findViewById(R.id.toNext).performClick();
        await(() -> "吃早饭".equals(question.getText().toString()));
        LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
        // toCannot answers the second and last question as not known, so the test finishes.
        before.findViewById(R.id.toCannot).performClick();
        await(before::isFinishing);

        TextView score = home.findViewById(R.id.examBeforeScore);
        // 1 right out of 2: 1 / 2 × 100 = 50.
        await(() -> "50".equals(score.getText().toString()));
        // Once the before-test is taken, the same tap opens the result screen instead of the exam.
        home.findViewById(R.id.examBeforeBg).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        StudyExamResultActivity result = Robolectric.buildActivity(StudyExamResultActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView answers = result.findViewById(R.id.mListView);
        await(() -> answers.getAdapter() != null && answers.getAdapter().getCount() == 2);
        assertEquals("", ((TextView) answers.getAdapter().getView(0, null, answers).findViewById(R.id.input)).getText().toString()); // right: nothing typed kept
        // The not-known answer is kept as that text.
        assertEquals("我不会", ((TextView) answers.getAdapter().getView(1, null, answers).findViewById(R.id.input)).getText().toString());
    }

    @Test
    public void offlineStudyLeftAfterOneItemKeepsTheOthersToDo() throws Exception {
        StudySignIn.signIn();
        // Plan 1 has three offline items.
        StudyPhraseActivity home = Robolectric.buildActivity(StudyPhraseActivity.class, new Intent()
                .putExtra("pageCode", 1).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        TextView offlineSum = home.findViewById(R.id.offlineSum);
        await(() -> "(3)".equals(offlineSum.getText().toString()) && home.findViewById(R.id.offlineBg).hasOnClickListeners());
        home.findViewById(R.id.offlineBg).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        StudyPhraseOffline offline = Robolectric.buildActivity(StudyPhraseOffline.class, shadowOf(home).getNextStartedActivity()).setup().get();
        await(() -> "看".equals(((TextView) offline.findViewById(R.id.translation)).getText().toString()));
        LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
        // One item is done; the wait below confirms the second shows.
        offline.findViewById(R.id.toNext).performClick();
        await(() -> "2".equals(((TextView) offline.findViewById(R.id.selectCode)).getText().toString())); // the next phrase shows, as a person sees
        // toBack leaves after one item.
        offline.findViewById(R.id.toBack).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 确定退出
        await(offline::isFinishing);
        // 3 − 1 = 2 items left.
        await(() -> "(2)".equals(offlineSum.getText().toString()));
    }

    /** Whether a dialog with this message was shown. */
    private static boolean shown(String text) {
        // Every dialog shown so far is checked; dialogs without the standard message view give
        // null and are skipped.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && text.equals(message.getText().toString())) {
                return true;
            }
        }
        // False when no shown dialog has exactly this text.
        return false;
    }
}
