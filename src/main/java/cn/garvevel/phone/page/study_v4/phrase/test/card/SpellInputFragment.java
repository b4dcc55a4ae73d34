/*
 * Runs one spelling card of a phrase test: it shows the translation, plays the phrase audio and
 * lays out the phrase so each word becomes a blank the learner fills with a custom keyboard.
 * onCreateView reads the arguments, finds the views, creates the SafeKeyboard, then loads content,
 * which starts a one-second timer, builds the blanks and registers them with the keyboard. Focus
 * moves forward when a blank is full and back when delete is pressed in an empty blank.
 * Submitting, by button or by keyboard key, compares each blank with its word, records a right or
 * wrong result with the elapsed seconds through the host activity, and switches to the translate
 * step with the shared paramsMap.
 */
package cn.garvevel.phone.page.study_v4.phrase.test.card;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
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

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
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
 * The host activity must be a StudyPhraseTestMemory, because initData casts it without a check.
 */
public class SpellInputFragment extends BaseFragment implements View.OnClickListener{

    private View rootView;

	/**
	 * Host activity; used for the toolbar, exam progress, time totals, recording the result and
	 * switching steps.
	 */
	private StudyPhraseTestMemory memory;

    private ImageView playButton;

    private TextView translationView;

	private FlexboxLayout wordsLayout;

    private Button okButton;

    private SafeKeyboard keyboard;

    public static final String SPELL_SELECT_KEY = "spellSelectStr";
    private Typeface typeface;

    /**
     * Current task taken from paramsMap; its "translation", "pname", "enAudio" and "audioCode"
     * entries drive the card.
     */
    private Map<String, Object> taskMap = null;
    
    /**
     * Arguments map; it is changed here and passed on to the next step.
     */
    private Map<String, Object> paramsMap = null;

    /**
     * Blanks in the left-to-right order of the phrase's pieces; focus moves and answer matching
     * both depend on this order.
     */
    private List<EditText> inputs = new ArrayList<>();

	/**
	 * Starts at 1, so the value reported is one more than the number of timer ticks so far.
	 */
	private int passTime = 1; //在当前界面停留的时间，秒

	/**
	 * With no arguments, paramsMap and taskMap stay null, and loadContent then builds nothing.
	 */
	private void initData() {
		memory = (StudyPhraseTestMemory) activity;
    	Bundle bundle = getArguments();
    	if(bundle != null){
    		paramsMap = (Map<String, Object>) bundle.getSerializable("paramsMap");
			taskMap = (Map<String, Object>) paramsMap.get("learningTasks");
    		// Reset each time the card is created; checkAnswer sets it to 1 only on a wrong
    		// answer.
    		paramsMap.put("isFirstSpell", 0); //0不是，1是
		}
	}

    /**
     * Must run after initViews, because wordsLayout is handed to the keyboard, and before
     * loadContent, which registers blanks with it.
     */
    private void initKeyboard() {
        View layout_main_root = rootView.findViewById(R.id.main_root);
        LinearLayout keyboardPlace = rootView.findViewById(R.id.keyboardPlace);
        //实例化键盘类
        keyboard = new SafeKeyboard(context, keyboardPlace, R.layout.keyboard_containor, R.id.safeKeyboardLetter, layout_main_root, wordsLayout);

    }

	private void initViews() {
        playButton = rootView.findViewById(R.id.studyPlayer);
        translationView = rootView.findViewById(R.id.translation);
		wordsLayout = rootView.findViewById(R.id.mFlexboxLayout);
        okButton = rootView.findViewById(R.id.subOk);

        playButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        typeface = SpanUtils.getTypeface(context);
	}

    /**
     * Does nothing when no blanks were built, so the keyboard stays hidden and no key listener is
     * set.
     */
    private void setupInputs() {
        hideKeyboard();
        if(inputs != null && inputs.size() > 0) {
            for(int i = 0;i < inputs.size();i++) {
                keyboard.registerEditText(inputs.get(i));
            }
            //requestFocus()设置EditText 一开始就获取焦点
            inputs.get(0).setFocusable(true);
            inputs.get(0).setFocusableInTouchMode(true);
            inputs.get(0).requestFocus();

            keyboard.showKeyboard(inputs.get(0));

            setupKeyboardListener();

        }
    }

