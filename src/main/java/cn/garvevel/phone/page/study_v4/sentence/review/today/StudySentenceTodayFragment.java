/*
 * Shows one sentence of today's review task, plays its original audio, records and scores the
 * learner's reading of it, and saves that score to the server. onCreateView runs a fixed order:
 * the task is read from the host activity, views are bound, and the sentence is shown, which also
 * starts the seconds counter, plays the audio and sets up the evaluator. Last, the score of the
 * latest earlier recording is fetched. A recording goes from the permission request to
 * startEvaluation, a tap on the wave line to stop, the evaluator's onResult and saveSpeechResult,
 * then showScore and openOralResult. evalResult and the task's speechId are shared by scoring,
 * replay and the result page.
 */
package cn.garvevel.phone.page.study_v4.sentence.review.today;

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

import com.orhanobut.logger.Logger;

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
import cn.garvevel.phone.util.TextUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.permission.PermissionRationale;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class StudySentenceTodayFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Key under which onDestroy stores the counted seconds into paramsMap, so any holder of that
     * same map can read the time spent on this page.
     */
    public static final String STUDY_VIDEO_TRANSLATE_TIMES_KEY = "studyVideoTranslateTimes";

    private View rootView;
    /**
     * Host activity cast in loadArguments; it supplies the current task, the study mode, title and
     * progress updates, time totals and stage switching.
     */
    private StudySentenceTodayMemory memory;
    private ImageView faceImage, playImage, recordImage, playRecordImage;
    private TextView fractionText, snameText, translationText;
    private WaveLineView waveLineView;
    private LinearLayout toolsLay;
    private Button toMore, toExercise, toReportWrong;

    //当前任务信息
    private Map<String, Object> taskMap = null;

    //页面参数集合
    private Map<String, Object> paramsMap = null;

    /**
     * Latest evaluation record from the server, set by fetchLatestSpeech or saveSpeechResult and
     * read by showScore, playRecord and openOralResult; it stays null until one of those requests
     * succeeds.
     */
    private Map<String, Object> evalResult;

    /**
     * Created in showSentence only when a task exists; while it is null, starting or stopping a
     * recording does nothing.
     */
    private LorsaNoUtils lorsaNoUtils;

    /**
     * Seconds spent on the page, starting at 1; e.g. leaving after 30 runs of timeRun gives 31.
     */
    private int time = 1;
    Handler handler = new Handler();
    Runnable timeRun = new Runnable() {
        @Override
        public void run() {
            time++;
            // Reposting only while time is at or below 600 caps the count: the run that makes it
            // 601 does not repost, so the count stops after about ten minutes.
            if (time <= 600) {
                handler.postDelayed(timeRun, 1000);
            } else {
                handler.removeCallbacks(timeRun);
            }
        }
    };

    public StudySentenceTodayFragment() {

    }

    /**
     * Must run before bindViews and showSentence, which both read memory and taskMap. The cast
     * throws ClassCastException unless the host is a StudySentenceTodayMemory, and paramsMap stays
     * null when no arguments were given.
     */
    private void loadArguments() {
        memory = (StudySentenceTodayMemory) activity;
        taskMap = memory.currentTask;
        Bundle arguments = getArguments();
        if(arguments != null) {
            paramsMap = (Map<String, Object>) arguments.getSerializable("paramsMap");
        }
    }

    /**
     * 初始化评测工具类
     */
    private void initLorsaNo() {
        lorsaNoUtils = new LorsaNoUtils(context);
        lorsaNoUtils.setListener(new LorsaNoUtils.LorsaNoListener() {
            @Override
            public void onStart() {
                Logger.d("开始评测");
            }

            @Override
            public void onVolumeChanged(int volume) {
                if (waveLineView != null) waveLineView.setVolume(volume);
            }

            @Override
            public void onStopped() {
                Logger.d("开始给服务器发送数据进行解析，解析数据");
                showLoadingDialog();
            }

            @Override
            public void onResult(String rJson, String rUrl) {
                Logger.d("评测完成：" + rUrl);
                // The result can arrive after the fragment was detached; then the views, the
                // dialog and the save are all left untouched.
                if (!isAdded()) return;
                toolsLay.setVisibility(View.VISIBLE);
                waveLineView.stopAnim();
                dismissLoadingDialog();
                //【4】保存答案
                saveSpeechResult(rUrl, rJson);
            }

            @Override
            public void onError(lorsano.core.LorsaNoEngine engine, lorsano.core.EvalException error) {
                Logger.d("评测失败：" + engine.getName());
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        faceImage = rootView.findViewById(R.id.fractionFace);
        fractionText = rootView.findViewById(R.id.fractionStr);
        snameText = rootView.findViewById(R.id.sname);
        translationText = rootView.findViewById(R.id.translation);
        waveLineView = rootView.findViewById(R.id.waveLineView);
        toolsLay = rootView.findViewById(R.id.toolsLay);
        playImage = rootView.findViewById(R.id.studyPlayer);
        recordImage = rootView.findViewById(R.id.studyRecord);
        playRecordImage = rootView.findViewById(R.id.studyPlayRecord);
        toMore = rootView.findViewById(R.id.toMore);
        toReportWrong = rootView.findViewById(R.id.toReportWrong);
        toExercise = rootView.findViewById(R.id.toExercise);

        toReportWrong.setOnClickListener(this);
        toMore.setOnClickListener(this);
        faceImage.setOnClickListener(this);
        playImage.setOnClickListener(this);
        recordImage.setOnClickListener(this);
        playRecordImage.setOnClickListener(this);
        waveLineView.setOnClickListener(this);
        toExercise.setOnClickListener(this);
    }

    /**
     * 停止声音评测，分析数据，停止录音
     */
    private void stopEvaluation() {
        //【1】停止评测
        if (lorsaNoUtils != null && taskMap != null) {
            // The tool buttons come back and the wave stops at once, while the evaluator's
            // onStopped and onResult finish the scoring asynchronously.
            lorsaNoUtils.stopEvaluation();
            //【2】关闭声波纹界面
            toolsLay.setVisibility(View.VISIBLE);
            waveLineView.stopAnim();
        }
    }

    /**
     * 开始声音评测，开始录音
     */
    private void startEvaluation() {
        //【1】开始评测
        if (lorsaNoUtils != null && taskMap != null) {
            // The sentence text is the reference the evaluator scores against, at the grade level
            // kept in the user session.
            String sname = "" + taskMap.get("sname");
            if (!TextUtils2.isBlank(sname)) {
                lorsaNoUtils.startEvaluation(sname, UserSession.getInstance().getSpeechGradeStr());
                //【2】打开声波纹界面
                toolsLay.setVisibility(View.INVISIBLE);
                waveLineView.setVisibility(View.VISIBLE);
                waveLineView.startAnim();
            }
        }
    }

    /**
     * 请求存储和录音权限，全部授予后开始评测
     */
    private void requestRecordPermission() {
        // Storage and microphone permissions are asked together, behind one rationale built from
        // both descriptions.
        XXPermissions.with(this)
                .permission("android.permission.READ_EXTERNAL_STORAGE")
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .permission("android.permission.RECORD_AUDIO")
                .interceptor(new PermissionRationale(getString(R.string.common_permission_storage_describe) + "\n" + getString(R.string.common_permission_record_audio_describe)))
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // Evaluation starts only if every requested permission was granted; a
                        // partial grant does nothing.
                        if (all) startEvaluation();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastUtils.showShortToast(context, "录音权限获取失败，该功能无法正常使用，请手动授予相关权限");
                        // When the denial is permanent the system permission page is opened so the
                        // user can grant them by hand.
                        if (never) {
                            XXPermissions.startPermissionActivity(context, permissions);
                        }
                    }
                });
    }

    /**
     * 显示得分
     */
    private void showScore() {
        if (evalResult != null) {
            // Server numbers arrive as Double and are truncated, e.g. a score of 87.6 shows as
            // 87分. Grades 1, 2 and 3 pick the green, orange and red faces; any other grade, such
            // as 0, uses the neutral face in black.
            int scoreGrade = (int) ((Double) evalResult.get("scoreGrade")).doubleValue();
            int score = (int) ((Double) evalResult.get("score")).doubleValue();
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
     * 显示句子
     */
    private void showSentence() {
        // Without a current task nothing here runs, so the timer, the audio and the evaluator are
        // never started.
        if(taskMap != null){
            memory.setTitleText("句子学习");
            memory.setStudyProgress(rootView);
            // Both views are sized from the sentence's length, so the translation follows the
            // sentence's size rather than its own.
            TextUtil.adjustTextSize("" + taskMap.get("sname"), snameText);
            TextUtil.adjustTextSize("" + taskMap.get("sname"), translationText);
            snameText.setText("" + taskMap.get("sname"));
            translationText.setText("" + taskMap.get("translation"));
            //语法
            if (!TextUtils2.isBlank("" + taskMap.get("grammar"))) {
                toMore.setVisibility(View.VISIBLE);
            } else {
                toMore.setVisibility(View.GONE);
            }
            // Starts the seconds counter; onDestroy removes the callback again.
            handler.postDelayed(timeRun, 1000);
            //【1】播放原音
            playAudio(taskMap);
            //【2】初始化评测模块
            initLorsaNo();
        }
    }

    /**
     * 【1】获取最新录音
     */
    private void fetchLatestSpeech() {
        // Nothing is fetched without a task, and a missing speechId throws. A speechId of 0
        // means there is no earlier recording to fetch.
        if (taskMap == null) return;
        String speechId = "" + (int) ((Double) taskMap.get("speechId")).doubleValue();
        if (!TextUtils2.isBlank(speechId) && !"0".equals(speechId)) {
            // The request is tagged with this fragment and skips the cache. A code of "0" means
            // success, and the returned record becomes evalResult so showScore can draw it; any
            // other code shows the server message.
            com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("speech/findLatest"))
                    .tag(this)
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                    .params("speechId", speechId)
                    .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                            Resp resp = response.body();
                            Logger.d("成功-->" + resp.toString());
                            if ("0".equals(resp.getCode())) {
                                evalResult = (Map<String, Object>) resp.getData();
                                showScore();
                            } else {
                                ToastUtils.showShortToast(context, resp.getMsg());
                            }
                        }

                        @Override
                        public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                            Logger.d("失败-->" + response.getException());
                            handleRequestError(null, response);
                        }
                    });
        }
    }


    /**
     * 【1】保存答案，保存完成以后显示成绩并打开成绩页面
     */
    private void saveSpeechResult(String audioUrl, String jsonResult) {
        // The host's mode and the task id tie the recording to this task. taskMap is non-null here
        // because onResult only follows startEvaluation, which requires a task.
        String studyType = "" + memory.mode;
        String taskId = "" + (int) ((Double) taskMap.get("taskId")).doubleValue();
        String speechGrade = "" + UserSession.getInstance().getSpeechGradeStr();
        // The evaluator's audio URL and raw JSON are posted with the grade level; on code "0" the
        // saved record replaces evalResult.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("speech/saveForTask"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("studyType", studyType)
                .params("studyTaskId", taskId)
                .params("speechGrade", speechGrade)
                .params("audioUrl",audioUrl)
                .params("result", jsonResult)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Resp resp = response.body();
                        Logger.d("成功-->" + resp.toString());
                        // Copying speechId into taskMap lets openOralResult, which checks the id
                        // in taskMap, pass right after the first save; e.g. a task that started
                        // with speechId 0 now holds the new id.
                        if ("0".equals(resp.getCode())) {
                            evalResult = (Map<String, Object>) resp.getData();
                            //【1】放进去一个speechId
                            taskMap.put("speechId",evalResult.get("speechId"));
                            //【2】显示所得分数
                            showScore();
                            //【3】打开口语详情页面
                            openOralResult();
                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Logger.d("失败-->" + response.getException());
                        handleRequestError(null, response);
                    }
                });
    }

    /**
     * 【2】打开口语得分页面
     */
    private void openOralResult() {
        // The id is read from taskMap, and the page opens only when a record is loaded and that id
        // is not 0. The id passed on is taken from evalResult, which after a save matches the one
        // in taskMap.
        String speechId = "" + (int) ((Double) taskMap.get("speechId")).doubleValue();
        if (evalResult != null && !TextUtils2.isBlank(speechId) && !"0".equals(speechId)) {
            Intent intent = new Intent(activity, StudyDialogOralOtherResultActivity.class);
            intent.putExtra("speechId", "" + (int) ((Double) evalResult.get("speechId")).doubleValue());
            startActivity(intent);
        }
    }

    /**
     * 播放录音
     */
    private void playRecord() {
        // Plays the learner's own recording from the saved record's audioUrl. The button is
        // disabled and shows pause until the player reports a stop or an error, which restore it.
        if (evalResult != null && evalResult.get("audioUrl") != null) {
            AudioPlayer.getInstance().play("" + evalResult.get("audioUrl"));
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onStop() {
                    playRecordImage.setImageResource(R.mipmap.play);
                    playRecordImage.setEnabled(true);
                }

                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    playRecordImage.setImageResource(R.mipmap.play);
                    playRecordImage.setEnabled(true);
                }
            });
            playRecordImage.setImageResource(R.mipmap.pause);
            playRecordImage.setEnabled(false);
        }
    }

    /**
     * 播放原音
     */
    private void playAudio(Map<String, Object> dataMap) {
        // The task's enAudio name and lessonId locate a local file; a blank path shows a toast and
        // plays nothing.
        String enAudio = "" + dataMap.get("enAudio");
        if (!TextUtils2.isBlank(enAudio)) {
            String lessonId = "" + (int) ((Double) dataMap.get("lessonId")).doubleValue();
            String filePath = AudioPlayer.getInstance().getAudioPath(lessonId, 1, enAudio);
            if (TextUtils2.isBlank(filePath)) {
                ToastUtils.showShortToast(context, "音频文件不存在!");
                return;
            }
            String audioCode = "" + dataMap.get("audioCode");
            String listenSpeedStr = UserSession.getInstance().getListenSpeed();
            // Playback speed comes from the user session, and a blank value falls back to 1.0f;
            // e.g. "0.8" plays at 0.8.
            float listenSpeed = TextUtils2.isBlank(listenSpeedStr) ? 1.0f : Float.parseFloat(listenSpeedStr);
            AudioPlayer.getInstance().play(filePath, enAudio, audioCode, listenSpeed);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onStop() {
                    playImage.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    playImage.setImageResource(R.mipmap.playbtn_02);
                }
            });
            // The animated drawable is set and started; the listener swaps back to the static icon
            // when playback stops or fails.
            playImage.setImageResource(R.drawable.play_anim_btn);
            ((AnimationDrawable) playImage.getDrawable()).start();
        }
    }

    @Override
    public void onClick(View view) {
        // Routes each bound view's tap. The record button goes through the permission request
        // before recording, and the wave line, shown only while recording, stops it.
        switch (view.getId()) {
            case R.id.fractionFace:
                //查看口语评测结果
                openOralResult();
                break;
            case R.id.waveLineView:
                //停止录音
                stopEvaluation();
                break;
            case R.id.studyPlayRecord:
                //播放录音
                playRecord();
                break;
            case R.id.studyRecord:
                //开始录音
                requestRecordPermission();
                break;
            case R.id.studyPlayer:
                //播放原音
                playAudio(taskMap);
                break;
            case R.id.toMore:
                //查看更多
                Intent intent = new Intent(activity, StudyDialogGrammarActivity.class);
                // The whole task map goes as a Serializable extra with studyType 1, the same way
                // the report-wrong page receives it.
                intent.putExtra("learningTasks",(Serializable) taskMap);
                intent.putExtra("studyType", 1);
                startActivity(intent);
                break;
            case R.id.toReportWrong:
                //报错
                Intent wrongIntent = new Intent(activity, StudyDialogReportWrongActivity.class);
                wrongIntent.putExtra("learningTasks",(Serializable) taskMap);
                wrongIntent.putExtra("studyType", 1);
                startActivity(wrongIntent);
                break;
            case R.id.toExercise:
                // Repeated quick taps are ignored so the host is not asked to switch stage twice;
                // the page parameters travel with the stage change.
                if(FastClickGuard.isFastClick()) return;
                memory.showStage(StudySentenceTodayMemory.STAGE_TEST_RESULT, paramsMap);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        rootView = inflater.inflate(R.layout.study_sentence_today_memory_study_v4, null);
        //【1】加载参数
        loadArguments();
        //【2】绑定页面
        bindViews();
        //【3】在页面中显示句子
        showSentence();
        //【4】查找最新背诵
        fetchLatestSpeech();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The counted seconds go to the host both as study time and as memory duration, and are
        // also recorded in the shared parameter map, before audio, any running evaluation and the
        // timer are stopped.
        memory.addStudyTime(time);
        memory.addMemoryDuration(time);
        paramsMap.put(STUDY_VIDEO_TRANSLATE_TIMES_KEY,time);
        AudioPlayer.getInstance().stop();
        if (lorsaNoUtils != null) {
            lorsaNoUtils.cancelEvaluation();
        }
        // Removing timeRun keeps the counter from posting again after the fragment is gone.
        if (handler != null) handler.removeCallbacks(timeRun);
        super.onDestroy();
    }
}
