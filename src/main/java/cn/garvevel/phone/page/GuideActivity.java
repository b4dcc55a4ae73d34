/*
 * Shows a full-screen pager of three guide images on first launch, or forwards to SplashActivity
 * otherwise. checkFirstRun reads a stored boolean keyed by the class's simple name, defaulting to
 * true, and builds the pager only when it is true. The last of the three pages is flagged with
 * setLastPage(true).
 */
package cn.garvevel.phone.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一次启动时显示的引导页
 */
public class GuideActivity extends BaseActivity {
    private ViewPager viewPager;
    private String className = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);
        this.checkFirstRun();
    }

    /**
     * 初始化视图
     *
     */
    private void initView() {
        viewPager = (ViewPager)findViewById(R.id.mViewPager);
        GuideFragmentAdapter adapter = new GuideFragmentAdapter(getSupportFragmentManager(),createFragments());
        viewPager.setAdapter(adapter);
    }

    /**
     * 判断第一次启动
     *
     */
    private void checkFirstRun() {
        // The preference key is the simple class name, "GuideActivity". An absent key reads as
        // true, so the guide is shown until something stores false under that key.
        className = this.getClass().getSimpleName();
        boolean isFirst = PrefUtil.getBoolean(className, true);
        if(isFirst) {
            this.initView();
        }
        else {
            // When the flag is false the guide is skipped: SplashActivity is started and this
            // activity is finished so it is not left on the back stack.
            startActivity(new Intent(this,SplashActivity.class));
            this.finish();
        }
    }

    /**
     * 创建一个Fragment列表
     */
    private List<Fragment> createFragments(){
        List<Fragment> listFragment = new ArrayList<>();
        // Pages appear in list order; only the third is marked as the last page.
        Fragment f1 = new GuideFragment().setImage(R.mipmap.guide_img_1).setLastPage(false);
        Fragment f2 = new GuideFragment().setImage(R.mipmap.guide_img_2).setLastPage(false);
        Fragment f3 = new GuideFragment().setImage(R.mipmap.guide_img_3).setLastPage(true);
        listFragment.add(f1);
        listFragment.add(f2);
        listFragment.add(f3);
        return listFragment;
    }

    /**
     * 引导页适配器
     *
     */
    class GuideFragmentAdapter extends FragmentPagerAdapter {
        /**
         * Set by the two-argument constructor. getItem indexes it directly, so positions run from
         * 0 to size-1, which is 0 to 2 for createFragments.
         */
        List<Fragment> fragments;
        public GuideFragmentAdapter(FragmentManager fm) {
            super(fm);
        }
        public GuideFragmentAdapter(FragmentManager fm,List<Fragment> listFragment) {
            super(fm);
            this.fragments = listFragment;
        }
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
