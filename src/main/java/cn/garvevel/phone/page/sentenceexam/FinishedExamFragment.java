/*
 * Shows a paged, searchable list of exams that the server returns for status 1, and opens a result
 * screen when a row's detail button is tapped. initView wires a search header, the list adapter,
 * retry, pull-to-refresh and load-more, and every one of these routes into loadData. autoRefresh
 * starts the first load. loadData(true) resets paging and takes the search text, and
 * loadData(false) fetches the next page with the kept keyword. A sequence number shared with the
 * callbacks drops replies to superseded searches, and the success path either appends rows and
 * advances the page or marks the end of the data.
 */
package cn.garvevel.phone.page.sentenceexam;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamResultActivity;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.KeyboardUtil;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FinishedExamFragment extends BaseFragment {

    private View rootView;
    private LoadDataLayout loadLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private com.joanzapata.android.QuickAdapter adapter;

    private EditText searchInput;
    private AliFontIconView searchButton;

    /**
     * The 1-based number of the next page to request. It is advanced only after a successful page
     * that is not the last.
     */
    private int page = 1;
    /**
     * A generation counter that each reset increments. A callback whose captured value no longer
     * matches discards its result.
     */
    private int requestSeq = 0;
    /**
     * Set once the last page has arrived. Load-more then does nothing until the next reset clears
     * it.
     */
    private boolean noMoreData = false;
    /**
     * A snapshot taken at reset, so later pages use the text that was searched even if the box has
     * been edited since.
     */
    private String keyword = "";

    /**
     * Passed to the adapter at construction. Rows are then added and cleared through adapter
     * methods.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.exam_sentence_pager_end_fragment_v4, null);
        initView();
        return rootView;
    }

    private void initView() {
        loadLayout = (LoadDataLayout) rootView.findViewById(R.id.mLoadDataLayout);
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View retryView, int status) {
                // Retry always restarts from page 1 with the current search text.
                loadData(true);
            }
        });
        listView = (ListView) rootView.findViewById(R.id.mListView);
        View searchView = activity.getLayoutInflater().inflate(R.layout.top_search_v4, null);
        // The search bar is a list header, so it scrolls with the rows. It is added before
        // setAdapter, which older ListView versions require.
        listView.addHeaderView(searchView);

        searchInput = (EditText) searchView.findViewById(R.id.seachMag);
        searchInput.setHint("请输入试卷名称...");
        searchButton = (AliFontIconView) searchView.findViewById(R.id.toSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());
                loadData(true);
            }
        });

        adapter = new com.joanzapata.android.QuickAdapter<Map<String, Object>>(context, R.layout.exam_sentence_pager_end_item_v4, dataList) {
            @Override
            protected void convert(com.joanzapata.android.BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };

        listView.setAdapter(adapter);

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                //刷新
                loadData(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                if(!noMoreData){
                    //加载
                    loadData(false);
                }
            }
        });
        // autoRefresh fires the refresh listener, which performs the first loadData(true).
        refreshLayout.autoRefresh();

    }

    private void bindItem(com.joanzapata.android.BaseAdapterHelper helper, final Map<String, Object> item) {
        // String concatenation accepts any value type, and a missing key shows as the text null.
        helper.setText(R.id.examTitle, item.get("examTitle")+"");
        helper.setText(R.id.score, item.get("score")+"");
        helper.setText(R.id.examDuration, item.get("examDurationStr")+"");
        helper.setText(R.id.scoreDetail, item.get("scoreDetail")+"");
        helper.setText(R.id.examTime, item.get("examTime")+"");
        helper.setText(R.id.actualDuration, item.get("actualDurationStr")+"");
        // JSON numbers arrive as Double and must be present: 20.0 unboxes and casts to 20, giving
        // the label 20题.
        helper.setText(R.id.examSum, (int)(double)(Double)item.get("examSum") +"题");
        helper.setOnClickListener(R.id.toDetail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StudyExamResultActivity.class);
                // Mutates the shared row map itself by copying id under examId before the row is
                // sent to the next screen.
                item.put("examId", item.get("id"));
                // The cast requires the concrete map returned by the parser to implement
                // Serializable.
                intent.putExtra("dataMap", (Serializable)item);
                intent.putExtra("study_type", 6);
                intent.putExtra("pager_type", 2);
                startActivity(intent);
            }
        });
    }

    private void loadData(boolean initPage) {

        if (initPage) {
            requestSeq++;
            keyword = searchInput.getText().toString();
            page = 1;
            noMoreData = false;
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        // The full-screen loading state appears only for the first page, so load-more keeps the
        // existing rows visible.
        if(page == 1){
            loadLayout.setStatus(LoadDataLayout.LOADING);
        }
        // Captured so the callbacks can tell whether a newer reset has happened since this request
        // was sent.
        final int seq = requestSeq;
        // Sends the page, keyword and status 1 as post parameters. NO_CACHE forces a network fetch
        // each time. The unfinished list calls the same endpoint with status 0.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studentLaojiExam/sentenceList"))
                        .tag(this)
                        .params("page", String.valueOf(page))
                        .params("examTitle", keyword)
                        .params("status", 1)
                        .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onFinish() {
                        // Runs after success and after error, including stale replies, so both
                        // spinners always stop.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // A first-page failure goes to the full-screen layout. A later-page
                        // failure passes null so the rows already shown stay in place.
                        if (page == 1) {
                            handleRequestError(loadLayout, response);
                        } else {
                            handleRequestError(null, response);
                        }
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        Resp<Map<String, Object>> mapResp = response.body();

                        // Only code "0" is treated as success. Any other code shows the server
                        // message.
                        if("0".equals(mapResp.getCode())){
                            Map<String, Object> mapData = mapResp.getData();
                            if(mapData != null && mapData.size() > 0){
                                loadLayout.setStatus(LoadDataLayout.SUCCESS);
                                // The page count also arrives as Double, for example 3.0 becomes
                                // 3.
                                int total_page = (int)(double)(Double) mapData.get("total_page");
                                ArrayList<Map<String, Object>> data = (ArrayList<Map<String, Object>>) mapData.get("data");

                                if(data != null && data.size() > 0){
                                    adapter.addAll(data);
                                    adapter.notifyDataSetChanged();
                                }else {
                                    // An empty first page shows the empty state and clears the
                                    // search box, so the next refresh searches with no keyword. It
                                    // returns before the paging update. An empty later page falls
                                    // through to the end-of-data check.
                                    if(page == 1){
                                        loadLayout.setStatus(LoadDataLayout.EMPTY);
                                        refreshLayout.finishRefresh();
                                        searchInput.setText("");
                                        return;
                                    }
                                }

                                // With total_page 3, page moves from 1 to 2 to 3, and the third
                                // reply matches and sets noMoreData.
                                if(total_page == page){
                                    noMoreData = true;
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(true);
                                }else{
                                    page++;
                                    refreshLayout.setNoMoreData(false);
                                }
                            } else if (page == 1) {
                                loadLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        }else {
                            // the callback's own context
                            ToastUtils.showShortToast(context, mapResp.getMsg());
                            // The error state replaces the screen only on the first page. Later
                            // pages keep their rows and show only the toast.
                            if(page == 1){
                                loadLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });

    }
}
