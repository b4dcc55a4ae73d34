/*
 * Shows a paged list of review words with memory strength and task status, filtered by textbook,
 * unit and lesson. loadData(true) starts over from page 1 and clears the adapter, while
 * loadData(false) fetches the next page when the list asks for more. requestSeq stamps every
 * request, so callbacks from a superseded request are ignored and cannot append stale rows or
 * advance the page. onCreate must build the views and adapter before the first loadData call,
 * because loadData uses the adapter, the refresh layout and the loading layout.
 */
package cn.garvevel.phone.page.study_v4.word.review;

import android.graphics.Color;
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
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudyWordReviewTotal extends BaseActivity {

    private Toolbar toolbar;
    private ImageView moreButton;

    private LoadDataLayout loadDataLayout;
    private SmartRefreshLayout refreshLayout;

    private ListView listView;
    private QuickAdapter adapter;

    /**
     * Next page to request; it advances only after a successful page that is not the last.
     */
    private int pageIndex = 1;
    /**
     * Set when the page equal to total_page has loaded; the load-more handler then makes no
     * request.
     */
    private boolean lastPageLoaded = false;
    /**
     * Incremented by every loadData call; each callback compares its captured value with this
     * field and returns early if they differ.
     */
    private int requestSeq = 0;

    private List<Map<String,Object>> dataList = new ArrayList<>();

    /**
     * Sent with every request and replaced together when a filter is chosen in
     * LessonFilterWindow2.
     */
    private String textbookId = "";
    private String unitId = "";
    private String lessonId = "";

    private void initListView()
    {
        listView = findViewById(R.id.mListView);

        // The adapter wraps dataList, so rows added with addAll in loadData are what the list
        // shows.
        adapter = new QuickAdapter<Map<String,Object>>(this,R.layout.study_word_review_total_item_v4,dataList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Once the last page is in, a load-more gesture makes no request here.
                if(!lastPageLoaded)
                {
                    loadData(false);
                }
            }
        });
    }

    private void initToolbar()
    {
        StatusBarUtil.initFakeStatusBar(this,findViewById(R.id.fake_status_bar));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        moreButton = findViewById(R.id.topMore);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup opens with the current selection; choosing a lesson stores all three
                // ids and reloads from page 1.
                LessonFilterWindow2 filterWindow = new LessonFilterWindow2(StudyWordReviewTotal.this,1,textbookId,unitId,lessonId);;
                filterWindow.togglePopup(getWindow().getDecorView());
                filterWindow.setOnSelectedListener(new LessonFilterWindow2.LessonSelectedListener() {
                    @Override
                    public void onSelected(String textBookId, String unitId, String lessonId) {
                        filterWindow.dismiss();
                        StudyWordReviewTotal.this.textbookId = textBookId;
                        StudyWordReviewTotal.this.unitId = unitId;
                        StudyWordReviewTotal.this.lessonId = lessonId;
                        loadData(true);
                    }
                });
            }
        });

        com.jaeger.library.StatusBarUtil.setColor(this,getResources().getColor(R.color.white),0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private void bindItem(BaseAdapterHelper helper,Map<String,Object> item)
    {
        helper.setText(R.id.wordName,""+item.get("wordName"));
        helper.setText(R.id.wordTranslate,""+item.get("wordTranslate"));
        CircularProgressView progressView = helper.getView().findViewById(R.id.mCircularProgressView);
        // Numbers arrive as Double and are cast to int. A word with isLaoji 1 always shows a full
        // 100% ring; otherwise memoryStrength is truncated, e.g. 87.6 shows "87%".
        int isLaoji = (int)(((Double)item.get("isLaoji"))+0);
        if(isLaoji==1)
        {
            helper.setText(R.id.memoryStrength,"100%");
            progressView.setProgress(100);
        }else{
            int memoryStrength = (int)(((Double)item.get("memoryStrength"))+0);
            helper.setText(R.id.memoryStrength,""+memoryStrength+"%");
            progressView.setProgress(memoryStrength);
        }
        // taskStatusColor must be a color string that Color.parseColor accepts.
        helper.setBackgroundColor(R.id.taskStatusBg,Color.parseColor(""+item.get("taskStatusColor")));
        helper.setText(R.id.taskStatus,""+item.get("taskStudyStatus"));
        helper.setText(R.id.studyTimeStr,""+item.get("studyTimeStr"));
        helper.setText(R.id.nextStudyTimeStr,""+item.get("nextStudyTimeStr"));
        helper.setText(R.id.taskTitle,""+item.get("taskTitle"));
    }

    private void loadData(boolean init)
    {
        // Starting over resets paging and empties the list before the request, so rows from the
        // old filter never mix with the new ones.
        if(init)
        {
            pageIndex = 1;
            lastPageLoaded = false;
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        if(pageIndex==1)
        {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        String url = ApiEndpoints.buildApiUrl("studyWord/findReview");
        // Example: if a filter changes while page 2 is loading as seq 3, the new call takes seq 4
        // and every callback for seq 3 returns early.
        final int seq = ++requestSeq;
        ((com.lzy.okgo.request.PostRequest)((com.lzy.okgo.request.PostRequest)((com.lzy.okgo.request.PostRequest)((com.lzy.okgo.request.PostRequest)((com.lzy.okgo.request.PostRequest)((com.lzy.okgo.request.PostRequest)((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(url)
                .tag(this))
                .params("page",String.valueOf(pageIndex)))
                .params("findType",0))
                .params("textbookId",textbookId))
                .params("unitId",unitId))
                .params("lessonId",lessonId))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE))
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onFinish() {
                        if(seq != requestSeq){
                            return;
                        }
                        refreshLayout.finishRefresh();//结束刷新
                        refreshLayout.finishLoadMore();//结束加载
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        if(seq != requestSeq){
                            return;
                        }
                        // Only a failed first page replaces the list with the error layout; a
                        // failed later page keeps the rows already shown.
                        if(pageIndex==1)
                        {
                            handleRequestError(loadDataLayout,response);
                        }else{
                            handleRequestError(null,response);
                        }
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        if(seq != requestSeq){
                            return;
                        }
                        Resp<Map<String, Object>> resp = response.body();
                        if("0".equals(resp.getCode()))
                        {
                            Map<String,Object> data = resp.getData();
                            if(data!=null&&data.size()>0)
                            {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                int totalPage = (int)(((Double)data.get("total_page"))+0);
                                // The page's rows are under "data" and are appended to the adapter
                                // after the rows already loaded.
                                ArrayList<Map<String,Object>> list = (ArrayList<Map<String,Object>>)data.get("data");
                                if(list != null && list.size()>0)
                                {
                                    adapter.addAll(list);
                                    adapter.notifyDataSetChanged();
                                }else{
                                    // An empty first page shows the empty state and returns before
                                    // the last-page check; an empty later page still goes on to
                                    // that check.
                                    if(pageIndex==1)
                                    {
                                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                        refreshLayout.finishRefresh();
                                        return;
                                    }
                                }
                                // Example with total_page 3: after page 2, pageIndex becomes 3 and
                                // more loading stays on; after page 3 the list is marked as
                                // finished.
                                if(totalPage == pageIndex)
                                {
                                    /* 最后一页 */
                                    lastPageLoaded = true;
                                    refreshLayout.finishRefresh();//结束刷新
                                    refreshLayout.setNoMoreData(true);
                                }else{
                                    pageIndex++;
                                    refreshLayout.setNoMoreData(false);
                                }
                            }
                        }else{
                            ToastUtils.showShortToast(context,resp.getMsg());
                            if(pageIndex==1)
                            {
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });
    }

    private void initView()
    {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        // Retry always starts over from page 1 with the current filter.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                loadData(true);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_word_review_total_v4);

        // Order matters: loadDataLayout, the adapter and refreshLayout must exist before
        // loadData(true) uses them.
        initToolbar();
        initView();
        initListView();
        loadData(true);
    }
}
