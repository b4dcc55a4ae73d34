/*
 * Runs a timed sentence-preview session for a study plan: it fetches the first sentence, then
 * steps through sentences one server request at a time, playing each one's audio and timing how
 * long the learner stays on it. Two main-thread handlers drive the screen: a countdown that, in
 * auto mode, moves to the next sentence when it runs out, and an up-counter of seconds on the
 * current sentence. showSentence sets up state from the first response, including studyReport and
 * any per-task durations already recorded, and updateSentence adds the elapsed seconds to
 * taskReports before showing each next sentence. Leaving through the summary dialog either
 * finishes directly or calls saveReport, which posts the totals and the per-task list and closes
 * the screen on success.
 */
package cn.garvevel.phone.page.study_v4.sentence.plan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles clicks on the play button, the next button and the countdown area through onClick; the
 * other views get their own anonymous listeners.
 */
public class StudySentencePrepare extends BaseActivity implements View.OnClickListener {

    private ImageButton backButton;
    private ImageView moreButton;
    private LoadDataLayout loadLayout;
    private ProgressBar progressBar;
    private TextView snameText;
    private ImageView playerButton;
    private TextView translationText;
    private LinearLayout countDownLayout;
    private TextView countDownText;
    private TextView selectCodeText;
    private TextView countText;
    private Button nextButton;
    private LinearLayout countDownContainer;
    private TextView durationText;
    private RadioGroup prepareTimeGroup;
    private TextView studyTimeText;

    /**
     * planId is sent with every request; lessonId locates audio files; studyCourseId is only
     * forwarded to the save call.
     */
    private String planId;
    private String lessonId;
    private String studyCourseId;
    /**
     * The sentence on screen; it starts empty and is replaced by showSentence and updateSentence,
     * and its taskId keys the report entry that elapsed time is added to.
     */
    private Map<String, Object> currentTask = new HashMap<>();
    /**
     * Report data for this session, set only by showSentence; it stays null until the first load
     * succeeds, which is why the exit dialog just finishes when it is null.
     */
    private Map<String, Object> studyReport;
    /**
     * 1-based position of the shown sentence: the server's currentNum is 0-based, so showSentence
     * adds one, and this value is what onNextPressed sends when asking for the next sentence.
     */
    private int currentNum = 1;
    private int totalTask = 0;
    /**
     * Starts at the report's newTask value and drops by one for each sentence left, by stepping
     * forward or by saving from the last one; saveReport clamps it at zero and derives
     * completeTask from it.
     */
    private int newTaskCount = 0;
    private boolean autoPlay = true;
    /**
     * Index into the six dialog options; showSentence and updateSentence map 0 to 5 onto 5 to 30
     * seconds in steps of five, so the default 1 gives a 10 second countdown.
     */
    private int speedIndex = 1;
    /**
     * Highest progress percentage reached; updateSentence only ever raises it.
     */
    private int maxProgress = 0;
    /**
     * Seconds for the whole session: seeded from the report, then grown by each sentence's
     * elapsedSeconds when moving on; the running sentence's seconds are added only for the summary
     * text and the save request.
     */
    private int studyDuration = 0;
    /**
     * Per-task time records keyed by taskId as a string; each value holds an int taskId and an int
     * duration in seconds, and all values are sent as the report content list.
     */
    public Map<String, Map<String, Object>> taskReports = new HashMap<>();

    /**
     * Remaining seconds shown in countDownText, reset from speedIndex for each new sentence.
     */
    private int countDownSeconds = 10;
    /**
     * Starts at 1 rather than 0, so a sentence left within its first second still counts one
     * second.
     */
    private int elapsedSeconds = 1;

