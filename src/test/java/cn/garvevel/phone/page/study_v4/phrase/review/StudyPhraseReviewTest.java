/*
 * These Robolectric tests drive the phrase review tab of StudyPhraseActivity, signing in first and
 * polling with await because counts and lists fill in only after setup. A tap on the tab only
 * queues an Intent on the activity's shadow, so each test takes that Intent and builds the next
 * screen itself. The first test checks the counts against the future, total and today lists. The
 * second answers today's review and checks its saved result on a newly built home screen. The
 * third cancels the laoji phrases and checks the count on the open tab and on a newly built one.
 */
package cn.garvevel.phone.page.study_v4.phrase.review;

import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.page.study_v4.phrase.StudyPhraseActivity;
import cn.garvevel.phone.page.study_v4.phrase.enter.ExamListFragmentTest;
import cn.garvevel.phone.page.study_v4.phrase.review.today.BeforeReportFragment;
import cn.garvevel.phone.page.study_v4.phrase.review.today.PhraseReportFragment;
import cn.garvevel.phone.page.study_v4.phrase.review.today.StudyPhraseTodayMemory;
import java.util.concurrent.locks.LockSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The phrase review tab shows the review counts and lists the phrases due later; today's review is saved and the counts fall. */
@RunWith(RobolectricTestRunner.class)
public class StudyPhraseReviewTest {

    /**
     * Each of the tab's counts should match the length of the list its button opens: totalNum 4
     * rows, futureNum 2 rows, and the first part of todayNum 1 row.
     */
    @Test
    public void reviewTabCountsAndFutureList() throws Exception {
        StudySignIn.signIn();
        // Every test in this class opens the home screen with these same extras.
        StudyPhraseActivity home = Robolectric.buildActivity(StudyPhraseActivity.class, new Intent()
                .putExtra("pageCode", 0).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        TextView total = home.findViewById(R.id.totalNum);
        // Only totalNum is waited for; the other counts are then read directly, so they are
        // expected to be filled by the same load.
        await(() -> "4".equals(total.getText().toString()));
        assertEquals("1+0", ((TextView) home.findViewById(R.id.todayNum)).getText().toString());
        assertEquals("2", ((TextView) home.findViewById(R.id.futureNum)).getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.laojiNum)).getText().toString());

        home.findViewById(R.id.toFuture).performClick();
        // getNextStartedActivity removes the Intent from the shadow's queue, so each tap's Intent
        // can be taken only once.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(StudyPhraseReviewFuture.class.getName(), started.getComponent().getClassName());
        StudyPhraseReviewFuture future = Robolectric.buildActivity(StudyPhraseReviewFuture.class, started).setup().get();
        ListView list = future.findViewById(R.id.mListView);
        // A null adapter means the list has not loaded yet, so the count is checked only after
        // that.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // A null convertView makes the adapter inflate a new row, whose texts are then read.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("a lot of", ((TextView) row.findViewById(R.id.phraseName)).getText().toString());
        assertEquals("许多", ((TextView) row.findViewById(R.id.phraseTranslate)).getText().toString());
        assertEquals("2026-12-15", ((TextView) row.findViewById(R.id.nextStudyTimeStr)).getText().toString());

