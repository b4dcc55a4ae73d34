/*
 * Runs a timed listening exam: each question plays an audio clip and the learner types the
 * lowercase letters heard. The question list comes from the server. Each question is copied into a
 * matching exam item that holds the expected answer and, later, the typed one. Questions are shown
 * one at a time, and each answer is stored before the next appears. Two main-thread handlers tick
 * each second, one counting down the time limit and one counting elapsed time. After the last
 * answer, when time runs out, or when the user hands in on exit, a score is computed and posted as
 * a report, and the screen closes once the server accepts it.
 */
package cn.garvevel.phone.page.study_v4.letter.exam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.inputmethodservice.Keyboard;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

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
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.SpanUtils;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.jaeger.library.StatusBarUtil;
import com.safekeyboard.SafeKeyboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Exam state lives in fields shared by the click listeners, the audio listener and the two timer
 * runnables, which all run on the main thread through the handlers and views created here.
 */
public class StudyLetterExamMemoryActivity extends BaseActivity {

    private Typeface typeface;
    private ImageButton backButton, lookCardButton;
    private TextView titleText;
    private LoadDataLayout loadDataLayout;
    private TextView countDownView;
    private View shelterView;
    private ProgressBar progressBar;
    private SafeKeyboard keyboard;
    private EditText answerEdit;
    private TextView questionTitleView, questionView;
    private ImageView listenImage;
    private Button nextButton;


