/*
 * Shows a paged list of prize redemption records under a header that holds the family points
 * total, fetched from the "studentPoint/pointPrize" endpoint. onCreate sets up the toolbar, the
 * retry layout, the list and the scroll fade, then calls loadData(true). A retry also reloads from
 * page 1, while SmartRefreshLayout's load-more calls loadData(false). pageNo and noMoreData are
 * shared between loadData and the load-more listener: a successful page that is not the last
 * advances pageNo, and reaching total_page sets noMoreData. The toolbar and fake status bar start
 * fully transparent and fade in as the header scrolls away; they are forced opaque when the first
 * page shows an error or empty state.
 */
package cn.garvevel.phone.page.student_v4.points;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.ListViewScrollListener;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudentFamilyPointsActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private LoadDataLayout loadDataLayout;
    private QuickAdapter adapter;
    /**
     * Passed to the QuickAdapter as its starting data; rows are then added and removed only
     * through the adapter.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * The 1-based page the next request asks for; loadData(true) resets it to 1, and a successful
     * page advances it unless it was the last.
     */
    private int pageNo = 1;
    /**
     * Set once the page just loaded equals the server's total_page; it blocks further load-more
     * requests until loadData(true) clears it.
     */
    private boolean noMoreData = false;

    private ListView listView;

    private Toolbar toolbar;
    private View statusBarView;

    private RelativeLayout topLayout;
    private TextView pointsText, pointsMsgText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_family_points_v4);
        initToolbar();
        initView();
        initListView();
        initScrollFade();
        // This must run last, because loadData uses the adapter, loadDataLayout and refreshLayout
        // created by the init calls above.
        loadData(true);
    }

    //初始化Toolbar
    private void initToolbar() {
        statusBarView = findViewById(R.id.fake_status_bar);
        StatusBarUtil.initFakeStatusBar(this, statusBarView);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // mutate() gives each drawable its own state, so zeroing alpha here does not change other
        // views that share the same background drawable.
        toolbar.getBackground().mutate().setAlpha(0);
        statusBarView.getBackground().mutate().setAlpha(0);

        // Lets the page draw under a transparent system status bar; statusBarView then supplies
        // the colour that fades in.
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, null);
    }

    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int ldayoutStatus) {
                loadData(true);
            }
        });
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.mListView);

        // The header scrolls with the list, and the bottom of its topLayout sets the distance over
        // which the bars fade in.
        View headerView = getLayoutInflater().inflate(R.layout.student_family_points_top_v4, null);
        listView.addHeaderView(headerView);
        topLayout = headerView.findViewById(R.id.toply);
        pointsText = headerView.findViewById(R.id.points);
        pointsMsgText = headerView.findViewById(R.id.pointsMsg);

        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.student_family_points_item_v4, dataList) {
            @Override
            protected void convert(BaseAdapterHelper helper, final Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {

            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Once the last page has loaded, pulling to load more sends no request.
                if (!noMoreData) {
                    loadData(false);
                }
            }
        });

    }

    //滑动渐变
    private void initScrollFade() {
        listView.setOnScrollListener(new ListViewScrollListener(listView) {
            @Override
            protected void onScrollChanged(int scrollY) {
                Log.d("onScrollChanged", "---dy-->" + scrollY + "  mDistanceY-->" + scrollY);
                //scrollY 对应的就是滑动的距离
                int fadingHeight = topLayout.getBottom();
                //当滑动的距离 <= 顶部布局底部位置的时候，改变Toolbar背景色的透明度，达到渐变的效果
                if (scrollY <= fadingHeight) {
                    // The float cast avoids integer division, which would give 0. For example,
                    // with fadingHeight 400 and scrollY 100, 100/400*255 = 63.75, which truncates
                    // to alpha 63.
                    int scrollAlpha = (int) ((float) scrollY / fadingHeight * 255);
                    //达到渐显的目的
                    toolbar.getBackground().mutate().setAlpha(scrollAlpha);
                    statusBarView.getBackground().mutate().setAlpha(scrollAlpha);
                    Log.d("onScrollChanged", "透明度：" + scrollAlpha + " -->" + scrollY);
                } else {
                    // Past the header, both bars stay fully opaque.
                    toolbar.getBackground().mutate().setAlpha(255);
                    statusBarView.getBackground().mutate().setAlpha(255);
                    Log.d("onScrollChanged", "透明度：" + 255);
                }
            }
        });
    }

    private void bindItem(BaseAdapterHelper helper, final Map<String, Object> item) {
        helper.setText(R.id.prizeName, "" + item.get("prizeName"));
        // JSON numbers arrive as Double, for example 120.0, and are truncated to an int for
        // display, so the key has to be present for the unboxing to succeed.
        helper.setText(R.id.spendPoint, "" + (int) ((Double) item.get("spendPoint")).doubleValue());
        int status = (int) ((Double) item.get("status")).doubleValue();
        // Only status 1 counts as redeemed and shows green; any other value shows as not redeemed
        // in yellow.
        if (status == 1) {
            helper.setText(R.id.statusStr, "已兑换");
            helper.setBackgroundColor(R.id.statusStr, getResources().getColor(R.color.green));
        } else {
            helper.setText(R.id.statusStr, "未兑换");
            helper.setBackgroundColor(R.id.statusStr, getResources().getColor(R.color.yellow));
        }
        helper.setText(R.id.createTime, "" + item.get("createTime"));
        // A blank updateTime is shown as empty text.
        helper.setText(R.id.updateTime, TextUtils2.isBlank("" + item.get("updateTime")) ? "" : "" + item.get("updateTime"));

        ProgressBar processBar = (ProgressBar) helper.getView(R.id.mProgressBar);
        // progressNum drives the bar as a truncated int, while the separate "progress" value is
        // shown as text.
        processBar.setProgress((int) ((Double) item.get("progressNum")).doubleValue());
        helper.setText(R.id.progress, "" + item.get("progress"));
    }

    /**
     * With clear set, paging restarts at page 1 and the visible rows are removed before the
     * request goes out. The full-screen loading state is shown only when page 1 is being fetched.
     */
    private void loadData(boolean clear) {
        if (clear) {
            pageNo = 1;
            noMoreData = false;
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        if (pageNo == 1) {
            // 第一次加载数据，状态：加载中
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        // NO_CACHE sends every page request to the network, and tag(this) ties the request to this
        // activity.
        OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studentPoint/pointPrize"))
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("page", String.valueOf(pageNo))
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

                    @Override
                    public void onFinish() {
                        // Runs after either success or error, so the load-more spinner is always
                        // stopped.
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // A first-page failure replaces the list with the error layout and makes
                        // the bars opaque so the toolbar stays visible. A later-page failure only
                        // reports the error and keeps the rows already loaded.
                        if (pageNo == 1) {
                            handleRequestError(loadDataLayout, response);
                            toolbar.getBackground().mutate().setAlpha(255);
                            statusBarView.getBackground().mutate().setAlpha(255);
                        } else {
                            handleRequestError(null, response);
                        }
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        // Only the code "0" counts as success; any other code shows the server's
                        // message.
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> d = resp.getData();
                            if (d != null && d.size() > 0) {
                                // 加载成功
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                // total_page is required here and decides below whether more pages
                                // exist.
                                int totalPage = (int) ((Double) d.get("total_page")).doubleValue();

                                Map<String, Object> param = (Map<String, Object>) d.get("param");
                                if (param != null && param.size() > 0) {
                                    // The header total is refreshed from "param" on every
                                    // successful page that carries it.
                                    pointsText.setText("" + (int) ((Double) param.get("currentFamilyPoint")).doubleValue());
                                    // The label uses the name of the member in the current
                                    // session.
                                    pointsMsgText.setText(app.session.getMemberInfo().getSname() + "同学家庭积分总分");
                                }

                                ArrayList<Map<String, Object>> mList = (ArrayList<Map<String, Object>>) d.get("data");
                                if (mList != null && mList.size() > 0) {
                                    // New rows are appended, so earlier pages stay in place for
                                    // load-more.
                                    adapter.addAll(mList);
                                    adapter.notifyDataSetChanged();
                                } else if (pageNo == 1) {
                                    // 无数据
                                    loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                    toolbar.getBackground().mutate().setAlpha(255);
                                    statusBarView.getBackground().mutate().setAlpha(255);
                                    return;
                                }

                                // Example with totalPage 3: loading page 1 moves pageNo to 2, page
                                // 2 moves it to 3, and page 3 matches and sets noMoreData. An
                                // empty later page also reaches this check.
                                if (totalPage == pageNo) {
                                    noMoreData = true;
                                    refreshLayout.setNoMoreData(true);
                                } else {
                                    pageNo = pageNo + 1;
                                    refreshLayout.setNoMoreData(false);
                                }
                            } else if (pageNo == 1) {
                                // 无数据
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                // An empty data map on the first page shows the empty state with
                                // opaque bars; on later pages it is ignored.
                                toolbar.getBackground().mutate().setAlpha(255);
                                statusBarView.getBackground().mutate().setAlpha(255);
                            }
                        } else {
                            // The server's message is shown for any non-zero code. Only a
                            // first-page failure switches the screen to the error state.
                            ToastUtils.showShortToast(app, resp.getMsg());
                            if (pageNo == 1) {
                                // 加载失败
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                                toolbar.getBackground().mutate().setAlpha(255);
                                statusBarView.getBackground().mutate().setAlpha(255);
                            }
                        }
                    }

                });
    }

}
