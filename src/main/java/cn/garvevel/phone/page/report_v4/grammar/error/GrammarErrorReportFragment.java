/*
 * Shows the student's grammar error reports as a paged list inside a fragment. onCreateView
 * inflates the layout, and initViews wires up the status layout, the list adapter and the refresh
 * layout, then calls autoRefresh, whose refresh listener runs loadData(true) for the first page.
 * loadData posts the current page number. Its callback appends rows to the adapter, moves page
 * forward or marks the last page, and switches the status layout between loading, success, empty
 * and error. The page counter and the lastPageReached flag are shared by the pull-down refresh,
 * the pull-up load-more and the retry button.
 */
package cn.garvevel.phone.page.report_v4.grammar.error;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.report.adapter.ReportGrammarErrorAdapter;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;

import com.lzy.okgo.model.Response;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Map;

/**
 * 交互错误分析报告
 */
public class GrammarErrorReportFragment extends BaseFragment {
    // 显示布局
    private View rootView;
    /**
     * Shows the full-screen loading, empty, error or success state for the first page.
     */
    private LoadDataLayout loadDataLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;

    //请求页码
    private int page = 1;
    //是否处于最后一页
    private boolean lastPageReached = false;

    /**
     * Holds the rows from every page loaded so far; it is emptied only when a load starts again
     * from page 1.
     */
    private ReportGrammarErrorAdapter adapter;
    /*
     * ======================================================
     *                  初始化代码
     *  =====================================================
     */

    private void initViews() {
        loadDataLayout = rootView.findViewById(R.id.mLoadDataLayout);
        // Retry always starts again from page 1 and drops any rows already shown.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v,int status) {
                loadData(true);
            }
        });

        listView = rootView.findViewById(R.id.mListView);
        adapter = new ReportGrammarErrorAdapter(activity, this);
        listView.setAdapter(adapter);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        //设置是否启用上拉加载更多
        refreshLayout.setEnableLoadMore(true);
        //下拉刷新
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadData(true);
            }
        });
        //上拉加载更多
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // After the last page has arrived, a pull-up sends no new request.
                if (!lastPageReached) {
                    loadData(false);
                }
            }
        });

        // Starts the first load through the refresh listener, which calls loadData(true).
        refreshLayout.autoRefresh();
    }
    /*
     * ======================================================
     *                  功能方法
     *  =====================================================
     */

    private void loadData(boolean state) {
        // When state is true the load is a fresh one: the page goes back to 1, the flag is cleared
        // and the adapter is emptied before the request, so rows from an earlier load are not
        // kept.
        if(state){
            page = 1;
            lastPageReached = false;
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // Only the first page uses the full-screen loading state; later pages show only the
        // load-more footer.
        if(page == 1){
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        // The request sends only the page number, and NO_CACHE sends every call to the network.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyGrammarReport/grammarErrReportForStudent"))
                .tag(this)
                .params("page", String.valueOf(page))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(activity) {
                    @Override
                    public void onFinish() {
                        // Runs after both success and error, so the refresh and load-more
                        // indicators stop whichever one started the request.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // Only a first-page failure is passed to the status layout; for later
                        // pages null is passed in its place.
                        if(page == 1){
                            handleRequestError(loadDataLayout,response);
                        }else {
                            handleRequestError(null,response);
                        }
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        // A code of "0" means the business call succeeded; any other code shows
                        // the server's message as a toast.
                        Resp<Map<String, Object>> resp = response.body();
                        //业务数据校验
                        if("0".equals(resp.getCode())){
                            Map<String, Object> data = resp.getData();
                            // If the data map is null or empty, the list, the page and the status
                            // stay as they were.
                            if(data!=null&&data.size()>0){
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                // total_page comes back as a Double, so it is unboxed and cut to
                                // an int; for example, 3.0 becomes 3.
                                int totalPage = (int) (double) data.get("total_page");
                                ArrayList<Map<String,Object>>productsList  = (ArrayList) data.get("data");
                                if(productsList!=null&&productsList.size()>0){
                                    adapter.addItems(productsList);
                                    adapter.notifyDataSetChanged();
                                }else if(page==1){
                                    // An empty first page shows the empty state and returns before
                                    // the last-page check.
                                    loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                    refreshLayout.finishRefresh();
                                    return;
                                }
                                // With totalPage 3, the responses for pages 1 and 2 raise page to
                                // 2 and then 3. The response for page 3 equals totalPage, so it
                                // blocks further load-more and the footer shows that there is no
                                // more data.
                                if(totalPage==page){
                                    lastPageReached = true;
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(true);
                                }else {
                                    page++;
                                    refreshLayout.setNoMoreData(false);
                                }
                            }
                        }else{
                            //显示错误描述
                            ToastUtils.showShortToast(context,resp.getMsg());
                            //配置视图能显示默认错误
                            if(page == 1){
                                // The error state replaces the view only when nothing has been
                                // shown yet.
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });
    }



    /*
     * ======================================================
     *                  系统回调
     *  =====================================================
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the container's layout params are not applied.
        // initViews must run after this, because it looks up views in rootView.
        rootView = inflater.inflate(R.layout.report_grammar_error_fragment_v4, null);
        initViews();
        return rootView;
    }



}
