/*
 * Plays one video for a grammar tag with the Aliyun VOD player, using the name and video id passed
 * in the "dataMap" intent extra. onCreate sets up the toolbar and the title, configures the
 * player, and then requests a play-auth token for the video id. On success, the token and vid are
 * handed to the player, and a one-second tick counter starts. Rotation, resume and window-focus
 * changes all call updateLayoutForOrientation, which switches between a 16:9 portrait view and a
 * full-screen landscape view. Lifecycle callbacks forward to the player, and onDestroy releases it
 * and cancels the timer.
 */
package cn.garvevel.phone.page.examError_v4;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.util.Map;

/**
 * 语法标签关联视频播放页面（竖屏/横屏全屏切换）
 */
public class ExamErrorGrammarTagVideoActivity extends BaseActivity {

    private Toolbar toolbar;

    private AliyunVodPlayerView player;

    private TextView nameView;
    /**
     * Read from the "threeName" key for the title and from "videoId" for the auth request.
     */
    private Map<String, Object> dataMap;

    /**
     * Starts at 1 and is incremented by tickRunnable once per second after playback auth succeeds.
     */
    private int elapsedSeconds = 1;
    Handler handler = new Handler();  //创建消息处理器对象
    //每秒计时一次，最多计到600秒
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            // Example: when the counter reaches 600, the runnable schedules itself again; on the
            // next run it reaches 601 and stops rescheduling.
            if (elapsedSeconds <= 600) {
                handler.postDelayed(tickRunnable, 1000);
            } else {
                handler.removeCallbacks(tickRunnable);  //移除计时器任务
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_error_grammar_tag_video_v4);
        // An unchecked cast that needs the extra to be present; initView and loadPlayAuth both
        // read from this map.
        dataMap = (Map<String, Object>) this.getIntent().getSerializableExtra("dataMap");
        setupToolbar();
        initView();
        // The player must exist before loadPlayAuth, because a successful response calls
        // applyPlayAuth, which uses it.
        setupPlayer();
        loadPlayAuth();
    }

    /**
     * 设置沉浸式状态栏和标题栏
     */
    private void setupToolbar() {
        // 状态栏和ActionBar
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });

        // Runs after the fake status bar is set up and sets a white bar with dark icons.
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private void initView(){
        //语法名称
        nameView = findViewById(R.id.grammarName);
        // String concatenation turns a missing key into the text "null" instead of throwing.
        nameView.setText(""+dataMap.get("threeName"));
    }

    /**
     * 加载播放凭证
     */
    private void loadPlayAuth() {
        // Converted the same way; the same vid is reused when the token arrives, so the source and
        // the token match.
        final String vid = ""+dataMap.get("videoId");
        com.lzy.okgo.request.PostRequest httpRequest = com.lzy.okgo.OkGo
                .post(ApiEndpoints.buildApiUrl("common/playAuth"))
                .tag(ExamErrorGrammarTagVideoActivity.this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("videoId", vid);

        httpRequest.execute(new DialogCallback<Resp<String>>(ExamErrorGrammarTagVideoActivity.this) {
            @Override
            public void onError(Response<Resp<String>> response) {
                // Failures go to the shared handler inherited from BaseActivity.
                handleRequestError(null, response);
            }
            @Override
            public void onSuccess(Response<Resp<String>> response) {
                Resp<String> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    applyPlayAuth(vid, resp.getData());
                    //开始计时
                    handler.postDelayed(tickRunnable, 1000);
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }

    /**
     * 初始化播放器
     */
    private void setupPlayer() {
        //创建播放器对象
        player = (AliyunVodPlayerView) findViewById(R.id.video_view);
        //保持屏幕敞亮
        player.setKeepScreenOn(true);
        player.setTheme(Theme.Blue);
        // onResume turns auto-play on again and onStop turns it off, keeping this flag in step
        // with visibility.
        player.setAutoPlay(true);
        player.setTitleBarCanShow(false);
        player.enableNativeLog();
        player.startNetWatch();
    }

    /**
     * 设置播放凭证
     */
    private void applyPlayAuth(String vid, String playAuth) {
        // 设置播放源
        VidAuth vidAuth = new VidAuth();
        vidAuth.setVid(vid);
        vidAuth.setPlayAuth(playAuth);
        // The player receives the vid and the token together as one VidAuth source.
        player.setAuthInfo(vidAuth);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the portrait or landscape layout after a rotation.
        updateLayoutForOrientation();
    }

    @Override
    public void onDestroy() {
        // 销毁播放器
        if (player != null) {
            player.onDestroy();
            // Nulling the field makes onKeyDown, onResume, onStop and updateLayoutForOrientation
            // skip the player after it is destroyed.
            player = null;
        }
        if (handler!=null) {
            // Cancels any pending tick, so the runnable does not run after the activity is
            // destroyed.
            handler.removeCallbacks(tickRunnable);  //移除计时器任务
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (player != null) {
            // When the player does not handle the key, false is returned and the activity's
            // default handling is skipped; super runs only when the player returns true.
            boolean handler = player.onKeyDown(keyCode, event);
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

        if (player != null) {
            player.setAutoPlay(true);
            player.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.setAutoPlay(false);
            player.onStop();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Also reapplies the layout on focus changes, so full-screen flags are restored, for
        // example, when the window regains focus.
        updateLayoutForOrientation();
    }

    /**
     * 黑名单限制部分设备的全屏播放
     *
     * @return true 黑名单里的机型
     */
    protected boolean isBlacklistedDevice() {
        // 设备型号
        String myModel = Build.DEVICE;
        // Compares Build.DEVICE case-insensitively. For "V4" and "m1metal" the manufacturer must
        // also match, so a "V4" from another maker is not blocked.
        if ("mx5".equalsIgnoreCase(myModel)) {
            return true;
        }
        if ("Redmi Note2".equalsIgnoreCase(myModel)) {
            return true;
        }
        if ("Z00A_1".equalsIgnoreCase(myModel)) {
            return true;
        }
        if ("hwH60-L02".equalsIgnoreCase(myModel)) {
            return true;
        }
        if ("hermes".equalsIgnoreCase(myModel)) {
            return true;
        }
        if ("V4".equalsIgnoreCase(myModel)) {
            if ("Meitu".equalsIgnoreCase(Build.MANUFACTURER)){
                return true;
            }
        }
        if ("m1metal".equalsIgnoreCase(myModel)) {
            if ("Meizu".equalsIgnoreCase(Build.MANUFACTURER)){
                return true;
            }
        }
        return false;
    }

    /**
     * Shows or hides the fake status bar and the toolbar together.
     */
    public void setStatusBarVisible(boolean visible) {
        if (visible) {
            findViewById(R.id.fake_status_bar).setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.fake_status_bar).setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
        }
    }

    private void updateLayoutForOrientation() {

        // Nothing to lay out once onDestroy has released the player.
        if (player == null) {
            return;
        }
        Configuration config = getResources().getConfiguration();

        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 恢复状态栏
            setStatusBarVisible(true);
            // 退出全屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            int vis = View.SYSTEM_UI_FLAG_VISIBLE;
            player.setSystemUiVisibility(vis);
            //设置视频窗口比例
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) player.getLayoutParams();
            // Multiplying before dividing keeps a 16:9 height in integer math; a width of 1080
            // gives 1080*1080/1920 = 607.
            layoutParams.height = ScreenUtils.getWidth(this) * 1080 / 1920;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 隐藏状态栏
            setStatusBarVisible(false);
            // 全屏
            if (!isBlacklistedDevice()) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Hides the status and navigation bars, and the sticky immersive flag lets them
                // reappear only briefly after a swipe.
                int vis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                player.setSystemUiVisibility(vis);
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) player.getLayoutParams();
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
    }

}
