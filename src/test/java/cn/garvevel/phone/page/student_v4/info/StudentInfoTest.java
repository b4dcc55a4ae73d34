/*
 * Profile tests covering StudentShowInfoActivity, its editor, phone binding and the list pickers,
 * all against seeded server data. Robolectric does not launch the activities that another activity
 * starts. The tests therefore take the intent that the shadow recorded and build the next activity
 * from it. For pickers opened for a result, pick and picked also pass the picker's result back to
 * the editor through receiveResult. Each check waits with StudySignIn.await for the asynchronous
 * loads, then reads the fields through text.
 */
package cn.garvevel.phone.page.student_v4.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import backend.SmsHandler;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.ui.addresscheck.AddressCheckActivity;
import org.robolectric.shadows.ShadowToast;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The profile from the server, editing it, and binding a new phone with the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class StudentInfoTest {

    @Test
    public void profileShowsEditsAndBindsPhone() throws Exception {
        StudySignIn.signIn();
        StudentShowInfoActivity show = Robolectric.buildActivity(StudentShowInfoActivity.class).setup().get();
        // The profile arrives asynchronously, so a non-empty name is the sign that it has loaded;
        // the expected values are those of the seed student.
        StudySignIn.await(() -> text(show, R.id.studentName).length() > 0);
        assertEquals("李明", text(show, R.id.studentName));
        assertEquals("13800000001", text(show, R.id.studentPhone));
        assertEquals("实验中学", text(show, R.id.studentSchool));
        assertEquals("35个", text(show, R.id.jiyidouNum));
        assertEquals("80分", text(show, R.id.familyIntegral));

        show.findViewById(R.id.toEdit).performClick();
        Intent edit = shadowOf(show).getNextStartedActivity();
        // The editor is built from the intent that show started, so it receives the same extras a
        // real launch would.
        StudentShowInfoEditActivity editor = Robolectric.buildActivity(StudentShowInfoEditActivity.class, edit).setup().get();
        StudySignIn.await(() -> ((EditText) editor.findViewById(R.id.studentSchoolEd)).getText().length() > 0);
        ((EditText) editor.findViewById(R.id.studentSchoolEd)).setText("第一中学");
        ((EditText) editor.findViewById(R.id.studentSpareMobileEd)).setText("13900000009");
        editor.findViewById(R.id.toSave).performClick();
        // The activity finishing is the sign that the save reply came back.
        StudySignIn.await(editor::isFinishing);

        StudentBindPhoneActivity bind = Robolectric.buildActivity(StudentBindPhoneActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.phoneNumber)).setText("13900000002");
        Thread.sleep(1100); // FastClickGuard drops a tap within a second of the last one
        bind.findViewById(R.id.getVCode).performClick();
        StudySignIn.await(() -> bind.findViewById(R.id.bindPhoneStep02).getVisibility() == View.VISIBLE);
        // The code input is a compound view, and the digits go into its inner EditText with id et.
        EditText code = bind.findViewById(R.id.vCode).findViewById(R.id.et);
        // Feeds the code that the test SMS handler recorded for this number, one character per
        // setText call; no submit is clicked, so the activity must finish on its own once the code
        // is entered.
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

    @Test
    public void anEmptyProfileNeedsANameAndIsFilledThroughItsPickers() throws Exception {
        // The test starts signed out and then signs in as the second seed student.
        StudySignIn.signedOut();
        StudySignIn.signIn("student02", "123456"); // the seed's student with nothing filled in
        StudentShowInfoEditActivity editor = Robolectric.buildActivity(StudentShowInfoEditActivity.class).setup().get();
        // The student code S0005 appearing shows that the editor has loaded this student's
        // profile, not the earlier one.
        StudySignIn.await(() -> "S0005".equals(text(editor, R.id.studentCode)));
        editor.findViewById(R.id.toChangeAdress).performClick();
        pick(editor, "北京市", "北京市", "海淀区");
        editor.findViewById(R.id.toChangeCampus).performClick();
        // The campus picker is built from the intent the editor started for a result; entering 1
        // and tapping select fills its list before picked taps a campus.
        Activity campus = Robolectric.buildActivity(StudentJiyiwangBschoolActivity.class, shadowOf(editor).peekNextStartedActivityForResult().intent).setup().get();
        ((EditText) campus.findViewById(R.id.seachMag)).setText("1");
        campus.findViewById(R.id.toSelect).performClick();
        picked(editor, campus, "朝阳校区");
        editor.findViewById(R.id.toChangeGrade).performClick();
        pick(editor, "八年级");
        ((EditText) editor.findViewById(R.id.studentSchoolEd)).setText("第二中学");
        editor.findViewById(R.id.toSave).performClick();
        // The missing-name toast is read at once with no wait, so the check happens before any
        // request is sent.
        assertEquals("请输入您的名字！", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.studentNameEd)).setText("王小明");
        editor.findViewById(R.id.toSave).performClick();
        StudySignIn.await(editor::isFinishing);

        StudentShowInfoActivity shown = Robolectric.buildActivity(StudentShowInfoActivity.class).setup().get();
        StudySignIn.await(() -> text(shown, R.id.studentName).length() > 0);
        // The four fields are joined with spaces so one assertion covers the name and every picked
        // value; the address shows province, city and district run together.
        assertEquals("王小明 北京市北京市海淀区 朝阳校区 八年级", text(shown, R.id.studentName) + " " + text(shown, R.id.studentAdress) + " "
                + text(shown, R.id.jiyiCampus) + " " + text(shown, R.id.studentGrade));
    }

    /** In the list picker the editor opened, taps each row by its name; the choice goes back to the editor. */
    private static void pick(Activity editor, String... names) throws Exception {
        // Builds whichever activity class the editor last started for a result, from that same
        // intent. peek leaves the intent queued so picked can take it at 229. Class.forName on the
        // component name lets one helper serve the address and grade pickers.
        Activity picker = Robolectric.buildActivity((Class<Activity>) Class.forName(shadowOf(editor).peekNextStartedActivityForResult().intent.getComponent().getClassName()),
                shadowOf(editor).peekNextStartedActivityForResult().intent).setup().get();
        picked(editor, picker, names);
    }

    private static void picked(Activity editor, Activity picker, String... names) throws Exception {
        // AddressCheckActivity uses mListView, and the other pickers use bschoolListView.
        ListView list = picker.findViewById(picker instanceof AddressCheckActivity ? R.id.mListView : R.id.bschoolListView);
        for (String name : names) {
            // A one-element array lets the lambda record the row it found.
            int[] at = {-1};
            StudySignIn.await(() -> {
                // A non-matching row sets at[0] back to -1, so the loop condition stopping at the
                // first match is what keeps the found index; getView with a null convertView
                // inflates each row anew.
                for (int i = 0; i < list.getCount() && at[0] < 0; i++) {
                    at[0] = name.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString()) ? i : -1;
                }
                return at[0] >= 0;
            });
            // Taps the found row; in the address picker each name in turn taps the next level,
            // such as province, city and then district.
            list.performItemClick(null, at[0], at[0]);
        }
        // The picker finishes once the last choice is made, and only then do its result code and
        // intent hold the selection.
        StudySignIn.await(picker::isFinishing);
        // Removes the queued for-result intent and hands the picker's result to the editor, as
        // Android would on return.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
