/*
 * Shows a paged two-column grid of points-mall goods loaded from the "shop/ican" endpoint, using
 * the user's school point and bschoolId from UserSession. onCreate sets the title from a
 * "goodsType" map, then wires pull-to-refresh and load-more to loadData, and adds a floating
 * button that scrolls back to the top. loadData and its callback share page and noMoreData. A
 * refresh resets them, and each successful non-final page advances page until total_page is
 * reached. The full-screen LoadDataLayout states (loading, empty, error) are only used for the
 * first page.
 */
package cn.garvevel.phone.page.pointsMall;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.adapter.pointsmall.PointsMallAdapter2;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;

import com.melnykov.fab.FloatingActionButton;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Map;

import session.UserSession;

public class PointsMallGoodsIcanActivity extends BaseActivity {

    private Toolbar toolbar;
    private LoadDataLayout loadDataLayout;
    private FloatingActionButton fab;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private PointsMallAdapter2 adapter;
    /**
     * This is read from the intent in onCreate and only used for its "tname" entry in the toolbar
     * title.
     */
    public Map<String, Object> goodsType;
    /**
     * This is the 1-based number of the next page to request. It only advances after a successful
     * response that was not the last page.
     */
    private int page = 1;
    /**
     * This is set once the last page has arrived, and blocks further load-more requests until a
     * refresh clears it.
     */
    private boolean noMoreData = false;

    private void initListViews() {
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                // Setting SUCCESS hides the error view so the pull-to-refresh header is visible,
                // and autoRefresh then reloads through the refresh listener.
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                refreshLayout.autoRefresh();
            }
        });
        recyclerView = findViewById(R.id.mRecyclerView);
        adapter = new PointsMallAdapter2(this, this);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // Passing false keeps the full-screen loading view hidden, because the refresh
                // header already shows progress.
                loadData(true, false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // When every page is loaded, the load-more gesture sends no request.
                if (!noMoreData) {
                    loadData(false, true);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // GridLayoutManager is a subclass of LinearLayoutManager, which is also why the instanceof
        // check in onScrolled passes.
        LinearLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The first page is loaded here, through the refresh listener and loadData(true, false).
        refreshLayout.autoRefresh();
    }

    private void initFab() {
        fab = (FloatingActionButton) findViewById(R.id.mFloatingActionButton);
        fab.setShadow(false);
        fab.attachToRecyclerView(recyclerView);
        // onScrollDown and onScrollUp toggle the button by direction, but onScrolled then decides
        // by position. The button shows only when the first visible item index is above 3, so
        // index 4 shows it and index 3 hides it.
        fab.attachToRecyclerView(recyclerView, new com.melnykov.fab.ScrollDirectionListener() {
                    @Override
                    public void onScrollDown() {
                        fab.hide();
                    }

                    @Override
                    public void onScrollUp() {
                        fab.show();
                    }
                },
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(
                            RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) {
                            if (((LinearLayoutManager) layoutManager)
                                    .findFirstVisibleItemPosition() > 3) {
                                fab.show();
                            } else {
                                fab.hide();
                            }
                        }
                    }
                }
        );
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This scrolls back to the top of the grid.
                recyclerView.smoothScrollToPosition(0);
            }
        });
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void updateTitle() {
        // The "" + prefix turns the value into a string, so a map without "tname" shows "null".
        // With no goodsType, the layout's own title stays.
        if (goodsType != null)
            toolbar.setTitle("" + goodsType.get("tname"));
    }


    /**
     * With refresh true, paging resets and the list is cleared before the request.
     * loadDataLayoutShow only takes effect for page 1.
     */
    private void loadData(boolean refresh, boolean loadDataLayoutShow) {
        if (refresh) {
            page = 1;
            noMoreData = false;
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        String point = "" + UserSession.getInstance().getSchoolPoint();
        if (page == 1 && loadDataLayoutShow) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        String bschoolId=UserSession.getInstance().getBschoolId();
        // OkGo.getInstance().cancelTag(this) is called just before the new request is built on this same
        // object.
        com.lzy.okgo.OkGo.getInstance().cancelTag(this);
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("shop/ican"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("page", String.valueOf(page))
                .params("point", point)
                .params("bschoolId",bschoolId)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Both indicators are stopped, whichever gesture started the request.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // A failed first page puts the error state on the full-screen layout.
                        // Later pages only report the error and keep the items already shown.
                        if (page == 1)
                            handleRequestError(loadDataLayout, response);
                        else
                            handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        Logger.d("成功-->" + resp.toString());
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> data = resp.getData();
                            // A "0" code with null or empty data changes nothing, so the current
                            // status stays.
                            if (data != null && data.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                // The code expects total_page to be a Double in the parsed map;
                                // for example, 3.0 becomes 3.
                                int total_page = (int) ((double) data.get("total_page"));
                                ArrayList list = (ArrayList) data.get("data");
                                if (list != null && list.size() > 0) {
                                    adapter.addItems(list);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // An empty first page shows the empty state and returns before
                                    // the page check. An empty later page falls through to it.
                                    if (page == 1) {
                                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                        refreshLayout.finishRefresh();
                                        return;
                                    }
                                }
                                // If total_page is 3, pages 1 and 2 advance page to 3, and the
                                // response for page 3 sets noMoreData and the "no more" footer.
                                if (total_page == page) {
                                    noMoreData = true;
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(true);
                                } else {
                                    page++;
                                }
                            }
                        } else {
                            // A non-"0" code shows the server's message. Only the first page
                            // switches the layout to its error view.
                            ToastUtils.showShortToast(context, resp.getMsg());
                            if (page == 1)
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.points_mall_goods_ican);
        // The extra must be a serialized Map or absent. An absent extra leaves goodsType null,
        // which updateTitle allows.
        goodsType = (Map<String, Object>) getIntent().getSerializableExtra("goodsType");
        initToolbar();
        // initToolbar must run first, because updateTitle writes to the toolbar.
        updateTitle();
        initListViews();
        // This runs after initListViews, because the button attaches to the recyclerView set
        // there.
        initFab();
    }


}
