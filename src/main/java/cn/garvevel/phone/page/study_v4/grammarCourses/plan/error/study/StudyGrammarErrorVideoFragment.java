/*
 * Plays one error point's video inside the host study activity and keeps the host's study clock
 * running while it is open. On creation it reads the point data and the elapsed total from the
 * host. It then starts a one-second ticker that writes the total back to the host's countdown
 * text, and requests a play credential from common/playAuth that it hands to the player. The
 * button either reopens this video stage or moves to practice through the host's switchStudyPage,
 * passing the same parameter map along. On destroy the seconds gained here are added back to the
 * host.
 */
package cn.garvevel.phone.page.study_v4.grammarCourses.plan.error.study;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.ToastUtils;

import com.aliyun.player.alivcplayerexpand.theme.Theme;
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView;
import com.aliyun.player.source.VidAuth;

import java.util.HashMap;
import java.util.Map;

/**
 * Video stage of the error-point study: plays the current point's video (the host's currentData),
 * shows the host's running study time, and adds the seconds spent here to it when it closes.
 */
public class StudyGrammarErrorVideoFragment extends BaseFragment {

	private View rootView;
	/**
	 * Cast from the hosting activity in onCreateView, so this fragment only works inside
	 * StudyGrammarErrorStudy; every later step reads from or writes to it.
	 */
	private StudyGrammarErrorStudy studyHost;
	private AliyunVodPlayerView videoPlayer;
	private Map<String, Object> grammarData;
	private Map<String, Object> paramsMap = new HashMap<>();
	/**
	 * Host total when the page opened; onDestroy subtracts it from currentSeconds to get only this
	 * page's share.
	 */
	private int startSeconds = 0;
	private int currentSeconds = 0;

	Handler handler = new Handler();
	// 本页最多计时600秒
	Runnable timerTask = new Runnable() {
		@Override
		public void run() {
			// Example: with startSeconds 120 the ticker reposts until the count passes 720; the
			// tick that makes it 721 is not reposted, so the display stops at 720.
			currentSeconds++;
			if (currentSeconds <= startSeconds + 600) {
				handler.postDelayed(this, 1000L);
				studyHost.setCountDown("" + DateUtils.formatDuration(currentSeconds));
			}
		}
	};

	private void loadPlayAuth() {
		final String videoId = "" + grammarData.get("videoId");
		com.lzy.okgo.OkGo.<Resp<String>>post(ApiEndpoints.buildApiUrl("common/playAuth")).tag(this)
				.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
				.params("videoId", videoId)
				.execute(new DialogCallback<Resp<String>>(context) {
					@Override
					public void onError(com.lzy.okgo.model.Response<Resp<String>> response) {
						handleRequestError(null, response);
					}

					@Override
					public void onSuccess(com.lzy.okgo.model.Response<Resp<String>> response) {
						Resp<String> resp = response.body();
						// "0" is the success code; any other code shows the server message and the
						// player gets no source, so nothing plays.
						if ("0".equals(resp.getCode())) {
							VidAuth vidAuth = new VidAuth();
							vidAuth.setVid(videoId);
							vidAuth.setPlayAuth(resp.getData());
							videoPlayer.setAuthInfo(vidAuth);
						} else {
							ToastUtils.showShortToast(app, resp.getMsg());
						}
					}
				});
	}

	/**
	 * After a wrong-heavy practice (lookOldVideo) the same video is shown again and the button
	 * goes back to the video stage, which moves on; otherwise it opens this point's practice.
	 */
	private void openExam() {
		// A missing flag counts as false; a present one must be a Boolean for the cast.
		boolean lookOldVideo = paramsMap.get("lookOldVideo") == null ? false : (Boolean) paramsMap.get("lookOldVideo");
		if (lookOldVideo) {
			// The flag is cleared in the map before the map is passed on, so the next video stage
			// built from it takes the practice branch instead of coming back here.
			paramsMap.put("lookOldVideo", false);
			studyHost.switchStudyPage(StudyGrammarErrorStudy.TYPE_VIDEO, paramsMap);
		} else {
			studyHost.switchStudyPage(StudyGrammarErrorStudy.TYPE_PRACTICE, paramsMap);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.study_grammar_courses_video_v4, null);
		studyHost = (StudyGrammarErrorStudy) activity;
		grammarData = studyHost.currentData;
		if (getArguments() != null && getArguments().getSerializable("paramsMap") != null) {
			paramsMap = (Map<String, Object>) getArguments().getSerializable("paramsMap");
		}
		studyHost.setTitleForType(StudyGrammarErrorStudy.TYPE_VIDEO);
		studyHost.setLookCardVisible(false);
		// Seed the local clock from the host total so the displayed time continues from earlier
		// stages rather than restarting at zero.
		startSeconds = studyHost.getExamDuration();
		currentSeconds = startSeconds;
		// The ticker starts before the data check below, so time is counted even when the host has
		// no current point.
		handler.postDelayed(timerTask, 1000L);

		videoPlayer = rootView.findViewById(R.id.video_view);
		videoPlayer.setKeepScreenOn(true);
		videoPlayer.setTheme(Theme.Blue);
		videoPlayer.setAutoPlay(true);
		videoPlayer.setTitleBarCanShow(false);
		TextView grammarNameView = rootView.findViewById(R.id.grammarName);
		Button toExamButton = rootView.findViewById(R.id.toExam);
		// Without point data the name, the button listener and the video request are all skipped,
		// leaving a page with no video and a button that does nothing.
		if (grammarData != null) {
			grammarNameView.setText("考点：" + grammarData.get("grammarName"));
			toExamButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openExam();
				}
			});
			loadPlayAuth();
		}
		return rootView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape plays full screen without the host's title bar.
		studyHost.setToolbarVisible(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (videoPlayer != null) {
			videoPlayer.setAutoPlay(true);
			videoPlayer.onResume();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (videoPlayer != null) {
			videoPlayer.setAutoPlay(false);
			videoPlayer.onStop();
		}
	}

	@Override
	public void onDestroy() {
		// Runs on the main thread like the ticker, so the difference cannot change mid-call;
		// example: start 120 and current 300 adds 180.
		studyHost.addExamDuration(currentSeconds - startSeconds);
		handler.removeCallbacks(timerTask);
		if (videoPlayer != null) {
			videoPlayer.onDestroy();
			// Cleared so the null checks in onResume and onStop skip a released player.
			videoPlayer = null;
		}
		super.onDestroy();
	}
}
