/*
 * Shows a searchable, paged list of exam papers fetched from the server, with pull-to-refresh and
 * load-more. onCreateView inflates the layout and calls initViews, which wires the header search
 * box, the adapter and the refresh layout, then starts an automatic refresh that calls
 * loadData(true). loadData posts the current page and keyword, and its callback appends rows and
 * either advances page or marks the end of data. The shared requestSeq counter lets callbacks drop
 * responses from a request that a newer refresh has replaced. Clicking a row's detail view opens
 * ExamPagerActivity with that row's map, and a bus event with code 13 reloads the list.
 */
package cn.garvevel.phone.page.exam_v4.pager.examlist;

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
import cn.garvevel.phone.page.exam_v4.pager.papers.ExamPagerActivity;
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

public class ExamPagerListFragment extends BaseFragment {

    private View rootView;

    private EditText searchInput;
    private AliFontIconView searchButton;
    private LoadDataLayout loadLayout;

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private com.joanzapata.android.QuickAdapter<Map<String, Object>> adapter;

    /**
     * Next page to request, starting at 1; it only moves forward after a successful response for a
     * page that is not the last.
     */
    private int page = 1;
    /**
     * Bumped by every refresh; each request captures the value when sent and its callbacks ignore
     * the response if it has changed since. For example, a refresh sent with seq 1 is followed by
     * another refresh that makes it 2, so the first response (seq 1) is discarded.
     */
    private int requestSeq = 0;
    /**
     * Set once the last page has arrived; the load-more listener checks it, and each refresh
     * resets it.
     */
    private boolean noMoreData = false;
    /**
     * Captured from the search box only on refresh, so load-more pages keep the same filter even
     * if the box was edited in between.
     */
    private String keyword = "";
    private List<Map<String, Object>> examList = new ArrayList<>();

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    /**
     * With refresh true, resets paging, takes the new keyword and empties the list before sending;
     * with false, requests the next page under the stored keyword.
     */
    private void loadData(final boolean refresh) {
        if (refresh) {
            requestSeq++;
            keyword = searchInput.getText().toString();
            page = 1;
            noMoreData = false;
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // The full-screen loading state is used only for the first page; load-more relies on the
        // refresh footer instead.
        if (page == 1) {
            // loading
            this.loadLayout.setStatus(LoadDataLayout.LOADING);
        }
        // Snapshot of the sequence number for the staleness checks in the callbacks below.
        final int seq = requestSeq;
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("exam/listNew"))
                .tag(this)
                .params("page", String.valueOf(page))
                .params("examScope", keyword)
                .params("etype", 0)
                .params("status", 0)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onFinish() {
                        // Runs even for stale responses, so both refresh indicators always stop.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // First-page errors replace the screen with the error state; later-page
                        // errors pass null so the rows already shown stay visible.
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
                        Resp<Map<String, Object>> body = response.body();
                        // A code of "0" marks success; any other code is shown as a toast below.
                        if ("0".equals(body.getCode())) {
                            Map<String, Object> pager = body.getData();
                            if (pager != null && pager.size() > 0) {
                                // content
                                loadLayout.setStatus(LoadDataLayout.SUCCESS);

                                // The value is cast to double, so the parsed JSON must hold it as
                                // a Double or the cast throws.
                                int totalPage = (int) ((double) pager.get("total_page"));
                                ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) pager.get("data");
                                if (list != null && list.size() > 0) {
                                    adapter.addAll(list);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // An empty first page shows the empty state, clears the search
                                    // text and stops. An empty later page falls through to the
                                    // last-page check.
                                    if (page == 1) {
                                        // empty
                                        loadLayout.setStatus(LoadDataLayout.EMPTY);
                                        refreshLayout.finishRefresh();
                                        searchInput.setText("");
                                        return;
                                    }
                                }

                                // With totalPage 3, pages 1 and 2 each advance page, and the
                                // response for page 3 marks the end and stops load-more.
                                if (totalPage == page) {
                                    noMoreData = true;
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(true);
                                    return;
                                }
                                // The only place page advances, so a failed request retries the
                                // same page on the next load-more.
                                page++;
                                refreshLayout.setNoMoreData(false);
                            } else if (page == 1) {
                                loadLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            ToastUtils.showShortToast(context, body.getMsg());
                            if (page == 1) {
                                // error
                                loadLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });
    }

    /**
     * Depends on rootView already being inflated, so it runs from onCreateView.
     */
    private void initViews() {
        loadLayout = (LoadDataLayout) rootView.findViewById(R.id.mLoadDataLayout);
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                loadData(true);
            }
        });

        listView = rootView.findViewById(R.id.mListView);
        // The search header is added before setAdapter, which older ListView versions require.
        View head = this.activity.getLayoutInflater().inflate(R.layout.top_search_v4, null);
        listView.addHeaderView(head);

        searchInput = head.findViewById(R.id.seachMag);
        searchInput.setHint("请输入试卷名称...");
        searchButton = head.findViewById(R.id.toSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());
                loadData(true);
            }
        });

        // The adapter is backed by examList and delegates each row to bindItem.
        adapter = new com.joanzapata.android.QuickAdapter<Map<String, Object>>(this.context, R.layout.exam_pager_no_item_v4, examList) {
            @Override
            protected void convert(com.joanzapata.android.BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        //下拉刷新
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                loadData(true);
            }
        });
        //上拉加载
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Skips the request once the last page is loaded; onFinish in loadData does not
                // run here.
                if (!noMoreData) {
                    loadData(false);
                }
            }
        });

        // Triggers onRefresh, which performs the first load.
        refreshLayout.autoRefresh();
    }

    /**
     * Fills one row. examDuration and examSum must be Double values: 90.0 becomes "90分钟" and 25.0
     * becomes "25题".
     */
    private void bindItem(com.joanzapata.android.BaseAdapterHelper holder, final Map<String, Object> data) {
        holder.setText(R.id.scope, data.get("scope") + "");
        holder.setText(R.id.ecode, data.get("ecode") + "");

        int nval = (int) ((double) data.get("examDuration"));
        holder.setText(R.id.examDuration, nval+"分钟");

        nval = (int) ((double) data.get("examSum"));
        holder.setText(R.id.sum, nval+"题");

        holder.setText(R.id.createTime, data.get("createTime") + "");

        holder.setOnClickListener(R.id.toDetail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ExamPagerActivity.class);
                intent.putExtra("exam_pager_extra", 0);
                // Event code 13 is the same code that onMessageEvent reacts to with a refresh.
                intent.putExtra("eventCode", 13);
                // The whole row map is handed to the paper screen, so it must be Serializable at
                // runtime.
                intent.putExtra("pagerDataMap", (Serializable) data);
                startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before initViews, which looks up every view through it.
        rootView = inflater.inflate(R.layout.exam_pager_no_fragment_v4, null);
        initViews();
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        // Handled on the main thread; code 13 triggers a full refresh from page 1 with the current
        // search text.
        if (event.getCode() == 13) {
            loadData(true);
        }
    }

}
