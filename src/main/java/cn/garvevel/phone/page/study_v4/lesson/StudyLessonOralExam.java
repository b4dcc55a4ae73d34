/*
 * Runs a sentence-by-sentence oral practice session for one study plan. It loads the first oral
 * task and its study report, plays the sentence's reference audio, then records and scores the
 * learner's reading through LorsaNoUtils and uploads each score. A task is done once three
 * attempts scoring zero or more have been saved; the best of the three goes into reportItems and
 * the task into finishedTasks before the next task is fetched. currentTask, report, the attempt
 * counters and the per-task second counter myTime are shared by the loading, binding, scoring and
 * saving methods, and report must be bound by bindLessonData before any save. When completed plus
 * finished tasks reach totalTask, or the learner exits with finished tasks, saveReport uploads the
 * summary and closes the screen.
 */
package cn.garvevel.phone.page.study_v4.lesson;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import lorsano.core.EvalException;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.StudyDialogOralOtherResultActivity;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.wlv.WaveLineView;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.LorsaNoUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.permission.PermissionRationale;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import session.UserSession;

public class StudyLessonOralExam extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Upper bound in seconds for myTime: the runnable stops rescheduling once myTime passes this
	 * value, so a single task adds at most 601 seconds to studyDuration.
	 */
	private final int total_duration = 600;// 学习时长设置600秒

	private LoadDataLayout loadDataLayout;

	private WaveLineView waveLineView;
	private ImageView playerButton;
	private ImageView recordButton;
	private ImageButton backButton;
	/**
	 * Created in initEvaluator; its listener callbacks drive the recording animation, the loading
	 * dialog and the upload of each result.
	 */
	private LorsaNoUtils evalUtils;

	private TextView studyTimeText;// 学习时长
	private LinearLayout toolsLayout;

	private String planId;
	private String studyCourseId;
	private TextView selectedCountText;// 选中的序号
	private TextView totalCountText;// 总共的数量
	private ProgressBar progressBar;//当前学习进度
	private TextView snameText;// 源文
	private TextView translationText;// 译文

	/**
	 * Besides the server fields (taskId, sname, translation, enAudio, audioCode, currentNum),
	 * saveSentenceResult writes oral01..oral03, oralState01..oralState03 and oralAllNum into this
	 * same map.
	 */
	private Map<String, Object> currentTask = new HashMap<String, Object>();// 当前口语任务
	/**
	 * The studyReport map from the first lesson response; later tasks do not replace it, and it
	 * supplies lessonId, totalTask, completeTask, newTask, id and reportTitle to every later
	 * request.
	 */
	private Map<String, Object> report;// 学习报告对象
	private Button nextButton;// 下一句按钮
	private ImageView star01Image;
	private LinearLayout face01Layout;
	private ImageView fraction01Face;
	private TextView fraction01Text;
	private ImageView star02Image;
	private LinearLayout face02Layout;
	private ImageView fraction02Face;
	private TextView fraction02Text;
	private ImageView star03Image;
	private LinearLayout face03Layout;
	private ImageView fraction03Face;
	private TextView fraction03Text;
	/**
	 * Set from the task's currentNum, used for the progress bar, then incremented by one; the
	 * incremented value is displayed and sent to studyLesson/oralNext.
	 */
	private int currentNum = 0;// 当前数量
	private int totalTask = 0;// 任务总量
	/**
	 * Starts from the report's studyDuration and gains myTime each time a task is bound.
	 */
	private int studyDuration = 0;// 学习时长

	/**
	 * Attempts on the current task saved with a score of zero or more; it caps recording at three
	 * and picks which oral0N slot receives the next result.
	 */
	private int scoredCount = 0;// 已打分数
	/**
	 * Every attempt on the current task that the server answered with data, failed ones included;
	 * copied into oralAllNum when scoredCount reaches 3.
	 */
	private int submittedCount = 0;// 已提交数
	/**
	 * Tasks finished in this session; saveReport adds its size to the report's completeTask and
	 * subtracts it from newTask.
	 */
	private List<Map<String, Object>> finishedTasks = new ArrayList<Map<String, Object>>();
	/**
	 * Best-attempt summaries, seeded from the report's reportContent and appended in
	 * submitCurrentAndNext, then serialized to JSON by saveReport; a task whose id already appears
	 * here is not added again.
	 */
	private List<Map<String, Object>> reportItems = new ArrayList<Map<String, Object>>();

	// 学习计时，每秒累加一次
	int myTime = 1;
	/**
	 * Built with the looper of the thread creating the activity, so the timer ticks run on the UI
	 * thread alongside the views they feed.
	 */
	Handler myHandler = new Handler();
	/**
	 * Each run adds one second to myTime and reposts itself until myTime exceeds total_duration;
	 * bindNextTask and bindLessonData cancel any pending tick, reset myTime to 1 and post it
	 * again.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			myTime++;
			if (myTime > total_duration) {// 不要追加了
				myHandler.removeCallbacks(runnable);// 注销
			} else {// 追加
				myHandler.postDelayed(runnable, 1000);
			}
		}
	};

	/**
	 * 获取由Activity传入的学习参数
	 * 
	 */
	private void loadIntentExtras() {
		// Missing extras leave these null; planId goes with every lesson request, studyCourseId
		// only with saveReport.
		planId = this.getIntent().getStringExtra("planId");
		studyCourseId = this.getIntent().getStringExtra("studyCourseId");
	}

	/**
	 * 初始化评测工具
	 */
	private void initEvaluator() {
		evalUtils = new LorsaNoUtils(this);
		evalUtils.setListener(new LorsaNoUtils.LorsaNoListener() {
			@Override
			public void onVolumeChanged(int mic_level) {
				// The null check lets volume callbacks arriving before the wave view exists pass
				// harmlessly.
				Logger.d("音量：" + mic_level);
				if (null != waveLineView)
					waveLineView.setVolume(mic_level);
			}

			@Override
			public void onStopped() {
				Logger.d("开始给服务器发送数据进行解析，解析数据");
				// The dialog spans the time between stopping and the score arriving; onResult and
				// onError both dismiss it.
				showLoadingDialog();
			}

			@Override
			public void onResult(String rJson, String rUrl) {
				// The result is saved against currentTask as it stands when the callback fires.
				Logger.d("评测完成：" + rUrl);
				// 隐藏录音动画
				toolsLayout.setVisibility(View.VISIBLE);
				waveLineView.stopAnim();
				// 隐藏等待加载框
				dismissLoadingDialog();
				// 评测
				saveSentenceResult(currentTask, rUrl, rJson);
			}

			@Override
			public void onError(lorsano.core.LorsaNoEngine iLorsaNoSDK, EvalException sdkError) {
				// Only the dialog is dismissed here; no attempt is counted, so scoredCount and
				// submittedCount stay as they were.
				Logger.d("评测失败：" + iLorsaNoSDK.getName());
				// 隐藏等待加载框
				dismissLoadingDialog();
			}

			@Override
			public void onStart() {
				Logger.d("开始评测");
				// Next stays disabled from the start of a recording until saveSentenceResult
				// reaches three scored attempts.
				nextButton.setEnabled(false);
				nextButton.setBackgroundResource(R.drawable.bg_btn_gray_corner);
			}
		});
	}

	/**
	 * 初始化状态栏
	 */
	private void initStatusBar() {
		StatusBarUtil.initFakeStatusBar(this,
				findViewById(R.id.fake_status_bar));
		// 设置事件
		backButton = (ImageButton) findViewById(R.id.toBack);
		// The on-screen back arrow goes through the same exit dialog as the hardware back key.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitDialog();
			}
		});
		// 状态栏颜色设置为白色
		com.jaeger.library.StatusBarUtil.setColor(this,
				getResources().getColor(R.color.white), 0);
		// Light mode darkens the status bar icons so they remain visible on the white bar.
		com.jaeger.library.StatusBarUtil
				.setLightMode(this);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// 设置请求出错时点击重试的监听器
		loadDataLayout = (LoadDataLayout) this
				.findViewById(R.id.mLoadDataLayout);
		// Retry reruns the full first-task request, which puts the layout back into LOADING.
		loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
			@Override
			public void onRetry(View v, int status) {
				loadLessonData();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
		studyTimeText = (TextView) findViewById(R.id.studyTime);
		selectedCountText = (TextView) findViewById(R.id.selectCode);
		totalCountText = (TextView) findViewById(R.id.countCode);
		snameText = (TextView) findViewById(R.id.sname);
		translationText = (TextView) findViewById(R.id.translation);
		waveLineView = (WaveLineView) findViewById(R.id.waveLineView);
		toolsLayout = (LinearLayout) findViewById(R.id.toolsLay);
		playerButton = (ImageView) findViewById(R.id.toPlayer);
		recordButton = (ImageView) findViewById(R.id.toRecord);
		// 得分数据视图
		star01Image = (ImageView) findViewById(R.id.star01);
		face01Layout = (LinearLayout) findViewById(R.id.faceLay01);
		fraction01Face = (ImageView) findViewById(R.id.fractionFace01);
		fraction01Text = (TextView) findViewById(R.id.fractionStr01);
		star02Image = (ImageView) findViewById(R.id.star02);
		face02Layout = (LinearLayout) findViewById(R.id.faceLay02);
		fraction02Face = (ImageView) findViewById(R.id.fractionFace02);
		fraction02Text = (TextView) findViewById(R.id.fractionStr02);
		star03Image = (ImageView) findViewById(R.id.star03);
		face03Layout = (LinearLayout) findViewById(R.id.faceLay03);
		fraction03Face = (ImageView) findViewById(R.id.fractionFace03);
		fraction03Text = (TextView) findViewById(R.id.fractionStr03);
		nextButton = (Button) findViewById(R.id.toNext);

		// The wave view stops recording, Next submits the task, the player replays the reference
		// audio and the record button asks for permissions before evaluating.
		waveLineView.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		playerButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
	}

	/* 停止录音 */
	private void stopRecording() {
		// Stopping only ends capture; the score arrives later through the listener's onStopped and
		// onResult.
		if (null != evalUtils) {
			evalUtils.stopEvaluation();
			// 隐藏录音动画
			toolsLayout.setVisibility(View.VISIBLE);
			waveLineView.stopAnim();
		}
	}

	/* 开始评测 */
	private void startEvaluation() {
		if (null != evalUtils && null != currentTask) {
			// Once three scored attempts exist no further recording starts, so a task never needs
			// a fourth result slot.
			if (scoredCount >= 3) return;
			// The sentence text is the reference the engine scores against, together with the
			// user's speech grade.
			String sname = "" + currentTask.get("sname");
			if (!TextUtils2.isEmpty(sname)) {
				// 开始评测
				evalUtils.startEvaluation(sname, UserSession.getInstance().getSpeechGradeStr());
				// 展示录音动画
				toolsLayout.setVisibility(View.INVISIBLE);
				waveLineView.setVisibility(View.VISIBLE);
				waveLineView.startAnim();
				// 停止播放
				AudioPlayer.getInstance().stop();
				// Reference playback is stopped and its play icon reset before the microphone
				// starts.
				playerButton.setImageResource(R.mipmap.playbtn_02);
			}
		}
	}

	/**
	 *音频权限申请
	 */
	private void requestRecordPermission() {
		// Storage and microphone are requested together; the interceptor shows both permission
		// descriptions joined by a newline.
		XXPermissions.with(this)
				// 申请读取权限
				.permission("android.permission.READ_EXTERNAL_STORAGE")
				// 申请写入权限
				.permission("android.permission.WRITE_EXTERNAL_STORAGE")
				// 申请录音权限
				.permission("android.permission.RECORD_AUDIO")
				.interceptor(new PermissionRationale(
						getString(R.string.common_permission_storage_describe) + "\n"
								+ getString(R.string.common_permission_record_audio_describe)))
				.request(new OnPermissionCallback() {
					@Override
					public void onGranted(List<String> permissions, boolean all) {
						// Evaluation starts only when every requested permission is granted; a
						// partial grant does nothing further.
						if (all) {
							startEvaluation();
						}
					}

					@Override
					public void onDenied(List<String> permissions, boolean never) {
						ToastUtils.showShortToast(StudyLessonOralExam.this,
								"录音权限获取失败，该功能无法正常使用，请手动授予相关权限");
						// After the toast, a permanent denial opens the system settings page for
						// the denied permissions.
						if (never) {
							// 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(StudyLessonOralExam.this, permissions);
						}
					}
				});
	}

	/**
	 * 更新分数视图
	 */
	private void refreshScoreViews() {
		// Repaints the three result slots from currentTask; a slot with no oralState0N key keeps
		// what resetScoreViews drew.
		if (null == currentTask) return;

		// TRUE with an oral01 map lights the star, sets grade face, colour, score text and click
		// handlers; FALSE shows a red failure label and removes both click handlers.
		if (null != currentTask.get("oralState01")) {
			if ((Boolean) currentTask.get("oralState01")) {// 成功
				final Map<String, Object> oralResult = (Map<String, Object>) currentTask.get("oral01");
				if (null != oralResult) {
					star01Image.setImageResource(R.mipmap.ic_star);
					star01Image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								// Tapping the star plays back the recording uploaded for this
								// attempt and animates the star meanwhile.
								playOralAudio("" + oralResult.get("audioUrl"), star01Image);
						}
					});
					// Numbers in these maps arrive as Double and are truncated to int: grade 1
					// uses the green face, 2 orange, 3 red, anything else the neutral face in
					// black, e.g. 2.0 gives orange.
					int score = (int) ((double) ((Double) oralResult.get("scoreGrade")));
					if (score == 1) {
						fraction01Face.setImageResource(R.mipmap.score1);
						fraction01Text.setTextColor(getResources().getColor(
								R.color.green));
					} else if (score == 2) {
						fraction01Face.setImageResource(R.mipmap.score2);
						fraction01Text.setTextColor(getResources().getColor(
								R.color.orange));
					} else if (score == 3) {
						fraction01Face.setImageResource(R.mipmap.score3);
						fraction01Text.setTextColor(getResources().getColor(
								R.color.red));
					} else {
						fraction01Face.setImageResource(R.mipmap.score0);
						fraction01Text.setTextColor(getResources().getColor(
								R.color.text_black));
					}
					fraction01Text.setText(oralResult.get("scoreFloat") + "分");
					face01Layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the detailed result for this attempt, passing speechId as an
							// integer string, e.g. 1532.0 becomes "1532".
							Intent intent = new Intent(StudyLessonOralExam.this,
									StudyDialogOralOtherResultActivity.class);
							intent.putExtra("speechId", ""
									+ (int) ((double) ((Double) oralResult.get("speechId"))));
							startActivity(intent);
						}
					});
				}
			} else {// 失败
				// Clearing both listeners keeps a failed slot from replaying or opening a result
				// from an earlier attempt.
				fraction01Text.setText("失败");
				fraction01Text.setTextColor(getResources().getColor(R.color.red));
				star01Image.setOnClickListener(null);
				face01Layout.setOnClickListener(null);
			}
		}

		// Slot two follows the same rules as slot one, using oralState02 and oral02.
		if (null != currentTask.get("oralState02")) {
			if ((Boolean) currentTask.get("oralState02")) {// 成功
				final Map<String, Object> oralResult = (Map<String, Object>) currentTask.get("oral02");
				if (null != oralResult) {
					star02Image.setImageResource(R.mipmap.ic_star);
					star02Image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							playOralAudio("" + oralResult.get("audioUrl"), star02Image);
						}
					});
					int score = (int) ((double) ((Double) oralResult.get("scoreGrade")));
					if (score == 1) {
						fraction02Face.setImageResource(R.mipmap.score1);
						fraction02Text.setTextColor(getResources().getColor(
								R.color.green));
					} else if (score == 2) {
						fraction02Face.setImageResource(R.mipmap.score2);
						fraction02Text.setTextColor(getResources().getColor(
								R.color.orange));
					} else if (score == 3) {
						fraction02Face.setImageResource(R.mipmap.score3);
						fraction02Text.setTextColor(getResources().getColor(
								R.color.red));
					} else {
						fraction02Face.setImageResource(R.mipmap.score0);
						fraction02Text.setTextColor(getResources().getColor(
								R.color.text_black));
					}
					fraction02Text.setText(oralResult.get("scoreFloat") + "分");
					face02Layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(StudyLessonOralExam.this,
									StudyDialogOralOtherResultActivity.class);
							intent.putExtra("speechId", ""
									+ (int) ((double) ((Double) oralResult.get("speechId"))));
							startActivity(intent);
						}
					});
				}
			} else {// 失败
				fraction02Text.setText("失败");
				fraction02Text.setTextColor(getResources().getColor(R.color.red));
				star02Image.setOnClickListener(null);
				face02Layout.setOnClickListener(null);
			}
		}

		// Slot three follows the same rules, using oralState03 and oral03.
		if (null != currentTask.get("oralState03")) {
			if ((Boolean) currentTask.get("oralState03")) {// 成功
				final Map<String, Object> oralResult = (Map<String, Object>) currentTask.get("oral03");
				if (null != oralResult) {
					star03Image.setImageResource(R.mipmap.ic_star);
					star03Image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							playOralAudio("" + oralResult.get("audioUrl"), star03Image);
						}
					});
					int score = (int) ((double) ((Double) oralResult.get("scoreGrade")));
					if (score == 1) {
						fraction03Face.setImageResource(R.mipmap.score1);
						fraction03Text.setTextColor(getResources().getColor(
								R.color.green));
					} else if (score == 2) {
						fraction03Face.setImageResource(R.mipmap.score2);
						fraction03Text.setTextColor(getResources().getColor(
								R.color.orange));
					} else if (score == 3) {
						fraction03Face.setImageResource(R.mipmap.score3);
						fraction03Text.setTextColor(getResources().getColor(
								R.color.red));
					} else {
						fraction03Face.setImageResource(R.mipmap.score0);
						fraction03Text.setTextColor(getResources().getColor(
								R.color.text_black));
					}
					fraction03Text.setText(oralResult.get("scoreFloat") + "分");
					face03Layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(StudyLessonOralExam.this,
									StudyDialogOralOtherResultActivity.class);
							intent.putExtra("speechId", ""
									+ (int) ((double) ((Double) oralResult.get("speechId"))));
							startActivity(intent);
						}
					});
				}
			} else {// 失败
				fraction03Text.setText("失败");
				fraction03Text.setTextColor(getResources().getColor(R.color.red));
				star03Image.setOnClickListener(null);
				face03Layout.setOnClickListener(null);
			}
		}
	}

	/* 保存评测结果到服务器中去 */
	private void saveSentenceResult(Map<String, Object> card, String soundUrl, String json) {
		//获取所需参数
		String studyTaskId = "" + (int) ((double) ((Double) card.get("taskId")));
		// lessonId comes from report, so this runs only after bindLessonData has stored it.
		String lessonId = "" + (int) ((double) ((Double) report.get("lessonId")));
		String speechGrade = "" + UserSession.getInstance().getSpeechGradeStr();
		// 提交
		com.lzy.okgo.OkGo
				.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("speech/saveForSentence"))
				.tag(this)
				.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
				.params("studyType" , "3")
				.params("studyTaskId" , studyTaskId)
				.params("lessonId", lessonId)
				.params("speechGrade", speechGrade)
				.params("audioUrl", soundUrl)
				.params("result", json)
				.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
					// A failed request leaves both counters untouched, so another recording can
					// still fill the slot.
					@Override
					public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
						// 处理请求出错结果
						handleRequestError(null, response);
					}
					@Override
					public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
						// 处理返回数据
						Resp<Map<String, Object>> resp = response.body();
						if("0".equals(resp.getCode())){//返回数据成功了
							Map<String, Object> data = resp.getData();
							if(null != data){
								// A score of zero or more advances scoredCount and fills that
								// slot, e.g. 72.5 on the first attempt becomes oral01 with
								// oralState01 TRUE; a negative score marks slot scoredCount+1
								// FALSE without advancing, so the next good attempt overwrites
								// that same slot.
								if((Double)data.get("scoreFloat") >= 0){
									scoredCount += 1;
									card.put("oral0" + scoredCount, data);
									card.put("oralState0" + scoredCount, Boolean.TRUE);
								}else{
									card.put("oralState0" + (scoredCount+1), Boolean.FALSE);
								}
								refreshScoreViews();
								// submittedCount counts good and failed answers alike: good,
								// failed, good, good leaves submittedCount at 4 when scoredCount
								// reaches 3, and 4 is stored as oralAllNum.
								submittedCount += 1;
								// The only place Next is re-enabled, which is what guarantees
								// oral01 to oral03 all exist when submitCurrentAndNext runs.
								if(scoredCount >= 3){
									card.put("oralAllNum" , submittedCount);
									nextButton.setEnabled(true);
									nextButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
								}
							}
						} else {
							// 请求失败，提示信息
							ToastUtils.showShortToast(app, resp.getMsg());
						}
					}
				});
	}

	/* 退出 */
	private void showExitDialog() {
		// No dialog is shown while evalUtils reports it is not ready.
		if(null != evalUtils && !evalUtils.isReady()) return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle("提示：");
		builder.setMessage("您还未完成本次的学习，请继续学习！若退出，系统将会记录其学习进度，以方便您下次继续学习！");
		builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With finished tasks, saveReport uploads progress and closes only after a
				// successful response; with none, the screen closes at once and nothing is sent.
				if (finishedTasks.size() > 0) {//保存学习进度
					saveReport();
				} else {
					finish();
				}
			}
		});
		// A null listener just dismisses the dialog and keeps the session running.
		builder.setNegativeButton("继续学习", null);
		builder.show();
	}

	/* 绑定下一个口语任务 */
	private void bindNextTask(Map<String, Object> task) {
		// Repeats the binding steps of bindLessonData for a later task but keeps report, totalTask
		// and reportItems.
		currentTask = task;
		currentNum = (int) ((double) ((Double) task.get("currentNum")));
		totalCountText.setText("" + totalTask);
		// Example: currentNum 4 with totalTask 10 gives (4 + 1) * 100 / 10 = 50 percent.
		progressBar.setProgress((currentNum + 1) * 100 / totalTask);
		TextUtil.adjustTextSize("" + task.get("sname"), snameText);
		TextUtil.adjustTextSize("" + task.get("sname"), translationText);
		snameText.setText("" + task.get("sname"));
		translationText.setText("" + task.get("translation"));

		nextButton.setEnabled(false);
		nextButton.setBackgroundResource(R.drawable.bg_btn_gray_corner);
		// Counters and slots must be cleared before any attempt on the new task is saved.
		resetScoreViews();

		// 学习时长计算
		studyDuration += myTime;
		// studyDuration has just gained the seconds spent on the previous task.
		studyTimeText.setText(DateUtils.formatDuration(studyDuration));
		// Removing the pending tick first keeps a single tick chain running, so myTime advances
		// once per second.
		myHandler.removeCallbacks(runnable); // 首先将 延时清空
		myTime = 1; // 重置计数
		myHandler.postDelayed(runnable, 1 * 1000); // 重新开始 计数

		// The reference audio plays automatically for every new task.
		playListenAudio();
		// 选中的数量
		currentNum += 1;
		selectedCountText.setText("" + currentNum);
	}

	/* 恢复评分视图为默认 */
	private void resetScoreViews() {
		// The only place the attempt counters return to zero; star and face images return to the
		// unscored look.
		scoredCount = 0;
		submittedCount = 0;
		star01Image.setImageResource(R.mipmap.ic_star_grap);
		fraction01Face.setImageResource(R.mipmap.score0);
		fraction01Text.setTextColor(getResources().getColor(R.color.text_black));
		fraction01Text.setText("未评测");
		face01Layout.setOnClickListener(null);
		star02Image.setImageResource(R.mipmap.ic_star_grap);
		fraction02Face.setImageResource(R.mipmap.score0);
		fraction02Text.setTextColor(getResources().getColor(R.color.text_black));
		fraction02Text.setText("未评测");
		face02Layout.setOnClickListener(null);
		star03Image.setImageResource(R.mipmap.ic_star_grap);
		fraction03Face.setImageResource(R.mipmap.score0);
		fraction03Text.setTextColor(getResources().getColor(R.color.text_black));
		fraction03Text.setText("未评测");
		face03Layout.setOnClickListener(null);
	}

	/* 播放原文音频 */
	private void playListenAudio() {
		//取课程ID
		String audioName = "" + currentTask.get("enAudio");
		if(!TextUtils2.isEmpty(audioName)){
			// report must already be bound, since its lessonId locates the local audio file.
			String lesson = "" + (int) ((double) ((Double) report.get("lessonId")));
			// The local path is built from lesson ID, type 1 and the audio name; an empty path
			// shows a toast and stops without playing.
			String audioPath = AudioPlayer.getInstance()
					.getAudioPath(lesson, 1, audioName); //生成音频的存放地址
			if(TextUtils2.isEmpty(audioPath)){
				ToastUtils.showShortToast(this, "音频文件不存在!");
				return;
			}
			// 音频文件开始播放
			//获取音频类型
			String audioType = "" + currentTask.get("audioCode");
			// An empty speed setting keeps 1.0; otherwise the stored text is parsed, e.g. "1.25"
			// plays at 1.25.
			String listenSpeed = UserSession.getInstance().getListenSpeed();
			float speed = 1f;
			if(!TextUtils2.isEmpty(listenSpeed)){
				speed = Float.parseFloat(listenSpeed);
			}
			AudioPlayer.getInstance().play(audioPath, audioName, audioType, speed);
			// This listener replaces any earlier one on the shared player and restores the play
			// icon when playback stops or fails.
			AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
				@Override
				public void onError() {
					ToastUtils.showShortToast(StudyLessonOralExam.this, "音频文件播放失败!");
					playerButton.setImageResource(R.mipmap.playbtn_02);
				}

				@Override
				public void onStop() {
					playerButton.setImageResource(R.mipmap.playbtn_02);
				}
			});
			playerButton.setImageResource(R.drawable.play_anim_btn);
			// The cast relies on play_anim_btn being an animation drawable; starting it animates
			// the button during playback.
			AnimationDrawable anim = (AnimationDrawable) playerButton.getDrawable();
			anim.start();
		}
	}

	/* 提交当前数据，并提取下一个口语题目 */
	private void submitCurrentAndNext() {
		//评测结果保存
		String taskId = "" + (int) ((double) ((Double) currentTask.get("taskId")));
		//查询当前口语是否已经提交
		boolean isSubmitted = false;
		// Ids are compared as strings, so a task already in reportItems is not recorded twice.
		for (Map<String, Object> oszd : reportItems) {
			if (("" + oszd.get("id")).equals(taskId)) {
				isSubmitted = true;
			}
		}
		if (!isSubmitted) {
			// All three slots are read unconditionally because Next is enabled only after three
			// scored attempts.
			Map<String, Object> max = (Map<String, Object>) currentTask.get("oral01");
			double maxScore = (double) ((Double) max.get("scoreFloat"));
			Map<String, Object> max01 = (Map<String, Object>) currentTask.get("oral02");
			double max01Score = (double) ((Double) max01.get("scoreFloat"));
			Map<String, Object> max02 = (Map<String, Object>) currentTask.get("oral03");
			double max02Score = (double) ((Double) max02.get("scoreFloat"));
			// Strict comparison keeps the earliest of equal scores: 80, 85, 85 selects oral02.
			if(max01Score > maxScore){
				maxScore = max01Score;
				max = max01;
			}
			if(max02Score > maxScore){
				maxScore = max02Score;
				max = max02;
			}

			// The summary entry holds the task id, attempt count, best score as text, and the
			// grade, speechId and audio URL of that best attempt.
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("id", "" + taskId);
			data.put("num", currentTask.get("oralAllNum"));
			data.put("score", "" + maxScore);
			data.put("scoreGrade", (int)((double)((Double)max.get("scoreGrade"))));
			data.put("speechId", (int)((double)((Double)max.get("speechId"))));
			data.put("soundUrl", "" + max.get("audioUrl"));

			reportItems.add(data);
			Logger.d(reportItems);
			// 放到finish数组里
			finishedTasks.add(currentTask);
		}

		//加载下一个口语
		int completeTask = (int)((double)((Double)report.get("completeTask")));// 完成任务
		// Example: completeTask 7 plus 3 finished reaches totalTask 10, so the report is saved;
		// otherwise the next task is requested with the incremented currentNum.
		if(completeTask+finishedTasks.size() >= totalTask){
			// The seconds spent on this last task are added before the report is built.
			studyDuration += myTime;
			saveReport();
		}else{
			loadNextTask("" + currentNum);
		}
	}

	/**
	 * 加载学习任务数据
	 */
	public void loadLessonData() {
		// LOADING is shown first; onSuccess and handleRequestError switch the layout to its final
		// state.
		loadDataLayout.setStatus(LoadDataLayout.LOADING);
		com.lzy.okgo.OkGo
				.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyLesson/oral"))
				.tag(this)
				.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
				.params("planId" ,planId)
				.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
					@Override
					public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
						// 处理失败－刷新失败状态图
						handleRequestError(loadDataLayout , response);
					}
					@Override
					public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
						// 完成数据请求
						Resp<Map<String, Object>> resp = response.body();
						if ("0".equals(resp.getCode())) {
							// 处理返回的数据信息
							Map<String, Object> data = resp.getData();
							// An empty map shows EMPTY with a toast; a non-"0" code shows ERROR so
							// the retry handler is offered.
							if (data != null && data.size()>0) {
								// 显示对应的状态图-切换到正常状态图
								loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
								bindLessonData(data);
							} else {// 显示没有数据的状态图
								ToastUtils.showShortToast(context, "暂无学习任务!");
								loadDataLayout.setStatus(LoadDataLayout.EMPTY);
							}
						} else {
							ToastUtils.showShortToast(context, resp.getMsg());
							loadDataLayout.setStatus(LoadDataLayout.ERROR);//请求数据失败
						}
					}
				});
	}

	/**
	 * 绑定任务数据，到视图中
	 *
	 * @param data
	 */
	private void bindLessonData(Map<String, Object> data) {
		// The first task arrives as the whole response map, with the report nested under
		// studyReport.
		currentTask = data;
		report = (Map<String, Object>) data.get("studyReport");
		TextUtil.adjustTextSize("" + data.get("sname"), snameText);
		TextUtil.adjustTextSize("" + data.get("sname"), translationText);
		snameText.setText("" + data.get("sname"));
		translationText.setText("" + data.get("translation"));
		currentNum = (int) ((double) ((Double) data.get("currentNum")));
		// totalTask comes from the report and is reused by every later progress and completion
		// check.
		totalTask = (int) ((double) ((Double) report.get("totalTask")));
		totalCountText.setText("" + totalTask);
		progressBar.setProgress((currentNum + 1) * 100 / totalTask);
		studyTimeText.setText("" + report.get("studyDurationStr"));
		// The report's stored duration replaces studyDuration; its text is overwritten below once
		// myTime is added.
		studyDuration = (int) ((double) ((Double) report.get("studyDuration")));
		//获取学习进度数据，
		String content = "" + report.get("reportContent");
		// reportContent holds the JSON list of earlier summaries; scoreGrade, speechId and num are
		// turned into ints to match the entries this screen adds.
		if (!TextUtils2.isEmpty(content)) {
			List<Map<String, Object>> list = JsonUtil.toMapList(content);
			for (Map<String, Object> item : list) {
				item.put("scoreGrade", (int) ((double) ((Double) item.get("scoreGrade"))));
				item.put("speechId", (int) ((double) ((Double) item.get("speechId"))));
				item.put("num", (int) ((double) ((Double) item.get("num"))));
			}
			// Earlier summaries are appended, so their ids block duplicate submissions in
			// submitCurrentAndNext.
			reportItems.addAll(list);
		}

		nextButton.setEnabled(false);
		nextButton.setBackgroundResource(R.drawable.bg_btn_gray_corner);
		resetScoreViews();

		// 学习时长计算
		studyDuration += myTime;
		studyTimeText.setText(DateUtils.formatDuration(studyDuration));
		myHandler.removeCallbacks(runnable); // 首先将 延时清空
		myTime = 1; // 重置计数
		myHandler.postDelayed(runnable, 1 * 1000); // 重新开始 计数

		playListenAudio();
		// 选中的数量
		currentNum += 1;
		selectedCountText.setText("" + currentNum);
	}

	/**
	 * 加载下一个口语数据
	 */
	public void loadNextTask(String currentNum) {
		// Sends planId and the one-based currentNum; a non-empty answer is bound as the next task.
		com.lzy.okgo.OkGo
				.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyLesson/oralNext"))
				.tag(this)
				.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
				.params("planId" ,planId)
				.params("currentNum", currentNum)
				.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
					@Override
					public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
						// 处理请求出错结果
						handleRequestError(null, response);
					}
					@Override
					public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
						// 处理返回数据
						Resp<Map<String, Object>> resp = response.body();
						if("0".equals(resp.getCode())){//返回数据成功了
							Map<String, Object> data = resp.getData();
							if (data != null && data.size()>0) {
								// 绑定口语任务
								bindNextTask(data);
							} else {
								// With no data the session stays on the current task and only a
								// toast appears.
								ToastUtils.showShortToast(app, "暂无学习任务!");
							}
						} else {
							// 请求失败，提示信息
							ToastUtils.showShortToast(app, resp.getMsg());
						}
					}
				});
	}

	/**
	 * 保存学习任务到服务器中
	 *
	 */
	public void saveReport() {
		//提交学习数据
		String id = "" + (int)((double)((Double)report.get("id")));//报告ID
		String studentId = UserSession.getInstance().getId();//学生ID
		String lessonId = "" + (int)((double)((Double)report.get("lessonId")));// 课程ID
		String planId = this.planId;//计划ID
		String studyType = "1";
		String totalTask = "" + (int)((double)((Double)report.get("totalTask")));//任务总数
		String reportTitle = "" + report.get("reportTitle");
		// The current task's unsaved seconds are included in the uploaded duration.
		String studyDuration = "" + (this.studyDuration + myTime);//学习时长
		// Example: report completeTask 7 with 3 finished sends 10; newTask 5 with 3 finished sends
		// 2.
		String completeTask = "" + ((int)((double)((Double)report.get("completeTask"))) + finishedTasks.size());// 完成任务
		String newTask = "" + ((int)((double)((Double)report.get("newTask"))) - finishedTasks.size());// 新学习任务
		String speechGrade = UserSession.getInstance().getSpeechGrade();
		// reportItems, seeded entries included, is sent as a JSON array.
		String reportContent = JsonUtil.toJson(reportItems);// 以JSON形式存放的评测结果

		com.lzy.okgo.OkGo
				.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyLesson/saveReportForOral"))
				.tag(this)
				.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
				.params("id" , id)
				.params("studentId", studentId)
				.params("lessonId" ,lessonId)
				.params("studyCourseId" ,studyCourseId)
				.params("studyPlanId" ,planId)
				.params("studyType" ,studyType)
				.params("totalTask" ,totalTask)
				.params("reportTitle" ,reportTitle)
				.params("studyDuration" ,studyDuration)
				.params("completeTask" ,completeTask)
				.params("newTask" ,newTask)
				.params("speechGrade" ,speechGrade)
				.params("reportContent" ,reportContent)
				.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
					@Override
					public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
						// 处理请求出错结果
						handleRequestError(null, response);
					}
					@Override
					public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
						// 处理返回数据
						Resp<Map<String, Object>> resp = response.body();
						if("0".equals(resp.getCode())){//返回数据成功了
							Map<String, Object> data = resp.getData();
							if (data != null && data.size()>0) {
								// isEnd 1 opens the report screen with the title, seconds studied,
								// totalTask and the new reportId.
								int isEnd = (int)((double)((Double)data.get("isEnd")));
								if(isEnd == 1){
									int reportId = (int)((double)((Double)data.get("reportId")));
									Intent intent = new Intent(StudyLessonOralExam.this, StudyLessonOralExamReport.class);
									intent.putExtra("lessonName", ""	+ report.get("reportTitle"));
									intent.putExtra("effectiveTime", (StudyLessonOralExam.this.studyDuration + myTime));
									intent.putExtra("totalTask", StudyLessonOralExam.this.totalTask);
									intent.putExtra("reportId" ,reportId);
									StudyLessonOralExam.this.startActivity(intent);
								}
								// Event 45 is posted whenever the answer has data; any "0" code
								// then closes this screen.
								EventBusUtil.post(new EventBusEvent<>(45, ""));
							}
							finish();
						} else {
							// A non-"0" code leaves the screen open so the learner can try exiting
							// or submitting again.
							ToastUtils.showShortToast(app, resp.getMsg());// 请求失败
						}
					}
				});
	}

	/**
	 * 播放音频文件
	 * @param oralAudioPath - 要播放的音频文路径
	 * @param starView - 动画视图
	 */
	public void playOralAudio(String oralAudioPath, final ImageView starView){
		// Playback of an earlier attempt uses the given URL directly; an empty value does nothing.
		if(!TextUtils2.isEmpty(oralAudioPath)){
			AudioPlayer.getInstance().play(oralAudioPath);
			// The listener replaces the reference-audio one and restores the static star when
			// playback ends or fails.
			AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
				@Override
				public void onError() {
					ToastUtils.showShortToast(StudyLessonOralExam.this.getApplicationContext(), "音频文件播放失败!");
					starView.setImageResource(R.mipmap.ic_star);
				}

				@Override
				public void onStop() {
					starView.setImageResource(R.mipmap.ic_star);
				}
			});
			// The star shows an animation only while its recording plays.
			starView.setImageResource(R.drawable.play_oral_anim_btn);
			AnimationDrawable anim = (AnimationDrawable) starView.getDrawable();
			anim.start();
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks on other views registered with this listener fall through without action.
		switch (v.getId()) {
			case R.id.waveLineView:
				stopRecording();
				break;
			case R.id.toNext:
				submitCurrentAndNext(); //提交当前口语任务，并加载下一个口语任务
				break;
			case R.id.toPlayer:
				playListenAudio(); //播放音频
				break;
			case R.id.toRecord:
				requestRecordPermission(); // 音频权限申请，授权后开始评测
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_lesson_oral_exam_v4);
		// Extras and views are set up before the evaluator and the first request, whose callbacks
		// use planId and the views.
		loadIntentExtras(); //加载Intent传递数据
		initStatusBar();  // 初始化状态栏的试图
		initViews(); // 初始化界面视图
		initEvaluator(); // 初始化评测工具
		loadLessonData();
	}

	@Override
	protected void onDestroy() {
		// Pending ticks are removed and the audio player released so nothing runs against the
		// closed screen.
		myHandler.removeCallbacks(runnable); // 首先将 延时清空
		AudioPlayer.getInstance().release();
		super.onDestroy();
	}

	/**
	 * 绑定Back键被按下去的逻辑,返回键退出界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through the exit dialog, which decides whether progress is
		// saved.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
