/*
 * Shows a paged list of oral-practice summaries in a lazily loaded fragment, filtered by a course
 * the user picks from a popup window. Pull-to-refresh, the retry action, the course picker and the
 * first lazy load all lead to loadReportList(true), which resets paging and posts the page number
 * and course id. Load-more calls loadReportList(false) to fetch the next page. The page,
 * isLastPage and reportList fields carry paging state between calls, and requestSeq lets callbacks
 * from superseded requests drop out. Tapping a row passes its whole map to
 * ReportOralStudyActivity.
 */
package cn.garvevel.phone.page.report_v4.oral;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.joanzapata.android.QuickAdapter;
import com.joanzapata.android.BaseAdapterHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.report_v4.course.CourseSelectWindow;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 口语篇报告列表
 */
public class ReportOralFragment extends LazyLoadFragment {
    private View contentView;
    private TextView bookMarkText;
    private LinearLayout selectBookMarkLayout;
    private LoadDataLayout loadDataLayout;
    private ListView listView;
    private QuickAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    /**
     * Next page to request. It starts at 1 and advances only after a successful response for a
     * page that is not the last.
     */
    private int page = 1;
    /**
     * Set once total_page equals the page just loaded. After that the load-more listener stops
     * sending requests.
     */
    private boolean isLastPage = false;
    /**
     * Incremented for each request. A callback whose captured number no longer matches ignores its
     * result, so a late response for an older course or page can't touch the list or the spinners.
     */
    private int requestSeq = 0;
    //选中的课程
    private String textbookId = "-1";
    /**
     * Backing list shared with the adapter. It is cleared on a reset and appended to on each
     * successful non-empty page.
     */
    private List<Map<String, Object>> reportList = new ArrayList<>();

    /**
     * Used when the first page comes back empty. It clears the course id and shows the prompt
     * text, so the next request sends an empty textbookId, as it does for the initial "-1".
     */
    private void resetSelection() {
        textbookId = "";
        bookMarkText.setText("请选择课程...");
    }

