/*
 * Shows a per-sentence result report. onCreate reads a report id from the launching intent and
 * wires the toolbar, retry layout and OK button, then loadReportDetail posts the id with studyType
 * 4. A usable reply's detailList rows go to both showDetailList and showJiyidouDialog. Each row
 * shows the translation, the sentence, the user's input, a right or wrong mark with +1 or +0, and
 * a player icon that plays that row's audio. The playingPosition field is shared by the row binder
 * and the audio callbacks, and every change to it redraws the whole list so only the playing row
 * animates.
 */
package cn.garvevel.phone.page.study_v4.sentence.plan;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import session.UserSession;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.OkGo;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudySentenceTranslateReport extends BaseActivity {

    private Toolbar toolbar;
    private LoadDataLayout loadDataLayout;
    private Button okButton;
    private ListView listView;
    private int reportId;
    private QuickAdapter adapter;
    /**
     * Index of the row whose audio is playing, or -1 for none; convert compares every row's
     * position against it to pick the animated or static icon.
     */
    private int playingPosition = -1;

    private void initView() {
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        // A retry from the layout repeats the whole request with the same reportId.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View layout, int status) {
                loadReportDetail();
            }
        });

        okButton = findViewById(R.id.subOk);
        listView = findViewById(R.id.mListView);
    }

    private void readReportId() {
        // A missing extra yields 0, and that 0 is sent to the server as the reportId.
        reportId = getIntent().getIntExtra("reportId", 0);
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

    private void loadReportDetail() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // The report is posted with studyType 4 and NO_CACHE, so every load and every retry asks
        // the server again instead of reusing an earlier reply.
        OkGo
                .post(ApiEndpoints.buildApiUrl("studySentenceReport/reportDetail"))
                .tag(this)
                .params("reportId", reportId)
                .params("studyType", 4)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // Failed requests are handed, together with the layout, to the base
                        // activity's handler.
                        handleRequestError(loadDataLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> body = response.body();
                        // The code is compared as a string, so only an exact "0" counts as
                        // success; any other code toasts the server's message and sets the layout
                        // to ERROR.
                        if ("0".equals(body.getCode())) {
                            Map<String, Object> data = body.getData();
                            // A null or empty data map shows the EMPTY state instead of the list.
                            if (data != null && data.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                                // A missing detailList or an empty text value is skipped. The layout is
                                // already at status 11, so nothing is listed and no dialog
                                // appears.
                                if (data.get("detailList") != null && !TextUtils2.isBlank(data.get("detailList") + "")) {
                                    // The same rows feed both the visible list and the
                                    // correct-answer count, so the two always agree.
                                    ArrayList<Map<String, Object>> dateList = (ArrayList<Map<String, Object>>) data.get("detailList");
                                    showDetailList(dateList);
                                    showJiyidouDialog(dateList);
                                }
                            } else {
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            ToastUtils.showShortToast(context, body.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });

    }

    private void initOkButton() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the activity, then posts an event with code 35 and an empty payload
                // through EventBusUtil for whatever subscriber listens for it.
                finish();
                EventBusUtil.post(new EventBusEvent<String>(35, ""));
            }
        });
    }

    private void showJiyidouDialog(List<Map<String, Object>> dateList) {
        int correctCount = 0;
        // Counts rows whose res, read as a Double and truncated to int, equals 1; for example res
        // values 1.0, 0.0, 1.0 give correctCount 2.
        for (int i = 0; i < dateList.size(); i++) {
            Map<String, Object> item = dateList.get(i);
            if ((int) ((Double) item.get("res")).doubleValue() == 1) {
                correctCount++;
            }
        }

        // With no correct rows, no dialog is shown at all.
        if (correctCount > 0) {
            ShowJiyidouDialog dialog = new ShowJiyidouDialog(this, R.style.Dialog);
            dialog.showDialog();

            int w = StatusBarUtil.getScreenWidth(this);
            // The height keeps a 920:1040 width-to-height ratio using integer division; a
            // 1080-pixel-wide screen gives 1080 * 1040 / 920 = 1220 (1220.87 truncated).
            int h = ((w * 1040) / 920);
            dialog.setSize(w, h);
            dialog.setCount(correctCount);
        }
    }

    private void showDetailList(List<Map<String, Object>> mListMap) {
        // The adapter field is replaced on each successful load, so the notifyDataSetChanged calls
        // in playAudio's callbacks redraw the current list.
        listView = (ListView) findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_sentence_translate_report_item_v4, mListMap) {
            @Override
            protected void convert(final BaseAdapterHelper holder, final Map<String, Object> item) {
                // Every playingPosition change redraws the list, so a recycled row view that was
                // animating is reset to the static icon once its position no longer matches.
                if (holder.getPosition() == playingPosition) {
                    ((ImageView) holder.getView(R.id.studyPlayer)).setImageResource(R.drawable.play_anim_btn);
                    ((AnimationDrawable) ((ImageView) holder.getView(R.id.studyPlayer)).getDrawable()).start();
                } else {
                    ((ImageView) holder.getView(R.id.studyPlayer)).setImageResource(R.mipmap.playbtn_02);
                }

                holder.setOnClickListener(R.id.studyPlayer, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // holder.getPosition() is read at click time, so the position stored is that of the
                        // row being clicked.
                        playAudio(item, holder.getPosition());
                    }
                });

                holder.setText(R.id.translation, item.get("translation") + "");
                holder.setText(R.id.sname, item.get("sname") + "");

                // Uses the same Double-to-int truncation as showJiyidouDialog, so the +1 rows here
                // match the dialog's count.
                int pass = (int) ((Double) item.get("res")).doubleValue();
                if (pass == 1) {
                    // A correct row shows the reference sentence in the input field, not the
                    // user's own text.
                    holder.setText(R.id.input, item.get("sname") + "");
                    holder.setTextColor(R.id.res, getResources().getColor(R.color.green));
                    holder.setText(R.id.res, getResources().getString(R.string.right_bg));

                    holder.setText(R.id.jiyidou, "+1");
                    holder.setTextColorRes(R.id.jiyidou, R.color.green);
                } else {
                    // A wrong row shows the user's input, or the fixed text 未完成 when that input is
                    // blank.
                    holder.setText(R.id.input, TextUtils2.isBlank(item.get("input") + "") ? "未完成" : item.get("input") + "");
                    holder.setTextColor(R.id.res, getResources().getColor(R.color.red));
                    holder.setText(R.id.res, getResources().getString(R.string.wrong_bg));

                    holder.setText(R.id.jiyidou, "+0");
                    holder.setTextColorRes(R.id.jiyidou, R.color.red);
                }
            }
        };

        listView.setAdapter(adapter);
    }

    private void playAudio(Map<String, Object> item, int position) {
        // lessonId arrives as a Double and becomes an integer string (12.0 gives "12") before it
        // is used to look up the audio file.
        String lessonId = (int) ((Double) item.get("lessonId")).doubleValue() + "";
        String audioUrl = item.get("enAudio") + "";
        // A blank enAudio value does nothing: no toast is shown and playingPosition keeps its
        // value.
        if (!TextUtils2.isBlank(audioUrl)) {
            String audio = AudioPlayer.getInstance().getAudioPath(lessonId, 1, audioUrl);
            // When no audio path is found, the method toasts and returns before play, so the icon
            // never switches to the animation.
            if (TextUtils2.isBlank(audio)) {
                ToastUtils.showShortToast(this, "音频文件不存在!");
                return;
            }

            String audioCode = item.get("audioCode") + "";

            //音频播放控制
            String listenSpeed = UserSession.getInstance().getListenSpeed();
            // The user's listen speed sets the playback rate, so "1.25" plays at 1.25f; a blank
            // setting falls back to 1.0f.
            float speed = TextUtils2.isBlank(listenSpeed) ? 1.0f : Float.parseFloat(listenSpeed);
            AudioPlayer.getInstance().play(audio, audioUrl, audioCode, speed);

            // The listener goes on the shared player after each play call; on error or stop it
            // sets playingPosition to -1 and redraws, which returns the icon to static.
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

            // Marking the clicked row and redrawing is what starts that row's icon animation in
            // convert.
            playingPosition = position;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_sentence_translate_report_v4);

        // reportId must be read before loadReportDetail, which sends it.
        readReportId();

        initToolbar();
        // initView must run before initOkButton and loadReportDetail, because it assigns the
        // okButton and loadDataLayout fields they use.
        initView();
        initOkButton();

        loadReportDetail();
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases the shared player instance that playAudio used, before the base teardown runs.
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
    }
}
