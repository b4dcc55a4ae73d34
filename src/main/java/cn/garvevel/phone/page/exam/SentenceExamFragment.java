/*
 * Shows a paged, searchable list of sentence exam records, built the same way as the phrase list
 * but with its own layouts, the studySentenceExam/list endpoint, filter mode 3 and study_type 2.
 * createContentView inflates the layout and initViews connects the search header, filter popup,
 * adapter and pull-to-refresh. Refresh, retry, search and filter selection all call
 * loadData(true), while load-more calls loadData(false). Responses append rows to the adapter and
 * update the page, noMoreData and status state; a response is applied only while its captured
 * sequence number still equals requestSeq.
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
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.LessonFilterWindow2;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamResultActivity;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.KeyboardUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 测试列表
 */
public class SentenceExamFragment extends LazyLoadFragment {
    private View rootView;
    private EditText searchInput;
    private AliFontIconView searchButton;
    private LoadDataLayout loadDataLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private QuickAdapter adapter;
    /**
     * Page to ask for next; it starts at 1 on each fresh load and is incremented only when the
     * loaded page is not the last.
     */
    private int page = 1;
    /**
     * Each fresh load increments this; callbacks compare it with their captured copy so a response
     * from an older search or refresh has no effect.
     */
    private int requestSeq = 0;
    /**
     * True once total_page equals the page just loaded; the load-more listener then skips requests
     * until a fresh load resets it.
     */
    private boolean noMoreData = false;
    /**
     * Copied from the search box only on fresh loads, so every later page is fetched with the
     * keyword of the first one.
     */
    private String keyword = "";
    /**
     * Lesson filter ids posted with each request; they are cleared together by resetFilter and set
     * together by the filter popup.
     */
    private String textbookId = "";
    private String unitId = "";
    private String lessonId = "";
    /**
     * Rows rendered by the adapter; loadData fills and empties it through adapter calls.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();

    /**
     * Used when the search is submitted with an empty box and when the first page returns no rows.
     */
    private void resetFilter() {
        textbookId = "";
        unitId = "";
        lessonId = "";
    }

