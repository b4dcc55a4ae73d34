/*
 * Hosts four phrase pages in a ViewPager tied to a TabLayout, and opens on the page index given by
 * the launching intent. onCreate sets the layout first, then reads the extras, then builds the
 * toolbar and tabs. That order matters because the plan fragment is built with the course and plan
 * ids, and the starting tab comes from the intent. The titles and fragments arrays are filled
 * together by index and back the pager adapter, while currentTab follows whichever tab the user
 * selects.
 */
package cn.garvevel.phone.page.study_v4.phrase;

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
import cn.garvevel.phone.page.study_v4.phrase.enter.ExamListFragment;
import cn.garvevel.phone.page.study_v4.phrase.exam.StudyPhraseExamList;
import cn.garvevel.phone.page.study_v4.phrase.plan.StudyPhrasePlanFragment;
import cn.garvevel.phone.page.study_v4.phrase.review.StudyPhraseReviewFragment;
import cn.garvevel.phone.util.StatusBarUtil;

import com.google.android.material.tabs.TabLayout;

/**
 * 短语学习、复习、检测
 */
public class StudyPhraseActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Toolbar toolbar;

    /**
     * These two arrays run in parallel: index i holds the title and the fragment of page i, and
     * the adapter count is taken from fragments.length.
     */
    private String[] titles = new String[4];
    private Fragment[] fragments = new Fragment[4];
    /**
     * Index of the page to show first, later updated to the selected tab; valid values are 0 to 3.
     */
    private int currentTab = 0;

    private String studyCourseId = "0";
    private String planId = "0";

    /**
     * pageCode falls back to 0 when absent, while the two string extras replace the "0" defaults
     * with whatever the intent holds, null when a key is missing.
     */
    private void readIntentExtras() {
        currentTab = getIntent().getIntExtra("pageCode", 0);
        studyCourseId = getIntent().getStringExtra("studyCourseId");
        planId = getIntent().getStringExtra("planId");
    }

    private void initToolbar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        toolbar = findViewById(R.id.toolbar);
        // The navigation icon closes the activity; the status bar is then colored white and put in
        // light mode.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private void initTabs() {

        tabLayout = findViewById(R.id.mTabLayout);
        viewPager = findViewById(R.id.mViewPager);

        titles[0] = "短语复习";
        titles[1] = "短语学习";
        titles[2] = "同步检测";
        titles[3] = "入学检测";

        // Each fragment is created once here and the adapter returns these same instances; only
        // the plan page receives the course and plan ids.
        fragments[0] = new StudyPhraseReviewFragment();
        fragments[1] = (new StudyPhrasePlanFragment()).setCourseAndPlan(studyCourseId, planId);
        fragments[2] = new StudyPhraseExamList();
        fragments[3] = new ExamListFragment();

        PhrasePagerAdapter adapter = new PhrasePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // With four pages, a limit of 3 keeps every other page alive from any position, so
        // switching tabs does not rebuild their views.
        viewPager.setOffscreenPageLimit(3);

        // Creates one tab per adapter page titled by getPageTitle; the custom-view loop below
        // depends on these tabs already existing.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Unselected style: 16sp, black, normal typeface; the cast relies on every tab
                // carrying the TextView set in the loop below.
                TextView currentTabText = (TextView) tab.getCustomView();
                currentTabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                currentTabText.setTextColor(getResources().getColor(R.color.text_black));

                currentTabText.setTypeface(Typeface.create(currentTabText.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
                currentTabText.invalidate();
                currentTabText.setTextColor(getResources().getColor(R.color.text_black));
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView currentTabText = (TextView) tab.getCustomView();
                currentTabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                currentTabText.setTextColor(getResources().getColor(R.color.text_black));
                currentTabText.getPaint().setFakeBoldText(true);

                // Records the selected position so currentTab always matches the visible page.
                currentTab = tabLayout.getSelectedTabPosition();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Replaces each tab's default view with a TextView holding the same title in the
        // unselected style, which the listener casts back.
        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            TextView textView = new TextView(this);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setTextColor(getResources().getColor(R.color.text_black));
            textView.setText(tab.getText());
            textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
            textView.invalidate();
            textView.setTextColor(getResources().getColor(R.color.text_black));
            tab.setCustomView(textView);
        }

        //选中 pageCode 指定的tab
        TextView currentTabText = (TextView) tabLayout.getTabAt(currentTab).getCustomView();
        // Tab 0 was already selected when setupWithViewPager ran, before the listener existed, so
        // the starting tab is styled by hand; with pageCode 2, tab 2 gets 20sp fake-bold and
        // setCurrentItem(2) then moves the pager there.
        currentTabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        currentTabText.setTextColor(getResources().getColor(R.color.text_black));
        currentTabText.getPaint().setFakeBoldText(true);
        viewPager.setCurrentItem(currentTab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.study_phrase_v4);

        readIntentExtras();
        initToolbar();
        initTabs();
    }

    /**
     * Serves the prebuilt fragments and titles by position; getItem never creates a new fragment.
     */
    class PhrasePagerAdapter extends FragmentPagerAdapter {
        public PhrasePagerAdapter(FragmentManager fm) {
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
