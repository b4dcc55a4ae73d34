/*
 * Lists phrase review reports page by page in a pull-to-refresh list. Refresh and the retry action
 * call loadReviewPage(true), which resets the page counter and clears the adapter. Load-more calls
 * loadReviewPage(false) unless noMoreData is set. Each successful page is appended to the
 * ReviewPageAdapter, and then the counter either advances or is marked as the last page when it
 * equals total_page.
 */
package cn.garvevel.phone.page.report_v4.phrase.review;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.report.adapter.ReviewPageAdapter;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * 短语复习报表
 */
public class ReportPhraseReviewFragment extends BaseFragment {

    private View rootView;
    private LoadDataLayout loadDataLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Number of the next page to request, starting at 1; it is advanced only after a loaded page
     * that is not the last one.
     */
    private int page = 1;
    /**
     * Set once the last page has loaded; it blocks load-more until a refresh clears it.
     */
    private boolean noMoreData = false;
    private ReviewPageAdapter adapter;

    public void setupButton(Button mButton) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.report_phrase_review_fragment_v4, null);

        initViews();

        return rootView;
    }

    private void initViews() {
        loadDataLayout = (LoadDataLayout) rootView.findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                loadReviewPage(true);
            }
        });

        listView = (ListView) rootView.findViewById(R.id.mListView);
        // 给ListView设置适配器
        adapter = new ReviewPageAdapter(context, this);
        listView.setAdapter(adapter);

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        // 刷新监听
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                loadReviewPage(true);
            }
        });
        // 加载更多监听
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                if (!noMoreData) {
                    loadReviewPage(false);
                }
            }
        });
        // Triggers onRefresh, so the first load also goes through loadReviewPage(true).
        refreshLayout.autoRefresh();
    }

    private void loadReviewPage(boolean clear) {
        // Clearing before the request means the old rows disappear even if the refresh fails.
        if (clear) {
            page = 1;
            noMoreData = false;
            // 清除数据集
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        // Only the first page uses the full-screen loading state; later pages rely on the
        // load-more footer.
        if (page == 1) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        // 请求查询数据
        OkGo.post(ApiEndpoints.buildApiUrl("studyPhraseReport/review"))
                .tag(this)
                .params("page", String.valueOf(page))
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onFinish() {
                        // Both indicators are stopped whichever action started the request.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // A first-page failure is shown in the layout. Later pages pass null, so
                        // the rows already loaded stay visible.
                        if (page == 1) {
                            handleRequestError(loadDataLayout, response);
                        } else {
                            handleRequestError(null, response);
                        }
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> dataMap = resp.getData();
                            if (dataMap != null && dataMap.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                                int totalPage = ((Double) dataMap.get("total_page")).intValue();
                                ArrayList list = (ArrayList) dataMap.get("data");
                                if (list != null && list.size() > 0) {
                                    adapter.addAll(list);
                                    adapter.notifyDataSetChanged();
                                } else if (page == 1) {
                                    loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                    refreshLayout.finishRefresh();
                                    return;
                                }

                                // With total_page 3, pages 1 and 2 advance page to 2 and then 3.
                                // The page-3 response then matches, so noMoreData is set and the
                                // footer shows that the end was reached.
                                if (totalPage == page) {// 已到最后一页
                                    noMoreData = true;
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(true);
                                } else {
                                    page++;
                                    refreshLayout.setNoMoreData(false);
                                }
                            }
                        } else {
                            // A non-zero code shows the server message; only a first-page failure
                            // also switches the layout to error.
                            ToastUtils.showShortToast(app, resp.getMsg());
                            if (page == 1) {
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });
    }

}
