/*
 * Runs a turn-based lesson dialogue. After a sentence list loads, a three-second countdown dialog
 * leads into playNextTask, which walks currentTaskIndex through the list: it plays audio for even
 * indices and gives the learner ten seconds to start speaking for odd ones. Each finished line
 * appends an entry to speechResultList, either right after playback or once a recording upload or
 * speech evaluation succeeds, and that callback advances to the next line while started is true.
 * Past the last line the run is reset and the results with the study time are posted as a report.
 * Failures, timeouts or pausing mid-run open a fail dialog that offers a restart.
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
import lorsano.core.EvalException;

import cn.garvevel.phone.R;
import cn.garvevel.phone.lesson.adapter.RobotTalkAdapter;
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
 * 机器先读模式
 */
public class StudyLessonRobotTalk extends BaseActivity {

    private ImageButton backButton;
    private Button startSpeakButton;
    private TextView studyTimeText;

    private LoadDataLayout loadDataLayout;
    private ListView listView;
    private RobotTalkAdapter adapter;

    /**
     * Sentence maps from the server's taskList, in playback order. It stays empty until
     * loadSentenceList succeeds, and setupStartButton returns early while it is empty.
     */
    private List<Map<String, Object>> taskList = new ArrayList<>();
    /**
     * Per-line results collected during one run and serialized as the report content. The start
     * button clears it, so a restarted run begins from an empty list. Played lines carry speechId
     * 0 and uploaded recordings 1, while evaluated lines carry the server's speechId and score.
     */
    private List<Map<String, Object>> speechResultList = new ArrayList<>();

    private String planId;
    private String lessonId;
    private String studyCourseId;
    /**
     * Whole data object of the sentence-list response. saveReport reads its bookmark entry as the
     * report title, so a report needs a successful load first.
     */
    private Map<String, Object> lessonData;

    /**
     * 记录是否开始对话
     */
    private boolean started = false;
    /**
     * 当前句子的索引位置
     */
    private int currentTaskIndex = -1;

    /**
     * Drives the ten-second speaking deadline. Every path that begins recording or evaluation,
     * shows the fail dialog or resets cancels it, so a stale deadline cannot fire mid-answer.
     */
    private Timer speakTimeoutTimer; // 说话超时计时
    private Handler speakTimeoutHandler;

    private AlertDialog countDownDialog;
    /**
     * Ticks the three-second pre-start countdown on a background thread; countDownHandler moves
     * each tick onto the main thread.
     */
    private Timer countDownTimer;// 倒计时定时器
    private Handler countDownHandler;

    /**
     * Kept so showRunFailed can tell whether a fail dialog is already showing and avoid opening a
     * second one.
     */
    private AlertDialog failDialog;

    /**
     * planId selects the sentence list, and all three ids are sent with the report; a missing
     * extra leaves that field null.
     */
    private void readIntentExtras() {
        planId = getIntent().getStringExtra("planId");
        lessonId = getIntent().getStringExtra("lessonId");
        studyCourseId = getIntent().getStringExtra("studyCourseId");
    }

    /**
     * Recorder for the current answer, replaced on each startRecording call; stopRecordingAndSave
     * does nothing while it is null.
     */
    private RecordUtils recordUtils;

    /**
     * 重置本页数据和状态
     *
     * @param scrollToTop
     */
    private void stopAndReset(boolean scrollToTop) {
        // Clearing started stops playback and upload callbacks from advancing, and -1 makes the
        // next playNextTask begin at row 0. A cancelled java.util.Timer cannot be scheduled again,
        // which is why each countdown builds a new Timer.
        started = false;
        currentTaskIndex = -1;
        if (speakTimeoutTimer != null) speakTimeoutTimer.cancel();
        if (countDownTimer != null) countDownTimer.cancel();
        // With scrollToTop the highlighted row is cleared and the list scrolls back to the first
        // row over 400 ms. This uses adapter, so it needs the list to have loaded.
        if (scrollToTop) {
            adapter.setPlayingPosition(-1);
            adapter.notifyDataSetChanged();
            listView.smoothScrollToPositionFromTop(0, 0, 400);
        }
    }

