/*
 * Builds the learning-report screen: a tab strip over a swipeable pager of nine report pages, plus
 * a button that opens a full-screen channel picker for jumping to one of them. onCreateView
 * inflates the layout, then sets up the fake status bar, the picker button and the tabs, in that
 * order. The title and page arrays are filled in parallel, so index i of each describes the same
 * tab, and the adapter reads both by position. Tab styling is applied by hand to custom tab views:
 * the selected tab gets bold black text and visible green markers, and the others get grey normal
 * text with the markers hidden.
 */
package cn.garvevel.phone.page.report_v4;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.page.report_v4.grammarpager.GrammarReportFragment;
import cn.garvevel.phone.page.report_v4.lesson.ReportLessonFragment;
import cn.garvevel.phone.page.report_v4.natural.NaturalReportFragment;
import cn.garvevel.phone.page.report_v4.oral.ReportOralFragment;
import cn.garvevel.phone.page.report_v4.phrasepager.PhraseReportFragment;
import cn.garvevel.phone.page.report_v4.read.ReportReadFragment;
import cn.garvevel.phone.page.report_v4.sentencepager.SentenceReportFragment;
import cn.garvevel.phone.page.report_v4.wordreport.WordReportTabsFragment;
import cn.garvevel.phone.page.report_v4.write.ReportWriteFragment;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TabUtils;

import com.google.android.material.tabs.TabLayout;

/**
 * 学习报告Tab
 */
public class ReportTabFragment extends BaseFragment {

  private FrameLayout moreLayout;
  private View fakeStatusBar;
  private View rootView;
  private TabLayout tabLayout;
  private ViewPager viewPager;
  /**
   * Both arrays must keep the same length and order, because getCount uses fragments.length while
   * getPageTitle indexes titles; the picker's code-to-tab mapping also assumes positions 0 to 8.
   */
  private String[] titles = new String[9];
  private Fragment[] fragments = new Fragment[9];

  private void initStatusBar() {
    fakeStatusBar = rootView.findViewById(R.id.fake_status_bar);
    StatusBarUtil.initFakeStatusBar(activity, fakeStatusBar);
  }

