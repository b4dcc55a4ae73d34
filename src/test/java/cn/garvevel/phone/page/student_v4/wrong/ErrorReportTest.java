/*
 * Tests for content error reports filed from a phrase memory card through
 * StudyDialogReportWrongActivity and from an exam question through ErrorReportActivity. Each
 * report is then found in the student's report list through myReports, which opens it from
 * MainActivity's fifth tab and is public for use elsewhere. An empty submission is rejected with a
 * toast before any request, and reporting the same spot a second time is refused after a request.
 */
package cn.garvevel.phone.page.student_v4.wrong;

import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.MainActivity;
import cn.garvevel.phone.page.exam_v4.pager.ErrorReportActivity;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.page.study_v4.common.StudyDialogReportWrongActivity;
import cn.garvevel.phone.page.study_v4.phrase.StudyPhrasePlanTest;
import cn.garvevel.phone.page.study_v4.phrase.plan.card.StudyPhraseMemory;
import com.google.android.material.tabs.TabLayout;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Report a content error from a phrase memory card and from an exam question; both show in "mine" by subject. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {

    @Test
    public void aCardReportNeedsTextIsKeptOnceAndShowsInMine() throws Exception {
        // The card is obtained through StudyPhrasePlanTest.speechCard.
        StudyPhraseMemory card = StudyPhrasePlanTest.speechCard().get();
        card.findViewById(R.id.toReportWrong).performClick();
        Intent fromCard = shadowOf(card).getNextStartedActivity();
        StudyDialogReportWrongActivity report = Robolectric.buildActivity(StudyDialogReportWrongActivity.class, fromCard).setup().get();
        report.findViewById(R.id.submit).performClick();
        assertEquals("请至少输入一项报错信息！", ShadowToast.getTextOfLatestToast());
        // The empty submission only shows a toast and leaves the dialog open.
        assertFalse(report.isFinishing());
        ((EditText) report.findViewById(R.id.interpretation)).setText("看一看");
        report.findViewById(R.id.submit).performClick();
        await(report::isFinishing);

        // A second dialog built from the same card intent reports the same spot; the refusal comes
        // after a request, so its toast is awaited.
        StudyDialogReportWrongActivity again = Robolectric.buildActivity(StudyDialogReportWrongActivity.class, fromCard).setup().get();
        ((EditText) again.findViewById(R.id.interpretation)).setText("看");
        again.findViewById(R.id.submit).performClick();
        await(() -> "您已提交过此处的错误信息，无须重复提交！".equals(ShadowToast.getTextOfLatestToast()));

        // Tab 1 must hold one row; its content is the card's phrase, and the info shows the
        // interpretation with its label and a trailing semicolon.
        View row = myReports(1, 1);
        assertEquals("a lot of", ((TextView) row.findViewById(R.id.errorContent)).getText().toString());
        assertEquals("释义:看一看;", ((TextView) row.findViewById(R.id.errorInfo)).getText().toString());
    }

    @Test
    public void anExamQuestionReportShowsUnderExams() throws Exception {
        StudySignIn.signIn();
        HashMap<String, Object> question = new HashMap<>();
        // The question map carries id 7.0 as a Double, passed as the data extra together with the
        // question type name.
        question.put("id", 7.0);
        ErrorReportActivity report = Robolectric.buildActivity(ErrorReportActivity.class,
                new Intent().putExtra("data", question).putExtra("qname", "单项选择")).setup().get();
        report.findViewById(R.id.toSubmit).performClick();
        assertEquals("请输入报错信息!", ShadowToast.getTextOfLatestToast());
        ((EditText) report.findViewById(R.id.errorInfo)).setText("答案应为B");
        report.findViewById(R.id.toSubmit).performClick();
        await(report::isFinishing);

        // Exam reports appear on tab 3, credited to the seed student as reporter.
        View row = myReports(3, 1);
        assertEquals("单项选择", ((TextView) row.findViewById(R.id.errorContent)).getText().toString());
        assertEquals("李明", ((TextView) row.findViewById(R.id.reporter)).getText().toString());
    }

    @Test
    public void afterARotationThePhraseTabShowsNoWordReport() throws Exception {
        StudySignIn.signIn();
        StudentWrongActivity wrong = Robolectric.buildActivity(StudentWrongActivity.class).setup().recreate().get(); // the phone turned
        // After recreate, fragment 0 in the manager is taken as the word tab and fragment 1 as the
        // phrase tab.
        ListView words = wrong.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.mListView);
        await(() -> words.getAdapter().getCount() == 1); // the seed student's one word report
        ListView phrases = wrong.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.mListView);
        // Read without waiting, once the word tab's row has loaded.
        assertEquals(0, phrases.getAdapter().getCount());
    }

    /** Opens my error reports from the "mine" tab and answers the first (newest) of the tab's rows, once it shows that many. */
    public static View myReports(int tab, int rows) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Child 4 of the tab layout is the "mine" tab, and its toWrong button is awaited because
        // the page appears only after the tab is shown.
        main.tabLayout.getChildAt(4).performClick();
        await(() -> main.findViewById(R.id.toWrong) != null);
        main.findViewById(R.id.toWrong).performClick();
        StudentWrongActivity wrong = Robolectric.buildActivity(StudentWrongActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((TabLayout) wrong.findViewById(R.id.mTabLayout)).getTabAt(tab).select();
        // The fragment at the tab's index is taken as that tab's page, so the manager's order must
        // match the tab order.
        View page = wrong.getSupportFragmentManager().getFragments().get(tab).getView();
        ListView list = page.findViewById(R.id.mListView);
        // The count must equal rows exactly before the first row is returned.
        await(() -> list.getAdapter().getCount() == rows);
        return list.getAdapter().getView(0, null, list);
    }
}
