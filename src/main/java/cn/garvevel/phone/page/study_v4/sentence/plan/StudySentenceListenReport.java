/*
 * Shows the scored report for a listen-and-write sentence exercise. On creation the page reads a
 * report id from its intent and wires up the views. It then posts that id with study type 3 to the
 * report-detail endpoint. The reply's "detailList" drives the list, which marks each row right or
 * wrong, and a reward dialog that counts the correct rows. A row's player button plays that row's
 * locally stored audio through the shared AudioPlayer. playingPosition is the state shared between
 * the player's listener and the adapter, so only the playing row is animated.
 */
package cn.garvevel.phone.page.study_v4.sentence.plan;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import session.UserSession;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.ShowJiyidouDialog;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 学段句子听音写句成绩报告页v4
 */
public class StudySentenceListenReport extends BaseActivity {

	private LoadDataLayout loadDataLayout;
	private Toolbar toolbar;
	private Button submitButton;
	private ListView listView;
	/**
	 * Defaults to 0 when the intent has no "reportId" extra; the value is sent to the server
	 * unchanged.
	 */
	private int reportId;
	private QuickAdapter adapter;

	// 当前播放的音频的item所在的下标
	private int playingPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_sentence_listen_report_v4);

		// Order matters: the id must be read and initView must find loadDataLayout and
		// submitButton before the button is wired and the request sets a load status.
		this.loadReportId();
		this.setupToolbar();
		this.initView();
		this.setupSubmitButton();

		loadReportDetail();
	}

	@Override
	public boolean isLoadingEnabled() {
		return true;
	}

	@Override
	protected void onDestroy() {
		// The player is a shared singleton, so this page releases it itself when it is destroyed.
		AudioPlayer.getInstance().release();
		super.onDestroy();
	}

	/**
	 * Receives EventBusEvent posts on the main thread and ignores them.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(EventBusEvent event) { }

	/* *************************************************************************
	 * 初始化UI相关
	 * *************************************************************************
	 */

	private void initView() {
		loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
		// A retry from the error or empty layout re-sends the same request with the same reportId.
		loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
			@Override
			public void onRetry(View v, int status) {
				loadReportDetail();
			}
		});

		submitButton = (Button) findViewById(R.id.subOk);
		listView = (ListView) findViewById(R.id.mListView);
	}

	private void loadReportId() {
		reportId = getIntent().getIntExtra("reportId", 0);
	}

	private void setupToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void loadReportDetail() {
		// 加载中
		loadDataLayout.setStatus(LoadDataLayout.LOADING);
		// Because of NO_CACHE, every load, including retries, goes to the server.
		com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studySentenceReport/reportDetail"))
				.tag(this)
				.params("reportId", reportId)
				.params("studyType", 3)
				.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
				.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
					@Override
					public void onError(Response<Resp<Map<String, Object>>> response) {
						handleRequestError(loadDataLayout, response);
					}
					
					@Override
					public void onSuccess(Response<Resp<Map<String, Object>>> response) {
						Resp<Map<String, Object>> resp = response.body();
						// Only code "0" counts as success; any other code shows the server's
						// message and the error state, from which the user can retry.
						if ("0".equals(resp.getCode())) {
							Map<String, Object> data = resp.getData();
							if (data != null && data.size() > 0) {
								// 加载成功
								loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
								// A missing key is skipped; the cast below assumes the value is a
								// list.
								if (data.get("detailList") != null && !TextUtils2.isBlank("" + data.get("detailList"))) {
									@SuppressWarnings("unchecked")
									ArrayList<Map<String, Object>> mListMap = (ArrayList<Map<String, Object>>) data.get("detailList");
									// The list and the reward dialog both read the same rows; if
									// "detailList" is absent, the page shows the success state
									// with no list.
									setupListView(mListMap);
									showRewardDialog(mListMap);
								}
							} else {
								// 无数据
								loadDataLayout.setStatus(LoadDataLayout.EMPTY);
							}
						} else {
							ToastUtils.showShortToast(context, resp.getMsg());
							// 加载失败
							loadDataLayout.setStatus(LoadDataLayout.ERROR);
						}
					}
				});
	}
	
	private void setupSubmitButton() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closes the report, then posts event 35 with an empty payload to other
				// subscribers.
				finish();
				EventBusUtil.post(new EventBusEvent<>(35, ""));
			}
		});
	}
	
	private void showRewardDialog(List<Map<String, Object>> dateList){
		int rightCnt = 0;
		for (int i = 0; i < dateList.size(); i++) {
			// "res" must arrive as a Double, or the cast fails; 1.0 truncates to 1 and counts as
			// correct, 0.0 does not.
			if((int)((double) dateList.get(i).get("res")) == 1){
				rightCnt++;
			}
		}
		// 答对至少一题时，展示获取到的记忆豆
		if(rightCnt > 0){
			ShowJiyidouDialog mDialog = new ShowJiyidouDialog(StudySentenceListenReport.this, R.style.Dialog);
			mDialog.showDialog();
			int dialogWidth = StatusBarUtil.getScreenWidth(this);
			// Keeps a 920:1040 width-to-height ratio; a 1080-pixel-wide screen gives 1080*1040/920
			// = 1220 after integer division.
			int shouHeight = dialogWidth * 1040 / 920;
			mDialog.setSize(dialogWidth, shouHeight);
			// The bean count equals the correct rows, matching the "+1" each correct row shows in
			// the list.
			mDialog.setCount(rightCnt);
		}
	}

	private void setupListView(List<Map<String, Object>> mListMap) {

		listView = (ListView) findViewById(R.id.mListView);
        
	    adapter = new QuickAdapter<Map<String, Object>>(StudySentenceListenReport.this, R.layout.study_sentence_listen_report_item_v4, mListMap) {
			@Override
			protected void convert(BaseAdapterHelper holder, final Map<String, Object> item) {
	        	// 音频播放的动画效果
	        	if(holder.getPosition() == playingPosition){
	        		((ImageView) holder.getView(R.id.studyPlayer)).setImageResource(R.drawable.play_anim_btn);
	        		AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView)holder.getView(R.id.studyPlayer)).getDrawable();
	        		animationDrawable.start();
	        	} else {
	        		((ImageView) holder.getView(R.id.studyPlayer)).setImageResource(R.mipmap.playbtn_02);
	        	}
				holder.setOnClickListener(R.id.studyPlayer, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The clicked row's position becomes the new playingPosition once playback
						// starts.
						playItemAudio(item, holder.getPosition());
					}
				});
	        	
	        	holder.setText(R.id.translation, "" + item.get("translation"));
	        	holder.setText(R.id.sname, "" + item.get("sname"));
	        	// 正确显示绿色，获取一粒记忆豆；错误显示红色，获取0粒记忆豆
	        	if((int)((double) item.get("res")) == 1){
	        		holder.setText(R.id.input, "" + item.get("sname"));
	        		holder.setTextColor(R.id.res, getResources().getColor(R.color.green));
	        		holder.setText(R.id.res, getResources().getString(R.string.right_bg));
	        		holder.setText(R.id.jiyidou, "+1");
	        		holder.setTextColorRes(R.id.jiyidou, R.color.green);
	        	} else {
	        		holder.setText(R.id.input, TextUtils2.isBlank("" + item.get("input")) ? "未完成" : "" + item.get("input"));
	        		holder.setTextColor(R.id.res, getResources().getColor(R.color.red));
	        		holder.setText(R.id.res, getResources().getString(R.string.wrong_bg));
	        		holder.setText(R.id.jiyidou, "+0");
	        		holder.setTextColorRes(R.id.jiyidou, R.color.red);
	        	}
	        }
	    };
	    
	    listView.setAdapter(adapter);
	}

	private void playItemAudio(Map<String, Object> item, int position) {
		// lessonId also arrives as a Double; for example, 12.0 becomes "12" for the file lookup.
		String lessonId = "" + (int)((double)item.get("lessonId"));
		String enAudio = "" + item.get("enAudio");
		
		if(TextUtils2.isBlank(enAudio)){
			return;
		}
		
		// 先判断有没有下载
		String audioPath = AudioPlayer.getInstance().getAudioPath(
				lessonId,
				1, enAudio);
		// A blank path means the audio is not available locally; the user gets a toast and nothing
		// plays.
		if (TextUtils2.isBlank(audioPath)) {
			ToastUtils.showShortToast(this, "音频文件不存在!");
			return;
		}

		String audioCode = "" + item.get("audioCode");
		// 调速播放
		String listenSpeedStr = UserSession.getInstance().getListenSpeed();
		// Playback runs at 1x unless the session holds a speed, such as "1.5", which plays at
		// 1.5x.
		float listenSpeed = 1f;
		if(!TextUtils2.isBlank(listenSpeedStr)){
			listenSpeed = Float.parseFloat(listenSpeedStr);
		}
		AudioPlayer.getInstance().play(audioPath, enAudio, audioCode, listenSpeed);
		// Each click replaces the previous listener; an error or a stop resets playingPosition to
		// -1 and redraws the list, which ends the animation.
		AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
			@Override
			public void onError() {
				ToastUtils.showShortToast(getApplicationContext(), "音频文件播放失败!");
				playingPosition = -1;
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onStop() {
				playingPosition = -1;
				adapter.notifyDataSetChanged();
			}
		});
		// Marking the row and refreshing starts its animation as soon as playback is requested.
		playingPosition = position;
		adapter.notifyDataSetChanged();
	}
}
