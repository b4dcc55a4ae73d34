/*
 * Shows one sentence card from the host activity's current task: its text, translation and grammar
 * button. It plays the sentence audio when the card opens. A tap on record scores the user's
 * reading through LorsaNoUtils, uploads the result and shows a graded score. The learningTask map
 * is shared with the host StudySentenceMemory, and evalResult holds the newest score for showScore
 * and replay. A one-second Handler counter measures time on the card and is handed back in
 * onDestroy. onCreateView must run loadArguments before initViews, and both before
 * bindSentenceData and requestLatestSpeech, because those read the task and the views.
 */
package cn.garvevel.phone.page.study_v4.sentence.plan.card;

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
import lorsano.core.LorsaNoEngine;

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
import cn.garvevel.phone.util.LorsaNoUtils;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.TextUtil;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.permission.PermissionRationale;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Must be hosted by StudySentenceMemory, since loadArguments casts the base activity to that type
 * and a different host throws ClassCastException.
 */
public class SentenceStudyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Key under which onDestroy stores the seconds counter into paramsMap, the same map handed to
     * the result stage by the exercise button.
     */
    public static final String studyVideoTranslateTimesKey = "studyVideoTranslateTimes";
    private StudySentenceMemory studySentenceMemory;
    private View rootView;
    private ImageView scoreFaceImage;
    private TextView scoreText;
    private GetWordTextView sentenceWordView;
    private TextView translationText;
    private WaveLineView waveLineView;

    private LinearLayout toolsLayout;
    private ImageView playerButton;
    private ImageView recordButton;
    private ImageView playRecordButton;
    private Button toMoreButton;
    private Button reportWrongButton;
    private Button exerciseButton;

    /**
     * Newest score, set by requestLatestSpeech on open or by submitSpeechResult after a recording;
     * showScore reads scoreGrade and score from it, and playRecordedAudio reads audioUrl.
     */
    private Map<String,Object> evalResult;//成功-->{"total":74,"score":74,"audioUrl":"/speech/0ae75fcb-0395-4692-8acd-f1a274b9dd65_a0a59e9861454ada814c0607afb0becf.wav","speechId":122,"scoreGrade":2}

    private LorsaNoUtils lorsaNoUtils;

    /**
     * The host's own task map, not a copy, so writing speechId into it later is visible to the
     * host as well.
     */
    private Map<String,Object> learningTask=null;
    /**
     * Stays null when no arguments were given; onClick and onDestroy use it without a null check.
     */
    private Map<String,Object> paramsMap=null;

    private void loadArguments() {
        studySentenceMemory=(StudySentenceMemory) activity;
        learningTask=studySentenceMemory.currentTask;

        Bundle extras=getArguments();
        if(extras!=null){
            // Unchecked cast of the serialized argument; the map keeps whatever value types the
            // sender put in.
            paramsMap= (Map) extras.getSerializable("paramsMap");
        }
    }


    //初始化口语评测
    private void startLorsaNo(){
        // A new evaluator is built each time bindSentenceData runs, and its listener drives the
        // wave line, loading dialog and upload.
        lorsaNoUtils=new LorsaNoUtils(context);
        lorsaNoUtils.setListener(new LorsaNoUtils.LorsaNoListener() {
            @Override
            public void onStart() {
                Logger.d("开始评测");
            }

            @Override
            public void onVolumeChanged(int volume) {
                if(waveLineView!=null) {
                    Logger.d("音量：" + volume);
                    waveLineView.setVolume(volume);
                }
            }


            @Override
            public void onStopped() {//识别成功以后，开始给服务器端发送数据，和解析数据
                Logger.d("开始给服务器发送数据进行解析，解析数据");

                showLoadingDialog();
            }

            @Override
            public void onResult(String rJson, String rUrl) {
                /**
                 * 评测完成后，保存评测数据
                 */
                Logger.d("评测完成："+rUrl);
                // The engine can call back after the fragment is detached; returning here skips
                // view updates and the upload.
                if (!isAdded()) return;

                dismissLoadingDialog();

                // Undoes what startRecordingEval did: the tool row comes back and the wave
                // animation stops.
                toolsLayout.setVisibility(View.VISIBLE);
                waveLineView.stopAnim();

                //提交识别数据
                submitSpeechResult(rUrl,rJson);
            }

            @Override
            public void onError(LorsaNoEngine lorsaNoEngine, lorsano.core.EvalException error) {
                // Only the dialog is closed here; the tool row stays hidden and the wave keeps
                // running until the user taps the wave line, which runs stopLorsaNo.
                Logger.d("评测失败："+lorsaNoEngine.getName());
                dismissLoadingDialog();
            }
        });
    }
    //中途停止评测
    private void stopLorsaNo(){
        // Both are needed: without learningTask, bindSentenceData never creates the evaluator.
        if(lorsaNoUtils!=null&&learningTask!=null) {
            lorsaNoUtils.stopEvaluation();

            toolsLayout.setVisibility(View.VISIBLE);
            waveLineView.stopAnim();
        }
    }

    /**
     * Does nothing without a sentence to score. While recording, the tool row is hidden and the
     * wave line is shown. onResult, or a tap on the wave line through stopLorsaNo, brings the
     * tool row back.
     */
    private void startRecordingEval(){

        if(lorsaNoUtils!=null&&learningTask!=null) {
            String sname=learningTask.get("sname")+"";
            if(TextUtils2.isBlank(sname)){
                return ;
            }

            // The sentence text is the reference the engine scores against, at the member's speech
            // grade from the session.
            lorsaNoUtils.startEvaluation(sname, app.session.getMemberInfo().getSpeechGradeStr());
            // INVISIBLE rather than GONE keeps the row's space, so the card does not shift while
            // the wave line shows.
            toolsLayout.setVisibility(View.INVISIBLE);
            waveLineView.setVisibility(View.VISIBLE);
            waveLineView.startAnim();
        }
    }
    private void requestRecordPermissions(){
        // Storage and microphone permissions are asked for together on every record tap; the
        // interceptor shows both reasons in one rationale.
        XXPermissions.with(this)
                .permission("android.permission.READ_EXTERNAL_STORAGE")
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .permission("android.permission.RECORD_AUDIO")
                .interceptor(new PermissionRationale(getString(R.string.common_permission_storage_describe)+"\n"+getString(R.string.common_permission_record_audio_describe)))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // A partial grant starts nothing; evaluation runs only when every listed
                        // permission is granted.
                        if (all) {
                            startRecordingEval();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastUtils.showShortToast(context,"录音权限获取失败，该功能无法正常使用，请手动授予相关权限");
                        // When a permission is denied for good, the system settings page is opened
                        // so the user can grant it by hand.
                        if (never) {
                            XXPermissions.startPermissionActivity(context, permissions);
                        }
                    }
                });
    }


    /**
     * Every clickable view routes to onClick by id; the sentence view gets its own word-click
     * listener in bindSentenceData.
     */
    private void initViews() {
        scoreFaceImage=rootView.findViewById(R.id.fractionFace);
        scoreText=rootView.findViewById(R.id.fractionStr);
        sentenceWordView=rootView.findViewById(R.id.sname);
        translationText=rootView.findViewById(R.id.translation);
        waveLineView=rootView.findViewById(R.id.waveLineView);

        toolsLayout=rootView.findViewById(R.id.toolsLay);
        playerButton=rootView.findViewById(R.id.studyPlayer);
        recordButton=rootView.findViewById(R.id.studyRecord);
        playRecordButton=rootView.findViewById(R.id.studyPlayRecord);
        toMoreButton=rootView.findViewById(R.id.toMore);
        reportWrongButton=rootView.findViewById(R.id.toReportWrong);
        exerciseButton=rootView.findViewById(R.id.toExercise);

        reportWrongButton.setOnClickListener(this);

        toMoreButton.setOnClickListener(this);
        scoreFaceImage.setOnClickListener(this);

        playerButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        playRecordButton.setOnClickListener(this);
        waveLineView.setOnClickListener(this);
        exerciseButton.setOnClickListener(this);

    }

    private void openWordDialog(String ename){
        // The popup gets the host activity and the tapped word, and toggle anchors it on this
        // card's root view.
        WordInfoPopup wordInfoPopup=new WordInfoPopup(studySentenceMemory,app,ename);
        wordInfoPopup.toggle(rootView);
    }

    /**
     * The casts need both values stored as Double; a missing key fails on unboxing. Example:
     * scoreGrade 1.0 and score 88.6 give the score1 face, green text and "88分", since the int cast
     * truncates.
     */
    private void showScore(){
        if(evalResult!=null){ //{"total":74,"score":74,"audioUrl":"/speech/0ae75fcb-0395-4692-8acd-f1a274b9dd65_a0a59e9861454ada814c0607afb0becf.wav","speechId":122,"scoreGrade":2}
            int scoreGrade= (int) ((double)((Double) evalResult.get("scoreGrade")));
            int fractionStr= (int) ((double)((Double) evalResult.get("score")));

            if(scoreGrade==1){
                scoreFaceImage.setImageResource(R.mipmap.score1);
                scoreText.setTextColor(getResources().getColor(R.color.green));
            }
            else if(scoreGrade==2){
                scoreFaceImage.setImageResource(R.mipmap.score2);
                scoreText.setTextColor(getResources().getColor(R.color.orange));
            }
            else if(scoreGrade==3){
                scoreFaceImage.setImageResource(R.mipmap.score3);
                scoreText.setTextColor(getResources().getColor(R.color.red));
            }
            else{//0 或 其他
                scoreFaceImage.setImageResource(R.mipmap.score0);
                scoreText.setTextColor(getResources().getColor(R.color.text_black));
            }
            scoreText.setText(fractionStr+"分");
        }
    }

    //数据绑定
    private void bindSentenceData() {
        // With no task, the views stay empty and no evaluator is created, so record and stop taps
        // do nothing.
        if(learningTask==null){
            return;
        }

        //设置进度
        studySentenceMemory.setReportTitle(learningTask);
        studySentenceMemory.setStudyProgress(rootView);


        //单词分段显示
        TextUtil.adjustTextSize(learningTask.get("sname")+" ",sentenceWordView);
        TextUtil.adjustTextSize(learningTask.get("sname")+"",translationText);
        sentenceWordView.setText(learningTask.get("sname")+"");
        // A tapped word opens its info popup.
        sentenceWordView.setOnWordClickListener(s -> openWordDialog(s));
        translationText.setText(learningTask.get("translation")+"");


	    // The grammar button shows only when the task has grammar text.
	    if(!TextUtils2.isBlank(learningTask.get("grammar")+"")) {//语法
            toMoreButton.setVisibility(View.VISIBLE);
	    }
        else{
            toMoreButton.setVisibility(View.GONE);
        }

        // Starts the seconds counter, whose first tick comes after one second.
        handler.postDelayed(translateTimerTask,1000);

	    //播放句型的语音文件
        playSentenceAudio(learningTask);
        //初始化口语评测
        startLorsaNo();
    }

    /**
     * A speechId of 0 means the task has no saved recording, so nothing is fetched. Example: 57.0
     * becomes "57" and is sent.
     */
    private void requestLatestSpeech() {
        String speechId=""+(int)((Double)learningTask.get("speechId")).doubleValue();
        if(TextUtils2.isBlank(speechId)||"0".equals(speechId)){
            return ;
        }
        // NO_CACHE makes every open ask the server for the newest recording result.
        com.lzy.okgo.request.PostRequest request=com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("speech/findLatest")).tag(this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("speechId",speechId);
        request.execute(new JsonCallback<Resp<Map<String,Object>>>(context) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
                Logger.d("失败-->"+response.getException());
                // Network failures go to the base fragment's shared handler; the score area stays
                // unset.
                handleRequestError(null,response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
                Resp<Map<String,Object>> respData=response.body();
                Logger.d("成功-->"+respData.toString());
                // Code "0" means success; any other code shows the server message as a toast and
                // leaves evalResult unchanged.
                if("0".equals(respData.getCode())) {
                    evalResult=respData.getData();
                    //显示成绩
                    showScore();
                }
                else {
                    ToastUtils.showShortToast(app,respData.getMsg());
                }
            }
        });
    }

    /**
     * Sends the engine's audio URL and raw JSON with the host page index as studyType and the task
     * id as an int string, for example 31.0 becoming "31".
     */
    private void submitSpeechResult(String audioUrl,String result){
        String studyType=studySentenceMemory.pageIndex+"";
        String studyTaskId=(int)((Double)learningTask.get("taskId")).doubleValue()+"";
        String speechGrade=app.session.getMemberInfo().getSpeechGradeStr()+"";//识别等级

        com.lzy.okgo.request.PostRequest request=com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("speech/saveForTask")).tag(this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("studyType",studyType)
                .params("studyTaskId",studyTaskId)
                .params("speechGrade",speechGrade)
                .params("audioUrl",audioUrl)
                .params("result",result);
        request.execute(new DialogCallback<Resp<Map<String,Object>>>(context) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
                Logger.d("失败-->"+response.getException());
                handleRequestError(null,response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
                Resp<Map<String,Object>> respData=response.body();
                Logger.d("成功-->"+respData.toString());
                if("0".equals(respData.getCode())) {
                    evalResult=respData.getData();

                    // Writes the new id into the shared task, so openSpeechResultPage and the host
                    // see this recording instead of the previous one.
                    learningTask.put("speechId",evalResult.get("speechId"));

                    //显示成绩
                    showScore();

                    //跳入详情记录页面
                    openSpeechResultPage();
                }
                else {
                    ToastUtils.showShortToast(app,respData.getMsg());
                }
            }
        });
    }

    /**
     * Reached from a tap on the score face and after each upload; it stops when there is no
     * recording yet or the fragment is detached.
     */
    private void openSpeechResultPage(){
        String speechId=""+(int)((Double)learningTask.get("speechId")).doubleValue();
        if(TextUtils2.isBlank(speechId)||"0".equals(speechId)){
            return ;
        }
        if(!isAdded()) {
            return ;
        }

        Intent intent=new Intent(activity, StudyDialogOralOtherResultActivity.class);
        // Uses learningTask's id, which is known even before the latest-speech fetch returns.
        intent.putExtra("speechId",speechId);

        startActivity(intent);
    }

    //播放评测录音
    private void playRecordedAudio() {
        // Nothing to replay until a result with an audio URL exists.
        if(evalResult==null||evalResult.get("audioUrl")==null){
            return ;
        }
        // The player is a shared instance, so this listener replaces the one set for the sentence
        // audio.
        AudioPlayer.getInstance().play(evalResult.get("audioUrl")+"");

        AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
            @Override
            public void onError() {
                ToastUtils.showShortToast(context,"音频文件播放失败!");
                playRecordButton.setImageResource(R.mipmap.play);
                playRecordButton.setEnabled(true);
            }

            @Override
            public void onStop() {
                playRecordButton.setImageResource(R.mipmap.play);
                playRecordButton.setEnabled(true);
            }
        });

        // The button is disabled while playing and re-enabled only by onStop or onError, so
        // repeated taps cannot restart playback.
        playRecordButton.setImageResource(R.mipmap.pause);
        playRecordButton.setEnabled(false);
    }

    private void playSentenceAudio(Map<String,Object> dataMap) {
        // The audio is looked up by lesson id and file name; a blank name means the task has no
        // sentence audio.
        String enAudio=dataMap.get("enAudio")+"";
        //播放句子录音的音频文件
        if(TextUtils2.isBlank(enAudio)){
            return;
        }

        String lessonId=""+(int)((Double)dataMap.get("lessonId")).doubleValue();
        String localPath= AudioPlayer.getInstance().getAudioPath(lessonId,1,enAudio);
        if(TextUtils2.isBlank(localPath)){
            ToastUtils.showShortToast(context,"音频文件不存在!");
            return;
        }

        String audioCode= dataMap.get("audioCode")+"";
        String listenSpeed= app.session.getMemberInfo().getListenSpeed();
        // The member's listen speed sets the playback rate, for example "1.25" gives 1.25f; a
        // blank setting plays at 1.0f.
        float pitch= TextUtils2.isBlank(listenSpeed)?1.0f:Float.parseFloat(listenSpeed);//音频文件的播放速度

        AudioPlayer.getInstance().play(localPath,enAudio,audioCode,pitch);
        AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
            @Override
            public void onError() {
                ToastUtils.showShortToast(context,"音频文件播放失败!");
                playerButton.setImageResource(R.mipmap.playbtn_02);
            }

            @Override
            public void onStop() {
                playerButton.setImageResource(R.mipmap.playbtn_02);
            }
        });

        // The resource must be an AnimationDrawable for this cast; the listener swaps back to the
        // static icon when playback stops or fails.
        playerButton.setImageResource(R.drawable.play_anim_btn);
        AnimationDrawable anim = (AnimationDrawable) playerButton.getDrawable();
        anim.start();
        return;
    }

    /**
     * Counts seconds on the card, starting at 1. Each tick adds one and reschedules until the
     * count passes 600, so it stops at 601.
     */
    private int translateTimes=1;
    /**
     * Bound to the looper of the thread that builds the fragment, so ticks run there.
     */
    Handler handler=new Handler();
    Runnable translateTimerTask=new Runnable() {
        @Override
        public void run() {
            translateTimes++;
            if(translateTimes<=10*60) {
                handler.postDelayed(translateTimerTask, 1000);
            }
            else{
                handler.removeCallbacks(translateTimerTask);
            }
        }
    };
    /**
     * Hands the seconds count to the host and into paramsMap, releases the shared player, cancels
     * any evaluation and stops the timer before the base teardown.
     */
    @Override
    public void onDestroy() {
	    studySentenceMemory.addStudyDuration(translateTimes);
        // Needs paramsMap from the arguments; the value written here is seen by whoever keeps this
        // map.
        paramsMap.put(studyVideoTranslateTimesKey,translateTimes);
        // Releasing the shared instance also stops audio started from anywhere else.
        AudioPlayer.getInstance().release();
        if(lorsaNoUtils!=null){
            lorsaNoUtils.cancelEvaluation();
        }
        if(handler!=null)
            handler.removeCallbacks(translateTimerTask);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.studyPlayer:
                playSentenceAudio(learningTask);
                break;
            case R.id.studyPlayRecord:
                playRecordedAudio();
                break;
            case R.id.studyRecord:
                // Each record tap asks for permissions again; evaluation starts only from the
                // granted callback.
                requestRecordPermissions();
                break;
            case R.id.waveLineView:
                // A tap on the wave line ends recording early and brings the tool row back.
                stopLorsaNo();
                break;
            case R.id.fractionFace:
                openSpeechResultPage();
                break;
            case R.id.toMore: {//语法
                Intent intent=new Intent(activity, StudyDialogGrammarActivity.class);
                // Grammar and report pages both receive the task map as Serializable and studyType
                // 1.
                intent.putExtra("learningTasks",(Serializable)learningTask);
                intent.putExtra("studyType",1);
                startActivity(intent);
            }
            break;
            case R.id.toReportWrong: {//报错
                Intent intent=new Intent(activity, StudyDialogReportWrongActivity.class);
                intent.putExtra("learningTasks",(Serializable)learningTask);
                intent.putExtra("studyType",1);
                startActivity(intent);
            }
            break;
            case R.id.toExercise://练习题
                // Moves the host to the result stage with paramsMap; the time counter is added to
                // it only later, in onDestroy.
                studySentenceMemory.switchStage(StudySentenceMemory.STAGE_RESULT,paramsMap);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent ignores the layout params set on the layout's root element.
        rootView=inflater.inflate(R.layout.study_sentence_memory_study_v4,null);

        // Order matters: the task and views must exist before binding, and binding must create the
        // evaluator before any record tap.
        loadArguments();
        initViews();
        bindSentenceData();
        requestLatestSpeech();
        return rootView;
    }

}
