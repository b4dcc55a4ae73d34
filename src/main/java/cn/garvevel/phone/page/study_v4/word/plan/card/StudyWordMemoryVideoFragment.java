/*
 * Shows one word-study card inside the StudyWordMemory host: a video or a text fallback for the
 * current task's word, the word's phonetics and translation, an optional example sentence, and
 * buttons to play audio and record speech evaluations. onCreateView takes the task map from the
 * host, binds the views and fills the card, then asks the server for any saved evaluation of the
 * word and of the sentence. Video goes through a play-auth request whose answer is loaded into the
 * player, and the tabs and related-word chips decide which video id is requested. Word and
 * sentence recordings share one LorsaNoUtils field; each result is posted to the server, and the
 * returned speech id and score update the card. A one-second timer counts time spent on the card,
 * which onDestroy reports to the host and writes into the launch arguments.
 */
package cn.garvevel.phone.page.study_v4.word.plan.card;

import android.Manifest;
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

/**
 * 视频识记
 */
public class StudyWordMemoryVideoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Key under which onDestroy stores the counted seconds in argumentsMap, the same map object
     * handed to switchStep when the user moves on to the exercise step.
     */
    public static final String STUDY_VIDEO_TRANSLATE_TIMES_KEY = "studyVideoTranslateTimes";

    /**
     * Host activity cast in initData; it supplies the task map, textbookId and studyStep, updates
     * the header and progress, and receives the study time on destroy.
     */
    private StudyWordMemory studyWordMemory;//当前页面
    private View rootView;//当前布局
    /**
     * 启动参数
     */
    private Map<String, Object> argumentsMap = null;

    /**
     * 当前单词
     */
    private Map<String, Object> currentWordData = null;

    /**
     * 当前语句
     */
    private Map<String, Object> currentSentenceData = null;

    // 口语评测SDK
    private LorsaNoUtils lorsaNoUtils;

    /**
     * Seconds spent on the card. It starts at 1 and timerRunnable adds one per tick; the tick that
     * reaches 601 stops reposting, so the value reported in onDestroy never exceeds 601.
     */
    private int elapsedSeconds = 1;
    /**
     * A no-argument Handler binds to the Looper of the thread that creates the fragment, so the
     * timer ticks run there.
     */
    Handler handler = new Handler();

    /**
     * Self-reposting one-second tick. showCurrentWord first posts it and onDestroy removes it.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            // Trace: the first run turns 1 into 2 and reposts; the run that turns 600 into 601
            // fails this test and takes the else branch, ending the chain.
            if (elapsedSeconds <= 600) { // 10分钟
                handler.postDelayed(this, 1000);
            } else {
                // The runnable is running, not pending, at this point, so what ends the loop is
                // that it is not posted again.
                handler.removeCallbacks(this);
            }
        }
    };

    //**********  控件  ***************//
    private LinearLayout noVideoLayout;//没有视频展示
    private TextView videoWordText;
    private TextView videoEnPhoneticText;
    private TextView videoTranslationText;
    private TextView videoMethodText;
    private TextView videoTaiciText;

    private LinearLayout haveVideoLayout;//有视频展示
    /**
     * Looked up in initVideoPlayer, not in bindViews, and set to null in onDestroy, which is why
     * the lifecycle methods check it for null first.
     */
    private AliyunVodPlayerView videoView;//阿里云播放控件

    /**
     * Holds the related-word chips built by showRelateWords; it is hidden when the task has no
     * relateWord.
     */
    private LinearLayout relateWordLayout;
    /**
     * Hidden for textbook "81" and shown otherwise by showCurrentWord.
     */
    private LinearLayout bottomTabLayout;
    /**
     * Wraps the two video tabs; chooseVideoSource shows it only when a spell video exists.
     */
    private LinearLayout tabContainerLayout;

    private Button toReportWrongButton;//报错订正
    private Button toMoreButton;//更多释义

    private ImageView fractionFaceView;//表情图
    private TextView fractionStrText;//分数

    private TextView studyWordText;
    private TextView studyEnPhoneticText;
    private TextView studyTranslationText;
    /**
     * Animated while a word recording runs, and it also works as the stop control: a tap calls
     * finishWordEvaluation.
     */
    private WaveLineView waveLineView;
    /**
     * Rewritten after each successful word submission to show the remaining word-evaluation count.
     */
    private TextView lorsaNoLimitText;
    /**
     * Play, record and play-recording buttons for the word. They are made INVISIBLE while
     * recording and visible again on stop, on result or on error.
     */
    private LinearLayout toolsLayout;
    private ImageView studyPlayButton;
    private ImageView studyRecordButton;
    private ImageView studyPlayRecordButton;
    private Button toExerciseButton;

    /**
     * Shown only when the task has a non-blank sentenceName, so the sentence buttons inside it are
     * reachable only then.
     */
    private CardView sentenceCard;
    private ImageView sentenceFractionFaceView;//表情图
    private TextView sentenceFractionText;//分数
    private TextView sentenceText;
    private TextView sentenceTranslationText;
    private WaveLineView sentenceWaveLineView;
    private LinearLayout sentenceToolsLayout;
    private ImageView sentencePlayButton;
    private ImageView sentenceRecordButton;
    private ImageView sentencePlayRecordButton;

    // bind ================================================================================================
    private void bindViews() {
        // Every lookup reads rootView, so this must run after inflation in onCreateView and before
        // showCurrentWord, which writes into these views.
        this.noVideoLayout = (LinearLayout) rootView.findViewById(R.id.noVideoLay);
        this.videoWordText = (TextView) rootView.findViewById(R.id.studyVideoWord);
        this.videoEnPhoneticText = (TextView) rootView.findViewById(R.id.studyVideoEnPhonetic);
        this.videoTranslationText = (TextView) rootView.findViewById(R.id.studyVideoTranslation);
        this.videoMethodText = (TextView) rootView.findViewById(R.id.studyVideoMethod);
        this.videoTaiciText = (TextView) rootView.findViewById(R.id.studyVideoTaici);

        this.haveVideoLayout = (LinearLayout) rootView.findViewById(R.id.haveVideoLay);

        this.relateWordLayout = (LinearLayout) rootView.findViewById(R.id.relateWordLay);
        this.bottomTabLayout = (LinearLayout) rootView.findViewById(R.id.bottomTabLay);
        this.tabContainerLayout = (LinearLayout) rootView.findViewById(R.id.tabLayoutLay);

        this.toReportWrongButton = (Button) rootView.findViewById(R.id.toReportWrong);
        this.toMoreButton = (Button) rootView.findViewById(R.id.toMore);

        this.fractionFaceView = (ImageView) rootView.findViewById(R.id.fractionFace);
        this.fractionStrText = (TextView) rootView.findViewById(R.id.fractionStr);

        this.studyWordText = (TextView) rootView.findViewById(R.id.studyWord);
        this.studyEnPhoneticText = (TextView) rootView.findViewById(R.id.studyEnPhonetic);
        this.studyTranslationText = (TextView) rootView.findViewById(R.id.studyTranslation);
        this.waveLineView = (WaveLineView) rootView.findViewById(R.id.waveLineView);
        this.lorsaNoLimitText = (TextView) rootView.findViewById(R.id.lorsaNoLimit);
        this.toolsLayout = (LinearLayout) rootView.findViewById(R.id.toolsLay);
        this.studyPlayButton = (ImageView) rootView.findViewById(R.id.studyPlayer);
        this.studyRecordButton = (ImageView) rootView.findViewById(R.id.studyRecord);
        this.studyPlayRecordButton = (ImageView) rootView.findViewById(R.id.studyPlayRecord);
        this.toExerciseButton = (Button) rootView.findViewById(R.id.toExercise);

        this.sentenceCard = (CardView)rootView.findViewById(R.id.sentenceCard);

        this.sentenceFractionFaceView = (ImageView) rootView.findViewById(R.id.sentenceFractionFace);
        this.sentenceFractionText = (TextView) rootView.findViewById(R.id.sentenceFractionStr);

        this.sentenceText = (TextView) rootView.findViewById(R.id.sentence);
        this.sentenceTranslationText = (TextView) rootView.findViewById(R.id.sentenceTranslation);
        this.sentenceWaveLineView = (WaveLineView) rootView.findViewById(R.id.waveLineViewSentence);
        this.sentenceToolsLayout = (LinearLayout) rootView.findViewById(R.id.toolsLaySentence);
        this.sentencePlayButton = (ImageView) rootView.findViewById(R.id.sentencePlayer);
        this.sentenceRecordButton = (ImageView) rootView.findViewById(R.id.sentenceRecord);
        this.sentencePlayRecordButton = (ImageView) rootView.findViewById(R.id.sentencePlayRecord);

        //事件
        this.toReportWrongButton.setOnClickListener(this);
        this.toMoreButton.setOnClickListener(this);
        this.fractionFaceView.setOnClickListener(this);
        this.studyPlayButton.setOnClickListener(this);
        this.studyRecordButton.setOnClickListener(this);
        this.studyPlayRecordButton.setOnClickListener(this);
        this.toExerciseButton.setOnClickListener(this);
        // The wave line view takes clicks so the user can tap it to end a word recording early.
        this.waveLineView.setOnClickListener(this);

        this.sentenceFractionFaceView.setOnClickListener(this);
        this.sentencePlayButton.setOnClickListener(this);
        this.sentenceRecordButton.setOnClickListener(this);
        this.sentencePlayRecordButton.setOnClickListener(this);
        // The sentence wave line view ends a sentence recording the same way.
        this.sentenceWaveLineView.setOnClickListener(this);
    }

    /**
     * Looked up and filled on the first setupTabLayout call; null means the tabs have not been
     * built yet.
     */
    private TabLayout tabLayout;
    /**
     * Word evaluations left on this card. It starts at 3 and drops by one only after the server
     * accepts a word result; sentence recordings are not counted.
     */
    private int lorsaNoRemainingTimes = 3; // 口评次数

    //页面加载
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_word_memory_video_v4, null);

        // The order matters: initData supplies the maps everything else reads, and bindViews must
        // precede showCurrentWord. videoView is assigned after showCurrentWord has already asked
        // for play auth, but that answer comes back later through a callback, and by then
        // setVideoAuth finds the player.
        initData();
        bindViews();
        showCurrentWord();
        initVideoPlayer();
        // The two lookups are independent, and each one fills only its own score badge when it
        // returns.
        fetchWordSpeechResult();
        fetchSentenceSpeechResult();
        return rootView;
    }

    /**
     * Latest evaluation from findLatest or saveForTask. The card reads scoreGrade, score, speechId
     * and audioUrl from it.
     */
    private Map<String, Object> wordSpeechResult;
    private Map<String, Object> sentenceSpeechResult;

    public void playSentenceAudio() {
        // Does nothing if there is no task data. Otherwise it streams the sentence audio through
        // the download/media endpoint, passing the user id and the stored sentenceAudio path.
        if (currentSentenceData != null) {
            String audioResUrl = ApiEndpoints.buildApiUrl("download/media");
            // Uri.encode escapes slashes, spaces and other reserved characters, so the whole
            // stored path travels as one filePath query value.
            String audioUrl = audioResUrl + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(currentSentenceData.get("sentenceAudio")));
            AudioPlayer.getInstance().play(audioUrl);
            // AudioPlayer is a shared singleton holding one listener. Each play call installs a
            // new listener and replaces the previous one, so only this button is reset when
            // playback stops or fails.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    sentencePlayButton.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    sentencePlayButton.setImageResource(R.mipmap.playbtn_02);
                }
            });
            sentencePlayButton.setImageResource(R.drawable.play_anim_btn);
            // The cast holds only because play_anim_btn was set on the line above and is an
            // animation-list drawable; starting it runs the frames until the listener swaps the
            // icon back.
            AnimationDrawable animationDrawable = (AnimationDrawable) sentencePlayButton.getDrawable();
            animationDrawable.start();
        }
    }

    private void initData() {
        // activity comes from BaseFragment. The cast needs the host to be StudyWordMemory, or it
        // throws ClassCastException.
        studyWordMemory = (StudyWordMemory) activity;

        // 单词与语句使用同一条学习任务数据
        currentWordData = studyWordMemory.currentTask;
        // Both fields point at the same map object. The speechSentenceId written after a sentence
        // submission therefore also lands in the host's currentTask.
        currentSentenceData = currentWordData;

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Unchecked cast of the "paramsMap" argument. When there are no arguments this stays
            // null, yet the exercise switch and onDestroy both use this map.
            argumentsMap = (Map<String, Object>) bundle.getSerializable("paramsMap");
        }
    }

    private void showCurrentWord() {
        // Does nothing if the host has no current task.
        if (currentWordData != null) {

            // Only textbook "81" uses the quickSpellVideoId field; that path hides the bottom tab
            // area and never builds related-word chips.
            if ("81".equals(studyWordMemory.textbookId)) {

                bottomTabLayout.setVisibility(View.GONE);
                // Appending "" turns the value into text. Unlike showWordOrVideo, this path
                // requests play auth without checking the id's length.
                String videoId = currentWordData.get("quickSpellVideoId") + "";
                fetchPlayAuth(videoId);

            } else {

                bottomTabLayout.setVisibility(View.VISIBLE);
                // chooseVideoSource decides between tabs, a single video and the text fallback,
                // based on which video ids exist and the member's isVideo setting.
                this.chooseVideoSource();//播放视频
                showRelateWords();
            }

            // Shows breakName when it is not blank, otherwise wname.
            studyWordText.setText((TextUtils2.isBlank(currentWordData.get("breakName") + "") ? (currentWordData.get("wname") + "") : currentWordData.get("breakName") + "") + "");
            studyEnPhoneticText.setText(currentWordData.get("enPhonetic") + "");
            studyTranslationText.setText(currentWordData.get("translation") + "");

            String extendTranslation = currentWordData.get("extendTranslation") + "";
            // The More button appears only when extendTranslation is not blank; showMorePopup
            // reads the same key.
            if (!TextUtils2.isBlank(extendTranslation)) {
                toMoreButton.setVisibility(View.VISIBLE);
            } else {
                toMoreButton.setVisibility(View.GONE);
            }

            // 设置头部信息
            studyWordMemory.setReportTitle(currentWordData);
            studyWordMemory.setStudyProgress(rootView);

            // The first tick comes one second after the card is filled. Each tick then reposts
            // itself until the cap set in timerRunnable is reached.
            handler.postDelayed(timerRunnable, 1000);

            // currentSentenceData is the same map as currentWordData, so this reads sentence
            // fields from the word task.
            if (!TextUtils2.isBlank(currentSentenceData.get("sentenceName") + "")){
                sentenceCard.setVisibility(View.VISIBLE);
                sentenceText.setText(currentSentenceData.get("sentenceName") + "");
                sentenceTranslationText.setText(currentSentenceData.get("sentenceTrans") + "");
            }
            else {
                sentenceCard.setVisibility(View.GONE);
            }
        }
    }

    private void adjustVideoLayoutForOrientation() {
        // Called from onResume and onConfigurationChanged. It reads the orientation currently in
        // effect and does nothing before the player view exists.
        if (videoView != null) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait leaves fullscreen, shows the host toolbar and gives the player a
                // 912:608 box under the full width.
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);//SYSTEM_UI_FLAG_VISIBLE为显示
                studyWordMemory.setToolbarVisible(true);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoView.getLayoutParams();
                // Integer arithmetic: a 1080-pixel-wide screen gives 1080 × 608 / 912 = 720 pixels
                // of height. showWordText uses the same ratio for the text fallback.
                layoutParams.height = (ScreenUtils.getWidth(context) * 608) / 912;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Devices matched by isSpecialDevice keep the system bars and the toolbar in
                // landscape; only the player's size changes for them.
                if (!isSpecialDevice()) {
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    videoView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //SYSTEM_UI_FLAG_HIDE_NAVIGATION：隐藏虚拟按键(导航栏)
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN // SYSTEM_UI_FLAG_FULLSCREEN：Activity全屏显示，且status bar被隐藏覆盖掉。
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);//SYSTEM_UI_FLAG_IMMERSIVE / SYSTEM_UI_FLAG_IMMERSIVE_STICKY：沉浸模式
                    studyWordMemory.setToolbarVisible(false);
                }
                // The existing LayoutParams object is changed in place rather than replaced, in
                // both orientations.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoView.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    private void initVideoPlayer() {
        // The player is looked up here rather than in bindViews. Autoplay is turned on below, off
        // in onStop and back on in onResume.
        videoView = (AliyunVodPlayerView) rootView.findViewById(R.id.video_view);

        videoView.setKeepScreenOn(true);
        videoView.setTheme(Theme.Blue);
        videoView.setAutoPlay(true);
        videoView.setTitleBarCanShow(false);//设置播放器标题显示

        videoView.enableNativeLog();
        videoView.startNetWatch();
    }

    /**
     * Set by the engine's onStart and cleared by the engine's onError or by the submit request's
     * onFinish. While it is true, report, score-face and exercise taps are ignored.
     */
    private boolean isEvaluating = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toReportWrong://报错订正
                // Ignored while an evaluation is in progress; otherwise opens the report screen
                // with the whole task map and the host's current step.
                if (isEvaluating) return;
                Intent intent = new Intent(activity, StudyDialogReportWrongActivity.class);
                // The cast needs the task map's runtime class to implement Serializable, or it
                // throws ClassCastException here.
                intent.putExtra("learningTasks", (Serializable) currentWordData);
                intent.putExtra("studyType", studyWordMemory.studyStep);
                startActivity(intent);
                break;
            case R.id.toMore://更多
                showMorePopup();
                break;
            case R.id.fractionFace:
                if (isEvaluating) return;
                // openWordResultPage returns at once when the word has no saved evaluation, so a
                // tap on an empty score face does nothing.
                openWordResultPage();
                break;
            case R.id.sentenceFractionFace:
                if (isEvaluating) return;
                openSentenceResultPage();
                break;
            case R.id.studyPlayer://操作播放
                playWordPronunciation();
                break;
            case R.id.sentencePlayer://操作播放
                playSentenceAudio();
                break;
            case R.id.studyRecord://操作录音
                // A non-null lorsaNoUtils means a recording is in progress. Word and sentence
                // share this single field, so only one evaluation of either kind can run at a
                // time.
                if (lorsaNoUtils != null) {
                    ToastUtils.showShortToast(context, "请先等待当前语音评测完成后在评测！");
                } else {
                    // Only word recordings are limited; the count drops in submitWordSpeechResult.
                    if (lorsaNoRemainingTimes > 0) {
                        requestRecordPermission(R.id.studyRecord);
                    } else {
                        ToastUtils.showShortToast(context, "您的口语评测次数已用完毕，请下次再试吧！");
                    }
                }
                break;
            case R.id.sentenceRecord://操作录音
                // Sentence recordings share the busy check but have no remaining-count limit.
                if (lorsaNoUtils != null) {
                    ToastUtils.showShortToast(context, "请先等待当前语音评测完成后在评测！");
                } else {
                    requestRecordPermission(R.id.sentenceRecord);
                }
                break;
            case R.id.waveLineView://结束录音
                // Tapping the wave line stops the microphone; the score still arrives later
                // through the engine listener.
                finishWordEvaluation();
                break;
            case R.id.waveLineViewSentence://结束录音
                finishSentenceEvaluation();
                break;
            case R.id.studyPlayRecord://播放录音
                playWordRecording();
                break;
            case R.id.sentencePlayRecord://播放录音
                playSentenceRecording();
                break;
            case R.id.toExercise://做练习题
                // FastClickGuard drops rapid repeat taps. The evaluation guard then stops the step
                // change while a recording or an upload is pending.
                if (FastClickGuard.isFastClick()) return;
                if (isEvaluating) return;

                // argumentsMap is passed on as the same object, so the seconds written into it in
                // onDestroy go into that map.
                studyWordMemory.switchStep(StudyWordMemory.STEP_TEST, argumentsMap);

                break;
        }
    }

    protected boolean isSpecialDevice() {
        // True for a fixed set of Build.DEVICE values, two of which also need a matching
        // Build.MANUFACTURER; all comparisons ignore case. It is protected, so a subclass can
        // override it.
        return ("mx5".equalsIgnoreCase(Build.DEVICE)
                || ("Redmi Note2".equalsIgnoreCase(Build.DEVICE))
                || ("Z00A_1".equalsIgnoreCase(Build.DEVICE))
                || ("hwH60-L02".equalsIgnoreCase(Build.DEVICE))
                || ("hermes".equalsIgnoreCase(Build.DEVICE))
                || (("V4".equalsIgnoreCase(Build.DEVICE)) && ("Meitu".equalsIgnoreCase(Build.MANUFACTURER)))
                || (("m1metal".equalsIgnoreCase(Build.DEVICE)) && ("Meizu".equalsIgnoreCase(Build.MANUFACTURER))));
    }

    //获取单词最近一次评测结果
    private void fetchWordSpeechResult() {
        // Does nothing if there is no task. Otherwise it asks for the latest saved word evaluation
        // only when speechId is not 0.
        if (currentWordData == null) {
            return;
        }
        // The value must be a non-null Double, or unboxing throws. For example 123.0 becomes
        // "123", and 0.0 becomes "0", which means no saved evaluation and sends no request.
        String speechId = ((int) (double) currentWordData.get("speechId")) + "";
        if (!TextUtils2.isBlank(speechId) && !"0".equals(speechId)) {
            final String findLatestResUrl = ApiEndpoints.buildApiUrl("speech/findLatest");
            // tag(this) ties the request to this fragment so OkGo can cancel it by tag. NO_CACHE
            // always goes to the network and never serves a stored answer.
            com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(findLatestResUrl)
                    .tag(this)
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                    .params("speechId", speechId);

            request.execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                @Override
                public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    com.orhanobut.logger.Logger.d("失败-->" + response.getException());

                    // Failure handling is left to BaseFragment's handleRequestError, and the score
                    // badge keeps its layout default.
                    handleRequestError(null, response);
                }

                @Override
                public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    Resp<Map<String, Object>> resp = response.body();
                    com.orhanobut.logger.Logger.d("成功-->" + resp.toString());

                    // Code "0" means success; any other code shows the server's message as a
                    // toast.
                    if ("0".equals(resp.getCode())) {
                        wordSpeechResult = resp.getData();
                        updateWordScore();
                    } else {
                        ToastUtils.showShortToast(context, resp.getMsg());
                    }
                }
            });
        }
    }

    //获取语句最近一次评测结果
    private void fetchSentenceSpeechResult() {
        // Same flow as fetchWordSpeechResult, but it reads speechSentenceId and sends it under the
        // same speechId parameter.
        if (currentSentenceData == null) {
            return;
        }
        String sentenceSpeechId = ((int) (double) currentSentenceData.get("speechSentenceId")) + "";
        if (!TextUtils2.isBlank(sentenceSpeechId) && !"0".equals(sentenceSpeechId)) {
            final String findLatestResUrl = ApiEndpoints.buildApiUrl("speech/findLatest");
            com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(findLatestResUrl)
                    .tag(this)
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                    .params("speechId", sentenceSpeechId);

            request.execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                @Override
                public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    com.orhanobut.logger.Logger.d("失败-->" + response.getException());

                    handleRequestError(null, response);
                }

                @Override
                public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    Resp<Map<String, Object>> resp = response.body();
                    // On success it fills sentenceSpeechResult, which playSentenceRecording also
                    // needs before it can play the learner's recording.
                    if ("0".equals(resp.getCode())) {
                        sentenceSpeechResult = resp.getData();
                        updateSentenceScore();
                    } else {
                        ToastUtils.showShortToast(context, resp.getMsg());
                    }
                }
            });
        }
    }

    //提交语句评测分数
    private void submitSentenceSpeechResult(String audioUrl, String result) {
        // The numeric taskId is truncated to an integer string, so 57.0 is sent as "57".
        // speechGrade is the member's grading level, the same one given to the engine.
        final String taskId = (int) (double) currentSentenceData.get("taskId") + "";
        final String speechGrade = app.session.getMemberInfo().getSpeechGradeStr() + "";

        final String speechResUrl = ApiEndpoints.buildApiUrl("speech/saveForTask");
        // Sentence results are saved with studyType "4", word results with "0". The result string
        // and the audio URL come from the engine's onResult.
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(speechResUrl)
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("studyType", "4")
                .params("studyTaskId", taskId)
                .params("speechGrade", speechGrade)
                .params("audioUrl", audioUrl)
                .params("result", result);

        request.execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
            // onFinish runs after success or error, so the evaluation lock is always released once
            // the upload ends.
            @Override
            public void onFinish() {
                isEvaluating = false;
                super.onFinish();
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                com.orhanobut.logger.Logger.d("失败-->" + response.getException());

                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                com.orhanobut.logger.Logger.d("成功-->" + resp.toString());

                if ("0".equals(resp.getCode())) {
                    sentenceSpeechResult = resp.getData();

                    //更新到当前页面
                    currentSentenceData.put("speechSentenceId", sentenceSpeechResult.get("speechId"));

                    updateSentenceScore();

                    // The badge is updated first, then the detail screen opens;
                    // openSentenceResultPage itself checks that the fragment is still attached.
                    openSentenceResultPage();
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }

    //提交单词评测分数
    private void submitWordSpeechResult(String audioUrl, String result) {
        // Same upload as the sentence version, but it reads the word task's taskId and sends
        // studyType "0".
        final String taskId = (int) (double) currentWordData.get("taskId") + "";
        final String speechGrade = app.session.getMemberInfo().getSpeechGradeStr() + "";

        final String speechResUrl = ApiEndpoints.buildApiUrl("speech/saveForTask");
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(speechResUrl)
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("studyType", "0")
                .params("studyTaskId", taskId)
                .params("speechGrade", speechGrade)
                .params("audioUrl", audioUrl)
                .params("result", result);

        request.execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
            @Override
            public void onFinish() {
                isEvaluating = false;
                super.onFinish();
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                com.orhanobut.logger.Logger.d("失败-->" + response.getException());

                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                com.orhanobut.logger.Logger.d("成功-->" + resp.toString());

                if ("0".equals(resp.getCode())) {
                    wordSpeechResult = resp.getData();

                    //更新到当前页面
                    currentWordData.put("speechId", wordSpeechResult.get("speechId"));

                    updateWordScore();

                    openWordResultPage();

                    //更新当前评测次数
                    lorsaNoRemainingTimes -= 1;
                    lorsaNoLimitText.setText("您当前还有" + lorsaNoRemainingTimes + "次语音测评");
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }

    private void loadRelatedWord(String wordId) {
        // Loads another word by id for a related-word chip; a non-null result is shown through
        // showWordOrVideo in mode -1, which reads that word's videoId.
        final String findLatestResUrl = ApiEndpoints.buildApiUrl("studyWordShorthand/findWord");
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(findLatestResUrl)
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("wordId", wordId);

        request.execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                com.orhanobut.logger.Logger.d("失败-->" + response.getException());

                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> map = resp.getData();
                    if (map != null) {
                        showWordOrVideo(map, -1);
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }

    private void showRelateWords() {
        // relateWord holds comma-separated "id:name" pairs. A null value becomes "", which hides
        // the chip row.
        String relateWord = currentWordData.get("relateWord") == null ? "" : currentWordData.get("relateWord") + "";

        if (!TextUtils2.isBlank(relateWord)) {
            // The current word is appended last. For example "12:apply,13:apple" with current word
            // 10 "app" gives three chips: apply, apple, app.
            String relateWordStr = relateWord + "," + currentWordData.get("wordId") + ":" + currentWordData.get("wname");

            String[] wordArr = relateWordStr.split(",");
            for (int i = 0; i < wordArr.length; i++) {
                final String relateItem = wordArr[i];

                TextView textView = new TextView(context);
                // Each item needs a colon; an item without one makes index 1 throw
                // ArrayIndexOutOfBoundsException.
                textView.setText(relateItem.split(":")[1]);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTextColor(getResources().getColor(R.color.white));
                // Paddings of 5 dp and 10 dp, converted to pixels; the 5 dp value is also used as
                // the chip's left and right margin.
                int vPadding = StatusBarUtil.dp2px(context, 5);
                int hPadding = StatusBarUtil.dp2px(context, 10);
                textView.setPadding(hPadding, vPadding, hPadding, vPadding);
                textView.setBackgroundResource(R.drawable.bg_btn_orange_corner);//设置圆角背景
                //布局参数
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(vPadding, 0, vPadding, 0);
                textView.setLayoutParams(params);

                //按钮点击
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Compares the text form of the current wordId with the chip's id part. A
                        // match reuses the current map with the member's video setting; any other
                        // id is loaded from the server.
                        if (String.valueOf(currentWordData.get("wordId")).equals(relateItem.split(":")[0])) {
                            showWordOrVideo(currentWordData, app.session.getMemberInfo().getIsVideo());
                        } else {
                            loadRelatedWord(relateItem.split(":")[0]);
                        }
                    }
                });

                relateWordLayout.addView(textView);
            }
        } else {
            // With no related words the whole chip row is hidden, so the current word gets no chip
            // of its own either.
            relateWordLayout.setVisibility(View.GONE);
        }
    }

    private void showMorePopup() {
        // A new popup and content view is built on every tap; nothing keeps a reference to an
        // earlier one.
        View viewTips = activity.getLayoutInflater().inflate(R.layout.study_plan_word_stat_memory_video_more, null, false);

        int screenWidth = StatusBarUtil.getScreenWidth(activity) / 3;

        PopupWindow morePopTips = new PopupWindow(viewTips, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, false);
        // measure(0, 0) measures with UNSPECIFIED specs, so the popup's natural content width is
        // known before it is shown.
        morePopTips.getContentView().measure(0, 0);
        int popTipsWidth = morePopTips.getContentView().getMeasuredWidth();
        morePopTips.setOutsideTouchable(false);//点击外部弹框不消失
        // A focusable popup with a non-null background can be dismissed with the back key even
        // though outside touches are turned off.
        morePopTips.setFocusable(true);
        morePopTips.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置popupWindow动画
        morePopTips.setAnimationStyle(R.style.popup_window_anim);
        morePopTips.update();
        com.orhanobut.logger.Logger.d(popTipsWidth);
        // The x offset of minus the popup's width moves it left by its own width, so its right
        // edge lines up with the button's left edge, just below the button.
        morePopTips.showAsDropDown(toMoreButton, -popTipsWidth, 0);

        TextView extendTranslation = (TextView) viewTips.findViewById(R.id.extendTranslation);
        // The extended translation is filled in after showing; the shown popup displays the
        // updated text.
        extendTranslation.setText(currentWordData.get("extendTranslation") + "");
    }

    //播放完整单词音频
    private void playWordPronunciation() {
        if (currentWordData != null) {
            // The lesson id is part of the lookup for the audio file; the value must be a non-null
            // Double, like the other ids.
            String lessonId = ((int) (double) currentWordData.get("lessonId")) + "";
            String audioFileName = "";

            // soundMode 0 picks the usAudio0 file name; any other mode picks enAudio0.
            if (app.session.getMemberInfo().getSoundMode() == 0) {//美音
                audioFileName = currentWordData.get("usAudio0") + "";
            } else { //英音
                audioFileName = currentWordData.get("enAudio0") + "";
            }

            if (!TextUtils2.isBlank(audioFileName)) {
                // When getAudioPath returns blank, a toast is shown and the play icon is left
                // unchanged.
                String audioPath = AudioPlayer.getInstance().getAudioPath(lessonId, 0, audioFileName);

                if (TextUtils2.isBlank(audioPath)) {
                    ToastUtils.showShortToast(context, "音频文件不存在!");
                    return;
                }

                AudioPlayer.getInstance().play(audioPath);
                AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                    @Override
                    public void onError() {
                        ToastUtils.showShortToast(context, "音频文件播放失败!");
                        //更新按钮样式
                        studyPlayButton.setImageResource(R.mipmap.playbtn_02);
                    }

                    @Override
                    public void onStop() {
                        //更新按钮样式
                        studyPlayButton.setImageResource(R.mipmap.playbtn_02);
                    }
                });
                //更新按钮样式
                studyPlayButton.setImageResource(R.drawable.play_anim_btn);
                AnimationDrawable animationDrawable = (AnimationDrawable) studyPlayButton.getDrawable();
                animationDrawable.start();
            }
        }
    }

    //打开单词结果录音
    private void openWordResultPage() {
        // Called from the score-face tap and from the upload callback. A speechId of 0 means there
        // is nothing to show yet.
        String speechId = ((int) (double) currentWordData.get("speechId")) + "";

        if (TextUtils2.isBlank(speechId) || "0".equals(speechId)) {
            return;
        }

        // 未附加到页面时不跳转
        if (!isAdded()) return;

        Intent intent = null;
        intent = new Intent(activity, StudyDialogOralWordResultActivity.class);
        intent.putExtra("speechId", speechId);
        startActivity(intent);
    }

    //打开语句结果录音
    private void openSentenceResultPage() {
        // The sentence result screen is keyed by speechSentenceId but receives it under the same
        // "speechId" extra as the word screen.
        String sentenceSpeechId = ((int) (double) currentSentenceData.get("speechSentenceId")) + "";

        if (TextUtils2.isBlank(sentenceSpeechId) || "0".equals(sentenceSpeechId)) {
            return;
        }

        // 未附加到页面时不跳转
        if (!isAdded()) return;

        Intent intent = null;
        intent = new Intent(activity, StudyDialogOralOtherResultActivity.class);
        intent.putExtra("speechId", sentenceSpeechId);
        startActivity(intent);
    }

    //播放视频
    private void showVideo(String videoId, String playAuth){
        // Switches the card from the text fallback to the player before the auth is loaded.
        noVideoLayout.setVisibility(View.GONE);
        haveVideoLayout.setVisibility(View.VISIBLE);

        if (currentWordData != null) {
            setVideoAuth(videoId, playAuth);
        }
    }

    //鉴权
    private void fetchPlayAuth(final String videoId){
        // Posts the video id to common/playAuth; the response data is the play-auth string that
        // showVideo hands to the player. Each call is a separate request.
        final String speechSentenceResUrl = ApiEndpoints.buildApiUrl("common/playAuth");
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.<Resp<String>>post(speechSentenceResUrl)
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("videoId", videoId);

        request.execute(new DialogCallback<Resp<String>>(context) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<String>> response) {
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<String>> response) {
                Resp<String> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    showVideo(videoId, resp.getData());
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }

    private void showWordOrVideo(Map<String, Object> map, int isVideo) {
        // Pauses any running video first, so switching tabs or chips does not leave the old clip
        // playing while the new one loads.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }

        String videoId = "";
        // Mode -1 (related word) and mode 0 both read videoId, mode 1 reads spellVideoId, and any
        // other value leaves the id empty and shows text.
        if (isVideo == -1) {//相关单词播放视频
            videoId = map.get("videoId") + "";
        } else if (isVideo == 0) {
            videoId = map.get("videoId") + "";
        } else if (isVideo == 1) {
            videoId = map.get("spellVideoId") + "";
        }

        // Only an id of exactly 32 characters is sent for play auth. An empty id, or "null" from a
        // missing key, falls back to the text view.
        if (!TextUtils2.isBlank(videoId) && videoId.length() == 32) {
            fetchPlayAuth(videoId);
        } else {
            showWordText(map);
        }
    }

    /**
     * 文字展示
     * @param map
     */
    private void showWordText(Map<String, Object> map) {
        // Shows the text fallback in a box the full screen width wide and 608/912 of it high,
        // matching the portrait player size.
        noVideoLayout.setVisibility(View.VISIBLE);
        haveVideoLayout.setVisibility(View.GONE);

        // FrameLayout params are used because the text fallback is placed directly inside a
        // FrameLayout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenUtils.getWidth(context), (ScreenUtils.getWidth(context) * 608) / 912);
        noVideoLayout.setLayoutParams(layoutParams);

        //文字展示
        if (map != null) {
            videoWordText.setText(map.get("wname") + "");
            videoEnPhoneticText.setText(map.get("enPhonetic") + "");
            videoTranslationText.setText(map.get("translation") + "");

            String method = map.get("method") + "";
            if (!TextUtils2.isBlank(method)) {
                // Splits on literal CRLF pairs. "a\r\nb\r\nc" gives method "a\nb\n" and taici "c";
                // a single line gives an empty method and that line as taici.
                String[] methodArr = method.split("\\r\\n");
                String methodStr = "";
                String taiciStr = "";
                for (int i = 0; i < methodArr.length; i++) {
                    if (i < methodArr.length - 1) {
                        methodStr += methodArr[i] + "\n";
                    } else {
                        taiciStr = methodArr[i];
                    }
                }

                videoMethodText.setText(methodStr);
                videoTaiciText.setText(taiciStr);
            }
        }
    }

    //装载阿里云播放资源
    private void setVideoAuth(String videoId, String playAuth) {
        // Packs the video id and play auth into a VidAuth and gives it to the player, which starts
        // on its own while autoplay is on. If onDestroy has already cleared videoView, a late auth
        // answer is dropped.
        if (videoView != null) {
            VidAuth vidAuth = new VidAuth();
            vidAuth.setVid(videoId);
            vidAuth.setPlayAuth(playAuth);
            videoView.setAuthInfo(vidAuth);
        }
    }

    //切换视屏来源UI设置
    private void chooseVideoSource(){

        // Appending "" turns missing ids into text before the blank checks below.
        String videoId = currentWordData.get("videoId") + "";
        String spellVideoId = currentWordData.get("spellVideoId") + "";
        int isVideo = app.session.getMemberInfo().getIsVideo();//0大师，1拼读

        // With both videos present, the tabs are shown and the one matching the member's setting
        // is selected.
        if (!TextUtils2.isBlank(videoId) && !TextUtils2.isBlank(spellVideoId)) {//--------------有大师、拼读
            //显示拼读、大师导航
            setupTabLayout(isVideo);
            tabContainerLayout.setVisibility(View.VISIBLE);

        } else if (TextUtils2.isBlank(videoId) && TextUtils2.isBlank(spellVideoId)) {//--------------无大师、拼读
            //文字展示
            showWordText(currentWordData);
            // With neither video, only the word text is shown and no tabs appear.
            tabContainerLayout.setVisibility(View.GONE);
        } else {//--------------有其中一种
            // Exactly one of the two ids is present here. The tab row starts hidden, and the
            // branches below decide whether it is shown.
            tabContainerLayout.setVisibility(View.GONE);
            if (isVideo == 0) {//大师
                if (!TextUtils2.isBlank(videoId)) {//有大师
                    //大师
                    setupTabLayout(0);
                } else {//无大师
                    //文字展示
                    showWordText(currentWordData);
                }

                // When the spell id is the one present, this second call selects the master tab,
                // whose empty videoId ends in the text fallback.
                if (!TextUtils2.isBlank(spellVideoId)) {//有拼读

                    //显示拼读、大师导航
                    tabContainerLayout.setVisibility(View.VISIBLE);

                    //拼读，只是起到切换按钮图标作用，最终呈现选中的是大师
                    setupTabLayout(0);
                }
            } else {//拼读
                // With a spell-video preference, the tabs appear only when that video exists;
                // otherwise the master video is requested with the tabs hidden.
                if (!TextUtils2.isBlank(spellVideoId)) {//有拼读
                    //拼读
                    setupTabLayout(1);
                    tabContainerLayout.setVisibility(View.VISIBLE);
                } else {//无拼读

                    //显示视频
                    //大师
                    setupTabLayout(0);
                }
            }
        }
    }

    private void setupTabLayout(final int code) {
        //显示大师、拼读导航
        if (tabLayout == null) {
            // Built on the first call only. The first tab added becomes selected before the
            // listener is attached, so that selection shows nothing.
            tabLayout = rootView.findViewById(R.id.mTabLayout);
            final String[] titleArr = new String[]{"拼读", "大师"};
            for (int i = 0; i < titleArr.length; i++) {
                String tab = titleArr[i];
                TabLayout.Tab tabView = tabLayout.newTab();
                tabView.setText(tab);
                tabLayout.addTab(tabView);
            }

            //监听
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // Only the selected tab gets a custom view from TabUtils; clearing it on
                    // unselect brings back the default tab look.
                    tab.setCustomView(null);
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    tab.setCustomView(TabUtils.createTabView(context, tab, R.color.text_black));
                    // The position decides the mode: 0 is the spell tab (mode 1) and 1 is the
                    // master tab (mode 0).
                    final int position = tabLayout.getSelectedTabPosition();
                    switch (position) {
                        case 0:
                            //拼读
                            showWordOrVideo(currentWordData, 1);
                            break;
                        case 1:
                            //大师
                            showWordOrVideo(currentWordData, 0);
                            break;
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }

        //选中导航
        if (code == 0) {
            // The direct call below still loads content when the tab was already selected, because
            // re-selecting fires onTabReselected, which is empty.
            tabLayout.getTabAt(1).select();
            //大师
            showWordOrVideo(currentWordData, 0);
        } else {
            tabLayout.getTabAt(0).select();
            //拼读
            showWordOrVideo(currentWordData, 1);
        }
    }

    //播放单词录音
    private void playWordRecording() {
        // Plays the learner's last word recording only when an audioUrl exists. The button is
        // disabled while playing and enabled again on stop or error.
        if (wordSpeechResult != null && wordSpeechResult.get("audioUrl") != null) {
            AudioPlayer.getInstance().play(wordSpeechResult.get("audioUrl") + "");
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    //更新按钮样式
                    studyPlayRecordButton.setImageResource(R.mipmap.play);
                    studyPlayRecordButton.setEnabled(true);
                }

                @Override
                public void onStop() {
                    //更新按钮样式
                    studyPlayRecordButton.setImageResource(R.mipmap.play);
                    studyPlayRecordButton.setEnabled(true);
                }
            });
            //更新按钮样式
            studyPlayRecordButton.setImageResource(R.mipmap.pause);
            studyPlayRecordButton.setEnabled(false);
        }
    }

    //播放语句录音
    private void playSentenceRecording() {
        // Sentence counterpart of playWordRecording, driven by sentenceSpeechResult.
        if (sentenceSpeechResult != null && sentenceSpeechResult.get("audioUrl") != null) {
            AudioPlayer.getInstance().play(sentenceSpeechResult.get("audioUrl") + "");
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    //更新按钮样式
                    sentencePlayRecordButton.setImageResource(R.mipmap.play);
                    sentencePlayRecordButton.setEnabled(true);
                }

                @Override
                public void onStop() {
                    //更新按钮样式
                    sentencePlayRecordButton.setImageResource(R.mipmap.play);
                    sentencePlayRecordButton.setEnabled(true);
                }
            });
            //更新按钮样式
            sentencePlayRecordButton.setImageResource(R.mipmap.pause);
            sentencePlayRecordButton.setEnabled(false);
        }
    }

    private void updateWordScore() {
        // Nothing changes until a result exists. Grades 1, 2 and 3 pick green, orange and red
        // faces; any other grade uses score0 in black. A score of 86.0 with grade 1 shows "86分" in
        // green.
        if (wordSpeechResult != null) {
            int scoreGrade = ((int) (double) wordSpeechResult.get("scoreGrade"));
            int score = ((int) (double) wordSpeechResult.get("score"));

            if (scoreGrade == 1) {
                fractionFaceView.setImageResource(R.mipmap.score1);
                fractionStrText.setTextColor(getResources().getColor(R.color.green));
            } else if (scoreGrade == 2) {
                fractionFaceView.setImageResource(R.mipmap.score2);
                fractionStrText.setTextColor(getResources().getColor(R.color.orange));
            } else if (scoreGrade == 3) {
                fractionFaceView.setImageResource(R.mipmap.score3);
                fractionStrText.setTextColor(getResources().getColor(R.color.red));
            } else {
                fractionFaceView.setImageResource(R.mipmap.score0);
                fractionStrText.setTextColor(getResources().getColor(R.color.text_black));
            }
            fractionStrText.setText(score + "分");
        }
    }

    private void updateSentenceScore(){
        // Same grade-to-colour mapping as updateWordScore, applied to the sentence badge.
        if (sentenceSpeechResult != null) {
            int scoreGrade = ((int) (double) sentenceSpeechResult.get("scoreGrade"));
            int score = ((int) (double) sentenceSpeechResult.get("score"));

            if (scoreGrade == 1) {
                sentenceFractionFaceView.setImageResource(R.mipmap.score1);
                sentenceFractionText.setTextColor(getResources().getColor(R.color.green));
            } else if (scoreGrade == 2) {
                sentenceFractionFaceView.setImageResource(R.mipmap.score2);
                sentenceFractionText.setTextColor(getResources().getColor(R.color.orange));
            } else if (scoreGrade == 3) {
                sentenceFractionFaceView.setImageResource(R.mipmap.score3);
                sentenceFractionText.setTextColor(getResources().getColor(R.color.red));
            } else {
                sentenceFractionFaceView.setImageResource(R.mipmap.score0);
                sentenceFractionText.setTextColor(getResources().getColor(R.color.text_black));
            }
            sentenceFractionText.setText(score + "分");
        }
    }

    private void requestRecordPermission(int viewId) {
        // Asks for external storage read/write and audio recording together, showing a rationale
        // built from the storage and microphone description strings.
        XXPermissions.with(this)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .permission(Manifest.permission.RECORD_AUDIO)
                .interceptor(new PermissionRationale(
                        getString(R.string.common_permission_storage_describe)
                                + "\n" +
                                getString(R.string.common_permission_record_audio_describe)

                ))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // Recording starts only when every requested permission is granted; a
                        // partial grant does nothing.
                        if (all) {
                            switch (viewId) {
                                case R.id.studyRecord:
                                    startWordEvaluation();
                                    break;
                                case R.id.sentenceRecord:
                                    startSentenceEvaluation();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        ToastUtils.showShortToast(context, "录音权限获取失败，该功能无法正常使用，请手动授予相关权限");
                        // When the user has chosen not to be asked again, the app's permission
                        // settings page is opened after the toast.
                        if (doNotAskAgain) {
                            XXPermissions.startPermissionActivity(context, permissions);
                        }
                    }
                });
    }

    private void startWordEvaluation() {

        // Playback is paused before the microphone opens. This reads videoView directly, so it
        // runs only while the view exists.
        if (videoView.isPlaying()){
            videoView.pause();
        }

        // A new engine wrapper for each recording. A non-null field is what onClick treats as a
        // recording in progress.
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
                //此时已经停止录音，但未评测完成，播放加载动画
                com.orhanobut.logger.Logger.d("开始给服务器发送数据进行解析，解析数据");
                // Recording has ended but scoring has not, so a loading dialog covers the wait
                // until onResult or onError.
                showLoadingDialog();
            }

            @Override
            public void onResult(String result, String resultAudio) {
                com.orhanobut.logger.Logger.d("评测完成：" + resultAudio);

                //停止加载动画
                dismissLoadingDialog();
                //设置UI显示
                toolsLayout.setVisibility(View.VISIBLE);

                //停止声波
                waveLineView.stopAnim();
                // The field is cleared before the upload, so a new recording can start while the
                // save request is pending; isEvaluating stays true until that request finishes.
                lorsaNoUtils = null;

                //上传api保存我的评测
                submitWordSpeechResult(resultAudio, result);
            }

            @Override
            public void onError(lorsano.core.LorsaNoEngine engine, lorsano.core.EvalException error) {
                com.orhanobut.logger.Logger.d("评测失败：" + engine.getName());

                //停止加载动画
                dismissLoadingDialog();
                toolsLayout.setVisibility(View.VISIBLE);
                waveLineView.stopAnim();
                // On an engine error nothing is uploaded, so the lock and the field are released
                // here.
                isEvaluating = false;
                lorsaNoUtils = null;
            }

            @Override
            public void onStart() {
                com.orhanobut.logger.Logger.d("开始评测");
                // isEvaluating becomes true only when the engine reports that it has started, not
                // when the button is tapped.
                isEvaluating = true;
            }
        });

        if (lorsaNoUtils != null && currentWordData != null) {
            String wname = currentWordData.get("wname") + "";
            if (!TextUtils2.isBlank(wname)) {
                // The reference text is the word's wname, scored at the member's speech grade.
                lorsaNoUtils.startEvaluation(wname, app.session.getMemberInfo().getSpeechGradeStr());

                //设置UI
                toolsLayout.setVisibility(View.INVISIBLE);
                //播放声波
                waveLineView.setVisibility(View.VISIBLE);
                waveLineView.startAnim();
            }
        }
    }

    private void startSentenceEvaluation() {

        if (videoView.isPlaying()){
            videoView.pause();
        }

        lorsaNoUtils = new LorsaNoUtils(context);
        lorsaNoUtils.setListener(new LorsaNoUtils.LorsaNoListener() {
            @Override
            public void onVolumeChanged(int volume) {
                if (sentenceWaveLineView != null) {
                    sentenceWaveLineView.setVolume(volume);
                }
            }

            @Override
            public void onStopped() {

                //此时已经停止录音，但未评测完成，播放加载动画
                showLoadingDialog();
                com.orhanobut.logger.Logger.d("开始给服务器发送数据进行解析，解析数据");
            }

            @Override
            public void onResult(String result, String resultAudio) {
                com.orhanobut.logger.Logger.d("评测完成：" + resultAudio);

                //停止加载动画
                dismissLoadingDialog();

                //设置UI显示
                sentenceToolsLayout.setVisibility(View.VISIBLE);

                //停止声波
                sentenceWaveLineView.stopAnim();
                lorsaNoUtils = null;

                // No remaining-count change follows a sentence save.
                submitSentenceSpeechResult(resultAudio, result);
            }

            @Override
            public void onError(lorsano.core.LorsaNoEngine engine, lorsano.core.EvalException error) {
                //停止加载动画
                dismissLoadingDialog();

                com.orhanobut.logger.Logger.d("评测失败：" + engine.getName());
                sentenceToolsLayout.setVisibility(View.VISIBLE);
                sentenceWaveLineView.stopAnim();
                isEvaluating = false;
                lorsaNoUtils = null;
            }

            @Override
            public void onStart() {
                com.orhanobut.logger.Logger.d("开始评测");
                isEvaluating = true;
            }
        });

        if (lorsaNoUtils != null && currentSentenceData != null) {
            String wname = currentSentenceData.get("sentenceName") + "";
            if (!TextUtils2.isBlank(wname)) {
                lorsaNoUtils.startEvaluation(wname, app.session.getMemberInfo().getSpeechGradeStr());

                //设置UI
                sentenceToolsLayout.setVisibility(View.INVISIBLE);
                //播放声波
                sentenceWaveLineView.setVisibility(View.VISIBLE);
                sentenceWaveLineView.startAnim();
            }
        }
    }

    private void finishWordEvaluation(){
        //结束评测，但此时评测结果未返回
        if (lorsaNoUtils != null && currentWordData != null) {
            //停止录音
            lorsaNoUtils.stopEvaluation();

            //设置UI
            toolsLayout.setVisibility(View.VISIBLE);
            //停止声波
            waveLineView.stopAnim();
            // Clearing the field here lets the record buttons start another evaluation right away.
            lorsaNoUtils = null;
        }
    }

    private void finishSentenceEvaluation(){
        //结束评测，但此时评测结果未返回
        if (lorsaNoUtils != null && currentSentenceData != null) {
            //停止录音
            lorsaNoUtils.stopEvaluation();

            //设置UI
            sentenceToolsLayout.setVisibility(View.VISIBLE);
            //停止声波
            sentenceWaveLineView.stopAnim();
            lorsaNoUtils = null;
        }
    }

    //视屏销毁
    @Override
    public void onDestroy() {
        // The counted seconds go to the host's study total and are also stored under
        // STUDY_VIDEO_TRANSLATE_TIMES_KEY in the shared arguments map.
        studyWordMemory.addStudyTime(elapsedSeconds);
        argumentsMap.put(STUDY_VIDEO_TRANSLATE_TIMES_KEY, elapsedSeconds);

        // Releases the shared AudioPlayer, stopping any word, sentence or recording playback
        // started from this card.
        AudioPlayer.getInstance().release();
        // A running evaluation is cancelled rather than stopped, so no result is uploaded after
        // the card is gone.
        if (lorsaNoUtils != null) {
            lorsaNoUtils.cancelEvaluation();
        }

        if (videoView != null) {
            // The player is destroyed and the field cleared, so the lifecycle methods below skip
            // it afterwards.
            videoView.onDestroy();
            videoView = null;
        }
        if (handler != null) {
            // Removes any pending tick, so elapsedSeconds stops changing after the value has been
            // reported.
            handler.removeCallbacks(timerRunnable);
        }
        super.onDestroy();
    }

    //视屏停止
    @Override
    public void onStop() {
        super.onStop();
        // Autoplay is switched off while the card is not visible, and onResume switches it back
        // on.
        if (videoView != null) {
            videoView.setAutoPlay(false);
            videoView.onStop();
        }
    }

    //视屏恢复
    @Override
    public void onResume() {
        super.onResume();
        // The layout is adjusted again on return, since the orientation may have changed while the
        // card was not visible.
        adjustVideoLayoutForOrientation();
        if (videoView != null) {
            videoView.setAutoPlay(true);
            videoView.onResume();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs only when the host handles orientation changes itself instead of being recreated;
        // it reapplies the layout for the new orientation.
        super.onConfigurationChanged(newConfig);
        //根据横竖屏状态对播放器窗口进行调整
        adjustVideoLayoutForOrientation();
    }

}
