package cn.garvevel.phone.page.study_v4.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.service.MkfileDownLoad;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J21: the lesson plan opens its steps; reading adds the time spent; the oral test starts at its first sentence. */
@RunWith(RobolectricTestRunner.class)
public class StudyLessonTest {

    /** The plan screen once its sentences are downloaded (the bound download service, as Android binds it). */
    private static StudyLessonPlan plan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MkfileDownLoad.class),
                Robolectric.setupService(MkfileDownLoad.class).onBind(null));
        StudyLessonPlan plan = Robolectric.buildActivity(StudyLessonPlan.class).setup().get();
        TextView score = plan.findViewById(R.id.oralScore);
        StudySignIn.await(() -> "0.0%".equals(score.getText().toString()));
        assertEquals("Unit 1>Section A", ((TextView) plan.findViewById(R.id.selectLesson)).getText().toString());
        return plan;
    }

    @Test
    public void lessonIsReadAndItsOralTestStarts() throws Exception {
        StudySignIn.signIn();
        StudyLessonPlan plan = plan();
        plan.findViewById(R.id.readBg).performClick();
        StudySignIn.await(() -> shadowOf(plan).peekNextStartedActivity() != null);
        StudyLessonRead read = Robolectric.buildActivity(StudyLessonRead.class, shadowOf(plan).getNextStartedActivity()).setup().get();
        RecyclerView sentences = read.findViewById(R.id.mGalleryRecyclerView);
        StudySignIn.await(() -> sentences.getAdapter() != null && sentences.getAdapter().getItemCount() == 2);
        read.findViewById(R.id.toEnd).performClick();
        StudySignIn.await(read::isFinishing);

        plan.findViewById(R.id.oralBg).performClick();
        StudySignIn.await(() -> shadowOf(plan).peekNextStartedActivity() != null);
        StudyLessonOralExam oral = Robolectric.buildActivity(StudyLessonOralExam.class, shadowOf(plan).getNextStartedActivity()).setup().get();
        TextView sentence = oral.findViewById(R.id.sname);
        StudySignIn.await(() -> "Hello, I am Tom.".equals(sentence.getText().toString()));
    }

    @Test
    public void refundedCourseClosesTheSteps() throws Exception {
        StudySignIn.signIn();
        BackendServer.setCourse(1, -1, 0);
        StudyLessonPlan plan = plan();
        plan.findViewById(R.id.readBg).performClick();
        assertNull(shadowOf(plan).getNextStartedActivity());
        assertEquals("您的课程已退款，暂无法学习！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
