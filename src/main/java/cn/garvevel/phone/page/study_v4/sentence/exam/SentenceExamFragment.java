/*
 * Shows a paged, filterable list of sentence tests with pull-to-refresh and load-more. Every load
 * goes through loadExamList, which either restarts from page 1 or appends the next page. A request
 * counter lets only the newest request change the list, the paging state and the indicators. Each
 * row shows a start button for an untaken test, or a details button and sometimes a review button
 * for a taken one. Each of these buttons first checks whether the account has expired. The first
 * load starts lazily via autoRefresh, and the filter popup, the retry button and event code 49 all
 * reload from page 1.
 */
package cn.garvevel.phone.page.study_v4.sentence.exam;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.CommonSelectWindow;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamResultActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudySentenceTestActivity;
import cn.garvevel.phone.page.study_v4.sentence.test.card.StudySentenceTestMemory;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SentenceExamFragment extends LazyLoadFragment {

    private View rootView;
    private LoadDataLayout loadDataLayout;
    private ListView listView;
    private QuickAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    /**
     * 状态筛选
     */
    private String statusFilter = "-1";

    /**
     * 查询页码
     */
    private int pageIndex = 1;

    /**
     * 是否加载至最后一页
     */
    private boolean isLastPage = false;
    /**
     * Incremented for every request. Callbacks compare it with the value they captured and drop
     * responses from older requests.
     */
    private int requestSeq = 0;


    /**
     * 考试类型
     */
    private LinearLayout selectPagerLayout;
    private TextView selectPagerText;

    /**
     * 数据
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();

    /**
     * 查询分页列表数据
     */
    private void loadExamList(boolean clean) {
        // A clean load resets paging and empties both the row list and the adapter before page 1
        // is requested.
        if (clean) {
            pageIndex = 1;
            isLastPage = false;
            dataList.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // Only the first page shows the full-screen loading state; later pages use the load-more
        // footer instead.
        if (pageIndex == 1) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        // Example: a load-more for page 2 gets seq 2. If a pull-to-refresh starts before it
        // returns, requestSeq becomes 3. The page-2 callbacks then return early and cannot append
        // stale rows or move pageIndex.
        final int seq = ++requestSeq;
        // A filter of "-1" is sent as an empty status value; any other filter is sent as is.
        com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("examSentence/list")).tag(this)
                .params("page", String.valueOf(pageIndex))
                .params("status", "-1".equals(statusFilter)?"":statusFilter)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE).execute(new JsonCallback<Resp<Map<String, Object>>>(context) {

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                if (seq != requestSeq) {
                    return;
                }
                // Only a first-page failure hands the status layout to handleRequestError; later
                // pages pass null.
                if (pageIndex == 1) {
                    handleRequestError(loadDataLayout, response);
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
                // A code of "0" marks success. Any other code shows the server message as a toast
                // and, on the first page, switches to the error state.
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    // An empty or missing data map leaves the rows and the paging state unchanged.
                    if (data != null && data.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // The cast requires total_page to arrive as a Double, so it is narrowed to
                        // int through double. The row fields in bindItem use the same pattern.
                        int totalPage = (int) ((double) data.get("total_page"));
                        ArrayList list = (ArrayList) data.get("data");
                        if (list != null && list.size() > 0) {
                            dataList.addAll(list);
                            // replaceAll loads the adapter with every accumulated row, not just
                            // this page's rows.
                            adapter.replaceAll(dataList);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty first page shows the empty state and returns before the
                            // paging checks. An empty later page falls through to them.
                            if (pageIndex == 1) {
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                refreshLayout.finishRefresh();
                                return;
                            }
                        }
                        // Example: with total_page 3, pages 1 and 2 each raise pageIndex by one.
                        // On page 3 pageIndex equals totalPage, so isLastPage is set and the
                        // footer reports no more data.
                        if (totalPage == pageIndex) {
                            isLastPage = true;
                            refreshLayout.finishRefresh();
                            refreshLayout.setNoMoreData(true);
                        } else {
                            pageIndex++;
                            refreshLayout.setNoMoreData(false);
                        }
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    if (pageIndex == 1) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }
            }

            @Override
            public void onFinish() {
                if (seq != requestSeq) {
                    return;
                }
                // Stops both indicators after either success or error, but only for the newest
                // request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });

    }

    /**
     * 初始化View
     */
    private void initViews() {
        loadDataLayout = rootView.findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                // Retrying from the error or empty state restarts from page 1.
                loadExamList(true);
            }
        });

        listView = rootView.findViewById(R.id.mListView);
        // The adapter starts on dataList and delegates each row to bindItem.
        adapter = new QuickAdapter<Map<String, Object>>(context, R.layout.study_sentence_test_list_item_v4, dataList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);
        // 数据下拉刷新
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // 是否支持加载
        refreshLayout.setEnableLoadMore(true);
        // 下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadExamList(true);
            }
        });
        // 加载更多
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Once the last page has loaded, a load-more gesture requests nothing.
                if (!isLastPage) {
                    loadExamList(false);
                }
            }
        });
    }

    /**
     * 考试类型筛选
     */
    private void initSelectPager() {
        selectPagerText = rootView.findViewById(R.id.selectPager);
        selectPagerLayout = rootView.findViewById(R.id.toSelectPager);
        selectPagerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options are rebuilt on each tap. Their ids -1, 0 and 1 become the
                // statusFilter strings "-1", "0" and "1".
                List<Map<String, Object>> list = new ArrayList<>();
                Map<String, Object> map1 = new HashMap<>();
                map1.put("bookmark", "全部试卷");
                map1.put("id", -1);
                list.add(map1);
                Map<String, Object> map2 = new HashMap<>();
                map2.put("bookmark", "未考试卷");
                map2.put("id", 0);
                list.add(map2);
                Map<String, Object> map3 = new HashMap<>();
                map3.put("bookmark", "已考试卷");
                map3.put("id", 1);
                list.add(map3);
                // The current filter is passed to the popup along with the options.
                final CommonSelectWindow selectWindow = new CommonSelectWindow(activity,statusFilter, "试卷类型", list);
                selectWindow.toggle(rootView);
                selectWindow.setOnItemSelectedListener(new CommonSelectWindow.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(Map<String, Object> dateMap) {
                        selectWindow.dismiss();
                        // Choosing an option stores its id as text, shows its label and reloads
                        // the list from page 1.
                        statusFilter = dateMap.get("id") + "";
                        selectPagerText.setText(dateMap.get("bookmark")+"");
                        loadExamList(true);
                    }
                });

            }
        });
    }

    /**
     * Fills one row from a response map. Rows can be reused for other items, so the review
     * button's visibility is reset on every bind.
     */
    private void bindItem(BaseAdapterHelper helper, final Map<String, Object> item) {
        helper.setText(R.id.examTitle, "" + item.get("examTitle"));
        helper.setText(R.id.score, "" + item.get("score"));
        // examSum is a Double in the map and is shown without a decimal part, for example 20.0
        // shows as "20".
        helper.setText(R.id.examSum, "" + ((int) ((double) item.get("examSum"))));
        helper.setText(R.id.scoreDetail, TextUtils2.isEmpty(item.get("scoreDetail") + "") ? "" : item.get("scoreDetail") + "");
        helper.setText(R.id.examDurationStr, item.get("examDurationStr") + "");
        helper.setText(R.id.actualDurationStr, item.get("actualDurationStr") + "");
        helper.setText(R.id.examTime, TextUtils2.isEmpty(item.get("examTime") + "") ? "" : item.get("examTime") + "");
        helper.setText(R.id.createTime, item.get("createTime") + "");
        // Status 0 gives a red "未考" badge and a button that starts the test screen with pager_type
        // 3. Any other status is treated as taken.
        if ((int) ((double) item.get("status")) == 0) {
            helper.setText(R.id.status, "未考");
            helper.setBackgroundColor(R.id.status, getResources().getColor(R.color.red));
            helper.setVisible(R.id.toReview, false);
            helper.setText(R.id.toExam, "去检测");
            helper.setOnClickListener(R.id.toExam, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For an expired account (isExpired 1), a notice that cannot be cancelled is
                    // shown and no screen is opened. The details button and onReviewClick use the
                    // same check.
                    if (app.session.getMemberInfo().getIsExpired() == 1) {
                        new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的账号已过期，请联系开课老师！").setPositiveButton("确定", null).setCancelable(false).show();
                        return;
                    }
                    Intent intent = new Intent(context, StudySentenceTestActivity.class);
                    intent.putExtra("planInfo", (Serializable) item);
                    intent.putExtra("pager_type", 3);
                    startActivity(intent);
                }
            });
        } else {
            helper.setText(R.id.status, "已考");
            helper.setBackgroundColor(R.id.status, getResources().getColor(R.color.green));
            // Hidden first so that a reused row from a reviewStatus 3 item does not keep its
            // review button. Only status 3 shows it again.
            helper.setVisible(R.id.toReview, false);

            // reviewStatus 1, 2 and 3 map to the three labels. Only 3 (未复习) enables the review
            // button, which calls onReviewClick.
            int reviewStatus = (int) ((double) item.get("reviewStatus"));
            if (reviewStatus == 1) {
                helper.setText(R.id.reviewStatus, "已复习");
            } else if (reviewStatus == 2) {
                helper.setText(R.id.reviewStatus, "无需复习");
            } else if (reviewStatus == 3) {
                helper.setText(R.id.reviewStatus, "未复习");
                helper.setVisible(R.id.toReview, true);
                helper.setOnClickListener(R.id.toReview, view -> {
                    onReviewClick(item, view);
                });
            }

            helper.setText(R.id.toExam, "详情");
            helper.setOnClickListener(R.id.toExam, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (app.session.getMemberInfo().getIsExpired() == 1) {
                        new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的账号已过期，请联系开课老师！").setPositiveButton("确定", null).setCancelable(false).show();
                        return;
                    }
                    // The details screen receives the row map, study_type 9 and pager_type 3.
                    Intent intent = new Intent(context, StudyExamResultActivity.class);
                    intent.putExtra("dataMap", (Serializable) item);
                    intent.putExtra("study_type", 9);
                    intent.putExtra("pager_type", 3);
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * 点击复习
     */
    private void onReviewClick(final Map item, final View v) {
        // Runs the same expiry check as the row buttons, then opens the memory review screen with
        // studyType 2 and the row map.
        if (app.session.getMemberInfo().getIsExpired() == 1) {
            new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的账号已过期，请联系开课老师！").setPositiveButton("确定", null).setCancelable(false).show();
            return;
        }
        Intent intent = new Intent(context, StudySentenceTestMemory.class);
        intent.putExtra("studyType", 2);
        intent.putExtra("dataMap", (Serializable) item);
        startActivity(intent);
    }


    @Override
    protected void loadData() {
        // autoRefresh fires the refresh listener, so the first lazy load shows the refresh header
        // and goes through loadExamList(true).
        refreshLayout.autoRefresh();
    }


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initSelectPager and initViews both look up views in rootView, so it must be inflated
        // first.
        rootView = inflater.inflate(R.layout.study_sentence_test_list_v4, null);

        // 初始化查询分页
        initSelectPager();
        // 初始化View
        initViews();
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final EventBusEvent event) {
        // An event with code 49 reloads the list from page 1 on the main thread.
        if (event.getCode() == 49) {
            loadExamList(true);
        }
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }
}
