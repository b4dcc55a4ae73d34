/*
 * Shows a finished robot-dialogue lesson as a transcript. readExtras takes the report id and
 * reading order from the Intent, and loadReport posts the id to the report-card endpoint. On
 * success, initList wraps a list of dialogue lines in a header and footer, and bindHeader fills
 * the header and wires the play-all and share buttons. Play-all walks the list through
 * currentIndex: playNext picks the next line's audio URL, playAudio plays it, and each completion
 * calls playNext again until the index passes the last row, when resetPlayAll clears the state.
 * bindItem uses the same index to highlight the line now playing.
 */
package cn.garvevel.phone.page.study_v4.lesson;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import cn.garvevel.phone.app.BaseApplication;
import cn.garvevel.phone.app.GlideApp;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.TextUtils2;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudyLessonStudentRobotTranscript extends BaseActivity {


    /**
     * 和机器人对话一览
     */
    private ListView listView;

    /**
     * Report whose card is requested; readExtras sets it to 0 when the Intent has no "reportId"
     * extra.
     */
    private int reportId;
    private String lessonId;

    /**
     * Values of the PAGER_TYPE_KEY extra; in this class they only choose the title suffix in
     * bindHeader.
     */
    public static final int PAGER_TYPE_ROBOT_FIRST = 1;   //机器人先读
    public static final int PAGER_TYPE_STUDENT_FIRST = 2; //学员先读

    public static final String PAGER_TYPE_KEY = "pager_type";

    private int pagerType = PAGER_TYPE_ROBOT_FIRST;

    private Toolbar toolbar;

    private LoadDataLayout loadDataLayout;


    // ---------Header View成员变量

    // 头像
    private ImageView avatarView;

    // 标题文本
    private TextView studentName;

    // 全文播放
    private ImageView playAllButton;

    // ---------Footer View成员变量

    // 分享按钮
    private Button shareButton;

    private TextView shareTop;

    /**
     * True while a play-all chain runs. onCompletion advances to the next line only while this is
     * set, and a play-all click is ignored while it is true.
     */
    public boolean playingAll = false; // 全文播放
    /**
     * Player for the current line; playAudio releases the previous instance before creating the
     * next, so this field never holds two players at once.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Created in initList once the report has loaded, and null until then.
     */
    private QuickAdapter adapter;

    private ShareAction shareAction;

    /**
     * Position in the adapter's data of the line being played, or -1 when idle. playNext
     * increments it before use, so a chain starts at 0.
     */
    private int currentIndex = -1; // 当前播放项

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before loadReport, because loadReport sets the status on
        // loadDataLayout straight away; readExtras must also run before it, since the request
        // sends reportId.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_lesson_student_robot_transcript_v4);
        readExtras();
        setupToolbar();
        initView();
        loadReport();
    }

    private void setupToolbar() {
        // 实现沉浸式状态栏
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareTop = findViewById(R.id.toShareTop);
        // Empty listener for now; bindHeader replaces it once the report map it shares has
        // arrived.
        shareTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // 设置状态栏颜色
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }


    private void initView() {
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        // A retry re-runs the whole request, and on success the list and header setup with it.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int actionType) {
                loadReport();
            }
        });
        listView = findViewById(R.id.mListView);
    }


    private void readExtras() {
        // Missing extras fall back to report 0 and the robot-first order.
        reportId = getIntent().getIntExtra("reportId", 0);
        lessonId = getIntent().getStringExtra("lessonId");
        pagerType = getIntent().getIntExtra(PAGER_TYPE_KEY, PAGER_TYPE_ROBOT_FIRST);
    }


    /**
     * Shows LOADING, then the response selects SUCCESS, EMPTY or ERROR, and transport failures go
     * to handleRequestError. The request is tagged with this activity and uses NO_CACHE, so the
     * card is fetched from the server each time.
     */
    private void loadReport() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyLessonReport/reportCard"))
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
                        // Only code "0" counts as success; any other code shows the server message
                        // and the ERROR state.
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> data = resp.getData();
                            if (data != null && data.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                                //1.显示信息
                                if (!TextUtils2.isBlank("" + data.get("studyList"))) {
                                    // The value was turned into a string before the blank check so
                                    // that a missing entry is tested too. The header is bound only
                                    // together with the list, because initList inflates the header
                                    // views that bindHeader fills.
                                    ArrayList<Map<String, Object>> mListMap = (ArrayList<Map<String, Object>>) data.get("studyList");
                                    initList(mListMap);
                                    bindHeader(data);
                                }

                            } else {
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }


    // 列表控件初始化
    private void initList(List<Map<String, Object>> mListMap) {

        // The header and footer are added before setAdapter and their child views are kept in
        // fields, so bindHeader and the share buttons depend on this method having run.
        listView = findViewById(R.id.mListView);
        View topHeader = getLayoutInflater().inflate(R.layout.study_lesson_student_robot_transcript_top_v4, null);
        listView.addHeaderView(topHeader);
        avatarView = topHeader.findViewById(R.id.avatar);
        studentName = topHeader.findViewById(R.id.sname);
        playAllButton = topHeader.findViewById(R.id.toPlayAll);


        // 添加Footer
        View botHeader = getLayoutInflater().inflate(R.layout.study_lesson_student_robot_transcript_bottom_v4, null);
        listView.addFooterView(botHeader);

        shareButton = botHeader.findViewById(R.id.toShare);

        // Each row is drawn by bindItem, which compares against currentIndex, so
        // notifyDataSetChanged is enough to move the highlight.
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_lesson_student_robot_transcript_item_v4, mListMap) {
            @Override
            protected void convert(final BaseAdapterHelper helper, final Map<String, Object> item) {
                bindItem(helper, item);
            }

        };
        listView.setAdapter(adapter);
    }


    // 填充ListView列表项
    private void bindItem(BaseAdapterHelper helper, Map<String, Object> item) {
        // Adapter position of this row; it is compared with currentIndex to choose the highlight
        // or normal colours.
        int position = helper.getPosition();
        // speechId arrives either as a String or as a Double. For example, "1" parses to 1, and
        // 1.0 is truncated to 1. A value of 0 marks a robot line; any other value marks the
        // student.
        int speechId = item.get("speechId") instanceof String ? Integer.parseInt("" + item.get("speechId")) : (int) ((Double) item.get("speechId")).doubleValue();
        if (speechId == 0) {// 机器人
            ((ImageView) helper.getView(R.id.avatar)).setImageResource(R.mipmap.ic_avatar_robot_orange);
            helper.setText(R.id.sname, "" + item.get("sname"));
            helper.setText(R.id.translation, "" + item.get("translation"));
            // Both branches set the background and both text colours, because a recycled row view
            // keeps whatever colours its previous row set.
            if (position == currentIndex) {
                helper.setBackgroundColor(R.id.infoLay, Color.parseColor("#42947A"));
                helper.setTextColor(R.id.sname, getResources().getColor(R.color.white));
                helper.setTextColor(R.id.translation, getResources().getColor(R.color.white));
            } else {
                helper.setBackgroundColor(R.id.infoLay, Color.parseColor("#FCF3EB"));
                helper.setTextColor(R.id.sname, Color.parseColor("#DE6400"));
                helper.setTextColor(R.id.translation, Color.parseColor("#DE6400"));
            }
        } else {
            // 显示个人头像
            String avatar = ApiEndpoints.buildWebUrl("mkupload/student/avatar/" + BaseApplication.getInstance().session.getMemberInfo().getId() + ".png");
            // Student rows show the signed-in member's avatar rather than a per-line one. Memory
            // and disk caches are skipped so that a changed avatar appears, and the default avatar
            // is used while loading and on failure.
            GlideApp.with(this).load(avatar).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.mipmap.ic_avatar)
                    .error(R.mipmap.ic_avatar)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into((ImageView) helper.getView(R.id.avatar));
            helper.setText(R.id.translation, "" + item.get("translation"));
            if (position == currentIndex) {
                helper.setBackgroundColor(R.id.infoLay, Color.parseColor("#42947A"));
                helper.setTextColor(R.id.sname, getResources().getColor(R.color.white));
                helper.setTextColor(R.id.translation, getResources().getColor(R.color.white));
                helper.setText(R.id.sname, "" + item.get("sname"));
            } else {
                helper.setBackgroundColor(R.id.infoLay, Color.parseColor("#FFFFFF"));
                helper.setTextColor(R.id.sname, getResources().getColor(R.color.text_black));
                helper.setTextColor(R.id.translation, getResources().getColor(R.color.text_grey));
                helper.setText(R.id.sname, "" + item.get("sname"));
            }
        }
    }


    /**
     * Fills the header views created in initList and binds the buttons that need the report map,
     * so it must run after initList.
     */
    private void bindHeader(final Map<String, Object> report) {
        // pagerType only changes the text after the member's name.
        if(pagerType==PAGER_TYPE_ROBOT_FIRST){
            studentName.setText(app.session.getMemberInfo().getSname() + " " + "•" + " " + "人机对话－机器先读");
        }else{
            studentName.setText(app.session.getMemberInfo().getSname() + " " + "•" + " " + "人机对话－学员先读");
        }
        //2.显示学员头像
        String url = ApiEndpoints.buildWebUrl("mkupload/student/avatar/" + app.session.getMemberInfo().getId() + ".png");
        GlideApp.with(this).load(url).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.mipmap.ic_avatar)
                .error(R.mipmap.ic_avatar)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(avatarView);

        // 全文播放
        playAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a chain only when none is running. playNext moves currentIndex from -1 to
                // 0, so playback begins with the first line.
                if (!playingAll) {
                    playingAll = true;
                    playAllButton.setImageResource(R.mipmap.pause);
                    playNext(); // 播放第一个
                }
            }
        });

        // 顶部分享
        shareTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareReport(report); // 分享 成绩单
            }
        });

        // 底部分享
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareReport(report); // 分享 成绩单
            }
        });


    }


    // 分享逻辑
    private void shareReport(Map<String, Object> dateMap) {
        final String shareUrl = "" + dateMap.get("shareUrl");
        // The title combines the member's name with the report's reportTitle, and the thumbnail is
        // the same avatar URL the header loads.
        final String shareTitle = app.session.getMemberInfo().getSname() + "同学 " + dateMap.get("reportTitle") + " 成绩单";
        final String shareImageUrl = ApiEndpoints.buildWebUrl("mkupload/student/avatar/" + app.session.getMemberInfo().getId() + ".png");
        // The board offers five platforms. Picking one builds a web card from shareUrl and sends
        // it through a second ShareAction aimed at the chosen platform.
        shareAction = new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                UMWeb web = new UMWeb(shareUrl);
                web.setTitle(shareTitle); //标题
                web.setDescription("学海通AI-智能扫描知识漏洞，1对1攻克薄弱考点，课程平均提分48.6分！立刻申请试学..."); //描述
                UMImage image = new UMImage(StudyLessonStudentRobotTranscript.this, shareImageUrl);
                web.setThumb(image); //缩略图
                // The callback only drives the loading dialog and toasts: onStart shows the
                // dialog, and result, error and cancel each dismiss it.
                new ShareAction(StudyLessonStudentRobotTranscript.this).withMedia(web).setPlatform(share_media).setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        showLoadingDialog();
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        dismissLoadingDialog();
                        ToastUtils.showShortToast(StudyLessonStudentRobotTranscript.this, "分享完成");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        dismissLoadingDialog();
                        ToastUtils.showShortToast(StudyLessonStudentRobotTranscript.this, "分享失败");
                        if (throwable != null) {
                            com.orhanobut.logger.Logger.d(throwable.getMessage());
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        dismissLoadingDialog();
                        ToastUtils.showShortToast(StudyLessonStudentRobotTranscript.this, "取消分校");
                    }
                }).share();
            }
        });
        // Opens the board; nothing is shared until the user picks a platform.
        shareAction.open();
    }

    /**
     * With three lines, currentIndex becomes 0, 1 and 2 as each clip finishes. The fourth call
     * makes it 3, which is not below getCount(), so resetPlayAll ends the chain.
     */
    private void playNext() {
        currentIndex++;
        if (currentIndex < adapter.getCount()) {

            // Redraws first so that the new row is highlighted while its audio is still preparing.
            adapter.notifyDataSetChanged();
            Map<String, Object> item = (Map<String, Object>) adapter.getItem(currentIndex);
            int speechId = item.get("speechId") instanceof String ? Integer.parseInt("" + item.get("speechId")) : (int) ((Double) item.get("speechId")).doubleValue();
            String audioStr = "";
            // Robot lines stream through the playCode endpoint with the enAudio path and
            // audioCode, and student lines through playMP3 with soundUrl; each value is
            // URI-encoded as a query parameter.
            if (speechId == 0) {
                // 机器人
                audioStr = ApiEndpoints.buildApiUrl("download/playCode") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(item.get("enAudio"))) + "&code=" + Uri.encode(String.valueOf(item.get("audioCode")));

            } else {
                // 学员
                audioStr = ApiEndpoints.buildApiUrl("download/playMP3") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(item.get("soundUrl")));
            }
            playAudio(audioStr);

        } else {
            resetPlayAll();
        }
    }

    private void resetPlayAll() {
        // playAllButton and adapter are both assigned in initList, so this check keeps onPause or
        // a player error from touching them before the report has loaded.
        if (null == playAllButton) return;
        playingAll = false;
        // Returning to -1 means the next play-all starts from the first line, and after the redraw
        // no row stays highlighted.
        currentIndex = -1;
        playAllButton.setImageResource(R.mipmap.play);
        adapter.notifyDataSetChanged();
    }


    /**
     * Blank paths are ignored. Otherwise the method replaces the current player, prepares the
     * stream asynchronously and starts it when ready. On completion it continues through playNext
     * only while playingAll is set.
     */
    public void playAudio(String mOralAudioPath) {
        if (!TextUtils2.isBlank(mOralAudioPath)) {
            try {
                // 释放上一个播放器
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(mOralAudioPath);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // 继续下一个
                        if (playingAll) {
                            playNext();
                        }
                    }
                });

                // Returning false makes MediaPlayer call onCompletion as well, which stops there
                // because resetPlayAll has already cleared playingAll.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        ToastUtils.showShortToast(getApplicationContext(), "音频文件播放失败!");
                        resetPlayAll();
                        return false;
                    }
                });

            } catch (IOException e) {
                // A setDataSource failure ends play-all the same way a playback error does.
                ToastUtils.showShortToast(getApplicationContext(), "音频文件播放失败!");
                resetPlayAll();
            }
        }
    }


    @Override
    public void onPause() {
        // Clearing playingAll here stops onCompletion from moving to the next line while the
        // screen is in the background; the shared AudioPlayer is stopped as well.
        resetPlayAll();
        AudioPlayer.getInstance().stop();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share SDK so it can report the outcome of a share
        // handled by another app's screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        // stop() throws while the player is preparing or in its error state, hence the catch.
        // reset and release run either way, and the field is cleared.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
                // 准备中或出错状态下无法停止，直接重置释放
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
