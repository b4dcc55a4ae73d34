/*
 * Lists the student's writing reports with a search header and a textbook/lesson filter popup,
 * paging with pull-to-refresh and load-more. createContentView inflates the layout and wires every
 * view; the lazy loadData() starts autoRefresh, whose listener calls loadData(true). Each request
 * sends the page, the search text as "bookmark", textbookId and lessonId, and appends results to
 * ReportWriteAdapter. A request counter makes callbacks from superseded requests do nothing, so a
 * slow earlier response cannot overwrite newer results. page, noMoreData, keyword and the filter
 * ids are shared between the listeners and the callback.
 */
package cn.garvevel.phone.page.report_v4.write;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.LessonFilterWindow;
import cn.garvevel.phone.report.adapter.ReportWriteAdapter;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.KeyboardUtil;
import cn.garvevel.phone.util.TextUtils2;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Map;

public class ReportWriteFragment extends LazyLoadFragment {

    private View rootView;
    // 数据Loading
    private LoadDataLayout loadDataLayout;
    // 上拉刷新
    private SmartRefreshLayout refreshLayout;

    private ListView listView;
    private ReportWriteAdapter adapter;

    /**
     * Next page to request; reset to 1 on a full reload and advanced only after a successful page
     * that is not the last one, while noMoreData blocks load-more once the last page is reached.
     */
    private int page = 1;
    private boolean noMoreData = false;
    /**
     * Incremented for each request; each callback compares it with the value it captured and
     * ignores itself when a newer request has started.
     */
    private int requestSeq = 0;

    private EditText searchInput;
    private AliFontIconView searchButton;
    /**
     * Empty filter ids mean no filter is applied; keyword is reread from the search box on every
     * load.
     */
    private String keyword = "";
    private String textbookId = "";
    private String lessonId = "";

    /**
     * 清除过滤
     */
    private void resetFilter() {
        // Clears only the filter ids; the search text is left alone.
        textbookId = "";
        lessonId = "";
    }

    private void setupViews() {
        loadDataLayout = (LoadDataLayout) rootView.findViewById(R.id.mLoadDataLayout);
        // 添加点击刷新监听器
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData(true);
            }
        });

        // The search bar is added as a list header, so it scrolls together with the report rows.
        listView = (ListView) rootView.findViewById(R.id.mListView);
        // 搜索顶部栏
        View topSeachView = activity.getLayoutInflater().inflate(R.layout.top_search_v4, null);
        // 添加到listView
        listView.addHeaderView(topSeachView);
        // 设置输入框提示语
        searchInput = (EditText) topSeachView.findViewById(R.id.seachMag);
        searchInput.setHint("请输入课程名称...");
        // 搜索按钮点击事件
        searchButton = (AliFontIconView) topSeachView.findViewById(R.id.toSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searching with an empty box also drops the textbook and lesson filter, so
                // clearing the box and searching resets everything.
                KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());
                // 输入框为空时，删除过滤
                if (TextUtils2.isEmpty(searchInput.getText().toString())) {
                    resetFilter();
                }
                loadData(true);
            }
        });
        // 筛选按钮显示
        LinearLayout filterButton = (LinearLayout) topSeachView.findViewById(R.id.toFilter);
        filterButton.setVisibility(View.VISIBLE);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());
                // The popup is given the current ids so it can start from the active selection.
                final LessonFilterWindow filterWindow = new LessonFilterWindow(activity, textbookId, lessonId);
                filterWindow.toggle(activity.getWindow().getDecorView());
                filterWindow.setOnFilterListener(new LessonFilterWindow.OnFilterListener() {
                    @Override
                    public void onFilter(String textbookId, String lessonId) {
                        // The chosen ids replace the stored filter and trigger a reload from page
                        // 1.
                        filterWindow.dismiss();
                        ReportWriteFragment.this.textbookId = textbookId;
                        ReportWriteFragment.this.lessonId = lessonId;
                        loadData(true);
                    }
                });
            }
        });

        adapter = new ReportWriteAdapter(context, this);
        listView.setAdapter(adapter);

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        // 下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // Pull-down reloads from page 1 with the current search text and filter.
                loadData(true);
            }
        });
        // 上拉加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                if (!noMoreData) {
                    loadData(false);
                }
            }
        });
    }

    /**
     * true means a full reload that resets page and noMoreData and empties the adapter; false
     * requests the next page.
     */
    private void loadData(boolean state) {
        if (state) {
            page = 1;
            noMoreData = false;
            // 刷新时清空原来的数据
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }
        // Read on every call, so a load-more sends whatever the box holds at that moment.
        keyword = searchInput.getText().toString();

        if (page == 1) {
            // 加载中
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        // Example: search A takes seq 1, then search B takes seq 2; when A's response arrives, 1
        // differs from 2, so its success, error and finish handlers all return early.
        final int seq = ++requestSeq;
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWriteReport/listForStudent"))
                .tag(this)
                .params("page", String.valueOf(page))
                .params("bookmark", keyword)
                .params("textbookId", textbookId)
                .params("lessonId", lessonId)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onFinish() {
                        if (seq != requestSeq) {
                            return;
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // Here page is the field; a first-page error replaces the screen, while a
                        // later page passes null so the rows already loaded stay visible.
                        if (page == 1) {
                            handleRequestError(loadDataLayout, response);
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
                        if ("0".equals(resp.getCode())) {
                            // This local page shadows the field, which is reached through
                            // ReportWriteFragment.this below.
                            Map<String, Object> page = resp.getData();
                            if (page != null && page.size() > 0) {
                                // 显示内容
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                // 总页数
                                int totalPage = (int) ((Double) page.get("total_page")).doubleValue();
                                // 获取分页中的数据
                                ArrayList<Map<String, Object>> items = (ArrayList<Map<String, Object>>) page.get("data");
                                // Rows are appended, so after pages 1 and 2 with 10 rows each the
                                // adapter holds 20.
                                if (items != null && items.size() > 0) {
                                    // 数据列表追加
                                    adapter.addItems(items);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // An empty first page shows the empty state, empties the
                                    // search box and drops the filter, then returns before the
                                    // page check; setting the text does not start a new request by
                                    // itself.
                                    if (ReportWriteFragment.this.page == 1) {
                                        // 无数据
                                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                        refreshLayout.finishRefresh();
                                        // 清空搜索框
                                        searchInput.setText("");
                                        resetFilter();
                                        return;
                                    }
                                }
                                // Example: with total_page 2, success on page 1 moves page to 2,
                                // and success on page 2 sets noMoreData and tells the footer
                                // nothing is left.
                                if (totalPage == ReportWriteFragment.this.page) {
                                    // 没有更多数据
                                    noMoreData = true;
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(true);
                                } else {
                                    ReportWriteFragment.this.page++;
                                    refreshLayout.setNoMoreData(false);
                                }
                            }
                        } else {
                            // A code other than "0" shows the server message, and the error state
                            // only when nothing has been loaded yet.
                            ToastUtils.showShortToast(context, resp.getMsg());
                            if (page == 1) {
                                // 加载失败
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });
    }

    /**
     * Relies on createContentView having already assigned refreshLayout.
     */
    @Override
    protected void loadData() {
        // The first lazy load starts the refresh, and its listener runs loadData(true).
        refreshLayout.autoRefresh();
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView must be set before setupViews, which looks up every view through it.
        rootView = inflater.inflate(R.layout.report_write_fragment_v4, null);
        setupViews();
        return rootView;
    }
}
