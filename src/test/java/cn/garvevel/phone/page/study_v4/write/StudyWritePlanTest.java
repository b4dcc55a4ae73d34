/*
 * Runs the writing section in Robolectric. plan() signs in, opens the study tab and waits for the
 * unit name. next() checks and builds whichever activity a screen started. write() opens the
 * current model-essay sentence, fills its blanks and moves on. One test scores a typed exercise
 * and reads the score back on the plan. The other joins the second lesson and goes through
 * dissecting, the model essay and borrowing. It leaves the model essay halfway, resumes it, and
 * checks each step's time or score as it lands on the plan screen.
 */
package cn.garvevel.phone.page.study_v4.write;

import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.page.study_v4.write.plan.StudyWriteBorrow;
import cn.garvevel.phone.page.study_v4.write.plan.StudyWriteDissect;
import cn.garvevel.phone.page.study_v4.write.plan.StudyWriteExercise;
import cn.garvevel.phone.page.study_v4.write.plan.StudyWriteExerciseResult;
import cn.garvevel.phone.page.study_v4.write.plan.StudyWriteModelEssay;
import cn.garvevel.phone.page.study_v4.write.plan.StudyWriteModelEssayLook;
import java.time.Duration;
import com.lzy.okgo.OkGo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The writing plan's exercise is scored from the essay typed; a new lesson's plan goes through dissecting, the model essay and borrowing. */
@RunWith(RobolectricTestRunner.class)
public class StudyWritePlanTest {

    /**
     * Every test starts here, signed in with the study tab showing the My Family unit.
     */
    private static StudyWriteActivity plan() throws Exception {
        StudySignIn.signIn();
        StudyWriteActivity home = Robolectric.buildActivity(StudyWriteActivity.class).setup().get();
        // The tab is selected before the wait, because the unit name is read from the study tab.
        home.selectTab(StudyWriteActivity.TAB_STUDY);
        TextView unit = home.findViewById(R.id.selectUnit);
        await(() -> "写作 My Family".equals(unit.getText().toString()));
        return home;
    }

    /** The activity the screen started, built and shown. */
    private static <T extends Activity> T next(Activity from, Class<T> c) throws Exception {
        // Peeking leaves the intent in place, and getNextStartedActivity then consumes it, so a
        // later call will not find the same intent again.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(c, started).setup().get();
    }

    /** Opens the current sentence, fills its blanks and takes the next sentence. */
    private static void write(StudyWriteModelEssay essay, String word) {
        // Opening the sentence card fills the flexbox with the sentence's parts.
        essay.findViewById(R.id.nowSentenceCardView).performClick();
        ViewGroup blanks = essay.findViewById(R.id.nowSentenceFlexboxLayout);
        for (int i = 0; i < blanks.getChildCount(); i++) {
            // Only the EditText children are blanks; every blank gets the same word.
            if (blanks.getChildAt(i) instanceof EditText) {
                ((EditText) blanks.getChildAt(i)).setText(word);
            }
        }
        // Tapped twice in a row; the second tap is the one that takes the next sentence.
        essay.findViewById(R.id.subOk).performClick();
        essay.findViewById(R.id.subOk).performClick();
    }

