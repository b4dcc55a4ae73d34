/*
 * Shows a paged list of studied words from the review endpoint (findType 4), each row with a
 * memory-strength ring, a status tag and study times. onCreate wires the toolbar, load layout and
 * list, then loadData fetches one page at a time with OkGo and appends rows straight into the
 * adapter. Choosing a lesson filter or pressing retry resets to page 1. A request counter lets
 * only the newest request's callbacks touch the views. Rows carry no selection and no actions.
 */
package cn.garvevel.phone.page.study_v4.word.review;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.QuickAdapter;
import com.joanzapata.android.BaseAdapterHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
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

public class StudyWordReviewLearned extends BaseActivity {
    private Toolbar toolbar;
    private ImageView moreButton;
    private LoadDataLayout loadLayout;
    private SmartRefreshLayout refreshLayout;
    private QuickAdapter adapter;
    private ListView listView;

    /**
     * Next page to ask for. A clearing load sets it to 1, and it is advanced after each successful
     * page that is not the last.
     */
    private int pageIndex = 1;
    /**
     * True once a page equal to total_page has loaded. Load-more is then ignored until a clearing
     * load resets it.
     */
    private boolean allLoaded = false;
    /**
     * Incremented by each loadData call. Callbacks holding an older number return at once, so
     * answers to a replaced filter or an earlier retry are dropped.
     */
    private int requestSeq = 0;
    private List<Map<String, Object>> items = new ArrayList<>();

