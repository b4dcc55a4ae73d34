/*
 * Shows the sentence-by-sentence detail of one lesson study report passed in through intent
 * extras. onCreate reads studyType and reportMap, sets up the title bar and the status layout,
 * then posts the report id; on success the rows go into detailList and only then is the list
 * adapter built. Each row can play the reference audio and the learner's recording through the
 * shared AudioPlayer singleton, and playingPosition and recordPlayingPosition mark the row whose
 * button shows the playing state, set when playback starts and reset to -1 on stop or error. When
 * studyType is 1, rows show the score, the grade and coloured sentence text, and the recording's
 * soundUrl is played as given. Any other value hides those parts and streams the recording through
 * the download/playMP3 endpoint.
 */
package cn.garvevel.phone.page.report_v4.lesson;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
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
import cn.garvevel.phone.page.study_v4.common.StudyDialogOralOtherResultActivity;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
* 课程学习情况详情
*/

public class ReportLessonStudyDetailActivity extends BaseActivity {

    private LoadDataLayout loadDataLayout;

    private Toolbar toolbar;
    private TextView titleView;
    private ListView listView;
    private QuickAdapter adapter;

    /**
     * Report entry from the intent; its "id" must be a Double, because loadReport casts it that
     * way.
     */
    private Map<String, Object> reportMap;
    /**
     * Defaults to 1 when the intent carries no studyType extra.
     */
    private int studyType = 1;

    /**
     * Row data backing the adapter; it is filled before initList runs, so the adapter starts with
     * every row.
     */
    private List<Map<String, Object>> detailList = new ArrayList<>();

