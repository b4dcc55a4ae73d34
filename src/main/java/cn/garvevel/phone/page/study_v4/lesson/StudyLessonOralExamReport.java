/*
 * Shows the item-by-item result of an oral exam report. The report id from the launching Intent is
 * posted to the server, and each entry of the returned detailList becomes a list row. A row shows
 * the sentence, score, a grade label, a play button for the reference audio, a play button for the
 * user's recording and, when a speech id exists, a link to a detailed result page. Both playback
 * paths share the single AudioPlayer instance. They track the playing row in playingIndex or
 * recordingIndex and redraw the list whenever playback starts, stops or fails. The confirm button
 * closes the page and posts event 45.
 */
package cn.garvevel.phone.page.study_v4.lesson;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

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

    private QuickAdapter adapter;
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
        // The id must be read before loadReportDetail, which sends it. The views must be bound
        // before loading, because the request callbacks touch loadDataLayout.
        loadReportId();
        initToolbar();
        initView();
        initSubmitButton();
        loadReportDetail();
    }

    @Override
    protected void onDestroy() {
        // Releases the shared player so audio does not keep playing after the page closes.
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
        // Defaults to 0 when the Intent has no "reportId" extra. A 0 is still sent to the server
        // as is.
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
                // The event is posted right after finish() is requested. The post does not wait
                // for the activity to be destroyed.
                StudyLessonOralExamReport.this.finish();
                //发送事件通知，事件类型45
                EventBusUtil.post(new EventBusEvent<String>(45, ""));
            }
        });
    }


    private void loadReportDetail() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.request.PostRequest httpRequest = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyLessonReport/reportDetail"))
                .tag(this)
                .params("reportId", reportId)
                .cacheMode(CacheMode.NO_CACHE);
        httpRequest.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                StudyLessonOralExamReport.this.handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    // A null or empty map shows the empty state. A non-empty map without a usable
                    // detailList shows success with no rows.
                    if ((data == null) || (data.size() <= 0)) {
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    } else {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        //加载报告详情
                        if (TextUtils2.isBlank("" + data.get("detailList"))) {
                            //如果没有详情
                        } else {
                            // The server list is assumed to be deserialized as an ArrayList of
                            // maps, and the cast depends on that.
                            ArrayList<Map<String, Object>> detailList = (ArrayList<Map<String, Object>>) data.get("detailList");
                            showDetailList(detailList);
                        }
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    private void showDetailList(List<Map<String, Object>> mListMap) {
        listView = (ListView) findViewById(R.id.mListView);
        // A new adapter is built on each successful load. The row state comes from playingIndex
        // and recordingIndex at bind time, so notifyDataSetChanged is enough to move the
        // indicators.
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_lesson_oral_exam_report_item_v4, mListMap) {

            @Override
            protected void convert(final BaseAdapterHelper holder, final Map<String, Object> item) {
                holder.setText(R.id.sname, "" + item.get("sname"));
                //播放
                if (holder.getPosition() == playingIndex) {
                    ((ImageView)holder.getView(R.id.studyPlayer)).setImageResource(R.drawable.play_anim_btn);
                    AnimationDrawable animationDrawable = (AnimationDrawable)((ImageView)holder.getView(R.id.studyPlayer)).getDrawable();
                    // The play button holds the frame animation only on the row at playingIndex.
                    // Every other row is reset to the static icon, which matters because recycled
                    // row views keep their previous image.
                    animationDrawable.start();
                } else {
                    ((ImageView)holder.getView(R.id.studyPlayer)).setImageResource(R.mipmap.playbtn_02);
                }
                holder.setOnClickListener(R.id.studyPlayer, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read when the click happens, so a recycled holder
                        // reports the row it currently shows.
                        playEnglishAudio(item, holder.getPosition());
                    }
                });
                //录音
                if (holder.getPosition() == recordingIndex) {
                    ((ImageView)holder.getView(R.id.studyPlayRecord)).setImageResource(R.mipmap.pause);
                } else {
                    ((ImageView)holder.getView(R.id.studyPlayRecord)).setImageResource(R.mipmap.play);
                }
                holder.setOnClickListener(R.id.studyPlayRecord, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String soundUrl = "" + item.get("soundUrl");
                        playOralAudio(soundUrl, holder.getPosition());
                    }
                });
                //分数及成绩
                holder.setText(R.id.score, "" + item.get("score"));
                //声音成绩 1优秀 2一般 3糟糕
                int scoreGrade = (int) ((double)(Double) item.get("scoreGrade"));
                if (1 == scoreGrade) {
                    holder.setText(R.id.result, "优秀");
                    holder.setTextColorRes(R.id.result, R.color.green);
                } else if (2 == scoreGrade) {
                    holder.setText(R.id.result, "一般");
                    holder.setTextColorRes(R.id.result, R.color.orange);
                } else if (3 == scoreGrade) {
                    holder.setText(R.id.result, "失败");
                    holder.setTextColor(R.id.result, Color.parseColor("#FA511D"));
                    // This resource colour is applied after the parsed colour, so red is what
                    // remains.
                    holder.setTextColorRes(R.id.result, R.color.red);
                } else {
                    holder.setText(R.id.result, "未做");
                    holder.setTextColorRes(R.id.result, R.color.text_black);
                }
                //朗读智能点评
                final String speechIdText = "" + (int) ((double) (Double) item.get("speechId"));
                if ("0".equals(speechIdText)) {
                    holder.setVisible(R.id.readResult,false);
                } else {
                    holder.setVisible(R.id.readResult,true);
                    holder.setOnClickListener(R.id.readResult, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转至结果页面
                            Intent intent = new Intent(StudyLessonOralExamReport.this, StudyDialogOralOtherResultActivity.class);
                            // The id is passed as a String extra, not an int.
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
            // The query values are URL-encoded. A missing key is sent as the
            // text "null".
            String url = ApiEndpoints.buildApiUrl("download/playCode") + "?userId=" + HttpConfig.userId
                    + "&filePath=" + Uri.encode(String.valueOf(map.get("enAudio"))) + "&code=" + Uri.encode(String.valueOf(map.get("audioCode")));
            // The listener is set after play is called on the singleton. Each call replaces
            // whatever listener the previous playback, reference or recording, had registered.
            AudioPlayer.getInstance().play(url);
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
            // The index is set last, so the redraw that follows animates this row. onError and
            // onStop set it back to -1 and redraw again. This method never clears recordingIndex.
            playingIndex = position;
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * 播放录音
     *
     */
    public void playOralAudio(String mOralAudioPath, final int position) {
        // Blank paths are ignored, so the row state is left unchanged. This path plays the
        // recording URL directly, with no query built around it.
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
            // Mirrors playEnglishAudio but drives recordingIndex, which switches the row icon to
            // pause. playingIndex is not cleared here.
            recordingIndex = position;
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {}

}
