/*
 * Shows the current word of the memory test with its phonetic spelling, translation and memory
 * strength, plays its audio, and lets the learner choose remember, impression or never.
 * onCreateView runs initData, initViews and showData in that order. showData starts a five-second
 * countdown and an elapsed-seconds counter on main-thread handlers. Each choice writes a mark
 * under MARK_TYPE_KEY into the paramsMap argument and passes that map to the activity's
 * switchStep; remember and never call saveTaskResult first. onDestroyView reports the elapsed
 * seconds to the activity and stops the audio and both timers.
 */
package cn.garvevel.phone.page.study_v4.word.test.card;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.ToastUtils;

import java.util.Map;

/**
 * 记忆筛选页
 *
 */
public class MemoryCardFragment extends BaseFragment implements View.OnClickListener {

    private View cardView;

    private TextView wordName;
    private ImageView playIcon;
    private TextView enPhonetic; // 英文音标
    private TextView translation;// 中文翻译
    private ProgressBar progressBar;
    private TextView studyDegree;// 进度值
    private Button rememberButton;// 记得
    private Button impressionButton;// 有印象
    private Button neverButton;// 从未记忆过
    private TextView countDown;
    /**
     * Hosting activity, cast in initData. Its currentTask supplies wordData, and it receives
     * results, step switches and timing totals.
     */
    private StudyWordTestMemory memoryTest;

    private Map<String, Object> wordData = null;
    /**
     * Map taken from the fragment arguments. It is mutated with the chosen mark and handed to
     * switchStep, so it must be present before any button is pressed.
     */
    private Map<String, Object> paramsMap = null;

    private TextView countdownMsg;

    /** 按钮操作记号-未操作 */
    public static final int MARK_NONE = 0;
    public static final int MARK_SKIP = 1;
    /** 按钮操作记号-记得 */
    public static final int MARK_REMEMBER = 2;
    /** 按钮操作记号-有印象 */
    public static final int MARK_IMPRESSION = 3;
    /** 按钮操作记号-从未记忆过 */
    public static final int MARK_NEVER = 4;
    /** 按钮操作 */
    public static final String MARK_TYPE_KEY = "markType";

    @SuppressWarnings("unchecked")
    private void initData() {
        // The host activity must be a StudyWordTestMemory, or this cast throws ClassCastException.
        this.memoryTest = (StudyWordTestMemory) activity;
        this.wordData = this.memoryTest.currentTask;

        Bundle bundle = getArguments();
        if (bundle != null) {
            this.paramsMap = (Map<String, Object>) bundle.getSerializable("paramsMap");
            // Resetting to MARK_NONE means the map passed on later carries only a mark set by a
            // button on this card.
            this.paramsMap.put(MARK_TYPE_KEY, MARK_NONE);
        }
    }

    private void initViews() {
        progressBar = (ProgressBar) cardView.findViewById(R.id.studyDegreeProgress);
        studyDegree = (TextView) cardView.findViewById(R.id.studyDegree);
        wordName = (TextView) cardView.findViewById(R.id.wname);
        translation = (TextView) cardView.findViewById(R.id.translation);
        playIcon = (ImageView) cardView.findViewById(R.id.studyPlayer);
        enPhonetic = (TextView) cardView.findViewById(R.id.enPhonetic);
        translation = (TextView) cardView.findViewById(R.id.translation);
        rememberButton = (Button) cardView.findViewById(R.id.studyRemember);
        impressionButton = (Button) cardView.findViewById(R.id.studyImpression);
        neverButton = (Button) cardView.findViewById(R.id.studyNever);
        countDown = (TextView) cardView.findViewById(R.id.studyCountDown);
        countdownMsg = (TextView) cardView.findViewById(R.id.studyCountdownMsg);

        // One listener serves all four controls; onClick tells them apart by view id.
        playIcon.setOnClickListener(this);
        rememberButton.setOnClickListener(this);
        impressionButton.setOnClickListener(this);
        neverButton.setOnClickListener(this);
    }

    private void showData() {
        // With no current task, nothing is filled in and neither the timers nor the audio start.
        // memoryStrength must be a Double or the cast throws. The bar takes the truncated integer
        // while the label shows the raw value, so 67.8 gives a bar at 67 and the text "67.8%";
        // missing text fields show as "null".
        if (this.wordData != null) {
            //set title
            this.memoryTest.setTitleText("记忆筛选");
            //set study progress
            this.memoryTest.setStudyProgress(cardView);

            // 单词名称
            wordName.setText(this.wordData.get("wname") + "");
            // 音标
            enPhonetic.setText(this.wordData.get("enPhonetic") + "");
            // 中文翻译
            translation.setText(this.wordData.get("translation") + "");
            // 将数值加载到进度条
            progressBar.setProgress(((Double) this.wordData.get("memoryStrength")).intValue());
            // 将数值加载到进度上方的TextView
            studyDegree.setText(this.wordData.get("memoryStrength") + "%");

            // Both timers first fire one second after the card is shown.
            this.countdownHandler.postDelayed(this.countdownRunnable, 1000);
            this.elapsedHandler.postDelayed(this.elapsedRunnable, 1000);

            // 播放音频
            playAudio(this.wordData);
        }
    }

