/*
 * Shows a paged list of word study reports from the studyWordReport/list endpoint, with a search
 * box and a textbook/unit/lesson filter popup in a list header. Pull to refresh, the search icon,
 * a filter choice and the retry button each call loadData(true), which empties the list and bumps
 * requestSeq; pulling up calls loadData(false) for the next page. page, lastPageReached, keyword
 * and the three filter ids are shared between these triggers and the response callbacks, and a
 * reply is applied only if requestSeq is unchanged since its request was sent.
 */
package cn.garvevel.phone.page.report_v4.word.study;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.LessonFilterWindow2;
import cn.garvevel.phone.report.adapter.WordReportAdapter;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.KeyboardUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * 单词报告列表
 */
public class ReportWordListFragment extends BaseFragment {

    /**
     * Inflated in onCreateView; initViews finds every widget through it, so it must be set before
     * initViews runs.
     */
    private View rootView;

    private LoadDataLayout loadLayout;//拉取数据的动画

    private ListView listView;// 列表

    private WordReportAdapter adapter;//适配器

    private AliFontIconView searchIcon;//搜索图标按钮

    /**
     * Next page to request; loadData(true) puts it back to 1, and it moves forward only after a
     * successful page that isn't the last.
     */
    private int page = 1;// 列表翻页
    /**
     * Bumped by each loadData(true); callbacks compare it with the value captured when the request
     * was sent and drop any older reply, so a slow response cannot add rows to a list that was
     * cleared after it was sent.
     */
    private int requestSeq = 0;

    /**
     * Set once the page equal to total_page has arrived; load-more then sends nothing until a new
     * start clears it.
     */
    private boolean lastPageReached = false;// 是否到底了

    /**
     * Read from the search box when the list starts again, so later pages keep its query.
     */
    private String keyword = "";// 搜索关键字

    private String textbookId = "";// 所选教材(筛选)

    private String unitId = "";// 所选单元(筛选)

    private String lessonId = "";// 所选课程(筛选)

    private SmartRefreshLayout refreshLayout;

    private EditText searchInput;

    /**
     * 重置筛选数据
     */
    private void resetFilters() {
        // Called on a search with a blank box and when the first page comes back empty, so the
        // next start runs unfiltered.
        this.textbookId = "";// 所选教材(筛选)
        this.unitId = "";// 所选单元(筛选)
        this.lessonId = "";// 所选课程(筛选)
    }

