/*
 * Runs a lesson recitation screen. It reads the plan and timing extras, fetches the plan's
 * sentence list, shows the sentences in a horizontal gallery and plays their audio, while a
 * one-second timer counts this session's study time. Tapping play-all sets isPlayingAll and calls
 * playNext. Each audio onStop callback then calls playNext again until the list runs out, and
 * resetPlayState rewinds the gallery. Confirming exit or tapping the end button calls finishStudy.
 * It reports effectiveTime plus the counted seconds to the server and closes the screen when the
 * server answers code "0", or at once when the total is zero.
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

import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.lesson.adapter.LessonReciteAdapter;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.student_v4.StudentSpeedSetActivity;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import session.UserSession;

import com.ryan.rv_gallery.GalleryRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyLessonRecite extends BaseActivity implements View.OnClickListener {
    private String planId;
    private String studyCourseId;
    /**
     * readIntentExtras replaces this map with the intent's value. It is used only as a gate in
     * loadSentences: when the intent carries no dateMap it becomes null and no sentences are ever
     * requested.
     */
    private Map<String, Object> dateMap = new HashMap<>();
    /**
     * loadSentences replaces this list with the server's list before initGallery builds the
     * adapter on it, so the adapter and startTimer see the loaded sentences.
     */
    public List<Map<String, Object>> taskList = new ArrayList<Map<String, Object>>();
    /**
     * 是否正在连续播放
     */
    public boolean isPlayingAll = false;
    /**
     * -1 means nothing has played yet. playNext pre-increments it, so the first sentence played is
     * index 0. resetPlayState puts it back to -1 so the next play-all run starts from the top.
     */
    private int currentPosition = -1;

    //有效的学习时长
    private int effectiveTime = 0;
    //本次学习计时（秒）
    private int second = 0;

    /**
     * Created while the activity is constructed on the main thread, so the timer runnable runs
     * there and may update studyTimeView directly.
     */
    Handler handler = new Handler();
    /**
     * Ticks once a second by reposting itself, updating the label only while second is at most 600
     * (ten minutes). The tick that makes second 601 stops reposting, so second stays at 601 and
     * the label keeps the 600-second value; finishStudy then adds that 601.
     */
    Runnable task = new Runnable() {
        public void run() {
            second++;
            if (second <= 10 * 60) {
                studyTimeView.setText(DateUtils.formatDuration(second));
                handler.postDelayed(this, 1000);
            }else {
                handler.removeCallbacks(task);
            }
        }
    };

    private View fakeStatusBar;
    private RelativeLayout toolbar;
    private TextView titleView;
    private ImageButton backButton;
    private TextView studyTimeView;
    private ImageView moreButton;

    private LoadDataLayout loadDataLayout;
    private GalleryRecyclerView galleryRecyclerView;
    private LessonReciteAdapter adapter;
    private ImageView playAllButton;
    private Button endButton;

    /**
     * Only the positive button does work, calling finishStudy. The negative button has no listener
     * and just closes the dialog, leaving the timer and playback as they were.
     */
    private void showExitDialog() {
        // 退出监听
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finishStudy();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(StudyLessonRecite.this);
        builder.setTitle("提示：");
        builder.setMessage("您确定要退出当前课文的学习吗？");
        builder.setPositiveButton("确定退出", dialogListener);
        builder.setNegativeButton("继续学习", null);
        builder.show();
    }

    /**
     * 播放下一条句子
     */
    private void playNext() {
        // The bound check runs after the increment. With 3 items, successive calls play 0, 1 and
        // 2. The fourth call reaches 3, which is not less than 3, so play-all ends and the gallery
        // scrolls back to the first item.
        if (++currentPosition < adapter.getItemCount()) {
            galleryRecyclerView.smoothScrollToPosition(currentPosition);
            playSentence(adapter.getItem(currentPosition), currentPosition);
        } else {
            resetPlayState(true);
        }
    }

    /*
     * 获取Intent值
     * */
    private void readIntentExtras() {
        planId = getIntent().getStringExtra("planId");
        dateMap = (Map<String, Object>) getIntent().getSerializableExtra("dateMap");
        // Defaults to 0 when absent. It is the time carried in from earlier study, shown first by
        // startTimer and added to this session's seconds in finishStudy.
        effectiveTime= getIntent().getIntExtra("effectiveTime",0);
        studyCourseId=getIntent().getStringExtra("studyCourseId");
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initGallery() {
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        galleryRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new LessonReciteAdapter(taskList, this);
        galleryRecyclerView.setAdapter(adapter);
        //初始化GalleryRecyclerView
        galleryRecyclerView.initFlingSpeed(9000)
                .initPageParams(-5, 40)
                .setAnimFactor(0.1f)
                .setAnimType(0)
                .autoPlay(false)
                .intervalTime(2000)
                .initPosition(0)
                .setUp();

        galleryRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While play-all runs, returning true consumes every touch, so the user cannot
                // swipe the gallery away from the sentence being played. Returning false otherwise
                // lets the gallery handle touches normally.
                if (isPlayingAll)
                    return true;
                else
                    return false;
            }
        });
    }

    /**
     * gotoTop separates two cases. Reaching the end of the list scrolls back to the first
     * sentence, while onPause passes false to leave the gallery where it is.
     */
    private void resetPlayState(boolean gotoTop) {
        isPlayingAll = false;
        currentPosition = -1;
        // Replaces the animated drawable set in onClick with the static play icon, which also ends
        // the animation shown.
        playAllButton.setImageResource(R.mipmap.playbtn_02);
        if (gotoTop) {
            galleryRecyclerView.smoothScrollToPosition(0);
        }
    }

    private void initToolbar() {
        fakeStatusBar = findViewById(R.id.fake_status_bar);
        StatusBarUtil.initFakeStatusBar(this, fakeStatusBar);

        toolbar=findViewById(R.id.toolbar);
        titleView = findViewById(R.id.topTitle);
        backButton = findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        studyTimeView = findViewById(R.id.studyTime);
        moreButton = findViewById(R.id.topMore);
        // The speed screen is opened without waiting for a result. playSentence reads the speed
        // from UserSession afresh on each call, so a stored change applies to the next sentence
        // played.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //语速设置
                Intent intent = new Intent(getApplication(), StudentSpeedSetActivity.class);
                startActivity(intent);
            }
        });

        //设置状态栏
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private void initViews() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int currentStatus) {
                // Retrying simply repeats the whole sentence-list request, including the LOADING
                // status.
                loadSentences();
            }
        });

        galleryRecyclerView = findViewById(R.id.mGalleryRecyclerView);
        playAllButton = findViewById(R.id.toPlayAll);
        endButton = findViewById(R.id.toEnd);

        playAllButton.setOnClickListener(this);
        endButton.setOnClickListener(this);
    }

    /**
     * The first tick fires one second later. Until then the label shows the carried-over
     * effectiveTime; after that, the runnable shows only this session's second count.
     */
    private void startTimer() {

        if (taskList != null && taskList.size() > 0) {
            handler.postDelayed(task, 1000);
            studyTimeView.setText(DateUtils.formatDuration(effectiveTime));
        }
    }

    /**
     * Sends planId and maps the reply to a layout status. Code "0" with a non-empty taskList gives
     * SUCCESS, builds the gallery and starts the timer. Code "0" with empty data or an empty list
     * gives EMPTY, any other code gives ERROR, and transport failures go to handleRequestError.
     */
    public void loadSentences() {
        if (dateMap != null) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
            String url = ApiEndpoints.buildApiUrl("studyLesson/sentenceList");
            com.lzy.okgo.request.PostRequest<Resp<Map<String, Object>>> request = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(url)
                    .tag(this)
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                    .params("planId", planId);

            request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                @Override
                public void onError(Response<Resp<Map<String, Object>>> response) {
                    handleRequestError(loadDataLayout, response);
                }

                @Override
                public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                    Resp<Map<String, Object>> resp = response.body();
                    if ("0".equals(resp.getCode())) {//成功
                        Map<String, Object> data = resp.getData();
                        if (data != null && data.size() > 0) {
                            // The cast requires the taskList value to be a list of maps; any other
                            // type throws ClassCastException here.
                            List<Map<String, Object>> tasks = (ArrayList<Map<String, Object>>) data.get("taskList");
                            if (tasks != null && tasks.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                taskList = tasks;
                                initGallery();
                                // The timer starts only after sentences are on screen, so no
                                // seconds are counted for an empty or failed load.
                                startTimer();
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


    /**
     * 播放原音
     */
    public void playSentence(Map<String, Object> task, int position) {
        if (task != null) {
            // lessonId must be a Double, or the cast throws. It is truncated to an int and made a
            // string, so 12.0 becomes "12".
            String lessonId = "" + (int) ((Double) task.get("lessonId")).doubleValue();
            String enAudio = "" + task.get("enAudio");
            String filePath = AudioPlayer.getInstance().getAudioPath(lessonId, 1, enAudio);
            if (TextUtils2.isBlank(filePath)) {
                ToastUtils.showShortToast(StudyLessonRecite.this, "音频文件不存在!");
                return;
            }

            String audioCode = "" + task.get("audioCode");
            String listenSpeed = UserSession.getInstance().getListenSpeed();
            // Defaults to normal speed when no speed is stored. A stored "0.8" gives 0.8f, while
            // text that is not a number makes Float.valueOf throw NumberFormatException.
            float speed = 1;
            if (!TextUtils2.isBlank(listenSpeed)) {
                speed = Float.valueOf(listenSpeed);
            }
            AudioPlayer.getInstance().play(filePath, enAudio, audioCode, speed);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(StudyLessonRecite.this, "音频文件播放失败!");
                }

                @Override
                public void onStop() {
                    // onStop advances only during play-all, so a sentence played while
                    // isPlayingAll is false just stops.
                    if (isPlayingAll) {
                        playNext();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toPlayAll:
                // A second tap during play-all is ignored. The flag is set before playNext so the
                // onStop callback of the first sentence keeps the chain going.
                if (isPlayingAll) {
                    return;
                }
                isPlayingAll = true;

                playAllButton.setImageResource(R.drawable.play_anim_btn);
                // The cast requires play_anim_btn to be an animation-list drawable; start() is
                // needed because such drawables do not animate on their own.
                AnimationDrawable animationDrawable = (AnimationDrawable) playAllButton.getDrawable();
                animationDrawable.start();
                playNext();
                break;
            case R.id.toEnd:
                finishStudy();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_lesson_recite_v4);

        readIntentExtras();
        initToolbar();
        initViews();

        loadSentences();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick keeps the runnable from firing and touching studyTimeView
        // after the activity is gone.
        handler.removeCallbacks(task);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            // Returning true consumes the back key, so the screen closes only through the confirm
            // dialog.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        // Clearing isPlayingAll before stopping the player means an onStop callback, if the player
        // issues one, does not advance to the next sentence.
        resetPlayState(false);
        AudioPlayer.getInstance().stop();
        super.onPause();
    }

    /**
     * The total sent is effectiveTime plus second: 120 carried in and 45 counted gives "165". A
     * total of zero or less closes the screen with no request. A non-"0" reply shows the server
     * message and keeps the screen open.
     */
    public void finishStudy(){
        String studyDuration = "" + (effectiveTime + second);
        if((effectiveTime + second)<=0){
            finish();
            return;
        }
        String url = ApiEndpoints.buildApiUrl("studyLesson/addStudyDuration");
        com.lzy.okgo.request.PostRequest<Resp<Map<String, Object>>> request = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(url)
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId", planId)
                .params("studyDuration", studyDuration)
                .params("studyCourseId", studyCourseId);

        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {//成功
                    finish();
                } else {
                    ToastUtils.showShortToast(getApplication(), resp.getMsg());
                }
            }
        });

    }
}
