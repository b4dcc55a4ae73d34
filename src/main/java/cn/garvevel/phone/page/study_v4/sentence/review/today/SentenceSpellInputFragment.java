/*
 * Builds a sentence dictation screen: the sentence stored as sname is split into tokens, and each
 * token that splitPunctuation breaks into three parts becomes a fixed label, a length-limited
 * blank and another fixed label inside a FlexboxLayout. The host activity is either the sentence
 * test or today's review, chosen once in initArguments, and every later host call branches on
 * testMemory. onCreateView runs its steps in order: arguments, views, keyboard, then loadSentence,
 * which starts a one-second tick, plays the audio and builds the blanks. Submitting walks the
 * tokens in the same order, compares each blank with its expected word, saves "1" or "0" with the
 * rebuilt sentence, and asks the host for the next step.
 */
package cn.garvevel.phone.page.study_v4.sentence.review.today;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import session.UserSession;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.page.study_v4.sentence.test.card.StudySentenceTestMemory;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.SpanUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.google.android.flexbox.FlexboxLayout;
import com.safekeyboard.SafeKeyboard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 今日记忆 -> 句子 -> 拼写输入
 */
public class SentenceSpellInputFragment extends BaseFragment implements View.OnClickListener {

    public static final String SPELL_SELECT_KEY = "spellSelectStr";

    /**
     * The "learningTasks" entry of paramsMap; it supplies sname, translation, enAudio, lessonId
     * and audioCode, and is handed back to the host unchanged when saving.
     */
    private Map<String, Object> sentenceData = null;
    /**
     * Taken from the arguments; this fragment writes isFirstSpell into it and passes the same map
     * to the host's next step.
     */
    private Map<String, Object> paramsMap = null;

    private View rootView;
    private ImageView playButton;
    private FlexboxLayout flexboxLayout;
    private Button submitButton;
    private SafeKeyboard keyboard;
    private Typeface typeface;
    private TextView translationView;  //汉义

    /**
     * Exactly one of studyMemory and testMemory is set by initArguments, depending on the
     * activity's type.
     */
    private StudySentenceTodayMemory studyMemory; // 引用父容器接口
    private StudySentenceTestMemory testMemory; // the host instead when the sentence test opens it

    /**
     * Blanks in on-screen order; submitSpelling takes them by a running index, so this order must
     * match the token order of sname.
     */
    private List<EditText> editTexts = new ArrayList<>();

    /**
     * Starts at 1 and grows by one per tick, so after 10 ticks it reads 11; ticking stops once it
     * passes 600.
     */
    private int elapsedSeconds = 1; //学习时长(秒)

    /**
     * Reads paramsMap and resets isFirstSpell to 0 on every opening, so only a wrong submission
     * during this showing leaves it at 1.
     */
    private void initArguments() {

        // The host is the today review or the sentence test.
        if (activity instanceof StudySentenceTestMemory) testMemory = (StudySentenceTestMemory) activity; else
        studyMemory= (StudySentenceTodayMemory) activity;

        Bundle args = getArguments();
        if(args != null) {
            paramsMap = (Map<String,Object>)args.getSerializable("paramsMap");
            sentenceData = (Map<String,Object>)paramsMap.get("learningTasks");

            paramsMap.put("isFirstSpell", 0); //重置初拼状态
        }
    }

    /**
     * Must run after initViews, because flexboxLayout is handed to SafeKeyboard; the keyboard's
     * layout is placed into keyboardPlace.
     */
    private void initKeyboard() {
        View mRootView = rootView.findViewById(R.id.main_root);
        LinearLayout keyboardPlace = (LinearLayout) rootView.findViewById(R.id.keyboardPlace);
        keyboard = new SafeKeyboard(context,
                keyboardPlace,
                R.layout.keyboard_containor,
                R.id.safeKeyboardLetter,
                mRootView,
                flexboxLayout);
    }

    private void initViews() {

        playButton = (ImageView) rootView.findViewById(R.id.studyPlayer);
        translationView = (TextView) rootView.findViewById(R.id.translation);
        flexboxLayout = (FlexboxLayout) rootView.findViewById(R.id.mFlexboxLayout);
        submitButton = (Button) rootView.findViewById(R.id.subOk);

        playButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        typeface = SpanUtils.getTypeface(context);
    }

