/*
 * Shows a paged, pull-to-refresh list of entrance test papers fetched from the enterPhrase/list
 * endpoint, with a filter on exam status. A pull to refresh, a filter change, a retry tap or an
 * EventBus event with code 48 all call loadList(true), which clears the list and starts again at
 * page 1. A pull-up calls loadList(false) to fetch the next page, unless the last page has already
 * been reached. page, noMoreData, requestSeq and dataList are shared by all these paths, and
 * dataList gathers every loaded row and is handed to the adapter. Each row opens either the test
 * or its result, and both are blocked while the user's account is marked expired.
 */
package cn.garvevel.phone.page.study_v4.phrase.enter;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import session.UserSession;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.CommonSelectWindow;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamResultActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyPhraseEnterActivity;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 入学检测试卷列表
 */
public class ExamListFragment extends LazyLoadFragment {

    private View rootView;
    private LoadDataLayout loadDataLayout;
    private SmartRefreshLayout refreshLayout;
    private QuickAdapter adapter;
    private ListView listView;

    private TextView selectPagerText;
    private LinearLayout selectPagerLayout;

    /**
     * Filter kept as a string and taken from the chosen menu item's id: "-1" means all papers and
     * is sent as an empty status, "0" means not yet taken, "1" means taken.
     */
    private String statusFilter = "-1";

    /**
     * Next page to request, starting at 1; it advances only after a successful reply for a page
     * that is not the last one.
     */
    private int page = 1;
    /**
     * Set once the reply for the last page arrives; loadMore checks it and loadList(true) clears
     * it.
     */
    private boolean noMoreData = false;
    /**
     * Increases with every request; replies from an older request are ignored.
     */
    private int requestSeq = 0;

    private List<Map<String, Object>> dataList = new ArrayList<>();

    @Override
    protected void loadData() {
        // Override of the LazyLoadFragment hook: autoRefresh shows the refresh header and fires
        // the refresh listener, which loads page 1.
        refreshLayout.autoRefresh();
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initSelectPager and initListView both look up views in rootView, so it has to be
        // inflated before they run.
        rootView = inflater.inflate(R.layout.study_phrase_enter_list_v4, null);
        initSelectPager();
        initListView();

        return rootView;
    }

    private void refreshData(RefreshLayout refreshlayout) {
        loadList(true);
    }

    private void loadMore(RefreshLayout refreshlayout) {
        // Once the last page has arrived, a pull-up sends no request.
        if (!noMoreData) {
            loadList(false);
        }
    }

    private void showSelectPagerDialog(View view) {
        List<Map<String, Object>> menuItems = new ArrayList<>();

        // The ids -1, 0 and 1 become the statusFilter strings "-1", "0" and "1" once a choice is
        // made.
        Map<String, Object> item_0 = new HashMap<>();
        item_0.put("bookmark", "全部试卷");
        item_0.put("id", -1);
        menuItems.add(item_0);

        Map<String, Object> item_1 = new HashMap<>();
        item_1.put("bookmark", "未考试卷");
        item_1.put("id", 0);
        menuItems.add(item_1);

        Map<String, Object> item_2 = new HashMap<>();
        item_2.put("bookmark", "已考试卷");
        item_2.put("id", 1);
        menuItems.add(item_2);

        final CommonSelectWindow selectWindow = new CommonSelectWindow(activity, statusFilter, "试卷类型", menuItems);
        selectWindow.toggle(rootView);
        // Choosing an item hands its map to onPagerSelected.
        selectWindow.setOnItemSelectedListener(dateMap -> {
            onPagerSelected(selectWindow, dateMap);
        });
    }

    private void onPagerSelected(final CommonSelectWindow mLessonSelectlWindow, Map dateMap) {
        mLessonSelectlWindow.dismiss();
        // The Integer id is turned into the filter string (0 gives "0"), and the label replaces
        // the header text before the list reloads from page 1.
        statusFilter = dateMap.get("id") + "";
        selectPagerText.setText(dateMap.get("bookmark") + "");
        loadList(true);
    }

