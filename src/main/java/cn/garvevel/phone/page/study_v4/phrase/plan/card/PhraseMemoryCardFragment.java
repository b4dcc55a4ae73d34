/*
 * Shows one phrase as a self-rating card: the phrase, its memory strength and its audio, with four
 * buttons for how well it is remembered. A grading button writes a mark into paramsMap under
 * markType. Every button except impression also saves a result through the host, and each one then
 * calls switchStage. A countdown posted from onResume allows about eight seconds before
 * submitNever grades the card as never. onPause stops the countdown, and graded keeps it stopped
 * after laoji or remember. A separate timer counts study seconds, which onDestroyView hands to the
 * host.
 */
package cn.garvevel.phone.page.study_v4.phrase.plan.card;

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

public class PhraseMemoryCardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Mark values stored under MARK_TYPE_KEY. onClick and submitNever write them as the literals 1
     * to 4, so a changed constant must be matched there.
     */
    public static final int MARK_DEFAULT = 0; //0或者没标记
    public static final int MARK_LAOJI = 1;
    public static final int MARK_REMEMBER = 2;
    public static final int MARK_IMPRESSION = 3;
    public static final int MARK_NEVER = 4;
    public static final String MARK_TYPE_KEY = "markType";

    private View rootView;
    private StudyPhraseMemory memoryHost;
    private ImageView playerView;
    private TextView pnameText;
    private ProgressBar progressBar;
    private TextView degreeText;

    private Button laojiButton;
    private Button rememberButton;
    private Button impressionButton;
    private Button neverButton;

    private TextView countDownText;
    private TextView countdownMsgText;

    private Map<String, Object> dataMap = null;
    private Map<String, Object> paramsMap = null;

    /**
     * Resets the mark to MARK_DEFAULT on each creation. The grading buttons need paramsMap, so the
     * fragment must receive arguments.
     */
    private void initParams() {
        memoryHost = (StudyPhraseMemory) activity;
        dataMap = memoryHost.currentTask;

        Bundle args = this.getArguments();
        if (args != null) {
            paramsMap = (Map<String, Object>) args.getSerializable("paramsMap");
            paramsMap.put(MARK_TYPE_KEY, 0);
        }
    }

    private void initViews() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.studyDegreeProgress);
        degreeText = (TextView) rootView.findViewById(R.id.studyDegree);
        pnameText = (TextView) rootView.findViewById(R.id.pname);
        playerView = (ImageView) rootView.findViewById(R.id.studyPlayer);
        laojiButton = (Button) rootView.findViewById(R.id.studyLaoji);
        rememberButton = (Button) rootView.findViewById(R.id.studyRemember);
        impressionButton = (Button) rootView.findViewById(R.id.studyImpression);
        neverButton = (Button)rootView.findViewById(R.id.studyNever);
        countDownText = (TextView)rootView.findViewById(R.id.studyCountDown);
        countdownMsgText = (TextView)rootView.findViewById(R.id.studyCountdownMsg);
        playerView.setOnClickListener(this);
        laojiButton.setOnClickListener(this);
        rememberButton.setOnClickListener(this);
        impressionButton.setOnClickListener(this);
        neverButton.setOnClickListener(this);
    }

    private void bindData() {
        if (dataMap != null) {
            memoryHost.setReportTitle(dataMap);
            memoryHost.setStudyProgress(rootView);
            pnameText.setText("" + dataMap.get("pname"));
            // memoryStrength must hold a Double. The bar gets its truncated int, while the label
            // shows the value as stored, so 57.0 reads "57.0%".
            progressBar.setProgress((int) ((double) dataMap.get("memoryStrength")));
            degreeText.setText(dataMap.get("memoryStrength") + "%");

            // The study timer starts here; the countdown is posted from onResume instead.
            elapsedHandler.postDelayed(elapsedRunnable, 1000);
            playAudio(dataMap);

            // 根据是否开通牢记功能，更新按钮背景
            if (UserSession.getInstance().getIsLaoji() == 0) {
                laojiButton.setBackgroundResource(R.drawable.bg_btn_gray_corner);
            } else {
                laojiButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
            }
        }
    }

    /**
     * Uses the same lookup and playback as the exam card: the int text of a Double lessonId, the
     * local audio path, and the listen speed, or 1.0 when it is blank. The animated icon is reset
     * by the stop and error callbacks.
     */
    private void playAudio(Map<String, Object> dataMap) {
        String audioUrl = "" + dataMap.get("enAudio");
        if (!TextUtils2.isBlank(audioUrl)) {
            String lessonId = "" +(int)((double)dataMap.get("lessonId"));
            String localUrl = AudioPlayer.getInstance().getAudioPath(lessonId, 3, audioUrl);
            if (TextUtils2.isBlank(localUrl)) {
                ToastUtils.showShortToast(context, "音频文件不存在!");
            } else {
                String audioId = "" + dataMap.get("audioCode");

                String speedStr = UserSession.getInstance().getListenSpeed();

                float speed;
                if (TextUtils2.isBlank(speedStr)) {
                    speed = 1.0f;
                } else {
                    speed = Float.parseFloat(speedStr);
                }

                AudioPlayer.getInstance().play(localUrl, audioUrl, audioId, speed);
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
                AnimationDrawable frameAnim = (AnimationDrawable) playerView.getDrawable();
                frameAnim.start();
            }
        }
    }

    /**
     * Laoji grades only when getIsLaoji is not 0, and otherwise just shows a dialog. The saved
     * result codes are "1" for laoji, "2" for remember and "5" for never. Impression saves nothing
     * and moves to STEP_PREVIEW with mark 3.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.studyPlayer:
                playAudio(dataMap);
                break;
            case R.id.studyLaoji:
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                if (UserSession.getInstance().getIsLaoji() == 0) {
                    new AlertDialog.Builder(context).setTitle("提示：")
                            .setMessage("请联系所属老师， 开通牢记功能？")
                            .setNegativeButton("我知道了", null)
                            .setCancelable(false).show();
                } else {
                    paramsMap.put(MARK_TYPE_KEY, 1);
                    memoryHost.saveTaskResult(dataMap, "1", null, null, null, null);
                    memoryHost.switchStage(StudyPhraseMemory.STEP_INIT, paramsMap);
                    // Removing the countdown and setting graded stop a later onResume from
                    // reposting it and grading this card again as never.
                    countdownHandler.removeCallbacks(countdownRunnable);
                    graded = true;
                }
                break;
            case R.id.studyRemember:
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                paramsMap.put(MARK_TYPE_KEY, 2);
                memoryHost.saveTaskResult(dataMap, "2", null, null, null, null);
                memoryHost.switchStage(StudyPhraseMemory.STEP_INIT, paramsMap);
                // the last card stays under the finish dialog: its countdown must not mark it never
                countdownHandler.removeCallbacks(countdownRunnable);
                graded = true;
                break;
            case R.id.studyImpression:
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                paramsMap.put(MARK_TYPE_KEY, 3);
                memoryHost.switchStage(StudyPhraseMemory.STEP_PREVIEW, paramsMap);
                break;
            case R.id.studyNever:
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                submitNever();
                break;
        }
    }

    /**
     * Used by both the never button and the countdown timeout: it writes mark 4, saves result "5"
     * and moves to STEP_LEARN.
     */
    private void submitNever() {
        paramsMap.put(MARK_TYPE_KEY, 4);
        memoryHost.saveTaskResult(dataMap, "5", null, null, null, null);
        memoryHost.switchStage(StudyPhraseMemory.STEP_LEARN, paramsMap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_phrase_memory_card_v4, null);
        initParams();
        initViews();
        bindData();
        return rootView;
    }

    /**
     * Stops audio and both timers along with the view, so no tick writes to countDownText once the
     * view is gone.
     */
    @Override
    public void onDestroyView() {
        memoryHost.addStudyDuration(elapsedSeconds);
        AudioPlayer.getInstance().stop();
        // 关闭倒计时功能
        if (countdownHandler != null) {
            countdownHandler.removeCallbacks(countdownRunnable);
        }
        if (elapsedHandler != null) {
            elapsedHandler.removeCallbacks(elapsedRunnable);
        }
        super.onDestroyView();
    }

    /** 倒计时功能 */
    private int remainingSeconds = 7;
    /**
     * Set after laoji or remember; onResume then leaves the countdown stopped.
     */
    private boolean graded = false;
    Handler countdownHandler = new Handler();
    /**
     * Counts down from 7. The first run, a second after onResume, shows 6s and the seventh shows
     * 0s. The eighth takes the count to -1, hides it, shows the timeout message and submits never.
     * remainingSeconds survives a pause, so a resumed countdown continues where it stopped.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            remainingSeconds--;
            if (remainingSeconds >= 0) {
                countdownHandler.postDelayed(this, 1 * 1000);
                countDownText.setText(remainingSeconds + "s");
            } else {
                countdownHandler.removeCallbacks(this);
                countDownText.setVisibility(View.GONE);
                countdownMsgText.setText("超时了，下次快点选择哦!");
                submitNever();
            }
        }
    };

    /** 统计学习时长功能 */
    private int elapsedSeconds = 1;
    Handler elapsedHandler = new Handler();
    /**
     * Same study timer as the exam card: it counts from 1, once per second, and stops rescheduling
     * at 601.
     */
    Runnable elapsedRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            if (elapsedSeconds <= 10 * 60) {
                elapsedHandler.postDelayed(this, 1 * 1000);
            } else {
                elapsedHandler.removeCallbacks(this);
            }
        }
    };

    /**
     * Time spent with the card paused does not count toward the timeout.
     */
    @Override
    public void onPause() {
        if (countdownHandler != null) {
            countdownHandler.removeCallbacks(countdownRunnable);
        }
        super.onPause();
    }

    /**
     * Also runs on first display, which is the only place the countdown is first posted.
     */
    @Override
    public void onResume() {
        if (countdownHandler != null && !graded) {
            // Every resume before the card is graded posts the countdown again; removal in onPause
            // keeps it from running twice.
            countdownHandler.postDelayed(countdownRunnable, 1000);
        }
        super.onResume();
    }
}
