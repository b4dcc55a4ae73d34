/*
 * Shows a paged, searchable list of finished exam papers and opens a result screen for the tapped
 * row. Refresh, retry and search call loadData(true); load-more calls loadData(false); a request
 * counter drops responses to requests made before the latest refresh. Loading starts at the end of
 * initViews, and an EventBus event with code 54 reloads the list from page 1.
 */
package cn.garvevel.phone.page.exam.pager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.exam_v4.pager.result.ExamPagerResultActivity;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.KeyboardUtil;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 已考试卷Fragment
 */
public class FinishedExamFragment extends BaseFragment {

    private View rootView;

    private EditText searchEdit;
    private AliFontIconView searchIcon;

    private LoadDataLayout loadLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;

    private QuickAdapter examAdapter;

    /**
     * Next page to request; it only advances after a page arrives while total_page has not been
     * reached.
     */
    private int page = 1;
    /**
     * Raised on every refresh. A response whose captured value no longer matches it belongs to an
     * older query and is ignored.
     */
    private int requestSeq = 0;
    /**
     * While true, the load-more listener sends nothing; loadData(true) resets it.
     */
    private boolean noMoreData = false;

    /**
     * Snapshot of the search box taken at refresh, so later pages of the same list use the same
     * title text.
     */
    private String keyword = "";

    private List<Map<String, Object>> examList = new ArrayList<>();

    private void initViews() {

        loadLayout = rootView.findViewById(R.id.mLoadDataLayout);
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData(true);
            }
        });

        listView = rootView.findViewById(R.id.mListView);

        View header = activity.getLayoutInflater().inflate(R.layout.top_search_v4, null);
        listView.addHeaderView(header);

        searchEdit = header.findViewById(R.id.seachMag);
        searchEdit.setHint("请输入试卷名称...");

        searchIcon = header.findViewById(R.id.toSearch);
        // Search only reloads with the current text; there is no separate filter to reset here.
        searchIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());

                loadData(true);
            }
        });

        examAdapter = new QuickAdapter<Map<String, Object>>(context, R.layout.exam_grammar_pager_end_item_v4, examList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(examAdapter);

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

        // Starts the first load as soon as the views exist. This needs rootView and the adapter to
        // be set up already, because the refresh listener calls loadData(true).
        refreshLayout.autoRefresh();
    }

    /**
     * Fills one row; any missing key shows as the text "null" because each value is joined onto an
     * empty string.
     */
    private void bindItem(BaseAdapterHelper helper, final Map<String, Object> item){
        helper.setText(R.id.examTitle, ""+item.get("examTitle"));
        helper.setText(R.id.score, ""+item.get("score"));
        helper.setText(R.id.examDuration, ""+item.get("examDurationStr"));
        helper.setText(R.id.scoreDetail, ""+item.get("scoreDetail"));
        helper.setText(R.id.examTime, ""+item.get("examTime"));
        helper.setText(R.id.actualDuration, ""+item.get("actualDurationStr"));
        // examSum is cast to Double and truncated, so a value of 12.0 shows as "12题".
        helper.setText(R.id.examSum, (int)((Double)item.get("examSum")).doubleValue()+"题");

        helper.setOnClickListener(R.id.toDetail, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ExamPagerResultActivity.class);
                intent.putExtra("exam_pager_extra", 6);
                // Copies the row's id into examId inside the adapter's own map, then passes that
                // whole map to ExamPagerResultActivity.
                item.put("examId", item.get("id"));
                intent.putExtra("dataMap", (Serializable) item);
                context.startActivity(intent);
            }
        });
    }

    /**
     * 数据请求
     */
    private void loadData(boolean refresh){

        // A refresh starts a new sequence, snapshots the keyword, returns to page 1 and empties
        // the list at once, so old rows never mix with the new query.
        if(refresh){
            requestSeq++;
            keyword = searchEdit.getText().toString();
            page = 1;
            noMoreData = false;
            examAdapter.clear();
            examAdapter.notifyDataSetChanged();
        }

        // Only the first page uses the full-screen loading state.
        if(page == 1){
            loadLayout.setStatus(LoadDataLayout.LOADING); // 加载中
        }
        final int seq = requestSeq;
        // The keyword is sent as examTitle, and status is always 1 for this list.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studentLaojiExam/garmmarList"))
                .tag(this)

                .params("page", String.valueOf(page))
                .params("examTitle", keyword)
                .params("status", 1)

                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {

                    // Runs after success or error, stale or not, so both the refresh header and
                    // the load-more footer stop.
                    @Override
                    public void onFinish() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        if (seq != requestSeq) {
                            return;
                        }

                        // On the first page the error goes through loadLayout; on later pages null
                        // is passed in its place.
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

                        // Any code other than "0" shows the server message, and on the first page
                        // it also sets the error state.
                        if("0".equals(resp.getCode())){
                            Map<String, Object> result = resp.getData();

                            if(result!=null && result.size()>0){
                                loadLayout.setStatus(LoadDataLayout.SUCCESS); // 正常显示

                                // total_page and data must be a Double and an ArrayList, or these
                                // casts throw.
                                int total_page = (int)((Double) result.get("total_page")).doubleValue();

                                ArrayList<Map<String, Object>> datas = (ArrayList<Map<String, Object>>)result.get("data");

                                if(datas!=null && datas.size()>0){
                                    examAdapter.addAll(datas);
                                    examAdapter.notifyDataSetChanged();
                                }else{
                                    // An empty first page shows the empty state, clears the search
                                    // box and returns before the paging check, so page stays 1.
                                    if(page == 1){
                                        loadLayout.setStatus(LoadDataLayout.EMPTY); // 无数据
                                        refreshLayout.finishRefresh();
                                        searchEdit.setText("");
                                        return;
                                    }
                                }

                                // Example: with total_page 2, page 1 moves page to 2, and loading
                                // page 2 then sets noMoreData so further load-more gestures send
                                // no request.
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

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews runs right after inflation because it looks up every view from rootView and
        // ends by starting the first load.
        rootView = inflater.inflate(R.layout.exam_grammar_pager_end_fragment_v4, null);
        initViews();
        return rootView;
    }

    // 事件码54：重新加载列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent messageEvent) {
        // Any other event code is ignored; code 54 reloads from page 1 using the text currently in
        // the search box.
        if(messageEvent.getCode() == 54){
            loadData(true);
        }
    }

}
