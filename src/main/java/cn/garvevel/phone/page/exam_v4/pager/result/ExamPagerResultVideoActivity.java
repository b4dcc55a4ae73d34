/*
 * Plays the explanation video for one grammar item. The launching intent supplies the item id, a
 * type code and a label. onCreate wires the toolbar, the loading layout and the player, then
 * loadVideo posts the id to an endpoint chosen by the type code. A reply carrying both a vid and a
 * playAuth is handed to the player as a VidAuth; a missing or blank pair shows the empty state,
 * and failures show the error state, whose retry repeats the request. Rotation, focus changes and
 * resume all rerun updateLayoutForOrientation, which switches between a 16:9 portrait box with
 * bars and a full-screen landscape view without them.
 */
package cn.garvevel.phone.page.exam_v4.pager.result;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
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
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.aliyun.player.alivcplayerexpand.theme.Theme;
import com.aliyun.player.alivcplayerexpand.util.ScreenUtils;
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView;
import com.aliyun.player.source.VidAuth;

import java.util.Map;

public class ExamPagerResultVideoActivity extends BaseActivity {

    /**
     * Type code from the intent: 1, 2 and 4 send loadVideo to the studyMagicGrammar endpoint, and
     * any other value, including the default 0, to studyGrammar.
     */
    private int examPagerType = 0;
    /**
     * Posted as the grammarThreeId parameter; it is 0 when the intent lacks the extra.
     */
    private int grammarThreeId = 0;
    /**
     * Shown in grammarNameView until a successful reply replaces it with the title; null when the
     * intent lacks the extra.
     */
    private String grammarTag;

    private TextView grammarNameView;
    private LoadDataLayout loadDataLayout;
    private AliyunVodPlayerView videoView;
    private Toolbar toolbar;



