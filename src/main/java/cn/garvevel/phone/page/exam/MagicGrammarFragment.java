/*
 * Lists magic grammar exam records from the studyMagicGrammarExam/list endpoint, one server page
 * at a time, with a title search. createContentView inflates the layout and builds the views and
 * adapter; the lazy-load hook loadData() starts an automatic refresh, which calls loadData(true).
 * A refresh, search or retry clears the list and asks for page 1 with the current box text.
 * Load-more appends the next page with the same keyword. requestSeq lets only the newest request
 * change the list. Tapping a row opens ExamPagerResultActivity with that row's map.
 */
package cn.garvevel.phone.page.exam;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.Nullable;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.exam_v4.pager.result.ExamPagerResultActivity;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.KeyboardUtil;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 魔法语法
 */
public class MagicGrammarFragment extends LazyLoadFragment {

    private View rootView;

    private LoadDataLayout loadDataLayout;
    private ListView listView;
    private SmartRefreshLayout refreshLayout;

    private EditText searchInput;
    private AliFontIconView searchButton;

    /**
     * Backed by dataList: refresh clears it and successful responses append to it, so the list
     * always shows the pages loaded so far.
     */
    private QuickAdapter adapter;
    /**
     * Holds the page to request next. It starts at 1, is reset by a refresh and goes up only after
     * a successful page that is not the last one.
     */
    private int pageNum = 1;
    private boolean isLastPage = false;

    private String searchKeyword = "";
    /**
     * Bumped on every request. Only the response of the latest request is applied.
     */
    private int requestSeq = 0;
    /**
     * Rows are raw JSON maps; bindItem reads them by key.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();

    /**
     * 初使化各个组件事件
     */
    private void initViews() {
        loadDataLayout = rootView.findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int currLoadStatus) {
                loadData(true);
            }
        });

        listView = rootView.findViewById(R.id.mListView);

        // The search bar is a list header, so it scrolls together with the rows.
        View topView = activity.getLayoutInflater().inflate(R.layout.top_search_v4,null);
        listView.addHeaderView(topView);

        searchInput = topView.findViewById(R.id.seachMag);
        searchInput.setHint("请输入试卷名称...");

        searchButton = topView.findViewById(R.id.toSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before reloading; the reload reads the box because it is
                // a refresh.
                KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());
                loadData(true);
            }
        });

        adapter = new QuickAdapter<Map<String,Object>>(context,R.layout.exam_magic_grammar_item_v4,dataList) {

            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper,item);
            }
        };

        listView.setAdapter(adapter);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(final com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                loadData(true); // 下拉刷新
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                // 上拉加载更多
                if(!isLastPage) {
                    loadData(false);
                }
            }
        });
    }

    /**
     * 绑定每个列表项
     */
    private void bindItem(BaseAdapterHelper helper, final Map<String, Object> item) {
        // Each value is joined with an empty string, so a missing key shows as the text "null".
        helper.setText(R.id.examTitle,item.get("examTitle") + "");
        helper.setText(R.id.score,item.get("score") + "");
        helper.setText(R.id.actualDuration,item.get("actualDuration") + "");
        helper.setText(R.id.scoreDetail,item.get("scoreDetail") + "");

        helper.setText(R.id.examTime,item.get("examTime") + "");

        helper.setOnClickListener(R.id.toDetail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it1 = new Intent(context, ExamPagerResultActivity.class);
                it1.putExtra("exam_pager_extra", 4);

                // Copies the row's id under examId in the same map the adapter holds before it is
                // sent.
                item.put("examId",item.get("id"));

                // The cast succeeds only if the map's runtime class is Serializable.
                it1.putExtra("dataMap", (Serializable) item);

                context.startActivity(it1);
            }
        });
    }

    /**
     * 加载数据
     * @param isRefresh 是否下拉刷新
     */
    private void loadData(final boolean isRefresh) {
        // The list is cleared at once, before the new page 1 arrives.
        if(isRefresh) {
            pageNum = 1;
            isLastPage = false;
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        // The box is read only when starting from page 1. A load-more sends the keyword used for
        // page 1.
        if(isRefresh) {
            searchKeyword = searchInput.getText().toString();
        }
        // This request's number; the callbacks compare it with requestSeq to drop responses that a
        // newer request has overtaken.
        final int seq = ++requestSeq;

        // The full-screen loading state is shown only for the first page; later pages rely on the
        // footer indicator.
        if(pageNum == 1) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        com.lzy.okgo.OkGo.<Resp<Map<String,Object>>>post(ApiEndpoints.buildApiUrl("studyMagicGrammarExam/list"))
                .tag(this)
                .params("page",String.valueOf(pageNum))
                .params("examTitle",searchKeyword)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)

                .execute(new JsonCallback<Resp<Map<String,Object>>>(context) {
                    // Runs for every request, superseded or not, so the refresh and load-more
                    // indicators always stop.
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
                        // loadDataLayout is passed only for page 1; for later pages the list
                        // already on screen is not handed over.
                        if (pageNum == 1) {
                            handleRequestError(loadDataLayout, response);
                        } else {
                            handleRequestError(null,response);
                        }
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        Resp<Map<String, Object>> resp = response.body();
                        // A code of "0" means success; any other code shows the server's message.
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> respData = resp.getData();
                            if (respData != null && respData.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                                // The cast expects total_page to arrive as a Double.
                                int totalPage = ((Double) respData.get("total_page")).intValue();
                                ArrayList<Map<String, Object>> results = (ArrayList<Map<String, Object>>) respData.get("data");

                                if (results != null && results.size() > 0) {
                                    adapter.addAll(results);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // An empty first page shows the empty state and clears the
                                    // search box, while searchKeyword keeps its value until the
                                    // next refresh reads the box again. An empty later page falls
                                    // through to the last-page check.
                                    if (pageNum == 1) {
                                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                        refreshLayout.finishRefresh();

                                        searchInput.setText("");

                                        return;
                                    }
                                }

                                // Example: total_page 3. After page 1, pageNum becomes 2 and more
                                // loads stay allowed. When page 3 arrives, 3 == pageNum, so
                                // isLastPage is set and the footer shows that everything is
                                // loaded.
                                if (totalPage == pageNum) {
                                    isLastPage = true;
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(true); // 关闭滚动到底部事件(直接显示“已经全部加载完成”)
                                } else {
                                    pageNum++;
                                    refreshLayout.setNoMoreData(false); // 不会显示“已经全部加载完成”
                                }
                            } else if (pageNum == 1) {
                                // A null or empty data object on page 1 shows the empty state; on
                                // later pages it changes nothing.
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }

                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                            if (pageNum == 1) {
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });
    }

    @Override
    protected void loadData() {
        // autoRefresh plays the pull animation and fires the refresh listener, which calls
        // loadData(true).
        refreshLayout.autoRefresh();
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent; initViews needs rootView, so it runs only after this
        // assignment.
        rootView = inflater.inflate(R.layout.exam_magic_grammar_fragment_v4,null);

        initViews();

        return rootView;
    }
}
