/*
 * Shows a review list of sentences for one study plan. Each sentence and its translation stay
 * hidden behind a placeholder until the user reveals them. onCreate reads planId from the intent,
 * wires the toolbar, the two reveal toggles and the list, and then posts planId to the review
 * endpoint to fill the list from the returned taskList. The toggles are screen-wide flags that
 * bindItem reads every time a row is drawn, so each toggle ends with a full list redraw. Tapping a
 * row plays its English audio through the shared AudioPlayer at the user's listening speed, and
 * playingPosition marks the animated row until the player reports stop or error.
 */
package cn.garvevel.phone.page.study_v4.sentence.plan;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;

import session.UserSession;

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

/**
 * 句子快速回顾
 */

public class StudySentenceQuickReview extends BaseActivity {
    private Toolbar toolbar; // 引入工具栏
    private LoadDataLayout loadLayout;
    private ListView listView;
    private QuickAdapter adapter;
    /**
     * Starts empty and is handed to the adapter when initListView builds it; loadData later points
     * this field at the received taskList and refills the adapter through clear and addAll.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();

    /**
     * planId comes from the launching intent and is the only parameter of the review request; it
     * is null when the extra is absent.
     */
    private String planId;
    private String lessonId;
    private Button lookEnButton;
    private Button lookTranButton;
    //是否看英文
    private boolean showEnglish = false;
    //是否看翻译
    private boolean showTranslation = false;
    private ImageView moreButton;
    /**
     * -1 means no row is playing; a value equal to a row's adapter position makes bindItem draw
     * the animated icon on that row.
     */
    private int playingPosition = -1;   //正在播放声音的position

