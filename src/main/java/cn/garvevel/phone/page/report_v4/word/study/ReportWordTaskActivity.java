/*
 * Shows the per-word task records of one study plan as a paged list, each row with memory strength
 * and right/wrong counts for several practice modes. onCreate reads the plan map from the
 * reportMap intent extra, then sets up the toolbar, load layout and list before the first
 * loadData(true), because loadData needs reportMap, the adapter and refreshLayout. Pages come from
 * the studyWordReport/wordTask endpoint with the plan's id; pulling up loads the next page and the
 * load layout's retry starts over from page 1.
 */
package cn.garvevel.phone.page.report_v4.word.study;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.CircularProgressView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 单词学习报告任务
 */
public class ReportWordTaskActivity extends BaseActivity {

    private LoadDataLayout loadDataLayout;

    private Toolbar toolbar;

    private SmartRefreshLayout refreshLayout;

    private ListView listView;//列表

    private QuickAdapter adapter;

    /**
     * Next page to request; reset to 1 by loadData(true) and advanced only after a page that isn't
     * the last.
     */
    private int page = 1;//页码

    /**
     * Set when the page equal to total_page arrives; load-more sends nothing after that until a
     * new start.
     */
    private boolean lastPageReached = false;//是否到了最后一页

    /**
     * All rows loaded so far, in page order; each page is appended here and the whole list is then
     * passed to the adapter.
     */
    private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();// 列表数据

    /**
     * Passed in as a serializable extra; only its id is read, as the plan id for every request,
     * and it must hold that id as a Double.
     */
    private Map<String, Object> reportMap;//报告数据

