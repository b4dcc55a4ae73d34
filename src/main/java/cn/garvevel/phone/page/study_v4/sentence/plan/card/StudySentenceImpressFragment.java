/*
 * Shows the host activity's current sentence task: the sentence, its translation and its memory
 * strength as a bar and a percent. It plays the task's English audio when the view opens. A
 * Handler tick counts seconds on screen, and onDestroyView adds that count to the activity's study
 * duration and stops playback. Each answer button writes its result into the shared paramsMap,
 * saves a mark code through the activity and asks it to switch stage. loadArguments must run
 * before showData, which reads taskData and the activity it sets.
 */
package cn.garvevel.phone.page.study_v4.sentence.plan.card;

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
import cn.garvevel.phone.util.TextUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.Map;

/**
 * 描述:快速印象
 */
public class StudySentenceImpressFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    /**
     * Cast from BaseFragment's activity, so this fragment only works when hosted by
     * StudySentenceMemory.
     */
    private StudySentenceMemory studySentenceMemory; //当前activity

    private TextView snameView;
    private TextView translationView;
    private ImageView playerImage;
    private ProgressBar progressBar;
    private TextView degreeText;
    private Button rightButton;
    private Button wrongButton;

    private Map<String, Object> taskData = null; //当前试题数据
    /**
     * Comes from the "paramsMap" argument and is handed on to switchStage, so the result stored
     * under KEY_IMPRESS_RESULT reaches the next stage; stays null when no arguments bundle was
     * given.
     */
    private Map<String, Object> paramsMap = null;
    /**
     * Starts at 1, so the first tick, one second after showData, makes it 2.
     */
    private int elapsedSeconds = 1;
    public final static String KEY_IMPRESS_RESULT = "impressResult";

    public final static int RESULT_NONE = -1;
    public final static int RESULT_RIGHT = 0;
    public final static int RESULT_WRONG = 1;

    /**
     * 记录学习时长
     */
    Handler timerHandler = new Handler();
    Runnable timerTask = new Runnable() {

        @Override
        public void run() {
            // Reposts itself every 1000 ms while the count is at most 600; the tick that reaches
            // 601 posts nothing more, so the value never passes 601.
            elapsedSeconds++;
            if (elapsedSeconds <= 600) {
                timerHandler.postDelayed(this, 1000);
            } else {
                timerHandler.removeCallbacks(timerTask);
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_sentence_memory_impress_v4, null);
        loadArguments();
        initViews();
        showData();
        return this.rootView;
    }


    private void loadArguments() {
        studySentenceMemory = ((StudySentenceMemory) activity);
        this.taskData = studySentenceMemory.currentTask;
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.paramsMap = (Map<String, Object>) bundle.getSerializable("paramsMap");
            // Written each time the view is created, so the next stage sees RESULT_NONE unless a
            // button was pressed.
            this.paramsMap.put(KEY_IMPRESS_RESULT, RESULT_NONE);

        }
    }

    private void initViews() {
        snameView = (TextView) rootView.findViewById(cn.garvevel.phone.R.id.sname);
        playerImage = (ImageView) rootView.findViewById(cn.garvevel.phone.R.id.studyPlayer);
        translationView = (TextView) rootView.findViewById(cn.garvevel.phone.R.id.translation);
        progressBar = (ProgressBar) rootView.findViewById(cn.garvevel.phone.R.id.studyDegreeProgress);
        degreeText = (TextView) rootView.findViewById(cn.garvevel.phone.R.id.studyDegree);
        rightButton = (Button) rootView.findViewById(cn.garvevel.phone.R.id.studyRight);
        wrongButton = (Button) rootView.findViewById(cn.garvevel.phone.R.id.studyWrong);

        playerImage.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        wrongButton.setOnClickListener(this);
    }

    private void showData() {
        if (this.taskData != null) {
            studySentenceMemory.setReportTitle(taskData);
            studySentenceMemory.setStudyProgress(rootView);
            // Both views are sized from the sname string, the translation view included.
            TextUtil.adjustTextSize(taskData.get("sname") + "", snameView);
            TextUtil.adjustTextSize(taskData.get("sname") + "", translationView);

            snameView.setText(taskData.get("sname") + "");
            translationView.setText(taskData.get("translation") + "");
            // memoryStrength is read as a boxed Double; the cast truncates, e.g. 72.6 gives
            // progress 72 while the label below shows "72.6%".
            progressBar.setProgress((int) ((double) taskData.get("memoryStrength")));
            degreeText.setText(taskData.get("memoryStrength") + "%");
            // The timer starts only when task data exists; otherwise elapsedSeconds stays 1.
            timerHandler.postDelayed(timerTask, 1000);
            playAudio(this.taskData);
        }
    }

    private void playAudio(Map<String, Object> data) {
        String enAudio = data.get("enAudio") + "";
        if (!TextUtils2.isBlank(enAudio)) {
            // lessonId is stored as a double, so 12.0 becomes "12" for the audio path lookup.
            String lessonIdStr = ((int) (double) data.get("lessonId")) + "";
            String path = AudioPlayer.getInstance().getAudioPath(lessonIdStr, 1, enAudio);
            // With no local file the method returns before starting the animation, so the button
            // keeps its static image.
            if (TextUtils2.isBlank(path)) {
                ToastUtils.showShortToast(context, "音频文件不存在!");
                return;
            }
            String audioCode = data.get("audioCode") + "";
            String listenSpeed = UserSession.getInstance().getListenSpeed();
            // Defaults to normal speed when the session holds no listen speed; otherwise "1.25"
            // becomes 1.25f.
            float speed = 1.0f;
            if (!TextUtils2.isBlank(listenSpeed)) {
                speed = Float.parseFloat(listenSpeed);
            }
            AudioPlayer.getInstance().play(path, enAudio, audioCode, speed);
            // Both the error and stop callbacks put back the static play image that replaces the
            // animation started below.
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
            //修改样式
            playerImage.setImageResource(R.drawable.play_anim_btn);
            ((AnimationDrawable) playerImage.getDrawable()).start();

        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.studyPlayer: //播放声音
                playAudio(this.taskData);
                break;

            case R.id.studyRight: //有印象－记对了
                // Code "3" is the markType the report screen labels 有印象－记对了; a right answer moves
                // on to the card stage.
                this.paramsMap.put(KEY_IMPRESS_RESULT, RESULT_RIGHT);
                studySentenceMemory.saveSpellResult(this.taskData, "3", null, null);
                studySentenceMemory.switchStage(StudySentenceMemory.STAGE_CARD, this.paramsMap);
                break;

            case R.id.studyWrong: //有印象－记错了
                // Code "4" is labelled 有印象－记错了 on the report screen; a wrong answer goes to test
                // prep instead.
                this.paramsMap.put(KEY_IMPRESS_RESULT, RESULT_WRONG);
                studySentenceMemory.saveSpellResult(this.taskData, "4", null, null);
                studySentenceMemory.switchStage(StudySentenceMemory.STAGE_TEST_PREP, this.paramsMap);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Adds the counted seconds, from 1 to 601, then stops audio and any pending tick so
        // neither continues after the view is gone.
        studySentenceMemory.addStudyDuration(elapsedSeconds);
        AudioPlayer.getInstance().stop();
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerTask);
        }
        super.onDestroyView();
    }

}
