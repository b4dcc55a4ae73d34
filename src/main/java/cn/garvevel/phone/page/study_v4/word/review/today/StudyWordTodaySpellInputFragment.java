/*
 * Runs a typed spelling test. The user types the word into an EditText using a SafeKeyboard and
 * submits it either with the button or with the keyboard's DONE key. The input and the word are
 * both cleaned with TextUtils2.removeNonAlphanumeric and compared, then the result is recorded
 * through the host activity. The first-spell flag and the spell-string keys of
 * StudyWordTodaySpellFragment are shared through paramsMap. onCreateView sets up the arguments,
 * views, practice and keyboard in that order, and setupKeyboard needs the inputField found
 * earlier.
 */
package cn.garvevel.phone.page.study_v4.word.review.today;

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
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.SpanUtils;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import com.safekeyboard.SafeKeyboard;
import cn.garvevel.phone.form.MemberInfo;
import session.UserSession;

import java.util.Map;

public class StudyWordTodaySpellInputFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * 拼词选中的词语(拼写的字符)
	 */
	public static final String KEY_SPELL_SELECT_STR = "spellSelectStr";

	/**
	 * 保存当前单词记忆界面的Activity的实例
	 */
	private StudyWordTodayMemory studyMemory;
	/**
	 * 传入的参数Bundle集
	 */
	private Map<String, Object> paramsMap = null;
	/**
	 * 传入的参数：当前单词任务
	 */
	private Map<String, Object> learningTasks = null;
	/**
	 * 本界面的视图
	 */
	private View rootView;
	/**
	 * 播放的相关图片按钮
	 */
	private ImageView playerImage;
	/**
	 * 输入框
	 */
	private EditText inputField;
	/**
	 * 提交按钮
	 */
	private Button submitButton;
	/**
	 * 键盘辅助类
	 */
	private SafeKeyboard safeKeyboard;
	/**
	 * 字形数据
     */
	private Typeface typeface;
	/**
	 * 测评总时间（秒）
	 */
	private int elapsedSeconds = 1;
    /**
     * Bound to the creating thread's looper; it posts tickRunnable once a second.
     */
    Handler timerHandler = new Handler();
    /**
     * 计时器
     */
    Runnable tickRunnable = new Runnable() {
        public void run() {
            // The count starts at 1 and reposts while the value is at most 600, ending after the
            // tick that reaches 601.
            elapsedSeconds++;
            if (elapsedSeconds <= 600) {
                timerHandler.postDelayed(this, 1000);
            } else {
                timerHandler.removeCallbacks(this);
            }
        }
    };

	/**
	 * 初始化传入的数据参数
	 */
	private void initArguments() {
		// The host activity must be StudyWordTodayMemory, or the cast throws ClassCastException.
		this.studyMemory	= (StudyWordTodayMemory)this.activity;

		Bundle bundle	= this.getArguments();
		if(bundle != null){
			//保存传入需要的键值
			paramsMap			= (Map<String, Object>)bundle.getSerializable("paramsMap");
			learningTasks		= (Map<String, Object>)paramsMap.get("learningTasks");
			// The flag is reset using the tile fragment's key and values, so the next step reads
			// it the same way whichever spelling mode ran.
			paramsMap.put(StudyWordTodaySpellFragment.KEY_IS_FIRST_SPELL, StudyWordTodaySpellFragment.FLAG_OFF);
		}
	}

	/**
	 * 初始化输入键盘
     */
	private void setupKeyboard(){
		View mainView	= rootView.findViewById(R.id.main_root);
		LinearLayout safeKeyBoardView = (LinearLayout) rootView.findViewById(R.id.keyboardPlace);
        // The keyboard is built into the keyboardPlace container and attached to inputField.
        safeKeyboard = new SafeKeyboard(context, safeKeyBoardView,
                R.layout.keyboard_containor, R.id.safeKeyboardLetter,
                mainView, inputField);
        safeKeyboard.registerEditText(inputField);
        //键盘事件监听
        safeKeyboard.setKeyActionListener(new SafeKeyboard.KeyActionListener() {
			@Override
			public void onKey(int key, int[] oValue, EditText mCurrentEditText) {
				// The DONE key submits the answer, just as the submit button does.
				if (key == Keyboard.KEYCODE_DONE) {
					submitAnswer();
				}
			}
		});
		//输入框焦点
		inputField.setFocusable(true);
		inputField.setFocusableInTouchMode(true);
		// Focus is requested before the keyboard is shown, so input goes straight to this field.
		inputField.requestFocus();
		//显示键盘
		safeKeyboard.showKeyboard(inputField);
	}

	/**
	 * 初始化输入相关的视图
	 */
	private void initInputViews() {
		this.playerImage			= (ImageView) rootView.findViewById(R.id.studyPlayer);
		this.inputField				= (EditText) rootView.findViewById(R.id.inputWord);
		this.submitButton			= (Button) rootView.findViewById(R.id.submission);

		this.playerImage.setOnClickListener(this);
		this.submitButton.setOnClickListener(this);
		// The NumberKeyListener accepts only the characters listed here, and reports a plain text
		// input type.
		this.inputField.setKeyListener(new NumberKeyListener() {
			@NonNull
			@Override
			protected char[] getAcceptedChars() {
				return ("qwertyuioplkjhgfdsazxcvbnm" +
						"QWERTYUIOPASDFGHJKLZXCVBNM" +
						"0123456789" +
						" !@#$%^&*()'\"=_:;?" +
						"~|·" +
						"+-\\/[]{},.<>" +
						"€￡￥…℃").toCharArray();
			}

			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_TEXT;
			}
		});
		this.typeface 				= SpanUtils.getTypeface(context);
		this.inputField.setTypeface(typeface);
	}

    /**
     * 开始进行测评
     */
    private void startPractice(){
		if(learningTasks == null){
			return;
		}
		// 更新顶部内容  测评考核
		studyMemory.setTitleText("测评考核");
		// 设置顶部进度
		studyMemory.setExamProgress(rootView);
		// 设置总计时器
		timerHandler.postDelayed(tickRunnable, 1000);
		// 播放单词的读音
		playAudio();
    }

	/**
	 * 播放单词的读音
     */
	private void playAudio(){
		if(learningTasks == null){
			return;
		}
		MemberInfo user	= UserSession.getInstance();
		String usAudio = "";
		// lessonId is held as a Double; 12.0 becomes "12".
		String lessonId = ((int)((Double)learningTasks.get("lessonId")).doubleValue())+"";
        // 发音
        if (user.getSoundMode() == 0) {
            usAudio	= learningTasks.get("usAudio0")+"";
        } else {
            usAudio	= learningTasks.get("enAudio0")+"";
        }
        if(!TextUtils2.isBlank(usAudio)){
            usAudio = AudioPlayer.getInstance().getAudioPath(lessonId, 0, usAudio);
            // An empty resolved path shows a toast and returns before the animated icon starts.
            if(TextUtils2.isBlank(usAudio)){ToastUtils.showShortToast(context, "音频文件不存在!");return;}
             AudioPlayer.getInstance().play(usAudio);
            // Error and stop both put back the static play icon.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
					ToastUtils.showShortToast(context, "音频文件播放失败!");
                    playerImage.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    playerImage.setImageResource(R.mipmap.playbtn_02);
                }
            });
            //设置图标为播放状态
            playerImage.setImageResource(R.drawable.play_anim_btn);
            // The cast requires play_anim_btn to be an AnimationDrawable.
            AnimationDrawable animationDrawable = (AnimationDrawable) playerImage.getDrawable();
            animationDrawable.start();
        }
	}

	/**
	 * 提交输入的拼写数据
	 */
	private void submitAnswer(){

		// learningTasks must be non-null here; submitAnswer has no guard of its own.
		String wName		= String.valueOf(learningTasks.get("wname"));
		String selectStr	= inputField.getText().toString().trim();

		// Blank input shows a hint and returns, so nothing is recorded and the step stays open.
		if(TextUtils2.isBlank(selectStr)){
			ToastUtils.showShortToast(context, "请使用键盘输入正确单词");
			return;
		}

		// 按规则推导答案
        String orgValue = TextUtils2.removeNonAlphanumeric(selectStr).trim();
        String targetValue = TextUtils2.removeNonAlphanumeric(wName).trim();

		// Built from this fragment's elapsed seconds and the activity's taskStudyTime, then passed
		// on as text.
		String againTime = elapsedSeconds + studyMemory.taskStudyTime + "";
		// 验证单词拼写
        if(orgValue.equals(targetValue)){
			studyMemory.recordTaskResult(learningTasks, null, null, null, "1", selectStr.trim(), againTime);
        }else{
			// A wrong answer sets FLAG_ON; a correct one keeps the FLAG_OFF set in initArguments.
			paramsMap.put(StudyWordTodaySpellFragment.KEY_IS_FIRST_SPELL, StudyWordTodaySpellFragment.FLAG_ON);
			studyMemory.recordTaskResult(learningTasks, null, null, null, "0", selectStr.trim(), againTime);
        }

		// The trimmed typed text is what the next step reads.
		paramsMap.put(KEY_SPELL_SELECT_STR, selectStr);
		studyMemory.switchStep(StudyWordTodayMemory.STEP_EXTREME_MEMORY, paramsMap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//播放按钮
			case R.id.studyPlayer:
				playAudio();
				break;
			// The submit button and the DONE key share one path.
			case R.id.submission:
				submitAnswer();
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView		= inflater.inflate(R.layout.study_word_today_memory_spell_input_v4, null);

		// 初始化传入的数据参数
		initArguments();

		// 初始化相关的视图
		initInputViews();

		//开始进行测评
		startPractice();

		// 初始化进辅助键盘
		setupKeyboard();

		return rootView;
	}

	/**
	 * 销毁该Fragment调用此方法
	 */
	@Override
	public void onDestroyView() {
		//记录总学习时长及当前任务时长
		studyMemory.addTotalTime(elapsedSeconds);
		// Both totals get the same count, including the starting value of 1.
		studyMemory.addTaskTime(elapsedSeconds);
		// 停止播放音频
		AudioPlayer.getInstance().stop();
		// 暂停
        if (timerHandler != null) {
            // Stops the pending tick so the timer ends with the view.
            timerHandler.removeCallbacks(tickRunnable);
        }
		super.onDestroyView();
	}

	/**
	 * setupKeyboard must have run first, since safeKeyboard is only created there.
	 */
	public void hideKeyboard(){
		//键盘显示时将其隐藏
		if(safeKeyboard.isKeyboardShown(false)){
			safeKeyboard.hideKeyboard();
		}
	}
}
