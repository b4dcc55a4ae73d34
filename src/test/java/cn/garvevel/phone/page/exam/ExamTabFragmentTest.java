/*
 * Drives the exam library screen, hosted either by StudySignIn.tab or inside MainActivity on its
 * exam tab. Its TabLayout picks a subject, each subject's fragment lists records in mListView, and
 * a row's toDetail starts a result or paper activity; opened and open build that activity from the
 * next started intent. Paper tests take a paper through takePaper, which binds each RecyclerView
 * page by hand, clicks one option on pages with radio choices, and hands the paper in. They then
 * read back the score list, the result pages and the rank dialog. Several tests depend on answers
 * an earlier step in the same test has stored, so the order of steps within a test matters.
 */
package cn.garvevel.phone.page.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.MainActivity;
import cn.garvevel.phone.page.exam_v4.letter.ExamLetterListenResultActivity;
import cn.garvevel.phone.page.exam_v4.letter.ExamLetterReportFragment;
import cn.garvevel.phone.page.exam_v4.phonics.ExamPhonicsDetailActivity;
import cn.garvevel.phone.page.exam_v4.phonics.ExamPhonicsFragment;
import cn.garvevel.phone.page.exam_v4.pager.errorpager.AnsweredPagerFragment;
import cn.garvevel.phone.page.exam_v4.pager.errorpager.PagerTabsFragment;
import cn.garvevel.phone.page.exam_v4.pager.errorpager.UnansweredPagerFragment;
import cn.garvevel.phone.page.exam_v4.pager.examlist.ExamPagerListFragment;
import cn.garvevel.phone.page.exam_v4.pager.examlist.ExamPaperTabFragment;
import cn.garvevel.phone.page.exam_v4.pager.examlist.ExamResultListFragment;
import cn.garvevel.phone.page.exam_v4.pager.papers.ExamPagerActivity;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamResultActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamSiweiResultActivity;
import cn.garvevel.phone.page.study_v4.letter.StudyLetterActivity;
import cn.garvevel.phone.page.study_v4.letter.exam.StudyLetterExamListenActivity;
import cn.garvevel.phone.util.FastClickGuard;
import com.lzy.okgo.OkGo;
import com.google.android.material.tabs.TabLayout;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The exam library's subject tabs show the student's test records, a record opens its result; exam papers from its tabs, taken through every question type, scored and shown. */
@RunWith(RobolectricTestRunner.class)
public class ExamTabFragmentTest {

    @Test
    public void subjectTabsShowTheServersTestRecords() throws Exception {
        // Tabs 4, 5 and 9 are expected to host the letter report, magic grammar and grading
        // fragments; firstRow waits for each of those classes before reading a row.
        FragmentActivity a = StudySignIn.tab(new ExamTabFragment());
        TabLayout tabs = a.findViewById(R.id.mTabLayout);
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
        // The answers load asynchronously; waiting for exactly two rows means the record's two
        // answers have arrived.
        StudySignIn.await(() -> answers.getAdapter() != null && answers.getAdapter().getCount() == 2);
        View second = answers.getAdapter().getView(1, null, answers);
        assertEquals("错误 C", text(second, R.id.resultTextResult) + " " + text(second, R.id.rightOptionResult));

        firstRow(a, tabs, 6, ExamPhonicsFragment.class).findViewById(R.id.toDetail).performClick();
        ListView lessons = opened(a, ExamPhonicsDetailActivity.class).findViewById(R.id.mListView);
        // Header rows come first in the adapter, so the first lesson is at index
        // getHeaderViewsCount.
        StudySignIn.await(() -> lessons.getAdapter() != null && lessons.getAdapter().getCount() > lessons.getHeaderViewsCount());
        View lesson = lessons.getAdapter().getView(lessons.getHeaderViewsCount(), null, lessons);
        assertEquals("第一课 Aa 100% 无", text(lesson, R.id.reportTitle) + " " + text(lesson, R.id.progress) + " " + text(lesson, R.id.sent2Score));
    }

