package cn.garvevel.phone.page.report_v4;

import cn.garvevel.phone.page.study_v4.StudySignIn;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.report_v4.grammar.plan.ReportGrammarFragment;
import cn.garvevel.phone.page.report_v4.lesson.ReportLessonFragment;
import cn.garvevel.phone.page.report_v4.read.ReportReadFragment;
import cn.garvevel.phone.page.report_v4.read.ReportReadStudyActivity;
import cn.garvevel.phone.page.report_v4.write.ReportWriteFragment;
import cn.garvevel.phone.page.study_v4.write.plan.StudyWriteModelEssayReport;
import com.google.android.material.tabs.TabLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J36: the lesson, grammar, reading and writing tabs list the student's plans; a step of a plan opens what was kept of it. */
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

    @Test
    public void readingAndWritingRowsOpenTheKeptSteps() throws Exception {
        FragmentActivity a = StudySignIn.tab(new ReportTabFragment());
        TabLayout tabs = a.findViewById(R.id.mTabLayout);
        firstRow(a, tabs, 5, ReportReadFragment.class).findViewById(R.id.step01LookExam).performClick();
        ReportReadStudyActivity words = started(a, ReportReadStudyActivity.class);
        ListView list = words.findViewById(R.id.mListView);
        StudySignIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        View sheep = list.getAdapter().getView(3, null, list);
        assertEquals("sheep 错误 马", text(sheep, R.id.wname) + " " + text(sheep, R.id.res) + " " + text(sheep, R.id.trans));

        firstRow(a, tabs, 6, ReportWriteFragment.class).findViewById(R.id.step02LookProgress).performClick();
        StudyWriteModelEssayReport essay = started(a, StudyWriteModelEssayReport.class);
        StudySignIn.await(() -> essay.findViewById(R.id.sentence) != null);
        assertEquals("There are ... people in my family.", text(essay.getWindow().getDecorView(), R.id.template));
        assertEquals("There are three people in my family.", text(essay.getWindow().getDecorView(), R.id.sentence));
    }

    /** Opens the tab and reads the bookmark of the first plan row its list shows. */
    private static String firstBookmark(FragmentActivity a, TabLayout tabs, int tab, Class<? extends Fragment> page) throws Exception {
        return text(firstRow(a, tabs, tab, page), R.id.bookmark);
    }

    private static View firstRow(FragmentActivity a, TabLayout tabs, int tab, Class<? extends Fragment> page) throws Exception {
        tabs.getTabAt(tab).view.performClick();
        StudySignIn.await(() -> StudySignIn.view(a, page) != null);
        ListView list = StudySignIn.view(a, page).findViewById(R.id.mListView);
        StudySignIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    private static <T extends Activity> T started(FragmentActivity from, Class<T> c) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(c, started).setup().get();
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}
