/*
 * Runs a timed multiple-choice word exam. It loads the exam for the examId in the launching
 * intent, flattens up to four question banks into one ordered list, and shows the questions one at
 * a time with four options each. Each choice is written into three shared structures that must
 * stay aligned: the question map, a per-bank answer list that becomes the submitted content, and a
 * card list that drives the answer-sheet dialog. A one-second countdown ends the exam and submits
 * when anything was answered, while a separate counter measures the time spent. Submission posts
 * the answers and, on a non-empty reply, opens the result screen and closes this one.
 */
package cn.garvevel.phone.page.study_v4.common.exam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Questions only move forward: nothing here returns to an earlier question, and the Next button
 * will not advance until the shown question has an op value.
 */
public class StudyWordEnterSiweiActivity extends BaseActivity {
    private LoadDataLayout loadDataLayout;
    private TextView countDownText;
    private ImageButton lookCardButton;
    private ProgressBar progressBar;
    private TextView questionTitleText;
    private TextView questionText;
    private ImageView listenImage;

    private LinearLayout option1Layout;
    private Button option1Button;
    private RadioButton option1Radio;
    private TextView option1Name;
    private TextView questionCode1;

    private LinearLayout option2Layout;
    private Button option2Button;
    private RadioButton option2Radio;
    private TextView option2Name;
    private TextView questionCode2;

    private LinearLayout option3Layout;
    private Button option3Button;
    private RadioButton option3Radio;
    private TextView option3Name;
    private TextView questionCode3;

    private LinearLayout option4Layout;
    private Button option4Button;
    private RadioButton option4Radio;
    private TextView option4Name;
    private TextView questionCode4;
    private ImageButton backButton;

    private Button nextButton;

    /**
     * Replaced by the load response map in onExamLoaded; submitExam reads bankId, courseTypeId,
     * examTitle and examDuration from it.
     */
    private Map<String, Object> exam = new HashMap<>();
    /**
     * Every question map from all banks, in the order transChBank, transEnBank, wordPatchBank,
     * listenChBank. buildQuestions adds qType, questTitle, questCode and questCardCode to each,
     * and a tap on an option stores the chosen option number under op.
     */
    private List<Map<String, Object>> questions = new ArrayList<>();
    /**
     * One entry per non-empty bank, holding its model name and the answer list sent as "content"
     * on submit; recordAnswer looks a section up by its model name.
     */
    private List<Map<String, Object>> sections = new ArrayList<>();
    /**
     * Entries for the answer-sheet dialog. Each non-empty bank gets a header (catalogType 0)
     * followed by one entry per question (catalogType 1). A question's questCardCode is its index
     * in this list, and its numSelected turns true once it is answered.
     */
    private List<Map<String, Object>> cards = new ArrayList<>();
    private Map<String, Object> currentQuestion = new HashMap<>();
    /**
     * Index of the next question to show; showNextQuestion reads it and then increments it, so
     * while question k is on screen it holds k + 1.
     */
    private int questionIndex = 0;
    /**
     * Read from the intent extra planInfo; its examId is needed by both the load request and the
     * submit request.
     */
    private Map<String, Object> planInfo;

    private void readPlanInfo() {
        //获取考试基本信息
        planInfo = (Map<String, Object>) getIntent().getSerializableExtra("planInfo");
    }

