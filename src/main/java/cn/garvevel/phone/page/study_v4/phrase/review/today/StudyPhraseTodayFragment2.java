/*
 * Shows one phrase from the host activity's current task, plays its original audio on open, and
 * lets the learner record a pronunciation to be scored and shown as a coloured face and a number.
 * onCreateView loads the host and arguments, binds the views, fills in the phrase (which also
 * starts the study timer, auto-plays the audio and creates the evaluator), then fetches the
 * phrase's latest score. Recording runs as a chain: record permission, then startEvaluation, then
 * the evaluator's onResult, then saveSpeechResult, which stores the server's answer in evalResult,
 * shows it and opens the result screen. learningTask is the host's own task map, so writing to it
 * changes host state; elapsedSeconds is handed to the host and to params in onDestroy.
 */
package cn.garvevel.phone.page.study_v4.phrase.review.today;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import session.UserSession;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.StudyDialogGrammarActivity;
import cn.garvevel.phone.page.study_v4.common.StudyDialogOralOtherResultActivity;
import cn.garvevel.phone.page.study_v4.common.StudyDialogReportWrongActivity;
import cn.garvevel.phone.ui.wlv.WaveLineView;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.LorsaNoUtils;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.permission.PermissionRationale;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;
import lorsano.core.LorsaNoEngine;
import lorsano.core.EvalException;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class StudyPhraseTodayFragment2 extends BaseFragment implements View.OnClickListener {
    /**
     * Key under which onDestroy writes the elapsed seconds into the params map received as
     * arguments.
     */
    public static final String TRANSLATE_TIMES_KEY = "studyVideoTranslateTimes";

    /**
     * The host activity itself; loadArguments casts it, so a host that does not implement
     * StudyPhraseTodayMemory fails with a ClassCastException.
     */
    private StudyPhraseTodayMemory memory;
    private View rootView;
    private ImageView scoreFace;
    private TextView scoreText;
    private TextView phraseName;
    private TextView translation;
    private WaveLineView waveView;
    private LinearLayout toolsLayout;
    private ImageView studyPlayer;
    private ImageView studyRecord;
    private ImageView playRecord;
    private Button toMore;
    private Button toReportWrong;
    private Button toExercise;
    /**
     * Score data from the server, set by fetchLatestSpeech or saveSpeechResult; while it is null,
     * showScore, playRecord and openOralResult do nothing.
     */
    private Map<String, Object> evalResult;

    private LorsaNoUtils lorsaNoUtils;
    private Map<String, Object> learningTask = null; //当前正在学习的任务
    private Map<String, Object> params = null;//存储公共参数

    /**
     * Starts at 1 and grows once per timer tick; the timer stops rescheduling after the step from
     * 600 to 601, so the value never goes past 601.
     */
    private int elapsedSeconds = 1; //学习用时,单位 秒
    /**
     * Created with no argument, so it posts to the looper of the thread that builds the fragment.
     */
    Handler handler = new Handler();
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            if (elapsedSeconds <= 600) {
                handler.postDelayed(timerTask, 1000);
            } else {
                handler.removeCallbacks(timerTask);
            }
        }
    };


    /**
     * 加载Activity传递过来的参数
     */
    private void loadArguments() {
        // Same map object as the host's currentTask, not a copy, so later puts into learningTask
        // change the host's task too.
        this.memory = (StudyPhraseTodayMemory) activity;
        learningTask = memory.currentTask;

        Bundle args = getArguments();
        if (args != null) {
            // Stays null when no arguments were passed; the map is later forwarded to switchStep
            // and written to in onDestroy.
            this.params = (Map<String, Object>) args.getSerializable("paramsMap");
        }
    }

    /**
     * Called only from bindPhraseData after learningTask was checked, so when there is no task
     * lorsaNoUtils stays null and the start and stop methods return early.
     */
    private void initOralEvaluator() {
        lorsaNoUtils = new LorsaNoUtils(context);
        lorsaNoUtils.setListener(new LorsaNoUtils.LorsaNoListener() {
            @Override
            public void onStart() {
                Logger.d("开始评测");
            }

            @Override
            public void onVolumeChanged(int volume) {
                if (waveView != null) {
                    waveView.setVolume(volume);
                }

            }

            @Override
            public void onStopped() {
                Logger.d("开始给服务器发送数据进行解析，解析数据");
                // The loading dialog covers the gap between the end of recording and onResult or
                // onError, both of which dismiss it.
                showLoadingDialog();
            }

            @Override
            public void onResult(String rJson, String rUrl) {
                Logger.d("评测完成：" + rUrl);
                // The result can arrive after the fragment is detached, so the views and requests
                // below are skipped in that case.
                if (!isAdded()) return;
                toolsLayout.setVisibility(View.VISIBLE);
                waveView.stopAnim();
                dismissLoadingDialog();

                //保存评测结果
                saveSpeechResult(rUrl, rJson);
            }

            @Override
            public void onError(LorsaNoEngine iLorsaNoSDK, EvalException sdkError) {
                Logger.d("评测失败：" + iLorsaNoSDK.getName());
                dismissLoadingDialog();
            }

        });
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        scoreFace = rootView.findViewById(R.id.fractionFace);
        scoreText = rootView.findViewById(R.id.fractionStr);
        phraseName = rootView.findViewById(R.id.pname);
        translation = rootView.findViewById(R.id.translation);
        waveView = rootView.findViewById(R.id.waveLineView);
        toolsLayout = rootView.findViewById(R.id.toolsLay);
        studyPlayer = rootView.findViewById(R.id.studyPlayer);
        studyRecord = rootView.findViewById(R.id.studyRecord);
        playRecord = rootView.findViewById(R.id.studyPlayRecord);
        toMore = rootView.findViewById(R.id.toMore);
        toReportWrong = rootView.findViewById(R.id.toReportWrong);
        toExercise = rootView.findViewById(R.id.toExercise);

        toReportWrong.setOnClickListener(this);
        toMore.setOnClickListener(this);
        scoreFace.setOnClickListener(this);
        studyPlayer.setOnClickListener(this);
        studyRecord.setOnClickListener(this);
        playRecord.setOnClickListener(this);
        waveView.setOnClickListener(this);
        toExercise.setOnClickListener(this);
    }

    /**
     * Reached by tapping the wave view while recording; it brings back the tool buttons that
     * startEvaluation hid.
     */
    private void stopEvaluation() {
        if (lorsaNoUtils == null || learningTask == null) {
            return;
        }
        lorsaNoUtils.stopEvaluation();
        toolsLayout.setVisibility(View.VISIBLE);
        waveView.stopAnim();
    }

    private void startEvaluation() {
        if (lorsaNoUtils == null || learningTask == null) {
            return;
        }
        String pname = "" + learningTask.get("pname");
        if (TextUtils2.isBlank(pname)) {
            return;
        }
        // The user's speech grade from the session is passed along with the phrase text;
        // saveSpeechResult sends the same grade to the server.
        lorsaNoUtils.startEvaluation(pname, UserSession.getInstance().getSpeechGradeStr());
        // Tools are hidden while recording so the only target left is the wave view, whose tap
        // stops the evaluation.
        toolsLayout.setVisibility(View.INVISIBLE);
        waveView.setVisibility(View.VISIBLE);
        waveView.startAnim();
    }

    /**
     * 请求录音相关权限
     */
    private void requestRecordPermission() {
        // Asks for storage read and write and for audio recording together, and shows one
        // rationale made of both description strings.
        XXPermissions.with(this)
                .permission("android.permission.READ_EXTERNAL_STORAGE")
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .permission("android.permission.RECORD_AUDIO")
                .interceptor(new PermissionRationale(getString(R.string.common_permission_storage_describe) + "\n" + getString(R.string.common_permission_record_audio_describe)))
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // Recording starts only when every requested permission was granted; a
                        // partial grant does nothing further.
                        if (all) {
                            startEvaluation();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastUtils.showShortToast(context, "录音权限获取失败，该功能无法正常使用，请手动授予相关权限");
                        // never means the denial is permanent, so the system permission settings
                        // page is opened for the user to grant it by hand.
                        if (never) {
                            XXPermissions.startPermissionActivity(context, permissions);
                        }
                    }
                });
    }

    /**
     * 评分显示
     */
    private void showScore() {
        if (evalResult == null) {
            return;
        }
        //根据评分显示不同的图片
        int scoreGrade = (int) (double) ((Double) evalResult.get("scoreGrade"));
        int score = (int) (double) ((Double) evalResult.get("score"));
        // Grade 1 is green, 2 orange, 3 red; any other grade, including 0, gets the neutral face
        // and black text.
        if (scoreGrade == 1) {
            scoreFace.setImageResource(R.mipmap.score1);
            scoreText.setTextColor(getResources().getColor(R.color.green));
        } else if (scoreGrade == 2) {
            scoreFace.setImageResource(R.mipmap.score2);
            scoreText.setTextColor(getResources().getColor(R.color.orange));
        } else if (scoreGrade == 3) {
            scoreFace.setImageResource(R.mipmap.score3);
            scoreText.setTextColor(getResources().getColor(R.color.red));
        } else {
            scoreFace.setImageResource(R.mipmap.score0);
            scoreText.setTextColor(getResources().getColor(R.color.text_black));
        }
        scoreText.setText(score + "分");
    }

    /**
     * 绑定短语信息到UI上
     */
    private void bindPhraseData() {
        if (learningTask == null) {
            return;
        }
        memory.setToolbarTitle("短语学习");
        memory.setStudyProgress(rootView);
        phraseName.setText("" + learningTask.get("pname"));
        translation.setText("" + learningTask.get("translation"));
        // The more button appears only when the task has grammar text to show.
        if (!TextUtils2.isBlank("" + learningTask.get("grammar"))) {
            toMore.setVisibility(View.VISIBLE);
        } else {
            toMore.setVisibility(View.GONE);
        }

        // The first tick comes one second after binding; each tick then schedules the next.
        handler.postDelayed(timerTask, 1000);

        //自动开始播放短语发音
        playOriginalAudio(learningTask);

        //初始化评分引擎
        initOralEvaluator();

    }

    /**
     * 获取最新发音结果
     */
    private void fetchLatestSpeech() {
        // speechId is stored as a Double, so 12.0 becomes "12"; "0" means no earlier recording,
        // and then no request is made.
        String speechId = "" + ((int) (double) ((Double) learningTask.get("speechId")));
        if (TextUtils2.isBlank(speechId) || "0".equals(speechId)) {
            return;
        }
        // Tagged with this fragment and sent with caching off, so each open asks the server again.
        PostRequest<Resp<Map<String, Object>>> getReq = OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("speech/findLatest")).tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("speechId", speechId);
        getReq.execute(new JsonCallback<Resp<Map<String, Object>>>(this.context) {

            @Override
            public void onError(Response<Resp<Map<String, Object>>> resp) {
                Logger.d("失败-->" + resp.getException());
                handleRequestError(null, resp);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> resp) {
                Resp<Map<String, Object>> result = resp.body();
                Logger.d("成功-->" + result.toString());

                // The code string "0" is success; any other code only shows the server's message.
                if ("0".equals(result.getCode())) {
                    //显示评分
                    evalResult = result.getData();
                    showScore();
                } else {
                    ToastUtils.showShortToast(app, result.getMsg());
                }

            }
        });
    }

    /**
     * 保存录音结果
     */
    private void saveSpeechResult(String audioUrl, String evalResult) {

        // The study type comes from the host's current mode, and taskId is truncated to an int the
        // same way speechId is.
        String studyType = "" + memory.currentMode;
        String studyTaskId = "" + ((int) (double) ((Double) learningTask.get("taskId")));
        String speechGrade = "" + UserSession.getInstance().getSpeechGradeStr();

        PostRequest<Resp<Map<String, Object>>> saveRecordReq = OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("speech/saveForTask")).tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("studyType", studyType)
                .params("studyTaskId", studyTaskId)
                .params("speechGrade", speechGrade)
                .params("audioUrl", audioUrl)
                .params("result", evalResult);
        saveRecordReq.execute(new DialogCallback<Resp<Map<String, Object>>>(this.context) {

            @Override
            public void onError(Response<Resp<Map<String, Object>>> resp) {
                Logger.d("失败-->" + resp.getException());
                handleRequestError(null, resp);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> resp) {
                Resp<Map<String, Object>> result = resp.body();
                Logger.d("成功-->" + result.toString());

                if ("0".equals(result.getCode())) {

                    //显示评分
                    StudyPhraseTodayFragment2.this.evalResult = result.getData();
                    // Writing the new speechId into the shared task lets openOralResult's check
                    // pass right away and is visible to the host.
                    learningTask.put("speechId", StudyPhraseTodayFragment2.this.evalResult.get("speechId"));
                    showScore();

                    //保存发音成功后，立即打开发音结果
                    openOralResult();

                } else {
                    ToastUtils.showShortToast(app, result.getMsg());
                }

            }
        });

    }

    /**
     * 打开发音结果
     */
    private void openOralResult() {
        // Needs both a non-zero speechId on the task and a loaded evalResult; the intent then
        // carries evalResult's own speechId.
        String speechId = "" + ((int) (double) ((Double) learningTask.get("speechId")));
        if (TextUtils2.isBlank(speechId) || "0".equals(speechId) || this.evalResult == null) {
            return;
        }
        Intent intent = new Intent(activity, StudyDialogOralOtherResultActivity.class);
        intent.putExtra("speechId", "" + ((int) (double) ((Double) this.evalResult.get("speechId"))));
        startActivity(intent);
    }

    /**
     * 播放录音
     */
    private void playRecord() {
        // Plays the learner's recording from the audioUrl returned by the server, not the phrase's
        // original audio.
        if (evalResult == null || evalResult.get("audioUrl") == null) {
            return;
        }
        AudioPlayer.getInstance().play("" + evalResult.get("audioUrl"));
        // The listener goes on the same shared player that playOriginalAudio uses, so each play
        // call installs its own listener right after starting.
        AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {

            @Override
            public void onError() {
                ToastUtils.showShortToast(context, "音频文件播放失败!");
                playRecord.setImageResource(R.mipmap.play);
                playRecord.setEnabled(true);
            }

            @Override
            public void onStop() {
                playRecord.setImageResource(R.mipmap.play);
                playRecord.setEnabled(true);
            }
        });
        // The button shows pause and stays disabled until onStop or onError puts back the play
        // icon, so a second tap cannot start another playback.
        playRecord.setImageResource(R.mipmap.pause);
        playRecord.setEnabled(false);

    }

    /**
     * 播放原声
     */
    private void playOriginalAudio(Map<String, Object> learningTask) {
        String enAudioPath = "" + learningTask.get("enAudio");
        if (TextUtils2.isBlank(enAudioPath)) {
            return;
        }
        // lessonId, the fixed type 3 and the enAudio path together select the local file; a blank
        // result means no local copy, and the user gets a toast.
        String courseType = "" + (int) (double) ((Double) learningTask.get("lessonId"));
        String localPath = AudioPlayer.getInstance().getAudioPath(courseType, 3, enAudioPath);
        if (TextUtils2.isBlank(localPath)) {
            ToastUtils.showShortToast(context, "音频文件不存在!");
            return;
        }
        String audioCode = "" + learningTask.get("audioCode");
        String listenSpeed = UserSession.getInstance().getListenSpeed();
        // A blank saved speed falls back to "1.0"; a value such as "0.8" is parsed to 0.8f for
        // playback.
        listenSpeed = TextUtils2.isBlank(listenSpeed) ? "1.0" : listenSpeed;
        AudioPlayer.getInstance().play(localPath, enAudioPath, audioCode, Float.parseFloat(listenSpeed));
        AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {

            @Override
            public void onError() {
                ToastUtils.showShortToast(context, "音频文件播放失败!");
                studyPlayer.setImageResource(R.mipmap.playbtn_02);
            }

            @Override
            public void onStop() {
                studyPlayer.setImageResource(R.mipmap.playbtn_02);
            }
        });
        // The animated icon runs while audio plays; both listener callbacks switch back to the
        // static playbtn_02 image, which ends the animation.
        studyPlayer.setImageResource(R.drawable.play_anim_btn);
        AnimationDrawable animationDrawable = (AnimationDrawable) studyPlayer.getDrawable();
        animationDrawable.start(); //开始播放
    }

    @Override
    public void onClick(View v) {
        // Every view given this listener in initViews is handled here; the wave view tap stops
        // recording and the score face reopens the last result.
        switch (v.getId()) {
            case R.id.fractionFace:
                openOralResult();
                break;
            case R.id.studyRecord:
                requestRecordPermission();
                break;
            case R.id.waveLineView:
                stopEvaluation();
                break;
            case R.id.studyPlayer:
                playOriginalAudio(learningTask);
                break;
            case R.id.studyPlayRecord:
                playRecord();
                break;
            case R.id.toMore:
                Intent intent = new Intent(activity, StudyDialogGrammarActivity.class);
                // The task map is cast to Serializable at runtime to go into the intent; both
                // dialogs get study type 3.
                intent.putExtra("learningTasks", (Serializable) learningTask);
                intent.putExtra("studyType", 3);
                startActivity(intent);
                break;
            case R.id.toReportWrong:
                Intent wrongIntent = new Intent(activity, StudyDialogReportWrongActivity.class);
                wrongIntent.putExtra("learningTasks", (Serializable) learningTask);
                wrongIntent.putExtra("studyType", 3);
                startActivity(wrongIntent);
                break;
            case R.id.toExercise:
                // Ignores rapid repeat taps so the host does not switch to the exercise step
                // twice.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                // Hands the same params map on to the exercise step.
                memory.switchStep(StudyPhraseTodayMemory.STEP_EXERCISE, params);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root gets no layout params from the container.
        rootView = inflater.inflate(R.layout.study_phrase_today_memory_study_v4, null);

        //加载数据
        loadArguments();
        initViews();

        //绑定词组
        bindPhraseData();

        //获取最新评分
        fetchLatestSpeech();

        return rootView;
    }

    @Override
    public void onDestroy() {
        //记录学习用时
        memory.addStudyDuration(elapsedSeconds);
        memory.addMemoryDuration(elapsedSeconds);

        params.put(TRANSLATE_TIMES_KEY, elapsedSeconds);

        // Releases the shared player so neither the original audio nor the recording keeps playing
        // after the fragment is gone.
        AudioPlayer.getInstance().release();
        if (lorsaNoUtils != null) {
            // Cancels any evaluation still running, so no result callback triggers a save for a
            // destroyed fragment.
            lorsaNoUtils.cancelEvaluation();
        }

        if (handler != null) {
            // Removes the pending tick so the timer stops counting once the fragment is destroyed.
            handler.removeCallbacks(timerTask);
        }
        super.onDestroy();
    }

}
