/*
 * Shows the per-word results of one recitation study report, picked by a study type and a report
 * map passed in the launching intent. onCreate reads both, sets the title for the type, and calls
 * loadReport. loadReport picks an endpoint and an id key from reportMap by type, posts the id, and
 * shows the returned rows. Rows for the read type get score and two playback buttons; every other
 * type gets a result and the user's answer. Playback goes through the shared AudioPlayer instance,
 * and each play installs a listener that resets the button icon. onDestroy stops playback.
 */
package cn.garvevel.phone.page.report_v4.read;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.List;
import java.util.Map;

/**
 * 背诵学习报告查看
 */
public class ReportReadStudyActivity extends BaseActivity {

    /**
     * Intent extra key for the study type. The value is one of the five TYPE_ constants below.
     */
    public static final String STUDY_TYPE_KEY = "studyType";

    public static final int TYPE_WORD_EXAM = 1;//(词汇检测)

    public static final int TYPE_WORD_READ = 2;//(单词跟读)

    public static final int TYPE_WORD_WRITE = 3;//(拼写训练)

    public static final int TYPE_WORD_CH = 4;//(看义选词)

    public static final int TYPE_WORD_EN = 5;//(看词选义)

    private LoadDataLayout loadLayout;
    private Toolbar toolbar;
    private TextView titleView;
    private ListView listView;
    private QuickAdapter adapter;

    /**
     * Passed as a Serializable extra. loadReport reads the report id for the current type from it.
     */
    private Map<String, Object> reportMap;//学习报告主数据
    /**
     * Used when the intent carries no type. It picks the title, the endpoint and the adapter.
     */
    private int studyType = TYPE_WORD_EXAM;//学习类型


