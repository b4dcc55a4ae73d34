/*
 * Runs a tile-based spelling test for the current word. The word's "wname" is reversed, trimmed
 * and split into letter tiles shown in an AnimatedRandomLayout, and each tap appends that tile's
 * letter to the spelled text. onCreateView calls initArguments, initViews and startPractice in
 * that order, because each step uses the maps and views set by the one before. paramsMap is shared
 * with the StudyWordTodayMemory activity and carries the first-spell flag, which becomes FLAG_ON
 * on any wrong prefix and is reset by refresh. When the layout calls onComplete, the result is
 * recorded and the activity moves to the extreme memory step with the same map.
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

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.ui.randomLayout.AnimatedRandomLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.RandomResources;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.SpanUtils;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.form.MemberInfo;
import session.UserSession;

import java.util.Map;

public class StudyWordTodaySpellFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * 是否第一次拼写(0:是，1：不是)
	 */
	public static final String KEY_IS_FIRST_SPELL = "isFirstSpell";
	/**
	 * 第一次拼写标志
	 */
	public static final int FLAG_OFF = 0;
	/**
	 * Marks that a wrong letter was chosen since the last reset; onComplete then records "0"
	 * instead of "1".
	 */
	public static final int FLAG_ON = 1;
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
	 * 拼写的内容 所在文本框
	 */
	private TextView spellContentView;
	/**
	 * 显示拼写的相关字符的 随机组件
	 */
	private AnimatedRandomLayout randomLayout;
	/**
	 * 刷新 按钮
	 */
	private Button refreshButton;
	/**
	 * 待拼写的单词的 字符数组
	 */
	private char[] wordChars;
	/**
	 * 字形数据
     */
	private Typeface typeface;
	/**
	 * 测评总时间（秒）
	 */
	private int elapsedSeconds = 1;
    /**
     * A no-argument Handler binds to the creating thread's looper; it drives tickRunnable once a
     * second until the view is destroyed.
     */
    Handler timerHandler = new Handler();
    /**
     * 计时器
     */
    Runnable tickRunnable = new Runnable() {
        public void run() {
            // The counter starts at 1 and each tick adds one; the runnable reposts itself while
            // the value is at most 600, so it stops after the tick that reaches 601, about ten
            // minutes.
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
		// The fragment must be hosted by StudyWordTodayMemory, or this cast throws
		// ClassCastException.
		this.studyMemory	= (StudyWordTodayMemory)this.activity;

		Bundle bundle	= this.getArguments();
		if(bundle != null){
			//保存传入需要的键值
			paramsMap			= (Map<String, Object>)bundle.getSerializable("paramsMap");
			// The bundle must carry "paramsMap"; the first-spell flag is reset to FLAG_OFF each
			// time the view is created.
			learningTasks		= (Map<String, Object>)paramsMap.get("learningTasks");
			paramsMap.put(KEY_IS_FIRST_SPELL, FLAG_OFF);
		}
	}

	/**
	 * 初始化相关的视图
	 */
	private void initViews() {
		this.playerImage			= (ImageView) rootView.findViewById(R.id.studyPlayer);
		this.spellContentView		= (TextView) rootView.findViewById(R.id.studySpellContent);
		this.randomLayout			= (AnimatedRandomLayout) rootView.findViewById(R.id.studyAnimatedRandomLayout);
		this.refreshButton			= (Button) rootView.findViewById(R.id.studyToRefresh);

		// The same typeface is applied to the spelled text and to every tile, so the two match.
		this.typeface				= SpanUtils.getTypeface(context);
		this.spellContentView.setTypeface(typeface);


		playerImage.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
	}

	/**
	 * 初始化字符集的显示
	 */
	private void setupLetterGrid(){

		// Without a task or a non-blank word, no tiles are built and onComplete never fires, so
		// the step never advances from here.
		if(learningTasks == null){
			return;
		}

		String wname	= String.valueOf(learningTasks.get("wname"));
		if(TextUtils2.isBlank(wname)){
			return;
		}

	    // 倒序后的字符数组
        wordChars	= new StringBuffer(wname).reverse().toString().trim().toCharArray();
		randomLayout.setGridSize(15, 15);
		randomLayout.setDefaultDruation(1000);
		randomLayout.setOnCreateItemViewListener(new AnimatedRandomLayout.OnCreateItemViewListener() {

			@Override
			public int getCount() {
				// One tile per character, so a repeated letter gets separate tiles.
				return wordChars.length;
			}

			@Override
			public View createItemView(int index, View contentView) {
				// Each tile is a 60dp square with white, bold 35sp text on a randomly chosen round
				// background.
				TextView textView = new TextView(context);
				textView.setText(wordChars[index] + "");
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
				textView.setGravity(Gravity.CENTER);
				textView.getPaint().setFakeBoldText(true);
				textView.setTextColor(Color.parseColor("#ffffff"));
				int width = StatusBarUtil.dp2px(context, 60);
				textView.setWidth(width);
				textView.setHeight(width);
				textView.setBackgroundResource(RandomResources.randomRoundBackground());
				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onLetterClicked((TextView) v);
					}
				});
				textView.setTypeface(typeface);
				return textView;
			}

			@Override
			public void onComplete() {
				// The full spelled text is stored under KEY_SPELL_SELECT_STR so the next step can
				// read it from paramsMap.
				String tempStr	= spellContentView.getText().toString();
				paramsMap.put(KEY_SPELL_SELECT_STR, tempStr);
				int isFirstSpell	= (int)paramsMap.get(KEY_IS_FIRST_SPELL);

                // Built from this fragment's elapsed seconds and the activity's taskStudyTime,
                // then passed on as text.
                String againTime = elapsedSeconds + studyMemory.taskStudyTime + "";
				// FLAG_OFF means every tapped letter kept the text a prefix of the word, so the
				// result is recorded as "1"; any slip records "0".
				if(isFirstSpell == FLAG_OFF){
					studyMemory.recordTaskResult(learningTasks, null, null, null, "1", tempStr.trim(), againTime);
				}else{
					studyMemory.recordTaskResult(learningTasks, null, null, null, "0", tempStr.trim(), againTime);
				}
				// The same paramsMap, holding the flag and the spelled text, is handed to the
				// extreme memory step.
				studyMemory.switchStep(StudyWordTodayMemory.STEP_EXTREME_MEMORY, paramsMap);
			}

		});
		randomLayout.start();
	}

	/**
     * 开始进行测评
     */
    private void startPractice(){
		// With no task, the title, progress bar, timer, audio and tiles are all left unset.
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
		// 初始化字符集的显示
		setupLetterGrid();
    }

	/**
	 * Builds the new text and checks it with startsWith against the untrimmed word. For the word
	 * "cat", "c" then "ca" keep the flag, but "cb" sets FLAG_ON, which stays set until refresh.
	 */
	private void onLetterClicked(TextView letterTV) {
		//将选中的字符拼写显示到 建立好的文本框中
		String tempStr	= spellContentView.getText().toString();
		String wname	= String.valueOf(learningTasks.get("wname"));
		//设置拼写的相关内容
		tempStr			= tempStr + letterTV.getText();
		//拼写出错时标记为非第一次拼写
		if(!wname.startsWith(tempStr)){
			paramsMap.put(KEY_IS_FIRST_SPELL, FLAG_ON);
		}
		spellContentView.setText(tempStr);
		// The tile is removed and disabled so the same tile cannot add its letter twice.
		randomLayout.removeItemView(letterTV);
		// 点击过的禁止在点击
		letterTV.setEnabled(false);
		//在没播放发音情况下需要重新播放一次
		if(!AudioPlayer.getInstance().isPlaying()){
			// Replays only when nothing is playing, so a tap does not restart a sound that is
			// already running.
			playAudio();
		}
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
		// lessonId is held as a Double, so 12.0 becomes "12" for the path lookup.
		String lessonId = ((int)((Double)learningTasks.get("lessonId")).doubleValue())+"";

        // Sound mode 0 picks the "usAudio0" file; any other mode picks "enAudio0".
        if (user.getSoundMode() == 0) {
            usAudio	= learningTasks.get("usAudio0")+"";
        } else {
            usAudio	= learningTasks.get("enAudio0")+"";
        }

        if(!TextUtils2.isBlank(usAudio)){
             usAudio = AudioPlayer.getInstance().getAudioPath(lessonId, 0, usAudio);
            // An empty resolved path shows a toast and returns before the icon is switched to the
            // animated state.
            if(TextUtils2.isBlank(usAudio)){ToastUtils.showShortToast(context, "音频文件不存在!");return;}
            AudioPlayer.getInstance().play(usAudio);
            // Both error and stop put back the static play icon that replaces the animation.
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

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			//播放按钮
			case R.id.studyPlayer:
				playAudio();
				break;
			//刷新
			case R.id.studyToRefresh:
				// Ignores rapid repeat taps so the layout is not restarted twice in a row.
				if(FastClickGuard.isFastClick()){return;}
				// Refresh restarts the tiles, clears the text and resets the flag, giving the user
				// a clean retry.
				randomLayout.start();
				spellContentView.setText("");
				paramsMap.put(KEY_IS_FIRST_SPELL, FLAG_OFF);
				break;
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated with a null parent, so layout params from the container are not applied.
		rootView		= inflater.inflate(R.layout.study_word_today_memory_spell_v4, null);

		// 初始化传入的数据参数
		initArguments();

		// 初始化相关的视图
		initViews();

		//开始进行测评
		startPractice();

		return rootView;
	}

	/**
	 * 销毁该Fragment调用此方法
	 */
	@Override
	public void onDestroyView() {
		// 记录总学习时长及当前任务时长
		studyMemory.addTotalTime(elapsedSeconds);
		// Both totals receive the same count, which includes the starting value of 1.
		studyMemory.addTaskTime(elapsedSeconds);
		// 音频
		AudioPlayer.getInstance().stop();

        // 暂停
        if (timerHandler != null) {
            // Removing the pending tick stops the timer once the view is gone.
            timerHandler.removeCallbacks(tickRunnable);
        }

		super.onDestroyView();
	}
}
