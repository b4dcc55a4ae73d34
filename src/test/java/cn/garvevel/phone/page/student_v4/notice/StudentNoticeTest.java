package cn.garvevel.phone.page.student_v4.notice;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The notice screen lists the campus's notices and the system notices from the server. */
@RunWith(RobolectricTestRunner.class)
public class StudentNoticeTest {

    @Test
    public void campusTabShowsOnlyMyCampusAndSystemTabTheSystemNotices() throws Exception {
        StudySignIn.signIn();
        ListView[] lists = lists(Robolectric.buildActivity(StudentNoticeActivity.class).setup().get());
        assertEquals(1, lists[0].getAdapter().getCount());
        assertEquals(1, lists[1].getAdapter().getCount());
        // the campus tab opens first; campus 2's notice is not the seed student's
        assertEquals("寒假班开课|系统升级通知", title(lists[0]) + "|" + title(lists[1]));
    }

    @Test
    public void afterARotationTheCampusTabStillShowsTheCampusNotice() throws Exception {
        StudySignIn.signIn();
        ListView[] lists = lists(Robolectric.buildActivity(StudentNoticeActivity.class).setup().recreate().get()); // the phone turned
        assertEquals("寒假班开课|系统升级通知", title(lists[0]) + "|" + title(lists[1]));
    }

    /** The two tabs' lists, in the fragment manager's order, once both show notices. */
    private static ListView[] lists(StudentNoticeActivity activity) throws Exception {
        ListView[] lists = new ListView[2];
        StudySignIn.await(() -> {
            int i = 0;
            for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                View v = f.getView() == null ? null : f.getView().findViewById(R.id.mListView);
                if (v != null && ((ListView) v).getAdapter().getCount() > 0 && i < 2) {
                    lists[i++] = (ListView) v;
                }
            }
            return i == 2;
        });
        return lists;
    }

    private static String title(ListView list) {
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }
}
