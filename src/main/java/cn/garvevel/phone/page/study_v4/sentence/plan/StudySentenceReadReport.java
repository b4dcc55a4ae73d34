/*
 * Shows the result report of a sentence-reading session. onCreate reads reportId from the intent,
 * sets up the toolbar, views and confirm button, and then posts reportId with a fixed studyType to
 * the report detail endpoint. The returned detailList goes to initList, which builds a new adapter
 * and then offers a reward dialog when any sentence was graded 1. Each row shows the sentence,
 * score, grade label and colour. From a row the user can play the reference English audio
 * (playAudio, tracked by playingPosition), play their own recording (playRecord, which disables
 * its icon meanwhile), or open the speech result screen when speechId is non-zero. The shared
 * AudioPlayer is released in onDestroy.
 */
package cn.garvevel.phone.page.study_v4.sentence.plan;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;

import session.UserSession;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.StudyDialogOralOtherResultActivity;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.ShowJiyidouDialog;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 朗读句子报告
 */

public class StudySentenceReadReport extends BaseActivity {
    private Toolbar toolbar; // 引入工具栏
    private LoadDataLayout loadLayout;
    private ListView listView;
    private QuickAdapter adapter;
    private Button submitButton; // 提交按钮
    /**
     * 0 when the launching intent has no reportId extra; it is sent unchanged in the request.
     */
    private int reportId;
    /**
     * -1 means no row is playing; otherwise it equals the adapter position of the row that shows
     * the animated icon.
     */
    private int playingPosition = -1;   //正在播放声音的position

