/*
 * Switches between two child list fragments with a two-segment tab bar, showing one at a time in
 * the same frame container. The tabs are built only when the lazy-load base calls loadData, which
 * then shows tab 0. Each selection goes through showTab in one child transaction. That transaction
 * recovers existing children by tag, hides every known child, then either adds the selected one
 * the first time or shows it again. Children are only hidden, never removed, so each keeps its
 * list state while the other tab is shown.
 */
package cn.garvevel.phone.page.sentenceexam;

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

public class ExamSentenceTabFragment extends LazyLoadFragment {

    private View rootView;
    private SegmentTabLayout tabLayout;
    /**
     * The index order must match the cases in showTab: position 0 selects the finished list and
     * position 1 the unfinished list.
     */
    private final String[] tabTitles = {"已考试卷","未考试卷"};

    /**
     * Both stay null until the tab is first shown or the child manager returns a restored instance
     * by tag.
     */
    private FinishedExamFragment finishedFragment;
    private UnfinishedExamFragment unfinishedFragment;

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initTabs reads rootView, so this must run before loadData.
        rootView = inflater.inflate(R.layout.exam_sentence_pager_fragment_v4, null);
        return rootView;
    }

    @Override
    protected void loadData() {
        initTabs();
    }

    private void initTabs() {
        tabLayout = (SegmentTabLayout) rootView.findViewById(R.id.mSegmentTabLayout);
        tabLayout.setTabData(tabTitles);
        tabLayout.setOnTabSelectListener(new com.flyco.tablayout.listener.OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {
                // Reselecting a tab only logs and does not reload it.
                Logger.d("再次点击页面--> "+position);
            }
            @Override
            public void onTabSelect(int position) {
                showTab(position);
            }
        });
        showTab(0);
    }

    private void showTab(int type) {
        // The tag lookup finds children that the child FragmentManager has already restored, so a
        // second copy is not added on top of them.
        if (finishedFragment == null) {
            finishedFragment = (FinishedExamFragment) getChildFragmentManager().findFragmentByTag("finished");
        }
        if (unfinishedFragment == null) {
            unfinishedFragment = (UnfinishedExamFragment) getChildFragmentManager().findFragmentByTag("unfinished");
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Hiding both children before showing one keeps only the selected child visible.
        hideFragments(transaction);
        switch (type) {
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
                    unfinishedFragment = new UnfinishedExamFragment();
                    transaction.add(R.id.mFrameLayout, unfinishedFragment, "unfinished");
                } else {
                    transaction.show(unfinishedFragment);
                }
                break;
        }
        // This commits even after the host's state has been saved, but such a change can be
        // missing after a restore.
        transaction.commitAllowingStateLoss();
    }

    private void hideFragments(FragmentTransaction transaction) {
        if(finishedFragment != null){
            transaction.hide(finishedFragment);
        }
        if(unfinishedFragment != null){
            transaction.hide(unfinishedFragment);
        }
    }
}
