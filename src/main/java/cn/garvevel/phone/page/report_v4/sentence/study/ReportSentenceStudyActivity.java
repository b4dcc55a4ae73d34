/*
 * Shows a paged list of study reports for one plan, titled and laid out by the study type passed
 * in the intent (type 2 when absent). onCreate reads the type and the "reportMap" extra first,
 * because setupToolbar picks the title from studyType and loadReport takes the plan id from
 * reportMap. loadReport(true) resets paging and the list before asking for page 1, and load-more
 * on refreshLayout calls loadReport(false) until lastPageReached is set. Each row is drawn by
 * bindItem, and rows of most types open ReportSentenceStudyDetailActivity with that row and the
 * study type.
 */
package cn.garvevel.phone.page.report_v4.sentence.study;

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
import cn.garvevel.phone.ui.CircularProgressView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.StatusBarUtil;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportSentenceStudyActivity extends BaseActivity {

    // 1轻松预习 2智能速记 3智能听写 4智能翻译 5智能默写 6智能口语 7线下听写
    public static final int STUDY_TYPE_1 = 1;
    public static final int STUDY_TYPE_2 = 2;
    public static final int STUDY_TYPE_3 = 3;
    public static final int STUDY_TYPE_4 = 4;
    public static final int STUDY_TYPE_5 = 5;
    public static final int STUDY_TYPE_6 = 6;
    public static final int STUDY_TYPE_7 = 7;

    private Map<String, Object> reportMap;
    private int studyType=2;  // 默认 智能速记

    /**
     * Intent key for the study type; it is read in onCreate and passed on to the detail screen
     * under the same key.
     */
    public static final String STUDY_TYPE_KEY = "studyType";

    private LoadDataLayout loadLayout;
    private Toolbar toolbar;
    private TextView titleView;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private QuickAdapter adapter;

    /**
     * Number of the next page to request; starts at 1 and is advanced only after a successful page
     * that is not the last.
     */
    private int page=1;
    /**
     * Set once the server's total_page equals the page just loaded; it stops load-more from
     * sending requests until a reset.
     */
    private boolean lastPageReached=false;
    /**
     * Backing list given to the adapter; every loaded page is appended here, and the adapter is
     * refilled from the whole list.
     */
    private List<Map<String,Object>> items=new ArrayList<>();

    private void initView() {
        // 多状态布局
        loadLayout = findViewById(R.id.mLoadDataLayout);
        // Retry always restarts from page 1 with an empty list.
        loadLayout.setOnRetryListener((v, status) -> loadReport(true));
    }

    private void setupList() {
        listView = findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String,Object>>(this, R.layout.report_sentence_study_item_v4, items) {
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
                    loadReport(false);
                }
            }
        });
    }

    private void setupToolbar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        titleView = findViewById(R.id.title);
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);

        // 设置Title
        switch(studyType){
            // A type outside 1 to 7 matches no case and leaves the title as the layout defines it.
            case STUDY_TYPE_1: titleView.setText("轻松预习学习报告"); break;
            case STUDY_TYPE_2: titleView.setText("智能速记学习报告"); break;
            case STUDY_TYPE_3: titleView.setText("智能听写学习报告"); break;
            case STUDY_TYPE_4: titleView.setText("智能翻译学习报告"); break;
            case STUDY_TYPE_5: titleView.setText("智能默写学习报告"); break;
            case STUDY_TYPE_6: titleView.setText("智能口语学习报告"); break;
            case STUDY_TYPE_7: titleView.setText("线下听写学习报告"); break;
        }

    }

    /**
     * Fills one row from its map. Remaining tasks are totalTask minus completeTask after each is
     * narrowed to int, so 10.0 and 4.0 show "6". Numeric fields must be Doubles, while text fields
     * go through string concatenation, so a missing key shows as "null". The task title comes from
     * the screen's reportMap bookmark and is the same on every row.
     */
    private void bindItem(final BaseAdapterHelper helper, final Map<String,Object> item) {

        // 目标任务
        helper.setText(R.id.totalTask, ""+(int)((Double)item.get("totalTask")).doubleValue());
        // 完成任务
        helper.setText(R.id.completeTask,""+(int)((Double)item.get("completeTask")).doubleValue());
        // 剩余任务
        helper.setText(R.id.surplusTask,""+((int)((Double)item.get("totalTask")).doubleValue()-(int)((Double)item.get("completeTask")).doubleValue()));

        // 学习时长
        helper.setText(R.id.studyDuration, ""+item.get("studyDuration"));
        // 更新时间
        helper.setText(R.id.updateTime, ""+item.get("updateTime"));

        // 标题
        helper.setText(R.id.taskTitle, ""+reportMap.get("bookmark"));

        // 环形进度条
        CircularProgressView cpv = helper.getView().findViewById(R.id.mCircularProgressView);
        // 完成进度
        helper.setText(R.id.completePercent,""+item.get("completePercent"));
        // The ring takes completePercentNum truncated to int, so 66.7 draws 66, while the text
        // beside it shows completePercent as sent.
        cpv.setProgress((int)((Double)item.get("completePercentNum")).doubleValue());

        // Types 1 and 7 hide the efficiency block and the button row and set no click listener;
        // every other type shows both and wires the detail button.
        if(studyType==1){
            // 轻松预习，隐藏
            helper.setText(R.id.completePercentTtile,"预习进度");
            helper.setVisible(R.id.rightNumEfficiencyLay,false);
            helper.setVisible(R.id.buttonLay,false);
        }else if(studyType==7){
            // 线下听写，隐藏
            helper.setText(R.id.completePercentTtile,"线下听写进度");
            helper.setVisible(R.id.rightNumEfficiencyLay,false);
            helper.setVisible(R.id.buttonLay,false);
        }else{
            // 学习效率
            helper.setText(R.id.completePercentTtile,"学习进度");
            helper.setVisible(R.id.rightNumEfficiencyLay,true);
            helper.setText(R.id.rightNumEfficiency,""+item.get("rightNumEfficiency"));
            helper.setVisible(R.id.buttonLay,true);

            // 点击，查看详情
            helper.setOnClickListener(R.id.toDetail, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ReportSentenceStudyActivity.this, ReportSentenceStudyDetailActivity.class);
                    // The row's own map, not the screen's reportMap, is handed on under the
                    // "reportMap" key; the cast to Serializable fails at click time if the map is
                    // not serializable.
                    intent.putExtra("reportMap", (Serializable) item);
                    intent.putExtra(STUDY_TYPE_KEY, studyType);
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * When state is true, it resets first: page goes back to 1, lastPageReached clears, and both
     * the list and the adapter empty before the request. When false, it fetches the current value
     * of page and appends.
     */
    private void loadReport(boolean state) {

        if(state){
            page=1;
            lastPageReached=false;
            items.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        String planId = "" + (int)((Double)reportMap.get("id")).doubleValue();

        // Only the first page switches the whole layout to loading; later pages rely on the
        // load-more footer.
        if(page==1){
            // 加载中
            loadLayout.setStatus(LoadDataLayout.LOADING);
        }
        // 刷新加载更多
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studySentenceReport/reportList"))
                .tag(this)
                .params("page",String.valueOf(page))
                .params("planId",planId)
                .params("studyType", studyType)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    // OkGo calls onFinish after either outcome, so both the refresh and load-more
                    // indicators stop whatever the result.
                    @Override
                    public void onFinish() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // First-page failures give the error handler loadLayout; failures on later
                        // pages pass null instead.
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
                            // Code "0" with a null or empty map changes nothing: page,
                            // lastPageReached and the layout status stay as they were.
                            if(ml!=null && ml.size()>0){
                                loadLayout.setStatus(LoadDataLayout.SUCCESS);
                                // 总页数
                                int total_page=(int)((Double)ml.get("total_page")).doubleValue();
                                // The "data" value must be an ArrayList; a list of another class
                                // fails this cast.
                                ArrayList<Map<String,Object>> ncList= (ArrayList<Map<String, Object>>) ml.get("data");
                                // 加入列表
                                if(ncList!=null && ncList.size()>0){
                                    items.addAll(ncList);
                                    // replaceAll receives the whole accumulated list, not just the
                                    // new page.
                                    adapter.replaceAll(items);
                                    adapter.notifyDataSetChanged();
                                }else {
                                    // An empty first page shows the empty status and returns
                                    // before the paging check; an empty later page still falls
                                    // through to it.
                                    if(page==1){
                                        loadLayout.setStatus(LoadDataLayout.EMPTY);
                                        refreshLayout.finishRefresh();
                                        return;
                                    }
                                }
                                // 最后一页
                                if (total_page==page) {
                                    // With total_page 3, loading pages 1 and 2 advances page to 2
                                    // and then 3; loading page 3 sets this flag and no-more-data,
                                    // and page stays 3.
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
                            // Any non-"0" code shows the server's message; only a failed first
                            // page also switches the layout to error.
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
        setContentView(R.layout.report_sentence_study_v4);
        // Read before setupToolbar because the title depends on it; an absent extra gives type 2.
        studyType = getIntent().getIntExtra(STUDY_TYPE_KEY, STUDY_TYPE_2);

        reportMap = (Map<String, Object>) getIntent().getSerializableExtra("reportMap");
        setupToolbar();
        initView();
        setupList();
        loadReport(true);
    }

}
