/*
 * Shows a paged list of review words from the server (findType 1), lets the user tick rows, and
 * asks the server to cancel the ticked ones. onCreate wires the views and then calls loadData,
 * which fetches one page at a time with OkGo and appends rows to the shared items list. The
 * adapter, the select-all box and the cancel button all read and write that list. Selection is
 * kept in each row map under isSelect, so it survives view recycling and is read back when task
 * ids are collected. A successful cancel reloads from page 1 and posts an event-bus notice.
 */
package cn.garvevel.phone.page.study_v4.word.review;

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
import com.joanzapata.android.QuickAdapter;
import com.joanzapata.android.BaseAdapterHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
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

public class StudyWordReviewLaoji extends BaseActivity {
    private Toolbar toolbar;
    private ImageView moreButton;
    private LoadDataLayout loadLayout;
    private SmartRefreshLayout refreshLayout;
    private QuickAdapter adapter;
    private ListView listView;

    /**
     * Next page to request, starting at 1. It is advanced only after a successful page that is not
     * the last, and a clearing load sets it back to 1.
     */
    private int pageIndex = 1;
    /**
     * Set when the page just loaded equals total_page. Load-more is ignored while it is true, and
     * a clearing load resets it.
     */
    private boolean allLoaded = false;
    /**
     * Counter bumped by every loadData call. Each callback compares its captured number with it
     * and returns early if a newer request has started. This stops a slow page-2 answer that
     * arrives after the filter changed from appending stale rows or stopping the new spinner.
     */
    private int requestSeq = 0;
    /**
     * Row maps as parsed from the response, plus the isSelect flag this screen adds. The adapter
     * is built on it, and it is the source for select-all and for collecting task ids.
     */
    private List<Map<String, Object>> items = new ArrayList<>();

    /**
     * Filter ids sent with every list request. They stay empty until the user picks a lesson in
     * the filter window.
     */
    private String textbookId = "";
    private String unitId = "";
    private String lessonId = "";

