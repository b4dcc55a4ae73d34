package cn.garvevel.phone.page.study_v4.sentence.review;

import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.page.study_v4.sentence.StudySentenceActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J15: the sentence review tab shows the review counts and lists the sentences due later. */
@RunWith(RobolectricTestRunner.class)
public class StudySentenceReviewTest {

    @Test
    public void reviewTabCountsAndFutureList() throws Exception {
        StudySignIn.signIn();
        StudySentenceActivity home = Robolectric.buildActivity(StudySentenceActivity.class, new Intent()
                .putExtra("pageCode", 0).putExtra("studyCourseId", "1").putExtra("planId", "1")).setup().get();
        TextView total = home.findViewById(R.id.totalNum);
        await(() -> "4".equals(total.getText().toString()));
        assertEquals("1+0", ((TextView) home.findViewById(R.id.todayNum)).getText().toString());
        assertEquals("2", ((TextView) home.findViewById(R.id.futureNum)).getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.laojiNum)).getText().toString());

        home.findViewById(R.id.toFuture).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(StudySentenceReviewFuture.class.getName(), started.getComponent().getClassName());
        StudySentenceReviewFuture future = Robolectric.buildActivity(StudySentenceReviewFuture.class, started).setup().get();
        ListView list = future.findViewById(R.id.mListView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("What is your name?", ((TextView) row.findViewById(R.id.sentenceName)).getText().toString());
        assertEquals("你叫什么名字？", ((TextView) row.findViewById(R.id.sentenceTranslate)).getText().toString());
        assertEquals("2026-12-15", ((TextView) row.findViewById(R.id.nextStudyTimeStr)).getText().toString());
    }
}
