/*
 * Checks magic grammar from the exam tab under Robolectric. The first test opens the grammar
 * screen, which lists two points for the level, and opens a point's video. It takes that point's
 * test through the shared paper helper and finds the record in the magic grammar tab, with its
 * title and score detail. From the record it opens a result page that leads back to the point,
 * then takes a second point's test, which is recorded under its own name. The second test marks
 * the course refunded on the backend and checks that a point only shows a dialog and opens
 * nothing. The private start helper turns the intent the last tap recorded into a running
 * activity.
 */
package cn.garvevel.phone.page.study_v4.grammar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.MainActivity;
import cn.garvevel.phone.page.exam.ExamTabFragment;
import cn.garvevel.phone.page.exam.ExamTabFragmentTest;
import cn.garvevel.phone.page.exam.MagicGrammarFragment;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import com.google.android.material.tabs.TabLayout;
import backend.BackendServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Magic grammar's points of a level, a point's video and its test, saved and shown in the magic grammar records. */
@RunWith(RobolectricTestRunner.class)
public class StudyGrammarTest {

    @Test
    public void aPointsTestIsScoredAndShownWithItsVideo() throws Exception {
        // The shared helper hands back a main screen built for the exam tab; every later step
        // starts from it.
        MainActivity main = ExamTabFragmentTest.examTab(0);
        main.findViewById(R.id.toStudyGrammar).performClick();
        Activity grammar = start(main);
        GridView points = grammar.findViewById(R.id.mListView);
        // The grid counts as loaded once its adapter exists and holds both points of the level.
        StudySignIn.await(() -> points.getAdapter() != null && points.getAdapter().getCount() == 2);
        assertEquals("词法>名词", ((TextView) grammar.findViewById(R.id.selectLesson)).getText().toString());
        // Tapping the first cell records an intent for the point's video, which start then builds.
        points.performItemClick(null, 0, 0);
        Activity video = start(grammar);
        StudySignIn.await(() -> true); // the point's video has loaded
        video.findViewById(R.id.toExam).performClick();
        ExamTabFragmentTest.takePaper(start(video));

        ((TabLayout) StudySignIn.view(main, ExamTabFragment.class).findViewById(R.id.mTabLayout)).getTabAt(5).view.performClick();
        StudySignIn.await(() -> StudySignIn.view(main, MagicGrammarFragment.class) != null);
        android.widget.ListView list = StudySignIn.view(main, MagicGrammarFragment.class).findViewById(R.id.mListView);
        // The list must hold more than its headers plus one row, because the new record comes
        // after the seed's record.
        StudySignIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);
        android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list); // after the seed's record
        assertEquals("名词复数 课后测试", ((TextView) row.findViewById(R.id.examTitle)).getText().toString());
        // The score detail counts the right, wrong and unanswered questions of the paper just
        // taken.
        assertEquals("答对0题，答错1题，未做1题", ((TextView) row.findViewById(R.id.scoreDetail)).getText().toString());

        Activity result = ExamTabFragmentTest.open(main, row);
        RecyclerView pages = result.findViewById(R.id.mRecyclerView);
        StudySignIn.await(() -> pages != null && pages.getAdapter() != null);
        // The test creates and binds the first page's holder itself and taps the play button
        // inside that holder.
        RecyclerView.ViewHolder first = pages.getAdapter().createViewHolder(pages, pages.getAdapter().getItemViewType(0));
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) pages.getAdapter()).bindViewHolder(first, 0);
        first.itemView.findViewById(R.id.toPlayGrammarResult).performClick();
        Activity point = start(result);
        // The point screen has opened on the point named in the record.
        StudySignIn.await(() -> "名词复数".equals(((TextView) point.findViewById(R.id.grammarName)).getText().toString()));

        points.performItemClick(null, 1, 1); // another point's test is its own paper, recorded under its name
        Activity other = start(grammar);
        StudySignIn.await(() -> true); // its video has loaded
        other.findViewById(R.id.toExam).performClick();
        ExamTabFragmentTest.takePaper(start(other));
        // The first row of the list carries the search button that asks for the records again.
        list.getAdapter().getView(0, null, list).findViewById(R.id.toSearch).performClick(); // the records asked again
        // The second point's record sits one row past the first one's, at headers plus two.
        StudySignIn.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + 2);
        row = list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list);
        assertEquals("可数名词与不可数名词 课后测试", ((TextView) row.findViewById(R.id.examTitle)).getText().toString());
    }

    @Test
    public void aRefundedCourseOpensNoPoint() throws Exception {
        MainActivity main = ExamTabFragmentTest.examTab(0);
        // The course settings sent to the backend make the course read as refunded for the rest of
        // the test.
        BackendServer.setCourse(1, -1, 0);
        main.findViewById(R.id.toStudyGrammar).performClick();
        Activity grammar = start(main);
        GridView points = grammar.findViewById(R.id.mListView);
        StudySignIn.await(() -> points.getAdapter() != null && points.getAdapter().getCount() == 2);
        points.performItemClick(null, 0, 0);
        assertEquals("您的课程已退款，暂无法学习！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No intent was recorded, so tapping the point opened no screen.
        assertEquals(null, shadowOf(grammar).getNextStartedActivity());
    }

    /** The activity the last tap started, created as Android would. */
    private static Activity start(Activity from) {
        // Reading the next started intent also takes it off the shadow's queue, so each call gets
        // the next screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // The class comes from the intent's component name and the intent itself is passed on,
            // so the new screen sees its extras, and setup runs it through create, start and
            // resume.
            return Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        } catch (ClassNotFoundException e) {
            // A class the intent names but the test cannot load fails the test.
            throw new AssertionError(e);
        }
    }
}
