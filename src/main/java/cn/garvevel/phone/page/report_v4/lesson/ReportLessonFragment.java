/*
 * Lists lesson study reports page by page in a pull-to-refresh list, with a search box and a
 * lesson filter popup in the list header. Each request posts the current page, the typed keyword
 * and the three filter ids. A refresh always resets to page 1 and clears the adapter, while
 * pulling up asks for the next page until the server's total_page is reached. Every request takes
 * a fresh number from requestSeq, and its callbacks return early unless that number is still the
 * latest, so a slower older response cannot overwrite a newer search. The first lazy load only
 * calls autoRefresh, and the refresh listener set in initViews sends the first request, so
 * createContentView must run before it.
 */
package cn.garvevel.phone.page.report_v4.lesson;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.LessonFilterWindow2;
import cn.garvevel.phone.report.adapter.LessonReportAdapter;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.KeyboardUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.Map;

/*
* 课程报告fragment
*/

public class ReportLessonFragment extends LazyLoadFragment {

    private View rootView;
    private EditText searchInput;
    private AliFontIconView searchButton;

    private LoadDataLayout loadDataLayout;
    private SmartRefreshLayout refreshLayout;

    private ListView listView;
    private LessonReportAdapter adapter;

    /**
     * Page to request next, starting at 1; it is advanced only after a successful page that is not
     * the last one.
     */
    private int page = 1;
    /**
     * Set once total_page equals the current page; while true, pulling up sends no request.
     */
    private boolean lastPage = false;
    /**
     * Counter stamped on each request; a callback acts only if its captured number still equals
     * this field.
     */
    private int requestSeq = 0;
    private String searchKeyword = "";
    /**
     * The filter ids stay empty until the filter popup reports a selection, and they are posted
     * exactly as held.
     */
    private String textbookId = "";
    private String unitId = "";
    private String lessonId = "";

    /**
     * Called when a search runs with a blank box and after an empty first page, so the next
     * request goes out with no lesson filter.
     */
    private void resetFilters() {
        textbookId = "";
        unitId = "";
        lessonId = "";
    }

    private void initViews() {

        loadDataLayout = (LoadDataLayout) rootView.findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                // Retrying from the status layout restarts the list from page 1.
                loadData(true);
            }
        });

        listView = (ListView) rootView.findViewById(R.id.mListView);
        // The search bar is added as a list header, so it scrolls with the rows.
        View view = activity.getLayoutInflater().inflate(R.layout.top_search_v4, null);
        listView.addHeaderView(view);
        searchInput = (EditText) view.findViewById(R.id.seachMag);
        searchInput.setHint("请输入课程名称...");

        searchButton = (AliFontIconView) view.findViewById(R.id.toSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());
                // A blank search also drops the lesson filter, so it returns the full list instead
                // of the last filtered one.
                if (TextUtils2.isBlank(searchInput.getText().toString())) {
                    resetFilters();
                }
                loadData(true);
            }
        });

        LinearLayout _filterButton = (LinearLayout) view.findViewById(R.id.toFilter);
        _filterButton.setVisibility(View.VISIBLE);
        _filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());
                // A new popup is built on each tap and given the current ids, so it opens on the
                // selection already in use.
                final LessonFilterWindow2 filterWindow = new LessonFilterWindow2(activity,3, textbookId, unitId, lessonId);
                filterWindow.togglePopup(activity.getWindow().getDecorView());
                filterWindow.setOnSelectedListener(new LessonFilterWindow2.LessonSelectedListener() {
                    @Override
                    public void onSelected(String _textbookId, String _unitId, String _lessonId) {
                        // A selection replaces all three ids together and restarts from page 1.
                        filterWindow.dismiss();
                        textbookId = _textbookId;
                        unitId = _unitId;
                        lessonId = _lessonId;
                        loadData(true);
                    }
                });
            }
        });


        adapter = new LessonReportAdapter(context, this);
        listView.setAdapter(adapter);


        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                loadData(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Once the last page has arrived, pulling up sends no further request.
                if (!lastPage) {
                    loadData(false);
                }
            }
        });
    }

    /**
     * With refresh true the list is emptied and page goes back to 1; with false, page already
     * points at the next unseen page because onSuccess advanced it.
     */
    private void loadData(boolean refresh) {
        if (refresh) {
            page = 1;
            lastPage = false;
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // The keyword is read from the box on every call, load-more included.
        searchKeyword = searchInput.getText().toString();
        // The full-screen loading state is shown only for the first page; later pages rely on the
        // pull-up indicator.
        if (page == 1) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        // Each call captures its own number, so any older request still in flight becomes stale.
        final int seq = ++requestSeq;
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyLessonReport/list"))
                .tag(this)
                .params("page", String.valueOf(page))
                .params("bookmark",searchKeyword)
                .params("textbookId",textbookId)
                .params("unitId",unitId)
                .params("lessonId",lessonId)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {

                    @Override
                    public void onFinish() {
                        // A stale request must not finish the indicators that a newer request
                        // still owns.
                        if (seq != requestSeq) {
                            return;
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // Only a first-page error is given the status layout; a later page passes
                        // null and keeps the rows already shown.
                        if (page == 1) {
                            handleRequestError(loadDataLayout, response);
                        } else {
                            handleRequestError(null, response);
                        }
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        Resp<Map<String, Object>> resp = response.body();
                        // Code "0" means success; any other code shows the server message.
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> resultMap = resp.getData();
                            if (resultMap != null && resultMap.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                // total_page is read as a Double and truncated, e.g. 3.0 becomes
                                // 3.
                                int totalPage = (int) ((Double) resultMap.get("total_page")).doubleValue();
                                ArrayList list = (ArrayList) resultMap.get("data");
                                if (list != null && list.size() > 0) {
                                    adapter.addItems(list);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // An empty first page shows the empty state, then clears the
                                    // search text and the filters, and returns before the paging
                                    // step so lastPage stays false.
                                    if (page == 1) {
                                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                        refreshLayout.finishRefresh();
                                        searchInput.setText("");
                                        resetFilters();
                                        return;
                                    }
                                }
                                // With total_page 3, page 3 marks the end and disables load-more,
                                // while page 1 moves page to 2 for the next pull.
                                if (totalPage == page) {
                                    lastPage = true;
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(true);
                                } else {
                                    page++;
                                    refreshLayout.setNoMoreData(false);
                                }
                            }
                        } else {
                            // On a non-zero code the error state replaces the list only on the
                            // first page; a failed later page keeps earlier rows.
                            ToastUtils.showShortToast(context, resp.getMsg());
                            if (page == 1) {
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });
    }

    /**
     * Lazy-load entry point; the refresh animation and the request both come from the refresh
     * listener.
     */
    @Override
    protected void loadData() {
        // The first lazy load starts the refresh, and its listener runs loadData(true).
        refreshLayout.autoRefresh();
    }

    /**
     * rootView must be assigned before initViews, which looks up every view through it.
     */
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.report_lesson_fragment_v4, null);
        initViews();
        return rootView;
    }

}
