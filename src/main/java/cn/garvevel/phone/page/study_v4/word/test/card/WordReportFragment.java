/*
 * Shows one word's study page inside the StudyWordTestMemory activity. It either plays the word's
 * video through the Aliyun VOD player, or fills a text panel when the word has no video id.
 * Related words appear as tappable chips that show another word. onCreateView reads the task word
 * from the host, binds the views, starts a once-per-second study timer, creates the player and
 * calls showWordVideo. showWordVideo goes through loadPlayAuth and setPlayAuth to hand the player
 * a vid and auth pair. Rotation resizes the player and toggles fullscreen, and onDestroy reports
 * the counted seconds back to the host activity.
 */
package cn.garvevel.phone.page.study_v4.word.test.card;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Dimension;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.aliyun.player.alivcplayerexpand.theme.Theme;
import com.aliyun.player.alivcplayerexpand.util.ScreenUtils;
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView;
import com.aliyun.player.source.VidAuth;
import com.google.android.flexbox.FlexboxLayout;

import java.util.Map;

public class WordReportFragment extends BaseFragment {
    private View rootView;
    /**
     * Host activity cast from the base class's activity; it supplies the task word and the header,
     * progress and step switching used here.
     */
    private StudyWordTestMemory memoryActivity;
    private LinearLayout noVideoLayout,emptyLayout, haveVideoLayout;
    /**
     * Arguments bundle entry "paramsMap"; its "playVideoType" picks the video mode, and the whole
     * map is passed on when switching to the exam step.
     */
    private Map<String, Object> paramsMap = null;
    /**
     * The host's currentTask word; related-word chips and the timer check read this field, not the
     * word being shown.
     */
    private Map<String, Object> wordData = null;
    private TextView wordText,phoneticText,translationText,methodText,exampleText;
    private Button examButton;//跳转闯关
    private FlexboxLayout relateWordLayout;//关联词汇
    private CardView cardView;

