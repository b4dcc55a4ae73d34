/*
 * Shows the finished-study screen for one word in today's review flow. Depending on the
 * "playVideoType" argument, it either fetches a play auth for a spell, quick-spell or main video
 * and hands it to the VOD player, or, for type 0 with no video, lays out the word text and memory
 * method, followed by related words as tappable chips. onCreateView sets it up in order: initData
 * reads the host's current task map and the "paramsMap" bundle, initViews binds views, startTimer
 * begins counting seconds, initPlayer configures the player, and showWord renders. The host
 * activity, cast to StudyWordTodayMemory, is the shared state that receives toolbar visibility,
 * progress, total time and step switches. Lifecycle callbacks pause, resume, resize and destroy
 * the player.
 */
package cn.garvevel.phone.page.study_v4.word.review.today;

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

public class FinishFragment extends BaseFragment {

    public static final String KEY_TRANSLATE_TIMES = "studyVideoTranslateTimes";

    private TextView wordText;

    private FlexboxLayout relateWordLayout;

    private TextView taiciText;

    private TextView phoneticText;

    private TextView translationText;

    private TextView methodText;

    private LinearLayout haveVideoLayout;

    private LinearLayout noVideoLayout;

    private Button examButton;

    private CardView cardView;

    private LinearLayout emptyLayout;

    private AliyunVodPlayerView videoView;

    private View rootView;

    /**
     * Host activity cast in initData; toolbar, progress, total-time and step calls all go through
     * it, so the fragment must sit in a StudyWordTodayMemory.
     */
    private StudyWordTodayMemory studyMemory;

    /**
     * Current task's word map taken from the host; showRelateWords and the chip clicks always read
     * this field, even after showWord was given another word.
     */
    private Map<String, Object> wordData = null;
    /**
     * Filled from the "paramsMap" bundle entry; stays null without a bundle, and showWord needs it
     * non-null.
     */
    private Map<String, Object> arguments = null;

    /**
     * Seconds spent on this screen, starting at 1 and raised by timerTask; onDestroy adds the
     * value to the host's total time.
     */
    private int elapsedSeconds = 1;

    /**
     * Reposts itself once a second through handler until the count reaches 601; starting from 1,
     * after 600 ticks the value is 601 and no further post is made, so recorded time tops out at
     * about ten minutes.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // The count is raised before the test, so the run that lifts it to 601 is the first
            // that does not repost.
            elapsedSeconds++;

            if(elapsedSeconds<601) {
                handler.postDelayed(timerTask, 1000L); // 每秒执行一次
            } else {
                handler.removeCallbacks(timerTask);
            }
        }
    };

    /**
     * Bound to the looper of the thread that constructs the fragment, so timerTask runs there;
     * onDestroy removes pending runs from it.
     */
    Handler handler = new Handler();

