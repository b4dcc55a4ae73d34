package cn.garvevel.phone.page.study_v4.word.review;

import static cn.garvevel.phone.page.study_v4.word.plan.StudyPlanTest.open;
import static cn.garvevel.phone.page.study_v4.word.plan.StudyPlanTest.page;
import static cn.garvevel.phone.page.study_v4.StudySignIn.signIn;
import static cn.garvevel.phone.page.study_v4.word.plan.StudyPlanTest.started;
import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.word.StudyWordActivity;
import cn.garvevel.phone.page.study_v4.word.plan.StudyPlanFragment;
import cn.garvevel.phone.page.study_v4.word.review.today.StudyWordTodayMemory;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J08: the review tab shows the review counts and starts today's quick review with the chosen size. */
@RunWith(RobolectricTestRunner.class)
public class StudyWordReviewTest {

    @Before
    public void setUp() throws Exception {
        signIn();
    }

    @Test
    public void reviewTabShowsCountsAndStartsTodaysQuickReview() throws Exception {
        StudyWordActivity words = open(1);
        View plan = page(words, StudyPlanFragment.class);
        await(() -> words.studyMode == 3 && "(3)".equals(((TextView) plan.findViewById(R.id.prepareSum)).getText().toString()));
        ((ViewPager) words.findViewById(R.id.mViewPager)).setCurrentItem(0);
        View review = page(words, StudyWordReviewFragment.class);
        TextView today = review.findViewById(R.id.todayNum);
        await(() -> "2+1".equals(today.getText().toString()));
        assertEquals("3", ((TextView) review.findViewById(R.id.totalNum)).getText().toString());
        assertEquals("1", ((TextView) review.findViewById(R.id.futureNum)).getText().toString());

        review.findViewById(R.id.toSelectNum).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("7题", ((TextView) review.findViewById(R.id.num)).getText().toString());
        review.findViewById(R.id.toReview).performClick();
        Intent next = started(words);
        assertEquals(StudyWordTodayMemory.class.getName(), next.getComponent().getClassName());
        Map<String, Object> data = (Map<String, Object>) next.getSerializableExtra("data");
        assertEquals(7.0, data.get("studySize"));
        assertEquals(2, ((List<?>) data.get("transChBank")).size());

        StudyWordTodayMemory memory = Robolectric.buildActivity(StudyWordTodayMemory.class, next).setup().get();
        TextView question = memory.findViewById(R.id.question);
        await(() -> "1、n. 苹果".equals(question.getText().toString()));
        assertEquals("一、看义选词", ((TextView) memory.findViewById(R.id.questionTitle)).getText().toString());
        assertEquals("apple", ((TextView) memory.findViewById(R.id.question01Name)).getText().toString());
    }
}
