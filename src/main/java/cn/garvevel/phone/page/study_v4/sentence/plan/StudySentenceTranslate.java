/*
 * Runs a sentence-translation drill in which the learner sees a translation and rebuilds the
 * original sentence by tapping shuffled word cards into blanks. loadTranslation fetches the first
 * sentence and showSentence shows it. checkAnswer then scores the assembled text. Its follow-up
 * button either calls requestNextSentence, whose result goes to showNextSentence, or calls
 * submitReport once the completed count reaches totalTask. QuestionAdapter keeps the sentence as a
 * list of maps for word, punctuation and space entries; each word's "input" and "code" keys record
 * which card filled it. AnswerAdapter keeps the cards with one placed flag each, and a
 * handler-driven counter adds the seconds spent on each sentence to the reported study time.
 */
package cn.garvevel.phone.page.study_v4.sentence.plan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.student_v4.StudentStudySetActivity;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.flowlayout.FlowLayoutManager;
import cn.garvevel.phone.ui.flowlayout.SpaceItemDecoration;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.SpanUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 句子智能翻译
 */
public class StudySentenceTranslate extends BaseActivity implements OnClickListener {

    private ImageButton backButton;

    private ImageView moreButton;

    private LoadDataLayout loadDataLayout;

    private TextView studyTimeView;

    private ProgressBar progressBar;

    private TextView translationView;

    private TextView indexView;

    private TextView countView;

    private RecyclerView questionRecycler;
    private QuestionAdapter questionAdapter;

    private AliFontIconView resultIcon;

    private AliFontIconView resetIcon;

    private LinearLayout answerLayout;

    private TextView answerView;

    private RecyclerView answerRecycler;
    private AnswerAdapter answerAdapter;

    private Button submitButton;

    /**
     * Shared font, applied to the hint panel, every card and every word blank.
     */
    private Typeface typeface;

    /**
     * Read from the launching intent. planId is sent with every request; lessonId and
     * studyCourseId are sent only with the report.
     */
    private String planId;
    private String lessonId;
    private String studyCourseId;

    /**
     * Server running totals for the plan (totalTask, completeTask, newTask, rightNum, wrongNum,
     * studyDuration, id, reportTitle). It is set only in showSentence from the first response, and
     * submitReport adds the local counts to these values.
     */
    private Map<String, Object> studyReport;

    /**
     * Server map for the sentence on screen. Keys read are sname (the answer text), translation,
     * taskId and currentNum; studyReport is read only on the first load.
     */
    private Map<String, Object> currentSentence = new HashMap<String, Object>();

    /**
     * Holds the server's zero-based index while the progress bar is set, then is incremented for
     * display. The incremented value is what requestNextSentence sends, so server index 0 shows as
     * 1 and requests "1" next.
     */
    private int currentNum = 0;

    private int totalTask = 0;

    /**
     * Seconds accumulated before the current sentence; elapsedSeconds is added at each sentence
     * switch and again when the report is built.
     */
    private int studyDurationSeconds = 0;
    /**
     * Set after a failed check. While true, card taps go through fillIfCorrect one word at a time
     * and filled blanks cannot be cleared. Only showNextSentence sets it back to false.
     */
    private boolean answeredWrong = false;

    /**
     * False from the moment a check runs until the next initWordState or sentence, so card and
     * blank taps are ignored while a result is shown.
     */
    private boolean canAnswer = true;

    /**
     * Sentences already scored, matched with List.contains (map equality), so a retried sentence
     * is recorded only once and its first result stands. Its size plus the server completeTask
     * decides when the plan is finished.
     */
    private List<Map<String, Object>> answeredSentences = new ArrayList<Map<String, Object>>();
    /**
     * One map per scored sentence: taskId, res (1 right, 0 wrong) and, for wrong answers, the
     * URL-encoded input. Serialized to JSON as reportContent.
     */
    private List<Map<String, Object>> answerRecords = new ArrayList<Map<String, Object>>();

    /**
     * Local right/wrong tallies added to the server rightNum and wrongNum in the report.
     */
    private int rightCount = 0;
    private int wrongCount = 0;

    /**
     * Seconds on the current sentence. Each reset puts it back to 1 and posts the first tick 1000
     * ms later.
     */
    private int elapsedSeconds = 1;

    /**
     * No-arg Handler bound to the looper of the thread that builds the activity, so timer ticks
     * run on that thread.
     */
    Handler handler = new Handler();

    /**
     * Self-rescheduling one-second tick. It stops posting itself once the counter passes 600, so a
     * single sentence adds at most 601 seconds.
     */
    Runnable timerTask = new Runnable() {
        public void run() {
            // 每隔1秒执行一次
            elapsedSeconds++;
            if (elapsedSeconds <= 600) {
                handler.postDelayed(timerTask, 1000);
            } else {
                handler.removeCallbacks(timerTask);
            }
        }
    };

