/*
 * Lists every sentence review record page by page, optionally filtered by textbook, unit and
 * lesson picked from a popup. loadReviews(true) resets paging, clears the list and requests page
 * 1; the load-more gesture calls loadReviews(false) to append the next page. requestSeq is bumped
 * on each reset, and callbacks compare it with the value they captured, so responses from an older
 * request cannot touch the list or paging. bindItem renders each row from the record map.
 */
package cn.garvevel.phone.page.study_v4.sentence.review;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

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

public class StudySentenceReviewTotal extends BaseActivity {

    private Toolbar toolbar;
    private ImageView moreButton;
    private LoadDataLayout loadDataLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private QuickAdapter<Map<String, Object>> adapter;
    /**
     * The next page to request. It starts at 1 and advances only after a successful response that
     * is not the last page.
     */
    private int page = 1;
    /**
     * Set when the response for the final page arrives. It stops further load-more requests until
     * the next reset.
     */
    private boolean lastPageReached=false;
    /**
     * Generation counter for resets. Only callbacks whose captured value still matches it may act.
     */
    private int requestSeq = 0;
    /**
     * Backing list shared with the adapter. adapter.clear and adapter.addAll change it.
     */
    private List<Map<String, Object>> items = new ArrayList<>();
    
    /**
     * Current filter ids. They seed the popup and are sent with every page request.
     */
    private String textbookId = "";
    private String unitId = "";
    private String lessonId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_sentence_review_total_v4);
        initToolbar();
        initView();
        initList();
        // initList must run before this call, because loadReviews uses the adapter and the refresh
        // layout.
        loadReviews(true);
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
                // The popup opens with the current selection. A pick stores the three ids and
                // reloads from page 1.
                final  LessonFilterWindow2 filterWindow = new LessonFilterWindow2(StudySentenceReviewTotal.this, 3, textbookId, unitId, lessonId);
                filterWindow.togglePopup(getWindow().getDecorView());
                filterWindow.setOnSelectedListener(new LessonFilterWindow2.LessonSelectedListener() {
                    @Override
                    public void onSelected(String textbookId, String unitId, String lessonId) {
                        filterWindow.dismiss();
                        StudySentenceReviewTotal.this.textbookId = textbookId;
                        StudySentenceReviewTotal.this.unitId = unitId;
                        StudySentenceReviewTotal.this.lessonId = lessonId;
                        loadReviews(true);
                    }
                });


            }
        });

        StatusBarUtil.initFakeStatusBar(this,findViewById(R.id.fake_status_bar));
        com.jaeger.library.StatusBarUtil.setColor(this,getResources().getColor(R.color.white),0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadReviews(true);
            }
        });
    }

    private void initList() {
        listView = (ListView) findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_sentence_review_total_item_v4, items) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper,item);
            }
        };
        listView.setAdapter(adapter);

        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // When the last page has been reached, the gesture sends no request.
                if(!lastPageReached){
                    loadReviews(false);
                }

            }
        });

    }

    private void bindItem(BaseAdapterHelper helper, Map<String, Object> item) {




        helper.setText(R.id.sentenceName,item.get("sentenceName")+"");
        helper.setText(R.id.sentenceTranslate,item.get("sentenceTranslate")+"");



        CircularProgressView mCircularProgressView= (CircularProgressView) helper.getView().findViewById(R.id.mCircularProgressView);
        // Items flagged isLaoji show 100% whatever their memoryStrength is.
        if((int) ((double) ((Double) item.get("isLaoji"))) ==1 ){
            helper.setText(R.id.memoryStrength,"100%");
            mCircularProgressView.setProgress(100);
        }else{
            // The strength is truncated, so 87.6 shows as "87%" and sets the ring to 87.
            int strength=(int) ((double) (Double) item.get("memoryStrength"));
            helper.setText(R.id.memoryStrength,strength+"%");
            mCircularProgressView.setProgress( strength );
        }
        // parseColor throws IllegalArgumentException if taskStatusColor is not a colour string it
        // accepts.
        helper.setBackgroundColor(R.id.taskStatusBg, Color.parseColor(item.get("taskStatusColor")+""));

        helper.setText(R.id.taskStatus,item.get("taskStudyStatus")+"");

        helper.setText(R.id.studyTimeStr,item.get("studyTimeStr")+"");
        helper.setText(R.id.nextStudyTimeStr,item.get("nextStudyTimeStr")+"");

        helper.setText(R.id.taskTitle,item.get("taskTitle")+"");
    }

    private void loadReviews(boolean pageRefresh) {

        // A reset invalidates in-flight callbacks through requestSeq, returns to page 1 and
        // empties the visible list before the request is sent.
        if(pageRefresh){
            ++requestSeq;
            page=1;
            lastPageReached=false;
            adapter.clear(); //清空数据
            adapter.notifyDataSetChanged();//刷新列表视图显示
        }

        // The full-page loading state is used only for the first page. Later pages rely on the
        // load-more footer.
        if (page == 1) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        // Captured per request so each callback can detect that a newer reset has happened.
        final int seq = requestSeq;

       PostRequest<Resp<Map<String, Object>>> request=OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studySentence/findReview"))
               .tag(this)
               .params("page",String.valueOf(page))
               .params("findType",0)
               .params("textbookId",textbookId)
               .params("unitId",unitId)
               .params("lessonId",lessonId)
               .cacheMode(CacheMode.NO_CACHE);
        request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

            @Override
            public void onFinish() {
                // Stale callbacks leave the refresh indicators alone, because the newer request
                // will finish them.
                if(seq!=requestSeq) return;
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                if(seq!=requestSeq) return;
                // A first-page failure replaces the screen with the error state. A failed later
                // page keeps the loaded rows and leaves page unchanged, so the next load-more
                // retries it.
                if(page==1) {
                    handleRequestError(loadDataLayout, response);
                }else{
                    handleRequestError(null, response);
                }
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                if(seq!=requestSeq) return;
                Resp<Map<String, Object>> entity = response.body();
                if("0".equals(entity.getCode())){
                    Map<String,Object> data=entity.getData();
                    if(data!=null && data.size()>0){
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        int totalPage=(int)(double)((Double)data.get("total_page"));
                        ArrayList<Map<String, Object>> dataList=(ArrayList<Map<String, Object>>)data.get("data");
                        if(dataList!=null && dataList.size()>0){
                            adapter.addAll(dataList);
                            adapter.notifyDataSetChanged();
                        }else{
                            // An empty first page shows the empty state and stops. An empty later
                            // page falls through to the last-page check.
                            if(page==1){
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                refreshLayout.finishLoadMore();
                                return;
                            }
                        }

                        // With total_page 3, successful responses move page from 1 to 2 to 3. The
                        // response for page 3 matches, so paging stops and the footer shows no
                        // more data.
                        if(totalPage==page){
                            //最后一页
                            lastPageReached=true;
                            refreshLayout.finishLoadMore();
                            refreshLayout.setNoMoreData(true);
                        }else{
                            ++page;
                            refreshLayout.setNoMoreData(false);
                        }

                    }
                }else{
                    ToastUtils.showShortToast(context, entity.getMsg());
                    // A non-zero code on a later page only shows the server message, and the rows
                    // already loaded stay.
                    if(page==1) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }

            }
        });
    }
}
