/*
 * Splits the sentence report into a study tab and a review tab, and keeps both pages as children
 * of one container. loadData builds the tab bar and opens tab 0, and each selection goes through
 * switchTab. switchTab restores the fields from the child fragment manager by tag, hides both
 * children and then adds or shows the selected one, so each page is built once and only toggled
 * afterward.
 */
package cn.garvevel.phone.page.report_v4.sentencepager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.page.report_v4.sentence.review.ReportSentenceReviewFragment;
import cn.garvevel.phone.page.report_v4.sentence.study.ReportSentenceListFragment;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

/**
 * Description :句子报告
 */
public class SentenceReportFragment extends LazyLoadFragment {

    private View rootView;
    private final String[] tabTitles = {"句子学习报告", "句子复习报告"};
    private SegmentTabLayout tabLayout;

    private ReportSentenceListFragment studyFragment;
    private ReportSentenceReviewFragment reviewFragment;

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.report_sentence_pager_fragment_v4, null);
        return rootView;
    }

    private void hideAllFragments(FragmentTransaction t) {
        if (null != studyFragment) {
            t.hide(studyFragment);
        }
        if (null != reviewFragment) {
            t.hide(reviewFragment);
        }
    }

    /**
     * Must run after createContentView, because it reads the tab bar from rootView. It ends by
     * selecting tab 0 so that a page is visible straight away.
     */
    private void initTabs() {
        tabLayout = rootView.findViewById(R.id.mSegmentTabLayout);
        tabLayout.setTabData(tabTitles);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {
                Logger.d("再次点击页面--> " + position);
            }

            @Override
            public void onTabSelect(int position) {
                switchTab(position);
            }
        });
        switchTab(0);
    }

    private void switchTab(int position) {
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        // The children are tagged with the literal strings "study" and "review". The same strings
        // must be used when adding and when looking up, or a restored child would be duplicated.
        if (null == studyFragment) {
            studyFragment = (ReportSentenceListFragment) getChildFragmentManager().findFragmentByTag("study");
        }
        if (null == reviewFragment) {
            reviewFragment = (ReportSentenceReviewFragment) getChildFragmentManager().findFragmentByTag("review");
        }
        hideAllFragments(t);
        // A page is instantiated only the first time its tab is chosen. Any position other than 0
        // or 1 leaves both pages hidden.
        if (position == 0) {
            if (null == studyFragment) {
                studyFragment = new ReportSentenceListFragment();
                t.add(R.id.mFrameLayout, studyFragment, "study");
            } else {
                t.show(studyFragment);
            }
        } else if (position == 1) {
            if (null == reviewFragment) {
                reviewFragment = new ReportSentenceReviewFragment();
                t.add(R.id.mFrameLayout, reviewFragment, "review");
            } else {
                t.show(reviewFragment);
            }
        }
        // The commit goes through even after state has been saved, and this change may then be
        // lost on restore.
        t.commitAllowingStateLoss();
    }

    @Override
    protected void loadData() {
        initTabs();
    }
}