    // Counts down once per second; in auto mode moves to the next sentence when it runs out
    android.os.Handler countDownHandler = new android.os.Handler();
    /**
     * Each tick decrements first and reposts only while the value is zero or above: from 10 the
     * screen shows 9 down to 0 over ten ticks, and the eleventh tick, about eleven seconds after
     * start, ends the loop and calls onNextPressed if auto mode is on.
     */
    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            countDownSeconds--;
            if (countDownSeconds >= 0) {
                countDownHandler.postDelayed(this, 1000);
                countDownText.setText("" + countDownSeconds);
            } else {
                countDownHandler.removeCallbacks(countDownRunnable);
                if (autoPlay) {
                    onNextPressed();
                }
            }
        }
    };

    // Seconds spent on the current sentence, counted up to 600
    android.os.Handler elapsedHandler = new android.os.Handler();
    /**
     * Counting from 1, the loop reposts each second until the value passes 600, so one sentence
     * records at most 601 seconds.
     */
    Runnable elapsedRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            if (elapsedSeconds <= 600) {
                elapsedHandler.postDelayed(this, 1000);
            } else {
                elapsedHandler.removeCallbacks(elapsedRunnable);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_sentence_prepare_v4);
        // Extras are read first because loadSentence sends planId, and the views are bound before
        // the request so its success callback can fill them.
        readIntentExtras();
        bindClickListeners();
        initView();
        loadSentence();
    }

    private void readIntentExtras() {
        planId = getIntent().getStringExtra("planId");
        lessonId = getIntent().getStringExtra("lessonId");
        studyCourseId = getIntent().getStringExtra("studyCourseId");
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent eventBusTag) {
    }

    @Override
    protected void onDestroy() {
        // Both loops are cancelled so no tick touches the views or advances after the activity is
        // gone, and the shared player is released.
        countDownHandler.removeCallbacks(countDownRunnable);
        elapsedHandler.removeCallbacks(elapsedRunnable);
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }

    /**
     * Sets up the session from the prepare response: sentence fields sit at the top level and
     * totals in the nested studyReport, with numbers cast to Double before narrowing to int.
     * Example: currentNum 2.0 and totalTask 10.0 give position 3 and progress 30.
     */
    private void showSentence(Map<String, Object> taskData) {
        currentTask = taskData;
        studyReport = (Map<String, Object>)taskData.get("studyReport");
        TextUtil.adjustTextSize("" + taskData.get("sname"), snameText);
        TextUtil.adjustTextSize("" + taskData.get("sname"), translationText);
        snameText.setText("" + taskData.get("sname"));
        translationText.setText("" + taskData.get("translation"));
        currentNum = (int) ((Double) taskData.get("currentNum")).doubleValue() + 1;
        selectCodeText.setText("" + currentNum);
        totalTask = (int) ((Double) studyReport.get("totalTask")).doubleValue();
        countText.setText("" + totalTask);
        newTaskCount = (int) ((Double) studyReport.get("newTask")).doubleValue();
        progressBar.setProgress(currentNum * 100 / totalTask);

        // Any tick already queued is removed before a new one is posted, so only one countdown
        // loop runs.
        countDownHandler.removeCallbacks(countDownRunnable);
        if (speedIndex == 0) {
            countDownSeconds = 5;
        } else if (speedIndex == 1) {
            countDownSeconds = 10;
        } else if (speedIndex == 2) {
            countDownSeconds = 15;
        } else if (speedIndex == 3) {
            countDownSeconds = 20;
        } else if (speedIndex == 4) {
            countDownSeconds = 25;
        } else if (speedIndex == 5) {
            countDownSeconds = 30;
        }
        countDownText.setText("" + countDownSeconds);

        // In manual mode the countdown value is still set but hidden and no tick is posted.
        if (autoPlay) {
            countDownLayout.setVisibility(View.VISIBLE);
            countDownHandler.postDelayed(countDownRunnable, 1000);
        } else {
            countDownLayout.setVisibility(View.GONE);
        }

        elapsedHandler.removeCallbacks(elapsedRunnable);
        elapsedSeconds = 1;
        elapsedHandler.postDelayed(elapsedRunnable, 1000);

        // On the last sentence the button becomes a save button; onNextPressed uses the same
        // currentNum >= totalTask test to show the summary instead of loading more.
        if (currentNum >= totalTask) {
            nextButton.setText("保存");
            nextButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
        } else {
            nextButton.setText("下一句");
            nextButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
        }
        studyTimeText.setText("" + studyReport.get("studyDurationStr"));
        // The stored session time seeds studyDuration, and its formatted form is what the time
        // label ends up showing.
        studyDuration = (int) ((Double) studyReport.get("studyDuration")).doubleValue();
        studyTimeText.setText(DateUtils.formatDuration(studyDuration));
        playAudio();

        // Durations already saved for this report are loaded into taskReports, so time spent now
        // adds to earlier time for the same task. Values are narrowed to int here because
        // updateSentence and the exit dialog cast the stored duration straight to int.
        String reportContent = "" + studyReport.get("reportContent");
        if (!TextUtils2.isBlank(reportContent)) {
            List<Map<String, Object>> taskReportList = JsonUtil.toMapList(reportContent);
            for (int i = 0; i < taskReportList.size(); i++) {
                Map<String, Object> item = taskReportList.get(i);
                int taskId = (int) ((Double) item.get("taskId")).doubleValue();
                item.put("taskId", taskId);
                int duration = (int) ((Double) item.get("duration")).doubleValue();
                item.put("duration", duration);

                taskReports.put(taskId + "", item);
            }
        }
    }

    /**
     * Both the back arrow and the hardware back key open the same exit dialog; the top-right icon
     * opens the speed settings screen.
     */
    private void bindClickListeners() {
        this.backButton = (ImageButton) findViewById(R.id.toBack);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog("您还未完成预习，确定退出吗？", true);
            }
        });

        this.moreButton = (ImageView) findViewById(R.id.topMore);
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StudySentencePrepare.this, StudentSpeedSetActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Picking an option changes only speedIndex and the label; the running countdown keeps its
     * value and the new length applies from the next sentence shown.
     */
    private void showSpeedDialog() {
        final String[] options = new String[]{"5秒/词", "10秒/词", "15秒/词", "20秒/词", "25秒/词", "30秒/词"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("句子学习时长")
                .setSingleChoiceItems(options, speedIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        speedIndex = which;
                        durationText.setText(options[which]);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Reached from the next button and from the auto countdown. Before the last sentence it
     * requests the next one, passing the 1-based currentNum; on the last one it shows the summary
     * with studyDuration plus the running sentence's seconds, for example 120 plus 15 formatted as
     * 135 seconds.
     */
    private void onNextPressed() {
        if (currentNum >= totalTask) {
            showExitDialog("预习时长：" + DateUtils.formatDuration(studyDuration + elapsedSeconds) + "，预习句子：" + totalTask + "个", false);
        } else {
            loadNextSentence(currentNum + "", true);
        }
    }

    /**
     * Closes out the sentence being left before showing taskData: its elapsedSeconds are added to
     * its taskReports entry, which is created without a duration when absent, and newTaskCount
     * drops by one. Within this class it is called only from loadNextSentence, with isNext true.
     */
    private void updateSentence(Map<String, Object> taskData, boolean isNext) {
        int taskId = (int) ((Double) currentTask.get("taskId")).doubleValue();
        Map<String, Object> taskReport = taskReports.get(taskId + "");
        if (taskReport == null) {
            taskReport = new HashMap<>();
            taskReport.put("taskId", (int) ((Double) currentTask.get("taskId")).doubleValue());
        }

        int duration = 0;
        if (taskReport.get("duration") != null) {
            duration = (int)taskReport.get("duration");
        }
        // Example: an entry with duration 20 and 7 seconds elapsed becomes 27; a new entry becomes
        // 7.
        taskReport.put("duration", duration + elapsedSeconds);
        taskReports.put(taskId + "", taskReport);
        newTaskCount -= 1;

        currentTask = taskData;
        TextUtil.adjustTextSize("" + taskData.get("sname"), snameText);
        TextUtil.adjustTextSize("" + taskData.get("sname"), translationText);
        snameText.setText("" + taskData.get("sname"));
        translationText.setText("" + taskData.get("translation"));
        // isNext picks the direction the 1-based position moves.
        if (isNext) {
            currentNum += 1;
        } else {
            currentNum -= 1;
        }
        selectCodeText.setText("" + currentNum);
        countText.setText("" + totalTask);
        progressBar.setProgress(currentNum * 100 / totalTask);

        countDownHandler.removeCallbacks(countDownRunnable);
        if (speedIndex == 0) {
            countDownSeconds = 5;
        } else if (speedIndex == 1) {
            countDownSeconds = 10;
        } else if (speedIndex == 2) {
            countDownSeconds = 15;
        } else if (speedIndex == 3) {
            countDownSeconds = 20;
        } else if (speedIndex == 4) {
            countDownSeconds = 25;
        } else if (speedIndex == 5) {
            countDownSeconds = 30;
        }
        countDownText.setText("" + countDownSeconds);

        if (autoPlay) {
            countDownLayout.setVisibility(View.VISIBLE);
            countDownHandler.postDelayed(countDownRunnable, 1000);
        } else {
            countDownLayout.setVisibility(View.GONE);
        }

        if (currentNum >= totalTask) {
            nextButton.setText("保存");
            nextButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
        } else {
            nextButton.setText("下一句");
            nextButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
        }

        // The seconds of the sentence just left join the session total before elapsedSeconds is
        // reset to 1; resetting first would drop that time.
        studyDuration += elapsedSeconds;
        elapsedHandler.removeCallbacks(elapsedRunnable);
        elapsedSeconds = 1;
        elapsedHandler.postDelayed(elapsedRunnable, 1000);

        studyTimeText.setText(DateUtils.formatDuration(studyDuration));

        final int ratio = (currentNum * 100 / totalTask);
        if (maxProgress <= ratio) {
            maxProgress = ratio;
        }
        playAudio();
    }

    /**
     * Pauses the countdown while open, and the dialog can only be closed by a button.
     * isShowContinue true is the early exit from back, with a continue option; false is the
     * summary after the last sentence.
     */
    private void showExitDialog(String msg, final boolean isShowContinue) {
        countDownHandler.removeCallbacks(countDownRunnable);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("轻松预习小结：").setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(isShowContinue ? "确定退出" : "保存退出",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (studyReport == null) {
                    finish();
                    return;
                }
                int completeTask = (int) ((Double) studyReport.get("completeTask")).doubleValue();

                // An early exit saves only when the learner got past what the server already
                // counted: with completeTask 2, leaving at currentNum 5 saves because 4 > 2, while
                // leaving at 3 finishes without saving. The summary always saves.
                if(currentNum - 1 > completeTask || !isShowContinue) {
                    // From the summary the last sentence never passed through updateSentence, so
                    // its seconds and the newTaskCount decrement are applied here before saving.
                    if (!isShowContinue) {
                        int taskId = (int) ((Double) currentTask.get("taskId")).doubleValue();
                        Map<String, Object> taskReport = taskReports.get(taskId + "");
                        if (taskReport == null) {
                            taskReport = new HashMap<>();
                            taskReport.put("taskId", (int) ((Double) currentTask.get("taskId")).doubleValue());
                        }

                        int duration = 0;
                        if (taskReport.get("duration") != null) {
                            duration = (int)taskReport.get("duration");
                        }
                        taskReport.put("duration", duration + elapsedSeconds);
                        taskReports.put(taskId + "", taskReport);
                        newTaskCount -= 1;
                    }
                    saveReport(); // 保存预习报告
                } else {
                    finish();
                }
            }
        });
        if(isShowContinue) {
            // Continue reposts the countdown paused on opening; in manual mode the expiring tick
            // does not advance.
            builder.setNegativeButton("继续预习", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    countDownHandler.postDelayed(countDownRunnable, 1000);
                }
            });
        }
        builder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the activity is not closed directly; leaving always goes
        // through the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog("您还未完成预习，确定退出吗？", true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resolves a local file from lessonId and the sentence's enAudio name, stops with a toast when
     * none is found, and plays at the user's listen speed, defaulting to 1. The speed string goes
     * through Float.parseFloat, which throws NumberFormatException on a non-numeric value. The
     * button shows an animation until the player reports stop or error.
     */
    private void playAudio() {
        String encodeReadFile = ""+currentTask.get("enAudio");
        if (!TextUtils2.isBlank(encodeReadFile)) {
            String filePath = AudioPlayer.getInstance().getAudioPath(lessonId, 1, encodeReadFile);
            if (TextUtils2.isBlank(filePath)) {
                ToastUtils.showShortToast(this, "音频文件不存在!");
                return;
            }
            String audioCode = ""+currentTask.get("audioCode");
            String listenSpeed = UserSession.getInstance().getListenSpeed();
            if (TextUtils2.isBlank(listenSpeed)) {
                listenSpeed = "1";
            }
            float paySpeedFactor = Float.parseFloat(listenSpeed);
            AudioPlayer.getInstance().play(filePath, encodeReadFile, audioCode, paySpeedFactor);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                public void onError() {
                    ToastUtils.showShortToast(StudySentencePrepare.this, "音频文件播放失败!");
                    playerButton.setImageResource(R.mipmap.playbtn_02);
                }
                public void onStop() {
                    playerButton.setImageResource(R.mipmap.playbtn_02);
                }
            });
            // The animated drawable is set just before getDrawable is cast, so the cast gets an
            // AnimationDrawable.
            playerButton.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable anim = (AnimationDrawable)playerButton.getDrawable();
            anim.start();
        }
    }

    private void initView() {
        loadLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        // Retry from the error or empty state reruns the first load.
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            public void onRetry(View view, int status) {
                loadSentence();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        snameText = (TextView) findViewById(R.id.sname);
        playerButton  = (ImageView)findViewById(R.id.sentencePlayer);
        translationText = (TextView) findViewById(R.id.translation);
        countDownText = (TextView) findViewById(R.id.countDown);
        selectCodeText = (TextView) findViewById(R.id.selectCode);
        countDownLayout = (LinearLayout) findViewById(R.id.countDownShowLay);
        countText = (TextView) findViewById(R.id.countCode);
        nextButton = (Button) findViewById(R.id.toNext);
        countDownContainer = (LinearLayout) findViewById(R.id.countDownLay);
        durationText = (TextView) findViewById(R.id.countDownText);
        prepareTimeGroup = (RadioGroup) findViewById(R.id.prepareTimeSelect);
        studyTimeText = (TextView) findViewById(R.id.studyTime);

        playerButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        countDownContainer.setOnClickListener(this);
        // Switching to auto shows the countdown and posts a tick; switching to manual cancels
        // pending ticks and hides it.
        prepareTimeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.auto) {
                    autoPlay = true;
                    countDownLayout.setVisibility(View.VISIBLE);
                    countDownHandler.postDelayed(countDownRunnable, 1000);
                } else if(checkedId == R.id.manual) {
                    autoPlay = false;
                    countDownHandler.removeCallbacks(countDownRunnable);
                    countDownLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sentencePlayer:
                playAudio();
                break;
            case R.id.toNext:
                // Rapid repeat taps are dropped so one tap doesn't send two next requests and skip
                // a sentence.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                onNextPressed();
                break;
            case R.id.countDownLay:
                showSpeedDialog();
                break;
        }
    }

    /**
     * Shows the loading state and posts planId to the prepare endpoint without caching. Code "0"
     * with a non-empty map switches to success and calls showSentence; an empty map gives the
     * empty state, and any other code shows the server message with the error state.
     */
    public void loadSentence() {
        loadLayout.setStatus(LoadDataLayout.LOADING);
        ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(ApiEndpoints.buildApiUrl("studySentenceOther/prepare")).tag(this)).cacheMode(CacheMode.NO_CACHE)).params("planId", planId)).execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> httpResponse) {
                handleRequestError(loadLayout, httpResponse);
            }
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                String code = resp.getCode();
                if ("0".equals(code)) {
                    Map<String, Object> data = resp.getData();
                    if (data != null && data.size() > 0) {
                        loadLayout.setStatus(LoadDataLayout.SUCCESS);
                        showSentence(data);
                    } else {
                        ToastUtils.showShortToast(this.context, "暂无学习任务!");
                        loadLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                } else {
                    ToastUtils.showShortToast(this.context, resp.getMsg());
                    loadLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    /**
     * Handles responses like loadSentence but through a dialog callback instead of the page
     * states; on failure or an empty map the current sentence and its timers stay as they were, so
     * the learner can press next again.
     */
    public void loadNextSentence(String currentNum, final boolean isNext) {
        ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(ApiEndpoints.buildApiUrl("studySentenceOther/prepareNext")).tag(this)).cacheMode(CacheMode.NO_CACHE)).params("planId", planId)).params("currentNum", currentNum)).execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> httpResponse) {
                handleRequestError(null, httpResponse);
            }
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                String code = resp.getCode();
                if ("0".equals(code)) {
                    Map<String, Object> data = resp.getData();
                    if(data != null && data.size() > 0) {
                        updateSentence(data, isNext);
                    } else {
                        ToastUtils.showShortToast(this.context, "暂无学习任务!");
                    }
                } else {
                    ToastUtils.showShortToast(this.context, resp.getMsg());
                }
            }
        });
    }

    /**
     * Needs studyReport, which the dialog checks for null first. The locals read from the report
     * shadow fields of the same names, and studyCourseId is the only field sent directly. Example:
     * totalTask 10 with newTaskCount 1 gives completeTask 9; a negative count is sent as 0, giving
     * 10.
     */
    public void saveReport() {
        int id = (int) ((Double) studyReport.get("id")).doubleValue();
        int lessonId = (int) ((Double) studyReport.get("lessonId")).doubleValue();
        int planId = (int) ((Double) studyReport.get("studyPlanId")).doubleValue();
        int studyType = (int) ((Double) studyReport.get("studyType")).doubleValue();
        int totalTask = (int) ((Double) studyReport.get("totalTask")).doubleValue();
        String reportTitle = "" + studyReport.get("reportTitle");

        String studyDuration = "" + (this.studyDuration + this.elapsedSeconds);
        int newTaskCount = (this.newTaskCount >= 0 ? this.newTaskCount : 0);
        int completeTask = totalTask - newTaskCount;

        // Stays empty when no task has a record; otherwise every taskReports value is serialized
        // as a JSON list in the map's iteration order.
        String reportContent = "";
        if (taskReports != null && taskReports.size() > 0) {
            List<Map<String, Object>> taskReportList = new ArrayList<>();
            Iterator entries = taskReports.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                Map<String, Object> taskReport = (Map<String, Object>) entry.getValue();
                taskReportList.add(taskReport);
            }
            reportContent = JsonUtil.toJson(taskReportList);
        }

        ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(ApiEndpoints.buildApiUrl("studySentenceOther/saveReportForOffline")).tag(this)).cacheMode(CacheMode.NO_CACHE)).params("id", "" + id)).params("lessonId", "" + lessonId)).params("studyPlanId", "" + planId)).params("studyCourseId", studyCourseId)).params("studyType", "" + studyType)).params("totalTask", totalTask)).params("reportTitle", reportTitle)).params("studyDuration", studyDuration)).params("completeTask", completeTask)).params("newTask", newTaskCount)).params("reportContent", reportContent)).execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> httpResponse) {
                handleRequestError(null, httpResponse);
            }
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                String code = resp.getCode();
                // On success the screen closes and an event with code 35 is posted through the
                // event bus utility; any other code only shows the server message and leaves the
                // screen open.
                if ("0".equals(code)) {
                    finish();
                    EventBusUtil.post(new EventBusEvent<>(35, ""));
                } else {
                    ToastUtils.showShortToast(this.context, resp.getMsg());
                }
            }
        });
    }
}
