/*
 * Runs a timed quiz that shows each English word fetched from the server with four translation
 * options, and counts the learner right when the chosen option's wordId equals the word's id.
 * loadWords fetches the list. startStudy starts a whole-session countdown and builds one answer
 * record per word. showCurrentWord draws a word, restarts the per-question timer and then advances
 * currentIndex, so after the first display currentIndex - 1 names the word on screen. A tap on an
 * option goes through showAnswerResult into recordAnswer. The next button or the per-question
 * timeout calls submitAnswerAndNext, which posts the choice and shows the next word; after the
 * last word, submitReport sends the scored summary and closes the screen. The words, answers and
 * currentIndex fields are shared by all these callbacks, which run on the main thread.
 */
package cn.garvevel.phone.page.study_v4.read.plan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.exam.LookCardDialog;
import cn.garvevel.phone.ui.AliFontIconView;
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
 * 英语课词汇-单词选中文释义
 */
public class StudyReadWordEn extends BaseActivity {

    //学习计划Id
    public String planId;
    //当前课Id
    public String lessonId;
    //学习类Id
    public String studyCourseId;
    //当前码书名称
    public String bookName;
    //当前计划内容
    private Map<String, Object> studyPlan;

    //加载状态布局
    private LoadDataLayout loadDataLayout;
    /**
     * The back button opens the exit confirmation, and the card button opens LookCardDialog over
     * the whole word list.
     */
    private ImageButton backButton, lookCardButton;
    //题目进度条
    private ProgressBar progressBar;
    //题目中间编号
    private TextView questionNumText;
    //题目中间内容
    private TextView questionText;
    //选项一
    private CardView option1Card;
    /**
     * Each option is a card with a name text for the translation, a code text and a result icon.
     * Option group n shows translateList entry n - 1, and resetOptionStyles and showAnswerResult
     * style the four groups the same way.
     */
    private TextView option1Name;
    private TextView option1Code;
    private AliFontIconView option1Result;
    //选项二
    private CardView option2Card;
    private TextView option2Name;
    private TextView option2Code;
    private AliFontIconView option2Result;
    //选项三
    private CardView option3Card;
    private TextView option3Name;
    private TextView option3Code;
    private AliFontIconView option3Result;
    //选项四
    private CardView option4Card;
    private TextView option4Name;
    private TextView option4Code;
    private AliFontIconView option4Result;
    //倒计时文字
    private TextView countDownText;
    //下一题区域
    private LinearLayout nextLayout;
    //下一题文字
    private TextView nextMsgText;
    //默认30秒
    private int secondsPerWord = 30;
    //每个单词信息
    private List<Map<String, Object>> words = new ArrayList<>();
    //每个单词的回答信息
    private List<Map<String, Object>> answers = new ArrayList<>();
    //当前题目
    private Map<String, Object> currentWord = new HashMap<String, Object>();
    //当前题目编号
    private int currentIndex = 0;
    //总计数由单词数决定
    private int remainingSeconds = 0;
    //题目倒计时提示文字
    private TextView questionCountDownText;

