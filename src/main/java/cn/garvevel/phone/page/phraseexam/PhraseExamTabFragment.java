/*
 * Hosts the two phrase-quiz lists behind a segmented tab: position 0 (已考试卷) shows
 * PhraseResultFragment and position 1 (未考试卷) shows PhraseExamFragment, both in R.id.mFrameLayout.
 * The tabs are built from the loadData hook, and the first tab is shown straight away. Switching
 * tabs hides the other child instead of replacing it, so each list keeps its rows and scroll
 * position.
 */
package cn.garvevel.phone.page.phraseexam;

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

/**
 * 单词短语测验Fragment
 */
public class PhraseExamTabFragment extends LazyLoadFragment {

    private View rootView;

    //Tab标签
    private SegmentTabLayout tabLayout;

    /**
     * The order must match the switch in showFragment: index 0 is the result list, index 1 the
     * unfinished list.
     */
    private final String[] tabTitles = {"已考试卷", "未考试卷"};

    private PhraseResultFragment resultFragment;  // 已考
    private PhraseExamFragment unfinishedFragment; // 未考

    /**
     * The tags let showFragment find children the FragmentManager already holds, so they are not
     * added twice.
     */
    private static final String TAG_RESULT = "phrase_exam_result";
    private static final String TAG_UNFINISHED = "phrase_exam_unfinished";


    /**
     * Skips any child that has not been created yet.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (null != resultFragment) {
            transaction.hide(resultFragment);
        }
        if (null != unfinishedFragment) {
            transaction.hide(unfinishedFragment);
        }
    }

    /**
     * 初始化Tabs
     */
    private void initTabs() {
        tabLayout = (SegmentTabLayout) rootView.findViewById(R.id.mSegmentTabLayout);
        tabLayout.setTabData(tabTitles);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {
                Logger.d("再次点击页面--> " + position);
            }

            @Override
            public void onTabSelect(int position) {
                showFragment(position);
            }
        });

        // 默认显示已考试卷
        showFragment(0);
    }

    /**
     * Hides both children, then shows the chosen one or creates and adds it on first use. A
     * position other than 0 or 1 leaves both hidden.
     */
    private void showFragment(int position) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // After recreation the fields are null while the manager may still hold the restored
        // children, so they are looked up by tag first.
        if (resultFragment == null) {
            resultFragment = (PhraseResultFragment) getChildFragmentManager().findFragmentByTag(TAG_RESULT);
        }
        if (unfinishedFragment == null) {
            unfinishedFragment = (PhraseExamFragment) getChildFragmentManager().findFragmentByTag(TAG_UNFINISHED);
        }
        hideFragments(transaction);
        switch (position) {
            case 0:
                if (resultFragment == null) {
                    transaction.add(R.id.mFrameLayout, resultFragment = new PhraseResultFragment(), TAG_RESULT);
                } else {
                    transaction.show(resultFragment);
                }
                break;
            case 1:
                if (unfinishedFragment == null) {
                    transaction.add(R.id.mFrameLayout, unfinishedFragment = new PhraseExamFragment(), TAG_UNFINISHED);
                } else {
                    transaction.show(unfinishedFragment);
                }
                break;
        }
        // Allows the commit even after the host state has been saved, at the cost that this switch
        // can be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void loadData() {
        initTabs();
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.exam_phrase_pager_fragment_v4, null);
        return rootView;
    }
}
