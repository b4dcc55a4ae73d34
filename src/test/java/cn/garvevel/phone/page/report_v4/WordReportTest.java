/*
 * Covers the word plans page of the report tab: a saved memory step showing in its plan row and
 * opening its study report, a search that reloads or empties the list, reuse of a row view for
 * another plan, and an after test. wordPlansWithASecondSaved loads the list and only then saves a
 * second plan, so the shown list lacks it until a search tap reloads. The text helpers read row 1
 * unless a row is given, because row 0 is the search header. saved, started and afterTest come
 * from PhraseSentenceReportTest.
 */
package cn.garvevel.phone.page.report_v4;

import cn.garvevel.phone.page.study_v4.StudySignIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.report_v4.word.study.ReportWordListFragment;
import cn.garvevel.phone.page.report_v4.word.study.ReportWordStudyActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reports tab lists the student's word plans; a step opens its study reports, the after test its tests. */
@RunWith(RobolectricTestRunner.class)
public class WordReportTest {

    @Test
    public void aSavedMemoryStepShowsInItsPlansRowAndOpensItsReport() throws Exception {
        FragmentActivity main = StudySignIn.tab(new ReportTabFragment());
        // A memory step (studyType 2) with 1 of 1 tasks complete and a studyDuration of 75
        // seconds, which the row must show as progress (100.0%) and duration 01:15.
        PhraseSentenceReportTest.saved("studyWordShorthand/saveReport", "planId", "1", "studyPlanId", "1", "studyType", "2", "totalTask", "1",
                "completeTask", "1", "rightNum", "1", "wrongNum", "0", "studyDuration", "75", "reportContent", "[{taskId:302,markType:2,trans:1,spell:1}]");
        StudySignIn.await(() -> StudySignIn.view(main, ReportWordListFragment.class) != null);
        View page = StudySignIn.view(main, ReportWordListFragment.class);
        ListView list = page.findViewById(R.id.mListView);
        page.findViewById(R.id.toSearch).performClick(); // the list again, with the step saved
        // Both the count and the step-2 progress are awaited, so the check only passes after the
        // reload that includes the save.
        StudySignIn.await(() -> list.getAdapter().getCount() == 2 && "(100.0%)".equals(text(list, R.id.step02Progress)));
        // position 0 is the search header
        assertEquals("人教版 七年级上册 Unit 1 > Section A 01:15", text(list, R.id.bookmark) + " " + text(list, R.id.step02Duration));

        // The tap is made on a freshly built row 1 so its click handler matches the reloaded data.
        list.getAdapter().getView(1, null, list).findViewById(R.id.step02LookProgress).performClick();
        // The intent is read directly, not through started(), so its class can be checked before
        // the activity is built.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReportWordStudyActivity.class.getName(), next.getComponent().getClassName());
        Activity study = Robolectric.buildActivity(ReportWordStudyActivity.class, next).setup().get();
        ListView rows = study.findViewById(R.id.mListView);
        StudySignIn.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("1", ((TextView) row.findViewById(R.id.totalTask)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.completeTask)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.updateTime)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")); // when it was saved
        // Exactly one study report is expected for the one save.
        assertEquals(1, rows.getAdapter().getCount());
        row.findViewById(R.id.toDetail).performClick(); // the step's words, each with its mark
        // started() takes the start that the toDetail tap queued.
        ListView marks = PhraseSentenceReportTest.started().findViewById(R.id.mListView);
        StudySignIn.await(() -> marks.getAdapter() != null && marks.getAdapter().getCount() == 1);
        assertEquals("记得", text(marks, 0, R.id.markType));

        list.getAdapter().getView(1, null, list).findViewById(R.id.toPlanRecord).performClick(); // the plan's runs of its lesson, with when each began
        ListView records = PhraseSentenceReportTest.started().findViewById(R.id.mListView);
        StudySignIn.await(() -> records.getAdapter() != null && records.getAdapter().getCount() == 1);
        assertEquals("人教版 七年级上册 Unit 1 > Section A (2026-12-10 18:00 )", text(records, 0, R.id.bookmark));
    }

    private static String text(ListView list, int id) {
        // Row 1 is the first plan, just below the search header.
        return text(list, 1, id);
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** The reports tab's word plan list, loaded; then a second plan (lesson 2, its pre-test not taken) is saved, which the next load shows. */
    private static View wordPlansWithASecondSaved() throws Exception {
        FragmentActivity a = StudySignIn.tab(new ReportTabFragment());
        StudySignIn.await(() -> StudySignIn.view(a, ReportWordListFragment.class) != null);
        View page = StudySignIn.view(a, ReportWordListFragment.class);
        ListView list = page.findViewById(R.id.mListView);
        // A count of 2 is the search header plus the one plan already held.
        StudySignIn.await(() -> list.getAdapter().getCount() == 2);
        // The plan is saved after the list has loaded, so it shows only after the next search tap
        // reloads the list.
        PhraseSentenceReportTest.saved("studyWord/joinWordPlan", "lessonId", "2", "studyCourseId", "1");
        return page;
    }

    @Test
    public void aSearchWithNoMatchEmptiesTheListAndClearsTheWord() throws Exception {
        View page = wordPlansWithASecondSaved();
        ListView list = page.findViewById(R.id.mListView);
        EditText search = page.findViewById(R.id.seachMag);
        search.setText("Section B");
        page.findViewById(R.id.toSearch).performClick();
        // The await passes only when the reload shows one plan row ending in "Section B", with the
        // header still first.
        StudySignIn.await(() -> list.getAdapter().getCount() == 2 && text(list, R.id.bookmark).endsWith("Section B"));

        search.setText("Lesson 9");
        page.findViewById(R.id.toSearch).performClick();
        // A search with no match clears the search box; that is awaited, and the list must then
        // hold only the header.
        StudySignIn.await(() -> search.getText().length() == 0);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aPlanWithoutAPreTestShownInARowThatHadOneOpensNoPreTestResult() throws Exception {
        View page = wordPlansWithASecondSaved();
        ListView list = page.findViewById(R.id.mListView);
        page.findViewById(R.id.toSearch).performClick();
        // A count of 3 is the header plus both plans.
        StudySignIn.await(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(1, null, list); // the first plan, with its pre-test
        // row is passed to getView as the view to reuse, so the adapter rebinds it to the second
        // plan; because that plan has no pre-test, the tap must start nothing.
        list.getAdapter().getView(2, row, list).findViewById(R.id.step01LookExam).performClick(); // the same row now shows the second plan
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aWordPlansSavedAfterTestShowsInItsAfterTestsAndOpensItsResult() throws Exception {
        FragmentActivity a = StudySignIn.tab(new ReportTabFragment());
        PhraseSentenceReportTest.saved("studyWordExam/saveExam", "planId", "1", "etype", "1", "examType", "3", "examScope", "Unit 1",
                "actualDuration", "60", "content", "[{model:'TransChBank',context:[{qid:31,op:1},{qid:32,op:1}]}]"); // plan 1 is of studyMode 3
        // The expected before-test score of 66 comes from data already held, and 50 is the score
        // the page must show for this saved after test.
        PhraseSentenceReportTest.afterTest(a, ReportWordListFragment.class, "66", "50");
    }
}
