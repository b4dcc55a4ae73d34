/*
 * Hosts the nationwide and campus memory-bean leaderboards as two child pages under a segmented
 * tab strip. When LazyLoadFragment calls loadData, initTabs sets up the strip and opens the
 * nationwide tab. Every tab change goes through showTab, which adds a page the first time it is
 * chosen and later only hides and shows pages. onCreate reclaims pages restored under their tags
 * so they are reused instead of added twice.
 */
package cn.garvevel.phone.page.student_v4.rank.memorybean;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.LazyLoadFragment;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

public class MemoryBeanRankTabsFragment extends LazyLoadFragment {
    //0-全国、1-校区
    private final String[] tabTitles = new String[]{"全国排行", "校区排行"};

    /**
     * The type constants are also tab positions: tabTitles index 0 is the nationwide tab and index
     * 1 the campus tab, so onTabSelect hands its position directly to showTab.
     */
    public static final String PAGER_TYPE_KEY = "pager_type";
    public static final int TYPE_COUNTRY = 0;
    public static final int TYPE_SCHOOL = 1;


    private SegmentTabLayout tabLayout;
    private MemoryBeanRankListFragment countryFragment;
    private MemoryBeanRankListFragment schoolFragment;
    private View rootView;


    private void initTabs() {
        // Called only from loadData, so the tabs and first page appear only once the lazy load
        // runs.
        tabLayout = (SegmentTabLayout) rootView.findViewById(R.id.mSegmentTabLayout);
        tabLayout.setTabData(tabTitles);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {
                Logger.d("再次点击页面--> " + position);
            }

            @Override
            public void onTabSelect(int position) {
                showTab(position);
            }
        });
        showTab(TYPE_COUNTRY);
    }

    /**
     * 页面切换
     */
    private void showTab(int position) {
        // A single transaction hides all existing pages, then adds the chosen page under its tag
        // on first visit or shows it again. This keeps at most one page visible and fetches each
        // page's data only when it is first added. A position other than 0 or 1 just hides.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        hideFragments(transaction);

        switch (position) {
            case TYPE_COUNTRY:
                if (countryFragment == null) {
                    countryFragment = new MemoryBeanRankListFragment().setPagerType(TYPE_COUNTRY);
                    transaction.add(R.id.mFrameLayout, countryFragment, "country");
                } else {
                    transaction.show(countryFragment);
                }
                break;
            case TYPE_SCHOOL:
                if (schoolFragment == null) {
                    schoolFragment = new MemoryBeanRankListFragment().setPagerType(TYPE_SCHOOL);
                    transaction.add(R.id.mFrameLayout, schoolFragment, "school");
                } else {
                    transaction.show(schoolFragment);
                }
                break;
        }
        // commitAllowingStateLoss commits even after state has been saved, but then the switch is
        // not kept in the saved state.
        transaction.commitAllowingStateLoss();
    }

    private void hideFragments(FragmentTransaction transaction) {
        // Pages never created are skipped, since only added fragments can be hidden.
        if (countryFragment != null) {
            transaction.hide(countryFragment);
        }
        if (schoolFragment != null) {
            transaction.hide(schoolFragment);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the pages come back without their type; they get it again here, before
        // their views load, and are kept so showTab does not add new ones over them.
        countryFragment = (MemoryBeanRankListFragment) getChildFragmentManager().findFragmentByTag("country");
        schoolFragment = (MemoryBeanRankListFragment) getChildFragmentManager().findFragmentByTag("school");
        if (countryFragment != null) {
            countryFragment.setPagerType(TYPE_COUNTRY);
        }
        if (schoolFragment != null) {
            schoolFragment.setPagerType(TYPE_SCHOOL);
        }
    }

    @Override
    protected void loadData() {
        initTabs();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.student_rank_jiyidou_v4, null);
        return rootView;
    }

}
