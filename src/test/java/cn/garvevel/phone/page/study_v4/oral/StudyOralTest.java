/*
 * Drives the oral master course under Robolectric. One test opens a local scoring server and
 * speaks both items of the first lesson through say(), checking which result screen each item
 * opens. It then checks the report Intent, the row's 100 % progress, the transcript, and a restart
 * that resets progress to 0 %; the other test taps the second, locked lesson. Each next screen is
 * built from the Intent the previous one recorded, and the server field lets tearDown close
 * whatever server a test opened, and clear the fed audio and the local address property, even when
 * an assertion fails.
 */
package cn.garvevel.phone.page.study_v4.oral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import app.asr.util.ServerAddresses;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.page.study_v4.common.StudyDialogOralOtherResultActivity;
import cn.garvevel.phone.page.study_v4.common.StudyDialogOralWordResultActivity;
import cn.garvevel.phone.util.LorsaNoUtilsTest;
import java.time.Duration;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import speech.ScoringServer;

/** An oral master lesson is spoken, scored, saved to 100 %, its transcript read and studied again; a lesson outside the trial unit is closed. */
@RunWith(RobolectricTestRunner.class)
public class StudyOralTest {

    /**
     * Stays null in tests that never score, which is why tearDown checks it.
     */
    private ScoringServer server;

    @After
    public void tearDown() throws Exception {
        ShadowAudioRecord.clearSource();
        System.clearProperty(ServerAddresses.LOCAL_PROPERTY);
        if (server != null) {
            server.close();
        }
    }

    /** The first volume's list, once loaded. */
    private static ListView lessons(Activity oral) throws Exception {
        // The activity is cast to FragmentActivity for its support fragment manager; fragment 0
        // holds the first volume's list, which must show exactly two lessons.
        ListView list = ((androidx.fragment.app.FragmentActivity) oral).getSupportFragmentManager()
                .getFragments().get(0).getView().findViewById(R.id.mListView);
        StudySignIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return list;
    }

    /** Says the current item into the microphone, lets the engine score it and waits for the saved score. */
    private static void say(StudyOralStudy study) throws Exception {
        LorsaNoUtilsTest.feedMicrophone(LorsaNoUtilsTest.speech());
        study.findViewById(R.id.toRecord).performClick();
        // toNext becomes enabled once scoring ends. The loop allows at most 2000 steps of 20 ms,
        // 40 simulated seconds, with a 5 ms real sleep each.
        for (int i = 0; i < 2000 && !study.findViewById(R.id.toNext).isEnabled(); i++) { // the recording runs on the test-driven clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        TextView score = study.findViewById(R.id.fractionStr);
        // The score shows as digits followed by 分, for example 85分; this wait covers the gap after
        // toNext is enabled.
        StudySignIn.await(() -> score.getText().toString().matches("\\d+分"));
    }

    @Test
    public void lessonIsSpokenSavedAndReported() throws Exception {
        server = LorsaNoUtilsTest.scoringServer();
        StudySignIn.signIn();
        StudyOralActivity oral = Robolectric.buildActivity(StudyOralActivity.class).setup().get();
        ListView list = lessons(oral);
        list.getAdapter().getView(0, null, list).findViewById(R.id.toStudy).performClick();
        // Building from the recorded Intent passes the tapped lesson's extras to the study screen.
        StudyOralStudy study = Robolectric.buildActivity(StudyOralStudy.class, shadowOf(oral).getNextStartedActivity()).setup().get();
        TextView content = study.findViewById(R.id.content);
        StudySignIn.await(() -> "Good morning".equals(content.getText().toString()));

        say(study);
        // getNextStartedActivity removes the Intent it returns, so the check after the word item
        // sees only the word's result screen.
        assertEquals(StudyDialogOralOtherResultActivity.class.getName(), shadowOf(study).getNextStartedActivity().getComponent().getClassName());
        // toNext moves to the second item during the click; its text is checked without a wait.
        study.findViewById(R.id.toNext).performClick();
        assertEquals("hello", content.getText().toString());
        say(study); // a word: scored and saved as a word
        assertEquals(StudyDialogOralWordResultActivity.class.getName(), shadowOf(study).getNextStartedActivity().getComponent().getClassName());
        study.findViewById(R.id.toNext).performClick();
        // After the last item the screen finishes, having recorded the report's start after the
        // two result screens.
        StudySignIn.await(study::isFinishing);
        Intent report = shadowOf(study).getNextStartedActivity();
        // Two entries, one per item said.
        assertEquals(2, ((List<?>) report.getSerializableExtra("reportContent")).size());
        // The row is rebuilt from the adapter each poll, so the wait ends when the reloaded list
        // shows full progress.
        StudySignIn.await(() -> "100%".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.progress)).getText().toString()));

        // Built from the report Intent, so the transcript gets its extras.
        StudyOralStudyTranscript card = Robolectric.buildActivity(StudyOralStudyTranscript.class, report).setup().get();
        TextView said = card.findViewById(R.id.wordNum);
        StudySignIn.await(() -> "2".equals(said.getText().toString()));

        list.getAdapter().getView(0, null, list).findViewById(R.id.toStudy).performClick(); // 再学一次
        // The reset is seen as the row's progress dropping back to 0%.
        StudySignIn.await(() -> "0%".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.progress)).getText().toString()));
        // With progress reset, the same tap now opens the study screen, which starts again at the
        // first item.
        list.getAdapter().getView(0, null, list).findViewById(R.id.toStudy).performClick();
        StudyOralStudy again = Robolectric.buildActivity(StudyOralStudy.class, shadowOf(oral).getNextStartedActivity()).setup().get();
        TextView first = again.findViewById(R.id.content);
        StudySignIn.await(() -> "Good morning".equals(first.getText().toString()));
    }

    @Test
    public void lessonOutsideTheTrialUnitIsClosed() throws Exception {
        StudySignIn.signIn();
        StudyOralActivity oral = Robolectric.buildActivity(StudyOralActivity.class).setup().get();
        ListView list = lessons(oral);
        list.getAdapter().getView(1, null, list).findViewById(R.id.toStudy).performClick();
        // Null means the locked lesson started no screen; the dialog message is checked instead.
        assertNull(shadowOf(oral).getNextStartedActivity());
        assertEquals("您还未开通口语大师课，请联系您的授课教师开通此课程！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
