/*
 * Shows the result report of a phrase translation exercise: each phrase with the learner's input,
 * a right or wrong mark and a +1 or +0 score. onCreate reads reportId, sets up the toolbar, views
 * and OK button, then loadReport fetches the report detail and passes its detailList both to
 * initList for the rows and to showRewardDialog. Row binding and playAudio share playingPosition,
 * so the row whose recording is playing shows the animated icon. The OK button closes the screen
 * and posts an EventBus event, and onDestroy releases the shared AudioPlayer.
 */
package cn.garvevel.phone.page.study_v4.phrase.plan;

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
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.api.ApiEndpoints;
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

import session.UserSession;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyPhraseTranslateReport extends BaseActivity {

    private Toolbar toolbar;
    private LoadDataLayout loadLayout;
    private Button okButton;
    private ListView listView;


    /**
     * Defaults to 0 when the intent carries no reportId, and that 0 is still sent with the
     * request.
     */
    private int reportId;

    private QuickAdapter<Map<String, Object>> adapter;
    /**
     * Adapter position of the playing row; -1 matches no row.
     */
    private int playingPosition = -1;


    private void initView() {
        loadLayout = findViewById(R.id.mLoadDataLayout);
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                // Retry repeats the report request from the loading state.
                loadReport();
            }
        });

        okButton = findViewById(R.id.subOk);
        // The list view is looked up again in initList, which sets its adapter only after data
        // arrives.
        listView = findViewById(R.id.mListView);

    }


    private void readIntentExtras() {
        reportId = getIntent().getIntExtra("reportId", 0);
    }

    private void initToolbar() {
        //初始化标题栏
        toolbar = findViewById(R.id.toolbar);
        //设置导航栏点击事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadReport() {
        loadLayout.setStatus(LoadDataLayout.LOADING); //加载中
        // NO_CACHE means each call, retries included, goes to the network rather than returning a
        // stored copy.
        OkGo.<Resp<Map<String, Object>>>get(ApiEndpoints.buildApiUrl("studyPhraseReport/reportDetail"))
                .tag(this)
                .params("reportId", reportId)
                .params("studyType", 6)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(loadLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        String respCode = resp.getCode();
                        // Only code "0" is success; any other code shows the server message and
                        // moves to the error state.
                        if ("0".equals(respCode)) {
                            Map<String, Object> result = resp.getData();
                            // Unlike the quick review screen, an empty result switches to the
                            // empty state without a toast.
                            if (result == null || result.size() <= 0) {
                                loadLayout.setStatus(LoadDataLayout.EMPTY); //空数据
                                return;
                            }
                            loadLayout.setStatus(LoadDataLayout.SUCCESS); //显示内容

                            // A missing detailList is skipped, so initList and showRewardDialog
                            // only run when the list is present.
                            if (result.get("detailList") != null && !TextUtils2.isBlank(result.get("detailList") + "")) {
                                // The raw ArrayList cast requires a list of maps; each row's res
                                // and lessonId are later read as Double.
                                List<Map<String, Object>> items = (ArrayList) result.get("detailList");
                                initList(items); //刷新报告列表
                                showRewardDialog(items); //显示计易豆奖励
                            }

                        } else { //请求失败
                            ToastUtils.showShortToast(context, resp.getMsg());
                            loadLayout.setStatus(LoadDataLayout.ERROR);
                        }

                    }

                });
    }

    private void bindOkButton() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish only schedules the close, so the post below still runs; it sends an
                // EventBusEvent carrying 33 and an empty string.
                finish();
                EventBusUtil.post(new EventBusEvent<>(33, ""));
            }
        });
    }

    /**
     * Counts rows whose res is 1 and shows the dialog only if at least one was right; res values
     * 1, 0, 1 give a count of 2.
     */
    private void showRewardDialog(List<Map<String, Object>> dateList) {
        int count = 0;
        for (int i = 0; i < dateList.size(); i++) {
            // res is stored as a Double, so 1.0 narrows to 1; a missing res throws
            // NullPointerException on unboxing.
            int isRight = (int) (double) (Double) dateList.get(i).get("res");
            if (isRight == 1) {
                count++;
            }
        }

        if (count > 0) {
            ShowJiyidouDialog dialog = new ShowJiyidouDialog(this, R.style.Dialog);
            dialog.showDialog();
            // Height keeps a fixed ratio to screen width; multiplying before dividing matters,
            // since 1080*1040/920 gives 1220 while 1080/920*1040 would truncate to 1040.
            int width = StatusBarUtil.getScreenWidth(this);
            int height = width * 1040 / 920;
            dialog.setSize(width, height);
            dialog.setCount(count);
        }

    }

    /**
     * 初始化列表
     */
    private void initList(List<Map<String, Object>> mListMap) {
        listView = findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_phrase_translate_report_item_v4, mListMap) {
            @Override
            protected void convert(final BaseAdapterHelper helper, final Map<String, Object> item) {
                // Rows are recycled, so the else branch restores the static icon on any row that
                // is not playing.
                if (helper.getPosition() == playingPosition) {
                    ((ImageView) helper.getView(R.id.studyPlayer)).setImageResource(R.drawable.play_anim_btn);
                    AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) helper.getView(R.id.studyPlayer)).getDrawable();
                    animationDrawable.start();
                } else {
                    ((ImageView) helper.getView(R.id.studyPlayer)).setImageResource(R.mipmap.playbtn_02);
                }

                helper.setOnClickListener(R.id.studyPlayer, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playAudio(item, helper.getPosition());
                    }
                });
                helper.setText(R.id.translation, item.get("translation") + "");
                helper.setText(R.id.pname, item.get("pname") + "");
                // A right answer fills the input column with the expected phrase and shows the
                // right mark and +1 in green; otherwise the learner's input, or "未完成" when it is
                // blank, appears with the wrong mark and +0 in red.
                if ((int) (double) (Double) item.get("res") == 1) {
                    helper.setText(R.id.input, item.get("pname") + "");
                    helper.setTextColor(R.id.res, getResources().getColor(R.color.green));
                    helper.setText(R.id.res, getResources().getString(R.string.right_bg));
                    helper.setText(R.id.jiyidou, "+1");
                    helper.setTextColorRes(R.id.jiyidou, R.color.green);

                } else {
                    helper.setText(R.id.input, TextUtils2.isBlank(item.get("input") + "") ? "未完成" : item.get("input") + "");
                    helper.setTextColor(R.id.res, getResources().getColor(R.color.red));
                    helper.setText(R.id.res, getResources().getString(R.string.wrong_bg));
                    helper.setText(R.id.jiyidou, "+0");
                    helper.setTextColorRes(R.id.jiyidou, R.color.red);

                }
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * A blank enAudio name skips playback with no message, while a missing file still shows a
     * toast.
     */
    private void playAudio(Map<String, Object> item, int position) {
        // lessonId is narrowed from Double to int so 12.0 becomes "12" in the path lookup.
        String lessonId = (int) (double) (Double) item.get("lessonId") + "";
        String soundNo = item.get("enAudio") + ""; //录音文件名
        if (!TextUtils2.isBlank(soundNo)) {
            String audioPath = AudioPlayer.getInstance().getAudioPath(lessonId, 3, soundNo);
            if (TextUtils2.isBlank(audioPath)) {
                ToastUtils.showShortToast(this, "音频文件不存在!");
                return;
            }
            String audioCode = item.get("audioCode") + "";
            String listenSpeed = UserSession.getInstance().getListenSpeed();
            // A blank stored speed falls back to 1.0; non-numeric text throws
            // NumberFormatException.
            float speedChange = TextUtils2.isBlank(listenSpeed) ? 1.0f : Float.parseFloat(listenSpeed);
            AudioPlayer.getInstance().play(audioPath, soundNo, audioCode, speedChange);

            // Both callbacks reset playingPosition and redraw, so the row stops animating when
            // playback ends or fails.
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
            // Marks this row as playing and redraws so its binding picks up the animated icon.
            playingPosition = position;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView assigns okButton and loadLayout before bindOkButton and
        // loadReport use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_phrase_translate_report_v4);

        readIntentExtras();

        initToolbar();

        initView();

        bindOkButton();

        loadReport();
    }

    //接收事件（主线程），此处不做处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
    }

    @Override
    protected void onDestroy() {
        // AudioPlayer is a shared instance from getInstance, so it is released here before the
        // base class teardown when this screen closes.
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }

}
