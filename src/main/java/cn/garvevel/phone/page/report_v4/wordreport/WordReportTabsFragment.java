/*
 * Switches between two child report screens, word study and word review, through a segmented tab
 * bar over one frame container. Set-up runs in loadData from the lazy-loading base rather than
 * when the view is created: it fills in the tab titles, links selection to switchTab and shows tab
 * 0. switchTab hides any child already present and then either adds the chosen child under a fixed
 * tag or shows it again. So once a child is created, it is only hidden and shown after that.
 * Looking up the children by tag first lets fragments restored by the child fragment manager be
 * reused instead of being added a second time.
 */
package cn.garvevel.phone.page.report_v4.wordreport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.page.report_v4.word.review.WordReviewFragment;
import cn.garvevel.phone.page.report_v4.word.study.ReportWordListFragment;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

/**
 * 单词学习报告tab
 */
public class WordReportTabsFragment extends LazyLoadFragment {
    private View rootView;
    private SegmentTabLayout tabLayout;

    //选项卡列表
    private final String[] tabTitles = {"单词学习报告","单词复习报告"};

    //学习报告界面
    private ReportWordListFragment studyFragment;
    //复习报告界面
    private WordReviewFragment reviewFragment;

    private void initTabs() {
        tabLayout =  rootView.findViewById(R.id.mSegmentTabLayout);
        tabLayout.setTabData(tabTitles);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {
                // Tapping the current tab again only writes a debug log.
                Logger.d("再次点击页面--> " + position);
            }

            @Override
            public void onTabSelect(int position) {
                switchTab(position);
            }
        });
        // Shows the study report first when the tabs are set up.
        switchTab(0);
    }

    private void switchTab(int position) {
        FragmentTransaction fragmentTransaction=getChildFragmentManager().beginTransaction();
        // When the field is null, for example after the fragment is rebuilt, this looks for a
        // child the manager has already restored before a new one would be made.
        if (studyFragment == null) {
            studyFragment = (ReportWordListFragment) getChildFragmentManager().findFragmentByTag("studyFragment");
        }
        if (reviewFragment == null) {
            reviewFragment = (WordReviewFragment) getChildFragmentManager().findFragmentByTag("reviewFragment");
        }

        //清空界面
        hideFragments(fragmentTransaction);

        // Any position other than 0 or 1 leaves both children hidden.
        switch(position) {
            case 0:
                //如果原始Fragment不存在则新建一个
                if (studyFragment == null) {
                    studyFragment = new ReportWordListFragment();
                    // The tag added here is the one the lookups above search for, which stops a
                    // second copy being added.
                    fragmentTransaction.add(R.id.mFrameLayout, studyFragment, "studyFragment");
                } else {
                    fragmentTransaction.show(studyFragment);
                }
                break;
            case 1:
                if (reviewFragment == null) {
                    reviewFragment = new WordReviewFragment();
                    fragmentTransaction.add(R.id.mFrameLayout, reviewFragment, "reviewFragment");
                } else {
                    fragmentTransaction.show(reviewFragment);
                }

                break;
        }
        // Commits even if the state has already been saved, accepting that this switch may not
        // survive a restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    //清空视图
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (studyFragment != null) {
            fragmentTransaction.hide(studyFragment);
        }
        if (reviewFragment != null) {
            fragmentTransaction.hide(reviewFragment);
        }
    }


    @Override
    protected void loadData() {
        // The tabs are built only when the lazy-loading base calls loadData, not in
        // createContentView.
        initTabs();
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied.
        rootView = inflater.inflate(R.layout.report_word_pager_fragment_v4, null);
        return rootView;
    }
}