    @Test
    public void exerciseIsScoredFromTheEssayAndShownOnThePlan() throws Exception {
        StudyWriteActivity home = plan();
        await(() -> "0".equals(((TextView) home.findViewById(R.id.graspNum)).getText().toString())); // the knowledge base's counts, shown on opening
        home.findViewById(R.id.writeExerciseBg).performClick();
        StudyWriteExercise exercise = next(home, StudyWriteExercise.class);
        // Waits until no OkGo call is running, so the exercise has loaded before the empty-answer
        // tap.
        await(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        exercise.findViewById(R.id.studyEnd).performClick();
        // An empty answer is refused with this toast, and no result screen starts.
        assertEquals("请先进行作答！", ShadowToast.getTextOfLatestToast());

        ((EditText) exercise.findViewById(R.id.schoolWork)).setText("There are three people in my family. my father is a doctor");
        // Five seconds of looper time pass before the answer is ended.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        exercise.findViewById(R.id.studyEnd).performClick();
        StudyWriteExerciseResult result = next(exercise, StudyWriteExerciseResult.class);
        TextView total = result.findViewById(R.id.totalScore);
        // The awaited total is 56.0, with 60.0分 for words and the second sentence corrected to
        // start with a capital and end with a full stop.
        await(() -> "56.0".equals(total.getText().toString()));
        assertEquals("60.0分", ((TextView) result.findViewById(R.id.wordScore)).getText().toString());
        assertEquals("修正结果：My father is a doctor.", ((TextView) result.findViewById(R.id.correctedSent)).getText().toString());

        TextView score = home.findViewById(R.id.writeExerciseScore);
        // The plan screen shows the same 56.0 once the result has been saved.
        await(() -> "56.0".equals(score.getText().toString()));
    }

    @Test
    public void aJoinedLessonGoesFromDissectingThroughTheModelEssayToBorrowing() throws Exception {
        StudyWriteActivity home = plan();
        home.findViewById(R.id.toSelectUnit).performClick();
        // The lesson picker opens as a popup window.
        PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
        ListView lessons = popup.getContentView().findViewById(R.id.mListView);
        // Two lessons are listed; item 1 is the second one, and joining it needs the dialog
        // confirmed.
        await(() -> lessons.getAdapter() != null && lessons.getAdapter().getCount() == 2);
        shadowOf(lessons).performItemClick(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView dissected = home.findViewById(R.id.writeDissectTime);
        // The newly joined lesson's dissect time starts at 00:00.
        await(() -> "00:00".equals(dissected.getText().toString()));

        home.findViewById(R.id.writeDissectBg).performClick();
        StudyWriteDissect dissect = next(home, StudyWriteDissect.class);
        await(() -> ((TextView) dissect.findViewById(R.id.dissectTxt)).getText().toString().startsWith("Say where"));
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        dissect.findViewById(R.id.studyEnd).performClick();
        await(dissect::isFinishing);
        // Once dissecting has ended, its time on the plan is no longer 00:00.
        await(() -> !"00:00".equals(dissected.getText().toString()));
        home.findViewById(R.id.writeModelEssayBg).performClick();
        StudyWriteModelEssayLook look = next(home, StudyWriteModelEssayLook.class);
        // The start button has a listener only after the model essay has loaded.
        await(() -> look.findViewById(R.id.toStartWrite).hasOnClickListeners());
        look.findViewById(R.id.toStartWrite).performClick();
        StudyWriteModelEssay essay = next(look, StudyWriteModelEssay.class);
        write(essay, "school");
        // leaving halfway keeps the sentence written; the model essay goes on from the next one
        essay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(essay::isFinishing);
        home.findViewById(R.id.writeModelEssayBg).performClick();
        StudyWriteModelEssay again = next(next(home, StudyWriteModelEssayLook.class), StudyWriteModelEssay.class);
        // The resumed essay opens on the second sentence, with its blank still empty.
        assertEquals("It has a ___", ((TextView) again.findViewById(R.id.nowSentence)).getText().toString());
        write(again, "library");
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS); // the clock shows 00:00:11, one timer after each sentence
        again.findViewById(R.id.toSave).performClick();
        TextView essayScore = home.findViewById(R.id.writeModelEssayScore);
        // A full score of 100.0 after both sentences were filled.
        await(() -> "100.0".equals(essayScore.getText().toString()));
        assertEquals("00:14", ((TextView) home.findViewById(R.id.writeModelEssayTime)).getText().toString()); // the 3 s before and the clock's 11

        home.findViewById(R.id.writeBorrowLiftBg).performClick();
        StudyWriteBorrow borrow = next(home, StudyWriteBorrow.class);
        await(() -> "It has a ...".equals(((TextView) borrow.findViewById(R.id.borrowLift)).getText().toString()));
        // Five seconds of looper time pass before borrowing is ended.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        borrow.findViewById(R.id.studyEnd).performClick();
        TextView borrowed = home.findViewById(R.id.writeBorrowLiftTime);
        // The plan then shows 00:06 for borrowing.
        await(() -> "00:06".equals(borrowed.getText().toString()));
    }
}
