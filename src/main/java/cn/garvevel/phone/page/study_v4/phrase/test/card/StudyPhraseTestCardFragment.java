/*
 * A fragment that shows one phrase from the host activity's current task, plays its reference
 * audio, records the user reading it for speech evaluation, uploads the result and shows the
 * score. onCreateView runs initData, initViews, setupContent and loadSpeechResult in that order,
 * because each step needs the fields the one before it set. An evaluation result goes from the
 * LorsaNoUtils listener to saveSpeechResult, then to showScore and openOralResult. taskData is the
 * activity's currentTask map and gets the new speechId written into it. A Handler counts elapsed
 * seconds, and onDestroy reports the count back to the activity and into paramsMap.
 */
package cn.garvevel.phone.page.study_v4.phrase.test.card;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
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

import session.UserSession;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 短语测验-卡片
 *
 */
public class StudyPhraseTestCardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Key under which onDestroy stores this page's elapsed seconds in paramsMap.
     */
    public static final String VIDEO_TRANSLATE_TIMES_KEY = "studyVideoTranslateTimes";

    // 页面根布局
    private View rootView;
    /**
     * The host activity, cast in initData, so this fragment must be attached to a
     * StudyPhraseTestMemory or the cast throws ClassCastException.
     */
    private StudyPhraseTestMemory phraseTestMemory;

    // ==== 页面组件 ====
    //分数-表情图标
    private ImageView faceImage;
    //分数-分值
    private TextView fractionText;
    //短语
    private TextView pnameText;
    //翻译
    private TextView translationText;
    //波形图
    private WaveLineView waveLineView;
    //播放,录音,回放区域
    private LinearLayout toolsLayout;
    //播放按钮
    private ImageView playerButton;
    //录音按钮
    private ImageView recordButton;
    //回放录音按钮
    private ImageView playRecordButton;
    //更多按钮
    private Button moreButton;
    //报错按钮
    private Button reportWrongButton;
    //练习按钮
    private Button exerciseButton;
    //评测数据
    private Map<String, Object> evalResult;
    // 语音评测
    private LorsaNoUtils lorsaNoUtils;
    // 当前任务数据
    private Map<String, Object> taskData = null;
    // 学习参数
    private Map<String, Object> paramsMap = null;

    // 秒数
    private int elapsedSeconds = 1;
    // UI线程Handler，用于计时
    Handler handler = new Handler();

    /**
     * Re-posts itself every second while the count is at most 600. Starting from 1, the tick that
     * moves 600 to 601 stops the loop, so elapsedSeconds never goes past 601.
     */
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            // For example, at 599 the next tick makes 600 and posts again; at 600 it makes 601,
            // fails this test and removes itself.
            if (elapsedSeconds <= 600) {
                handler.postDelayed(this, 1000);
            } else {
                // 超过600s之后，停止计时
                handler.removeCallbacks(this);
            }
        }
    };

    /**
     * Reads the task map from the activity field without copying it, so later writes to taskData
     * change the activity's currentTask too. paramsMap stays null when the fragment was created
     * without arguments.
     */
    private void initData() {
        phraseTestMemory = (StudyPhraseTestMemory) activity;
        taskData = phraseTestMemory.currentTask;
        // 参数
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Unchecked cast: whatever was stored under paramsMap must be a Map<String, Object>.
            paramsMap = (Map<String, Object>) arguments.getSerializable("paramsMap");
        }
    }

    /**
     * Builds the evaluator and wires its callbacks. Only setupContent calls this, so when taskData
     * is null lorsaNoUtils stays null and startLorsaNo and stopLorsaNo do nothing.
     */
    private void initLorsaNo() {
        lorsaNoUtils = new LorsaNoUtils(context);
        lorsaNoUtils.setListener(new LorsaNoUtils.LorsaNoListener() {
            @Override
            public void onVolumeChanged(int volume) {
                if (waveLineView != null) {
                    waveLineView.setVolume(volume);
                }
            }

            @Override
            public void onStopped() {
                // Recording has ended and the audio is being scored, so a loading dialog covers
                // the wait until onResult or onError dismisses it.
                Logger.d("开始给服务器发送数据进行解析，解析数据");
                showLoadingDialog();
            }

            @Override
            public void onResult(String rJson, String rUrl) {
                Logger.d("评测完成：" + rUrl);
                // The result arrives asynchronously and may come after the fragment has been
                // detached; returning here keeps the code from touching views or context that no
                // longer belong to a live page.
                if (!isAdded()) return;
                // Restores the tool row hidden by startLorsaNo. rUrl is passed on as the audio URL
                // and rJson as the raw result for upload.
                toolsLayout.setVisibility(View.VISIBLE);
                waveLineView.stopAnim();
                //隐藏进度条
                dismissLoadingDialog();
                //保存结果
                saveSpeechResult(rUrl, rJson);
            }

            @Override
            public void onError(lorsano.core.LorsaNoEngine iLorsaNoSDK, lorsano.core.EvalException sdkError) {
                Logger.d("评测失败：" + iLorsaNoSDK.getName());
                // Restores the tool row and stops the wave so the user can try again after a
                // failed evaluation.
                toolsLayout.setVisibility(View.VISIBLE);
                waveLineView.stopAnim();
                //隐藏进度条
                dismissLoadingDialog();
            }

            @Override
            public void onStart() {
                Logger.d("开始评测");
            }
        });
    }

    /**
     * Every clickable view is routed to this fragment's onClick, which tells them apart by view
     * id.
     */
    private void initViews() {
        faceImage = rootView.findViewById(R.id.fractionFace);
        fractionText = rootView.findViewById(R.id.fractionStr);
        pnameText = rootView.findViewById(R.id.pname);
        translationText = rootView.findViewById(R.id.translation);
        waveLineView = rootView.findViewById(R.id.waveLineView);
        toolsLayout = rootView.findViewById(R.id.toolsLay);
        playerButton = rootView.findViewById(R.id.studyPlayer);
        recordButton = rootView.findViewById(R.id.studyRecord);
        playRecordButton = rootView.findViewById(R.id.studyPlayRecord);
        moreButton = rootView.findViewById(R.id.toMore);
        reportWrongButton = rootView.findViewById(R.id.toReportWrong);
        exerciseButton = rootView.findViewById(R.id.toExercise);

        reportWrongButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        faceImage.setOnClickListener(this);
        playerButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        playRecordButton.setOnClickListener(this);
        waveLineView.setOnClickListener(this);
        exerciseButton.setOnClickListener(this);
    }

    /**
     * Stops recording early when the user taps the wave view; the evaluator should then go on to
     * score what was recorded through its callbacks.
     */
    private void stopLorsaNo() {
        if (lorsaNoUtils != null && taskData != null) {
            lorsaNoUtils.stopEvaluation();
            toolsLayout.setVisibility(View.VISIBLE);
            waveLineView.stopAnim();
        }
    }

    private void startLorsaNo() {
        if (lorsaNoUtils != null && taskData != null) {
            // The phrase text is the reference the recording is scored against; string
            // concatenation turns the map value into a String.
            String text = "" + taskData.get("pname");
            if (!TextUtils2.isEmpty(text)) {
                // The grade string from the user session sets the scoring level. The tool row is
                // then hidden with INVISIBLE rather than GONE, so it keeps its space in the layout
                // while the wave view animates.
                lorsaNoUtils.startEvaluation(text, UserSession.getInstance().getSpeechGradeStr());
                //波形
                toolsLayout.setVisibility(View.INVISIBLE);
                waveLineView.setVisibility(View.VISIBLE);
                waveLineView.startAnim();
            }
        }
    }

    // 动态获取读写及录音权限
    private void requestRecordPermission() {
        // Asks for storage and microphone access together, with a rationale made from two string
        // resources. Evaluation starts only when every requested permission is granted.
        XXPermissions.with(this)
                .permission("android.permission.READ_EXTERNAL_STORAGE")
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .permission("android.permission.RECORD_AUDIO")
                .interceptor(new PermissionRationale(getString(R.string.common_permission_storage_describe)
                        + "\n" + getString(R.string.common_permission_record_audio_describe)))
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            startLorsaNo();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastUtils.showShortToast(context, "录音权限获取失败，该功能无法正常使用，请手动授予相关权限");
                        // When the denial is permanent, the system dialog will not show again, so
                        // the user is taken to the app's permission settings instead.
                        if (never) {
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(context, permissions);
                        }
                    }
                });
    }

    /**
     * Number values in evalResult come in as Double; each is unboxed and truncated to int, so a
     * score of 87.9 shows as "87分". Grade 1 is shown green, 2 orange and 3 red; any other grade
     * gets the neutral face and black text.
     */
    private void showScore() {
        if (evalResult != null) {
            int scoreGrade = (int) ((double) (Double) evalResult.get("scoreGrade"));
            int score = (int) ((double) (Double) evalResult.get("score"));
            if (scoreGrade == 1) {
                faceImage.setImageResource(R.mipmap.score1);
                fractionText.setTextColor(getResources().getColor(R.color.green));
            } else if (scoreGrade == 2) {
                faceImage.setImageResource(R.mipmap.score2);
                fractionText.setTextColor(getResources().getColor(R.color.orange));
            } else if (scoreGrade == 3) {
                faceImage.setImageResource(R.mipmap.score3);
                fractionText.setTextColor(getResources().getColor(R.color.red));
            } else {
                faceImage.setImageResource(R.mipmap.score0);
                fractionText.setTextColor(getResources().getColor(R.color.text_black));
            }
            fractionText.setText(score + "分");
        }
    }

    /**
     * Does nothing when the activity has no current task. Otherwise it fills in the texts, starts
     * the one-second timer, plays the reference audio automatically and prepares the evaluator.
     */
    private void setupContent() {
        if (taskData != null) {
            // 更新标题、进度显示
            StudyPhraseTestMemory take = (StudyPhraseTestMemory) activity;
            take.setToolbarTitle("短语学习");
            // The activity draws the progress indicator into this fragment's own root view.
            take.setStudyProgress(rootView);

            // 短语
            pnameText.setText("" + taskData.get("pname"));
            // 翻译
            translationText.setText("" + taskData.get("translation"));
            // 更多按钮是否显示
            String grammar = "" + taskData.get("grammar");
            // The more button leads to the grammar dialog, so it is shown only when the task has
            // grammar text.
            if (TextUtils2.isEmpty(grammar)) {
                moreButton.setVisibility(View.GONE);
            } else {
                moreButton.setVisibility(View.VISIBLE);
            }
            // 开始秒数计数
            handler.postDelayed(tickRunnable, 1000);

            // 语音播放
            playAudio(taskData);
            // 初始化评测
            initLorsaNo();
        }
    }

    /**
     * 获取评测数据，并展示
     */
    private void loadSpeechResult() {
        // speechId is stored as a Double, so 42.0 becomes "42". The value 0 marks a task that has
        // never been evaluated.
        String speechId = "" + (int) ((double) (Double) taskData.get("speechId"));
        if (TextUtils2.isEmpty(speechId) || "0".equals(speechId)) {
            // 无评测记录
            return;
        }
        // Fetches the latest stored evaluation for this speechId and shows its score. A response
        // code of "0" means success; any other code shows the server message as a toast.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("speech/findLatest"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("speechId", speechId)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Logger.d("失败-->" + response.getException());
                        // 公共错误处理
                        handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> data = response.body();
                        Logger.d("成功-->" + data.toString());
                        if ("0".equals(data.getCode())) {
                            // 成功
                            evalResult = data.getData();
                            // 评分展示
                            showScore();
                        } else {
                            ToastUtils.showShortToast(this.context, data.getMsg());
                        }
                    }
                });
    }

    /**
     * 音频评测结果保存
     *
     * @param audioUrl
     * @param result
     */
    private void saveSpeechResult(String audioUrl, String result) {
        // Values for the upload: study mode from the activity, the task id converted from Double
        // to an integer string, and the same grade string used when recording started.
        String studyType = "" + phraseTestMemory.studyMode;
        String taskId = "" + (int) ((double) (Double) taskData.get("taskId"));
        String score = "" + UserSession.getInstance().getSpeechGradeStr();
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("speech/saveForTask"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("studyType", studyType)
                .params("studyTaskId", taskId)
                .params("speechGrade", score)
                .params("audioUrl", audioUrl)
                .params("result", result)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Logger.d("失败-->" + response.getException());
                        // 公共错误处理
                        handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> data = response.body();
                        Logger.d("成功-->" + data.toString());
                        if ("0".equals(data.getCode())) {
                            // 成功
                            evalResult = data.getData();
                            // 评测id
                            taskData.put("speechId", evalResult.get("speechId"));
                            // 评分展示
                            showScore();
                            // 打开评测
                            openOralResult();
                        } else {
                            ToastUtils.showShortToast(this.context, data.getMsg());
                        }
                    }
                });
    }

    /**
     * 打开评测页面
     */
    private void openOralResult() {
        // The guard checks the task's speechId, but the id passed on comes from evalResult. After
        // saveSpeechResult the two are the same value; after loadSpeechResult, evalResult holds
        // the record fetched for that id.
        String speechId = "" + (int) ((double) (Double) taskData.get("speechId"));
        if (TextUtils2.isEmpty(speechId) || "0".equals(speechId)) {
            // 无评测记录
            return;
        }
        Intent toOralOtherResult = new Intent(activity, StudyDialogOralOtherResultActivity.class);
        toOralOtherResult.putExtra("speechId", "" + (int) ((double) (Double) evalResult.get("speechId")));
        startActivity(toOralOtherResult);
    }

    /**
     * 播放评测录音
     */
    private void playRecord() {
        // Plays back the user's own uploaded recording. The button shows pause and is disabled
        // until the player reports that it stopped or failed, so playback cannot be started twice.
        if (evalResult == null || evalResult.get("audioUrl") == null) {
            // 无评测数据
            return;
        }
        AudioPlayer.getInstance().play("" + evalResult.get("audioUrl"));
        // Both playAudio and playRecord use the shared AudioPlayer and install their own listener
        // on it right after starting playback.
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
        playRecordButton.setImageResource(R.mipmap.pause);
        playRecordButton.setEnabled(false);
    }

    /**
     * 播放原声
     *
     * @param data
     */
    private void playAudio(Map<String, Object> data) {
        if (data != null) {
            // Builds the download URL with the user id, the audio file path and an access code.
            // The path and code are URL-encoded with Uri.encode so that reserved characters in
            // them do not break the query string.
            String audioUrl = ApiEndpoints.buildApiUrl("download/playCode") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(data.get("enAudio"))) + "&code=" + Uri.encode(String.valueOf(data.get("audioCode")));
            AudioPlayer.getInstance().play(audioUrl);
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
            playerButton.setImageResource(R.drawable.play_anim_btn);
            // This cast needs play_anim_btn to be an animation-list drawable; the animation runs
            // until the listener puts back the static icon on stop or error.
            AnimationDrawable animationDrawable = (AnimationDrawable) playerButton.getDrawable();
            animationDrawable.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.studyPlayer:
                // 播放原声
                playAudio(taskData);
                break;
            case R.id.studyRecord:
                // 录音评测
                requestRecordPermission();
                break;
            case R.id.studyPlayRecord:
                // 播放录音
                playRecord();
                break;
            case R.id.waveLineView:
                // 正在读句子，点击停止
                stopLorsaNo();
                break;
            case R.id.fractionFace:
                // 点击评分图标，查看评测结果
                openOralResult();
                break;
            case R.id.toMore:
                // 更多-语法解析
                Intent toMoreM = new Intent(activity, StudyDialogGrammarActivity.class);
                // 当前学习任务数据项（放到intent中）
                toMoreM.putExtra("learningTasks", (Serializable) taskData);
                // Both the grammar dialog and the report dialog get the whole task map plus study
                // type 3.
                toMoreM.putExtra("studyType", 3);
                startActivity(toMoreM);
                break;
            case R.id.toReportWrong:
                // 报错
                Intent toReport = new Intent(activity, StudyDialogReportWrongActivity.class);
                // 当前学习任务数据项（放到intent中）
                toReport.putExtra("learningTasks", (Serializable) taskData);
                toReport.putExtra("studyType", 3);
                startActivity(toReport);
                break;
            case R.id.toExercise:
                // 去练习
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                // Moves to the spelling step and hands on the same paramsMap this fragment
                // received.
                phraseTestMemory.switchFragment(StudyPhraseTestMemory.STEP_PHRASE_SPELL, paramsMap);
                break;
        }
    }

    /**
     * Inflates without a parent view, then runs the setup steps in the order their data needs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载布局
        rootView = inflater.inflate(R.layout.study_phrase_test_memory_study_v4, null);
        // 初始化数据
        initData();
        // 初始化组件
        initViews();
        // 页面内容初始化
        setupContent();
        // 获取评测数据并展示
        loadSpeechResult();
        return rootView;

    }

    /**
     * Adds the counted seconds to the activity's study time and total duration, and stores them in
     * paramsMap under VIDEO_TRANSLATE_TIMES_KEY. It then stops audio, cancels any evaluation in
     * progress and removes the pending tick, so that no callback or timer keeps running after the
     * fragment is gone.
     */
    @Override
    public void onDestroy() {
        // 累计学习时长
        phraseTestMemory.addElapsedTime(elapsedSeconds);
        // 在这里添加总时长
        phraseTestMemory.addTotalDuration(elapsedSeconds);

        paramsMap.put(VIDEO_TRANSLATE_TIMES_KEY, elapsedSeconds);
        // 结束播放器的播放
        AudioPlayer.getInstance().stop();
        if (lorsaNoUtils != null) {
            lorsaNoUtils.cancelEvaluation();
        }
        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
        }
        super.onDestroy();
    }
}
