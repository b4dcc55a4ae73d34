/*
 * Runs a phrase-rebuilding drill: the screen shows a translation, and the learner taps shuffled
 * word tiles to fill blank slots until the phrase is rebuilt. loadPhrase fetches the first phrase
 * together with the study report, and showPhrase or showNextPhrase then feed its pname to
 * updateQuestionWords (the slots) and updateAnswerWords (the tiles). checkAnswer compares the
 * typed phrase with pname and rebinds the OK button either to advance or submit, or to reset for
 * another try. The two inner adapters share the activity's canAnswer, answeredWrong, resetIcon and
 * typeface, and each calls the other. Results build up in answeredPhrases and answerRecords until
 * submitReport posts them added onto the server's report totals. A Handler timer counts the
 * seconds spent on each phrase and folds them into studyDuration whenever a new phrase appears.
 */
package cn.garvevel.phone.page.study_v4.phrase.plan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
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
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.SpanUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *短语智能翻译
 */
public class StudyPhraseTranslate extends BaseActivity implements OnClickListener {

    private ImageButton backButton;
    private ImageView moreButton;
    private LoadDataLayout loadDataLayout;
    private ProgressBar progressBar;
    private TextView translationView;
    private TextView selectCodeView;
    private TextView countView;
    private TextView studyTimeView;
    /**
     * Both recyclers stay null until the first phrase arrives; updateQuestionWords and
     * updateAnswerWords test for null to choose between building a recycler and swapping in data
     * for the existing adapter.
     */
    private RecyclerView questionRecycler, answerRecycler;
    private QuestionAdapter questionAdapter;
    private AnswerAdapter answerAdapter;
    private AliFontIconView resultIcon, resetIcon;
    private LinearLayout answerLayout;
    private TextView answerView;
    private Button okButton;
    private Typeface typeface;

    private String planId;
    private String lessonId;
    private String studyCourseId;
    /**
     * Server report totals (id, totalTask, completeTask, newTask, rightNum, wrongNum,
     * studyDuration, reportTitle). Only showPhrase assigns this, so every later phrase and the
     * final submit reuse the values from the first load.
     */
    private Map<String, Object> studyReport;

    /**
     * Phrase now on screen. answeredPhrases.contains checks it with HashMap equality, which
     * compares contents, so each phrase is recorded at most once.
     */
    private Map<String, Object> currentPhrase = new HashMap<>();

    /**
     * currentNum starts as the server's index of the shown phrase and is incremented after
     * display. It then serves both as the one-based number shown in selectCodeView and as the
     * index sent to translateNext.
     */
    private int currentNum = 0, totalTask = 0, studyDuration = 0;
    /**
     * answeredWrong is set by a wrong check and cleared only in showNextPhrase; while it is true,
     * tiles must be placed in order through tryFillWord and filled slots cannot be cleared.
     * canAnswer is false from a check until resetState or the next phrase, and it blocks tile
     * taps.
     */
    private boolean answeredWrong = false, canAnswer = true;

    /**
     * These lists grow together, one record per phrase, holding only the first result for that
     * phrase. The size of answeredPhrases is added to the server's completeTask to judge progress.
     */
    private List<Map<String, Object>> answeredPhrases = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> answerRecords = new ArrayList<>();
    /**
     * Counts for this session only; submitReport adds them to the server's rightNum and wrongNum.
     */
    private int rightCount = 0, wrongCount = 0;
    private int elapsedSeconds = 1; // 累计时长
    Handler handler = new Handler();
    /**
     * Ticks once a second. Since elapsedSeconds restarts at 1, it stops reposting once the value
     * reaches 601, so at most about ten minutes count toward any single phrase.
     */
    Runnable timerTask = new Runnable() {
        public void run() {
            elapsedSeconds++;
            if (elapsedSeconds <= 600) {
                handler.postDelayed(this, 1000);
            } else {
                handler.removeCallbacks(timerTask);
            }
        }
    };

