/*
 * Shows a paged list of learned phrases for review, loaded from the "studyPhrase/findReview"
 * endpoint with findType 4 and filtered by textbook, unit and lesson ids picked in a popup.
 * onCreate sets up the toolbar, the load-state layout and the list with load-more, then calls
 * loadData(true). Each loadData call posts the current page, and its callback appends rows through
 * the adapter and then either advances page or marks the last page. A request counter makes
 * callbacks of superseded requests do nothing, so a filter change or retry during a pending
 * request does not mix results or indicators.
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
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.api.ApiEndpoints;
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

public class StudyPhraseReviewLearned extends BaseActivity {

    private Toolbar toolbar;
    private ImageView moreButton;
    private LoadDataLayout loadDataLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;//视图
    private QuickAdapter adapter;
    /**
     * One-based number of the next page to request; success raises it only while the server
     * reports more pages.
     */
    private int page = 1;
    /**
     * Set when the server's total_page equals the page just loaded; the load-more listener checks
     * it before requesting.
     */
    private boolean isLastPage = false;
    /**
     * Raised on every loadData call; each callback compares it with the value it captured to
     * detect that a newer request has started.
     */
    private int requestSeq = 0;
    /**
     * Rows handed to the adapter at construction; rows are added and cleared through the adapter's
     * addAll and clear.
     */
    private List<Map<String, Object>> items = new ArrayList<>();

    /**
     * The filter ids start empty, are sent as they are, and are replaced by the popup's selection.
     */
    private String textbookId = "";
    private String unitId = "";
    private String lessonId = "";

    /**
     * 初始化ListView
     */
    private void initListView() {
        this.listView = findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_phrase_review_learned_item_v4, items) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };

        this.listView.setAdapter(adapter);
        this.refreshLayout = findViewById(R.id.refreshLayout);
        this.refreshLayout.setEnableLoadMore(true);
        this.refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // This stops requests past the last page the server reported.
                if (!isLastPage) {
                    loadData(false);
                }
            }

        });
    }

    /**
     * 顶部bar
     */
    private void initTopBar() {
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.moreButton = findViewById(R.id.topMore);
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current filter ids are passed into the popup when it is opened.
                final LessonFilterWindow2 filterWindow = new LessonFilterWindow2(StudyPhraseReviewLearned.this, 2, textbookId, unitId, lessonId);
                filterWindow.togglePopup(StudyPhraseReviewLearned.this.getWindow().getDecorView());
                filterWindow.setOnSelectedListener(new LessonFilterWindow2.LessonSelectedListener() {
                    @Override
                    public void onSelected(String textbookId_, String unitId_, String lessonId_) {
                        filterWindow.dismiss();
                        textbookId = textbookId_;
                        unitId = unitId_;
                        lessonId = lessonId_;
                        // A new filter reloads from page one, clearing the rows already shown.
                        loadData(true);
                    }
                });
            }
        });

        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    /**
     * 绑定列表项目的数据
     */
    private void bindItem(BaseAdapterHelper helper, Map<String, Object> item) {

        helper.setText(R.id.phraseName, item.get("phraseName") + "");
        helper.setText(R.id.phraseTranslate, item.get("phraseTranslate") + "");

        CircularProgressView progressView = (CircularProgressView) helper.getView().findViewById(R.id.mCircularProgressView);

        // Numeric JSON values in the map are read as Double, so they are cast to double and then
        // truncated to int, for example 73.0 becomes 73.
        int isLaoji = (int) ((double) item.get("isLaoji"));
        // A memorised row always shows 100% and a full ring, and its memoryStrength value is not
        // read.
        if (isLaoji == 1) {
            helper.setText(R.id.memoryStrength, "100%");
            progressView.setProgress(100);
            helper.setText(R.id.isLaoji, "已牢记");
            helper.setBackgroundRes(R.id.isLaoji, R.drawable.bg_btn_green_corner);
        } else {
            int memoryStrength = (int) ((double) item.get("memoryStrength"));
            helper.setText(R.id.memoryStrength, memoryStrength + "%");
            progressView.setProgress(memoryStrength);
            helper.setText(R.id.isLaoji, "未牢记");
            helper.setBackgroundRes(R.id.isLaoji, R.drawable.bg_btn_yellow_corner);
        }

        helper.setText(R.id.taskStatus, item.get("taskStudyStatus") + "");
        // The value must be a colour string that Color.parseColor accepts, such as "#RRGGBB", or
        // parseColor throws IllegalArgumentException.
        helper.setBackgroundColor(R.id.taskStatusBg, Color.parseColor(item.get("taskStatusColor") + ""));
        helper.setText(R.id.studyTimeStr, item.get("studyTimeStr") + "");
        helper.setText(R.id.nextStudyTimeStr, item.get("nextStudyTimeStr") + "");

        helper.setText(R.id.taskTitle, item.get("taskTitle") + "");

    }

    /**
     * load data
     *
     * @param isRefresh 是否刷新操作
     */
    private void loadData(final boolean isRefresh) {
        // A refresh resets paging and empties the list before the request, so old rows vanish at
        // once and new rows start from page one.
        if (isRefresh) {
            this.page = 1;
            this.isLastPage = false;
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // The full-screen loading state is shown only for the first page; later pages rely on the
        // refresh layout's load-more footer.
        if (this.page == 1) {
            this.loadDataLayout.setStatus(LoadDataLayout.LOADING); // loading
        }

        // The number captured here identifies this request inside all three callbacks.
        final int seq = ++requestSeq;
        com.lzy.okgo.request.base.Request request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyPhrase/findReview"))
                .tag(this)
                .params("page", String.valueOf(this.page))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("findType", 4)
                .params("textbookId", textbookId)
                .params("unitId", unitId)
                .params("lessonId", lessonId)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                ;

        request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                if (seq != requestSeq) {
                    return;
                }
                // A failure on the first page is shown in the load-state layout; on later pages
                // null is passed so the rows already loaded stay visible.
                if (page == 1) {
                    handleRequestError(loadDataLayout, response);
                } else {
                    handleRequestError(null, response);
                }
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                if (seq != requestSeq) {
                    return;
                }
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    if (data != null && data.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS); // content
                        // For example, with total_page 3 the first load moves page from 1 to 2,
                        // and the load of page 3 sets isLastPage and no-more-data.
                        int totalPage = (int) ((double) data.get("total_page"));

                        ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) data.get("data");
                        if (list != null && list.size() > 0) {
                            adapter.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty first page shows the empty state and returns before the
                            // paging update; an empty later page falls through to the total_page
                            // check.
                            if (page == 1) {
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY); // empty
                                refreshLayout.finishRefresh();
                                return;
                            }
                        }
                        // Paging only ends when total_page exactly equals the page just loaded.
                        if (totalPage == page) {
                            isLastPage = true;
                            refreshLayout.finishRefresh();
                            refreshLayout.setNoMoreData(true);
                        } else {
                            page++;
                            refreshLayout.setNoMoreData(false);
                        }
                    }
                } else {
                    // A reply code other than "0" is shown as a toast, and the error state is set
                    // only when nothing has loaded yet.
                    ToastUtils.showShortToast(context, resp.getMsg());
                    if (page == 1) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR); // error
                    }
                }
            }

            @Override
            public void onFinish() {
                // A stale request skips this step so it cannot end the spinner of the request that
                // replaced it.
                if (seq != requestSeq) {
                    return;
                }
                // Both indicators are stopped, because this request may have started from a
                // refresh or from a load-more.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * 初始化
     */
    private void initView() {
        this.loadDataLayout = findViewById(R.id.mLoadDataLayout);
        // A retry always restarts from page one.
        this.loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData(true);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_phrase_review_learned_v4);

        // These setup calls must run before loadData, which uses loadDataLayout, adapter and
        // refreshLayout.
        initTopBar();
        initView();
        initListView();
        loadData(true);
    }

}
