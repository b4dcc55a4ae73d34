/*
 * Shows the full text of one reading item: the activity reads a serialized plan map from its
 * launching intent, posts the plan's readSelectId to the translation endpoint, and fills the
 * title, translation and audio controls from the returned map. Tapping the audio row fetches a
 * play credential and then starts playback through the shared player manager, switching the icon
 * to an animation until the player reports stop or error. The enlarge icon opens the practice
 * essay screen with the fetched map. onCreate must parse the intent and look up views before the
 * request starts, since the request reads both.
 */
package cn.garvevel.phone.page.study_v4.read.plan;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.read.plan.practice.StudyReadPracticeEssay;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AliyunPlayerManager;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.Map;

/****
 * 查看全文
 *
 */

public class StudyReadAll extends BaseActivity {

    /**
     * Set once in loadPlan from the intent; only readSelectId is read from it here, while the
     * views are filled from the server's map instead.
     */
    private Map<String, Object> planData; // 文章相关数据

    // 页面元素
    private ImageButton backButton; // 返回按钮
    private LoadDataLayout loadLayout; // 页面控制
    private TextView titleText; // 题目
    private LinearLayout audioLayout; // 听音频布局
    private ImageView audioIcon; // 音频图标
    private LinearLayout explainLayout; // 释义布局


    private TextView transText; // 释义


    private AliFontIconView enlargeIcon;

    /**
     * 页面元素初始化
     */
    private void initView() {
        loadLayout = findViewById(R.id.mLoadDataLayout);
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {

            }
        });

        titleText = findViewById(R.id.qnameTxt);

        audioLayout = findViewById(R.id.toListen);
        audioIcon = findViewById(R.id.toListenIv);

        enlargeIcon = findViewById(R.id.toEnlarge);

        explainLayout = findViewById(R.id.explainLay);

        transText = findViewById(R.id.qnameTrans);
    }

    // 接收并解析相关的参数
    private void loadPlan() {
        // Unchecked cast: whatever map the caller put under "studyPlan" is used as is; a missing
        // extra leaves this null and makes loadTrans fail on its readSelectId lookup.
        planData = (Map<String, Object>) getIntent().getSerializableExtra("studyPlan");
    }

    // 绑定返回事件
    private void bindBack() {
        backButton = findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindPlan(Map<String, Object> data) {
        // A missing audioId becomes the empty string rather than "null", so the blank check hides
        // the audio row; it is final because the click listener captures it.
        final String audioId = data.get("audioId") == null ? "" : data.get("audioId") + "";
        if (!TextUtils2.isBlank(audioId)) {
            audioLayout.setVisibility(View.VISIBLE);
            audioLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchPlayAuth(audioId);
                }
            });
        } else {
            audioLayout.setVisibility(View.GONE);
        }


        explainLayout.setVisibility(View.VISIBLE);
        // String concatenation turns a missing key into the text "null".
        titleText.setText(data.get("qnameTxt") + "");

        transText.setText(data.get("qnameTrans") + "");


        enlargeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StudyReadAll.this, StudyReadPracticeEssay.class);
                // Passes the fetched response map, not planData, under the same key the launching
                // intent used; the cast succeeds only if the map's runtime class implements
                // Serializable.
                intent.putExtra("studyPlan", (Serializable) data);
                startActivity(intent);
            }
        });
    }

    // 获取释义和文章
    private void loadTrans() {
        loadLayout.setStatus(LoadDataLayout.LOADING);
        Request request = (PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyReadPractice/findTrans")).tag(this);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        // The id must arrive as a Double, else the cast throws; it is truncated to an int so the
        // parameter carries no decimal part, e.g. 12.0 is sent as "12".
        request.params("readSelectId", "" + (int) ((Double) planData.get("readSelectId")).doubleValue());
        request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                handleRequestError(loadLayout, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                Logger.d(resp);
                // Only code "0" counts as success; a success with null or empty data shows the
                // empty state and a toast, any other code shows the server message and the error
                // state.
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    if (data != null && data.size() > 0) {
                        loadLayout.setStatus(LoadDataLayout.SUCCESS);
                        bindPlan(data);
                    } else {
                        loadLayout.setStatus(LoadDataLayout.EMPTY);
                        ToastUtils.showShortToast(context, "暂无学习任务!");
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    loadLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    /**
     * 播放音频
     */
    private void playAudio(String mVid, String mPlayAuth) {
        // Stops the other audio player singleton first so two sources do not play at once.
        AudioPlayer.getInstance().stop();
        AliyunPlayerManager.getInstance().play(this, mVid, mPlayAuth, new AliyunPlayerManager.PlayerCallback() {
            @Override
            public void onError() {
                ToastUtils.showShortToast(StudyReadAll.this, "音频文件播放失败!");
                audioIcon.setImageResource(R.mipmap.playbtn_02);
            }

            @Override
            public void onStop() {
                audioIcon.setImageResource(R.mipmap.playbtn_02);
            }
        });
        // The icon switches to the animated drawable right after play is requested; both player
        // callbacks restore the static image. The cast assumes play_anim_btn is an animation-list
        // drawable.
        audioIcon.setImageResource(R.drawable.play_anim_btn);
        AnimationDrawable drawable = (AnimationDrawable) audioIcon.getDrawable();
        drawable.start();
    }

    /**
     * 获取播放凭证
     */
    private void fetchPlayAuth(String videoId) {
        PostRequest request = (PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("common/playAuth")).tag(this);
        ((PostRequest) request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)).params("videoId", videoId);
        request.execute(new DialogCallback<Resp<String>>(this) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<String>> response) {
                ToastUtils.showShortToast(context, "音频秘钥获取失败，播放失败！");
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<String>> response) {
                Resp<String> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    // The credential returned as data is paired with the same id that was
                    // requested.
                    playAudio(videoId, resp.getData());
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_read_all_v4);

        loadPlan(); // 解析数据
        bindBack(); // 绑定返回事件

        initView(); // 页面元素初始化

        loadTrans(); // 获取释义和文章
    }

    @Override
    public void onDestroy() {
        // Releases the shared player before the activity is torn down so playback started here
        // does not outlive the screen.
        AliyunPlayerManager.getInstance().release();
        super.onDestroy();
    }
}