    private void toEnterPhrase(final Map item, View view) {

        // When the session reports the account as expired (value 1), a dialog that can't be
        // cancelled is shown and no screen is opened.
        if (UserSession.getInstance().getIsExpired() == 1) {
            new AlertDialog.Builder(context)
                    .setTitle("提示：")
                    .setMessage("您的账号已过期，请联系开课老师！")
                    .setPositiveButton("确定", null)
                    .setCancelable(false)
                    .show();
            return;
        }

        Intent intent = new Intent(context, StudyPhraseEnterActivity.class);

        // The whole row map is handed on as the planInfo extra.
        intent.putExtra("planInfo", (Serializable) item);

        startActivity(intent);
    }

    private void toExamResult(final Map item, View view) {

        // The same expiry check as toEnterPhrase, applied before the result screen opens.
        if (UserSession.getInstance().getIsExpired() == 1) {
            new AlertDialog.Builder(context)
                    .setTitle("提示：")
                    .setMessage("您的账号已过期，请联系开课老师！")
                    .setPositiveButton("确定", null)
                    .setCancelable(false)
                    .show();
            return;
        }

        Intent intent = new Intent(context, StudyExamResultActivity.class);

        intent.putExtra("dataMap", (Serializable) item);
        intent.putExtra("study_type", 12);
        intent.putExtra("pager_type", 6);
        startActivity(intent);
    }

    private void bindItem(BaseAdapterHelper helper, Map<String, Object> item) {
        helper.setText(R.id.examTitle, item.get("examTitle") + "");
        helper.setText(R.id.score, item.get("score") + "");
        // Numeric fields are cast from Double to int, so an examSum of 50.0 is shown as "50".
        helper.setText(R.id.examSum, (int) ((Double) item.get("examSum")).doubleValue() + "");
        // When TextUtils2.isBlank reports the text blank, an empty string is shown in its place;
        // examTime below is handled the same way.
        helper.setText(R.id.scoreDetail, TextUtils2.isBlank(item.get("scoreDetail") + "") ? "" : item.get("scoreDetail") + "");
        helper.setText(R.id.examDurationStr, item.get("examDurationStr") + "");
        helper.setText(R.id.actualDurationStr, item.get("actualDurationStr") + "");
        helper.setText(R.id.examTime, TextUtils2.isBlank(item.get("examTime") + "") ? "" : item.get("examTime") + "");
        helper.setText(R.id.createTime, item.get("createTime") + "");

        // A status of 0 marks the paper as not taken: red badge, and the button opens the test.
        // Any other value marks it as taken: green badge, and the button opens the result. Both
        // branches set the click listener, so a reused row never keeps the action of its previous
        // item.
        if ((int) ((Double) item.get("status")).doubleValue() == 0) {
            helper.setText(R.id.status, "未考");
            helper.setBackgroundColor(R.id.status, getResources().getColor(R.color.red));
            helper.setText(R.id.toExam, "去检测");
            helper.setOnClickListener(R.id.toExam, view -> toEnterPhrase(item, view));
        } else {
            helper.setText(R.id.status, "已考");
            helper.setBackgroundColor(R.id.status, getResources().getColor(R.color.green));
            helper.setText(R.id.toExam, "详情");
            helper.setOnClickListener(R.id.toExam, view -> toExamResult(item, view));
        }
    }

