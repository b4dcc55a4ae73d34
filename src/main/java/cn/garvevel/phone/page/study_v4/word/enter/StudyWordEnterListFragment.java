/*
 * Shows a paged, filterable list of word exam papers fetched by POST from the enterWord/list
 * endpoint, letting the user start an untaken paper or open the result of a taken one.
 * Pull-to-refresh, retry, the filter popup and an event with code 47 all funnel into
 * loadData(true), which resets paging, while load-more calls loadData(false) to fetch the next
 * page. Paging state (page, noMoreData) and the accumulated rows in dataList are shared by these
 * paths, and a sequence number lets only the newest request's callbacks take effect. Rows are
 * drawn by bindItem, which picks the target screen from each row's status and examType values.
 */
package cn.garvevel.phone.page.study_v4.word.enter;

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
import cn.garvevel.phone.page.study_v4.common.exam.StudyWordEnterActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyWordEnterSiweiActivity;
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

public class StudyWordEnterListFragment extends LazyLoadFragment {

    private View rootView;
    private LoadDataLayout loadDataLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private QuickAdapter listAdapter;
    private LinearLayout pagerLayout;
    private TextView pagerText;
    /**
     * Filter sent as the status parameter; "-1" is the initial value and matches the id of the
     * first menu entry, and it goes to the server as an empty string rather than as -1.
     */
    private String statusFilter = "-1";
    /**
     * One-based number of the next page to request; it only advances after a page has loaded
     * successfully and was not the last one.
     */
    private int page = 1;
    /**
     * Set once the server's total_page equals the page just loaded; the load-more listener checks
     * it so no request goes out past the end, and a refresh clears it.
     */
    private boolean noMoreData = false;
    /**
     * Incremented by every loadData call; each callback compares its captured copy against it, so
     * responses from a superseded request, for example an older page arriving after a refresh, are
     * dropped.
     */
    private int requestSeq = 0;
    /**
     * All rows loaded so far across pages, in server order; each successful page is appended here
     * and the whole list is then handed to the adapter.
     */
    private List<Map<String,Object>> dataList = new ArrayList<>();

