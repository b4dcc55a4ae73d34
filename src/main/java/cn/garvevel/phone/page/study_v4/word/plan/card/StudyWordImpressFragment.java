/*
 * Shows one word card (spelling, phonetic, translation and memory strength) and asks the learner
 * whether they remember it. bindArguments pulls the current task from the hosting StudyWordMemory
 * activity and the shared params map from the fragment arguments, bindViews wires the buttons, and
 * showWord fills the card, starts a one-second tick timer and plays the pronunciation. Tapping
 * "right" or "wrong" writes the choice into the params map, reports it to the activity and asks
 * the activity to switch to the next step with that same map. When the view is destroyed, the
 * counted seconds are added to the activity's study time and the shared audio player is released.
 */
package cn.garvevel.phone.page.study_v4.word.plan.card;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import session.UserSession;
import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.Map;

public class StudyWordImpressFragment extends BaseFragment implements View.OnClickListener {
    private StudyWordMemory studyActivity;
    /**
     * Values stored under IMPRESS_RESULT_KEY in the params map that is handed to the next step, so
     * the next step can tell which button was pressed, or that none was.
     */
    public static final int RESULT_NONE = -1;
    public static final int RESULT_RIGHT = 0;
    public static final int RESULT_WRONG = 1;
    public static final String IMPRESS_RESULT_KEY = "impressResult";
    //view references
    /**
     * - 学习（英文名）
     */
    private TextView wordText;
    /**
     * - 学习（或播放器控制按钮）
     */
    private ImageView playerView;
    /**
     * - 学习（音标名）
     */
    private TextView phoneticText;
    /**
     * - 学习（中文翻译）
     */
    private TextView translationText;
    /**
     * - 学习（掌握进度条）
     */
    private ProgressBar progressBar;
    /**
     * - 学习（掌握进度条 - 数值）
     */
    private TextView degreeText;
    /**
     * - 学习（记忆程度 - 认识）
     */
    private Button rightButton;
    /**
     * - 学习（记忆程度 - 不认识）
     */
    private Button wrongButton;
    //数据
    private Map<String, Object> taskData = null;
    /**
     * The map received in the arguments; this fragment writes into it and passes the same object
     * on through switchStep.
     */
    private Map<String, Object> resultParams = null;
    /**
     * Starts at 1, not 0, so even a view destroyed before the first tick adds one second of study
     * time.
     */
    private int elapsedSeconds = 1;

    /**
     * Must run before showWord, because showWord and playAudio read taskData and studyActivity set
     * here.
     */
    private void bindArguments() {
        //初始化Activity
        studyActivity = (StudyWordMemory) activity;
        //初始化模型数据
        taskData = studyActivity.currentTask;
        //初始化模型意图
        final Bundle arguments = getArguments();
        if (arguments != null) {
            //记录印象结果，初始为未选择
            resultParams = (Map<String, Object>) arguments.getSerializable("paramsMap");
            // Resetting to RESULT_NONE overwrites any result left in the map by an earlier pass,
            // so a stale answer is not forwarded if the learner leaves without choosing.
            resultParams.put(IMPRESS_RESULT_KEY, RESULT_NONE);
        }
    }

    private void bindViews() {
        wordText = (TextView) rootView.findViewById(R.id.wname);
        playerView = (ImageView) rootView.findViewById(R.id.studyPlayer);
        phoneticText = (TextView) rootView.findViewById(R.id.enPhonetic);
        translationText = (TextView) rootView.findViewById(R.id.translation);
        progressBar = (ProgressBar) rootView.findViewById(R.id.studyDegreeProgress);
        degreeText = (TextView) rootView.findViewById(R.id.studyDegree);
        rightButton = (Button) rootView.findViewById(R.id.studyRight);
        wrongButton = (Button) rootView.findViewById(R.id.studyWrong);
        playerView.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        wrongButton.setOnClickListener(this);
    }

