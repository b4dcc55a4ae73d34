/*
 * Runs one dictation session: the server sends one word at a time, its audio plays, and the typed
 * answer is checked against the word's wname. loadWord fetches the first word (listen) or the next
 * one (listenNext), showWord resets the screen and timer for it, and checkAnswer records one
 * result and rebinds the button to move on. The study report from the first word holds the totals
 * from earlier sessions. saveReport adds this session's records and counts to them and posts once
 * completed tasks reach totalTask, or when the user leaves after answering at least one word. A
 * Handler tick counts seconds per word in elapsedTick, which is added to studyDuration each time a
 * new word is shown.
 */
package cn.garvevel.phone.page.study_v4.word.plan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 智能听写：听单词读音，写出单词
 */
public class StudyWordListen extends BaseActivity {

    private LoadDataLayout loadDataLayout;
    private ProgressBar progressBar;
    private TextView selectCodeText, countText, studyTimeText, answerText;
    private ImageView listenButton;
    private EditText inputEdit;
    private AliFontIconView resultIcon;
    private LinearLayout answerLayout;
    private Button submitButton;

    private String planId, lessonId, studyCourseId;
    /**
     * Sent as reportType when the report is saved.
     */
    private int studyMode = 0;
    private Map<String, Object> currentWord = new HashMap<>();
    /**
     * Taken from the first word only and never replaced; saveReport and the next-word check read
     * its id, reportTitle and earlier totals.
     */
    private Map<String, Object> studyReport;
    /**
     * Set from the server's currentNum, the count of words before this one, then raised by one to
     * give the number shown and sent back to listenNext.
     */
    private int currentNum = 0;
    private int totalTask = 0;
    private int studyDuration = 0;
    /**
     * One record per checked word in this session; its size is what gets added to completeTask and
     * taken off newTask.
     */
    private List<Map<String, Object>> reportRecords = new ArrayList<>();
    private int rightCount = 0;
    private int wrongCount = 0;

