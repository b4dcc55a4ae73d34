/*
 * Fetches one listening word report for the intent's reportId with studyType 3 and lists each word
 * with its translation, the user's input and whether the answer was right, followed by a score
 * dialog. onCreate wires the views and starts loadReport, and a success with a non-empty
 * detailList goes to showDetailList for the rows and to showScoreDialog for the count. Each row's
 * result comes from the numeric res field, where only 1 counts as correct. Tapping a row's play
 * button resolves a local audio path through the shared AudioPlayer, choosing usAudio0 or enAudio0
 * from the member's sound mode, and onDestroy releases that player.
 */
package cn.garvevel.phone.page.study_v4.word.plan;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.ShowJiyidouDialog;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.TextUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyWordListenReport extends BaseActivity {

    // 报表ID
    private int reportId;

    /**
     * Shows the loading, success, empty or error state; loadReport sets it on every path, and its
     * retry listener reloads.
     */
    private LoadDataLayout loadDataLayout;

    private Toolbar toolbar;
    private ListView listView;
    /**
     * Rebuilt on each successful load.
     */
    private com.joanzapata.android.QuickAdapter adapter;
    private Button submitButton;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_word_listen_report_v4);
        // reportId is read before loadReport sends it, and initView assigns the views that
        // bindSubmitButton and loadReport use.
        readReportId();
        initToolbar();
        initView();
        bindSubmitButton();
        loadReport();
    }

    /**
     * 初始化视图组件
     */
    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadReport();
            }
        });
        submitButton = (Button) findViewById(R.id.subOk);
        listView = (ListView) findViewById(R.id.mListView);
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    /**
     * 读取reportId
     */
    private void readReportId() {
        // Defaults to 0 when the intent has no extra, and that 0 is sent unchanged.
        reportId = getIntent().getIntExtra("reportId", 0);
    }

    /**
     * 初始化toolbar
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only closes the screen; no event is posted.
                finish();
            }
        });
    }

    /**
     * 绑定提交按钮事件
     */
    private void bindSubmitButton() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() does not stop this handler, so event 31 is still posted after it.
                finish();
                // 发送通信事件
                EventBusUtil.post(new EventBusEvent<String>(31, ""));
            }
        });
    }

    /**
     * 显示成绩弹框
     *
     * @param dateList 明细列表
     */
    private void showScoreDialog(List<Map<String, Object>> dateList) {
        // Counts the rows whose res equals 1, the same test that shows "+1" on a row; rows with
        // res 1, 0, 1 give a score of 2.
        int score = 0;
        for (int i = 0; i < dateList.size(); i++) {
            Map<String, Object> item = dateList.get(i);
            // The cast requires each res value to be a non-null Double.
            int res = (int) ((double) item.get("res"));
            if (res == 1) {
                score++;
            }
        }
        // A score of 0 shows no dialog.
        if (score > 0) {
            ShowJiyidouDialog dialog = new ShowJiyidouDialog(this, R.style.Dialog);
            dialog.showDialog();

            // 设置积分提示框的宽和高
            int width = StatusBarUtil.getScreenWidth(this);
            // Integer ratio 1040/920: a width of 720 gives 720 * 1040 / 920 = 813 after
            // truncation.
            int height = width * 1040 / 920;
            dialog.setSize(width, height);

            dialog.setCount(score);
        }
    }

    @Override
    protected void onDestroy() {
        // 释放声音文件
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }

    /**
     * 加载报表数据
     */
    private void loadReport() {
        // Set on every call, including retries.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyWordReport/reportDetail"))
                .tag(this))
                .params("reportId", reportId))
                .params("studyType", 3))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE))
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        // A null code also fails this test and reaches the error branch.
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> data = resp.getData();
                            // Non-empty data without a usable detailList still shows success but
                            // fills no rows.
                            if (data != null && data.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                // A null detailList is skipped before the blank check. The cast
                                // also expects an ArrayList.
                                if (data.get("detailList") != null && !TextUtils2.isBlank(data.get("detailList") + "")) {
                                    ArrayList<Map<String, Object>> dateList = (ArrayList<Map<String, Object>>) data.get("detailList");
                                    // The rows are drawn first, and then the score is counted from
                                    // the same list.
                                    showDetailList(dateList);
                                    showScoreDialog(dateList);
                                }
                            } else {
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(loadDataLayout, response);
                    }

                });
    }

    /**
     * 显示明细信息
     *
     * @param mListMap 明细列表
     */
    private void showDetailList(List<Map<String, Object>> mListMap) {
        listView = (ListView) findViewById(R.id.mListView);
        // One row per map, bound by convert, and the new adapter replaces any earlier one.
        adapter = new com.joanzapata.android.QuickAdapter<Map<String, Object>>(this, R.layout.study_word_listen_report_item_v4, mListMap) {
            @Override
            protected void convert(com.joanzapata.android.BaseAdapterHelper helper, final Map<String, Object> item) {
                // Set again on every bind, so a recycled row plays the word it currently shows.
                helper.setOnClickListener(R.id.studyPlayer, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playAudio(item, (ImageView) v);
                    }
                });
                // Concatenating with "" turns an absent key into the text "null".
                helper.setText(R.id.translation, item.get("translation") + "");
                helper.setText(R.id.wname, item.get("wname") + "");
                // res is unboxed from a Double; only 1 takes the correct branch, and every other
                // value, including 0, shows the wrong mark and "+0".
                int res = (int) ((double) item.get("res"));
                if (res == 1) {
                    // 答案正确
                    helper.setText(R.id.input, item.get("wname") + "");
                    helper.setTextColor(R.id.res, getResources().getColor(R.color.green));
                    helper.setText(R.id.res, getResources().getString(R.string.right_bg));
                    helper.setText(R.id.jiyidou, "+1");
                    helper.setTextColorRes(R.id.jiyidou, R.color.green);
                } else {
                    // 答案错误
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
     * 播放音频
     *
     * @param item 单词数据
     * @param view 播放按钮
     */
    private void playAudio(Map<String, Object> item, final ImageView view) {

        // 音频序号固定为0
        String lessonId = (int) ((double) item.get("lessonId")) + "";
        // sort is appended to the key name, so with sort 0 the lookup reads usAudio0 or enAudio0,
        // and the same 0 is passed to getAudioPath.
        int sort = 0;
        String wordSpell = "";
        // 根据用户设置的声音，确定播放音频
        if (app.session.getMemberInfo().getSoundMode() == 0) {
            // 获取美音音频文件
            wordSpell = item.get("usAudio" + sort) + "";
        } else {
            // 获取英音音频文件
            wordSpell = item.get("enAudio" + sort) + "";
        }
        if (!TextUtils2.isBlank(wordSpell)) {
            // A blank path shows a toast and returns before playback, leaving the button icon
            // unchanged.
            String path = AudioPlayer.getInstance().getAudioPath(lessonId, sort, wordSpell);
            if (TextUtils2.isBlank(path)) {
                ToastUtils.showShortToast(this, "音频文件不存在!");
                return;
            } else {
                // Playback starts first, then the listener is attached, and then the button
                // animation begins.
                AudioPlayer.getInstance().play(path);

                AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                    @Override
                    public void onError() {
                        ToastUtils.showShortToast(getApplicationContext(), "音频文件播放失败!");
                        view.setImageResource(R.mipmap.playbtn_02);
                    }

                    @Override
                    public void onStop() {
                        view.setImageResource(R.mipmap.playbtn_02);
                    }
                });
                // play_anim_btn must be an animation list for the cast below, and either callback
                // above puts back playbtn_02.
                view.setImageResource(R.drawable.play_anim_btn);
                AnimationDrawable animationDrawable = (AnimationDrawable) view.getDrawable();
                animationDrawable.start();

            }
        }

    }

}
