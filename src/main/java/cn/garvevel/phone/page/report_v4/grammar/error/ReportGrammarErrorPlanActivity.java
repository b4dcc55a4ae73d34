/*
 * Lists the exams of one study plan page by page for the exam type passed in, and opens a result
 * page for the exam the user picks. onCreate reads the exam type and the report map from the
 * intent. It then sets up the toolbar title, the status layout, and the list with its load-more
 * listener, and finally calls loadPlanExams(true). Each request sends the page, the plan id taken
 * from the report map and the exam type. The rows that come back are added to dataList and pushed
 * into the QuickAdapter. The page counter and the lastPageReached flag are shared by the first
 * load, the retry button and pull-up load-more; no pull-down refresh listener is set.
 */
package cn.garvevel.phone.page.report_v4.grammar.error;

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
import cn.garvevel.phone.page.study_v4.grammarCourses.plan.StudyGrammarCoursesResult;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 交互详细错误分析报告
 */
public class ReportGrammarErrorPlanActivity extends BaseActivity {
    private Toolbar toolbar;
	private TextView titleView;

    private LoadDataLayout loadDataLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private QuickAdapter adapter;
    /**
     * Holds the rows from all loaded pages; after each page the adapter is refilled from this
     * list.
     */
    private List<Map<String,Object>> dataList;

