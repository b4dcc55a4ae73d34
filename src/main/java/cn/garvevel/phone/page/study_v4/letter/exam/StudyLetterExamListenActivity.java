/*
 * Runs a timed listening quiz: it fetches a list of questions from the server and shows them one
 * at a time, each with four options and an audio clip that can be played once. It records each
 * choice and posts a scored report. Question maps from the server are changed in place (the "op"
 * and "isPlayEnd" keys), while a parallel answers list holds one {id, op} entry per question, with
 * "0" meaning unanswered. Two main-thread Handlers tick once a second: one counts down the exam
 * time and forces a submit or exit at the end, the other counts elapsed seconds for the report.
 * The toolbar back button and the back key both lead to showExitDialog, and the final button, the
 * dialog and the expired countdown all lead to calculateAndSubmit.
 */
package cn.garvevel.phone.page.study_v4.letter.exam;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Relies on handleRequestError, which is inherited and not defined here. The flow is onCreate,
 * then loadQuestions, then onQuestionsLoaded, then one showNextQuestion per question, and finally
 * calculateAndSubmit.
 */
public class StudyLetterExamListenActivity extends BaseActivity {

    /**
     * Read from the launching intent in loadExtras and sent unchanged with the report;
     * getStringExtra gives null if the extra is absent.
     */
    private String studyCourseId;
    // 考试时间
    private int examDuration = 3 * 60;
    /**
     * Replaced wholesale by onQuestionsLoaded. Each map must carry numeric "id" and "rightOption"
     * (read as Double), option1 to option4 and "enAudio", and the chosen options are written back
     * into these same maps.
     */
    private List<Map<String, Object>> questions = new ArrayList<>();
    /**
     * Index-aligned with questions: "id" holds an integer string and "op" holds "0" for unanswered
     * or "1" to "4". It is serialized to JSON as the report content.
     */
    private List<Map<String, Object>> answers = new ArrayList<>();

    /**
     * Points at an element of questions, not a copy, so putting "op" or "isPlayEnd" here also
     * updates the list.
     */
    private Map<String, Object> currentQuestion = new HashMap<>();
    /**
     * Advanced at the end of showNextQuestion, so while a question is on screen this holds its
     * index plus one. Example: the first question is shown with currentIndex 1 and its answer is
     * saved to answers[0].
     */
    private int currentIndex = 0;
    // 剩余时间（秒）
    private int remainingSeconds = 0;

    private LoadDataLayout loadDataLayout;
    private View shelterView;
    private ImageButton backButton;
    private TextView titleText;
    private TextView countDownText;

    private ImageButton lookCardButton;
    private ProgressBar progressBar;
    private TextView questionTitleText;
    private TextView questionText;
    private ImageView listenImage;

    private LinearLayout option1Layout;
    private Button        option1Button;
    private RadioButton   option1Radio;
    private TextView      option1Code;
    private TextView      option1Text;

    private LinearLayout option2Layout;
    private Button        option2Button;
    private RadioButton   option2Radio;
    private TextView      option2Code;
    private TextView      option2Text;

    private LinearLayout option3Layout;
    private Button        option3Button;
    private RadioButton   option3Radio;
    private TextView      option3Code;
    private TextView      option3Text;

    private LinearLayout option4Layout;
    private Button        option4Button;
    private RadioButton   option4Radio;
    private TextView      option4Code;
    private TextView      option4Text;

    private Button nextButton;

