/*
 * Builds the exam area as a tab bar over a ViewPager that holds fourteen child screens, plus a
 * picker button that jumps to a tab by number. initTabs fills tabTitles and tabFragments at
 * matching indexes, and TabPagerAdapter reads both, so the title at index i labels the fragment at
 * index i. Each tab gets a custom view from TabUtils. A selection listener switches that view's
 * title weight, title colour and green markers between the selected and unselected looks, and tab
 * 0 gets the selected look by hand. The picker dialog reports a code from 0 to 13 that selects the
 * tab with the same index.
 */
package cn.garvevel.phone.page.exam;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.page.exam_v4.letter.ExamLetterReportFragment;
import cn.garvevel.phone.page.exam_v4.phonics.ExamPhonicsFragment;
import cn.garvevel.phone.page.exam_v4.pager.errorpager.PagerTabsFragment;
import cn.garvevel.phone.page.exam_v4.pager.examlist.ExamPaperTabFragment;
import cn.garvevel.phone.page.exampager.ExamWordPagerFragment;
import cn.garvevel.phone.page.exam.pager.ExamPagerTabFragment;
import cn.garvevel.phone.page.phraseexam.PhraseExamTabFragment;
import cn.garvevel.phone.page.sentenceexam.ExamSentenceTabFragment;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TabUtils;

import com.google.android.material.tabs.TabLayout;

public class ExamTabFragment extends BaseFragment{

    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View fakeStatusBar;
    private FrameLayout toMoreLayout;

