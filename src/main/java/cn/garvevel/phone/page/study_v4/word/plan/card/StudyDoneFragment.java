/*
 * Shows one word from the plan activity's current task, either as a video or, when it has no
 * video, as a text card, and lists its related words as tappable chips. onCreateView takes the
 * hosting StudyWordMemory activity and the "paramsMap" arguments, builds the views, starts a study
 * timer and calls playWordVideo. In playWordVideo, the playVideoType value picks which video id
 * goes to the play-auth request, and the returned auth is handed to the AliyunVodPlayerView.
 * Tapping a related chip either replays the current word or fetches that word's detail and feeds
 * it back through playWordVideo. Lifecycle callbacks pause, resume and resize the player, and
 * onDestroy reports the elapsed seconds back to the activity.
 */
package cn.garvevel.phone.page.study_v4.word.plan.card;

import android.content.res.Configuration;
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
import android.widget.LinearLayout;
import android.widget.TextView;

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

/**
 * 单词视频观看界面
 * **/
public class StudyDoneFragment extends BaseFragment {

    public static final String TRANSLATE_TIMES_KEY = "studyVideoTranslateTimes";
    // 根布局
    private View rootView;
    // 计划对象Activity
    private StudyWordMemory studyMemory;
    // 单词信息
    private Map<String, Object> wordData = null;
    /**
     * Arguments map read from the fragment bundle. It must hold the playVideoType number read in
     * playWordVideo, and the exam button passes it unchanged to the activity when it switches
     * step.
     */
    private Map<String, Object> params = null;

    // 上面的组件
    private LinearLayout noVideoLayout;            // 无视频显示的主画面
    private TextView wordText,phoneticText,translationText,methodText,sentenceText;

    // 下面的组件
    private LinearLayout haveVideoLayout;          // 有视频显示的主画面
    private AliyunVodPlayerView videoPlayer;   // 视频播放组件
    private CardView videoCardView;
    private LinearLayout emptyAboutLayout;					// 下面区域-相关词为空
    private FlexboxLayout relateWordsLayout;				// 下面区域-相关词
    private Button toExamButton;

