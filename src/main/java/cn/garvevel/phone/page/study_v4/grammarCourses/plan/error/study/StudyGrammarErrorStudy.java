/*
 * Hosts the error-point study flow for one plan: it reads plan and grammar data from the intent,
 * fetches the plan's task list from the server, then swaps video and practice fragments into one
 * frame. switchStudyPage walks studyList one task at a time through currentIndex and currentData,
 * and once no task is left it submits the accumulated results instead. Counts, answer lists and
 * seconds are gathered through accumulateReport and addExamDuration, then posted together by
 * submitExamResult, which opens the result page and closes this activity. Back presses and the
 * back button both go through an exit confirmation.
 */
package cn.garvevel.phone.page.study_v4.grammarCourses.plan.error.study;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.exam.LookCardDialog;
import cn.garvevel.phone.page.study_v4.grammarCourses.plan.StudyGrammarCoursesResult;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyGrammarErrorStudy extends BaseActivity {
	
	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_PRACTICE = 2;
	private RelativeLayout toolbar;
	private TextView titleView;
	private TextView countDownView;
	private ImageButton backButton;
	private ImageButton lookCardButton;
	/**
	 * Set from the studyType extra, then replaced by the studyIndex extra once tasks load, and
	 * finally by each switchStudyPage call.
	 */
	private int studyType = TYPE_VIDEO;
	
	private FragmentManager fragmentManager;
	private Map<String,Object> planData = new HashMap<String,Object>();
	private Map<String,Object> grammarData = new HashMap<String,Object>();
	private List<Map<String,Object>> studyList = new ArrayList<Map<String,Object>>();
	
	/**
	 * Starts at -1 so the first video switch advances to index 0 of studyList.
	 */
	private int currentIndex = -1;
	/**
	 * Task from studyList for the video page being shown; set by switchStudyPage before that
	 * fragment is added.
	 */
	public Map<String,Object> currentData;
	/**
	 * Running total of seconds from addExamDuration; sent as examDuration on submit.
	 */
	private int examDurationSeconds = 0;
	/**
	 * These four counts are summed by accumulateReport and sent by submitExamResult.
	 */
	private int correctCount = 0;
	private int wrongCount = 0;
	private int unansweredCount = 0;
	private int totalCount = 0;
	/**
	 * Lists appended by accumulateReport; answerList, taskList and errorList are serialized to
	 * JSON on submit.
	 */
	private List<Map<String,Object>> examList = new ArrayList<Map<String,Object>>();
	private List<Map<String, Object>> answerList = new ArrayList<Map<String,Object>>();
	private List<Map<String, Object>> taskList = new ArrayList<Map<String,Object>>();
	private List<Map<String, Object>> errorList = new ArrayList<Map<String,Object>>();

	private LoadDataLayout loadDataLayout;
	/**
	 * Retry reruns the whole task request.
	 */
	private void initView(){
		loadDataLayout = findViewById(R.id.mLoadDataLayout);
		loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
            	loadStudyTask();
            }
        });
	}

	@SuppressWarnings("unchecked")
	private void readIntentExtras(){
		Intent intent = getIntent();
		planData = (Map<String,Object>)intent.getSerializableExtra("dateMap");
		grammarData = (Map<String,Object>)intent.getSerializableExtra("dateGrammarMap");
		studyType = intent.getIntExtra("studyType", 1);
	}

	/**
	 * Shows loading first. Code "0" with a non-empty list stores it in studyList and opens the
	 * first page; a null or empty list shows the empty state; any other code shows the server
	 * message and the error state, from which retry reloads.
	 */
	private void loadStudyTask(){
		loadDataLayout.setStatus(LoadDataLayout.LOADING);
		// The id arrives as a Double, so it is narrowed to int before becoming text: 42.0 becomes
		// "42". Any other value type in the map throws ClassCastException.
		String planId = "" + (int)((double)((Double)planData.get("id")));
		Request request = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo
				.post(ApiEndpoints.buildApiUrl("studyGrammarError/findStudyTask"))
				.tag(this);
		request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
		request.params("planId", planId);
		request.execute(new JsonCallback<Resp<List<Map<String,Object>>>>(this) {
			@Override
			public void onError(Response<Resp<List<Map<String, Object>>>> response) {
				handleRequestError(loadDataLayout, response);
			}
			@Override
			public void onSuccess(Response<Resp<List<Map<String,Object>>>> response){
				Resp<List<Map<String,Object>>> resp = response.body();
				if("0".equals(resp.getCode())) {
					List<Map<String,Object>> data = resp.getData();
					if(data != null && data.size() > 0) {
						loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
						studyList = data;
						openCurrentStudy();
					} else {
						loadDataLayout.setStatus(LoadDataLayout.EMPTY);
					}
				} else {
					ToastUtils.showShortToast(app, resp.getMsg());
					loadDataLayout.setStatus(LoadDataLayout.ERROR);
				}
			}
		});
	}
	
	/**
	 * The positive button finishes the activity; the negative button has no listener, so it only
	 * closes the dialog.
	 */
	private void confirmExit(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示：");
		builder.setMessage("您还未完成本课的学前测试，系统将不会记录其学习进度，请继续学习！");
		builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				finish();
			}
		});
		builder.setNegativeButton("继续学习", null);
		builder.show();
	}
	
	/**
	 * The studyIndex extra (default 1) replaces studyType here, so it decides whether the first
	 * page is video or practice.
	 */
	private void openCurrentStudy(){
		int studyIndex = getIntent().getIntExtra("studyIndex", 1);
		studyType = studyIndex;
		switchStudyPage(studyType, null);
	}
	
	private void initToolbar(){
		StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
		toolbar = (RelativeLayout) findViewById(R.id.toolbar);
		titleView = (TextView) findViewById(R.id.title);
		countDownView = (TextView) findViewById(R.id.countDown);
		backButton = (ImageButton) findViewById(R.id.toBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				confirmExit();
			}
		});
		lookCardButton = (ImageButton) findViewById(R.id.toLookCard);
		int color = getResources().getColor(R.color.white);
		// White status bar with alpha 0, and light mode so the status bar icons are drawn dark
		// against it.
		com.jaeger.library.StatusBarUtil.setColor(this, color, 0);
		com.jaeger.library.StatusBarUtil.setLightMode(this);
	}
	
	/**
	 * Leaves the title unchanged when planData is null; any type other than TYPE_VIDEO gets the
	 * practice title.
	 */
	public void setTitleForType(int type){
		if(planData != null) {
			if(type == StudyGrammarErrorStudy.TYPE_VIDEO){
				titleView.setText("视频精讲");
			} else {
				titleView.setText("学后练习");
			}
		}
	}
	
	public void setLookCardVisible(boolean visible){
		if(visible){
			lookCardButton.setVisibility(View.VISIBLE);
		} else {
			lookCardButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the card button and binds it to a dialog built from catalogList and index; picking an
	 * entry only closes the dialog.
	 */
	public void bindLookCard(final List<Map<String,Object>> catalogList, final int index) {
		lookCardButton.setVisibility(View.VISIBLE);
		lookCardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final LookCardDialog lookCardDialog = new LookCardDialog(StudyGrammarErrorStudy.this, catalogList, index, 3);
				lookCardDialog.toggle(getWindow().getDecorView());
				lookCardDialog.setOnSelectedListener(new LookCardDialog.ExamCardListener() {
					@Override
					public void onSelected(Map<String, Object> data) {
						lookCardDialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * Wraps paramsMap (an empty map when null) in the fragment arguments. For TYPE_VIDEO a new
	 * task is taken while currentIndex + 2 <= size: with 3 tasks, calls move currentIndex from -1
	 * to 0, 1, 2, and the fourth call sees 4 > 3 and submits results instead. lookOldVideo keeps
	 * the index and shows the current task again, even after the last one.
	 */
	public void switchStudyPage(int studyType, Map<String,Object> paramsMap){
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if(paramsMap == null) {
			paramsMap = new HashMap<String,Object>();
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("paramsMap", (Serializable)paramsMap);
		if(studyType == TYPE_VIDEO){
			boolean lookOldVideo = paramsMap.get("lookOldVideo") == null ? false : (Boolean)paramsMap.get("lookOldVideo");
			if(currentIndex + 2 <= studyList.size()) {
				if(!lookOldVideo) {
					currentIndex++;
				}
				currentData = studyList.get(currentIndex);
				Fragment fragment = new StudyGrammarErrorVideoFragment();
				fragment.setArguments(bundle);
				fragmentTransaction.replace(R.id.mFrameLayout, fragment);
			} else {
				if(lookOldVideo) {
					currentData = studyList.get(currentIndex);
					Fragment fragment = new StudyGrammarErrorVideoFragment();
					fragment.setArguments(bundle);
					fragmentTransaction.replace(R.id.mFrameLayout, fragment);
				} else {
					submitExamResult();
				}
			}
		} else if(studyType == TYPE_PRACTICE){
			Fragment fragment = new GrammarErrorPracticeFragment();
			fragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.mFrameLayout, fragment);
		}
		// Recorded even when the video branch submits results instead of adding a page; the
		// transaction is then committed with no operation.
		this.studyType = studyType;
		fragmentTransaction.commit();
	}
	
	private void submitExamResult(){
		String planId = "" + (int)((double)((Double)planData.get("id")));
		String examTitle = "易错考点课程>" + planData.get("bookmark");
		int examSum = totalCount;
		// Integer percentage, rounded down: 7 correct out of 9 gives 700 / 9 = 77; a zero total
		// gives 0 instead of dividing by zero.
		String score = "" + (totalCount == 0 ? 0 : 100 * correctCount / totalCount);
		String scoreDetail = "正确：" + correctCount + " 错误：" + wrongCount + " 未做：" + unansweredCount;
		String errorContent = JsonUtil.toJson(errorList);
		Logger.d(errorContent);
		String content = JsonUtil.toJson(answerList);
		Logger.d(content);
		int examDuration = examDurationSeconds;
		String taskListJson = JsonUtil.toJson(taskList);
		Logger.d(taskListJson);
		Request request = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo
				.post(ApiEndpoints.buildApiUrl("studyGrammarError/saveExamPractice"))
				.tag(this);
		request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
		request.params("studyCourseId", "-1");
		request.params("studyPlanId", planId);
		request.params("examType", "1");
		request.params("examTitle", examTitle);
		request.params("examSum", examSum);
		request.params("score", score);
		request.params("scoreDetail", scoreDetail);
		request.params("content", content);
		request.params("examDuration", examDuration);
		// The task list JSON is sent under the studentName key.
		request.params("studentName", taskListJson);
		request.params("errorContent", errorContent);
		request.execute(new DialogCallback<Resp<Map<String,Object>>>(this) {
			@Override
			public void onError(Response<Resp<Map<String, Object>>> response) {
				handleRequestError(null, response);
			}
			@Override
			public void onSuccess(Response<Resp<Map<String,Object>>> response){
				Resp<Map<String,Object>> resp = response.body();
				// Only a non-null data map moves on: an event with code 38 is posted, the result
				// page opens with that map, and this activity finishes.
				if("0".equals(resp.getCode())) {
					Map<String,Object> data = resp.getData();
					if(data != null) {
						EventBusUtil.post(new EventBusEvent<>(38, ""));
						Intent intent = new Intent(StudyGrammarErrorStudy.this, StudyGrammarCoursesResult.class);
						intent.putExtra("dataMap", (Serializable)data);
						intent.putExtra("examType", "1");
						intent.putExtra("showJidou", true);
						startActivity(intent);
						finish();
					} else {
						ToastUtils.showShortToast(app, "网络请求失败！");
					}
				} else {
					ToastUtils.showShortToast(app, resp.getMsg());
				}
			}
		});
	}

	/**
	 * fragmentManager and initView must be set up before loadStudyTask, whose success path calls
	 * switchStudyPage and whose status updates use loadDataLayout.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_grammar_error_study_v4);
		fragmentManager = getSupportFragmentManager();
		readIntentExtras();
		initToolbar();
		setTitleForType(studyType);
		initView();
		loadStudyTask();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through confirmExit, and returning true consumes the key so the activity does
		// not close by itself.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			confirmExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public int getExamDuration() {
		return examDurationSeconds;
	}
	
	/**
	 * Adds to the total that getExamDuration returns and submitExamResult sends.
	 */
	public void addExamDuration(int duration){
		examDurationSeconds += duration;
	}
	
	public void setCountDown(String duration){
		countDownView.setText(duration);
	}
	
	/**
	 * A null reportMap is ignored. Otherwise the map needs Integer values for right, worng, nodo
	 * and examSum and non-null lists under the four list keys; a missing count fails on unboxing
	 * and a missing list fails in addAll.
	 */
	public void accumulateReport(Map<String,Object> reportMap){
		if(reportMap != null) {
			int right = (Integer)reportMap.get("right");
			int worng = (Integer)reportMap.get("worng");
			int nodo = (Integer)reportMap.get("nodo");
			int examSum = (Integer)reportMap.get("examSum");
			List<Map<String,Object>> examList = (List<Map<String,Object>>)reportMap.get("examList");
			List<Map<String,Object>> examErrorList = (List<Map<String,Object>>)reportMap.get("examErrorList");
			List<Map<String,Object>> examAnswerList = (List<Map<String,Object>>)reportMap.get("examAnswerList");
			List<Map<String,Object>> examTaskList = (List<Map<String,Object>>)reportMap.get("examTaskList");
			correctCount += right;
			wrongCount += worng;
			unansweredCount += nodo;
			totalCount += examSum;
			this.examList.addAll(examList);
			this.answerList.addAll(examAnswerList);
			this.taskList.addAll(examTaskList);
			this.errorList.addAll(examErrorList);
		}
	}
	
	/**
	 * The fake status bar is hidden or shown together with the toolbar.
	 */
	public void setToolbarVisible(boolean visible){
		if(visible) {
			findViewById(R.id.fake_status_bar).setVisibility(View.VISIBLE);
			toolbar.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.fake_status_bar).setVisibility(View.GONE);
			toolbar.setVisibility(View.GONE);
		}
	}

}
