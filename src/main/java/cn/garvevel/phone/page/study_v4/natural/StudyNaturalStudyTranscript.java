/*
 * Fetches a report card for one reportId from the server and shows the student's name, avatar,
 * learned-word count and textbook-specific images. It also fills a non-swipeable banner with the
 * study items. loadReport posts the id, and on success bindReport fills the views, attaches share
 * handlers to the loaded data and hands the item list to bindStudyList. The play button walks
 * studyList in order. playIndex, playbackStopped and the single mediaPlayer are shared by
 * playNext, playAudio and the player callbacks, and each finished clip moves the banner on and
 * starts the next one. initViews must run before loadReport because the request callbacks use
 * loadLayout and the bound views.
 */
package cn.garvevel.phone.page.study_v4.natural;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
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
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.app.GlideApp;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import cn.garvevel.phone.util.StatusBarUtil;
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

public class StudyNaturalStudyTranscript extends BaseActivity{
    /**
     * Read from the launching Intent and sent as the only POST parameter of the report request.
     */
    private String reportId;

    private Button shareButton;
    private TextView nameText;
    private TextView wordNumText;
    private ImageView naturalText01;
    private ImageView naturalText02;
    private ImageView avatar;
    private ShareAction shareAction;
    private Toolbar toolbar;
    private Banner banner;
    private ImageView playButton;
    private LoadDataLayout loadLayout;
    /**
     * At most one player exists at a time. It is released before each new clip and in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Position in studyList of the clip being played. It goes back to 0 after the last clip, on a
     * stop or on an error.
     */
    private int playIndex = 0;
    private List<Map<String,Object>> studyList =  new ArrayList<>();
    /**
     * Set to true on playback errors and to false on each play tap. The completion callback and
     * playNext check it to break the chain of clips.
     */
    private boolean playbackStopped = false;

    private TextView shareTopView;

