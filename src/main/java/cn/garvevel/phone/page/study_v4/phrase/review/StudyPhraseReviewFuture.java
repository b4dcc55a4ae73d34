/*
 * Shows a paged list of phrases from the studyPhrase/findReview endpoint, requested with findType
 * 2 and filtered by the textbook, unit and lesson ids picked in a LessonFilterWindow2 popup.
 * onCreate wires the toolbar, the status layout and the list, then calls loadData(true). Later
 * loads come from load-more, the filter popup and the retry button. loadData shares pageNumber,
 * isLastPage and requestSeq with its response callbacks. A reset call restarts at page 1, each
 * successful page that is not the last advances pageNumber, and responses from superseded requests
 * are dropped by comparing sequence numbers.
 */
package cn.garvevel.phone.page.study_v4.phrase.review;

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

public class StudyPhraseReviewFuture extends BaseActivity {

    private Toolbar toolbar;
    private ImageView moreButton;

    private LoadDataLayout loadDataLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private QuickAdapter adapter;
    /**
     * Next page to request, counting from 1; it advances only after a successful response for a
     * page that is not the last one.
     */
    private int pageNumber = 1;
    /**
     * Set when total_page equals the page just loaded; load-more sends nothing while it is true,
     * and loadData(true) clears it.
     */
    private boolean isLastPage = false;
    /**
     * Bumped by every loadData call; each callback keeps its own copy and ignores its response if
     * a newer request has started since.
     */
    private int requestSeq = 0;
    /**
     * Backing list handed to the adapter; rows are raw response maps whose numeric fields are read
     * as Double.
     */
    private List<Map<String, Object>> phrases = new ArrayList<>();

    /**
     * Filter ids sent with every request; they start empty and are replaced by the popup's
     * selection.
     */
    private String textbookId = "";
    private String unitId = "";
    private String lessonId = "";

