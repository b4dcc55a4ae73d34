/*
 * Shows a searchable, paged list of phrase quizzes from the studentLaojiExam/phraseList endpoint,
 * requested with status 0, and opens StudyPhraseTestActivity for a tapped row. initViews builds
 * the search header, adapter and refresh layout, then autoRefresh triggers the first
 * loadData(true). pageNo, isLastPage, keyword and requestSeq are shared by the listeners and the
 * network callbacks. A fresh load resets them and outdates any request still in flight, while
 * load-more only moves pageNo forward. An EventBus event with code 51 reloads from page 1.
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
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.exam.StudyPhraseTestActivity;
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
 * 单词短语测验 - 未考试卷
 */
public class PhraseExamFragment extends BaseFragment {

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
     * Incremented only by fresh loads. Callbacks compare the value they captured with this one, so
     * replies to a superseded search or refresh are dropped, while load-more replies within the
     * same generation still count.
     */
    private int requestSeq = 0;
    /**
     * True once total_page has been reached; it blocks load-more until the next fresh load resets
     * it.
     */
    private boolean isLastPage = false;

    /**
     * Frozen at each fresh load, so every later page is requested with the same examTitle filter.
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
                // A retry from the status layout is a full reload from page 1.
                loadData(true);
            }
        });

        listView = (ListView) rootView.findViewById(R.id.mListView);
        //search bar
        View head = activity.getLayoutInflater().inflate(R.layout.top_search_v4, null);
        // The header goes in before setAdapter, the order ListView needs on older platform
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

        // Each row uses exam_phrase_pager_no_item_v4 and is filled by bindItem.
        adapter = new QuickAdapter<Map<String, Object>>(context, R.layout.exam_phrase_pager_no_item_v4, dataList) {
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
                // At the last page pageNo is left unchanged, so without this check the final page
                // would be fetched and appended a second time.
                if (!isLastPage) {
                    loadData(false);
                }
            }
        });
        // Starts the first fetch through the refresh listener, i.e. loadData(true).
        refreshLayout.autoRefresh();
    }

    private void bindItem(final BaseAdapterHelper helper, final Map<String, Object> item) {
        helper.setText(R.id.examTitle, "" + item.get("examTitle"));
        helper.setText(R.id.examDuration, "" + item.get("examDurationStr"));
        helper.setText(R.id.createTime, "" + item.get("createTime"));
        // examSum has to be a boxed Double: 15.0 is shown as "15题", and a missing value throws on
        // unboxing.
        helper.setText(R.id.sum, ((int) ((double) item.get("examSum"))) + "题");
        helper.setOnClickListener(R.id.toDetail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StudyPhraseTestActivity.class);
                // Copies the row's id under "examId" in the same map the adapter holds, so the row
                // keeps that key afterwards.
                item.put("examId", item.get("id"));
                // Passed as "planInfo", which requires the map object to be Serializable at run
                // time; pager_type is set to 2.
                intent.putExtra("planInfo", (Serializable) item);
                intent.putExtra("pager_type", 2);
                startActivity(intent);
            }
        });
    }

    /**
     * Worked example with total_page 2: the fresh load fetches page 1 and sets pageNo to 2. One
     * load-more fetches page 2, which matches total_page, so isLastPage becomes true and the
     * footer shows no more data.
     */
    private void loadData(boolean firstLoad) {
        if (firstLoad) {
            requestSeq++;
            keyword = searchInput.getText().toString();
            pageNo = 1;
            isLastPage = false;
            // Old rows disappear as soon as a fresh load starts, before any reply arrives.
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        // Only page 1 swaps the list for the loading state; later pages rely on the load-more
        // footer.
        if (pageNo == 1) {
            dataLayout.setStatus(LoadDataLayout.LOADING);
        }
        final int seq = requestSeq;
        com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studentLaojiExam/phraseList"))
                .tag(this)
                .params("page", String.valueOf(pageNo))
                .params("examTitle", keyword)
                .params("status", 0)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onFinish() {
                        // Stops both animations after every reply, stale or not.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // On page 1 handleRequestError gets the status layout; for later pages it
                        // gets null.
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

                        // Other codes show resp.getMsg() in a toast and, on page 1, the error
                        // state.
                        if ("0".equals(resp.getCode())) {

                            Map<String, Object> resultMap = resp.getData();
                            if (resultMap != null && resultMap.size() > 0) {
                                dataLayout.setStatus(LoadDataLayout.SUCCESS);

                                // total_page is truncated from a Double, e.g. 2.0 becomes 2, and
                                // is read even when the rows turn out to be empty.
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
                                        // An empty first page empties the search box as well, so
                                        // the next fresh load sends an empty examTitle.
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

                                // Skipped on the last page; a later page that returns no rows
                                // still advances it.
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
        rootView = inflater.inflate(R.layout.exam_phrase_pager_no_fragment_v4, null);
        initViews();
        return rootView;
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        // Any other event code leaves the list as it is.
        if (event.getCode() == 51) {
            // 更新数据
            loadData(true);
        }
    }
}
