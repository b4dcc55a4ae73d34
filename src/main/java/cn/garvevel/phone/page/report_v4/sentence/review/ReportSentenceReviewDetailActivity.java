/*
 * Shows the detail of one sentence review record. The record's `reportId` comes from the
 * `reportMap` intent extra and is posted to the review-detail endpoint. On success, the exam list
 * and the memory list each fill a titled section, and a section is hidden when its list is missing
 * or empty. Exam rows can play an audio clip through the shared `AudioPlayer` singleton, and
 * `onDestroy` stops that player. `onCreate` must run `initToolbar` and `initView` before the
 * request, because the request and its callback use the views they bind.
 */
package cn.garvevel.phone.page.report_v4.sentence.review;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.ListViewForScrollView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.List;
import java.util.Map;

public class ReportSentenceReviewDetailActivity extends BaseActivity {

    private Toolbar toolbar;
    private LoadDataLayout loadDataLayout;
    /**
     * Record passed in by the caller. Only its `reportId` is read, and that value must be a
     * `Double`.
     */
    private Map<String, Object> reportMap;

    private TextView examTitle;
    private ListViewForScrollView examListView;
    private QuickAdapter examAdapter;

    private TextView memoryTitle;
    private ListViewForScrollView memoryListView;
    private QuickAdapter memoryAdapter;

