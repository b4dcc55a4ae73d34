/*
 * Shows the paged list of recitation reports and lets the user narrow it by course name and by a
 * textbook, unit and lesson filter. Every search, filter choice, pull-to-refresh and retry calls
 * loadPage(true), and scrolling to the end calls loadPage(false). loadPage posts the current
 * keyword and filter ids with the page number, then adds the returned rows to the adapter. The
 * fields page, noMoreData and requestGeneration are shared between loadPage and its callbacks. A
 * response only touches the list or the refresh layout if no refresh has started since its request
 * was sent.
 */
package cn.garvevel.phone.page.report_v4.read;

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
import cn.garvevel.phone.report.adapter.ReportReadAdapter;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.KeyboardUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.Map;

/**
  背诵报告
 */
public class ReportReadFragment extends LazyLoadFragment {

    /**
     * Root of the inflated layout. setupViews finds every view through it, so it must be set
     * first, as createContentView does.
     */
    private View contentView;

    private EditText searchInput;
    private AliFontIconView searchButton;
    private LoadDataLayout loadLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private ReportReadAdapter adapter;

    /**
     * Next page to request, counted from 1. A refresh resets it to 1, and a successful load that
     * is not the last page increases it.
     */
    private int page = 1;
    /**
     * Set once the last page has arrived, so load-more requests stop until the next refresh clears
     * it.
     */
    private boolean noMoreData = false;
    /**
     * Raised on every refresh; responses from an earlier generation are ignored.
     */
    private int requestGeneration = 0;

    /**
     * Search box text taken at each request and sent as the "bookmark" parameter.
     */
    private String keyword = "";

    //课程筛选选中的教材Id、单元Id、课程Id
    private String textbookId = "";
    private String unitId = "";
    private String lessonId = "";

    /**
     * 重置选中的教材/单元/课程
     */
    private void resetSelectedUnitAndLesson() {
        // An empty string for all three ids means no course filter.
        textbookId = unitId = lessonId = "";
    }

