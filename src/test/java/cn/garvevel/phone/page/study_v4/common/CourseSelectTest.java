/*
 * Covers textbook selection and lesson filtering against the backend's seed data. The first test
 * changes the textbook from the phrase plan screen, checks the all-textbooks tab, and opens the
 * unit popup. The second searches for a name that matches nothing. The third narrows a review list
 * through the lesson filter popup. Activities launched by a tap are built from the recorded
 * intent, and every server-fed view is awaited before it is read.
 */
package cn.garvevel.phone.page.study_v4.common;

import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.page.study_v4.common.course.CourseSelectActivity;
import cn.garvevel.phone.page.study_v4.phrase.StudyPhraseActivity;
import cn.garvevel.phone.page.study_v4.phrase.review.StudyPhraseReviewFuture;
import com.google.android.material.tabs.TabLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Change the textbook from a plan screen, browse all textbooks, open the unit list of the lesson popup; a lesson filter. */
@RunWith(RobolectricTestRunner.class)
public class CourseSelectTest {

    @Test
    public void aChosenTextbookRefreshesThePlanAndItsUnitsOpen() throws Exception {
        StudySignIn.signIn();
        StudyPhraseActivity home = Robolectric.buildActivity(StudyPhraseActivity.class, new Intent()
                .putExtra("pageCode", 1).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        TextView bookmark = home.findViewById(R.id.selectBookMark);
        await(() -> "人教版 七年级上册".equals(bookmark.getText().toString()));
        // Clearing the bookmark lets the later wait prove the text was written again after the
        // choice, not left over from loading.
        bookmark.setText("");
        home.findViewById(R.id.toSelectBookMark).performClick();
        CourseSelectActivity select = Robolectric.buildActivity(CourseSelectActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView mine = select.findViewById(R.id.mListView);
        // The first tab's list holds the student's own course, one row.
        await(() -> mine.getAdapter().getCount() == 1);

        ((TabLayout) select.findViewById(R.id.mTabLayout)).getTabAt(1).select();
        // The second fragment belongs to the second tab. Its ListView sits inside mFrameLayout and
        // appears only once loaded, so the wait checks for null before counting rows.
        View frame = select.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.mFrameLayout);
        await(() -> frame.findViewById(R.id.mListView) != null
                && ((ListView) frame.findViewById(R.id.mListView)).getAdapter().getCount() == 2);
        ListView books = frame.findViewById(R.id.mListView);
        View second = books.getAdapter().getView(1, null, books);
        assertEquals("人教版 七年级下册", ((TextView) second.findViewById(R.id.bookName)).getText().toString());
        // The second textbook is not opened for this student, so its status shows no_open.
        assertEquals(select.getString(R.string.no_open), ((TextView) second.findViewById(R.id.isSelected)).getText().toString());

        ((TabLayout) select.findViewById(R.id.mTabLayout)).getTabAt(0).select();
        mine.performItemClick(mine.getAdapter().getView(0, null, mine), 0, 0);
        // Choosing the student's course finishes the selector and sends the plan screen back to
        // the same textbook name.
        await(() -> select.isFinishing() && "人教版 七年级上册".equals(bookmark.getText().toString()));

        home.findViewById(R.id.toSelectLesson).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ExpandableListView units = popup.findViewById(R.id.mExpandableListView);
        // The unit popup fills from the server, so it is awaited before the second unit's name is
        // read.
        await(() -> units.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("Unit 2", ((TextView) units.getExpandableListAdapter().getGroupView(1, false, null, units)
                .findViewById(R.id.unitName)).getText().toString());
    }

    @Test
    public void aSearchNothingMatchesShowsTheEmptyState() throws Exception {
        StudySignIn.signIn();
        // Opens the selector directly with the extras study_type 2 and id "1", without going
        // through a plan screen.
        CourseSelectActivity select = Robolectric.buildActivity(CourseSelectActivity.class, new Intent()
                .putExtra("study_type", 2).putExtra("id", "1")).setup().get();
        ListView mine = select.findViewById(R.id.mListView);
        await(() -> mine.getAdapter().getCount() == 1);
        select.findViewById(R.id.toShowSearch).performClick();
        ((EditText) select.findViewById(R.id.seachMag)).setText("新概念");
        // The search runs against the server, and the empty message appears in mLoadDataLayout's
        // state text.
        select.findViewById(R.id.toSearch).performClick();
        TextView state = select.findViewById(R.id.mLoadDataLayout).findViewById(R.id.loadStateText);
        await(() -> select.getString(R.string.load_state_empty).equals(state.getText().toString()));
    }

    @Test
    public void aLessonChosenInTheFilterNarrowsAReviewList() throws Exception {
        StudySignIn.signIn();
        StudyPhraseReviewFuture future = Robolectric.buildActivity(StudyPhraseReviewFuture.class).setup().get();
        ListView list = future.findViewById(R.id.mListView);
        // The review list is loaded with two rows before the filter is opened, so the empty state
        // at the end comes from the filter.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        future.findViewById(R.id.topMore).performClick();
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ExpandableListView filter = window.findViewById(R.id.mExpandableListView);
        // Each of the three groups is expanded and its last lesson chosen, one group after
        // another.
        for (int group = 0; group < 3; group++) {
            int g = group;
            // Flat positions are recomputed from packed positions on every step, because each
            // expanded group shifts the rows after it.
            filter.performItemClick(filter.getExpandableListAdapter().getGroupView(g, false, null, filter),
                    filter.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
            // A group's lessons load after it is expanded, so the child count is awaited before
            // choosing.
            await(() -> filter.getExpandableListAdapter().getChildrenCount(g) > 0 && filter.isGroupExpanded(g));
            // The last child is count minus one; with three lessons that is child 2.
            int child = filter.getExpandableListAdapter().getChildrenCount(g) - 1;
            filter.performItemClick(filter, filter.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, child)), child);
        }
        // toOk applies the chosen lessons, and the list reloads with none matching.
        window.findViewById(R.id.toOk).performClick();
        TextView state = future.findViewById(R.id.loadStateText);
        await(() -> future.getString(R.string.load_state_empty).equals(state.getText().toString()));
    }
}