    @Test
    public void aLetterTestTakenOpensWhatItKeptFromItsRecord() throws Exception {
        StudySignIn.signIn();
        StudyLetterActivity letters = Robolectric.buildActivity(StudyLetterActivity.class).setup().get();
        // Waits until OkGo has no call in flight, so the course data is loaded before the
        // listening test is started.
        StudySignIn.await(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0); // the course is open
        letters.findViewById(R.id.toListen).performClick();
        StudyLetterExamListenActivity test = Robolectric.buildActivity(StudyLetterExamListenActivity.class, shadowOf(letters).getNextStartedActivity()).setup().get();
        StudySignIn.await(() -> "1、".equals(text(test.getWindow().getDecorView(), R.id.question)));
        java.lang.reflect.Field last = FastClickGuard.class.getDeclaredField("lastClickTime"); // it drops taps less than a second apart
        last.setAccessible(true);
        for (int option : new int[] {R.id.questionBtn01, R.id.questionBtn02, R.id.questionBtn03, R.id.questionBtn01}) { // the right ones are A, B, C, D
            test.findViewById(option).performClick();
            // Setting the static lastClickTime back to -1 after each option lets the toNext tap
            // that follows immediately pass the guard.
            last.setLong(null, -1L);
            test.findViewById(R.id.toNext).performClick();
        }
        StudySignIn.await(test::isFinishing);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabLayout.getChildAt(MainActivity.TAB_EXAM).performClick();
        StudySignIn.await(() -> StudySignIn.view(main, ExamTabFragment.class) != null);
        firstRow(main, (TabLayout) StudySignIn.view(main, ExamTabFragment.class).findViewById(R.id.mTabLayout), 4, ExamLetterReportFragment.class);
        ListView records = StudySignIn.view(main, ExamLetterReportFragment.class).findViewById(R.id.mListView);
        // Opens the record four rows below the headers, which must carry the four answers just
        // given.
        records.getAdapter().getView(records.getHeaderViewsCount() + 3, null, records).findViewById(R.id.toDetail).performClick();
        ListView answers = opened(main, ExamLetterListenResultActivity.class).findViewById(R.id.mListView);
        StudySignIn.await(() -> answers.getAdapter() != null && answers.getAdapter().getCount() == 4);
        View fourth = answers.getAdapter().getView(3, null, answers);
        // The fourth tap chose A where D is right, so that row reads wrong, chosen A, right D.
        assertEquals("错误 A D", text(fourth, R.id.resultTextResult) + " " + text(fourth, R.id.selectedOptionResult) + " " + text(fourth, R.id.rightOptionResult));
    }

    @Test
    public void wordPhraseAndSentenceUnitTestRecordsOpenTheirResults() throws Exception {
        FragmentActivity a = StudySignIn.tab(new ExamTabFragment());
        TabLayout tabs = a.findViewById(R.id.mTabLayout);
        List<Class<? extends Fragment>> pages = java.util.Arrays.asList(ExamWordFragment.class, PhraseExamFragment.class, SentenceExamFragment.class);
        // These are the expected pre-test scores for the word, phrase and sentence tabs, 0 to 2 in
        // order; the post-test score is expected to be blank.
        String[] scores = {"66", "33", "33"};
        for (int i = 0; i < 3; i++) {
            View row = firstRow(a, tabs, i, pages.get(i));
            assertEquals("学前测试：" + scores[i] + "分 学后测试：分", text(row, R.id.toBeforeExam) + " " + text(row, R.id.toAfterExam));
            row.findViewById(R.id.toBeforeExam).performClick();
            // The word tab's record opens the Siwei result screen, while the phrase and sentence
            // records open the plain result screen.
            TextView score = opened(a, i == 0 ? StudyExamSiweiResultActivity.class : StudyExamResultActivity.class).findViewById(R.id.score);
            // The score is filled in asynchronously; an empty text means it has not arrived yet.
            StudySignIn.await(() -> score.getText().length() > 0);
            assertEquals(scores[i], score.getText().toString());
        }
    }

