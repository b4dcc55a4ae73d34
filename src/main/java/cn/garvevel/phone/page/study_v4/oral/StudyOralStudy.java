/*
 * Runs one oral-practice lesson: it loads a plan's item list and study report from the server,
 * shows the current item's text, cover image and authorized video, and lets the user play
 * reference audio, record a scored evaluation and replay that recording. onCreate reads the plan
 * map from the intent, builds the views and the player, then loadStudyData fetches the lesson and
 * bindStudyData wires the listeners and shows the first unfinished item. Each evaluation result is
 * posted to the server, and the higher score is kept in the item's "speechInfo". The next button
 * adds a result row to reportList and moves on to the next item, or saves the report once the last
 * item is reached. completeTask (index of the next item), reportList, the study-time counters and
 * lorsaNoUtils (non-null while an evaluation runs) are shared by all these steps.
 */
package cn.garvevel.phone.page.study_v4.oral;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import lorsano.core.EvalException;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.app.GlideApp;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.StudyDialogOralOtherResultActivity;
import cn.garvevel.phone.page.study_v4.common.StudyDialogOralWordResultActivity;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.wlv.WaveLineView;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.LorsaNoUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.permission.PermissionRationale;

import com.aliyun.player.alivcplayerexpand.theme.Theme;
import com.aliyun.player.alivcplayerexpand.util.ScreenUtils;
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView;
import com.aliyun.player.source.VidAuth;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyOralStudy extends BaseActivity {

	private RelativeLayout toolbar;
	private View fakeStatusBar;
	private TextView topTitleText;
	private ImageButton backButton;
	private TextView studyTimeText;
	private LoadDataLayout loadDataLayout;
	private ProgressBar studyProgress;
	private ImageView videoImage,fractionFace;
	private TextView fractionText,contentText,translationText;
	private WaveLineView waveLineView;
	private LinearLayout toolsLayout;
	private ImageView playButton,recordButton,playRecordButton;
	private Button nextButton;

	private AliyunVodPlayerView videoPlayer;  //阿里云视频播放器
	/**
	 * Holds the evaluation helper for the recording in progress. It is set in startLorsaNo and set
	 * back to null by cancelLorsaNo or when a result arrives, so a non-null value that is not
	 * ready blocks the back dialog and the next button.
	 */
	private LorsaNoUtils lorsaNoUtils;
	//本地参数
	private Map<String,Object> dateMap= new HashMap<>();  //所选的计划
	/**
	 * Items from the server, edited in place: "oralNum" and "speechInfo" are put into each map as
	 * it is studied.
	 */
	private List<Map<String,Object>> oralList;
	/**
	 * The same map object as an element of oralList, so writes made through the oral parameter in
	 * the save callbacks also change this item.
	 */
	private Map<String,Object> currentOral;
	/**
	 * Numbers in this map arrive as Double from the JSON parse, so every read casts to Double and
	 * truncates to int.
	 */
	private Map<String,Object> studyReport;
	/**
	 * Loaded from the report, used as the index into oralList of the item to show, then
	 * incremented once that item is set up. After showing index k it holds k+1.
	 */
	private int completeTask= 0; //已完成任务数
	private int totalTask= 0; //总任务数
	/**
	 * Total study time in the same seconds that taskSeconds counts; it is only increased when a
	 * new item is shown, and saveReport adds the running taskSeconds.
	 */
	private int studyDuration= 0;  //学习时长
	/**
	 * One row per finished item. It starts with the rows parsed from the report's reportContent,
	 * and its size is what saveReport sends as completeTask.
	 */
	private List<Map<String,Object>> reportList= new ArrayList<>();
	/**
	 * Seconds spent on the current item; reset to 1 whenever an item is shown.
	 */
	private int taskSeconds= 1; //记录任务时长

	/**
	 * Created with the activity on the main thread, so timerTask runs on the UI thread.
	 */
	Handler handler = new Handler();
	/**
	 * Ticks once a second, adding 1 to taskSeconds and posting itself again while the value is at
	 * most 600. When it reaches 601 the chain stops, which caps one item's time near ten minutes.
	 */
	Runnable timerTask = new Runnable() {
		@Override
		public void run() {
			taskSeconds++;
			if(taskSeconds<=600){
				handler.postDelayed(timerTask,1000);
			}else{
				handler.removeCallbacks(timerTask);
			}
		}
	};

	/**
	 * 获取鉴权
	 */
	private void loadPlayAuth(){
		//获取VID
		final String videoId="" + currentOral.get("videoId");
		// Asks the server for a play authorization for the current item's videoId. On success the
		// player gets the id and the authorization, and the one-second tick restarts without
		// resetting taskSeconds.
		String url = ApiEndpoints.buildApiUrl("common/playAuth");
		com.lzy.okgo.OkGo.<Resp<String>>post(url).tag(this)
				.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
				.params("videoId", videoId)
				.execute(new DialogCallback<Resp<String>>(this){
					@Override
					public void onError(Response<Resp<String>> response) {
						handleRequestError(null, response);
					}

					@Override
					public void onSuccess(Response<Resp<String>> response) {
						Resp resp = response.body();
						// The server reports success with the code string "0"; any other code only
						// shows its message.
						if("0".equals(resp.getCode())){
							//初始化播放器
							setPlayAuth(videoId,(String)resp.getData());
							//开始计时
							handler.removeCallbacks(timerTask);
							handler.postDelayed(timerTask,1000);
						}else{
							ToastUtils.showShortToast(app,resp.getMsg());
						}
					}
				});
	}

	/**
	 * 加载数据
	 */
	private void loadIntentData() {
		// Plan map from the starting screen. "lessonTitle" is read in initToolbar and "planId" in
		// loadStudyData, so this must run before both.
		dateMap= (Map<String, Object>) getIntent().getSerializableExtra("dateMap");
	}

	/**
	 * 初始化播放视频
	 */
	private void initVideoPlayer(){
		videoPlayer=(AliyunVodPlayerView) findViewById(R.id.video_view);
		// Keeps the screen on while the player view is shown.
		videoPlayer.setKeepScreenOn(true);
		videoPlayer.setTheme(Theme.Blue);
		// With auto-play on, playback starts as soon as setPlayAuth gives the player a source.
		videoPlayer.setAutoPlay(true);
		//隐藏标题栏
		videoPlayer.setTitleBarCanShow(false);

		//本地log开启
		videoPlayer.enableNativeLog();

		videoPlayer.startNetWatch();
	}

	/**
	 * 初始化Toolbar
	 */
	private void initToolbar(){
		//适配沉浸式状态栏
		fakeStatusBar = findViewById(R.id.fake_status_bar);
		StatusBarUtil.initFakeStatusBar(this, fakeStatusBar);
		toolbar = (RelativeLayout) findViewById(R.id.toolbar);
		topTitleText= (TextView) findViewById(R.id.topTitle);
		// String concatenation shows "null" if the plan has no lessonTitle.
		topTitleText.setText(""+dateMap.get("lessonTitle"));
		//退出
		backButton= (ImageButton) findViewById(R.id.toBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toolbar back arrow goes through the same exit dialog as the back key.
				showExitDialog();
			}
		});
		//时长
		studyTimeText= (TextView) findViewById(R.id.studyTime);

		//状态栏颜色
		com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white),0);
		// Light mode keeps the status bar icons visible on the white color set just above.
		com.jaeger.library.StatusBarUtil.setLightMode(this);
	}

	/**
	 * 取消语音测评
	 */
	private void cancelLorsaNo(){
		// Stops the running evaluation, shows the tools again and clears the helper, so back and
		// next work once more.
		if(lorsaNoUtils!=null){
			lorsaNoUtils.stopEvaluation();
			toolsLayout.setVisibility(View.VISIBLE);
			waveLineView.stopAnim();
			lorsaNoUtils=null;
		}
	}

	/**
	 * 开始语音测评
	 */
	private void startLorsaNo(final Map<String,Object> oral){
		//暂停视频播放
		if(videoPlayer.isPlaying()){
			// Pauses the video so its sound does not play over the recording.
			videoPlayer.pause();
		}
		// A new helper is made for each evaluation; this field is what the other methods check to
		// see whether one is running.
		lorsaNoUtils = new LorsaNoUtils(this);
		lorsaNoUtils.setListener(new LorsaNoUtils.LorsaNoListener() {
			@Override
			public void onStart() {
				Logger.d( "开始评测");
			}

			@Override
			public void onResult(String rJson, String rUrl) {
				Logger.d( "评测完成：" + rUrl);
				dismissLoadingDialog();

				// The recording is finished, so the tools are shown again and lorsaNoUtils is
				// cleared. This lets the back key and the next button act again.
				toolsLayout.setVisibility(View.VISIBLE);
				waveLineView.stopAnim();
				lorsaNoUtils=null;

				// isWord arrives as Double. A value of 1 sends the result to the word endpoint;
				// any other value goes to the sentence endpoint.
				int isWord= (int)((Double)currentOral.get("isWord")).doubleValue();
				if(isWord==1){
					saveWordResult(rUrl,rJson,oral);
				}else{
					saveSentenceResult(rUrl,rJson,oral);
				}

				// Next is greyed out when an item is shown and is turned on only here, after a
				// result comes back.
				nextButton.setEnabled(true);
				nextButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
			}

			@Override
			public void onError(lorsano.core.LorsaNoEngine iLorsaNoSDK, EvalException sdkError) {
				Logger.d( "评测失败：" + iLorsaNoSDK.getName());
				// Only the loading dialog is closed here; the helper stays set, and tapping the
				// wave view (cancelLorsaNo) brings the tools back.
				dismissLoadingDialog();
			}

			@Override
			public void onStopped() {
				Logger.d( "开始给服务器发送数据进行解析，解析数据");
				// Recording has ended and the audio is being scored; the dialog stays until
				// onResult or onError closes it.
				showLoadingDialog();
			}

			@Override
			public void onVolumeChanged(int volume) {
				if(waveLineView!=null){
					waveLineView.setVolume(volume);
				}
			}
		});
		if(lorsaNoUtils!=null && oral!=null){
			//测试题目
			String content= ""+ oral.get("content");
			// The item's content is the text to be scored, and the member's speech grade string is
			// passed along with it.
			if(!TextUtils2.isBlank(content)){
				lorsaNoUtils.startEvaluation(content, app.session.getMemberInfo().getSpeechGradeStr());
				// INVISIBLE keeps the tools' space in the layout, so nothing shifts while the wave
				// view shows.
				toolsLayout.setVisibility(View.INVISIBLE);
				waveLineView.setVisibility(View.VISIBLE);
				waveLineView.startAnim();
			}
		}
	}

	/**
	 * 检查录音权限
	 */
	private void requestRecordPermission(final Map<String,Object> oral){
		// Asks for storage and audio-recording permission together; the evaluation starts only
		// when all of them are granted.
		XXPermissions.with(this)
				.permission("android.permission.READ_EXTERNAL_STORAGE")
				.permission("android.permission.WRITE_EXTERNAL_STORAGE")
				.permission("android.permission.RECORD_AUDIO")
				.interceptor(new PermissionRationale(
						getString(R.string.common_permission_storage_describe)+"\n"+
								getString(R.string.common_permission_record_audio_describe)))
				.request(new OnPermissionCallback() {
					@Override
					public void onGranted(List<String> permissions, boolean all) {
						// On a partial grant it returns without a message and no evaluation
						// starts.
						if (!all) {
							return;
						}
						startLorsaNo(oral);
					}
					@Override
					public void onDenied(List<String> permissions, boolean never) {
						ToastUtils.showShortToast(getApplication(), "录音权限获取失败，该功能无法正常使用，请手动授予相关权限");
						if (never) {
							// 如果是被永久拒绝就跳转到应用权限系统设置页面
							XXPermissions.startPermissionActivity(getApplication(), permissions);
						}
					}
				});
	}

	/**
	 * 设置鉴权
	 */
	private void setPlayAuth(String videoId,String playAuth){
		// Pairs the video id with its authorization; because auto-play is on, the player then
		// starts playing.
		VidAuth vidAuth = new VidAuth();
		vidAuth.setVid(videoId);
		vidAuth.setPlayAuth(playAuth);
		videoPlayer.setAuthInfo(vidAuth);
	}

	/**
	 * 更新界面-分数
	 */
	private void updateScoreView(){
		// Shows the current item's best score. scoreGrade 1, 2 and 3 pick the green, orange and
		// red faces; any other grade uses the neutral face. For example, scoreGrade 2.0 with score
		// 76.0 shows the score2 face and "76分" in orange.
		Map<String,Object> speech= (Map<String, Object>) currentOral.get("speechInfo");
		if(speech!=null){
			int scoreGrade= (int)((Double)speech.get("scoreGrade")).doubleValue();
			int score= (int)((Double)speech.get("score")).doubleValue();
			if(scoreGrade ==1){
				fractionFace.setImageResource(R.mipmap.score1);
				fractionText.setTextColor(getResources().getColor(R.color.green));
			}else if(scoreGrade ==2){
				fractionFace.setImageResource(R.mipmap.score2);
				fractionText.setTextColor(getResources().getColor(R.color.orange));
			}else if(scoreGrade ==3){
				fractionFace.setImageResource(R.mipmap.score3);
				fractionText.setTextColor(getResources().getColor(R.color.red));
			}else{
				fractionFace.setImageResource(R.mipmap.score0);
				fractionText.setTextColor(getResources().getColor(R.color.text_black));
			}
			fractionText.setText(score+"分");
		}else{
			fractionFace.setImageResource(R.mipmap.score0);
			fractionText.setTextColor(getResources().getColor(R.color.text_black));
			// With no speechInfo yet, the neutral face and the untested label are shown.
			fractionText.setText("未测试");
		}
	}

	/**
	 * 绑定数据
	 */
	private void bindStudyData(Map<String,Object> dataMap){
		//对象
		studyReport= (Map<String, Object>) dataMap.get("studyReport");
		// Runs after each successful load, including a retry, and sets all click listeners. It
		// shows oralList[completeTask] and then increments completeTask.
		oralList= (List<Map<String, Object>>) dataMap.get("oralList");
		totalTask= (int)((Double)studyReport.get("totalTask")).doubleValue();
		completeTask= (int)((Double)studyReport.get("completeTask")).doubleValue();
		//解析已完成的任务列表
		String reportContent= ""+studyReport.get("reportContent");
		if(!TextUtils2.isBlank(reportContent)){
			List<Map<String,Object>> resultList= JsonUtil.toMapList(reportContent);
			for(Map<String,Object> item: resultList){
				// speechId and num are turned from Double into int, so resumed rows have the same
				// types as the rows built in gotoNextOral.
				item.put("speechId",(int)((Double)item.get("speechId")).doubleValue());
				item.put("num",(int)((Double)item.get("num")).doubleValue());
			}
			reportList.addAll(resultList);
		}
		
		//现在要做的
		currentOral= oralList.get(completeTask);
		// oralNum counts the successful word saves for this item and becomes the row's "num".
		currentOral.put("oralNum",0);
		contentText.setText(""+ currentOral.get("content"));
		translationText.setText(""+ currentOral.get("translation"));
		//下一步
		nextButton.setBackgroundResource(R.drawable.bg_btn_gray_corner);
		nextButton.setEnabled(false);

		//设置 学习时长
		studyDuration= (int)((Double)studyReport.get("studyDuration")).doubleValue();
		studyTimeText.setText(""+studyReport.get("studyDurationStr"));

		//设置进度
		studyProgress.setProgress(((completeTask+1)*100)/totalTask);

		//设置 学习时长
		studyDuration=studyDuration+taskSeconds;
		studyTimeText.setText(DateUtils.formatDuration(studyDuration));

		//开始计时
		handler.removeCallbacks(timerTask);
		// Resets the per-item counter after removing the old tick, so the new item starts at 1
		// with one chain running.
		taskSeconds=1;
		handler.postDelayed(timerTask,1000);

		//设置视频封面尺寸 根据视频规格1280x720 宽高比例是16:9
		LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams)videoImage.getLayoutParams();
		// Multiplying before dividing keeps precision. A 1080-pixel-wide screen gives
		// 1080*720/1280 = 607 pixels of cover height.
		layoutParams.height= ScreenUtils.getWidth(this)*720/1280;
		layoutParams.width= LinearLayout.LayoutParams.MATCH_PARENT;
		//设置视频封面
		String cover= ApiEndpoints.buildWebUrl(currentOral.get("videoImage")+"");
		if(!TextUtils2.isBlank(cover) ){
			GlideApp.with(this).load(cover)
					.placeholder(R.mipmap.default_image_rect)
					.error(R.mipmap.default_image_rect)
					.into(videoImage);
		}
		//鉴权播放视频
		loadPlayAuth();

		//成绩
		updateScoreView();

		//打开成绩
		fractionFace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openResultPage();
			}
		});

		//播放正常语音
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Builds the reference-audio URL from userId, the URL-encoded enAudio path and
				// audioCodeStr, then plays it as type 0.
				String audioUrl= ApiEndpoints.buildApiUrl("download/playCode")+"?userId="+ HttpConfig.userId+"&filePath="+Uri.encode(String.valueOf(currentOral.get("enAudio")))+"&code="+Uri.encode(String.valueOf(currentOral.get("audioCodeStr")));
				playAudio(0,audioUrl);
			}
		});

		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//有录音权限，则开始录音
				requestRecordPermission(currentOral);
			}
		});
		//取消录音
		waveLineView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the wave view while recording cancels the evaluation.
				cancelLorsaNo();
			}
		});
		
		//播放录音
		playRecordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaying needs a scored result; the kept speechInfo's audioUrl is played as
				// type 1.
				if(currentOral.get("speechInfo")==null){
					ToastUtils.showShortToast(StudyOralStudy.this,"请先进行语音测评！");
					return;
				}
				String audioUrl= ((Map) currentOral.get("speechInfo")).get("audioUrl")+"";
				playAudio(1,audioUrl);
			}
		});
		//下一步
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Moving on needs a result for this item and no evaluation in progress.
				if(currentOral.get("speechInfo")==null){
					ToastUtils.showShortToast(StudyOralStudy.this,"请先进行语音测评！");
					return;
				}
				//测评进行中则不处理
				if(lorsaNoUtils!=null && !lorsaNoUtils.isReady()){
					return;
				}
				//最后一个
				if(completeTask >= totalTask){
					Map<String,Object> result= new HashMap<>();
					// id is stored as a string and the other fields as ints, matching the rows
					// built in gotoNextOral.
					result.put("id",""+(int)((Double)currentOral.get("id")).doubleValue());
					Map<String,Object> speech= (Map<String, Object>) currentOral.get("speechInfo");
					result.put("scoreGrade",(int)((Double)speech.get("scoreGrade")).doubleValue());
					result.put("score",(int)((Double)speech.get("score")).doubleValue());
					result.put("speechId",(int)((Double)speech.get("speechId")).doubleValue());
					result.put("soundUrl",speech.get("audioUrl"));
					result.put("num",currentOral.get("oralNum"));
					reportList.add(result);
					saveReport();
				}else{
					gotoNextOral();
				}
			}
		});
		
		//递增任务数量
		completeTask++;
	}

	/**
	 * 保存结果
	 */
	private void saveSentenceResult(final String rUrl, final String rJson, final Map<String,Object> oral){
		// Posts the recording URL and the raw evaluation JSON with studyType 5 and studyTaskId
		// "0". Only a strictly higher score replaces the kept one: stored 70 and new 82 replaces
		// it, while a new 70 keeps the old result.
		final String speechGrade= app.session.getMemberInfo().getSpeechGradeStr()+"";
		final String url = ApiEndpoints.buildApiUrl("speech/saveForSentence");
		com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(url).tag(this)
				.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
				.params("studyType", 5)
				.params("studyTaskId","0")
				.params("speechGrade", speechGrade)
				.params("audioUrl", rUrl)
				.params("result", rJson)
				.execute(new DialogCallback<Resp<Map<String, Object>>>(this){
					@Override
					public void onError(Response<Resp<Map<String, Object>>> response) {
						Logger.d("失败-->"+response.getException());
						handleRequestError(null, response);
					}

					@Override
					public void onSuccess(Response<Resp<Map<String, Object>>> response) {
						Resp resp = response.body();
						if("0".equals(resp.getCode())){
							Map<String,Object> newSpeech= (Map<String, Object>) resp.getData();
							//对比成绩高低
							Map<String,Object> speech= (Map<String, Object>) currentOral.get("speechInfo");
							// The comparison reads currentOral but the write goes to oral; these
							// are the same map while the result belongs to the shown item.
							if(speech==null){
								oral.put("speechInfo", newSpeech);
							}else{
								int score= (int)((Double)speech.get("score")).doubleValue();
								int newScore= (int)((Double)newSpeech.get("score")).doubleValue();
								if(newScore > score){
									oral.put("speechInfo", resp.getData());
								}
							}
							//界面
							updateScoreView();
							//打开结果页面
							openResultPage();
						}else{
							ToastUtils.showShortToast(app,resp.getMsg());
						}
					}
				});
	}

	/**
	 * 保存结果
	 */
	private void saveWordResult(final String rUrl, final String rJson, final Map<String,Object> oral){
		// Works like saveSentenceResult but posts to the word endpoint with studyType -2, and each
		// successful save also adds 1 to the item's oralNum.
		final String speechGrade= app.session.getMemberInfo().getSpeechGradeStr()+"";
		final String url = ApiEndpoints.buildApiUrl("speech/saveForWord");
		com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(url).tag(this)
				.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
				.params("studyType", -2)
				.params("studyTaskId","0")
				.params("speechGrade", speechGrade)
				.params("audioUrl", rUrl)
				.params("result", rJson)
				.execute(new DialogCallback<Resp<Map<String, Object>>>(this){
					@Override
					public void onError(Response<Resp<Map<String, Object>>> response) {
						Logger.d("失败-->"+response.getException());
						handleRequestError(null, response);
					}

					@Override
					public void onSuccess(Response<Resp<Map<String, Object>>> response) {
						Resp<Map<String,Object>> resp = response.body();
						if("0".equals(resp.getCode())){
							//朗读次数
							int oralNum= (Integer) oral.get("oralNum");
							oral.put("oralNum",oralNum+1);
							Map<String,Object> newSpeech= resp.getData();
							//对比成绩高低
							Map<String,Object> speech= (Map<String, Object>) currentOral.get("speechInfo");
							if(speech==null){
								oral.put("speechInfo", newSpeech);
							}else{
								int score= (int)((Double)speech.get("score")).doubleValue();
								int newScore= (int)((Double)newSpeech.get("score")).doubleValue();
								if(newScore > score){
									oral.put("speechInfo", newSpeech);
								}
							}
							//界面
							updateScoreView();
							//打开结果页面
							openResultPage();
						}else{
							ToastUtils.showShortToast(app,resp.getMsg());
						}
					}
				});
	}

	/**
	 * 前往退出弹出框
	 */
	private void showExitDialog(){
		//测试中不允许返回
		if(lorsaNoUtils!=null && !lorsaNoUtils.isReady()){
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示：");
		builder.setMessage("您还未完成本次的学习，请继续学习！若退出，系统将会记录其学习进度，以方便您下次继续学习！");
		// Not cancelable, so the user must pick one of the two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton("确定退出",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Exiting saves the progress report; the activity closes only after that save
				// succeeds.
				saveReport();
			}
		});

		// With a null listener, this button just closes the dialog.
		builder.setNegativeButton("继续学习", null);
		builder.show();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		//布局
		loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
		// A retry on the load layout runs the whole lesson request again.
		loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
			@Override
			public void onRetry(View view, int status) {
				loadStudyData();
			}
		});
		//进度
		studyProgress= (ProgressBar) findViewById(R.id.studyProgress);
		//课程封面，需要设置尺寸
		videoImage= (ImageView) findViewById(R.id.videoImage);
		//分数
		fractionFace= (ImageView) findViewById(R.id.fractionFace);
		fractionText= (TextView) findViewById(R.id.fractionStr);
		//朗读文字
		contentText= (TextView) findViewById(R.id.content);
		translationText= (TextView) findViewById(R.id.translation);
		//语音识别波动
		waveLineView= (WaveLineView) findViewById(R.id.waveLineView);
		//操作栏
		toolsLayout= (LinearLayout)findViewById(R.id.toolsLay);
		playButton= (ImageView) findViewById(R.id.toPlayer);
		recordButton= (ImageView) findViewById(R.id.toRecord);
		playRecordButton= (ImageView) findViewById(R.id.toPlayRecord);
		//下一步
		nextButton= (Button) findViewById(R.id.toNext);
	}


	/**
	 * 前往下一句
	 */
	private void gotoNextOral(){
		//先提交到已完成集合
		Map<String,Object> result= new HashMap<>();
		// Records the finished item first, from its kept best speechInfo. The next button has
		// already checked that speechInfo is set.
		result.put("id",""+(int)((Double)currentOral.get("id")).doubleValue());
		Map<String,Object> speech= (Map<String, Object>) currentOral.get("speechInfo");
		result.put("scoreGrade",(int)((Double)speech.get("scoreGrade")).doubleValue());
		result.put("score",(int)((Double)speech.get("score")).doubleValue());
		result.put("speechId",(int)((Double)speech.get("speechId")).doubleValue());
		result.put("soundUrl",speech.get("audioUrl"));
		result.put("num",currentOral.get("oralNum"));
		reportList.add(result);
		//进行下一个
		currentOral= oralList.get(completeTask);
		currentOral.put("oralNum",0);
		contentText.setText(""+ currentOral.get("content"));
		translationText.setText(""+ currentOral.get("translation"));
		//下一步
		nextButton.setBackgroundResource(R.drawable.bg_btn_gray_corner);
		nextButton.setEnabled(false);
		//设置进度
		studyProgress.setProgress(((completeTask+1)*100)/totalTask);

		//设置 学习时长
		studyDuration=studyDuration+taskSeconds;
		studyTimeText.setText(DateUtils.formatDuration(studyDuration));

		//开始计时
		handler.removeCallbacks(timerTask);
		taskSeconds=1;
		handler.postDelayed(timerTask,1000);

		//设置视频封面尺寸 根据视频规格1280x720 宽高比例是16:9
		LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams)videoImage.getLayoutParams();
		layoutParams.height= ScreenUtils.getWidth(this)*720/1280;
		layoutParams.width= LinearLayout.LayoutParams.MATCH_PARENT;
		//设置封面
		String cover= ApiEndpoints.buildWebUrl(currentOral.get("videoImage")+"");
		if(!TextUtils2.isBlank(cover) ){
			GlideApp.with(this).load(cover)
					.placeholder(R.mipmap.default_image_rect)
					.error(R.mipmap.default_image_rect)
					.into(videoImage);
		}
		//鉴权播放视频
		loadPlayAuth();
		//分数
		updateScoreView();
		//递增任务数量
		completeTask++;
	}

	/**
	 * 打开结果页面
	 */
	private void openResultPage(){
		// Opens the word or the sentence result screen based on isWord, passing speechId as an
		// integer string: 123.0 becomes "123".
		if(currentOral.get("speechInfo")==null){
			ToastUtils.showShortToast(StudyOralStudy.this,"请先进行语音测评！");
			return;
		}
		Map<String,Object> speech= (Map<String, Object>) currentOral.get("speechInfo");
		int isWord= (int)((Double)currentOral.get("isWord")).doubleValue();
		if(isWord==1){
			Intent intent = new Intent(StudyOralStudy.this, StudyDialogOralWordResultActivity.class );
			intent.putExtra("speechId", ""+(int)((Double)speech.get("speechId")).doubleValue() );
			startActivity(intent);
		}else{
			Intent intent = new Intent(StudyOralStudy.this, StudyDialogOralOtherResultActivity.class );
			intent.putExtra("speechId", ""+(int)((Double)speech.get("speechId")).doubleValue() );
			startActivity(intent);
		}
	}

	/**
	 * 播放音频
	 * @param type 0主音频 1测试音频
	 */
	private void playAudio(final int type ,String url){
		//地址为空则不播放
		if(TextUtils2.isBlank(url)){
			return;
		}
		//暂停视频播放
		if(videoPlayer.isPlaying()){
			videoPlayer.pause();
		}
		//播放|暂停
		AudioPlayer.getInstance().play(url);
		AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
			@Override
			public void onError() {
				ToastUtils.showShortToast(StudyOralStudy.this,"音频文件播放失败!");
				if(type==0){
					playButton.setImageResource(R.mipmap.playbtn_02);
					playButton.setEnabled(true);
				}else if(type==1){
					playRecordButton.setImageResource(R.mipmap.play);
					playRecordButton.setEnabled(true);
				}
			}

			@Override
			public void onStop() {
				if(type==0){
					playButton.setImageResource(R.mipmap.playbtn_02);
					playButton.setEnabled(true);
				}else if(type==1){
					playRecordButton.setImageResource(R.mipmap.play);
					playRecordButton.setEnabled(true);
				}
			}
		});
		// While audio plays, the button is disabled and shows the animation (type 0) or the pause
		// icon (type 1); onStop and onError restore the icon and enable the button.
		if(type==0){
			playButton.setImageResource(R.drawable.play_anim_btn);
			// The cast needs play_anim_btn to be an animation drawable.
			AnimationDrawable anim= (AnimationDrawable) playButton.getDrawable();
			anim.start();
			playButton.setEnabled(false);
		}else if(type==1){
			playRecordButton.setImageResource(R.mipmap.pause);
			playRecordButton.setEnabled(false);
		}
	}

	/**
	 * 适配全屏
	 */
	private void adjustOrientationLayout() {
		// Called from onResume, onConfigurationChanged and focus changes; it does nothing once
		// onDestroy has cleared the player.
		if (videoPlayer == null) return;
		int orientation = getResources().getConfiguration().orientation;
		// Portrait shows the toolbar and progress again, clears full screen, and sets the player
		// height to width*1080/1920: 1080 pixels wide gives 607.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			//竖屏
			setFullScreen(true);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			videoPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) videoPlayer.getLayoutParams();
			layoutParams.height= ScreenUtils.getWidth(this)* 1080/1920;
			layoutParams.width=LinearLayout.LayoutParams.MATCH_PARENT;
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//横屏
			setFullScreen(false);
			if (!isSpecialDevice()) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				videoPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
			LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) videoPlayer.getLayoutParams();
			layoutParams.height= LinearLayout.LayoutParams.MATCH_PARENT;
			layoutParams.width= LinearLayout.LayoutParams.MATCH_PARENT;
		}
	}
	/**
	 * Compares Build.DEVICE case-insensitively against a fixed list, and two entries must also
	 * match Build.MANUFACTURER. A match skips the full-screen flags in landscape.
	 */
	protected boolean isSpecialDevice() {
		String device = Build.DEVICE;
		if("mx5".equalsIgnoreCase(device)//Meizu MX5
				|| "Redmi Note2".equalsIgnoreCase(device)//Redmi Note2
				|| "Z00A_1".equalsIgnoreCase(device)//ZenFone 2
				|| "hwH60-L02".equalsIgnoreCase(device)
				|| "hermes".equalsIgnoreCase(device)
				|| ("V4".equalsIgnoreCase(device) && "Meitu".equalsIgnoreCase(Build.MANUFACTURER))//美图v4
				|| ("m1metal".equalsIgnoreCase(device) && "Meizu".equalsIgnoreCase(Build.MANUFACTURER))
				){
			return true;
		}
		return false;
	}
	/**
	 * true shows the fake status bar, the progress bar and the toolbar; false hides them with
	 * GONE, so they take no space.
	 */
	public void setFullScreen(boolean state){
		if(state){
			findViewById(R.id.fake_status_bar).setVisibility(View.VISIBLE);
			studyProgress.setVisibility(View.VISIBLE);
			toolbar.setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.fake_status_bar).setVisibility(View.GONE);
			studyProgress.setVisibility(View.GONE);
			toolbar.setVisibility(View.GONE);
		}
	}

	/**
	 * 保存报告
	 */
	public void saveReport(){

		// Report ids arrive as Double and are sent as integer strings: 15.0 becomes "15".
		String id= ""+(int)((Double)studyReport.get("id")).doubleValue();
		String studentId= app.session.getMemberInfo().getId();
		String studyCourseId=""+(int)((Double)studyReport.get("studyCourseId")).doubleValue();
		String studyPlanId=""+(int)((Double)studyReport.get("studyPlanId")).doubleValue();
		String courseType=""+(int)((Double)studyReport.get("courseTypeId")).doubleValue();
		String textbookId=""+(int)((Double)studyReport.get("textbookId")).doubleValue();
		String lessonId=""+(int)((Double)studyReport.get("lessonId")).doubleValue();
		// Includes the seconds spent on the current item, which studyDuration does not hold yet.
		String studyDuration= ""+(this.studyDuration+this.taskSeconds);
		String totalTask=""+this.totalTask;
		// With totalTask 5 and 3 rows, it sends newTask "2" and completeTask "3".
		String newTask=""+(this.totalTask-reportList.size());
		String completeTask=""+reportList.size();
		String reportTitle=""+studyReport.get("reportTitle");
		String reportContent=JsonUtil.toJson(reportList);

		final String url = ApiEndpoints.buildApiUrl("studyOralMaster/saveReport");
		com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(url).tag(this)
				.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
				.params("id", id)
				.params("studentId", studentId)
				.params("studyCourseId", studyCourseId)
				.params("studyPlanId", studyPlanId)
				.params("courseTypeId", courseType)
				.params("textbookId", textbookId)
				.params("lessonId", lessonId)
				.params("studyDuration", studyDuration)
				.params("totalTask", totalTask)
				.params("newTask", newTask)
				.params("completeTask", completeTask)
				.params("reportTitle", reportTitle)
				.params("reportContent", reportContent)
				.execute(new DialogCallback<Resp<Map<String, Object>>>(this){
					@Override
					public void onError(Response<Resp<Map<String, Object>>> response) {
						handleRequestError(null, response);
					}

					@Override
					public void onSuccess(Response<Resp<Map<String, Object>>> response) {
						Resp resp = response.body();
						if("0".equals(resp.getCode())){
							Map<String,Object> data= (Map<String, Object>) resp.getData();
							// Posts an event with code 42 on every successful save, before leaving
							// the screen.
							EventBusEvent event= new EventBusEvent(42,"");
							EventBusUtil.post(event);
							// The report screen opens only when the response carries a reportId;
							// it gets the rows and the item list as extras.
							if(data!=null && data.size()>0){
								int reportId= (int)((Double)data.get("reportId")).doubleValue();
								Intent intent = new Intent(StudyOralStudy.this, StudyOralStudyReport.class );
								intent.putExtra("reportId", ""+reportId);
								intent.putExtra("reportContent", (Serializable) reportList);
								intent.putExtra("oralList", (Serializable) oralList);
								startActivity(intent);
							}
							//关闭当前
							finish();
						}else{
							ToastUtils.showShortToast(app,resp.getMsg());
						}
					}
				});
	}

	/**
	 * 加载数据
	 */
	public void loadStudyData() {
		// planId arrives as Double and is sent as an integer string. The load layout shows
		// loading, then success, empty or error depending on the reply.
		final String planId=""+(int)((Double)dateMap.get("planId")).doubleValue();
		//加载中
		loadDataLayout.setStatus(LoadDataLayout.LOADING);
		final String url = ApiEndpoints.buildApiUrl("studyOralMaster/study");
		com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(url).tag(this)
				.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
				.params("planId", planId)
				.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
					@Override
					public void onError(Response<Resp<Map<String, Object>>> response) {
						handleRequestError(loadDataLayout, response);
					}

					@Override
					public void onSuccess(Response<Resp<Map<String, Object>>> response) {
						Resp<Map<String,Object>> resp = response.body();
						if ("0".equals(resp.getCode())) {
							Map<String,Object> data= resp.getData();
							// An empty or missing data map counts as having no tasks and leaves
							// the screen in the empty state.
							if(data!=null && data.size()>0){
								loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
								bindStudyData(data);
							}else{
								ToastUtils.showShortToast(app,"暂无学习任务!");
								loadDataLayout.setStatus(LoadDataLayout.EMPTY);
							}

						} else {
							ToastUtils.showShortToast(app,resp.getMsg());
							loadDataLayout.setStatus(LoadDataLayout.ERROR);
						}
					}
				});
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rotation is handled here, so the player and the toolbar are laid out again instead of
        // the screen being rebuilt.
        super.onConfigurationChanged(newConfig);
		adjustOrientationLayout();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initToolbar reads dateMap, and bindStudyData uses the views and player
		// made before loadStudyData runs.
		setContentView(R.layout.study_oral_study_v4);
		loadIntentData();
		initToolbar();
		initView();
		initVideoPlayer();
		loadStudyData();
	}

	@Override
	public void onDestroy() {
		//退出播放时，需要调用此方法销毁player;
		if(videoPlayer!=null){
			videoPlayer.onDestroy();
			videoPlayer=null;
		}
		if(handler!=null){
			handler.removeCallbacks(timerTask);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(videoPlayer!=null){
			// The player sees keys first; if it returns false, the event ends here and no exit
			// dialog is shown.
			boolean back = videoPlayer.onKeyDown(keyCode,event);
			if(!back){
				return false;
			}
		}
		//返回键弹出退出提示
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		adjustOrientationLayout();
		if(videoPlayer!=null){
			// Auto-play is turned back on because onStop turned it off.
			videoPlayer.setAutoPlay(true);
			videoPlayer.onResume();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(videoPlayer!=null){
			// Turning auto-play off keeps the player from starting while the screen is not
			// visible.
			videoPlayer.setAutoPlay(false);
			videoPlayer.onStop();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Applies the orientation layout and the system UI flags again when focus changes, such as
		// after a dialog closes.
		adjustOrientationLayout();
	}
}
