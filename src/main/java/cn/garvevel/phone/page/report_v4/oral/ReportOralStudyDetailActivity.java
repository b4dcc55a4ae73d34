/*
 * Shows the scored items of one oral report and lets the user replay each recording or open its
 * result screen. onCreate reads the report map from the intent, sets up the toolbar and retry,
 * then posts the report id in a single unpaged request. The list adapter is created only after
 * data arrives. Playback goes through the AudioPlayer instance, whose listener restores the row's
 * play icon. Rows with isWord == 1 open the word result screen and the others open the other
 * result screen; both receive the speechId.
 */
package cn.garvevel.phone.page.report_v4.oral;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.QuickAdapter;
import com.joanzapata.android.BaseAdapterHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.StudyDialogOralOtherResultActivity;
import cn.garvevel.phone.page.study_v4.common.StudyDialogOralWordResultActivity;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 口语篇报告详情
 */
public class ReportOralStudyDetailActivity extends BaseActivity {
    private Toolbar toolbar;
    private LoadDataLayout loadDataLayout;
    private ListView listView;
    private QuickAdapter adapter;

    /**
     * Filled on a successful load and handed to a new adapter.
     */
    private List<Map<String, Object>> detailList = new ArrayList<>();
    /* 选择的报告 */
    private Map<String, Object> reportMap;

    /**
     * Retry reruns the whole detail request.
     */
    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int loadStatus) {
                loadDetail();
            }
        });
    }

    /**
     * Called from the success callback, so each call builds a new adapter over detailList.
     */
    private void initListView() {
        listView = (ListView) findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.report_oral_study_detail_item_v4, detailList) {
            @Override
            protected void convert(BaseAdapterHelper helper, final Map<String, Object> detailMap) {
                helper.setText(R.id.content, detailMap.get("content") + "");
                // num and score must arrive as Double and are truncated, so 87.0 shows as "87".
                helper.setText(R.id.num, "" + (int) (double) detailMap.get("num"));
                helper.setText(R.id.score, "" + (int) (double) detailMap.get("score"));
                helper.setOnClickListener(R.id.toPlayer, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tapped view is cast to ImageView so playAudio can switch its icon
                        // and enabled state.
                        playAudio(detailMap.get("soundUrl") + "", (ImageView) view);
                    }
                });
                helper.setOnClickListener(R.id.toDetail, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isWord chooses the result screen. speechId is passed as an integer
                        // string, so 105.0 becomes "105".
                        if ((int) (double) detailMap.get("isWord") == 1) {
                            Intent intent = new Intent(ReportOralStudyDetailActivity.this, StudyDialogOralWordResultActivity.class);
                            intent.putExtra("speechId", (int) (double) detailMap.get("speechId") + "");
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ReportOralStudyDetailActivity.this, StudyDialogOralOtherResultActivity.class);
                            intent.putExtra("speechId", (int) (double) detailMap.get("speechId") + "");
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * The toolbar's navigation button finishes the activity. The status bar is set to white with
     * dark text.
     */
    private void initStatusBarAndToolbar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);//状态栏与整个页面
        com.jaeger.library.StatusBarUtil.setLightMode(this);//黑色字体
    }

    /**
     * The report id comes from the map passed by the previous screen and must be a Double. The
     * loading view is shown before each request.
     */
    private void loadDetail() {
        String reportId = "" + (int) (double) reportMap.get("id");
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        OkGo.post(ApiEndpoints.buildApiUrl("studyOralMaster/reportDetail"))
                .tag(this)
                .params("reportId", reportId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<List<Map<String, Object>>>>(this) {

                    @Override
                    public void onError(Response<Resp<List<Map<String, Object>>>> response) {
                        // Every error goes to the full-screen error state, since there is no
                        // paging.
                        handleRequestError(ReportOralStudyDetailActivity.this.loadDataLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<List<Map<String, Object>>>> response) {
                        Resp<List<Map<String, Object>>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            List<Map<String, Object>> dataList = resp.getData();
                            if (dataList != null && dataList.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                // Rows are appended before the adapter is created, so the first
                                // bind already sees them.
                                detailList.addAll(dataList);
                                initListView();
                            } else {
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            // A non-zero code shows the error state without a toast.
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_oral_study_detail_v4);
        // Must be read before loadDetail, which takes the report id from this map.
        reportMap = (Map<String, Object>) getIntent().getSerializableExtra("reportMap");

        initStatusBarAndToolbar();

        initView();

        loadDetail();
    }

    /**
     * A blank path does nothing. Otherwise the icon switches to pause and the button is disabled
     * while the audio plays. The listener then restores the play icon and re-enables the button
     * when playback stops or fails, and a failure also shows a toast.
     */
    public void playAudio(String mOralAudioPath, final ImageView imageView) {
        if (!TextUtils2.isBlank(mOralAudioPath)) {
            imageView.setImageResource(R.mipmap.pause);

            //播放音频
            AudioPlayer.getInstance().play(mOralAudioPath);
            //在设置这个状态为false,需要手动改为true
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
                    }
            );
        }
    }
}
