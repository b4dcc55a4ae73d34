/*
 * Shows one phrase as a memory card inside StudyPhraseTestMemory, which must be the hosting
 * activity. The card reads the activity's currentTask and the "paramsMap" argument, fills in the
 * name and the memory-strength bar, starts the phrase audio and runs two one-second Handler loops.
 * Each answer button writes a mark into the shared params map and asks the activity to switch
 * stages, passing that map on; two of the buttons first record the result with the activity. When
 * the view is destroyed, the counted seconds go to the activity's timers, and the audio and both
 * loops stop.
 */
package cn.garvevel.phone.page.study_v4.phrase.test.card;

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

public class MemoryCardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These are the key and the values written into the params map that goes to the next stage;
     * readArguments resets the mark to MARK_NONE on each card.
     */
    public static final String MARK_TYPE = "markType";
    public static final int MARK_NONE = 0;
    public static final int MARK_PENDING = 1;
    public static final int MARK_REMEMBER = 2;
    public static final int MARK_IMPRESSION = 3;
    public static final int MARK_NEVER = 4;

    private View rootView;
    private StudyPhraseTestMemory testActivity;

    private ProgressBar progressBar;
    private TextView degreeText;
    private TextView nameView;
    private ImageView playView;
    private Button rememberButton;
    private Button impressionButton;
    private Button neverButton;
    private TextView countdownText;
    private TextView countdownMsgText;

    private Map<String, Object> task = null;
    private Map<String, Object> params = null;

    private int countdownSeconds = 7;
    Handler countdownHandler = new Handler();
    /**
     * populateCard posts this, and it then runs once a second: starting from 7 it shows "6s" down
     * to "0s", and on the eighth tick the value reaches -1, so it stops rescheduling, hides the
     * counter and shows the timeout message. A timeout only changes text; no answer is chosen.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdownSeconds --;

            if (countdownSeconds >= 0) {
                countdownHandler.postDelayed(this, 1000);

                countdownText.setText(countdownSeconds + "s");
            } else {
                countdownHandler.removeCallbacks(this);

                countdownText.setVisibility(View.GONE);
                countdownMsgText.setText("超时了，下次快点选择哦!");
            }
        }
    };

    /**
     * Starts at 1, so a card closed before the first tick still reports one second to the
     * activity.
     */
    private int elapsedSeconds = 1;
    Handler timerHandler = new Handler();
    /**
     * Reschedules itself until the count passes 600, so the seconds handed over are capped at 601.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds ++;
            if (elapsedSeconds <= 600) {
                timerHandler.postDelayed(this, 1000);
            } else {
                timerHandler.removeCallbacks(this);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_phrase_test_memory_card_v4, null);
        readArguments();
        bindViews();
        populateCard();
        return rootView;
    }

    private void readArguments() {
        // The activity field comes from BaseFragment and is cast here, so this fragment only works
        // inside StudyPhraseTestMemory, which sets currentTask just before creating it.
        testActivity = (StudyPhraseTestMemory) activity;
        task = testActivity.currentTask;

        Bundle args = getArguments();
        if (args != null) {
            params = (Map<String, Object>) args.getSerializable("paramsMap");
            // Clears any mark left in the map, because onClick hands this same map to
            // switchFragment as the next stage's params.
            params.put("markType", MARK_NONE);
        }
    }

    private void bindViews() {
        progressBar = rootView.findViewById(R.id.studyDegreeProgress);
        degreeText= rootView.findViewById(R.id.studyDegree);
        nameView = rootView.findViewById(R.id.pname);
        playView = rootView.findViewById(R.id.studyPlayer);
        rememberButton = rootView.findViewById(R.id.studyRemember);
        impressionButton = rootView.findViewById(R.id.studyImpression);
        neverButton = rootView.findViewById(R.id.studyNever);
        countdownText = rootView.findViewById(R.id.studyCountDown);
        countdownMsgText = rootView.findViewById(R.id.studyCountdownMsg);

        playView.setOnClickListener(this);
        rememberButton.setOnClickListener(this);
        impressionButton.setOnClickListener(this);
        neverButton.setOnClickListener(this);
    }

    private void populateCard() {
        // Without a current task the card stays blank, and no timers or audio start.
        if (task != null) {
            testActivity.setToolbarTitle("记忆筛选");
            testActivity.setStudyProgress(rootView);

            nameView.setText(task.get("pname") + "");
            // memoryStrength is read as a Double: the bar gets the truncated value (72.5 becomes
            // 72), while the label shows "72.5%".
            progressBar.setProgress((int) ((Double) task.get("memoryStrength")).doubleValue());
            degreeText.setText(task.get("memoryStrength") + "%");

            countdownHandler.postDelayed(countdownRunnable, 1000);
            timerHandler.postDelayed(timerRunnable, 1000);

            playAudio(this.task);
        }
    }

    private void playAudio(Map<String, Object> task) {
        if (task != null) {
            // The URL carries the user id and the URL-encoded enAudio and audioCode values of the
            // task.
            String audioUrl = ApiEndpoints.buildApiUrl("download/playCode") + "?userId=" + HttpConfig.userId
                    + "&filePath=" + Uri.encode(String.valueOf(task.get("enAudio"))) + "&code=" + Uri.encode(String.valueOf(task.get("audioCode")));
            AudioPlayer.getInstance().play(audioUrl);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    playView.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    playView.setImageResource(R.mipmap.playbtn_02);
                }
            });

            // The animated icon runs until the listener above restores the static icon on stop or
            // error.
            playView.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable animationDrawable = (AnimationDrawable) playView.getDrawable();
            animationDrawable.start();
        }
    }

    @Override
    public void onClick(View view) {
        // FastClickGuard keeps a double tap on an answer button from switching stages twice;
        // replaying audio is not guarded.
        switch (view.getId()) {
            case R.id.studyPlayer:      // 播放
                playAudio(this.task);
                break;
            case R.id.studyRemember:     // 记住了
                if (FastClickGuard.isFastClick()) return;
                params.put(MARK_TYPE, MARK_REMEMBER);
                // Records mark "2" and asks for the next memory card; the activity either shows
                // the next task or, after the last one, shows the dialog that leads to the
                // translate stage.
                testActivity.recordTaskResult(this.task, MARK_REMEMBER + "", null, null, null, null, null);
                testActivity.switchFragment(StudyPhraseTestMemory.STEP_MEMORY_CARD, params);
                break;
            case R.id.studyImpression:   // 有印象
                if (FastClickGuard.isFastClick()) return;
                params.put(MARK_TYPE, MARK_IMPRESSION);
                // Goes to the impression stage without recording a result here.
                testActivity.switchFragment(StudyPhraseTestMemory.STEP_IMPRESS, params);
                break;
            case R.id.studyNever:        // 从未见过
                if (FastClickGuard.isFastClick()) return;
                submitNeverMark();
                break;
        }

    }

    private void submitNeverMark() {
        params.put(MARK_TYPE, MARK_NEVER);
        // Records the string "5" as this task's mark with the activity, then opens the test card
        // stage.
        testActivity.recordTaskResult(this.task, "5", null, null, null, null, null);
        testActivity.switchFragment(StudyPhraseTestMemory.STEP_TEST_CARD, params);
    }

    @Override
    public void onDestroyView() {
        // Both activity counters get the same seconds; elapsedTime is what the toolbar time of
        // later stages shows.
        testActivity.addElapsedTime(this.elapsedSeconds);
        testActivity.addTotalDuration(this.elapsedSeconds);
        AudioPlayer.getInstance().stop();

        // Removing the callbacks stops both loops so they no longer touch this card's views after
        // it is gone.
        if (countdownHandler != null) {
            countdownHandler.removeCallbacks(countdownRunnable);
        }
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
        }
        super.onDestroyView();
    }

}
