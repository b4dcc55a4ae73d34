/*
 * Runs an offline sentence-practice session for one plan. It fetches the current sentence and
 * study report, steps through sentences one server request at a time, and finally posts an
 * accumulated report. loadData feeds showStudyData, which seeds the counters and the per-task
 * report entries. Each advance goes through onNextClicked, loadNextTask and showNextTask, which
 * credits time to the sentence being left before showing the new one. Two main-thread Handlers
 * share this state: a per-sentence countdown that advances on its own in auto mode, and an
 * elapsed-seconds counter that is reset for each sentence and folded into studyDuration.
 */
package cn.garvevel.phone.page.study_v4.sentence.plan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import session.UserSession;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.student_v4.StudentSpeedSetActivity;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.TextUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * v4 离线课程句子练习页面
 */
public class StudySentenceOffline extends BaseActivity implements View.OnClickListener {
    private ImageButton backButton;
    private ImageView moreButton;
    private LoadDataLayout loadDataLayout; // 数据布局
    private ProgressBar progressBar; // 进度条

    private TextView translationText; // 翻译
    private LinearLayout countDownLayout; // 倒计时容器
    private TextView countDownText; // 倒计时数
    private TextView selectCodeText; // 当前选择序号
    private TextView countText; // 句子总数

    private Button nextButton;
    private CheckBox closePlayBox; // 关闭自动播放
    private LinearLayout countDownContainer; // 倒计时点击设置
    private TextView countDownTitle; // 倒计时标题
    private RadioGroup prepareTimeGroup; // 准备时长
    private TextView studyTimeText; // 学习时长

    private String planId;
    private String lessonId;
    private String studyCourseId;

    /**
     * Report map from the first successful load; it stays null until then, which the exit dialog
     * checks before reading counts from it.
     */
    private Map<String, Object> studyReport; // 报告

    /**
     * Sentence currently shown; when it is left or saved, its taskId is the key under which
     * elapsedSeconds is credited in taskReports.
     */
    private Map<String, Object> currentItem = new HashMap<>(); // 当前数据
    /**
     * One-based position shown to the user, computed as the server's currentNum plus one, so
     * currentNum 0 displays 1.
     */
    private int currentIndex = 1; // 当前序号
    private int totalTask = 0; // 句子总数
    /**
     * Starts from the report's newTask and drops by one each time a sentence is left or saved;
     * saveReport clamps it at zero.
     */
    private int newTaskCount = 0; // 新句子总数
    private boolean autoMode = true; // 学习模式 true=auto/false=manual
    /**
     * Index of the chosen entry in showTimeDialog, mapped to 5 to 30 seconds in steps of 5; an
     * index outside 0 to 5 leaves countDownSeconds unchanged.
     */
    private int timeOption = 1; // 时间选项
    /**
     * Highest progress percentage reached, raised in showNextTask whenever the new percentage is
     * not lower.
     */
    private int maxProgress = 0; // 最大查看进度
    /**
     * Seconds of study from the server report plus each finished sentence's elapsedSeconds; the
     * current sentence's seconds are added only in the summary and in saveReport.
     */
    private int studyDuration = 0; // 累计的学习时长
    /**
     * Keyed by taskId as a string; each value holds an int taskId and an int duration in seconds,
     * and the values become the JSON array sent as reportContent.
     */
    public Map<String, Map<String, Object>> taskReports = new HashMap<>();

    private int countDownSeconds = 10;
    Handler countDownHandler = new Handler();