    /**
     * Hides any open keyboard, registers every blank, focuses and opens the keyboard on the first
     * one, then attaches the key listener. With no blanks nothing is registered and no listener is
     * set, leaving the submit button as the only way to finish.
     */
    private void setupInput() {
        hideKeyboard();
        if (editTexts != null && editTexts.size() > 0) {
            for (int k = 0; k < editTexts.size(); k++) {
                keyboard.registerEditText(editTexts.get(k));
            }
            editTexts.get(0).setFocusable(true);
            editTexts.get(0).setFocusableInTouchMode(true);
            editTexts.get(0).requestFocus();

            keyboard.showKeyboard(editTexts.get(0));

            setupKeyboardListener();
        }
    }

    /**
     * Does nothing when sentenceData is null, in which case the tick is never started and no views
     * are built.
     */
    private void loadSentence() {
        if (sentenceData != null) {
            if (testMemory != null) testMemory.setToolbarTitle("测评考核"); else
            studyMemory.setTitleText("测评考核");

            // The text size is derived from the length of sname, while the text shown is the
            // translation.
            TextUtil.adjustTextSize("" + sentenceData.get("sname"), translationView);
            translationView.setText("" + sentenceData.get("translation"));

            handler.postDelayed(tickRunnable, 1000);

            playAudio(sentenceData);

            // 考试进度
            if (testMemory != null) testMemory.setExamProgress(rootView); else
            studyMemory.setExamProgress(rootView);

            buildSpellViews();
        }
    }