    private void showWord() {
        if (taskData != null) {
            studyActivity.setReportTitle(taskData);
            studyActivity.setStudyProgress(rootView);
            // Concatenating with "" turns each map value into text; a missing key shows as the
            // text "null".
            wordText.setText("" + taskData.get("wname"));
            phoneticText.setText("" + taskData.get("enPhonetic"));
            translationText.setText("" + taskData.get("translation"));
            // The map holds memoryStrength as a Double, so it is unboxed and truncated for the bar
            // while the label shows the raw value, e.g. 37.5 gives a bar at 37 and the text
            // "37.5%".
            progressBar.setProgress((int) ((double) ((Double) taskData.get("memoryStrength"))));
            degreeText.setText(taskData.get("memoryStrength") + "%");
            //开始计时
            handler.postDelayed(tickRunnable, 1000);
            playAudio();
        }
    }

    /**
     * 播放语音
     */
    private void playAudio() {
        if (taskData == null) {
            return;
        }
        final Map<String, Object> firstTr = taskData;
        //查询本地缓存是否有该音频资源？有时，直接播放；否则，提示"音频文件不存在"；
        final String lessonId = "" + ((int) ((double) ((Double) firstTr.get("lessonId"))));
        String audioSrc = "";
        // Sound mode 0 picks the usAudio0 file name, any other mode picks enAudio0.
        if (UserSession.getInstance().getSoundMode() == 0) {
            audioSrc = "" + firstTr.get("usAudio0");
        } else {
            audioSrc = "" + firstTr.get("enAudio0");
        }
        if (!TextUtils2.isBlank(audioSrc)) {
            // Looks up a local cached file for this lesson; a blank result means the file is not
            // on the device, so nothing is played and a toast is shown.
            String path = AudioPlayer.getInstance().getAudioPath(lessonId, 0, audioSrc);
            if (TextUtils2.isBlank(path)) {
                ToastUtils.showShortToast(context, "音频文件不存在!");
                return;
            }
            AudioPlayer.getInstance().play(path);
            // Both callbacks put the static play icon back, undoing the animated drawable set
            // below.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    playerView.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    playerView.setImageResource(R.mipmap.playbtn_02);
                }
            });
            //音频播放动画
            playerView.setImageResource(R.drawable.play_anim_btn);
            // The cast relies on play_anim_btn being an animation-list drawable.
            AnimationDrawable ad = (AnimationDrawable) playerView.getDrawable();
            ad.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.studyPlayer:
                playAudio();
                break;
            case R.id.studyRight:
                resultParams.put(IMPRESS_RESULT_KEY, RESULT_RIGHT);
                // The report code passed differs between the two buttons ("3" here, "4" for wrong)
                // and is sent together with the current task.
                studyActivity.saveTaskReport(taskData, "3", null, null, null, null);
                studyActivity.switchStep(StudyWordMemory.STEP_LEARN, resultParams);
                break;
            case R.id.studyWrong:
                resultParams.put(IMPRESS_RESULT_KEY, RESULT_WRONG);
                studyActivity.saveTaskReport(taskData, "4", null, null, null, null);
                // A wrong answer goes to STEP_STUDY_TYPE instead of STEP_LEARN, carrying
                // RESULT_WRONG in the map.
                studyActivity.switchStep(StudyWordMemory.STEP_STUDY_TYPE, resultParams);
                break;
        }
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_word_memory_impress_v4, null);
        bindArguments();
        bindViews();
        showWord();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Adds the seconds counted so far to the activity's running total, then stops audio and
        // removes the pending tick so it cannot fire after the view is gone.
        studyActivity.addStudyTime(elapsedSeconds);
        AudioPlayer.getInstance().release();
        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
        }
        super.onDestroyView();
    }

    /**
     * 学习计时，每秒加一，超过600秒后停止
     */
    Handler handler = new Handler();
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            // Counting from 1, the 600th tick makes elapsedSeconds 601, which fails this test, so
            // the most one card can add is 601 seconds.
            if (elapsedSeconds <= 600) {
                handler.postDelayed(tickRunnable, 1000);
            } else {
                handler.removeCallbacks(tickRunnable);
            }
        }
    };
}
