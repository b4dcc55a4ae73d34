/*
 * Shows a lesson's sentences in a horizontal gallery, reads them aloud in order and reports study
 * time when the user leaves. onCreate reads the intent extras, wires the views and requests the
 * sentence list. A successful load builds the adapter and starts a one-second timer on the
 * main-thread Handler that counts up to 600 seconds. Play-all walks currentIndex through the
 * adapter, and the player's stop callback starts each next sentence until resetPlayState ends the
 * run. The back key, the top back button and the end button all lead to saveStudyDuration, which
 * posts effectiveTime plus elapsedSeconds and closes the page once the server answers with code
 * "0".
 */
package cn.garvevel.phone.page.study_v4.lesson;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import session.UserSession;

import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.lesson.adapter.SentenceFlowAdapter;
import cn.garvevel.phone.page.student_v4.StudentSpeedSetActivity;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.ryan.rv_gallery.GalleryRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyLessonSenior extends BaseActivity implements View.OnClickListener {

    private View fakeStatusBar;        // 状态栏占位
    private RelativeLayout toolbar;    // 标题栏
    private TextView topTitle;         // 标题
    private ImageButton backButton;    // 顶部操作(返回)
    private TextView studyTimeView;    // 有效学习时长
    private ImageView moreButton;      // 顶部操作(更多)

    private LoadDataLayout loadDataLayout;  // 数据加载控件
    private GalleryRecyclerView galleryRecyclerView;  // 轮播控件
    private SentenceFlowAdapter adapter;    // 轮播数据适配器

    private ImageView playAllButton;   // 底部功能区-顺序朗读
    private Button endButton;          // 底部功能区-完成

    private String planId;
    private String studyCourseId;
    /**
     * Only checked for null in this class: a null value from the intent stops loadSentenceList
     * from sending any request.
     */
    private Map<String, Object> dateMap = new HashMap<>();
    /**
     * Replaced by the server's taskList on a successful load; the adapter is built from this list.
     */
    public List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * True while play-all is running; it blocks gallery touches and tells the player's stop
     * callback to advance.
     */
    public boolean playing = false;
    /**
     * Index of the sentence being read; -1 means none, so the first playNext call moves it to 0.
     */
    private int currentIndex = -1;

    /**
     * Seconds already studied, as passed in by the caller; it is added to elapsedSeconds when
     * saving.
     */
    private int effectiveTime = 0;   // 有效时长
    /**
     * Seconds counted on this page; the timer stops adding once it passes 600.
     */
    private int elapsedSeconds = 0;  // 计时器

    Handler handler = new Handler();
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            // Caps the count: at tick 601 the runnable is not posted again, so elapsedSeconds
            // stays at 601 and the label keeps showing 600 seconds.
            if (elapsedSeconds <= 600) {
                studyTimeView.setText(DateUtils.formatDuration(elapsedSeconds));
                handler.postDelayed(this, 1000);  // 继续计时
            } else {
                handler.removeCallbacks(this);  // 停止计时
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_lesson_senior_v4);
        readIntentData();  // 获取传递过来的数据
        initTopBar();  // 初始化顶部标题栏
        initContentViews();  // 初始化组件
        loadSentenceList();  // 加载轮播数据
    }

    @Override
    protected void onDestroy() {
        // Removes the pending tick so the Handler does not run the timer against a destroyed
        // activity.
        handler.removeCallbacks(timerRunnable);
        super.onDestroy();

    }

    /**
     * 重写keyDown方法,返回按键触发退出确认弹框
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the confirm dialog instead of closing the page; returning true stops the
        // default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // Clears playing first, so the release below cannot trigger an onStop that starts the next
        // sentence.
        resetPlayState(false);
        AudioPlayer.getInstance().release();
        handler.removeCallbacks(timerRunnable);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-null adapter means the list has loaded; removing before posting keeps a single
        // pending tick, so the timer does not double its speed.
        if (adapter != null && elapsedSeconds <= 600) {
            handler.removeCallbacks(timerRunnable);
            handler.postDelayed(timerRunnable, 1000);
        }
    }

    /*读取传递过来的参数值*/
    private void readIntentData() {
        planId = getIntent().getStringExtra("planId");
        // Unchecked cast of the serialized extra; a missing extra leaves the field null.
        dateMap = (Map<String, Object>) getIntent().getSerializableExtra("dateMap");
        effectiveTime = getIntent().getIntExtra("effectiveTime", 0);
        studyCourseId = getIntent().getStringExtra("studyCourseId");
    }

    /*初始化顶部标题栏*/
    private void initTopBar() {
        /*1、标题栏占位高度处理*/
        fakeStatusBar = findViewById(R.id.fake_status_bar);
        StatusBarUtil.initFakeStatusBar(this, fakeStatusBar);
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        topTitle = (TextView) findViewById(R.id.topTitle);
        backButton = (ImageButton) findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        studyTimeView = (TextView) findViewById(R.id.studyTime);
        moreButton= (ImageView) findViewById(R.id.topMore);
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the screen where the listen speed is set; playSentence reads that speed
                // from UserSession for each sentence.
                Intent intent = new Intent(getApplication(), StudentSpeedSetActivity.class);
                startActivity(intent);
            }
        });
        com.jaeger.library.StatusBarUtil.setColor(this, this.getResources().getColor(R.color.white),0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示：");
        builder.setMessage("您确定要退出当前课文的学习吗？");
        builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Confirming does not close the page directly; saveStudyDuration finishes it after
                // a successful save, or at once when nothing was studied.
                saveStudyDuration();
            }
        });
        // A null listener just dismisses the dialog, so the timer keeps running.
        builder.setNegativeButton("继续学习", null);
        builder.show();
    }
    /*初始化组件*/
    private void initContentViews() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int what) {
                // Retry repeats the whole request, including the LOADING state.
                loadSentenceList();  // 加载数据
            }
        });
        galleryRecyclerView = (GalleryRecyclerView) findViewById(R.id.mGalleryRecyclerView);
        playAllButton = (ImageView) findViewById(R.id.toPlayAll);
        endButton = (Button) findViewById(R.id.toEnd);

        playAllButton.setOnClickListener(this);
        endButton.setOnClickListener(this);
    }

    /*加载数据列表*/
    public void loadSentenceList() {
        // With no dateMap the method does nothing and the layout keeps its current state.
        if (dateMap != null) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
            String url = ApiEndpoints.buildApiUrl("studyLesson/sentenceList");
            com.lzy.okgo.request.PostRequest<Resp<Map<String, Object>>> loadRequest = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(url)
                    .tag(this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                    .params("planId", planId);
            loadRequest.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

                @Override
                public void onError(Response<Resp<Map<String, Object>>> response) {
                    handleRequestError(loadDataLayout, response);
                }

                @SuppressWarnings("unchecked")
                @Override
                public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                    Resp<Map<String, Object>> resp = response.body();
                    // Code "0" marks success; any other code shows the ERROR state. A missing data
                    // map or an empty taskList shows EMPTY instead.
                    if ("0".equals(resp.getCode())) {
                        Map<String, Object> dataMap = resp.getData();
                        if (dataMap != null && dataMap.size() > 0) {
                            // Unchecked cast; the server is expected to send taskList as a JSON
                            // array of objects.
                            List<Map<String, Object>> list = (ArrayList<Map<String, Object>>) dataMap.get("taskList");
                            if (list != null && list.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                dataList = list;
                                initRecyclerView();  // 加载数据到画廊控件
                                // The timer starts only after data is shown, so time spent on a
                                // failed or empty load is not counted.
                                startTimer();  // 开始计时任务
                            } else {
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                        }
                    } else {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }
            });
        }
    }

    /*初始化画廊控件数据*/
    @SuppressLint("ClickableViewAccessibility")
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        galleryRecyclerView.setLayoutManager(layoutManager);
        // The adapter gets this activity as well as the list; playNext reads sentences back
        // through adapter.getSentence.
        adapter = new SentenceFlowAdapter(dataList, this);
        galleryRecyclerView.setAdapter(adapter);

        // Fixed gallery settings: auto play is off and the gallery starts at item 0, so the list
        // only moves by swiping or by playNext scrolling.
        galleryRecyclerView
                .initFlingSpeed(9000)
                .initPageParams(-5, 40)
                .setAnimFactor(0.1f)
                .setAnimType(0)
                .autoPlay(false)
                .intervalTime(2000)
                .initPosition(0)
                .setUp();

        galleryRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Consumes every touch while reading aloud so the user cannot swipe away from the
                // sentence being played.
                if (playing) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toPlayAll:  // 播放
                // A second tap during playback is ignored, so only one play-all run exists at a
                // time.
                if (!playing) {
                    playing = true;
                    // Swaps in the animated drawable before casting getDrawable to
                    // AnimationDrawable and starting it; resetPlayState restores the static image.
                    playAllButton.setImageResource(R.drawable.play_anim_btn);
                    ((AnimationDrawable) playAllButton.getDrawable()).start();
                    // 执行播放
                    playNext();
                }
                break;
            case R.id.toEnd:  // 提交完成
                // Saves without the confirm dialog.
                saveStudyDuration();
                break;
        }
    }

    /*开始计时器*/
    private void startTimer() {
        if (dataList != null && dataList.size() > 0) {
            handler.postDelayed(timerRunnable, 1000);
            // Shows the carried-over effectiveTime first; from the first tick on, the label shows
            // elapsedSeconds.
            studyTimeView.setText(DateUtils.formatDuration(effectiveTime));
        }
    }

    /*播放句子*/
    public void playSentence(Map<String, Object> sentence) {
        if (sentence != null) {
            // The number arrives as a Double; the int cast drops the fraction, so 12.0 becomes
            // "12".
            String lessonId = "" + (int) ((Double) sentence.get("lessonId")).doubleValue();
            String enAudio = "" + sentence.get("enAudio");
            // 查询语音文件地址是否存在
            String filePath = AudioPlayer.getInstance().getAudioPath(lessonId, 1, enAudio);
            // A blank path means the audio file is not found; the run is stopped, but the gallery
            // is not scrolled back.
            if (!TextUtils2.isBlank(filePath)) {
                /*获取播放速度*/
                String listenSpeedStr = UserSession.getInstance().getListenSpeed();
                float listenSpeed = 1.0f;
                if (!TextUtils2.isBlank(listenSpeedStr)) {
                    // Uses the stored speed as a float, such as "1.5" giving 1.5; with no stored
                    // value the speed stays 1.0.
                    listenSpeed = Float.parseFloat(listenSpeedStr);
                }
                String audioCode = "" + sentence.get("audioCode");
                // 执行播放
                AudioPlayer.getInstance().play(filePath, enAudio, audioCode, listenSpeed);
                // 添加监听器
                AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                    @Override
                    public void onError() {
                        // On error the run is not reset, so playing stays true and the play button
                        // stays in its playing state.
                        ToastUtils.showShortToast(StudyLessonSenior.this, "音频文件播放失败!");
                    }

                    @Override
                    public void onStop() {
                        if (playing) {  // 还在顺序朗读
                            playNext();
                        }
                    }
                });
            } else {
                ToastUtils.showShortToast(this, "音频文件不存在!");
                resetPlayState(false);
            }
        }
    }

    // 播放下一句
    private void playNext() {
        // Advances before the bounds check: with 3 items the calls read indices 0, 1 and 2, and
        // the fourth call reaches 3 and resets.
        currentIndex = currentIndex + 1;
        if (adapter != null && currentIndex < adapter.getItemCount()) {
            galleryRecyclerView.smoothScrollToPosition(currentIndex);
            // Scrolls the gallery to the sentence before playing it, so the card in view matches
            // the audio.
            playSentence(adapter.getSentence(currentIndex));
        } else {  // 顺序朗读完成
            // The whole list has been read, so the state is reset and the gallery is scrolled back
            // to the first sentence.
            resetPlayState(true);
        }
    }

    /*重置播放状态*/
    private void resetPlayState(boolean top) {
        // Also used by onPause and by the missing-file case; passing false leaves the gallery
        // where it is.
        playing = false;
        currentIndex = -1;
        playAllButton.setImageResource(R.mipmap.playbtn_02);
        if (top)
            galleryRecyclerView.smoothScrollToPosition(0);
    }

    /*保存学习时长*/
    public void saveStudyDuration() {
        // Total sent to the server; for example, effectiveTime 120 and elapsedSeconds 45 give
        // "165".
        String studyDuration = effectiveTime + elapsedSeconds + "";  // 累加以后时长
        // With a total of zero or less there is nothing to save, so the page closes without a
        // request.
        if ((effectiveTime + elapsedSeconds) <= 0) {
            finish();
            return;
        }
        String url = ApiEndpoints.buildApiUrl("studyLesson/addStudyDuration");
        com.lzy.okgo.request.PostRequest<Resp<Map<String, Object>>> loadRequest = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(url)
                .tag(this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId", planId)
                .params("studyDuration", studyDuration)
                .params("studyCourseId", studyCourseId);
        loadRequest.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                // A null layout is passed because this request is not tied to the list's load
                // state; the page stays open on a network error.
                handleRequestError(null, response);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                // Only code "0" closes the page; any other code shows the server message and keeps
                // the user on the lesson.
                if ("0".equals(resp.getCode())) {  // 退出当前页面
                    finish();
                } else {
                    ToastUtils.showShortToast(getApplication(), resp.getMsg());
                }
            }
        });
    }

}
