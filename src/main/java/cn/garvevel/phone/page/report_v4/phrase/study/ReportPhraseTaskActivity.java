/*
 * Shows a paged, pull-to-load-more list of phrase tasks for one plan. Each row shows mastery
 * status, a memory-strength ring and study counts. onCreate sets up the toolbar, loading layout
 * and list, then calls loadTasks(true). Each response is appended to dataList and copied into the
 * adapter. The page counter and isLastPage are shared between the load-more listener and the
 * request callback: page advances after each successful page until it equals the server's
 * total_page, which also turns off loading more. setupList must run before the first loadTasks,
 * because a refresh clears the adapter.
 */
package cn.garvevel.phone.page.report_v4.phrase.study;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportPhraseTaskActivity extends BaseActivity {

    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private Map<String, Object> reportMap;

    private ListView listView;
    private QuickAdapter adapter;
    /**
     * Number of the next page to request. It starts at 1 and only grows after a successful
     * response that is not the last page.
     */
    private int page = 1;
    /**
     * Set once page reaches total_page; blocks further load-more requests until a refresh resets
     * it.
     */
    private boolean isLastPage = false;
    private LoadDataLayout loadDataLayout;

    private List<Map<String, Object>> dataList = new ArrayList<>();

    /**
     * Retry reloads from page 1, discarding rows already shown.
     */
    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                loadTasks(true);
            }
        });
    }

    private void setupList() {
        listView = (ListView) findViewById(R.id.mListView);
        // The adapter is built over dataList, but loadTasks also pushes the whole list into it
        // with replaceAll after each page.
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.report_phrase_task_item_v4, dataList) {

            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                    // Once the last page has been loaded, load-more gestures send no request.
                    if (!isLastPage) {
                        loadTasks(false);
                    }
            }
        });

    }

    private void setupToolbar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        /**顶部导航栏**/
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        com.jaeger.library.StatusBarUtil.setColor(this, this.getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    /**
     * Binds one task row: status badge, phrase, translation, then the counts for each study step.
     */
    private void bindItem(final BaseAdapterHelper helper, Map<String, Object> item) {
        int isLaoji = (int) (double) item.get("isLaoji");
        // isLaoji 0 shows the not-yet label on a red badge; any other value shows the done label
        // on green.
        if(isLaoji == 0) {
            helper.setText(R.id.taskStatus,"\u672a\u7262\u8bb0");
            helper.setBackgroundColor(R.id.taskStatusBg, getResources().getColor(R.color.text_red));
        }else{
            helper.setText(R.id.taskStatus,"\u5df2\u7262\u8bb0");
            helper.setBackgroundColor(R.id.taskStatusBg, getResources().getColor(R.color.text_green));
        }
        helper.setText(R.id.pname, ""+item.get("pname"));
        String translate = ""+item.get("translate");
        helper.setText(R.id.translate, TextUtils2.isBlank(translate) ? "" : ""+item.get("translate"));
        helper.setText(R.id.studySum, (int)(double)item.get("studySum")+"");
        CircularProgressView mCircularProgressView = (CircularProgressView)helper.getView().findViewById(R.id.mCircularProgressView);
        helper.setText(R.id.memoryStrength, item.get("memoryStrength")+"%");
        // The ring gets the strength truncated to int, e.g. 85.6 becomes 85.
        mCircularProgressView.setProgress((int)(double) item.get("memoryStrength"));
        helper.setText(R.id.rememberSum, (int)(double) item.get("rememberSum")+"");
        int impressSumRight = (int)(double) item.get("impressRightSum");
        int impressSumWrong = (int)(double)item.get("impressWrongSum");
        // Impression total is right plus wrong, e.g. 3 right and 2 wrong show 5.
        helper.setText(R.id.impressSum, (impressSumRight+impressSumWrong)+"");
        helper.setText(R.id.impressSumRight, impressSumRight+"");
        helper.setText(R.id.impressSumWrong, impressSumWrong+"");
        helper.setText(R.id.noStudySum, (int)(double)item.get("noStudySum")+"");
        int translateSumRight = (int)(double)item.get("translateRightSum");
        int translateSumWrong = (int)(double)item.get("translateWrongSum");
        helper.setText(R.id.translateSumRight, translateSumRight+"");
        helper.setText(R.id.translateSumWrong, translateSumWrong+"");
        int spellSumRight = (int)(double)item.get("spellRightSum");
        int spellSumWrong = (int)(double)item.get("spellWrongSum");
        helper.setText(R.id.spellSumRight, spellSumRight+"");
        helper.setText(R.id.spellSumWrong, spellSumWrong+"");
    }

    /**
     * isRefresh true restarts at page 1 and empties both dataList and the adapter before
     * requesting. false fetches the next page into the existing list.
     */
    private void loadTasks(boolean isRefresh) {
        if(isRefresh){
            page = 1;
            isLastPage = false;
            dataList.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // reportMap's "id" is sent as planId; it must be numeric, or the unboxing cast throws.
        String planId = (int)(double)reportMap.get("id")+"";
        // The full-screen loading state is only shown for the first page; later pages rely on the
        // refresh layout's footer.
        if(page == 1){
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyPhraseReport/phraseTask")).tag(this)
                .params("page", String.valueOf(page))
                .params("planId", planId)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

                    @Override
                    public void onFinish() {
                        // Runs after success or error, so both the refresh and the load-more
                        // indicators always stop.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // A first-page failure is shown on the loading layout. Later pages pass
                        // null, which keeps the rows already loaded on screen.
                        if(page == 1){
                            handleRequestError(loadDataLayout, response);
                        } else {
                            handleRequestError(null, response);
                        }
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> data = resp.getData();
                            if(data != null && data.size()>0){
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                int totalPage = ((int) (double) data.get("total_page"));
                                ArrayList dataArr = (ArrayList) data.get("data");
                                if (dataArr != null && dataArr.size() > 0) {
                                    // New rows are appended, then the full list is copied into the
                                    // adapter.
                                    dataList.addAll(dataArr);
                                    adapter.replaceAll(dataList);
                                    adapter.notifyDataSetChanged();
                                } else if(page == 1){
                                    loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                    refreshLayout.finishRefresh();
                                    return;
                                }
                                // With total_page 3, pages 1, 2 and 3 are requested. After page 3,
                                // isLastPage is set and the footer reports no more data.
                                if(totalPage == page){
                                    isLastPage = true;
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(true);
                                } else {
                                    page = page + 1;
                                    refreshLayout.setNoMoreData(false);
                                }
                            }
                        }  else {
                            // A non-zero code shows the server message as a toast; only on the
                            // first page does the layout also switch to the error state.
                            ToastUtils.showShortToast(context, resp.getMsg());
                            if(page == 1){
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_phrase_task_v4);

        // Cast to Map: the caller must put a Serializable map under "reportMap".
        this.reportMap = (Map<String, Object>) getIntent().getSerializableExtra("reportMap");
        setupToolbar();
        initView();
        // Must precede loadTasks(true), which clears the adapter created here.
        setupList();
        loadTasks(true);
    }


}