    /**
     * Seconds counter reported through addStudyTime in onDestroy. It starts at 1 and timerTask
     * adds 1 per second until it passes 600, so the reported value never exceeds 601.
     */
    private int elapsedSeconds = 1;
    //创建消息处理
    Handler handler = new Handler();
    //开启延迟信息，使用匿名类
    Runnable timerTask = new Runnable() {
        // Runs once a second on the handler. Each run adds one second and schedules itself again
        // only while the total is still at most 600. Trace: at 600 the run raises it to 601, the
        // check fails and nothing is posted again, so the timer stops by itself after 600 runs.
        public void run() {
            //加1秒
            elapsedSeconds = elapsedSeconds + 1;
            //判断秒数不超过600
            if(elapsedSeconds <= 600){
                //一秒后再次执行
                handler.postDelayed(timerTask, 1000);
                //超过600秒就停止计时器
            }else{
                //停止计时器
                handler.removeCallbacks(timerTask);
            }
        }
    };
    // 根据单词外显ID加载单词视频
    private void loadWordDetail(String wordId){
        // Fetches a related word's detail by its id with no cache. On code "0" with a non-null
        // data map, the detail goes straight into playWordVideo, which repeats the video choice
        // for that word. A non-zero code only shows the server message, and a null data map is
        // ignored without any message.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWordShorthand/findWord"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("wordId", wordId)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> entity = response.body();
                        if("0".equals(entity.getCode())){
                            Map<String, Object> wordMap = entity.getData();
                            if(wordMap!=null){
                                playWordVideo(wordMap);
                            }
                        }else{
                            ToastUtils.showShortToast(app,entity.getMsg());
                        }
                    }
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        com.orhanobut.logger.Logger.d("失败-->"+response.getException());
                        // Passing null instead of a load layout leaves error handling to the
                        // shared base method, with no status layer involved.
                        handleRequestError(null,response);
                    }
                });
    }
    // 根据用户旋转状态，调整播放区域尺寸
    private void adjustForOrientation() {
        // Skipped until initVideoPlayer has set the player and again after onDestroy has cleared
        // it, so onResume or a configuration change at those times does nothing here.
        if(videoPlayer!=null){
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                studyMemory.setToolbarVisible(true);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                videoPlayer.setSystemUiVisibility(View.STATUS_BAR_VISIBLE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoPlayer.getLayoutParams();
                // Keeps a 16:9 frame in portrait: height = screen width × 1080 / 1920 with integer
                // division, so a 1080 px wide screen gives 607 px. The existing params object is
                // changed in place rather than replaced.
                layoutParams.height = ((ScreenUtils.getWidth(context) * 1080) / 1920);
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape the activity toolbar is hidden and the player fills its parent. The
                // window fullscreen flag and the immersive system UI flags are applied only when
                // isBlacklistedDevice returns false.
                studyMemory.setToolbarVisible(false);
                if (!isBlacklistedDevice()) {
                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        //隐藏状态栏和自带底部虚拟按键。有些设备没有底部虚拟按键，会导致高度变高，所以需过滤
                        videoPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoPlayer.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }
    // 内部。加载AliVc播放授权
    private void loadPlayAuth(String videoId){
        // Requests a playback auth string for one video id, and on code "0" the same id and the
        // returned auth go to setVideoAuth. Auto-play is turned on in initVideoPlayer and
        // onResume, and no separate start call follows.
        com.lzy.okgo.OkGo.<Resp<String>>post(ApiEndpoints.buildApiUrl("common/playAuth"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("videoId",videoId)
                .execute(new DialogCallback<Resp<String>>(context) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<String>> response) {
                        Resp<String> entity = response.body();
                        if("0".equals(entity.getCode())){
                            setVideoAuth(videoId, entity.getData());
                        }else{
                            ToastUtils.showShortToast(app,entity.getMsg());
                        }
                    }
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<String>> response) {
                        handleRequestError(null,response);
                    }
                });
    }
    // 初始化播放控制组件
    private void initVideoPlayer(){
        // Must run before playWordVideo, because the auth callback calls setVideoAuth, which uses
        // this field.
        videoPlayer = rootView.findViewById(R.id.video_view);
        videoPlayer.setKeepScreenOn(true);
        //蓝色主题
        videoPlayer.setTheme(Theme.Blue);
        //打开自动播放
        videoPlayer.setAutoPlay(true);
        //关闭顶部状态栏
        videoPlayer.setTitleBarCanShow(false);
        //开启 native 日志
        videoPlayer.enableNativeLog();
        videoPlayer.startNetWatch();
    }
    // 初始化 计划信息、参数信息
    private void initData(){
        // The host activity must be a StudyWordMemory or this cast throws. Its currentTask map
        // becomes the word shown first and the base of the related-word chips.
        studyMemory = (StudyWordMemory) activity;
        wordData = studyMemory.currentTask;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The arguments must carry a Serializable map under "paramsMap"; without a bundle,
            // params stays null.
            params = (Map<String, Object>) bundle.getSerializable("paramsMap");
        }
    }
    // 初始化页面组件。上下两个区域
    private void initViews(){
        // 上-1
        noVideoLayout = rootView.findViewById(R.id.noVideoLay);
        wordText = rootView.findViewById(R.id.studyVideoWord);
        phoneticText = rootView.findViewById(R.id.studyVideoEnPhonetic);
        translationText = rootView.findViewById(R.id.studyVideoTranslation);
        methodText = rootView.findViewById(R.id.studyVideoMethod);
        sentenceText = rootView.findViewById(R.id.studyVideoTaici);
        // 上-2
        haveVideoLayout = rootView.findViewById(R.id.haveVideoLay);
        // 下
        videoCardView = rootView.findViewById(R.id.mCardView);
        emptyAboutLayout = rootView.findViewById(R.id.isEmptyAbout);
        relateWordsLayout = rootView.findViewById(R.id.mFlexboxLayout);
        toExamButton = rootView.findViewById(R.id.toExam);
        toExamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FastClickGuard drops rapid repeated taps, so the step switch is not triggered
                // twice.
                if(FastClickGuard.isFastClick()){return;}
                studyMemory.switchStep(StudyWordMemory.STEP_STUDY_TYPE, params);
            }
        });
    }
    // 填入播放授权
    private void setVideoAuth(String videoId, String playAuth) {
        // Called only from loadPlayAuth's success path, which pairs the id that was requested with
        // the auth returned for it.
        VidAuth vidAuth = new VidAuth();
        vidAuth.setVid(videoId);
        vidAuth.setPlayAuth(playAuth);
        videoPlayer.setAuthInfo(vidAuth);
    }
    // 内部。无视频显示单词信息
    private void showNoVideo(Map<String, Object> wordData){
        noVideoLayout.setVisibility(View.VISIBLE);
        haveVideoLayout.setVisibility(View.GONE);
        // The card is sized to the screen width with a 912:608 ratio; for a 1080 px wide screen
        // that is 1080 × 608 / 912 = 720 px high.
        noVideoLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ScreenUtils.getWidth(context),
                ScreenUtils.getWidth(context)*608/912));
        if(wordData!=null) {
            wordText.setText("" + String.valueOf(wordData.get("wname")));
            phoneticText.setText("" + wordData.get("enPhonetic"));
            translationText.setText("" + wordData.get("translation"));
            String[] methodLines;
            String method = "" + wordData.get("method");
            // The split is only on "\r\n", so text separated by a bare "\n" stays one line and
            // ends up entirely in the sentence view.
            if (!TextUtils2.isBlank(method)) {
                //方法按回车换行符分割
                methodLines = method.split("\\r\\n");
                //临时字符串
                String methodStr = "";
                String sentenceStr = "";
                //遍历分割结果
                for (int ii = 0; ii < methodLines.length; ii++) {
                    //逐行拼接，最后一行作为台词
                    if (ii < methodLines.length - 1) {
                        methodStr += methodLines[ii] + "\n" ;
                    } else {
                        sentenceStr = methodLines[ii];
                    }
                }
                // methodText gets every line except the last, each followed by "\n", and
                // sentenceText gets the last line. Example: "a\r\nb\r\nc" gives method "a\nb\n"
                // and sentence "c". A single line gives an empty method and that line as the
                // sentence.
                methodText.setText(methodStr);
                sentenceText.setText(sentenceStr);
            }
        }
    }
    // 内部。加载相关词
    private void showRelateWords(){
        // Reads from the field wordData, not from the word being played. After a related word is
        // loaded, the chips therefore still belong to the current task's word.
        String relateWord = wordData.get("relateWord") == null ? "" : wordData.get("relateWord")+"";
        //如果存在相关词
        if(!TextUtils2.isBlank(relateWord)){
            relateWordsLayout.setVisibility(View.VISIBLE);
            emptyAboutLayout.setVisibility(View.GONE);
            // Old chips are cleared first, so a repeated call does not add them twice.
            relateWordsLayout.removeAllViews();
            // 组装成 wordId + ':' + wname
            relateWord += ","+wordData.get("wordId")+":"+wordData.get("wname");
            // Entries are "id:name" pairs separated by commas, and the current word's own entry is
            // appended last. Example: "12:apple,15:apply" with current word 10/app yields three
            // chips: apple, apply, app. Each entry needs a colon, since the label is taken from
            // split(":")[1].
            String[] relateWords = relateWord.split(",");
            //逐词初始化并绑定
            for (int ii = 0; ii < relateWords.length; ii++) {
                final String entry=relateWords[ii];
                TextView tw=new TextView(context);
                String wname = entry.split(":")[1];
                tw.setText(wname);
                tw.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
                tw.setTextColor(getResources().getColor(R.color.white));
                int vertical_padding= StatusBarUtil.dp2px(context,5f);
                int horizontal_padding= StatusBarUtil.dp2px(context,10f);
                tw.setPadding(horizontal_padding,vertical_padding,horizontal_padding,vertical_padding);
                //单词背景框
                tw.setBackgroundResource(R.drawable.bg_btn_orange_corner);
                //设置左右边距
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                // Both side margins reuse the 5 dp vertical padding value.
                lp.rightMargin=vertical_padding; lp.leftMargin=vertical_padding;
                lp.topMargin=0; lp.bottomMargin=0;
                tw.setLayoutParams(lp);
                //绑定单击事件
                tw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chip's id is compared as text with the current word's id. A match
                        // replays the current word from wordData without a request, and any other
                        // id is fetched through loadWordDetail.
                        String wid = String.valueOf(wordData.get("wordId"));
                        String cid = entry.split(":")[0];
                        if(wid.equals(cid)){
                            playWordVideo(wordData);
                        }else{
                            loadWordDetail(entry.split(":")[0]);
                        }
                    }
                });
                //将单词添加到FlexboxLayout中
                relateWordsLayout.addView(tw);
            }
        }else{
            relateWordsLayout.setVisibility(View.GONE);
            emptyAboutLayout.setVisibility(View.VISIBLE);
        }
    }
    // 加载并播放视频
    private void playWordVideo(Map<String, Object> wordDetail){
        // 判断播放类型
        int playVideoType = (int) params.get("playVideoType");	//0=单词视频;1=拼写视频;2=快速拼写视频
        if(playVideoType==2){
            videoCardView.setVisibility(View.INVISIBLE);
            String quickSpellVideoId = wordDetail.get("quickSpellVideoId")+"";
            //加载播放组件
            loadPlayAuth(quickSpellVideoId);
        }
        if(playVideoType==1){
            videoCardView.setVisibility(View.INVISIBLE);
            String spellVideoId = wordDetail.get("spellVideoId")+"";
            //加载播放组件
            loadPlayAuth(spellVideoId);
        }
        if(playVideoType==0) {
            if (videoPlayer != null){
                // Stops the current playback before the next word's source is chosen.
                videoPlayer.onStop();
            }
            // A missing videoId becomes an empty string, so it counts as blank and selects the
            // text card.
            String videoId = wordDetail.get("videoId") == null ? "" : "" + wordDetail.get("videoId");
            //判断视频是否存在
            if(TextUtils2.isBlank(videoId)){
                //显示无视频的单词卡片
                showNoVideo(wordDetail);
            }else{
                //显示播放器
                noVideoLayout.setVisibility(View.GONE);
                haveVideoLayout.setVisibility(View.VISIBLE);
                //播放视频
                loadPlayAuth(videoId);
            }
            //显示相关词
            showRelateWords();
        }
    }
    // 初始化记忆追踪相关数据
    private void startStudyTimer(){
        // Without a current task nothing starts: no title, no progress, no timer. onDestroy then
        // reports the initial value of 1.
        if(wordData!=null) {
            //设置标题内容
            studyMemory.setReportTitle(wordData);
            //顶部进度条
            studyMemory.setStudyProgress(rootView);
            //启动学习计时器
            handler.postDelayed(timerTask, 1000);
        }
    }
    //旋转后调整视图
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the player size and fullscreen state for the new orientation.
        adjustForOrientation();
    }
    // 入口
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_word_memory_video_study_v4, null);
        // Order matters. initData supplies studyMemory, wordData and params, and initViews finds
        // the layouts that playWordVideo writes to. startStudyTimer needs both of those, and
        // initVideoPlayer must set the player field before playWordVideo starts an auth request
        // whose callback uses it.
        initData();
        initViews();
        startStudyTimer();
        initVideoPlayer();
        playWordVideo(wordData);
        return rootView;
    }
    // 用户退出或切屏后操作
    @Override
    public void onDestroy() {
        // 记录学习时间
        studyMemory.addStudyTime(elapsedSeconds);
        // 停止计时器
        if (handler != null) {
            // The time is reported before the callbacks are removed. Removing them keeps a pending
            // timerTask from running after the fragment is gone.
            handler.removeCallbacks(timerTask);
        }
        // 析构掉播放控制插件
        if (videoPlayer != null) {
            videoPlayer.onDestroy();
            // Nulling the field makes onStop, onResume and adjustForOrientation skip the player
            // from here on.
            videoPlayer = null;
        }
        super.onDestroy();
    }

    // 重显后操作
    @Override
    public void onResume() {
        //旋转后调整视图
        super.onResume();
        adjustForOrientation();
        if (videoPlayer != null) {
            // Auto-play is turned back on here because onStop turns it off.
            videoPlayer.setAutoPlay(true);
            videoPlayer.onResume();
        }
    }

    // 停止后操作
    @Override
    public void onStop() {
        super.onStop();
        if (videoPlayer != null) {
            videoPlayer.setAutoPlay(false);
            videoPlayer.onStop();
        }
    }
    //判断设备
    protected boolean isBlacklistedDevice() {
        // Matches on Build.DEVICE alone, except for two entries that also require the given
        // manufacturer. A true result keeps landscape mode from applying the fullscreen flags.
        return "mx5".equalsIgnoreCase(android.os.Build.DEVICE)
                || "Redmi Note2".equalsIgnoreCase(android.os.Build.DEVICE)
                || "Z00A_1".equalsIgnoreCase(android.os.Build.DEVICE)
                || "hwH60-L02".equalsIgnoreCase(android.os.Build.DEVICE)
                || "hermes".equalsIgnoreCase(android.os.Build.DEVICE)
                || ("V4".equalsIgnoreCase(android.os.Build.DEVICE) && "Meitu"
                .equalsIgnoreCase(android.os.Build.MANUFACTURER))
                || ("m1metal".equalsIgnoreCase(android.os.Build.DEVICE) && "Meizu"
                .equalsIgnoreCase(android.os.Build.MANUFACTURER));
    }
}
