/*
 * Runs a timed word-meaning quiz. onCreate reads the "dateMap" intent extra, binds the views and
 * requests a word list from studyReadDDTest/start; a non-empty list starts the exam. Each word is
 * shown with up to four translation cards: a tap stores 1 (right) or 2 (wrong) in that word's
 * resultList slot, and a 90-second per-question timer stores 0 if nothing was chosen and moves on.
 * A whole-exam countdown of 60 seconds per word runs alongside, and its expiry, the last question
 * timing out or the submit button each lead to confirmSubmit. Once the first question is shown,
 * questionIndex points one past the question on screen, so handlers use slot questionIndex - 1.
 */
package cn.garvevel.phone.page.study_v4.read;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lzy.okgo.request.base.Request;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.exam.LookCardDialog;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import session.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 阅读DD水平测试页面
 */
public class StudyReadDDTest extends BaseActivity {

    // 加载数据的工具条
    private LoadDataLayout loadDataLayout;

    // 返回按钮
    private ImageButton backButton;
    // 查看工作卡按钮
    private ImageButton lookCardButton;
    // 进度条
    private ProgressBar progressBar;
    // 题号
    private TextView questionNumberText;
    // 单词
    private TextView questionText;
    // 发音按钮
    private ImageView listenImage;

    // 选项1
    private CardView option1Card;
    /**
     * The code labels of the option cards are only recoloured by this class; their text is never
     * set here.
     */
    private TextView option1CodeText;
    private TextView option1NameText;
    // 选项2
    private CardView option2Card;
    private TextView option2CodeText;
    private TextView option2NameText;
    // 选项3
    private CardView option3Card;
    private TextView option3CodeText;
    private TextView option3NameText;
    // 选项4
    private CardView option4Card;
    private TextView option4CodeText;
    private TextView option4NameText;

    // 定时器
    private TextView countDownText;

    // 按钮-下一题
    private LinearLayout nextLayout;
    /**
     * Label of nextLayout, which showNextQuestion switches to submit wording on the final
     * question.
     */
    private TextView nextText;

    //倒计时文本框
    private TextView questionCountDownText;

    // 记录数据
    // 上一页传递进来的数据
    private Map<String,Object> dateMap = new HashMap<>();
    // 加载到的考试相关的数据
    private Map<String,Object> examData = new HashMap<>();
    /**
     * Questions from the start request. Each entry needs a Double "id", a "wname", an "enAudio0"
     * and a "translateList" of at least four maps, each with a "translation" and a Double
     * "wordId".
     */
    private List<Map<String,Object>> wordList = new ArrayList<>();
    // 保存答题结果
    private List<Map<String,Object>> resultList = new ArrayList<>();
    // 当前单词
    private Map<String,Object> currentWord = new HashMap<>();
    // 当前题号
    private int questionIndex = 0;

    // 记录计时的时间（秒）
    private int remainingSeconds = 0;

    /**
     * Both Handlers use the no-argument constructor, which binds them to the looper of the thread
     * that creates the activity, so the runnables run there and can update views directly.
     */
    Handler countDownHandler = new Handler();
    /**
     * Whole-exam tick: it decrements remainingSeconds once a second and reschedules itself while
     * the value is zero or above. With 600 seconds set, the first tick shows 599, and the tick
     * that takes the value to -1 stops the loop.
     */
    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // 剩余时间-1秒
            remainingSeconds --;

