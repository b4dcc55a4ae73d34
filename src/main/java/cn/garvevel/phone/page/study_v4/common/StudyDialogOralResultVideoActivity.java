/*
 * Plays the word videos attached to one phonetic symbol in an Aliyun VOD player. onCreate reads
 * the serialized videoInfo map from the intent, titles the toolbar from its "pname", configures
 * the player, then builds two tabs. Each tab selection runs playSelectedVideo, which picks
 * realVideoId or animateVideoId, fetches a play auth from the server through loadPlayAuth, and
 * hands it to the player in applyPlayAuth. Orientation changes and onResume resize the player, and
 * the lifecycle callbacks forward to it. onDestroy nulls playerView, which the other callbacks
 * check before touching it.
 */
package cn.garvevel.phone.page.study_v4.common;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.TabUtils;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.aliyun.player.alivcplayerexpand.theme.Theme;
import com.aliyun.player.alivcplayerexpand.util.ScreenUtils;
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView;
import com.aliyun.player.source.VidAuth;
import com.google.android.material.tabs.TabLayout;

import java.util.Map;

/**
 * 播放音标附带的单词视频
 */
public class StudyDialogOralResultVideoActivity extends BaseActivity {

    private Map<String, Object> videoInfo;
    private AliyunVodPlayerView playerView;////视频播放区域
    private TabLayout tabLayout;//视频切换区

    private Toolbar toolbar;
    private TextView titleView;

