/*
 * Signs in, opens the phrase home screen for course and plan 1, and checks that the plan's audio
 * download has finished once the screen settles. The progress dialog must read 100% with three of
 * three files done, and the lesson file on disk must start with a RIFF header. The test then opens
 * the prepare screen from the intent the home screen started, waits for the phrase to load, and
 * checks that no missing-audio toast was shown. Finally it deletes the downloaded file, taps play
 * and expects that toast. Every step uses the one path found through AudioPlayer.
 */
package cn.garvevel.phone.service;

import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.page.study_v4.phrase.StudyPhraseActivity;
import cn.garvevel.phone.page.study_v4.phrase.plan.StudyPhrasePrepare;
import cn.garvevel.phone.ui.StudyMkFileDownDialog;
import cn.garvevel.phone.util.AudioPlayer;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A phrase plan downloads its lesson's audio before it shows; the prepare step plays the downloaded file, and says so when it is gone. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {

    @Test
    public void thePlanDownloadsItsAudioAndThePrepareStepPlaysIt() throws Exception {
        StudySignIn.signIn();
        StudyPhraseActivity home = Robolectric.buildActivity(StudyPhraseActivity.class, new Intent()
                .putExtra("pageCode", 1).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        TextView memoryNum = home.findViewById(R.id.memoryNum);
        // The dialog checks below rely on this wait having passed, since the count appears only
        // after loading.
        await(() -> "(2)".equals(memoryNum.getText().toString()));
        StudyMkFileDownDialog progress = null;
        // The last StudyMkFileDownDialog shown wins. If none was shown, progress stays null and
        // the next line throws NullPointerException instead of failing an assertion.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            progress = d instanceof StudyMkFileDownDialog ? (StudyMkFileDownDialog) d : progress;
        }
        assertEquals("100%", ((TextView) progress.findViewById(R.id.downPercent)).getText().toString());
        assertEquals("( 总数：3 / 已完成：3 )", ((TextView) progress.findViewById(R.id.downFileName)).getText().toString());
        // Type 3 selects the phrase lookup, and an empty result would mean no downloaded file was
        // found.
        String path = AudioPlayer.getInstance().getAudioPath("1", 3, "audio/p101.mp3");
        assertNotEquals("", path);
        // The first four bytes, read as text, must be RIFF, so the file holds a RIFF container and
        // not an empty body.
        assertEquals("RIFF", new String(Files.readAllBytes(new File(path).toPath()), 0, 4));

        home.findViewById(R.id.prepareBg).performClick();
        // The click starts the prepare activity asynchronously, so the test polls until an intent
        // is recorded. The prepare activity is then built from that same intent, so its extras
        // carry over.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        StudyPhrasePrepare prepare = Robolectric.buildActivity(StudyPhrasePrepare.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TextView pname = prepare.findViewById(R.id.pname);
        await(() -> "look at".equals(pname.getText().toString()));
        // This is checked before the file is deleted, so a toast here would mean the file was not
        // found when the screen opened.
        assertNotEquals("音频文件不存在!", ShadowToast.getTextOfLatestToast());

        // The file is deleted after the screen has loaded, so the toast on the next tap shows the
        // existence check runs at play time.
        new File(path).delete();
        prepare.findViewById(R.id.phrasePlayer).performClick();
        assertEquals("音频文件不存在!", ShadowToast.getTextOfLatestToast());
    }
}