    /**
     * 初始化Views
     */
    private void initToolbar() {
        // 初始化Toolbar
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        this.toolbar = (Toolbar)findViewById(R.id.toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.shareTopView = (TextView)findViewById(R.id.toShareTop);
        // Does nothing until bindReport attaches a listener that carries the loaded report.
        this.shareTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white),0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);

    }

    private void initViews() {


        this.loadLayout = (LoadDataLayout)this.findViewById(R.id.mLoadDataLayout);
        // A retry from the load layout simply re-sends the report request.
        this.loadLayout.setOnRetryListener((view, status) -> {
            onLoadStatus(view, status);});

        this.avatar = (ImageView)this.findViewById(R.id.avatar);
        this.nameText = (TextView)this.findViewById(R.id.sname);
        this.wordNumText = (TextView)this.findViewById(R.id.wordNum);
        this.naturalText01 = (ImageView)this.findViewById(R.id.naturalText01);
        this.naturalText02 = (ImageView)this.findViewById(R.id.naturalText02);
        this.playButton = (ImageView)this.findViewById(R.id.toPlayer);
        this.shareButton = (Button)this.findViewById(R.id.toShare);
    }

    private void onLoadStatus(View view, int status) {
        this.loadReport();
    }


    private void onShareTopClick(final Map dateMap,View v) {
        this.shareReport(dateMap);
    }


    private void onShareButtonClick(final Map dateMap,View v) {
        this.shareReport(dateMap);
    }

    /**
     * 初始化轮播
     */
    private void initBanner(){
        if(this.studyList == null || this.studyList.size() <= 0 ){
            return;
        }
        this.banner = findViewById(R.id.mBanner);
        // A missing "image" key becomes the text "null" through string concatenation before the
        // URL is built.
        this.banner.setAdapter(new BannerImageAdapter<Map<String,Object>>(this.studyList) {
            @Override
            public void onBindView(BannerImageHolder holder, Map<String,Object> data, int position, int size) {
                String image = "" + data.get("image");
                GlideApp.with(StudyNaturalStudyTranscript.this)
                        .load(ApiEndpoints.buildWebUrl(image))
                        .placeholder(R.mipmap.default_image_rect)
                        .error(R.mipmap.default_image_rect)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(40)))
                        .into(holder.imageView);
            }
        },false);
        // With auto-looping and swiping both off, the banner only moves when playNext or a reset
        // calls setCurrentItem.
        this.banner.isAutoLoop(false);
        this.banner.setUserInputEnabled(false);
    }

    /**
     * 初始化原声文件列表
     * @Param Map dateMap
     */
    private void bindStudyList(Map<String,Object> dateMap){
        // The server list replaces the field. When it is absent or empty, the play button gets no
        // listener and the banner is not set up.
        List image_list= (List)dateMap.get("studyList");
        this.studyList = image_list;
        if(this.studyList == null || this.studyList.size() <= 0 ){
            return;
        }
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playbackStopped = false;
                playNext();
            }
        });
        this.initBanner();
    }
    private void bindReport(Map<String,Object> dateMap) {
        FrameLayout bannerFl = findViewById(R.id.mBannerFl);
        // Screen width minus 60dp, at a 968:588 ratio. On a 1080px-wide screen at density 3, that
        // is 1080 - 180 = 900, and the height is 900 * 588 / 968 = 546.
        int bannerWidth = StatusBarUtil.getScreenWidth(this) - StatusBarUtil.dp2px(this,60.0F);
        int bannerHeight = bannerWidth * 588 / 968;

        ViewGroup.LayoutParams params=bannerFl.getLayoutParams();
        params.width=bannerWidth;
        params.height=bannerHeight;
        bannerFl.setLayoutParams(params);

        //初始化学生信息
        nameText.setText(app.session.getMemberInfo().getSname()+" • 已学单词");
        String avatarUrl = ApiEndpoints.buildWebUrl("mkupload/student/avatar/" + app.session.getMemberInfo().getId() + ".png");
        GlideApp.with(this)
                .load(avatarUrl)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.mipmap.ic_avatar)
                .error(R.mipmap.ic_avatar)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(avatar);
        //显示数据
        int tmpWordNum = (int)((double)dateMap.get("studyWordNum"));
        this.wordNumText.setText(tmpWordNum+"");

        //根据不同的教材展示图文..
        if(dateMap.get("textbookId") != null){
            int textbookId = (int)((double)dateMap.get("textbookId"));
            if( 554 == textbookId ){
                naturalText01.setImageResource(R.mipmap.children_text_01);
                naturalText02.setImageResource(R.mipmap.children_text_02);
            }
            if( 613 == textbookId ){
                naturalText01.setImageResource(R.mipmap.children_picture_book_01);
                naturalText02.setImageResource(R.mipmap.children_picture_book_02);
            }
        }

        // Both lambdas capture this response's map, so sharing always uses the most recently
        // loaded report.
        shareTopView.setOnClickListener(v -> { onShareTopClick(dateMap,v); });
        shareButton.setOnClickListener(v -> { onShareButtonClick(dateMap,v); });

        this.bindStudyList(dateMap);
    }

    private void loadReport(){

        // NO_CACHE makes every call, including retries, go to the network.
        this.loadLayout.setStatus(LoadDataLayout.LOADING);
        ((com.lzy.okgo.request.PostRequest)((com.lzy.okgo.request.PostRequest)((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyNaturalPhonics/reportCard"))
                .tag(this))
                .params("reportId",reportId))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE))
                .execute(new JsonCallback<Resp<Map<String,Object>>>(this) {
                    public void onError(Response<Resp<Map<String,Object>>> response) {
                        handleRequestError(loadLayout,response);
                    }
                    public void onSuccess(Response<Resp<Map<String,Object>>> response) {
                        Resp<Map<String,Object>> resp = response.body();
                        // A code of "0" means success. A null data map then overrides SUCCESS with
                        // EMPTY. Any other code shows the server message and switches to the error
                        // state.
                        if ("0".equals(resp.getCode())) {
                            loadLayout.setStatus(LoadDataLayout.SUCCESS);
                            Map<String,Object> dateMap = resp.getData();
                            if(dateMap != null){
                                bindReport(dateMap);
                            }else{
                                loadLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                            loadLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });

    }

    private void shareReport(Map<String,Object> dateMap){

        // A missing shareUrl or reportTitle turns into the text "null" here.
        String shareUrl = dateMap.get("shareUrl") + "";
        String shareTitle = this.app.session.getMemberInfo().getSname()+"同学 " + dateMap.get("reportTitle")+" 成绩单";
        String imageBase = "mkupload/student/avatar/" + this.app.session.getMemberInfo().getId() + ".png";
        String shareImagePath = ApiEndpoints.buildWebUrl(imageBase);
        // Opens a board with five targets. Picking one builds a web link with the title, a fixed
        // description and the avatar as thumbnail, then shares it to that platform. onStart shows
        // a loading dialog, and result, error and cancel each dismiss it and show a toast.
        this.shareAction = new ShareAction(this)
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
                        web.setDescription("优学宝AI-智能扫描知识漏洞，1对1攻克薄弱考点，课程平均提分48.6分！立刻申请试学...");
                        web.setThumb(new UMImage(StudyNaturalStudyTranscript.this, shareImagePath));

                        new ShareAction(StudyNaturalStudyTranscript.this)
                                .withMedia(web)
                                .setPlatform(share_media)
                                .setCallback(new UMShareListener() {
                                    @Override
                                    public void onResult(SHARE_MEDIA share_media) {
                                        dismissLoadingDialog();
                                        ToastUtils.showShortToast(StudyNaturalStudyTranscript.this,"分享完成");
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                        dismissLoadingDialog();
                                        ToastUtils.showShortToast(StudyNaturalStudyTranscript.this,"分享失败");
                                        if (throwable != null) {
                                            ((com.orhanobut.logger.Logger) null).d(throwable.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onStart(SHARE_MEDIA share_media) {
                                        showLoadingDialog();
                                    }
                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media) {
                                        dismissLoadingDialog();
                                        ToastUtils.showShortToast(StudyNaturalStudyTranscript.this,"取消分享");
                                    }
                                })
                                .share();
                    }
                });
        // Showing the board is all that happens here; the actual share starts only from the
        // board's click callback.
        this.shareAction.open();
    }

    private void readReportId() {
        this.reportId = this.getIntent().getStringExtra("reportId");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置根视图
        this.setContentView(R.layout.study_natural_study_transcript_v4);
        // The id is read before loadReport, which sends it.
        this.readReportId();
        this.initToolbar();
        this.initViews();
        this.loadReport();

    }



    public void playAudio(String mOralAudioPath) {
        // 语音文件的路径为空就退出
        if (TextUtils2.isBlank(mOralAudioPath)) {
            return;
        }
        // Each call replaces the previous player. Preparation is asynchronous, so start runs in
        // the prepared callback rather than right away.
        try {
            // 释放上一段音频的播放器
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
            }
            this.mediaPlayer = new MediaPlayer();

            mediaPlayer.setDataSource(mOralAudioPath);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    StudyNaturalStudyTranscript.this.mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When a clip ends without a stop, playback moves to the next index, and
                    // playNext decides whether anything is left.
                    if(playbackStopped){
                        return;
                    }
                    playIndex++;
                    playNext();
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    ToastUtils.showShortToast(getApplicationContext(), "音频文件播放失败!");
                    playIndex = 0;
                    playButton.setEnabled(true);
                    playButton.setVisibility(View.VISIBLE);
                    playbackStopped = true;
                    banner.setCurrentItem(playIndex);
                    return false;
                }
            });
        } catch (IOException e) {
            // Same reset as the error listener, for a source the player could not open.
            ToastUtils.showShortToast(getApplicationContext(), "音频文件播放失败!");
            playIndex = 0;
            playButton.setEnabled(true);
            playButton.setVisibility(View.VISIBLE);
            banner.setCurrentItem(playIndex);
            playbackStopped = true;
        }
    }


    /**
     * Plays studyList[playIndex] and hides the button while a chain of clips runs. With three
     * items, playIndex is 3 after the third clip completes, so the first branch resets to 0, shows
     * the button and scrolls the banner back.
     */
    private void playNext(){
        // 全部播放完或已停止时复位到第一项
        if(playIndex >= studyList.size()){
            playIndex = 0;
            playButton.setEnabled(true);
            playButton.setVisibility(View.VISIBLE);
            banner.setCurrentItem(playIndex);
            return;
        }
        // A stop also resets the index, so the next tap starts again from the first item.
        if(playbackStopped){
            playIndex = 0;
            playButton.setEnabled(true);
            playButton.setVisibility(View.VISIBLE);
            banner.setCurrentItem(playIndex);
            return;
        }
        this.playButton.setEnabled(false);
        this.playButton.setVisibility(View.GONE);
        Map phonicsMap = this.studyList.get(playIndex);
        banner.setCurrentItem(playIndex);
        // Same download URL pattern as the report list, built from this item's "audio" key.
        String filePath = "/mkupload/naturalPhonicsRecord/"+ phonicsMap.get("audio");
        String mOralAudioPath = ApiEndpoints.buildApiUrl("download/media") + "?userId="+HttpConfig.userId+"&filePath="+Uri.encode(filePath);
        playAudio(mOralAudioPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands results from other apps to the share SDK so the share listener callbacks can fire.
        UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
    }
    @Override
    protected void onDestroy() {
        // Stops and frees the player so audio does not keep running after the screen is closed.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        super.onDestroy();
    }
}