    /**
     * 控件初始化
     */
    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View retryView, int status) {
                // Retry starts over from page 1.
                loadData(true);
            }
        });
    }

    /**
     * 初始化列表
     */
    private void initList(){
        listView = (ListView) findViewById(R.id.mListView);
        // The adapter is handed the same list object as items; loadData both clears and refills
        // items and also passes it back with replaceAll(items).
        adapter = new QuickAdapter<Map<String, Object>>(ReportWordTaskActivity.this, R.layout.report_word_task_item_v4, items) {
            @Override
            protected void convert(BaseAdapterHelper helper, final Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Only load-more gets a listener; no refresh listener is set, so page 1 is requested only
        // by onCreate and by retry.
        refreshLayout.setEnableLoadMore(true);//启用上拉加载功能
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // After the last page, pulling up sends no request.
                if (!lastPageReached) {
                    loadData(false);
                }
            }
        });
    }

    /**
     * toolbar处理
     */
    private void initToolbar() {
        StatusBarUtil.initFakeStatusBar(ReportWordTaskActivity.this, this.findViewById(R.id.fake_status_bar));//填充状态栏
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The navigation button closes the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // White status bar in light mode, so the system icons are drawn dark against it.
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    /**
     * 绑定条目
     *
     * @param helper ViewHolder
     * @param item   数据
     */
    private void bindItem(BaseAdapterHelper helper, final Map<String, Object> item) {
        // Every numeric field is read with a Double-to-int cast, so each key used this way must be
        // present as a Double; a missing key throws when unboxed. isLaoji 0 selects the red
        // status, any other value the green one.
        int isLaoji = (int) (double) item.get("isLaoji");
        if (isLaoji == 0) {
            helper.setText(R.id.taskStatus, "未牢记");//状态
            helper.setBackgroundColor(R.id.taskStatusBg, ReportWordTaskActivity.this.getResources().getColor(R.color.text_red));//状态背景的背景颜色
        } else {
            helper.setText(R.id.taskStatus, "已牢记");//状态
            helper.setBackgroundColor(R.id.taskStatusBg, ReportWordTaskActivity.this.getResources().getColor(R.color.text_green));//状态背景颜色
        }
        helper.setText(R.id.wname, item.get("wname") + "");//单词
        helper.setText(R.id.translate, TextUtils2.isEmpty(item.get("translate") + "") ? "" : item.get("translate") + "");//翻译
        helper.setText(R.id.studySum, (int) (double) item.get("studySum") + "");//学习次数
        CircularProgressView circularProgressView = (CircularProgressView) helper.getView().findViewById(R.id.mCircularProgressView);//进度条

        // The label gets the raw map value with a percent sign, while the ring below gets the
        // value cut to an int, e.g. 62.7 gives progress 62.
        helper.setText(R.id.memoryStrength, item.get("memoryStrength") + "%");//记忆强度
        int memoryStrength = (int) (double) item.get("memoryStrength");//记忆强度

        helper.setText(R.id.rememberSum, (int) (double) item.get("rememberSum") + "");

        circularProgressView.setProgress(memoryStrength);//动态刷新进度条

        int impressRightSum = (int) (double) item.get("impressRightSum");//印象扫成功次数
        helper.setText(R.id.impressSumRight, impressRightSum + "");//印象扫成功次数
        int impressWrongSum = (int) (double) item.get("impressWrongSum");//印象扫失败次数
        helper.setText(R.id.impressSumWrong, impressWrongSum + "");//印象扫失败次数
        // The total is derived rather than read: 3 successes and 2 failures show 5.
        helper.setText(R.id.impressSum, (impressRightSum + impressWrongSum) + "");//印象扫总次数

        helper.setText(R.id.noStudySum, (int) (double) item.get("noStudySum") + "");

        int translateRightSum = (int) (double) item.get("translateRightSum");
        helper.setText(R.id.translateSumRight, translateRightSum + "");
        int translateWrongSum = (int) (double) item.get("translateWrongSum");
        helper.setText(R.id.translateSumWrong, translateWrongSum + "");

        int spellRightSum = (int) (double) item.get("spellRightSum");//拼写成功次数
        helper.setText(R.id.spellSumRight, spellRightSum + "");//拼写成功次数
        int spellWrongSum = (int) (double) item.get("spellWrongSum");//拼写失败次数
        helper.setText(R.id.spellSumWrong, spellWrongSum + "");//拼写失败次数

        int listenRightSum = (int) (double) item.get("listenRightSum");//听音拼写成功次数
        helper.setText(R.id.listenSumRight, listenRightSum + "");//听音拼写成功次数
        int listenWrongSum = (int) (double) item.get("listenWrongSum");//听音拼写失败次数
        helper.setText(R.id.listenSumWrong, listenWrongSum + "");//听音拼写失败次数

        int writeRightSum = (int) (double) item.get("writeRightSum");//听写成功次数
        helper.setText(R.id.writeSumRight, writeRightSum + "");//听写成功次数
        int writeWrongSum = (int) (double) item.get("writeWrongSum");//听写失败次数
        helper.setText(R.id.writeSumWrong, writeWrongSum + "");//听写失败次数
    }

    /**
     * 后台获取数据
     */
    private void loadData(boolean isEmpty) {
        // A new start empties both items and the adapter before page 1 is requested; load-more
        // keeps the rows and requests the stored page.
        if (isEmpty) {
            this.page = 1;
            this.lastPageReached = false;
            this.items.clear();
            this.adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // The id is cut to an int before becoming text, so 12.0 is sent as "12".
        String planId = (int) (double) reportMap.get("id") + "";
        // Only the first page shows the full-screen loading state.
        if (this.page == 1) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        // The request is tagged with the activity and never served from cache.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWordReport/wordTask")).tag(this).params("page", String.valueOf(this.page)).params("planId", planId).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE).execute(new JsonCallback<Resp<Map<String, Object>>>(ReportWordTaskActivity.this) {

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                // First-page errors go to the load layout; later ones pass null so rows already
                // loaded stay on screen.
                if (page == 1) {
                    handleRequestError(loadDataLayout, response);
                } else {
                    handleRequestError(null, response);
                }
            }

            @Override
            public void onFinish() {
                // Stops both spinners whatever the outcome.
                refreshLayout.finishRefresh();//处理刷新加载
                refreshLayout.finishLoadMore();//处理加载更多加载
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {//返回正确
                    Map<String, Object> data = resp.getData();
                    if (data != null && data.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // total_page must be present as a Double; 4.0 becomes 4.
                        int totalPage = (int) (double) data.get("total_page");//共有多少页数据
                        ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) data.get("data");
                        if (list != null && list.size() > 0) {
                            // New rows are appended to items, and replaceAll hands the whole
                            // accumulated list to the adapter so it shows every page so far.
                            items.addAll(list);
                            adapter.replaceAll(items);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty first page shows the empty state and returns without
                            // touching page; an empty later page goes on to the last-page check.
                            if (page == 1) {
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                refreshLayout.finishRefresh();//处理刷新加载
                                return;
                            }
                        }
                        // Example: total_page 2. When page 1 arrives, page becomes 2; when page 2
                        // arrives, totalPage equals page, lastPageReached is set and the footer
                        // shows no more data.
                        if (totalPage == page) {
                            lastPageReached = true;//到底了
                            refreshLayout.finishRefresh();//处理刷新加载
                            refreshLayout.setNoMoreData(true);//触发全部加载完成
                        } else {
                            page++;
                            refreshLayout.setNoMoreData(false);//触发加载完成
                        }
                    }
                } else {
                    // Non-zero code: the server message is toasted, and only on the first page
                    // does the load layout switch to its error state.
                    ToastUtils.showShortToast(context, resp.getMsg());
                    if (page == 1) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.report_word_task_v4);

        // Read before loadData, which builds the plan id from it.
        reportMap = (Map<String, Object>) getIntent().getSerializableExtra("reportMap");

        initToolbar();//toolbar
        initView();//初始化view
        initList();//初始化列表
        loadData(true);//后台获取数据
    }
}