    /**
     * Seconds spent on the current word; it starts at 1 and is reset to 1 for each new word.
     */
    private int elapsedTick = 1;
    Handler timerHandler = new Handler();
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // The run that takes the count to 601 stops posting, so at most 601 seconds are
            // counted for one word.
            elapsedTick++;
            if (elapsedTick <= 600) {
                timerHandler.postDelayed(this, 1000L);
            }
        }
    };

    private void readIntentExtras() {
        planId = getIntent().getStringExtra("planId");
        lessonId = getIntent().getStringExtra("lessonId");
        studyCourseId = getIntent().getStringExtra("studyCourseId");
        studyMode = getIntent().getIntExtra("studyMode", 0);
    }

    private void initView() {
        findViewById(R.id.toBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmExit();
            }
        });
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                // Retry always reloads the first word.
                loadWord("studyWordTest/listen", null);
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        selectCodeText = (TextView) findViewById(R.id.selectCode);
        countText = (TextView) findViewById(R.id.countCode);
        studyTimeText = (TextView) findViewById(R.id.studyTime);
        listenButton = (ImageView) findViewById(R.id.questionListen);
        inputEdit = (EditText) findViewById(R.id.wordEdit);
        resultIcon = (AliFontIconView) findViewById(R.id.resultIcon);
        answerLayout = (LinearLayout) findViewById(R.id.answerLay);
        answerText = (TextView) findViewById(R.id.answer);
        submitButton = (Button) findViewById(R.id.subOk);
        listenButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playAudio();
            }
        });
    }

    /**
     * 播放当前单词的读音（按用户设置的美音/英音）
     */
    private void playAudio() {
        // A soundMode of 0 picks the usAudio0 path, any other value enAudio0; a blank path plays
        // nothing.
        String audio = "" + currentWord.get(app.session.getMemberInfo().getSoundMode() == 0 ? "usAudio0" : "enAudio0");
        if (TextUtils2.isBlank(audio)) {
            return;
        }
        // The file path is URL-encoded and passed as a query parameter next to the user id.
        AudioPlayer.getInstance().play(ApiEndpoints.buildApiUrl("download/playMP3") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(audio));
        // The listener puts back the static button image when playback fails or stops.
        AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
            @Override
            public void onError() {
                ToastUtils.showShortToast(StudyWordListen.this, "音频文件播放失败!");
                listenButton.setImageResource(R.mipmap.playbtn_02);
            }

            @Override
            public void onStop() {
                listenButton.setImageResource(R.mipmap.playbtn_02);
            }
        });
        // The cast assumes play_anim_btn is an AnimationDrawable; the animation runs until the
        // listener swaps the image.
        listenButton.setImageResource(R.drawable.play_anim_btn);
        ((AnimationDrawable) listenButton.getDrawable()).start();
    }

    /**
     * 显示一个单词（首次加载时读取学习报告）
     */
    private void showWord(Map<String, Object> data) {
        currentWord = data;
        // The report, total and stored duration are read only on the first word; the Doubles are
        // truncated to ints.
        if (studyReport == null) {
            studyReport = (Map<String, Object>) data.get("studyReport");
            totalTask = (int) ((Double) studyReport.get("totalTask")).doubleValue();
            studyDuration = (int) ((Double) studyReport.get("studyDuration")).doubleValue();
        }
        currentNum = (int) ((Double) data.get("currentNum")).doubleValue();
        countText.setText("" + totalTask);
        // Progress counts the word being shown: a currentNum of 4 with totalTask 10 gives 50;
        // totalTask must not be 0.
        progressBar.setProgress((currentNum + 1) * 100 / totalTask);
        // Adds the time spent on the previous word; on the first word this is the starting 1.
        studyDuration += elapsedTick;
        studyTimeText.setText(DateUtils.formatDuration(studyDuration));
        // The pending tick is removed before the reset, so only one tick runs per word.
        timerHandler.removeCallbacks(timerTask);
        elapsedTick = 1;
        timerHandler.postDelayed(timerTask, 1000L);

        inputEdit.setText("");
        inputEdit.setTextColor(getResources().getColor(R.color.text_black));
        resultIcon.setVisibility(View.GONE);
        answerLayout.setVisibility(View.INVISIBLE);
        submitButton.setText("确定");
        // Each word starts with the button checking the answer; checkAnswer later rebinds it to go
        // on.
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                checkAnswer();
            }
        });
        // After this increment currentNum is the number shown, and it is sent as the just-finished
        // number for listenNext.
        ++currentNum;
        selectCodeText.setText("" + currentNum);
        playAudio();
    }

    /**
     * 判断听写结果，记录一次后进入下一词
     */
    private void checkAnswer() {
        final String input = inputEdit.getText().toString().trim();
        // A blank answer is refused without recording anything.
        if (TextUtils2.isBlank(input)) {
            ToastUtils.showShortToast(this, "请输入听到的单词");
            return;
        }
        String expected = "" + currentWord.get("wname");
        // Both sides go through the same normalizer after trimming, and only its outputs have to
        // be equal.
        boolean right = TextUtils2.removeNonAlphanumeric(input).equals(TextUtils2.removeNonAlphanumeric(expected));
        Map<String, Object> record = new HashMap<>();
        record.put("taskId", (int) ((Double) currentWord.get("taskId")).doubleValue());
        record.put("res", right ? 1 : 0);
        if (right) {
            rightCount++;
        } else {
            wrongCount++;
            // Only wrong answers keep the typed text in the record.
            record.put("input", input);
        }
        // The button is rebound below, so each word gives exactly one record.
        reportRecords.add(record);

        resultIcon.setVisibility(View.VISIBLE);
        resultIcon.setText(right ? R.string.right : R.string.wrong_01);
        resultIcon.setTextColor(getResources().getColor(right ? R.color.green : R.color.red));
        inputEdit.setTextColor(getResources().getColor(right ? R.color.green : R.color.red));
        answerLayout.setVisibility(View.VISIBLE);
        answerText.setText("答案：" + expected + "  " + currentWord.get("translation"));
        submitButton.setText("下一词");
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Taps that FastClickGuard reports as too quick are ignored, so a double tap does
                // not send two requests.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                // Earlier completed tasks plus this session's records decide the end: with
                // completeTask 7, three records and totalTask 10 the report is saved, otherwise
                // the next word loads.
                if ((int) ((Double) studyReport.get("completeTask")).doubleValue() + reportRecords.size() >= totalTask) {
                    saveReport();
                } else {
                    loadWord("studyWordTest/listenNext", "" + currentNum);
                }
            }
        });
    }

    /**
     * 首个单词（listen）或下一个单词（listenNext，currentNum 为刚完成的题号）
     */
    public void loadWord(String path, String currentNum) {
        // Only the first load shows the loading state and maps errors onto the layout; later loads
        // leave the current word on screen.
        boolean first = currentNum == null;
        if (first) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        com.lzy.okgo.request.PostRequest<Resp<Map<String, Object>>> request = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl(path))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId", planId);
        if (!first) {
            // currentNum is sent only for the next-word request.
            request.params("currentNum", currentNum);
        }
        request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(first ? loadDataLayout : null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    // Empty data shows a toast; on later loads the current word stays and no
                    // status is changed.
                    if (data != null && data.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        showWord(data);
                    } else {
                        ToastUtils.showShortToast(context, "暂无学习任务!");
                        if (first) {
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                        }
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    if (first) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }
            }
        });
    }

    /**
     * 保存听写报告（学习方式3），学完后打开听写报告
     */
    public void saveReport() {
        // Includes the seconds spent on the last word, which showWord has not yet added.
        final int duration = studyDuration + elapsedTick;
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWordTest/saveReport"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("id", "" + (int) ((Double) studyReport.get("id")).doubleValue())
                .params("lessonId", lessonId)
                .params("studyCourseId", studyCourseId)
                .params("studyPlanId", planId)
                .params("studyType", "3")
                .params("reportType", "" + studyMode)
                .params("totalTask", "" + totalTask)
                .params("reportTitle", "" + studyReport.get("reportTitle"))
                .params("studyDuration", "" + duration)
                .params("completeTask", "" + ((int) ((Double) studyReport.get("completeTask")).doubleValue() + reportRecords.size()))
                .params("newTask", "" + ((int) ((Double) studyReport.get("newTask")).doubleValue() - reportRecords.size()))
                .params("rightNum", "" + ((int) ((Double) studyReport.get("rightNum")).doubleValue() + rightCount))
                .params("wrongNum", "" + ((int) ((Double) studyReport.get("wrongNum")).doubleValue() + wrongCount))
                .params("reportContent", JsonUtil.toJson(reportRecords))
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(null, response);
                    }

                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> data = resp.getData();
                            if (data != null && data.size() > 0) {
                                // isEnd 1 opens the report page with the totals; event 31 is
                                // posted whenever data is non-empty, and any "0" code closes this
                                // page.
                                if ((int) ((Double) data.get("isEnd")).doubleValue() == 1) {
                                    Intent intent = new Intent(StudyWordListen.this, StudyWordListenReport.class);
                                    intent.putExtra("lessonName", "" + studyReport.get("reportTitle"));
                                    intent.putExtra("effectiveTime", duration);
                                    intent.putExtra("totalTask", totalTask);
                                    intent.putExtra("reportId", (int) ((Double) data.get("reportId")).doubleValue());
                                    startActivity(intent);
                                }
                                EventBusUtil.post(new EventBusEvent<>(31, ""));
                            }
                            finish();
                        } else {
                            // A non-zero code shows the message and keeps the user on the page.
                            ToastUtils.showShortToast(context, resp.getMsg());
                        }
                    }
                });
    }

    private void confirmExit() {
        new AlertDialog.Builder(this)
                .setTitle("提示：")
                .setMessage("您还未完成本次单词智能听写的学习，是否确认退出？")
                .setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Leaving after at least one answer saves it first; with none the page
                        // just closes.
                        if (reportRecords.size() > 0) {
                            saveReport();
                        } else {
                            finish();
                        }
                    }
                })
                .setNegativeButton("继续学习", null)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_word_listen_v4);
        readIntentExtras();
        initView();
        loadWord("studyWordTest/listen", null);
    }

    @Override
    protected void onDestroy() {
        // The tick and the shared audio player are stopped so neither outlives the page.
        timerHandler.removeCallbacks(timerTask);
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
