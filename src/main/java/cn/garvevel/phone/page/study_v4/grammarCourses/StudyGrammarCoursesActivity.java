/*
 * Shows a screen with two swipeable pages, a grammar review page and a grammar plan page, each
 * paired with a tab. onCreate sets the layout first, then runs initToolbar and initTabs, which
 * look up views and so must follow setContentView. initTabs fills the title and fragment arrays,
 * hands them to the inner pager adapter, links the TabLayout to the ViewPager, and swaps a custom
 * tab view in on selection and out on deselection. selectTab lets callers switch pages by index.
 */
package cn.garvevel.phone.page.study_v4.grammarCourses;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.page.study_v4.grammarCourses.plan.StudyGrammarPlanFragment;
import cn.garvevel.phone.page.study_v4.grammarCourses.review.GrammarReviewFragment;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TabUtils;

import com.google.android.material.tabs.TabLayout;

public class StudyGrammarCoursesActivity extends BaseActivity {

    /**
     * These are indices into tabTitles and tabFragments and also the tab positions, so they fix
     * the page order with review first.
     */
    public static final int TAB_REVIEW = 0;
    public static final int TAB_PLAN = 1;

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Both arrays have size 2 to match the TAB_ constants, and the adapter takes its count and
     * titles from them.
     */
    private String[] tabTitles = new String[2];
    private Fragment[] tabFragments = new Fragment[2];

    private void initToolbar() {
        View fakeStatusBar = findViewById(R.id.fake_status_bar);
        StatusBarUtil.initFakeStatusBar(this, fakeStatusBar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Paints the system status bar white and switches it to light mode, which uses dark icons
        // so they stay visible on white.
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white),0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    //初始化
    private void initTabs() {
        //tablayout初始化
        tabLayout = findViewById(R.id.mTabLayout);
        //viewpager初始化
        viewPager = findViewById(R.id.mViewPager);

        //标题
        tabTitles[TAB_REVIEW] = "语法知识库";
        tabTitles[TAB_PLAN] =  "语法学习";

        //页面
        tabFragments[TAB_REVIEW] = new GrammarReviewFragment();
        tabFragments[TAB_PLAN] =  new StudyGrammarPlanFragment();

        //页面适配器
        GrammarPagerAdapter adapter = new GrammarPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        //设置
        viewPager.setOffscreenPageLimit(3);
        // Creates one tab per adapter page, with labels taken from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        // Only the selected tab carries the view built by TabUtils. Deselecting a tab removes that
        // view so its default view shows again.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.setCustomView(null);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.setCustomView(TabUtils.createTabView(StudyGrammarCoursesActivity.this, tab, R.color.text_black));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The listener only fires on later changes, so the tab already selected at index 0 gets
        // its custom view here.
        TabLayout.Tab tabLayoutTabAt = tabLayout.getTabAt(0);
        tabLayoutTabAt.setCustomView(TabUtils.createTabView(StudyGrammarCoursesActivity.this, tabLayoutTabAt, R.color.text_black));
    }

    /**
     * code is a tab index such as TAB_PLAN. Because of setupWithViewPager, selecting the tab also
     * moves the ViewPager.
     */
    public void selectTab(int code) {
        TabLayout.Tab tabLayoutTabAt = tabLayout.getTabAt(code);
        tabLayoutTabAt.select();
    }

    //页面适配器
    class GrammarPagerAdapter extends FragmentPagerAdapter {

        public GrammarPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments[position];
        }

        @Override
        public int getCount() {
            return tabFragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_grammar_courses_v4);
        initToolbar();

        initTabs();
    }

}
