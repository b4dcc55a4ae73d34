/*
 * Runs a spelling drill for one review word: the word's letters appear as tappable tiles in an
 * AnimatedRandomLayout, and the learner taps them in order to build the word in spellText.
 * onCreateView calls initData, initViews and bindData in that order, because bindData needs both
 * the task map and the views. A correct tap appends the letter and removes its tile, while a wrong
 * tap plays a sound and animates the tile holding the expected letter. When the layout calls
 * onComplete, the host switches to STEP_LEARN_WORD. onDestroyView reports the counted seconds to
 * the host and stops audio and the timer.
 */
package cn.garvevel.phone.page.study_v4.word.review.today;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import session.UserSession;
import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.ui.randomLayout.AnimatedRandomLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.RandomResources;
import cn.garvevel.phone.util.SoundPlayer;
import cn.garvevel.phone.util.SpanUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 今日复习——单词练习页面
 */

public class StudyWordTodayExerciseFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private ImageView playerButton;

    private TextView spellText;
    private AnimatedRandomLayout letterLayout;
    private Button refreshButton;

    /**
     * The hosting activity, cast in initData. Every step switch, title, progress view and time
     * report goes through it, so the fragment only works inside StudyWordTodayMemory.
     */
    private StudyWordTodayMemory studyHost;
    /**
     * The word task nested in paramsMap under learningTasks. It stays null when there are no
     * arguments, and then bindData skips all setup.
     */
    private Map<String, Object> learningTask = null;
    private Map<String, Object> paramsMap = null;
    /**
     * One map per created tile, with the keys mTextView, backgroundId and letter. onLetterClicked
     * searches it to hint the expected letter and to restore each tile's original background.
     */
    private List<Map<String, Object>> letterViews = new ArrayList<>();
    /**
     * The word's characters in reversed order after trimming. createItemView indexes into it and
     * getCount returns its length.
     */
    private char[] letters;
    private Typeface typeface;

    // 学习时长(s)
    private int studyTime = 1;
    Handler timeHandler = new Handler();
    /**
     * Counts the seconds spent on screen. It is first posted one second after bindData, and each
     * run adds one and reschedules itself while the total is at most 600. Starting from 1, the run
     * that reaches 601 does not reschedule, so studyTime tops out at 601.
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
     * paramsMap is kept whole because onComplete passes it on to the next step, while learningTask
     * is only the nested word map.
     */
    private void initData() {
        studyHost = (StudyWordTodayMemory) activity;

        Bundle bundle = getArguments();
        if (bundle != null) {
            paramsMap = (Map<String, Object>) bundle.getSerializable("paramsMap");
            learningTask = (Map<String, Object>) paramsMap.get("learningTasks");
        }
    }

    private void initViews() {

        playerButton = (ImageView) rootView.findViewById(R.id.studyPlayer);

        spellText = (TextView) rootView.findViewById(R.id.studySpellContent);
        letterLayout = (AnimatedRandomLayout) rootView.findViewById(R.id.studyAnimatedRandomLayout);
        refreshButton = (Button) rootView.findViewById(R.id.studyToRefresh);

        typeface = SpanUtils.getTypeface(context);
        spellText.setTypeface(typeface);

        playerButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    /**
     * Builds the letter tiles. It returns early when there is no task or the word is empty;
     * otherwise it rebuilds letters, gives the layout a listener that creates one TextView per
     * letter, and starts the layout.
     */
    private void setupLetters() {
        if (learningTask == null) {
            return;
        }
        String wname = String.valueOf(learningTask.get("wname"));
        if (TextUtils2.isEmpty(wname)) {
            return;
        }

        // Cleared first because createItemView appends to letterViews, so entries from an earlier
        // build would otherwise stay in the list.
        letterViews.clear();

        StringBuffer buffer = new StringBuffer(wname);
        // Reverses the word, then trims it: for wname "cat", letters becomes ['t','a','c'], so
        // item index 0 shows t.
        letters = buffer.reverse().toString().trim().toCharArray();

        letterLayout.setGridSize(15, 15);
        letterLayout.setDefaultDruation(1000);
        letterLayout.setOnCreateItemViewListener(new AnimatedRandomLayout.OnCreateItemViewListener() {
            @Override
            public void onComplete() {
                // 做题结束
                studyHost.switchStep(StudyWordTodayMemory.STEP_LEARN_WORD, paramsMap);
            }

            @Override
            public View createItemView(final int index, View convertView) {

                // Each tile is an 80dp square with white bold text over a randomly chosen
                // background. The background id is saved so a hint can pick the matching animation
                // and the tile can be reset later.
                TextView textView = new TextView(context);
                final CharSequence letter = "" + letters[index];
                textView.setText(letter);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
                textView.setGravity(Gravity.CENTER);
                textView.getPaint().setFakeBoldText(true);
                textView.setTextColor(Color.parseColor("#ffffff"));

                final int size = StatusBarUtil.dp2px(context, 80f);
                textView.setWidth(size);
                textView.setHeight(size);

                int backgroundId = RandomResources.randomWordBackground();
                textView.setBackgroundResource(backgroundId);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView textView = (TextView) view;
                        onLetterClicked(textView);
                    }
                });
                textView.setTypeface(typeface);

                // Records the tile for onLetterClicked. Entries accumulate in creation order, so a
                // search finds the earliest-created tile with a given letter.
                Map<String, Object> views = new HashMap<>();
                views.put("mTextView", textView);
                views.put("backgroundId", backgroundId);
                views.put("letter", textView.getText().toString());
                letterViews.add(views);

                return textView;
            }

            @Override
            public int getCount() {
                return letters.length;
            }

        });
        letterLayout.start();

    }

    private void bindData() {
        if (learningTask != null) {
            studyHost.setTitleText("单词练习");
            studyHost.setStudyProgress(rootView);

            timeHandler.postDelayed(timeRunnable, 1000);

            playAudio();
            setupLetters();
        }
    }

    /**
     * Checks the tap by prefix: the current spelling plus the tapped letter must start wname. With
     * wname "cat" and spellText "c", tapping a gives "ca", which is a prefix, while tapping t
     * gives "ct", which is not.
     */
    private void onLetterClicked(final TextView textView) {
        final String spell = spellText.getText().toString();
        String wname = String.valueOf(learningTask.get("wname"));

        String text = spell + textView.getText();
        if (!wname.startsWith(text)) {

            SoundPlayer.play(1);

            // The expected next letter is the character of wname at the current spelling length:
            // with "c" typed in "cat", that is index 1, "a".
            int current_length = spellText.getText().toString().length();
            String correct_char = wname.substring(current_length, current_length + 1);

            for (Map<String, Object> views : letterViews) {
                String correct = views.get("letter") + "";
                if (correct_char.equals(correct)) {

                    TextView correctView = (TextView) views.get("mTextView");
                    int backgroundId = (int) views.get("backgroundId");

                    // Only the green, red and blue first-frame backgrounds are mapped to animated
                    // counterparts, and the resulting background is started as an
                    // AnimationDrawable.
                    if (backgroundId == R.mipmap.word_bg_green_01) {
                        correctView.setBackgroundResource(R.drawable.word_bg_green_anim);
                    } else if (backgroundId == R.mipmap.word_bg_red_01) {
                        correctView.setBackgroundResource(R.drawable.word_bg_red_anim);
                    } else if (backgroundId == R.mipmap.word_bg_blue_01) {
                        correctView.setBackgroundResource(R.drawable.word_bg_blue_anim);
                    }
                    ((AnimationDrawable) correctView.getBackground()).start();
                    break;
                }
            }

        } else {
            spellText.setText(text);
            // The tile is removed from the layout and disabled, so it cannot be tapped again.
            letterLayout.removeItemView(textView);
            textView.setEnabled(false);

            // Replays the word's audio after a correct tap, unless it is already playing.
            if (!AudioPlayer.getInstance().isPlaying()) {
                playAudio();
            }

            // Restores every tile's original random background, which stops any hint animation
            // left by an earlier wrong tap.
            for (Map<String, Object> views : letterViews) {
                TextView tv = (TextView) views.get("mTextView");
                int backgroundId = (int) views.get("backgroundId");
                tv.setBackgroundResource(backgroundId);
            }
        }
    }

    /**
     * Plays the word's recording. lessonId is stored as a double and becomes an integer chapter id
     * (12.0 gives "12"). Sound mode 0 picks usAudio0 and any other mode picks enAudio0. An empty
     * path from AudioPlayer shows a toast; otherwise the play button runs its animation until the
     * listener's onStop or onError sets it back to the static image.
     */
    private void playAudio() {

        if (learningTask != null) {

            String chapterId = "" + (int)(double) learningTask.get("lessonId");

            // 播放音频文件
            String fileName;
            if (UserSession.getInstance().getSoundMode() == 0) {
                fileName = learningTask.get("usAudio0") + "";
            } else {
                fileName = learningTask.get("enAudio0") + "";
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.studyPlayer:
                playAudio();
                break;

            // 刷新
            case R.id.studyToRefresh:
                // Refresh is ignored on rapid repeat taps; otherwise it clears the tile records,
                // restarts the layout and empties the spelling.
                if (FastClickGuard.isFastClick()) {
                    return;
                }

                letterViews.clear();
                letterLayout.start();
                spellText.setText("");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_word_today_memory_exer_v4, null);
        initData();
        initViews();
        bindData();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Adds this screen's seconds to the host's total before the timer is cancelled. Audio is
        // stopped so it does not keep playing after the view is gone.
        studyHost.addTotalTime(studyTime);

        AudioPlayer.getInstance().stop();

        if (timeHandler != null) {
            timeHandler.removeCallbacks(timeRunnable);
        }
        super.onDestroyView();
    }

    /**
     * Moves straight to STEP_FULL_ABILITY with the current paramsMap and records no result.
     */
    public void markNever() {
        studyHost.switchStep(StudyWordTodayMemory.STEP_FULL_ABILITY, paramsMap);
    }
}
