/*
 * Checks the word test screen's answer and leave rules by driving it with taps under Robolectric.
 * The test signs in, opens the screen for a three-question exam, and waits for the counter to show
 * the first question. It then checks three things in order: Next on a blank answer only shows a
 * toast, a typed answer moves on, and Back asks before leaving with the count of open questions.
 * Taps on Next are spaced just over a second apart so the click guard lets each one through.
 */
package cn.garvevel.phone.page.study_v4.common.exam;

import static cn.garvevel.phone.page.study_v4.StudySignIn.signIn;
import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import cn.garvevel.phone.R;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Rules of the unit test screen: a blank answer does not count, leaving early counts the open questions. */
@RunWith(RobolectricTestRunner.class)
public class StudyWordTestActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts signed in through the shared helper.
        signIn();
    }

    @Test
    public void blankAnswerStaysAndLeavingCountsUnansweredQuestions() throws Exception {
        Map<String, Object> exam = new HashMap<>();
        // The id goes in as a Double, and the whole map travels as the Serializable extra
        // "planInfo".
        exam.put("examId", 11.0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyWordTestActivity.class)
                .putExtra("planInfo", (java.io.Serializable) exam).putExtra("pager_type", 3);
        StudyWordTestActivity test = Robolectric.buildActivity(StudyWordTestActivity.class, intent).setup().get();
        TextView code = test.findViewById(R.id.questionCode);
        // "1/3" on the counter means the three-question paper has loaded and the first question is
        // shown.
        await(() -> "1/3".equals(code.getText().toString()));
        assertEquals("同步检测", ((TextView) test.findViewById(R.id.title)).getText().toString());

        LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
        test.findViewById(R.id.toNext).performClick();
        // With the answer field still empty, Next only raises the toast and the counter stays on
        // the first question.
        assertEquals("请先完成答题！", ShadowToast.getTextOfLatestToast());
        assertEquals("1/3", code.getText().toString());

        ((EditText) test.findViewById(R.id.questionAnswer)).setText("apple");
        // This wait covers the second Next, which comes less than a second after the first.
        LockSupport.parkNanos(1_050_000_000L);
        test.findViewById(R.id.toNext).performClick();
        assertEquals("2/3", code.getText().toString());

        // Back is tapped after one of three questions is answered, so 3 - 1 = 2 are open and the
        // dialog's message must say so.
        test.findViewById(R.id.toBack).performClick();
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        String msg = shadowOf(leave).getMessage().toString();
        assertTrue(msg, msg.contains("您还有 2 题未做完"));
        // Confirming the dialog is what finishes the screen, which the await then waits for.
        leave.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(test::isFinishing);
    }
}