    private void initViews() {
        // LoadDataLayout
        loadDataLayout = rootView.findViewById(R.id.mLoadDataLayout);
        // The status view's retry restarts from page 1 with whatever search text and filter are
        // current.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData(true);
            }
        });
        // listView
        listView = rootView.findViewById(R.id.mListView);
        // headerView
        View headerView = activity.getLayoutInflater().inflate(R.layout.top_search_v4, null);
        // Adding the header before setAdapter keeps to the order ListView needs on older Android
        // versions.
        listView.addHeaderView(headerView);
        // 关键词输入框
        searchInput = headerView.findViewById(R.id.seachMag);
        searchInput.setHint("请输入课程名称...");
        // 查询按钮
        searchButton = headerView.findViewById(R.id.toSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());
                // An empty search box clears the lesson filter too, so the request covers the
                // whole unfiltered list.
                if (TextUtils2.isEmpty(searchInput.getText().toString())) {
                    resetFilter();
                }
                loadData(true);
            }
        });
        // 筛选按钮
        LinearLayout toFilter = headerView.findViewById(R.id.toFilter);
        toFilter.setVisibility(View.VISIBLE);
        toFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());
                // Each tap creates a fresh popup seeded with the current ids; a choice overwrites
                // all three ids and restarts from page 1.
                final LessonFilterWindow2 filterWindow = new LessonFilterWindow2(activity, 3, textbookId, unitId, lessonId);
                filterWindow.togglePopup(activity.getWindow().getDecorView());
                filterWindow.setOnSelectedListener(new LessonFilterWindow2.LessonSelectedListener() {
                    @Override
                    public void onSelected(String id1, String id2, String id3) {
                        filterWindow.dismiss();
                        textbookId = id1;
                        unitId = id2;
                        lessonId = id3;
                        loadData(true);
                    }
                });
            }
        });
        // adapter
        adapter = new QuickAdapter<Map<String, Object>>(context, R.layout.exam_sentence_item_v4, dataList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);
        // refreshLayout
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadData(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // No further request once the final page has been loaded.
                if (!noMoreData) {
                    loadData(false);
                }
            }
        });
    }

    /**
     * Binds one row from a server map; concatenation with an empty string renders each value as
     * text, a missing key as null. Exam ids are cast through double, which assumes the value
     * arrives as a Double.
     */
    private void bindItem(BaseAdapterHelper helper, final Map<String, Object> item) {
        helper.setText(R.id.examScope, item.get("examScope") + "");
        helper.setText(R.id.beforeExamTime, item.get("beforeExamTime") + "");
        helper.setText(R.id.beforeScoreDetail, item.get("beforeScoreDetail") + "");
        helper.setText(R.id.beforeEndExamTime, item.get("beforeEndExamTime") + "");
        helper.setText(R.id.afterExamTime, item.get("afterExamTime") + "");
        helper.setText(R.id.afterScoreDetail, item.get("afterScoreDetail") + "");
        helper.setText(R.id.afterEndExamTime, item.get("afterEndExamTime") + "");
        helper.setText(R.id.toBeforeExam, "学前测试：" + item.get("beforeScore") + "分");
        // Recycled rows mean the 0 branch must reset the background and clear the old listener.
        // Example: beforeExamId 0.0 becomes 0, a grey button without a click action; 7.0 becomes a
        // green, clickable button.
        if ((int) ((double) item.get("beforeExamId")) == 0) {
            helper.setBackgroundRes(R.id.toBeforeExam, R.drawable.bg_btn_gray_rect);
            helper.setOnClickListener(R.id.toBeforeExam, null);
        } else {
            helper.setBackgroundRes(R.id.toBeforeExam, R.drawable.bg_btn_green_rect);
            helper.setOnClickListener(R.id.toBeforeExam, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StudyExamResultActivity.class);
                    // The id of the chosen exam is written into the row map under examId before
                    // the map is sent, replacing what the other button wrote; the Serializable
                    // cast requires a serializable map type at run time.
                    item.put("examId", item.get("beforeExamId"));// 转换examId
                    intent.putExtra("dataMap", (Serializable) item);
                    // Rows in this list send study_type 2; pager_type is 0 for the pre-study
                    // button and 1 for the post-study button.
                    intent.putExtra("study_type", 2);
                    intent.putExtra("pager_type", 0);
                    startActivity(intent);
                }
            });
        }
        helper.setText(R.id.toAfterExam, "学后测试：" + item.get("afterScore") + "分");
        // Same handling as the pre-study button: a 0 id greys it and drops any listener from a
        // recycled row.
        if ((int) ((double) item.get("afterExamId")) == 0) {
            helper.setBackgroundRes(R.id.toAfterExam, R.drawable.bg_btn_gray_rect);
            helper.setOnClickListener(R.id.toAfterExam, null);
        } else {
            helper.setBackgroundRes(R.id.toAfterExam, R.drawable.bg_btn_green_rect);
            helper.setOnClickListener(R.id.toAfterExam, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StudyExamResultActivity.class);
                    item.put("examId", item.get("afterExamId"));// 转换examId
                    intent.putExtra("dataMap", (Serializable) item);
                    intent.putExtra("study_type", 2);
                    intent.putExtra("pager_type", 1);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * A true state begins a new list: requestSeq goes up, the keyword is read, page resets to 1
     * and the adapter empties. A false state fetches the following page with the stored keyword
     * and filter.
     */
    private void loadData(boolean state) {
        if (state) {
            requestSeq++;
            keyword = searchInput.getText().toString();
            page = 1;
            noMoreData = false;
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // 加载状态
        if (page == 1) loadDataLayout.setStatus(LoadDataLayout.LOADING);
        String mAPIUrl = ApiEndpoints.buildApiUrl("studySentenceExam/list");
        // Checked again in onError and onSuccess: if a search starts while an earlier request is
        // in flight, that earlier response compares 1 with 2 and is discarded.
        final int seq = requestSeq;
        OkGo.post(mAPIUrl)
                .tag(this)
                .params("page", String.valueOf(page))
                .params("bookmark", keyword)
                .params("textbookId", textbookId)
                .params("unitId", unitId)
                .params("lessonId", lessonId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {

                    @Override
                    public void onFinish() {
                        // Not guarded by the sequence check, so the refresh and load-more
                        // animations end for every response.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // First-page errors go to the status layout; later-page errors pass null
                        // and keep the loaded rows on screen.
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
                        Resp<Map<String, Object>> resp = response.body();
                        // Only code "0" counts as success; otherwise the server message is toasted
                        // and the error state is used just for the first page.
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> map = resp.getData();
                            if (map != null && map.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                // The cast assumes total_page arrives as a Double.
                                int total_page = (int) (double) map.get("total_page");
                                ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) map.get("data");
                                if (list != null && list.size() > 0) {
                                    adapter.addAll(list);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // No rows on page 1 shows the empty state and clears the
                                    // search text and filter for the next refresh; no rows on a
                                    // later page continues to the page check.
                                    if (page == 1) {
                                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                        refreshLayout.finishRefresh();
                                        searchInput.setText("");
                                        resetFilter();
                                        return;
                                    }
                                }
                                // 不再进行请求
                                if (total_page == page) {
                                    noMoreData = true;
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(true);
                                } else {
                                    page++;
                                    refreshLayout.setNoMoreData(false);
                                }
                            } else if (page == 1) {
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                            if (page == 1) {
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews depends on rootView, so it must run after this inflation.
        rootView = inflater.inflate(R.layout.exam_sentence_fragment_v4, null);
        initViews();
        return rootView;
    }

    @Override
    protected void loadData() {
        // Lazy-load hook: autoRefresh triggers the refresh listener, which starts loadData(true).
        refreshLayout.autoRefresh();
    }
}
