/*
 * Runs a phrase-spelling step: it shows a phrase's translation, plays its English audio and builds
 * one input box for each typed part of the phrase, with prefix and suffix text shown around it. On
 * submit, submitSpelling checks the inputs in order against the pieces of the phrase and stores
 * the result through the host activity. It then posts to the right or wrong endpoint and asks the
 * host to switch to the review stage. taskData and paramsMap come from the fragment arguments, and
 * paramsMap is handed back to the host. The inputs list is filled by buildInputs and read by the
 * submit code, the auto-advance watcher and the keyboard listener. onCreateView fixes the call
 * order, and a one-second timer counts the study time that onDestroyView reports.
 */
package cn.garvevel.phone.page.study_v4.phrase.plan.card;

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
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.google.android.flexbox.FlexboxLayout;
import com.safekeyboard.SafeKeyboard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 记忆:
 * 拼写输入
 */
public class SpellInputFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Task map taken from paramsMap under "learningTasks"; it supplies pname, translation, taskId
     * and the audio fields. It stays null when the fragment has no arguments, and loadData then
     * does nothing.
     */
    private Map<String, Object> taskData = null;
    /**
     * Shared step state: this class sets isFirstSpell and reads isFirstTranslant, markType and
     * impressResult, then passes the whole map on to switchStage.
     */
    private Map<String, Object> paramsMap = null;
    public static final String spellSelectKey = "spellSelectStr";
    private View rootView;
    private StudyPhraseMemory phraseMemory;
    private Typeface typeface;
    private ImageView playButton;
    private TextView translationView;
    private FlexboxLayout wordFlexLayout;
    private Button okButton;
    private SafeKeyboard keyboard;
    /**
     * The order matches the pieces of pname that produced a typed part; list indexes drive focus
     * movement and the matching in submitSpelling.
     */
    private List<EditText> inputs = new ArrayList<>();
    /**
     * Starts at 1 and rises by one per timer tick; onDestroyView reports it as the study duration.
     */
    private int elapsedSeconds = 1;
    Handler handler = new Handler();
    /**
     * Re-posts itself every second while the count is at most 600, so the count stops at 601,
     * about ten minutes.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            //定时器10分钟后作废
            if (elapsedSeconds <= 60 * 10) {
                handler.postDelayed(timerTask, 1000);
            } else {
                handler.removeCallbacks(timerTask);
            }
        }
    };

    /**
     * Does nothing when enAudio is empty; otherwise it resolves a local file path and plays it at
     * the member's listen speed.
     */
    private void playAudio(Map<String, Object> map) {
        String enAudio = "" + map.get("enAudio");
        if (!TextUtils2.isEmpty(enAudio)) {
            // Numeric fields arrive as Double, so for example 12.0 becomes "12" before the path
            // lookup.
            String lessonId = "" + (int) ((Double) map.get("lessonId")).doubleValue();
            String enaudioPath = AudioPlayer.getInstance().getAudioPath(lessonId, 3, enAudio);
            // With no local file the method shows a toast and stops before playing or animating.
            if (TextUtils2.isEmpty(enaudioPath)) {
                ToastUtils.showShortToast(context, "音频文件不存在!");
                return;
            }
            String audioCode = "" + map.get("audioCode");

            String speed = app.session.getMemberInfo().getListenSpeed();
            float playSpeed;
            // An empty stored speed means normal speed 1.0; otherwise the stored string is parsed
            // as a float.
            if (TextUtils2.isEmpty(speed)) {
                playSpeed = 1.0f;
            } else {
                playSpeed = Float.parseFloat(speed);
            }
            AudioPlayer.getInstance().play(enaudioPath, enAudio, audioCode, playSpeed);
            // Both callbacks restore the static play icon, so the animation started below ends
            // when playback stops or fails.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener(){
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

            // The cast requires play_anim_btn to resolve to an AnimationDrawable.
            playButton.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable animationDrawable = (AnimationDrawable) playButton
                    .getDrawable();
            animationDrawable.start();
        }

    }

    /**
     * 中文->字母
     */
    private void submitSpelling() {
        // Checks the inputs in list order. The first empty box stops the check with a toast,
        // focuses that box and re-enables every box, including those disabled earlier in this
        // pass, so nothing is saved.
        boolean isAllSuccess = true;
        String pnames = "" + taskData.get("pname");
        pnames=pnames.trim();
        // The phrase is split on single spaces; each EditText in inputs is checked against the next
        // piece that produced an input in buildInputs; pieces without one are skipped.
        String[] pnameArrays = pnames.split(" ");
        String correctStr = "";
        // w indexes pnameArrays and skips pieces that hasInputBox rejects, so each input is
        // compared with the piece that created it.
        int w = 0;
        for (int i = 0; i < inputs.size(); i++) {
            EditText eText = inputs.get(i);
            String inputStr = eText.getText().toString().trim();
            if (TextUtils2.isEmpty(inputStr)) {
                ToastUtils.showShortToast(context, "请认真默写完整短语！");

                eText.setFocusable(true);
                eText.setFocusableInTouchMode(true);
                eText.requestFocus();
                for (EditText et : inputs) {
                    et.setEnabled(true);
                }
                return;
            }
            // Each box that is checked is locked; it is unlocked again only by the empty-box path
            // above.
            eText.setEnabled(false);
            while (!hasInputBox(pnameArrays[w])) {
                w++;
            }
            String sourceStr = pnameArrays[w++].trim();
            List<String> splitWords = TextUtils2.splitPunctuation(sourceStr);
            String tempStr = splitWords.get(1);
            // Example: if splitPunctuation gives ["", "off", "."] and the learner typed "of", the
            // piece is wrong and "of." is appended. A correct piece appends the whole source piece
            // instead.
            if (!inputStr.trim().equals(tempStr.trim())) {
                isAllSuccess = false;
                correctStr = correctStr + splitWords.get(0) + inputStr + splitWords.get(2) + " ";
            } else {
                correctStr = correctStr + sourceStr + " ";
            }
        }
        correctStr = correctStr.trim();
        // An answer with no letters or digits left after removeNonAlphanumeric is stored as an
        // empty string.
        if (TextUtils2.isEmpty(TextUtils2.removeNonAlphanumeric(correctStr).trim())) {
            correctStr = "";
        }


        // Saves "1" only when every box matched. One mismatch saves "0" and sets isFirstSpell to 1
        // in the shared map.
        if (isAllSuccess) {
            phraseMemory.saveTaskResult(taskData, null, "1", correctStr, null, null);
        } else {
            phraseMemory.saveTaskResult(taskData, null, "0", correctStr, null, null);
            paramsMap.put("isFirstSpell", 1);
        }

        // Both values must be stored as Integer for these casts. Only when neither translation nor
        // spelling was flagged does the right endpoint get used; an earlier translation mistake
        // leads to submitWrong even with correct spelling.
        int isFirstTranslant = (int) paramsMap.get("isFirstTranslant");
        int isFirstSpell = (int) paramsMap.get("isFirstSpell");
        if (isFirstTranslant == 0 && isFirstSpell == 0) {
            submitRight();
        } else {
            submitWrong();
        }
    }

    private void readIntentExtras() {
        // The host activity must be a StudyPhraseMemory, or this cast throws.
        phraseMemory = (StudyPhraseMemory) activity;
        Bundle extras = getArguments();
        if (extras != null) {
            paramsMap = (Map<String, Object>) extras.getSerializable("paramsMap");
            taskData = (Map<String, Object>) paramsMap.get("learningTasks");
            // Resets the spelling flag each time the view is created, before any submit can set
            // it.
            paramsMap.put("isFirstSpell", 0);
        }
    }

    /**
     * Must run after initViews, because wordFlexLayout is passed to the SafeKeyboard constructor
     * together with the root view and the keyboard placeholder.
     */
    private void initKeyboard() {
        View keyboardContainer = rootView.findViewById(R.id.main_root);
        LinearLayout ivKeyboard = (LinearLayout) rootView
                .findViewById(R.id.keyboardPlace);

        keyboard = new SafeKeyboard(context, ivKeyboard, R.layout.keyboard_containor,
                R.id.safeKeyboardLetter, keyboardContainer, wordFlexLayout);
    }

    private void initViews() {
        playButton = (ImageView) rootView.findViewById(R.id.studyPlayer);
        translationView = (TextView) rootView.findViewById(R.id.translation);
        wordFlexLayout = (FlexboxLayout) rootView.findViewById(R.id.mFlexboxLayout);
        okButton = (Button) rootView.findViewById(R.id.subOk);

        playButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // The typeface loaded here is applied to each EditText that buildInputs creates later.
        typeface = SpanUtils.getTypeface(context);
    }

    /**
     * Called at the end of buildInputs. It hides any open keyboard, registers every input with
     * SafeKeyboard and opens the keyboard on the first input. It then installs the key listener.
     * With no inputs it returns after hiding.
     */
    private void setupInputs() {
        hideKeyboard();
        if (inputs == null || inputs.size() <= 0) {
            return;
        }
        for (int i = 0; i < inputs.size(); i++) {
            keyboard.registerEditText(inputs.get(i));
        }
        inputs.get(0).setFocusable(true);
        inputs.get(0).setFocusableInTouchMode(true);
        inputs.get(0).requestFocus();
        keyboard.showKeyboard(inputs.get(0));
        setKeyboardListener();
    }

    private void loadData() {
        if (taskData != null) {
            String translation = "" + taskData.get("translation");
            translationView.setText(translation + " ");
            // Integer division comes first: a 1080 px screen gives 1080/5*4 = 864 px.
            translationView.setMaxWidth(StatusBarUtil.getScreenWidth(activity) / 5 * 4);

            phraseMemory.setReportTitle(taskData);
            phraseMemory.setExamProgress(rootView);

            // The first tick comes one second after load; the count starts at 1.
            handler.postDelayed(timerTask, 1000);
            playAudio(taskData);
            buildInputs();
        }
    }

    /**
     * 短语拼写正确
     */
    private void submitRight() {
        // Maps markType to the server value: 1 to "1", 2 to "2", 3 to "3" (or "4" when
        // impressResult is non-zero), and 4 to "5". Any other value falls back to "2".
        if (taskData != null) {
            String taskId = "" + (int) ((Double) taskData.get("taskId")).doubleValue();
            int markType = (int) paramsMap.get("markType");
            String target = "2";
            switch (markType) {
                case 1:
                    target = "1";
                    break;
                case 2:
                    target = "2";
                    break;
                case 3:
                    int impressType = (int) paramsMap.get("impressResult");
                    target = "3";
                    if (impressType != 0) {
                        target = "4";
                    }
                    break;
                case 4:
                    target = "5";
                    break;
            }

            // Posts taskId and the mapped markType with caching off; the request is tagged with
            // this fragment.
            com.lzy.okgo.request.PostRequest httpRequest = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyPhraseShorthand/updateForRight")).tag(this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
            httpRequest.params("taskId", taskId);
            httpRequest.params("markType", target);
            httpRequest.execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
                @Override
                public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    Logger.d("失败-->" + response.getException());
                    handleRequestError(null, response);
                }

                @Override
                public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    Resp<Map<String, Object>> resp = response.body();
                    // Only response code "0" moves the host to the review stage; any other code
                    // shows the server message and stays on this step.
                    if ("0".equals(resp.getCode())) {
                        phraseMemory.switchStage(StudyPhraseMemory.STEP_REVIEW, paramsMap);
                    } else {
                        ToastUtils.showShortToast(app, resp.getMsg());
                    }
                }
            });

        }
    }

    /**
     * 拼写错误
     */
    private void submitWrong() {
        // Uses the same markType mapping as submitRight, and also sends the two first-attempt
        // flags.
        if (taskData != null) {
            String taskId = "" + (int) ((Double) taskData.get("taskId")).doubleValue();
            int markType = (int) paramsMap.get("markType");
            String target = "2";
            switch (markType) {
                case 1:
                    target = "1";
                    break;
                case 2:
                    target = "2";
                    break;
                case 3:
                    int impressType = (int) paramsMap.get("impressResult");
                    target = "3";
                    if (impressType != 0) {
                        target = "4";
                    }
                    break;
                case 4:
                    target = "5";
                    break;
            }

            int isFirstTranslant = (int) paramsMap.get("isFirstTranslant");
            int isFirstSpell = (int) paramsMap.get("isFirstSpell");

            // Each flag is inverted for the server: a stored 0 is sent as "1" and any non-zero
            // value as "0". For example, isFirstTranslant 0 and isFirstSpell 1 send trans "1" and
            // spell "0".
            String isFirstTranslantStr = "1";
            if (isFirstTranslant != 0) {
                isFirstTranslantStr = "0";
            }
            String isFirstSpellStr = "1";
            if (isFirstSpell != 0) {
                isFirstSpellStr = "0";
            }
            com.lzy.okgo.request.PostRequest httpRequest = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyPhraseShorthand/updateForWrong")).tag(this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
            httpRequest.params("taskId", taskId);
            httpRequest.params("markType", target);
            httpRequest.params("trans", isFirstTranslantStr);
            httpRequest.params("spell", isFirstSpellStr);
            httpRequest.execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
                @Override
                public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    Logger.d("失败-->" + response.getException());
                    handleRequestError(null, response);
                }

                @Override
                public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    Resp<Map<String, Object>> resp = response.body();
                    if ("0".equals(resp.getCode())) {
                        phraseMemory.switchStage(StudyPhraseMemory.STEP_REVIEW, paramsMap);
                    } else {
                        ToastUtils.showShortToast(app, resp.getMsg());
                    }
                }
            });

        }
    }

    // 单词是否会生成输入框（与 buildInputs 的判断一致）
    private boolean hasInputBox(String piece) {
        // True only for exactly three parts with a non-empty middle; buildInputs makes an EditText
        // under that same condition.
        List<String> parts = TextUtils2.splitPunctuation(piece);
        return parts.size() == 3 && !TextUtils2.isEmpty(parts.get(1));
    }

    /**
     * 拼写
     */
    private void buildInputs() {

        // Splits the trimmed phrase on single spaces and, for each piece, adds a prefix label, an
        // input for the middle part and a suffix label. Each label or input is added only when its
        // part is non-empty.
        String pnamesStr = String.valueOf(taskData.get("pname"));
        pnamesStr = pnamesStr.trim();
        String[] pnames = pnamesStr.split(" ");

        // Clears old views and inputs so that a rebuild does not leave duplicate boxes.
        wordFlexLayout.removeAllViews();
        inputs.clear();

        if (pnames != null && pnames.length > 0) {
            for (int i = 0; i < pnames.length; i++) {

                List<String> splitWords = TextUtils2.splitPunctuation(pnames[i]);
                // A piece that does not split into exactly prefix, typed part and suffix is
                // skipped and gets no input box.
                if (splitWords.size() != 3) {
                    continue;
                }

                // All views of one piece share this single LayoutParams object; the margins are
                // raw pixels, not dp.
                FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(
                        FlexboxLayout.LayoutParams.WRAP_CONTENT,
                        FlexboxLayout.LayoutParams.WRAP_CONTENT);
                lp.rightMargin = 10;
                lp.leftMargin = 0;
                lp.topMargin = 10;
                lp.bottomMargin = 0;

                // 调整边距
                int mPadVal = StatusBarUtil.dp2px(context, 2.0f);
                int mPadHal = StatusBarUtil.dp2px(context, 2.0f);
                // 前缀
                String prefix = splitWords.get(0);
                if (!TextUtils2.isEmpty(prefix)) {
                    TextView tv1 = new TextView(context);
                    tv1.setText(prefix);
                    tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                    tv1.setGravity(Gravity.LEFT);
                    tv1.setTextColor(Color.parseColor("#6A6A6A"));
                    tv1.setPadding(mPadHal, mPadVal * 3, mPadHal, mPadVal);
                    tv1.setLayoutParams(lp);
                    wordFlexLayout.addView(tv1);
                }
                // input
                String spell = splitWords.get(1);
                if (!TextUtils2.isEmpty(spell)) {
                    // The middle part's length sets both the minimum width and the character
                    // limit. For example, "off" gives len 3, a 30sp minimum width and at most 3
                    // characters.
                    final int len = spell.length();
                    final EditText et = new EditText(context);
                    et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                    et.setGravity(Gravity.LEFT);
                    et.setTextColor(Color.parseColor("#6A6A6A"));
                    et.setPadding(mPadHal, mPadVal, mPadHal, mPadVal);
                    et.setMinWidth(StatusBarUtil.sp2px(context, len * 10));
                    et.setLayoutParams(lp);
                    et.setBackgroundResource(R.drawable.bg_edittext_line);
                    et.setEnabled(true);

                    et.setLongClickable(false);// 禁用长按操作
                    et.setTextIsSelectable(false);
                    // Accepts only the listed letters, digits, space and symbols, as text input
                    // with suggestions turned off.
                    et.setKeyListener(new NumberKeyListener() {
                        @Override
                        @NonNull
                        protected char[] getAcceptedChars() {
                            char[] chars = ("qwertyuioplkjhgfdsazxcvbnm" + "QWERTYUIOPASDFGHJKLZXCVBNM"
                                    + "0123456789 !@#$%^&*()'\"=_:;?~|·+-\\/[]{},.<>€￡￥…℃")
                                    .toCharArray();
                            return chars;
                        }

                        @Override
                        public int getInputType() {
                            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                        }
                    });
                    et.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // 自动转移焦点
                            if (s.length() >= len) {
                                for (int i = 0; i < inputs.size(); i++) {
                                    if (inputs.get(i) == et) {
                                        int cNo = i + 1;
                                        if (cNo < inputs.size()) {
                                            EditText nextText = inputs.get(cNo);
                                            nextText.requestFocus();
                                        }
                                    }
                                }
                            }

                        }
                    });
                    et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)});
                    et.setTypeface(typeface);
                    wordFlexLayout.addView(et);
                    inputs.add(et);
                }
                // 后缀
                String suffix = splitWords.get(2);
                if (!TextUtils2.isEmpty(suffix)) {
                    TextView tv2 = new TextView(context);
                    tv2.setText(suffix);
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                    tv2.setGravity(Gravity.LEFT);
                    tv2.setTextColor(Color.parseColor("#6A6A6A"));
                    tv2.setPadding(mPadHal, mPadVal * 3, mPadHal, mPadVal);
                    tv2.setLayoutParams(lp);
                    wordFlexLayout.addView(tv2);
                }
            }

            setupInputs();
        }
    }

    /**
     * Code -4 submits. Codes -5 and -35 on an already empty box move focus to the previous input,
     * or keep it on the first input. A delete on a box with text is left to the keyboard.
     */
    private void setKeyboardListener() {
        if (keyboard != null) {
            keyboard.setKeyActionListener(new SafeKeyboard.KeyActionListener() {
                @Override
                public void onKey(int primaryCode, int[] keyCodes
                        , EditText editText) {
                    if (primaryCode == -4) {
                        submitSpelling();
                    } else {
                        if (primaryCode == -5 || primaryCode == -35) {
                            String content = editText.getText().toString();
                            if (content.length() <= 0) {
                                for (int i = 0; i < inputs.size(); i++) {
                                    if (inputs.get(i) == editText) {
                                        // The loop variable is reused as the previous index, and
                                        // the break right after stops the loop from continuing
                                        // with the changed value.
                                        i = i - 1;
                                        if (i >= 0) {
                                            EditText nextEt = inputs.get(i);
                                            nextEt.requestFocus();
                                        } else {
                                            EditText nextEt = inputs.get(0);
                                            nextEt.requestFocus();
                                        }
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

    @Override
    public void onClick(View view) {
        // The play icon replays the task audio and the OK button runs the same submit as key code
        // -4.
        switch (view.getId()) {
            case R.id.studyPlayer:
                playAudio(taskData);
                break;
            case R.id.subOk:
                submitSpelling();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied
        // against a container.
        rootView = inflater.inflate(R.layout.study_phrase_memory_spell_input_v4, null);
        // Order matters: arguments must be read before loadData, and views must exist before the
        // keyboard and the data binding use them.
        readIntentExtras();
        initViews();
        initKeyboard();
        loadData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Reports the elapsed seconds to the host first, then stops any pending timer tick.
        phraseMemory.addStudyDuration(elapsedSeconds);
        if (handler != null) {
            handler.removeCallbacks(timerTask);
        }
        super.onDestroyView();
    }

    /**
     * Hides the SafeKeyboard only when it reports being shown; with no keyboard yet it does
     * nothing.
     */
    public void hideKeyboard() {
        if (keyboard != null) {
            if (keyboard.isKeyboardShown(false)) {
                keyboard.hideKeyboard();
            }
        }
    }

}