    /**
     * Both arrays are sized for fourteen tabs and must keep the same length and order, because the
     * adapter counts the fragments but looks up titles by the same position.
     */
    private String[] tabTitles = new String[14];
    private Fragment[] tabFragments = new Fragment[14];

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.exam_fragment_v4, null);

        initStatusBar();
        // initMoreButton runs before initTabs, but its listener reads tabLayout only on a click,
        // and by then initTabs has set it.
        initMoreButton();
        initTabs();

        return rootView;
    }

    private void initStatusBar() {
        // The placeholder view is handed to StatusBarUtil together with the activity.
        fakeStatusBar = rootView.findViewById(R.id.fake_status_bar);
        StatusBarUtil.initFakeStatusBar(activity, fakeStatusBar);
    }

    private void initTabs() {
        tabLayout = rootView.findViewById(R.id.mTabLayout);
        viewPager = rootView.findViewById(R.id.mViewPager);

        tabTitles[0] = "单词同步课";
        tabTitles[1] = "短语同步课";
        tabTitles[2] = "句子同步课";
        tabTitles[3] = "语法专项课";
        tabTitles[4] = "魔法字母课";
        tabTitles[5] = "魔法语法课";
        tabTitles[6] = "语音头等舱";
        tabTitles[7] = "综合测试";
        tabTitles[8] = "错题组卷";
        tabTitles[9] = "DD水平测试";
        tabTitles[10] = "单词牢记检测";
        tabTitles[11] = "短语牢记检测";
        tabTitles[12] = "句子牢记检测";
        tabTitles[13] = "语法考点检测";

        // All fourteen fragment instances are created here on each onCreateView and handed out by
        // the adapter.
        tabFragments[0] = new ExamWordFragment();
        tabFragments[1] = new PhraseExamFragment();
        tabFragments[2] = new SentenceExamFragment();
        tabFragments[3] = new ExamGrammarFragment();
        tabFragments[4] = new ExamLetterReportFragment();
        tabFragments[5] = new MagicGrammarFragment();
        tabFragments[6] = new ExamPhonicsFragment();
        tabFragments[7] = new ExamPaperTabFragment();
        tabFragments[8] = new PagerTabsFragment();
        tabFragments[9] = new ExamDdTextFragment();
        tabFragments[10] = new ExamWordPagerFragment();
        tabFragments[11] = new PhraseExamTabFragment();
        tabFragments[12] = new ExamSentenceTabFragment();
        tabFragments[13] = new ExamPagerTabFragment();

        // The child fragment manager makes the pages children of this fragment.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        // With a limit equal to the tab count, every page is within range of every other page. All
        // pages are therefore created up front and none is torn down when switching tabs.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        // setupWithViewPager creates one tab per page from getPageTitle and keeps tab selection
        // and page position in step.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Custom tab views are set after this listener is registered but before any tab is
                // selected, so getCustomView() returns the view built by TabUtils.
                View tabView = tab.getCustomView();

                TextView titleTextView = tabView.findViewById(R.id.title);
                // Typeface.create with NORMAL drops the bold set on selection, and invalidate
                // redraws the title.
                titleTextView.setTypeface(Typeface.create(titleTextView.getTypeface(), Typeface.NORMAL),Typeface.NORMAL);
                titleTextView.invalidate();

                titleTextView.setTextColor(getResources().getColor(R.color.text_grey));
                tabView.findViewById(R.id.greenView).setVisibility(View.INVISIBLE);
                tabView.findViewById(R.id.greenTriangle).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Mirrors onTabUnselected: a bold black title with the green bar and triangle
                // shown.
                View tabView = tab.getCustomView();

                TextView titleTextView = tabView.findViewById(R.id.title);
                titleTextView.setTypeface(Typeface.DEFAULT_BOLD);

                titleTextView.setTextColor(getResources().getColor(R.color.text_black));
                tabView.findViewById(R.id.greenView).setVisibility(View.VISIBLE);
                tabView.findViewById(R.id.greenTriangle).setVisibility(View.VISIBLE);
            }
        });


        // The custom views replace the default tab content. Both listener callbacks look up title,
        // greenView and greenTriangle inside them, so a tab without one would fail there.
        int count = tabLayout.getTabCount();
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(TabUtils.createTabView(context, tab));
        }

        // Tab 0 is the starting page, and nothing here fires onTabSelected for it, so the same
        // selected look is applied directly.
        TabLayout.Tab firstTab = tabLayout.getTabAt(0);
        View tabView = firstTab.getCustomView();

        TextView titleTextView = tabView.findViewById(R.id.title);
        titleTextView.setTypeface(Typeface.DEFAULT_BOLD);

        titleTextView.setTextColor(getResources().getColor(R.color.text_black));
        tabView.findViewById(R.id.greenView).setVisibility(View.VISIBLE);
        tabView.findViewById(R.id.greenTriangle).setVisibility(View.VISIBLE);
    }

    private void initMoreButton() {
        toMoreLayout = rootView.findViewById(R.id.toMore);
        toMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh dialog is built on each tap, and its listener is attached right after
                // show.
                ChannelPickerDialog channelPickerDialog = ChannelPickerDialog.newInstance();
                channelPickerDialog.show(getChildFragmentManager(), "CHANNEL");
                channelPickerDialog.setOnChannelClickListener(new ChannelPickerDialog.OnChannelClickListener() {
                    @Override
                    public void onChannelClick(int studyCode) {
                        // Each code selects the tab at the same index, e.g. 9 selects the tab
                        // holding ExamDdTextFragment, and the ViewPager follows through
                        // setupWithViewPager. Any other code is ignored.
                        switch (studyCode){
                            case 0:
                                tabLayout.getTabAt(0).select();
                                break;
                            case 1:
                                tabLayout.getTabAt(1).select();
                                break;
                            case 2:
                                tabLayout.getTabAt(2).select();
                                break;
                            case 3:
                                tabLayout.getTabAt(3).select();
                                break;
                            case 4:
                                tabLayout.getTabAt(4).select();
                                break;
                            case 5:
                                tabLayout.getTabAt(5).select();
                                break;
                            case 6:
                                tabLayout.getTabAt(6).select();
                                break;
                            case 7:
                                tabLayout.getTabAt(7).select();
                                break;
                            case 8:
                                tabLayout.getTabAt(8).select();
                                break;
                            case 9:
                                tabLayout.getTabAt(9).select();
                                break;
                            case 10:
                                tabLayout.getTabAt(10).select();
                                break;
                            case 11:
                                tabLayout.getTabAt(11).select();
                                break;
                            case 12:
                                tabLayout.getTabAt(12).select();
                                break;
                            case 13:
                                tabLayout.getTabAt(13).select();
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * As an inner class it reads the outer arrays. FragmentPagerAdapter calls getItem only for a
     * position that has no fragment yet, and receives the instance built in initTabs.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments[position];
        }

        @Override
        public int getCount() {
            // The count comes from the fragment array, and getPageTitle indexes tabTitles with the
            // same positions.
            return tabFragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
