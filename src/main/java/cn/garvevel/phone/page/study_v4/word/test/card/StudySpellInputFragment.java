/*
 * Runs the typed spelling test for one word. After reading paramsMap and its "learningTasks"
 * entry, it limits the characters the EditText accepts, starts a one-second counter and the word's
 * audio, and opens a SafeKeyboard bound to the field. The answer is checked from the submit button
 * or from the keyboard key with primary code -4. A non-blank input and the word both pass through
 * TextUtils2.removeNonAlphanumeric before they are compared. The result and elapsed time go to
 * host.saveTaskResult, and the host moves to the review step with paramsMap. onDestroyView returns
 * the counted seconds to the host.
 */
package cn.garvevel.phone.page.study_v4.word.test.card;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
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
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.SpanUtils;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.safekeyboard.SafeKeyboard;

import java.util.Map;

/**
 * 学习-测评考核-拼写（输入拼写）
 */
public class StudySpellInputFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Same string as StudySpellFragment.KEY_SPELL_SELECT_STR, so the review step reads the answer
     * under one key whichever screen produced it.
     */
    public static final String KEY_SPELL_SELECT_STR = "spellSelectStr";
    private ImageView playButton; // 播放按钮
    private EditText inputEdit; // 输入控件
    private Button submitButton; // 提交按钮

    private View rootView;
    private StudyWordTestMemory host; // 主界面

    private Map<String,Object> taskMap = null; // 需要为哪个单词做测试
    private Map<String,Object> paramsMap = null; // 传递给下一步的参数

    private Typeface typeface;// 英文字符的字体

    // 安全键盘展示控件等
    private SafeKeyboard keyboard;

    /**
     * 监听计时
     * 经过的秒数
     */
    private int elapsedSeconds = 1;
    Handler handler = new Handler();
    /**
     * Counts from 1, adding one each second once startSpelling posts it, and stops reposting after
     * 600, so the count tops out at 601.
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

    /** 获取从上个界面传递过来的参数 */
    private void initArguments() {
        // The hosting activity must be a StudyWordTestMemory, or this cast throws
        // ClassCastException.
        this.host = (StudyWordTestMemory) this.activity;
        Bundle args = this.getArguments();
        if(args != null){
            paramsMap = (Map<String,Object> )args.getSerializable("paramsMap");
            taskMap = (Map<String,Object> )paramsMap.get("learningTasks");
            // Reuses the tile screen's flag key; it starts at 0 and only checkAnswer sets it to 1,
            // on a wrong answer.
            paramsMap.put(StudySpellFragment.KEY_IS_FIRST_SPELL, 0);
        }
    }

    /**
     * 初始化安全键盘
     */
    private void initKeyboard(){
        // This local rootView is the main_root view inside the layout, not the inflated field;
        // SafeKeyboard receives it along with the keyboardPlace container and the input field.
        View rootView = this.rootView.findViewById(R.id.main_root);

        LinearLayout view = (LinearLayout) this.rootView.findViewById(R.id.keyboardPlace);
        this.keyboard = new SafeKeyboard(context,view,R.layout.keyboard_containor,
                R.id.safeKeyboardLetter,rootView,this.inputEdit);
        keyboard.registerEditText(this.inputEdit);
        this.keyboard.setKeyActionListener(new SafeKeyboard.KeyActionListener() {
            @Override
            public void onKey(int primaryKeyCode, int[] keyCodes, EditText mCurrentEditText) {
                // Only primary code -4 is handled here; every other key has no action in this
                // listener.
                switch (primaryKeyCode) {
                    case -4 : // 完成
                        checkAnswer(); // 验证答案
                        break;
                }
            }
        });

        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.requestFocus();
        keyboard.showKeyboard(inputEdit);
    }

    /** 初始化视图等*/
    private void initViews() {
        this.playButton = (ImageView)rootView.findViewById(R.id.studyPlayer);
        this.inputEdit = (EditText)rootView.findViewById(R.id.inputWord);
        this.submitButton = (Button) rootView.findViewById(R.id.submission);

        // 添加事件监听
        playButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // 限制可输入的字符
        inputEdit.setKeyListener(new NumberKeyListener() {

            @Override
            @NonNull
            protected char[] getAcceptedChars() {
                char[] numberChars = "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM0123456789 !@#$%^&*()'\"=_:;?~|·+-\\/[]{},.<>€￡￥…℃".toCharArray();
                return numberChars;
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT;
            }
        });

        // 设置英文字符的字体
        typeface = SpanUtils.getTypeface(context);
        inputEdit.setTypeface(typeface);
    }
    
    /** 拼写 */
    private void startSpelling() {
        // Without a task, no title, timer or audio is started; onCreateView still sets up the
        // keyboard.
        if(this.taskMap != null) {
            host.setTitleText("测评考核");
            host.setExamProgress(rootView);
            handler.postDelayed(tickRunnable, 1000);

            playAudio(taskMap);
        }
    }

    /**
     * 根据Map里的数据播放音频
     * @param mapData 数据
     */
    private void playAudio(Map<String,Object> mapData) {
        if(mapData != null) {
            String audioPath = ApiEndpoints.buildApiUrl("download/playMP3")
                    + "?userId=" + HttpConfig.userId
                    + "&filePath=" + Uri.encode(String.valueOf(mapData.get("enAudio0")));

            AudioPlayer player = AudioPlayer.getInstance();
            // 准备播放地址并播放
            player.play(audioPath);
            player.setPlayerListener(new AudioPlayer.PlayerListener() {

                @Override
                public void onError() {
                    ToastUtils.showShortToast(context,"音频文件播放失败!");
                    playButton.setImageResource(R.mipmap.playbtn_02);
                }
                @Override
                public void onStop() {
                    playButton.setImageResource(R.mipmap.playbtn_02);
                }
            });
            playButton.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable anim = (AnimationDrawable) playButton.getDrawable();
            anim.start();
        }
    }

    /**
     * 验证输入是否正确
     */
    private void checkAnswer() {
        String wSpellString = String.valueOf(taskMap.get("wname")); // 正确拼写
        // 用户输入的内容
        String wUserInput = inputEdit.getText().toString().trim();

        // Blank input only shows a toast: nothing is saved and the step does not change, so the
        // user stays on this screen.
        if (TextUtils2.isBlank(wUserInput)){
            ToastUtils.showShortToast(context, "请使用键盘输入正确单词");
            return;
        }
        // The answer and the word go through the same helper and trim, and are then compared with
        // exact String.equals.
        String wUserWord = TextUtils2.removeNonAlphanumeric(wUserInput).trim();

        wSpellString = TextUtils2.removeNonAlphanumeric(wSpellString).trim();                                  // 去掉单词中的特殊字符


        // Seconds already held by the host for this step plus this screen's count; for example, 30
        // and 5 give "35".
        String durationTime = (host.stepSeconds + elapsedSeconds) + "";

        // A wrong answer sets the flag to 1 and saves "0"; a correct one leaves the flag at 0 and
        // saves "1". Both save the trimmed input as typed, not the normalized form.
        if(!wUserWord.equals(wSpellString)) {

            paramsMap.put(StudySpellFragment.KEY_IS_FIRST_SPELL, 1);

            host.saveTaskResult(taskMap,
                    null, null, null, "0", wUserInput.trim(), durationTime);

        } else {
            host.saveTaskResult(taskMap,
                    null, null, null, "1", wUserInput.trim(), durationTime);
        }

        paramsMap.put(KEY_SPELL_SELECT_STR, wUserInput); // 用户输入的内容
        // 跳转到下一个界面
        host.switchStep(StudyWordTestMemory.STEP_REVIEW, paramsMap);

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.studyPlayer: playAudio(taskMap); break; // 播放音频
            case R.id.submission: // 提交
                checkAnswer(); break;

            default: break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_word_test_memory_spell_input_v4, null);

        initArguments();
        initViews();
        startSpelling();
        // Must run after initViews, because SafeKeyboard is bound to inputEdit.
        initKeyboard();

        return rootView;
    }

    /**
     * 停止计时，更新总时间
     */
    @Override
    public void onDestroyView() {
        // These seconds are added to both host counters, so the next step's duration includes them
        // through host.stepSeconds; pending ticks are removed so none run after the view is gone.
        host.addTotalSeconds(elapsedSeconds);
        host.addStepSeconds(elapsedSeconds);
        AudioPlayer.getInstance().stop();
        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
        }
        super.onDestroyView();
    }

    /**
     * 隐藏安全键盘
     */
    public void hideKeyboard() {
        // keyboard is created in onCreateView, so this must not be called before that has run.
        if (this.keyboard.isKeyboardShown(false)) {
            this.keyboard.hideKeyboard();
        }
    }

}
