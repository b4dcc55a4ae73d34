/*
 * Shows the current study task's word in video mode and lets the learner score their pronunciation
 * of the word and its example sentence. The host activity's current task map supplies both the
 * word and the sentence. onCreateView runs initData, initViews, refreshViews and initVideoPlayer,
 * then loads any earlier evaluation results. refreshViews picks a video, or falls back to a text
 * card. A video id goes through fetchPlayAuth, whose callback hands the returned auth to the
 * player. A recording goes from LorsaNoUtils to a save request, then to the score views and a
 * result screen. A one-second timer counts time on screen, and onDestroy credits that count back
 * to the activity and to paramsMap.
 */
package cn.garvevel.phone.page.study_v4.word.review.today;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.StudyDialogOralOtherResultActivity;
import cn.garvevel.phone.page.study_v4.common.StudyDialogOralWordResultActivity;
import cn.garvevel.phone.page.study_v4.common.StudyDialogReportWrongActivity;
import cn.garvevel.phone.ui.wlv.WaveLineView;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.LorsaNoUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TabUtils;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.permission.PermissionRationale;

import com.aliyun.player.alivcplayerexpand.theme.Theme;
import com.aliyun.player.alivcplayerexpand.util.ScreenUtils;
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView;
import com.aliyun.player.source.VidAuth;
import com.google.android.material.tabs.TabLayout;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lorsano.core.EvalException;
import lorsano.core.LorsaNoEngine;

/**
 * 背单词视频模式
 */
public class StudyWordTodayVideoFragment extends BaseFragment implements View.OnClickListener{

    /**
     * The current study task taken from the host activity. initData points sentenceMap at the same
     * object. uploadWordSpeech writes the new "speechId" into it, so later calls to openWordResult
     * and loadWordSpeech see the latest evaluation.
     */
    private Map<String, Object> wordMap = null;

    /**
     * Refers to the same map object as wordMap. A "speechSentenceId" written here by
     * uploadSentenceSpeech is therefore visible through wordMap too, for example in the map passed
     * to the report-wrong screen.
     */
    private Map<String, Object> sentenceMap = null;
    
    /**
     * Arguments map from the fragment's "paramsMap" bundle entry. The toExercise click hands it to
     * the next step, and onDestroy stores the elapsed seconds in it under TRANSLATE_TIMES_KEY.
     */
    private Map<String, Object> paramsMap = null;
    
    /**
     * Latest server record for the word evaluation. updateWordScore reads "scoreGrade" and
     * "score", playWordRecord reads "audioUrl", and uploadWordSpeech copies "speechId" from it
     * into wordMap. It stays null until loadWordSpeech or an upload succeeds.
     */
    private Map<String, Object> wordSpeechResult;
    
    /**
     * Latest server record for the sentence evaluation, used the same way as wordSpeechResult but
     * by the sentence score views and playSentenceRecord.
     */
    private Map<String, Object> sentenceSpeechResult;

    /**
     * Key under which onDestroy leaves the counted seconds in paramsMap for whoever handles that
     * map next.
     */
    public static final String TRANSLATE_TIMES_KEY = "studyVideoTranslateTimes";

    /**
     * The host activity cast to its concrete type in initData. It supplies the task map and
     * receives the time totals, the title text and the step switch.
     */
    private StudyWordTodayMemory studyActivity;
    
    /**
     * Word evaluations left on this screen. Only a successful word upload decrements it. At 0 the
     * studyRecord click shows a toast instead of recording. Sentence recordings do not check or
     * change it.
     */
    private int remainingEvalTimes = 3;

    /**
     * True from the engine's onStart until the upload's onFinish, or until the engine reports an
     * error. While it is set, the score faces, the report button and the exercise button ignore
     * taps.
     */
    private boolean isEvaluating = false;

    /**
     * Seconds counted by timerRunnable, starting at 1. It stops at 601: after the 600th tick the
     * value 601 fails the check and no further tick is posted.
     */
    private int translateTimes = 1;
    
    private View rootView;
    private TabLayout tabLayout;
    private LinearLayout noVideoLayout;
    private LinearLayout haveVideoLayout;
    private TextView studyVideoWordText;
    private TextView studyVideoPhoneticText;
    private TextView studyVideoTranslationText;
    private TextView studyVideoMethodText;
    private TextView studyVideoExampleText;
    private LinearLayout relateWordLayout;
    private LinearLayout bottomTabLayout;
    private LinearLayout tabLayoutContainer;
    private Button toReportWrongBtn;
    private Button toMoreBtn;

    private ImageView scoreFace;
    private TextView scoreText;
    private TextView studyWordText;
    private TextView studyPhoneticText;
    private TextView studyTranslationText;
    private WaveLineView studyWaveLine;
    private TextView lorsaNoLimitText;
    private LinearLayout toolsLayout;
    private ImageView studyPlayerIcon;
    private ImageView studyRecordIcon;
    private ImageView studyPlayRecordIcon;
    private Button toExerciseBtn;
    private CardView sentenceCard;
    private ImageView sentenceScoreFace;
    private TextView sentenceScoreText;
    private TextView sentenceText;
    private TextView sentenceTranslationText;
    private WaveLineView sentenceWaveLine;
    private LinearLayout sentenceToolsLayout;
    private ImageView sentencePlayerIcon;
    private ImageView sentenceRecordIcon;
    private ImageView sentencePlayRecordIcon;
    
