/*
 * Runs an offline word-dictation session for one plan: it loads a starting word from the server,
 * then steps through the words one request at a time, showing each translation, playing its
 * pronunciation and running a countdown. loadTask feeds applyTaskData, which sets the counters and
 * timers and restores per-word logs already kept in the report. Each later word comes through
 * requestNextTask and switchTask, which add the seconds spent on the word just left to taskReports
 * and studyDuration. Two main-thread Handler timers share this state: a per-word countdown that
 * can auto-advance, and an elapsed-seconds counter for the current word. Leaving goes through
 * showExitDialog, which either finishes at once or calls saveReport to post the summary before
 * closing.
 */
package cn.garvevel.phone.page.study_v4.word.plan;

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

import session.UserSession;

import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.student_v4.StudentStudySetActivity;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 单词学习-线下模式
 */
public class StudyWordOffline extends BaseActivity implements View.OnClickListener {

    private ImageButton backButton;
    private ImageView moreButton;
    /**
     * Sent as the planId parameter with both the load and next-word requests.
     */
    private String planId;
    /**
     * lessonId from the intent is only used to find local audio files, while saveReport sends the
     * lessonId read from the report; studyCourseId is only passed on to saveReport.
     */
    private String lessonId, studyCourseId;
    private LoadDataLayout loadDataLayout;

    /**
     * Shows currentNum * 100 / totalTask, so word 3 of 20 shows 15.
     */
    private ProgressBar progressBar;
    /**
     * 提示文字
     */
    private TextView translationText;
    /**
     * 倒计时时间
     */
    private TextView countDownText;
    /**
     * 当前任务顺序
     */
    private TextView currentIndexText;
    /**
     * Visible only in auto mode; both setup paths and the mode switch toggle it with the
     * countdown.
     */
    private LinearLayout countDownLayout;
    /**
     * 总任务数
     */
    private TextView totalCountText;
    /**
     * 下一个单词按钮
     */
    private Button nextButton;
    /**
     * 是否关闭发音按钮
     */
    private CheckBox closePlayCheckBox;
    /**
     * 学习时长按钮
     */
    private LinearLayout countDownContainer;
    /**
     * 提示倒计时文字
     */
    private TextView countDownLabel;
    /**
     * 答题提示时长选择
     */
    private RadioGroup prepareTimeGroup;
    /**
     * 学习时长文字显示
     */
    private TextView studyTimeText;
    /**
     * 当前任务数据
     */
    private Map<String, Object> currentTask = new HashMap<>();
    /**
     * 当前正在做第几题
     */
    private int currentNum = 1;
    /**
     * 总任务数
     */
    private int totalTask = 0;
    /**
     * 还有多少任务
     */
    private int newTaskCount = 0;
    /**
     * 是否为自动模式
     */
    private boolean autoMode = true;
    /**
     * 答题提示时长选择
     */
    private int timeMode = 1;
    /**
     * 当前记录的最大进度
     */
    private int maxProgress = 0;
    /**
     * 当前任务培养方案
     */
    private Map<String, Object> studyReport;
    /**
     * 学习时长
     */
    private int studyDuration = 0;
    /**
     * 每个单词的做题日志
     */
    public Map<String, Map<String, Object>> taskReports = new HashMap<>();

    /**
     * 读取意图数据
     */
    private void readIntentExtras() {
        // getStringExtra returns null for any extra the caller did not put.
        planId = getIntent().getStringExtra("planId");
        lessonId = getIntent().getStringExtra("lessonId");
        studyCourseId = getIntent().getStringExtra("studyCourseId");
    }