    @Test
    public void theWordTestListKeepsToTheLessonChosenInItsFilterAndShowsAllAgainOnRetry() throws Exception {
        FragmentActivity a = StudySignIn.tab(new ExamTabFragment());
        View row = firstRow(a, (TabLayout) a.findViewById(R.id.mTabLayout), 0, ExamWordFragment.class);
        // Without a filter, the first word record belongs to Unit 1, Section A.
        assertEquals("Unit 1 > Section A", text(row, R.id.examScope));
        View page = StudySignIn.view(a, ExamWordFragment.class);
        page.findViewById(R.id.toFilter).performClick();
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ExpandableListView filter = window.findViewById(R.id.mExpandableListView);
        String[] chosen = {"人教版 七年级上册", "Unit 1", "Section B"};
        // Picks the edition, unit and section, one from each of the first three groups in order,
        // so each group's children exist once the previous choice is made.
        for (int group = 0; group < chosen.length; group++) {
            int g = group;
            // Clicking the group header through performItemClick expands it; await confirms the
            // expansion before its children are searched.
            filter.performItemClick(filter.getExpandableListAdapter().getGroupView(g, false, null, filter),
                    filter.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
            StudySignIn.await(() -> filter.isGroupExpanded(g));
            int child = 0;
            // Steps through the group's children, comparing each lessonTitle with the wanted text.
            while (!chosen[g].equals(text(filter.getExpandableListAdapter().getChildView(g, child, false, null, filter), R.id.lessonTitle))) {
                child++;
            }
            filter.performItemClick(filter, filter.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, child)), child);
        }
        // Confirming the popup applies the chosen lesson as the list's filter and reloads it.
        window.findViewById(R.id.toOk).performClick();
        TextView state = page.findViewById(R.id.loadStateText);
        StudySignIn.await(() -> a.getString(R.string.load_state_empty).equals(state.getText().toString())); // Section B has no word test

