package cn.garvevel.phone.page.exam;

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
import cn.garvevel.phone.page.exam_v4.letter.ExamLetterListenResultActivity;
import cn.garvevel.phone.page.exam_v4.letter.ExamLetterReportFragment;
import cn.garvevel.phone.page.exam_v4.phonics.ExamPhonicsDetailActivity;
import cn.garvevel.phone.page.exam_v4.phonics.ExamPhonicsFragment;
import com.google.android.material.tabs.TabLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J31: the exam library's grammar, letter, magic grammar and DD tabs show the student's test records; a record opens its result. */
@RunWith(RobolectricTestRunner.class)
public class ExamTabFragmentTest {

    @Test
    public void subjectTabsShowTheServersTestRecords() throws Exception {
        FragmentActivity a = StudySignIn.tab(new ExamTabFragment());
        TabLayout tabs = a.findViewById(R.id.mTabLayout);
        View grammar = firstRow(a, tabs, 3, ExamGrammarFragment.class);
        assertEquals("初中语法 一般现在时", text(grammar, R.id.examTitle));
        assertEquals("2026-12-01 18:00", text(grammar, R.id.beforeExamTime));
        assertEquals("字母听音测试", text(firstRow(a, tabs, 4, ExamLetterReportFragment.class), R.id.reportTitle));
        assertEquals("魔法语法 名词复数", text(firstRow(a, tabs, 5, MagicGrammarFragment.class), R.id.examTitle));
        assertEquals("语法定级测试", text(firstRow(a, tabs, 9, ExamDdTextFragment.class), R.id.examTitle));
    }

    @Test
    public void letterAndPhonicsRecordsOpenTheirResults() throws Exception {
        FragmentActivity a = StudySignIn.tab(new ExamTabFragment());
        TabLayout tabs = a.findViewById(R.id.mTabLayout);
        firstRow(a, tabs, 4, ExamLetterReportFragment.class).findViewById(R.id.toDetail).performClick();
        ListView answers = opened(a, ExamLetterListenResultActivity.class).findViewById(R.id.mListView);
        StudySignIn.await(() -> answers.getAdapter() != null && answers.getAdapter().getCount() == 2);
        View second = answers.getAdapter().getView(1, null, answers);
        assertEquals("错误 C", text(second, R.id.resultTextResult) + " " + text(second, R.id.rightOptionResult));

        firstRow(a, tabs, 6, ExamPhonicsFragment.class).findViewById(R.id.toDetail).performClick();
        ListView lessons = opened(a, ExamPhonicsDetailActivity.class).findViewById(R.id.mListView);
        StudySignIn.await(() -> lessons.getAdapter() != null && lessons.getAdapter().getCount() > lessons.getHeaderViewsCount());
        View lesson = lessons.getAdapter().getView(lessons.getHeaderViewsCount(), null, lessons);
        assertEquals("第一课 Aa 100% 无", text(lesson, R.id.reportTitle) + " " + text(lesson, R.id.progress) + " " + text(lesson, R.id.sent2Score));
    }

    private static Activity opened(FragmentActivity from, Class<? extends Activity> c) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(c, started).setup().get();
    }

    /** Opens the tab and returns the first record row of its list. */
    private static View firstRow(FragmentActivity a, TabLayout tabs, int tab, Class<? extends Fragment> page) throws Exception {
        tabs.getTabAt(tab).view.performClick();
        StudySignIn.await(() -> StudySignIn.view(a, page) != null);
        ListView list = StudySignIn.view(a, page).findViewById(R.id.mListView);
        StudySignIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
