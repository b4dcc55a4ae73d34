/*
 * Plays one video in an Aliyun VOD player view and reports to the server how many seconds were
 * watched. onCreate reads videoId, studyCourseId and planId, sets up the toolbar and player, and
 * requests a play auth; on success the auth goes to the player and a one-second Handler timer
 * starts incrementing studyDuration. onStop pauses that timer and onResume restarts it only once
 * timerStarted is set, while several callbacks resize the player for portrait or landscape.
 * Leaving through the toolbar or back key posts the count via saveDurationAndExit, which finishes
 * the activity whether the post succeeds or fails.
 */
package cn.garvevel.phone.page.study_v4.word.plan;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.ToastUtils;

import com.aliyun.player.alivcplayerexpand.theme.Theme;
import com.aliyun.player.alivcplayerexpand.util.ScreenUtils;
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView;
import com.aliyun.player.source.VidAuth;

public class StudyWordQuickSpellActivity extends BaseActivity {
    private String videoId;
    private String studyCourseId;
    private String planId;
    private Toolbar toolbar;

    private AliyunVodPlayerView player;

    /**
     * Starts at 1, so after n ticks it holds n + 1; the tick that moves it from 600 to 601 does
     * not repost, so the reported value never exceeds 601.
     */
    private int studyDuration = 1;

    /**
     * Set only after a play auth arrives, so onResume never starts counting before the video can
     * play.
     */
    private boolean timerStarted = false;

    Handler handler = new Handler();
    // counts watched seconds, stops after 600
    Runnable progressTimer = new Runnable() {
        @Override
        public void run() {
            studyDuration++;
            if (studyDuration <= 600) {
                // Each tick schedules the next one, so exactly one pending callback forms the
                // chain.
                handler.postDelayed(progressTimer, 1000L * 1);
            } else {
                handler.removeCallbacks(progressTimer);
            }
        }
    };

