/*
 * Shows a paged list of words due for review today or overdue, fetched from "studyWord/findReview"
 * with findType 3 and the chosen textbook, unit and lesson filter, and starts a review session
 * from it. onCreate reads studyMode, wires the toolbar and views, then calls loadReviewPage(true).
 * The filter popup, the retry button and load-more all go back through loadReviewPage, which
 * shares pageIndex, loadFinished and requestSeq so that late responses from older requests are
 * ignored. Starting a review posts to "studyWordReview/reviewList"; MODE_THREE opens
 * StudyWordTodayMemory at once, while other modes first bind MkfileDownLoad, whose callback shows
 * a progress dialog, unbinds and then opens the same screen.
 */
package cn.garvevel.phone.page.study_v4.word.review;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.LessonFilterWindow2;
import cn.garvevel.phone.page.study_v4.word.review.today.StudyWordTodayMemory;
import cn.garvevel.phone.service.MkfileDownLoad;
import cn.garvevel.phone.ui.CircularProgressView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.StudyMkFileDownDialog;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 今日复习：今日及超期需复习的单词列表（findType 3），并从这里开始复习
 */
public class StudyWordReviewToday extends BaseActivity {

    /**
     * Only first-page requests switch this between LOADING, SUCCESS, EMPTY and ERROR; later pages
     * leave it alone so rows already shown stay visible.
     */
    private LoadDataLayout loadLayout;
    private SmartRefreshLayout refreshLayout;
    private QuickAdapter<Map<String, Object>> adapter;
    /**
     * Given to the adapter as its row list; rows are changed only through adapter.clear and
     * adapter.addAll.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * Next page to request, 1-based; it only advances after a successful page when total_page is
     * still larger.
     */
    private int pageIndex = 1;
    /**
     * Set once the last page has arrived; load-more then does nothing until a reload resets it to
     * false.
     */
    private boolean loadFinished = false;
    /**
     * Incremented for every findReview request; each callback compares its captured seq with this
     * value. Example: a reload starts while page 2 is in flight, so page 2 holds seq 2 and the
     * reload holds 3; page 2's late callbacks see 2 != 3 and return without touching the list.
     */
    private int requestSeq = 0;
    private TextView selectedNumText;
    /**
     * Index into the 5/7/9 options of the count dialog; 0 selects 5 questions.
     */
    private int reviewNumIndex = 0;
    /**
     * Taken from the launching intent (default 0); it selects the branch in startReview and is
     * forwarded to StudyWordTodayMemory.
     */
    private int studyMode = 0;
    /**
     * True from a successful bindService until the first unbind, so that onFinish and onDestroy
     * unbind at most once between them.
     */
    private boolean serviceBound = false;

    /**
     * Empty until the filter popup returns a selection; sent unchanged as request parameters.
     */
    private String textbookId = "";
    private String unitId = "";
    private String lessonId = "";

