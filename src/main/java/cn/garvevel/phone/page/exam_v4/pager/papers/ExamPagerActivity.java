/*
 * Runs a timed quiz screen for three kinds of paper, chosen by the "exam_pager_extra" intent
 * value: 0 loads an exam by exam id, and 1 and 2 load grammar practice or grammar exam papers by
 * grammar ids. The server response is flattened into three structures that are kept in step: one
 * page map per question for the pager adapter, catalogList for the answer-card dialog, and
 * contextList, which holds one answer slot per question and is sent as JSON on submission.
 * recordAnswer updates the answer and catalog entries, recalculates the progress bar and moves to
 * the next page. Two handlers tick once a second: one counts down and submits automatically when
 * time runs out, and the other measures the time actually used. Submitting on success posts an
 * EventBus event and closes the screen; leaving with the back key or the toolbar goes through a
 * confirmation dialog.
 */
package cn.garvevel.phone.page.exam_v4.pager.papers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.orhanobut.logger.Logger;

import session.UserSession;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.exam.holder.QuestionAdapter;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.exam_v4.pager.AnswerCardDialog;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.pagerlayout.PagerGridLayoutManager;
import cn.garvevel.phone.ui.pagerlayout.PagerGridSnapHelper;
import cn.garvevel.phone.util.AliyunPlayerManager;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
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
 * 新视图 试卷
 */
