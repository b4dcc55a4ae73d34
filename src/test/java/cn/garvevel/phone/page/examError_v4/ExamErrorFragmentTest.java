/*
 * Takes the error book end to end. The wrong questions are added to the cart, the cart becomes a
 * paper, and that paper is taken from the exam tab and its score read. A wrong answer on an
 * ordinary paper appears in the error book with its error count. A second tap takes a question out
 * of the cart, and fewer than ten questions are refused. StudySignIn supplies sign-in, waiting and
 * a fragment's view, and ExamTabFragmentTest supplies the steps that reach, open and take a paper,
 * so what these tests see depends on those helpers.
 */
package cn.garvevel.phone.page.examError_v4;

import cn.garvevel.phone.page.study_v4.StudySignIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.MainActivity;
import cn.garvevel.phone.page.exam.ExamTabFragment;
import cn.garvevel.phone.page.exam.ExamTabFragmentTest;
import cn.garvevel.phone.page.exam_v4.pager.examlist.ExamPagerListFragment;
import cn.garvevel.phone.page.exam_v4.pager.examlist.ExamPaperTabFragment;
import cn.garvevel.phone.page.exam_v4.pager.errorpager.AnsweredPagerFragment;
import cn.garvevel.phone.page.exam_v4.pager.errorpager.PagerTabsFragment;
import cn.garvevel.phone.page.exam_v4.pager.errorpager.UnansweredPagerFragment;
import com.google.android.material.tabs.TabLayout;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The error book lists the student's wrong grammar questions; ten of them make a paper, which is taken and scored;
 * a paper's wrong answer joins the error book.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamErrorFragmentTest {

    @Test
    public void wrongGrammarQuestionsGoThroughTheCartIntoAPaperThatIsTakenAndScored() throws Exception {
        StudySignIn.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabLayout.getChildAt(MainActivity.TAB_ERROR).performClick();
        // The fragment's view is looked up only once StudySignIn.view finds it attached.
        StudySignIn.await(() -> StudySignIn.view(main, ExamErrorFragment.class) != null);
        View book = StudySignIn.view(main, ExamErrorFragment.class);
        RecyclerView list = book.findViewById(R.id.mRecyclerView);
        StudySignIn.await(() -> list.getAdapter().getItemCount() == 10);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // Each of the ten rows is bound into its own holder and added to the cart; only row 0's
        // question text is checked.
        for (int i = 0; i < 10; i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            if (i == 0) {
                assertEquals("He ___ to school every day. (1)", ((TextView) row.itemView.findViewById(R.id.question)).getText().toString());
            }
            row.itemView.findViewById(R.id.addQuestionToCart).performClick();
            // Lets 600 ms of looper time pass after each tap before the next row, so the counter
            // reaches 10 after ten taps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        assertEquals("10", ((TextView) book.findViewById(R.id.questionNum)).getText().toString());

        // The cart dialog's submit opens a confirm alert; its positive button makes the paper, and
        // the cart closing is the sign it was accepted.
        book.findViewById(R.id.toOpenErrorCart).performClick();
        Dialog cart = ShadowDialog.getLatestDialog();
        cart.findViewById(R.id.subOk).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StudySignIn.await(() -> !cart.isShowing());

        main.tabLayout.getChildAt(MainActivity.TAB_EXAM).performClick(); // 试卷库, 错题组卷: the paper made, not taken
        StudySignIn.await(() -> StudySignIn.view(main, ExamTabFragment.class) != null);
        ((TabLayout) StudySignIn.view(main, ExamTabFragment.class).findViewById(R.id.mTabLayout)).getTabAt(8).view.performClick();
        StudySignIn.await(() -> StudySignIn.view(main, PagerTabsFragment.class) != null);
        ViewGroup segments = StudySignIn.view(main, PagerTabsFragment.class).findViewById(R.id.mSegmentTabLayout);
        // Segment 1 lists unanswered papers, and the made paper is first there with 10 questions.
        segments.getChildAt(1).performClick();
        View made = ExamTabFragmentTest.firstRow(main, UnansweredPagerFragment.class);
        assertEquals("10题", ((TextView) made.findViewById(R.id.sum)).getText().toString());
        ExamTabFragmentTest.takePaper(ExamTabFragmentTest.open(main, made)); // the first right, the others wrong
        // Segment 0 lists answered papers: one right answer out of ten shows as a score of 10.
        segments.getChildAt(0).performClick();
        assertEquals("10", ((TextView) ExamTabFragmentTest.firstRow(main, AnsweredPagerFragment.class).findViewById(R.id.score)).getText().toString());
    }

    @Test
    public void aPapersWrongAnswerJoinsTheErrorBookUnderItsModel() throws Exception {
        // Starts from ExamTabFragmentTest.examTab with 7, then takes the first paper from segment
        // 1.
        MainActivity main = ExamTabFragmentTest.examTab(7);
        ((ViewGroup) StudySignIn.view(main, ExamPaperTabFragment.class).findViewById(R.id.mSegmentTabLayout)).getChildAt(1).performClick();
        ExamTabFragmentTest.takePaper(ExamTabFragmentTest.open(main, ExamTabFragmentTest.firstRow(main, ExamPagerListFragment.class))); // its first question wrong

        main.tabLayout.getChildAt(MainActivity.TAB_ERROR).performClick();
        StudySignIn.await(() -> StudySignIn.view(main, ExamErrorFragment.class) != null);
        View book = StudySignIn.view(main, ExamErrorFragment.class);
        // The question-type popup is read from the application's latest popup window, as in the
        // replay test.
        book.findViewById(R.id.toChangeQType).performClick();
        ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mListView);
        StudySignIn.await(() -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
        types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2); // 综合测试
        RecyclerView list = book.findViewById(R.id.mRecyclerView);
        // Both parts are awaited because changing the type reloads the list: the heading must
        // change and one row must remain.
        StudySignIn.await(() -> "看词选义".equals(((TextView) book.findViewById(R.id.questionTile)).getText().toString()) && list.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).bindViewHolder(row, 0);
        // The row carries the question number 1001 and one error.
        assertEquals("试题编号：1001", ((TextView) row.itemView.findViewById(R.id.questionId)).getText().toString());
        assertEquals("1次", ((TextView) row.itemView.findViewById(R.id.errorSum)).getText().toString());
    }

    @Test
    public void aSecondTapTakesAQuestionOutAndFewerThanTenMakeNoPaper() throws Exception {
        // A bare ExamErrorFragment hosted through StudySignIn.tab is enough here; MainActivity is
        // not needed.
        FragmentActivity a = StudySignIn.tab(new ExamErrorFragment());
        RecyclerView list = a.findViewById(R.id.mRecyclerView);
        StudySignIn.await(() -> list.getAdapter().getItemCount() == 10);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // Row 0 is tapped three times, so it goes in, out and in again, and the cart ends at 1.
        for (int i = 0; i < 3; i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
            adapter.bindViewHolder(row, 0);
            row.itemView.findViewById(R.id.addQuestionToCart).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        assertEquals("1", ((TextView) a.findViewById(R.id.questionNum)).getText().toString());

        // With one question in the cart, submitting brings up an alert demanding more than ten
        // questions.
        a.findViewById(R.id.toOpenErrorCart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.subOk).performClick();
        ShadowAlertDialog alert = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        assertEquals("手动组卷的数量必须大于10题！", alert.getMessage().toString());
    }
}
