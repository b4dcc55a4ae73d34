/*
 * Fetches a report card for the reportId extra, fills a header with the member's name, avatar and
 * number of studied items, and plays each studied item's audio in turn while a banner shows its
 * image. loadReport posts the request; when the code is "0" and data is present, it hands the data
 * to bindReport, which sizes the banner frame, binds the header and share buttons, and then calls
 * bindStudyList to enable playback and build the banner. Playback is a loop between playNext and
 * playAudio, driven by the index and stopped fields, with the MediaPlayer callbacks advancing
 * index. The banner follows index, and the play button stays hidden while the loop runs.
 */
package cn.garvevel.phone.page.study_v4.oral;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.app.GlideApp;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 口语学习成绩单
 */
public class StudyOralStudyTranscript extends BaseActivity {
    private Toolbar toolbar;
    private TextView shareTopText;
    private LoadDataLayout loadLayout;
    private Banner banner;
    private ImageView avatarView;
    private TextView nameText;
    private TextView wordNumText;
    private ImageView playerView;
    private Button shareButton;
    private MediaPlayer mediaPlayer;
    private String reportId;
    /**
     * Entries from the report's studyList; each supplies an image for the banner and an audio url
     * for playback.
     */
    private List<Map<String, Object>> studyList = new ArrayList<>();
    /**
     * Position of the item playing now; reset to 0 whenever playback ends, fails or is stopped.
     */
    private int index = 0;
    /**
     * Set when playback fails so the completion callback does not advance; cleared each time the
     * play button is tapped.
     */
    private boolean stopped = false;
    private ShareAction shareAction;

    private void readIntentExtras() {
        reportId = getIntent().getStringExtra("reportId");
    }

