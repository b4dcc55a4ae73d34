/*
 * Shows a searchable, pull-to-refresh, paged list of finished exam papers from the wordList
 * endpoint, requested with status 1. initViews runs from onCreateView. It wires a search header,
 * the adapter over dataList and the refresh and load-more listeners, then calls autoRefresh, which
 * leads to loadData(true). loadData either resets paging or continues it, and the callback appends
 * rows and updates page, isLastPage and the load layout. requestSeq ties every response to the
 * reset that issued it, so replies to an earlier search are dropped. Each row's detail button
 * opens the exam result screen with that row's map.
 */
package cn.garvevel.phone.page.exampager;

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

/**
 * @description 已考试卷
 */
public class FinishedExamListFragment extends BaseFragment {

    private View rootView;

    private LoadDataLayout loadLayout;
    private ListView listView;
    private EditText searchEdit;
    private AliFontIconView searchIcon;
    private SmartRefreshLayout refreshLayout;
    private com.joanzapata.android.QuickAdapter adapter;

    /**
     * Next page to request, counted from 1; it advances only after a successful page that is not
     * the last.
     */
    private int page = 1;
    /**
     * Bumped on every reset. A callback compares its captured copy: if a search moves it from 1 to
     * 2 while a page-1 request made under 1 is still running, that older reply is ignored.
     */
    private int requestSeq = 0;
    /**
     * Set when the page just loaded equals total_page; load-more requests are skipped while it is
     * true.
     */
    private boolean isLastPage = false;
    /**
     * Taken from the search box only on reset, so later pages keep the same search text even if
     * the box is edited meanwhile.
     */
    private String keyword = "";

    // 数据源
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

    private void initViews() {
        loadLayout = rootView.findViewById(R.id.mLoadDataLayout);
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                loadData(true);
            }
        });

        listView = rootView.findViewById(R.id.mListView);
        View headerView = activity.getLayoutInflater().inflate(R.layout.top_search_v4, null);
        // The header is added before setAdapter, which older ListView versions require; it
        // occupies the first list position ahead of the adapter rows.
        listView.addHeaderView(headerView);

        searchEdit = headerView.findViewById(R.id.seachMag);
        searchEdit.setHint("请输入试卷名称...");
        searchIcon = headerView.findViewById(R.id.toSearch);
        // Hides the soft keyboard, then starts a reset load that reads the current search text.
        searchIcon.setOnClickListener(v -> {
            KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());
            loadData(true);
        });
        // The adapter works on dataList, so clear and addAll below change that list directly.
        adapter = new com.joanzapata.android.QuickAdapter<Map<String, Object>>(context, R.layout.exam_word_pager_end_item_v4, dataList) {
            @Override
            protected void convert(com.joanzapata.android.BaseAdapterHelper helper, final Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);

        //刷新加载
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                loadData(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Once the last page has arrived, pulling up sends no request; the footer already
                // shows no more data.
                if(!isLastPage){
                    loadData(false);
                }
            }
        });

        //自动刷新
        refreshLayout.autoRefresh();
    }

    private void bindItem(com.joanzapata.android.BaseAdapterHelper helper, final Map<String, Object> item) {
        helper.setText(R.id.examTitle, item.get("examTitle") + "");
        helper.setText(R.id.score, item.get("score") + "");
        helper.setText(R.id.examDuration, item.get("examDurationStr") + "");
        helper.setText(R.id.scoreDetail, item.get("scoreDetail") + "");
        helper.setText(R.id.examTime, item.get("examTime") + "");
        helper.setText(R.id.actualDuration, item.get("actualDurationStr") + "");
        // The cast requires examSum to arrive as a Double; 20.0 is truncated and shown as 20题.
        helper.setText(R.id.examSum, (int) ((Double) item.get("examSum")).doubleValue() + "题");

        helper.setOnClickListener(R.id.toDetail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StudyExamResultActivity.class);
                // Writes examId into the row's own map, so the map the adapter holds changes too
                // before it is passed on.
                item.put("examId", item.get("id"));
                // The cast only succeeds when the map's implementation is Serializable.
                intent.putExtra("dataMap", (Serializable) item);
                intent.putExtra("study_type", 4);
                intent.putExtra("pager_type", 2);
                startActivity(intent);
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadData(boolean state) {
        // true resets everything (new sequence number, fresh keyword, page 1, empty list); false
        // asks for the next page with the existing keyword and sequence number.
        if (state) {
            requestSeq++;
            keyword = searchEdit.getText().toString();
            page = 1;
            isLastPage = false;
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // The full-screen loading state is used only for a first page; later pages rely on the
        // load-more footer.
        if (page == 1) {
            // 加载中
            loadLayout.setStatus(LoadDataLayout.LOADING);
        }
        String url = ApiEndpoints.buildApiUrl("studentLaojiExam/wordList");
        // Captured so both callbacks can tell whether a newer reset has happened since this
        // request was sent.
        final int seq = requestSeq;
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(url)
                .tag(this)
                .params("page", String.valueOf(page))
                .params("examTitle", keyword)
                .params("status", 1)//1完成 0未完成
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                    // Runs for stale replies too, so the refresh and load-more indicators always
                    // stop.
                    @Override
                    public void onFinish() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // A first-page failure is handed to the load layout; later pages pass null
                        // so the rows already shown stay in place.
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
                        Resp<Map<String, Object>> resp = response.body();
                        // Only code "0" counts as success; any other code goes to the toast
                        // branch.
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> data = resp.getData();
                            if (data != null && data.size() > 0) {
                                // 有数据
                                loadLayout.setStatus(LoadDataLayout.SUCCESS);
                                // total_page is read as a Double and truncated to int for the
                                // comparison with page.
                                int total = (int) ((Double) data.get("total_page")).doubleValue();
                                ArrayList<Map<String, Object>> datas = (ArrayList<Map<String, Object>>) data.get("data");
                                if (datas != null && datas.size() > 0) {
                                    adapter.addAll(datas);
                                    adapter.notifyDataSetChanged();
                                } else if (page == 1) {
                                    // 无数据
                                    loadLayout.setStatus(LoadDataLayout.EMPTY);
                                    refreshLayout.finishRefresh();
                                    searchEdit.setText("");
                                    return ;
                                }

                                // 更新分页参数
                                if (total == page) {
                                    // Example: total_page 3 with page 3 just loaded marks the end
                                    // and stops further load-more requests.
                                    isLastPage = true;
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(true);
                                } else {
                                    // Example: page 2 of 3 loaded, so page becomes 3 for the next
                                    // load-more.
                                    page++;
                                    refreshLayout.setNoMoreData(false);
                                }
                            } else if (page == 1) {
                                // A missing or empty data map counts as empty only on the first
                                // page; on later pages nothing changes.
                                loadLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            // The server's message is shown as a toast; only a first-page failure
                            // switches the load layout to its error state.
                            ToastUtils.showShortToast(context, resp.getMsg());
                            if (page == 1) {
                                // 出错
                                loadLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.exam_word_pager_end_fragment_v4, null);
        // Runs on every onCreateView, so each new view gets fresh listeners and its own automatic
        // refresh, while page and requestSeq keep their field values.
        initViews();
        return rootView;
    }
}
