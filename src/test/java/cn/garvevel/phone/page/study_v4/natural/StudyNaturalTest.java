package cn.garvevel.phone.page.study_v4.natural;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import com.google.android.material.tabs.TabLayout;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J25: a picture book is read, left unrecorded with its progress saved, and its transcript read; phonics lists. */
@RunWith(RobolectricTestRunner.class)
public class StudyNaturalTest {

    private static ListView loaded(ListView list, int rows) throws Exception {
        StudySignIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    @Test
    public void pictureBookIsReadSavedAndReported() throws Exception {
        StudySignIn.signIn();
        StudyPictureBookActivity books = Robolectric.buildActivity(StudyPictureBookActivity.class).setup().get();
        ListView list = loaded(books.findViewById(R.id.mListView), 2);
        list.getAdapter().getView(0, null, list).findViewById(R.id.toStudy).performClick();
        StudyPictureBookStudy study = Robolectric.buildActivity(StudyPictureBookStudy.class, shadowOf(books).getNextStartedActivity()).setup().get();
        TextView sentence = study.findViewById(R.id.sname);
        StudySignIn.await(() -> sentence.getText().toString().startsWith("I see a big cat"));

        study.findViewById(R.id.toNext).performClick(); // nothing recorded yet
        assertEquals("请先进行语音测评，然后再播放录音！", ShadowToast.getTextOfLatestToast());
        study.findViewById(R.id.toBack).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StudySignIn.await(study::isFinishing);
        Intent report = shadowOf(study).getNextStartedActivity();
        assertEquals(StudyNaturalStudyReport.class.getName(), report.getComponent().getClassName());

        StudyNaturalStudyTranscript card = Robolectric.buildActivity(StudyNaturalStudyTranscript.class, report).setup().get();
        TextView read = card.findViewById(R.id.wordNum);
        StudySignIn.await(() -> "0".equals(read.getText().toString()));
        list.getAdapter().getView(1, null, list).findViewById(R.id.toStudy).performClick(); // outside the trial unit
        assertNull(shadowOf(books).getNextStartedActivity());
        assertEquals("您还未开通少儿绘本课，请联系您的授课教师开通此课程！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void phonicsTabsListStudyAndReview() throws Exception {
        StudySignIn.signIn();
        StudyNaturalActivity natural = Robolectric.buildActivity(StudyNaturalActivity.class).setup().get();
        List<Fragment> tabs = natural.getSupportFragmentManager().getFragments();
        ListView study = loaded(tabs.get(0).getView().findViewById(R.id.mListView), 1);
        ((TabLayout) natural.findViewById(R.id.mTabLayout)).getTabAt(1).select();
        ListView review = loaded(tabs.get(1).getView().findViewById(R.id.mListView), 1);
        assertEquals("复习 Aa", ((TextView) review.getAdapter().getView(0, null, review).findViewById(R.id.lessonTitle)).getText().toString());
        study.getAdapter().getView(0, null, study).findViewById(R.id.toStudy).performClick();
        Intent next = shadowOf(natural).getNextStartedActivity();
        assertEquals("Aa apple", ((Map<?, ?>) next.getSerializableExtra("dateMap")).get("lessonTitle"));
    }
}
