/*
 * Shows one phrase from the current learning task as a fill-in exercise: its translation is
 * displayed, its audio is played, and each space-separated word is split into three pieces, with
 * the middle piece turned into an EditText sized to it and the outer pieces shown as plain labels.
 * The input boxes are kept in phrase order in inputBoxes, which the focus-advance logic, the
 * backspace logic and the answer check all walk by index. A handler ticks elapsedSeconds once per
 * second while the view exists. Submitting rebuilds the answer string, saves a report through the
 * host activity and switches it to the translate step, and tearing down the view adds the elapsed
 * seconds to the host's totals.
 */
package cn.garvevel.phone.page.study_v4.phrase.review.today;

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
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.SpanUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.google.android.flexbox.FlexboxLayout;
import com.safekeyboard.SafeKeyboard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 短语拼写输入页面
 */
public class StudyPhraseTodaySpellInputFragment extends BaseFragment implements View.OnClickListener {
    public static final String spellSelectKey = "spellSelectStr";
    /**
     * Task map taken from paramsMap under "learningTasks"; it supplies the translation, pname,
     * enAudio, lessonId and audioCode read below. It stays null when the fragment has no
     * arguments, and then showContent draws nothing.
     */
    private Map<String, Object> learningTask = null;
    private View rootView;
    private ImageView playButton;//播放按钮
    private TextView translationView;//释义内容
    private FlexboxLayout wordsLayout;
    private Button okButton;
    /**
     * Host activity, cast in initArguments; the fragment relies on it for the toolbar title, the
     * progress view, durations, report saving and step switching.
     */
    private StudyPhraseTodayMemory memory;

    /**
     * Custom keyboard built in initKeyboard; every input box is registered with it, and its key
     * listener drives submitting and moving back to the previous box.
     */
    private SafeKeyboard keyboard;
    private Typeface typeface;
    /**
     * One box per word whose middle piece is not blank, in the order they appear in the phrase;
     * focus moves and answer matching both follow this index order.
     */
    private List<EditText> inputBoxes = new ArrayList<EditText>();

    /**
     * Arguments map handed on to the next step; the only key this fragment writes into it is
     * isFirstSpell.
     */
    private Map<String, Object> paramsMap = null;

    //计时   从 1 计时
    private int elapsedSeconds = 1;

    /**
     * The same instance both posts and cancels timerTask, so onDestroyView can stop the ticks.
     */
    Handler handler = new Handler();

