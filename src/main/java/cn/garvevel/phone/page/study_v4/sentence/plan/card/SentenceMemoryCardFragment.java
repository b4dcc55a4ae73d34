/*
 * Shows one sentence as a memory card with its memory strength and audio, then waits up to about
 * ten seconds for the user to mark how well they know it. Each choice writes a mark constant into
 * paramsMap under markType and asks the host activity to switch stage. "Laoji" and "remember" save
 * a result and go to STAGE_CARD. "Impression" goes to STAGE_SPELL without saving. "Never", or
 * letting the countdown run out, saves "5" and goes to STAGE_TEST_PREP. The countdown runs only
 * while the fragment is resumed, and time on screen is added to the activity when the view is
 * destroyed.
 */
package cn.garvevel.phone.page.study_v4.sentence.plan.card;

import android.app.AlertDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.TextUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import session.UserSession;

import java.util.Map;

public class SentenceMemoryCardFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * These are the values stored under MARK_TYPE_KEY in paramsMap for the next stage to use.
	 */
	public static final int MARK_NONE = 0, MARK_LAOJI = 1, MARK_REMEMBER = 2, MARK_IMPRESSION = 3, MARK_NEVER = 4;
	public static final String MARK_TYPE_KEY = "markType";
	private View rootView;
	private StudySentenceMemory studyActivity;
	private Map<String, Object> sentenceData = null, paramsMap = null;
	private TextView snameText, degreeText, countDownText, countdownMsgText;
	private ProgressBar degreeProgress;
	private Button laojiButton, rememberButton, impressionButton, neverButton;
	private ImageView playerImage;

	/** 初始化参数 */
	private void loadArguments() {
		studyActivity = (StudySentenceMemory)activity;
		sentenceData = studyActivity.currentTask;
		Bundle args = getArguments();
		if(args != null) {
			paramsMap = (Map<String, Object>)args.getSerializable("paramsMap");
			// The mark is reset to MARK_NONE each time the card is created, so an earlier choice
			// does not carry over.
			paramsMap.put(MARK_TYPE_KEY, MARK_NONE);
		}
	}

	/** 将组件与布局绑定 */
	private void bindViews(){
		degreeProgress = (ProgressBar)rootView.findViewById(R.id.studyDegreeProgress);
		degreeText = (TextView)rootView.findViewById(R.id.studyDegree);
		snameText = (TextView)rootView.findViewById(R.id.sname);
		playerImage = (ImageView)rootView.findViewById(R.id.studyPlayer);
		laojiButton = (Button)rootView.findViewById(R.id.studyLaoji);
		rememberButton = (Button)rootView.findViewById(R.id.studyRemember);
		impressionButton = (Button)rootView.findViewById(R.id.studyImpression);
		neverButton = (Button)rootView.findViewById(R.id.studyNever);
		countDownText = (TextView)rootView.findViewById(R.id.studyCountDown);
		countdownMsgText = (TextView)rootView.findViewById(R.id.studyCountdownMsg);

		//设置监听函数
		playerImage.setOnClickListener(this);
		laojiButton.setOnClickListener(this);
		rememberButton.setOnClickListener(this);
		impressionButton.setOnClickListener(this);
		neverButton.setOnClickListener(this);
	}

	/** 初始化数据 */
	private void renderData() {
		if(sentenceData != null) {
			studyActivity.setReportTitle(sentenceData);
			studyActivity.setStudyProgress(rootView);
			TextUtil.adjustTextSize(sentenceData.get("sname")+"", snameText);
			snameText.setText(sentenceData.get("sname")+"");
			// memoryStrength must be a Double: 75.0 sets the progress bar to 75, while the label
			// shows the raw value as "75.0%".
			degreeProgress.setProgress((int)((Double)sentenceData.get("memoryStrength")).doubleValue());
			degreeText.setText(sentenceData.get("memoryStrength")+"%");

			//统计运行时长
			elapsedHandler.postDelayed(elapsedRunnable, 1000);

			//朗读学习内容
			playAudio(sentenceData);
			// A zero laoji flag only greys the button out; the click handler below checks the flag
			// again.
			if(UserSession.getInstance().getIsLaoji() == 0)
				laojiButton.setBackgroundResource(R.drawable.bg_btn_gray_corner);
			else
				laojiButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
		}
	}
	/** 播放音频文件 */
	private void playAudio(Map<String,Object> dataMap) {
		String audioCode = "", audioName = dataMap.get("enAudio")+"";
		if(TextUtils2.isBlank(audioName)) return;

		int lessonId = (int)((Double)dataMap.get("lessonId")).doubleValue();
		String audioUrl = AudioPlayer.getInstance().getAudioPath(lessonId+"", 1, audioName);
		if(TextUtils2.isBlank(audioUrl)) {
			ToastUtils.showShortToast(context, "音频文件不存在!");
			return;
		}
		audioCode = dataMap.get("audioCode")+"";
		String listenSpeedString = UserSession.getInstance().getListenSpeed();
		float listenSpeed = TextUtils2.isBlank(listenSpeedString)?1f:Float.parseFloat(listenSpeedString);
		AudioPlayer.getInstance().play(audioUrl, audioName, audioCode, listenSpeed);
		AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener(){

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
		playerImage.setImageResource(R.drawable.play_anim_btn);
		AnimationDrawable mAnimationDrawable = (AnimationDrawable)playerImage.getDrawable();
		mAnimationDrawable.start();
	}

	/** 完成模块学习 */
	private void onCountdownExpired () {
		// Shared by the "never" button and the countdown timeout, so both record the same mark,
		// result code and next stage.
		paramsMap.put(MARK_TYPE_KEY, MARK_NEVER);
		studyActivity.saveSpellResult(sentenceData, "5", null, null);
		studyActivity.switchStage(StudySentenceMemory.STAGE_TEST_PREP, paramsMap);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.studyPlayer:
			playAudio(sentenceData); break;
		case R.id.studyLaoji:
			if(FastClickGuard.isFastClick()) return;
			// Without the laoji feature enabled, the user only gets a dialog and stays on this
			// card.
			if(UserSession.getInstance().getIsLaoji() == 0){
				//未开通牢记功能
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示：").setMessage("请联系所属老师， 开通牢记功能？").setNegativeButton("我知道了", null).setCancelable(false).show();
			} else {
				paramsMap.put(MARK_TYPE_KEY, MARK_LAOJI);
				studyActivity.saveSpellResult(sentenceData, "1", null, null);
				studyActivity.switchStage(StudySentenceMemory.STAGE_CARD, paramsMap);
			}
			break;
		case R.id.studyRemember:
			if(FastClickGuard.isFastClick()) break;
			paramsMap.put(MARK_TYPE_KEY, MARK_REMEMBER);
			studyActivity.saveSpellResult(sentenceData, "2", null, null);
			studyActivity.switchStage(StudySentenceMemory.STAGE_CARD, paramsMap);
			break;
		case R.id.studyImpression:
			if(FastClickGuard.isFastClick()) break;
			paramsMap.put(MARK_TYPE_KEY, MARK_IMPRESSION);
			// Unlike the other choices, no result is saved here before moving to the spelling
			// stage.
			studyActivity.switchStage(StudySentenceMemory.STAGE_SPELL, paramsMap);
			break;
		case R.id.studyNever:
			if(FastClickGuard.isFastClick()) break;
			onCountdownExpired();
			break;
		}
	}

	/**
	 * This value is not reset when the fragment resumes, so a pause keeps the time already used.
	 */
	private int remainingSeconds = 10;
	Handler countdownHandler = new Handler();
	Runnable countdownRunnable = new Runnable() {
		public void run() {
			// Starting from 10, ticks show 9s down to 0s; the eleventh tick takes the value to -1
			// and expires the card.
			remainingSeconds--;
			if(remainingSeconds >= 0) {
				countdownHandler.postDelayed(countdownRunnable, 1000);
				countDownText.setText(remainingSeconds + "s");
			} else {
				countdownHandler.removeCallbacks(countdownRunnable);
				countDownText.setVisibility(View.GONE);
				countdownMsgText.setText("超时了，下次快点选择哦!");
				onCountdownExpired();
			}
		}
	};

	/** 已运行时长 */
	private int elapsedSeconds = 1;
	Handler elapsedHandler = new Handler();
	Runnable elapsedRunnable = new Runnable() {
		public void run() {
			elapsedSeconds++;
			if(elapsedSeconds <= 600) {
				elapsedHandler.postDelayed(elapsedRunnable, 1000);
			} else {
				elapsedHandler.removeCallbacks(elapsedRunnable);
			}
		}
	};

	@Override
	public void onPause() {
		// Stops the countdown while the fragment is off screen.
		if(countdownHandler != null)
			countdownHandler.removeCallbacks(countdownRunnable);
		super.onPause();
	}

	@Override
	public void onResume() {
		// Resuming restarts the countdown, with the next tick one second later.
		if(countdownHandler != null)
			countdownHandler.postDelayed(countdownRunnable, 1000);
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arg2) {
		rootView = inflater.inflate(R.layout.study_sentence_memory_card_v4, null);
		loadArguments();
		bindViews();
		renderData();
		return rootView;
	}
	@Override
	public void onDestroyView() {
		//添加学习时长
		studyActivity.addStudyDuration(elapsedSeconds);
		//终止音频播放
		AudioPlayer.getInstance().stop();

		//停止计时
		if(countdownHandler != null)
			countdownHandler.removeCallbacks(countdownRunnable);
		// The elapsed ticker is started in renderData and stops by itself once it passes 600
		// seconds.
		if(elapsedHandler != null)
			elapsedHandler.removeCallbacks(elapsedRunnable);

		super.onDestroyView();
	}
}
