/*
 * Impression-check page: shows the word, its phonetic spelling, translation and memory strength,
 * plays its audio, and asks whether the learner's impression was right or wrong. onCreateView runs
 * initData, initViews and showData in order. showData starts an elapsed-seconds counter. A right
 * answer saves result "3" and moves to STEP_WORD_CARD; a wrong answer saves "4" and moves to
 * STEP_MODE_PAGE, with the outcome stored under IMPRESS_RESULT_KEY in the paramsMap argument.
 * onDestroyView reports the elapsed time and stops the audio and the counter.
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
import cn.garvevel.phone.util.ToastUtils;

import java.util.Map;

/**
 * 记忆判断页
 *
 */
public class MemoryJudgeFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private TextView wordName;
    private ImageView playIcon;
    private TextView enPhonetic; // 英文音标
    private TextView translation;// 中文翻译
    private ProgressBar progressBar;
    private TextView studyDegree;// 进度值
    private Button rightButton;// 正确
    private Button wrongButton;// 错误

    private StudyWordTestMemory memoryTest;

    private Map<String, Object> wordData = null;
    /**
     * Argument map that receives the check result and is passed to switchStep; the click handlers
     * need it to be present.
     */
    private Map<String, Object> paramsMap = null;

    /** 印象核对结果 无 */
    public static final int RESULT_NONE = -1;
    /** 印象核对结果 正确 */
    public static final int RESULT_RIGHT = 0;
    /** 印象核对结果 错误 */
    public static final int RESULT_WRONG = 1;
    /** 印象核对结果 */
    public static final String IMPRESS_RESULT_KEY = "impressResult";

    @SuppressWarnings("unchecked")
    private void initData() {
        // The host activity must be a StudyWordTestMemory; its currentTask supplies the word
        // shown.
        this.memoryTest = (StudyWordTestMemory) this.activity;
        this.wordData = this.memoryTest.currentTask;

        Bundle bundle = getArguments();
        if (bundle != null) {
            this.paramsMap = (Map<String, Object>) bundle.getSerializable("paramsMap");
            // Starts at RESULT_NONE, so the map only carries RIGHT or WRONG after a button press.
            this.paramsMap.put(IMPRESS_RESULT_KEY, RESULT_NONE);
        }
    }

    private void initViews() {
        wordName = (TextView) this.rootView.findViewById(R.id.wname);
        playIcon = (ImageView) this.rootView.findViewById(R.id.studyPlayer);
        enPhonetic = (TextView) this.rootView.findViewById(R.id.enPhonetic);
        translation = (TextView) this.rootView.findViewById(R.id.translation);
        progressBar = (ProgressBar) this.rootView.findViewById(R.id.studyDegreeProgress);
        studyDegree = (TextView) this.rootView.findViewById(R.id.studyDegree);
        rightButton = (Button)this.rootView.findViewById(R.id.studyRight);
        wrongButton = (Button)this.rootView.findViewById(R.id.studyWrong);

        // One listener serves all three controls; onClick branches on the view id.
        playIcon.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        wrongButton.setOnClickListener(this);
    }

    private void showData() {
        // Without a current task, the page stays empty and no timer or audio starts.
        // memoryStrength must be a Double: the bar gets its truncated integer, while the label
        // shows the raw value with "%", so 42.5 gives a bar at 42 and "42.5%".
        if (this.wordData != null) {
            //set title
            this.memoryTest.setTitleText("记忆判断");
            //set study progress
            this.memoryTest.setStudyProgress(this.rootView);

            this.wordName.setText(this.wordData.get("wname") + "");
            this.enPhonetic.setText(this.wordData.get("enPhonetic") + "");
            this.translation.setText(this.wordData.get("translation") + "");
            this.progressBar.setProgress(((Double)this.wordData.get("memoryStrength")).intValue());
            this.studyDegree.setText(this.wordData.get("memoryStrength") +"%");

            // Only the elapsed counter runs on this page; there is no answer countdown.
            this.elapsedHandler.postDelayed(this.elapsedRunnable, 1000);

            // 播放音频
            playAudio(this.wordData);
        }
    }

    /**
     * 播放音频文件
     */
    private void playAudio(Map<String, Object> map) {
        if (map != null) {
            // Streams the word's enAudio0 file through the download endpoint, with the path
            // URL-encoded into the query string.
            String filePath = ApiEndpoints.buildApiUrl("download/playMP3") + "?userId=" + HttpConfig.userId + "&filePath="
                    + Uri.encode(String.valueOf(map.get("enAudio0")));
            AudioPlayer.getInstance().play(filePath);
            // Either callback resets the play icon to its static image; an error also shows a
            // toast.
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
            // Switches to the animated icon and starts it so the button shows playback in
            // progress.
            playIcon.setImageResource(R.drawable.play_anim_btn);
            ((AnimationDrawable)playIcon.getDrawable()).start();
        }
    }

    /**
     * Begins at 1 and is incremented each second. The tick that raises it from 600 to 601 stops
     * rescheduling, so the reported value never exceeds 601.
     */
    private int elapsedSeconds = 1;
    Handler elapsedHandler = new Handler();
    Runnable elapsedRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            if (elapsedSeconds <= 600) { // 最多计时600秒
                elapsedHandler.postDelayed(elapsedRunnable, 1000);
            } else {
                elapsedHandler.removeCallbacks(elapsedRunnable);
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.studyPlayer:
                playAudio(this.wordData);
                break;
            case R.id.studyRight: // 核对结果：正确
                // Right and wrong both save a result before switchStep, so the result is recorded
                // before the page is replaced. These two buttons have no fast-click check.
                this.paramsMap.put(IMPRESS_RESULT_KEY, RESULT_RIGHT);
                this.memoryTest.saveTaskResult(this.wordData, "3", null, null, null, null, null);
                this.memoryTest.switchStep(StudyWordTestMemory.STEP_WORD_CARD, this.paramsMap);
                break;
            case R.id.studyWrong: // 核对结果：错误
                this.paramsMap.put(IMPRESS_RESULT_KEY, RESULT_WRONG);
                this.memoryTest.saveTaskResult(this.wordData, "4", null, null, null, null, null);
                this.memoryTest.switchStep(StudyWordTestMemory.STEP_MODE_PAGE, this.paramsMap);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.study_word_test_memory_impress_v4, null);
        // Data must be loaded before showData, which reads wordData and memoryTest.
        this.initData();
        this.initViews();
        this.showData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Adds this page's display time to the overall and step totals, then cancels the pending
        // tick.
        this.memoryTest.addTotalSeconds(this.elapsedSeconds); // 累计总计时长
        this.memoryTest.addStepSeconds(this.elapsedSeconds); // 累计本步骤用时
        // 停止音频播放
        AudioPlayer.getInstance().stop();
        if(elapsedHandler != null) {
            elapsedHandler.removeCallbacks(elapsedRunnable);
        }
        super.onDestroyView();
    }
}
