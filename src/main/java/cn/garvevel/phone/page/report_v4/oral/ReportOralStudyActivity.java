/*
 * Shows the paged list of oral reports for one plan, whose map arrives from the list fragment
 * under "reportMap". onCreate sets up the toolbar, the retry view and the list, then requests page
 * 1 directly. Load-more fetches later pages, and retry restarts from page 1. The page, isLastPage
 * and reportList fields carry paging state across calls. Each row computes a completion percentage
 * for a circular progress view and opens ReportOralStudyDetailActivity with its own map.
 */
package cn.garvevel.phone.page.report_v4.oral;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.QuickAdapter;
import com.joanzapata.android.BaseAdapterHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.CircularProgressView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 口语篇报告
 */
public class ReportOralStudyActivity extends BaseActivity {
    private Toolbar toolbar;
    private LoadDataLayout loadDataLayout;
    private ListView listView;
    private QuickAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    /**
     * Next page to request. It is advanced only after a successful page that is not the last.
     */
    private int page = 1;
    private boolean isLastPage = false;
    /**
     * Accumulates rows across pages and backs the adapter.
     */
    private List<Map<String, Object>> reportList = new ArrayList<>();
    /* 上级页面传入的对象 */
    private Map<String, Object> reportMap;

    /**
     * Only the retry listener is set here, and it restarts loading from page 1.
     */
    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int loadStatus) {
                loadReportList(true);
            }
        });
    }

    /**
     * No refresh listener is registered. After onCreate, requests start only from load-more and
     * retry.
     */
    private void initListAndRefresh() {
        listView = (ListView) findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.report_oral_study_item_v4, reportList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> reportMap) {
                bindReportItem(helper, reportMap);
            }
        };
        listView.setAdapter(adapter);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refresh) {
                if (!isLastPage) {
                    loadReportList(false);
                }
            }
        });
    }

    /**
     * The toolbar's navigation button finishes the activity. The status bar is set to white with
     * dark text to match the page.
     */
    private void initStatusBarAndToolbar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);//状态栏与整个页面
        com.jaeger.library.StatusBarUtil.setLightMode(this);//黑色字体
    }

    private void bindReportItem(final BaseAdapterHelper helper, final Map<String, Object> reportMap) {
        // Task counts must arrive as Double and are truncated. The remaining count shown is
        // totalTask minus completeTask.
        int totalTask = (int) (double) reportMap.get("totalTask");
        helper.setText(R.id.totalTask, totalTask + "");

        int completeTask = (int) (double) reportMap.get("completeTask");
        helper.setText(R.id.completeTask, completeTask + "");

        helper.setText(R.id.surplusTask, (totalTask - completeTask) + "");

        helper.setText(R.id.studyDurationStr, reportMap.get("studyDurationStr") + "");

        helper.setText(R.id.updateTimeStr, reportMap.get("updateTimeStr") + "");

        helper.setText(R.id.reportTitle, reportMap.get("reportTitle") + "");

        // Integer percentage, guarded against a zero total. For example, 3 of 8 tasks gives 300 /
        // 8 = 37, shown as "37%" and set on the circular view.
        int progress = totalTask == 0 ? 0 : completeTask * 100 / totalTask;
        CircularProgressView mCircularProgressView = (CircularProgressView) helper.getView().findViewById(R.id.mCircularProgressView);
        helper.setText(R.id.progress, progress + "%");
        mCircularProgressView.setProgress(progress);

        helper.setOnClickListener(R.id.toDetail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReportOralStudyActivity.this, ReportOralStudyDetailActivity.class);
                // The detail screen reads this map's id as the report id.
                intent.putExtra("reportMap", (Serializable) reportMap);
                startActivity(intent);
            }
        });
    }

    /**
     * When isFirstLoad is true, paging is reset and the list and adapter are emptied before page 1
     * is fetched; otherwise the current page is fetched and appended.
     */
    private void loadReportList(boolean isFirstLoad) {
        if (isFirstLoad) {
            page = 1;
            isLastPage = false;
            reportList.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // The plan id comes from the map passed in by the list fragment. It must be a Double, and
        // it is truncated so 7.0 is sent as "7".
        String planId = "" + (int) (double) reportMap.get("id");
        // The loading view covers the screen only for page 1, so load-more keeps existing rows
        // visible.
        if (page == 1) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        OkGo.post(ApiEndpoints.buildApiUrl("studyOralMaster/reportList"))
                .tag(this)
                .params("page", String.valueOf(page))
                .params("planId", planId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    // Runs after every request and ends both the refresh and load-more indicators.
                    @Override
                    public void onFinish() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // First-page errors use the full-screen error state. Later pages pass
                        // null, so loaded rows stay.
                        if (page == 1) {
                            handleRequestError(ReportOralStudyActivity.this.loadDataLayout, response);
                        } else {
                            handleRequestError(null, response);
                        }
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> data = resp.getData();
                            if (data != null && data.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                // Holds total_page, the page count, compared with the page just
                                // loaded.
                                int hasNextPage = (int) (double) data.get("total_page");
                                List<Map<String, Object>> dataList = (ArrayList<Map<String, Object>>) data.get("data");
                                if (dataList != null && dataList.size() > 0) {
                                    reportList.addAll(dataList);
                                    adapter.replaceAll(reportList);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    //只有第一页的时候,没有数据才会显示自定义空布局
                                    if (page == 1) {
                                        // An empty first page shows the empty state and returns
                                        // before the paging fields change.
                                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                        refreshLayout.finishRefresh();
                                        return;
                                    }
                                }
                                // Example with total_page 2: loading page 1 moves page to 2, and
                                // loading page 2 then matches, setting isLastPage and marking
                                // load-more finished.
                                if (hasNextPage == page) {
                                    isLastPage = true;
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(true);
                                } else {
                                    page += 1;
                                    refreshLayout.setNoMoreData(false);
                                }
                            }
                        } else {
                            ToastUtils.showShortToast(this.context, resp.getMsg());
                            if (page == 1) {
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_oral_study_v4);
        // Must be read before loadReportList, which takes the plan id from this map.
        reportMap = (Map<String, Object>) getIntent().getSerializableExtra("reportMap");

        initStatusBarAndToolbar();

        initView();

        initListAndRefresh();

        // The first page is requested directly, without triggering the refresh layout.
        loadReportList(true);
    }
}
