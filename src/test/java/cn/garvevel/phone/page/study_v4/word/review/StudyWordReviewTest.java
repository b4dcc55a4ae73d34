/*
 * Tests the review tab and today's review screen in Robolectric, and each test is signed in first
 * by setUp. Three helpers build on one another. todaysReview opens the tab, waits for "1+1", taps
 * review and builds StudyWordTodayMemory from the started intent. preTestWithTheFirstWordWrong
 * answers that screen's pre-test with the first word wrong and waits for the report list.
 * speechCard goes on to the first word's never-known card. Calling
 * BackendServer.setWordPlanMode(0) before opening turns the review into spelling from letter
 * tiles. Checks of the saved review reopen the word screen and read its counts again.
 */
package cn.garvevel.phone.page.study_v4.word.review;

import static cn.garvevel.phone.page.study_v4.word.plan.StudyPlanTest.open;
import static cn.garvevel.phone.page.study_v4.word.plan.StudyPlanTest.page;
import static cn.garvevel.phone.page.study_v4.StudySignIn.signIn;
import static cn.garvevel.phone.page.study_v4.word.plan.StudyPlanTest.started;
import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import backend.BackendServer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.word.StudyWordActivity;
import cn.garvevel.phone.page.study_v4.word.review.today.StudyWordTodayMemory;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The review tab shows the review counts and starts today's quick review with the chosen size; a word spelled
 * wrong in today's review is memorized and tested again before the review is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyWordReviewTest {

    /**
     * Runs before every test, so each helper and test starts signed in.
     */
    @Before
    public void setUp() throws Exception {
        signIn();
    }

    @Test
    public void reviewTabShowsCountsAndStartsTodaysQuickReview() throws Exception {
        StudyWordActivity words = open(0); // the 单词学习 tab not opened: the review has the plan's mode (3, quick) all the same
        View review = page(words, StudyWordReviewFragment.class);
        // The counts are read only after the activity has taken the plan's mode 3.
        await(() -> words.studyMode == 3);
        TextView today = review.findViewById(R.id.todayNum);
        // One word due today plus one overdue; the total of 3 and the future count of 1 are read
        // after this has loaded.
        await(() -> "1+1".equals(today.getText().toString()));
        assertEquals("3", ((TextView) review.findViewById(R.id.totalNum)).getText().toString());
        assertEquals("1", ((TextView) review.findViewById(R.id.futureNum)).getText().toString());

        review.findViewById(R.id.toSelectNum).performClick();
        // The second item of the size list; the tab then shows 7题 and passes that size on.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("7题", ((TextView) review.findViewById(R.id.num)).getText().toString());
        review.findViewById(R.id.toReview).performClick();
        Intent next = started(words);
        assertEquals(StudyWordTodayMemory.class.getName(), next.getComponent().getClassName());
        Map<String, Object> data = (Map<String, Object>) next.getSerializableExtra("data");
        // The expected value is the Double 7.0, since assertEquals compares boxed objects and an
        // Integer 7 would not be equal.
        assertEquals(7.0, data.get("studySize"));
        // Two entries, matching the 1+1 words due.
        assertEquals(2, ((List<?>) data.get("transChBank")).size());

        StudyWordTodayMemory memory = Robolectric.buildActivity(StudyWordTodayMemory.class, next).setup().get();
        TextView question = memory.findViewById(R.id.question);
        await(() -> "1、n. 苹果".equals(question.getText().toString()));
        assertEquals("一、看义选词", ((TextView) memory.findViewById(R.id.questionTitle)).getText().toString());
        assertEquals("apple", ((TextView) memory.findViewById(R.id.question01Name)).getText().toString());

        // Tapping toNext moves to the second question, which is awaited by its text.
        memory.findViewById(R.id.questionBtn01).performClick(); // both right: the review is saved at once
        memory.findViewById(R.id.toNext).performClick();
        await(() -> "2、n. 书".equals(question.getText().toString()));
        memory.findViewById(R.id.questionBtn02).performClick();
        LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
        memory.findViewById(R.id.toNext).performClick();
        // The question view disappears once both answers are in and the screen moves past the
        // pre-test.
        await(() -> memory.findViewById(R.id.question) == null);
        // A fresh word screen loads the counts again, so "0+0" and two learned words show that the
        // review was saved.
        View again = page(open(0), StudyWordReviewFragment.class);
        await(() -> "0+0".equals(((TextView) again.findViewById(R.id.todayNum)).getText().toString()));
        assertEquals("2", ((TextView) again.findViewById(R.id.learnedNum)).getText().toString());
    }

    @Test
    public void theReportOfAWrongChoiceShowsTheRightOption() throws Exception {
        StudyWordTodayMemory memory = preTestWithTheFirstWordWrong();
        android.widget.ListView list = memory.findViewById(R.id.mListView);
        // Building the first row through the adapter gives the first word's report row without
        // needing the list laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.optionRes02).getVisibility());
        // The chosen wrong option B is marked X and the right option A is marked OK, both visible
        // on the same row.
        assertEquals("X", ((TextView) row.findViewById(R.id.optionRes02)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.optionRes01).getVisibility());
        assertEquals("OK", ((TextView) row.findViewById(R.id.optionRes01)).getText().toString());
    }

    @Test
    public void aSecondTapOnTheStoppedWaveLineAddsNoTake() throws Exception {
        // Storage is mounted and the recording and storage permissions are granted before the card
        // is opened, so the record tap can start.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StudyWordTodayMemory memory = speechCard();

        cn.garvevel.phone.util.LorsaNoUtilsTest.feedMicrophone(cn.garvevel.phone.util.LorsaNoUtilsTest.speech());
        memory.findViewById(R.id.toRecord).performClick();
        // The tools row turns invisible while a take is being recorded.
        await(() -> memory.findViewById(R.id.toolsLay).getVisibility() == View.INVISIBLE);
        memory.findViewById(R.id.waveLineView).performClick(); // the take ends
        TextView first = memory.findViewById(R.id.fractionStr01);
        // The first take's slot reads 已跟读 once it has ended.
        await(() -> "已跟读".equals(first.getText().toString()));
        // With the microphone source cleared, a second take would have no input.
        org.robolectric.shadows.ShadowAudioRecord.clearSource();
        memory.findViewById(R.id.waveLineView).performClick(); // still shown: tapped again
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The second slot not reading 已跟读 shows that the repeated tap added no take.
        org.junit.Assert.assertNotEquals("已跟读", ((TextView) memory.findViewById(R.id.fractionStr02)).getText().toString());
    }

    @Test
    public void switchingTheModeWhileTheFullCardsRecordingIsScored() throws Exception {
        // Held in a local here and closed in the finally block, together with the source and
        // property cleanup.
        speech.ScoringServer server = cn.garvevel.phone.util.LorsaNoUtilsTest.scoringServer();
        try {
            StudyWordTodayMemory memory = speechCard();
            LockSupport.parkNanos(1_050_000_000L);
            memory.findViewById(R.id.toChangeStudyType).performClick(); // fast mode to the full one
            await(() -> memory.findViewById(R.id.studyRecord) != null);

            cn.garvevel.phone.util.LorsaNoUtilsTest.feedMicrophone(cn.garvevel.phone.util.LorsaNoUtilsTest.speech());
            memory.findViewById(R.id.studyRecord).performClick();
            // The scorer is read by reflection from the fragment in fl_change before the mode
            // switch replaces that fragment, so it can still be polled afterwards.
            cn.garvevel.phone.util.LorsaNoUtils eval = org.robolectric.util.ReflectionHelpers.getField(
                    memory.getSupportFragmentManager().findFragmentById(R.id.fl_change), "lorsaNoUtils");
            LockSupport.parkNanos(1_050_000_000L);
            memory.findViewById(R.id.toChangeStudyType).performClick(); // back to the fast one before the score comes
            // The same bounded loop as the other speech tests, up to 2000 rounds of 20 ms looper
            // time, stopping once the scorer is ready.
            for (int i = 0; i < 2000 && !eval.isReady(); i++) { // the recording runs on the test-driven clock
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
                Thread.sleep(5);
            }
            org.junit.Assert.assertTrue(eval.isReady());
            // Nothing is asserted after this; the test passes if delivering the late answer raises
            // nothing.
            await(() -> true); // the score's answer lands after the full card has gone
        } finally {
            // Cleanup runs even on failure: the fed microphone source, the local-server property
            // and the server itself.
            org.robolectric.shadows.ShadowAudioRecord.clearSource();
            System.clearProperty(app.asr.util.ServerAddresses.LOCAL_PROPERTY);
            server.close();
        }
    }

    /** After the pre-test, the first word (answered wrong) opened as never known: its speech card. */
    private static StudyWordTodayMemory speechCard() throws Exception {
        // The pre-test report is where this card's path starts.
        StudyWordTodayMemory memory = preTestWithTheFirstWordWrong();
        memory.findViewById(R.id.subOk).performClick(); // 下一步
        await(() -> memory.findViewById(R.id.studyNever) != null);
        // A pause of just over a second since the last tap, so the studyNever tap is not dropped.
        LockSupport.parkNanos(1_050_000_000L);
        memory.findViewById(R.id.studyNever).performClick();
        // The toRecord button appearing marks the speech card.
        await(() -> memory.findViewById(R.id.toRecord) != null);
        return memory;
    }

    /** Opens today's review from the review tab, one word due today and one overdue. */
    private static StudyWordTodayMemory todaysReview() throws Exception {
        // Tab 0 of the word screen, whose review fragment shows the due counts.
        StudyWordActivity words = open(0);
        View review = page(words, StudyWordReviewFragment.class);
        // The review is started only once "1+1" shows that both due words have loaded.
        await(() -> "1+1".equals(((TextView) review.findViewById(R.id.todayNum)).getText().toString()));
        review.findViewById(R.id.toReview).performClick();
        // The review tap only records an intent, so the activity is built from it.
        return Robolectric.buildActivity(StudyWordTodayMemory.class, started(words)).setup().get();
    }

    /** Opens today's review and answers its pre-test, the first word (apple, A) with B: the pre-test report shows. */
    private static StudyWordTodayMemory preTestWithTheFirstWordWrong() throws Exception {
        StudyWordTodayMemory memory = todaysReview();
        TextView question = memory.findViewById(R.id.question);
        // Waits for the first question so the option taps act on loaded data.
        await(() -> "1、n. 苹果".equals(question.getText().toString()));
        // The report list later marks this B as X and the right option A as OK.
        memory.findViewById(R.id.questionBtn02).performClick(); // B, not apple (A): wrong
        memory.findViewById(R.id.toNext).performClick();
        await(() -> "2、n. 书".equals(question.getText().toString()));
        memory.findViewById(R.id.questionBtn02).performClick();
        LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
        memory.findViewById(R.id.toNext).performClick();
        // The report list appearing means both pre-test answers were taken.
        await(() -> memory.findViewById(R.id.mListView) != null);
        return memory;
    }

    @Test
    public void retainedWordsCanBeUnmarkedOnceChosen() throws Exception {
        ((cn.garvevel.phone.app.BaseApplication) org.robolectric.RuntimeEnvironment.getApplication()).session.getMemberInfo().setIsCancelLaoji(1);
        StudyWordReviewLaoji laoji = Robolectric.buildActivity(StudyWordReviewLaoji.class).setup().get();
        android.widget.ListView list = laoji.findViewById(R.id.mListView);
        // The list is checked only once one retained word has loaded.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("desk", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.wordName)).getText().toString());
        laoji.findViewById(R.id.toCancelLaoji).performClick();
        // A tap with nothing chosen shows this toast instead of the confirm dialog.
        assertEquals("请选择至少1个所要取消的牢记单词！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        ((android.widget.CheckBox) laoji.findViewById(R.id.selectAll)).setChecked(true);
        laoji.findViewById(R.id.toCancelLaoji).performClick();
        // Confirming removes the word, and the list empties.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void spellingReviewShowsEveryTileOfTheNextWord() throws Exception {
        // Set before the review opens, so the review is built for spelling.
        BackendServer.setWordPlanMode(0);
        StudyWordTodayMemory memory = todaysReview(); // a plan spelled from letter tiles (mode 0): the review downloads the words due, then spells them
        // The six tiles are for apple's five letters plus one extra.
        await(() -> memory.findViewById(R.id.mRecyclerView) != null && ((ViewGroup) memory.findViewById(R.id.mRecyclerView)).getChildCount() == 6);
        ViewGroup tiles = memory.findViewById(R.id.mRecyclerView);
        // The tiles read p, l, x, a, p, e, so taps at 3, 0, 4, 1 and 5 give a, p, p, l, e, which
        // spells apple; tile 2, the x, is never used.
        for (int i : new int[] {3, 0, 4, 1, 5}) { // "plxape" spelled apple
            tiles.getChildAt(i).findViewById(R.id.letter).performClick();
        }
        memory.findViewById(R.id.subOk).performClick();
        // The next word, book, is shown with its own five tiles, so no tile is carried over from
        // apple.
        await(() -> "n. 书".equals(((TextView) memory.findViewById(R.id.translation)).getText().toString()) && tiles.getChildCount() == 5);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            // Every tile of the new word must be visible, including positions that were tapped on
            // the previous word.
            assertEquals(View.VISIBLE, tiles.getChildAt(i).findViewById(R.id.letter).getVisibility());
        }
    }

    @Test
    public void theLastSpelledWordsSecondsCountOnce() throws Exception {
        BackendServer.setWordPlanMode(0); // spelled from letter tiles
        StudyWordTodayMemory memory = todaysReview();
        await(() -> memory.findViewById(R.id.mRecyclerView) != null && ((ViewGroup) memory.findViewById(R.id.mRecyclerView)).getChildCount() == 6);
        ((android.widget.EditText) memory.findViewById(R.id.wordEdit)).setText("apple");
        memory.findViewById(R.id.subOk).performClick();
        TextView time = memory.findViewById(R.id.studyTime);
        await(() -> "n. 书".equals(((TextView) memory.findViewById(R.id.translation)).getText().toString()));
        assertEquals("00:00:02", time.getText().toString()); // a second counted for each word shown
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5)); // five seconds on "book"
        ((android.widget.EditText) memory.findViewById(R.id.wordEdit)).setText("book");
        LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
        memory.findViewById(R.id.subOk).performClick();
        await(() -> memory.findViewById(R.id.mListView) != null);
        // Eight seconds is the 2 s shown on reaching book plus the 5 s idled plus 1; a higher
        // value would mean the last word's seconds were added again.
        assertEquals("00:00:08", time.getText().toString());
    }

    @Test
    public void aWordSpelledWrongIsMemorizedAgainAndTheReviewSaved() throws Exception {
        BackendServer.setWordPlanMode(0); // spelled from letter tiles
        StudyWordTodayMemory memory = todaysReview();
        await(() -> memory.findViewById(R.id.mRecyclerView) != null && ((ViewGroup) memory.findViewById(R.id.mRecyclerView)).getChildCount() == 6);
        ((ViewGroup) memory.findViewById(R.id.mRecyclerView)).getChildAt(2).findViewById(R.id.letter).performClick(); // "x": apple spelled wrong
        memory.findViewById(R.id.subOk).performClick();
        await(() -> "n. 书".equals(((TextView) memory.findViewById(R.id.translation)).getText().toString()));
        ((android.widget.EditText) memory.findViewById(R.id.wordEdit)).setText("book");
        LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
        memory.findViewById(R.id.subOk).performClick();
        await(() -> memory.findViewById(R.id.mListView) != null);
        memory.findViewById(R.id.subOk).performClick(); // 下一步: the wrong word is memorized again
        await(() -> memory.findViewById(R.id.studyRemember) != null);
        // The wrong word, apple, is the one memorized again.
        assertEquals("apple", ((TextView) memory.findViewById(R.id.wname)).getText().toString());
        LockSupport.parkNanos(1_050_000_000L);
        memory.findViewById(R.id.studyRemember).performClick();
        // Tapping remember brings up a dialog, which must be showing before its positive button is
        // pressed.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The test that follows: the first option is chosen and submitted.
        await(() -> memory.findViewById(R.id.question01) != null);
        memory.findViewById(R.id.question01).performClick();
        LockSupport.parkNanos(1_050_000_000L);
        memory.findViewById(R.id.submit).performClick();
        // Then the word is spelled again from animated tiles.
        await(() -> memory.findViewById(R.id.studyAnimatedRandomLayout) != null);
        ViewGroup tiles = memory.findViewById(R.id.studyAnimatedRandomLayout);
        await(() -> tiles.getChildCount() == 5);
        // "apple".split("") gives a, p, p, l, e; for each letter the first enabled tile with that
        // letter is tapped, and the enabled check moves the second p to a tile not yet used.
        for (String letter : "apple".split("")) {
            for (int i = 0; i < tiles.getChildCount(); i++) {
                if (letter.equals(((TextView) tiles.getChildAt(i)).getText().toString()) && tiles.getChildAt(i).isEnabled()) {
                    tiles.getChildAt(i).performClick();
                    break;
                }
            }
        }
        // The button reading 结束学习 marks the end of the session.
        await(() -> memory.findViewById(R.id.subOk) != null && "结束学习".equals(((TextView) memory.findViewById(R.id.subOk)).getText().toString()));
        View again = page(open(0), StudyWordReviewFragment.class); // the review saved: both words reviewed today
        await(() -> "0+0".equals(((TextView) again.findViewById(R.id.todayNum)).getText().toString()));
    }
}
