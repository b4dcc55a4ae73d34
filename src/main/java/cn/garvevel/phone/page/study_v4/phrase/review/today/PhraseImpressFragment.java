/*
 * Shows a self-check screen for the current phrase. The phrase, its translation and its memory
 * strength are displayed while its audio plays, and the learner taps right or wrong. initData
 * loads the task from the host activity, reads paramsMap from the arguments and resets the stored
 * result to RESULT_NONE. Each answer writes its result into paramsMap, saves a task report with
 * code "3" or "4", and switches to the memory card step if right or the study step if wrong. The
 * per-second timer started in refreshContent runs until the view is destroyed, and its count is
 * then added to both the study and memory durations.
 */
package cn.garvevel.phone.page.study_v4.phrase.review.today;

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

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import session.UserSession;

import java.util.Map;

public class PhraseImpressFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Key under which the learner's choice is left in the shared paramsMap; it holds one of the
     * three RESULT values.
     */
    public final static String IMPRESS_RESULT_KEY = "impressResult";
    public static final int RESULT_WRONG = 1;
    public static final int RESULT_RIGHT = 0;
    public static final int RESULT_NONE = -1;

    private View rootView;
    private StudyPhraseTodayMemory studyActivity;
    private Map<String, Object> dataMap = null;
    private Map<String, Object> paramsMap = null;
    private TextView pnameView;
    private TextView translationView;
    private ImageView playerView;
    private ProgressBar progressBar;
    private TextView degreeView;
    private Button rightButton;
    private Button wrongButton;
    private int studyTime = 1;
    Handler handler = new Handler();

    // Counts seconds spent on this page, stopping after 600
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // The count starts at 1 and stops at 601, when the 600th tick fails the check.
            studyTime++;
            if (studyTime <= 600) {
                handler.postDelayed(timerTask, 1000);
            } else {
                handler.removeCallbacks(timerTask);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_phrase_today_memory_impress_v4, null);
        initData();
        initViews();
        refreshContent();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The same seconds are added to both the study total and the memory total.
        studyActivity.addStudyDuration(studyTime);
        studyActivity.addMemoryDuration(studyTime);
        AudioPlayer.getInstance().release();
        if(handler != null){
            handler.removeCallbacks(timerTask);
        }
        super.onDestroyView();
    }

    private void initData() {
        studyActivity = ((StudyPhraseTodayMemory)activity);
        dataMap = studyActivity.currentTask;
        Bundle bundle = getArguments();
        if (bundle != null) {
            paramsMap = (Map<String, Object>) bundle.getSerializable("paramsMap");
            // Reset on every creation so an earlier answer is not read back. If the arguments lack
            // paramsMap, getSerializable returns null and this put throws NullPointerException.
            paramsMap.put(IMPRESS_RESULT_KEY, RESULT_NONE);
        }
    }

    private void initViews() {
        pnameView = rootView.findViewById(R.id.pname);
        playerView = rootView.findViewById(R.id.studyPlayer);
        translationView = rootView.findViewById(R.id.translation);
        progressBar = rootView.findViewById(R.id.studyDegreeProgress);
        degreeView = rootView.findViewById(R.id.studyDegree);
        rightButton = rootView.findViewById(R.id.studyRight);
        wrongButton = rootView.findViewById(R.id.studyWrong);
        playerView.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        wrongButton.setOnClickListener(this);
    }

    private void refreshContent() {
        if (dataMap != null) {
            studyActivity.setToolbarTitle("记忆判断");
            studyActivity.setStudyProgress(rootView);
            pnameView.setText("" + dataMap.get("pname"));
            translationView.setText("" + dataMap.get("translation"));
            // memoryStrength must be a Double: 72.5 sets the bar to 72, while the label shows the
            // raw value as "72.5%".
            progressBar.setProgress(((Double) dataMap.get("memoryStrength")).intValue());
            degreeView.setText(dataMap.get("memoryStrength") + "%");
            handler.postDelayed(timerTask, 1000);
            playAudio(dataMap);
        }
    }

    /**
     * 播放声音
     */
    private void playAudio(Map<String, Object> data) {
        String audioName = "" + data.get("enAudio");
        if (TextUtils2.isBlank(audioName)) {
            return;
        }
        String lessonId = "" + ((Double) data.get("lessonId")).intValue();
        String filePath = AudioPlayer.getInstance().getAudioPath(lessonId, 3, audioName);
        if (TextUtils2.isBlank(filePath)) {
            ToastUtils.showShortToast(context, "音频文件不存在!");
            return;
        }
        String audioCode = "" + data.get("audioCode");
        String listenSpeed = UserSession.getInstance().getListenSpeed();
        // A blank speed setting plays at 1.0; a non-numeric one makes parseFloat throw
        // NumberFormatException.
        float speed = TextUtils2.isBlank(listenSpeed) ? 1.0f : Float.parseFloat(listenSpeed);
        AudioPlayer.getInstance().play(filePath, audioName, audioCode, speed);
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
        playerView.setImageResource(R.drawable.play_anim_btn);
        AnimationDrawable animationDrawable = (AnimationDrawable) playerView.getDrawable();
        animationDrawable.start();
    }

    @Override
    public void onClick(View v) {
        // There is no null check here, so the answer buttons require that initData found both the
        // task and paramsMap.
        switch (v.getId()){
            case R.id.studyPlayer:
                playAudio(dataMap);
                break;
            case R.id.studyRight:
                // The result is written before the step switch so that the map passed to
                // switchStep already carries it.
                paramsMap.put(IMPRESS_RESULT_KEY, RESULT_RIGHT);
                studyActivity.saveTaskReport(dataMap, "3", null,null,null,
                        null, null);
                studyActivity.switchStep(StudyPhraseTodayMemory.STEP_MEMORY_CARD, paramsMap);
                break;
            case R.id.studyWrong:
                // A wrong answer goes to the study step rather than the memory card step.
                paramsMap.put(IMPRESS_RESULT_KEY, RESULT_WRONG);
                studyActivity.saveTaskReport(dataMap, "4", null,null,null,
                        null, null);
                studyActivity.switchStep(StudyPhraseTodayMemory.STEP_STUDY, paramsMap);
                break;
        }
    }
}