    private CheckBox selectAllBox;
    private Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_word_review_laoji_v4);

        initToolbar();
        initView();
        initBottomBar();
        initListView();

        // Runs last because loadData uses loadLayout, adapter and selectAllBox, and its callbacks
        // use refreshLayout. The init calls above set all of these, and calling loadData earlier
        // would throw NullPointerException.
        loadData(true);
    }

    private void initBottomBar() {
        //全选
        selectAllBox = findViewById(R.id.selectAll);
        // Writes the new state into every loaded row map and redraws. It also fires when loadData
        // unchecks a checked box, by which point items is already empty. Ticking a single row does
        // not change this box.
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                for(int i = 0; i < items.size(); i++) {
                    items.get(i).put("isSelect", state);
                }
                //刷新
                adapter.notifyDataSetChanged();
            }
        });

        //取消牢记
        cancelButton = findViewById(R.id.toCancelLaoji);
        // The permission flag is read once, here. A value of 0 leaves the button gray and only
        // shows a notice, so the cancel request cannot be reached from this screen in that case.
        if(UserSession.getInstance().getIsCancelLaoji() == 0) {
            cancelButton.setBackgroundResource(R.drawable.bg_btn_gray_corner);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(StudyWordReviewLaoji.this)
                            .setTitle("提示：")
                            .setMessage("请联系您的老师为您开通本功能！")
                            .setNegativeButton("确定", null)
                            .setCancelable(false)
                            .show();
                }
            });
        }else {
            cancelButton.setBackgroundResource(R.drawable.bg_btn_green_dark_corner);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String taskIds = "";
                    String tempId = "";
                    // Builds a comma-separated list from the taskId of each row whose isSelect is
                    // true. Rows never ticked have no isSelect key and are skipped. For example,
                    // ticked taskIds 12.0 and 35.0 give "12,35,", and the trailing comma is cut
                    // below to "12,35".
                    for(int i = 0; i < items.size(); i++) {
                        Map map = items.get(i);
                        if(map.get("isSelect") != null && (boolean) map.get("isSelect")) {
                            // taskId must be a Double, or the cast throws. It is truncated to int
                            // so no ".0" appears in the id list.
                            tempId = (int) (double) ((Double) map.get("taskId")) + ",";
                            taskIds = taskIds + tempId;
                        }
                    }

                    if (!TextUtils2.isBlank(taskIds)) {
                        taskIds = taskIds.substring(0, taskIds.length() - 1);
                    }

                    // When nothing is ticked an empty string reaches confirmCancel, which shows a
                    // toast instead of the dialog.
                    confirmCancel(taskIds);
                }
            });
        }
    }

    private void initListView() {
        listView = findViewById(R.id.mListView);
        // Each row is drawn by bindItem. The adapter is constructed over the same items list that
        // loadData fills.
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_word_review_laoji_item_v4, items) {
            @Override
            protected void convert(BaseAdapterHelper holder, Map<String, Object> item) {
                bindItem(holder, item);
            }
        };
        listView.setAdapter(adapter);

        //刷新和加载更多
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Once the last page is in, load-more does nothing. loadData also calls
                // setNoMoreData(true) at that point.
                if (!allLoaded) {
                    loadData(false);
                }
            }
        });
    }

    private void initToolbar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        moreButton = findViewById(R.id.topMore);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens pre-filled with the current textbook, unit and lesson ids so the present
                // choice is shown.
                LessonFilterWindow2 window = new LessonFilterWindow2(StudyWordReviewLaoji.this, 1, textbookId, unitId, lessonId);
                window.togglePopup(getWindow().getDecorView());
                window.setOnSelectedListener(new LessonFilterWindow2.LessonSelectedListener() {
                    @Override
                    public void onSelected(String textbookId, String unitId, String lessonId) {
                        // A selection replaces all three ids and reloads from page 1, dropping the
                        // rows and ticks of the old filter.
                        window.dismiss();
                        StudyWordReviewLaoji.this.textbookId = textbookId;
                        StudyWordReviewLaoji.this.unitId = unitId;
                        StudyWordReviewLaoji.this.lessonId = lessonId;
                        loadData(true);
                    }
                });
            }
        });

        //状态栏样式
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private void bindItem(final BaseAdapterHelper helper, Map<String, Object> item) {
        helper.setText(R.id.wordName, item.get("wordName")+"");
        helper.setText(R.id.wordTranslate, item.get("wordTranslate")+"");
        // laojiType 0 labels the row self-marked in orange, and any other value labels it
        // system-marked in green. The value must be a Double or the cast throws.
        if((int)(double) ((Double) item.get("laojiType")) == 0) {
            helper.setText(R.id.taskStatus, "自我标记");
            helper.setBackgroundColor(R.id.taskStatusBg, getResources().getColor(R.color.orange));
        }else {
            helper.setText(R.id.taskStatus, "系统标记");
            helper.setBackgroundColor(R.id.taskStatusBg, getResources().getColor(R.color.green));
        }
        // Counts arrive as Double and are shown as whole numbers; for example, 4.0 becomes "4".
        helper.setText(R.id.laojiSum, (int)(double)((Double) item.get("laojiSum"))+"");
        helper.setText(R.id.laojiExamSum, (int)(double)((Double) item.get("laojiExamSum"))+"");

        helper.setText(R.id.laojiTimeStr, item.get("laojiTimeStr")+"");
        helper.setText(R.id.taskTitle, item.get("taskTitle")+"");

        final CheckBox checkBox = (CheckBox) helper.getView(R.id.toSelect);

        // Row views are reused, so the box is always set from the map. Otherwise a reused view
        // could keep a tick from another row.
        if(item.get("isSelect") != null && (boolean) item.get("isSelect")) {
            checkBox.setChecked(true);
        }else {
            checkBox.setChecked(false);
        }

        // Writes the click result back into the row map at this holder's position, which is what
        // the cancel button reads. The select-all box is not updated.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox1 = (CheckBox) view;

                items.get(helper.getPosition()).put("isSelect", checkBox1.isChecked());
            }
        });
    }

    private void loadData(boolean cleanData) {
        // A clearing load resets paging, drops all rows and their ticks, and unchecks select-all
        // before asking for page 1.
        if(cleanData) {
            pageIndex = 1;
            allLoaded = false;
            items.clear();
            adapter.clear();

            selectAllBox.setChecked(false);

            //刷新
            adapter.notifyDataSetChanged();
        }

        // Only the first page shows the full-screen loading state; later pages leave the current
        // rows visible.
        if(pageIndex == 1) {
            loadLayout.setStatus(LoadDataLayout.LOADING);
        }

        final int seq = ++requestSeq;
        // The textbook, unit and lesson ids narrow the list, and empty strings are sent as they
        // are.
        OkGo.get(ApiEndpoints.buildApiUrl("studyWord/findReview"))
                .tag(this)
                .params("page", String.valueOf(pageIndex))
                .params("findType", 1)//1代表"牢记"
                .params("textbookId", textbookId)
                .params("unitId", unitId)
                .params("lessonId", lessonId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onFinish() {
                        // Stops both the pull-refresh and load-more indicators, but only for the
                        // newest request.
                        if(seq != requestSeq){
                            return;
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> httpResponse) {
                        if(seq != requestSeq){
                            return;
                        }
                        // The load layout is handed to handleRequestError only when page 1 failed;
                        // for later pages it gets null.
                        if(pageIndex == 1) {
                            handleRequestError(loadLayout, httpResponse);
                        }else {
                            handleRequestError(null, httpResponse);
                        }
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> httpResponse) {
                        if(seq != requestSeq){
                            return;
                        }
                        Resp<Map<String, Object>> resp = httpResponse.body();
                        // Code "0" means success. Any other code shows the server message and, on
                        // page 1, the error state. A success with null or empty data changes
                        // nothing here.
                        if("0".equals(resp.getCode())) {
                            Map<String, Object> data = resp.getData();
                            if(data != null && data.size() > 0) {
                                loadLayout.setStatus(LoadDataLayout.SUCCESS);
                                // total_page arrives as a Double and is truncated to int for the
                                // equality check below.
                                int totalPage = (int) (double) ((Double) data.get("total_page"));
                                ArrayList list = (ArrayList) data.get("data");
                                if(list != null && list.size() > 0) {
                                    // New rows are appended to items, and the whole list is handed
                                    // to the adapter again.
                                    items.addAll(list);

                                    //更新到Adapter
                                    adapter.replaceAll(items);
                                    adapter.notifyDataSetChanged();
                                }else {
                                    // An empty first page shows the empty state and returns before
                                    // the paging check. An empty later page falls through to that
                                    // check.
                                    if(pageIndex == 1) {
                                        loadLayout.setStatus(LoadDataLayout.EMPTY);
                                        refreshLayout.finishRefresh();
                                        return;
                                    }
                                }
                                // Paging trace with total_page 3: page 1 moves pageIndex to 2,
                                // page 2 moves it to 3, and page 3 sets allLoaded and tells the
                                // layout there is no more data.
                                if(totalPage == pageIndex) {
                                    //加载完成
                                    allLoaded = true;
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(true);
                                }else {
                                    pageIndex++;
                                    refreshLayout.setNoMoreData(false);
                                }
                            }
                        }
                        else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                            if(pageIndex == 1) {
                                loadLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });
    }

    /**
     * Sends the comma-separated ids in one GET request. Blank input returns without a request.
     */
    private void cancelLaoji(String taskIds) {
        if(TextUtils2.isBlank(taskIds)) return;

        OkGo.get(ApiEndpoints.buildApiUrl("studyWordLaoJi/cancelLaoji"))
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("taskIds", taskIds)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> httpResponse) {
                        handleRequestError(null, httpResponse);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> httpResponse) {
                        Resp<Map<String, Object>> resp = httpResponse.body();
                        // On success the list is reloaded from page 1 so it reflects the server
                        // after the cancel. An event with code 18 and an empty payload is then
                        // posted for other subscribers.
                        if("0".equals(resp.getCode())) {
                            loadData(true);
                            EventBusUtil.post(new EventBusEvent<>(18, ""));
                        }else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                        }
                    }
                });
    }

    private void initView() {
        loadLayout = findViewById(R.id.mLoadDataLayout);
        // Retry from the load layout always restarts at page 1 with cleared rows.
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData(true);
            }
        });
    }

    /**
     * Guards against an empty selection with a toast, and otherwise asks for confirmation. Only
     * the positive button calls cancelLaoji, and dismissing with the negative button leaves the
     * ticks as they were.
     */
    public void confirmCancel(final String ids) {
        if(TextUtils2.isBlank(ids)) {
            ToastUtils.showShortToast(this, "请选择至少1个所要取消的牢记单词！");
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle("提示：")
                .setMessage("是否要取消已选的牢记单词？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        cancelLaoji(ids);
                    }
                })
                .setNegativeButton("取消",null)
                .setCancelable(false)
                .show();
    }
}
