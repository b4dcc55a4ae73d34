package cn.garvevel.phone.page.study_v4.lesson;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import c.d.a.a_2;
import c.d.a.d_2;
import c.e.a.e.b_2;
import c.e.a.m.f;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.StudyDialogOralOtherResultActivity;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyLessonOralExamReport extends BaseActivity {

    private Toolbar toolbar;
    private LoadDataLayout loadDataLayout;
    private Button submitButton;

    private ListView listView;

    //报告Id
    private int reportId;

    private d_2 adapter;
    //播放
    private int playingIndex = -1; //播放中的栏目下标
    //录音
    private int recordingIndex = -1; //播放录音的栏目下标

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_lesson_oral_exam_report_v4);
        loadReportId();
        initToolbar();
        initView();
        initSubmitButton();
        loadReportDetail();
    }

    @Override
    protected void onDestroy() {
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }

    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadReportDetail();
            }
        });
        submitButton = (Button) findViewById(R.id.subOk);
        listView = (ListView) findViewById(R.id.mListView);
    }

    private void loadReportId() {
        Intent intent = getIntent();
        // When the extra is missing, the id defaults to 0, and 0 is still sent as "reportId".
        reportId = intent.getIntExtra("reportId", 0);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudyLessonOralExamReport.this.finish();
            }
        });
    }

    private void initSubmitButton() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is posted right after finish(). finish() only schedules closing, so
                // subscribers still receive event 45.
                StudyLessonOralExamReport.this.finish();
                //发送事件通知，事件类型45
                EventBusUtil.post(new EventBusEvent<String>(45, ""));
            }
        });
    }


    private void loadReportDetail() {
        loadDataLayout.setStatus(10);
        c.e.a.n.f httpRequest = c.e.a.b_2.w(ApiEndpoints.buildApiUrl("studyLessonReport/reportDetail"))
                .n0(this)
                .c0("reportId", reportId)
                .w(b_2.NO_CACHE);
        httpRequest.D(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void c(f<Resp<Map<String, Object>>> response) {
                StudyLessonOralExamReport.this.handleRequestError(loadDataLayout, response);
            }

            @Override
            public void d(f<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.a();
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    if ((data == null) || (data.size() <= 0)) {
                        loadDataLayout.setStatus(12);
                    } else {
                        loadDataLayout.setStatus(11);
                        //加载报告详情
                        if (TextUtils2.isBlank("" + data.get("detailList"))) {
                            //如果没有详情
                        } else {
                            // Any non-blank value is cast to a list of maps. A value of another
                            // type throws ClassCastException here.
                            ArrayList<Map<String, Object>> detailList = (ArrayList<Map<String, Object>>) data.get("detailList");
                            showDetailList(detailList);
                        }
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    loadDataLayout.setStatus(13);
                }
            }
        });
    }

    private void showDetailList(List<Map<String, Object>> mListMap) {
        listView = (ListView) findViewById(R.id.mListView);
        adapter = new d_2<Map<String, Object>>(this, R.layout.study_lesson_oral_exam_report_item_v4, mListMap) {

            @Override
            protected void e(final a_2 holder, final Map<String, Object> item) {
                holder.D(R.id.sname, "" + item.get("sname"));
                //播放
                if (holder.d() == playingIndex) {
                    ((ImageView)holder.f(R.id.studyPlayer)).setImageResource(R.drawable.play_anim_btn);
                    // The play_anim_btn drawable has to be an animation-list, or this cast fails.
                    AnimationDrawable animationDrawable = (AnimationDrawable)((ImageView)holder.f(R.id.studyPlayer)).getDrawable();
                    animationDrawable.start();
                } else {
                    ((ImageView)holder.f(R.id.studyPlayer)).setImageResource(R.mipmap.playbtn_02);
                }
                holder.u(R.id.studyPlayer, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playEnglishAudio(item, holder.d());
                    }
                });
                //录音
                if (holder.d() == recordingIndex) {
                    ((ImageView)holder.f(R.id.studyPlayRecord)).setImageResource(R.mipmap.pause);
                } else {
                    ((ImageView)holder.f(R.id.studyPlayRecord)).setImageResource(R.mipmap.play);
                }
                holder.u(R.id.studyPlayRecord, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String soundUrl = "" + item.get("soundUrl");
                        playOralAudio(soundUrl, holder.d());
                    }
                });
                //分数及成绩
                holder.D(R.id.score, "" + item.get("score"));
                //声音成绩 1优秀 2一般 3糟糕
                int scoreGrade = (int) ((double)(Double) item.get("scoreGrade"));
                if (1 == scoreGrade) {
                    holder.D(R.id.result, "优秀");
                    holder.F(R.id.result, R.color.green);
                } else if (2 == scoreGrade) {
                    holder.D(R.id.result, "一般");
                    holder.F(R.id.result, R.color.orange);
                } else if (3 == scoreGrade) {
                    holder.D(R.id.result, "失败");
                    // For grade 3 a hex colour is set first and then the resource colour.
                    // Whichever holder call runs last decides the colour shown.
                    holder.E(R.id.result, Color.parseColor("#FA511D"));
                    holder.F(R.id.result, R.color.red);
                } else {
                    holder.D(R.id.result, "未做");
                    holder.F(R.id.result, R.color.text_black);
                }
                //朗读智能点评
                final String speechIdText = "" + (int) ((double) (Double) item.get("speechId"));
                if ("0".equals(speechIdText)) {
                    holder.I(R.id.readResult,false);
                } else {
                    holder.I(R.id.readResult,true);
                    holder.u(R.id.readResult, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转至结果页面
                            Intent intent = new Intent(StudyLessonOralExamReport.this, StudyDialogOralOtherResultActivity.class);
                            // The extra is passed as a String, not an int.
                            intent.putExtra("speechId", speechIdText);
                            startActivity(intent);
                        }
                    });
                }

            }

        };
        listView.setAdapter(adapter);
    }

    /**
     * 播放指定的英文音频
     *
     */
    private void playEnglishAudio(Map<String, Object> map, final int position) {
        if (map != null) {
            // The query values are concatenated without URL encoding. A missing key is sent as the
            // text "null".
            String url = ApiEndpoints.buildApiUrl("download/playCode") + "?userId=" + HttpConfig.userId
                    + "&filePath=" + map.get("enAudio") + "&code=" + map.get("audioCode");
            AudioPlayer.getInstance().play(url);
            // AudioPlayer is a shared instance, so setting a listener here replaces the listener
            // of any clip that was already playing. Only the latest listener resets its index.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(getApplicationContext(), "音频文件播放失败!");
                    playingIndex = -1;
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onStop() {
                    playingIndex = -1;
                    adapter.notifyDataSetChanged();
                }
            });
            // playingIndex and recordingIndex are tracked separately. Starting one kind of clip
            // does not clear the other index, so both icons can look active at once.
            playingIndex = position;
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * 播放录音
     *
     */
    public void playOralAudio(String mOralAudioPath, final int position) {
        // Blank paths are skipped. The text "null" from a missing soundUrl is only skipped if
        // isBlank treats it as blank.
        if (!TextUtils2.isBlank(mOralAudioPath)) {
            AudioPlayer.getInstance().play(mOralAudioPath);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(getApplicationContext(), "音频文件播放失败!");
                    recordingIndex = -1;
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onStop() {
                    recordingIndex = -1;
                    adapter.notifyDataSetChanged();
                }
            });
            recordingIndex = position;
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {}

}
