/*
 * Loads and shows the result report for one sentence exercise. onCreate takes a report id from the
 * launching intent, sets up the toolbar, retry layout and OK button, then posts the id with
 * studyType 5 to the report-detail endpoint. The returned detailList rows are both bound into a
 * list, one row per sentence with a right or wrong verdict and a +1 or +0, and counted to decide
 * whether a dialog with the number of correct rows appears. Tapping a row's player icon plays its
 * audio, and playingPosition, shared with the player callbacks, decides which single row shows the
 * animated icon.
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

public class StudySentenceWriteReport extends BaseActivity {

    private Toolbar toolbar;
    private LoadDataLayout loadDataLayout;
    private Button okButton;
    private ListView listView;
    private int reportId;
    private QuickAdapter adapter;
    /**
     * Holds -1 when nothing plays; otherwise it is the adapter position of the row whose icon
     * animates.
     */
    private int playingPosition = -1;

    private void initView() {
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        // Retrying re-sends the identical request, reusing the reportId read at creation.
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
        // Without a reportId extra the value stays 0, and the request carries 0.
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
        // studyType 5 is sent with the id, and NO_CACHE makes each load hit the server.
        OkGo
                .post(ApiEndpoints.buildApiUrl("studySentenceReport/reportDetail"))
                .tag(this)
                .params("reportId", reportId)
                .params("studyType", 5)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // Any request failure is passed, with the layout, to the base class for
                        // display.
                        handleRequestError(loadDataLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> body = response.body();
                        // Success needs the code string to equal "0" exactly; otherwise the
                        // server's message is toasted and the layout shows ERROR.
                        if ("0".equals(body.getCode())) {
                            Map<String, Object> data = body.getData();
                            // A missing or empty data map leads to the EMPTY state.
                            if (data != null && data.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                                // A missing key is skipped. In that case the layout is already
                                // at 11 and the list stays empty.
                                if (data.get("detailList") != null && !TextUtils2.isBlank(data.get("detailList") + "")) {
                                    // One list object is used for both the rows and the dialog
                                    // count.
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
                finish();
                // Posts code 35 with an empty payload after finishing, so any subscriber is told
                // the report was closed through this button.
                EventBusUtil.post(new EventBusEvent<String>(35, ""));
            }
        });
    }

    private void showJiyidouDialog(List<Map<String, Object>> dateList) {
        int correctCount = 0;
        // res is cast to Double and truncated before comparing, so 1.0 counts and 0.0 does not;
        // three rows of 1.0, 1.0, 0.0 count 2.
        for (int i = 0; i < dateList.size(); i++) {
            Map<String, Object> item = dateList.get(i);
            if ((int) ((Double) item.get("res")).doubleValue() == 1) {
                correctCount++;
            }
        }

        // The dialog appears only when at least one row is correct.
        if (correctCount > 0) {
            ShowJiyidouDialog dialog = new ShowJiyidouDialog(this, R.style.Dialog);
            dialog.showDialog();

            int w = StatusBarUtil.getScreenWidth(this);
            // Integer division keeps the 920:1040 shape; a 720-pixel width gives 720 * 1040 / 920
            // = 813.
            int h = ((w * 1040) / 920);
            dialog.setSize(w, h);
            dialog.setCount(correctCount);
        }
    }

    private void showDetailList(List<Map<String, Object>> mListMap) {
        // A new adapter is built per load, and playAudio's callbacks refresh whichever adapter is
        // current.
        listView = (ListView) findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_sentence_write_report_item_v4, mListMap) {
            @Override
            protected void convert(final BaseAdapterHelper holder, final Map<String, Object> item) {
                // Since redraws follow each playingPosition change, views reused from an animated
                // row fall back to the static icon.
                if (holder.getPosition() == playingPosition) {
                    ((ImageView) holder.getView(R.id.studyPlayer)).setImageResource(R.drawable.play_anim_btn);
                    ((AnimationDrawable) ((ImageView) holder.getView(R.id.studyPlayer)).getDrawable()).start();
                } else {
                    ((ImageView) holder.getView(R.id.studyPlayer)).setImageResource(R.mipmap.playbtn_02);
                }

                holder.setOnClickListener(R.id.studyPlayer, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is taken when the icon is clicked, so it identifies the
                        // tapped row even after the view is recycled.
                        playAudio(item, holder.getPosition());
                    }
                });

                holder.setText(R.id.translation, item.get("translation") + "");
                holder.setText(R.id.sname, item.get("sname") + "");

                // This truncation matches the count in showJiyidouDialog, so the +1 rows here
                // agree with the dialog's number.
                int pass = (int) ((Double) item.get("res")).doubleValue();
                if (pass == 1) {
                    // For a correct row, the input field repeats the sentence itself.
                    holder.setText(R.id.input, item.get("sname") + "");
                    holder.setTextColor(R.id.res, getResources().getColor(R.color.green));
                    holder.setText(R.id.res, getResources().getString(R.string.right_bg));

                    holder.setText(R.id.jiyidou, "+1");
                    holder.setTextColorRes(R.id.jiyidou, R.color.green);
                } else {
                    // For a wrong row, a blank input is replaced by the fixed text 未完成.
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
        // The Double lessonId is turned into an integer string, 7.0 into "7", for the audio-path
        // lookup.
        String lessonId = (int) ((Double) item.get("lessonId")).doubleValue() + "";
        String audioUrl = item.get("enAudio") + "";
        // With no enAudio value nothing happens and the icons keep their state.
        if (!TextUtils2.isBlank(audioUrl)) {
            String audio = AudioPlayer.getInstance().getAudioPath(lessonId, 1, audioUrl);
            // A missing local path toasts and exits before playback, leaving playingPosition
            // untouched.
            if (TextUtils2.isBlank(audio)) {
                ToastUtils.showShortToast(this, "音频文件不存在!");
                return;
            }

            String audioCode = item.get("audioCode") + "";

            //音频播放控制
            String listenSpeed = UserSession.getInstance().getListenSpeed();
            // A stored speed such as "0.8" gives 0.8f; a blank one means normal speed 1.0f.
            float speed = TextUtils2.isBlank(listenSpeed) ? 1.0f : Float.parseFloat(listenSpeed);
            AudioPlayer.getInstance().play(audio, audioUrl, audioCode, speed);

            // Error and stop both clear playingPosition and redraw, so the animation ends with
            // playback.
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

            // Storing the tapped row and refreshing makes convert animate that row's icon.
            playingPosition = position;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_sentence_write_report_v4);

        // The id must be set before loadReportDetail sends it.
        readReportId();

        initToolbar();
        // This assigns loadDataLayout and okButton, which initOkButton and loadReportDetail then
        // depend on.
        initView();
        initOkButton();

        loadReportDetail();
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
    }
}