    private AliyunVodPlayerView videoPlayer;
    /**
     * Seconds counted on this page, starting at 1 and added to the host total in onDestroy.
     */
    private int totalSec = 1;
    Handler mHandler = new Handler();
    /**
     * Adds one per tick and reposts itself while the count is at most 600. From 1, the 600th tick
     * makes it 601 and stops, so at most 601 is reported.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            totalSec ++;
            if(totalSec <= 600){
                mHandler.postDelayed(runnable, 1000);
            }else{
                mHandler.removeCallbacks(runnable);
            }

        }
    };

    public static final String TRANSLATE_TIMES_KEY = "studyVideoTranslateTimes";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-runs the portrait or landscape sizing whenever rotation is delivered to the fragment.
        adjustVideoLayout();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps below run in order: views must be bound and the player created before
        // showWordVideo, which uses both, as well as paramsMap from initArguments.
        rootView = inflater.inflate(R.layout.study_word_test_memory_video_study_v4, null);
        initArguments();
        initViews();
        startStudyTimer();
        initVideoPlayer();
        showWordVideo(wordData);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Hands the counted seconds to the host before the timer callbacks are removed, so ticks
        // stop once the page is gone.
        memoryActivity.addTotalSeconds(totalSec);
        if(mHandler != null){
            mHandler.removeCallbacks(runnable);
        }
        if(videoPlayer != null) {
            // Releases the player and clears the field so later null checks skip it.
            videoPlayer.onDestroy();
            videoPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        adjustVideoLayout();
        if(videoPlayer != null) {
            // Turns auto-play back on, which onStop switched off while the page was hidden.
            videoPlayer.setAutoPlay(true);
            videoPlayer.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(videoPlayer != null) {
            videoPlayer.setAutoPlay(false);
            videoPlayer.onStop();
        }
    }

    /**
     * Fetches a related word by id and, on code "0" with data, shows it through showWordVideo;
     * other codes show the server message as a toast.
     */
    private void loadWordById(String wordId){
        com.lzy.okgo.request.PostRequest httpRequest = (com.lzy.okgo.request.PostRequest)((com.lzy.okgo.request.PostRequest)((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyWordShorthand/findWord"))
                .tag(this))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE))
                .params("wordId", wordId);

        httpRequest.execute(new DialogCallback<Resp<Map<String,Object>>>(context) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String,Object>>>  response) {
                WordReportFragment.this.handleRequestError(null,response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String,Object>>>  response) {
                Resp<Map<String,Object>> resp = response.body();
                String code = resp.getCode();
                if("0".equals(code)){
                    Map<String,Object> newWordData = resp.getData();
                    if(newWordData != null){
                        // Only the parameter carries the new word. showRelateWords reads the
                        // wordData field, which still holds the task's word.
                        showWordVideo(newWordData);
                    }
                }else{
                    ToastUtils.showShortToast(app,resp.getMsg());
                }
            }
        });
    }

    /**
     * Landscape hides the host header, goes fullscreen and immersive (except on listed devices),
     * and lets the player fill its parent. Portrait restores the header and sizes the player 16:9
     * from the screen width. It edits the player's existing LayoutParams object in place.
     */
    private void adjustVideoLayout(){
        if(videoPlayer == null)return ;
        Configuration mConfiguration = this.getResources().getConfiguration();
        int ori = mConfiguration.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            memoryActivity.setHeaderVisible(false);
            // On devices matched by isBlacklistedDevice the window flags and system UI are left as
            // they are, and only the size changes.
            if(!isBlacklistedDevice()) {
                this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                videoPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoPlayer.getLayoutParams();
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            memoryActivity.setHeaderVisible(true);
            this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            videoPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoPlayer.getLayoutParams();
            // Integer 16:9 height, e.g. width 1080 gives 1080*1080/1920 = 607 px after truncation.
            layoutParams.height = ScreenUtils.getWidth(context) * 1080 /1920;

            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Requests a play auth string for a video id; code "0" passes it with the id to setPlayAuth,
     * other codes toast the message.
     */
    private void loadPlayAuth(String videoId){
        com.lzy.okgo.request.PostRequest httpRequest = (com.lzy.okgo.request.PostRequest)((com.lzy.okgo.request.PostRequest)((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("common/playAuth"))
                .tag(this))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE))
                .params("videoId", videoId);

        httpRequest.execute(new DialogCallback<Resp<String>>(context) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<String>>  response) {
                WordReportFragment.this.handleRequestError(null,response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<String>>  response) {
                Resp<String> resp = response.body();
                String code = resp.getCode();
                if("0".equals(code)){
                    String playAuth = resp.getData();
                    // The player receives the pair here; whether it starts by itself follows the
                    // auto-play flag set in initVideoPlayer, onResume and onStop.
                    setPlayAuth(videoId,playAuth);
                }else{
                    ToastUtils.showShortToast(app,resp.getMsg());
                }
            }
        });
    }

    //初始化视频播放器
    private void initVideoPlayer(){
        videoPlayer = (AliyunVodPlayerView) rootView.findViewById(R.id.video_view);
        // Keeps the screen awake while the player view is attached, and startNetWatch lets the
        // player react to network changes.
        videoPlayer.setKeepScreenOn(true);
        //设置主题样式
        videoPlayer.setTheme(Theme.Blue);
        videoPlayer.setAutoPlay(true);
        videoPlayer.setTitleBarCanShow(false);
        videoPlayer.enableNativeLog();
        videoPlayer.startNetWatch();
    }

    /**
     * 初始化参数数据
     */
    private void initArguments(){
        // Assumes this fragment is only hosted by StudyWordTestMemory; the cast fails otherwise.
        memoryActivity = (StudyWordTestMemory) activity;
        wordData = memoryActivity.currentTask;

        Bundle bundle = getArguments();

        if(bundle != null) {
            paramsMap = (Map<String, Object>) bundle.getSerializable("paramsMap");
        }
    }

    private void initViews(){
        noVideoLayout = rootView.findViewById(R.id.noVideoLay);
        wordText = rootView.findViewById(R.id.studyVideoWord);
        phoneticText = rootView.findViewById(R.id.studyVideoEnPhonetic);
        translationText = rootView.findViewById(R.id.studyVideoTranslation);
        methodText = rootView.findViewById(R.id.studyVideoMethod);
        exampleText = rootView.findViewById(R.id.studyVideoTaici);

        haveVideoLayout = rootView.findViewById(R.id.haveVideoLay);
        cardView = rootView.findViewById(R.id.mCardView);
        emptyLayout = rootView.findViewById(R.id.isEmptyAbout);

        relateWordLayout = rootView.findViewById(R.id.mFlexboxLayout);
        examButton = rootView.findViewById(R.id.toExam);

        examButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops repeated taps so the step switch runs once.
                if(FastClickGuard.isFastClick()) return;
                memoryActivity.switchStep(StudyWordTestMemory.STEP_MODE_PAGE,paramsMap);
            }
        });
    }

    private void setPlayAuth(String videoId, String playAuth) {
        VidAuth vidAuth = new VidAuth();
        vidAuth.setVid(videoId);
        vidAuth.setPlayAuth(playAuth);
        videoPlayer.setAuthInfo(vidAuth);
    }

    /**
     * 无视频页面的显示
     */
    private void showNoVideo(Map<String, Object> wordData){
        noVideoLayout.setVisibility(View.VISIBLE);
        haveVideoLayout.setVisibility(View.GONE);
        // Panel height keeps a 912:608 ratio to screen width, e.g. width 912 gives 608.
        FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(ScreenUtils.getWidth(context), ScreenUtils.getWidth(context) * 608 / 912);
        noVideoLayout.setLayoutParams(ll);
        //显示各种文本数据
        if(wordData != null){
            // String concatenation turns a missing value into the text "null".
            wordText.setText(""+wordData.get("wname"));
            phoneticText.setText(""+wordData.get("enPhonetic"));
            translationText.setText(""+wordData.get("translation"));
            String method = ""+wordData.get("method");
            if(!TextUtils2.isBlank(method)) {
                // The method text is split on CRLF: every line but the last goes to the method
                // view, each followed by a newline, and the last line is the example. For
                // "a\r\nb\r\nc" the method is "a\nb\n" and the example is "c". A single line
                // leaves the method empty.
                String[] methods = method.split("\\r\\n");
                String methodStr = "";
                String exampleStr = "";
                for (int i = 0; i < methods.length; i++) {
                    if (i < methods.length - 1) {
                        methodStr += methods[i] + "\n";
                    } else {
                        exampleStr = methods[i];
                    }
                }
                methodText.setText(methodStr);
                exampleText.setText(exampleStr);
            }
        }
    }

    /**
     * 显示关联词汇
     */
    private void showRelateWords(){
        // relateWord is read as comma-separated "id:name" entries; a null value counts as blank
        // and shows the empty layout.
        String relateWord = wordData.get("relateWord") == null ? "" : ""+wordData.get("relateWord");
        if(!TextUtils2.isBlank(relateWord)){
            relateWordLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // Clears old chips so repeated calls don't stack duplicates.
            relateWordLayout.removeAllViews();
            // The current word is appended as the last chip. For "12:apple,15:apply" with word 9
            // "app", this gives chips apple, apply, app.
            String words = relateWord+","+wordData.get("wordId")+":"+wordData.get("wname");
            String[] wArr = words.split(",");
            for(int i=0;i<wArr.length;i++){
                final String entry = wArr[i];
                TextView tv = new TextView(context);
                tv.setText(entry.split(":")[1]);
                tv.setTextSize(Dimension.SP, 16f);
                tv.setTextColor(getResources().getColor(R.color.white));

                // 5 dp vertical and 10 dp horizontal padding, with 5 dp side margins between
                // chips.
                int tp = StatusBarUtil.dp2px(context,5.0F);
                int lp = StatusBarUtil.dp2px(context,10.0F);
                tv.setPadding(lp,tp,lp,tp);
                tv.setBackgroundResource(R.drawable.bg_btn_orange_corner);

                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lParams.rightMargin = tp;
                lParams.leftMargin = tp;
                lParams.topMargin = 0;
                lParams.bottomMargin = 0;
                tv.setLayoutParams(lParams);

                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A chip with the task word's id replays that word locally; any other id
                        // is fetched from the server.
                        if((""+wordData.get("wordId")).equals(entry.split(":")[0])){
                            showWordVideo(wordData);
                        }else {
                            loadWordById(entry.split(":")[0]);
                        }
                    }
                });
                relateWordLayout.addView(tv);
            }
        }else{
            relateWordLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 播放视频
     * @param wordData
     */
    private void showWordVideo(Map<String, Object> wordData){
        // Unboxed from paramsMap, so the entry must be present. 1 plays the spelling video with
        // the card hidden, 0 plays the word video or the text panel plus chips, and other values
        // change nothing.
        int playVideoType = (int) paramsMap.get("playVideoType");
        //拼读视频
        if(playVideoType == 1){
            cardView.setVisibility(View.INVISIBLE);
            loadPlayAuth(""+wordData.get("spellVideoId"));
        }
        //识词
        if(playVideoType == 0){
            if(videoPlayer != null) {
                // Stops current playback before the next video's auth arrives or the no-video
                // panel replaces it.
                videoPlayer.onStop();
            }
            String videoId = wordData.get("videoId") == null ? "" : ""+wordData.get("videoId");
            if(TextUtils2.isBlank(videoId)) {
                //无视频页面
                this.showNoVideo(wordData);
            }else{
                noVideoLayout.setVisibility(View.GONE);
                haveVideoLayout.setVisibility(View.VISIBLE);
                loadPlayAuth(videoId);
            }
            //显示关联词汇
            this.showRelateWords();
        }
    }

    /**
     * 记录当前的学习时长
     */
    private void startStudyTimer(){
        // Without a task word, neither progress nor the timer starts, and totalSec stays at 1.
        if(wordData != null) {
            //设置初始的学习进度
            memoryActivity.setStudyProgress(rootView);
            mHandler.postDelayed(runnable, 1000);
        }
    }

    /**
     * 机型过滤
     *
     * @return true: 在黑名单中,false: 不在黑名单中.
     */
    protected boolean isBlacklistedDevice() {
        // Matches the running device's code, and for two entries also its manufacturer, against a
        // fixed list; a match skips the fullscreen flags in adjustVideoLayout.
        return ("mx5".equalsIgnoreCase(Build.DEVICE))
                ||
                ("Redmi Note2".equalsIgnoreCase(Build.DEVICE))
                ||
                ("Z00A_1".equalsIgnoreCase(Build.DEVICE))
                ||
                ("hwH60-L02".equalsIgnoreCase(Build.DEVICE))
                ||
                ("hermes".equalsIgnoreCase(Build.DEVICE))
                ||
                ("V4".equalsIgnoreCase(Build.DEVICE) && "Meitu".equalsIgnoreCase(Build.MANUFACTURER))
                ||
                ("m1metal".equalsIgnoreCase(Build.DEVICE) && "Meizu".equalsIgnoreCase(Build.MANUFACTURER));
    }
}