    private void initArguments() {

        //获取当前数据
        memory = (StudyPhraseTodayMemory) activity;

        // isFirstSpell starts at 0 here and is raised to 1 only by a wrong answer in submitAnswer.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            paramsMap = (Map<String, Object>) bundle.getSerializable("paramsMap");
            learningTask = (Map<String, Object>) paramsMap.get("learningTasks");
            paramsMap.put("isFirstSpell", 0);
        }
    }

    /**
     * Needs wordsLayout, so it must run after initViews; it must also run before showContent,
     * because building the inputs registers them with this keyboard.
     */
    private void initKeyboard() {
        View otherView = rootView.findViewById(R.id.main_root);
        LinearLayout keyboardPlace = (LinearLayout) rootView
                .findViewById(R.id.keyboardPlace);
        keyboard = new SafeKeyboard(context, keyboardPlace,
                R.layout.keyboard_containor, R.id.safeKeyboardLetter, otherView,
                wordsLayout);

    }

    private void initViews() {
        //播放
        playButton = (ImageView) rootView.findViewById(R.id.studyPlayer);
        //内容
        translationView = (TextView) rootView.findViewById(R.id.translation);
        wordsLayout = (FlexboxLayout) rootView.findViewById(R.id.mFlexboxLayout);
        //确定
        okButton = (Button) rootView.findViewById(R.id.subOk);

        //播放
        playButton.setOnClickListener(this);
        //确定
        okButton.setOnClickListener(this);

        //拼写输入框
        typeface = SpanUtils.getTypeface(context);
    }

    /**
     * Hides any open keyboard first, then registers each box, gives the first one focus and the
     * keyboard, and binds the key listener. With no boxes at all, no keyboard is shown and no
     * listener is bound.
     */
    private void focusFirstInput() {
        hideKeyboard();
        if (inputBoxes != null && inputBoxes.size() > 0) {
            for (int i = 0; i < inputBoxes.size(); i++) {
                keyboard.registerEditText(inputBoxes.get(i));
            }
            inputBoxes.get(0).setFocusable(true);
            inputBoxes.get(0).setFocusableInTouchMode(true);
            inputBoxes.get(0).requestFocus();
            keyboard.showKeyboard(inputBoxes.get(0));
            bindKeyboardListener();
        }
    }

    private void showContent() {
        // Without a task nothing is drawn and the timer never starts.
        if (learningTask == null) return;
        memory.setToolbarTitle("测评考核");
        translationView.setText("" + learningTask.get("translation"));
        // After the progress view is set, the one-second timer starts, the phrase audio plays and
        // the inputs are built, which also opens the keyboard.
        memory.setExamProgress(rootView);

        //计时
        handler.postDelayed(timerTask, 1000);
        //播放音频
        playAudio(learningTask);
        //拼写英文
        buildPhraseInputs();

    }

    /**
     * 拼写英文
     */
    private void buildPhraseInputs() {
        // The trimmed phrase is split on single spaces, so two spaces in a row give an empty
        // entry; each entry is handled on its own.
        String englishWord = String.valueOf(learningTask.get("pname"));
        englishWord = englishWord.trim();
        final String[] keyWordStrArray = englishWord.split(" ");
        // Clearing both the layout and inputBoxes keeps them in step if the inputs are built
        // again.
        wordsLayout.removeAllViews();
        inputBoxes.clear();
        if (keyWordStrArray != null && keyWordStrArray.length > 0) {
            for (int i = 0; i < keyWordStrArray.length; i++) {
                List<String> englishSplits = TextUtils2.splitPunctuation(keyWordStrArray[i]);
                // Only a three-piece split produces views; a word that splits any other way is
                // left out of the display entirely.
                if (englishSplits.size() == 3) {

                    //输入框的间隔
                    FlexboxLayout.LayoutParams param = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // One params object is shared by every view of this word; margins are raw
                    // pixels, while the padding below is converted from dp.
                    param.rightMargin = 10;
                    param.leftMargin = 0;
                    param.topMargin = 10;
                    param.bottomMargin = 0;

                    //文字的内间距
                    int paddingV = StatusBarUtil.dp2px(context, 2.0F);
                    int paddingH = StatusBarUtil.dp2px(context, 2.0F);

                    {
                        //第一个部分
                        String prefixStr = englishSplits.get(0);
                        // A blank prefix piece is skipped, so a word with nothing before its
                        // hidden part shows only the box.
                        if (!TextUtils2.isBlank(prefixStr)) {
                            TextView prefixTextView = new TextView(context);
                            prefixTextView.setText(prefixStr);
                            prefixTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            prefixTextView.setGravity(Gravity.LEFT);
                            prefixTextView.setTextColor(Color.parseColor("#6A6A6A"));
                            prefixTextView.setPadding(paddingH, paddingV * 3, paddingH, paddingV);
                            prefixTextView.setLayoutParams(param);
                            wordsLayout.addView(prefixTextView);
                        }
                    }
                    {
                        // Length of the hidden piece; the watcher and the length filter both
                        // capture it, which is why it is final.
                        final int inputLength;
                        //缺失的单词部分
                        {
                            //第二个部分（缺失的）
                            String emptyStr = englishSplits.get(1);
                            if (!TextUtils2.isBlank(emptyStr)) {
                                inputLength = emptyStr.length();
                                final EditText inputText = new EditText(context);
                                inputText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                inputText.setGravity(Gravity.LEFT);
                                inputText.setTextColor(Color.parseColor("#6A6A6A"));
                                inputText.setPadding(paddingH, paddingV, paddingH, paddingV);
                                // The minimum width grows with the hidden piece, e.g. four
                                // characters give at least 40 dp (4 × 10) and a length limit of 4.
                                int minWidth = StatusBarUtil.dp2px(context, inputLength * 10);
                                inputText.setMinWidth(minWidth);
                                inputText.setLayoutParams(param);
                                inputText.setBackgroundResource(R.drawable.bg_edittext_line);
                                inputText.setEnabled(true);
                                //禁止长按事件
                                inputText.setLongClickable(false);
                                // Long press and text selection are both turned off for the box.
                                inputText.setTextIsSelectable(false);
                                // Typed characters are limited to the listed letters, digits,
                                // space and punctuation; the key listener rejects any other
                                // character.
                                inputText.setKeyListener(new NumberKeyListener() {
                                    @Override
                                    @NonNull
                                    protected char[] getAcceptedChars() {
                                        final String NUMBER_CHARS = "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM0123456789 !@#$%^&*()'\"=_:;?~|·+-\\/[]{},.<>€￡￥…℃";
                                        return NUMBER_CHARS.toCharArray();
                                    }

                                    @Override
                                    public int getInputType() {
                                        // Plain text with suggestions turned off.
                                        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                                    }
                                });
                                inputText.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence charSequence, int i,
                                                                  int i1, int i2) {
                                    }

                                    @Override
                                    public void onTextChanged(CharSequence charSequence, int i,
                                                              int i1, int i2) {
                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {
                                        // The length filter caps the text at inputLength, so this
                                        // fires once the box is full; focus then moves to the box
                                        // after this one, and the last box keeps focus.
                                        if (editable.length() >= inputLength) {
                                            for (int j = 0; j < inputBoxes.size(); j++) {
                                                if (inputBoxes.get(j) == inputText) {
                                                    int nextIndex = j + 1;
                                                    if (nextIndex < inputBoxes.size()) {
                                                        inputBoxes.get(nextIndex).requestFocus();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
                                // Capping at the hidden piece's length means no answer can be
                                // longer than the expected text.
                                inputText.setFilters(new InputFilter[]{
                                        new InputFilter.LengthFilter(inputLength)
                                });
                                inputText.setTypeface(typeface);
                                wordsLayout.addView(inputText);
                                // Boxes are added in creation order, which is the same order
                                // submitAnswer walks the words.
                                inputBoxes.add(inputText);
                            }
                        }
                    }
                    {
                        //第三个部分
                        String suffixStr = englishSplits.get(2);
                        if (!TextUtils2.isBlank(suffixStr)) {
                            TextView suffixTextView = new TextView(context);
                            suffixTextView.setText(suffixStr);
                            suffixTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            suffixTextView.setGravity(Gravity.LEFT);
                            suffixTextView.setTextColor(Color.parseColor("#6A6A6A"));
                            suffixTextView.setPadding(paddingH, paddingV * 3, paddingH, paddingV);
                            suffixTextView.setLayoutParams(param);
                            wordsLayout.addView(suffixTextView);
                        }
                    }
                }
            }

            //拼写单词输入
            focusFirstInput();
        }
    }

    /**
     * 监听键盘动作
     */
    private void bindKeyboardListener() {
        // Bound only from focusFirstInput, which runs after the keyboard has been built.
        if (keyboard != null) {
            keyboard.setKeyActionListener(new SafeKeyboard.KeyActionListener() {
                @Override
                public void onKey(int primaryCode,
                                        int[] keyCodes, EditText mCurrentEditText) {
                    // Key code -4 submits the answer, the same as the OK button.
                    if (primaryCode == -4) {
                        submitAnswer();
                    } else if (primaryCode == -5 || primaryCode == -35) {
                        // -5 and -35 are handled alike: pressed in an empty box, they move focus
                        // to the previous box, and in the first box focus stays there. Nothing is
                        // done here when the box still has text.
                        String currentStr = mCurrentEditText.getText().toString();
                        if (currentStr.length() <= 0) {
                            for (int i = 0; i < inputBoxes.size(); i++) {
                                if (inputBoxes.get(i) == mCurrentEditText) {
                                    int preIndex = i - 1;
                                    if (preIndex >= 0) {
                                        inputBoxes.get(preIndex).requestFocus();
                                    } else {
                                        inputBoxes.get(0).requestFocus();
                                    }
                                    // Stops the search once the current box has been found.
                                    return;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 播放音频（英文）
     *
     * @param dataMap 要播放的短语数据
     */
    private void playAudio(Map<String, Object> dataMap) {
        // Concatenating with "" turns a missing value into the text "null", so the blank check
        // also catches a missing audio entry.
        String enAudioName = "" + dataMap.get("enAudio");
        if (!TextUtils2.isBlank(enAudioName)) {
            //获取音频路径
            String lessonPath = "" + ((Double) dataMap.get("lessonId")).intValue();
            String enAudioPath = AudioPlayer.getInstance().getAudioPath(lessonPath, 3, enAudioName);
            // A blank returned path is treated as a missing file: a toast is shown and nothing
            // plays.
            if (TextUtils2.isBlank(enAudioPath)) {
                ToastUtils.showShortToast(context, "音频文件不存在!");
                return;
            }
            //播放英文音频
            String audioCode = "" + dataMap.get("audioCode");
            String audioSpeed = UserSession.getInstance().getListenSpeed();
            // A blank saved speed plays at 1.0; otherwise the text is parsed, e.g. "1.5" gives
            // 1.5f.
            float speed = TextUtils2.isBlank(audioSpeed) ? 1F : Float.parseFloat(audioSpeed);
            AudioPlayer.getInstance().play(enAudioPath, enAudioName, audioCode, speed);
            // The listener is set on the shared player right after play; on error or stop it
            // restores the static play icon.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    playButton.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    playButton.setImageResource(R.mipmap.playbtn_02);
                }
            });

            // Switches the button to the animated drawable and starts it; the listener above swaps
            // it back.
            playButton.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable animationDrawable = (AnimationDrawable) playButton
                    .getDrawable();
            animationDrawable.start();
        }
    }

    // 单词是否会生成输入框（与创建输入框时的判断一致）
    private boolean hasInputBox(String keyWord) {
        // Returns false exactly for the words buildPhraseInputs gave no box, e.g. a word whose
        // middle piece is blank.
        List<String> parts = TextUtils2.splitPunctuation(keyWord);
        return parts.size() == 3 && !TextUtils2.isBlank(parts.get(1));
    }

    /**
     * 提交、判断拼写答案对错
     */
    private void submitAnswer() {
        // Splits pname the same way buildPhraseInputs did, so the words line up with the boxes.
        String englishStr = "" + learningTask.get("pname");
        englishStr = englishStr.trim();
        final String[] keyWordStrArray = englishStr.split(" ");
        //对错状态
        boolean isPass = true;
        //生成最后单词字符串
        String answerStr = "";
        // w indexes words while i indexes boxes; words without a box are skipped, so the i-th box
        // is matched with its own word.
        int w = 0;
        for (int i = 0; i < inputBoxes.size(); i++) {
            final EditText inputA = inputBoxes.get(i);
            String answer = inputA.getText().toString().trim();
            // A blank box stops the submit: focus goes to it and every box is re-enabled, undoing
            // the disabling of earlier boxes in this pass.
            if (TextUtils2.isBlank(answer)) {
                ToastUtils.showShortToast(context, "请认真默写完整短语！");
                inputA.setFocusable(true);
                inputA.setFocusableInTouchMode(true);
                inputA.requestFocus();
                for (EditText editText : inputBoxes) {
                    editText.setEnabled(true);
                }
                return;
            } else {
                // Each filled box is disabled as it is checked, so it can't be edited while the
                // submit finishes.
                inputA.setEnabled(false);
            }
            //判断对错
            while (!hasInputBox(keyWordStrArray[w])) {
                w++;
            }
            String keyWord = keyWordStrArray[w++].trim();
            List<String> englishSplits = TextUtils2.splitPunctuation(keyWord);
            // A wrong answer records the word with the typed text in place of the hidden piece,
            // e.g. pieces "(", "go", ")" with answer "went" give "(went)"; a right answer records
            // the word as written.
            if (!answer.equals(englishSplits.get(1))) {
                answerStr += englishSplits.get(0) + answer + englishSplits.get(2) + " ";
                isPass = false;
            } else {
                answerStr += keyWord + " ";
            }
        }
        // Drops the trailing space left after the last word.
        answerStr = answerStr.trim();

        //保存学习报告
        String duration = "" + (memory.memoryDuration + elapsedSeconds);
        if (isPass) { //做对了
            // Result "1" only when every box matched; any wrong box leads to "0" below.
            memory.saveTaskReport(learningTask, null, "1", answerStr, duration, null, null);
        } else { //做错了
            memory.saveTaskReport(learningTask, null, "0", answerStr, duration, null, null);
            // Marks the phrase as misspelled in the map handed to the translate step.
            paramsMap.put("isFirstSpell", 1);
        }
        //切换到下一步
        memory.switchStep(StudyPhraseTodayMemory.STEP_TRANSLATE, paramsMap);
    }

    @Override
    public void onClick(View view) {
        // Play repeats the task audio; OK runs the same check as the keyboard's submit key.
        switch (view.getId()) {
            case R.id.studyPlayer:
                playAudio(learningTask);
                break;
            case R.id.subOk:
                submitAnswer();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The steps must run in this order: the arguments supply the task, the views supply the
        // layout the keyboard needs, and showContent builds inputs that are registered with that
        // keyboard.
        rootView = inflater.inflate(R.layout.study_phrase_today_memory_spell_input_v4, null);
        initArguments();
        initViews();
        initKeyboard();
        showContent();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        //记忆用时
        memory.addStudyDuration(elapsedSeconds);
        // The same seconds go into both the study and the memory totals; the audio is stopped and
        // pending ticks are removed so the timer does not outlive the view.
        memory.addMemoryDuration(elapsedSeconds);
        AudioPlayer.getInstance().stop();
        if (handler != null) {
            handler.removeCallbacks(timerTask);
        }
        super.onDestroyView();
    }

    public void hideKeyboard() {
        if (keyboard != null) {
            // The keyboard is hidden only when it reports being shown.
            boolean isCustomKeyboardVisible = keyboard.isKeyboardShown(false);
            if (isCustomKeyboardVisible) {
                keyboard.hideKeyboard();
            }
        }
    }

    /**
     * Adds one second per tick and reposts itself until the count passes 600; since counting
     * starts at 1, it stops at 601.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            //计时加1秒
            elapsedSeconds++;
            //重复
            if (elapsedSeconds <= 600) {
                //循环计时
                handler.postDelayed(timerTask, 1000);
            } else {
                handler.removeCallbacks(timerTask);

            }
        }
    };
}
