/*
 * Hosts two segmented tabs, taken and untaken exam papers, and swaps one child fragment per tab
 * inside a shared frame. The tabs are built in loadData, which relies on the rootView stored by
 * createContentView. showTab hides every child that exists and then shows or first adds the
 * selected one, so each list keeps its rows and scroll state while hidden.
 */
package cn.garvevel.phone.page.exam_v4.pager.errorpager;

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
import com.flyco.tablayout.listener.OnTabSelectListener;

public class PagerTabsFragment extends LazyLoadFragment {

    private View rootView;
    private SegmentTabLayout tabLayout;
    private AnsweredPagerFragment answeredFragment;
    private UnansweredPagerFragment unansweredFragment;

    private final String[] tabTitles = {"已考试卷", "未考试卷"};

    /**
     * Null children are skipped because each is created only the first time its tab is selected.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (answeredFragment != null)
            transaction.hide(answeredFragment);
        if (unansweredFragment != null)
            transaction.hide(unansweredFragment);
    }

    private void initTabs() {
        tabLayout = rootView.findViewById(R.id.mSegmentTabLayout);
        tabLayout.setTabData(tabTitles);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {
                // Reselecting a tab only logs; the shown fragment does not change.
                Logger.d("再次点击页面--> " + position);
            }

            @Override
            public void onTabSelect(int position) {
                showTab(position);
            }
        });
        // The taken-papers tab is shown first.
        showTab(0);
    }

    private void showTab(int position) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Reuse child fragments restored by the fragment manager after recreation.
        if (answeredFragment == null)
            answeredFragment = (AnsweredPagerFragment) getChildFragmentManager().findFragmentByTag("answered");
        if (unansweredFragment == null)
            unansweredFragment = (UnansweredPagerFragment) getChildFragmentManager().findFragmentByTag("unanswered");
        //先隐藏所有fragment
        hideFragments(transaction);
        // Example: selecting 0, then 1, then 0 adds the answered list, hides it and adds the
        // unanswered list, then hides both and shows the answered list again; a position other
        // than 0 or 1 leaves both hidden.
        switch (position) {
            case 0: //显示已考试卷
                if (answeredFragment == null) {
                    answeredFragment = new AnsweredPagerFragment();
                    transaction.add(R.id.mFrameLayout, answeredFragment, "answered");
                } else {
                    transaction.show(answeredFragment);
                }
                break;

            case 1: //显示未考试卷
                if (unansweredFragment == null) {
                    unansweredFragment = new UnansweredPagerFragment();
                    transaction.add(R.id.mFrameLayout, unansweredFragment, "unanswered");
                } else {
                    transaction.show(unansweredFragment);
                }
                break;
        }
        // Commits even when the host state was already saved, accepting that such a change may be
        // lost.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void loadData() {
        initTabs();
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.exam_error_pager_fragment_v4, null);
        return rootView;
    }
}
