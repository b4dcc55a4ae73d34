/*
 * Shows the per-phrase results of one study report, whose kind comes from the "studyType" intent
 * extra: 2, 3, 4 or 6, with any other value giving no title and no row layout. onCreate reads
 * studyType and reportMap from the intent, then sets the toolbar title, the loading layout and the
 * first request, in that order. loadDetail posts the report id and type, appends the returned
 * detailList rows to dataList, and only then calls setupAdapter to build a QuickAdapter whose row
 * layout and bind method match studyType. Listen rows can play phrase audio through the shared
 * AudioPlayer singleton, which onDestroy stops.
 */
package cn.garvevel.phone.page.report_v4.phrase.study;

import android.graphics.drawable.AnimationDrawable;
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
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportPhraseStudyDetailActivity extends BaseActivity{

    private Toolbar toolbar;
    private TextView titleView;
    /**
     * Report passed in by the caller; only its numeric "id" is read, as the reportId sent to the
     * server.
     */
    private Map<String,Object> reportMap;
    private LoadDataLayout loadDataLayout;

    /**
     * Defaults to 2 but is overwritten in onCreate before any switch on it runs; setupToolbar and
     * setupAdapter both branch on it.
     */
    private int studyType = 2;
    private ListView listView;

    /**
     * Backing list handed to whichever adapter setupAdapter builds, so rows added here are the
     * rows the list shows.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * Stays null until the first successful load, because setupAdapter is only called from the
     * success callback.
     */
    private QuickAdapter adapter;

    /**
     * 播放音频文件
     * @param playButton 播放按钮控件
     * @param dataMap 要播放的短语数据
     */
    private void playAudio(final ImageView playButton, final Map<String, Object> dataMap) {
        // String concatenation turns a missing value into the text "null", which is not blank, so
        // only an empty string skips playback.
        String enAudio = ""+dataMap.get("enAudio");
        // Numbers in the parsed map arrive as boxed Double, so the value is cast to double, then
        // truncated to int, e.g. 12.0 becomes "12".
        String lessonId = (int)(double)dataMap.get("lessonId") +"";
        if(!TextUtils2.isBlank(enAudio)){
            // The file is looked up from the lesson id, the fixed type 3 and the audio name; a
            // blank path means no local file, and the method returns after a toast without
            // touching the player.
            String filePath = AudioPlayer.getInstance().getAudioPath(lessonId, 3, enAudio);
            if(TextUtils2.isBlank(filePath)){
                ToastUtils.showShortToast(this, "\u97f3\u9891\u6587\u4ef6\u4e0d\u5b58\u5728!");
                return;
            }
            String audioCode = ""+dataMap.get("audioCode");
            // The member's listen speed is used as the playback rate; a blank setting keeps 1, and
            // "1.5" gives 1.5f. Text that is not a number makes parseFloat throw
            // NumberFormatException.
            String player = app.session.getMemberInfo().getListenSpeed();
            float listenSpeed = 1;
            if (!TextUtils2.isBlank(player)) {
                listenSpeed = Float.parseFloat(player);
            }
            AudioPlayer.getInstance().play(filePath, enAudio, audioCode, listenSpeed);

            // AudioPlayer is a single shared instance, so this listener replaces the one set for
            // any earlier row. Both error and stop put back the static icon playbtn_02.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(ReportPhraseStudyDetailActivity.this, "\u97f3\u9891\u6587\u4ef6\u64ad\u653e\u5931\u8d25!");
                    playButton.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    playButton.setImageResource(R.mipmap.playbtn_02);
                }
            });

            // The icon is switched to the animated drawable before it is cast and started.
            // play_anim_btn must therefore be an animation-list, or the cast fails.
            playButton.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable animationDrawable = (AnimationDrawable) playButton.getDrawable();
            animationDrawable.start();
        }
    }

    /**
     * Retry from the error or empty view simply repeats loadDetail.
     */
    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                loadDetail();
            }
        });
    }

    /**
     * Picks the row layout and binder from studyType, so each report kind gets its own columns.
     * With a type outside 2, 3, 4 and 6, adapter stays null and the list is given no adapter.
     */
    private void setupAdapter() {
        listView = (ListView) findViewById(R.id.mListView);
        switch (studyType) {
            case 2:
                adapter = new QuickAdapter<Map<String, Object>>(ReportPhraseStudyDetailActivity.this, R.layout.report_phrase_study_detail_remember_item_v4, dataList) {
                    @Override
                    protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                        bindRememberItem(helper, item);
                    }
                };
                break;
            case 3:
                adapter = new QuickAdapter<Map<String, Object>>(ReportPhraseStudyDetailActivity.this, R.layout.report_phrase_study_detail_listen_item_v4, dataList) {
                    @Override
                    protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                        bindListenItem(helper, item);
                    }
                };
                break;
            case 4:
                adapter = new QuickAdapter<Map<String, Object>>(ReportPhraseStudyDetailActivity.this, R.layout.report_phrase_study_detail_write_item_v4, dataList) {
                    @Override
                    protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                        bindWriteItem(helper, item);
                    }
                };
                break;
            case 6:
                adapter = new QuickAdapter<Map<String, Object>>(ReportPhraseStudyDetailActivity.this, R.layout.report_phrase_study_detail_translate_item_v4, dataList) {
                    @Override
                    protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                        bindTranslateItem(helper, item);
                    }
                };
                break;
            default:
                break;
        }
        listView.setAdapter(adapter);
    }

    /**
     * A fake status bar view is initialised first; the jaeger helper then paints the bar white at
     * alpha 0 and switches to light mode so its icons stay visible.
     */
    private void setupToolbar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        /**顶部导航栏**/
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.title);
        com.jaeger.library.StatusBarUtil.setColor(this, this.getResources().getColor(R.color.white),0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);

        // Title text depends on studyType, which onCreate has already set from the intent.
        switch (studyType) {
            case 2:
                //智能速记
                titleView.setText("\u667a\u80fd\u901f\u8bb0\u62a5\u544a\u8be6\u60c5");
                break;
            case 3:
                //智能听写
                titleView.setText("\u667a\u80fd\u542c\u5199\u62a5\u544a\u8be6\u60c5");
                break;
            case 4:
                //智能默写
                titleView.setText("\u667a\u80fd\u9ed8\u5199\u62a5\u544a\u8be6\u60c5");
                break;
            case 6:
                //智能翻译
                titleView.setText("\u667a\u80fd\u7ffb\u8bd1\u62a5\u544a\u8be6\u60c5");
                break;
            default:
                break;
        }

    }

    /**
     * 绑定[听写]类型的列表项数据
     * @param helper 绑定工具
     * @param item 数据源
     */
    private void bindListenItem(final BaseAdapterHelper helper, final Map<String, Object> item) {
        helper.setOnClickListener(R.id.studyPlayer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view is passed on as the button to animate, so studyPlayer must be
                // an ImageView.
                playAudio((ImageView) v, item);
            }
        });
        helper.setText(R.id.pname, ""+item.get("pname"));
        // res 1 means correct. The input column then shows the phrase itself; otherwise it shows
        // the user's input, or a fixed placeholder when that input is blank.
        int res = (int) (double) item.get("res");
        if (res == 1) {
            helper.setText(R.id.input, ""+item.get("pname"));
            helper.setTextColor(R.id.res, getResources().getColor(R.color.green));
            helper.setText(R.id.res, getResources().getString(R.string.right_bg));
            helper.setText(R.id.jiyidou, "+1");
            helper.setTextColorRes(R.id.jiyidou, R.color.green);
        } else {
            helper.setText(R.id.input, TextUtils2.isBlank(""+item.get("input")) ? "\u672a\u5b8c\u6210" : ""+item.get("input"));
            helper.setTextColor(R.id.res, getResources().getColor(R.color.red));
            helper.setText(R.id.res, getResources().getString(R.string.wrong_bg));
            helper.setText(R.id.jiyidou, "+0");
            helper.setTextColorRes(R.id.jiyidou, R.color.red);
        }
    }

    /**
     * 绑定[速记]类型的列表项数据
     * @param helper 绑定工具
     * @param item 数据源
     */
    private void bindRememberItem(final BaseAdapterHelper helper, Map<String, Object> item) {
        int markTypeNum = (int) (double) item.get("markTypeNum");
        // Each of the values 1 to 5 sets its own label and background colour. Any other value sets
        // neither.
        switch (markTypeNum) {
            case 1:
                helper.setText(R.id.markType, "\u7262\u8bb0");
                helper.setBackgroundColor(R.id.markType, getResources().getColor(R.color.blue));
                break;
            case 2:
                helper.setText(R.id.markType, "\u8bb0\u5f97");
                helper.setBackgroundColor(R.id.markType, getResources().getColor(R.color.green));
                break;
            case 4:
                helper.setText(R.id.markType, "\u6709\u5370\u8c61\uff0d\u8bb0\u9519\u4e86");
                helper.setBackgroundColor(R.id.markType, getResources().getColor(R.color.red));
                break;
            case 3:
                helper.setText(R.id.markType, "\u6709\u5370\u8c61\uff0d\u8bb0\u5bf9\u4e86");
                helper.setBackgroundColor(R.id.markType, getResources().getColor(R.color.orange));
                break;

            case 5:
                helper.setText(R.id.markType, "\u53bb\u5b66\u4e60");
                helper.setBackgroundColor(R.id.markType, getResources().getColor(R.color.yellow));
                break;
        }

        helper.setText(R.id.pname, ""+item.get("pname"));
        helper.setText(R.id.translation, ""+item.get("translation"));
        helper.setText(R.id.transRes, ""+item.get("transRes"));
        int trans = (int) (double) item.get("trans");
        if (trans == 1) {
            helper.setText(R.id.trans, getResources().getString(R.string.right_bg));
            helper.setTextColor(R.id.trans, getResources().getColor(R.color.green));
        } else {
            helper.setText(R.id.trans, getResources().getString(R.string.wrong_bg));
            helper.setTextColor(R.id.trans, getResources().getColor(R.color.red));
        }
        helper.setText(R.id.spellRes, ""+item.get("spellRes"));
        int spell = (int) (double) item.get("spell");
        if (spell == 1) {
            helper.setText(R.id.spell, getResources().getString(R.string.right_bg));
            helper.setTextColor(R.id.spell, getResources().getColor(R.color.green));
        } else {
            helper.setText(R.id.spell, getResources().getString(R.string.wrong_bg));
            helper.setTextColor(R.id.spell, getResources().getColor(R.color.red));
        }
        // The +1 needs both parts right. For example, trans 1 with spell 0 gives +0 in the red
        // text colour.
        if (trans == 1 && spell == 1) {
            helper.setText(R.id.jiyidou, "+1");
            helper.setTextColor(R.id.jiyidou, getResources().getColor(R.color.text_green));
        } else {
            helper.setText(R.id.jiyidou, "+0");
            helper.setTextColor(R.id.jiyidou, getResources().getColor(R.color.text_red));
        }
    }

    /**
     * 绑定[翻译]类型的列表项数据
     * @param helper 绑定工具
     * @param item 数据源
     */
    private void bindTranslateItem(final BaseAdapterHelper helper, Map<String, Object> item) {
        helper.setText(R.id.translation, ""+item.get("translation"));
        helper.setText(R.id.pname, ""+item.get("pname"));
        int res = (int) (double) item.get("res");
        if (res == 1) {
            helper.setText(R.id.input, ""+item.get("pname"));
            helper.setTextColor(R.id.res, getResources().getColor(R.color.green));
            helper.setText(R.id.res, getResources().getString(R.string.right_bg));
            helper.setText(R.id.jiyidou, "+1");
            helper.setTextColorRes(R.id.jiyidou, R.color.green);
        } else {
            helper.setText(R.id.input, TextUtils2.isBlank(""+item.get("input")) ? "\u672a\u5b8c\u6210" : ""+item.get("input"));
            helper.setTextColor(R.id.res, getResources().getColor(R.color.red));
            helper.setText(R.id.res, getResources().getString(R.string.wrong_bg));
            helper.setText(R.id.jiyidou, "+0");
            helper.setTextColorRes(R.id.jiyidou, R.color.red);
        }
    }

    /**
     * 绑定[默写]类型的列表项数据
     * @param helper 绑定工具
     * @param item 数据源
     */
    private void bindWriteItem(final BaseAdapterHelper helper, Map<String, Object> item) {
        helper.setText(R.id.translation, ""+item.get("translation"));
        helper.setText(R.id.pname, ""+item.get("pname"));
        int res = (int) (double) item.get("res");
        if (res == 1) {
            helper.setText(R.id.input, ""+item.get("pname"));
            helper.setTextColor(R.id.res, getResources().getColor(R.color.green));
            helper.setText(R.id.res, getResources().getString(R.string.right_bg));
            helper.setText(R.id.jiyidou, "+1");
            helper.setTextColorRes(R.id.jiyidou, R.color.green);
        } else {
            helper.setText(R.id.input, TextUtils2.isBlank(""+item.get("input")) ? "\u672a\u5b8c\u6210" : ""+item.get("input"));
            helper.setTextColor(R.id.res, getResources().getColor(R.color.red));
            helper.setText(R.id.res, getResources().getString(R.string.wrong_bg));
            helper.setText(R.id.jiyidou, "+0");
            helper.setTextColorRes(R.id.jiyidou, R.color.red);
        }
    }

    /**
     * Requests the detail rows for the current report and study type, and fills the list on
     * success.
     */
    private void loadDetail() {
        // reportMap must be present and carry a numeric "id", or this unboxing cast throws before
        // any request is sent.
        int reportId = (int)(double)reportMap.get("id");
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // tag(this) ties the request to this activity. NO_CACHE makes each load, including a
        // retry, go to the network.
        com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyPhraseReport/reportDetail")).tag(this)
                .params("reportId", reportId+"")
                .params("studyType", studyType)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // Failures go to the shared BaseActivity handler together with the loading
                        // layout, so it can show an error state.
                        handleRequestError(loadDataLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        // Code "0" marks success; any other code shows the error state.
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> data = resp.getData();
                            // If data is null or empty, the status is left unchanged.
                            if(data != null && data.size()>0){
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                ArrayList detailList = (ArrayList) data.get("detailList");
                                if (detailList != null && detailList.size() > 0) {
                                    // Rows are appended, not replaced, and a new adapter is built
                                    // over dataList on every successful load.
                                    dataList.addAll(detailList);
                                    setupAdapter();
                                } else {
                                    loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                }
                            }
                        } else {
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_phrase_study_detail_v4);

        // Read before setupToolbar and loadDetail, since the title and the request both depend on
        // it.
        this.studyType = getIntent().getIntExtra("studyType", 2);
        // Cast to Map: the caller must put a Serializable map under "reportMap".
        this.reportMap = (Map<String, Object>) getIntent().getSerializableExtra("reportMap");

        setupToolbar();
        initView();
        loadDetail();
    }


    @Override
    protected void onDestroy() {
        // Stops the shared player before the activity is torn down, so audio started from this
        // screen does not keep playing.
        AudioPlayer.getInstance().stop();
        super.onDestroy();
    }

}
