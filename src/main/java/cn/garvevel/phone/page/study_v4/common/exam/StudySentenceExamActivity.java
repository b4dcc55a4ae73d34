package cn.garvevel.phone.page.study_v4.common.exam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import session.UserSession;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.flowlayout.FlowLayoutManager;
import cn.garvevel.phone.ui.flowlayout.SpaceItemDecoration;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.SpanUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 句子测试页面
public class StudySentenceExamActivity extends BaseActivity {

    private LoadDataLayout loadDataLayout;
    private ImageButton backButton;
    private TextView titleView;
    private TextView countDownView;
    private LinearLayout savePagerLayout;
    private ImageButton lookCardButton;
    private ProgressBar progressBar;
    private TextView questionCodeView;
    private TextView questionView;
    private RecyclerView questionRecycler;
    /**
     * Created on the first call to bindAnswerChoices and then reused through setData for each
     * later question; the question adapter reads and clears its selection state.
     */
    private QuestionAdapter questionAdapter;
    private AliFontIconView resetIcon;
    private RecyclerView answerRecycler;
    /**
     * Holds the word choices and which ones are selected; QuestionAdapter tells it to unselect a
     * choice when the learner clears a filled blank.
     */
    private AnswerAdapter answerAdapter;
    private Button cannotButton;
    private Button nextButton;

    /**
     * Loaded in onCreate before any question is bound; both adapters apply it to word text, while
     * punctuation keeps the default face.
     */
    private Typeface typeface;

    // 0:学前练习 1:学后练习
    private int pagerType = 0;
    // 课程与计划
    private Map<String, Object> planInfo;
    /**
     * Read from the Intent and used only as a parameter when the result is saved.
     */
    private String studyCourseId;
    // 练习数据
    private List<Map<String, Object>> sentenceList = new ArrayList<>();
    // 答题集合
    private List<Map<String, Object>> answerList = new ArrayList<>();
    /**
     * Click listeners read this when they fire, not when they are created, so it must always hold
     * the question that is on screen.
     */
    private Map<String, Object> currentSentence = new HashMap<>();
    /**
     * Filled from the exam response and sent back unchanged with the result; a missing value
     * becomes the text "null" through string concatenation.
     */
    private String examScope = "";
    /**
     * After showCurrentQuestion returns, this points one past the question on screen, so the
     * answer for the visible question lives at currentIndex - 1.
     */
    private int currentIndex = 0;

    // 倒计时
    private int remainingSeconds = 0;
    /**
     * Created on the thread that builds the activity, so the ticks and the view updates they make
     * run on the main thread.
     */
    Handler countDownHandler = new Handler();
    /**
     * Counts remainingSeconds down once per second, and on expiry either submits or closes the
     * page; onDestroy removes it so it cannot touch views or submit after the page is gone.
     */
    Runnable countDownTask = new Runnable() {
        public void run() {
            remainingSeconds--;
            // Worked example: with examDuration 3 the ticks show 00:02, 00:01 and 00:00, and the
            // fourth tick takes the value to -1 and ends the exam, so the total is duration + 1
            // seconds.
            if (remainingSeconds >= 0) {
                countDownHandler.postDelayed(this, 1000);
                countDownView.setText(DateUtils.formatDuration(remainingSeconds));
            } else {
                // The task is not posted again on this branch, so this removal only clears
                // anything still queued.
                countDownHandler.removeCallbacks(countDownTask);
                countDownView.setText("00:00");
                // 提交答题
                if (pagerType == 0) {
                    submitExam();
                } else if (pagerType == 1) {
                    // 学后练习倒计时结束：有已作答的题则提交，否则直接退出
                    if (countUnanswered() < answerList.size()) {
                        submitExam();
                    } else {
                        finish();
                    }
                }
            }
        }
    };

    // 用时计时
    private int elapsedSeconds = 1;
    /**
     * Ticks independently of the countdown and keeps running until onDestroy; its value is sent as
     * actualDuration.
     */
    Handler elapsedHandler = new Handler();
    /**
     * Starts at 1 and adds one each second, so a result submitted after about 10 seconds reports
     * 11.
     */
    Runnable elapsedTask = new Runnable() {
        public void run() {
            elapsedSeconds++;
            elapsedHandler.postDelayed(this, 1000);
        }
    };

