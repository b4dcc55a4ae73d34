/*
 * Runs a timed phrase-preview session for one study plan. It fetches the current phrase from the
 * server, shows its text, translation and progress, and plays its audio. It then fetches each next
 * phrase by position until the last one, where it offers to save a study report. Two main-thread
 * Handlers drive the screen: a per-phrase countdown that advances on its own in auto mode when it
 * runs out, and a per-phrase seconds counter whose value is added to the total time and to a
 * per-task duration map on every switch. showPhrase seeds all session state from the first
 * response, switchTask updates the same state for each later phrase, and every way out goes
 * through showExitDialog, which either saves the report or just closes.
 */
package cn.garvevel.phone.page.study_v4.phrase.plan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import session.UserSession;

import com.lzy.okgo.model.Response;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * Clicks on the play button, the next/save button and the countdown-length row go through the one
 * onClick switch; the back button and the top-right button have their own listeners.
 */
public class StudyPhrasePrepare extends BaseActivity implements View.OnClickListener {

    /**
     * Ids read from the launching Intent: planId is sent with both phrase requests, lessonId
     * locates audio files, and studyCourseId is only sent with the saved report.
     */
    private String planId;
    private String lessonId;
    private String studyCourseId;

    private ImageButton toBackButton;
    private ImageView moreButton;
    private LoadDataLayout loadDataLayout;

    private TextView pnameText;
    private ImageView playerButton;
    private TextView translationText;
    private TextView countDownView;
    private TextView selectCodeText;
    private LinearLayout countDownShowLayout;
    private TextView countCodeText;
    private Button nextButton;
    private LinearLayout countDownLayout;
    private TextView countDownText;
    private RadioGroup prepareTimeGroup;
    private TextView studyTimeText;
    private ProgressBar progressBar;

    /**
     * Phrase map now on screen; it starts as an empty map and is replaced by showPhrase and
     * switchTask.
     */
    private Map<String, Object> currentTask = new HashMap<>();
    /**
     * Server report map from the first prepare response, with its numbers held as Double. It stays
     * null until showPhrase runs, so saveReport and the exit dialog's confirm action need a
     * successful first load.
     */
    private Map<String, Object> studyReport;
    private int currentIndex = 1;  //当前进度下标（第几个）：前端当前任务下标从1开始
    private int totalTaskCount = 0;  //当前任务计划的总任务量
    /**
     * Counted down once per phrase left behind; it can go below zero, and saveReport clamps it
     * before deriving the completed count.
     */
    private int newTaskCount = 0;   //剩余的新增任务数
    /**
     * True while the auto radio option is chosen; only then does an expired countdown advance by
     * itself.
     */
    private boolean autoMode = true;
    /**
     * Index into the six countdown lengths of showSpeedDialog, each 5 seconds longer than the one
     * before; the default 1 means 10 seconds.
     */
    private int timeIndex = 1; //选择的时间下标
    /**
     * Highest progress percentage reached through switchTask; it is only ever raised.
     */
    private int maxProgress = 0;  //最大百分比
    /**
     * Seconds from the server report plus the seconds of every phrase already left; the running
     * phrase's seconds stay in durationCounter until the next switch.
     */
    private int studyDuration = 0;  //已学时长（s）

    /**
     * Keyed by task id as text; filled from the server report in showPhrase and added to in
     * switchTask and at the final save.
     */
    public Map<String, Map<String, Object>> taskReports = new HashMap<>();  //各任务学习时长 {taskId:,duration:}


