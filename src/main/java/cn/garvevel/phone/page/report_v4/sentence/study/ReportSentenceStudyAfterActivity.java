/*
 * Shows a paged list of exam results for one plan, using the "id" from the "reportMap" extra. It
 * follows the same paging scheme as the study report list. loadData(true) resets to page 1,
 * load-more calls loadData(false) until the page equal to total_page has loaded, and each
 * successful page is appended to items and redrawn. onCreate must read reportMap and build the
 * layout and adapter before the first loadData, which uses all three. Each row's detail button
 * opens StudyExamResultActivity with that row's map.
 */
package cn.garvevel.phone.page.report_v4.sentence.study;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamResultActivity;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.StatusBarUtil;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportSentenceStudyAfterActivity extends BaseActivity {

    private Map<String, Object> reportMap;

    private LoadDataLayout loadLayout;
    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private QuickAdapter adapter;

    /**
     * Next page to request; reset to 1 by loadData(true) and advanced only after a successful page
     * that is not the last.
     */
    private int page=1;
    /**
     * Blocks load-more once the last page has loaded; only a reset clears it.
     */
    private boolean lastPageReached=false;
    /**
     * Holds every loaded row across pages and backs the adapter.
     */
    private List<Map<String,Object>> items=new ArrayList<>();

    private void initView() {
        // 多状态布局
        loadLayout = findViewById(R.id.mLoadDataLayout);
        // Retry restarts from page 1 with the lists cleared.
        loadLayout.setOnRetryListener((v, status) -> loadData(true));
    }

    private void setupList() {
        listView = findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String,Object>>(this, R.layout.report_sentence_study_after_item_v4, items) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String,Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                if (!lastPageReached) {
                    loadData(false);
                }
            }
        });
    }

    private void setupToolbar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    /**
     * Binds one exam row. examSum and score are Doubles narrowed to int, so a score of 87.5 shows
     * as "87分". The other fields are concatenated as given, so a missing key shows as "null".
     */
    private void bindItem(final BaseAdapterHelper helper, final Map<String,Object> item) {

        helper.setText(R.id.examScope,""+item.get("examScope"));
        helper.setText(R.id.examSum,""+(int)((Double)item.get("examSum")).doubleValue());
        helper.setText(R.id.score,""+(int)((Double)item.get("score")).doubleValue()+"分");
        helper.setText(R.id.scoreDetail,""+item.get("scoreDetail"));

        helper.setText(R.id.examDurationStr,""+item.get("examDurationStr"));
        helper.setText(R.id.actualDurationStr,""+item.get("actualDurationStr"));

        helper.setText(R.id.examTime,""+item.get("examTime"));

        // 点击，查看详情
        helper.setOnClickListener(R.id.toDetail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row map goes under "dataMap" together with fixed study_type and pager_type
                // values; the map has to be Serializable for the cast to succeed when the button
                // is clicked.
                Intent intent = new Intent(ReportSentenceStudyAfterActivity.this, StudyExamResultActivity.class);
                intent.putExtra("dataMap", (Serializable) item);
                intent.putExtra("study_type", 2);
                intent.putExtra("pager_type", 1);
                startActivity(intent);
            }
        });

    }

    /**
     * When state is true, it clears page, the flag, items and the adapter before fetching. When
     * false, it fetches the page currently held in page and appends the rows.
     */
    private void loadData(boolean state) {

        if(state){
            page=1;
            lastPageReached=false;
            items.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        // The id arrives as a Double, so 5.0 becomes "5"; this throws if reportMap lacks a numeric
        // "id".
        String planId = "" + (int)((Double)reportMap.get("id")).doubleValue();

        // The full-screen loading status appears only for the first page; later pages use the
        // load-more footer.
        if(page==1){
            // 加载中
            loadLayout.setStatus(LoadDataLayout.LOADING);
        }
        // 刷新加载更多
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studySentenceExam/afterList"))
                .tag(this)
                .params("page",String.valueOf(page))
                .params("planId",planId)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    // OkGo runs onFinish after success or error, so both indicators end either
                    // way.
                    @Override
                    public void onFinish() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // Only a first-page failure gives the error handler the layout; later
                        // pages pass null.
                        if(page==1) {
                            // 请求错误
                            handleRequestError(loadLayout, response);
                        }else{
                            handleRequestError(null,response);
                        }
                    }
                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        // 请求成功
                        Resp<Map<String, Object>> res=response.body();
                        if("0".equals(res.getCode())) {
                            Map<String,Object> ml=res.getData();
                            // With code "0" but a null or empty data map, nothing changes,
                            // including the loading status and page.
                            if(ml!=null && ml.size()>0){
                                loadLayout.setStatus(LoadDataLayout.SUCCESS);
                                // 总页数
                                int total_page=(int)((Double)ml.get("total_page")).doubleValue();
                                // "data" must hold an ArrayList; another list class fails this
                                // cast.
                                ArrayList<Map<String,Object>> ncList= (ArrayList<Map<String, Object>>) ml.get("data");
                                // 加入列表
                                if(ncList!=null && ncList.size()>0){
                                    items.addAll(ncList);
                                    adapter.replaceAll(items);
                                    adapter.notifyDataSetChanged();
                                }else {
                                    // An empty first page shows the empty status and stops; an
                                    // empty later page goes on to the last-page check.
                                    if(page==1){
                                        loadLayout.setStatus(LoadDataLayout.EMPTY);
                                        refreshLayout.finishRefresh();
                                        return;
                                    }
                                }
                                // 最后一页
                                if (total_page==page) {
                                    // With total_page 2, page 1 loads and page becomes 2; page 2
                                    // then loads and equals total_page, so no further requests are
                                    // made.
                                    lastPageReached=true;
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(true);
                                } else {
                                    page++;
                                    refreshLayout.setNoMoreData(false);
                                }
                            }
                        }else{
                            // 请求失败
                            ToastUtils.showShortToast(context, res.getMsg());
                            // Any non-"0" code shows the server message; the error status replaces
                            // the screen only for page 1.
                            if(page==1){
                                loadLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_sentence_study_after_v4);
        reportMap = (Map<String, Object>) getIntent().getSerializableExtra("reportMap");
        setupToolbar();
        initView();
        setupList();
        loadData(true);
    }

}
