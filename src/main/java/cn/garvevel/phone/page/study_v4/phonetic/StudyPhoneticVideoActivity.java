/*
 * Plays one lesson video in the Aliyun VOD player and counts the seconds watched, so they can be
 * posted as a study duration when the user leaves. onCreate reads the intent extras, builds the
 * view and then requests a play auth for courseBook's videoId. Only a successful auth gives the
 * player its VidAuth and starts the one-second tick. The tick is removed in onStop and onDestroy,
 * is re-posted in onResume once it has started, and stops posting itself at 600 seconds. The back
 * key and toolbar navigation both go through quitStudy, which posts the duration and then finishes
 * whatever the reply.
 */
package cn.garvevel.phone.page.study_v4.phonetic;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aliyun.player.alivcplayerexpand.theme.Theme;
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView;
import com.aliyun.player.source.VidAuth;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.ToastUtils;

import java.util.Map;

/**
 * 音标视频：plays the lesson video (courseBook.videoId) and saves the seconds watched as a study
 * record (phonetic/quitStudy) when the page is left.
 */
public class StudyPhoneticVideoActivity extends BaseActivity {

    /**
     * Set to null in onDestroy, so the lifecycle callbacks that check for null skip it afterwards.
     */
    private AliyunVodPlayerView player;
    private Map<String, Object> courseBook;
    private String studyCourseId;
    private String unitId;
    private String lessonId;
    /**
     * Counted by tickRunnable and capped at 600, so at most ten minutes are ever reported as
     * studyDuration.
     */
    private int studySeconds = 0;
    /**
     * Becomes true only when the play auth arrives, so onResume never starts counting before the
     * video has been handed to the player.
     */
    private boolean tickStarted = false;

    Handler handler = new Handler();
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run adds one second and re-posts itself while the count is below 600; for
            // example the run that takes it from 599 to 600 posts nothing more.
            studySeconds++;
            if (studySeconds < 600) handler.postDelayed(this, 1000);
        }
    };

    private void initView() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitStudy();
            }
        });
        ((TextView) findViewById(R.id.title)).setText("" + courseBook.get("lessonTitle"));
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
        player = findViewById(R.id.video_view);
        player.setKeepScreenOn(true);
        player.setTheme(Theme.Blue);
        // With auto-play on, playback starts as soon as loadPlayAuth sets the auth info.
        player.setAutoPlay(true);
        player.setTitleBarCanShow(false);
    }

    private void loadPlayAuth(final String videoId) {
        com.lzy.okgo.OkGo.<Resp<String>>post(ApiEndpoints.buildApiUrl("common/playAuth")).tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("videoId", videoId)
                .execute(new DialogCallback<Resp<String>>(this) {
                    @Override
                    public void onError(Response<Resp<String>> response) {
                        handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<String>> response) {
                        Resp<String> resp = response.body();
                        // Only code "0" counts as success; any other code shows the server message
                        // and leaves the tick unstarted, so quitStudy then finishes without
                        // posting.
                        if ("0".equals(resp.getCode())) {
                            VidAuth vidAuth = new VidAuth();
                            vidAuth.setVid(videoId);
                            vidAuth.setPlayAuth(resp.getData());
                            player.setAuthInfo(vidAuth);
                            tickStarted = true;
                            // tickStarted is set first so that a later onResume restarts the tick
                            // after onStop has removed it.
                            handler.postDelayed(tickRunnable, 1000);
                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                        }
                    }
                });
    }

    // 保存学习记录, then leave whatever the answer.
    private void quitStudy() {
        // With no seconds counted (for example when the auth never arrived) there is nothing to
        // record, so the page closes at once.
        if (studySeconds <= 0) {
            finish();
            return;
        }
        com.lzy.okgo.OkGo.<Resp<Integer>>post(ApiEndpoints.buildApiUrl("phonetic/quitStudy")).tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("unitId", unitId)
                .params("lessonId", lessonId)
                .params("studyCourseId", studyCourseId)
                .params("studyDuration", studySeconds)
                .execute(new DialogCallback<Resp<Integer>>(this) {
                    // Finishing on error as well as on success means a failed save never keeps the
                    // user on the page.
                    @Override
                    public void onError(Response<Resp<Integer>> response) {
                        finish();
                    }

                    @Override
                    public void onSuccess(Response<Resp<Integer>> response) {
                        finish();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_phonetic_video_v4);
        studyCourseId = getIntent().getStringExtra("studyCourseId");
        unitId = getIntent().getStringExtra("unitId");
        lessonId = getIntent().getStringExtra("lessonId");
        // The map must carry lessonTitle and videoId, which initView and loadPlayAuth read right
        // after.
        courseBook = (Map<String, Object>) getIntent().getSerializableExtra("courseBook");
        initView();
        loadPlayAuth("" + courseBook.get("videoId"));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the fake status bar and the toolbar; any other orientation shows them
        // again.
        int visible = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE;
        findViewById(R.id.fake_status_bar).setVisibility(visible);
        findViewById(R.id.toolbar).setVisibility(visible);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and goes through quitStudy, so the watched time is posted
        // before the page closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quitStudy();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.setAutoPlay(true);
            player.onResume();
        }
        // Restarts only a tick that had started and has not reached the cap; removing it first
        // keeps a single pending tick, so no second is counted twice.
        if (tickStarted && studySeconds < 600) {
            handler.removeCallbacks(tickRunnable);
            handler.postDelayed(tickRunnable, 1000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The tick is off while the page is stopped, so time spent away is not counted.
        handler.removeCallbacks(tickRunnable);
        if (player != null) {
            // Auto-play is turned off while stopped; onResume turns it back on before resuming the
            // player.
            player.setAutoPlay(false);
            player.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // The pending tick is dropped before the player is released, so nothing runs on a
        // destroyed page.
        handler.removeCallbacks(tickRunnable);
        if (player != null) {
            player.onDestroy();
            player = null;
        }
        super.onDestroy();
    }
}
