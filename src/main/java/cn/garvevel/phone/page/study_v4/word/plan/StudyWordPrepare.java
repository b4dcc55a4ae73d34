/*
 * Runs a timed word-preview session for one study plan. The first word and the saved report come
 * from the server in loadPrepareData, and showTask displays them. Two one-second Handler loops
 * then run: one counts down the time allowed for the word, and one counts the seconds actually
 * spent on it. Moving on, by the next button or when the countdown ends in auto mode, fetches the
 * following word and passes it to switchTask, which adds the seconds spent to the per-word map and
 * to the running total. On the last word, or when leaving early, a dialog leads to saveReport,
 * which posts the totals and the per-word durations. showTask must run first, because switchTask,
 * showExitDialog and saveReport all read the currentWord and studyReport that it sets.
 */
package cn.garvevel.phone.page.study_v4.word.plan;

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

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 单词预习
 */
public class StudyWordPrepare extends BaseActivity implements View.OnClickListener {

    private ImageButton backButton;
    private ImageView moreButton;
    private LoadDataLayout loadDataLayout;
    private ProgressBar progressBar;
    private TextView wordName;
    private ImageView wordPlayer;
    private TextView phoneticText;
    private TextView translationText;
    private LinearLayout countDownShowLayout;
    private TextView countDownText;
    private TextView currentIndexText;
    private TextView totalCountText;
    private Button nextButton;
    private LinearLayout countDownLayout;
    private TextView countDownLabel;
    private RadioGroup prepareTimeGroup;
    private TextView studyTimeText;

    // 预留的传值
    private String planId;
    private String lessonId;
    private String studyCourseId;

    // 数据部分
    private Map<String, Object> studyReport; // 预习报告
    private Map<String, Object> currentWord = new HashMap<String, Object>(); // 当前单词
    private int currentIndex = 1; // 当前为第几个单词
    private int totalTask = 0; // 总预习单词数
    private int newTaskCount = 0; // 新单词数
    private boolean autoMode = true;  // 自动学习 下一单词
    private int timeChoice = 0; // 0--5s 1--10s 2--15s
    private int maxProgress = 0; // 最大进度
    private int studyDuration = 0;
    private int bookedSeconds = 0; // 最后一词已记入报告的用时

    /**
     * Keyed by the taskId written as a plain int string (e.g. "42"). Each value holds an int
     * "taskId" and an Integer "duration" in seconds. switchTask and showExitDialog cast "duration"
     * to Integer, so every entry put here must already use Integer and not Double.
     */
    public Map<String, Map<String, Object>> taskReports = new HashMap<>(); // 记录每个单词 倒计时已用时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntentExtras must run before loadPrepareData because the request sends planId.
        // initView must also run first, because loadPrepareData sets the status on loadDataLayout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_word_prepare_v4);

