/*
 * Lists grammar course test records page by page. Each row shows a before test and an after test,
 * with buttons that open their results. A course picker sets studyCourseId, which every request
 * sends along with the page number. Picking a course, pulling to refresh, retrying and the lazy
 * first load all run loadData(true), while scrolling to the end runs loadData(false). Each reply
 * is checked against requestSeq so that only the latest request updates the rows, pageIndex and
 * noMoreData. A first page with no rows clears the picked course through resetFilter.
 */
package cn.garvevel.phone.page.exam;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.report_v4.course.CourseSelectWindow;
import cn.garvevel.phone.page.study_v4.grammarCourses.plan.StudyGrammarCoursesResult;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import cn.garvevel.phone.api.ApiEndpoints;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExamGrammarFragment extends LazyLoadFragment {

    private View rootView;
    private LoadDataLayout loadDataLayout;
    private LinearLayout bookMarkSelector;
    private TextView bookMarkText;
    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    private com.joanzapata.android.QuickAdapter adapter;

    /**
     * The page to fetch next, counted from 1. It advances only after a successful page that is not
     * the last.
     */
    private int pageIndex = 1;
    /**
     * Set when the loaded page equals total_page. It stops load-more until loadData(true) clears
     * it.
     */
    private boolean noMoreData = false;
    /**
     * Numbers each request. Callbacks whose number falls behind this value return at once.
     */
    private int requestSeq = 0;
    /**
     * Sent as the course filter. It is an empty string when no course has been picked or the
     * picked id is -1.
     */
    private String studyCourseId = "";
    /**
     * Only handed back to the picker window on its next open; requests don't send it.
     */
    private String textbookId = "";
    private String bookName = "";

    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

    /**
     * autoRefresh fires the refresh listener, so the lazy first load runs loadData(true) just like
     * a pull.
     */
    @Override
    protected void loadData() {
        refreshLayout.autoRefresh();
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.exam_grammar_fragment_v4, null);
        initBookSelector();
        initList();

        return rootView;
    }

    private void initBookSelector() {
        bookMarkText = rootView.findViewById(R.id.selectBookMark);
        bookMarkSelector = rootView.findViewById(R.id.toSelectBookMark);
        bookMarkSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new picker is built on every tap with the current textbookId. Its listener and
                // resetFilter are the only places the filter fields change.
                final CourseSelectWindow selectWindow = new CourseSelectWindow(activity, 4, textbookId);
                selectWindow.toggle(rootView);

                selectWindow.setOnSelectedListener(new CourseSelectWindow.OnCourseSelectedListener() {
                    @Override
                    public void onCourseSelected(Map<String, Object> dateMap) {
                        selectWindow.dismiss();

                        // Ids are expected as Doubles and cut to int text, e.g. 12.0 gives "12",
                        // while -1.0 gives an empty studyCourseId.
                        studyCourseId = (int) (double) (Double) dateMap.get("studyCourseId")==-1 ? "" : ""+(int) (double) (Double) dateMap.get("studyCourseId");
                        textbookId = ""+ (int) (double) (Double) dateMap.get("textbookId");
                        bookName = ""+ dateMap.get("bookName");
                        bookMarkText.setText(bookName);

                        // Every new pick starts again from page 1 with the rows cleared.
                        loadData(true);
                    }
                });
            }
        });
    }

    private void initList() {
        loadDataLayout = rootView.findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
               loadData(true);
            }
        });
        listView = rootView.findViewById(R.id.mListView);
        adapter = new com.joanzapata.android.QuickAdapter<Map<String, Object>>(context, R.layout.exam_grammar_item_v4, dataList) {
            @Override
            protected void convert(com.joanzapata.android.BaseAdapterHelper helper, final Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(final com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                loadData(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                // After the last page, load-more is ignored until a fresh query resets noMoreData.
                if(!noMoreData){
                    loadData(false);
                }
            }
        });
    }

    /**
     * Fills the row's text fields and sets up the two test buttons. Missing keys show as the text
     * null through string concatenation.
     */
    private void bindItem(com.joanzapata.android.BaseAdapterHelper helper, final Map<String, Object> item) {
        helper.setText(R.id.examTitle, "" + item.get("examTitle"));

        helper.setText(R.id.beforeExamTime, "" + item.get("beforeExamTime"));
        helper.setText(R.id.beforeScoreDetail, ""+item.get("beforeScoreDetail"));
        helper.setText(R.id.beforeEndExamTime, ""+item.get("beforeEndExamTime"));

        helper.setText(R.id.afterExamTime, "" + item.get("afterExamTime"));
        helper.setText(R.id.afterScoreDetail, ""+item.get("afterScoreDetail"));
        helper.setText(R.id.afterEndExamTime, ""+item.get("afterEndExamTime"));

        helper.setText(R.id.toBeforeExam, "学前测试："+item.get("beforeScore")+"分");
        // beforeExamId must be present as a Double, or the unboxing cast fails; 0 means there is
        // no before test. Both branches set the background and the listener because list rows are
        // recycled, and a reused view would otherwise keep another row's click action.
        if((int) (double) (Double) item.get("beforeExamId") == 0){
            helper.setBackgroundRes(R.id.toBeforeExam, R.drawable.bg_btn_gray_rect);
            helper.setOnClickListener(R.id.toBeforeExam, null);
        }else {
            helper.setBackgroundRes(R.id.toBeforeExam, R.drawable.bg_btn_green_rect);
            helper.setOnClickListener(R.id.toBeforeExam, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StudyGrammarCoursesResult.class);
                    // planExamId is written onto the row map itself, so the map carries the id of
                    // whichever button was tapped last. examType 0 goes with the before test.
                    item.put("planExamId", item.get("beforeExamId"));
                    intent.putExtra("dataMap", (Serializable) item);
                    intent.putExtra("examType", 0);
                    intent.putExtra("showJidou", false);
                    context.startActivity(intent);
                }
            });
        }

        helper.setText(R.id.toAfterExam, "学后测试："+item.get("afterScore")+"分");
        // Same rule as the before button, keyed on afterExamId.
        if((int) (double) (Double) item.get("afterExamId") == 0){
            helper.setBackgroundRes(R.id.toAfterExam, R.drawable.bg_btn_gray_rect);
            helper.setOnClickListener(R.id.toAfterExam, null);
        }else {
            helper.setBackgroundRes(R.id.toAfterExam, R.drawable.bg_btn_green_rect);
            helper.setOnClickListener(R.id.toAfterExam, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StudyGrammarCoursesResult.class);
                    // This button sends examType 2 and starts the activity through the fragment,
                    // not the context.
                    item.put("planExamId", item.get("afterExamId"));
                    intent.putExtra("dataMap", (Serializable) item);
                    intent.putExtra("examType", 2);
                    intent.putExtra("showJidou", false);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Returns the picker to no selection and shows the placeholder text, so the next request sends
     * an empty studyCourseId.
     */
    private void resetFilter() {
        studyCourseId = "";
        textbookId = "";
        bookName = "";

        bookMarkText.setText("请选择课程...");
    }

    /**
     * When state is true, the method goes back to page 1 and clears the rows. When it is false, it
     * requests the already-advanced pageIndex with the current filter.
     */
    private void loadData(boolean state) {
        if(state){
            pageIndex = 1;
            noMoreData = false;

            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        // The full-screen loading state is shown only when the page to fetch is the first.
        if(pageIndex==1){
            // loading
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        final String url = ApiEndpoints.buildApiUrl("studyGrammarReport/examList");

        // A new number makes any pending reply stale. For example, picking a course while page 2
        // is loading drops the page-2 reply.
        final int seq = ++requestSeq;
        // Only page and studyCourseId are sent. NO_CACHE sends every call to the network, and
        // tag(this) files the request under this fragment.
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(url)
                .tag(this)
                .params("page", String.valueOf(pageIndex))
                .params("studyCourseId", studyCourseId)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);

        request.execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
            @Override
            public void onFinish() {
                if(seq != requestSeq){
                    return;
                }
                // Both spinners are stopped because the request may have come from either a
                // refresh or a load-more.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                if(seq != requestSeq){
                    return;
                }
                // Only a failed first page hands over the status layout. A later page passes null
                // and keeps the rows already shown.
                if(pageIndex==1){
                    handleRequestError(loadDataLayout, response);
                }else {
                    handleRequestError(null, response);
                }
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                if(seq != requestSeq){
                    return;
                }
                Resp<Map<String, Object>> resp = response.body();

                // A code of "0" means success; any other code shows the server message.
                if("0".equals(resp.getCode())) {
                    Map<String, Object> retMap = resp.getData();
                    if(retMap!=null && retMap.size()>0){
                        // content loaded
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // total_page is expected as a Double and cut to int, e.g. 2.0 becomes 2.
                        int totalPage = (int) ((double) (Double) retMap.get("total_page"));

                        ArrayList l = (ArrayList) retMap.get("data");
                        if (l != null && l.size() > 0) {
                            adapter.addAll(l);
                            adapter.notifyDataSetChanged();
                        }else {
                            // With no rows on page 1, the empty state is shown and the course
                            // filter is cleared, so the next refresh lists without a filter.
                            // Returning early skips the page bookkeeping below.
                            if(pageIndex==1){
                                // nothing to show
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                refreshLayout.finishRefresh();
                                resetFilter();
                                return;
                            }
                        }

                        // Example with total_page 2: page 1 moves pageIndex to 2 and keeps
                        // load-more open. Page 2 then matches, so it sets noMoreData and tells the
                        // footer nothing is left.
                        if(totalPage == pageIndex){
                            noMoreData = true;
                            refreshLayout.finishRefresh();
                            refreshLayout.setNoMoreData(true);
                        }else {
                            pageIndex++;
                            refreshLayout.setNoMoreData(false);
                        }
                    }
                }else {
                    // The server's message is toasted. Only page 1 also switches to the error
                    // state, whose retry runs a fresh query.
                    ToastUtils.showShortToast(context, resp.getMsg());
                    if(pageIndex==1){
                        // request failed
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }
            }
        });
    }
}