    /**
     * Posts wordId to findWord without caching, tagged with this fragment; on code "0" with
     * non-null data it renders that word through showWord, otherwise it toasts the server message.
     * Related-word chips call it for words other than the current one.
     */
    private void loadWord(String wordId) {
        ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyWordShorthand/findWord"))
                .tag(this)).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)).params("wordId", wordId))
                .execute(new DialogCallback<Resp<Map<String, Object>>>(activity) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                // Failures go to the shared BaseFragment error handler with a null first argument.
                FinishFragment.this.handleRequestError(null, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                // Codes compare as strings; any code other than "0" counts as failure, while a
                // success carrying null data is ignored without feedback.
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    if (data != null) {
                        FinishFragment.this.showWord(data);
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }

    // 根据屏幕方向调整播放器尺寸与全屏状态
    private void updateVideoLayout() {
        // Does nothing once onDestroy has cleared the player.
        if (videoView != null) {
            // Reads the current resources rather than a passed Configuration, so onResume and
            // onConfigurationChanged share one path.
            int orientation = getResources().getConfiguration().orientation;
            // FLAG_FULLSCREEN is cleared here so the status bar comes back.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                studyMemory.setToolbarVisible(true);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoView.getLayoutParams();
                // Keeps a 1920:1080 ratio from screen width: a 1080 px wide screen gives
                // 1080*1080/1920 = 607 px, the integer division dropping the .5.
                layoutParams.height = ScreenUtils.getWidth(activity) * 1080 / 1920;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape the host hides its toolbar and the player fills its parent;
                // fullscreen and immersive flags are applied only when isStrangePhone returns
                // false.
                studyMemory.setToolbarVisible(false);
                if (!isStrangePhone()) {
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    // These flags hide the status and navigation bars in sticky immersive mode.
                    videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
                // Both branches cast to LinearLayout params and change them in place, so the
                // player's parent must be a LinearLayout or the cast throws.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoView.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    /**
     * Posts videoId to common/playAuth without caching; on code "0" the returned auth string and
     * the same videoId go to setVideoSource, with autoplay already enabled by initPlayer.
     */
    private void requestPlayAuth(String videoId) {
        ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("common/playAuth")).tag(this))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)).params("videoId", videoId)).execute(new DialogCallback<Resp<String>>(activity) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<String>> response) {
                FinishFragment.this.handleRequestError(null, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<String>> response) {
                Resp<String> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    FinishFragment.this.setVideoSource(videoId, resp.getData());
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }

    /**
     * Binds the player view, keeps the screen on while it is shown, sets the blue theme, autoplay
     * and a hidden title bar, and starts native logging and network watching. onCreateView runs it
     * before showWord so the type 0 branch finds a player to stop.
     */
    private void initPlayer() {
        (videoView = (AliyunVodPlayerView) rootView.findViewById(R.id.video_view)).setKeepScreenOn(true);
        videoView.setTheme(Theme.Blue);
        videoView.setAutoPlay(true);
        videoView.setTitleBarCanShow(false);
        videoView.enableNativeLog();
        videoView.startNetWatch();
    }

    private void initData() {
        // The cast throws ClassCastException under any other host activity; the same cast fills
        // studyMemory, which the later methods depend on.
        wordData = (studyMemory = (StudyWordTodayMemory) activity).currentTaskMap;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Raw unchecked cast; a bundle without "paramsMap" leaves arguments null.
            arguments = (Map) bundle.getSerializable("paramsMap");
        }
    }

    private void initViews() {
        noVideoLayout = (LinearLayout) rootView.findViewById(R.id.noVideoLay);
        wordText = (TextView) rootView.findViewById(R.id.studyVideoWord);
        phoneticText = (TextView) rootView.findViewById(R.id.studyVideoEnPhonetic);
        translationText = (TextView) rootView.findViewById(R.id.studyVideoTranslation);
        methodText = (TextView) rootView.findViewById(R.id.studyVideoMethod);
        taiciText = (TextView) rootView.findViewById(R.id.studyVideoTaici);
        haveVideoLayout = (LinearLayout) rootView.findViewById(R.id.haveVideoLay);
        cardView = (CardView) rootView.findViewById(R.id.mCardView);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.isEmptyAbout);
        relateWordLayout = (FlexboxLayout) rootView.findViewById(R.id.mFlexboxLayout);
        (examButton = (Button) rootView.findViewById(R.id.toExam)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FastClickGuard drops rapid repeat taps; otherwise the host moves to
                // STEP_FULL_ABILITY with the same arguments map.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                FinishFragment.this.studyMemory.switchStep(StudyWordTodayMemory.STEP_FULL_ABILITY, FinishFragment.this.arguments);
            }
        });
    }

    /**
     * Wraps the video id and auth string in a VidAuth and passes it to the player.
     */
    private void setVideoSource(String videoId, String playAuth) {
        VidAuth auth = new VidAuth();
        auth.setVid(videoId);
        auth.setPlayAuth(playAuth);
        videoView.setAuthInfo(auth);
    }

    /**
     * Shows the text-only layout and hides the video one, replacing its params with FrameLayout
     * params sized at 912:608 from screen width, so a 1080 px screen gives 1080*608/912 = 720 px
     * of height.
     */
    private void showNoVideo(Map<String, Object> wordData) {
        LinearLayout noVideoLayout = this.noVideoLayout;
        int i = 0;
        noVideoLayout.setVisibility(View.VISIBLE);
        haveVideoLayout.setVisibility(View.GONE);
        this.noVideoLayout.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtils.getWidth(activity),
                ScreenUtils.getWidth(activity) * 608 / 912));
        if (wordData != null) {
            TextView wordText = this.wordText;
            // Values are joined with "" or passed through String.valueOf, so a missing key is
            // shown as the text "null".
            String name = String.valueOf(wordData.get("wname"));
            String methodLines = "";
            wordText.setText("" + name);
            phoneticText.setText("" + wordData.get("enPhonetic"));
            translationText.setText("" + wordData.get("translation"));
            String method = "" + wordData.get("method");
            if (!TextUtils2.isEmpty(method)) {
                // 最后一行作为台词，其余行作为记忆方法
                String[] lines = method.split("\\r\\n");
                String taici = "";
                for (; i < lines.length; i++) {
                    if (i < lines.length - 1) {
                        methodLines = methodLines + lines[i] + "\n";
                    } else {
                        taici = lines[i];
                    }
                }
                methodText.setText(methodLines);
                taiciText.setText(taici);
            }
        }
    }

    private void showRelateWords() {
        // A missing or empty relateWord hides the chip row and shows the empty layout instead.
        String relateWord = wordData.get("relateWord") == null ? "" : "" + wordData.get("relateWord");
        if (!TextUtils2.isEmpty(relateWord)) {
            relateWordLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            relateWordLayout.removeAllViews();
            // 每项格式为 "wordId:wname"，末尾追加当前单词
            String[] items = (relateWord + "," + wordData.get("wordId") + ":" + wordData.get("wname")).split(",");
            for (int i = 0; i < items.length; i++) {
                String item = items[i];
                TextView view = new TextView(activity);
                view.setText(item.split(":")[1]);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                view.setTextColor(getResources().getColor(R.color.white));
                // 10 dp horizontal and 5 dp vertical padding; the 5 dp value is reused for the
                // left and right margins.
                int smallPadding = StatusBarUtil.dp2px(activity, 5.0F);
                int largePadding = StatusBarUtil.dp2px(activity, 10.0F);
                view.setPadding(largePadding, smallPadding, largePadding, smallPadding);
                view.setBackgroundResource(R.drawable.bg_btn_orange_corner);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.rightMargin = smallPadding;
                params.leftMargin = smallPadding;
                params.topMargin = 0;
                params.bottomMargin = 0;
                view.setLayoutParams(params);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A chip whose id equals the current wordData's wordId redraws from the
                        // cached map; any other id triggers a network load through loadWord.
                        if (String.valueOf(FinishFragment.this.wordData.get("wordId")).equals(item.split(":")[0])) {
                            FinishFragment fragment = FinishFragment.this;
                            fragment.showWord(fragment.wordData);
                        } else {
                            FinishFragment.this.loadWord(item.split(":")[0]);
                        }
                    }
                });
                relateWordLayout.addView(view);
            }
        } else {
            relateWordLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The parameter supplies the video ids and the no-video word text. The related-word chips are
     * always built from the wordData field. arguments must hold an Integer under "playVideoType",
     * or unboxing throws.
     */
    private void showWord(Map<String, Object> wordData) {
        // Type 2 requests the quick-spell video and type 1 the spell video, both hiding the card;
        // only type 0 stops current playback, handles a missing video and builds related-word
        // chips, and other values change nothing.
        int intValue = (Integer) arguments.get("playVideoType");
        if (intValue == 2) {
            cardView.setVisibility(View.INVISIBLE);
            requestPlayAuth("" + wordData.get("quickSpellVideoId"));
        }
        if (intValue == 1) {
            cardView.setVisibility(View.INVISIBLE);
            requestPlayAuth("" + wordData.get("spellVideoId"));
        }
        if (intValue == 0) {
            AliyunVodPlayerView player = this.videoView;
            if (player != null) {
                player.onStop();
            }
            // A null or empty videoId selects the text-only layout instead of requesting a play
            // auth.
            String videoId = wordData.get("videoId") == null ? "" : "" + wordData.get("videoId");
            if (TextUtils2.isEmpty(videoId)) {
                showNoVideo(wordData);
            } else {
                noVideoLayout.setVisibility(View.GONE);
                haveVideoLayout.setVisibility(View.VISIBLE);
                requestPlayAuth(videoId);
            }
            showRelateWords();
        }
    }

    /**
     * Runs only when the host supplied a current task; it hands the root view to the host for
     * progress display and schedules the first tick one second out.
     */
    private void startTimer() {
        if (wordData != null) {
            studyMemory.setStudyProgress(rootView);
            handler.postDelayed(timerTask, 1000L);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies toolbar visibility, window flags and player size for the new orientation.
        updateVideoLayout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Steps run in a fixed order: data before views, views before the timer, and the player
        // before showWord renders.
        rootView = inflater.inflate(R.layout.study_word_today_memory_video_study_v4, null);
        initData();
        initViews();
        startTimer();
        initPlayer();
        showWord(wordData);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Time is recorded first, then pending ticks are removed so the count stops changing.
        studyMemory.addTotalTime(elapsedSeconds);
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacks(timerTask);
        }
        AliyunVodPlayerView player = this.videoView;
        if (player != null) {
            player.onDestroy();
            // Clearing the field makes later updateVideoLayout, onResume, onStop and showWord
            // calls skip player work.
            this.videoView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVideoLayout();
        AliyunVodPlayerView player = this.videoView;
        if (player != null) {
            // Autoplay is switched back on here after onStop turned it off.
            player.setAutoPlay(true);
            this.videoView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AliyunVodPlayerView player = this.videoView;
        if (player != null) {
            // Autoplay is turned off while stopped and restored in onResume.
            player.setAutoPlay(false);
            this.videoView.onStop();
        }
    }

    // 这些设备横屏时不设置全屏标志
    protected boolean isStrangePhone() {
        // Matches Build.DEVICE case-insensitively against a fixed list; two entries also require a
        // matching Build.MANUFACTURER.
        String device = Build.DEVICE;
        return "mx5".equalsIgnoreCase(device) || "Redmi Note2".equalsIgnoreCase(device) || "Z00A_1".equalsIgnoreCase(device)
                || "hwH60-L02".equalsIgnoreCase(device) || "hermes".equalsIgnoreCase(device)
                || "V4".equalsIgnoreCase(device) && "Meitu".equalsIgnoreCase(Build.MANUFACTURER)
                || "m1metal".equalsIgnoreCase(device) && "Meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

}