    /**
     * planId is sent with every load request; lessonId and studyCourseId are used only by
     * submitReport.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        planId = intent.getStringExtra("planId");
        lessonId = intent.getStringExtra("lessonId");
        studyCourseId = intent.getStringExtra("studyCourseId");
    }

    /**
     * 答案列表初始化
     */
    private void initAnswerRecycler(String[] pwords) {
        // Runs only once, on the first phrase; adding the spacing decoration again on every phrase
        // would stack the spacing. Later phrases go through setPhraseWords instead.
        FlowLayoutManager layoutManager = new FlowLayoutManager();
        answerRecycler = findViewById(R.id.mRecyclerViewAnswer);
        answerRecycler.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(this, 5)));
        answerRecycler.setLayoutManager(layoutManager);
        answerAdapter = new AnswerAdapter(pwords);
        answerRecycler.setAdapter(answerAdapter);
    }

    /*
     *题目列表初始化
     */
    private void initQuestionRecycler(List<Map<String, Object>> phrases) {
        // Same one-time setup as the answer list, with 2dp spacing between slots.
        FlowLayoutManager layoutManager = new FlowLayoutManager();
        questionRecycler = findViewById(R.id.mRecyclerViewQuestion);
        questionRecycler.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(this, 2)));
        questionRecycler.setLayoutManager(layoutManager);
        questionAdapter = new QuestionAdapter(phrases);
        questionRecycler.setAdapter(questionAdapter);
    }

    /**
     * 首次显示短语数据
     */
    private void showPhrase(Map<String, Object> map) {
        // First-phrase path. Unlike showNextPhrase it reads studyReport, totalTask and the stored
        // study time, and it skips resetting the adapters' colours because they have not been
        // created yet.
        this.currentPhrase = map;
        this.translationView.setText(currentPhrase.get("translation") + "");
        studyReport = (Map<String, Object>) currentPhrase.get("studyReport");
        // Numbers in these maps arrive as Double, so each is unboxed and then narrowed to int. A
        // missing key fails on unboxing.
        this.currentNum = (int) (double) (Double) map.get("currentNum");
        this.totalTask = (int) (double) (Double) studyReport.get("totalTask");
        this.countView.setText(totalTask + "");
        // Progress is the percent of the shown phrase's one-based position. For example,
        // currentNum 0 with totalTask 10 gives 100*1/10 = 10. totalTask must be nonzero here.
        progressBar.setProgress(100 * (currentNum + 1) / totalTask);
        this.studyTimeView.setText(studyReport.get("studyDurationStr") + "");
        this.studyDuration = (int) (double) (Double) studyReport.get("studyDuration");
        resetIcon.setVisibility(View.GONE);
        canAnswer = true;

        // On the first load elapsedSeconds still holds its initial 1, so the displayed time is the
        // server duration plus one second. The timer then restarts for this phrase.
        this.studyDuration += this.elapsedSeconds;
        this.studyTimeView.setText(DateUtils.formatDuration(this.studyDuration));
        // Removing the pending tick before posting keeps only one timer chain running, so seconds
        // are not counted twice.
        handler.removeCallbacks(timerTask);
        this.elapsedSeconds = 1;
        handler.postDelayed(timerTask, 1000);

        // Both lists come from the same pname: the slots keep the original word order, and the
        // tiles are shuffled.
        updateQuestionWords(currentPhrase.get("pname") + "");
        updateAnswerWords(currentPhrase.get("pname") + "");

        // Incremented after the lists are built, so the displayed number is one-based and the
        // value is ready to send as the next index.
        currentNum++;
        this.selectCodeView.setText(currentNum + "");
    }

    /**
     * The back arrow opens the same confirm dialog as the hardware back key, and the more icon
     * opens the study settings screen.
     */
    private void initTopBar() {
        this.backButton = findViewById(R.id.toBack);
        this.backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                showExitDialog();
            }
        });
        moreButton = findViewById(R.id.topMore);
        moreButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                Intent studySetIntent = new Intent(StudyPhraseTranslate.this, StudentStudySetActivity.class);
                startActivity(studySetIntent);
            }
        });
    }

    /**
     * 重置状态
     */
    private void resetState() {
        // Called from the wrong-answer "重写" button. It restores the unanswered look and clears all
        // slots and tiles, but leaves answeredWrong set, so the retry runs in ordered mode.
        canAnswer = true;
        questionAdapter.setTextColorRes(R.color.text_black);
        resultIcon.setVisibility(View.GONE);
        resultIcon.setText(R.string.right);
        resultIcon.setTextColor(getResources().getColor(R.color.green));
        okButton.setText("确定");
        okButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
        answerLayout.setVisibility(View.INVISIBLE);
        answerView.setText("");
        // checkAnswer replaces the OK listener with its own, so the listener has to be set back to
        // checkAnswer here.
        okButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                checkAnswer();
            }
        });
        questionAdapter.clearInputs();
        answerAdapter.resetSelection();
        resetIcon.setVisibility(View.GONE);
    }

    private void updateAnswerWords(String pname) {
        // Tiles come from pname split on single spaces, run through TextUtils2.addSynonyms, and
        // then shuffled, so their order does not reveal the phrase. Each tile string still carries
        // its punctuation; binding displays only the middle part.
        String[] words = TextUtils2.shuffle(TextUtils2.addSynonyms(pname.trim().split(" ")));
        if (answerRecycler == null) {
            initAnswerRecycler(words);
        } else {
            answerAdapter.setPhraseWords(words);
            answerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a flat slot list: punctuation items (isPunctuate), word items (isWord, with an empty
     * input), and a space item after each token. If splitPunctuation("up.") gave ["", "up", "."],
     * the token would yield the word up, the punctuation ".", and then a space.
     */
    private void updateQuestionWords(String pname) {
        String[] names = pname.trim().split(" ");
        List<Map<String, Object>> nameList = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            List<String> splits = TextUtils2.splitPunctuation(name);
            // Only a three-part split adds items; any other result leaves just the trailing space
            // for that token.
            if (splits.size() == 3) {
                if (!TextUtils2.isBlank(splits.get(0))) {
                    Map<String, Object> punctBefore = new HashMap<>();
                    punctBefore.put("name", splits.get(0));
                    punctBefore.put("isPunctuate", true);
                    nameList.add(punctBefore);
                }
                Map<String, Object> word = new HashMap<>();
                word.put("name", splits.get(1));
                word.put("input", "");
                word.put("isWord", true);
                // A blank core part adds no word slot, so an empty slot never appears.
                if (!TextUtils2.isBlank(splits.get(1))) nameList.add(word);
                if (!TextUtils2.isBlank(splits.get(2))) {
                    Map<String, Object> punctAfter = new HashMap<>();
                    punctAfter.put("name", splits.get(2));
                    punctAfter.put("isPunctuate", true);
                    nameList.add(punctAfter);
                }
            }
            // 单词间的空格
            Map<String, Object> m_space = new HashMap<>();
            m_space.put("name", "");
            m_space.put("isSpace", true);
            nameList.add(m_space);
        }
        if (questionRecycler == null) {
            initQuestionRecycler(nameList);
        } else {
            questionAdapter.setPhrases(nameList);
            questionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 退出对话框显示
     */
    private void showExitDialog() {
        // Confirming submits a partial report if at least one phrase was answered; otherwise the
        // activity closes without a request. "继续学习" just dismisses the dialog.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("提示：");
        dialogBuilder.setMessage("您还未完成本次短语智能翻译的学习，是否确认退出？");
        dialogBuilder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (answeredPhrases.size() > 0) {
                    submitReport();
                } else {
                    finish();
                }
            }
        });
        dialogBuilder.setNegativeButton("继续学习", null);
        dialogBuilder.show();
    }

    /**
     * 显示短语数据
     */
    private void showNextPhrase(Map<String, Object> map) {
        // Only the phrase data and currentNum come from this response; totalTask and studyReport
        // remain from the first load. Unlike resetState, this clears answeredWrong, so the new
        // phrase starts in free mode.
        this.currentPhrase = map;
        this.currentNum = (int) (double) (Double) map.get("currentNum");

        countView.setText(totalTask + "");
        progressBar.setProgress(100 * (currentNum + 1) / totalTask);

        this.translationView.setText(currentPhrase.get("translation") + "");
        canAnswer = true;
        resetIcon.setVisibility(View.GONE);
        questionAdapter.setTextColorRes(R.color.text_black);
        resultIcon.setVisibility(View.GONE);
        resultIcon.setText(R.string.right);
        resultIcon.setTextColor(getResources().getColor(R.color.green));
        okButton.setText("确定");
        okButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
        answeredWrong = false;
        answerLayout.setVisibility(View.INVISIBLE);
        answerView.setText("");
        okButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                checkAnswer();
            }
        });

        // Adds the seconds spent on the previous phrase to the running total before the timer
        // restarts at 1.
        this.studyDuration += this.elapsedSeconds;
        this.studyTimeView.setText(DateUtils.formatDuration(this.studyDuration));
        handler.removeCallbacks(timerTask);
        this.elapsedSeconds = 1;
        handler.postDelayed(timerTask, 1000);

        updateQuestionWords(currentPhrase.get("pname") + "");
        updateAnswerWords(currentPhrase.get("pname") + "");

        currentNum++;
        this.selectCodeView.setText(currentNum + "");
    }

    private void checkAnswer() {
        // getTypedAnswer returns an empty string if any slot is empty, so a blank result means the
        // phrase is incomplete.
        String input = questionAdapter.getTypedAnswer().trim();
        if (!TextUtils2.isBlank(input)) {
            String pname = (currentPhrase.get("pname") + "").trim();
            // 保存答题记录
            final Map<String, Object> record = new HashMap<>();
            // A new record is built on each check, but the OK handlers store it only for the first
            // result of a phrase.
            record.put("taskId", (int) (double) (Double) currentPhrase.get("taskId"));
            resetIcon.setVisibility(View.GONE);
            canAnswer = false;
            // Both strings go through TextUtils2.removeNonAlphanumeric before an exact equals.
            if(TextUtils2.removeNonAlphanumeric(input).equals(TextUtils2.removeNonAlphanumeric(pname))) {
                resultIcon.setVisibility(View.VISIBLE);
                resultIcon.setText(R.string.right);
                resultIcon.setTextColor(getResources().getColor(R.color.green));
                questionAdapter.setTextColorRes(R.color.green);
                answerLayout.setVisibility(View.VISIBLE);
                answerView.setText("释义：" + currentPhrase.get("translation"));
                int completeTask = (int) (double) (Double) studyReport.get("completeTask");
                // This label is chosen before the current phrase is added to answeredPhrases. The
                // click handler recounts after adding it; for example, completeTask 8, one phrase
                // answered earlier and totalTask 10 gives 9 for the label but 10 on click, which
                // leads to submitReport.
                if (completeTask + answeredPhrases.size() >= totalTask) {
                    okButton.setText("提交");
                } else {
                    okButton.setText("下一个");
                }
                okButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
                okButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        // If a wrong attempt already recorded this phrase, the later correct retry
                        // adds nothing: the record stays at res 0 and rightCount is unchanged.
                        if (!answeredPhrases.contains(currentPhrase)) {
                            record.put("res", 1);
                            rightCount++;
                            answerRecords.add(record);
                            answeredPhrases.add(currentPhrase);
                        }
                        int completeTask = (int) (double) (Double) studyReport.get("completeTask");
                        if (completeTask + answeredPhrases.size() >= totalTask) {
                            submitReport();
                        } else {
                            // currentNum is already one past the shown index, so it names the next
                            // phrase.
                            loadNextPhrase(currentNum + "");
                        }
                    }
                });
            } else {
                resultIcon.setVisibility(View.VISIBLE);
                resultIcon.setText(R.string.wrong_01);
                resultIcon.setTextColor(getResources().getColor(R.color.red));
                questionAdapter.setTextColorRes(R.color.red);
                // From here until the next phrase, tiles must be placed in order and filled slots
                // cannot be cleared.
                answeredWrong = true;
                okButton.setText("重写");
                okButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
                answerLayout.setVisibility(View.VISIBLE);
                // This is built before any reset while every slot is still filled, so the
                // misplaced words can be marked in red.
                String answer = questionAdapter.getCorrectHtml().trim();
                answerView.setText(Html.fromHtml(answer));
                okButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        // Records the wrong result once per phrase, with the typed input
                        // URL-encoded, then clears the board for a retry.
                        if (!answeredPhrases.contains(currentPhrase)) {
                            record.put("res", 0);
                            wrongCount++;
                            // UTF-8 is a charset every Java platform must support, so the catch is
                            // not expected to run. The record is added either way.
                            try {
                                record.put("input", URLEncoder.encode(input, "UTF-8"));
                            } catch (UnsupportedEncodingException e) {

                            }
                            answerRecords.add(record);
                            answeredPhrases.add(currentPhrase);
                        }
                        resetState();
                    }
                });
            }
        } else {
            // Reached when any slot is still empty.
            ToastUtils.showShortToast(this, "请先完成答题！");
        }
    }

    /**
     * okButton and resetIcon start out routed to the activity's onClick. checkAnswer later gives
     * okButton its own inline listeners, and the load layout's retry calls loadPhrase again.
     */
    private void initView() {
        this.loadDataLayout = findViewById(R.id.mLoadDataLayout);
        this.loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadPhrase();
            }
        });
        this.progressBar = findViewById(R.id.mProgressBar);
        this.translationView = findViewById(R.id.translation);
        this.selectCodeView = findViewById(R.id.selectCode);
        this.countView = findViewById(R.id.countCode);
        this.studyTimeView = findViewById(R.id.studyTime);
        this.resultIcon = findViewById(R.id.resultIcon);
        this.okButton = findViewById(R.id.subOk);
        this.resetIcon = findViewById(R.id.toReset);
        this.answerLayout = findViewById(R.id.answerLay);
        this.answerView = findViewById(R.id.answer);

        this.okButton.setOnClickListener(this);
        this.resetIcon.setOnClickListener(this);

        // This typeface is shared with the answer text and with every slot and tile in both
        // adapters.
        this.typeface = SpanUtils.getTypeface(this);
        this.answerView.setTypeface(typeface);
    }

    /**
     * 提交最终报告
     */
    public void submitReport() {
        // Each total is the server's value plus this session's contribution. For example,
        // completeTask 5 and newTask 7 with 3 phrases answered here gives completeTask 8 and
        // newTask 4. The duration also includes the current phrase's elapsedSeconds, which has not
        // yet been folded in.
        String reportId = (int) (double) (Double) studyReport.get("id") + "";
        String lessonId = this.lessonId;
        String studyPlanId = this.planId;
        String totalTask = (int) (double) (Double) studyReport.get("totalTask") + "";
        String title = studyReport.get("reportTitle") + "";
        String duration = (studyDuration + elapsedSeconds) + "";
        String completeTask = ((int) (double) (Double) studyReport.get("completeTask") + answeredPhrases.size()) + "";
        String newTask = ((int) (double) (Double) studyReport.get("newTask") - answeredPhrases.size()) + "";
        String rightNum = ((int) (double) (Double) studyReport.get("rightNum") + rightCount) + "";
        String wrongNum = ((int) (double) (Double) studyReport.get("wrongNum") + wrongCount) + "";
        // One JSON entry per answered phrase, with taskId, res and, for wrong answers, the encoded
        // input.
        String json = JsonUtil.toJson(answerRecords);
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyPhraseTest/saveReport")).tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE).params("id", reportId)
                .params("lessonId", lessonId).params("studyCourseId", studyCourseId)
                .params("studyPlanId", studyPlanId).params("studyType", "6")
                .params("totalTask", totalTask).params("reportTitle", title).params("studyDuration", duration).params("completeTask", completeTask)
                .params("newTask", newTask).params("rightNum", rightNum).params("wrongNum", wrongNum).params("reportContent", json)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(StudyPhraseTranslate.this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // Passing null leaves no load layout to switch to an error state.
                        handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        String code = resp.getCode();
                        // Only code "0" counts as success; any other code shows the server message
                        // and keeps the activity open.
                        if ("0".equals(code)) {
                            Map<String, Object> map = resp.getData();
                            if (map != null && map.size() > 0) {
                                // 学习完成,跳转报告
                                int isEnd = (int) (double) (Double) map.get("isEnd");
                                if (isEnd == 1) {
                                    int reportId = (int) (double) (Double) map.get("reportId");
                                    Intent intent = new Intent(StudyPhraseTranslate.this, StudyPhraseTranslateReport.class);
                                    intent.putExtra("lessonName", "" + studyReport.get("reportTitle"));
                                    intent.putExtra("effectiveTime", (studyDuration + elapsedSeconds));
                                    // The qualified this picks the int field, not the String local
                                    // of the same name declared above.
                                    intent.putExtra("totalTask", StudyPhraseTranslate.this.totalTask);
                                    intent.putExtra("reportId", reportId);
                                    startActivity(intent);
                                }
                                EventBusUtil.post(new EventBusEvent<String>(33, ""));
                            }
                            finish();
                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                        }
                    }
                });
    }

    /*
     * 加载数据
     */
    public void loadPhrase() {
        // First load: it moves the load layout from LOADING to SUCCESS, EMPTY or ERROR, and the
        // layout's retry calls this method again.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyPhraseTest/translate")).tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE).params("planId", planId)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(StudyPhraseTranslate.this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(loadDataLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        String code = resp.getCode();
                        if ("0".equals(code)) {
                            Map<String, Object> map = resp.getData();
                            if (map != null && map.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                showPhrase(map);
                            } else {
                                ToastUtils.showShortToast(context, "暂无学习任务!");
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    /*
     * 加载下一个短语数据
     */
    public void loadNextPhrase(String currentNum) {
        // On empty data or an error code this only shows a toast. The OK button keeps its advance
        // listener, so another tap repeats the request.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyPhraseTest/translateNext")).tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE).params("planId", planId).params("currentNum", currentNum)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(StudyPhraseTranslate.this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        String code = resp.getCode();
                        if ("0".equals(code)) {
                            Map<String, Object> map = resp.getData();
                            if (map != null && map.size() > 0) {
                                showNextPhrase(map);
                            } else {
                                ToastUtils.showShortToast(context, "暂无学习任务!");
                            }
                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                        }
                    }
                });
    }

    // 点击事件
    @Override
    public void onClick(View view) {
        // subOk reaches here only until checkAnswer rebinds the button. toReset clears all slots
        // and tiles, with a guard against rapid repeat taps.
        switch (view.getId()) {
            case R.id.subOk:
                checkAnswer();
                break;
            case R.id.toReset:
                if (FastClickGuard.isFastClick()) return;
                questionAdapter.clearInputs();
                answerAdapter.resetSelection();
                resetIcon.setVisibility(View.GONE);
                answerLayout.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Views must be found before loadPhrase, because its callbacks write into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_phrase_translate_v4);
        readIntentExtras();
        initTopBar();
        initView();
        loadPhrase();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so no tick is posted after destruction, and releases the shared
        // AudioPlayer.
        handler.removeCallbacks(timerTask);
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is intercepted so that leaving always goes through the confirm dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the slot list. Slot maps are changed in place: "input" holds the placed word and
     * "code" holds the index of the tile it came from, which lets a cleared slot give its tile
     * back.
     */
    class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Map<String, Object>> phrases;
        private int textColor = R.color.text_black;

        public QuestionAdapter(List<Map<String, Object>> nameList) {
            this.phrases = nameList;
        }

        /**
         * 只能一个接一个地填入单词
         */
        public boolean tryFillWord(String name, int pos) {
            // Ordered fill: it finds the first empty word slot and fills it only if the word
            // equals that slot's name; a mismatch returns false. For slots look (filled) and up,
            // tapping "up" fills and tapping "down" returns false. It returns true when no slot is
            // empty.
            for (int i = 0; i < this.phrases.size(); i++) {
                Map<String, Object> map = this.phrases.get(i);
                boolean isWord = map.get("isWord") == null ? false : (boolean) map.get("isWord");
                if (isWord) {
                    if (TextUtils2.isBlank(map.get("input") + "")) {
                        String original = map.get("name") + "";
                        if (original.equals(name)) {
                            map.put("input", name);
                            map.put("code", pos);
                            notifyDataSetChanged();
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
            return true;
        }

        /**
         * 清除输入框
         */
        public void clearInputs() {
            // Resets every word slot's input and tile link. It also redraws the answer list, but
            // un-hiding the tiles is left to resetSelection.
            for (int i = 0; i < this.phrases.size(); i++) {
                Map<String, Object> map = this.phrases.get(i);
                boolean isWord = map.get("isWord") == null ? false : (boolean) map.get("isWord");
                if (isWord) {
                    map.put("input", "");
                    map.put("code", null);
                }
            }
            notifyDataSetChanged();
            answerAdapter.notifyDataSetChanged();
        }

        /**
         * 返回用户输入的短语
         */
        public String getTypedAnswer() {
            // Joins slots in order: space items add " ", punctuation adds its text, and words add
            // their input. Slots look, space, up, space give "look up ". Any empty word slot makes
            // the result "".
            String answer = "";
            for (int i = 0; i < this.phrases.size(); i++) {
                Map<String, Object> map = this.phrases.get(i);
                boolean isSpace = map.get("isSpace") == null ? false : (boolean) map.get("isSpace");
                if (isSpace) {
                    answer += " ";
                } else {
                    boolean isPunctuate = map.get("isPunctuate") == null ? false : (boolean) map.get("isPunctuate");
                    if (isPunctuate) {
                        String name = map.get("name") + "";
                        answer += name;
                    } else {
                        boolean isWord = map.get("isWord") == null ? false : (boolean) map.get("isWord");
                        if (isWord) {
                            String input = map.get("input") + "";
                            if (TextUtils2.isBlank(input)) {
                                return "";
                            } else {
                                answer += input;
                            }
                        }
                    }
                }
            }
            return answer;
        }

        /**
         * 返回正确答案
         */
        public String getCorrectHtml() {
            // Each mismatched word shows the correct name in red followed by an extra space, and
            // empty slots add nothing. The translation is appended on a new line.
            String answer = "正确短语：";
            for (int i = 0; i < this.phrases.size(); i++) {
                Map<String, Object> map = this.phrases.get(i);
                boolean isSpace = map.get("isSpace") == null ? false : (boolean) map.get("isSpace");
                if (isSpace) {
                    answer += " ";
                } else {
                    boolean isPunctuate = map.get("isPunctuate") == null ? false : (boolean) map.get("isPunctuate");
                    if (isPunctuate) {
                        String name = map.get("name") + "";
                        answer += name;
                    } else {
                        boolean isWord = map.get("isWord") == null ? false : (boolean) map.get("isWord");
                        if (isWord) {
                            String name = map.get("name") + "";
                            String input = map.get("input") + "";
                            if (!TextUtils2.isBlank(input)) {
                                if (name.equals(input)) {
                                    answer += input;
                                } else {
                                    answer += "<font color=\"red\">" + name + "</font> ";
                                }
                            } else {
                                answer += input;
                            }
                        }
                    }
                }
            }
            answer += "<br>释义：" + currentPhrase.get("translation");
            return answer;
        }

        /**
         * 返回提示答案，错误输入和第一个未填单词标红
         */
        public String getAnswerHtml() {
            // Hint for ordered mode: wrong inputs are shown in red, and only the first empty slot
            // reveals its correct word in red. Later empty slots show their words plainly, for
            // example look, then red up, then to.
            String answer = "正确答案：";
            boolean answered = true;
            for (int i = 0; i < this.phrases.size(); i++) {
                Map<String, Object> map = this.phrases.get(i);
                boolean isSpace = map.get("isSpace") == null ? false : (boolean) map.get("isSpace");
                if (isSpace) {
                    answer += " ";
                } else {
                    boolean isPunctuate = map.get("isPunctuate") == null ? false : (boolean) map.get("isPunctuate");
                    if (isPunctuate) {
                        String name = map.get("name") + "";
                        answer += name;
                    } else {
                        boolean isWord = map.get("isWord") == null ? false : (boolean) map.get("isWord");
                        if (isWord) {
                            String name = map.get("name") + "";
                            String input = map.get("input") + "";
                            if (!TextUtils2.isBlank(input)) {
                                if (name.equals(input)) {
                                    answer += input;
                                } else {
                                    answer += "<font color=\"red\">" + input + "</font> ";
                                }
                            } else {
                                if (answered) {
                                    answer += "<font color=\"red\">" + name + "</font> ";
                                    answered = false;
                                } else {
                                    // 只显示一个错误单词
                                    answer += name;
                                }
                            }
                        }
                    }
                }
            }
            return answer;
        }

        /**
         * Free-mode fill: the tile goes into the first empty word slot whether or not it matches,
         * and its index is stored in "code".
         */
        public void fillFirstEmpty(String s, int pos) {
            for (int i = 0; i < this.phrases.size(); i++) {
                Map<String, Object> map = this.phrases.get(i);
                boolean isWord = map.get("isWord") == null ? false : (boolean) map.get("isWord");
                if (isWord) {
                    if (TextUtils2.isBlank(map.get("input") + "")) {
                        map.put("input", s);
                        map.put("code", pos);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        /**
         * Takes a colour resource id and applies it to every item on the next bind; punctuation
         * overrides it with black.
         */
        public void setTextColorRes(int color) {
            this.textColor = color;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return phrases.size();
        }

        class QuestionHolder extends RecyclerView.ViewHolder {

            private TextView letterView;

            public QuestionHolder(View itemView) {
                super(itemView);
                letterView = itemView.findViewById(R.id.letter);
            }
        }

        /**
         * Callers must call notifyDataSetChanged afterwards.
         */
        public void setPhrases(List<Map<String, Object>> phrases) {
            this.phrases = phrases;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            QuestionHolder viewHolder = (QuestionHolder) holder;
            TextView letterView = viewHolder.letterView;
            // The colour is set before the item type is checked, so the punctuation branch can
            // override it.
            letterView.setTextColor(getResources().getColor(this.textColor));
            final Map<String, Object> map = this.phrases.get(position);
            final String name = map.get("name") + "";
            boolean isSpace = map.get("isSpace") == null ? false : (boolean) map.get("isSpace");
            if (isSpace) {
                // Space items are hidden; they exist only to put spaces into the joined strings.
                letterView.setVisibility(View.GONE);
            } else {
                boolean isPunctuate = map.get("isPunctuate") == null ? false : (boolean) map.get("isPunctuate");
                if (isPunctuate) {
                    letterView.setTextColor(getResources().getColor(R.color.text_black));
                    letterView.setVisibility(View.VISIBLE);
                    letterView.setBackgroundColor(getResources().getColor(R.color.transparent));
                    letterView.setText(name);
                    letterView.setOnClickListener(null);
                } else {
                    boolean isWord = map.get("isWord") == null ? false : (boolean) map.get("isWord");
                    if (isWord) {
                        letterView.setVisibility(View.VISIBLE);
                        letterView.setTypeface(typeface);
                        letterView.setBackgroundResource(R.drawable.bg_edittext_line);
                        final String input = map.get("input") + "";
                        if (!TextUtils2.isBlank(input)) {
                            letterView.setText(input);
                            letterView.setOnClickListener(new OnClickListener() {
                                public void onClick(final View view) {
                                    // A filled slot can be cleared only in free mode and before
                                    // the answer is checked.
                                    if (!answeredWrong && canAnswer) {
                                        new AlertDialog.Builder(StudyPhraseTranslate.this)
                                                .setTitle("提示：").setMessage("是否清除[" + input + "]？")
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface arg0, int whichButton) {
                                                        // Clearing the slot and then unselecting the tile by
                                                        // its stored index makes the tile visible again.
                                                        map.put("input", "");
                                                        notifyDataSetChanged();
                                                        int code = (int) (map.get("code"));
                                                        answerAdapter.unselectWord(code);
                                                    }
                                                })
                                                .setNegativeButton("取消", null)
                                                .setCancelable(false).
                                                show();
                                    }
                                }
                            });
                        } else {
                            letterView.setText("");
                            letterView.setOnClickListener(null);
                            // An empty slot gets a 20dp minimum width so its underline stays
                            // visible.
                            letterView.setMinWidth(StatusBarUtil.dp2px(StudyPhraseTranslate.this, 20));
                        }
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
            return new QuestionHolder(View.inflate(StudyPhraseTranslate.this, R.layout.study_phrase_exam_word_question_item_v4, null));
        }

    }

    /**
     * 答案列表适配器
     */
    class AnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Parallel arrays: selected[i] is true while tile i sits in a slot.
         */
        private String[] phraseWords;
        private boolean[] selected;

        public AnswerAdapter(String[] phraseWords) {
            this.phraseWords = phraseWords;
            this.selected = new boolean[phraseWords.length];
            for (int i = 0; i < selected.length; i++) {
                selected[i] = false;
            }
        }

        public void resetSelection() {
            for (int i = 0; i < selected.length; i++) {
                selected[i] = false;
            }
            notifyDataSetChanged();
        }

        /**
         * 取消单词选中
         */
        public void unselectWord(int pos) {
            // After one tile is freed, the reset icon stays visible only while some other tile is
            // still placed.
            selected[pos] = false;
            notifyDataSetChanged();
            resetIcon.setVisibility(View.GONE);
            for (int i = 0; i < selected.length; i++) {
                if (selected[i]) {
                    resetIcon.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        /**
         * Replaces the tiles and clears every selection; callers must notify.
         */
        public void setPhraseWords(String[] phraseWords) {
            this.phraseWords = phraseWords;
            this.selected = new boolean[phraseWords.length];
            for (int i = 0; i < selected.length; i++) {
                selected[i] = false;
            }
        }

        @Override
        public int getItemCount() {
            return phraseWords.length;
        }

        class AnswerHolder extends RecyclerView.ViewHolder {

            private TextView letterView;

            public AnswerHolder(View itemView) {
                super(itemView);
                letterView = itemView.findViewById(R.id.letter);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            AnswerHolder viewHolder = (AnswerHolder) holder;
            final TextView letterView = viewHolder.letterView;
            // Shows only the middle part of the split, without surrounding punctuation, so it
            // matches the slot names tryFillWord compares against.
            letterView.setText(TextUtils2.splitPunctuation(phraseWords[position]).get(1));
            letterView.setTypeface(typeface);
            if (!selected[position]) {
                letterView.setVisibility(View.VISIBLE);
                letterView.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        // Taps are ignored once the answer has been checked.
                        if (!canAnswer) return;
                        String input = questionAdapter.getTypedAnswer();
                        // Acts only while some slot is still empty, because getTypedAnswer returns
                        // "" until every slot is filled.
                        if (TextUtils2.isBlank(input)) {
                            // Free mode places any tile; after a wrong answer, only the correct
                            // next word is accepted.
                            if (!answeredWrong) {
                                letterView.setVisibility(View.INVISIBLE);
                                selected[position] = true;
                                resetIcon.setVisibility(View.VISIBLE);
                                questionAdapter.fillFirstEmpty(letterView.getText().toString(), position);
                            } else {
                                // 输入框输入出错
                                String word = letterView.getText().toString();
                                boolean match = questionAdapter.tryFillWord(word, position);
                                if (match) {
                                    answerLayout.setVisibility(View.INVISIBLE);
                                    letterView.setVisibility(View.INVISIBLE);
                                    selected[position] = true;
                                    notifyDataSetChanged();
                                } else {
                                    // A wrong tile stays visible, and the hint shows the first
                                    // missing word in red.
                                    answerLayout.setVisibility(View.VISIBLE);
                                    String answer = questionAdapter.getAnswerHtml().trim();
                                    answerView.setText(Html.fromHtml(answer));
                                }
                            }
                        }
                    }
                });
            } else {
                // INVISIBLE instead of GONE keeps each placed tile's space, so the remaining tiles
                // do not shift.
                letterView.setVisibility(View.INVISIBLE);
                letterView.setOnClickListener(null);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
            return new AnswerHolder(View.inflate(StudyPhraseTranslate.this, R.layout.study_phrase_exam_word_answer_item_v4, null));
        }

    }

}