    /**
     * Must run after readIntentExtras, since it shows grammarTag, and before loadVideo, which
     * drives the loading layout looked up here.
     */
    private void initView()
    {
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                // Repeats the whole request, which first puts the layout back into the LOADING
                // state.
                loadVideo();
            }
        });

        grammarNameView = findViewById(R.id.grammarName);
        grammarNameView.setText(grammarTag);
    }

    /**
     * Maps the reply onto the loading layout. Code "0" with a usable vid and playAuth gives
     * SUCCESS and sets the player source. Code "0" with no data or a blank value gives EMPTY. Any
     * other code toasts the server message and gives ERROR, and transport failures go to
     * handleRequestError.
     */
    private void loadVideo()
    {
        String apiPath="studyGrammar/findGrammarVideo";
        if(this.examPagerType==1 || this.examPagerType==2 || this.examPagerType==4)
        {
            apiPath="studyMagicGrammar/findGrammarVideo";
        }

        // Set before each request, so retries also pass through the loading state.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // NO_CACHE sends every call, retries included, to the network, and tag(this) ties the
        // request to this activity.
        com.lzy.okgo.request.PostRequest req = (com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo
                .post(ApiEndpoints.buildApiUrl(apiPath))
                .tag(this))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        ((com.lzy.okgo.request.PostRequest) req.params("grammarThreeId",grammarThreeId)).execute(new JsonCallback<Resp<Map<String,Object>>>(this){

            @Override
            public void onSuccess(Response<Resp<Map<String,Object>>> response)
            {
                Resp<Map<String, Object>> result = response.body();
                if("0".equals(result.getCode()))
                {
                    Map<String, Object> extMap = result.getData();

                    if(extMap!=null && extMap.size()>0)
                    {
                        // A missing key is turned into an empty string here, not into the text
                        // "null".
                        String vid=extMap.get("vid")==null?"":""+extMap.get("vid");
                        String playAuth=extMap.get("playAuth")==null?"":""+extMap.get("playAuth");

                        // Playback needs both values, so a single blank one is treated the same as
                        // no video.
                        if(TextUtils2.isBlank(vid) || TextUtils2.isBlank(playAuth))
                        {
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            loadDataLayout.setEmptyText("该视频不存在...");
                        }else{
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                            // Replaces the intent's label with the title from the reply.
                            grammarNameView.setText(""+extMap.get("title"));

                            // videoView must already exist here; onCreate runs initVideoPlayer
                            // before loadVideo, so any reply finds it set.
                            applyAuthInfo(vid,playAuth);

                        }

                    }else{
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                        loadDataLayout.setEmptyText("该视频不存在...");
                    }



                }else{
                    ToastUtils.showShortToast(context,result.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }

            @Override
            public void onError(Response<Resp<Map<String,Object>>> response) {
                handleRequestError(loadDataLayout,response);
            }
        });



    }

    /**
     * Missing int extras default to 0, and a missing grammarTag gives null.
     */
    private void readIntentExtras()
    {
        Intent intent =getIntent();
        this.examPagerType = intent.getIntExtra("exam_pager_extra",0);
        this.grammarThreeId= intent.getIntExtra("grammarThreeId",0);
        this.grammarTag=intent.getStringExtra("grammarTag");
    }



    /**
     * Auto-play is turned on here and again in onResume, and onStop turns it off while the
     * activity is in the background.
     */
    private void initVideoPlayer() {
        videoView = (AliyunVodPlayerView) findViewById(R.id.video_view);
        videoView.setKeepScreenOn(true);
        //设置皮肤
        videoView.setTheme(Theme.Blue);
        videoView.setAutoPlay(true);
        videoView.setTitleBarCanShow(false); //不允许显示标题栏
        videoView.enableNativeLog();

        videoView.startNetWatch();
    }



    /**
     * The back arrow finishes the activity. setBarsVisible later shows or hides the same fake
     * status bar and toolbar looked up here.
     */
    private void initToolbar()
    {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExamPagerResultVideoActivity.this.finish();
            }
        });

        com.jaeger.library.StatusBarUtil.setColor(this,getResources().getColor(R.color.white),0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }



    /**
     * Wraps the vid and play credential in a VidAuth and sets it as the player's source.
     */
    private void applyAuthInfo(String vid,String playauth)
    {
        VidAuth mVidAuth=new VidAuth();

        mVidAuth.setVid(vid);
        mVidAuth.setPlayAuth(playauth);

        videoView.setAuthInfo(mVidAuth);
    }




    /**
     * Does nothing before initVideoPlayer sets videoView or after onDestroy clears it.
     * Orientations other than portrait and landscape leave the layout untouched.
     */
    private void updateLayoutForOrientation()
    {
        if (videoView != null)
        {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                setBarsVisible(true);
                //取消全屏显示
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoView.getLayoutParams();
                // Keeps a 16:9 box at full width. The multiplication comes before the integer
                // division, so a 1080-pixel-wide screen gives 1080*1080/1920 = 607.
                params.height = ScreenUtils.getWidth(this)*1080/1920;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;

            }else if (orientation == Configuration.ORIENTATION_LANDSCAPE){

                setBarsVisible(false);

                // Devices matched by isSpecialDevice keep their window and system UI flags and
                // only get the enlarged view and hidden bars.
                if (!isSpecialDevice()) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    // The layout flags let the view draw behind the system bars. Immersive sticky
                    // hides the bars again after a swipe brings them back.
                    videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }



                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoView.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Reapplies the portrait or landscape layout for the new orientation.
        updateLayoutForOrientation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_pager_result_video_v4);

        // Order matters: the extras must be read before initView shows grammarTag and loadVideo
        // posts the id.
        readIntentExtras();
        initToolbar();
        initView();
        initVideoPlayer();
        loadVideo();
    }

    @Override
    public void onDestroy() {
        if (videoView != null) {
            // Releases the player before the activity's own teardown. Clearing the field makes the
            // key, lifecycle and layout handlers skip it from then on.
            videoView.onDestroy();
            videoView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //需要将该事件传递给播放器SDK
        if (videoView != null && !videoView.onKeyDown(keyCode, event)) {
            // When the player reports the key as unhandled, the activity also returns false and
            // skips super, so default handling such as back does not run.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        //重新进入界面时，按当前方向调整布局
        this.updateLayoutForOrientation();

        // Turns auto-play back on after onStop cleared it, then resumes the player.
        if (videoView != null) {
            //自动播放
            videoView.setAutoPlay(true);
            videoView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoView != null) {
            //退到后台之后，停止自动播放
            videoView.setAutoPlay(false);
            videoView.onStop();
        }
    }




    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the layout on every focus change, whether focus was gained or lost.
        updateLayoutForOrientation();
    }


    /**
     * Compares Build.DEVICE case-insensitively against a fixed list; two entries also require a
     * matching manufacturer. updateLayoutForOrientation skips its full-screen flags when this
     * returns true.
     */
    protected boolean isSpecialDevice() {
        if ("mx5".equalsIgnoreCase(android.os.Build.DEVICE) || "Redmi Note2".equalsIgnoreCase(android.os.Build.DEVICE)
                || "Z00A_1".equalsIgnoreCase(android.os.Build.DEVICE)
                || "hwH60-L02".equalsIgnoreCase(android.os.Build.DEVICE)
                || "hermes".equalsIgnoreCase(android.os.Build.DEVICE)
                || ("V4".equalsIgnoreCase(android.os.Build.DEVICE) && "Meitu".equalsIgnoreCase(android.os.Build.MANUFACTURER))
                || ("m1metal".equalsIgnoreCase(android.os.Build.DEVICE) && "Meizu".equalsIgnoreCase(android.os.Build.MANUFACTURER))) {
            return true;
        } else {
            return false;
        }
    }

    // 控制状态栏占位和标题栏的显示与隐藏
    public void setBarsVisible(boolean visible) {
        if (visible) {

            // Looked up on each call. toolbar must already have been set by initToolbar.
            View fake_status_bar = findViewById(R.id.fake_status_bar);
            fake_status_bar.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        } else {

            View fake_status_bar = findViewById(R.id.fake_status_bar);
            fake_status_bar.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
        }
    }
}
