/*
 * Shows a paged list of one plan's sentences, taken from the "reportMap" intent extra, with each
 * sentence's study, impression, translation and spelling counts. onCreate wires the toolbar, the
 * retry and load-more callbacks and a QuickAdapter built over dataList, then starts with
 * loadTasks(true). loadTasks posts the current page and the plan id. Its success handler appends
 * the rows, then either marks the last page or advances page for the next load-more. page,
 * isLastPage and dataList are shared by these callbacks and are reset together only in the refresh
 * branch of loadTasks.
 */
package cn.garvevel.phone.page.report_v4.sentence.study;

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
import cn.garvevel.phone.ui.CircularProgressView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 句子任务报告: paged list of the sentences of one plan (the "reportMap" extra) with their memory
 * counts.
 */
public class ReportSentenceTaskActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private LoadDataLayout loadDataLayout;
    private QuickAdapter<Map<String, Object>> adapter;
    private Map<String, Object> reportMap;
    /**
     * Holds every row loaded so far across pages; the adapter is built over this list and is
     * handed it again through replaceAll after each page.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * Next page to request, starting at 1; loadTasks increments it only after loading a page that
     * is not the last.
     */
    private int page = 1;
    /**
     * Set once the server's total_page equals the page just loaded; load-more gestures then skip
     * the request.
     */
    private boolean isLastPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_sentence_task_v4);
        // Unchecked cast of the extra; its "id" entry is read as the plan id by every loadTasks
        // call, so the extra has to be present before the first request.
        reportMap = (Map<String, Object>) getIntent().getSerializableExtra("reportMap");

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

        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                // Retry restarts from page 1 and discards the rows already shown.
                loadTasks(true);
            }
        });
        ListView listView = findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.report_sentence_task_item_v4, dataList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // Keeps a load-more gesture after the last page from requesting again.
                if (!isLastPage) {
                    loadTasks(false);
                }
            }
        });
        loadTasks(true);
    }

    /**
     * Fills one row from a server map. Each numeric field is cast through double to int, so it has
     * to be present and arrive as a Double. The impression total is derived here: impressRightSum
     * 3 and impressWrongSum 2 show as 5, 3 and 2.
     */
    private void bindItem(BaseAdapterHelper helper, Map<String, Object> item) {
        // isLaoji 0: not yet firmly remembered
        if ((int) (double) item.get("isLaoji") == 0) {
            helper.setText(R.id.taskStatus, "未牢记");
            helper.setBackgroundColor(R.id.taskStatusBg, getResources().getColor(R.color.text_red));
        } else {
            helper.setText(R.id.taskStatus, "已牢记");
            helper.setBackgroundColor(R.id.taskStatusBg, getResources().getColor(R.color.text_green));
        }
        helper.setText(R.id.sname, "" + item.get("sname"));
        // Concatenating with "" turns a missing value into the text "null" rather than null; the
        // isBlank check then decides whether an empty string is shown instead.
        String translate = "" + item.get("translate");
        helper.setText(R.id.translate, TextUtils2.isBlank(translate) ? "" : translate);
        helper.setText(R.id.studySum, (int) (double) item.get("studySum") + "");
        // The label prints the value as received, while the ring gets it truncated to int: 87.5
        // prints as 87.5% with the ring at 87.
        helper.setText(R.id.memoryStrength, item.get("memoryStrength") + "%");
        ((CircularProgressView) helper.getView().findViewById(R.id.mCircularProgressView)).setProgress((int) (double) item.get("memoryStrength"));
        helper.setText(R.id.rememberSum, (int) (double) item.get("rememberSum") + "");
        int impressRight = (int) (double) item.get("impressRightSum");
        int impressWrong = (int) (double) item.get("impressWrongSum");
        helper.setText(R.id.impressSum, (impressRight + impressWrong) + "");
        helper.setText(R.id.impressSumRight, impressRight + "");
        helper.setText(R.id.impressSumWrong, impressWrong + "");
        helper.setText(R.id.noStudySum, (int) (double) item.get("noStudySum") + "");
        helper.setText(R.id.translateSumRight, (int) (double) item.get("translateRightSum") + "");
        helper.setText(R.id.translateSumWrong, (int) (double) item.get("translateWrongSum") + "");
        helper.setText(R.id.spellSumRight, (int) (double) item.get("spellRightSum") + "");
        helper.setText(R.id.spellSumWrong, (int) (double) item.get("spellWrongSum") + "");
    }

    /**
     * With refresh true, paging is reset and both the list and the adapter are emptied before page
     * 1 is fetched. With false, the current page value is fetched, which the previous successful
     * load has already advanced.
     */
    private void loadTasks(boolean refresh) {
        if (refresh) {
            page = 1;
            isLastPage = false;
            dataList.clear();
            adapter.clear();
        }
        // Only the first page shows the full-screen loading state; later pages use the refresh
        // layout's load-more footer.
        if (page == 1) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        // planId is the plan map's id cast through double, so a parsed 12.0 is sent as 12.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studySentenceReport/sentenceTask"))
                .tag(this)
                .params("page", String.valueOf(page))
                .params("planId", (int) (double) reportMap.get("id") + "")
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onFinish() {
                        // OkGo calls onFinish after either success or error, so both the refresh
                        // and the load-more animations stop in every case.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // Only on the first page is the load layout handed to the shared error
                        // handler; later pages pass null, so the rows already loaded stay on
                        // screen.
                        handleRequestError(page == 1 ? loadDataLayout : null, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        // Code "0" is success; any other code shows the server's message, and on
                        // the first page the error state as well.
                        if (!"0".equals(resp.getCode())) {
                            ToastUtils.showShortToast(context, resp.getMsg());
                            if (page == 1) {
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                            return;
                        }
                        Map<String, Object> data = resp.getData();
                        if (data == null || data.size() == 0) {
                            return;
                        }
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // The page's rows sit under the nested "data" key of the response data.
                        List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("data");
                        if (list != null && list.size() > 0) {
                            dataList.addAll(list);
                            adapter.replaceAll(dataList);
                        } else if (page == 1) {
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            return;
                        }
                        // With total_page 3, loading pages 1 and 2 advances page to 2 and then 3.
                        // When page 3 loads it matches, so isLastPage is set and the footer
                        // switches to no more data.
                        if ((int) (double) data.get("total_page") == page) {
                            isLastPage = true;
                            refreshLayout.setNoMoreData(true);
                        } else {
                            page++;
                            refreshLayout.setNoMoreData(false);
                        }
                    }
                });
    }
}
