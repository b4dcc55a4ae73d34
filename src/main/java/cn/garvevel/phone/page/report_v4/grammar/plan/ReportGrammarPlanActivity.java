/*
 * Lists the exams of one study plan with their scores and times, for the exam type given in the
 * intent, and opens a result screen when an item's detail is tapped. onCreate reads the exam type
 * and the plan map, sets up the title, status layout and list, then loads page 1 directly. Later
 * pages come only from load-more, since no refresh listener is registered. Loaded rows accumulate
 * in dataList, which is handed back to the QuickAdapter after each page, and the page number and
 * last-page flag are shared between the load-more listener and the network callbacks.
 */
package cn.garvevel.phone.page.report_v4.grammar.plan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.grammarCourses.plan.StudyGrammarCoursesResult;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.StatusBarUtil;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportGrammarPlanActivity extends BaseActivity {

    //（1先学后测 2学后测试）
    public static final int EXAM_TYPE_NONE = 0, EXAM_TYPE_PRE = 1, EXAM_TYPE_POST = 2;
    /**
     * Intent key for the exam type; when it is absent, onCreate falls back to EXAM_TYPE_PRE.
     */
    public static final String EXTRA_EXAM_TYPE = "examType";

    private ListView listView;
    private QuickAdapter adapter;
    private LoadDataLayout loadDataLayout;
    private SmartRefreshLayout refreshLayout;

    private Toolbar toolbar;
    private TextView titleView;

    // 页码
    private int page = 1;
    //是否最后一页
    private boolean isLastPage = false;

    // 数据集合
    private List<Map<String, Object>> dataList = new ArrayList<>();
    // 上级传入的计划信息
    private Map<String, Object> planMap;

    //（1先学后测 2学后测试）
    private int examType = EXAM_TYPE_PRE;

    /**
     * 初始化视图控件
     */
    private void initView() {
        this.loadDataLayout = findViewById(R.id.mLoadDataLayout);
        // Retrying from the status layout always reloads from page 1.
        this.loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadPlanExams(true);
            }
        });
    }

    /**
     * 初始化滚动列表控件
     */
    private void initListView() {
        this.listView = findViewById(R.id.mListView);
        // The adapter is built over dataList, and each row is filled by bindItem.
        this.adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.report_grammar_plan_item_v4, dataList) {
            @Override
            protected void convert(final BaseAdapterHelper helper, final Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        this.listView.setAdapter(this.adapter);

        this.refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true); // 启用加载更多

        this.refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Once the last page has loaded, load-more sends no request.
                if (!isLastPage) {
                    loadPlanExams(false);
                }
            }
        });
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        // toolbar
        this.toolbar = findViewById(R.id.toolbar);
        this.titleView = findViewById(R.id.title);

        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Sets a white status bar with alpha 0, and light mode switches its icons to dark so they
        // stay visible on white.
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);

        //（1先学后测 2学后测试）
        switch (this.examType) {
            // Any other value, such as EXAM_TYPE_NONE, leaves the title from the layout unchanged;
            // examType must be read from the intent before this runs.
            case EXAM_TYPE_PRE:
                this.titleView.setText("先学后练-学习报告");
                break;

            case EXAM_TYPE_POST:
                this.titleView.setText("学后测试-学习报告");
                break;
        }
    }

    /**
     * 初始化列表项控件
     * convert option
     * {examTitle},{examSum},{score},{scoreDetail},{examDuration},{examTime}
     */
    private void bindItem(final BaseAdapterHelper helper, final Map<String, Object> item) {
        helper.setText(R.id.examTitle, item.get("examTitle") + "");
        // examSum and score arrive as Double and are truncated, e.g. 87.5 is shown as "87".
        helper.setText(R.id.examSum, (int) (double) (Double) item.get("examSum") + "");
        helper.setText(R.id.score, (int) (double) (Double) item.get("score") + "");
        helper.setText(R.id.scoreDetail, item.get("scoreDetail") + "");
        helper.setText(R.id.examDuration, item.get("examDuration") + "");
        helper.setText(R.id.examTime, item.get("examTime") + "");

        helper.setOnClickListener(R.id.toDetail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReportGrammarPlanActivity.this, StudyGrammarCoursesResult.class);
                // examId is copied under the key planExamId into the row map itself, so the change
                // also stays in dataList.
                item.put("planExamId", item.get("examId"));
                // The cast needs the map's runtime class to be Serializable, or it throws
                // ClassCastException when the detail is tapped.
                intent.putExtra("dataMap", (Serializable) item);
                intent.putExtra("examType", examType);
                intent.putExtra("showJidou", false);

                startActivity(intent);
            }
        });
    }

    /**
     * 获取计划信息
     *
     * @param refresh 重新刷新数据
     */
    private void loadPlanExams(final boolean refresh) {
        if (refresh) {
            page = 1;
            isLastPage = false;
            // dataList is the running source for the adapter, so it must be emptied together with
            // the adapter, or old rows would return on the next replaceAll.
            this.dataList.clear();
            this.adapter.clear();
            this.adapter.notifyDataSetChanged();
        }
        // planMap must come from the "reportMap" extra and hold planId as a Double, e.g. 5.0
        // becomes "5".
        String planId = (int) (double) (Double) this.planMap.get("planId") + "";

        if (page == 1) {
            // 加载中
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyGrammarReport/findPlanExamList"))
                .tag(this)
                .params("page", String.valueOf(page))
                .params("planId", planId)
                .params("studyType", this.examType)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onFinish() {
                        // No request counter is kept here, so the callbacks of any request end the
                        // spinners.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // Only a first-page failure uses the error layout; a failed load-more
                        // keeps the rows already shown.
                        if (page == 1) {
                            handleRequestError(loadDataLayout, response);
                        } else {
                            handleRequestError(null, response);
                        }
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            final Map<String, Object> data = resp.getData();
                            if (data != null && data.size() > 0) {
                                // 加载成功
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                // 总页数
                                int total_page = (int) (double) (Double) data.get("total_page");
                                ArrayList list = (ArrayList) data.get("data");
                                if (list != null && list.size() > 0) {
                                    // New rows are appended to dataList and the whole list is
                                    // handed to the adapter, so it shows every page loaded so far.
                                    dataList.addAll(list);
                                    adapter.replaceAll(dataList);
                                    adapter.notifyDataSetChanged();
                                } else if (page == 1) {
                                    // 无数据
                                    loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                    // An empty first page shows the empty layout and returns
                                    // before the paging logic runs.
                                    refreshLayout.finishRefresh();
                                    return;
                                }
                                // The page only advances after a successful load, e.g. total_page
                                // 2: page 1 loads and page becomes 2, and loading page 2 sets the
                                // last-page flag.
                                if (total_page == page) {
                                    isLastPage = true;
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(true); // 加载所有数据完成//是否全部加载完成
                                } else {
                                    page++;
                                    refreshLayout.setNoMoreData(false); // 启用加载更多
                                }
                            }
                        } else {
                            // A non-"0" code shows the server message, and the error layout is
                            // used only for the first page.
                            ToastUtils.showShortToast(context, resp.getMsg());
                            if (page == 1) {
                                // 加载失败
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_grammar_plan_v4);

        this.examType = getIntent().getIntExtra(EXTRA_EXAM_TYPE, EXAM_TYPE_PRE);
        this.planMap = (Map<String, Object>) getIntent().getSerializableExtra("reportMap");

        // examType is set before the title bar reads it, and the list is set up before
        // loadPlanExams uses the adapter and refreshLayout.
        initTitleBar();
        initView();
        initListView();

        loadPlanExams(true);
    }
}
