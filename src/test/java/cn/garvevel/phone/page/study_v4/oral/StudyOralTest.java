package cn.garvevel.phone.page.study_v4.oral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J22: an oral master lesson is studied, left with its progress saved, and its transcript read. */
@RunWith(RobolectricTestRunner.class)
public class StudyOralTest {

    /** The first volume's list, once loaded. */
    private static ListView lessons(Activity oral) throws Exception {
        ListView list = ((androidx.fragment.app.FragmentActivity) oral).getSupportFragmentManager()
                .getFragments().get(0).getView().findViewById(R.id.mListView);
        StudySignIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return list;
    }

    @Test
    public void lessonIsStudiedSavedAndReported() throws Exception {
        StudySignIn.signIn();
        StudyOralActivity oral = Robolectric.buildActivity(StudyOralActivity.class).setup().get();
        ListView list = lessons(oral);
        list.getAdapter().getView(0, null, list).findViewById(R.id.toStudy).performClick();
        StudyOralStudy study = Robolectric.buildActivity(StudyOralStudy.class, shadowOf(oral).getNextStartedActivity()).setup().get();
        TextView content = study.findViewById(R.id.content);
        StudySignIn.await(() -> "Good morning".equals(content.getText().toString()));
        assertEquals("早上好", ((TextView) study.findViewById(R.id.translation)).getText().toString());

        study.findViewById(R.id.toBack).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StudySignIn.await(study::isFinishing);
        Intent report = shadowOf(study).getNextStartedActivity();
        assertEquals("1000", report.getStringExtra("reportId"));
        StudySignIn.await(() -> ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.studyDuration)).getText().toString().startsWith("00m0"));

        StudyOralStudyTranscript card = Robolectric.buildActivity(StudyOralStudyTranscript.class, report).setup().get();
        TextView said = card.findViewById(R.id.wordNum);
        StudySignIn.await(() -> "0".equals(said.getText().toString()));
    }

    @Test
    public void lessonOutsideTheTrialUnitIsClosed() throws Exception {
        StudySignIn.signIn();
        StudyOralActivity oral = Robolectric.buildActivity(StudyOralActivity.class).setup().get();
        ListView list = lessons(oral);
        list.getAdapter().getView(1, null, list).findViewById(R.id.toStudy).performClick();
        assertNull(shadowOf(oral).getNextStartedActivity());
        assertEquals("您还未开通口语大师课，请联系您的授课教师开通此课程！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
