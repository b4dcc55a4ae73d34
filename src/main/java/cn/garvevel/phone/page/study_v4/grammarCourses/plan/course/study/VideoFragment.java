/*
 * Plays one grammar video inside a StudyGrammarCoursesStudy host and times how long the learner
 * stays on the page. onCreateView reads shared data from the host, starts a once-per-second timer
 * seeded from the host's accumulated exam duration, configures the player, then requests a play
 * auth for the video id and hands it to the player. Resume and configuration changes resize the
 * player and toggle full screen by orientation. On destroy only the seconds counted on this page
 * are added back to the host's total.
 */
package cn.garvevel.phone.page.study_v4.grammarCourses.plan.course.study;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.ToastUtils;

import com.aliyun.player.alivcplayerexpand.theme.Theme;
import com.aliyun.player.alivcplayerexpand.util.ScreenUtils;
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView;
import com.aliyun.player.source.VidAuth;

import java.util.Map;

public class VideoFragment extends BaseFragment {

	private View rootView;
	private StudyGrammarCoursesStudy studyActivity;
	private TextView grammarNameView;
	private AliyunVodPlayerView videoPlayer;
	private Button toExamButton;
	private Map<String, Object> grammarData = null;
	private Map<String, Object> paramsMap = null;
	/**
	 * Host's accumulated duration when the timer started; onDestroy subtracts it from
	 * currentSeconds to get the seconds spent on this page.
	 */
	private int startSeconds = 0;
	private int currentSeconds = 0;
	private int maxSeconds = 0;
	
	/**
	 * Bound to the looper of the thread that constructs the fragment, so ticks run there and can
	 * update the host's views.
	 */
	Handler handler = new Handler();
	/**
	 * Self-reposting one-second tick. Example: with startSeconds 120 and maxSeconds 720, ticks
	 * show 121 through 720; the next tick raises currentSeconds to 721 and stops without
	 * reposting, so onDestroy would add 601.
	 */
	Runnable timerTask = new Runnable() {
		@Override
		public void run() {
			currentSeconds++;
			// 本页最多计时600秒
			if (currentSeconds <= maxSeconds) {
				handler.postDelayed(this, 1000L);
				studyActivity.setCountDownText("" + DateUtils.formatDuration(currentSeconds));
			} else {
				handler.removeCallbacks(this);
			}
		}
	};

	/**
	 * Asks the server for a play auth for the videoId in dataVideo. Only a response with code "0"
	 * reaches playVideo; any other code shows the server message and the player gets no source. A
	 * missing videoId is sent as the text null.
	 */
	private void loadPlayAuth(Map<String, Object> dataVideo) {
		String videoId = "" + dataVideo.get("videoId");
		com.lzy.okgo.request.PostRequest request = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo
				.post(ApiEndpoints.buildApiUrl("common/playAuth"))
				.tag(this);
		// NO_CACHE so every request goes to the server for a fresh auth.
		request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
		request.params("videoId", videoId);
		request.execute(new DialogCallback<Resp<String>>(context) {
			@Override
			public void onError(com.lzy.okgo.model.Response<Resp<String>> response) {
				handleRequestError(null, response);
			}
			@Override
			public void onSuccess(com.lzy.okgo.model.Response<Resp<String>> response) {
				Resp<String> resp = response.body();
				if("0".equals(resp.getCode())){
					playVideo(videoId, resp.getData());
				} else {
					ToastUtils.showShortToast(app, resp.getMsg());
				}
			}
		});
	}

	/**
	 * Must run before bindData, because the auth response calls playVideo on videoPlayer; with
	 * auto play on, the video starts once setAuthInfo supplies a source.
	 */
	private void setupPlayer() {
		videoPlayer = (AliyunVodPlayerView)rootView.findViewById(R.id.video_view);
		videoPlayer.setKeepScreenOn(true);
		videoPlayer.setTheme(Theme.Blue);
		videoPlayer.setAutoPlay(true);
		videoPlayer.setTitleBarCanShow(false);
		videoPlayer.enableNativeLog();
		videoPlayer.startNetWatch();
	}

	/**
	 * Requires the fragment to be attached to a StudyGrammarCoursesStudy, or the cast throws.
	 * paramsMap stays null when no arguments were set, and openExam reads it.
	 */
	private void initParams(){
		studyActivity = (StudyGrammarCoursesStudy)activity;
		grammarData = studyActivity.currentData;
		Bundle bundle = getArguments();
		if(bundle != null) {
			paramsMap = (Map<String, Object>)bundle.getSerializable("paramsMap");
		}
	}

	private void initViews(){
		grammarNameView = (TextView)rootView.findViewById(R.id.grammarName);
		toExamButton = (Button)rootView.findViewById(R.id.toExam);
	}

	private void playVideo(String videoId, String playAuth) {
		VidAuth vidsts = new VidAuth();
		vidsts.setVid(videoId);
		vidsts.setPlayAuth(playAuth);
		videoPlayer.setAuthInfo(vidsts);
	}

