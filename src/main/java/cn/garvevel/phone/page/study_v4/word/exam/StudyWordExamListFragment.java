/*
 * Shows a paged, filterable list of word test papers fetched by POST from examWord/list, from
 * which the user can start an untaken paper, open a taken paper's result, or open a review card
 * for a taken paper marked as not yet reviewed. Refresh, retry, filter choice and an event with
 * code 47 all call loadData(true), which resets paging, and load-more calls loadData(false) for
 * the next page. The fields page, noMoreData, dataList and requestSeq are shared by all requests,
 * and only the newest request's callbacks act on them or the views. bindItem decides each row's
 * buttons from its status, examType and reviewStatus values.
 */
package cn.garvevel.phone.page.study_v4.word.exam;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.QuickAdapter;
import com.joanzapata.android.BaseAdapterHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.CommonSelectWindow;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamResultActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamSiweiResultActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyWordTestActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyWordTestExamSiweiActivity;
import cn.garvevel.phone.page.study_v4.word.test.card.StudyWordTestMemory;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyWordExamListFragment extends LazyLoadFragment {

    private View rootView;
    private LoadDataLayout loadDataLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private QuickAdapter listAdapter;
    private LinearLayout pagerLayout;
    private TextView pagerText;
    /**
     * Current filter; "-1" stands for the first menu entry and goes to the server as an empty
     * status, while ids 0 and 1 go as "0" and "1".
     */
    private String statusFilter = "-1";
    /**
     * Next page to request, starting at 1; moved forward only by a successful response that is not
     * the last page.
     */
    private int page = 1;
    /**
     * True once total_page equals the page just received; it stops load-more from sending further
     * requests until a refresh clears it.
     */
    private boolean noMoreData = false;
    /**
     * Request counter; callbacks whose captured value no longer matches belong to a replaced
     * request and do nothing.
     */
    private int requestSeq = 0;
    /**
     * Accumulated rows of every page loaded since the last refresh.
     */
    private List<Map<String,Object>> dataList = new ArrayList<>();

    @Override
    protected void loadData() {
        // autoRefresh shows the refresh header and fires the OnRefreshListener from initViews,
        // which calls loadData(true), so the first load runs through the same path as a
        // pull-to-refresh.
        refreshLayout.autoRefresh();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_word_test_list_v4, null);
        // rootView must exist before either initializer runs, since both look up their views in
        // it.
        initPagerSelector();
        initViews();
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        // An event with code 47 reloads from page one on the main thread, as the subscription's
        // thread mode requests.
        if (event.getCode() == 47) {
            loadData(true);
        }
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    /**
     * Sends one page request; refreshData true restarts at page one, while false asks for the page
     * stored in page, which the previous success already advanced.
     */
    private void loadData(boolean refreshData) {
        if (refreshData) {
            page = 1;
            noMoreData = false;
            dataList.clear();
            // Clearing before sending matters: on success new rows are appended to dataList, so
            // without this a refresh would show the old rows followed by the new first page.
            listAdapter.clear();
            listAdapter.notifyDataSetChanged();
        }
        if (page == 1) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        // Pre-increment gives this call its own number; a load-more sent as 4 followed by a
        // refresh sent as 5 leaves 4's callbacks returning early, so its rows never mix into the
        // refreshed list.
        final int seq = ++requestSeq;
        // With statusFilter "1" and page 2 the request carries page=2 and status=1; with "-1" it
        // carries an empty status. NO_CACHE sends every load to the network.
        PostRequest request = OkGo.post(ApiEndpoints.buildApiUrl("examWord/list"))
                .tag(this)
                .params("page", String.valueOf(page))
                .params("status", "-1".equals(statusFilter) ? "" : statusFilter)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new JsonCallback<Resp<Map<String,Object>>>(context) {
            @Override
            public void onFinish() {
                // The stale check also covers onFinish, so a superseded request cannot end the
                // header or footer animation of the one still in flight.
                if (seq != requestSeq) {
                    return;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Response<Resp<Map<String, Object>>> loadResp) {
                if (seq != requestSeq) {
                    return;
                }
                // The status layout is handed to handleRequestError only when the first page
                // failed; on later pages null is passed instead.
                if (page == 1) {
                    handleRequestError(loadDataLayout, loadResp);
                } else {
                    handleRequestError(null, loadResp);
                }
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> loadResp) {
                if (seq != requestSeq) {
                    return;
                }
                Resp<Map<String, Object>> resp = loadResp.body();
                // Server code "0" means success; otherwise the message is toasted and the error
                // state is set only on page one.
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    if (data != null && data.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // total_page is parsed as Double, like the other JSON numbers in these
                        // maps, and truncated to int; 2.0 gives 2.
                        int totalPage = (int) ((Double) data.get("total_page")).doubleValue();
                        ArrayList dataArray = (ArrayList)data.get("data");
                        if (dataArray != null && dataArray.size() > 0) {
                            dataList.addAll(dataArray);
                            // The adapter receives the whole accumulated list each time, not only
                            // the new page, so afterwards its contents match dataList.
                            listAdapter.replaceAll(dataList);
                            listAdapter.notifyDataSetChanged();
                        } else {
                            // An empty page one ends the load with the empty state and skips the
                            // paging update; an empty later page still reaches the total_page
                            // check.
                            if (page == 1) {
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                refreshLayout.finishRefresh();
                                return;
                            }
                        }
                        // Exact equality decides the end: page 1 of total_page 1 sets noMoreData
                        // and shows the no-more footer, page 1 of 4 moves page to 2 and keeps
                        // load-more open.
                        if (totalPage == page) {
                            noMoreData = true;
                            refreshLayout.finishRefresh();
                            refreshLayout.setNoMoreData(true);
                        } else {
                            page++;
                            refreshLayout.setNoMoreData(false);
                        }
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

    /**
     * Connects the retry button, the adapter and the refresh layout to loadData; it must run
     * before the first load because loadData touches listAdapter and refreshLayout.
     */
    private void initViews() {
        loadDataLayout = rootView.findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData(true);
            }
        });

        listView = rootView.findViewById(R.id.mListView);
        // Each row is drawn by bindItem from one map in the adapter's data.
        listAdapter = new QuickAdapter<Map<String, Object>>(context, R.layout.study_word_test_list_item_v4, dataList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(listAdapter);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                loadData(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Once the last page is loaded, load-more sends nothing; only a reload through
                // loadData(true) resets noMoreData.
                if (!noMoreData) loadData(false);
            }
        });
    }

    /**
     * Each tap builds a fresh popup with three fixed entries (ids -1, 0, 1) and the current
     * filter; choosing one closes it, stores the id as text, updates the label and reloads from
     * page one.
     */
    private void initPagerSelector() {
        pagerText = rootView.findViewById(R.id.selectPager);
        pagerLayout = rootView.findViewById(R.id.toSelectPager);
        pagerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Map<String,Object>> menuList = new ArrayList<>();
                Map<String,Object> menu = new HashMap<>();
                menu.put("bookmark", "全部试卷");
                menu.put("id", -1);
                menuList.add(menu);
                menu = new HashMap<>();
                menu.put("bookmark", "未考试卷");
                menu.put("id", 0);
                menuList.add(menu);
                menu = new HashMap<>();
                menu.put("bookmark", "已考试卷");
                menu.put("id", 1);
                menuList.add(menu);
                final CommonSelectWindow selectWindow = new CommonSelectWindow(activity, statusFilter, "试卷类型", menuList);
                selectWindow.toggle(rootView);
                selectWindow.setOnItemSelectedListener(new CommonSelectWindow.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(Map<String, Object> dateMap) {
                        selectWindow.dismiss();
                        // Integer ids become "-1", "0" or "1" here, the same text loadData
                        // compares against.
                        statusFilter = dateMap.get("id") + "";
                        pagerText.setText(dateMap.get("bookmark") + "");
                        loadData(true);
                    }
                });
            }
        });
    }

    /**
     * Opens StudyWordTestMemory for one row with studyType 2 and the row map as dataMap, unless
     * the account is expired, in which case only the dialog is shown.
     */
    private void openMemoryCard(final Map item, View v) {
        // 过期之后，不允许操作
        if (app.session.getMemberInfo().getIsExpired() == 1) {
            new AlertDialog.Builder(context)
                    .setTitle("提示：")
                    .setMessage("您的账号已过期，请联系开课老师！")
                    .setPositiveButton("确定", null)
                    .setCancelable(false)
                    .show();
            return;
        }
        Intent intent = new Intent(context, StudyWordTestMemory.class);
        intent.putExtra("studyType", 2);
        intent.putExtra("dataMap", (Serializable) item);
        startActivity(intent);
    }

    /**
     * Binds one test row; numbers come as Double and are truncated before use, and blank
     * scoreDetail or examTime text is shown as empty.
     */
    private void bindItem(BaseAdapterHelper helper, Map<String, Object> item) {
        helper.setText(R.id.examTitle, item.get("examTitle") + "");
        helper.setText(R.id.score, item.get("score") + "");
        helper.setText(R.id.examSum, (int) ((Double) item.get("examSum")).doubleValue() + "");
        helper.setText(R.id.scoreDetail, TextUtils2.isBlank(item.get("scoreDetail") + "") ? "" : item.get("scoreDetail") + "");
        helper.setText(R.id.examDurationStr, item.get("examDurationStr") + "");
        helper.setText(R.id.actualDurationStr, item.get("actualDurationStr") + "");
        helper.setText(R.id.examTime, TextUtils2.isBlank(item.get("examTime") + "") ? "" : item.get("examTime") + "");
        helper.setText(R.id.createTime, item.get("createTime") + "");

        // status 0 is an untaken paper, anything else a taken one. Because ListView recycles row
        // views, toReview is hidden first in both branches and made visible only for reviewStatus
        // 3, so a reused row never keeps a review button from another paper.
        if ((int) ((Double) item.get("status")).doubleValue() == 0) {
            // 未考
            helper.setVisible(R.id.toReview, false);
            helper.setText(R.id.status, "未考");
            helper.setBackgroundColor(R.id.status, getResources().getColor(R.color.red));

            helper.setVisible(R.id.examTypeLay, false);

            helper.setText(R.id.toExam, "去检测");
            helper.setOnClickListener(R.id.toExam, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 过期之后，不允许操作
                    if (app.session.getMemberInfo().getIsExpired() == 1) {
                        // The expiry check runs on each click rather than at bind time, so it
                        // reflects the session's member info at the moment of the tap.
                        new AlertDialog.Builder(context)
                                .setTitle("提示：")
                                .setMessage("您的账号已过期，请联系开课老师！")
                                .setPositiveButton("确定", null)
                                .setCancelable(false)
                                .show();
                        return;
                    }
                    // For an untaken paper examType 0 opens StudyWordTestActivity with pager_type
                    // 3, and other values open StudyWordTestExamSiweiActivity with pager_type 8;
                    // both receive the row map as planInfo.
                    int examType = (int) ((Double) item.get("examType")).doubleValue();
                    if (examType == 0) {
                        Intent intent = new Intent(context, StudyWordTestActivity.class);
                        intent.putExtra("planInfo", (Serializable) item);
                        intent.putExtra("pager_type", 3);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, StudyWordTestExamSiweiActivity.class);
                        intent.putExtra("planInfo", (Serializable) item);
                        intent.putExtra("pager_type", 8);
                        startActivity(intent);
                    }
                }
            });
        } else {
            // 已考
            helper.setVisible(R.id.toReview, false);
            // reviewStatus 1 and 2 only set a label; 3 sets a label and also shows the review
            // button, whose listener opens the memory card for this row.
            int reviewStatus = (int) ((Double) item.get("reviewStatus")).doubleValue();
            if (reviewStatus == 1) {
                helper.setText(R.id.reviewStatus, "已复习");
            } else if (reviewStatus == 2) {
                helper.setText(R.id.reviewStatus, "无需复习");
            } else if (reviewStatus == 3) {
                helper.setText(R.id.reviewStatus, "未复习");
                helper.setVisible(R.id.toReview, true);
                helper.setOnClickListener(R.id.toReview, v -> openMemoryCard(item, v));
            }
            helper.setText(R.id.status, "已考");
            helper.setBackgroundColor(R.id.status, getResources().getColor(R.color.green));
            // examType is read once at bind time and captured by the detail listener; it also
            // picks the type label shown in examTypeLay.
            int examType = (int) ((Double) item.get("examType")).doubleValue();
            helper.setVisible(R.id.examTypeLay, true);
            helper.setText(R.id.examType, examType == 0 ? "默写检测" : "四维检测");

            helper.setText(R.id.toExam, "详情");
            helper.setOnClickListener(R.id.toExam, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 过期之后，不允许操作
                    if (app.session.getMemberInfo().getIsExpired() == 1) {
                        new AlertDialog.Builder(context)
                                .setTitle("提示：")
                                .setMessage("您的账号已过期，请联系开课老师！")
                                .setPositiveButton("确定", null)
                                .setCancelable(false)
                                .show();
                        return;
                    }
                    // examType 0 opens the plain result screen and other values the Siwei one,
                    // each with the row as dataMap and that activity's own study_type and
                    // pager_type constants.
                    if (examType == 0) {
                        Intent intent = new Intent(context, StudyExamResultActivity.class);
                        intent.putExtra("dataMap", (Serializable) item);
                        intent.putExtra("study_type", StudyExamResultActivity.STUDY_EXAM_WORD);
                        intent.putExtra("pager_type", StudyExamResultActivity.PAGER_SYNC_TEST);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, StudyExamSiweiResultActivity.class);
                        intent.putExtra("dataMap", (Serializable) item);
                        intent.putExtra("study_type", StudyExamSiweiResultActivity.EXAM_WORD_TYPE);
                        intent.putExtra("pager_type", StudyExamSiweiResultActivity.PAGER_SYNC_TEST_ALT);
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
