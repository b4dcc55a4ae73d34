/*
 * Shows a quick review list of phrases for a study plan, with each row's English text and
 * translation hidden behind a placeholder until the matching toggle button is pressed. onCreate
 * reads planId and lessonId from the intent, wires the toolbar, toggle buttons and list, then
 * calls loadData, which fetches the plan's task list and hands it to the adapter. bindItem draws
 * each row from the shared flags showEnglish and showTranslation and from playingPosition, so
 * every change to them is followed by notifyDataSetChanged to redraw. playAudio plays a row's
 * recording and marks that row as playing until the player reports stop or error.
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
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.student_v4.StudentSpeedSetActivity;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudyPhraseQuickReview extends BaseActivity {

    private Toolbar toolbar;
    private ImageView moreButton;
    private LoadDataLayout loadLayout;
    private Button lookEnButton;
    private Button lookTranButton;
    private ListView listView;

    private String lessonId;
    private String planId;
    /**
     * Backing list given to the adapter when it is built; loadData later points this field at the
     * fetched task list.
     */
    private List<Map<String, Object>> items = new ArrayList<>();
    private QuickAdapter<Map<String, Object>> adapter;
    /**
     * While false, bindItem shows the placeholder text instead of the value; each flag is flipped
     * by its own button in initView.
     */
    private boolean showEnglish = false;
    private boolean showTranslation = false;

    /**
     * Adapter position of the row whose play icon animates; -1 matches no row because positions
     * start at 0.
     */
    private int playingPosition = -1;


    private void initView() {
        loadLayout = findViewById(R.id.mLoadDataLayout);
        // Retry runs the whole request again from the loading state.
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData();
            }
        });

        lookEnButton = findViewById(R.id.toLookEn);
        lookEnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and turns the button green when on and gray when off; the adapter
                // refresh makes every visible row switch between placeholder and phrase at once.
                if (showEnglish) {
                    showEnglish = false;
                    lookEnButton.setBackgroundResource(R.drawable.bg_btn_gray_corner);
                } else {
                    showEnglish = true;
                    lookEnButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
                }
                adapter.notifyDataSetChanged();
            }
        });

        lookTranButton = findViewById(R.id.toLookTran);
        lookTranButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the English button, but the on state uses the yellow background
                // and controls the translation column.
                if (showTranslation) {
                    showTranslation = false;
                    lookTranButton.setBackgroundResource(R.drawable.bg_btn_gray_corner);
                } else {
                    showTranslation = true;
                    lookTranButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Either extra is null when the starting intent did not supply it; only planId is sent with
     * the review request.
     */
    private void readIntentExtras() {
        planId = getIntent().getStringExtra("planId");
        lessonId = getIntent().getStringExtra("lessonId");
    }

    private void initList() {
        listView = findViewById(R.id.mListView);
        // The adapter must exist before loadData runs, because the success callback clears and
        // refills it.
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_phrase_quick_review_item_v4, items) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);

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

        // The top-right icon opens StudentSpeedSetActivity; playAudio reads the listen speed from
        // UserSession on every call rather than keeping a copy.
        moreButton = (ImageView) findViewById(R.id.topMore);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StudyPhraseQuickReview.this, StudentSpeedSetActivity.class);
                startActivity(intent);
            }
        });
    }

    private void bindItem(final BaseAdapterHelper helper, final Map<String, Object> item) {
        // Concatenating with an empty string turns a missing value into the text "null" instead of
        // failing.
        helper.setText(R.id.reviewTime, item.get("reviewTime") + "");

        // Rows are recycled, so the else branch restores the static icon; without it a reused view
        // could keep the animated drawable of a row that is no longer playing.
        if (helper.getPosition() == playingPosition) {
            ((ImageView) helper.getView(R.id.studyPlayer)).setImageResource(R.drawable.play_anim_btn);
            // The cast requires play_anim_btn to be an animation drawable, and start is needed
            // because an AnimationDrawable does not run on its own.
            AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) helper.getView(R.id.studyPlayer)).getDrawable();
            animationDrawable.start();
        } else {
            ((ImageView) helper.getView(R.id.studyPlayer)).setImageResource(R.mipmap.playbtn_02);
        }

        // Both the play icon and the whole card start playback; the position is read from the
        // helper when the click happens.
        helper.setOnClickListener(R.id.studyPlayer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio(item, helper.getPosition());
            }
        });

        helper.setOnClickListener(R.id.mCardView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio(item, helper.getPosition());
            }
        });

        if (!showEnglish) {
            helper.setText(R.id.pname, "看答案");
        } else {
            helper.setText(R.id.pname, item.get("pname") + "");
        }

        if (!showTranslation) {
            helper.setText(R.id.translation, "看答案");
        } else {
            helper.setText(R.id.translation, item.get("translation") + "");
        }
    }

    public void loadData() {
        loadLayout.setStatus(LoadDataLayout.LOADING); //加载中
        OkGo.<Resp<Map<String, Object>>>get(ApiEndpoints.buildApiUrl("studyPhraseOther/review"))
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("planId", planId)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(loadLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        String respCode = resp.getCode();
                        // Only code "0" counts as success; any other code shows the server message
                        // and switches to the error state, which offers retry.
                        if ("0".equals(respCode)) {
                            Map<String, Object> result = resp.getData();
                            // When the data is empty, a toast is shown and the layout switches
                            // to the empty state (12).
                            if (result == null || result.size() <= 0) {
                                ToastUtils.showShortToast(context, "暂无学习任务!");
                                loadLayout.setStatus(LoadDataLayout.EMPTY);
                                return;
                            }
                            loadLayout.setStatus(LoadDataLayout.SUCCESS); //显示内容
                            // The cast requires taskList to arrive as an ArrayList of maps; any
                            // other type throws ClassCastException here.
                            List<Map<String, Object>> taskList = (ArrayList<Map<String, Object>>) result.get("taskList");

                            if (taskList != null && taskList.size() > 0) {
                                // The adapter is cleared and refilled rather than replaced, so the
                                // list view keeps the same adapter instance that the toggles and
                                // playAudio refresh.
                                items = taskList;
                                adapter.clear();
                                adapter.addAll(items);
                                adapter.notifyDataSetChanged();

                            } else { //空数据
                                loadLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else { //请求失败
                            ToastUtils.showShortToast(context, resp.getMsg());
                            loadLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }

                });
    }

    /**
     * Resolves the local recording path from the item's lessonId and enAudio name, plays it at the
     * user's speed, then marks the row as playing.
     */
    public void playAudio(Map<String, Object> item, int position) {
        if (item != null) {
            // lessonId arrives as a Double and is narrowed to int before becoming text, so 12.0
            // becomes "12" rather than "12.0"; a missing value throws NullPointerException on
            // unboxing.
            String lessonId = (int) (double) (Double) item.get("lessonId") + "";
            String soundNo = item.get("enAudio") + ""; //录音文件名
            String audioPath = AudioPlayer.getInstance().getAudioPath(lessonId, 3, soundNo);
            Logger.d(audioPath);
            // A blank path means no local file was found, so nothing plays and the playing row
            // stays unchanged.
            if (TextUtils2.isBlank(audioPath)) {
                ToastUtils.showShortToast(this, "音频文件不存在!");
                return;
            }
            String audioCode = item.get("audioCode") + "";
            String listenSpeed = UserSession.getInstance().getListenSpeed();
            // A blank stored speed falls back to normal speed 1.0; "1.5" gives 1.5f, and
            // non-numeric text throws NumberFormatException.
            float speedChange = TextUtils2.isBlank(listenSpeed) ? 1.0f : Float.parseFloat(listenSpeed);
            AudioPlayer.getInstance().play(audioPath, soundNo, audioCode, speedChange);
            // Both callbacks reset playingPosition to -1 and redraw, so the animation stops on the
            // row when playback ends or fails.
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
            // Setting the position and redrawing makes bindItem put the animated icon on this row.
            playingPosition = position;
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView and initList create loadLayout and the adapter before loadData
        // uses them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_phrase_quick_review_v4);

        readIntentExtras();
        initToolbar();
        initView();
        initList();
        loadData();

    }

}
