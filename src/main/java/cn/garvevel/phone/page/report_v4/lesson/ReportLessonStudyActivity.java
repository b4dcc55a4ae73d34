/*
 * Shows a paged list of lesson study records for one study plan, filtered by study type, and opens
 * a detail screen for a tapped record. onCreate reads the study type and the plan map from the
 * intent, then builds the toolbar, the status layout and the list, and only then calls
 * loadData(true), because loadData uses the adapter and refresh layout. Each request posts page,
 * planId and studyType to the report list endpoint. The callback appends rows to dataList, refills
 * the QuickAdapter, and either advances page or sets noMoreData from total_page. Retry and
 * load-more both go back through loadData, sharing page, noMoreData and dataList.
 */
package cn.garvevel.phone.page.report_v4.lesson;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;

import cn.garvevel.phone.util.StatusBarUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 课文学习单项报表
 */
public class ReportLessonStudyActivity extends BaseActivity {

    /**
     * Intent key for the study type; the detail screen is sent the same key as the literal
     * "studyType".
     */
    public final static String EXTRA_STUDY_TYPE = "studyType";
    public final static int TYPE_ORAL = 1;    // 口语测评
    public final static int TYPE_MACHINE = 2;    // 机器先读
    public final static int TYPE_SMART = 3;    // 智能听写学员

    // 学习类型，口语测评学习、机器先读
    private int studyType = TYPE_ORAL;

    // Toolbar
    private Toolbar toolbar;
    // 标题
    private TextView titleView;

    /**
     * Switches between loading, content, empty and error views; loading and error are only shown
     * for the first page.
     */
    private LoadDataLayout loadDataLayout;
    // 上拉刷新
    private SmartRefreshLayout refreshLayout;

    private ListView listView;
    private QuickAdapter<Map<String, Object>> adapter;

    // 学习报表Data
    private Map<String, Object> reportData;

    /**
     * Next page to request; reset to 1 on a full reload and advanced only after a successful page
     * that is not the last one, while noMoreData blocks load-more once page reaches total_page.
     */
    private int page = 1;
    private boolean noMoreData = false;

