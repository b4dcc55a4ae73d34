/*
 * Lists word-review reports page by page inside a pull-to-refresh layout. initView wires the
 * adapter and the refresh and load-more gestures, then calls autoRefresh, which starts the first
 * loadReviewPage call. The page and noMoreData fields carry the paging state between calls. A
 * refresh resets them and clears the adapter; each successful page appends its rows and either
 * moves page forward or marks the end when page equals total_page.
 */
package cn.garvevel.phone.page.report_v4.word.review;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.report.adapter.ReportWordReviewAdapter;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Map;

public class WordReviewFragment extends BaseFragment {

    private View rootView;
    private LoadDataLayout loadDataLayout;
    private ReportWordReviewAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;

    /**
     * The 1-based number of the next page to request. It only moves forward after a successful
     * page that is not the last one.
     */
    private int page = 1;
    /**
     * Set once the last page has arrived, so further load-more gestures send no request until a
     * refresh clears it.
     */
    private boolean noMoreData = false;

    private void initView(){

        loadDataLayout = rootView.findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener(){
            @Override
            public void onRetry(View v, int status) {
                loadReviewPage(true);
            }
        });

        listView = rootView.findViewById(R.id.mListView);
        adapter = new ReportWordReviewAdapter(context,this);
        listView.setAdapter(adapter);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        // 刷新事件监听
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadReviewPage(true);
            }
        });
        // 加载事件监听
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                if(!noMoreData){
                    loadReviewPage(false);
                }
            }
        });
        // autoRefresh fires the refresh listener, which makes the first request; no other call
        // loads the first page.
        refreshLayout.autoRefresh();
    }

    /**
     * true means a full refresh: page and noMoreData are reset and the list is emptied before the
     * request. false continues from the current page.
     */
    private void loadReviewPage(boolean state){
        if(state){
            page = 1;
            noMoreData = false;
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // Only the first page uses the full-screen LOADING, EMPTY and ERROR states. Later pages
        // keep the loaded rows visible.
        if(page==1){
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        // 拼接请求参数
        com.lzy.okgo.request.PostRequest httpRequest = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyWordReport/review"));
        httpRequest.tag(this)
                .params("page",String.valueOf(page))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String,Object>>>(context) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
                        Resp<Map<String,Object>> resp = response.body();
                        if("0".equals(resp.getCode())){
                            Map<String,Object> respData = resp.getData();
                            if(respData !=null && respData.size() > 0){
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                // 列表数据展示
                                int intTotalPage = ((Double)respData.get("total_page")).intValue();
                                ArrayList<Map<String,Object>> dataList = (ArrayList<Map<String,Object>>)respData.get("data");
                                if(dataList != null && dataList.size() > 0){
                                    adapter.addItems(dataList);
                                    adapter.notifyDataSetChanged();
                                }else{
                                    // An empty later page skips the return and falls through to
                                    // the total_page check below.
                                    if(page == 1){
                                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                        refreshLayout.finishRefresh();
                                        return;
                                    }
                                }
                                // Example with total_page 3: page 1 moves page to 2, page 2 moves
                                // it to 3, and page 3 sets noMoreData. A new refresh is then
                                // needed to load the list again.
                                if(intTotalPage == page){
                                    noMoreData = true;
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(true);
                                }else{
                                    page++;
                                    refreshLayout.setNoMoreData(false);
                                }
                            }
                        }else{
                            ToastUtils.showShortToast(app,resp.getMsg());
                            if(page == 1){
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
                        // Only a first-page failure is given the layout for the error view. A
                        // later-page failure passes null, so the rows already shown stay.
                        if(page == 1){
                            // 数据加载出错 显示错误重试页面
                            WordReviewFragment.this.handleRequestError(loadDataLayout,response);
                        }else{
                            // 页码大于1加载出现异常
                            WordReviewFragment.this.handleRequestError(null,response);
                        }
                    }

                    @Override
                    public void onFinish(){
                        // Runs after either success or error, so both the refresh and load-more
                        // indicators stop, whichever gesture started the request.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent. rootView must be assigned before initView,
        // which looks up every view through it.
        rootView = inflater.inflate(R.layout.report_word_review_fragment_v4,null);
        initView();
        return rootView;
    }

    public void onReviewButtonClick(Button btn){
    }

}
