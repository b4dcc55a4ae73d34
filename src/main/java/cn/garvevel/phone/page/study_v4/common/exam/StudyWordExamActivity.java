/*
 * Runs a timed spelling test. loadExam posts the plan id and study mode to the before or after
 * endpoint. startExam then builds one answer record per word and starts a one-second countdown.
 * showCurrentWord steps through the words, and the user builds each answer by tapping scrambled
 * letter tiles. Each answer is checked against the word's "wname" and stored in answerList.
 * submitExam posts that list as JSON, together with the elapsed seconds and user session ids, and
 * on success broadcasts an event and closes the page. The timer, the back key and the back button
 * all read and change the same shared state: currentIndex, answerList and the two second counters.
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
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import session.UserSession;
import com.lzy.okgo.model.Response;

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

/**
 * 单词学前/学后测试（拼写），pager_type 0 学前、1 学后；思维模式（2、3）用 StudyWordExamSiweiActivity
 */
public class StudyWordExamActivity extends BaseActivity {

    private LoadDataLayout loadDataLayout;
    private TextView countDownView, questionCodeView, questionView;
    private ProgressBar progressBar;
    private EditText answerInput;
    private AliFontIconView resetButton;
    private Button nextButton;
    private RecyclerView letterList;
    /**
     * Created on the first call to showLetters and reused for every later word.
     */
    private LetterAdapter letterAdapter;
    /**
     * Shared by the answer box and every letter tile so they render alike.
     */
    private Typeface typeface;

    /**
     * Comes from the intent. Its numeric values are read as Double, hence the (int) (double) casts
     * wherever an id is sent.
     */
    private Map<String, Object> planInfo;
    private int pagerType = 0;
    private int studyMode = 0;
    private String studyCourseId;
    private String examScope = "";
    private List<Map<String, Object>> wordList = new ArrayList<>();
    /**
     * Parallel to wordList, one map per word at the same index. Each holds "wid", then "res" (1
     * right, 0 wrong) once answered, and "input" holding the typed text for wrong answers only.
     */
    private List<Map<String, Object>> answerList = new ArrayList<>();
    private int currentIndex = 0;

    /**
     * Set from the server's examDuration and counted down once per tick.
     */
    private int remainingSeconds = 0;
    /**
     * Starts at 1, rises once per tick and is sent as actualDuration.
     */
    private int elapsedSeconds = 1;
    Handler timerHandler = new Handler();
    /**
     * Each tick moves both counters and reschedules itself while remainingSeconds is still 0 or
     * more. The first tick that goes below zero ends the test. Example: examDuration 60 shows 59
     * down to 0 over 60 ticks, and the 61st tick reaches -1, with elapsedSeconds at 62.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            remainingSeconds--;
            if (remainingSeconds >= 0) {
                countDownView.setText(DateUtils.formatDuration(remainingSeconds));
                timerHandler.postDelayed(this, 1000);
            } else if (countUnanswered() < answerList.size()) {
                submitExam();
            } else {
                finish();
            }
        }
    };

    private void loadExam() {
        // Without plan info nothing is requested and the layout keeps its current status.
        if (planInfo == null) {
            return;
        }
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // pager_type 1 loads the after-study paper; any other value loads the before-study paper.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl(pagerType == 1 ? "studyWordExam/after" : "studyWordExam/before"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId", "" + (int) (double) planInfo.get("planId"))
                .params("studyMode", studyMode)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(loadDataLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> dataMap = resp.getData();
                            // An empty data map only shows a toast, and the layout's status is not
                            // changed here.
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
     * Must run only once per load, because it appends to answerList rather than replacing it.
     */
    private void startExam(Map<String, Object> dataMap) {
        examScope = "" + dataMap.get("examScope");
        wordList = (List<Map<String, Object>>) dataMap.get("wordList");
        // With no words, no records are made and no timer starts, so confirmExit later closes the
        // page at once.
        if (wordList == null || wordList.size() == 0) {
            wordList = new ArrayList<>();
            ToastUtils.showShortToast(this, "暂无学习任务!");
            return;
        }
        for (int i = 0; i < wordList.size(); i++) {
            Map<String, Object> answer = new HashMap<>();
            answer.put("wid", (int) (double) wordList.get(i).get("wid"));
            answerList.add(answer);
        }
        remainingSeconds = (int) (double) dataMap.get("examDuration");
        // The first tick comes one second after the words arrive.
        timerHandler.postDelayed(timerRunnable, 1000);
        showCurrentWord();
    }

