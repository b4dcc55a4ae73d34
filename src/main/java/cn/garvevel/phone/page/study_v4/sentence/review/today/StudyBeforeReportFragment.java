/*
 * Shows the result screen of a pre-learning test. It reads the effective time, the per-item report
 * and the wrong items from the "paramsMap" argument. It then sets the host activity's title and
 * time, lists every item with a play button and its right or wrong mark, counts the right answers
 * and may show a reward dialog. The next button either hands the wrong items back to the
 * activity's learn stage or finishes the activity, and in both cases posts the same two events.
 * Which row animates is decided by playingPosition, which playAudio sets and the player listener
 * clears.
 */
package cn.garvevel.phone.page.study_v4.sentence.review.today;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.ui.ShowJiyidouDialog;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import session.UserSession;
import com.joanzapata.android.QuickAdapter;
import com.joanzapata.android.BaseAdapterHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyBeforeReportFragment extends BaseFragment
{

	/**
	 * Host activity cast from the fragment's activity; it owns the title, the time text, the task
	 * list and the stage switching this screen drives.
	 */
	private StudySentenceTodayMemory memoryActivity;
	/**
	 * Passed unchanged to the learn stage; stays null when the fragment has no arguments.
	 */
	private Map<String, Object> paramsMap = null;

	private View rootView;
	private Button nextButton;
	private ListView reportList;
	private QuickAdapter reportAdapter;

	/**
	 * An empty or null list means every answer was right, and the button then finishes the
	 * activity instead of continuing.
	 */
	private List<Map<String, Object>> wrongDataList = new ArrayList<>();
	/**
	 * Rows shown in the list; each needs a "data" map, an Integer "res" and an "input".
	 */
	private List<Map<String, Object>> learningTasksReport = new ArrayList<>();

	private int effectiveTime = 0;
	private TextView jiyidouNumView;

	public static final String SPELL_SELECT_KEY = "spellSelectStr";

	// list position whose audio is playing, -1 if none
	private int playingPosition = -1;



	/**
	 * When arguments exist, every key is read without checks: a missing "effectiveTime" fails the
	 * Integer unboxing with a NullPointerException, and missing lists leave these fields null.
	 */
	private void loadArguments()
	{
		// The cast requires the fragment to be hosted by StudySentenceTodayMemory; any other host
		// throws ClassCastException.
		memoryActivity = (StudySentenceTodayMemory) activity;
		Bundle arguments = getArguments();
		if (arguments != null)
		{
			paramsMap = (Map<String, Object>) arguments.getSerializable("paramsMap");
			effectiveTime = (Integer) paramsMap.get("effectiveTime");
			learningTasksReport = (List<Map<String, Object>>) paramsMap.get("learningTasksReport");
			wrongDataList = (List<Map<String, Object>>) paramsMap.get("wrongDataMapList");
		}
	}

	private void bindViews()
	{

		// def Button
		nextButton =  rootView.findViewById(R.id.subOk);
		nextButton =  rootView.findViewById(R.id.subOk);
		reportList =  rootView.findViewById(R.id.mListView);
		jiyidouNumView = (TextView) rootView.findViewById(R.id.jiyidouNum);
	}

	/**
	 * Called by the adapter for each visible row, so it must reset every view it touches, because
	 * row views are reused.
	 */
	private void bindReportItem(BaseAdapterHelper holder, Map<String, Object> row)
	{

		final Map<String, Object> audioData = (Map<String, Object>) row.get("data");
		// Only the row at playingPosition gets the animated drawable. Every other row is set back
		// to the static icon, so a reused view cannot keep a stale animation.
		if(holder.getPosition()==playingPosition){

			((ImageView)holder.getView(R.id.studyPlayer)).setImageResource(R.drawable.play_anim_btn);
			// The cast holds only because play_anim_btn was set on the line before.
			AnimationDrawable animationDrawable = (AnimationDrawable)((ImageView)holder.getView(R.id.studyPlayer)).getDrawable();
			animationDrawable.start();

		}else{
			((ImageView)holder.getView(R.id.studyPlayer)).setImageResource(R.mipmap.playbtn_02);

		}

		holder.setOnClickListener(R.id.studyPlayer, new View.OnClickListener()
		{

			@Override public void onClick(View v)
			{
				// Position is read from the holder at click time rather than at bind time.
				playAudio(audioData,holder.getPosition());
			}
		});

		holder.setText(R.id.sname, audioData.get("sname") + "");
		holder.setText(R.id.translation, audioData.get("translation") + "");

		// A value of 1 means right; any other value is shown as wrong with "+0". A Double stored
		// here would fail the cast.
		int res = (int) row.get("res");
		String input = row.get("input") + "";
		if (res == 1)
		{
			holder.setText(R.id.spellStr, audioData.get("sname") + "");
			holder.setText(R.id.spell, getResources().getString(R.string.right_bg));
			holder.setTextColor(R.id.spell, getResources().getColor(R.color.green));
			holder.setText(R.id.jiyidou, "+1");
			holder.setTextColor(R.id.jiyidou, getResources().getColor(R.color.text_green));

		}
		else
		{
			// Blank input shows a fixed placeholder text instead of an empty field.
			holder.setText(R.id.spellStr, TextUtils2.isBlank(input) ? "\u672a\u5b8c\u6210" : input);
			holder.setText(R.id.spell, getResources().getString(R.string.wrong_bg));
			holder.setTextColor(R.id.spell, getResources().getColor(R.color.red));
			holder.setText(R.id.jiyidou, "+0");
			holder.setTextColor(R.id.jiyidou, getResources().getColor(R.color.text_red));

		}
	}

	/**
	 * Needs loadArguments to have run, since both branches use wrongDataList and paramsMap.
	 */
	private void setupNextButton()
	{
		memoryActivity.setTitleText("\u5b66\u524d\u6d4b\u8bd5\u7ed3\u679c");
		memoryActivity.setStudyTimeText(DateUtils.formatDuration(effectiveTime));

		// Example: with 2 wrong items, a click makes those 2 items the activity's task list and
		// switches to the learn stage with the same paramsMap.
		if (wrongDataList != null && wrongDataList.size() > 0)
		{
			// wrong answers left: continue with them
			nextButton.setText("\u4e0b\u4e00\u6b65");
			nextButton.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View v)
				{
					memoryActivity.setTaskList(wrongDataList);
					memoryActivity.showStage(StudySentenceTodayMemory.STAGE_SENTENCE_LEARN, paramsMap);

					EventBusUtil.post(new EventBusEvent(23, ""));
					EventBusUtil.post(new EventBusEvent(24, ""));
				}
			});
		}
		else
		{
			// all answers right: finish
			nextButton.setText("\u7ed3\u675f\u5b66\u4e60");
			nextButton.setOnClickListener(new View.OnClickListener()
			{

				@Override public void onClick(View v)
				{
					memoryActivity.finish();

					EventBusUtil.post(new EventBusEvent(23, ""));
					EventBusUtil.post(new EventBusEvent(24, ""));

				}
			});
		}
	}

	/**
	 * Shows the number of right answers and, if any, the reward dialog.
	 */
	private void showEarnedJiyidou(List<Map<String, Object>> learningTasksReport)
	{

		// Counts rows whose res is 1. For res values 1, 0, 1 the count is 2, matching the number
		// of "+1" rows.
		int rightNum = 0;
		for (int i = 0; i < learningTasksReport.size(); i++)
		{
			int res = (int) learningTasksReport.get(i).get("res");

			if (res == 1)
				rightNum++;
		}

		jiyidouNumView.setText("\u83b7\u5f97" + rightNum + "\u4e2a");

		// With no right answers only the count text is set and no dialog appears.
		if (rightNum > 0)
		{
			ShowJiyidouDialog dialog = new ShowJiyidouDialog(context, R.style.Dialog);
			dialog.showDialog();

			// Height follows from the width by integer division: a width of 1080 gives 1080 * 1040
			// / 920 = 1220.
			int width = StatusBarUtil.getScreenWidth(activity);

			// keep the 920:1040 width to height ratio
			dialog.setSize(width, width * 1040 / 920);

			dialog.setCount(rightNum);

		}
	}

	/**
	 * Builds the adapter over learningTasksReport and then shows the reward, so
	 * learningTasksReport must be non-null here.
	 */
	private void setupReportList()
	{
		reportList = (ListView) rootView.findViewById(R.id.mListView);

		reportAdapter = new QuickAdapter<Map<String, Object>>(context, R.layout.study_sentence_today_memory_before_report_item_v4,
		  learningTasksReport)
		{

			@Override protected void convert(BaseAdapterHelper holder, Map<String, Object> row)
			{
				bindReportItem(holder, row);
			}
		};

		reportList.setAdapter(reportAdapter);

		showEarnedJiyidou(learningTasksReport);

	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// The calls below depend on order: arguments first, then views, then the button and list
		// that read both.
		rootView = inflater.inflate(R.layout.study_sentence_today_memory_before_report_v4, null);

		loadArguments();
		bindViews();
		setupNextButton();
		setupReportList();

		return rootView;
	}

	@Override public boolean isLoadingEnabled()
	{
		return true;
	}



	@Override public void onDestroy()
	{
		// Releases the player so audio started from this list stops with the fragment.
		AudioPlayer.getInstance().release();
		super.onDestroy();
	}


	public void playAudio(Map<String, Object> audioData,int position)
	{

		if (audioData != null)
		{
			// lessonId is stored as a Double and truncated to an int string, e.g. 12.0 becomes
			// "12".
			String lessonId = "" + (int) ((Double) audioData.get("lessonId")).doubleValue();
			String enAudio = "" + audioData.get("enAudio");

			String audioPath = AudioPlayer.getInstance().getAudioPath(lessonId, 1, enAudio);
			// No file: a toast is shown and playingPosition stays unchanged, so no row animates.
			if (TextUtils2.isBlank(audioPath))
			{
				ToastUtils.showShortToast(context, "\u97f3\u9891\u6587\u4ef6\u4e0d\u5b58\u5728!");
				return;
			}

			String audioCode = "" + audioData.get("audioCode");

			float speed = 1.0f;
			String listenSpeed = UserSession.getInstance().getListenSpeed();
			// An example saved speed of "1.5" plays at 1.5f; text that does not parse makes
			// parseFloat throw NumberFormatException.
			if (!TextUtils2.isBlank(listenSpeed))
			{
				speed = Float.parseFloat(listenSpeed);
			}

			AudioPlayer.getInstance().play(audioPath, enAudio, audioCode, speed);

			// Both the error and stop callbacks clear playingPosition and refresh the list, so the
			// animation ends with playback.
			AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener()
			{
				@Override
				public void onError()
				{
					ToastUtils.showShortToast(context, "\u97f3\u9891\u6587\u4ef6\u64ad\u653e\u5931\u8d25!");
					playingPosition = -1;
					reportAdapter.notifyDataSetChanged();
				}

				@Override
				public void onStop()
				{
					playingPosition = -1;
					reportAdapter.notifyDataSetChanged();
				}
			});

			// Marks the tapped row and refreshes, so bindReportItem starts its animation.
			playingPosition = position;
			reportAdapter.notifyDataSetChanged();

		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN) public void onMessageEvent(EventBusEvent event)
	{



	}
}
