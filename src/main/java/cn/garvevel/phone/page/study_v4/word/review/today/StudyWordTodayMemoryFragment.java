/*
 * Shows one review word as a memory screening card, with word, phonetic, translation and memory
 * strength taken from the host's currentTaskMap. bindData plays the audio and starts a five-second
 * countdown and a seconds timer. The learner picks one of four marks, and each stores its
 * MARK_TYPE value in paramsMap under markType before the host switches step. Laoji and Remember
 * record "1" and "2" and go to STEP_LEARN_WORD; Impression goes to STEP_LOADING without recording;
 * Never records "5" and goes to STEP_FULL_ABILITY. onDestroyView reports the seconds to both total
 * and task time.
 */
package cn.garvevel.phone.page.study_v4.word.review.today;

import android.app.AlertDialog;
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
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.Map;

/**
 * 今日复习——记忆筛选卡片页面
 */
public class StudyWordTodayMemoryFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private StudyWordTodayMemory studyHost;
    private ImageView playerButton;

    private Button laojiButton;
    private TextView wordNameText;
    private TextView phoneticText;
    private TextView translationText;
    private ProgressBar degreeProgress;
    private TextView degreeText;

    private TextView countDownText;
    private TextView countDownMsgText;
    private Button rememberButton;
    private Button impressionButton;
    private Button neverButton;

    /**
     * The word being screened, read from the host rather than from the arguments. When it is null,
     * bindData and playAudio do nothing.
     */
    private Map<String, Object> wordData = null;
    private Map<String, Object> paramsMap = null;


    /**
     * Values stored under MARK_TYPE_KEY in paramsMap. initData writes 0, so each card starts
     * unmarked until a button overwrites it.
     */
    public static final int MARK_TYPE_DEFAULT = 0;          // 默认：未标记
    public static final int MARK_TYPE_LAOJI = 1;            // 牢记
    public static final int MARK_TYPE_REMEMBER = 2;         // 记住
    public static final int MARK_TYPE_IMPRESSION = 3;       // 有印象
    public static final int MARK_TYPE_NEVER = 4;            // 不认识

    public static final String MARK_TYPE_KEY = "markType";


    // 剩余时间
    private int countDown = 5;
    Handler countDownHandler = new Handler();
    /**
     * Ticks once a second starting from 5. The first four runs show 4s down to 1s and the fifth
     * shows 0s. The sixth run drops the count to -1, hides the counter and shows a timeout
     * message. Timing out only changes the text; no mark is made.
     */
    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {

            countDown--;

            if (countDown >= 0) {
                countDownHandler.postDelayed(countDownRunnable, 1000);
                countDownText.setText(countDown + "s");
            } else {
                countDownHandler.removeCallbacks(countDownRunnable);
                countDownText.setVisibility(View.GONE);
                countDownMsgText.setText("超时了，下次快点选择哦!");
            }
        }
    };


    // 学习时长(s)
    private int studyTime = 1;
    Handler timeHandler = new Handler();
    /**
     * Seconds counter that starts at 1 and stops rescheduling once the total passes 600, so it
     * tops out at 601.
     */
    Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            studyTime++;

            if (studyTime <= 10 * 60) {
                timeHandler.postDelayed(timeRunnable, 1000);
            } else {
                timeHandler.removeCallbacks(timeRunnable);
            }
        }
    };


    /**
     * paramsMap comes from the arguments and is passed on with every step switch. Resetting
     * markType here clears any mark carried in from a previous card.
     */
    private void initData() {
        studyHost = (StudyWordTodayMemory) activity;

        wordData = studyHost.currentTaskMap;

        Bundle bundle = getArguments();
        if (bundle != null) {
            paramsMap = (Map<String, Object>) bundle.getSerializable("paramsMap");
            paramsMap.put(MARK_TYPE_KEY, MARK_TYPE_DEFAULT);
        }
    }

    private void initViews() {

        degreeProgress = (ProgressBar) rootView.findViewById(R.id.studyDegreeProgress);
        degreeText = (TextView) rootView.findViewById(R.id.studyDegree);

        wordNameText = (TextView) rootView.findViewById(R.id.wname);
        translationText = (TextView) rootView.findViewById(R.id.translation);
        playerButton = (ImageView) rootView.findViewById(R.id.studyPlayer);

        phoneticText = (TextView) rootView.findViewById(R.id.enPhonetic);
        translationText = (TextView) rootView.findViewById(R.id.translation);


        laojiButton = (Button) rootView.findViewById(R.id.studyLaoji);
        rememberButton = (Button) rootView.findViewById(R.id.studyRemember);
        impressionButton = (Button) rootView.findViewById(R.id.studyImpression);
        neverButton = (Button) rootView.findViewById(R.id.studyNever);
        countDownText = (TextView) rootView.findViewById(R.id.studyCountDown);
        countDownMsgText = (TextView) rootView.findViewById(R.id.studyCountdownMsg);

        playerButton.setOnClickListener(this);
        laojiButton.setOnClickListener(this);
        rememberButton.setOnClickListener(this);
        impressionButton.setOnClickListener(this);
        neverButton.setOnClickListener(this);
    }

    /**
     * Fills the card, starts both timers one second out and plays the audio. The Laoji button is
     * grey when the session reports getIsLaoji 0, and yellow otherwise.
     */
    private void bindData() {
        if (wordData != null) {
            studyHost.setTitleText("记忆筛选");
            studyHost.setStudyProgress(rootView);

            wordNameText.setText(wordData.get("wname") + "");
            phoneticText.setText(wordData.get("enPhonetic") + "");
            translationText.setText(wordData.get("translation") + "");

            // memoryStrength is a double. The bar gets it truncated (73.5 gives 73), while the
            // label shows the raw value with a percent sign.
            degreeProgress.setProgress((int) ((double) wordData.get("memoryStrength")));
            degreeText.setText(wordData.get("memoryStrength") + "%");

            countDownHandler.postDelayed(countDownRunnable, 1000);
            timeHandler.postDelayed(timeRunnable, 1000);

            playAudio();

            if (UserSession.getInstance().getIsLaoji() == 0) {
                laojiButton.setBackgroundResource(R.drawable.bg_btn_gray_corner);
            } else {
                laojiButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
            }
        }
    }

    /**
     * Plays the word's recording: the integer chapter id comes from lessonId, usAudio0 is used for
     * sound mode 0 and enAudio0 otherwise. An empty path shows a toast, and the button animation
     * is reset by onStop or onError.
     */
    private void playAudio() {

        if (wordData != null) {

            String chapterId = "" + (int) (double) wordData.get("lessonId");

            // 播放音频文件
            String fileName;
            if (UserSession.getInstance().getSoundMode() == 0) {
                fileName = wordData.get("usAudio0") + "";
            } else {
                fileName = wordData.get("enAudio0") + "";
            }

            if (TextUtils2.isEmpty(fileName)) {
                return;
            }

            String audioName = AudioPlayer.getInstance().getAudioPath(chapterId, 0, fileName);
            if (TextUtils2.isEmpty(audioName)) {
                ToastUtils.showShortToast(context, "音频文件不存在!");
                return;
            }

            AudioPlayer.getInstance().play(audioName);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {

                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    playerButton.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    playerButton.setImageResource(R.mipmap.playbtn_02);
                }
            });

            playerButton.setImageResource(R.drawable.play_anim_btn);
            ((AnimationDrawable) playerButton.getDrawable()).start();
        }
    }

    /**
     * Marks the word as unknown. The mark is written before the switch, so the full-ability step
     * receives it in paramsMap.
     */
    private void markNever() {//  markType = 4
        paramsMap.put(MARK_TYPE_KEY, MARK_TYPE_NEVER);
        studyHost.recordTaskResult(wordData, "5", null, null, null, null, null);
        studyHost.switchStep(StudyWordTodayMemory.STEP_FULL_ABILITY, paramsMap);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.studyPlayer:
                playAudio();
                break;

            case R.id.studyLaoji:
                // Each mark button first drops rapid repeat taps, so one choice cannot record a
                // result or switch steps twice.
                if (FastClickGuard.isFastClick()) {
                    return;
                }

                // With laoji disabled, the dialog only informs the learner; nothing is recorded
                // and the card stays on screen.
                if (UserSession.getInstance().getIsLaoji() == 0) {
                    new AlertDialog.Builder(context)
                            .setTitle("提示：")
                            .setMessage("请联系所属老师， 开通牢记功能？")
                            .setNegativeButton("我知道了", null)
                            .setCancelable(false)
                            .show();
                } else {
                    paramsMap.put(MARK_TYPE_KEY, MARK_TYPE_LAOJI);
                    studyHost.recordTaskResult(wordData, "1", null, null, null, null, null);
                    studyHost.switchStep(StudyWordTodayMemory.STEP_LEARN_WORD, paramsMap);
                }
                break;

            case R.id.studyRemember:
                if (FastClickGuard.isFastClick()) {
                    return;
                }

                paramsMap.put(MARK_TYPE_KEY, MARK_TYPE_REMEMBER);
                studyHost.recordTaskResult(wordData, "2", null, null, null, null, null);
                studyHost.switchStep(StudyWordTodayMemory.STEP_LEARN_WORD, paramsMap);
                break;

            case R.id.studyImpression:
                if (FastClickGuard.isFastClick()) {
                    return;
                }

                // Impression records no result here and goes to the loading step instead of the
                // learn step.
                paramsMap.put(MARK_TYPE_KEY, MARK_TYPE_IMPRESSION);
                studyHost.switchStep(StudyWordTodayMemory.STEP_LOADING, paramsMap);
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
        rootView = inflater.inflate(R.layout.study_word_today_memory_card_v4, null);

        initData();
        initViews();
        bindData();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Reports the seconds to both the total and the per-task time. It then stops audio and
        // cancels both pending callbacks, so neither runnable touches the views after they are
        // gone.
        studyHost.addTotalTime(studyTime);
        studyHost.addTaskTime(studyTime);

        AudioPlayer.getInstance().stop();

        if (countDownHandler != null) {
            countDownHandler.removeCallbacks(countDownRunnable);
        }
        if (timeHandler != null) {
            timeHandler.removeCallbacks(timeRunnable);
        }
        super.onDestroyView();
    }
}
