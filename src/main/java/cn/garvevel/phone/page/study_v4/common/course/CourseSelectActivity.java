/*
 * Hosts two pages for picking courses, the courses already added and all courses, switched by tabs
 * over a ViewPager. onCreate reads the study type and a preselected course id from the intent,
 * builds the pages, then wires the search bar. initTabs must come before initSearchViews because
 * the search listeners use tabContainer. doSearch sends the typed text to whichever page is
 * selected. Switching tabs or closing the bar clears the text and sends an empty search to reset
 * the page.
 */
package cn.garvevel.phone.page.study_v4.common.course;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.util.KeyboardUtil;
import cn.garvevel.phone.util.TabUtils;

import com.google.android.material.tabs.TabLayout;

/**
 * 添加课程
 */
public class CourseSelectActivity extends BaseActivity{

    //**/学霸习惯(1)、学霸笔记(2)、口语陪练(3)、五化笔记(4)、其它课程(5)、课程复习(6)、记忆训练(7)
    //学霸习惯
    public static final int STUDY_TYPE_1 = 1;
    //学霸笔记
    public static final int STUDY_TYPE_2 = 2;
    //口语陪练
    public static final int STUDY_TYPE_3 = 3;
    //五化笔记
    public static final int STUDY_TYPE_4 = 4;
    //其它课程
    public static final int STUDY_TYPE_5 = 5;
    //课程复习
    public static final int STUDY_TYPE_6 = 6;
    //记忆训练
    public static final int STUDY_TYPE_7 = 7;


    /**
     * Intent key for the study type; a missing extra falls back to STUDY_TYPE_1.
     */
    public static final String EXTRA_STUDY_TYPE = "study_type";

    private int studyType;
    /**
     * Taken from the "id" extra and handed to the added-courses page; it is null when the extra is
     * absent.
     */
    private String courseId;
    private String[] tabTitles = new String[2];
    /**
     * Index 0 must stay the CourseSelectFragment and index 1 the AllCourseFragment, since doSearch
     * casts by tab index.
     */
    private Fragment[] fragments = new Fragment[2];


    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView titleText;

    private LinearLayout tabContainer;
    private AliFontIconView searchIcon;
    private LinearLayout searchBar;
    private EditText searchEdit;
    private AliFontIconView confirmSearchIcon;
    private AliFontIconView closeSearchIcon;

    private void readIntent() {
        studyType = getIntent().getIntExtra(EXTRA_STUDY_TYPE, STUDY_TYPE_1);
        courseId = getIntent().getStringExtra("id");
    }

    private void initToolbar() {
        toolbar =  findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //左上返回事件
                finish();
            }
        });
    }

    private void initSearchViews() {
        searchBar =  findViewById(R.id.seachly);
        searchIcon =  findViewById(R.id.toShowSearch);
        searchEdit =  findViewById(R.id.seachMag);
        confirmSearchIcon =  findViewById(R.id.toSearch);
        closeSearchIcon =  findViewById(R.id.toClose);

        // Opening search swaps the tab strip for the search bar; the text is not sent until the
        // confirm icon is pressed.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabContainer.setVisibility(View.GONE);
                searchBar.setVisibility(View.VISIBLE);
            }
        });
        confirmSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });
        // Closing clears the text before searching, so the current page is reset with an empty
        // keyword.
        closeSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                tabContainer.setVisibility(View.VISIBLE);
                searchBar.setVisibility(View.GONE);
                doSearch();
            }
        });
    }

    private void initTabs() {
        tabContainer =  findViewById(R.id.tably);
        tabLayout =  findViewById(R.id.mTabLayout);
        viewPager =  findViewById(R.id.mViewPager);
        //1.设置tab名
        tabTitles[0] = "已添加课程";
        tabTitles[1] = "所有课程";
        //2.设置默认item
        Fragment fragment1 = new CourseSelectFragment()
        .setSelectedCourseId(this.courseId)
        .setStudyType(this.studyType);

        fragments[0] = fragment1;
        fragments[1] = new AllCourseFragment();
        //5.开始显示界面
        CoursePagerAdapter mAdapter = new CoursePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        //先加载3个
        viewPager.setOffscreenPageLimit(3);
        //Tab与ViewPager关联，Tab标题的获取通过PageAdapter的getPageTitle()方法。
        tabLayout.setupWithViewPager(viewPager);

        //5.监听事件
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
                // Every tab change resets the search UI and sends an empty keyword to the newly
                // selected page, so a filter never carries over between pages.
                tab.setCustomView(TabUtils.createTabView(CourseSelectActivity.this, tab, R.color.text_black));
                //切换时，重置搜索栏状【同时去掉搜索栏】
                tabContainer.setVisibility(View.VISIBLE);
                searchBar.setVisibility(View.GONE);
                searchEdit.setText("");
                doSearch();
            }
        });

        //6.设置第一个item为默认选中
        TabLayout.Tab tabLW = tabLayout.getTabAt(0);
        // Tab 0 is selected during setup without passing through the listener above, so its custom
        // view is set here.
        tabLW.setCustomView(TabUtils.createTabView(this, tabLW, R.color.text_black));
    }


    /**
     * Hides the keyboard, then sends the bar's text by the selected tab: page 0 gets
     * updateBookname and page 1 gets searchCourses, while any other index does nothing.
     */
    private void doSearch() {
        KeyboardUtil.hideKeyboard(getWindow().getDecorView());
        //根据搜索字执行搜索
        String bookname = searchEdit.getText().toString();
        int tabIndex = tabLayout.getSelectedTabPosition();
        switch (tabIndex){
            case 0:
                ((CourseSelectFragment)fragments[tabIndex]).updateBookname(bookname);
                break;
            case 1:
                ((AllCourseFragment)fragments[tabIndex]).searchCourses(bookname);
                break;
            default:
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_select_v4);
        //获取传入参数
        readIntent();
        //初始化工具栏
        initToolbar();
        //初始化页签
        initTabs();
        //初始化搜索控件
        initSearchViews();
    }

    /***适配器*/
    class CoursePagerAdapter extends FragmentPagerAdapter {

        public CoursePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The fragment manager can return an existing fragment here instead of calling
            // getItem, for example after the activity is recreated. Storing it back keeps
            // fragments pointing at the pages actually shown, which doSearch relies on.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count follows the array length, which is two here.
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

}
