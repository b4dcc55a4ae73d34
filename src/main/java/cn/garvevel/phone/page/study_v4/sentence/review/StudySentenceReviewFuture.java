/*
 * Shows a paged list of sentence review entries fetched with findType 2 from the
 * studySentence/findReview endpoint, each row with its memory strength as a percentage and a
 * progress ring. onCreate wires the toolbar and filter popup, the load-state layout and the list,
 * then starts the first request. loadData shares page, isLastPage and requestSeq with the
 * load-more listener and its own callbacks. A reload resets to page 1, and each later successful
 * response appends rows and advances page until total_page is reached. Responses from superseded
 * requests are dropped by comparing sequence numbers.
 */
package cn.garvevel.phone.page.study_v4.sentence.review;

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

public class StudySentenceReviewFuture extends BaseActivity {
    private Toolbar toolbar;

    private ListView listView;
    private QuickAdapter adapter;
    private List<Map<String, Object>> items;

    private LoadDataLayout loadDataLayout;
    private SmartRefreshLayout refreshLayout;


    /**
     * Next page number to request; reset to 1 on a full reload and advanced only after a
     * successful response that is not the last page.
     */
    private int page = 1;
    /**
     * Set once the server's total_page equals the page just loaded; the load-more listener checks
     * it before sending another request.
     */
    private boolean isLastPage = false;
    /**
     * Incremented for every request; callbacks compare it with the value captured at send time so
     * responses from superseded requests, e.g. after the filter changes mid-load, are ignored.
     */
    private int requestSeq = 0;

    private ImageView topMoreView;

    /**
     * Filter ids sent with every request; they start empty and are replaced only through the
     * lesson filter popup.
     */
    private String textbookId = "";
    private String unitId = "";
    private String lessonId = "";

    private void initListView() {
        items = new ArrayList<>();
        listView = (ListView) findViewById(R.id.mListView);
        // Rows are drawn by bindItem; page data are added through the adapter in loadData, not
        // through items.
        adapter = new QuickAdapter<Map<String, Object>>(StudySentenceReviewFuture.this, R.layout.study_sentence_review_future_item_v4, items) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true); // 启用加载更多
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // 未到最后一页时加载下一页
                if (!isLastPage) {
                    // Passing false keeps the current page number, which the previous successful
                    // response already advanced.
                    loadData(false);
                }
            }
        });
    }

    private void initToolbarAndMore() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topMoreView = (ImageView) findViewById(R.id.topMore);
        topMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is given the current filter ids; a selection overwrites them and
                // reloads the list from page 1.
                final LessonFilterWindow2 filterWindow = new LessonFilterWindow2(StudySentenceReviewFuture.this, 3, textbookId, unitId, lessonId);
                filterWindow.togglePopup(getWindow().getDecorView());
                filterWindow.setOnSelectedListener(new LessonFilterWindow2.LessonSelectedListener() {
                    @Override
                    public void onSelected(String selectedTextbookId, String selectedUnitId, String selectedLessonId) {
                        filterWindow.dismiss();
                        textbookId = selectedTextbookId;
                        unitId = selectedUnitId;
                        lessonId = selectedLessonId;
                        loadData(true);
                    }
                });
            }
        });

        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private void bindItem(BaseAdapterHelper helper, Map<String, Object> item) {
        helper.setText(R.id.sentenceName, item.get("sentenceName") + "");
        helper.setText(R.id.sentenceTranslate, item.get("sentenceTranslate") + "");

        CircularProgressView mCircularProgressView = (CircularProgressView) helper.getView().findViewById(R.id.mCircularProgressView);
        // Numeric fields in the response map are cast to Double and truncated to int, e.g. 1.0
        // becomes 1.
        int isLaoji = (int) ((Double) item.get("isLaoji")).doubleValue();
        // A flagged sentence always shows 100% and a full ring, whatever its memoryStrength value.
        if (isLaoji == 1) {
            helper.setText(R.id.memoryStrength, "100%");
            mCircularProgressView.setProgress(100);
        } else {
            // e.g. memoryStrength 72.0 shows "72%" and sets the ring to 72.
            int memoryStrength = (int) ((Double) item.get("memoryStrength")).doubleValue();
            helper.setText(R.id.memoryStrength, memoryStrength + "%");
            mCircularProgressView.setProgress(memoryStrength);
        }

        helper.setText(R.id.studyTimeStr, item.get("studyTimeStr") + "");
        helper.setText(R.id.nextStudyTimeStr, item.get("nextStudyTimeStr") + "");
        helper.setText(R.id.taskTitle, item.get("taskTitle") + "");
    }

    private void loadData(final boolean state) {
        // A true state means a fresh query: pagination and the displayed rows are reset before
        // page 1 is requested.
        if (state) {
            page = 1;
            isLastPage = false;
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        // Only the first page of a query uses the full-screen loading state; later pages leave the
        // current rows visible.
        if (page == 1) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        // Captured per request so the callbacks below can tell whether a newer request has been
        // sent since.
        final int seq = ++requestSeq;
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studySentence/findReview"))
                .tag(this)
                .params("page", String.valueOf(page))
                .params("findType", 2)
                .params("textbookId", textbookId)
                .params("unitId", unitId)
                .params("lessonId", lessonId);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE).execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onFinish() {
                // A stale request must not stop the refresh or load-more animation that belongs to
                // the newer one.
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
                // A first-page error is shown in the load layout; for later pages null is passed
                // so the rows already loaded stay on screen.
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
                Resp<Map<String, Object>> body = response.body();
                if ("0".equals(body.getCode())) {
                    Map<String, Object> result = body.getData();
                    if (result != null && result.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // total_page drives pagination, e.g. with 3 pages the responses for pages
                        // 1 and 2 advance page to 2 and then 3, and the page 3 response marks the
                        // list finished.
                        int totalPage = (int) ((Double) result.get("total_page")).doubleValue();
                        ArrayList datas = (ArrayList) result.get("data");

                        if (datas != null && datas.size() > 0) {
                            adapter.addAll(datas);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty first page shows the empty state and returns before
                            // pagination is touched; an empty later page falls through to the
                            // total_page check.
                            if (page == 1) {
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                refreshLayout.finishRefresh();
                                return;
                            }
                        }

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
                    // Any code other than "0" is shown as a toast; the error state replaces the
                    // list only when the failed request was for page 1.
                    ToastUtils.showShortToast(context, body.getMsg());
                    if (page == 1) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }
            }
        });
    }

    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        // Retrying always restarts the query from page 1 with the current filter.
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
        setContentView(R.layout.study_sentence_review_future_v4);

        // All three init calls must run before loadData(true), which uses loadDataLayout, the
        // adapter and refreshLayout.
        initToolbarAndMore();
        initView();
        initListView();
        loadData(true);
    }
}
