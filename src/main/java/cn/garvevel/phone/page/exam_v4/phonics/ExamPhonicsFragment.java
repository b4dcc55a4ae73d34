/*
 * Lists phonics course entries in pages and opens a detail screen for a chosen entry. The
 * lazy-load hook calls autoRefresh, whose refresh listener runs loadData(true); pull-to-refresh
 * does the same, and load-more calls loadData(false) until the last page. loadData posts the page
 * number, adds the returned rows to the adapter and advances page until it equals total_page,
 * while the status layout reflects only first-page outcomes. Each row's detail button passes the
 * whole row map to ExamPhonicsDetailActivity, which reads its "bookmark" and "id".
 */
package cn.garvevel.phone.page.exam_v4.phonics;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.joanzapata.android.QuickAdapter;
import com.joanzapata.android.BaseAdapterHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能描述:自然拼读列表
 */
public class ExamPhonicsFragment extends LazyLoadFragment {

    private View rootView;
    private QuickAdapter<Map<String,Object>> adapter;

    // header
    private LoadDataLayout loadDataLayout;
    // list
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Next page to request; loadData(true) resets it to 1, and it rises after each page that is
     * not the last.
     */
    private int page = 1;
    /**
     * True once the page equal to total_page has loaded, so load-more stops sending requests.
     */
    private boolean lastPage = false;
    /**
     * Backing list given to the adapter; rows are added through the adapter, not to this list
     * directly.
     */
    private List<Map<String,Object>> dataList = new ArrayList<>();

    private void loadData(boolean state){
        // A reset empties the adapter before page 1 is fetched, so a refresh does not duplicate
        // rows.
        if(state){
            page = 1;
            lastPage = false;
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        if(page == 1){
            // 首页加载时显示加载状态
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        PostRequest request = (PostRequest) OkGo.post(ApiEndpoints.buildApiUrl("studyPhonicsReport/list")).tag(this);
        request.params("page",String.valueOf(page));
        ((PostRequest) request.cacheMode(CacheMode.NO_CACHE)).execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
            @Override
            public void onFinish() {
                // Stops both the refresh and load-more animations whatever the result.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                // The status layout is passed only for the first page; later failures pass null
                // and keep the rows already listed.
                if(page == 1){
                    // 首次获取数据网络请求错误
                    ExamPhonicsFragment.this.handleRequestError(loadDataLayout, response);
                }else{
                    // 分页请求错误
                    ExamPhonicsFragment.this.handleRequestError(null, response);
                }
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if("0".equals(resp.getCode())){
                    Map<String, Object> data = resp.getData();
                    if(data != null && data.size() > 0){
                        // 切换到数据界面
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // Unboxed as Double and then truncated, so a missing or non-Double value
                        // throws here.
                        int totalPage = (int)(double)data.get("total_page");
                        ArrayList<Map<String,Object>> rows = (ArrayList<Map<String,Object>>) data.get("data");
                        if(rows != null && rows.size() > 0){
                            // 加入列表显示
                            adapter.addAll(rows);
                            adapter.notifyDataSetChanged();
                        }else{
                            // An empty first page shows EMPTY and returns before the page check;
                            // an empty later page still goes through that check.
                            if(page == 1){
                                // 首次获取数据返回为空
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                refreshLayout.finishRefresh();
                                return;
                            }
                        }
                        // Matching total_page ends paging. For example, total_page 1 sets lastPage
                        // right after page 1 and turns off further load-more; otherwise page moves
                        // on.
                        if(totalPage == page){
                            lastPage = true;
                            refreshLayout.finishRefresh();
                            refreshLayout.setNoMoreData(true);
                        }else{
                            page++;
                            refreshLayout.setNoMoreData(false);
                        }
                    }
                }else{
                    ToastUtils.showShortToast(context,resp.getMsg());
                    // The ERROR state replaces the list only when nothing has loaded yet.
                    if(page == 1){
                        // 首次获取数据失败
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }
            }
        });
    }

    private void initView(){
        loadDataLayout = rootView.findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData(true);
            }
        });

        listView = rootView.findViewById(R.id.mListView);
        // The adapter must exist before any load, because loadData clears it and adds rows to it.
        adapter = new QuickAdapter<Map<String,Object>>(context, R.layout.exam_phonics_item_v4, dataList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String,Object> item) {
                bindItem(helper,item);
            }
        };
        listView.setAdapter(adapter);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        //设置下拉刷新监听
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadData(true);
            }
        });
        //设置上拉加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Skips the request once the last page is in; a refresh through loadData(true)
                // clears the flag.
                if(lastPage)return;
                loadData(false);
            }
        });
    }

    /**
     * Fills one course row; concatenation shows missing fields as "null", and the progress value
     * gets a percent sign.
     */
    private void bindItem(BaseAdapterHelper helper, final Map<String,Object> item){
        helper.setText(R.id.bookmark, ""+item.get("bookmark"));
        helper.setText(R.id.studyDurationStr, ""+item.get("studyDurationStr"));
        helper.setText(R.id.studyProgress, item.get("studyProgress") + "%");
        helper.setText(R.id.noStudyTimeStr, ""+item.get("noStudyTimeStr"));
        helper.setText(R.id.expiredTimeStr, ""+item.get("expiredTimeStr"));
        helper.setOnClickListener(R.id.toDetail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ExamPhonicsDetailActivity.class);
                // The row map goes as a Serializable extra, so its runtime type must implement
                // Serializable or this cast throws.
                intent.putExtra("dataMap",(Serializable)item);
                context.startActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
        // Lazy-load entry point: autoRefresh starts the refresh animation and fires the refresh
        // listener set in initView, which loads page 1.
        refreshLayout.autoRefresh();
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView runs right after inflation, so the views and adapter exist before the lazy-load
        // hook can start a load.
        this.rootView = inflater.inflate(R.layout.exam_phonics_fragment_v4, null);
        initView();
        return rootView;
    }
}
