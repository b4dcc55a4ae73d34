/*
 * Shows a paged list of letter-exam reports that the user can pull down to reload and scroll up to
 * extend, and opens a result screen when a row's detail button is tapped. When the fragment loads
 * lazily, loadData triggers a refresh, and the refresh listener calls loadReports(true).
 * loadReports posts the current page number to the report-list endpoint and appends the returned
 * rows to the adapter. It then moves the page counter forward or marks the last page. The fields
 * page and lastPageReached are shared between the refresh and load-more listeners and the response
 * callback, and they control which page is requested next.
 */
package cn.garvevel.phone.page.exam_v4.letter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 字母
 */
public class ExamLetterReportFragment extends LazyLoadFragment {

    /**
     * Key name matching the "reportType" extra that bindReportItem puts on each result-screen
     * intent.
     */
    public static final String REPORT_TYPE_KEY = "reportType";

    /**
     * Values of a row's "reportType" field: 1 and 2 open the game result screen, 3 and 6 the
     * listening screen, 4 and 5 the pronunciation screen.
     */
    public static final int TYPE_GAME_A = 1; //游戏
    public static final int TYPE_GAME_B = 2; //游戏
    public static final int TYPE_LISTEN_A = 3; //听力
    public static final int TYPE_SOUND_A = 4; //发音
    public static final int TYPE_SOUND_B = 5; //发音
    public static final int TYPE_LISTEN_B = 6; //听力




    private View rootView;



    private LoadDataLayout loadDataLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private QuickAdapter adapter;
    /**
     * One-based number of the next page to request; it resets to 1 on refresh and goes up by one
     * after each page that is not the last.
     */
    private int page = 1;
    /**
     * Set once the server's total_page equals the page just loaded; while set, load-more requests
     * nothing.
     */
    private boolean lastPageReached = false;
    /**
     * Backing list given to the adapter; rows from every loaded page are appended to it through
     * adapter.addAll.
     */
    private List<Map<String, Object>> reportList = new ArrayList<>();


