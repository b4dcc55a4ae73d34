/*
 * Runs a sentence dictation exercise: it shows a sentence's translation, plays its English audio,
 * and turns each space-separated word into an optional fixed left label, an input box sized for
 * the word's middle part, and an optional fixed right label. The learner types on a SafeKeyboard,
 * and focus moves forward when a box is full and back when deleting from an empty box. checkAnswer
 * compares every box with its word, saves the result through the host StudySentenceMemory, and
 * posts it to updateForRight or updateForWrong. On a "0" reply the host switches to STAGE_TEST
 * with the shared paramsMap. onCreateView must create the keyboard before loadContent, because
 * buildWordInputs registers the new boxes with it, and a one-second timer counts study time that
 * onDestroyView hands back to the host.
 */
package cn.garvevel.phone.page.study_v4.sentence.plan.card;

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

import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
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
 * 听写翻译页面
 *
 */
public class SentenceSpellFragment2 extends BaseFragment implements View.OnClickListener {
    /**
     * Host activity, cast in initParams; it receives the saved spell result, the study duration
     * and the stage switch.
     */
    private StudySentenceMemory studyMemory;

    public static final String SPELL_SELECT_STR = "spellSelectStr";
    /**
     * The "learningTasks" entry of paramsMap; it supplies sname, translation, taskId, lessonId,
     * enAudio and audioCode to the methods below.
     */
    private Map<String, Object> sentenceData = null;  //句子数据
    /**
     * Passed in through the arguments and handed back to the host on a stage switch, so the
     * isFirstSpell flag written here travels with it.
     */
    private Map<String, Object> paramsMap = null;
    private View rootView = null;

    private ImageView playButton;   //播放按钮
    private Typeface typeface;

    private SafeKeyboard keyboard;  //自定义键盘

    private FlexboxLayout wordsLayout; //单词
    private TextView translationView; //释义

    private Button okButton; //提交按钮

    /**
     * Input boxes in sentence order, one per word whose split has a non-blank middle part;
     * checkAnswer relies on this order to pair each box with its word.
     */
    private List<EditText> inputs = new ArrayList<>();


    /**
     * Seconds of study time. It starts at 1 and is raised by timerTask once a second.
     */
    private int elapsedSeconds = 1;

    Handler handler = new Handler();
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // The task re-posts itself while the count is at most 600. When the count becomes 601
            // it is not posted again, so 601 is the largest value onDestroyView can report.
            elapsedSeconds++;
            if (elapsedSeconds <= 60 * 10) {
                handler.postDelayed(this, 1000);
            } else {
                handler.removeCallbacks(timerTask);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must be inflated first, because each init step below looks up views in
        // rootView.
        rootView = inflater.inflate(R.layout.study_sentence_memory_spell_input_v4, null);
        // Order matters: initParams fills sentenceData, initViews finds wordsLayout, and
        // initKeyboard needs both rootView and wordsLayout before loadContent builds inputs and
        // registers them with the keyboard.
        initParams();
        initViews();
        initKeyboard();

        loadContent();

        return rootView;
    }

    private void initKeyboard() {
        View mRoot = rootView.findViewById(R.id.main_root);
        // 初始化键盘布局
        LinearLayout mLlKeyboard = rootView.findViewById(R.id.keyboardPlace);
        // The keyboard is placed in the keyboardPlace container and is also given main_root and
        // the word layout that holds the input boxes.
        keyboard = new SafeKeyboard(context, mLlKeyboard, R.layout.keyboard_containor, R.id.safeKeyboardLetter, mRoot, wordsLayout);
    }

