/*
 * Shows four word-study pages (review, plan, sync test, entry test) as tabs over a ViewPager,
 * opening at the tab given by the pageCode extra. onCreate reads the extras, starts a request for
 * the current plan's study mode, and then builds the toolbar and tabs. The reply arrives later, so
 * studyMode stays 0 until it or a call to setupStudyPlanMode sets it. Each tab gets its own
 * TextView, so the selected tab can be drawn larger and bold and restyled by the tab listener.
 */
package cn.garvevel.phone.page.study_v4.word;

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
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.word.enter.StudyWordEnterListFragment;
import cn.garvevel.phone.page.study_v4.word.exam.StudyWordExamListFragment;
import cn.garvevel.phone.page.study_v4.word.plan.StudyPlanFragment;
import cn.garvevel.phone.page.study_v4.word.review.StudyWordReviewFragment;
import cn.garvevel.phone.util.StatusBarUtil;

import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import java.util.Map;

import session.UserSession;

/**
 * 单词复习、学习、检测
 */
public class StudyWordActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Parallel arrays indexed by tab position; the adapter reads both, so their order must match.
     */
    private String[] titles = new String[4];
    private Fragment[] fragments = new Fragment[4];
    /**
     * Starts from pageCode and then follows the selected tab.
     */
    private int currentTab = 0;

    /**
     * These defaults are overwritten by readIntentExtras, where getStringExtra gives null for an
     * absent extra, hence the null checks further down.
     */
    private String studyCourseId = "0";
    private String planId = "0";

    /**
     * 当前计划的学习模式（3：极速学），页面加载时取得（学习计划页面加载计划后再同步），复习与检测页面共用
     */
    public int studyMode = 0;

    /**
     * 学习计划页面加载计划后同步学习模式
     */
    public void setupStudyPlanMode(Map<String, Object> studyPlan) {
        // A missing plan or key leaves the mode as it was; the Double from the map is truncated,
        // so 3.0 becomes 3.
        if (studyPlan != null && studyPlan.get("studyMode") != null) {
            studyMode = (int) ((Double) studyPlan.get("studyMode")).doubleValue();
        }
    }

    /**
     * 页面加载时取当前计划的学习模式，复习与检测页面不必等学习计划页面打开
     */
    private void loadStudyPlanMode() {
        // Uses the session's course id when the extra is null or "0"; if that is also missing or
        // "0", no request is made.
        String courseId = studyCourseId == null || "0".equals(studyCourseId) ? UserSession.getInstance().getStudyCourseId() : studyCourseId;
        if (courseId == null || "0".equals(courseId)) {
            return;
        }
        OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWord/index")).tag(this)
                .params("studyCourseId", courseId).params("planId", planId == null ? "0" : planId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Map<String, Object> data = response.body().getData();
                        // Both a "0" code and non-null data are needed; errors have no override
                        // here, so a failed request leaves studyMode unchanged.
                        if ("0".equals(response.body().getCode()) && data != null) {
                            setupStudyPlanMode((Map<String, Object>) data.get("studyPlan"));
                        }
                    }
                });
    }

    private void readIntentExtras() {
        currentTab = getIntent().getIntExtra("pageCode", 0);
        studyCourseId = getIntent().getStringExtra("studyCourseId");
        planId = getIntent().getStringExtra("planId");
    }

    private void initToolbar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private void styleTab(TabLayout.Tab tab, boolean selected) {
        // The custom view must already be the TextView set in initTabs; on a tab without one the
        // cast gives null.
        TextView tabText = (TextView) tab.getCustomView();
        // Selected tabs use 20sp with fake bold, the others 16sp without it; the colour is the
        // same for both.
        tabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? 20 : 16);
        tabText.setTextColor(getResources().getColor(R.color.text_black));
        tabText.getPaint().setFakeBoldText(selected);
        tabText.invalidate();
    }

    private void initTabs() {
        tabLayout = findViewById(R.id.mTabLayout);
        viewPager = findViewById(R.id.mViewPager);

        titles[0] = "单词复习";
        titles[1] = "单词学习";
        titles[2] = "同步检测";
        titles[3] = "入学检测";

        fragments[0] = new StudyWordReviewFragment();
        // Only the plan page is given the course and plan ids; setCourseAndPlan returns the
        // fragment, so it can be stored directly.
        fragments[1] = (new StudyPlanFragment()).setCourseAndPlan(studyCourseId, planId);
        fragments[2] = new StudyWordExamListFragment();
        fragments[3] = new StudyWordEnterListFragment();

        viewPager.setAdapter(new WordPagerAdapter(getSupportFragmentManager()));
        // A limit of 3 keeps the other three pages alive, so with four pages none is destroyed on
        // a switch.
        viewPager.setOffscreenPageLimit(3);
        // Creates one tab per adapter page, titled by getPageTitle, so the loop below can fetch
        // each tab.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            TextView textView = new TextView(this);
            textView.setText(tab.getText());
            // The base typeface stays normal; bold comes only from fake bold in styleTab.
            textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
            tab.setCustomView(textView);
            // The starting tab is styled as selected before the pager moves to it.
            styleTab(tab, i == currentTab);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                styleTab(tab, true);
                currentTab = tabLayout.getSelectedTabPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                styleTab(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Moves to the starting tab after the listener is attached, so later selections restyle
        // through it.
        viewPager.setCurrentItem(currentTab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_word_v4);
        // The extras must be read first, because loadStudyPlanMode and initTabs use studyCourseId
        // and planId.
        readIntentExtras();
        loadStudyPlanMode();
        initToolbar();
        initTabs();
    }

    /**
     * Serves the fragments built in initTabs rather than making new ones per position.
     */
    class WordPagerAdapter extends FragmentPagerAdapter {
        public WordPagerAdapter(FragmentManager fm) {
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