        ((View) state.getParent()).performClick(); // the empty list's 点击重试: the list cleared its filter
        // The two-argument firstRow reads the list without tapping a tab; Section A first again
        // shows that the retry dropped the filter.
        assertEquals("Unit 1 > Section A", text(firstRow(a, ExamWordFragment.class), R.id.examScope));
    }

    /**
     * Checks that the next started intent targets c, then builds that activity from the same
     * intent so the row's extras reach it.
     */
    private static Activity opened(FragmentActivity from, Class<? extends Activity> c) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(c, started).setup().get();
    }

    /** Opens the tab and returns the first record row of its list. */
    private static View firstRow(FragmentActivity a, TabLayout tabs, int tab, Class<? extends Fragment> page) throws Exception {
        // Tapping the tab's own view switches the subject page; the other firstRow then waits for
        // that page's fragment and list.
        tabs.getTabAt(tab).view.performClick();
        return firstRow(a, page);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aPaperTakenThroughEveryTypeIsScoredByTheServerAndShownWithItsResult() throws Exception {
        // Subject tab 7 is expected to host ExamPaperTabFragment, whose segment 1 lists papers to
        // take and segment 0 lists results.
        MainActivity main = examTab(7);
        ViewGroup segments = StudySignIn.view(main, ExamPaperTabFragment.class).findViewById(R.id.mSegmentTabLayout);
        segments.getChildAt(1).performClick();
        Activity paper = open(main, firstRow(main, ExamPagerListFragment.class));
        takePaper(paper);

        segments.getChildAt(0).performClick();
        View row = firstRow(main, ExamResultListFragment.class);
        // With the first page answered wrongly and every other page with options given its first
        // option, the server reports 41 right, 1 wrong and 22 undone.
        assertEquals("64", ((TextView) row.findViewById(R.id.score)).getText().toString());
        assertEquals("答对41题，答错1题，未做22题", ((TextView) row.findViewById(R.id.scoreDetail)).getText().toString());
        Activity result = open(main, row);
        List<View> pages = resultPages(result);
        for (View page : pages) {
            TextView right = page.findViewById(R.id.rightOptionResult);
            // No page may show the literal text "null" as its right answer; pages without that
            // view count as empty.
            assertNotEquals("null", right == null ? "" : right.getText().toString()); // a fill-in's right answer shows too
        }
        View first = pages.get(0);
        // answerAll picked the second option on page 0, so that page shows A as right and B as
        // chosen.
        assertEquals("A", ((TextView) first.findViewById(R.id.rightOptionResult)).getText().toString());
        assertEquals("B", ((TextView) first.findViewById(R.id.selectedOptionResult)).getText().toString());
        result.findViewById(R.id.toReport).performClick();
        // The rank dialog fills in asynchronously; the wait holds until a dialog containing
        // rankNum is the latest one.
        StudySignIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rankNum) != null);
        assertEquals("第1名", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.rankNum)).getText().toString());
        assertEquals("64%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.rate)).getText().toString());
    }

    @Test
    public void aFillInLeftEmptyShowsNoAnswerInTheResult() throws Exception {
        MainActivity main = examTab(7);
        ViewGroup segments = StudySignIn.view(main, ExamPaperTabFragment.class).findViewById(R.id.mSegmentTabLayout);
        segments.getChildAt(1).performClick();
        takePaper(open(main, firstRow(main, ExamPagerListFragment.class)));

        segments.getChildAt(0).performClick();
        Activity result = open(main, firstRow(main, ExamResultListFragment.class));
        for (View page : resultPages(result)) {
            TextView answer = page.findViewById(R.id.selectedOptionResult);
            // Only chosen answers are checked here: a blank fill-in must not show "0".
            assertNotEquals("0", answer == null ? "" : answer.getText().toString());
        }
    }

    @Test
    public void aPaperOfTheWrongQuestionsIsMadeTakenAndScored() throws Exception {
        MainActivity main = examTab(7);
        ((ViewGroup) StudySignIn.view(main, ExamPaperTabFragment.class).findViewById(R.id.mSegmentTabLayout)).getChildAt(1).performClick();
        takePaper(open(main, firstRow(main, ExamPagerListFragment.class)));

        ((TabLayout) StudySignIn.view(main, ExamTabFragment.class).findViewById(R.id.mTabLayout)).getTabAt(8).view.performClick();
        StudySignIn.await(() -> StudySignIn.view(main, PagerTabsFragment.class) != null);
        ViewGroup segments = StudySignIn.view(main, PagerTabsFragment.class).findViewById(R.id.mSegmentTabLayout);
        segments.getChildAt(1).performClick();
        StudySignIn.await(() -> StudySignIn.view(main, UnansweredPagerFragment.class) != null);
        StudySignIn.view(main, UnansweredPagerFragment.class).findViewById(R.id.topMakePager).performClick();
        StudySignIn.await(() -> ShadowDialog.getLatestDialog() != null);
        // Confirming the make-paper dialog builds a paper from the wrong answers stored by the
        // paper taken above.
        ShadowDialog.getLatestDialog().findViewById(R.id.subOk).performClick();
        View row = firstRow(main, UnansweredPagerFragment.class);
        // Only the first page was answered wrongly, so the new paper has one question.
        assertEquals("1题", ((TextView) row.findViewById(R.id.sum)).getText().toString());
        takePaper(open(main, row));

        segments.getChildAt(0).performClick(); // the same wrong answer again
        // takePaper again picks the second option on page 0, so the single question is wrong and
        // the score is 0.
        assertEquals("0", ((TextView) firstRow(main, AnsweredPagerFragment.class).findViewById(R.id.score)).getText().toString());
    }

    @Test
    public void aTurnedPhoneShowsTheWrongQuestionPapersOnce() throws Exception {
        StudySignIn.signIn();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().tabLayout.getChildAt(MainActivity.TAB_EXAM).performClick();
        StudySignIn.await(() -> StudySignIn.view(screen.get(), ExamTabFragment.class) != null);
        ((TabLayout) StudySignIn.view(screen.get(), ExamTabFragment.class).findViewById(R.id.mTabLayout)).getTabAt(8).view.performClick();
        StudySignIn.await(() -> StudySignIn.view(screen.get(), AnsweredPagerFragment.class) != null);

        // recreate stands in for turning the screen; get returns the new MainActivity, whose exam
        // tab must be tapped again.
        MainActivity main = screen.recreate().get();
        main.tabLayout.getChildAt(MainActivity.TAB_EXAM).performClick();
        StudySignIn.await(() -> StudySignIn.view(main, AnsweredPagerFragment.class) != null);
        // Exactly one child fragment under PagerTabsFragment means the restored page and the newly
        // made one were not stacked.
        assertEquals(1, tabs(main).getChildFragmentManager().getFragments().size());
    }

    @Test
    public void aTurnedPhoneShowsNoEmptyAnswerCard() throws Exception {
        MainActivity main = examTab(7);
        ((ViewGroup) StudySignIn.view(main, ExamPaperTabFragment.class).findViewById(R.id.mSegmentTabLayout)).getChildAt(1).performClick();
        firstRow(main, ExamPagerListFragment.class).findViewById(R.id.toDetail).performClick();
        ActivityController<ExamPagerActivity> paper = Robolectric.buildActivity(ExamPagerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView pages = paper.get().findViewById(R.id.mRecyclerView);
        StudySignIn.await(() -> pages.getAdapter() != null);
        paper.get().findViewById(R.id.toLookCard).performClick();
        // "CHANNEL02" is the tag under which the answer card is added; waiting for it means the
        // card is open before the recreate.
        StudySignIn.await(() -> paper.get().getSupportFragmentManager().findFragmentByTag("CHANNEL02") != null);

        paper.recreate(); // the card's questions and taps came from the screen that was turned away
        StudySignIn.await(() -> ((RecyclerView) paper.get().findViewById(R.id.mRecyclerView)).getAdapter() != null);
        assertNull(paper.get().getSupportFragmentManager().findFragmentByTag("CHANNEL02")); // no card without its questions over the paper
    }

    /**
     * Looks one level down, in the child managers of the activity's fragments, for the
     * PagerTabsFragment, and fails the test if there is none.
     */
    private static Fragment tabs(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            for (Fragment g : f.getChildFragmentManager().getFragments()) {
                if (g instanceof PagerTabsFragment) {
                    return g;
                }
            }
        }
        throw new AssertionError("no PagerTabsFragment");
    }

    @Test
    public void withoutWrongQuestionsNoPaperIsMade() throws Exception {
        MainActivity main = examTab(8);
        StudySignIn.await(() -> StudySignIn.view(main, PagerTabsFragment.class) != null);
        ((ViewGroup) StudySignIn.view(main, PagerTabsFragment.class).findViewById(R.id.mSegmentTabLayout)).getChildAt(1).performClick();
        StudySignIn.await(() -> StudySignIn.view(main, UnansweredPagerFragment.class) != null);
        StudySignIn.view(main, UnansweredPagerFragment.class).findViewById(R.id.topMakePager).performClick();
        StudySignIn.await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.subOk).performClick();
        // No paper has been taken first in this test, so there are no wrong questions and
        // confirming only produces this toast.
        StudySignIn.await(() -> "暂无错题，无法组卷".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Each page of a paper's result, bound as its list binds it. */
    private static List<View> resultPages(Activity result) throws Exception {
        RecyclerView pages = result.findViewById(R.id.mRecyclerView);
        StudySignIn.await(() -> pages != null && pages.getAdapter() != null);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) pages.getAdapter();
        List<View> bound = new ArrayList<>();
        // Binding each position into a fresh holder, rather than reading laid-out children, also
        // covers pages the RecyclerView never laid out.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder page = adapter.createViewHolder(pages, adapter.getItemViewType(i));
            adapter.bindViewHolder(page, i);
            bound.add(page.itemView);
        }
        return bound;
    }

    /** Answers every page that has options and hands the paper in. */
    public static void takePaper(Activity paper) throws Exception {
        answerAll(paper);
        paper.findViewById(R.id.toSave).performClick();
        // Saving may or may not raise a confirmation dialog; when one is showing, its positive
        // button confirms the hand-in.
        if (ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()) {
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The paper screen finishing marks the hand-in as done, so callers may read results right
        // after.
        StudySignIn.await(paper::isFinishing);
    }

    /** Answers each page that has options: the first (right) one, but the second (wrong) one on the first page; each page shows. */
    private static void answerAll(Activity paper) throws Exception {
        RecyclerView pages = paper.findViewById(R.id.mRecyclerView);
        StudySignIn.await(() -> pages.getAdapter() != null);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) pages.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder page = adapter.createViewHolder(pages, adapter.getItemViewType(i));
            adapter.bindViewHolder(page, i);
            assertNotEquals("EmptyHolder", page.getClass().getSimpleName()); // every page shows its question
            List<View> options = new ArrayList<>();
            options(page.itemView, options);
            // Pages with one option or none are left unanswered and count as undone in the score.
            if (options.size() > 1) {
                // Page 0 gets its second option, which is wrong; every other page gets its first,
                // which is right.
                options.get(i == 0 ? 1 : 0).performClick();
            }
        }
    }

    /**
     * Collects visible RadioButtons that have click listeners in depth-first view order, so
     * found.get(0) is the first option shown on the page.
     */
    private static void options(View v, List<View> found) {
        if (v instanceof RadioButton && v.getVisibility() == View.VISIBLE && v.hasOnClickListeners()) {
            found.add(v);
        }
        // The ViewGroup check sits in the loop condition, so a leaf view ends the recursion at
        // once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            options(((ViewGroup) v).getChildAt(i), found);
        }
    }

    /**
     * Signs in, opens MainActivity on its exam tab, waits for ExamTabFragment and taps the given
     * subject tab; callers then wait for that subject's own fragment.
     */
    public static MainActivity examTab(int tab) throws Exception {
        StudySignIn.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabLayout.getChildAt(MainActivity.TAB_EXAM).performClick();
        StudySignIn.await(() -> StudySignIn.view(main, ExamTabFragment.class) != null);
        ((TabLayout) StudySignIn.view(main, ExamTabFragment.class).findViewById(R.id.mTabLayout)).getTabAt(tab).view.performClick();
        return main;
    }

    /** The first row of the shown list. */
    public static View firstRow(FragmentActivity a, Class<? extends Fragment> page) throws Exception {
        StudySignIn.await(() -> StudySignIn.view(a, page) != null);
        ListView list = StudySignIn.view(a, page).findViewById(R.id.mListView);
        // Waits until the list has at least one row past its headers, then binds and returns that
        // first record.
        StudySignIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    /** Taps the row's detail and starts the activity it asks for. */
    public static Activity open(Activity from, View row) {
        row.findViewById(R.id.toDetail).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // Builds whichever activity the intent names; if the intent has no component, a bare
        // Activity is built around it instead.
        return Robolectric.buildActivity(next.getComponent() == null ? Activity.class : (Class<Activity>) classOf(next), next).setup().get();
    }

    /**
     * A missing class becomes an AssertionError, so the test fails with the lookup error as its
     * cause.
     */
    private static Class<?> classOf(Intent i) {
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
