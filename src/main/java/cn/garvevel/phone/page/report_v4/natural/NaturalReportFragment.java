/*
 * Lists natural-phonics reports page by page for the chosen textbook. loadReportList is the single
 * loader. A first load (lazy start, retry, pull-to-refresh or a new textbook) resets paging and
 * clears the list, while load-more fetches the next page until total_page is reached. Each request
 * takes a new sequence number, and callbacks of an older request are ignored, so a late reply
 * cannot overwrite a newer one. Tapping a row opens the transcript for that report's id.
 */
package cn.garvevel.phone.page.report_v4.natural;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.report_v4.course.CourseSelectWindow;
import cn.garvevel.phone.page.study_v4.natural.StudyNaturalStudyTranscript;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 自然拼读报告列表：按教材筛选，点击一条报告打开它的成绩单
 */
public class NaturalReportFragment extends LazyLoadFragment {
    private View contentView;
    private TextView bookMarkText;
    private LoadDataLayout loadDataLayout;
    private QuickAdapter<Map<String, Object>> adapter;
    private SmartRefreshLayout refreshLayout;

    /**
     * The next page to request, starting at 1 and raised only after a page loads successfully.
     */
    private int page = 1;
    /**
     * Set from total_page after each page. Load-more does nothing while it is true, and a first
     * load clears it.
     */
    private boolean isLastPage = false;
    /**
     * Raised for every request; a callback holding a different value belongs to an older request
     * and returns early.
     */
    private int requestSeq = 0;
    /**
     * "-1" means no textbook is chosen, and it is then sent as an empty textbookId.
     */
    private String textbookId = "-1";

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.report_oral_fragment_v4, null);
        loadDataLayout = (LoadDataLayout) contentView.findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int loadStatus) {
                // Retry starts over at page 1.
                loadReportList(true);
            }
        });
        adapter = new QuickAdapter<Map<String, Object>>(context, R.layout.report_natural_fragment_item_v4, new ArrayList<Map<String, Object>>()) {
            @Override
            protected void convert(BaseAdapterHelper helper, final Map<String, Object> data) {
                helper.setText(R.id.bookmark, data.get("bookmark") + "");
                helper.setText(R.id.studyTimeStr, data.get("studyTimeStr") + "");
                // Numbers in an untyped Gson map arrive as Double, hence the cast to double before
                // int. A score of 87.0 shows as "87分", and 87.9 also shows 87 because the fraction
                // is cut. A missing score throws NullPointerException on unboxing.
                helper.setText(R.id.score, (int) (double) data.get("score") + "分");
                helper.setOnClickListener(R.id.toDetail, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, StudyNaturalStudyTranscript.class);
                        // The same conversion applies here: a reportId of 123.0 is passed as the
                        // string "123".
                        intent.putExtra("reportId", "" + (int) (double) data.get("reportId"));
                        startActivity(intent);
                    }
                });
            }
        };
        ((ListView) contentView.findViewById(R.id.mListView)).setAdapter(adapter);
        refreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refresh) {
                loadReportList(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refresh) {
                // Once the last page has loaded, load-more requests nothing, and setNoMoreData in
                // onSuccess also stops the footer.
                if (!isLastPage) {
                    loadReportList(false);
                }
            }
        });
        bookMarkText = (TextView) contentView.findViewById(R.id.selectBookMark);
        contentView.findViewById(R.id.toSelectBookMark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creates a new window on each tap and gives it the current textbookId.
                final CourseSelectWindow window = new CourseSelectWindow(activity, 9, textbookId);
                window.toggle(contentView);
                window.setOnSelectedListener(new CourseSelectWindow.OnCourseSelectedListener() {
                    @Override
                    public void onCourseSelected(Map<String, Object> course) {
                        window.dismiss();
                        // For example, a textbookId of 5.0 becomes "5", which replaces "-1" and is
                        // then sent as the filter from page 1.
                        textbookId = "" + (int) (double) course.get("textbookId");
                        bookMarkText.setText("" + course.get("bookName"));
                        loadReportList(true);
                    }
                });
            }
        });
        return contentView;
    }

    @Override
    protected void loadData() {
        // The lazy start loads from page 1 with an empty list.
        loadReportList(true);
    }

    private void loadReportList(boolean isFirstLoad) {
        if (isFirstLoad) {
            page = 1;
            isLastPage = false;
            adapter.clear();
            // LOADING is shown only on first loads; load-more keeps the list visible.
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        // Pre-increment: the first request gets 1. A refresh during a load-more then takes 2, and
        // the load-more's callbacks, still holding 1, return early.
        final int seq = ++requestSeq;
        OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyNaturalPhonics/list"))
                .tag(this)
                .params("page", String.valueOf(page))
                .params("textbookId", !"-1".equals(textbookId) ? textbookId : "")
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onFinish() {
                        // A stale request leaves the indicators alone; the newer request's
                        // onFinish stops them.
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
                        // Errors on page 1 go to the load layout, while later pages pass null and
                        // keep the rows already shown.
                        handleRequestError(page == 1 ? loadDataLayout : null, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        Resp<Map<String, Object>> resp = response.body();
                        // A non-zero code or missing data shows msg, and only a first page
                        // switches the layout to ERROR.
                        if (!"0".equals(resp.getCode()) || resp.getData() == null) {
                            ToastUtils.showShortToast(context, resp.getMsg());
                            if (page == 1) {
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                            return;
                        }
                        Map<String, Object> data = resp.getData();
                        List<Map<String, Object>> dataList = (List<Map<String, Object>>) data.get("data");
                        // An empty first page shows EMPTY and leaves paging as it is. On later
                        // pages an empty or missing list falls through to the paging step.
                        if (page == 1 && (dataList == null || dataList.isEmpty())) {
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            return;
                        }
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        if (dataList != null) {
                            adapter.addAll(dataList);
                        }
                        // With total_page 3: page 3 gives true and no more data, while page 2
                        // gives false and page then becomes 3. A total_page of 0 with a non-empty
                        // first page also counts as last, since 0 <= 1.
                        isLastPage = (int) (double) data.get("total_page") <= page;
                        refreshLayout.setNoMoreData(isLastPage);
                        // Advanced only on success, so a failed load-more asks for the same page
                        // again.
                        page++;
                    }
                });
    }
}