    /**
     * 获取Intent数据
     */
    private void readIntent() {
        // The plan map must carry numeric planId and lessonId values, because loadExam and
        // submitExam cast them from double; if this extra is absent, loadExam returns without
        // doing anything.
        planInfo = (Map<String, Object>) getIntent().getSerializableExtra("planInfo");
        // 0:学前练习 1:学后练习
        pagerType = getIntent().getIntExtra("pager_type", 0);
        studyCourseId = getIntent().getStringExtra("studyCourseId");
    }

    /**
     * 统计未答题数量
     */
    private int countUnanswered() {
        // A record counts as unanswered while it has no "res" key; saveAnswer is the only place
        // that adds one. An empty list gives 0.
        int sum = 0;
        for (int i = 0; i < answerList.size(); i++) {
            if (answerList.get(i).get("res") == null) {
                sum++;
            }
        }
        return sum;
    }

    /**
     * 顶部答案选项列表
     */
    private void setupAnswerRecycler(String[] letters) {
        // Called once when the first question is bound; later questions only swap the adapter
        // data, which avoids adding the spacing decoration a second time.
        FlowLayoutManager flm = new FlowLayoutManager();
        answerRecycler = findViewById(R.id.mRecyclerViewAnswer);
        answerRecycler.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(this, 5)));
        answerRecycler.setLayoutManager(flm);
        answerAdapter = new AnswerAdapter(letters);
        answerRecycler.setAdapter(answerAdapter);
    }

    /**
     * 中间问题列表
     */
    private void setupQuestionRecycler(List<Map<String, Object>> letters) {
        // Builds the blank row with the same flow layout but tighter spacing than the choice row.
        FlowLayoutManager flm = new FlowLayoutManager();
        questionRecycler = findViewById(R.id.mRecyclerViewQuestion);
        questionRecycler.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(this, 2)));
        questionRecycler.setLayoutManager(flm);
        questionAdapter = new QuestionAdapter(letters);
        questionRecycler.setAdapter(questionAdapter);
    }

    /**
     * 初始化导航栏
     */
    private void setupToolbar() {
        // 处理状态栏
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        // 返回按钮
        backButton = findViewById(R.id.toBack);
        // Routed through the same confirmation as the hardware back key, so leaving always goes
        // through showExitDialog.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showExitDialog();
            }
        });
        // 页面标题
        titleView = findViewById(R.id.title);
        // readIntent must run before this so that pagerType is set; any other value leaves the
        // title as it was.
        if (pagerType == 0) {
            titleView.setText("学前测试");
        } else if (pagerType == 1) {
            titleView.setText("学后测试");
        }
        // 查看卡片
        lookCardButton = findViewById(R.id.toLookCard);
        lookCardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog receives the full sentence list and the index one past the visible
                // question; choosing an entry only closes the dialog and does not jump to it.
                LookCardDialog lookCardDialog = new LookCardDialog(StudySentenceExamActivity.this, sentenceList, currentIndex, 2);
                lookCardDialog.toggle(getWindow().getDecorView());
                lookCardDialog.setOnSelectedListener(new LookCardDialog.ExamCardListener() {
                    public void onSelected(Map<String, Object> dateMap) {
                        lookCardDialog.dismiss();
                    }
                });
            }
        });

        // 状态栏置为白色
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    /**
     * 绑定顶部答案
     */
    private void bindAnswerChoices(String name) {
        // The trimmed sentence is split on single spaces, passed through TextUtils2.addSynonyms,
        // then shuffled, so the choices are the sentence's tokens plus whatever that helper adds,
        // in random order.
        name = name.trim();
        String words[] = name.split(" ");
        words = TextUtils2.addSynonyms(words);
        // 打乱
        String newAry[] = TextUtils2.shuffle(words);

        // The adapter exists only after the first question, so this test picks between creating
        // the list and refreshing its data.
        if (answerRecycler == null) {
            setupAnswerRecycler(newAry);
        } else {
            answerAdapter.setData(newAry);
            answerAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 绑定中间问题
     */
    private void bindQuestionWords(String name) {
        // Every space-separated token produces at most one blank plus its leading and trailing
        // punctuation, followed by a space marker that buildAnswer turns back into a space.
        String words[] = name.trim().split(" ");
        List<Map<String, Object>> questions = new ArrayList<Map<String, Object>>();
        int i = 0;
        while (i < words.length) {
            // The helper's result is used only when it has three parts: the first and third are
            // kept as fixed punctuation when not blank, and the middle one becomes a blank word
            // slot.
            List<String> tmp = TextUtils2.splitPunctuation(words[i]);
            // 标点符号单独一组
            if (tmp.size() == 3) {
                if (!TextUtils2.isBlank(tmp.get(0))) {
                    Map<String, Object> add = new HashMap<>();
                    add.put("name", tmp.get(0));
                    add.put("isPunctuate", true);
                    questions.add(add);
                }
                Map<String, Object> add = new HashMap<>();
                add.put("name", tmp.get(1));
                add.put("input", "");
                add.put("isWord", true);
                questions.add(add);
                if (!TextUtils2.isBlank(tmp.get(2))) {
                    Map<String, Object> add1 = new HashMap<>();
                    add1.put("name", tmp.get(2));
                    add1.put("isPunctuate", true);
                    questions.add(add1);
                }
            }
            // 标记空格
            Map<String, Object> add = new HashMap<>();
            add.put("name", "");
            add.put("isSpace", true);
            questions.add(add);

            i++;
        }

        // The choice row is set up in bindAnswerChoices, which runs after this method, so on the
        // first question this branch creates the blank list and later questions refresh it.
        if (answerRecycler == null) {
            setupQuestionRecycler(questions);
        } else {
            questionAdapter.setData(questions);
            questionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 保存答题
     */
    private void saveAnswer(int index, int res, String answer) {
        // Index must fall within answerList; callers pass currentIndex - 1, which is the visible
        // question because showCurrentQuestion has already advanced currentIndex.
        Map<String, Object> thisAnswer = answerList.get(index);
        thisAnswer.put("res", res);
        if (res == 0) thisAnswer.put("input", answer);
        Logger.d(answerList);
    }

    /**
     * 处理练习内容
     */
    private void applyExamData(Map<String, Object> dateMap) {
        // 获取剩余时间
        remainingSeconds = (int) ((double) dateMap.get("examDuration"));
        // Both timers start only once exam data has arrived, so the time spent loading is not
        // counted; the duration is cast from a double, so it must arrive as a number.
        countDownHandler.postDelayed(countDownTask, 1000);
        elapsedHandler.postDelayed(elapsedTask, 1000);

        // 句子数据
        sentenceList = (ArrayList<Map<String, Object>>) dateMap.get("sentenceList");
        // The list from the response replaces the initial empty list, and its order defines the
        // question order and the answer record indexes.
        examScope = "" + dateMap.get("examScope");

        // 0 学前
        if (pagerType == 0) {
            // Only the before-study exam shows the submit-early bar; the after-study exam can be
            // submitted only from the last question, from the exit dialog or by the timer.
            savePagerLayout.setVisibility(View.VISIBLE);
            savePagerLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    confirmSubmit();
                }
            });
        } else {
            savePagerLayout.setVisibility(View.GONE);
            savePagerLayout.setOnClickListener(null);
        }

        // 展示问题
        showCurrentQuestion();

        // 初始化答题集合
        for (int i = 0; i < sentenceList.size(); i++) {
            // One record per sentence, in the same order as sentenceList, so answer index i
            // matches question i; sid and taskId are cast from doubles and must be numbers.
            Map<String, Object> thisAnswer = new HashMap<>();
            // These records are built after the first question is shown, but answers are saved
            // only on a click, which comes after this loop has finished.
            thisAnswer.put("sid", (int) ((double) sentenceList.get(i).get("sid")));
            thisAnswer.put("taskId", (int) ((double) sentenceList.get(i).get("taskId")));
            answerList.add(thisAnswer);
        }
    }

    /**
     * 加载练习
     */
    private void loadExam() {
        // Without plan data nothing is requested and the layout keeps whatever state it had.
        if (planInfo == null) return;

        // 接口
        String url;
        // Only the endpoint depends on pagerType, and any value other than 1 loads the
        // before-study questions; the request body is the same in every case.
        if (pagerType == 0) {
            // 学前练习
            url = "studySentenceExam/findExamSentence";
        } else if (pagerType == 1) {
            // 学后练习
            url = "studySentenceExam/findAfterExamSentence";
        } else {
            // 其他类型按学前练习处理
            url = "studySentenceExam/findExamSentence";
        }

        // planId is cast from a double and then to an int, so for example 12.0 is sent as "12".
        String planId = "" + (int) ((double) planInfo.get("planId"));

        // 展示loading
        loadDataLayout.setStatus(LoadDataLayout.LOADING);

        // 请求参数
        com.lzy.okgo.request.PostRequest buildOption = (com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl(url))
                .tag(this))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE))
                .params("planId", planId);

        // 请求完成回调
        buildOption.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                // The loading layout is passed in, presumably so the shared handler can switch it
                // to an error state that offers retry, which calls loadExam again.
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> BeanAry = response.body();
                // Code "0" means success; any other code shows the server message and switches to
                // the error layout, from which the user can retry.
                if ("0".equals(BeanAry.getCode())) {
                    Map<String, Object> dateMap = BeanAry.getData();
                    // An empty or missing data map stops here with a toast, before applyExamData,
                    // so no timer starts and no question is bound.
                    if (dateMap == null || dateMap.size() <= 0) {
                        ToastUtils.showShortToast(context, "暂无学习任务!");
                        return;
                    }
                    // loading去掉
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // 处理练习内容
                    applyExamData(dateMap);
                } else {
                    ToastUtils.showShortToast(context, BeanAry.getMsg());
                    // 展示重新刷新按钮
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    /**
     * 提交答题
     */
    private void submitExam() {
        // Student, teacher, branch school and dealer identifiers are read from the user session at
        // submit time, not when the page opens.
        String studentName = UserSession.getInstance().getSname();
        String studentId = UserSession.getInstance().getId();
        String teacherId = UserSession.getInstance().getTeacherId();
        String bschoolId = UserSession.getInstance().getBschoolId();
        String dealerId = UserSession.getInstance().getDealerId();
        // Same double-to-int conversion as loadExam; planInfo must be non-null here, which holds
        // once an exam has loaded.
        String lessonId = "" + (int) ((double) planInfo.get("lessonId"));
        String planId = "" + (int) ((double) planInfo.get("planId"));
        String examScope = this.examScope;
        // Sends the elapsed counter, not the configured duration, so the result reports how long
        // the learner actually spent.
        String actualDuration = elapsedSeconds + "";
        String etype = pagerType + "";
        // examSum is the number of answer records, which equals the number of questions loaded,
        // answered or not.
        String examSum = answerList.size() + "";
        // All records are serialized, including those without a "res" key, so unanswered questions
        // go to the server as entries with only sid and taskId.
        String content = JsonUtil.toJson(answerList);

        // 接口
        com.lzy.okgo.request.PostRequest request = (com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studySentenceExam/saveResult"))
                .tag(this))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE))
                .params("studentName", studentName))
                .params("studyCourseId", studyCourseId))
                .params("studentId", studentId))
                .params("teacherId", teacherId))
                .params("branchSchoolId", bschoolId))
                .params("dealerId", dealerId))
                .params("lessonId", lessonId))
                .params("planId", planId))
                .params("examScope", examScope))
                .params("actualDuration", actualDuration))
                .params("etype", etype))
                .params("examSum", examSum))
                .params("content", content);

        // 请求完成回调
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                // A null layout is passed because the exam is already on screen and a failed
                // submit should not replace it with an error page.
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> BeanAry = response.body();
                // On success the page posts an event, with code 35 and an empty payload, for other
                // subscribers and then closes; on failure it shows the message and stays open so
                // the learner can try again.
                if ("0".equals(BeanAry.getCode())) {
                    // 发送事件通知
                    EventBusUtil.post(new EventBusEvent<>(35, ""));
                    finish();
                } else {
                    ToastUtils.showShortToast(context, BeanAry.getMsg());
                }
            }
        });
    }

    /**
     * 退出弹出框
     */
    private void showExitDialog() {
        // 练习数据尚未加载时直接退出
        if (answerList.isEmpty()) {
            // If answerList is empty, no exam data was applied, so there is nothing to lose and
            // the page closes without asking.
            finish();
            return;
        }
        // Unanswered questions get a warning that nothing will be recorded; a fully answered exam
        // instead offers to submit before leaving.
        int unanswered = countUnanswered();
        if (unanswered > 0) {
            // 有尚未做完的题时提醒
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示：");
            builder.setMessage("您还有 " + unanswered + " 题未做完!\n您确定要退出考试吗？\n退出考试则将不记录您的作答结果！");
            builder.setPositiveButton("退出考试", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton("继续答题", null);
            builder.show();
        } else {
            // 所有题目做完时提醒先交卷
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示：");
            builder.setMessage("您的考题已经作答完毕!\n请先交卷再退出考试，否则将不记录您的作答结果！");
            builder.setPositiveButton("退出考试", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            // The negative button here submits, and it is submitExam's success callback that
            // closes the page; if the submit fails, the page stays open.
            builder.setNegativeButton("交卷退出", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    submitExam();
                }
            });
            builder.show();
        }
    }

    /**
     * 展示问题，同时让currentIndex自增一次
     */
    private void showCurrentQuestion() {
        // Does nothing when there are no questions; otherwise it binds sentenceList[currentIndex]
        // and increments currentIndex at the end, so it must be called once per question in order.
        if (sentenceList == null || sentenceList.size() <= 0) return;
        resetIcon.setVisibility(View.GONE);
        // Progress is integer math over the 1-based question number: the second of three questions
        // gives 2 * 100 / 3 = 66.
        currentSentence = sentenceList.get(currentIndex);

        // 百分比计算
        progressBar.setProgress((currentIndex + 1) * 100 / sentenceList.size());

        // 不是最后一题
        if (currentIndex + 1 < sentenceList.size()) {
            // Any question before the last one grades and advances; the last one grades and
            // submits instead.
            nextButton.setText("下一题");
            // 下一题点击事件
            nextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // FastClickGuard drops rapid repeat taps, which stops one tap from saving a
                    // question twice and skipping ahead two.
                    if (FastClickGuard.isFastClick()) return;
                    // 验证答案是否正确
                    String answer = "" + currentSentence.get("sname");
                    answer = (answer + "").trim();
                    // 用户拼出的答案
                    String userAnswer = questionAdapter.buildAnswer().trim();
                    // The comparison is an exact string match against the trimmed sname, so
                    // punctuation, case and single spacing all have to match what the blanks
                    // rebuild.
                    if (!TextUtils2.isBlank(userAnswer)) {
                        // 判断答案是否正确
                        int res = answer.equals(userAnswer) ? 1 : 0;
                        // 不正确时，记录用户输入的字句
                        String uinput = res == 0 ? userAnswer : "";
                        // 保存答案
                        saveAnswer(currentIndex - 1, res, uinput);
                        // 进入下一题
                        showCurrentQuestion();
                    } else {
                        // Nothing is saved and currentIndex is not changed, so the learner stays
                        // on the same question.
                        ToastUtils.showShortToast(StudySentenceExamActivity.this, "请先完成答题！");
                    }
                }
            });
            // 我不会点击事件
            cannotButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (FastClickGuard.isFastClick()) return;
                    // 保存答案
                    saveAnswer(currentIndex - 1, 0, "我不会");
                    // 进入下一题
                    showCurrentQuestion();
                }
            });
        } else {
            // 是最后一题
            nextButton.setText("提交");
            // 提交点击事件
            nextButton.setOnClickListener(new View.OnClickListener() {
                // The last question grades the same way as the others but then submits, so a
                // partly filled row blocks submitting from this button.
                public void onClick(View v) {
                    if (FastClickGuard.isFastClick()) return;
                    // 验证答案是否正确
                    String answer = "" + currentSentence.get("sname");
                    answer = (answer + "").trim();
                    // 用户拼出的答案
                    String userAnswer = questionAdapter.buildAnswer().trim();
                    // Only a row with every blank filled is graded and sent; the submit bar and
                    // the exit dialog can still submit with unanswered questions.
                    if (!TextUtils2.isBlank(userAnswer)) {
                        // 判断答案是否正确
                        int res = answer.equals(userAnswer) ? 1 : 0;
                        // 不正确时，记录用户输入的字句
                        String uinput = res == 0 ? userAnswer : "";
                        // 保存答案
                        saveAnswer(currentIndex - 1, res, uinput);
                        // 提交考试
                        submitExam();
                    } else {
                        ToastUtils.showShortToast(StudySentenceExamActivity.this, "请先完成答题！");
                    }
                }
            });
            // 我不会点击事件
            cannotButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Saves the last question as not known and submits right away, with no
                    // confirmation dialog.
                    if (FastClickGuard.isFastClick()) return;
                    // 保存答案
                    saveAnswer(currentIndex - 1, 0, "我不会");
                    // 进入提交
                    submitExam();
                }
            });
        }

        // 题号
        questionCodeView.setText((currentIndex + 1) + "/" + sentenceList.size());
        // 绑定题干
        questionView.setText(currentSentence.get("translation") + "");
        // 绑定中间问题
        bindQuestionWords(currentSentence.get("sname") + "");
        // 绑定顶部答案
        bindAnswerChoices(currentSentence.get("sname") + "");
        // 填空重置按钮点击
        resetIcon.setOnClickListener(new View.OnClickListener() {
            // Clears both rows at once, so every blank is empty and every choice is available
            // again; the reset icon appears again on the next choice tap.
            public void onClick(View v) {
                // 清除问题中的填空
                questionAdapter.clearInputs();
                // 重置答案选项
                answerAdapter.reset();
                // 将重置按钮置为不可见
                resetIcon.setVisibility(View.GONE);
            }
        });
        // currentIndex自增
        currentIndex++;
    }


    /**
     * 提交考试弹出框
     */
    private void confirmSubmit() {
        // Asks for confirmation only when some answers are missing; a fully answered exam is
        // submitted right away.
        int unanswered = countUnanswered();
        if (unanswered > 0) {
            // 有尚未做完的题时确认是否交卷
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示：");
            builder.setMessage("您还有 " + unanswered + " 题未做完!\n是否确定要交卷吗？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    submitExam();
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        } else {
            // 所有题目已做完，直接交卷
            submitExam();
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Retry reloads through loadExam, which uses the same planInfo and pagerType as the first
        // load.
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            public void onRetry(View v, int status) {
                // 刷新数据
                loadExam();
            }
        });
        // These lookups must run before loadExam, whose callbacks and applyExamData use these
        // views.
        countDownView = findViewById(R.id.countDown);
        lookCardButton = findViewById(R.id.toLookCard);
        progressBar = findViewById(R.id.mProgressBar);
        questionCodeView = findViewById(R.id.questionCode);
        questionView = findViewById(R.id.question);
        questionRecycler = findViewById(R.id.mRecyclerViewQuestion);
        resetIcon = findViewById(R.id.toReset);
        cannotButton = findViewById(R.id.toCannot);
        nextButton = findViewById(R.id.toNext);
        savePagerLayout = findViewById(R.id.toSavePager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: readIntent sets pagerType and planInfo, setupToolbar uses pagerType, and
        // initView must bind the views before loadExam changes the layout state.
        super.onCreate(savedInstanceState);
        // The typeface is loaded before any adapter binds text.
        setContentView(R.layout.study_sentence_exam_v4);
        typeface = SpanUtils.getTypeface(this);
        // 获取Intent
        readIntent();
        // 工具条
        setupToolbar();
        // 控件初始化
        initView();
        // 加载数据
        loadExam();
    }

    @Override
    protected void onDestroy() {
        // 关闭计时
        countDownHandler.removeCallbacks(countDownTask);
        // Removing both tasks before super.onDestroy stops a pending tick from updating views or
        // submitting after the page has been destroyed.
        elapsedHandler.removeCallbacks(elapsedTask);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and routed to the exit confirmation; all other keys keep their
        // default handling.
        switch (keyCode) {
            // 屏蔽back按键
            case KeyEvent.KEYCODE_BACK:
                showExitDialog();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    // 顶部答案选项适配器
    class AnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The shuffled choice texts for the current question; each is shown without its
         * punctuation.
         */
        private String[] letters;
        /**
         * Parallel to letters: true means the choice has been put into a blank and is hidden,
         * though it keeps its space in the flow.
         */
        private boolean[] selected;

        public AnswerAdapter(String[] letters) {
            this.letters = letters;
            selected = new boolean[letters.length];
            for (int i = 0; i < selected.length; i++) {
                selected[i] = false;
            }
        }

        // 重置
        public void reset() {
            // Clears every selection without touching the blanks; the reset icon handler pairs it
            // with QuestionAdapter.clearInputs.
            for (int i = 0; i < selected.length; i++) {
                selected[i] = false;
            }
            notifyDataSetChanged();
        }

        // 取消某项选中
        public void unselect(int index) {
            // Index comes from the "code" that fillBlank stored on the blank, so it points at the
            // choice that filled it.
            selected[index] = false;
            notifyDataSetChanged();
            // 重置填空置为不可见
            resetIcon.setVisibility(View.GONE);
            // The reset icon stays visible while at least one choice is still in use; once none
            // is, it hides.
            for (boolean check : selected) {
                if (check) {
                    // 存在选中则需展示
                    resetIcon.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        /**
         * Replaces the choices and clears every selection; the caller has to notify the adapter,
         * as bindAnswerChoices does.
         */
        public void setData(String[] letters) {
            this.letters = letters;
            selected = new boolean[letters.length];
            for (int i = 0; i < selected.length; i++) {
                selected[i] = false;
            }
        }

        @Override
        public int getItemCount() {
            return letters.length;
        }

        class AnswerHolder extends RecyclerView.ViewHolder {
            private TextView letterView;

            public AnswerHolder(View V) {
                super(V);
                letterView = V.findViewById(R.id.letter);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(StudySentenceExamActivity.this, R.layout.study_phrase_exam_word_answer_item_v4, null);
            return new AnswerHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AnswerHolder mHolder = ((AnswerHolder) holder);
            // 获取字符
            final TextView letterView = mHolder.letterView;
            // Only the middle part of the split is shown, so a choice keeps its word but not its
            // surrounding punctuation.
            List<String> parts = TextUtils2.splitPunctuation(letters[position]);
            // The text shown here is what fillBlank stores as the blank's input, and buildAnswer
            // later joins it with the fixed punctuation items.
            String name = parts.get(1);
            letterView.setText(name);
            letterView.setTypeface(typeface);
            // A hidden choice stays INVISIBLE rather than GONE, so the remaining choices do not
            // shift when one is used.
            if (!selected[position]) {
                letterView.setVisibility(View.VISIBLE);
                letterView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // 填空存在空位则允许点击
                        if (TextUtils2.isBlank(questionAdapter.buildAnswer())) {
                            letterView.setVisibility(View.INVISIBLE);
                            selected[position] = true;
                            // 重置填空置为可见
                            resetIcon.setVisibility(View.VISIBLE);
                            // Passes the adapter position as the code so the choice can be
                            // unselected again when its blank is cleared.
                            questionAdapter.fillBlank(letterView.getText().toString(), position);
                        }
                    }
                });
            } else {
                letterView.setVisibility(View.INVISIBLE);
                letterView.setOnClickListener(null);
            }
        }
    }

    // 中间问题适配器
    class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Ordered items for one sentence: word slots flagged isWord with an "input" and a "code",
         * fixed punctuation flagged isPunctuate, and space markers flagged isSpace.
         */
        private List<Map<String, Object>> letters;

        public QuestionAdapter(List<Map<String, Object>> letters) {
            this.letters = letters;
        }

        // 清除填写答案
        public void clearInputs() {
            // Only word slots are reset; punctuation and space items have no input to clear.
            for (int i = 0; i < letters.size(); i++) {
                Map<String, Object> itemInfo = letters.get(i);
                boolean isWord = itemInfo.get("isWord") == null ? false : (boolean) itemInfo.get("isWord");
                // 单词重置
                if (isWord) {
                    itemInfo.put("input", "");
                    itemInfo.put("code", null);
                }
            }
            notifyDataSetChanged();
            answerAdapter.notifyDataSetChanged();
        }

        // 拼接用户答案，存在未填的空时返回空串
        public String buildAnswer() {
            String answer = "";
            for (int i = 0; i < letters.size(); i++) {
                Map<String, Object> itemInfo = letters.get(i);
                boolean isSpace = itemInfo.get("isSpace") == null ? false : (boolean) itemInfo.get("isSpace");
                boolean isPunctuate = itemInfo.get("isPunctuate") == null ? false : (boolean) itemInfo.get("isPunctuate");
                boolean isWord = itemInfo.get("isWord") == null ? false : (boolean) itemInfo.get("isWord");
                // 空格
                if (isSpace) {
                    // Spaces are written even though they are not displayed, so the rebuilt
                    // sentence has the same word gaps as the split sentence.
                    answer += " ";
                    continue;
                }
                // 标点
                if (isPunctuate) {
                    String name = "" + itemInfo.get("name") + "";
                    answer += name;
                    continue;
                }
                // 单词
                if (isWord) {
                    // 用户填写
                    String input = "" + itemInfo.get("input");
                    // Any unfilled word slot makes the whole answer empty, which callers use to
                    // mean "not finished".
                    if (TextUtils2.isBlank(input)) {
                        return "";
                    }
                    answer += input;
                }
            }
            // A list with no word slots returns only spaces and punctuation, which trims to blank
            // for a sentence made of spaces alone.
            return answer;
        }

        // 按照位置填入空内容
        public void fillBlank(String letter, int index) {
            // Fills the first empty word slot from left to right, so blanks always fill in order,
            // whatever position the chosen word has.
            for (int i = 0; i < letters.size(); i++) {
                Map<String, Object> itemInfo = letters.get(i);
                boolean isWord = itemInfo.get("isWord") == null ? false : (boolean) itemInfo.get("isWord");
                // 单词
                if (isWord) {
                    // 用户填写
                    String input = "" + itemInfo.get("input");
                    // If no blank is empty nothing changes; AnswerAdapter stops that case first by
                    // checking buildAnswer.
                    if (TextUtils2.isBlank(input)) {
                        // 填空
                        itemInfo.put("input", letter);
                        // Keeps the choice's position so that clearing this blank can return the
                        // right choice to the row.
                        itemInfo.put("code", index);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        /**
         * Replaces the item list without notifying; bindQuestionWords calls notifyDataSetChanged
         * itself.
         */
        public void setData(List<Map<String, Object>> letters) {
            this.letters = letters;
        }

        @Override
        public int getItemCount() {
            return letters.size();
        }

        class QuestionHolder extends RecyclerView.ViewHolder {
            private TextView letterView;

            public QuestionHolder(View V) {
                super(V);
                letterView = V.findViewById(R.id.letter);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(StudySentenceExamActivity.this, R.layout.study_phrase_exam_word_question_item_v4, null);
            return new QuestionHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            QuestionHolder mHolder = ((QuestionHolder) holder);
            // 获取字符
            final TextView letterView = mHolder.letterView;
            Map<String, Object> itemInfo = letters.get(position);
            // Items are recognised by their flags alone; an item without any flag is left as the
            // recycled view last drew it.
            String name = "" + itemInfo.get("name");
            // 参数
            boolean isSpace = itemInfo.get("isSpace") == null ? false : (boolean) itemInfo.get("isSpace");
            boolean isPunctuate = itemInfo.get("isPunctuate") == null ? false : (boolean) itemInfo.get("isPunctuate");
            boolean isWord = itemInfo.get("isWord") == null ? false : (boolean) itemInfo.get("isWord");
            // 标记空格
            if (isSpace) {
                // Space markers take up no room in the flow layout; they exist only for
                // buildAnswer.
                letterView.setVisibility(View.GONE);
                return;
            }
            // 标记标点
            if (isPunctuate) {
                letterView.setVisibility(View.VISIBLE);
                letterView.setBackgroundColor(getResources().getColor(R.color.transparent));
                letterView.setText(name);
                letterView.setOnClickListener(null);
                return;
            }
            // 标记单词
            if (isWord) {
                letterView.setVisibility(View.VISIBLE);
                letterView.setTypeface(typeface);
                letterView.setBackgroundResource(R.drawable.bg_edittext_line);
                // 单词填空
                String input = "" + itemInfo.get("input");
                // A filled blank shows its word, and tapping it asks before clearing it; an empty
                // blank shows an underlined gap.
                if (!TextUtils2.isBlank(input)) {
                    letterView.setText(input);
                    letterView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(StudySentenceExamActivity.this);
                            builder.setTitle("提示：").setMessage("是否清除[" + input + "]？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The confirm action clears only this blank and
                                            // returns only its own choice to the row, leaving the
                                            // other filled blanks as they are.
                                            itemInfo.put("input", "");
                                            notifyDataSetChanged();
                                            // 清空数组取消选中
                                            int index = (int) itemInfo.get("code");
                                            // The choice is freed using the code stored when this
                                            // blank was filled, and unselect also updates the
                                            // reset icon.
                                            answerAdapter.unselect(index);
                                        }
                                    }).setNegativeButton("取消", null).setCancelable(false).show();
                        }
                    });
                } else {
                    // Recycled views may hold an old word and listener, so empty blanks reset
                    // both; the minimum width keeps a gap of about 20 dp tappable and visible.
                    letterView.setText("");
                    letterView.setOnClickListener(null);
                    letterView.setMinWidth(StatusBarUtil.dp2px(StudySentenceExamActivity.this, 20));
                }
            }
        }
    }

    @Override
    public boolean isLoadingEnabled() {
        // Returns true with no condition; what enabling it does is decided by BaseActivity.
        return true;
    }

    //接收事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {

    }

}
