package cn.garvevel.phone.page.exampager;

import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.MainActivity;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamResultActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyWordTestActivity;
import cn.garvevel.phone.page.study_v4.word.test.card.StudyWordTestMemory;
import com.google.android.material.tabs.TabLayout;
import java.util.concurrent.locks.LockSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J32 (with J09, J10): a word retention check from the exam library, its saved result, and its wrong words to memorize. */
@RunWith(RobolectricTestRunner.class)
public class WordRetentionCheckTest {

    @Test
    public void openCheckIsTakenScoredShownAndItsWrongWordsStudied() throws Exception {
        StudySignIn.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabLayout.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TabLayout) StudySignIn.view(main, cn.garvevel.phone.page.exam.ExamTabFragment.class).findViewById(R.id.mTabLayout)).getTabAt(10).view.performClick();
        await(() -> StudySignIn.view(main, ExamWordPagerFragment.class) != null);
        ((ViewGroup) StudySignIn.view(main, ExamWordPagerFragment.class).findViewById(R.id.mSegmentTabLayout)).getChildAt(1).performClick();
        await(() -> StudySignIn.view(main, UnfinishedExamListFragment.class) != null);
        ListView open = StudySignIn.view(main, UnfinishedExamListFragment.class).findViewById(R.id.mListView);
        await(() -> open.getAdapter() != null && open.getAdapter().getCount() == 2);
        View row = open.getAdapter().getView(1, null, open); // under the search header
        assertEquals("Unit 1 单词牢记检测", ((TextView) row.findViewById(R.id.examTitle)).getText().toString());
        assertEquals("2题", ((TextView) row.findViewById(R.id.sum)).getText().toString());

        row.findViewById(R.id.toDetail).performClick();
        StudyWordTestActivity test = Robolectric.buildActivity(StudyWordTestActivity.class, started(main)).setup().get();
        await(() -> "n. 苹果".equals(((TextView) test.findViewById(R.id.question)).getText().toString()));
        assertEquals("牢记测试", ((TextView) test.findViewById(R.id.title)).getText().toString());
        for (String answer : new String[] {"apple", "bok"}) {
            LockSupport.parkNanos(1_050_000_000L); // FastClickGuard drops taps less than a second apart
            ((EditText) test.findViewById(R.id.questionAnswer)).setText(answer);
            test.findViewById(R.id.toNext).performClick();
        }
        await(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().findViewById(R.id.dialogMsg) != null);
        String msg = ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.dialogMsg)).getText().toString();
        assertTrue(msg, msg.contains("答对1题，答错1题"));
        await(() -> open.getAdapter().getCount() == 1);

        ShadowAlertDialog.getLatestDialog().findViewById(R.id.mButton02).performClick();
        Intent shown = started(test);
        StudyExamResultActivity result = Robolectric.buildActivity(StudyExamResultActivity.class, shown).setup().get();
        await(() -> "50".equals(((TextView) result.findViewById(R.id.score)).getText().toString()));
        assertEquals("牢记检测分数", ((TextView) result.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, result.findViewById(R.id.bottomLay).getVisibility());

        result.findViewById(R.id.toReview).performClick();
        Intent memorize = started(result);
        assertEquals(3, memorize.getIntExtra("studyType", 0));
        StudyWordTestMemory memory = Robolectric.buildActivity(StudyWordTestMemory.class, memorize).setup().get();
        await(() -> memory.currentTask != null);
        assertEquals("book", memory.currentTask.get("wname"));
    }

    private static Intent started(Activity from) throws Exception {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }
}
