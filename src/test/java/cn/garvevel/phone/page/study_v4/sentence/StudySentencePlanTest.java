/*
 * Robolectric tests that drive the sentence plan home, StudySentenceActivity, opened with a course
 * id and a plan id against the test backend after StudySignIn.signIn. Each test waits for the
 * home's counters to fill in, taps a step tile, and builds the step activity from the intent the
 * home started. It then works that step through and checks the counters the home shows afterwards.
 * Plan 1 starts with two sentences wrong in its before-test, and plan 2 with the single sentence
 * "Thank you." open in its later steps. Timed screens are moved on by idling the main looper, and
 * taps are spaced past a one-second guard.
 */
package cn.garvevel.phone.page.study_v4.sentence;

import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.page.study_v4.phrase.StudyPhrasePlanTest;
import cn.garvevel.phone.page.study_v4.phrase.enter.ExamListFragmentTest;
import cn.garvevel.phone.page.study_v4.sentence.plan.StudySentenceListen;
import cn.garvevel.phone.page.study_v4.sentence.plan.StudySentenceListenReport;
import cn.garvevel.phone.page.study_v4.sentence.plan.StudySentenceOffline;
import cn.garvevel.phone.page.study_v4.sentence.plan.StudySentencePrepare;
import cn.garvevel.phone.page.study_v4.sentence.plan.StudySentenceRead;
import cn.garvevel.phone.page.study_v4.sentence.plan.StudySentenceTranslate;
import cn.garvevel.phone.page.study_v4.sentence.plan.StudySentenceReadReport;
import cn.garvevel.phone.page.study_v4.sentence.plan.StudySentenceWrite;
import cn.garvevel.phone.page.study_v4.sentence.plan.StudySentenceWriteReport;
import cn.garvevel.phone.page.study_v4.sentence.plan.card.StudySentenceMemory;
import app.asr.util.ServerAddresses;
import cn.garvevel.phone.util.LorsaNoUtilsTest;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import speech.ScoringServer;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The sentence plan page shows the seed plan; its steps walk the plan's sentences, save their report and move the plan on. */
@RunWith(RobolectricTestRunner.class)
public class StudySentencePlanTest {

