/*
 * Hosts three ranking pages (memory beans, points and study duration) in a ViewPager linked to a
 * TabLayout. initTabs fills the parallel title and fragment arrays before the inner adapter reads
 * them by position. After setupWithViewPager builds the tabs, each tab gets a custom view whose
 * title weight, colour and green markers show whether it is selected. A selection listener
 * restyles tabs when they change, and the first tab's selected style is applied by hand.
 */
package cn.garvevel.phone.page.student_v4.rank;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.page.student_v4.rank.memorybean.MemoryBeanRankTabsFragment;
import cn.garvevel.phone.page.student_v4.rank.duration.DurationRankTabsFragment;
import cn.garvevel.phone.page.student_v4.rank.points.RankPagerFragment;
import cn.garvevel.phone.util.TabUtils;

import com.google.android.material.tabs.TabLayout;

public class StudentRankActivity extends BaseActivity {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Parallel arrays: title i labels fragment i. The adapter takes its page count from the
     * fragments array.
     */
    private String[] titles = new String[3];
    private Fragment[] fragments = new Fragment[3];

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.mTabLayout);
        viewPager = (ViewPager) findViewById(R.id.mViewPager);
        titles[0] = "记忆豆排行";
        titles[1] = "积分排行";
        titles[2] = "学习时长排行";
        fragments[0] = new MemoryBeanRankTabsFragment();
        fragments[1] = new RankPagerFragment();
        fragments[2] = new DurationRankTabsFragment();
        RankPagerAdapter adapter = new RankPagerAdapter(this.getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // With a limit of 3, all three pages stay alive, so switching tabs never tears one down
        // and rebuilds it.
        viewPager.setOffscreenPageLimit(3);
        // This creates one tab per page from getPageTitle, so the custom views can only be
        // attached afterwards.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Assumes every tab has a custom view containing title, greenView and
                // greenTriangle, as installed by the loop below.
                View view = tab.getCustomView();
                TextView textView = view.findViewById(R.id.title);
                // The typeface is re-created as NORMAL to drop the bold style that selection
                // applied.
                textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
                textView.invalidate();
                textView.setTextColor(getResources().getColor(R.color.text_grey));
                view.findViewById(R.id.greenView).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.greenTriangle).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView textView = view.findViewById(R.id.title);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textView.setTextColor(getResources().getColor(R.color.text_black));
                view.findViewById(R.id.greenView).setVisibility(View.VISIBLE);
                view.findViewById(R.id.greenTriangle).setVisibility(View.VISIBLE);
            }
        });

        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Replaces each tab's default content with a view built by TabUtils. The listener
            // relies on these views for styling.
            tab.setCustomView(TabUtils.createTabView(StudentRankActivity.this, tab));
        }
        // Tab 0 is already selected before the listener and custom views exist, so its selected
        // look is applied here by hand.
        View view = tabLayout.getTabAt(0).getCustomView();
        TextView textView = view.findViewById(R.id.title);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(getResources().getColor(R.color.text_black));
        view.findViewById(R.id.greenView).setVisibility(View.VISIBLE);
        view.findViewById(R.id.greenTriangle).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_rank_v4);

        initToolbar();
        initTabs();
    }

    /**
     * A non-static inner class, so it can read the activity's titles and fragments arrays
     * directly.
     */
    class RankPagerAdapter extends FragmentPagerAdapter {

        public RankPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the pre-built instances. FragmentPagerAdapter calls getItem only when it has
            // no fragment yet for that position.
            return fragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

}
