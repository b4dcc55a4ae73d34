/*
 * Checks that course and account state on the in-process BackendServer stops a student on the
 * phrase screens, reading the message from the latest AlertDialog. Each test signs in, changes
 * backend state if it needs to, builds StudyPhraseActivity with the extras pageCode, studyCourseId
 * and planId, and waits on the main looper for the data. Then it taps the step under test. Where a
 * step is refused, the test also asserts that no activity was started, so the check has to run
 * before the screen launches its next page.
 */
package cn.garvevel.phone.page.study_v4;

import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import backend.BackendServer;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.phrase.StudyPhraseActivity;
import cn.garvevel.phone.page.study_v4.phrase.exam.StudyPhraseExamList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The purchase, trial and expiry checks where the phrase jobs meet them; the stand-in answers a trial course. */
@RunWith(RobolectricTestRunner.class)
public class CourseChecksTest {

    @Test
    public void aTrialCourseRefusesALessonOutsideItsTrialUnit() throws Exception {
        StudySignIn.signIn();
        StudyPhraseActivity home = plan();
        home.findViewById(R.id.toSelectLesson).performClick();
        // The lesson picker is a PopupWindow, so it is reached as the application's latest popup,
        // not through the activity's views.
        ExpandableListView units = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.mExpandableListView);
        ExpandableListAdapter adapter = units.getExpandableListAdapter();
        // The units arrive from the server after the popup opens, so the clicks wait for both
        // groups.
        await(() -> adapter.getGroupCount() == 2);
        units.performItemClick(adapter.getGroupView(1, false, null, units), 1, 1);
        await(() -> units.isGroupExpanded(1));
        // Flat position 2 is the first lesson of the second unit: the first unit sits at 0
        // collapsed, the second unit at 1 expanded, and its child 0 at 2.
        units.performItemClick(adapter.getChildView(1, 0, true, null, units), 2, 0);
        assertEquals("当前为试学课程，暂时无法添加学习计划，请联系老师为您升级到正式课程！", message());
    }

    @Test
    public void anExpiredCourseStopsAStep() throws Exception {
        StudySignIn.signIn();
        // This comes after signIn() because signIn() resets the backend to its seed data and would
        // undo the course change.
        BackendServer.setCourse(1, 0, 1);
        StudyPhraseActivity home = plan();
        home.findViewById(R.id.prepareBg).performClick();
        assertEquals("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！", message());
        // A null next intent means the refused tap opened no screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aRefundedCourseStopsAStep() throws Exception {
        StudySignIn.signIn();
        BackendServer.setCourse(1, -1, 0);
        StudyPhraseActivity home = plan();
        home.findViewById(R.id.prepareBg).performClick();
        assertEquals("您的课程已退款，暂无法学习！", message());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void anExpiredAccountIsStoppedBeforeATest() throws Exception {
        // Reset first and use the two-argument signIn, which keeps backend state, so the expired
        // member survives the sign-in.
        StudySignIn.signedOut();
        BackendServer.setMemberExpired(1);
        StudySignIn.signIn("student01", "123456");

        // pageCode 2, unlike plan()'s 1, is what brings a StudyPhraseExamList fragment into the
        // activity here.
        StudyPhraseActivity home = Robolectric.buildActivity(StudyPhraseActivity.class, new Intent()
                .putExtra("pageCode", 2).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        View tab = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            tab = f instanceof StudyPhraseExamList ? f.getView() : tab;
        }
        ListView list = tab.findViewById(R.id.mListView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The row is built straight from the adapter, and its toExam button's listener is
        // exercised without the row being laid out in the list.
        list.getAdapter().getView(0, null, list).findViewById(R.id.toExam).performClick();
        assertEquals("您的账号已过期，请联系开课老师！", message());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** The phrase plan page, its plan loaded. */
    private static StudyPhraseActivity plan() throws Exception {
        // Returns only after memoryNum reads "(2)", which shows the plan's data has reached the
        // screen.
        StudyPhraseActivity home = Robolectric.buildActivity(StudyPhraseActivity.class, new Intent()
                .putExtra("pageCode", 1).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        TextView memoryNum = home.findViewById(R.id.memoryNum);
        await(() -> "(2)".equals(memoryNum.getText().toString()));
        return home;
    }

    private static String message() {
        // Fails with an exception when no alert dialog has been shown yet.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
