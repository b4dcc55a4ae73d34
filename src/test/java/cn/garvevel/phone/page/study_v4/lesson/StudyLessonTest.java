/*
 * Checks the lesson plan screen and its steps under Robolectric. plan builds the plan screen,
 * keeps its controller in shown and waits for the oral score to read 0.0%. step taps one of the
 * plan's buttons and builds the screen that tap started. The main test goes through reading, the
 * oral test, which is fed recorded speech and scored, the oral report, the robot talk and its
 * report card, and the role-play talk, whose uploaded WAV file is checked. The other tests cover
 * reciting, the sentence flow and a refunded course. tearDown destroys the plan, clears the fake
 * microphone source and the server property, and closes the scoring server if one was made.
 */
package cn.garvevel.phone.page.study_v4.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.asr.util.ServerAddresses;
import backend.BackendServer;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.util.LorsaNoUtilsTest;
import java.time.Duration;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import speech.ScoringServer;

/**
 * The lesson plan opens its steps; reading, reciting and the sentence flow add the time spent; the oral test, spoken
 * and scored, opens the robot talk, whose saved report and report card show what was read, and the role-play talk,
 * recorded, to its report and transcript.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyLessonTest {

    /**
     * Only the first test creates a scoring server; in the others it stays null, which is why
     * tearDown checks it.
     */
    private ScoringServer server;
    /**
     * Each test sets this through plan(), so tearDown can destroy that test's plan screen.
     */
    private ActivityController<StudyLessonPlan> shown;

    @After
    public void tearDown() throws Exception {
        shown.destroy(); // leaves the event bus: the next test's plan alone hears that a step was saved
        ShadowAudioRecord.clearSource();
        // Removes the ServerAddresses local property so it does not carry into later tests.
        System.clearProperty(ServerAddresses.LOCAL_PROPERTY);
        if (server != null) {
            server.close();
        }
    }

    /** The plan screen once its sentences are downloaded. */
    private StudyLessonPlan plan() throws Exception {
        // The controller is kept, not only the activity, so tearDown can run destroy on it.
        shown = Robolectric.buildActivity(StudyLessonPlan.class).setup();
        StudyLessonPlan plan = shown.get();
        TextView score = plan.findViewById(R.id.oralScore);
        // An oral score of "0.0%" is the sign that the plan has finished loading.
        StudySignIn.await(() -> "0.0%".equals(score.getText().toString()));
        assertEquals("Unit 1>Section A", ((TextView) plan.findViewById(R.id.selectLesson)).getText().toString());
        return plan;
    }

    @Test
    public void lessonIsReadSpokenAndTalkedToItsReportCard() throws Exception {
        server = LorsaNoUtilsTest.scoringServer();
        StudySignIn.signIn();
        StudyLessonPlan plan = plan();
        plan.findViewById(R.id.robotTalkBg).performClick(); // closed until the oral test is done
        // No intent was recorded, so the robot talk did not open.
        assertNull(shadowOf(plan).getNextStartedActivity());
        StudyLessonRead read = step(plan, R.id.readBg, StudyLessonRead.class);
        RecyclerView sentences = read.findViewById(R.id.mGalleryRecyclerView);
        // The lesson has a single sentence, so the reading gallery holds one item.
        StudySignIn.await(() -> sentences.getAdapter() != null && sentences.getAdapter().getItemCount() == 1);
        read.findViewById(R.id.toEnd).performClick();
        StudySignIn.await(read::isFinishing);

        StudyLessonOralExam oral = step(plan, R.id.oralBg, StudyLessonOralExam.class);
        TextView sentence = oral.findViewById(R.id.sname);
        StudySignIn.await(() -> "Hello, I am Tom.".equals(sentence.getText().toString()));
        for (int score : new int[] {R.id.fractionStr01, R.id.fractionStr02, R.id.fractionStr03}) { // three tries a sentence
            // Speech is queued on the fake microphone before the record tap, so the recording
            // reads it.
            LorsaNoUtilsTest.feedMicrophone(LorsaNoUtilsTest.speech());
            oral.findViewById(R.id.toRecord).performClick();
            TextView shown = oral.findViewById(score);
            // The loop runs at most 2000 rounds of 20 ms, or 40 simulated seconds. The 5 ms sleep
            // gives the recording threads real time to run between steps.
            for (int i = 0; i < 2000 && !shown.getText().toString().endsWith("分"); i++) { // the recording runs on the test-driven clock
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(5);
            }
        }
        oral.findViewById(R.id.toNext).performClick();
        StudySignIn.await(oral::isFinishing);
        // Handing in the oral test started its report screen.
        assertEquals(StudyLessonOralExamReport.class.getName(), shadowOf(oral).getNextStartedActivity().getComponent().getClassName());
        TextView oralScore = plan.findViewById(R.id.oralScore);
        // The pattern needs a nonzero whole percentage such as "85.0%", so a score must have been
        // saved.
        StudySignIn.await(() -> oralScore.getText().toString().matches("[1-9]\\d*\\.0%"));
        // Opens the lesson study report for record id 61 with study type 1; that record is
        // expected to hold the oral test just taken.
        cn.garvevel.phone.page.report_v4.lesson.ReportLessonStudyActivity tests = Robolectric.buildActivity(cn.garvevel.phone.page.report_v4.lesson.ReportLessonStudyActivity.class,
                new android.content.Intent().putExtra("reportMap", new java.util.HashMap<>(Map.of("id", 61.0))).putExtra("studyType", 1)).setup().get(); // its record
        ListView taken = tests.findViewById(R.id.mListView);
        StudySignIn.await(() -> taken.getAdapter() != null && taken.getAdapter().getCount() == 1);
        // The detail button records the intent for the report's detail screen, which the next line
        // builds.
        taken.getAdapter().getView(0, null, taken).findViewById(R.id.toDetail).performClick();
        ListView rowsRead = Robolectric.buildActivity(cn.garvevel.phone.page.report_v4.lesson.ReportLessonStudyDetailActivity.class, shadowOf(tests).getNextStartedActivity())
                .setup().get().findViewById(R.id.mListView);
        StudySignIn.await(() -> rowsRead.getAdapter() != null && rowsRead.getAdapter().getCount() == 1);
        assertEquals("Hello, I am Tom.", ((TextView) rowsRead.getAdapter().getView(0, null, rowsRead).findViewById(R.id.sname)).getText().toString());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // each sentence's audio lasts a second
        StudyLessonRobotTalk talk = step(plan, R.id.robotTalkBg, StudyLessonRobotTalk.class);
        StudySignIn.await(() -> ((ListView) talk.findViewById(R.id.mListView)).getCount() == 1);
        talk.findViewById(R.id.toStartSpeak).performClick(); // a 3 second countdown, then the robot reads its row to the end
        // The loop allows up to 3000 rounds of 20 ms, or 60 simulated seconds, for the countdown
        // and the one-second audio of the robot's row.
        for (int i = 0; i < 3000 && !talk.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        StudySignIn.await(talk::isFinishing);
        // The robot talk's report is the screen the talk started as it finished.
        StudyLessonRobotTalkReport report = Robolectric.buildActivity(StudyLessonRobotTalkReport.class, shadowOf(talk).getNextStartedActivity()).setup().get();
        ListView said = report.findViewById(R.id.mListView);
        StudySignIn.await(() -> said.getCount() == 1);
        TextView talkTime = plan.findViewById(R.id.robotTalkDuration);
        StudySignIn.await(() -> !"00:00".equals(talkTime.getText().toString())); // the plan reloads once the report is saved
        StudyLessonStudentRobotTranscript card = step(plan, R.id.robotTalkTranscriptBg, StudyLessonStudentRobotTranscript.class);
        ListView rows = card.findViewById(R.id.mListView);
        StudySignIn.await(() -> rows.getCount() == 3); // between its header and footer
        // Position 1 is the first data row, just after the header.
        assertEquals("Hello, I am Tom.", ((Map<?, ?>) rows.getItemAtPosition(1)).get("sname"));

        StudyLessonStudentTalk role = step(plan, R.id.studentTalkBg, StudyLessonStudentTalk.class);
        ListView turns = role.findViewById(R.id.mListView);
        StudySignIn.await(() -> turns.getCount() == 1);
        role.findViewById(R.id.toStartSpeak).performClick();
        // The loop waits until the first row's wave layout is visible, which is when the turn
        // waits for the student to speak.
        for (int i = 0; i < 3000 && (turns.getChildCount() == 0 || turns.getChildAt(0).findViewById(R.id.waveLay).getVisibility() != View.VISIBLE); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        // Speech is queued before the tap that starts recording.
        LorsaNoUtilsTest.feedMicrophone(LorsaNoUtilsTest.speech());
        // This tap on the row's tool layout starts recording the turn.
        turns.getChildAt(0).findViewById(R.id.toolLay).performClick();
        for (int i = 0; i < 50; i++) { // a second's speech
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        // The tap on the wave line stops the recording.
        turns.getChildAt(0).findViewById(R.id.mWaveLineView).performClick();
        // The upload is looked for as "<member id>-<sentence id>.wav" in the record folder; the
        // sentence id arrives as a Double and is cut to an int.
        java.io.File wav = new java.io.File(cn.garvevel.phone.util.FilePaths.getRecordDir(), ((cn.garvevel.phone.app.BaseApplication) org.robolectric.RuntimeEnvironment.getApplication())
                .session.getMemberInfo().getId() + "-" + ((Double) ((Map<?, ?>) turns.getItemAtPosition(0)).get("sentenceId")).intValue() + ".wav");
        byte[] uploaded = java.nio.file.Files.readAllBytes(wav.toPath()); // whole as the tap stops it: its header counts the sound that follows
        // The WAV header takes 44 bytes, and its data size sits at offset 40 in little-endian
        // order. For a 32044-byte file that field must read 32000.
        assertEquals(uploaded.length - 44, java.nio.ByteBuffer.wrap(uploaded, 40, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt());
        StudySignIn.await(role::isFinishing);
        StudyLessonStudentTalkReport roleReport = Robolectric.buildActivity(StudyLessonStudentTalkReport.class, shadowOf(role).getNextStartedActivity()).setup().get();
        ListView spoken = roleReport.findViewById(R.id.mListView);
        StudySignIn.await(() -> spoken.getCount() == 1);
        StudySignIn.await(() -> plan.findViewById(R.id.studentTalkTranscriptBg).hasOnClickListeners()); // once the plan reloads
        StudyLessonStudentRobotTranscript roleCard = step(plan, R.id.studentTalkTranscriptBg, StudyLessonStudentRobotTranscript.class);
        ListView roleRows = roleCard.findViewById(R.id.mListView);
        StudySignIn.await(() -> roleRows.getCount() == 3);
        assertEquals("Hello, I am Tom.", ((Map<?, ?>) roleRows.getItemAtPosition(1)).get("sname"));
        // Child 0 is the header row, and its text ends with the label saying the student reads
        // first.
        assertTrue(((TextView) roleRows.getChildAt(0).findViewById(R.id.sname)).getText().toString().endsWith("学员先读"));
    }

    /** Opens a step of the plan by its button, once the plan has checked that the lesson has sentences. */
    private <T extends android.app.Activity> T step(StudyLessonPlan plan, int button, Class<T> screen) throws Exception {
        plan.findViewById(button).performClick();
        // peek leaves the intent queued, so the get on the next line returns that same intent.
        StudySignIn.await(() -> shadowOf(plan).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(screen, shadowOf(plan).getNextStartedActivity()).setup().get();
    }

    @Test
    public void lessonIsRecitedFromItsTranslation() throws Exception {
        StudySignIn.signIn();
        StudyLessonRecite recite = step(plan(), R.id.reciteBg, StudyLessonRecite.class);
        RecyclerView sentences = recite.findViewById(R.id.mGalleryRecyclerView);
        // One child in the gallery means the lesson's single sentence has been laid out.
        StudySignIn.await(() -> sentences.getChildCount() == 1);
        assertEquals(View.GONE, sentences.getChildAt(0).findViewById(R.id.sname).getVisibility()); // recalled from the translation
        TextView translation = sentences.getChildAt(0).findViewById(R.id.translation);
        assertEquals("你好，我是汤姆。", translation.getText().toString());
        translation.performClick();
        // Tapping the translation reveals the sentence that was hidden.
        StudySignIn.await(() -> sentences.getChildAt(0).findViewById(R.id.sname).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // two seconds' study, saved on leaving
        recite.findViewById(R.id.toEnd).performClick();
        StudySignIn.await(recite::isFinishing);
    }

    @Test
    public void sentenceFlowShowsAWordOnATap() throws Exception {
        StudySignIn.signIn();
        StudyLessonSenior flow = step(plan(), R.id.seniorReciteBg, StudyLessonSenior.class);
        RecyclerView sentences = flow.findViewById(R.id.mGalleryRecyclerView);
        StudySignIn.await(() -> sentences.getChildCount() == 1);
        RecyclerView words = sentences.getChildAt(0).findViewById(R.id.mRecyclerView);
        // Ten cells: the five words and punctuation marks plus a space after all but "Hello" and
        // ",".
        StudySignIn.await(() -> words.getChildCount() == 10); // Hello , _ I _ am _ Tom . _
        assertEquals("Hello", ((TextView) words.getChildAt(0).findViewById(R.id.letter)).getText().toString());
        TextView word = words.getChildAt(3).findViewById(R.id.letter);
        assertEquals("", word.getText().toString()); // the first word is given, the rest are blanks
        word.performClick();
        // A tap on the blank at index 3 reveals its word, "I".
        StudySignIn.await(() -> "I".equals(((TextView) words.getChildAt(3).findViewById(R.id.letter)).getText().toString()));
        // Two seconds of study pass on the main looper's clock before leaving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        flow.findViewById(R.id.toEnd).performClick();
        StudySignIn.await(flow::isFinishing);
    }

    @Test
    public void refundedCourseClosesTheSteps() throws Exception {
        StudySignIn.signIn();
        // The course settings sent to the backend make the course read as refunded before the plan
        // loads.
        BackendServer.setCourse(1, -1, 0);
        StudyLessonPlan plan = plan();
        plan.findViewById(R.id.readBg).performClick();
        // The read step opened nothing; the refund dialog appeared in its place.
        assertNull(shadowOf(plan).getNextStartedActivity());
        assertEquals("您的课程已退款，暂无法学习！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