    private void loadList(boolean andClear) {

        // A fresh load resets paging and empties both the backing list and the adapter before the
        // request goes out.
        if (andClear) {
            page = 1;
            noMoreData = false;
            dataList.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        // The loading state covers only first-page loads, so a pull-up leaves the rows that are
        // already shown in place.
        if (page == 1) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        // Each request captures its own number; every callback below compares it with requestSeq
        // and ignores replies from older requests.
        final int seq = ++requestSeq;
        // Tagged with this fragment and sent without cache, so every call reaches the server; the
        // "-1" filter is sent as an empty status.
        com.lzy.okgo.request.PostRequest<Resp<Map<String, Object>>> httpRequest = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("enterPhrase/list"))
                .tag(this)
                .params("page", String.valueOf(page))
                .params("status", "-1".equals(statusFilter) ? "" : statusFilter)
                .cacheMode(CacheMode.NO_CACHE);

        httpRequest.execute(new JsonCallback<Resp<Map<String, Object>>>(context) {

            @Override
            public void onFinish() {
                // Runs for both success and error and stops both the refresh and the load-more
                // animation, whichever one was running.
                if (seq != requestSeq) {
                    return;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                if (seq != requestSeq) {
                    return;
                }
                // A first-page error is shown through the load layout; later pages pass null. page
                // does not advance, so the next pull-up asks for the same page again.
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

                // A code of "0" means success; any other code is handled in the else branch below.
                if ("0".equals(resp.getCode())) {

                    Map<String, Object> data = resp.getData();

                    // An empty or missing data map returns here. On the first page the load
                    // layout shows the empty state, and page does not advance.
                    if (data == null || data.size() <= 0) {
                        if (page == 1) {
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                        }
                        return;
                    }

                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                    // total_page is parsed as a Double and cast to int, and is compared with page
                    // further down.
                    int total_page = (int) ((Double) data.get("total_page")).doubleValue();

                    ArrayList<Map<String, Object>> listData = (ArrayList<Map<String, Object>>) data.get("data");

                    // An empty first page shows the empty state and stops here; an empty later
                    // page falls through to the last-page check.
                    if (listData == null || listData.size() <= 0) {

                        if (page == 1) {
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            refreshLayout.finishRefresh();
                            return;
                        }

                    } else {
                        // New rows are appended to dataList, and the adapter is then given the
                        // full accumulated list.
                        dataList.addAll(listData);
                        adapter.replaceAll(dataList);
                        adapter.notifyDataSetChanged();
                    }

                    // Example with total_page 3: the replies for pages 1 and 2 advance page to 2
                    // and then 3; the reply for page 3 matches, sets noMoreData and the footer's
                    // no-more state, and loadMore stops sending requests.
                    if (total_page == page) {
                        noMoreData = true;
                        refreshLayout.finishRefresh();
                        refreshLayout.setNoMoreData(true);
                    } else {
                        page++;
                        refreshLayout.setNoMoreData(false);
                    }
                } else {
                    // The server's message is shown, and only a first-page failure switches the
                    // layout to its error state.
                    ToastUtils.showShortToast(context, resp.getMsg());
                    if (page == 1) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }
            }
        });
    }

    private void initListView() {
        loadDataLayout = rootView.findViewById(R.id.mLoadDataLayout);
        // Whatever the status, a retry reloads from page 1 with the current filter.
        loadDataLayout.setOnRetryListener((view, status) -> onStatusRetry(view, status));

        listView = rootView.findViewById(R.id.mListView);
        // The adapter gets dataList and the row layout, and each row is filled by bindItem.
        adapter = new QuickAdapter<Map<String, Object>>(context, R.layout.study_phrase_enter_list_item_v4, dataList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Pull-down starts a fresh load from page 1, and pull-up fetches the next page.
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(refreshlayout -> refreshData(refreshlayout));
        refreshLayout.setOnLoadMoreListener(refreshlayout -> loadMore(refreshlayout));
    }

    private void initSelectPager() {
        selectPagerText = rootView.findViewById(R.id.selectPager);
        selectPagerLayout = rootView.findViewById(R.id.toSelectPager);
        selectPagerLayout.setOnClickListener(view -> showSelectPagerDialog(view));
    }

    private void onStatusRetry(View view, int status) {
        loadList(true);
    }

    // 更新事件通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent eventBus) {
        // Only an event with code 48 triggers a reload from page 1; all other codes are ignored.
        if (eventBus.getCode() == 48) {
            loadList(true);
        }
    }
}
