/*
 * Shows one word due for review with its phonetic, translation and memory strength, plays its
 * audio, and asks whether the user still remembers it. The host activity (StudyWordTodayMemory)
 * supplies the word map and receives the outcome. A one-second timer counts how long the page
 * stays open, and that count is added to the activity's total and task times when the view is
 * destroyed. Tapping the "remember" or "forgot" button writes the answer into the shared params
 * map, records it with the activity and switches to the next step.
 */
package cn.garvevel.phone.page.study_v4.word.review.today;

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

    /**
     * Key under which this step leaves its answer in paramsMap for later steps: RESULT_NONE until
     * a button is tapped, then RESULT_RIGHT or RESULT_WRONG.
     */
    public static final String IMPRESS_RESULT_KEY = "impressResult";
    public static final int RESULT_NONE = -1;
    public static final int RESULT_RIGHT = 0;
    public static final int RESULT_WRONG = 1;


    private StudyWordTodayMemory memory;
    private View rootView;
    private TextView wordName, phonetic, translation;
    private ImageView playerImage;
    private ProgressBar degreeProgress;
    private TextView degreeText;
    private Button rightButton, wrongButton;

    private Map<String, Object> wordInfo = null;

    private Map<String, Object> paramsMap = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The calls below must keep this order: showWord reads memory and wordInfo set by initArgs
        // and writes into the views that bindViews looks up.
        rootView = inflater.inflate(R.layout.study_word_today_memory_impress_v4, null);
        //初始化参数
        initArgs();
        //绑定控件
        bindViews();
        //加载数据
        showWord();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The same elapsed count goes into both the overall study time and the current task's
        // assessment time.
        memory.addTotalTime(seconds);
        //针对本次小任务而言，添加考核时长
        memory.addTaskTime(seconds);
        // Stopping the audio and removing the pending tick keeps neither from running against this
        // fragment after its view is gone.
        AudioPlayer.getInstance().stop();
        if (handler != null) {
            handler.removeCallbacks(timerTask);
        }
        super.onDestroyView();
    }

    /**
     * Starts at 1 and gains 1 per tick while the page is open; for example, after 5 seconds it
     * holds 6. Once it passes 600 the timer stops rescheduling, so it never exceeds 601.
     */
    private int seconds = 1;
    Handler handler = new Handler();
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            seconds++;
            if (seconds <= 600) {
                handler.postDelayed(timerTask, 1000);
            } else {
                handler.removeCallbacks(timerTask);
            }
        }
    };

    private void initArgs() {
        // The host activity must be a StudyWordTodayMemory, or this cast throws; wordInfo is the
        // activity's current task map itself, shared rather than copied here.
        memory = (StudyWordTodayMemory) activity;
        wordInfo = memory.currentTaskMap;
        Bundle argMap = getArguments();
        if (argMap != null) {
            paramsMap = (Map<String, Object>) argMap.getSerializable("paramsMap");
            // The click handlers write into paramsMap, so the arguments are expected to carry a
            // serializable "paramsMap".
            paramsMap.put(IMPRESS_RESULT_KEY, RESULT_NONE);
        }
    }

    private void bindViews() {
        wordName = rootView.findViewById(R.id.wname);
        playerImage = rootView.findViewById(R.id.studyPlayer);
        phonetic = rootView.findViewById(R.id.enPhonetic);
        translation = rootView.findViewById(R.id.translation);
        degreeProgress = rootView.findViewById(R.id.studyDegreeProgress);
        degreeText = rootView.findViewById(R.id.studyDegree);
        rightButton = rootView.findViewById(R.id.studyRight);
        wrongButton = rootView.findViewById(R.id.studyWrong);

        playerImage.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        wrongButton.setOnClickListener(this);
    }

    /**
     * 显示单词信息与“记忆判断”提示
     */
    private void showWord() {
        // With no current task nothing is shown, the timer never starts and seconds stays at 1.
        if (wordInfo != null) {
            memory.setTitleText("记忆判断");
            memory.setStudyProgress(rootView);
            wordName.setText("" + wordInfo.get("wname"));
            phonetic.setText("" + wordInfo.get("enPhonetic"));
            translation.setText("" + wordInfo.get("translation"));
            // memoryStrength arrives as a Double, so 72.5 gives a bar at 72 while the label below
            // reads "72.5%".
            degreeProgress.setProgress((int) (double) (Double) wordInfo.get("memoryStrength"));
            degreeText.setText(wordInfo.get("memoryStrength") + "%");
            handler.postDelayed(timerTask, 1000);
            playAudio();
        }
    }

    private void playAudio() {
        if (wordInfo != null) {
            // lessonId is stored as a Double and trimmed to an integer string, e.g. 12.0 becomes
            // "12".
            String lessonId = (int) ((double) (Double) wordInfo.get("lessonId")) + "";
            String audioName = "";
            int soundMode = UserSession.getInstance().getSoundMode();
            // Sound mode 0 picks the usAudio0 file name; any other mode picks enAudio0.
            if (soundMode == 0) {
                audioName = wordInfo.get("usAudio0") + "";
            } else {
                audioName = wordInfo.get("enAudio0") + "";
            }
            if (TextUtils2.isBlank(audioName)) {
                return;
            }
            //音频文件
            String filePath = AudioPlayer.getInstance().getAudioPath(lessonId, 0, audioName);
            if (TextUtils2.isBlank(filePath)) {
                ToastUtils.showShortToast(context, "音频文件不存在!");
                return;
            }
            AudioPlayer.getInstance().play(filePath);
            // Both callbacks put back the static play icon, ending the animation started below
            // whether playback finishes or fails.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    playerImage.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    playerImage.setImageResource(R.mipmap.playbtn_02);
                }
            });
            // The animated icon is only shown once a file was found and playback began; the cast
            // relies on play_anim_btn being an animation drawable.
            playerImage.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable animationDrawable = (AnimationDrawable) playerImage.getDrawable();
            animationDrawable.start();
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.studyPlayer: {
                playAudio();
                break;
            }
            //认识
            case R.id.studyRight: {
                // "Remember": record code "3" for this word and go to the learn step, handing on
                // paramsMap with the answer in it.
                paramsMap.put(IMPRESS_RESULT_KEY, RESULT_RIGHT);
                memory.recordTaskResult(wordInfo, "3", null, null, null, null, null);
                memory.switchStep(StudyWordTodayMemory.STEP_LEARN_WORD, paramsMap);
                break;
            }
            //不认识
            case R.id.studyWrong: {
                // "Forgot": record code "4" and go to the full-ability step instead.
                paramsMap.put(IMPRESS_RESULT_KEY, RESULT_WRONG);
                memory.recordTaskResult(wordInfo, "4", null, null, null, null, null);
                memory.switchStep(StudyWordTodayMemory.STEP_FULL_ABILITY, paramsMap);
                break;
            }
        }
    }

}