    /**
     * Backing list the adapter is created with; every successful page is added here and the
     * adapter is refilled from the whole list.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();

    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        // 添加点击刷新监听器
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                // Retry always restarts from page 1 with an empty list.
                loadData(true);
            }
        });
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.mListView);
        // Inflates report_lesson_study_item_v4 for each row and hands binding to bindItem.
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.report_lesson_study_item_v4, dataList) {
            @Override
            protected void convert(final BaseAdapterHelper helper, final Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        // 上拉加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Once the last page has been loaded, load-more no longer sends a request.
                if (!noMoreData) {
                    loadData(false);
                }
            }
        });
    }

    private void initToolbar() {
        // 设置距离顶部高度
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 标题
        titleView = (TextView) findViewById(R.id.title);

        // White status bar with alpha 0, with light mode so the status icons are drawn dark.
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);

        // Title follows studyType; a value outside the three constants leaves the title text as it
        // is.
        switch (studyType) {
            case TYPE_ORAL:
                titleView.setText("口语测评学习报告");
                break;
            case TYPE_MACHINE:
                titleView.setText("机器先读学习报告");
                break;
            case TYPE_SMART:
                titleView.setText("智能听写学员先读学习报告");
                break;
        }
    }

    /**
     * 列表项数据绑定
     */
    private void bindItem(final BaseAdapterHelper helper, final Map<String, Object> item) {
        // Both branches set the score column's visibility, so a reused row view never keeps the
        // state from its previous item.
        if (studyType == TYPE_ORAL) {
            // 口语测评时显示，显示分数列
            helper.setVisible(R.id.rightNumEfficiencyLay, true);
            // 分数
            helper.setText(R.id.score, item.get("score") + "");
        } else {
            helper.setVisible(R.id.rightNumEfficiencyLay, false);
        }
        // 学习时长
        helper.setText(R.id.studyDuration, item.get("studyDuration") + "");
        // 学习时间
        helper.setText(R.id.createTime, item.get("createTime") + "");

        // 跳转详情报告
        helper.setOnClickListener(R.id.toDetail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives the whole row map and the same study type; the
                // Serializable cast throws at runtime if the row map is not Serializable.
                Intent intent = new Intent(ReportLessonStudyActivity.this, ReportLessonStudyDetailActivity.class);
                // 当前项数据
                intent.putExtra("reportMap", (Serializable) item);
                intent.putExtra("studyType", studyType);
                startActivity(intent);
            }
        });
    }

    /**
     * true means a full reload, which resets page and noMoreData and clears both dataList and the
     * adapter; false requests the next page. The plan id comes from JSON as a Double and is
     * truncated to an int string, for example 42.0 becomes "42", so reportData must hold a numeric
     * "id".
     */
    private void loadData(boolean state) {
        if (state) {
            page = 1;
            noMoreData = false;
            // 刷新时清空原来的数据
            dataList.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        // 计划ID
        String planId = "" + (int) ((Double) reportData.get("id")).doubleValue();
        // Only the first page shows the full-screen loading state; later pages rely on the refresh
        // footer.
        if (page == 1) {
            // 加载中
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        // tag(this) ties the request to this activity so it can be cancelled by tag, and NO_CACHE
        // makes every call go to the network.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyLessonReport/reportList"))
                .tag(this)
                .params("page", String.valueOf(page))
                .params("planId", planId)
                .params("studyType", studyType)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onFinish() {
                        // Runs after both success and error, ending whichever refresh or load-more
                        // animation is active.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // Here page is the field; a first-page error replaces the screen, while a
                        // later page passes null so the rows already loaded stay visible.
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
                            // This local page shadows the field, which is why the field is reached
                            // through ReportLessonStudyActivity.this below.
                            Map<String, Object> page = resp.getData();
                            if (page != null && page.size() > 0) {
                                // 显示内容
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                // 总页数
                                int totalPage = (int) ((Double) page.get("total_page")).doubleValue();
                                // 获取分页中的数据
                                ArrayList<Map<String, Object>> items = (ArrayList<Map<String, Object>>) page.get("data");
                                // Example: page 1 returns 10 rows and page 2 returns 10 more, so
                                // after page 2 dataList and the adapter hold 20.
                                if (items != null && items.size() > 0) {
                                    // 数据列表追加
                                    dataList.addAll(items);
                                    adapter.replaceAll(dataList);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // An empty first page shows the empty state and returns before
                                    // the page check; an empty later page falls through to it.
                                    if (ReportLessonStudyActivity.this.page == 1) {
                                        // 无数据
                                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                        refreshLayout.finishRefresh();
                                        return;
                                    }
                                }
                                // Example: with total_page 3, success on page 1 moves page to 2,
                                // and success on page 3 sets noMoreData and tells the footer
                                // nothing is left.
                                if (totalPage == ReportLessonStudyActivity.this.page) {
                                    // 没有更多数据
                                    noMoreData = true;
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(true);
                                } else {
                                    ReportLessonStudyActivity.this.page++;
                                    refreshLayout.setNoMoreData(false);
                                }
                            }
                        } else {
                            // A code other than "0" shows the server message, and the error state
                            // only when nothing has been loaded yet.
                            ToastUtils.showShortToast(context, resp.getMsg());
                            if (page == 1) {
                                // 加载失败
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.report_lesson_study_v4);
        // Falls back to oral evaluation when the extra is missing.
        studyType = getIntent().getIntExtra(EXTRA_STUDY_TYPE, TYPE_ORAL);
        // The plan map must be present before loadData runs, which reads its "id".
        reportData = (Map<String, Object>) getIntent().getSerializableExtra("reportMap");
        // 工具条
        initToolbar();
        // 组件
        initView();
        // 列表
        initListView();

        // First load, only after all views and the adapter exist.
        loadData(true);
    }
}
