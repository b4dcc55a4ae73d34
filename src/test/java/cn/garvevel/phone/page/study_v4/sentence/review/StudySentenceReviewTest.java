/*
 * Drives the sentence study home, StudySentenceActivity, under Robolectric and checks its review
 * counts, the lists its links open, and how finishing a review or unmarking retained sentences
 * changes those counts. Each test signs in, builds the home with the same extras, polls with await
 * until the loaded text appears, then clicks a view and builds the next activity itself from the
 * intent the home recorded. Several tests build a fresh home at the end, so they rely on what the
 * earlier steps saved. todaysReview wraps the path into today's review that two tests share.
 */
package cn.garvevel.phone.page.study_v4.sentence.review;

import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.page.study_v4.phrase.enter.ExamListFragmentTest;
import cn.garvevel.phone.page.study_v4.sentence.StudySentenceActivity;
import cn.garvevel.phone.page.study_v4.sentence.exam.SentenceExamFragmentTest;
import cn.garvevel.phone.page.study_v4.sentence.review.today.StudyBeforeReportFragment;
import cn.garvevel.phone.page.study_v4.sentence.review.today.StudySentenceTodayMemory;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The sentence review tab shows the review counts and lists the sentences due later; today's review is saved and the counts fall. */
@RunWith(RobolectricTestRunner.class)
public class StudySentenceReviewTest {

    @Test
    public void reviewTabCountsAndFutureList() throws Exception {
        // Sign-in comes before any activity is built, so each screen below starts its loading with
        // a session in place.
        StudySignIn.signIn();
        // setup() takes the activity through create, start and resume, which starts the loading
        // that the awaits below wait for; every home in this class gets pageCode 0 with course and
        // plan id "1".
        StudySentenceActivity home = Robolectric.buildActivity(StudySentenceActivity.class, new Intent()
                .putExtra("pageCode", 0).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        TextView total = home.findViewById(R.id.totalNum);
        // totalNum is filled only once loading finishes, so the test polls for it. The three
        // counts after it are asserted without waiting, so they must already be set by the time
        // total reads 4.
        await(() -> "4".equals(total.getText().toString()));
        // The same field is awaited as 1+0 before a review starts and reads 0+0 after one is
        // saved; the future count of 2 and the retained count of 1 match the list sizes checked
        // later.
        assertEquals("1+0", ((TextView) home.findViewById(R.id.todayNum)).getText().toString());
        assertEquals("2", ((TextView) home.findViewById(R.id.futureNum)).getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.laojiNum)).getText().toString());

        // Robolectric does not launch the started activity; the click only records its intent,
        // which the test reads and then builds into a real activity.
        home.findViewById(R.id.toFuture).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(StudySentenceReviewFuture.class.getName(), started.getComponent().getClassName());
        StudySentenceReviewFuture future = Robolectric.buildActivity(StudySentenceReviewFuture.class, started).setup().get();
        ListView list = future.findViewById(R.id.mListView);
        // The adapter is set only after the list has loaded, so it is null-checked before
        // getCount; 2 rows match futureNum above.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // getView with a null convertView inflates a fresh row for position 0, so its texts can be
        // read without laying out the ListView.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("What is your name?", ((TextView) row.findViewById(R.id.sentenceName)).getText().toString());
        assertEquals("你叫什么名字？", ((TextView) row.findViewById(R.id.sentenceTranslate)).getText().toString());
        assertEquals("2026-12-15", ((TextView) row.findViewById(R.id.nextStudyTimeStr)).getText().toString());