    /**
     * Counts records with no "res". This includes words never reached, because a blank answer is
     * never stored.
     */
    private int countUnanswered() {
        int count = 0;
        for (Map<String, Object> answer : answerList) {
            if (answer.get("res") == null) {
                count++;
            }
        }
        return count;
    }

    private void showCurrentWord() {
        // last is fixed per word and captured by the button listener below.
        final Map<String, Object> word = wordList.get(currentIndex);
        final boolean last = currentIndex + 1 >= wordList.size();
        // Clears the previous answer and hides reset, because the new word's tiles all start
        // visible.
        answerInput.setText("");
        resetButton.setVisibility(View.GONE);
        // Integer percent of the current position, e.g. word 3 of 8 gives 3*100/8 = 37.
        progressBar.setProgress((currentIndex + 1) * 100 / wordList.size());
        questionCodeView.setText((currentIndex + 1) + "/" + wordList.size());
        questionView.setText(word.get("translation") + "");
        showLetters(word.get("wordDisturb") + "");
        nextButton.setText(last ? "提交" : "下一题");
        // The listener is replaced for each word, so it always checks against the word shown.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops rapid repeat taps so one press cannot record and advance twice.
                if (FastClickGuard.isFastClick()) return;
                String answer = answerInput.getText().toString().trim();
                // A blank answer is refused, so "res" is only ever set for words the user filled
                // in.
                if (TextUtils2.isBlank(answer)) {
                    ToastUtils.showShortToast(StudyWordExamActivity.this, "请先完成答题！");
                    return;
                }
                Map<String, Object> record = answerList.get(currentIndex);
                // Exact, case-sensitive match of the trimmed "wname" against the trimmed input.
                boolean right = ("" + word.get("wname")).trim().equals(answer);
                record.put("res", right ? 1 : 0);
                if (!right) {
                    record.put("input", answer);
                }
                // The last word submits instead of advancing, so currentIndex never passes the end
                // of the list.
                if (last) {
                    submitExam();
                } else {
                    currentIndex++;
                    showCurrentWord();
                }
            }
        });
    }

    /**
     * Splits the trimmed string into one-character strings, one tile each; spaces inside the
     * string still become tiles.
     */
    private void showLetters(String letters) {
        char[] chars = letters.trim().toCharArray();
        String[] words = new String[chars.length];
        for (int i = 0; i < chars.length; i++) {
            words[i] = chars[i] + "";
        }
        // The decoration and layout manager are added only once, because adding another decoration
        // on every word would stack the spacing.
        if (letterAdapter == null) {
            letterList.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(this, 5.0F)));
            letterList.setLayoutManager(new FlowLayoutManager());
            letterAdapter = new LetterAdapter(words);
            letterList.setAdapter(letterAdapter);
        } else {
            // Swapping the array and rebinding makes every tile visible again for the new word.
            letterAdapter.words = words;
            letterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 保存测试结果（etype 为试卷类型，examType 为学习模式），计划页面收到 31 后刷新成绩
     */
    private void submitExam() {
        // Stops the countdown first so a tick cannot submit again while this request runs; the
        // timer is not restarted if the request fails.
        timerHandler.removeCallbacks(timerRunnable);
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWordExam/saveExam"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("studyCourseId", studyCourseId)
                .params("studentName", UserSession.getInstance().getSname())
                .params("studentId", UserSession.getInstance().getId())
                .params("teacherId", UserSession.getInstance().getTeacherId())
                .params("branchSchoolId", UserSession.getInstance().getBschoolId())
                .params("dealerId", UserSession.getInstance().getDealerId())
                .params("lessonId", "" + (int) (double) planInfo.get("lessonId"))
                .params("planId", "" + (int) (double) planInfo.get("planId"))
                .params("examScope", examScope)
                .params("actualDuration", "" + elapsedSeconds)
                .params("etype", "" + pagerType)
                .params("examType", "" + studyMode)
                .params("examSum", "" + answerList.size())
                .params("content", JsonUtil.toJson(answerList))
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            EventBusUtil.post(new EventBusEvent<String>(31, ""));
                            finish();
                        } else {
                            // On a failure code the page stays open, and the user can leave
                            // through confirmExit.
                            ToastUtils.showShortToast(context, resp.getMsg());
                        }
                    }
                });
    }

    private void confirmExit() {
        // No answer records means the test never started, so there is nothing to lose by leaving.
        if (answerList.isEmpty()) {
            finish();
            return;
        }
        int count = countUnanswered();
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("提示：");
        DialogInterface.OnClickListener exit = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        };
        // If some words are unanswered, the choices are to leave without saving or to keep
        // answering. If all are answered, the choices are to leave without saving or to submit
        // first.
        if (count > 0) {
            builder.setMessage("您还有 " + count + " 题未做完!\n您确定要退出考试吗？\n退出考试则将不记录您的作答结果！")
                    .setPositiveButton("退出考试", exit)
                    .setNegativeButton("继续答题", null);
        } else {
            builder.setMessage("您的考题已经作答完毕!\n请先交卷再退出考试，否则将不记录您的作答结果！")
                    .setPositiveButton("退出考试", exit)
                    .setNegativeButton("交卷退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitExam();
                        }
                    });
        }
        builder.show();
    }

    private void initViews() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        findViewById(R.id.toBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExit();
            }
        });
        findViewById(R.id.toLookCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the card dialog with the word list and the current 1-based position.
                // Picking an entry only closes the dialog.
                final LookCardDialog lookCardDialog = new LookCardDialog(StudyWordExamActivity.this, wordList, currentIndex + 1, 0);
                lookCardDialog.toggle(getWindow().getDecorView());
                lookCardDialog.setOnSelectedListener(new LookCardDialog.ExamCardListener() {
                    @Override
                    public void onSelected(Map<String, Object> dateMap) {
                        lookCardDialog.dismiss();
                    }
                });
            }
        });
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        // Retry repeats the whole load, including the plan check.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadExam();
            }
        });
        countDownView = (TextView) findViewById(R.id.countDown);
        progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        questionCodeView = (TextView) findViewById(R.id.questionCode);
        questionView = (TextView) findViewById(R.id.question);
        answerInput = (EditText) findViewById(R.id.questionAnswer);
        answerInput.setTypeface(typeface);
        resetButton = (AliFontIconView) findViewById(R.id.toReset);
        // Rebinding restores every tile hidden by earlier taps. letterAdapter exists by then,
        // because the button only becomes visible after a tile tap.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerInput.setText("");
                resetButton.setVisibility(View.GONE);
                letterAdapter.notifyDataSetChanged();
            }
        });
        nextButton = (Button) findViewById(R.id.toNext);
        letterList = (RecyclerView) findViewById(R.id.mRecyclerView);
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_word_enter_v4);
        // Loaded before initViews, which applies it to the answer box.
        typeface = SpanUtils.getTypeface(this);
        planInfo = (Map<String, Object>) getIntent().getSerializableExtra("planInfo");
        pagerType = getIntent().getIntExtra("pager_type", 0);
        studyCourseId = getIntent().getStringExtra("studyCourseId");
        studyMode = getIntent().getIntExtra("studyMode", 0);
        initViews();
        // Runs after initViews because the request callbacks use loadDataLayout.
        loadExam();
    }

    @Override
    protected void onDestroy() {
        // Removes pending ticks so the timer cannot submit or update views after the page is gone.
        timerHandler.removeCallbacks(timerRunnable);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through the same exit confirmation as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One tile per letter. A tap hides that tile, shows reset and appends the letter to the
     * answer, so each tile is usable once until reset or the next word.
     */
    class LetterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private String[] words;

        LetterAdapter(String[] words) {
            this.words = words;
        }

        @Override
        public int getItemCount() {
            return words.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final TextView letterView = (TextView) holder.itemView.findViewById(R.id.letter);
            letterView.setText(words[position]);
            letterView.setTypeface(typeface);
            letterView.setVisibility(View.VISIBLE);
            letterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    letterView.setVisibility(View.INVISIBLE);
                    resetButton.setVisibility(View.VISIBLE);
                    // Text already in the box is trimmed before the letter is appended, so edge
                    // spaces from earlier taps are dropped.
                    answerInput.setText(answerInput.getText().toString().trim() + letterView.getText());
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the item layout's root layout params are not applied.
            return new RecyclerView.ViewHolder(View.inflate(StudyWordExamActivity.this, R.layout.study_word_exam_letter_item_v4, null)) {
            };
        }
    }
}
