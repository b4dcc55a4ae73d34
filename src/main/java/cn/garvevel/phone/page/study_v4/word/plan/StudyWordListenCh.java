/*
 * Runs a word quiz in which the learner hears a word and picks its meaning from four options.
 * loadTask fetches the first task for the plan, and showInitialTask draws it. Each later task is
 * fetched by submitAnswer and drawn by showNextTask. Both draw methods bind the options, auto-play
 * the audio, restart the per-question timer and wire the next button, which first records the
 * chosen answer locally. On the last task the button submits instead, and saveReport sends the
 * server's earlier totals plus this session's counts. Exiting with at least one recorded answer
 * also saves a partial report.
 */
package cn.garvevel.phone.page.study_v4.word.plan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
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

/**
 * 单词听音选义
 */

public class StudyWordListenCh extends BaseActivity {
    private ImageButton backButton;
    private ImageView moreButton;
    private LoadDataLayout loadDataLayout;

    private TextView studyTimeText;
    private ProgressBar progressBar;
    private TextView questionNumText;
    private ImageView listenButton;
    private LinearLayout option1Layout;
    private Button option1Button;
    private RadioButton option1Radio;
    private TextView option1Code;
    private TextView option1Name;
    private LinearLayout option2Layout;
    private Button option2Button;
    private RadioButton option2Radio;
    private TextView option2Code;
    private TextView option2Name;
    private LinearLayout option3Layout;
    private Button option3Button;
    private RadioButton option3Radio;
    private TextView option3Code;
    private TextView option3Name;
    private LinearLayout option4Layout;
    private Button option4Button;
    private RadioButton option4Radio;
    private TextView option4Code;
    private TextView option4Name;
    private Button nextButton;
    /**
     * Read from the intent and sent unchanged as reportType in saveReport.
     */
    private int studyMode = 0;
    /**
     * Summary that comes with the first task. Only showInitialTask sets it. showNextTask reads
     * totalTask from it, and saveReport adds this session's counts to its earlier totals, so both
     * need a successful loadTask first.
     */
    private Map<String, Object> studyReport; //学习成绩报告
    /**
     * Task now on screen. The option listeners write the chosen option, 1 to 4, under "op", and
     * the next and submit listeners refuse to go on while it is missing.
     */
    private Map<String, Object> currentTask = new HashMap<>(); //当前任务
    /**
     * After a task is drawn, this holds the server's index plus one. That is the index of the next
     * task, and it is what submitAnswer sends.
     */
    private int currentNum = 0; //当前任务对应的下标
    private int totalTask = 0; //总任务
    /**
     * Total study seconds: the server's stored duration plus the elapsedSeconds of each question
     * shown on this screen.
     */
    private int studyDuration = 0;
    /**
     * Server task maps that have already been recorded, matched by taskId. A repeated click, for
     * example after a failed next request, therefore never counts an answer twice. Its size is
     * added to completeTask and subtracted from newTask.
     */
    private List<Map<String, Object>> answeredTasks = new ArrayList<>(); //当前已经回答的任务集合
    /**
     * One entry per recorded answer, holding taskId, qid, op and res (1 right, 0 wrong). The list
     * is serialized to JSON as reportContent.
     */
    private List<Map<String, Object>> answerRecords = new ArrayList<>(); //当前已经回答的记录集合
    private int rightCount = 0; //正确个数
    private int wrongCount = 0; //错误个数
    private String planId;
    private String lessonId;
    private String studyCourseId;
    /**
     * Seconds spent on the current question. It is reset to 1 whenever a question is drawn, so
     * every question adds at least one second.
     */
    private int elapsedSeconds = 1;
    Handler timerHandler = new Handler();
    /**
     * Ticks once a second and stops reposting once the count passes 600, so the value tops out at
     * 601. For example, after 3 ticks from a reset it is 4.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            if (elapsedSeconds <= 600) {
                timerHandler.postDelayed(this, 1000);
            } else {//最大只计时10分钟
                timerHandler.removeCallbacks(this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntent and initView must run before loadTask, because loadTask sends planId and sets
        // the loadDataLayout status.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_word_listench_v4);
        readIntent();
        initTopBar();
        initView();
        loadTask();
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks and releases the shared player, so neither the timer nor the audio
        // runs after the screen is gone.
        timerHandler.removeCallbacks(timerTask);
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the back key through the same exit dialog as the top back button and consumes the
        // event, so the activity is not closed directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//监听返回键
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //初始化顶部
    private void initTopBar() {
        // The top back button also opens the exit dialog rather than finishing the activity.
        backButton = (ImageButton) findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        // Opens the study settings screen on top of this one without ending the quiz.
        moreButton = (ImageView) findViewById(R.id.topMore);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StudyWordListenCh.this, StudentStudySetActivity.class);
                startActivity(intent);
            }
        });

        // Colors the status bar white with alpha 0 and switches to light mode so its icons stay
        // visible.
        int c = getResources().getColor(R.color.white);
        com.jaeger.library.StatusBarUtil.setColor(this, c, 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    //初始化页面组件
    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        // On retry the first task is requested again from scratch.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadTask();
            }
        });
        studyTimeText = (TextView) findViewById(R.id.studyTime);
        progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        listenButton = (ImageView) findViewById(R.id.questionListen);
        questionNumText = (TextView) findViewById(R.id.question);
        option1Layout = (LinearLayout) findViewById(R.id.question01);
        option1Button = (Button) findViewById(R.id.questionBtn01);
        option1Radio = (RadioButton) findViewById(R.id.question01Select);
        option1Code = (TextView) findViewById(R.id.question01Code);
        option1Name = (TextView) findViewById(R.id.question01Name);
        option2Layout = (LinearLayout) findViewById(R.id.question02);
        option2Button = (Button) findViewById(R.id.questionBtn02);
        option2Radio = (RadioButton) findViewById(R.id.question02Select);
        option2Code = (TextView) findViewById(R.id.question02Code);
        option2Name = (TextView) findViewById(R.id.question02Name);
        option3Layout = (LinearLayout) findViewById(R.id.question03);
        option3Button = (Button) findViewById(R.id.questionBtn03);
        option3Radio = (RadioButton) findViewById(R.id.question03Select);
        option3Code = (TextView) findViewById(R.id.question03Code);
        option3Name = (TextView) findViewById(R.id.question03Name);
        option4Layout = (LinearLayout) findViewById(R.id.question04);
        option4Button = (Button) findViewById(R.id.questionBtn04);
        option4Radio = (RadioButton) findViewById(R.id.question04Select);
        option4Code = (TextView) findViewById(R.id.question04Code);
        option4Name = (TextView) findViewById(R.id.question04Name);
        nextButton = (Button) findViewById(R.id.toNext);
    }

    //获取Intent
    private void readIntent() {
        // If an extra is missing, getStringExtra returns null. lessonId and studyCourseId are used
        // only when the report is saved.
        planId = getIntent().getStringExtra("planId");
        lessonId = getIntent().getStringExtra("lessonId");
        studyCourseId = getIntent().getStringExtra("studyCourseId");
        studyMode = getIntent().getIntExtra("studyMode", 0);
    }

    /**
     * 查询当前需要执行的第一个任务
     */
    public void loadTask() {
        // Shows the loading state until the first response arrives.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // Only planId is sent. tag(this) groups the request under this activity, and NO_CACHE
        // makes every load ask the server.
        com.lzy.okgo.request.PostRequest<Resp<Map<String, Object>>> request = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWordTest/listenCh"))
                .tag(this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId", planId);

        request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                // Code "0" with non-empty data draws the first task. Empty data shows the EMPTY
                // state. Any other code shows the server message and the ERROR state, from which
                // the retry listener can reload.
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> task = resp.getData();
                    if (null != task && task.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        showInitialTask(task);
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

    /**
     * 点击下一题显示字段是如果是初次获取则走此方法
     */
    private void showInitialTask(final Map<String, Object> task) {
        // Numeric fields in these response maps are cast to Double and truncated to int, so a
        // value of another type would throw a ClassCastException.
        currentTask = task;
        studyReport = (Map) task.get("studyReport");
        currentNum = (int) ((Double) task.get("currentNum")).doubleValue();
        totalTask = (int) ((Double) studyReport.get("totalTask")).doubleValue();

        studyTimeText.setText(studyReport.get("studyDurationStr") + "");
        studyDuration = (int) ((Double) studyReport.get("studyDuration")).doubleValue();
        // Adds the time held in elapsedSeconds before the reset; on the first load that is 1.
        studyDuration = studyDuration + elapsedSeconds;
        studyTimeText.setText(DateUtils.formatDuration(studyDuration));
        // Removes any pending tick before posting a new one, so a reload after a retry does not
        // run two timer loops.
        timerHandler.removeCallbacks(timerTask);
        elapsedSeconds = 1;
        timerHandler.postDelayed(timerTask, 1000);

        // currentNum is the task's index here. For example, with totalTask 3, indexes 0 and 1 get
        // "下一题" and index 2 gets "提交".
        if ((currentNum + 1) < totalTask) { //当前任务还不是最后一个
            nextButton.setText("下一题");
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FastClickGuard.isFastClick()) {
                        return;
                    }
                    // No option chosen yet, so a toast is shown and nothing is recorded or sent.
                    if (null != currentTask.get("op")) { //当前页面激活了选项
                        boolean isExit = false;
                        // Compares taskIds as truncated ints; answeredTasks holds the server maps,
                        // whose taskId is still a Double.
                        for (Map<String, Object> map : answeredTasks) {
                            if ((int) ((Double) map.get("taskId")).doubleValue() == (int) ((Double) currentTask.get("taskId")).doubleValue()) {//当前任务已经记录过
                                isExit = true;
                                break;
                            }
                        }
                        if (!isExit) {//该任务还未被记录
                            Map<String, Object> map = new HashMap<>();
                            map.put("taskId", (int) ((Double) currentTask.get("taskId")).doubleValue());
                            map.put("qid", (int) ((Double) currentTask.get("qid")).doubleValue());
                            // op was put as an Integer by an option listener, so a plain cast
                            // works. rightOption comes from the server as a Double.
                            int op = (int) currentTask.get("op");
                            int rightOp = (int) ((Double) currentTask.get("rightOption")).doubleValue();
                            if (op == rightOp) {//回答正确
                                rightCount++;
                                map.put("res", 1);
                            } else {//回答错误
                                wrongCount++;
                                map.put("res", 0);
                            }
                            map.put("op", op);
                            answerRecords.add(map);
                            Logger.d(answerRecords);
                            answeredTasks.add(currentTask);
                        }
                        // By the time of the click, the field has already been incremented at the
                        // end of this method, so this requests the next task's index.
                        submitAnswer(currentNum + "");
                    } else {
                        ToastUtils.showShortToast(StudyWordListenCh.this, "请先完成答题！");
                    }
                }
            });
        } else {//当前任务是最后一个
            // On the last task the answer is recorded the same way, and then the report is saved
            // instead of fetching another task.
            nextButton.setText("提交");
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FastClickGuard.isFastClick()) {
                        return;
                    }
                    if (null != currentTask.get("op")) {
                        boolean isExit = false;
                        for (Map<String, Object> map : answeredTasks) {
                            if ((int) ((Double) map.get("taskId")).doubleValue() == (int) ((Double) currentTask.get("taskId")).doubleValue()) {//当前任务已经记录过
                                isExit = true;
                                break;
                            }
                        }
                        if (!isExit) {//该任务还未被记录
                            Map<String, Object> map = new HashMap<>();
                            map.put("taskId", (int) ((Double) currentTask.get("taskId")).doubleValue());
                            map.put("qid", (int) ((Double) currentTask.get("qid")).doubleValue());
                            int op = (int) currentTask.get("op");
                            int rightOp = (int) ((Double) currentTask.get("rightOption")).doubleValue();
                            if (op == rightOp) {//回答正确
                                rightCount++;
                                map.put("res", 1);
                            } else {//回答错误
                                wrongCount++;
                                map.put("res", 0);
                            }
                            map.put("op", op);
                            answerRecords.add(map);
                            Logger.d(answerRecords);
                            answeredTasks.add(currentTask);
                        }
                        saveReport();
                    } else {
                        ToastUtils.showShortToast(StudyWordListenCh.this, "请先完成答题！");
                    }
                }
            });
        }

        // Shows the one-based question number, for example "1、" for index 0.
        questionNumText.setText((currentNum + 1) + "、");//题号-内容
        // The listener reads currentTask when clicked, so a replay always plays the task that is
        // showing now.
        listenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String baseUrl = ApiEndpoints.buildApiUrl("download/media") + "?userId=" + HttpConfig.userId + "&filePath=";
                String audioUrl = baseUrl + Uri.encode(String.valueOf(currentTask.get("qname")));
                playAudio(((ImageView) v), audioUrl);
            }
        });

        // Clears the radio left checked by the previous question before the new options are bound.
        resetOptionStates();
        option1Name.setText(currentTask.get("option1") + "");
        // Each option listener clears all four, checks its own radio and stores its number as op.
        // Once a task is recorded, changing the choice no longer alters the record.
        option1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetOptionStates();
                option1Radio.setChecked(true);
                currentTask.put("op", 1);
            }
        });
        option2Name.setText(currentTask.get("option2") + "");
        option2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetOptionStates();
                option2Radio.setChecked(true);
                currentTask.put("op", 2);
            }
        });
        option3Name.setText(currentTask.get("option3") + "");
        option3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetOptionStates();
                option3Radio.setChecked(true);
                currentTask.put("op", 3);
            }
        });
        option4Name.setText(currentTask.get("option4") + "");
        option4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetOptionStates();
                option4Radio.setChecked(true);
                currentTask.put("op", 4);
            }
        });

        //播放
        String baseUrl = ApiEndpoints.buildApiUrl("download/media") + "?userId=" + HttpConfig.userId + "&filePath=";
        // Auto-plays the word once it is drawn. The URL-encoded qname is appended as filePath to
        // the media download URL, which carries the user id.
        String audioUrl = baseUrl + Uri.encode(String.valueOf(currentTask.get("qname")));
        playAudio(listenButton, audioUrl);
        // Moves currentNum on to the next task's index, which the next button sends.
        currentNum++;
    }

    //选项全部恢复到未选中状态
    private void resetOptionStates() {
        // Returns all four option rows to their unselected look.
        option1Layout.setBackgroundColor(Color.parseColor("#00000000"));
        option2Layout.setBackgroundColor(Color.parseColor("#00000000"));
        option3Layout.setBackgroundColor(Color.parseColor("#00000000"));
        option4Layout.setBackgroundColor(Color.parseColor("#00000000"));
        option1Radio.setChecked(false);
        option2Radio.setChecked(false);
        option3Radio.setChecked(false);
        option4Radio.setChecked(false);
    }

    /**
     * 播放音频
     *
     * @param imageView 播放的按钮
     * @param urlStr    播放的地址
     */
    private void playAudio(final ImageView imageView, String urlStr) {
        // Starts playback, then sets a listener that restores the static button image when
        // playback stops or fails.
        if (!TextUtils2.isBlank(urlStr)) {
            //播放音频
            AudioPlayer.getInstance().play(urlStr);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(StudyWordListenCh.this, "音频文件播放失败!");
                    imageView.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    //播放结束后回调
                    imageView.setImageResource(R.mipmap.playbtn_02);
                }
            });
            //播放动画
            imageView.setImageResource(R.drawable.play_anim_btn);
            // The cast works because the animation resource was set on this view just above.
            AnimationDrawable frameAnim = (AnimationDrawable) imageView.getDrawable();
            frameAnim.start();
        }
    }

    /**
     * 加载读取下一题
     *
     * @param currentNum 当前任务下标
     */
    public void submitAnswer(final String currentNum) {
        // Sends planId and the index of the task wanted next.
        com.lzy.okgo.request.PostRequest<Resp<Map<String, Object>>> request = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWordTest/listenChNext"))
                .tag(this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId", planId)
                .params("currentNum", currentNum);

        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                // Passes no layout, so the current question stays on screen. The user can click
                // again, and the taskId check prevents a double count.
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                // Code "0" with data draws the next task. Empty data or another code only shows a
                // toast and leaves the current question in place.
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> task = resp.getData();
                    if (null != task && task.size() > 0) {
                        showNextTask(task);
                    } else {
                        ToastUtils.showShortToast(context, "暂无学习任务!");
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }

    /**
     * 点击下一题显示字段是如果是下一个任务则走此方法
     */
    private void showNextTask(final Map<String, Object> task) {
        // studyReport is not replaced here; the first load's report still supplies totalTask.
        currentTask = task;
        currentNum = (int) ((Double) task.get("currentNum")).doubleValue();
        totalTask = (int) ((Double) studyReport.get("totalTask")).doubleValue();

        // Integer percentage of the current question's position. For example, index 1 of 4 gives
        // (2 * 100) / 4 = 50. Only later questions update it.
        progressBar.setProgress(((currentNum + 1) * 100) / totalTask);
        // Adds the time spent on the previous question before the timer restarts.
        studyDuration = studyDuration + elapsedSeconds;
        studyTimeText.setText(DateUtils.formatDuration(studyDuration));
        timerHandler.removeCallbacks(timerTask);
        elapsedSeconds = 1;
        timerHandler.postDelayed(timerTask, 1000);

        if ((currentNum + 1) < totalTask) { //当前任务还不是最后一个
            nextButton.setText("下一题");
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FastClickGuard.isFastClick()) {
                        return;
                    }
                    // Same recording rule as the first task: an answer is required, and each
                    // taskId is recorded only once.
                    if (null != currentTask.get("op")) {//当前页面激活了选项
                        boolean isExit = false;
                        for (Map<String, Object> map : answeredTasks) {
                            if ((int) ((Double) map.get("taskId")).doubleValue() == (int) ((Double) currentTask.get("taskId")).doubleValue()) {//当前任务已经记录过
                                isExit = true;
                                break;
                            }
                        }
                        if (!isExit) {//该任务还未被记录
                            Map<String, Object> map = new HashMap<>();
                            map.put("taskId", (int) ((Double) currentTask.get("taskId")).doubleValue());
                            map.put("qid", (int) ((Double) currentTask.get("qid")).doubleValue());
                            int op = (int) currentTask.get("op");
                            int rightOp = (int) ((Double) currentTask.get("rightOption")).doubleValue();
                            if (op == rightOp) {//回答正确
                                rightCount++;
                                map.put("res", 1);
                            } else {//回答错误
                                wrongCount++;
                                map.put("res", 0);
                            }
                            map.put("op", op);
                            answerRecords.add(map);
                            Logger.d(answerRecords);
                            answeredTasks.add(currentTask);
                        }
                        // The index was incremented at the end of the previous draw, so this
                        // fetches the following task.
                        submitAnswer(currentNum + "");
                    } else {
                        ToastUtils.showShortToast(StudyWordListenCh.this, "请先完成答题！");
                    }
                }
            });
        } else {//当前任务是最后一个
            nextButton.setText("提交");
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FastClickGuard.isFastClick()) {
                        return;
                    }
                    if (null != currentTask.get("op")) {
                        boolean isExit = false;
                        for (Map<String, Object> map : answeredTasks) {
                            if ((int) ((Double) map.get("taskId")).doubleValue() == (int) ((Double) currentTask.get("taskId")).doubleValue()) {//当前任务已经记录过
                                isExit = true;
                                break;
                            }
                        }
                        if (!isExit) {//该任务还未被记录
                            Map<String, Object> map = new HashMap<>();
                            map.put("taskId", (int) ((Double) currentTask.get("taskId")).doubleValue());
                            map.put("qid", (int) ((Double) currentTask.get("qid")).doubleValue());
                            int op = (int) currentTask.get("op");
                            int rightOp = (int) ((Double) currentTask.get("rightOption")).doubleValue();
                            if (op == rightOp) {//回答正确
                                rightCount++;
                                map.put("res", 1);
                            } else {//回答错误
                                wrongCount++;
                                map.put("res", 0);
                            }
                            map.put("op", op);
                            answerRecords.add(map);
                            Logger.d(answerRecords);
                            answeredTasks.add(currentTask);
                        }
                        // The final answer is recorded, and then the whole session is submitted.
                        saveReport();
                    } else {
                        ToastUtils.showShortToast(StudyWordListenCh.this, "请先完成答题！");
                    }
                }
            });
        }

        questionNumText.setText((currentNum + 1) + "、");//题号-内容
        listenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String baseUrl = ApiEndpoints.buildApiUrl("download/media") + "?userId=" + HttpConfig.userId + "&filePath=";
                String audioUrl = baseUrl + Uri.encode(String.valueOf(currentTask.get("qname")));
                playAudio(((ImageView) v), audioUrl);
            }
        });

        resetOptionStates();
        option1Name.setText(currentTask.get("option1") + "");
        option1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetOptionStates();
                option1Radio.setChecked(true);
                currentTask.put("op", 1);
            }
        });
        option2Name.setText(currentTask.get("option2") + "");
        option2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetOptionStates();
                option2Radio.setChecked(true);
                currentTask.put("op", 2);
            }
        });
        option3Name.setText(currentTask.get("option3") + "");
        option3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetOptionStates();
                option3Radio.setChecked(true);
                currentTask.put("op", 3);
            }
        });
        option4Name.setText(currentTask.get("option4") + "");
        option4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetOptionStates();
                option4Radio.setChecked(true);
                currentTask.put("op", 4);
            }
        });
        //播放
        String baseUrl = ApiEndpoints.buildApiUrl("download/media") + "?userId=" + HttpConfig.userId + "&filePath=";
        String audioUrl = baseUrl + Uri.encode(String.valueOf(currentTask.get("qname")));
        playAudio(listenButton, audioUrl);
        // Leaves currentNum pointing at the next task's index.
        currentNum++;
    }

    /**
     * 保存当前记录的任务成绩
     */
    public void saveReport() {
        // Every total is the server's earlier value plus this session's results. For example,
        // completeTask 5 and newTask 10 with 3 recorded answers become 8 and 7.
        String id = ((int) ((Double) studyReport.get("id")).doubleValue()) + "";
        String lessonId = this.lessonId;
        String studyPlanId = this.planId;
        // studyType is always sent as "3", and reportType comes from the intent's studyMode.
        String studyType = "3";//学习方式
        String reportType = studyMode + "";
        String totalTask = ((int) ((Double) studyReport.get("totalTask")).doubleValue()) + "";
        String reportTitle = studyReport.get("reportTitle") + "";
        // Includes the seconds on the current question, which have not yet been added to the
        // field.
        String studyDuration = (this.studyDuration + elapsedSeconds) + "";
        String completeTask = (((int) ((Double) studyReport.get("completeTask")).doubleValue()) + answeredTasks.size()) + "";
        String newTask = (((int) ((Double) studyReport.get("newTask")).doubleValue()) - answeredTasks.size()) + "";
        String rightNum = (((int) ((Double) studyReport.get("rightNum")).doubleValue()) + rightCount) + "";
        String wrongNum = (((int) ((Double) studyReport.get("wrongNum")).doubleValue()) + wrongCount) + "";
        // 将回答记录转化为Json字符串
        String reportContent = JsonUtil.toJson(answerRecords);


        // Sends the totals together with reportContent, the JSON list of every recorded answer.
        com.lzy.okgo.request.PostRequest<Resp<Map<String, Object>>> request = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWordTest/saveReport"))
                .tag(this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("id", id)
                .params("lessonId", lessonId)
                .params("studyCourseId", studyCourseId)
                .params("studyPlanId", studyPlanId)
                .params("studyType", studyType)
                .params("reportType", reportType)
                .params("totalTask", totalTask)
                .params("reportTitle", reportTitle)
                .params("studyDuration", studyDuration)
                .params("completeTask", completeTask)
                .params("newTask", newTask)
                .params("rightNum", rightNum)
                .params("wrongNum", wrongNum)
                .params("reportContent", reportContent);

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
                    Map<String, Object> map = resp.getData();
                    if (null != map && map.size() > 0) {
                        // When isEnd is 1, opens the report screen with the title, duration, task
                        // count and returned reportId.
                        int isEnd = (int) ((Double) map.get("isEnd")).doubleValue(); //0 未结束  1已结束
                        if (isEnd == 1) {//已经是最后一个并保存成功-跳转学习成绩
                            int reportId = (int) ((Double) map.get("reportId")).doubleValue();
                            Intent intent = new Intent(StudyWordListenCh.this, StudyWordListenChReport.class);
                            intent.putExtra("lessonName", studyReport.get("reportTitle") + "");
                            // Qualified with the class name because saveReport's local strings
                            // hide the fields of the same name.
                            intent.putExtra("effectiveTime", StudyWordListenCh.this.studyDuration + elapsedSeconds);
                            intent.putExtra("totalTask", StudyWordListenCh.this.totalTask);
                            intent.putExtra("reportId", reportId);
                            startActivity(intent);
                        }
                        // Posts the event with code 31 whether or not the session has ended.
                        EventBusUtil.post(new EventBusEvent<>(31, ""));
                    }
                    // Finishes on any code "0" reply, even one with empty data. Other codes show
                    // the message and keep the screen open.
                    finish();
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }

    //显示提示框
    private void showExitDialog() {
        // Asks for confirmation before leaving an unfinished session.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("提示：");
        dialog.setMessage("您还未完成本次单词听音选义的学习，是否确认退出？");
        dialog.setPositiveButton("确定退出",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves a partial report only if something was recorded; saveReport
                        // finishes the screen once the server accepts it. With nothing recorded,
                        // the screen simply closes.
                        if (answeredTasks.size() > 0) {
                            saveReport();
                        } else {
                            finish();
                        }
                    }
                });

        // A null listener just dismisses the dialog and continues the quiz.
        dialog.setNegativeButton("继续学习", null);
        dialog.show();
    }
}