    /**
     * Posts the id to common/playAuth with caching off, tagged with this activity. Only response
     * code "0" leads to playback, by passing the returned auth string on with the same id. Any
     * other code shows the server message as a toast. Transport failures go to handleRequestError
     * with no load layout.
     */
    private void loadPlayAuth(final String videoId) {
        com.lzy.okgo.OkGo.<Resp<String>>post(ApiEndpoints.buildApiUrl("common/playAuth")).tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE).params("videoId", videoId).execute(new DialogCallback<Resp<String>>(StudyDialogOralResultVideoActivity.this) {
            //请求成功
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<String>> response) {
                Resp<String> nodata = response.body();
                String code = nodata.getCode();
                if ("0".equals(code)) {
                    String playAuth = nodata.getData();
                    applyPlayAuth(videoId, playAuth);
                } else {
                    ToastUtils.showShortToast(context, nodata.getMsg());
                }
            }

            //请求失败
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<String>> response) {
                handleRequestError(null, response);
            }
        });
    }

    private void loadVideoInfo() {
        Intent intent = getIntent();
        // Unchecked cast: the extra must be a Serializable map. StudyDialogOralWordResultActivity
        // puts the phonetic map here under this same key. initToolbar and initTabs read this
        // field, so this must run before them.
        videoInfo = (Map<String, Object>) intent.getSerializableExtra("videoInfo");
    }


    /**
     * 初始化播放器
     * 设置播放器皮肤
     */
    private void initPlayer() {
        playerView = findViewById(R.id.mAliyunVodPlayerView);
        //保持屏幕敞亮
        playerView.setKeepScreenOn(true);
        playerView.setTheme(Theme.Blue);
        //自动播放
        playerView.setAutoPlay(true);
        playerView.setTitleBarCanShow(false);

        // 开启日志
        playerView.enableNativeLog();
        // 开启网络状态监听
        playerView.startNetWatch();
    }

    /**
     * 标题栏
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = findViewById(R.id.title);
        // String concatenation turns a missing "pname" into the text "null" rather than throwing.
        titleView.setText("音标：" + videoInfo.get("pname"));
    }

    private void playSelectedVideo(int index) {
        // Pauses the current video first, so switching tabs never leaves two streams playing.
        if (playerView != null && playerView.isPlaying()) playerView.pause();
        String video = "";
        switch (index) {
            case 0://真人发音的单词视频
                // Appending "" turns a missing key into the 4-character text "null", which then
                // fails the length check below.
                video = videoInfo.get("realVideoId") + "";
                break;
            case 1://动画发音的单词视频
                video = videoInfo.get("animateVideoId") + "";
                break;
        }
        // A request is made only for a non-blank 32-character id. Any other value, or an index
        // other than 0 or 1 (which leaves ""), loads nothing and the paused video stays paused.
        if (!TextUtils2.isBlank(video) && video.length() == 32) {
            loadPlayAuth(video);
        }
    }

    private void applyPlayAuth(String videoId, String playAuth) {
        //表示直接传入 VidAuth。
        VidAuth vidAuth = new VidAuth();
        //videoId为视频id
        vidAuth.setVid(videoId);
        vidAuth.setPlayAuth(playAuth);
        // No explicit start call follows, because autoplay is switched on in initPlayer and again
        // in onResume.
        playerView.setAuthInfo(vidAuth);
    }

    private void initTabs() {
        // The null check makes the tabs and the listener be created only on the first call.
        if (tabLayout == null) {
            tabLayout = findViewById(R.id.mTabLayout);
            final String[] tabs = new String[]{"真人视频", "动画视频"};
            for (String tab : tabs) {
                TabLayout.Tab h1 = tabLayout.newTab();
                h1.setText(tab);
                tabLayout.addTab(h1);
            }
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // The selected tab gets a custom view and onTabUnselected clears it, so only
                    // the selected tab is styled.
                    tab.setCustomView(TabUtils.createTabView(StudyDialogOralResultVideoActivity.this, tab, R.color.text_black));
                    switch (tabLayout.getSelectedTabPosition()) {
                        case 0:
                            playSelectedVideo(0);
                            break;
                        case 1:
                            playSelectedVideo(1);
                            break;
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    tab.setCustomView(null);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }

        // TabLayout selects the first tab added to an empty layout, and that happens before the
        // listener is attached, so onTabSelected never fires for it. Its styling and first
        // playback are therefore done here by hand.
        TabLayout.Tab h1 = tabLayout.getTabAt(0);//默认选中第一个
        h1.setCustomView(TabUtils.createTabView(this, h1, R.color.text_black));
        //默认播放第一个视频
        playSelectedVideo(0);
    }

    private void updateLayoutForOrientation() {
        // playerView is null after onDestroy, and this also runs from onResume and
        // onConfigurationChanged.
        if (playerView == null) return;
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            toolbar.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            //竖屏时播放器按16:9显示
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playerView.getLayoutParams();
            // Gives a 16:9 box. For example, a 1080 px screen width gives 1080 * 1080 / 1920 = 607
            // px of height, using integer division.
            layoutParams.height = ScreenUtils.getWidth(this) * 1080 / 1920;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toolbar.setVisibility(View.GONE);
            //兼容旧设备的设置
            if (!isLegacyDevice()) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
            //横屏时播放器铺满全屏
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playerView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutForOrientation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_dialog_oral_other_result_video_v4);
        loadVideoInfo();
        initToolbar();
        initPlayer();
        initTabs();
    }

    //判断是否是特定的旧设备。
    protected boolean isLegacyDevice() {
        String model = Build.DEVICE;
        if ("mx5".equalsIgnoreCase(model)
                || "Redmi Note2".equalsIgnoreCase(model)
                || "Z00A_1".equalsIgnoreCase(model)
                || "hwH60-L02".equalsIgnoreCase(model)
                || "hermes".equalsIgnoreCase(model)
                || "V4".equalsIgnoreCase(model) && "Meitu".equalsIgnoreCase(Build.MANUFACTURER)
                || "m1metal".equalsIgnoreCase(model) && "Meizu".equalsIgnoreCase(Build.MANUFACTURER)) {
            return true;

        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Also releases the shared AudioPlayer instance before the video player is destroyed.
        AudioPlayer.getInstance().release();
        if (playerView != null) {
            playerView.onDestroy();
            playerView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (playerView != null) {
            boolean handler = playerView.onKeyDown(keyCode, event);
            // The activity's own key handling runs only when the player's onKeyDown returns true.
            // A false result is returned straight away and skips super.
            if (!handler) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLayoutForOrientation();
        if (playerView != null) {
            // Paired with onStop, which turns autoplay off so that the player does not start while
            // the activity is not visible.
            playerView.setAutoPlay(true);
            playerView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playerView != null) {
            playerView.setAutoPlay(false);
            playerView.onStop();
        }
    }
}