    /**
     * Reset from timeIndex each time a phrase is shown.
     */
    private int countDownSeconds = 10;  //倒计时秒数
    /**
     * Created while the activity is constructed on the main thread, so its runnables run there and
     * can update views.
     */
    Handler countDownHandler = new Handler();   //倒计时器
    /**
     * Ticks once a second and the display goes 10, 9 … 0. Only on the tick after 0, when the value
     * is -1, does it stop reposting and, in auto mode, call finishOrNext, so a 10-second setting
     * advances after about 11 seconds.
     */
    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            countDownSeconds--;
            if (countDownSeconds >= 0) {
                countDownHandler.postDelayed(countDownRunnable, 1000);
                countDownView.setText(countDownSeconds + "");
            } else {
                countDownHandler.removeCallbacks(countDownRunnable);
                if (autoMode) {
                    finishOrNext();
                }
            }
        }
    };

    //计算预习时长定时器
    private int durationCounter = 1;
    Handler durationHandler = new Handler();   //时长计时器
    /**
     * Adds one to durationCounter each second and stops reposting once it passes 600, so one
     * phrase counts at most 601. Because the counter starts at 1, a phrase left after 5 ticks
     * contributes 6.
     */
    Runnable durationRunnable = new Runnable() {
        @Override
        public void run() {

            durationCounter++;
            if (durationCounter <= 600) {
                durationHandler.postDelayed(durationRunnable, 1000);
            } else {
                durationHandler.removeCallbacks(durationRunnable);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_phrase_prepare_v4);

        // Order matters: the ids must be read before the request uses planId, and initView must
        // bind loadDataLayout and the other views before loadPrepareData and its callback touch
        // them.
        loadArguments();
        initListeners();
        initView();
        loadPrepareData();
    }


    /**
     * 获取参数
     */
    private void loadArguments() {
        planId = getIntent().getStringExtra("planId");
        lessonId = getIntent().getStringExtra("lessonId");
        studyCourseId = getIntent().getStringExtra("studyCourseId");
    }


    /**
     * 加载预习短语信息
     */
    public void loadPrepareData() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING); //进入加载状态
        // Tagged with the activity and sent without cache, so every open asks the server afresh; a
        // code of "0" means success.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyPhraseOther/prepare"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId", planId)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> prepareTask = resp.getData();
                            // An empty or missing data map counts as no task and leaves the layout
                            // empty without calling showPhrase, so the session fields stay unset.
                            if (prepareTask != null && prepareTask.size() > 0) {

                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);  //成功状态
                                showPhrase(prepareTask);
                            } else {
                                ToastUtils.showShortToast(app, "暂无学习任务!");
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY); //空数据状态
                            }
                        } else {
                            ToastUtils.showShortToast(app, resp.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);  //失败状态
                        }
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // The layout is passed here, unlike the later requests, which pass null
                        // because the page is already showing; the retry listener set in initView
                        // calls loadPrepareData again.
                        handleRequestError(loadDataLayout, response);
                    }
                });
    }


    /**
     * 加载下一项预习短语数据
     */
    public void loadNextTask(String currentNum, boolean isFinish) {
        // finishOrNext passes the one-based currentIndex as currentNum; the reply goes to
        // switchTask, which moves the index on by one.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyPhraseOther/prepareNext"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId", planId)
                .params("currentNum", currentNum)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> returnTask = resp.getData();
                            if (returnTask != null && returnTask.size() > 0) {
                                // isFinish becomes switchTask's isNext flag; finishOrNext, the one
                                // caller here, passes true.
                                switchTask(returnTask, isFinish);
                            } else {
                                ToastUtils.showShortToast(app, "暂无学习任务!");
                            }
                        } else {
                            ToastUtils.showShortToast(app, resp.getMsg());
                        }
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(null, response);
                    }
                });
    }

    /**
     * Builds the report from the server's report map and the session counters and posts it; on
     * success the page closes and event 33 is posted. Numbers read from studyReport must be boxed
     * Double values, or the casts throw.
     */
    public void saveReport() {
        String id = (int) (double) studyReport.get("id") + "";
        String lessonId = (int) (double) studyReport.get("lessonId") + "";
        String studyPlaneId = (int) (double) studyReport.get("studyPlanId") + "";
        String studyType = (int) (double) studyReport.get("studyType") + "";
        int selfTask = (int) (double) studyReport.get("totalTask");
        String selfTitle = studyReport.get("reportTitle") + "";
        // Total time includes the running phrase's counter; for example, 120 stored seconds plus a
        // counter of 15 gives 135.
        String totalStudyTime = (studyDuration + durationCounter) + "";
        int newTask = newTaskCount;
        if (newTask < 0) {
            newTask = 0;
        }
        // The completed count is the total minus the clamped remaining count: totalTask 10 with
        // newTaskCount 3 gives 7, and with newTaskCount -2 the remaining count is clamped to 0,
        // giving 10.
        int completeCount = selfTask - newTask;
        String reportContent = "";
        // Each value of taskReports becomes one entry of a JSON list; with no entries the content
        // is sent as an empty string.
        if (taskReports != null && taskReports.size() > 0) {
            List<Map<String, Object>> reportList = new ArrayList<>();
            Iterator<Map.Entry<String, Map<String, Object>>> iterator = taskReports.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Map<String, Object>> entry = iterator.next();
                reportList.add(entry.getValue());
            }
            reportContent = JsonUtil.toJson(reportList);
        }

        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyPhraseOther/saveReport"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("id", id)
                .params("lessonId", lessonId)
                .params("studyPlanId", studyPlaneId)
                .params("studyCourseId", studyCourseId)
                .params("studyType", studyType)
                .params("totalTask", selfTask)
                .params("reportTitle", selfTitle)
                .params("studyDuration", totalStudyTime)
                .params("completeTask", completeCount)
                .params("newTask", newTask)
                .params("reportContent", reportContent)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            finish();
                            EventBusUtil.post(new EventBusEvent<>(33, ""));
                        } else {
                            ToastUtils.showShortToast(app, resp.getMsg());
                        }
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(null, response);
                    }
                });
    }

    /**
     * 加载短语数据
     */
    private void showPhrase(Map<String, Object> phraseTask) {

        // Seeds the whole session from the first prepare response: the phrase, the report map, the
        // counters, both timers and the per-task durations already stored on the server.
        currentTask = phraseTask;
        // Unchecked cast, because the report arrives nested inside the task map.
        studyReport = (Map<String, Object>) phraseTask.get("studyReport");

        pnameText.setText(phraseTask.get("pname") + "");
        translationText.setText(phraseTask.get("translation") + "");

        // currentNum counts from 0 while the screen counts from 1, so currentNum 2 shows phrase 3.
        currentIndex = (int) (double) phraseTask.get("currentNum") + 1;
        selectCodeText.setText(currentIndex + "");

        totalTaskCount = (int) (double) studyReport.get("totalTask");
        countCodeText.setText(totalTaskCount + "");

        newTaskCount = (int) (double) studyReport.get("newTask");  //新增的预习任务量


        // Integer percentage, e.g. phrase 3 of 8 gives 300/8 = 37; totalTask must be positive
        // because it is the divisor.
        progressBar.setProgress(currentIndex * 100 / totalTaskCount);

        // Clears any queued countdown before starting a new one, so a retried load does not leave
        // two ticking.
        countDownHandler.removeCallbacks(countDownRunnable);

        // timeIndex 0 to 5 maps to 5 to 30 seconds; any other value keeps the previous
        // countDownSeconds.
        if (timeIndex == 0) {
            countDownSeconds = 5;
        } else if (timeIndex == 1) {
            countDownSeconds = 10;
        } else if (timeIndex == 2) {
            countDownSeconds = 15;
        } else if (timeIndex == 3) {
            countDownSeconds = 20;
        } else if (timeIndex == 4) {
            countDownSeconds = 25;
        } else if (timeIndex == 5) {
            countDownSeconds = 30;
        }
        countDownView.setText(countDownSeconds + "");

        // The first tick is delayed one second, so the starting value stays on screen for a full
        // second.
        if (autoMode) {
            countDownShowLayout.setVisibility(View.VISIBLE);
            countDownHandler.postDelayed(countDownRunnable, 1000);
        } else {
            countDownShowLayout.setVisibility(View.GONE);
        }

        //启动时长定时器
        durationHandler.removeCallbacks(durationRunnable);
        durationCounter = 1;
        durationHandler.postDelayed(durationRunnable, 1000);

        // On the last phrase the button reads save, and finishOrNext then opens the summary dialog
        // instead of fetching.
        if (currentIndex >= totalTaskCount) {
            nextButton.setText("保存");
            nextButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
        } else {
            nextButton.setText("下一个");
            nextButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
        }

        studyTimeText.setText(studyReport.get("studyDurationStr") + "");

        // These stored seconds become the base to which each later phrase's counter is added.
        studyDuration = (int) (double) studyReport.get("studyDuration");
        studyTimeText.setText(DateUtils.formatDuration(studyDuration));

        // Plays the new phrase at once; currentTask must already be set above.
        playAudio();

        //获取任务列表数据
        String reportContentStr = studyReport.get("reportContent") + "";
        // Durations already stored on the server are loaded into taskReports, so time spent in
        // this session adds to them instead of replacing them.
        if (!TextUtils2.isBlank(reportContentStr)) {
            List<Map<String, Object>> reportContent = JsonUtil.toMapList(reportContentStr);
            for (int i = 0; i < reportContent.size(); i++) {
                Map<String, Object> task = reportContent.get(i);
                int taskId = (int) (double) task.get("taskId");
                // Rewritten as Integer because switchTask and the exit dialog read duration back
                // with an (int) cast on Object, which needs an Integer, not a Double.
                task.put("taskId", taskId);
                task.put("duration", (int) (double) task.get("duration"));

                // Keyed by the id as text, the same key switchTask builds from currentTask.
                taskReports.put(taskId + "", task);

            }

        }

    }


    /**
     * 初始化监听器
     */
    private void initListeners() {
        // The toolbar back button goes through the same leave-confirmation as the hardware back
        // key.
        toBackButton = (ImageButton) findViewById(R.id.toBack);
        toBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog("您还未完成预习，确定退出吗？", true);
            }
        });

        moreButton = findViewById(R.id.topMore);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // playAudio reads the listen speed from UserSession at each play, not once.
                Intent intent = new Intent(StudyPhrasePrepare.this, StudentSpeedSetActivity.class);
                startActivity(intent);
            }
        });


    }


    /**
     * 初始化控件
     */
    private void initView() {

        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        // Retry re-runs the first load.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadPrepareData(); //重试
            }
        });

        progressBar = findViewById(R.id.mProgressBar);

        pnameText = findViewById(R.id.pname);
        playerButton = findViewById(R.id.phrasePlayer);
        playerButton.setOnClickListener(this);
        translationText = findViewById(R.id.translation);
        countDownView = findViewById(R.id.countDown);
        selectCodeText = findViewById(R.id.selectCode);
        countDownShowLayout = findViewById(R.id.countDownShowLay);
        countCodeText = findViewById(R.id.countCode);
        nextButton = findViewById(R.id.toNext);
        nextButton.setOnClickListener(this);
        countDownLayout = findViewById(R.id.countDownLay);
        countDownLayout.setOnClickListener(this);
        countDownText = findViewById(R.id.countDownText);
        prepareTimeGroup = findViewById(R.id.prepareTimeSelect);
        studyTimeText = findViewById(R.id.studyTime);

        // Switching to auto resumes the countdown from its current value. Switching to manual
        // cancels and hides it, so the user must press next.
        prepareTimeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.auto) {
                    autoMode = true;
                    countDownShowLayout.setVisibility(View.VISIBLE);
                    countDownHandler.postDelayed(countDownRunnable, 1000);
                } else if (checkedId == R.id.manual) {
                    autoMode = false;
                    countDownHandler.removeCallbacks(countDownRunnable);
                    countDownShowLayout.setVisibility(View.GONE);
                }
            }
        });

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toNext: {
                // Returns early when FastClickGuard.isFastClick() is true; otherwise a double tap
                // could send two next requests.
                if (FastClickGuard.isFastClick()) return; //防快速点击
                finishOrNext();  //完成任务或者下一项
                break;
            }
            case R.id.countDownLay: {
                showSpeedDialog();
                break;
            }
            case R.id.phrasePlayer: {
                //播发音频
                playAudio();
                break;
            }
        }
    }

    /**
     * 播发音频
     */
    private void playAudio() {
        //播放短语音频
        String audioPath = currentTask.get("enAudio") + "";
        // Does nothing when the task has no audio name.
        if (!TextUtils2.isBlank(audioPath)) {
            // Resolves the local file for this lesson; a blank result gives a toast and no
            // playback.
            String path = AudioPlayer.getInstance().getAudioPath(lessonId, 3, audioPath);
            if (TextUtils2.isBlank(path)) {
                ToastUtils.showShortToast(StudyPhrasePrepare.this, "音频文件不存在!");
            } else {
                String audioCode = currentTask.get("audioCode") + "";
                String listen_speed = UserSession.getInstance().getListenSpeed();
                // Uses the listen speed from the user session, or 1 when it is unset; a
                // non-numeric value throws NumberFormatException.
                float speed = TextUtils2.isBlank(listen_speed) ? 1f : Float.parseFloat(listen_speed);
                // The listener is set after playback starts; both callbacks put back the static
                // icon.
                AudioPlayer.getInstance().play(path, audioPath, audioCode, speed);

                //播放结束或失败时恢复按钮图标
                AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                    @Override
                    public void onStop() {
                        playerButton.setImageResource(R.mipmap.playbtn_02);
                    }

                    @Override
                    public void onError() {
                        ToastUtils.showShortToast(StudyPhrasePrepare.this, "音频文件播放失败!");
                        playerButton.setImageResource(R.mipmap.playbtn_02);
                    }
                });

                //播放按钮添加动画
                playerButton.setImageResource(R.drawable.play_anim_btn);
                // The cast needs play_anim_btn to be an animation-list drawable.
                AnimationDrawable anim = (AnimationDrawable) playerButton.getDrawable();
                anim.start();
            }
        }
    }

    /**
     * 更换倒计时时长
     */
    private void showSpeedDialog() {
        // The six labels line up with the seconds chosen from timeIndex in showPhrase and
        // switchTask.
        final String[] itemList = {"5秒/个", "10秒/个", "15秒/个", "20秒/个", "25秒/个", "30秒/个"};
        AlertDialog.Builder builder = new AlertDialog.Builder(StudyPhrasePrepare.this);
        builder.setTitle("短语学习时长");
        // Picking an item only stores the index and label; the new length applies to the next
        // phrase shown, not to the running countdown.
        builder.setSingleChoiceItems(itemList, timeIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                timeIndex = which;
                countDownText.setText(itemList[which]);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * 处理当前任务完成，提交学习报告，或者切换到下一个任务显示
     */
    private void finishOrNext() {
        // On the last phrase this opens a summary dialog whose only action is save; the time shown
        // includes the running counter.
        if (currentIndex >= totalTaskCount) { //最后一个短语

            showExitDialog("预习时长：" + DateUtils.formatDuration(studyDuration + durationCounter) + "，预习短语：" + totalTaskCount + "个", false);

        } else {
            //切换下一个任务

            loadNextTask(currentIndex + "", true);
        }
    }

    /**
     * 切换任务（上一个 || 下一个）
     *
     * @param task   目标任务
     * @param isNext true:切换为下一个，false:切换为上一个
     */
    private void switchTask(Map<String, Object> task, boolean isNext) {

        //累加当前任务的学习耗时
        String currentTaskId = (int) (double) currentTask.get("taskId") + "";
        // Before swapping, adds the outgoing phrase's counter to its entry, creating one if the
        // task has none; for example, a stored 30 plus a counter of 12 makes 42.
        Map<String, Object> reportItem = taskReports.get(currentTaskId);
        if (reportItem == null) {
            reportItem = new HashMap<>();
            reportItem.put("taskId", (int) (double) currentTask.get("taskId"));
        }
        // The (int) cast on Object needs an Integer; showPhrase and both writers here store
        // Integers.
        int currentDuration = reportItem.get("duration") == null ? 0 : (int)                        reportItem.get("duration");
        currentDuration += durationCounter;
        reportItem.put("duration", currentDuration);
        taskReports.put(currentTaskId, reportItem);
        // Leaving a phrase counts it off the remaining new tasks; the count can drop below zero,
        // which saveReport clamps.
        newTaskCount--;  //新增任务减少1个

        //重新赋值当前任务
        currentTask = task;
        pnameText.setText(task.get("pname") + "");
        translationText.setText(task.get("translation") + "");

        // isNext false steps back; finishOrNext only passes true.
        if (isNext) {
            currentIndex++;
        } else {
            currentIndex--;
        }

        selectCodeText.setText(currentIndex + "");
        countCodeText.setText(totalTaskCount + "");
        progressBar.setProgress(currentIndex * 100 / totalTaskCount);

        countDownHandler.removeCallbacks(countDownRunnable);
        // Same seconds mapping as in showPhrase; keep the two in step.
        if (timeIndex == 0) {
            countDownSeconds = 5;
        } else if (timeIndex == 1) {
            countDownSeconds = 10;
        } else if (timeIndex == 2) {
            countDownSeconds = 15;
        } else if (timeIndex == 3) {
            countDownSeconds = 20;
        } else if (timeIndex == 4) {
            countDownSeconds = 25;
        } else if (timeIndex == 5) {
            countDownSeconds = 30;
        }
        countDownView.setText(countDownSeconds + "");
        if (autoMode) {
            countDownShowLayout.setVisibility(View.VISIBLE);
            countDownHandler.postDelayed(countDownRunnable, 1000);
        } else {
            countDownShowLayout.setVisibility(View.GONE);
        }

        if (currentIndex >= totalTaskCount) {
            nextButton.setText("保存");
            nextButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
        } else {
            nextButton.setText("下一个");
            nextButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
        }

        // The outgoing counter is added to the total before it is reset to 1.
        studyDuration += durationCounter;
        durationHandler.removeCallbacks(durationRunnable);
        durationCounter = 1;
        durationHandler.postDelayed(durationRunnable, 1000);

        studyTimeText.setText(DateUtils.formatDuration(studyDuration));

        int mProgress = currentIndex * 100 / totalTaskCount;
        if (maxProgress <= mProgress) {
            maxProgress = mProgress;
        }

        //播发音频
        playAudio();
    }

    /**
     * 退出或保存提示
     *
     * @param msg       提示信息
     * @param canGoBack true:可以返回继续预习，false:不可以，只能保存退出
     */
    private void showExitDialog(String msg, boolean canGoBack) {
        // Pauses the auto countdown while the dialog is up, while the duration counter keeps
        // running. The dialog cannot be cancelled, so one of its buttons must be pressed.
        countDownHandler.removeCallbacks(countDownRunnable);

        AlertDialog.Builder builder = new AlertDialog.Builder(StudyPhrasePrepare.this);
        builder.setTitle("轻松预习小结：");
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(canGoBack ? "确定退出" : "保存退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Saves only past the server's completed count or at the end. With completeTask 4,
                // leaving on phrase 6 gives 5 > 4 and saves; leaving on phrase 5 gives 4 > 4,
                // which is false, and the page just closes.
                int completeTask = (int) (double) studyReport.get("completeTask");
                if (currentIndex - 1 > completeTask || !canGoBack) {

                    // At the end the current phrase is counted with the same accounting as
                    // switchTask. On an early exit it is not added to taskReports or counted off,
                    // though saveReport still adds its counter to the total time.
                    if (!canGoBack) {
                        //累加当前任务的学习耗时
                        String currentTaskId = (int) (double) currentTask.get("taskId") + "";
                        Map<String, Object> reportItem = taskReports.get(currentTaskId);
                        if (reportItem == null) {
                            reportItem = new HashMap<>();
                            reportItem.put("taskId", (int) (double) currentTask.get("taskId"));
                        }
                        int currentDuration = reportItem.get("duration") == null ? 0 : (int)                        reportItem.get("duration");
                        currentDuration += durationCounter;
                        reportItem.put("duration", currentDuration);
                        taskReports.put(currentTaskId, reportItem);
                        newTaskCount--;  //新增任务减少1个
                    }

                    saveReport();
                } else {
                    finish();
                }
            }
        });
        if (canGoBack) {
            builder.setNegativeButton("继续预习", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Resumes the countdown from where it paused; the runnable still checks
                    // autoMode before advancing.
                    countDownHandler.postDelayed(countDownRunnable, 1000);
                }
            });
        }
        builder.show();
    }

    @Override
    protected void onDestroy() {
        // Both Handlers hold posted runnables that would keep firing after the page is gone;
        // removing them and releasing the player ends that.
        countDownHandler.removeCallbacks(countDownRunnable); //移除计时器
        durationHandler.removeCallbacks(durationRunnable);
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;  //支持加载框
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key, so the page closes only through the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog("您还未完成预习，确定退出吗？", true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {

    }

}