    /**
     * Each tick decrements and reschedules while the count is still at least 0. Starting from 10,
     * it shows 9 down to 0 over ten ticks, reaches -1 on the eleventh second and stops, then
     * advances only if autoMode is set.
     */
    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            countDownSeconds -= 1;
            if (countDownSeconds >= 0) {
                countDownHandler.postDelayed(this, 1000);
                countDownText.setText(countDownSeconds + "");
            } else {
                countDownHandler.removeCallbacks(this);

                // 倒计时结束，自动模式下进入下一句
                if (autoMode) {
                    onNextClicked();
                }
            }
        }
    };

    /**
     * Seconds spent on the current sentence, starting at 1 and growing once per second;
     * rescheduling stops after the tick that reaches 601, so one sentence contributes at most 601
     * seconds.
     */
    private int elapsedSeconds = 1;
    Handler elapsedHandler = new Handler();
    Runnable elapsedRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds += 1;
            if (elapsedSeconds <= 600) {
                elapsedHandler.postDelayed(this, 1000);
            } else {
                elapsedHandler.removeCallbacks(this);
            }
        }
    };

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_sentence_offline_v4);

        // The intent arguments must be read before loadData posts planId, and initView must run
        // before loadData, because loadData sets the status on loadDataLayout, which initView
        // looks up.
        loadIntentArgs();
        initClickListeners();
        initView();
        loadData();
    }

    // region 初始化点击监听器
    private void initClickListeners() {
        // 返回键监听
        backButton = (ImageButton) findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same exit dialog as the hardware back key, with isExit true, so leaving
                // may skip saving.
                showExitDialog("您还未完成听写，确定退出吗？", true);
            }
        });

        // 设置按钮
        moreButton = (ImageView) findViewById(R.id.topMore);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StudySentenceOffline.this, StudentSpeedSetActivity.class);
                startActivity(intent);
            }
        });
    }
    // endregion

    // region 加载传入参数
    private void loadIntentArgs() {
        planId = getIntent().getStringExtra("planId");
        lessonId = getIntent().getStringExtra("lessonId");
        studyCourseId = getIntent().getStringExtra("studyCourseId");
    }
    // endregion

    public void loadData() {
        // On code "0" with non-empty data, the page switches to SUCCESS and shows the data; empty
        // data gives EMPTY and any other code gives ERROR. From either state, the retry listener
        // set in initView calls this method again.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);

        String url = ApiEndpoints.buildApiUrl("studySentenceOther/offline");
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(url)
                .tag( this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE) // 不缓存
                .params("planId", planId);

        request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                Logger.d("失败-->" + response.getException());
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    if (data != null && data.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        showStudyData(data);
                    } else {
                        ToastUtils.showShortToast(context, "暂无学习任务!");
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    // region 显示任务数据
    private void showStudyData(Map<String, Object> task) {
        // Numeric fields arrive as Double and are cast to int. Progress is an integer percentage:
        // sentence 3 of 12 gives 300 / 12 = 25.
        currentItem = task;
        studyReport = (Map) task.get("studyReport");

        TextUtil.adjustTextSize(task.get("sname") + "", translationText);
        translationText.setText(task.get("translation") + "");
        currentIndex = (int) ((Double) task.get("currentNum")).doubleValue() + 1;
        selectCodeText.setText(currentIndex + "");

        totalTask = (int) ((Double) studyReport.get("totalTask")).doubleValue();
        countText.setText(totalTask + "");
        newTaskCount = (int) ((Double) studyReport.get("newTask")).doubleValue();
        progressBar.setProgress((currentIndex * 100) / totalTask);

        // Cancels any pending tick before resetting the counter, so that only one runnable
        // decrements countDownSeconds.
        countDownHandler.removeCallbacks(countDownRunnable);
        // For example, timeOption 2 (the "15秒/词" entry) gives a 15-second countdown.
        if (timeOption == 0) {
            countDownSeconds = 5;
        } else if (timeOption == 1) {
            countDownSeconds = 10;
        } else if (timeOption == 2) {
            countDownSeconds = 15;
        } else if (timeOption == 3) {
            countDownSeconds = 20;
        } else if (timeOption == 4) {
            countDownSeconds = 25;
        } else if (timeOption == 5) {
            countDownSeconds = 30;
        }

        countDownText.setText(countDownSeconds + "");
        if (autoMode) {
            countDownLayout.setVisibility(View.VISIBLE);
            countDownHandler.postDelayed(countDownRunnable, 1000);
        } else {
            countDownLayout.setVisibility(View.GONE);
        }

        // Restarts per-sentence timing at 1 second for the sentence just shown.
        elapsedHandler.removeCallbacks(elapsedRunnable);
        elapsedSeconds = 1;
        elapsedHandler.postDelayed(elapsedRunnable, 1000);

        // 按钮显示
        if (currentIndex >= totalTask) {
            nextButton.setText("保存");
            nextButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
        } else {
            nextButton.setText("下一句");
            nextButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
        }

        // Overwrites studyDuration with the server's total, so time from earlier sessions of this
        // report is carried forward.
        studyDuration = (int) ((Double) studyReport.get("studyDuration")).doubleValue();
        studyTimeText.setText(DateUtils.formatDuration(studyDuration));

        // Audio plays automatically unless the close-play box is checked.
        if (!closePlayBox.isChecked()) {
            playAudio();
        }

        // 解析已有的报告内容
        String content = studyReport.get("reportContent") + "";
        if (!TextUtils2.isBlank(content)) {
            List<Map<String, Object>> list = JsonUtil.toMapList(content);
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> map = list.get(i);

                int taskId = (int) ((Double) map.get("taskId")).doubleValue();
                map.put("taskId", taskId);
                map.put("duration", (int) ((Double) map.get("duration")).doubleValue());

                taskReports.put(taskId + "", map);
            }
        }
    }
    // endregion

    // region 初始化控件
    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        translationText = (TextView) findViewById(R.id.translation);
        countDownText = (TextView) findViewById(R.id.countDown);
        selectCodeText = (TextView) findViewById(R.id.selectCode);
        countDownLayout = (LinearLayout) findViewById(R.id.countDownShowLay);
        countText = (TextView) findViewById(R.id.countCode);

        nextButton = (Button) findViewById(R.id.toNext);
        closePlayBox = (CheckBox) findViewById(R.id.closePlay);
        countDownContainer = (LinearLayout) findViewById(R.id.countDownLay);
        countDownTitle = (TextView) findViewById(R.id.countDownText);
        prepareTimeGroup = (RadioGroup) findViewById(R.id.prepareTimeSelect);
        studyTimeText = (TextView) findViewById(R.id.studyTime);

        nextButton.setOnClickListener(this);
        countDownContainer.setOnClickListener(this);

        // Switching to auto resumes the countdown from its current value; switching to manual
        // cancels the pending tick and hides the countdown.
        prepareTimeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int viewId) {
                if (viewId == R.id.auto) {
                    autoMode = true;
                    countDownLayout.setVisibility(View.VISIBLE);
                    countDownHandler.postDelayed(countDownRunnable, 1000);
                } else if (viewId == R.id.manual) {
                    autoMode = false;
                    countDownHandler.removeCallbacks(countDownRunnable);
                    countDownLayout.setVisibility(View.GONE);
                }
            }
        });
    }
    // endregion

    // region 显示倒计时配置选项
    private void showTimeDialog() {
        // The chosen index updates timeOption and the title only; the new length applies from the
        // next sentence, because countDownSeconds is reset only in showStudyData and showNextTask.
        final String[] list = {"5秒/词", "10秒/词", "15秒/词", "20秒/词", "25秒/词", "30秒/词"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("句子学习时长");
        builder.setSingleChoiceItems(list, timeOption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                timeOption = which;
                countDownTitle.setText(list[which]);
            }
        });

        builder.setNegativeButton("取消", null);
        builder.show();
    }
    // endregion

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity stays open until the dialog's
        // button calls finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog("您还未完成听写，确定退出吗？", true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Pending ticks are removed so that neither runnable runs after destruction, and the
        // shared AudioPlayer instance is released.
        countDownHandler.removeCallbacks(countDownRunnable);
        elapsedHandler.removeCallbacks(elapsedRunnable);

        AudioPlayer.getInstance().release();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toNext:
                // Returns early when FastClickGuard reports a fast click, so that a rapid double
                // tap does not send two next requests.
                if (FastClickGuard.isFastClick()) return;
                onNextClicked();
                break;
            case R.id.countDownLay:
                showTimeDialog();
                break;
        }
    }

    // region 点击下一句
    private void onNextClicked() {
        // On the last sentence it shows the save summary with the current sentence's seconds
        // included, for example 120 stored plus 15 elapsed reports 135 seconds. Otherwise it sends
        // currentIndex as currentNum, the value that showStudyData would display as currentIndex +
        // 1.
        if (currentIndex >= totalTask) {
            showExitDialog("听写时长：" + DateUtils.formatDuration(studyDuration + elapsedSeconds) + "，听写句子：" + totalTask + "个", false);
        } else {
            loadNextTask(currentIndex + "", true);
        }
    }
    // endregion

    public void loadNextTask(String currentNum, final boolean isNext) {
        String url = ApiEndpoints.buildApiUrl("studySentenceOther/offlineNext");
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(url)
                .tag( this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE) // 不缓存
                .params("planId", planId)
                .params("currentNum", currentNum);

        // On errors or non-"0" codes the current sentence stays shown and the timers keep running;
        // null is passed to handleRequestError because no load layout state is changed here.
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                Logger.d("失败-->" + response.getException());
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    if (data != null && data.size() > 0) {
                        showNextTask(data, isNext);
                    } else {
                        ToastUtils.showShortToast(context, "暂无学习任务!");
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }

    // region 显示下一句
    private void showNextTask(Map<String, Object> task, boolean isNext) {
        // Credits time to the sentence being left before currentItem is replaced. An existing
        // duration of 8 plus 5 elapsed seconds stores 13; with no earlier entry, a new one starts
        // at 0.
        String taskId = (int) ((Double) currentItem.get("taskId")).doubleValue() + "";
        Map<String, Object> taskReport = taskReports.get(taskId);
        if (taskReport == null) {
            taskReport = new HashMap<>();
            taskReport.put("taskId", (int) ((Double) currentItem.get("taskId")).doubleValue());
        }

        int duration = 0;
        if (taskReport.get("duration") != null)
            duration = (int) taskReport.get("duration");

        duration += elapsedSeconds;
        taskReport.put("duration", duration);

        taskReports.put(taskId, taskReport);
        // Counts the sentence just left as no longer new, which lowers newTask and raises
        // completeTask in saveReport.
        newTaskCount -= 1;

        currentItem = task;
        TextUtil.adjustTextSize(task.get("sname") + "", translationText);
        translationText.setText(task.get("translation") + "");

        if (isNext)
            currentIndex += 1;
        else
            currentIndex -= 1;

        selectCodeText.setText(currentIndex + "");
        countText.setText(totalTask + "");
        progressBar.setProgress((currentIndex * 100) / totalTask);

        countDownHandler.removeCallbacks(countDownRunnable);
        if (timeOption == 0) {
            countDownSeconds = 5;
        } else if (timeOption == 1) {
            countDownSeconds = 10;
        } else if (timeOption == 2) {
            countDownSeconds = 15;
        } else if (timeOption == 3) {
            countDownSeconds = 20;
        } else if (timeOption == 4) {
            countDownSeconds = 25;
        } else if (timeOption == 5) {
            countDownSeconds = 30;
        }

        countDownText.setText(countDownSeconds + "");
        if (autoMode) {
            countDownLayout.setVisibility(View.VISIBLE);
            countDownHandler.postDelayed(countDownRunnable, 1000);
        } else {
            countDownLayout.setVisibility(View.GONE);
        }

        // 按钮显示
        if (currentIndex >= totalTask) {
            nextButton.setText("保存");
            nextButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
        } else {
            nextButton.setText("下一句");
            nextButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
        }

        // studyDuration must absorb elapsedSeconds before the reset, or that sentence's time would
        // be lost from the total.
        studyDuration += elapsedSeconds;
        elapsedHandler.removeCallbacks(elapsedRunnable);
        elapsedSeconds = 1;
        elapsedHandler.postDelayed(elapsedRunnable, 1000);

        studyTimeText.setText(DateUtils.formatDuration(studyDuration));

        int progress = (currentIndex * 100) / totalTask;
        if (maxProgress <= progress)
            maxProgress = progress;

        if (!closePlayBox.isChecked()) {
            playAudio();
        }
    }
    // endregion

    /**
     * 播放音频
     */
    private void playAudio() {
        // The path is resolved from lessonId and the audio URL through AudioPlayer. A blank path
        // shows a toast and skips playback, and the playback speed comes from the user session,
        // defaulting to 1.0 when unset.
        String vxUrl = currentItem.get("enAudio") + "";
        if (!TextUtils2.isBlank(vxUrl)) {
            String vxPath = AudioPlayer.getInstance().getAudioPath(lessonId, 1, vxUrl);
            if (TextUtils2.isBlank(vxPath)) {
                ToastUtils.showShortToast(StudySentenceOffline.this, "音频文件不存在!");
                return;
            }

            String audioCode = currentItem.get("audioCode") + "";
            String listenSpeed = UserSession.getInstance().getListenSpeed();
            float playSpeed = TextUtils2.isBlank(listenSpeed) ? 1.0f : Float.parseFloat(listenSpeed);
            AudioPlayer.getInstance().play(vxPath, vxUrl, audioCode, playSpeed);
            // The listener only reports playback failures with a toast; the stop callback does
            // nothing.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(getApplicationContext(), "音频文件播放失败!");
                }

                @Override
                public void onStop() {
                }
            });
        }
    }

    // region 显示退出或保存提示
    private void showExitDialog(String msg, final boolean isExit) {
        // 弹窗后暂停倒数
        countDownHandler.removeCallbacks(countDownRunnable);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("线下听写小结：");
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton((isExit ? "确定退出" : "保存退出"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // With no report loaded, there is nothing to save, so the page closes.
                if (studyReport == null) {
                    finish();
                    return;
                }
                int completeTask = (int) ((Double) studyReport.get("completeTask")).doubleValue();

                // Leaving without reaching beyond the server's completed count closes the page
                // without saving: with completeTask 4, being on sentence 5 gives 4 <= 4 and no
                // save. A save, or an exit after further progress, calls saveReport.
                if ((currentIndex - 1) <= completeTask && isExit) {
                    finish();
                } else {
                    // Only the save path credits the current sentence's time and counts it as
                    // done, using the same steps as showNextTask.
                    if (!isExit) {
                        String taskId = (int) ((Double) currentItem.get("taskId")).doubleValue() + "";
                        Map<String, Object> taskReport = taskReports.get(taskId);
                        if (taskReport == null) {
                            taskReport = new HashMap<>();
                            taskReport.put("taskId", (int) ((Double) currentItem.get("taskId")).doubleValue());
                        }

                        int duration = 0;
                        if (taskReport.get("duration") != null)
                            duration = (int) taskReport.get("duration");

                        duration += elapsedSeconds;
                        taskReport.put("duration", duration);
                        taskReports.put(taskId, taskReport);
                        newTaskCount -= 1;
                    }

                    saveReport();
                }
            }
        });

        if (isExit) {
            // Continuing resumes the countdown from where it was paused.
            builder.setNegativeButton("继续听写", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    countDownHandler.postDelayed(countDownRunnable, 1000);
                }
            });
        }
        builder.show();
    }
    // endregion

    // region 保存报告
    public void saveReport() {
        // IDs and totals are read from the loaded report, while studyDuration includes the current
        // sentence's seconds. completeTask is totalTask minus the clamped newTaskCount: with 10
        // total and 3 still new, 7 are sent as complete. reportContent is an empty string when no
        // task has an entry.
        String id = (int) ((Double) studyReport.get("id")).doubleValue() + "";
        String lesson_id = (int) ((Double) studyReport.get("lessonId")).doubleValue() + "";
        String study_plan_id = (int) ((Double) studyReport.get("studyPlanId")).doubleValue() + "";
        String study_type = (int) ((Double) studyReport.get("studyType")).doubleValue() + "";
        int task_total = (int) ((Double) studyReport.get("totalTask")).doubleValue();
        String report_title = studyReport.get("reportTitle") + "";
        String study_duration = (studyDuration + elapsedSeconds) + "";

        int newWordCnt = newTaskCount;
        if (newWordCnt <= 0) newWordCnt = 0;

        int taskFinish = task_total - newWordCnt;

        String report_content = "";
        if (taskReports != null && taskReports.size() > 0) {
            List<Map<String, Object>> list = new ArrayList<>();

            for (Map.Entry<String, Map<String, Object>> entry : taskReports.entrySet()) {
                list.add(entry.getValue());
            }

            report_content = JsonUtil.toJson(list);
        }

        String url = ApiEndpoints.buildApiUrl("studySentenceOther/saveReportForOffline");
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(url)
                .tag( this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE) // 不缓存
                .params("id", id)
                .params("lessonId", lesson_id)
                .params("studyPlanId", study_plan_id)
                .params("studyCourseId", studyCourseId)
                .params("studyType", study_type)
                .params("totalTask", task_total)
                .params("reportTitle", report_title)
                .params("studyDuration", study_duration)
                .params("completeTask", taskFinish)
                .params("newTask", newWordCnt)
                .params("reportContent", report_content);

        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                // The page closes only after the server accepts the report; on failure the message
                // is shown and the page stays open, so the user can try again.
                if ("0".equals(resp.getCode())) {
                    finish();
                    EventBusUtil.post(new EventBusEvent<>(35, ""));
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }
    // endregion
}
