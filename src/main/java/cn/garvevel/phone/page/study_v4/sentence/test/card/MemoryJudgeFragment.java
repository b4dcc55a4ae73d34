/*
 * Shows the current sentence with its translation and memory strength, plays its audio, and lets
 * the learner judge whether they recalled it. onCreateView reads the host activity's current task
 * and the passed params map, binds and fills the views, starts a one-second timer and plays the
 * audio. A right or wrong tap does three things: it records the judgement in params under
 * KEY_IMPRESS_RESULT, saves a task result with code "3" or "4" through the host, and asks the host
 * to switch to STEP_CARD or STEP_NEVER. When the view is destroyed, the counted seconds are added
 * to both the learn and test time totals.
 */
package cn.garvevel.phone.page.study_v4.sentence.test.card;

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
import cn.garvevel.phone.util.TextUtil;
import cn.garvevel.phone.util.ToastUtils;

import java.util.Map;

public class MemoryJudgeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Key in the shared params map that carries the judgement, one of the RESULT_ constants, to
     * the next step.
     */
    public static final String KEY_IMPRESS_RESULT = "impressResult";

    public static final int RESULT_NONE = -1;
    public static final int RESULT_RIGHT = 0;
    public static final int RESULT_WRONG = 1;

    private TextView sentenceNameView;
    private TextView translationView;
    private ProgressBar progressBar;
    private TextView degreeView;
    private ImageView playButton;
    private Button wrongButton;
    private Button rightButton;

    private View rootView;

    private Map<String, Object> sentenceData = null;
    private Map<String, Object> params = null;
    /**
     * Starts at 1 and timer raises it once a second, so it holds about the seconds on screen plus
     * one, capped at 601.
     */
    private int elapsedSeconds = 1;

    private StudySentenceTestMemory host = null;

    private void readArguments() {
        // The host must be a StudySentenceTestMemory; its currentTask is the sentence shown here.
        host = (StudySentenceTestMemory) activity;
        sentenceData = host.currentTask;

        Bundle barg = getArguments();
        if (barg != null) {
            params = (Map<String, Object>) barg.getSerializable("paramsMap");
            // Resets the judgement to RESULT_NONE each time the view is created, so a result left
            // in params by an earlier pass is not carried forward.
            params.put(KEY_IMPRESS_RESULT, RESULT_NONE);
        }
    }

    private void bindViews() {
        sentenceNameView = (TextView) rootView.findViewById(R.id.sname);
        playButton = (ImageView) rootView.findViewById(R.id.studyPlayer);
        translationView = (TextView) rootView.findViewById(R.id.translation);
        progressBar = (ProgressBar) rootView.findViewById(R.id.studyDegreeProgress);
        degreeView = (TextView) rootView.findViewById(R.id.studyDegree);
        rightButton = (Button) rootView.findViewById(R.id.studyRight);
        wrongButton = (Button) rootView.findViewById(R.id.studyWrong);

        playButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        wrongButton.setOnClickListener(this);
    }

    private void showData() {
        if (sentenceData != null) {
            host.setToolbarTitle("记忆判断");
            host.setStudyProgress(rootView);
            TextUtil.adjustTextSize("" + sentenceData.get("sname"), sentenceNameView);
            TextUtil.adjustTextSize("" + sentenceData.get("sname"), translationView);
            sentenceNameView.setText("" + sentenceData.get("sname"));
            translationView.setText("" + sentenceData.get("translation"));
            // memoryStrength must be a non-null Double; the cast truncates it for the bar, e.g.
            // 72.6 gives 72, while the label below prints the raw value as "72.6%".
            progressBar.setProgress((int) (double) (Double) sentenceData.get("memoryStrength"));
            degreeView.setText(sentenceData.get("memoryStrength") + "%");

            // First tick after one second; timer then reschedules itself.
            handler.postDelayed(timer, 1000);
            playAudio(sentenceData);
        }
    }

    private void playAudio(Map<String, Object> data) {
        if (data != null) {
            // The file path and code are URL-encoded; a missing key becomes the text "null"
            // through String.valueOf.
            String audioUrl = ApiEndpoints.buildApiUrl("download/playCode") + "?userId=" + HttpConfig.userId
                    + "&filePath=" + Uri.encode(String.valueOf(data.get("enAudio"))) + "&code=" + Uri.encode(String.valueOf(data.get("audioCode")));
            AudioPlayer.getInstance().play(audioUrl);
            // The listener is registered after play starts; on stop or error it puts the static
            // icon back.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onStop() {
                    playButton.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    playButton.setImageResource(R.mipmap.playbtn_02);
                }
            });
            // play_anim_btn must be an AnimationDrawable for this cast; the animation runs until
            // the listener swaps the icon back.
            playButton.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable tmp = (AnimationDrawable) playButton.getDrawable();
            tmp.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.studyPlayer:
                playAudio(sentenceData);
                break;
            case R.id.studyRight:
                // The judgement goes into params before switchStep, so the next step receives it
                // together with the saved result.
                params.put(KEY_IMPRESS_RESULT, RESULT_RIGHT);
                host.saveTaskResult(sentenceData, "3", null, null, null);
                host.switchStep(StudySentenceTestMemory.STEP_CARD, params);
                break;
            case R.id.studyWrong:
                params.put(KEY_IMPRESS_RESULT, RESULT_WRONG);
                host.saveTaskResult(sentenceData, "4", null, null, null);
                host.switchStep(StudySentenceTestMemory.STEP_NEVER, params);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_sentence_test_memory_impress_v4, null);

        readArguments();

        bindViews();
        showData();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // 汇总学习时间和测评时间
        host.addLearnTime(elapsedSeconds);
        host.addTestTime(elapsedSeconds);
        // Stops the shared audio and the timer, so nothing touches this view after it is gone.
        AudioPlayer.getInstance().stop();
        if (handler != null) {
            handler.removeCallbacks(timer);
        }
        super.onDestroyView();
    }

    /**
     * Created with the fragment, so it posts to the looper of the thread that built the fragment.
     */
    Handler handler = new Handler();
    Runnable timer = new Runnable() {
        @Override
        public void run() {
            // Each run adds one second and reposts itself; at 601 the count passes 600 and posting
            // stops, so the total never exceeds 601.
            elapsedSeconds++;

            // 最多计时 600 秒
            if (elapsedSeconds <= 600) {
                handler.postDelayed(this, 1000);
            } else {
                handler.removeCallbacks(this);
            }
        }
    };
}
