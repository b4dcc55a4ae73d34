/*
 * Drives the report tab's phrase and sentence pages under Robolectric, tapping tabs and rows as a
 * user would and checking the text each list adapter renders. Every test builds a fresh
 * ReportTabFragment host through StudySignIn.tab, and some first post records through saved so
 * that the lists loaded afterwards include them. After a tap that starts an activity, started
 * takes the next queued intent from the application shadow and builds that activity, so each tap
 * has to come before its started call. StudySignIn.await polls until asynchronous loads have
 * filled the adapters. afterTest, started and saved are static and are reused by the other report
 * tests.
 */
package cn.garvevel.phone.page.report_v4;

import cn.garvevel.phone.page.study_v4.StudySignIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.form.Resp;
import com.lzy.okgo.model.Response;
import java.util.Map;
import cn.garvevel.phone.page.report_v4.sentence.study.ReportSentenceListFragment;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import cn.garvevel.phone.page.report_v4.phrase.study.ReportPhraseFragment;
import cn.garvevel.phone.page.report_v4.sentence.review.ReportSentenceReviewFragment;
import cn.garvevel.phone.page.report_v4.sentencepager.SentenceReportFragment;
import com.google.android.material.tabs.TabLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phrase tab lists phrase plans, the sentence tab's review segment sentence reviews; a plan lists its after tests. */
@RunWith(RobolectricTestRunner.class)
public class PhraseSentenceReportTest {

    /**
     * Saves nothing first, so every asserted row comes from records the endpoints already hold
     * when the test starts.
     */
    @Test
    public void phrasePlansAndSentenceReviewsShowWhatWasSaved() throws Exception {
        FragmentActivity a = StudySignIn.tab(new ReportTabFragment());
        TabLayout tabs = a.findViewById(R.id.mTabLayout);
        // The tab is clicked through its view so the TabLayout's selection handling runs, and the
        // phrase fragment is looked up only after the await because it is attached after the
        // click.
        tabs.getTabAt(1).view.performClick();
        StudySignIn.await(() -> StudySignIn.view(a, ReportPhraseFragment.class) != null);
        ListView phrases = StudySignIn.view(a, ReportPhraseFragment.class).findViewById(R.id.mListView);
        // The row read is at position 1, so the await needs at least two adapter items before
        // getView(1) can be called.
        StudySignIn.await(() -> phrases.getAdapter().getCount() > 1);
        View row = phrases.getAdapter().getView(1, null, phrases);
        assertEquals("人教版 七年级上册 Unit 1 > Section A", ((TextView) row.findViewById(R.id.bookmark)).getText().toString());

        tabs.getTabAt(2).view.performClick();
        StudySignIn.await(() -> StudySignIn.view(a, ReportSentenceListFragment.class) != null);
        ListView sentences = StudySignIn.view(a, ReportSentenceListFragment.class).findViewById(R.id.mListView);
        StudySignIn.await(() -> sentences.getAdapter().getCount() > 1);
        // The tap on the second row's toLookTask queues an activity start, which started() on the
        // next line consumes and builds.
        sentences.getAdapter().getView(1, null, sentences).findViewById(R.id.toLookTask).performClick();
        ListView tasks = started().findViewById(R.id.mListView); // the plan's lesson's sentences
        // An exact count of 3 is awaited, not just a non-empty list, so the three getView calls
        // below only index rows that exist.
        StudySignIn.await(() -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == 3);
        assertEquals("Good morning, class.", ((TextView) tasks.getAdapter().getView(0, null, tasks).findViewById(R.id.sname)).getText().toString());
        // as the review lists: a retained sentence at full strength; the saved review's test and memory card counted
        View laoji = tasks.getAdapter().getView(1, null, tasks);
        // Memory strength and right-spelling count are joined with a space so one assertion checks
        // both, here a strength of 100.0% and one right spelling.
        assertEquals("100.0% 1", ((TextView) laoji.findViewById(R.id.memoryStrength)).getText() + " " + ((TextView) laoji.findViewById(R.id.spellSumRight)).getText());
        View reviewed = tasks.getAdapter().getView(2, null, tasks);
        // Study, remember, right-spelling and wrong-spelling counts are joined, and each is
        // expected to be 1.
        assertEquals("1 1 1 1", ((TextView) reviewed.findViewById(R.id.studySum)).getText() + " " + ((TextView) reviewed.findViewById(R.id.rememberSum)).getText()
                + " " + ((TextView) reviewed.findViewById(R.id.spellSumRight)).getText() + " " + ((TextView) reviewed.findViewById(R.id.spellSumWrong)).getText());

        // The segment bar lives in SentenceReportFragment, and its child at index 1 is tapped to
        // switch to the review segment, which appears as its own fragment.
        ViewGroup segments = StudySignIn.view(a, SentenceReportFragment.class).findViewById(R.id.mSegmentTabLayout);
        segments.getChildAt(1).performClick();
        StudySignIn.await(() -> StudySignIn.view(a, ReportSentenceReviewFragment.class) != null);
        ListView reviews = StudySignIn.view(a, ReportSentenceReviewFragment.class).findViewById(R.id.mListView);
        // The adapter can be null until the reviews load, so the null check must come before the
        // count.
        StudySignIn.await(() -> reviews.getAdapter() != null && reviews.getAdapter().getCount() > 0);
        row = reviews.getAdapter().getView(0, null, reviews);
        assertEquals("2", ((TextView) row.findViewById(R.id.totalTask)).getText().toString());
        assertEquals("复习时间：2026-12-03 20:00", ((TextView) row.findViewById(R.id.createTime)).getText().toString());
        // its detail: each answer of the test with its sentence, and the sentence memorized
        row.findViewById(R.id.toReport).performClick();
        // started() has to follow the toReport tap directly, because it takes whichever start is
        // queued next.
        Activity detail = started();
        ListView exam = detail.findViewById(R.id.mListView01);
        StudySignIn.await(() -> exam.getAdapter() != null);
        // Row 1 of the first detail list holds the wrong answer: the sentence, the typed input and
        // the result mark are joined and compared together.
        View wrong = exam.getAdapter().getView(1, null, exam);
        assertEquals("Nice to meet you. Nice meet you. 错误", ((TextView) wrong.findViewById(R.id.sname)).getText() + " "
                + ((TextView) wrong.findViewById(R.id.input)).getText() + " " + ((TextView) wrong.findViewById(R.id.res)).getText());
        // The second list is read without its own await, so it must already be filled once the
        // first list has an adapter, and it should hold one memorized sentence.
        assertEquals(1, ((ListView) detail.findViewById(R.id.mListView02)).getAdapter().getCount());
    }