    private void initView() {
        loadLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        // A retry re-runs the request, and a successful result builds a fresh adapter in initList.
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData();
            }
        });
        submitButton = (Button) findViewById(R.id.subOk);
        listView = (ListView)findViewById(R.id.mListView);
    }

    private void readIntentExtras() {
        reportId = getIntent().getIntExtra("reportId", 0);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Code "0" with non-empty data sets the success state and builds the list when detailList is
     * present. Empty data sets the empty state without a toast. Any other code shows the server
     * message and sets the error state.
     */
    private void loadData() {
        loadLayout.setStatus(LoadDataLayout.LOADING);
        PostRequest httpRequest = OkGo.post(ApiEndpoints.buildApiUrl("studySentenceReport/reportDetail"));
        httpRequest.tag(this);
        httpRequest.params("reportId",reportId);
        // studyType is always sent as 6 alongside reportId.
        httpRequest.params("studyType",6);
        httpRequest.cacheMode(CacheMode.NO_CACHE);
        httpRequest.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                // The exception is logged before the base class handler updates loadLayout.
                Logger.d("失败-->"+response.getException());
                handleRequestError(loadLayout, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    if (data != null && data.size() > 0) {
                        loadLayout.setStatus(LoadDataLayout.SUCCESS);
                        // Concatenating with "" turns a missing detailList into the string "null",
                        // which is not blank, so a missing detailList is checked for null first.
                        if (data.get("detailList") != null && !TextUtils2.isBlank(""+data.get("detailList"))){
                            // The cast expects an ArrayList of maps; any other type throws
                            // ClassCastException.
                            List<Map<String, Object>> detailList = (ArrayList<Map<String, Object>>)data.get("detailList");
                            initList(detailList);
                        }
                    } else {
                        loadLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    loadLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }
    private void initSubmitButton()
    {
        // The button closes the screen and posts an EventBusEvent with code 35 and an empty
        // payload. finish() does not end the click handler, so the post still runs after it.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                EventBusUtil.post(new EventBusEvent<>(35,""));
            }
        });
    }

    /**
     * Counts rows whose scoreGrade is 1, the grade that earns "+1" in the list. For example,
     * grades [1, 2, 1, 3] give a count of 2 and the dialog shows 2. With no such row, no dialog
     * appears.
     */
    private void showRewardDialog(List<Map<String, Object>> dataList){
        int count = 0;
        for (int i = 0; i< dataList.size() ; i++){
            // scoreGrade is read as a boxed Double and truncated; a missing key throws
            // NullPointerException.
            int scoreGrade = (int)((double)dataList.get(i).get("scoreGrade"));
            //scoreGrade 1优秀 2一般 3不合格
            if(1==scoreGrade){
                count = count+1;
            }
        }
        if(count > 0){
            ShowJiyidouDialog showDialog = new ShowJiyidouDialog(this,R.style.Dialog);
            showDialog.showDialog();
            // The height keeps a 920:1040 width-to-height ratio in integer math. For example, a
            // 1080 width gives 1080*1040/920 = 1220 after truncation.
            int screenWidth = StatusBarUtil.getScreenWidth(this);
            showDialog.setSize(screenWidth,screenWidth*1040/920);
            showDialog.setCount(count);
        }
    }
    /**
     * Every call builds a new adapter over the given list and attaches it, then runs the reward
     * check. Each successful load can therefore show the dialog again.
     */
    private void initList(List<Map<String, Object>> dataList){
        listView = (ListView)findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(this,
                R.layout.study_sentence_read_report_item_v4, dataList) {
            @Override
            protected void convert(final BaseAdapterHelper helper, final Map<String, Object> item) {
                helper.setText(R.id.sname, "" + item.get("sname"));
                //播放
                if (helper.getPosition()== playingPosition){
                    ((ImageView) (helper.getView(R.id.studyPlayer))).setImageResource(R.drawable.play_anim_btn);
                    AnimationDrawable ad = (AnimationDrawable)  ((ImageView) helper.getView(R.id.studyPlayer)).getDrawable();
                    ad.start();
                }else{
                    ((ImageView) (helper.getView(R.id.studyPlayer))).setImageResource(R.mipmap.playbtn_02);
                }
                // The reference-audio icon goes through playAudio with the row index read at click
                // time.
                helper.setOnClickListener(R.id.studyPlayer, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playAudio(item,helper.getPosition());
                    }
                });
                helper.setOnClickListener(R.id.studyPlayRecord, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The recording URL is passed together with the tapped icon, so playRecord
                        // changes that icon's image and enabled state.
                        String audioUrl = ""+item.get("audioUrl");
                        playRecord(audioUrl,(ImageView)v);
                    }
                });
                helper.setText(R.id.score, "" + item.get("score"));
                // Grade 1 shows green and "+1"; grades 2 and 3 show orange or red and "+0". Any
                // other value, 0 included, shows black with "+0".
                int scoreGrade = (int)((double)item.get("scoreGrade"));
                if(1==scoreGrade){
                    helper.setText(R.id.result, "优秀");
                    helper.setTextColorRes(R.id.result,R.color.green);
                    helper.setText(R.id.jiyidou, "+1");
                    helper.setTextColorRes(R.id.jiyidou,R.color.green);
                }else if(2==scoreGrade){
                    helper.setText(R.id.result, "一般");
                    helper.setTextColorRes(R.id.result,R.color.orange);
                    helper.setText(R.id.jiyidou, "+0");
                    helper.setTextColorRes(R.id.jiyidou,R.color.orange);
                }else if(3==scoreGrade){
                    helper.setText(R.id.result, "失败");
                    helper.setTextColor(R.id.result, Color.parseColor("#FA511D"));
                    helper.setTextColorRes(R.id.result,R.color.red);
                    helper.setText(R.id.jiyidou, "+0");
                    helper.setTextColorRes(R.id.jiyidou,R.color.red);
                }else{
                    helper.setText(R.id.result, "未做");
                    helper.setTextColorRes(R.id.result,R.color.text_black);
                    helper.setText(R.id.jiyidou, "+0");
                    helper.setTextColorRes(R.id.jiyidou,R.color.text_black);
                }
                // speechId is a Double truncated to an int string; for example, 57.0 gives "57".
                // "0" hides the result entry, and any other value opens the result screen with
                // that string as the speechId extra.
                final String speechIdText = ""+(int)((double)item.get("speechId"));
                if ("0".equals(speechIdText)){
                    helper.setVisible(R.id.readResult,false);
                }else{
                    helper.setVisible(R.id.readResult,true);
                    helper.setOnClickListener(R.id.readResult, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent mIntent = new Intent(StudySentenceReadReport.this,
                                    StudyDialogOralOtherResultActivity.class);
                            mIntent.putExtra("speechId", speechIdText);
                            startActivity(mIntent);
                        }
                    });
                }
            }
        };
        listView.setAdapter(adapter);
        showRewardDialog(dataList);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_sentence_read_report_v4);

        readIntentExtras();
        initToolbar();
        initView();
        initSubmitButton();
        loadData();
    }
    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // The shared AudioPlayer instance is released before the base class teardown runs.
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {

    }
    /**
     * A blank path does nothing. Otherwise the icon switches to pause and is disabled while
     * playing, so repeated taps cannot restart it; the listener restores the play icon and
     * re-enables it on stop or error.
     */
    public void playRecord(String mOralAudioPath,final ImageView imageView) {
        if (!TextUtils2.isBlank(mOralAudioPath)) {
            imageView.setImageResource(R.mipmap.pause);
            AudioPlayer.getInstance().play(mOralAudioPath);
            imageView.setEnabled(false);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(getApplicationContext(), "音频文件播放失败!");
                    imageView.setImageResource(R.mipmap.play);
                    imageView.setEnabled(true);
                }

                @Override
                public void onStop() {
                    imageView.setImageResource(R.mipmap.play);
                    imageView.setEnabled(true);
                }
            });
        }
    }
    public void playAudio(Map<String, Object> item,int position) {
        if (item != null) {
            // lessonId is expected as a Double and truncated; for example, 305.0 gives "305". A
            // missing key throws NullPointerException.
            String lid = "" + (int) ((Double) item.get("lessonId")).doubleValue();
            String audioFilePath = "" + item.get("enAudio");
            // A blank local path stops here with a toast and leaves playingPosition unchanged.
            String localAudioPath = AudioPlayer.getInstance().getAudioPath(lid, 1, audioFilePath);
            if (TextUtils2.isBlank(localAudioPath)) {
                ToastUtils.showShortToast(getApplicationContext(), "音频文件不存在!");
                return;
            }
            String audioCode = "" + item.get("audioCode");
            // A blank speed keeps 1f, and "1.25" gives 1.25f.
            String speed = UserSession.getInstance().getListenSpeed();
            float speedFloat = 1f;
            if (!TextUtils2.isBlank(speed)) {
                speedFloat = Float.parseFloat(speed);
            }
            AudioPlayer.getInstance().play(localAudioPath, audioFilePath, audioCode, speedFloat);
            // On error or stop the listener clears playingPosition and redraws, so the row's
            // animation ends.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(getApplicationContext(), "音频文件播放失败!");
                    playingPosition = -1;
                    adapter.notifyDataSetChanged();
                }
                @Override
                public void onStop() {
                    playingPosition = -1;
                    adapter.notifyDataSetChanged();
                }
            });
            // Set after starting playback; the redraw animates this row and turns the previous one
            // back to the static icon.
            playingPosition = position;
            adapter.notifyDataSetChanged();
        }
    }
}
