package cn.garvevel.phone.page.student_v4.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import backend.SmsHandler;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J38: the profile from the server, editing it, and binding a new phone with the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class StudentInfoTest {

    @Test
    public void profileShowsEditsAndBindsPhone() throws Exception {
        StudySignIn.signIn();
        StudentShowInfoActivity show = Robolectric.buildActivity(StudentShowInfoActivity.class).setup().get();
        StudySignIn.await(() -> text(show, R.id.studentName).length() > 0);
        assertEquals("李明", text(show, R.id.studentName));
        assertEquals("13800000001", text(show, R.id.studentPhone));
        assertEquals("实验中学", text(show, R.id.studentSchool));
        assertEquals("35个", text(show, R.id.jiyidouNum));
        assertEquals("80分", text(show, R.id.familyIntegral));

        show.findViewById(R.id.toEdit).performClick();
        Intent edit = shadowOf(show).getNextStartedActivity();
        StudentShowInfoEditActivity editor = Robolectric.buildActivity(StudentShowInfoEditActivity.class, edit).setup().get();
        StudySignIn.await(() -> ((EditText) editor.findViewById(R.id.studentSchoolEd)).getText().length() > 0);
        ((EditText) editor.findViewById(R.id.studentSchoolEd)).setText("第一中学");
        ((EditText) editor.findViewById(R.id.studentSpareMobileEd)).setText("13900000009");
        editor.findViewById(R.id.toSave).performClick();
        StudySignIn.await(editor::isFinishing);

        StudentBindPhoneActivity bind = Robolectric.buildActivity(StudentBindPhoneActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.phoneNumber)).setText("13900000002");
        Thread.sleep(1100); // FastClickGuard drops a tap within a second of the last one
        bind.findViewById(R.id.getVCode).performClick();
        StudySignIn.await(() -> bind.findViewById(R.id.bindPhoneStep02).getVisibility() == View.VISIBLE);
        EditText code = bind.findViewById(R.id.vCode).findViewById(R.id.et);
        for (char c : SmsHandler.sentCode("13900000002").toCharArray()) {
            code.setText(String.valueOf(c));
        }
        StudySignIn.await(bind::isFinishing);

        StudentShowInfoActivity again = Robolectric.buildActivity(StudentShowInfoActivity.class).setup().get();
        StudySignIn.await(() -> text(again, R.id.studentName).length() > 0);
        assertEquals("第一中学", text(again, R.id.studentSchool));
        assertEquals("13900000009", text(again, R.id.studentSpareMobile));
        assertEquals("13900000002", text(again, R.id.studentPhone));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