    private void initButtons() {
        backButton = (ImageButton) findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same message and early-exit mode as the hardware back key in onKeyDown.
                showExitDialog("您还未完成听写，确定退出吗？", true);
            }
        });

        moreButton = (ImageView) findViewById(R.id.topMore);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This listener stops neither timer, so the countdown keeps posting while the
                // settings screen is on top.
                Intent intent = new Intent(StudyWordOffline.this, StudentStudySetActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * The starting 5 is replaced from timeMode in applyTaskData and switchTask before any word's
     * countdown begins.
     */
    private int countDownSeconds = 5;
    Handler countDownHandler = new Handler();
    /**
     * Each tick decrements first, then reposts and shows the value while it is still 0 or more.
     * Starting from 10, the screen shows 10, then 9 down to 0 over ten ticks, and the eleventh
     * tick reaches -1 and advances, about 11 seconds after the word appeared.
     */
    Runnable countDownRunnable = new Runnable() {
        public void run() {
            countDownSeconds--;

            if (countDownSeconds >= 0) {
                countDownHandler.postDelayed(this, 1000);

                countDownText.setText("" + countDownSeconds);
            } else {
                countDownHandler.removeCallbacks(countDownRunnable);
                // autoMode is read when the count runs out, and onNextClick either fetches the
                // next word or, on the last word, opens the save dialog.
                if (autoMode) {
                    onNextClick();
                }
            }
        }
    };

    /**
     * 显示单次学习倒计时时长
     */
    private void showTimeDialog() {
        // The chosen index becomes timeMode, which the setup code maps 0 to 5, 1 to 10 and 2 to 15
        // seconds; the default timeMode of 1 preselects the middle option.
        final String[] options = new String[]{"5秒/词", "10秒/词", "15秒/词"}; // 选项数组

        new AlertDialog.Builder(this)
                .setTitle("单词学习时长")
                .setSingleChoiceItems(options, timeMode, new DialogInterface.OnClickListener() { // 单选列表
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only the next word's countdown uses the new length; a countdown already
                        // running keeps its current value.
                        timeMode = which;
                        countDownLabel.setText(options[which]);
                    }
                })
                .setNegativeButton("取消", null) // 取消按钮可以不设置点击事件，默认关闭对话框
                .show();
    }

    /**
     * Starts at 1 rather than 0, so every word shown adds at least one second to its log and to
     * the total.
     */
    private int elapsedSeconds = 1; // To track the elapsed time
    Handler elapsedHandler = new Handler();
    Runnable elapsedRunnable = new Runnable() {
        public void run() {
            elapsedSeconds++;
            // The increment happens before the check, so the counter stops at 601; for example 600
            // becomes 601, fails the test and is not reposted, which caps one word's time at 601
            // seconds.
            if (elapsedSeconds <= 600) { // To stop the timer after 600 seconds
                elapsedHandler.postDelayed(this, 1000);
            } else {
                elapsedHandler.removeCallbacks(elapsedRunnable);
            }
        }
    };

    /**
     * 下一个单词点击事件
     */
    private void onNextClick() {
        // currentNum is the 1-based position on screen, so on the last word (20 of 20) the button
        // ends the session instead of fetching.
        if (currentNum >= totalTask) {
            showExitDialog("听写时长：" + DateUtils.formatDuration(studyDuration + elapsedSeconds) + "，听写单词：" + totalTask + "个", false);
        } else {
            // The server receives the position of the word being left; switchTask then increments
            // currentNum locally rather than reading it from the response.
            requestNextTask(currentNum + "", true);
        }
    }

    /**
     * Numeric values in the response map are read as Double and cast to int, so every key used
     * here with a cast must be present and numeric.
     */
    private void applyTaskData(Map<String, Object> data) {

        currentTask = data;
        studyReport = (Map<String, Object>) data.get("studyReport");
        translationText.setText(data.get("translation") + "");
        // The server value is shifted by one to get the 1-based position shown, e.g. 4 becomes
        // word 5.
        currentNum = (int) ((double) data.get("currentNum")) + 1;
        currentIndexText.setText(currentNum + "");

        // 显示任务进度
        totalTask = (int) ((double) studyReport.get("totalTask"));
        totalCountText.setText(totalTask + "");
        newTaskCount = (int) ((double) studyReport.get("newTask"));

        // Integer division, so totalTask must be non-zero here.
        progressBar.setProgress(currentNum * 100 / totalTask);

        // Clearing any pending tick before posting keeps a single countdown chain; two chains
        // would decrement twice per second.
        countDownHandler.removeCallbacks(countDownRunnable); // Stop any existing countdown
        if (timeMode == 0) {
            countDownSeconds = 5;
        } else if (timeMode == 1) {
            countDownSeconds = 10;
        } else if (timeMode == 2) {
            countDownSeconds = 15;
        }
        countDownText.setText("" + countDownSeconds);
        if (autoMode) {
            countDownLayout.setVisibility(View.VISIBLE);
            countDownHandler.postDelayed(countDownRunnable, 1000); // Start the countdown
        } else {
            countDownLayout.setVisibility(View.GONE);
        }

        // The counter restarts without adding to studyDuration, because on this path studyDuration
        // is then read from the report.
        elapsedHandler.removeCallbacks(elapsedRunnable); // Stop any existing elapsed timer
        elapsedSeconds = 1;
        elapsedHandler.postDelayed(elapsedRunnable, 1000); // Start the elapsed timer

        // 修改按钮文字
        if (currentNum >= totalTask) {
            nextButton.setText("保存");
            nextButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
        } else {
            nextButton.setText("下一词");
            nextButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
        }

        // 更新学习时长
        studyDuration = (int) ((double) studyReport.get("studyDuration"));
        studyTimeText.setText(DateUtils.formatDuration(studyDuration));

        // The checkbox means "no sound", so audio plays only while it is unchecked.
        if (!closePlayCheckBox.isChecked()) {
            playAudio();
        }

        // reportContent holds a JSON list of per-word logs from an earlier sitting; they go into
        // taskReports keyed by the taskId string.
        String reportContent = studyReport.get("reportContent") + "";
        if (!TextUtils2.isBlank(reportContent)) {
            List<Map<String, Object>> reports = JsonUtil.toMapList(reportContent);
            for (int i = 0; i < reports.size(); i++) {
                Map<String, Object> r = reports.get(i);
                int taskId = (int) ((double) r.get("taskId"));
                r.put("taskId", taskId);
                // Stored as Integer because switchTask and showExitDialog cast duration straight
                // to int, which needs an Integer, not the Double from JSON.
                r.put("duration", (int) ((double) r.get("duration")));
                // A later entry with the same taskId replaces an earlier one.
                taskReports.put(taskId + "", r);
            }
        }
    }

    /**
     * 切换到下一个/上一个单词
     */
    private void switchTask(Map<String, Object> data, boolean isNext) {

        // Before moving on, the seconds spent on the word being left are added to its log entry,
        // which is created with only a taskId if missing; an entry with duration 12 and
        // elapsedSeconds 7 becomes 19.
        String taskId = "" + (int) ((double) currentTask.get("taskId"));
        Map<String, Object> r = taskReports.get(taskId);
        if (r == null) {
            r = new HashMap<>();
            r.put("taskId", (int) ((double) currentTask.get("taskId")));
        }
        int rd = 0;
        if (r.get("duration") != null) {
            // Any duration here must be an Integer, as the restored entries and the entries
            // written below both are.
            rd += (int) r.get("duration");
        }
        r.put("duration", rd + elapsedSeconds);
        taskReports.put(taskId, r);
        // Drops once for each word left, with no floor; saveReport clamps it at zero.
        newTaskCount--;
        currentTask = data;
        translationText.setText(data.get("translation") + "");
        // onNextClick passes true, so the position moves forward by one.
        if (isNext) {
            currentNum++;
        } else {
            currentNum--;
        }
        currentIndexText.setText(currentNum + "");

        // 显示任务进度
        totalCountText.setText(totalTask + "");
        progressBar.setProgress(currentNum * 100 / totalTask);

        countDownHandler.removeCallbacks(countDownRunnable); // Stop any existing countdown
        if (timeMode == 0) {
            countDownSeconds = 5;
        } else if (timeMode == 1) {
            countDownSeconds = 10;
        } else if (timeMode == 2) {
            countDownSeconds = 15;
        }
        countDownText.setText("" + countDownSeconds);
        if (autoMode) {
            countDownLayout.setVisibility(View.VISIBLE);
            countDownHandler.postDelayed(countDownRunnable, 1000); // Start the countdown
        } else {
            countDownLayout.setVisibility(View.GONE);
        }

        // 修改按钮文字
        if (currentNum >= totalTask) {
            nextButton.setText("保存");
            nextButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
        } else {
            nextButton.setText("下一词");
            nextButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
        }

        // The word just left is added before the counter resets, so the total shown covers
        // finished words only; saveReport adds the current word's seconds.
        studyDuration += elapsedSeconds;
        elapsedHandler.removeCallbacks(elapsedRunnable); // Stop any existing elapsed timer
        elapsedSeconds = 1;
        elapsedHandler.postDelayed(elapsedRunnable, 1000); // Start the elapsed timer

        // 更新学习时长
        studyTimeText.setText(DateUtils.formatDuration(studyDuration));

        // maxProgress keeps the highest percentage reached, so stepping from 15 back to 10 leaves
        // it at 15.
        int cp = currentNum * 100 / totalTask;
        if (maxProgress <= cp) {
            maxProgress = cp;
        }

        if (!closePlayCheckBox.isChecked()) {
            playAudio();
        }
    }

    /**
     * 显示退出提示框
     */
    private void showExitDialog(String msg, boolean isCancel) {
        // Stopping the countdown keeps auto-advance from firing behind the dialog; the elapsed
        // timer keeps counting.
        countDownHandler.removeCallbacks(countDownRunnable);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("线下听写小结：");
        builder.setMessage(msg);
        // Not cancelable, so the dialog closes only through one of its buttons.
        builder.setCancelable(false);
        // isCancel true is an early exit from back; false is the end of the session after the last
        // word.
        builder.setPositiveButton(isCancel ? "确定退出" : "保存退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 数据尚未加载时直接退出
                if (studyReport == null) {
                    finish();
                    return;
                }
                // An early exit saves only when words past the stored completed count were
                // reached: with completeTask 4, exiting on word 7 saves (6 > 4), but exiting on
                // word 5 (4 > 4 is false) just finishes. The end of the session always saves.
                int completeTask = (int) ((double) studyReport.get("completeTask"));
                // 这里执行退出操作
                if (currentNum - 1 > completeTask || !isCancel) {

                    // At the end of the session the last word is logged here, since no further
                    // switchTask will do it; an early exit adds that word's seconds only to the
                    // total in saveReport.
                    if (!isCancel) {
                        String taskId = "" + (int) ((double) currentTask.get("taskId"));
                        Map<String, Object> r = taskReports.get(taskId);
                        if (r == null) {
                            r = new HashMap<>();
                            r.put("taskId", (int) ((double) currentTask.get("taskId")));
                        }
                        int rd = 0;
                        if (r.get("duration") != null) {
                            rd += (int) r.get("duration");
                        }
                        r.put("duration", rd + elapsedSeconds);
                        taskReports.put(taskId, r);
                        newTaskCount--;
                    }

                    // The activity closes in saveReport's success callback, not here.
                    saveReport();
                } else {
                    finish();
                }
            }
        });
        if (isCancel) {
            // Resumes the countdown from the value at which it stopped, still ticking each second.
            builder.setNegativeButton("继续听写", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 继续听写，恢复倒计时
                    countDownHandler.postDelayed(countDownRunnable, 1000);
                }
            });
        }
        builder.show();
    }

    @Override
    protected void onDestroy() {
        // Removing both runnables keeps either timer from touching views after destroy; the shared
        // AudioPlayer is released with the activity.
        countDownHandler.removeCallbacks(countDownRunnable);
        elapsedHandler.removeCallbacks(elapsedRunnable);
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }


    private void initView() {
        // Retry reruns loadTask, which applies the full setup again, including restoring logs.
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                // 加载数据
                loadTask();
            }
        });


        progressBar = findViewById(R.id.mProgressBar);
        translationText = findViewById(R.id.translation);
        countDownText = findViewById(R.id.countDown);
        currentIndexText = findViewById(R.id.selectCode);
        countDownLayout = findViewById(R.id.countDownShowLay);
        totalCountText = findViewById(R.id.countCode);

        nextButton = findViewById(R.id.toNext);
        closePlayCheckBox = findViewById(R.id.closePlay);
        countDownContainer = findViewById(R.id.countDownLay);
        countDownLabel = findViewById(R.id.countDownText);
        prepareTimeGroup = findViewById(R.id.prepareTimeSelect);
        studyTimeText = findViewById(R.id.studyTime);

        nextButton.setOnClickListener(this);
        countDownContainer.setOnClickListener(this);
        prepareTimeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Auto mode resumes the countdown from its current value; manual removes the
                // pending tick and hides the count.
                if (checkedId == R.id.auto) {
                    autoMode = true;
                    countDownLayout.setVisibility(View.VISIBLE);
                    countDownHandler.postDelayed(countDownRunnable, 1000); // Start the countdown
                } else if (checkedId == R.id.manual) {
                    autoMode = false;
                    countDownHandler.removeCallbacks(countDownRunnable); // Stop the countdown
                    countDownLayout.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.toNext:
                // FastClickGuard drops taps it judges too close together, so a quick double tap
                // does not send two next-word requests.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                onNextClick();
                break;

            case R.id.countDownLay:
                showTimeDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout comes first because initButtons and initView look up views in it; loadTask
        // needs planId from readIntentExtras and the views for its callback.
        setContentView(R.layout.study_word_offline_v4);

        // 读取意图
        readIntentExtras();

        // 返回和更多按钮
        initButtons();
        // 初始化视图
        initView();
        // 加载学习数据
        loadTask();

    }

    /**
     * 加载学习数据
     */
    public void loadTask() {
        // The callback moves the layout to SUCCESS, EMPTY or ERROR; onError passes it to
        // handleRequestError.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);

        // NO_CACHE makes each load fetch the server's current session state.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWordOther/offline"))
                .tag(StudyWordOffline.this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId", planId)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(StudyWordOffline.this) {
                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        // Response code "0" means success; any other code shows the server's
                        // message.
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> data = resp.getData();
                            // A null or empty data map is treated as no word to study.
                            if (data != null && data.size() > 0) {

                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                applyTaskData(data);

                            } else {
                                ToastUtils.showShortToast(context, "暂无学习任务!");
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        Logger.d("失败-->" + response.getException());
                        handleRequestError(loadDataLayout, response);

                    }
                });
    }


    /**
     * 请求下一个/上临一个
     */
    public void requestNextTask(String current, boolean isNext) {

        // The request carries the 1-based position of the word being left; on any failure the
        // current word stays on screen and taskReports is not changed.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWordOther/offlineNext"))
                .tag(StudyWordOffline.this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId", planId)
                .params("currentNum", current)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(StudyWordOffline.this) {

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> data = resp.getData();
                            if (data != null && data.size() > 0) {
                                switchTask(data, isNext);
                            } else {
                                ToastUtils.showShortToast(context, "暂无学习任务!");
                            }
                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                        }
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        Logger.d("失败-->" + response.getException());
                        handleRequestError(null, response);
                    }
                });
    }


    /**
     * Builds the summary from studyReport; ids arrive as Double and are sent as int strings, e.g.
     * 123.0 becomes "123".
     */
    public void saveReport() {

        // 培养方案id
        String id = "" + (int) ((double) studyReport.get("id"));

        // 培养任务id
        String lessonId = "" + (int) ((double) studyReport.get("lessonId"));

        // 学习计划id
        String studyPlanId = "" + (int) ((double) studyReport.get("studyPlanId"));

        // 学习类型
        String studyType = "" + (int) ((double) studyReport.get("studyType"));

        // 总任务数
        int totalTask = (int) ((double) studyReport.get("totalTask"));

        // 学习任务标题
        String reportTitle = "" + studyReport.get("reportTitle");

        // 当前学习时长
        String studyDuration = "" + (this.studyDuration + elapsedSeconds);

        // 已完成任务数

        int newTask = newTaskCount > 0 ? newTaskCount : 0;

        // Remaining words are clamped at zero before subtracting: total 20 with newTaskCount 5
        // gives 15 complete, and with newTaskCount -3 gives 20.
        int completeTask = totalTask - newTask;
        // 最终报告

        String reportContent = "";
        // reportContent stays an empty string when there are no logs; otherwise it is a JSON array
        // of the log maps in HashMap iteration order.
        if (taskReports != null && taskReports.size() > 0) {
            List<Map<String, Object>> reports = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> entry : taskReports.entrySet()) {
                reports.add(entry.getValue());
            }
            reportContent = JsonUtil.toJson(reports);
        }

        // studyDuration here is the local string, which already includes the current word's
        // elapsed seconds.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWordOther/saveReport"))
                .tag(StudyWordOffline.this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("id", id)
                .params("lessonId", lessonId)
                .params("studyCourseId", studyCourseId)
                .params("studyPlanId", studyPlanId)
                .params("studyType", studyType)
                .params("totalTask", totalTask)
                .params("reportTitle", reportTitle)
                .params("studyDuration", studyDuration)
                .params("completeTask", completeTask)
                .params("newTask", newTask)
                .params("reportContent", reportContent)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(StudyWordOffline.this) {
                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            // After closing, an EventBusEvent with code 31 is posted for
                            // subscribers elsewhere.
                            finish();

                            EventBusUtil.post(new EventBusEvent<>(31, ""));
                        } else {
                            // On failure the exit dialog is already gone, so the activity stays
                            // open on its current word.
                            ToastUtils.showShortToast(context, resp.getMsg());
                        }
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        Logger.d("失败-->" + response.getException());
                        handleRequestError(null, response);
                    }
                });
    }


    /**
     * 播放音频
     */
    private void playAudio() {
        // Sound mode 0 picks the usAudio0 URL and any other mode picks enAudio0.
        String audioUrl;
        // 播放发音
        if (UserSession.getInstance().getSoundMode() == 0) {
            audioUrl = currentTask.get("usAudio0") + "";

        } else {
            audioUrl = currentTask.get("enAudio0") + "";
        }
        if (!TextUtils2.isBlank(audioUrl)) {

            // getAudioPath resolves the URL to a local file under lessonId; a blank result means
            // no local file, so only a toast is shown.
            String localFileName = AudioPlayer.getInstance().getAudioPath(lessonId, 0, audioUrl);
            if (!TextUtils2.isBlank(localFileName)) {

                AudioPlayer.getInstance().play(localFileName);
                // Each call sets a new listener on the shared player, replacing the one from the
                // previous word.
                AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                    @Override
                    public void onError() {
                        ToastUtils.showShortToast(getApplicationContext(), "音频文件播放失败!");
                    }

                    @Override
                    public void onStop() {

                    }
                });

            } else {
                ToastUtils.showShortToast(StudyWordOffline.this, "音频文件不存在!");
            }
        }
    }


    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
     public void onMessageEvent(EventBusEvent event) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //按下的如果是BACK
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the screen closes only through the exit
            // dialog.
            showExitDialog("您还未完成听写，确定退出吗？", true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
