/*
 * Runs a timed grammar practice quiz inside the StudyGrammarCoursesStudy host activity. It fetches
 * a question list for the host's current task and shows one multiple-choice question at a time
 * with up to four options, revealing correctness and the analysis after the first tap. Each answer
 * is stored in answerList at the question's index. Every question but the last is uploaded when
 * the user moves on, and the answers are rolled up per task into taskList. Two main-thread Handler
 * timers run alongside: one advances the host's overall study clock, the other counts seconds on
 * the current question. On submit the tallies go to the host, which is asked to show stage 1 with
 * a flag chosen by the wrong count.
 */
package cn.garvevel.phone.page.study_v4.grammarCourses.plan.course.study;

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

public class GrammarExerciseFragment extends BaseFragment {
    /**
     * Host activity, set by casting the attached activity in readArguments, so this fragment only
     * works inside StudyGrammarCoursesStudy. It supplies the task data, study plan difficulty,
     * title, clocks and the next stage.
     */
    private StudyGrammarCoursesStudy host;

    /**
     * The host's currentData; loadQuestions reads taskId, grammarId and courseTypeId from it as
     * Double values, so these must be JSON numbers.
     */
    private Map<String, Object> taskParams = null;
    /**
     * Taken from the "paramsMap" argument and stays null when no arguments were set; submitResults
     * writes lookOldVideo into it and hands it back to the host.
     */
    private Map<String, Object> paramsMap = null;

    private View view;

    private LoadDataLayout mLoadDataLayout;

    private ProgressBar studyProgress;
    private TextView questionCodenNum;
    private TextView question;
    private CardView question01;
    private TextView question01Name;
    private TextView question01Code;
    private AliFontIconView question01Result;
    private CardView question02;
    private TextView question02Name;
    private TextView question02Code;
    private AliFontIconView question02Result;
    private CardView question03;
    private TextView question03Name;
    private TextView question03Code;
    private AliFontIconView question03Result;
    private CardView question04;
    private TextView question04Name;
    private TextView question04Code;
    private AliFontIconView question04Result;

    private LinearLayout questionAnalysis;
    private AliFontIconView analysisResult;
    private TextView analysisResultMsg;
    private TextView selectedOption;
    private TextView rightOption;
    private TextView analysis;

    private LinearLayout toNext;
    private TextView toNextMsg;

    /**
     * Replaced by the server list on a successful load; each entry is read for numeric id, taskId
     * and rightOption plus the text fields sname, option1 to option4 and analysis.
     */
    private List<Map<String, Object>> examList = new ArrayList<>();//题目列表
    /**
     * Parallel to examList by index: entry i starts with only the question id, then gains "op"
     * (chosen option 1 to 4) on the first tap and "len" (seconds spent) when the user moves on.
     */
    private List<Map<String, Object>> answerList = new ArrayList<>();//答案列表
    /**
     * One aggregate per distinct taskId, built by recordTaskResult and sent to the host inside the
     * result map.
     */
    private List<Map<String, Object>> taskList = new ArrayList<>();//任务列表
    /**
     * Stays empty until the first showQuestion call; its emptiness is what tells showQuestion
     * there is no previous question to record yet.
     */
    private Map<String, Object> currentQuestion = new HashMap<>();//当前问题
    /**
     * After showQuestion runs, this points one past the shown question, so every click handler
     * uses currentIndex - 1 to reach the shown question's slot.
     */
    private int currentIndex = 0;

    /**
     * Overall clock state: elapsedSeconds starts at the host's accumulated exam duration and grows
     * by one per tick; endSeconds caps the run at 600 ticks.
     */
    private int startSeconds = 0;
    private int elapsedSeconds = 0;
    private int endSeconds = 0;
    Handler handler = new Handler();
    /**
     * Ticks once a second on the main thread and pushes the formatted running total to the host.
     * Example: starting at 120, the text runs 121 to 720; the tick that reaches 721 stops without
     * updating the text.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            // 检查是否达到了结束时间
            if (elapsedSeconds <= endSeconds) {
                // 重新安排 Runnable
                handler.postDelayed(this, 1000);
                host.setCountDownText("" + DateUtils.formatDuration(elapsedSeconds));
            } else {
                // 停止计时器
                handler.removeCallbacks(this);
            }
        }
    };

    /**
     * Per-question seconds, reset to 0 for each shown question and saved as the answer's len; it
     * stops growing once it passes qEndSeconds, freezing at 601.
     */
    private int qSeconds = 0;
    private int qEndSeconds = 600;
    Handler qHandler = new Handler();
    /**
     * Only counts; the value is read by the next/submit handlers rather than shown on screen.
     */
    Runnable qRunnable = new Runnable() {
        @Override
        public void run() {
            qSeconds++;
            // 检查是否达到了结束时间
            if (qSeconds <= qEndSeconds) {
                // 重新安排 Runnable
                qHandler.postDelayed(this, 1000);
            } else {
                // 停止计时器
                qHandler.removeCallbacks(this);
            }
        }
    };