    //查询考试类型
    public static final String EXAM_TYPE_KEY = "examType";
    /**
     * Values read from the extra under EXAM_TYPE_KEY and sent as studyType; initToolbar sets a
     * title only for 1 and 2.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_LEARN_FIRST = 1;
    public static final int TYPE_TEST_AFTER_LEARN = 2;

    //先学后练
    private int examType = TYPE_LEARN_FIRST;

    //上一个界面传递的报告信息
    private Map<String, Object> reportMap;

    //请求页码
    private int page = 1;
    //是否处于最后一页
    private boolean lastPageReached = false;

    /*初始化UI*/
	private void initView() {
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        //重试按钮被点击
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v,int status) {
                // Retry starts again from page 1 and clears the rows already loaded.
                loadPlanExams(true);
            }
        });
    }

    private void initListAndRefresh() {
	    // dataList must exist before the adapter is built, because the adapter takes it as its
	    // first data.
	    dataList = new ArrayList<>();

        listView = findViewById(R.id.mListView);
        // The adapter calls convert once for each visible row, and convert hands the row map to
        // bindPlanItem.
        adapter = new QuickAdapter<Map<String,Object>>(this,R.layout.report_grammar_error_plan_item_v4,dataList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindPlanItem(helper,item);
            }
        };
        listView.setAdapter(adapter);



        refreshLayout = findViewById(R.id.refreshLayout);
        //设置是否启用上拉加载更多
        refreshLayout.setEnableLoadMore(true);
        //上拉加载更多
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // After the last page has been loaded, a pull-up sends no new request.
                if(!lastPageReached){
                    loadPlanExams(false);
                }
            }
        });
    }



	/**标题栏，返回按钮操作*/
	private void initToolbar() {
		StatusBarUtil.initFakeStatusBar(this,findViewById(R.id.fake_status_bar));
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleView = (TextView) findViewById(R.id.title);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    finish();
			}
		});
		// Paints the status bar white and turns on light mode so its icons show on the white bar.
		com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
		com.jaeger.library.StatusBarUtil.setLightMode(this);
        // examType must already be read from the intent, because it picks the title here; any
        // other value leaves the title as it is.
        switch (examType){
            case TYPE_LEARN_FIRST:
                titleView.setText("先学后练-学习报告");
                break;
            case TYPE_TEST_AFTER_LEARN:
                titleView.setText("学后测试-学习报告");
                break;
        }
    }
	/*
	* ======================================================
	*                  业务方法
	*  =====================================================
	*/
    private void bindPlanItem(final BaseAdapterHelper helper, final Map<String, Object> item) {
        // Each value is shown in its string form by joining it to an empty string.
        helper.setText(R.id.examTitle,""+item.get("examTitle"));
        // examSum and score arrive as Doubles and are cut to whole numbers, so 85.0 shows as "85".
        helper.setText(R.id.examSum,""+(int)((double)item.get("examSum")));
        helper.setText(R.id.score,""+(int)((double)item.get("score")));
        helper.setText(R.id.scoreDetail,""+item.get("scoreDetail"));
        helper.setText(R.id.examDuration,""+item.get("examDuration"));
        helper.setText(R.id.examTime,""+item.get("examTime"));

        helper.setOnClickListener(R.id.toDetail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入交互详细错误报告页面
                Intent intent = new Intent(ReportGrammarErrorPlanActivity.this, StudyGrammarCoursesResult.class);
                // Writes examId under the key planExamId in the row map itself, so the map sent as
                // dataMap carries both keys. The map held in dataList changes as well.
                item.put("planExamId",item.get("examId"));
                intent.putExtra("dataMap", (Serializable) item);
                intent.putExtra("examType", examType);
                intent.putExtra("showJidou",false);
                startActivity(intent);
            }
        });
    }

    /**
     * A fresh load empties both dataList and the adapter, so replaceAll does not bring back old
     * rows.
     */
    private void loadPlanExams(boolean state) {
        if(state){
            page = 1;
            lastPageReached = false;
            dataList.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // planId is read from reportMap before every request and cut from a Double, so 12.0
        // becomes 12; reportMap must hold this key.
        int planId = (int)((double) reportMap.get("planId"));
        if(page == 1){
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        // Sends the page, the plan id and the exam type, with no caching.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyGrammarReport/findPlanExamList"))
                .tag(this)
                .params("page", String.valueOf(page))
                .params("planId", planId+"")
                .params("studyType", examType)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onFinish() {
                        // Runs after both success and error, so both the refresh and load-more
                        // indicators stop.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // Only a first-page failure is passed to the status layout; for later
                        // pages null is passed.
                        if(page == 1){
                            handleRequestError(loadDataLayout,response);
                        }else {
                            handleRequestError(null,response);
                        }
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        // A code of "0" means the business call succeeded; any other code shows
                        // the server's message as a toast.
                        Resp<Map<String, Object>> resp = response.body();
                        //业务数据校验
                        if("0".equals(resp.getCode())){
                            Map<String, Object> data = resp.getData();
                            if(data!=null&&data.size()>0){
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                // total_page arrives as a Double and is cut to an int, so 4.0
                                // becomes 4.
                                int totalPage = (int) (double) data.get("total_page");
                                ArrayList<Map<String,Object>>productsList  = (ArrayList) data.get("data");
                                if(productsList!=null&&productsList.size()>0){
                                    // New rows are added to dataList and the adapter is refilled
                                    // from the whole list; with 10 rows shown and 10 more
                                    // arriving, the adapter then holds 20.
                                    dataList.addAll(productsList);
                                    adapter.replaceAll(dataList);
                                    adapter.notifyDataSetChanged();
                                }else if(page==1){
                                    // An empty first page shows the empty state and returns before
                                    // the last-page check.
                                    loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                    refreshLayout.finishRefresh();
                                    return;
                                }
                                // With totalPage 2, the page-1 response raises page to 2. The
                                // page-2 response equals totalPage, so it sets lastPageReached and
                                // turns on the no-more-data footer.
                                if(totalPage==page){
                                    lastPageReached = true;
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(true);
                                }else {
                                    page++;
                                    refreshLayout.setNoMoreData(false);
                                }
                            }
                        }else{
                            //显示错误描述
                            ToastUtils.showShortToast(context,resp.getMsg());
                            //配置视图能显示默认错误
                            if(page == 1){
                                // The error state replaces the view only for the first page.
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_grammar_error_plan_v4);
        // Defaults to TYPE_LEARN_FIRST when the caller passes no exam type.
        examType = getIntent().getIntExtra(EXAM_TYPE_KEY,TYPE_LEARN_FIRST);
        // The report map must carry planId, because loadPlanExams reads it on every request.
        reportMap = (Map<String, Object>) getIntent().getSerializableExtra("reportMap");
		// Runs after examType is read, because the title depends on it.
		initToolbar(); 
        initView();
        initListAndRefresh();
        // Runs last, because the load uses the status layout, the list, the adapter and the
        // refresh layout set up above.
        loadPlanExams(true);
	}

}
