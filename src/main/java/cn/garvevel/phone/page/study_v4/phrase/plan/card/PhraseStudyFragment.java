/*
 * Shows one phrase task taken from the hosting StudyPhraseMemory activity: it plays the phrase
 * audio, records and scores the learner reading it aloud, and displays the score. onCreateView
 * reads the task and arguments, binds the views, fills them from the task, starts a seconds
 * counter and automatic playback, prepares the evaluator, and then asks the server for the latest
 * saved score. A record tap requests permissions and starts evaluation, and tapping the wave stops
 * it. The evaluator's output is then posted to the server, and the returned record becomes
 * evalResult, which drives the score face, playback of the recording and the result screen. On
 * destroy the counted seconds go to the activity and to paramsMap, and audio, evaluation and the
 * counter are stopped.
 */
package cn.garvevel.phone.page.study_v4.phrase.plan.card;

import android.Manifest;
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

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import lorsano.core.LorsaNoEngine;
import lorsano.core.EvalException;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.StudyDialogGrammarActivity;
import cn.garvevel.phone.page.study_v4.common.StudyDialogOralOtherResultActivity;
import cn.garvevel.phone.page.study_v4.common.StudyDialogReportWrongActivity;
import cn.garvevel.phone.page.study_v4.common.WordInfoPopup;
import cn.garvevel.phone.ui.getWordTextView.GetWordTextView;
import cn.garvevel.phone.ui.wlv.WaveLineView;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.LorsaNoUtils;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.permission.PermissionRationale;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PhraseStudyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Key under which onDestroy stores the counted seconds in paramsMap.
     */
    public static final String KEY_STUDY_VIDEO_TRANSLATE_TIMES = "studyVideoTranslateTimes";
    private View rootView;
    private StudyPhraseMemory studyPhraseMemory;
    /**
     * Current task map from the activity; numeric fields such as taskId, lessonId and speechId are
     * cast from Double, so each must be present and a Double or the cast throws.
     */
    private Map<String, Object> taskData = null;
    private Map<String, Object> paramsMap = null;

    /**
     * Must run before bindViews and populateTask, which read taskData; the hosting activity must
     * be a StudyPhraseMemory or this cast throws ClassCastException.
     */
    private void readArguments() {
        studyPhraseMemory = (StudyPhraseMemory) activity;
        taskData = studyPhraseMemory.currentTask;

        Bundle bundle = getArguments();
        if (bundle != null) {
            // paramsMap stays null when the fragment was created without arguments.
            paramsMap = (Map) bundle.getSerializable("paramsMap");
        }
    }

    /**
     * 音频播放控件
     */
    private ImageView playerButton;
    /**
     * 申请录音控件
     */
    private ImageView recordButton;
    /**
     * 重新播放录音
     */
    private ImageView playRecordButton;


    /**
     * 中部波动线
     */
    private WaveLineView waveLineView;

    /**
     * 工具条
     */
    private LinearLayout toolsLayout;

    /**
     * 音频录制与解析
     */
    private LorsaNoUtils lorsaNoUtils;

    /**
     * 语音评测结果
     */
    private Map<String, Object> evalResult;


    /**
     * Creates the evaluator and wires its callbacks to the view: volume drives the wave, stopping
     * shows the loading dialog, and a result closes it, restores the tool bar and hands the output
     * to saveSpeechResult. It is only called from populateTask, so lorsaNoUtils stays null when
     * there is no task.
     */
    private void initLorsaNo() {
        lorsaNoUtils = new LorsaNoUtils(context);
        lorsaNoUtils.setListener(new LorsaNoUtils.LorsaNoListener() {
            @Override
            public void onVolumeChanged(int volume) {
                if (waveLineView != null) {
                    Logger.d("音量：" + volume);
                    waveLineView.setVolume(volume);
                }
            }

            @Override
            public void onStopped() {
                Logger.d("开始给服务器发送数据进行解析，解析数据");
                showLoadingDialog();
            }

            @Override
            public void onResult(String rJson, String rUrl) {
                Logger.d("评测完成：" + rUrl);
                // A result can arrive after the fragment is detached; returning here keeps it from
                // touching views or saving without a host.
                if (!isAdded()) return;
                dismissLoadingDialog();
                toolsLayout.setVisibility(View.VISIBLE);
                waveLineView.stopAnim();
                // Argument order differs from the callback: rUrl becomes audioUrl and rJson
                // becomes result.
                saveSpeechResult(rUrl, rJson);
            }

            // 评测失败时关闭加载框，并恢复工具条、停止波形，可以重新播放或录音。
            @Override
            public void onError(LorsaNoEngine iLorsaNoSDK, EvalException sdkError) {
                Logger.d("评测失败：" + iLorsaNoSDK.getName());
                toolsLayout.setVisibility(View.VISIBLE);
                waveLineView.stopAnim();
                dismissLoadingDialog();
            }

            @Override
            public void onStart() {
                Logger.d("开始评测");
            }
        });
    }

    /**
     * Each clickable view, including the score face and the wave line, is routed to this
     * fragment's onClick.
     */
    private void bindViews() {
        fractionFaceView = rootView.findViewById(R.id.fractionFace);
        fractionText = rootView.findViewById(R.id.fractionStr);
        phraseNameView = rootView.findViewById(R.id.pname);
        translationView = rootView.findViewById(R.id.translation);

        waveLineView = rootView.findViewById(R.id.waveLineView);
        toolsLayout = rootView.findViewById(R.id.toolsLay);
        playerButton = (ImageView) rootView.findViewById(R.id.studyPlayer);
        recordButton = (ImageView) rootView.findViewById(R.id.studyRecord);
        playRecordButton = (ImageView) rootView.findViewById(R.id.studyPlayRecord);
        moreButton = (Button) rootView.findViewById(R.id.toMore);
        reportWrongButton = (Button) rootView.findViewById(R.id.toReportWrong);
        exerciseButton = (Button) rootView.findViewById(R.id.toExercise);

        reportWrongButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        fractionFaceView.setOnClickListener(this);

        playerButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        playRecordButton.setOnClickListener(this);
        waveLineView.setOnClickListener(this);

        exerciseButton.setOnClickListener(this);
    }


    /**
     * 显示单词
     */
    private void showWordDialog(String word) {
        new WordInfoPopup(studyPhraseMemory, app, word).toggle(rootView);
    }


    /**
     * Asks the evaluator to stop; it then reports onStopped and later onResult or onError, which
     * close the loading dialog. The tool bar is shown again here at once so controls return even
     * before the result arrives.
     */
    private void stopRecording() {
        if (lorsaNoUtils != null && taskData != null) {
            lorsaNoUtils.stopEvaluation();
            toolsLayout.setVisibility(View.VISIBLE);
            waveLineView.stopAnim();
        }
    }

    /**
     * Evaluates the learner's reading of the phrase name at the member's speech grade level. The
     * tool bar is hidden and the wave shown, so while recording the only control is the wave,
     * whose tap stops the evaluation.
     */
    private void startEvaluation() {
        if (lorsaNoUtils != null && taskData != null) {
            String pname = "" + taskData.get("pname");
            if (!TextUtils2.isBlank(pname)) {
                float pscore = app.session.getMemberInfo().getSpeechGradeStr();
                lorsaNoUtils.startEvaluation(pname, pscore);
                toolsLayout.setVisibility(View.INVISIBLE);
                waveLineView.setVisibility(View.VISIBLE);
                waveLineView.startAnim();
            }
        }
    }

    /**
     * Requests storage and audio recording together; evaluation starts only when all are granted,
     * so a partial grant does nothing further. Any denial shows a toast, and a permanent denial
     * also opens the system permission page.
     */
    private void ensureRecordPermissions() {
        XXPermissions.with(this)
                // 申请读存储权限
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                // 申请写存储权限
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                // 申请获取录音权限
                .permission(Manifest.permission.RECORD_AUDIO)
                .interceptor(new PermissionRationale(getString(R.string.common_permission_storage_describe) + "\n" +
                        getString(R.string.common_permission_record_audio_describe)))
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            startEvaluation();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastUtils.showShortToast(context, "录音权限获取失败，该功能无法正常使用，请手动授予相关权限");
                        if (never) {
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(context, permissions);
                        }
                    }
                });
    }

    private ImageView fractionFaceView;
    private TextView fractionText;
    private GetWordTextView phraseNameView;
    private TextView translationView;

    /**
     * 显示评分结果
     */
    private void showScore() {
        //显示解析结果
        if (evalResult != null) {
            // Both values arrive as Double and the cast truncates, so a score of 87.6 is shown as
            // "87分".
            int scoreGrade = (int) ((double) evalResult.get("scoreGrade"));
            int score = (int) ((double) evalResult.get("score"));
            // Grades 1, 2 and 3 select green, orange and red faces; any other grade, such as 0,
            // falls back to the neutral face with black text.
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
        }
    }

    private Button moreButton;
    private Button reportWrongButton;
    private Button exerciseButton;

    /**
     * Seconds counted while this page is alive, starting at 1 and later passed to the activity in
     * onDestroy.
     */
    private int elapsedSeconds = 1;
    Handler handler = new Handler();
    /**
     * Each run adds one and reposts itself a second later while the count is at most 600; the run
     * that reaches 601 does not repost, so the count stops at 601, about ten minutes.
     */
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++; // 加一秒
            if (elapsedSeconds <= 600) { // 循环10分钟
                handler.postDelayed(this, 1000); // 每秒执行一次
            } else {
                handler.removeCallbacks(this); // 停止定时器
            }

        }
    };


    /**
     * Fills the views from taskData and starts the per-task side effects: the counter, automatic
     * playback and the evaluator. Calling it a second time would post another counter and replace
     * the evaluator.
     */
    private void populateTask() {
        //加载任务数据
        if (taskData != null) {
            // 举报错误的上下文设置
            studyPhraseMemory.setReportTitle(taskData);
            // 设置学习进度
            studyPhraseMemory.setStudyProgress(rootView);
            // 加载单词名称
            phraseNameView.setText(taskData.get("pname") + " ");
            // Tapping a single word inside the phrase opens that word's info popup.
            phraseNameView.setOnWordClickListener((word) -> {
                showWordDialog(word);
            });
            // 加载单词翻译
            translationView.setText("" + taskData.get("translation"));

            //加载附加的操作
            String grammar = "" + taskData.get("grammar");
            // The grammar button is shown only when the task carries grammar text.
            if (!TextUtils2.isBlank(grammar)) {
                moreButton.setVisibility(View.VISIBLE);
            } else {
                moreButton.setVisibility(View.GONE);
            }

            //统计时间
            handler.postDelayed(tickRunnable, 1000);

            //自动播放单词
            playAudio(taskData);

            //初始化评测
            initLorsaNo();

        }
    }

    /**
     * Restores the score of an earlier attempt when the page opens. speechId is truncated to an
     * integer string, so 0.0 becomes "0", meaning no attempt yet, and no request is made. A
     * response code other than "0" shows the server message instead of a score.
     */
    private void loadLatestSpeech() {
        //定位到跟读的id
        String speechId = "" + (int) ((double) taskData.get("speechId"));
        if (!TextUtils2.isBlank(speechId) && !"0".equals(speechId)) {
            OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("speech/findLatest"))
                    .tag(this)
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                    .params("speechId", speechId)
                    .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                        @Override
                        public void onError(Response<Resp<Map<String, Object>>> response) {
                            Logger.d("失败-->" + response.getException());
                            handleRequestError(null, response);
                        }

                        @Override
                        public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                            Resp<Map<String, Object>> body = response.body();
                            Logger.d("成功-->" + body.toString());
                            if ("0".equals(body.getCode())) {
                                evalResult = body.getData();
                                showScore();
                            } else {
                                ToastUtils.showShortToast(context, body.getMsg());
                            }
                        }
                    });
        }
    }


    /**
     * Posts the evaluator output with the current study stage, the task id and the member's speech
     * grade. On code "0" the returned record replaces evalResult and its speechId is written into
     * taskData, which openResultActivity reads right after, so the result screen opens for the
     * attempt just saved.
     */
    private void saveSpeechResult(String audioUrl, String result) {
        //保存语音评测的结果
        String currentStudyType = "" + studyPhraseMemory.defaultStage;
        String taskId = "" + (int) ((double) taskData.get("taskId"));
        String speechGrade = "" + app.session.getMemberInfo().getSpeechGradeStr();

        OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("speech/saveForTask"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("studyType", currentStudyType)
                .params("studyTaskId", taskId)
                .params("speechGrade", speechGrade)
                .params("audioUrl", audioUrl)
                .params("result", result)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        Logger.d("失败-->" + response.getException());
                        handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> body = response.body();
                        Logger.d("成功-->" + body.toString());
                        if ("0".equals(body.getCode())) {
                            evalResult = body.getData();
                            // The saved speechId must come back as a Double, since
                            // openResultActivity and loadLatestSpeech cast it that way.
                            taskData.put("speechId", evalResult.get("speechId"));

                            //显示解析结果
                            showScore();
                            openResultActivity();

                        } else {
                            ToastUtils.showShortToast(context, body.getMsg());
                        }
                    }
                });
    }

    /**
     * 显示评测结果
     */
    private void openResultActivity() {
        //定位到跟读的id
        String speechId = "" + (int) ((double) taskData.get("speechId"));
        // A speechId of 0 means no attempt has been saved, so tapping the score face before
        // recording does nothing.
        if (!TextUtils2.isBlank(speechId) && !"0".equals(speechId)) {
            //显示详情页面
            if (!isAdded()) return;
            Intent intent = new Intent(activity, StudyDialogOralOtherResultActivity.class);
            intent.putExtra("speechId", speechId);
            startActivity(intent);
        }
    }

    /**
     * 回放录音内容
     */
    private void playRecording() {
        // Needs an evalResult from the server with an audioUrl; before any attempt the button does
        // nothing. The button is disabled while playing and enabled again with the play icon on
        // stop or error, so playback cannot be started twice.
        if (evalResult != null && evalResult.get("audioUrl") != null) {
            //开始播放音频
            AudioPlayer.getInstance().play("" + evalResult.get("audioUrl"));
            // This listener is set on the same getInstance() call path as playAudio's, and the
            // listener set last is the one whose icon gets reset.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    playRecordButton.setImageResource(R.mipmap.play);
                    playRecordButton.setEnabled(true);
                }

                @Override
                public void onStop() {
                    playRecordButton.setImageResource(R.mipmap.play);
                    playRecordButton.setEnabled(true);
                }
            });
            //切换静态图片
            playRecordButton.setImageResource(R.mipmap.pause);
            playRecordButton.setEnabled(false);
        }
    }

    /**
     * Plays the phrase's English audio from the path resolved from lessonId, type 3 and the audio
     * name; if no path is found a toast shows and nothing plays. The speed comes from member
     * settings and stays 1.0 when blank, while "0.8" plays at 0.8.
     */
    private void playAudio(Map<String, Object> taskData) {
        String enAudio = "" + taskData.get("enAudio");
        if (!TextUtils2.isBlank(enAudio)) {
            String lessonId = "" + (int) ((double) taskData.get("lessonId"));
            String audioFile = AudioPlayer.getInstance().getAudioPath(lessonId, 3, enAudio);
            if (TextUtils2.isBlank(audioFile)) {
                ToastUtils.showShortToast(context, "音频文件不存在!");
                return;
            }
            String audioCode = "" + taskData.get("audioCode");
            String listenSpeed = app.session.getMemberInfo().getListenSpeed();
            float listenSpeedF = 1.0f;
            if (!TextUtils2.isBlank(listenSpeed)) {
                listenSpeedF = Float.parseFloat(listenSpeed);
            }
            AudioPlayer.getInstance().play(audioFile, enAudio, audioCode, listenSpeedF);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    playerButton.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    playerButton.setImageResource(R.mipmap.playbtn_02);
                }
            });
            // The animated icon runs until the listener's onStop or onError puts back the static
            // play icon.
            playerButton.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable drawable = (AnimationDrawable) playerButton.getDrawable();
            drawable.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The grammar and report screens both receive the whole task map with studyType 3.
            case R.id.toMore: {
                //显示语法页面
                Intent intent = new Intent(activity, StudyDialogGrammarActivity.class);
                intent.putExtra("learningTasks", (Serializable) taskData);
                intent.putExtra("studyType", 3);
                startActivity(intent);
                break;
            }
            case R.id.toReportWrong: {
                //显示举报页面
                Intent intent = new Intent(activity, StudyDialogReportWrongActivity.class);
                intent.putExtra("learningTasks", (Serializable) taskData);
                intent.putExtra("studyType", 3);
                startActivity(intent);
                break;
            }
            case R.id.fractionFace:
                //显示结果页面
                openResultActivity();
                break;
            case R.id.studyPlayer:
                //播放音频
                playAudio(taskData);
                break;
            case R.id.studyRecord:
                ensureRecordPermissions();
                break;
            case R.id.studyPlayRecord:
                //回放录音内容
                playRecording();
                break;
            // The wave is only visible while recording, so tapping it ends the current evaluation.
            case R.id.waveLineView:
                stopRecording();
                break;
            case R.id.toExercise:
                // Moves the host to its finish step and passes paramsMap along.
                studyPhraseMemory.switchStage(StudyPhraseMemory.STEP_FINISH, paramsMap);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: arguments first, then views, then populating, then the network request,
        // since each step reads what the previous one set up.
        rootView = inflater.inflate(R.layout.study_phrase_memory_study_v4, null);
        readArguments();
        bindViews();
        populateTask();
        // loadLatestSpeech reads taskData without a null check, so this page relies on the
        // activity having a current task.
        loadLatestSpeech();
        return rootView;
    }


    @Override
    public void onDestroy() {
        //记录学习时长
        studyPhraseMemory.addStudyDuration(elapsedSeconds);
        paramsMap.put(KEY_STUDY_VIDEO_TRANSLATE_TIMES, elapsedSeconds);
        AudioPlayer.getInstance().stop();
        if (lorsaNoUtils != null) {
            // 先移除监听，停止录音后的回调不再显示加载框或更新已销毁的界面。
            lorsaNoUtils.setListener(null);
            lorsaNoUtils.stopEvaluation();
        }
        if (null != handler) {
            // Removes a pending tick so the counter does not keep running after the page is gone.
            handler.removeCallbacks(tickRunnable);
        }
        super.onDestroy();
    }
}
