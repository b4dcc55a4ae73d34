/*
 * Shows the detail of one phrase review report. onCreate reads a serialized map from the launching
 * intent, wires the toolbar and views, then loadReportDetail posts that map's reportId as reviewId
 * to the review-detail endpoint. A success code with a non-empty data map is handed to
 * showReportData, which builds one adapter for the exam list and one for the memory list, binding
 * rows through bindExamItem and bindMemoryItem. Exam rows carry a play button that goes through
 * playAudio to the shared AudioPlayer singleton, released in onDestroy.
 */
package cn.garvevel.phone.page.report_v4.phrase.review;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jaeger.library.StatusBarUtil;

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
import cn.garvevel.phone.ui.ListViewForScrollView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.List;
import java.util.Map;

public class ReportPhraseReviewDetailActivity extends BaseActivity {

    private Toolbar toolbar;
    private LoadDataLayout loadDataLayout;
    private TextView examListTitle;
    private ListViewForScrollView examListView;
    private QuickAdapter examAdapter;
    private TextView memoryListTitle;
    private ListViewForScrollView memoryListView;
    private QuickAdapter memoryAdapter;
    /**
     * Intent payload for this screen; only its reportId entry is read, each time loadReportDetail
     * runs.
     */
    private Map<String, Object> reportMap;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_phrase_review_detail_v4);

        // Unchecked cast: the extra must be a map keyed by field name, and it has to be read
        // before loadReportDetail uses it.
        reportMap = (Map<String, Object>) getIntent().getSerializableExtra("reportMap");

        setupToolbar();
        initView();

        // Must follow initView, because the request immediately sets a status on loadDataLayout.
        loadReportDetail();
    }

    @Override
    protected void onDestroy() {
        // Releases the shared player that playAudio may have started, so playback is tied to this
        // screen's lifetime.
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }

    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        // Retry repeats the whole detail request with the same reportId from the intent.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                loadReportDetail();
            }
        });

        examListTitle = (TextView) findViewById(R.id.examListTile);
        examListView = (ListViewForScrollView) findViewById(R.id.mListView01);
        memoryListTitle = (TextView) findViewById(R.id.memoryListTile);
        memoryListView = (ListViewForScrollView) findViewById(R.id.mListView02);
    }

    /**
     * Each section is shown only when its list is non-null and non-empty; otherwise its title and
     * list are hidden. Durations arrive as Double values in the parsed map and are truncated for
     * the title, e.g. 45.0 becomes 45 in "(时长：45s)".
     */
    private void showReportData(Map<String, Object> dataMap) {
        // 考试数据
        List examList = (List) dataMap.get("examList");
        if (examList != null && examList.size() > 0) {
            // 时长
            examListTitle.setText("学前测试（时长：" + ((Double) dataMap.get("examDuration")).intValue() + "s）");
            // Each row in the exam list is a map; convert delegates to bindExamItem so the binding
            // logic stays outside the anonymous adapter.
            examAdapter = new QuickAdapter<Map<String, Object>>(this, R.layout.report_phrase_review_detail_exam_item_v4, examList) {
                @Override
                protected void convert(BaseAdapterHelper helper, final Map<String, Object> item) {
                    bindExamItem(helper, item);
                }
            };
            examListView.setAdapter(examAdapter);
        } else {
            examListTitle.setVisibility(View.GONE);
            examListView.setVisibility(View.GONE);
        }

        // 记忆数据
        List memoryList = (List) dataMap.get("memoryList");
        if (memoryList != null && memoryList.size() > 0) {
            // 时长
            memoryListTitle.setText("智能学习（时长：" + ((Double) dataMap.get("memoryDuration")).intValue() + "s）");
            // Memory rows are bound by bindMemoryItem, which has no audio button, unlike exam
            // rows.
            memoryAdapter = new QuickAdapter<Map<String, Object>>(this, R.layout.report_phrase_review_detail_memory_item_v4, memoryList) {
                @Override
                protected void convert(BaseAdapterHelper helper, final Map<String, Object> item) {
                    bindMemoryItem(helper, item);
                }
            };
            memoryListView.setAdapter(memoryAdapter);
        } else {
            memoryListTitle.setVisibility(View.GONE);
            memoryListView.setVisibility(View.GONE);
        }
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The navigation icon simply closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 状态栏背景颜色设置
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        // Light mode goes with the white status bar color set just above.
        StatusBarUtil.setLightMode(this);
    }

    /**
     * Fills one exam row. The name and input fields are turned into text by string concatenation,
     * so a missing key shows as "null". The res flag is a Double truncated to int: 1 shows correct
     * in green, and any other value, e.g. 0.0, shows wrong in red. Tapping studyPlayer passes the
     * tapped ImageView and this row's map to playAudio.
     */
    private void bindExamItem(BaseAdapterHelper helper, final Map<String, Object> item) {
        // 定义点击监听回调
        helper.setOnClickListener(R.id.studyPlayer, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAudio((ImageView) view, item);
            }
        });

        // 填充数据
        helper.setText(R.id.pname, "" + item.get("pname"));
        helper.setText(R.id.input, "" + item.get("input"));
        int res = ((Double) item.get("res")).intValue();
        if (res == 1) {
            helper.setText(R.id.res, "正确");
            helper.setTextColor(R.id.res, getResources().getColor(R.color.text_green));
        } else {
            helper.setText(R.id.res, "错误");
            helper.setTextColor(R.id.res, getResources().getColor(R.color.text_red));
        }
    }

    /**
     * Fills one memory row with translation and spelling results. The trans and spell flags each
     * follow the same rule as res in exam rows: 1 is correct in green, and anything else is wrong
     * in red.
     */
    private void bindMemoryItem(BaseAdapterHelper helper, final Map<String, Object> item) {
        // 填充数据
        helper.setText(R.id.pname, "" + item.get("pname"));
        helper.setText(R.id.translation, "" + item.get("translation"));
        helper.setText(R.id.markType, "" + item.get("markType"));
        helper.setText(R.id.transRes, "" + item.get("transRes"));
        int trans = ((Double) item.get("trans")).intValue();
        if (trans == 1) {
            helper.setText(R.id.trans, "正确");
            helper.setTextColor(R.id.trans, getResources().getColor(R.color.text_green));
        } else {
            helper.setText(R.id.trans, "错误");
            helper.setTextColor(R.id.trans, getResources().getColor(R.color.text_red));
        }

        helper.setText(R.id.spellRes, "" + item.get("spellRes"));
        int spell = ((Double) item.get("spell")).intValue();
        if (spell == 1) {
            helper.setText(R.id.spell, "正确");
            helper.setTextColor(R.id.spell, getResources().getColor(R.color.text_green));
        } else {
            helper.setText(R.id.spell, "错误");
            helper.setTextColor(R.id.spell, getResources().getColor(R.color.text_red));
        }
    }

    private void loadReportDetail() {
        // The id is held as a Double in the map, so it is truncated and turned into text, e.g.
        // 123.0 becomes "123".
        String reviewId = "" + ((Double) reportMap.get("reportId")).intValue();

        // 开始加载数据
        loadDataLayout.setStatus(LoadDataLayout.LOADING);

        // 请求复习详情数据
        OkGo.post(ApiEndpoints.buildApiUrl("studyPhraseReport/reviewDetail"))
                .tag(this)
                .params("reviewId", reviewId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // Failure display is delegated to the base class handler, which is given
                        // the loading layout.
                        handleRequestError(loadDataLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        // Code "0" means success; any other code switches the layout to its error
                        // state, which offers retry.
                        if ("0".equals(resp.getCode())) {
                            // This local shadows the field, so the field keeps the intent payload
                            // and later retries still use the original reportId.
                            Map<String, Object> reportMap = resp.getData();
                            if (reportMap != null && reportMap.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                                // 展示数据列表
                                showReportData(reportMap);
                            }
                        } else {
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    /**
     * Does nothing when the item's enAudio text is blank. Otherwise it resolves a local file path
     * from the lesson id and audio name, shows a toast if no path is found, and else plays the
     * file at the member's listen speed while animating the tapped button.
     */
    private void playAudio(final ImageView imageView, Map<String, Object> item) {
        final String audio = "" + item.get("enAudio");
        String lessonId = "" + ((Double) item.get("lessonId")).intValue();

        if (!TextUtils2.isBlank(audio)) {
            // 获取音频文件保存路径
            String audioPath = AudioPlayer.getInstance().getAudioPath(lessonId, 3, audio);
            if (TextUtils2.isBlank(audioPath)) {
                ToastUtils.showShortToast(this, "音频文件不存在!");
            } else {
                String code = "" + item.get("audioCode");
                // 获取当前设置的听力语速(默认1.0)
                String listenSpeed = app.session.getMemberInfo().getListenSpeed();
                // A blank setting falls back to normal speed; otherwise the text is parsed, e.g.
                // "1.25" gives 1.25f.
                float speed = TextUtils2.isBlank(listenSpeed) ? 1.0f : Float.parseFloat(listenSpeed);
                AudioPlayer.getInstance().play(audioPath, audio, code, speed);
                // 添加音频播放监听
                AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                    @Override
                    public void onError() {
                        ToastUtils.showShortToast(ReportPhraseReviewDetailActivity.this, "音频文件播放失败!");
                        imageView.setImageResource(R.mipmap.playbtn_02);
                    }

                    @Override
                    public void onStop() {
                        imageView.setImageResource(R.mipmap.playbtn_02);
                    }
                });

                // 更换状态图像，并执行动画
                imageView.setImageResource(R.drawable.play_anim_btn);
                ((AnimationDrawable) imageView.getDrawable()).start();
            }
        }
    }

}