    /**
     * Builds the whole screen synchronously: the layout is inflated, then startExec wires
     * everything and starts the network load and the clock.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.study_grammar_courses_exer_v4, null);
        // view must be assigned before this call because bindViews looks up every child from it.
        startExec();
        return view;
    }

    /**
     * Scores the whole quiz by comparing each answerList op with the matching examList
     * rightOption, index by index. Answers that match count as right, op 0 counts as not done, and
     * any other mismatch counts as wrong and is listed with its id and op. The returned map also
     * carries the raw question, answer and task lists for the host report.
     */
    private Map<String, Object> getResultMap() {
        List<Map<String, Object>> examErrorList = new ArrayList<>();

        int right = 0;
        int worng = 0;
        int nodo = 0;

        for (int i = 0; i < examList.size(); i++) {
            // rightOption arrives from JSON as a Double, so it is unboxed as double before
            // truncating to int.
            int rightOption = (int) ((double) examList.get(i).get("rightOption"));
            Map<String, Object> answerMap = answerList.get(i);
            // Unboxing here needs every answer to have an op; the next/submit handlers only
            // advance once the shown question has one.
            int op = (int) answerMap.get("op");
            if (op == rightOption) {
                right++;
            } else {
                // An op of 0 is treated as not answered and is kept out of the error list.
                if (op == 0) {
                    nodo++;
                } else {
                    worng++;
                    Map<String, Object> li = new HashMap<>();
                    li.put("id", answerMap.get("id"));
                    li.put("op", op);
                    examErrorList.add(li);
                }
            }
        }

        // The wrong count is stored under the key "worng", and submitResults reads that same key.
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("right", right);
        resultMap.put("worng", worng);
        resultMap.put("nodo", nodo);
        resultMap.put("examSum", examList.size());
        resultMap.put("examList", examList);
        resultMap.put("examErrorList", examErrorList);
        resultMap.put("examAnswerList", answerList);
        resultMap.put("examTaskList", taskList);

        Logger.d(resultMap);
        return resultMap;
    }

    /**
     * Order matters: readArguments sets host and taskParams, which loadQuestions reads; bindViews
     * must run before loadQuestions touches mLoadDataLayout.
     */
    private void startExec() {
        //预处理数据
        readArguments();
        //渲染界面
        bindViews();
        //获取数据
        loadData();
        //交互逻辑
        initActions();

    }

    private void readArguments() {
        host = (StudyGrammarCoursesStudy) this.activity;
        this.taskParams = host.currentData;

        Bundle extras = getArguments();
        // Leaves paramsMap null when no arguments were supplied.
        if (extras != null)   //接收参数
            this.paramsMap = (Map<String, Object>) extras.getSerializable("paramsMap");
    }