	/**
	 * When the host has no current data, no title, button handler or video load is set up.
	 */
	private void bindData(){
		if(grammarData != null) {
			studyActivity.updateTitle(StudyGrammarCoursesStudy.VIDEO_TYPE);
			studyActivity.setLookCardVisible(false);
			grammarNameView.setText("考点：" + grammarData.get("grammarName"));
			toExamButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openExam();
				}
			});
			loadPlayAuth(grammarData);
		}
	}

	/**
	 * Removes any pending tick first so repeated calls do not run two tick chains at once.
	 */
	private void startTimer(){
		handler.removeCallbacks(timerTask);
		startSeconds = studyActivity.getExamDuration();
		currentSeconds = startSeconds;
		maxSeconds = currentSeconds + 600;
		handler.postDelayed(timerTask, 1000L);
	}

	/**
	 * A missing lookOldVideo entry counts as false. When the flag is set it is cleared in
	 * paramsMap before stage 1 is requested; otherwise stage 2 is requested with the same map.
	 */
	private void openExam(){
		boolean lookOldVideo = paramsMap.get("lookOldVideo") == null ? false : (Boolean)paramsMap.get("lookOldVideo");
		if(lookOldVideo) {
			paramsMap.put("lookOldVideo", false);
			studyActivity.showStudyStage(1, paramsMap);
		} else {
			studyActivity.showStudyStage(2, paramsMap);
		}
	}

	/**
	 * Returns early before setupPlayer has run or after onDestroy has cleared the player.
	 */
	private void adjustLayoutForOrientation(){
		if (videoPlayer == null) return;
		int orientation = getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_PORTRAIT){
			studyActivity.setToolbarVisible(true);
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			videoPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)videoPlayer.getLayoutParams();
			// 16:9 height from the screen width, multiplied before dividing to keep integer
			// precision: a width of 1080 gives 1080 * 1080 / 1920 = 607.
			layoutParam.height = ScreenUtils.getWidth(context) * 1080 / 1920;
			layoutParam.width = LinearLayout.LayoutParams.MATCH_PARENT;
		} else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			studyActivity.setToolbarVisible(false);
			// Devices matched by needsFullscreenCompat still hide the toolbar and stretch the
			// player, but skip the full-screen window flag and the immersive flags.
			if(!needsFullscreenCompat()){
			    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				videoPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
						View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
						View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
						View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
			LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)videoPlayer.getLayoutParams();
			layoutParam.height = LinearLayout.LayoutParams.MATCH_PARENT;
			layoutParam.width = LinearLayout.LayoutParams.MATCH_PARENT;
		}
	}
	    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the layout for the new orientation on the existing views.
		adjustLayoutForOrientation();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.study_grammar_courses_video_v4, null);
		initParams();
		initViews();
		startTimer();
		setupPlayer();
		bindData();
		return rootView;
	}

	@Override
	public void onDestroy() {
		// currentSeconds began at the host's earlier total, so the difference is only the seconds
		// counted on this page.
		studyActivity.addExamDuration(currentSeconds - startSeconds);
		if(handler != null){
			handler.removeCallbacks(timerTask);
		}
		if(videoPlayer != null) {
			// The field is cleared so adjustLayoutForOrientation and the other lifecycle methods
			// skip the released player.
			videoPlayer.onDestroy();
			videoPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-applied on each resume because the orientation may have changed while the page was
		// stopped.
		adjustLayoutForOrientation();
		if(videoPlayer != null) {
			//设置该界面是否可以自动播放，
			//true 为可以自动播放，false 为不可以自动播放
			videoPlayer.setAutoPlay(true);
			videoPlayer.onResume();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(videoPlayer != null) {
			// Auto play is switched off before stopping; onResume switches it back on before
			// resuming playback.
			videoPlayer.setAutoPlay(false);
			videoPlayer.onStop();
		}		
	}

	// 这些机型横屏时不设置全屏标志
	protected boolean needsFullscreenCompat() {
        // Matches Build.DEVICE case-insensitively against a fixed list; two entries also require a
        // matching Build.MANUFACTURER.
        String deviceName = Build.DEVICE;
        if ("mx5".equalsIgnoreCase(deviceName)
                || "Redmi Note2".equalsIgnoreCase(deviceName)
                || "Z00A_1".equalsIgnoreCase(deviceName)
                || "hwH60-L02".equalsIgnoreCase(deviceName)
                || "hermes".equalsIgnoreCase(deviceName)
                || ("V4".equalsIgnoreCase(deviceName) && "Meitu".equalsIgnoreCase(Build.MANUFACTURER))
                || ("m1metal".equalsIgnoreCase(deviceName) && "Meizu".equalsIgnoreCase(Build.MANUFACTURER))) {
            return true;
        } else {
            return false;
        }
    }

}
