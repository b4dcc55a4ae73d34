/*
 * Runs a lesson reading screen: it loads the lesson's sentence tasks from the server and shows
 * them as horizontally swiped gallery cards. From there the learner can play one sentence's audio
 * or all of them in turn, record speech for scoring, read grammar notes and report errors. Server
 * requests and player or evaluator callbacks write their results back into shared fields such as
 * taskList, playingAll, evaluating and currentPosition. The score panel under the gallery is
 * redrawn for the card at currentPosition after scrolling settles and after a score is saved. A
 * one-second Handler timer counts session time, which is added to the time passed in and posted
 * when the learner leaves; submitStudyDuration closes the screen only when that post succeeds or
 * the total is zero.
 */
package cn.garvevel.phone.page.study_v4.lesson;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import session.UserSession;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import lorsano.core.EvalException;

import cn.garvevel.phone.R;
import cn.garvevel.phone.lesson.adapter.LessonReadAdapter;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.student_v4.StudentSpeedSetActivity;
import cn.garvevel.phone.page.study_v4.common.StudyDialogGrammarActivity;
import cn.garvevel.phone.page.study_v4.common.StudyDialogOralOtherResultActivity;
import cn.garvevel.phone.page.study_v4.common.StudyDialogReportWrongActivity;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.wlv.WaveLineView;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.LorsaNoUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.ryan.rv_gallery.GalleryRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the screen in onCreate and handles clicks for the play-all, end and report-error buttons
 * through onClick; the adapter calls back into the public playback and evaluation methods.
 */
public class StudyLessonRead extends BaseActivity implements View.OnClickListener {

    private String planId;
    private String studyCourseId;
    private ImageButton backButton;
    private TextView topTitle;
    private View fakeStatusBar;
    private RelativeLayout toolbar;
    private TextView studyTimeText;
    private ImageView moreButton;
    private LoadDataLayout loadDataLayout;
    private GalleryRecyclerView galleryRecyclerView;
    private LessonReadAdapter adapter;
    private Button faceButton;
    private ImageView fractionFaceView;
    private TextView fractionText;
    private Button reportWrongButton, grammarButton;
    private ImageView playAllButton;
    private Button endButton;

    /**
     * Only read as a null check in loadLessonList: if the intent carried no "dateMap" extra, the
     * lesson list is never requested.
     */
    private Map<String, Object> dateMap = new HashMap<>();
    /**
     * 课程中单元列表
     */
    public List<Map<String, Object>> taskList = new ArrayList<>();

    /**
     * 是否循环播放中
     */
    public boolean playingAll = false;

    /**
     * 翻选随着句子的位置
     */
    private int currentIndex = -1;

    /**
     * 学习时长（单位：秒）
     */
    private int effectiveTime = 0;

    /**
     * Set in onDestroy so late network and evaluator callbacks skip work that needs a live
     * activity, such as opening the result dialog or submitting a score.
     */
    private boolean destroyed = false;

    /**
     * 当前正在使用的句子的位置
     */
    private int currentPosition = 0;

    /**
     * 是否正在进行语音评测
     */
    public boolean evaluating = false;