    /**
     * A token contributes views only when splitPunctuation returns exactly three parts: part 0 and
     * part 2 become grey labels, and a non-empty part 1 becomes a blank. Rebuilding clears both
     * the views and editTexts so they stay in step.
     */
    private void buildSpellViews() {

        String sname = String.valueOf(sentenceData.get("sname"));
        // Splitting on a single space means repeated spaces give empty tokens; submitSpelling
        // splits sname the same way so that its walk lines up with these blanks.
        String[] spellSentence = sname.trim().split(" ");
        flexboxLayout.removeAllViews();
        editTexts.clear();

        if (spellSentence != null && spellSentence.length > 0) {

            for (int i = 0; i < spellSentence.length; i++) {

                List<String> words = TextUtils2.splitPunctuation(spellSentence[i]);
                if (words.size() == 3) {
                    // One LayoutParams object is shared by all views of this token.
                    FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(
                            FlexboxLayout.LayoutParams.WRAP_CONTENT,
                            FlexboxLayout.LayoutParams.WRAP_CONTENT);
                    lp.rightMargin = 10;
                    lp.leftMargin = 0;
                    lp.topMargin = 10;
                    lp.bottomMargin = 0;
                    int verticalPadding = StatusBarUtil.dp2px(context, 2);
                    int horizontalPadding = StatusBarUtil.dp2px(context, 2);

                    String txt = words.get(0);
                    if (!TextUtils2.isEmpty(txt)) {
                        TextView tx = new TextView(context);
                        tx.setText(txt);
                        tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        tx.setGravity(Gravity.LEFT);
                        tx.setTextColor(Color.parseColor("#6A6A6A"));
                        tx.setPadding(horizontalPadding, verticalPadding * 3, horizontalPadding, verticalPadding);
                        tx.setLayoutParams(lp);

                        flexboxLayout.addView(tx);
                    }

                    txt = words.get(1);
                    if (!TextUtils2.isEmpty(txt)) {
                        // The expected word's length sets both the cap and the minimum width: for
                        // a five-letter word the blank takes at most 5 characters and is at least
                        // 50 sp wide.
                        final int length = txt.length();
                        final EditText editText = new EditText(context);
                        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        editText.setGravity(Gravity.LEFT);
                        editText.setTextColor(Color.parseColor("#6A6A6A"));
                        editText.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                        editText.setMinWidth(StatusBarUtil.sp2px(context, length * 10));
                        editText.setLayoutParams(lp);
                        editText.setBackgroundResource(R.drawable.bg_edittext_line);

                        editText.setEnabled(true);

                        editText.setLongClickable(false);
                        editText.setTextIsSelectable(false);
                        // Restricts accepted characters to the given array and reports plain text
                        // input without suggestions.
                        editText.setKeyListener(new NumberKeyListener() {

                            @Override
                            @NonNull
                            protected char[] getAcceptedChars() {
                                char[] numberChars = "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM0123456789 !@#$%^&*()'\"=_:;?~|·+-\\/[]{},.<>€￡￥…℃".toCharArray();
                                return numberChars;
                            }

                            @Override
                            public int getInputType() {
                                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                            }
                        });

                        editText.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void afterTextChanged(Editable editable) {
                                // The LengthFilter caps input at length, so this fires when the
                                // blank is full and moves focus to the next blank; the last blank
                                // keeps focus.
                                if (editable.length() >= length) {
                                    for (int i2 = 0; i2 < editTexts.size(); i2++) {
                                        if (editTexts.get(i2) == editText) {
                                            int nextIndex = i2 + 1;
                                            if (nextIndex < editTexts.size()) {
                                                editTexts.get(nextIndex).requestFocus();
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void beforeTextChanged(CharSequence arg0, int arg1,
                                                          int arg2, int arg3) {
                            }

                            @Override
                            public void onTextChanged(CharSequence arg0, int arg1,
                                                      int arg2, int arg3) {
                            }
                        });

                        // Setting the filter array replaces any existing filters, making length a
                        // hard limit on typed input.
                        InputFilter[] filter = new InputFilter[1];
                        filter[0] = new InputFilter.LengthFilter(length);
                        editText.setFilters(filter);

                        editText.setTypeface(typeface);

                        flexboxLayout.addView(editText);
                        editTexts.add(editText);
                    }

                    txt = words.get(2);
                    if (!TextUtils2.isEmpty(txt)) {
                        TextView tx = new TextView(context);
                        tx.setText(txt);
                        tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        tx.setGravity(Gravity.LEFT);
                        tx.setTextColor(Color.parseColor("#6A6A6A"));
                        tx.setPadding(horizontalPadding, verticalPadding * 3, horizontalPadding, verticalPadding);
                        tx.setLayoutParams(lp);

                        flexboxLayout.addView(tx);

                    }
                }
            }
            setupInput();
        }
    }

    /**
     * Key code -4 submits the answer. For -5 or -35, when the current blank is empty, focus moves
     * back one blank, or stays on the first blank if already there. Other codes are left to
     * SafeKeyboard.
     */
    private void setupKeyboardListener() {
        if (keyboard != null) {
            keyboard.setKeyActionListener(new SafeKeyboard.KeyActionListener() {

                @Override
                public void onKey(int primaryCode, int[] keyCodes, EditText mCurrentEditText) {
                    if (primaryCode == -4) {

                        submitSpelling();
                    } else if (primaryCode == -5 || primaryCode == -35) {
                        // 当前输入框为空时删除键把焦点移回上一个输入框
                        if (mCurrentEditText.getText().toString().length() <= 0) {
                            for (int i2 = 0; i2 < editTexts.size(); i2++) {
                                if (editTexts.get(i2) == mCurrentEditText) {
                                    int nextIndex = i2 - 1;
                                    if (nextIndex >= 0) {
                                        editTexts.get(nextIndex).requestFocus();
                                        break;
                                    } else {
                                        editTexts.get(0).requestFocus();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Created without an explicit looper, so it posts to the looper of the thread that constructs
     * this fragment.
     */
    Handler handler = new Handler();

    /**
     * Reschedules itself every second until elapsedSeconds exceeds 600, so the counter stops at
     * 601.
     */
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            if (elapsedSeconds <= 600) {
                handler.postDelayed(tickRunnable, 1000);
            } else {
                handler.removeCallbacks(tickRunnable);
            }
        }
    };

    /**
     * Builds the audio path from the lesson number and enAudio; an empty path shows a toast and
     * returns before playing or animating the button. The playback speed comes from the user
     * session and falls back to 1.0 when empty.
     */
    private void playAudio(Map<String, Object> data) {

        String audioVal = "" + data.get("enAudio");
        if (!TextUtils2.isEmpty(audioVal)) {
            // The lesson id is read as a Double and truncated for the path, so 12.0 becomes "12".
            Double lessonId = (Double) data.get("lessonId");
            String lesson = "" + lessonId.intValue();

            String rdmPath = AudioPlayer.getInstance().getAudioPath(lesson, 1, audioVal);

            if (TextUtils2.isEmpty(rdmPath)) {
                ToastUtils.showShortToast(context, "音频文件不存在!");
                return;
            }

            String startTime = "" + data.get("audioCode");
            String speed = UserSession.getInstance().getListenSpeed();
            float speedFloat = 1.0f;
            if (!TextUtils2.isEmpty(speed)) {
                speedFloat = Float.parseFloat(speed);
            }
            AudioPlayer.getInstance().play(rdmPath, audioVal, startTime, speedFloat);
            // The listener restores the static play icon when playback stops or fails, ending the
            // animation started below.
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

            playButton.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable animDraw = (AnimationDrawable) playButton.getDrawable();
            animDraw.start();
        }
    }

    /**
     * Walks the tokens of sname again, taking the next blank only for tokens that produced one. An
     * empty blank shows a toast, refocuses that blank, re-enables all blanks and returns without
     * saving. Filled blanks are disabled and compared exactly, case included, with part 1 of their
     * token.
     */
    private void submitSpelling() {

        String SENTENCE = "" + sentenceData.get("sname");
        String[] trimText = SENTENCE.trim().split(" ");

        String sname = "";
        boolean right = true;
        int k = 0;
        for (int t = 0; t < trimText.length; t++) {
            // Tokens that got no blank in buildSpellViews are kept as they are.
            List<String> parts = TextUtils2.splitPunctuation(trimText[t]);
            if (parts.size() != 3 || TextUtils2.isEmpty(parts.get(1))) {
                if (!TextUtils2.isEmpty(trimText[t].trim())) {
                    sname += trimText[t].trim() + " ";
                }
                continue;
            }
            EditText editText = editTexts.get(k++);
            String txt = editText.getText().toString().trim();
            if (TextUtils2.isEmpty(txt)) {
                ToastUtils.showShortToast(context, "请认真默写完整句子！");
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                for (EditText e : editTexts) {
                    e.setEnabled(true);
                }
                return;
            } else {
                editText.setEnabled(false);
                String tempTxt = trimText[t].trim();
                List<String> it = TextUtils2.splitPunctuation(tempTxt);
                if (!txt.equals(it.get(1))) {
                    // A wrong word is stored between the token's prefix and suffix: expected
                    // "world." typed as "word" gives "word." in sname and marks the answer wrong.
                    sname += it.get(0) + txt + it.get(2) + " ";
                    right = false;
                } else {
                    sname += tempTxt + " ";
                }
            }
        }
        sname = sname.trim();

        // The host's stored duration plus this screen's seconds, as a string: 120 and 15 give
        // "135".
        String learnTime = "" + ((testMemory != null ? testMemory.testDuration : studyMemory.memoryDurationSeconds) + elapsedSeconds);

        if (right) {
            //上传数据
            if (testMemory != null) testMemory.saveTaskResult(sentenceData, null, "1", sname, learnTime); else
            studyMemory.saveTaskResult(sentenceData, null, "1", sname, learnTime);

        } else {
            //上传数据
            if (testMemory != null) testMemory.saveTaskResult(sentenceData, null, "0", sname, learnTime); else
            studyMemory.saveTaskResult(sentenceData, null, "0", sname, learnTime);

            // Only a wrong answer flags isFirstSpell in the map passed to the next step.
            paramsMap.put("isFirstSpell", 1);
        }

        // 进入下一轮考试阶段
        if (testMemory != null) testMemory.switchStep(StudySentenceTestMemory.STEP_REVIEW, paramsMap); else
        studyMemory.showStage(StudySentenceTodayMemory.STAGE_MEMORY_STEP, paramsMap);
    }

    /**
     * The steps run in a fixed order: the host and data first, then views, then the keyboard that
     * needs flexboxLayout, then loadSentence, which needs all of them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params come from the fragment container
        // when it is attached.
        rootView = inflater.inflate(R.layout.study_sentence_today_memory_spell_input_v4, null);

        initArguments();

        initViews();

        initKeyboard();

        loadSentence();

        return rootView;

    }

    /**
     * Adds this screen's seconds to the host totals, stops the audio and removes the pending tick
     * so it no longer runs after the view is gone.
     */
    @Override
    public void onDestroyView() {
        if (testMemory != null) {
            testMemory.addLearnTime(elapsedSeconds);
            testMemory.addTestTime(elapsedSeconds);
        } else {
        studyMemory.addStudyTime(elapsedSeconds);
        studyMemory.addMemoryDuration(elapsedSeconds);
        }
        AudioPlayer.getInstance().stop();

        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
        }

        super.onDestroyView();
    }

    /**
     * Hides the keyboard only when SafeKeyboard reports it shown.
     */
    public void hideKeyboard() {
        if (keyboard != null && keyboard.isKeyboardShown(false)) {
            keyboard.hideKeyboard();
        }
    }

    /**
     * The play button replays the sentence audio; the submit button does the same as key code -4.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.studyPlayer: // 播放按钮
                playAudio(sentenceData);
                break;
            case R.id.subOk:
                submitSpelling();
                break;
        }
    }
}
