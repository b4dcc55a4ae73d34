/*
 * Fetches the grammar review statistics from the server and shows two counts: grammar items
 * already mastered and items due for review today. The overridden loadData and the retry button
 * both start the same request through loadStats. The loading layout moves to a loading, empty,
 * success or error state from the reply. Only a successful, non-empty reply reaches showStats,
 * which fills in the counts and attaches the click actions. So tapping the three entries does
 * nothing until the first load succeeds. The mistake-prone entry hands over to the host activity's
 * plan tab rather than opening a page of its own.
 */
package cn.garvevel.phone.page.study_v4.grammarCourses.review;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.grammarCourses.StudyGrammarCoursesActivity;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.ToastUtils;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 语法复习
 */
public class GrammarReviewFragment extends LazyLoadFragment {

    private View rootView;
    private LoadDataLayout loadDataLayout;
    private LinearLayout graspLayout;
    private TextView graspNumText;

    private LinearLayout todayLayout;
    private TextView todayNumText;

    private LinearLayout errorLayout;

    public static final int TYPE_GRASP = 1; //已掌握
    public static final int TYPE_TODAY = 2; //今日学习


    private void initView() {
        loadDataLayout = (LoadDataLayout) rootView.findViewById(R.id.mLoadDataLayout);
        // A retry from the error or empty state simply repeats the full stats request.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadStats();
            }
        });
        graspLayout = rootView.findViewById(R.id.toGrasp);
        graspNumText = rootView.findViewById(R.id.graspNum);

        todayLayout = rootView.findViewById(R.id.toToday);
        todayNumText = rootView.findViewById(R.id.todayNum);

        errorLayout = rootView.findViewById(R.id.toError);
    }

    /**
     * Numbers in the reply map arrive as Double and are truncated to int, so a todaySum of 7.0 is
     * shown as "7". The listeners are set here rather than in initView, so they are replaced on
     * each successful reload.
     */
    private void showStats(Map<String, Object> data) {
        //今日需要复习
        Double todaySumDouble = (Double) data.get("todaySum");
        int todaySum = (int) todaySumDouble.doubleValue();
        //已掌握语法数量
        Double graspSumDouble = (Double) data.get("graspSum");
        int graspSum = (int) graspSumDouble.doubleValue();

        graspNumText.setText("" + graspSum);
        todayNumText.setText("" + todaySum);

        graspLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StudyGrammarCoursesReviewGrasp.class);
                startActivity(intent);
            }
        });

        todayLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StudyGrammarCoursesReviewToday.class);
                startActivity(intent);
            }
        });

        errorLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //进入易错考点课程
                Map<String, Object> data = new HashMap<>();
                // -1 is stored as a Double, the same numeric form as course ids read from server
                // maps, so a receiver casting to Double still works.
                data.put("studyCourseId", -1d);
                data.put("bookName", "易错考点课程");
                //事件类型37
                EventBusUtil.post(new EventBusEvent<Map<String, Object>>(37, data));
                // The host must be a StudyGrammarCoursesActivity, or this cast throws. The event
                // is posted before the tab switch, so the plan tab gets the course data by the
                // time it is selected.
                StudyGrammarCoursesActivity activity = (StudyGrammarCoursesActivity) GrammarReviewFragment.this.activity;
                activity.selectTab(StudyGrammarCoursesActivity.TAB_PLAN);
            }
        });

    }

    /**
     * 加载语法复习统计
     */
    private void loadStats() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // The request is tagged with this fragment so OkGo can find it by tag, and NO_CACHE forces
        // a fresh network read on each load.
        com.lzy.okgo.request.PostRequest httpRequest = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyGrammar/findGrammarReviewStat"))
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE);
        httpRequest.execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                GrammarReviewFragment.this.handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                // Only code "0" counts as success. For any other code, the server message is
                // toasted and the layout shows its error state.
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    // A null or empty data map shows the empty state, and showStats is skipped, so
                    // its casts never run on missing data.
                    if ((data == null) || (data.size() <= 0)) {
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    } else {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        showStats(data);
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        loadStats();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root gets no LayoutParams from a
        // container. initView must run after this assignment because it searches rootView.
        rootView = inflater.inflate(R.layout.study_grmmar_courses_review_v4, null);
        initView();
        return rootView;
    }
}
