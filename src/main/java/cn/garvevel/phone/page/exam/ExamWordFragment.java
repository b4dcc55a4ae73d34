/*
 * Shows a paged list of word exam records that can be searched and filtered, where each row has a
 * before-test button and an after-test button that open a result screen. Pull-to-refresh, retry,
 * the search icon and a filter selection all call loadData(true), which clears the list and starts
 * again at page 1. Load-more calls loadData(false) to append the next page. The page counter,
 * keyword, filter ids and requestSeq are shared between these entry points and the network
 * callbacks, and a callback changes state only while its captured sequence still matches.
 * initViews must run before any load, because loadData reads searchEdit, loadLayout and the
 * adapter.
 */
package cn.garvevel.phone.page.exam;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.LessonFilterWindow2;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamResultActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamSiweiResultActivity;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.KeyboardUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 单词考试Fragment
 */
public class ExamWordFragment extends LazyLoadFragment {

    private View rootView;

    private EditText searchEdit;
    private AliFontIconView searchIcon;

    private LoadDataLayout loadLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;

    private QuickAdapter wordAdapter;

    /**
     * Next page to request; it starts at 1 and only advances after a page arrives while total_page
     * has not been reached.
     */
    private int page = 1;
    /**
     * Raised on every refresh, and each request captures the current value so that responses to
     * requests started before the latest refresh can be dropped. Example: a refresh raises it from
     * 3 to 4, so a late response that captured 3 is ignored.
     */
    private int requestSeq = 0;
    /**
     * Set once the last page has loaded; while it is true the load-more listener sends no request,
     * and a refresh clears it.
     */
    private boolean noMoreData = false;

    /**
     * Search text is copied here at refresh time, so later load-more pages keep the same keyword
     * even if the box is edited in the meantime.
     */
    private String keyword = "";

    /**
     * Book, unit and lesson selection, sent with every request; resetFilter sets all three back to
     * empty strings.
     */
    private String textbookId = "";
    private String unitId = "";
    private String lessonId = "";

    private List<Map<String, Object>> wordList = new ArrayList<>();

    /**
     * Called when a search runs with an empty box and when a first page comes back with no rows.
     */
    private void resetFilter() {
        textbookId = "";
        unitId = "";
        lessonId = "";
    }

