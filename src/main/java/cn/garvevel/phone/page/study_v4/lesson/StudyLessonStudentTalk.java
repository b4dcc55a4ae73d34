/*
 * Runs a timed read-aloud dialogue in which the student speaks first. It fetches the lesson's task
 * list for the plan id passed in the intent, shows it in a list, and after a three-second
 * countdown walks the items in order. Items at even positions (0, 2, 4...) are the student's
 * turns, guarded by a ten-second timeout until a recording or evaluation starts; items at odd
 * positions play stored audio. Each finished turn appends an entry to resultList and, while the
 * run is active, calls playNextTask, so the network and audio callbacks are what move the sequence
 * forward. Failures during an active run go through showRunFailed to a restart dialog; passing the
 * last item posts the collected results as a report and opens the report page, with a per-second
 * study timer supplying the duration.
 */
package cn.garvevel.phone.page.study_v4.lesson;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.lesson.adapter.StudentTalkAdapter;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.wlv.WaveLineView;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.FilePaths;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.LorsaNoUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.record.RecordUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 学员先读
 */
public class StudyLessonStudentTalk extends BaseActivity {

    /**
     * Added to elapsedSeconds for the reported duration and shown as the starting time; nothing in
     * this activity changes it from 0.
     */
    private int baseSeconds = 0;
    /**
     * Counted up once per second by timerRunnable and reset to 0 when the fail dialog's restart
     * button is pressed.
     */
    private int elapsedSeconds = 0;
    private String planId;
    private String lessonId;
    private String studyCourseId;
    /**
     * Starts as an empty list and is replaced by the server's taskList when loadSentences
     * succeeds; its size is reported as both the total and the completed task count.
     */
    private List<Map<String, Object>> taskList = new ArrayList<>();
    /**
     * Answers in play order, one map per finished item; cleared when the start button is pressed
     * and sent as JSON in the report content.
     */
    private List<Map<String, Object>> resultList = new ArrayList<>();
    private RecordUtils recordUtils;
    /**
     * True from the end of the start countdown until the last item is passed or the run is
     * restarted; callbacks only advance while it is true, and exitPage and showRunFailed both
     * check it.
     */
    private boolean isStarted = false;
    /**
     * Index of the item being played, -1 before the first playNextTask, which increments it before
     * use.
     */
    private int currentIndex = -1;
    private Handler countDownHandler;
    private Handler timeoutHandler;
    private Timer countDownTimer;
    /**
     * Holds the ten-second answer window on student turns; it is cancelled when recording or
     * evaluation starts, when the fail dialog opens and in onDestroy.
     */
    private Timer timeoutTimer;
    private AlertDialog countDownDialog;
    private AlertDialog failDialog;
    private ImageButton backButton;
    private LoadDataLayout loadDataLayout;
    private ListView listView;
    private StudentTalkAdapter talkAdapter;
    private TextView studyTimeView;
    private Button startButton;
    /**
     * Set in onDestroy so that late network or evaluation callbacks neither open dialogs nor start
     * requests for a finished activity.
     */
    private boolean isDestroyed = false;
    /**
     * The whole data map from the sentence list response; saveReport reads its bookmark value as
     * the report title, so a successful load must come before any report.
     */
    private Map<String, Object> lessonData;