    private void setupViews() {
        loadLayout = contentView.findViewById(R.id.mLoadDataLayout);

        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view,int state) {
                loadPage(true);
            }
        });

        listView = contentView.findViewById(R.id.mListView);

        // The search bar is added as a list header so it scrolls with the rows. It holds the
        // search box, the search button and the filter button.
        View findView = activity.getLayoutInflater().inflate(R.layout.top_search_v4, null);
        listView.addHeaderView(findView);

        searchInput = findView.findViewById(R.id.seachMag);
        searchInput.setHint("请输入课程名称...");

        searchButton = findView.findViewById(R.id.toSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());

                //在输入框内容为空的情况下，需要重置筛选条件
                if (TextUtils2.isBlank(searchInput.getText().toString())) {
                    resetSelectedUnitAndLesson();
                }

                loadPage(true);
            }
        });

        LinearLayout filterBtn = findView.findViewById(R.id.toFilter);
        filterBtn.setVisibility(View.VISIBLE);
        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());

                // The window is opened with the current selections so it can show them as chosen.
                final LessonFilterWindow2 filterWindow = new LessonFilterWindow2(activity, 6, textbookId, unitId, lessonId);
                filterWindow.togglePopup(activity.getWindow().getDecorView());
                filterWindow.setOnSelectedListener(new LessonFilterWindow2.LessonSelectedListener() {
                    @Override
                    public void onSelected(String selectedTextbookId, String selectedUnitId, String selectedLessonId) {

                        filterWindow.dismiss();

                        // All three ids are replaced together before reloading, and any keyword in
                        // the box still applies.
                        textbookId = selectedTextbookId;
                        unitId = selectedUnitId;
                        lessonId = selectedLessonId;

                        loadPage(true);
                    }
                });
            }
        });

        adapter = new ReportReadAdapter(context, this);
        listView.setAdapter(adapter);

        refreshLayout = contentView.findViewById(R.id.refreshLayout);
        // Load-more turns on here, and onLoadMore below keeps it from firing once noMoreData is
        // set.
        refreshLayout.setEnableLoadMore(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                loadPage(true);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                if(!noMoreData) {
                    loadPage(false);
                }
            }
        });

        // Starts the refresh animation and fires the refresh listener above, which loads the first
        // page.
        refreshLayout.autoRefresh();
    }


    /**
     * refresh=true starts over from page 1 and invalidates requests still in flight; false
     * requests the next page using the current page value.
     */
    private void loadPage(boolean refresh) {

        if (refresh) {
            // Raising the generation makes callbacks of every earlier request, including a pending
            // load-more, return without doing anything.
            requestGeneration++;
            page = 1;
            noMoreData = false;
            // Old rows are cleared right away so they don't stay beside the new results.
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        // Read again on every call, including load-more. Text typed but not submitted is therefore
        // sent with the next page.
        keyword = searchInput.getText().toString();
        // Copied into a final local so the callbacks can tell whether they belong to the latest
        // refresh.
        final int generation = requestGeneration;

        // Only the first page uses the full-screen loading state. Later pages rely on the refresh
        // layout's footer.
        if (page == 1) {
            loadLayout.setStatus(LoadDataLayout.LOADING);
        }

        String requestUrl = "studyReadReport/list";

        // Tagging with the fragment lets OkGo requests be cancelled by that tag.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl(requestUrl))
            .tag(this)
            .params("page", page + "")
            .params("bookmark", keyword)
            .params("textbookId", textbookId)
            .params("unitId", unitId)
            .params("lessonId", lessonId)
            .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
            .execute((new JsonCallback<Resp<Map<String, Object>>>(context) {

            /**
             * 请求结束时，取消刷新状态
             */
            @Override
            public void onFinish() {
                if (generation != requestGeneration) {
                    return;
                }
                // One callback serves both refresh and load-more, so both indicators are stopped.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                if (generation != requestGeneration) {
                    return;
                }
                // page is read when the error arrives. A first-page failure fills the load layout,
                // and a later one is reported without replacing the list.
                if (page == 1) {
                    handleRequestError(loadLayout, response);
                } else {
                    handleRequestError(null, response);
                }
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                if (generation != requestGeneration) {
                    return;
                }

                Resp<Map<String, Object>> resp = response.body();

                // Only code "0" counts as success. Any other code shows the server message.
                if ("0".equals(resp.getCode())) {

                    Map<String, Object> dataMap = resp.getData();

                    if (dataMap != null && dataMap.size() > 0) {

                        loadLayout.setStatus(LoadDataLayout.SUCCESS);

                        // Numbers in the untyped map must be Double for this cast to work, so
                        // total_page is cast to double and then truncated to int.
                        double totalPage = (double) dataMap.get("total_page");
                        ArrayList<Map<String, Object>> mListMap = (ArrayList<Map<String, Object>>) dataMap.get("data");
                        if (mListMap != null && mListMap.size() > 0) {
                            adapter.addItems(mListMap);
                            adapter.notifyDataSetChanged();
                        }
                        else {
                            //如果是第一页，则进行空布局提示
                            if (page == 1) {
                                loadLayout.setStatus(LoadDataLayout.EMPTY);
                                refreshLayout.finishRefresh();
                                // An empty first page clears the search box and the filter, so the
                                // next refresh is unfiltered. Returning here skips the paging step
                                // below.
                                searchInput.setText("");
                                //重置筛选条件
                                resetSelectedUnitAndLesson();
                                return;
                            }

                        }

                        // For example, with total_page 3.0 and page 1, page becomes 2 and more
                        // loads are allowed. When page 3 arrives, 3 == 3 and loading stops.
                        if ((int)totalPage == page) {
                            noMoreData = true;
                            //加载完毕
                            refreshLayout.finishRefresh();
                            refreshLayout.setNoMoreData(true);

                        } else {
                            page++;
                            refreshLayout.setNoMoreData(false);
                        }
                    }

                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());

                    if (page == 1) {
                        loadLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }
            }
        }));
    }


    @Override
    protected void loadData() {
        loadPage(true);
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent; the caller attaches the returned view.
        contentView = inflater.inflate(R.layout.report_read_fragment_v4, null);
        setupViews();

        return contentView;
    }
}
