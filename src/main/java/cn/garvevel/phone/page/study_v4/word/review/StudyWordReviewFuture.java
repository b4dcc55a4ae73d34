/*
 * Shows a paged list of the user's upcoming word reviews, filtered by textbook, unit and lesson.
 * onCreate wires the toolbar, the load-status layer and the list, then loads page 1. Pulling up
 * fetches the next page, and choosing a filter in the popup stores the three ids and reloads from
 * page 1. Every request takes a new sequence number, and its callbacks drop their results unless
 * that number is still the latest, so a slow earlier request cannot append rows after a reload.
 * pageIndex advances only on a successful page, and loadFinished stops further pull-up requests
 * once the last page has arrived.
 */
package cn.garvevel.phone.page.study_v4.word.review;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import cn.garvevel.phone.page.study_v4.common.LessonFilterWindow2;
import cn.garvevel.phone.ui.CircularProgressView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 单词回忆界面
 * **/
public class StudyWordReviewFuture extends BaseActivity {

    private Toolbar toolbar;//toolbar
    private ImageView moreButton;

    private LoadDataLayout loadLayout;				// 载入数据封装
    private SmartRefreshLayout refreshLayout;		// 可刷新的列表封装
    private ListView listView;						// 列表组件
    private QuickAdapter adapter;					// 列表适配器
    /**
     * Next page to request. It starts at 1, is reset by each reload and is increased only after a
     * page arrives that is not the last.
     */
    private int pageIndex = 1;						// 页码
    private boolean loadFinished = false;			// 最后一页
    /**
     * Raised for every request. Callbacks compare their captured value with it and ignore
     * themselves when a newer request has been made.
     */
    private int requestSeq = 0;						// 当前请求序号
    /**
     * Backing list shared with the adapter; it is filled and cleared through the adapter.
     */
    private List<Map<String,Object>> dataList = new ArrayList<>(); //数据列表

    // 列表筛选参数
    private String textbookId = "";
    /**
     * The three filter ids start empty and are sent with every list request; only the filter popup
     * changes them.
     */
    private String unitId = "";
    private String lessonId = "";