    private void initListView() {
        listView = (ListView) findViewById(R.id.mListView);
        // convert runs for each visible row, including recycled views, so bindPhraseItem has to
        // set every field each time.
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_phrase_review_future_item_v4, phrases) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindPhraseItem(helper, item);
            }
        };
        listView.setAdapter(adapter);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Once the last page has loaded, no further request is sent from here.
                if (!isLastPage){//调到了当前列表的底部
                    loadData(false);
                }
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
        moreButton = findViewById(R.id.topMore);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is built on each tap, seeded with the current ids so it opens on the
                // present selection.
                final LessonFilterWindow2 filterWindow = new LessonFilterWindow2(StudyPhraseReviewFuture.this, 2, textbookId, unitId, lessonId);
                filterWindow.togglePopup(getWindow().getDecorView());
                filterWindow.setOnSelectedListener(new LessonFilterWindow2.LessonSelectedListener() {
                    @Override
                    public void onSelected(String textbookId, String unitId, String lessonId) {
                        filterWindow.dismiss();

                        // The ids are stored before the reload because loadData reads these fields
                        // to build the request.
                        StudyPhraseReviewFuture.this.textbookId = textbookId;
                        StudyPhraseReviewFuture.this.unitId = unitId;
                        StudyPhraseReviewFuture.this.lessonId = lessonId;
                        // Passing true resets paging and clears the list, so rows from the old
                        // filter are not mixed with the new ones.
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
     * Fills one row from a response map; numbers arrive as Double, so each is cast to double and
     * then to int, and a missing or non-numeric value would throw here.
     */
    private void bindPhraseItem(BaseAdapterHelper helper, Map<String, Object> item) {
        helper.setText(R.id.phraseName, "" + item.get("phraseName"));
        helper.setText(R.id.phraseTranslate, "" + item.get("phraseTranslate"));
        CircularProgressView view = (CircularProgressView) helper.getView().findViewById(R.id.mCircularProgressView);
        // When isLaoji is 1 the row shows full strength (100% and a full ring) whatever
        // memoryStrength holds; otherwise memoryStrength 42.0, for example, shows "42%" and
        // progress 42.
        if ((int) ((double) item.get("isLaoji")) == 1) {
            helper.setText(R.id.memoryStrength, "100%");
            view.setProgress(100);
        } else {
            int memoryStrength = (int) ((double) item.get("memoryStrength"));
            helper.setText(R.id.memoryStrength, memoryStrength + "%");
            view.setProgress(memoryStrength);
        }
        helper.setText(R.id.studyTimeStr, "" + item.get("studyTimeStr"));
        helper.setText(R.id.nextStudyTimeStr, "" + item.get("nextStudyTimeStr"));
        helper.setText(R.id.taskTitle, "" + item.get("taskTitle"));
    }

    /**
     * true means start over: back to page 1, the last-page flag cleared and the list emptied;
     * false continues from pageNumber.
     */
    private void loadData(boolean state) {
        if (state) {
            pageNumber = 1;
            isLastPage = false;
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        // Only the first page switches the whole layout to its loading view; later pages rely on
        // the refresh layout's footer.
        if (pageNumber == 1) {//第一页的时候
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        // The number is taken before sending so each callback can compare it with requestSeq
        // later. For example, if page 1 is in flight as request 3 when a filter change starts
        // request 4, request 3's reply sees 3 != 4 and returns without touching the list.
        final int seq = ++requestSeq;
        // Tagged with this activity and sent with NO_CACHE, so every page comes from the server.
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyPhrase/findReview"))
                .tag(this)
                .params("page", String.valueOf(pageNumber))
                .params("findType", 2)
                .params("textbookId", textbookId)
                .params("unitId", unitId)
                .params("lessonId", lessonId)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.execute(new JsonCallback<Resp<Map<String, Object>>>(StudyPhraseReviewFuture.this) {
            @Override
            public void onFinish() {
                // Both indicators are finished here for success and failure alike, whichever
                // gesture started the load.
                if (seq != requestSeq) {
                    return;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                if (seq != requestSeq) {
                    return;
                }
                // A first-page error is shown through the status layout; later pages pass null so
                // the rows already shown stay visible.
                if (pageNumber == 1) {//第一页的时候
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
                // Code "0" marks success; a success with null or empty data changes nothing, apart
                // from onFinish stopping the indicators.
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    if (data != null && data.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                        // total_page also arrives as Double and is compared with pageNumber below.
                        int totalPage = (int) ((double) data.get("total_page"));
                        ArrayList list = (ArrayList) data.get("data");
                        if (list != null && list.size() > 0) {
                            adapter.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty first page shows the empty view and returns before the
                            // last-page check, so isLastPage stays false; an empty later page
                            // falls through to that check.
                            if (pageNumber == 1) {//第一页无数据
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                refreshLayout.finishRefresh();
                                return;
                            }
                        }

                        // Example: with total_page 3, loading pages 1 and 2 moves pageNumber to 2
                        // and then 3; loading page 3 gives 3 == 3, so paging stops and the footer
                        // reports no more data.
                        if (totalPage == pageNumber) {//最后一页
                            isLastPage = true;
                            refreshLayout.finishRefresh();
                            refreshLayout.setNoMoreData(true);
                        } else {//不是最后一页
                            pageNumber += 1;
                            refreshLayout.setNoMoreData(false);

                        }
                    }
                } else {
                    // Any other code shows the server's message; the error view appears only on
                    // the first page, so later failures keep the loaded rows.
                    ToastUtils.showShortToast(context, resp.getMsg());

                    if (pageNumber == 1) {//第一页的时候
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }
            }
        });
    }

    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        // Retry reloads from page 1 with the current filter.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData(true);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_phrase_review_future_v4);

        // Views are bound before loadData(true) because it uses loadDataLayout and the adapter at
        // once, and its callbacks use refreshLayout.
        initToolbar();
        initView();
        initListView();

        loadData(true);
    }
}
