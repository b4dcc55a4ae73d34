/*
 * Hosts two writing pages in a ViewPager linked to a TabLayout: the review page at TAB_KNOWLEDGE
 * and the study plan at TAB_STUDY. onCreate sets the layout, then the toolbar, then the tabs. The
 * two fragments are built once in initTabs and the adapter returns those same instances. The
 * selected tab shows a custom view, and deselected tabs drop it.
 */
package cn.garvevel.phone.page.study_v4.write;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.page.study_v4.write.plan.StudyWritePlanFragment;
import cn.garvevel.phone.page.study_v4.write.review.StudyWriteReview;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TabUtils;

import com.google.android.material.tabs.TabLayout;

//写作学习页面
public class StudyWriteActivity extends BaseActivity {
    /**
     * Indexes into pageFragments and tab positions; titles are set in the same order.
     */
    public static final int TAB_KNOWLEDGE = 0;
    public static final int TAB_STUDY = 1;

    private TabLayout tabLayout;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private String[] tabTitles = new String[2];
    /**
     * Parallel to tabTitles; its length of 2 is the page count the adapter reports.
     */
    private Fragment[] pageFragments = new Fragment[2];

    private void initToolbar(){
        //设置头部状态栏
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));

        toolbar = findViewById(R.id.toolbar);
        // The toolbar's navigation button closes the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        com.jaeger.library.StatusBarUtil.setColor(this,getResources().getColor(R.color.white),0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private void initTabs(){
        tabLayout = findViewById(R.id.mTabLayout);
        viewPager = findViewById(R.id.mViewPager);

        //初始化tab标题和页面内容
        tabTitles[0] = "写作知识库";
        tabTitles[1] = "写作学习";

        pageFragments[TAB_KNOWLEDGE] = new StudyWriteReview();
        pageFragments[TAB_STUDY] = new StudyWritePlanFragment();

        WritePagerAdapter writePagerAdapter = new WritePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(writePagerAdapter);
        // A limit of 3 exceeds the two pages, so both stay attached while switching.
        viewPager.setOffscreenPageLimit(3);

        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Removing the custom view lets the tab fall back to its default title look.
                tab.setCustomView(null);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.setCustomView(TabUtils.createTabView(StudyWriteActivity.this, tab, R.color.text_black));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        //最开始选中第0项
        TabLayout.Tab tabAt = tabLayout.getTabAt(0);
        tabAt.setCustomView(TabUtils.createTabView(this, tabAt, R.color.text_black));
    }

    /**
     * Needs initTabs to have run; index should be TAB_KNOWLEDGE or TAB_STUDY, since getTabAt
     * returns null out of range.
     */
    public void selectTab(int index){
        TabLayout.Tab tabAt = tabLayout.getTabAt(index);
        tabAt.select();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_write_v4);
        initToolbar();
        initTabs();
    }

    /**
     * Viewpager内容管理
     */
    class WritePagerAdapter extends FragmentPagerAdapter {

        public WritePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance rather than creating a new fragment per call.
            return pageFragments[position];
        }

        @Override
        public int getCount() {
            return pageFragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