    /**
     * Player view, configured in initVideoPlayer. onDestroy releases it and sets it to null, which
     * the lifecycle methods check for.
     */
    private AliyunVodPlayerView videoView;
    /**
     * Non-null while a recording or scoring run is in progress. It is cleared on a result, on an
     * engine error or on a manual stop. The record clicks refuse to start a second run while it is
     * set, so the word and the sentence never record at the same time.
     */
    private LorsaNoUtils lorsaNoUtils;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    Handler handler = new Handler();
    /**
     * Ticks once per second. refreshViews posts the first tick when a task map exists, and each
     * tick re-posts itself until the cap. onDestroy removes any pending tick.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            translateTimes++;
            // Example: the 599th tick raises the count to 600, which passes the check and posts
            // once more. The 600th tick raises it to 601 and stops.
            if(translateTimes <= 600) {
                handler.postDelayed(timerRunnable, 1000);
            } else {
                handler.removeCallbacks(timerRunnable);
            }
        }
    };

    /**
     * Fetches the most recent saved sentence evaluation so the score shows when the screen opens.
     * It does nothing without a task map or when the stored id is "0".
     */
    private void loadSentenceSpeech(){
        if(this.sentenceMap == null){
            return;
        }

        // Numbers in the task map are Doubles. Casting through double to int drops the fraction,
        // so 57.0 is sent as "57" rather than "57.0".
        String speechId = (int)(double)this.sentenceMap.get("speechSentenceId") + "";
        if(TextUtils2.isBlank(speechId) || "0".equals(speechId)){
            return;
        }
        // NO_CACHE makes every load go to the server, so a score saved moments earlier is picked
        // up.
        GetRequest r = OkGo.<Resp<Map<String, Object>>>get(ApiEndpoints.buildApiUrl("speech/findLatest")).tag(this).cacheMode(CacheMode.NO_CACHE);
        r.params("speechId", speechId);
        r.execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                Logger.d("失败-->" + response.getException());
                StudyWordTodayVideoFragment.this.handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                // A response code of "0" means success. Any other code shows the server's message
                // and leaves the current score untouched.
                if ("0".equals(resp.getCode())) {
                    StudyWordTodayVideoFragment.this.sentenceSpeechResult = resp.getData();
                    updateSentenceScore();
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }
    
    //提交单词评测
    private void uploadWordSpeech(String audioUrl, String jsonResult){
        // Word and sentence evaluations share the task's "taskId". Only the studyType value sent
        // below tells them apart: "0" here and "4" for the sentence.
        String wid = (int)(double)this.wordMap.get("taskId") + "";
        // The member's speech grade string is sent with the save request and was also passed to
        // the engine when recording started.
        String speechGrade = app.session.getMemberInfo().getSpeechGradeStr() + "";

        GetRequest r = OkGo.<Resp<Map<String,Object>>>get(ApiEndpoints.buildApiUrl("speech/saveForTask")).tag(this).cacheMode(CacheMode.NO_CACHE);
        r.params("studyType", "0").params("studyTaskId", wid).params("speechGrade", speechGrade);
        r.params("audioUrl", audioUrl);
        r.params("result", jsonResult);
        
        r.execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
            @Override
            public void onFinish() {
                // OkGo calls onFinish after both success and error. Clearing the flag here
                // re-enables the guarded buttons whatever the outcome of the save.
                isEvaluating = false;
                super.onFinish();
            }

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                Logger.d("失败-->" + response.getException());
                StudyWordTodayVideoFragment.this.handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                Logger.d("成功-->" + resp.toString());
                if("0".equals(resp.getCode())){
                    // Copying the new speechId into the task map must happen before
                    // openWordResult, which reads the id from the map rather than from the
                    // response.
                    StudyWordTodayVideoFragment.this.wordSpeechResult = resp.getData();
                    StudyWordTodayVideoFragment.this.wordMap.put("speechId", StudyWordTodayVideoFragment.this.wordSpeechResult.get("speechId"));
                    updateWordScore();
                    openWordResult();


                    // Only a save that returns code "0" counts against the limit. Engine failures
                    // and server errors leave the count unchanged. Example: with 3 left, one
                    // successful save shows "您当前还有2次语音测评".
                    remainingEvalTimes--;
                    lorsaNoLimitText.setText("您当前还有" + remainingEvalTimes + "次语音测评");
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }
    
    //提交句子评测
    private void uploadSentenceSpeech(String audioUrl, String jsonResult){
        String wid = (int)(double)this.sentenceMap.get("taskId") + "";
        String speechGrade = app.session.getMemberInfo().getSpeechGradeStr() + "";

        GetRequest r = OkGo.<Resp<Map<String,Object>>>get(ApiEndpoints.buildApiUrl("speech/saveForTask")).tag(this).cacheMode(CacheMode.NO_CACHE);
        // Same save endpoint as the word upload, with studyType "4" and the same taskId.
        r.params("studyType", "4").params("studyTaskId", wid).params("speechGrade", speechGrade);
        r.params("audioUrl", audioUrl);
        r.params("result", jsonResult);

        r.execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
            @Override
            public void onFinish() {
                isEvaluating = false;
                super.onFinish();
            }

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                Logger.d("失败-->" + response.getException());
                StudyWordTodayVideoFragment.this.handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                Logger.d("成功-->" + resp.toString());
                if("0".equals(resp.getCode())){
                    StudyWordTodayVideoFragment.this.sentenceSpeechResult = resp.getData();
                    // The new id is stored under "speechSentenceId", the key that
                    // loadSentenceSpeech and openSentenceResult read.
                    StudyWordTodayVideoFragment.this.sentenceMap.put("speechSentenceId", StudyWordTodayVideoFragment.this.sentenceSpeechResult.get("speechId"));
                    updateSentenceScore();
                    openSentenceResult();
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }
    
    //网络请求 刷新视频模式下的单词
    private void loadWordDetail(String wordId){
        // Loads another word chosen from the related-word chips. The result only drives the video
        // or text card through showWordData. wordMap, the scores and the evaluation targets stay
        // on the current task.
        GetRequest r = OkGo.<Resp<Map<String, Object>>>get(ApiEndpoints.buildApiUrl("studyWordShorthand/findWord")).tag(this).cacheMode(CacheMode.NO_CACHE);
        r.params("wordId", wordId);
        r.execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                Logger.d("失败-->" + response.getException());
                StudyWordTodayVideoFragment.this.handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> wordMap = resp.getData();
                    if(wordMap != null){
                        // Passing -1 selects the word's memory video, the same as code 0 in
                        // showWordData.
                        showWordData(wordMap, -1);
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }
    
    //显示单词评测结果
    private void openWordResult(){
        // Returns early when the task has no saved evaluation yet ("0"). Otherwise it opens the
        // word result screen for that id.
        String speechId = (int)(double)this.wordMap.get("speechId") + "";
        if(TextUtils2.isBlank(speechId) || "0".equals(speechId)){
            return;
        }

        // This can run from a network callback after the fragment has left its activity. Starting
        // an activity in that state is skipped.
        if (this.isAdded() == false)
            return;

        Intent intent = new Intent(activity, StudyDialogOralWordResultActivity.class);
        intent.putExtra("speechId", speechId);
        startActivity(intent);
    }
    
    //显示句子评测结果
    private void openSentenceResult(){
        String speechId = (int)(double)this.sentenceMap.get("speechSentenceId") + "";
        if(TextUtils2.isBlank(speechId) || "0".equals(speechId)){
            return;
        }

        if (this.isAdded() == false)
            return;

        Intent intent = new Intent(activity, StudyDialogOralOtherResultActivity.class);
        intent.putExtra("speechId", speechId);
        startActivity(intent);
    }
    
    //播放单词评测录音
    private void playWordRecord(){
        // Plays the learner's uploaded word recording by its URL. It returns quietly when no
        // evaluation has loaded yet.
        if(this.wordSpeechResult == null || this.wordSpeechResult.get("audioUrl") == null){
            return;
        }

        AudioPlayer.getInstance().play(this.wordSpeechResult.get("audioUrl") + "");

        AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
            @Override
            public void onError() {
                ToastUtils.showShortToast(context, "音频文件播放失败!");
                studyPlayRecordIcon.setImageResource(R.mipmap.play);
                studyPlayRecordIcon.setEnabled(true);
            }

            @Override
            public void onStop() {
                studyPlayRecordIcon.setImageResource(R.mipmap.play);
                studyPlayRecordIcon.setEnabled(true);
            }
        });

        // The icon shows pause and is disabled until the listener reports stop or error, which
        // restores the play icon and re-enables it.
        studyPlayRecordIcon.setImageResource(R.mipmap.pause);
        studyPlayRecordIcon.setEnabled(false);
    }
    
    //播放句子评测录音
    private void playSentenceRecord(){
        // Same as playWordRecord, but for the sentence recording and its icon.
        if(this.sentenceSpeechResult == null || this.sentenceSpeechResult.get("audioUrl") == null){
            return;
        }

        AudioPlayer.getInstance().play(this.sentenceSpeechResult.get("audioUrl") + "");

        AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
            @Override
            public void onError() {
                ToastUtils.showShortToast(context, "音频文件播放失败!");
                sentencePlayRecordIcon.setImageResource(R.mipmap.play);
                sentencePlayRecordIcon.setEnabled(true);
            }

            @Override
            public void onStop() {
                sentencePlayRecordIcon.setImageResource(R.mipmap.play);
                sentencePlayRecordIcon.setEnabled(true);
            }
        });

        sentencePlayRecordIcon.setImageResource(R.mipmap.pause);
        sentencePlayRecordIcon.setEnabled(false);
    }