    // 初始化组件，列表、加载层
    private void initListView()
    {
        //初始化组件
        listView = (ListView)findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String,Object>>(this, R.layout.study_word_review_future_item_v4,dataList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> reviewTaskItem) {
                bindReviewItem(helper,reviewTaskItem);
            }
        };
        listView.setAdapter(adapter);
        // 刷新组件初始化
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);//是否启用上拉加载功能

        //上拉加载动作的监听器
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Once the last page has been seen, pull-up does nothing more; setNoMoreData(true)
                // was already set in that case.
                if(!loadFinished) {
                    loadReviewPage(false);
                }
            }
        });
    }
    // 初始化组件。工具条
    private void initToolbar(){

        //状态栏透明和间距处理
        StatusBarUtil.initFakeStatusBar(this,findViewById((R.id.fake_status_bar)));

        //初始化组件
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //筛选按钮
        moreButton = (ImageView)findViewById(R.id.topMore);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //实例化弹窗组件
                LessonFilterWindow2 filterWindow = new LessonFilterWindow2(StudyWordReviewFuture.this,1,textbookId,unitId,lessonId);
                //计算弹窗位置后显示到界面上
                filterWindow.togglePopup(getWindow().getDecorView());
                //添加 选中条目 的动作监听
                filterWindow.setOnSelectedListener(new LessonFilterWindow2.LessonSelectedListener() {
                    // Stores the selection on the activity's own fields, which the callback
                    // parameters shadow, then reloads from page 1 so rows from the old filter are
                    // cleared.
                    @Override
                    public void onSelected(String textbookId, String unitId, String lessonId) {
                        //关闭弹窗
                        filterWindow.dismiss();
                        //修改到页面变量上
                        StudyWordReviewFuture.this.textbookId = textbookId;
                        StudyWordReviewFuture.this.unitId = unitId;
                        StudyWordReviewFuture.this.lessonId = lessonId;
                        //刷新列表
                        loadReviewPage(true);
                    }
                });
            }
        });

        //状态栏颜色
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white),0);
        //启用状态栏字体暗色
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }
    // 绑定 单词回忆条目
    private void bindReviewItem(BaseAdapterHelper helper,  Map<String, Object> reviewTaskItem){
        // 单词名称
        helper.setText(R.id.wordName,reviewTaskItem.get("wordName")+"");
        // 单词翻译
        helper.setText(R.id.wordTranslate,reviewTaskItem.get("wordTranslate")+"");
        // 记忆进度动画
        CircularProgressView mCircularProgressView = helper.getView().findViewById(R.id.mCircularProgressView);
        // 是否老忌
        int isLaoji = (int) ((double) reviewTaskItem.get("isLaoji"));
        // Numeric fields are cast through double, so the list data must carry them as Double
        // values. An item with isLaoji equal to 1 always shows 100% whatever its memoryStrength.
        // Otherwise memoryStrength drives both the label and the ring, for example 45.0 becomes 45
        // and shows "45%".
        if(isLaoji==1){
            helper.setText(R.id.memoryStrength,"100%");
            mCircularProgressView.setProgress(100);
        }else{
            // 记忆强度
            int memoryStrength = (int) ((double) reviewTaskItem.get("memoryStrength"));
            helper.setText(R.id.memoryStrength,memoryStrength+"%");
            mCircularProgressView.setProgress(memoryStrength);
        }
        // 习得时间
        helper.setText(R.id.studyTimeStr,reviewTaskItem.get("studyTimeStr")+"");
        // 下一时间
        helper.setText(R.id.nextStudyTimeStr,reviewTaskItem.get("nextStudyTimeStr")+"");
        // 学习计划类型 标签
        helper.setText(R.id.taskTitle,reviewTaskItem.get("taskTitle")+"");

    }
    // 加载列表
    private void loadReviewPage(boolean isReload){
        // 是否是重新加载
        if(isReload){
            // A reload resets paging and empties the list immediately, before the new data
            // arrives.
            pageIndex = 1;
            loadFinished = false;
            //清空列表
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        //加载状态设置
        if(pageIndex==1){
            // Only the first page drives the full-screen status layer; later pages rely on the
            // refresh layout's footer.
            loadLayout.setStatus(LoadDataLayout.LOADING);
        }
        //复习单词列表查询
        final int seq = ++requestSeq;
        com.lzy.okgo.OkGo.<Resp<Map<String,Object>>>post(ApiEndpoints.buildApiUrl("studyWord/findReview"))
                .tag(this)
                .params("page",String.valueOf(pageIndex))
                .params("findType",2)
                .params("textbookId",textbookId)
                .params("unitId",unitId)
                .params("lessonId",lessonId)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)	//请勿使用缓存
                .execute(new JsonCallback<Resp<Map<String,Object>>>(this)
                {
                    @Override
                    public void onSuccess(Response<Resp<Map<String,Object>>> response)
                    {
                        // A response to an older request is dropped, so rows from an earlier
                        // filter or an earlier reload are never mixed into the current list.
                        if(seq != requestSeq){
                            return;
                        }
                        Resp<Map<String,Object>> entity = response.body();
                        if ("0".equals(entity.getCode()))
                        {
                            Map<String,Object> data = entity.getData();
                            // A null or empty data map changes nothing here and leaves the status
                            // layer as it was; onFinish still closes the animations. total_page is
                            // read through a double cast like the item fields.
                            if(data!=null && data.size()>0){

                                //加载结束
                                loadLayout.setStatus(LoadDataLayout.SUCCESS);

                                //读取页码信息
                                int totalPage = (int)((double) data.get("total_page"));

                                //条目数据
                                ArrayList reviewTaskList = (ArrayList) data.get("data");
                                // An empty page 1 shows the empty state and returns before the
                                // page logic. An empty later page falls through to the last-page
                                // check.
                                if(reviewTaskList!=null && reviewTaskList.size()>0){
                                    // 列表追加
                                    adapter.addAll(reviewTaskList);
                                    adapter.notifyDataSetChanged();
                                }else{
                                    if(pageIndex==1){
                                        loadLayout.setStatus(LoadDataLayout.EMPTY);
                                        //关闭刷新动画
                                        refreshLayout.finishRefresh();
                                        return;
                                    }
                                }
                                //判断是否是最后页
                                if(totalPage == pageIndex){
                                    // Example with total_page 3: pages 1 and 2 each advance
                                    // pageIndex, and page 3 matches total_page, sets loadFinished
                                    // and marks no more data. The check is equality, so the flag
                                    // is set only when the two numbers meet exactly.
                                    loadFinished = true;
                                    //关闭刷新动画
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(true);	//没有更多数据
                                }else{
                                    //开始下一页
                                    pageIndex ++;
                                    refreshLayout.setNoMoreData(false);
                                }
                            }
                        }else{
                            ToastUtils.showShortToast(app, entity.getMsg());
                            // A server error code on page 1 shows the error state, whose retry
                            // starts a full reload. On later pages only the toast appears and
                            // pageIndex stays, so the next pull-up asks for the same page again.
                            if(pageIndex==1){
                                loadLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                    @Override
                    public void onError(Response<Resp<Map<String,Object>>> response)
                    {
                        if(seq != requestSeq){
                            return;
                        }
                        // Page 1 failures pass the status layer so it can show the error; later
                        // pages pass null.
                        if(pageIndex==1){
                            handleRequestError(loadLayout, response);
                        }else{
                            handleRequestError(null,response);
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A stale request leaves closing the animations to the newer request's
                        // onFinish.
                        if(seq != requestSeq){
                            return;
                        }
                        //关闭刷新动画
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
    }
    // 初始化其他组件
    private void initView(){
        //加载图层
        loadLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        // Retry from the status layer always restarts from page 1 with the current filter.
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener()
        {
            @Override
            public void onRetry(View v, int status)
            {
                loadReviewPage(true);
            }
        });

    }

    // 入口
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView and initListView must both run before loadReviewPage, which uses loadLayout,
        // the adapter and refreshLayout.
        setContentView(R.layout.study_word_review_future_v4);
        //初始化工具条
        initToolbar();
        //初始化其他按钮
        initView();
        //初始化列表及刷新组件
        initListView();
        //加载数据
        loadReviewPage(true);
    }
}