    /**
     * Read from the launching intent and sent unchanged with the report; it is null if the extra
     * was not supplied.
     */
    private String studyCourseId;
    //考试时长(S)
    private int totalSeconds = 180;
    //题目
    private List<Map<String, Object>> questions = new ArrayList<>();
    //考试项目
    private List<Map<String, Object>> examItems = new ArrayList<>();
    //当前处理的题
    private Map<String, Object> currentItem = new HashMap<>();
    /**
     * showQuestion reads the question at this index and then increments it, so while a question is
     * on screen this holds its 1-based position; saveAnswer and the catalog window both receive
     * that value.
     */
    private int currentIndex = 0;//当前题目
    /**
     * Set to totalSeconds when the exam starts and lowered once per countdown tick; the exam ends
     * when it drops below zero.
     */
    private int remainingSeconds = 0;//剩余时长(S)


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_letter_exam_memory_v4);

        typeface = SpanUtils.getTypeface(this);

        // initView must run before initKeyboard, which binds the keyboard to answerEdit; listeners
        // set in initToolbar only touch views such as shelterView when clicked, after initView has
        // assigned them.
        readIntent();//读取意图
        initToolbar();//初始化工具栏
        initView();//初始化View
        initKeyboard();

        loadExamList();//查询考题
    }

    @Override
    protected void onDestroy() {
        // Removing both pending runnables stops the timers from firing into a destroyed activity,
        // where the countdown could still submit a report or call finish.
        countDownHandler.removeCallbacks(countDownRunnable);
        elapsedHandler.removeCallbacks(elapsedRunnable);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and sent to the same confirmation dialog as the toolbar button, so
        // pressing it does not close the screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * 查询考题
     * */
    private void loadExamList() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);//加载中
        // The request uses no cache, so every first load or retry asks the server for a fresh
        // list.
        com.lzy.okgo.request.PostRequest<Resp<List<Map<String, Object>>>> request = com.lzy.okgo.OkGo.<Resp<List<Map<String, Object>>>>post(ApiEndpoints.buildApiUrl("studyLetter/examList"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(this) {
            @Override
            public void onError(Response<Resp<List<Map<String, Object>>>> response) {
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> resp = response.body();
                // Code "0" means success; a null or empty list only shows a toast and leaves the
                // layout status unchanged, so no exam or timer is started.
                if ("0".equals(resp.getCode())) {
                    List<Map<String, Object>> dataList = resp.getData();
                    if (dataList != null && dataList.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);//加载成功
                        setupExam(dataList);
                    } else
                        ToastUtils.showShortToast(context, "暂无学习任务!");
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);//加载失败
                }
            }
        });
    }


    /*
     * 设置考试
     * */
    private void setupExam(List<Map<String, Object>> dateList) {
        //开始考试
        remainingSeconds = totalSeconds;
        // Both timers first fire one second after the list arrives, so the exam clock starts here
        // rather than when the screen opens.
        countDownHandler.postDelayed(countDownRunnable, 1000);
        elapsedHandler.postDelayed(elapsedRunnable, 1000);

        questions = dateList;
        int questionId;
        Map<String, Object> dateItem;
        for (int i = 0; i < questions.size(); i++) {
            dateItem = new HashMap<>();
            // JSON numbers arrive as Double, so the id is unboxed and truncated to int before
            // being stored as text, e.g. 12.0 becomes "12".
            questionId = (int) (double) (Double) questions.get(i).get("id");
            dateItem.put("id", "" + questionId);//问题id
            // Each exam item sits at the same index as its question; saveAnswer later adds
            // writeWord to it and buildScore compares that with realWord.
            dateItem.put("realWord", questions.get(i).get("lowerName"));//正确答案

            examItems.add(dateItem);//考试项目
        }
        questionTitleView.setText("一、听声音，根据听到的内容, 写出对应的小写字母。 每题发音一次");
        // Only the 26 lowercase letters are accepted, matching the lowercase names used as correct
        // answers; capitals, digits and other characters are dropped.
        answerEdit.setKeyListener(new NumberKeyListener() {
            @Override
            @NonNull
            protected char[] getAcceptedChars() {
                return "qwertyuioplkjhgfdsazxcvbnm".toCharArray();
            }

            @Override
            public int getInputType() {
                return android.text.InputType.TYPE_CLASS_TEXT;
            }
        });
        showQuestion();
    }

    /*
     * 显示下一题
     * */
    private void showQuestion() {
        if (questions != null && questions.size() > 0) {
            currentItem = questions.get(currentIndex);


            // Progress counts the question being shown, e.g. the 3rd of 8 gives 3 * 100 / 8 = 37
            // with integer division, and the last question gives 100.
            int cp = (currentIndex + 1) * 100 / questions.size();
            progressBar.setProgress(cp);

            if (currentIndex + 1 < questions.size()) {//如果不是最后一题
                nextButton.setText("下一题");
                // Both labels lead to submitAnswer, which compares currentIndex with the question
                // count to decide between the next question and the report.
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitAnswer();
                    }
                });
            } else {//如果是最后一题
                nextButton.setText("提交");
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitAnswer();
                    }
                });
            }

            listenImage.setVisibility(View.VISIBLE);

            questionView.setText((currentIndex + 1) + "、");
            // The stored audio path is URL-encoded and sent with the user id as query parameters
            // of the media download endpoint.
            final String audioUrl = ApiEndpoints.buildApiUrl("download/media") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(currentItem.get("audio")));

            // The flag is true unless this question's clip has already played to its end (onStop
            // in playAudio sets isPlayEnd), and a finished clip is shown grey with no click
            // listener.
            boolean isPlayed = currentItem.get("isPlayEnd") != null ? !(boolean) currentItem.get("isPlayEnd") : true;//是否未播放
            if (isPlayed) {//如果没播放过
                listenImage.setImageResource(R.mipmap.playbtn_02);
                listenImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playAudio(listenImage, audioUrl);
                    }
                });
            } else {
                listenImage.setImageResource(R.mipmap.playbtn_gray);
                listenImage.setOnClickListener(null);
            }

            // Clearing drops the previous question's text so it cannot be submitted again as this
            // question's answer.
            answerEdit.setText("");//清空答案

            if (keyboard != null) {
                keyboard.showKeyboard(answerEdit);//弹出键盘
            }


            // Incrementing last leaves currentIndex one past the shown question's list index;
            // submitAnswer relies on this when saving to index - 1 and when checking whether
            // questions remain.
            currentIndex += 1;
        }
    }

    /*
     * 播放音频
     * */
    private void playAudio(final ImageView imageView, String urlStr) {
        if (!TextUtils2.isEmpty(urlStr)) {

            //语音播放
            AudioPlayer.getInstance().play(urlStr);
            // The listener is set after play starts and replaces any earlier one; onStop marks the
            // question that was current when playback started.
            final Map<String, Object> playingItem = currentItem;
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(StudyLetterExamMemoryActivity.this, "音频文件播放失败!");
                    imageView.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    // currentItem changes if the user moves on before the clip ends; the shared
                    // icon is greyed only when the same question is still on screen, so a later
                    // question's play button is not disabled.
                    if (playingItem == currentItem) {
                        imageView.setImageResource(R.mipmap.playbtn_gray);
                        imageView.setOnClickListener(null);
                    }

                    // The flag is written to the captured question map in every case, because it
                    // belongs to that question and not to the view.
                    playingItem.put("isPlayEnd", true);
                }
            });

            //播放动画
            imageView.setImageResource(R.drawable.play_anim_btn);
            // The cast works because play_anim_btn is set as the image just before; the animation
            // runs until onStop or onError replaces the image.
            AnimationDrawable ad = (AnimationDrawable) imageView.getDrawable();
            ad.start();//开始播放
        }
    }

    /*
     * 检查所有题目是否已经回答完整
     * */
    private int countUnanswered() {
        // An item counts as answered as soon as writeWord exists, whatever its content; with no
        // items loaded this returns 0.
        int un = 0;
        for (int i = 0; i < examItems.size(); i++) {
            //检查回答是否完整
            if (examItems.get(i).get("writeWord") == null) {
                un += 1;
            }
        }
        return un;
    }

    /*
     * 提交答案
     * */
    private void submitAnswer() {
        // Skipping rapid repeat taps keeps one click from saving and advancing twice.
        if (FastClickGuard.isFastClick()) {
            return;
        }

        String answer = answerEdit.getText().toString();
        // Empty input is rejected, so every stored writeWord is a non-empty string.
        if (!TextUtils2.isEmpty(answer)) {
            // currentIndex is already the 1-based position of the shown question, e.g. 1 while the
            // first question is displayed.
            saveAnswer(currentIndex, answer);//保存答案

            // When currentIndex equals the question count, the answer just saved was for the last
            // question.
            if (currentIndex < questions.size()) {//如果没答完
                showQuestion();
            } else {//如果已经答完
                submitReport();//提交考试报告
            }
        } else {
            ToastUtils.showShortToast(this, "请先完成答题！");
        }
    }

    /*
     * 提交报告
     * */
    private void submitReport() {
        //试题数量
        String examSum = "" + questions.size();
        //获取分数
        Map<String, String> score = buildScore();
        //分数
        String scoreStr = score.get("score");
        //报告详情
        String reportDetail = score.get("scoreDetail");
        //报告内容
        String reportContent = JsonUtil.toJson(examItems);

        //试题时长
        String examLength = "" + totalSeconds;
        //实际时长
        String actualLength = "" + elapsedSeconds;

        //提交考试记录
        com.lzy.okgo.request.PostRequest<Resp<Map<String, Object>>> request = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyLetter/saveReport"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("studyCourseId", studyCourseId)
                .params("reportTitle", "智学堂")
                .params("examSum", examSum)
                .params("score", scoreStr)
                .params("scoreDetail", reportDetail)
                .params("reportContent", reportContent)
                .params("examDuration", examLength)
                .params("actualDuration", actualLength)
                .params("reportType", "6");
        // On success, event code 62 with an empty payload is posted to subscribers and the screen
        // closes; on a non-zero code only the server message is shown and the screen stays open.
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    EventBusUtil.post(new EventBusEvent<>(62, ""));
                    finish();
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }

    /*
     * 保存答案
     * */
    private void saveAnswer(int index, String writeWord) {
        // index is 1-based, so 1 writes the first item; saving again for the same index overwrites
        // the earlier answer.
        examItems.get(index - 1).put("writeWord", writeWord);
        Logger.d(examItems);
    }

    /**
     * Classifies each item as right (exact, case-sensitive match), wrong or not done, and returns
     * the score and a readable tally under the keys "score" and "scoreDetail".
     */
    private Map<String, String> buildScore() {
        //试题分数
        int right = 0,
                error = 0,
                uncomplete = 0;
        String realWord;
        Object writeWord;

        for (int i = 0; i < examItems.size(); i++) {
            // Concatenating with "" turns the stored answer into a String so equals can compare it
            // with the typed text.
            realWord = "" + examItems.get(i).get("realWord");
            writeWord = examItems.get(i).get("writeWord");

            if (writeWord == null) {//未做完
                uncomplete += 1;
            } else {
                if (realWord.equals(writeWord)) {
                    right += 1;
                } else {
                    error += 1;
                }
            }
        }

        // The division is done on ints before widening, so the score is truncated, e.g. 7 right of
        // 9 gives 700 / 9 = 77 and the string "77.0".
        double score = right * 100 / examItems.size();
        String scoreStr = "" + score;//分数

        String scoreDetail = "正确：" + right + " 错误：" + error + " 未做：" + uncomplete;

        Map<String, String> map = new HashMap<>();
        map.put("score", scoreStr);
        map.put("scoreDetail", scoreDetail);

        return map;
    }

    private void initKeyboard() {
        // The keyboard is built from the placeholder layout, the keyboard container and letter
        // layouts, and the root view, and is bound to answerEdit.
        View rootView = findViewById(R.id.main_root);


        //键盘占位的LinearLayout
        LinearLayout keyboardPlaceHolder = (LinearLayout) findViewById(R.id.keyboardPlace);

        keyboard = new SafeKeyboard(this,
                keyboardPlaceHolder,
                R.layout.keyboard_containor,
                R.id.safeKeyboardLetter,
                rootView,
                answerEdit
        );

        keyboard.registerEditText(answerEdit);
        keyboard.setKeyActionListener(new SafeKeyboard.KeyActionListener() {
            @Override
            public void onKey(int primaryCode, int[] keyCodes,
                          EditText mCurrentEditText) {
                // Only the done key is handled here; it goes through submitAnswer, so the
                // fast-click guard and empty-answer check apply as they do for the button.
                if (primaryCode == Keyboard.KEYCODE_DONE) {
                    submitAnswer();
                }
            }
        });

        // The field is made focusable and focused before the keyboard is shown so that typed keys
        // go into it.
        answerEdit.setFocusable(true);
        answerEdit.setFocusableInTouchMode(true);
        answerEdit.requestFocus();
        keyboard.showKeyboard(answerEdit);
    }

    public void dismissKeyboard() {
        boolean c = keyboard.isKeyboardShown(false);
        if (c) {
            keyboard.hideKeyboard();
        }
    }

    private void initToolbar() {
        //返回按钮-----------------------------------------
        backButton = (ImageButton) findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        //标题-----------------------------------------
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText("智学堂");

        //摘取卡片按钮-----------------------------------------
        lookCardButton = (ImageButton) findViewById(R.id.toLookCard);
        // The catalog window receives the live questions list and the current 1-based position, so
        // it reflects how far the exam has progressed when opened.
        lookCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开学生试卷目录
                ExamCatalogWindow ecw = new ExamCatalogWindow(
                        StudyLetterExamMemoryActivity.this,
                        questions,
                        currentIndex,
                        6);
                ecw.setDismissListener(new ExamCatalogWindow.DismissListener() {
                    @Override
                    public void onDismiss(boolean isShowing) {
                        // The shelter background is shown while the window is open and hidden
                        // again when it closes.
                        if (isShowing)
                            shelterView.setVisibility(View.VISIBLE);
                        else
                            shelterView.setVisibility(View.GONE);
                    }
                });
                ecw.toggle(StudyLetterExamMemoryActivity.this.getWindow().getDecorView());
            }
        });

        //设置状态栏颜色
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        // With the status bar set to white, light mode switches its icons to a dark colour so they
        // stay visible.
        StatusBarUtil.setLightMode(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {

    }

    private void confirmExit() {
        // This is also reached before the list has loaded: with no items countUnanswered returns
        // 0, so the else branch applies and its hand-in button checks for that case.
        if (countUnanswered() > 0) {
            //检测题目是否已经回答完整
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示：");
            // The count is computed again for the message; it matches the check above because
            // nothing changes in between.
            builder.setMessage("您还有 " + countUnanswered() + " 题未做完!\n您确定要退出考试吗？\n退出考试则将不记录您的作答结果！");
            builder.setPositiveButton("退出考试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            // A null listener only dismisses the dialog, leaving the exam and timers running.
            builder.setNegativeButton("继续答题", null);
            builder.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示：");
            builder.setMessage("您的考题已经作答完毕!\n请先交卷再退出考试，否则将不记录您的作答结果！");
            builder.setPositiveButton("退出考试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton("交卷退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With no items loaded there is nothing to report, so the screen just closes;
                    // otherwise finish happens only after the report is accepted.
                    if (examItems.isEmpty()) {
                        finish();
                    } else {
                        submitReport();
                    }
                }
            });
            builder.show();
        }
    }

    private void readIntent() {
        studyCourseId = getIntent().getStringExtra("studyCourseId");//学习流程id
    }

    private void initView() {
        //加载状态布局
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        // Retry repeats the full list request and, on success, starts the exam through setupExam.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                loadExamList();
            }
        });
        //阴影背景
        shelterView = findViewById(R.id.shelterBg);


        //剩余时间-----------------------------------------
        countDownView = (TextView) findViewById(R.id.countDown);
        //摘取卡片按钮-----------------------------------------
        lookCardButton = (ImageButton) findViewById(R.id.toLookCard);

        //考题进度条
        progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        //答案输入框
        answerEdit = (EditText) findViewById(R.id.questionAnswer);

        questionTitleView = (TextView) findViewById(R.id.questionTitle);
        questionView = (TextView) findViewById(R.id.question);
        //问题音频图标
        listenImage = (ImageView) findViewById(R.id.questionListen);
        //下一题按钮
        nextButton = (Button) findViewById(R.id.toNext);
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    /***********************考试定时器*************************/
    Handler countDownHandler = new Handler();
    /**
     * Decrements before checking, so starting from 180 the display reaches 0 on the 180th tick and
     * the time-up branch runs on the 181st, when the value is -1.
     */
    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            remainingSeconds -= 1;
            if (remainingSeconds >= 0) {
                // Rescheduling only while time remains makes this a one-second tick that stops
                // itself at the end.
                countDownHandler.postDelayed(countDownRunnable, 1000);
                countDownView.setText(DateUtils.formatDuration(remainingSeconds));
            } else {//考试完成
                countDownHandler.removeCallbacks(countDownRunnable);
                countDownView.setText("00:00");



                // If at least one answer was saved, the partial exam is reported with the rest
                // counted as not done; with none saved, the screen closes without a report.
                if (countUnanswered() < examItems.size()) {//如果做了一点题
                    submitReport();
                } else {//如果没做题直接退出
                    finish();
                }
            }
        }
    };


    /**
     * Starts at 1 and gains one per tick, so after n ticks it reads n + 1; submitReport sends this
     * value as actualDuration.
     */
    private int elapsedSeconds = 1;

    /***********************实际作答时间*************************/
    Handler elapsedHandler = new Handler();
    /**
     * Reschedules itself every time, so it keeps counting through the report request until
     * onDestroy removes it.
     */
    Runnable elapsedRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds += 1;

            elapsedHandler.postDelayed(elapsedRunnable, 1000);
        }
    };
}
