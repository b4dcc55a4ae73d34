/*
 * Shows the per-phrase results of a finished writing exercise and lets the user replay each
 * phrase's audio. onCreate reads the report id from the Intent, wires the toolbar, loading layout
 * and submit button, then posts a request for the report detail. A successful reply fills a
 * ListView through a QuickAdapter and, if any answer is right, opens a ShowJiyidouDialog with that
 * count. The playingPosition field is shared by the adapter and the audio callbacks: playAudio
 * sets it, the player listener clears it, and every change triggers a redraw so only the playing
 * row animates.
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

import session.UserSession;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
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

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class  StudyPhraseWriteReport extends BaseActivity {

    private Toolbar toolbar;// 标题栏
    private LoadDataLayout loadDataLayout;// 主要内容展示
    private ListView listView;
    private Button submitButton;
    private QuickAdapter adapter;
    /**
     * Adapter position of the row whose audio is playing; -1 means none, so every row shows the
     * static icon.
     */
    private int playingPosition = -1;
    /**
     * Read from the Intent before the first request; it is sent as the reportId parameter on every
     * load and retry.
     */
    private int reportId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_phrase_write_report_v4);
        // 读取任务信息
        readReportId();
        // initView must run before loadReportDetail and initSubmitButton, because both use views
        // that initView looks up.
        initToolbar();
        initView();
        initSubmitButton();
        // 查询详细列表信息
        loadReportDetail();
    }

    /**
     * 查询列表
     */
    private void loadReportDetail() {
        // Shows the loading state until the callback switches to SUCCESS, EMPTY or ERROR; a retry
        // from the layout re-enters here.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo
                .post(ApiEndpoints.buildApiUrl("studyPhraseReport/reportDetail"))
                .tag(this))
                .params("reportId", reportId))
                .params("studyType", 4))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE))
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> o = response.body();
                        // Only code "0" counts as success; any other code shows the server message
                        // and switches the layout to its error state.
                        if ("0".equals(o.getCode())) {
                            Map<String, Object> reportMap = o.getData();
                            // A null or empty data map is treated as no report and shows the empty
                            // state instead of the list.
                            if (reportMap != null && reportMap.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                                // A missing list is skipped; the cast below assumes the parser
                                // produced an ArrayList.
                                if (reportMap.get("detailList") != null && !TextUtils2.isBlank(reportMap.get("detailList") + "")) {
                                    // 渲染
                                    ArrayList<Map<String, Object>> mList = (ArrayList<Map<String, Object>>) reportMap.get("detailList");
                                    // 设置列表
                                    setupAdapter(mList);
                                    // 显示吉利豆对话框
                                    showJiyidouDialog(mList);
                                }
                            } else {
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            ToastUtils.showShortToast(context, o.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // Transport failures go to the BaseActivity handler together with the
                        // layout, so that handler sets the error state.
                        handleRequestError(loadDataLayout, response);
                    }

                });
    }


    /**
     * 显示吉利豆对话框
     */
    private void showJiyidouDialog(List<Map<String, Object>> dateList) {
        int rightCount = 0;
        // Counts rows whose res is 1; for results 1, 0, 1 the count is 2, and if nothing is right
        // the dialog is skipped.
        for (int i = 0; i < dateList.size(); i++) {
            Map<String, Object> map = dateList.get(i);
            // The parsed number must arrive as a Double: a missing value fails on unboxing, and an
            // Integer fails the cast.
            int res = (int) ((double) map.get("res"));
            if (res == 1) {
                rightCount++;
            }
        }
        if (rightCount > 0) {
            ShowJiyidouDialog showJiyidouDialog = new ShowJiyidouDialog(this, R.style.Dialog);
            // 这里对dialog进行相关的设置
            showJiyidouDialog.showDialog();
            int screenWidth = StatusBarUtil.getScreenWidth(this);
            // The height keeps a 920:1040 ratio to the screen width, e.g. 1080 px wide gives
            // 1080*1040/920 = 1220 px after integer division.
            showJiyidouDialog.setSize(screenWidth, (screenWidth*1040/920));
            showJiyidouDialog.setCount(rightCount);
        }
    }

    private void setupAdapter(List<Map<String, Object>> mListMap) {
        // Each successful load builds a new adapter over the fresh list, so a retry replaces the
        // old rows instead of adding to them.
        listView = (ListView) findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_phrase_write_report_item_v4, mListMap) {

            @Override
            protected void convert(final BaseAdapterHelper holder, final Map<String, Object> item) {
                // 设置图标
                if (holder.getPosition() == playingPosition) {
                    ((ImageView) holder.getView(R.id.studyPlayer)).setImageResource(R.drawable.play_anim_btn);
                    // Assumes play_anim_btn is a frame-animation drawable; starting it is what
                    // animates the icon of the playing row.
                    AnimationDrawable mAn = (AnimationDrawable) ((ImageView) holder.getView(R.id.studyPlayer)).getDrawable();
                    mAn.start();
                } else {
                    ((ImageView) holder.getView(R.id.studyPlayer)).setImageResource(R.mipmap.playbtn_02);
                }
                //播放按钮点击事件
                holder.setOnClickListener(R.id.studyPlayer, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read from the holder when the click happens, not when
                        // the row is bound, so a recycled row reports its current position.
                        playAudio(item, holder.getPosition());
                    }
                });
                // 均显示的内容
                holder.setText(R.id.translation, item.get("translation") + "");
                holder.setText(R.id.pname, item.get("pname") + "");
                // 结果:1代表正确,0代表错误
                int res = (int) ((double) item.get("res"));
                if (res == 1) { // 正确，绿色显示
                    // A right answer shows pname in the input field, since the typed text matched
                    // it.
                    holder.setText(R.id.input, item.get("pname") + "");
                    holder.setTextColor(R.id.res, getResources().getColor(R.color.green));
                    holder.setText(R.id.res, getResources().getString(R.string.right_bg));
                    holder.setText(R.id.jiyidou, "+1");
                    holder.setTextColorRes(R.id.jiyidou, R.color.green);
                } else {
                    // A wrong row shows what the user typed, or "未完成" when the input is blank.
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

    /**
     * 播放音频
     */
    private void playAudio(Map<String, Object> item, final int position) {
        int lessonIdFloat = (int) ((double) (item.get("lessonId")));
        String lessonId = lessonIdFloat + "";
        String enAudio = item.get("enAudio") + "";
        if (!TextUtils2.isBlank(enAudio)) {
            // A blank path means no audio file was found; the method toasts and returns without
            // touching playingPosition.
            String audioDir = AudioPlayer.getInstance().getAudioPath(lessonId, 3, enAudio);
            if (TextUtils2.isBlank(audioDir)) {
                ToastUtils.showShortToast(this, "音频文件不存在!");
                return;
            }
            String mode = item.get("audioCode") + "";
            String listenSpeedStr = UserSession.getInstance().getListenSpeed();

            // A blank saved speed falls back to 1.0; a non-numeric value would make parseFloat
            // throw.
            float listenSpeed = TextUtils2.isBlank(listenSpeedStr) ? 1.0f : Float.parseFloat(listenSpeedStr);
            AudioPlayer.getInstance().play(audioDir, enAudio, mode, listenSpeed);
            // The listener is set anew on each play, so stop and error callbacks always reset this
            // screen's playingPosition.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onStop() {
                    // Clearing the position and redrawing turns the animated icon back into the
                    // static one.
                    playingPosition = -1;
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError() {
                    ToastUtils.showShortToast(getApplicationContext(), "音频文件播放失败!");
                    playingPosition = -1;
                    adapter.notifyDataSetChanged();
                }
            });
            // Marking the row and redrawing makes convert start the animation on that row only.
            playingPosition = position;
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 提交
     */
    private void initSubmitButton() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Closes the screen and broadcasts event code 33 with an empty payload for any
                // subscriber.
                EventBusUtil.post(new EventBusEvent<>(33, ""));
            }
        });
    }

    private void initView() {
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                loadReportDetail();
            }
        });

        submitButton = findViewById(R.id.subOk);
        listView = findViewById(R.id.mListView);
    }

    // 获取任务信息
    private void readReportId() {
        Intent intent = getIntent();
        // Falls back to 0 when the Intent carries no reportId; that 0 is still sent to the server.
        int menuId = intent.getIntExtra("reportId", 0);
        reportId = menuId;
    }

    /**
     * 初始化标题栏
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        // 添加返回按钮的返回事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only closes the screen; unlike the submit button, it posts no
                // event.
                finish();
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {

    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }
}