            // 继续计时
            if (remainingSeconds >= 0) {
                // 每秒检测一下，放入到消息队列，1秒后继续执行
                countDownHandler.postDelayed(countDownRunnable,1000);
                countDownText.setText(""+ DateUtils.formatDuration(remainingSeconds));
            } else {
                // 终止计时
                countDownHandler.removeCallbacks(countDownRunnable);
                // 弹窗提示完成考试
                countDownText.setText("00:00:00");
                // This does not upload directly. If any slot still lacks a result, the user only
                // gets the leave-or-continue dialog; otherwise the result is sent.
                confirmSubmit();
            }
        }
    };

    // 单题计时
    // 每题限时（秒）
    private int questionTimeLimit = 90;
    // 记录计时的时间（秒）
    private int questionRemainingSeconds = 90;
    /**
     * questionRemainingSeconds is reset to questionTimeLimit for each new question. This Handler
     * is separate from countDownHandler, so clearing one timer leaves the other running.
     */
    Handler questionHandler = new Handler();
    /**
     * Per-question tick: the label counts from 89 down to 0, and the following tick, about 91
     * seconds after the question appeared, stops the loop. It then fills the current slot if
     * untouched and either advances or goes to submission.
     */
    Runnable questionRunnable = new Runnable() {
        @Override
        public void run() {
            // 剩余时间-1秒
            questionRemainingSeconds --;

            // 继续计时
            if (questionRemainingSeconds >= 0) {
                // 每秒检测一下，放入到消息队列，1秒后继续执行
                questionHandler.postDelayed(questionRunnable,1000);
                questionCountDownText.setText("("+questionRemainingSeconds+")");
            } else {
                // 终止计时
                questionHandler.removeCallbacks(questionRunnable);
                // 录入未做的答案
                Map<String,Object> result = resultList.get(questionIndex - 1);
                // An answered slot keeps its 1 or 2. Only a slot still without "res" becomes 0,
                // which countUnanswered then does not count as missing.
                Object res = result.get("res");
                if(res == null){
                    recordAnswer(questionIndex - 1, 0);
                }

                // questionIndex already points past the shown question, so it equals
                // wordList.size() only when the last question has timed out.
                if (questionIndex < wordList.size()) {
                    // 切换下一题
                    showNextQuestion();
                } else {
                    // 提交结果
                    confirmSubmit();
                }
            }
        }
    };

    /**
     * 提交考试结果到后台
     */
    private void submitResult() {

        // 学员id
        String studentId = UserSession.getInstance().getId() + "";
        //课程id
        String studyCourseId = ((int) (double) dateMap.get("studyCourseId")) + "";
        // 课程类型
        String courseTypeId = ((int) (double) dateMap.get("courseTypeId")) + "";
        // 书目id
        String textbookId = ((int) (double) dateMap.get("textbookId")) + "";
        // 试卷名称
        String examTitle = dateMap.get("courseName") + "";
        // 课程详情id
        String studyCourseInfoId = ((int) (double) dateMap.get("studyCourseInfoId")) + "";
        // 试题总数
        int examSum = wordList.size();

        // 得分计算
        Map<String, String> map = calculateScore();
        // The dateMap reads above unbox through a double cast, so these values must arrive as
        // Double objects; another type or a missing key throws. calculateScore reads every slot's
        // "res" as an int, which is why confirmSubmit only reaches this method when
        // countUnanswered is zero.
        String score = map.get("score");
        String scoreDetail = map.get("scoreDetail");

        // 内容详情（JSON字符串）
        String content = JsonUtil.toJson(resultList);
        // content is the whole resultList as JSON. For each question it holds the word "id" and
        // its "res" code, plus the chosen "trans" for wrong answers.
        Logger.d(content);
        // 根据考试的题数，算出总考试时间
        // 考试时间每题60秒
        int examDuration = wordList.size() * 60;
        // 实际考试时间 - 实际剩余时间
        int actualDuration = examDuration - remainingSeconds;
        // 是否最后一次考试
        int isLastExam = ((int) (double) examData.get("isLastExam"));

        // The request is tagged with the activity, which lets OkGo cancel it by tag. NO_CACHE
        // sends every submit to the network.
        Request request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl( "studyReadDDTest/saveResult")).tag(this);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);

        request.params("studentId", studentId);
        request.params("studyCourseId", studyCourseId);
        request.params("courseTypeId", courseTypeId);
        request.params("textbookId", textbookId);
        request.params("examTitle", examTitle);
        request.params("examSum", examSum);
        request.params("score", score);
        request.params("scoreDetail", scoreDetail);
        request.params("content", content);
        // The allowed time is 60 seconds per word. For 10 words examDuration is 600, and with 425
        // seconds left on the countdown actualDuration is 175.
        request.params("examDuration", examDuration);
        request.params("actualDuration", actualDuration);
        request.params("studyCourseInfoId", studyCourseInfoId);
        // Copied from the start response kept in examData; it must be a Double there or the cast
        // above throws.
        request.params("isLastExam", isLastExam);

        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {

                handleRequestError(null,response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                // Only code "0" counts as success. Any other code keeps the test open and shows
                // the server message.
                if ("0".equals(resp.getCode())) {

                    // 通知前置页面更改状态
                    Map<String,Object> params = new HashMap<>();
                    params.put("studyCourseId", dateMap.get("studyCourseId"));
                    params.put("bookName", dateMap.get("courseName"));
                    // Posts event type 56 with the course id and the course name under "bookName"
                    // before the activity finishes.
                    EventBusUtil.post(new EventBusEvent<>(56, params));

                    finish();
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }

    /**
     * 读取传递过来的参数
     */
    private void readIntentData() {
        // Replaces the empty default map with the launching intent's "dateMap" extra.
        // requestExamData and submitResult read their ids and the word count from it, so the extra
        // must be present.
        dateMap = (Map<String, Object>) getIntent().getSerializableExtra("dateMap");
    }

    /**
     * 统计未做的题数
     * @return
     */
    private int countUnanswered() {
        // Counts only slots with no "res" key at all. A slot set to 0 by a question timeout is not
        // counted, so a timed-out question does not block submission.
        int unanswerCount = 0;
        // 小结
        for (int i = 0; i < resultList.size(); i++) {
            // 未作答
            Object res = resultList.get(i).get("res");
            if(res == null){
                unanswerCount++;
            }
        }
        return unanswerCount;
    }

    /**
     * 根据考试结果计算得分
     * @return 得分结果
     */
    private Map<String, String> calculateScore() {
        // Tallies each res code. For example, 7 right, 2 wrong and 1 timed out of 10 words gives
        // score "70.0" and detail 正确：7 错误：2 未做：1.
        int rightCount = 0;
        int wrongCount = 0;
        int unanswerCount = 0;

        // 小结
        for (int i = 0; i < resultList.size(); i++) {
            Map<String, Object> result = resultList.get(i);
            // 作答结果
            int res = ((int) result.get("res"));
            // A slot without "res" would already have thrown on the unboxing cast above; callers
            // reach here only when every slot is filled.
            if (res == 0) {
                unanswerCount++;
            } else if (res == 1) {  // 0是未作答，1是正确，2是错误
                rightCount++;
            } else if (res == 2) {
                wrongCount++;
            }
        }

        // 得分与得分详情
        String score = (double) ((100 * rightCount) / wordList.size())+"";
        String scoreDetail = "正确：" + rightCount + " 错误：" + wrongCount + " 未做：" + unanswerCount;

        Map<String, String> map = new HashMap<>();
        map.put("score", score);
        map.put("scoreDetail", scoreDetail);
        return map;
    }

    /**
     * Returns all four cards to the grey background with black text. It runs at every new question
     * and before each highlight, so at most one card looks selected.
     */
    private void resetOptionColors() {
        //让所有选项恢复初始状态
        option1Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        option1CodeText.setTextColor(getResources().getColor(R.color.text_black));
        option1NameText.setTextColor(getResources().getColor(R.color.text_black));

        option2Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        option2CodeText.setTextColor(getResources().getColor(R.color.text_black));
        option2NameText.setTextColor(getResources().getColor(R.color.text_black));

        option3Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        option3CodeText.setTextColor(getResources().getColor(R.color.text_black));
        option3NameText.setTextColor(getResources().getColor(R.color.text_black));

        option4Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        option4CodeText.setTextColor(getResources().getColor(R.color.text_black));
        option4NameText.setTextColor(getResources().getColor(R.color.text_black));
    }

    /**
     * 获取状态栏控件
     * 设置系统状态栏适配颜色
     * 设置返回按钮
     * 显示右上角的【工作卡】
     */
    private void setupTopBar() {
        //获取状态栏
        View fakeStatusBar = findViewById(R.id.fake_status_bar);
        // This StatusBarUtil is the app's own class; the jaeger StatusBarUtil at the end of this
        // method sets the bar colour and light mode.
        StatusBarUtil.initFakeStatusBar(this, fakeStatusBar);

        //获取返回按钮控件
        backButton = findViewById(R.id.toBack);
        //返回按钮点击功能
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow and the hardware back key open the same dialog, which can leave
                // without sending anything.
                showExitDialog();
            }
        });

        //获取按钮控件
        lookCardButton = findViewById(R.id.toLookCard);
        //【工作卡】功能
        lookCardButton.setOnClickListener(new View.OnClickListener() {
            // The card dialog gets the wordList and questionIndex as they are at tap time; before
            // the data arrives, that is an empty list and index 0.
            @Override
            public void onClick(View view) {
                // 创建Dialog操作
                LookCardDialog dialog = new LookCardDialog(StudyReadDDTest.this, wordList, questionIndex, 3);
                //控制Dialog位置
                dialog.toggle(StudyReadDDTest.this.getWindow().getDecorView());
                //点击小题时关闭
                dialog.setOnSelectedListener(new LookCardDialog.ExamCardListener() {
                    @Override
                    public void onSelected(Map<String, Object> map) {
                        // Choosing an entry only closes the dialog; it does not jump to that
                        // question.
                        dialog.dismiss();
                    }
                });

            }
        });

        // 设置沉浸状态栏
        com.jaeger.library.StatusBarUtil.setColor(this, this.getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    /**
     * 判断选项是否正确
     * @param questionIndex 问题编号
     * @param op 选项编号（1、2、3、4）
     */
    private void recordAnswer(int questionIndex, Integer op) {
        // 取出当前题目
        Map<String, Object> question = wordList.get(questionIndex);
        // 获取对应的结果
        Map<String, Object> result = resultList.get(questionIndex);

        // op 0 or null stores res 0 and drops any translation left by an earlier wrong choice.
        if (op == null || op == 0) {
            result.put("res", 0);  // 没选择时记为未作答
            result.remove("trans");
            return;
        }

        // List对象
        List<Map<String,Object>> translateList = (List<Map<String, Object>>) question.get("translateList");
        // op is 1-based, so option 1 reads translateList index 0.
        Map<String,Object> answer = translateList.get(op - 1);

        //所选选项的单词id
        int wordId = (int) (double) answer.get("wordId");
        //问题的单词id
        int questionId = (int) (double) question.get("id");

        // The choice is correct when the chosen translation belongs to the asked word, meaning its
        // "wordId" equals the question "id". A later tap on another card overwrites the stored
        // result.
        if (questionId == wordId) {
            // true正确
            result.put("res", 1);
            // Removing "trans" here means a corrected wrong choice leaves no stale translation in
            // the uploaded content.
            result.remove("trans");
        } else {
            // false错误
            result.put("res", 2);
            // 答案的释义
            result.put("trans", answer.get("translation")+"");
        }
        Logger.d(resultList);
    }

    /**
     * 开始考试
     */
    private void startExam() {
        // 记录考试时间
        // 考试时间每题60秒
        int examSeconds = (wordList.size()) * 60;

        // 展示题目题
        // 第几题
        questionNumberText.setText((questionIndex + 1) + "/" + wordList.size());

        // 先停止时间倒计时
        countDownHandler.removeCallbacks(countDownRunnable);
        // 剩余时间设置为考试总时长
        remainingSeconds = examSeconds;
        // 每秒检测一下，放入到消息队列
        countDownHandler.postDelayed(countDownRunnable, 1000);

        // 下一题按钮点击事件
        nextLayout.setOnClickListener(new View.OnClickListener() {
            // Next advances only once the shown question's slot has a "res"; until then taps do
            // nothing. Taps that FastClickGuard reports as too fast are dropped first.
            @Override
            public void onClick(View view) {
                if (FastClickGuard.isFastClick()) {
                    return;
                }

                // 已做答
                Map<String,Object> result = resultList.get(questionIndex - 1);
                Object res = result.get("res");
                if(res != null){
                    // 切换下一题
                    showNextQuestion();
                }
            }
        });

        // 切换下一题
        showNextQuestion();

        // The slots are created after the first question is rendered. This order works because
        // showNextQuestion never reads resultList, and the first tap or timer tick comes later on
        // the same thread. Each slot starts with only the word id, so "res" stays absent until the
        // question is answered or times out.
        for(int i=0;i<wordList.size();i++){
            Map<String, Object> map = new HashMap<>();
            // 问题的单词id
            map.put("id", (int) (double) wordList.get(i).get("id"));
            resultList.add(map);
        }

    }

    /**
     * 加载数据
     */
    private void requestExamData(){
        // 一、加载进度条
        loadDataLayout.setStatus(LoadDataLayout.LOADING);

        // Asks for the textbook's word set, sending readCourseExamWordNum from the previous page
        // as the number of words wanted.
        Request request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl( "studyReadDDTest/start")).tag(this);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);

        // 书目id
        int textbookId = (int) (double) dateMap.get("textbookId");
        // 考试题量（由上一页传递过来）
        int readCourseExamWordNum = (int) (double) dateMap.get("readCourseExamWordNum");
        request.params("textbookId", textbookId+"");
        request.params("readCourseExamWordNum", readCourseExamWordNum+"");

        request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {

                //出错后界面显示加载失败
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                Logger.d(resp);
                if ("0".equals(resp.getCode())) {

                    Map<String, Object> data = resp.getData();
                    // An empty data map and an empty wordList are handled the same way: EMPTY
                    // status and a toast, and the exam never starts.
                    if(data == null || data.size() <= 0){
                        // 暂无数据
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                        ToastUtils.showShortToast(context,"暂无学习任务!");
                        return;
                    }

                    List<Map<String, Object>> wordList = (List<Map<String, Object>>) data.get("wordList");
                    if(wordList == null || wordList.size() <= 0){
                        // 暂无数据
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                        ToastUtils.showShortToast(context,"暂无学习任务!");
                    } else {
                        // 加载成功
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                        // Both fields are set before startExam, which reads wordList for the
                        // timers and result slots. examData is kept for isLastExam at submission.
                        StudyReadDDTest.this.examData = data;
                        StudyReadDDTest.this.wordList = wordList;

                        // 开始考试
                        StudyReadDDTest.this.startExam();
                    }

                } else {
                    // A non-"0" code shows the server message and the ERROR state, whose retry
                    // button calls requestExamData again.
                    ToastUtils.showShortToast(context, resp.getMsg());
                    // 加载失败
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    /**
     * 显示确认退出对话框
     */
    private void showExitDialog() {
        // Confirming finishes the activity with nothing sent. The negative button has no listener,
        // so it only closes the dialog, and both timers keep running throughout.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示：");
        builder.setMessage("您还未完成本课的学前测试，系统将不会记录其学习进度，请继续学习！");
        builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("继续学习", null);
        builder.show();
    }

    /**
     * 渲染下一题
     */
    private void showNextQuestion() {
        // Renders wordList[questionIndex] and sets progress to (questionIndex + 1) * 100 / size,
        // for example 3 * 100 / 8 = 37 for question 3 of 8. It then restarts the per-question
        // timer and ends by incrementing questionIndex. The guard covers calls before the list has
        // loaded.
        if (wordList == null || wordList.size() <= 0) {
            return;
        }

        // 清空标记
        resetOptionColors();

        // 取单词
        currentWord = wordList.get(questionIndex);
        // 更新进度条
        progressBar.setProgress((questionIndex + 1) * 100 / wordList.size());

        // 题目面板停止倒计时
        questionHandler.removeCallbacks(questionRunnable);
        // 每题限制时间
        questionRemainingSeconds = questionTimeLimit;
        // 每秒检测一下
        questionHandler.postDelayed(questionRunnable,1000);

        // 判断还有没有下一题
        if ((questionIndex + 1) < wordList.size()) {
            // Only the label changes here; the listener set in startExam still handles next.
            nextText.setText("下一题");
        } else {
            // On the final question, the next listener from startExam is replaced by this submit
            // listener, which then stays for the rest of the activity.
            nextText.setText("提交");
            // 按钮提交点击事件
            nextLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FastClickGuard.isFastClick()) {
                        return;
                    }

                    // 已做答
                    Map<String,Object> result = resultList.get(questionIndex - 1);
                    // As with next, submit reacts only once the final question has a result.
                    Object res = result.get("res");
                    if(res != null){
                        // 提交
                        confirmSubmit();
                    }

                }
            });
        }

        // 第几题
        questionNumberText.setText((questionIndex + 1) + "/" + wordList.size());

        //单词
        questionText.setText(currentWord.get("wname")+"");

        //点击发音图片播放音频的点击事件
        listenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentWord is read at tap time, so the button plays the word currently on
                // screen.
                playAudio(currentWord);
            }
        });

        //试题内容信息
        List<Map<String,Object>> translateList = (List<Map<String, Object>>) currentWord.get("translateList");
        // 第一个选项
        String option1 = translateList.get(0).get("translation") + "";
        //判断是否为空数据
        if (!TextUtils2.isBlank(option1)) {
            // All four translateList entries are read, so the list needs at least four. An entry
            // whose translation is blank hides its card.
            option1Card.setVisibility(View.VISIBLE);
            option1NameText.setText(option1);

            //这个选项的点击事件
            option1Card.setOnClickListener(new View.OnClickListener() {
                // Each card listener clears the others, turns itself green and records its 1-based
                // option number in slot questionIndex - 1, the question now on screen.
                @Override
                public void onClick(View view) {

                    //让所有选项恢复初始状态
                    resetOptionColors();

                    //改变选中的选项
                    option1Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                    option1CodeText.setTextColor(getResources().getColor(R.color.white));
                    option1NameText.setTextColor(getResources().getColor(R.color.white));

                    //记录当前答案是否选择正确
                    recordAnswer(questionIndex - 1, 1);
                }
            });
        } else {
            // A GONE card cannot be tapped, so the listener it kept from an earlier question does
            // not fire.
            option1Card.setVisibility(View.GONE);
        }

        // 第二个选项
        String option2 = translateList.get(1).get("translation") + "";
        //判断是否为空数据
        if (!TextUtils2.isBlank(option2)) {
            option2Card.setVisibility(View.VISIBLE);
            option2NameText.setText(option2);

            //这个选项的点击事件
            option2Card.setOnClickListener(new View.OnClickListener() {
                // Same as option 1, recording option number 2.
                @Override
                public void onClick(View view) {

                    //让所有选项恢复初始状态
                    resetOptionColors();

                    //改变选中的选项
                    option2Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                    option2CodeText.setTextColor(getResources().getColor(R.color.white));
                    option2NameText.setTextColor(getResources().getColor(R.color.white));

                    //记录当前答案是否选择正确
                    recordAnswer(questionIndex - 1, 2);
                }
            });
        } else {
            option2Card.setVisibility(View.GONE);
        }

        // 第三个选项
        String option3 = translateList.get(2).get("translation") + "";
        //判断是否为空数据
        if (!TextUtils2.isBlank(option3)) {
            option3Card.setVisibility(View.VISIBLE);
            option3NameText.setText(option3);

            //这个选项的点击事件
            option3Card.setOnClickListener(new View.OnClickListener() {
                // Same as option 1, recording option number 3.
                @Override
                public void onClick(View view) {

                    //让所有选项恢复初始状态
                    resetOptionColors();

                    //改变选中的选项
                    option3Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                    option3CodeText.setTextColor(getResources().getColor(R.color.white));
                    option3NameText.setTextColor(getResources().getColor(R.color.white));

                    //记录当前答案是否选择正确
                    recordAnswer(questionIndex - 1, 3);
                }
            });
        } else {
            option3Card.setVisibility(View.GONE);
        }

        // 第四个选项
        String option4 = translateList.get(3).get("translation") + "";
        //判断是否为空数据
        if (!TextUtils2.isBlank(option4)) {
            option4Card.setVisibility(View.VISIBLE);
            option4NameText.setText(option4);

            //这个选项的点击事件
            option4Card.setOnClickListener(new View.OnClickListener() {
                // Same as option 1, recording option number 4.
                @Override
                public void onClick(View view) {

                    //让所有选项恢复初始状态
                    resetOptionColors();

                    //改变选中的选项
                    option4Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                    option4CodeText.setTextColor(getResources().getColor(R.color.white));
                    option4NameText.setTextColor(getResources().getColor(R.color.white));

                    //记录当前答案是否选择正确
                    recordAnswer(questionIndex - 1, 4);
                }
            });
        } else {
            option4Card.setVisibility(View.GONE);
        }

        // 完成
        questionIndex++;
    }

    /**
     * 提交校验，如果有未做的题目，就提示
     */
    private void confirmSubmit() {

        // 校验提交条件
        int unanswered = countUnanswered();

        // Because countUnanswered ignores slots set to 0, timed-out questions pass. Any slot still
        // without a result only offers leaving, which finishes without uploading, or continuing.
        if (unanswered > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示：");
            builder.setMessage("您还未完成本课的DD水平测试，系统将不会记录其测试进度，请继续测试！");
            builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton("继续学习", null);
            builder.show();
        } else {
            // 提交考试结果
            submitResult();
        }
    }

    /**
     * 播放单词音频
     * @param question
     */
    private void playAudio(Map<String, Object> question) {
        // A null map does nothing. Otherwise the "enAudio0" path is URI-encoded and sent with
        // HttpConfig.userId as query parameters of the download/playMP3 endpoint.
        if (question != null) {
            // 要播放的音频地址
            String fileUrl = ApiEndpoints.buildApiUrl( "download/playMP3") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(question.get("enAudio0")));
            //调用对象播放
            AudioPlayer.getInstance().play(fileUrl);
            //播放监听事件，结束时改变图标
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    // A failed playback shows a toast and puts back the static play icon.
                    ToastUtils.showShortToast(StudyReadDDTest.this, "音频文件播放失败!");
                    listenImage.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    listenImage.setImageResource(R.mipmap.playbtn_02);
                }
            });

            // The button shows the animated drawable while the audio plays, and onStop or onError
            // restores the static icon. The cast requires play_anim_btn to be an
            // AnimationDrawable.
            listenImage.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable animationDrawable = (AnimationDrawable) listenImage.getDrawable();
            animationDrawable.start();
        }
    }

    /**
     * 初始化页面
     */
    private void initView() {
        //LoadDataLayout 加载数据的工具条
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {// 重试按钮逻辑
            @Override
            public void onRetry(View v, int requestCode) {// 加载失败后，点击重试按钮时会调用该方法
                // The retry button repeats the whole start request, reading dateMap again.
                requestExamData();// 再次加载数据
            }
        });

        // 进度条
        progressBar = findViewById(R.id.studyProgress);
        // 题号
        questionNumberText = findViewById(R.id.questionCodenNum);
        // 单词
        questionText = findViewById(R.id.question);
        // 发音按钮
        listenImage = findViewById(R.id.questionListen);

        // 选项1
        option1Card = findViewById(R.id.question01);
        option1CodeText = findViewById(R.id.question01Code);
        option1NameText = findViewById(R.id.question01Name);
        // 选项2
        option2Card = findViewById(R.id.question02);
        option2CodeText = findViewById(R.id.question02Code);
        option2NameText = findViewById(R.id.question02Name);
        // 选项3
        option3Card = findViewById(R.id.question03);
        option3CodeText = findViewById(R.id.question03Code);
        option3NameText = findViewById(R.id.question03Name);
        // 选项4
        option4Card = findViewById(R.id.question04);
        option4CodeText = findViewById(R.id.question04Code);
        option4NameText = findViewById(R.id.question04Name);

        // 定时器
        countDownText = findViewById(R.id.countDown);

        // 按钮-下一题
        nextLayout = findViewById(R.id.toNext);
        nextText = findViewById(R.id.toNextMsg);

        //题目倒计时文本框
        questionCountDownText = findViewById(R.id.countDownQuestion);
    }

    /**
     * 页面初始化
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupTopBar and initView look up their views.
        // readIntentData must run before requestExamData, which reads textbookId and
        // readCourseExamWordNum from dateMap.
        setContentView(R.layout.study_read_ddtest_v4);

        // 读取传递过来的参数
        readIntentData();

        // 设置状态栏
        setupTopBar();

        //初始化页面
        initView();

        // 加载数据
        requestExamData();
    }

    /**
     * Pending ticks are removed, so neither runnable fires after the activity is destroyed and
     * opens a dialog or starts a submit.
     */
    @Override
    protected void onDestroy() {
        // 取消倒计时
        countDownHandler.removeCallbacks(countDownRunnable);
        // 取消题目倒计时
        questionHandler.removeCallbacks(questionRunnable);

        super.onDestroy();
    }

    /**
     * The back key is consumed and routed to the exit dialog; other keys keep their default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听返回按键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
