/*
 * Hosts three grammar course pages, for primary, junior high and senior high school, in a
 * ViewPager linked to a TabLayout. Each page is a StudyGrammarMagicFragment set to its own level.
 * onCreate sets the layout, then styles the toolbar and status bar, then builds the tabs. The
 * titles and fragments arrays share indexes, so each tab title matches its page. The selected tab
 * shows a custom view in black text and loses it once unselected.
 */
package cn.garvevel.phone.page.study_v4.grammar;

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
import cn.garvevel.phone.util.StatusBarUtil;

public class StudyGrammarActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private String[] titles = new String[3];
    private Fragment[] fragments = new Fragment[3];
    private Toolbar toolbar;

    private void setupToolbar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // White status bar with alpha 0, so no extra translucent overlay; light mode then turns
        // its icons dark so they stay visible on white.
        com.jaeger.library.StatusBarUtil.setColor(StudyGrammarActivity.this, getResources().getColor(R.color.white), 0); // 设置状态栏颜色
        com.jaeger.library.StatusBarUtil.setLightMode(this);

    }

    private void setupTabs() {
        tabLayout = (TabLayout) findViewById(R.id.mTabLayout);
        viewPager = (ViewPager) findViewById(R.id.mViewPager);
        titles[0] = "小学语法课";
        titles[1] = "初中语法课";
        titles[2] = "高中语法课";

        fragments[0] = new  StudyGrammarMagicFragment().setLevel(StudyGrammarMagicFragment.TYPE_ONE);
        fragments[1] = new  StudyGrammarMagicFragment().setLevel(StudyGrammarMagicFragment.TYPE_TWO);
        fragments[2] = new  StudyGrammarMagicFragment().setLevel(StudyGrammarMagicFragment.TYPE_THREE);

        GrammarPagerAdapter pagerAdapter = new GrammarPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 covers every other page from any position, so all three pages stay attached
        // while swiping.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.setCustomView(null);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.setCustomView(TabUtils.createTabView(StudyGrammarActivity.this, tab, R.color.text_black));
            }
        });
        // The listener is added after setupWithViewPager has already selected tab 0, so it never
        // fires for that first tab; its custom view is set here by hand.
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        tab.setCustomView(TabUtils.createTabView(StudyGrammarActivity.this, tab, R.color.text_black));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_grammar_v4);
        setupToolbar();
        setupTabs();
    }

    class GrammarPagerAdapter extends FragmentPagerAdapter {
        public GrammarPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in setupTabs rather than creating new ones.
            return fragments[position];
        }
        @Override
        public int getCount() {
            return fragments.length;
        }
    }
}