    private void initParams() {
        // Assumes the hosting activity is a StudySentenceMemory; any other host throws
        // ClassCastException here.
        studyMemory = (StudySentenceMemory) activity;
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.paramsMap = (Map<String, Object>) bundle.getSerializable("paramsMap");
            this.sentenceData = (Map<String, Object>) this.paramsMap.get("learningTasks");
            // Every new instance of this fragment resets isFirstSpell to 0. checkAnswer raises it
            // to 1 after a wrong answer.
            this.paramsMap.put("isFirstSpell", 0);
        }

    }

    private void initViews() {
        this.playButton = rootView.findViewById(R.id.studyPlayer);
        this.translationView = rootView.findViewById(R.id.translation);

        this.wordsLayout = rootView.findViewById(R.id.mFlexboxLayout);

        this.okButton = rootView.findViewById(R.id.subOk);

        playButton.setOnClickListener(this);

        okButton.setOnClickListener(this);
        this.typeface = SpanUtils.getTypeface(context);
    }

    private void loadContent() {
        // With no arguments, sentenceData stays null and nothing is shown, timed or built.
        if (sentenceData != null) {
            String sname = "" + sentenceData.get("sname");
            // Text size is adjusted from the English sentence, but the view then shows the
            // translation.
            TextUtil.adjustTextSize(sname, translationView);

            translationView.setText(("" + sentenceData.get("translation")));

            //开始计时
            handler.postDelayed(timerTask, 1000);

            playAudio(sentenceData);

            // Gives the host the sentence data and the root view, so it can update the title and
            // progress display outside this fragment.
            this.studyMemory.setReportTitle(sentenceData);
            this.studyMemory.setExamProgress(rootView);

            buildWordInputs();
        }
    }

    private void buildWordInputs() {
        String sname = String.valueOf(sentenceData.get("sname"));
        // Words are split on single spaces. checkAnswer repeats this exact split, and that keeps
        // its word index in step with the inputs list.
        String[] words = sname.trim().split(" ");

        // Clearing both the views and the list keeps them matched if this runs again.
        wordsLayout.removeAllViews();
        inputs.clear();
        if (words != null && words.length > 0) {
            for (int i = 0; i < words.length; i++) {
                List<String> wordSplit = TextUtils2.splitPunctuation(words[i]);
                // Only words whose split has exactly three parts get views. Words that split any
                // other way are left out of the layout, and checkAnswer copies them unchanged into
                // the answer.
                if (wordSplit.size() == 3) {
                    // One LayoutParams object is shared by the left label, input and right label
                    // of the same word. Margins are raw pixel values, while padding is converted
                    // from 2dp.
                    FlexboxLayout.LayoutParams param = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    param.rightMargin = 10;
                    param.leftMargin = 0;
                    param.topMargin = 10;
                    param.bottomMargin = 0;

                    int pad = 2;
                    int padTop = StatusBarUtil.dp2px(context, pad);
                    int padWidth = StatusBarUtil.dp2px(context, pad);

                    String leftText = wordSplit.get(0);
                    if (!TextUtils2.isBlank(leftText)) {
                        TextView leftLabel = new TextView(context);
                        leftLabel.setText(leftText);
                        leftLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        leftLabel.setGravity(Gravity.LEFT);
                        leftLabel.setTextColor(Color.parseColor("#6A6A6A"));
                        // Labels get three times the top padding of the input boxes, 6dp against
                        // 2dp.
                        leftLabel.setPadding(padWidth, padTop * 3, padWidth, padTop);
                        leftLabel.setLayoutParams(param);
                        wordsLayout.addView(leftLabel);
                    }

                    String inputString = wordSplit.get(1);

                    if (!TextUtils2.isBlank(inputString)) {

                        // The length of the expected text sets the box's minimum width, its length
                        // filter, and the length at which focus moves on.
                        int inputLength = inputString.length();
                        EditText editText = new EditText(context);
                        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        editText.setGravity(Gravity.LEFT);
                        editText.setTextColor(Color.parseColor("#6A6A6A"));
                        editText.setPadding(padWidth, padTop, padWidth, padTop);

                        // The minimum width is 10sp per expected character, converted to pixels.
                        // For example, a 5-character word gives a 50sp minimum.
                        int fontWidth = StatusBarUtil.sp2px(context, inputLength * 10);

                        editText.setMinWidth(fontWidth);

                        editText.setLayoutParams(param);

                        editText.setBackgroundResource(R.drawable.bg_edittext_line);
                        editText.setEnabled(true);
                        editText.setLongClickable(false);
                        editText.setTextIsSelectable(false);

                        // Limits typed characters to the set below, with text input and no
                        // suggestions. Long-click and text selection are turned off above.
                        editText.setKeyListener(new NumberKeyListener() {
                            @Override
                            @NonNull
                            protected char[] getAcceptedChars() {
                                // 设置允许输入的字符
                                String str = "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM0123456789 !@#$%^&*()'\"=_:;?~|·+-\\/[]{},.<>€￡￥…℃";
                                return str.toCharArray();
                            }

                            @Override
                            public int getInputType() {
                                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                            }
                        });
                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                //内容大小达到后
                                if (editable.length() >= inputLength) {
                                    //判断输入框的焦点
                                    for (int j = 0; j < inputs.size(); j++) {
                                        //找到当前输入框后移动下一个标签
                                        if (inputs.get(j) == editText) {
                                            int next = j + 1;
                                            if (next < inputs.size()) {
                                                inputs.get(next).requestFocus();
                                            }
                                        }
                                    }
                                }
                            }
                        });
                        // Caps each box at the length of its expected text. For example, if a word
                        // splits into "", "world", "!", the box accepts at most 5 characters.
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputLength)});
                        editText.setTypeface(typeface);
                        wordsLayout.addView(editText);

                        // Added to inputs only when an EditText was made, so the list holds only
                        // boxes and no labels.
                        inputs.add(editText);
                    }


                    String rightText = wordSplit.get(2);
                    if (!TextUtils2.isBlank(rightText)) {
                        TextView rightLabel = new TextView(context);
                        rightLabel.setText(rightText);
                        rightLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        rightLabel.setGravity(Gravity.LEFT);
                        rightLabel.setTextColor(Color.parseColor("#6A6A6A"));
                        rightLabel.setPadding(padWidth, padTop * 3, padWidth, padTop);
                        rightLabel.setLayoutParams(param);
                        wordsLayout.addView(rightLabel);
                    }
                }
            }
            // Runs only after every box exists, so all of them can be registered with the
            // keyboard.
            setupInputs();
        }
    }

    private void setupInputs() {
        //隐藏键盘
        hideKeyboard();
        if (inputs != null && inputs.size() > 0) {
            for (int i = 0; i < inputs.size(); i++) {
                keyboard.registerEditText(inputs.get(i));
            }

            // If the sentence produced no boxes, nothing gets focus and the keyboard stays hidden,
            // but the key listener is still bound.
            inputs.get(0).setFocusable(true);
            inputs.get(0).setFocusableInTouchMode(true);
            inputs.get(0).requestFocus();

            //显示键盘
            keyboard.showKeyboard(inputs.get(0));
        }
        bindKeyboardListener();
    }

    private void bindKeyboardListener() {
        if (keyboard != null) {
            keyboard.setKeyActionListener(new SafeKeyboard.KeyActionListener() {
                @Override
                public void onKey(int primaryCode, int[] keyCodes, EditText mCurrentEditText) {
                    // Key code -4 submits the answer, the same as the OK button.
                    if (primaryCode == -4) {
                        checkAnswer();
                    } else if (primaryCode == -5 || primaryCode == -35) {
                        //判断当前输入框是不是为空
                        String sourceWord = mCurrentEditText.getText().toString();
                        // Codes -5 and -35 move focus only when the current box is already empty.
                        // From the first box focus stays on the first box, and a non-empty box is
                        // left alone.
                        if (sourceWord.length() <= 0) {
                            for (int j = 0; j < inputs.size(); j++) {
                                //找到当前输入框后移动上一个标签
                                if (inputs.get(j) == mCurrentEditText) {
                                    int last = j - 1;
                                    if (last >= 0) {
                                        inputs.get(last).requestFocus();
                                        return;
                                    } else {
                                        inputs.get(0).requestFocus();
                                        return;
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
     * 检查答案
     */
    private void checkAnswer() {
        String sname = String.valueOf(sentenceData.get("sname"));
        String inputString = "";
        String answer = "";
        // Uses the same trim and single-space split as buildWordInputs, so inputIndex moves
        // forward only for the words that got a box.
        String[] words = ("" + sname).trim().split(" ");

        boolean result = true;
        // Each space-separated word of sname that produced an input in buildWordInputs is checked
        // against the next input; other words are kept as written in the answer.
        int inputIndex = 0;
        for (int i = 0; i < words.length; i++) {
            String word = words[i].trim();
            List<String> split = TextUtils2.splitPunctuation(words[i]);
            // This is the same test buildWordInputs uses to decide whether a box exists. If the
            // two tests differed, inputIndex would pair boxes with the wrong words.
            if (split.size() != 3 || TextUtils2.isBlank(split.get(1))) {
                answer = answer + word + " ";
                continue;
            }
            EditText ed = inputs.get(inputIndex++);
            String input = ed.getText().toString().trim();
            // A blank box stops the check with a toast and puts focus back on it. Boxes already
            // disabled by this pass are turned back on, so a partial submit leaves every box
            // editable.
            if (TextUtils2.isBlank(input)) {
                ToastUtils.showShortToast(context, "请认真默写完整句子！");
                ed.setFocusable(true);
                ed.setFocusableInTouchMode(true);
                ed.requestFocus();

                for (EditText editText : inputs) {
                    editText.setEnabled(true);
                }
                return;
            }
            // A box that was checked is locked. If a later box is blank, all of them are enabled
            // again.
            ed.setEnabled(false);


            // The check is an exact, case-sensitive match after trimming. For a wrong word the
            // learner's text is kept between the original left and right parts, so the saved
            // answer shows what was typed.
            if (!input.equals(split.get(1))) {
                answer = answer + split.get(0) + input + split.get(2) + " ";
                result = false;
            } else {
                answer = answer + word + " ";
            }
        }

        answer = answer.trim();

        // If nothing is left once TextUtils2.removeNonAlphanumeric has been applied, inputString
        // stays empty and an empty string is saved instead of the built answer.
        if (!TextUtils2.isBlank(TextUtils2.removeNonAlphanumeric(answer).trim())) {
            inputString = answer;
        }

        if (result) {
            studyMemory.saveSpellResult(sentenceData, null, "1", inputString);
            reportRight();
        } else {
            studyMemory.saveSpellResult(sentenceData, null, "0", inputString);
            // Marks this session as having had a wrong spelling. reportWrong reads the flag right
            // after this, and it stays in paramsMap for the next stage.
            this.paramsMap.put("isFirstSpell", 1);  // 拼写错误传递参数
            reportWrong();
        }
    }

    private void reportRight() {
        if (this.sentenceData != null) {
            // taskId is held as a Double, so 12.0 becomes "12" here.
            double taskId = (Double) this.sentenceData.get("taskId");
            String taskIdStr = "" + ((int) taskId);

            // markType is mapped to the server value: 1 to "1", 2 to "2", 3 to "3" when
            // impressResult is 0 or "4" otherwise, 4 to "5", and any other value to "2".
            int markType = (int) paramsMap.get("markType");
            String markTypeStr = "2";
            if (markType == 1) {
                markTypeStr = "1";
            } else if (markType == 2) {
                markTypeStr = "2";
            } else if (markType == 3) {
                int impress = (int) paramsMap.get("impressResult");

                if (impress == 0) {
                    markTypeStr = "3";
                } else {
                    markTypeStr = "4";
                }
            } else if (markType == 4) {
                markTypeStr = "5";
            }

            com.lzy.okgo.request.PostRequest post = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studySentenceShorthand/updateForRight"));
            post.tag(this)
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                    .params("taskId", taskIdStr)
                    .params("markType", markTypeStr)
            ;
            post.execute(new DialogCallback<cn.garvevel.phone.form.Resp<Map<String, Object>>>(this.context) {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    Resp<Map<String, Object>> responseBean = response.body();

                    String code = responseBean.getCode();
                    if ("0".equals(code)) {
                        // Moves to the test stage only when the server answers with code "0". Any
                        // other code shows the server's message and leaves the learner on this
                        // page.
                        studyMemory.switchStage(StudySentenceMemory.STAGE_TEST, paramsMap);
                    } else {
                        ToastUtils.showShortToast(app, responseBean.getMsg());
                    }
                }

                @Override
                public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    Logger.d("失败-->" + response.getException());
                    handleRequestError(null, response);
                }
            });
        }
    }

    private void reportWrong() {
        if (this.sentenceData != null) {
            double taskId = (Double) this.sentenceData.get("taskId");
            String taskIdStr = "" + ((int) taskId);

            int markType = (int) paramsMap.get("markType");
            String markTypeStr = "2";
            if (markType == 1) {
                markTypeStr = "1";
            } else if (markType == 2) {
                markTypeStr = "2";
            } else if (markType == 3) {
                int impress = (int) paramsMap.get("impressResult");

                if (impress == 0) {
                    markTypeStr = "3";
                } else {
                    markTypeStr = "4";
                }
            } else if (markType == 4) {
                markTypeStr = "5";
            }

            // checkAnswer sets isFirstSpell to 1 just before calling this method, so on that path
            // the spell parameter is sent as "0". A value of 0 would send "1".
            int isFirstSpell = (int) paramsMap.get("isFirstSpell");
            String firstSpell = "1";
            if (isFirstSpell != 0) {
                firstSpell = "0";
            }

            com.lzy.okgo.request.PostRequest post = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studySentenceShorthand/updateForWrong"));
            post.tag(this)
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                    .params("taskId", taskIdStr)
                    .params("markType", markTypeStr)
                    .params("spell", firstSpell)
            ;
            post.execute(new DialogCallback<Resp<Map<String, Object>>>(this.context) {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    Resp<Map<String, Object>> responseBean = response.body();

                    String code = responseBean.getCode();
                    if ("0".equals(code)) {
                        studyMemory.switchStage(StudySentenceMemory.STAGE_TEST, paramsMap);
                    } else {
                        ToastUtils.showShortToast(app, responseBean.getMsg());
                    }
                }

                @Override
                public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    Logger.d("失败-->" + response.getException());
                    handleRequestError(null, response);
                }
            });
        }
    }

    /**
     * 播放音频
     */
    private void playAudio(Map<String, Object> bubble) {
        String audioName = "" + bubble.get("enAudio");
        if (!TextUtils2.isBlank(audioName)) {
            // lessonId is stored as a double and turned into an integer string, for example 34.0
            // to "34". This string is used as the book code for finding the audio file.
            String bookCode = "" + ((int) ((double) bubble.get("lessonId")));
            String audioPath = AudioPlayer.getInstance().getAudioPath(bookCode, 1, audioName);

            if (!TextUtils2.isBlank(audioPath)) {
                String audioCode = "" + bubble.get("audioCode");

                // Uses the member's saved listen speed as the playback rate, or 1 when it is
                // blank.
                String speed = app.session.getMemberInfo().getListenSpeed();
                float spe = 1;
                if (!TextUtils2.isBlank(speed)) {
                    spe = Float.parseFloat(speed);
                }

                AudioPlayer.getInstance().play(audioPath, audioName, audioCode, spe);
                // The listener replaces any earlier one on the shared player. On stop or error it
                // puts back the static play icon that was swapped for the animation below.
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
                // Assumes play_anim_btn is an AnimationDrawable, so the cast and start succeed.
                AnimationDrawable animationDrawable = (AnimationDrawable) playButton.getDrawable();
                animationDrawable.start();
            } else {
                ToastUtils.showShortToast(context, "音频文件不存在!");
            }
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.studyPlayer) {
            // Replays the audio for the same sentence, and the play button starts its animation
            // again.
            playAudio(this.sentenceData);
        } else if (viewId == R.id.subOk) {
            checkAnswer();
        }
    }

    @Override
    public void onDestroyView() {
        // 回传计时结果
        studyMemory.addStudyDuration(this.elapsedSeconds);
        // 停止播放音频
        AudioPlayer.getInstance().stop();
        // 停止计时
        if (handler != null) {
            handler.removeCallbacks(timerTask);
        }
        super.onDestroyView();
    }

    public void hideKeyboard() {
        // Only hides the keyboard when isKeyboardShown(false) reports that it is showing, so
        // calling this repeatedly is harmless.
        if (keyboard != null && keyboard.isKeyboardShown(false)) {
            keyboard.hideKeyboard();
        }
    }
}
