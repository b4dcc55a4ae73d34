/*
 * Hosts two child fragments under a segmented tab bar: FinishedExamFragment on tab 0 and
 * GrammarExamFragment on tab 1. Switching tabs hides both children, then either adds the chosen
 * one the first time or shows the existing one, so each child keeps its own state. The tab setup
 * waits for the base class's loadData hook instead of running at view creation. An EventBus event
 * can send the bar back to tab 0.
 */
package cn.garvevel.phone.page.exam.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.EventBusEvent;

import com.flyco.tablayout.SegmentTabLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 试卷Tab Fragment
 */
public class ExamPagerTabFragment extends LazyLoadFragment {

    private View rootView;

    // Tab选择Layout
    private SegmentTabLayout tabLayout;

    private FinishedExamFragment finishedFragment; // 已考试卷Fragment
    private GrammarExamFragment unfinishedFragment; // 未考试卷Fragment

    /**
     * The array order fixes the tab positions: index 0 is the finished tab and index 1 the
     * unfinished tab, matching the cases in switchTab.
     */
    private final String[] tabTitles = { "已考试卷", "未考试卷" };

    /**
     * The null checks let this run before either child has been created.
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {

        if (finishedFragment != null) {
            fragmentTransaction.hide(finishedFragment);
        }
        if (unfinishedFragment != null) {
            fragmentTransaction.hide(unfinishedFragment);
        }
    }

    // 初始化Tabs
    private void initTabs() {

        tabLayout = rootView.findViewById(R.id.mSegmentTabLayout);
        tabLayout.setTabData(tabTitles);
        tabLayout.setOnTabSelectListener(new com.flyco.tablayout.listener.OnTabSelectListener() {
            @Override
            public void onTabReselect(int i) {
                Logger.d("再次点击页面--> " + i);
            }

            @Override
            public void onTabSelect(int position) {
                switchTab(position);
            }
        });

        // Opens tab 0 at setup, so the first child is created without a tap.
        switchTab(0);
    }

    // 根据选择变更判断该显示哪个Fragment
    private void switchTab(int position) {

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // When a field is null, the child is looked up again by its tag, so a fragment the child
        // manager already holds is reused instead of a second copy being added.
        if (finishedFragment == null) {
            finishedFragment = (FinishedExamFragment) getChildFragmentManager().findFragmentByTag("finished");
        }
        if (unfinishedFragment == null) {
            unfinishedFragment = (GrammarExamFragment) getChildFragmentManager().findFragmentByTag("unfinished");
        }

        hideFragments(transaction);

        switch (position) {
            case 0:
                if (finishedFragment == null) {
                    finishedFragment = new FinishedExamFragment();
                    transaction.add(R.id.mFrameLayout, finishedFragment, "finished");
                } else {
                    transaction.show(finishedFragment);
                }
                break;
            case 1:
                if (unfinishedFragment == null) {
                    unfinishedFragment = new GrammarExamFragment();
                    transaction.add(R.id.mFrameLayout, unfinishedFragment, "unfinished");
                } else {
                    transaction.show(unfinishedFragment);
                }
                break;
        }

        // commitAllowingStateLoss lets the switch go through even after the state has been saved,
        // at the cost of the change not being kept in that saved state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Override
    protected void loadData() {
        // The tabs are built here rather than in createContentView, so no child fragment exists
        // until this load hook runs.
        initTabs();
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                  @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.exam_grammar_pager_fragment_v4, null);
        return rootView;
    }

    // 事件码55：切回第一个Tab
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent messageEvent) {
        // Code 55 moves the tab indicator back to the first tab, then shows that tab's fragment.
        // If this arrives before the lazy load has run, tabLayout is still null and the event is
        // skipped, since the lazy load opens the first tab anyway.
        if (messageEvent.getCode() == 55) {
            if (tabLayout == null) {
                return;
            }
            tabLayout.setCurrentTab(0);
            switchTab(0);
        }
    }
}
