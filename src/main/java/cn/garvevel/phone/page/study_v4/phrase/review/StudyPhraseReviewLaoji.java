/*
 * Lists phrases from studyPhrase/findReview with findType 1, paged and filtered the same way as
 * StudyPhraseReviewFuture, and lets the user tick rows and cancel them through
 * studyPhraseLaoJi/cancelLaoji. Selection lives in each row map under isSelect. The row checkbox
 * and the select-all box write it, bindLaojiItem reads it back on every bind, and the cancel
 * button joins the taskId of each selected row into a comma-separated string. showCancelConfirm
 * asks for confirmation, cancelLaoji sends the ids, and on success the list reloads from page 1.
 * Paging and the requestSeq guard against stale responses follow loadData.
 */
package cn.garvevel.phone.page.study_v4.phrase.review;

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

public class StudyPhraseReviewLaoji extends BaseActivity {

    private Toolbar toolbar;
    private ImageView moreButton;

    private LoadDataLayout loadDataLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private QuickAdapter adapter;
    /**
     * Select-all box; loadData(true) unchecks it so it is not left ticked over a fresh list.
     */
    private CheckBox selectAllBox;
    private Button cancelButton;

    private int pageNumber = 1;
    private boolean isLastPage = false;
    /**
     * Incremented by each loadData call; callbacks that captured an older value ignore their
     * response.
     */
    private int requestSeq = 0;
    /**
     * Rows shown by the adapter; a map may also hold an isSelect Boolean that the screen adds
     * itself, apart from the server data.
     */
    private List<Map<String, Object>> items = new ArrayList<>();

    private String textbookId = "";
    private String unitId = "";
    private String lessonId = "";

