/*
 * Shows the words a plan has queued for quick review, loaded from the server, with each row hiding
 * its word and translation behind placeholder text until one of two toggle buttons reveals that
 * column for every row at once. onCreate reads planId and lessonId, wires the toolbar, toggles and
 * list, then calls loadReviewData, which posts planId and refills the list the adapter reads. The
 * toggles flip the shared showWord and showTranslation flags and ask the adapter to redraw;
 * bindItem reads those flags for each row. Tapping a row or its play icon calls playAudio, which
 * picks US or UK audio by the member's sound mode and animates the icon until the player stops or
 * fails.
 */
package cn.garvevel.phone.page.study_v4.word.plan;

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
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.student_v4.StudentStudySetActivity;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudyWordQuickReview extends BaseActivity {
    private String lessonId;
    private String planId;

    private ListView listView;
    /**
     * The adapter reads from the instance created here; loadReviewData refills it through the
     * adapter, so rows come only from the latest successful load.
     */
    private List<Map<String, Object>> reviewList = new ArrayList<>();
    private QuickAdapter<Map<String, Object>> adapter;
    private LoadDataLayout loadDataLayout;
    private Button lookEnButton, lookTranslationButton;
    /**
     * Both flags start false, so every row first shows the placeholder; they apply to all rows,
     * not to one.
     */
    private boolean showWord = false;
    private boolean showTranslation = false;

    private Toolbar toolbar;
    private ImageView moreButton;

    /**
     * Reads the audio name from the row map, resolves it to a path under lessonId, and only then
     * plays. A blank name does nothing, and an unresolved path shows a toast and returns before
     * any animation starts, so the icon only animates when play was actually called.
     */
    private void playAudio(final Map<String, Object> dataMap, final ImageView imageView) {
        String name;
        // sound mode 0 plays the US pronunciation, anything else the UK one
        if (0 == app.session.getMemberInfo().getSoundMode())
            name = dataMap.get("usAudio0") + "";
        else
            name = dataMap.get("enAudio0") + "";
        if (!TextUtils2.isBlank(name)) {
            String audioUrl = AudioPlayer.getInstance().getAudioPath(lessonId, 0, name);
            if (TextUtils2.isBlank(audioUrl)) {
                ToastUtils.showShortToast(StudyWordQuickReview.this, "音频文件不存在!");
                return;
            }
            AudioPlayer.getInstance().play(audioUrl, name, "", 1f);
            // The cast below holds only while play_anim_btn is an animation-list drawable; the
            // listener then swaps back to the static playbtn_02 icon when playback stops or
            // errors.
            imageView.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable anim = (AnimationDrawable) imageView.getDrawable();
            anim.start();

            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onStop() {
                    imageView.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onError() {
                    imageView.setImageResource(R.mipmap.playbtn_02);
                    ToastUtils.showShortToast(StudyWordQuickReview.this, "音频文件播放失败!");
                }
            });
        }
    }

    private void initView() {
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        // A retry from the error or empty state simply repeats the whole load for the same planId.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int state) {
                loadReviewData();
            }
        });
        lookEnButton = findViewById(R.id.toLookEn);
        lookEnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press flips the flag and recolours the button, gray for hidden and green
                // for shown.
                if (showWord) {
                    showWord = false;
                    lookEnButton.setBackgroundResource(R.drawable.bg_btn_gray_corner);
                } else {
                    showWord = true;
                    lookEnButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
                }
                // Redraws the visible rows so bindItem picks up the new flag; without it the old
                // text stays until rows scroll.
                adapter.notifyDataSetChanged();
            }
        });
        lookTranslationButton = findViewById(R.id.toLookTran);
        lookTranslationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showTranslation) {
                    showTranslation = false;
                    lookTranslationButton.setBackgroundResource(R.drawable.bg_btn_gray_corner);
                } else {
                    showTranslation = true;
                    lookTranslationButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * getStringExtra returns null for a missing extra; planId is sent to the server and lessonId
     * is used only to locate audio files.
     */
    private void readIntentExtras() {
        this.planId = getIntent().getStringExtra("planId");
        this.lessonId = getIntent().getStringExtra("lessonId");
    }

    private void initListView() {
        listView = findViewById(R.id.mListView);

        // The adapter keeps the reviewList instance it was given here. Later loads refill it
        // through clear() and addAll() rather than by reassigning the field.
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_word_quick_review_item_v4, reviewList) {
            @Override
            protected void convert(BaseAdapterHelper viewHolder, Map<String, Object> item) {
                bindItem(viewHolder, item);
            }
        };
        listView.setAdapter(adapter);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        moreButton = findViewById(R.id.topMore);
        // Opens the study settings screen with no extras; the sound mode read in playAudio comes
        // from the session, so a change there takes effect on the next tap.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StudyWordQuickReview.this, StudentStudySetActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Called by the adapter each time a row is drawn. Concatenating with an empty string turns
     * every value, including null, into text.
     */
    private void bindItem(final BaseAdapterHelper viewHolder, final Map<String, Object> item) {
        viewHolder.setText(R.id.enPhonetic, item.get("enPhonetic") + "");
        viewHolder.setText(R.id.reviewTime, item.get("reviewTime") + "");
        // Click listeners are set on every bind so they capture the item currently shown in the
        // reused row view; the card and the play icon both start the same audio.
        viewHolder.setOnClickListener(R.id.mCardView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio(item, (ImageView) viewHolder.getView(R.id.studyPlayer));
            }
        });
        viewHolder.setOnClickListener(R.id.studyPlayer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio(item, (ImageView) viewHolder.getView(R.id.studyPlayer));
            }
        });
        // With showWord false every row gets the placeholder text instead of its wname value.
        if (!showWord) {
            viewHolder.setText(R.id.wname, "看答案");
        } else {
            viewHolder.setText(R.id.wname, item.get("wname") + "");
        }
        if (!showTranslation) {
            viewHolder.setText(R.id.translation, "看答案");
        } else {
            viewHolder.setText(R.id.translation, item.get("translation") + "");
        }
    }

    /**
     * Switches the layout to loading, then posts planId with caching off; tag(this) ties the
     * request to this activity. A response code of "0" means success, and any other code shows the
     * server message and sets the error state.
     */
    public void loadReviewData() {
        this.loadDataLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyWordOther/review"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId", this.planId)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> r) {
                        // handleRequestError receives the layout so it can set the failure state
                        // on it.
                        handleRequestError(loadDataLayout, r);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> rs = response.body();
                        if ("0".equals(rs.getCode())) {
                            Map<String, Object> data = rs.getData();
                            // If the data map is null or empty, a toast is shown and the layout
                            // switches to the empty state (12).
                            if (data != null && data.size() > 0) {
                                // Success is set before the task list is checked; if taskList is
                                // missing or empty the next branch overrides it with the empty
                                // state, for example a data map holding only an empty taskList
                                // ends as EMPTY.
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                // taskList is taken from the data map as the list of row maps that
                                // bindItem reads keys from.
                                List<Map<String, Object>> taskList = (ArrayList) data.get("taskList");
                                if (taskList != null && taskList.size() > 0) {
                                    // This points the field at the server's list. adapter.clear() then
                                    // clears the adapter's own list, and adapter.addAll() adds the new
                                    // rows into it.
                                    reviewList = taskList;
                                    adapter.clear();
                                    adapter.addAll(reviewList);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                }
                            } else {
                                ToastUtils.showShortToast(context, "暂无学习任务!");
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            ToastUtils.showShortToast(context, rs.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    /**
     * readIntentExtras must run before loadReviewData because the request sends planId, and
     * initListView must run before it because the success callback uses the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_word_quick_review_v4);

        readIntentExtras();
        initToolbar();
        initView();
        initListView();
        loadReviewData();
    }
}
