/*
 * Plays one grammar point's video. loadPlayInfo fetches the play info for the point's id, level
 * and course. loadPlayAuth then fetches a play auth for its "videoId", hands it to the player and
 * starts a once-per-second study counter. Once loaded, playMap also feeds the guide-photo page and
 * the practice or test paper; before that, those buttons only toast or do nothing. The toolbar and
 * the back key both leave through quitStudy, which posts the counted seconds, if there are any,
 * before finishing.
 */
package cn.garvevel.phone.page.study_v4.grammar;

import android.content.Intent;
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
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.exam_v4.pager.papers.ExamPagerActivity;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * 魔法语法视频：plays one third-level grammar point (extra "data", a findThree row, with "level"
 * and "studyCourseId"), opens its guide picture, and starts its practice (exam_pager_extra 1) or
 * test (2) paper. The seconds watched are saved when the page is left.
 */
public class StudyGrammarVideoActivity extends BaseActivity {

    /**
     * Checked for null in the lifecycle methods, because onDestroy clears it.
     */
    private AliyunVodPlayerView player;
    private LoadDataLayout loadDataLayout;
    /**
     * Its "id" arrives as a Double and is cast to int for each request.
     */
    private Map<String, Object> data;
    /**
     * Stays null until the play info request succeeds.
     */
    private Map<String, Object> playMap;
    private int level;
    private String studyCourseId;
    /**
     * Incremented by tickRunnable and sent as the duration when leaving.
     */
    private int studySeconds = 0;

    Handler handler = new Handler();
    // 每秒计时一次，最多计到600秒
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Counts page time from the moment the auth arrives, whatever the player is doing.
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
        ((TextView) findViewById(R.id.title)).setText("" + data.get("threeName"));
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);

        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadPlayInfo();
            }
        });
        player = findViewById(R.id.video_view);
        // Keeps the screen awake while the video view is on screen.
        player.setKeepScreenOn(true);
        player.setTheme(Theme.Blue);
        player.setAutoPlay(true);
        // The player's own title bar is hidden, because the page has its own toolbar.
        player.setTitleBarCanShow(false);
        findViewById(R.id.toPractise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPaper(1);
            }
        });
        findViewById(R.id.toExam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPaper(2);
            }
        });
        findViewById(R.id.toGuidePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocked until the play info has loaded or when its guide photo path is blank.
                if (playMap == null || TextUtils2.isBlank("" + playMap.get("guidePhotoUrl"))) {
                    ToastUtils.showShortToast(StudyGrammarVideoActivity.this, "暂无思维导图！");
                    return;
                }
                Intent intent = new Intent(StudyGrammarVideoActivity.this, StudyGrammarVideoPhotoActivity.class);
                // The stored path is turned into a full web address before it is passed on.
                intent.putExtra("guidePhotoUrl", ApiEndpoints.buildWebUrl("" + playMap.get("guidePhotoUrl")));
                startActivity(intent);
            }
        });
    }

    /** type 1 = 练习, 2 = 测试; the paper reads its ids from the play info. */
    private void openPaper(int type) {
        // Taps before the play info arrives are ignored without a message.
        if (playMap == null) return;
        Intent intent = new Intent(this, ExamPagerActivity.class);
        intent.putExtra("exam_pager_extra", type);
        intent.putExtra("pagerDataMap", (Serializable) playMap);
        intent.putExtra("studyCourseId", studyCourseId);
        startActivity(intent);
    }

    private void loadPlayInfo() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // Failures and empty answers show through the load layout, which offers a retry.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyMagicGrammar/findForPlay")).tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("grammarThreeId", (int) (double) data.get("id"))
                .params("level", level)
                .params("studyCourseId", studyCourseId)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(loadDataLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if (!"0".equals(resp.getCode())) {
                            ToastUtils.showShortToast(context, resp.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        } else if (resp.getData() == null) {
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                        } else {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            playMap = resp.getData();
                            // Copies the point id from the intent data when the response lacks it,
                            // so the paper opened from playMap still has it.
                            if (playMap.get("grammarThreeId") == null) playMap.put("grammarThreeId", data.get("id"));
                            // A missing "videoId" is passed as the text "null".
                            loadPlayAuth("" + playMap.get("videoId"));
                        }
                    }
                });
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
                        if ("0".equals(resp.getCode())) {
                            VidAuth vidAuth = new VidAuth();
                            vidAuth.setVid(videoId);
                            vidAuth.setPlayAuth(resp.getData());
                            player.setAuthInfo(vidAuth);
                            // The study counter starts only once the player has its auth.
                            handler.postDelayed(tickRunnable, 1000);
                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                        }
                    }
                });
    }

    /** Saves the seconds watched, then leaves whatever the answer. */
    private void quitStudy() {
        // Nothing counted means there is nothing to save, so the page closes without a request.
        if (studySeconds <= 0) {
            finish();
            return;
        }
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyMagicGrammar/savaOtherDuration")).tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("grammarThreeId", (int) (double) data.get("id"))
                .params("studyCourseId", studyCourseId)
                .params("duration", studySeconds)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        finish();
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        finish();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_grammar_video_v4);
        data = (Map<String, Object>) getIntent().getSerializableExtra("data");
        // Defaults to StudyGrammarMagicFragment.TYPE_ONE when the caller sends no level.
        level = getIntent().getIntExtra("level", StudyGrammarMagicFragment.TYPE_ONE);
        studyCourseId = getIntent().getStringExtra("studyCourseId");
        // initView must run first: it sets the title from data and creates the load layout that
        // loadPlayInfo uses.
        initView();
        loadPlayInfo();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int visible = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE;
        findViewById(R.id.fake_status_bar).setVisibility(visible);
        findViewById(R.id.toolbar).setVisibility(visible);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through quitStudy so the watched time is saved.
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
            // Turns autoplay back on before resuming the player, to undo onStop.
            player.setAutoPlay(true);
            player.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            // Autoplay is turned off while the page is hidden so the player does not start playing
            // by itself.
            player.setAutoPlay(false);
            player.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the counter, then releases the player and clears the field so later lifecycle
        // calls skip it.
        handler.removeCallbacks(tickRunnable);
        if (player != null) {
            player.onDestroy();
            player = null;
        }
        super.onDestroy();
    }
}
