package cn.garvevel.phone.page.report_v4;

import cn.garvevel.phone.page.study_v4.StudySignIn;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.report_v4.grammar.plan.ReportGrammarFragment;
import cn.garvevel.phone.page.report_v4.lesson.ReportLessonFragment;
import cn.garvevel.phone.page.report_v4.read.ReportReadFragment;
import cn.garvevel.phone.page.report_v4.write.ReportWriteFragment;
import com.google.android.material.tabs.TabLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J36: the lesson, grammar, reading and writing tabs list the student's plans from the server. */
@RunWith(RobolectricTestRunner.class)
public class SpecialCourseReportTest {

    @Test
    public void lessonGrammarReadingAndWritingTabsListTheirPlans() throws Exception {
        FragmentActivity a = StudySignIn.tab(new ReportTabFragment());
        TabLayout tabs = a.findViewById(R.id.mTabLayout);
        assertEquals("课文 Unit 1 Lesson 1", firstBookmark(a, tabs, 3, ReportLessonFragment.class));
        assertEquals("初中语法>语法 一般现在时", firstBookmark(a, tabs, 4, ReportGrammarFragment.class));
        assertEquals("阅读 Unit 1 The Farm", firstBookmark(a, tabs, 5, ReportReadFragment.class));
        assertEquals("写作 My Family", firstBookmark(a, tabs, 6, ReportWriteFragment.class));
    }

    /** Opens the tab and reads the bookmark of the first plan row its list shows. */
    private static String firstBookmark(FragmentActivity a, TabLayout tabs, int tab, Class<? extends Fragment> page) throws Exception {
        tabs.getTabAt(tab).view.performClick();
        StudySignIn.await(() -> StudySignIn.view(a, page) != null);
        ListView list = StudySignIn.view(a, page).findViewById(R.id.mListView);
        StudySignIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        return ((TextView) row.findViewById(R.id.bookmark)).getText().toString();
    }
}
