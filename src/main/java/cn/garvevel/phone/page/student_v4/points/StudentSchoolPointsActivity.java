/*
 * Shows the student's campus points total in a list header above a paged history of point changes,
 * with pull-up loading for more rows. onCreate wires the toolbar, status layout, list, load-more
 * listener and scroll fade, and then calls loadPoints(true). Retries and load-more requests go
 * back through loadPoints. The fields page and noMoreData are shared between the load-more
 * listener and the response callback. The toolbar and fake status bar start transparent and fade
 * in as the header scrolls away, but turn fully opaque whenever the first page ends in an error or
 * empty state.
 */
package cn.garvevel.phone.page.student_v4.points;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.QuickAdapter;
import com.joanzapata.android.BaseAdapterHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.ListViewScrollListener;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudentSchoolPointsActivity extends BaseActivity {

    private Toolbar toolbar;
    private View fakeStatusBar;
    private LoadDataLayout loadDataLayout;
    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout topLayout;
    private TextView pointsView;
    private TextView pointsMsgView;
    private List<Map<String, Object>> pointsList = new ArrayList<>();
    private QuickAdapter pointsAdapter;
    /**
     * The 1-based page the next request asks for. Only a successful, non-final response increments
     * it, so a failed load-more asks for the same page again.
     */
    private int page = 1;
    /**
     * Set once the final page arrives and checked by the load-more listener; only a refresh clears
     * it.
     */
    private boolean noMoreData = false;

    private void initToolbarAndStatusBar() {
        fakeStatusBar = this.findViewById(R.id.fake_status_bar);
        StatusBarUtil.initFakeStatusBar(this, fakeStatusBar);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Both bars start invisible so the header shows through. mutate() keeps this alpha change
        // from spreading to other views that share the same drawable resource.
        toolbar.getBackground().mutate().setAlpha(0);
        fakeStatusBar.getBackground().mutate().setAlpha(0);
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, null);
    }

    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                // A retry always restarts from page 1 and clears the rows already shown.
                loadPoints(true);
            }
        });
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.mListView);
        View topView = getLayoutInflater().inflate(R.layout.student_school_points_top_v4, null);
        // The header is added before setAdapter. It scrolls with the rows, so the bottom edge of
        // its top layout sets the distance over which the toolbar fades in.
        listView.addHeaderView(topView);
        topLayout = (RelativeLayout) topView.findViewById(R.id.toply);
        pointsView = (TextView) topView.findViewById(R.id.points);
        pointsMsgView = (TextView) topView.findViewById(R.id.pointsMsg);
        pointsAdapter = new QuickAdapter<Map<String, Object>>(StudentSchoolPointsActivity.this, R.layout.student_school_points_item_v4, pointsList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindPointItem(helper, item);
            }
        };
        listView.setAdapter(pointsAdapter);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Once the last page is reached, a load-more gesture sends no request.
                if (!noMoreData) {
                    loadPoints(false);
                }
            }
        });
    }

    private void initScrollListener() {
        ListViewScrollListener mScrollChangeListener = new ListViewScrollListener(listView) {
            @Override
            protected void onScrollChanged(int dy) {
                Log.d("onScrollChanged", "---dy-->" + dy + "  mDistanceY-->" + dy);
                // Alpha grows linearly until the header's top layout has scrolled past. For
                // example, with scrollGap 400 and dy 200, alpha is 200/400*255 = 127. Past
                // scrollGap it is clamped to 255.
                int scrollGap = topLayout.getBottom();
                if (dy <= scrollGap) {
                    int alpha = (int) ((float) dy / scrollGap * 255);
                    toolbar.getBackground().mutate().setAlpha(alpha);
                    fakeStatusBar.getBackground().mutate().setAlpha(alpha);
                    Log.d("onScrollChanged", "透明度：" + alpha + " -->" + dy);
                } else {
                    toolbar.getBackground().mutate().setAlpha(255);
                    fakeStatusBar.getBackground().mutate().setAlpha(255);
                    Log.d("onScrollChanged", "透明度：" + 255);
                }
            }
        };
        listView.setOnScrollListener(mScrollChangeListener);
    }

    private void loadPoints(final boolean refresh) {
        // A refresh resets paging and empties the list before the request, so old rows never mix
        // with the new first page.
        if (refresh) {
            page = 1;
            noMoreData = false;
            pointsAdapter.clear();
            pointsAdapter.notifyDataSetChanged();
        }

        // The full-screen loading state is used only for the first page; later pages rely on the
        // refresh footer.
        if (page == 1) {
            // loading
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        // The request is tagged with this activity and skips the cache, so each page is always
        // fetched from the network.
        PostRequest request = OkGo.post(ApiEndpoints.buildApiUrl("studentPoint/schoolPoint"))
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("page", String.valueOf(page));

        request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

            @Override
            public void onFinish() {
                // Runs after both success and error, so the load-more footer animation always
                // stops.
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                // A first-page failure replaces the list with the error layout, and the bars go
                // opaque because no header is visible behind them. Later failures pass null so the
                // rows already loaded stay on screen.
                if (page == 1) {
                    handleRequestError(loadDataLayout, response);
                    toolbar.getBackground().mutate().setAlpha(255);
                    fakeStatusBar.getBackground().mutate().setAlpha(255);
                } else {
                    handleRequestError(null, response);
                }
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {

                Resp<Map<String, Object>> resp = response.body();

                // Only code "0" counts as success; any other code shows the server's message.
                if ("0".equals(resp.getCode())) {

                    Map<String, Object> map = resp.getData();

                    // An empty or null data map shows the empty status on the first page and does
                    // not advance the page.
                    if (map == null || map.size() <= 0) {
                        if (page == 1) {
                            // empty
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            toolbar.getBackground().mutate().setAlpha(255);
                            fakeStatusBar.getBackground().mutate().setAlpha(255);
                        }
                        return;
                    }

                    // content
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                    // Numbers are read as double and truncated to int, so 3.0 becomes 3. A missing
                    // key would throw on unboxing.
                    final int totalPage = (int) ((double) map.get("total_page"));
                    Map<String, Object> param = (Map<String, Object>) map.get("param");
                    if (param != null && param.size() > 0) {
                        pointsView.setText((int) ((double) param.get("currentSchoolPoint")) + "");
                        // The header caption begins with the student's name from the session's
                        // member info.
                        pointsMsgView.setText(app.session.getMemberInfo().getSname() + "同学校区积分总分");
                    }
                    // Rows are appended, so pages build up in order until the next refresh.
                    ArrayList<Map<String, Object>> data = (ArrayList<Map<String, Object>>) map.get("data");
                    if (data != null && data.size() > 0) {
                        pointsAdapter.addAll(data);
                        pointsAdapter.notifyDataSetChanged();
                    } else {
                        // An empty first page returns before the paging check, so page stays 1. An
                        // empty later page still reaches the check below.
                        if (page == 1) {
                            // empty
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            toolbar.getBackground().mutate().setAlpha(255);
                            fakeStatusBar.getBackground().mutate().setAlpha(255);
                            return;
                        }
                    }

                    // Only exact equality ends paging. With total_page 3, pages 1 and 2 move page
                    // forward, and page 3 sets noMoreData and shows the footer's end state.
                    if (totalPage == page) {
                        noMoreData = true;
                        refreshLayout.setNoMoreData(true);
                    } else {
                        page += 1;
                        refreshLayout.setNoMoreData(false);
                    }
                } else {
                    // After a failure code the page is not advanced, so the next load-more repeats
                    // the same page.
                    ToastUtils.showShortToast(context, resp.getMsg());
                    if (page == 1) {
                        // error
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        toolbar.getBackground().mutate().setAlpha(255);
                        fakeStatusBar.getBackground().mutate().setAlpha(255);
                    }
                }
            }
        });
    }

    /**
     * Fills one list row from a record map. A point of 0 or more shows as green "+N", for example
     * 5 becomes "+5". A negative point shows in red with its own sign, for example "-3".
     */
    private void bindPointItem(BaseAdapterHelper helper, final Map<String, Object> item) {
        helper.setText(R.id.pointTypeStr, item.get("pointTypeStr") + "");
        helper.setText(R.id.currentPoint, (int) ((double) item.get("currentPoint")) + "");
        int point = (int) ((double) item.get("point"));
        if (point >= 0) {
            helper.setText(R.id.point, "+" + point);
            helper.setTextColor(R.id.point, getResources().getColor(R.color.text_green));
        } else {
            helper.setText(R.id.point, point + "");
            helper.setTextColor(R.id.point, getResources().getColor(R.color.text_red));
        }
        helper.setText(R.id.gainPoint, (int) ((double) item.get("gainPoint")) + "");
        helper.setText(R.id.lostPoint, (int) ((double) item.get("lostPoint")) + "");
        helper.setText(R.id.remarkPoint, (int) ((double) item.get("remarkPoint")) + "");
        helper.setText(R.id.createTime, item.get("createTime") + "");
        // Only rows with pointType 0 get a details button. The else branch hides it because row
        // views are reused, and otherwise a recycled row could keep another record's button.
        if ((int) ((double) item.get("pointType")) == 0) {
            helper.setVisible(R.id.toDetails, true);
            helper.setOnClickListener(R.id.toDetails, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StudentSchoolPointsActivity.this, StudentSchoolDetailsActivity.class);
                    // The whole record map is passed as an extra. The cast throws
                    // ClassCastException if the map implementation is not Serializable.
                    intent.putExtra("pointsMap", (Serializable) item);
                    startActivity(intent);
                }
            });
        } else {
            helper.setVisible(R.id.toDetails, false);
        }
    }

    /**
     * loadPoints runs last because it uses the adapter, the status layout and the refresh layout
     * set up by the init calls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_school_points_v4);

        initToolbarAndStatusBar();
        initView();
        initListView();
        initScrollListener();
        loadPoints(true);
    }
}