    /**
     * Seconds counted in this session only; submitStudyDuration adds it to effectiveTime, the time
     * passed in through the intent.
     */
    private int elapsedSeconds = 0;
    Handler handler = new Handler();
    /**
     * Reposts itself every second until elapsedSeconds passes 600. The 601st tick raises the
     * counter to 601 and does not reschedule, so the counter freezes there; for example, a learner
     * who stays 15 minutes has 601 seconds added to effectiveTime.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // 每秒累加学习时长，超过600秒停止计时
            elapsedSeconds++;
            if (elapsedSeconds <= 600) {
                studyTimeText.setText(DateUtils.formatDuration(elapsedSeconds));
                handler.postDelayed(this, 1000);
            } else {
                handler.removeCallbacks(timerTask);
            }
        }
    };

    /**
     * Must run before loadLessonList and submitStudyDuration, which send planId and studyCourseId.
     * The dateMap cast is unchecked; a missing extra leaves dateMap null, and the list is then
     * never loaded.
     */
    private void readIntentExtras() {
        planId = getIntent().getStringExtra("planId");
        dateMap = (Map<String, Object>) getIntent().getSerializableExtra("dateMap");
        effectiveTime = getIntent().getIntExtra("effectiveTime", 0);
        studyCourseId = getIntent().getStringExtra("studyCourseId");
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupRecyclerView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        galleryRecyclerView.setLayoutManager(layoutManager);
        adapter = new LessonReadAdapter(taskList, this);
        galleryRecyclerView.setAdapter(adapter);
        //配置画廊卡片效果
        galleryRecyclerView.initFlingSpeed(9000)
                .initPageParams(-5,
                        40)
                .setAnimFactor(0.1f)
                .setAnimType(0)
                .autoPlay(false)
                .intervalTime(2000)
                .initPosition(0)
                .setUp();
        // Only when scrolling comes to rest is the settled card read back into currentPosition, so
        // the score panel does not flicker through every card passed mid-fling.
        galleryRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Logger.d("onScrollStateChanged-->");
                    currentPosition = galleryRecyclerView.getScrolledPosition();
                    //刷新评分
                    refreshScoreView();
                }
            }
        });

        // Returning true while playingAll consumes every touch, so the learner cannot swipe away
        // from the card the play-all sequence has scrolled to.
        galleryRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (playingAll) {
                    return true;
                }
                return false;
            }
        });

        //刷新评分
        refreshScoreView();
    }

    /**
     * Clears play-all mode and rewinds currentIndex to -1, so the next play-all starts again at
     * card 0. It passes true when the sequence ran off the end, and false from onPause, where the
     * gallery stays on its current card.
     */
    private void resetPlayState(boolean abGotoTop) {
        playingAll = false;
        currentIndex = -1;
        playAllButton.setImageResource(R.mipmap.playbtn_02);
        if (abGotoTop) {
            galleryRecyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Sets up the top bar. Back goes through confirmExit, the same path as the hardware back key,
     * and the more button opens StudentSpeedSetActivity.
     */
    private void initToolbar() {
        /*设置主体颜色*/
        StatusBarUtil.initFakeStatusBar(this, fakeStatusBar = findViewById(R.id.fake_status_bar));
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        topTitle = (TextView) findViewById(R.id.topTitle);

        backButton = (ImageButton) findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExit();
            }
        });
        studyTimeText = findViewById(R.id.studyTime);
        moreButton = findViewById(R.id.topMore);
        moreButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplication(), StudentSpeedSetActivity.class);
                        startActivity(intent);
                    }
                }
        );

        // Paints the status bar white and switches to dark status icons so they remain visible on
        // the white bar.
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);

        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    /**
     * Only the play-all, end and report-error buttons are wired to onClick here; the score face
     * and grammar buttons get their listeners per card in refreshScoreView.
     */
    private void initViews() {

        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        // A retry from the error or empty state simply repeats the whole list request.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadLessonList();
            }
        });

        galleryRecyclerView = findViewById(R.id.mGalleryRecyclerView);
        faceButton = findViewById(R.id.faceLay);
        fractionFaceView = (ImageView) findViewById(R.id.fractionFace);
        fractionText = (TextView) findViewById(R.id.fractionStr);
        reportWrongButton = findViewById(R.id.toReportWrong);
        grammarButton = findViewById(R.id.toMore);
        playAllButton = findViewById(R.id.toPlayAll);
        endButton = findViewById(R.id.toEnd);

        playAllButton.setOnClickListener(this);
        endButton.setOnClickListener(this);
        reportWrongButton.setOnClickListener(this);

    }

    //开始评测并显示声波动画
    private void showEvalProgress(LorsaNoUtils mLorsaNoUtils, String txt, final View toolsLay, final WaveLineView waveLineView) {
        // Does nothing unless an evaluator exists and the text is non-blank. On start it hides the
        // card's tool row and shows the animated wave line in its place until onResult or
        // stopLorsaNo restores it.
        if (mLorsaNoUtils != null && txt != null && !TextUtils2.isBlank(txt)) {
            mLorsaNoUtils.startEvaluation(txt, UserSession.getInstance().getSpeechGradeStr());
            //显示播放动画
            toolsLay.setVisibility(View.INVISIBLE);
            waveLineView.setVisibility(View.VISIBLE);
            waveLineView.startAnim();
        }
    }

    /**
     * Redraws the score face, the score text and the grammar button for the card at
     * currentPosition, with a negative position treated as 0. A null item leaves the panel
     * unchanged.
     */
    private void refreshScoreView() {
        Map<String, Object> item = adapter.getItem(currentPosition < 0 ? 0 : currentPosition);
        if (item != null) {
            // A card counts as scored only when scoreGrade, score and speechId are all present.
            // Otherwise it shows the neutral face and "未评测", and the face button's listener is
            // removed so tapping it opens nothing.
            if (item.get("scoreGrade") == null || item.get("score") == null || item.get("speechId") == null) {
                fractionFaceView.setImageResource(R.mipmap.score0);
                fractionText.setTextColor(getResources().getColor(R.color.text_black));
                fractionText.setText("未评测");
                //评分详情
                faceButton.setOnClickListener(null);
            } else {
                // The numeric fields arrive as Double and are unboxed and truncated. For example,
                // scoreGrade 2.0 gives 2, which selects the orange face, and score 87.0 is shown
                // as "87分". Grades other than 1 to 3 fall back to the neutral face.
                int scoreGrade = (int) ((double) item.get("scoreGrade"));
                int score = (int) ((double) item.get("score"));
                if (scoreGrade == 1) {
                    fractionFaceView.setImageResource(R.mipmap.score1);
                    fractionText.setTextColor(getResources().getColor(R.color.green));
                } else if (scoreGrade == 2) {
                    fractionFaceView.setImageResource(R.mipmap.score2);
                    fractionText.setTextColor(getResources().getColor(R.color.orange));
                } else if (scoreGrade == 3) {
                    fractionFaceView.setImageResource(R.mipmap.score3);
                    fractionText.setTextColor(getResources().getColor(R.color.red));
                } else {
                    fractionFaceView.setImageResource(R.mipmap.score0);
                    fractionText.setTextColor(getResources().getColor(R.color.text_black));
                }
                fractionText.setText(score + "分");

                //评分详情
                faceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(StudyLessonRead.this, StudyDialogOralOtherResultActivity.class);
                        intent.putExtra("speechId", "" + (int) ((double) item.get("speechId")));
                        startActivity(intent);
                    }
                });
            }

            //语法
            if (TextUtils2.isBlank("" + item.get("grammar"))) {
                grammarButton.setVisibility(View.GONE);
            } else {
                grammarButton.setVisibility(View.VISIBLE);
                grammarButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(StudyLessonRead.this, StudyDialogGrammarActivity.class);
                        intent.putExtra("learningTasks", (Serializable) item);
                        intent.putExtra("studyType", 2);
                        startActivity(intent);
                    }
                });
            }

        }
    }

    /**
     * Starts the one-second ticker only when the lesson has at least one task. The label first
     * shows effectiveTime; from the first tick onward timerTask writes elapsedSeconds to it.
     */
    private void startStudyTimer() {
        if (taskList != null && taskList.size() > 0) {
            //开启学习计时
            handler.postDelayed(timerTask, 1000);
            studyTimeText.setText(DateUtils.formatDuration(effectiveTime));
        }
    }

    //录音语音完成，提交结果
    private void submitSpeechResult(final Map<String, Object> item, final String audioUrl, String rJson) {
        // Ids come back from JSON as Double, so they are truncated to int before being sent, e.g.
        // 1203.0 becomes "1203" rather than "1203.0".
        final String taskIdStr = "" + (int) (double) (item.get("taskId"));
        final String lessonIdStr = "" + (int) (double) (item.get("lessonId"));
        final String speechGradeStr = "" + UserSession.getInstance().getSpeechGradeStr();
        com.lzy.okgo.request.PostRequest<Resp<Map<String, Object>>> request = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("speech/saveForSentence"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("studyType", "3")
                .params("studyTaskId", taskIdStr)
                .params("lessonId", lessonIdStr)
                .params("speechGrade", speechGradeStr)
                .params("audioUrl", audioUrl)
                .params("result", rJson);
        // onFinish clears evaluating before delegating, so confirmExit and the back key work again
        // once the save request ends, whether it succeeded or failed.
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(StudyLessonRead.this) {
            @Override
            public void onFinish() {
                evaluating = false;
                super.onFinish();
            }

            @Override
            public void onError(final Response<Resp<Map<String, Object>>> response) {
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(final Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> retData = resp.getData();
                    if (retData != null) {
                        // The score fields are written into the same map the caller passed in, so
                        // the card and the score panel read the new values without reloading the
                        // list.
                        item.put("scoreGrade", retData.get("scoreGrade"));
                        item.put("score", retData.get("score"));
                        item.put("speechId", retData.get("speechId"));
                        item.put("result", retData.get("result"));
                        //刷新评分
                        refreshScoreView();
                        adapter.notifyDataSetChanged();
                        //弹出结果窗口
                        if (!destroyed) {
                            Intent intent = new Intent(StudyLessonRead.this, StudyDialogOralOtherResultActivity.class);
                            intent.putExtra("speechId", "" + (int) ((double) item.get("speechId")));
                            startActivity(intent);
                        }
                    }
                } else {
                    ToastUtils.showShortToast(app, resp.getMsg());
                }
            }
        });
    }

    /**
     * Ignored while a speech evaluation is in progress. Otherwise it asks for confirmation, and
     * "确定退出" goes through submitStudyDuration, which closes the screen only once the duration is
     * saved.
     */
    private void confirmExit() {
        if (evaluating) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示：");
        builder.setMessage("您确定要退出当前课文的学习吗？");
        builder.setPositiveButton("确定退出",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitStudyDuration();
                    }
                });
        builder.setNegativeButton("继续学习", null);
        builder.show();
    }

    /**
     * Advances the play-all cursor and plays that card. Starting from -1, a three-card lesson
     * plays cards 0, 1 and 2; the fourth call reaches 3, ends play-all and scrolls back to the
     * first card. The chain continues because the listener set in playLessonAudio calls this
     * method from onStop while playingAll is set.
     */
    private void playNextItem() {
        currentIndex++;
        if (currentIndex < adapter.getItemCount()) {
            galleryRecyclerView.smoothScrollToPosition(currentIndex);
            playLessonAudio(adapter.getItem(currentIndex < 0 ? 0 : currentIndex), currentIndex);
        } else {
            resetPlayState(true);
        }
    }

    /**
     * Stops a running evaluation and brings the tool row back. A null evaluator, such as the null
     * startLorsaNo returns during play-all, is ignored.
     */
    public void stopLorsaNo(LorsaNoUtils mLorsaNoUtils, View toolsLay, WaveLineView waveLineView) {
        if (mLorsaNoUtils != null) {
            mLorsaNoUtils.stopEvaluation();
            //停止声波动画
            toolsLay.setVisibility(View.VISIBLE);
            waveLineView.stopAnim();
        }
    }

    /**
     * Sends the total study time, for example effectiveTime 120 plus 45 session seconds as "165".
     * A total of zero or less closes the screen at once without a request. On an error or a
     * non-"0" code the screen stays open, so the learner can retry.
     */
    public void submitStudyDuration() {
        int elapsedSecondsTemp = elapsedSeconds;
        final String studyDuration = "" + (effectiveTime + elapsedSecondsTemp);
        if ((effectiveTime + elapsedSecondsTemp) <= 0) {
            finish();
            return;
        }
        com.lzy.okgo.request.PostRequest<Resp<Map<String, Object>>> request = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyLesson/addStudyDuration"))
                .tag(StudyLessonRead.this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId", planId)
                .params("studyDuration", studyDuration)
                .params("studyCourseId", studyCourseId);
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(StudyLessonRead.this) {
            @Override
            public void onError(final Response<Resp<Map<String, Object>>> response) {
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(final Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    finish();
                } else {
                    ToastUtils.showShortToast(getApplication(), resp.getMsg());
                }
            }
        });
    }

    /**
     * Marks the layout as loading and requests the task list for planId. A "0" code with a
     * non-empty taskList shows the gallery and starts the timer, an empty list or empty data shows
     * the empty state, and any other code shows the error state. Transport errors are passed to
     * handleRequestError with the layout.
     */
    public void loadLessonList() {
        if (dateMap != null) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
            com.lzy.okgo.request.PostRequest<Resp<Map<String, Object>>> request = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyLesson/read"))
                    .tag(this)
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                    .params("planId", planId);
            request.execute(new JsonCallback<Resp<Map<String, Object>>>(StudyLessonRead.this) {
                @Override
                public void onError(final Response<Resp<Map<String, Object>>> response) {
                    handleRequestError(loadDataLayout, response);
                }

                @Override
                public void onSuccess(final Response<Resp<Map<String, Object>>> response) {
                    Resp<Map<String, Object>> resp = response.body();
                    if ("0".equals(resp.getCode())) {
                        Map<String, Object> retData = resp.getData();
                        if (retData != null && retData.size() > 0) {
                            // The local list shadows the field; on success it replaces the field
                            // and the gallery is rebuilt around it.
                            List<Map<String, Object>> taskList = (ArrayList<Map<String, Object>>) retData.get("taskList");
                            if (taskList != null && taskList.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                StudyLessonRead.this.taskList = taskList;
                                setupRecyclerView();

                                //开始计时
                                startStudyTimer();

                            } else {
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                        }
                    } else {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }
            });
        }
    }

    /**
     * Refuses to start during play-all, showing a toast and returning null. Otherwise it creates
     * an evaluator whose callbacks drive the flow: start sets evaluating, stop shows a loading
     * dialog while the recording is analysed, and the result hides that dialog and saves the score
     * through submitSpeechResult. The evaluator is returned so the caller can later pass it to
     * stopLorsaNo.
     */
    public LorsaNoUtils startLorsaNo(final String txt, final Map<String, Object> data, final View toolsLay, final WaveLineView waveLineView) {
        if (playingAll) {
            ToastUtils.showShortToast(this, "循环播放时候，暂不能使用语音评测功能!");
            return null;
        }
        LorsaNoUtils mLorsaNoUtils = new LorsaNoUtils(StudyLessonRead.this);
        mLorsaNoUtils.setListener(new LorsaNoUtils.LorsaNoListener() {
            @Override
            public void onStart() {
                evaluating = true;
                Logger.d("开始评测");
            }

            @Override
            public void onStopped() {
                //停止
                Logger.d("开始给服务器发送数据进行解析，解析数据");
                showLoadingDialog();
            }

            @Override
            public void onResult(String rJson, String rUrl) {
                //结束
                Logger.d("评测完成：" + rUrl);
                //恢复工具栏并停止声波动画
                toolsLay.setVisibility(View.VISIBLE);
                waveLineView.stopAnim();

                dismissLoadingDialog();
                // The recorded audio URL is kept on the task map as well as being sent with the
                // score.
                if (data != null) {
                    data.put("audioUrl", rUrl);
                    //提交数据
                    if (!destroyed) {
                        submitSpeechResult(data, rUrl, rJson);
                    }
                }
            }

            @Override
            public void onVolumeChanged(int volume) {
                //更新声音
                if (waveLineView != null) {
                    waveLineView.setVolume(volume);
                }
            }

            // An evaluation error clears evaluating here because no save request runs, so nothing
            // else would reset it.
            @Override
            public void onError(lorsano.core.LorsaNoEngine oee, EvalException e) {

                Logger.d("评测失败：" + oee.getName());

                dismissLoadingDialog();
                evaluating = false;
            }
        });
        //开始评测
        showEvalProgress(mLorsaNoUtils, txt, toolsLay, waveLineView);
        return mLorsaNoUtils;
    }

    /**
     * Plays an arbitrary URL and turns the given icon into a disabled pause icon until the player
     * reports stop or error, when it is restored and enabled. A blank URL does nothing.
     */
    public void playAudio(String url, final ImageView icon) {
        if (!TextUtils2.isBlank(url)) {
            AudioPlayer.getInstance().play(url);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onStop() {
                    icon.setImageResource(R.mipmap.play);
                    icon.setEnabled(true);
                }

                @Override
                public void onError() {
                    ToastUtils.showShortToast(StudyLessonRead.this, "音频文件播放失败!");
                    icon.setImageResource(R.mipmap.play);
                    icon.setEnabled(true);
                }
            });
            icon.setImageResource(R.mipmap.pause);
            icon.setEnabled(false);
        }
    }

    /**
     * Plays a card's English audio from the file the player resolves from lessonId and the
     * "enAudio" URL. The learner's listening speed from the session is used when set, for example
     * "0.8", and 1.0 otherwise. A blank resolved path shows a toast and plays nothing.
     */
    public void playLessonAudio(Map<String, Object> item, int position) {
        if (item != null) {
            String lessonIdStr = "" + (int) (double) (item.get("lessonId"));
            String audioUrl = "" + item.get("enAudio");
            String audioPath = AudioPlayer.getInstance().getAudioPath(lessonIdStr, 1, audioUrl);
            if (TextUtils2.isBlank(audioPath)) {
                ToastUtils.showShortToast(StudyLessonRead.this, "音频文件不存在!");
                return;
            }

            String audioCode = "" + item.get("audioCode");
            String listenSpeedStr = UserSession.getInstance().getListenSpeed();
            float speed = 1.0f;
            if (!TextUtils2.isBlank(listenSpeedStr)) {
                speed = Float.parseFloat(listenSpeedStr);
            }
            AudioPlayer.getInstance().play(audioPath, audioUrl, audioCode, speed);
            // AudioPlayer is a shared instance with one listener, so this replaces any listener
            // set earlier, including the one from playAudio.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onStop() {
                    // Clearing the playing position with -1 removes the playing highlight from
                    // every card before play-all moves on.
                    adapter.setPlayingPosition(-1);
                    adapter.notifyDataSetChanged();

                    if (playingAll) {
                        playNextItem();
                    }
                }

                @Override
                public void onError() {
                    // An error does not call playNextItem, so a failed file ends the play-all
                    // chain while playingAll stays set.
                    adapter.setPlayingPosition(-1);
                    adapter.notifyDataSetChanged();

                    ToastUtils.showShortToast(StudyLessonRead.this, "音频文件播放失败!");
                }
            });

            // Marks this card as playing so the adapter can highlight it while the audio runs.
            adapter.setPlayingPosition(position);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toPlayAll:      //循环播放
                // A second tap while play-all is running is ignored. The button drawable is
                // swapped to an animation and started, then the first card is played from
                // currentIndex -1.
                if (!playingAll) {
                    playingAll = true;
                    playAllButton.setImageResource(R.drawable.play_anim_btn);
                    ((AnimationDrawable) playAllButton.getDrawable()).start();
                    playNextItem();
                }
                break;
            case R.id.toEnd:          //退出
                submitStudyDuration();
                break;
            case R.id.toReportWrong:  //错误反馈
                // Adds a "sentence" entry copied from "sname" to the card's own map before sending
                // it to the report dialog with studyType 1, so the key stays on that task
                // afterwards.
                Map<String, Object> taskDetail = adapter.getItem(currentPosition);
                //弹出窗口记录问题
                Intent intent = new Intent(StudyLessonRead.this, StudyDialogReportWrongActivity.class);
                taskDetail.put("sentence", "" + taskDetail.get("sname"));
                intent.putExtra("learningTasks", (Serializable) taskDetail);
                intent.putExtra("studyType", 1);
                startActivity(intent);
                break;
        }
    }

    /**
     * readIntentExtras must come before the load, which sends planId and checks dateMap, and
     * initViews must come before it too, since the load sets the status of loadDataLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_lesson_read_v4);
        readIntentExtras();
        initToolbar();
        initViews();
        loadLessonList();
    }

    /**
     * Removing the pending tick stops timerTask from posting again after the activity is gone; the
     * gallery is released only if the view was found.
     */
    @Override
    protected void onDestroy() {
        destroyed = true;
        handler.removeCallbacks(timerTask);
        if (galleryRecyclerView != null) {
            galleryRecyclerView.release();
        }
        super.onDestroy();
    }

    /**
     * The back key is consumed and sent through confirmExit, so the default back behaviour never
     * closes the screen without the duration being saved.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Leaving the screen ends play-all before stopping the player. If stopping triggers onStop,
     * playingAll is already false and playNextItem is not called. The playing highlight is cleared
     * when the adapter exists, which it does only after a successful load.
     */
    @Override
    public void onPause() {
        resetPlayState(false);
        AudioPlayer.getInstance().stop();
        if (adapter != null) {
            adapter.setPlayingPosition(-1);
            adapter.notifyDataSetChanged();
        }
        super.onPause();
    }
}
