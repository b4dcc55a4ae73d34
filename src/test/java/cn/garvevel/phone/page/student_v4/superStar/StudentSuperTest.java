/*
 * Checks the super star screen by searching its RecyclerView's view tree for TextViews with given
 * texts after the list has filled in. withText walks the tree depth first, returning the first
 * matching TextView or null.
 */
package cn.garvevel.phone.page.student_v4.superStar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The super star honour list shows each star type's students of the student's campus. */
@RunWith(RobolectricTestRunner.class)
public class StudentSuperTest {

    @Test
    public void superStarsOfMyCampusUnderTheirTitles() throws Exception {
        StudySignIn.signIn();
        StudentSuperActivity activity = Robolectric.buildActivity(StudentSuperActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        StudySignIn.await(() -> withText(list, "王芳") != null);
        // The score text is searched for as its own TextView, separate from the name.
        assertNotNull(withText(list, "118分"));
        // withText sees only the views currently in the tree, so this checks that no attached row
        // shows the other campus's student.
        assertNull(withText(list, "张伟")); // campus 2's student is not listed
        assertEquals(5, list.getAdapter().getItemCount()); // header, 2 titles, 2 students
    }

    private static View withText(View v, String text) {
        // contentEquals compares the text with any CharSequence, including styled text, not just a
        // String.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // For a view that is not a ViewGroup the loop condition is false at once, so a leaf
        // without a match falls through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
