/*
 * Runs a timed letter-speaking exam: it loads a question list from the server, shows one question
 * at a time, and lets the user play the question audio and record one spoken answer, which the
 * evaluator in LorsaNoUtils scores. dataList holds the server questions and answerList holds the
 * matching answer rows in the same order. currentIndex is advanced each time a question is shown,
 * so after display it is one ahead of the shown question. Each answer is written through the index
 * minus one. When the list arrives, a countdown and an elapsed-time counter start. The countdown
 * either submits the average score and band counts or closes the screen. The back key and the back
 * button both go through confirmExit.
 */
package cn.garvevel.phone.page.study_v4.letter.exam;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.TextView;

import session.UserSession;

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
import cn.garvevel.phone.ui.wlv.WaveLineView;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.LorsaNoUtils;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.permission.PermissionRationale;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyLetterExamOhterActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView titleView;
    private ImageButton lookCardButton;
    private View shelterView;

    private LoadDataLayout loadDataLayout;

    private TextView countDownView;
    private ProgressBar progressBar;

    private WaveLineView waveLineView;
    private LinearLayout toolsLayout;
    private ImageView recordButton;
    private TextView recordNumView;

    private TextView questionTitleView;

    private TextView questionView;
    private ImageView listenButton;

    private Button nextButton;

    /**
     * Picks the title, the header text and whether the listen button shows, and is also sent with
     * the report; a value other than 4 or 5 leaves the title empty and the header unset.
     */
    private int reportType = 4;//4：发音王；5：口语王

    private String reportTitle = "";//标题

    private String studyCourseId;//studyCourse表id

    /**
     * Also sent as examDuration in the report.
     */
    private static final int EXAM_DURATION = 180;//答题时长180秒

    /**
     * Question maps from the server, in display order; computeScoreSummary walks its size while
     * reading answerList, so both lists must keep the same length.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * One row per question, in the same order as dataList, holding id and letter and later
     * soundUrl and score; the whole list is sent as reportContent.
     */
    private List<Map<String, Object>> answerList = new ArrayList<>();
    /**
     * The shown question's map, which also stores the per-question flags isPlayEnd, isOralEnd and
     * score; those flags decide whether play, record and next are allowed.
     */
    private Map<String, Object> currentItem = new HashMap<>();

    /**
     * Once a question has been shown this equals its one-based number, because showCurrentQuestion
     * increments it last; saveScore subtracts one to get back to the row.
     */
    private int currentIndex = 0;//当前做到第几道题目

    private LorsaNoUtils lorsaNoUtils;//口语测评工具

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call in the init methods.
        setContentView(R.layout.study_letter_exam_other_v4);
        // Must run before initToolbar, which picks the title from reportType.
        readIntentExtras();
        initToolbar();
        initView();
        initLorsaNo();
        // Runs last because its success path touches views and timers set up above.
        loadExamList();
    }

    private void readIntentExtras() {
        studyCourseId = getIntent().getStringExtra("studyCourseId");
        reportType = getIntent().getIntExtra("reportType", 4);//4：发音王；5：口语王
    }

    private void initView() {
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        // A retry reloads the whole list; only the ERROR status set on a non-zero response code
        // offers this.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadExamList();
            }
        });

        shelterView = findViewById(R.id.shelterBg);
        countDownView = findViewById(R.id.countDown);
        lookCardButton = findViewById(R.id.toLookCard);
        progressBar = findViewById(R.id.mProgressBar);
        waveLineView = findViewById(R.id.waveLineView);
        toolsLayout = findViewById(R.id.toolsLay);
        recordButton = findViewById(R.id.studyRecord);
        recordNumView = findViewById(R.id.studyRecordNum);
        questionTitleView = findViewById(R.id.questionTitle);
        questionView = findViewById(R.id.question);
        listenButton = findViewById(R.id.questionListen);
        nextButton = findViewById(R.id.toNext);
    }

    private void initToolbar() {
        backButton = findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        // Types other than 4 and 5 leave the title as the empty string.
        if (reportType == 4) {
            reportTitle = "发音王";
        } else if (reportType == 5) {
            reportTitle = "口语王";
        }
        titleView = findViewById(R.id.title);
        titleView.setText(reportTitle);

        lookCardButton = findViewById(R.id.toLookCard);
        lookCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentIndex at this point is already one past the shown question's position in
                // dataList.
                final ExamCatalogWindow window = new ExamCatalogWindow(StudyLetterExamOhterActivity.this, dataList, currentIndex, reportType);
                // The shelter view dims the screen while the catalog window is open and is hidden
                // again when it closes.
                window.setDismissListener(new ExamCatalogWindow.DismissListener() {
                    @Override
                    public void onDismiss(boolean isShow) {
                        if (isShow) {
                            shelterView.setVisibility(View.VISIBLE);
                        } else {
                            shelterView.setVisibility(View.GONE);
                        }
                    }
                });
                window.toggle(getWindow().getDecorView());
            }
        });
        //更改状态栏为白色
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        StatusBarUtil.setLightMode(this);
    }

    private void loadExamList() {
        // Shows the loading state until the response decides between SUCCESS and ERROR.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.OkGo.<Resp<List<Map<String, Object>>>>post(ApiEndpoints.buildApiUrl("studyLetter/examList"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<List<Map<String, Object>>>>(this) {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                        handleRequestError(loadDataLayout, response);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                        Resp<List<Map<String, Object>>> result = response.body();
                        if ("0".equals(result.getCode())) {
                            List<Map<String, Object>> list = result.getData();
                            // An empty or null list only shows a toast and leaves the layout in
                            // its loading state, so no question is shown and the timers never
                            // start.
                            if (list != null && list.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                showExamData(list);
                            } else {
                                ToastUtils.showShortToast(context, "暂无学习任务!");
                            }
                        } else {
                            ToastUtils.showShortToast(context, result.getMsg());
                            // The ERROR status is what exposes the retry hook set up in initView.
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }

                    }

                });
    }

    private void showExamData(List<Map<String, Object>> list) {
        // Timers start only once questions exist, so the countdown runs from 180 and both tasks
        // first fire one second later.
        remainingSeconds = EXAM_DURATION;
        countdownHandler.postDelayed(countdownTask, 1000L);
        elapsedHandler.postDelayed(elapsedTask, 1000L);

        dataList = list;
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            // JSON numbers in an untyped map come back as Double, so an id of 12.0 is stored as
            // the string "12".
            map.put("id", "" + ((Double) dataList.get(i).get("id")).intValue());
            map.put("letter", dataList.get(i).get("capitalName"));
            answerList.add(map);
        }

        //试题头部
        if (reportType == 4) {
            questionTitleView.setText("一、根据所播放的字母发音, 正确录音, 每题录音一次");
        } else if (reportType == 5) {
            questionTitleView.setText("一、根据所写字母, 正确发音, 每题发音一次");
        }

        // Shows the first question; currentIndex is 0 here and becomes 1 afterwards.
        showCurrentQuestion();
    }

    private void showCurrentQuestion() {
        if (dataList != null && dataList.size() > 0) {
            // currentIndex still points at the question to show, because the increment happens at
            // the end of this method.
            currentItem = dataList.get(currentIndex);

            // Integer percentage of the question being shown, e.g. the 2nd of 3 gives 2*100/3 =
            // 66.
            progressBar.setProgress((currentIndex + 1) * 100 / dataList.size());

            // Only the last question gets the submit action; earlier ones advance by calling this
            // method again, which reads the already incremented currentIndex.
            if (currentIndex + 1 < dataList.size()) {
                nextButton.setText("下一题");
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FastClickGuard.isFastClick()) return;
                        // currentItem at click time is the question shown by this call, and its
                        // score is set only in the evaluator's onResult.
                        if (currentItem.get("score") != null) {
                            showCurrentQuestion();
                        } else {
                            ToastUtils.showShortToast(StudyLetterExamOhterActivity.this, "请先完成答题！");
                        }
                    }
                });
            } else {
                nextButton.setText("提交");
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FastClickGuard.isFastClick()) return;
                        if (currentItem.get("score") != null) {
                            submitReport();
                        } else {
                            ToastUtils.showShortToast(StudyLetterExamOhterActivity.this, "请先完成答题！");
                        }
                    }
                });
            }

            // Type 4 is listen-and-repeat, so only the number is shown; type 5 shows lessonTitle
            // as the prompt and hides the listen button.
            if (reportType == 4) {
                listenButton.setVisibility(View.VISIBLE);
                questionView.setText(currentIndex + 1 + "、");
            } else if (reportType == 5) {
                listenButton.setVisibility(View.GONE);
                questionView.setText(currentIndex + 1 + "、" + currentItem.get("lessonTitle"));
            }
            // The audio file path is URL-encoded with Uri.encode so slashes and spaces survive as
            // one query value.
            String audioPath = ApiEndpoints.buildApiUrl("download/media") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(currentItem.get("audio")));
            // A missing isPlayEnd flag counts as not yet played; once onStop sets it, returning to
            // the question shows a grey button with no listener, so audio plays once per question.
            if (currentItem.get("isPlayEnd") == null ? true : !(boolean) currentItem.get("isPlayEnd")) {
                listenButton.setImageResource(R.mipmap.playbtn_02);
                listenButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playQuestionAudio(listenButton, audioPath);
                    }
                });
            } else {
                listenButton.setImageResource(R.mipmap.playbtn_gray);
                listenButton.setOnClickListener(null);
            }

            // Recording is offered only while isOralEnd is unset or false; onResult sets it after
            // one scored attempt.
            if (currentItem.get("isOralEnd") == null ? true : !(boolean) currentItem.get("isOralEnd")) {
                recordButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestRecordPermission();
                    }
                });
                waveLineView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopRecording();
                    }
                });
            } else {
                recordButton.setOnClickListener(null);
                waveLineView.setOnClickListener(null);
            }

            // These resets run for every question, so each new question starts with recording
            // enabled and next disabled until a result arrives.
            recordNumView.setText("您有 1 次发音机会！");
            recordButton.setEnabled(true);
            recordButton.setImageResource(R.mipmap.record);

            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.drawable.bg_btn_gray_corner);

            // From here on currentIndex is the one-based number of the shown question.
            currentIndex++;
        }
    }

    /**
     * A blank path skips playback entirely, leaving the button image unchanged.
     */
    private void playQuestionAudio(final ImageView listenView, String audioPath) {
        if (!TextUtils2.isBlank(audioPath)) {
            //播放音频文件
            AudioPlayer.getInstance().play(audioPath);

            // The listener writes isPlayEnd into whatever currentItem is when playback stops.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onStop() {
                    listenView.setImageResource(R.mipmap.playbtn_gray);
                    listenView.setOnClickListener(null);
                    currentItem.put("isPlayEnd", true);
                }

                @Override
                public void onError() {
                    ToastUtils.showShortToast(StudyLetterExamOhterActivity.this, "音频文件播放失败!");
                    // On a playback error the normal play image comes back and the click listener
                    // is kept, so the user can try again.
                    listenView.setImageResource(R.mipmap.playbtn_02);
                }
            });

            // The play_anim_btn resource must be an animation drawable, otherwise the cast below
            // fails.
            listenView.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable wave = (AnimationDrawable) listenView.getDrawable();
            wave.start();
        }
    }

    private void initLorsaNo() {
        lorsaNoUtils = new LorsaNoUtils(this);
        // A single listener serves all questions; every callback acts on the shared fields rather
        // than on a captured question.
        lorsaNoUtils.setListener(new LorsaNoUtils.LorsaNoListener() {
            @Override
            public void onStart() {
                Logger.d("开始评测");
                // Next stays disabled for the whole evaluation so the user cannot leave before a
                // score exists.
                nextButton.setEnabled(false);
                nextButton.setBackgroundResource(R.drawable.bg_btn_gray_corner);
            }

            @Override
            public void onVolumeChanged(int volume) {
                Logger.d("音量：" + volume);
                // The field is briefly set to null in startRecording before it is found again, so
                // volume updates guard against that.
                if (waveLineView != null) {
                    waveLineView.setVolume(volume);
                }
            }

            @Override
            public void onStopped() {
                Logger.d("开始给服务器发送数据进行解析，解析数据");
                // The loading dialog covers the wait between stopping the recording and the scored
                // result; onResult and onError both dismiss it.
                showLoadingDialog();
            }

            @Override
            public void onError(lorsano.core.LorsaNoEngine oEngine, lorsano.core.EvalException e) {
                Logger.d("评测失败：" + oEngine.getName());
                dismissLoadingDialog();
            }

            @Override
            public void onResult(String rJson, String rUrl) {
                Logger.d("评测完成：" + rJson);
                Logger.d("评测完成：" + rUrl);
                // Restores the tools hidden while recording and stops the wave started in
                // startRecording.
                toolsLayout.setVisibility(View.VISIBLE);
                waveLineView.stopAnim();
                dismissLoadingDialog();
                nextButton.setEnabled(true);
                nextButton.setBackgroundResource(R.drawable.bg_btn_green_corner);

                recordButton.setEnabled(false);
                recordButton.setImageResource(R.mipmap.record_gray);
                recordNumView.setText("您已完成测评，请进入下一题！");

                // Blocks a second recording for this question, including when it is shown again.
                currentItem.put("isOralEnd", true);

                Map<String, Object> resultMap = JsonUtil.jsonToMap(rJson);
                // currentIndex is one past the shown question here, which saveScore offsets; the
                // result JSON must contain a numeric score.
                saveScore(currentIndex, rUrl, (Double) resultMap.get("score"));
                currentItem.put("score", resultMap.get("score")); // the next button checks the shown question
            }
        });
    }

    private void requestRecordPermission() {
        // 申请多个权限
        XXPermissions.with(StudyLetterExamOhterActivity.this)
                .permission("android.permission.READ_EXTERNAL_STORAGE")
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .permission("android.permission.RECORD_AUDIO")
                .interceptor(new PermissionRationale(getString(R.string.common_permission_storage_describe) + "\n" + getString(R.string.common_permission_record_audio_describe)))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // Recording starts only if every requested permission was granted; a
                        // partial grant does nothing.
                        if (all) {
                            startRecording();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastUtils.showShortToast(StudyLetterExamOhterActivity.this, "录音权限获取失败，该功能无法正常使用，请手动授予相关权限");
                        // For a permanent denial the app's system permission settings page is
                        // opened, since the request dialog can no longer be shown.
                        if (never) {
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(StudyLetterExamOhterActivity.this, permissions);
                        }
                    }
                });
    }

    private void startRecording() {
        if (lorsaNoUtils != null && currentItem != null) {
            // The lowerName field of the question is the text the evaluator scores against,
            // together with the user's speech grade from UserSession.
            String tests = "" + currentItem.get("lowerName");
            if (!TextUtils2.isBlank(tests)) {
                lorsaNoUtils.startEvaluation(tests, UserSession.getInstance().getSpeechGradeStr());
                // INVISIBLE keeps the tools' layout space, so the wave view takes their place
                // without the layout shifting.
                toolsLayout.setVisibility(View.INVISIBLE);
                waveLineView = null;
                waveLineView = findViewById(R.id.waveLineView);
                waveLineView.setVisibility(View.VISIBLE);
                // Tapping the animated wave calls stopRecording, which is the user's way to end
                // the answer.
                waveLineView.startAnim();
            }
        }
    }

    private void stopRecording() {
        if (lorsaNoUtils != null) {
            // Stopping only ends capture; the score arrives later through onStopped and then
            // onResult.
            lorsaNoUtils.stopEvaluation();
            toolsLayout.setVisibility(View.VISIBLE);
            waveLineView.stopAnim();
        }
    }

    private void saveScore(int index, String soundUrl, double score) {
        // index is one-based, e.g. after the first question currentIndex is 1 and the row used is
        // 0.
        Map<String, Object> item = answerList.get(index - 1);
        item.put("soundUrl", soundUrl);
        // Stored as a string, e.g. 85.0 becomes "85.0"; computeScoreSummary parses it back.
        item.put("score", score + "");
        Logger.d(answerList);
    }

    private void submitReport() {
        String prosSum = "" + dataList.size();
        Map<String, String> rets = computeScoreSummary();
        String score = rets.get("score");
        String scoreDetail = rets.get("scoreDetail");
        // The answer rows are serialised to JSON, including rows without a score.
        String reportContent = JsonUtil.toJson(answerList);
        String examDuration = "" + EXAM_DURATION;
        // elapsedSeconds starts at 1, so the reported duration is one more than the number of
        // elapsed ticks.
        String actualDuration = "" + elapsedSeconds;
        // The local String shadows the int field, hence this.reportType.
        String reportType = "" + this.reportType;

        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyLetter/saveReport"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("studyCourseId", studyCourseId)
                .params("reportTitle", reportTitle)
                .params("examSum", prosSum)
                .params("score", score)
                .params("scoreDetail", scoreDetail)
                .params("reportContent", reportContent)
                .params("examDuration", examDuration)
                .params("actualDuration", actualDuration)
                .params("reportType", reportType)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> result = response.body();
                        if ("0".equals(result.getCode())) {
                            // On success an event with code 62 is posted before closing; a
                            // non-zero code only shows the message and keeps the exam open.
                            EventBusUtil.post(new EventBusEvent<>(62, ""));
                            finish();
                        } else {
                            ToastUtils.showShortToast(context, result.getMsg());
                        }
                    }
                });
    }


    private Map<String, String> computeScoreSummary() {
        double score = 0;
        int youxiu = 0;
        int yiban = 0;
        int shibai = 0;
        int weizuo = 0;
        for (int i = 0; i < dataList.size(); i++) {
            // A row with no score counts as unanswered and adds nothing to the sum.
            if (answerList.get(i).get("score") == null) {
                weizuo++;
            } else {
                double scoreI = Double.parseDouble(answerList.get(i).get("score") + "");
                score += scoreI;
                // Bands are: 80 and above excellent, 50 to below 80 average, below 50 failed.
                if (scoreI >= 80) {
                    youxiu++;
                } else if (scoreI >= 50) {
                    yiban++;
                } else {
                    shibai++;
                }
            }
        }

        // Divides by all questions, so unanswered ones count as zero, e.g. scores 90 and 60 with
        // one unanswered give 150 / 3 = 50.0 and detail 优秀：1 一般：1 失败：0 未做：1.
        score /= dataList.size();

        Map<String, String> maps = new HashMap<>();
        maps.put("score", score + "");
        maps.put("scoreDetail", "优秀：" + youxiu + " 一般：" + yiban + " 失败：" + shibai + " 未做：" + weizuo);

        return maps;
    }

    //返回键监听事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the exit always passes through the confirmation logic.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Counts answerList entries without a score. Before the list loads this is 0, and confirmExit
     * then closes the screen without a dialog.
     */
    private int countUnanswered() {
        int sum = 0;
        for (int i = 0; i < answerList.size(); i++) {
            if (answerList.get(i).get("score") == null) {
                sum++;
            }
        }
        return sum;
    }

    private void confirmExit() {
        // An empty list means nothing loaded yet, so the screen closes with nothing to lose.
        if (answerList.isEmpty()) {
            finish();
            return;
        }
        int wzqs = countUnanswered();
        // While questions remain, the user may leave without saving or dismiss the dialog and
        // continue.
        if (wzqs > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示：");
            builder.setMessage("您还有 " + wzqs + " 题未做完!\n您确定要退出考试吗？\n退出考试则将不记录您的作答结果！");
            builder.setPositiveButton("退出考试", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            // A null listener just dismisses the dialog.
            builder.setNegativeButton("继续答题", null);
            builder.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示：");
            builder.setMessage("您的考题已经作答完毕!\n请先交卷再退出考试，否则将不记录您的作答结果！");
            builder.setPositiveButton("退出考试", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            // Submitting closes the screen only when the server accepts the report; on a failure
            // code the exam stays open.
            builder.setNegativeButton("交卷退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitReport();
                }
            });
            builder.show();
        }
    }


    /**
     * Handler() binds to the main looper because the activity is created on the main thread, so
     * the tasks can update views directly.
     */
    int remainingSeconds = 0;
    Handler countdownHandler = new Handler();
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Decrement first: ticks at seconds 1 to 180 show 179 down to 0, and the tick at
            // second 181 reaches -1 and ends the exam.
            remainingSeconds--;
            if (remainingSeconds >= 0) {
                countdownHandler.postDelayed(this, 1000);
                countDownView.setText(DateUtils.formatDuration(remainingSeconds));
            } else {
                countdownHandler.removeCallbacks(this);
                countDownView.setText("00:00");//倒计时为0
                // If at least one question was scored, the report is submitted automatically;
                // otherwise the screen closes without saving.
                if (countUnanswered() < answerList.size()) {//有作答则自动交卷
                    submitReport();
                } else {
                    finish();
                }
            }
        }
    };

    int elapsedSeconds = 1;
    Handler elapsedHandler = new Handler();
    Runnable elapsedTask = new Runnable() {
        @Override
        public void run() {
            // Runs every second from the moment the questions load until the activity is
            // destroyed; it is never stopped on submit.
            elapsedSeconds++;
            elapsedHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onDestroy() {
        // Removing both tasks keeps them from firing after the activity is gone and touching
        // released views or calling finish again.
        countdownHandler.removeCallbacks(countdownTask);
        elapsedHandler.removeCallbacks(elapsedTask);
        if (lorsaNoUtils != null) {
            // Cancels any evaluation still in progress so its callbacks do not reach a destroyed
            // screen.
            lorsaNoUtils.cancelEvaluation();
        }
        super.onDestroy();
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent message) {

    }
}
