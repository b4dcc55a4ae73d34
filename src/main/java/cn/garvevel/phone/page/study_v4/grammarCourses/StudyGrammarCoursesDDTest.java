/*
 * Runs a timed single-choice grammar test. onCreate reads a parameter map from the intent, and
 * loadQuestions fetches the question list from one of two endpoints chosen by tipType.
 * startQuestions builds an answers list parallel to the questions, and showQuestion then shows one
 * question at a time. Tapping an option card stores choice 1–4, the next area uploads it and
 * advances, and the bottom button records -1 instead. Each question left is folded into
 * per-grammarThreeId totals. An overall timer (60 s per question) and a 90-second per-question
 * timer can end the test through confirmSubmit, which saves it via submitExam only when every
 * answer has an op.
 */
package cn.garvevel.phone.page.study_v4.grammarCourses;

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

import session.UserSession;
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
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyGrammarCoursesDDTest extends BaseActivity {
    // 顶部
    private ImageButton backButton;
    private ImageButton lookCardButton;
    private LoadDataLayout loadDataLayout;
    private ProgressBar progressBar;
    private TextView questionNum;
    private TextView questionText;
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
    private Button submitButton;
    private TextView countDown;
    private LinearLayout nextLayout;
    private TextView nextMsg;
    private TextView questionCountDown;
    // 传参数据
    private Map<String, Object> dateMap = new HashMap<>();
    // 题
    private List<Map<String, Object>> questions = new ArrayList<>();
    // 选项参数
    private List<Map<String, Object>> answers = new ArrayList<>();
    // 语法统计
    private List<Map<String, Object>> grammarStats = new ArrayList<>();
    // 当前题目
    private Map<String, Object> currentQuestion = new HashMap<>();
    // 下一题索引
    private int questionIndex = 0;

    /* 总时间 */
    private int remainingSeconds = 0;
    /**
     * Created with the activity on the main thread, so both tick tasks run on the main looper and
     * can update views directly.
     */
    Handler timerHandler = new Handler();
    /**
     * Overall countdown: startQuestions sets remainingSeconds to 60 per question and posts this
     * one second later; it then re-posts itself each second. With 5 questions it starts at 300 and
     * the first tick shows 299.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            remainingSeconds--;
            // The check comes after the decrement, so the display reaches zero and one more tick
            // expires the timer, leaving remainingSeconds at -1.
            if (remainingSeconds >= 0) {
                timerHandler.postDelayed(this, 1000);
                countDown.setText("" + DateUtils.formatDuration(remainingSeconds));
            } else {
                // Expiry ends the test through confirmSubmit, which still shows the exit prompt
                // instead of saving if any question has no op yet.
                timerHandler.removeCallbacks(timerTask);
                countDown.setText("00:00:00");
                // 操作完成
                confirmSubmit();
            }
        }
    };

    /* 每道题时间 */
    private int questionTime = 90;
    /**
     * showQuestion resets this to questionTime for each question; a recorded duration is
     * questionTime minus this value, e.g. 90 - 35 = 55 seconds.
     */
    private int questionRemaining = questionTime;
    Handler questionTimerHandler = new Handler();
    /**
     * Per-question countdown restarted by showQuestion: the screen shows 89 down to 0, and the
     * tick after that expires it, about 91 seconds after the question appears.
     */
    Runnable questionTimerTask = new Runnable() {
        @Override
        public void run() {
            questionRemaining--;
            if (questionRemaining >= 0) {
                questionTimerHandler.postDelayed(this, 1000);
                questionCountDown.setText("(" + questionRemaining + ")");
            } else {
                questionTimerHandler.removeCallbacks(questionTimerTask);
                // questionIndex has already moved past the shown question, so questionIndex - 1 is
                // the one that timed out. An unanswered question gets op 0, which calculateScore
                // counts as skipped; either way its duration is recorded as the full questionTime.
                if (answers.get(questionIndex - 1).get("op") == null) {
                    // 未做
                    setOption(questionIndex - 1, 0, questionTime);
                } else {
                    // 已作答，只记录时长
                    setOption(questionIndex - 1, null, questionTime);
                }
                // Timeout advances through showQuestion directly, without the uploadSelectOne
                // request the click paths send. On the last question the stat is recorded here,
                // because no later showQuestion call will record it.
                if (questionIndex < questions.size()) {
                    // 下一题
                    showQuestion();
                } else {
                    // 统计（最后一题）
                    recordGrammarStat(currentQuestion, (questionIndex - 1));
                    // 操作完成
                    confirmSubmit();
                }
            }
        }
    };

    /**
     * 提交
     */
    private void submitExam() {
        // tipType and the id entries are read from the intent map as Doubles, hence the
        // double-to-int casts. Any tipType other than 3 uses the first endpoint.
        int tipType = (int) (double) (dateMap.get("tipType"));
        String controllerMethod = "studyGrammarDDTest/saveDDTestExam";
        if (tipType == 1) {
            // 按教材
            controllerMethod = "studyGrammarDDTest/saveDDTestExam";
        } else if (tipType == 3) {
            // 二次作答
            controllerMethod = "studyGrammarDDTest/saveDDTestExamAgain";
        }
        // 请求
        String studyCourseId = "" + ((int) (double) (dateMap.get("studyCourseId")));
        String courseTypeId = "" + ((int) (double) (dateMap.get("courseTypeId")));
        String textbookId = "" + ((int) (double) (dateMap.get("textbookId")));
        int difficulty = UserSession.getInstance().getDifficulty();
        String examTitle = "" + dateMap.get("bookmark");
        int examSum = questions.size();
        // calculateScore unboxes every op, so this relies on confirmSubmit having found no answer
        // without an op.
        Map<String, String> score = calculateScore();
        String scoreStr = score.get("score");
        String scoreDetail = score.get("scoreDetail");
        List<Map<String, Object>> contents = new ArrayList<>();
        Map<String, Object> content = new HashMap<>();
        // The whole answers list goes out wrapped in a one-element list tagged SelectOne; each
        // entry carries id, op and len.
        content.put("model", "SelectOne");
        content.put("context", answers);
        contents.add(content);
        String contentString = JsonUtil.toJson(contents);
        Logger.d(contentString);
        // The planned duration mirrors startQuestions at 60 seconds per question, and the used
        // time is what the overall timer consumed: 5 questions with 120 seconds left give 300 and
        // 180.
        int examDuration = questions.size() * 60;
        int actualDuration = examDuration - remainingSeconds;
        // 统计
        String studentName = JsonUtil.toJson(grammarStats);
        Logger.d(studentName);
        // 请求数据
        Request request = (PostRequest) com.lzy.okgo.OkGo
                .post(ApiEndpoints.buildApiUrl(controllerMethod))
                .tag(this);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.params("studyCourseId", studyCourseId);
        request.params("courseTypeId", courseTypeId);
        request.params("textbookId", textbookId);
        request.params("difficulty", difficulty);
        request.params("examTitle", examTitle);
        request.params("examSum", examSum);
        request.params("score", scoreStr);
        request.params("scoreDetail", scoreDetail);
        request.params("content", contentString);
        request.params("examDuration", examDuration);
        request.params("actualDuration", actualDuration);
        request.params("studentName", studentName);
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                // Failures go to handleRequestError without a status layout; the test screen stays
                // as it was.
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                // Code "0" means saved. The local map shadows the field, so the activity's values
                // are read through StudyGrammarCoursesDDTest.this, and courseName is forwarded as
                // bookName with event type 37 before the activity closes. Other codes only show
                // the server message.
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> dateMap = new HashMap<>();
                    dateMap.put("studyCourseId", StudyGrammarCoursesDDTest.this.dateMap.get("studyCourseId"));
                    dateMap.put("bookName", StudyGrammarCoursesDDTest.this.dateMap.get("courseName"));
                    EventBusUtil.post(new EventBusEvent<>(37, dateMap));
                    finish();
                } else {
                    // 失败
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }

    /**
     * 读取传参数据
     */
    private void readIntentData() {
        Intent intent = getIntent();
        // The caller must put a serializable Map under "dateMap"; its tipType, textbookId,
        // studyCourseId, courseTypeId, bookmark and courseName entries are read later. The cast is
        // unchecked.
        dateMap = (Map<String, Object>) intent.getSerializableExtra("dateMap");
    }

    /**
     * 统计未做数量
     */
    private int countUnanswered() {
        // Counts only entries with no op at all. Timed-out questions hold 0 and "不会" holds -1, so
        // they do not count; questions never reached do, and so does the one on screen if the
        // overall timer expires before any tap.
        int count = 0;
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).get("op") == null) {
                count++;
            }
        }
        return count;
    }

    /**
     * 计算分数
     * scoreDetail 正确、错误、未做
     */
    private Map<String, String> calculateScore() {
        int correctCount = 0;
        int incorrectCount = 0;
        int skippedCount = 0;
        for (int i = 0; i < questions.size(); i++) {
            Map<String, Object> question = questions.get(i);
            // rightOption comes from server data as a Double, while setOption stores op as an
            // Integer, hence the different casts.
            int rightOption = (int) (double) question.get("rightOption");
            int answer = (int) answers.get(i).get("op");
            // The correct check runs first, so 0 counts as skipped only when it is not the right
            // option; -1 from the "不会" button falls through to incorrect.
            if (answer == rightOption) {
                correctCount++;
            } else if (answer == 0) {
                skippedCount++;
            } else {
                //选项错误
                incorrectCount++;
            }
        }
        // Integer division happens before the conversion to double: 2 correct out of 3 gives 200 /
        // 3 = 66, stored as "66.0". loadQuestions starts a test only with a non-empty list, so the
        // divisor is not zero.
        double score = (correctCount * 100) / questions.size();
        Map<String, String> result = new HashMap<>();
        result.put("score", "" + score);
        result.put("scoreDetail", "正确：" + correctCount + " 错误：" + incorrectCount + " 未做：" + skippedCount);
        return result;
    }

    /**
     * 清除样式
     */
    private void resetOptionColors() {
        // 重置所有选项的颜色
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
     * 初始化窗口
     */
    private void initWindow() {
        // Wires the top bar: back shows the same exit prompt as the hardware back key, and the
        // card button opens LookCardDialog.
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        backButton = findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        lookCardButton = findViewById(R.id.toLookCard);
        lookCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the question list and the current questionIndex; choosing an
                // entry only dismisses it and does not move to that question.
                LookCardDialog dialog = new LookCardDialog(StudyGrammarCoursesDDTest.this, questions, questionIndex, 3);
                dialog.toggle(getWindow().getDecorView());
                dialog.setOnSelectedListener(new LookCardDialog.ExamCardListener() {
                    @Override
                    public void onSelected(Map<String, Object> data) {
                        dialog.dismiss();
                    }
                });
            }
        });
        // 沉侵式
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    /**
     * 记录也统计
     *
     * @param question
     * @param answerIndex
     */
    private void recordGrammarStat(Map<String, Object> question, int answerIndex) {
        // grammarThreeId is read as a Double, while stored ids are put as ints, which is why the
        // two sides are cast differently. The linear search finds this grammar point's entry if it
        // already exists.
        int grammarThreeId = (int) (double) question.get("grammarThreeId");
        Map<String, Object> grammarStat = null;
        for (int i = 0; i < grammarStats.size(); i++) {
            Map<String, Object> item = grammarStats.get(i);
            if (grammarThreeId == (int) item.get("id")) {
                grammarStat = item;
                break;
            }
        }
        // 刷新统计
        if (grammarStat == null) {
            // First question seen for this grammar point: start its entry with empty qids and zero
            // totals.
            grammarStat = new HashMap<>();
            grammarStat.put("id", grammarThreeId);
            grammarStat.put("qids", "");
            grammarStat.put("len", 0);
            grammarStat.put("right", 0);
            grammarStat.put("wrong", 0);
            grammarStats.add(grammarStat);
        }
        // 累加每道题做的用时
        Map<String, Object> answerOption = answers.get(answerIndex);
        // len is missing only if no duration was ever recorded for this answer; it then adds 0.
        int len = answerOption.get("len") == null ? 0 : (int) answerOption.get("len");
        grammarStat.put("len", (int) grammarStat.get("len") + len);
        // 累加对错
        int answer = answerOption.get("op") == null ? 0 : (int) answerOption.get("op"); // 0未做，1A、2B、3C、4D
        int rightOption = (int) (double) question.get("rightOption");
        // A match adds one to right and appends the question id to qids, so ids 12 then 15 give
        // "12" then "12,15". Anything else, including 0 and -1, adds one to wrong.
        if (answer == rightOption) {
            // 记录对的数量
            grammarStat.put("right", (int) grammarStat.get("right") + 1);
            // 记录正确的ID
            String qids = "" + grammarStat.get("qids");
            int id = (int) (double) question.get("id");
            grammarStat.put("qids", TextUtils2.isBlank(qids) ? ("" + id) : (qids + "," + id));
        } else {
            // 记录错的数量
            grammarStat.put("wrong", (int) grammarStat.get("wrong") + 1);
        }
        Logger.d(grammarStats);
    }

    /**
     * 设置选择与时长
     *
     * @param index
     * @param op
     * @param len
     */
    private void setOption(int index, Integer op, Integer len) {
        // 记录答案
        Map<String, Object> answer = answers.get(index);
        // Passing null for either argument leaves that field untouched, so choice and duration can
        // be recorded in separate calls; a later choice overwrites an earlier one.
        if (op != null) {
            answer.put("op", op);
        }
        // 记录时长
        if (len != null) {
            answer.put("len", len);
        }
        Logger.d(answers);
    }

    /**
     * 开始答题
     */
    private void startQuestions() {
        int totalQuestions = questions.size();
        questionNum.setText((questionIndex + 1) + "/" + questions.size());
        // 开启总计时器
        timerHandler.removeCallbacks(timerTask);
        // The overall timer restarts from scratch: any pending tick is removed and the budget is
        // 60 seconds per question, e.g. 10 questions give 600.
        remainingSeconds = totalQuestions * 60;
        timerHandler.postDelayed(timerTask, 1000);
        // 更新事件
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom button means "不会": it stores -1 even if an option was tapped, records
                // the elapsed seconds and uploads, and the upload callback shows the next
                // question. On the last question showQuestion replaces this listener.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                // 不会（记为-1）
                setOption(questionIndex - 1, -1, null);
                // 设置时长
                setOption(questionIndex - 1, null, questionTime - questionRemaining);
                uploadSelectOne();
            }
        });
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving on requires a tapped option; without one the tap does nothing. The
                // upload's callback, not this listener, advances to the next question.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                // 下一题
                if (answers.get(questionIndex - 1).get("op") != null) {
                    // 设置时长
                    setOption(questionIndex - 1, null, questionTime - questionRemaining);
                    uploadSelectOne();
                }
            }
        });
        // 加载
        showQuestion();
        // 建立答案（记录题目ID）
        for (int i = 0; i < questions.size(); i++) {
            // This loop runs after the first showQuestion. That call does not read answers because
            // currentQuestion is still the empty initial map, and the option listeners only fire
            // later. Entry i starts with question i's id, and setOption later adds op and len.
            Map<String, Object> answer = new HashMap<>();
            answer.put("id", (int) (double) questions.get(i).get("id"));
            answers.add(answer);
        }
    }

    /**
     * 加载题目
     */
    private void loadQuestions() {
        // tipType 1 or 3 chooses both the endpoint and the parameters sent; any other value uses
        // the first endpoint and sends neither parameter set.
        int tipType = (int) (double) (dateMap.get("tipType"));
        String controllerMethod = "studyGrammarDDTest/start";
        if (tipType == 1) {
            // 按教材
            controllerMethod = "studyGrammarDDTest/start";
        } else if (tipType == 3) {
            // 二次作答
            controllerMethod = "studyGrammarDDTest/startAgain";
        }
        // 数据初始化
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // 请求数据
        Request request = (PostRequest) com.lzy.okgo.OkGo
                .post(ApiEndpoints.buildApiUrl(controllerMethod))
                .tag(this);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        if (tipType == 1) {
            request.params("textbookId", "" + ((int) (double) (dateMap.get("textbookId"))));
        } else if (tipType == 3) {
            request.params("studyCourseId", "" + ((int) (double) (dateMap.get("studyCourseId"))));
            request.params("courseTypeId", "" + ((int) (double) (dateMap.get("courseTypeId"))));
        }
        request.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(this) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                // Network failures go to handleRequestError with the status layout, whose retry
                // listener from initView calls loadQuestions again.
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> resp = response.body();
                Logger.d(resp);
                if ("0".equals(resp.getCode())) {
                    List<Map<String, Object>> list = resp.getData();
                    // Only a non-empty list starts the test; the question list is replaced by the
                    // server's list before startQuestions reads its size.
                    if (list != null && list.size() > 0) {
                        // 加载成功
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        questions = list;
                        // 加载第一道题
                        startQuestions();
                    } else {
                        // 无数据
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                        ToastUtils.showShortToast(context, "暂无学习任务!");
                    }
                } else {
                    // A non-zero code shows the server message and the error state, from which the
                    // same retry is available.
                    ToastUtils.showShortToast(context, resp.getMsg());
                    // 提示文字说明
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    /**
     * 弹出退出按钮
     */
    private void showExitDialog() {
        // Confirming closes the activity without saving. The negative button has no listener, so
        // it only closes the dialog, and the timers keep running.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示：");
        builder.setMessage("您还未完成本课的学前测试，系统将不会记录其学习进度，请继续学习！");
        builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 退出考试
                finish();
            }
        });
        // 误点后取消即继续学习
        builder.setNegativeButton("继续学习", null);
        builder.show();
    }

    /**
     * 展示次题目
     */
    private void showQuestion() {
        // questionIndex advances only at the end of this block. While a question is on screen,
        // questionIndex - 1 therefore names it, which every listener and timer here relies on.
        // With an empty list nothing is shown and the index stays put.
        if (questions != null && questions.size() > 0) {
            // 先清除所有选项的样式
            resetOptionColors();
            // 统计（检查-加载上一题）
            if (currentQuestion != null && currentQuestion.size() > 0) {
                // currentQuestion still holds the question being left and questionIndex - 1 is its
                // index, so its result joins the grammar totals before it is replaced. On the
                // first call the map is empty and nothing is recorded.
                recordGrammarStat(currentQuestion, (questionIndex - 1));
            }
            // 更新当前题目
            currentQuestion = questions.get(questionIndex);
            //更新进度条，根据当前题目索引
            progressBar.setProgress(((questionIndex + 1) * 100 / questions.size()));
            // 题目计时
            questionTimerHandler.removeCallbacks(questionTimerTask);
            // Removing the old callback before posting keeps a single per-question tick chain
            // alive, with a fresh 90-second budget.
            questionRemaining = questionTime;
            questionTimerHandler.postDelayed(questionTimerTask, 1000);
            // Before the last question, the listeners from startQuestions stay in place. For the
            // last one both are replaced so they record this question's stats and call
            // confirmSubmit instead of uploading and advancing, since no later showQuestion would
            // record it.
            if ((questionIndex + 1) < questions.size()) {
                nextMsg.setText("下一题");
            } else {
                // 提交-最后
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FastClickGuard.isFastClick()) {
                            return;
                        }
                        // "不会" on the last question stores -1 and the elapsed time like the
                        // earlier listener, but skips the upload.
                        setOption(questionIndex - 1, -1, null);
                        // 设置时长
                        setOption(questionIndex - 1, null, questionTime - questionRemaining);
                        // 统计（最后一题）
                        recordGrammarStat(currentQuestion, (questionIndex - 1));
                        // 操作完成
                        confirmSubmit();
                    }
                });
                // 显示提交
                nextMsg.setText("提交");
                //下一题-最后
                nextLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FastClickGuard.isFastClick()) {
                            return;
                        }
                        // As on earlier questions, the last one can only be finished through this
                        // area after an option was tapped.
                        if (answers.get(questionIndex - 1).get("op") != null) {
                            // 设置时长
                            setOption(questionIndex - 1, null, questionTime - questionRemaining);
                            // 统计（最后一题）
                            recordGrammarStat(currentQuestion, (questionIndex - 1));
                            // 操作完成
                            confirmSubmit();
                        }
                    }
                });
            }
            // 加载题目数量提示
            questionNum.setText((questionIndex + 1) + "/" + questions.size());
            // 加载题目
            questionText.setText("" + currentQuestion.get("sname"));
            //处理选项
            String option1 = "" + currentQuestion.get("option1");
            // Each option slot is shown only when its text is not blank; blank slots are hidden,
            // so their cards cannot be tapped.
            if (!TextUtils2.isBlank(option1)) {
                option1Card.setVisibility(View.VISIBLE);
                option1Name.setText(option1);
                option1Card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 先清除所有选项的样式
                        resetOptionColors();
                        // 然后设置被点击的选项样式
                        option1Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                        // Resetting first and then highlighting this card leaves at most one green
                        // card at a time.
                        option1Code.setTextColor(getResources().getColor(R.color.white));
                        option1Name.setTextColor(getResources().getColor(R.color.white));
                        // questionIndex has already advanced when a tap arrives, so questionIndex
                        // - 1 is the question on screen; option cards 2 to 4 store 2, 3 and 4 the
                        // same way.
                        setOption(questionIndex - 1, 1, null);
                    }
                });
            } else {
                option1Card.setVisibility(View.GONE);
            }
            String option2 = "" + currentQuestion.get("option2");
            if (!TextUtils2.isBlank(option2)) {
                option2Card.setVisibility(View.VISIBLE);
                option2Name.setText(option2);
                option2Card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 先清除所有选项的样式
                        resetOptionColors();
                        // 然后设置被点击的选项样式
                        option2Card.setCardBackgroundColor(getResources().getColor(R.color.green)); // 突出显示被点击的选项
                        option2Code.setTextColor(getResources().getColor(R.color.white));
                        option2Name.setTextColor(getResources().getColor(R.color.white));
                        setOption(questionIndex - 1, 2, null);
                    }
                });
            } else {
                option2Card.setVisibility(View.GONE);
            }
            String option3 = "" + currentQuestion.get("option3");
            if (!TextUtils2.isBlank(option3)) {
                option3Card.setVisibility(View.VISIBLE);
                option3Name.setText(option3);
                option3Card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 先清除所有选项的样式
                        resetOptionColors();
                        // 然后设置被点击的选项样式
                        option3Card.setCardBackgroundColor(getResources().getColor(R.color.green)); // 突出显示被点击的选项
                        option3Code.setTextColor(getResources().getColor(R.color.white));
                        option3Name.setTextColor(getResources().getColor(R.color.white));
                        setOption(questionIndex - 1, 3, null);
                    }
                });
            } else {
                option3Card.setVisibility(View.GONE);
            }
            String option4 = "" + currentQuestion.get("option4");
            if (!TextUtils2.isBlank(option4)) {
                option4Card.setVisibility(View.VISIBLE);
                option4Name.setText(option4);
                option4Card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 先清除所有选项的样式
                        resetOptionColors();
                        // 然后设置被点击的选项样式
                        option4Card.setCardBackgroundColor(getResources().getColor(R.color.green)); // 突出显示被点击的选项
                        option4Code.setTextColor(getResources().getColor(R.color.white));
                        option4Name.setTextColor(getResources().getColor(R.color.white));
                        setOption(questionIndex - 1, 4, null);
                    }
                });
            } else {
                option4Card.setVisibility(View.GONE);
            }
            // 题号后移
            questionIndex++;
        }
    }

    /**
     * 确认提交
     */
    private void confirmSubmit() {
        // 判断是否全部完成
        int count = countUnanswered();
        // A count of zero means every question has an op, which calculateScore relies on.
        // Otherwise nothing is saved: confirming closes the activity, and the negative button only
        // dismisses the dialog.
        if (count > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示：");
            builder.setMessage("您还未完成本课的DD水平测试，系统将不会记录其测试进度，请继续测试！");
            builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // 退出考试
                    finish();
                }
            });
            // 误点后取消即继续学习
            builder.setNegativeButton("继续学习", null);
            builder.show();
        } else {
            submitExam();
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // 数据初始化
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View nullDataView, int status) {
                //重试加载
                loadQuestions();
            }
        });
        progressBar = findViewById(R.id.studyProgress);
        questionNum = findViewById(R.id.questionCodenNum);
        questionText = findViewById(R.id.question);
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
        // toCannot is the "不会" button whose listener startQuestions sets and showQuestion replaces
        // for the last question.
        submitButton = findViewById(R.id.toCannot);
        countDown = findViewById(R.id.countDown);
        nextLayout = findViewById(R.id.toNext);
        nextMsg = findViewById(R.id.toNextMsg);
        questionCountDown = findViewById(R.id.countDownQuestion);
    }

    /**
     * Reports the on-screen question's id, op, right option and the session difficulty. Both
     * callbacks call showQuestion, so the test advances whether or not the request succeeds.
     * Callers must store an op first, because it is unboxed here.
     */
    public void uploadSelectOne() {
        // 请求
        String id = "" + ((int) (double) (questions.get((questionIndex - 1)).get("id")));
        String op = "" + ((int) answers.get((questionIndex - 1)).get("op"));
        String rightOption = "" + ((int) (double) (questions.get((questionIndex - 1)).get("rightOption")));
        String difficulty = "" + UserSession.getInstance().getDifficulty();
        // 请求数据
        PostRequest request = (PostRequest) com.lzy.okgo.OkGo
                .post(ApiEndpoints.buildApiUrl("studyGrammarDDTest/updateSelectOne"))
                .tag(this);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.params("id", id);
        request.params("op", op);
        request.params("rightOption", rightOption);
        request.params("difficulty", difficulty);
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                //统计-继续
                showQuestion();
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                //统计-继续
                showQuestion();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_grammar_courses_ddtest_v4);
        // readIntentData must run before loadQuestions reads tipType, and initView must bind the
        // views before any tick or callback touches them.
        readIntentData();
        initWindow();
        initView();
        loadQuestions();
    }

    @Override
    protected void onDestroy() {
        // 移除 Handler 回调
        timerHandler.removeCallbacks(timerTask);
        // Removing both callbacks stops the tick chains, so no pending tick updates views or calls
        // confirmSubmit after the activity is destroyed.
        questionTimerHandler.removeCallbacks(questionTimerTask);
        super.onDestroy();
    }

    /**
     * 监听返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 底部返回
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key gets the same exit prompt as the top back button; returning
            // true consumes the event so the activity does not close on its own.
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
