/*
 * Hosts two child lists behind a two-segment tab bar: finished papers (ExamResultListFragment) and
 * pending papers (ExamPagerListFragment), both placed in R.id.mFrameLayout. Tab setup waits until
 * the lazy-loading base class calls loadData, then shows tab 0. Each selection runs one
 * transaction that hides every existing child and then shows the chosen one, adding it on first
 * use. A child is therefore reused rather than rebuilt, and it keeps its state while hidden.
 */
package cn.garvevel.phone.page.exam_v4.pager.examlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.LazyLoadFragment;

import com.flyco.tablayout.SegmentTabLayout;

public class ExamPaperTabFragment extends LazyLoadFragment {

    private View rootView;

    /**
     * The titles line up with positions 0 and 1, the same indices showTab switches on.
     */
    private final String[] tabTitles = {"已考试卷", "未考试卷"};
    private SegmentTabLayout tabLayout;

    /**
     * Both stay null until they are first shown or found by tag in showTab.
     */
    private ExamResultListFragment examEndFragment; // 已考试卷
    private ExamPagerListFragment examAwaitingFragment; // 未考试卷


    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
        // Kept in rootView for initTabs, which runs later from loadData.
        rootView = inflater.inflate(R.layout.exam_pager_fragment_v4, null);

        return rootView;
    }

    @Override
    protected void loadData() {
        //选择控件
        initTabs();
    }

    private void initTabs() {
        tabLayout = (SegmentTabLayout) rootView.findViewById(R.id.mSegmentTabLayout);
        tabLayout.setTabData(tabTitles);
        tabLayout.setOnTabSelectListener(new com.flyco.tablayout.listener.OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {
                // Reselecting the current tab only logs; the list is not reloaded.
                Logger.d("再次点击页面--> " + position);
            }

            @Override
            public void onTabSelect(int position) {
                showTab(position);
            }
        });
        showTab(0);
    }

    private void showTab(int position) {
        FragmentTransaction _fm = getChildFragmentManager().beginTransaction();
        // After the host is recreated, the child manager may already hold fragments under the tags
        // "end" and "awaiting"; looking them up first reuses them instead of adding a second copy.
        if (examEndFragment == null) {
            examEndFragment = (ExamResultListFragment) getChildFragmentManager().findFragmentByTag("end");
        }
        if (examAwaitingFragment == null) {
            examAwaitingFragment = (ExamPagerListFragment) getChildFragmentManager().findFragmentByTag("awaiting");
        }
        hideFragments(_fm);
        // For example, the first selection of tab 1 hides the result list and adds a new pending
        // list; selecting tab 0 afterwards hides that list and shows the existing result list. A
        // position other than 0 or 1 leaves both hidden.
        switch (position) {
            case 0: // 已考试卷
                if (examEndFragment == null) {
                    examEndFragment = new ExamResultListFragment();
                    _fm.add(R.id.mFrameLayout, examEndFragment, "end");
                } else {
                    _fm.show(examEndFragment);
                }
                break;

            case 1: // 未考试卷
                if (examAwaitingFragment == null) {
                    examAwaitingFragment = new ExamPagerListFragment();
                    _fm.add(R.id.mFrameLayout, examAwaitingFragment, "awaiting");
                } else {
                    _fm.show(examAwaitingFragment);
                }
                break;
        }
        // commitAllowingStateLoss does not throw if the state was already saved, but the change
        // may then be lost on restore.
        _fm.commitAllowingStateLoss();
    }

    private void hideFragments(FragmentTransaction _fm) {
        if (examEndFragment != null)
            _fm.hide(examEndFragment);
        if (examAwaitingFragment != null)
            _fm.hide(examAwaitingFragment);
    }
}
