/*
 * Shows one memory-screening card for the activity's current sentence. The card displays the
 * memory strength, plays the sentence audio at once and starts two one-second handler loops: a
 * visible answer countdown and a hidden counter of time spent. Each button records a mark type in
 * paramsMap, saves a result code through the activity for most marks, and switches the activity to
 * a stage that depends on the choice. When the view is destroyed, the time spent is added to the
 * activity's totals, the player is released and both loops are stopped.
 */
package cn.garvevel.phone.page.study_v4.sentence.review.today;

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

public class StudyMemoryCardFragment extends BaseFragment implements View.OnClickListener
{

	/**
	 * Supplies currentTask, and receives the saved result, the stage switch and the time totals.
	 */
	private StudySentenceTodayMemory memoryActivity;

	private View rootView;
	private Map<String, Object> paramsMap = null;

	private ProgressBar progressBar;
	private TextView degreeView;
	private TextView snameView;
	private ImageView playerView;

	private Button laojiButton;
	private Button rememberButton;
	private Button impressionButton;
	private Button neverButton;

	/**
	 * Taken from the activity at creation. When it is null, setupCard does nothing and neither
	 * timer starts.
	 */
	private Map<String, Object> wordData = null;

	// mark types stored in paramsMap under MARK_TYPE_KEY
	public static final String MARK_TYPE_KEY = "markType";
	/**
	 * Values stored under MARK_TYPE_KEY; MARK_IMPRESSION is the only mark not followed by
	 * saveTaskResult.
	 */
	public static final int MARK_NONE = 0;
	public static final int MARK_LAOJI = 1;
	public static final int MARK_REMEMBER = 2;
	public static final int MARK_IMPRESSION = 3;
	public static final int MARK_NEVER = 4;

	/**
	 * Trace: the first run shows "9s", the run that reaches 0 shows "0s", and the next run drops
	 * to -1, hides the countdown and shows a message, about 11 seconds after the start.
	 */
	private int countdownSeconds = 10;
	Handler mHander = new Handler();

