/*
 * Hosts two StudyNaturalPhonicsFragment instances in a tabbed pager, one set to the study pager
 * type and one to review. The fragments and titles are fixed arrays read by index, so the two
 * arrays must stay the same length and in the same order.
 */
package cn.garvevel.phone.page.study_v4.natural;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.util.StatusBarUtil;

import com.google.android.material.tabs.TabLayout;

/**
 * 自然拼读课：two tabs of StudyNaturalPhonicsFragment, the study list and the review list.
 */
public class StudyNaturalActivity extends BaseActivity {

    private String[] titles = {"自然拼读学习", "自然拼读复习"};
    /**
     * Created once with the activity; the adapter returns these same instances rather than
     * building new ones.
     */
    private Fragment[] fragments = {
            new StudyNaturalPhonicsFragment().setPagerType(StudyNaturalPhonicsFragment.PAGER_TYPE_STUDY),
            new StudyNaturalPhonicsFragment().setPagerType(StudyNaturalPhonicsFragment.PAGER_TYPE_REVIEW)};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_natural_v4);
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

        ViewPager viewPager = findViewById(R.id.mViewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the study list and 1 the review list, matching titles by index.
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
        });
        // A limit equal to the page count keeps both pages created when switching tabs, so neither
        // page's view is torn down.
        viewPager.setOffscreenPageLimit(fragments.length);
        ((TabLayout) findViewById(R.id.mTabLayout)).setupWithViewPager(viewPager);
    }
}
