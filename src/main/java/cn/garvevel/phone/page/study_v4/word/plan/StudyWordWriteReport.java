/*
 * Shows the graded result of a spelling exercise, loaded from the report detail endpoint with the
 * intent's reportId and study type 4. Startup reads the id, wires the toolbar, LoadDataLayout and
 * submit button, then loads, since loading needs loadDataLayout set. Each row shows the
 * translation, the correct word, what was typed and a right or wrong mark with +1 or +0, all
 * decided by the row's res value, where 1 means correct. Tapping a row's player icon plays the
 * word's stored pronunciation through the AudioPlayer singleton, which onDestroy releases.
 */
package cn.garvevel.phone.page.study_v4.word.plan;

import android.graphics.drawable.AnimationDrawable;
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

public class StudyWordWriteReport extends BaseActivity {

    private Toolbar toolbar;
    private Button submitButton;
    private ListView listView;
    private QuickAdapter adapter;
    private LoadDataLayout loadDataLayout;
    private int reportId;

    /**
     * Must run before initSubmitButton and loadReport, which use submitButton and loadDataLayout
     * set here; retry reissues the whole request.
     */
    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int type) {
                loadReport();
            }
        });

        submitButton = (Button) findViewById(R.id.subOk);
        listView = (ListView) findViewById(R.id.mListView);
    }

    private void loadReportId() {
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

    private void initSubmitButton() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closes this screen and posts an EventBusEvent with code 31 and an empty payload
                // for any subscriber listening for that code.
                finish();
                EventBusUtil.post(new EventBusEvent<>(
                        31,
                        ""));

            }
        });
    }

    /** 显示答对数对话框 */
    private void showScoreDialog(List<Map<String, Object>> lessonList) {
        // Counts rows whose res is exactly 1, so res values 1, 0 and 1 give 2 and open the dialog,
        // whose height is width * 1040 / 920 in integer pixels; a score of 0 shows nothing.
        int score = 0;
        for (int i = 0; i < lessonList.size(); i++) {
            final Map<String, Object> lesson = lessonList.get(i);
            // res must be present in each row as a Double, since a missing key fails at the
            // unboxing cast.
            final int res = (int) ((double) lesson.get("res"));
            if (res == 1) {
                score++;
            }
        }

        if (score > 0) {
            ShowJiyidouDialog jiyidouDialog = new ShowJiyidouDialog(this, R.style.Dialog);
            jiyidouDialog.showDialog();
            // 获取屏幕宽度
            final int width = StatusBarUtil.getScreenWidth(this);
            // 按比例设置宽高
            jiyidouDialog.setSize(width, width * 1040 / 920);
            jiyidouDialog.setCount(score);
        }
    }

    private void loadReport() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // Same request as the other report screen except for studyType 4; NO_CACHE sends every
        // load to the network.
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyWordReport/reportDetail"))
                .tag(this)
                .params("reportId", reportId)
                .params("studyType", 4)
                .cacheMode(CacheMode.NO_CACHE);

        request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                final Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    final Map<String, Object> data = resp.getData();
                    if (data != null && data.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                        // A missing detailList is skipped.
                        String detailList = data.get("detailList") + "";
                        if (data.get("detailList") != null && !TextUtils2.isEmpty(detailList)) {
                            // Requires detailList to be parsed as an ArrayList of maps; the same
                            // list object feeds the rows and the score.
                            List<Map<String, Object>> mListMap = (ArrayList<Map<String, Object>>) data.get("detailList");
                            setupList(mListMap);
                            showScoreDialog(mListMap);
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

    private void setupList(List<Map<String, Object>> mListMap) {
        listView = (ListView) findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_word_write_report_item_v4, mListMap) {
            @Override
            protected void convert(final BaseAdapterHelper viewHolder, final Map<String, Object> item) {

                // Bound again on every convert call, so a reused row view plays the word it
                // currently shows, captured through the final item.
                viewHolder.setOnClickListener(R.id.studyPlayer, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playAudio(item, (ImageView)view);
                    }
                });

                viewHolder.setText(R.id.translation, item.get("translation") + "");

                viewHolder.setText(R.id.wname, item.get("wname")+"");
                final int res = (int) ((double) item.get("res"));
                // For res 1 the typed field shows wname itself rather than the stored input;
                // otherwise an empty input is shown as the unfinished placeholder text.
                if (res == 1) {
                    viewHolder.setText(R.id.input, item.get("wname")+"");
                    viewHolder.setTextColor(R.id.res, getResources().getColor(R.color.green));
                    viewHolder.setText(R.id.res, getResources().getString(R.string.right_bg));
                    viewHolder.setText(R.id.jiyidou, "+1");
                    viewHolder.setTextColorRes(R.id.jiyidou, R.color.green);
                } else {
                    viewHolder.setText(R.id.input, TextUtils2.isEmpty(item.get("input") + "")?"未完成":(item.get("input") + ""));
                    viewHolder.setTextColor(R.id.res, getResources().getColor(R.color.red));
                    viewHolder.setText(R.id.res, getResources().getString(R.string.wrong_bg));
                    viewHolder.setText(R.id.jiyidou, "+0");
                    viewHolder.setTextColorRes(R.id.jiyidou, R.color.red);
                }
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * 播放音频
     */
    private void playAudio(Map<String, Object> item, final ImageView playButton) {
        // lessonId and the chosen audio name locate the local file through getAudioPath; an empty
        // name does nothing, and an empty path shows a toast and returns before any icon change.
        int lessonId = (int) ((double) item.get("lessonId"));
        // 根据发音类型选择单词音频：0-美音，否则英音
        String wordAudio;
        if (this.app.session.getMemberInfo().getSoundMode() == 0) {
            wordAudio = item.get("usAudio0")+"";
        } else {
            wordAudio = item.get("enAudio0")+"";
        }

        if (!TextUtils2.isEmpty(wordAudio)) {
            final String filePath = AudioPlayer.getInstance().getAudioPath(lessonId+"", 0, wordAudio);
            if (TextUtils2.isEmpty(filePath)) {
                ToastUtils.showShortToast(this, "音频文件不存在!");
                return;
            }

            // Playback starts before the listener is attached; both callbacks put back the static
            // playbtn_02 icon.
            AudioPlayer.getInstance().play(filePath);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(getApplicationContext(), "音频文件播放失败!");
                    // 更换暂停的图标
                    playButton.setImageResource(R.mipmap.playbtn_02);
                }
                @Override
                public void onStop() {
                    // 更换暂停的图标
                    playButton.setImageResource(R.mipmap.playbtn_02);
                }
            });

            // 修改为播放中的图标
            playButton.setImageResource(R.drawable.play_anim_btn);
            // The cast needs play_anim_btn to be an AnimationDrawable; the animation runs until
            // onStop or onError replaces the image.
            AnimationDrawable animationDrawable = (AnimationDrawable) playButton.getDrawable();
            animationDrawable.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_word_write_report_v4);

        loadReportId();
        // 初始化工具条和LoadDataLayout
        initToolbar();
        initView();
        initSubmitButton();
        loadReport();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
    }

    @Override
    protected void onDestroy() {
        // Releases the AudioPlayer singleton that playAudio uses before the activity is torn down.
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }
}
