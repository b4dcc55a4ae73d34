/*
 * Runs a phrase dictation exercise: it fetches the current listening task for a study plan, plays
 * the phrase audio, and lets the learner rebuild the phrase by tapping shuffled word chips into
 * blanks. showData handles the first task and showNextData each later one. Both reset the per-task
 * timer, rebuild the blank list and the chip list from the task's "pname" text, and play the
 * audio. checkAnswer compares the filled phrase with the target and swaps the submit button's
 * listener either to record the result and move on or to allow a rewrite. Answered tasks and
 * right/wrong counts build up in memory and are sent together by saveReport, which also runs on a
 * confirmed exit.
 */
package cn.garvevel.phone.page.study_v4.phrase.plan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
 * Shares its state with the two inner adapters: the chip adapter and the blank adapter read
 * answerEnabled, answerWrong, typeface and the result views directly, and call back into each
 * other through these fields.
 */
public class StudyPhraseListen extends BaseActivity implements View.OnClickListener {
    /**
     * Filled from the launching intent; planId goes with every request, lessonId picks the local
     * audio file and goes into the report, and studyCourseId is only sent with the report.
     */
    private String lessonId, planId, studyCourseId;
    // 当前任务
    private Map<String, Object> currentItem = new HashMap<>();
    /**
     * Server-side running totals for the plan, captured once in showData; showNextData never
     * replaces it, so saveReport adds this session's counts on top of the values from the first
     * load.
     */
    private Map<String, Object> studyReport;
    /**
     * currentIndex holds the server's currentNum plus one after each task is shown and is sent
     * back as currentNum to fetch the next task; studyDuration is in seconds.
     */
    private int currentIndex = 0, totalTask = 0, studyDuration = 0;

    private ImageButton backButton;
    private ImageView moreButton, playerView;
    private ProgressBar progressBar;
    private LoadDataLayout loadLayout;
    private TextView selectCodeText, countText, studyTimeText, answerText;
    private Button submitButton;
    private AliFontIconView resultIcon, resetIcon;
    private LinearLayout answerLayout;
    private RecyclerView questionRecycler, answerRecycler;

    // 答题记录
    private boolean answerWrong = false;
    /**
     * answerEnabled goes false once an answer is checked and blocks chip taps and blank clearing
     * until the next reset; answerWrong, declared above, switches chip taps into the strict
     * correction mode after a wrong answer.
     */
    private boolean answerEnabled = true;
    /**
     * answeredItems holds the task maps already recorded, so each task is counted once even if it
     * is rewritten; answerRecords holds the matching result maps that become reportContent.
     */
    private List<Map<String, Object>> answeredItems = new ArrayList<>(), answerRecords = new ArrayList<>();
    /**
     * Added to the server's rightNum and wrongNum in saveReport.
     */
    private int rightCount = 0, wrongCount = 0;

    private WordQuestionAdapter questionAdapter;
    private WordAnswerAdapter answerAdapter;
    Handler timerHandler = new Handler();
    /**
     * Counts one second per run and stops rescheduling once the count passes 600, so a single task
     * adds at most 601 seconds: starting from 1, the run that makes it 601 does not post again.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            if (elapsedSeconds <= 600) {
                timerHandler.postDelayed(this, 1000);
            } else {
                timerHandler.removeCallbacks(this);
            }
        }
    };
    /**
     * Starts at 1 and is set back to 1 for each task; it is folded into studyDuration when the
     * next task is shown, and added once more in saveReport and in the report intent for the task
     * in progress.
     */
    private int elapsedSeconds = 1;
    /**
     * Loaded in initView and applied to the answer text and to every chip and filled blank, so
     * initView must run before any binding.
     */
    private Typeface typeface;

