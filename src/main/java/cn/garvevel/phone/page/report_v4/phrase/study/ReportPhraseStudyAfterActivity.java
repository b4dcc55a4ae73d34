/*
 * Lists one study plan's exam results page by page. onCreate reads the "reportMap" extra, sets up
 * the toolbar, the loading layout and the list, then loadReport(true) fetches page 1 from the exam
 * list endpoint for the map's id. Each page's rows are appended to items, which the QuickAdapter
 * shows through bindItem, and the load-more listener asks for the next page until lastPageLoaded
 * is set. page, lastPageLoaded and items are shared by the callbacks and listeners, and
 * loadReport(true) resets all three together. Each row's button opens StudyExamResultActivity for
 * that row.
 */
package cn.garvevel.phone.page.report_v4.phrase.study;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamResultActivity;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.StatusBarUtil;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportPhraseStudyAfterActivity extends BaseActivity {
    private LoadDataLayout loadDataLayout;
    private Toolbar toolbar;

    private SmartRefreshLayout refreshLayout;

    private ListView listView;

    private QuickAdapter<Map<String, Object>> adapter;

    private Map<String, Object> reportMap;

    /**
     * Page to request next, starting at 1; it advances only after a successful page that is not
     * the last.
     */
    private int page = 1;
    /**
     * Becomes true when total_page equals the page just loaded, after which load-more does
     * nothing.
     */
    private boolean lastPageLoaded = false;

    /**
     * Accumulated rows, shared as the adapter's backing list and handed to replaceAll after every
     * page.
     */
    private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

    private void initView() {
        this.loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        this.loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                // A retry always restarts from page 1 and drops rows already shown.
                loadReport(true);
            }
        });
    }

    private void initList() {
        this.listView = (ListView) findViewById(R.id.mListView);

        this.adapter = new QuickAdapter<Map<String, Object>>(ReportPhraseStudyAfterActivity.this, R.layout.report_phrase_study_after_item_v4, items) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };

        this.listView.setAdapter(this.adapter);

        this.refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        this.refreshLayout.setEnableLoadMore(true);
        this.refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Skips the request once the last page is in; the no-more-data flag set on that
                // page stops the footer.
                if (lastPageLoaded == true) {
                    return;
                } else {
                    loadReport(false);
                }
            }
        });
    }

    private void initToolbar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                finish();
            }
        });

        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    /**
     * Fills one exam row; examSum and score are read as Double and truncated to int, so a missing
     * or non-Double value throws.
     */
    private void bindItem(BaseAdapterHelper helper, final Map<String, Object> item) {

        String examScope = "" + item.get("examScope");
        int examSum = (int) (1.0d * ((Double) item.get("examSum")).doubleValue());
        int score = (int) (1.0d * ((Double) item.get("score")).doubleValue());
        String scoreDetail = "" + item.get("scoreDetail");
        String examDurationStr = "" + item.get("examDurationStr");
        String actualDurationStr = "" + item.get("actualDurationStr");
        String examTime = "" + item.get("examTime");

        helper.setText(R.id.examScope, examScope + "");
        helper.setText(R.id.examSum, examSum + "");
        // The score gets a fixed unit suffix; the other text fields are shown as the server sent
        // them, with the literal null for a missing key.
        helper.setText(R.id.score, score + "分");
        helper.setText(R.id.scoreDetail, scoreDetail + "");

        helper.setText(R.id.examDurationStr, examDurationStr + "");
        helper.setText(R.id.actualDurationStr, actualDurationStr + "");
        helper.setText(R.id.examTime, examTime + "");

        // Opens the result page with the row itself as "dataMap"; the cast works only if the row
        // map's class is Serializable.
        helper.setOnClickListener(R.id.toDetail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReportPhraseStudyAfterActivity.this, StudyExamResultActivity.class);
                intent.putExtra("dataMap", (Serializable) item);
                // study_type and pager_type are always 1 here, whatever the row holds.
                intent.putExtra("study_type", 1);
                intent.putExtra("pager_type", 1);
                startActivity(intent);
            }
        });

    }

    /**
     * isFirst=true clears paging state and the list and starts again at page 1; false appends the
     * page stored in page.
     */
    private void loadReport(boolean isFirst) {
        if (isFirst) {
            this.page = 1;
            this.lastPageLoaded = false;
            this.items.clear();
            this.adapter.clear();
            this.adapter.notifyDataSetChanged();
        }

        // planId is the plan map's "id" truncated to an int string, e.g. 57.0 is sent as "57".
        String planId = (int) (1.0d * ((Double) this.reportMap.get("id")).doubleValue()) + "";

        // Only page 1 shows the full loading view; later pages use the load-more footer.
        if (this.page == 1) this.loadDataLayout.setStatus(LoadDataLayout.LOADING);

        com.lzy.okgo.request.PostRequest httpRequest = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyPhraseExam/afterList")).tag(this);
        httpRequest.params("page", String.valueOf(this.page));
        httpRequest.params("planId", planId);

        httpRequest.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);

        httpRequest.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onFinish() {
                // Called after success or error, so the pull and load-more animations always end.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                // Later-page errors pass no layout, leaving rows already loaded on screen.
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

                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                        // total_page is required whenever data is non-empty, since it is unboxed
                        // as a Double with no null check.
                        int totalPage = (int) (1.0d * ((Double) data.get("total_page")).doubleValue());
                        ArrayList dataRecords = (ArrayList) data.get("data");

                        if (dataRecords != null && dataRecords.size() > 0) {

                            // Rows are appended and the full list is handed to replaceAll, so the
                            // adapter ends up holding every page loaded so far.
                            items.addAll(dataRecords);

                            adapter.replaceAll(items);

                            adapter.notifyDataSetChanged();
                        } else if (page == 1) {
                            // Only an empty first page shows the empty state; an empty later page
                            // goes on to the last-page check.
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);

                            refreshLayout.finishRefresh();

                            return;
                        }

                        // With total_page 2, loading page 1 moves page to 2, and loading page 2
                        // matches and sets lastPageLoaded.
                        if (totalPage == page) {
                            lastPageLoaded = true;

                            refreshLayout.finishRefresh();
                            refreshLayout.setNoMoreData(true);

                            return;
                        } else {
                            page++;
                            refreshLayout.setNoMoreData(false);
                        }
                    }
                } else {
                    // A non-"0" code shows the server message and switches to the error view only
                    // on the first page.
                    ToastUtils.showShortToast(context, resp.getMsg());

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

        setContentView(R.layout.report_phrase_study_after_v4);

        // Must be set before loadReport, which unboxes the plan id from this map.
        this.reportMap = (Map<String, Object>) getIntent().getSerializableExtra("reportMap");

        initToolbar();

        initView();

        initList();

        loadReport(true);
    }
}