    private void initViews() {

        loadLayout = rootView.findViewById(R.id.mLoadDataLayout);
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData(true);
            }
        });

        listView = rootView.findViewById(R.id.mListView);

        // The search bar is added as a list header, so it scrolls with the rows and takes position
        // 0 in the ListView.
        View header = activity.getLayoutInflater().inflate(R.layout.top_search_v4, null);
        listView.addHeaderView(header);

        searchEdit = header.findViewById(R.id.seachMag);
        searchEdit.setHint("请输入课程名称...");

        searchIcon = header.findViewById(R.id.toSearch);
        searchIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());

                // An empty search box also drops the book, unit and lesson filter, so searching
                // with no text returns to the unfiltered list; with text, the current filter stays
                // and narrows the search.
                if(TextUtils2.isEmpty(searchEdit.getText().toString())){
                    resetFilter();
                }
                loadData(true);
            }
        });

        LinearLayout filterIcon = header.findViewById(R.id.toFilter);
        filterIcon.setVisibility(View.VISIBLE);
        filterIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());

                // A new window is built on each tap and seeded with the current three ids.
                LessonFilterWindow2 filter = new LessonFilterWindow2(activity, 1, textbookId, unitId, lessonId);
                filter.togglePopup(activity.getWindow().getDecorView());

                // Choosing an entry closes the window, stores the new ids and reloads from page 1.
                // The callback's parameter names shadow the fields, which is why the
                // ExamWordFragment.this qualifiers are needed.
                filter.setOnSelectedListener(new LessonFilterWindow2.LessonSelectedListener(){
                    @Override
                    public void onSelected(String bookId, String unitId, String lessonId) {
                        filter.dismiss();
                        textbookId = bookId;
                        ExamWordFragment.this.unitId = unitId;
                        ExamWordFragment.this.lessonId = lessonId;
                        loadData(true);
                    }
                });
            }
        });

        wordAdapter = new QuickAdapter<Map<String, Object>>(context, R.layout.exam_word_item_v4, wordList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(wordAdapter);

        // Refresh and load-more both go through loadData. Load-more is skipped once noMoreData is
        // set.
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener(){

            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                loadData(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener(){

            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                if(!noMoreData){
                    loadData(false);
                }
            }
        });
    }

    /**
     * Fills one row from the server map, and a missing key shows as the text "null" because each
     * value is joined onto an empty string. Each exam id is cast to Double and truncated to int;
     * an id of 0 turns its button grey and removes its click action.
     */
    private void bindItem(BaseAdapterHelper helper, final Map<String, Object> item){
        helper.setText(R.id.examScope, ""+item.get("examScope"));

        helper.setText(R.id.beforeExamTime, ""+item.get("beforeExamTime"));
        helper.setText(R.id.beforeScoreDetail, ""+item.get("beforeScoreDetail"));
        helper.setText(R.id.beforeEndExamTime, ""+item.get("beforeEndExamTime"));

        helper.setText(R.id.afterExamTime, ""+item.get("afterExamTime"));
        helper.setText(R.id.afterScoreDetail, ""+item.get("afterScoreDetail"));
        helper.setText(R.id.afterEndExamTime, ""+item.get("afterEndExamTime"));

        helper.setText(R.id.toBeforeExam, "学前测试："+item.get("beforeScore")+"分");
        int beforeExamId = (int) ((Double) item.get("beforeExamId")).doubleValue();
        if(beforeExamId == 0){
            helper.setBackgroundRes(R.id.toBeforeExam, R.drawable.bg_btn_gray_rect);
            // Rows are recycled, so the listener has to be cleared here or a reused row would keep
            // the click action of an earlier item.
            helper.setOnClickListener(R.id.toBeforeExam, null);
        }else{
            helper.setBackgroundRes(R.id.toBeforeExam, R.drawable.bg_btn_green_rect);
            helper.setOnClickListener(R.id.toBeforeExam, new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // examType 2 opens StudyExamSiweiResultActivity with study_type 1, and any
                    // other value opens StudyExamResultActivity with study_type 0. pager_type is 0
                    // for the before test and 1 for the after test.
                    int examType = (int)((Double)item.get("examType")).doubleValue();

                    if(examType == 2){
                        Intent intent = new Intent(context, StudyExamSiweiResultActivity.class);

                        // The before-test id is copied into the item's examId key before the whole
                        // map is passed on. This writes into the same map the adapter holds, so
                        // examId changes on every tap.
                        item.put("examId", item.get("beforeExamId"));
                        intent.putExtra("dataMap", (Serializable) item);
                        intent.putExtra("study_type", 1);
                        intent.putExtra("pager_type", 0);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(context, StudyExamResultActivity.class);

                        item.put("examId", item.get("beforeExamId"));
                        intent.putExtra("dataMap", (Serializable) item);
                        intent.putExtra("study_type", 0);
                        intent.putExtra("pager_type", 0);
                        startActivity(intent);
                    }
                }
            });
        }

        helper.setText(R.id.toAfterExam, "学后测试："+item.get("afterScore")+"分");
        int afterExamId = (int) ((Double) item.get("afterExamId")).doubleValue();
        if(afterExamId == 0){
            helper.setBackgroundRes(R.id.toAfterExam, R.drawable.bg_btn_gray_rect);
            helper.setOnClickListener(R.id.toAfterExam, null);
        }else{
            helper.setBackgroundRes(R.id.toAfterExam, R.drawable.bg_btn_green_rect);
            helper.setOnClickListener(R.id.toAfterExam, new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    int examType = (int)((Double)item.get("examType")).doubleValue();

                    if(examType == 2){
                        Intent intent = new Intent(context, StudyExamSiweiResultActivity.class);

                        // Same as the before button, except that examId takes afterExamId and
                        // pager_type is 1.
                        item.put("examId", item.get("afterExamId"));
                        intent.putExtra("dataMap", (Serializable) item);
                        intent.putExtra("study_type", 1);
                        intent.putExtra("pager_type", 1);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(context, StudyExamResultActivity.class);

                        item.put("examId", item.get("afterExamId"));
                        intent.putExtra("dataMap", (Serializable) item);
                        intent.putExtra("study_type", 0);
                        intent.putExtra("pager_type", 1);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * 数据请求
     */
    private void loadData(boolean refresh){

        // A refresh starts a new sequence, snapshots the keyword, goes back to page 1 and empties
        // the list at once, so rows from the old query never mix with rows from the new one.
        if(refresh){
            requestSeq++;
            keyword = searchEdit.getText().toString();
            page = 1;
            noMoreData = false;
            wordAdapter.clear();
            wordAdapter.notifyDataSetChanged();
        }

        // Only the first page shows the full-screen loading state; later pages use the load-more
        // footer.
        if(page == 1){
            loadLayout.setStatus(LoadDataLayout.LOADING); // 加载中
        }
        // Captured for each request so that onError and onSuccess can check whether the response
        // is stale.
        final int seq = requestSeq;
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWordExam/list"))
                .tag(this)

                .params("page", String.valueOf(page))
                .params("bookmark", keyword)
                .params("textbookId", textbookId)
                .params("unitId", unitId)
                .params("lessonId", lessonId)

                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {

                    // Runs after both success and error, whether or not the response is stale, so
                    // the refresh header and the load-more footer stop in every case.
                    @Override
                    public void onFinish() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        // A stale response is ignored so that it cannot change the list or the
                        // status of a newer query.
                        if (seq != requestSeq) {
                            return;
                        }

                        // On the first page loadLayout is passed so the error can show there; on
                        // later pages null is passed instead.
                        if(page == 1){
                            handleRequestError(loadLayout, response);
                        }else{
                            handleRequestError(null, response);
                        }
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        if (seq != requestSeq) {
                            return;
                        }

                        Resp<Map<String, Object>> resp = response.body();

                        // "0" is the only code treated as success; any other code shows the server
                        // message, and on the first page it also sets the error state.
                        if("0".equals(resp.getCode())){
                            Map<String, Object> result = resp.getData();

                            // An empty or null data map leaves the list unchanged; on the first
                            // page it shows the empty state.
                            if(result!=null && result.size()>0){
                                loadLayout.setStatus(LoadDataLayout.SUCCESS); // 正常显示

                                // total_page is cast to Double and truncated, and data is cast to
                                // ArrayList, so the response must hold both in those forms.
                                int total_page = (int)((Double) result.get("total_page")).doubleValue();

                                ArrayList<Map<String, Object>> datas = (ArrayList<Map<String, Object>>)result.get("data");

                                if(datas!=null && datas.size()>0){
                                    wordAdapter.addAll(datas);
                                    wordAdapter.notifyDataSetChanged();
                                }else{
                                    // An empty first page shows the empty state, clears the search
                                    // box and the filter, and returns before the paging check, so
                                    // page stays 1. An empty later page falls through to the
                                    // paging check.
                                    if(page == 1){
                                        loadLayout.setStatus(LoadDataLayout.EMPTY); // 无数据
                                        refreshLayout.finishRefresh();
                                        searchEdit.setText("");
                                        resetFilter();
                                        return;
                                    }
                                }

                                // Example: with total_page 3, loading page 1 moves page to 2 and
                                // loading page 2 moves it to 3. Loading page 3 then sets
                                // noMoreData, so further load-more gestures send no request.
                                if(total_page == page){
                                    noMoreData = true;
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(true);
                                }else{
                                    page++;
                                    refreshLayout.setNoMoreData(false);
                                }
                            } else if (page == 1) {
                                loadLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        }else{
                            ToastUtils.showShortToast(context, resp.getMsg());
                            if(page == 1){
                                loadLayout.setStatus(LoadDataLayout.ERROR); // 出错
                            }
                        }
                    }
                });
    }

    /**
     * Base-class load hook. autoRefresh starts the refresh animation and fires the refresh
     * listener, which calls loadData(true).
     */
    @Override
    protected void loadData() {
        refreshLayout.autoRefresh();
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                  @Nullable Bundle savedInstanceState) {
        // initViews needs rootView to be assigned first, because it looks up every view from it.
        rootView = inflater.inflate(R.layout.exam_word_fragment_v4, null);
        initViews();
        return rootView;
    }
}
