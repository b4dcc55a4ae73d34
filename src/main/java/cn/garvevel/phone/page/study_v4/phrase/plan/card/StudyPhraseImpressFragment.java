/*
 * Shows one phrase card, plays its audio automatically, counts seconds on screen, then records the
 * learner's own verdict on whether they recalled it. onCreateView reads the current task from the
 * hosting StudyPhraseMemory and the shared paramsMap, binds the views, then fills the card and
 * starts both the one-second timer and playback. A tap on the right or wrong button writes the
 * verdict into paramsMap, saves mark type "3" or "4" through the activity and asks it to switch
 * stage. onDestroyView hands the elapsed seconds to the activity and stops audio and timer.
 */
package cn.garvevel.phone.page.study_v4.phrase.plan.card;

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

public class StudyPhraseImpressFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Values stored under IMPRESS_RESULT in paramsMap; RESULT_NONE is set on load, so a later
     * stage sees no verdict until a button is pressed.
     */
    public static final int RESULT_NONE = -1;
    public static final int RESULT_RIGHT = 0;
    public static final int RESULT_WRONG = 1;
    public static final String IMPRESS_RESULT = "impressResult";

    private View rootView;
    private StudyPhraseMemory studyActivity;
    private Map<String, Object> cardData = null;
    private Map<String,Object> paramsMap = null; // 模块间传参
    // 界面控件
    private TextView pnameView,translationView,degreeView;
    private ProgressBar degreeProgress;
    private ImageView playerView;
    private Button rightButton,wrongButton;
    // 计时器相关变量
    private int elapsedSeconds=1; // 已经过的秒数
    Handler handler = new Handler();
    /**
     * Each run adds one second and re-posts itself while the count is at most 600, so ticking
     * stops once the count reaches 601; after t whole seconds on screen the count is t + 1, e.g. 2
     * after the first tick.
     */
    Runnable timerTask = new Runnable() {
        public void run() {
            elapsedSeconds ++ ;
            if(elapsedSeconds<=10*60) {
                // 每隔1s循环执行run方法
                handler.postDelayed(this, 1000);
            } else {
                // 超过10分钟后停止计时
                handler.removeCallbacks(timerTask);
            }
        }
    };

    /**
     * Must run before showCard: the host activity must be a StudyPhraseMemory, its currentTask
     * becomes the card, and the verdict in the passed paramsMap is reset to RESULT_NONE.
     */
    private void loadArguments() {
        studyActivity = (StudyPhraseMemory) activity;
        cardData = studyActivity.currentTask;

        Bundle bundle = getArguments();
        if (bundle != null) {
            paramsMap = (Map<String,Object>)bundle.getSerializable("paramsMap");
            paramsMap.put(IMPRESS_RESULT, RESULT_NONE);
        }
    }

    /**
     * The player icon and both verdict buttons all route to this fragment's onClick.
     */
    private void initViews() {
        pnameView = (TextView) rootView.findViewById(R.id.pname);
        playerView = (ImageView)rootView.findViewById(R.id.studyPlayer);

        translationView = (TextView)rootView.findViewById(R.id.translation);
        degreeProgress = (ProgressBar) rootView.findViewById(R.id.studyDegreeProgress);
        degreeView = (TextView)rootView.findViewById(R.id.studyDegree);

        rightButton = (Button)rootView.findViewById(R.id.studyRight);
        wrongButton = (Button)rootView.findViewById(R.id.studyWrong);

        playerView.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        wrongButton.setOnClickListener(this);
    }

    private void showCard() {
        // With no current task the views stay empty, the timer stays idle and no audio plays.
        if(cardData != null) {
            studyActivity.setReportTitle(cardData);
            studyActivity.setStudyProgress(rootView);

            pnameView.setText(cardData.get("pname") + "");
            translationView.setText(cardData.get("translation") + "");
            // memoryStrength must be a boxed Double; e.g. 72.0 sets the bar to 72 and the label to
            // "72.0%".
            degreeProgress.setProgress((int) ((double) cardData.get("memoryStrength")));
            degreeView.setText(cardData.get("memoryStrength") + "%");

            // 开始计时
            handler.postDelayed(timerTask, 1000);

            // 自动播放发音
            playAudio(cardData);
        }
    }

    /**
     * Resolves the card's audio to a local file via AudioPlayer and stops with a toast when none
     * is found; otherwise it plays at the user's saved speed and animates the player icon until
     * the player reports stop or error.
     */
    private void playAudio(Map<String, Object> cd) {
        String audioPath = cd.get("enAudio") + "";
        if (TextUtils2.isBlank(audioPath)) return;
        // lessonId arrives as a Double such as 15.0; casting to double then int turns it into "15"
        // for the path lookup.
        String lessonId = (int) (double) cd.get("lessonId") + "";
        String localPath = AudioPlayer.getInstance().getAudioPath(lessonId, 3, audioPath);
        if(TextUtils2.isBlank(localPath)) {
            ToastUtils.showShortToast(context,"音频文件不存在!");
            return;
        }
        String audioCode = cd.get("audioCode") + "";
        String curSpeed = UserSession.getInstance().getListenSpeed();
        // A blank saved speed means normal speed 1.0.
        float speed = TextUtils2.isBlank(curSpeed) ? 1f : Float.parseFloat(curSpeed);
        AudioPlayer.getInstance().play(localPath,audioPath,audioCode, speed);

        // The player is a shared instance, so this listener replaces any earlier one; both
        // callbacks restore the static icon.
        AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
            @Override
            public void onStop() {
                playerView.setImageResource(R.mipmap.playbtn_02);
            }

            @Override
            public void onError() {
                ToastUtils.showShortToast(context,"音频文件播放失败!");
                playerView.setImageResource(R.mipmap.playbtn_02);
            }
        });

        playerView.setImageResource(R.drawable.play_anim_btn);
        // The play_anim_btn resource must be an AnimationDrawable for this cast.
        AnimationDrawable animationDrawable = (AnimationDrawable) playerView.getDrawable();
        animationDrawable.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.studyPlayer:
                playAudio(cardData);
                break;
            case R.id.studyRight:
                // The verdict goes into paramsMap before switching so the next stage receives it:
                // a right answer returns to STEP_INIT, a wrong one goes to STEP_LEARN.
                paramsMap.put(IMPRESS_RESULT,RESULT_RIGHT);
                // 标记类型 3：有印象－记对了
                studyActivity.saveTaskResult(cardData, "3",null,null,null,null);
                studyActivity.switchStage(StudyPhraseMemory.STEP_INIT,paramsMap);
                break;
            case R.id.studyWrong:
                paramsMap.put(IMPRESS_RESULT, RESULT_WRONG);
                // 标记类型 4：有印象－记错了
                studyActivity.saveTaskResult(cardData, "4",null,null,null,null);
                studyActivity.switchStage(StudyPhraseMemory.STEP_LEARN,paramsMap);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_phrase_memory_impress_v4, null);

        // Order matters: showCard needs both cardData and the bound views.
        loadArguments();
        initViews();
        showCard();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Reports the counted seconds to the activity, then stops playback and removes the pending
        // tick so the timer does not outlive the view.
        studyActivity.addStudyDuration(elapsedSeconds);
        AudioPlayer.getInstance().stop();

        // 停止计时
        if (handler != null) {
            handler.removeCallbacks(timerTask);
        }
        super.onDestroyView();
    }
}
