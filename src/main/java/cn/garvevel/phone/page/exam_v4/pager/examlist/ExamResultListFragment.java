/*
 * Shows a paged, searchable list of finished exam results fetched from exam/listNew, with etype 0,
 * status 1 and a keyword sent as examScope. Pull-to-refresh, the search icon, the load layout's
 * retry and an EventBusEvent with code 13 all restart from page 1; load-more asks for the next
 * page until the last one is reached. Every request takes a new sequence number, and its callbacks
 * return early unless it is still the latest, so a slow older response cannot add rows or change
 * state. Tapping an item's detail view opens ExamPagerResultActivity with that row's map.
 */
package cn.garvevel.phone.page.exam_v4.pager.examlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.exam_v4.pager.result.ExamPagerResultActivity;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.KeyboardUtil;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExamResultListFragment extends BaseFragment {

    // 加载控件
    private LoadDataLayout loadLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private com.joanzapata.android.QuickAdapter adapter;

    /**
     * Next page to request; it resets to 1 on a fresh load and advances only after a successful
     * page that is not the last.
     */
    private int pageNo = 1;
    /**
     * Set once the page just loaded equals the server's total_page; load-more sends nothing while
     * it is true.
     */
    private boolean isLastPage = false;
    /**
     * Raised by each loadData call, and each callback compares it with the value it captured. For
     * example, searching while request 2 is in flight starts request 3, and every callback of
     * request 2 then returns at once.
     */
    private int requestSeq = 0;

    private EditText searchEdit;

    private AliFontIconView searchIcon;
    /**
     * Copied from the search box only on a fresh load.
     */
    private String keyword = "";

    /**
     * Backing list handed to the adapter when it is built.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();

    private View rootView;

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.exam_pager_end_fragment_v4, null);

        initViews();

        return rootView;
    }

    /**
     * 事件监听
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        // Only code 13 reloads from page 1; other codes are ignored. The MAIN thread mode lets
        // loadData touch the views directly.
        if (event.getCode() == 13) {
            loadData(true);
        }
    }

    private void initViews() {
        loadLayout = (LoadDataLayout) rootView.findViewById(R.id.mLoadDataLayout);
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData(true);
            }
        });

        listView = (ListView) rootView.findViewById(R.id.mListView);

        // 头部搜索
        View header = activity.getLayoutInflater().inflate(R.layout.top_search_v4, null);
        // Added as a list header, so the search bar scrolls with the rows and is not part of the
        // adapter's data.
        listView.addHeaderView(header);

        searchEdit = (EditText) header.findViewById(R.id.seachMag);
        searchEdit.setHint("请输入试卷名称...");

        searchIcon = (AliFontIconView) header.findViewById(R.id.toSearch);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 收起键盘
                KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());
                // A fresh load picks up the current search text as the keyword.
                loadData(true);
            }
        });

        adapter = new com.joanzapata.android.QuickAdapter<Map<String, Object>>(context,
                R.layout.exam_pager_end_item_v4, dataList) {

            @Override
            protected void convert(com.joanzapata.android.BaseAdapterHelper helper, Map<String, Object> itemData) {
                // 绑定元素
                bindItem(helper, itemData);
            }
        };

        listView.setAdapter(adapter);

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                loadData(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Past the last page, no request is sent.
                if (!isLastPage) {
                    loadData(false);
                }
            }
        });
        // Fires the refresh listener, so the first page loads as soon as the views are set up.
        refreshLayout.autoRefresh();
    }

    /**
     * 元素绑定
     * @param helper
     * @param itemData
     */
    private void bindItem(com.joanzapata.android.BaseAdapterHelper helper, final Map<String, Object> itemData) {
        // Values are joined with an empty string, so a missing key shows as the text "null".
        helper.setText(R.id.scope, itemData.get("scope") + "");
        helper.setText(R.id.score, itemData.get("score") + "");
        // examDuration and examSum are read as Double and truncated to int, so 45.0 becomes
        // "45分钟"; both keys must be present as Double values.
        helper.setText(R.id.examDuration, (int)((Double)itemData.get("examDuration")).doubleValue() + "分钟");
        helper.setText(R.id.scoreDetail, itemData.get("scoreDetail") + "");
        helper.setText(R.id.examTime, itemData.get("examTime") + "");
        helper.setText(R.id.actualDuration, itemData.get("actualDuration") + "");
        helper.setText(R.id.ecode, itemData.get("ecode") + "");
        helper.setText(R.id.sum, (int)((Double)itemData.get("examSum")).doubleValue() + "题");

        helper.setOnClickListener(R.id.toDetail, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转到试卷详情
                Intent detailIntent = new Intent(context, ExamPagerResultActivity.class);
                detailIntent.putExtra("exam_pager_extra", 0);
                // The whole row map is passed on, and the cast requires the runtime map to be
                // Serializable.
                detailIntent.putExtra("dataMap", (Serializable) itemData);
                context.startActivity(detailIntent);
            }
        });
    }

    private void loadData(boolean clear) {
        // A fresh load resets paging and empties the adapter at once, so the old rows disappear
        // before the new response arrives.
        if (clear) {
            pageNo = 1;
            isLastPage = false;

            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        // The keyword is read only when the list starts again, so paging keeps the same filter.
        if (clear) {
            keyword = searchEdit.getText().toString();
        }

        // The loading state covers only the first page; later pages keep the current rows visible.
        if (pageNo == 1) {
            // 加载中
            loadLayout.setStatus(LoadDataLayout.LOADING);
        }

        // Captured as final so each callback can tell whether a newer loadData call has started
        // since.
        final int requestId = ++requestSeq;
        // page is sent as a string, while etype and status are fixed at 0 and 1.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("exam/listNew"))
                .tag(this)
                .params("page", String.valueOf(pageNo))
                .params("examScope", keyword)
                .params("etype", 0)
                .params("status", 1)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onFinish() {
                        // A stale request leaves the refresh animations to the newer one.
                        if (requestId != requestSeq) {
                            return;
                        }
                        // 下拉刷新关闭动画
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        if (requestId != requestSeq) {
                            return;
                        }
                        // Only a first-page failure hands loadLayout to handleRequestError; later
                        // pages pass null, and the adapter is not cleared, so the loaded rows
                        // remain.
                        if (pageNo == 1) {
                            ExamResultListFragment.this.handleRequestError(loadLayout, response);
                        } else {
                            ExamResultListFragment.this.handleRequestError(null, response);
                        }
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        if (requestId != requestSeq) {
                            return;
                        }
                        Resp<Map<String, Object>> resp = response.body();
                        // Any code other than "0" shows the server message and, on page 1,
                        // switches to the error state.
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> respMap = resp.getData();

                            if (respMap != null && respMap.size() > 0) {
                                loadLayout.setStatus(LoadDataLayout.SUCCESS);

                                // total_page arrives as a Double and is truncated to int for the
                                // page comparison below.
                                int totalPage = (int) ((Double) respMap.get("total_page")).doubleValue();
                                ArrayList<Map<String, Object>> _list = (ArrayList<Map<String, Object>>) respMap.get("data");

                                if (_list != null && _list.size() > 0) {
                                    adapter.addAll(_list);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // An empty first page shows the empty state, ends the refresh,
                                    // clears the search box and returns before the paging check.
                                    // An empty later page falls through to that check.
                                    if (pageNo == 1) {
                                        // 无数据
                                        loadLayout.setStatus(LoadDataLayout.EMPTY);
                                        refreshLayout.finishRefresh();
                                        // 清空查询文本
                                        searchEdit.setText("");
                                        return;
                                    }
                                }

                                //判断还有没有下一页
                                if (totalPage == pageNo) {
                                    //停止刷新
                                    isLastPage = true;
                                    // Reached when the page just loaded equals total_page. For
                                    // example, with total_page 3, loads of pages 1 and 2 move
                                    // pageNo to 2 and 3 in the else branch, and the load of page 3
                                    // lands here.
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(true);
                                } else {
                                    pageNo++;
                                    refreshLayout.setNoMoreData(false);
                                }
                            } else if (pageNo == 1) {
                                // A null or empty data map also shows the empty state on the first
                                // page; on later pages nothing changes.
                                loadLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            // The toast uses the application context rather than the fragment's.
                            ToastUtils.showShortToast(app, resp.getMsg());
                            if (pageNo == 1) {
                                // 加载失败
                                loadLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });
    }
}
