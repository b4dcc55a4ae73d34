/*
 * Shows the user's sentence review records as a paged list inside a pull-to-refresh layout. Retry,
 * pull-down and `autoRefresh` all call `loadReviewList(true)`, which restarts from page 1 with an
 * empty adapter. Load-more calls `loadReviewList(false)`, which appends the page held in
 * `pageIndex`. The callbacks share `pageIndex` and `lastPage`: a successful page that is not the
 * last advances `pageIndex`, and reaching `total_page` sets `lastPage`, which stops further
 * load-more requests.
 */
package cn.garvevel.phone.page.report_v4.sentence.review;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.report.adapter.SentenceReviewAdapter;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Map;

public class ReportSentenceReviewFragment extends BaseFragment {
    private View rootView;
    private LoadDataLayout loadDataLayout;
    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    private SentenceReviewAdapter listAdapter;
    /**
     * The 1-based number of the next page to request.
     */
    private int pageIndex = 1;
    /**
     * Set once the page equal to `total_page` has loaded. It is cleared again on refresh.
     */
    private boolean lastPage = false;

    public void onButtonClick (Button mButton) {
    }

    /**
     * No explicit first load is needed, because `autoRefresh` fires `onRefresh`, which loads page
     * 1.
     */
    private void initViews () {
        loadDataLayout = rootView.findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry (View v, int status) {
                loadReviewList(true);
            }
        });
        listView = rootView.findViewById(R.id.mListView);
        listAdapter = new SentenceReviewAdapter(context, ReportSentenceReviewFragment.this);
        listView.setAdapter (listAdapter);

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh (final RefreshLayout refreshlayout) {
                loadReviewList(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore (final RefreshLayout refreshlayout) {
                // Once the last page has loaded, a pull-up sends no request.
                if (!lastPage) {
                    loadReviewList(false);
                }
            }
        });
        refreshLayout.autoRefresh();
    }

    /**
     * When `state` is true the list restarts at page 1; when it is false the next page is
     * appended.
     */
    private void loadReviewList (final boolean state) {
        if (state) {
            pageIndex = 1;
            lastPage = false;
            listAdapter.clear();
            listAdapter.notifyDataSetChanged();
        }
        // The full-screen loading state is shown only for page 1, so that appending more pages
        // keeps the list visible.
        if (pageIndex == 1) {
            // loading
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studySentenceReport/review"))
                .tag(this)
                .params ("page", "" + pageIndex)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onFinish () {
                        // Both indicators are ended on every outcome, because the same call may
                        // have come from a refresh or from a load-more.
                        refreshLayout.finishRefresh ();
                        refreshLayout.finishLoadMore ();
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // A failure on the first page is shown in the layout. Later pages pass
                        // `null`, so the rows already shown stay in place.
                        if (pageIndex == 1) {
                            handleRequestError(loadDataLayout, response);
                        } else {
                            handleRequestError(null, response);
                        }
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> data = response.body();
                        String code = data.getCode();
                        if ("0".equals(code)) {
                            Map<String, Object> dateMap = data.getData();
                            if (null != dateMap && dateMap.size() > 0) {
                                // success
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                // The total is a `Double` truncated to `int`, for example 3.0
                                // becomes 3.
                                int totalPage = (int) ((Double) dateMap.get("total_page")).doubleValue();
                                ArrayList<Map<String, Object>> dataList = (ArrayList<Map<String, Object>>) dateMap.get("data");
                                if (null != dataList && dataList.size() > 0) {
                                    listAdapter.addAll(dataList);
                                    listAdapter.notifyDataSetChanged();
                                } else {
                                    // An empty first page shows the empty layout and stops here.
                                    // An empty later page falls through to the last-page check
                                    // below.
                                    if (pageIndex == 1) {
                                        // empty
                                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                        refreshLayout.finishRefresh ();
                                        return;
                                    }
                                }
                                // With 3 total pages: after page 1 loads, `pageIndex` becomes 2;
                                // after page 2, it becomes 3; after page 3 loads, 3 equals 3, so
                                // `lastPage` is set and no more data is allowed.
                                if (totalPage == pageIndex) {
                                    lastPage = true;
                                    refreshLayout.finishRefresh ();
                                    refreshLayout.setNoMoreData(true);
                                } else {
                                    pageIndex += 1;
                                    refreshLayout.setNoMoreData(false);
                                }
                            }
                        } else {
                            // The server message is shown for any non-zero code, but only a
                            // first-page failure switches the layout to the error state.
                            ToastUtils.showShortToast(activity, data.getMsg());
                            if (pageIndex == 1) {
                                // error
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The returned view is then attached by the fragment framework.
        rootView = inflater.inflate (R.layout.report_sentence_review_fragment_v4, null);
        initViews();
        return rootView;
    }
}
