/*
 * Hosts five tab pages in one container, creating each fragment the first time its tab is picked
 * and afterwards only hiding and showing it, so a page keeps its state across tab switches. Taps
 * on the tab bar, calls to selectTab and EventBus events with code 40 all end in switchTab, which
 * also sets the status bar style for that tab. On create it builds the tabs, then either shows a
 * phone-binding dialog or, only when that dialog is not needed, runs the update check. Each resume
 * posts a coupon-count request whose result shows or hides a dot on the fifth tab and is passed to
 * that tab's fragment.
 */
package cn.garvevel.phone.page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.MemberInfo;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.form.TabEntity;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.examError_v4.ExamErrorFragment;
import cn.garvevel.phone.page.exam.ExamTabFragment;
import cn.garvevel.phone.page.report_v4.ReportTabFragment;
import cn.garvevel.phone.page.student_v4.StudentInfoFragment;
import cn.garvevel.phone.page.student_v4.info.StudentBindPhoneActivity;
import cn.garvevel.phone.page.study_v4.StudyHomeFragment;
import cn.garvevel.phone.update.UpdateChecker;
import cn.garvevel.phone.util.DoubleBackExitHelper;
import cn.garvevel.phone.util.TextUtils2;
import session.UserSession;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    /**
     * These values are positions in the arrays built in initTabs; the fifth tab, index 4, has no
     * constant and is used as a literal in switchTab and refreshCouponCount.
     */
    public static final int TAB_STUDY = 0;
    public static final int TAB_ERROR = 1;
    public static final int TAB_EXAM = 2;
    public static final int TAB_REPORT = 3;

    /**
     * Null until initTabs runs, which is why selectTab and the coupon callback check it before
     * use.
     */
    public CommonTabLayout tabLayout;
    /**
     * Each fragment field stays null until its tab is first shown or the fragment manager hands
     * back a restored instance; switchTab reads null as "add", non-null as "show".
     */
    private StudyHomeFragment studyFragment;
    private ExamErrorFragment examErrorFragment;
    private ExamTabFragment examFragment;
    private ReportTabFragment reportFragment;
    private StudentInfoFragment mineFragment;

    private DoubleBackExitHelper keyHandler;

    /**
     * Hides every fragment that exists, so after the target is shown in the same transaction only
     * one page is visible; null fields were never added and are skipped.
     */
    private void hideFragments(FragmentTransaction fct) {
        if (studyFragment != null) fct.hide(studyFragment);
        if (examErrorFragment != null) fct.hide(examErrorFragment);
        if (examFragment != null) fct.hide(examFragment);
        if (reportFragment != null) fct.hide(reportFragment);
        if (mineFragment != null) fct.hide(mineFragment);
    }

    /**
     * The title and icon arrays are read in parallel by index, so the loop bound of 5 must match
     * each array's length and the tab constants.
     */
    private void initTabs() {
        tabLayout = findViewById(R.id.mTabLayout);

        String[] titleArray = {"首页", "错题库", "试卷库", "学习报告", "我的"};
        int[] unSel = {R.mipmap.tab_home_unselect, R.mipmap.tab_error_unselect, R.mipmap.tab_exam_unselect, R.mipmap.tab_plan_unselect, R.mipmap.tab_contact_unselect};
        int[] sel = {R.mipmap.tab_home_select, R.mipmap.tab_error_select, R.mipmap.tab_exam_select, R.mipmap.tab_plan_select, R.mipmap.tab_contact_select};
        ArrayList<CustomTabEntity> entityList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            entityList.add(new TabEntity(titleArray[i], sel[i], unSel[i]));
        }
        tabLayout.setTabData(entityList);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {
                // Reselecting the current tab only logs; the page is not rebuilt or reloaded.
                Logger.d("再次点击页面--> " + position);
            }

            @Override
            public void onTabSelect(int position) {
                Logger.d("点击页面--> " + position);
                switchTab(position);
            }
        });
        // Shows the home page at start so the container is not empty before the first tap.
        switchTab(TAB_STUDY);
    }

    /**
     * Example: the first switch to TAB_EXAM finds no fragments, so examFragment is null and a new
     * one is added; a later switch to TAB_STUDY hides examFragment and shows the existing or new
     * home fragment.
     */
    private void switchTab(int tab) {
        FragmentTransaction fct = getSupportFragmentManager().beginTransaction();
        // After the activity is recreated, the fragment manager has already restored the tab
        // fragments, so the fields are taken from it before anything is hidden or added.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof StudyHomeFragment) studyFragment = (StudyHomeFragment) f;
            else if (f instanceof ExamErrorFragment) examErrorFragment = (ExamErrorFragment) f;
            else if (f instanceof ExamTabFragment) examFragment = (ExamTabFragment) f;
            else if (f instanceof ReportTabFragment) reportFragment = (ReportTabFragment) f;
            else if (f instanceof StudentInfoFragment) mineFragment = (StudentInfoFragment) f;
        }
        hideFragments(fct);
        switch (tab) {
            case TAB_STUDY:
                if (studyFragment == null) {
                    fct.add(R.id.fl_change, studyFragment = new StudyHomeFragment());
                } else {
                    fct.show(studyFragment);
                }
                // The status bar is made translucent with no offset; the home and fifth tabs then
                // use dark mode and the other three light mode.
                StatusBarUtil.setTranslucentForImageView(this, 0, null);
                StatusBarUtil.setDarkMode(this);
                break;
            case TAB_ERROR:
                if (examErrorFragment == null) {
                    fct.add(R.id.fl_change, examErrorFragment = new ExamErrorFragment());
                } else {
                    fct.show(examErrorFragment);
                }
                StatusBarUtil.setTranslucentForImageView(this, 0, null);
                StatusBarUtil.setLightMode(this);
                break;
            case TAB_EXAM:
                if (examFragment == null) {
                    fct.add(R.id.fl_change, examFragment = new ExamTabFragment());
                } else {
                    fct.show(examFragment);
                }
                StatusBarUtil.setTranslucentForImageView(this, 0, null);
                StatusBarUtil.setLightMode(this);
                break;
            case TAB_REPORT:
                if (reportFragment == null) {
                    fct.add(R.id.fl_change, reportFragment = new ReportTabFragment());
                } else {
                    fct.show(reportFragment);
                }
                StatusBarUtil.setTranslucentForImageView(this, 0, null);
                StatusBarUtil.setLightMode(this);
                break;
            case 4:
                if (mineFragment == null) {
                    fct.add(R.id.fl_change, mineFragment = new StudentInfoFragment());
                } else {
                    fct.show(mineFragment);
                }
                StatusBarUtil.setTranslucentForImageView(this, 0, null);
                StatusBarUtil.setDarkMode(this);
                break;
        }
        // commitAllowingStateLoss lets a switch go through even after the activity has saved its
        // state, as can happen when selectTab runs from an event; such a change may be lost if the
        // activity is later recreated.
        fct.commitAllowingStateLoss();
    }

    /**
     * Returns true only when the dialog was shown, which tells onCreate to skip the update check
     * so two prompts do not stack. The dialog appears when the session's isTipBind is 1 and the
     * mobile is blank, cannot be cancelled, and its only button opens the binding screen.
     */
    private boolean checkPhoneBinding() {
        MemberInfo m = UserSession.getInstance();
        int isTipBind = m.getIsTipBind();
        String mobile = m.getMobile();

        if (isTipBind == 1 && TextUtils2.isBlank(mobile)) {
            new AlertDialog.Builder(this)
                    .setTitle("提示：")
                    .setMessage("你还未绑定手机号码，请立即绑定，谢谢！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getApplicationContext(), StudentBindPhoneActivity.class);
                            intent.putExtra("isCanBack", false);
                            startActivity(intent);
                        }
                    })
                    .setCancelable(false)
                    .show();
            return true;
        }
        return false;
    }


    /**
     * Moves the tab bar highlight and then the visible page; before initTabs has set tabLayout the
     * call does nothing.
     */
    public void selectTab(int tab) {
        if (tabLayout != null) {
            tabLayout.setCurrentTab(tab);
            switchTab(tab);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        keyHandler = new DoubleBackExitHelper(this);
        initTabs();
        // The update check runs only when checkPhoneBinding did not show its dialog.
        if (!checkPhoneBinding()) {
            UpdateChecker.checkUpdate(this);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key goes to the helper, and its return value decides whether the event is
        // consumed.
        return keyHandler.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the main thread because it changes views and fragments. Only code 40 is acted on;
     * its data is unboxed as an Integer tab index, so null data would throw on unboxing and a
     * non-Integer would fail the cast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent msg) {
        if (msg.getCode() == 40) {
            int tabIndex = (Integer) msg.getData();
            selectTab(tabIndex);
        }
    }

    @Override
    public void onResume() {
        // Requested on every resume, so the badge is refreshed whenever the user returns from
        // another screen.
        refreshCouponCount();
        super.onResume();
    }


    /**
     * The request is tagged with this activity and skips the cache so each call reaches the
     * server. Errors are ignored, leaving the badge as it was, and a response is used only when
     * its code is "0".
     */
    public void refreshCouponCount() {
        String msgQueryCouponCount = ApiEndpoints.buildApiUrl("studentCoupon/myCouponNum");
        com.lzy.okgo.OkGo.post(msgQueryCouponCount)
                .tag(MainActivity.this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Integer>>(this) {
                    @Override
                    public void onError(Response<Resp<Integer>> response) {
                    }

                    @Override
                    public void onSuccess(Response<Resp<Integer>> response) {
                        Resp<Integer> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            // The data is unboxed to int, so a success response with null data
                            // would throw here.
                            int couponCount = resp.getData();
                            if (couponCount > 0) {
                                if (tabLayout != null) {
                                    // The message view is resized to a 10dp square dot: at density
                                    // 3.0 that is 30 by 30 pixels. The cast assumes the view's
                                    // parent lays it out with RelativeLayout params, and
                                    // setMsgMargin then offsets the dot on tab 4.
                                    TextView tv = tabLayout.getMsgView(4);
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
                                    float density = tv.getResources().getDisplayMetrics().density;
                                    params.width = (int) (10 * density);
                                    params.height = (int) (10 * density);
                                    tv.setLayoutParams(params);
                                    tv.setVisibility(View.VISIBLE);
                                    tabLayout.setMsgMargin(4, -5, 3);
                                }
                            } else {
                                if (tabLayout != null) {
                                    // A count of zero or less hides the dot.
                                    tabLayout.hideMsg(4);
                                }
                            }
                            // The fragment is told the count in both branches, so a drop to zero
                            // reaches it too; it is skipped if the fifth tab has never been
                            // opened.
                            if (mineFragment != null) {
                                mineFragment.updateCouponCount(couponCount);
                            }
                        }
                    }
                });
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }
}