    private void initListView() {
        // Creates the adapter and fills it from taskList. adapter stays null until
        // loadSentenceList calls this on success.
        if (taskList == null) return;
        listView = findViewById(R.id.mListView);
        adapter = new RobotTalkAdapter(this, this, this);
        listView.setAdapter(adapter);
        adapter.addItems(taskList);
        adapter.notifyDataSetChanged();
    }

    private void initTopBar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        backButton = findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });

        // Colors the system status bar white with alpha 0 and switches it to light mode.
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private void bindViews() {
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        // Retry from the error or empty state reloads the whole sentence list.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int nowStatus) {
                loadSentenceList();
            }
        });
        listView = findViewById(R.id.mListView);
        studyTimeText = findViewById(R.id.studyTime);
        startSpeakButton = findViewById(R.id.toStartSpeak);
    }

    /**
     * Seconds studied before this page. It stays 0 in the shown code, so the displayed and
     * reported duration both equal elapsedSeconds.
     */
    private int baseStudySeconds = 0;
    /**
     * Set in onDestroy so late callbacks neither open a fail dialog nor submit results for a
     * closed page.
     */
    private boolean destroyed = false;

    private void startEvaluationView(LorsaNoUtils oe, String textContent, final View toolsLay, final WaveLineView waveLineView) {
        // With no evaluator or blank text the call is skipped, leaving the tool row and wave view
        // unchanged.
        if (oe == null || textContent == null || TextUtils2.isBlank(textContent)) {
            return;
        }
        // The evaluation uses the member's speech grade string, the same value submitSpeechResult
        // later sends.
        oe.startEvaluation(textContent, app.session.getMemberInfo().getSpeechGradeStr());
        toolsLay.setVisibility(View.INVISIBLE);
        waveLineView.setVisibility(View.VISIBLE);
        waveLineView.startAnim();
    }

    private void setupStartButton() {
        // onCreate calls this before any data exists, and it returns here. The real setup happens
        // when loadSentenceList succeeds, and that call also starts the one-second study clock.
        if (taskList == null || taskList.size() <= 0) return;
        timerHandler.postDelayed(timerRunnable, 1000);
        studyTimeText.setText(DateUtils.formatDuration(baseStudySeconds));
        startSpeakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press starts a fresh run: earlier results are dropped and the button stays
                // disabled until the fail dialog's restart re-enables it.
                speechResultList.clear();
                startSpeakButton.setEnabled(false);
                startSpeakButton.setBackgroundResource(R.drawable.bg_btn_gray_corner);
                // 开始挑战倒计时
                showCountDownDialog();
            }
        });
    }

    /**
     * Seconds counted by timerRunnable since loading or the last restart; saveReport adds it to
     * baseStudySeconds.
     */
    private int elapsedSeconds = 0;
    Handler timerHandler = new Handler();
    /**
     * Ticks once per second on the main thread and stops itself after 600. On the tick that makes
     * elapsedSeconds 601 the check fails and no further tick is posted, so the display stays at
     * 600.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            if (elapsedSeconds <= 600) {
                studyTimeText.setText(DateUtils.formatDuration(elapsedSeconds));
                // 安排下一次时间更新
                timerHandler.postDelayed(this, 1000);
            } else {
                // 停止计时
                timerHandler.removeCallbacks(timerRunnable);
            }
        }
    };

    private void exitPage() {
        // Back and the top-bar button are ignored while a run is active. Only stopAndReset clears
        // started, so leaving requires finishing or restarting.
        if (started) return;
        finish();
    }

    /**
     * 执行下一个环节
     */
    private void playNextTask() {
        // Pre-increment: from the reset value -1, the first call handles row 0.
        currentTaskIndex++;
        if (currentTaskIndex < adapter.getCount()) {
            adapter.setPlayingPosition(currentTaskIndex);
            adapter.notifyDataSetChanged();
            listView.smoothScrollToPositionFromTop(currentTaskIndex, 0, 400);
            // Rows alternate between device and learner. Index 0 gives (0+1)%2 = 1, so its audio
            // plays; index 1 gives 2%2 = 0, so the learner's ten-second countdown starts; and so
            // on.
            if ((currentTaskIndex + 1) % 2 != 0) {
                playSentenceAudio(adapter.getItem(currentTaskIndex));
            } else {
                startSpeakCountdown();
            }
        } else {
            // Past the last row the run ends and the report is sent with the score "0.00".
            stopAndReset(true);
            saveReport("0.00");
        }
    }

    /**
     * 启动挑战任务
     */
    private void startChallenge() {
        // The started flag turns a second call into a no-op, so one countdown cannot begin two
        // runs.
        if (!started) {
            started = true;
            playNextTask();
        }
    }

    @SuppressLint("HandlerLeak")
    private void showCountDownDialog() {
        countDownDialog = new AlertDialog.Builder(this).create();
        countDownDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // The dialog is shown before its content is set, because an AlertDialog installs its own
        // layout when first shown and would replace content set earlier.
        countDownDialog.show();
        countDownDialog.getWindow().setGravity(Gravity.CENTER);
        countDownDialog.setCanceledOnTouchOutside(false);
        // Neither outside taps nor back close the dialog, so it only goes away when the countdown
        // reaches zero.
        countDownDialog.setCancelable(false);
        countDownDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Window window = countDownDialog.getWindow();
        window.setContentView(R.layout.study_lesson_robot_talk_tostartspeak_dialog_v4);
        TextView msgText = window.findViewById(R.id.msg);
        msgText.setText(Html.fromHtml("<font color='#FF6C00'>3秒</font>倒计时后，开始<font color='#FF6C00'>[机器先读]</font>模式，加油！"));
        final TextView countDownText = window.findViewById(R.id.countDown);

        // Receives the remaining seconds from the timer thread. A positive value updates the
        // digit; zero closes the dialog, stops the timer and begins the run.
        countDownHandler = new Handler() {
            public void handleMessage(Message msg) {//此方法在ui线程运行
                if (msg.what > 0) countDownText.setText(msg.what + "");
                else {
                    if (countDownDialog != null) countDownDialog.dismiss();
                    countDownTimer.cancel();
                    startChallenge();
                }
                super.handleMessage(msg);
            }
        };
        countDownTimer = new Timer(true);
        TimerTask task = new TimerTask() {
            // The task decrements before sending, so from 3 the messages are 2, 1 and 0 after one,
            // two and three seconds; the digit 3 is never set here. The >0 guard keeps it at 0 if
            // another tick runs before cancel takes effect.
            int countDown = 3;

            @Override
            public void run() {
                if (countDown > 0) countDown--;
                Message message = new Message();
                message.what = countDown;
                countDownHandler.sendMessage(message);
            }
        };
        // First tick after one second, then one every second.
        countDownTimer.schedule(task, 1000, 1000);
    }

    private void showFailDialog(String msgStr) {
        // Stops the ten-second speaking countdown while the fail dialog is up.
        if (speakTimeoutTimer != null) speakTimeoutTimer.cancel();
        failDialog = new AlertDialog.Builder(this).create();
        failDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        failDialog.show();
        failDialog.getWindow().setGravity(Gravity.CENTER);
        failDialog.setCanceledOnTouchOutside(false);
        failDialog.setCancelable(false);
        failDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Window window = failDialog.getWindow();
        window.setContentView(R.layout.study_lesson_robot_talk_tostartspeakfail_dialog_v4);
        TextView msgText = window.findViewById(R.id.msg);
        // msgStr is HTML, so parts of the message can be colored with font tags.
        msgText.setText(Html.fromHtml(msgStr));
        Button reStartChallenge = window.findViewById(R.id.toReStartSpeak);
        reStartChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restart returns the page to its pre-start state: index and flags are reset, the
                // start button is usable again and the study clock restarts from zero. Removing
                // pending ticks before posting keeps a single clock running. The user must press
                // start again to get a new countdown.
                stopAndReset(true);
                startSpeakButton.setEnabled(true);
                startSpeakButton.setBackgroundResource(R.drawable.bg_btn_green_corner);

                timerHandler.removeCallbacks(timerRunnable);
                elapsedSeconds = 0;
                timerHandler.postDelayed(timerRunnable, 1000);

                failDialog.dismiss();
            }
        });
    }

    private void showRunFailed() {
        // Acts only during a run, on a live page, and when no fail dialog is visible. This lets
        // several failure paths, including onPause, report a failure at most once at a time.
        if (started && !destroyed && (failDialog == null || !failDialog.isShowing())) {
            showFailDialog("挑战失败，建议您点击<font color='#FF6C00'>[重新挑战]</font>按钮，重新开始本次对话！");
        }
    }

    public void stopEvaluation(LorsaNoUtils lorsaNoUtils, final View toolsLay, final WaveLineView waveLineView) {
        if (lorsaNoUtils != null) {
            lorsaNoUtils.stopEvaluation();
            waveLineView.stopAnim();
        }
    }

    public void stopRecordingAndSave(final Map<String, Object> sentence, final View toolsLay, final WaveLineView waveLineView) {
        // After stopping, the saved file is uploaded; uploadSentenceRecord looks for it under the
        // same name startRecording used.
        if (recordUtils != null) {
            recordUtils.stopRecord();
            toolsLay.setVisibility(View.VISIBLE);
            waveLineView.stopAnim();
            uploadSentenceRecord(sentence);
        }
    }

    public void startRecording(final Map<String, Object> sentence, final View toolsLay, final WaveLineView waveLineView) {
        // Starting to speak cancels the ten-second deadline.
        if (speakTimeoutTimer != null) speakTimeoutTimer.cancel();
        String userId = app.session.getMemberInfo().getId();
        Object sentenceId = sentence.get("sentenceId");
        // The map value must be a Double at runtime. For example 15.0 becomes 15, giving a file
        // name such as userId-15, which uploadSentenceRecord rebuilds with a .wav suffix.
        int sentenceIdInt = (int) ((double) sentenceId);
        String fileName = userId + "-" + sentenceIdInt;
        String dirName = FilePaths.getRecordDir();
        // A new recorder is made per answer. Its onStop callback runs the same stop-and-upload
        // path as stopRecordingAndSave.
        recordUtils = new RecordUtils(this);
        recordUtils.prepare().startRecord(fileName, dirName, 20, new RecordUtils.RecordVolumeListener() {
            @Override
            public void onVolumeChanged(int db) {
                if (waveLineView != null) waveLineView.setVolume(db);
            }

            @Override
            public void onStop() {
                stopRecordingAndSave(sentence, toolsLay, waveLineView);
            }
        });
        toolsLay.setVisibility(View.INVISIBLE);
        waveLineView.setVisibility(View.VISIBLE);
        waveLineView.startAnim();
    }

    public void saveReport(String averageScore) {
        String studentId = app.session.getMemberInfo().getId();
        String studyType = "2";
        String totalTaskCount = "" + taskList.size();
        String newTaskCount = "0";
        // The two ints are added first and only then joined to the string, so 0 + 125 gives "125"
        // seconds.
        String studyDuration = baseStudySeconds + elapsedSeconds + "";
        // Completion is reported as the full list size, since in this class saveReport is only
        // reached after the last row.
        String completeTask = taskList.size() + "";
        String score = averageScore + "";
        String speechGrade = app.session.getMemberInfo().getSpeechGrade();
        // Taken from the sentence-list response. String concatenation turns a missing bookmark
        // into "null".
        Object bookmark = lessonData.get("bookmark");
        String reportTitle = bookmark + "";
        // The collected per-line results are sent as one JSON string.
        String reportContent = JsonUtil.toJson(speechResultList);
        PostRequest request = com.lzy.okgo.OkGo
                .post(ApiEndpoints.buildApiUrl("studyLesson/saveReportForRobotTalk"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("studentId", studentId)
                .params("lessonId", lessonId)
                .params("studyCourseId", studyCourseId)
                .params("studyPlanId", planId)
                .params("studyType", studyType)
                .params("totalTask", totalTaskCount)
                .params("reportTitle", reportTitle)
                .params("studyDuration", studyDuration)
                .params("completeTask", completeTask)
                .params("score", score)
                .params("newTask", newTaskCount)
                .params("speechGrade", speechGrade)
                .params("reportContent", reportContent);
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                String code = resp.getCode();
                // Code "0" means success, and the page finishes in that case. Only a non-empty
                // result opens the report screen and posts event 45.
                if ("0".equals(code)) {
                    Map<String, Object> result = resp.getData();
                    if (result != null && result.size() > 0) {
                        // reportId arrives as a Double and is passed to the report screen as an
                        // int extra.
                        int reportId = (int) ((double) result.get("reportId"));
                        Intent intent = new Intent(StudyLessonRobotTalk.this, StudyLessonRobotTalkReport.class);
                        intent.putExtra("reportId", reportId);
                        startActivity(intent);
                        EventBusUtil.post(new EventBusEvent<>(45, ""));
                    }
                    finish();
                } else {
                    ToastUtils.showShortToast(app, resp.getMsg());
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                handleRequestError(null, response);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    public void startSpeakCountdown() {
        // The row shows 10 at once. The timer then sends 9 down to 0, one per second, and 0 opens
        // the fail dialog after ten seconds without an answer.
        adapter.setCountDown(10);
        adapter.notifyDataSetChanged();
        speakTimeoutHandler = new Handler() {
            public void handleMessage(Message msg) {// 此方法在ui线程运行
                if (msg.what > 0) {
                    adapter.setCountDown(msg.what);
                    adapter.notifyDataSetChanged();
                } else {
                    speakTimeoutTimer.cancel();
                    showFailDialog("10秒内未点击麦克风完成对话，记为挑战失败，无法生成成绩单，建议您点击<font color='#FF6C00'>[重新挑战]</font>按钮，重新开始本次对话！");
                }
                super.handleMessage(msg);
            }
        };
        speakTimeoutTimer = new Timer(true);
        TimerTask task = new TimerTask() {
            int countDown = 10;

            @Override
            public void run() {
                if (countDown > 0) countDown--;
                Message message = new Message();
                message.what = countDown;
                speakTimeoutHandler.sendMessage(message);
            }
        };
        speakTimeoutTimer.schedule(task, 1000, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before setupStartButton and loadSentenceList because both use them. The
        // list request is sent last and fills the page when it returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_lesson_robot_talk_v4);
        readIntentExtras();
        initTopBar();
        bindViews();
        setupStartButton();
        loadSentenceList();
    }

    @Override
    protected void onDestroy() {
        // Set first so callbacks arriving during teardown see the page as gone. The study clock
        // and both countdown timers are stopped so nothing touches the destroyed views.
        destroyed = true;
        timerHandler.removeCallbacks(timerRunnable);
        if (speakTimeoutTimer != null) speakTimeoutTimer.cancel();
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through exitPage and the event is always consumed, so during a run it does
        // nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // Leaving the screen stops the device audio. During a run, showRunFailed then shows the
        // fail dialog, so the run must be restarted on return.
        AudioPlayer.getInstance().stop();
        // the adapter only exists once the sentence list has loaded
        if (adapter != null) {
            adapter.setPlayingPosition(-1);
            adapter.notifyDataSetChanged();
        }
        showRunFailed();
        super.onPause();
    }

    public void loadSentenceList() {
        // Sends planId and sets the layout status: SUCCESS with a non-empty taskList, EMPTY when
        // the data or the list is empty, and ERROR for any code other than "0". Network errors go
        // to handleRequestError with the layout.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        PostRequest request = com.lzy.okgo.OkGo
                .post(ApiEndpoints.buildApiUrl("studyLesson/sentenceList"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId", planId);
        request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                String code = resp.getCode();
                if ("0".equals(code)) {
                    Map<String, Object> result = resp.getData();
                    if (result != null && result.size() > 0) {
                        lessonData = result;
                        // The list is expected as an ArrayList of maps, and each map becomes one
                        // row.
                        ArrayList<Map<String, Object>> dataList = (ArrayList<Map<String, Object>>) result.get("taskList");
                        if (dataList == null || dataList.size() <= 0) {
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            return;
                        }
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // taskList is assigned before setupStartButton and initListView, which
                        // both read it.
                        taskList = dataList;
                        setupStartButton();
                        initListView();
                    } else {
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                } else {
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                handleRequestError(loadDataLayout, response);
            }
        });
    }

    public LorsaNoUtils startLorsaNo(String text, Map<String, Object> sentence, final View toolsLay, final WaveLineView waveLineView) {
        // Starting an evaluation cancels the ten-second deadline, as startRecording does.
        if (speakTimeoutTimer != null) speakTimeoutTimer.cancel();
        LorsaNoUtils lorsaNoUtils = new LorsaNoUtils(this);
        lorsaNoUtils.setListener(new LorsaNoUtils.LorsaNoListener() {
            @Override
            public void onStart() {
                Logger.d("开始评测");
            }

            @Override
            public void onVolumeChanged(int level) {
                if (waveLineView != null) waveLineView.setVolume(level);
            }

            @Override
            public void onStopped() {
                Logger.d("开始给服务器发送数据进行解析，解析数据");
                showLoadingDialog();
            }

            @Override
            public void onResult(String rJson, String rUrl) {
                Logger.d("评测完成：" + rUrl);
                waveLineView.stopAnim();
                toolsLay.setVisibility(View.INVISIBLE);
                waveLineView.setVisibility(View.INVISIBLE);
                dismissLoadingDialog();
                if (sentence != null) {
                    // The evaluated audio's URL is stored back into the sentence map before
                    // submitting, so that map object carries it afterwards.
                    sentence.put("audioUrl", rUrl);
                    // Skipped after onDestroy so no request is sent for a closed page.
                    if (!destroyed) {
                        submitSpeechResult(sentence, rUrl, rJson);
                    }
                }
            }

            @Override
            public void onError(lorsano.core.LorsaNoEngine oe, EvalException e) {
                Logger.d("评测失败：" + oe.getName());
                toolsLay.setVisibility(View.VISIBLE);
                waveLineView.stopAnim();
                waveLineView.setVisibility(View.INVISIBLE);
                dismissLoadingDialog();
                // An evaluation error ends the active run through the fail dialog.
                showRunFailed();
            }
        });
        // Returned so the caller can later pass it to stopEvaluation.
        startEvaluationView(lorsaNoUtils, text, toolsLay, waveLineView);
        return lorsaNoUtils;
    }

    public void playSentenceAudio(final Map<String, Object> sentence) {
        if (sentence != null) {
            Object lesson = sentence.get("lessonId");
            // The row's lessonId and enAudio select the audio path. A blank path fails the run
            // instead of playing.
            int lessonIdInt = (int) ((double) lesson);
            String lessonId = "" + lessonIdInt;
            Object audio = sentence.get("enAudio");
            String enAudio = "" + audio;
            String audioUrl = AudioPlayer.getInstance().getAudioPath(lessonId, 1, enAudio);
            if (TextUtils2.isBlank(audioUrl)) {
                ToastUtils.showShortToast(this, "音频文件不存在!");
                showRunFailed();
                return;
            }
            Object code = sentence.get("audioCode");
            String audioCode = code + "";
            String listenSpeedStr = app.session.getMemberInfo().getListenSpeed();
            // The member's listen speed is parsed as a float and defaults to 1.0 when blank; for
            // "0.8" the line plays at 0.8.
            float listenSpeed = TextUtils2.isBlank(listenSpeedStr) ? 1.0f : Float.parseFloat(listenSpeedStr);
            AudioPlayer.getInstance().play(audioUrl, enAudio, audioCode, listenSpeed);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onStop() {
                    // A played line records speechId 0 with no sound URL, then advances only while
                    // a run is active.
                    Map<String, Object> speechResult = new HashMap<>();
                    Object sentenceId = sentence.get("sentenceId");
                    int sentenceIdInt = (int) ((double) sentenceId);
                    speechResult.put("id", sentenceIdInt + "");
                    speechResult.put("speechId", 0);
                    speechResultList.add(speechResult);
                    Logger.d(speechResultList);
                    if (started) playNextTask();
                }

                @Override
                public void onError() {
                    // On a playback error the sequence does not advance. During a run the fail
                    // dialog is shown so the user can restart.
                    adapter.setPlayingPosition(-1);
                    adapter.notifyDataSetChanged();
                    ToastUtils.showShortToast(StudyLessonRobotTalk.this, "音频文件播放失败!");
                    showRunFailed();
                }
            });
        }
    }

    private void uploadSentenceRecord(final Map<String, Object> sentence) {
        // Rebuilds the path startRecording wrote: for user 7 and sentenceId 15.0 it is
        // recordDir/7-15.wav. A missing file fails the run.
        String userId = app.session.getMemberInfo().getId();
        Object sentenceId = sentence.get("sentenceId");
        int sentenceIdInt = (int) ((double) sentenceId);
        String fileName = userId + "-" + sentenceIdInt;
        String filePath = FilePaths.getRecordDir() + File.separator + fileName + ".wav";
        File file = new File(filePath);
        if (!file.exists()) {
            ToastUtils.showShortToast(this, "录音文件异常");
            showRunFailed();
            return;
        }
        PostRequest request = com.lzy.okgo.OkGo
                .post(ApiEndpoints.buildApiUrl("common/uploadRecordFile"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .isMultipart(true)
                .params("dirName", "lessonRecord")
                .params("fileName", fileName);
        request.params("file", file);
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                String code = resp.getCode();
                if ("0".equals(code)) {
                    Map<String, Object> result = resp.getData();
                    if (result != null) {
                        Map<String, Object> speechResult = new HashMap<>();
                        Object sentenceId = sentence.get("sentenceId");
                        int sentenceIdInt = (int) ((double) sentenceId);
                        speechResult.put("id", sentenceIdInt + "");
                        speechResult.put("speechId", 1);
                        Object fileName = result.get("fileName");
                        // The stored URL joins the fixed /mkupload/lessonRecord/ prefix with the
                        // file name returned by the server.
                        speechResult.put("soundUrl", "/mkupload/lessonRecord/" + fileName);
                        speechResultList.add(speechResult);
                        Logger.d(speechResultList);
                        if (started) playNextTask();
                    }
                } else {
                    // A rejected upload only shows the server message, and the run does not
                    // advance.
                    ToastUtils.showShortToast(StudyLessonRobotTalk.this.getApplication(), resp.getMsg());
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                handleRequestError(null, response);
                showRunFailed();
            }
        });
    }

    private void submitSpeechResult(final Map<String, Object> sentence, String audioUrl, String speechResult) {
        String taskId;
        Object sentenceTaskId = sentence.get("taskId");
        // taskId, not sentenceId, identifies the line here; 42.0 becomes "42".
        int sentenceIdInt = (int) ((double) sentenceTaskId);
        taskId = sentenceIdInt + "";
        String speechGrade = "" + app.session.getMemberInfo().getSpeechGradeStr();
        PostRequest request = com.lzy.okgo.OkGo
                .post(ApiEndpoints.buildApiUrl("speech/saveForSentenceWithRes"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("studyType", "3")
                .params("studyTaskId", taskId)
                .params("speechGrade", speechGrade)
                .params("audioUrl", audioUrl)
                .params("result", speechResult);
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                String code = resp.getCode();
                // On success the server's score, grade, speech id, audio URL and raw result are
                // kept for the report. The next row then starts while the run is active.
                if ("0".equals(code)) {
                    Map<String, Object> result = resp.getData();
                    if (result != null) {
                        Map<String, Object> speechResult = new HashMap<>();
                        Object taskId = sentence.get("taskId");
                        int taskIdInt = (int) ((double) taskId);
                        speechResult.put("id", taskIdInt + "");
                        Object score = result.get("scoreFloat");
                        speechResult.put("score", score + "");
                        Object scoreGrade = result.get("scoreGrade");
                        // scoreGrade and speechId must be Doubles in the response, while score is
                        // kept in its string form.
                        int scoreGradeInt = (int) ((double) scoreGrade);
                        speechResult.put("scoreGrade", scoreGradeInt);
                        Object speechId = result.get("speechId");
                        int speechIdInt = (int) ((double) speechId);
                        speechResult.put("speechId", speechIdInt);
                        Object audioUrl = result.get("audioUrl");
                        speechResult.put("soundUrl", audioUrl + "");
                        Object res = result.get("res");
                        speechResult.put("res", res + "");
                        speechResultList.add(speechResult);
                        Logger.d(speechResultList);
                        if (started) playNextTask();
                    }
                } else {
                    ToastUtils.showShortToast(app, resp.getMsg());
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                // A request failure logs the exception, shows the error and fails the run.
                Logger.d("失败-->" + response.getException());
                handleRequestError(null, response);
                showRunFailed();
            }
        });
    }
}
