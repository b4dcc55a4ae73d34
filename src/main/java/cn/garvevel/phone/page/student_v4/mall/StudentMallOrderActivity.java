/*
 * Shows a paged list of mall orders fetched from the shop/order endpoint. onCreate wires the
 * toolbar, the retry layout and the list, then calls loadOrders(true). Each later page comes from
 * the load-more listener calling loadOrders(false). The fields page and lastPage hold the paging
 * state that these parts share: loadOrders resets them on a reload, the success callback advances
 * page or sets lastPage, and the load-more listener reads lastPage to decide whether to fetch.
 * bindOrderItem maps each row map onto the item layout.
 */
package cn.garvevel.phone.page.student_v4.mall;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.QuickAdapter;
import com.joanzapata.android.BaseAdapterHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.app.GlideApp;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的订单
 */

public class StudentMallOrderActivity extends BaseActivity {

    /**
     * Full-screen state view that switches between loading, success, empty and error; loading and
     * error states are only shown for the first page.
     */
    private LoadDataLayout loadDataLayout;

    private SmartRefreshLayout refreshLayout;

    private ListView listView;

    private QuickAdapter adapter;

    public Toolbar toolbar;

    /**
     * Rows passed to the adapter; each element is one order as parsed from the JSON response.
     */
    private List<Map<String, Object>> orders = new ArrayList<>();

    /**
     * Next page number to request, starting at 1; it only advances after a successful response for
     * a page that is not the last one.
     */
    private int page = 1;

    /**
     * Set when the server reports the current page as the last one; it blocks further load-more
     * requests until a reload resets it.
     */
    private boolean lastPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_mall_order_v4);
        initToolbar();
        initView();
        // The adapter and refreshLayout must exist before loadOrders runs, because loadOrders
        // clears the adapter and its callback calls refreshLayout.
        initList();
        loadOrders(true);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                // Retry restarts from page one and drops any rows already shown.
                loadOrders(true);
            }
        });
    }

    private void initList() {
        listView = (ListView) findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.student_mall_order_item_v4, orders) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindOrderItem(helper, item);
            }
        };
        listView.setAdapter(adapter);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // No request is made once the last page has loaded.
                if (!lastPage) {
                    loadOrders(false);
                }
            }
        });
    }

    /**
     * Fills one order row. The JSON numbers arrive as Double and are cast to int for display, so
     * point, mkbean, changeSum and statusNum must be present, because a missing one fails when it
     * is unboxed. For example, a point of 120.0 shows as "120".
     */
    private void bindOrderItem(BaseAdapterHelper helper, Map<String, Object> item) {
        String mainImage = String.valueOf(item.get("mainImage"));
        mainImage = "" + mainImage;
        String iamgeUrl = ApiEndpoints.buildWebUrl(mainImage);
        // Glide is only called when the built URL is not blank.
        if (!TextUtils2.isBlank(iamgeUrl)) {
            // Loads the image with a 20-pixel rounded-corner transform and shows the default image
            // while loading and on failure.
            GlideApp.with(this).load(iamgeUrl)
                    .placeholder(R.mipmap.default_image)
                    .error(R.mipmap.default_image)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(20)))
                    .into((ImageView) helper.getView(R.id.goodsImage));
        }
        helper.setText(R.id.mainTitle, "" + item.get("mainTitle"));
        helper.setText(R.id.point, (int) (double) item.get("point") + "");
        helper.setText(R.id.mkbean, (int) (double) item.get("mkbean") + "");
        helper.setText(R.id.changeSum, (int) (double) item.get("changeSum") + "");
        helper.setText(R.id.createTime, item.get("createTime") + "");
        helper.setText(R.id.updateTime, item.get("updateTime") + "");
        // When TextUtils2.isBlank judges the remark blank, an empty string is shown instead of the
        // raw value.
        helper.setText(R.id.remark, TextUtils2.isBlank("" + item.get("remark")) ? "" : "" + item.get("remark"));
        // statusNum picks the label, its background colour and whether the rejection-reason row
        // shows. Only status 3 shows that row and fills in the reason. Values outside 0 to 3 leave
        // these views as they are.
        int statusNum = (int) (double) item.get("statusNum");
        if (statusNum == 0) { // 审核中

            helper.setText(R.id.status, "审核中");
            helper.setBackgroundColor(R.id.status, getResources().getColor(R.color.yellow));
            helper.setVisible(R.id.repulseReasonLay, false);

        } else if (statusNum == 1) { // 备货中

            helper.setText(R.id.status, "备货中");
            helper.setBackgroundColor(R.id.status, getResources().getColor(R.color.orange));
            helper.setVisible(R.id.repulseReasonLay, false);

        } else if (statusNum == 2) { // 已收货

            helper.setText(R.id.status, "已收货");
            helper.setBackgroundColor(R.id.status, getResources().getColor(R.color.green));
            helper.setVisible(R.id.repulseReasonLay, false);

        } else if (statusNum == 3) { // 审核未通过

            helper.setText(R.id.status, "审核未通过");
            helper.setBackgroundColor(R.id.status, getResources().getColor(R.color.red));
            helper.setVisible(R.id.repulseReasonLay, true);
            helper.setText(R.id.repulseReason, (TextUtils2.isBlank("" + item.get("repulseReason")) ? "" : "" + item.get("repulseReason")));
        }
    }

    /**
     * 加载订单
     *
     * @param isRe 是否从第一页重新加载
     */
    private void loadOrders(boolean isRe) {
        // With isRe true, page returns to 1, lastPage clears and the adapter is emptied before the
        // request. With false, the current page value is requested and the new rows are appended.
        if (isRe) {
            page = 1;
            lastPage = false;
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // The loading state covers the screen only for the first page; later pages only show the
        // load-more footer.
        if (page == 1) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(ApiEndpoints.buildApiUrl("shop/order"))
                .tag(this))
                .cacheMode(CacheMode.NO_CACHE)).params("page", String.valueOf(page)))
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

                    // Runs after either success or error and ends the load-more animation started
                    // by the pull-up.
                    @Override
                    public void onFinish() {
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // Only a first-page failure is shown on the full-screen layout. Later
                        // pages pass null, so the rows already shown stay.
                        if (page == 1) {
                            handleRequestError(loadDataLayout, response);
                        } else {
                            handleRequestError(null, response);
                        }
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        // A code of "0" means success. Any other code shows the server message as
                        // a toast and switches to the error state only on page one.
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> data = resp.getData();
                            if (data != null && data.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                // total_page, like the other numbers in the parsed JSON, is a
                                // Double and is narrowed to int.
                                int totalPage = (int) (double) data.get("total_page");
                                @SuppressWarnings("unchecked")
                                ArrayList<Map<String, Object>> dataList = (ArrayList) data.get("data");
                                if (dataList != null && dataList.size() > 0) {
                                    adapter.addAll(dataList);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // An empty first page shows the empty state and returns before
                                    // the paging update. An empty later page still goes on to the
                                    // last-page check below.
                                    if (page == 1) {
                                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                        return;
                                    }
                                }
                                // Example: with total_page 3, the responses for pages 1 and 2 each
                                // end by incrementing page. The response for page 3 sets lastPage
                                // and the no-more-data footer, and page stays 3.
                                if (totalPage == page) {
                                    lastPage = true;
                                    refreshLayout.setNoMoreData(true);
                                } else {
                                    page++;
                                    refreshLayout.setNoMoreData(false);
                                }
                            }
                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                            if (page == 1) {
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });
    }

}
