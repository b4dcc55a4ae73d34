package cn.garvevel.phone.page.report_v4;

import cn.garvevel.phone.page.study_v4.StudySignIn;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.report_v4.phrase.study.ReportPhraseFragment;
import cn.garvevel.phone.page.report_v4.sentence.review.ReportSentenceReviewFragment;
import cn.garvevel.phone.page.report_v4.sentencepager.SentenceReportFragment;
import com.google.android.material.tabs.TabLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J35: the phrase tab lists phrase plans; the sentence tab's review segment lists sentence reviews. */
@RunWith(RobolectricTestRunner.class)
public class PhraseSentenceReportTest {

    @Test
    public void phrasePlansAndSentenceReviewsShowTheServersRecords() throws Exception {
        FragmentActivity a = StudySignIn.tab(new ReportTabFragment());
        TabLayout tabs = a.findViewById(R.id.mTabLayout);
        tabs.getTabAt(1).view.performClick();
        StudySignIn.await(() -> StudySignIn.view(a, ReportPhraseFragment.class) != null);
        ListView phrases = StudySignIn.view(a, ReportPhraseFragment.class).findViewById(R.id.mListView);
        StudySignIn.await(() -> phrases.getAdapter().getCount() > 1);
        View row = phrases.getAdapter().getView(1, null, phrases);
        assertEquals("七年级上册 Unit 1 短语 Lesson 1", ((TextView) row.findViewById(R.id.bookmark)).getText().toString());

        tabs.getTabAt(2).view.performClick();
        StudySignIn.await(() -> StudySignIn.view(a, SentenceReportFragment.class) != null);
        ViewGroup segments = StudySignIn.view(a, SentenceReportFragment.class).findViewById(R.id.mSegmentTabLayout);
        segments.getChildAt(1).performClick();
        StudySignIn.await(() -> StudySignIn.view(a, ReportSentenceReviewFragment.class) != null);
        ListView reviews = StudySignIn.view(a, ReportSentenceReviewFragment.class).findViewById(R.id.mListView);
        StudySignIn.await(() -> reviews.getAdapter() != null && reviews.getAdapter().getCount() > 0);
        row = reviews.getAdapter().getView(0, null, reviews);
        assertEquals("12", ((TextView) row.findViewById(R.id.totalTask)).getText().toString());
        assertEquals("复习时间：2026-12-03 20:00", ((TextView) row.findViewById(R.id.createTime)).getText().toString());
    }
}
