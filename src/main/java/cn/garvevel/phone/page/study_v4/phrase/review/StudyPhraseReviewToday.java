/*
 * Shows a paged list of phrases due for review, fetched from "studyPhrase/findReview" and filtered
 * by the textbook, unit and lesson picked in a filter popup. Each row has its own selection
 * checkbox. onCreate wires up the views and then loads page 1. A filter change, a retry, or an
 * EventBus event with code 22 reloads from page 1, while load-more appends the next page. The
 * review button posts either the selected task ids or a chosen count to "studyPhraseReview/start"
 * and binds MkfileDownLoad with the returned list. When the download finishes, the service is
 * unbound and StudyPhraseTodayMemory opens. Selection state lives under an "isSelect" key in each
 * row map, and the adapter, the select-all box and startReviewTask all share it.
 */
package cn.garvevel.phone.page.study_v4.phrase.review;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.LessonFilterWindow2;
import cn.garvevel.phone.page.study_v4.phrase.review.today.StudyPhraseTodayMemory;
import cn.garvevel.phone.service.MkfileDownLoad;
import cn.garvevel.phone.ui.CircularProgressView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.StudyMkFileDownDialog;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyPhraseReviewToday extends BaseActivity {

    private Toolbar toolbar;
    private ImageView moreButton;
    private ListView listView;
    private QuickAdapter adapter;
    /**
     * Row maps backing the adapter; besides the server fields, each row may carry an "isSelect"
     * Boolean written by the checkboxes, and a row without that key counts as unselected.
     */
    private List<Map<String, Object>> phrases = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    /**
     * Page number of the next request; a refresh resets it to 1, and it only advances after a
     * successful page that was not the last one.
     */
    private int page = 1;
    /**
     * Set once a response reports total_page equal to the current page; while true, load-more
     * sends no request.
     */
    private boolean reachedEnd = false;
    /**
     * Bumped for every list request; each callback compares it with the value it captured, so only
     * the newest request's callbacks touch the views and paging state.
     */
    private int requestSeq = 0;
    private CheckBox selectAllBox;
    private LinearLayout selectNumLayout;
    private TextView selectNumText;
    /**
     * Index into the 5/7/9 choices of showReviewCountDialog; startReviewTask reads it only when no
     * row is selected, turning 0, 1 and 2 into studySize "5", "7" and "9".
     */
    private int reviewCountIndex = 0;
    private Button reviewButton;
    private LoadDataLayout loadDataLayout;
    /**
     * Filter ids start empty and are replaced by the filter popup; every list request sends them,
     * and the start request sends them only when it also sends a studySize.
     */
    private String textbookId = "";
    private String unitId = "";
    private String lessonId = "";

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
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
            public void onClick(View view) {
                // 选择教材
                final LessonFilterWindow2 filterWindow = new LessonFilterWindow2(StudyPhraseReviewToday.this, 2, textbookId, unitId, lessonId);
                // The popup is opened with the current ids, so it can start from the filter
                // already in use.
                filterWindow.togglePopup(getWindow().getDecorView());
                filterWindow.setOnSelectedListener(new LessonFilterWindow2.LessonSelectedListener() {
                    @Override
                    public void onSelected(String textBook, String unit, String lesson) {
                        filterWindow.dismiss();
                        // Storing the new ids before loadPhrases(true) makes the reload request
                        // the newly chosen textbook, unit and lesson from page 1.
                        textbookId = textBook;
                        unitId = unit;
                        lessonId = lesson;
                        loadPhrases(true);
                    }
                });
            }
        });
        // White status bar with alpha 0, plus light mode so the status bar icons are drawn dark on
        // the white background.
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    /**
     * 初始化全选栏及底部按钮
     */
    private void initSelectBar() {
        selectAllBox = findViewById(R.id.selectAll);
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only rows loaded so far are marked; rows appended later by load-more have no
                // "isSelect" key and stay unselected. A refresh unticks this box on an already
                // cleared list, so the loop then has nothing to touch.
                for (int i = 0; i < phrases.size(); i++) {
                    phrases.get(i).put("isSelect", b);
                }
                // Rebinding the rows is what makes the visible checkboxes follow the new
                // "isSelect" values.
                adapter.notifyDataSetChanged();
            }
        });
        selectNumLayout = findViewById(R.id.toSelectNum);
        selectNumText = findViewById(R.id.num);
        selectNumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReviewCountDialog();
            }
        });
        reviewButton = findViewById(R.id.toReview);
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An expired review feature (flag value 1) stops here with a notice, so no start
                // request is sent.
                if (app.session.getMemberInfo().getIsReviewExpired() == 1) {
                    // 判断复习功能是否在有效期
                    new AlertDialog.Builder(StudyPhraseReviewToday.this)
                            .setTitle("提示：")
                            .setMessage("您的账号复习功能已过期，请联系开课老师！")
                            .setPositiveButton("确定", null)
                            .setCancelable(false).show();
                    return;
                }
                // 开始复习
                startReviewTask();
            }
        });
    }

    /**
     * 初始化列表
     */
    private void initList() {
        listView = findViewById(R.id.mListView);
        // Rows are drawn by bindPhraseItem from the maps in phrases.
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_phrase_review_today_item_v4, phrases) {
            @Override
            protected void convert(BaseAdapterHelper holder, Map<String, Object> data) {
                bindPhraseItem(holder, data);
            }
        };
        listView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // After the last page no request is sent; loadPhrases has already called
                // setNoMoreData(true) at that point.
                if (!reachedEnd) {
                    loadPhrases(false);
                }
            }
        });
    }

    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                loadPhrases(true);
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.study_phrase_review_today_v4);
        // The order matters: loadPhrases(true) uses the adapter, the select-all box, the status
        // layout and the refresh layout, so it must run after all the init methods.
        initTitleBar();
        initView();
        initSelectBar();
        initList();
        loadPhrases(true);
    }

    /**
     * 绑定列表数据
     */
    private void bindPhraseItem(BaseAdapterHelper holder, Map<String, Object> data) {
        holder.setText(R.id.phraseName, "" + data.get("phraseName"));
        holder.setText(R.id.phraseTranslate, "" + data.get("phraseTranslate"));
        CircularProgressView mCircularProgressView = holder.getView().findViewById(R.id.mCircularProgressView);
        // Numeric fields arrive as Double in the map, hence the double-then-int cast, and a
        // missing key would throw NullPointerException on unboxing. isLaoji 1 forces 100%;
        // otherwise, for example, memoryStrength 62.0 is shown as "62%" with the ring at 62.
        if ((int) (double) data.get("isLaoji") == 1){
            holder.setText(R.id.memoryStrength, "100%");
            mCircularProgressView.setProgress(100);
        } else {
            int memoryStrength = (int) (double) data.get("memoryStrength");
            holder.setText(R.id.memoryStrength, memoryStrength + "%");
            mCircularProgressView.setProgress(memoryStrength);
        }
        // nextStudyTimeStatus 1 gives a red "超期" label; any other value gives a green "今日" label.
        if ((int) (double) data.get("nextStudyTimeStatus") == 1) {
            holder.setText(R.id.taskStatus, "超期");
            holder.setBackgroundColor(R.id.taskStatusBg, getResources().getColor(R.color.red));
        } else {
            holder.setText(R.id.taskStatus, "今日");
            holder.setBackgroundColor(R.id.taskStatusBg, getResources().getColor(R.color.green));
        }
        holder.setText(R.id.studyTimeStr, "" + data.get("studyTimeStr"));
        holder.setText(R.id.nextStudyTimeStr, "" + data.get("nextStudyTimeStr"));
        holder.setText(R.id.taskTitle, "" + data.get("taskTitle"));
        CheckBox selectBox = (CheckBox) holder.getView(R.id.toSelect);
        // A null "isSelect" is treated as unchecked; the checked state must be set on every bind
        // because row views are reused.
        if (data.get("isSelect") != null && (boolean) data.get("isSelect")) {
            selectBox.setChecked(true);
        } else {
            selectBox.setChecked(false);
        }
        // The listener is set again on every bind and writes the box state into the row at the
        // holder's current position, so reused views update the right map.
        selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                phrases.get(holder.getPosition()).put("isSelect", cb.isChecked());
            }
        });
    }

    /**
     * 加载短语数据
     */
    private void loadPhrases(boolean refresh) {
        // A refresh resets paging, clears the rows and unticks select-all before the request is
        // sent; the late answer to an earlier request is dropped.
        if (refresh) {
            page = 1;
            reachedEnd = false;
            phrases.clear();
            adapter.clear();
            selectAllBox.setChecked(false);
            adapter.notifyDataSetChanged();
        }
        // The full-screen loading state is shown only for the first page; later pages rely on the
        // refresh layout's footer.
        if (page == 1) loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // The captured seq ties every callback below to this request, so answers to older requests
        // are ignored.
        final int seq = ++requestSeq;
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyPhrase/findReview"))
                .tag(this)
                .params("page", String.valueOf(page))
                .params("findType", 3)
                .params("textbookId", textbookId)
                .params("unitId", unitId)
                .params("lessonId", lessonId)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

            @Override
            public void onFinish(){
                // Stale callbacks return early and leave the refresh and load-more indicators
                // alone.
                if (seq != requestSeq) {
                    return;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                if (seq != requestSeq) {
                    return;
                }
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    if (data != null && data.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // total_page also arrives as a Double.
                        int totalPage = (int) (double) data.get("total_page");
                        // 加载的列表数据
                        ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) data.get("data");
                        if (list != null && list.size() > 0){
                            // New rows are appended after the earlier pages, and the adapter is
                            // then given the whole list.
                            phrases.addAll(list);
                            adapter.replaceAll(phrases);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty first page shows the empty state and returns before the
                            // paging update, so page stays 1. An empty later page falls through to
                            // the total_page check.
                            if (page == 1) {
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                refreshLayout.finishRefresh();
                                return;
                            }
                        }
                        // With total_page 3: page 1 succeeds and page becomes 2, page 2 makes it
                        // 3, and page 3 matches total_page, so reachedEnd is set while page stays
                        // 3.
                        if (totalPage == page) {
                            reachedEnd = true;
                            refreshLayout.finishRefresh();
                            refreshLayout.setNoMoreData(true);
                        } else {
                            page++;
                            refreshLayout.setNoMoreData(false);
                        }
                    }
                } else {
                    // A code other than "0" shows the server message as a toast, and the error
                    // state replaces the list only when page 1 was being loaded.
                    ToastUtils.showShortToast(context, resp.getMsg());
                    if (page == 1) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }
            }

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                if (seq != requestSeq) {
                    return;
                }
                // Only a first-page failure hands the status layout to handleRequestError; later
                // pages pass null.
                if (page == 1) {
                    handleRequestError(loadDataLayout, response);
                } else {
                    handleRequestError(null, response);
                }
            }
        });
    }

    /**
     * 开始复习
     */
    private void startReviewTask() {
        // Collects the taskId of every selected row; for example, taskIds 12.0 and 15.0 build
        // "12,15," and then "12,15" once the trailing comma is cut.
        int selectNum = 0;
        String selectIds = "";
        for (int i = 0; i < phrases.size(); i++){
            Map<String, Object> phrase = phrases.get(i);
            if (phrase.get("isSelect") != null && (boolean)phrase.get("isSelect")) {
                selectIds += (int)(double) phrase.get("taskId") + ",";
                selectNum++;
            }
        }
        if (!TextUtils2.isBlank(selectIds)) {
            selectIds = selectIds.substring(0, selectIds.length() - 1);
        }
        // A selection of one to four rows is rejected; a selection of zero means the server picks
        // phrases by count instead.
        if (selectNum > 0 && selectNum < 5) {
            // 如果有选择任务，则至少要选5个
            new AlertDialog.Builder(this)
                    .setTitle("提示：")
                    .setMessage("请选择至少5个所要复习的短语！")
                    .setNegativeButton("确定", null)
                    .setCancelable(false).show();
            return;
        }
        // After the check above, two cases remain. Five or more selected sends the ids without a
        // studySize. None selected sends no ids and a studySize from reviewCountIndex, which stays
        // "5" if the index is outside 0–2.
        String studySize = null;
        if(selectNum >= 5){
            studySize = null;
        } else {
            studySize = "5";
        }
        if (selectNum == 0) {
            selectIds = null;
            if(0 == reviewCountIndex){
                studySize = "5";
            } else if(1 == reviewCountIndex){
                studySize = "7";
            } else if(2 == reviewCountIndex){
                studySize = "9";
            }
        }
        // 开始复习
        com.lzy.okgo.request.base.Request request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyPhraseReview/start"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        // Filter ids and studySize are sent together, which happens only when nothing was
        // selected.
        if (!TextUtils2.isBlank(studySize)) {
            request.params("textbookId", textbookId);
            request.params("unitId", unitId);
            request.params("lessonId", lessonId);
            request.params("studySize", studySize);

        }
        if (!TextUtils2.isBlank(selectIds)) {
            request.params("selectLaojiTaskIds", selectIds);
        }
        request.execute(new JsonCallback<Resp<List<Map<String,Object>>>>(this){
            @Override
            public void onSuccess(Response<Resp<List<Map<String,Object>>>> response) {
                Resp<List<Map<String, Object>>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    List<Map<String,Object>> data = resp.getData();
                    // A non-empty list is passed as a Serializable extra, with type 3, to the
                    // download service. Binding with BIND_AUTO_CREATE creates the service if
                    // needed, and the result is stored so unbinding happens only after a
                    // successful bind. An empty list does nothing.
                    if (data != null && data.size() > 0) {
                        Intent intent = new Intent(StudyPhraseReviewToday.this, MkfileDownLoad.class);
                        intent.putExtra("data", (Serializable) data);
                        intent.putExtra("type", 3);
                        isServiceBound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }

            @Override
            public void onError(Response<Resp<List<Map<String, Object>>>> response) {
                handleRequestError(null, response);
            }
        });

    }

    /**
     * 设置复习数量
     */
    private void showReviewCountDialog() {
        // The list opens with the current choice checked. Picking one closes the dialog, stores
        // its index and shows its label, for example "7题" for index 1.
        final String [] items = new String []{"5题", "7题", "9题"};
        new android.app.AlertDialog.Builder(this)
                .setTitle("复习数量")
                .setSingleChoiceItems(items, reviewCountIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        reviewCountIndex = which;
                        selectNumText.setText(items[reviewCountIndex]);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * True from a successful bindService until onFinish or onDestroy unbinds, so unbindService
     * runs at most once per bind.
     */
    private boolean isServiceBound = false;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        // Once connected, the download starts on the bound service, and this callback drives the
        // progress dialog.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((MkfileDownLoad.DownloadBinder) service).getService().start(new MkfileDownLoad.DownloadCallback() {

                // The dialog is created in onStart, so onProgress and onFinish assume onStart
                // has already run.
                StudyMkFileDownDialog dialog = null;

                @Override
                public void onStart() {
                    // The dialog is shown as a square two-thirds of the screen width; with integer
                    // division, 1080 pixels gives 1080/3 = 360 and then 720.
                    dialog = new StudyMkFileDownDialog(StudyPhraseReviewToday.this, R.style.Dialog);
                    dialog.showDialog();
                    int w = StatusBarUtil.getScreenWidth(StudyPhraseReviewToday.this)/3*2;
                    dialog.setSize(w,w);
                }

                @Override
                public void onProgress(int progress, String name) {
                    // Each progress report updates the dialog's percentage and the name of the
                    // file being fetched.
                    Log.d("下载日志", progress + "%   " + name);
                    dialog.setProgress(progress);
                    dialog.setFileName(name);
                }

                @Override
                public void onFinish(int type, List<Map<String, Object>> originalFile, Map<String, Object> mapData) {
                    // The dialog is closed and the service unbound before leaving. Only type 3,
                    // the value sent by startReviewTask, opens the memory screen with the list
                    // returned by the download.
                    dialog.dismiss();
                    if (isServiceBound) {
                        unbindService(serviceConnection);
                        isServiceBound = false;
                    }
                    Logger.d("下载完成，解除服务");
                    if (type == 3) {
                        Intent intent = new Intent(StudyPhraseReviewToday.this, StudyPhraseTodayMemory.class);
                        intent.putExtra("data", (Serializable)originalFile);
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onDestroy() {
        // This unbinds when the activity closes while still bound, for example during a download.
        // Any exception from unbinding is ignored so that super.onDestroy still runs.
        try {
            if (isServiceBound) {
                unbindService(serviceConnection);
                isServiceBound = false;
            }
        } catch (Exception e) { }
        super.onDestroy();
    }

    /**
     * 接收EventBus发来的消息通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event){
        // Code 22 reloads the list from page 1 and then posts a code 21 event with an empty string
        // payload.
        if (event.getCode() == 22){
            loadPhrases(true);
            EventBusUtil.post(new EventBusEvent<String>(21, ""));
        }
    }


}
