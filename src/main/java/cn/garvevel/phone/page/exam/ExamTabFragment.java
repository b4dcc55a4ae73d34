package cn.garvevel.phone.page.exam;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.i0;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.k;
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

/**
 * Host screen with fourteen exam tabs in a ViewPager, plus a picker dialog that jumps straight to
 * a tab.
 */
public class ExamTabFragment extends BaseFragment{

    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View fakeStatusBar;
    private FrameLayout toMoreLayout;

    /**
     * Titles and fragments are parallel arrays: index i of each must describe the same tab, and
     * the dialog's study codes rely on this order.
     */
    private String[] tabTitles = new String[14];
    private Fragment[] tabFragments = new Fragment[14];

    @Override
    public View onCreateView(LayoutInflater inflater, @i0 ViewGroup container, @i0 Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.exam_fragment_v4, null);

        initStatusBar();
        initMoreButton();
        initTabs();

        return rootView;
    }

    private void initStatusBar() {
        fakeStatusBar = rootView.findViewById(R.id.fake_status_bar);
        StatusBarUtil.setFakeStatusBar(activity, fakeStatusBar);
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

        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        // Every page is kept alive, so switching tabs never rebuilds a fragment or loses its list
        // position.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.b(new TabLayout.e_2() {
            @Override
            public void a(TabLayout.h tab) {
            }

            @Override
            public void b(TabLayout.h tab) {
                // Custom tab views are set after this listener is registered but before any tab is
                // selected, so d() returns the view built by TabUtils.
                View tabView = tab.d();

                TextView titleTextView = tabView.findViewById(R.id.title);
                titleTextView.setTypeface(Typeface.create(titleTextView.getTypeface(), Typeface.NORMAL),Typeface.NORMAL);
                titleTextView.invalidate();

                titleTextView.setTextColor(getResources().getColor(R.color.text_grey));
                tabView.findViewById(R.id.greenView).setVisibility(View.INVISIBLE);
                tabView.findViewById(R.id.greenTriangle).setVisibility(View.INVISIBLE);
            }

            @Override
            public void c(TabLayout.h tab) {
                View tabView = tab.d();

                TextView titleTextView = tabView.findViewById(R.id.title);
                titleTextView.setTypeface(Typeface.DEFAULT_BOLD);

                titleTextView.setTextColor(getResources().getColor(R.color.text_black));
                tabView.findViewById(R.id.greenView).setVisibility(View.VISIBLE);
                tabView.findViewById(R.id.greenTriangle).setVisibility(View.VISIBLE);
            }
        });


        // Tabs exist only after setupWithViewPager, so the custom views must be attached after
        // that call.
        int count = tabLayout.getTabCount();
        for (int i = 0; i < count; i++) {
            TabLayout.h tab = tabLayout.x(i);
            tab.o(TabUtils.createTabView(context, tab));
        }

        // The first tab is selected at setup without firing the listener, so its selected style is
        // applied by hand here.
        TabLayout.h firstTab = tabLayout.x(0);
        View tabView = firstTab.d();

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
                ChannelPickerDialog channelPickerDialog = ChannelPickerDialog.newInstance();
                channelPickerDialog.show(getChildFragmentManager(), "CHANNEL");
                channelPickerDialog.setOnChannelClickListener(new ChannelPickerDialog.OnChannelClickListener() {
                    @Override
                    public void onChannelClick(int studyCode) {
                        // studyCode is used directly as a tab index; values outside 0 to 13 are
                        // ignored.
                        switch (studyCode){
                            case 0:
                                tabLayout.x(0).k();
                                break;
                            case 1:
                                tabLayout.x(1).k();
                                break;
                            case 2:
                                tabLayout.x(2).k();
                                break;
                            case 3:
                                tabLayout.x(3).k();
                                break;
                            case 4:
                                tabLayout.x(4).k();
                                break;
                            case 5:
                                tabLayout.x(5).k();
                                break;
                            case 6:
                                tabLayout.x(6).k();
                                break;
                            case 7:
                                tabLayout.x(7).k();
                                break;
                            case 8:
                                tabLayout.x(8).k();
                                break;
                            case 9:
                                tabLayout.x(9).k();
                                break;
                            case 10:
                                tabLayout.x(10).k();
                                break;
                            case 11:
                                tabLayout.x(11).k();
                                break;
                            case 12:
                                tabLayout.x(12).k();
                                break;
                            case 13:
                                tabLayout.x(13).k();
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the prebuilt fragments by position; reordering the arrays reorders the tabs.
     */
    class TabPagerAdapter extends k {

        public TabPagerAdapter(androidx.fragment.app.g fm) {
            super(fm);
        }

        @Override
        public Fragment a(int position) {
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
}
