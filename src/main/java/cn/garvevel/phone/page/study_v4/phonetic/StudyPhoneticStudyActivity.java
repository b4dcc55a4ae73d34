/*
 * Runs a phonetic-symbol lesson screen. onCreate reads the intent extras, wires the toolbar, views
 * and video player, then requests the lesson. On success it shows the symbol, builds two video
 * tabs that fetch play auth and start playback, starts a per-second study timer, and flattens
 * every case's words into one grid. currentIndex and currentWordMap are the shared cursor:
 * showCurrentWord clamps the index, rebinds the panel buttons and redraws the grid highlight.
 * Recording asks for permissions, evaluates the word, saves a report and merges the returned grade
 * back into the same word map. Leaving posts the elapsed seconds before finishing.
 */
package cn.garvevel.phone.page.study_v4.phonetic;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import lorsano.core.LorsaNoEngine;
import lorsano.core.EvalException;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.StudyDialogOralWordResultActivity;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.flowlayout.FlowLayoutManager;
import cn.garvevel.phone.ui.flowlayout.SpaceItemDecoration;
import cn.garvevel.phone.ui.wlv.WaveLineView;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.LorsaNoUtils;
import cn.garvevel.phone.util.TabUtils;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.permission.PermissionRationale;

import com.aliyun.player.alivcplayerexpand.theme.Theme;
import com.aliyun.player.alivcplayerexpand.util.ScreenUtils;
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView;
import com.aliyun.player.source.VidAuth;
import com.google.android.material.tabs.TabLayout;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import cn.garvevel.phone.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 音标 - 学习界面, 用来学习音标的各个字母和单词
 */