    /**
     * Counts question maps that have no op key. Because op is only stored when an option is
     * tapped, this is the number of questions never answered. It reads the question maps, while
     * the countdown's check reads the section answers.
     */
    private int countUnanswered() {
        int unanswered = 0;
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).get("op") == null) {
                unanswered++;
            }
        }
        return unanswered;
    }

    /**
     * Clears the highlight and the checks on all four options. It runs before each new question
     * and before marking a tapped option, so at most one radio ends up checked.
     */
    private void resetOptionStates() {
        option1Layout.setBackgroundColor(Color.parseColor("#00000000"));
        option2Layout.setBackgroundColor(Color.parseColor("#00000000"));
        option3Layout.setBackgroundColor(Color.parseColor("#00000000"));
        option4Layout.setBackgroundColor(Color.parseColor("#00000000"));
        option1Radio.setChecked(false);
        option2Radio.setChecked(false);
        option3Radio.setChecked(false);
        option4Radio.setChecked(false);
    }

    /**
     * Wires the back and answer-sheet buttons and sets a white status bar with dark icons.
     */
    private void setupTopBar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));

        // 返回
        backButton = findViewById(R.id.toBack);
        backButton.setOnClickListener(this::onBackClicked);

        // 查看题卡
        lookCardButton = findViewById(R.id.toLookCard);
        lookCardButton.setOnClickListener(this::onLookCardClicked);

        com.jaeger.library.StatusBarUtil.setColor(
                this,
                getResources().getColor(R.color.white),
                0
        );
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }


    private void onBackClicked(View v) {
        confirmExit();
    }

    /**
     * Opens the answer-sheet dialog over the shared cards list, so it shows which questions are
     * answered. Picking an entry only closes the dialog; it does not jump to that question.
     */
    private void onLookCardClicked(View v) {
        CatalogDialog dialog = new CatalogDialog(this, cards);
        dialog.toggle(getWindow().getDecorView());
        dialog.setOnSelectedListener(new CatalogDialog.CardClickListener() {
            @Override
            public void onSelected(Map<String, Object> dateMap) {
               dialog.dismiss();
            }
        });
    }


    /**
     * Retry from the error view reissues the same load request.
     */
    private void onRetryClicked(View v, int state) {
        loadExam();
    }

    /**
     * Handles the four banks in a fixed order. For each non-empty bank it tags every question,
     * adds a matching answer (qid, tid taken from wid, op 0) to a new section, and adds a header
     * plus one card per question. questCode restarts at 1 in each bank, while questCardCode keeps
     * counting across banks and skips one slot per header. Example: 3 transCh and 2 transEn
     * questions give cards [header, q1, q2, q3, header, q1, q2], so the transEn questions get
     * questCardCode 5 and 6. A missing or empty bank gets no header, section or questions.
     */
    private void buildQuestions(Map<String, Object> dataMap) {
        Map<String, Object> wordList = (Map<String, Object>) dataMap.get("wordList");
        if (wordList != null && wordList.size() > 0) {
            List<Map<String, Object>> transChBank = (List<Map<String, Object>>) wordList.get("transChBank");
            // 题卡列表中的位置（含分类标题）
            int questCardIndex = 0;
            int i = 0;
            if (transChBank != null && transChBank.size() > 0) {
                Map<String, Object> catalogMap = new HashMap<>();
                catalogMap.put("catalogType", 0);
                catalogMap.put("catalogName", "一、看义选词");
                cards.add(catalogMap);
                List<Map<String, Object>> context = new ArrayList<>();
                // Slot 0 of cards is this bank's header, so the first question sits at 1.
                questCardIndex = 1;
                for (i = 0; i < transChBank.size(); i++) {
                    Map<String, Object> map = transChBank.get(i);
                    map.put("qType", "transCh");
                    map.put("questTitleCode", 0);
                    map.put("questTitle", "一、看义选词");
                    map.put("questCode", i + 1);
                    map.put("questCardCode", questCardIndex++);

                    Map<String, Object> answer = new HashMap<>();
                    // Numeric fields from the response are read as Double and narrowed to int; a
                    // missing qid or wid makes intValue() throw a NullPointerException.
                    answer.put("qid", ((Double) map.get("qid")).intValue());
                    answer.put("tid", ((Double) map.get("wid")).intValue());
                    // op 0 is the stored default until a choice is made. The answer has no res key
                    // until recordAnswer runs, and the countdown relies on that to spot unanswered
                    // items.
                    answer.put("op", 0);
                    context.add(answer);

                    Map<String, Object> cardMap = new HashMap<>();
                    cardMap.put("catalogType", 1);
                    cardMap.put("numSelected", false);
                    cardMap.put("questionId", ((Double) map.get("qid")).intValue());
                    cardMap.put("questionCode", i + 1);
                    cards.add(cardMap);
                }
                // The response's own maps are added, so the keys put above travel with them into
                // questions.
                questions.addAll(transChBank);

                Map<String, Object> section = new HashMap<>();
                section.put("model", "transChBank");
                section.put("context", context);

                sections.add(section);
            }

            List<Map<String, Object>> transEnBank = (List<Map<String, Object>>) wordList.get("transEnBank");
            if (transEnBank != null && transEnBank.size() > 0) {
                // Skips the slot this bank's header takes in cards. After n earlier questions the
                // counter stands at n + 1; the header is added at index n + 1 and the first
                // question here gets n + 2. With no earlier bank the header lands at 0 and the
                // first question gets 1.
                questCardIndex++;
                Map<String, Object> catalogMap = new HashMap<>();
                catalogMap.put("catalogType", 0);
                catalogMap.put("catalogName", "二、看词选义");
                cards.add(catalogMap);
                List<Map<String, Object>> context = new ArrayList<>();
                for (i = 0; i < transEnBank.size(); i++) {
                    Map<String, Object> map = transEnBank.get(i);
                    map.put("qType", "transEn");
                    map.put("questTitleCode", 1);
                    map.put("questTitle", "二、看词选义");
                    map.put("questCode", i + 1);
                    map.put("questCardCode", questCardIndex++);

                    Map<String, Object> answer = new HashMap<>();
                    answer.put("qid", ((Double) map.get("qid")).intValue());
                    answer.put("tid", ((Double) map.get("wid")).intValue());
                    answer.put("op", 0);
                    context.add(answer);

                    Map<String, Object> cardMap = new HashMap<>();
                    cardMap.put("catalogType", 1);
                    cardMap.put("numSelected", false);
                    cardMap.put("questionId", ((Double) map.get("qid")).intValue());
                    cardMap.put("questionCode", i + 1);
                    cards.add(cardMap);
                }
                questions.addAll(transEnBank);

                Map<String, Object> section = new HashMap<>();
                section.put("model", "transEnBank");
                section.put("context", context);

                sections.add(section);
            }

            List<Map<String, Object>> wordPatchBank = (List<Map<String, Object>>) wordList.get("wordPatchBank");
            if (wordPatchBank != null && wordPatchBank.size() > 0) {
                // Same header-slot skip as for transEnBank.
                questCardIndex++;
                Map<String, Object> catalogMap = new HashMap<>();
                catalogMap.put("catalogType", 0);
                catalogMap.put("catalogName", "三、补全选择");
                cards.add(catalogMap);
                List<Map<String, Object>> context = new ArrayList<>();
                for (i = 0; i < wordPatchBank.size(); i++) {
                    Map<String, Object> map = wordPatchBank.get(i);
                    map.put("qType", "wordPatch");
                    map.put("questTitleCode", 2);
                    map.put("questTitle", "三、补全选择");
                    map.put("questCode", i + 1);
                    map.put("questCardCode", questCardIndex++);

                    Map<String, Object> answer = new HashMap<>();
                    answer.put("qid", ((Double) map.get("qid")).intValue());
                    answer.put("tid", ((Double) map.get("wid")).intValue());
                    answer.put("op", 0);
                    context.add(answer);

                    Map<String, Object> cardMap = new HashMap<>();
                    cardMap.put("catalogType", 1);
                    cardMap.put("numSelected", false);
                    cardMap.put("questionId", ((Double) map.get("qid")).intValue());
                    cardMap.put("questionCode", i + 1);
                    cards.add(cardMap);
                }
                questions.addAll(wordPatchBank);

                Map<String, Object> section = new HashMap<>();
                section.put("model", "wordPatchBank");
                section.put("context", context);

                sections.add(section);
            }

            List<Map<String, Object>> listenChBank = (List<Map<String, Object>>) wordList.get("listenChBank");
            if (listenChBank != null && listenChBank.size() > 0) {
                // Same header-slot skip as for the earlier banks.
                questCardIndex++;
                Map<String, Object> catalogMap = new HashMap<>();
                catalogMap.put("catalogType", 0);
                catalogMap.put("catalogName", "四、听音选义");
                cards.add(catalogMap);
                List<Map<String, Object>> context = new ArrayList<>();
                for (i = 0; i < listenChBank.size(); i++) {
                    Map<String, Object> map = listenChBank.get(i);
                    // listenCh questions are the ones showNextQuestion plays audio for, using
                    // qname as the media file path.
                    map.put("qType", "listenCh");
                    map.put("questTitleCode", 3);
                    map.put("questTitle", "四、听音选义");
                    map.put("questCode", i + 1);
                    map.put("questCardCode", questCardIndex++);

                    Map<String, Object> answer = new HashMap<>();
                    answer.put("qid", ((Double) map.get("qid")).intValue());
                    answer.put("tid", ((Double) map.get("wid")).intValue());
                    answer.put("op", 0);
                    context.add(answer);

                    Map<String, Object> cardMap = new HashMap<>();
                    cardMap.put("catalogType", 1);
                    cardMap.put("numSelected", false);
                    cardMap.put("questionId", ((Double) map.get("qid")).intValue());
                    cardMap.put("questionCode", i + 1);
                    cards.add(cardMap);
                }
                questions.addAll(listenChBank);

                Map<String, Object> section = new HashMap<>();
                section.put("model", "listenChBank");
                section.put("context", context);

                sections.add(section);
            }

            Logger.d(questions);
            Logger.d(sections);
            Logger.d(cards);
        }
    }

    /**
     * Stores the chosen option, and whether it was right, in the section's answer entry, then
     * marks the card answered. The section is found by appending "Bank" to qType (listenCh becomes
     * listenChBank); when none matches, the first section is used. position is the zero-based
     * index within that bank (questCode - 1), and questCardCode indexes cards directly. Example:
     * choosing 2 when rightOption is 2 stores op 2 and res 1. A null op leaves the stored op as it
     * was.
     */
    private void recordAnswer(String qType, int questTitleCode, int position, int questCardCode, Integer op, Integer rightOption) {
        Map<String, Object> sectionMap = sections.get(0);
        for (Map<String, Object> s : sections) {
            if ((qType + "Bank").equals(s.get("model"))) {
                sectionMap = s;
            }
        }
        List<Map<String, Object>> sectionContext = (List<Map<String, Object>>) sectionMap.get("context");
        Map<String, Object> qMap = sectionContext.get(position);
        if (op != null) {
            qMap.put("op", op);
        }
        if (op == rightOption) {
            qMap.put("res", 1);
        } else {
            qMap.put("res", 0);
        }

        Logger.d(sections);

        // numSelected is only ever set to true, so the card stays marked if the answer is later
        // changed to another option.
        Map<String, Object> cardMap = cards.get(questCardCode);
        cardMap.put("numSelected", true);
    }

    /**
     * Seconds left in the exam. It is set from examDuration when the exam loads and decremented
     * once per countdown tick.
     */
    private int remainingSeconds = 0;

    Handler countDownHandler = new Handler();
    /**
     * Ticks once a second and decrements first. With examDuration 60 the first tick shows 59, the
     * display reaches 0 after 60 seconds, and the next tick (at -1) ends the exam. It reschedules
     * itself while time remains, so one post starts the whole chain.
     */
    Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            remainingSeconds--;
            if (remainingSeconds >= 0) {
                countDownHandler.postDelayed(countDownTask, 1000);
                countDownText.setText(DateUtils.formatDuration(remainingSeconds));
            } else {
                // Clears any tick still pending for this runnable; this branch queues no new one.
                countDownHandler.removeCallbacks(countDownTask);
                countDownText.setText("00:00");

                // 没有作答完毕，就自动交卷
                // 自动交卷，如果，一道题目都没有选择的话，就不自动交卷了
                int unanswered = 0;
                int total = 0;
                for (int i = 0; i < sections.size(); i++) {
                    Map<String, Object> sectionMap = sections.get(i);
                    List<Map<String, Object>> sectionContext = (List<Map<String, Object>>) sectionMap.get("context");
                    for (Map<String, Object> answer : sectionContext) {
                        total++;
                        Object resObj = answer.get("res");
                        // 判断是否有作答结果
                        if (resObj == null) {
                            // 没有作答，我们就记为未作答
                            unanswered++;
                        }
                    }
                }
                // Example: 20 answers with 5 tapped give unanswered 15 < 20, so the partial
                // answers are submitted. With none tapped, both counts are 20 and the screen
                // closes without a request. With no sections, total is 0 and the screen also
                // closes.
                if (unanswered < total) {
                    submitExam();
                } else {
                    finish();
                }

            }
        }
    };

    /**
     * Starts both one-second timers when the data arrives, then builds the question structures and
     * shows the first question. buildQuestions must run before showNextQuestion, which reads
     * questions.
     */
    private void onExamLoaded(Map<String, Object> dataMap) {
        exam = dataMap;
        //考试时长 秒
        remainingSeconds = ((Double) dataMap.get("examDuration")).intValue();
        countDownHandler.postDelayed(countDownTask, 1000);

        elapsedHandler.postDelayed(elapsedTask, 1000);

        buildQuestions(dataMap);
        showNextQuestion();
    }

    /**
     * Posts examId to the question endpoint with caching off and shows the loading view meanwhile.
     * Only code "0" with non-empty data reaches onExamLoaded. Any other code shows the server
     * message and the error view, whose retry calls back here; code "0" with empty data only shows
     * a toast.
     */
    private void loadExam() {
        // Without planInfo no request is made and the screen stays as it is.
        if (planInfo == null) {
            return;
        }
        // examId arrives as a Double and is sent as its integer text, so 12.0 becomes "12".
        String id = "" + ((Double) planInfo.get("examId")).intValue();
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo
                .post(ApiEndpoints.buildApiUrl("enterWord/examQuestion"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("examId", id);
        request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                // handleRequestError is handed the load layout here, while the submit request
                // passes null.
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> dateMap = resp.getData();
                    if (dateMap != null && dateMap.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        onExamLoaded(dateMap);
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
     * Gathers exam metadata, the user ids from UserSession and the elapsed seconds. The answers go
     * out as one JSON object mapping each section's model to its answer list, such as
     * {"transChBank":[{"qid":..,"tid":..,"op":2,"res":1}]}. It is reached from the last question's
     * Submit button, the exit dialog or the countdown. It reads both planInfo and exam, so it
     * depends on a completed load.
     */
    private void submitExam() {
        String id = "" + ((Double) planInfo.get("examId")).intValue();
        String bankId = "" + ((Double) exam.get("bankId")).intValue();
        String teacherId = UserSession.getInstance().getTeacherId();
        String studentId = UserSession.getInstance().getId();
        String courseTypeId = "" + ((Double) exam.get("courseTypeId")).intValue();
        String examTitle = "" + exam.get("examTitle");
        // examSum is the number of non-empty banks, not the number of questions; with three banks
        // loaded it is "3".
        String examSum = "" + sections.size();
        String examDuration = "" + ((Double) exam.get("examDuration")).intValue();
        // This is time measured by elapsedTask, not examDuration minus the time left, and it
        // starts at 1.
        String actualDuration = "" + elapsedSeconds;

        Map<String, Object> dateMap = new HashMap<>();
        for (Map<String, Object> section : sections) {
            dateMap.put("" + section.get("model"), section.get("context"));
        }
        String content = JsonUtil.toJson(dateMap);
        Logger.d(content);
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo
                .post(ApiEndpoints.buildApiUrl("enterWord/saveResultForQuestion"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("id", id)
                .params("bankId", bankId)
                .params("studentId", studentId)
                .params("teacherId", teacherId)
                .params("courseTypeId", courseTypeId)
                .params("examTitle", examTitle)
                .params("examDuration", examDuration)
                .params("actualDuration", actualDuration)
                .params("examSum", examSum)
                .params("content", content);
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> dateMap = resp.getData();
                    // Only a non-empty reply leads on; code "0" with empty data leaves the user on
                    // this screen with no message.
                    if (dateMap != null && !dateMap.isEmpty()) {
                        EventBusUtil.post(new EventBusEvent<>(47, ""));
                        // The result screen receives the server's reply map as dataMap, plus flags
                        // marking this as an entry word test.
                        Intent intent = new Intent(StudyWordEnterSiweiActivity.this, StudyExamSiweiResultActivity.class);
                        intent.putExtra("dataMap", (Serializable) dateMap);
                        intent.putExtra("study_type", StudyExamSiweiResultActivity.ENTER_WORD_TYPE);
                        intent.putExtra("pager_type", StudyExamSiweiResultActivity.PAGER_ENTRY_TEST);
                        startActivity(intent);
                        // Finishing here triggers onDestroy, which stops both timers.
                        finish();
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }

    /**
     * Serves both the top back button and the hardware back key. With no questions (not loaded
     * yet, or the load failed) it closes at once. Otherwise it warns with the unanswered count,
     * or, when everything is answered, offers to submit before leaving. The "退出考试" button only
     * finishes the activity, so nothing is sent.
     */
    private void confirmExit() {
        if (questions.isEmpty()) {
            finish();
            return;
        }
        int unanswered = countUnanswered();
        if (unanswered > 0) {
            //尚有未做完的题目
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示：");
            builder.setMessage("您还有 " + unanswered + " 题未做完!\n您确定要退出考试吗？\n退出考试则将不记录您的作答结果！");
            builder.setPositiveButton("退出考试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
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
            // The negative button is the submit path here; a successful reply then leaves through
            // submitExam.
            builder.setNegativeButton("交卷退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitExam();
                }
            });
            builder.show();
        }
    }


    /**
     * Shows questions.get(questionIndex), updates the progress bar, binds the Next/Submit button,
     * renders the prompt by qType, rebinds the four option buttons, then advances questionIndex.
     * Progress is the shown question's 1-based position as a percentage: the 3rd of 10 gives 300 /
     * 10 = 30. The button becomes Submit on the last question. Next is only bound while another
     * question remains, so the index never runs past the end.
     */
    private void showNextQuestion() {
        if (questions != null && questions.size() > 0) {
            currentQuestion = questions.get(questionIndex);
            int percent = (questionIndex + 1) * 100 / questions.size();
            progressBar.setProgress(percent);

            if (questionIndex + 1 < questions.size()) {
                nextButton.setText("下一题");
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FastClickGuard.isFastClick()) {
                            return;
                        }
                        // Both button variants read currentQuestion when clicked, which is still
                        // the question on screen, and ignore rapid repeat taps through
                        // FastClickGuard.
                        Object op = currentQuestion.get("op");
                        if (op != null) {
                            showNextQuestion();
                        } else {
                            ToastUtils.showShortToast(StudyWordEnterSiweiActivity.this, "请先完成答题！");
                        }
                    }
                });

            } else {
                nextButton.setText("提交");
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FastClickGuard.isFastClick()) {
                            return;
                        }
                        Object op = currentQuestion.get("op");
                        if (op != null) {
                            submitExam();
                        } else {
                            ToastUtils.showShortToast(StudyWordEnterSiweiActivity.this, "请先完成答题！");
                        }
                    }
                });
            }
            String questTitle = "" + currentQuestion.get("questTitle");
            questionTitleText.setText(questTitle);
            String qType = "" + currentQuestion.get("qType");
            // Listening questions show only the number and play the word's audio, both when shown
            // and on each tap of the speaker icon.
            if ("listenCh".equals(qType)) {
                listenImage.setVisibility(View.VISIBLE);
                questionText.setVisibility(View.VISIBLE);
                questionText.setText(currentQuestion.get("questCode") + "、");

                // qname is URL-encoded into filePath so that characters such as spaces or slashes
                // stay inside one query value; the shared userId is sent along.
                final String mediaUrl = ApiEndpoints.buildApiUrl("download/media")
                        + "?userId=" + HttpConfig.userId
                        + "&filePath=" + Uri.encode(String.valueOf(currentQuestion.get("qname")));

                listenImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playAudio(listenImage, mediaUrl);
                    }
                });
                // 自动播放听音选义的题目音频
                playAudio(listenImage, mediaUrl);

            } else {
                listenImage.setVisibility(View.GONE);
                // The listener is cleared so the hidden icon cannot replay an earlier listening
                // question's audio.
                listenImage.setOnClickListener(null);
                questionText.setVisibility(View.VISIBLE);
                // Fill-in questions add wordTranslate in parentheses after qname; the other types
                // show just the number and qname.
                if ("wordPatch".equals(qType)) {
                    questionText.setText(currentQuestion.get("questCode") + "、" + currentQuestion.get("qname") + "  (" + currentQuestion.get("wordTranslate") + ")");
                } else {
                    questionText.setText(currentQuestion.get("questCode") + "、" + currentQuestion.get("qname"));
                }
            }

            // A new question starts with no option marked; an earlier choice is not shown again.
            resetOptionStates();
            String option1 = "" + currentQuestion.get("option1");
            option1Name.setText(option1);
            // Each option handler writes op into the question map, which unlocks Next and is
            // counted by countUnanswered. It then calls recordAnswer with the bank position
            // questCode - 1, and tapping another option later overwrites both. questCode and
            // questCardCode were stored as Integer by buildQuestions, while rightOption comes from
            // the response as a Double.
            option1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetOptionStates();
                    option1Radio.setChecked(true);
                    Integer op = 1;
                    currentQuestion.put("op", op);
                    recordAnswer(
                            "" + currentQuestion.get("qType"),
                            (Integer) currentQuestion.get("questTitleCode"),
                            ((Integer) currentQuestion.get("questCode")) - 1,
                            (Integer) currentQuestion.get("questCardCode"),
                            op,
                            ((Double) currentQuestion.get("rightOption")).intValue()
                    );
                }
            });

            String option2 = "" + currentQuestion.get("option2");
            option2Name.setText(option2);
            option2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetOptionStates();
                    option2Radio.setChecked(true);
                    Integer op = 2;
                    currentQuestion.put("op", op);
                    recordAnswer(
                            "" + currentQuestion.get("qType"),
                            (Integer) currentQuestion.get("questTitleCode"),
                            ((Integer) currentQuestion.get("questCode")) - 1,
                            (Integer) currentQuestion.get("questCardCode"),
                            op,
                            ((Double) currentQuestion.get("rightOption")).intValue()
                    );
                }
            });

            String option3 = "" + currentQuestion.get("option3");
            option3Name.setText(option3);
            option3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetOptionStates();
                    option3Radio.setChecked(true);
                    Integer op = 3;
                    currentQuestion.put("op", op);
                    recordAnswer(
                            "" + currentQuestion.get("qType"),
                            (Integer) currentQuestion.get("questTitleCode"),
                            ((Integer) currentQuestion.get("questCode")) - 1,
                            (Integer) currentQuestion.get("questCardCode"),
                            op,
                            ((Double) currentQuestion.get("rightOption")).intValue()
                    );
                }
            });

            String option4 = "" + currentQuestion.get("option4");
            option4Name.setText(option4);
            option4Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetOptionStates();
                    option4Radio.setChecked(true);
                    Integer op = 4;
                    currentQuestion.put("op", op);
                    recordAnswer(
                            "" + currentQuestion.get("qType"),
                            (Integer) currentQuestion.get("questTitleCode"),
                            ((Integer) currentQuestion.get("questCode")) - 1,
                            (Integer) currentQuestion.get("questCardCode"),
                            op,
                            ((Double) currentQuestion.get("rightOption")).intValue()
                    );
                }
            });

            // Incremented only after rendering; the last-question check above ran against the
            // index of the question now shown.
            questionIndex++;
        }
    }

    /**
     * Seconds spent on the exam, starting at 1 and incremented each second by elapsedTask; sent as
     * actualDuration.
     */
    private int elapsedSeconds = 1;
    Handler elapsedHandler = new Handler();
    /**
     * Reschedules itself every second with no end condition, so it keeps counting after the
     * countdown expires until onDestroy removes it.
     */
    Runnable elapsedTask = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            elapsedHandler.postDelayed(elapsedTask, 1000);
        }
    };

    private void confirmSubmit() {
        int unanswered = countUnanswered();
        if (unanswered > 0) {
            //尚有未做完的题目
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示：");
            builder.setMessage("您还有 " + unanswered + " 题未做完!\n是否确定要交卷吗？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitExam();
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        } else {
            submitExam();
        }
    }

    /**
     * Starts playback through the shared AudioPlayer instance and swaps the icon for an animated
     * drawable. The listener set afterwards puts the static icon back when playback stops or
     * fails. An empty URL does nothing.
     */
    private void playAudio(final ImageView image, String urlStr) {
        if (!TextUtils2.isEmpty(urlStr)) {
            //播放音频
            AudioPlayer.getInstance().play(urlStr);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onStop() {
                    image.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onError() {
                    ToastUtils.showShortToast(StudyWordEnterSiweiActivity.this, "音频文件播放失败!");
                    image.setImageResource(R.mipmap.playbtn_02);
                }
            });
            image.setImageResource(R.drawable.play_anim_btn);
            // The cast relies on play_anim_btn being an animation drawable, which getDrawable
            // returns after setImageResource.
            AnimationDrawable playAnim = (AnimationDrawable) image.getDrawable();
            playAnim.start();
        }
    }

    /**
     * Binds the view fields. It must run before loadExam, because the load callbacks and
     * showNextQuestion use these views.
     */
    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(this::onRetryClicked);

        countDownText = (TextView) findViewById(R.id.countDown);
        lookCardButton = (ImageButton) findViewById(R.id.toLookCard);
        progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        questionTitleText = (TextView) findViewById(R.id.questionTitle);
        questionText = (TextView) findViewById(R.id.question);
        listenImage = (ImageView) findViewById(R.id.questionListen);
        option1Layout = (LinearLayout) findViewById(R.id.question01);
        option1Button = (Button) findViewById(R.id.questionBtn01);
        option1Radio = findViewById(R.id.question01Select);
        questionCode1 = (TextView) findViewById(R.id.question01Code);
        option1Name = (TextView) findViewById(R.id.question01Name);
        option2Layout = (LinearLayout) findViewById(R.id.question02);
        option2Button = (Button) findViewById(R.id.questionBtn02);
        option2Radio = findViewById(R.id.question02Select);
        questionCode2 = (TextView) findViewById(R.id.question02Code);
        option2Name = (TextView) findViewById(R.id.question02Name);
        option3Layout = (LinearLayout) findViewById(R.id.question03);
        option3Button = (Button) findViewById(R.id.questionBtn03);
        option3Radio = findViewById(R.id.question03Select);
        questionCode3 = (TextView) findViewById(R.id.question03Code);
        option3Name = (TextView) findViewById(R.id.question03Name);
        option4Layout = (LinearLayout) findViewById(R.id.question04);
        option4Button = (Button) findViewById(R.id.questionBtn04);
        option4Radio = findViewById(R.id.question04Select);
        questionCode4 = (TextView) findViewById(R.id.question04Code);
        option4Name = (TextView) findViewById(R.id.question04Name);
        nextButton = (Button) findViewById(R.id.toNext);
    }

    /**
     * Order matters: planInfo is read before loadExam needs examId, and initView binds
     * loadDataLayout before loadExam sets it to LOADING.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_word_enter_siwei_v4);

        readPlanInfo();
        // 顶部栏初始化
        setupTopBar();

        initView();
        loadExam();
    }

    /**
     * Removes the pending ticks of both self-rescheduling timers so neither runs against a
     * destroyed activity's views.
     */
    @Override
    protected void onDestroy() {
        countDownHandler.removeCallbacks(countDownTask);
        elapsedHandler.removeCallbacks(elapsedTask);
        super.onDestroy();
    }

    /**
     * Back is consumed and routed through confirmExit, so it never closes the screen without the
     * exit checks.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent eventBusEvent) {

    }
}
