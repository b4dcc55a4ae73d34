/*
 * Shows the signed-in student's name, number, memory beans, school and family points and coupon
 * count, with a set of entries that open other pages. onCreateView looks up the views and makes
 * this fragment the click listener for every id in ENTRY_IDS. loadStudentInfo posts
 * student/findInfo and passes a successful result to showStudentInfo. It runs on resume while the
 * tab is visible, when the fragment is unhidden, and on an EventBus event with code 3. familyPoint
 * is kept from the last fetch so the parent points page can be opened with it.
 */
package cn.garvevel.phone.page.student_v4;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.app.BaseApplication;
import cn.garvevel.phone.app.GlideApp;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.pointsMall.PointsMallFragmentActivity;
import cn.garvevel.phone.page.student_v4.info.StudentShowInfoActivity;
import cn.garvevel.phone.page.student_v4.mall.StudentMallOrderActivity;
import cn.garvevel.phone.page.student_v4.notice.StudentNoticeActivity;
import cn.garvevel.phone.page.student_v4.points.StudentFamilyPointsActivity;
import cn.garvevel.phone.page.student_v4.points.StudentParentPointsActivity;
import cn.garvevel.phone.page.student_v4.points.StudentSchoolPointsActivity;
import cn.garvevel.phone.page.student_v4.rank.StudentRankActivity;
import cn.garvevel.phone.page.student_v4.superStar.StudentSuperActivity;
import cn.garvevel.phone.page.student_v4.wrong.StudentWrongActivity;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.ToastUtils;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import session.UserSession;

/**
 * “我的”Tab：学员信息、记忆豆与积分、优惠券数，以及个人资料、排行、通知、积分、商城、设置等入口
 */
public class StudentInfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Each id here gets this fragment as its click listener. An id added here also needs a case in
     * onClick, which otherwise reaches startActivity with a null class.
     */
    private static final int[] ENTRY_IDS = {R.id.toShowInfo, R.id.toRank, R.id.toSuper, R.id.toNotice, R.id.toWrong,
            R.id.toSchoolPoints, R.id.toParentPoints, R.id.toFamilyPoints, R.id.toPointsMall, R.id.toMallOrder,
            R.id.toStudySet, R.id.toChangePassword, R.id.toAbout, R.id.toLogout};

    private View rootView;
    private ImageView avatarImage;
    private TextView nameText, codeText, memoryBeanText, schoolPointText, familyPointText, couponText;
    /**
     * Family point total from the most recent successful fetch, 0 until one completes; sent as an
     * extra to the parent points page.
     */
    private int familyPoint = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.student_info_fragment_v4, null);
        StatusBarUtil.initFakeStatusBar(activity, rootView.findViewById(R.id.fake_status_bar));
        avatarImage = rootView.findViewById(R.id.avatar);
        nameText = rootView.findViewById(R.id.studentName);
        codeText = rootView.findViewById(R.id.studentCode);
        memoryBeanText = rootView.findViewById(R.id.jiyidouNum);
        schoolPointText = rootView.findViewById(R.id.campusIntegral);
        familyPointText = rootView.findViewById(R.id.familyIntegral);
        couponText = rootView.findViewById(R.id.couponNum);
        for (int id : ENTRY_IDS) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        return rootView;
    }

    /**
     * The member's current beans and points each time the tab is shown: on coming back to it from
     * another page (an exchange in the mall) and on switching to it.
     */
    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs while this fragment is hidden behind another tab, so the check stops
        // a hidden tab from fetching; onHiddenChanged covers switching back to it.
        if (!isHidden()) {
            loadStudentInfo();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadStudentInfo();
        }
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    /**
     * MainActivity passes the unused coupon count on every resume.
     */
    public void updateCouponCount(int count) {
        // The views exist only after onCreateView, so a count passed before then is dropped rather
        // than stored.
        if (couponText == null) {
            return;
        }
        // A count of 3 shows "3张"; zero or a negative count hides the label.
        couponText.setText(count + "张");
        couponText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Each number arrives as a Double and is truncated, so 120.0 beans shows as 120. The avatar is
     * requested only when imageStatus is 1, from a URL built from the session's member id. Both
     * caches are skipped, so each load fetches the image again instead of reusing one stored under
     * the same URL. For any other status, the view keeps the image it already had.
     */
    private void showStudentInfo(Map<String, Object> info) {
        nameText.setText("" + info.get("sname"));
        codeText.setText("学号：" + info.get("sid"));
        familyPoint = (int) (double) info.get("familyPoint");
        memoryBeanText.setText((int) (double) info.get("memoryBean") + "");
        schoolPointText.setText((int) (double) info.get("schoolPoint") + "");
        familyPointText.setText(familyPoint + "");
        if ((int) (double) info.get("imageStatus") == 1) {
            GlideApp.with(this).load(ApiEndpoints.buildWebUrl("mkupload/student/avatar/" + UserSession.getInstance().getId() + ".png"))
                    .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.mipmap.ic_avatar)
                    .error(R.mipmap.ic_avatar).apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(avatarImage);
        }
    }

    /**
     * Errors go to the shared handler with no load layout, so the tab keeps its previous values. A
     * non-zero code only shows the server message, and null data leaves the views unchanged.
     */
    private void loadStudentInfo() {
        OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("student/findInfo"))
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            if (resp.getData() != null) {
                                showStudentInfo(resp.getData());
                            }
                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                        }
                    }
                });
    }

    /**
     * Code 3 is posted when the profile or phone number was changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        // Events with any other code are ignored by this tab.
        if (event.getCode() == 3) {
            loadStudentInfo();
        }
    }

    @Override
    public void onClick(View v) {
        // Most entries only choose an activity class and share the startActivity at the end. The
        // parent points entry returns early because it needs an extra, and logout returns early
        // because it opens no page here.
        Class<?> page = null;
        switch (v.getId()) {
            case R.id.toShowInfo: page = StudentShowInfoActivity.class; break;
            case R.id.toRank: page = StudentRankActivity.class; break;
            case R.id.toSuper: page = StudentSuperActivity.class; break;
            case R.id.toNotice: page = StudentNoticeActivity.class; break;
            case R.id.toWrong: page = StudentWrongActivity.class; break;
            case R.id.toSchoolPoints: page = StudentSchoolPointsActivity.class; break;
            case R.id.toParentPoints:
                Intent pointsIntent = new Intent(context, StudentParentPointsActivity.class);
                // Value from the last fetch, or 0 if no fetch has completed yet.
                pointsIntent.putExtra("familyPoint", familyPoint);
                startActivity(pointsIntent);
                return;
            case R.id.toFamilyPoints: page = StudentFamilyPointsActivity.class; break;
            case R.id.toPointsMall: page = PointsMallFragmentActivity.class; break;
            case R.id.toMallOrder: page = StudentMallOrderActivity.class; break;
            case R.id.toStudySet: page = StudentStudySetActivity.class; break;
            case R.id.toChangePassword: page = StudentChangePasswordActivity.class; break;
            case R.id.toAbout: page = StudentAboutActivity.class; break;
            case R.id.toLogout:
                // Logout goes through the application's logout helper with an empty second
                // argument.
                BaseApplication.logout(context, "");
                return;
        }
        startActivity(new Intent(context, page));
    }
}