public class ExamPagerActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView titleView;

    private LoadDataLayout loadDataLayout;

    /**
     * 进度条
     */
    public ProgressBar progressBar;

    /**
     * 考试项目时 题目名称的 布局 （包括 题目返回按钮 和 问题名称）
     */
    public LinearLayout questionNameLayout;

    /**
     * 要看 答题进度 按钮
     */
    private ImageButton lookCardButton;

    /**
     * 问题名称
     */
    private TextView questionNameView;

    /**
     * 当前题目编号
     */
    private TextView questionCodeView;

    /**
     * 题卡列表
     */
    private RecyclerView recyclerView;
    /**
     * 题卡列表适配器
     */
    private QuestionAdapter questionAdapter;
    /**
     * 试卷滑动控制
     */
    private PagerGridLayoutManager pagerLayoutManager;

    /**
     * 提交 按钮
     */
    private Button saveButton;

    /**
     * 倒计时
     */
    private TextView countDownView;

    /**
     * Code that the EventBus event carries after a successful submission. It is read from the
     * "eventCode" intent extra and defaults to 13.
     */
    private int eventCode;
    /**
     * 页面 传入参数
     */
    private Map<String, Object> pagerDataMap;

    /**
     * 考试内容 0模拟考试 、 1 模拟练习  、2 模拟考试
     */
    private int pagerType = 0;

    public int selectedIndex = -1;

    /**
     * 整张试卷 题目数量
     */
    private int totalQuestionCount = 0;

    /**
     * 题卡依据
     */
    private List<Map<String, Object>> catalogList = new ArrayList<>();

    /**
     * 答题依据 值
     */
    private List<Map<String, Object>> contextList = new ArrayList<>();

    /**
     * 剩余时间（单位：秒）
     */
    private int remainingSeconds = 0;

    /**
     * 倒计时 Handler
     */
    Handler countDownHandler = new Handler();

    /**
     * 倒计时 Runnable
     */
    Runnable countDownRunnable = new Runnable() {
        // Fires about once a second once loadExamData has posted it the first time. It decrements
        // first and then tests, so with 1800 seconds the first tick shows 1799, the tick that
        // reaches 0 still reschedules and shows zero, and the next tick (-1) submits, about 1801
        // seconds after loading.
        @Override
        public void run() {
            remainingSeconds--;
            // The runnable is reposted before the label is updated, so the chain keeps going even
            // if formatting is slow; it stops only on the branch below or in onDestroy.
            if (remainingSeconds >= 0) {
                countDownHandler.postDelayed(this, 1000);
                countDownView.setText("倒计时 " + DateUtils.formatDuration(remainingSeconds));
            } else {
                // Clears any copy of the runnable still queued, so the timeout submission happens
                // only once, and then overwrites the label because formatDuration would otherwise
                // receive -1.
                countDownHandler.removeCallbacks(countDownRunnable);
                countDownView.setText("倒计时 00:00:00");
                // Auto-submit relies on examData being set, which holds because the countdown is
                // started only after a successful load.
                submitExam();
            }
        }
    };

    /**
     * 实际用时（秒）
     */
    private int elapsedSeconds = 1;

    /**
     * 实际用时 Handler
     */
    Handler elapsedHandler = new Handler();

    /**
     * 实际用时 Runnable
     */
    Runnable elapsedRunnable = new Runnable() {
        // Adds one second per tick for the actualDuration parameter. Because the count starts at
        // 1, it is one ahead of the whole seconds elapsed. It is stopped only in onDestroy, so it
        // also keeps running while a submit dialog is open.
        @Override
        public void run() {
            elapsedSeconds++;
            elapsedHandler.postDelayed(this, 1000);
        }
    };

    /**
     * The order matters: the intent extras must be read before loading because loadExamData uses
     * pagerType and pagerDataMap, and the views must be found first because the request sets
     * loadDataLayout's status at once.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.exam_pager_v4);

        readIntentExtras();

        initToolbar();
        initView();

        loadExamData();
    }


    /**
     * 请求试卷数据 （还有练习题 等）
     */
    private Map<String, Object> examData;

    /**
     * Chooses the endpoint and id parameters from pagerType, posts without a cache, and on success
     * builds the pages and starts both timers. Failures and empty papers go to loadDataLayout's
     * error or empty state, and its retry listener calls this method again.
     */
    private void loadExamData() {
        String url = "exam/findExamQuestion";
        // The exam endpoint is the default, so a pagerType other than 0, 1 or 2 still requests it,
        // but with no id parameter attached.
        if (pagerType != 0) {
            if (pagerType == 1) {
                url = "studyMagicGrammar/practise";
            } else if (pagerType == 2) {
                url = "studyMagicGrammar/exam";
            }
        }

        // Shows the loading state until one of the callback branches switches it to success, empty
        // or error.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);

        // The request is tagged with this activity, so OkGo requests can be looked up or cancelled
        // by the activity as their tag.
        Request request = (PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl(url))
                .tag(this);

        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);

        if (pagerType == 0) {

            // Ids in pagerDataMap are unboxed as double before narrowing, so the map must hold
            // them as Double, as JSON parsing produces. An Integer value or a missing key would
            // throw here.
            request.params("examId", (int) ((double) pagerDataMap.get("examId")));

        } else if (pagerType == 1) {

            request.params("practiseGrammarId", (int) ((double) pagerDataMap.get("practiseGrammarId")));

        } else if (pagerType == 2) {
            // Grammar exams send both the practice and the exam grammar ids plus the third-level
            // grammar id. Practice papers send only the practice id.
            request.params("practiseGrammarId", (int) ((double) pagerDataMap.get("practiseGrammarId")));
            request.params("examGrammarId", (int) ((double) pagerDataMap.get("examGrammarId")));
            request.params("grammarThreeId", (int) ((double) pagerDataMap.get("grammarThreeId")));
        }

        // Network and parse failures go to handleRequestError, which receives loadDataLayout so it
        // can show the failure state on the page.
        request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> hr) {
                handleRequestError(loadDataLayout, hr);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> hr) {

                Resp<Map<String, Object>> resp = hr.body();
                Logger.d(resp);

                // The server signals success with the code string "0". Any other code shows the
                // server's message and puts the page in the error state.
                if ("0".equals(resp.getCode())) {

                    examData = resp.getData();

                    // 试卷数据
                    if (examData != null && examData.size() > 0) {

                        // 试卷内容
                        List<Map<String, Object>> examList = ((List<Map<String, Object>>) examData.get("examList"));

                        // The page content comes from examList, where each entry is one module
                        // with its own question list. A missing or empty list is shown as "no
                        // paper content".
                        if (examList != null && examList.size() > 0) {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                            // buildQuestionList must run before setupPager because it fills
                            // totalQuestionCount, catalogList and contextList, and the page
                            // listener reads totalQuestionCount to show "n/total".
                            List<Map<String, Object>> questions = buildQuestionList(examList);

                            setupPager(questions);

                            titleView.setText("" + examData.get("examTitle"));
                            // examDuration is in minutes. For example, 30 gives remainingSeconds =
                            // 1800, and both timers take their first tick one second later.
                            int examDuration = (int) ((double) examData.get("examDuration"));

                            remainingSeconds = examDuration * 60;
                            // 开始倒计时
                            countDownHandler.postDelayed(countDownRunnable, 1000);

                            // 开始 实际用时
                            elapsedHandler.postDelayed(elapsedRunnable, 1000);

                        } else {
                            // Reached when the response has no examList or an empty one. Neither
                            // timer is started, so the paper can never be submitted automatically.
                            ToastUtils.showShortToast(context, "暂无试卷内容");
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                        }
                    } else {
                        ToastUtils.showShortToast(context, "暂无试卷内容");
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                } else {
                    // A non-"0" code: the timers and the pager stay untouched, and the retry
                    // action on the error layout can reload the paper.
                    ToastUtils.showShortToast(context, resp.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });


    }

    /**
     * 提交 试卷结果
     */
    private void submitExam() {

        // Practice and grammar exam results share one save endpoint. Exam papers use their own.
        String url = "exam/saveExam";
        if (pagerType != 0) {
            if (pagerType == 1 || pagerType == 2) {
                url = "studyMagicGrammar/saveResult";
            }
        }

        // Logs the answer structure exactly as it is serialised into the content parameter below.
        Logger.d(contextList);

        Request request = (PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl(url))
                .tag(this);

        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);

        // For exams, the id is taken from the loaded examData, not from the intent, and is sent as
        // a string.
        if (pagerType == 0) {

            // examData is always non-null by the time this runs: the timers and non-empty
            // contextList that lead here exist only after a successful load.
            request.params("id", "" + (int) ((double) examData.get("examId")));
            request.params("content", JsonUtil.toJson(contextList));

            request.params("actualDuration", elapsedSeconds);

        } else if (pagerType == 1) {

            // studyCourseId is read straight from an intent string extra, separate from
            // pagerDataMap, and may be absent, giving a null parameter value.
            request.params("studyCourseId", getIntent().getStringExtra("studyCourseId"));

            request.params("grammarThreeId", (int) ((double) pagerDataMap.get("grammarThreeId")));
            // For practice, the examId parameter carries the practice grammar id. The grammar exam
            // branch below sends examGrammarId under the same name.
            request.params("examId", (int) ((double) pagerDataMap.get("practiseGrammarId")));
            request.params("content", JsonUtil.toJson(contextList));

            request.params("actualDuration", elapsedSeconds);

            request.params("dealerId", UserSession.getInstance().getDealerId());
            request.params("branchSchoolId", UserSession.getInstance().getBschoolId());
            request.params("teacherId", UserSession.getInstance().getTeacherId());
            request.params("examTitle", "" + examData.get("examTitle"));

            // grammarTwoId is needed only for saving, so pagerDataMap must also hold it as a
            // Double for types 1 and 2, even though loading never reads it.
            request.params("grammarTwoId", (int) ((double) pagerDataMap.get("grammarTwoId")));

        } else if (pagerType == 2) {

            request.params("studyCourseId", getIntent().getStringExtra("studyCourseId"));

            request.params("grammarThreeId", (int) ((double) pagerDataMap.get("grammarThreeId")));
            request.params("examId", (int) ((double) pagerDataMap.get("examGrammarId")));
            request.params("content", JsonUtil.toJson(contextList));

            request.params("actualDuration", elapsedSeconds);

            request.params("dealerId", UserSession.getInstance().getDealerId());
            request.params("branchSchoolId", UserSession.getInstance().getBschoolId());
            request.params("teacherId", UserSession.getInstance().getTeacherId());
            request.params("examTitle", "" + examData.get("examTitle"));

            request.params("grammarTwoId", (int) ((double) pagerDataMap.get("grammarTwoId")));

        }

        // The save request uses DialogCallback, unlike the load, which uses JsonCallback. Failures
        // pass a null layout because the paper already on screen must stay visible.
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> hr) {
                handleRequestError(null, hr);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> hr) {

                Resp<Map<String, Object>> resp = hr.body();

                // Only on success does the screen notify listeners with eventCode and close; on
                // failure a toast is shown and the timers keep running, so the user can try again.
                if ("0".equals(resp.getCode())) {

                    EventBusUtil.post(new EventBusEvent<>(eventCode, ""));

                    finish();

                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });

    }


    /**
     * 读取 接收参数
     */
    private void readIntentExtras() {
        // Missing extras fall back to the exam type and event code 13. pagerDataMap has no
        // fallback, so launching without it fails as soon as the paper is loaded.
        pagerType = getIntent().getIntExtra("exam_pager_extra", 0);
        eventCode = getIntent().getIntExtra("eventCode", 13);
        pagerDataMap = (Map<String, Object>) getIntent().getSerializableExtra("pagerDataMap");
    }

    /**
     * 计算 未完成的题目
     */
    private int countUnansweredQuestions() {
        // Walks contextList and counts each answer slot still holding "0". A question with
        // sub-items holds its slots in an ArrayList under "op", and a plain question has a single
        // string there.
        int unansweredCount = 0;
        for (int i = 0; i < contextList.size(); i++) {
            Map<String, Object> model = contextList.get(i);
            List<Map> contexts = (List<Map>) model.get("context");
            for (int j = 0; j < contexts.size(); j++) {
                Map map = contexts.get(j);
                // buildQuestionList stores sub-item answers as an ArrayList and recordAnswer
                // replaces only the strings inside it, so this type check tells the two shapes
                // apart.
                if (map.get("op") instanceof ArrayList) {

                    List<Map> itemList = (List<Map>) map.get("op");
                    for (int c = 0; c < itemList.size(); c++) {
                        // 计算未完成的题目
                        if ("0".equals("" + itemList.get(c).get("op"))) {
                            unansweredCount += 1;
                        }
                    }
                } else {
                    // "" + value turns a null op into "null", so only an explicit "0" counts as
                    // unanswered.
                    if ("0".equals("" + map.get("op"))) {
                        unansweredCount += 1;
                    }
                }
            }
        }

        return unansweredCount;
    }

    /**
     * Counts answer slots in the same way as countUnansweredQuestions without looking at their
     * values. confirmSubmit compares the two counts to see whether anything at all was answered.
     */
    private int countAllQuestions() {
        int allCount = 0;
        for (int i = 0; i < contextList.size(); i++) {
            Map<String, Object> model = contextList.get(i);
            List<Map> contexts = (List<Map>) model.get("context");
            for (int j = 0; j < contexts.size(); j++) {
                Map map = contexts.get(j);
                if (map.get("op") instanceof ArrayList) {
                    List<Map> itemList = (List<Map>) map.get("op");
                    for (int c = 0; c < itemList.size(); c++) {
                        allCount += 1;
                    }
                } else {
                    allCount += 1;
                }
            }
        }
        return allCount;
    }


    /***
     * 初始化 Pager
     */
    private void setupPager(List<Map<String, Object>> questionList) {

        // The pager is set up only once data has arrived, so pagerLayoutManager and
        // questionAdapter stay null until then, and refreshAdapter guards against that.
        recyclerView = findViewById(R.id.mRecyclerView);

        pagerLayoutManager = new PagerGridLayoutManager(1, 1, 1);

        // On every page change, the header shows the page's module description, and the "n/total"
        // counter and answer-card button are shown only for answerable pages.
        pagerLayoutManager.setPageListener(new PagerGridLayoutManager.OnPageSelectedListener() {
            @Override
            public void onPageSizeChanged(int pageSize) {
            }

            @Override
            public void onPageSelect(int position) {

                // 设置 试题名称
                questionNameView.setText(questionAdapter.getItem(position).get("modelExplain") + "");

                // pagerNum was stored as a boxed int, so the Integer cast works. Reading pages
                // added only to display the shared text have no pagerNum and get null here.
                Integer pagerNumInt = (Integer) questionAdapter.getItem(position).get("pagerNum");
                // Example: on a module's reading page the counter is hidden. On the third
                // answerable page of a paper with 12, it reads "3/12".
                if (pagerNumInt == null) {
                    // 隐藏 试卷问题 进度数量
                    lookCardButton.setVisibility(View.INVISIBLE);
                    questionCodeView.setVisibility(View.INVISIBLE);
                } else {
                    // 显示 试卷问题 进度数量
                    lookCardButton.setVisibility(View.VISIBLE);
                    questionCodeView.setVisibility(View.VISIBLE);
                    questionCodeView.setText(pagerNumInt + "/" + totalQuestionCount);
                }

            }
        });
        pagerLayoutManager.setContinuousScroll(false);
        recyclerView.setLayoutManager(pagerLayoutManager);
        // 设置滚动辅助工具
        PagerGridSnapHelper pageSnapHelper = new PagerGridSnapHelper();
        // The snap helper snaps each scroll to a page boundary instead of stopping between
        // questions.
        pageSnapHelper.attachToRecyclerView(recyclerView);

        questionAdapter = new QuestionAdapter(this, this, questionList);

        recyclerView.setAdapter(questionAdapter);

        // 延迟 300ms 后切到第 1 页再切回第 0 页
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 300 ms, once the adapter has had time to lay out, the pager jumps to page
                // 1 and back to 0, so it ends on the first question after a page change.
                pagerLayoutManager.scrollToPage(1);
                pagerLayoutManager.scrollToPage(0);
            }
        }, 300);
    }

    /**
     * 初始化 标题栏
     */
    private void initToolbar() {
        // The layout's fake status bar view is sized by StatusBarUtil, and then the bar is
        // coloured white in light mode so the status icons stay readable.
        final View statusBar = findViewById(R.id.fake_status_bar);
        StatusBarUtil.initFakeStatusBar(this, statusBar);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's back arrow goes through the same exit confirmation as the hardware back
        // key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        titleView = findViewById(R.id.title);

        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    /**
     * 构建 问题  catalogList 题卡展示 contextList  答题依据数据 同时返回 试卷（答题 ） 展示数据
     */
    private List<Map<String, Object>> buildQuestionList(List<Map<String, Object>> questionList) {

        // Builds one page map per screen of the pager, appending to catalogList and contextList as
        // it goes. Calling it again appends to those lists rather than replacing them.
        List<Map<String, Object>> questionArray = new ArrayList<>();
        // Despite its comment, it is never reset per module: it is the running index in
        // questionArray of the next page, so each answer-card entry's questionNum is the adapter
        // position of its page.
        int sumModelNumb = 0; //模块的题目总数
        // Example: a module with question A (three sub-items, non-blank sname) and plain question
        // B gives pages [reading, A1, A2, A3, B] at positions 0 to 4, pagerNum 1 to 4, and
        // totalQuestionCount 4.
        for (int i = 0; i < questionList.size(); i++) {
            Map<String, Object> item = questionList.get(i);
            String modelName = item.get("modelName") + "";
            List<Map<String, Object>> itemQuestions = (List<Map<String, Object>>) item.get("questions");

            // 另外 需要 构建 一个题卡 key
            Map<String, Object> catalogItem0 = new HashMap<>();
            // catalogType 0 is a module heading on the answer card, 1 is a heading for a question
            // with sub-items, and 2 is an answerable cell. Only type 2 entries are marked and
            // counted.
            catalogItem0.put("catalogType", 0);
            catalogItem0.put("catalogName", item.get("questionNum") + "、" + item.get("questionDesc"));
            catalogList.add(catalogItem0);

            // 另外 需要 构建 答题依据 key
            Map<String, Object> map = new HashMap<>();
            // recordAnswer locates a module's answers by this model value, which equals the
            // modelName copied onto each page map.
            map.put("model", modelName);
            map.put("desc", item.get("questionDesc"));

            List<Map<String, Object>> questions = new ArrayList<>();

            // 一次循环 一道题
            for (int j = 0; j < itemQuestions.size(); j++) {
                // Fields shared by every page of this question. For sub-items they are copied into
                // a new map per page, so each page has its own op and pagerNum.
                Map<String, Object> questionMap = new HashMap<>();
                questionMap.put("modelName", modelName);
                questionMap.put("modelExplain", item.get("questionNum") + "、" + item.get("questionDesc"));
                // code is the question's 1-based position inside its module.
                questionMap.put("code", j + 1);

                // 题目
                Map<String, Object> itemQuestion = itemQuestions.get(j);
                // 题目下的 小项列表
                List<Map<String, Object>> questionsItemsList = (List<Map<String, Object>>) itemQuestion.get(TextUtils2.decapitalize(modelName) + "ItemList");

                // 题目 存在下级小项数据
                if (questionsItemsList != null && questionsItemsList.size() > 0) {

                    // When the question has shared text, it gets a separate "WebView" page before
                    // its sub-items. That page takes a pager position but no pagerNum, so it does
                    // not count as a question.
                    if (!TextUtils2.isBlank("" + itemQuestion.get("sname"))) {
                        Map<String, Object> item0Map = new HashMap<>();
                        item0Map.put("modelName", "WebView");
                        item0Map.put("modelExplain", item.get("questionNum") + "、" + item.get("questionDesc"));
                        item0Map.put("sname", itemQuestion.get("sname"));
                        item0Map.put("id", itemQuestion.get("id"));
                        // The reading page occupies an adapter position, so the index moves on
                        // before the sub-item pages are numbered.
                        sumModelNumb += 1;
                        questionArray.add(item0Map);
                    }

                    // A heading such as "（2）" for the second question of the module groups its
                    // sub-item cells on the answer card.
                    Map<String, Object> catalogItem12 = new HashMap<>();
                    catalogItem12.put("catalogType", 1);
                    catalogItem12.put("catalogName", "（" + (j + 1) + "）");
                    catalogList.add(catalogItem12);

                    // 另外 需要 构建 答题依据 key
                    Map<String, Object> groupAnswer = new HashMap<>();
                    // Answer groups keep the id as a boxed int, which is the form recordAnswer
                    // unboxes with an int cast when matching.
                    groupAnswer.put("id", (int) ((double) itemQuestion.get("id")));
                    List<Map<String, Object>> itemAnswers = new ArrayList<>();

                    // Each sub-item is counted as its own question, taking the next pagerNum and
                    // adding one page.
                    for (int jq = 0; jq < questionsItemsList.size(); jq++) {
                        totalQuestionCount += 1;
                        // 题目 主信息
                        Map<String, Object> questionItem = new HashMap<>();
                        // Starts from the shared question fields and then overlays the question's
                        // own fields, including the sub-item it stands for.
                        questionItem.putAll(questionMap);

                        // 小项 信息
                        Map<String, Object> questionStemsItem = questionsItemsList.get(jq);
                        questionStemsItem.put("itemCode", jq + 1);

                        // 移除小项列表
                        itemQuestion.remove(TextUtils2.decapitalize(modelName) + "ItemList");
                        // itemQuestion is reused for every sub-item, so its itemQuestion, op and
                        // pagerNum are overwritten on each pass. The putAll below copies the
                        // current values into this sub-item's page before the next pass changes
                        // them.
                        itemQuestion.put("itemQuestion", questionStemsItem);
                        itemQuestion.put("op", "0");
                        // pagerNum is the 1-based number across the whole paper that the page
                        // listener shows as "n/total".
                        itemQuestion.put("pagerNum", totalQuestionCount);

                        // 添加 问题信息
                        questionItem.putAll(itemQuestion);
                        // 添加 问题主信息（） 辅助对象
                        questionArray.add(questionItem);

                        // 另外 需要 构建 题卡 key
                        Map<String, Object> catalogItem1 = new HashMap<>();
                        catalogItem1.put("catalogType", 2);
                        catalogItem1.put("numSelected", false);
                        // Answer-card cells for sub-items hold both the question id and the
                        // sub-item id, because recordAnswer must match both to mark the right
                        // cell.
                        catalogItem1.put("questionId", (int) ((double) itemQuestion.get("id")));
                        catalogItem1.put("questionsItemId", (int) ((double) questionStemsItem.get("id")));
                        catalogItem1.put("questionCode", (jq + 1));
                        // questionNum is the adapter position of this sub-item's page, taken
                        // before the index moves on.
                        catalogItem1.put("questionNum", sumModelNumb);
                        catalogItem1.put("modelName", modelName);
                        catalogList.add(catalogItem1);

                        // 另外 需要 构建 答题依据 key
                        Map<String, Object> itemAnswer = new HashMap<>();
                        // Every sub-item starts with the unanswered marker "0" in its own slot of
                        // the group's list.
                        itemAnswer.put("id", (int) ((double) questionStemsItem.get("id")));
                        itemAnswer.put("op", "0");
                        itemAnswers.add(itemAnswer);
                        sumModelNumb += 1;
                    }

                    // The group's op is the ArrayList of sub-item slots, the shape that the
                    // counting methods detect with instanceof.
                    groupAnswer.put("op", itemAnswers);
                    questions.add(groupAnswer);

                } else {

                    // A plain question is one page, one answer-card cell and one answer slot, with
                    // op directly on the question.
                    totalQuestionCount += 1;

                    itemQuestion.put("op", "0");
                    itemQuestion.put("pagerNum", totalQuestionCount);


                    // 题目 信息
                    questionMap.putAll(itemQuestion);

                    // 添加 试题信息
                    questionArray.add(questionMap);

                    // 另外 需要 构建 题卡 key
                    Map<String, Object> catalogItem1 = new HashMap<>();
                    catalogItem1.put("catalogType", 2);
                    catalogItem1.put("numSelected", false);
                    catalogItem1.put("questionId", (int) ((double) itemQuestion.get("id")));
                    // Plain questions have no questionsItemId, which is why recordAnswer marks
                    // these cells using the question id alone.
                    catalogItem1.put("questionCode", (j + 1));
                    catalogItem1.put("questionNum", sumModelNumb);
                    catalogItem1.put("modelName", modelName);
                    catalogList.add(catalogItem1);

                    // 另外 需要 构建 答题依据 key
                    Map<String, Object> questionAnswer = new HashMap<>();
                    // The id is stored as an int, as in the sub-item groups, so matching in
                    // recordAnswer unboxes it the same way.
                    questionAnswer.put("id", (int) ((double) itemQuestion.get("id")));
                    questionAnswer.put("op", "0");
                    questions.add(questionAnswer);
                    sumModelNumb += 1;
                }
            }

            // 另外 需要 构建 答题依据 key
            map.put("context", questions);
            // 添加 答题依据 数据源
            contextList.add(map);

        }
        // Both lists are logged once they are complete, so the answer-card data and the page data
        // can be checked against each other.
        Logger.d(catalogList);
        Logger.d(questionArray);
        return questionArray;
    }


    /**
     * 题卡跳转页面
     */
    private void jumpToPage(final int position) {
        // 跳到指定页面
        pagerLayoutManager.smoothScrollToPage(position);
        // 滚动停止后再定位到指定页面
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The smooth scroll may stop short of the target page, so once scrolling is idle
                // the pager jumps exactly to the page and removes this listener, so later scrolls
                // by the user are not pulled back.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    pagerLayoutManager.scrollToPage(position);
                    ExamPagerActivity.this.recyclerView.setOnScrollListener(null);
                }
            }
        });
    }


    /**
     * 试卷退出提示弹窗
     */
    @SuppressWarnings("Duplicates")
    private void showExitDialog() {

        // With no answer slots, for example when the load failed or returned no content, there is
        // nothing to lose and the screen closes without asking.
        if (contextList.isEmpty()) {
            finish();
            return;
        }
        int unansweredCount = countUnansweredQuestions();

        // If any slot is unanswered, the user can only leave without saving or go back to the
        // paper. Submitting from here is offered only once every slot is answered.
        if (unansweredCount > 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(ExamPagerActivity.this);
            builder.setCancelable(false);
            builder.setTitle("提示：");
            builder.setMessage("您还有 " + unansweredCount + " 题未做完!\n" +
                    "您确定要退出考试吗？\n退出考试则将不记录您的作答结果！");
            builder.setPositiveButton("退出考试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton("继续答题", null);
            builder.show();

        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(ExamPagerActivity.this);
            builder.setCancelable(false);
            builder.setTitle("提示：");
            builder.setMessage("您的考题已经作答完毕!\n" +
                    "请先交卷再退出考试，否则将不记录您的作答结果！");
            builder.setPositiveButton("退出考试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            // The negative button submits in this case, and closing then depends on the save
            // succeeding.
            builder.setNegativeButton("交卷离开", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitExam();
                }
            });
            builder.show();
        }

    }

    /**
     * 题卡弹出框
     */
    private void showCatalogDialog() {

        // The dialog gets the activity's catalogList itself, so cells marked by recordAnswer show
        // as answered the next time it opens. A tapped cell's position is passed on to jumpToPage.
        AnswerCardDialog dialog = AnswerCardDialog.newInstance();
        dialog.show(getSupportFragmentManager(), "CHANNEL02");
        dialog.setData(ExamPagerActivity.this, catalogList);
        dialog.setChannelClickListener(new AnswerCardDialog.OnChannelClickListener() {
            @Override
            public void onChannelClick(int position) {
                jumpToPage(position);
            }
        });

    }

    /**
     * 提交弹窗提醒
     */
    private void confirmSubmit() {

        // Submitting needs at least one answer slot, so a paper that failed to load or came back
        // empty is rejected with a toast.
        if (contextList.isEmpty()) {
            ToastUtils.showShortToast(ExamPagerActivity.this, "暂无试卷内容");
            return;
        }
        int unansweredCount = countUnansweredQuestions();
        int allCount = countAllQuestions();

        // With every slot answered, submission happens without a prompt. Otherwise the user must
        // confirm first.
        if (unansweredCount > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ExamPagerActivity.this);
            builder.setCancelable(false);
            builder.setTitle("提示：");
            builder.setMessage("您还有 " + unansweredCount + " 题未做完!\n" +
                    "您确定要交卷吗？\n注：空试卷不会被保存！");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Example: 5 unanswered out of 20 submits; 20 out of 20 means nothing was
                    // answered, and the screen closes without saving.
                    if (unansweredCount < allCount) {
                        submitExam();
                    } else {
                        finish();
                    }
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        } else {
            submitExam();
        }


    }


    private void initView() {

        // The retry action on the error and empty states reruns the whole load.
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int actionType) {

                loadExamData();

            }
        });

        // 进度条
        progressBar = findViewById(R.id.mProgressBar);
        // 顶部的 题目 布局 包括（ 顶部 和 题目名称）
        questionNameLayout = findViewById(R.id.questionNameLay);
        // 当前题目名称
        questionNameView = findViewById(R.id.questionName);
        // 倒计时
        countDownView = findViewById(R.id.countDown);
        // 显示答题卡的图标
        lookCardButton = findViewById(R.id.toLookCard);
        // 当前题目名称编号
        questionCodeView = findViewById(R.id.questionCode);
        // 提交按钮
        saveButton = findViewById(R.id.toSave);

        // Both buttons go to this activity's onClick, which tells them apart by view id.
        saveButton.setOnClickListener(this);
        lookCardButton.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toSave:
                // 确认交卷
                confirmSubmit();
                break;
            case R.id.toLookCard:
                // 显示答题卡
                showCatalogDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 刷新适配器
     */
    public void refreshAdapter() {
        // questionAdapter exists only after a successful load.
        if (questionAdapter != null) {
            questionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 当前答题页面 滚动
     */
    public void scrollToCurrentPage() {
        // After a 300 ms delay, the pager moves to the next page. recordAnswer calls this after
        // every answer.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pagerLayoutManager.smoothNextPage();
            }
        }, 300);
    }

    /**
     * 记录 答题结果
     */
    public void recordAnswer(Map<String, Object> map, int position, String op) {

        // 当前 问题 所属模块
        String model = map.get("modelName") + "";
        // 问题ID
        int questionId = (int) ((double) map.get("id"));

        // 记录选择的答案
        map.put("op", op);

        // Writes op into the answer slot of the answered page: it first finds the module's entry
        // by modelName, then the question by id, then, for sub-item pages, the sub-item by the id
        // of the page's itemQuestion.
        for (int i = 0; i < contextList.size(); i++) {
            Map<String, Object> contextItem = contextList.get(i);
            // 找到对应的 模块 内容
            if (model.equals(contextItem.get("model"))) {

                List<Map> contextArrays = (List<Map>) contextItem.get("context");
                // 找到对应的 问题
                for (int j = 0; j < contextArrays.size(); j++) {
                    Map contextArray = contextArrays.get(j);
                    // 更新 已有答案
                    if (questionId == ((int) contextArray.get("id"))) {

                        // Plain question pages have no itemQuestion entry, so their op is written
                        // directly on the question's slot. Sub-item pages update only the matching
                        // slot inside the group's list.
                        Map<String, Object> stemsItem = (Map<String, Object>) map.get("itemQuestion");
                        if (stemsItem == null) {

                            contextArray.put("op", op);

                            // 关闭 问题 循环
                            break;

                        } else {
                            // 新的 小项 ID
                            int stemsItemId = (int) ((double) stemsItem.get("id"));
                            // 找到对应的小项 内容
                            List<Map> contextItemArray = (List<Map>) contextArray.get("op");
                            // The break after a match ends only this sub-item search. The outer
                            // loops keep scanning other questions and modules.
                            for (int k = 0; k < contextItemArray.size(); k++) {
                                Map contextItemStemsItem = contextItemArray.get(k);

                                // 找到对应的小项
                                if (stemsItemId == ((int) contextItemStemsItem.get("id"))) {
                                    // 更新 已有答案
                                    contextItemStemsItem.put("op", op);
                                    break;
                                }
                            }

                        }

                    }
                }

            }
        }


        // 切换 题卡 背景的 颜色
        for (int i = 0; i < catalogList.size(); i++) {
            // 题卡 item
            Map<String, Object> catalogItem = catalogList.get(i);
            // Only answerable cells (type 2) are checked. They are marked when both the module and
            // the question id match and, for sub-item pages, the sub-item id as well.
            if ((int) catalogItem.get("catalogType") == 2) {
                // 模块相同 且 问题ID 相同
                if (model.equals(catalogItem.get("modelName")) && questionId == ((int) catalogItem.get("questionId"))) {

                    // 小项 信息
                    Map<String, Object> stemsItem = (Map<String, Object>) map.get("itemQuestion");
                    if (stemsItem == null) {
                        catalogItem.put("numSelected", true);
                        // 关闭 题卡 循环
                        break;

                    } else {
                        // Cells of other sub-items of the same question are skipped, so only the
                        // cell for this page is marked.
                        if ((int) ((double) stemsItem.get("id")) == (int) catalogItem.get("questionsItemId")) {
                            catalogItem.put("numSelected", true);
                            // 关闭 题卡 循环
                            break;
                        }
                    }

                }
            }
        }

        Logger.d(catalogList);

        // 选择答案统计
        int selectedItem = 0;
        // Counts all marked answer-card cells to work out progress. Answering the same question
        // twice leaves the count unchanged because the cell is already marked.
        for (int i = 0; i < catalogList.size(); i++) {
            // 题卡 内容
            Map<String, Object> catalogItem = catalogList.get(i);
            // 找到 对应的 类型（过滤）
            if ((int) catalogItem.get("catalogType") == 2) {
                // 是否已经选择
                boolean isSelected = catalogItem.get("numSelected") == null ? false : (boolean) catalogItem.get("numSelected");
                if (isSelected) {
                    // 确认选择 才进行累加
                    selectedItem += 1;
                }
            }
        }

        // Integer division in percent: for example, 3 answered of 8 gives 3 * 100 / 8 = 37. It
        // relies on totalQuestionCount being above zero, which holds whenever an answerable page
        // exists.
        progressBar.setProgress(selectedItem * 100 / totalQuestionCount);
        // 当前答题 页面进行滚动显示
        scrollToCurrentPage();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {

    }


    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {

        // Removing both runnables stops the countdown from calling submitExam, and the elapsed
        // counter from ticking, after the screen is gone.
        countDownHandler.removeCallbacks(countDownRunnable);

        elapsedHandler.removeCallbacks(elapsedRunnable);

        // The shared audio player and the player manager are stopped and released so media started
        // from question pages does not outlive the screen.
        AudioPlayer.getInstance().stop();

        AliyunPlayerManager.getInstance().release();
        super.onDestroy();
    }


    // 拦截返回键，弹出退出提示
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed and goes through the exit confirmation instead of closing the
        // screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //监听返回键

            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