    //总倒计时
    Handler countDownHandler = new Handler();
    //总倒计时
    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // The value is decremented before it is checked, so the first tick, one second after
            // startStudy, already shows the total minus one. With 10 words it shows 299 down to 0,
            // and the next tick takes remainingSeconds to -1, which submitReport later sees when
            // it computes actualDuration.
            remainingSeconds--;
            if(remainingSeconds >= 0) {
                countDownHandler.postDelayed(this, 1000);

                //更新倒计时时间
                countDownText.setText(""+ DateUtils.formatDuration(remainingSeconds));
            }else{
                // Running out only stops this display and writes zeros; it does not end the
                // session, which still advances word by word.
                countDownHandler.removeCallbacks(this);
                countDownText.setText("00:00:00");
            }
        }
    };

    //每题倒计时秒数
    private int totalSeconds = secondsPerWord;
    //每个题目剩余秒
    private int questionSeconds = totalSeconds;

    //题目倒计时总监听
    Handler questionHandler = new Handler();
    //题目倒计时总监听
    Runnable questionRunnable = new Runnable() {
        @Override
        public void run() {
            // questionSeconds counts down from totalSeconds, which was copied from secondsPerWord
            // when the fields were initialised. With the default 30, the label goes from 29 to 0,
            // and the timeout branch runs on the 31st tick with questionSeconds at -1.
            questionSeconds--;
            if(questionSeconds >= 0) {
                questionHandler.postDelayed(this, 1000);

                //更新倒计时时间
                questionCountDownText.setText("(" + questionSeconds + ")");
            }else{
                questionHandler.removeCallbacks(this);

                //时间结束默认跳到下一题
                Map<String, Object> r = answers.get(currentIndex - 1);
                // currentIndex - 1 is the word on screen because showCurrentWord advances
                // currentIndex after drawing it. An unanswered word is recorded as 0, so it counts
                // as not done and its selectWordId becomes 0, which makes submitAnswerAndNext skip
                // the per-word request. A word that was already answered keeps its result.
                if (r.get("res") == null) {
                    recordAnswer(currentIndex - 1, 0);
                }
                // The quiz moves on whether or not next was pressed, so every word has res set
                // before it is left and before the report is built.
                submitAnswerAndNext();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_read_word_en_v4);

        // The order matters: the intent fields and view fields must be set before loadWords, whose
        // request and callbacks read planId, loadDataLayout and the option views. The timers start
        // only once the words arrive.
        loadIntentData();
        initButtons();
        initView();
        loadWords();
    }

    /**
     * 加载界面传递的数据内容
     */
    private void loadIntentData() {
        // These values are sent back in requests and in the refresh event. studyCourseId must be a
        // numeric string, because the success and -1 paths parse it with Double.parseDouble.
        planId = getIntent().getStringExtra("planId");
        lessonId = getIntent().getStringExtra("lessonId");
        studyCourseId = getIntent().getStringExtra("studyCourseId");
        bookName = getIntent().getStringExtra("bookName");
        // studyPlan must carry readSelectId as a Double, which is cast to int, and bookmark. Both
        // are read when the per-word results and the final report are posted.
        studyPlan = (Map<String, Object>) getIntent().getSerializableExtra("studyPlan");
    }

    /**
     * 最终答题完提交服务器并返回首页
     */
    private void submitReport() {
        // Both timers are stopped first, so nothing ticks and the question timeout cannot call
        // submitAnswerAndNext again while the report is in flight or after a failed submit.
        countDownHandler.removeCallbacks(countDownRunnable);
        questionHandler.removeCallbacks(questionRunnable);

        // readSelectId is held as a Double, so it is cast to int before it becomes text; for
        // example, 12.0 becomes "12".
        String readSelectId = "" + (int) ((double) studyPlan.get("readSelectId"));
        String bookmark = "" + studyPlan.get("bookmark");
        String studentId = "" + UserSession.getInstance().getId();
        //总题数
        int examSum = words.size();
        //包含得分和得分明细
        Map<String, String> scoreInfo = computeScore();
        // computeScore unboxes res from every answer record. This holds here because a word is
        // only left after recordAnswer has run for it, either by a choice or by the timeout's 0.
        String score = scoreInfo.get("score");
        String scoreDetail = scoreInfo.get("scoreDetail");
        //考试时长
        int examDuration = words.size() * secondsPerWord;
        //实际用时
        int actualDuration = examDuration - remainingSeconds;

        // examDuration matches the countdown total set in startStudy, so actualDuration is the
        // time elapsed. For example, 10 words give 300, and with remainingSeconds at 120 the
        // learner used 180. If the countdown ran out, remainingSeconds is -1 and actualDuration
        // becomes 301. reportContent is the answers list as JSON, one record per word with id, res
        // and, for wrong picks, trans.
        String reportContent = JsonUtil.toJson(answers);
        Logger.d("提交报告：" + reportContent);

        String reportApi = ApiEndpoints.buildApiUrl("studyReadWord/saveWordEn");
        // The request is tagged with this activity and set to NO_CACHE, so the reply comes from
        // the server rather than a stored response.
        Request httpRequest = (PostRequest) com.lzy.okgo.OkGo.post(reportApi).tag(this);
        httpRequest.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        httpRequest.params("readSelectId", readSelectId);
        httpRequest.params("studentId", studentId);
        httpRequest.params("studyCourseId", studyCourseId);
        httpRequest.params("lessonId", lessonId);
        httpRequest.params("studyPlanId", planId);
        // studyType 5 is sent both with this report and with each per-word update in
        // submitAnswerAndNext.
        httpRequest.params("studyType", 5);
        httpRequest.params("examSum", examSum);
        httpRequest.params("score", score);
        httpRequest.params("scoreDetail", scoreDetail);
        httpRequest.params("examDuration", examDuration);
        httpRequest.params("actualDuration", actualDuration);
        httpRequest.params("reportTitle", bookmark);
        httpRequest.params("reportContent", reportContent);
        httpRequest.execute(new DialogCallback<Resp<Map<String, Object>>>(StudyReadWordEn.this) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                // handleRequestError receives null in place of a load layout here, so the quiz
                // screen is not switched to a load state, and both timers are already stopped.
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                String code = resp.getCode();
                // Codes "0" and "200" are handled the same way. An event with code 56 is posted,
                // carrying the course id as a Double, the book name and the plan id, and then the
                // screen closes. Any other code only shows the server message and leaves the
                // screen open.
                if ("0".equals(code)) {
                    //通知刷新计划和课
                    Map<String, Object> eventBusContent = new HashMap<>();
                    eventBusContent.put("studyCourseId", Double.parseDouble(studyCourseId));
                    eventBusContent.put("bookName", bookName);
                    eventBusContent.put("planId", planId);
                    EventBusEvent<Map<String, Object>> event = new EventBusEvent<Map<String, Object>>(56, eventBusContent);
                    EventBusUtil.post(event);

                    //答完提交后返回学习计划部分
                    StudyReadWordEn.this.finish();
                } else if ("200".equals(code)) {
                    //通知刷新计划和课
                    Map<String, Object> eventBusContent = new HashMap<>();
                    eventBusContent.put("studyCourseId", Double.parseDouble(studyCourseId));
                    eventBusContent.put("bookName", bookName);
                    eventBusContent.put("planId", planId);
                    EventBusEvent<Map<String, Object>> event = new EventBusEvent<Map<String, Object>>(56, eventBusContent);
                    EventBusUtil.post(event);

                    //答完提交后返回学习计划部分
                    StudyReadWordEn.this.finish();
                } else {
                    ToastUtils.showShortToast(app, resp.getMsg());
                }
            }
        });
    }

    /**
     * 根据最终结果推算得分和得分明细
     *
     * @return 包含得分和得分明细两个字段
     */
    private Map<String, String> computeScore() {
        //正确个数
        int rightSum = 0;
        //错误个数
        int errorSum = 0;
        //未做个数
        int notDoSum = 0;

        // Each record's res is an Integer put by recordAnswer, and the cast unboxes it, so every
        // record must already hold res when this runs. Values 0, 1 and 2 are tallied, and any
        // other value is counted nowhere.
        for (int i = 0; i < answers.size(); i++) {
            Map<String, Object> r = answers.get(i);
            int res = (int) r.get("res");
            //0为未做，1为正确，2为错误
            if (res == 0) {
                notDoSum++;
            } else if (res == 1) {
                rightSum++;
            } else if (res == 2) {
                errorSum++;
            }
        }

        //得分
        double score = rightSum * 100 / words.size();

        //得分明细存入一个字符串中
        StringBuilder scoreDetail = new StringBuilder();
        // The score above multiplies and divides as ints before widening to double. So 7 right out
        // of 9 words gives 700 / 9 = 77, stored as the string "77.0". words is non-empty here
        // because loadWords starts a session only for a non-empty list.
        scoreDetail.append("正确：").append(rightSum).append(" ").append("错误：").append(errorSum).append(" ").append("未做：").append(notDoSum);

        Map<String, String> scoreInfo = new HashMap<String, String>();
        scoreInfo.put("score", "" + score);
        scoreInfo.put("scoreDetail", scoreDetail.toString());

        return scoreInfo;
    }

    /**
     * 还原所有选项样式
     */
    private void resetOptionStyles() {
        //选项卡
        option1Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        // A grey card, black texts and a hidden white result icon is the unanswered look. It is
        // applied before every new word and before a result is drawn, so only the tapped card and
        // the correct card end up coloured.
        option1Code.setTextColor(getResources().getColor(R.color.text_black));
        option1Name.setTextColor(getResources().getColor(R.color.text_black));
        //结果图标白色并隐藏
        option1Result.setTextColor(getResources().getColor(R.color.white));
        option1Result.setVisibility(View.GONE);

        option2Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        option2Code.setTextColor(getResources().getColor(R.color.text_black));
        option2Name.setTextColor(getResources().getColor(R.color.text_black));
        //结果图标白色并隐藏
        option2Result.setTextColor(getResources().getColor(R.color.white));
        option2Result.setVisibility(View.GONE);

        option3Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        option3Code.setTextColor(getResources().getColor(R.color.text_black));
        option3Name.setTextColor(getResources().getColor(R.color.text_black));
        //结果图标白色并隐藏
        option3Result.setTextColor(getResources().getColor(R.color.white));
        option3Result.setVisibility(View.GONE);

        option4Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        option4Code.setTextColor(getResources().getColor(R.color.text_black));
        option4Name.setTextColor(getResources().getColor(R.color.text_black));
        //结果图标白色并隐藏
        option4Result.setTextColor(getResources().getColor(R.color.white));
        option4Result.setVisibility(View.GONE);
    }

    /**
     * 第一层按钮一些设置
     */
    private void initButtons() {
        //设置假状态栏
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));

        //后退按钮
        backButton = (ImageButton) findViewById(R.id.toBack);
        // The back button and the hardware back key in onKeyDown both lead to the same
        // confirmation instead of closing directly.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        //查看卡片
        lookCardButton = (ImageButton) findViewById(R.id.toLookCard);
        lookCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //单词卡片查看
                LookCardDialog dialog = new LookCardDialog(StudyReadWordEn.this, words, currentIndex, 3);
                // The dialog receives currentIndex, which at this point is one past the word on
                // screen. Selecting a card only dismisses the dialog and does not change the
                // current word or the timers.
                View parentView = getWindow().getDecorView();
                dialog.toggle(parentView);

                //选中卡片后关闭
                dialog.setOnSelectedListener(new LookCardDialog.ExamCardListener() {
                    @Override
                    public void onSelected(Map<String, Object> dateMap) {
                        dialog.dismiss();
                    }
                });
            }
        });

        //状态栏白色背景
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        // The status bar is set to white with light mode so that its icons stay readable on the
        // white background.
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    /**
     * 公共结果显示处理
     *
     * @param questionIndex      第几个单词
     * @param index       第几个选项
     * @param result      选择的选项勾叉UI
     * @param code        选择的选项编号UI
     * @param name        选择的选项内容UI
     * @param question    选择的卡片
     */
    private void showAnswerResult(int questionIndex, int index, AliFontIconView result,
                                  TextView code, TextView name, CardView question) {
        // Once an answer record has res, later taps on any option are ignored. A word can
        // therefore be answered only once, and a timeout's 0 cannot be overwritten.
        Map<String, Object> r = answers.get(questionIndex);
        //答案已记录就不能再次答题
        if (r.get("res") != null) {
            return;
        }

        //先全卡片默认灰底黑字
        resetOptionStyles();

        //当前答题
        Map<String, Object> currentWord = words.get(questionIndex);
        // translateList entries are maps whose wordId is a Double, and option n reads entry n - 1.
        // A choice is correct only when that wordId equals the word's own id; for example, a word
        // with id 42 and option 3 carrying wordId 42 turns green.
        List translateList = (List) currentWord.get("translateList");

        Map<String, Object> translateWordInfo = (Map<String, Object>) translateList.get(index - 1);
        //选中选项的单词Id
        int selectWordId = (int) ((double) translateWordInfo.get("wordId"));

        //正确绿底白字，错误红底白字
        int currentWordId = (int) ((double) currentWord.get("id"));

        // On a wrong pick, the tapped card turns red with the wrong icon. The list is then scanned
        // for the entry whose wordId equals the word id, so that the correct card is turned green
        // too.
        if (currentWordId != selectWordId) {
            question.setCardBackgroundColor(getResources().getColor(R.color.red));
            code.setTextColor(getResources().getColor(R.color.white));
            name.setTextColor(getResources().getColor(R.color.white));
            result.setVisibility(View.VISIBLE);
            result.setText(R.string.wrong_bg);

            //错误时同时标出正确选项
            //循环选项的id，看看和正确答案对上哪个
            int rightOptionIndex = 0;
            for (int j = 0; j < translateList.size(); j++) {
                Map<String, Object> option = (Map<String, Object>) translateList.get(j);
                int tempId = (int) ((double) option.get("wordId"));
                if (currentWordId == tempId) {
                    rightOptionIndex = j + 1;
                    break;
                }
            }

            // rightOptionIndex stays 0 when no entry matches, and then no card is marked. Only
            // positions 1 to 4 have cards. recordAnswer runs after this styling and sets res, and
            // the early return above depends on that.
            switch (rightOptionIndex) {
                case 1:
                    option1Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                    option1Code.setTextColor(getResources().getColor(R.color.white));
                    option1Name.setTextColor(getResources().getColor(R.color.white));
                    option1Result.setVisibility(View.VISIBLE);
                    option1Result.setText(R.string.right_bg);
                    break;
                case 2:
                    option2Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                    option2Code.setTextColor(getResources().getColor(R.color.white));
                    option2Name.setTextColor(getResources().getColor(R.color.white));
                    option2Result.setVisibility(View.VISIBLE);
                    option2Result.setText(R.string.right_bg);
                    break;
                case 3:
                    option3Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                    option3Code.setTextColor(getResources().getColor(R.color.white));
                    option3Name.setTextColor(getResources().getColor(R.color.white));
                    option3Result.setVisibility(View.VISIBLE);
                    option3Result.setText(R.string.right_bg);
                    break;
                case 4:
                    option4Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                    option4Code.setTextColor(getResources().getColor(R.color.white));
                    option4Name.setTextColor(getResources().getColor(R.color.white));
                    option4Result.setVisibility(View.VISIBLE);
                    option4Result.setText(R.string.right_bg);
                    break;
            }
        } else {
            question.setCardBackgroundColor(getResources().getColor(R.color.green));
            code.setTextColor(getResources().getColor(R.color.white));
            name.setTextColor(getResources().getColor(R.color.white));
            result.setVisibility(View.VISIBLE);
            result.setText(R.string.right_bg);
        }

        //记录答案
        recordAnswer(questionIndex, index);
    }

    /**
     * 记录答案
     *
     * @param questionIndex 第几个单词
     * @param answerIndex   选择的答案编号
     */
    private void recordAnswer(int questionIndex, Integer answerIndex) {

        //当前答题
        Map<String, Object> currentWord = words.get(questionIndex);
        Map<String, Object> r = answers.get(questionIndex);

        // An answerIndex of 0 or null marks the word as not done: res becomes 0, trans is cleared
        // and selectWordId on the word map is set to 0, which submitAnswerAndNext reads to skip
        // its request.
        if (answerIndex == null || answerIndex == 0) {
            //默认0未答
            r.put("res", 0);
            r.remove("trans");
            //未答选中项设置为0
            currentWord.put("selectWordId", 0);
        } else {
            List<Map<String, Object>> translateList = (List<Map<String, Object>>) currentWord.get("translateList");
            Map<String, Object> translateWordInfo = translateList.get(answerIndex - 1);

            //先保存选中的选项，后面提交时再一起提交服务器
            int selectWordId = (int) ((double) translateWordInfo.get("wordId"));
            int currentWordId = (int) ((double) currentWord.get("id"));

            // The selection is written onto the word map itself, as an Integer, where
            // submitAnswerAndNext reads it back. res becomes 1 on a match or 2 otherwise, and a
            // wrong pick keeps the chosen translation text in trans for the report.
            currentWord.put("selectWordId", selectWordId);
            if (currentWordId == selectWordId) {
                //1为正确
                r.put("res", 1);
                //正确不需要存储选中的释义
                r.remove("trans");
            } else {
                //2为错误
                r.put("res", 2);
                //记录选中的错误释义
                r.put("trans", translateWordInfo.get("translation") + "");
            }
            Logger.d(answers);
        }
    }

    /**
     * 开始学习单词，这里有倒计时和每题自动跳转代码
     */
    private void startStudy() {

        // The total time is the word count times secondsPerWord; for example, 12 words at 30
        // seconds give 360. Any earlier countdown callback is removed first, so only one chain
        // ticks.
        int tempTotalSeconds = words.size();
        //题目编号变化
        questionNumText.setText((currentIndex + 1) + "/" + words.size());

        //先移除之前的倒计时
        countDownHandler.removeCallbacks(countDownRunnable);
        //总时长为单词数乘以每词秒数
        remainingSeconds = tempTotalSeconds * secondsPerWord;
        //交给Handler延迟1秒执行
        countDownHandler.postDelayed(countDownRunnable, 1000);

        //下一题按钮点击
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FastClickGuard drops rapid repeat taps, so one press cannot advance two words.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                //答案已记录就可以跳题
                Map<String, Object> r = answers.get(currentIndex - 1);
                // Next works only after the word on screen has a result. It then cancels the
                // question timer, so the timeout cannot start a second submitAnswerAndNext for the
                // same word.
                if (r.get("res") != null) {
                    questionHandler.removeCallbacks(questionRunnable);
                    submitAnswerAndNext();
                }
            }
        });

        // showCurrentWord runs before answers is filled. Nothing reads answers until a tap or a
        // timer tick, and these run later on the main thread, after this method has returned.
        showCurrentWord();

        // This builds one record per word in the same order as words, holding the word id cast
        // from Double. res is added later by recordAnswer, and answers.get(i) relies on this
        // matching order.
        for (int i = 0; i < words.size(); i++) {
            Map<String, Object> r = new HashMap<String, Object>();
            r.put("id", (int) ((double) words.get(i).get("id")));
            answers.add(r);
        }
    }

    /**
     * 调用接口加载单词
     */
    private void loadWords() {
        // loadWords shows the loading state, then posts planId and the user's read difficulty. The
        // retry listener set in initView calls this method again.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);

        String wordsApi = ApiEndpoints.buildApiUrl("studyReadWord/wordEn");
        Request httpRequest = (PostRequest) com.lzy.okgo.OkGo.post(wordsApi).tag(this);
        httpRequest.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);

        //阅读难度
        int difficulty = UserSession.getInstance().getReadDifficulty();

        httpRequest.params("planId", planId);
        httpRequest.params("difficulty", difficulty);
        httpRequest.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(StudyReadWordEn.this) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> resp = response.body();
                Logger.d(resp);
                String code = resp.getCode();
                // Code "0" with a non-empty list replaces words and starts the session. A null or
                // empty list shows the empty state, and no timers start.
                if ("0".equals(code)) {
                    List<Map<String, Object>> data = resp.getData();
                    if (data != null && data.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        words = data;

                        startStudy();
                    } else {
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                        ToastUtils.showShortToast(app, "暂无学习任务!");
                    }
                } else if ("-1".equals(code)) {
                    //通知刷新并退出
                    ToastUtils.showShortToast(app, resp.getMsg());
                    //通知刷新计划和课
                    Map<String, Object> eventBusContent = new HashMap<>();
                    // Code "-1" shows the server message, posts the same code 56 event as a
                    // successful report, and closes the screen without starting the quiz.
                    eventBusContent.put("studyCourseId", Double.parseDouble(studyCourseId));
                    eventBusContent.put("bookName", bookName);
                    eventBusContent.put("planId", planId);
                    EventBusEvent<Map<String, Object>> event = new EventBusEvent<Map<String, Object>>(56, eventBusContent);
                    EventBusUtil.post(event);

                    StudyReadWordEn.this.finish();
                } else {
                    // Any other code shows the message and switches to the error state, from which
                    // a retry reloads the list.
                    ToastUtils.showShortToast(app, resp.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    /**
     * 退出学习弹窗
     */
    private void showExitDialog() {
        // Confirming closes the activity, and onDestroy then stops both timers. No report is
        // submitted on this path. "继续学习" has no listener, so it only dismisses the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("提示：");
        alertDialog.setMessage("您还未完成本课的看词选义，系统将不会记录其学习进度，请继续学习！");
        alertDialog.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StudyReadWordEn.this.finish();
            }
        });
        alertDialog.setNegativeButton("继续学习", null);
        alertDialog.show();
    }

    /**
     * 显示当前单词、答案
     */
    private void showCurrentWord() {
        // On an empty list this method does nothing. Otherwise it draws words[currentIndex] and
        // increments currentIndex at the end, which is why every other caller uses currentIndex -
        // 1 for the word on screen.
        if (words != null && words.size() > 0) {
            //初始化选项框颜色
            resetOptionStyles();

            // The per-question timer below is cancelled and restarted from totalSeconds for each
            // word, so a callback left over from the previous word cannot cut this one short.
            currentWord = words.get(currentIndex);

            // Progress is the 1-based position as a percentage, using int division; for example,
            // word 3 of 8 gives 300 / 8 = 37.
            progressBar.setProgress((currentIndex + 1) * 100 / words.size());

            //先移除之前的倒计时
            questionHandler.removeCallbacks(questionRunnable);

            //重置本题倒计时
            questionSeconds = totalSeconds;
            //交给Handler延迟1秒执行
            questionHandler.postDelayed(questionRunnable, 1000);

            // On the last word the button reads 提交, which matches submitAnswerAndNext calling
            // submitReport once currentIndex reaches words.size().
            if (currentIndex + 1 < words.size()) {
                nextMsgText.setText("下一题");
            } else {
                nextMsgText.setText("提交");
            }
            //题目编号变化
            questionNumText.setText((currentIndex + 1) + "/" + words.size());

            //题目
            questionText.setText("" + currentWord.get("wname"));

            //4个释义选项，只有一个正确
            List translateList = (List) currentWord.get("translateList");

            //选项1
            String translation1 = "" + ((Map<String, Object>) translateList.get(0)).get("translation");
            // translateList must have at least four entries, because entries 0 to 3 are read. The
            // translation is concatenated with an empty string, so a missing value becomes the
            // text "null" rather than a null reference. A card whose text TextUtils2 reports empty
            // is hidden. Each word replaces the listener, which passes option number 1 along with
            // that option's views.
            if (!TextUtils2.isEmpty(translation1)) {
                option1Card.setVisibility(View.VISIBLE);

                option1Name.setText(translation1);
                option1Card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //选择选项1
                        showAnswerResult(currentIndex - 1, 1, option1Result, option1Code, option1Name, option1Card);
                    }
                });
            } else {
                option1Card.setVisibility(View.GONE);
            }

            //选项2
            String translation2 = "" + ((Map<String, Object>) translateList.get(1)).get("translation");
            // Option 2 follows the same handling as option 1, using translateList entry 1.
            if (!TextUtils2.isEmpty(translation2)) {
                option2Card.setVisibility(View.VISIBLE);

                option2Name.setText(translation2);
                option2Card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //选择选项2
                        showAnswerResult(currentIndex - 1, 2, option2Result, option2Code, option2Name, option2Card);
                    }
                });
            } else {
                option2Card.setVisibility(View.GONE);
            }

            //选项3
            String translation3 = "" + ((Map<String, Object>) translateList.get(2)).get("translation");
            // Option 3 follows the same handling as option 1, using translateList entry 2.
            if (!TextUtils2.isEmpty(translation3)) {
                option3Card.setVisibility(View.VISIBLE);

                option3Name.setText(translation3);
                option3Card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //选择选项3
                        showAnswerResult(currentIndex - 1, 3, option3Result, option3Code, option3Name, option3Card);
                    }
                });
            } else {
                option3Card.setVisibility(View.GONE);
            }

            //选项4
            String translation4 = "" + ((Map<String, Object>) translateList.get(3)).get("translation");
            // Option 4 follows the same handling as option 1, using translateList entry 3.
            if (!TextUtils2.isEmpty(translation4)) {
                option4Card.setVisibility(View.VISIBLE);

                option4Name.setText(translation4);
                option4Card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //选择选项4
                        showAnswerResult(currentIndex - 1, 4, option4Result, option4Code, option4Name, option4Card);
                    }
                });
            } else {
                option4Card.setVisibility(View.GONE);
            }

            // The listeners set above read currentIndex only when tapped, and by then it already
            // points one past this word, so they pass currentIndex - 1.
            currentIndex++;
        }
    }

    /**
     * 控件整合初始化
     */
    private void initView() {
        // A retry after an error or an empty result reloads the word list from the server.
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int loadStatus) {
                loadWords();
            }
        });

        // All view lookups happen once here. The timers and callbacks assume these fields are set,
        // so initView must run before loadWords.
        progressBar = (ProgressBar) findViewById(R.id.studyProgress);
        questionNumText = (TextView) findViewById(R.id.questionCodenNum);
        questionText = (TextView) findViewById(R.id.question);

        //选项卡
        //选项1
        option1Card = (CardView) findViewById(R.id.question01);
        option1Name = (TextView) findViewById(R.id.question01Name);
        option1Code = (TextView) findViewById(R.id.question01Code);
        option1Result = (AliFontIconView) findViewById(R.id.question01Result);

        //选项2
        option2Card = (CardView) findViewById(R.id.question02);
        option2Name = (TextView) findViewById(R.id.question02Name);
        option2Code = (TextView) findViewById(R.id.question02Code);
        option2Result = (AliFontIconView) findViewById(R.id.question02Result);

        //选项3
        option3Card = (CardView) findViewById(R.id.question03);
        option3Name = (TextView) findViewById(R.id.question03Name);
        option3Code = (TextView) findViewById(R.id.question03Code);
        option3Result = (AliFontIconView) findViewById(R.id.question03Result);

        //选项4
        option4Card = (CardView) findViewById(R.id.question04);
        option4Name = (TextView) findViewById(R.id.question04Name);
        option4Code = (TextView) findViewById(R.id.question04Code);
        option4Result = (AliFontIconView) findViewById(R.id.question04Result);

        countDownText = (TextView) findViewById(R.id.countDown);
        nextLayout = (LinearLayout) findViewById(R.id.toNext);
        nextMsgText = (TextView) findViewById(R.id.toNextMsg);
        questionCountDownText = (TextView) findViewById(R.id.countDownQuestion);
    }

    /**
     * 提交当前问题里面判定的答案给服务器，并更新流程到下一题
     */
    public void submitAnswerAndNext() {
        // This is called by the next button and by the question timeout for the word at
        // currentIndex - 1.
        String readSelectId = "" + (int) ((double) studyPlan.get("readSelectId"));
        //上一题的Id
        String wordId = "" + (int) ((double) words.get(currentIndex - 1).get("id"));
        //当前答用时
        int duration = totalSeconds - questionSeconds;
        // recordAnswer put selectWordId as an Integer, so this cast needs a result to have been
        // recorded for the word. A value of 0 means not answered: no request is sent and the flow
        // advances at once. The duration above is seconds spent on the word; for example, with
        // totalSeconds at 30 and questionSeconds at 18 it is 12, and after a timeout
        // questionSeconds is -1, giving 31.
        int option = (int) words.get(currentIndex - 1).get("selectWordId");

        if (option == 0) {
            //没有答案时就不需要发请求了
            if (currentIndex < words.size()) {
                showCurrentWord();
            } else {
                //这是最后一题，要终止倒计时并提交结果退出
                submitReport();
            }
        } else {
            // An answered word posts its id, the selected word id as option, and the duration.
            // Both callbacks advance the same way, so a failed request does not stop the quiz.
            String wordHardUpdateApi = ApiEndpoints.buildApiUrl("studyReadWord/updateReadWord");
            Request httpRequest = (PostRequest) com.lzy.okgo.OkGo.post(wordHardUpdateApi).tag(this);
            httpRequest.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);

            httpRequest.params("readSelectId", readSelectId);
            httpRequest.params("wordId", wordId);
            httpRequest.params("studyType", 5);
            httpRequest.params("duration", duration);
            httpRequest.params("option", option);

            httpRequest.execute(new DialogCallback<Resp<Map<String, Object>>>(StudyReadWordEn.this) {
                @Override
                public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    if (currentIndex < words.size()) {
                        showCurrentWord();
                    } else {
                        //这是最后一题，要终止倒计时并提交结果退出
                        submitReport();
                    }
                }

                @Override
                public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    if (currentIndex < words.size()) {
                        showCurrentWord();
                    } else {
                        //这是最后一题，要终止倒计时并提交结果退出
                        submitReport();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The runnables update this activity's views, so both are removed here to stop ticks after
        // the screen closes. The audio player instance is stopped as well.
        countDownHandler.removeCallbacks(countDownRunnable);
        questionHandler.removeCallbacks(questionRunnable);
        AudioPlayer.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and shows the exit dialog; all other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