        readIntentExtras();
        bindClickListeners();
        initView();
        loadPrepareData();
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Pending runnables are removed so that a late countdown tick cannot call onNextTask and
        // start a request after the activity is gone.
        countdownHandler.removeCallbacks(countdownTask);
        elapsedHandler.removeCallbacks(elapsedTask);
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }

    // ---------------- 初始化与绑定 ----------------

    private void readIntentExtras() {

        planId = getIntent().getStringExtra("planId");
        lessonId = getIntent().getStringExtra("lessonId");
        studyCourseId = getIntent().getStringExtra("studyCourseId");
    }


    /**
     * Called only after the first load succeeds. It seeds currentWord, studyReport, the counters
     * and the saved durations that later steps build on.
     */
    private void showTask(Map<String, Object> word) {
        this.currentWord = word;
        this.studyReport = (Map<String, Object>) word.get("studyReport");
        wordName.setText("" + word.get("wname"));
        phoneticText.setText("" + word.get("enPhonetic"));
        translationText.setText("" + word.get("translation"));
        // The server's currentNum is zero-based, so 0.0 becomes word 1. Numeric fields are cast to
        // Double, so a missing field here throws.
        currentIndex = (int) ((Double) word.get("currentNum")).doubleValue() + 1;
        currentIndexText.setText("" + currentIndex);
        totalTask = (int) ((Double) studyReport.get("totalTask")).doubleValue();
        totalCountText.setText("" + totalTask);
        newTaskCount = (int) ((Double) studyReport.get("newTask")).doubleValue();
        // Integer percent, e.g. word 3 of 20 gives 3*100/20 = 15. A totalTask of 0 would throw
        // ArithmeticException.
        progressBar.setProgress(currentIndex * 100 / totalTask);
        //开始倒计时


        countdownHandler.removeCallbacks(countdownTask);
        // Only the values 0 to 2, which the time dialog sets, change countdownSeconds. Any other
        // value keeps the previous count.
        if (timeChoice == 0) {
            countdownSeconds = 5;
        } else if (timeChoice == 1) {
            countdownSeconds = 10;
        } else if (timeChoice == 2) {
            countdownSeconds = 15;
        }

        countDownText.setText("" + countdownSeconds);


        // In manual mode no countdown is posted, so the learner moves on only with the next
        // button.
        if (autoMode) {
            countDownShowLayout.setVisibility(View.VISIBLE);
            countdownHandler.postDelayed(countdownTask, 1000);
        } else {
            countDownShowLayout.setVisibility(View.GONE);
        }
        //计算预习时长

        elapsedHandler.removeCallbacks(elapsedTask);
        // Elapsed time starts at 1, so a word left within the first second still counts one
        // second.
        elapsedSeconds = 1;
        elapsedHandler.postDelayed(elapsedTask, 1000);

        // On the last word the button turns into "save", and onNextTask then shows the summary
        // dialog instead of fetching.
        if (currentIndex >= totalTask) {
            nextButton.setText("保存");
            nextButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
        } else {
            nextButton.setText("下一词");
            nextButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
        }

        studyTimeText.setText("" + studyReport.get("studyDurationStr"));
        // The seconds already recorded on the server become the base of the running total, and
        // switchTask adds each word's elapsedSeconds to it. The text set just above is replaced by
        // this formatted value.
        studyDuration = (int) ((Double) studyReport.get("studyDuration")).doubleValue();
        studyTimeText.setText(DateUtils.formatDuration(studyDuration));

        loadPlayerAudio();

        // reportContent carries durations saved earlier for each word.
        String sss = "" + studyReport.get("reportContent");
        if (!TextUtils2.isBlank(sss)) {
            List<Map<String, Object>> reportList = JsonUtil.toMapList(sss);
            for (int i = 0; i < reportList.size(); i++) {
                Map<String, Object> rowMap = reportList.get(i);
                // Each taskId and duration is turned from Double into int. This makes the key
                // match the "" + int form used in switchTask, e.g. 42.0 becomes key "42", and lets
                // the Integer casts on "duration" succeed.
                int taskId = (int) ((Double) rowMap.get("taskId")).doubleValue();
                rowMap.put("taskId", taskId);
                rowMap.put("duration", (int) ((Double) rowMap.get("duration")).doubleValue());
                taskReports.put("" + taskId, rowMap);
            }
        }
    }


    /**
     * Both the toolbar back arrow and the hardware back key lead to the same early-exit dialog.
     */
    private void bindClickListeners() {
        backButton = findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog("您还未完成预习，确定退出吗？", true);
            }
        });
        moreButton = findViewById(R.id.topMore);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the study settings screen. loadPlayerAudio reads the sound mode from
                // UserSession on every call, so a change there applies to the next audio played.
                Intent intent;
                intent = new Intent(StudyWordPrepare.this, StudentStudySetActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Choosing an item only updates timeChoice and the label. The countdown already running keeps
     * its value, and the new length takes effect when the next word is shown.
     */
    private void showTimeChoiceDialog() {
        final String[] items = new String[]{"5秒/词", "10秒/词", "15秒/词"};
        new AlertDialog.Builder(this)
                .setTitle("单词学习时长")
                .setSingleChoiceItems(items, timeChoice, new DialogInterface.OnClickListener() { // 单选点击
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        timeChoice = i;
                        countDownLabel.setText(items[i]);
                    }
                })
                .setNegativeButton("取消", null).show();
    }


    /**
     * Reached from the next button and from the end of the countdown in auto mode.
     */
    private void onNextTask() {
        if (currentIndex >= totalTask) {
            // studyDuration does not yet include the current word, because switchTask adds a
            // word's seconds only when leaving it, so elapsedSeconds is added here for the
            // summary.
            showExitDialog("预习时长：" + DateUtils.formatDuration(studyDuration + elapsedSeconds) + "，预习单词：" + totalTask + "个", false);
            return;
        }
        // currentIndex is one-based for the word on screen, which is one more than its zero-based
        // currentNum. Sending it therefore asks for the word after the one shown, e.g. "3" while
        // word 3 is displayed.
        fetchNextTask("" + currentIndex, true);
    }


    /**
     * The time for the word being left is recorded under its taskId before currentWord is replaced
     * with the new word.
     */
    private void switchTask(Map<String, Object> word, boolean isNext) {
        //更新当前记忆时间数据
        String taskId = "" + (int) ((Double) this.currentWord.get("taskId")).doubleValue();
        // Reuses an entry that came from reportContent or from an earlier visit, so seconds for
        // the same word add up.
        Map<String, Object> reportMap = taskReports.get(taskId);
        if (reportMap == null) {
            reportMap = new HashMap<>();
            reportMap.put("taskId", (int) ((Double) this.currentWord.get("taskId")).doubleValue());
        }

        // New duration = stored duration + seconds on this visit, e.g. 7 stored plus
        // elapsedSeconds 4 gives 11.
        int durationn = 0;
        if (reportMap.get("duration") != null) {
            durationn = (Integer) reportMap.get("duration") + durationn;
        }
        reportMap.put("duration", durationn + elapsedSeconds);
        taskReports.put(taskId, reportMap);

        // Goes down once for every word left. saveReport clamps it at zero before working out
        // completeTask.
        newTaskCount--;


        this.currentWord = word;
        wordName.setText("" + word.get("wname"));
        phoneticText.setText("" + word.get("enPhonetic"));
        translationText.setText("" + word.get("translation"));
        if (isNext) {
            // Only true is passed by fetchNextTask's caller, so the index moves forward by one per
            // fetched word.
            currentIndex = currentIndex + 1;
        } else {
            currentIndex = currentIndex - 1;
        }
        currentIndexText.setText("" + currentIndex);
        totalCountText.setText("" + totalTask);
        progressBar.setProgress(currentIndex * 100 / totalTask);
        //开始倒计时


        countdownHandler.removeCallbacks(countdownTask);

        if (timeChoice == 0) {
            countdownSeconds = 5;
        } else if (timeChoice == 1) {
            countdownSeconds = 10;
        } else if (timeChoice == 2) {
            countdownSeconds = 15;
        }

        countDownText.setText("" + countdownSeconds);


        if (autoMode) {
            countDownShowLayout.setVisibility(View.VISIBLE);
            countdownHandler.postDelayed(countdownTask, 1000);
        } else {
            countDownShowLayout.setVisibility(View.GONE);
        }

        if (currentIndex >= totalTask) {
            nextButton.setText("保存");
            nextButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
        } else {
            nextButton.setText("下一词");
            nextButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
        }

        //累积时间
        studyDuration = studyDuration + elapsedSeconds;
        //重新开始 记录时间
        elapsedHandler.removeCallbacks(elapsedTask);
        elapsedSeconds = 1;
        elapsedHandler.postDelayed(elapsedTask, 1000);

        studyTimeText.setText(DateUtils.formatDuration(studyDuration));

        // maxProgress keeps the highest percent reached and never goes down.
        int cp = currentIndex * 100 / totalTask;

        if (this.maxProgress <= cp) {
            this.maxProgress = cp;
        }

        // The new word's audio starts automatically, as it does in showTask.
        loadPlayerAudio();


    }

    /**
     * 退出对话框
     */
    private void showExitDialog(String msg, boolean fullExit) {
        // The countdown is paused while the dialog is open, but the elapsed-time loop keeps
        // counting.
        countdownHandler.removeCallbacks(countdownTask);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("轻松预习小结：");
        builder.setMessage(msg);
        // Not cancelable, so the learner has to pick one of the buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(fullExit ? "确定退出" : "保存退出",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // completeTask is the value from the report loaded at start. It is not
                        // updated during the session.
                        int completeTask = (int) ((Double) studyReport.get("completeTask")).doubleValue();

                        // Leaving early without passing the words already completed closes the
                        // screen without saving. For example, with completeTask 5 and word 6 on
                        // screen, 6-1 <= 5 finishes; on word 7 the report is saved.
                        if (((currentIndex - 1) <= completeTask) && fullExit) {
                            //不需要保存
                            finish();
                        } else {

                            // On the save path no switchTask runs for the last word, so its time
                            // is recorded here instead.
                            if (!fullExit) {
                                //记录本次用时
                                String taskId = "" + (int) ((Double) currentWord.get("taskId")).doubleValue();
                                Map<String, Object> reportMap = taskReports.get(taskId);
                                if (reportMap == null) {
                                    reportMap = new HashMap<>();
                                    reportMap.put("taskId", (int) ((Double) currentWord.get("taskId")).doubleValue());
                                }
                                int durationn = 0;
                                if (reportMap.get("duration") != null) {
                                    durationn = (Integer) reportMap.get("duration") + durationn;
                                }
                                // Subtracting bookedSeconds means a repeated save only adds the
                                // seconds since the last save. For example, the first save at
                                // elapsed 8 adds 8 and books 8; a second save at elapsed 12 adds
                                // only 4.
                                reportMap.put("duration", durationn + elapsedSeconds - bookedSeconds);
                                taskReports.put(taskId, reportMap);
                                // The last word reduces the new-word count only on its first
                                // booking.
                                if (bookedSeconds == 0) {
                                    newTaskCount--;
                                }
                                bookedSeconds = elapsedSeconds;
                            }
                            // An early exit saves without adding the current word to taskReports,
                            // though saveReport still adds its elapsedSeconds to the total
                            // duration.
                            saveReport();
                        }

                    }
                });
        if (fullExit) {
            // "Continue" posts the countdown again, which resumes from the second where it was
            // paused.
            builder.setNegativeButton("继续预习", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    countdownHandler.postDelayed(countdownTask, 1000);
                }
            });
        }
        builder.show();
    }

    /**
     * A sound mode of 0 selects the usAudio0 file, and any other mode selects enAudio0. The local
     * path is looked up by lessonId.
     */
    private void loadPlayerAudio() {
        String wordUrl;
        if (UserSession.getInstance().getSoundMode() == 0) {
            wordUrl = "" + currentWord.get("usAudio0");
        } else {
            wordUrl = "" + currentWord.get("enAudio0");
        }
        if (!TextUtils2.isBlank(wordUrl)) {
            String pathx = AudioPlayer.getInstance().getAudioPath(lessonId, 0, wordUrl);
            // A blank path means no local file was found, so only a toast is shown and nothing
            // plays.
            if (TextUtils2.isBlank(pathx)) {
                ToastUtils.showShortToast(this, "音频文件不存在!");
            } else {
                AudioPlayer.getInstance().play(pathx);
                // The listener puts the static play icon back when playback stops or fails, which
                // ends the animation started below.
                AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {

                    @Override
                    public void onError() {
                        ToastUtils.showShortToast(StudyWordPrepare.this, "音频文件播放失败!");
                        wordPlayer.setImageResource(R.mipmap.playbtn_02);
                    }

                    @Override
                    public void onStop() {
                        wordPlayer.setImageResource(R.mipmap.playbtn_02);
                    }
                });
                wordPlayer.setImageResource(R.drawable.play_anim_btn);
                ((AnimationDrawable) wordPlayer.getDrawable()).start();
            }

        }
    }


    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        // Retry on the error or empty layout simply repeats the first load.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int currentStatus) {
                loadPrepareData();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        wordName = (TextView) findViewById(R.id.wname);
        wordPlayer = (ImageView) findViewById(R.id.wordPlayer);
        phoneticText = (TextView) findViewById(R.id.enPhonetic);
        translationText = (TextView) findViewById(R.id.translation);
        countDownText = (TextView) findViewById(R.id.countDown);
        currentIndexText = (TextView) findViewById(R.id.selectCode);
        countDownShowLayout = (LinearLayout) findViewById(R.id.countDownShowLay);
        totalCountText = (TextView) findViewById(R.id.countCode);
        nextButton = (Button) findViewById(R.id.toNext);
        countDownLayout = (LinearLayout) findViewById(R.id.countDownLay);
        countDownLabel = (TextView) findViewById(R.id.countDownText);
        prepareTimeGroup = (RadioGroup) findViewById(R.id.prepareTimeSelect);
        studyTimeText = (TextView) findViewById(R.id.studyTime);

        wordPlayer.setOnClickListener(StudyWordPrepare.this);
        nextButton.setOnClickListener(StudyWordPrepare.this);
        countDownLayout.setOnClickListener(StudyWordPrepare.this);

        prepareTimeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching to auto shows the countdown again and posts a tick. Switching to
                // manual removes pending ticks, so the word waits for the button.
                if (checkedId == R.id.auto) {
                    autoMode = true;
                    countDownShowLayout.setVisibility(View.VISIBLE);
                    countdownHandler.postDelayed(countdownTask, 1000);
                } else if (checkedId == R.id.manual) {
                    countdownHandler.removeCallbacks(countdownTask);
                    autoMode = false;
                    countDownShowLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    // ---------------- 网络请求 ----------------

    public void loadPrepareData() {

        // A code of "0" with non-empty data counts as success. Empty data shows the EMPTY state,
        // and any other code shows the server message and the ERROR state.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        ((PostRequest) OkGo.post(ApiEndpoints.buildApiUrl("studyWordOther/prepare"))
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("planId", planId))
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> res = response.body();
                        if ("0".equals(res.getCode())) {

                            Map<String, Object> data = res.getData();
                            if ((data != null) && (data.size() > 0)) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                showTask(data);
                            } else {
                                ToastUtils.showShortToast(context, "暂无学习任务!");
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            ToastUtils.showShortToast(context, res.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(loadDataLayout, response);
                    }
                });
    }

    /**
     * On any failure switchTask is not called, so the index, the word and the counters stay as
     * they were. The countdown has already stopped itself by then, so no further automatic advance
     * happens.
     */
    public void fetchNextTask(String currentNum, final boolean isNext) {

        ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(ApiEndpoints.buildApiUrl("studyWordOther/prepareNext"))
                .tag(this))
                .cacheMode(CacheMode.NO_CACHE)
                .params("planId", planId))
                .params("currentNum", currentNum))
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> res = response.body();
                        if ("0".equals(res.getCode())) {

                            Map<String, Object> data = res.getData();
                            if ((data != null) && (data.size() > 0)) {
                                switchTask(data, isNext);
                            } else {
                                ToastUtils.showShortToast(context, "暂无学习任务!");
                            }
                        } else {
                            ToastUtils.showShortToast(context, res.getMsg());
                        }
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(null, response);
                    }
                });
    }

    /**
     * 保存预习记录
     */
    public void saveReport() {
        // Ids come in as Double and are sent as int strings, e.g. 12.0 is sent as "12".
        String reportId = "" + (int) ((Double) studyReport.get("id")).doubleValue();
        String lessonId = "" + (int) ((Double) studyReport.get("lessonId")).doubleValue();
        String studyPlanId = "" + (int) ((Double) studyReport.get("studyPlanId")).doubleValue();
        String studyType = "" + (int) ((Double) studyReport.get("studyType")).doubleValue();
        int totalTask = (int) ((Double) studyReport.get("totalTask")).doubleValue();
        String reportTitle = "" + studyReport.get("reportTitle");
        // The total includes the seconds on the word still on screen.
        String studyDuration = "" + (this.studyDuration + elapsedSeconds);
        // Because switchTask decrements once per word left, newTaskCount can go below zero, so it
        // is clamped. For example, totalTask 20 with newTaskCount 3 gives completeTask 17, and a
        // count of -2 gives 20.
        int newT = (newTaskCount <= 0) ? 0 : newTaskCount;
        int completeTask = totalTask - newT;
        // An empty string is sent when no per-word durations were recorded.
        String jsonArray = "";
        if ((taskReports != null) && (taskReports.size() > 0)) {
            List<Map<String, Object>> rs = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> e : taskReports.entrySet()) {
                rs.add(e.getValue());
            }
            // The rows follow HashMap iteration order, not the order in which the words were
            // studied.
            jsonArray = JsonUtil.toJson(rs);
        }
        ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(ApiEndpoints.buildApiUrl("studyWordOther/saveReport"))
                .tag(this))
                .cacheMode(CacheMode.NO_CACHE))
                .params("id", reportId))
                .params("lessonId", lessonId))
                .params("studyCourseId", this.studyCourseId))
                .params("studyPlanId", studyPlanId))
                .params("studyType", studyType))
                .params("totalTask", totalTask))
                .params("reportTitle", reportTitle))
                .params("studyDuration", studyDuration))
                .params("completeTask", completeTask))
                .params("newTask", newT))
                .params("reportContent", jsonArray))
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> res = response.body();
                        if ("0".equals(res.getCode())) {
                            // After a successful save the screen closes, and an event with code 31
                            // is posted for any EventBus subscribers.
                            finish();

                            EventBusUtil.post(new EventBusEvent(31, ""));
                        } else {
                            ToastUtils.showShortToast(context, res.getMsg());
                        }
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        Logger.e("失败-->" + response.getException());
                        handleRequestError(null, response);
                    }
                });
    }

    /**
     * 用于控制进行每个单词时  的预习时长 0-5 1-10 2-15 秒
     */
    private int countdownSeconds = 5;
    /**
     * Each tick lowers the count and shows it while it is 0 or more. For a 5-second choice the
     * display runs 4, 3, 2, 1, 0, and the sixth tick reaches -1, stops the loop and, in auto mode,
     * moves to the next word.
     */
    Handler countdownHandler = new Handler();
    Runnable countdownTask = new Runnable() {
        public void run() {
            countdownSeconds--;
            if (countdownSeconds >= 0) {
                countdownHandler.postDelayed(this, 1000);
                countDownText.setText("" + countdownSeconds);
            } else {
                countdownHandler.removeCallbacks(this);
                if (autoMode) {
                    onNextTask();  //达到时间后执行的操作
                }
            }
        }
    };
    /**
     * 用来统计每个 单词 实际耗费时间
     */
    private int elapsedSeconds = 1;
    /**
     * Counts once per second from 1 up to 601, then stops posting. This caps the time recorded for
     * one word at about ten minutes.
     */
    Handler elapsedHandler = new Handler();
    Runnable elapsedTask = new Runnable() {
        public void run() {
            elapsedSeconds++;
            if (elapsedSeconds <= 600) {//600以下 自加
                elapsedHandler.postDelayed(this, 1000);
            } else {
                elapsedHandler.removeCallbacks(this);
            }
        }
    };
    // ---------------- 点击事件 ----------------

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wordPlayer:
                loadPlayerAudio();
                break;
            case R.id.toNext:
                // Ignores rapid repeat taps so that one press cannot start two fetches or open two
                // dialogs.
                if (FastClickGuard.isFastClick()) return;
                onNextTask();
                break;
            case R.id.countDownLay:
                showTimeChoiceDialog();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity closes only through the exit
        // dialog.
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
