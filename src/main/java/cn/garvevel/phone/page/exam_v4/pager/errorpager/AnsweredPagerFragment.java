/*
 * Lists exams already taken, one page at a time, with pull-to-refresh and load-more. loadData
 * posts the current page to exam/listNew with status 1, appends the returned rows to the
 * QuickAdapter and moves the page counter on success; page and isLastPage are shared by the
 * refresh, load-more, retry and event paths. Each row shows one exam's scores and times and opens
 * ExamPagerResultActivity with that row's map. EventBus code 14, which the untaken list posts
 * after a new paper is made, reloads this list too.
 */
package cn.garvevel.phone.page.exam_v4.pager.errorpager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.exam_v4.pager.result.ExamPagerResultActivity;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AnsweredPagerFragment extends BaseFragment {

    private View rootView;
    private LoadDataLayout loadLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private com.joanzapata.android.QuickAdapter adapter;

    /**
     * Page to request next; it advances only after a page arrives that is not the last.
     */
    private int page = 1;
    /**
     * Set once the page just loaded equals total_page, after which load-more no longer calls
     * loadData.
     */
    private boolean isLastPage = false;
    private List<Map<String, Object>> dataList = new ArrayList<>();

    /**
     * true starts over from page 1 with an empty list; false fetches the next page and appends to
     * the rows shown.
     */
    private void loadData(boolean state) {
        if (state) {
            page = 1;
            isLastPage = false;
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        // Only the first page swaps the whole view to the loading state; later pages rely on the
        // load-more footer.
        if (page == 1) {
            loadLayout.setStatus(LoadDataLayout.LOADING); //显示加载中页面
        }

        // status 1 selects taken exams, while UnansweredPagerFragment sends status 0 to the same
        // endpoint.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("exam/listNew"))
                .tag(this)
                .params("page", String.valueOf(page))
                .params("etype", 1)
                .params("status", 1)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onFinish() {
                        // Runs after success or error, so the pull-down header and the load-more
                        // footer both stop.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        // A first-page failure shows in the load layout, which offers retry; a
                        // failed load-more keeps the rows already listed.
                        if (page == 1) { //页面加载错误
                            handleRequestError(loadLayout, response);
                        } else { //加载更多错误
                            handleRequestError(null, response);
                        }
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        String code = resp.getCode();
                        if ("0".equals(code)) { //成功
                            Map<String, Object> map = resp.getData();
                            // A success with no data map returns before the load layout or page
                            // counter changes.
                            if (map == null || map.size() <= 0) return;
                            loadLayout.setStatus(LoadDataLayout.SUCCESS);//加载成功, 显示内容页面

                            // total_page arrives as a Double and is truncated to int for the
                            // comparison with page.
                            int total = (int) ((double) map.get("total_page")); //总页数
                            @SuppressWarnings("unchecked")
                            List<Map<String, Object>> list = (ArrayList) map.get("data");
                            if (list != null && list.size() > 0) {
                                adapter.addAll(list);
                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty first page shows the empty state; an empty later page
                                // falls through to the last-page check.
                                if (page == 1) {
                                    loadLayout.setStatus(LoadDataLayout.EMPTY); //无数据
                                    refreshLayout.finishRefresh(); //结束下拉刷新
                                    return;
                                }
                            }

                            // Example with total_page 3: loading page 1 moves page to 2, loading
                            // page 2 moves it to 3, and loading page 3 sets isLastPage and turns
                            // load-more off.
                            if (total == page) { //最后一页
                                isLastPage = true;
                                refreshLayout.finishRefresh(); //结束下拉刷新
                                refreshLayout.setNoMoreData(true); //将上拉加载更多设置为不可用
                            } else {
                                page++;
                                refreshLayout.setNoMoreData(false); //将上拉加载更多设置为可用
                            }
                        } else { //其它异常
                            ToastUtils.showShortToast(app, resp.getMsg());
                            if (page == 1) {
                                loadLayout.setStatus(LoadDataLayout.ERROR); //加载失败
                            }
                        }
                    }
                });
    }

    private void initViews() {
        //加载数据层
        loadLayout = rootView.findViewById(R.id.mLoadDataLayout);
        // Retry from the error view restarts at page 1.
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() { //错误页面点击重试事件
            @Override
            public void onRetry(View v, int status) {
                loadData(true);
            }
        });

        //列表视图
        listView = rootView.findViewById(R.id.mListView);
        adapter = new com.joanzapata.android.QuickAdapter<Map<String, Object>>(context, R.layout.exam_error_pager_end_item_v4, dataList) {
            @Override
            protected void convert(com.joanzapata.android.BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);

        //下拉刷新/上拉加载
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() { //刷新
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                loadData(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() { //加载更多
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // After the last page, pulling up starts no request.
                if (!isLastPage) {
                    loadData(false);
                }
            }
        });
        // Fires the refresh listener, which makes the first load.
        refreshLayout.autoRefresh();
    }

    private void bindItem(com.joanzapata.android.BaseAdapterHelper helper, final Map<String, Object> item) {
        helper.setText(R.id.scope, item.get("scope") + "");
        helper.setText(R.id.score, item.get("score") + "");
        // examDuration and examSum must be present as Double values and are truncated, so 90.0
        // shows as 90分钟 and 50.0 as 50题.
        helper.setText(R.id.examDuration, (int) (double) (item.get("examDuration")) + "分钟");
        helper.setText(R.id.scoreDetail, item.get("scoreDetail") + "");
        helper.setText(R.id.examTime, item.get("examTime") + "");
        helper.setText(R.id.actualDuration, item.get("actualDuration") + "");
        helper.setText(R.id.sum, (int) (double) (item.get("examSum")) + "题");

        /** 查看详情 */
        helper.setOnClickListener(R.id.toDetail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ExamPagerResultActivity.class);
                // The result screen receives extra 0 and the row map under dataMap; the cast
                // requires that map to be Serializable at runtime.
                intent.putExtra("exam_pager_extra", 0);
                intent.putExtra("dataMap", (Serializable) item);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are set up right after inflation, so the first load starts as soon as the view
        // exists.
        rootView = inflater.inflate(R.layout.exam_error_pager_end_fragment_v4, null);
        initViews();
        return rootView;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        // Only code 14 triggers a reload; other codes are ignored.
        switch (event.getCode()) {
            case 14: //收到刷新事件时重新加载列表
                loadData(true);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }
}
