/*
 * Shows sentence reports page by page. They are searched by the text in the list header and
 * filtered by the textbook, unit and lesson chosen in LessonFilterWindow2. Each request sends the
 * current search text and all three ids. A refresh starts over at page 1 with an empty adapter,
 * and load-more appends the next page. requestSeq changes only on refresh, so replies to requests
 * begun before the latest refresh are ignored, while load-more pages of the current refresh are
 * kept. A first page with no rows clears the search and filters for the next refresh.
 */
package cn.garvevel.phone.page.report_v4.sentence.study;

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
import cn.garvevel.phone.page.study_v4.common.LessonFilterWindow2;
import cn.garvevel.phone.report.adapter.ReportSentenceAdapter;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.KeyboardUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;
import java.util.Map;

/**
 * 句子报告列表: paged sentence plan reports, searched by course name and filtered by textbook, unit
 * and lesson.
 */
public class ReportSentenceListFragment extends BaseFragment {

    private View rootView;
    private EditText searchEdit;
    private LoadDataLayout loadLayout;
    private SmartRefreshLayout refreshLayout;
    private ReportSentenceAdapter adapter;

    /**
     * The page the next request asks for; it stays put after the last page.
     */
    private int page = 1;
    /**
     * Bumped only by a refresh; load-more requests reuse the current value.
     */
    private int requestSeq = 0;
    /**
     * Set when the page just loaded equals total_page. Load-more does nothing until a refresh
     * clears it.
     */
    private boolean noMoreData = false;
    // empty means no filter
    private String textbookId = "";
    /**
     * Like textbookId, an empty string means no unit filter.
     */
    private String unitId = "";
    private String lessonId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.report_sentence_fragment_v4, null);
        initView();
        return rootView;
    }

    /**
     * Clears all three ids but leaves the search text as it is.
     */
    private void resetFilter() {
        textbookId = "";
        unitId = "";
        lessonId = "";
    }

    private void initView() {
        loadLayout = rootView.findViewById(R.id.mLoadDataLayout);
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData(true);
            }
        });

        ListView listView = rootView.findViewById(R.id.mListView);
        // The search box and filter button are a list header, so they scroll away with the rows.
        View headView = activity.getLayoutInflater().inflate(R.layout.top_search_v4, null);
        listView.addHeaderView(headView);
        searchEdit = headView.findViewById(R.id.seachMag);
        searchEdit.setHint("请输入课程名称...");
        headView.findViewById(R.id.toSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());
                // A blank search also drops the filters.
                if (TextUtils2.isBlank(searchEdit.getText().toString())) {
                    resetFilter();
                }
                // A non-blank search keeps the current filters and combines them with the text.
                loadData(true);
            }
        });
        View toFilter = headView.findViewById(R.id.toFilter);
        toFilter.setVisibility(View.VISIBLE);
        toFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());
                // A new window on each tap, given the current three ids.
                final LessonFilterWindow2 popup = new LessonFilterWindow2(activity, 3, textbookId, unitId, lessonId);
                popup.togglePopup(activity.getWindow().getDecorView());
                popup.setOnSelectedListener(new LessonFilterWindow2.LessonSelectedListener() {
                    @Override
                    public void onSelected(String selectedTextbookId, String selectedUnitId, String selectedLessonId) {
                        popup.dismiss();
                        textbookId = selectedTextbookId;
                        unitId = selectedUnitId;
                        lessonId = selectedLessonId;
                        // A selection replaces all three ids and reloads from page 1 with the
                        // present search text.
                        loadData(true);
                    }
                });
            }
        });

        adapter = new ReportSentenceAdapter(context, this);
        listView.setAdapter(adapter);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                loadData(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                if (!noMoreData) {
                    loadData(false);
                }
            }
        });
        // autoRefresh fires onRefresh, so the first page loads through the same path as
        // pull-to-refresh.
        refreshLayout.autoRefresh();
    }

    /**
     * refresh starts over at page 1 with an empty list; otherwise the next page is appended.
     */
    private void loadData(boolean refresh) {
        if (refresh) {
            // Invalidates every request still running, including load-more pages of the previous
            // refresh.
            requestSeq++;
            page = 1;
            noMoreData = false;
            adapter.clear();
            // Notifying at once clears the old rows before the reply arrives.
            adapter.notifyDataSetChanged();
        }
        // Any request for page 1 shows LOADING, including a load-more retried after page 1 failed,
        // because page is still 1 then.
        if (page == 1) {
            loadLayout.setStatus(LoadDataLayout.LOADING);
        }
        // Captured so the callbacks can compare it with requestSeq when the reply arrives.
        final int seq = requestSeq;
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studySentenceReport/list"))
                .tag(this)
                .params("page", "" + page)
                .params("bookmark", searchEdit.getText().toString())
                .params("textbookId", textbookId)
                .params("unitId", unitId)
                .params("lessonId", lessonId)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onFinish() {
                        // Runs for every reply, stale or current, and stops both indicators.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // Page-1 errors go to the load layout; later pages pass null so the rows
                        // stay.
                        handleRequestError(page == 1 ? loadLayout : null, response);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        Resp<Map<String, Object>> resp = response.body();
                        if (!"0".equals(resp.getCode())) {
                            ToastUtils.showShortToast(context, resp.getMsg());
                            if (page == 1) {
                                loadLayout.setStatus(LoadDataLayout.ERROR);
                            }
                            return;
                        }
                        Map<String, Object> data = resp.getData();
                        // A missing or empty data map shows EMPTY on page 1. On later pages it
                        // changes nothing, and page is not advanced.
                        if (data == null || data.size() == 0) {
                            if (page == 1) {
                                loadLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                            return;
                        }
                        loadLayout.setStatus(LoadDataLayout.SUCCESS);
                        // An untyped Gson number arrives as Double, so a total_page of 4.0 becomes
                        // 4; a missing key throws on unboxing.
                        int totalPage = (int) (double) data.get("total_page");
                        List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("data");
                        if (list != null && list.size() > 0) {
                            adapter.addAllItems(list);
                            adapter.notifyDataSetChanged();
                        } else if (page == 1) {
                            // Nothing found: the search and filters are cleared for the next refresh.
                            loadLayout.setStatus(LoadDataLayout.EMPTY);
                            // After this, a blank search tap also finds the filters already reset.
                            searchEdit.setText("");
                            resetFilter();
                            return;
                        }
                        // With total_page 3: pages 1 and 2 advance page, but page 3 sets
                        // noMoreData and page stays 3. An empty later page still runs this check.
                        if (totalPage == page) {
                            noMoreData = true;
                            refreshLayout.setNoMoreData(true);
                        } else {
                            // Advanced only while more pages remain, so load-more asks for the
                            // page after the one just shown.
                            page++;
                            refreshLayout.setNoMoreData(false);
                        }
                    }
                });
    }
}