    private void bindViews() {
        mLoadDataLayout = view.findViewById(R.id.mLoadDataLayout);
        // A retry repeats only the question request, not argument reading or view binding.
        mLoadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadQuestions();
            }
        });

        studyProgress = view.findViewById(R.id.studyProgress);
        questionCodenNum = view.findViewById(R.id.questionCodenNum);
        question = view.findViewById(R.id.question);
        question01 = view.findViewById(R.id.question01);
        question01Name = view.findViewById(R.id.question01Name);
        question01Code = view.findViewById(R.id.question01Code);
        question01Result = view.findViewById(R.id.question01Result);
        question02 = view.findViewById(R.id.question02);
        question02Name = view.findViewById(R.id.question02Name);
        question02Code = view.findViewById(R.id.question02Code);
        question02Result = view.findViewById(R.id.question02Result);
        question03 = view.findViewById(R.id.question03);
        question03Name = view.findViewById(R.id.question03Name);
        question03Code = view.findViewById(R.id.question03Code);
        question03Result = view.findViewById(R.id.question03Result);
        question04 = view.findViewById(R.id.question04);
        question04Name = view.findViewById(R.id.question04Name);
        question04Code = view.findViewById(R.id.question04Code);
        question04Result = view.findViewById(R.id.question04Result);
        questionAnalysis = view.findViewById(R.id.questionAnalysis);
        analysisResult = view.findViewById(R.id.analysisResult);
        analysisResultMsg = view.findViewById(R.id.analysisResultMsg);
        selectedOption = view.findViewById(R.id.selectedOption);
        rightOption = view.findViewById(R.id.rightOption);
        analysis = view.findViewById(R.id.analysis);
        toNext = view.findViewById(R.id.toNext);
        toNextMsg = view.findViewById(R.id.toNextMsg);


    }

    private void loadData() {
        loadQuestions();
    }

    /**
     * Posts the task, grammar and course type ids with the study-plan difficulty, bypassing the
     * cache. A "0" code with a non-empty list starts the quiz. A "0" code with an empty list shows
     * the empty state, and any other code shows the error state with the server message.
     */
    private void loadQuestions() {
        mLoadDataLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.request.base.Request req;
        req = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyGrammar/findQuestionPractice")).tag(this);
        req.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);

        // Each id is parsed as a Double and sent as an integer string, so 12.0 becomes "12".
        String taskId = "" + (int) ((double) taskParams.get("taskId"));
        String grammarId = "" + (int) ((double) taskParams.get("grammarId"));
        String courseTypeId = "" + (int) ((double) taskParams.get("courseTypeId"));
        // Difficulty comes from the host's grammarMap under studyPlan, which must already be
        // loaded when this fragment is created.
        int difficulty = (int) ((double) ((Map<String, Object>) host.grammarMap.get("studyPlan")).get("difficulty"));

        req.params("taskId", taskId).params("grammarId", grammarId).params("courseTypeId", courseTypeId).params("difficulty", difficulty);

        req.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(this.context) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> resp = response.body();

                Logger.d(resp);

                if ("0".equals(resp.getCode())) {
                    List<Map<String, Object>> dataList = resp.getData();
                    if (dataList != null && dataList.size() > 0) {
                        mLoadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // The server list replaces examList wholesale; answerList is built from it
                        // in setupQuestions.
                        examList = dataList;
                        setupQuestions();
                    } else {
                        mLoadDataLayout.setStatus(LoadDataLayout.EMPTY);
                        ToastUtils.showShortToast(this.context, "暂无学习任务!");
                    }
                } else {
                    ToastUtils.showShortToast(this.context, resp.getMsg());
                    mLoadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                handleRequestError(mLoadDataLayout, response);
            }
        });
    }

    /**
     * Shows the first question and then creates one answer slot per question. The next-button
     * handler installed here serves every question except the last, whose handler showQuestion
     * installs separately.
     */
    private void setupQuestions() {
        host.updateTitle(StudyGrammarCoursesStudy.PRACTICE_TYPE);

        questionCodenNum.setText((currentIndex + 1) + "/" + examList.size());

        toNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickGuard.isFastClick()) return;
                // The guard checks the shown question; a question with no chosen option cannot be
                // left.
                Map<String, Object> answer = answerList.get(currentIndex - 1);
                if (answer.get("op") != null) {
                    //上传服务器，记录长度
                    saveAnswer(currentIndex - 1, null, qSeconds);
                    uploadAnswer();
                }
            }
        });

        // Calling this before the answer slots exist works because the first call has no previous
        // question to record. answerList is read only later, on clicks.
        showQuestion();

        // Slot ids are stored as Integer, unlike the Double ids in examList.
        for (int i = 0; i < examList.size(); i++) {
            Map<String, Object> answer = new HashMap<>();
            answer.put("id", (int) ((double) examList.get(i).get("id")));
            answerList.add(answer);
        }
    }

    private void initActions() {
        startTimer();

    }

    /**
     * Restarts the overall clock from the host's accumulated duration, so time from earlier stages
     * keeps counting up here.
     */
    private void startTimer() {
        // 停止当前的计时
        handler.removeCallbacks(runnable);
        // 初始化开始和结束时间
        startSeconds = host.getExamDuration();
        // elapsedSeconds minus startSeconds is later the time spent in this fragment, added to the
        // host in submitResults.
        elapsedSeconds = startSeconds;
        // 设置结束时间为开始时间加上600秒
        endSeconds = startSeconds + 600;
        // 开始计时
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Records the previous question's task result, then renders examList[currentIndex] and
     * restarts the per-question timer. It also picks the next or submit behaviour, shows the
     * options and advances currentIndex. It does nothing when examList is empty.
     */
    private void showQuestion() {
        if (null != examList && examList.size() > 0) {
            resetAnswerResult();

            // The previous question sits at currentIndex - 1 because currentIndex has not yet been
            // advanced for the new question.
            if (null != currentQuestion && currentQuestion.size() > 0) {
                recordTaskResult(currentQuestion, currentIndex - 1);
            }

            currentQuestion = examList.get(currentIndex);
            // Integer percentage of questions reached: question 1 of 3 gives 2*... no, (0+1)*100/3
            // = 33, and question 3 of 3 gives 100.
            int progress = (currentIndex + 1) * 100 / examList.size();
            studyProgress.setProgress(progress);

            //起始计时
            qHandler.removeCallbacks(qRunnable);
            qSeconds = 0;
            // 开始计时
            qHandler.postDelayed(qRunnable, 1000);

            if (currentIndex + 1 < examList.size()) {//不是最后一个
                toNextMsg.setText("下一题");
            } else {//是最后一个
                toNextMsg.setText("提交");
                // The last question swaps in a submit handler. It saves the time spent, records
                // this question's task result itself because no later showQuestion call will, and
                // then submits without calling uploadAnswer.
                toNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FastClickGuard.isFastClick()) return;
                        Map<String, Object> answer = answerList.get(currentIndex - 1);
                        if (answer.get("op") != null) {
                            //上传服务器，记录长度
                            saveAnswer(currentIndex - 1, null, qSeconds);

                            recordTaskResult(currentQuestion, currentIndex - 1);

                            submitResults();
                        }
                    }
                });
            }
            questionCodenNum.setText((currentIndex + 1) + "/" + examList.size());

            question.setText(currentQuestion.get("sname") + "");
            String option = currentQuestion.get("option1") + "";
            // A card is shown only when its option text is non-blank, so questions with fewer
            // options hide the unused cards.
            if (!TextUtils2.isBlank(option)) {
                question01.setVisibility(View.VISIBLE);
                question01Name.setText(option);
                question01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // currentIndex is read when the card is tapped, after it has been
                        // advanced, so currentIndex - 1 is the shown question.
                        showAnswer(currentIndex - 1, 1, question01Result, question01Code, question01Name, question01);
                    }
                });
            } else {
                question01.setVisibility(View.GONE);
            }

            option = currentQuestion.get("option2") + "";
            if (!TextUtils2.isBlank(option)) {
                question02.setVisibility(View.VISIBLE);
                question02Name.setText(option);
                question02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAnswer(currentIndex - 1, 2, question02Result, question02Code, question02Name, question02);
                    }
                });
            } else {
                question02.setVisibility(View.GONE);
            }


            option = currentQuestion.get("option3") + "";
            if (!TextUtils2.isBlank(option)) {
                question03.setVisibility(View.VISIBLE);
                question03Name.setText(option);
                question03.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAnswer(currentIndex - 1, 3, question03Result, question03Code, question03Name, question03);
                    }
                });
            } else {
                question03.setVisibility(View.GONE);
            }

            option = currentQuestion.get("option4") + "";
            if (!TextUtils2.isBlank(option)) {
                question04.setVisibility(View.VISIBLE);
                question04Name.setText(option);
                question04.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAnswer(currentIndex - 1, 4, question04Result, question04Code, question04Name, question04);
                    }
                });
            } else {
                question04.setVisibility(View.GONE);
            }

            // The analysis panel stays hidden until an option is tapped; its text is filled now so
            // showAnswer only toggles visibility.
            questionAnalysis.setVisibility(View.GONE);
            analysis.setText(currentQuestion.get("analysis") + "");

            // From here until the next call, currentIndex is one past the shown question.
            currentIndex++;

            // The host receives the advanced index, which equals the 1-based number of the shown
            // question.
            host.setLookCardAction(examList, currentIndex);

        }
    }

    /**
     * Puts all four option cards back to the neutral grey look with their result icons hidden; it
     * runs before each new question and before painting a tapped answer.
     */
    private void resetAnswerResult() {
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

    /**
     * Gives each question one attempt: a second tap is ignored once op is set. It paints the
     * tapped card green or red, marks the correct card green as well on a wrong pick, and shows
     * the chosen and correct letters. It then stores the chosen option.
     */
    private void showAnswer(int index, int option, AliFontIconView optionResult, TextView optionCodeTextView, TextView optionNameTextView, CardView optionCard) {
        Map<String, Object> answerMap = answerList.get(index);
        if (answerMap.get("op") != null) {
            return;
        }
        resetAnswerResult();
        questionAnalysis.setVisibility(View.VISIBLE);

        // rightOption is compared as an integer 1 to 4, matching the option numbers passed by the
        // card handlers.
        int rOption = (int) ((double) currentQuestion.get("rightOption"));
        if (rOption == option) {
            optionCard.setCardBackgroundColor(getResources().getColor(R.color.green));
            optionCodeTextView.setTextColor(getResources().getColor(R.color.white));
            optionNameTextView.setTextColor(getResources().getColor(R.color.white));
            optionResult.setVisibility(View.VISIBLE);
            optionResult.setText(R.string.right_bg);
            analysisResult.setText(R.string.right_bg);
            analysisResult.setTextColor(getResources().getColor(R.color.green));
            analysisResultMsg.setText("回答正确");
            analysisResultMsg.setTextColor(getResources().getColor(R.color.green));
        } else {
            optionCard.setCardBackgroundColor(getResources().getColor(R.color.red));
            optionCodeTextView.setTextColor(getResources().getColor(R.color.white));
            optionNameTextView.setTextColor(getResources().getColor(R.color.white));
            optionResult.setVisibility(View.VISIBLE);
            optionResult.setText(R.string.wrong_bg);

            analysisResult.setText(R.string.wrong_bg);
            analysisResult.setTextColor(getResources().getColor(R.color.red));
            analysisResultMsg.setText("回答错误");
            analysisResultMsg.setTextColor(getResources().getColor(R.color.red));
            // Painting the correct card on a wrong answer leaves two highlighted cards, red for
            // the pick and green for the answer.
            switch (rOption) {//显示正确答案
                case 1:
                    question01.setCardBackgroundColor(getResources().getColor(R.color.green));
                    question01Code.setTextColor(getResources().getColor(R.color.white));
                    question01Name.setTextColor(getResources().getColor(R.color.white));
                    question01Result.setVisibility(View.VISIBLE);
                    question01Result.setText(R.string.right_bg);
                    break;
                case 2:
                    question02.setCardBackgroundColor(getResources().getColor(R.color.green));
                    question02Code.setTextColor(getResources().getColor(R.color.white));
                    question02Name.setTextColor(getResources().getColor(R.color.white));
                    question02Result.setVisibility(View.VISIBLE);
                    question02Result.setText(R.string.right_bg);
                    break;
                case 3:
                    question03.setCardBackgroundColor(getResources().getColor(R.color.green));
                    question03Code.setTextColor(getResources().getColor(R.color.white));
                    question03Name.setTextColor(getResources().getColor(R.color.white));
                    question03Result.setVisibility(View.VISIBLE);
                    question03Result.setText(R.string.right_bg);
                    break;
                case 4:
                    question04.setCardBackgroundColor(getResources().getColor(R.color.green));
                    question04Code.setTextColor(getResources().getColor(R.color.white));
                    question04Name.setTextColor(getResources().getColor(R.color.white));
                    question04Result.setVisibility(View.VISIBLE);
                    question04Result.setText(R.string.right_bg);
                    break;
            }
        }

        //答案,正确答案
        if (option == 1) {
            selectedOption.setText("A");
        } else if (option == 2) {
            selectedOption.setText("B");
        } else if (option == 3) {
            selectedOption.setText("C");
        } else if (option == 4) {
            selectedOption.setText("D");
        }

        // Option numbers 1 to 4 map to letters A to D.
        if (rOption == 1) {
            rightOption.setText("A");
        } else if (rOption == 2) {
            rightOption.setText("B");
        } else if (rOption == 3) {
            rightOption.setText("C");
        } else if (rOption == 4) {
            rightOption.setText("D");
        }
        //保存答案
        saveAnswer(index, option, null);
    }

    //临时保存答案
    private void saveAnswer(int index, Integer op, Integer len) {
        // Only non-null arguments are written, so the option and the time can be saved in separate
        // calls without erasing each other.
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
     * Folds one answered question into the aggregate for its taskId, creating the aggregate on
     * first sight. It adds the question's seconds, raises the right or wrong count, and appends
     * the question id to a comma list of correctly answered ids.
     */
    private void recordTaskResult(Map<String, Object> q, int index) {
        Map<String, Object> task = null;
        int taskId = (int) ((double) q.get("taskId"));
        for (int i = 0; i < taskList.size(); i++) {
            Map<String, Object> t = taskList.get(i);
            // Aggregate ids are stored as Integer, while q's taskId is a JSON Double, hence the
            // different casts on each side.
            if (taskId == (int) t.get("id")) {
                task = t;
                break;
            }
        }

        // A new aggregate starts with zero counts and an empty id list.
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
        //length
        int len = answer.get("len") == null ? 0 : (int) answer.get("len");
        task.put("len", (int) task.get("len") + len);
        //答案
        int op = answer.get("op") == null ? 0 : (int) answer.get("op");
        int rightOp = (int) ((double) q.get("rightOption"));
        if (op == rightOp) {//right
            task.put("right", (int) task.get("right") + 1);
            String qids = "" + task.get("qids");
            int qid = (int) ((double) q.get("id"));
            // Builds the id list without a leading comma: correct questions 5 then 9 give "5",
            // then "5,9".
            if (TextUtils2.isBlank(qids)) {
                qids = qid + "";
            } else {
                qids += "," + qid;
            }
            task.put("qids", qids);
        } else {
            task.put("wrong", (int) task.get("wrong") + 1);
        }


        Logger.d(taskList);
    }

    /**
     * Adds this fragment's clock time to the host, then sends the scored results. It then asks the
     * host for stage 1, passing lookOldVideo true when two or more answers were wrong. paramsMap
     * must have been supplied in the arguments for this to succeed.
     */
    private void submitResults() {
        host.addExamDuration(elapsedSeconds - startSeconds);

        Map<String, Object> resultMap = getResultMap();

        host.accumulateReport(resultMap);

        // Example: 1 wrong answer sets lookOldVideo false and 2 set it true; answers counted as
        // not done do not count.
        if ((int) resultMap.get("worng") >= 2) {//错误次数>=2,观看旧视频
            this.paramsMap.put("lookOldVideo", true);
            host.showStudyStage(1, paramsMap);
        } else {
            this.paramsMap.put("lookOldVideo", false);
            host.showStudyStage(1, paramsMap);
        }
    }

    //上传答案，完成后显示下一题
    public void uploadAnswer() {
        // Sends the shown question's id, chosen option and correct option with the session
        // difficulty. The next question appears from either callback, so a failed upload still
        // moves the quiz forward.
        String id = "" + (int) ((double) examList.get(currentIndex - 1).get("id"));
        String op = "" + (int) answerList.get(currentIndex - 1).get("op");
        String rightOption = "" + (int) ((double) examList.get(currentIndex - 1).get("rightOption"));
        // This difficulty comes from the user session, not from the study plan that loadQuestions
        // uses.
        String difficulty = "" + UserSession.getInstance().getDifficulty();

        com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyGrammarDDTest/updateSelectOne")).tag(this).
                cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE).
                params("id", id).
                params("op", op).
                params("rightOption", rightOption).
                params("difficulty", difficulty).execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        // showQuestion records the task result for the question just answered
                        // before showing the next one.
                        showQuestion();
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        showQuestion();
                    }
                });
    }

    /**
     * Removing both tick chains stops the timers from calling the host or touching views after the
     * fragment is gone.
     */
    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        if (qHandler != null) {
            qHandler.removeCallbacks(qRunnable);
        }

        //清理
        super.onDestroy();
    }


}
