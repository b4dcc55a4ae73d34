/*
 * Hosts four tabs of reported errors, one each for words, phrases, sentences and exam questions,
 * each backed by a WrongQuestionFragment told its type through setPagerType. The pager_type extra
 * chooses which tab opens first. Tab headers use custom views. A tab-selected listener moves bold
 * black text and the green markers from the old tab to the new one.
 */
package cn.garvevel.phone.page.student_v4.wrong;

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
import cn.garvevel.phone.util.TabUtils;

import com.google.android.material.tabs.TabLayout;

public class StudentWrongActivity extends BaseActivity {

    /**
     * Intent extra key for the starting tab; the fragments also use it as their saved-state key.
     */
    public static final String EXTRA_PAGER_TYPE = "pager_type";

    /**
     * These values double as tab indexes and fragment types, so their order must match the order
     * of tabTitles and fragments.
     */
    public static final int TYPE_WORD = 0;
    public static final int TYPE_PHRASE = 1;
    public static final int TYPE_SENTENCE = 2;
    public static final int TYPE_EXAM = 3;

    // 默认页
    private int pagerType = TYPE_WORD;

    private Toolbar toolbar;

    private TabLayout tabLayout;

    private ViewPager viewPager;

    /**
     * Filled in initTabs; index i of both arrays describes the same tab.
     */
    private String[] tabTitles = new String[4];

    private Fragment[] fragments = new Fragment[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_wrong_v4);

        readPagerType();
        initToolbar();
        initTabs();
    }

    private void readPagerType() {
        // No range check is done: a value outside 0 to 3 makes tabLayout.getTabAt(pagerType) fail further
        // down.
        this.pagerType = getIntent().getIntExtra(EXTRA_PAGER_TYPE, TYPE_WORD);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initTabs() {
        tabLayout = findViewById(R.id.mTabLayout);
        viewPager = findViewById(R.id.mViewPager);

        tabTitles[0] = "单词";
        tabTitles[1] = "短语";
        tabTitles[2] = "句子";
        tabTitles[3] = "试题";

        // The fragments are created once and handed out by the adapter. After the system recreates
        // the activity, the fragment manager restores existing fragments instead of calling
        // getItem, which is why each fragment saves its own type.
        fragments[0] = new WrongQuestionFragment().setPagerType(TYPE_WORD);
        fragments[1] = new WrongQuestionFragment().setPagerType(TYPE_PHRASE);
        fragments[2] = new WrongQuestionFragment().setPagerType(TYPE_SENTENCE);
        fragments[3] = new WrongQuestionFragment().setPagerType(TYPE_EXAM);

        WrongPagerAdapter pagerAdapter = new WrongPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 with four pages keeps every page alive. All four fragments are created and
        // start loading when the activity opens, and switching tabs never rebuilds a list.
        viewPager.setOffscreenPageLimit(3);
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, so custom views can
        // only be attached after this call.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // 恢复未选中样式
                View selcetView= tab.getCustomView();
                TextView title = selcetView.findViewById(R.id.title);
                // Typeface.create with NORMAL drops the bold typeface set on selection.
                title.setTypeface(Typeface.create(title.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
                title.invalidate();
                title.setTextColor(getResources().getColor(R.color.text_grey));
                selcetView.findViewById(R.id.greenView).setVisibility(View.INVISIBLE);
                selcetView.findViewById(R.id.greenTriangle).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 设置选中样式
                View selcetView= tab.getCustomView();
                TextView title = selcetView.findViewById(R.id.title);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                title.setTextColor(getResources().getColor(R.color.text_black));
                selcetView.findViewById(R.id.greenView).setVisibility(View.VISIBLE);
                selcetView.findViewById(R.id.greenTriangle).setVisibility(View.VISIBLE);
            }
        });

        // Each tab gets its custom header view; both listener methods find the title and the green
        // markers through this view.
        int count = tabLayout.getTabCount();
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(TabUtils.createTabView(this, tab));
        }

        // The starting tab is styled by hand because, when pagerType is 0, that tab is already
        // selected and select() only fires onTabReselected, which does nothing. For any other
        // type, select() fires onTabUnselected on tab 0 and onTabSelected on the new tab.
        View selcetView= tabLayout.getTabAt(pagerType).getCustomView();
        TextView title = selcetView.findViewById(R.id.title);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(getResources().getColor(R.color.text_black));
        selcetView.findViewById(R.id.greenView).setVisibility(View.VISIBLE);
        selcetView.findViewById(R.id.greenTriangle).setVisibility(View.VISIBLE);

        tabLayout.getTabAt(pagerType).select();
    }

    /**
     * Serves the prebuilt fragments and titles by position; the count is four, the size of the
     * fragments array.
     */
    class WrongPagerAdapter extends FragmentPagerAdapter {

        public WrongPagerAdapter(FragmentManager fm) {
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
            return tabTitles[position];
        }
    }
}
