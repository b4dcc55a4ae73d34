package cn.garvevel.phone.page.sentenceexam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.i0;
import androidx.fragment.app.m;

import c.f.a.j;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.LazyLoadFragment;

import com.flyco.tablayout.SegmentTabLayout;

/**
 * Hosts the finished and unfinished exam lists as two segment tabs. Each child is created on first
 * selection and then only shown or hidden, which keeps its loaded list and scroll position.
 */
public class ExamSentenceTabFragment extends LazyLoadFragment {

    private View rootView;
    private SegmentTabLayout tabLayout;
    private final String[] tabTitles = {"已考试卷","未考试卷"};

    private FinishedExamFragment finishedFragment;
    private UnfinishedExamFragment unfinishedFragment;

    @Override
    public View createContentView(LayoutInflater inflater, @i0 ViewGroup container, @i0 Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.exam_sentence_pager_fragment_v4, null);
        return rootView;
    }

    @Override
    protected void loadData() {
        // The tabs are built on the lazy load rather than in createContentView, so children are
        // not created until this page is loaded.
        initTabs();
    }

    private void initTabs() {
        tabLayout = (SegmentTabLayout) rootView.findViewById(R.id.mSegmentTabLayout);
        tabLayout.setTabData(tabTitles);
        tabLayout.setOnTabSelectListener(new com.flyco.tablayout.b.b_2() {
            @Override
            public void a(int position) {
                // Reselecting the current tab only logs; it does not reload.
                j.c("再次点击页面--> "+position);
            }
            @Override
            public void b(int position) {
                showTab(position);
            }
        });
        showTab(0);
    }

    /**
     * Every call hides both children first and then shows or adds the chosen one, so only one is
     * ever visible. Any other position just hides both.
     */
    private void showTab(int type) {
        m transaction = getChildFragmentManager().b();
        hideFragments(transaction);
        switch (type) {
            case 0:
                if (finishedFragment == null) {
                    finishedFragment = new FinishedExamFragment();
                    transaction.g(R.id.mFrameLayout, finishedFragment);
                } else {
                    transaction.N(finishedFragment);
                }
                break;
            case 1:
                if (unfinishedFragment == null) {
                    unfinishedFragment = new UnfinishedExamFragment();
                    transaction.g(R.id.mFrameLayout, unfinishedFragment);
                } else {
                    transaction.N(unfinishedFragment);
                }
                break;
        }
        transaction.o();
    }

    private void hideFragments(m transaction) {
        if(finishedFragment != null){
            transaction.u(finishedFragment);
        }
        if(unfinishedFragment != null){
            transaction.u(unfinishedFragment);
        }
    }
}