    private void initToolbar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareTopText = (TextView) findViewById(R.id.toShareTop);
        // Does nothing until the report loads; bindReport then replaces this listener with one
        // that opens the share board.
        shareTopText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private void initViews() {
        loadLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        // Retrying from the error state repeats the whole request.
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadReport();
            }
        });
        avatarView = (ImageView) findViewById(R.id.avatar);
        nameText = (TextView) findViewById(R.id.sname);
        wordNumText = (TextView) findViewById(R.id.wordNum);
        playerView = (ImageView) findViewById(R.id.toPlayer);
        shareButton = (Button) findViewById(R.id.toShare);
    }

    private void initBanner() {
        if (studyList == null || studyList.size() <= 0) {
            return;
        }
        banner = (Banner) findViewById(R.id.mBanner);
        BannerImageAdapter<Map<String, Object>> bannerAdapter = new BannerImageAdapter<Map<String, Object>>(studyList) {
            @Override
            public void onBindView(BannerImageHolder holder, Map<String, Object> data, int position, int size) {
                // Image paths are relative and are joined to the web base by buildWebUrl.
                String url = ApiEndpoints.buildWebUrl("" + data.get("image"));
                GlideApp.with(StudyOralStudyTranscript.this)
                        .load(url)
                        .placeholder(R.mipmap.default_image_rect)
                        .error(R.mipmap.default_image_rect)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(40)))
                        .into(holder.imageView);
            }
        };
        // With infinite looping off, a banner position equals its list index, so
        // setCurrentItem(index) in playNext lands on the matching card; auto-loop and swiping are
        // disabled so that only playback moves the banner.
        banner.setAdapter(bannerAdapter, false);
        banner.isAutoLoop(false);
        banner.setUserInputEnabled(false);
    }

    private void bindStudyList(Map<String, Object> dateMap) {
        studyList = (List<Map<String, Object>>) dateMap.get("studyList");
        if (studyList == null || studyList.size() <= 0) {
            return;
        }
        // The play listener is attached only when there is something to play; a tap clears stopped
        // and starts from index, which is 0 after any earlier run ends.
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopped = false;
                playNext();
            }
        });
        // The banner is built after the list is assigned, since initBanner reads studyList.
        initBanner();
    }

    private void bindReport(final Map<String, Object> data) {
        FrameLayout layout = (FrameLayout) findViewById(R.id.mBannerFl);
        // The frame spans the screen width less 60dp and keeps a 717:458 ratio; on a 1080px screen
        // where 60dp is 180px, w = 900 and height = 900 * 458 / 717 = 574.
        int marginPx = StatusBarUtil.dp2px(this, 60);
        int w = StatusBarUtil.getScreenWidth(this) - marginPx;
        int height = w * 458 / 717;
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        lp.width = w;
        lp.height = height;
        layout.setLayoutParams(lp);

        nameText.setText(app.session.getMemberInfo().getSname() + " • 已学习发音技巧");
        // The avatar is looked up by member id under a fixed path; memory and disk caching are
        // both skipped so that an image replaced at the same url is fetched again.
        String imageUrl = ApiEndpoints.buildWebUrl("mkupload/student/avatar/" + app.session.getMemberInfo().getId() + ".png");
        GlideApp.with(this)
                .load(imageUrl)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.mipmap.ic_avatar)
                .error(R.mipmap.ic_avatar)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(avatarView);
        // The value must arrive as a Double or this cast throws; it is shown truncated to an int.
        double studyOralNum = (double) data.get("studyOralNum");
        wordNumText.setText("" + (int) studyOralNum);
        shareTopText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareReport(data);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareReport(data);
            }
        });
        // Study list binding runs last, after the header and the share buttons are set.
        bindStudyList(data);
    }

    private void loadReport() {
        // The load layout stays in its loading state until the callback sets success, empty or
        // error.
        loadLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyOralMaster/reportCard"))
                .tag(StudyOralStudyTranscript.this)
                .params("reportId", reportId)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);

        request.execute(new JsonCallback<Resp<Map<String, Object>>>(StudyOralStudyTranscript.this) {

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(loadLayout, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                // A code of "0" means success; any other code shows the server message and the
                // error state. If the data is null after success, the layout switches to the empty
                // state.
                if ("0".equals(resp.getCode())) {
                    loadLayout.setStatus(LoadDataLayout.SUCCESS);
                    Map<String, Object> data = resp.getData();
                    if (data != null) {
                        bindReport(data);
                    } else {
                        loadLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    loadLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    private void playNext() {
        // Past the last entry the run is over: index returns to 0, the play button comes back and
        // the banner goes back to the first card.
        if (index >= studyList.size()) {
            index = 0;
            playerView.setEnabled(true);
            playerView.setVisibility(View.VISIBLE);
            banner.setCurrentItem(index);
            return;
        }
        // A stopped run resets the same way as a finished one.
        if (stopped) {
            index = 0;
            playerView.setEnabled(true);
            playerView.setVisibility(View.VISIBLE);
            banner.setCurrentItem(index);
            return;
        }
        // The button stays hidden while the run goes on; it returns only through one of the resets
        // above or through playAudio's error paths.
        playerView.setEnabled(false);
        playerView.setVisibility(View.GONE);
        Map<String, Object> card = studyList.get(index);
        banner.setCurrentItem(index);
        // playAudio either starts this entry's audio, whose completion calls back here with index
        // advanced, or skips a blank url by advancing at once.
        playAudio("" + card.get("audio"));
    }

    private void shareReport(final Map<String, Object> dateMap) {
        // The share board lists five platforms; picking one builds a web link card with the
        // report's shareUrl, a title made of the member's name plus reportTitle, and the avatar as
        // thumbnail, then shares it to that platform.
        final String shareUrl = "" + dateMap.get("shareUrl");
        final String shareTitle = app.session.getMemberInfo().getSname() + "同学 " + dateMap.get("reportTitle") + " 成绩单";
        final String avatarUrl = ApiEndpoints.buildWebUrl("mkupload/student/avatar/" + app.session.getMemberInfo().getId() + ".png");
        shareAction = new ShareAction(this)
                .setDisplayList(
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.SINA,
                        SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        UMWeb web = new UMWeb(shareUrl);
                        web.setTitle(shareTitle);
                        web.setDescription("示例教育AI-智能扫描知识漏洞，1对1攻克薄弱考点，课程平均提分48.6分！立刻申请试学...");
                        web.setThumb(new UMImage(StudyOralStudyTranscript.this, avatarUrl));  //缩略图
                        new ShareAction(StudyOralStudyTranscript.this).withMedia(web).
                                setPlatform(share_media).
                                setCallback(new UMShareListener() {
                                    @Override
                                    public void onStart(SHARE_MEDIA share_media) {
                                        // The loading dialog shown at start is dismissed by each
                                        // of the result, error and cancel callbacks.
                                        showLoadingDialog();
                                    }

                                    @Override
                                    public void onResult(SHARE_MEDIA share_media) {
                                        dismissLoadingDialog();
                                        ToastUtils.showShortToast(StudyOralStudyTranscript.this, "分享完成");
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                        dismissLoadingDialog();
                                        ToastUtils.showShortToast(StudyOralStudyTranscript.this, "分享失败");
                                        if (throwable != null) {
                                            com.orhanobut.logger.Logger.d(throwable.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media) {
                                        dismissLoadingDialog();
                                        ToastUtils.showShortToast(StudyOralStudyTranscript.this, "取消分享");
                                    }
                                }).share();
                    }
                });
        // Opens the board; nothing is shared until a platform is chosen.
        shareAction.open();
    }

    /**
     * Each entry gets a new MediaPlayer; the previous instance is released first, and the newest
     * one is released in onDestroy.
     */
    public void playAudio(String mOralAudioPath) {
        if (!TextUtils2.isBlank(mOralAudioPath)) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(mOralAudioPath);
                // Preparation runs in the background and start happens in onPrepared, so the audio
                // begins only once the source is ready.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // 开始播放音频
                        mediaPlayer.start();
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // After an error this returns early, so a failed item does not advance the
                        // run.
                        if (stopped) {
                            return;
                        }
                        // Advancing index and calling playNext chains the next entry, or ends the
                        // run after the last one.
                        index++;
                        playNext();
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        ToastUtils.showShortToast(getApplicationContext(), "音频文件播放失败!");
                        index = 0;
                        playerView.setEnabled(true);
                        playerView.setVisibility(View.VISIBLE);
                        stopped = true;
                        banner.setCurrentItem(index);
                        // Returning false makes MediaPlayer also call the completion listener;
                        // stopped is set above so that this call returns without advancing.
                        return false;
                    }
                });
            } catch (IOException e) {
                ToastUtils.showShortToast(getApplicationContext(), "音频文件播放失败!");
                index = 0;
                playerView.setEnabled(true);
                playerView.setVisibility(View.VISIBLE);
                stopped = true;
                banner.setCurrentItem(index);
            }
        } else {
            // A blank url is skipped: index moves on at once, and playNext plays the next entry or
            // ends the run.
            index++;
            playNext();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so it can report the outcome of shares completed in
        // another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_oral_study_transcript_v4);
        readIntentExtras();
        initToolbar();
        initViews();
        loadReport();
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
                // 准备中或出错状态下无法停止，直接重置释放
            }
            // Resetting before release works even when stop failed, and clearing the field
            // prevents a second release.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