    /**
     * Both saves run after the host is built but before any tab is clicked, so the lists fetched
     * on each click include them.
     */
    @Test
    public void phraseAndSentencePlansListTheirSavedAfterTestsWhichOpenTheirResults() throws Exception {
        FragmentActivity a = StudySignIn.tab(new ReportTabFragment());
        // Of the two phrase answers, one has res 1 and one has res 0, which matches the expected
        // after-test score of 50 (1 right of 2).
        saved("studyPhraseExam/saveResult", "planId", "1", "etype", "1", "actualDuration", "60", "content", "[{taskId:101,input:'look at',res:1},{taskId:102,input:'',res:0}]");
        // The only sentence answer has res 0, which matches the expected score of 0.
        saved("studySentenceExam/saveResult", "planId", "1", "etype", "1", "actualDuration", "60", "content", "[{taskId:201,input:'',res:0}]");
        TabLayout tabs = a.findViewById(R.id.mTabLayout);
        tabs.getTabAt(1).view.performClick();
        // The before-test score of 33 comes from data already held; only the after-test score
        // depends on the saves above.
        afterTest(a, ReportPhraseFragment.class, "33", "50");
        tabs.getTabAt(2).view.performClick();
        afterTest(a, ReportSentenceListFragment.class, "33", "0");
    }

    @Test
    public void aSentencePlanAtItsAfterTestShowsStepFiveAsCurrentInItsRowAndRecord() throws Exception {
        FragmentActivity a = StudySignIn.tab(new ReportTabFragment());
        // memory, listening and translation done: the plan moves on to its after test (studyStatus 5)
        saved("studySentenceShorthand/saveReport", "studyPlanId", "1", "studyType", "2", "totalTask", "2", "completeTask", "2", "studyDuration", "60");
        // The sentence test endpoint is posted twice with studyType 3 and 4, each with
        // completeTask equal to totalTask, so both steps count as complete.
        saved("studySentenceTest/saveReport", "studyPlanId", "1", "studyType", "3", "totalTask", "3", "completeTask", "3", "studyDuration", "60");
        saved("studySentenceTest/saveReport", "studyPlanId", "1", "studyType", "4", "totalTask", "3", "completeTask", "3", "studyDuration", "60");
        ((TabLayout) a.findViewById(R.id.mTabLayout)).getTabAt(2).view.performClick();
        StudySignIn.await(() -> StudySignIn.view(a, ReportSentenceListFragment.class) != null);
        ListView plans = StudySignIn.view(a, ReportSentenceListFragment.class).findViewById(R.id.mListView);
        StudySignIn.await(() -> plans.getAdapter().getCount() > 1);
        View row = plans.getAdapter().getView(1, null, plans);
        // In the plan row, ">" in step 5's icon-font field marks that step as current.
        assertEquals(">", ((TextView) row.findViewById(R.id.step05AliFont)).getText().toString());
        row.findViewById(R.id.toPlanRecord).performClick();
        ListView records = started().findViewById(R.id.mListView);
        // An exact count of 1 means the record list shows this single plan run, and its row must
        // mark the same current step.
        StudySignIn.await(() -> records.getAdapter() != null && records.getAdapter().getCount() == 1);
        assertEquals(">", ((TextView) records.getAdapter().getView(0, null, records).findViewById(R.id.step05AliFont)).getText().toString());
    }

