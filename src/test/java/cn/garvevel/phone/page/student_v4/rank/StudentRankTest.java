/*
 * Rank tests on StudentRankActivity, whose ViewPager holds tab fragments, each with child list
 * fragments for its segments. The helpers find the list on screen by walking the support fragment
 * manager and then each tab's child manager, skipping hidden fragments and those without a view.
 * Pager positions 0 and 2 hold the memory bean and duration ranks. The rotation test records each
 * page's campus list, recreates the activity and expects the same names back.
 */
package cn.garvevel.phone.page.student_v4.rank;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import android.view.ViewGroup;
import androidx.viewpager.widget.ViewPager;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.student_v4.rank.duration.DurationRankTabsFragment;
import cn.garvevel.phone.page.student_v4.rank.memorybean.MemoryBeanRankTabsFragment;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The memory bean and study duration ranks, the student's own place and the list from the server. */
@RunWith(RobolectricTestRunner.class)
public class StudentRankTest {

    @Test
    public void ranksShowMyPlaceAndTheListInOrder() throws Exception {
        StudySignIn.signIn();
        StudentRankActivity activity = Robolectric.buildActivity(StudentRankActivity.class).setup().get();
        // Position 0, the memory bean rank, is the page shown first.
        View beans = shownList(activity);
        // country-wide by memory beans: 90, 50, then the seed student's 35
        assertEquals("3", ((TextView) beans.findViewById(R.id.rankNum)).getText().toString());
        assertEquals("35", ((TextView) beans.findViewById(R.id.jiyidouNum)).getText().toString());
        // Rows are in rank order, and names joins each row's sname with |.
        assertEquals("王芳(S0002)|张伟(S0003)|李明(S0001)|刘洋(S0004)", names(beans));

        ((ViewPager) activity.findViewById(R.id.mViewPager)).setCurrentItem(2, false);
        // setCurrentItem(2, false) above switches without animation, and this waits for the
        // duration page's list.
        View duration = shownList(activity);
        // In the duration rank the seed student is second.
        assertEquals("2", ((TextView) duration.findViewById(R.id.rankNum)).getText().toString());
        assertEquals("王芳(S0002)|李明(S0001)|张伟(S0003)|刘洋(S0004)", names(duration));
    }

    @Test
    public void afterARotationTheCampusTabsStillShowOneCampusRank() throws Exception {
        StudySignIn.signIn();
        ActivityController<StudentRankActivity> controller = Robolectric.buildActivity(StudentRankActivity.class).setup();
        // The order matches the pager positions 0 and 2, so i * 2 gives each page's position
        // below.
        List<Class<? extends Fragment>> pages = List.of(MemoryBeanRankTabsFragment.class, DurationRankTabsFragment.class);
        List<String> campus = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            ((ViewPager) controller.get().findViewById(R.id.mViewPager)).setCurrentItem(i * 2, false);
            // The campus names shown before the rotation, kept for comparison afterwards.
            campus.add(names(campusList(controller.get(), pages.get(i))));
        }
        // Recreating the activity rebuilds it from the saved state, so the comparison below checks
        // that each page still shows exactly one campus list with the same names.
        controller.recreate(); // the phone turned: the pages and their campus lists come back from the saved state
        for (int i = 0; i < pages.size(); i++) {
            ((ViewPager) controller.get().findViewById(R.id.mViewPager)).setCurrentItem(i * 2, false);
            assertEquals(campus.get(i), names(campusList(controller.get(), pages.get(i))));
        }
    }

    /** Taps the campus segment of this rank page and gives the one list page then shown. */
    private static View campusList(StudentRankActivity activity, Class<? extends Fragment> page) throws Exception {
        // Waits until the page's fragment has a view and its segment layout holds two children;
        // child 1 is then tapped as the campus segment.
        StudySignIn.await(() -> StudySignIn.view(activity, page) != null
                && ((ViewGroup) StudySignIn.view(activity, page).findViewById(R.id.mSegmentTabLayout)).getChildCount() == 2);
        ((ViewGroup) StudySignIn.view(activity, page).findViewById(R.id.mSegmentTabLayout)).getChildAt(1).performClick();
        StudySignIn.await(() -> !shownLists(activity, page).isEmpty());
        List<View> shown = shownLists(activity, page);
        // Exactly one visible, non-empty list must be shown, so two lists visible at once after
        // recreate fail here.
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    private static List<View> shownLists(StudentRankActivity activity, Class<? extends Fragment> page) {
        List<View> shown = new ArrayList<>();
        for (Fragment tabs : activity.getSupportFragmentManager().getFragments()) {
            // Only fragments of the given page class are searched, and their child fragments are
            // the segment lists.
            for (Fragment f : page.isInstance(tabs) ? tabs.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                // Fragments without a view, or hidden ones such as an unselected segment, are
                // skipped.
                ListView list = f.getView() == null || f.isHidden() ? null : f.getView().findViewById(R.id.mListView);
                if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0) {
                    shown.add(f.getView());
                }
            }
        }
        return shown;
    }

    /** The root of the list page of the current tab, once its rows have arrived. */
    private static View shownList(StudentRankActivity activity) throws Exception {
        ViewPager pager = activity.findViewById(R.id.mViewPager);
        List<View> found = new ArrayList<>();
        StudySignIn.await(() -> {
            found.clear();
            // A fragment counts only if its view is a child of the pager and it is the same object
            // the adapter's getItem returns for the current position.
            Fragment tab = activity.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f.getView() != null && f.getView().getParent() != null
                            && pager.indexOfChild((View) f.getView()) >= 0
                            && f == ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter())
                            .getItem(pager.getCurrentItem())).findFirst().orElse(null);
            for (Fragment f : tab == null ? new ArrayList<Fragment>() : tab.getChildFragmentManager().getFragments()) {
                View list = f.getView() == null || f.isHidden() ? null : f.getView().findViewById(R.id.mListView);
                // Unlike shownLists, a list here counts as soon as it has an adapter, even one
                // with no rows.
                if (list != null && ((ListView) list).getAdapter() != null) {
                    found.add(f.getView());
                }
            }
            return !found.isEmpty();
        });
        // await has returned true, so found holds at least one view.
        return found.get(0);
    }

    private static String names(View page) {
        ListView list = page.findViewById(R.id.mListView);
        StringBuilder s = new StringBuilder();
        // Builds "A|B" for two rows with sname A and B; an empty list gives an empty string.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            s.append(i == 0 ? "" : "|").append(((TextView) row.findViewById(R.id.sname)).getText());
        }
        return s.toString();
    }
}
