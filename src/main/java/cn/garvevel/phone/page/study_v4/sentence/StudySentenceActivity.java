/*
 * Hosts three sentence-study pages as swipeable fragments under a tab strip, and opens on the page
 * the caller asks for. onCreate reads the intent extras first, because the plan page is built with
 * the course and plan ids. It then sets up the toolbar and the tabs. Each tab label is a custom
 * TextView that the selection listener restyles: the selected tab gets 20sp fake-bold text and the
 * others 16sp. All three fragments are created up front, and an inner adapter hands them to the
 * pager from the shared arrays.
 */
package cn.garvevel.phone.page.study_v4.sentence;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.page.study_v4.sentence.exam.SentenceExamFragment;
import cn.garvevel.phone.page.study_v4.sentence.plan.StudySentencePlanFragment;
import cn.garvevel.phone.page.study_v4.sentence.review.StudySentenceReviewHome;
import cn.garvevel.phone.util.StatusBarUtil;

import com.google.android.material.tabs.TabLayout;

public class StudySentenceActivity extends BaseActivity {

    /**
     * 标题
     */
    private Toolbar toolbar;

    /**
     * 切换状态
     */
    private TabLayout tabLayout;

    /**
     * tab
     */
    private ViewPager viewPager;

    /**
     * Tab 标题
     */
    private String[] tabTitles = new String[3];

    /**
     * Tab 的内容
     */
    private Fragment[] tabFragments = new Fragment[3];

    /**
     * 被选中的tab
     */
    private int selectedTab = 0;

    /**
     * 学习课程Id
     */
    private String studyCourseId = "0";

    /**
     * 计划 ID
     */
    private String planId = "0";



    /**
     *  加载 Intent 数据
     */
    private void loadIntentData() {
        // pageCode falls back to 0, the first tab, when absent. It must be 0 to 2 because initTabs
        // indexes the tabs with it.
        selectedTab = getIntent().getIntExtra("pageCode",0);
        studyCourseId = getIntent().getStringExtra("studyCourseId");
        planId = getIntent().getStringExtra("planId");
    }

    private void initToolbar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon acts as back by finishing this activity.
                finish();
            }
        });
        // Paints the system status bar white and switches its icons to the dark variant so they
        // stay visible on white.
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    /**
     * 初始化Tabs
     */
    private void initTabs() {
        tabLayout = findViewById(R.id.mTabLayout);
        viewPager = findViewById(R.id.mViewPager);

        // Tab 标题
        tabTitles[0] = "句子复习";
        tabTitles[1] = "句子学习";
        tabTitles[2] = "同步检测";
        // Tab 的内容
        tabFragments[0] = new StudySentenceReviewHome();
        // Only the plan page receives the ids read in loadIntentData, which is why onCreate loads
        // them before this method runs.
        tabFragments[1] = new StudySentencePlanFragment().setStudyIds(studyCourseId,this.planId);
        tabFragments[2] = new SentenceExamFragment();

        // Tab 内容适配器
        PageAdapter pageAdapter = new PageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);
        // With three pages, a limit of 3 keeps every fragment attached, so swiping between tabs
        // does not destroy any page's view.
        viewPager.setOffscreenPageLimit(3);

        // 绑定状态
        tabLayout.setupWithViewPager(viewPager);
        // 切换
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The cast relies on the loop below having installed a TextView as every tab's
                // custom view before any selection change fires.
                TextView view = (TextView)tab.getCustomView();
                // 未选中时字体大小为16
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

                view.setTextColor(getResources().getColor(R.color.text_black));
                view.setTypeface(Typeface.create(view.getTypeface(),0),0);
                view.invalidate();
                view.setTextColor(getResources().getColor(R.color.text_black));
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView view = (TextView)tab.getCustomView();
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
                view.setTextColor(getResources().getColor(R.color.text_black));
                view.getPaint().setFakeBoldText(true);

                // 记录被选中的
                selectedTab = tabLayout.getSelectedTabPosition();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                return;
            }
        });

        // setupWithViewPager has already created one tab per adapter page, titled from
        // getPageTitle. This loop swaps each default label for a 16sp TextView with the same text.
        int tabCount = tabLayout.getTabCount();
        for(int i = 0; i < tabCount; i++){
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            TextView view = new TextView(this);

            view.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            view.setTextColor(getResources().getColor(R.color.text_black));
            view.setText(tab.getText());
            view.setTypeface(Typeface.create(view.getTypeface(),0),0);
            view.invalidate();
            view.setTextColor(getResources().getColor(R.color.text_black));
            tab.setCustomView(view);
        }

        // The listener has not fired for the tab chosen by pageCode, so its label is enlarged and
        // bolded here. setCurrentItem then moves the pager, and for a nonzero index the listener
        // restyles both the old and the new tab.
        TextView view = (TextView)tabLayout.getTabAt(selectedTab).getCustomView();
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        view.setTextColor(getResources().getColor(R.color.text_black));
        view.getPaint().setFakeBoldText(true);
        viewPager.setCurrentItem(selectedTab);

    }



    /**
     * Serves the prebuilt fragments by position; the page count is the length of tabFragments,
     * which is 3.
     */
    class PageAdapter extends FragmentPagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return tabFragments[i];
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
        // The layout must be set before the init methods, which look up its views.
        setContentView(R.layout.study_sentence_v4);


        // 加载 Intent 数据
        loadIntentData();

        // 初始化标题
        initToolbar();
        // 初始化 Tabs
        initTabs();
    }
}
