/*
 * Shows a searchable, paged list of exam records (title, score, duration, score detail and time),
 * and opens a result screen when a row is tapped. Pull-to-refresh, the retry action, the search
 * button and the lazy first load all run loadData(true), which goes back to page 1 and rereads the
 * search text. Scrolling to the end runs loadData(false) to fetch the next page. Each call posts
 * the page number and keyword. The reply either appends rows and advances pageIndex, or switches
 * the status layout to empty or error. pageIndex, noMoreData, keyword and requestSeq are shared
 * between the list listeners and the request callbacks.
 */
package cn.garvevel.phone.page.exam;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.Nullable;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.exam_v4.pager.result.ExamPagerResultActivity;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.KeyboardUtil;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import cn.garvevel.phone.api.ApiEndpoints;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExamDdTextFragment extends LazyLoadFragment {

    private View rootView;
    private LoadDataLayout loadDataLayout;
    private ListView listView;
    private EditText searchEditText;
    private AliFontIconView searchButton;
    private SmartRefreshLayout refreshLayout;
    private com.joanzapata.android.QuickAdapter adapter;

    /**
     * The next page to request, counted from 1. It advances only after a successful page that is
     * not the last, so a failed load-more asks for the same page again.
     */
    private int pageIndex = 1;
    /**
     * Set once the loaded page equals total_page. It blocks further load-more calls until a fresh
     * query clears it.
     */
    private boolean noMoreData = false;
    private String keyword = "";
    /**
     * Incremented for every request; a response whose number is no longer current is ignored.
     */
    private int requestSeq = 0;

    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

    /**
     * Lazy-load hook. autoRefresh plays the pull-down animation and fires the refresh listener, so
     * the first load takes the same path as a manual pull.
     */
    @Override
    protected void loadData() {
        refreshLayout.autoRefresh();
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.exam_ddtext_fragment_v4, null);
        initViews();

        return rootView;
    }



    private void initViews() {
        loadDataLayout = rootView.findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData(true);
            }
        });

        listView = rootView.findViewById(R.id.mListView);
        // The search box lives in a list header, so it scrolls with the rows and stays in place
        // when the rows are cleared.
        View headerView = activity.getLayoutInflater().inflate(R.layout.top_search_v4, null);
        listView.addHeaderView(headerView);

        searchEditText = headerView.findViewById(R.id.seachMag);
        searchEditText.setHint("请输入试卷名称...");

        searchButton = headerView.findViewById(R.id.toSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden first; loadData(true) then takes the current text as the
                // keyword.
                KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());
                loadData(true);
            }
        });

        adapter = new com.joanzapata.android.QuickAdapter<Map<String, Object>>(context, R.layout.exam_ddtext_item_v4, dataList) {
            @Override
            protected void convert(com.joanzapata.android.BaseAdapterHelper helper, final Map<String, Object> item) {
               bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(final com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                loadData(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                // Once the last page is in, a load-more gesture does nothing, because the footer
                // has already been told there is no more data.
                if(!noMoreData){
                    loadData(false);
                }
            }
        });
    }

    /**
     * String concatenation turns each value into text, including a missing key, which shows as the
     * word null instead of failing.
     */
    private void bindItem(com.joanzapata.android.BaseAdapterHelper helper, final Map<String, Object> item) {
        helper.setText(R.id.examTitle, "" + item.get("examTitle"));
        helper.setText(R.id.score, "" + item.get("score"));
        helper.setText(R.id.actualDuration, "" + item.get("actualDuration"));
        helper.setText(R.id.scoreDetail, ""+item.get("scoreDetail"));
        helper.setText(R.id.examTime, "" + item.get("examTime"));

        helper.setOnClickListener(R.id.toDetail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ExamPagerResultActivity.class);
                intent.putExtra("exam_pager_extra", 5);
                // Copies the row's id into examId on the same map the adapter holds, then sends
                // the whole map. The cast works only if the row map's class is Serializable.
                item.put("examId", item.get("id"));
                intent.putExtra("dataMap", (Serializable) item);
                context.startActivity(intent);
            }
        });
    }

    /**
     * When state is true, a fresh query starts from page 1. When it is false, the call fetches
     * pageIndex, which the last success already advanced.
     */
    private void loadData(boolean state) {
        if(state){
            pageIndex = 1;
            noMoreData = false;

            // The old rows are cleared at once so they don't stay visible under the loading view.
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        // The keyword is read only for a fresh query, so a load-more keeps the keyword of page 1.
        if(state){
            keyword = searchEditText.getText().toString();
        }

        // The full-screen loading state is used only when the page to fetch is the first. Later
        // pages show just the footer spinner.
        if(pageIndex==1){
            // loading
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        // Taking a new number makes any still-pending reply stale. For example, a refresh started
        // while page 3 is loading drops the page-3 reply.
        final int requestId = ++requestSeq;

        String url = ApiEndpoints.buildApiUrl("studyGrammarReport/ddList");

        // tag(this) files the request under this fragment for OkGo, and NO_CACHE sends every call
        // to the network.
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(url)
                .tag(this)
                .params("page", String.valueOf(pageIndex))
                .params("examTitle", keyword)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);

        request.execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
            @Override
            public void onFinish() {
                if(requestId != requestSeq){
                    return;
                }
                // Runs once the current request ends, success or failure, so both the refresh and
                // load-more spinners always stop.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                if(requestId != requestSeq){
                    return;
                }
                // Only a failed first page hands over the status layout, because nothing else is
                // on screen. For a later page null is passed and the rows already shown stay.
                if(pageIndex==1){
                    handleRequestError(loadDataLayout, response);
                }else {
                    handleRequestError(null, response);
                }
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                if(requestId != requestSeq){
                    return;
                }
                Resp<Map<String, Object>> resp = response.body();

                // A code of "0" means success; any other code goes to the toast branch.
                if("0".equals(resp.getCode())) {
                    Map<String, Object> retMap = resp.getData();
                    if(retMap!=null && retMap.size()>0){
                        // content loaded
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // total_page is expected as a Double and is cut to int, e.g. 3.0 becomes
                        // 3.
                        int totalPage = (int) ((double) (Double) retMap.get("total_page"));

                        ArrayList l = (ArrayList) retMap.get("data");
                        if (l != null && l.size() > 0) {
                            // addAll appends, so each later page extends the rows already shown.
                            adapter.addAll(l);
                            adapter.notifyDataSetChanged();
                        }else {
                            // An empty data list on page 1 means no results. The empty state is
                            // shown and the search box is emptied, so the next refresh runs
                            // without a keyword. The early return skips the page bookkeeping,
                            // while an empty later page falls through to it.
                            if(pageIndex==1){
                                // nothing to show
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                refreshLayout.finishRefresh();
                                searchEditText.setText("");
                                return;
                            }
                        }

                        // Example with total_page 3: pages 1 and 2 move pageIndex to 2 and then 3.
                        // When page 3 loads the values match, so load-more is switched off and the
                        // footer shows that there is no more data.
                        if(totalPage == pageIndex){
                            noMoreData = true;
                            refreshLayout.finishRefresh();
                            refreshLayout.setNoMoreData(true);
                        }else {
                            pageIndex++;
                            refreshLayout.setNoMoreData(false);
                        }
                    }else if(pageIndex==1){
                        // A null or empty data map counts as empty only on page 1. On later pages
                        // the rows already shown are kept.
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                }else {
                    // The server's message is shown. Only page 1 also switches to the error state,
                    // whose retry runs a fresh query.
                    ToastUtils.showShortToast(context, resp.getMsg());
                    if(pageIndex==1){
                        // request failed
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }
            }
        });
    }

}
