/*
 * Runs a timed phrase test: each question shows a translation, and the learner rebuilds the phrase
 * by tapping shuffled word chips into blank slots. The plan in the intent picks a pre-test or
 * post-test request. On success, bindExam starts a countdown and an elapsed-time counter, adds one
 * result entry per phrase and draws the first question. showNextPhrase draws each question through
 * two adapters that share state: QuestionAdapter holds the slots and AnswerAdapter holds the chip
 * pool, linked by the chip position stored in each filled slot. Answers go into answerResults,
 * which submitExam posts as JSON from the last question, the submit bar, the exit dialog or the
 * countdown.
 */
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
import session.UserSession;

/**
 * 短语考试
 */
public class StudyPhraseExamActivity extends BaseActivity {

    /**
     * Shows the loading, empty and error states of the exam request; its retry listener calls
     * loadExam again.
     */
    private LoadDataLayout loadDataLayout;

    /** 标题 */
    private TextView titleView;
    private ImageButton backButton;

    /** 看板 */
    private ImageButton lookCardButton;

    /** 倒计时 */
    private TextView countDownView;
    /** 进度条 */
    private ProgressBar progressBar;
    /** 问题数 */
    private TextView questionCodeView;
    /** 问题 */
    private TextView questionView;
    /** 答案区 */
    private RecyclerView questionRecycler;
    /** 重置区 */
    private AliFontIconView resetIcon;
    /** 选词区 */
    private RecyclerView answerRecycler;
    /** 我不会 */
    private Button cannotButton;
    /** 下一题 */
    private Button nextButton;
    /** 交卷 */
    private LinearLayout saveLayout;

    /** 当前题目 */
    private Map<String, Object> currentPhrase = new HashMap<>();
    /**
     * Font from SpanUtils, applied to both the chips and the filled slots so they look alike.
     */
    private Typeface typeface;

    /** 课程信息 */
    private Map<String, Object> planInfo;
    /** 学习课程id */
    private String studyCourseId;
    /** 0前测 1后测 */
    private int pagerType = 0;
    /**
     * Questions from the server response; each map is read for "pid", "taskId", "pname" (the
     * expected phrase) and "translation".
     */
    private List<Map<String, Object>> phraseList = new ArrayList<>();
    /**
     * One map per phrase, in phraseList order, holding "pid" and "taskId". "res" (1 right, 0
     * wrong) and, for wrong answers, "input" are added once the question is answered. An entry
     * without "res" counts as unanswered.
     */
    private List<Map<String, Object>> answerResults = new ArrayList<>();
    /**
     * Copied from the response and sent back unchanged with the result.
     */
    private String examScope = "";

    /**
     * Must run before initActions, which picks the title from pagerType, and before loadExam,
     * which does nothing while planInfo is null.
     */
    private void initParams() {
        planInfo = (Map<String, Object>) getIntent().getSerializableExtra("planInfo");
        pagerType = getIntent().getIntExtra("pager_type", 0);
        studyCourseId = getIntent().getStringExtra("studyCourseId");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_phrase_exam_v4);
        typeface = SpanUtils.getTypeface(this);

        // Params come first because initActions reads pagerType. initView must bind loadDataLayout
        // and the question views before loadExam sets the loading state and later draws a
        // question.
        this.initParams();
        this.initActions();
        this.initView();

