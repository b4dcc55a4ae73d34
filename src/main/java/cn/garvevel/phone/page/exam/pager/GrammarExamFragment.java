/*
 * Shows a searchable, paged list of grammar exams from the studentLaojiExam/garmmarList endpoint,
 * requested with status 0, and starts a grammar test for a row once the user confirms a dialog.
 * initViews wires up the search header, the adapter and pull-to-refresh, and autoRefresh then
 * triggers the first loadData(true). Each fresh load resets pageNo, isLastPage and the keyword and
 * bumps requestSeq; load-more calls reuse them. A reply tagged with an older requestSeq is
 * dropped. A successful page either appends rows and advances pageNo or marks the list as
 * finished. An EventBus event with code 53 reloads from page 1.
 */
package cn.garvevel.phone.page.exam.pager;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.exam_v4.laoji.grammar.test.StudyGrammarCoursesTest;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 语法专项练习 (未考)
 */
public class GrammarExamFragment extends BaseFragment {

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
     * Generation counter for fresh loads. Each loadData(true) increments it and each request
     * captures it, so a reply that arrives after a newer search or refresh no longer matches and
     * is ignored. Load-more requests keep the current value and stay valid until the next fresh
     * load.
     */
    private int requestSeq = 0;
    /**
     * Set once the page equal to total_page has loaded; while it is true the load-more listener
     * sends nothing. Only a fresh load clears it.
     */
    private boolean isLastPage = false;

    /**
     * Captured at the start of each fresh load, so later pages keep the same title filter even if
     * the box has been edited since.
     */
    private String keyword = "";

    /**
     * Rows handed to the QuickAdapter; the fragment changes them only through adapter.clear and
     * adapter.addAll.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();

    private void initViews() {

        dataLayout = rootView.findViewById(R.id.mLoadDataLayout);
        dataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                // Retrying from the status layout restarts at page 1 with whatever is typed in the
                // search box.
                loadData(true);
            }
        });

        listView = (ListView) rootView.findViewById(R.id.mListView);
        //search bar
        View head = activity.getLayoutInflater().inflate(R.layout.top_search_v4, null);
        // The header is added before setAdapter, which ListView requires on older platform
        // versions.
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

        // Inflates exam_grammar_pager_no_item_v4 for each row and lets bindItem fill it.
        adapter = new QuickAdapter<Map<String, Object>>(context, R.layout.exam_grammar_pager_no_item_v4, dataList) {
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
                // After the last page pageNo is not advanced, so calling loadData(false) here
                // would fetch that same page again and append its rows twice.
                if (!isLastPage) {
                    loadData(false);
                }
            }
        });
        // autoRefresh fires the refresh listener above, so the first page is requested through
        // loadData(true), just as a manual pull would.
        refreshLayout.autoRefresh();
    }

    /**
     * Text fields go through "" + value, so a missing key shows as the text "null" instead of
     * throwing.
     */
    private void bindItem(final BaseAdapterHelper helper, final Map<String, Object> item) {
        helper.setText(R.id.examTitle, "" + item.get("examTitle"));
        helper.setText(R.id.examDuration, "" + item.get("examDurationStr"));
        helper.setText(R.id.createTime, "" + item.get("createTime"));
        // examSum must arrive as a boxed Double. For example, 20.0 is truncated to 20 and shows as
        // "20题". A missing value would throw on unboxing.
        helper.setText(R.id.sum, ((int) ((double) item.get("examSum"))) + "题");
        helper.setOnClickListener(R.id.toDetail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog can't be cancelled, so only its buttons close it. The "确定" label sits
                // on the negative button, so that button opens StudyGrammarCoursesTest; "取消" has a
                // null listener and only dismisses the dialog.
                new AlertDialog.Builder(context)
                        .setCancelable(false)
                        .setTitle("提示：")
                        .setMessage("语法考点检测之后，AI将会分析您的错误考点，并自动生成学习课次，请在考试之后，到【语法专项课－易错考点课程】中进行巩固学习！\n您确定开始考试吗？")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(activity,StudyGrammarCoursesTest.class);
                                // The cast requires the row map object to implement Serializable
                                // at run time.
                                intent.putExtra("dateMap", (Serializable) item);
                                GrammarExamFragment.this.startActivity(intent);
                            }
                        })
                        .setPositiveButton("取消", null).show();
            }
        });
    }

    /**
     * Example with total_page 3: the fresh load fetches page 1 and moves pageNo to 2. Two
     * load-mores fetch pages 2 and 3. On page 3 total_page equals pageNo, so isLastPage is set and
     * pageNo stays 3.
     */
    private void loadData(boolean firstLoad) {
        if (firstLoad) {
            requestSeq++;
            keyword = searchInput.getText().toString();
            pageNo = 1;
            isLastPage = false;
            // Old rows are cleared before the request, so they are gone even if the new request
            // then fails.
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        if (pageNo == 1) {
            dataLayout.setStatus(LoadDataLayout.LOADING);
        }
        final int seq = requestSeq;
        com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studentLaojiExam/garmmarList"))
                .tag(this)
                .params("page", String.valueOf(pageNo))
                .params("examTitle", keyword)
                .params("status", 0)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onFinish() {
                        // Ends both the refresh and the load-more animation whichever started the
                        // request; this runs without the requestSeq check.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // Only a first-page failure passes the status layout to
                        // handleRequestError; later pages pass null.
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

                        // Any code other than "0" shows resp.getMsg() as a toast and, on the first
                        // page, the error state.
                        if ("0".equals(resp.getCode())) {

                            Map<String, Object> resultMap = resp.getData();
                            // An empty or missing data map leaves the paging as it was; on the
                            // first page it shows the empty state.
                            if (resultMap != null && resultMap.size() > 0) {
                                dataLayout.setStatus(LoadDataLayout.SUCCESS);

                                // Read as a Double and truncated, e.g. 3.0 becomes 3. It is read
                                // before the rows are checked, so it must be present whenever the
                                // map is non-empty.
                                int totalPage = (int) ((double) resultMap.get("total_page"));

                                List<Map<String, Object>> data = (ArrayList<Map<String, Object>>) resultMap.get("data");
                                if (data != null && data.size() > 0) {
                                    adapter.addAll(data);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    if (pageNo == 1) {
                                        // 第一页, 没有查询到数据
                                        dataLayout.setStatus(LoadDataLayout.EMPTY);
                                        refreshLayout.finishRefresh();
                                        // An empty first page also clears the search box, so the
                                        // next fresh load asks with an empty keyword.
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

                                // Reached only when the page was not the last. A later page that
                                // returns no rows also gets here and still advances.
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
        rootView = inflater.inflate(R.layout.exam_grammar_pager_no_fragment_v4, null);
        initViews();
        return rootView;
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        // Other event codes are ignored. Delivery on the main thread lets loadData touch the views
        // directly.
        if (event.getCode() == 53) {
            // 更新数据
            loadData(true);
        }
    }
}