    /**
     * Swaps the text card for the video layout and hands the auth to the player, which
     * initVideoPlayer set to auto-play.
     */
    private void playVideo(String videoId, String playAuth){
        //显示视频界面
        noVideoLayout.setVisibility(View.GONE);
        haveVideoLayout.setVisibility(View.VISIBLE);

        //设置视频播放的参数
        setVidAuth(videoId, playAuth);
    }

    //显示更多菜单
    private void showMoreMenu(){
        // Builds a popup with the word's extended translation. It appears beside the "more"
        // button.
        View contentView = activity.getLayoutInflater().inflate(R.layout.study_plan_word_stat_memory_video_more, null, false);
        int screenWidth = StatusBarUtil.getScreenWidth(activity);
        int popWindowWidth = screenWidth / 3;

        //设置PopupWindow
        final PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);

        // Measuring with 0, 0 (unspecified) gives the content's natural width before it is shown,
        // which is needed for the offset below.
        popupWindow.getContentView().measure(0, 0);
        int contentWidth = popupWindow.getContentView().getMeasuredWidth();

        popupWindow.setOutsideTouchable(false);
        //设置可以获取焦点
        popupWindow.setFocusable(true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置动画
        popupWindow.setAnimationStyle(R.style.popup_window_anim);

        popupWindow.update();
        Logger.d(contentWidth);

        // showAsDropDown places the popup under the anchor's left edge plus the x offset. Shifting
        // left by its own width lines the popup's right edge up with the button's left edge.
        // Example: content 300 px wide, button left at 900 px, so the popup spans 600 to 900 px.
        popupWindow.showAsDropDown(toMoreBtn, -contentWidth, 0);

        TextView extendTranslationText = contentView.findViewById(R.id.extendTranslation);
        // The text is set after showing. This works because contentView is the view the popup
        // displays.
        extendTranslationText.setText(this.wordMap.get("extendTranslation") + "");
    }

