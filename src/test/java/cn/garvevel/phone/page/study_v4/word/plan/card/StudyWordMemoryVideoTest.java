/*
 * Drives the word plan in Robolectric from sign-in to the memory screen. The test opens the plan
 * tab, waits for its count and taps the memory entry. Because the tap only records an intent, the
 * test builds the started activity itself, picks the never-seen card and switches to the full
 * mode. The first test then sends an error report and checks it in the report list, then records
 * fed speech until a score appears. The second test hands the same opening steps to a shared
 * helper, which leaves the card while the recording is scored.
 */
package cn.garvevel.phone.page.study_v4.word.plan.card;

import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static cn.garvevel.phone.page.study_v4.word.plan.StudyPlanTest.open;
import static cn.garvevel.phone.page.study_v4.word.plan.StudyPlanTest.page;
import static cn.garvevel.phone.page.study_v4.word.plan.StudyPlanTest.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.page.student_v4.wrong.ErrorReportTest;
import cn.garvevel.phone.page.study_v4.common.StudyDialogOralWordResultActivity;
import cn.garvevel.phone.page.study_v4.common.StudyDialogReportWrongActivity;
import cn.garvevel.phone.page.study_v4.phrase.StudyPhrasePlanTest;
import cn.garvevel.phone.page.study_v4.word.StudyWordActivity;
import cn.garvevel.phone.page.study_v4.word.plan.StudyPlanFragment;
import cn.garvevel.phone.util.LorsaNoUtilsTest;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * A word never seen goes to the video card; switched to the full mode, its error report is sent and kept and
 * its speech card scores the word said.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyWordMemoryVideoTest {

    /**
     * Set only by the first test, so the null check in tearDown covers the second test, which
     * leaves it null; closing it after each test also runs when an assertion fails.
     */
    private AutoCloseable server;

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void neverSeenWordShowsTheVideoCardWhoseErrorReportIsKeptAndWhoseSpeechCardScoresTheWordSaid() throws Exception {
        // Started before sign-in and the card's record tap, so the speech card has a server to
        // score against.
        server = LorsaNoUtilsTest.scoringServer();
        StudySignIn.signIn();
        StudyWordActivity words = open(1);
        View plan = page(words, StudyPlanFragment.class);
        // Waiting until the count reads "(1)" makes sure the plan has loaded before its memory
        // entry is tapped.
        await(() -> "(1)".equals(((TextView) plan.findViewById(R.id.memoryNum)).getText().toString()));
        plan.findViewById(R.id.memoryBg).performClick();
        // performClick only records the intent; Robolectric does not launch it, so the activity is
        // built from the intent the plan screen started.
        StudyWordMemory memory = Robolectric.buildActivity(StudyWordMemory.class, started(words)).setup().get();
        await(() -> memory.findViewById(R.id.studyNever) != null);
        LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
        memory.findViewById(R.id.studyNever).performClick();
        // Runs the work posted to the main looper so the card switch has finished before the mode
        // toggle is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // A second pause of just over a second, since the previous tap was the studyNever one.
        LockSupport.parkNanos(1_050_000_000L);
        memory.findViewById(R.id.toChangeStudyType).performClick(); // fast mode to the full one
        shadowOf(Looper.getMainLooper()).idle();
        // The label reading 全能学 confirms the toggle landed; both the card and its video panel must
        // show the same word.
        assertEquals("全能学", ((TextView) memory.findViewById(R.id.toChangeStudyName)).getText().toString());
        assertEquals("desk", ((TextView) memory.findViewById(R.id.studyWord)).getText().toString());
        assertEquals("desk", ((TextView) memory.findViewById(R.id.studyVideoWord)).getText().toString());

        memory.findViewById(R.id.toReportWrong).performClick(); // the card's error report is sent and kept
        // Built from the intent the memory screen started, the same way as the memory screen
        // itself.
        StudyDialogReportWrongActivity report = Robolectric.buildActivity(StudyDialogReportWrongActivity.class, started(memory)).setup().get();
        ((EditText) report.findViewById(R.id.interpretation)).setText("n. 课桌");
        report.findViewById(R.id.submit).performClick();
        // The submit reply arrives asynchronously, so the toast is read only once the dialog has
        // begun finishing.
        await(report::isFinishing);
        assertEquals("报错信息提交成功，感谢您的反馈！", ShadowToast.getTextOfLatestToast());
        View reported = ErrorReportTest.myReports(0, 2); // the seed's report on banana and this one
        assertEquals("desk", ((TextView) reported.findViewById(R.id.errorContent)).getText().toString());
        // The interpretation typed above comes back prefixed with 释义: and ending in a semicolon.
        assertEquals("释义:n. 课桌;", ((TextView) reported.findViewById(R.id.errorInfo)).getText().toString());

        // Fed before the record tap so the recording reads speech samples rather than silence.
        LorsaNoUtilsTest.feedMicrophone(LorsaNoUtilsTest.speech());
        memory.findViewById(R.id.studyRecord).performClick();
        TextView score = memory.findViewById(R.id.fractionStr);
        // Up to 2000 rounds of 20 ms of looper time, about 40 s simulated, each with 5 ms of real
        // sleep so background threads can progress; the loop stops early once the text ends in 分.
        for (int i = 0; i < 2000 && !score.getText().toString().endsWith("分"); i++) { // the recording runs on the test-driven clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        // A finished score opens the oral result dialog from the memory screen.
        assertEquals(StudyDialogOralWordResultActivity.class.getName(), started(memory).getComponent().getClassName());
        assertEquals("您当前还有2次语音测评", ((TextView) memory.findViewById(R.id.lorsaNoLimit)).getText().toString());
    }

    @Test
    public void leavingTheSpeechCardWhileItsRecordingIsScored() throws Exception {
        // The lambda returns the controller rather than the activity, so the helper can drive its
        // lifecycle while the recording is scored.
        StudyPhrasePlanTest.leaveWhileScored(() -> {
            StudySignIn.signIn();
            StudyWordActivity words = open(1);
            View plan = page(words, StudyPlanFragment.class);
            await(() -> "(1)".equals(((TextView) plan.findViewById(R.id.memoryNum)).getText().toString()));
            plan.findViewById(R.id.memoryBg).performClick();
            // The ActivityController is kept instead of calling get(), because the helper needs
            // it.
            ActivityController<StudyWordMemory> memory = Robolectric.buildActivity(StudyWordMemory.class, started(words)).setup();
            await(() -> memory.get().findViewById(R.id.studyNever) != null);
            LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
            memory.get().findViewById(R.id.studyNever).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(1_050_000_000L);
            memory.get().findViewById(R.id.toChangeStudyType).performClick(); // fast mode to the full one
            shadowOf(Looper.getMainLooper()).idle();
            return memory;
        });
    }
}