        // every studied phrase with its state, and those due today
        home.findViewById(R.id.toTotal).performClick();
        // The whole list has 4 rows, one for each phrase counted in totalNum.
        StudyPhraseReviewTotal all = Robolectric.buildActivity(StudyPhraseReviewTotal.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView allList = all.findViewById(R.id.mListView);
        await(() -> allList.getAdapter() != null && allList.getAdapter().getCount() == 4);
        assertEquals("已学习", ((TextView) allList.getAdapter().getView(0, null, allList).findViewById(R.id.taskStatus)).getText().toString());
        home.findViewById(R.id.toToday).performClick();
        // The today list has 1 row, the first part of todayNum "1+0".
        StudyPhraseReviewToday due = Robolectric.buildActivity(StudyPhraseReviewToday.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView dueList = due.findViewById(R.id.mListView);
        await(() -> dueList.getAdapter() != null && dueList.getAdapter().getCount() == 1);
        assertEquals("今日", ((TextView) dueList.getAdapter().getView(0, null, dueList).findViewById(R.id.taskStatus)).getText().toString());
    }

    @Test
    public void todaysReviewSavedLowersTheDueCount() throws Exception {
        StudySignIn.signIn();
        StudyPhraseActivity home = Robolectric.buildActivity(StudyPhraseActivity.class, new Intent()
                .putExtra("pageCode", 0).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        TextView today = home.findViewById(R.id.todayNum);
        // The due count must have loaded before toReview is tapped.
        await(() -> "1+0".equals(today.getText().toString()));
        home.findViewById(R.id.toReview).performClick();
        // The review screen is started later, so the test waits with peek, which leaves the Intent
        // queued, and takes it on the next line.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(StudyPhraseTodayMemory.class.getName(), started.getComponent().getClassName());
        StudyPhraseTodayMemory review = Robolectric.buildActivity(StudyPhraseTodayMemory.class, started).setup().get();
        TextView translation = review.findViewById(R.id.translation);
        // The due phrase's meaning appears once the review has loaded.
        await(() -> "看".equals(translation.getText().toString()));

        // Submitting with no words picked only shows a toast, and the screen stays on the
        // question.
        review.findViewById(R.id.subOk).performClick();
        assertEquals("请完整拼写短语内容！", ShadowToast.getTextOfLatestToast());
        // The words are picked as "at" then "look", the wrong order for "look at", so the phrase
        // counts as answered wrong.
        ExamListFragmentTest.pick(review.findViewById(R.id.mRecyclerViewAnswer), "at", "look");
        review.findViewById(R.id.subOk).performClick();
        // After the wrong answer, fl_change holds a BeforeReportFragment.
        await(() -> review.getSupportFragmentManager().findFragmentById(R.id.fl_change) instanceof BeforeReportFragment);

        // the phrase put wrong is memorized again, then tested, and the report marks each answer
        await(() -> review.findViewById(R.id.subOk) != null && "下一步".equals(((TextView) review.findViewById(R.id.subOk)).getText().toString()));
        // Tapping the "下一步" button leads to the memorizing step with studyRemember.
        review.findViewById(R.id.subOk).performClick();
        await(() -> review.findViewById(R.id.studyRemember) != null);
        LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
        review.findViewById(R.id.studyRemember).performClick();
        // Confirms the dialog that the studyRemember tap opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // In the test stage the meaning is chosen and the words are then spelled in the right
        // order, "look" then "at".
        ExamListFragmentTest.choose(review, "看");
        ExamListFragmentTest.spell(review, "look", "at");
        await(() -> review.getSupportFragmentManager().findFragmentById(R.id.fl_change) instanceof PhraseReportFragment);
        ListView marks = review.findViewById(R.id.mListView);
        await(() -> marks.getAdapter() != null && marks.getAdapter().getCount() == 1);
        // The report has one row, for the one phrase reviewed, and its jiyidou column reads "+1".
        assertEquals("+1", ((TextView) marks.getAdapter().getView(0, null, marks).findViewById(R.id.jiyidou)).getText().toString());

        // A new home screen loads the counts again, so the saved review must show in them.
        StudyPhraseActivity again = Robolectric.buildActivity(StudyPhraseActivity.class, new Intent()
                .putExtra("pageCode", 0).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        TextView todayAgain = again.findViewById(R.id.todayNum);
        // The due count goes from "1+0" to "0+0", and learnedNum goes to 1.
        await(() -> "0+0".equals(todayAgain.getText().toString()));
        assertEquals("1", ((TextView) again.findViewById(R.id.learnedNum)).getText().toString());
        again.findViewById(R.id.toTodayLearned).performClick(); // and lists it as learned today
        StudyPhraseReviewLearned learned = Robolectric.buildActivity(StudyPhraseReviewLearned.class, shadowOf(again).getNextStartedActivity()).setup().get();
        ListView learnedList = learned.findViewById(R.id.mListView);
        await(() -> learnedList.getAdapter() != null && learnedList.getAdapter().getCount() == 1);
        assertEquals("look at", ((TextView) learnedList.getAdapter().getView(0, null, learnedList).findViewById(R.id.phraseName)).getText().toString());
    }

    /**
     * The single laoji phrase is cancelled, and the count must drop both on the open tab and on a
     * newly built one.
     */
    @Test
    public void retainedPhrasesAreUnmarkedOnceChosen() throws Exception {
        StudySignIn.signIn();
        StudyPhraseActivity home = Robolectric.buildActivity(StudyPhraseActivity.class, new Intent()
                .putExtra("pageCode", 0).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        TextView laojiNum = home.findViewById(R.id.laojiNum);
        await(() -> "1".equals(laojiNum.getText().toString()));
        home.findViewById(R.id.toLaoji).performClick();
        StudyPhraseReviewLaoji laoji = Robolectric.buildActivity(StudyPhraseReviewLaoji.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = laoji.findViewById(R.id.mListView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("a lot of", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.phraseName)).getText().toString());
        laoji.findViewById(R.id.toCancelLaoji).performClick();
        // Cancelling with nothing ticked only shows a toast; no confirm dialog opens.
        assertEquals("请选择至少1个所要取消的牢记短语！", ShadowToast.getTextOfLatestToast());

        ((CheckBox) laoji.findViewById(R.id.selectAll)).setChecked(true);
        laoji.findViewById(R.id.toCancelLaoji).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list is emptied after the confirm dialog's positive button.
        await(() -> list.getAdapter().getCount() == 0);
        await(() -> "0".equals(laojiNum.getText().toString())); // the review tab left open counts it at once
        // A newly built home screen must load the laoji count as 0 as well.
        StudyPhraseActivity again = Robolectric.buildActivity(StudyPhraseActivity.class, new Intent()
                .putExtra("pageCode", 0).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        TextView laojiAgain = again.findViewById(R.id.laojiNum);
        await(() -> "0".equals(laojiAgain.getText().toString()));
    }
}
