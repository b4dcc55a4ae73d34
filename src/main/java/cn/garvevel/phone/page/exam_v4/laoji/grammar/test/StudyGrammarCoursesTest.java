/*
 * Runs a timed multiple-choice grammar test on one Android screen. onCreate reads the exam
 * descriptor from the intent, fetches the questions by POST, and then shows one question at a time
 * with up to four option cards. Each option tap stores an option number in a list of answers that
 * runs parallel to the questions, and moving on folds the previous answer into per-section tallies
 * keyed by grammarThreeId. A countdown of one minute per question runs on a Handler; its expiry
 * and the last question's submit button both go through finishOrSubmit, which sends the score, the
 * answers and the tallies, then closes the screen.
 */
package cn.garvevel.phone.page.exam_v4.laoji.grammar.test;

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
import cn.garvevel.phone.page.study_v4.common.exam.LookCardDialog;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyGrammarCoursesTest extends BaseActivity {

    private ImageButton backButton;
    private TextView titleView;
    private ImageButton lookCardButton;
    private LoadDataLayout loadDataLayout;
    private ProgressBar progressBar;
    private TextView countDownView;
    private TextView questionNumView;
    private TextView questionView;
    private CardView option1Card;
    private TextView option1Code;
    private TextView option1Name;
    private CardView option2Card;
    private TextView option2Code;
    private TextView option2Name;
    private CardView option3Card;
    private TextView option3Code;
    private TextView option3Name;
    private CardView option4Card;
    private TextView option4Code;
    private TextView option4Name;
    private LinearLayout nextButton;
    private TextView nextText;

    /**
     * Exam descriptor passed in under the "dateMap" extra; its numeric "id" arrives as a double
     * and is cast to int before being sent as the exam id.
     */
    private Map<String, Object> examInfo = new HashMap<>();

    /**
     * Server payload for the loaded exam; "examTitle" fills the title bar and "examDuration" is
     * read at submit time.
     */
    private Map<String, Object> examData = new HashMap<>();

    //语法考试题目数据
    private List<Map<String, Object>> questions = new ArrayList<>();
    //语法考试结果集合
    private List<Map<String, Object>> answers = new ArrayList<>();
    //语法考试小题型分布情况统计的集合
    private List<Map<String, Object>> sectionStats = new ArrayList<>();
    /**
     * Question currently on screen; an empty map means there is no pending question whose answer
     * still needs to be tallied by updateStats.
     */
    private Map<String, Object> currentQuestion = new HashMap<>();
    /**
     * Index of the next question to show; showQuestion increments it after display, so while a
     * question is visible its position is questionIndex - 1.
     */
    private int questionIndex = 0;

    /**
     * Seconds left on the countdown; set to one minute per question in startExam and sent as the
     * remaining time when the result is submitted.
     */
    private int remainingSeconds = 0;
    Handler handler = new Handler();
    /**
     * Ticks once per second on the handler: each tick decrements first, so with 2 questions (120
     * s) the display reaches 0 after 120 ticks and the 121st tick, at -1, stops the timer and
     * triggers finishOrSubmit.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            remainingSeconds--;
            if (remainingSeconds >= 0) {
                // Reschedules before updating the text so the next tick is queued even if
                // formatting is slow; the loop stops only when no new post is made.
                handler.postDelayed(timerTask, 1000);
                // 格式化时间（转为时:分:秒）
                countDownView.setText(DateUtils.formatDuration(remainingSeconds) + "");
            } else {
                // 倒计时结束处理
                handler.removeCallbacks(timerTask);
                countDownView.setText("00:00:00");
                // 自动提交作业或提示用户
                finishOrSubmit();
            }
        }
    };


    private void loadExamInfo() {
        // Must run before loadExam, which reads "id" from this map to build the request.
        examInfo = (Map<String, Object>) getIntent().getSerializableExtra("dateMap");
    }


    /**
     * 设置统计当前有多少未作答
     *
     * @return
     */
    private int countUnanswered() {
        // Counts answers that have no "op" key; an answer gains that key only when an option card
        // is tapped, so the result is the number of questions never answered.
        int cnt = 0;
        for (int i = 0; i < answers.size(); i++) {
            Map<String, Object> answer = answers.get(i);
            Object op = answer.get("op");
            if (op == null) {
                cnt++;
            }
        }
        return cnt;
    }

    /**
     * 根据本次语法测试，核算分值
     *
     * @return
     */
    private Map<String, String> calculateScore() {

        // Only called from submitResult, which runs only when countUnanswered returns 0, so every
        // answer has an "op" value when the loop below unboxes it.
        int rigth = 0;//正确题数
        int wrong = 0;//错误题数
        int anwer = 0;//未作答题数

        for (int i = 0; i < questions.size(); i++) {
            Map<String, Object> question = questions.get(i);
            // Server numbers arrive as Double in the parsed map, hence the double-then-int cast;
            // option numbers are 1 to 4, matching the values stored by the option cards.
            int rightOption = (int) (double) question.get("rightOption");

            Map<String, Object> answer = answers.get(i);
            int op = (int) answer.get("op");

            if (op == rightOption) {
                rigth++;
            } else {
                if (op == 0) {
                    anwer++;
                } else {
                    wrong++;
                }
            }
        }

        // Integer division runs before the result is widened to double, so 2 right out of 3 gives
        // 200 / 3 = 66 and the stored text is "66.0".
        double score = rigth * 100 / questions.size();

        Map<String, String> result = new HashMap<>();

        result.put("score", score + "");
        result.put("scoreDetail", "正确：" + rigth + " 错误：" + wrong + " 未做：" + anwer);

        return result;
    }

    /**
     * 重置选项颜色
     */
    private void resetOptionColors() {
        // Returns all four option cards to the unselected look; called before highlighting a
        // tapped card so only one card appears selected.
        option1Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        option1Code.setTextColor(getResources().getColor(R.color.text_black));
        option1Name.setTextColor(getResources().getColor(R.color.text_black));

        option2Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        option2Code.setTextColor(getResources().getColor(R.color.text_black));
        option2Name.setTextColor(getResources().getColor(R.color.text_black));

        option3Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        option3Code.setTextColor(getResources().getColor(R.color.text_black));
        option3Name.setTextColor(getResources().getColor(R.color.text_black));

        option4Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        option4Code.setTextColor(getResources().getColor(R.color.text_black));
        option4Name.setTextColor(getResources().getColor(R.color.text_black));
    }

    /**
     * Wires the title bar: the back arrow asks for confirmation, and the card button opens a
     * LookCardDialog over the current questions and position, dismissed when an entry is selected.
     */
    private void setupViews() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));

        backButton = findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //confirm
                confirmExit();
            }
        });

        titleView = findViewById(R.id.title);

        lookCardButton = findViewById(R.id.toLookCard);
        lookCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LookCardDialog lookCardDialog = new LookCardDialog(StudyGrammarCoursesTest.this, questions, questionIndex, 3);
                lookCardDialog.toggle(getWindow().getDecorView());

                lookCardDialog.setOnSelectedListener(new LookCardDialog.ExamCardListener() {
                    @Override
                    public void onSelected(Map<String, Object> dateMap) {
                        lookCardDialog.dismiss();
                    }
                });
            }
        });

        // Sets a white status bar with dark icons; this is applied after the fake status bar
        // spacer is initialised.
        com.jaeger.library.StatusBarUtil.setColor(StudyGrammarCoursesTest.this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(StudyGrammarCoursesTest.this);
    }

    /**
     * 在答题前先将最新做的题放入结果集
     *
     * @param index
     */
    private void updateStats(Map<String, Object> question, int index) {

        // Finds the tally for this question's section by grammarThreeId, creating a zeroed entry
        // on first sight so each section appears once in sectionStats.
        int id = (int) (double) question.get("grammarThreeId");

        int pos = -1;
        Map<String, Object> stats = null;
        for (int i = 0; i < sectionStats.size(); i++) {
            stats = sectionStats.get(i);

            int id0 = (int) stats.get("id");
            if (id == id0) {
                pos = i;
                break;
            }
        }

        if (pos == -1) {
            stats = new HashMap<>();

            stats.put("id", id);
            stats.put("qids", "");
            stats.put("len", 0);
            stats.put("right", 0);
            stats.put("wrong", 0);

            sectionStats.add(stats);
        }

        Map<String, Object> answer = answers.get(index);
        // Answers never get a "len" key in this screen, so this adds 0 unless the key is present.
        int answerLen = answer.get("len") == null ? 0 : (int) answer.get("len");

        int len = (int) stats.get("len");
        stats.put("len", len + answerLen);

        int op = 0;
        if (answer.get("op") != null ){
            op = (int) answer.get("op");
        }

        int rightOption = (int) (double) question.get("rightOption");
        // A missing op stays 0, which never equals a 1 to 4 option, so an unanswered question is
        // tallied as wrong here. Correct answers also append the question id to a comma list: ids
        // 12 then 15 give "12" then "12,15".
        if (op == rightOption) {
            int right = (int) stats.get("right");
            stats.put("right", right + 1);

            String qids = stats.get("qids") + "";
            int questionId = (int) (double) question.get("id");
            if (TextUtils2.isBlank(qids)) {
                qids = "" + questionId;
            } else {
                qids = qids + "," + questionId;
            }
            stats.put("qids", qids);
        } else {
            int wrong = (int) stats.get("wrong");
            stats.put("wrong", wrong + 1);
        }

        Logger.d(sectionStats);
    }

    /**
     * 回答问题
     *
     * @param index 问题Index
     * @param op    选项
     */
    private void setAnswer(int index, Integer op) {
        // Passing null leaves any earlier choice untouched and only logs, which the next and
        // submit buttons use to keep the stored option.
        Map<String, Object> answer = answers.get(index);

        if (op != null)
            answer.put("op", op);

        Logger.d(answers);
    }


    /**
     * Called once the questions are loaded. It restarts the countdown at questions.size() * 60
     * seconds, installs the next-question handler, shows the first question and then builds one
     * answer entry per question.
     */
    private void startExam() {
        titleView.setText(examData.get("examTitle") + "");

        int timeLimit = questions.size();
        questionNumView.setText(questionIndex + 1 + "/" + questions.size());

        // Removes any pending tick first so a reload does not run two countdowns at once.
        handler.removeCallbacks(timerTask);
        remainingSeconds = timeLimit * 60;
        handler.postDelayed(timerTask, 1000);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (FastClickGuard.isFastClick()) {
                    return;
                }

                // Moves on only if the visible question has an option stored; taps without a
                // choice do nothing.
                Map<String, Object> answer = answers.get(questionIndex - 1);
                Object op = answer.get("op");

                if (op != null) {
                    //当前已作答，进入下一题
                    setAnswer(questionIndex - 1, null);
                    showQuestion();
                }
            }
        });

        // The first showQuestion call does not touch answers because currentQuestion is still
        // empty, so building answers afterwards is enough as long as it finishes before any option
        // tap.
        showQuestion();

        // Each answer is seeded with only the question id, in question order, so answers.get(i)
        // always corresponds to questions.get(i).
        for (int i = 0; i < questions.size(); i++) {
            Map<String, Object> questin = questions.get(i);

            Map<String, Object> answer = new HashMap<>();
            answer.put("id", (int) (double) questin.get("id"));

            answers.add(answer);
        }
    }

    /**
     * Fetches the exam by id and switches the LoadDataLayout between loading, empty, error and
     * success; the retry listener in initView calls this again.
     */
    private void loadExam() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);

        PostRequest<String> reqt = (PostRequest) OkGo
                .post(ApiEndpoints.buildApiUrl("studentLaojiExam/readGrammarExam"))
                .tag(this);

        reqt.cacheMode(CacheMode.NO_CACHE);

        reqt.params("examId", ((int) (double) examInfo.get("id")) + "");
        reqt.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();

                Logger.d(resp);

                // A code of "0" means success; a missing data map or an empty grammarList both
                // show the empty state instead of starting the exam.
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();

                    if (null == data || data.size() < 1) {
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    } else {

                        List<Map<String, Object>> questions = (List<Map<String, Object>>) data.get("grammarList");
                        if (null == questions || questions.size() < 1) {
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                        } else {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                            // Both fields are replaced only on a non-empty result, so startExam
                            // always sees at least one question.
                            examData = data;
                            StudyGrammarCoursesTest.this.questions = questions;
                            startExam();
                        }

                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());

                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    /**
     * Sends the finished exam. It packs the score, the raw answers wrapped in a single "SelectOne"
     * block, the time used and the section tallies into one POST request.
     */
    private void submitResult() {

        String id = (int) (double) examInfo.get("id") + "";
        String examTitle = examData.get("examTitle") + "";
        String studentId = UserSession.getInstance().getId();

        //本次测试的总题数
        int examSum = questions.size();

        Map<String, String> scoreMap = calculateScore();
        //总体得分
        String score = scoreMap.get("score");
        String scoreDetail = scoreMap.get("scoreDetail");

        // The answers list is sent as the "context" of one block, so the content JSON is a
        // one-element array.
        List<Map<String, Object>> contentData = new ArrayList<>();
        Map<String, Object> contentMap = new HashMap<>();
        contentMap.put("model", "SelectOne");
        contentMap.put("context", answers);
        contentData.add(contentMap);

        String content = JsonUtil.toJson(contentData);

        Logger.d(content);

        //测试限定时长
        int examDuration = (int) (double) examData.get("examDuration");

        // Time used is the exam's duration minus remainingSeconds; remainingSeconds is -1 when the
        // countdown has just expired.
        int restTime = remainingSeconds;
        //实际用时
        int actualDuration = examDuration - restTime;

        String examResult = JsonUtil.toJson(sectionStats);
        Logger.d(examResult);

        PostRequest<String> reqt = (PostRequest) OkGo
                .post(ApiEndpoints.buildApiUrl("studentLaojiExam/saveGrammarResult"))
                .tag(this);

        reqt.cacheMode(CacheMode.NO_CACHE);

        reqt.params("id", id);
        reqt.params("studentId", studentId);

        reqt.params("examTitle", examTitle);
        reqt.params("examSum", examSum);

        reqt.params("score", score);
        reqt.params("scoreDetail", scoreDetail);

        reqt.params("content", content);

        reqt.params("examDuration", examDuration);
        reqt.params("actualDuration", actualDuration);

        // The section tallies are sent as JSON under the "studentName" parameter name.
        reqt.params("studentName", examResult);

        reqt.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();

                if ("0".equals(resp.getCode())) {

                    // On success, events 53, 54 and 55 are broadcast with an empty payload before
                    // the screen closes, so subscribers can react to the saved result.
                    EventBusUtil.post(new EventBusEvent<>(53, ""));
                    EventBusUtil.post(new EventBusEvent<>(54, ""));
                    EventBusUtil.post(new EventBusEvent<>(55, ""));

                    finish();
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }

    /**
     * Back navigation always asks first; the positive button closes without saving, and the
     * negative button has no listener, so it only dismisses the dialog.
     */
    private void confirmExit() {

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
     * Shows questions[questionIndex] and then advances the index. Before replacing
     * currentQuestion, it tallies the previous question at index questionIndex - 1, which is the
     * old question's position because the index has not moved yet.
     */
    private void showQuestion() {
        if (null != questions && questions.size() > 0) {
            resetOptionColors();

            if (null != currentQuestion && currentQuestion.size() > 0) {
                updateStats(currentQuestion, questionIndex - 1);
            }

            currentQuestion = questions.get(questionIndex);

            // Progress counts the question being shown, so question 2 of 4 gives (1 + 1) * 100 / 4
            // = 50.
            progressBar.setProgress((questionIndex + 1) * 100 / questions.size());

            if (questionIndex + 1 < questions.size()) {
                nextText.setText("下一题");
            } else {
                nextText.setText("提交");

                // On the last question the next button's listener is replaced by a submit
                // listener; the earlier listener no longer runs.
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (FastClickGuard.isFastClick()) {
                            return;
                        }

                        Map<String, Object> answer = answers.get(questionIndex - 1);
                        Object op = answer.get("op");

                        if (op != null) {

                            //把最后一道先统计一下
                            setAnswer(questionIndex - 1, null);

                            // The last question is tallied here because no later showQuestion call
                            // will do it, and clearing currentQuestion stops it from being counted
                            // twice if submit is tapped again.
                            if (currentQuestion.size() > 0) {
                                updateStats(currentQuestion, questionIndex - 1);
                                currentQuestion = new HashMap<>();
                            }

                            finishOrSubmit();
                        }
                    }
                });
            }
            questionNumView.setText((questionIndex + 1) + "/" + questions.size());

            questionView.setText(currentQuestion.get("sname") + "");

            // Each option card is shown only when its text is not blank by TextUtils2, so
            // questions with fewer options hide the unused cards.
            String option1 = currentQuestion.get("option1") + "";
            if (!TextUtils2.isBlank(option1)) {
                option1Card.setVisibility(View.VISIBLE);
                option1Name.setText(option1);

                option1Card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetOptionColors();

                        option1Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                        option1Code.setTextColor(getResources().getColor(R.color.white));
                        option1Name.setTextColor(getResources().getColor(R.color.white));

                        // The listener runs after showQuestion has advanced the index, so
                        // questionIndex - 1 is the question this card belongs to; the stored
                        // number matches the card's position.
                        setAnswer(questionIndex - 1, 1);
                    }
                });
            } else {
                option1Card.setVisibility(View.GONE);
            }

            String option2 = currentQuestion.get("option2") + "";
            if (!TextUtils2.isBlank(option2)) {
                option2Card.setVisibility(View.VISIBLE);
                option2Name.setText(option2);

                option2Card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetOptionColors();

                        option2Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                        option2Code.setTextColor(getResources().getColor(R.color.white));
                        option2Name.setTextColor(getResources().getColor(R.color.white));

                        setAnswer(questionIndex - 1, 2);
                    }
                });
            } else {
                option2Card.setVisibility(View.GONE);
            }

            String option3 = currentQuestion.get("option3") + "";
            if (!TextUtils2.isBlank(option3)) {
                option3Card.setVisibility(View.VISIBLE);
                option3Name.setText(option3);

                option3Card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetOptionColors();

                        option3Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                        option3Code.setTextColor(getResources().getColor(R.color.white));
                        option3Name.setTextColor(getResources().getColor(R.color.white));

                        setAnswer(questionIndex - 1, 3);
                    }
                });
            } else {
                option3Card.setVisibility(View.GONE);
            }

            String option4 = currentQuestion.get("option4") + "";
            if (!TextUtils2.isBlank(option4)) {
                option4Card.setVisibility(View.VISIBLE);
                option4Name.setText(option4);

                option4Card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetOptionColors();

                        option4Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                        option4Code.setTextColor(getResources().getColor(R.color.white));
                        option4Name.setTextColor(getResources().getColor(R.color.white));

                        setAnswer(questionIndex - 1, 4);
                    }
                });
            } else {
                option4Card.setVisibility(View.GONE);
            }

            // Advanced last so that every listener created above reads questionIndex - 1 as the
            // question shown.
            questionIndex++;
        }
    }

    /**
     * Shared exit path for timer expiry and the final submit: any unanswered question blocks
     * submission and offers exit or continue; otherwise the result is sent.
     */
    private void finishOrSubmit() {
        int cnt = countUnanswered();

        if (cnt > 0) {
            //提示是否要继续？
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
            submitResult();
        }
    }

    /**
     * Binds the content views and makes retry reload the exam; it must run before loadExam, whose
     * callbacks use these views.
     */
    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadExam();
            }
        });

        progressBar = findViewById(R.id.studyProgress);

        questionNumView = findViewById(R.id.questionCodenNum);
        questionView = findViewById(R.id.question);

        option1Card = findViewById(R.id.question01);
        option1Code = findViewById(R.id.question01Code);
        option1Name = findViewById(R.id.question01Name);

        option2Card = findViewById(R.id.question02);
        option2Code = findViewById(R.id.question02Code);
        option2Name = findViewById(R.id.question02Name);

        option3Card = findViewById(R.id.question03);
        option3Code = findViewById(R.id.question03Code);
        option3Name = findViewById(R.id.question03Name);

        option4Card = findViewById(R.id.question04);
        option4Code = findViewById(R.id.question04Code);
        option4Name = findViewById(R.id.question04Name);

        countDownView = findViewById(R.id.countDown);

        nextButton = findViewById(R.id.toNext);
        nextText = findViewById(R.id.toNextMsg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.study_grammar_courses_test_v4);

        // The order matters: exam info, then title bar and content views, then the network load
        // that reads both.
        loadExamInfo();

        setupViews();
        initView();

        loadExam();
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so the timer cannot update views or submit after the screen is
        // destroyed.
        handler.removeCallbacks(timerTask);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through the same confirmation as the back arrow and is
        // consumed by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