    /** Opens the first plan's before test, then its after tests from its row: the one saved shows its score and opens its result. */
    static void afterTest(FragmentActivity a, Class<? extends androidx.fragment.app.Fragment> page, String before, String score) throws Exception {
        // The page argument selects the phrase, sentence or word list fragment, and each is
        // expected to use the same list and row view ids.
        StudySignIn.await(() -> StudySignIn.view(a, page) != null);
        ListView plans = StudySignIn.view(a, page).findViewById(R.id.mListView);
        StudySignIn.await(() -> plans.getAdapter().getCount() > 1);
        // Row 1 is the first plan, and its step01LookExam tap starts the before-test result
        // activity.
        plans.getAdapter().getView(1, null, plans).findViewById(R.id.step01LookExam).performClick();
        Activity beforeTest = started();
        TextView beforeResult = beforeTest.findViewById(R.id.score);
        // The score text stays empty until the result loads, so its length is awaited before
        // comparing.
        StudySignIn.await(() -> beforeResult.getText().length() > 0);
        assertEquals(before, beforeResult.getText().toString());
        ListView marks = beforeTest.findViewById(R.id.mListView); // its last answer was wrong, not awaiting grading
        // The last row of the answer list is read through getCount() - 1, and its result field
        // must show "X".
        assertEquals("X", ((TextView) marks.getAdapter().getView(marks.getAdapter().getCount() - 1, null, marks).findViewById(R.id.res)).getText().toString());
        // The plans row is rebuilt with getView again after the first activity was built, and the
        // next started() returns this new start because the earlier one was already taken from the
        // queue.
        plans.getAdapter().getView(1, null, plans).findViewById(R.id.step05LookExam).performClick();
        ListView rows = started().findViewById(R.id.mListView);
        // getAdapter on a ListView with headers counts the header views too, so the first data row
        // is at getHeaderViewsCount() and the count must be greater than that.
        StudySignIn.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        // The list row shows the score followed by a one-character suffix, while the result page
        // below shows the bare number.
        assertEquals(score + "分", ((TextView) row.findViewById(R.id.score)).getText().toString());
        row.findViewById(R.id.toDetail).performClick();
        TextView result = started().findViewById(R.id.score);
        StudySignIn.await(() -> result.getText().length() > 0);
        assertEquals(score, result.getText().toString());
    }

    /** The activity the last tap started. */
    static Activity started() throws Exception {
        // getNextStartedActivity removes the intent it returns, so successive calls step through
        // the starts in order; if nothing was started it returns null and the next line fails.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The activity class is loaded by the intent's component name and built with that same
        // intent so its extras arrive, and setup() runs it through create, start and resume.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }

    /** Saves a test through its endpoint as the test's screen does. */
    public static void saved(String action, String... params) throws Exception {
        // The URL comes from ApiEndpoints for the given action, and the request is typed so the
        // body parses into a Resp of a map.
        Request<Resp<Map<String, Object>>, ?> r = OkGo.post(ApiEndpoints.buildApiUrl(action));
        // params holds name and value pairs, so ("planId", "1", "etype", "1") adds two parameters;
        // an odd count fails at params[i + 1].
        for (int i = 0; i < params.length; i += 2) {
            r.params(params[i], params[i + 1]);
        }
        // A one-element array lets the anonymous callback set a flag that the lambda below can
        // read, since captured locals must be effectively final.
        boolean[] done = {false};
        r.execute(new JsonCallback<Resp<Map<String, Object>>>() {
            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                // Only a body code of "0" marks the save as done; any other code leaves the flag
                // false, and the await below keeps waiting.
                done[0] = "0".equals(response.body().getCode());
            }
        });
        StudySignIn.await(() -> done[0]);
    }
}
