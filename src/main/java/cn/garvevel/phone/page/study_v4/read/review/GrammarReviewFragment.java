/*
 * Shows two grammar review counts, mastered and updated today, in a lazily loaded fragment.
 * createContentView inflates the layout and binds views and listeners; the base class later calls
 * loadData, which posts to the review statistics endpoint and, on a non-empty success, writes both
 * counts into their text views. A retry from the load layout repeats the same request. Both rows
 * only show a toast when tapped.
 */
package cn.garvevel.phone.page.study_v4.read.review;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.request.PostRequest;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;

import java.util.Map;

/**
 * 语法复习
 */
public class GrammarReviewFragment extends LazyLoadFragment {
    public static final int TYPE_GRASP = 1;//已掌握
    public static final int TYPE_TODAY = 2;//今日更新
    private LoadDataLayout loadLayout;
    private LinearLayout toGraspLay;
    private TextView graspNumTxt;
    private LinearLayout toTodayLay;
    private TextView todayNumTxt;

    private void initListeners() {
        // Runs after rootView is assigned in createContentView; looking up views earlier would
        // throw on a null rootView.
        loadLayout = rootView.findViewById(R.id.mLoadDataLayout);
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadStats();
            }
        });

        toGraspLay = rootView.findViewById(R.id.toGrasp);
        graspNumTxt = rootView.findViewById(R.id.graspNum);
        toTodayLay = rootView.findViewById(R.id.toToday);
        todayNumTxt = rootView.findViewById(R.id.todayNum);
        toGraspLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShortToast(context,"该功能暂未开通，敬请期待！");
            }
        });
        toTodayLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShortToast(context,"该功能暂未开通，敬请期待！");
            }
        });
    }

    private void showStats(Map<String, Object> data) {
        // Each count must be present as a Double: it is unboxed and truncated, so 7.0 becomes 7,
        // while a missing key throws on unboxing.
        int todayCount = (int) ((double) data.get("todaySum"));
        int graspCount = (int) ((double) data.get("graspSum"));

        graspNumTxt.setText(""+graspCount);
        todayNumTxt.setText(""+todayCount);

        // Replaces the listeners set in initListeners with equivalent ones; the rows behave the
        // same before and after data arrives.
        toGraspLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShortToast(context,"该功能暂未开通，敬请期待！");
            }
        });
        toTodayLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShortToast(context,"该功能暂未开通，敬请期待！");
            }
        });

    }

    private void loadStats() {
        loadLayout.setStatus(LoadDataLayout.LOADING);
        // The request carries no parameters and is tagged with this fragment.
        PostRequest request = (PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyGrammar/findGrammarReviewStat")).tag(this);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.execute(new JsonCallback<Resp<Map<String, Object>>>(context){
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                handleRequestError(loadLayout, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                // Code "0" with a non-empty map shows the counts; an empty or null map only
                // switches to the empty state, without the toast the error branch shows.
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    if (data != null && data.size() > 0) {
                        loadLayout.setStatus(LoadDataLayout.SUCCESS);
                        showStats(data);
                    } else {
                        loadLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    loadLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    /**
     * Assigned in createContentView and read by initListeners; every view lookup depends on it.
     */
    private View rootView;

    public GrammarReviewFragment() {
        // Required empty public constructor
    }

    @Override
    protected View createContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied.
        rootView = inflater.inflate(R.layout.study_read_review_v4, null);
        initListeners();
        return rootView;
    }

    @Override
    protected void loadData() {
        // The only first-load entry point here; retries call loadStats directly.
        loadStats();
    }
}