    /**
     * 读取上一页传过来的参数
     */
    private void readIntentExtras() {
        // getStringExtra returns null for an extra that was not supplied, and that null is then
        // passed along as a request parameter.
        planId = getIntent().getStringExtra("planId");
        lessonId = getIntent().getStringExtra("lessonId");
        studyCourseId = getIntent().getStringExtra("studyCourseId");
    }

    /**
     * 为单词提示框创建RecyclerView
     */
    private void setupAnswerRecycler(String[] words) {
        // Runs only on the first sentence. Later sentences reuse the adapter through setWords, so
        // the spacing decoration is not stacked again.
        FlowLayoutManager manager = new FlowLayoutManager();
        answerRecycler = findViewById(R.id.mRecyclerViewAnswer);
        answerRecycler.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(this, 5.0F)));
        answerRecycler.setLayoutManager(manager);
        answerAdapter = new AnswerAdapter(words);
        answerRecycler.setAdapter(answerAdapter);
    }

    /**
     * 为题目框创建RecyclerView
     */
    private void setupQuestionRecycler(List<Map<String, Object>> sentenceList) {
        // Runs only on the first sentence; afterwards refreshQuestionWords swaps the list through
        // setSentences instead.
        FlowLayoutManager manager = new FlowLayoutManager();
        questionRecycler = findViewById(R.id.mRecyclerViewQuestion);
        questionRecycler.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(this, 2.0F)));
        questionRecycler.setLayoutManager(manager);
        questionAdapter = new QuestionAdapter(sentenceList);
        questionRecycler.setAdapter(questionAdapter);
    }

    /**
     * 展示新的句子
     */
    @SuppressWarnings("unchecked")
    private void showSentence(Map<String, Object> sentence) {
        // Handles only the first sentence from loadTranslation; later sentences go through
        // showNextSentence, which leaves studyReport and totalTask as set here.
        currentSentence = sentence;
        TextUtil.adjustTextSize("" + sentence.get("sname"), translationView);
        translationView.setText("" + currentSentence.get("translation"));
        studyReport = (Map<String, Object>) currentSentence.get("studyReport");

        // Numbers in the untyped response maps arrive as Double, so each is unboxed to double and
        // truncated to int. A missing key fails at the unboxing.
        currentNum = (int) ((double) (sentence.get("currentNum")));
        totalTask = (int) ((double) (studyReport.get("totalTask")));
        countView.setText("" + totalTask);
        // Integer percentage of the sentence being shown: currentNum 2 of totalTask 8 gives
        // 3*100/8 = 37. A totalTask of 0 would throw ArithmeticException.
        progressBar.setProgress(((currentNum + 1) * 100 / totalTask));

        // The server's formatted duration is shown briefly and then replaced below by the locally
        // formatted total.
        studyTimeView.setText(studyReport.get("studyDurationStr") + "");
        studyDurationSeconds = (int) ((double) (studyReport.get("studyDuration")));

        resetIcon.setVisibility(View.GONE);
        canAnswer = true;

        // On the first load the counter still holds its initial 1, so the displayed time is the
        // server duration plus one second.
        studyDurationSeconds += elapsedSeconds;
        studyTimeView.setText(DateUtils.formatDuration(studyDurationSeconds));
        // Removing before reposting keeps a single tick queued; the counter restarts at 1 for the
        // new sentence.
        handler.removeCallbacks(timerTask);
        elapsedSeconds = 1;
        handler.postDelayed(timerTask, 1000);

        // The question list is built from sname before the cards, and both use the same
        // space-separated split of the text.
        refreshQuestionWords(currentSentence.get("sname") + "");
        refreshAnswerWords(currentSentence.get("sname") + "");
        // Turns the zero-based server index into the number shown and later sent as the next
        // index.
        currentNum++;

        //当前题目
        indexView.setText(currentNum + "");
    }

    /**
     * 初始化标题栏
     */
    private void initTopBar() {
        backButton = findViewById(R.id.toBack);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back arrow follows the same confirm-then-submit path as the hardware back
                // key.
                showExitDialog();
            }
        });
        moreButton = findViewById(R.id.topMore);
        moreButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StudySentenceTranslate.this, StudentStudySetActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化Word的状态
     */
    private void initWordState() {
        // Runs after a wrong result has been recorded, returning to edit mode for the same
        // sentence. answeredWrong stays true, so the rewrite uses the word-by-word card check.
        canAnswer = true;
        questionAdapter.setTextColorRes(R.color.text_black);
        resultIcon.setVisibility(View.GONE);
        resultIcon.setText(R.string.right);
        resultIcon.setTextColor(getResources().getColor(R.color.green));
        submitButton.setText("确定");
        submitButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
        answerLayout.setVisibility(View.INVISIBLE);
        answerView.setText("");

        // Replaces the "重写" handler installed by checkAnswer, so the next tap checks the answer
        // again.
        submitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                checkAnswer();
            }
        });

        //题目恢复成非答案的，可输入样式
        questionAdapter.clearInputs();
        //单词区全部显示
        answerAdapter.clearAll();

        resetIcon.setVisibility(View.GONE);
    }


    /**
     * 刷新单词候选列表
     */
    private void refreshAnswerWords(String sentence) {
        // Each space-separated token passes through TextUtils2.addSynonyms and TextUtils2.shuffle.
        // The resulting array is the card list, and a card's index in it is the "code" later
        // stored in the blank it fills.
        String[] words = TextUtils2.shuffle(TextUtils2.addSynonyms(sentence.trim().split(" ")));
        if (answerRecycler == null) {
            setupAnswerRecycler(words);
        } else {
            answerAdapter.setWords(words);
            answerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新题目列表
     */
    private void refreshQuestionWords(String sentence) {
        // Each space-separated token is passed to splitPunctuation. A three-part result is taken
        // as leading punctuation, the word and trailing punctuation, and blank parts are skipped.
        // For example, if "Hello," splits into ["", "Hello", ","], it yields a word entry Hello
        // and a punctuation entry ",".
        String[] words = sentence.trim().split(" ");
        List<Map<String, Object>> sentenceList = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < words.length; i++) {
            List<String> parts = TextUtils2.splitPunctuation(words[i]);
            if (parts.size() == 3) {
                if (!TextUtils2.isBlank(parts.get(0))) {
                    Map<String, Object> m1 = new HashMap<String, Object>();
                    m1.put("name", parts.get(0));
                    m1.put("isPunctuate", true);
                    sentenceList.add(m1);
                }

                Map<String, Object> m2 = new HashMap<String, Object>();
                m2.put("name", parts.get(1));
                m2.put("input", "");
                m2.put("isWord", true);
                // The word entry is only added when its text is non-blank; "input" starts empty,
                // which marks the blank as unfilled.
                if (!TextUtils2.isBlank(parts.get(1))) sentenceList.add(m2);

                if (!TextUtils2.isBlank(parts.get(2))) {
                    Map<String, Object> m3 = new HashMap<String, Object>();
                    m3.put("name", parts.get(2));
                    m3.put("isPunctuate", true);
                    sentenceList.add(m3);
                }
            }

            // Every token, including the last, is followed by a space entry. A token that does not
            // split into three parts contributes only this space entry.
            Map<String, Object> mSpace = new HashMap<String, Object>();
            mSpace.put("name", "");
            mSpace.put("isSpace", true);
            sentenceList.add(mSpace);
        }

        // The first call creates the adapter; later calls swap its list and redraw.
        if (questionRecycler == null) {
            setupQuestionRecycler(sentenceList);
        } else {
            questionAdapter.setSentences(sentenceList);
            questionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 退出提示
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示：");
        builder.setMessage("您还未完成本次句子智能翻译的学习，是否确认退出？");
        builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Submits when at least one sentence has been scored; submitReport finishes the
                // activity on a successful response. With nothing scored it simply closes, and the
                // unscored current sentence is never sent.
                if (answeredSentences.size() > 0) {
                    submitReport();
                } else {
                    finish();
                }
            }
        });
        builder.setNegativeButton("继续学习", null);
        builder.show();
    }

    /**
     * 切换到下一个句子
     */
    private void showNextSentence(Map<String, Object> sentence) {
        // Takes the map from translateNext. studyReport and totalTask keep the values from the
        // first load.
        currentSentence = sentence;
        currentNum = (int) (double) sentence.get("currentNum");
        countView.setText("" + totalTask);
        progressBar.setProgress(((currentNum + 1) * 100 / totalTask));

        TextUtil.adjustTextSize(sentence.get("sname") + "", translationView);
        translationView.setText(currentSentence.get("translation") + "");

        // Repeats the reset done by initWordState and also clears answeredWrong. Blanks and card
        // flags start fresh because the lists are rebuilt below.
        canAnswer = true;
        resetIcon.setVisibility(View.GONE);
        questionAdapter.setTextColorRes(R.color.text_black);
        resultIcon.setVisibility(View.GONE);
        resultIcon.setText(R.string.right);
        resultIcon.setTextColor(getResources().getColor(R.color.green));
        submitButton.setText("确定");
        submitButton.setBackgroundResource(R.drawable.bg_btn_green_corner);

        answeredWrong = false;
        answerLayout.setVisibility(View.INVISIBLE);
        answerView.setText("");

        submitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                checkAnswer();
            }
        });

        // Time spent on the previous sentence is banked before the counter restarts at 1.
        studyDurationSeconds += elapsedSeconds;
        studyTimeView.setText(DateUtils.formatDuration(studyDurationSeconds));
        handler.removeCallbacks(timerTask);
        elapsedSeconds = 1;
        handler.postDelayed(timerTask, 1000);

        refreshQuestionWords(currentSentence.get("sname") + "");
        refreshAnswerWords(currentSentence.get("sname") + "");
        currentNum++;

        indexView.setText(currentNum + "");
    }

    /**
     * 检查填空答案是否正确
     */
    private void checkAnswer() {
        // getUserInput returns "" while any blank is empty, so the non-blank test means every
        // blank is filled.
        String userInput = questionAdapter.getUserInput().trim();
        if (!TextUtils2.isBlank(userInput)) {
            String trueSentence = ("" + currentSentence.get("sname")).trim();
            // The record is captured by the follow-up button listener; "res" is added only when
            // that button is tapped.
            final Map<String, Object> taskRecord = new HashMap<String, Object>();
            taskRecord.put("taskId", (int) ((double) (currentSentence.get("taskId"))));
            resetIcon.setVisibility(View.GONE);
            // Blocks card and blank taps until the follow-up tap resets the state.
            canAnswer = false;
            // Both sides pass through removeNonAlphanumeric before an exact equals, so only what
            // that leaves has to match.
            if (TextUtils2.removeNonAlphanumeric(userInput).equals(TextUtils2.removeNonAlphanumeric(trueSentence))) {
                resultIcon.setVisibility(View.VISIBLE);
                resultIcon.setText(R.string.right);
                resultIcon.setTextColor(getResources().getColor(R.color.green));
                questionAdapter.setTextColorRes(R.color.green);
                answerLayout.setVisibility(View.VISIBLE);
                answerView.setText("释义：" + currentSentence.get("translation"));

                // Counts only sentences scored before this one, because the current sentence is
                // added to answeredSentences in the tap handler below.
                if (((int) ((double) (studyReport.get("completeTask"))) + answeredSentences.size()) >= totalTask) {//完成所有任务
                    submitButton.setText("提交");
                } else {
                    submitButton.setText("下一句");
                }

                submitButton.setBackgroundResource(R.drawable.bg_btn_green_corner);

                submitButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The guard keeps a sentence that was first scored wrong from also being
                        // counted right after a correct rewrite.
                        if (!answeredSentences.contains(currentSentence)) {
                            taskRecord.put("res", 1);
                            rightCount++;

                            answerRecords.add(taskRecord);
                            answeredSentences.add(currentSentence);
                        }
                        // Re-evaluated after the current sentence is counted. With completeTask 3,
                        // two scored sentences and totalTask 5, the total reaches 5 and the report
                        // is submitted.
                        if (((int) ((double) (studyReport.get("completeTask"))) + answeredSentences.size()) >= totalTask) {//完成所有任务
                            submitReport();//提交报告
                        } else {
                            // currentNum was already incremented in the show step, so this sends
                            // the index of the following sentence.
                            requestNextSentence(currentNum + "");
                        }
                    }
                });
            } else {
                // Wrong branch: the rewrite mode is switched on now, but the result is recorded
                // only when "重写" is tapped.
                resultIcon.setVisibility(View.VISIBLE);
                resultIcon.setText(R.string.wrong_01);
                resultIcon.setTextColor(getResources().getColor(R.color.red));
                questionAdapter.setTextColorRes(R.color.red);

                answeredWrong = true;
                submitButton.setText("重写");
                submitButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);

                answerLayout.setVisibility(View.VISIBLE);
                // Shows the expected sentence with mismatched words in red, followed by the
                // translation.
                String answerStr = questionAdapter.getCorrectSentenceHtml().trim();
                answerView.setText(Html.fromHtml(answerStr));

                submitButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!answeredSentences.contains(currentSentence)) {
                            taskRecord.put("res", 0);
                            wrongCount++;

                            try {
                                // If encoding throws, the record is stored without an "input" key.
                                taskRecord.put("input", URLEncoder.encode(userInput, "UTF-8"));
                            } catch (UnsupportedEncodingException e) {

                            }
                            answerRecords.add(taskRecord);
                            answeredSentences.add(currentSentence);
                        }

                        // After recording, all blanks and cards are reset for the rewrite.
                        initWordState();
                    }
                });
            }
        } else {
            ToastUtils.showShortToast(this, "请先完成答题！");
        }
    }

    private void initView() {
        // A retry from the error or empty state reloads the first sentence from scratch.
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadTranslation();
            }
        });

        progressBar = findViewById(R.id.mProgressBar);
        translationView = (TextView) findViewById(R.id.translation);

        indexView = findViewById(R.id.selectCode);
        countView = findViewById(R.id.countCode);

        studyTimeView = findViewById(R.id.studyTime);

        resultIcon = findViewById(R.id.resultIcon);
        submitButton = findViewById(R.id.subOk);
        resetIcon = findViewById(R.id.toReset);

        answerLayout = findViewById(R.id.answerLay);
        answerView = findViewById(R.id.answer);

        // Until checkAnswer replaces it, the submit button goes through the activity's onClick,
        // which also calls checkAnswer.
        submitButton.setOnClickListener(this);
        resetIcon.setOnClickListener(this);

        typeface = SpanUtils.getTypeface(this);

        answerView.setTypeface(typeface);
    }


    /**
     * 提交报告
     */
    public void submitReport() {
        // Each report value is the server total adjusted by local progress. For example,
        // completeTask 3 with 2 scored sends 5, and newTask 4 with 2 scored sends 2.
        String id = (int) ((double) studyReport.get("id")) + "";
        String reportTotalTask = ((int) ((double) studyReport.get("totalTask"))) + "";
        String reportTitle = studyReport.get("reportTitle") + "";
        // Includes the seconds counted on the sentence still on screen.
        String studyDuration = (studyDurationSeconds + elapsedSeconds) + "";
        String completeTask = ((int) ((double) studyReport.get("completeTask")) + answeredSentences.size()) + "";
        String newTask = ((int) ((double) studyReport.get("newTask")) - answeredSentences.size()) + "";
        String rightNum = ((int) ((double) studyReport.get("rightNum")) + rightCount) + "";
        String wrongNum = ((int) ((double) studyReport.get("wrongNum")) + wrongCount) + "";
        // JSON array of the per-sentence records in the order they were scored.
        String reportContent = JsonUtil.toJson(answerRecords);
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studySentenceTest/saveReport")).tag(this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("id", id).params("lessonId", lessonId).params("studyCourseId", studyCourseId).params("studyPlanId", planId)
                .params("studyType", "4").params("totalTask", reportTotalTask)
                .params("reportTitle", reportTitle).params("studyDuration", studyDuration)
                .params("completeTask", completeTask).params("newTask", newTask)
                .params("rightNum", rightNum).params("wrongNum", wrongNum)
                .params("reportContent", reportContent)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> body = response.body();
                // Only code "0" counts as success; any other code shows the server message and
                // keeps the activity open.
                if ("0".equals(body.getCode())) {
                    Map<String, Object> reportMap = body.getData();
                    if (reportMap != null && reportMap.size() > 0) {
                        // isEnd equal to 1 opens the report page with the server's reportId;
                        // otherwise the activity just closes.
                        if (((int) ((double) reportMap.get("isEnd"))) == 1) {
                            //报告结束，跳转到报告页面
                            int reportId = (int) ((double) reportMap.get("reportId"));
                            Intent intent = new Intent(StudySentenceTranslate.this, StudySentenceTranslateReport.class);
                            intent.putExtra("lessonName", "" + studyReport.get("reportTitle"));
                            intent.putExtra("effectiveTime", studyDurationSeconds + elapsedSeconds);
                            intent.putExtra("totalTask", totalTask);
                            intent.putExtra("reportId", reportId);
                            startActivity(intent);

                        }
                        // The event is posted whenever the response data is non-empty, whether or
                        // not the report page was opened.
                        EventBusUtil.post(new EventBusEvent<>(35, ""));
                    }
                    // Runs for every success code, even when the data map is empty.
                    finish();
                } else {
                    ToastUtils.showShortToast(context, body.getMsg());
                }
            }
        });
    }

    /**
     * 加载智能翻译
     */
    public void loadTranslation() {
        // The loading layout shows LOADING until the response sets SUCCESS, EMPTY or ERROR;
        // network failures are passed to handleRequestError with this layout.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studySentenceTest/translate")).tag(this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE).params("planId", planId)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(loadDataLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> body = response.body();
                        if ("0".equals(body.getCode())) {
                            Map<String, Object> ssM = body.getData();
                            if (ssM != null && ssM.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                // The layout is switched to SUCCESS before showSentence reads the
                                // response map.
                                showSentence(ssM);
                            } else {
                                ToastUtils.showShortToast(context, "暂无学习任务!");
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            ToastUtils.showShortToast(context, body.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    /**
     * 获取下一个句子
     */
    public void requestNextSentence(String nextNum) {
        // nextNum is the display number of the sentence just answered, which equals the zero-based
        // index of the next one.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studySentenceTest/translateNext")).tag(this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE).params("planId", planId).params("currentNum", nextNum)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> body = response.body();
                        if ("0".equals(body.getCode())) {
                            Map<String, Object> sM = body.getData();
                            if (sM != null && sM.size() > 0) {
                                showNextSentence(sM);
                            } else {
                                // With no data the answered sentence stays on screen, still
                                // showing its result and follow-up button.
                                ToastUtils.showShortToast(context, "暂无学习任务!");
                            }
                        } else {
                            ToastUtils.showShortToast(context, body.getMsg());
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subOk:
                // Reached only while the button still has the listener from initView; checkAnswer
                // replaces it on its first successful run.
                checkAnswer();
                break;
            case R.id.toReset:
                // FastClickGuard drops rapid repeated taps on the reset icon.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                // Empties every blank and shows every card again; this branch does not check
                // canAnswer.
                questionAdapter.clearInputs();
                answerAdapter.clearAll();
                resetIcon.setVisibility(View.GONE);
                answerLayout.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_sentence_translate_v4);
        readIntentExtras();
        initTopBar();
        // Views must be bound before loadTranslation, since its callbacks write to them.
        initView();

        loadTranslation();
    }

    @Override
    protected void onDestroy() {
        // Stops the self-rescheduling tick so it does not keep posting after the activity is gone.
        handler.removeCallbacks(timerTask);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to the same exit dialog as the back arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 给提示框单词绑定数据的Adapter
     */
    class AnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * 标记书否已显示的答案
         */
        private boolean[] selectedFlags;
        /**
         * 单词列表
         */
        private String[] words;

        /**
         * 当前字体大小
         */
        private int textSize = 18;

        /**
         * The font size is chosen by TextUtil.calcTextSize from the card count; every card starts
         * unplaced.
         */
        public AnswerAdapter(String[] words) {
            super();
            this.words = words;
            selectedFlags = new boolean[words.length];
            for (int j = 0; j < selectedFlags.length; j++) {
                selectedFlags[j] = false;
            }
            textSize = TextUtil.calcTextSize(words.length);
        }

        /**
         * 1.清除所有
         */
        public void clearAll() {
            // Resets only the card flags; callers pair it with QuestionAdapter.clearInputs so the
            // blanks match.
            for (int j = 0; j < selectedFlags.length; j++) {
                selectedFlags[j] = false;
            }
            notifyDataSetChanged();
        }

        /**
         * 2.清除某个选中
         */
        public void clearSelected(int index) {
            // Shows the card at index again. The reset icon stays visible only while some card
            // is still placed.
            selectedFlags[index] = false;
            // index is the "code" stored in the blank by fillNext or fillIfCorrect.
            notifyDataSetChanged();
            resetIcon.setVisibility(View.GONE);
            for (boolean b : selectedFlags) {
                if (b) {
                    resetIcon.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        /**
         * 3.刷新词库
         */
        public void setWords(String[] words) {
            // Does not notify; refreshAnswerWords calls notifyDataSetChanged right after.
            this.words = words;
            selectedFlags = new boolean[words.length];
            for (int j = 0; j < selectedFlags.length; j++) {
                selectedFlags[j] = false;
            }

            textSize = TextUtil.calcTextSize(words.length);
        }


        @Override
        public int getItemCount() {
            return words.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            AnswerViewHolder answerViewHolder = (AnswerViewHolder) holder;
            final TextView letterView = answerViewHolder.letterView;
            letterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            //去除标点，只留单词
            List<String> parts = TextUtils2.splitPunctuation(words[position]);
            // Shows only the middle part from splitPunctuation, so punctuation attached to a token
            // never appears on a card.
            letterView.setText(parts.get(1));
            letterView.setTypeface(typeface);

            // Unplaced cards are tappable; placed ones are hidden and inert.
            if (!selectedFlags[position]) {
                letterView.setVisibility(View.VISIBLE);
                letterView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Taps are ignored while a check result is shown.
                        if (!canAnswer) {
                            return;
                        }
                        //判断题目是否还有未填的空
                        if (TextUtils2.isBlank(questionAdapter.getUserInput())) {
                            //未答错时直接填入
                            if (!answeredWrong) {
                                // Normal mode: the card is hidden and flagged, and its text and
                                // position go to fillNext, which writes into the first empty
                                // blank.
                                letterView.setVisibility(View.INVISIBLE);
                                //将已选择标记修改为true
                                selectedFlags[position] = true;
                                // Only this normal-mode path shows the reset icon; the rewrite
                                // path does not.
                                resetIcon.setVisibility(View.VISIBLE);

                                //题目列表开始填充
                                questionAdapter.fillNext(letterView.getText().toString(), position);
                            } else {
                                //答错后重写，逐个校验
                                String word = letterView.getText().toString();
                                //如果正确
                                if (questionAdapter.fillIfCorrect(word, position)) {
                                    // Rewrite mode: a matching card hides any hint and is placed
                                    // like a normal card.
                                    answerLayout.setVisibility(View.INVISIBLE);
                                    letterView.setVisibility(View.INVISIBLE);

                                    selectedFlags[position] = true;
                                    notifyDataSetChanged();
                                } else {
                                    // A non-matching card stays visible, and the hint shows the
                                    // answer with the next expected word in red.
                                    answerLayout.setVisibility(View.VISIBLE);
                                    String answerStr = questionAdapter.getCorrectAnswerHtml().trim();
                                    answerView.setText(Html.fromHtml(answerStr));
                                }
                            }

                        }
                    }
                });
            } else {
                // Listener is cleared because recycled views may still carry a listener from an
                // unplaced card.
                letterView.setVisibility(View.INVISIBLE);
                letterView.setOnClickListener(null);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AnswerViewHolder(View.inflate(StudySentenceTranslate.this, R.layout.study_phrase_exam_word_answer_item_v4, null));
        }


        /**
         * 文字提示框绑定数据的ViewHolder
         */
        class AnswerViewHolder extends RecyclerView.ViewHolder {
            /**
             * 展示提示词的letterView
             */
            private TextView letterView;

            public AnswerViewHolder(View itemView) {
                super(itemView);
                letterView = (TextView) itemView.findViewById(R.id.letter);
            }
        }
    }

    /**
     * 填空题目绑定数据adapter
     */
    class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Entries carry name plus one of isWord, isPunctuate or isSpace; word entries also carry
         * input and code. textColorRes tints every item at bind time, but punctuation is then
         * forced to black.
         */
        private List<Map<String, Object>> sentences;
        private int textColorRes = R.color.text_black;

        private int textSize = 18;

        /**
         * Font size is chosen by TextUtil.calcTextSize from the number of word entries only.
         */
        public QuestionAdapter(List<Map<String, Object>> sentences) {
            super();
            this.sentences = sentences;

            int count = 0;
            for (int i = 0; i < sentences.size(); i++) {
                Map<String, Object> data = sentences.get(i);
                if (data.get("isWord") == null ? false : ((boolean) data.get("isWord"))) {
                    count++;
                }
            }

            textSize = TextUtil.calcTextSize(count);
        }

        /**
         * 1.注入内容
         */
        public void fillNext(String content, int code) {
            // Fills the first empty word blank and stores the card index as "code". If no blank is
            // empty nothing changes, though card taps only reach here while one is.
            for (int i = 0; i < sentences.size(); i++) {
                Map<String, Object> data = sentences.get(i);
                if (data.get("isWord") == null ? false : ((boolean) data.get("isWord"))) {
                    if (TextUtils2.isBlank(data.get("input") + "")) {//判断当前input值是否为空
                        data.put("input", content);
                        data.put("code", code);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        /**
         * 仅当单词与第一个空位的正确单词一致时填入
         */
        public boolean fillIfCorrect(String word, int code) {
            // Compares the word with the first empty blank's expected name using exact,
            // case-sensitive equals. Returns true without filling when no blank is empty.
            for (int i = 0; i < sentences.size(); i++) {
                Map<String, Object> data = sentences.get(i);
                //是否为单词
                if (data.get("isWord") == null ? false : ((boolean) data.get("isWord"))) {
                    //判断当前input值是否为空
                    if (TextUtils2.isBlank(data.get("input") + "")) {
                        if ((data.get("name") + "").equals(word)) {
                            data.put("input", word);
                            data.put("code", code);
                            notifyDataSetChanged();
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
            // Reached only when every word blank is already filled.
            return true;
        }

        /**
         * 2.清除所有input
         */
        public void clearInputs() {
            // Clears code as well as input and redraws the cards, whose placed flags are reset
            // separately by clearAll.
            for (int i = 0; i < sentences.size(); i++) {
                Map<String, Object> data = sentences.get(i);
                if (data.get("isWord") == null ? false : ((boolean) data.get("isWord"))) {
                    data.put("input", "");
                    data.put("code", null);
                }
            }
            notifyDataSetChanged();
            answerAdapter.notifyDataSetChanged();
        }

        /**
         * 3.获取用户答案
         */
        public String getUserInput() {
            // Rebuilds the sentence from the entries. For entries Hello, ",", space, world, ".",
            // space with both blanks filled, it gives "Hello, world. ", which callers trim.
            String s = "";
            for (int i = 0; i < sentences.size(); i++) {
                Map<String, Object> m = sentences.get(i);
                if (m.get("isSpace") == null ? false : ((Boolean) m.get("isSpace"))) {
                    s += " ";
                } else if (m.get("isPunctuate") == null ? false : ((Boolean) m.get("isPunctuate"))) {
                    String name = m.get("name") + "";
                    s += name;
                } else if (m.get("isWord") == null ? false : ((Boolean) m.get("isWord"))) {
                    String input = m.get("input") + "";
                    if (TextUtils2.isBlank(input)) {
                        // Any empty blank makes the whole result "", which callers read as not
                        // finished.
                        return "";
                    }
                    s += input;
                }
            }

            return s;
        }

        /**
         * 4.获取正确答案
         */
        public String getCorrectAnswerHtml() {
            // Used in rewrite mode. Filled blanks show their input, and wrong ones appear in red
            // with a trailing space. The first empty blank shows its expected word in red and
            // later empty blanks show their expected words plainly, so the red word is the next
            // card to pick.
            String s = "正确答案：";
            boolean isFirst = true;
            for (int i = 0; i < sentences.size(); i++) {
                Map<String, Object> m = sentences.get(i);
                if (m.get("isSpace") == null ? false : ((Boolean) m.get("isSpace"))) {
                    s += " ";
                } else if (m.get("isPunctuate") == null ? false : ((Boolean) m.get("isPunctuate"))) {
                    String name = m.get("name") + "";
                    s += name;
                } else if (m.get("isWord") == null ? false : ((Boolean) m.get("isWord"))) {
                    String name = m.get("name") + "";
                    String input = m.get("input") + "";

                    if (!TextUtils2.isBlank(input)) {
                        if (name.equals(input)) {
                            s += input;
                        } else {
                            s += "<font color=\"red\">" + input + "</font> ";
                        }
                    } else {
                        if (isFirst) {
                            isFirst = false;
                            s += "<font color=\"red\">" + name + "</font> ";
                        } else {
                            s += name;
                        }
                    }
                }
            }
            return s;
        }

        /**
         * 5.获取正确句子，标出答错的单词
         */
        public String getCorrectSentenceHtml() {
            // Called from checkAnswer once every blank is filled. Correct words are shown as
            // typed, and wrong ones are replaced by the expected word in red. The translation is
            // appended after an HTML line break.
            String s = "正确句子：";
            for (int i = 0; i < sentences.size(); i++) {
                Map<String, Object> m = sentences.get(i);
                if (m.get("isSpace") == null ? false : ((Boolean) m.get("isSpace"))) {
                    s += " ";
                } else if (m.get("isPunctuate") == null ? false : ((Boolean) m.get("isPunctuate"))) {
                    String name = m.get("name") + "";
                    s += name;
                } else if (m.get("isWord") == null ? false : ((Boolean) m.get("isWord"))) {
                    String name = m.get("name") + "";
                    String input = m.get("input") + "";
                    if (!TextUtils2.isBlank(input)) {
                        if (name.equals(input)) {
                            s += input;
                        } else {
                            s += "<font color=\"red\">" + name + "</font> ";
                        }
                    } else {
                        // An empty blank contributes its empty input, so it adds nothing to the
                        // text.
                        s += input;
                    }
                }
            }
            s += "<br>释义：" + currentSentence.get("translation");

            return s;
        }

        /**
         * 6.设置文字颜色
         */
        public void setTextColorRes(int textColorRes) {
            // The colour applies to every item on the next bind, marking the whole answer green,
            // red or black.
            this.textColorRes = textColorRes;
            notifyDataSetChanged();
        }

        /**
         * 7.刷新句子
         */
        public void setSentences(List<Map<String, Object>> sentences) {
            // Unlike the constructor, this picks the size from fixed word-count thresholds: 35
            // words gives 16, 61 gives 14. It does not notify; refreshQuestionWords does.
            this.sentences = sentences;
            int count = 0;
            for (int i = 0; i < sentences.size(); i++) {
                Map<String, Object> data = sentences.get(i);
                if (data.get("isWord") == null ? false : ((boolean) data.get("isWord"))) {
                    count++;
                }
            }
            if (count > 60) {
                textSize = 14;
            } else if (count > 30) {
                textSize = 16;
            } else {
                textSize = 18;
            }
        }

        @Override
        public int getItemCount() {
            return sentences.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            QuestionViewHolder viewHolder = (QuestionViewHolder) holder;
            TextView letterView = viewHolder.letterView;
            // Colour and size are set before the type branch, because recycled views keep whatever
            // the last bind set.
            letterView.setTextColor(getResources().getColor(textColorRes));
            letterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            final Map<String, Object> data = sentences.get(position);
            String name = data.get("name") + "";
            // Space entries are hidden; the gaps between items come from the item decoration.
            if (data.get("isSpace") != null ? (Boolean) data.get("isSpace") : false) {
                letterView.setVisibility(View.GONE);
            } else if (data.get("isPunctuate") != null ? (Boolean) data.get("isPunctuate") : false) {
                letterView.setTextColor(getResources().getColor(R.color.text_black));
                letterView.setVisibility(View.VISIBLE);
                letterView.setBackgroundColor(getResources().getColor(R.color.transparent));
                letterView.setText(name);
                letterView.setOnClickListener(null);
            } else if (data.get("isWord") != null ? (Boolean) data.get("isWord") : false) {
                letterView.setVisibility(View.VISIBLE);
                letterView.setTypeface(typeface);
                letterView.setBackgroundResource(R.drawable.bg_edittext_line);
                String input = data.get("input") + "";

                // A filled blank can be tapped to return its card to the pool.
                if (!TextUtils2.isBlank(input)) {
                    letterView.setText(input);
                    letterView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Clearing is blocked in rewrite mode and while a result is shown.
                            if (answeredWrong) {
                                return;
                            }
                            if (!canAnswer) {
                                return;
                            }
                            new AlertDialog.Builder(StudySentenceTranslate.this)
                                    .setTitle("提示：")
                                    .setMessage("是否清除[" + input + "]？")
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Only input is cleared; the stored code is then
                                                    // read to unflag the matching card, which re-checks
                                                    // whether the reset icon stays.
                                                    data.put("input", "");
                                                    notifyDataSetChanged();
                                                    // code was stored as an Integer by fillNext or
                                                    // fillIfCorrect, so the cast unboxes it.
                                                    int code = (int) data.get("code");
                                                    answerAdapter.clearSelected(code);
                                                }
                                            }).setNegativeButton("取消", null).setCancelable(false)
                                    .show();
                        }
                    });
                } else {
                    letterView.setText("");
                    letterView.setOnClickListener(null);
                    // Gives an empty blank a minimum width of 20 dp so it still takes up space in
                    // the flow.
                    letterView.setMinWidth(StatusBarUtil.dp2px(StudySentenceTranslate.this, 20.0F));
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QuestionViewHolder(View.inflate(StudySentenceTranslate.this, R.layout.study_phrase_exam_word_question_item_v4, null));
        }

        /**
         * 填空题目ViewHolder
         */
        class QuestionViewHolder extends RecyclerView.ViewHolder {
            /**
             * 展示单词的文本组件
             */
            private TextView letterView;

            public QuestionViewHolder(View itemView) {
                super(itemView);
                letterView = (TextView) itemView.findViewById(R.id.letter);
            }
        }
    }

}
