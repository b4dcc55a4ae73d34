/*
 * Shows a paged list of phrase exam papers from the examPhrase/list endpoint, filtered by a status
 * chosen in a pop-up at the top, with pull-to-refresh and load-more handled by SmartRefreshLayout.
 * createContentView wires the selector and the list. Every fetch goes through loadData(boolean),
 * which appends rows to dataList, the list the adapter also holds, and advances page until the
 * server's total_page is reached. A sequence counter lets only the newest request touch the views.
 * Each row opens a test, a result screen or a memory review depending on its status fields, after
 * an account-expiry check.
 */
package cn.garvevel.phone.page.study_v4.phrase.exam;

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
import com.lzy.okgo.OkGo;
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
import cn.garvevel.phone.page.study_v4.common.exam.StudyPhraseTestActivity;
import cn.garvevel.phone.page.study_v4.phrase.test.card.StudyPhraseTestMemory;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.TextUtils2;
import session.UserSession;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyPhraseExamList extends LazyLoadFragment {

    private QuickAdapter adapter;
    private ListView listView;
    private View rootView;
    private LoadDataLayout loadLayout;
    /**
     * Next page number to request. It starts at 1 and is bumped only after a successful page that
     * is not the last.
     */
    private int page = 1;
    /**
     * Set once the page equal to total_page has loaded; from then on the load-more listener stops
     * calling loadData(false).
     */
    private boolean reachedEnd = false;
    /**
     * Increases with every request; replies from an older request are ignored.
     */
    private int requestSeq = 0;
    private SmartRefreshLayout refreshLayout;
    /**
     * Same list instance given to the adapter's constructor. Pages are appended here and then
     * pushed with replaceAll, so it holds every row loaded since the last reset.
     */
    private List<Map<String,Object>> dataList = new ArrayList<>();

    private LinearLayout pagerLayout;
    private TextView pagerText;
    /**
     * Filter id as text: "-1" for all papers, or "0" or "1" from the selector. "-1" is sent as an
     * empty status parameter.
     */
    private String examType = "-1";

    /**
     * Passing true restarts from page 1 and empties both the backing list and the adapter before
     * fetching; false fetches the current page value and appends it. It needs initListAndRefresh
     * to have run, since it uses adapter, loadLayout and refreshLayout.
     */
    private void loadData(boolean state) {
        if(state) {
            page = 1;
            reachedEnd = false;
            dataList.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        // The full-screen loading state is shown only for the first page; later pages rely on the
        // load-more footer.
        if(page == 1) {
            loadLayout.setStatus(LoadDataLayout.LOADING);
        }

        // Captured per request so each callback can tell whether a newer request has started
        // since, for example after the filter changed mid-load.
        final int seq = ++requestSeq;
        com.lzy.okgo.request.PostRequest request = OkGo.post(ApiEndpoints.buildApiUrl("examPhrase/list"))
                .tag(this)
                .params("page", String.valueOf(page))
                .params("status", "-1".equals(examType) ? "" : examType)
                .cacheMode(CacheMode.NO_CACHE);

        request.execute(new JsonCallback<Resp<Map<String, Object>>>(context) {

            @Override
            public void onFinish() {
                // A stale reply leaves the refresh header and footer alone; the newer request's
                // own onFinish stops them.
                if(seq != requestSeq) {
                    return;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                if(seq != requestSeq) {
                    return;
                }
                // Errors on page 1 go to the load layout so it can show its error state with
                // retry. Later pages pass null, so the rows already shown stay.
                if(page == 1) {
                    handleRequestError(loadLayout, response);
                } else {
                    handleRequestError(null, response);
                }
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                if(seq != requestSeq) {
                    return;
                }
                Resp<Map<String, Object>> resp = response.body();

                if("0".equals(resp.getCode())) {

                    Map<String, Object> data = resp.getData();

                    // An empty or null data map shows the empty state on page 1 and changes
                    // nothing on later pages.
                    if (data != null && data.size() > 0) {
                        loadLayout.setStatus(LoadDataLayout.SUCCESS);
                        // The JSON numbers arrive as Double, hence the double cast before int:
                        // total_page 3.0 becomes 3.
                        int totalPage = (int) ((double) data.get("total_page"));
                        ArrayList list = (ArrayList) data.get("data");

                        // An empty list on a later page adds nothing but still falls through to
                        // the total_page check below.
                        if(list != null && list.size() > 0) {
                            dataList.addAll(list);
                            adapter.replaceAll(dataList);
                            adapter.notifyDataSetChanged();
                        } else if(page == 1) {
                            loadLayout.setStatus(LoadDataLayout.EMPTY);
                            refreshLayout.finishRefresh();
                            return;
                        }

                        // Example with total_page 3: pages 1 and 2 each end with page++, so the
                        // next load asks for 3. When page 3 arrives, totalPage equals page, so
                        // no-more-data is set and reachedEnd blocks further loads.
                        if(totalPage == page) {
                            reachedEnd = true;
                            refreshLayout.finishRefresh();
                            refreshLayout.setNoMoreData(true);
                        } else {
                            page++;
                            refreshLayout.setNoMoreData(false);
                        }
                    } else if(page == 1) {
                        loadLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                } else {
                    // A nonzero code shows the server message, and only page 1 switches to the
                    // error state.
                    ToastUtils.showShortToast(context, resp.getMsg());
                    if(page == 1) {
                        loadLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }
            }
        });
    }

    private void initListAndRefresh() {
        loadLayout = rootView.findViewById(R.id.mLoadDataLayout);
        // Retry reloads from page 1, whatever page failed.
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData(true);
            }
        });

        listView = rootView.findViewById(R.id.mListView);
        // Rows are bound by bindItem, and the adapter and this fragment share dataList.
        adapter = new QuickAdapter<Map<String, Object>>(context, R.layout.study_phrase_test_list_item_v4, dataList) {
            @Override
            protected void convert(BaseAdapterHelper viewHolder, final Map<String, Object> item) {
                bindItem(viewHolder, item);
            }
        };

        listView.setAdapter(adapter);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
              @Override
              public void onRefresh(final RefreshLayout refreshlayout) {
                  loadData(true);
              }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Stops requests past the last page once reachedEnd is set.
                if(!reachedEnd) {
                    loadData(false);
                }
            }
        });
    }


    // 初始化列表顶部筛选
    private void initPagerSelector() {
        pagerText = rootView.findViewById(R.id.selectPager);
        pagerLayout = rootView.findViewById(R.id.toSelectPager);
        pagerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three choices are rebuilt on every click. Their ids -1, 0 and 1 become
                // examType through id + "", so Integer 0 gives "0".
                List<Map<String, Object>> list = new ArrayList<>();
                Map<String, Object> m = new HashMap<>();
                m.put("bookmark", "全部试卷");
                m.put("id", -1);
                list.add(m);

                m = new HashMap<>();
                m.put("bookmark", "未考试卷");
                m.put("id", 0);
                list.add(m);

                m = new HashMap<>();
                m.put("bookmark", "已考试卷");
                m.put("id", 1);
                list.add(m);

                CommonSelectWindow selectWindow = new CommonSelectWindow(activity, examType, "试卷类型", list);
                selectWindow.toggle(rootView);
                selectWindow.setOnItemSelectedListener(new CommonSelectWindow.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(Map<String, Object> data) {
                        selectWindow.dismiss();
                        // Choosing a filter always triggers a full reload from page 1.
                        examType = data.get("id") + "";
                        pagerText.setText(data.get("bookmark") + "");
                        loadData(true);
                    }
                });
            }
        });
    }

    /**
     * Blocks expired accounts with a dialog. Otherwise it opens StudyPhraseTestMemory with
     * studyType 2 and the whole row map, cast to Serializable so it can travel as an intent extra.
     */
    private void openMemoryTest(Map item, View view) {

        // 判断用户是否过期，过期则不允许进入
        if(UserSession.getInstance().getIsExpired() == 1) {
            new AlertDialog.Builder(context)
                    .setTitle("提示：")
                    .setMessage("您的账号已过期，请联系开课老师！")
                    .setPositiveButton("确定",null)
                    .setCancelable(false)
                    .show();
            return;
        }

        Intent intent = new Intent(context, StudyPhraseTestMemory.class);
        intent.putExtra("studyType", 2);
        intent.putExtra("dataMap", (Serializable) item);
        startActivity(intent);
    }

    /**
     * Fills one row from its map. Numeric fields arrive as Double, so examSum is cast to int to
     * print 20 rather than 20.0, and status and reviewStatus are compared as ints.
     */
    private void bindItem(BaseAdapterHelper helper, Map<String, Object> item) {
        helper.setText(R.id.examTitle, item.get("examTitle") + "");
        helper.setText(R.id.score, item.get("score") + "");
        helper.setText(R.id.examSum, (int)((double) item.get("examSum")) + "");
        helper.setText(R.id.scoreDetail, TextUtils2.isBlank(item.get("scoreDetail") + "") ? "" : item.get("scoreDetail") + "");
        helper.setText(R.id.examDurationStr, item.get("examDurationStr") + "");
        helper.setText(R.id.actualDurationStr, item.get("actualDurationStr") + "");
        helper.setText(R.id.examTime, TextUtils2.isBlank(item.get("examTime") + "") ? "" : item.get("examTime") + "");
        helper.setText(R.id.createTime, item.get("createTime") + "");

        // 分为 未考试 和 已考试 两种状态
        if((int)((double) item.get("status")) == 0) {
            helper.setText(R.id.status, "未考");
            helper.setBackgroundColor(R.id.status, getResources().getColor(R.color.red));
            // toReview is hidden here because rows are recycled and a previous item may have shown
            // it.
            helper.setVisible(R.id.toReview, false);
            helper.setText(R.id.toExam, "去检测");
            helper.setOnClickListener(R.id.toExam, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // 判断用户是否过期，过期则不允许进入
                    if(UserSession.getInstance().getIsExpired() == 1) {
                        new AlertDialog.Builder(context)
                                .setTitle("提示：")
                                .setMessage("您的账号已过期，请联系开课老师！")
                                .setPositiveButton("确定",null)
                                .setCancelable(false)
                                .show();
                        return;
                    }

                    Intent intent = new Intent(context, StudyPhraseTestActivity.class);
                    intent.putExtra("planInfo", (Serializable) item);
                    intent.putExtra("pager_type", 3);
                    startActivity(intent);
                }
            });
        } else {
            helper.setText(R.id.status, "已考");
            helper.setBackgroundColor(R.id.status, getResources().getColor(R.color.green));
            // Hidden by default and shown again only for reviewStatus 3, so a recycled row does
            // not keep a review button from another item.
            helper.setVisible(R.id.toReview, false);

            if((int) ((double) item.get("reviewStatus")) == 1) {
                helper.setText(R.id.reviewStatus, "已复习");
            } else if((int) ((double) item.get("reviewStatus")) == 2) {
                helper.setText(R.id.reviewStatus, "无需复习");
            } else if((int) ((double) item.get("reviewStatus")) == 3) {
                helper.setText(R.id.reviewStatus, "未复习");
                helper.setVisible(R.id.toReview, true);
                helper.setOnClickListener(R.id.toReview, view -> openMemoryTest(item, view));
            }

            // 查看详情
            helper.setText(R.id.toExam, "详情");
            helper.setOnClickListener(R.id.toExam, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 判断用户是否过期，过期则不允许进入
                    if(UserSession.getInstance().getIsExpired() == 1) {
                        new AlertDialog.Builder(context)
                                .setTitle("提示：")
                                .setMessage("您的账号已过期，请联系开课老师！")
                                .setPositiveButton("确定",null)
                                .setCancelable(false)
                                .show();
                        return;
                    }

                    Intent intent = new Intent(context, StudyExamResultActivity.class);
                    intent.putExtra("dataMap", (Serializable) item);
                    intent.putExtra("study_type", 8);
                    intent.putExtra("pager_type", 3);
                    startActivity(intent);

                }
            });
        }

    }

    /**
     * Starts the refresh header's animation; SmartRefreshLayout then invokes the onRefresh
     * listener, which calls loadData(true), so this fetch also shows the pull animation.
     */
    @Override
    protected void loadData() {
        refreshLayout.autoRefresh();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Both init methods look up views in rootView, so inflation must come first.
        // initListAndRefresh must finish before any loadData call.
        rootView = inflater.inflate(R.layout.study_phrase_test_list_v4, null);

        initPagerSelector();
        initListAndRefresh();

        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        // An event with code 48 forces a reload from page 1 with the current filter.
        if(event.getCode() == 48) {
            loadData(true);
        }
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }
}
