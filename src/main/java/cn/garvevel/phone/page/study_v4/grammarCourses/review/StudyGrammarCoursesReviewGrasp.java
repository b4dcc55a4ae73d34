/*
 * Shows a paged list of grammar review entries fetched from studyGrammar/findReview, with
 * reviewType and pageTitle as the hooks a subclass overrides, as the today list does. onCreate
 * builds the toolbar and list, then loads page one. Pull-up loads the next page until the server's
 * total_page is reached, and the retry button of the loading layout reloads from page one. page
 * and lastPage are shared between loadData and its callback, which advances page only after a page
 * with rows arrives. Tapping a row opens ExamPagerResultVideoActivity for that row's grammar id.
 */
package cn.garvevel.phone.page.study_v4.grammarCourses.review;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.exam_v4.pager.result.ExamPagerResultVideoActivity;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 语法复习：已掌握的语法列表（studyGrammar/findReview, type 1）。A row opens the grammar point's
 * video.
 */
public class StudyGrammarCoursesReviewGrasp extends BaseActivity {

    /**
     * Whole-page state view: only a page-one request puts it into loading, empty or error, while
     * any page with rows sets success.
     */
    private LoadDataLayout loadDataLayout;
    private SmartRefreshLayout refreshLayout;
    private QuickAdapter<Map<String, Object>> adapter;
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * Next page to request, 1-based; it moves on only after a page with rows arrives below
     * total_page.
     */
    private int page = 1;
    /**
     * Set once the server returns no rows or the last page; load-more then does nothing until a
     * reload.
     */
    private boolean lastPage = false;

    /** The review type sent to the server, GrammarReviewFragment.TYPE_GRASP here. */
    protected int reviewType() {
        return GrammarReviewFragment.TYPE_GRASP;
    }

    protected String pageTitle() {
        return "已掌握语法";
    }

    private void initToolbar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(pageTitle());
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private void initList() {
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData(true);
            }
        });
        ListView listView = findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_grammar_courses_review_grasp_item_v4, dataList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                helper.setText(R.id.grammarName, "" + item.get("grammarName"));
                helper.setText(R.id.bookmark, "" + item.get("bookmark"));
                helper.setText(R.id.updateTime, "" + item.get("updateTime"));
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> item = adapter.getItem(position);
                Intent intent = new Intent(StudyGrammarCoursesReviewGrasp.this, ExamPagerResultVideoActivity.class);
                intent.putExtra("exam_pager_extra", 0);
                // Numbers in these maps arrive as Double, as the cast shows, so each is unboxed as
                // double and then narrowed to int.
                intent.putExtra("grammarThreeId", (int) (double) item.get("grammarId"));
                intent.putExtra("grammarTag", "" + item.get("grammarName"));
                startActivity(intent);
            }
        });
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // With lastPage set no request is made, so the page counter cannot run past the
                // server's last page.
                if (!lastPage) loadData(false);
            }
        });
    }

    private void loadData(boolean reload) {
        // A reload starts over: the counter, the end flag, the backing list and the adapter are
        // all reset, so rows from the old load are not kept.
        if (reload) {
            page = 1;
            lastPage = false;
            dataList.clear();
            adapter.clear();
        }
        // Only the first page covers the list with the loading view; later pages keep the rows
        // visible and rely on the footer.
        if (page == 1) loadDataLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyGrammar/findReview")).tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", reviewType())
                .params("page", String.valueOf(page))
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onFinish() {
                        // Both indicators are closed on every outcome, since the same request
                        // serves the first load and load-more.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // Page-one failures show on the load layout, which offers retry; later
                        // pages pass null, so the rows already loaded stay on screen.
                        handleRequestError(page == 1 ? loadDataLayout : null, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if (!"0".equals(resp.getCode())) {
                            ToastUtils.showShortToast(context, resp.getMsg());
                            if (page == 1) loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            return;
                        }
                        Map<String, Object> data = resp.getData();
                        List<Map<String, Object>> rows = data == null ? null : (List<Map<String, Object>>) data.get("data");
                        // An empty page ends paging; on page one it also shows the empty view, and
                        // on later pages the rows already shown remain.
                        if (rows == null || rows.isEmpty()) {
                            if (page == 1) loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            lastPage = true;
                            refreshLayout.setNoMoreData(true);
                            return;
                        }
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        dataList.addAll(rows);
                        // The full accumulated list replaces the adapter contents, so each page
                        // appends to what was shown before.
                        adapter.replaceAll(dataList);
                        // Example: total_page 3 with page 1 moves page to 2; at page 3 the limit
                        // is met, so paging stops without a further request.
                        if ((int) (double) data.get("total_page") <= page) {
                            lastPage = true;
                            refreshLayout.setNoMoreData(true);
                        } else {
                            page++;
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_grammar_courses_review_grasp_v4);
        initToolbar();
        initList();
        // true resets paging, so the first request is page 1 and shows the loading view.
        loadData(true);
    }
}
