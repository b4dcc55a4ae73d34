/*
 * Runs a grammar-correction practice quiz. It loads multiple-choice questions for the host
 * activity's current task, shows them one at a time on four option cards, and reports the outcome
 * back to the host. onCreateView reads the host and arguments, binds views, requests the questions
 * and starts a study timer. A successful load builds one answer entry per question and shows the
 * first. Tapping an option locks in the first choice and reveals the analysis; the next button
 * stores the seconds spent, posts the choice and advances, adding the question just left to the
 * per-task stats. On the last question the button instead scores all answers, hands the result to
 * the host and switches the host to page 1.
 */
package cn.garvevel.phone.page.study_v4.grammarCourses.plan.error.study;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import session.UserSession;

import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 语法纠错 - 练习任务
 */
public class GrammarErrorPracticeFragment extends BaseFragment {
    private View rootView;
    /**
     * Host activity this fragment is attached to. It supplies the task data and the stored exam
     * duration, and it receives the countdown text, the report and the page switch.
     */
    private StudyGrammarErrorStudy studyHost;
    /**
     * Task data read from the host. Its taskId, grammarId and courseTypeId are sent with the
     * question request; the code reads them as Double and casts them to int.
     */
    private Map<String, Object> taskInfo = null;
    /**
     * Parameters from the fragment arguments. The lookOldVideo flag is added to this map before it
     * is handed back to the host on submit.
     */
    private Map<String, Object> paramsMap = null;
    private ProgressBar studyProgress;
    private TextView questionCodeNum;
    private TextView questionTitle;

    private CardView question01;
    private TextView question01Name;
    private TextView question01Code;
    private AliFontIconView question01Result;

    private CardView question02;
    private TextView question02Name;
    private TextView question02Code;
    private AliFontIconView question02Result;

    private TextView question03Code;
    private TextView question03Name;
    private AliFontIconView question03Result;
    private CardView question03;

    private CardView question04;
    private TextView question04Name;
    private TextView question04Code;
    private AliFontIconView question04Result;
    private LoadDataLayout loadDataLayout;

    private LinearLayout analysisLayout;
    private AliFontIconView analysisResultIcon;
    private TextView analysisResultMsg;
    private TextView selectedOption;
    private TextView rightOption;
    private TextView analysis;
    private LinearLayout toNextLayout;
    private TextView toNextMsg;

    /**
     * Questions from the server. Each is a map with id, taskId, rightOption (1 to 4), sname,
     * option1 to option4 and analysis, and the code reads numeric values as Double.
     */
    private List<Map<String, Object>> questionList = new ArrayList<>();
    /**
     * One entry per question, in the same order. It holds id, later op (the chosen option, 1 to 4)
     * and len (the idle seconds stored when leaving the question).
     */
    private List<Map<String, Object>> answerList = new ArrayList<>();
    /**
     * Per-task tallies built by updateTaskStats, with one map per distinct taskId.
     */
    private List<Map<String, Object>> taskList = new ArrayList<>();
    /**
     * Question on screen. It starts empty, so the first showNextQuestion has no previous question
     * to tally.
     */
    private Map<String, Object> question = new HashMap<>();
    /**
     * Always one past the index of the question on screen, because showNextQuestion increments it
     * after drawing. The tap handlers therefore use currentIndex - 1.
     */
    private int currentIndex = 0;

    private int startTime = 0;//课程开始时间
    private int timerTime = 0;//已学习时间
    private int timerMaxTime = 0;//计时上限
    Handler timerHandler = new Handler();
    /**
     * Ticks once a second and pushes the formatted elapsed time to the host. It stops rescheduling
     * once timerMaxTime is passed.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            timerTime++;
            // The check runs after the increment, so the last tick leaves timerTime one past the
            // cap without updating the display. For example, a start of 120 gives a cap of 720,
            // and the counter ends at 721.
            if (timerTime <= timerMaxTime) {
                timerHandler.postDelayed(timerTask, 1000);
                studyHost.setCountDown(DateUtils.formatDuration(timerTime) + "");
            } else {
                timerHandler.removeCallbacks(timerTask);
            }
        }
    };

    private int idleTime = 0;//空闲时间
    private int idleMaxTime = 600;//空闲时间10分钟

    Handler idleHandler = new Handler();
    /**
     * Counts the seconds spent on the current question. showNextQuestion resets and restarts it,
     * and the next button stores it as the answer's len. It stops after passing idleMaxTime, so
     * stored values top out at 601.
     */
    Runnable idleTask = new Runnable() {
        @Override
        public void run() {
            idleTime++;
            if (idleTime <= idleMaxTime) {
                idleHandler.postDelayed(idleTask, 1000);
            } else {
                idleHandler.removeCallbacks(idleTask);
            }
        }
    };

