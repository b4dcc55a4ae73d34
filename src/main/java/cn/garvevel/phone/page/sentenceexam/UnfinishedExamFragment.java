/*
 * Shows a paged, searchable list of exams that the server returns for status 0, and opens a test
 * screen when a row's detail button is tapped. initView builds the search header, adapter and
 * refresh controls, and every one of these calls loadData. The first load comes from autoRefresh.
 * loadData(true) increments a request sequence, resets the page and takes the current search text,
 * and loadData(false) asks for the next page. The callbacks compare against that sequence to
 * ignore outdated replies before appending rows or marking the last page. An EventBus event with a
 * particular code also triggers a full reload.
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
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.exam.StudySentenceTestActivity;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UnfinishedExamFragment extends BaseFragment {

    private View rootView;
    private LoadDataLayout loadLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private com.joanzapata.android.QuickAdapter adapter;

    private EditText searchInput;
    private AliFontIconView searchButton;

    /**
     * The next page to ask for, starting at 1. It increases only when a non-final page succeeds.
     */
    private int page = 1;
    /**
     * Incremented on every reset. Callbacks carrying an older value skip their work.
     */
    private int requestSeq = 0;
    /**
     * True after the last page. The load-more listener checks it and sends nothing until a reset.
     */
    private boolean noMoreData = false;
    /**
     * Read from the input only on reset, so every later page uses the same search text.
     */
    private String keyword = "";

    /**
     * Handed to the adapter when it is built. The list is changed through the adapter's clear and
     * addAll.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.exam_sentence_pager_no_fragment_v4, null);
        initView();
        return rootView;
    }

    private void initView() {
        loadLayout = (LoadDataLayout) rootView.findViewById(R.id.mLoadDataLayout);
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View retryView, int status) {
                // Retry resets to page 1 and reads the search box again.
                loadData(true);
            }
        });
        listView = (ListView) rootView.findViewById(R.id.mListView);
        View searchView = activity.getLayoutInflater().inflate(R.layout.top_search_v4, null);
        // Added as a header before setAdapter, which older ListView versions require, so the
        // search bar scrolls with the rows.
        listView.addHeaderView(searchView);

        searchInput = (EditText) searchView.findViewById(R.id.seachMag);
        searchInput.setHint("请输入试卷名称...");
        searchButton = (AliFontIconView) searchView.findViewById(R.id.toSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first, then starts a fresh search from page 1.
                KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());
                loadData(true);
            }
        });

        adapter = new com.joanzapata.android.QuickAdapter<Map<String, Object>>(context, R.layout.exam_sentence_pager_no_item_v4, dataList) {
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
        // Triggers the refresh listener, and through it the initial loadData(true).
        refreshLayout.autoRefresh();

    }

    private void bindItem(com.joanzapata.android.BaseAdapterHelper helper, final Map<String, Object> item) {
        // Concatenating with an empty string turns any value into text. An absent key displays as
        // null.
        helper.setText(R.id.examTitle, item.get("examTitle")+"");
        helper.setText(R.id.examDuration, item.get("examDurationStr")+"");
        helper.setText(R.id.createTime, item.get("createTime")+"");
        // examSum must be present as a Double: 15.0 becomes 15 and is shown as 15题.
        helper.setText(R.id.sum, (int)(double)(Double)item.get("examSum") +"题");
        helper.setOnClickListener(R.id.toDetail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StudySentenceTestActivity.class);
                // Adds examId, copied from id, into the row's own map, which the adapter still
                // holds.
                item.put("examId", item.get("id"));
                // The row travels under planInfo and must be a Serializable map for the cast to
                // succeed.
                intent.putExtra("planInfo", (Serializable)item);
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

        // Only the first page switches the layout to loading, so appended pages do not cover
        // earlier rows.
        if(page == 1){
            loadLayout.setStatus(LoadDataLayout.LOADING);
        }
        // Pins the generation this request belongs to, for the stale checks below.
        final int seq = requestSeq;
        // Calls the same endpoint as the finished list but with status 0, always over the network
        // because of NO_CACHE. tag(this) attaches this fragment as the request tag.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studentLaojiExam/sentenceList"))
                        .tag(this)
                        .params("page", String.valueOf(page))
                        .params("examTitle", keyword)
                        .params("status", 0)
                        .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onFinish() {
                        // Called after both success and error, so the refresh and load-more
                        // indicators never stay spinning.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // A first-page error is shown by the full-screen layout. Later pages pass
                        // null and keep the current rows.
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

                        // "0" is the only success code. Anything else goes to the toast branch.
                        if("0".equals(mapResp.getCode())){
                            Map<String, Object> mapData = mapResp.getData();
                            if(mapData != null && mapData.size() > 0){
                                loadLayout.setStatus(LoadDataLayout.SUCCESS);
                                // total_page comes as a Double, for example 2.0 is read as 2.
                                int total_page = (int)(double)(Double) mapData.get("total_page");
                                ArrayList<Map<String, Object>> data = (ArrayList<Map<String, Object>>) mapData.get("data");

                                if(data != null && data.size() > 0){
                                    adapter.addAll(data);
                                    adapter.notifyDataSetChanged();
                                }else {
                                    // If the first page is empty, the list shows the empty state,
                                    // clears the search text and stops before any paging change.
                                    // An empty later page still reaches the total_page comparison.
                                    if(page == 1){
                                        loadLayout.setStatus(LoadDataLayout.EMPTY);
                                        refreshLayout.finishRefresh();
                                        searchInput.setText("");
                                        return;
                                    }
                                }

                                // With total_page 2, the first reply moves page to 2, and the
                                // second reply matches and sets noMoreData.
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
                            // Only a first-page failure replaces the screen with the error state.
                            if(page == 1){
                                loadLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });

    }

    /**
     * Delivered on the main thread, so it can touch views directly. Codes other than 52 are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent messageEvent) {
        int code = messageEvent.getCode();
        if (code == 52) {// reload the list from the first page
            loadData(true);
        }
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

}
