/*
 * Runs one spelling step of a word-study flow: it plays the word's audio, takes the learner's
 * typing through a custom on-screen keyboard, checks it against the task word, and records the
 * result with the host activity. It then posts a right or wrong mark to the server, and on success
 * asks the host to switch to the word-card step. The shared paramsMap carries flags such as
 * isFirstTranslant and isFirstSpell between the host and this step. onCreateView fixes the setup
 * order: arguments, then views, then audio and timer, then keyboard. A per-second counter measures
 * study time, and onDestroy hands that time to the host.
 */
package cn.garvevel.phone.page.study_v4.word.plan.card;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.SpanUtils;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import com.safekeyboard.SafeKeyboard;

import java.util.Map;

public class WordSpellInputFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private StudyWordMemory studyWordMemory;
    /**
     * Map handed over by the host. This step writes isFirstSpell and the typed answer into it,
     * then passes it on through switchStep.
     */
    private Map<String, Object> paramsMap = null;
    /**
     * Key under which the submitted input is stored in paramsMap for the next step.
     */
    public static final String SPELL_SELECT_KEY = "spellSelectStr";
    private ImageView audioPlayer;
    private EditText wordInputTextView;
    private Button submitButton;
    private SafeKeyboard safeKeyboard;
    private Typeface typeFace;
    private Map<String, Object> taskParams = null;
    /**
     * Counts seconds of study. It starts at 1 and is added to the host's study time in onDestroy.
     */
    private int studyTimer = 1;

    //计数器，用于统计学习时长
    Handler mHandler = new Handler();
    /**
     * Adds one each second and re-posts itself while the count is at most 600. Starting from 1,
     * the tick that reaches 601 stops the loop, so at most about ten minutes are counted.
     */
    Runnable mRunnable = new Runnable() {
        public void run() {
            studyTimer++;
            if (studyTimer <= 10 * 60) {
                mHandler.postDelayed(mRunnable, 1000);
            } else {
                mHandler.removeCallbacks(mRunnable);
            }
        }
    };

    /**
     * Casts the host activity to StudyWordMemory, so the fragment only works inside that activity.
     * isFirstSpell is reset to 0 so each new entry into this step begins as a first attempt.
     */
    private void initArguments() {
        studyWordMemory = (StudyWordMemory)this.activity;
        Bundle args = this.getArguments();
        if (args != null) {
            paramsMap = (Map<String, Object>) args.getSerializable("paramsMap");
            taskParams = (Map<String, Object>) paramsMap.get("learningTasks");
            paramsMap.put("isFirstSpell", 0);
        }
    }

    /**
     * Needs wordInputTextView from initViews, so it must run after it. Only the keyboard's done
     * key triggers a check; all other keys are left to SafeKeyboard.
     */
    private void initKeyboard() {
        View popView = rootView.findViewById(R.id.main_root);
        LinearLayout safeKeyboardPlace = (LinearLayout) rootView.findViewById(R.id.keyboardPlace);
        safeKeyboard = new SafeKeyboard(context, safeKeyboardPlace, R.layout.keyboard_containor, R.id.safeKeyboardLetter, popView, wordInputTextView);
        safeKeyboard.registerEditText(wordInputTextView);
        safeKeyboard.setKeyActionListener(new SafeKeyboard.KeyActionListener() {
            @Override
            public void onKey(int primaryCode, int[] keyCodes, EditText mCurrentEditText) {
                if (primaryCode == Keyboard.KEYCODE_DONE) {
                    checkSpelling();
                }
            }
        });
        wordInputTextView.setFocusable(true);
        wordInputTextView.setFocusableInTouchMode(true);
        wordInputTextView.requestFocus();
        safeKeyboard.showKeyboard(wordInputTextView);
    }

    private void initViews() {
        audioPlayer = (ImageView) rootView.findViewById(R.id.studyPlayer);
        wordInputTextView = (EditText) rootView.findViewById(R.id.inputWord);
        submitButton = (Button) rootView.findViewById(R.id.submission);
        audioPlayer.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // The NumberKeyListener filter rejects any character outside the returned set, while
        // getInputType keeps it an ordinary text field.
        wordInputTextView.setKeyListener(new NumberKeyListener() {
            @NonNull
            @Override
            protected char[] getAcceptedChars() {
                char[] accepted = ("qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM0123456789 "
                        + "!@#$%^&*()'\"=_:;?~|·+-\\/[]{},.<>€￡￥…℃").toCharArray();
                return accepted;
            }
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT;
            }
        });
        typeFace = SpanUtils.getTypeface(context);
        wordInputTextView.setTypeface(typeFace);
    }

    /**
     * Does nothing without taskParams. Otherwise it sets the host's title and progress, starts the
     * first timer tick one second later, and plays the word audio at once.
     */
    private void startStudy() {
        if (this.taskParams != null) {
            studyWordMemory.setReportTitle(this.taskParams);
            studyWordMemory.setExamProgress(this.rootView);
            mHandler.postDelayed(mRunnable, 1000);
            playAudio();
        }
    }

    /**
     * Maps markType to the server's code: 1 to "1", 2 to "2", 3 to "3" or "4" depending on whether
     * impressResult is 0, 4 to "5", and any other value to the default "2". taskId arrives as a
     * Double, so 15.0 becomes "15".
     */
    private void submitRightMark() {
        if (taskParams != null) {
            String taskId = "" + (int)((double) taskParams.get("taskId"));
            int mark = (int) paramsMap.get("markType");
            String type = "2";
            switch (mark) {
                case 1:
                    type = "1";
                    break;
                case 2:
                    type = "2";
                    break;
                case 3:
                    int mean = (int) paramsMap.get("impressResult");
                    type = mean == 0 ? "3" : "4";
                    break;
                case 4:
                    type = "5";
                    break;
            }

            com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWordShorthand/updateForRight"))
                    .tag(this)
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                    .params("taskId", taskId)
                    .params("markType", type)
                    .execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
                        @Override
                        public void onError(final com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                            handleRequestError(null, response);
                        }

                        @Override
                        public void onSuccess(final com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                            Resp<Map<String, Object>> resp = response.body();
                            // Only response code "0" moves the flow on to the word card; any other
                            // code just shows the server message and leaves the learner on this
                            // step.
                            if ("0".equals(resp.getCode())) {
                                studyWordMemory.switchStep(StudyWordMemory.STEP_WORD_CARD, paramsMap);
                            } else {
                                ToastUtils.showShortToast(app, resp.getMsg());
                            }
                        }
                    });
        }
    }

    /**
     * Uses the same markType mapping as submitRightMark and also reports both first-try flags.
     * Example: translation right first time but spelling wrong gives trans "1" and spell "0".
     */
    private void submitWrongMark() {
        if (taskParams != null) {
            String taskId = "" + (int)((double) taskParams.get("taskId"));
            int mark = (int) paramsMap.get("markType");
            String type = "2";
            switch (mark) {
                case 1:
                    type = "1";
                    break;
                case 2:
                    type = "2";
                    break;
                case 3:
                    int mean = (int) paramsMap.get("impressResult");
                    type = mean == 0 ? "3" : "4";
                    break;
                case 4:
                    type = "5";
                    break;
            }

            // The int casts need these values stored as Integer boxes; any other numeric type
            // throws ClassCastException.
            String flag = (int) paramsMap.get("isFirstTranslant") == 0 ? "1" : "0";
            String spell = (int) paramsMap.get("isFirstSpell") == 0 ? "1" : "0";

            com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWordShorthand/updateForWrong"))
                    .tag(this)
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                    .params("taskId", taskId)
                    .params("markType", type)
                    .params("trans", flag)
                    .params("spell", spell)
                    .execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
                        @Override
                        public void onError(final com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                            handleRequestError(null, response);
                        }

                        @Override
                        public void onSuccess(final com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                            Resp<Map<String, Object>> resp = response.body();
                            if ("0".equals(resp.getCode())) {
                                studyWordMemory.switchStep(StudyWordMemory.STEP_WORD_CARD, paramsMap);
                            } else {
                                ToastUtils.showShortToast(app, resp.getMsg());
                            }
                        }
                    });
        }
    }

    /**
     * Sound mode picks the audio file, and the lesson id, a Double turned into an int string,
     * locates it. A blank path shows a toast instead of playing.
     */
    private void playAudio() {
        if (taskParams != null) {
            String lessonId = "" + (int)((double) taskParams.get("lessonId"));
            // Sound mode 0 selects usAudio0 and any other mode selects enAudio0. A missing key
            // turns into the text "null", which counts as blank.
            String audioFileName = app.session.getMemberInfo().getSoundMode() == 0 ? "" + taskParams.get("usAudio0") : "" + taskParams.get("enAudio0");
            if (!TextUtils2.isBlank(audioFileName)) {
                String audioUrl = AudioPlayer.getInstance().getAudioPath(lessonId, 0, audioFileName);
                if (TextUtils2.isBlank(audioUrl)) {
                    ToastUtils.showShortToast(context, "音频文件不存在!");
                } else {
                    AudioPlayer.getInstance().play(audioUrl);
                    // Both callbacks restore the static play icon, so the animated icon lasts only
                    // while the player is running.
                    AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                        @Override
                        public void onError() {
                            ToastUtils.showShortToast(context, "音频文件播放失败!");
                            audioPlayer.setImageResource(R.mipmap.playbtn_02);
                        }
                        @Override
                        public void onStop() {
                            audioPlayer.setImageResource(R.mipmap.playbtn_02);
                        }
                    });
                    audioPlayer.setImageResource(R.drawable.play_anim_btn);
                    // This cast relies on play_anim_btn being an animation drawable.
                    AnimationDrawable animationDrawable = (AnimationDrawable) audioPlayer.getDrawable();
                    animationDrawable.start();
                }
            }
        }
    }

    /**
     * Both the input and wname go through the same removeNonAlphanumeric and trim before
     * comparing, so only their normalized forms must match. A blank input only shows a hint and
     * records nothing.
     */
    private void checkSpelling() {
        String wname = String.valueOf(taskParams.get("wname"));
        String input = wordInputTextView.getText().toString().trim();
        if (!TextUtils2.isBlank(input)) {
            if (!TextUtils2.removeNonAlphanumeric(input).trim()
                    .equals(TextUtils2.removeNonAlphanumeric(wname).trim())) {
                //如果拼写错误，则记录错误标识
                paramsMap.put("isFirstSpell", 1);
                // Once set to 1, isFirstSpell is not cleared until initArguments runs again, so a
                // later correct retry still ends in submitWrongMark. The report gets "0" for wrong
                // or "1" for right plus the typed text.
                studyWordMemory.saveTaskReport(taskParams, null, null, null, "0", input.trim());
            } else {
                //如果拼写正确，则记录正确标识
                studyWordMemory.saveTaskReport(taskParams, null, null, null, "1", input.trim());
            }
            // The input is already trimmed, so the next step sees exactly what was compared.
            paramsMap.put(SPELL_SELECT_KEY, input);
            //判断中文释义和单词拼写是否一次正确
            int isFirstTranslant = (int) paramsMap.get("isFirstTranslant");
            int isFirstSpell = (int) paramsMap.get("isFirstSpell");
            // Both flags still 0 means the translation and the spelling were each right on the
            // first attempt.
            if (isFirstTranslant == 0 && isFirstSpell == 0) {
                //一次正确
                submitRightMark();
            } else {
                //一次不正确
                submitWrongMark();
            }
        } else {
            ToastUtils.showShortToast(context, "请使用键盘输入正确单词");
        }

    }

    @Override
    public void onClick(View view) {
        // The submit button and the keyboard's done key both lead to the same checkSpelling path.
        switch (view.getId()) {
            case R.id.studyPlayer:
                playAudio();
                break;
            case R.id.submission:
                checkSpelling();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The calls after it depend on each other in this order:
        // arguments feed views and audio, and the keyboard needs the input view.
        this.rootView = inflater.inflate(R.layout.study_word_memory_spell_input_v4, null);
        this.initArguments();
        this.initViews();
        this.startStudy();
        this.initKeyboard();
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        // Hands the counted seconds to the host, releases the shared AudioPlayer instance, and
        // removes any pending tick so the runnable stops after destruction.
        this.studyWordMemory.addStudyTime(this.studyTimer);
        AudioPlayer.getInstance().release();
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        super.onDestroy();
    }

    /**
     * For callers outside the fragment. safeKeyboard is only created in initKeyboard, so this must
     * not run before onCreateView.
     */
    public void hideKeyboard(){
        if (safeKeyboard.isKeyboardShown(false)) {
            safeKeyboard.hideKeyboard();
        }
    }
}