    /**
     * -1 means no row is playing; these values are compared against row positions while binding.
     */
    private int playingPosition = -1;
    private int recordPlayingPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_lesson_study_detail_v4);
        studyType = getIntent().getIntExtra("studyType", 1);
        reportMap = (Map<String, Object>) getIntent().getSerializableExtra("reportMap");
        initTitleBar();
        initView();
        // initView has to run before loadReport, which sets a status on loadDataLayout straight
        // away.
        loadReport();
    }

    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadReport();
            }
        });
    }

    /**
     * Runs only after detailList holds data, and each call creates a new adapter over that list.
     */
    private void initList() {
        listView = (ListView) findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.report_lesson_study_detail_item_v4, detailList) {
            @Override
            protected void convert(final BaseAdapterHelper viewHolder, final Map<String, Object> item) {

                // speechId may arrive as a String or as a Double (JSON numbers parse as Double in
                // the map); a null is read as 0 and any other type throws here, before the null
                // check further down.
                int speechId = item.get("speechId") == null ? 0 : item.get("speechId") instanceof String ? Integer.parseInt("" + item.get("speechId")) : (int) ((Double) item.get("speechId")).doubleValue();
                // Rows with speechId 0 show only the reference play button and the plain sentence.
                if (speechId == 0) {
                    viewHolder.setVisible(R.id.studyPlayer, true);
                    viewHolder.setVisible(R.id.studyPlayRecord, false);
                    viewHolder.setVisible(R.id.scoreLay, false);
                    viewHolder.setVisible(R.id.resultLay, false);
                    viewHolder.setVisible(R.id.readResultLay, false);
                    viewHolder.setText(R.id.sname, "" + item.get("sname"));
                } else {
                    viewHolder.setVisible(R.id.studyPlayer, true);
                    viewHolder.setVisible(R.id.studyPlayRecord, true);
                    if (studyType == 1) {
                        viewHolder.setVisible(R.id.scoreLay, true);
                        viewHolder.setVisible(R.id.resultLay, true);
                        viewHolder.setVisible(R.id.readResultLay, true);
                        String res = "" + item.get("res");
                        if (!TextUtils2.isBlank(res)) {
                            // Rewrites the span markup into font tags so Html.fromHtml can colour
                            // the words, e.g. "<span style='color:red;'>a</span>" becomes "<font
                            // color='red;'>a</span>", then "<font color='red'>a</span>", then
                            // "<font color='red'>a</font>".
                            res = res.replace("<span><span", "<span")
                                    .replace("</span></span>", "</span>")
                                    .replace("<span style='color:", "<font color='")
                                    .replace(";'", "'")
                                    .replace("</span>", "</font>");
                            TextView view = (TextView) viewHolder.getView(R.id.sname);
                            view.setText(Html.fromHtml(res));
                        } else {
                            viewHolder.setText(R.id.sname, "" + item.get("sname"));
                        }

                    } else {
                        viewHolder.setVisible(R.id.scoreLay, false);
                        viewHolder.setVisible(R.id.resultLay, false);
                        viewHolder.setVisible(R.id.readResultLay, false);
                        viewHolder.setText(R.id.sname, "" + item.get("sname"));
                    }
                }
                // The row at playingPosition shows the animated drawable, which is started here,
                // and every other row shows the static icon; notifyDataSetChanged rebinds rows to
                // switch them.
                if (viewHolder.getPosition() == playingPosition) {
                    ((ImageView) viewHolder.getView(R.id.studyPlayer)).setImageResource(R.drawable.play_anim_btn);
                    AnimationDrawable animation = (AnimationDrawable) ((ImageView) viewHolder.getView(R.id.studyPlayer)).getDrawable();
                    animation.start();
                } else {
                    ((ImageView) viewHolder.getView(R.id.studyPlayer)).setImageResource(R.mipmap.playbtn_02);
                }
                viewHolder.setOnClickListener(R.id.studyPlayer, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read when the button is tapped, so it matches the row as
                        // currently bound.
                        playEnAudio(item, viewHolder.getPosition());
                    }
                });

                if (viewHolder.getPosition() == recordPlayingPosition) {
                    ((ImageView) viewHolder.getView(R.id.studyPlayRecord)).setImageResource(R.mipmap.pause);
                } else {
                    ((ImageView) viewHolder.getView(R.id.studyPlayRecord)).setImageResource(R.mipmap.play);
                }
                viewHolder.setOnClickListener(R.id.studyPlayRecord, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String oralAudioPath = "";
                        // Type 1 plays soundUrl directly; other types stream the stored path
                        // through the download endpoint with the user id and the encoded path.
                        if (studyType == 1) {
                            oralAudioPath = "" + item.get("soundUrl");
                        } else {
                            oralAudioPath = ApiEndpoints.buildApiUrl("download/playMP3") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(item.get("soundUrl")));
                        }
                        playRecordAudio(oralAudioPath, viewHolder.getPosition());
                    }
                });

                // A blank score is shown as an empty text.
                String score = TextUtils2.isBlank("" + item.get("score")) ? "" : "" + item.get("score");

                viewHolder.setText(R.id.score, score);
                // scoreGrade may be a String or a Double; 1, 2 and 3 give their labels in green,
                // orange and red, any other number gives the last label in black, and a missing
                // grade leaves the text empty.
                if (item.get("scoreGrade") != null) {
                    int resultCode = item.get("scoreGrade") instanceof String ? Integer.parseInt("" + item.get("scoreGrade")) : (int) ((Double) item.get("scoreGrade")).doubleValue();
                    if (1 == resultCode) {
                        viewHolder.setText(R.id.result, "优秀");
                        viewHolder.setTextColorRes(R.id.result, R.color.green);
                    } else if (2 == resultCode) {
                        viewHolder.setText(R.id.result, "一般");
                        viewHolder.setTextColorRes(R.id.result, R.color.orange);
                    } else if (3 == resultCode) {
                        viewHolder.setText(R.id.result, "失败");
                        viewHolder.setTextColor(R.id.result, Color.parseColor("#FA511D"));
                        viewHolder.setTextColorRes(R.id.result, R.color.red);
                    } else {
                        viewHolder.setText(R.id.result, "未做");
                        viewHolder.setTextColorRes(R.id.result, R.color.text_black);
                    }
                } else {
                    viewHolder.setText(R.id.result, "");
                }

                // The result button appears only when speechId is present and non-zero, and it
                // opens the result screen with the id passed as a string.
                if (item.get("speechId") != null) {
                    if (speechId == 0) {
                        viewHolder.setVisible(R.id.readResult, false);
                    } else {
                        viewHolder.setVisible(R.id.readResult, true);
                        viewHolder.setOnClickListener(R.id.readResult, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!TextUtils2.isBlank("" + speechId) && !"0".equals("" + speechId)) {
                                    Intent intent = new Intent(ReportLessonStudyDetailActivity.this, StudyDialogOralOtherResultActivity.class);
                                    intent.putExtra("speechId", "" + speechId);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                } else {
                    viewHolder.setVisible(R.id.readResult, false);
                }

            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * The navigation button closes the screen, and the status bar is set to white with dark icons.
     */
    private void initTitleBar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.title);
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private void loadReport() {

        // The id is parsed as a Double and turned into an integer string, e.g. 12.0 becomes "12".
        final String reportId = "" + (int) ((Double) reportMap.get("id")).doubleValue();

        loadDataLayout.setStatus(LoadDataLayout.LOADING);

        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyLessonReport/reportDetail"))
                .tag(this)
                .params("reportId", reportId)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(loadDataLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        // Code "0" with a non-empty data map and detail list builds the list; an
                        // empty list shows the empty state, and a non-zero code shows the error
                        // state.
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> resultMap = resp.getData();
                            if (resultMap != null && resultMap.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                ArrayList list = (ArrayList) resultMap.get("detailList");
                                if (list != null && list.size() > 0) {
                                    detailList.addAll(list);
                                    initList();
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

    /**
     * The URL carries the user id, the encoded enAudio path and the encoded audioCode. The
     * listener set here resets playingPosition to -1 on stop or error, and the row is marked as
     * playing straight after playback starts.
     */
    private void playEnAudio(Map<String, Object> item, int position) {
        if (item != null) {
            String url = ApiEndpoints.buildApiUrl("download/playCode") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(item.get("enAudio"))) + "&code=" + Uri.encode(String.valueOf(item.get("audioCode")));
            AudioPlayer.getInstance().play(url);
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
            playingPosition = position;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The shared player is released so playback does not go on after the screen closes.
     */
    @Override
    protected void onDestroy() {
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }

    /**
     * A blank path is ignored; otherwise it plays like playEnAudio but tracks the row in
     * recordPlayingPosition, which switches the record icon to pause.
     */
    public void playRecordAudio(String mOralAudioPath, int position) {
        if (!TextUtils2.isBlank(mOralAudioPath)) {
            AudioPlayer.getInstance().play(mOralAudioPath);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(getApplicationContext(), "音频文件播放失败!");
                    recordPlayingPosition = -1;
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onStop() {
                    recordPlayingPosition = -1;
                    adapter.notifyDataSetChanged();
                }
            });
            recordPlayingPosition = position;
            adapter.notifyDataSetChanged();
        }
    }

}