public class StudyPhoneticStudyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These four extras are read once in readIntentExtras; unitId, lessonId and studyCourseId are
     * sent as strings by quitStudy, and lessonId also goes to saveReport and the result page.
     */
    private String studyCourseId; // 学习课程ID
    private String unitId; // 单元ID
    private String lessonId; // 课时ID
    /**
     * loadStudyData reads this map's numeric "lessonId" for the study request, separately from the
     * string lessonId extra above.
     */
    private Map<String, Object> courseBook; // 课时信息

    private View fakeStatusBar;

    private RelativeLayout toolbar;
    private ImageButton toBackButton;
    private TextView studyTimeView;

    private LoadDataLayout loadDataLayout;

    private RelativeLayout toolTitleLayout;
    private TextView titleView;

    /**
     * One flat list across all cases, filled by buildWordList; it only appends and is never
     * cleared here, and the adapter holds this same list object.
     */
    private List<Map<String, Object>> wordList = new ArrayList<Map<String, Object>>();

    private AliyunVodPlayerView videoPlayerView;

    private TextView phoneticView;
    private ImageView studyPlayerView;
    /**
     * Stays null until the lesson request succeeds; video ids, the lesson audio name and the
     * "skill" text are all read from it later.
     */
    private Map<String, Object> lessonData;

    private LinearLayout toShowMsgLayout, toShowPhoneticLayout;

    private TabLayout tabLayout;

    private RecyclerView recyclerView;
    /**
     * Created once by setupRecyclerView on the first showWordList call; showCurrentWord notifies
     * it so the highlighted cell follows currentIndex.
     */
    private StudyPhoneticStudyActivity.WordAdapter wordAdapter;

    private LinearLayout toolsLayout;
    private ImageButton wordToPreviousButton, wordToNextButton;
    private TextView studyWordView, studyEnPhoneticView, studyTranslationView;
    private WaveLineView waveLineView;

    // 语音评测相关
    private LorsaNoUtils lorsaNoUtils;
    /**
     * The panel's current word; the click listeners bound in showCurrentWord read this field when
     * clicked, not the map that was current at bind time.
     */
    private Map<String, Object> currentWordMap;
    /**
     * Zero-based index into wordList; the server's currentNum is one-based, and the adapter
     * compares each position with it to pick the highlight background.
     */
    private int currentIndex = 0;

    private ImageView fractionFaceView;
    private TextView fractionStrView;

    private ImageView toStudyPlayerView, studyRecordButton, studyPlayRecordButton;
    private Button toWordMoreButton;

    /**
     * Sent as studyDuration by quitStudy; only timerRunnable raises it, one per tick.
     */
    private int studySeconds = 1;  // 已学习的秒数
    Handler handler = new Handler();
    /**
     * Reschedules itself every second through handler; once the count passes 600 it removes itself
     * without updating the label, so the shown time stops at 600 seconds. It is first posted from
     * loadStudyData and removed in onDestroy.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            studySeconds++;
            if (studySeconds <= 600) {
                //延时后执行timerRunnable操作
                handler.postDelayed(timerRunnable, 1000);
                studyTimeView.setText(DateUtils.formatDuration(studySeconds));
            } else {
                //移除定时任务
                handler.removeCallbacks(timerRunnable);
            }
        }
    };

    /**
     * Binds each word map to a grid cell; it keeps a reference to the list passed in, so setWords
     * only swaps that reference and the caller must notify afterwards.
     */
    class WordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Map<String, Object>> words;

        public WordAdapter(List<Map<String, Object>> listMap) {
            super();
            this.words = listMap;
        }

        public void setWords(List<Map<String, Object>> listMap) {
            this.words = listMap;
        }

        @Override
        public int getItemCount() {
            return this.words.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Every holder comes from onCreateViewHolder below, so the cast to WordViewHolder
            // always holds.
            WordViewHolder vh = (WordViewHolder)viewHolder;
            LinearLayout container = vh.container;
            TextView letterView = vh.letterView;
            ImageView fractionView = vh.fractionView;

            Map<String, Object> word = words.get(position);

            // The word's "letter" was copied in by buildWordList; it is compiled as a regular
            // expression and its first match in the word is wrapped in a red font tag.
            String wname = ""+word.get("wname");
            String letterRegex = ""+word.get("letter");
            Pattern p = Pattern.compile(letterRegex);
            Matcher m = p.matcher(wname);
            // Example: wname "cat" and letter "a" give "c<font color='#FE3D44'>a</font>t"; the
            // replacement inserts the letter text itself rather than the matched text.
            String result = m.replaceFirst("<font color='#FE3D44'>"+letterRegex+"</font>");

            // 高亮字符串
            letterView.setText(Html.fromHtml(result));

            // Numeric map values are held as Double, hence the unbox to double and then the cast
            // to int; a reportId above zero marks a word that already has a saved report.
            int reportId = (int)(double)word.get("reportId");
            if (reportId > 0) {
                container.setBackgroundResource(R.drawable.bg_btn_yellow_corner);

                fractionView.setVisibility(View.VISIBLE);
                // Grades 1, 2 and 3 each get their own face; any other grade falls back to score0.
                int scoreGrade = (int)(double)word.get("scoreGrade");
                if (scoreGrade == 1) {
                    fractionView.setImageResource(R.mipmap.score1);
                } else if (scoreGrade == 2) {
                    fractionView.setImageResource(R.mipmap.score2);
                } else if (scoreGrade == 3) {
                    fractionView.setImageResource(R.mipmap.score3);
                } else {
                    fractionView.setImageResource(R.mipmap.score0);
                }
            } else {
                // Every branch sets both the background and the face visibility, because recycled
                // holders may still show a previous word's state.
                container.setBackgroundResource(R.drawable.bg_btn_gray_corner);

                fractionView.setVisibility(View.GONE);
            }

            // Applied last so the current word shows orange even when it has a report, while its
            // score face keeps the visibility set above.
            if (currentIndex == position) {
                container.setBackgroundResource(R.drawable.bg_btn_orange_light_corner);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated with no parent, so the item's layout params come from the layout manager
            // rather than from the item XML's parent.
            View view = View.inflate(StudyPhoneticStudyActivity.this, R.layout.study_phonetic_study_word_item_v4, null);
            return new WordViewHolder(view);
        }

        class WordViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout container;
            private TextView letterView;
            private ImageView fractionView;

            public WordViewHolder(View itemView) {
                super(itemView);
                this.container = itemView.findViewById(R.id.letterBg);
                this.letterView = itemView.findViewById(R.id.letter);
                this.fractionView = itemView.findViewById(R.id.fractionFace);
            }
        }
    }

    /**
     * Asks the server for a play auth for one video id and, when the response code is "0", hands
     * the id and auth to setVideoAuth; the player was set to auto-play in initPlayer. Any other
     * code shows the server message as a toast.
     */
    private void loadPlayAuth(final String videoId) {
        com.lzy.okgo.OkGo.<Resp<String>>post(ApiEndpoints.buildApiUrl("common/playAuth")).tag(this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("videoId", videoId)
                .execute(new DialogCallback<Resp<String>>(this) {
                    @Override
                    public void onError(Response<Resp<String>> response) {
                        // A null layout is passed, so a failed auth request leaves the page's load
                        // status alone.
                        handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<String>> response) {
                        Resp<String> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            // 设置播放信息
                            String playAuth = resp.getData();
                            setVideoAuth(videoId, playAuth);
                        } else {
                            ToastUtils.showShortToast(app, resp.getMsg());
                        }
                    }
                });
    }


    /**
     * Must run before loadStudyData, which reads courseBook; the serializable extra is cast
     * unchecked to a map.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        this.studyCourseId = intent.getStringExtra("studyCourseId"); // 学习课程ID
        this.unitId = intent.getStringExtra("unitId"); // 单元ID
        this.lessonId = intent.getStringExtra("lessonId"); // 课时ID
        this.courseBook = (Map<String, Object>)intent.getSerializableExtra("courseBook"); // 课时信息
    }

    /**
     * Finds the player and sets it to keep the screen on, use the blue theme and auto-play, then
     * enables native logging and network watching; onResume and onStop toggle auto-play later.
     */
    private void initPlayer() {
        videoPlayerView = (AliyunVodPlayerView)findViewById(R.id.mAliyunVodPlayerView);
        videoPlayerView.setKeepScreenOn(true);
        videoPlayerView.setTheme(Theme.Blue);
        videoPlayerView.setAutoPlay(true);

        // 隐藏标题栏
        videoPlayerView.setTitleBarCanShow(false);

        videoPlayerView.enableNativeLog();
        videoPlayerView.startNetWatch();
    }

    /**
     * Runs only once, on the first showWordList; FlowLayoutManager lets cells of varying width
     * wrap across rows, with a 4 dp gap added by the decoration.
     */
    private void setupRecyclerView(List<Map<String, Object>> listMap) {
        FlowLayoutManager recyclerViewLayoutManager = new FlowLayoutManager();

        this.recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        this.recyclerView.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(this, 4.0F)));
        this.recyclerView.setLayoutManager(recyclerViewLayoutManager);

        this.wordAdapter = new WordAdapter(listMap);
        this.recyclerView.setAdapter(this.wordAdapter);
    }

    /**
     * Wires the fake status bar, the toolbar views and a white status bar in light mode; the back
     * button goes through quitStudy so the study time is posted before the page closes.
     */
    private void initToolbar() {
        this.fakeStatusBar = findViewById(R.id.fake_status_bar);
        StatusBarUtil.initFakeStatusBar(this, this.fakeStatusBar);

        this.toolbar = (RelativeLayout) findViewById(R.id.toolbar);

        this.toBackButton = (ImageButton) findViewById(R.id.toBack);
        this.toBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitStudy();
            }
        });

        this.studyTimeView = (TextView) findViewById(R.id.studyTime);

        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    // 按视频类型播放视频： 0-真人视频，1-动画视频
    private void playVideoByType(int type) {
        if (videoPlayerView != null) {
            if (videoPlayerView.isPlaying()) {
                videoPlayerView.pause();
            }
        }

        // Any type other than 0 or 1 leaves the id empty, and the length check below then skips
        // the request.
        String videoId = "";
        if (type == 0) {
            videoId = ""+lessonData.get("realVideoId");
        } else if (type == 1) {
            videoId = ""+lessonData.get("animateVideoId");
        }

        // Only an id of exactly 32 characters is requested; a missing key becomes the text "null"
        // (4 characters) and is skipped.
        if (!TextUtils2.isBlank(videoId) && videoId.length() == 32) {
            loadPlayAuth(videoId);
        }
    }

    /**
     * Does nothing when no evaluation is running; otherwise it stops the evaluator, restores the
     * tool buttons, stops the wave animation and clears the field so a second call is a no-op.
     */
    private void stopLorsaNo() {
        if (lorsaNoUtils != null) {
            lorsaNoUtils.stopEvaluation();

            this.toolsLayout.setVisibility(View.VISIBLE);
            this.waveLineView.stopAnim();

            lorsaNoUtils = null;
        }
    }

    /**
     * Pauses the video so it does not play over the recording. The evaluator is created fresh on
     * each call and is set back to null on result or on stop, so a non-null lorsaNoUtils means an
     * evaluation is running.
     */
    private void startLorsaNo(final Map<String, Object> wordMap) {
        // 先暂停视频
        if (videoPlayerView.isPlaying()) {
            videoPlayerView.pause();
        }

        // 开始语音评测
        lorsaNoUtils = new LorsaNoUtils(this);
        // The callbacks restore the same UI that stopLorsaNo restores, so the tools reappear
        // whichever way an evaluation ends.
        lorsaNoUtils.setListener(new LorsaNoUtils.LorsaNoListener() {
            @Override
            public void onVolumeChanged(int volume) {
                if (waveLineView != null) {
                    waveLineView.setVolume(volume);
                }
            }

            @Override
            public void onStopped() {
                Logger.d("开始给服务器发送数据进行解析，解析数据");
                // The loading dialog covers the gap between the end of recording and the result;
                // both onResult and onError dismiss it.
                showLoadingDialog();
            }

            @Override
            public void onResult(String rJson, String rUrl) {
                Logger.d("评测完成：" + rUrl);
                dismissLoadingDialog();

                toolsLayout.setVisibility(View.VISIBLE);
                waveLineView.stopAnim();

                // Clearing the field here keeps a later stopLorsaNo from stopping an evaluation
                // that has already finished.
                lorsaNoUtils = null;

                // 保存报告
                saveReport(rUrl, rJson, wordMap);
            }

            @Override
            public void onError(LorsaNoEngine iLorsaNoSDK, EvalException sdkError) {
                // On failure nothing is saved; the evaluator is dropped and the user can simply
                // record again.
                Logger.d("评测失败：" + iLorsaNoSDK.getName());
                dismissLoadingDialog();

                toolsLayout.setVisibility(View.VISIBLE);
                waveLineView.stopAnim();
                lorsaNoUtils = null;
                ToastUtils.showShortToast(getApplication(), "评测失败，请重试！");
            }

            @Override
            public void onStart() {
                Logger.d("开始评测");
            }
        });
        // Recording starts only for a word whose "wname" is not blank; the member's speech grade
        // string is passed along with the word text.
        if (lorsaNoUtils != null && wordMap != null) {
            String wname = ""+wordMap.get("wname");
            if (!TextUtils2.isBlank(wname)) {
                lorsaNoUtils.startEvaluation(wname, app.session.getMemberInfo().getSpeechGradeStr());

                // INVISIBLE rather than GONE keeps the tool row's space in the layout while the
                // wave line replaces it; tapping the wave line calls stopLorsaNo.
                toolsLayout.setVisibility(View.INVISIBLE);
                waveLineView.setVisibility(View.VISIBLE);
                waveLineView.startAnim();
            }
        }
    }

    /**
     * Asks for storage and record-audio permissions together with one combined rationale; the
     * evaluation starts only when all of them are granted, so a partial grant does nothing.
     */
    private void checkPermissionAndRecord(final Map<String, Object> wordMap) {
        // 检测录音权限
        XXPermissions.with(this)
                // 申请存储权限
                .permission("android.permission.READ_EXTERNAL_STORAGE")
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                // 申请录音权限
                .permission("android.permission.RECORD_AUDIO")
                .interceptor(new PermissionRationale(getString(R.string.common_permission_storage_describe) + "\n" + getString(R.string.common_permission_record_audio_describe)))
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            startLorsaNo(wordMap);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastUtils.showShortToast(getApplication(), "录音权限获取失败，该功能无法正常使用，请手动授予相关权限");
                        // A permanent denial can't be asked again from the app, so the system
                        // settings page for these permissions is opened instead.
                        if (never) {
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(getApplication(), permissions);
                        }
                    }
                });
    }

    /**
     * Posts one evaluation to the report endpoint. The score comes from the result JSON's "score"
     * key and stays 0 when the JSON parses to nothing. On success the report fields are merged
     * into wordMap.
     */
    private void saveReport(String audioUrl, String jsonResult, Map<String, Object> wordMap) {
        Logger.d(jsonResult);
        String studentId = app.session.getMemberInfo().getId();
        String lessonId = this.lessonId;
        // Example: a wordId stored as 57.0 is sent as "57".
        String wordId = ""+(int)(double)wordMap.get("wordId");

        double score = 0;
        Map<String, Object> resultJsonMap = JsonUtil.jsonToMap(jsonResult);
        if (resultJsonMap != null && resultJsonMap.size() > 0) {
            score = (double)resultJsonMap.get("score");
        }

        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("phonetic/saveReport")).tag(this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("studentId", studentId)
                .params("lessonId", lessonId)
                .params("wordId", wordId)
                .params("score", score)
                .params("audioUrl", audioUrl)
                .params("result", jsonResult)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> data = resp.getData();
                            if (data != null && data.size() > 0) {
                                // wordMap is the same object held in wordList, so writing the
                                // report id, grade, score and audio URL here is what lets the
                                // grid, the score panel and replay see the new result.
                                wordMap.put("reportId", data.get("id"));
                                wordMap.put("scoreGrade", data.get("scoreGrade"));
                                wordMap.put("score", data.get("score"));
                                wordMap.put("audioUrl", audioUrl);

                                // Redraws the whole grid so this word's cell changes from gray to
                                // the graded style.
                                wordAdapter.notifyDataSetChanged();

                                updateScoreView(wordMap);

                                // 自动打开评测报告结果页面
                                openReportResult(wordMap);
                            }
                        } else {
                            ToastUtils.showShortToast(app, resp.getMsg());
                        }
                    }
                });
    }

    private void loadStudyData() {
        // Example: a courseBook lessonId of 12.0 is sent as "12".
        String lessonId = ""+(int)(double)this.courseBook.get("lessonId");

        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("phonetic/study")).tag(this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("lessonId", lessonId)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // The load layout is passed so a failed lesson request can be reflected on
                        // the page and retried through the retry listener set in initView.
                        handleRequestError(loadDataLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            // 显示数据
                            Map<String, Object> data = resp.getData();
                            Logger.d(data);
                            if (data != null) {
                                // Stored before setupTabs, because playVideoByType reads the video
                                // ids from lessonData.
                                lessonData = data;

                                phoneticView.setText(""+data.get("pname"));

                                // 显示视频标签
                                setupTabs();

                                // 开始计时
                                handler.postDelayed(timerRunnable, 1000);

                                List<Map<String, Object>> caseList = (List<Map<String, Object>>)data.get("caseList");
                                if (caseList != null && caseList.size() > 0) {
                                    // buildWordList also calls showWordList, so by the time
                                    // showCurrentWord runs below the adapter exists.
                                    buildWordList(caseList);
                                }

                                // 恢复到上次学习的位置
                                int currentNum = (int)(double)data.get("currentNum");
                                // currentNum is one-based: 3 resumes at index 2, and 0 gives -1,
                                // which showCurrentWord clamps to 0.
                                currentIndex = currentNum-1;
                                // Skipped for an empty list, because showCurrentWord reads
                                // wordList at the clamped index.
                                if (!wordList.isEmpty()) {
                                    showCurrentWord();
                                }
                            }

                            // Success status is set even when data is null, in which case the page
                            // shows no lesson content.
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        } else {
                            ToastUtils.showShortToast(app, resp.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    /**
     * Hands the video id and its play auth to the player as one VidAuth source.
     */
    private void setVideoAuth(String videoId, String playAuth) {
        VidAuth vidAuth = new VidAuth();
        vidAuth.setVid(videoId);
        vidAuth.setPlayAuth(playAuth);
        videoPlayerView.setAuthInfo(vidAuth);
    }

    /**
     * Creates the recycler on the first call; later calls swap in the list and refresh every cell.
     */
    private void showWordList(List<Map<String, Object>> listMap) {
        if (this.recyclerView == null) {
            setupRecyclerView(listMap);
        } else {
            this.wordAdapter.setWords(listMap);
            this.wordAdapter.notifyDataSetChanged();
        }
        this.recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the page views; the lesson audio, lesson message and phonetic list views go through
     * onClick, while the word panel buttons are bound per word in showCurrentWord.
     */
    private void initView() {
        this.loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        this.loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                // Retrying repeats the whole lesson request, including the steps that build the
                // word list and start the timer.
                loadStudyData();
            }
        });

        this.toolTitleLayout = (RelativeLayout) findViewById(R.id.toolTitle);

        this.phoneticView = (TextView) findViewById(R.id.phonetic);

        this.studyPlayerView = (ImageView) findViewById(R.id.studyPlayer);

        this.toShowMsgLayout = (LinearLayout) findViewById(R.id.toShowMsg);
        this.toShowPhoneticLayout = (LinearLayout) findViewById(R.id.toShowPhonetic);

        this.wordToPreviousButton = (ImageButton) findViewById(R.id.wordToPrevious);
        this.studyWordView = (TextView) findViewById(R.id.studyWord);
        this.studyEnPhoneticView = (TextView) findViewById(R.id.studyEnPhonetic);
        this.studyTranslationView = (TextView) findViewById(R.id.studyTranslation);
        this.wordToNextButton = (ImageButton) findViewById(R.id.wordToNext);
        this.waveLineView = (WaveLineView) findViewById(R.id.waveLineView);
        this.toolsLayout = (LinearLayout) findViewById(R.id.toolsLay);

        this.fractionFaceView = (ImageView) findViewById(R.id.fractionFace);
        this.fractionStrView = (TextView) findViewById(R.id.fractionStr);

        this.toStudyPlayerView = (ImageView) findViewById(R.id.toStudyPlayer);
        this.studyRecordButton = (ImageView) findViewById(R.id.studyRecord);
        this.studyPlayRecordButton = (ImageView) findViewById(R.id.studyPlayRecord);
        this.toWordMoreButton = (Button) findViewById(R.id.toWordMore);

        this.studyPlayerView.setOnClickListener(this);
        this.toShowMsgLayout.setOnClickListener(this);
        this.toShowPhoneticLayout.setOnClickListener(this);
    }

    /**
     * Each word map is tagged with its case's letter so the adapter can highlight it. Example:
     * case "a" with words cat and hat adds both, each carrying letter "a", in case order.
     */
    private void buildWordList(List<Map<String, Object>> caseList) {
        // 将字母列表中的所有单词全部列在下面
        for (Map<String, Object> caseInfo : caseList) {
            String letter = ""+caseInfo.get("letter");
            List<Map<String,Object>> letterWordList = (List<Map<String,Object>>)caseInfo.get("wordList");
            // The maps are changed in place, so the tag is also visible in lessonData's caseList.
            for (Map<String,Object> wordMap: letterWordList) {
                wordMap.put("letter", letter);
            }
            wordList.addAll(letterWordList);
        }

        showWordList(wordList);
    }

    /**
     * Adds the two tabs and their listener only the first time; every call then styles tab 0 and
     * plays the real-person video.
     */
    private void setupTabs() {
        String[] tabs = {"真人视频", "动画视频"};
        if (this.tabLayout == null) {
            this.tabLayout = (TabLayout) findViewById(R.id.mTabLayout);
            for (int i = 0; i < tabs.length; ++i) {
                String tabTitle = tabs[i];
                TabLayout.Tab tab = this.tabLayout.newTab();
                tab.setText(tabTitle);
                this.tabLayout.addTab(tab);
            }
            this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Only the selected tab gets TabUtils' custom view, in black text;
                    // onTabUnselected removes it again.
                    tab.setCustomView(TabUtils.createTabView(StudyPhoneticStudyActivity.this, tab, R.color.text_black));

                    // The tab position picks the video type: 0 real-person, 1 animated.
                    int position = tabLayout.getSelectedTabPosition();
                    switch (position) {
                        case 0:
                            // 播放视频
                            playVideoByType(0);
                            break;
                        case 1:
                            // 播放视频
                            playVideoByType(1);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    tab.setCustomView(null);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }

            });
        }
        // TabLayout selects the first tab as it is added, before the listener exists, so
        // onTabSelected never fires for it; it is styled and played here by hand.
        TabLayout.Tab tab = this.tabLayout.getTabAt(0);
        tab.setCustomView(TabUtils.createTabView(this, tab, R.color.text_black));
        // 播放视频
        playVideoByType(0);
    }

    /**
     * A reportId of 0 shows "未检测" and removes the view-more action. Any other id shows the grade's
     * face and colour (1 green, 2 orange, 3 red, otherwise black) and the score in whole points,
     * e.g. 86.5 shows as "86分".
     */
    private void updateScoreView(final Map<String, Object> wordMap) {
        int reportId = (int)(double)wordMap.get("reportId");

        if (reportId == 0) {
            fractionFaceView.setImageResource(R.mipmap.score0);
            fractionStrView.setTextColor(getResources().getColor(R.color.text_black));

            // Clearing the listener keeps the view-more button from opening a previous word's
            // report.
            toWordMoreButton.setOnClickListener(null);

            fractionStrView.setText("未检测");
        } else {
            int scoreGrade = (int)(double)wordMap.get("scoreGrade");
            int score = (int)(double)wordMap.get("score");

            if (scoreGrade == 1) {
                fractionFaceView.setImageResource(R.mipmap.score1);
                fractionStrView.setTextColor(getResources().getColor(R.color.green));
            } else if (scoreGrade == 2) {
                fractionFaceView.setImageResource(R.mipmap.score2);
                fractionStrView.setTextColor(getResources().getColor(R.color.orange));
            } else if (scoreGrade == 3) {
                fractionFaceView.setImageResource(R.mipmap.score3);
                fractionStrView.setTextColor(getResources().getColor(R.color.red));
            } else {
                fractionFaceView.setImageResource(R.mipmap.score0);
                fractionStrView.setTextColor(getResources().getColor(R.color.text_black));
            }

            fractionStrView.setText(score + "分");

            // 查看更多事件
            this.toWordMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openReportResult(wordMap);
                }
            });
        }
    }

    /**
     * Renders the word at currentIndex into the panel after clamping it to the list bounds. It
     * stops any audio and resets the lesson-audio icon first, so nothing from the previous word
     * keeps playing. Finally it redraws the grid.
     */
    private void showCurrentWord() {
        // 停止播放音频
        AudioPlayer.getInstance().stop();
        // 更新播放音频按钮样式
        this.studyPlayerView.setImageResource(R.mipmap.playbtn_02);

        this.wordToPreviousButton.setImageResource(R.mipmap.ic_arrow_black_left);
        this.wordToPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arrow clicks move the index and render again; the clamp in the next render keeps
                // it in range.
                --currentIndex;

                showCurrentWord();
            }
        });

        this.wordToNextButton.setImageResource(R.mipmap.ic_arrow_black_right);
        this.wordToNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ++currentIndex;

                showCurrentWord();
            }
        });

        // Both arrows are first bound as active and then greyed at either end. Example: with 5
        // words an index of 7 becomes 4 and only the next arrow is greyed; with one word both are
        // greyed.
        if (this.currentIndex <= 0) {
            this.currentIndex = 0;

            this.wordToPreviousButton.setImageResource(R.mipmap.ic_arrow_grey_left);
            this.wordToPreviousButton.setOnClickListener(null);
        }
        if (this.currentIndex >= (wordList.size()-1)) {
            this.currentIndex = wordList.size()-1;

            this.wordToNextButton.setImageResource(R.mipmap.ic_arrow_grey_right);
            this.wordToNextButton.setOnClickListener(null);
        }

        // The index has already been clamped here, so this read stays inside a non-empty list.
        Map<String, Object> wordMap = wordList.get(this.currentIndex);
        this.currentWordMap = wordMap;
        if (this.currentWordMap != null && this.currentWordMap.size() > 0) {
            // Missing values would print as "null", so each is checked with TextUtils2.isBlank
            // before it is shown.
            this.studyWordView.setText(TextUtils2.isBlank(""+this.currentWordMap.get("wname")) ? "" : ""+this.currentWordMap.get("wname"));
            this.studyTranslationView.setText(TextUtils2.isBlank(""+this.currentWordMap.get("translation")) ? "" : ""+this.currentWordMap.get("translation"));

            // The phonetic line is hidden entirely when the word has no "enPhonetic" value, rather
            // than left empty.
            if (!TextUtils2.isBlank(""+this.currentWordMap.get("enPhonetic"))) {
                this.studyEnPhoneticView.setVisibility(View.VISIBLE);
                this.studyEnPhoneticView.setText(""+this.currentWordMap.get("enPhonetic"));
            } else {
                this.studyEnPhoneticView.setVisibility(View.GONE);
                this.studyEnPhoneticView.setText("");
            }

            // 更新评分
            updateScoreView(this.currentWordMap);

            // 学习列表播放音频
            this.toStudyPlayerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playWordAudio(currentWordMap);
                }
            });

            // 录制录音
            this.studyRecordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkPermissionAndRecord(currentWordMap);
                }
            });

            // 播放录音
            this.studyPlayRecordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playRecordAudio(currentWordMap);
                }
            });
            // 停止录音
            this.waveLineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopLorsaNo();
                }
            });

            // Redraws the grid so the orange highlight moves to the new currentIndex.
            this.wordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the lesson's "skill" text in a centered, full-width dialog with a transparent
     * background that only its close button dismisses.
     */
    private void showLessonDialog(Map<String, Object> data) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // 将模糊背景设置为透明色
        alertDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // The gravity, layout and content are set on the window after show(), once the dialog
        // window has been set up.
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        final Window window = alertDialog.getWindow();
        window.setContentView(R.layout.study_phonetic_study_content_dialog_v4);

        AliFontIconView closeButton = window.findViewById(R.id.toClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        TextView contentView = window.findViewById(R.id.lessonContent);
        contentView.setText(TextUtils2.isBlank(""+data.get("skill")) ? "" : ""+data.get("skill"));
    }

    /**
     * Opens the oral-word result page for a word that has a report, passing study type 2, the word
     * id as a whole-number string and the lesson id; without a report it shows a toast instead.
     */
    private void openReportResult(final Map<String, Object> wordMap) {
        int reportId = (int)(double)wordMap.get("reportId");
        if (reportId == 0) {
            ToastUtils.showShortToast(getApplication(), "暂无评测内容，请先进行评测！");
            return;
        }

        Intent intent = new Intent(this, StudyDialogOralWordResultActivity.class);
        intent.putExtra("study_type", 2);
        intent.putExtra("wordId", ""+(int)(double)wordMap.get("wordId"));
        intent.putExtra("lessonId", lessonId);
        startActivity(intent);
    }

    /**
     * Replays the learner's saved recording from the word's "audioUrl". The button is disabled and
     * shows the pause icon until the player reports stop or error, which prevents overlapping
     * replays.
     */
    private void playRecordAudio(Map<String, Object> wordMap) {
        if (wordMap != null && wordMap.size() > 0) {
            String audioUrl = ""+wordMap.get("audioUrl");
            if (TextUtils2.isBlank(audioUrl)) {
                ToastUtils.showShortToast(getApplication(), "暂无评测内容，请先进行评测！");
                return;
            }

            AudioPlayer.getInstance().play(audioUrl);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onStop() {
                    studyPlayRecordButton.setImageResource(R.mipmap.play);
                    studyPlayRecordButton.setEnabled(true);
                }

                @Override
                public void onError() {
                    ToastUtils.showShortToast(getApplication(), "音频文件播放失败!");

                    studyPlayRecordButton.setImageResource(R.mipmap.play);
                    studyPlayRecordButton.setEnabled(true);
                }
            });

            studyPlayRecordButton.setImageResource(R.mipmap.pause);
            studyPlayRecordButton.setEnabled(false);
        }
    }

    /**
     * 调整视频全屏 OR 竖屏
     */
    private void adjustOrientation() {
        if (this.videoPlayerView != null) {
            Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向
            if (ori == Configuration.ORIENTATION_PORTRAIT) {
                // setFullScreen(true) makes the fake status bar and toolbars visible; false hides
                // them.
                this.setFullScreen(true);

                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                this.videoPlayerView.setSystemUiVisibility(View.VISIBLE);

                // The cast assumes the player sits in a LinearLayout; the params object is changed
                // in place without a new layout request call here.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.videoPlayerView.getLayoutParams();
                lp.height = ScreenUtils.getWidth(this) * 1080 / 1920;
                lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            } else if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                this.setFullScreen(false);

                // Devices matched by isLegacyDevice skip the window fullscreen flag and immersive
                // flags in landscape but still get the full-size player.
                if (!isLegacyDevice()) {
                    // 窗口全屏
                    this.getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    // 隐藏状态栏和导航栏
                    this.videoPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
                }

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.videoPlayerView.getLayoutParams();
                lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
                lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            }
        }
    }

    /**
     * Matches Build.DEVICE case-insensitively against a fixed list of device names; two entries
     * match only when Build.MANUFACTURER matches as well.
     */
    protected boolean isLegacyDevice() {
        return "mx5".equalsIgnoreCase(Build.DEVICE)
                || "Redmi Note2".equalsIgnoreCase(Build.DEVICE)
                || "Z00A_1".equalsIgnoreCase(Build.DEVICE)
                || "hwH60-L02".equalsIgnoreCase(Build.DEVICE)
                || "hermes".equalsIgnoreCase(Build.DEVICE)
                || ("V4".equalsIgnoreCase(Build.DEVICE) && "Meitu".equalsIgnoreCase(Build.MANUFACTURER))
                || ("m1metal".equalsIgnoreCase(Build.DEVICE) && "Meizu".equalsIgnoreCase(Build.MANUFACTURER))

                ;
    }

    // 保存学习记录
    public void quitStudy() {
        com.lzy.okgo.OkGo.<Resp<Integer>>post(ApiEndpoints.buildApiUrl("phonetic/quitStudy")).tag(this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("unitId", unitId)
                .params("lessonId", lessonId)
                .params("studyCourseId", studyCourseId)
                .params("studyDuration", studySeconds)
                .execute(new DialogCallback<Resp<Integer>>(this) {
                    @Override
                    public void onError(Response<Resp<Integer>> response) {
                        finish();
                    }

                    @Override
                    public void onSuccess(Response<Resp<Integer>> response) {
                        finish();
                    }
                });
    }

    /**
     * true shows the fake status bar, toolbar and title bar; false hides all three.
     */
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            findViewById(R.id.fake_status_bar).setVisibility(View.VISIBLE);
            this.toolbar.setVisibility(View.VISIBLE);
            this.toolTitleLayout.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.fake_status_bar).setVisibility(View.GONE);
            this.toolbar.setVisibility(View.GONE);
            this.toolTitleLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Plays a lesson audio file via the media download URL, with the file path Uri-encoded (e.g.
     * "a b.mp3" becomes "a%20b.mp3"). The given image view is disabled and animated until the
     * player stops or fails.
     */
    public void playEnAudio(String audioName, final ImageView playerImageView) {
        String audioPath = ApiEndpoints.buildApiUrl("download/media") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(audioName);
        if (TextUtils2.isBlank(audioPath)) {
            return;
        }

        AudioPlayer.getInstance().play(audioPath);
        AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
            @Override
            public void onStop() {
                playerImageView.setEnabled(true);
                playerImageView.setImageResource(R.mipmap.playbtn_02);
            }

            @Override
            public void onError() {
                playerImageView.setEnabled(true);
                ToastUtils.showShortToast(getApplicationContext(), "音频文件播放失败!");
                playerImageView.setImageResource(R.mipmap.playbtn_02);
            }
        });
        playerImageView.setEnabled(false);
        playerImageView.setImageResource(R.drawable.play_anim_btn);
        // play_anim_btn has to be a frame animation, since the view's drawable is cast to
        // AnimationDrawable and started.
        AnimationDrawable animationDrawable = (AnimationDrawable)playerImageView.getDrawable();
        animationDrawable.start();
    }

    /**
     * Plays the word's US audio when the member's sound mode is 0 and its "enAudio" file
     * otherwise. Unlike playEnAudio, the button stays enabled while playing, and only its icon is
     * animated and reset.
     */
    public void playWordAudio(Map<String, Object> wordMap) {
        if (wordMap == null) {
            return;
        }

        String audioName = ""+wordMap.get("usAudio");
        if (this.app.session.getMemberInfo().getSoundMode() != 0) {
            audioName = ""+wordMap.get("enAudio");
        }
        String audioPath = ApiEndpoints.buildApiUrl("download/media") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(audioName);
        AudioPlayer.getInstance().play(audioPath);
        // The player listener is replaced on every play call, so only the most recent caller's
        // icon is reset.
        AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
            @Override
            public void onStop() {
                toStudyPlayerView.setImageResource(R.mipmap.playbtn_02);
            }

            @Override
            public void onError() {
                toStudyPlayerView.setImageResource(R.mipmap.playbtn_02);
            }
        });

        this.toStudyPlayerView.setImageResource(R.drawable.play_anim_btn);
        AnimationDrawable animationDrawable = (AnimationDrawable)this.toStudyPlayerView.getDrawable();
        animationDrawable.start();
    }

    @Override
    public void onClick(View v) {
        // Handles only the three views registered in initView; lessonData is read at click time.
        switch (v.getId()) {
            case R.id.studyPlayer:
                this.playEnAudio(""+lessonData.get("enAudio"), studyPlayerView);
                break;
            case R.id.toShowMsg:
                this.showLessonDialog(lessonData);
                break;
            case R.id.toShowPhonetic:
                startActivity(new Intent(this, StudyDialogPhoneticListActivity.class));
                break;
        }
    }

    // Activity 生命周期
    // 屏幕方向改变时回调
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-fits the player whenever the orientation changes while the activity stays alive.
        super.onConfigurationChanged(newConfig);
        adjustOrientation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.study_phonetic_study_v4);

        // 读取意图参数
        this.readIntentExtras();

        // 初始化标题栏
        this.initToolbar();

        // 初始化页面
        this.initView();

        // 初始化视频播放器
        this.initPlayer();

        // 加载学习详情
        this.loadStudyData();
    }

    @Override
    public void onDestroy() {
        AudioPlayer.getInstance().stop();

        // 停止语音评测，不再回调已销毁的页面
        if (lorsaNoUtils != null) lorsaNoUtils.setListener(null);
        stopLorsaNo();

        if (this.videoPlayerView != null) {
            this.videoPlayerView.onDestroy();
            // Setting the player to null makes onKeyDown, onResume, onStop and adjustOrientation
            // skip it from here on.
            this.videoPlayerView = null;
        }

        // 停止学习时间统计
        if (handler != null) {
            //移除定时任务
            handler.removeCallbacks(timerRunnable);
        }

        super.onDestroy();
    }

    // 系统返回按键监听

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The player sees the key first. When it returns true, or there is no player, back goes
        // through quitStudy and is consumed, and other keys go to the default handling. When the
        // player returns false, the key is reported as not handled.
        if (this.videoPlayerView == null || this.videoPlayerView.onKeyDown(keyCode, event)) {
            if (keyCode == KeyEvent.KEYCODE_BACK) { // 点击返回键
                quitStudy();
                return true;
            }

            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public void onResume() {
        // Re-fits the player on return and turns auto-play back on, which onStop turned off.
        super.onResume();
        // 调整播放窗口
        this.adjustOrientation();

        if (this.videoPlayerView != null) {
            this.videoPlayerView.setAutoPlay(true);
            this.videoPlayerView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.videoPlayerView != null) {
            this.videoPlayerView.setAutoPlay(false);
            this.videoPlayerView.onStop();
        }
    }
}