        loadExam();
    }

    @Override
    protected void onDestroy() {
        // Both runnables reschedule themselves every second, so they keep firing until they are
        // removed here.
        this.countDownHandler.removeCallbacks(this.countDownRunnable);
        this.elapsedHandler.removeCallbacks(this.elapsedRunnable);
        super.onDestroy();
    }

    /**
     * 接收示例
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) { }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    private void initActions() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        this.backButton = findViewById(R.id.toBack);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        this.titleView = findViewById(R.id.title);
        // Only types 0 and 1 set a title; any other pagerType keeps the layout's own title text.
        if (this.pagerType == 0) {
            this.titleView.setText("学前测试");
        } else if (this.pagerType == 1) {
            this.titleView.setText("学后测试");
        }
        this.lookCardButton = findViewById(R.id.toLookCard);
        this.lookCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gets the phrase list and index, which is already one past the question on screen
                // because showNextPhrase increments it after drawing. Picking an entry only
                // dismisses the dialog.
                LookCardDialog dialog = new LookCardDialog(StudyPhraseExamActivity.this, phraseList, index, 1);
                dialog.toggle(getWindow().getDecorView());
                dialog.setOnSelectedListener(new LookCardDialog.ExamCardListener() {
                    @Override
                    public void onSelected(Map<String, Object> dateMap) {
                        dialog.dismiss();
                    }
                });
            }
        });

        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    /**
     * Seconds left, set from "examDuration" in bindExam and reduced by one on each tick.
     */
    private int countDownSeconds = 0;
    Handler countDownHandler = new Handler();
    /**
     * Ticks once a second. While the count is 0 or more, it reschedules itself and shows the
     * remaining time, so a duration of 60 shows 59 down to 0 and expires on the 61st tick, when
     * the count reaches -1. On expiry a pre-test is submitted as it stands. A post-test is
     * submitted only if countUnanswered is below the result count, meaning at least one question
     * was answered; otherwise the screen just closes.
     */
    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            countDownSeconds--;
            if (countDownSeconds >= 0) {
                countDownHandler.postDelayed(countDownRunnable, 1000);
                countDownView.setText(DateUtils.formatDuration(countDownSeconds));
            } else {
                countDownHandler.removeCallbacks(countDownRunnable);
                countDownView.setText("00:00");
                if (pagerType == 0) {
                    // 自动交卷
                    submitExam();
                } else if (pagerType == 1) {
                    // 至少作答一题时交卷
                    if (countUnanswered() < answerResults.size()) {
                        submitExam();
                    } else {
                        finish();
                    }
                }
            }
        }
    };
    /**
     * Time spent, sent as actualDuration. It starts at 1 and gains one per tick, so after 30 ticks
     * it reports 31.
     */
    private int elapsedSeconds = 1;
    Handler elapsedHandler = new Handler();
    /**
     * Reschedules itself each second with no end condition; only onDestroy stops it.
     */
    Runnable elapsedRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            elapsedHandler.postDelayed(elapsedRunnable, 1000);
        }
    };

    /**
     * answerRecycler is not looked up here. It stays null until the first question is drawn, and
     * refreshQuestions and refreshAnswers use that null to tell the first setup from later
     * refreshes.
     */
    private void initView() {
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadExam();
            }
        });
        countDownView = findViewById(R.id.countDown);
        lookCardButton = findViewById(R.id.toLookCard);
        progressBar = findViewById(R.id.mProgressBar);
        questionCodeView = findViewById(R.id.questionCode);
        questionView = findViewById(R.id.question);

        questionRecycler = findViewById(R.id.mRecyclerViewQuestion);
        resetIcon = findViewById(R.id.toReset);

        cannotButton = findViewById(R.id.toCannot);
        nextButton = findViewById(R.id.toNext);
        saveLayout = findViewById(R.id.toSavePager);
    }

    /** 下一道要显示的题目下标 */
    private int index = 0;

    /**
     * Numbers in the response map are read as Double and truncated to int, so an examDuration of
     * 900.0 gives 900 seconds.
     */
    private void bindExam(Map<String, Object> dateMap) {
        countDownSeconds = (int) (double) (Double) dateMap.get("examDuration");
        // Both loops start only once data is bound; the first tick comes one second later.
        this.countDownHandler.postDelayed(this.countDownRunnable, 1000);
        this.elapsedHandler.postDelayed(this.elapsedRunnable, 1000);

        phraseList = (ArrayList<Map<String, Object>>) dateMap.get("phraseList");
        examScope = dateMap.get("examScope") + "";

        // Only the pre-test gets the separate submit bar. A post-test is handed in through the
        // last question, the exit dialog or the countdown.
        if (pagerType == 0) {
            saveLayout.setVisibility(View.VISIBLE);
            saveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmSubmit();
                }
            });
        } else {
            saveLayout.setVisibility(View.GONE);
            saveLayout.setOnClickListener(null);
        }

        // answerResults is filled only after this call; it is first read when the learner taps a
        // button.
        showNextPhrase();

        // Appends one entry per phrase in phrase order, so results line up with phraseList
        // positions and the entry count is sent as examSum.
        for (int i = 0; i < phraseList.size(); i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("pid", (int)(double) (Double) phraseList.get(i).get("pid"));
            item.put("taskId", (int)(double) (Double) phraseList.get(i).get("taskId"));
            answerResults.add(item);
        }
    }

    /**
     * With no planInfo, nothing is requested and the layout status is left as it was.
     */
    private void loadExam() {
        if (planInfo == null) return;

        // Type 0 requests the pre-test set and 1 the post-test set; any other type falls back to
        // the pre-test URL.
        String loadUrl = (pagerType == 0)
                ? "studyPhraseExam/findExamPhrase"
                : (pagerType == 1) ? "studyPhraseExam/findAfterExamPhrase" : "studyPhraseExam/findExamPhrase";
        // planId is held as a Double in the map; 42.0 is sent as "42".
        String planId = (int)(double) (Double) planInfo.get("planId") + "";

        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl(loadUrl))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId", planId)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(loadDataLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        // "0" marks success. Any other code shows the server message and switches
                        // to the error state, so retry can reload.
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> dateMap = resp.getData();
                            // An empty data map only shows a toast and leaves the layout status
                            // unchanged.
                            if (dateMap == null || dateMap.size() <= 0) {
                                ToastUtils.showShortToast(context, "暂无学习任务!");
                                return ;
                            }
                            phraseList = (ArrayList<Map<String, Object>>) dateMap.get("phraseList");
                            // Checked before bindExam, because bindExam and showNextPhrase index
                            // into this list.
                            if (phraseList == null || phraseList.size() <= 0) {
                                ToastUtils.showShortToast(context, "暂无学习任务!");
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                return ;
                            }
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            bindExam(dateMap);
                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    // 未作答题数
    private int countUnanswered() {
        // Counts entries with no "res" key; before any answer it equals the number of questions.
        int num = 0;
        for (int i = 0; i < answerResults.size(); i++) {
            if (answerResults.get(i).get("res") == null) {
                num++;
            }
        }
        return num;
    }

    /**
     * Every result entry goes into "content", answered or not, so unanswered questions are sent
     * without "res". etype repeats pagerType.
     */
    private void submitExam() {
        String sid = UserSession.getInstance().getSname();
        String studentId = UserSession.getInstance().getId();
        String teacherId = UserSession.getInstance().getTeacherId();
        String branchSchoolId = UserSession.getInstance().getBschoolId();
        String dealerId = UserSession.getInstance().getDealerId();
        // lessonId and planId are read from the intent's plan map as Doubles and sent as
        // whole-number strings.
        String lessonId = (int)(double) (Double) planInfo.get("lessonId") + "";
        String planId = (int)(double) (Double) planInfo.get("planId") + "";
        String examScope = this.examScope;
        String actualDuration = this.elapsedSeconds + "";
        String etype = this.pagerType + "";
        String examSum = this.answerResults.size() + "";
        String content = JsonUtil.toJson(this.answerResults);

        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyPhraseExam/saveResult"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("studentName", sid)
                .params("studyCourseId", studyCourseId)
                .params("studentId", studentId)
                .params("teacherId", teacherId)
                .params("branchSchoolId", branchSchoolId)
                .params("dealerId", dealerId)
                .params("lessonId", lessonId)
                .params("planId", planId)
                .params("examScope", examScope)
                .params("actualDuration", actualDuration)
                .params("etype", etype)
                .params("examSum", examSum)
                .params("content", content)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            // Posts event code 33 on the bus and then closes. A failed save only
                            // shows the message and keeps the exam open.
                            EventBusUtil.post(new EventBusEvent<>(33, ""));
                            finish();
                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                        }
                    }
                });
    }

    /**
     *  确认交卷
     */
    private void confirmSubmit() {
        // With unanswered questions the learner must confirm in a dialog; with none, it submits at
        // once.
        int unAnsweredNum = countUnanswered();
        if (unAnsweredNum > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(StudyPhraseExamActivity.this);
            builder.setTitle("提示：");
            builder.setMessage("您还有 " + unAnsweredNum + " 题未做完!\n是否确定要交卷吗？");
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
     * Holds the shuffled chip pool. selected runs parallel to phrases: true means the chip has
     * been placed into a slot and is hidden.
     */
    class AnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private String[] phrases;
        private boolean[] selected;

        /**
         * Every flag starts false, so all chips are shown.
         */
        public AnswerAdapter(String[] splits) {
            phrases = splits;
            selected = new boolean[phrases.length];
            for (int i = 0; i < selected.length; i++) {
                selected[i] = false;
            }
        }

        /** 重置答案 */
        public void resetAll() {
            // Clearing the flags makes all chips visible again; the slots are cleared separately
            // by QuestionAdapter.resetInputs.
            for (int i = 0; i < selected.length; i++) {
                selected[i] = false;
            }
            notifyDataSetChanged();
        }

        /**
         * 选中的答案被移除了
         */
        public void onAnswerRemoved(int code) {
            // code is the chip position that fillBlank stored with the slot, so the same chip
            // reappears. The reset icon then stays visible only while some chip is still placed.
            selected[code] = false;
            notifyDataSetChanged();

            resetIcon.setVisibility(View.GONE);
            for (boolean sel : selected) {
                if (sel) {
                    resetIcon.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        /**
         * Replaces the pool for a new question and clears every flag; the caller must call
         * notifyDataSetChanged afterwards, as refreshAnswers does.
         */
        public void setPhrases(String[] splits) {
            phrases = splits;
            selected = new boolean[phrases.length];
            for (int i = 0; i < selected.length; i++) {
                selected[i] = false;
            }
        }

        @Override
        public int getItemCount() {
            return phrases.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            AnswerHolder answerHolder = (AnswerHolder) holder;

            final TextView textView = answerHolder.textView;
            // Only the middle part of splitPunctuation is shown, so marks attached to a word do
            // not appear on its chip.
            List<String> splits = TextUtils2.splitPunctuation(phrases[position]);
            final String phrase = splits.get(1);
            textView.setText(phrase);
            textView.setTypeface(StudyPhraseExamActivity.this.typeface);
            // INVISIBLE rather than GONE keeps a used chip's space, so the other chips stay where
            // they are.
            if (!selected[position]) {
                textView.setVisibility(View.VISIBLE);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getInputAnswer returns "" while any slot is empty, so a chip is accepted
                        // only when a slot is free; once every slot is filled, taps do nothing.
                        if (TextUtils2.isBlank(questionAdapter.getInputAnswer())) {
                            textView.setVisibility(View.INVISIBLE);
                            selected[position] = true;
                            resetIcon.setVisibility(View.VISIBLE);
                            // The chip's position is passed with its text so that clearing the
                            // slot later can reveal this chip again.
                            questionAdapter.fillBlank(textView.getText().toString(), position);
                        }
                    }
                });
            } else {
                textView.setVisibility(View.INVISIBLE);
                textView.setOnClickListener(null);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(StudyPhraseExamActivity.this, R.layout.study_phrase_exam_word_answer_item_v4, null);
            return new AnswerHolder(view);
        }
    }

    class AnswerHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public AnswerHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.letter);
        }
    }

    private AnswerAdapter answerAdapter;
    /**
     * Runs once, from refreshAnswers on the first question; later questions reuse the adapter, so
     * the decoration is added only once.
     */
    private void setupAnswerRecycler(String[] answers) {
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        answerRecycler = findViewById(R.id.mRecyclerViewAnswer);
        answerRecycler.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(StudyPhraseExamActivity.this, 5)));
        answerRecycler.setLayoutManager(flowLayoutManager);
        answerAdapter = new AnswerAdapter(answers);
        answerRecycler.setAdapter(answerAdapter);
    }

    /**
     * Holds the question row built by refreshQuestions. Each map is a space, a punctuation mark or
     * a word slot, told apart by the "isSpace", "isPunctuate" and "isWord" flags.
     */
    class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Map<String, Object>> items;

        public QuestionAdapter(List<Map<String, Object>> items) {
            this.items = items;
        }

        /** 重置答案 */
        public void resetInputs() {
            // Only word slots are cleared; punctuation and spaces come from the phrase itself.
            for (int i = 0; i < items.size(); i++) {
                Map<String, Object> item = items.get(i);
                boolean isWord = (item.get("isWord") != null) && ((boolean) (Boolean) item.get("isWord"));
                if (isWord) {
                    item.put("input", "");
                    item.put("code", null);
                }
            }
            notifyDataSetChanged();
            // Redraws the chips, but their selected flags are not touched here; the reset icon
            // also calls answerAdapter.resetAll for that.
            answerAdapter.notifyDataSetChanged();
        }

        /**
         * Rebuilds the sentence from the row: a space item adds " ", a mark adds its name and a
         * word slot adds its input. For slots "go", space, "home", space it gives "go home ",
         * which callers trim. If any slot is blank it returns "", which callers read as not
         * finished.
         */
        public String getInputAnswer() {
            String inputAnswer = "";
            for (int i = 0; i < items.size(); i++) {
                Map<String, Object> item = items.get(i);
                boolean isSpace = (item.get("isSpace") != null) && ((boolean) (Boolean) item.get("isSpace"));
                if (isSpace) {
                    inputAnswer += " ";
                } else {
                    boolean isPunctuate = (item.get("isPunctuate") != null) && ((boolean) (Boolean) item.get("isPunctuate"));
                    if (isPunctuate) {
                        String name = item.get("name") + "";
                        inputAnswer += name;
                    } else {
                        boolean isWord = (item.get("isWord") != null) && ((boolean) (Boolean) item.get("isWord"));
                        if (isWord) {
                            String input = item.get("input") + "";
                            if (TextUtils2.isBlank(input)) return "";
                            inputAnswer += input;
                        }
                    }
                }
            }
            return inputAnswer;
        }

        /**
         * Fills the first empty word slot from the left and stops, so chips land in tapping order.
         * If no slot is empty, nothing changes.
         */
        public void fillBlank(String phrase, int code) {
            for (int i = 0; i < items.size(); i++) {
                Map<String, Object> item = items.get(i);
                boolean isWord = (item.get("isWord") != null) && ((boolean) (Boolean) item.get("isWord"));
                if (isWord && TextUtils2.isBlank(item.get("input")+"")) {
                    item.put("input", phrase);
                    item.put("code", code);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        /**
         * Like setPhrases, this must be followed by notifyDataSetChanged.
         */
        public void setItems(List<Map<String, Object>> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            QuestionHolder questionHolder = (QuestionHolder) holder;

            final TextView textView = questionHolder.textView;
            final Map<String, Object> item = items.get(position);
            final String name = item.get("name")+"";
            // Space items are hidden and take no room in the row.
            boolean isSpace = (item.get("isSpace") != null) && ((boolean) (Boolean) item.get("isSpace"));
            if (isSpace) {
                textView.setVisibility(View.GONE);
            } else {
                boolean isPunctuate = (item.get("isPunctuate") != null) && ((boolean) (Boolean) item.get("isPunctuate"));
                if (isPunctuate) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setBackgroundColor(getResources().getColor(R.color.transparent));
                    textView.setText(name);
                    textView.setOnClickListener(null);
                } else {
                    boolean isWord = (item.get("isWord") != null) && ((boolean) (Boolean) item.get("isWord"));
                    if (isWord) {
                        textView.setVisibility(View.VISIBLE);
                        textView.setTypeface(StudyPhraseExamActivity.this.typeface);
                        textView.setBackgroundResource(R.drawable.bg_edittext_line);
                        final String input = item.get("input")+"";
                        if (!TextUtils2.isBlank(input)) {
                            textView.setText(input);
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new AlertDialog.Builder(StudyPhraseExamActivity.this)
                                            .setTitle("提示：")
                                            .setMessage("是否清除[" + input + "]？")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Only "input" is cleared; "code" is kept and read
                                                    // just below to give the chip back to the pool.
                                                    item.put("input", "");
                                                    notifyDataSetChanged();

                                                    // 回显到答案
                                                    int code = (int) item.get("code");
                                                    answerAdapter.onAnswerRemoved(code);
                                                }
                                            }).setNegativeButton("取消", null)
                                            .setCancelable(false)
                                            .show();
                                }
                            });
                        } else {
                            textView.setText("");
                            textView.setOnClickListener(null);
                            // An empty slot gets a minimum width so its line background still
                            // shows with no text.
                            textView.setMinWidth(StatusBarUtil.dp2px(StudyPhraseExamActivity.this, 20));
                        }
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(StudyPhraseExamActivity.this, R.layout.study_phrase_exam_word_question_item_v4, null);
            return new QuestionHolder(view);
        }
    }

    class QuestionHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public QuestionHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.letter);
        }
    }

    private QuestionAdapter questionAdapter;
    /**
     * Runs once, from refreshQuestions on the first question.
     */
    private void setupQuestionRecycler(List<Map<String, Object>> questions) {
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        questionRecycler = findViewById(R.id.mRecyclerViewQuestion);
        questionRecycler.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(StudyPhraseExamActivity.this, 2)));
        questionRecycler.setLayoutManager(flowLayoutManager);
        questionAdapter = new QuestionAdapter(questions);
        questionRecycler.setAdapter(questionAdapter);
    }

    /**
     * Splits on single spaces and turns each word into up to three items: a mark for a non-blank
     * part 0, a word slot for part 1 and a mark for a non-blank part 2. A word whose split does
     * not have exactly three parts adds no slot. A space item follows every word, so "go home"
     * yields slot, space, slot, space.
     */
    private void refreshQuestions(String sentence) {
        String[] words = sentence.trim().split(" ");
        final List<Map<String, Object>> items = new ArrayList<>();
        for (int i = 0; i < words.length; i++) {
            List<String> splits = TextUtils2.splitPunctuation(words[i]);
            if (splits.size() == 3) {
                if (!TextUtils2.isBlank(splits.get(0))) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("name", splits.get(0));
                    item.put("isPunctuate", true);
                    items.add(item);
                }
                Map<String, Object> item = new HashMap<>();
                item.put("name", splits.get(1));
                item.put("input", "");
                item.put("isWord", true);
                items.add(item);
                if (!TextUtils2.isBlank(splits.get(2))) {
                    Map<String, Object> item0 = new HashMap<>();
                    item0.put("name", splits.get(2));
                    item0.put("isPunctuate", true);
                    items.add(item0);
                }
            }

            Map<String, Object> item = new HashMap<>();
            item.put("name", "");
            item.put("isSpace", true);
            items.add(item);
        }

        // Checks answerRecycler, which is still null on the first question because refreshAnswers
        // runs after this method; so this must be called before refreshAnswers.
        if (answerRecycler == null) {
            setupQuestionRecycler(items);
        } else {
            questionAdapter.setItems(items);
            questionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The pool is built from what TextUtils2.addSynonyms returns for the phrase's words, then
     * shuffled.
     */
    private void refreshAnswers(String sentence) {
        sentence = sentence.trim();
        String[] words = sentence.split(" ");
        words = TextUtils2.addSynonyms(words);
        // 达到乱序显示效果
        words = TextUtils2.shuffle(words);

        // On the first question this creates the recycler and adapter; later questions replace the
        // chips in the same adapter.
        if (answerRecycler == null) {
            setupAnswerRecycler(words);
        } else {
            answerAdapter.setPhrases(words);
            answerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Overwrites the entry at index. res 0 also stores the given text and res 1 stores nothing
     * more, so "input" is sent only for wrong or skipped answers.
     */
    private void recordAnswer(int index, int res, String inputAnswer) {
        Map<String, Object> resultItem = this.answerResults.get(index);
        resultItem.put("res", res);
        if (res == 0) {
            resultItem.put("input", inputAnswer);
        }
        Logger.d(this.answerResults);
    }

    /**
     *  显示下一题
     */
    private void showNextPhrase() {
        if (this.phraseList == null || this.phraseList.size() <= 0) return;

        resetIcon.setVisibility(View.GONE);

        this.currentPhrase = this.phraseList.get(index);
        // Uses the 1-based number of the question being shown, so question 3 of 8 gives 3 * 100 /
        // 8 = 37 with integer division.
        progressBar.setProgress(((index + 1) * 100 / this.phraseList.size()));

        // Each question except the last gets "下一题". The last gets "提交", with handlers that record
        // the answer and then submit.
        if (index+1 < phraseList.size()) {
            nextButton.setText("下一题");
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignoring quick repeat taps keeps one tap from recording an answer and
                    // skipping a question twice.
                    if (FastClickGuard.isFastClick()) return;
                    String word = currentPhrase.get("pname") + "";
                    word = (""+word).trim();
                    String inputAnswer = questionAdapter.getInputAnswer().trim();
                    if (!TextUtils2.isBlank(inputAnswer)) {
                        // Exact string comparison after trimming both sides, so any difference in
                        // case, spacing or punctuation counts as wrong. A correct answer stores ""
                        // as input.
                        int res = word.equals(inputAnswer) ? 1 : 0;
                        inputAnswer = res == 0 ? inputAnswer : "";
                        // index was already advanced when this question was drawn, so index - 1 is
                        // the question on screen; for the first question that is entry 0.
                        recordAnswer(index-1, res, inputAnswer);
                        showNextPhrase();
                    } else {
                        ToastUtils.showShortToast(StudyPhraseExamActivity.this, "请先完成答题！");
                    }
                }
            });
            cannotButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FastClickGuard.isFastClick()) return;
                    // Counts as wrong, with "我不会" stored as the input; no slot needs to be filled.
                    recordAnswer(index-1, 0, "我不会");
                    showNextPhrase();
                }
            });
        } else {
            nextButton.setText("提交");
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FastClickGuard.isFastClick()) return;
                    String word = currentPhrase.get("pname") + "";
                    word = (""+word).trim();
                    String inputAnswer = questionAdapter.getInputAnswer().trim();
                    if (!TextUtils2.isBlank(inputAnswer)) {
                        int res = word.equals(inputAnswer) ? 1 : 0;
                        inputAnswer = res == 0 ? inputAnswer : "";
                        recordAnswer(index-1, res, inputAnswer);
                        // Submits right after the last answer, without the unanswered-question
                        // prompt that confirmSubmit shows.
                        submitExam();
                    } else {
                        ToastUtils.showShortToast(StudyPhraseExamActivity.this, "请先完成答题！");
                    }
                }
            });
            cannotButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FastClickGuard.isFastClick()) return;
                    recordAnswer(index-1, 0, "我不会");
                    submitExam();
                }
            });
        }

        questionCodeView.setText((index+1) + "/" + this.phraseList.size());
        questionView.setText(this.currentPhrase.get("translation") + "");

        // Must run before refreshAnswers: refreshQuestions relies on answerRecycler still being
        // null to create its adapter the first time.
        refreshQuestions(this.currentPhrase.get("pname") + "");
        refreshAnswers(this.currentPhrase.get("pname") + "");

        // Clears every slot and every chip flag of the current question, then hides the icon until
        // a chip is placed again.
        resetIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionAdapter.resetInputs();
                answerAdapter.resetAll();
                resetIcon.setVisibility(View.GONE);
            }
        });

        // Done last, so the handlers set above read index - 1 as this question.
        index++;
    }

    /**
     *  确认退出
     */
    private void confirmExit() {
        // The list is empty until the exam has loaded, so the screen then closes without a prompt.
        if (answerResults.isEmpty()) {
            finish();
            return;
        }
        int unAnsweredNum = countUnanswered();
        if (unAnsweredNum > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(StudyPhraseExamActivity.this);
            builder.setTitle("提示：");
            builder.setMessage("您还有 " + unAnsweredNum + " 题未做完!\n您确定要退出考试吗？\n" +
                    "退出考试则将不记录您的作答结果！");
            builder.setPositiveButton("退出考试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton("继续答题", null);
            builder.show();
        } else {
            // With everything answered, the positive button still leaves without saving, while the
            // negative button submits first.
            AlertDialog.Builder builder = new AlertDialog.Builder(StudyPhraseExamActivity.this);
            builder.setTitle("提示：");
            builder.setMessage("您的考题已经作答完毕!\n请先交卷再退出考试，否则将不记录您的作答结果！");
            builder.setPositiveButton("退出考试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton("交卷退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitExam();
                }
            });
            builder.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Consumes the back key so it goes through the same exit prompt as the back button;
            // other keys keep the default handling.
            case KeyEvent.KEYCODE_BACK:
                confirmExit();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
