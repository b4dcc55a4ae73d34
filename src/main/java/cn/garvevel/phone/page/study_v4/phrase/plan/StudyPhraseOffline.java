/*
 * Runs an offline phrase dictation session: loadTask fetches the plan's current phrase and its
 * saved study report, then each advance fetches the next phrase, shows its translation, can play
 * its English audio and counts down toward an automatic advance. Two main-thread handlers share
 * the activity's state: one counts down the per-phrase time picked in the speed dialog, the other
 * counts the seconds spent on the shown phrase. bindReport must run first, because it sets
 * studyReport, totalTask and the restored task durations that moveToTask, showExitDialog and
 * saveReport read. Each advance adds the elapsed seconds to the previous task's entry in
 * taskReports and to studyDuration. Leaving or finishing goes through one dialog, which either
 * just closes the screen or posts the whole report and then closes.
 */
package cn.garvevel.phone.page.study_v4.phrase.plan;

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

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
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
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyPhraseOffline extends BaseActivity implements View.OnClickListener {
    private ImageButton toBackButton;
    private ImageView topMoreButton;
    private LoadDataLayout loadDataLayout;
    private ProgressBar progressBar;
    private TextView translationText;
    private LinearLayout countDownLayout;
    private TextView countDownText;
    private TextView currentNumText;
    private TextView totalCountText;
    private Button nextButton;
    private CheckBox closePlayCheckBox;
    private LinearLayout countDownContainer;
    private TextView speedText;
    private RadioGroup prepareTimeSelectGroup;
    private TextView studyTimeText;

    private String planId;
    private String lessonId;
    private String studyCourseId;
    /**
     * Report map nested in the first task response; null until bindReport runs, so the exit dialog
     * and saveReport depend on a successful load.
     */
    private Map<String, Object> studyReport;
    /**
     * Phrase currently on screen; its numeric fields arrive as Double, which is why every read
     * casts through double before int.
     */
    private Map<String, Object> currentTask = new HashMap<String, Object>();
    /**
     * One-based position of the shown phrase within totalTask.
     */
    private int currentNum = 1;
    private int totalTask = 0;
    /**
     * Starts from the report's newTask and drops by one on each recorded task; saveReport clamps
     * it at zero before sending.
     */
    private int newTaskCount = 0;
    private boolean autoPlay = true;
    /**
     * Index into the six speed options, 0 to 5; the default of 1 matches the 10-second starting
     * countdown.
     */
    private int speedIndex = 1;
    private int maxProgress = 0;
    private int studyDuration = 0;
    /**
     * Per-task durations keyed by the taskId as a string; each value holds an Integer taskId and
     * an Integer duration in seconds.
     */
    public Map<String, Map<String, Object>> taskReports = new HashMap<String, Map<String, Object>>();
    /**
     * Set once the summary dialog has added the last phrase's time, so a second save attempt does
     * not count it again.
     */
    private boolean lastTaskRecorded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: listeners and views must exist before loadTask, because its
        // callback writes to them through bindReport.
        super.onCreate(savedInstanceState);
        // 设置布局
        setContentView(R.layout.study_phrase_offline_v4);
        // 加载参数
        loadIntentExtras();
        // 初始化监听器
        initListeners();
        // 初始化视图
        initView();
        // 加载数据
        loadTask();
    }

    @Override
    protected void onDestroy() {
        // Removing both pending runnables stops them from firing after the views are gone; from
        // the countdown, that firing could still reach handleNext.
        countDownHandler.removeCallbacks(countDownRunnable);
        elapsedHandler.removeCallbacks(elapsedRunnable);
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    /**
     * Seconds left for the shown phrase; bindReport and moveToTask reset it from speedIndex.
     */
    private int countDownValue = 10;
    Handler countDownHandler = new Handler();
    /**
     * Ticks once a second and shows the value while it stays at zero or above, then stops and
     * advances only in auto mode. Starting from 10, the text runs 9 down to 0 over ten ticks, and
     * the eleventh tick drops it to -1 and calls handleNext.
     */
    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            countDownValue--;
            if (countDownValue >= 0) {
                countDownHandler.postDelayed(countDownRunnable, 1000);
                countDownText.setText("" + countDownValue);
            } else {
                countDownHandler.removeCallbacks(countDownRunnable);
                if (autoPlay) handleNext();
            }

        }
    };
    /**
     * Seconds on the current phrase, starting at 1 rather than 0. It keeps re-posting up to 600;
     * the tick that reaches 601 stops, so the value never goes above 601.
     */
    private int elapsedSeconds = 1;
    Handler elapsedHandler = new Handler();
    Runnable elapsedRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            if(elapsedSeconds<=600) {
                elapsedHandler.postDelayed(elapsedRunnable, 1000);
            } else {
                elapsedHandler.removeCallbacks(elapsedRunnable);
            }
        }
    };

    private void loadIntentExtras() {

        this.planId = this.getIntent().getStringExtra("planId");
        this.lessonId = this.getIntent().getStringExtra("lessonId");
        this.studyCourseId = this.getIntent().getStringExtra("studyCourseId");
    }

    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        // Retry reruns the whole first load, which rebinds the report and all the counters.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadTask();
            }
        });
        progressBar = findViewById(R.id.mProgressBar);
        translationText = findViewById(R.id.translation);
        countDownText = findViewById(R.id.countDown);
        currentNumText = findViewById(R.id.selectCode);
        countDownLayout = findViewById(R.id.countDownShowLay);
        totalCountText = findViewById(R.id.countCode);
        nextButton = findViewById(R.id.toNext);
        closePlayCheckBox = findViewById(R.id.closePlay);
        countDownContainer = findViewById(R.id.countDownLay);
        speedText = findViewById(R.id.countDownText);
        prepareTimeSelectGroup = findViewById(R.id.prepareTimeSelect);
        studyTimeText = findViewById(R.id.studyTime);

        nextButton.setOnClickListener(this);
        countDownContainer.setOnClickListener(this);

        // Switching to auto restarts the countdown from its current value, and switching to manual
        // removes the pending tick and hides the countdown.
        prepareTimeSelectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.auto) {
                    autoPlay = true;
                    countDownLayout.setVisibility(View.VISIBLE);
                    countDownHandler.postDelayed(countDownRunnable, 1000);
                } else if (checkedId == R.id.manual) {
                    autoPlay = false;
                    countDownHandler.removeCallbacks(countDownRunnable);
                    countDownLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    private void initListeners() {
        toBackButton = findViewById(R.id.toBack);
        toBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog("您还未完成听写，确定退出吗？", true);
            }
        });

        topMoreButton = findViewById(R.id.topMore);
        topMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StudyPhraseOffline.this, StudentSpeedSetActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Picking an option only stores the index and label; the new length takes effect at the next
     * reset in moveToTask.
     */
    private void showSpeedDialog() {
        final String[] speedArray = new String[]{"5秒/个", "10秒/个", "15秒/个", "20秒/个", "25秒/个", "30秒/个"};
        new AlertDialog.Builder(this).setTitle("短语学习时长")
                .setSingleChoiceItems(speedArray, speedIndex, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int pos) {
                        dialog.dismiss();
                        speedIndex = pos;
                        speedText.setText(speedArray[pos]);
                    }
                }).setNegativeButton("取消", null).show();
    }
    /**
     * On the last phrase it shows the summary with studyDuration plus the running elapsedSeconds.
     * Otherwise it asks for the next phrase, sending the one-based currentNum unchanged, to match
     * the server count that bindReport offsets by one.
     */
    private void handleNext() {
        if (currentNum >= totalTask) {
            showExitDialog("听写时长：" + DateUtils.formatDuration(studyDuration+elapsedSeconds) + "，听写短语：" + totalTask + "个", false);
        } else {
            fetchNextTask(currentNum + "", true);
        }
    }

    /**
     * Records the time spent on the outgoing phrase, then shows the incoming one and resets both
     * timers. Every call lowers newTaskCount, whichever direction isNext gives.
     */
    private void moveToTask(Map<String, Object> data, boolean isNext) {
        // 上一个
        Map<String, Object> prevTaskReport = taskReports.get("" + (int) (double) currentTask.get("taskId"));
        if (prevTaskReport == null) {
            prevTaskReport = new HashMap<String, Object>();
            prevTaskReport.put("taskId", (int) (double) currentTask.get("taskId"));
        }
        int duration = 0;
        if (prevTaskReport.get("duration") != null) {
            // Durations stored in taskReports are Integers, so this cast unboxes directly.
            duration += (int) prevTaskReport.get("duration");
        }
        duration += elapsedSeconds;
        prevTaskReport.put("duration", duration);
        taskReports.put("" + (int) (double) currentTask.get("taskId"), prevTaskReport);
        // One more task counts as done for the completeTask value that saveReport derives.
        newTaskCount--;

        // 下一个
        currentTask = data;
        translationText.setText("" + currentTask.get("translation"));
        if (isNext) {
            currentNum++;
        } else {
            currentNum--;
        }
        currentNumText.setText("" + currentNum);
        totalCountText.setText("" + totalTask);
        // Integer percentage; for example, phrase 3 of 7 gives 300 / 7 = 42.
        int curProgress = currentNum * 100 / totalTask;
        progressBar.setProgress(curProgress);
        // 重置倒计时
        countDownHandler.removeCallbacks(countDownRunnable);
        // Maps the speed index to 5, 10, 15, 20, 25 or 30 seconds, five seconds per step; any
        // other index keeps the previous value.
        if (speedIndex == 0) {
            countDownValue = 5;
        } else if (speedIndex == 1) {
            countDownValue = 10;
        } else if (speedIndex == 2) {
            countDownValue = 15;
        } else if (speedIndex == 3) {
            countDownValue = 20;
        } else if (speedIndex == 4) {
            countDownValue = 25;
        } else if (speedIndex == 5) {
            countDownValue = 30;
        }
        countDownText.setText("" + countDownValue);
        if (autoPlay) {
            countDownLayout.setVisibility(View.VISIBLE);
            countDownHandler.postDelayed(countDownRunnable, 1000);
        } else {
            countDownLayout.setVisibility(View.GONE);
        }
        // On the last phrase the button turns into the save action, matching the branch that
        // handleNext takes.
        if (currentNum >= totalTask) {
            nextButton.setText("保存");
            nextButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
        } else {
            nextButton.setText("下一个");
            nextButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
        }
        // 计时器累加
        studyDuration+=elapsedSeconds;
        // The new phrase's timer restarts at 1 second, after its predecessor's seconds have been
        // added to studyDuration.
        elapsedHandler.removeCallbacks(elapsedRunnable);
        elapsedSeconds=1;
        elapsedHandler.postDelayed(elapsedRunnable,1000);
        // 听写时间
        studyTimeText.setText(DateUtils.formatDuration(studyDuration));

        // 进度
        int maxCurProgress = currentNum * 100 / totalTask;
        if (maxProgress <= maxCurProgress) {
            maxProgress = maxCurProgress;
        }
        if (!closePlayCheckBox.isChecked()) {
            // 播放音频
            playAudio();
        }
    }

    /**
     * Pauses only the countdown; the elapsed timer keeps running while the dialog is open. With
     * isTop true it is the quit prompt, and with false it is the end-of-session summary.
     */
    private void showExitDialog(String msg, final boolean isTop) {
        countDownHandler.removeCallbacks(countDownRunnable);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("线下听写小结：");
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(isTop ? "确定退出" : "保存退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If the user has moved no further than the report's saved completeTask, quitting
                // closes the screen without a save. For example, with completeTask 3, leaving at
                // phrase 4 just finishes, but leaving at phrase 5 saves.
                int completeTask = (int) (double) studyReport.get("completeTask");
                if (currentNum - 1 <= completeTask && isTop) {
                    finish();
                } else {
                    // Only the summary path adds the last phrase's time, because on a plain quit
                    // that phrase has not been finished. The flag keeps a repeated save from
                    // adding it twice.
                    if (!isTop && !lastTaskRecorded) {
                        Map<String, Object> prevTaskReport = taskReports.get("" + (int) (double) currentTask.get("taskId"));
                        if (prevTaskReport == null) {
                            prevTaskReport = new HashMap<String, Object>();
                            prevTaskReport.put("taskId", (int) (double) currentTask.get("taskId"));
                        }
                        int duration = 0;
                        if (prevTaskReport.get("duration") != null) {
                            duration += (int) prevTaskReport.get("duration");
                        }
                        duration += elapsedSeconds;
                        prevTaskReport.put("duration", duration);
                        taskReports.put("" + (int) (double) currentTask.get("taskId"), prevTaskReport);
                        newTaskCount--;
                        lastTaskRecorded = true;
                    }
                    saveReport();
                }
            }
        });
        if (isTop) {
            // Continuing re-posts the countdown that this method removed when the dialog opened.
            builder.setNegativeButton("继续听写", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    countDownHandler.postDelayed(countDownRunnable, 1000);
                }
            });
        }
        builder.show();
    }

    private void playAudio() {
        String enAudio = "" + currentTask.get("enAudio");
        if (!TextUtils2.isBlank(enAudio)) {
            // getAudioPath looks up the stored file for this lesson; a blank result means no local
            // audio and triggers the toast.
            String mp3File = AudioPlayer.getInstance().getAudioPath(lessonId, 3, enAudio);
            if (TextUtils2.isBlank(mp3File)) {
                ToastUtils.showShortToast(this, "音频文件不存在!");
            } else {
                String phraseNum = "" + currentTask.get("audioCode");
                String listenSpeedStr = UserSession.getInstance().getListenSpeed();
                // A blank session setting plays at normal speed; otherwise the stored string is
                // parsed as the playback rate.
                float speed = TextUtils2.isBlank(listenSpeedStr) ? 1.0f : Float.parseFloat(listenSpeedStr);
                AudioPlayer.getInstance().play(mp3File, enAudio, phraseNum, speed);
                // The listener is attached after play is called and only reports failures; stop
                // events are ignored.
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
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Android back key goes through the same exit dialog as the top back
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog("您还未完成听写，确定退出吗？", true);
            // Returning true consumes the key, so the default back handling does not close the
            // activity before the dialog answers.
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the loading state, posts the plan id with caching off, and routes the outcome into the
     * layout's success, empty or error state. Only a response code of "0" with non-empty data
     * reaches bindReport.
     */
    public void loadTask() {
        // 显示加载
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        String contentLevelUrl = ApiEndpoints.buildApiUrl("studyPhraseOther/offline");
        // Tagging the request with the activity lets OkGo group it with this screen's other
        // requests.
        PostRequest<Resp<Map<String, Object>>> httpRequest = OkGo.<Resp<Map<String, Object>>>post(contentLevelUrl).tag(this).cacheMode(CacheMode.NO_CACHE).params("planId", planId);
        httpRequest.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                Logger.e("失败-->" + response.getException());
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                String retCode = resp.getCode();
                if ("0".equals(retCode)) {
                    Map<String, Object> data = resp.getData();
                    if (data == null || data.size() <= 0) {
                        ToastUtils.showShortToast(context, "暂无学习任务!");
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    } else {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        bindReport(data);
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    /**
     * Failures here change no layout state, and on an empty or rejected response the current
     * phrase and counters stay as they are.
     */
    public void fetchNextTask(String currentNum, final boolean isNext) {
        String taskUrl = ApiEndpoints.buildApiUrl("studyPhraseOther/offlineNext");
        PostRequest<Resp<Map<String, Object>>> httpRequest = OkGo.<Resp<Map<String, Object>>>post(taskUrl).tag(this).cacheMode(CacheMode.NO_CACHE)
                .params("planId", planId).params("currentNum", currentNum);
        httpRequest.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                Logger.e("失败-->" + response.getException());
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                String retCode = resp.getCode();
                if ("0".equals(retCode)) {
                    Map<String, Object> data = resp.getData();
                    if (data == null || data.size() <= 0) {
                        ToastUtils.showShortToast(context, "暂无学习任务!");
                    } else {
                        moveToTask(data, isNext);
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }

    /**
     * Builds the full report from studyReport plus local progress and posts it. Numeric ids arrive
     * as Double and are turned into integer strings.
     */
    public void saveReport() {
        String id = "" + (int) (double) studyReport.get("id");
        String lessonId = "" + (int) (double) studyReport.get("lessonId");
        String studyPlanId = "" + (int) (double) studyReport.get("studyPlanId");
        String studyType = "" + (int) (double) studyReport.get("studyType");
        int totalTask = (int) (double) studyReport.get("totalTask");
        String reportTitle = "" + studyReport.get("reportTitle");

        // Counts the live phrase's seconds as well, the same total that the summary dialog showed.
        String studyDurationStr = "" + (studyDuration+elapsedSeconds);
        // For example, with totalTask 10 and a starting newTask of 4, three advances leave
        // newTaskCount at 1, so 9 tasks are reported complete.
        int completeTask = totalTask - (newTaskCount > 0 ? newTaskCount : 0);
        String reportContent = "";
        // With no recorded tasks, reportContent is sent as an empty string instead of a JSON list.
        if (taskReports != null && taskReports.size() > 0) {
            List<Map<String, Object>> taskList = new ArrayList<Map<String, Object>>();
            for (Map.Entry<String, Map<String, Object>> entry : taskReports.entrySet()) {
                taskList.add(entry.getValue());
            }
            reportContent = JsonUtil.toJson(taskList);
        }

        String contentLevelUrl = ApiEndpoints.buildApiUrl("studyPhraseOther/saveReport");
        PostRequest<Resp<Map<String, Object>>> httpRequest = OkGo.<Resp<Map<String, Object>>>post(contentLevelUrl).tag(this).cacheMode(CacheMode.NO_CACHE)
                .params("id", id).params("lessonId", lessonId).params("studyPlanId", studyPlanId).params("studyCourseId", studyCourseId)
                .params("studyType", studyType).params("totalTask", totalTask).params("reportTitle", reportTitle).params("studyDuration", studyDurationStr)
                .params("completeTask", completeTask).params("newTask", newTaskCount > 0 ? newTaskCount : 0).params("reportContent", reportContent);

        httpRequest.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                String retCode = resp.getCode();
                if ("0".equals(retCode)) {
                    // The screen closes only on a "0" code; on any other code it stays open, so
                    // the user can save again. Event code 33 tells subscribers that the report was
                    // saved.
                    finish();
                    EventBusUtil.post(new EventBusEvent<String>(33, ""));
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toNext:
                // Taps that come too quickly in a row are dropped, so one press cannot fetch two
                // phrases.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                handleNext();
                break;
            case R.id.countDownLay:
                showSpeedDialog();
                break;
        }
    }

    /** 绑定学习单元 */
    private void bindReport(Map<String, Object> task) {
        // The first task's response carries both the phrase and the nested studyReport, and every
        // counter below comes from these two maps.
        currentTask = task;
        studyReport = (Map<String, Object>) currentTask.get("studyReport");
        translationText.setText("" + currentTask.get("translation"));
        // The server's currentNum counts one lower than the on-screen position, hence the plus
        // one.
        currentNum = (int) (double) currentTask.get("currentNum") + 1;
        currentNumText.setText("" + currentNum);
        totalTask = (int) (double) studyReport.get("totalTask");
        totalCountText.setText("" + totalTask);
        // 未完成的任务数
        newTaskCount = (int) (double) studyReport.get("newTask");
        // Progress and countdown are set up the same way as in moveToTask, but no earlier task's
        // time is added here.
        int curProgress = currentNum * 100 / totalTask;
        progressBar.setProgress(curProgress);
        // 重置倒计时
        countDownHandler.removeCallbacks(countDownRunnable);
        if (speedIndex == 0) {
            countDownValue = 5;
        } else if (speedIndex == 1) {
            countDownValue = 10;
        } else if (speedIndex == 2) {
            countDownValue = 15;
        } else if (speedIndex == 3) {
            countDownValue = 20;
        } else if (speedIndex == 4) {
            countDownValue = 25;
        } else if (speedIndex == 5) {
            countDownValue = 30;
        }
        countDownText.setText("" + countDownValue);
        if (autoPlay) {
            countDownLayout.setVisibility(View.VISIBLE);
            countDownHandler.postDelayed(countDownRunnable, 1000);
        } else {
            countDownLayout.setVisibility(View.GONE);
        }

        elapsedHandler.removeCallbacks(elapsedRunnable);
        elapsedSeconds=1;
        elapsedHandler.postDelayed(elapsedRunnable,1000);

        if (currentNum >= totalTask) {
            nextButton.setText("保存");
            nextButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
        } else {
            nextButton.setText("下一个");
            nextButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
        }
        // 听写时间
        studyDuration = (int) (double) studyReport.get("studyDuration");
        studyTimeText.setText(DateUtils.formatDuration(studyDuration));
        // 首次播放
        if (!closePlayCheckBox.isChecked()) {
            // 播放音频
            playAudio();
        }
        // 创建任务学习记录
        String reportContent = "" + studyReport.get("reportContent");
        // Restores earlier per-task durations, so that a later advance adds to them instead of
        // starting from zero.
        if (!TextUtils2.isBlank(reportContent)) {
            List<Map<String, Object>> ls = JsonUtil.toMapList(reportContent);
            for (int i = 0; i < ls.size(); i++) {
                Map<String, Object> prevTaskReport = ls.get(i);
                // Parsed JSON gives Doubles; storing them back as Integers is needed because
                // moveToTask and showExitDialog cast the duration straight to int.
                int taskId = (int) (double) prevTaskReport.get("taskId");
                prevTaskReport.put("taskId", taskId);
                int duration = (int) (double) prevTaskReport.get("duration");
                prevTaskReport.put("duration", duration);
                taskReports.put("" + taskId, prevTaskReport);
            }
        }
    }

    // EventBus注解形式接收消息,接收消息在主线程修改UI
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
    }
}
