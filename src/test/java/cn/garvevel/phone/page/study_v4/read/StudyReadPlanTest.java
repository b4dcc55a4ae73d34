/*
 * These Robolectric tests walk the reading plan on the second ViewPager page of StudyReadActivity,
 * opening each step by tapping its background and building the started activity from its Intent
 * through next. The step activities update the home screen, which stays built, so its scores and
 * times are read from home after each step. Timed drills are moved along by advancing the main
 * looper's clock, in runOut and in the recording loop. FastClickGuard keeps its last tap time in a
 * static field, and aSecondLater moves it back between taps. Dialogs are found through
 * ShadowDialog by views only they have. The scoring server field is set by one test and closed in
 * tearDown.
 */
package cn.garvevel.phone.page.study_v4.read;

import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Layout;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import androidx.viewpager.widget.ViewPager;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import app.asr.util.ServerAddresses;
import cn.garvevel.phone.page.study_v4.read.plan.StudyReadAll;
import cn.garvevel.phone.page.study_v4.read.plan.StudyReadExplain;
import cn.garvevel.phone.page.study_v4.read.plan.StudyReadExplainResult;
import cn.garvevel.phone.page.study_v4.read.plan.StudyReadWordCh;
import cn.garvevel.phone.page.study_v4.read.plan.StudyReadWordEn;
import cn.garvevel.phone.page.study_v4.read.plan.StudyReadWordExam;
import cn.garvevel.phone.page.study_v4.read.plan.StudyReadWordRead;
import cn.garvevel.phone.page.study_v4.read.plan.StudyReadWordWrite;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.LorsaNoUtilsTest;
import org.junit.After;
import org.robolectric.shadows.ShadowAudioRecord;
import speech.ScoringServer;
import cn.garvevel.phone.page.study_v4.read.plan.practice.StudyReadPractice;
import cn.garvevel.phone.page.study_v4.read.plan.practice.StudyReadPracticeEssay;
import cn.garvevel.phone.page.study_v4.read.plan.practice.StudyReadPracticeResult;
import com.lzy.okgo.OkGo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The reading plan's practice is scored from the options chosen, its result shows them, then the article and the
 * practice's result with its translation; a DD round ends the level test; a joined lesson's drills are kept on its plan;
 * a word of the article is looked up.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyReadPlanTest {

    /**
     * Set only by theDrillsOfAJoinedLessonAreKeptOnItsPlan and null in the other tests, so
     * tearDown checks before closing it.
     */
    private ScoringServer server;

    @After
    public void tearDown() throws Exception {
        // Clears the microphone input fed through ShadowAudioRecord and the system property named
        // by ServerAddresses.LOCAL_PROPERTY, so neither carries over into the next test.
        ShadowAudioRecord.clearSource();
        System.clearProperty(ServerAddresses.LOCAL_PROPERTY);
        if (server != null) {
            server.close();
        }
    }

    /** The activity the screen started, built and shown. */
    static <T extends Activity> T next(Activity from, Class<T> c) throws Exception {
        // peek leaves the Intent queued while waiting. The assertion then fails with both class
        // names if a different screen was started.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(c, started).setup().get();
    }

    /**
     * The practice's score, the reading times, the article and the explain result all show up on
     * home, which stays built throughout.
     */
    @Test
    public void practiceIsScoredAndItsResultShown() throws Exception {
        StudySignIn.signIn();
        StudyReadActivity home = Robolectric.buildActivity(StudyReadActivity.class).setup().get();
        await(() -> "0".equals(((TextView) home.findViewById(R.id.graspNum)).getText().toString())); // the knowledge base's counts, shown on opening
        ((ViewPager) home.findViewById(R.id.mViewPager)).setCurrentItem(1);
        // The unit label fills in once the second page has loaded its plan.
        TextView unit = home.findViewById(R.id.selectUnit);
        await(() -> "Unit 1>The Farm".equals(unit.getText().toString()));
        assertEquals("75.0", ((TextView) home.findViewById(R.id.wordExamScore)).getText().toString());

        home.findViewById(R.id.readPracticeBg).performClick();
        StudyReadPractice practice = next(home, StudyReadPractice.class);
        ListView questions = practice.findViewById(R.id.mListView);
        await(() -> questions.getAdapter() != null);
        // The message counts 2 unanswered questions, and answering rows 1 and 2 is enough to
        // submit, so those two rows are the questions.
        practice.findViewById(R.id.subOk).performClick();
        assertEquals("您还有2题未做，请继续答题！", shownMessage());

        ListAdapter rows = questions.getAdapter();
        // One option right and one wrong gives the 50.0 that the score dialog reports, out of the
        // two questions.
        rows.getView(1, null, questions).findViewById(R.id.question02).performClick();
        rows.getView(2, null, questions).findViewById(R.id.question01).performClick();
        practice.findViewById(R.id.subOk).performClick();
        // The score dialog appears after the practice is scored, and scoreDialog finds it by its
        // sname view.
        await(() -> scoreDialog() != null);
        Dialog scored = scoreDialog();
        assertEquals("亲爱的 李明 同学您好，您本轮测试成绩为50.0分！正确1题、错误1题。您还需要继续加油哦！",
                ((TextView) scored.findViewById(R.id.sname)).getText().toString());
        // The dialog's button starts the result screen.
        scored.findViewById(R.id.subOk).performClick();

        StudyReadPracticeResult result = next(practice, StudyReadPracticeResult.class);
        ListView answered = result.findViewById(R.id.mListView);
        // The result list has 3 rows, the same as the practice's list.
        await(() -> answered.getAdapter() != null && answered.getAdapter().getCount() == 3);
        assertEquals("Tom lives on a farm. He has a cow and two horses. Every morning he feeds the sheep.",
                ((TextView) result.findViewById(R.id.qnameTxt)).getText().toString());
        // The home screen, still built, shows the practice's 50.0 once the result is saved.
        TextView score = home.findViewById(R.id.readPracticeScore);
        await(() -> "50.0".equals(score.getText().toString()));

        home.findViewById(R.id.readExplainBg).performClick();
        StudyReadExplain explain = next(home, StudyReadExplain.class);
        TextView question = explain.findViewById(R.id.question);
        await(() -> "Where does Tom live?".equals(question.getText().toString()));
        // toNext changes the question at once, so the next assertion needs no wait; the third tap
        // loads the article's translation, which is waited for.
        explain.findViewById(R.id.toNext).performClick();
        assertEquals("How many horses does Tom have?", question.getText().toString());
        explain.findViewById(R.id.toNext).performClick();
        TextView trans = explain.findViewById(R.id.qnameTrans);
        await(() -> trans.getText().toString().startsWith("汤姆住在农场"));
        // Advancing the main looper's clock by 5 seconds is the time the step records, and home
        // then shows it as "00:05".
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        explain.findViewById(R.id.toNext).performClick();
        TextView time = home.findViewById(R.id.readExplainTime);
        await(() -> "00:05".equals(time.getText().toString()));

        home.findViewById(R.id.toReadAllBg).performClick();
        StudyReadAll article = next(home, StudyReadAll.class);
        TextView whole = article.findViewById(R.id.qnameTrans);
        await(() -> whole.getText().toString().startsWith("汤姆住在农场"));
        // The explain result lists 3 rows, one per question stepped through above.
        home.findViewById(R.id.toReadExplainBg).performClick();
        StudyReadExplainResult explained = next(home, StudyReadExplainResult.class);
        ListView kept = explained.findViewById(R.id.mListView);
        await(() -> kept.getAdapter() != null && kept.getAdapter().getCount() == 3);
    }

    /** A word of the practice's article, touched, is looked up and its meaning shown. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the text laid out as shown, so a touch finds its word
    public void aWordOfTheArticleIsLookedUp() throws Exception {
        StudySignIn.signIn();
        StudyReadActivity home = Robolectric.buildActivity(StudyReadActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.mViewPager)).setCurrentItem(1);
        // The practice's article is opened enlarged in StudyReadPracticeEssay.
        StudyReadPractice practice = open(home, R.id.readPracticeBg, StudyReadPractice.class);
        await(() -> practice.findViewById(R.id.toEnlarge) != null);
        practice.findViewById(R.id.toEnlarge).performClick();
        TextView article = next(practice, StudyReadPracticeEssay.class).findViewById(R.id.qnameTxt);
        Layout l = article.getLayout();
        int at = article.getText().toString().indexOf("horses") + 2; // where a finger touches the word
        // The point is the character's horizontal offset plus the view's padding, and one pixel
        // below the top of its line, so it falls inside that line.
        float x = article.getTotalPaddingLeft() + l.getPrimaryHorizontal(at);
        float y = article.getTotalPaddingTop() + l.getLineTop(l.getLineForOffset(at)) + 1;
        // A down and an up at the same point, both at time 0 with no meta state, make a tap.
        article.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        article.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // The meaning is shown in the application's latest popup window.
        TextView meaning = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.translation);
        await(() -> "n. 马（horse 的复数）".equals(meaning.getText().toString()));
    }

    /**
     * A DD round of four words, each answered with the next option in order. The round must end
     * with the tip reporting 100.0 and "已完成", and a home screen opened afterwards must show no new
     * dialog.
     */
    @Test
    public void anotherDdRoundScoresTheWordsAndEndsTheTest() throws Exception {
        StudySignIn.signIn();
        StudyReadDDTest dd = anotherDdRound();
        TextView word = dd.findViewById(R.id.question);
        int[] options = {R.id.question01, R.id.question02, R.id.question03, R.id.question04};
        for (int i = 0; i < 4; i++) {
            await(() -> !word.getText().toString().isEmpty());
            dd.findViewById(options[i]).performClick();
            // Without moving the guard's time back, the toNext tap right after the option tap
            // would be dropped.
            aSecondLater();
            dd.findViewById(R.id.toNext).performClick();
        }
        // After the fourth word the DD test finishes itself.
        await(dd::isFinishing);
        await(() -> tip("100.0分！且已完成") != null);
        Dialog last = tip("100.0分！且已完成");
        last.findViewById(R.id.mButton01).performClick();
        // The test waits until the tip is closed and OkGo has no calls running, so whatever the
        // round sent has been answered before home is rebuilt.
        await(() -> !last.isShowing() && OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);

        // anotherDdRound's home shows a dialog on its second page; the newly built home must not
        // add any to the shown count.
        int shown = ShadowDialog.getShownDialogs().size();
        StudyReadActivity again = Robolectric.buildActivity(StudyReadActivity.class).setup().get();
        ((ViewPager) again.findViewById(R.id.mViewPager)).setCurrentItem(1);
        TextView unit = again.findViewById(R.id.selectUnit);
        await(() -> "Unit 1>The Farm".equals(unit.getText().toString()));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Another lesson is joined through the unit popup, and each drill's score must then show on
     * home. Each step is opened once it has a click listener, so its listener appearing shows that
     * the step before it is done.
     */
    @Test
    public void theDrillsOfAJoinedLessonAreKeptOnItsPlan() throws Exception {
        StudySignIn.signIn();
        StudyReadActivity home = Robolectric.buildActivity(StudyReadActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.mViewPager)).setCurrentItem(1);
        TextView unit = home.findViewById(R.id.selectUnit);
        await(() -> "Unit 1>The Farm".equals(unit.getText().toString()));
        home.findViewById(R.id.toSelectUnit).performClick();
        // The unit list is in the latest popup window shown by the application.
        ExpandableListView units = shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mExpandableListView);
        await(() -> units.getExpandableListAdapter() != null && units.getExpandableListAdapter().getGroupCount() == 2);
        // Tapping group 0's view expands it, and the test waits for its 2 children.
        units.performItemClick(units.getExpandableListAdapter().getGroupView(0, false, null, units), 0, 0);
        await(() -> units.getExpandableListAdapter().getChildrenCount(0) == 2 && units.isGroupExpanded(0));
        // Child 1 of group 0 is tapped through its flat list position; the dialog that follows is
        // confirmed, and the unit label becomes "Unit 1>The Zoo".
        units.performItemClick(units, units.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "Unit 1>The Zoo".equals(unit.getText().toString()) && home.findViewById(R.id.wordExamBg).hasOnClickListeners());

        home.findViewById(R.id.wordExamBg).performClick();
        StudyReadWordExam exam = next(home, StudyReadWordExam.class);
        TextView word = exam.findViewById(R.id.question);
        String[] words = {"lion", "tiger", "panda", "monkey"};
        // One option per word, in this order. The expected 75.0 fits three of the four answered
        // right, just as the practice scored 1 of 2 as 50.0.
        int[] chosen = {R.id.question01, R.id.question02, R.id.question03, R.id.question01};
        for (int i = 0; i < 4; i++) {
            String w = words[i];
            await(() -> w.equals(word.getText().toString()));
            exam.findViewById(chosen[i]).performClick();
            aSecondLater();
            exam.findViewById(R.id.toNext).performClick();
        }
        TextView score = home.findViewById(R.id.wordExamScore);
        await(() -> "75.0".equals(score.getText().toString()));

        server = LorsaNoUtilsTest.scoringServer(); // reading: the first word said once, then each word's minute runs out
        StudyReadWordRead read = open(home, R.id.wordReadBg, StudyReadWordRead.class);
        TextView said = read.findViewById(R.id.wname);
        await(() -> "lion".equals(said.getText().toString()));
        // The speech is fed to the microphone before the record tap, so the recording reads it.
        LorsaNoUtilsTest.feedMicrophone(LorsaNoUtilsTest.speech());
        read.findViewById(R.id.toRecord).performClick();
        TextView first = read.findViewById(R.id.fractionStr01);
        // The loop stops once the first word's fraction ends with "分", or after 2000 rounds (40
        // seconds of looper time); the waits after it check the outcome.
        for (int i = 0; i < 2000 && !first.getText().toString().endsWith("分"); i++) { // the recording runs on the test-driven clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        // The first word has been said, so runOut lets each word's time expire in turn until the
        // step ends.
        for (String w : words) {
            await(() -> w.equals(said.getText().toString()));
            aSecondLater();
            runOut(read, said);
        }
        TextView readScore = home.findViewById(R.id.wordReadScore);
        // Any score other than "0.0" is accepted, and the write step must have become clickable.
        await(() -> !"0.0".equals(readScore.getText().toString()) && home.findViewById(R.id.wordWriteBg).hasOnClickListeners());

        String[] meanings = {"狮子", "老虎", "熊猫", "猴子"};
        StudyReadWordWrite write = open(home, R.id.wordWriteBg, StudyReadWordWrite.class);
        ListView look = write.findViewById(R.id.mListView); // the words to look at, above the one to write
        await(() -> look.getAdapter() != null && look.getAdapter().getCount() == 4);
        TextView asked = write.findViewById(R.id.question);
        // "monky" misspells the last word, so three of four spelled right gives the expected 75.0.
        String[] typed = {"lion", "tiger", "panda", "monky"};
        for (int i = 0; i < 4; i++) {
            String m = meanings[i];
            await(() -> m.equals(asked.getText().toString()));
            ((EditText) write.findViewById(R.id.questionAnswer)).setText(typed[i]);
            runOut(write, asked); // what is typed is marked
        }
        TextView writeScore = home.findViewById(R.id.wordWriteScore);
        await(() -> "75.0".equals(writeScore.getText().toString()));

        // The Ch drill asks the meanings; these options give the expected 75.0.
        pick(open(home, R.id.wordChBg, StudyReadWordCh.class), meanings, new int[] {R.id.question01, R.id.question02, R.id.question04, R.id.question04});
        TextView chScore = home.findViewById(R.id.wordChScore);
        await(() -> "75.0".equals(chScore.getText().toString()));
        // The En drill asks the words; these options give 100.0, and after it the practice step on
        // home must have become clickable.
        pick(open(home, R.id.wordEnBg, StudyReadWordEn.class), words, new int[] {R.id.question01, R.id.question02, R.id.question03, R.id.question04});
        TextView enScore = home.findViewById(R.id.wordEnScore);
        await(() -> "100.0".equals(enScore.getText().toString()) && home.findViewById(R.id.readPracticeBg).hasOnClickListeners());
    }

    /** FastClickGuard drops a tap less than a second after the last by the wall clock: its last tap is set a second back. */
    private static void aSecondLater() throws Exception {
        // The field is static, so it is read and written with a null receiver.
        java.lang.reflect.Field last = FastClickGuard.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Moving it back 1001 ms puts the next tap more than a second after the recorded last one.
        last.setLong(null, last.getLong(null) - 1001);
    }

    /** Opens the plan's step once it is open. */
    private static <T extends Activity> T open(StudyReadActivity home, int step, Class<T> c) throws Exception {
        // A step with no listener is not open yet, and tapping it would start nothing, so next
        // would wait in vain.
        await(() -> home.findViewById(step).hasOnClickListeners());
        home.findViewById(step).performClick();
        return next(home, c);
    }

    /** Picks an option for each question once it is asked, then lets the question's time run out. */
    private static void pick(Activity drill, String[] asked, int[] options) throws Exception {
        TextView question = drill.findViewById(R.id.question);
        for (int i = 0; i < asked.length; i++) {
            String q = asked[i];
            // The option is tapped only once the question shows the expected text, so each tap
            // answers the right question.
            await(() -> q.equals(question.getText().toString()));
            drill.findViewById(options[i]).performClick();
            runOut(drill, question);
        }
    }

    /** Runs the clock a second at a time until the drill's word has had its time: it asks another or ends. */
    private static void runOut(Activity drill, TextView asked) {
        // The word is captured first, so a change in the text shows that the drill has moved on.
        String word = asked.getText().toString();
        // Advances the clock one second at a time while the word is unchanged and the drill is
        // still open, at most 400 seconds.
        for (int s = 0; s < 400 && word.equals(asked.getText().toString()) && !drill.isFinishing(); s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** The shown DD tip whose message has this text. */
    private static Dialog tip(String text) {
        // getShownDialogs still includes closed dialogs, so isShowing is checked as well; null
        // lets await keep polling.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView msg = d.findViewById(R.id.dialogMsg);
            if (d.isShowing() && msg != null && msg.getText().toString().contains(text)) {
                return d;
            }
        }
        return null;
    }

    private static Dialog scoreDialog() {
        // Returns the first dialog that has an sname view, whether or not it is still showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.sname) != null) {
                return d;
            }
        }
        return null;
    }

    /** The reading home's second page asks for another DD round; the DD test it opens. */
    private static StudyReadDDTest anotherDdRound() throws Exception {
        StudyReadActivity home = Robolectric.buildActivity(StudyReadActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.mViewPager)).setCurrentItem(1);
        // The second page shows a dialog, and its mButton02 starts a new DD round.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.mButton02) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.mButton02).performClick();
        return next(home, StudyReadDDTest.class);
    }

    private static String shownMessage() {
        // The message view of the latest AlertDialog, the one the practice shows for unanswered
        // questions.
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** A DD word whose time runs out on the second-to-last word goes on to the last, which ends the test as answered. */
    @Test
    public void aDdWordRunningOutBeforeTheLastShowsTheLast() throws Exception {
        StudySignIn.signIn();
        StudyReadDDTest dd = anotherDdRound();
        TextView word = dd.findViewById(R.id.question);
        int[] options = {R.id.question01, R.id.question02, R.id.question03, R.id.question04};
        for (int i = 0; i < 4; i++) {
            await(() -> !word.getText().toString().isEmpty());
            dd.findViewById(options[i]).performClick();
            aSecondLater();
            // For the third word the test lets its time run out instead of tapping toNext. The
            // counter then reads "4/4", and the fourth word is answered as usual, ending the test
            // with a 100.0 tip.
            if (i == 2) {
                runOut(dd, word); // the third word's time runs out
                assertEquals("4/4", ((TextView) dd.findViewById(R.id.questionCodenNum)).getText().toString());
            } else {
                dd.findViewById(R.id.toNext).performClick();
            }
        }
        await(dd::isFinishing);
        await(() -> tip("100.0分！") != null);
    }

}
