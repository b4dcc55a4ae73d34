/*
 * Tests the word plan tab of StudyWordActivity and the study steps it starts: prepare, memory
 * cards, the choice drill, quick review, dictation and offline study. Each test checks that its
 * step saves and that a freshly opened plan shows the saved counts and scores. The class also
 * provides open, page and started, which StudyWordExamListTest imports: open builds
 * StudyWordActivity on a tab, page finds a tab fragment's view by class, and started waits for an
 * activity's next start intent. Some tests build a step activity directly from an intent with
 * planId, lessonId, studyMode and studyCourseId instead of going through the plan.
 */
package cn.garvevel.phone.page.study_v4.word.plan;

import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.page.study_v4.word.StudyWordActivity;
import cn.garvevel.phone.page.study_v4.word.plan.card.StudyWordMemory;
import java.util.concurrent.locks.LockSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The word plan tab shows the student's plan; its prepare step walks through the lesson's words and saves. */
@RunWith(RobolectricTestRunner.class)
public class StudyPlanTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts signed in.
        StudySignIn.signIn();
    }

    @Test
    public void planShowsTheLessonAndPrepareWalksItsWordsAndSaves() throws Exception {
        // open(1) is the tab holding StudyPlanFragment.
        StudyWordActivity words = open(1);
        View plan = page(words, StudyPlanFragment.class);
        TextView lesson = plan.findViewById(R.id.selectLesson);
        // The prepare count is awaited first; the other plan texts are asserted without waiting,
        // so they must be set by then.
        await(() -> "(3)".equals(((TextView) plan.findViewById(R.id.prepareSum)).getText().toString()));
        assertEquals("Unit 1 > Section A", lesson.getText().toString());
        assertEquals("人教版 七年级上册", ((TextView) plan.findViewById(R.id.selectBookMark)).getText().toString());
        assertEquals("前测正确：2", ((TextView) plan.findViewById(R.id.graspSum)).getText().toString());
        assertEquals("看词选义", ((TextView) plan.findViewById(R.id.writeTitle)).getText().toString());

        // prepareBg starts StudyWordPrepare for the lesson's three words.
        plan.findViewById(R.id.prepareBg).performClick();
        Intent next = started(words);
        assertEquals(StudyWordPrepare.class.getName(), next.getComponent().getClassName());
        StudyWordPrepare prepare = Robolectric.buildActivity(StudyWordPrepare.class, next).setup().get();
        TextView word = prepare.findViewById(R.id.wname);
        await(() -> "apple".equals(word.getText().toString()));
        assertEquals("n. 苹果", ((TextView) prepare.findViewById(R.id.translation)).getText().toString());
        // countCode is the number of words, 3; selectCode is the current position, 2 on the second
        // word below.
        assertEquals("3", ((TextView) prepare.findViewById(R.id.countCode)).getText().toString());
        prepare.findViewById(R.id.toNext).performClick();
        await(() -> "book".equals(word.getText().toString()));
        assertEquals("2", ((TextView) prepare.findViewById(R.id.selectCode)).getText().toString());
        LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
        prepare.findViewById(R.id.toNext).performClick();
        await(() -> "desk".equals(word.getText().toString()));
        // On the last word toNext changes its label to the save action.
        assertEquals("保存", ((TextView) prepare.findViewById(R.id.toNext)).getText().toString());

        LockSupport.parkNanos(1_050_000_000L);
        prepare.findViewById(R.id.toNext).performClick();
        // Saving shows a summary dialog counting the three prepared words.
        AlertDialog summary = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(summary).getMessage().toString().contains("预习单词：3个"));
        summary.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the summary closes the prepare screen.
        await(prepare::isFinishing);
    }

    @Test
    public void memoryCardsTeachTheWordsMissedBeforeAndSaveTheStep() throws Exception {
        StudyWordActivity words = open(1);
        View plan = page(words, StudyPlanFragment.class);
        // One word left to memorize: desk, the one missed before.
        await(() -> "(1)".equals(((TextView) plan.findViewById(R.id.memoryNum)).getText().toString()));
        plan.findViewById(R.id.memoryBg).performClick();
        Intent next = started(words);
        assertEquals(StudyWordMemory.class.getName(), next.getComponent().getClassName());
        StudyWordMemory memory = Robolectric.buildActivity(StudyWordMemory.class, next).setup().get();
        await(() -> memory.findViewById(R.id.wname) != null && "desk".equals(((TextView) memory.findViewById(R.id.wname)).getText().toString()));
        LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
        // studyRemember asks for confirmation in a dialog; the looper is idled so the dialog
        // exists before its button is clicked.
        memory.findViewById(R.id.studyRemember).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The third option holds desk's meaning, so question03 is the right choice.
        await(() -> memory.findViewById(R.id.question03Name) != null && "n. 书桌".equals(((TextView) memory.findViewById(R.id.question03Name)).getText().toString()));
        // Submitting without a choice must be refused with a toast.
        memory.findViewById(R.id.submit).performClick();
        assertEquals("请选择该单词的中文翻译！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        memory.findViewById(R.id.question03).performClick();
        memory.findViewById(R.id.submit).performClick();
        await(() -> memory.findViewById(R.id.subOk) != null && "结束学习".equals(((TextView) memory.findViewById(R.id.subOk)).getText().toString()));
        assertEquals("1", ((TextView) memory.findViewById(R.id.selectCode)).getText().toString()); // 1 of 1 tested, not 2

        // A new plan tab shows the saved step: nothing left to memorize and one word studied.
        View again = page(open(1), StudyPlanFragment.class);
        await(() -> "(0)".equals(((TextView) again.findViewById(R.id.memoryNum)).getText().toString()));
        assertEquals("速记数量：1", ((TextView) again.findViewById(R.id.memoryStudyNum)).getText().toString());
    }

    @Test
    public void choiceDrillSavesItsStepAndThePlanShowsIt() throws Exception {
        // The drill is started directly with studyMode 3, without going through the plan.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyWordTransEn.class).putExtra("planId", "1")
                .putExtra("lessonId", "1").putExtra("studyMode", 3).putExtra("studyCourseId", "1");
        StudyWordTransEn drill = Robolectric.buildActivity(StudyWordTransEn.class, intent).setup().get();
        TextView question = drill.findViewById(R.id.question);
        int[] choices = {R.id.questionBtn01, R.id.questionBtn01, R.id.questionBtn03}; // the meanings of apple, book, desk are options 1-3
        for (int i = 0; i < choices.length; i++) {
            // The expected question is the position, the 、 mark and the word; for i = 0 that is
            // 1、apple.
            String asked = (i + 1) + "、" + new String[] {"apple", "book", "desk"}[i];
            await(() -> asked.equals(question.getText().toString()));
            LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
            // toNext before any choice is refused with a toast, and the same question stays.
            drill.findViewById(R.id.toNext).performClick();
            assertEquals("请先完成答题！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            drill.findViewById(choices[i]).performClick();
            // The pause also separates the choice from the toNext tap.
            LockSupport.parkNanos(1_050_000_000L);
            drill.findViewById(R.id.toNext).performClick();
        }
        // After the third answer the drill starts its report.
        assertEquals(StudyWordTransEnReport.class.getName(), started(drill).getComponent().getClassName());

        View plan = page(open(1), StudyPlanFragment.class);
        // Option 1 for book is wrong, so 2 of 3 are right: 200 / 3 = 66, shown as 66%.
        await(() -> "学习数量：3".equals(((TextView) plan.findViewById(R.id.writeStudyNum)).getText().toString()));
        assertEquals("66%", ((TextView) plan.findViewById(R.id.writeScore)).getText().toString());
        // Nothing is left to drill after the save.
        assertEquals("(0)", ((TextView) plan.findViewById(R.id.writeSum)).getText().toString());
    }

    @Test
    public void quickReviewShowsTheLessonsWords() throws Exception {
        StudyWordActivity words = open(1);
        View plan = page(words, StudyPlanFragment.class);
        await(() -> "(3)".equals(((TextView) plan.findViewById(R.id.prepareSum)).getText().toString()));
        // reviewBg starts the quick review list for the lesson.
        plan.findViewById(R.id.reviewBg).performClick();
        Intent next = started(words);
        assertEquals(StudyWordQuickReview.class.getName(), next.getComponent().getClassName());
        StudyWordQuickReview review = Robolectric.buildActivity(StudyWordQuickReview.class, next).setup().get();
        ListView list = review.findViewById(R.id.mListView);
        await(() -> list.getAdapter().getCount() == 3); // apple, book and desk: the words the plan's cards play
        // toLookEn switches the rows so the meaning is replaced by a prompt to look at the answer.
        review.findViewById(R.id.toLookEn).performClick();
        // Row 1 is book, the second of the three words.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("book", ((TextView) row.findViewById(R.id.wname)).getText().toString());
        assertEquals("看答案", ((TextView) row.findViewById(R.id.translation)).getText().toString());
        assertEquals("2026-12-14", ((TextView) row.findViewById(R.id.reviewTime)).getText().toString());
    }

    @Test
    public void dictationSavesItsReportWhichTheReportScreenAndThePlanShow() throws Exception {
        // Dictation is started directly with studyMode 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyWordListen.class).putExtra("planId", "1")
                .putExtra("lessonId", "1").putExtra("studyMode", 1).putExtra("studyCourseId", "1");
        StudyWordListen listen = Robolectric.buildActivity(StudyWordListen.class, intent).setup().get();
        TextView num = listen.findViewById(R.id.selectCode);
        // buk misspells book, so 2 of 3 are right and the plan later shows 66%.
        String[] typed = {"apple", "buk", "desk"};
        for (int i = 0; i < typed.length; i++) {
            // selectCode shows the 1-based position of the word being dictated.
            String shown = "" + (i + 1);
            await(() -> shown.equals(num.getText().toString()));
            // Submitting with the field empty must be refused with a toast.
            listen.findViewById(R.id.subOk).performClick();
            assertEquals("请输入听到的单词", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            ((TextView) listen.findViewById(R.id.wordEdit)).setText(typed[i]);
            // Each typed word takes two subOk taps, spaced by the pause, before the next position
            // shows.
            listen.findViewById(R.id.subOk).performClick();
            LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
            listen.findViewById(R.id.subOk).performClick();
        }
        // After the third word dictation starts its report.
        Intent next = started(listen);
        assertEquals(StudyWordListenReport.class.getName(), next.getComponent().getClassName());
        StudyWordListenReport report = Robolectric.buildActivity(StudyWordListenReport.class, next).setup().get();
        ListView list = report.findViewById(R.id.mListView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("book", ((TextView) row.findViewById(R.id.wname)).getText().toString());
        // The report keeps what was typed for each word, here buk for book.
        assertEquals("buk", ((TextView) row.findViewById(R.id.input)).getText().toString());

        View plan = page(open(1), StudyPlanFragment.class);
        // The plan reads back the saved dictation: 3 studied, 66% right and none left.
        await(() -> "学习数量：3".equals(((TextView) plan.findViewById(R.id.listenStudyNum)).getText().toString()));
        assertEquals("66%", ((TextView) plan.findViewById(R.id.listenScore)).getText().toString());
        assertEquals("(0)", ((TextView) plan.findViewById(R.id.listenSum)).getText().toString());
    }

    @Test
    public void offlineStudyWalksTheWordsAndItsSavedTimeComesBack() throws Exception {
        StudyWordActivity words = open(1);
        View plan = page(words, StudyPlanFragment.class);
        // Three words are counted for offline study.
        await(() -> "(3)".equals(((TextView) plan.findViewById(R.id.offlineSum)).getText().toString()));
        plan.findViewById(R.id.offlineBg).performClick();
        Intent next = started(words);
        assertEquals(StudyWordOffline.class.getName(), next.getComponent().getClassName());
        StudyWordOffline offline = Robolectric.buildActivity(StudyWordOffline.class, next).setup().get();
        TextView meaning = offline.findViewById(R.id.translation);
        // The meanings of apple, book and desk are shown in order, one per toNext.
        for (String shown : new String[] {"n. 苹果", "n. 书", "n. 书桌"}) {
            await(() -> shown.equals(meaning.getText().toString()));
            LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
            offline.findViewById(R.id.toNext).performClick();
        }
        // The summary message is kept so its saved time can be compared after reopening.
        AlertDialog summary = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(summary).getMessage().toString();
        assertTrue(message.endsWith("听写单词：3个"));
        summary.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(offline::isFinishing);

        // Reopening offline study from the same intent loads the saved time.
        StudyWordOffline again = Robolectric.buildActivity(StudyWordOffline.class, next).setup().get();
        TextView time = again.findViewById(R.id.studyTime);
        // The summary begins with a label, the time and a comma, so the reopened screen's
        // studyTime must equal the time that was saved.
        await(() -> message.startsWith("听写时长：" + time.getText() + "，"));
    }

    /** StudyWordActivity opened on a tab, as StudyHomeFragment opens it. */
    public static StudyWordActivity open(int pageCode) {
        // Every tab opened here uses course id "1" and plan id "0".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyWordActivity.class)
                .putExtra("pageCode", pageCode).putExtra("studyCourseId", "1").putExtra("planId", "0");
        return Robolectric.buildActivity(StudyWordActivity.class, intent).setup().get();
    }

    /**
     * Returns the view of the first attached fragment of the given class; the caller must open the
     * activity on the tab that holds it.
     */
    public static View page(StudyWordActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // An AssertionError fails the test with the missing fragment's name instead of a null
        // view.
        throw new AssertionError("no " + type.getSimpleName());
    }

    public static Intent started(android.app.Activity from) throws Exception {
        // A one-element array lets the lambda store the intent it finds.
        final Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent taken when it first appears;
        // getNextStartedActivity has removed it, so it is returned here and not again.
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }
}
