/*
 * Shows the results of one phrase listening exercise, identified by the reportId extra, and lets
 * each row replay its English audio. onCreate reads the intent and wires the views, then
 * loadReport posts the id with studyType 3. A successful reply with a detailList builds the list
 * adapter and, if any answer was right, shows a reward dialog with the count. playingPosition is
 * shared between playAudio, the player listener and the adapter so that only the playing row
 * animates. Leaving through the submit button posts an event with code 33.
 */
package cn.garvevel.phone.page.study_v4.phrase.plan;

import android.content.Intent;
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

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.ShowJiyidouDialog;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import session.UserSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyPhraseListenReport extends BaseActivity {
    private Toolbar toolbar;
    private ListView listView;
    private LoadDataLayout loadLayout;
    private QuickAdapter adapter;
    /**
     * Taken from the reportId extra, or 0 if absent, and sent to the server as it is.
     */
    private int reportId;

    private Button submitButton;
    /**
     * Adapter position whose play icon animates, or -1 when nothing plays. playAudio sets it and
     * the player listener clears it.
     */
    private int playingPosition = -1;

    private void initView() {
        loadLayout = findViewById(R.id.mLoadDataLayout);
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadReport();
            }
        });

        submitButton = findViewById(R.id.subOk);
        listView = findViewById(R.id.mListView);
    }

    private void readIntent() {
        Intent intent = getIntent();
        reportId = intent.getIntExtra("reportId", 0);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Shows the loading state, then fills the list from detailList. Any reply with a non-empty
     * data map switches to success even when detailList is absent, which leaves the list without
     * rows.
     */
    private void loadReport() {
        loadLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.request.PostRequest request = OkGo.post(ApiEndpoints.buildApiUrl("studyPhraseReport/reportDetail"))
                .tag(this)
                .params("reportId", reportId)
                .params("studyType", 3)
                .cacheMode(CacheMode.NO_CACHE);

        request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(loadLayout, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if("0".equals(resp.getCode())) {
                    Map resultInfo = resp.getData();
                    if(resultInfo != null && resultInfo.size() > 0) {
                        loadLayout.setStatus(LoadDataLayout.SUCCESS);
                        // A missing detailList is skipped before the cast. A non-blank value is
                        // assumed to be a list.
                        if(resultInfo.get("detailList") != null && !TextUtils2.isBlank(resultInfo.get("detailList") + "")) {
                            ArrayList detailList = (ArrayList) resultInfo.get("detailList");
                            bindList(detailList);
                            showJiyidouReward(detailList);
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

    private void initSubmitButton() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

                // finish does not end this method, so the event with code 33 is still posted after
                // the activity is asked to close.
                EventBusUtil.post(new EventBusEvent<String>(33,""));
            }
        });
    }

    /**
     * Counts rows whose res is 1 and shows the reward dialog only when that count is above zero.
     * For example, three right answers out of five give a count of 3.
     */
    private void showJiyidouReward(List<Map<String, Object>> dateList) {
        int rcount = 0;
        for(int i=0;i<dateList.size();i++) {
            if((int) ((double) dateList.get(i).get("res")) == 1) {
                rcount += 1;
            }
        }

        if(rcount > 0) {
            final ShowJiyidouDialog showJiyidouDialog = new ShowJiyidouDialog(this, R.style.Dialog);
            showJiyidouDialog.show();
            int width = StatusBarUtil.getScreenWidth(this);
            // Keeps a 920:1040 width-to-height ratio with integer division: a 1080 px wide screen
            // gives 1080 * 1040 / 920 = 1220 px of height.
            showJiyidouDialog.setSize(width, width * 1040 / 920);
            showJiyidouDialog.setCount(rcount);
        }
    }

    /**
     * Builds a new adapter over the report rows each time it runs. A row with res 1 shows the
     * correct phrase as the input with a green +1. Any other value shows the user's input, or 未完成
     * when blank, with a red +0.
     */
    private void bindList(List<Map<String, Object>> mListMap) {
        listView = findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_phrase_listen_report_item_v4, mListMap) {
            @Override
            protected void convert(BaseAdapterHelper viewHolder, final Map<String, Object> item) {

                // Rows are redrawn on every notifyDataSetChanged. Comparing positions here starts
                // the animation only on the playing row and sets recycled rows back to the still
                // icon.
                if(viewHolder.getPosition() == playingPosition) {
                    ((ImageView) viewHolder.getView(R.id.studyPlayer)).setImageResource(R.drawable.play_anim_btn);
                    AnimationDrawable ad = (AnimationDrawable) ((ImageView) viewHolder.getView(R.id.studyPlayer)).getDrawable();
                    ad.start();
                } else {
                    ((ImageView) viewHolder.getView(R.id.studyPlayer)).setImageResource(R.mipmap.playbtn_02);
                }

                viewHolder.setOnClickListener(R.id.studyPlayer, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the holder's position at click time rather than at bind time.
                        playAudio(item, viewHolder.getPosition());
                    }
                });

                viewHolder.setText(R.id.translation, item.get("translation") + "");
                viewHolder.setText(R.id.pname, item.get("pname") + "");

                if((int)((double) item.get("res")) == 1) {
                    viewHolder.setText(R.id.input, item.get("pname") + "");
                    viewHolder.setTextColor(R.id.res, getResources().getColor(R.color.green));
                    viewHolder.setText(R.id.res, getResources().getString(R.string.right_bg));
                    viewHolder.setText(R.id.jiyidou,"+1");
                    viewHolder.setTextColorRes(R.id.jiyidou,R.color.green);
                } else {
                    viewHolder.setText(R.id.input, TextUtils2.isBlank(item.get("input") + "") ? "未完成" : item.get("input") + "");
                    viewHolder.setTextColor(R.id.res, getResources().getColor(R.color.red));
                    viewHolder.setText(R.id.res, getResources().getString(R.string.wrong_bg));
                    viewHolder.setText(R.id.jiyidou,"+0");
                    viewHolder.setTextColorRes(R.id.jiyidou,R.color.red);
                }
            }
        };

        listView.setAdapter(adapter);
    }

    private void playAudio(Map<String, Object> item, int position) {
        // lessonId arrives as a Double, so 12.0 is cut to "12" before the local audio path is
        // looked up.
        String lessonId = (int)((double) item.get("lessonId")) + "";
        String resource = item.get("enAudio") + "";
        if(!TextUtils2.isBlank(resource)) {
            // A blank path means no local audio was found for this row; the toast below reports
            // that and playback is skipped.
            String localPath = AudioPlayer.getInstance().getAudioPath(lessonId, 3, resource);
            if(!TextUtils2.isBlank(localPath)) {
                String code = item.get("audioCode") + "";
                String speedStr = UserSession.getInstance().getListenSpeed();
                // A blank saved speed falls back to normal speed 1.
                float speed = TextUtils2.isBlank(speedStr) ? 1 : Float.parseFloat(speedStr);
                AudioPlayer.getInstance().play(localPath, resource, code, speed);
                AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                    @Override
                    public void onError() {
                        ToastUtils.showShortToast(getApplicationContext(),"音频文件播放失败!");
                        playingPosition = -1;
                        adapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onStop() {
                        playingPosition = -1;
                        adapter.notifyDataSetChanged();
                    }
                });
                // Marks this row as playing and redraws so convert starts its animation. The
                // listener's onStop or onError later sets it back to -1.
                playingPosition = position;
                adapter.notifyDataSetChanged();
            } else {
                ToastUtils.showShortToast(this, "音频文件不存在!");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_phrase_listen_report_v4);
        readIntent();
        initToolbar();
        initView();
        initSubmitButton();
        loadReport();
    }

    @Override
    protected void onDestroy() {

        // Releases the shared player singleton before the activity is torn down, so audio started
        // here ends with the screen.
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {

    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

}
