/*
 * An activity shows two tabs in a ViewPager, a grammar review page and a reading plan page, under
 * a toolbar whose back button finishes it. onCreate sets the layout, then runs initToolbar,
 * initStudyModeViews and initTabs in that order. initTabs depends on the study-mode views already
 * being found, because it calls updateStudyModeVisibility. The selected tab gets a custom title
 * view, and the study-mode entry is shown only on the second tab, labeled from the session's read
 * mode.
 */
package cn.garvevel.phone.page.study_v4.read;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import session.UserSession;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.page.study_v4.read.plan.StudyReadPlanFragment;
import cn.garvevel.phone.page.study_v4.read.review.GrammarReviewFragment;
import cn.garvevel.phone.util.TabUtils;

import com.google.android.material.tabs.TabLayout;
import cn.garvevel.phone.util.StatusBarUtil;

/**
 * 阅读学习入口Activity
 */
public class StudyReadActivity extends BaseActivity {
    private Toolbar toolbar;
    private LinearLayout studyModeEntry;
    private LinearLayout studyModeLayout;
    private TextView studyModeTypeView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * titles and pages are paired by index; the adapter's count comes from pages.length, so both
     * arrays must stay the same size.
     */
    private String[] titles = new String[2];
    private Fragment[] pages = new Fragment[2];

    public static final int MODE_HIDDEN = 0;
    public static final int MODE_VISIBLE = 1;

    /**
     * 初始化标题栏
     */
    private void initToolbar() {
        // 沉浸模式支持
        StatusBarUtil.initFakeStatusBar(StudyReadActivity.this, findViewById(R.id.fake_status_bar));
        //处理Toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A white status bar with alpha 0 plus light mode gives dark status icons that stay
        // readable on white.
        com.jaeger.library.StatusBarUtil.setColor(StudyReadActivity.this, getResources().getColor(R.color.white), 0); //状态栏纯白
        com.jaeger.library.StatusBarUtil.setLightMode(StudyReadActivity.this);
    }

    /**
     * 简易模式或完整模式切换
     */
    private void initStudyModeViews() {
        studyModeEntry = findViewById(R.id.toStudyMode);
        studyModeLayout = findViewById(R.id.studyModeLay);
        studyModeTypeView = findViewById(R.id.studyModeType);
    }


    /**
     * 标签栏控制
     */
    private void initTabs() {
        tabLayout = findViewById(R.id.mTabLayout);
        viewPager = findViewById(R.id.mViewPager);

        // 标题
        titles[0] = "阅读知识库";
        titles[1] = "阅读学习";

        // 添加Fragment
        pages[0] = new GrammarReviewFragment();
        pages[1] = new StudyReadPlanFragment();

        // 设置Fragment的标签
        ReadPagerAdapter adapter = new ReadPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // A limit of 3 exceeds the two pages, so both fragments are kept alive once created.
        viewPager.setOffscreenPageLimit(3);
        // The tabs are built from the adapter's getPageTitle values.
        tabLayout.setupWithViewPager(viewPager);

        // 点击切换不同Fragment，重绘不同样式
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // A tab that is no longer selected drops its custom view and falls back to the
                // default tab title.
                tab.setCustomView(null);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.setCustomView(TabUtils.createTabView(StudyReadActivity.this, tab, R.color.text_black));
                // 对选中的Fragment进行控制：是否显示简易或完整模式
                updateStudyModeVisibility(tabLayout.getSelectedTabPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // 让初始的Fragment Title 重绘
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        tab.setCustomView(TabUtils.createTabView(this, tab, R.color.text_black));
        // 阅读模式是否显示/隐藏
        updateStudyModeVisibility(0);
    }

    private void updateStudyModeVisibility(int position) {
        // Position 0 hides the study-mode entry and position 1 shows it; any other position leaves
        // its visibility unchanged.
        switch (position) {
            case 0:
                studyModeEntry.setVisibility(View.GONE);
                break;
            // 显示当前学习模式
            case 1:
                studyModeEntry.setVisibility(View.VISIBLE);
                // Read mode 0 shows the light-mode label; any other value shows the full-mode
                // label.
                if (UserSession.getInstance().getStudyReadMode() == 0) {
                    studyModeTypeView.setText("轻模式");
                } else {
                    studyModeTypeView.setText("全模式");
                }
                break;
        }
    }

    class ReadPagerAdapter extends FragmentPagerAdapter {
        public ReadPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int i) {
            // Returns the fragments built in initTabs rather than creating new ones.
            return pages[i];
        }
        @Override
        public int getCount() {
            return pages.length;
        }
        @Override
        public CharSequence getPageTitle(int i) {
            return titles[i];
        }
    }

    /**
     * 切换到指定标签
     */
    public void selectTab(int index) {
        // index must be 0 or 1; getTabAt returns null for other values, and this call then throws
        // NullPointerException.
        tabLayout.getTabAt(index).select();
    }
    //----------------------------------------------
    // 🔥覆写相关方法
    //----------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the init methods, which look up their views with
        // findViewById.
        setContentView(R.layout.study_read_v4);

        initToolbar();
        initStudyModeViews();
        initTabs();
    }
}
