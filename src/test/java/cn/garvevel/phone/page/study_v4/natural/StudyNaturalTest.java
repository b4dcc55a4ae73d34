/*
 * Drives the picture-book page and the phonics page under Robolectric, building each next screen
 * from the Intent the previous one recorded. The picture-book test mounts external storage and
 * grants recording and storage permissions. It then reads two sentences through record(), follows
 * the study screen to its report and transcript, and taps a second, locked book. The phonics test
 * reads the study and review tab lists and the Intent a study row starts, and tearDown clears the
 * fed microphone source after every test.
 */
package cn.garvevel.phone.page.study_v4.natural;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import com.google.android.material.tabs.TabLayout;
import cn.garvevel.phone.util.LorsaNoUtilsTest;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A picture book is read aloud, recorded, saved to 100 % and its transcript read; the phonics study and review lists. */
@RunWith(RobolectricTestRunner.class)
public class StudyNaturalTest {

    @After
    public void tearDown() {
        // The fed audio is static shadow state, so clearing it after each test keeps a sample from
        // reaching the next one.
        ShadowAudioRecord.clearSource();
    }

    private static ListView loaded(ListView list, int rows) throws Exception {
        // The count must equal rows exactly, not merely be non-zero; the same list is returned so
        // callers can chain from it.
        StudySignIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /** Reads the shown sentence into the microphone until the recording is uploaded, then goes on. */
    private static void record(StudyPictureBookStudy study) throws Exception {
        // The sample is fed before the record tap so the recording reads it.
        LorsaNoUtilsTest.feedMicrophone(LorsaNoUtilsTest.speech());
        study.findViewById(R.id.studyRecord).performClick();
        // At most 2000 steps of 20 ms looper time, 40 simulated seconds, with a 5 ms real sleep
        // each; the loop ends once toolsLay is visible.
        for (int i = 0; i < 2000 && study.findViewById(R.id.toolsLay).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        // The condition taps toNext on every poll. The toast is reset first so only this tap's
        // toast is read, and the wait ends on the first tap that is not refused, which is the tap
        // that moves on.
        StudySignIn.await(() -> {
            ShadowToast.reset();
            study.findViewById(R.id.toNext).performClick(); // refused with a toast until the upload is kept
            return !"请先进行语音测评，然后再播放录音！".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void pictureBookIsReadRecordedAndReported() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Recording and storage permissions are granted on the application before any screen asks
        // for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StudySignIn.signIn();
        StudyPictureBookActivity books = Robolectric.buildActivity(StudyPictureBookActivity.class).setup().get();
        ListView list = loaded(books.findViewById(R.id.mListView), 2);
        // getView builds a fresh row from the adapter; tapping its toStudy runs the same listener
        // a shown row would.
        list.getAdapter().getView(0, null, list).findViewById(R.id.toStudy).performClick();
        StudyPictureBookStudy study = Robolectric.buildActivity(StudyPictureBookStudy.class, shadowOf(books).getNextStartedActivity()).setup().get();
        TextView sentence = study.findViewById(R.id.sname);
        StudySignIn.await(() -> sentence.getText().toString().startsWith("I see a big cat"));
        study.findViewById(R.id.toNext).performClick(); // nothing recorded yet
        assertEquals("请先进行语音测评，然后再播放录音！", ShadowToast.getTextOfLatestToast());

        record(study);
        // The first toNext that was not refused moved the screen to the second sentence.
        assertTrue(sentence.getText().toString().startsWith("The cat can run"));
        record(study);
        // After the second sentence the screen finishes and records the start of its report.
        StudySignIn.await(study::isFinishing);
        Intent report = shadowOf(study).getNextStartedActivity();
        // reportContent holds one entry per recorded sentence, two here.
        assertEquals(2, ((List<?>) report.getSerializableExtra("reportContent")).size());
        // The row is rebuilt from the adapter on each poll, so the wait sees the list once it
        // reloads with the new progress.
        StudySignIn.await(() -> "100%".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.progress)).getText().toString()));

        // The transcript is built from the report Intent itself, so it gets the same extras.
        StudyNaturalStudyTranscript card = Robolectric.buildActivity(StudyNaturalStudyTranscript.class, report).setup().get();
        TextView read = card.findViewById(R.id.wordNum);
        // 2 matches the two sentences in reportContent.
        StudySignIn.await(() -> "2".equals(read.getText().toString()));
        list.getAdapter().getView(1, null, list).findViewById(R.id.toStudy).performClick(); // outside the trial unit
        // Null means the locked book started no screen; a dialog explains instead.
        assertNull(shadowOf(books).getNextStartedActivity());
        assertEquals("您还未开通少儿绘本课，请联系您的授课教师开通此课程！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void phonicsTabsListStudyAndReview() throws Exception {
        StudySignIn.signIn();
        StudyNaturalActivity natural = Robolectric.buildActivity(StudyNaturalActivity.class).setup().get();
        // Relies on getFragments listing the study tab's fragment first and the review tab's
        // second.
        List<Fragment> tabs = natural.getSupportFragmentManager().getFragments();
        ListView study = loaded(tabs.get(0).getView().findViewById(R.id.mListView), 1);
        ((TabLayout) natural.findViewById(R.id.mTabLayout)).getTabAt(1).select();
        // Tab 1 is selected before this list is waited for.
        ListView review = loaded(tabs.get(1).getView().findViewById(R.id.mListView), 1);
        assertEquals("复习 Aa", ((TextView) review.getAdapter().getView(0, null, review).findViewById(R.id.lessonTitle)).getText().toString());
        study.getAdapter().getView(0, null, study).findViewById(R.id.toStudy).performClick();
        Intent next = shadowOf(natural).getNextStartedActivity();
        // dateMap is a serializable Map carried on the Intent; its lessonTitle is the tapped row's
        // title.
        assertEquals("Aa apple", ((Map<?, ?>) next.getSerializableExtra("dateMap")).get("lessonTitle"));
    }
}