    /**
     * Plays the word's pronunciation from a local file. A sound mode of 0 picks "usAudio0" and any
     * other value picks "enAudio0". The file path comes from AudioPlayer using the lesson id. If
     * no local path comes back, a toast is shown and nothing plays.
     */
    private void playWordAudio(){
        if(this.wordMap == null){
            return;
        }

        String lessionId = (int)(double)wordMap.get("lessonId") + "";
        String currentAudio;
        if(app.session.getMemberInfo().getSoundMode() == 0) {
            currentAudio = wordMap.get("usAudio0") + "";
        } else {
            currentAudio = wordMap.get("enAudio0") + "";
        }

        if(!TextUtils2.isBlank(currentAudio)){
            String localPath = AudioPlayer.getInstance().getAudioPath(lessionId, 0, currentAudio);
            if(TextUtils2.isBlank(localPath)) {
                ToastUtils.showShortToast(context, "音频文件不存在!");
                return;
            }

            AudioPlayer.getInstance().play(localPath);

            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    studyPlayerIcon.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    studyPlayerIcon.setImageResource(R.mipmap.playbtn_02);
                }
            });

            // Swaps in the animated drawable and starts it. The listener puts the static
            // playbtn_02 icon back on stop or error.
            studyPlayerIcon.setImageResource(R.drawable.play_anim_btn);
            ((AnimationDrawable)studyPlayerIcon.getDrawable()).start();
        }
    }

    //视频播放的初始化
    private void initVideoPlayer(){
        // Runs after refreshViews in onCreateView. Any video request made there answers later,
        // through the fetchPlayAuth callback, by which time this view is set up.
        videoView = (AliyunVodPlayerView)rootView.findViewById(R.id.video_view);
        //设置屏幕常亮
        videoView.setKeepScreenOn(true);
        //设置主题
        videoView.setTheme(Theme.Blue);
        //设置播放器自动播放
        videoView.setAutoPlay(true);
        //设置全屏屏幕是否显示自己的标题栏
        videoView.setTitleBarCanShow(false);
        //开启native日志
        videoView.enableNativeLog();
        //开始观察网络
        videoView.startNetWatch();
    }


    /**
     * Must run before initViews and refreshViews, which read wordMap. The cast requires the host
     * activity to be StudyWordTodayMemory.
     */
    private void initData() {
        this.studyActivity = (StudyWordTodayMemory) activity;
        // Both fields point at one map object, so the word and sentence flows read and write the
        // same task entries.
        this.sentenceMap = this.wordMap = this.studyActivity.currentTaskMap; //单词和句子共用当前学习任务
        Bundle args = getArguments();
        if(args != null){
            this.paramsMap = (Map<String, Object>)args.getSerializable("paramsMap");
        }
    }

    /**
     * Chooses which video to show for a word map. Codes -1 and 0 use "videoId", code 1 uses
     * "spellVideoId", and any other code leaves the id empty, which leads to the text card. Only a
     * 32-character id is played. For example, a missing key becomes the 4-character "null" and
     * falls through to showNoVideo.
     */
    private void showWordData(Map<String, Object> wordMap, int videoTypeCode){
        // Pauses any running video before switching, so the old clip does not keep playing behind
        // the text card or the new auth request. videoView is still null on the first call from
        // refreshViews.
        if(this.videoView != null && this.videoView.isPlaying() == true){
            this.videoView.pause();
        }
        
        String videoId = "";
        if(videoTypeCode == -1){
            videoId = wordMap.get("videoId") + ""; //刷新的记忆视频
        } else if(videoTypeCode == 0){
            videoId = wordMap.get("videoId") + ""; //记忆视频
        } else if(videoTypeCode == 1){
            videoId = wordMap.get("spellVideoId") + ""; //拼读视频
        }

        if(!TextUtils2.isBlank(videoId) && videoId.length() == 32){
            fetchPlayAuth(videoId);
        } else {
            showNoVideo(wordMap);
        }
    }

    /**
     * Looks up every view once from rootView and routes all clicks to onClick. The related-word
     * chips, the tabs and the popup get their own listeners elsewhere.
     */
    private void initViews() {
        noVideoLayout = rootView.findViewById(R.id.noVideoLay);
        studyVideoWordText = rootView.findViewById(R.id.studyVideoWord);
        studyVideoPhoneticText = rootView.findViewById(R.id.studyVideoEnPhonetic);
        studyVideoTranslationText = rootView.findViewById(R.id.studyVideoTranslation);
        studyVideoMethodText = rootView.findViewById(R.id.studyVideoMethod);
        studyVideoExampleText = rootView.findViewById(R.id.studyVideoTaici);
        
        haveVideoLayout = rootView.findViewById(R.id.haveVideoLay);
        relateWordLayout = rootView.findViewById(R.id.relateWordLay);
        bottomTabLayout = rootView.findViewById(R.id.bottomTabLay);
        tabLayoutContainer = rootView.findViewById(R.id.tabLayoutLay);
        toReportWrongBtn = rootView.findViewById(R.id.toReportWrong);
        toMoreBtn = rootView.findViewById(R.id.toMore);

        scoreFace = rootView.findViewById(R.id.fractionFace);
        scoreText = rootView.findViewById(R.id.fractionStr);
        studyWordText = rootView.findViewById(R.id.studyWord);
        studyPhoneticText = rootView.findViewById(R.id.studyEnPhonetic);
        studyTranslationText = rootView.findViewById(R.id.studyTranslation);
        studyWaveLine = rootView.findViewById(R.id.waveLineView);
        lorsaNoLimitText = rootView.findViewById(R.id.lorsaNoLimit);
        toolsLayout = rootView.findViewById(R.id.toolsLay);
        studyPlayerIcon = rootView.findViewById(R.id.studyPlayer);
        studyRecordIcon = rootView.findViewById(R.id.studyRecord);
        studyPlayRecordIcon = rootView.findViewById(R.id.studyPlayRecord);
        
        toExerciseBtn = rootView.findViewById(R.id.toExercise);
        
        sentenceCard = rootView.findViewById(R.id.sentenceCard);
        sentenceScoreFace = rootView.findViewById(R.id.sentenceFractionFace);
        sentenceScoreText = rootView.findViewById(R.id.sentenceFractionStr);
        sentenceText = rootView.findViewById(R.id.sentence);
        sentenceTranslationText = rootView.findViewById(R.id.sentenceTranslation);
        sentenceWaveLine = rootView.findViewById(R.id.waveLineViewSentence);
        sentenceToolsLayout = rootView.findViewById(R.id.toolsLaySentence);
        sentencePlayerIcon = rootView.findViewById(R.id.sentencePlayer);
        sentenceRecordIcon = rootView.findViewById(R.id.sentenceRecord);
        sentencePlayRecordIcon = rootView.findViewById(R.id.sentencePlayRecord);
        
        toReportWrongBtn.setOnClickListener(this);
        toMoreBtn.setOnClickListener(this);
        scoreFace.setOnClickListener(this);
        studyPlayerIcon.setOnClickListener(this);
        studyRecordIcon.setOnClickListener(this);
        studyPlayRecordIcon.setOnClickListener(this);
        toExerciseBtn.setOnClickListener(this);
        studyWaveLine.setOnClickListener(this);
        sentenceScoreFace.setOnClickListener(this);
        sentencePlayerIcon.setOnClickListener(this);
        sentenceRecordIcon.setOnClickListener(this);
        sentencePlayRecordIcon.setOnClickListener(this);
        sentenceWaveLine.setOnClickListener(this);
    }

    /**
     * Runs when the word wave line is tapped during a recording. It stops the engine, shows the
     * tool icons again and clears lorsaNoUtils, so the record buttons accept a new run.
     */
    private void stopWordEval(){
        if(this.lorsaNoUtils != null && this.wordMap != null){
            lorsaNoUtils.stopEvaluation();
            toolsLayout.setVisibility(View.VISIBLE);
            studyWaveLine.stopAnim();

            lorsaNoUtils = null;
        }
    }

    /**
     * Sentence counterpart of stopWordEval, for the sentence wave line and tool row.
     */
    private void stopSentenceEval(){
        if(this.lorsaNoUtils != null && this.sentenceMap != null){
            lorsaNoUtils.stopEvaluation();
            sentenceToolsLayout.setVisibility(View.VISIBLE);
            sentenceWaveLine.stopAnim();

            lorsaNoUtils = null;
        }
    }
    
    /**
     * Starts a word recording. It pauses the video, creates a new LorsaNoUtils with a listener,
     * then starts evaluation against the word text "wname" at the member's speech grade. INVISIBLE
     * keeps the tool row's space, so the wave line can take its place without shifting the layout.
     */
    private void startWordEval(){
        //如果在播放视频就停止
        if(this.videoView.isPlaying() == true){
            this.videoView.pause();
        }
        
        //开启评测
        this.lorsaNoUtils = new LorsaNoUtils(context);
        this.lorsaNoUtils.setListener(new LorsaNoUtils.LorsaNoListener() {
            @Override
            public void onVolumeChanged(int volume) {
                // Volume updates drive the wave line's amplitude while the learner speaks.
                if(studyWaveLine != null) {
                    studyWaveLine.setVolume(volume);
                }
            }

            @Override
            public void onStopped() {
                // onStopped means recording has ended and scoring has begun, so a loading dialog
                // covers the wait for onResult or onError.
                Logger.d("开始给服务器发送数据进行解析，解析数据");
                showLoadingDialog();
            }

            @Override
            public void onResult(String json, String audioUrl) {
                Logger.d("评测完成：" + audioUrl);
                dismissLoadingDialog();
                toolsLayout.setVisibility(View.VISIBLE);
                studyWaveLine.stopAnim();

                // The engine run is over here, but isEvaluating stays true until the save
                // request's onFinish.
                lorsaNoUtils = null;

                uploadWordSpeech(audioUrl, json);
            }

            @Override
            public void onError(LorsaNoEngine engine, EvalException e) {
                Logger.d("评测失败：" + engine.getName());
                dismissLoadingDialog();
                toolsLayout.setVisibility(View.VISIBLE);
                studyWaveLine.stopAnim();
                isEvaluating = false;
                lorsaNoUtils = null;
            }

            @Override
            public void onStart() {
                Logger.d("开始评测");
                isEvaluating = true;
            }
        });
        if(lorsaNoUtils != null && this.wordMap != null){
            String wname = this.wordMap.get("wname") + "";

            if(!TextUtils2.isBlank(wname)) {
                lorsaNoUtils.startEvaluation(wname, app.session.getMemberInfo().getSpeechGradeStr());
                toolsLayout.setVisibility(View.INVISIBLE);
                studyWaveLine.setVisibility(View.VISIBLE);
                studyWaveLine.startAnim();
            }
        }
    }

    /**
     * Starts a sentence recording, like startWordEval. It evaluates "sentenceName", and its result
     * goes to uploadSentenceSpeech. Unlike the word, it is not limited by remainingEvalTimes.
     */
    private void startSentenceEval(){
        //如果在播放视频就停止
        if(this.videoView.isPlaying() == true){
            this.videoView.pause();
        }

        //开启评测
        this.lorsaNoUtils = new LorsaNoUtils(context);
        this.lorsaNoUtils.setListener(new LorsaNoUtils.LorsaNoListener() {
            @Override
            public void onVolumeChanged(int volume) {
                if(sentenceWaveLine != null) {
                    sentenceWaveLine.setVolume(volume);
                }
            }

            @Override
            public void onStopped() {
                Logger.d("开始给服务器发送数据进行解析，解析数据");
                showLoadingDialog();
            }

            @Override
            public void onResult(String json, String audioUrl) {
                Logger.d("评测完成：" + audioUrl);
                dismissLoadingDialog();

                // Restores the sentence tools before uploading. The save request's onFinish clears
                // isEvaluating later.
                sentenceToolsLayout.setVisibility(View.VISIBLE);
                sentenceWaveLine.stopAnim();

                lorsaNoUtils = null;

                uploadSentenceSpeech(audioUrl, json);
            }

            @Override
            public void onError(LorsaNoEngine engine, EvalException e) {
                Logger.d("评测失败：" + engine.getName());
                dismissLoadingDialog();
                sentenceToolsLayout.setVisibility(View.VISIBLE);
                sentenceWaveLine.stopAnim();
                isEvaluating = false;
                lorsaNoUtils = null;
            }

            @Override
            public void onStart() {
                Logger.d("开始评测");
                isEvaluating = true;
            }
        });
        if(lorsaNoUtils != null && this.sentenceMap != null){
            String sentenceName = this.sentenceMap.get("sentenceName") + "";

            if(!TextUtils2.isBlank(sentenceName)) {
                lorsaNoUtils.startEvaluation(sentenceName, app.session.getMemberInfo().getSpeechGradeStr());
                sentenceToolsLayout.setVisibility(View.INVISIBLE);
                sentenceWaveLine.setVisibility(View.VISIBLE);
                sentenceWaveLine.startAnim();
            }
        }
    }
    
    //请求录音和存储权限
    private void requestRecordPermission(final int viewId){
        // Asks for the storage permissions and RECORD_AUDIO, showing a rationale built from two
        // string resources. viewId tells which recording to start once everything is granted.
        XXPermissions.with(this)
                .permission("android.permission.READ_EXTERNAL_STORAGE")
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .permission("android.permission.RECORD_AUDIO")
                .interceptor(new PermissionRationale(getString(R.string.common_permission_storage_describe) + "\n" + getString(R.string.common_permission_record_audio_describe)))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // A partial grant starts nothing. Every requested permission must be
                        // granted before a recording begins.
                        if(all){
                            if(viewId == R.id.studyRecord){
                                startWordEval();
                            } else if(viewId == R.id.sentenceRecord){
                                startSentenceEval();
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastUtils.showShortToast(context,"录音权限获取失败，该功能无法正常使用，请手动授予相关权限");
                        // 如果是被永久拒绝就跳转到应用权限系统设置页面
                        if (never) {
                            XXPermissions.startPermissionActivity(context, permissions);
                        }
                    }
                });
    }

    /**
     * Wraps the video id and its play auth in a VidAuth and gives it to the player, which loads
     * that video.
     */
    private void setVidAuth(String vid, String playAuth){
        //设置视频播放的参数
        VidAuth vidAuth = new VidAuth();
        vidAuth.setVid(vid);
        vidAuth.setPlayAuth(playAuth);
        videoView.setAuthInfo(vidAuth);
    }

    /**
     * Shows the text card in place of the video and fills it from the given map. The card is sized
     * to a 912:608 aspect. Example: a 1080 px width gives 1080 * 608 / 912 = 720 px height.
     */
    private void showNoVideo(Map<String, Object> wordMap){
        this.noVideoLayout.setVisibility(View.VISIBLE);
        this.haveVideoLayout.setVisibility(View.GONE);

        this.noVideoLayout.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtils.getWidth(context), ScreenUtils.getWidth(context) * 608 / 912));

        if(wordMap != null) {
            this.studyVideoWordText.setText(wordMap.get("wname") + "");
            this.studyVideoPhoneticText.setText(wordMap.get("enPhonetic") + "");
            this.studyVideoTranslationText.setText(wordMap.get("translation") + "");

            String method = wordMap.get("method") + "";
            if (!TextUtils2.isBlank(method)) {
                // The "method" text is split on CRLF. Every line but the last forms the method
                // text, each ending in "\n", and the last line becomes the example. Example:
                // "a\r\nb\r\nc" gives method "a\nb\n" and example "c". A single line gives an
                // empty method and that line as the example.
                String[] mStrs = method.split("\\r\\n");
                String methodStr = "";
                String exampleStr = "";
                for (int i = 0; i < mStrs.length; i++) {
                    if (i < mStrs.length - 1) {
                        methodStr += mStrs[i] + "\n";
                    } else {
                        exampleStr = mStrs[i];
                    }
                }

                this.studyVideoMethodText.setText(methodStr);
                this.studyVideoExampleText.setText(exampleStr);
            }
        }
    }

    /**
     * Builds one orange chip per related word from the comma-separated "id:name" list in
     * "relateWord". The current word is appended so it gets a chip too. Example:
     * "12:apple,15:apply" with current word 10:app gives chips apple, apply and app. With no
     * related words the row is hidden.
     */
    private void buildRelateWords(){
        String relateWord = wordMap.get("relateWord") == null ? "" : wordMap.get("relateWord") + "";
        if(!TextUtils2.isBlank(relateWord)){
            // The appended id uses the same string conversion as the comparison in the click
            // handler. So the current word's chip always matches and re-shows its own video
            // instead of reloading it.
            relateWord += "," + this.wordMap.get("wordId") + ":" + this.wordMap.get("wname");
            String[] relateWords = relateWord.split(",");
            for (final String relateItem : relateWords){
                TextView itemText = new TextView(context);
                // The part after the first colon is the chip's label, and the part before it is
                // the word id used on tap.
                itemText.setText(relateItem.split(":")[1]);
                itemText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                itemText.setTextColor(getResources().getColor(R.color.white));
                int item_space_h = StatusBarUtil.dp2px(context, 5);
                int item_space_w = StatusBarUtil.dp2px(context, 10);
                itemText.setPadding(item_space_w, item_space_h, item_space_w, item_space_h);
                itemText.setBackgroundResource(R.drawable.bg_btn_orange_corner);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.setMargins(item_space_h, 0, item_space_h, 0);

                itemText.setLayoutParams(layoutParams);
                itemText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap on the current word re-shows its video using the member's isVideo
                        // preference. Any other id is loaded from the server and shown with code
                        // -1.
                        if((wordMap.get("wordId") + "").equals(relateItem.split(":")[0])){
                            //显示当前词条
                            showWordData(wordMap, app.session.getMemberInfo().getIsVideo());
                        } else {
                            //刷新当前词条
                            loadWordDetail(relateItem.split(":")[0]);
                        }
                    }
                });

                relateWordLayout.addView(itemText);
            }
        } else {
            relateWordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the word score. Grades 1, 2 and 3 map to the score1/green, score2/orange and
     * score3/red pairs, and any other grade falls back to score0 and black text. The score is
     * shown as a whole number, for example 85.0 becomes "85分".
     */
    private void updateWordScore(){
        if(this.wordSpeechResult != null){
            int scoreGrade = (int)(double)this.wordSpeechResult.get("scoreGrade");
            int score = (int)(double)this.wordSpeechResult.get("score");
            if(scoreGrade == 1){
                scoreFace.setImageResource(R.mipmap.score1);
                scoreText.setTextColor(getResources().getColor(R.color.green));
            } else if(scoreGrade == 2){
                scoreFace.setImageResource(R.mipmap.score2);
                scoreText.setTextColor(getResources().getColor(R.color.orange));
            } else if(scoreGrade == 3){
                scoreFace.setImageResource(R.mipmap.score3);
                scoreText.setTextColor(getResources().getColor(R.color.red));
            } else {
                scoreFace.setImageResource(R.mipmap.score0);
                scoreText.setTextColor(getResources().getColor(R.color.text_black));
            }
            scoreText.setText(score + "分");
        }
    }
    
    /**
     * Sentence counterpart of updateWordScore, with the same grade-to-icon mapping, applied to the
     * sentence score views.
     */
    private void updateSentenceScore(){
        if(this.sentenceSpeechResult != null){
            int scoreGrade = (int)(double)this.sentenceSpeechResult.get("scoreGrade");
            int score = (int)(double)this.sentenceSpeechResult.get("score");
            if(scoreGrade == 1){
                sentenceScoreFace.setImageResource(R.mipmap.score1);
                sentenceScoreText.setTextColor(getResources().getColor(R.color.green));
            } else if(scoreGrade == 2){
                sentenceScoreFace.setImageResource(R.mipmap.score2);
                sentenceScoreText.setTextColor(getResources().getColor(R.color.orange));
            } else if(scoreGrade == 3){
                sentenceScoreFace.setImageResource(R.mipmap.score3);
                sentenceScoreText.setTextColor(getResources().getColor(R.color.red));
            } else {
                sentenceScoreFace.setImageResource(R.mipmap.score0);
                sentenceScoreText.setTextColor(getResources().getColor(R.color.text_black));
            }
            sentenceScoreText.setText(score + "分");
        }
    }

    //选择不同的模式 拼读还是记忆
    private void selectVideoMode(){
        // A missing key yields the string "null" here, so TextUtils2.isBlank decides whether that
        // counts as having a video.
        String videoId = this.wordMap.get("videoId") + ""; // 记忆视频
        String spellVideoId = this.wordMap.get("spellVideoId") + ""; //拼读视频

        int isVideo = app.session.getMemberInfo().getIsVideo();

        // With both videos, the tab row is shown and the member's preference picks the starting
        // tab. With neither, the text card is shown without tabs.
        if(!TextUtils2.isBlank(videoId) && !TextUtils2.isBlank(spellVideoId)){
            //记忆
            setupTabs(isVideo);
            tabLayoutContainer.setVisibility(View.VISIBLE);
        } else if(TextUtils2.isBlank(videoId) && TextUtils2.isBlank(spellVideoId)){
            //显示文字模式
            showNoVideo(this.wordMap);
            tabLayoutContainer.setVisibility(View.GONE);
        } else {
            tabLayoutContainer.setVisibility(View.GONE);

            // With exactly one video and a preference of 0, a memory video is played directly. A
            // lone spell video instead shows the text card, then the tab row, and setupTabs(0)
            // starts on the memory tab.
            if(isVideo == 0) {
                if(!TextUtils2.isBlank(videoId)){
                    // 记忆
                    setupTabs(0);
                } else {
                    //显示文字模式
                    showNoVideo(this.wordMap);
                }

                if(!TextUtils2.isBlank(spellVideoId)){
                    tabLayoutContainer.setVisibility(View.VISIBLE);
                    setupTabs(0);
                }
            } else {
                // With a non-zero preference, a lone spell video starts on the spell tab with tabs
                // visible. A lone memory video plays through setupTabs(0) with the tabs hidden.
                if(!TextUtils2.isBlank(spellVideoId)){
                    //拼读
                    tabLayoutContainer.setVisibility(View.VISIBLE);
                    setupTabs(1);
                } else {
                    setupTabs(0);
                }
            }
        }
    }

    // 设置Tab组件
    private void setupTabs(int isVideo) {

        // The tab row is created once. Tab 0 ("拼读") maps to the spell video (code 1) and tab 1
        // ("大师") to the memory video (code 0). Later calls reuse the tabs and their listener.
        if(tabLayout == null){
            tabLayout = rootView.findViewById(R.id.mTabLayout);

            String[] tabIds = new String[] { "拼读", "大师"};

            for (int i = 0; i < tabIds.length; i++) {
                String tabTitle = tabIds[i];
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(tabTitle);
                tabLayout.addTab(tab);
            }

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // Only the selected tab carries the custom view from TabUtils. Removing it on
                    // unselect returns the tab to plain text.
                    tab.setCustomView(null);
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    tab.setCustomView(TabUtils.createTabView(context, tab, R.color.text_black));

                    // The listener reads the outer wordMap field, so tab switches always show the
                    // current task's videos, even after a related word was loaded.
                    int position = tabLayout.getSelectedTabPosition();
                    if (position == 0) {
                        //切换到拼读
                        showWordData(wordMap, 1);
                    } else if (position == 1) {
                        //记忆
                        showWordData(wordMap, 0);
                    }
                }
            });
        }

        // showWordData is called directly as well, because select() on a tab that is already
        // selected only fires onTabReselected, which does nothing.
        if(isVideo == 0){
            tabLayout.getTabAt(1).select();
            showWordData(this.wordMap, 0);
        } else {
            tabLayout.getTabAt(0).select();
            showWordData(this.wordMap, 1);
        }
    }

    @Override
    public void onClick(View view) {
        // The record cases refuse to start while lorsaNoUtils is set. The result, report and
        // exercise cases ignore taps while isEvaluating is true.
        switch (view.getId()){
            case R.id.sentencePlayRecord:
                //播放录音
                playSentenceRecord();
                break;
            case R.id.sentencePlayer:
                //播放音频
                playSentenceAudio();
                break;
            case R.id.sentenceRecord:
                //录音评测
                if(lorsaNoUtils != null){
                    ToastUtils.showShortToast(context, "请先等待当前语音评测完成后在评测！");
                    return;
                }
                requestRecordPermission(R.id.sentenceRecord);
                break;
            case R.id.sentenceFractionFace:
                if(isEvaluating){
                    return;
                }
                openSentenceResult();
                break;
            case R.id.waveLineView:
                stopWordEval();
                break;
            case R.id.waveLineViewSentence:
                stopSentenceEval();
                break;
            case R.id.studyRecord:
                //录音评测
                if(lorsaNoUtils != null){
                    ToastUtils.showShortToast(context, "请先等待当前语音评测完成后在评测！");
                    return;
                }

                // Only word recordings are capped. The sentence case above goes straight to the
                // permission request.
                if(remainingEvalTimes > 0) {
                    requestRecordPermission(R.id.studyRecord);
                } else {
                    ToastUtils.showShortToast(context, "您的口语评测次数已用完毕，请下次再试吧！");
                }
                break;
            case R.id.studyPlayRecord:
                //播放录音
                playWordRecord();
                break;
            case R.id.studyPlayer:
                //播放音频
                playWordAudio();
                break;
            case R.id.fractionFace:
                //查看测评结果
                if(isEvaluating){
                    return;
                }
                openWordResult();
                break;
            case R.id.toReportWrong:
                //我要报错
                if(isEvaluating){
                    return;
                }
                Intent error = new Intent(activity, StudyDialogReportWrongActivity.class);
                // The whole task map is sent to the report screen. The cast succeeds only if the
                // map's runtime class is Serializable.
                error.putExtra("learningTasks", (Serializable) this.wordMap);
                error.putExtra("studyType", studyActivity.currentStep);
                startActivity(error);
                break;
            case R.id.toMore:
                showMoreMenu();
                break;
            case R.id.toExercise:
                // FastClickGuard absorbs a double tap before the step switch, so the next step is
                // requested once.
                if(FastClickGuard.isFastClick()){
                    return;
                }
                if(isEvaluating){
                    return;
                }
                // Moves the host activity to its extreme-review step, passing paramsMap along.
                studyActivity.switchStep(StudyWordTodayMemory.STEP_EXTREME_REVIEW, paramsMap);
                break;
            default:
                break;
        }
    }

    /**
     * Matches the device name, and for two entries also the manufacturer, against a fixed list. On
     * these devices landscape mode skips the fullscreen window and system UI flags in
     * updateVideoLayout.
     */
    protected boolean isSpecialDevice() {
        return "mx5".equalsIgnoreCase(Build.DEVICE)
                || "Redmi Note2".equalsIgnoreCase(Build.DEVICE)
                || "Z00A_1".equalsIgnoreCase(Build.DEVICE)
                || "hwH60-L02".equalsIgnoreCase(Build.DEVICE)
                || "hermes".equalsIgnoreCase(Build.DEVICE)
                || ("V4".equalsIgnoreCase(Build.DEVICE) && "Meitu".equalsIgnoreCase(Build.MANUFACTURER))
                || ("m1metal".equalsIgnoreCase(Build.DEVICE) && "Meizu".equalsIgnoreCase(Build.MANUFACTURER));

    }

    /**
     * 当屏幕方向事件发生的时候，进行判断如果是横屏，则希望横屏全屏模式，否则竖屏模式加载
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android delivers this when the host activity handles orientation changes itself. The
        // player is then resized in place instead of the fragment being rebuilt.
        super.onConfigurationChanged(newConfig);
        updateVideoLayout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root view's layout parameters are not applied until the
        // view is attached.
        rootView = inflater.inflate(R.layout.study_word_today_momory_video_v4, null); //绑定layout文件

        initData(); //初始化数据
        
        initViews(); //初始化视图

        // refreshViews runs before initVideoPlayer. Video selection there only starts an auth
        // request, and the player is used when that answer arrives.
        refreshViews(); //初始化页面数据

        initVideoPlayer();
        
        loadWordSpeech();  //加载单词评测信息
        
        loadSentenceSpeech(); //加载句子评测信息

        return rootView;
    }

    /**
     * Credits the counted seconds to the activity's total and task time and leaves them in
     * paramsMap. It then stops audio, cancels any evaluation, releases the player and removes the
     * pending timer tick.
     */
    @Override
    public void onDestroy() {
        //统计时长
        this.studyActivity.addTotalTime(this.translateTimes);
        //任务时长
        this.studyActivity.addTaskTime(this.translateTimes);

        this.paramsMap.put(TRANSLATE_TIMES_KEY, this.translateTimes);

        AudioPlayer.getInstance().stop();
        if(lorsaNoUtils != null){
            lorsaNoUtils.cancelEvaluation();
        }
        if(videoView != null) {
            videoView.onDestroy();
            videoView = null;
        }

        if(handler != null){
            handler.removeCallbacks(timerRunnable);
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVideoLayout();
        if (videoView != null) {
            videoView.setAutoPlay(true);
            videoView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoView != null) {
            videoView.setAutoPlay(false);
            videoView.onStop();
        }
    }

    /**
     * In portrait, the window leaves fullscreen, the toolbar shows and the player gets a 912:608
     * box (1080 px wide gives 720 px tall). In landscape, the player fills its parent. Fullscreen
     * and immersive flags and a hidden toolbar apply there except on the devices listed in
     * isSpecialDevice.
     */
    private void updateVideoLayout() {
        if(videoView != null) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                this.studyActivity.setToolbarVisible(true);

                // The existing LinearLayout params are edited in place, which requires the
                // player's parent to be a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoView.getLayoutParams();
                params.height = ScreenUtils.getWidth(context) * 608 / 912;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if(!isSpecialDevice()){
                    this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    this.studyActivity.setToolbarVisible(false);
                }

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoView.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    /**
     * Asks the server for a play auth string for the video id. On success it calls playVideo with
     * the same id. A non-"0" code shows the message and the current view stays as it is.
     */
    private void fetchPlayAuth(String videoId){
        String playAuthUrl = ApiEndpoints.buildApiUrl("common/playAuth");
        GetRequest r = OkGo.<Resp<String>>get(playAuthUrl).tag(this).cacheMode(CacheMode.NO_CACHE);
        r.params("videoId", videoId);
        r.execute(new DialogCallback<Resp<String>>(context) {
            @Override
            public void onError(Response<Resp<String>> response) {
                StudyWordTodayVideoFragment.this.handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<String>> response) {
                Resp<String> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    String playAuth = resp.getData();
                    playVideo(videoId, playAuth);
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }

    //刷新页面
    private void refreshViews(){
        if(this.wordMap != null){
            // A missing key becomes "" here rather than "null", so only a real id takes the
            // quick-spell path.
            String quickSpellVideoId = wordMap.get("quickSpellVideoId") == null ? "" : "" + wordMap.get("quickSpellVideoId");
            // A quick-spell video replaces the whole tab and related-word area.
            if(!TextUtils2.isBlank(quickSpellVideoId)){
                this.bottomTabLayout.setVisibility(View.GONE);
                fetchPlayAuth(quickSpellVideoId);
            } else {
                this.bottomTabLayout.setVisibility(View.VISIBLE);
                selectVideoMode(); //选择视频模式
                buildRelateWords(); //相关单词
            }

            // Besides the video area, the title, word text, phonetic, translation, "more" button,
            // progress and sentence card are all set from the task map here.
            this.studyActivity.setTitleText("单词学习");
            
            this.studyWordText.setText(this.wordMap.get("wname") + "");
            this.studyPhoneticText.setText(this.wordMap.get("enPhonetic") + "");
            this.studyTranslationText.setText(this.wordMap.get("translation") + "");

            // The "more" button appears only when there is an extended translation for the popup
            // to show.
            if(!TextUtils2.isBlank(wordMap.get("extendTranslation") + "")){
                toMoreBtn.setVisibility(View.VISIBLE);
            } else {
                toMoreBtn.setVisibility(View.GONE);
            }
            studyActivity.setStudyProgress(rootView);

            //时间统计
            handler.postDelayed(timerRunnable, 1000);

            //显示或隐藏句子
            if(!TextUtils2.isBlank(this.sentenceMap.get("sentenceName") + "")){
                // The sentence card is shown only when the task has a sentence. Otherwise its
                // record and play controls stay hidden with it.
                this.sentenceCard.setVisibility(View.VISIBLE);
                this.sentenceText.setText(this.sentenceMap.get("sentenceName") + "");
                this.sentenceTranslationText.setText(this.sentenceMap.get("sentenceTrans") + "");
            } else {
                this.sentenceCard.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Word counterpart of loadSentenceSpeech. It fetches the latest saved word evaluation by the
     * task's "speechId" and updates the score, and it skips "0".
     */
    private void loadWordSpeech(){
        if(this.wordMap == null){
            return;
        }

        String speechId = (int)(double)this.wordMap.get("speechId") + "";
        if(TextUtils2.isBlank(speechId) || "0".equals(speechId)){
            return;
        }
        GetRequest r = OkGo.<Resp<Map<String, Object>>>get(ApiEndpoints.buildApiUrl("speech/findLatest")).tag(this).cacheMode(CacheMode.NO_CACHE);
        r.params("speechId", speechId);
        r.execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                Logger.d("失败-->" + response.getException());
                StudyWordTodayVideoFragment.this.handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                Logger.d("成功-->" + resp.toString());
                if("0".equals(resp.getCode())){
                    StudyWordTodayVideoFragment.this.wordSpeechResult = resp.getData();
                    updateWordScore();
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }
    
    /**
     * Plays the sentence audio from the server, with the user id and the percent-encoded file path
     * in the query. Unlike playWordAudio, it does no local-file lookup and shows no toast on
     * error. The listener only restores the static icon.
     */
    public void playSentenceAudio(){
        if(sentenceMap != null){
            // Sentence audio is streamed from the download endpoint.
            String soundPath = ApiEndpoints.buildApiUrl("download/media") + "?userId=" + HttpConfig.userId
                    + "&filePath=" + Uri.encode(String.valueOf(this.sentenceMap.get("sentenceAudio")));
            AudioPlayer.getInstance().play(soundPath);

            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    sentencePlayerIcon.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    sentencePlayerIcon.setImageResource(R.mipmap.playbtn_02);
                }
            });

            sentencePlayerIcon.setImageResource(R.drawable.play_anim_btn);
            ((AnimationDrawable)sentencePlayerIcon.getDrawable()).start();
        }
    }
}