    private void requestPlayAuth() {
        com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("common/playAuth"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("videoId", this.videoId)
                .execute(new DialogCallback<Resp<String>>(this) {
                    @Override
                    public void onError(Response<Resp<String>> error) {
                        // No load layout here, so null is passed and only the callback's own
                        // handling applies.
                        handleRequestError(null, error);
                    }

                    @Override
                    public void onSuccess(Response<Resp<String>> response) {
                        Resp<String> rs = response.body();
                        if ("0".equals(rs.getCode())) {
                            applyAuthInfo(videoId, rs.getData());
                            // The flag is set before the first tick is posted so a later onResume
                            // can resume the same chain.
                            timerStarted = true;
                            handler.postDelayed(progressTimer, 1000L * 1);
                        } else {
                            ToastUtils.showShortToast(context, rs.getMsg());
                        }
                    }
                });
    }

    private void initPlayer() {
        player = findViewById(R.id.video_view);
        player.setKeepScreenOn(true);
        player.setTheme(Theme.Blue);
        player.setAutoPlay(true);
        player.setTitleBarCanShow(false);
        player.enableNativeLog();
        // Auto play is enabled here and again in onResume, and turned off in onStop.
        player.startNetWatch();
    }

    private void initStatusBar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDurationAndExit();
            }
        });
        com.jaeger.library.StatusBarUtil.setColor(StudyWordQuickSpellActivity.this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    /**
     * Wraps the video id and the server's play auth string into a VidAuth for the player.
     */
    private void applyAuthInfo(String videoId, String playAuth) {
        VidAuth vidAuth = new VidAuth();
        vidAuth.setVid(videoId);
        vidAuth.setPlayAuth(playAuth);
        player.setAuthInfo(vidAuth);
    }

    /**
     * Portrait shows the toolbar and sizes the player to a 16:9 box, e.g. a screen width of 1080
     * gives 1080 * 1080 / 1920 = 607. Landscape hides the toolbar and fake status bar and lets the
     * player fill the screen, adding fullscreen and immersive flags unless isSpecialDevice
     * matches. The null check matters because onDestroy clears player.
     */
    private void adjustLayoutForOrientation() {
        if (player != null) {
            int orientation = getResources().getConfiguration().orientation;

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setStatusBarVisible(true);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                player.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) player.getLayoutParams();
                layoutParams.height = ScreenUtils.getWidth(this) * 1080 / 1920;
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setStatusBarVisible(false);
                if (!isSpecialDevice()) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    player.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) player.getLayoutParams();
                layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustLayoutForOrientation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_wotd_quick_video_v4);

        this.videoId = getIntent().getStringExtra("videoId");
        this.studyCourseId = getIntent().getStringExtra("studyCourseId");
        this.planId = getIntent().getStringExtra("planId");

        initStatusBar();
        initPlayer();
        requestPlayAuth();
    }

    @Override
    public void onDestroy() {
        // The player is released and cleared before the timer is removed so later callbacks see a
        // null player.
        if (player != null) {
            player.onDestroy();
            player = null;
        }
        if (handler != null) {
            // Drops any pending tick so the timer does not run after the activity is gone.
            handler.removeCallbacks(progressTimer);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (player != null) {
            // When the player reports the key as not handled, the method returns false at once,
            // skipping the back-key save and the default handling.
            boolean handler = player.onKeyDown(keyCode, event);
            if (!handler) {
                return false;
            }
        }
        // Back is consumed and routed through the duration post instead of closing straight away.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveDurationAndExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        adjustLayoutForOrientation();
        if (player != null) {
            player.setAutoPlay(true);
            player.onResume();
        }
        // Removing before posting keeps a single chain if onResume runs while a tick is still
        // pending; once the count passes 600 it is not restarted.
        if (timerStarted && studyDuration <= 600) {
            handler.removeCallbacks(progressTimer);
            handler.postDelayed(progressTimer, 1000L * 1);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops counting while the activity is not visible, so the duration covers on-screen time
        // only.
        handler.removeCallbacks(progressTimer);
        if (player != null) {
            player.setAutoPlay(false);
            player.onStop();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        adjustLayoutForOrientation();
    }

    /**
     * Matches a fixed set of Build.DEVICE names, two of which also require a specific
     * Build.MANUFACTURER; a match only skips the fullscreen and immersive flags in landscape.
     */
    protected boolean isSpecialDevice() {
        if ("mx5".equalsIgnoreCase(Build.DEVICE)) {
            return true;
        } else if ("Redmi Note2".equalsIgnoreCase(Build.DEVICE)) {
            return true;
        } else if ("Z00A_1".equalsIgnoreCase(Build.DEVICE)) {
            return true;
        } else if ("hwH60-L02".equalsIgnoreCase(Build.DEVICE)) {
            return true;
        } else if ("hermes".equalsIgnoreCase(Build.DEVICE)) {
            return true;
        } else if ("V4".equalsIgnoreCase(Build.DEVICE) && "Meitu".equalsIgnoreCase(Build.MANUFACTURER)) {
            return true;
        } else if ("m1metal".equalsIgnoreCase(Build.DEVICE) && "Meizu".equalsIgnoreCase(Build.MANUFACTURER)) {
            return true;
        }
        return false;
    }

    /**
     * The fake status bar view and the toolbar are always shown or hidden together.
     */
    public void setStatusBarVisible(boolean show) {
        if (show) {
            findViewById(R.id.fake_status_bar).setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.fake_status_bar).setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Sends studyCourseId, planId and the current studyDuration; the activity stays open until the
     * response arrives, and both callbacks call finish so a failed post still closes the screen.
     */
    public void saveDurationAndExit() {
        com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyWordShorthand/updateLessonVideoDuration"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("studyCourseId", this.studyCourseId)
                .params("planId", this.planId)
                .params("studyDuration", this.studyDuration)
                .execute(new DialogCallback<Resp<Integer>>(this) {
                    @Override
                    public void onError(Response<Resp<Integer>> error) {
                        finish();
                    }

                    @Override
                    public void onSuccess(Response<Resp<Integer>> response) {
                        finish();
                    }
                });
    }
}