    /**
     * Created on the main thread during field initialization, so its posts run on the UI thread
     * and may touch views directly.
     */
    Handler countDownHandler = new Handler();
    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Decrements first, then decides. Starting from 180, the tick that reaches 0 still
            // formats the time and reschedules, and only the next tick (value -1) ends the exam,
            // about 181 seconds after the start.
            remainingSeconds--;
            if (remainingSeconds >= 0) {
                countDownHandler.postDelayed(countDownRunnable, 1000);
                countDownText.setText(DateUtils.formatDuration(remainingSeconds));
            } else {
                countDownHandler.removeCallbacks(countDownRunnable);
                countDownText.setText("00:00");
                // Submits only when at least one answer was chosen; if every op is still "0", the
                // activity closes without sending a report.
                if (countUnanswered() < answers.size()) {
                    calculateAndSubmit();
                } else {
                    finish();
                }
            }
        }
    };
    /**
     * Starts at 1 and gains one each second after the first, so a submit after 30 ticks reports
     * 31. It is sent as actualDuration.
     */
    private int elapsedSeconds = 1;
    Handler elapsedHandler  = new Handler();
    /**
     * Reposts itself, keeping a one-second cadence until onDestroy removes it. It does not stop on
     * submit or while dialogs are open.
     */
    Runnable elapsedRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            elapsedHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_letter_exam_listen_v4);
        loadExtras();
        // 初始化toolbar
        initToolbarAndListeners();
        // 初始化界面组件
        initView();
        // 加载题目
        loadQuestions();
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Both runnables repost themselves, so they must be removed here or they would keep firing
        // on a destroyed activity.
        countDownHandler.removeCallbacks(countDownRunnable);
        elapsedHandler.removeCallbacks(elapsedRunnable);
        super.onDestroy();
    }

    private void loadExtras() {
        studyCourseId = getIntent().getStringExtra("studyCourseId");
    }

    private void initToolbarAndListeners() {
        // 返回按钮
        backButton = (ImageButton) findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog();
            }
        });
        // 标题
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText("听力王");
        // 查看答题卡
        lookCardButton = (ImageButton) findViewById(R.id.toLookCard);
        lookCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built fresh on each tap, with the live questions list and currentIndex, which is
                // one past the displayed question. The dismiss listener shows the shelter overlay
                // while the window reports itself shown and hides it otherwise.
                ExamCatalogWindow examCatalogWindow = new ExamCatalogWindow(StudyLetterExamListenActivity.this, questions, currentIndex, 3);
                examCatalogWindow.setDismissListener(new ExamCatalogWindow.DismissListener() {
                    @Override
                    public void onDismiss(boolean isShows) {
                        if (isShows){
                            shelterView.setVisibility(View.VISIBLE);
                        }else{
                            shelterView.setVisibility(View.GONE);
                        }
                    }
                });
                examCatalogWindow.toggle(getWindow().getDecorView());
            }
        });

        // 设置状态栏白色
        StatusBarUtil.setColor(this,getResources().getColor(R.color.white),0);
        StatusBarUtil.setLightMode(this);
    }

    private void initView() {

        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadQuestions();
            }
        });
        shelterView = findViewById(R.id.shelterBg);
        countDownText = (TextView) findViewById(R.id.countDown);
        lookCardButton = (ImageButton) findViewById(R.id.toLookCard);

        progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        questionTitleText = (TextView) findViewById(R.id.questionTitle);
        questionText = (TextView) findViewById(R.id.question);
        listenImage = (ImageView)findViewById(R.id.questionListen);
        
        option1Layout = (LinearLayout) findViewById(R.id.question01);
        option1Button = (Button) findViewById(R.id.questionBtn01);
        option1Radio = (RadioButton) findViewById(R.id.question01Select);
        option1Code = (TextView) findViewById(R.id.question01Code);
        option1Text = (TextView) findViewById(R.id.question01Name);

        option2Layout = (LinearLayout) findViewById(R.id.question02);
        option2Button = (Button) findViewById(R.id.questionBtn02);
        option2Radio = (RadioButton) findViewById(R.id.question02Select);
        option2Code = (TextView) findViewById(R.id.question02Code);
        option2Text = (TextView) findViewById(R.id.question02Name);

        option3Layout = (LinearLayout) findViewById(R.id.question03);
        option3Button = (Button) findViewById(R.id.questionBtn03);
        option3Radio = (RadioButton) findViewById(R.id.question03Select);
        option3Code = (TextView) findViewById(R.id.question03Code);
        option3Text = (TextView) findViewById(R.id.question03Name);

        option4Layout = (LinearLayout) findViewById(R.id.question04);
        option4Button = (Button) findViewById(R.id.questionBtn04);
        option4Radio = (RadioButton) findViewById(R.id.question04Select);
        option4Code = (TextView) findViewById(R.id.question04Code);
        option4Text = (TextView) findViewById(R.id.question04Name);
        
        nextButton = (Button) findViewById(R.id.toNext);
    }

    private void loadQuestions() {
        // Switches to SUCCESS only when a non-empty list arrives, and to ERROR on a non-"0" code.
        // Transport failures go to the inherited error handler together with this layout, and its
        // retry listener calls this method again.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.OkGo.<Resp<List<Map<String, Object>>>>post(ApiEndpoints.buildApiUrl("studyLetter/listen"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<List<Map<String, Object>>>>(this) {
                    @Override
                    public void onError(Response<Resp<List<Map<String, Object>>>> response) {
                        handleRequestError(loadDataLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<List<Map<String, Object>>>> response) {
                        Resp<List<Map<String, Object>>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            List<Map<String, Object>> rows = resp.getData();
                            // A null or empty list only shows a toast, so the timers never start
                            // and answers stays empty. The exit dialog then sees no unanswered
                            // questions and finishes without submitting.
                            if (rows == null || rows.size() <= 0) {
                                ToastUtils.showShortToast(context, "暂无学习任务!");
                            } else {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                onQuestionsLoaded(rows);
                            }
                        }else{
                            ToastUtils.showShortToast(context, resp.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    /**
     * Starts both timers one second out, stores the rows, builds answers in the same order and
     * shows the first question.
     */
    private void onQuestionsLoaded(List<Map<String, Object>> rows) {
        // 启动倒计时
        remainingSeconds = examDuration;
        countDownHandler.postDelayed(countDownRunnable, 1000);
        // 启动时间计时器
        elapsedHandler.postDelayed(elapsedRunnable, 1000);
        // 答案列表初始化
        questions = rows;
        for (int i = 0; i < this.questions.size(); i++) {
            Map<String, Object> item = new HashMap<>();
            // The id must be a Double: it is truncated to int and turned into text, so 12.0
            // becomes "12". A missing id throws NullPointerException and a non-Double value throws
            // ClassCastException.
            item.put("id", "" + (int) ((Double) this.questions.get(i).get("id")).doubleValue());
            // "0" marks unanswered; countUnanswered, calculateResult and the countdown's end check
            // all depend on this value.
            item.put("op", "0");
            answers.add(item);
        }
        questionTitleText.setText("一、听录音, 选出正确的单词。 每题发音一次");
        showNextQuestion();
    }
    
    private void showNextQuestion() {
        // currentIndex is not checked against the size here. The button wiring below offers
        // another call only while questions remain.
        if (questions != null && questions.size() > 0) {
            this.currentQuestion = questions.get(currentIndex);
            // 设置进度
            progressBar.setProgress((currentIndex + 1) * 100 / questions.size());

            // While another question follows, the button advances; on the last question it becomes
            // the submit button. Each call replaces the previous listener.
            if (currentIndex + 1 < questions.size()) {
                nextButton.setText("下一题");
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FastClickGuard.isFastClick()){
                            return;
                        }
                        // The question map gets "op" only after an option is tapped, so this
                        // blocks moving on until the shown question is answered. The "0" default
                        // in answers is not checked here.
                        if (currentQuestion.get("op") != null) {
                            showNextQuestion();
                        } else {
                            ToastUtils.showShortToast(StudyLetterExamListenActivity.this, "请先完成答题！");
                        }
                    }
                });
            } else {
                nextButton.setText( "提交");
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FastClickGuard.isFastClick()){
                            return;
                        }
                        if (currentQuestion.get("op") != null) {
                            calculateAndSubmit();
                        } else {
                            ToastUtils.showShortToast(StudyLetterExamListenActivity.this, "请先完成答题！");
                        }
                    }
                });
            }

            listenImage.setVisibility(View.VISIBLE);
            questionText.setVisibility(View.VISIBLE);

            questionText.setText((currentIndex + 1) + "、");
            // The clip is fetched from the media download endpoint, with the user id and the
            // URL-encoded "enAudio" path as query parameters.
            final String audioUrl = ApiEndpoints.buildApiUrl("download/media")+"?userId="+ HttpConfig.userId + "&filePath="+Uri.encode(String.valueOf(currentQuestion.get("enAudio")));

            // True here means the clip may still be played. It turns false once playAudio has
            // stored "isPlayEnd" true on this question, which limits each question to one play.
            boolean isPlayEnd = true;
            if (currentQuestion.get("isPlayEnd") != null){
                isPlayEnd = !((Boolean) currentQuestion.get("isPlayEnd"));
            }

            // An already played question gets the gray icon and its click handler is cleared;
            // otherwise the previous question's listener would stay attached to the shared image
            // view.
            if (isPlayEnd){
                listenImage.setImageResource(R.mipmap.playbtn_02);
                listenImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playAudio(listenImage, audioUrl);
                    }
                });
            }else{
                listenImage.setImageResource(R.mipmap.playbtn_gray);
                listenImage.setOnClickListener(null);
            }

            // Clears highlights and checks left over from the previous question before the new
            // options are wired.
            resetOptionStates();

            // 绑定选项点击事件
            option1Text.setText(currentQuestion.get("option1")+"");
            option1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetOptionStates();
                    option1Radio.setChecked(true);
                    // Writing "op" into the question map is what unlocks the next or submit
                    // button; saveAnswer records the same choice in answers.
                    currentQuestion.put("op", "1");
                    // currentIndex is read at click time, after the increment at the end of
                    // showNextQuestion, so saveAnswer receives the shown index plus one.
                    // rightOption must be present as a Double or the tap throws.
                    saveAnswer(currentIndex, "1", (int) ((Double) currentQuestion.get("rightOption")).doubleValue());
                }
            });
            option2Text.setText(currentQuestion.get("option2")+"");
            option2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetOptionStates();
                    option2Radio.setChecked(true);
                    currentQuestion.put("op", "2");
                    saveAnswer(currentIndex, "2", (int) ((Double) currentQuestion.get("rightOption")).doubleValue());
                }
            });
            option3Text.setText(currentQuestion.get("option3")+"");
            option3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetOptionStates();
                    option3Radio.setChecked(true);
                    currentQuestion.put("op", "3");
                    saveAnswer(currentIndex, "3", (int) ((Double) currentQuestion.get("rightOption")).doubleValue());
                }
            });
            option4Text.setText(currentQuestion.get("option4")+"");
            option4Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetOptionStates();
                    option4Radio.setChecked(true);
                    currentQuestion.put("op", "4");
                    saveAnswer(currentIndex, "4", (int) ((Double) currentQuestion.get("rightOption")).doubleValue());
                }
            });
            // Must stay last, because the listeners above read currentIndex at click time and
            // expect the already advanced value.
            currentIndex++;
        }
    }

    /**
     * Starts playback on the shared AudioPlayer and swaps in the animated drawable. The listener
     * is set after play is called and replaces any earlier listener on the singleton.
     */
    private void playAudio(final ImageView imageView, String url) {
        if (!TextUtils2.isBlank(url)){
            // Captured so that if playback stops after the user has moved on, the played flag
            // still lands on the question that was played and not on the one now shown.
            final Map<String, Object> playingQuestion = currentQuestion;
            AudioPlayer.getInstance().play(url);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(StudyLetterExamListenActivity.this, "音频文件播放失败!");
                    imageView.setImageResource(R.mipmap.playbtn_02);
                }
                @Override
                public void onStop() {
                    playingQuestion.put("isPlayEnd", true);
                    // Only the question still on screen has its icon grayed and its click cleared,
                    // because the image view may now belong to another question.
                    if (playingQuestion == currentQuestion) {
                        imageView.setImageResource(R.mipmap.playbtn_gray);
                        imageView.setOnClickListener(null);
                    }
                }
            });
            // The animated drawable must be set before getDrawable is cast to AnimationDrawable
            // and started. onError and onStop later replace it with a static image.
            imageView.setImageResource(R.drawable.play_anim_btn);
            ((AnimationDrawable)imageView.getDrawable()).start();
        }
    }

    /**
     * Sets all four rows to a fully transparent background and unchecks all four radios, so at
     * most one radio is checked after a tap.
     */
    private void resetOptionStates() {
        option1Layout.setBackgroundColor(Color.parseColor("#00000000"));
        option2Layout.setBackgroundColor(Color.parseColor("#00000000"));
        option3Layout.setBackgroundColor(Color.parseColor("#00000000"));
        option4Layout.setBackgroundColor(Color.parseColor("#00000000"));

        option1Radio.setChecked(false);
        option2Radio.setChecked(false);
        option3Radio.setChecked(false);
        option4Radio.setChecked(false);
    }

    private void saveAnswer(int currentQuestionIndex, String select, Integer rightOption) {
        // The caller passes currentIndex, one past the displayed question, hence the minus one.
        // Passing a zero-based index would shift every answer and reach index -1 on the first
        // question.
        answers.get(currentQuestionIndex - 1).put("op", select);
        Logger.d(answers);
    }

    /**
     * Compares each op with the question's rightOption: a match counts as correct, 0 as not done
     * and anything else as wrong. Example: 5 questions with 3 right, 1 wrong and 1 blank give
     * score "60.0" and a detail string with 3, 1 and 1.
     */
    private Map<String, String> calculateResult() {
        int score = 0;
        int wrong = 0;
        int notDone = 0;
        for (int i = 0; i < questions.size(); i++) {
            int rightOption = (int)((Double)questions.get(i).get("rightOption")).doubleValue();
            // op holds "0" to "4", so the parse succeeds.
            int select = Integer.parseInt(answers.get(i).get("op") + "");
            if (select == rightOption) {
                score++;
            } else if (select == 0) {
                notDone++;
            } else {
                wrong++;
            }
        }
        // The multiply and divide are integer operations before widening to double, so 2 of 3
        // yields 66 and then "66.0", never a fraction. A zero-size list would throw
        // ArithmeticException here.
        double rs = (score * 100) / questions.size();
        String scoreDetail = "正确：" + score + " 错误：" + wrong + " 未做：" + notDone;

        Map<String, String> result = new HashMap<>();
        result.put("score", rs + "");
        result.put("scoreDetail", scoreDetail);
        return result;
    }

    /**
     * Before questions load, answers is empty and this returns 0.
     */
    private int countUnanswered() {
        int count = 0;
        for (int i = 0; i < answers.size(); i++) {
            if ("0".equals(answers.get(i).get("op") + "")) {
                count++;
            }
        }
        return count;
    }

    /**
     * With unanswered questions, the dialog offers leaving or continuing. With none, it offers
     * leaving without a report or submitting first.
     */
    private void showExitDialog() {
        int unansweredCount = countUnanswered();
        if (unansweredCount > 0) {
            AlertDialog.Builder oDialog = new AlertDialog.Builder(this);
            oDialog.setTitle("提示：");
            oDialog.setMessage("您还有 " + unansweredCount + " 题未做完!\n您确定要退出考试吗？\n退出考试则将不记录您的作答结果！");
            oDialog.setPositiveButton("退出考试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            oDialog.setNegativeButton("继续答题", null);
            oDialog.show();
        }else{
            AlertDialog.Builder oDialog = new AlertDialog.Builder(this);
            oDialog.setTitle("提示：");
            oDialog.setMessage("您的考题已经作答完毕!\n请先交卷再退出考试，否则将不记录您的作答结果！");
            oDialog.setPositiveButton("退出考试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            oDialog.setNegativeButton("交卷退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Guards the case where nothing was loaded, since calculateResult divides by
                    // the question count.
                    if (questions.isEmpty()) {
                        finish();
                    } else {
                        calculateAndSubmit();
                    }
                }
            });
            oDialog.show();
        }
    }

    /**
     * Gathers the question count, score, detail, answers as JSON, the planned duration in seconds
     * (180) and the elapsed seconds, then sends them.
     */
    private void calculateAndSubmit() {
        String examSum = "" + questions.size();
        Map<String, String> result = calculateResult();
        String score = result.get("score");
        String scoreDetail = result.get("scoreDetail");
        String reportContent = JsonUtil.toJson(answers);
        String examLength = examDuration + "";
        String actualDuration = "" + elapsedSeconds;
        // The report title matches the toolbar title, and reportType is always "3" from this
        // screen.
        submitReport(studyCourseId, "听力王", examSum, score, scoreDetail, reportContent, examLength, actualDuration, "3");
    }

    /**
     * Posts every value as a form parameter. The activity closes only on code "0"; any other code
     * shows the server message and leaves the exam open, so it can be submitted again.
     */
    private void submitReport(String studyCourseId, String reportTitle, String examSum, String score, String scoreDetail, String reportContent, String examDuration, String actualDuration, String reportType) {
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyLetter/saveReport"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("studyCourseId", studyCourseId)
                .params("reportTitle", reportTitle)
                .params("examSum", examSum)
                .params("score", score)
                .params("scoreDetail", scoreDetail)
                .params("reportContent", reportContent)
                .params("examDuration", examDuration)
                .params("actualDuration", actualDuration)
                .params("reportType", reportType)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            // Posts an EventBusEvent with code 62 and an empty payload, then
                            // closes.
                            EventBusUtil.post(new EventBusEvent<String>(62, ""));
                            finish();
                        }else{
                            ToastUtils.showShortToast(context, resp.getMsg());
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key, so back never closes the activity directly; the exit dialog
        // decides what happens.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
    }
}