    /**
     * 初始化必要的控件
     */
    private void initViews() {
        loadLayout = (LoadDataLayout) rootView.findViewById(R.id.mLoadDataLayout);
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View retryView, int status) {
                loadData(true);
            }
        });
        listView = (ListView) rootView.findViewById(R.id.mListView);
        // The search and filter bar is a list header, so it scrolls with the rows; it is added
        // before setAdapter, as ListView requires on older platform versions.
        final View header = activity.getLayoutInflater().inflate(R.layout.top_search_v4, null);
        listView.addHeaderView(header);
        searchInput = (EditText) header.findViewById(R.id.seachMag);
        searchInput.setHint("请输入课程名称...");
        searchIcon = (AliFontIconView) header.findViewById(R.id.toSearch);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());
                // A blank search box also drops the filters, so clearing the text and searching
                // shows the full list; otherwise the filters stay and loadData reads the new text.
                if (TextUtils2.isEmpty(searchInput.getText().toString())) {
                    resetFilters();
                }
                loadData(true);
            }
        });
        LinearLayout toFilter = (LinearLayout) header.findViewById(R.id.toFilter);
        toFilter.setVisibility(View.VISIBLE);
        toFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());
                // The popup opens with the current selections; the listener only runs when the
                // user picks something.
                final LessonFilterWindow2 filterWindow = new LessonFilterWindow2(activity, 1, textbookId, unitId, lessonId);
                filterWindow.togglePopup(activity.getWindow().getDecorView());
                filterWindow.setOnSelectedListener(new LessonFilterWindow2.LessonSelectedListener() {
                    @Override
                    public void onSelected(String textbookId, String unitId, String lessonId) {
                        filterWindow.dismiss();
                        // The three chosen ids replace the filters, then the list starts over with
                        // them and the current search text.
                        ReportWordListFragment.this.textbookId = textbookId;
                        ReportWordListFragment.this.unitId = unitId;
                        ReportWordListFragment.this.lessonId = lessonId;
                        loadData(true);
                    }
                });
            }
        });
        adapter = new WordReportAdapter(context, this);
        listView.setAdapter(adapter);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);//启用上拉加载功能
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                loadData(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                if (!lastPageReached) {
                    loadData(false);
                }
            }
        });
        // autoRefresh fires the refresh listener above, which makes the first loadData(true) call.
        refreshLayout.autoRefresh();
    }

    /**
     * 后台获取数据
     *
     * @param isEmpty 是否初始化？
     */
    private void loadData(boolean isEmpty) {
        // A new start bumps requestSeq so replies to earlier requests are ignored, and empties the
        // list before page 1 is requested; load-more skips all of this.
        if (isEmpty) {
            requestSeq++;
            keyword = searchInput.getText().toString();
            this.page = 1;
            this.lastPageReached = false;
            this.adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // Only the first page shows the full-screen loading state; later pages rely on the
        // load-more footer.
        if (this.page == 1) {
            loadLayout.setStatus(LoadDataLayout.LOADING);
        }
        final int seq = requestSeq;
        // The keyword goes out as the bookmark parameter, unset filters as empty strings, and
        // NO_CACHE sends every call to the network.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWordReport/list"))
                .tag(this)
                .params("page", String.valueOf(this.page))
                .params("bookmark", keyword)
                .params("textbookId", textbookId)
                .params("unitId", unitId)
                .params("lessonId", lessonId)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // On the first page the error goes to the load layout; on later pages null
                        // is passed so the rows already shown stay visible.
                        if (page == 1) {
                            handleRequestError(loadLayout, response);
                        } else {
                            handleRequestError(null, response);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Runs for stale replies too, so the refresh and load-more spinners always
                        // stop.
                        refreshLayout.finishRefresh();//处理刷新加载
                        refreshLayout.finishLoadMore();//处理加载更多加载
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {//返回正确
                            Map<String, Object> data = resp.getData();
                            // A null or empty data map leaves page unchanged; on the first page it
                            // shows the empty state.
                            if (data != null && data.size() > 0) {
                                loadLayout.setStatus(LoadDataLayout.SUCCESS);
                                // total_page must be present as a Double: 3.0 becomes 3, and a
                                // missing value throws when unboxed.
                                int totalPage = (int) (double) data.get("total_page");//共有多少页数据
                                ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) data.get("data");
                                if (list != null && list.size() > 0) {
                                    adapter.addItems(list);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // An empty first page shows the empty state, clears the search
                                    // box and filters so the next refresh lists everything, and
                                    // returns before page changes; an empty later page falls
                                    // through to the last-page check.
                                    if (page == 1) {
                                        loadLayout.setStatus(LoadDataLayout.EMPTY);
                                        refreshLayout.finishRefresh();//处理刷新加载
                                        searchInput.setText("");//清空输入框内容
                                        resetFilters();//重置筛选数据
                                        return;
                                    }
                                }
                                // Example: total_page 3. Pages 1 and 2 each move page forward, to
                                // 2 and then 3; when page 3 arrives, totalPage equals page,
                                // lastPageReached is set and the footer shows no more data.
                                if (totalPage == page) {
                                    lastPageReached = true;//到底了
                                    refreshLayout.finishRefresh();//处理刷新加载
                                    refreshLayout.setNoMoreData(true);//触发全部加载完成
                                } else {
                                    page++;
                                    refreshLayout.setNoMoreData(false);//触发加载完成
                                }
                            } else if (page == 1) {
                                loadLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            // Non-zero code: the server message is toasted, and only a first-page
                            // failure switches the load layout to its error state.
                            ToastUtils.showShortToast(context, resp.getMsg());
                            if (page == 1) {
                                loadLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.report_word_fragment_v4, null);
        initViews();
        return rootView;
    }

    public void attachButton(Button viewById) {

    }

}