    /**
     * Back navigation finishes the activity; the more button opens the lesson filter that drives
     * reloads.
     */
    private void initToolbar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.topMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built with the current selection so it can show it; 1 is passed as
                // it stands.
                final LessonFilterWindow2 filterWindow = new LessonFilterWindow2(StudyWordReviewToday.this, 1, textbookId, unitId, lessonId);
                filterWindow.togglePopup(getWindow().getDecorView());
                filterWindow.setOnSelectedListener(new LessonFilterWindow2.LessonSelectedListener() {
                    @Override
                    public void onSelected(String textbookId, String unitId, String lessonId) {
                        filterWindow.dismiss();
                        // The fields are set before loadReviewPage(true) because the request reads
                        // them when it is built.
                        StudyWordReviewToday.this.textbookId = textbookId;
                        StudyWordReviewToday.this.unitId = unitId;
                        StudyWordReviewToday.this.lessonId = lessonId;
                        loadReviewPage(true);
                    }
                });
            }
        });
        // White status bar with light-mode (dark) icons.
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private void initViews() {
        loadLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        // Retry always starts again from page 1.
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadReviewPage(true);
            }
        });
        ListView listView = (ListView) findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_word_review_today_item_v4, dataList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindReviewItem(helper, item);
            }
        };
        listView.setAdapter(adapter);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // After the last page this skips the request.
                if (!loadFinished) {
                    loadReviewPage(false);
                }
            }
        });
        selectedNumText = (TextView) findViewById(R.id.num);
        findViewById(R.id.toSelectNum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReviewCountDialog();
            }
        });
        findViewById(R.id.toReview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accounts flagged with isReviewExpired 1 only see a blocking notice and never
                // reach startReview.
                if (app.session.getMemberInfo().getIsReviewExpired() == 1) {
                    new AlertDialog.Builder(StudyWordReviewToday.this)
                            .setTitle("提示：")
                            .setMessage("您的账号复习功能已过期，请联系开课老师！")
                            .setPositiveButton("确定", null)
                            .setCancelable(false)
                            .show();
                } else {
                    startReview();
                }
            }
        });
    }

    /**
     * Requires isLaoji and memoryStrength as Double values: a missing key or another boxed type
     * fails on the cast or on unboxing. Missing text keys are shown as the text "null".
     */
    private void bindReviewItem(BaseAdapterHelper helper, Map<String, Object> item) {
        helper.setText(R.id.wordName, item.get("wordName") + "");
        helper.setText(R.id.wordTranslate, item.get("wordTranslate") + "");
        CircularProgressView progressView = helper.getView().findViewById(R.id.mCircularProgressView);
        // isLaoji 1 forces a full 100; otherwise memoryStrength is truncated, e.g. 67.8 shows as
        // 67% and fills the ring to 67.
        int memoryStrength = (int) ((double) item.get("isLaoji")) == 1 ? 100 : (int) ((double) item.get("memoryStrength"));
        helper.setText(R.id.memoryStrength, memoryStrength + "%");
        progressView.setProgress(memoryStrength);
        // 1：超期，其他：今日
        boolean overdue = item.get("nextStudyTimeStatus") != null && (int) ((double) item.get("nextStudyTimeStatus")) == 1;
        helper.setText(R.id.taskStatus, overdue ? "超期" : "今日");
        helper.setBackgroundColor(R.id.taskStatusBg, getResources().getColor(overdue ? R.color.red : R.color.green));
        helper.setText(R.id.studyTimeStr, item.get("studyTimeStr") + "");
        helper.setText(R.id.nextStudyTimeStr, item.get("nextStudyTimeStr") + "");
        helper.setText(R.id.taskTitle, item.get("taskTitle") + "");
    }

    /**
     * isReload empties the list and rewinds to page 1; load-more calls with false and keeps the
     * current page.
     */
    private void loadReviewPage(boolean isReload) {
        if (isReload) {
            pageIndex = 1;
            loadFinished = false;
            adapter.clear();
        }
        if (pageIndex == 1) {
            loadLayout.setStatus(LoadDataLayout.LOADING);
        }
        // Captured before the request so every callback can tell whether a newer request has
        // replaced it.
        final int seq = ++requestSeq;
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWord/findReview"))
                .tag(this)
                .params("page", String.valueOf(pageIndex))
                .params("findType", 3)
                .params("textbookId", textbookId)
                .params("unitId", unitId)
                .params("lessonId", lessonId)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        Resp<Map<String, Object>> resp = response.body();
                        // Code "0" is success; anything else shows the server message.
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> data = resp.getData();
                            if (data != null && data.size() > 0) {
                                loadLayout.setStatus(LoadDataLayout.SUCCESS);
                                List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("data");
                                if (list != null && list.size() > 0) {
                                    adapter.addAll(list);
                                } else if (pageIndex == 1) {
                                    loadLayout.setStatus(LoadDataLayout.EMPTY);
                                    return;
                                }
                                // Example: with total_page 3, pageIndex 3 marks the list finished
                                // and disables load-more, while pageIndex 1 moves on to 2 for the
                                // next load.
                                if ((int) ((double) data.get("total_page")) <= pageIndex) {
                                    loadFinished = true;
                                    refreshLayout.setNoMoreData(true);
                                } else {
                                    pageIndex++;
                                    refreshLayout.setNoMoreData(false);
                                }
                            }
                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                            // Only a first-page failure replaces the list with the error state.
                            if (pageIndex == 1) {
                                loadLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // The layout is passed only for first-page errors; later pages pass null.
                        handleRequestError(pageIndex == 1 ? loadLayout : null, response);
                    }

                    @Override
                    public void onFinish() {
                        if (seq != requestSeq) {
                            return;
                        }
                        // Both spinners are stopped because this one callback serves
                        // pull-to-refresh and load-more alike; stale requests skip it so the
                        // current one controls them.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
    }

    /**
     * Preselects the current choice; picking one closes the dialog and updates the label, and
     * cancel keeps the old count.
     */
    private void showReviewCountDialog() {
        final String[] options = new String[]{"5题", "7题", "9题"};
        new AlertDialog.Builder(this)
                .setTitle("复习数量")
                .setSingleChoiceItems(options, reviewNumIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index) {
                        dialog.dismiss();
                        reviewNumIndex = index;
                        selectedNumText.setText(options[reviewNumIndex]);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 开始复习：极速学（3）直接进入，其他模式先下载音频文件
     */
    private void startReview() {
        // Maps the dialog index to a size: 1 gives "7", 2 gives "9", anything else "5".
        String studySize = reviewNumIndex == 1 ? "7" : reviewNumIndex == 2 ? "9" : "5";
        // One request serves both modes; only the callback type differs, because MODE_THREE
        // expects a map in data and the other modes a list.
        com.lzy.okgo.request.PostRequest request = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyWordReview/reviewList")).tag(this);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.params("studySize", studySize);
        request.params("studyMode", studyMode);
        if (studyMode == StudyWordReviewFragment.MODE_THREE) {
            request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                @Override
                public void onError(Response<Resp<Map<String, Object>>> response) {
                    handleRequestError(null, response);
                }

                @Override
                public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                    Resp<Map<String, Object>> resp = response.body();
                    if ("0".equals(resp.getCode())) {
                        // Only non-empty data opens the memory screen; an empty result does
                        // nothing.
                        if (resp.getData() != null && resp.getData().size() > 0) {
                            openTodayMemory((Serializable) resp.getData());
                        }
                    } else {
                        ToastUtils.showShortToast(context, resp.getMsg());
                    }
                }
            });
        } else {
            request.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(this) {
                @Override
                public void onError(Response<Resp<List<Map<String, Object>>>> response) {
                    handleRequestError(null, response);
                }

                @Override
                public void onSuccess(Response<Resp<List<Map<String, Object>>>> response) {
                    Resp<List<Map<String, Object>>> resp = response.body();
                    if ("0".equals(resp.getCode())) {
                        List<Map<String, Object>> dataList = resp.getData();
                        if (dataList != null && dataList.size() > 0) {
                            // The review list goes to the download service with type 0, which
                            // onFinish checks before opening the memory screen.
                            Intent intent = new Intent(StudyWordReviewToday.this, MkfileDownLoad.class);
                            intent.putExtra("data", (Serializable) dataList);
                            intent.putExtra("type", 0);
                            // The result is kept so unbinding only happens when the bind
                            // succeeded.
                            serviceBound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
                        }
                    } else {
                        ToastUtils.showShortToast(context, resp.getMsg());
                    }
                }
            });
        }
    }

    /**
     * Both review paths end here, carrying the review data and the current studyMode.
     */
    private void openTodayMemory(Serializable data) {
        Intent intent = new Intent(this, StudyWordTodayMemory.class);
        intent.putExtra("data", data);
        intent.putExtra("studyMode", studyMode);
        startActivity(intent);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((MkfileDownLoad.DownloadBinder) service).getService().start(new MkfileDownLoad.DownloadCallback() {
                // Created in onStart and used by onProgress and onFinish, so the service must call
                // onStart before the others.
                StudyMkFileDownDialog downDialog = null;

                @Override
                public void onStart() {
                    downDialog = new StudyMkFileDownDialog(StudyWordReviewToday.this, R.style.Dialog);
                    downDialog.showDialog();
                    // Square dialog two thirds of the screen width with integer division, e.g.
                    // 1080 / 3 * 2 = 720 and 1000 / 3 * 2 = 666.
                    int width = StatusBarUtil.getScreenWidth(StudyWordReviewToday.this) / 3 * 2;
                    downDialog.setSize(width, width);
                }

                @Override
                public void onProgress(int progress, String fileName) {
                    downDialog.setProgress(progress);
                    downDialog.setFileName(fileName);
                }

                @Override
                public void onFinish(int type, List<Map<String, Object>> list, Map<String, Object> dataMap) {
                    downDialog.dismiss();
                    // Unbinding here clears the flag, so onDestroy does not unbind a second time.
                    if (serviceBound) {
                        unbindService(serviceConnection);
                        serviceBound = false;
                    }
                    // Only type 0, the value startReview sent, opens the memory screen.
                    if (type == 0) {
                        openTodayMemory((Serializable) list);
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_word_review_today_v4);
        // Read before the views are wired so startReview always sees the launch mode.
        studyMode = getIntent().getIntExtra("studyMode", 0);
        initToolbar();
        initViews();
        // Runs after initViews because loadReviewPage uses adapter, loadLayout and refreshLayout.
        loadReviewPage(true);
    }

    @Override
    protected void onDestroy() {
        // Unbinds a download still running when the screen closes; the flag stops a second unbind
        // after onFinish has already done it.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onDestroy();
    }
}
