/*
 * Shows one sentence card in a sentence study step: it displays the sentence and its translation,
 * auto-plays the reference audio, records and scores the learner's reading through LorsaNoUtils,
 * uploads the result and shows the returned score with a grade face. The host activity must be a
 * StudySentenceTestMemory, whose currentTask map supplies taskData. onCreateView runs
 * initArguments, bindViews, renderContent and loadSpeechResult in that order, because each step
 * needs the fields set by the one before. A one-second Handler timer counts the seconds spent on
 * the card. onDestroy reports that count to the host and also writes it into paramsMap.
 */
package cn.garvevel.phone.page.study_v4.sentence.test.card;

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

import session.UserSession;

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
import cn.garvevel.phone.util.TextUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.permission.PermissionRationale;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class StudySentenceCardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated in onCreateView; every findViewById in bindViews goes through it, so binding must
     * come after inflation.
     */
    private View rootView;
    /**
     * The host activity cast to StudySentenceTestMemory in initArguments; a different host
     * activity makes that cast throw.
     */
    private StudySentenceTestMemory studyMemory;
    /**
     * The same map object as the host's currentTask, so the speechId written in saveEvalResult is
     * also visible through the host.
     */
    private Map<String, Object> taskData = null;
    /**
     * Read from the fragment arguments and stays null when there are none; it is handed to the
     * final-test step and receives the elapsed time in onDestroy.
     */
    private Map<String, Object> paramsMap = null;

    //得分
    private ImageView faceImage;
    private TextView scoreText;

    //句子
    private TextView sentenceNameText;
    private TextView translationText;

    //音频波图
    private WaveLineView waveLineView;

    //功能按钮
    private LinearLayout toolsLayout;
    private ImageView playerButton;
    private ImageView recordButton;
    private ImageView playRecordButton;
    private Button moreButton;

    //参数
    public static final String STUDY_VIDEO_TRANSLATE_TIMES_KEY = "studyVideoTranslateTimes";

    private Button reportWrongButton;

    private Button exerciseButton;

    //打分
    private Map<String, Object> evalResult;
    /**
     * Created in renderContent only when taskData is present, so every use checks it for null
     * first.
     */
    private LorsaNoUtils lorsaNoUtils;

    //计时器
    private int elapsedSeconds = 1;
    Handler handler = new Handler();
    /**
     * The runnable reposts itself while the count is at most 600. The tick that raises it from 600
     * to 601 does not repost, so the recorded time is capped at 601.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            if(elapsedSeconds <= 600) {
                handler.postDelayed(timerRunnable, 1000);
            } else {
                handler.removeCallbacks(timerRunnable);
            }
        }
    };

    /**
     * Must run first, because renderContent and the click handlers read taskData and studyMemory.
     */
    private void initArguments() {
        studyMemory = (StudySentenceTestMemory) activity;
        taskData = studyMemory.currentTask;

        Bundle args = getArguments();
        if(args != null) {
            // An unchecked cast: whatever was stored under "paramsMap" must be a Map, or this line
            // throws.
            paramsMap = (Map<String, Object>) args.getSerializable("paramsMap");
        }
    }

    /**
     * The listener callbacks drive the recording UI: the volume feeds the wave view, the stop
     * shows a loading dialog, and the result hides it and starts the upload.
     */
    private void initLorsaNo() {
        lorsaNoUtils = new LorsaNoUtils(context);
        lorsaNoUtils.setListener(new LorsaNoUtils.LorsaNoListener() {
            @Override
            public void onStart() {
                Logger.d("\u5f00\u59cb\u8bc4\u6d4b");
            }

            @Override
            public void onVolumeChanged(int vol) {
                if (waveLineView != null) {
                    waveLineView.setVolume(vol);
                }
            }

            @Override
            public void onStopped() {
                Logger.d("\u5f00\u59cb\u7ed9\u670d\u52a1\u5668\u53d1\u9001\u6570\u636e\u8fdb\u884c\u89e3\u6790\uff0c\u89e3\u6790\u6570\u636e");
                // The dialog stays up until onResult or onError dismisses it.
                showLoadingDialog();
            }

            @Override
            public void onResult(String rJson, String rUrl) {
                Logger.d("\u8bc4\u6d4b\u5b8c\u6210\uff1a"+rUrl);
                // The result can arrive after the fragment has been detached, and touching views
                // or starting the upload would then fail, so the callback returns early.
                if (!isAdded()) return;
                toolsLayout.setVisibility(View.VISIBLE);
                waveLineView.stopAnim();
                dismissLoadingDialog();
                // The argument order is swapped here: the audio URL goes first and the raw result
                // JSON second, to match saveEvalResult's parameters.
                saveEvalResult(rUrl, rJson);
            }

            @Override
            public void onError(lorsano.core.LorsaNoEngine iLorsaNoSDK, lorsano.core.EvalException sdkError) {
                Logger.d("\u8bc4\u6d4b\u5931\u8d25\uff1a"+iLorsaNoSDK.getName());
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Every clickable view shares this fragment as its listener; onClick tells them apart by view
     * id.
     */
    private void bindViews() {
        faceImage = (ImageView) rootView.findViewById(R.id.fractionFace);
        scoreText = (TextView) rootView.findViewById(R.id.fractionStr);
        sentenceNameText = (TextView) rootView.findViewById(R.id.sname);
        translationText = (TextView) rootView.findViewById(R.id.translation);
        waveLineView = (WaveLineView) rootView.findViewById(R.id.waveLineView);

        toolsLayout = (LinearLayout) rootView.findViewById(R.id.toolsLay);
        playerButton = (ImageView) rootView.findViewById(R.id.studyPlayer);
        recordButton = (ImageView) rootView.findViewById(R.id.studyRecord);
        playRecordButton = (ImageView) rootView.findViewById(R.id.studyPlayRecord);

        moreButton = (Button) rootView.findViewById(R.id.toMore);

        reportWrongButton = (Button) rootView.findViewById(R.id.toReportWrong);

        exerciseButton = (Button) rootView.findViewById(R.id.toExercise);

        reportWrongButton.setOnClickListener(StudySentenceCardFragment.this);
        moreButton.setOnClickListener(StudySentenceCardFragment.this);

        faceImage.setOnClickListener(StudySentenceCardFragment.this);
        playerButton.setOnClickListener(StudySentenceCardFragment.this);
        recordButton.setOnClickListener(StudySentenceCardFragment.this);
        playRecordButton.setOnClickListener(StudySentenceCardFragment.this);

        // Tapping the wave animation is how a recording is ended.
        waveLineView.setOnClickListener(StudySentenceCardFragment.this);

        exerciseButton.setOnClickListener(StudySentenceCardFragment.this);
    }

    /**
     * Only stops capture and restores the tool row. The score comes later through the listener's
     * onResult, which calls saveEvalResult.
     */
    private void stopRecording() {
        if(lorsaNoUtils != null && taskData != null) {
            lorsaNoUtils.stopEvaluation();
            toolsLayout.setVisibility(View.VISIBLE);
            waveLineView.stopAnim();
        }
    }

    /**
     * The reference text is the sentence itself. A missing sname becomes the text "null" through
     * the concatenation, so the blank check applies to that text and not to the raw value.
     */
    private void startEvaluation() {
        if(lorsaNoUtils != null && taskData != null) {
            String contentStr = taskData.get("sname") + "";
            if(TextUtils2.isBlank(contentStr)) return;
            // The same session speech grade is also sent to the server when the result is saved.
            lorsaNoUtils.startEvaluation(contentStr, UserSession.getInstance().getSpeechGradeStr());
            // INVISIBLE rather than GONE keeps the tool row's space, so the layout does not jump
            // while the wave view animates.
            toolsLayout.setVisibility(View.INVISIBLE);
            waveLineView.setVisibility(View.VISIBLE);
            waveLineView.startAnim();
        }
    }

    private void checkPermissionsAndRecord() {
        // Storage and audio permissions are requested together behind a rationale dialog built
        // from two description strings.
        XXPermissions.with(this)
                .permission("android.permission.READ_EXTERNAL_STORAGE")
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .permission("android.permission.RECORD_AUDIO")
                .interceptor(new PermissionRationale(getString(R.string.common_permission_storage_describe)+"\n"+getString(R.string.common_permission_record_audio_describe)))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // Recording starts only when every requested permission is granted. A
                        // partial grant does nothing and shows no message.
                        if (all) {
                            startEvaluation();
                        }
                    }
                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastUtils.showShortToast(context, "\u5f55\u97f3\u6743\u9650\u83b7\u53d6\u5931\u8d25\uff0c\u8be5\u529f\u80fd\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528\uff0c\u8bf7\u624b\u52a8\u6388\u4e88\u76f8\u5173\u6743\u9650");
                        // When the denial is permanent, the system permission screen is opened so
                        // the user can grant access by hand.
                        if (never) {
                            XXPermissions.startPermissionActivity(context, permissions);
                        }
                    }
                });
    }

    //显示分数
    private void showScore() {
        // Both values are read as Double and truncated to int, so a missing key or a non-Double
        // value throws. For example, a score of 87.6 with grade 2 shows an orange "87" suffix text
        // and the score2 face. Grades outside 1 to 3 fall back to score0 with black text.
        if(evalResult != null) {
            int scoreGrade = (int) ((Double) evalResult.get("scoreGrade")).doubleValue();
            int score = (int) ((Double) evalResult.get("score")).doubleValue();
            if (scoreGrade == 1) {
                faceImage.setImageResource(R.mipmap.score1);
                scoreText.setTextColor(getResources().getColor(R.color.green));
            } else if (scoreGrade == 2) {
                faceImage.setImageResource(R.mipmap.score2);
                scoreText.setTextColor(getResources().getColor(R.color.orange));
            } else if (scoreGrade == 3) {
                faceImage.setImageResource(R.mipmap.score3);
                scoreText.setTextColor(getResources().getColor(R.color.red));
            } else {
                faceImage.setImageResource(R.mipmap.score0);
                scoreText.setTextColor(getResources().getColor(R.color.text_black));
            }
            scoreText.setText(score + "\u5206");
        }
    }

    /**
     * Does nothing at all when taskData is null. In that case there is no timer, no audio and no
     * evaluation helper.
     */
    private void renderContent() {
        if(taskData != null) {
            //调整Toolbar
            studyMemory.setToolbarTitle("\u53e5\u5b50\u5b66\u4e60");

            studyMemory.setStudyProgress(rootView);

            // Both text views are sized from the sentence text, including the translation view.
            TextUtil.adjustTextSize(taskData.get("sname")+"", sentenceNameText);
            TextUtil.adjustTextSize(taskData.get("sname")+"", translationText);
            sentenceNameText.setText(taskData.get("sname")+"");
            translationText.setText(taskData.get("translation")+"");

            // The grammar button shows only when the task has non-blank grammar text. A missing
            // key becomes "null" through the concatenation.
            if(!TextUtils2.isBlank(taskData.get("grammar")+"")){
                moreButton.setVisibility(View.VISIBLE);
            }else{
                moreButton.setVisibility(View.GONE);
            }

            //开始计时
            handler.postDelayed(timerRunnable, 1000);

            //自动播放
            playAudio(taskData);
            //初始打分判断
            initLorsaNo();
        }
    }

    //加载打分结果
    private void loadSpeechResult() {
        // A speechId of 0 means there is no earlier recording. For example, 15.0 becomes "15" and
        // is fetched, while 0.0 becomes "0" and returns early.
        String speechId = ((int) ((Double) taskData.get("speechId")).doubleValue()) + "";
        if(TextUtils2.isBlank(speechId) || "0".equals(speechId)) return;

        // The request is tagged with this fragment so that it can be cancelled by tag. NO_CACHE
        // means a stale score is never served.
        PostRequest<Resp<Map<String, Object>>> httpRequest = OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("speech/findLatest"))
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("speechId", speechId);
        httpRequest.execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                Logger.d("\u5931\u8d25-->"+response.getException());
                // Failures are passed to the shared BaseFragment handler.
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp rstData = response.body();
                Logger.d("\u6210\u529f-->"+rstData.toString());
                // A code of "0" means success. Any other code shows the server message and leaves
                // the current score unchanged.
                if("0".equals(rstData.getCode())) {
                    evalResult = (Map<String, Object>) rstData.getData();
                    showScore();
                } else {
                    ToastUtils.showShortToast(context,rstData.getMsg());
                }
            }
        });
    }

    //保存打分结果
    private void saveEvalResult(String url, String result) {
        // The host's defaultMode is sent as the study type, and the taskId is truncated from
        // Double, as speechId is elsewhere.
        String studyType = studyMemory.defaultMode+"";
        String taskId = ((int) ((Double) taskData.get("taskId")).doubleValue())+"";
        String speechGrade = UserSession.getInstance().getSpeechGradeStr()+"";

        PostRequest<Resp<Map<String, Object>>> httpRequest = OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("speech/saveForTask"))
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("studyType", studyType)
                .params("studyTaskId", taskId)
                .params("speechGrade",speechGrade)
                .params("audioUrl",url)
                .params("result",result);
        // This save uses DialogCallback, while the initial score load uses JsonCallback.
        httpRequest.execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                Logger.d("\u5931\u8d25-->"+response.getException());
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp rstData = response.body();
                Logger.d("\u6210\u529f-->"+rstData.toString());
                if("0".equals(rstData.getCode())) {
                    evalResult = (Map<String, Object>) rstData.getData();
                    // Storing the new speechId lets openOralResultPage, and a later
                    // loadSpeechResult, find this recording.
                    taskData.put("speechId", evalResult.get("speechId"));
                    showScore();
                    // A successful save opens the detailed result page at once. The score face
                    // opens the same page again later.
                    openOralResultPage();
                } else {
                    ToastUtils.showShortToast(context,rstData.getMsg());
                }
            }
        });
    }

    //打开口语结果
    private void openOralResultPage() {
        // The speechId is read from taskData, which a save updates with the id of the new result.
        String speechId = ((int) ((Double) taskData.get("speechId")).doubleValue()) + "";
        // There is nothing to show until a recording has been saved, so tapping the face before
        // then does nothing.
        if(TextUtils2.isBlank(speechId) || "0".equals(speechId)) return;

        Intent intent = new Intent(activity, StudyDialogOralOtherResultActivity.class);
        intent.putExtra("speechId", speechId);
        startActivity(intent);
    }

    //回放录音
    private void playRecord() {
        // Replay needs a saved result that carries an audioUrl. Without one, the tap is ignored.
        if(evalResult != null && evalResult.get("audioUrl") != null) {
            AudioPlayer.getInstance().play(evalResult.get("audioUrl")+"");
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "\u97f3\u9891\u6587\u4ef6\u64ad\u653e\u5931\u8d25!");
                    playRecordButton.setImageResource(R.mipmap.play);
                    playRecordButton.setEnabled(true);
                }

                @Override
                public void onStop() {
                    playRecordButton.setImageResource(R.mipmap.play);
                    playRecordButton.setEnabled(true);
                }
            });

            //回放期间按钮显示暂停并禁用
            playRecordButton.setImageResource(R.mipmap.pause);
            // The button stays disabled until the player listener's onStop or onError re-enables
            // it, so repeated taps cannot restart playback.
            playRecordButton.setEnabled(false);
        }
    }

    /**
     * The parameter shadows the taskData field; both callers pass that field.
     */
    private void playAudio(Map<String, Object> taskData) {
        if(taskData != null) {
            // The playback URL is built by plain concatenation; enAudio and audioCode are
            // URL-encoded, and a missing value appears as "null".
            String fullPath = ApiEndpoints.buildApiUrl("download/playCode") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(taskData.get("enAudio"))) + "&code=" + Uri.encode(String.valueOf(taskData.get("audioCode")));
            //播放内容
            AudioPlayer.getInstance().play(fullPath);
            // Unlike replay, the play button is never disabled, so tapping it again calls play
            // afresh.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "\u97f3\u9891\u6587\u4ef6\u64ad\u653e\u5931\u8d25!");
                    playerButton.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    playerButton.setImageResource(R.mipmap.playbtn_02);
                }
            });
            //修改播放按钮状态
            playerButton.setImageResource(R.drawable.play_anim_btn);
            ((AnimationDrawable) playerButton.getDrawable()).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.waveLineView:
                //停止录音
                stopRecording();
                break;
            case R.id.toReportWrong:
                Intent wrongIntent = new Intent(activity, StudyDialogReportWrongActivity.class);
                wrongIntent.putExtra("learningTasks", (Serializable) taskData);
                wrongIntent.putExtra("studyType",1);
                startActivity(wrongIntent);
                break;
            case R.id.toMore:
                Intent intent = new Intent(activity, StudyDialogGrammarActivity.class);
                intent.putExtra("learningTasks", (Serializable) taskData);
                intent.putExtra("studyType",1);
                startActivity(intent);
                break;
            case R.id.fractionFace:
                openOralResultPage();
                break;
            case R.id.studyPlayer:
                playAudio(taskData);
                break;
            case R.id.studyRecord:
                checkPermissionsAndRecord();
                break;
            case R.id.studyPlayRecord:
                playRecord();
                break;
            case R.id.toExercise:
                // Guards against double taps that would switch to the final test twice.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                // The same paramsMap goes to the next step, and onDestroy later writes the elapsed
                // time into that map.
                studyMemory.switchStep(StudySentenceTestMemory.STEP_FINAL_TEST, paramsMap);
                break;
            default:
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root element's layout parameters from the XML are not applied.
        rootView = inflater.inflate(R.layout.study_sentence_test_memory_study_v4, null);

        //初始设定
        initArguments();
        //绑定
        bindViews();
        //渲染数据内容
        renderContent();
        //获取打分成绩
        loadSpeechResult();

        return rootView;
    }

    /**
     * The same elapsed seconds are added to both the learn time and the test time, and also stored
     * in paramsMap under STUDY_VIDEO_TRANSLATE_TIMES_KEY.
     */
    @Override
    public void onDestroy() {
        //记录时间
        studyMemory.addLearnTime(elapsedSeconds);
        studyMemory.addTestTime(elapsedSeconds);
        paramsMap.put(STUDY_VIDEO_TRANSLATE_TIMES_KEY, elapsedSeconds);

        //播放器释放
        AudioPlayer.getInstance().release();
        if(lorsaNoUtils != null) {
            lorsaNoUtils.cancelEvaluation();
        }

        if(handler != null) {
            // Removing the pending tick stops the timer from running after the fragment is gone.
            handler.removeCallbacks(timerRunnable);
        }

        super.onDestroy();
    }
}
