/*
 * Shows two review counts, a todaySum and a graspSum total, fetched from the grammar review
 * statistics endpoint. createContentView inflates the layout and wires the views. The lazy-load
 * hook loadData and the retry action both call loadReviewStat, and a non-empty payload goes to
 * showData, which fills both numbers. Tapping either block only shows a not-yet-available toast,
 * both before and after data arrives.
 */
package cn.garvevel.phone.page.study_v4.write.review;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.cache.CacheMode;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;

import java.util.Map;

public class StudyWriteReview extends LazyLoadFragment {

    private LoadDataLayout loadLayout;
    private LinearLayout graspLayout, todayLayout;
    private TextView graspNumText, todayNumText;
    public final static int TYPE_GRASP = 1;
    public final static int TYPE_TODAY = 2;
    /**
     * Inflated layout that initView searches; it is set in createContentView before initView runs.
     */
    private View rootView;

    /**
     * LazyLoadFragment hook; it delegates to the same request that the retry action uses.
     */
    @Override
    protected void loadData() {
        loadReviewStat();
    }

    private void initView() {
        loadLayout = (LoadDataLayout) rootView.findViewById(R.id.mLoadDataLayout);
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int action) {
                loadReviewStat();
            }
        });
        graspLayout = (LinearLayout) rootView.findViewById(R.id.toGrasp);
        graspNumText = (TextView) rootView.findViewById(R.id.graspNum);
        todayLayout = (LinearLayout) rootView.findViewById(R.id.toToday);
        todayNumText = (TextView) rootView.findViewById(R.id.todayNum);

        // The blocks respond even before data arrives, showing the not-yet-available toast.
        graspLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShortToast(context, "该功能暂未开通，敬请期待！");
            }
        });
        todayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShortToast(context, "该功能暂未开通，敬请期待！");
            }
        });
    }

    private void showData(Map<String, Object> data) {
        // Each cast requires the value to be a Double, which is then truncated, so 3.0 shows as 3;
        // a missing key throws.
        int todayCount = (int) ((double) data.get("todaySum"));
        int graspCount = (int) ((double) data.get("graspSum"));
        graspNumText.setText("" + graspCount);
        todayNumText.setText("" + todayCount);

        graspLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShortToast(context, "该功能暂未开通，敬请期待！");
            }
        });
        todayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShortToast(context, "该功能暂未开通，敬请期待！");
            }
        });
    }

    private void loadReviewStat() {
        loadLayout.setStatus(LoadDataLayout.LOADING);
        // Posts with no parameters and with caching off, so every call reaches the server.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyGrammar/findGrammarReviewStat"))
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(loadLayout, response);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {

                        Resp<Map<String, Object>> res = response.body();
                        // Code "0" with data shows the counts, and an empty payload sets the empty
                        // state without a toast. Any other code toasts the server message and sets
                        // the error state.
                        if ("0".equals(res.getCode())) {
                            Map<String, Object> data = res.getData();
                            if (data != null && data.size() > 0) {
                                loadLayout.setStatus(LoadDataLayout.SUCCESS);
                                showData(data);
                            } else {
                                loadLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            ToastUtils.showShortToast(context, res.getMsg());
                            loadLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    @Override
    protected View createContentView(LayoutInflater infalter, ViewGroup vg, Bundle bn) {
        // initView must follow the inflation because it looks up every view through rootView.
        rootView = infalter.inflate(R.layout.study_write_review_v4, null);
        initView();
        return rootView;
    }
}
