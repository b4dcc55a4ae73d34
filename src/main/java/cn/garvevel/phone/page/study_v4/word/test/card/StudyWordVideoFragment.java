/*
 * Shows one vocabulary word from the host activity's current task with its video, pronunciation,
 * example sentence and spoken-score panels, and measures how long the user stays on the page.
 * onCreateView reads the task map, binds views and renders text, then picks a video tab; that
 * choice goes through playWordVideo either to a play-auth request that feeds the video player or
 * to a text cover, and the view then fetches any earlier word and sentence scores. A recording tap
 * passes a permission check and starts a word or sentence evaluation, whose listener hands the
 * finished audio to a save request that updates the score views and opens a result page. Word and
 * sentence share the single lorsaNoUtils field and the isEvaluating flag, so only one evaluation
 * runs at a time and several buttons wait until it has been saved. onDestroy reports the elapsed
 * seconds to the host and into paramsMap before it releases audio, evaluation, player and timer.
 */
package cn.garvevel.phone.page.study_v4.word.test.card;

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

public class StudyWordVideoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 本页停留时间（秒）用这个字段保存
     */
    public static final String KEY_TRANSLATE_TIMES = "studyVideoTranslateTimes";
    private View rootView;//根View
    /**
     * Host activity, cast in initArguments; its currentTask map supplies both wordData and
     * sentenceData, and it also receives the title, progress, header visibility, step switch and
     * time totals from this fragment.
     */
    private StudyWordTestMemory studyMemory;//卡片视图界面
    private AliyunVodPlayerView videoPlayer;//视频播放器
    /**
     * Same map object as sentenceData. Values are read with "" + get(...), so a missing key shows
     * up as the text "null", and submitWordSpeech writes speechId back into this map.
     */
    private Map<String, Object> wordData = null;//当前学习的单词
    /**
     * Alias of wordData, so sentence keys such as sentenceName, sentenceTrans, sentenceAudio and
     * speechSentenceId live in the task map as well.
     */
    private Map<String, Object> sentenceData = null;//当前学习单词的例句
    /**
     * Taken from the "paramsMap" argument; passed to switchStep when the user moves on, and
     * onDestroy later stores the elapsed seconds in this same map.
     */
    private Map<String, Object> paramsMap = null;//页面传递数据

    // 视频部分
    private LinearLayout noVideoLayout;//无视频
    private TextView studyVideoWordText;
    private TextView studyVideoPhoneticText;
    private TextView studyVideoTranslationText;
    /**
     * Filled by showNoVideoCover with every CRLF-separated line of the method field except the
     * last, each followed by a newline.
     */
    private TextView studyVideoMethodText;
    /**
     * Receives only the last CRLF-separated line of the method field.
     */
    private TextView studyVideoTaiciText;

    // 单词部分
    private LinearLayout haveVideoLayout;//有视频
    private LinearLayout relateWordLayout;//回顾
    private LinearLayout tabLayoutLay;//选项卡布局
    private TabLayout mTabLayout;//选项卡
    private Button toReportWrongBtn;//报错
    private Button toMoreBtn;//更多
    private ImageView fractionFace;
    private TextView fractionScoreText;
    private TextView studyWordText;
    private TextView studyPhoneticText;
    private TextView studyTranslationText;
    // 单词朗读部分
    private WaveLineView waveLineView;
    /**
     * Rewritten after each successful word save with the number of attempts left.
     */
    private TextView lorsaNoLimitView;
    private LinearLayout toolsLayout;
    private ImageView studyPlayerBtn;
    private ImageView studyRecordBtn;
    private ImageView studyPlayRecordBtn;
    private Button toExerciseBtn;

    // 例句部分
    private CardView sentenceCard;
    private ImageView sentenceScoreFace;
    private TextView sentenceScoreText;
    private TextView sentenceText;
    private TextView sentenceTranslationText;
    // 例句朗读部分
    private WaveLineView sentenceWaveLine;
    private LinearLayout sentenceToolsLayout;
    private ImageView sentencePlayerBtn;
    private ImageView sentenceRecordBtn;
    private ImageView sentencePlayRecordBtn;

    /**
     * Non-null from the moment an evaluation is created until a result or error arrives or a
     * wave-line tap stops it; onClick treats non-null as busy and refuses a second recording.
     */
    private LorsaNoUtils lorsaNoUtils;
    /**
     * Only a successful word save lowers it; the sentence recorder never checks it. Being an
     * instance field, it starts at 3 again for each new fragment.
     */
    private int remainingOralTimes = 3;// 当前还有多少次语音评测
    /**
     * Score map returned by the server; showWordScore reads its scoreGrade and score entries and
     * playWordSpeechAudio reads audioUrl.
     */
    private Map<String, Object> wordSpeechResult;//单词语音测评结果
    private Map<String, Object> sentenceSpeechResult;//例句语音测评结果

    /**
     * Set when the engine reports onStart and cleared on engine error or when the save request
     * finishes, so it also covers the upload. Report, result and exercise taps are ignored while
     * it is true.
     */
    private boolean isEvaluating = false;//是否在测评中

    /**
     * Starts at 1 and gains one per tick, so after n seconds it holds n + 1; the tick that reaches
     * 601 posts no further tick, which caps the value at 601.
     */
    private int elapsedSeconds = 1; // 统计使用的时间（秒）

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so each
     * tick runs on that thread.
     */
    Handler timerHandler = new Handler();
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Worked example: after 600 ticks the value is 601, the test fails and the else branch
            // stops rescheduling, so the count ends near ten minutes.
            elapsedSeconds++;
            if (elapsedSeconds <= 60 * 10) {//最多10分钟停止计时
                timerHandler.postDelayed(timerTask, 1000);
            } else { //否则停止更新
                timerHandler.removeCallbacks(timerTask);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout params on the XML root are not resolved against
        // the container.
        rootView = inflater.inflate(R.layout.study_word_test_momory_video_v4, null);
        // Order matters: task data must be read before rendering, views must be bound before any
        // text is set, and renderWordInfo already reaches playWordVideo before initVideoPlayer
        // runs, which is why playWordVideo checks videoPlayer for null; the later play-auth reply
        // finds the player ready.
        initArguments();
        bindViews();
        renderWordInfo();
        initVideoPlayer();
        // Both score fetches run last because their callbacks write into the score views bound
        // above.
        loadWordSpeechResult();
        loadSentenceSpeechResult();
        return rootView;
    }

    private void initArguments() {
        // Precondition: the hosting activity must be a StudyWordTestMemory, otherwise this cast
        // throws ClassCastException.
        studyMemory = (StudyWordTestMemory) activity;
        wordData = studyMemory.currentTask;
        // Both fields point at the same task map; there is no separate sentence object.
        sentenceData = studyMemory.currentTask;
        Bundle args = getArguments();
        if (args != null) {
            // Unchecked cast from the arguments bundle; paramsMap stays null when no arguments
            // were supplied.
            paramsMap = (Map<String, Object>) args.getSerializable("paramsMap");
        }
    }

    private void initVideoPlayer() {
        videoPlayer = (AliyunVodPlayerView) rootView.findViewById(R.id.video_view);
        // The player keeps the screen awake while shown; auto-play is switched off in onStop and
        // back on in onResume.
        videoPlayer.setKeepScreenOn(true);
        videoPlayer.setTheme(Theme.Blue);
        videoPlayer.setAutoPlay(true);
        videoPlayer.setTitleBarCanShow(false);
        videoPlayer.enableNativeLog();
        videoPlayer.startNetWatch();
    }

    private void bindViews() {

        /*视频部分*/
        // 无视频
        noVideoLayout = rootView.findViewById(R.id.noVideoLay);
        studyVideoWordText = rootView.findViewById(R.id.studyVideoWord);
        studyVideoPhoneticText = rootView.findViewById(R.id.studyVideoEnPhonetic);
        studyVideoTranslationText = rootView.findViewById(R.id.studyVideoTranslation);
        studyVideoMethodText = rootView.findViewById(R.id.studyVideoMethod);
        studyVideoTaiciText = rootView.findViewById(R.id.studyVideoTaici);


        /*单词部分*/
        // 视频选项卡部分
        haveVideoLayout = rootView.findViewById(R.id.haveVideoLay);
        relateWordLayout = rootView.findViewById(R.id.relateWordLay);
        tabLayoutLay = rootView.findViewById(R.id.tabLayoutLay);
        toReportWrongBtn = rootView.findViewById(R.id.toReportWrong);
        toMoreBtn = rootView.findViewById(R.id.toMore);
        fractionFace = rootView.findViewById(R.id.fractionFace);
        fractionScoreText = rootView.findViewById(R.id.fractionStr);
        studyWordText = rootView.findViewById(R.id.studyWord);
        studyPhoneticText = rootView.findViewById(R.id.studyEnPhonetic);
        studyTranslationText = rootView.findViewById(R.id.studyTranslation);
        // 朗读部分
        waveLineView = rootView.findViewById(R.id.waveLineView);
        lorsaNoLimitView = rootView.findViewById(R.id.lorsaNoLimit);
        toolsLayout = rootView.findViewById(R.id.toolsLay);
        studyPlayerBtn = rootView.findViewById(R.id.studyPlayer);
        studyRecordBtn = rootView.findViewById(R.id.studyRecord);
        studyPlayRecordBtn = rootView.findViewById(R.id.studyPlayRecord);
        toExerciseBtn = rootView.findViewById(R.id.toExercise);
        /*单词例句部分*/
        sentenceCard = rootView.findViewById(R.id.sentenceCard);
        sentenceScoreFace = rootView.findViewById(R.id.sentenceFractionFace);
        sentenceScoreText = rootView.findViewById(R.id.sentenceFractionStr);
        sentenceText = rootView.findViewById(R.id.sentence);
        sentenceTranslationText = rootView.findViewById(R.id.sentenceTranslation);
        // 朗读部分
        sentenceWaveLine = rootView.findViewById(R.id.waveLineViewSentence);
        sentenceToolsLayout = rootView.findViewById(R.id.toolsLaySentence);
        sentencePlayerBtn = rootView.findViewById(R.id.sentencePlayer);
        sentenceRecordBtn = rootView.findViewById(R.id.sentenceRecord);
        sentencePlayRecordBtn = rootView.findViewById(R.id.sentencePlayRecord);

        /*单词部分*/
        toReportWrongBtn.setOnClickListener(this);
        toMoreBtn.setOnClickListener(this);
        fractionFace.setOnClickListener(this);
        // 朗读部分
        studyPlayerBtn.setOnClickListener(this);
        studyRecordBtn.setOnClickListener(this);
        studyPlayRecordBtn.setOnClickListener(this);
        toExerciseBtn.setOnClickListener(this);
        waveLineView.setOnClickListener(this);
        /*单词例句部分*/
        // 测评分数
        sentenceScoreFace.setOnClickListener(this);
        // 朗读部分
        sentencePlayerBtn.setOnClickListener(this);
        sentenceRecordBtn.setOnClickListener(this);
        sentencePlayRecordBtn.setOnClickListener(this);
        sentenceWaveLine.setOnClickListener(this);
    }

    private void renderWordInfo() {
        // Without a current task nothing is rendered and the timer never starts.
        if (wordData != null) {
            studyMemory.setTitleText("单词学习");

            // Runs before the text fields because it decides between the video player and the
            // no-video cover and starts playback through setupTabs.
            updateVideoTabs();

            // 当前单词
            studyWordText.setText("" + wordData.get("wname"));
            studyPhoneticText.setText("" + wordData.get("enPhonetic"));
            studyTranslationText.setText("" + wordData.get("translation"));
            // 有扩展翻译的才显示出更多按钮
            if (!TextUtils2.isBlank("" + wordData.get("extendTranslation"))) {
                toMoreBtn.setVisibility(View.VISIBLE);
            } else {
                toMoreBtn.setVisibility(View.GONE);
            }

            studyMemory.setStudyProgress(rootView);
            // 开始计时
            timerHandler.postDelayed(timerTask, 1000);

            // 回顾旧词
            bindRelateWords();

            /*例句*/
            // 一定要配上例句才能显示
            if (!TextUtils2.isBlank("" + sentenceData.get("sentenceName"))) {
                sentenceCard.setVisibility(View.VISIBLE);
                sentenceText.setText("" + sentenceData.get("sentenceName"));
                sentenceTranslationText.setText("" + sentenceData.get("sentenceTrans"));
            } else {
                sentenceCard.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定相关联的旧词
     */
    private void bindRelateWords() {
        // A null entry becomes an empty string here rather than the text "null", so an absent list
        // hides the review row.
        String relateWord = wordData.get("relateWord") == null ? "" : "" + wordData.get("relateWord");
        if (!TextUtils2.isBlank(relateWord)) {
            // 当前单词也要放进去
            relateWord = relateWord + "," + wordData.get("wordId") + ":" + wordData.get("wname");

            String[] items = relateWord.split(",");
            for (int i = 0; i < items.length; i++) {
                // Each item must contain a colon, or split(":")[1] throws
                // ArrayIndexOutOfBoundsException; the item is final so the click listener can
                // capture it.
                final String relation = items[i];
                TextView textView = new TextView(context);
                textView.setText(relation.split(":")[1]);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTextColor(getResources().getColor(R.color.white));
                // setPadding takes left, top, right, bottom, so labels get 10dp horizontal and 5dp
                // vertical padding, plus 5dp side margins from pH.
                int pH = StatusBarUtil.dp2px(context, 5);
                int pV = StatusBarUtil.dp2px(context, 10);
                textView.setPadding(pV, pH, pV, pH);
                textView.setBackgroundResource(R.drawable.bg_btn_orange_corner);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.rightMargin = pH;
                params.leftMargin = pH;
                params.topMargin = 0;
                params.bottomMargin = 0;
                textView.setLayoutParams(params);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Labels compare ids as strings: the current word replays its own video
                        // using the member's video preference, while any other id is fetched by
                        // loadWordById.
                        if (String.valueOf(wordData.get("wordId")).equals(relation.split(":")[0])) {
                            playWordVideo(wordData, app.session.getMemberInfo().getIsVideo());
                        } else {
                            loadWordById(relation.split(":")[0]);
                        }
                    }
                });
                relateWordLayout.addView(textView);
            }
        } else {
            relateWordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the word id to studyWordShorthand/findWord; on code "0" with data it plays that word
     * as type -1, so its videoId is used, and other codes show the server message. Only the video
     * area changes: the main word, phonetic and sentence views keep showing the current task.
     */
    private void loadWordById(String wid) {
        ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo
                .post(ApiEndpoints.buildApiUrl("studyWordShorthand/findWord"))
                .tag(this))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE))
                .params("wordId", wid))
                .execute(new DialogCallback<Resp<Map<String, Object>>>(context) {

                    @Override
                    public void onSuccess(final com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> data = resp.getData();
                            if (data != null) {
                                playWordVideo(data, -1);
                            }
                        } else {
                            ToastUtils.showShortToast(app, resp.getMsg());
                        }
                    }

                    @Override
                    public void onError(final com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        com.orhanobut.logger.Logger.d("失败-->" + response.getException());
                        handleRequestError(null, response);
                    }
                });
    }

    /**
     * 播放单词视频
     *
     * @param data 单词对象
     * @param type 视频类型0、大师；1、拼读
     */
    private void playWordVideo(Map<String, Object> data, int type) {
        // 先停止
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            // Pauses the current clip before a new one is requested; videoPlayer is still null
            // during onCreateView, hence the check.
            videoPlayer.pause();
        }
        String videoId = "";
        // Types -1 and 0 both read videoId and type 1 reads spellVideoId; any other type leaves
        // the id empty and falls through to the cover.
        if (type == -1) {
            videoId = "" + data.get("videoId");
        } else if (type == 0) {
            videoId = "" + data.get("videoId");
        } else if (type == 1) {
            videoId = "" + data.get("spellVideoId");
        }
        // Only a 32-character id is requested. A missing key gives "null", four characters long,
        // and goes to the cover, as does an empty string.
        if (!TextUtils2.isBlank(videoId) && videoId.length() == 32) {
            loadPlayAuth(videoId);
        } else {
            showNoVideoCover(data);
        }
    }

    /**
     * Fetches a play-auth string for the id from common/playAuth; only code "0" reaches showVideo,
     * while other codes toast the message and leave the current layout as it is.
     */
    private void loadPlayAuth(final String videoId) {

        ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo
                .post(ApiEndpoints.buildApiUrl("common/playAuth"))
                .tag(this))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE))
                .params("videoId", videoId))
                .execute(new DialogCallback<Resp<String>>(context) {

                    @Override
                    public void onSuccess(final com.lzy.okgo.model.Response<Resp<String>> response) {
                        Resp<String> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            String playAuth = resp.getData();
                            showVideo(videoId, playAuth);
                        } else {
                            ToastUtils.showShortToast(app, resp.getMsg());
                        }
                    }

                    @Override
                    public void onError(final com.lzy.okgo.model.Response<Resp<String>> response) {
                        handleRequestError(null, response);
                    }
                });

    }

    private void showVideo(String videoId, String playAuth) {
        // The layouts are swapped before the auth is handed to the player, so the player area is
        // already visible when playback begins.
        noVideoLayout.setVisibility(View.GONE);
        haveVideoLayout.setVisibility(View.VISIBLE);
        setVideoAuth(videoId, playAuth);
    }

    /**
     * 设置阿里云播放信息
     */
    private void setVideoAuth(String videoId, String playAuth) {
        // The player takes the video id and the server-issued auth string together as one VidAuth
        // source.
        VidAuth vidAuth = new VidAuth();
        vidAuth.setVid(videoId);
        vidAuth.setPlayAuth(playAuth);
        videoPlayer.setAuthInfo(vidAuth);
    }

    /**
     * 显示无视频的封面
     */
    private void showNoVideoCover(Map<String, Object> data) {
        noVideoLayout.setVisibility(View.VISIBLE);
        haveVideoLayout.setVisibility(View.GONE);
        // The height keeps a 912:608 (3:2) ratio to the screen width: a 1080-pixel width gives
        // 1080 * 608 / 912 = 720. adjustVideoLayout sizes the portrait player with the same ratio.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenUtils.getWidth(context), ScreenUtils.getWidth(context) * 608 / 912);
        noVideoLayout.setLayoutParams(lp);
        // The layout switch above happens even when data is null; only the text binding is
        // skipped.
        if (data != null) {
            studyVideoWordText.setText("" + data.get("wname"));
            studyVideoPhoneticText.setText("" + data.get("enPhonetic"));
            studyVideoTranslationText.setText("" + data.get("translation"));
            // 方法
            String method = "" + data.get("method");
            if (!TextUtils2.isBlank(method)) {
                // Splits on CRLF pairs only, so text using bare \n stays one item and goes
                // entirely into the last-line view. Example: "a\r\nb\r\nc" gives method text
                // "a\nb\n" and last-line text "c".
                String[] methods = method.split("\\r\\n");
                String methodsStr = "";
                String taiciStr = "";
                for (int i = 0; i < methods.length; i++) {
                    if (i < methods.length - 1) {
                        methodsStr += methods[i] + "\n";
                    } else {
                        taiciStr = methods[i];
                    }

                }
                // When the method text is blank both views keep whatever they showed before.
                studyVideoMethodText.setText(methodsStr);
                studyVideoTaiciText.setText(taiciStr);
            }

        }


    }

    /**
     * 停止单词语音评测
     */
    private void stopWordEvaluation() {
        // Both stop methods clear the shared lorsaNoUtils. Because wordData and sentenceData are
        // the same map, a tap on either wave line stops whatever evaluation is running, though
        // only its own toolbar is restored.
        if (lorsaNoUtils != null && wordData != null) {
            // 停止
            lorsaNoUtils.stopEvaluation();
            // Restores the word toolbar and stops the wave animation; nulling the field lets
            // onClick accept a new recording tap.
            toolsLayout.setVisibility(View.VISIBLE);
            waveLineView.stopAnim();
            lorsaNoUtils = null;
        }
    }

    /**
     * 停止例句语音评测
     */
    private void stopSentenceEvaluation() {
        // Mirrors stopWordEvaluation, but restores only the sentence toolbar and wave line.
        if (lorsaNoUtils != null && sentenceData != null) {
            // 停止
            lorsaNoUtils.stopEvaluation();
            sentenceToolsLayout.setVisibility(View.VISIBLE);
            sentenceWaveLine.stopAnim();
            lorsaNoUtils = null;
        }
    }

    /**
     * 开始单词测评
     */
    private void startWordEvaluation() {

        // 停止视频
        if (videoPlayer.isPlaying()) {
            // Playback is paused so the video is silent while the user speaks; the player exists
            // by now because recording is only reachable after onCreateView.
            videoPlayer.pause();
        }

        // 开始测评
        lorsaNoUtils = new LorsaNoUtils(context);
        lorsaNoUtils.setListener(new LorsaNoUtils.LorsaNoListener() {
            @Override
            public void onStart() {
                com.orhanobut.logger.Logger.d("开始评测");
                // Set only when the engine actually starts, so the flag is still false between the
                // permission grant and onStart.
                isEvaluating = true;
            }

            @Override
            public void onVolumeChanged(int volume) {
                if (waveLineView != null) {
                    waveLineView.setVolume(volume);
                }
            }

            @Override
            public void onStopped() {
                com.orhanobut.logger.Logger.d("开始给服务器发送数据进行解析，解析数据");
                // The loading dialog covers the gap between the end of recording and onResult;
                // both onResult and onError dismiss it.
                showLoadingDialog();
            }

            @Override
            public void onResult(String rJson, String rUrl) {
                com.orhanobut.logger.Logger.d("评测完成：" + rUrl);
                dismissLoadingDialog();
                // isEvaluating stays true here and is cleared only in the save request's onFinish.
                toolsLayout.setVisibility(View.VISIBLE);
                waveLineView.stopAnim();
                lorsaNoUtils = null;
                submitWordSpeech(rUrl, rJson);
            }

            @Override
            public void onError(lorsano.core.LorsaNoEngine lorsaNoEngine, lorsano.core.EvalException e) {
                com.orhanobut.logger.Logger.d("评测失败：" + lorsaNoEngine.getName());
                dismissLoadingDialog();
                toolsLayout.setVisibility(View.VISIBLE);
                waveLineView.stopAnim();
                // On failure nothing is saved and no attempt is spent.
                isEvaluating = false;
                lorsaNoUtils = null;
            }
        });
        if (lorsaNoUtils != null && wordData != null) {
            String realText = "" + wordData.get("wname");
            if (!TextUtils2.isBlank(realText)) {
                // The member's speech grade string goes to the engine here and is sent again with
                // the saved result.
                lorsaNoUtils.startEvaluation(realText, app.session.getMemberInfo().getSpeechGradeStr());
                // 停用工具栏
                toolsLayout.setVisibility(View.INVISIBLE);
                waveLineView.setVisibility(View.VISIBLE);
                // 开始音波动画
                waveLineView.startAnim();
            }
        }
    }

    /**
     * 开始例句测评
     */
    private void startSentenceEvaluation() {
        // 停止视频
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }

        // 开始测评
        lorsaNoUtils = new LorsaNoUtils(context);
        lorsaNoUtils.setListener(new LorsaNoUtils.LorsaNoListener() {
            @Override
            public void onStart() {
                isEvaluating = true;
                com.orhanobut.logger.Logger.d("开始评测");
            }

            @Override
            public void onVolumeChanged(int volume) {
                if (sentenceWaveLine != null) {
                    sentenceWaveLine.setVolume(volume);
                }
            }

            @Override
            public void onStopped() {
                com.orhanobut.logger.Logger.d("开始给服务器发送数据进行解析，解析数据");
                showLoadingDialog();
            }

            @Override
            public void onResult(String rJson, String rUrl) {
                com.orhanobut.logger.Logger.d("评测完成：" + rUrl);
                dismissLoadingDialog();
                sentenceToolsLayout.setVisibility(View.VISIBLE);
                sentenceWaveLine.stopAnim();
                lorsaNoUtils = null;
                // Sentence results go to submitSentenceSpeech, which does not spend
                // remainingOralTimes.
                submitSentenceSpeech(rUrl, rJson);
            }

            @Override
            public void onError(lorsano.core.LorsaNoEngine lorsaNoEngine, lorsano.core.EvalException e) {
                com.orhanobut.logger.Logger.d("评测失败：" + lorsaNoEngine.getName());
                dismissLoadingDialog();
                sentenceToolsLayout.setVisibility(View.VISIBLE);
                sentenceWaveLine.stopAnim();
                isEvaluating = false;
                lorsaNoUtils = null;
            }
        });
        if (lorsaNoUtils != null && sentenceData != null) {
            String sentenceName = "" + sentenceData.get("sentenceName");
            if (!TextUtils2.isBlank(sentenceName)) {
                lorsaNoUtils.startEvaluation(sentenceName, app.session.getMemberInfo().getSpeechGradeStr());
                // 停用工具栏
                sentenceToolsLayout.setVisibility(View.INVISIBLE);
                sentenceWaveLine.setVisibility(View.VISIBLE);
                // 开始音波动画
                sentenceWaveLine.startAnim();
            }
        }
    }

    /**
     * 提交单词朗读评测
     */
    private void submitWordSpeech(String audioUrl, String result) {
        // taskId is stored as a Double and truncated to an int string, so 1234.0 becomes "1234"; a
        // missing or non-Double value throws here.
        String taskId = (int) ((Double) wordData.get("taskId")).doubleValue() + "";
        String grade = app.session.getMemberInfo().getSpeechGradeStr() + "";
        // Word saves send studyType "0"; sentence saves send "4" to the same speech/saveForTask
        // endpoint.
        String studyType = "0";
        ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo
                        .post(ApiEndpoints.buildApiUrl("speech/saveForTask"))
                        .tag(this))
                        .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE))
                        .params("studyType", studyType))
                        .params("studyTaskId", taskId))
                        .params("speechGrade", grade))
                        .params("audioUrl", audioUrl))
                        .params("result", result))
                        .execute(new DialogCallback<Resp<Map<String, Object>>>(context) {

                            // onFinish() runs when the request finishes, success or failure, so
                            // isEvaluating is cleared even if the save fails.
                            @Override
                            public void onFinish() {
                                isEvaluating = false;
                                super.onFinish();
                            }

                            @Override
                            public void onSuccess(final com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                                Resp resp = response.body();
                                com.orhanobut.logger.Logger.d("成功-->" + resp.toString());
                                if ("0".equals(resp.getCode())) {
                                    // The new result replaces any earlier one, and its speechId is
                                    // written into the task map so openWordResultPage and later
                                    // loads can find it.
                                    wordSpeechResult = (Map<String, Object>) resp.getData();
                                    wordData.put("speechId", wordSpeechResult.get("speechId"));
                                    showWordScore();
                                    // The result page opens before the count drops; a reply with
                                    // an error code spends no attempt.
                                    openWordResultPage();
                                    // 成功后减一
                                    remainingOralTimes = remainingOralTimes - 1;
                                    // Example: from 3, the first successful save shows 2; after
                                    // three saves the record button answers with the used-up
                                    // toast.
                                    lorsaNoLimitView.setText("您当前还有" + remainingOralTimes + "次语音测评");
                                } else {
                                    ToastUtils.showShortToast(app, resp.getMsg());
                                }
                            }

                            @Override
                            public void onError(final com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                                com.orhanobut.logger.Logger.d("失败-->" + response.getException());
                                handleRequestError(null, response);
                            }
                        });
    }

    /**
     * 提交例句朗读评测
     */
    private void submitSentenceSpeech(String audioUrl, String result) {
        // Same shape as submitWordSpeech, but the returned id is kept under speechSentenceId so it
        // does not overwrite the word's speechId in the shared map.
        String taskId = (int) ((Double) sentenceData.get("taskId")).doubleValue() + "";
        String grade = app.session.getMemberInfo().getSpeechGradeStr() + "";
        String studyType = "4";
        ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo
                        .post(ApiEndpoints.buildApiUrl("speech/saveForTask"))
                        .tag(this))
                        .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE))
                        .params("studyType", studyType))
                        .params("studyTaskId", taskId))
                        .params("speechGrade", grade))
                        .params("audioUrl", audioUrl))
                        .params("result", result))
                        .execute(new DialogCallback<Resp<Map<String, Object>>>(context) {

                            @Override
                            public void onFinish() {
                                // As in the word save, onFinish clears the flag after success and
                                // failure alike.
                                isEvaluating = false;
                                super.onFinish();
                            }

                            @Override
                            public void onSuccess(final com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                                Resp resp = response.body();
                                com.orhanobut.logger.Logger.d("成功-->" + resp.toString());
                                if ("0".equals(resp.getCode())) {
                                    sentenceSpeechResult = (Map<String, Object>) resp.getData();
                                    sentenceData.put("speechSentenceId", sentenceSpeechResult.get("speechId"));
                                    showSentenceScore();
                                    openSentenceResultPage();

                                } else {
                                    ToastUtils.showShortToast(app, resp.getMsg());
                                }
                            }

                            @Override
                            public void onError(final com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                                com.orhanobut.logger.Logger.d("失败-->" + response.getException());
                                handleRequestError(null, response);
                            }
                        });
    }

    /**
     * 加载单词朗读记录
     */
    private void loadWordSpeechResult() {
        // Runs from onCreateView to restore the score of an earlier recording; a speechId of 0
        // means the word has none yet.
        if (wordData == null) {
            return;
        }
        // The cast needs speechId to be present as a Double: 56.0 becomes "56" and is fetched,
        // while 0.0 becomes "0" and returns early.
        String speechId = (int) ((Double) wordData.get("speechId")).doubleValue() + "";
        if (TextUtils2.isBlank(speechId) || "0".equals(speechId)) {
            return;
        }
        ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo
                .post(ApiEndpoints.buildApiUrl("speech/findLatest"))
                .tag(this))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE))
                .params("speechId", speechId))
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {

                    // Uses JsonCallback instead of the DialogCallback of the save requests; a code
                    // other than "0" still shows a toast.
                    @Override
                    public void onSuccess(final com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Resp resp = response.body();
                        com.orhanobut.logger.Logger.d("成功-->" + resp.toString());
                        if ("0".equals(resp.getCode())) {
                            wordSpeechResult = (Map<String, Object>) resp.getData();
                            showWordScore();
                        } else {
                            ToastUtils.showShortToast(app, resp.getMsg());
                        }
                    }

                    @Override
                    public void onError(final com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        com.orhanobut.logger.Logger.d("失败-->" + response.getException());
                        handleRequestError(null, response);
                    }
                });

    }

    /**
     * 加载例句朗读记录
     */
    private void loadSentenceSpeechResult() {
        if (sentenceData == null) {
            return;
        }
        // Reads speechSentenceId, the key submitSentenceSpeech writes, so the word and sentence
        // records stay apart in the shared map.
        String speechId = (int) ((Double) sentenceData.get("speechSentenceId")).doubleValue() + "";
        if (TextUtils2.isBlank(speechId) || "0".equals(speechId)) {
            return;
        }
        ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo
                .post(ApiEndpoints.buildApiUrl("speech/findLatest"))
                .tag(this))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE))
                .params("speechId", speechId))
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {

                    @Override
                    public void onSuccess(final com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            sentenceSpeechResult = resp.getData();
                            showSentenceScore();
                        } else {
                            ToastUtils.showShortToast(app, resp.getMsg());
                        }
                    }

                    @Override
                    public void onError(final com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        com.orhanobut.logger.Logger.d("失败-->" + response.getException());
                        handleRequestError(null, response);
                    }
                });

    }

    /**
     * 显示单词测评分数
     */
    private void showWordScore() {
        if (wordSpeechResult != null) {
            // Both values are cast from Double and truncated, so a score of 87.6 shows as "87分".
            // Grades 1, 2 and 3 pick the green, orange and red faces; any other grade, including
            // 0, uses the neutral face with black text.
            int grade = (int) ((Double) wordSpeechResult.get("scoreGrade")).doubleValue();
            int score = (int) ((Double) wordSpeechResult.get("score")).doubleValue();
            if (grade == 1) {
                fractionFace.setImageResource(R.mipmap.score1);
                fractionScoreText.setTextColor(getResources().getColor(R.color.green));
            } else if (grade == 2) {
                fractionFace.setImageResource(R.mipmap.score2);
                fractionScoreText.setTextColor(getResources().getColor(R.color.orange));
            } else if (grade == 3) {
                fractionFace.setImageResource(R.mipmap.score3);
                fractionScoreText.setTextColor(getResources().getColor(R.color.red));
            } else {
                fractionFace.setImageResource(R.mipmap.score0);
                fractionScoreText.setTextColor(getResources().getColor(R.color.text_black));
            }
            fractionScoreText.setText(score + "分");
        }
    }

    /**
     * 显示例句测评分数
     */
    private void showSentenceScore() {
        if (sentenceSpeechResult != null) {
            // Same mapping as showWordScore, applied to the sentence views.
            int grade = (int) ((Double) sentenceSpeechResult.get("scoreGrade")).doubleValue();
            int score = (int) ((Double) sentenceSpeechResult.get("score")).doubleValue();
            if (grade == 1) {
                sentenceScoreFace.setImageResource(R.mipmap.score1);
                sentenceScoreText.setTextColor(getResources().getColor(R.color.green));
            } else if (grade == 2) {
                sentenceScoreFace.setImageResource(R.mipmap.score2);
                sentenceScoreText.setTextColor(getResources().getColor(R.color.orange));
            } else if (grade == 3) {
                sentenceScoreFace.setImageResource(R.mipmap.score3);
                sentenceScoreText.setTextColor(getResources().getColor(R.color.red));
            } else {
                sentenceScoreFace.setImageResource(R.mipmap.score0);
                sentenceScoreText.setTextColor(getResources().getColor(R.color.text_black));
            }
            sentenceScoreText.setText(score + "分");
        }
    }

    /**
     * 跳转到单词测评结果详情页
     */
    private void openWordResultPage() {
        // Reads the id from the task map, which submitWordSpeech fills before calling here; 0
        // means there is nothing to show.
        String speechId = (int) ((Double) wordData.get("speechId")).doubleValue() + "";
        if (TextUtils2.isBlank(speechId) || "0".equals(speechId)) {
            return;
        }
        // This can run from a network callback after the fragment has left its activity, where
        // startActivity would throw IllegalStateException.
        if (!isAdded()) {
            return;
        }
        Intent dialogReport = new Intent(activity, StudyDialogOralWordResultActivity.class);
        dialogReport.putExtra("speechId", speechId);
        startActivity(dialogReport);
    }

    /**
     * 跳转到例句测评结果详情页
     */
    private void openSentenceResultPage() {
        String speechId = (int) ((Double) sentenceData.get("speechSentenceId")).doubleValue() + "";
        if (TextUtils2.isBlank(speechId) || "0".equals(speechId)) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        // Sentence results open a different result screen, with the same speechId extra.
        Intent dialogReport = new Intent(activity, StudyDialogOralOtherResultActivity.class);
        dialogReport.putExtra("speechId", speechId);
        startActivity(dialogReport);
    }

    /**
     * 显示更多弹窗
     */
    private void showMorePopup() {
        View popupView = activity.getLayoutInflater().inflate(R.layout.study_plan_word_stat_memory_video_more, null, false);

        int w = StatusBarUtil.getScreenWidth(activity);
        int h = w / 3;
        final PopupWindow pop = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
        // measure(0, 0) passes UNSPECIFIED specs, so the popup's natural width is known before it
        // is shown.
        pop.getContentView().measure(0, 0);
        int popWidth = pop.getContentView().getMeasuredWidth();

        pop.setOutsideTouchable(false);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.setAnimationStyle(R.style.popup_window_anim);
        pop.update();
        com.orhanobut.logger.Logger.d(popWidth);
        // An x offset of -popWidth puts the popup's right edge at the button's left edge, so it
        // opens leftward below the button.
        pop.showAsDropDown(toMoreBtn, -popWidth, 0);
        // 绑定扩展解释
        TextView extendTranslationText = popupView.findViewById(R.id.extendTranslation);
        // The text is bound after showing; this is the popup's own content view, so it updates in
        // place.
        extendTranslationText.setText("" + wordData.get("extendTranslation"));
    }

    /**
     * 播放英文读音
     *
     * @param data 单词对象
     */
    private void playEnAudio(Map<String, Object> data) {
        if (data != null) {
            // The file path is URL-encoded and sent with the user id as query parameters to
            // download/playMP3; a missing enAudio0 is sent as the text "null".
            String audio = ApiEndpoints.buildApiUrl("download/playMP3") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(data.get("enAudio0")));
            AudioPlayer.getInstance().play(audio);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    studyPlayerBtn.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    studyPlayerBtn.setImageResource(R.mipmap.playbtn_02);
                }
            });
            // The animated drawable runs until the listener switches back to the static playbtn_02
            // icon on stop or error.
            studyPlayerBtn.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable animationDrawable = (AnimationDrawable) studyPlayerBtn.getDrawable();
            animationDrawable.start();
        }
    }

    /**
     * 播放单词语音录音记录
     */
    private void playWordSpeechAudio() {
        if (wordSpeechResult != null && wordSpeechResult.get("audioUrl") != null) {
            String audioUrl = "" + wordSpeechResult.get("audioUrl");
            AudioPlayer.getInstance().play(audioUrl);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    studyPlayRecordBtn.setImageResource(R.mipmap.play);
                    studyPlayRecordBtn.setEnabled(true);
                }

                @Override
                public void onStop() {
                    studyPlayRecordBtn.setImageResource(R.mipmap.play);
                    studyPlayRecordBtn.setEnabled(true);
                }
            });
            studyPlayRecordBtn.setImageResource(R.mipmap.pause);
            // The button is disabled while playing so repeated taps do not restart the clip; stop
            // or error enables it again.
            studyPlayRecordBtn.setEnabled(false);
        }
    }

    /**
     * 播放例句语音录音记录
     */
    private void playSentenceSpeechAudio() {
        if (sentenceSpeechResult != null && sentenceSpeechResult.get("audioUrl") != null) {
            String audioUrl = "" + sentenceSpeechResult.get("audioUrl");
            AudioPlayer.getInstance().play(audioUrl);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    sentencePlayRecordBtn.setImageResource(R.mipmap.play);
                    sentencePlayRecordBtn.setEnabled(true);
                }

                @Override
                public void onStop() {
                    sentencePlayRecordBtn.setImageResource(R.mipmap.play);
                    sentencePlayRecordBtn.setEnabled(true);
                }
            });
            sentencePlayRecordBtn.setImageResource(R.mipmap.pause);
            sentencePlayRecordBtn.setEnabled(false);
        }
    }

    /**
     * 播放例句
     */
    public void playSentenceAudio() {
        if (sentenceData != null) {
            // Sentence audio comes from download/media rather than download/playMP3, and an error
            // here only resets the icon, without a toast.
            String audio = ApiEndpoints.buildApiUrl("download/media") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(sentenceData.get("sentenceAudio")));
            AudioPlayer.getInstance().play(audio);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    sentencePlayerBtn.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    sentencePlayerBtn.setImageResource(R.mipmap.playbtn_02);
                }
            });
            sentencePlayerBtn.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable animationDrawable = (AnimationDrawable) sentencePlayerBtn.getDrawable();
            animationDrawable.start();
        }
    }

    /**
     * 单词范读/美音拼读切换
     */
    private void updateVideoTabs() {
        // Chooses the video from the two ids and the member's isVideo preference; setupTabs, not
        // this method, starts playback.
        String videoId = "" + wordData.get("videoId");
        String spellVideoId = "" + wordData.get("spellVideoId");
        int isVideo = app.session.getMemberInfo().getIsVideo();
        // 大师、拼读都有
        if (!TextUtils2.isBlank(videoId) && !TextUtils2.isBlank(spellVideoId)) {
            // With both ids the preference picks the starting tab: 0 opens the 大师 tab and any
            // other value the 拼读 tab.
            setupTabs(isVideo);
            tabLayoutLay.setVisibility(View.VISIBLE);
            // 都没有
        } else if (TextUtils2.isBlank(videoId) && TextUtils2.isBlank(spellVideoId)) {
            showNoVideoCover(wordData);
            tabLayoutLay.setVisibility(View.GONE);
            // 其中一个有
        } else {
            // With only one id the tab bar stays hidden unless a spelling video exists.
            tabLayoutLay.setVisibility(View.GONE);
            // 优先大师视频
            if (isVideo == 0) {
                // Preference 0 with only videoId: setupTabs(0) plays it with the bar hidden. With
                // only spellVideoId: the cover is shown, then the bar appears and setupTabs(0)
                // selects the 大师 tab, which reads videoId.
                if (!TextUtils2.isBlank(videoId)) {
                    setupTabs(0);
                } else {
                    showNoVideoCover(wordData);
                }
                if (!TextUtils2.isBlank(spellVideoId)) {
                    tabLayoutLay.setVisibility(View.VISIBLE);
                    setupTabs(0);
                }
            } else {
                // For any preference other than 0, a spelling video opens on the 拼读 tab; without
                // one, setupTabs(0) plays videoId with the bar hidden.
                if (!TextUtils2.isBlank(spellVideoId)) {
                    tabLayoutLay.setVisibility(View.VISIBLE);
                    setupTabs(1);
                } else {
                    setupTabs(0);
                }
            }
        }
    }

    /**
     * 创建两个选项卡
     */
    private void setupTabs(int def) {
        // The tabs and their listener are built once per fragment; later calls only change the
        // selection.
        if (mTabLayout == null) {
            mTabLayout = (TabLayout) rootView.findViewById(R.id.mTabLayout);
            // Index 0 is 拼读 (type 1, spellVideoId) and index 1 is 大师 (type 0, videoId);
            // onTabSelected and the def branch below both rely on this order.
            String[] titles = new String[]{
                    "拼读",
                    "大师"
            };
            for (int i = 0; i < titles.length; i++) {
                String title = titles[i];
                TabLayout.Tab tab = mTabLayout.newTab();
                tab.setText(title);
                mTabLayout.addTab(tab);
            }
            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // Only the selected tab carries the custom view built by TabUtils.
                    tab.setCustomView(null);
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    tab.setCustomView(TabUtils.createTabView(context, tab, R.color.text_black));
                    // 播放对应视频

                    int pos = mTabLayout.getSelectedTabPosition();
                    switch (pos) {
                        case 0:
                            playWordVideo(wordData, 1);
                            break;
                        case 1:
                            playWordVideo(wordData, 0);
                            break;
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
        // def 0 selects index 1 and plays videoId; any other def selects index 0 and plays
        // spellVideoId. The direct playWordVideo call also covers index 0, which is already
        // selected after the first addTab, so select() reports only a reselection and the listener
        // ignores it.
        if (def == 0) {
            TabLayout.Tab tab = mTabLayout.getTabAt(1);
            tab.select();
            // 播放展示视频
            playWordVideo(wordData, 0);
        } else {
            TabLayout.Tab tab = mTabLayout.getTabAt(0);
            tab.select();
            // 播放展示视频
            playWordVideo(wordData, 1);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoPlayer != null) {
            // Auto-play is switched off while the fragment is stopped, and onResume switches it
            // back on.
            videoPlayer.setAutoPlay(false);
            videoPlayer.onStop();
        }
    }

    /**
     * True for a fixed list of device names. Because && binds tighter than ||, the last two names
     * count only together with their matching manufacturer; on these devices adjustVideoLayout
     * sets no fullscreen flags and keeps the header.
     */
    protected boolean isBlacklistedDevice() {
        String dev = Build.DEVICE;
        return "mx5".equalsIgnoreCase(dev) ||
                "Redmi Note2".equalsIgnoreCase(dev) ||
                "Z00A_1".equalsIgnoreCase(dev) ||
                "hwH60-L02".equalsIgnoreCase(dev) ||
                "hermes".equalsIgnoreCase(dev) ||
                "V4".equalsIgnoreCase(dev) && "Meitu".equalsIgnoreCase(Build.MANUFACTURER) ||
                "m1metal".equalsIgnoreCase(dev) && "Meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private void adjustVideoLayout() {
        if (videoPlayer != null) {
            // Reads the current orientation, so the same code serves onConfigurationChanged and
            // onResume.
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // 设置横竖屏切换
                // 切换成竖屏
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                videoPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                studyMemory.setHeaderVisible(true);
                // Precondition: the player's parent is a LinearLayout, otherwise this cast throws
                // ClassCastException; the params object is changed in place.
                LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) videoPlayer.getLayoutParams();
                // Same 912:608 ratio as the no-video cover: a width of 1080 gives a height of 720.
                lp2.height = ScreenUtils.getWidth(context) * 608 / 912;
                lp2.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 切换成横屏
                if (!isBlacklistedDevice()) {
                    // 隐藏电池等系统视图
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    videoPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
                    studyMemory.setHeaderVisible(false);
                }
                // Landscape fills the parent in both directions, even on listed devices where the
                // system bars stay visible.
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) videoPlayer.getLayoutParams();
                lp1.height = ViewGroup.LayoutParams.MATCH_PARENT;
                lp1.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applied here and again in onResume, so the layout matches the orientation after a
        // rotation and after returning to the page.
        adjustVideoLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        adjustVideoLayout();
        if (videoPlayer != null) {
            videoPlayer.setAutoPlay(true);
            videoPlayer.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // 统计使用时间
        studyMemory.addTotalSeconds(elapsedSeconds);
        studyMemory.addStepSeconds(elapsedSeconds);
        paramsMap.put(this.KEY_TRANSLATE_TIMES, this.elapsedSeconds);

        // 停止播放
        AudioPlayer.getInstance().release();
        if (lorsaNoUtils != null) {
            // An evaluation still in progress is cancelled here, not stopped.
            lorsaNoUtils.cancelEvaluation();
        }

        if (videoPlayer != null) {
            videoPlayer.onDestroy();
            // Nulling the player makes the null checks in onStop, onResume and adjustVideoLayout
            // skip it afterwards.
            videoPlayer = null;
        }
        // 停止计时器
        if (timerHandler != null) {
            // Removing the callback stops the timer even before it reaches its ten-minute cap.
            timerHandler.removeCallbacks(timerTask);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toReportWrong://点击报错
                // Report, result and exercise actions wait while isEvaluating is true, which lasts
                // until the save request finishes.
                if (isEvaluating) {
                    return;
                }
                Intent intent = new Intent(activity, StudyDialogReportWrongActivity.class);
                // The whole task map goes as a Serializable extra, so it must be a serializable
                // Map implementation or the cast throws.
                intent.putExtra("learningTasks", (Serializable) wordData);
                intent.putExtra("studyType", studyMemory.currentStep);
                startActivity(intent);
                break;
            case R.id.toMore:
                // 显示更多扩展翻译
                showMorePopup();
                break;
            case R.id.fractionFace:
                // 显示结果
                if (isEvaluating) {
                    return;
                }
                openWordResultPage();
                break;
            case R.id.sentenceFractionFace:
                // 例句成绩
                if (isEvaluating) {
                    return;
                }
                openSentenceResultPage();
                break;
            case R.id.studyPlayer:
                playEnAudio(wordData);
                break;
            case R.id.studyRecord:
                // lorsaNoUtils is non-null for as long as an evaluation runs, and both word and
                // sentence share it, so only one evaluation can run at a time.
                if (lorsaNoUtils != null) {
                    ToastUtils.showShortToast(context, "请先等待当前语音评测完成后在评测！");
                    return;
                }
                // Only word recording is limited by remainingOralTimes.
                if (remainingOralTimes > 0) {
                    checkRecordPermission(R.id.studyRecord);
                } else {
                    ToastUtils.showShortToast(context, "您的口语评测次数已用完毕，请下次再试吧！");
                }
                break;
            case R.id.studyPlayRecord:
                playWordSpeechAudio();
                break;
            case R.id.sentencePlayer:
                playSentenceAudio();
                break;
            case R.id.sentenceRecord:
                if (lorsaNoUtils != null) {
                    ToastUtils.showShortToast(context, "请先等待当前语音评测完成后在评测！");
                    return;
                }
                // Sentence recording has the busy check but no attempt count.
                checkRecordPermission(R.id.sentenceRecord);
                break;
            case R.id.sentencePlayRecord:
                playSentenceSpeechAudio();
                break;
            case R.id.toExercise:
                // FastClickGuard drops repeated taps before the host switches to the result step
                // with paramsMap.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                if (isEvaluating) {
                    return;
                }
                studyMemory.switchStep(StudyWordTestMemory.STEP_RESULT, paramsMap);
                break;
            case R.id.waveLineView:
                // Tapping the moving wave line ends the recording early through the stop method
                // for its panel.
                stopWordEvaluation();
                break;
            case R.id.waveLineViewSentence:
                stopSentenceEvaluation();
                break;
        }
    }

    /**
     * 检查录音权限
     */
    private void checkRecordPermission(final int rid) {
        OnPermissionCallback callback = new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // Evaluation starts only when every requested permission is granted; a partial
                // grant does nothing.
                if (all) {
                    //已授权
                    if (rid == R.id.studyRecord) {
                        startWordEvaluation();
                    } else if (rid == R.id.sentenceRecord) {
                        startSentenceEvaluation();
                    }
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                ToastUtils.showShortToast(context, "录音权限获取失败，该功能无法正常使用，请手动授予相关权限");
                // never marks a permanent denial, so the permission settings page is opened
                // instead of asking again.
                if (never) {
                    // 跳转到权限设置界面
                    XXPermissions.startPermissionActivity(context, permissions);
                }
            }
        };
        // The storage permissions are requested together with RECORD_AUDIO, and the interceptor
        // shows both rationale strings, joined by a newline, before the request.
        XXPermissions.with(this)
                .permission("android.permission.READ_EXTERNAL_STORAGE")
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .permission("android.permission.RECORD_AUDIO")
                .interceptor(new PermissionRationale(getString(R.string.common_permission_storage_describe) + "\n" + getString(R.string.common_permission_record_audio_describe)))
                .request(callback);
    }
}
