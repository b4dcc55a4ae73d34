/*
 * Shows a paged list of sentences fetched with findType 1 from the studySentence/findReview
 * endpoint, and lets the user cancel the mark on selected ones. Selection is kept as an isSelect
 * flag inside each item map, set by a per-row checkbox or by the select-all box. The cancel button
 * depends on a per-user flag from UserSession. When enabled, it joins the selected taskIds into a
 * comma list, asks for confirmation and posts them to studySentenceLaoJi/cancelLaoji. A successful
 * cancel reloads the list from page 1 and posts event 23 on the event bus. Loading and pagination
 * follow the same page, isLastPage and requestSeq scheme as the review list, but rows also
 * accumulate in items.
 */
package cn.garvevel.phone.page.study_v4.sentence.review;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import session.UserSession;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.LessonFilterWindow2;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudySentenceReviewLaoji extends BaseActivity {
    private Toolbar toolbar;

    private ListView listView;
    private QuickAdapter adapter;
    /**
     * Holds every row loaded for the current query across pages; the adapter is refilled from it,
     * so its indices match the row positions used by the checkbox and cancel code.
     */
    private List<Map<String, Object>> items;
    /**
     * Select-all box; checking or unchecking it overwrites isSelect on every loaded item.
     */
    private CheckBox selectAllBox;

    private LoadDataLayout loadDataLayout;
    private SmartRefreshLayout refreshLayout;

    private Button cancelButton;

    private int page = 1;
    private boolean isLastPage = false;
    /**
     * Incremented per request; callbacks whose captured value differs from it return early, so
     * only the newest request updates the screen.
     */
    private int requestSeq = 0;

    private ImageView topMoreView;

    private String textbookId = "";
    private String unitId = "";
    private String lessonId = "";

    private void initSelectAndCancel() {
        selectAllBox = (CheckBox) findViewById(R.id.selectAll);
        selectAllBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The flag lives in each item map so it survives row reuse while scrolling;
                // notifyDataSetChanged makes bindItem redraw every checkbox from it.
                for (int i = 0; i < items.size(); i++) {
                    Map<String, Object> item = items.get(i);
                    item.put("isSelect", isChecked);
                }

                adapter.notifyDataSetChanged();
            }
        });

        cancelButton = (Button) findViewById(R.id.toCancelLaoji);
        // The flag is read once during setup; 0 gives a gray button that only shows a notice, and
        // any other value enables the real cancel flow.
        int isCancelLaoji = UserSession.getInstance().getIsCancelLaoji();
        if (isCancelLaoji == 0) {
            cancelButton.setBackgroundResource(R.drawable.bg_btn_gray_corner);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(StudySentenceReviewLaoji.this)
                            .setTitle("提示：")
                            .setMessage("请联系您的老师为您开通本功能！")
                            .setNegativeButton("确定", null)
                            .setCancelable(false)
                            .show();
                }
            });
        } else {
            cancelButton.setBackgroundResource(R.drawable.bg_btn_green_dark_corner);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Collects the taskId of every selected row into a comma list, e.g. selected
                    // ids 12.0 and 40.0 give "12,40," and then "12,40" after trimming.
                    String taskIds = "";
                    for (int i = 0; i < items.size(); i++) {
                        Map<String, Object> item = items.get(i);
                        // Items never toggled have no isSelect key and count as unselected.
                        if (item.get("isSelect") != null && (Boolean) item.get("isSelect")) {
                            int taskId = (int) ((Double) item.get("taskId")).doubleValue();
                            taskIds += taskId + ",";
                        }
                    }

                    // The trailing comma is cut only when something was selected; an empty string
                    // goes on to showCancelDialog, which reports that nothing is chosen.
                    if (!TextUtils2.isBlank(taskIds)) {
                        taskIds = taskIds.substring(0, taskIds.length() - 1);
                    }

                    showCancelDialog(taskIds);
                }
            });
        }
    }

    private void initListView() {
        items = new ArrayList<>();
        listView = findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(StudySentenceReviewLaoji.this, R.layout.study_sentence_review_laoji_item_v4, items) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true); // 启用加载更多
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // 未到最后一页时加载下一页
                if (!isLastPage) {
                    // Passing false keeps the current page number, which the previous successful
                    // response already advanced.
                    loadData(false);
                }
            }
        });
    }

    private void initToolbarAndMore() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        topMoreView = findViewById(R.id.topMore);
        topMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is given the current filter ids; a selection overwrites them and
                // reloads from page 1, which also clears all selections.
                final LessonFilterWindow2 filterWindow = new LessonFilterWindow2(StudySentenceReviewLaoji.this, 3, textbookId, unitId, lessonId);
                filterWindow.togglePopup(getWindow().getDecorView());
                filterWindow.setOnSelectedListener(new LessonFilterWindow2.LessonSelectedListener() {
                    @Override
                    public void onSelected(String selectedTextbookId, String selectedUnitId, String selectedLessonId) {
                        filterWindow.dismiss();
                        textbookId = selectedTextbookId;
                        unitId = selectedUnitId;
                        lessonId = selectedLessonId;
                        loadData(true);
                    }
                });
            }
        });

        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private void bindItem(BaseAdapterHelper helper, Map<String, Object> item) {
        helper.setText(R.id.sentenceName, item.get("sentenceName") + "");
        helper.setText(R.id.sentenceTranslate, item.get("sentenceTranslate") + "");

        // laojiType 0 gets the self-mark label on orange, and any other value the system-mark
        // label on green.
        int laojiType = (int) ((Double) item.get("laojiType")).doubleValue();
        if (laojiType == 0) {
            helper.setText(R.id.taskStatus, "自我标记");
            helper.setBackgroundColor(R.id.taskStatusBg, getResources().getColor(R.color.orange));
        } else {
            helper.setText(R.id.taskStatus, "系统标记");
            helper.setBackgroundColor(R.id.taskStatusBg, getResources().getColor(R.color.green));
        }

        // Counts arrive as Double and are truncated, e.g. 3.0 is shown as "3".
        int laojiSum = (int) ((Double) item.get("laojiSum")).doubleValue();
        helper.setText(R.id.laojiSum, laojiSum + "");

        int laojiExamSum = (int) ((Double) item.get("laojiExamSum")).doubleValue();
        helper.setText(R.id.laojiExamSum, laojiExamSum + "");

        helper.setText(R.id.laojiTimeStr, item.get("laojiTimeStr") + "");
        helper.setText(R.id.taskTitle, item.get("taskTitle") + "");

        CheckBox toSelectBox = (CheckBox) helper.getView(R.id.toSelect);
        // Both branches set the box so a reused row view never keeps the check from the row it
        // showed before.
        if (item.get("isSelect") != null && (Boolean) item.get("isSelect")) {
            toSelectBox.setChecked(true);
        } else {
            toSelectBox.setChecked(false);
        }

        // A click listener rather than a checked-change listener, so the setChecked calls above do
        // not write back into the map; the item is looked up by the row's position at the moment
        // of the click.
        toSelectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox box = (CheckBox)view;
                Map<String, Object> item = items.get(helper.getPosition());
                boolean isChecked = box.isChecked();
                item.put("isSelect", isChecked);
            }
        });
    }

    private void loadData(boolean state) {
        // A true state starts a fresh query: page 1, no rows, nothing selected.
        if (state) {
            page = 1;
            isLastPage = false;
            // items is cleared before the select-all box is unchecked, so the listener that
            // unchecking may fire loops over an empty list.
            items.clear();
            adapter.clear();
            selectAllBox.setChecked(false);
            adapter.notifyDataSetChanged();
        }

        // Only the first page of a query uses the full-screen loading state; later pages leave the
        // current rows visible.
        if (page == 1) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        // Captured per request so the callbacks below can tell whether a newer request has been
        // sent since.
        final int seq = ++requestSeq;
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studySentence/findReview"))
                .tag(this)
                .params("page", String.valueOf(page))
                .params("findType", 1)
                .params("textbookId", textbookId)
                .params("unitId", unitId)
                .params("lessonId", lessonId);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE).execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onFinish() {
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
                // A first-page error goes to the load layout; later pages pass null so rows
                // already loaded, and their selections, stay.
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
                Resp<Map<String, Object>> body = response.body();
                if ("0".equals(body.getCode())) {
                    Map<String, Object> result = body.getData();
                    if (result != null && result.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        int totalPage = (int) ((Double) result.get("total_page")).doubleValue();
                        ArrayList datas = (ArrayList) result.get("data");

                        // New rows are appended to items and the adapter is refilled from the
                        // whole list, keeping adapter positions equal to item indices.
                        if (datas != null && datas.size() > 0) {
                            items.addAll(datas);
                            adapter.replaceAll(items);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty first page shows the empty state and returns before
                            // pagination is touched; an empty later page falls through to the
                            // total_page check.
                            if (page == 1) {
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                refreshLayout.finishRefresh();
                                return;
                            }
                        }

                        // e.g. with total_page 2, the page 1 response advances page to 2, and the
                        // page 2 response sets isLastPage and turns off further loading.
                        if (totalPage == page) {
                            isLastPage = true;
                            refreshLayout.finishRefresh();
                            refreshLayout.setNoMoreData(true);
                        } else {
                            page++;
                            refreshLayout.setNoMoreData(false);
                        }
                    }
                } else {
                    // Any code other than "0" is shown as a toast; the error state replaces the
                    // list only when the failed request was for page 1.
                    ToastUtils.showShortToast(context, body.getMsg());
                    if (page == 1) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }
            }
        });
    }

    private void cancelLaoji(String taskIds) {
        // A blank id list sends no request.
        if (TextUtils2.isBlank(taskIds)) {
            return;
        }

        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studySentenceLaoJi/cancelLaoji"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("taskIds", taskIds);
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                // Errors are reported without the load layout, so the current list and selections
                // remain.
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> body = response.body();
                if ("0".equals(body.getCode())) {
                    // A successful cancel reloads from page 1, which also drops every selection
                    // and unchecks select-all.
                    loadData(true);
                    // 通知其他页面刷新
                    EventBusUtil.post(new EventBusEvent<>(23, ""));
                } else {
                    ToastUtils.showShortToast(context, body.getMsg());
                }
            }
        });
    }

    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData(true);
            }
        });
    }

    public void showCancelDialog(final String taskIds) {
        // An empty selection shows a toast and no dialog.
        if (TextUtils2.isBlank(taskIds)) {
            ToastUtils.showShortToast(this, "请选择至少1个所要取消的牢记句子！");
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle("提示：")
                .setMessage("是否要取消已选的牢记句子？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button sends the cancel request; the negative button
                        // just closes the dialog.
                        cancelLaoji(taskIds);
                    }
                })
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_sentence_review_laoji_v4);

        // Every init call must run before loadData(true), which uses loadDataLayout, selectAllBox,
        // items, the adapter and refreshLayout.
        initToolbarAndMore();
        initView();
        initSelectAndCancel();
        initListView();
        loadData(true);
    }
}
