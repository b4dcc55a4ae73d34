/*
 * Drives the phonetics home and study screens under Robolectric. The scoring test opens a local
 * scoring server, feeds a speech sample and records the first lesson's word. It then checks that
 * the score on the study screen matches the score detail screen started from it, including its one
 * scored part. The lesson test picks the second lesson from the unit popup, opens and leaves its
 * study screen, and checks that a newly built home screen starts from that lesson; tearDown clears
 * the fed audio and the local address property and closes the server when one was opened.
 */
package cn.garvevel.phone.page.study_v4.phonetic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ExpandableListView;
import android.widget.TextView;
import app.asr.util.ServerAddresses;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.page.study_v4.common.StudyDialogOralWordResultActivity;
import cn.garvevel.phone.util.LorsaNoUtilsTest;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import speech.ScoringServer;

/** A phonetics lesson's word is recorded, scored, saved, and its score detail shown; the lesson chosen is kept. */
@RunWith(RobolectricTestRunner.class)
public class StudyPhoneticTest {

    /**
     * Stays null in the lesson test, which never scores.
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

    @Test
    public void spokenWordIsScoredSavedAndDetailed() throws Exception {
        server = LorsaNoUtilsTest.scoringServer();
        StudySignIn.signIn();
        StudyPhoneticActivity home = Robolectric.buildActivity(StudyPhoneticActivity.class).setup().get();
        TextView lesson = home.findViewById(R.id.selectLesson);
        // The home label joins unit and lesson; waiting for the full text shows the course has
        // loaded.
        StudySignIn.await(() -> "单元一 短元音>第1课 /æ/".equals(lesson.getText().toString()));
        home.findViewById(R.id.readBg).performClick();
        StudyPhoneticStudyActivity study = Robolectric.buildActivity(StudyPhoneticStudyActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TextView word = study.findViewById(R.id.studyWord);
        StudySignIn.await(() -> "cat".equals(word.getText().toString()));
        TextView score = study.findViewById(R.id.fractionStr);
        // Before any recording the score shows its unscored text.
        assertEquals("未检测", score.getText().toString());

        LorsaNoUtilsTest.feedMicrophone(LorsaNoUtilsTest.speech());
        study.findViewById(R.id.studyRecord).performClick();
        Intent detail = null;
        // Polls until the study screen records the start of its detail screen, which
        // getNextStartedActivity then takes. If none comes within 2000 steps, 40 simulated
        // seconds, detail stays null and the next line fails.
        for (int i = 0; i < 2000 && detail == null; i++) { // the recording runs on the test-driven clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
            detail = shadowOf(study).getNextStartedActivity();
        }
        // The Intent carries the word's id as a string.
        assertEquals("11", detail.getStringExtra("wordId"));
        // The message argument puts the actual score text in the failure report.
        assertTrue(score.getText().toString(), score.getText().toString().matches("\\d+分"));

        StudyDialogOralWordResultActivity result = Robolectric.buildActivity(StudyDialogOralWordResultActivity.class, detail).setup().get();
        TextView detailScore = result.findViewById(R.id.score);
        StudySignIn.await(() -> detailScore.getText().length() > 0);
        // Compares whole-number parts: for example 85分 loses 分 to give 85, and a detail score of
        // 85.0 loses everything from the first dot to give 85.
        assertEquals(score.getText().toString().replace("分", ""), detailScore.getText().toString().replaceAll("\\..*", ""));
        android.view.ViewGroup parts = result.findViewById(R.id.yinbiaoRes); // the word's parts, each with its mark
        // cat is shown as a single part, so there is exactly one child row.
        assertTrue(parts.isShown() && parts.getChildCount() == 1);
        assertEquals("cat", ((TextView) parts.getChildAt(0).findViewById(R.id.subtext)).getText().toString());
        assertTrue(((TextView) parts.getChildAt(0).findViewById(R.id.subRes)).getText().toString().startsWith("发音"));
    }

    @Test
    public void chosenLessonIsWhereTheNextVisitStarts() throws Exception {
        StudySignIn.signIn();
        StudyPhoneticActivity home = Robolectric.buildActivity(StudyPhoneticActivity.class).setup().get();
        TextView lesson = home.findViewById(R.id.selectLesson);
        // Only the end of the label is checked here; the full text is checked after the choice.
        StudySignIn.await(() -> lesson.getText().toString().endsWith("第1课 /æ/"));
        home.findViewById(R.id.toSelectLesson).performClick();
        // The lesson picker is a popup window, found through the application's shadow.
        ExpandableListView units = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.mExpandableListView);
        StudySignIn.await(() -> units.getExpandableListAdapter().getGroupCount() == 1);
        // Clicking the group's view loads its lessons; the wait below is for two children.
        units.performItemClick(units.getExpandableListAdapter().getGroupView(0, false, null, units), 0, 0);
        StudySignIn.await(() -> units.getExpandableListAdapter().getChildrenCount(0) == 2);
        // The group must be expanded so flat positions reach its children: position 0 is the
        // group, 1 its first lesson, 2 its second.
        units.expandGroup(0);
        units.performItemClick(null, 2, 0);
        // The label changes during the click, so no wait is needed.
        assertEquals("单元一 短元音>第2课 /e/", lesson.getText().toString());

        home.findViewById(R.id.readBg).performClick();
        StudyPhoneticStudyActivity study = Robolectric.buildActivity(StudyPhoneticStudyActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TextView word = study.findViewById(R.id.studyWord);
        StudySignIn.await(() -> "bed".equals(word.getText().toString()));
        // The back key alone finishes the study screen, with no dialog to confirm.
        study.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        StudySignIn.await(study::isFinishing);

        // A new home activity reads the chosen lesson again, so the choice outlives the first
        // activity.
        StudyPhoneticActivity again = Robolectric.buildActivity(StudyPhoneticActivity.class).setup().get();
        TextView next = again.findViewById(R.id.selectLesson);
        StudySignIn.await(() -> "单元一 短元音>第2课 /e/".equals(next.getText().toString()));
    }
}
