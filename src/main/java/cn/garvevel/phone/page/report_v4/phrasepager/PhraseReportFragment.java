/*
 * Shows the phrase study and phrase review reports as two tabs of a segmented bar that share one
 * container. loadData sets up the tabs and opens tab 0. switchTab reuses the children already
 * attached under their tags, hides them both and then adds or shows the child for the chosen
 * position, so each report page is created once and keeps its state while it is hidden.
 */
package cn.garvevel.phone.page.report_v4.phrasepager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.page.report_v4.phrase.review.ReportPhraseReviewFragment;
import cn.garvevel.phone.page.report_v4.phrase.study.ReportPhraseFragment;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

public class PhraseReportFragment extends LazyLoadFragment {

    private View rootView;
    private final String[] tabTitles = {"短语学习报告", "短语复习报告"};
    private SegmentTabLayout tabLayout;

    private ReportPhraseFragment studyFragment;
    private ReportPhraseReviewFragment reviewFragment;

    /**
     * Fixed tags are what let switchTab find existing children in the child fragment manager.
     */
    private static final String STUDY_TAG = "phrase_report_study";
    private static final String REVIEW_TAG = "phrase_report_review";

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.report_phrase_pager_fragment_v4, null);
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

    private void initTabs() {
        tabLayout = rootView.findViewById(R.id.mSegmentTabLayout);
        tabLayout.setTabData(tabTitles);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {
                // Tapping the current tab again only logs the position; it does not reload
                // anything.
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
        // The fields are null after recreation even when the manager still holds the children, so
        // they are re-read by tag before anything is hidden or added.
        if (null == studyFragment) {
            studyFragment = (ReportPhraseFragment) getChildFragmentManager().findFragmentByTag(STUDY_TAG);
        }
        if (null == reviewFragment) {
            reviewFragment = (ReportPhraseReviewFragment) getChildFragmentManager().findFragmentByTag(REVIEW_TAG);
        }
        hideAllFragments(t);
        // The study child is built on first selection of tab 0, and the review child on first
        // selection of tab 1. Later selections only show the existing child.
        if (position == 0) {
            if (null == studyFragment) {
                studyFragment = new ReportPhraseFragment();
                t.add(R.id.mFrameLayout, studyFragment, STUDY_TAG);
            } else {
                t.show(studyFragment);
            }
        } else if (position == 1) {
            if (null == reviewFragment) {
                reviewFragment = new ReportPhraseReviewFragment();
                t.add(R.id.mFrameLayout, reviewFragment, REVIEW_TAG);
            } else {
                t.show(reviewFragment);
            }
        }
        // Allows the commit after state has been saved, at the cost of possibly losing it on
        // restore.
        t.commitAllowingStateLoss();
    }

    @Override
    protected void loadData() {
        initTabs();
    }
}