	private void loadContent() {
		if(taskMap != null) {
            memory.setToolbarTitle("测评考核");
			String mean = taskMap.get("translation") + "";
            translationView.setText(mean);
			memory.setExamProgress(rootView);
			
			// Starts the stay timer; onDestroyView removes it again.
			handler.postDelayed(timer, 1000);
            this.playAudio(taskMap);
			//动态拼装拼写区域
			buildWords();
		}
	}

	//拼写单词/短语
	private void buildWords() {
		String pName = String.valueOf(taskMap.get("pname"));
		// Each space-separated piece is handled on its own, in order.
		String[] pnames = pName.trim().split(" ");

		//清空掉原有的
		wordsLayout.removeAllViews();
        // Clearing both keeps the views and the inputs list in step when the words are rebuilt.
        inputs.clear();
		if(pnames != null && pnames.length > 0) {
			for (int i = 0; i < pnames.length; i++) {
				List<String> strings = TextUtils2.splitPunctuation(pnames[i]); 				//分割特殊标点符号
				// A piece whose split does not give exactly three parts adds no views at all.
				if(strings.size() == 3) {
					// One params object is shared by every view made for this piece.
					ViewGroup.MarginLayoutParams lp = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.rightMargin = 10;
					lp.leftMargin = 0;
					lp.topMargin = 10;
					lp.bottomMargin = 0;
                    
					int pdpx21 =  StatusBarUtil.dp2px(context, 2);	//纵向内边距
                    int pdpx13 =  StatusBarUtil.dp2px(context, 2);	//横向内边距
					
		            //第一部分：前缀
		           String specialLetter1 = strings.get(0);
		           if(!TextUtils2.isBlank(specialLetter1)) {
		        	   TextView specialWord1 = new TextView(context);
		        	   specialWord1.setText(specialLetter1);
		        	   specialWord1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		           	   specialWord1.setGravity(Gravity.LEFT);
		        	   specialWord1.setTextColor(Color.parseColor("#6A6A6A"));
		        	   // Top padding is three times the other sides, for example 6 dp against 2
		        	   // dp.
		        	   specialWord1.setPadding(pdpx13, pdpx21*3, pdpx13, pdpx21);
		        	   specialWord1.setLayoutParams(lp);
		        	   wordsLayout.addView(specialWord1);
		           }
		           
		           //第二部分：输入框
		           String chinese = strings.get(1);
		           if(!TextUtils2.isBlank(chinese)){
		        	   //准备拼写的真实字符长度
					   final int keyWordLength = chinese.length();
					   final EditText specialWord2 = new EditText(context);
		        	   specialWord2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                       specialWord2.setGravity(Gravity.LEFT);
		        	   specialWord2.setTextColor(Color.parseColor("#6A6A6A"));
					   specialWord2.setPadding(pdpx13, pdpx21, pdpx13, pdpx21);
					   // For example, a 5-character word gives a minimum width of 50 dp.
					   specialWord2.setMinWidth(StatusBarUtil.dp2px(context,keyWordLength*10));	//按字符数设置最小宽度
					   specialWord2.setLayoutParams(lp);
					   specialWord2.setBackgroundResource(R.drawable.bg_edittext_line);	//底部下划线
					   specialWord2.setEnabled(true);
					   specialWord2.setLongClickable(false);
					   specialWord2.setTextIsSelectable(false);
					   // Only characters in the list below are accepted; the input type asks for
					   // plain text without suggestions.
					   specialWord2.setKeyListener(new NumberKeyListener() {
						   @NonNull
						   @Override
						   protected char[] getAcceptedChars() {
							   String str ="qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM0123456789 !@#$%^&*()'\"=_:;?~|·+-\\"+"/[]{},.<>€\uffe1\uffe5…℃";//支持特正常的数字，字母，空格等有限内容
							   char [] numberchars= str.toCharArray();
							   return numberchars;
						   }
						   @Override
						   public int getInputType() {
							   return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;//弹出普通键盘
						   }
						   
					   });

		        	   specialWord2.addTextChangedListener(new TextWatcher() {
						   @Override
						   public void onTextChanged(CharSequence s, int start, int before, int count) {

						   }
						   
						   @Override
						   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							   
							   
						   }
						   
						   @Override
						   public void afterTextChanged(Editable s) {
							   // The length filter stops input at keyWordLength, so this fires
							   // once the blank is full; focus moves to the next blank, and the
							   // last blank keeps it.
							   if(s.length() >= keyWordLength){	//自动EditText确定完成了
								 //判断是否还有EditText
							       for(int i =0;i<inputs.size();i++){
							    	   if(inputs.get(i) == specialWord2){
							    		   if(i+1<inputs.size()){
							    			   inputs.get(i+1).requestFocus();
							    		   }
							    	   }
							       }
							   }
						   }
					   });
					   // Caps input at the answer length, so a 5-letter word takes at most 5
					   // characters.
					   specialWord2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(keyWordLength)}); //设置EditText可输入的最大长度为keyWordLength
					   specialWord2.setTypeface(typeface);		//加载自定义字体
					   wordsLayout.addView(specialWord2);
					   // Added in the same order as the pieces, which checkAnswer relies on to
					   // find each blank's answer.
					   inputs.add(specialWord2);
                    }
		           
		           //第三部分：后缀
		           String specialLetter3 = strings.get(2);
		           if(!TextUtils2.isBlank(specialLetter3)) {
		        	   TextView specialWord3 = new TextView(context);
		        	   specialWord3.setText(specialLetter3);
		        	   specialWord3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		        	   specialWord3.setGravity(Gravity.LEFT);
		        	   specialWord3.setTextColor(Color.parseColor("#6A6A6A"));
		        	   specialWord3.setPadding(pdpx13, pdpx21*3, pdpx13, pdpx21);
		        	   specialWord3.setLayoutParams(lp);
		        	   wordsLayout.addView(specialWord3);
		          }
				}
					
			}
			//加载完成输入框，弹出键盘
			setupInputs();
		}

	}
	
	
	//自定义键盘的时间监听
	private void setupKeyboardListener() {
		if(keyboard != null) {
			keyboard.setKeyActionListener(new SafeKeyboard.KeyActionListener() {

				@Override
				public void onKey(int primaryCode, int[] keyCodes,
						EditText mCurrentEditText) {
					// Key code -4 submits the answer, as the OK button does.
					if(primaryCode == -4) {
						checkAnswer();
					}else if(primaryCode ==-35 || primaryCode ==-5){	//删除键:删完光标自动跳回上一个EditText
						// Focus moves back only when the current blank is empty; for example,
						// delete in an empty third blank (index 2) moves focus to index 1, and the
						// first blank keeps focus on itself.
						if(mCurrentEditText.getText().toString().length()<=0){
							for(int i =0;i<inputs.size();i++){
						    	   if(inputs.get(i) == mCurrentEditText){
						    		   i = i -1; //重置下标  
						    		   if(i>=0){
						    			   inputs.get(i).requestFocus(); 
										   return;
						    		   }
						    		   inputs.get(0).requestFocus(); //保底第一个
						    		   return;
						    	   }
						       }
						}
					}
					
				}
				
			});
		}
	}


	private void playAudio(Map<String, Object> map) {
		if (map != null) {

			// filePath and code are URL-encoded with Uri.encode so their characters cannot break
			// the query string.
			String path = ApiEndpoints.buildApiUrl("download/playCode") + "?userId=" + HttpConfig.userId
					+ "&filePath=" + Uri.encode(String.valueOf(map.get("enAudio"))) + "&code=" + Uri.encode(String.valueOf(map.get("audioCode")));
			AudioPlayer.getInstance().play(path);
			// The listener puts the static play icon back when playback stops or fails.
			AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
				@Override
				public void onStop() {
					playButton.setImageResource(R.mipmap.playbtn_02);
				}

				@Override
				public void onError() {
					//播放出错
					ToastUtils.showShortToast(context,"音频文件播放失败!");
					playButton.setImageResource(R.mipmap.playbtn_02);
				}
			});
			
			//播放动画 
			playButton.setImageResource(R.drawable.play_anim_btn);
			AnimationDrawable anim = (AnimationDrawable) playButton.getDrawable();  
	        anim.start();
		}
	}

	/**
	 * Uses the same test buildWords uses to create a blank, so blanks and pieces can be matched
	 * one to one.
	 */
	private boolean hasInputBox(String piece) {
		List<String> parts = TextUtils2.splitPunctuation(piece);
		return parts.size() == 3 && !TextUtils2.isBlank(parts.get(1));
	}

	//验证拼写
	private void checkAnswer() {

		// The phrase is split again the same way as in buildWords so the pieces line up with the
		// blanks.
		String pNames = taskMap.get("pname") + "";		//原始文本
		String[] srcStrs = pNames.trim().split(" ");
		String ansTxt = "";
		boolean isAllRight = true;
		// Input j is matched with the j-th piece of pname that buildWords made an input for;
		// pieces without an input are skipped, in order.
		int k = 0;
		for (int j = 0; j < inputs.size(); j++) {
			EditText inputEditText = inputs.get(j);
			String userInput = inputEditText.getText().toString().trim();//用户输入文本
			// A blank field stops the check; blanks before it were already disabled in this pass,
			// so all are enabled again.
			if (TextUtils2.isBlank(userInput)) {
				ToastUtils.showShortToast(context, "请认真默写完整短语！");
				inputEditText.setFocusable(true);
				inputEditText.setFocusableInTouchMode(true);
				inputEditText.requestFocus();
				for (EditText cInp : inputs) {
					cInp.setEnabled(true);
				}
				return;
			} else {
				inputEditText.setEnabled(false);//设置编辑框不可以编辑
				// Skips pieces that got no blank; for example, if piece 0 has none, blank 0 is
				// compared with piece 1.
				while (!hasInputBox(srcStrs[k])) {
					k++;
				}
				String srcItemStr = srcStrs[k++].trim();
				List<String> strings = TextUtils2.splitPunctuation(srcItemStr);

				String checkSrcStr = strings.get(1); 	//正确答案
				// Exact, case-sensitive match against the trimmed input.
				if (!userInput.equals(checkSrcStr)) {
					// The recorded text keeps the piece's punctuation around what was typed; for
					// example, prefix "", typed "wrold", suffix "!" gives "wrold!".
					ansTxt += strings.get(0) + userInput + strings.get(2) + " ";
					isAllRight = false;
				} else {
					ansTxt += srcItemStr + " ";
				}
			}
		}
		
		ansTxt = ansTxt.trim();
		// For example, totalDuration 30 and passTime 12 record "42" seconds.
		int elapsedSeconds = memory.totalDuration + passTime;

		if(isAllRight) {	//拼对记录答案
			memory.recordTaskResult(taskMap,null,"1",ansTxt,elapsedSeconds + "",null,null);
		}else {				//拼错记录答案
			memory.recordTaskResult(taskMap,null,"0",ansTxt,elapsedSeconds + "",null,null);
			// Marks the phrase as spelled wrong for the next step, which receives paramsMap.
			paramsMap.put("isFirstSpell", 1);
		}
		memory.switchFragment(StudyPhraseTestMemory.STEP_TRANSLATE, paramsMap);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
        // The init steps run in this order because each uses fields set by the one before.
        rootView = inflater.inflate(R.layout.study_phrase_test_memory_spell_input_v4, null);
        initData();
        initViews();
        initKeyboard();
        loadContent();
        return rootView;
    }
    
    @Override
    public void onDestroyView() {
    	// The time spent on this card is added to both of the activity's totals when the view goes
    	// away.
    	memory.addElapsedTime(passTime);
    	memory.addTotalDuration(passTime);
        AudioPlayer.getInstance().stop();
    	if(handler != null){
    		handler.removeCallbacks(timer);
    	}
        super.onDestroyView();
    }
    
    
    Handler handler = new Handler();
	/**
	 * Ticks once a second; the tick that takes passTime past 600 does not reschedule, so passTime
	 * stops at 601.
	 */
	Runnable timer = new Runnable() {
		@Override
		public void run() {
			passTime++;
			if(passTime <= 10 * 60){
				handler.postDelayed(timer, 1000);
			}else{
				handler.removeCallbacks(timer);
			}
		}
	};
    

	/**
	 * 隐藏自定义键盘
	 */
	public void hideKeyboard() {
        // Hides the keyboard only when it reports being shown.
        if (keyboard != null && keyboard.isKeyboardShown(false)) {
            keyboard.hideKeyboard();
        }
    }
	
	@Override
	public void onClick(View v) {
		// The play button replays the audio and restarts its animation; OK runs the same check as
		// key -4.
		switch(v.getId()){
		case R.id.studyPlayer:
			playAudio(taskMap);
			break;
		case R.id.subOk:
			checkAnswer();
			break;
		}
	}

}