    /**
     * Wires the status layout, list adapter and refresh layout; it needs rootView to be inflated
     * already, so it runs from createContentView.
     */
    private void initViews() {

        loadDataLayout = rootView.findViewById(R.id.mLoadDataLayout);
        // Retry from the error or empty state starts again from the first page.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadReports(true);
            }
        });

        listView = rootView.findViewById(R.id.mListView);
        // Each visible row is bound through bindReportItem, using the report map exactly as
        // returned by the server.
        adapter = new QuickAdapter<Map<String, Object>>(context, R.layout.exam_letter_item_v4, reportList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindReportItem(helper, item);
            }
        };
        listView.setAdapter(adapter);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        // Pull-to-refresh always reloads from page 1 and discards the rows already shown.
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                loadReports(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Once the last page has arrived, a load-more gesture sends no request;
                // setNoMoreData(true) in the success callback also tells the layout there is
                // nothing further.
                if (!lastPageReached) {
                    loadReports(false);
                }
            }
        });
    }

    /**
     * Fills one row from a server map; numeric JSON fields arrive as Double, so examNum and
     * reportType are cast to Double and truncated, for example 3.0 becomes 3.
     */
    private void bindReportItem(BaseAdapterHelper helper, final Map<String, Object> item) {
        helper.setText(R.id.reportTitle, "" + item.get("reportTitle"));
        helper.setText(R.id.score, item.get("score") + "");
        //用时
        helper.setText(R.id.actualDuration, item.get("actualDuration") + "");
        helper.setText(R.id.scoreDetail,item.get("scoreDetail")+"");
        helper.setText(R.id.examTime, item.get("examTime") + "");
        int examNum = ((Double)item.get("examNum")).intValue();
        helper.setText(R.id.examNum,examNum + "");

        helper.setOnClickListener(R.id.toDetail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole row map goes to the result screen as a Serializable extra, together
                // with the numeric type; a reportType outside 1 to 6 matches no case and the tap
                // does nothing.
                int type = ((Double) item.get("reportType")).intValue();
                switch (type) {
                    case TYPE_GAME_A: { // 字母魔法 游戏
                        Intent intent = new Intent(context, ExamLetterGameResultActivity.class);
                        intent.putExtra("reportType", TYPE_GAME_A);
                        intent.putExtra("reportMap", (Serializable) item);
                        context.startActivity(intent);
                    }
                    break;
                    case TYPE_GAME_B: { // 字母魔法 游戏
                        Intent intent = new Intent(context, ExamLetterGameResultActivity.class);
                        intent.putExtra("reportType", TYPE_GAME_B);
                        intent.putExtra("reportMap", (Serializable) item);
                        context.startActivity(intent);
                    }
                    break;
                    case TYPE_LISTEN_A: { // 字母魔法 听力
                        Intent intent = new Intent(context, ExamLetterListenResultActivity.class);
                        intent.putExtra("reportType", TYPE_LISTEN_A);
                        intent.putExtra("reportMap", (Serializable) item);
                        context.startActivity(intent);
                    }
                    break;
                    case TYPE_LISTEN_B: { // 字母魔法 听力
                        Intent intent = new Intent(context, ExamLetterListenResultActivity.class);
                        intent.putExtra("reportType", TYPE_LISTEN_B);
                        intent.putExtra("reportMap", (Serializable) item);
                        context.startActivity(intent);
                    }
                    break;
                    case TYPE_SOUND_A: { // 字母魔法 发音
                        Intent intent = new Intent(context, ExamLetterSoundResultActivity.class);
                        intent.putExtra("reportType", TYPE_SOUND_A);
                        intent.putExtra("reportMap", (Serializable) item);
                        context.startActivity(intent);
                    }
                    break;
                    case TYPE_SOUND_B: { // 字母魔法 发音
                        Intent intent = new Intent(context, ExamLetterSoundResultActivity.class);
                        intent.putExtra("reportType", TYPE_SOUND_B);
                        intent.putExtra("reportMap", (Serializable) item);
                        context.startActivity(intent);
                    }
                    break;
                }
            }
        });
    }

    /**
     * Requests one page of reports; isPagerBtn true means a fresh load, which first resets paging
     * and empties the list.
     */
    private void loadReports(boolean isPagerBtn) {
        if (isPagerBtn) {
            page = 1;
            lastPageReached = false;
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // The full-screen loading state is shown only for the first page, so loading more rows
        // leaves the existing list visible.
        if (page == 1) { // 加载状态
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo
                .post(ApiEndpoints.buildApiUrl("studyLetterReport/list"))
                .tag(this)
                .params("page", String.valueOf(page))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        // onFinish runs after success or error, closing whichever refresh or load-more indicator
        // is active.
        request.execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
            @Override
            public void onFinish() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                // Only a first-page failure hands the status layout to handleRequestError; later
                // pages pass null, so the rows already loaded stay on screen.
                if (page == 1) {
                    handleRequestError(loadDataLayout, response);
                } else {
                    handleRequestError(null, response);
                }
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                // Code "0" means success; any other code shows the server message and, on page 1
                // only, the error state.
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    if (data != null && data.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // total_page comes back as a Double and is truncated to an int before it
                        // is compared with page.
                        int totalPage = ((Double) data.get("total_page")).intValue();
                        ArrayList<Map<String, Object>> listMap = (ArrayList<Map<String, Object>>) data.get("data");
                        if (listMap != null && listMap.size() > 0) {
                            adapter.addAll(listMap);
                            adapter.notifyDataSetChanged();
                        } else if (page == 1) { // 第一页数据为空
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            refreshLayout.finishRefresh();
                            return;
                        }
                        // Example: with total_page 3, pages 1 and 2 each increase page, giving 2
                        // and then 3; when page 3 loads, totalPage equals page, so lastPageReached
                        // is set and no-more-data is shown.
                        if (totalPage == page) {
                            lastPageReached = true;
                            refreshLayout.finishRefresh();
                            refreshLayout.setNoMoreData(true);
                        } else {
                            page++;
                            refreshLayout.setNoMoreData(false);
                        }
                    }
                } else {
                    ToastUtils.showShortToast(app, resp.getMsg());
                    if (page == 1) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // autoRefresh fires the refresh listener registered in initViews, so the first page is
        // fetched through loadReports(true).
        refreshLayout.autoRefresh();
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews depends on rootView, so it must be called after this inflation.
        rootView = inflater.inflate(R.layout.exam_letter_fragment_v4, null);
        // 初始化View
        initViews();
        return rootView;
    }
}
