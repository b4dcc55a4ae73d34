/*
 * Shows the detailed report of a dialogue lesson as a list: loadReport posts the report id to the
 * report-detail endpoint, and initList binds the returned detailList. Rows alternate between a
 * sample button and a recording button. Each click plays through the shared AudioPlayer and stores
 * the playing row in demoPlayingIndex or recordPlayingIndex, so the adapter can draw the animated
 * or pause icon on that row. Each play sets a new player listener, whose stop and error callbacks
 * reset the index and redraw. The submit button closes the screen and posts an event.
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
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.TextUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyLessonStudentTalkReport extends BaseActivity {

    /**
     * 对话报告一览
     */
    private ListView listView;

    /**
     * 标题栏
     */
    private Toolbar toolbar;

    /**
     * 提交按钮
     */
    private Button submitButton;

    private LoadDataLayout loadDataLayout;

    /**
     * 学员报告编号
     */
    private int reportId;

    /**
     * Null until the report loads; playSample and playRecord redraw the list through it.
     */
    private QuickAdapter adapter;

    // 示例播放动画所在项
    private int demoPlayingIndex = -1;

    // 播放录音所在项
    private int recordPlayingIndex = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must come before setupSubmit and loadReport, which use submitButton and
        // loadDataLayout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_lesson_student_talk_report_v4);
        readExtras();
        setupToolbar();
        initView();
        setupSubmit();
        loadReport();
    }

    private void initView() {
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int actionType) {
                loadReport();
            }
        });
        submitButton = findViewById(R.id.subOk);
        listView = findViewById(R.id.mListView);
    }

    private void readExtras() {
        // Falls back to 0 when the extra is missing.
        reportId = getIntent().getIntExtra("reportId", 0);
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupSubmit() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only schedules the close, so the event post below still runs within
                // this click.
                finish();
                EventBusUtil.post(new EventBusEvent<>(45, ""));
            }
        });
    }

    /**
     * Shows LOADING, then SUCCESS when the code is "0" and the data is non-empty, EMPTY for empty
     * or null data, and ERROR with the server message for any other code; transport failures go to
     * handleRequestError.
     */
    private void loadReport() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyLessonReport/reportDetail"))
                .tag(this)
                .params("reportId", reportId)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(loadDataLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> data = resp.getData();
                            if (data != null && data.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                                //1.显示信息
                                if (!TextUtils2.isBlank("" + data.get("detailList"))) {
                                    // The list is bound only when detailList is present; otherwise
                                    // the SUCCESS state shows with no adapter set.
                                    ArrayList<Map<String, Object>> mListMap = (ArrayList<Map<String, Object>>) data.get("detailList");
                                    initList(mListMap);
                                }

                            } else {
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    // 列表控件初始化
    private void initList(List<Map<String, Object>> mListMap) {

        listView = findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_lesson_student_talk_report_item_v4, mListMap) {
            @Override
            protected void convert(final BaseAdapterHelper holder, final Map<String, Object> item) {

                // Positions count from 0, so rows 0, 2 and 4 show the recording button and rows 1,
                // 3 and 5 the sample button. For example, position 1 gives (1+1)%2 == 0.
                if ((holder.getPosition() + 1) % 2 == 0) { // 第偶数行显示示例播放按钮，第奇数行显示录音播放按钮
                    holder.setVisible(R.id.studyPlayer,true);
                    holder.setVisible(R.id.studyPlayRecord,false);
                    holder.setText(R.id.sname, "" + item.get("sname"));
                } else {
                    holder.setVisible(R.id.studyPlayer,false);
                    holder.setVisible(R.id.studyPlayRecord,true);
                    holder.setText(R.id.sname, "" + item.get("sname"));
                }

                // 正在播放示例时启动播放动画
                if (holder.getPosition()==demoPlayingIndex) {
                    ((ImageView) holder.getView(R.id.studyPlayer)).setImageResource(R.drawable.play_anim_btn);
                    ((AnimationDrawable)((ImageView) holder.getView(R.id.studyPlayer)).getDrawable()).start();
                }else{
                    ((ImageView) holder.getView(R.id.studyPlayer)).setImageResource(R.mipmap.playbtn_02);
                }
                // Passes this row's position so that after the redraw the animation is drawn on
                // the clicked row.
                holder.setOnClickListener(R.id.studyPlayer, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playSample(item, holder.getPosition());
                    }
                });

                // 播放录音
                if (holder.getPosition()==recordPlayingIndex) {
                    ((ImageView) holder.getView(R.id.studyPlayRecord)).setImageResource(R.mipmap.pause);
                }else{
                    ((ImageView) holder.getView(R.id.studyPlayRecord)).setImageResource(R.mipmap.play);
                }
                holder.setOnClickListener(R.id.studyPlayRecord, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The recording URL is built at click time from the row's soundUrl through
                        // the playMP3 endpoint, with the path URI-encoded.
                        String url = ApiEndpoints.buildApiUrl("download/playMP3") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(item.get("soundUrl")));
                        playRecord(url, holder.getPosition());
                    }
                });
            }

        };
        listView.setAdapter(adapter);

    }



    // 播放示例
    private void playSample(Map<String,Object> map,int position) {
        // Null rows are ignored. The listener is set right after play() and is a new one on every
        // click; its stop or error callback returns demoPlayingIndex to -1, so the static icon
        // comes back.
        if (map != null) {
            String playUrl = ApiEndpoints.buildApiUrl("download/playCode") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(map.get("enAudio"))) + "&code=" + Uri.encode(String.valueOf(map.get("audioCode")));
            AudioPlayer.getInstance().play(playUrl);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(getApplicationContext(), "音频文件播放失败!");
                    demoPlayingIndex = -1;
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onStop() {
                    demoPlayingIndex = -1;
                    adapter.notifyDataSetChanged();
                }
            });
            // Set after playback starts, so the redraw puts the animated icon on the clicked row.
            demoPlayingIndex = position;
            adapter.notifyDataSetChanged();
        }
    }


    // 播放录音
    public void playRecord(String mOralAudioPath,int position) {
        // Blank URLs are ignored. Otherwise it follows playSample but tracks recordPlayingIndex,
        // which switches the row's icon to pause until stop or error resets it.
        if (!TextUtils2.isBlank(mOralAudioPath)) {
            AudioPlayer.getInstance().play(mOralAudioPath);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(getApplicationContext(), "音频文件播放失败!");
                    recordPlayingIndex = -1;
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onStop() {
                    recordPlayingIndex = -1;
                    adapter.notifyDataSetChanged();
                }
            });
            recordPlayingIndex = position;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A method that a subscriber listening to.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops the shared player so that audio started from this screen does not continue after
        // the screen closes.
        AudioPlayer.getInstance().stop();

        super.onDestroy();
    }
}
