/*
 * Runs a timed spelling test: it loads an exam for the examId in the launching intent, shows each
 * word's translation with its scrambled letters, lets the learner tap letters to build an answer,
 * and posts the results to the server before opening the result screen. onCreate reads the plan,
 * wires the views and calls loadExam. A successful load reaches applyExamData, which starts a
 * countdown and an elapsed-time counter, shows the first word and builds answerList, the per-word
 * record that recordAnswer fills and submitExam serializes. showCurrentWord moves currentIndex
 * forward after each display and rebinds the next button, so the last word's button submits
 * instead of advancing. Submission is reached from the last word, from the countdown running out,
 * or from the exit dialog.
 */
package cn.garvevel.phone.page.study_v4.common.exam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import session.UserSession;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class StudyWordEnterActivity  extends BaseActivity {

    private LoadDataLayout loadDataLayout; //数据加载页面
    private TextView countDownView; //倒计时
    private ImageButton lookCardButton; //按钮 查看答题卡
    /**
     * Font from SpanUtils, set in onCreate before any view uses it; applied to every letter tile
     * and to the answer field.
     */
    private Typeface typeface;

    private ProgressBar progressBar; //进度条
    private TextView questionCodeView; //题号
    private TextView questionView; //text 问题
    private EditText answerInput; //text 回答
    private AliFontIconView resetButton; //重置
    private RecyclerView letterList; //letter list
    private Button nextButton;
    private LetterAdapter letterAdapter;

    private ImageButton backButton;

    /**
     * Comes from the intent extra "planInfo"; when it is null, loadExam returns without any
     * request, and the screen never leaves its initial state.
     */
    private Map<String,Object> planInfo;
    private Map<String, Object> examData = new HashMap<>();
    private List<Map<String,Object>> wordList = new ArrayList<>();

    /**
     * One map per word, in the same order as wordList, holding "wid" and, once answered, "res" (1
     * right, 0 wrong) plus "input" for wrong answers; a missing "res" marks an unanswered word.
     */
    private List<Map<String, Object>> answerList = new ArrayList<>(); //答题卡
    private Map<String, Object> currentWord = new HashMap<>(); //当前单词
    /**
     * After showCurrentWord runs, this already points one past the displayed word, which is why
     * the button handlers record at currentIndex - 1.
     */
    private int currentIndex = 0; //当前题号
    private int remainingSeconds = 0; //剩下的秒数
    Handler timerHandler = new Handler();
    /**
     * Fires once a second after applyExamData posts it; each run decrements first, so with
     * examDuration 60 the first tick shows 59 and the exam ends on the run that takes the counter
     * to -1.
     */
    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            remainingSeconds--; //1秒
            // Re-posting itself only while the count is non-negative keeps exactly one pending
            // callback; the else branch ends the chain.
            if (remainingSeconds >= 0) {
                timerHandler.postDelayed(this, 1000);
                countDownView.setText(DateUtils.formatDuration(remainingSeconds));
            } else {
                timerHandler.removeCallbacks(countDownRunnable); //停止倒计时
                countDownView.setText("00:00");

                //统计有没有做的单词，有则提交，无则退出
                int no_completed_counter = 0;
                for (int i = 0; i < answerList.size(); i++) {
                    if (answerList.get(i).get("res") == null) {
                        no_completed_counter++;
                    }
                }

                // Submits only if at least one word has a "res"; with 5 words and all 5 unanswered
                // the counter equals the size and the activity just closes without sending
                // anything.
                if (no_completed_counter < answerList.size()) { //有做的单词，提交
                    submitExam();
                } else { //一道题也没有做，退出
                    finish();
                }
            }
        }
    };

    /**
     * Counts up from 1 with one increment per second after the first delay, so about 10 seconds of
     * testing reports 11; sent as actualDuration when submitting.
     */
    private int elapsedSeconds = 1;
    Handler elapsedHandler = new Handler();
    Runnable elapsedRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            elapsedHandler.postDelayed(this, 1000); //延迟一秒执行
        }
    };

    /**
     * load 考试数据
     */
    private void loadExam() {
        if (planInfo == null) {
            return;
        }

        // Numeric values in the map arrive as Double, so the cast and int conversion turn 12.0
        // into the string "12" rather than "12.0".
        String examId = "" + (int) ((Double) planInfo.get("examId")).doubleValue();

        loadDataLayout.setStatus(LoadDataLayout.LOADING);

        ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("enterWord/exam"))
                .tag(this))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE))
                .params("examId", examId))
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(loadDataLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> dateMap = resp.getData();
                            // An empty or null data map leaves the layout status as LOADING and
                            // only shows a toast, so no timers start and no word is shown.
                            if (dateMap != null && dateMap.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                applyExamData(dateMap);
                            } else {
                                ToastUtils.showShortToast(app, "暂无学习任务!");
                            }
                        } else {
                            ToastUtils.showShortToast(app, resp.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    private void readPlanInfo() {
        // Unchecked cast; the extra must be a serialized Map or this throws ClassCastException.
        planInfo = (Map<String, Object>) this.getIntent().getSerializableExtra("planInfo");
    }

    /**
     * Called only the first time letters are shown; later words reuse the same RecyclerView and
     * adapter through setWords, so the spacing decoration is added once.
     */
    private void initLetterList(String[] words) {
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();

        //letter list
        letterList = findViewById(R.id.mRecyclerView);
        letterList.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(this, 5.0F)));
        //bind letter list
        letterList.setLayoutManager(flowLayoutManager);
        //bind adapter
        letterAdapter = new LetterAdapter(words);
        letterList.setAdapter(letterAdapter);
    }

    private void initBars() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));

        backButton = (ImageButton) findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExit();
            }
        });

        //查看答题卡
        lookCardButton = (ImageButton) findViewById(R.id.toLookCard);
        lookCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog receives the live wordList and currentIndex; picking an entry only
                // dismisses it and does not change which word is shown.
                LookCardDialog lookCardDialog = new LookCardDialog(StudyWordEnterActivity.this, wordList, currentIndex, 0);
                lookCardDialog.toggle(getWindow().getDecorView());
                lookCardDialog.setOnSelectedListener(new LookCardDialog.ExamCardListener() {
                    @Override
                    public void onSelected(Map<String, Object> dateMap) {
                        lookCardDialog.dismiss();
                    }
                });

            }
        });

        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white),
                0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    /**
     * Shows one tile per character of the scrambled word; tapping a tile hides it and appends its
     * text to the answer field, and a rebind makes all tiles visible again, which is how the reset
     * button restores them.
     */
    class LetterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private String[] words;

        public LetterAdapter(String[] words) {
            this.words = words;
        }

        public void setWords(String[] words) {
            this.words = words;
        }

        @Override
        public int getItemCount() { return words.length; }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LetterViewHolder letterViewHolder = (LetterViewHolder) holder;
            final TextView letterView = letterViewHolder.letterView;
            letterView.setText(words[position]);
            letterView.setTypeface(typeface);
            //重置或复用时重新显示字母
            letterView.setVisibility(View.VISIBLE);
            letterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    letterView.setVisibility(View.INVISIBLE);
                    resetButton.setVisibility(View.VISIBLE);

                    // The current text is trimmed before appending, so a tile whose text is a
                    // space adds nothing lasting at the end of the answer.
                    String ori = answerInput.getText().toString().trim();
                    String sum = ori + letterView.getText().toString();
                    answerInput.setText(sum);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LetterViewHolder(View.inflate(StudyWordEnterActivity.this, R.layout.study_word_exam_letter_item_v4, null));
        }
        class LetterViewHolder extends RecyclerView.ViewHolder {
            private TextView letterView;

            public LetterViewHolder(View itemView) {
                super(itemView);
                letterView = (TextView) itemView.findViewById(R.id.letter);
            }
        }
    }

    /**
     * Only trims and splits the given string into one-character strings, e.g. "tac" becomes
     * ["t","a","c"]; the letters are displayed in the order received.
     */
    private void showLetters(String wordBase64) {
        String word = wordBase64.trim();

        char[] chars = word.toCharArray();
        String[] words = new String[chars.length];
        for (int i = 0; i < chars.length; i++) {
            words[i] = chars[i] + "";
        }

        if (letterList == null) {
            initLetterList(words);
        } else {
            letterAdapter.setWords(words);
            letterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * widIndex must be a valid answerList position; an earlier answer for the same index is
     * overwritten by res, but a stale "input" stays if the new result is correct.
     */
    private void recordAnswer(int widIndex,int res, String inputBase64) {
        Map<String, Object> myAnswer = answerList.get(widIndex);
        myAnswer.put("res", res);
        if (res == 0) {
            myAnswer.put("input", inputBase64);
        }
        Logger.d(answerList);
    }

    /**
     * The countdown and elapsed timers both start here, so time spent loading is not counted.
     */
    private void applyExamData(Map<String, Object> dateMap){
        examData = dateMap;

        //开始倒计时
        int examDuration = (int) ((Double) dateMap.get("examDuration")).doubleValue();
        remainingSeconds = examDuration;
        timerHandler.postDelayed(countDownRunnable, 1000); //倒计时
        elapsedHandler.postDelayed(elapsedRunnable, 1000); //正向计时

        wordList = (ArrayList) dateMap.get("wordList");

        answerInput.setTypeface(typeface); //设置字体

        // Runs before answerList is filled, which is fine because answers are only recorded from
        // button clicks that happen later on the main thread.
        showCurrentWord();

        //答题卡，提交时使用
        for (int i = 0; i < wordList.size(); i++) {
            Map<String,Object> exam = new HashMap<>();
            // wid is stored as an int so the JSON sent in "content" carries 5 rather than 5.0.
            exam.put("wid",(int) ((Double) wordList.get(i).get("wid")).doubleValue());
            answerList.add(exam);
        }
    }

    /**
     * Reads planInfo and examData with unchecked casts, so it relies on loadExam having succeeded;
     * every field is sent as a string form parameter.
     */
    private void submitExam() {
        Request httpRequest = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("enterWord/saveResult")).tag(this);
        httpRequest.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);

        String id = "" + (int) ((Double) planInfo.get("examId")).doubleValue();

        String teacherId =  UserSession.getInstance().getTeacherId();

        String studentId = UserSession.getInstance().getId();
        String bankId = "" + (int) ((Double) examData.get("bankId")).doubleValue();
        String examTitle = "" + examData.get("examTitle");
        String examSum = "" + answerList.size();
        String examDuration = "" + (int) ((Double) examData.get("examDuration")).doubleValue();
        String courseTypeId = "" + (int) ((Double) examData.get("courseTypeId")).doubleValue();
        String actualDuration = elapsedSeconds + "";

        // The whole answer card, including unanswered entries that have only "wid", becomes the
        // "content" parameter.
        String content = JsonUtil.toJson(answerList);
        Logger.d(content);

        httpRequest.params("id", id);
        httpRequest.params("studentId", studentId);
        httpRequest.params("teacherId", teacherId);
        httpRequest.params("bankId", bankId);
        httpRequest.params("examTitle", examTitle);
        httpRequest.params("examDuration", examDuration);
        httpRequest.params("actualDuration", actualDuration);
        httpRequest.params("courseTypeId", courseTypeId);
        httpRequest.params("examSum", examSum);
        httpRequest.params("content", content);
        httpRequest.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> dateMap = resp.getData();
                    // A success code with empty data neither navigates nor shows a message, so the
                    // learner stays on the test screen.
                    if (dateMap != null && dateMap.size() > 0) {
                        EventBusUtil.post(new EventBusEvent<String>(47, ""));
                        Intent page = new Intent(StudyWordEnterActivity.this, StudyExamResultActivity.class);
                        page.putExtra("dataMap", (Serializable) dateMap);
                        page.putExtra("study_type", StudyExamResultActivity.STUDY_ENTER_WORD);
                        page.putExtra("pager_type", StudyExamResultActivity.PAGER_ENTRY_WORD);

                        StudyWordEnterActivity.this.startActivity(page);
                        // Finishing after starting the result page keeps the back button from
                        // returning to a test that has already been submitted.
                        StudyWordEnterActivity.this.finish(); //finish current activity
                    }
                } else {
                    ToastUtils.showShortToast(app, resp.getMsg());
                }
            }
        });
    }

    /**
     * Shared by the toolbar back button and the hardware back key; both branches offer a plain
     * exit that discards answers.
     */
    private void confirmExit() {
        //统计没有做的单词，有则提示退出，无则提示交卷
        int no_completed_counter = 0;
        for (int i = 0; i < answerList.size(); i++) {
            if (answerList.get(i).get("res") == null) {
                no_completed_counter++;
            }
        }

        // With 5 words and 2 answered this shows "3" in the message; when answerList is empty
        // (exam not yet loaded) the count is 0 and the submit dialog is shown instead.
        if (no_completed_counter > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(StudyWordEnterActivity.this);
            builder.setTitle("提示：");
            builder.setMessage("您还有 " + no_completed_counter + " 题未做完!\n您确定要退出考试吗？\n退出考试则将不记录您的作答结果！");
            builder.setPositiveButton("退出考试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StudyWordEnterActivity.this.finish();
                }
            });
            builder.setNegativeButton("继续答题", null);
            builder.show();
        } else { //交卷再退出
            AlertDialog.Builder builder = new AlertDialog.Builder(StudyWordEnterActivity.this);
            builder.setTitle("提示：");
            builder.setMessage("您的考题已经作答完毕!\n请先交卷再退出考试，否则将不记录您的作答结果！");
            builder.setPositiveButton("退出考试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StudyWordEnterActivity.this.finish();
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

    /**
     * Does nothing when the word list is null or empty; otherwise it clears the input, shows word
     * currentIndex, rebinds the buttons and then advances currentIndex.
     */
    private void showCurrentWord() {
        if (wordList != null && wordList.size() > 0) {
            resetButton.setVisibility(View.GONE);
            answerInput.setText("");

            currentWord = wordList.get(currentIndex);

            // Integer percentage of the word being shown, counted from 1: with 4 words, the first
            // gives 25 and the last 100; with 3 words, the first gives 33.
            progressBar.setProgress((currentIndex + 1) * 100 / wordList.size());

            // Every word but the last gets a "next" handler; the last one gets a handler that
            // records the answer and submits.
            if (currentIndex + 1 < wordList.size()) {
                nextButton.setText("下一题");
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (FastClickGuard.isFastClick()) return; //防止点击过快

                        String wname = currentWord.get("wname") + "";
                        wname = ("" + wname).trim();

                        String answer = answerInput.getText().toString().trim();
                        if (TextUtils2.isBlank(answer)) {
                            ToastUtils.showShortToast(StudyWordEnterActivity.this,"请先完成答题！");
                        } else {

                            // Case-sensitive exact match after trimming both sides, so "Cat" typed
                            // for "cat" scores 0.
                            int res = wname.equals(answer) ? 1 : 0; //result

                            String wrongAnswer = "";
                            if (res == 0) {
                                wrongAnswer = answer;
                            }

                            // currentIndex was already advanced when this word was shown, so
                            // currentIndex - 1 is the index of the word on screen.
                            recordAnswer(currentIndex - 1, res, wrongAnswer);

                            showCurrentWord();
                        }
                    }
                });
            } else {
                nextButton.setText("提交");
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (FastClickGuard.isFastClick()) return; //防止点击过快

                        String wname = currentWord.get("wname") + "";
                        wname = ("" + wname).trim();

                        String answer = answerInput.getText().toString().trim();
                        if (TextUtils2.isBlank(answer)) {
                            ToastUtils.showShortToast(StudyWordEnterActivity.this,"请先完成答题！");
                        } else {
                            int res = wname.equals(answer) ? 1 : 0;
                            String wrongAnswer = "";
                            if (res == 0) {
                                wrongAnswer = answer;
                            }

                            // Records the last word first so that the serialized answer card sent
                            // by submitExam includes it.
                            recordAnswer(currentIndex - 1, res, wrongAnswer);

                            submitExam();
                        }
                    }
                });
            }

            String questionCode = (currentIndex + 1) + "/" + wordList.size();

            questionCodeView.setText(questionCode); //设置进度

            questionView.setText(currentWord.get("translation") + "");
            // Any value, including null, becomes a string here, so a missing field shows the
            // letters "n", "u", "l", "l".
            showLetters(currentWord.get("wordDisturb") + ""); //show letters

            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    answerInput.setText("");
                    resetButton.setVisibility(View.GONE);
                    // Rebinding every tile runs onBindViewHolder again, which makes all letters
                    // that were tapped visible once more.
                    letterAdapter.notifyDataSetChanged();
                }
            });

            // Must stay last: the handlers and progress text above use the index before the
            // increment.
            currentIndex++;
        }
    }

    private void initView() {
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadExam();
            }
        });

        countDownView = (TextView) findViewById(R.id.countDown);
        lookCardButton = (ImageButton) findViewById(R.id.toLookCard);

        progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        questionCodeView = (TextView) findViewById(R.id.questionCode);
        questionView = (TextView) findViewById(R.id.question);
        answerInput = (EditText) findViewById(R.id.questionAnswer);
        resetButton = (AliFontIconView) findViewById(R.id.toReset);
        nextButton = (Button) findViewById(R.id.toNext);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_word_enter_v4);

        //special font
        typeface = SpanUtils.getTypeface(this);

        readPlanInfo();

        initBars();
        initView();
        // Must follow initView, because the load callbacks use loadDataLayout and the answer
        // views.
        loadExam();
    }

    @Override
    protected void onDestroy() {
        // Removing both pending callbacks stops the timers from firing, and from submitting or
        // finishing, after the activity is gone.
        timerHandler.removeCallbacks(countDownRunnable); //停止倒计时
        elapsedHandler.removeCallbacks(elapsedRunnable); //正向计时
        super.onDestroy();
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode  ==  KeyEvent.KEYCODE_BACK) {
            // Consumes the back key so the activity closes only through the dialog's choices.
            confirmExit();
            return  true;
        }
        return  super.onKeyDown(keyCode, event);
    }
}