    @Override
    protected void loadData() {
        // autoRefresh starts the refresh header, and the OnRefreshListener set in initViews then
        // runs loadData(true), so the first load takes the same path as a pull-to-refresh.
        refreshLayout.autoRefresh();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_word_enter_list_v4, null);
        // Both initializers look up views in rootView, so it has to be inflated first; initViews
        // must also have run before any loadData, which uses listAdapter, refreshLayout and
        // loadDataLayout.
        initPagerSelector();
        initViews();
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        // Any event with code 47 forces a reload from page one, discarding the current rows.
        if (event.getCode() == 47) {
            loadData(true);
        }
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    /**
     * Loads one page into the list; refreshData true starts over from page one, false fetches the
     * page stored in page, which the previous success already advanced.
     */
    private void loadData(boolean refreshData) {
        // A refresh resets paging and empties both the row list and the adapter before the
        // request, so the new first page is not appended to stale rows.
        if (refreshData) {
            page = 1;
            noMoreData = false;
            dataList.clear();
            listAdapter.clear();
            listAdapter.notifyDataSetChanged();
        }
        // Only a first-page load shows the full loading state; later pages rely on the load-more
        // footer instead.
        if (page == 1) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        // The captured seq ties this request's callbacks to this call; a later call bumps
        // requestSeq and makes them return early.
        final int seq = ++requestSeq;
        // The filter "-1" becomes an empty status parameter, while ids 0 and 1 are sent as "0" and
        // "1"; caching is off so each page comes from the network.
        PostRequest request = OkGo.post(ApiEndpoints.buildApiUrl("enterWord/list"))
                .tag(this)
                .params("page", String.valueOf(page))
                .params("status", "-1".equals(statusFilter) ? "" : statusFilter)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new JsonCallback<Resp<Map<String,Object>>>(context) {
            @Override
            public void onFinish() {
                // Skipping finishRefresh and finishLoadMore for stale requests keeps an old
                // response from stopping the header or footer of the request still running.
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
                // Only a failed first page hands the status layout to handleRequestError; a failed
                // later page passes null instead.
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
                // A code of "0" marks success; any other code shows the server's message as a
                // toast and, on the first page only, switches the layout to the error state.
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    // A null or empty data map leaves the list untouched; onFinish still ends the
                    // refresh or load-more animation.
                    if (data != null && data.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // JSON numbers arrive in the map as Double, so total_page is cast and
                        // truncated, for example 3.0 becomes 3.
                        int totalPage = (int) ((Double) data.get("total_page")).doubleValue();
                        ArrayList dataArray = (ArrayList)data.get("data");
                        if (dataArray != null && dataArray.size() > 0) {
                            // Appending to dataList and then replacing the adapter contents with
                            // the whole list keeps pages in order: after pages 1 and 2 of 10 rows
                            // each, the adapter holds 20 rows.
                            dataList.addAll(dataArray);
                            listAdapter.replaceAll(dataList);
                            listAdapter.notifyDataSetChanged();
                        } else {
                            // An empty first page means no papers at all, so the empty state is
                            // shown and the paging check below is skipped; an empty later page
                            // falls through to it.
                            if (page == 1) {
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                refreshLayout.finishRefresh();
                                return;
                            }
                        }
                        // With total_page 3, loading page 3 marks the end and disables further
                        // load-more; loading page 2 instead moves page to 3 for the next request.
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
     * Wires the retry button, list adapter and refresh layout; every reload path here goes through
     * loadData(true), and only load-more uses false.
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
        // The adapter is seeded with dataList and delegates each row to bindItem; later data
        // changes reach it through replaceAll in loadData.
        listAdapter = new QuickAdapter<Map<String, Object>>(context, R.layout.study_word_enter_list_item_v4, dataList) {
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
                // Load-more is ignored once noMoreData is set, so scrolling past the last page
                // sends no request.
                if (!noMoreData) loadData(false);
            }
        });
    }

    /**
     * Builds the filter popup on each tap with three fixed entries whose ids -1, 0 and 1 become
     * statusFilter, passing the current statusFilter to the popup along with them.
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
                        // The id is turned into text, so the integer -1 becomes "-1" and matches
                        // the check in loadData; the chosen entry's label replaces the selector
                        // text before the reload.
                        statusFilter = dateMap.get("id") + "";
                        pagerText.setText(dateMap.get("bookmark") + "");
                        loadData(true);
                    }
                });
            }
        });
    }

    /**
     * Fills one row from a server map; numeric fields come in as Double and are truncated to int
     * before display or comparison, while text fields are shown by concatenating with an empty
     * string.
     */
    private void bindItem(BaseAdapterHelper helper, Map<String, Object> item) {
        helper.setText(R.id.examTitle, item.get("examTitle") + "");
        helper.setText(R.id.score, item.get("score") + "");
        helper.setText(R.id.examSum, (int) ((Double) item.get("examSum")).doubleValue() + "");
        // scoreDetail and examTime are shown as empty when TextUtils2.isBlank judges their text
        // blank, otherwise as-is.
        helper.setText(R.id.scoreDetail, TextUtils2.isBlank(item.get("scoreDetail") + "") ? "" : item.get("scoreDetail") + "");
        helper.setText(R.id.examDurationStr, item.get("examDurationStr") + "");
        helper.setText(R.id.actualDurationStr, item.get("actualDurationStr") + "");
        helper.setText(R.id.examTime, TextUtils2.isBlank(item.get("examTime") + "") ? "" : item.get("examTime") + "");
        helper.setText(R.id.createTime, item.get("createTime") + "");

        // status 0 marks an untaken paper; any other value is treated as taken. Both branches set
        // the status badge, examTypeLay visibility and the button listener every time because
        // ListView reuses row views, and state left from another row would otherwise show.
        if ((int) ((Double) item.get("status")).doubleValue() == 0) {
            // 未考
            helper.setText(R.id.status, "未考");
            helper.setBackgroundColor(R.id.status, getResources().getColor(R.color.red));

            helper.setVisible(R.id.examTypeLay, false);

            helper.setText(R.id.toExam, "去检测");
            helper.setOnClickListener(R.id.toExam, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 过期之后，不允许操作
                    if (app.session.getMemberInfo().getIsExpired() == 1) {
                        // An expired account (getIsExpired() == 1) gets a dialog that closes only
                        // through its button, and the click returns before any screen opens; the
                        // check runs at click time, not at bind time.
                        new AlertDialog.Builder(context)
                                .setTitle("提示：")
                                .setMessage("您的账号已过期，请联系开课老师！")
                                .setPositiveButton("确定", null)
                                .setCancelable(false)
                                .show();
                        return;
                    }
                    // examType is read at click time from the row map; 0 opens
                    // StudyWordEnterActivity and any other value the Siwei variant, each receiving
                    // the whole row map as planInfo.
                    int examType = (int) ((Double) item.get("examType")).doubleValue();
                    if (examType == 0) {
                        Intent intent = new Intent(context, StudyWordEnterActivity.class);
                        intent.putExtra("planInfo", (Serializable) item);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, StudyWordEnterSiweiActivity.class);
                        intent.putExtra("planInfo", (Serializable) item);
                        startActivity(intent);
                    }
                }
            });
        } else {
            // 已考
            helper.setText(R.id.status, "已考");
            helper.setBackgroundColor(R.id.status, getResources().getColor(R.color.green));
            // For taken papers examType is read once at bind time and captured by the listener
            // below; 0 selects the first label and the plain result screen, anything else the
            // Siwei label and result screen.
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
                    // The result screens get the row as dataMap together with the study_type and
                    // pager_type constants defined on each result activity.
                    if (examType == 0) {
                        Intent intent = new Intent(context, StudyExamResultActivity.class);
                        intent.putExtra("dataMap", (Serializable) item);
                        intent.putExtra("study_type", StudyExamResultActivity.STUDY_ENTER_WORD);
                        intent.putExtra("pager_type", StudyExamResultActivity.PAGER_ENTRY_WORD);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, StudyExamSiweiResultActivity.class);
                        intent.putExtra("dataMap", (Serializable) item);
                        intent.putExtra("study_type", StudyExamSiweiResultActivity.ENTER_WORD_TYPE);
                        intent.putExtra("pager_type", StudyExamSiweiResultActivity.PAGER_ENTRY_TEST);
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
