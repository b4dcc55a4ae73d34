/*
 * Hosts two child report pages under a segmented tab bar and switches between them by hiding and
 * showing fragments in one container instead of replacing them. loadData builds the tabs and
 * selects the first one. Every tab change goes through switchTab, which recovers any child the
 * child fragment manager already holds under its tag, hides both children and then adds or shows
 * the chosen one.
 */
package cn.garvevel.phone.page.report_v4.grammarpager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.page.report_v4.grammar.error.GrammarErrorReportFragment;
import cn.garvevel.phone.page.report_v4.grammar.plan.ReportGrammarFragment;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

public class GrammarReportFragment extends LazyLoadFragment {

    private View rootView;
    private final String[] tabTitles = {"语法专项课", "易错考点课"};
    private SegmentTabLayout tabLayout;

    /**
     * The children are added under these tags so that switchTab can find them again after the
     * fragment manager restores them.
     */
    private static final String TAG_PLAN = "grammar_report_plan";
    private static final String TAG_ERROR = "grammar_report_error";

    private ReportGrammarFragment planFragment;
    private GrammarErrorReportFragment errorFragment;

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.report_grammar_pager_fragment_v4, null);
        return rootView;
    }


    /**
     * 隐藏Fragment
     */
    private void hideAllFragments(FragmentTransaction t) {
        if (null != planFragment) {
            t.hide(planFragment);
        }
        if (null != errorFragment) {
            //隐藏语法易错点
            t.hide(errorFragment);
        }
    }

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
        // After the host is recreated, these fields start null while the restored children still
        // exist. Looking the children up by tag keeps a second copy from being added to the same
        // container.
        if (null == planFragment) {
            planFragment = (ReportGrammarFragment) getChildFragmentManager().findFragmentByTag(TAG_PLAN);
        }
        if (null == errorFragment) {
            errorFragment = (GrammarErrorReportFragment) getChildFragmentManager().findFragmentByTag(TAG_ERROR);
        }
        hideAllFragments(t);
        // Each child is created only the first time its tab is chosen. Positions other than 0 and
        // 1 leave both children hidden.
        if (position == 0) {
            //语法专项课
            if (null == planFragment) {
                planFragment = new ReportGrammarFragment();
                t.add(R.id.mFrameLayout, planFragment, TAG_PLAN);
            } else {
                t.show(planFragment);
            }
        } else if (position == 1) {
            if (null == errorFragment) {
                errorFragment = new GrammarErrorReportFragment();
                t.add(R.id.mFrameLayout, errorFragment, TAG_ERROR);
            } else {
                t.show(errorFragment);
            }
        }
        // Commits even if the host's state has already been saved, accepting that this change may
        // be lost on restore.
        t.commitAllowingStateLoss();
    }

    @Override
    protected void loadData() {
        initTabs();
    }

}