        // every studied sentence with its state, and those due today
        home.findViewById(R.id.toTotal).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is followed by
        // exactly one read; an unread earlier intent would be returned here instead of this one.
        StudySentenceReviewTotal all = Robolectric.buildActivity(StudySentenceReviewTotal.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView allList = all.findViewById(R.id.mListView);
        // Four rows, one per sentence counted in totalNum.
        await(() -> allList.getAdapter() != null && allList.getAdapter().getCount() == 4);
        assertEquals("已学习", ((TextView) allList.getAdapter().getView(0, null, allList).findViewById(R.id.taskStatus)).getText().toString());
        // Index 3 is the last of the four rows.
        assertEquals("Unit 1 > Section B", ((TextView) allList.getAdapter().getView(3, null, allList).findViewById(R.id.taskTitle)).getText().toString());
        home.findViewById(R.id.toToday).performClick();
        StudySentenceReviewToday due = Robolectric.buildActivity(StudySentenceReviewToday.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView dueList = due.findViewById(R.id.mListView);
        // One row, matching the first part of todayNum, 1+0.
        await(() -> dueList.getAdapter() != null && dueList.getAdapter().getCount() == 1);
        assertEquals("今日", ((TextView) dueList.getAdapter().getView(0, null, dueList).findViewById(R.id.taskStatus)).getText().toString());
    }

    @Test
    public void todaysReviewSavedLowersTheDueCount() throws Exception {
        StudySignIn.signIn();
        StudySentenceActivity home = Robolectric.buildActivity(StudySentenceActivity.class, new Intent()
                .putExtra("pageCode", 0).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        TextView today = home.findViewById(R.id.todayNum);
        // The review link is clicked only after the count shows one sentence due.
        await(() -> "1+0".equals(today.getText().toString()));
        home.findViewById(R.id.toReview).performClick();
        // The review activity is not started at once on the click, so peek polls without taking
        // the intent, leaving it for getNextStartedActivity on the next line.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(StudySentenceTodayMemory.class.getName(), started.getComponent().getClassName());
        StudySentenceTodayMemory review = Robolectric.buildActivity(StudySentenceTodayMemory.class, started).setup().get();
        TextView translation = review.findViewById(R.id.translation);
        // The translation shows once the due sentence has loaded; the answer tiles are picked only
        // after this.
        await(() -> "同学们早上好。".equals(translation.getText().toString()));

        // Submitting before any tile is picked must be refused with a toast, and the review stays
        // on the same sentence.
        review.findViewById(R.id.subOk).performClick();
        assertEquals("请完整拼写句子内容！", ShadowToast.getTextOfLatestToast());
        // The words are picked in the order Good, morning, class; the wrong-answer test picks the
        // same words reversed.
        ExamListFragmentTest.pick(review.findViewById(R.id.mRecyclerViewAnswer), "Good", "morning", "class");
        review.findViewById(R.id.subOk).performClick();
        // A right pre-test answer puts StudyBeforeReportFragment into fl_change.
        await(() -> review.getSupportFragmentManager().findFragmentById(R.id.fl_change) instanceof StudyBeforeReportFragment);

        // A new home reloads its counts, so it shows what the finished review saved.
        StudySentenceActivity again = Robolectric.buildActivity(StudySentenceActivity.class, new Intent()
                .putExtra("pageCode", 0).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        TextView todayAgain = again.findViewById(R.id.todayNum);
        // The due count falls from 1+0 to 0+0, and the learned count is asserted as 1 on the next
        // line.
        await(() -> "0+0".equals(todayAgain.getText().toString()));
        assertEquals("1", ((TextView) again.findViewById(R.id.learnedNum)).getText().toString());
    }

    @Test
    public void aWrongPreTestAnswerIsLearnedThenTestedToTheReport() throws Exception {
        StudySignIn.signIn();
        // Starts from the helper below, which has already waited for one sentence due.
        StudySentenceTodayMemory review = todaysReview();
        await(() -> review.findViewById(R.id.mRecyclerViewAnswer) != null);
        // The same three words in reverse order make the pre-test answer wrong.
        ExamListFragmentTest.pick(review.findViewById(R.id.mRecyclerViewAnswer), "class", "morning", "Good");
        review.findViewById(R.id.subOk).performClick();
        // Even a wrong answer first reaches the report fragment.
        await(() -> review.getSupportFragmentManager().findFragmentById(R.id.fl_change) instanceof StudyBeforeReportFragment);
        // subOk on the report moves on to studying the missed sentence, whose card shows
        // studyNever.
        review.findViewById(R.id.subOk).performClick();
        await(() -> review.findViewById(R.id.studyNever) != null);
        LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
        // studyNever leads to the card that carries toExercise.
        review.findViewById(R.id.studyNever).performClick();
        await(() -> review.findViewById(R.id.toExercise) != null);
        LockSupport.parkNanos(1_050_000_000L);
        review.findViewById(R.id.toExercise).performClick();
        // The exercise is answered in the right order; the final report shows jiyidouNum.
        SentenceExamFragmentTest.orderThenSpell(review, "Good", "morning", "class");
        await(() -> review.findViewById(R.id.jiyidouNum) != null);
        assertEquals("1", ((TextView) review.findViewById(R.id.selectCode)).getText().toString()); // 1 of 1 tested, not 2
        // subOk on the final report closes the review, and the test waits until the activity is
        // finishing.
        review.findViewById(R.id.subOk).performClick();
        await(review::isFinishing);
    }

    @Test
    public void retainedSentencesAreUnmarkedOnceChosen() throws Exception {
        StudySignIn.signIn();
        StudySentenceActivity home = Robolectric.buildActivity(StudySentenceActivity.class, new Intent()
                .putExtra("pageCode", 0).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        TextView laojiNum = home.findViewById(R.id.laojiNum);
        // The retained count must show 1 before its list is opened.
        await(() -> "1".equals(laojiNum.getText().toString()));
        home.findViewById(R.id.toLaoji).performClick();
        StudySentenceReviewLaoji laoji = Robolectric.buildActivity(StudySentenceReviewLaoji.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = laoji.findViewById(R.id.mListView);
        // One row, matching laojiNum.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("What is your name?", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.sentenceName)).getText().toString());
        // Cancelling with no row checked must be refused with a toast and open no dialog.
        laoji.findViewById(R.id.toCancelLaoji).performClick();
        assertEquals("请选择至少1个所要取消的牢记句子！", ShadowToast.getTextOfLatestToast());

        ((CheckBox) laoji.findViewById(R.id.selectAll)).setChecked(true);
        // With selectAll checked, cancelling asks for confirmation; the positive button confirms
        // it.
        laoji.findViewById(R.id.toCancelLaoji).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The same list empties after the cancellation, without rebuilding the activity.
        await(() -> list.getAdapter().getCount() == 0);
        StudySentenceActivity again = Robolectric.buildActivity(StudySentenceActivity.class, new Intent()
                .putExtra("pageCode", 0).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        TextView laojiAgain = again.findViewById(R.id.laojiNum);
        // A fresh home shows the retained count fall from 1 to 0.
        await(() -> "0".equals(laojiAgain.getText().toString()));
    }

    @Test
    public void aPreTestAnsweredRightShowsItsTimeOnce() throws Exception {
        StudySignIn.signIn();
        // The review comes from the helper, with one sentence to pre-test.
        StudySentenceTodayMemory review = todaysReview();
        await(() -> "同学们早上好。".equals(((TextView) review.findViewById(R.id.translation)).getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // ten seconds on the sentence: its clock starts at 00:00:01
        ExamListFragmentTest.pick(review.findViewById(R.id.mRecyclerViewAnswer), "Good", "morning", "class");
        review.findViewById(R.id.subOk).performClick();
        // The time is read only after the report fragment has replaced the sentence.
        await(() -> review.getSupportFragmentManager().findFragmentById(R.id.fl_change) instanceof StudyBeforeReportFragment);
        assertEquals("00:00:12", ((TextView) review.findViewById(R.id.studyTime)).getText().toString()); // 1 + 11 on the sentence, counted once
    }

    /** Today's review (one sentence to pre-test) as the sentence home starts it. */
    private static StudySentenceTodayMemory todaysReview() throws Exception {
        // The home is built with the same extras as in the tests above.
        StudySentenceActivity home = Robolectric.buildActivity(StudySentenceActivity.class, new Intent()
                .putExtra("pageCode", 0).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        // The review link is clicked only once one sentence is counted due.
        await(() -> "1+0".equals(((TextView) home.findViewById(R.id.todayNum)).getText().toString()));
        home.findViewById(R.id.toReview).performClick();
        // Same peek-then-take pattern as in todaysReviewSavedLowersTheDueCount.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The activity is returned right after setup; callers still wait for its content before
        // acting on it.
        return Robolectric.buildActivity(StudySentenceTodayMemory.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }
}
