/*
 * Runs a timed four-option vocabulary test, either the before-study or the after-study variant
 * chosen by the pager_type extra. onCreate reads the launch extras and binds the views, then
 * loadExam posts the plan id to the server. A successful reply goes to startExam, which starts a
 * countdown and an elapsed-time counter, flattens up to four question banks through buildQuestions
 * into three parallel lists, and shows the first question. showCurrentQuestion displays one
 * question at a time and wires the option buttons, each of which marks the local question and
 * calls recordAnswer to update the upload payload and the answer card. submitExam serializes that
 * payload and closes the screen on success; it is reached from the last question's button, the
 * countdown running out, the pre-test submit bar or the exit dialog.
 */
package cn.garvevel.phone.page.study_v4.common.exam;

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

import session.UserSession;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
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
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * [ 学前测试 ]和[ 学后测试 ](选择题)
 */
public class StudyWordExamSiweiActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView titleText;

    /**
     * 试卷的类型
     * 0 : 学前测试
     * 1 : 学后测试
     */
    private int pagerType = 0;

    /**
     * Shows loading, success or error states around the exam content; its retry callback reruns
     * loadExam.
     */
    private LoadDataLayout loadDataLayout;

    /**
     * Shows the remaining time, rewritten on each countdown tick.
     */
    private TextView countDownText;
    private ImageButton lookCardButton;
    private ProgressBar progressBar;
    private TextView questionTitleText;
    private TextView questionText;
    /**
     * 仅在听音选义的时候显示
     */
    private ImageView listenIcon;

    private LinearLayout firstOptionLayout;
    private Button firstOptionButton;
    private RadioButton firstOptionRadio;
    private TextView firstOptionCode;
    private TextView firstOptionText;

    private LinearLayout secondOptionLayout;
    private Button secondOptionButton;
    private RadioButton secondOptionRadio;
    private TextView secondOptionCode;
    private TextView secondOptionText;

    private LinearLayout thirdOptionLayout;
    private Button thirdOptionButton;
    private RadioButton thirdOptionRadio;
    private TextView thirdOptionCode;
    private TextView thirdOptionText;

    private LinearLayout fourthOptionLayout;
    private Button fourthOptionButton;
    private RadioButton fourthOptionRadio;
    private TextView fourthOptionCode;
    private TextView fourthOptionText;

    private Button nextButton;
    /**
     * Submit bar that only the pre-test shows; startExam sets its visibility and click handler.
     */
    private LinearLayout savePagerLayout;

    /**
     * Plan record passed in by the launcher; its planId and lessonId are read as Double and
     * truncated to int before being sent, and a null map makes loadExam return without requesting
     * anything.
     */
    private Map<String, Object> planInfo;
    /**
     * Sent as studyMode when loading the exam and as examType when saving it.
     */
    private int studyMode = 0;
    /**
     * Only forwarded to the save request.
     */
    private String studyCourseId;

    /**
     * 准备所有的题目, 用于本地显示使用
     */
    private List<Map<String, Object>> questions = new ArrayList<>();
    /**
     * 准备用于上传服务器的答题情况数据
     */
    private List<Map<String, Object>> questionGroups = new ArrayList<>();
    /**
     * 准备用于显示的答题卡目录
     */
    private List<Map<String, Object>> answerCards = new ArrayList<>();
    /**
     * 当前的题目
     */
    private Map<String, Object> currentQuestion = new HashMap<>();
    /**
     * Copied from the exam response as text and echoed back unchanged on submit; a missing key
     * becomes the text null through string concatenation.
     */
    private String examScope = "";
    /**
     * Index of the next question to show: showCurrentQuestion reads questions at this index and
     * then increments it, so after a question is displayed the value is one past it.
     */
    private int currentIndex = 0;

    /**
     * 考试剩余的时长
     */
    private int remainingSeconds = 0;
    /**
     * Both handlers are created with the activity on the main thread, so their runnables run there
     * and may touch views. remainingSeconds is loaded from examDuration in startExam and drops by
     * one per tick.
     */
    Handler countDownHandler = new Handler();
    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // The first tick comes one second after startExam, so with examDuration 600 the
            // display first reads 599; the value reaches 0 on the 600th tick and the timeout
            // branch runs on the 601st, when it goes to -1.
            remainingSeconds--;
            if (remainingSeconds >= 0) {
                // Reposting itself is what keeps the countdown running; the else branch does not
                // repost, which ends it.
                countDownHandler.postDelayed(countDownRunnable, 1000);
                countDownText.setText(DateUtils.formatDuration(remainingSeconds));
            } else {
                // 关闭定时器
                countDownHandler.removeCallbacks(countDownRunnable);
                countDownText.setText("00:00");

                // On timeout the pre-test is submitted even when nothing was answered.
                if (pagerType == 0) {
                    //0 : 学前测试
                    submitExam();

                } else if (pagerType == 1) {
                    //1 : 学后测试
                    int count = countUnanswered();
                    // A count below questions.size() means at least one answer was chosen, so the
                    // post-test is saved; with no answers at all the screen just closes and
                    // nothing is sent. Example: 10 questions with 3 answered gives 7, below 10, so
                    // it submits.
                    if (count < questions.size()) {
                        submitExam();
                    } else {
                        finish();
                    }
                }
            }
        }
    };

    /**
     * 本次考试实际耗时的时长
     */
    private int elapsedSeconds = 1;
    /**
     * elapsedSeconds starts at 1 and gains one per tick, so after n full seconds it holds n + 1;
     * submitExam sends it as actualDuration. The timer is removed only in onDestroy, so it keeps
     * counting while a submit or exit dialog is open.
     */
    Handler timerHandler = new Handler();
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            timerHandler.postDelayed(timerRunnable, 1000);
        }
    };

    /**
     * Must run first in onCreate because initTopBar reads pagerType to pick the title and loadExam
     * reads planInfo.
     */
    private void loadIntentExtras() {
        planInfo = (Map<String, Object>) getIntent().getSerializableExtra("planInfo");
        pagerType = getIntent().getIntExtra("pager_type", 0);
        studyCourseId = getIntent().getStringExtra("studyCourseId");
        studyMode = getIntent().getIntExtra("studyMode", 0);
    }

    /**
     * 答题过程中, 统计未答的题目数
     */
    private int countUnanswered() {
        // A question counts as unanswered while its local op key is absent; the option buttons set
        // op to 1 to 4 and nothing removes it, so an answered question stays counted as answered.
        // An empty list gives 0.
        int count = 0;
        for (int i = 0; i < questions.size(); i++) {
            Map<String, Object> question = questions.get(i);
            if (question.get("op") == null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Wires the back button to the same confirmation as the hardware back key and titles the page
     * by pagerType; any value other than 0 or 1 leaves the title as the layout set it.
     */
    private void initTopBar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        backButton = findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //确认一次再关闭当前页面
                confirmExit();
            }
        });
        titleText = findViewById(R.id.title);
        if (pagerType == 0) {
            titleText.setText("学前测试");
        } else if (pagerType == 1) {
            titleText.setText("学后测试");
        }
        lookCardButton = findViewById(R.id.toLookCard);
        lookCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The catalog dialog is given answerCards, where catalogType 0 rows are section
                // headings and catalogType 1 rows are questions whose numSelected flag
                // recordAnswer sets.
                CatalogDialog dialog = new CatalogDialog(StudyWordExamSiweiActivity.this, answerCards);
                dialog.toggle(getWindow().getDecorView());
                // Choosing an entry only dismisses the dialog; it does not move to that question.
                dialog.setOnSelectedListener(new CatalogDialog.CardClickListener() {
                    @Override
                    public void onSelected(Map<String, Object> dateMap) {
                        dialog.dismiss();
                    }
                });
            }
        });

        //设置状态栏颜色
        int colorWhite = getResources().getColor(R.color.white);
        // Paints the status bar white with no translucency and switches to dark status icons so
        // they stay visible on it.
        com.jaeger.library.StatusBarUtil.setColor(this, colorWhite, 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    /**
     * 把考试题目分类
     */
    @SuppressWarnings("unchecked")
    private void buildQuestions(Map<String, Object> dateMap) {
        // Does nothing when wordList is missing or empty, leaving all three lists empty, so
        // showCurrentQuestion shows nothing and confirmExit closes without asking.
        Map<String, Object> wordList = (Map<String, Object>) dateMap.get("wordList");
        if (wordList != null && wordList.size() > 0) {

            //看义选词
            List<Map<String, Object>> transChBank = (List<Map<String, Object>>) wordList.get("transChBank");
            // 答题卡编号是 answerCards 中的下标, 目录行也占一个位置
            int totalQuestionNumber = -1;
            // Every bank goes through the same steps: add a heading row to answerCards, then for
            // each question tag the server map in place with its type, group index, section title,
            // 1-based number and card index, add an upload entry and a card row, and finally
            // append the bank to questions and its group to questionGroups. A bank that is absent
            // or empty is skipped entirely.
            if (transChBank != null && transChBank.size() > 0) {

                // Heading rows also bump totalQuestionNumber, so the counter keeps matching the
                // index of the last row added to answerCards.
                Map<String, Object> catalog1 = new HashMap<>();
                catalog1.put("catalogType", 0);
                catalog1.put("catalogName", "一、看义选词");
                answerCards.add(catalog1);
                totalQuestionNumber++;
                List<Map<String, Object>> context1 = new ArrayList<>();

                for (int i = 0; i < transChBank.size(); i++) {
                    Map<String, Object> question = transChBank.get(i);
                    question.put("qType", "transCh");
                    // questionGroups.size() before this bank's group is appended equals the index
                    // that group will get, which recordAnswer uses to find the upload entry.
                    question.put("questTitleCode", questionGroups.size());
                    question.put("questTitle", "一、看义选词");
                    // 1-based within its section; recordAnswer is called with questCode - 1 to
                    // index the group's context list, whose entries are added in the same order.
                    question.put("questCode", (i + 1));
                    totalQuestionNumber++;
                    // Example: 2 transCh and 3 transEn questions give card index 0 for the first
                    // heading, 1 and 2 for its questions, 3 for the second heading and 4 to 6 for
                    // its questions; recordAnswer uses this value to index answerCards directly.
                    question.put("questCardCode", (totalQuestionNumber));

                    Map<String, Object> contextItem = new HashMap<>();
                    // qid and tid are read as Double from the parsed reply and truncated to int;
                    // unboxing throws if either key is absent.
                    contextItem.put("qid", (int) ((double) question.get("qid")));
                    contextItem.put("tid", (int) ((double) question.get("tid")));
                    // The upload entry starts with op 0 and no res key until recordAnswer writes
                    // the chosen option and the result.
                    contextItem.put("op", 0);
                    context1.add(contextItem);

                    Map<String, Object> map = new HashMap<>();
                    map.put("catalogType", 1);
                    map.put("numSelected", false);
                    map.put("questionId", (int) ((double) question.get("qid")));
                    map.put("questionCode", (i + 1));
                    answerCards.add(map);
                }
                // questions receives the same map objects as the bank, so the tags just added are
                // what showCurrentQuestion reads.
                questions.addAll(transChBank);

                // Each group pairs a model name with its ordered context list; the serialized list
                // of groups becomes the content parameter in submitExam.
                Map<String, Object> group = new HashMap<>();
                group.put("model", "TransChBank");
                group.put("context", context1);
                questionGroups.add(group);
            }

            //看词选义
            List<Map<String, Object>> transEnBank = (List<Map<String, Object>>) wordList.get("transEnBank");
            // Same steps as the first bank; card numbering continues where the previous bank
            // stopped.
            if (transEnBank != null && transEnBank.size() > 0) {

                Map<String, Object> catalog2 = new HashMap<>();
                catalog2.put("catalogType", 0);
                catalog2.put("catalogName", "二、看词选义");
                answerCards.add(catalog2);
                totalQuestionNumber++;
                List<Map<String, Object>> context2 = new ArrayList<>();

                for (int i = 0; i < transEnBank.size(); i++) {
                    Map<String, Object> question = transEnBank.get(i);
                    question.put("qType", "transEn");
                    question.put("questTitleCode", questionGroups.size());
                    question.put("questTitle", "二、看词选义");
                    question.put("questCode", (i + 1));
                    totalQuestionNumber++;
                    question.put("questCardCode", (totalQuestionNumber));

                    Map<String, Object> contextItem = new HashMap<>();
                    contextItem.put("qid", (int) ((double) question.get("qid")));
                    contextItem.put("tid", (int) ((double) question.get("tid")));
                    contextItem.put("op", 0);
                    context2.add(contextItem);

                    Map<String, Object> map = new HashMap<>();
                    map.put("catalogType", 1);
                    map.put("numSelected", false);
                    map.put("questionId", (int) ((double) question.get("qid")));
                    map.put("questionCode", (i + 1));
                    answerCards.add(map);
                }
                questions.addAll(transEnBank);

                Map<String, Object> group = new HashMap<>();
                group.put("model", "TransEnBank");
                group.put("context", context2);
                questionGroups.add(group);
            }

            //补全选择
            List<Map<String, Object>> wordPatchBank = (List<Map<String, Object>>) wordList.get("wordPatchBank");
            // Same steps; whether this bank has questions also decides the heading number of the
            // listening section below.
            if (wordPatchBank != null && wordPatchBank.size() > 0) {

                Map<String, Object> catalog3 = new HashMap<>();
                catalog3.put("catalogType", 0);
                catalog3.put("catalogName", "三、补全选择");
                answerCards.add(catalog3);
                totalQuestionNumber++;
                List<Map<String, Object>> context3 = new ArrayList<>();

                for (int i = 0; i < wordPatchBank.size(); i++) {
                    Map<String, Object> question = wordPatchBank.get(i);
                    question.put("qType", "wordPatch");
                    question.put("questTitleCode", questionGroups.size());
                    question.put("questTitle", "三、补全选择");
                    question.put("questCode", (i + 1));
                    totalQuestionNumber++;
                    question.put("questCardCode", (totalQuestionNumber));

                    Map<String, Object> contextItem = new HashMap<>();
                    contextItem.put("qid", (int) ((double) question.get("qid")));
                    contextItem.put("tid", (int) ((double) question.get("tid")));
                    contextItem.put("op", 0);
                    context3.add(contextItem);

                    Map<String, Object> map = new HashMap<>();
                    map.put("catalogType", 1);
                    map.put("numSelected", false);
                    map.put("questionId", (int) ((double) question.get("qid")));
                    map.put("questionCode", (i + 1));
                    answerCards.add(map);
                }
                questions.addAll(wordPatchBank);

                Map<String, Object> group = new HashMap<>();
                group.put("model", "WordPatchBank");
                group.put("context", context3);
                questionGroups.add(group);
            }

            //听音选义
            List<Map<String, Object>> listenChBank = (List<Map<String, Object>>) wordList.get("listenChBank");
            if (listenChBank != null && listenChBank.size() > 0) {
                // The section number of 听音选义 depends on whether 补全选择 exists: "四" if it does,
                // otherwise "三".
                String questTitle = "三、听音选义";
                if (wordPatchBank != null && wordPatchBank.size() > 0) {
                    questTitle = "四、听音选义";
                }

                Map<String, Object> catalog4 = new HashMap<>();
                catalog4.put("catalogType", 0);
                catalog4.put("catalogName", questTitle);
                answerCards.add(catalog4);
                totalQuestionNumber++;
                List<Map<String, Object>> context4 = new ArrayList<>();

                // Only listenCh questions get the audio icon and autoplay in showCurrentQuestion.
                for (int i = 0; i < listenChBank.size(); i++) {
                    Map<String, Object> question = listenChBank.get(i);
                    question.put("qType", "listenCh");
                    question.put("questTitleCode", questionGroups.size());
                    question.put("questTitle", questTitle);
                    question.put("questCode", (i + 1));
                    totalQuestionNumber++;
                    question.put("questCardCode", (totalQuestionNumber));

                    Map<String, Object> contextItem = new HashMap<>();
                    contextItem.put("qid", (int) ((double) question.get("qid")));
                    contextItem.put("tid", (int) ((double) question.get("tid")));
                    contextItem.put("op", 0);
                    context4.add(contextItem);

                    Map<String, Object> map = new HashMap<>();
                    map.put("catalogType", 1);
                    map.put("numSelected", false);
                    map.put("questionId", (int) ((double) question.get("qid")));
                    map.put("questionCode", (i + 1));
                    answerCards.add(map);
                }
                questions.addAll(listenChBank);

                Map<String, Object> group = new HashMap<>();
                group.put("model", "ListenChBank");
                group.put("context", context4);
                questionGroups.add(group);
            }

            Logger.d(questions);
            Logger.d(questionGroups);
            Logger.d(answerCards);
        }
    }

    /**
     * 记录上传答题情况
     *
     * @param qType         题型
     * @param questionGroup 题型组
     * @param questCode     题号
     * @param questCardCode 答题卡编号
     * @param op            选项编号
     * @param rightOption   正确的答案
     */
    @SuppressWarnings("unchecked")
    private void recordAnswer(String qType, int questionGroup, int questCode, int questCardCode, Integer op, Integer rightOption) {
        // Looks up the upload entry by group index and 0-based position, so both must match how
        // buildQuestions filled questionGroups; values out of range throw
        // IndexOutOfBoundsException.
        Map<String, Object> model = questionGroups.get(questionGroup);
        List<Map<String, Object>> context = (List<Map<String, Object>>) model.get("context");
        Map<String, Object> x = context.get(questCode);

        // A null op keeps the previously stored choice, while res below is still recomputed.
        if (op != null) {
            x.put("op", op);
        }
        // Both sides are boxed Integers compared by reference; autoboxing returns cached instances
        // for small values such as options 1 to 4, so equal numbers compare equal. Example:
        // choosing 2 when rightOption is 2 stores res 1, choosing 3 stores res 0.
        if (op == rightOption) {
            x.put("res", 1);
        } else {
            x.put("res", 0);
        }
        Logger.d(questionGroups);
        // Marks the card row so the catalog shows the question as answered; the flag stays set if
        // the choice is changed later.
        answerCards.get(questCardCode).put("numSelected", true);
    }

    /**
     * 开始考试
     */
    @SuppressWarnings("unchecked")
    private void startExam(Map<String, Object> dateMap) {

        // examDuration is read as a Double count of seconds and must be present or unboxing
        // throws; the countdown and the elapsed timer start before the questions are built.
        remainingSeconds = (int) (double) (dateMap.get("examDuration"));
        countDownHandler.postDelayed(countDownRunnable, 1000);

        //开始计时
        timerHandler.postDelayed(timerRunnable, 1000);

        //准备所有题
        buildQuestions(dateMap);

        examScope = "" + dateMap.get("examScope");

        //根据试卷类型, 设置提交按钮
        if (pagerType == 0) {
            //0 : 学前测试
            savePagerLayout.setVisibility(View.VISIBLE);
            // The pre-test gets a submit bar that asks for confirmation; the post-test has no such
            // bar and is submitted from the last question, the exit dialog or the countdown.
            savePagerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //确认一次再提交
                    confirmSubmit();
                }
            });
        } else {
            savePagerLayout.setVisibility(View.GONE);
            savePagerLayout.setOnClickListener(null);
        }

        // Shows the question at index 0 and advances currentIndex to 1.
        showCurrentQuestion();
    }

    @SuppressWarnings("unchecked")
    private void loadExam() {
        // Without planInfo no request is made and the loading layout is left as it was.
        if (planInfo == null) {
            return;
        }
        // Any pagerType other than 0 or 1 keeps the before-study endpoint.
        String url = "studyWordExam/before";
        if (pagerType == 0) {
            //0 : 学前测试
            url = "studyWordExam/before";
        } else if (pagerType == 1) {
            //1 : 学后测试
            url = "studyWordExam/after";
        }

        int planId = (int) (double) (planInfo.get("planId"));
        String paPlanId = "" + planId;
        loadDataLayout.setStatus(LoadDataLayout.LOADING);

        // Tagged with the activity, the key OkGo uses to cancel requests by tag; NO_CACHE makes
        // every load go to the network.
        OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl(url))
                .tag(StudyWordExamSiweiActivity.this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("planId", paPlanId)
                .params("studyMode", studyMode)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(loadDataLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        String ret = resp.getCode();
                        // Code "0" marks success; any other code shows the server message and
                        // switches the layout to its error state, whose retry listener reloads.
                        if ("0".equals(ret)) {
                            Map<String, Object> dataMap = resp.getData();
                            // An empty or missing data map only shows a toast; the layout status
                            // stays LOADING and no exam starts.
                            if (dataMap != null && dataMap.size() > 0) {

                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                startExam(dataMap);

                            } else {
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
     * 提交用户考试数据
     */
    private void submitExam() {
        // User fields come from the session singleton; lessonId and planId are truncated from
        // Double as in loadExam.
        String studentName = UserSession.getInstance().getSname();
        String studentId = UserSession.getInstance().getId();
        String teacherId = UserSession.getInstance().getTeacherId();
        String branchSchoolId = UserSession.getInstance().getBschoolId();
        String dealerId = UserSession.getInstance().getDealerId();
        String lessonId = "" + (int) (double) (planInfo.get("lessonId"));

        int planId = (int) (double) (planInfo.get("planId"));
        String paPlanId = "" + planId;
        String paExamScope = examScope;
        String paExamDuration = "" + elapsedSeconds;
        // etype carries pagerType, and examSum is the total number of questions, answered or not.
        String paSubmitAction = "" + pagerType;
        String paExamType = "" + studyMode;
        String paExamSum = "" + (questions.size());

        // content is the JSON of questionGroups, holding per question qid, tid, op and, once
        // answered, res.
        String jsonContext = JsonUtil.toJson(questionGroups);
        Logger.d(jsonContext);

        OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWordExam/saveExam"))
                .tag(StudyWordExamSiweiActivity.this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("studyCourseId", studyCourseId)
                .params("studentName", studentName)
                .params("studentId", studentId)
                .params("teacherId", teacherId)
                .params("branchSchoolId", branchSchoolId)
                .params("dealerId", dealerId)
                .params("lessonId", lessonId)
                .params("planId", paPlanId)
                .params("examScope", paExamScope)
                .params("actualDuration", paExamDuration)
                .params("etype", paSubmitAction)
                .params("examType", paExamType)
                .params("examSum", paExamSum)

                .params("content", jsonContext)

                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        String ret = resp.getCode();
                        // On code 0 the screen posts event code 31 with an empty payload and then
                        // closes; any other code shows the server message and the exam stays open.
                        if ("0".equals(ret)) {
                            //关闭当前页面
                            EventBusUtil.post(new EventBusEvent<String>(31, ""));
                            finish();

                        } else {
                            //error
                            ToastUtils.showShortToast(context, resp.getMsg());
                        }
                    }
                });
    }

    /**
     * 用户点击了返回, 确认一次再关闭当前页面
     */
    private void confirmExit() {
        // When no questions were built, for example after a failed or empty load, the page closes
        // at once.
        if (questions.isEmpty()) {
            finish();
            return;
        }
        // With any question unanswered the dialog only offers to quit or keep going; quitting
        // sends nothing.
        int count = countUnanswered();
        if (count > 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("提示：");
            alertDialog.setMessage("您还有 " + count + " 题未做完!\n您确定要退出考试吗？\n退出考试则将不记录您的作答结果！");
            alertDialog.setPositiveButton("退出考试", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialog.setNegativeButton("继续答题", null);
            alertDialog.show();

        } else {
            // When every question is answered the negative button submits instead; submitExam
            // closes the page itself on success.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("提示：");
            alertDialog.setMessage("您的考题已经作答完毕!\n请先交卷再退出考试，否则将不记录您的作答结果！");
            alertDialog.setPositiveButton("退出考试", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialog.setNegativeButton("交卷退出", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    submitExam();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * 把当前的试题依次显示出来
     */
    private void showCurrentQuestion() {
        // Does nothing while questions is empty; otherwise currentIndex must be below
        // questions.size(), which holds because the last question replaces the next button's
        // handler with a submit handler.
        if (questions != null && questions.size() > 0) {
            currentQuestion = questions.get(currentIndex);

            // Integer percentage counting the question being shown: the 3rd of 8 gives 3*100/8 =
            // 37, and the last always gives 100.
            int pg = (currentIndex + 1) * 100 / questions.size();
            progressBar.setProgress(pg);

            // currentIndex has not been incremented yet here, so currentIndex + 1 < size means
            // another question follows.
            if (currentIndex + 1 < questions.size()) {
                //不是最后一题
                nextButton.setText("下一题");
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores taps that FastClickGuard reports as too close together.
                        if (FastClickGuard.isFastClick()) {
                            return;
                        }
                        // The listener reads the currentQuestion field at click time, so it checks
                        // the question on screen; moving on requires an option to have been
                        // chosen.
                        Object op = currentQuestion.get("op");
                        if (op != null) {
                            showCurrentQuestion();
                        } else {
                            ToastUtils.showShortToast(StudyWordExamSiweiActivity.this, "请先完成答题！");
                        }
                    }
                });
            } else {
                //是最后一道题
                nextButton.setText("提交");
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FastClickGuard.isFastClick()) {
                            return;
                        }
                        // An answer is also required before submitting; reaching the last question
                        // through the next button already required every earlier question to be
                        // answered.
                        Object op = currentQuestion.get("op");
                        if (op != null) {
                            submitExam();
                        } else {
                            ToastUtils.showShortToast(StudyWordExamSiweiActivity.this, "请先完成答题！");
                        }
                    }
                });
            }

            //题目标题
            questionTitleText.setText("" + currentQuestion.get("questTitle"));

            //题目的内容
            String qType = "" + currentQuestion.get("qType");
            // Listening questions show only the section number and play audio; other types print
            // the number followed by the word text.
            if ("listenCh".equals(qType)) {
                //听音选义
                listenIcon.setVisibility(View.VISIBLE);
                questionText.setVisibility(View.VISIBLE);
                questionText.setText(currentQuestion.get("questCode") + "、");

                // The media URL passes the user id and the URL-encoded qname as the file path to
                // the download endpoint.
                final String url = ApiEndpoints.buildApiUrl("download/media")
                        + "?userId=" + HttpConfig.userId
                        + "&filePath=" + Uri.encode(String.valueOf(currentQuestion.get("qname")));
                listenIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playAudio(listenIcon, url);
                    }
                });
                // Audio starts each time a listening question appears, and tapping the icon plays
                // it again.
                playAudio(listenIcon, url);

            } else {
                //其它题型
                listenIcon.setVisibility(View.GONE);
                // Clearing the listener stops the hidden icon from keeping the previous question's
                // audio URL.
                listenIcon.setOnClickListener(null);
                questionText.setVisibility(View.VISIBLE);
                // Completion questions also show wordTranslate in parentheses after the word.
                if ("wordPatch".equals(qType)) {
                    //补全选择
                    questionText.setText(currentQuestion.get("questCode") + "、" + currentQuestion.get("qname") + "  (" + currentQuestion.get("wordTranslate") + ")");
                } else {
                    //看义选词
                    //看词选义
                    questionText.setText(currentQuestion.get("questCode") + "、" + currentQuestion.get("qname"));
                }
            }

            //选项
            resetOptionStates();
            // Each of the four handlers clears all highlights, checks its own radio, stores its
            // option number 1 to 4 as the local op and records it at the 0-based position
            // questCode - 1; rightOption is read from the server map as a Double.
            firstOptionText.setText("" + currentQuestion.get("option1"));
            firstOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetOptionStates();
                    firstOptionRadio.setChecked(true);
                    // Setting op is what countUnanswered and the next and submit handlers check.
                    currentQuestion.put("op", 1);
                    recordAnswer("" + currentQuestion.get("qType"),
                            (int) currentQuestion.get("questTitleCode"),
                            (int) currentQuestion.get("questCode") - 1,
                            (int) currentQuestion.get("questCardCode"),
                            1,
                            (int) (double) currentQuestion.get("rightOption"));
                }
            });

            secondOptionText.setText("" + currentQuestion.get("option2"));
            secondOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetOptionStates();
                    secondOptionRadio.setChecked(true);
                    currentQuestion.put("op", 2);
                    recordAnswer("" + currentQuestion.get("qType"),
                            (int) currentQuestion.get("questTitleCode"),
                            (int) currentQuestion.get("questCode") - 1,
                            (int) currentQuestion.get("questCardCode"),
                            2,
                            (int) (double) currentQuestion.get("rightOption"));
                }
            });

            thirdOptionText.setText("" + currentQuestion.get("option3"));
            thirdOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetOptionStates();
                    thirdOptionRadio.setChecked(true);
                    currentQuestion.put("op", 3);
                    recordAnswer("" + currentQuestion.get("qType"),
                            (int) currentQuestion.get("questTitleCode"),
                            (int) currentQuestion.get("questCode") - 1,
                            (int) currentQuestion.get("questCardCode"),
                            3,
                            (int) (double) currentQuestion.get("rightOption"));
                }
            });

            fourthOptionText.setText("" + currentQuestion.get("option4"));
            fourthOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetOptionStates();
                    fourthOptionRadio.setChecked(true);
                    currentQuestion.put("op", 4);
                    recordAnswer("" + currentQuestion.get("qType"),
                            (int) currentQuestion.get("questTitleCode"),
                            (int) currentQuestion.get("questCode") - 1,
                            (int) currentQuestion.get("questCardCode"),
                            4,
                            (int) (double) currentQuestion.get("rightOption"));
                }
            });

            // Advancing after wiring means the next call shows the following question; nothing
            // decrements currentIndex, so there is no path back to an earlier question.
            currentIndex++;
        }
    }

    /**
     * 重置选项的状态
     */
    private void resetOptionStates() {
        // Fully transparent backgrounds and unchecked radios; called before each question is shown
        // and before each choice, so at most one radio ends up checked.
        firstOptionLayout.setBackgroundColor(Color.parseColor("#00000000"));
        secondOptionLayout.setBackgroundColor(Color.parseColor("#00000000"));
        thirdOptionLayout.setBackgroundColor(Color.parseColor("#00000000"));
        fourthOptionLayout.setBackgroundColor(Color.parseColor("#00000000"));

        firstOptionRadio.setChecked(false);
        secondOptionRadio.setChecked(false);
        thirdOptionRadio.setChecked(false);
        fourthOptionRadio.setChecked(false);
    }

    /**
     * 用户点击了交卷, 确认一次再提交
     */
    private void confirmSubmit() {
        // Reached only from the pre-test submit bar; with unanswered questions it asks first,
        // otherwise it submits immediately.
        int count = countUnanswered();
        if (count > 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("提示：");
            alertDialog.setMessage("您还有 " + count + " 题未做完!\n是否确定要交卷吗？");
            alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    submitExam();
                }
            });
            alertDialog.setNegativeButton("取消", null);
            alertDialog.show();
        } else {
            submitExam();
        }
    }

    /**
     * 播放音频文件
     */
    private void playAudio(final ImageView imageView, final String urlStr) {
        // A blank URL plays nothing and leaves the icon unchanged.
        if (TextUtils2.isBlank(urlStr)) {
            return;
        }

        // AudioPlayer is a shared singleton, so setting the listener replaces any earlier one;
        // both error and stop put the static play icon back.
        AudioPlayer.getInstance().play(urlStr);
        AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
            @Override
            public void onError() {
                ToastUtils.showShortToast(StudyWordExamSiweiActivity.this,
                        "音频文件播放失败!");
                imageView.setImageResource(R.mipmap.playbtn_02);
            }

            @Override
            public void onStop() {
                imageView.setImageResource(R.mipmap.playbtn_02);
            }
        });

        // Switches the icon to the animation drawable and starts it; the cast requires
        // play_anim_btn to be an AnimationDrawable.
        imageView.setImageResource(R.drawable.play_anim_btn);
        ((AnimationDrawable) imageView.getDrawable()).start();
    }

    private void initView() {

        // Runs after initTopBar and looks up toLookCard again, getting the same view whose click
        // listener initTopBar already set.
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View layout, int status) {
                // Retry reloads the exam with the same intent data.
                loadExam();
            }
        });
        countDownText = findViewById(R.id.countDown);
        lookCardButton = findViewById(R.id.toLookCard);
        progressBar = findViewById(R.id.mProgressBar);
        questionTitleText = findViewById(R.id.questionTitle);
        questionText = findViewById(R.id.question);
        listenIcon = findViewById(R.id.questionListen);

        firstOptionLayout = findViewById(R.id.question01);
        firstOptionButton = findViewById(R.id.questionBtn01);
        firstOptionRadio = findViewById(R.id.question01Select);
        firstOptionCode = findViewById(R.id.question01Code);
        firstOptionText = findViewById(R.id.question01Name);

        secondOptionLayout = findViewById(R.id.question02);
        secondOptionButton = findViewById(R.id.questionBtn02);
        secondOptionRadio = findViewById(R.id.question02Select);
        secondOptionCode = findViewById(R.id.question02Code);
        secondOptionText = findViewById(R.id.question02Name);

        thirdOptionLayout = findViewById(R.id.question03);
        thirdOptionButton = findViewById(R.id.questionBtn03);
        thirdOptionRadio = findViewById(R.id.question03Select);
        thirdOptionCode = findViewById(R.id.question03Code);
        thirdOptionText = findViewById(R.id.question03Name);

        fourthOptionLayout = findViewById(R.id.question04);
        fourthOptionButton = findViewById(R.id.questionBtn04);
        fourthOptionRadio = findViewById(R.id.question04Select);
        fourthOptionCode = findViewById(R.id.question04Code);
        fourthOptionText = findViewById(R.id.question04Name);

        nextButton = findViewById(R.id.toNext);
        savePagerLayout = findViewById(R.id.toSavePager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_word_exam_siwei_v4);

        // Order matters: the extras supply pagerType and planInfo for the title and the request,
        // and views must be bound before loadExam's callback starts the exam and fills them.
        loadIntentExtras();
        initTopBar();
        initView();
        loadExam();
    }

    @Override
    protected void onDestroy() {
        //清除handler
        countDownHandler.removeCallbacks(countDownRunnable);
        // Removing both runnables stops their ticks once the screen is gone; otherwise the
        // countdown could still submit or finish a destroyed activity.
        timerHandler.removeCallbacks(timerRunnable);

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed and routed to the same confirmation as the top bar
        // back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //确认一次再关闭当前页面
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
    }
}