    private void initSelectAll() {
        selectAllBox = (CheckBox) findViewById(R.id.selectAll);
        // Writes the box's state into every row loaded so far and redraws; rows added later by
        // load-more have no isSelect yet and show unchecked.
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Map<String, Object> map;
                for (int i = 0; i < items.size(); i++) {
                    map = items.get(i);
                    map.put("isSelect", isChecked);
                }
                adapter.notifyDataSetChanged();
            }
        });

        cancelButton = (Button) findViewById(R.id.toCancelLaoji);
        // The button is set up once from the session value: 0 gives a gray button that only shows
        // a notice dialog, and any other value enables cancelling.
        if (UserSession.getInstance().getIsCancelLaoji() == 0) {
            cancelButton.setBackgroundResource(R.drawable.bg_btn_gray_corner);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(StudyPhraseReviewLaoji.this)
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
                public void onClick(View v) {
                    Map<String, Object> map;
                    String taskIds = "";
                    // Example: selected rows with taskId 12.0 and 7.0 build "12,7,", and the
                    // trailing comma is cut to give "12,7"; with nothing selected the string stays
                    // empty and showCancelConfirm shows a toast instead.
                    for (int i = 0; i < items.size(); i++) {
                        map = items.get(i);
                        // isSelect is null on rows that were never touched, so the null check has
                        // to come before the unboxing cast.
                        if (map.get("isSelect") != null && (boolean) map.get("isSelect")) {
                            taskIds += (int) ((double) map.get("taskId")) + ",";
                        }
                    }
                    if (!TextUtils2.isBlank(taskIds)) {
                        taskIds = taskIds.substring(0, taskIds.length() - 1);
                    }
                    showCancelConfirm(taskIds);
                }
            });
        }
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.mListView);
        // Rows are rebound on every redraw, which is how select-all changes and reloads reach the
        // checkboxes.
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_phrase_review_laoji_item_v4, items) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindLaojiItem(helper, item);
            }
        };
        listView.setAdapter(adapter);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Once the last page has loaded, load-more sends no request.
                if (!isLastPage) {//调到了当前列表的底部
                    loadData(false);
                }
            }
        });
    }

    private void initToolbar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        moreButton = findViewById(R.id.topMore);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new popup seeded with the current ids.
                final LessonFilterWindow2 filterWindow = new LessonFilterWindow2(StudyPhraseReviewLaoji.this, 2, textbookId, unitId, lessonId);
                filterWindow.togglePopup(getWindow().getDecorView());
                filterWindow.setOnSelectedListener(new LessonFilterWindow2.LessonSelectedListener() {
                    @Override
                    public void onSelected(String textbookId, String unitId, String lessonId) {
                        filterWindow.dismiss();

                        // The ids are stored before loadData(true), which reads these fields into
                        // the request.
                        StudyPhraseReviewLaoji.this.textbookId = textbookId;
                        StudyPhraseReviewLaoji.this.unitId = unitId;
                        StudyPhraseReviewLaoji.this.lessonId = lessonId;
                        loadData(true);
                    }
                });
            }
        });

        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    /**
     * Fills one row; numeric fields arrive as Double and are cast to double and then to int, so a
     * missing value would throw.
     */
    private void bindLaojiItem(final BaseAdapterHelper helper, Map<String, Object> item) {
        helper.setText(R.id.phraseName, "" + item.get("phraseName"));
        helper.setText(R.id.phraseTranslate, "" + item.get("phraseTranslate"));

        // laojiType 0 gets the first label on an orange background; any other value gets the
        // second label on green.
        if ((int) ((double) item.get("laojiType")) == 0) {
            helper.setText(R.id.taskStatus, "自我标记");
            helper.setBackgroundColor(R.id.taskStatusBg, getResources().getColor(R.color.orange));
        } else {
            helper.setText(R.id.taskStatus, "系统标记");
            helper.setBackgroundColor(R.id.taskStatusBg, getResources().getColor(R.color.green));
        }
        helper.setText(R.id.laojiSum, "" + (int) ((double) item.get("laojiSum")));
        helper.setText(R.id.laojiExamSum, "" + (int) ((double) item.get("laojiExamSum")));
        helper.setText(R.id.laojiTimeStr, "" + item.get("laojiTimeStr"));
        helper.setText(R.id.taskTitle, "" + item.get("taskTitle"));

        // The checked state is always reapplied from the map, because a recycled row view still
        // carries the previous row's state.
        CheckBox box = (CheckBox) helper.getView(R.id.toSelect);
        if (item.get("isSelect") != null && (boolean) item.get("isSelect")) {
            box.setChecked(true);
        } else {
            box.setChecked(false);
        }
        // A new listener is set on each bind, so a click reads the position of the row this view
        // now shows and stores the box's state in that row's map.
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox box = (CheckBox) v;
                Map<String, Object> map = items.get(helper.getPosition());
                map.put("isSelect", box.isChecked());
            }
        });
    }

    /**
     * true resets paging, empties items and the adapter, and unchecks select-all; false loads the
     * page held in pageNumber.
     */
    private void loadData(boolean state) {
        if (state) {
            pageNumber = 1;
            isLastPage = false;
            items.clear();
            adapter.clear();
            selectAllBox.setChecked(false);
            adapter.notifyDataSetChanged();
        }

        if (pageNumber == 1) {//第一页的时候
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        // Each request captures its own sequence number; a callback whose number no longer matches
        // requestSeq returns at once.
        final int seq = ++requestSeq;
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyPhrase/findReview"))
                .tag(this)
                .params("page", String.valueOf(pageNumber))
                .params("findType", 1)
                .params("textbookId", textbookId)
                .params("unitId", unitId)
                .params("lessonId", lessonId)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.execute(new JsonCallback<Resp<Map<String, Object>>>(StudyPhraseReviewLaoji.this) {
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
                // First-page errors go through the status layout; later pages pass null so the
                // loaded rows stay.
                if (pageNumber == 1) {//第一页的时候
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
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    // A success with null or empty data changes nothing except onFinish stopping
                    // the indicators.
                    if (data != null && data.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                        int totalPage = (int) ((double) data.get("total_page"));
                        ArrayList list = (ArrayList) data.get("data");
                        if (list != null && list.size() > 0) {
                            // New rows are appended to items and the adapter is given the whole
                            // list again, so items and the adapter keep the same order; the
                            // checkbox listener relies on this when it indexes items by adapter
                            // position.
                            items.addAll(list);
                            adapter.replaceAll(items);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty first page shows the empty view and returns early, leaving
                            // isLastPage false.
                            if (pageNumber == 1) {//第一页无数据
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                refreshLayout.finishRefresh();
                                return;
                            }
                        }

                        // Example: with total_page 2, page 1 moves pageNumber to 2; page 2 then
                        // equals total_page, so isLastPage is set and the footer reports no more
                        // data.
                        if (totalPage == pageNumber) {//最后一页
                            isLastPage = true;
                            refreshLayout.finishRefresh();
                            refreshLayout.setNoMoreData(true);
                        } else {//不是最后一页
                            pageNumber += 1;
                            refreshLayout.setNoMoreData(false);

                        }
                    }
                } else {
                    // Other codes show the server's message; the error view appears only on the
                    // first page.
                    ToastUtils.showShortToast(context, resp.getMsg());

                    if (pageNumber == 1) {//第一页的时候
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }
            }
        });
    }

    /**
     * Sends the comma-separated task ids; a blank string returns without sending anything.
     */
    private void cancelLaoji(String taskIds) {
        if (TextUtils2.isBlank(taskIds)) {
            return;
        }
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyPhraseLaoJi/cancelLaoji"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("taskIds", taskIds);
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                // Errors are reported without the status layout, so the list and selection stay as
                // they were.
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    // On success the list is reloaded from page 1 so cancelled rows disappear.
                    // Events 22 and 21 are then posted so today's list and the review counts refresh.
                    loadData(true);
                    EventBusUtil.post(new EventBusEvent<>(22, ""));
                    EventBusUtil.post(new EventBusEvent<>(21, ""));

                } else {
                    // A non-"0" code shows the server's message and leaves the list and selection
                    // untouched.
                    ToastUtils.showShortToast(context, resp.getMsg());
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

    /**
     * A blank id string only shows a toast; otherwise cancelLaoji runs only from the dialog's
     * positive button, and setCancelable(false) means the dialog closes only through its buttons.
     */
    public void showCancelConfirm(final String taskIds) {
        if (TextUtils2.isBlank(taskIds)) {
            ToastUtils.showShortToast(this, "请选择至少1个所要取消的牢记短语！");
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("提示：")
                .setMessage("是否要取消已选的牢记短语？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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
        setContentView(R.layout.study_phrase_review_laoji_v4);

        // initSelectAll and initListView must run before loadData(true), because it unchecks
        // selectAllBox and clears the adapter; initView supplies the loadDataLayout it sets to
        // loading.
        initToolbar();
        initView();
        initSelectAll();
        initListView();

        loadData(true);
    }
}
