/*
 * Hosts two child list fragments in one frame container and switches between them with a segmented
 * tab bar. Selecting a tab hides whichever children exist and then shows or creates the one for
 * that position. The view is inflated in createContentView, but the tabs are set up only when
 * loadData runs, and that opens tab 0. Before anything is created, each child is looked up by tag
 * in the child fragment manager, so an instance it already holds is reused instead of added a
 * second time.
 */
package cn.garvevel.phone.page.exampager;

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

/**
 * @description 已考试卷 / 未考试卷 两个标签页
 */
public class ExamWordPagerFragment extends LazyLoadFragment {

    /**
     * Set in createContentView and read by initTabs, so it must be assigned before loadData runs.
     */
    private View rootView;

    private SegmentTabLayout tabLayout;
    /**
     * Order matters: showFragment maps position 0 to the finished list and position 1 to the
     * unfinished list.
     */
    private final String[] tabTitles = {"已考试卷", "未考试卷"};
    /**
     * Stays null until the tab is first shown or the fragment is found by tag; hideFragments skips
     * nulls.
     */
    private FinishedExamListFragment finishedFragment;
    private UnfinishedExamListFragment unfinishedFragment;

    /**
     * Only queues hide operations on the given transaction; showFragment commits them together
     * with the show or add.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (finishedFragment != null) {
            transaction.hide(finishedFragment);
        }
        if (unfinishedFragment != null) {
            transaction.hide(unfinishedFragment);
        }
    }

    private void initTabs() {
        tabLayout = rootView.findViewById(R.id.mSegmentTabLayout);
        tabLayout.setTabData(tabTitles);
        tabLayout.setOnTabSelectListener(new com.flyco.tablayout.listener.OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {
                // Tapping the current tab again only logs; it does not reload the list.
                Logger.d("再次点击页面--> " + position);
            }

            @Override
            public void onTabSelect(int position) {
                showFragment(position);
            }
        });
        // Opens the first tab without waiting for a tap.
        showFragment(0);
    }

    private void showFragment(int position) {
        // The same child manager is used for the tag lookups below, so fragments added here are
        // found again by the "finished" and "unfinished" tags.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();// 注意这里我使用的getChildFragmentManager()
        if (finishedFragment == null) {
            finishedFragment = (FinishedExamListFragment) getChildFragmentManager().findFragmentByTag("finished");
        }
        if (unfinishedFragment == null) {
            unfinishedFragment = (UnfinishedExamListFragment) getChildFragmentManager().findFragmentByTag("unfinished");
        }
        // Hiding both first means only the selected child stays visible once the transaction runs.
        hideFragments(transaction);
        // Any position other than 0 or 1 leaves both children hidden.
        switch (position) {
            case 0:
                if (finishedFragment == null) {
                    finishedFragment = new FinishedExamListFragment();
                    transaction.add(R.id.mFrameLayout, finishedFragment, "finished");
                } else {
                    transaction.show(finishedFragment);
                }
                break;
            case 1:
                if (unfinishedFragment == null) {
                    unfinishedFragment = new UnfinishedExamListFragment();
                    transaction.add(R.id.mFrameLayout, unfinishedFragment, "unfinished");
                } else {
                    transaction.show(unfinishedFragment);
                }
                break;
        }
        // Allows the commit even after the host's state has been saved, at the cost that this tab
        // change may not be restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void loadData() {
        initTabs();
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                  @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.exam_word_pager_fragment_v4, null);
        return rootView;
    }
}
