/*
 * Shows the oral master course as three swipeable pages, each an OralMasterFragment set up with a
 * different type constant, with tab titles taken from a parallel array. onCreate inflates the
 * layout first, then sets up the toolbar and status bar, then builds the fragments, adapter and
 * tabs; both init steps need the views to exist already. Only the selected tab carries a custom
 * view from TabUtils, while unselected tabs fall back to the default tab view.
 */
package cn.garvevel.phone.page.study_v4.oral;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TabUtils;

import com.google.android.material.tabs.TabLayout;

/**
 * 口语大师课
 *
 */
public class StudyOralActivity extends BaseActivity {
    /**
     * Hosts three tabs, one OralMasterFragment per volume; titles and fragments are parallel arrays
     * indexed by page position.
     */
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String[] titles = new String[3];
    private Fragment[] fragments = new Fragment[3];

    private void initToolbar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Paints the status bar white with zero alpha; light mode switches the status bar icons to
        // dark so they stay visible on white.
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private void initViewPager() {
        tabLayout = findViewById(R.id.mTabLayout);
        viewPager = findViewById(R.id.mViewPager);
        titles[0] = "口语大师课上册";
        titles[1] = "口语大师课中册";
        titles[2] = "口语大师课下册";
        // Each page's fragment is built once here; the adapter hands back these same instances
        // rather than creating new ones.
        fragments[0] = new OralMasterFragment().setType(OralMasterFragment.TYPE_INDEX1);
        fragments[1] = new OralMasterFragment().setType(OralMasterFragment.TYPE_INDEX2);
        fragments[2] = new OralMasterFragment().setType(OralMasterFragment.TYPE_INDEX3);
        StudyPagerAdapter studyPageAdapter = new StudyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(studyPageAdapter);
        // A limit equal to the page count, three, keeps every page alive off-screen, so swiping
        // back does not rebuild a fragment's view.
        viewPager.setOffscreenPageLimit(fragments.length);
        // Tabs are created from the adapter's page titles, so the titles must be filled in before
        // this call.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Clearing the custom view restores the default look for the tab that lost
                // selection.
                tab.setCustomView(null);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.setCustomView(TabUtils.createTabView(StudyOralActivity.this, tab, R.color.text_black));
            }
        });
        // The listener is added after the first tab is already selected, so it never fires for
        // page 0; its custom view is applied by hand here.
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        tab.setCustomView(TabUtils.createTabView(StudyOralActivity.this, tab, R.color.text_black));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_oral_v4);
        initToolbar();
        initViewPager();
    }


    class StudyPagerAdapter extends FragmentPagerAdapter {

        public StudyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Only called when the fragment manager has no fragment for this position; it returns the
         * prebuilt instance for that index.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

    }
}