    @Test
    public void planShowsStepsAndPrepareWalksTheSentences() throws Exception {
        StudySignIn.signIn();
        StudySentenceActivity home = Robolectric.buildActivity(StudySentenceActivity.class, new Intent()
                .putExtra("pageCode", 1).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        TextView memoryNum = home.findViewById(R.id.memoryNum);
        // The memory count "(2)" is the sign that plan 1 has loaded; the book and before-test
        // labels below are asserted only after it, so they are read from the same load.
        await(() -> "(2)".equals(memoryNum.getText().toString()));
        assertEquals("人教版 七年级上册", ((TextView) home.findViewById(R.id.selectBookMark)).getText().toString());
        // The before-test error count of 2 matches the memory count above: the same two sentences
        // the memory step later walks.
        assertEquals("前测错误：2", ((TextView) home.findViewById(R.id.sentenceSumGraspSum)).getText().toString());

        home.findViewById(R.id.prepareBg).performClick();
        // Peeking waits for the start request without consuming it, so getNextStartedActivity on
        // the next line can still take it.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(StudySentencePrepare.class.getName(), started.getComponent().getClassName());

        // Robolectric only records the started intent, so the prepare screen is built from it by
        // hand.
        StudySentencePrepare prepare = Robolectric.buildActivity(StudySentencePrepare.class, started).setup().get();
        TextView sname = prepare.findViewById(R.id.sname);
        await(() -> "Good morning, class.".equals(sname.getText().toString()));
        assertEquals("同学们早上好。", ((TextView) prepare.findViewById(R.id.translation)).getText().toString());
        prepare.findViewById(R.id.toNext).performClick();
        await(() -> "What is your name?".equals(sname.getText().toString()));
        // After toNext the second sentence shows and selectCode reads "2", the one-based index of
        // the sentence now on screen.
        assertEquals("2", ((TextView) prepare.findViewById(R.id.selectCode)).getText().toString());
    }

    @Test
    public void aLessonWithoutAPlanIsJoinedAndOpensAtItsBeforeTest() throws Exception {
        StudySignIn.signIn();
        BackendServer.setCourse(1, 1, 0); // a formal course: lessons past the trial unit can be joined
        StudySentenceActivity home = Robolectric.buildActivity(StudySentenceActivity.class, new Intent()
                .putExtra("pageCode", 1).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        TextView memoryNum = home.findViewById(R.id.memoryNum);
        await(() -> "(2)".equals(memoryNum.getText().toString()));
        home.findViewById(R.id.toSelectLesson).performClick();
        // The lesson picker opens in a popup window, so its list is reached through the
        // application's latest popup and not through the activity's views.
        ExpandableListView units = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.mExpandableListView);
        // Two groups means two units; group 1 is the second unit, the one opened below.
        await(() -> units.getExpandableListAdapter() != null && units.getExpandableListAdapter().getGroupCount() == 2);
        // Clicking group 1's header view at flat position 1 opens that group, and the following
        // wait checks that it expanded.
        units.performItemClick(units.getExpandableListAdapter().getGroupView(1, false, null, units), 1, 1);
        await(() -> units.isGroupExpanded(1));
        // Position 2 is the flat position of group 1's first child: group 0's header is 0, group
        // 1's header is 1, and its first child comes next while group 0 stays collapsed.
        units.performItemClick(units.getExpandableListAdapter().getChildView(1, 0, true, null, units), 2, 0); // no plan yet
        // Confirming the dialog that follows joins the lesson, and the home switches to it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TextView lesson = home.findViewById(R.id.selectLesson);
        // The label and the count are awaited together so the assertion below reads the joined
        // lesson's plan, not plan 1's; "(0)" shows it has no before-test errors yet.
        await(() -> "Unit 2 > Section A".equals(lesson.getText().toString()) && memoryNum.getText().toString().equals("(0)"));
        assertEquals("前测错误：0", ((TextView) home.findViewById(R.id.sentenceSumGraspSum)).getText().toString());
    }

    @Test
    public void memoryCardsSavedOpenListening() throws Exception {
        StudySignIn.signIn();
        StudySentenceActivity home = Robolectric.buildActivity(StudySentenceActivity.class, new Intent()
                .putExtra("pageCode", 1).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        TextView memoryNum = home.findViewById(R.id.memoryNum);
        await(() -> "(2)".equals(memoryNum.getText().toString()));
        home.findViewById(R.id.memoryBg).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        StudySentenceMemory memory = Robolectric.buildActivity(StudySentenceMemory.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // the two sentences wrong in the before-test: each card remembered, then each one written
        for (String sname : new String[] {"What is your name?", "Nice to meet you."}) {
            // The null check lets the wait go on while the card's layout is swapped between steps;
            // each card is tapped only once its own sentence is shown.
            await(() -> memory.findViewById(R.id.sname) != null && sname.equals(((TextView) memory.findViewById(R.id.sname)).getText().toString()));
            LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
            memory.findViewById(R.id.studyRemember).performClick();
        }
        // Confirming the dialog after the last card moves on to writing each sentence.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ExamListFragmentTest.spell(memory, "What", "is", "your", "name");
        // The second sentence's translation appearing shows that the first one was written and
        // accepted.
        await(() -> "很高兴见到你。".equals(((TextView) memory.findViewById(R.id.translation)).getText().toString()));
        ExamListFragmentTest.spell(memory, "Nice", "to", "meet", "you");
        // The finish button's label turning to 结束学习 marks the end of both writings.
        await(() -> memory.findViewById(R.id.subOk) != null && "结束学习".equals(((Button) memory.findViewById(R.id.subOk)).getText().toString()));
        assertEquals("2", ((TextView) memory.findViewById(R.id.selectCode)).getText().toString()); // 2 of 2 written, not 3
        memory.findViewById(R.id.subOk).performClick();
        // Finishing closes the card; the home's counters below are awaited and not read at once.
        await(memory::isFinishing);

        TextView memoryStudyNum = home.findViewById(R.id.memoryStudyNum);
        // memoryStudyNum ending in 2 counts the two sentences studied; after it the memory count
        // is "(0)" and the listening count reads "(3)".
        await(() -> memoryStudyNum.getText().toString().endsWith("2"));
        assertEquals("(0)", memoryNum.getText().toString());
        assertEquals("(3)", ((TextView) home.findViewById(R.id.listenSum)).getText().toString());
    }

    @Test
    public void listenStepWithAWrongAnswerSavesItsScoreAndMovesThePlanOn() throws Exception {
        StudySignIn.signIn();
        StudySentenceActivity home = Robolectric.buildActivity(StudySentenceActivity.class, new Intent()
                .putExtra("pageCode", 1).putExtra("studyCourseId", "1").putExtra("planId", "2")).setup().get();
        TextView listenSum = home.findViewById(R.id.listenSum);
        // Plan 2 has one sentence open in listening, shown as "(1)".
        await(() -> "(1)".equals(listenSum.getText().toString()));
        home.findViewById(R.id.listenBg).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        StudySentenceListen listen = Robolectric.buildActivity(StudySentenceListen.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView answers = listen.findViewById(R.id.mRecyclerViewAnswer);
        Button submit = listen.findViewById(R.id.subOk);
        // Answer rows appearing means the sentence has loaded; a submit with nothing picked only
        // shows the toast and stays on the sentence.
        await(() -> answers.getChildCount() > 0);
        submit.performClick();
        assertEquals("请先完成答题！", ShadowToast.getTextOfLatestToast());

        // pick taps the answer words in the given order, so "you Thank" is the wrong order.
        ExamListFragmentTest.pick(answers, "you", "Thank");
        submit.performClick();
        // A wrong answer turns submit into 重写, and one more tap readies the retry made below in
        // the right order.
        assertEquals("重写", submit.getText().toString());
        submit.performClick();
        ExamListFragmentTest.pick(answers, "Thank", "you");
        submit.performClick();
        // A right answer leaves the button as 提交, so its next tap submits the sentence.
        assertEquals("提交", submit.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // ten seconds on the sentence: its clock starts at 00:00:01
        submit.performClick();
        // Submitting the only sentence finishes the step and opens its report.
        await(listen::isFinishing);
        Intent report = shadowOf(listen).getNextStartedActivity();
        assertEquals(StudySentenceListenReport.class.getName(), report.getComponent().getClassName());
        ListView rows = Robolectric.buildActivity(StudySentenceListenReport.class, report).setup().get().findViewById(R.id.mListView);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // The single row keeps the first, wrong input followed by the sentence's full stop, which
        // is why the score below is 0.0%.
        assertEquals("you Thank.", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.input)).getText().toString());

        // the first answer counts: listening done with no right answer, translation open
        TextView listenStudyNum = home.findViewById(R.id.listenStudyNum);
        await(() -> listenStudyNum.getText().toString().endsWith("1"));
        assertEquals("0.0%", ((TextView) home.findViewById(R.id.listenScore)).getText().toString());
        assertEquals("00:12", ((TextView) home.findViewById(R.id.listenDuration)).getText().toString()); // 1 + 11 on the sentence
        // Finishing listening leaves one sentence open in translation.
        assertEquals("(1)", ((TextView) home.findViewById(R.id.translateSum)).getText().toString());
        home.findViewById(R.id.translateBg).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        StudySentenceTranslate translate = Robolectric.buildActivity(StudySentenceTranslate.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ExamListFragmentTest.pick(translate.findViewById(R.id.mRecyclerViewAnswer), "Thank", "you");
        // As in listening, the first tap checks the right answer and the second, ten seconds
        // later, submits it.
        translate.findViewById(R.id.subOk).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        translate.findViewById(R.id.subOk).performClick();
        TextView translateStudyNum = home.findViewById(R.id.translateStudyNum);
        await(() -> translateStudyNum.getText().toString().endsWith("1"));
        // The same ten seconds on the sentence give 00:12 here as in listening.
        assertEquals("00:12", ((TextView) home.findViewById(R.id.translateDuration)).getText().toString());
    }

    @Test
    public void readAloudIsScoredFromTheMicrophoneAndSaved() throws Exception {
        // The local scoring server lives for the whole test; the finally block closes it.
        ScoringServer server = LorsaNoUtilsTest.scoringServer();
        try {
            StudySignIn.signIn();
            StudySentenceActivity home = Robolectric.buildActivity(StudySentenceActivity.class, new Intent()
                    .putExtra("pageCode", 1).putExtra("studyCourseId", "1").putExtra("planId", "2")).setup().get();
            TextView listenSum = home.findViewById(R.id.listenSum);
            await(() -> "(1)".equals(listenSum.getText().toString()));
            home.findViewById(R.id.speakBg).performClick();
            await(() -> shadowOf(home).peekNextStartedActivity() != null);
            StudySentenceRead read = Robolectric.buildActivity(StudySentenceRead.class, shadowOf(home).getNextStartedActivity()).setup().get();
            TextView sname = read.findViewById(R.id.sname);
            await(() -> "Thank you.".equals(sname.getText().toString()));
            read.findViewById(R.id.toNext).performClick();
            // Moving on before any recording is refused with this toast.
            assertEquals("请先进行语音评测，再进入下一句!", ShadowToast.getTextOfLatestToast());

            // The microphone is given recorded speech before the record button is pressed, so the
            // recording reads that speech.
            LorsaNoUtilsTest.feedMicrophone(LorsaNoUtilsTest.speech());
            read.findViewById(R.id.studyRecord).performClick();
            TextView score = read.findViewById(R.id.fractionStr);
            // Each pass idles the main looper 20 ms and sleeps 5 ms, so the 2000 passes allow up
            // to 40 s of looper time and about 10 s of real waiting for a score ending in 分.
            for (int i = 0; i < 2000 && !score.getText().toString().matches("\\d+分"); i++) { // the recording runs on the test-driven clock
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(5);
            }
            // The score text is the failure message, so a failed match shows what the field held.
            assertTrue(score.getText().toString(), score.getText().toString().matches("\\d+分"));
            read.findViewById(R.id.toNext).performClick();
            // Going on from the only sentence asks for confirmation; its positive button ends the
            // step and opens the report.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(read::isFinishing);
            Intent opened = shadowOf(read).getNextStartedActivity();
            assertEquals(StudySentenceReadReport.class.getName(), opened.getComponent().getClassName());
            // the report lists the sentence with the score saved for it
            ListView rows = Robolectric.buildActivity(StudySentenceReadReport.class, opened).setup().get().findViewById(R.id.mListView);
            await(() -> rows.getAdapter() != null);
            // The report's score field holds the bare number, so 分 is appended before it is
            // compared with the card's text.
            assertEquals(score.getText().toString(), ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.score)).getText() + "分");
        } finally {
            // The microphone source and the LOCAL_PROPERTY system property are cleared here even
            // on failure, so later tests start without them.
            ShadowAudioRecord.clearSource();
            System.clearProperty(ServerAddresses.LOCAL_PROPERTY);
            server.close();
        }
    }

    @Test
    public void leavingTheCardWhileItsRecordingIsScored() throws Exception {
        // The lambda opens a memory card on plan 1, taps studyNever, waits for the record button
        // and returns the card's controller to StudyPhrasePlanTest.leaveWhileScored, which runs
        // the rest of the scenario.
        StudyPhrasePlanTest.leaveWhileScored(() -> {
            StudySignIn.signIn();
            StudySentenceActivity home = Robolectric.buildActivity(StudySentenceActivity.class, new Intent()
                    .putExtra("pageCode", 1).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
            await(() -> "(2)".equals(((TextView) home.findViewById(R.id.memoryNum)).getText().toString()));
            home.findViewById(R.id.memoryBg).performClick();
            await(() -> shadowOf(home).peekNextStartedActivity() != null);
            ActivityController<StudySentenceMemory> memory = Robolectric.buildActivity(StudySentenceMemory.class, shadowOf(home).getNextStartedActivity()).setup();
            await(() -> memory.get().findViewById(R.id.studyNever) != null);
            LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
            memory.get().findViewById(R.id.studyNever).performClick();
            await(() -> memory.get().findViewById(R.id.studyRecord) != null);
            return memory;
        });
    }

    @Test
    public void offlineStudyAndWritingAreSavedAndCountedOnThePlan() throws Exception {
        StudySignIn.signIn();
        StudySentenceActivity home = Robolectric.buildActivity(StudySentenceActivity.class, new Intent()
                .putExtra("pageCode", 1).putExtra("studyCourseId", "1").putExtra("planId", "2")).setup().get();
        TextView offlineSum = home.findViewById(R.id.offlineSum);
        // The tile's click listener is awaited too, since performClick on a view without one
        // starts nothing.
        await(() -> "(1)".equals(offlineSum.getText().toString()) && home.findViewById(R.id.offlineBg).hasOnClickListeners());
        home.findViewById(R.id.offlineBg).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        StudySentenceOffline offline = Robolectric.buildActivity(StudySentenceOffline.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The translation 谢谢你。 appearing shows that the offline sentence has loaded.
        await(() -> "谢谢你。".equals(((TextView) offline.findViewById(R.id.translation)).getText().toString()));
        LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
        offline.findViewById(R.id.toNext).performClick();
        // On the only sentence, confirming after toNext closes the screen, and the offline count
        // then drops to "(0)".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(offline::isFinishing);
        await(() -> "(0)".equals(offlineSum.getText().toString()));

        TextView writeSum = home.findViewById(R.id.writeSum);
        // Finishing offline study leaves one sentence open in writing.
        assertEquals("(1)", writeSum.getText().toString());
        home.findViewById(R.id.writeBg).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        StudySentenceWrite write = Robolectric.buildActivity(StudySentenceWrite.class, shadowOf(home).getNextStartedActivity()).setup().get();
        await(() -> "谢谢你。".equals(((TextView) write.findViewById(R.id.translation)).getText().toString()));
        ExamListFragmentTest.spell(write, "Thank", "you");
        // Ten seconds pass on the sentence before submitting, so writing saves a non-zero time
        // that the second opening below builds on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        write.findViewById(R.id.subOk).performClick();
        await(write::isFinishing);
        // Submitting finishes writing and opens its report.
        assertEquals(StudySentenceWriteReport.class.getName(), shadowOf(write).getNextStartedActivity().getComponent().getClassName());
        await(() -> "(0)".equals(writeSum.getText().toString()));
        home.findViewById(R.id.writeBg).performClick(); // opened again, its clock goes on from the 12 s saved
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        StudySentenceWrite again = Robolectric.buildActivity(StudySentenceWrite.class, shadowOf(home).getNextStartedActivity()).setup().get();
        await(() -> "谢谢你。".equals(((TextView) again.findViewById(R.id.translation)).getText().toString()));
        // 13 is one past the 12 s saved, so the reopened clock resumes from the saved time and
        // does not start over at 00:00:01.
        assertEquals("00:00:13", ((TextView) again.findViewById(R.id.studyTime)).getText().toString());
    }

    @Test
    public void aSentenceNeverKnownIsPutInOrderThenTheNextCardShows() throws Exception {
        StudySignIn.signIn();
        StudySentenceActivity home = Robolectric.buildActivity(StudySentenceActivity.class, new Intent()
                .putExtra("pageCode", 1).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        await(() -> "(2)".equals(((TextView) home.findViewById(R.id.memoryNum)).getText().toString()));
        home.findViewById(R.id.memoryBg).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        StudySentenceMemory memory = Robolectric.buildActivity(StudySentenceMemory.class, shadowOf(home).getNextStartedActivity()).setup().get();
        await(() -> memory.findViewById(R.id.studyNever) != null);
        LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
        // studyNever on the first card leads to an exercise that opens through toExercise.
        memory.findViewById(R.id.studyNever).performClick();
        await(() -> memory.findViewById(R.id.toExercise) != null);
        memory.findViewById(R.id.toExercise).performClick();
        await(() -> memory.findViewById(R.id.studyAnimatedRandomLayout) != null);
        // Each word taps the first chip whose text matches it; a word with no chip taps nothing
        // here, and the wait at the end then fails.
        android.view.ViewGroup chips = memory.findViewById(R.id.studyAnimatedRandomLayout);
        for (String word : new String[] {"What", "is", "your", "name"}) {
            for (int i = 0; i < chips.getChildCount(); i++) {
                if (word.equals(((TextView) chips.getChildAt(i)).getText().toString())) {
                    chips.getChildAt(i).performClick();
                    break;
                }
            }
            // A second of looper time after each tap lets whatever the tap posted run before the
            // next chip is looked up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // the words in order end the exercise: the next sentence's card, not the same sentence's study again
        await(() -> memory.findViewById(R.id.studyRemember) != null && memory.findViewById(R.id.sname) != null
                && "Nice to meet you.".equals(((TextView) memory.findViewById(R.id.sname)).getText().toString()));
    }

    /** Leaving the offline dictation before its sentence has come (the server has not answered yet) closes it. */
    @Test
    public void offlineLeftBeforeItsSentenceCameCloses() throws Exception {
        StudySignIn.signIn();
        StudySentenceActivity home = Robolectric.buildActivity(StudySentenceActivity.class, new Intent()
                .putExtra("pageCode", 1).putExtra("studyCourseId", "1").putExtra("planId", "2")).setup().get();
        // The tile is tapped only once it has a click listener, after the plan has loaded.
        await(() -> home.findViewById(R.id.offlineBg).hasOnClickListeners());
        home.findViewById(R.id.offlineBg).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        synchronized (BackendServer.class) { // the server answers each request holding it
            // While the lock is held the backend cannot answer, so the screen is built and left
            // with its sentence request still pending.
            StudySentenceOffline offline = Robolectric.buildActivity(StudySentenceOffline.class, shadowOf(home).getNextStartedActivity()).setup().get();
            offline.findViewById(R.id.toBack).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs what the confirmed dialog posted; the check comes before the lock is
            // released, so no answer can have arrived.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(offline.isFinishing());
        }
    }
}
