/*
 * Shows a searchable, paged list of finished phrase quizzes, with scores and timings, from the
 * studentLaojiExam/phraseList endpoint, requested with status 1. Tapping a row opens
 * StudyExamResultActivity. initViews wires the search header, adapter and refresh layout, and
 * autoRefresh triggers the first loadData(true). pageNo, isLastPage, keyword and requestSeq are
 * shared between the listeners and the network callbacks: a fresh load resets them and outdates
 * any reply still in flight, while load-more advances pageNo until total_page is reached.
 */
package cn.garvevel.phone.page.phraseexam;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamResultActivity;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.KeyboardUtil;
import cn.garvevel.phone.util.ToastUtils;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 单词短语测验 - 已考试卷
 */
public class PhraseResultFragment extends BaseFragment {

    private View rootView;
    private EditText searchInput;
    private AliFontIconView searchButton;

    private LoadDataLayout dataLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private QuickAdapter adapter;

    // 分页参数
    private int pageNo = 1;
    /**
     * Bumped by each fresh load. A callback whose captured value differs is discarded, so a slow
     * reply to an earlier search can't add rows to a newer list.
     */
    private int requestSeq = 0;
    /**
     * Stops load-more requests once the page equal to total_page has loaded; cleared only by a
     * fresh load.
     */
    private boolean isLastPage = false;

    /**
     * Taken from the search box only on fresh loads, so later pages use the same filter.
     */
    private String keyword = "";

    /**
     * Rows handed to the QuickAdapter; the fragment changes them only through adapter.clear and
     * adapter.addAll.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();


    /**
     * 初始化视图
     */
    private void initViews() {

        // Must run after rootView is inflated, since every lookup goes through it; onCreateView
        // calls it straight after inflating.
        dataLayout = rootView.findViewById(R.id.mLoadDataLayout);
        dataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                loadData(true);
            }
        });

        listView = (ListView) rootView.findViewById(R.id.mListView);
        //search bar
        View head = activity.getLayoutInflater().inflate(R.layout.top_search_v4, null);
        // Added before setAdapter, as ListView requires on older platform versions.
        listView.addHeaderView(head);
        searchInput = (EditText) head.findViewById(R.id.seachMag);
        searchInput.setHint("请输入试卷名称...");
        searchButton = (AliFontIconView) head.findViewById(R.id.toSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());
                loadData(true);
            }
        });

        // Each row uses exam_phrase_pager_end_item_v4 and is filled by bindItem.
        adapter = new QuickAdapter<Map<String, Object>>(context, R.layout.exam_phrase_pager_end_item_v4, dataList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                loadData(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // On the last page pageNo was not advanced, so another load would fetch and append
                // that page again.
                if (!isLastPage) {
                    loadData(false);
                }
            }
        });
        // autoRefresh fires the refresh listener, which requests page 1 through loadData(true).
        refreshLayout.autoRefresh();
    }

    private void bindItem(final BaseAdapterHelper helper, final Map<String, Object> item) {
        helper.setText(R.id.examTitle, "" + item.get("examTitle"));
        // Each text value is joined to "", so a missing key shows as "null" rather than throwing.
        helper.setText(R.id.score, "" + item.get("score"));
        helper.setText(R.id.examDuration, "" + item.get("examDurationStr"));
        helper.setText(R.id.scoreDetail, "" + item.get("scoreDetail"));
        helper.setText(R.id.examTime, "" + item.get("examTime"));
        helper.setText(R.id.actualDuration, "" + item.get("actualDurationStr"));
        // examSum is expected as a boxed Double, e.g. 30.0 shows as "30题"; a missing value throws
        // on unboxing.
        helper.setText(R.id.examSum, ((int) ((double) item.get("examSum"))) + "题");
        helper.setOnClickListener(R.id.toDetail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StudyExamResultActivity.class);
                // Writes "examId" into the same map the adapter shows, so the row keeps the key
                // afterwards.
                item.put("examId", item.get("id"));
                // Passed under "dataMap", which requires the map to be Serializable at run time,
                // along with study_type 5 and pager_type 2.
                intent.putExtra("dataMap", (Serializable) item);
                intent.putExtra("study_type", 5);
                intent.putExtra("pager_type", 2);
                startActivity(intent);
            }
        });
    }

    /**
     * Example with total_page 1: the fresh load fetches page 1, pageNo already equals total_page,
     * so isLastPage is set, the footer shows no more data and pageNo stays 1.
     */
    private void loadData(boolean firstLoad) {
        if (firstLoad) {
            requestSeq++;
            keyword = searchInput.getText().toString();
            pageNo = 1;
            isLastPage = false;
            // Clears old rows as soon as a fresh load starts, even if the request then fails.
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        if (pageNo == 1) {
            dataLayout.setStatus(LoadDataLayout.LOADING);
        }
        final int seq = requestSeq;
        com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studentLaojiExam/phraseList"))
                .tag(this)
                .params("page", String.valueOf(pageNo))
                .params("examTitle", keyword)
                .params("status", 1)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onFinish() {
                        // Ends both animations after every reply, including stale ones.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // Only first-page failures give handleRequestError the status layout.
                        if (pageNo == 1) {
                            handleRequestError(dataLayout, response);
                        } else {
                            handleRequestError(null, response);
                        }
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        if (seq != requestSeq) {
                            return;
                        }

                        Resp<Map<String, Object>> resp = response.body();

                        // Any other code shows resp.getMsg() as a toast and, on page 1, the error
                        // state.
                        if ("0".equals(resp.getCode())) {

                            Map<String, Object> resultMap = resp.getData();
                            if (resultMap != null && resultMap.size() > 0) {
                                dataLayout.setStatus(LoadDataLayout.SUCCESS);

                                // total_page arrives as a Double and is truncated, e.g. 4.0
                                // becomes 4; it is read before the rows are checked.
                                int totalPage = (int) ((double) resultMap.get("total_page"));

                                List<Map<String, Object>> data = (ArrayList<Map<String, Object>>) resultMap.get("data");
                                if (data != null && data.size() > 0) {
                                    adapter.addAll(data);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    if (pageNo == 1) {
                                        // 第一页 没有查询到数据
                                        dataLayout.setStatus(LoadDataLayout.EMPTY);
                                        refreshLayout.finishRefresh();
                                        // Clearing the box means the next fresh load searches with
                                        // an empty examTitle.
                                        searchInput.setText("");
                                        return;
                                    }
                                }

                                // 是否为最后一页数据
                                if (totalPage == pageNo) {
                                    isLastPage = true;
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(true);
                                    return;
                                }

                                // A later page with no rows also reaches here and advances pageNo.
                                pageNo++;
                                refreshLayout.setNoMoreData(false);
                            } else if (pageNo == 1) {
                                dataLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                            if (pageNo == 1) {
                                dataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, and initViews then looks up every view inside it.
        rootView = inflater.inflate(R.layout.exam_phrase_pager_end_fragment_v4, null);
        initViews();
        return rootView;
    }
}