    /**
     * Uploads the recording for a student turn as multipart form data and, on success, stores the
     * server's file name as the answer for that sentence before moving on.
     */
    private void uploadRecording(Map<String, Object> sentence) {
        // The id arrives as a JSON number parsed into Double, so it is cast through Double to int.
        // For example, 1234.0 becomes 1234. The same "<userId>-<sentenceId>" name is built in
        // startRecord, and both must match or the file-exists check fails.
        int chanllengeId = (int) ((Double) sentence.get("sentenceId")).doubleValue();
        String fileName = app.session.getMemberInfo().getId() + "-" + chanllengeId;
        String dirPath = FilePaths.getRecordDir();
        File file = new File(dirPath + File.separator + fileName + ".wav");
        // If the recording file is missing, the method returns without adding a result or calling
        // playNextTask. The run is marked as failed so that it can be restarted.
        if (!file.exists()) {
            ToastUtils.showShortToast(this, "录音文件异常");
            showRunFailed();
            return;
        }
        PostRequest httpRequest = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("common/uploadRecordFile"))
                .tag(this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE).isMultipart(true);
        httpRequest.params("dirName", "lessonRecord");
        httpRequest.params("fileName", fileName);
        httpRequest.params("file", file);
        httpRequest.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                // A code other than "0" shows the server message and returns, so the sequence
                // neither advances nor opens the fail dialog.
                if (!"0".equals(resp.getCode())) {
                    ToastUtils.showShortToast(getApplication(), resp.getMsg());
                    return;
                }
                Map<String, Object> data = resp.getData();
                if (data != null) {
                    Map<String, Object> paramResult = new HashMap<>();
                    paramResult.put("id", "" + (int) ((Double) sentence.get("sentenceId")).doubleValue());
                    // speechId 1 marks an uploaded recording, while playAudio adds entries with 0
                    // and saveSentenceResult uses the id the server returns.
                    paramResult.put("speechId", 1);
                    // The stored URL is the fixed upload path plus the name the server returned,
                    // not the local file name.
                    paramResult.put("soundUrl", "/mkupload/lessonRecord/" + data.get("fileName"));
                    resultList.add(paramResult);
                    Logger.d(resultList);
                    // Checked because the restart button may have reset the run while the upload
                    // was in flight; in that case the answer is kept but nothing advances.
                    if (isStarted)
                        playNextTask();
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                // Both handlers run; showRunFailed does nothing once the run is no longer active.
                handleRequestError(null, response);
                showRunFailed();
            }
        });
    }

    /**
     * Opens the restart dialog only during an active run, on a live activity, and when no fail
     * dialog is already showing, so several failing callbacks in a row produce a single dialog.
     */
    private void showRunFailed() {
        if (isStarted && !isDestroyed && (failDialog == null || !failDialog.isShowing())) {
            showFailDialog("挑战失败，建议您点击<font color='#FF6C00'>[重新挑战]</font>按钮，重新开始本次对话！");
        }
    }

    private void readIntentExtras() {
        planId = getIntent().getStringExtra("planId");
        lessonId = getIntent().getStringExtra("lessonId");
        studyCourseId = getIntent().getStringExtra("studyCourseId");
    }

    /**
     * Marks the run stopped and rewinds to -1 so the next playNextTask starts at item 0; with
     * toTop it also clears the highlight and scrolls back to the first item.
     */
    private void resetProgress(boolean toTop) {
        isStarted = false;
        currentIndex = -1;
        if (toTop) {
            talkAdapter.setPlayingPosition(-1);
            talkAdapter.notifyDataSetChanged();
            listView.smoothScrollToPositionFromTop(0, 0, 400);
        }
    }

    /**
     * Looks the list view up again and builds a fresh adapter filled with taskList; it runs after
     * each successful load.
     */
    private void initListView() {
        if (taskList != null) {
            listView = findViewById(R.id.mListView);
            talkAdapter = new StudentTalkAdapter(this, this, this);
            listView.setAdapter(talkAdapter);
            talkAdapter.addItems(taskList);
            talkAdapter.notifyDataSetChanged();
        }
    }

    private void initTitleBar() {
        // 沉浸状态栏
        View fakeStatusBar = findViewById(R.id.fake_status_bar);
        StatusBarUtil.initFakeStatusBar(this, fakeStatusBar);
        // 返回
        backButton = findViewById(R.id.toBack);
        // The back arrow goes through exitPage, the same path as the hardware back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });
        // 状态栏颜色
        int color = getResources().getColor(R.color.white);
        com.jaeger.library.StatusBarUtil.setColor(this, color, 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private void initViews() {
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        // Retrying from the layout repeats the whole sentence list request.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                loadSentences();
            }
        });
        listView = findViewById(R.id.mListView);
        studyTimeView = findViewById(R.id.studyTime);
        startButton = findViewById(R.id.toStartSpeak);
    }

    /**
     * Starts the speech engine on the text with the member's speech grade and swaps the tool area
     * for the animated wave; with a null engine or blank text nothing starts, and the caller still
     * gets the engine back.
     */
    private void startEval(LorsaNoUtils lorsaNoUtils, String text, final View toolsLay, final WaveLineView waveLineView) {
        if (lorsaNoUtils != null && text != null && !TextUtils2.isBlank(text)) {
            lorsaNoUtils.startEvaluation(text, app.session.getMemberInfo().getSpeechGradeStr());
            toolsLay.setVisibility(View.INVISIBLE);
            waveLineView.setVisibility(View.VISIBLE);
            waveLineView.startAnim();
        }
    }

    // 学习计时器
    Handler timerHandler = new Handler();
    /**
     * Runs on the main thread through postDelayed every 1000 ms. On the tick where elapsedSeconds
     * reaches 601 it stops rescheduling, so the display stays at 600 seconds while elapsedSeconds
     * keeps 601.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            if (elapsedSeconds <= 600) {
                studyTimeView.setText(DateUtils.formatDuration(elapsedSeconds));
                timerHandler.postDelayed(this, 1000);
            } else {
                timerHandler.removeCallbacks(this);
            }
        }
    };

    /**
     * onCreate calls this while taskList is still the empty list, so there it does nothing; the
     * timer and the start button are armed when loadSentences calls it again with tasks.
     */
    private void startStudyTimer() {
        if (taskList != null && taskList.size() > 0) {
            // 启动计时器
            timerHandler.postDelayed(timerRunnable, 1000);
            // 显示学习时长
            studyTimeView.setText(DateUtils.formatDuration(baseSeconds));
            // 开始对话
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Earlier answers are dropped so the report holds only this run; the button
                    // stays disabled until the fail dialog's restart button enables it again.
                    resultList.clear();
                    startButton.setEnabled(false);
                    startButton.setBackgroundResource(R.drawable.bg_btn_gray_corner);
                    showCountDownDialog();
                }
            });
        }
    }

    /**
     * Sends one student turn's evaluation result and audio URL to the server, then stores the
     * scored answer and moves on.
     */
    private void saveSentenceResult(final Map<String, Object> sentence, final String soundUrl, String result) {
        String studyType = "3";
        // taskId arrives as a Double, e.g. 57.0 becomes "57"; studyType "3" is the same value
        // saveReport sends.
        String studyTaskId = "" + (int) ((Double) sentence.get("taskId")).doubleValue();
        String speechGrade = "" + app.session.getMemberInfo().getSpeechGradeStr();
        com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("speech/saveForSentenceWithRes"))
                .tag(this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("studyType", studyType)
                .params("studyTaskId", studyTaskId)
                .params("speechGrade", speechGrade)
                .params("audioUrl", soundUrl)
                .params("result", result)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        // As in the upload, a code other than "0" only shows the message, without
                        // advancing or opening the fail dialog.
                        if (!"0".equals(resp.getCode())) {
                            ToastUtils.showShortToast(app, resp.getMsg());
                            return;
                        }
                        Map<String, Object> data = resp.getData();
                        if (data != null) {
                            Map<String, Object> paramResult = new HashMap<>();
                            // 任务id
                            paramResult.put("id", "" + (int) ((Double) sentence.get("taskId")).doubleValue());
                            // 得分
                            paramResult.put("score", "" + data.get("scoreFloat"));
                            // 得分等级
                            paramResult.put("scoreGrade", (int) ((Double) data.get("scoreGrade")).doubleValue());
                            // 录音id
                            paramResult.put("speechId", (int) ((Double) data.get("speechId")).doubleValue());
                            // 学员录音地址
                            paramResult.put("soundUrl", "" + data.get("audioUrl"));
                            // 评测结果
                            paramResult.put("res", "" + data.get("res"));
                            resultList.add(paramResult);
                            Logger.d(resultList);
                            // Advances only if the run was not reset while the request was
                            // pending.
                            if (isStarted)
                                playNextTask();
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Logger.d("失败-->" + response.getException());
                        handleRequestError(null, response);
                        showRunFailed();
                    }
                });
    }

    /**
     * 退出页面
     */
    private void exitPage() {
        // While a run is active, back presses and the title bar arrow are ignored, so the page can
        // only be left before starting or after a restart.
        if (isStarted) {
            return;
        }
        finish();
    }

    /**
     * Every finished turn ends here, so this is the single place where the sequence moves on; past
     * the last item it finishes the run instead.
     */
    private void playNextTask() {
        currentIndex++;
        if (currentIndex < talkAdapter.getCount()) {
            talkAdapter.setPlayingPosition(currentIndex);
            talkAdapter.notifyDataSetChanged();
            listView.smoothScrollToPositionFromTop(currentIndex, 0, 400);
            // Position parity picks the turn: with currentIndex 0, (0+1)%2 is 1, so the student's
            // timeout starts; with currentIndex 1 it is 0, so that item's audio plays.
            if ((currentIndex + 1) % 2 == 0) {
                playAudio(talkAdapter.getItem(currentIndex));
            } else {
                startTimeoutTimer();
            }
        } else {
            // The run is reset before the report is saved, so back works again and showRunFailed
            // stays silent while the report request is pending.
            resetProgress(true);
            saveReport("0.00");
        }
    }

    /**
     * A call during an active run does nothing, so it cannot skip an item.
     */
    private void startTalk() {
        if (!isStarted) {
            isStarted = true;
            playNextTask();
        }
    }

    @SuppressLint("HandlerLeak")
    private void showCountDownDialog() {
        countDownDialog = new AlertDialog.Builder(this).create();
        countDownDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        countDownDialog.show();
        countDownDialog.getWindow().setGravity(Gravity.CENTER);
        countDownDialog.setCanceledOnTouchOutside(false);
        countDownDialog.setCancelable(false);
        countDownDialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // 重置样式
        Window window = countDownDialog.getWindow();
        window.setContentView(R.layout.study_lesson_robot_talk_tostartspeak_dialog_v4);
        // 弹框内容
        TextView msg = window.findViewById(R.id.msg);
        msg.setText(Html.fromHtml("<font color='#FF6C00'>" + 3 + "秒</font>倒计时后，开始<font color='#FF6C00'>[学员先读]</font>模式，加油！"));
        // 倒计时
        final TextView countDown = window.findViewById(R.id.countDown);
        // The Handler is created on the main thread from the button click, so messages sent from
        // the Timer thread are handled there, where the views may be updated.
        countDownHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                // what carries the remaining count: the task sends 2 and 1 after one and two
                // seconds, which are displayed, and 0 after three seconds, which closes the
                // dialog, stops the Timer and starts the talk.
                if (msg.what > 0) {
                    countDown.setText("" + msg.what);
                } else {
                    if (countDownDialog != null)
                        countDownDialog.dismiss();
                    countDownTimer.cancel();
                    startTalk();
                }
                super.handleMessage(msg);
            }
        };
        // Daemon Timer, first run after 1000 ms and then every 1000 ms.
        countDownTimer = new Timer(true);
        TimerTask task = new TimerTask() {
            private int countDownNumber = 3;

            @Override
            public void run() {
                // The count stops at 0, so any further tick would send 0 again.
                if (countDownNumber > 0)
                    --countDownNumber;
                android.os.Message message = new android.os.Message();
                message.what = countDownNumber;
                countDownHandler.sendMessage(message);
            }
        };
        countDownTimer.schedule(task, 1000, 1000);
    }

    /**
     * The student's answer timeout is cancelled first so its countdown cannot fire again under
     * this dialog.
     */
    private void showFailDialog(String msgStr) {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        failDialog = new AlertDialog.Builder(this).create();
        failDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        failDialog.show();
        failDialog.getWindow().setGravity(Gravity.CENTER);
        failDialog.setCanceledOnTouchOutside(false);
        failDialog.setCancelable(false);
        failDialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // 重置样式
        Window window = failDialog.getWindow();
        window.setContentView(R.layout.study_lesson_robot_talk_tostartspeakfail_dialog_v4);
        // 弹框内容
        TextView msg = window.findViewById(R.id.msg);
        msg.setText(Html.fromHtml(msgStr));
        Button button = window.findViewById(R.id.toReStartSpeak);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restart rewinds to item 0, enables the start button and restarts the study timer
                // from zero; a new run still begins only when the start button is pressed.
                resetProgress(true);
                startButton.setEnabled(true);
                startButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
                // The pending tick is removed before posting a new one so only one tick chain
                // runs.
                timerHandler.removeCallbacks(timerRunnable);
                elapsedSeconds = 0;
                timerHandler.postDelayed(timerRunnable, 1000);
                failDialog.dismiss();
            }
        });
    }

    /**
     * Stops the evaluation engine and the wave animation; with a null engine nothing happens.
     */
    public void stopEval(LorsaNoUtils lorsaNoUtils, View toolsLay, WaveLineView waveLineView) {
        if (lorsaNoUtils != null) {
            lorsaNoUtils.stopEvaluation();
            waveLineView.stopAnim();
        }
    }

    /**
     * Stops the recorder, shows the tool area again and uploads the file; it only acts once
     * startRecord has created a recorder.
     */
    public void stopRecord(Map<String, Object> sentence, View toolsLay, WaveLineView waveLineView) {
        if (recordUtils != null) {
            recordUtils.stopRecord();
            toolsLay.setVisibility(View.VISIBLE);
            waveLineView.stopAnim();
            // 上传录音
            uploadRecording(sentence);
        }
    }

    /**
     * Starts a student recording named by the member id and sentence id in the record directory,
     * feeding volume levels to the wave view.
     */
    public void startRecord(final Map<String, Object> sentence, final View toolsLay, final WaveLineView waveLineView) {
        // Starting to record counts as answering, so the ten-second timeout is cancelled first.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        int caseId = (int) ((Double) sentence.get("sentenceId")).doubleValue();
        String fileName = app.session.getMemberInfo().getId() + "-" + caseId;
        String dirPath = FilePaths.getRecordDir();
        // Each call creates a new recorder that replaces the previous one in the field.
        recordUtils = new RecordUtils(this);
        // The value 20 is handed to RecordUtils. Its onStop callback, whether triggered by the
        // user or by RecordUtils itself, leads to stopRecord and then the upload, which
        // continues the sequence.
        recordUtils.prepare().startRecord(fileName, dirPath, 20,
                new RecordUtils.RecordVolumeListener() {
                    @Override
                    public void onVolumeChanged(int volume) {
                        if (waveLineView != null) {
                            waveLineView.setVolume(volume);
                        }
                    }

                    @Override
                    public void onStop() {
                        stopRecord(sentence, toolsLay, waveLineView);
                    }
                });
        toolsLay.setVisibility(View.INVISIBLE);
        waveLineView.setVisibility(View.VISIBLE);
        waveLineView.startAnim();
    }

    /**
     * Posts the run as a report: totalTask and completeTask are both the task count, the duration
     * is baseSeconds plus elapsedSeconds (0 + 95 gives "95"), and the answers go as JSON;
     * playNextTask passes "0.00" as the score.
     */
    public void saveReport(String score) {
        String studentId = app.session.getMemberInfo().getId();
        String studyType = "3";
        String totalTask = "" + taskList.size();
        String studyDuration = "" + (baseSeconds + elapsedSeconds);
        String completeTask = "" + taskList.size();
        String scoreStr = "" + score;
        String speechGrade = app.session.getMemberInfo().getSpeechGrade();
        // 课程标题
        String reportTitle = "" + lessonData.get("bookmark");
        // 报告内容
        String reportContent = JsonUtil.toJson(resultList);
        com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyLesson/saveReportForStudentTalk"))
                .tag(this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("studentId", studentId)
                .params("lessonId", lessonId).params("studyCourseId", studyCourseId)
                .params("studyPlanId", planId).params("studyType", studyType)
                .params("totalTask", totalTask).params("reportTitle", reportTitle)
                .params("studyDuration", studyDuration).params("completeTask", completeTask)
                .params("score", scoreStr).params("newTask", "0")
                .params("speechGrade", speechGrade).params("reportContent", reportContent)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if (!"0".equals(resp.getCode())) {
                            ToastUtils.showShortToast(app, resp.getMsg());
                            return;
                        }
                        Map<String, Object> data = resp.getData();
                        // Without a reportId the report page is skipped but finish still runs; a
                        // code other than "0" returns earlier and leaves the page open.
                        if (data != null && data.size() > 0) {
                            // 报告ID
                            int reportId = (int) ((Double) data.get("reportId")).doubleValue();
                            // 跳转成绩单
                            Intent intent = new Intent(StudyLessonStudentTalk.this, StudyLessonStudentTalkReport.class);
                            intent.putExtra("reportId", reportId);
                            startActivity(intent);
                            EventBusUtil.post(new EventBusEvent<>(45, ""));
                        }
                        finish();
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(null, response);
                    }
                });
    }

    /**
     * Loads the lesson's tasks for planId and moves the layout through LOADING to SUCCESS, EMPTY
     * or ERROR.
     */
    public void loadSentences() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        PostRequest httpRequest = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyLesson/sentenceList"))
                .tag(this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE).params("planId", planId);
        httpRequest.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                // 判断Request是否成功
                if ("0".equals(resp.getCode())) {
                    // 获取Request数据结果{}
                    Map<String, Object> data = resp.getData();
                    // 判断是否有记录{}
                    if (data != null && data.size() > 0) {
                        // The whole data map is kept for the report title; the taskList read next
                        // goes into a local named resultList that shadows the field, so the
                        // recorded answers are left untouched.
                        lessonData = data;
                        // 获取数据列表
                        ArrayList<Map<String, Object>> resultList = (ArrayList<Map<String, Object>>) data.get("taskList");
                        // 判断是否有记录[{},{}]
                        if (resultList != null && resultList.size() > 0) {
                            // 成功，获取到数据列表
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // 初始化课程任务列表
                            taskList = resultList;
                            // 启动定时器
                            startStudyTimer();
                            // 初始化列表
                            initListView();

                        } else {
                            // 完成：没有记录
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                        }
                    } else {
                        // 完成：没有记录
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                } else {
                    // 完成：获取数据失败
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                // The layout is passed to the shared error handler, unlike the other requests,
                // which pass null.
                handleRequestError(loadDataLayout, response);
            }
        });
    }

    /**
     * Creates and starts a speech evaluation for one student turn and returns the engine, which
     * stopEval accepts; the listener set here carries the result on to saveSentenceResult.
     */
    public LorsaNoUtils createEvalUtils(String text, final Map<String, Object> sentence, final View toolsLay, final WaveLineView waveLineView) {
        // 取消计时
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        LorsaNoUtils _lorsaNoUtils = new LorsaNoUtils(this);
        _lorsaNoUtils.setListener(new LorsaNoUtils.LorsaNoListener() {
            @Override
            public void onStart() {
                Logger.d("开始评测");
            }

            @Override
            public void onStopped() {
                Logger.d("开始给服务器发送数据进行解析，解析数据");
                // The loading dialog opened here is dismissed in both onResult and onError.
                showLoadingDialog();
            }

            @Override
            public void onVolumeChanged(int _volume) {
                if (waveLineView != null) {
                    waveLineView.setVolume(_volume);
                }
            }

            @Override
            public void onResult(String resultJSON, String audioUrl) {
                Logger.d("评测完成：" + audioUrl);
                waveLineView.stopAnim();
                toolsLay.setVisibility(View.INVISIBLE);
                waveLineView.setVisibility(View.INVISIBLE);
                dismissLoadingDialog();
                // 音频
                if (sentence != null) {
                    // The audio URL is written into the task map itself, so it stays on the shared
                    // taskList entry.
                    sentence.put("audioUrl", audioUrl);
                    // After onDestroy no request is started; the views and the loading dialog
                    // above have already been handled.
                    if (!isDestroyed)
                        // 保存数据
                        saveSentenceResult(sentence, audioUrl, resultJSON);
                }
            }

            @Override
            public void onError(lorsano.core.LorsaNoEngine engine, lorsano.core.EvalException error) {
                Logger.d("评测失败：" + engine.getName());
                toolsLay.setVisibility(View.VISIBLE);
                waveLineView.stopAnim();
                waveLineView.setVisibility(View.INVISIBLE);
                dismissLoadingDialog();
                // An evaluation error ends the active run through the restart dialog.
                showRunFailed();
            }
        });
        startEval(_lorsaNoUtils, text, toolsLay, waveLineView);
        return _lorsaNoUtils;
    }

    @SuppressLint("HandlerLeak")
    public void startTimeoutTimer() {
        talkAdapter.setCountdownSeconds(10);
        talkAdapter.notifyDataSetChanged();

        timeoutHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (msg.what > 0) {
                    talkAdapter.setCountdownSeconds(msg.what);
                    talkAdapter.notifyDataSetChanged();
                } else {
                    timeoutTimer.cancel();
                    showFailDialog("10秒内未点击麦克风完成对话，记为挑战失败，无法生成成绩单，建议您点击<font color='#FF6C00'>[重新挑战]</font>按钮，重新开始本次对话！");
                }
                super.handleMessage(msg);
            }
        };
        timeoutTimer = new Timer(true);
        TimerTask task = new TimerTask() {
            private int countDownNumber = 10;

            @Override
            public void run() {
                if (countDownNumber > 0)
                    --countDownNumber;
                android.os.Message message = new android.os.Message();
                message.what = countDownNumber;
                timeoutHandler.sendMessage(message);
            }
        };
        // First tick after 1000 ms, then every 1000 ms, as in the start countdown.
        timeoutTimer.schedule(task, 1000, 1000);
    }

    /**
     * Plays the stored audio of the partner's item at the member's listen speed and, when playback
     * stops, records it as answered and moves on.
     */
    public void playAudio(final Map<String, Object> sentence) {
        if (sentence != null) {
            String lessonId = "" + (int) ((Double) sentence.get("lessonId")).doubleValue();
            String audioName = "" + sentence.get("enAudio");
            // A blank path means no local audio for this item, and the run fails instead of
            // skipping it.
            String audioPath = AudioPlayer.getInstance().getAudioPath(lessonId, 1, audioName);
            if (TextUtils2.isBlank(audioPath)) {
                ToastUtils.showShortToast(this, "音频文件不存在!");
                showRunFailed();
                return;
            }
            // 倍速
            float speed = 1;
            String audioCode = "" + sentence.get("audioCode");
            String speedStr = app.session.getMemberInfo().getListenSpeed();
            // A blank setting keeps speed 1; a value such as "1.5" is parsed as the playback rate.
            if (!TextUtils2.isBlank(speedStr))
                speed = Float.parseFloat(speedStr);
            AudioPlayer.getInstance().play(audioPath, audioName, audioCode, speed);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    // A playback error clears the highlight but does not advance the sequence, so
                    // the run is marked as failed.
                    talkAdapter.setPlayingPosition(-1);
                    talkAdapter.notifyDataSetChanged();
                    ToastUtils.showShortToast(StudyLessonStudentTalk.this, "音频文件播放失败!");
                    showRunFailed();
                }

                @Override
                public void onStop() {
                    Map<String, Object> paramResult = new HashMap<>();
                    // speechId 0 marks a played partner item with no recording; the id is the
                    // sentence id, e.g. 812.0 becomes "812".
                    paramResult.put("id", "" + (int) ((Double) sentence.get("sentenceId")).doubleValue());
                    paramResult.put("speechId", 0);
                    resultList.add(paramResult);
                    Logger.d(resultList);
                    // Advances only while the run is active, as in the network callbacks.
                    if (isStarted)
                        playNextTask();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the extras supply planId for loadSentences, and initViews must find
        // the list, the time view and the button before the timer or load callbacks use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_lesson_student_talk_v4);
        // 读取intent参数
        readIntentExtras();
        // 初始化标题
        initTitleBar();
        // 初始化控件
        initViews();
        // 开始学习，计时器
        startStudyTimer();
        // 加载课程数据
        loadSentences();
    }

    @Override
    protected void onDestroy() {
        // The flag is set first so callbacks arriving during teardown see it; the study tick and
        // both timers are stopped so none of them update views afterwards.
        isDestroyed = true;
        timerHandler.removeCallbacks(timerRunnable);
        if (timeoutTimer != null)
            timeoutTimer.cancel();
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed even when exitPage ignores it during a run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // Pausing stops playback and clears the highlight, then, during an active run, opens the
        // fail dialog.
        AudioPlayer.getInstance().stop();
        // 列表未加载时没有适配器
        if (talkAdapter != null) {
            talkAdapter.setPlayingPosition(-1);
            talkAdapter.notifyDataSetChanged();
        }
        showRunFailed();
        super.onPause();
    }

}
