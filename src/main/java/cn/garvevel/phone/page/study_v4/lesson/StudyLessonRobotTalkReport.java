/*
 * Shows the report of a robot dialogue lesson. It fetches the report's detail rows by reportId and
 * lists them with rows alternating between a button that plays the original sentence from the
 * server and one that plays the learner's recording. Both play methods use the shared AudioPlayer
 * and store the playing row in playingPosition or playRecordPosition. The adapter reads those
 * fields to draw an animated or pause icon. Each player listener sets its field back to -1 and
 * redraws the list when audio stops or fails.
 */
package cn.garvevel.phone.page.study_v4.lesson;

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
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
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

public class StudyLessonRobotTalkReport extends BaseActivity {
    /**
     * Read from the intent with 0 as the default and sent unchanged as the reportId request
     * parameter.
     */
    private int reportId;
    private LoadDataLayout loadDataLayout;
    private ListView listView;
    private Button submitButton;
    private Toolbar toolbar;

    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int currentStatus) {
                loadReport();
            }
        });

        submitButton = (Button) findViewById(R.id.subOk);
        listView = (ListView) findViewById(R.id.mListView);
    }

    /*
     * 获取Intent值
     * */
    private void readIntentExtras() {
        reportId = getIntent().getIntExtra("reportId", 0);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void initSubmitButton() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only schedules closing, so the following post still runs. It sends an
                // event with code 45 and an empty payload to subscribers.
                finish();
                EventBusUtil.post(new EventBusEvent<String>(45, ""));
            }
        });
    }

    private QuickAdapter<Map<String, Object>> adapter;
    /**
     * -1 means no row shows the animated play icon. playRecordPosition works the same way for the
     * pause icon on recording rows.
     */
    private int playingPosition = -1;
    private int playRecordPosition = -1;


    /**
     * A "0" reply with non-empty data gives SUCCESS, and a "0" reply with empty data gives EMPTY.
     * Any other code shows the server message and gives ERROR. Retry from the error layout calls
     * this method again.
     */
    private void loadReport() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        String url = ApiEndpoints.buildApiUrl("studyLessonReport/reportDetail");
        com.lzy.okgo.request.PostRequest<Resp<Map<String, Object>>> request = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(url)
                .tag(this)
                .params("reportId", reportId)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);

        request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {//成功
                    Map<String, Object> data = resp.getData();
                    if (data != null && data.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // The list is built only when detailList's text form is not blank.
                        // Otherwise the status is still SUCCESS but no adapter is set.
                        if (!TextUtils2.isBlank("" + data.get("detailList"))) {
                            ArrayList<Map<String, Object>> detailList = (ArrayList<Map<String, Object>>) data.get("detailList");
                            showDetailList(detailList);
                        }
                    } else {
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                } else {
                    ToastUtils.showShortToast(app, resp.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    /**
     * 展示詳情
     */
    private void showDetailList(List<Map<String, Object>> list) {
        listView = (ListView) findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_lesson_robot_talk_report_item_v4, list) {
            @Override
            protected void convert(final BaseAdapterHelper holder, final Map<String, Object> item) {

                // Rows alternate by position. Position 0 gives (0+1)%2 = 1, so it shows the
                // original-sentence player; position 1 gives 0, so it shows the recording player,
                // and so on down the list.
                if((holder.getPosition() + 1)%2!=0) {
                    holder.setVisible(R.id.studyPlayer, true);
                    holder.setVisible(R.id.studyPlayRecord, false);
                    holder.setText(R.id.sname, "" + item.get("sname"));
                }else {
                    holder.setVisible(R.id.studyPlayer, false);
                    holder.setVisible(R.id.studyPlayRecord, true);
                    holder.setText(R.id.sname, "" + item.get("sname"));
                }
                // notifyDataSetChanged rebinds every visible row. Each row's icon is therefore set
                // again here, animated only for the row matching playingPosition.
                if (holder.getPosition() == playingPosition) {
                    ((ImageView) holder.getView(R.id.studyPlayer)).setImageResource(R.drawable.play_anim_btn);
                    AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) holder.getView(R.id.studyPlayer)).getDrawable();
                    animationDrawable.start();
                } else {
                    ((ImageView) holder.getView(R.id.studyPlayer)).setImageResource(R.mipmap.playbtn_02);
                }
                holder.setOnClickListener(R.id.studyPlayer, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playSentenceAudio(item, holder.getPosition());
                    }
                });
                if (holder.getPosition() == playRecordPosition) {
                    ((ImageView) holder.getView(R.id.studyPlayRecord)).setImageResource(R.mipmap.pause);
                } else {
                    ((ImageView) holder.getView(R.id.studyPlayRecord)).setImageResource(R.mipmap.play);
                }
                holder.setOnClickListener(R.id.studyPlayRecord, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //播放录音
                        String mOralAudioPath = ApiEndpoints.buildApiUrl("download/playMP3");
                        // Both userId and the encoded soundUrl go into the query string.
                        // Uri.encode keeps characters such as spaces or & in the path from
                        // splitting the query.
                        mOralAudioPath += "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(item.get("soundUrl")));
                        playRecordAudio(mOralAudioPath, holder.getPosition());
                    }
                });
            }
        };

        listView.setAdapter(adapter);
    }

    /**
     * 播放原音
     */
    private void playSentenceAudio(Map<String, Object> task, int position) {
        // Streams the sentence from the server, passing enAudio and audioCode as encoded query
        // values. The listener resets playingPosition on stop or error so the row's icon returns
        // to static.
        if (task != null) {
            String url = ApiEndpoints.buildApiUrl("download/playCode");
            url += "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(task.get("enAudio"))) + "&code=" + Uri.encode(String.valueOf(task.get("audioCode")));
            AudioPlayer.getInstance().play(url);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(StudyLessonRobotTalkReport.this.getApplicationContext(), "音频文件播放失败!");
                    playingPosition = -1;
                    adapter.notifyDataSetChanged();
                }
                @Override
                public void onStop() {
                    playingPosition = -1;
                    adapter.notifyDataSetChanged();
                }
            });
            // Set after play starts, then the adapter is refreshed so the clicked row switches to
            // the animated icon.
            playingPosition = position;
            //刷新当前点击播放的图标
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_lesson_robot_talk_report_v4);

        readIntentExtras();
        initToolbar();
        initView();
        initSubmitButton();

        loadReport();
    }

    @Override
    protected void onDestroy() {
        // Stops the shared player so audio does not keep playing after the report screen is gone.
        AudioPlayer.getInstance().stop();
        super.onDestroy();
    }

    // 接收EventBus事件
    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {

    }

    //播放录音
    public void playRecordAudio(String mOralAudioPath, int position) {
        // Does nothing for a blank URL. Otherwise it plays it, marks the row in playRecordPosition
        // for the pause icon and clears it again when playback stops or fails.
        if (!TextUtils2.isBlank(mOralAudioPath)) {
            AudioPlayer.getInstance().play(mOralAudioPath);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(StudyLessonRobotTalkReport.this.getApplicationContext(), "音频文件播放失败!");
                    playRecordPosition = -1;
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onStop() {
                    playRecordPosition = -1;
                    adapter.notifyDataSetChanged();
                }
            });
            playRecordPosition = position;
            //刷新数据
            adapter.notifyDataSetChanged();
        }
    }
}