    /**
     * loadReportList and loadData use adapter, loadDataLayout and refreshLayout, so these must be
     * assigned here before any request can start.
     */
    private void initListAndRefresh() {
        loadDataLayout = (LoadDataLayout) contentView.findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int loadStatus) {
                loadReportList(true);
            }
        });

        listView = (ListView) contentView.findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(context, R.layout.report_oral_fragment_item_v4, reportList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> reportMap) {
                bindReportItem(helper, reportMap);
            }
        };
        listView.setAdapter(adapter);

        refreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refresh) {
                loadReportList(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refresh) {
                // Once the last page is loaded, load-more does nothing; setNoMoreData(true) has
                // already been called in that case.
                if (!isLastPage) {
                    loadReportList(false);
                }
            }
        });
    }

    private void initSelectBookMark() {
        bookMarkText = (TextView) contentView.findViewById(R.id.selectBookMark);
        selectBookMarkLayout = (LinearLayout) contentView.findViewById(R.id.toSelectBookMark);
        selectBookMarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new window is built on each tap and is given the currently selected
                // textbookId.
                final CourseSelectWindow window = new CourseSelectWindow(activity, 8, textbookId);
                window.toggle(contentView);
                window.setOnSelectedListener(new CourseSelectWindow.OnCourseSelectedListener() {
                    @Override
                    public void onCourseSelected(Map<String, Object> dataMap) {
                        window.dismiss();
                        // The id must arrive as a Double or the cast throws. It is truncated to
                        // int so that 12.0 is stored as "12" rather than "12.0".
                        textbookId = "" + (int) (double) dataMap.get("textbookId");
                        bookMarkText.setText("" + dataMap.get("bookName"));
                        loadReportList(true);
                    }
                });
            }
        });
    }

    /**
     * Fills one row from the server map. Text values are concatenated with "" so any value type is
     * shown as its string, and progress gets a percent sign appended.
     */
    private void bindReportItem(BaseAdapterHelper helper, final Map<String, Object> data) {
        helper.setText(R.id.bookmark, data.get("bookmark") + "");

        helper.setText(R.id.studyDurationStr, data.get("studyDurationStr") + "");

        helper.setText(R.id.progress, data.get("progress") + "%");

        helper.setText(R.id.studyTimeStr, data.get("studyTimeStr") + "");

        // studySum must be a Double; it is truncated so that, for example, 3.0 shows as "3".
        helper.setText(R.id.studySum, (int) (double) data.get("studySum") + "");

        helper.setOnClickListener(R.id.toDetail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ReportOralStudyActivity.class);
                // The whole row map goes to the next screen, which reads its id as the plan id.
                // The cast requires the map object to be Serializable.
                intent.putExtra("reportMap", (Serializable) data);
                context.startActivity(intent);
            }
        });

    }

    /**
     * When isFirstLoad is true, paging is reset and both the backing list and the adapter are
     * emptied before page 1 is fetched; otherwise the current page is fetched and appended. The
     * loading view is shown only for page 1, so load-more keeps existing rows visible.
     */
    private void loadReportList(boolean isFirstLoad) {
        if (isFirstLoad) {
            page = 1;
            isLastPage = false;
            reportList.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        if (page == 1) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        // Captured by the callbacks below to detect whether a newer request started in the
        // meantime.
        final int seq = ++requestSeq;
        // The request is tagged with the fragment. The "-1" value meaning no course is sent as an
        // empty textbookId.
        OkGo.post(ApiEndpoints.buildApiUrl("studyOralMaster/list"))
                .tag(this)
                .params("page", String.valueOf(page))
                .params("textbookId", !"-1".equals(textbookId) ? textbookId : "")
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this.context) {
                    @Override
                    public void onFinish() {
                        // A stale callback returns before touching the refresh layout, leaving the
                        // newer request to end the indicators.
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
                        // Errors on the first page switch to the full-screen error state. Later
                        // pages pass null, so the rows already loaded stay on screen.
                        if (page == 1) {
                            handleRequestError(ReportOralFragment.this.loadDataLayout, response);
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
                        // A code of "0" means success; any other code shows the server message as
                        // a toast and, on page 1, the error state.
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> data = resp.getData();
                            if (data != null && data.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                // Holds total_page, the page count, truncated from Double, for
                                // comparison with the page just loaded.
                                int hasNextPage = (int) (double) data.get("total_page");
                                List<Map<String, Object>> dataList = (ArrayList<Map<String, Object>>) data.get("data");
                                if (dataList != null && dataList.size() > 0) {
                                    reportList.addAll(dataList);
                                    // The adapter is refilled with the whole accumulated list, not
                                    // just the new page.
                                    adapter.replaceAll(reportList);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    //只有第一页的时候,没有数据才会显示自定义空布局
                                    if (page == 1) {
                                        // An empty first page shows the empty state and clears the
                                        // course choice, then returns before the paging fields are
                                        // touched.
                                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                        refreshLayout.finishRefresh();
                                        resetSelection();
                                        return;
                                    }
                                }
                                // Example with total_page 3: loading page 1 moves page to 2, and
                                // loading page 2 moves it to 3. Loading page 3 matches, so
                                // isLastPage is set and load-more is marked finished. An empty
                                // later page also reaches this check.
                                if (hasNextPage == page) {
                                    isLastPage = true;
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(true);
                                } else {
                                    page += 1;
                                    refreshLayout.setNoMoreData(false);
                                }
                            }
                        } else {
                            ToastUtils.showShortToast(this.context, resp.getMsg());
                            if (page == 1) {
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });
    }

    @Override
    protected void loadData() {
        // The first lazy load starts the refresh, and its listener runs loadReportList(true).
        refreshLayout.autoRefresh();
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent. Both init methods look up views inside contentView, so it
        // must be assigned first.
        contentView = inflater.inflate(R.layout.report_oral_fragment_v4, null);
        initListAndRefresh();
        initSelectBookMark();
        return contentView;
    }

}
