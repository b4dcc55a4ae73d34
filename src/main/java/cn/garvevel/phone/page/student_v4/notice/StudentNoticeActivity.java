/*
 * Hosts two notice lists, system messages and campus announcements, in a ViewPager with matching
 * tabs. The intent extra picks which tab opens first, and the campus tab is the default.
 * TAB_SYSTEM and TAB_CAMPUS also serve as indexes into titles, fragments and the tab strip, so
 * they must stay 0 and 1.
 */
package cn.garvevel.phone.page.student_v4.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.util.TabUtils;

import com.google.android.material.tabs.TabLayout;

/**
 * 消息通知
 */
public class StudentNoticeActivity extends BaseActivity {
    /**
     * NoticeListFragment also uses this key to save its own pager type.
     */
    public static final String EXTRA_PAGER_TYPE = "pager_type"; // 页面类型
    public static final int TAB_SYSTEM = 0; // tab 系统消息
    public static final int TAB_CAMPUS = 1; // tab 校区公告

    /**
     * 页面类型
     * 0 系统消息
     * 1 校区公告
     */
    private int pagerType = 0;
    /**
     * Both arrays have a size of 2 and are indexed by TAB_SYSTEM and TAB_CAMPUS.
     */
    private String[] titles = new String[2]; // tab 标题
    private Fragment[] fragments = new Fragment[2]; // tab 对应的 fragment

    // view
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_notice_v4);

        readIntent();
        initToolbar();
        initPager();
    }

    private void readIntent() {
        Intent intent = getIntent();
        // A missing extra opens the campus tab. The value must be 0 or 1, because initPager passes
        // it to getTabAt.
        pagerType = intent.getIntExtra(EXTRA_PAGER_TYPE, TAB_CAMPUS);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initPager() {
        // get views
        tabLayout = (TabLayout) findViewById(R.id.mTabLayout);
        viewPager = (ViewPager) findViewById(R.id.mViewPager);

        // 初始化数据
        titles[TAB_SYSTEM] = "系统消息";
        titles[TAB_CAMPUS] = "校区公告";
        // Each fragment learns its tab here before it is attached. After recreation, it reads the
        // value back from its saved state instead.
        fragments[TAB_SYSTEM] = new NoticeListFragment().setPagerType(TAB_SYSTEM);
        fragments[TAB_CAMPUS] = new NoticeListFragment().setPagerType(TAB_CAMPUS);

        // 处理
        NoticePagerAdapter pagerAdapter = new NoticePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // There are only two pages, so a limit of 3 keeps both fragments alive. Switching tabs
        // therefore does not recreate their views and reload page one.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The selected tab gets a custom view built by TabUtils, and deselecting a tab
                // removes its custom view.
                tab.setCustomView(null);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.setCustomView(TabUtils.createTabView(StudentNoticeActivity.this, tab, R.color.text_black));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // getTabAt returns null for an index outside 0 to 1, so pagerType must be one of the two
        // tab constants.
        tabLayout.getTabAt(pagerType).select();
    }

    /**
     * Serves the prebuilt fragments by position. After recreation, the FragmentManager may reuse
     * restored fragment instances instead of calling getItem.
     */
    class NoticePagerAdapter extends FragmentPagerAdapter {

        public NoticePagerAdapter(FragmentManager fm) {
            super(fm);
        }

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
