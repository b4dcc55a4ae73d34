/*
 * Tests the points screens. Each test waits on the list adapter's count, because rows arrive
 * asynchronously. In the school and parent points lists the first row is a header, so records
 * start at index 1. Detail activities are built from the intent recorded when a record's toDetails
 * button is clicked.
 */
package cn.garvevel.phone.page.student_v4.points;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** School points with their records, a record's scoring sheet, and the family points' prize progress and scoring sheet. */
@RunWith(RobolectricTestRunner.class)
public class StudentPointsTest {

    @Test
    public void schoolPointsShowTotalRecordsAndDetailAndPrizeProgress() throws Exception {
        StudySignIn.signIn();
        StudentSchoolPointsActivity school = Robolectric.buildActivity(StudentSchoolPointsActivity.class).setup().get();
        ListView list = school.findViewById(R.id.mListView);
        StudySignIn.await(() -> list.getAdapter().getCount() > 2); // header + 2 records
        assertEquals("120", ((TextView) school.findViewById(R.id.points)).getText().toString());
        // Index 1 is the first record, because index 0 is the header.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("课堂评分", ((TextView) first.findViewById(R.id.pointTypeStr)).getText().toString());
        assertEquals("+20", ((TextView) first.findViewById(R.id.point)).getText().toString());
        View second = list.getAdapter().getView(2, null, list);
        assertEquals("-50", ((TextView) second.findViewById(R.id.point)).getText().toString());
        // The second record, a deduction of 50, has its details button gone, so only the first
        // record's sheet is opened.
        assertEquals(View.GONE, second.findViewById(R.id.toDetails).getVisibility());

        first.findViewById(R.id.toDetails).performClick();
        Intent next = shadowOf(school).getNextStartedActivity();
        StudentSchoolDetailsActivity details = Robolectric.buildActivity(StudentSchoolDetailsActivity.class, next).setup().get();
        TextView total = details.findViewById(R.id.campusPoints);
        StudySignIn.await(() -> total.getText().length() > 0);
        // The sheet totals 25 awarded minus 5 deducted, which gives the 20 shown on the record
        // row.
        assertEquals("奖：25  扣：5  得：20", total.getText().toString());
        assertEquals("表现优秀", ((TextView) details.findViewById(R.id.teacherRemark)).getText().toString());
        // pointsMain holds one child, so this record's sheet has a single section.
        assertEquals(1, ((android.view.ViewGroup) details.findViewById(R.id.pointsMain)).getChildCount());

        StudentFamilyPointsActivity family = Robolectric.buildActivity(StudentFamilyPointsActivity.class).setup().get();
        ListView prizes = family.findViewById(R.id.mListView);
        // The adapter is null-checked because it is set only after the reply, and the count must
        // exceed one before the last row is read.
        StudySignIn.await(() -> prizes.getAdapter() != null && prizes.getAdapter().getCount() > 1);
        // The last row is the prize checked: 80 of 200 points toward the bicycle, where 80 is the
        // family points total the profile shows.
        View prize = prizes.getAdapter().getView(prizes.getAdapter().getCount() - 1, null, prizes);
        assertEquals("自行车", ((TextView) prize.findViewById(R.id.prizeName)).getText().toString());
        assertEquals("80/200", ((TextView) prize.findViewById(R.id.progress)).getText().toString());
    }

    @Test
    public void familyPointsRecordOpensItsSheetWithWholePoints() throws Exception {
        StudySignIn.signIn();
        StudentParentPointsActivity parent = Robolectric.buildActivity(StudentParentPointsActivity.class).setup().get();
        ListView list = parent.findViewById(R.id.mListView);
        StudySignIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1); // header + a record
        list.getAdapter().getView(1, null, list).findViewById(R.id.toDetails).performClick();
        StudentParentDetailsActivity details = Robolectric.buildActivity(StudentParentDetailsActivity.class, shadowOf(parent).getNextStartedActivity()).setup().get();
        // Waits for child03Points to exist, because the sheet's rows are added only after the
        // reply.
        StudySignIn.await(() -> details.findViewById(R.id.child03Points) != null);
        assertEquals("积分：10", ((TextView) details.findViewById(R.id.child03Points)).getText().toString()); // its first housework item, whole
    }
}