    /**
     * 初始化视图
     */
    private void initView() {
        loadLayout = findViewById(R.id.mLoadDataLayout);

        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view,int state) {
                // Retry repeats the whole report request.
                loadReport();
            }
        });
    }


    /**
     * 构建learn adapter
     */
    private void buildChoiceAdapter(List<Map<String, Object>> mListMap) {
        listView = findViewById(R.id.mListView);

        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.report_read_study_item_v4, mListMap) {

            @Override
            protected void convert(BaseAdapterHelper helper, final Map<String, Object> item) {

                helper.setText(R.id.wname, item.get("wname")+ "");
                helper.setText(R.id.translation, item.get("translation")+ "");

                //学习结果
                int res = (int) ((double) item.get("res"));

                // The result arrives as a Double and is truncated to int. 1 shows correct in
                // green, 2 shows wrong in red, and any other value shows not done in red.
                switch (res) {

                    case 1:
                        helper.setText(R.id.res, "正确");
                        helper.setTextColorRes(R.id.res, R.color.green);
                        break;
                    case 2:
                        helper.setText(R.id.res, "错误");
                        helper.setTextColorRes(R.id.res, R.color.red);
                        break;
                    default:
                        helper.setText(R.id.res, "未做");
                        helper.setTextColorRes(R.id.res, R.color.red);
                        break;
                }


                // Spelling reports show the typed text from "input". Choice types show the picked
                // answer from "trans".
                if (studyType == TYPE_WORD_WRITE) {
                    helper.setText(R.id.transTitle, "我的输入：");
                    helper.setText(R.id.trans, item.get("input")+ "");
                } else {
                    helper.setText(R.id.transTitle, "我的选择：");
                    helper.setText(R.id.trans, item.get("trans")+ "");
                }

            }
        };

        listView.setAdapter(adapter);
    }

    /**
     * 构建reading adapter
     */
    private void buildReadAdapter(List<Map<String, Object>> mListMap) {

        listView = findViewById(R.id.mListView);

        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.report_read_study_read_item_v4, mListMap) {

            @Override
            protected void convert(BaseAdapterHelper helper, final Map<String, Object> item) {

                helper.setText(R.id.wname, item.get("wname")+ "");
                helper.setText(R.id.translation, item.get("translation")+ "");
                // Missing keys appear as the text "null", because each value is joined with an
                // empty string.
                helper.setText(R.id.score, item.get("score")+ "");

                // The reference button plays the word's audio through the download endpoint. The
                // recording button plays the row's soundUrl directly.
                helper.setOnClickListener(R.id.studyPlayer, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        //播放参照音频
                        playDownloadedAudio((ImageView) view, item);

                    }
                });

                helper.setOnClickListener(R.id.studyPlayRecord, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        //播放录音
                        String soundUrl = item.get("soundUrl")+ "";

                        // The image view goes along so its icon and enabled state can follow
                        // playback.
                        playAudioFile(soundUrl, (ImageView) view);

                    }
                });

            }
        };

        listView.setAdapter(adapter);
    }


    /**
     * 初始化模块
     */
    private void setupToolbar() {

        // The fake status bar view is set up before the status bar color and light mode are
        // applied below.
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = findViewById(R.id.title);

        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);

        // A type outside the five constants leaves the title as the layout sets it.
        switch (studyType) {

            case TYPE_WORD_EXAM:
                titleView.setText("词汇检测学习报告");
                break;
            case TYPE_WORD_READ:
                titleView.setText("单词跟读学习报告");
                break;
            case TYPE_WORD_WRITE:
                titleView.setText("拼写训练学习报告");
                break;
            case TYPE_WORD_CH:
                titleView.setText("看义选词学习报告");
                break;
            case TYPE_WORD_EN:
                titleView.setText("看词选义学习报告");
                break;

        }
    }

    private void loadReport() {

        // Starting values; each case below then reads the id for its type.
        String requestUrl = "studyReadReport/findWordExam";
        String reportId = "";

        // Each type has its own id key in reportMap. The values are Doubles, so each is cast
        // through double to int and sent as text, so 42.0 becomes "42".
        switch (studyType) {

            case TYPE_WORD_EXAM: {

                int wordExamId = (int) ((double) reportMap.get("wordExamId"));

                requestUrl = "studyReadReport/findWordExam";
                reportId = "" + wordExamId;

                break;

            }
            case TYPE_WORD_READ: {

                int wordReadId = (int) ((double) reportMap.get("wordReadId"));

                requestUrl = "studyReadReport/findWordRead";
                reportId = "" + wordReadId;

                break;

            }
            case TYPE_WORD_WRITE: {

                int wordWriteId = (int) ((double) reportMap.get("wordWriteId"));
                requestUrl = "studyReadReport/findWordWrite";
                reportId = "" + wordWriteId;
                break;
            }
            case TYPE_WORD_EN: {

                int wordEnId = (int) ((double) reportMap.get("wordEnId"));

                reportId = "" + wordEnId;
                break;
            }
            case TYPE_WORD_CH: {

                int wordChId = (int) ((double) reportMap.get("wordChId"));

                requestUrl = "studyReadReport/findWordCh";
                reportId = "" + wordChId;

                break;
            }
        }

        // The whole screen shows loading until the callback sets success, empty or error.
        loadLayout.setStatus(LoadDataLayout.LOADING);

        com.lzy.okgo.OkGo.<Resp<List<Map<String, Object>>>>post(ApiEndpoints.buildApiUrl(requestUrl))
                .tag(this)
                .params("reportId", reportId)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute((new JsonCallback<Resp<List<Map<String, Object>>>>(this) {

                    @Override
                    public void onError(Response<Resp<List<Map<String, Object>>>> response) {
                        // Failures always go to the load layout, whose retry calls loadReport
                        // again.
                        handleRequestError(loadLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<List<Map<String, Object>>>> response) {
                        Resp<List<Map<String, Object>>> resp = response.body();

                        if ("0".equals(resp.getCode())) {

                            List<Map<String, Object>> mListMap = resp.getData();

                            if (mListMap != null && mListMap.size() > 0) {

                                loadLayout.setStatus(LoadDataLayout.SUCCESS);

                                //构建适配器
                                if (studyType == TYPE_WORD_READ) {
                                    // Only the read type gets score and playback rows.
                                    buildReadAdapter(mListMap);
                                } else {

                                    buildChoiceAdapter(mListMap);

                                }

                            } else {
                                // Success with no rows shows the empty state, not an empty list.
                                loadLayout.setStatus(LoadDataLayout.EMPTY);
                            }

                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());

                            // A non-zero code shows both the server message and the error state,
                            // so retry can be used.
                            loadLayout.setStatus(LoadDataLayout.ERROR);

                        }
                    }
                }));
    }


    /**
     * Plays the reference audio named by "usAudio0" through the download endpoint, with the
     * current userId as a query parameter. The path is URL-encoded.
     */
    private void playDownloadedAudio(final ImageView imageView, Map<String, Object> dataMap) {

        // With a null map nothing plays and the icon stays the same.
        if (dataMap != null) {

            String path = "download/playMP3";
            // The file path is percent-encoded as one query value, so slashes are escaped too. For
            // example, a/b c.mp3 becomes a%2Fb%20c.mp3.
            String url = ApiEndpoints.buildApiUrl(path) + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(dataMap.get("usAudio0")));
            AudioPlayer.getInstance().play(url);

            // The listener is installed right after play is called. Both error and stop put the
            // button back to its idle icon.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(ReportReadStudyActivity.this, "音频文件播放失败!");

                    imageView.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {

                    imageView.setImageResource(R.mipmap.playbtn_02);
                }
            });

            // The drawable must be an AnimationDrawable for this cast and start to work.
            imageView.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            animationDrawable.start();

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_read_study_v4);

        // Must be read before setupToolbar and loadReport, which both branch on it.
        studyType = getIntent().getIntExtra(STUDY_TYPE_KEY, TYPE_WORD_EXAM);

        reportMap = (Map<String, Object>) getIntent().getSerializableExtra("reportMap");

        // Order matters: the title depends on studyType, and initView must set loadLayout before
        // loadReport uses it.
        setupToolbar();
        initView();
        loadReport();
    }

    @Override
    protected void onDestroy() {

        //销毁时停止播放
        AudioPlayer.getInstance().stop();

        super.onDestroy();
    }

    /**
     * A blank path does nothing. Otherwise the button shows the pause icon and is disabled until
     * playback stops or fails, which blocks repeat taps.
     */
    public void playAudioFile(String mOralAudioPath,final ImageView imageView) {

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

}