    /**
     * 播放音频文件
     */
    private void playAudio(Map<String, Object> dataMap) {
        if (dataMap != null) {
            // Builds the download URL from the user id and the word's enAudio0 path. Uri.encode
            // escapes the path so its slashes and other reserved characters stay inside the query
            // value; a missing path is sent as the text "null".
            String filePath = ApiEndpoints.buildApiUrl("download/playMP3") + "?userId=" + HttpConfig.userId + "&filePath="
                    + Uri.encode(String.valueOf(dataMap.get("enAudio0")));
            AudioPlayer.getInstance().play(filePath);
            // Both callbacks put back the static play icon, ending the animation started below;
            // onError also shows a toast.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    playIcon.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    playIcon.setImageResource(R.mipmap.playbtn_02);
                }
            });
            // The animated drawable must be set before getDrawable is cast to AnimationDrawable
            // and started.
            playIcon.setImageResource(R.drawable.play_anim_btn);
            ((AnimationDrawable)playIcon.getDrawable()).start();
        }
    }

    /**
     * Remaining countdown seconds. Each tick decrements first, so the label shows 4s, 3s, 2s, 1s,
     * 0s on successive seconds, and the timeout message appears on the sixth tick, when the value
     * reaches -1.
     */
    private int countdownSeconds = 5;

    Handler countdownHandler = new Handler();
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            if (countdownSeconds >= 0) {
                countdownHandler.postDelayed(countdownRunnable, 1000);
                countDown.setText(countdownSeconds + "s");
            } else {
                // A timeout only changes the display: the countdown label is hidden and a message
                // is shown. No choice is made, and the buttons still work.
                countdownHandler.removeCallbacks(countdownRunnable);
                countDown.setVisibility(View.GONE);
                countdownMsg.setText("超时了，下次快点选择哦!");
            }
        }
    };

    /**
     * Starts at 1 and gains one per tick.
     */
    private int elapsedSeconds = 1;
    Handler elapsedHandler = new Handler();
    Runnable elapsedRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            // The counter stops rescheduling once it passes 600: the tick that raises 600 to 601
            // ends the loop, so at most 601 is reported.
            if (elapsedSeconds <= 600) { // 最多计时600秒
                elapsedHandler.postDelayed(elapsedRunnable, 1000);
            } else {
                elapsedHandler.removeCallbacks(elapsedRunnable);
            }
        }
    };

    private void markNever() {
        // Marks the word as never memorised, saves result "5" and moves to STEP_MODE_PAGE.
        this.paramsMap.put(MARK_TYPE_KEY, MARK_NEVER);

        // 从未记忆过
        this.memoryTest.saveTaskResult(this.wordData, "5", null, null, null, null, null);
        this.memoryTest.switchStep(StudyWordTestMemory.STEP_MODE_PAGE, this.paramsMap);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.studyPlayer:
                playAudio(this.wordData);
                break;
            case R.id.studyRemember:
                // A click the guard reports as too fast is dropped, so a double tap cannot save or
                // switch steps twice.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                // Remember saves result "2" and moves to STEP_WORD_CARD.
                this.paramsMap.put(MARK_TYPE_KEY, MARK_REMEMBER);

                // 记得
                this.memoryTest.saveTaskResult(this.wordData, "2", null, null, null, null, null);
                this.memoryTest.switchStep(StudyWordTestMemory.STEP_WORD_CARD, this.paramsMap);
                break;
            case R.id.studyImpression:
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                // Impression saves nothing here and goes straight to STEP_SUMMARY with the mark in
                // the map.
                this.paramsMap.put(MARK_TYPE_KEY, MARK_IMPRESSION);
                this.memoryTest.switchStep(StudyWordTestMemory.STEP_SUMMARY, this.paramsMap);
                break;
            case R.id.studyNever:
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                markNever();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cardView = inflater.inflate(R.layout.study_word_test_memory_card_v4, null);
        // initData must run first: initViews does not need the data, but showData reads wordData
        // and memoryTest and writes into the views.
        this.initData();
        this.initViews();
        this.showData();
        return cardView;
    }

    @Override
    public void onDestroyView() {
        // Reports the seconds this card was shown to both the overall and the current-step totals.
        this.memoryTest.addTotalSeconds(this.elapsedSeconds); // 累计总计时长
        this.memoryTest.addStepSeconds(this.elapsedSeconds); // 累计本步骤用时
        // 停止音频播放
        AudioPlayer.getInstance().stop();
        // 停止计时任务
        if(countdownHandler != null) {
            // Removing pending callbacks stops later ticks from touching views of a destroyed
            // layout.
            countdownHandler.removeCallbacks(countdownRunnable);
        }
        if(elapsedHandler != null) {
            elapsedHandler.removeCallbacks(elapsedRunnable);
        }
        super.onDestroyView();
    }
}