    private void initView() {
        loadLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        // A retry re-runs the whole request, which first switches the layout back to its loading
        // state.
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData();
            }
        });
        lookEnButton = (Button)findViewById(R.id.toLookEn);
        lookEnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag and recolours the button: gray when off, green when on.
                // For example, off then a tap gives true, green, and every row shows its sname.
                // notifyDataSetChanged is needed because bindItem reads the flag only while
                // binding rows.
                if(showEnglish){
                    showEnglish = false;
                    lookEnButton.setBackgroundResource(R.drawable.bg_btn_gray_corner);
                }else{
                    showEnglish = true;
                    lookEnButton.setBackgroundResource(R.drawable.bg_btn_green_corner);

                }
                adapter.notifyDataSetChanged();
            }
        });
        lookTranButton = (Button)findViewById(R.id.toLookTran);
        lookTranButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the English button but for translations, with yellow for the on
                // state.
                if(showTranslation){
                    showTranslation = false;
                    lookTranButton.setBackgroundResource(R.drawable.bg_btn_gray_corner);
                }else{
                    showTranslation = true;
                    lookTranButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);

                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Runs before any view setup so that loadData, called last in onCreate, already has planId.
     */
    private void readIntentExtras() {
        planId = getIntent().getStringExtra("planId");
        lessonId = getIntent().getStringExtra("lessonId");
    }


    private void initListView() {
        listView = (ListView) findViewById(R.id.mListView);
        // Each row is bound through bindItem, so reveal state and the playing icon are recomputed
        // on every redraw.
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_sentence_quick_review_item_v4, dataList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);
    }


    private void initToolbar()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the speed settings screen; playAudio reads the speed from UserSession on every
        // tap, so a changed value applies to the next playback without reloading.
        moreButton = (ImageView)findViewById(R.id.topMore);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StudySentenceQuickReview.this, StudentSpeedSetActivity.class);
                startActivity(intent);
            }
        });
    }



    private void bindItem(final BaseAdapterHelper helper, final Map<String, Object> item) {
        // Concatenating with "" turns the value into text, and a missing key prints as "null".
        helper.setText(R.id.reviewTime, "" + item.get("reviewTime"));
        //播放
        if (helper.getPosition()== playingPosition){
            ((ImageView) (helper.getView(R.id.studyPlayer))).setImageResource(R.drawable.play_anim_btn);
            // The drawable just set is cast to AnimationDrawable and started, so only the playing
            // row animates. Every other row gets the static icon, which also replaces an animated
            // drawable left on a recycled row view.
            AnimationDrawable ad = (AnimationDrawable)  ((ImageView) helper.getView(R.id.studyPlayer)).getDrawable();
            ad.start();
        }else{
            ((ImageView) (helper.getView(R.id.studyPlayer))).setImageResource(R.mipmap.playbtn_02);
        }

        // The card and the play icon share one action. helper.getPosition() is read at click time,
        // and that index becomes playingPosition.
        helper.setOnClickListener(R.id.mCardView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio(item,helper.getPosition());
            }
        });

        helper.setOnClickListener(R.id.studyPlayer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio(item,helper.getPosition());
            }
        });
        //是否看英文
        if (!showEnglish){
            // While a flag is off, its field shows the placeholder text instead of the row's
            // value.
            helper.setText(R.id.sname, "看答案");
        }else{
            helper.setText(R.id.sname, "" + item.get("sname"));

        }
        //是否看翻译
        if (!showTranslation){
            helper.setText(R.id.translation, "看答案");
        }else{
            helper.setText(R.id.translation, "" + item.get("translation"));

        }

    }

    public void loadData() {
        loadLayout.setStatus(LoadDataLayout.LOADING);
        PostRequest httpRequest = OkGo.post(ApiEndpoints.buildApiUrl("studySentenceOther/review"));
        httpRequest.tag(this);
        httpRequest.cacheMode(CacheMode.NO_CACHE);
        httpRequest.params("planId",planId);
        // Parse failures and network errors reach onError, which hands loadLayout to the base
        // class error handler.
        httpRequest.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(loadLayout, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {

                Resp<Map<String, Object>> resp = response.body();
                // Only code "0" counts as success; any other code shows the server's message and
                // switches the layout to its error state.
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    // Empty or null data gives a toast and the empty state. Data that lacks a
                    // non-empty taskList also ends in the empty state, overriding the SUCCESS set
                    // just before, but without a toast.
                    if (data != null && data.size() > 0) {
                        loadLayout.setStatus(LoadDataLayout.SUCCESS);
                        // The cast expects taskList to be an ArrayList of maps; any other type
                        // throws ClassCastException here.
                        List<Map<String, Object>> itemList = (ArrayList<Map<String, Object>>)data.get("taskList");
                        if (itemList != null && itemList.size() > 0) {
                            dataList = itemList;
                            // Clearing first makes the adapter hold exactly the new rows instead
                            // of appending them to a previous load.
                            adapter.clear();
                            adapter.addAll(dataList);
                            adapter.notifyDataSetChanged();
                        } else {
                            loadLayout.setStatus(LoadDataLayout.EMPTY);
                        }
                    } else {
                        ToastUtils.showShortToast(context, "暂无学习任务!");
                        loadLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    loadLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }
    public void playAudio(Map<String, Object> item,int position) {
        if (item != null) {
            // lessonId is expected as a Double and is truncated to an int string; for example,
            // 12.0 gives "12". A missing key throws NullPointerException.
            String lid = "" + (int) ((Double) item.get("lessonId")).doubleValue();
            String audioFilePath = "" + item.get("enAudio");
            // A blank local path means the file cannot be played. The method then shows a toast
            // and returns without touching playingPosition.
            String localAudioPath = AudioPlayer.getInstance().getAudioPath(lid, 1, audioFilePath);
            Logger.d(localAudioPath);
            if (TextUtils2.isBlank(localAudioPath)) {
                ToastUtils.showShortToast(this, "音频文件不存在!");
                return;
            }
            String audioCode = "" + item.get("audioCode");
            // A blank speed keeps 1f, and "0.8" gives 0.8f; a non-numeric setting would throw
            // NumberFormatException.
            String speed = UserSession.getInstance().getListenSpeed();
            float speedFloat = 1f;
            if (!TextUtils2.isBlank(speed)) {
                speedFloat = Float.parseFloat(speed);
            }
            AudioPlayer.getInstance().play(localAudioPath, audioFilePath, audioCode, speedFloat);
            // On error or stop the listener resets playingPosition to -1 and redraws, so the row's
            // icon returns to static.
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
            // Marking the row and redrawing starts its animation and reverts any previously
            // playing row to the static icon.
            playingPosition = position;
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_sentence_quick_review_v4);

        // Order matters: planId must be read before loadData, and loadLayout and the adapter must
        // exist before loadData touches them.
        readIntentExtras();
        initToolbar();
        initView();
        initListView();
        loadData();
    }
}
