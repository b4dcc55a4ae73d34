/*
 * Runs a timed multiple-choice grammar test, before or after a course depending on the "examType"
 * extra, and submits the result. onCreate reads the plan and course maps from the intent, builds
 * the views and calls loadExam, whose success handler stores questionList and calls startExam;
 * startExam wires the buttons, shows the first question through showNextQuestion and then fills
 * answerList with one entry per question id. Each question runs under its own countdown;
 * answering, choosing "不会" or timing out updates answerList, folds the question into taskStatList
 * through recordTaskStat, and advances. After the last question submitExam checks that every
 * question has an op, then saveExam posts score, answers and per-task statistics and opens the
 * result page.
 */
package cn.garvevel.phone.page.study_v4.grammarCourses.plan.course;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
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
import cn.garvevel.phone.page.study_v4.grammarCourses.plan.StudyGrammarCoursesResult;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyGrammarCoursesExam extends BaseActivity {
    private LoadDataLayout loadDataLayout;
    private TextView titleView;//标题

    private ImageButton backButton;//返回按钮
    private TextView totalTimeView;//答题总用时

    private ImageButton lookCardButton;//答题卡

    private ProgressBar progressBar;//答题进度
    private TextView questionNumView;//当前第几题

    private TextView questionView;//题目

    private CardView option1Card;//选项1
    private TextView option1Code;//选项1 id
    private TextView option1Name;//选项1名字

    private CardView option2Card;//选项2
    private TextView option2Code;//选项2 id
    private TextView option2Name;//选项2名字

    private CardView option3Card;//选项3
    private TextView option3Code;//选项3 id
    private TextView option3Name;//选项3名字

    private CardView option4Card;//选项4
    private TextView option4Code;//选项4 id
    private TextView option4Name;//选项4名字

    private Button cannotButton;//不会

    private LinearLayout nextLayout;//下一题 提交
    private TextView nextMsgView;//下一题 提交消息

    private TextView questionCountDownView;//倒计时

    // 0：前测   其他：学后测
    private int examType = StudyGrammarCoursesResult.EXAM_TYPE_PRETEST;

    //学习课程 学习计划  对象参数
    private Map<String, Object> planMap = new HashMap<String, Object>();
    /**
     * courseMap holds the "dateGrammarMap" extra and planMap the "dateMap" extra; loadExam and
     * saveExam read studyCourseId, courseTypeId, bookmark, courseName and the nested
     * studyPlan.difficulty from them, with numeric values read as Double.
     */
    private Map<String, Object> courseMap = new HashMap<String, Object>();

    /**
     * Whole data object of the exam-loading response; only its "questionList" entry is used, and
     * it replaces questionList.
     */
    private Map<String, Object> examData = new HashMap<String, Object>();
    private List<Map<String, Object>> questionList = new ArrayList<Map<String, Object>>();//题目
    /**
     * Parallel to questionList: entry i holds the id of question i, plus "op" and "len" once set
     * through updateAnswer. op is 1–4 for a chosen option, -1 for "不会" and 0 when the countdown
     * ran out with nothing chosen; len is seconds spent. The list stays empty until the end of
     * startExam, after the first question is already shown.
     */
    private List<Map<String, Object>> answerList = new ArrayList<Map<String, Object>>();// {id:'5',op:'1'} &  {id:'18',len:'15'}
    //知识点题目数量的统计
    private List<Map<String, Object>> taskStatList = new ArrayList<Map<String, Object>>();//{id:11,len:3,qids:'2,4,6',right:2,wrong:1}

    /**
     * Empty until the first showNextQuestion; showNextQuestion treats an empty map as "no previous
     * question to record".
     */
    private Map<String, Object> currentQuestion = new HashMap<String, Object>();//当前正在答的题目
    /**
     * After the first showNextQuestion this is one past the displayed question, because the
     * increment happens at the end of showNextQuestion; every handler therefore uses questionIndex
     * - 1 for the current answer entry. E.g. while question 3 of 5 is on screen, questionIndex is
     * 3 and answerList.get(2) is updated.
     */
    private int questionIndex = 0;//当前正在答题 下标
    /**
     * Whole-test time in seconds, sent as examDuration; it counts from the first tick scheduled in
     * startExam and is not reset between questions.
     */
    private int totalSeconds = 0;//总共花费的时间 秒
    Handler timerHandler = new Handler();
    /**
     * Reposts itself every second, so once started it keeps running until onDestroy removes it.
     */
    Runnable timerRunnable = new Runnable() {
        public void run() {
            totalSeconds++;
            timerHandler.postDelayed(timerRunnable, 1000);
            totalTimeView.setText("" + DateUtils.formatDuration(totalSeconds));
        }
    };

    /**
     * Per-question limit in seconds; also the len stored when a question times out, and the base
     * of len = questionTimeLimit - questionSecondsLeft on a manual advance, e.g. advancing with 70
     * seconds left stores 20.
     */
    private int questionTimeLimit = 90;//答题限时 单位秒
    /**
     * Seconds left for the displayed question; reset to questionTimeLimit in showNextQuestion.
     */
    private int questionSecondsLeft = 90;
    Handler questionHandler = new Handler();
    /**
     * Counts down once per second; the shown value goes from 89 down to 0 and only the tick that
     * makes it -1 times the question out, so a question lasts about 91 seconds.
     */
    Runnable questionRunnable = new Runnable() {
        public void run() {
            questionSecondsLeft--;
            if (questionSecondsLeft >= 0) {
                questionHandler.postDelayed(questionRunnable, 1000);
                questionCountDownView.setText("(" + questionSecondsLeft + ")");
            } else {//限时结束  跳到下一题
                // Stops this countdown; showNextQuestion restarts it for the next question, and on
                // the last question it stays stopped while the test is submitted.
                questionHandler.removeCallbacks(questionRunnable);
                //记录上一题的选项和用时
                if (answerList.get(questionIndex - 1).get("op") == null) {//获取上一个的选项
                    updateAnswer(questionIndex - 1, 0, questionTimeLimit);
                } else {
                    updateAnswer(questionIndex - 1, null, questionTimeLimit);
                }
                //跳到下一题
                if (questionIndex < questionList.size()) {
                    showNextQuestion();
                } else {
                    //统计本题记录后提交
                    recordTaskStat(currentQuestion, questionIndex - 1);
                    submitExam();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_grammar_courses_exam_v4);
        // initParams must run first because initTitle reads examType and loadExam reads the plan
        // and course maps; initView must precede loadExam, which sets the status of
        // loadDataLayout.
        initParams();
        initTitle();
        initView();
        loadExam();
    }

    //初始化参数
    private void initParams() {
        // Every id later read from these maps is cast from Double to int, so a missing key makes
        // that cast's doubleValue call throw a NullPointerException.
        planMap = (Map<String, Object>) getIntent().getSerializableExtra("dateMap");//对象1
        courseMap = (Map<String, Object>) getIntent().getSerializableExtra("dateGrammarMap");//对象2
        // Falls back to the pretest type when the extra is absent.
        examType = getIntent().getIntExtra("examType", StudyGrammarCoursesResult.EXAM_TYPE_PRETEST);
    }

    //标题
    private void initTitle() {
        StatusBarUtil.initFakeStatusBar(StudyGrammarCoursesExam.this, findViewById(R.id.fake_status_bar));
        titleView = (TextView) findViewById(R.id.title);
        // Any examType other than the pretest value gets the post-test title.
        if (examType == StudyGrammarCoursesResult.EXAM_TYPE_PRETEST) {
            titleView.setText("学前测试");
        } else {
            titleView.setText("学后测试");
        }
        backButton = (ImageButton) findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //退出页面
                showExitDialog();
            }

        });
        lookCardButton = (ImageButton) findViewById(R.id.toLookCard);
        lookCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the question list and questionIndex (one past the displayed question) to
                // LookCardDialog; selecting an entry only closes the dialog and does not jump to
                // that question.
                LookCardDialog lookCardDialog = new LookCardDialog(StudyGrammarCoursesExam.this, questionList, questionIndex, 3);
                lookCardDialog.toggle(getWindow().getDecorView());
                lookCardDialog.setOnSelectedListener(new LookCardDialog.ExamCardListener() {
                    @Override
                    public void onSelected(Map<String, Object> dataObj) {
                        //关闭弹框
                        lookCardDialog.dismiss();
                    }
                });
            }
        });

        //修改状态栏颜色
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    //提交结果到后台
    private void saveExam() {
        // Only reached from submitExam once countUnanswered is zero, which the unboxing of op in
        // buildExamResult depends on. The endpoint is chosen by examType.
        String urlApi = null;
        if (examType == StudyGrammarCoursesResult.EXAM_TYPE_PRETEST) {//0：前测
            urlApi = "studyGrammar/saveExamBefore";
        } else {//学后测
            urlApi = "studyGrammar/saveExamAfter";
        }
        //请求参数
        String studyCourseId = "" + (int) (((Double) (courseMap.get("studyCourseId"))).doubleValue());
        String studyPlanId = "" + (int) (((Double) (planMap.get("id"))).doubleValue());
        // Joins course bookmark and plan bookmark with ">"; string concatenation turns a missing
        // bookmark into the text "null".
        String examTitle = courseMap.get("bookmark") + ">" + planMap.get("bookmark");
        int examSum = questionList.size();
        Map<String, Object> jieMap = buildExamResult();
        // score arrives as a string such as "66.0" from buildExamResult; scoreDetail is its
        // right/wrong/skipped summary.
        String score = jieMap.get("score") + "";//分数
        String scoreDetail = jieMap.get("scoreDetail") + "";//统计
        // examErrorList holds {id, op} for each question whose op is neither correct nor 0, so
        // "不会" answers with op -1 are listed too.
        String errorContent = JsonUtil.toJson((List) jieMap.get("examErrorList"));
        Logger.d(errorContent);
        // content is the whole answerList as JSON, each entry carrying id, op and len.
        String content = JsonUtil.toJson(answerList);
        Logger.d(content);
        int examDuration = totalSeconds;

        // The per-task statistics built by recordTaskStat are sent as JSON under the parameter
        // name "studentName".
        String studentName = JsonUtil.toJson(taskStatList);
        Logger.d(studentName);


        Request getRequest = (PostRequest)
                com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl(urlApi))
                        .tag(StudyGrammarCoursesExam.this);
        getRequest.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        getRequest.params("studyCourseId", studyCourseId);
        getRequest.params("studyPlanId", studyPlanId);
        getRequest.params("examType", examType);
        getRequest.params("examTitle", examTitle);
        getRequest.params("examSum", examSum);
        getRequest.params("score", score);
        getRequest.params("scoreDetail", scoreDetail);
        getRequest.params("content", content);
        getRequest.params("examDuration", examDuration);

        getRequest.params("studentName", studentName);
        getRequest.params("errorContent", errorContent);
        // Only the pretest submission carries difficulty, taken from
        // courseMap.studyPlan.difficulty, whereas loadExam sends the session difficulty for the
        // pretest.
        if (examType == StudyGrammarCoursesResult.EXAM_TYPE_PRETEST) {
            int difficulty = (int) ((double) ((Double) (((Map) (courseMap.get("studyPlan"))).get("difficulty"))));
            getRequest.params("difficulty", difficulty);
        }
        getRequest.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                // handleRequestError comes from BaseActivity; no layout is passed because the exam
                // page is already showing.
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                // Only code "0" with non-null data counts as success; otherwise the server message
                // or a generic failure toast is shown and the user stays on this page.
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    if (data != null) {
                        //判断 是那个位置返回 刷新数据
                        if (examType == StudyGrammarCoursesResult.EXAM_TYPE_POSTTEST) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("studyCourseId", courseMap.get("studyCourseId"));
                            map.put("bookName", courseMap.get("courseName"));//课程名称
                            EventBusUtil.post(new EventBusEvent<>(37, map));
                        } else {
                            EventBusUtil.post(new EventBusEvent<>(38, ""));
                        }

                        // The response data goes to StudyGrammarCoursesResult as "dataMap"; finish
                        // removes this page so back does not return to a completed test.
                        Intent intent = new Intent(StudyGrammarCoursesExam.this, StudyGrammarCoursesResult.class);
                        intent.putExtra("dataMap", (Serializable) data);
                        intent.putExtra("examType", examType);
                        intent.putExtra("showJidou", true);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtils.showShortToast(app, "网络请求失败！");
                    }
                } else {
                    ToastUtils.showShortToast(app, resp.getMsg());
                }
            }


        });
    }

    //修改答题对象
    private void updateAnswer(int i, Integer op, Integer len) {
        // Mutates the entry in place and leaves any key whose argument is null untouched, which is
        // why callers set op and len in separate calls. i must be within answerList, which
        // startExam fills only after showing the first question.
        Map<String, Object> map = answerList.get(i);
        if (op != null) {
            map.put("op", op);
        }
        if (len != null) {
            map.put("len", len);
        }
        Logger.d(answerList);
    }

    /**
     * 记录统计
     */
    private void recordTaskStat(Map<String, Object> item, int ix) {
        // Folds one answered question into taskStatList, which keeps one entry per task id with
        // total seconds (len), ids of correctly answered questions (qids) and right and wrong
        // counts. The loop resets zhishidianMap to null after each non-matching entry, so it is
        // null only when no entry matched, and a zeroed entry is then appended.
        int taskId = (int) ((double) ((Double) (item.get("taskId"))));//知识点 唯一id
        //{id:11,len:3,qids:'2,4,6',right:2,wrong:1}
        Map<String, Object> zhishidianMap = null;
        for (int i = 0; i < taskStatList.size(); i++) {
            zhishidianMap = taskStatList.get(i);
            // Stored ids are Integer and taskId is int, so the comparison unboxes and compares by
            // value.
            if (taskId == (Integer) zhishidianMap.get("id")) {
                break;
            }
            zhishidianMap = null;
        }
        if (zhishidianMap == null) {
            zhishidianMap = new HashMap<>();
            zhishidianMap.put("id", taskId);
            zhishidianMap.put("qids", "");
            zhishidianMap.put("len", 0);
            zhishidianMap.put("right", 0);
            zhishidianMap.put("wrong", 0);
            taskStatList.add(zhishidianMap);
        }
        Map<String, Object> dtMap = answerList.get(ix);
        // A missing len adds 0 seconds; a missing op is treated as 0 for the comparison below.
        int len = dtMap.get("len") == null ? 0 : (Integer) dtMap.get("len");
        zhishidianMap.put("len", (Integer) zhishidianMap.get("len") + len);
        int op = dtMap.get("op") == null ? 0 : (Integer) dtMap.get("op");
        // Example: task 11 with questions 2 and 6 right and 4 wrong ends with len as the sum of
        // the three times, qids "2,6", right 2, wrong 1. An op of -1 always lands in wrong unless
        // rightOption equals it.
        if (op == (int) ((double) ((Double) item.get("rightOption")))) {//选对
            zhishidianMap.put("right", (Integer) zhishidianMap.get("right") + 1);
            String qids = zhishidianMap.get("qids") + "";
            int qid = (int) ((double) ((Double) item.get("id")));
            // The blank check avoids a leading comma when the first id is added.
            zhishidianMap.put("qids", TextUtils2.isBlank(qids) ? qid + "" : qids + "," + qid);
        } else {//选错
            zhishidianMap.put("wrong", (Integer) zhishidianMap.get("wrong") + 1);
        }

        Logger.d(taskStatList);
    }

    //首次 解答题目
    private void startExam() {
        // Shows "1/N" at once and schedules the first total-timer tick one second later.
        questionNumView.setText((questionIndex + 1) + "/" + questionList.size());
        timerHandler.postDelayed(timerRunnable, 1000);

        // Only the pretest offers "不会"; it stores op -1 and the elapsed time, then goes through
        // submitAnswer like a normal answer. For post-tests the button is hidden and its listener
        // removed.
        if (examType == StudyGrammarCoursesResult.EXAM_TYPE_PRETEST) {
            cannotButton.setVisibility(View.VISIBLE);
            cannotButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FastClickGuard.isFastClick()) {//防止快速点击
                        return;
                    }
                    //选中 不会的题目  设置选项和时间
                    updateAnswer(questionIndex - 1, -1, null);
                    updateAnswer(questionIndex - 1, null, questionTimeLimit - questionSecondsLeft);
                    //跳转下一题
                    submitAnswer();
                }
            });
        } else {
            cannotButton.setVisibility(View.GONE);
            cannotButton.setOnClickListener(null);//消失
        }

        // Covers every question except the last; showNextQuestion replaces this listener with a
        // submit listener when the last question comes up.
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastClickGuard.isFastClick()) {//防止快速点击
                    return;
                }

                // Without a chosen option the click does nothing; the user must pick one, use "不会"
                // or wait for the timeout.
                if (answerList.get(questionIndex - 1).get("op") != null) {//选中答案 才跳转
                    //记录答题时间//答题完成  跳到下一题
                    updateAnswer(questionIndex - 1, null, questionTimeLimit - questionSecondsLeft);
                    submitAnswer();
                }
            }
        });
        //具体 获取题目
        showNextQuestion();

        // Each entry starts with just the question id; op and len are added later.
        for (int i = 0; i < questionList.size(); i++) {//初始化 数据
            Map<String, Object> zhutiMap = new HashMap<String, Object>();
            zhutiMap.put("id", (int) ((double) ((Double) (questionList.get(i).get("id")))));
            answerList.add(zhutiMap);
        }
    }

    //获取模拟测试题目
    private void loadExam() {
        // Also the retry action of loadDataLayout. Picks the endpoint by examType and shows the
        // loading state before the request.
        String urlApi = "";
        if (examType == StudyGrammarCoursesResult.EXAM_TYPE_PRETEST) {
            urlApi = "studyGrammar/findBeforeExam";
        } else {
            urlApi = "studyGrammar/findAfterExam";
        }

        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Request getRequest = (PostRequest)
                com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl(urlApi))
                        .tag(StudyGrammarCoursesExam.this);
        getRequest.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        String planId = "" + (int) ((double) ((Double) (planMap.get("id"))));
        String courseTypeId = "" + (int) ((double) ((Double) (courseMap.get("courseTypeId"))));
        getRequest.params("planId", planId);
        getRequest.params("courseTypeId", courseTypeId);

        // Pretest requests send the session difficulty plus studyCourseId; post-test requests send
        // the difficulty stored in courseMap.studyPlan instead.
        if (examType == StudyGrammarCoursesResult.EXAM_TYPE_PRETEST) {
            String difficulty = "" + UserSession.getInstance().getDifficulty();
            getRequest.params("difficulty", difficulty);
            String studyCourseId = "" + (int) ((double) ((Double) (courseMap.get("studyCourseId"))));
            getRequest.params("studyCourseId", studyCourseId);
        } else {
            int difficulty = (int) ((double) ((Double) (((Map) (courseMap.get("studyPlan"))).get("difficulty"))));
            getRequest.params("difficulty", difficulty);
        }

        getRequest.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                Logger.d(resp);
                // Three outcomes: a non-empty question list gives the success state and startExam;
                // missing or empty data or questions give the empty state with a toast; a non-"0"
                // code gives the error state with the server message. Transport errors go to
                // handleRequestError with the layout.
                if ("0".equals(resp.getCode())) {
                    examData = resp.getData();
                    if (examData != null && examData.size() > 0) {
                        questionList = (List<Map<String, Object>>) examData.get("questionList");
                        if (questionList != null && questionList.size() > 0) {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            //初始化 数据  题目+存放题目答案
                            startExam();
                        } else {
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            ToastUtils.showShortToast(app, "暂无学习任务!");
                        }
                    } else {
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                        ToastUtils.showShortToast(app, "暂无学习任务!");
                    }
                } else {
                    ToastUtils.showShortToast(app, resp.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }


        });
    }


    //返回
    private void showExitDialog() {
        //提示框 显示

        AlertDialog.Builder builder = new AlertDialog.Builder(StudyGrammarCoursesExam.this);
        // Confirming finishes the activity without saving anything; the negative button has no
        // listener and only closes the dialog, leaving the timers running.
        builder.setTitle("提示：");
        builder.setMessage("您还未完成本课的学前测试，系统将不会记录其学习进度，请继续学习！");
        builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                finish();
            }
        });
        builder.setNegativeButton("继续学习", null);
        builder.show();

    }

    //下一题
    private void showNextQuestion() {
        // Does nothing for a null or empty list. Otherwise it records the previous question's
        // stats (questionIndex - 1 still points at it because the increment comes last), loads
        // questionList at questionIndex, restarts the countdown, binds the buttons and option
        // cards, and finally advances questionIndex.
        if (questionList != null && questionList.size() > 0) {
            resetOptionColors();
            if (currentQuestion != null && currentQuestion.size() > 0) {//统计本题记录 之前操作 先统计
                recordTaskStat(currentQuestion, questionIndex - 1);
            }

            currentQuestion = questionList.get(questionIndex);//新题目
            // Progress counts the shown question with integer division, e.g. question 2 of 3 gives
            // 100*2/3 = 66.
            progressBar.setProgress(100 * (questionIndex + 1) / questionList.size());
            //限时 初始化

            questionHandler.removeCallbacks(questionRunnable);
            questionSecondsLeft = questionTimeLimit;
            questionHandler.postDelayed(questionRunnable, 1000);

            if (questionIndex + 1 < questionList.size()) {
                nextMsgView.setText("下一题");
            } else {
                // On the last question a pretest's "不会" is rebound to record the stats and submit
                // instead of advancing.
                if (examType == StudyGrammarCoursesResult.EXAM_TYPE_PRETEST) {
                    cannotButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (FastClickGuard.isFastClick()) {//防止快速点击
                                return;
                            }
                            //选中 不会的题目  设置选项和时间
                            updateAnswer(questionIndex - 1, -1, null);
                            updateAnswer(questionIndex - 1, null, questionTimeLimit - questionSecondsLeft);
                            //统计本题记录后提交
                            recordTaskStat(currentQuestion, questionIndex - 1);
                            submitExam();
                        }
                    });
                }
                nextMsgView.setText("提交");
                // This submit listener records the stats itself, since no further showNextQuestion
                // call will do it.
                nextLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (FastClickGuard.isFastClick()) {//防止快速点击
                            return;
                        }

                        if (answerList.get(questionIndex - 1).get("op") != null) {//选中答案 才提交
                            //记录提交 答题时间
                            updateAnswer(questionIndex - 1, null, questionTimeLimit - questionSecondsLeft);
                            //统计本题记录后提交
                            recordTaskStat(currentQuestion, questionIndex - 1);
                            submitExam();
                        }
                    }
                });
            }

            questionNumView.setText((questionIndex + 1) + "/" + questionList.size());//第几题
            questionView.setText("" + currentQuestion.get("sname"));//题目
            //选项A
            String option1 = "" + currentQuestion.get("option1");
            // A card is shown only when its text is not blank per TextUtils2; a hidden card cannot
            // be clicked, so its old listener stays unused.
            if (!TextUtils2.isBlank(option1)) {
                option1Card.setVisibility(View.VISIBLE);
                option1Name.setText(option1);
                option1Card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //修改 之前答案对象 并做 初始化
                        resetOptionColors();
                        // All four cards are reset first so only this one is highlighted; choosing
                        // again overwrites op, so only the last choice counts.
                        option1Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                        option1Code.setTextColor(getResources().getColor(R.color.white));
                        option1Name.setTextColor(getResources().getColor(R.color.white));
                        updateAnswer(questionIndex - 1, 1, null);
                    }
                });
            } else {
                option1Card.setVisibility(View.GONE);
            }
            //选项B
            String option2 = "" + currentQuestion.get("option2");
            if (!TextUtils2.isBlank(option2)) {
                option2Card.setVisibility(View.VISIBLE);
                option2Name.setText(option2);
                option2Card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //修改 之前答案对象 并做 初始化
                        resetOptionColors();
                        option2Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                        option2Code.setTextColor(getResources().getColor(R.color.white));
                        option2Name.setTextColor(getResources().getColor(R.color.white));
                        // Options are numbered 1–4 and compared with the question's rightOption in
                        // recordTaskStat and buildExamResult.
                        updateAnswer(questionIndex - 1, 2, null);
                    }
                });
            } else {
                option2Card.setVisibility(View.GONE);
            }
            //选项C
            String option3 = "" + currentQuestion.get("option3");
            if (!TextUtils2.isBlank(option3)) {
                option3Card.setVisibility(View.VISIBLE);
                option3Name.setText(option3);
                option3Card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //修改 之前答案对象 并做 初始化
                        resetOptionColors();
                        option3Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                        option3Code.setTextColor(getResources().getColor(R.color.white));
                        option3Name.setTextColor(getResources().getColor(R.color.white));

                        updateAnswer(questionIndex - 1, 3, null);
                    }
                });
            } else {
                option3Card.setVisibility(View.GONE);
            }
            //选项D
            String option4 = "" + currentQuestion.get("option4");
            if (!TextUtils2.isBlank(option4)) {
                option4Card.setVisibility(View.VISIBLE);
                option4Name.setText(option4);
                option4Card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //修改 之前答案对象 并做 初始化
                        resetOptionColors();
                        option4Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                        option4Code.setTextColor(getResources().getColor(R.color.white));
                        option4Name.setTextColor(getResources().getColor(R.color.white));
                        updateAnswer(questionIndex - 1, 4, null);
                    }
                });
            } else {
                option4Card.setVisibility(View.GONE);
            }
            //数据 初始化
            questionIndex++;
        }
    }


    //选项 更换 icon 变色
    private void resetOptionColors() {
        // Restores all four cards to the unselected colours; called for each new question and
        // before highlighting a choice.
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
     * 统计未作答的题目数
     */
    private int countUnanswered() {
        // Counts entries with no op at all; timeouts store 0 and "不会" stores -1, so only entries
        // never given an op are counted.
        int num = 0;
        for (int i = 0; i < answerList.size(); i++) {
            if (answerList.get(i).get("op") == null) {
                num++;
            }
        }
        return num;
    }

    //计数 评测结果 返回
    private Map<String, Object> buildExamResult() {

        // Compares each answer's op with the question's rightOption; unboxing op needs every entry
        // to have one, which submitExam ensures through countUnanswered.
        List<Map<String, Object>> examErrorList = new ArrayList<Map<String, Object>>();

        int rightCount = 0;
        int wrongCount = 0;
        int skippedCount = 0;


        for (int i = 0; i < questionList.size(); i++) {
            Map<String, Object> tissue = questionList.get(i);
            int answer = (int) ((double) ((Double) (tissue.get("rightOption"))));//答案编号
            Map<String, Object> akissue = answerList.get(i);
            int option = (int) akissue.get("op");
            // Checked in this order: a match is right, 0 is skipped, anything else (another option
            // or -1) is wrong and added to examErrorList.
            if (option == answer) {
                rightCount++;//正确
            } else if (option == 0) {//未答
                skippedCount++;
            } else {
                wrongCount++;//错误

                Map<String, Object> examError = new HashMap<String, Object>();
                examError.put("id", akissue.get("id"));//题目id
                examError.put("op", option);//所选选项
                examErrorList.add(examError);
            }
        }
        // The integer division happens before conversion, so 2 right out of 3 gives 200/3 = 66 and
        // the string "66.0"; a full score is "100.0".
        double score = (rightCount * 100) / questionList.size();
        Map<String, Object> examMap = new HashMap<String, Object>();
        examMap.put("score", score + "");//分数
        examMap.put("scoreDetail", "正确：" + rightCount + " 错误：" + wrongCount + " 未做：" + skippedCount);//统计
        examMap.put("examErrorList", examErrorList);
        return examMap;
    }


    //退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Consumes the back key so leaving always passes through the exit dialog.
            case KeyEvent.KEYCODE_BACK://用户点击返回键
                showExitDialog();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Removing both runnables stops them from rescheduling themselves and touching views after
        // the activity is gone.
        timerHandler.removeCallbacks(timerRunnable);
        questionHandler.removeCallbacks(questionRunnable);
        super.onDestroy();
    }

    //初始化组件
    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        // Retry reloads the questions from the server.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View loadView, int status) {
                loadExam();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.studyProgress);//答题进度
        questionNumView = (TextView) findViewById(R.id.questionCodenNum);//当前第几题

        questionView = (TextView) findViewById(R.id.question);//题目

        option1Card = (CardView) findViewById(R.id.question01);//选项1
        option1Code = (TextView) findViewById(R.id.question01Code);//选项1 id
        option1Name = (TextView) findViewById(R.id.question01Name);//选项1名字

        option2Card = (CardView) findViewById(R.id.question02);//选项2
        option2Code = (TextView) findViewById(R.id.question02Code);//选项2 id
        option2Name = (TextView) findViewById(R.id.question02Name);//选项2名字

        option3Card = (CardView) findViewById(R.id.question03);//选项3
        option3Code = (TextView) findViewById(R.id.question03Code);//选项3 id
        option3Name = (TextView) findViewById(R.id.question03Name);//选项3名字

        option4Card = (CardView) findViewById(R.id.question04);//选项4
        option4Code = (TextView) findViewById(R.id.question04Code);//选项4 id
        option4Name = (TextView) findViewById(R.id.question04Name);//选项4名字

        cannotButton = (Button) findViewById(R.id.toCannot);//不会

        totalTimeView = (TextView) findViewById(R.id.countDown);//答题总用时

        nextLayout = (LinearLayout) findViewById(R.id.toNext);//下一题 提交
        nextMsgView = (TextView) findViewById(R.id.toNextMsg);//下一题 提交消息

        questionCountDownView = (TextView) findViewById(R.id.countDownQuestion);


    }

    /**
     * 提交 评测结果
     */
    private void submitExam() {
        //提交试卷 退出考试
        if (countUnanswered() > 0) {//还有题 没有做
            // With unanswered questions nothing is sent; the dialog only offers leaving without
            // saving or closing the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(StudyGrammarCoursesExam.this);
            builder.setTitle("提示：");
            builder.setMessage("您还未完成本课的学前测试，系统将不会记录其学习进度，请继续学习！");
            builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    finish();
                }
            });
            builder.setNegativeButton("继续学习", null);
            builder.show();
        } else {
            saveExam();
        }
    }

    //每道题目 上报提交答案
    public void submitAnswer() {
        //updateSelectOne
        String id = "" + (int) (((Double) (questionList.get(questionIndex - 1).get("id"))).doubleValue());
        String op = "" + (int) ((Integer) answerList.get(questionIndex - 1).get("op"));
        String rightOption = "" + (int) (((Double) (questionList.get(questionIndex - 1).get("rightOption"))).doubleValue());
        // Difficulty comes from the user session here, for both exam types.
        String difficulty = "" + UserSession.getInstance().getDifficulty();


        com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyGrammarDDTest/updateSelectOne"))
                .tag(StudyGrammarCoursesExam.this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("id", id)
                .params("op", op)
                .params("rightOption", rightOption)
                .params("difficulty", difficulty)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                    // Both callbacks call showNextQuestion, which also records this question's
                    // statistics before moving on.
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        showNextQuestion();
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        showNextQuestion();
                    }
                });
    }
}