	// counts the answer time down once per second
	Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			countdownSeconds = countdownSeconds - 1;
			if (countdownSeconds >= 0)
			{
				mHander.postDelayed(this, 1000L);
				countDownView.setText(countdownSeconds + "s");

			}
			else
			{
				// Stopping here ends the loop; the timeout only changes text and does not choose
				// an answer.
				mHander.removeCallbacks(this);
				countDownView.setVisibility(View.GONE);
				countdownMsgView.setText("\u8d85\u65f6\u4e86\uff0c\u4e0b\u6b21\u5feb\u70b9\u9009\u62e9\u54e6!");
			}
		}
	};
	private TextView countDownView;
	private TextView countdownMsgView;





	/**
	 * Resets the mark type to MARK_NONE for each new card. Without arguments paramsMap stays null,
	 * and every button's put would then throw.
	 */
	private void bindArguments()
	{
		memoryActivity = (StudySentenceTodayMemory) activity;

		wordData = memoryActivity.currentTask;

		Bundle arguments = getArguments();
		if (arguments != null)
		{
			paramsMap = (Map<String, Object>) arguments.getSerializable("paramsMap");

			paramsMap.put(MARK_TYPE_KEY, MARK_NONE);
		}
	}

	private void bindViews()
	{
		// def ProgressBar
		progressBar =  rootView.findViewById(R.id.studyDegreeProgress);

		// def TextView
		degreeView =  rootView.findViewById(R.id.studyDegree);
		snameView =  rootView.findViewById(R.id.sname);

		// def ImageView
		playerView =  rootView.findViewById(R.id.studyPlayer);

		// def Button
		laojiButton =  rootView.findViewById(R.id.studyLaoji);
		rememberButton =  rootView.findViewById(R.id.studyRemember);
		impressionButton =  rootView.findViewById(R.id.studyImpression);
		neverButton =  rootView.findViewById(R.id.studyNever);

		// def TextView
		countDownView =  rootView.findViewById(R.id.studyCountDown);
		countdownMsgView =  rootView.findViewById(R.id.studyCountdownMsg);

		//btn event
		playerView.setOnClickListener(this);

		laojiButton.setOnClickListener(this);
		rememberButton.setOnClickListener(this);
		impressionButton.setOnClickListener(this);
		neverButton.setOnClickListener(this);

	}

	/**
	 * Fills the card, starts both timers and plays the audio.
	 */
	private void setupCard()
	{

		// All card setup, both timers included, runs only when a task exists.
		if (wordData != null)
		{
			memoryActivity.setTitleText("\u8bb0\u5fc6\u7b5b\u9009");

			memoryActivity.setStudyProgress(rootView);

			TextUtil.adjustTextSize("" + wordData.get("sname"),snameView);

			snameView.setText("" + wordData.get("sname"));

			// memoryStrength must be a Double. For 72.5 the bar gets 72 while the text shows
			// "72.5%".
			progressBar.setProgress((int) ((Double) wordData.get("memoryStrength")).doubleValue());

			degreeView.setText(wordData.get("memoryStrength") + "%");

			// answer countdown
			mHander.postDelayed(runnable, 1000L);

			// time spent on the card
			sHander.postDelayed(timerRunnable, 1000L);

			playAudio(wordData);

			// When the value is 0, the button is greyed but stays clickable; onClick then shows a
			// notice instead of recording a result.
			if (UserSession.getInstance().getIsLaoji()==0)
			{
				laojiButton.setBackgroundResource(R.drawable.bg_btn_gray_corner);
			}else
			{
				laojiButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
			}
		}
	}

	/**
	 * Returns silently on blank enAudio, and with a toast when the file path is blank; the speed
	 * parsing matches the list screen.
	 */
	private void playAudio(Map<String, Object> wordData)
	{
		String enAudio = "" + wordData.get("enAudio");
		if(TextUtils2.isBlank(enAudio))
			return;

		String lessonId = "" + (int) ((Double) wordData.get("lessonId")).doubleValue();

		String audioPath = AudioPlayer.getInstance().getAudioPath(lessonId,1, enAudio);
		if (TextUtils2.isBlank(audioPath))
		{
			ToastUtils.showShortToast(context, "\u97f3\u9891\u6587\u4ef6\u4e0d\u5b58\u5728!");
			return;
		}

		String audioCode = "" + wordData.get("audioCode");

		float speed = 1.0f;
		String listenSpeed = UserSession.getInstance().getListenSpeed();
		if(!TextUtils2.isBlank(listenSpeed)){
			speed = Float.parseFloat(listenSpeed);
		}

		AudioPlayer.getInstance().play(audioPath, enAudio, audioCode,speed);

		// Both callbacks restore the static icon, ending the animation started below.
		AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener()
		{
			@Override
			public void onError()
			{
				ToastUtils.showShortToast(context, "\u97f3\u9891\u6587\u4ef6\u64ad\u653e\u5931\u8d25!");

				playerView.setImageResource(R.mipmap.playbtn_02);
			}

			@Override
			public void onStop(){
				playerView.setImageResource(R.mipmap.playbtn_02);
			}
		});

		playerView.setImageResource(R.drawable.play_anim_btn);
		AnimationDrawable animationDrawable = (AnimationDrawable) playerView.getDrawable();
		animationDrawable.start();


	}

	/**
	 * Saves result code "5" and moves to the test stage rather than the learn stage.
	 */
	private void markNever()
	{
		paramsMap.put(MARK_TYPE_KEY, MARK_NEVER);

		String input = "5";

		memoryActivity.saveTaskResult(wordData, input, null, null, null);

		memoryActivity.showStage(StudySentenceTodayMemory.STAGE_SENTENCE_TEST, paramsMap);
	}

	@Override public void onClick(View v)
	{

		switch (v.getId())
		{

			case R.id.studyLaoji:
			{
				// A rapid repeat click breaks out of the switch, so the same result is not saved
				// twice.
				if (FastClickGuard.isFastClick())
					break;

				if(UserSession.getInstance().getIsLaoji()==0)
				{

					new AlertDialog.Builder(context)
					  .setTitle("\u63d0\u793a\uff1a")
					  .setMessage("\u8bf7\u8054\u7cfb\u6240\u5c5e\u8001\u5e08\uff0c \u5f00\u901a\u7262\u8bb0\u529f\u80fd\uff1f")
							  .setNegativeButton("\u6211\u77e5\u9053\u4e86",null)
					  .setCancelable(false)
					  .show();
				}
				else
				{
					// Code "1" is saved, then the learn stage follows; the remember branch does
					// the same with "2".
					paramsMap.put(MARK_TYPE_KEY, MARK_LAOJI);

					memoryActivity.saveTaskResult(wordData, "1", null, null, null);

					memoryActivity.showStage(StudySentenceTodayMemory.STAGE_SENTENCE_LEARN, paramsMap);
				}
			}
			break;
			case R.id.studyRemember:
			{
				if (FastClickGuard.isFastClick())
					break;

				paramsMap.put(MARK_TYPE_KEY, MARK_REMEMBER);

				memoryActivity.saveTaskResult(wordData, "2", null, null, null);

				memoryActivity.showStage(StudySentenceTodayMemory.STAGE_SENTENCE_LEARN, paramsMap);
			}
			break;
			case R.id.studyImpression:
			{
				if (FastClickGuard.isFastClick())
					break;

				paramsMap.put(MARK_TYPE_KEY, MARK_IMPRESSION);

				// Goes to the grade-zero stage without saving a result first.
				memoryActivity.showStage(StudySentenceTodayMemory.STAGE_GRADE_ZERO, paramsMap);
			}
			break;
			case R.id.studyNever:
			{
				if (FastClickGuard.isFastClick())
					break;

				markNever();
			}
			break;
			// The player button has no fast-click guard, so each tap replays the audio.
			case R.id.studyPlayer:
				playAudio(wordData);
				break;
		}
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// Arguments must be bound before the views and card, because setupCard reads wordData.
		rootView = inflater.inflate(R.layout.study_sentence_today_memory_card_v4, null);

		bindArguments();
		bindViews();
		setupCard();

		return rootView;
	}

	// counts the seconds spent on this card, up to 600
	private int timerCount = 1;
	Handler sHander = new Handler();
	/**
	 * Starts at 1 and rises once a second. The run that raises it to 601 stops reposting, so 601
	 * is the largest value added to the totals.
	 */
	Runnable timerRunnable = new Runnable()
	{
		@Override
		public void run()
		{

			timerCount = timerCount + 1;

			if (timerCount <= 600)
			{
				sHander.postDelayed(this, 1000L);
			}
			else
			{
				sHander.removeCallbacks(this);
			}
		}
	};

	@Override public void onDestroyView()
	{
		// The totals are added once per card, when its view is destroyed.
		memoryActivity.addStudyTime(timerCount);
		memoryActivity.addMemoryDuration(timerCount);

		AudioPlayer.getInstance().release();

		// Removing both callbacks stops the loops from touching views of a destroyed card.
		if (mHander != null)
			mHander.removeCallbacks(runnable);

		if (sHander != null)
			sHander.removeCallbacks(timerRunnable);

		super.onDestroyView();
	}
}
