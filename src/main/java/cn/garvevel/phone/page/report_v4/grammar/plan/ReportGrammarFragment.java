/*
 * Shows a paged list of grammar-report entries for the selected course, with pull-to-refresh and
 * load-more both going through one request method. onCreateView wires the course picker and then
 * the list, and the list setup starts an automatic refresh that loads page 1. Picking a course
 * stores its ids and name and reloads from page 1, while an empty first page clears the selection
 * again. The page number, last-page flag and a request counter are shared between the listeners
 * and the network callbacks, and the counter lets only the newest request's callbacks update the
 * UI.
 */
package cn.garvevel.phone.page.report_v4.grammar.plan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.report_v4.course.CourseSelectWindow;
import cn.garvevel.phone.report.adapter.ReportGrammarPlanAdapter;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Map;

public class ReportGrammarFragment extends BaseFragment {

    private View rootView;
    private LinearLayout bookMarkSelector;
    private TextView bookMarkText;
    private ListView listView;
    private ReportGrammarPlanAdapter adapter;
    private LoadDataLayout loadDataLayout;
    private SmartRefreshLayout refreshLayout;

    // 页码
    private int page = 1;
    //是否最后一页
    private boolean isLastPage = false;
    /**
     * Incremented once per request; each callback compares its captured value with this, so a
     * response from a superseded request (for example a load-more still in flight when a course
     * change reloads) is dropped.
     */
    private int requestSeq = 0;

    // 选择的课程信息
    private String courseId = "", textbookId = "", bookName = "";

    /**
     * 初始化滚动列表控件
     */
    private void initListView() {
        //初始化StatusLayout
        this.loadDataLayout = rootView.findViewById(R.id.mLoadDataLayout);
        // Retrying from the status layout always restarts at page 1.
        this.loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadCourseReport(true);
            }
        });

        this.listView = rootView.findViewById(R.id.mListView);
        this.adapter = new ReportGrammarPlanAdapter(context, this);
        this.listView.setAdapter(this.adapter);

        this.refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true); // 启用加载更多
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                loadCourseReport(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Once the last page has loaded, load-more sends no request.
                if (!isLastPage) {
                    loadCourseReport(false);
                }
            }
        });

        // autoRefresh fires the refresh listener, so the first load is loadCourseReport(true); the
        // listeners must be registered before this call.
        refreshLayout.autoRefresh();//加载第一页数据
    }

    // 初始化课程选择器
    private void initBookMarkSelector() {
        this.bookMarkText = rootView.findViewById(R.id.selectBookMark);
        this.bookMarkSelector = rootView.findViewById(R.id.toSelectBookMark);

        this.bookMarkSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The currently selected textbookId is handed to the window.
                final CourseSelectWindow window = new CourseSelectWindow(activity, 4, textbookId);

                window.toggle(rootView);
                window.setOnSelectedListener(new CourseSelectWindow.OnCourseSelectedListener() {
                    @Override
                    public void onCourseSelected(Map<String, Object> dateMap) {
                        window.dismiss();
                        // 赋值 studyCourseId > courseId
                        courseId = (int) (double) (Double) dateMap.get("studyCourseId") == -1 ? "" : (int) (double) (Double) dateMap.get("studyCourseId") + "";
                        textbookId = (int) (double) (Double) dateMap.get("textbookId") + "";
                        bookName = dateMap.get("bookName") + "";
                        // 更换标题
                        bookMarkText.setText(bookName);
                        // A new course always reloads from page 1, discarding rows of the previous
                        // course.
                        loadCourseReport(true);
                    }
                });
            }
        });
    }

    /**
     * 获取课程信息
     *
     * @param refresh 重新刷新数据
     */
    private void loadCourseReport(final boolean refresh) {
        // A refresh resets paging and empties the adapter before the request, so rows from the old
        // query never mix with the new ones.
        if (refresh) {
            page = 1;
            isLastPage = false;
            this.adapter.clear();
            this.adapter.notifyDataSetChanged();
        }
        if (page == 1) {
            // 加载中
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        // Captured per request so the callbacks below can tell whether a newer request has started
        // since.
        final int seq = ++requestSeq;
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyGrammarReport/grammarReportForStudent"))
                .tag(this)
                .params("page", String.valueOf(page))
                .params("studyCourseId", courseId)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onFinish() {
                        // A stale request must not end the spinner that belongs to the current
                        // one.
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
                        // Only a first-page failure replaces the list with the error layout; a
                        // failed load-more keeps the rows already shown.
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
                        final Resp<Map<String, Object>> resp = response.body();
                        // Code "0" is the only success code; any other code shows the server
                        // message.
                        if ("0".equals(resp.getCode())) {
                            final Map<String, Object> data = resp.getData();
                            // A null or empty data map changes neither the list nor the paging
                            // state.
                            if (data != null && data.size() > 0) {
                                // 加载成功
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                // 总页数
                                int total_page = (int) (double) (Double) data.get("total_page");
                                ArrayList list = (ArrayList) data.get("data");
                                // A non-empty page is appended; an empty page after the first
                                // falls through to the last-page check.
                                if (list != null && list.size() > 0) {
                                    adapter.addItems(list);
                                    adapter.notifyDataSetChanged();
                                } else if (page == 1) {
                                    // 无数据
                                    loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                    // An empty first page shows the empty layout, clears the
                                    // course choice and returns before the paging logic runs.
                                    refreshLayout.finishRefresh();
                                    // 重置课程选择
                                    resetSelection();
                                    return;
                                }
                                // The page only advances after a successful load, e.g. total_page
                                // 3: page 1 loads and page becomes 2, then 3, and loading page 3
                                // sets the last-page flag, so a failed load-more retries the same
                                // page.
                                if (total_page == page) {
                                    isLastPage = true;
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(true); // 加载所有数据完成//是否全部加载完成
                                } else {
                                    page++;
                                    refreshLayout.setNoMoreData(false); // 启用加载更多
                                }
                            }
                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                            // The error layout is used only for the first page, as later pages
                            // already have rows to keep.
                            if (page == 1) {
                                // 加载失败
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });
    }

    // 重置课程选择
    private void resetSelection() {
        // With the ids cleared, the next request sends an empty studyCourseId.
        this.courseId = "";
        this.textbookId = "";
        this.bookName = "";
        this.bookMarkText.setText("请选择课程...");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.report_grammar_fragment_v4, null);

        // The selector is set up before the list because the list setup starts loading, and that
        // load can reach resetSelection, which needs bookMarkText.
        initBookMarkSelector();
        initListView();

        return rootView;
    }
}