  private void initTabs() {

    tabLayout = (TabLayout) rootView.findViewById(R.id.mTabLayout);
    viewPager = (ViewPager) rootView.findViewById(R.id.mViewPager);

    titles[0] = "单词同步课";
    titles[1] = "短语同步课";
    titles[2] = "句子同步课";
    titles[3] = "课文同步课";
    titles[4] = "语法专项课";
    titles[5] = "阅读专项课";
    titles[6] = "写作专项课";
    titles[7] = "口语大师课";
    titles[8] = "自然拼读课";

    fragments[0] = new WordReportTabsFragment();
    fragments[1] = new PhraseReportFragment();
    fragments[2] = new SentenceReportFragment();
    fragments[3] = new ReportLessonFragment();
    fragments[4] = new GrammarReportFragment();
    fragments[5] = new ReportReadFragment();
    fragments[6] = new ReportWriteFragment();
    fragments[7] = new ReportOralFragment();
    fragments[8] = new NaturalReportFragment();


    // The pages are nested inside this fragment, so they are managed by the child fragment manager
    // rather than the activity's.
    ReportPagerAdapter reportPagerAdapter = new ReportPagerAdapter(getChildFragmentManager());
    viewPager.setAdapter(reportPagerAdapter);
    // Pages more than six positions from the current one have their views released; for example,
    // while page 0 shows, pages 7 and 8 are rebuilt when the user reaches them.
    viewPager.setOffscreenPageLimit(6);
    // setupWithViewPager creates one tab per page from getPageTitle and replaces any existing
    // tabs, so the custom views have to be attached after this call. It also selects tab 0 before
    // the listener below is added.
    tabLayout.setupWithViewPager(viewPager);
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        // The custom view is non-null here because the loop below gives every tab one before any
        // later selection change can fire this callback.
        View _tab = tab.getCustomView();
        TextView _textView = _tab.findViewById(R.id.title);
        // Rebuilding the typeface from the current one with NORMAL style removes the bold that
        // onTabSelected applied.
        _textView.setTypeface(Typeface.create(_textView.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
        _textView.invalidate();
        _textView.setTextColor(getResources().getColor(R.color.text_grey));
        _tab.findViewById(R.id.greenView).setVisibility(View.INVISIBLE);
        _tab.findViewById(R.id.greenTriangle).setVisibility(View.INVISIBLE);
      }

      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        View _tab = tab.getCustomView();
        TextView _textView = _tab.findViewById(R.id.title);
        _textView.setTypeface(Typeface.DEFAULT_BOLD);
        _textView.setTextColor(getResources().getColor(R.color.text_black));
        _tab.findViewById(R.id.greenView).setVisibility(View.VISIBLE);
        _tab.findViewById(R.id.greenTriangle).setVisibility(View.VISIBLE);
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
      }
    });


    // This equals the number of pages, since setupWithViewPager has just created one tab per
    // adapter item.
    int tabCount = tabLayout.getTabCount();

    for (int i = 0; i < tabCount; i++) {
      TabLayout.Tab tab = tabLayout.getTabAt(i);
      tab.setCustomView(TabUtils.createTabView(context, tab));
    }

    // Tab 0 was selected inside setupWithViewPager before the listener existed, so onTabSelected
    // never styled it; these steps repeat that styling for it.
    TabLayout.Tab _tab1 = tabLayout.getTabAt(0);
    View _view1 = _tab1.getCustomView();
    TextView _textView1 = _view1.findViewById(R.id.title);
    _textView1.setTypeface(Typeface.DEFAULT_BOLD);
    _textView1.setTextColor(getResources().getColor(R.color.text_black));
    _view1.findViewById(R.id.greenView).setVisibility(View.VISIBLE);
    _view1.findViewById(R.id.greenTriangle).setVisibility(View.VISIBLE);
  }

  private void initMoreButton() {
    moreLayout = (FrameLayout) rootView.findViewById(R.id.toMore);
    moreLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each click creates a fresh picker. show only schedules the fragment transaction, so the
        // listener set just after it is in place before the user can tap a channel.
        final StudyChannelDialog _dialog = StudyChannelDialog.newInstance();
        _dialog.show(getChildFragmentManager(), "CHANNEL");

        _dialog.setOnChannelClickListener(new StudyChannelDialog.OnChannelClickListener() {
          @Override
          public void onChannelSelected(int studyCode) {
            // Each code selects the tab with the same index, for example READ_CODE (5) selects tab
            // 5. Selecting the tab moves the pager and runs the onTabSelected styling. Unknown
            // codes are ignored.
            switch (studyCode) {
              case StudyChannelDialog.WORD_CODE:
                tabLayout.getTabAt(0).select();
                break;
              case StudyChannelDialog.PHRASE_CODE:
                tabLayout.getTabAt(1).select();
                break;
              case StudyChannelDialog.SENTENCE_CODE:
                tabLayout.getTabAt(2).select();
                break;
              case StudyChannelDialog.LESSON_CODE:
                tabLayout.getTabAt(3).select();
                break;
              case StudyChannelDialog.GRAMMAR_CODE:
                tabLayout.getTabAt(4).select();
                break;
              case StudyChannelDialog.READ_CODE:
                tabLayout.getTabAt(5).select();
                break;
              case StudyChannelDialog.WRITE_CODE:
                tabLayout.getTabAt(6).select();
                break;
              case StudyChannelDialog.ORAL_MASTER_CODE:
                tabLayout.getTabAt(7).select();
                break;
              case StudyChannelDialog.NATURAL_CODE:
                tabLayout.getTabAt(8).select();
                break;
              default:
            }
          }
        });
      }
    });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // initMoreButton reads tabLayout only when the button is clicked, by which time initTabs has
    // assigned it.
    rootView = inflater.inflate(R.layout.report_fragment_v4, null);
    initStatusBar();
    initMoreButton();
    initTabs();
    return rootView;
  }

  /**
   * Serves the prebuilt page instances by position (0 to 8). FragmentPagerAdapter asks getItem
   * only for positions whose fragment is not already held by the fragment manager.
   */
  class ReportPagerAdapter extends FragmentPagerAdapter {

    public ReportPagerAdapter(FragmentManager fm) {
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
