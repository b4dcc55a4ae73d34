/*
 * Lists the phrases under review page by page, filtered by the textbook, unit and lesson picked in
 * a popup. loadData(true) restarts at page 1 and clears the rows, while load-more calls
 * loadData(false) to append the next page. Each request takes a sequence number, and a callback
 * whose number is no longer the latest returns at once, so only the newest request touches
 * pageIndex, the rows and the refresh layout. bindPhraseItem maps each server row onto a list
 * item.
 */
package cn.garvevel.phone.page.study_v4.phrase.review;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 * 功    能：全部
 */
public class StudyPhraseReviewTotal extends BaseActivity {

    private Toolbar toolbar;
    private ImageView moreButton;
    private LoadDataLayout loadDataLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;

    private QuickAdapter adapter;
    /**
     * Next page to request; it starts at 1 and is advanced only after a successful page, so a
     * failed load-more asks for the same page again.
     */
    private int pageIndex = 1;
    private boolean noMoreData = false;
    /**
     * Incremented by every loadData call; callbacks compare their captured value with it to tell
     * whether a newer request has started since.
     */
    private int requestSeq = 0;
    /**
     * Backing list handed to the adapter when it is created; rows are changed only through
     * adapter.clear and addAll.
     */
    private List<Map<String,Object>> phraseList = new ArrayList<>();

    /**
     * The three filter ids start empty and are sent as they are with every page request.
     */
    private String textbookId = "";
    private String unitId = "";
    private String lessonId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_phrase_review_total_v4);
        initToolbar();
        initView();
        initListView();
        loadData(true);
    }

    private void initView() {
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        loadDataLayout
                .setOnRetryListener(new LoadDataLayout.OnRetryListener() {

                    @Override
                    public void onRetry(View view, int status) {
                        loadData(true);
                    }
                });
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        moreButton = (ImageView) findViewById(R.id.topMore);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap, seeded with the current filter, so it opens on
                // the selection last applied.
                LessonFilterWindow2 filterWindow = new LessonFilterWindow2(StudyPhraseReviewTotal.this,2, textbookId, unitId, lessonId);
                filterWindow.togglePopup(getWindow().getDecorView());
                filterWindow.setOnSelectedListener(new LessonFilterWindow2.LessonSelectedListener() {
                    @Override
                    public void onSelected(String textbookId, String unitId, String lessonId) {
                        filterWindow.dismiss();
                        // The picked ids are stored before reloading so this request and every
                        // later page use the new filter.
                        StudyPhraseReviewTotal.this.textbookId = textbookId;
                        StudyPhraseReviewTotal.this.unitId = unitId;
                        StudyPhraseReviewTotal.this.lessonId = lessonId;

                        loadData(true);
                    }
                });
            }
        });

        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private void initListView(){
        listView = findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_phrase_review_total_item_v4, phraseList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> data) {
                bindPhraseItem(helper,data);
            }
        };
        listView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // the next page is only requested while more pages remain
                if(!noMoreData){
                    loadData(false);
                }
            }
        });
    }

    private void bindPhraseItem(BaseAdapterHelper helper,Map<String, Object> data){
        helper.setText(R.id.phraseName,""+data.get("phraseName"));
        helper.setText(R.id.phraseTranslate,""+data.get("phraseTranslate"));

        CircularProgressView mCircularProgressView = (CircularProgressView)helper.getView().findViewById(R.id.mCircularProgressView);
        // Numbers in the row arrive as Double and are truncated to int; isLaoji must be present.
        // When it is 1 the ring shows 100% whatever memoryStrength holds, otherwise memoryStrength
        // is used for both the label and the ring, for example 65 gives "65%".
        int isLaoji = (int)((double)data.get("isLaoji"));
        if(isLaoji == 1){
            helper.setText(R.id.memoryStrength,"100%");
            mCircularProgressView.setProgress(100);
        }else{
            int memoryStrength = (int)((double)data.get("memoryStrength"));
            helper.setText(R.id.memoryStrength,memoryStrength+"%");
            mCircularProgressView.setProgress(memoryStrength);
        }

        // Color.parseColor throws IllegalArgumentException on text it cannot parse, so
        // taskStatusColor must hold a color string such as "#RRGGBB".
        helper.setBackgroundColor(R.id.taskStatusBg,Color.parseColor(""+data.get("taskStatusColor")));
        helper.setText(R.id.taskStatus,""+data.get("taskStudyStatus"));

        helper.setText(R.id.studyTimeStr,""+data.get("studyTimeStr"));
        helper.setText(R.id.nextStudyTimeStr,""+data.get("nextStudyTimeStr"));
        helper.setText(R.id.taskTitle,""+data.get("taskTitle"));
    }

    /**
     * With state true the paging state and rows are reset first; the LOADING overlay appears only
     * when page 1 is requested, so load-more keeps the current rows in view.
     */
    private void loadData(final boolean state){
        if(state){
            pageIndex = 1;
            noMoreData = false;
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        if(pageIndex == 1){
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        // Captured here so each callback can check whether it still belongs to the latest request.
        final int seq = ++requestSeq;
        com.lzy.okgo.request.PostRequest request = (com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyPhrase/findReview"))
                .tag(this))
                .params("page",String.valueOf(pageIndex)))
                .params("findType",0))
                .params("textbookId",textbookId))
                .params("unitId",unitId))
                .params("lessonId",lessonId))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onFinish() {
                // A stale request leaves the refresh and load-more indicators to the request that
                // replaced it.
                if(seq != requestSeq){
                    return;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                if(seq != requestSeq){
                    return;
                }
                // Only a failed first page switches the whole screen to the error layout; a failed
                // later page keeps the rows already shown.
                if(pageIndex == 1){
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
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    if (data != null && data.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        int total_page = (int)((double)data.get("total_page"));
                        ArrayList datas = (ArrayList) data.get("data");
                        if(datas != null && datas.size() > 0){
                            adapter.addAll(datas);
                            adapter.notifyDataSetChanged();
                        }else if(pageIndex == 1){
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            refreshLayout.finishRefresh();
                            return;
                        }
                        // Page counting: with total_page 3, pages 1 and 2 each advance pageIndex,
                        // and the reply for page 3 sets noMoreData, so the load-more listener
                        // stops asking. An empty reply for a later page still reaches this check.
                        if(total_page ==  pageIndex){
                            noMoreData = true;
                            refreshLayout.finishRefresh();
                            refreshLayout.setNoMoreData(true);
                        }else{
                            pageIndex++;
                            refreshLayout.setNoMoreData(false);
                        }
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    // A server error on a later page shows only the message and leaves the rows
                    // already loaded.
                    if(pageIndex == 1){
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }
            }
        });
    }
}
