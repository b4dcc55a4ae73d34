/*
 * Shows the per-sentence detail of one study report. It reads the report type and report map from
 * the launching Intent, posts the report id and type to the report-detail endpoint, and fills a
 * ListView with the returned detailList. studyType is set once in onCreate and picks the toolbar
 * title, the row layout and the bind method the adapter uses. Rows can play sentence audio through
 * the shared AudioPlayer singleton, and oral rows can also replay the learner's recording.
 * playingRecordButton tracks the recording button currently shown as playing, so each new playback
 * resets it first.
 */
package cn.garvevel.phone.page.report_v4.sentence.study;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.garvevel.phone.util.StatusBarUtil;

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
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportSentenceStudyDetailActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView titleView;
    /**
     * 报告类型 2-速记 3-听写 4-翻译 5-默写 6-口语
     */
    private int studyType = 2;
    /**
     * Row map handed over by the caller; only its "id" entry is read here, and it must be a
     * Double.
     */
    private Map<String, Object> reportMap;

    private LoadDataLayout loadDataLayout;
    private QuickAdapter<Map<String, Object>> adapter;
    private ListView listView;
    /**
     * Backing list passed by reference to whichever QuickAdapter setupAdapter builds; successful
     * responses are appended to it with addAll rather than replacing it.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * The oral-recording button currently shown as playing (pause icon, disabled), or null when no
     * recording is playing; resetRecordButton restores it and clears it.
     */
    private ImageView playingRecordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_sentence_study_detail_v4);

        // A missing extra falls back to 2, the same value as the field default.
        studyType = getIntent().getIntExtra("studyType", 2);
        // The caller must supply this extra: loadReportDetail reads it without a null check.
        reportMap = (Map<String, Object>) getIntent().getSerializableExtra("reportMap");

        // Order matters: setupToolbar needs studyType for the title, and initView must assign
        // loadDataLayout before loadReportDetail sets its status.
        setupToolbar();
        initView();
        loadReportDetail();
    }

    private void setupToolbar() {
        // 沉浸式状态栏处理
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = findViewById(R.id.title);

        // Paints the status bar white with alpha 0; light mode then switches the status-bar icons
        // to dark so they stay visible on white.
        int color = getResources().getColor(R.color.white);
        com.jaeger.library.StatusBarUtil.setColor(this, color, 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);

        // Any studyType outside 2 to 6 leaves the title text from the layout unchanged.
        switch (studyType) {
            case 2:
                titleView.setText("智能速记报告详情");
                break;
            case 3:
                titleView.setText("智能听写报告详情");
                break;
            case 4:
                titleView.setText("智能翻译报告详情");
                break;
            case 5:
                titleView.setText("智能默写报告详情");
                break;
            case 6:
                titleView.setText("智能口语报告详情");
                break;
            default:
                break;
        }
    }

    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        // Retry sends the same request again with the same reportId and studyType.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                loadReportDetail();
            }
        });
    }


    private void loadReportDetail() {
        // The id arrives as a Double, so it is truncated to int before becoming a string, e.g.
        // 1024.0 becomes 1024 and then "1024" instead of "1024.0".
        String reportId = ((int)((Double)reportMap.get("id")).doubleValue())+"";

        // Shows the loading state until one of the callbacks below replaces it.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);

        // The request is tagged with this activity, and NO_CACHE makes each call, including
        // retries, go to the network.
        OkGo.post(ApiEndpoints.buildApiUrl("studySentenceReport/reportDetail"))
                .tag(this)
                .params("reportId", reportId)
                .params("studyType", studyType)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // Network or parse failures are handed to the shared BaseActivity handler
                        // together with the layout, which decides the shown status.
                        handleRequestError(loadDataLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        // Only code "0" counts as success. When data is null or empty, the layout
                        // shows the empty status.
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> data = resp.getData();
                            if (data != null && data.size() > 0) {
                                // SUCCESS is set before detailList is checked, so the status can
                                // still switch to EMPTY just below when the list is missing or
                                // empty.
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                                // Raw list from the response map; each element is treated as a
                                // Map<String, Object> row by the adapter and the bind methods.
                                ArrayList detailList = (ArrayList) data.get("detailList");
                                if (detailList != null && detailList.size() > 0) {
                                    // Rows are appended to any already held; the adapter is built
                                    // only when at least one row exists.
                                    dataList.addAll(detailList);
                                    setupAdapter();
                                } else {
                                    loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                }
                            } else {
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            // A non-"0" code shows the error state, whose retry listener calls
                            // this method again.
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    private void setupAdapter() {
        // The ListView is looked up only here, once data has arrived.
        listView = (ListView) findViewById(R.id.mListView);

        // Each report type gets its own row layout and bind method over the same dataList. For a
        // type outside 2 to 6 no case matches, so adapter keeps its previous value, which is null
        // on first load.
        switch (studyType) {
            case 2:
                adapter = new QuickAdapter<Map<String, Object>>(ReportSentenceStudyDetailActivity.this, R.layout.report_sentence_study_detail_remember_item_v4, dataList) {
                    @Override
                    protected void convert(BaseAdapterHelper viewHolder, Map<String, Object> map) {
                        bindRememberItem(viewHolder, map);
                    }
                };
                break;
            case 3:
                adapter = new QuickAdapter<Map<String, Object>>(ReportSentenceStudyDetailActivity.this, R.layout.report_sentence_study_detail_listen_item_v4, dataList) {
                    @Override
                    protected void convert(BaseAdapterHelper viewHolder, Map<String, Object> map) {
                        bindListenItem(viewHolder, map);
                    }
                };
                break;
            case 4:
                adapter = new QuickAdapter<Map<String, Object>>(ReportSentenceStudyDetailActivity.this, R.layout.report_sentence_study_detail_translate_item_v4, dataList) {
                    @Override
                    protected void convert(BaseAdapterHelper viewHolder, Map<String, Object> map) {
                        bindTranslateItem(viewHolder, map);
                    }
                };
                break;
            case 5:
                adapter = new QuickAdapter<Map<String, Object>>(ReportSentenceStudyDetailActivity.this, R.layout.report_sentence_study_detail_write_item_v4, dataList) {
                    @Override
                    protected void convert(BaseAdapterHelper viewHolder, Map<String, Object> map) {
                        bindWriteItem(viewHolder, map);
                    }
                };
                break;
            case 6:
                adapter = new QuickAdapter<Map<String, Object>>(ReportSentenceStudyDetailActivity.this, R.layout.report_sentence_study_detail_read_item_v4, dataList) {
                    @Override
                    protected void convert(BaseAdapterHelper viewHolder, Map<String, Object> map) {
                        bindReadItem(viewHolder, map);
                    }
                };
                break;

        }

        // Attaches the adapter built above, or null when no case matched.
        listView.setAdapter(adapter);

    }

    private void bindRememberItem(BaseAdapterHelper holder, Map<String, Object> data) {
        // Mark types map to labels and colours: 1 blue, 2 green, 3 orange, 4 red, 5 yellow. Any
        // other value leaves the label and its background unchanged.
        int markTypeNum = ((int)((Double)data.get("markTypeNum")).doubleValue());
        switch (markTypeNum) {
            case 1:
                holder.setText(R.id.markType, "牢记");
                holder.setBackgroundColor(R.id.markType, getResources().getColor(R.color.blue));
                break;
            case 2:
                holder.setText(R.id.markType,"记得");
                holder.setBackgroundColor(R.id.markType, getResources().getColor(R.color.green));
                break;
            case 3:
                holder.setText(R.id.markType,"有印象－记对了");
                holder.setBackgroundColor(R.id.markType, getResources().getColor(R.color.orange));
                break;
            case 4:
                holder.setText(R.id.markType,"有印象－记错了");
                holder.setBackgroundColor(R.id.markType, getResources().getColor(R.color.red));
                break;
            case 5:
                holder.setText(R.id.markType,"去学习");
                holder.setBackgroundColor(R.id.markType, getResources().getColor(R.color.yellow));
                break;
            default:
                break;
        }
        //英文
        holder.setText(R.id.sname, data.get("sname")+"");
        //中文
        holder.setText(R.id.translation, data.get("translation")+"");
        //拼写
        holder.setText(R.id.spellRes, data.get("spellRes") + "");
        //拼写反馈
        int spell = (int)((Double)data.get("spell")).doubleValue();
        // spell == 1 counts as a correct spelling; any other value, including 0, shows the wrong
        // mark in red.
        if (spell == 1) {
            holder.setText(R.id.spell, getResources().getString(R.string.right_bg));
            holder.setTextColor(R.id.spell,getResources().getColor(R.color.green));
        } else {
            holder.setText(R.id.spell, getResources().getString(R.string.wrong_bg));
            holder.setTextColor(R.id.spell, getResources().getColor(R.color.red));
        }

        //记忆豆
        if (spell == 1) {
            // The bean reward follows the spelling result: +1 in green for spell 1, otherwise +0
            // in red.
            holder.setText(R.id.jiyidou, "+1");
            holder.setTextColor(R.id.jiyidou, this.getResources().getColor(R.color.text_green));
        } else {
            holder.setText(R.id.jiyidou, "+0");
            holder.setTextColor(R.id.jiyidou, this.getResources().getColor(R.color.text_red));
        }
    }

    private void bindListenItem(BaseAdapterHelper holder, final Map<String, Object> data) {
        //播放音频事件
        holder.setOnClickListener(R.id.studyPlayer, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped view is passed in so that its icon can be animated while the sentence
                // audio plays.
                playAudio((ImageView) view,data);
            }
        });

        //英文
        holder.setText(R.id.sname, "" + data.get("sname"));
        //听写反馈
        int res = (int)((Double)data.get("res")).doubleValue();
        // When res is 1 the correct sentence itself is shown as the input. Otherwise the user's
        // input is shown, or "未完成" when it is blank. A missing input key becomes the text "null"
        // through string concatenation.
        if (res ==1) {
            holder.setText(R.id.input, data.get("sname")+"");
            holder.setTextColor(R.id.res,getResources().getColor(R.color.green));
            holder.setText(R.id.res, getResources().getString(R.string.right_bg));
        } else {
            //输入
            holder.setText(R.id.input, TextUtils2.isBlank(data.get("input")+"")?"未完成":data.get("input")+"");
            holder.setTextColor(R.id.res, getResources().getColor(R.color.red));
            holder.setText(R.id.res, getResources().getString(R.string.wrong_bg));
        }
        //记忆豆
        if (res == 1) {
            holder.setText(R.id.jiyidou, "+1");
            holder.setTextColorRes(R.id.jiyidou, R.color.green);
        } else {
            holder.setText(R.id.jiyidou, "+0");
            holder.setTextColorRes(R.id.jiyidou, R.color.red);
        }
    }

    private void playAudio(final ImageView studyPlayButton, Map<String, Object> data) {
        // A missing enAudio entry becomes the string "null" here; no audio plays when the value is
        // blank.
        String enAudio = data.get("enAudio") + "";
        // lessonId must be a Double; for example 37.0 is truncated to 37 and becomes "37", which
        // is used in the audio path lookup.
        String lessonIdStr = ((int)((Double) data.get("lessonId")).doubleValue())+"";
        if (!TextUtils2.isBlank(enAudio)) {
            String audioPath = AudioPlayer.getInstance().getAudioPath(lessonIdStr, 1, enAudio);
            // A blank path from the player aborts with a toast, and the button icon stays as it
            // was.
            if (TextUtils2.isBlank(audioPath)) {
                ToastUtils.showShortToast(this, "音频文件不存在!");
                return;
            }

            String audioCode = data.get("audioCode") + "";
            // Playback speed comes from the member's listen-speed setting. A blank value falls
            // back to 1, otherwise it is parsed as a float, e.g. "0.8" gives 0.8f; a value that is
            // not a number throws NumberFormatException.
            String listenSpeed = this.app.session.getMemberInfo().getListenSpeed();
            float speed = TextUtils2.isBlank(listenSpeed) ? 1 : Float.parseFloat(listenSpeed);
            // Any oral-recording button still shown as playing is restored first, because the
            // shared player is switched to this sentence audio.
            resetRecordButton();
            AudioPlayer.getInstance().play(audioPath, enAudio, audioCode, speed);
            // The listener is registered after play starts. On stop or error it puts back the
            // static play icon on this button.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onStop() {
                    studyPlayButton.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onError() {
                    ToastUtils.showShortToast(ReportSentenceStudyDetailActivity.this, "音频文件播放失败!");
                    studyPlayButton.setImageResource(R.mipmap.playbtn_02);
                }
            });

            // The animated drawable must be an AnimationDrawable for the cast on the next line;
            // its frames run until a listener callback replaces the image.
            studyPlayButton.setImageResource(R.drawable.play_anim_btn);
            ((AnimationDrawable) studyPlayButton.getDrawable()).start();
        }
    }

    private void bindTranslateItem(BaseAdapterHelper holder, final Map<String, Object> data) {
        //中文
        holder.setText(R.id.translation, data.get("translation") + "");

        //英文
        holder.setText(R.id.sname,  data.get("sname")+"");
        //翻译反馈
        int res = ((int)((Double)data.get("res")).doubleValue());
        // Same result logic as the dictation rows: res 1 shows the sentence as the input, any
        // other value shows the input or "未完成", with matching right/wrong mark and bean reward.
        if (res == 1) {
            holder.setText(R.id.input, data.get("sname")+"");
            holder.setTextColor(R.id.res, getResources().getColor(R.color.green));
            holder.setText(R.id.res, getResources().getString(R.string.right_bg));
        } else {
            holder.setText(R.id.input, TextUtils2.isBlank(data.get("input")+"")?"未完成": data.get("input")+"");
            holder.setTextColor(R.id.res,getResources().getColor(R.color.red));
            holder.setText(R.id.res,getResources().getString(R.string.wrong_bg));
        }
        //记忆豆

        if (res == 1) {
            holder.setText(R.id.jiyidou, "+1");
            holder.setTextColorRes(R.id.jiyidou, R.color.green);
        } else {
            holder.setText(R.id.jiyidou, "+0");
            holder.setTextColorRes(R.id.jiyidou, R.color.red);
        }

    }

    private void bindWriteItem(BaseAdapterHelper holder, Map<String, Object> data) {

        //中文
        holder.setText(R.id.translation, data.get("translation") + "");

        //英文
        holder.setText(R.id.sname, data.get("sname")+"");
        //默写反馈
        int res = (int)((Double)data.get("res")).doubleValue();
        // Same result logic as the dictation rows: res 1 shows the sentence as the input, any
        // other value shows the input or "未完成", with matching right/wrong mark and bean reward.
        if (res == 1) {
            holder.setText(R.id.input, data.get("sname")+"");
            holder.setTextColor(R.id.res, getResources().getColor(R.color.green));
            holder.setText(R.id.res, getResources().getString(R.string.right_bg));
        } else {
            holder.setText(R.id.input, TextUtils2.isBlank(data.get("input")+"") ? "未完成" :data.get("input")+"");
            holder.setTextColor(R.id.res,getResources().getColor(R.color.red));
            holder.setText(R.id.res,getResources().getString(R.string.wrong_bg));
        }

        //记忆豆
        if (res == 1) {
            holder.setText(R.id.jiyidou, "+1");
            holder.setTextColorRes(R.id.jiyidou, R.color.green);
        } else {
            holder.setText(R.id.jiyidou, "+0");
            holder.setTextColorRes(R.id.jiyidou, R.color.red);
        }
    }

    private void bindReadItem(final BaseAdapterHelper holder, final Map<String, Object> data) {
        //英文
        holder.setText(R.id.sname,  data.get("sname")+"");

        //播放音频事件
        holder.setOnClickListener(R.id.studyPlayer, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAudio((ImageView) view,data);
            }
        });

        //录音播放
        holder.setOnClickListener(R.id.studyPlayRecord, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The learner's recording URL is read from audioUrl at click time; a missing entry
                // becomes the text "null".
                String speed = data.get("audioUrl")+"";
                playOralAudio(speed,(ImageView)view);
            }
        });

        //智能口语评分
        holder.setText(R.id.score,data.get("score")+"");
        //分数等级:0-未做 1-优秀 2-一般 3-失败
        int scoreGrade = ((int)((Double)data.get("scoreGrade")).doubleValue());
        if (1 == scoreGrade) {
            holder.setText(R.id.result,"优秀");
            holder.setTextColorRes(R.id.result,R.color.text_green);
        } else if (2 == scoreGrade ) {
            holder.setText(R.id.result,"一般");
            holder.setTextColorRes(R.id.result,R.color.text_grey);
        } else if (3 == scoreGrade ) {
            holder.setText(R.id.result,"失败");
            // The colour parsed here is followed at once by setTextColorRes, so the red resource
            // colour is the one that ends up shown.
            holder.setTextColor(R.id.result, Color.parseColor("#FA511D"));
            holder.setTextColorRes(R.id.result, R.color.text_red);
        } else {
            holder.setText(R.id.result, "未做");
            holder.setTextColorRes(R.id.result, R.color.text_red);
        }

        //口语评测
        final String speechId = ((int)((Double)data.get("speechId")).doubleValue()) + "";
        if ("0".equals(speechId)) {
            holder.setVisible(R.id.buttonLay, false);
        } else {
            holder.setVisible(R.id.buttonLay, true);
            //查看详情事件
            holder.setOnClickListener(R.id.toDetail,new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //进入口语评测结果界面
                    Intent intent = new Intent(ReportSentenceStudyDetailActivity.this, StudyDialogOralOtherResultActivity.class);
                    // The evaluation id is passed on as a String, not a number.
                    intent.putExtra("speechId", speechId);
                    startActivity(intent);
                }
            });
        }
    }

    public void playOralAudio(String mOralAudioPath, final ImageView oralRecordPlayButton) {
        // A blank path does nothing: no reset and no icon change.
        if (!TextUtils2.isBlank(mOralAudioPath)) {
            // The previous recording button is restored before this one is recorded as playing, so
            // at most one recording button is held in the paused, disabled state.
            resetRecordButton();
            playingRecordButton = oralRecordPlayButton;
            oralRecordPlayButton.setImageResource(R.mipmap.pause);
            AudioPlayer.getInstance().play(mOralAudioPath);
            // Disabling the button stops repeat taps from restarting the recording until onStop or
            // onError runs resetRecordButton.
            oralRecordPlayButton.setEnabled(false);
            // Installed after play starts; both callbacks restore the button held in
            // playingRecordButton when they run.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onStop() {
                    resetRecordButton();
                }

                @Override
                public void onError() {
                    ToastUtils.showShortToast(getApplicationContext(), "音频文件播放失败!");
                    resetRecordButton();
                }

            });
        }
    }

    private void resetRecordButton() {
        // Clearing the field after restoring makes repeated calls harmless; the second call finds
        // null and does nothing.
        if (playingRecordButton != null) {
            playingRecordButton.setImageResource(R.mipmap.play);
            playingRecordButton.setEnabled(true);
            playingRecordButton = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The player is a process-wide singleton, so it is released here before the activity is
        // torn down, which stops any playback this screen started.
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }
}