    private String textbookId = "";
    private String unitId = "";
    private String lessonId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_word_review_learned_v4);

        initToolbar();
        initView();
        initListView();

        // Called after all init steps because it uses adapter and loadLayout, and its callbacks
        // use refreshLayout.
        loadData(true);
    }

    private void initListView() {
        listView = findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_word_review_learned_item_v4, items) {
            @Override
            protected void convert(BaseAdapterHelper holder, Map<String, Object> item) {
                bindItem(holder, item);
            }
        };
        listView.setAdapter(adapter);

        //刷新和加载更多
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // After the last page, pulling for more sends no request.
                if (!allLoaded) {
                    loadData(false);
                }
            }
        });
    }

    private void initToolbar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        moreButton = findViewById(R.id.topMore);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens pre-filled with the current textbook, unit and lesson ids.
                LessonFilterWindow2 window = new LessonFilterWindow2(StudyWordReviewLearned.this, 1, textbookId, unitId, lessonId);
                window.togglePopup(getWindow().getDecorView());
                window.setOnSelectedListener(new LessonFilterWindow2.LessonSelectedListener() {
                    @Override
                    public void onSelected(String textbookId, String unitId, String lessonId) {
                        // A selection replaces all three ids and reloads from page 1.
                        window.dismiss();
                        StudyWordReviewLearned.this.textbookId = textbookId;
                        StudyWordReviewLearned.this.unitId = unitId;
                        StudyWordReviewLearned.this.lessonId = lessonId;
                        loadData(true);
                    }
                });
            }
        });

        //状态栏样式
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private void bindItem(BaseAdapterHelper helper, Map<String, Object> item) {
        helper.setText(R.id.wordName, item.get("wordName")+"");
        helper.setText(R.id.wordTranslate, item.get("wordTranslate")+"");
        CircularProgressView mCircularProgressView = helper.getView().findViewById(R.id.mCircularProgressView);
        // isLaoji 1 forces the label and ring to 100% with a green tag. Any other value shows
        // memoryStrength instead with a yellow tag; for example, 62.0 becomes 62, giving "62%" and
        // a ring at 62. Both values must be Doubles or the cast throws.
        if((int)(double) ((Double) item.get("isLaoji")) == 1) {
            helper.setText(R.id.memoryStrength, "100%");
            mCircularProgressView.setProgress(100);
            helper.setText(R.id.isLaoji,"已牢记");
            helper.setBackgroundRes(R.id.isLaoji, R.drawable.bg_btn_green_corner);
        }
        else {
            int memoryStrength = (int)(double) ((Double) item.get("memoryStrength"));
            helper.setText(R.id.memoryStrength, memoryStrength+"%");
            mCircularProgressView.setProgress(memoryStrength);
            helper.setText(R.id.isLaoji,"未牢记");
            helper.setBackgroundRes(R.id.isLaoji, R.drawable.bg_btn_yellow_corner);
        }
        helper.setText(R.id.taskStatus, item.get("taskStudyStatus")+"");
        // taskStatusColor must be a string Color.parseColor accepts, such as #RRGGBB or #AARRGGBB.
        // A missing key becomes the text "null", which, like any unknown value, makes parseColor
        // throw IllegalArgumentException.
        helper.setBackgroundColor(R.id.taskStatusBg, Color.parseColor(item.get("taskStatusColor")+""));

        helper.setText(R.id.studyTimeStr, item.get("studyTimeStr")+"");
        helper.setText(R.id.nextStudyTimeStr, item.get("nextStudyTimeStr")+"");
        helper.setText(R.id.taskTitle, item.get("taskTitle")+"");
    }

    private void loadData(boolean cleanData) {
        // A clearing load resets paging and empties the adapter before asking for page 1.
        if(cleanData) {
            pageIndex = 1;
            allLoaded = false;
            adapter.clear();
            //刷新
            adapter.notifyDataSetChanged();
        }

        // Only the first page shows the full-screen loading state; later pages keep the loaded
        // rows on screen.
        if(pageIndex == 1) {
            loadLayout.setStatus(LoadDataLayout.LOADING);
        }

        final int seq = ++requestSeq;
        // The three filter ids narrow the list, and empty ids are sent as they are.
        OkGo.get(ApiEndpoints.buildApiUrl("studyWord/findReview"))
                .tag(this)
                .params("page", String.valueOf(pageIndex))
                .cacheMode(CacheMode.NO_CACHE)
                .params("findType", 4)//4代表“已学习的单词”
                .params("textbookId", textbookId)
                .params("unitId", unitId)
                .params("lessonId", lessonId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onFinish() {
                        // Stops whichever refresh or load-more indicator is running, but only for
                        // the newest request.
                        if(seq != requestSeq){
                            return;
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> httpResponse) {
                        if(seq != requestSeq){
                            return;
                        }
                        // The load layout goes to handleRequestError only for a failed first page;
                        // later pages pass null.
                        if(pageIndex == 1) {
                            handleRequestError(loadLayout, httpResponse);
                        }else {
                            handleRequestError(null, httpResponse);
                        }
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> httpResponse) {
                        if(seq != requestSeq){
                            return;
                        }
                        Resp<Map<String, Object>> resp = httpResponse.body();
                        // Code "0" means success. Any other code shows the server message and, on
                        // page 1, the error state. Null or empty data changes nothing.
                        if("0".equals(resp.getCode())) {
                            Map<String, Object> data = resp.getData();
                            if(data != null && data.size() > 0) {
                                loadLayout.setStatus(LoadDataLayout.SUCCESS);
                                int totalPage = (int) (double) ((Double) data.get("total_page"));
                                ArrayList list = (ArrayList) data.get("data");
                                if(list != null && list.size() > 0) {
                                    //更新到Adapter
                                    adapter.addAll(list);
                                    adapter.notifyDataSetChanged();
                                }else {
                                    // An empty first page shows the empty state and returns before
                                    // the paging check. An empty later page still reaches that
                                    // check.
                                    if(pageIndex == 1) {
                                        loadLayout.setStatus(LoadDataLayout.EMPTY);
                                        refreshLayout.finishRefresh();
                                        return;
                                    }
                                }
                                // Paging trace with total_page 2: page 1 moves pageIndex to 2, and
                                // page 2 then sets allLoaded and marks no more data.
                                if(totalPage == pageIndex) {
                                    //加载完成
                                    allLoaded = true;
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(true);
                                }else {
                                    pageIndex++;
                                    refreshLayout.setNoMoreData(false);
                                }
                            }
                        }
                        else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                            if(pageIndex == 1) {
                                loadLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });
    }

    private void initView() {
        loadLayout = findViewById(R.id.mLoadDataLayout);
        // Retry always restarts from page 1 with an emptied adapter.
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData(true);
            }
        });
    }
}