    /**
     * Scores every question against its answer entry. An op equal to rightOption is right, an op
     * of 0 counts as not done, and anything else is wrong and adds {id, op} to the error list. For
     * example, answers 2, 3, 1 against right options 2, 1, 1 give right 2 and worng 1, with the
     * second question's id and op 3 in the error list. The raw question, answer and task lists
     * travel with the counts to the host.
     */
    private Map<String, Object> buildResultMap() {
        int right = 0;
        int worng = 0;
        int nodo = 0;
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < questionList.size(); i++) {
            int rightOption = (int) ((Double) questionList.get(i).get("rightOption")).doubleValue();
            Map<String, Object> answer = answerList.get(i);
            int op = (int) answer.get("op");
            if (op == rightOption) {
                right++;
            } else if (op == 0) {
                nodo++;
            } else {
                worng++;
                Map<String, Object> errorObj = new HashMap<>();
                errorObj.put("id", answer.get("id"));
                errorObj.put("op", op);
                list.add(errorObj);
            }
        }

        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("right", right);
        resultMap.put("worng", worng);
        resultMap.put("nodo", nodo);
        resultMap.put("examSum", questionList.size());
        resultMap.put("examList", questionList);
        resultMap.put("examErrorList", list);
        resultMap.put("examAnswerList", answerList);
        resultMap.put("examTaskList", taskList);
        Logger.d(resultMap);
        return resultMap;
    }

    /**
     * Must run before loadQuestions and startTimer, which read taskInfo and studyHost. The cast
     * requires the hosting activity to be a StudyGrammarErrorStudy.
     */
    private void readArguments() {
        studyHost = (StudyGrammarErrorStudy) activity;
        taskInfo = studyHost.currentData;
        Bundle arguments = getArguments();
        if (arguments != null) {
            paramsMap = (Map<String, Object>) arguments.getSerializable("paramsMap");
        }
    }

    /**
     * Puts all four option cards back to gray with black text and hides their result icons. It
     * runs before a new question is drawn and before a chosen answer is marked, so only the
     * current marks remain.
     */
    private void resetOptionColors() {
        question01.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        question01Code.setTextColor(getResources().getColor(R.color.text_black));
        question01Name.setTextColor(getResources().getColor(R.color.text_black));
        question01Result.setTextColor(getResources().getColor(R.color.white));
        question01Result.setVisibility(View.GONE);

        question02.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        question02Code.setTextColor(getResources().getColor(R.color.text_black));
        question02Name.setTextColor(getResources().getColor(R.color.text_black));
        question02Result.setTextColor(getResources().getColor(R.color.white));
        question02Result.setVisibility(View.GONE);

        question03.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        question03Code.setTextColor(getResources().getColor(R.color.text_black));
        question03Name.setTextColor(getResources().getColor(R.color.text_black));
        question03Result.setTextColor(getResources().getColor(R.color.white));
        question03Result.setVisibility(View.GONE);

        question04.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        question04Code.setTextColor(getResources().getColor(R.color.text_black));
        question04Name.setTextColor(getResources().getColor(R.color.text_black));
        question04Result.setTextColor(getResources().getColor(R.color.white));
        question04Result.setVisibility(View.GONE);
    }

    private void bindViews() {
        loadDataLayout = rootView.findViewById(R.id.mLoadDataLayout);
        // A retry reruns the whole question request.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadQuestions();
            }
        });
        studyProgress = rootView.findViewById(R.id.studyProgress);
        questionCodeNum = rootView.findViewById(R.id.questionCodenNum);
        questionTitle = rootView.findViewById(R.id.question);
        question01 = rootView.findViewById(R.id.question01);
        question01Name = rootView.findViewById(R.id.question01Name);
        question01Code = rootView.findViewById(R.id.question01Code);
        question01Result = rootView.findViewById(R.id.question01Result);
        question02 = rootView.findViewById(R.id.question02);
        question02Name = rootView.findViewById(R.id.question02Name);
        question02Code = rootView.findViewById(R.id.question02Code);
        question02Result = rootView.findViewById(R.id.question02Result);
        question03 = rootView.findViewById(R.id.question03);
        question03Name = rootView.findViewById(R.id.question03Name);
        question03Code = rootView.findViewById(R.id.question03Code);
        question03Result = rootView.findViewById(R.id.question03Result);
        question04 = rootView.findViewById(R.id.question04);
        question04Name = rootView.findViewById(R.id.question04Name);
        question04Code = rootView.findViewById(R.id.question04Code);
        question04Result = rootView.findViewById(R.id.question04Result);
        analysisLayout = rootView.findViewById(R.id.questionAnalysis);
        analysisResultIcon = rootView.findViewById(R.id.analysisResult);
        analysisResultMsg = rootView.findViewById(R.id.analysisResultMsg);
        selectedOption = rootView.findViewById(R.id.selectedOption);
        rightOption = rootView.findViewById(R.id.rightOption);
        analysis = rootView.findViewById(R.id.analysis);
        toNextLayout = rootView.findViewById(R.id.toNext);
        toNextMsg = rootView.findViewById(R.id.toNextMsg);
    }

    /**
     * Marks a chosen option. The picked card turns green with a tick if it matches the question's
     * rightOption, otherwise red with a cross, and the analysis panel shows both letters. The card
     * parameter shadows the question field, so the right option is read through this.question.
     */
    private void showAnswerResult(int index, int op, AliFontIconView questionResult, TextView questionCode, TextView questionName, CardView question) {
        Map<String, Object> answer = answerList.get(index);
        // Only the first tap on a question counts. Once op is stored, later taps return without
        // changing the display or the answer.
        if (answer.get("op") != null) {
            return;
        }
        resetOptionColors();
        analysisLayout.setVisibility(View.VISIBLE);
        int rightOption01 = (int) ((Double) this.question.get("rightOption")).doubleValue();
        if (rightOption01 == op) {
            question.setCardBackgroundColor(getResources().getColor(R.color.green));
            questionCode.setTextColor(getResources().getColor(R.color.white));
            questionName.setTextColor(getResources().getColor(R.color.white));
            questionResult.setVisibility(View.VISIBLE);
            questionResult.setText(R.string.right_bg);

            this.analysisResultIcon.setText(R.string.right_bg);
            this.analysisResultIcon.setTextColor(getResources().getColor(R.color.green));
            this.analysisResultMsg.setText("回答正确");
            this.analysisResultMsg.setTextColor(getResources().getColor(R.color.green));
        } else {
            question.setCardBackgroundColor(getResources().getColor(R.color.red));
            questionCode.setTextColor(getResources().getColor(R.color.white));
            questionName.setTextColor(getResources().getColor(R.color.white));
            questionResult.setVisibility(View.VISIBLE);
            questionResult.setText(R.string.wrong_bg);

            this.analysisResultIcon.setText(R.string.wrong_bg);
            this.analysisResultIcon.setTextColor(getResources().getColor(R.color.red));
            this.analysisResultMsg.setText("回答错误");
            this.analysisResultMsg.setTextColor(getResources().getColor(R.color.red));

            // This runs only for a wrong answer. It also turns the correct card green, so the user
            // sees both the red pick and the green answer.
            switch (rightOption01) {
                case 1:
                    this.question01.setCardBackgroundColor(getResources().getColor(R.color.green));
                    this.question01Code.setTextColor(getResources().getColor(R.color.white));
                    this.question01Name.setTextColor(getResources().getColor(R.color.white));
                    question01Result.setVisibility(View.VISIBLE);
                    question01Result.setText(R.string.right_bg);
                    break;
                case 2:
                    this.question02.setCardBackgroundColor(getResources().getColor(R.color.green));
                    this.question02Code.setTextColor(getResources().getColor(R.color.white));
                    this.question02Name.setTextColor(getResources().getColor(R.color.white));
                    question02Result.setVisibility(View.VISIBLE);
                    question02Result.setText(R.string.right_bg);
                    break;
                case 3:
                    this.question03.setCardBackgroundColor(getResources().getColor(R.color.green));
                    this.question03Code.setTextColor(getResources().getColor(R.color.white));
                    this.question03Name.setTextColor(getResources().getColor(R.color.white));
                    question03Result.setVisibility(View.VISIBLE);
                    question03Result.setText(R.string.right_bg);
                    break;
                case 4:
                    this.question04.setCardBackgroundColor(getResources().getColor(R.color.green));
                    this.question04Code.setTextColor(getResources().getColor(R.color.white));
                    this.question04Name.setTextColor(getResources().getColor(R.color.white));
                    question04Result.setVisibility(View.VISIBLE);
                    question04Result.setText(R.string.right_bg);
                    break;
            }
        }

        // Options 1 to 4 map to letters A to D. Any other value leaves the previous text in place.
        if (op == 1) {
            selectedOption.setText("A");
        } else if (op == 2) {
            selectedOption.setText("B");
        } else if (op == 3) {
            selectedOption.setText("C");
        } else if (op == 4) {
            selectedOption.setText("D");
        }

        if (rightOption01 == 1) {
            rightOption.setText("A");
        } else if (rightOption01 == 2) {
            rightOption.setText("B");
        } else if (rightOption01 == 3) {
            rightOption.setText("C");
        } else if (rightOption01 == 4) {
            rightOption.setText("D");
        }
        // 保存选择记录
        saveAnswer(index, op, null);
    }

    /**
     * 保存选择记录
     */
    private void saveAnswer(int index, Integer op, Integer len) {
        // Either value may be null to leave that key untouched. The option tap stores only op, and
        // the next button later stores only len.
        Map<String, Object> answer = answerList.get(index);
        if (op != null) {
            answer.put("op", op);
        }
        if (len != null) {
            answer.put("len", len);
        }
        Logger.d(answerList);
    }

    /**
     * 每提交一次答案，就到本任务口中实时统计
     */
    private void updateTaskStats(Map<String, Object> question, int index) {
        // Finds the task entry for this question's taskId. On first use it creates one with empty
        // qids and zero counts, so answers from the same task add up in one map.
        int taskId = (int) ((Double) question.get("taskId")).doubleValue();
        Map<String, Object> task = null;
        for (int i = 0; i < taskList.size(); i++) {
            Map<String, Object> taskTmp = taskList.get(i);
            if (taskId == (int) taskTmp.get("id")) {
                task = taskTmp;
                break;
            }
        }
        if (task == null) {
            task = new HashMap<>();
            task.put("id", taskId);
            task.put("qids", "");
            task.put("len", 0);
            task.put("right", 0);
            task.put("wrong", 0);
            taskList.add(task);
        }

        Map<String, Object> answer = answerList.get(index);
        // Adds the stored idle seconds to the task's len; a missing len counts as 0.
        int len = answer.get("len") == null ? 0 : (int) answer.get("len");
        task.put("len", (int) task.get("len") + len);

        // A missing op is compared as 0.
        int op = answer.get("op") == null ? 0 : (int) answer.get("op");
        int rightOption = (int) ((Double) question.get("rightOption")).doubleValue();
        if (op == rightOption) {
            task.put("right", (int) task.get("right") + 1);
            // Correct question ids are appended as a comma-separated string. For example, correct
            // answers to ids 12 and then 15 in one task give qids "12,15"; a wrong answer only
            // raises wrong.
            String qids = task.get("qids") + "";
            int qid = (int) ((Double) question.get("id")).doubleValue();
            if (TextUtils2.isBlank(qids)) {
                qids = qid + "";
            } else {
                qids = qids + "," + qid;
            }
            task.put("qids", qids);
        } else {
            task.put("wrong", (int) task.get("wrong") + 1);
        }
        Logger.d(taskList);
    }

    private void initQuestions() {
        // Runs once the question list has loaded. The listener set here handles Next for every
        // question but the last. It is set before showNextQuestion runs, so when the first
        // question is also the last, the submit listener installed there replaces it.
        studyHost.setTitleForType(StudyGrammarErrorStudy.TYPE_PRACTICE);
        questionCodeNum.setText((this.currentIndex + 1) + "/" + questionList.size());
        // 点击下一题逻辑
        toNextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickGuard.isFastClick()) return;
                // Moves on only when the question on screen has an answer: it stores the idle
                // seconds as len and posts the choice, and the request callback then shows the
                // next question. Without a choice the tap does nothing.
                Map<String, Object> prevAnswer = answerList.get(currentIndex - 1);
                if (prevAnswer.get("op") != null) {
                    saveAnswer(currentIndex - 1, null, idleTime);
                    submitSelectedOption();
                }
            }
        });
        // 显示下一题
        showNextQuestion();
        // 初始化
        for (int i = 0; i < questionList.size(); i++) {
            // answerList is filled after the first question is drawn. This works because the list
            // is read only from tap handlers and from later showNextQuestion calls.
            Map<String, Object> tmp = new HashMap<>();
            int id = (int) ((Double) questionList.get(i).get("id")).doubleValue();
            tmp.put("id", id);
            answerList.add(tmp);
        }
    }

    private void startTimer() {
        // Removing pending callbacks first means a repeated start never leaves two ticks posted.
        timerHandler.removeCallbacks(timerTask);
        startTime = studyHost.getExamDuration();
        timerTime = startTime;
        // Counts on from the host's stored duration, with a cap of 600 more seconds. For example,
        // a stored 120 lets the counter run to 720, and onDestroy returns only the difference to
        // the host.
        timerMaxTime = timerTime + 600;
        timerHandler.postDelayed(timerTask, 1000);
    }

    /**
     * 加载数据
     */
    private void loadQuestions() {
        // Posts without caching. A code of "0" with a non-empty list starts the quiz, and an empty
        // list shows the empty state and a toast. Any other code shows the server message and the
        // error state, and a failed request goes to handleRequestError.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.request.base.Request request = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyGrammarError/findQuestionPractice")).tag(this);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        // Numeric task fields are read as Double and cast to int before being turned into strings,
        // so 5.0 is sent as "5".
        String taskId = (int) ((Double) taskInfo.get("taskId")).doubleValue() + "";
        String grammarId = (int) ((Double) taskInfo.get("grammarId")).doubleValue() + "";
        String courseTypeId = (int) ((Double) taskInfo.get("courseTypeId")).doubleValue() + "";
        String difficulty = UserSession.getInstance().getDifficulty() + "";
        request.params("taskId", taskId);
        request.params("grammarId", grammarId);
        request.params("courseTypeId", courseTypeId);
        request.params("difficulty", difficulty);
        request.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> resp = response.body();
                Logger.d(resp);
                if ("0".equals(resp.getCode())) {
                    List<Map<String, Object>> list = resp.getData();
                    if (list != null && list.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        questionList = list;
                        initQuestions();
                    } else {
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                        ToastUtils.showShortToast(context, "暂无学习任务!");
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    /**
     * 显示下一题
     */
    private void showNextQuestion() {
        // Draws questionList[currentIndex], then advances currentIndex. Nothing happens if the
        // list is null or empty.
        if (questionList != null && questionList.size() > 0) {
            // 恢复选项初始状态
            this.resetOptionColors();
            // 更新上一题答案统计
            if (this.question != null && this.question.size() > 0) {
                // The question just left is tallied into its task first. currentIndex has not
                // advanced yet here, so currentIndex - 1 is that question's index.
                updateTaskStats(this.question, currentIndex - 1);
            }
            // 显示进度条
            question = this.questionList.get(currentIndex);
            // Progress counts the question being shown. For example, the third of eight gives (2 +
            // 1) * 100 / 8 = 37 with integer division.
            int progress = (currentIndex + 1) * 100 / this.questionList.size();
            studyProgress.setProgress(progress);
            // 开启思考静置倒计时
            idleHandler.removeCallbacks(idleTask);
            // Resetting to 0 makes each question's len count only its own seconds.
            idleTime = 0;
            idleHandler.postDelayed(idleTask, 1000);
            // 题目
            if (currentIndex + 1 < this.questionList.size()) {
                toNextMsg.setText("下一题");
            } else {
                // On the last question the button becomes Submit and gets a new listener. No later
                // showNextQuestion runs, so this listener tallies the final question itself before
                // scoring.
                toNextMsg.setText("提交");
                toNextLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FastClickGuard.isFastClick()) return;
                        Map<String, Object> prevAnswer = answerList.get(currentIndex - 1);
                        if (prevAnswer.get("op") != null) {
                            saveAnswer(currentIndex - 1, null, idleTime);
                            // 更新上一题答案统计
                            updateTaskStats(question, currentIndex - 1);
                            submitResults();
                        }
                    }
                });
            }
            questionCodeNum.setText((this.currentIndex + 1) + "/" + this.questionList.size());
            questionTitle.setText("" + this.question.get("sname"));
            // 初始化选项A逻辑
            String option01 = this.question.get("option1") + "";
            // A card is shown only when its option text is not blank, and a tap passes the option
            // number 1 to 4. A card hidden here becomes visible again on the next question that
            // has that option.
            if (!TextUtils2.isBlank(option01)) {
                question01.setVisibility(View.VISIBLE);
                question01Name.setText(option01);
                question01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAnswerResult(currentIndex - 1, 1, question01Result, question01Code, question01Name, question01);
                    }
                });
            } else {
                question01.setVisibility(View.GONE);
            }
            // 初始化选项B逻辑
            String option02 = this.question.get("option2") + "";
            if (!TextUtils2.isBlank(option02)) {
                question02.setVisibility(View.VISIBLE);
                question02Name.setText(option02);
                question02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAnswerResult(currentIndex - 1, 2, question02Result, question02Code, question02Name, question02);
                    }
                });
            } else {
                question02.setVisibility(View.GONE);
            }
            // 初始化选项C逻辑
            String option03 = this.question.get("option3") + "";
            if (!TextUtils2.isBlank(option03)) {
                question03.setVisibility(View.VISIBLE);
                question03Name.setText(option03);
                question03.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAnswerResult(currentIndex - 1, 3, question03Result, question03Code, question03Name, question03);
                    }
                });
            } else {
                question03.setVisibility(View.GONE);
            }
            // 初始化选项D逻辑
            String option04 = this.question.get("option4") + "";
            if (!TextUtils2.isBlank(option04)) {
                question04.setVisibility(View.VISIBLE);
                question04Name.setText(option04);
                question04.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAnswerResult(currentIndex - 1, 4, question04Result, question04Code, question04Name, question04);
                    }
                });
            } else {
                question04.setVisibility(View.GONE);
            }
            // 言语分析
            analysisLayout.setVisibility(View.GONE);
            // The analysis text is set now but stays hidden until an option is tapped.
            analysis.setText(this.question.get("analysis") + "");
            // 不要忘记处理完成之后，数据向量向下一题挪动
            currentIndex += 1;
            // The host is given the list and the index that has already been advanced.
            studyHost.bindLookCard(questionList, currentIndex);
        }
    }

    private void submitResults() {
        // 合计正确数量，错误数量
        Map<String, Object> resultMap = buildResultMap();
        // The host receives the scored map before the page switch.
        studyHost.accumulateReport(resultMap);
        // 统计错误数
        int worng = (int) resultMap.get("worng");
        // Two or more wrong answers set lookOldVideo to true; otherwise it is false. Both paths
        // switch the host to page 1; for example, 2 wrong of 10 sets it to true.
        if (worng >= 2) {
            // 2个及以上的错题，看纠错视频
            paramsMap.put("lookOldVideo", true);
            studyHost.switchStudyPage(1, paramsMap);
        } else {
            paramsMap.put("lookOldVideo", false);
            studyHost.switchStudyPage(1, paramsMap);
        }
    }

    /**
     * 提交答案
     */
    public void submitSelectedOption() {
        // Sends the current question's id, the chosen op, its rightOption and the session
        // difficulty.
        int id = (int) ((Double) questionList.get(currentIndex - 1).get("id")).doubleValue();
        Map<String, Object> answer = answerList.get(currentIndex - 1);
        // op is always set here, because the Next listener calls this only after checking op.
        int op = (int) answer.get("op");
        int rightOption = (int) ((Double) questionList.get(currentIndex - 1).get("rightOption")).doubleValue();
        String difficulty = UserSession.getInstance().getDifficulty() + "";
        com.lzy.okgo.request.base.Request request = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyGrammarDDTest/updateSelectOne")).tag(this);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.params("id", id + "");
        request.params("op", op + "");
        request.params("rightOption", rightOption + "");
        request.params("difficulty", difficulty);
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                // The next question is shown on error as well as on success, so a failed post does
                // not stop the quiz.
                showNextQuestion();
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                showNextQuestion();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // readArguments comes first because loadQuestions and startTimer use taskInfo and
        // studyHost. bindViews must come before loadQuestions, which sets the load layout's
        // status.
        rootView = inflater.inflate(R.layout.study_grammar_error_exer_v4, null);
        readArguments();
        bindViews();
        loadQuestions();
        startTimer();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // 累计学习时间
        int time = this.timerTime - this.startTime;
        studyHost.addExamDuration(time);
        // 销毁计时器
        if (timerHandler != null) {
            // Removing pending ticks keeps both runnables from updating counters or the host after
            // this point.
            timerHandler.removeCallbacks(timerTask);
        }
        if (idleHandler != null) {
            idleHandler.removeCallbacks(idleTask);
        }
        super.onDestroy();
    }
}