    /**
     * Any missing extra stays null, and a null planId is then sent as-is with the requests.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        planId = intent.getStringExtra("planId");
        lessonId = intent.getStringExtra("lessonId");
        studyCourseId = intent.getStringExtra("studyCourseId");
    }

    /**
     * Called only for the first task; later tasks reuse the adapter, so the spacing decoration is
     * added once and not stacked.
     */
    private void initAnswerRecycler(String[] words) {
        FlowLayoutManager layoutManager = new FlowLayoutManager();
        answerRecycler = (RecyclerView) findViewById(R.id.mRecyclerViewAnswer);
        answerRecycler.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(this, 5.0F)));
        answerRecycler.setLayoutManager(layoutManager);
        //设置适配器
        answerAdapter = new WordAnswerAdapter(words);
        answerRecycler.setAdapter(answerAdapter);
    }

    /**
     * Same lazy setup as the chip list, with tighter 2dp spacing between cells.
     */
    private void initQuestionRecycler(List<Map<String, Object>> words) {
        FlowLayoutManager layoutManager = new FlowLayoutManager();
        questionRecycler = (RecyclerView) findViewById(R.id.mRecyclerViewQuestion);
        questionRecycler.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(this, 2.0F)));
        questionRecycler.setLayoutManager(layoutManager);
        //设置适配器
        questionAdapter = new WordQuestionAdapter(words);
        questionRecycler.setAdapter(questionAdapter);
    }

    /**
     * Shows the first task and captures the plan totals; the casts expect numeric JSON fields as
     * Double, and any other type throws ClassCastException.
     */
    private void showData(Map<String, Object> data) {
        // 当前任务统计数据
        currentItem = data;
        studyReport = (Map<String, Object>) data.get("studyReport");

        // Progress is the 1-based position as a percentage of totalTask in integer math:
        // currentNum 0 with totalTask 20 gives (0+1)*100/20 = 5; a totalTask of 0 would throw
        // ArithmeticException.
        currentIndex = ((Double) data.get("currentNum")).intValue();
        totalTask = ((Double) studyReport.get("totalTask")).intValue();
        countText.setText("" + totalTask);
        int unit = 100, progress = ((currentIndex) + 1) * unit / totalTask;
        progressBar.setProgress(progress);
        studyTimeText.setText("" + studyReport.get("studyDurationStr"));
        studyDuration = ((Double) studyReport.get("studyDuration")).intValue();
        resetIcon.setVisibility(View.GONE);
        answerEnabled = true;

        // 进入下一个任务重置有效时间控制器
        studyDuration += elapsedSeconds;
        // The shown time is the stored duration plus the seconds counted for the task just left;
        // on the first load elapsedSeconds is still 1 here.
        String remainTimeStr = DateUtils.formatDuration(studyDuration);
        studyTimeText.setText(remainTimeStr);

        // Cancel before posting so only one timer chain runs; without it every task would start
        // another chain and the counter would advance several times per second.
        timerHandler.removeCallbacks(timerTask);
        elapsedSeconds = 1;
        timerHandler.postDelayed(timerTask, 1000);

        // 当前听力任务文本内容
        String content = "" + currentItem.get("pname");
        // The blanks are built before the chips; chip clicks rely on questionAdapter already
        // existing.
        refreshQuestionWords(content);
        refreshAnswerWords(content);
        playAudio();

        // Incremented after display, so the label shows a 1-based number and the next request asks
        // for the following task: currentNum 4 shows "5" and loadNextTask later sends
        // currentNum=5.
        currentIndex++;
        selectCodeText.setText("" + currentIndex);
    }

    /**
     * Back goes through the exit confirmation instead of closing directly; the more button opens
     * StudentStudySetActivity, where the listening speed read by playAudio may be changed.
     */
    private void initTopButtons() {
        backButton = (ImageButton) findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        moreButton = (ImageView) findViewById(R.id.topMore);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StudyPhraseListen.this, StudentStudySetActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Runs after the learner taps rewrite on a wrong answer: it puts the visuals back to input
     * mode, rebinds submit to checkAnswer, and empties all blanks and chips. answerWrong stays
     * true, so until showNextData the chips only fill a blank when they match it.
     */
    private void resetAnswerState() {
        answerEnabled = true;

        questionAdapter.setTextColorRes(R.color.text_black);
        resultIcon.setVisibility(View.GONE);
        resultIcon.setText(R.string.right);
        resultIcon.setTextColor(getResources().getColor(R.color.green));

        submitButton.setText("确定");
        submitButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
        answerLayout.setVisibility(View.INVISIBLE);
        answerText.setText("");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer();
            }
        });

        questionAdapter.clearInputs();
        answerAdapter.resetAll();
        resetIcon.setVisibility(View.GONE);
    }

    /**
     * Chips are the phrase split on single spaces, passed through TextUtils2.addSynonyms and then
     * shuffled; each token keeps its punctuation, which the chip binding strips for display.
     */
    private void refreshAnswerWords(String content) {
        String[] words = content.trim().split(" ");
        words = TextUtils2.addSynonyms(words);
        // 重排数组，洗牌操作
        words = TextUtils2.shuffle(words);

        if (answerRecycler == null) {
            initAnswerRecycler(words);
        } else {
            answerAdapter.setWords(words);
            answerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the blank list as cells marked isPunctuate, isWord or isSpace. Each space-separated
     * token is split by TextUtils2.splitPunctuation into leading text, word and trailing text;
     * non-blank parts become cells, then a space cell follows. If "Hello," splits as "", "Hello",
     * ",", it yields a word blank for Hello, a punctuation cell "," and a space cell.
     */
    private void refreshQuestionWords(String content) {
        String[] words = content.trim().split(" ");
        List<Map<String, Object>> list = new ArrayList<>();
        int len = words.length;
        for (int i = 0; i < len; i++) {
            List<String> charList = TextUtils2.splitPunctuation(words[i]);
            // A token that does not split into exactly three parts adds only its space cell and
            // gets no blank.
            if (charList.size() == 3) {

                if (!TextUtils2.isBlank(charList.get(0))) {
                    Map<String, Object> pre = new HashMap<>();
                    pre.put("name", charList.get(0));
                    pre.put("isPunctuate", true);
                    list.add(pre);
                }
                Map<String, Object> word = new HashMap<>();
                word.put("name", charList.get(1));
                word.put("input", "");
                word.put("isWord", true);
                if (!TextUtils2.isBlank(charList.get(1))) list.add(word);

                if (!TextUtils2.isBlank(charList.get(2))) {
                    Map<String, Object> post = new HashMap<>();
                    post.put("name", charList.get(2));
                    post.put("isPunctuate", true);
                    list.add(post);
                }
            }

            // Every token, the last one included, ends with a space cell; getInputText turns these
            // into spaces, so its result ends with a space that checkAnswer trims.
            Map<String, Object> space = new HashMap<>();
            space.put("name", "");
            space.put("isSpace", true);
            list.add(space);
        }

        if (questionRecycler == null) {
            initQuestionRecycler(list);
        } else {
            questionAdapter.setWords(list);
            questionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On confirm, a session with at least one recorded task is saved first, and saveReport
     * finishes the activity on success; a session with nothing recorded just closes. "继续学习"
     * dismisses without action.
     */
    private void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示：");
        builder.setMessage("您还未完成本次短语智能听写的学习，是否确认退出？");
        builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (answeredItems.size() > 0) {
                    saveReport();
                } else {
                    finish();
                }
            }
        });
        builder.setNegativeButton("继续学习", null);
        builder.show();
    }

    /**
     * Shows a later task; unlike showData it keeps studyReport and totalTask from the first load
     * and also resets the result icon, button, answer panel and answerWrong for a fresh attempt.
     */
    private void showNextData(Map<String, Object> data) {
        // 当前任务统计数据
        currentItem = data;
        currentIndex = ((Double) data.get("currentNum")).intValue();
        countText.setText("" + totalTask);
        // Progress uses totalTask from the first load, as in showData.
        int unit = 100, progress = ((currentIndex) + 1) * unit / totalTask;
        progressBar.setProgress(progress);
        answerEnabled = true;
        resetIcon.setVisibility(View.GONE);

        questionAdapter.setTextColorRes(R.color.text_black);
        resultIcon.setVisibility(View.GONE);
        resultIcon.setText(R.string.right);
        resultIcon.setTextColor(getResources().getColor(R.color.green));

        submitButton.setText("确定");
        submitButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
        answerWrong = false;
        answerLayout.setVisibility(View.INVISIBLE);
        answerText.setText("");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer();
            }
        });

        // 进入下一个任务重置有效时间控制器
        studyDuration += elapsedSeconds;
        // The duration shown adds the seconds spent on the task just finished before the counter
        // restarts.
        String remainTimeStr = DateUtils.formatDuration(studyDuration);
        studyTimeText.setText(remainTimeStr);

        timerHandler.removeCallbacks(timerTask);
        elapsedSeconds = 1;
        timerHandler.postDelayed(timerTask, 1000);

        // 当前听力任务文本内容
        String content = "" + currentItem.get("pname");
        refreshQuestionWords(content);
        refreshAnswerWords(content);
        playAudio();

        currentIndex++;
        selectCodeText.setText("" + currentIndex);
    }

    /**
     * Plays the current task's English audio from the local copy found for lessonId with type 3.
     * No audio name returns silently, and a missing file shows a toast; the player button icon is
     * animated while playing and switched back on stop or error.
     */
    private void playAudio() {
        String enAudio = "" + currentItem.get("enAudio");
        if (TextUtils2.isBlank(enAudio)) {
            return;
        }
        // 如果本地没有该音频文件，则不播放
        String path = AudioPlayer.getInstance().getAudioPath(lessonId, 3, enAudio);
        if (TextUtils2.isBlank(path)) {
            ToastUtils.showShortToast(this, "音频文件不存在!");
            return;
        }

        String audioCode = "" + currentItem.get("audioCode");
        String speed = UserSession.getInstance().getListenSpeed();
        // A blank stored speed plays at 1.0; a value such as "0.8" plays at 0.8F, and a
        // non-numeric value would throw NumberFormatException.
        float speedFloat = TextUtils2.isBlank(speed) ? 1.0F : Float.parseFloat(speed);
        AudioPlayer.getInstance().play(path, enAudio, audioCode, speedFloat);
        AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
            @Override
            public void onStop() {
                playerView.setImageResource(R.mipmap.playbtn_02);
            }

            @Override
            public void onError() {
                ToastUtils.showShortToast(StudyPhraseListen.this, "音频文件播放失败!");
                playerView.setImageResource(R.mipmap.playbtn_02);
            }
        });

        // 重新开始播放音频
        playerView.setImageResource(R.drawable.play_anim_btn);
        // The cast requires play_anim_btn to be an animation-list drawable; it must be set as the
        // image before getDrawable is read.
        AnimationDrawable drawable = (AnimationDrawable) playerView.getDrawable();
        drawable.start();
    }

    /**
     * Nothing is checked until every blank is filled, since getInputText returns an empty string
     * while any blank is empty. The filled phrase and the target both pass through
     * TextUtils2.removeNonAlphanumeric before being compared, and the outcome only sets up the
     * button; the result is recorded when that button is tapped.
     */
    private void checkAnswer() {
        String input = questionAdapter.getInputText().trim();
        if (!TextUtils2.isBlank(input)) {
            String value = ("" + currentItem.get("pname")).trim();

            // 记录答题对错
            Map<String, Object> report = new HashMap<>();
            // taskId is captured now, but the map is only added to answerRecords by the follow-up
            // button, together with res and, for a wrong answer, the input.
            report.put("taskId", ((Double) currentItem.get("taskId")).intValue());

            resetIcon.setVisibility(View.GONE);
            // Freezes chip taps and blank clearing until resetAnswerState or the next task turns
            // it back on.
            answerEnabled = false;

            if (TextUtils2.removeNonAlphanumeric(input).equals(TextUtils2.removeNonAlphanumeric(value))) {
                // 回答正确
                resultIcon.setVisibility(View.VISIBLE);
                resultIcon.setText(R.string.right);
                resultIcon.setTextColor(getResources().getColor(R.color.green));

                questionAdapter.setTextColorRes(R.color.green);

                answerLayout.setVisibility(View.VISIBLE);
                answerText.setText("释义：" + currentItem.get("translation"));

                int completeTask = ((Double) studyReport.get("completeTask")).intValue();
                if ((completeTask + answeredItems.size()) >= totalTask) {
                    submitButton.setText("提交");
                } else {
                    submitButton.setText("下一个");
                }
                submitButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A task already in answeredItems is not recorded again, so a task first
                        // answered wrong and then rewritten correctly stays recorded as wrong and
                        // does not raise rightCount.
                        if (!answeredItems.contains(currentItem)) {
                            report.put("res", 1);
                            rightCount++;
                            answerRecords.add(report);
                            answeredItems.add(currentItem);
                        }

                        // Re-read after the current task has been added, so the final task
                        // triggers saveReport: completeTask 18 and totalTask 20 with two tasks
                        // answered here gives 20, which reaches the total; otherwise the next task
                        // is fetched using currentIndex.
                        int completeTask = ((Double) studyReport.get("completeTask")).intValue();
                        if ((completeTask + answeredItems.size()) >= totalTask) {
                            saveReport();
                        } else {
                            // 测试获取下一个题目
                            loadNextTask("" + currentIndex);
                        }
                    }
                });

            } else {
                // 回答错误
                resultIcon.setVisibility(View.VISIBLE);
                resultIcon.setText(R.string.wrong_01);
                resultIcon.setTextColor(getResources().getColor(R.color.red));

                questionAdapter.setTextColorRes(R.color.red);
                // From now on chip taps only fill a blank when they match it, and filled blanks
                // can no longer be cleared by tapping.
                answerWrong = true;
                submitButton.setText("重写");
                submitButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
                answerLayout.setVisibility(View.VISIBLE);
                // Lists the phrase with each mistyped word shown as the expected word in red,
                // followed by the translation.
                String text = questionAdapter.buildResultHtml().trim();
                answerText.setText(Html.fromHtml(text));
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A wrong answer is recorded when rewrite is tapped, with the learner's
                        // text URL-encoded as UTF-8 under "input"; the blanks are then emptied for
                        // another try.
                        if (!answeredItems.contains(currentItem)) {
                            report.put("res", 0);
                            wrongCount++;
                            try {
                                report.put("input", URLEncoder.encode(input, "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                            }
                            answerRecords.add(report);
                            answeredItems.add(currentItem);
                        }

                        resetAnswerState();
                    }
                });
            }
        } else {
            ToastUtils.showShortToast(this, "请先完成答题！");
        }
    }

    /**
     * Binds the views once; retrying a failed first load calls loadTask again.
     */
    private void initView() {
        loadLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int loadStatus) {
                loadTask();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        playerView = (ImageView) findViewById(R.id.phrasePlayer);
        selectCodeText = (TextView) findViewById(R.id.selectCode);
        countText = (TextView) findViewById(R.id.countCode);
        studyTimeText = (TextView) findViewById(R.id.studyTime);

        // 答题结果
        resultIcon = (AliFontIconView) findViewById(R.id.resultIcon);

        // 确定按钮
        submitButton = (Button) findViewById(R.id.subOk);

        /**
         * 重置按钮
         */
        resetIcon = (AliFontIconView) findViewById(R.id.toReset);

        /**
         * 答案解析：正确单词
         */
        answerLayout = (LinearLayout) findViewById(R.id.answerLay);
        answerText = (TextView) findViewById(R.id.answer);


        // Submit starts routed through onClick to checkAnswer; checkAnswer and the reset methods
        // later replace this with their own listeners.
        playerView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        resetIcon.setOnClickListener(this);

        // 设置answer的文字字体
        typeface = SpanUtils.getTypeface(this);
        answerText.setTypeface(typeface);
    }

    /**
     * Fetches the current task for the plan and drives the load layout: a "0" code with data shows
     * it, a "0" code with empty data shows the empty state, any other code shows the error state
     * with the server message.
     */
    public void loadTask() {
        loadLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyPhraseTest/listen"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId", planId)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(loadLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> res = response.body();
                        if ("0".equals(res.getCode())) {
                            Map<String, Object> data = res.getData();
                            if (data != null && data.size() > 0) {
                                loadLayout.setStatus(LoadDataLayout.SUCCESS);
                                showData(data);
                            } else {
                                ToastUtils.showShortToast(context, "暂无学习任务!");
                                loadLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            ToastUtils.showShortToast(context, res.getMsg());
                            loadLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }


    /**
     * Fetches the task after the given position with a progress dialog and leaves the load layout
     * alone; empty data or an error code only shows a toast, so the current task stays on screen
     * with its next button still bound.
     */
    public void loadNextTask(String currentIndex) {
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyPhraseTest/listenNext"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId", planId)
                .params("currentNum", currentIndex)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> res = response.body();
                        if ("0".equals(res.getCode())) {
                            Map<String, Object> data = res.getData();
                            if (data != null && data.size() > 0) {
                                showNextData(data);
                            } else {
                                ToastUtils.showShortToast(context, "暂无学习任务!");
                            }
                        } else {
                            ToastUtils.showShortToast(context, res.getMsg());
                        }
                    }
                });
    }


    /**
     * 保存学习记录，服务端返回已结束时打开学习报告
     */
    public void saveReport() {
        // Adds this session to the server totals before sending: completeTask 5 and newTask 15
        // with 3 tasks answered here become 8 and 10+2, that is 8 and 12; studyDuration adds the
        // seconds of the task in progress, and reportContent is the JSON of answerRecords.
        String id = "" + ((Double) studyReport.get("id")).intValue(),
                lessonId = this.lessonId,
                studyPlanId = this.planId,
                totalTask = "" + ((Double) studyReport.get("totalTask")).intValue(),
                reportTitle = "" + studyReport.get("reportTitle"),
                studyDuration = "" + (this.studyDuration + elapsedSeconds),
                completeTask = "" + (((Double) studyReport.get("completeTask")).intValue() + answeredItems.size()),
                newTask = "" + (((Double) studyReport.get("newTask")).intValue() - answeredItems.size()),
                rightNum = "" + (((Double) studyReport.get("rightNum")).intValue() + rightCount),
                wrongNum = "" + (((Double) studyReport.get("wrongNum")).intValue() + wrongCount),
                reportContent = JsonUtil.toJson(answerRecords);

        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyPhraseTest/saveReport"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("id", id)
                .params("lessonId", lessonId)
                .params("studyCourseId", studyCourseId)
                .params("studyPlanId", studyPlanId)
                .params("studyType", "3")
                .params("totalTask", totalTask)
                .params("reportTitle", reportTitle)
                .params("studyDuration", studyDuration)
                .params("completeTask", completeTask)
                .params("newTask", newTask)
                .params("rightNum", rightNum)
                .params("wrongNum", wrongNum)
                .params("reportContent", reportContent)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        Logger.d("失败-->" + response.getException());
                        handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> res = response.body();
                        if ("0".equals(res.getCode())) {
                            Map<String, Object> data = res.getData();
                            if (data != null && data.size() > 0) {
                                // isEnd 1 opens the report screen for the returned reportId; event
                                // 33 is posted whenever data came back, and any "0" code closes
                                // this screen. A non-zero code keeps it open with a toast, so the
                                // learner can try to exit again.
                                int isEnd = ((Double) data.get("isEnd")).intValue();
                                if (isEnd == 1) {
                                    int reportId = ((Double) data.get("reportId")).intValue();
                                    Intent intent = new Intent(StudyPhraseListen.this, StudyPhraseListenReport.class);
                                    intent.putExtra("lessonName", "" + studyReport.get("reportTitle"));
                                    // Passes the same duration sum that was sent as studyDuration.
                                    intent.putExtra("effectiveTime", StudyPhraseListen.this.studyDuration + elapsedSeconds);
                                    intent.putExtra("totalTask", StudyPhraseListen.this.totalTask);
                                    intent.putExtra("reportId", reportId);
                                    startActivity(intent);
                                }
                                EventBusUtil.post(new EventBusEvent<String>(33, ""));
                            }

                            finish();
                        } else {
                            ToastUtils.showShortToast(context, res.getMsg());
                        }
                    }
                });
    }

    /**
     * Handles the player, the initial submit binding and the reset icon; reset ignores rapid
     * repeat taps and empties every blank and chip without checking answerEnabled.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.phrasePlayer) {
            playAudio();
        } else if (id == R.id.subOk) {
            checkAnswer();
        } else if (id == R.id.toReset) {
            if (FastClickGuard.isFastClick()) {
                return;
            }

            questionAdapter.clearInputs();
            answerAdapter.resetAll();
            resetIcon.setVisibility(View.GONE);
            answerLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Intent extras must be read before loadTask sends planId, and views must be bound before the
     * callbacks touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_phrase_listen_v4);

        readIntentExtras();

        initTopButtons();

        initView();

        loadTask();
    }

    /**
     * Stops the timer chain and releases the shared player so neither outlives the screen.
     */
    @Override
    protected void onDestroy() {
        timerHandler.removeCallbacks(timerTask);
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }

    /**
     * Back consumes the key and asks for confirmation, so unsaved answers go through the same save
     * path as the back button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //按下的如果是BACK
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 问题适配器，用于显示短语中的单词空位
     */
    class WordQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Cell maps from refreshQuestionWords; word cells also carry "input" and "code", the
         * position of the chip that filled them, used to show that chip again when the blank is
         * cleared.
         */
        private List<Map<String, Object>> words;
        /**
         * Applied to every cell at bind time; punctuation cells override it with black.
         */
        private int textColorRes = R.color.text_black;

        public WordQuestionAdapter(List<Map<String, Object>> words) {
            this.words = words;
        }

        // 只有与第一个空位的单词相同时才填入
        public boolean fillIfCorrect(String word, int index) {
            // Looks at the first empty word blank only: it fills it and returns true when the word
            // equals that blank's expected word exactly, or returns false without filling. With
            // "go" filled and "home" empty, "home" fills it and "house" returns false; when no
            // blank is empty it returns true.
            int len = words.size();
            for (int i = 0; i < len; i++) {
                Map<String, Object> map = words.get(i);
                boolean isWord = map.get("isWord") == null ? false : (Boolean) map.get("isWord");
                if (isWord) {
                    String input = "" + map.get("input");
                    if (TextUtils2.isBlank(input)) {
                        String name = "" + map.get("name");
                        if (name.equals(word)) {
                            map.put("input", word);
                            map.put("code", index);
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
         * Empties input and code of every word cell; the chip flags are reset separately by
         * answerAdapter.resetAll, which callers pair with this.
         */
        public void clearInputs() {
            int len = words.size();
            for (int i = 0; i < len; i++) {
                Map<String, Object> map = words.get(i);
                boolean isWord = map.get("isWord") == null ? false : (Boolean) map.get("isWord");
                if (isWord) {
                    map.put("input", "");
                    map.put("code", null);
                }
            }
            notifyDataSetChanged();
            answerAdapter.notifyDataSetChanged();
        }

        // 有空位未填写时返回空字符串
        public String getInputText() {
            // Joins spaces, punctuation and filled words in cell order, and returns an empty
            // string as soon as a blank is empty: cells Hello, ",", space, world, space, all
            // filled, give "Hello, world ".
            String str = "";
            int len = words.size();
            for (int i = 0; i < len; i++) {
                Map<String, Object> map = words.get(i);

                boolean isSpace = map.get("isSpace") == null ? false : (Boolean) map.get("isSpace");
                if (isSpace) {
                    str += " ";
                    continue;
                }

                boolean isPunctuate = map.get("isPunctuate") == null ? false : (Boolean) map.get("isPunctuate");
                if (isPunctuate) {
                    String name = "" + map.get("name");
                    str += name;
                    continue;
                }

                boolean isWord = map.get("isWord") == null ? false : (Boolean) map.get("isWord");
                if (isWord) {
                    String input = "" + map.get("input");
                    if (TextUtils2.isBlank(input)) {
                        return "";
                    }
                    str += input;
                }
            }
            return str;
        }

        /**
         * Called after a wrong check, when every blank is filled; matching words appear as typed,
         * and a mismatch shows the expected word in red followed by an extra space, then the task
         * translation is appended.
         */
        public String buildResultHtml() {
            String str = "正确短语：";
            int len = words.size();
            for (int i = 0; i < len; i++) {
                Map<String, Object> map = words.get(i);

                boolean isSpace = map.get("isSpace") == null ? false : (Boolean) map.get("isSpace");
                if (isSpace) {
                    str += " ";
                    continue;
                }

                boolean isPunctuate = map.get("isPunctuate") == null ? false : (Boolean) map.get("isPunctuate");
                if (isPunctuate) {
                    String name = "" + map.get("name");
                    str += name;
                    continue;
                }

                boolean isWord = map.get("isWord") == null ? false : (Boolean) map.get("isWord");
                if (isWord) {
                    String name = "" + map.get("name");
                    String input = "" + map.get("input");
                    if (!TextUtils2.isBlank(input)) {
                        if (name.equals(input)) {
                            str += input;
                        } else {
                            str += "<font color=\"red\">" + name + "</font> ";
                        }
                    } else {
                        str += input;
                    }
                }
            }
            str += "<br>释义：" + currentItem.get("translation");
            return str;
        }


        /**
         * Used when a chip does not fit the next blank: filled words that differ show the
         * learner's word in red, the first empty blank shows its expected word in red, and later
         * empty blanks show their expected words plainly. With "go" filled and "to" and "school"
         * empty, "to" is the red word.
         */
        public String buildHintHtml() {
            String str = "正确答案：";
            boolean first = true;
            int len = words.size();
            for (int i = 0; i < len; i++) {
                Map<String, Object> map = words.get(i);

                boolean isSpace = map.get("isSpace") == null ? false : (Boolean) map.get("isSpace");
                if (isSpace) {
                    str += " ";
                    continue;
                }

                boolean isPunctuate = map.get("isPunctuate") == null ? false : (Boolean) map.get("isPunctuate");
                if (isPunctuate) {
                    String name = "" + map.get("name");
                    str += name;
                    continue;
                }

                boolean isWord = map.get("isWord") == null ? false : (Boolean) map.get("isWord");
                if (isWord) {
                    String name = "" + map.get("name");
                    String input = "" + map.get("input");
                    if (!TextUtils2.isBlank(input)) {
                        if (name.equals(input)) {
                            str += input;
                        } else {
                            str += "<font color=\"red\">" + input + "</font> ";
                        }
                    } else {
                        if (first) {
                            str += "<font color=\"red\">" + name + "</font> ";
                            first = false;
                        } else {
                            str += name;
                        }
                    }
                }
            }
            return str;
        }

        /**
         * Puts the word into the first empty blank and records the chip position in "code"; when
         * no blank is empty nothing changes.
         */
        public void fillNextBlank(String word, int index) {
            int len = words.size();
            for (int i = 0; i < len; i++) {
                Map<String, Object> map = words.get(i);
                boolean isWord = map.get("isWord") == null ? false : (Boolean) map.get("isWord");
                if (isWord) {
                    String input = "" + map.get("input");
                    if (TextUtils2.isBlank(input)) {
                        map.put("input", word);
                        map.put("code", index);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        /**
         * Redraws so the new colour reaches every visible cell.
         */
        public void setTextColorRes(int colorRes) {
            textColorRes = colorRes;
            notifyDataSetChanged();
        }

        /**
         * Does not notify; refreshQuestionWords calls notifyDataSetChanged right after.
         */
        public void setWords(List<Map<String, Object>> words) {
            this.words = words;
        }

        // 获取item的个数
        @Override
        public int getItemCount() {
            return words.size();
        }

        //载入xml文件，即设置item的布局文件
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the item layout's own layout parameters are not
            // applied.
            return new QuestionHolder(View.inflate(StudyPhraseListen.this, R.layout.study_phrase_exam_word_question_item_v4, null));
        }

        //绑定数据和控件
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Sets the shared colour first, then handles each cell kind. Space cells are hidden
            // because the gaps come from the item decoration; punctuation is black, transparent
            // and not clickable; a filled word can be tapped to clear it unless the answer was
            // already checked or was wrong; an empty blank is blank text at least 20dp wide.
            QuestionHolder questionHolder = (QuestionHolder) holder;
            TextView textView = questionHolder.textView;
            textView.setTextColor(getResources().getColor(textColorRes));
            final Map<String, Object> map = words.get(position);

            final String name = "" + map.get("name");

            boolean isSpace = map.get("isSpace") == null ? false : (Boolean) map.get("isSpace");
            if (isSpace) {
                textView.setVisibility(View.GONE);
                return;
            }
            boolean isPunctuate = map.get("isPunctuate") == null ? false : (Boolean) map.get("isPunctuate");
            if (isPunctuate) {
                textView.setTextColor(getResources().getColor(R.color.text_black));
                textView.setVisibility(View.VISIBLE);
                textView.setBackgroundColor(getResources().getColor(R.color.transparent));
                textView.setText(name);
                textView.setOnClickListener(null);
                return;
            }

            boolean isWord = map.get("isWord") == null ? false : (Boolean) map.get("isWord");
            if (isWord) {
                textView.setVisibility(View.VISIBLE);
                textView.setTypeface(typeface);
                textView.setBackgroundResource(R.drawable.bg_edittext_line);
                final String input = "" + map.get("input");
                if (!TextUtils2.isBlank(input)) {

                    textView.setText(input);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (answerWrong) {
                                return;
                            }
                            if (!answerEnabled) {
                                return;
                            }

                            // Not cancelable, so the learner must pick confirm or cancel.
                            new AlertDialog.Builder(StudyPhraseListen.this)
                                    .setTitle("提示：")
                                    .setMessage("是否清除[" + input + "]？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            map.put("input", "");
                                            notifyDataSetChanged();

                                            // "code" was stored as an Integer by fillNextBlank or
                                            // fillIfCorrect; restoreWord makes that chip visible
                                            // and tappable again.
                                            int index = ((Integer) map.get("code")).intValue();
                                            // 回显从答案列表选择的单词
                                            answerAdapter.restoreWord(index);
                                        }
                                    }).setNegativeButton("取消", null).setCancelable(false).show();
                        }
                    });
                } else {
                    textView.setText("");
                    textView.setOnClickListener(null);
                    textView.setMinWidth(StatusBarUtil.dp2px(StudyPhraseListen.this, 20.0F));
                }

            }
        }

        class QuestionHolder extends RecyclerView.ViewHolder {
            private TextView textView;

            public QuestionHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.letter);
            }
        }
    }

    /**
     * 答案适配器，用于显示可供选择的单词
     */
    class WordAnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Chip tokens in shuffled order with isSub as a parallel flag array; true means the chip
         * has been used and is hidden.
         */
        private String[] words;
        private boolean[] isSub;

        public WordAnswerAdapter(String[] words) {
            this.words = words;
            isSub = new boolean[words.length];
            for (int i = 0; i < isSub.length; i++) {
                isSub[i] = false;
            }
        }

        /**
         * Makes every chip visible and tappable again.
         */
        public void resetAll() {
            for (int i = 0; i < isSub.length; i++) {
                isSub[i] = false;
            }
            notifyDataSetChanged();
        }

        /**
         * Shows the chip again and keeps the reset icon visible only while some chip is still
         * used: flags false, true, false with index 1 restored become all false, so the icon
         * hides.
         */
        public void restoreWord(int index) {
            isSub[index] = false;
            notifyDataSetChanged();

            resetIcon.setVisibility(View.GONE);
            for (boolean b : isSub) {
                if (b) {
                    resetIcon.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        /**
         * Replaces the tokens and sizes a new flag array to them; refreshAnswerWords notifies
         * afterwards.
         */
        public void setWords(String[] words) {
            this.words = words;
            isSub = new boolean[words.length];
            for (int i = 0; i < isSub.length; i++) {
                isSub[i] = false;
            }
        }

        // 获取item的个数
        @Override
        public int getItemCount() {
            return words.length;
        }

        //载入xml文件，即设置item的布局文件
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AnswerHolder(View.inflate(StudyPhraseListen.this, R.layout.study_phrase_exam_word_answer_item_v4, null));
        }

        //绑定数据和控件
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            AnswerHolder answerHolder = (AnswerHolder) holder;
            final TextView textView = answerHolder.textView;
            // 拆分单词前后的标点
            List<String> words = TextUtils2.splitPunctuation(this.words[position]);
            // 只显示单词部分
            textView.setText(words.get(1));
            // 设置答案的特殊字体
            textView.setTypeface(typeface);

            // Unused chips are tappable. A tap is ignored after a check or when every blank is
            // already filled. Normally it hides the chip, shows the reset icon and fills the next
            // blank; after a wrong answer it fills only when it matches the next blank, else it
            // shows the hint.
            if (!isSub[position]) {
                textView.setVisibility(View.VISIBLE);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!answerEnabled) {
                            return;
                        }
                        // A non-empty input text means every blank is filled, so extra chips have
                        // nowhere to go.
                        if (!TextUtils2.isBlank(questionAdapter.getInputText())) {
                            return;
                        }
                        if (!answerWrong) {
                            textView.setVisibility(View.INVISIBLE);
                            isSub[position] = true;
                            resetIcon.setVisibility(View.VISIBLE);
                            questionAdapter.fillNextBlank(textView.getText().toString(), position);
                        } else {
                            String word = textView.getText().toString();
                            if (questionAdapter.fillIfCorrect(word, position)) {
                                answerLayout.setVisibility(View.INVISIBLE);
                                textView.setVisibility(View.INVISIBLE);
                                isSub[position] = true;
                                notifyDataSetChanged();
                            } else {
                                // 当回答错误的时候，可以选择正确的答案
                                answerLayout.setVisibility(View.VISIBLE);
                                String text = questionAdapter.buildHintHtml().trim();
                                answerText.setText(Html.fromHtml(text));
                            }
                        }
                    }
                });
            } else {
                // Used chips stay in place as INVISIBLE rather than GONE, so the other chips keep
                // their positions in the flow layout.
                textView.setVisibility(View.INVISIBLE);
                textView.setOnClickListener(null);
            }
        }

        class AnswerHolder extends RecyclerView.ViewHolder {
            private TextView textView;

            public AnswerHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.letter);
            }
        }
    }
}