    /**
     * Binds the views that `fillData` and the request callback use. A retry from the error or
     * empty layout simply re-sends the same detail request.
     */
    private void initView() {
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry (View v, int status) {
                loadReviewDetail ();
            }
        });

        examTitle = findViewById(R.id.examListTile);
        examListView = findViewById(R.id.mListView01);
        memoryTitle = findViewById(R.id.memoryListTile);
        memoryListView = findViewById(R.id.mListView02);
    }

    /**
     * Builds each section only when its list has at least one row. The duration is cast from
     * `Double` to `int`, which truncates, so 12.7 becomes "12s" in the title.
     */
    private void fillData (Map<String, Object> dateMap) {
        // A raw `List` so that the same variable can be reused for the memory list below.
        List list = (List<Map<String, Object>>) dateMap.get("examList");
        if (null != list && list.size () > 0) {
            // The duration key is read only when the list is non-empty, so a missing duration does
            // not matter while its section is hidden.
            examTitle.setText("学前测试（时长：" + (int) ((Double) dateMap.get("examDuration")).doubleValue() + "s）");
            // Every row of this adapter is drawn by `bindExamItem`, and the memory adapter's rows
            // are drawn by `bindMemoryItem`.
            examAdapter = new QuickAdapter<Map<String, Object>>(this, R.layout.report_sentence_review_detail_exam_item_v4, list) {

                @Override
                protected void convert (BaseAdapterHelper helper, Map<String, Object> item) {
                    bindExamItem (helper, item);
                }
            };

            examListView.setAdapter(examAdapter);
        } else {
            examTitle.setVisibility(View.GONE);
            examListView.setVisibility(View.GONE);
        }

        list = (List<Map<String, Object>>) dateMap.get("memoryList");
        if (null != list && list.size () > 0) {
            memoryTitle.setText("智能学习（时长：" + (int) ((Double) dateMap.get("memoryDuration")).doubleValue() + "s）");
            memoryAdapter = new QuickAdapter<Map<String, Object>>(this, R.layout.report_sentence_review_detail_memory_item_v4, list) {

                @Override
                protected void convert (BaseAdapterHelper helper, Map<String, Object> item) {
                    bindMemoryItem (helper, item);
                }
            };

            memoryListView.setAdapter(memoryAdapter);
        } else {
            memoryTitle.setVisibility(View.GONE);
            memoryListView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化faketoolbar
     */
    private void initToolbar() {
        // Sets up the fake status bar and makes the back arrow close this screen. The status bar
        // is then coloured white with zero alpha and switched to light mode.
        StatusBarUtil.initFakeStatusBar (this, findViewById(R.id.fake_status_bar));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 设置沉浸式效果
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    /**
     * The clicked view is cast to `ImageView`, so the `studyPlayer` view must be one. Missing text
     * keys print as "null" because `null` is concatenated into a string.
     */
    private void bindExamItem (final BaseAdapterHelper helper, final Map<String, Object> item) {
        helper.setOnClickListener(R.id.studyPlayer, new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                playAudio ((ImageView)view, item);
            }
        });

        helper.setText(R.id.sname, "" + item.get("sname"));
        helper.setText(R.id.input, "" + item.get("input"));

        // Only a result value of exactly 1 counts as correct (green). Any other value, such as 0
        // or 2, shows 错误 (wrong) in red.
        if ((int) ((Double) item.get("res")).doubleValue() == 1) {
            helper.setText(R.id.res, "正确");
            helper.setTextColor(R.id.res, getResources().getColor(R.color.text_green));
        } else {
            helper.setText(R.id.res, "错误");
            helper.setTextColor(R.id.res, getResources().getColor(R.color.text_red));
        }
    }

    /**
     * Works the same way as the exam rows, but judges the `spell` field instead and has no audio
     * button.
     */
    private void bindMemoryItem (final BaseAdapterHelper helper, final Map<String, Object> item) {
        helper.setText(R.id.sname, "" + item.get("sname"));
        helper.setText(R.id.markType, "" + item.get("markType"));
        helper.setText(R.id.spellRes, "" + item.get("spellRes"));

        if ((int) ((Double) item.get("spell")).doubleValue() == 1) {
            helper.setText(R.id.spell, "正确");
            helper.setTextColor(R.id.spell, getResources().getColor(R.color.text_green));
        } else {
            helper.setText(R.id.spell, "错误");
            helper.setTextColor(R.id.spell, getResources().getColor(R.color.text_red));
        }
    }

    /**
     * 获取复习记录详情
     */
    private void loadReviewDetail () {

        // A `Double` such as 57.0 becomes 57 and is sent as the string "57" in the `reviewId`
        // parameter.
        int reportId = (int) ((Double) reportMap.get("reportId")).doubleValue();

        // loading
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // `NO_CACHE` makes every load and every retry go to the network.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studySentenceReport/reviewDetail"))
                .tag(this)
                .params ("reviewId", "" + reportId)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(loadDataLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> data = response.body();
                        String code = data.getCode();
                        // Only code "0" counts as success, and the sections are filled only when
                        // the data map is non-empty. Any other code shows the error layout, from
                        // which retry is offered.
                        if ("0".equals(code)) {
                            Map<String, Object> dateMap = data.getData();
                            if (null != dateMap && dateMap.size() > 0) {
                                // success
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                fillData (dateMap);
                            }
                        } else {
                            // error
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    /**
     * Returns without feedback when the audio name is blank. It shows a toast when no local file
     * can be found for that lesson and name.
     */
    private void playAudio (final ImageView imageView, Map<String, Object> dataMap) {
        String enAudio = "" + dataMap.get("enAudio");
        String lessonId = "" + (int) ((Double) dataMap.get("lessonId")).doubleValue();
        if (TextUtils2.isBlank(enAudio)) {
            return;
        }
        // The local file is looked up by lesson id, the fixed type 1 and the audio file name.
        String localPath = AudioPlayer.getInstance ().getAudioPath (lessonId, 1, enAudio);
        if (TextUtils2.isBlank(localPath)) {
            ToastUtils.showShortToast (this, "音频文件不存在!");
            return;
        }
        String taCode = "" + dataMap.get("audioCode");
        // Playback speed comes from the member profile. A blank value means 1.0, and otherwise
        // "0.8" is parsed to 0.8f.
        String listenSpeed = app.session.getMemberInfo().getListenSpeed();
        float speed = TextUtils2.isBlank(listenSpeed) ? 1.0f : Float.parseFloat(listenSpeed);
        AudioPlayer.getInstance().play(localPath, enAudio, taCode, speed);

        // Both callbacks put the static play icon back, so the animation below stops looking
        // active once playback ends or fails.
        AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
            @Override
            public void onError () {
                ToastUtils.showShortToast(ReportSentenceReviewDetailActivity.this, "音频文件播放失败!");
                imageView.setImageResource(R.mipmap.playbtn_02);
            }

            @Override
            public void onStop () {
                imageView.setImageResource(R.mipmap.playbtn_02);
            }
        });
        // `play_anim_btn` must be an animation-list drawable, or the cast on the next line fails.
        imageView.setImageResource(R.drawable.play_anim_btn);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.start();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.report_sentence_review_detail_v4);

        // 获取复习记录信息
        Intent intent = getIntent();
        // The extra must hold a `reportId`, or `loadReviewDetail` fails when it unboxes that
        // value.
        reportMap = (Map<String, Object>) intent.getSerializableExtra("reportMap");

        initToolbar();
        initView ();
        loadReviewDetail();
    }

    @Override
    protected void onDestroy() {
        // Stops any clip started from this screen so that it does not keep playing after the
        // screen closes.
        AudioPlayer.getInstance().stop ();
        super.onDestroy();
    }
}
