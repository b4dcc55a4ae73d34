/*
 * Shows one lesson's phrase study plan as a grid of stage tiles and launches the matching study
 * screen when a tile is tapped. loadStudyPlan posts the course and plan ids to the index endpoint
 * and stores the reply in courseData, planInfo and the id and access fields. It then calls
 * downloadReviewTasks, which either binds the download service and waits for its finish callback
 * or calls renderPlanData directly. renderPlanData locks every tile, fills in the counts, and
 * unlocks tiles from beforeExamId, studyStatus and studySyncMode. Each unlocked tile checks
 * courseStatus and isExpired and then calls startStudyStage, which asks the server how many tasks
 * remain before it opens an activity. Course pickers, the lesson popup and EventBus codes 32, 33
 * and 46 change the ids and reload.
 */
package cn.garvevel.phone.page.study_v4.phrase.plan;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lzy.okgo.cache.CacheMode;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.report_v4.phrase.study.ReportPhraseStudyAfterActivity;
import cn.garvevel.phone.page.study_v4.common.LessonSelectPopup;
import cn.garvevel.phone.page.study_v4.common.course.CourseSelectActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamResultActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyPhraseExamActivity;
import cn.garvevel.phone.page.study_v4.phrase.plan.card.StudyPhraseMemory;
import cn.garvevel.phone.service.MkfileDownLoad;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.StudyMkFileDownDialog;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Relies on two hooks from LazyLoadFragment: createContentView builds and binds the views, and
 * loadData starts the first plan request.
 */
public class StudyPhrasePlanFragment extends LazyLoadFragment {

	/**
	 * Stage codes passed to startStudyStage, which uses them to choose the remaining-count
	 * endpoint and the activity to open. PREPARE is 6, the same value as the bare literal 6 tested
	 * there.
	 */
	public static final int EXAM_BEFORE = 0;
	public static final int EXAM_AFTER = 1;
	public static final int MEMORY = 2;
	public static final int LISTEN = 3;
	public static final int WRITE = 4;
	public static final int TRANSLATE = 5;
	public static final int PREPARE = 6;
	public static final int OFFLINE = 7;
	public static final int REVIEW = 8;

	/**
	 * The value "0" means no course is chosen: loadStudyPlan then locks every tile and sends no
	 * request. A successful index reply overwrites it with the server's id.
	 */
	private String studyCourseId;
	/**
	 * Set from the index reply or from a course-switch event. The lesson picker refuses to open
	 * while this is blank.
	 */
	private String textbookId;
	private TextView bookMarkText = null;
	private LinearLayout bookMarkLayout = null;
	private TextView lessonText = null;
	private LinearLayout lessonLayout = null;
	/**
	 * Sent as the planId parameter on every request. It goes back to "0" on a course switch and on
	 * reset, and otherwise takes the plan id from the index reply or from the lesson popup.
	 */
	private String planId = "0";
	
	//是否过期
	public int isExpired = 0;
	//课程状态
	public int courseStatus = 0;
	//试听类型
	public int tryType = 0;
	//试听单元ID
	public int tryUnitId = 0;
	
	/**
	 * Inflated once in createContentView. Every findViewById in this class searches it.
	 */
	private View rootView;
	private RelativeLayout beforeBg;

	private AliFontIconView beforeIcon;
	private TextView beforeScore;
	private TextView beforeScoreMsg;

	private RelativeLayout afterBg;
	private AliFontIconView afterIcon;
	private TextView afterTitle;
	private TextView afterNum;
	private TextView afterScore;
	private TextView afterScoreMsg;

	private RelativeLayout memoryBg;
	private AliFontIconView memoryIcon;
	private TextView memoryNum;

	private TextView graspSum;
	private TextView phraseSumGraspSum;

	private TextView memoryStudyNum;
	private TextView memoryScore;
	private TextView memoryDuration;

	private RelativeLayout listenBg;
	private AliFontIconView listenIcon;
	private TextView listenTxtState;
	private TextView listenStudyNum;
	private TextView listenSum;
	private TextView listenScore;
	private TextView listenDuration;

	private RelativeLayout translateBg;
	private AliFontIconView translateIcon;
	private TextView translateTxtState;
	private TextView translateStudyNum;
	private TextView translateSum;
	private TextView translateScore;
	private TextView translateDuration;

	private RelativeLayout prepareBg;
	private AliFontIconView prepareIcon;
	private TextView prepareSum;

	private RelativeLayout offlineBg;
	private AliFontIconView offlineIcon;
	private TextView offlineSum;

	private RelativeLayout writeBg;
	private AliFontIconView writeIcon;
	private TextView writeSum;

	private RelativeLayout reviewBg;
	private AliFontIconView reviewIcon;

	/**
	 * Shows loading, success, empty and error states for the index request. Its retry listener
	 * reruns loadStudyPlan with the current ids.
	 */
	private LoadDataLayout loadDataLayout;
	/**
	 * Hold the current unit and lesson as integer strings. They are handed to LessonSelectPopup so
	 * it can mark the current choice.
	 */
	private String unitId;
	private String lessonId;

	/**
	 * courseData is the last non-empty index reply, kept so renderPlanData can run later when the
	 * review download finishes. planInfo holds unitId, planId and lessonId as their raw Double
	 * values; it is passed to the exam and download screens, and the before-exam tile adds examId
	 * to it.
	 */
	private Map<String, Object> courseData;
	private Map<String, Object> planInfo;
	
	/**
	 * Set from the return value of bindService and cleared in onFinish, so the connection is
	 * unbound at most once per bind.
	 */
	private boolean serviceBound = false;//标识本地服务绑定状态

	/**
	 * Maps a null id to "0" and returns this so calls can be chained. Call it before the view is
	 * created, because initSelectors reads studyCourseId when it runs.
	 */
	public StudyPhrasePlanFragment setCourseAndPlan(String cid, String pid) {
		studyCourseId = cid == null ? "0" : cid;
		planId = pid == null ? "0" : pid;
		return this;
	}

	/**
	 * Inflates without a parent, then wires the selectors and binds the tile views. The tile views
	 * must be bound before loadData runs, because even the no-course path calls lockAllItems.
	 */
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.study_phrase_plan_v4, null);
		initSelectors();
		bindViews();
		return rootView;
	}

	/**
	 * Base-class load hook. It only starts the plan request.
	 */
	@Override
	protected void loadData() {
		loadStudyPlan();
	}

	/**
	 * Wires the retry handler, the course picker and the lesson picker. It also fills in a missing
	 * course id from the session before any request is made.
	 */
	private void initSelectors() {
		// With no course passed in, the course stored in the member session is used instead, so
		// the first load can still find a plan.
		if ("0".equals(studyCourseId)) {
			studyCourseId = app.session.getMemberInfo().getStudyPhraseCourseId();
		}
		
		loadDataLayout = (LoadDataLayout) rootView.findViewById(R.id.mLoadDataLayout);
		// A retry reloads with whatever course and plan ids are current at the time of the tap.
		loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
			@Override
			public void onRetry(View v, int status) {
				loadStudyPlan();
			}
		});
	
		//切换课程
		bookMarkText = (TextView) rootView.findViewById(R.id.selectBookMark);
		bookMarkLayout = (LinearLayout) rootView.findViewById(R.id.toSelectBookMark);
		// Opens the course chooser with study_type 2 and the current course id.
		bookMarkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CourseSelectActivity.class);
				intent.putExtra("study_type", 2);
				intent.putExtra("id", studyCourseId);
				StudyPhrasePlanFragment.this.context.startActivity(intent);
			}
		});

		// 切换单元课
		lessonText = (TextView) rootView.findViewById(R.id.selectLesson);
		lessonLayout = (LinearLayout) rootView.findViewById(R.id.toSelectLesson);
		lessonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup needs both a course and a textbook. The textbook id is known only
				// after a successful index load or a course-switch event; until then a toast asks
				// the user to choose a course first.
				if (!"0".equals(studyCourseId) && !TextUtils2.isBlank(textbookId)) {
					// Passes type 2, the current selection and the four access fields so the popup
					// can mark the current lesson and apply the same access state.
					final LessonSelectPopup popup = new LessonSelectPopup(activity, 2, studyCourseId, textbookId, unitId, lessonId, isExpired, courseStatus, tryType, tryUnitId);
					popup.toggle(rootView);

					// The popup delivers its ids as Doubles, and each is truncated to an int
					// string, for example 15.0 becomes "15". planInfo is replaced with the popup's
					// map itself, so later exam screens receive that map.
					popup.setOnSelectedListener(new LessonSelectPopup.OnSelectedListener() {
						@Override
						public void onSelected(Map<String, Object> dateMap) {
							popup.dismiss();
							planInfo = dateMap;
							unitId = "" + (int) ((Double) dateMap.get("unitId")).doubleValue();
							lessonId = "" + (int) ((Double) dateMap.get("lessonId")).doubleValue();
							lessonText.setText(dateMap.get("unitName") + ">" + dateMap.get("lessonTitleSub"));
							planId = "" + (int) ((Double) dateMap.get("planId")).doubleValue();
							// Reloads with the new planId, which moves the whole tile grid to the
							// selected lesson.
							loadStudyPlan();
						}
					});
				} else {
					ToastUtils.showShortToast(context, "请先选择学习课程!");
				}
			}
		});
	}

	/**
	 * Looks up every tile view once so the lock and update methods can change them directly.
	 */
	private void bindViews() {
		beforeBg = (RelativeLayout) rootView.findViewById(R.id.examBeforeBg);
		beforeIcon = (AliFontIconView) rootView.findViewById(R.id.examBeforeIcoState);
		beforeScore = (TextView) rootView.findViewById(R.id.examBeforeScore);
		beforeScoreMsg = (TextView) rootView.findViewById(R.id.examBeforeScoreMsg);
		afterBg = (RelativeLayout) rootView.findViewById(R.id.examAfterBg);
		afterIcon = (AliFontIconView) rootView.findViewById(R.id.examAfterIcoState);
		afterTitle = (TextView) rootView.findViewById(R.id.examAfterTitle);
		afterNum = (TextView) rootView.findViewById(R.id.examAfterNum);
		afterScore = (TextView) rootView.findViewById(R.id.examAfterScore);
		afterScoreMsg = (TextView) rootView.findViewById(R.id.examAfterScoreMsg);
		memoryBg = (RelativeLayout) rootView.findViewById(R.id.memoryBg);
		memoryIcon = (AliFontIconView) rootView.findViewById(R.id.memoryIcoState);
		memoryNum = (TextView) rootView.findViewById(R.id.memoryNum);
		graspSum = (TextView) rootView.findViewById(R.id.graspSum);
		phraseSumGraspSum = (TextView) rootView.findViewById(R.id.phraseSumGraspSum);
		memoryStudyNum = (TextView) rootView.findViewById(R.id.memoryStudyNum);
		memoryScore = (TextView) rootView.findViewById(R.id.memoryScore);
		memoryDuration = (TextView) rootView.findViewById(R.id.memoryDuration);
		listenBg = (RelativeLayout) rootView.findViewById(R.id.listenBg);
		listenIcon = (AliFontIconView) rootView.findViewById(R.id.listenIcoState);
		listenTxtState = (TextView) rootView.findViewById(R.id.listenTxtState);
		listenStudyNum = (TextView) rootView.findViewById(R.id.listenStudyNum);
		listenSum = (TextView) rootView.findViewById(R.id.listenSum);
		listenScore = (TextView) rootView.findViewById(R.id.listenScore);
		listenDuration = (TextView) rootView.findViewById(R.id.listenDuration);
		translateBg = (RelativeLayout) rootView.findViewById(R.id.translateBg);
		translateIcon = (AliFontIconView) rootView.findViewById(R.id.translateIcoState);
		translateTxtState = (TextView) rootView.findViewById(R.id.translateTxtState);
		translateStudyNum = (TextView) rootView.findViewById(R.id.translateStudyNum);
		translateSum = (TextView) rootView.findViewById(R.id.translateSum);
		translateScore = (TextView) rootView.findViewById(R.id.translateScore);
		translateDuration = (TextView) rootView.findViewById(R.id.translateDuration);
		prepareBg = (RelativeLayout) rootView.findViewById(R.id.prepareBg);
		prepareIcon = (AliFontIconView) rootView.findViewById(R.id.prepareIcoState);
		prepareSum = (TextView) rootView.findViewById(R.id.prepareSum);
		offlineBg = (RelativeLayout) rootView.findViewById(R.id.offlineBg);
		offlineIcon = (AliFontIconView) rootView.findViewById(R.id.offlineIcoState);
		offlineSum = (TextView) rootView.findViewById(R.id.offlineSum);
		writeBg = (RelativeLayout) rootView.findViewById(R.id.writeBg);
		writeIcon = (AliFontIconView) rootView.findViewById(R.id.writeIcoState);
		writeSum = (TextView) rootView.findViewById(R.id.writeSum);
		reviewBg = (RelativeLayout) rootView.findViewById(R.id.reviewBg);
		reviewIcon = (AliFontIconView) rootView.findViewById(R.id.reviewIcoState);
	}

	/**
	 * Used when a different course is chosen. It clears the lesson selection, plan id and expiry
	 * flag and locks every tile. courseStatus, tryType and tryUnitId stay as they are until the
	 * next successful load overwrites them.
	 */
	private void resetState() {
		planInfo = null;
		unitId = "";
		lessonId = "";
		lessonText.setText("请选择单元...");
		planId = "0";
		isExpired = 0;
		lockAllItems();
	}

	/**
	 * Sets every tile to grey with its icon hidden and its stats hidden. It removes the click
	 * listeners from each tile background and from the after-exam title and score, and puts the
	 * placeholder texts back. renderPlanData calls this first, so each update method only has to
	 * unlock what applies.
	 */
	private void lockAllItems() {
		beforeBg.setBackgroundResource(R.mipmap.btn_gray_bg);
		beforeIcon.setVisibility(View.VISIBLE);
		beforeIcon.setText(R.string.circular_lock);
		beforeIcon.setTextColor(ContextCompat.getColor(context, R.color.white)); // 图标颜色
		beforeIcon.setVisibility(View.GONE);

		beforeScore.setVisibility(View.GONE);
		beforeScoreMsg.setVisibility(View.GONE);
		beforeBg.setOnClickListener(null);
		afterBg.setBackgroundResource(R.mipmap.btn_gray_bg);
		afterNum.setVisibility(View.GONE);
		afterIcon.setTextColor(ContextCompat.getColor(context, R.color.white)); // 图标颜色
		afterIcon.setText(R.string.circular_lock);
		afterIcon.setVisibility(View.GONE);

		afterScore.setVisibility(View.GONE);
		afterScoreMsg.setVisibility(View.GONE);
		afterBg.setOnClickListener(null);
		afterTitle.setOnClickListener(null);
		afterScore.setOnClickListener(null);

		memoryBg.setBackgroundResource(R.mipmap.btn_gray_bg);
		memoryIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
		memoryIcon.setText(R.string.circular_lock);
		memoryIcon.setVisibility(View.GONE);
		memoryScore.setTextColor(ContextCompat.getColor(context, R.color.text_light));
		memoryDuration.setTextColor(ContextCompat.getColor(context, R.color.text_light));
		memoryNum.setVisibility(View.GONE);

		graspSum.setVisibility(View.GONE);
		phraseSumGraspSum.setVisibility(View.GONE);

		memoryStudyNum.setVisibility(View.GONE);
		memoryScore.setVisibility(View.GONE);
		memoryDuration.setVisibility(View.GONE);
		memoryBg.setOnClickListener(null);

		listenBg.setBackgroundResource(R.mipmap.btn_gray_bg);
		listenIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
		listenIcon.setText(R.string.circular_lock);
		listenIcon.setVisibility(View.GONE);

		listenTxtState.setVisibility(View.GONE);
		listenScore.setTextColor(ContextCompat.getColor(context, R.color.text_light));
		listenDuration.setTextColor(ContextCompat.getColor(context, R.color.text_light));
		listenSum.setVisibility(View.GONE);
		listenScore.setVisibility(View.GONE);
		listenDuration.setVisibility(View.GONE);
		listenBg.setOnClickListener(null);

		translateBg.setBackgroundResource(R.mipmap.btn_gray_bg);
		translateIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
		translateIcon.setText(R.string.circular_lock);
		translateIcon.setVisibility(View.GONE);

		translateTxtState.setVisibility(View.GONE);
		translateScore.setTextColor(ContextCompat.getColor(context, R.color.text_light));
		translateDuration.setTextColor(ContextCompat.getColor(context, R.color.text_light));
		translateSum.setVisibility(View.GONE);
		translateScore.setVisibility(View.GONE);
		translateDuration.setVisibility(View.GONE);
		translateBg.setOnClickListener(null);

		prepareBg.setBackgroundResource(R.mipmap.btn_gray_bg);
		prepareIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
		prepareIcon.setText(R.string.circular_lock);
		prepareIcon.setVisibility(View.GONE);

		prepareSum.setVisibility(View.GONE);
		prepareBg.setOnClickListener(null);

		offlineBg.setBackgroundResource(R.mipmap.btn_gray_bg);
		offlineIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
		offlineIcon.setText(R.string.circular_lock);
		offlineIcon.setVisibility(View.GONE);

		offlineSum.setVisibility(View.GONE);
		offlineBg.setOnClickListener(null);

		writeBg.setBackgroundResource(R.mipmap.btn_gray_bg);
		writeIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
		writeIcon.setText(R.string.circular_lock);
		writeIcon.setVisibility(View.GONE);
		writeSum.setVisibility(View.GONE);
		writeBg.setOnClickListener(null);

		reviewBg.setBackgroundResource(R.mipmap.btn_gray_bg);
		reviewIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
		reviewIcon.setText(R.string.circular_lock);
		reviewIcon.setVisibility(View.GONE);
		reviewBg.setOnClickListener(null);

		// Placeholder texts, so a locked tile shows empty brackets and bare labels rather than the
		// previous lesson's numbers.
		beforeScore.setText("");
		afterNum.setText("( )");

		afterScore.setText("");
		memoryNum.setText("( )");
		graspSum.setText("前测正确：");
		phraseSumGraspSum.setText("前测错误：");
		memoryStudyNum.setText("速记数量：");
		memoryScore.setText("");
		memoryDuration.setText("");
		listenSum.setText("( )");
		listenStudyNum.setText("听写数量：");
		listenScore.setText("");
		listenDuration.setText("");
		translateSum.setText("( )");
		translateStudyNum.setText("翻译数量：");
		translateScore.setText("");
		translateDuration.setText("");
		prepareSum.setText("( )");
		offlineSum.setText("( )");
		writeSum.setText("( )");
	}

	/**
	 * Requests the plan for the current course and planId and stores what the tiles need. It does
	 * not render directly: rendering happens through downloadReviewTasks, either at once or after
	 * the download service finishes.
	 */
	private void loadStudyPlan() {
		// No course means there is nothing to ask for, so the tiles are locked and no request is
		// sent.
		if ("0".equals(studyCourseId)) {
			lockAllItems();
			return;
		}

		// Shows the loading state. A later EMPTY, ERROR or SUCCESS, or handleRequestError,
		// replaces it.
		loadDataLayout.setStatus(LoadDataLayout.LOADING);
		
		// The request is tagged with this fragment, so OkGo can cancel it by that tag.
		com.lzy.okgo.request.PostRequest request = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyPhrase/index")).tag(this);
		request.params("studyCourseId", studyCourseId);
		request.params("planId", planId);
		// NO_CACHE makes every load fetch fresh progress instead of a stored reply.
		request.cacheMode(CacheMode.NO_CACHE);
		request.execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
			
			@Override
			public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
				// The inherited error handler is given the layout so it can show an error state
				// there.
				handleRequestError(loadDataLayout, response);
			}
			
			@Override
			public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
				Resp<Map<String, Object>> rlt = response.body();

				// A code of "0" means success. Any other code shows the server message as a toast
				// and switches the layout to its error state.
				if ("0".equals(rlt.getCode())) {
					Map<String, Object> dateMap = rlt.getData();
					// A null or empty data map puts the layout in its empty state and leaves the
					// earlier courseData untouched.
					if (dateMap != null && dateMap.size() > 0) {
						loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
						courseData = dateMap;
						// The server's course id replaces the local one. If it is "0", the tiles
						// are locked and the method returns before textbookId and the access
						// fields are read.
						studyCourseId = "" + (int) ((Double) dateMap.get("studyCourseId")).doubleValue();
						if ("0".equals(studyCourseId)) {
							lockAllItems();
							return;
						}
						textbookId = (int) ((Double) dateMap.get("textbookId")).doubleValue() + "";
						bookMarkText.setText("" + dateMap.get("bookmark"));

						// These four access values are read by every tile click handler and by the
						// lesson popup. courseStatus below 0 and isExpired equal to 1 block study.
						isExpired = (int) ((Double) dateMap.get("isExpired")).doubleValue();
						courseStatus = (int) ((Double) dateMap.get("courseStatus")).doubleValue();
						tryType = (int) ((Double) dateMap.get("tryType")).doubleValue();
						tryUnitId = (int) ((Double) dateMap.get("tryUnitId")).doubleValue();

						// Without a studyPlan the tiles are locked, and downloadReviewTasks is not
						// called, so no rendering follows.
						Map<String, Object> studyPlan = (Map<String, Object>) dateMap.get("studyPlan");

						if (studyPlan == null) {
							lockAllItems();
						} else {
							// A value of 1 only shows an informational dialog. Loading and
							// rendering go on as usual.
							if ((int) ((Double) studyPlan.get("isAllLearned")).doubleValue() == 1) {
								showAllLearnedDialog();
							}
							unitId = "" + (int) ((Double) studyPlan.get("unitId")).doubleValue();
							lessonId = "" + (int) ((Double) studyPlan.get("lessonId")).doubleValue();
							lessonText.setText("" + dateMap.get("lessonName"));
							planId = "" + (int) ((Double) studyPlan.get("id")).doubleValue();
							// planInfo is rebuilt with the raw Double values, matching the shape
							// the lesson popup supplies, because exam screens read it in either
							// case.
							planInfo = new HashMap<String, Object>();
							planInfo.put("unitId", studyPlan.get("unitId"));
							planInfo.put("planId", studyPlan.get("id"));
							planInfo.put("lessonId", studyPlan.get("lessonId"));

							// Rendering waits until the review resources are checked and, if
							// needed, downloaded.
							downloadReviewTasks(planId);
						}
					} else {
						loadDataLayout.setStatus(LoadDataLayout.EMPTY);
					}
				} else {
					ToastUtils.showShortToast(context, rlt.getMsg());
					loadDataLayout.setStatus(LoadDataLayout.ERROR);
				}
			}
		});
	}

	// 请求复习资源
	private void downloadReviewTasks(String planId) {
		// Asks the server for review download tasks for the plan. If there are none, it renders at
		// once; otherwise it binds the download service, whose finish callback renders the plan. A
		// blank planId skips the request, and nothing is rendered.
		if (!TextUtils2.isBlank(planId)) {
			// This request is tagged with the context rather than the fragment, so cancelling by
			// the fragment tag does not cancel it.
			com.lzy.okgo.request.PostRequest request = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyPhraseOther/review")).tag(context);
			request.cacheMode(CacheMode.NO_CACHE);
			request.params("planId", planId);
			
			request.execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
				
				@Override
				public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
					// On failure only a toast appears. renderPlanData is not called, so the tiles
					// keep whatever state they had before.
					ToastUtils.showShortToast(context, "资源请求失败，请重试");
				} 
				
				@Override
				public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
					Resp<Map<String, Object>> rlt = response.body();
	
					if ("0".equals(rlt.getCode())) {
						Map<String, Object> dateMap = rlt.getData();
						if (dateMap != null && dateMap.size() > 0) {
							// A non-empty taskList means resources must be fetched first. The
							// service receives planInfo, the task list and type 3.
							ArrayList<Map<String, Object>> data = (ArrayList<Map<String, Object>>) dateMap.get("taskList");
							if (data != null && data.size() > 0) {
								// 创建一个Intent
								Intent mIntent = new Intent(activity, MkfileDownLoad.class);
								// 准备需要通过Intent传递的数据
								mIntent.putExtra("dateMap", (Serializable) planInfo);
								mIntent.putExtra("data", data);
								mIntent.putExtra("type", 3);
								// 绑定一个服务
								serviceBound = activity.bindService(mIntent, downloadConnection, Context.BIND_AUTO_CREATE);
							} else {
								// Nothing to download, so the stored index reply is rendered
								// immediately.
								renderPlanData(courseData);
							}
						} else {
							// An empty data map or a non-zero code ends with a toast and no
							// rendering.
							ToastUtils.showShortToast(context, rlt.getMsg());
						}
					} else {
						ToastUtils.showShortToast(context, rlt.getMsg());
					}
				} 
			
			});
		}
	}

	/**
	 * Connection for the review download; rendering of the plan waits until the service calls
	 * onFinish.
	 */
	private ServiceConnection downloadConnection = new ServiceConnection() {

		// Receives the service through its binder and starts the download. The callback creates
		// the progress dialog on start, updates it on progress, and on finish dismisses it,
		// unbinds and renders.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// 得到Service中返回的Binder，进而得到Service
			MkfileDownLoad downLoadService = ((MkfileDownLoad.DownloadBinder) service).getService();

			downLoadService.start(new MkfileDownLoad.DownloadCallback() {
				// Created in onStart. onProgress and onFinish use this instance.
				StudyMkFileDownDialog dialog = null;

				@Override
				public void onStart() {
					dialog = new StudyMkFileDownDialog(context, R.style.Dialog);
					dialog.showDialog();
					// The dialog is a square two thirds of the screen width. Division comes first,
					// so a width of 1000 gives 333 * 2 = 666.
					int axis = StatusBarUtil.getScreenWidth(activity) / 3 * 2;
					dialog.setSize(axis,axis);
				}

				@Override
				public void onProgress(int progress, String message) {
					// Logs the progress percentage and message, then shows both in the dialog.
					Log.d("下载日志", progress + "%   " + message);
					dialog.setProgress(progress);
					dialog.setFileName(message);
				}

				@Override
				public void onFinish(int type, List<Map<String, Object>> data, Map<String, Object> dateMap) {
					// The dialog is closed before unbinding, and the plan is rendered last, from
					// courseData.
					dialog.dismiss();
					
					//手动解绑服务
					if (serviceBound){
						activity.unbindService(StudyPhrasePlanFragment.this.downloadConnection);
						serviceBound = false;
					}
					
					Logger.d("下载完成，解除服务");
					// 渲染学习计划
					renderPlanData(courseData);
				}

			});
		}

		// A disconnect is not handled. Unbinding is done only from onFinish.
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};

	/**
	 * Reads studyPlan from the stored reply. It locks every tile, fills all counts, and then
	 * unlocks tiles by stage. Mode 2 uses the sync variants, which unlock listening and
	 * translation together.
	 */
	private void renderPlanData(Map<String, Object> dateMap) {
		Map<String, Object> studyPlan = (Map<String, Object>) dateMap.get("studyPlan");
		//初始化
		lockAllItems();
		//数据数字回显
		fillPlanStats(studyPlan);
		// A studySyncMode of 2 selects the sync path. Any other value uses the step-by-step listen
		// and translate rules.
		int studySyncMode = (int) ((Double) studyPlan.get("studySyncMode")).doubleValue();
		// 渲染测试优先
		updateBeforeExamState(studyPlan);
		updateAfterExamState(studyPlan);
		updateMemoryState(studyPlan);
		
		if (2 == studySyncMode) {
			updateTranslateSyncState(studyPlan);
			updateListenSyncState(studyPlan);
		} else {
			updateListenState(studyPlan);
			updateTranslateState(studyPlan);
		}
		// 课前准备、线下、笔试、复习
		updatePrepareAndOtherState(studyPlan);
	}

	/**
	 * Writes every count and score into its label. Counts are Doubles truncated to ints. The wrong
	 * count is phraseSum minus graspSum, so 20 and 14 show 6. Only text changes here; visibility
	 * is left to the update methods.
	 */
	private void fillPlanStats(Map<String, Object> studyPlan) {
		beforeScore.setText("" + studyPlan.get("beforeScoreStr"));
		afterNum.setText("(" + (int) ((Double) studyPlan.get("afterExamSum")).doubleValue() + ")");
		afterScore.setText("" + studyPlan.get("afterScoreStr"));
		memoryNum.setText("(" + (int) ((Double) studyPlan.get("memorySum")).doubleValue() + ")");
		graspSum.setText("前测正确：" + (int) ((Double) studyPlan.get("graspSum")).doubleValue());
		phraseSumGraspSum.setText("前测错误：" + ((int) ((Double) studyPlan.get("phraseSum")).doubleValue() 
				- (int) ((Double) studyPlan.get("graspSum")).doubleValue()));
		memoryStudyNum.setText("速记数量：" + ((int) ((Double) studyPlan.get("memoryStudyNum")).doubleValue()));
		// Scores and durations are concatenated through their string form with no int conversion,
		// unlike the counts, so a Double score keeps its decimal part in the label.
		memoryScore.setText(studyPlan.get("memoryScore") + "%");
		memoryDuration.setText("" + studyPlan.get("memoryDurationMMSS"));
		listenSum.setText("(" + (int) ((Double) studyPlan.get("listenSum")).doubleValue() + ")");
		listenStudyNum.setText("听写数量：" + (int) ((Double) studyPlan.get("listenStudyNum")).doubleValue());
		listenScore.setText(studyPlan.get("listenScore") + "%");
		listenDuration.setText("" + studyPlan.get("listenDurationMMSS"));
		translateSum.setText("(" + (int) ((Double) studyPlan.get("translateSum")).doubleValue() + ")");
		translateStudyNum.setText("翻译数量：" + (int) ((Double) studyPlan.get("translateStudyNum")).doubleValue());
		translateScore.setText(studyPlan.get("translateScore") + "%");
		translateDuration.setText("" + studyPlan.get("translateDurationMMSS"));
		prepareSum.setText("(" + (int) ((Double) studyPlan.get("prepareSum")).doubleValue() + ")");
		offlineSum.setText("(" + (int) ((Double) studyPlan.get("offlineSum")).doubleValue() + ")");
		writeSum.setText("(" + (int) ((Double) studyPlan.get("writeSum")).doubleValue() + ")");
	}
	
	/**
	 * The before-exam tile is always green. If an exam id exists, its score shows and a tap opens
	 * the result screen. If there is none and studyStatus is 0, a tap starts the exam. Otherwise
	 * the tile is green with its icon hidden and no tap action.
	 */
	private void updateBeforeExamState(Map<String, Object> studyPlan) {
		int beforeExamId = (int) ((Double) studyPlan.get("beforeExamId")).doubleValue();
		beforeBg.setBackgroundResource(R.mipmap.btn_green_bg);
		beforeIcon.setText(R.string.circular_right);
		beforeIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
		
		if (beforeExamId > 0) {
			beforeScore.setVisibility(View.VISIBLE);
			beforeScoreMsg.setVisibility(View.VISIBLE);

			beforeBg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The refund check runs before the expiry check, so a refunded course shows
					// the refund message even if it is also expired.
					if (courseStatus < 0) {
						new AlertDialog.Builder(context)
								.setTitle("提示：").setMessage("您的课程已退款，暂无法学习！")
								.setPositiveButton("确定", null).show();
						return;
					} 
					
					if (isExpired == 1) {
						new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
						return;
					}
					Intent intent = new Intent(context, StudyExamResultActivity.class);
					// Adds the exam id to the shared planInfo map before it is passed on. The key
					// stays there for later intents that carry planInfo.
					planInfo.put("examId", studyPlan.get("beforeExamId"));
					intent.putExtra("dataMap", (Serializable) planInfo);
					intent.putExtra("study_type", 1);
					intent.putExtra("pager_type", 0); // 前测
					startActivity(intent);
				}
			});
		} else if ((int) ((Double) studyPlan.get("studyStatus")).doubleValue() == 0) {
			beforeIcon.setText(R.string.circular_going); // 正在圆形加载进度图标
			beforeIcon.setTextColor(ContextCompat.getColor(context, R.color.yellow_light));
			beforeBg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (courseStatus < 0) {
						new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
						return;
					}
					if (isExpired == 1) {
						new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
						return;
					}
					startStudyStage(EXAM_BEFORE, studyPlan);
				}
			});
		} else {
			beforeIcon.setText(R.string.circular_going); // 正在圆形加载进度图标
			beforeIcon.setTextColor(ContextCompat.getColor(context, R.color.yellow_light));
			beforeIcon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The memory stage is active at studyStatus 1 or 2 and finished above 2. When finished, the
	 * tick icon shows only if some memory time was recorded, and a tap shows the no-task tip.
	 * Without a before-exam id, stats appear only once status is above 2, and no tap action is
	 * added.
	 */
	private void updateMemoryState(Map<String, Object> studyPlan) {
		if ((int) ((Double) studyPlan.get("beforeExamId")).doubleValue() > 0) {
			memoryIcon.setVisibility(View.VISIBLE);
			memoryNum.setVisibility(View.VISIBLE);
			graspSum.setVisibility(View.VISIBLE);
			phraseSumGraspSum.setVisibility(View.VISIBLE);
			memoryStudyNum.setVisibility(View.VISIBLE);
			memoryScore.setVisibility(View.VISIBLE);
			memoryDuration.setVisibility(View.VISIBLE);

			int studyStatus = (int) ((Double) studyPlan.get("studyStatus")).doubleValue();
			if (studyStatus == 1 || studyStatus == 2) {
				memoryBg.setBackgroundResource(R.mipmap.btn_yellow_bg);
				memoryIcon.setTextColor(ContextCompat.getColor(context, R.color.yellow_light));
				memoryIcon.setText(R.string.circular_going); // 正在圆形加载进度图标

				memoryScore.setTextColor(ContextCompat.getColor(context, R.color.yellow));
				memoryDuration.setTextColor(ContextCompat.getColor(context, R.color.yellow));
				memoryBg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (courseStatus < 0) {
							new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
							return;
						}
						if (isExpired == 1) {
							new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
							return;
						}
						startStudyStage(MEMORY, studyPlan);
					}
				});
			} else if (studyStatus > 2) { // 已完成
				if ((int) ((Double) studyPlan.get("memoryDuration")).doubleValue() > 0) {
					memoryIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
					memoryIcon.setText(R.string.circular_right);
					memoryIcon.setVisibility(View.VISIBLE);
				} else {
					memoryIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
					memoryIcon.setText(R.string.circular_right);
					memoryIcon.setVisibility(View.GONE);
				}
				memoryBg.setBackgroundResource(R.mipmap.btn_yellow_bg);
				memoryScore.setTextColor(ContextCompat.getColor(context, R.color.yellow));
				memoryDuration.setTextColor(ContextCompat.getColor(context, R.color.yellow));
				memoryBg.setOnClickListener(v -> showNoTaskTip(v));
			} else {
				memoryIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
				memoryIcon.setText(R.string.circular_right);
				memoryIcon.setVisibility(View.GONE);
			}
		} else {
			if ((int) ((Double) studyPlan.get("studyStatus")).doubleValue() > 2) {
				memoryNum.setVisibility(View.VISIBLE);
				graspSum.setVisibility(View.VISIBLE);
				phraseSumGraspSum.setVisibility(View.VISIBLE);
				memoryStudyNum.setVisibility(View.VISIBLE);
				memoryScore.setVisibility(View.VISIBLE);
				memoryDuration.setVisibility(View.VISIBLE);
				memoryBg.setBackgroundResource(R.mipmap.btn_yellow_bg);
				memoryIcon.setTextColor(ContextCompat.getColor(context, R.color.yellow_light));
				memoryIcon.setText(R.string.circular_going); // 正在圆形加载进度图标
				memoryIcon.setVisibility(View.GONE);
				memoryScore.setTextColor(ContextCompat.getColor(context, R.color.yellow));
				memoryDuration.setTextColor(ContextCompat.getColor(context, R.color.yellow));
			}
		}
	}
	
	/**
	 * Non-sync listening is active only at studyStatus 3 and finished above 3. A finished tile
	 * shows the tick only when listenDuration is positive, and it gets no tap action.
	 */
	private void updateListenState(Map<String, Object> studyPlan) {
		if ((int) ((Double) studyPlan.get("beforeExamId")).doubleValue() > 0) {
			listenIcon.setVisibility(View.VISIBLE);
			listenSum.setVisibility(View.VISIBLE);
			listenScore.setVisibility(View.VISIBLE);
			listenStudyNum.setVisibility(View.VISIBLE);
			listenDuration.setVisibility(View.VISIBLE);

			int studyStatus = (int) ((Double) studyPlan.get("studyStatus")).doubleValue();
			if (studyStatus == 3) { // 正在学习
				listenBg.setBackgroundResource(R.mipmap.btn_blue_bg);
				listenIcon.setTextColor(ContextCompat.getColor(context, R.color.yellow_light));
				listenIcon.setText(R.string.circular_going); // 正在圆形加载进度图标

				listenScore.setTextColor(ContextCompat.getColor(context, R.color.blue));
				listenDuration.setTextColor(ContextCompat.getColor(context, R.color.blue));
				listenBg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (courseStatus < 0) {
							new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
							return;
						}
						if (isExpired == 1) {
							new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
							return;
						}
						startStudyStage(LISTEN, studyPlan);
					}
				});
			} else if (studyStatus > 3) { // 已完成
				if ((int) ((Double) studyPlan.get("listenDuration")).doubleValue() > 0) {
					listenIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
					listenIcon.setText(R.string.circular_right);
					listenIcon.setVisibility(View.VISIBLE);
				} else {
					listenIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
					listenIcon.setText(R.string.circular_right);
					listenIcon.setVisibility(View.GONE);
				}
				listenBg.setBackgroundResource(R.mipmap.btn_blue_bg);
				listenScore.setTextColor(ContextCompat.getColor(context, R.color.blue));
				listenDuration.setTextColor(ContextCompat.getColor(context, R.color.blue));
			} else {
				listenIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
				listenIcon.setText(R.string.circular_right);
				listenIcon.setVisibility(View.GONE);
			}
		} else {
			// Without a before-exam id, a finished listening stage shows its stats in blue but
			// cannot be tapped.
			if ((int) ((Double) studyPlan.get("studyStatus")).doubleValue() > 3) {
				listenSum.setVisibility(View.VISIBLE);
				listenScore.setVisibility(View.VISIBLE);
				listenStudyNum.setVisibility(View.VISIBLE);
				listenDuration.setVisibility(View.VISIBLE);
				listenBg.setBackgroundResource(R.mipmap.btn_blue_bg);
				listenIcon.setTextColor(ContextCompat.getColor(context, R.color.yellow_light));
				listenIcon.setText(R.string.circular_going); // 正在圆形加载进度图标
				listenIcon.setVisibility(View.GONE);
				listenScore.setTextColor(ContextCompat.getColor(context, R.color.blue));
				listenDuration.setTextColor(ContextCompat.getColor(context, R.color.blue));
			}
		}
	}
	
	/**
	 * Non-sync translation is active only at studyStatus 4 and finished above 4. As with
	 * listening, a finished tile shows the tick only when translateDuration is positive, and it
	 * gets no tap action.
	 */
	private void updateTranslateState(Map<String, Object> studyPlan) {
		if ((int) ((Double) studyPlan.get("beforeExamId")).doubleValue() > 0) {
			translateIcon.setVisibility(View.VISIBLE);
			translateSum.setVisibility(View.VISIBLE);
			translateScore.setVisibility(View.VISIBLE);
			translateDuration.setVisibility(View.VISIBLE);
			translateStudyNum.setVisibility(View.VISIBLE);

			int studyStatus = (int) ((Double) studyPlan.get("studyStatus")).doubleValue();
			if (studyStatus == 4) {// 正在学习
				translateBg.setBackgroundResource(R.mipmap.btn_red_bg);
				translateIcon.setTextColor(ContextCompat.getColor(context, R.color.yellow_light));
				translateIcon.setText(R.string.circular_going); // 正在圆形加载进度图标

				translateScore.setTextColor(ContextCompat.getColor(context, R.color.red));
				translateDuration.setTextColor(ContextCompat.getColor(context, R.color.red));
				translateBg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (courseStatus < 0) {
							new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
							return;
						}
						if (isExpired == 1) {
							new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
							return;
						}
						startStudyStage(TRANSLATE, studyPlan);
					}
				});
			} else if (studyStatus > 4) { // 已完成
				if ((int) ((Double) studyPlan.get("translateDuration")).doubleValue() > 0) {
					translateIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
					translateIcon.setText(R.string.circular_right);
					translateIcon.setVisibility(View.VISIBLE);
				} else {
					translateIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
					translateIcon.setText(R.string.circular_right);
					translateIcon.setVisibility(View.GONE);
				}
				translateBg.setBackgroundResource(R.mipmap.btn_red_bg);
				translateScore.setTextColor(ContextCompat.getColor(context, R.color.red));
				translateDuration.setTextColor(ContextCompat.getColor(context, R.color.red));
			} else {
				translateIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
				translateIcon.setText(R.string.circular_right);
				translateIcon.setVisibility(View.GONE);
			}
		} else {
			if ((int) ((Double) studyPlan.get("studyStatus")).doubleValue() > 4) {
				translateSum.setVisibility(View.VISIBLE);
				translateScore.setVisibility(View.VISIBLE);
				translateDuration.setVisibility(View.VISIBLE);
				translateStudyNum.setVisibility(View.VISIBLE);
				translateBg.setBackgroundResource(R.mipmap.btn_red_bg);
				translateIcon.setTextColor(ContextCompat.getColor(context, R.color.yellow_light));
				translateIcon.setText(R.string.circular_going); // 正在圆形加载进度图标
				translateIcon.setVisibility(View.GONE);
				translateScore.setTextColor(ContextCompat.getColor(context, R.color.red));
				translateDuration.setTextColor(ContextCompat.getColor(context, R.color.red));
			}
		}
	}
	
	/**
	 * Sync-mode translation does not look at beforeExamId. Status 3 to 5 makes it tappable with
	 * its state text, above 5 shows it finished with a tick, and 2 or below leaves it locked.
	 */
	private void updateTranslateSyncState(Map<String, Object> studyPlan) {
		// 翻译
		int studyStatus = (int) ((Double) studyPlan.get("studyStatus")).doubleValue();
		// For example, status 4 takes the tappable branch and status 6 takes the finished branch.
		if (studyStatus > 2) {
			if (studyStatus <= 5) {
				translateTxtState.setVisibility(View.VISIBLE);
				translateSum.setVisibility(View.VISIBLE);
				translateScore.setVisibility(View.VISIBLE);
				translateDuration.setVisibility(View.VISIBLE);
				translateStudyNum.setVisibility(View.VISIBLE);
				translateBg.setBackgroundResource(R.mipmap.btn_red_bg);
				translateScore.setTextColor(ContextCompat.getColor(context, R.color.red));
				translateDuration.setTextColor(ContextCompat.getColor(context, R.color.red));
				translateBg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (courseStatus < 0) {
							new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
							return;
						}
						if (isExpired == 1) {
							new AlertDialog.Builder(context)
									.setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
									.setPositiveButton("确定", null).show();
							return;
						}
						startStudyStage(TRANSLATE, studyPlan);
					}
				});
			} else {
				translateSum.setVisibility(View.VISIBLE);
				translateScore.setVisibility(View.VISIBLE);
				translateDuration.setVisibility(View.VISIBLE);
				translateStudyNum.setVisibility(View.VISIBLE);
				translateBg.setBackgroundResource(R.mipmap.btn_red_bg);
				translateIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
				translateIcon.setText(R.string.circular_right);
				translateIcon.setVisibility(View.VISIBLE);
				translateScore.setTextColor(ContextCompat.getColor(context, R.color.red));
				translateDuration.setTextColor(ContextCompat.getColor(context, R.color.red));
			}
		}
	}

	/**
	 * Sync-mode listening uses the same 3 to 5 and above 5 ranges as sync translation, so in mode
	 * 2 both tiles open and close together.
	 */
	private void updateListenSyncState(Map<String, Object> studyPlan) {
		// 听写
		int studyStatus = (int) ((Double) studyPlan.get("studyStatus")).doubleValue();
		if (studyStatus > 2) {
			if (studyStatus <= 5) {
				listenTxtState.setVisibility(View.VISIBLE);
				listenSum.setVisibility(View.VISIBLE);
				listenScore.setVisibility(View.VISIBLE);
				listenStudyNum.setVisibility(View.VISIBLE);
				listenDuration.setVisibility(View.VISIBLE);
				listenBg.setBackgroundResource(R.mipmap.btn_blue_bg);
				listenScore.setTextColor(ContextCompat.getColor(context, R.color.blue));
				listenDuration.setTextColor(ContextCompat.getColor(context, R.color.blue));
				listenBg.setOnClickListener(v -> onListenClick(studyPlan,v));
			} else {
				listenSum.setVisibility(View.VISIBLE);
				listenScore.setVisibility(View.VISIBLE);
				listenStudyNum.setVisibility(View.VISIBLE);
				listenDuration.setVisibility(View.VISIBLE);
				listenBg.setBackgroundResource(R.mipmap.btn_blue_bg);
				listenIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
				listenIcon.setText(R.string.circular_right);
				listenIcon.setVisibility(View.VISIBLE);
				listenScore.setTextColor(ContextCompat.getColor(context, R.color.blue));
				listenDuration.setTextColor(ContextCompat.getColor(context, R.color.blue));
			}
		}
	}
	
	/**
	 * Same refund and expiry checks as the other tiles, then starts the listening stage. The sync
	 * listening tile uses it through a lambda.
	 */
	private void onListenClick(Map<String, Object> studyPlan,View v) {
		if (courseStatus < 0) {
			new AlertDialog.Builder(context)
					.setTitle("提示：").setMessage("您的课程已退款，暂无法学习！")
					.setPositiveButton("确定", null).show();
			return;
		}
		if (isExpired == 1) {
			new AlertDialog.Builder(context)
					.setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
					.setPositiveButton("确定", null).show();
			return;
		}
		startStudyStage(LISTEN, studyPlan);
	}
	
	/**
	 * Shown when a finished memory tile is tapped.
	 */
	private void showNoTaskTip(View v) {
		new AlertDialog.Builder(context).setTitle("提示：").setMessage("当前无学习任务，请进行其他任务学习！").setPositiveButton("确定", null).show();
	}
	
	/**
	 * At studyStatus 5 the after-exam tile is active: the background and title start the exam, and
	 * when a score exists, the score and its message open the report. At other statuses it turns
	 * green with the check icon when progressNew is 100, turns grey below status 5, and opens the
	 * report from the background and title once afterExamId is positive.
	 */
	private void updateAfterExamState(Map<String, Object> studyPlan) {
		if ((int) ((Double) studyPlan.get("beforeExamId")).doubleValue() > 0) {
			int studyStatus = (int) ((Double) studyPlan.get("studyStatus")).doubleValue();
			if (studyStatus == 5) {
				afterBg.setBackgroundResource(R.mipmap.btn_green_bg);
				afterNum.setVisibility(View.VISIBLE);
				afterScore.setVisibility(View.VISIBLE);
				afterScoreMsg.setVisibility(View.VISIBLE);
				afterIcon.setVisibility(View.VISIBLE);
				afterIcon.setTextColor(ContextCompat.getColor(context, R.color.yellow_light));
				afterIcon.setText(R.string.circular_going); // 正在圆形加载进度图标

				// The "未测" marker in afterScoreStr means there is no result yet. The score message
				// stays hidden, and no report link is attached to the score.
				if ("未测".equals("" + studyPlan.get("afterScoreStr"))) {
					afterScoreMsg.setVisibility(View.GONE);
				} else {
					afterScoreMsg.setVisibility(View.VISIBLE);
					afterScore.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (courseStatus < 0) {
								new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
								return;
							}
							if (isExpired == 1) {
								new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
								return;
							}
							Intent intent = new Intent(context, ReportPhraseStudyAfterActivity.class);
							HashMap<String, Object> reportMap = new HashMap<>();
							// The report expects the plan id as a Double, so "42" is sent as 42.0.
							reportMap.put("id", Double.valueOf(planId));
							intent.putExtra("reportMap", reportMap);
							StudyPhrasePlanFragment.this.context.startActivity(intent);
						}
					});
					afterScoreMsg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (courseStatus < 0) {
								new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
								return;
							}
							if (isExpired == 1) {
								new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
								return;
							}
							Intent intent = new Intent(context, ReportPhraseStudyAfterActivity.class);
							HashMap<String, Object> reportMap = new HashMap<>();
							reportMap.put("id", Double.valueOf(planId));
							intent.putExtra("reportMap", reportMap);
							StudyPhrasePlanFragment.this.context.startActivity(intent);
						}
					});
				}

				afterBg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (courseStatus < 0) {
							new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
							return;
						}
						if (isExpired == 1) {
							new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
							return;
						}
						startStudyStage(EXAM_AFTER, studyPlan);
					}
				});
				afterTitle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (courseStatus < 0) {
							new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
							return;
						}
						if (isExpired == 1) {
							new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
							return;
						}
						startStudyStage(EXAM_AFTER, studyPlan);
					}
				});
			} else {
				// A progress of exactly 100 marks the whole plan complete. The tile then turns
				// green with the check icon even though status is not 5.
				if ((int) ((Double) studyPlan.get("progressNew")).doubleValue() == 100) {
					afterBg.setBackgroundResource(R.mipmap.btn_green_bg);
					afterNum.setVisibility(View.VISIBLE);
					afterScore.setVisibility(View.VISIBLE);
					afterScoreMsg.setVisibility(View.VISIBLE);
					afterIcon.setVisibility(View.VISIBLE);
					afterIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
					afterIcon.setText(R.string.right_bg);
				} else {
					// At status above 5 with progress below 100, neither branch runs, so the tile
					// keeps the grey, locked look set by lockAllItems.
					if (studyStatus < 5) {
						afterBg.setBackgroundResource(R.mipmap.btn_gray_bg);
						afterIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
						afterIcon.setText(R.string.right_bg);
						afterIcon.setVisibility(View.GONE);
						if ((int) ((Double) studyPlan.get("afterExamId")).doubleValue() > 0) {
							afterNum.setVisibility(View.VISIBLE);
							afterScore.setVisibility(View.VISIBLE);
							afterScoreMsg.setVisibility(View.VISIBLE);
						}
					}
				}

				// Once an after-exam exists, the background and title open the report. At status 5
				// this block is not reached, so there they keep starting the exam.
				if ((int) ((Double) studyPlan.get("afterExamId")).doubleValue() > 0) {
					afterBg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (courseStatus < 0) {
								new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
								return;
							}
							if (isExpired == 1) {
								new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
								return;
							}
							Intent intent = new Intent(context, ReportPhraseStudyAfterActivity.class);
							HashMap<String, Object> reportMap = new HashMap<>();
							reportMap.put("id", Double.valueOf(planId));
							intent.putExtra("reportMap", reportMap);
							StudyPhrasePlanFragment.this.context.startActivity(intent);
						}
					});
					afterTitle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (courseStatus < 0) {
								new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
								return;
							}
							if (isExpired == 1) {
								new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
								return;
							}
							Intent intent = new Intent(context, ReportPhraseStudyAfterActivity.class);
							HashMap<String, Object> reportMap = new HashMap<>();
							reportMap.put("id", Double.valueOf(planId));
							intent.putExtra("reportMap", reportMap);
							StudyPhrasePlanFragment.this.context.startActivity(intent);
						}
					});
				}
			}
		} else {
			// Without a before-exam id, a status above 5 shows the after-exam stats in green but
			// adds no tap action.
			if ((int) ((Double) studyPlan.get("studyStatus")).doubleValue() > 5) {
				afterBg.setBackgroundResource(R.mipmap.btn_green_bg);
				afterNum.setVisibility(View.VISIBLE);
				afterScore.setVisibility(View.VISIBLE);
				afterScoreMsg.setVisibility(View.VISIBLE);
				afterIcon.setVisibility(View.VISIBLE);
				afterIcon.setTextColor(ContextCompat.getColor(context, R.color.yellow_light));
				afterIcon.setText(R.string.circular_going); // 正在圆形加载进度图标
				afterIcon.setVisibility(View.GONE);
				if ("未测".equals("" + studyPlan.get("afterScoreStr"))) {
					afterScoreMsg.setVisibility(View.GONE);
				} else {
					afterScoreMsg.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Preparation, offline, review and writing open together once a before-exam id exists,
	 * whatever studyStatus is. Without one they stay locked from lockAllItems.
	 */
	private void updatePrepareAndOtherState(Map<String, Object> studyPlan) {
		if ((int) ((Double) studyPlan.get("beforeExamId")).doubleValue() > 0) {
			prepareBg.setBackgroundResource(R.mipmap.btn_green_bg);
			prepareIcon.setVisibility(View.GONE);
			prepareSum.setVisibility(View.VISIBLE);
			prepareBg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (courseStatus < 0) {
						new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
						return;
					}
					if (isExpired == 1) {
						new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
						return;
					}
					startStudyStage(PREPARE, studyPlan);
				}
			});

			offlineBg.setBackgroundResource(R.mipmap.btn_green_bg);
			offlineIcon.setVisibility(View.GONE);
			offlineSum.setVisibility(View.VISIBLE);
			offlineBg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (courseStatus < 0) {
						new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
						return;
					}
					if (isExpired == 1) {
						new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
						return;
					}
					startStudyStage(OFFLINE, studyPlan);
				}
			});
			
			reviewBg.setBackgroundResource(R.mipmap.btn_green_bg);
			reviewIcon.setVisibility(View.GONE);
			reviewBg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (courseStatus < 0) {
						new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
						return;
					}
					if (isExpired == 1) {
						new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
						return;
					}
					startStudyStage(REVIEW, studyPlan);
				}
			});

			writeBg.setBackgroundResource(R.mipmap.btn_green_bg);
			writeIcon.setVisibility(View.GONE);
			writeSum.setVisibility(View.VISIBLE);
			writeBg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (courseStatus < 0) {
						new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
						return;
					}
					if (isExpired == 1) {
						new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
						return;
					}
					startStudyStage(WRITE, studyPlan);
				}
			});
		}
	}

	/**
	 * Shows a blocking notice with no outside-tap or back cancel; only its close button dismisses
	 * it. The loading that triggered it goes on underneath.
	 */
	private void showAllLearnedDialog() {

		android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).create();
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		dialog.show();
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		// The size, gravity and content view are applied after show(), when the dialog window is
		// set up. The custom layout then replaces the default AlertDialog content.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.study_word_plan_isalllearned_dialog_v4);

		TextView dialogMsg = (TextView) window.findViewById(R.id.dialogMsg);
		// The member's name from the session starts the message, and Html.fromHtml renders the two
		// orange font spans in the text.
		dialogMsg.setText(Html.fromHtml(app.session.getMemberInfo().getSname()
				+ " 同学您好！系统监测到：您本课短语正在其他课程中学习，为降低您的学习负担，本课未给您安排重复的任务，请<font color=\"#f9922d\">学习下一课</font>或<font color=\"#f9922d\">复习已学过的短语</font>"));

		Button toClose = (Button) window.findViewById(R.id.toClose);
		toClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Asks the stage's count endpoint how many tasks remain for planId. If the count is 0, it
	 * reloads the plan and, for memory, listening or translation, explains that the stage is
	 * finished. Otherwise it opens the stage's activity. Callers are expected to have done the
	 * refund and expiry checks already.
	 */
	public void startStudyStage(int examType, Map<String, Object> studyPlan) {

		String subUrl = "";

		// All exam-style and extra stages share one count endpoint. The other three each have
		// their own.
		if (examType == EXAM_BEFORE || examType == EXAM_AFTER || examType == 6 || examType == WRITE || examType == OFFLINE  || examType == REVIEW) {
			subUrl = "studyPhrase/findTaskSum";
		} else if (examType == MEMORY) {
			subUrl = "studyPhrase/findMemorySum";
		} else if (examType == LISTEN) {
			subUrl = "studyPhrase/findListenSum";
		} else if (examType == TRANSLATE) {
			subUrl = "studyPhrase/findTranslateSum";
		}

		com.lzy.okgo.request.PostRequest request = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl(subUrl)).tag(this);
		request.params("planId", planId);
		request.cacheMode(CacheMode.NO_CACHE);
		
		request.execute(new DialogCallback<Resp<Integer>>(context) {
			
			@Override
			public void onError(com.lzy.okgo.model.Response<Resp<Integer>> response) {
				// A null layout means a failure here does not change the page's load state.
				handleRequestError(null, response);
			}
			
			@Override
			public void onSuccess(com.lzy.okgo.model.Response<Resp<Integer>> response) {
				Resp<Integer> rlt = response.body();

				if ("0".equals(rlt.getCode())) {
					// Zero remaining tasks reloads first, so the tiles move on to the server's
					// next stage while the notice is shown. Exams and the extra stages reload
					// without a notice.
					if (rlt.getData() == 0) {
						loadStudyPlan();

						android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
						builder.setTitle("提示：");
						builder.setCancelable(false);
						builder.setPositiveButton("知道了", null);

						if (examType == MEMORY) {
							builder.setMessage("您的智能速记已学完，请继续下一关的学习！");
							builder.show();
						} else if (examType == LISTEN) {
							builder.setMessage("您的智能听写已学完，请继续下一关的学习！");
							builder.show();
						} else if (examType == TRANSLATE) {
							builder.setMessage("您的智能翻译已学完，请继续下一关的学习！");
							builder.show();
						}

						return;
					}

					// The exam stages receive the planInfo map. The other stages receive planId,
					// lessonId and studyCourseId as strings, with the Double values truncated, so
					// 7.0 becomes "7".
					if (examType == EXAM_BEFORE) {
						Intent intent = new Intent(context, StudyPhraseExamActivity.class);
						intent.putExtra("planInfo", (Serializable) planInfo);
						intent.putExtra("pager_type", 0); // EXAM_BEFORE
						intent.putExtra("studyCourseId", "" + (int) ((Double) studyPlan.get("studyCourseId")).doubleValue());
						StudyPhrasePlanFragment.this.startActivity(intent);
					} else if (examType == EXAM_AFTER) {
						Intent intent = new Intent(context, StudyPhraseExamActivity.class);
						intent.putExtra("planInfo", (Serializable) planInfo);
						intent.putExtra("pager_type", 1); // EXAM_AFTER
						intent.putExtra("studyCourseId", "" + (int) ((Double) studyPlan.get("studyCourseId")).doubleValue());
						StudyPhrasePlanFragment.this.startActivity(intent);
					} else if (examType == MEMORY) {
						Intent intent = new Intent(context, StudyPhraseMemory.class);
						intent.putExtra("planId", planId);
						intent.putExtra("lessonId", "" + (int) ((Double) studyPlan.get("lessonId")).doubleValue());
						intent.putExtra("studyCourseId", "" + (int) ((Double) studyPlan.get("studyCourseId")).doubleValue());
						StudyPhrasePlanFragment.this.startActivity(intent);
					} else if (examType == LISTEN) {
						Intent intent = new Intent(context, StudyPhraseListen.class);
						intent.putExtra("planId", planId);
						intent.putExtra("lessonId", "" + (int) ((Double) studyPlan.get("lessonId")).doubleValue());
						intent.putExtra("studyCourseId", "" + (int) ((Double) studyPlan.get("studyCourseId")).doubleValue());
						StudyPhrasePlanFragment.this.startActivity(intent);
					} else if (examType == TRANSLATE) {
						Intent intent = new Intent(context, StudyPhraseTranslate.class);
						intent.putExtra("planId", planId);
						intent.putExtra("lessonId", "" + (int) ((Double) studyPlan.get("lessonId")).doubleValue());
						intent.putExtra("studyCourseId", "" + (int) ((Double) studyPlan.get("studyCourseId")).doubleValue());
						StudyPhrasePlanFragment.this.startActivity(intent);
					} else if (examType == WRITE) {
						Intent intent = new Intent(context, StudyPhraseWrite.class);
						intent.putExtra("planId", planId);
						intent.putExtra("lessonId", "" + (int) ((Double) studyPlan.get("lessonId")).doubleValue());
						intent.putExtra("studyCourseId", "" + (int) ((Double) studyPlan.get("studyCourseId")).doubleValue());
						StudyPhrasePlanFragment.this.startActivity(intent);
					} else if (examType == PREPARE) {
						Intent intent = new Intent(context, StudyPhrasePrepare.class);
						intent.putExtra("planId", planId);
						intent.putExtra("lessonId", "" + (int) ((Double) studyPlan.get("lessonId")).doubleValue());
						intent.putExtra("studyCourseId", "" + (int) ((Double) studyPlan.get("studyCourseId")).doubleValue());
						StudyPhrasePlanFragment.this.startActivity(intent);
					} else if (examType == OFFLINE) {
						Intent intent = new Intent(context, StudyPhraseOffline.class);
						intent.putExtra("planId", planId);
						intent.putExtra("lessonId", "" + (int) ((Double) studyPlan.get("lessonId")).doubleValue());
						intent.putExtra("studyCourseId", "" + (int) ((Double) studyPlan.get("studyCourseId")).doubleValue());
						StudyPhrasePlanFragment.this.startActivity(intent);
					} else if (examType == REVIEW) {
						Intent intent = new Intent(context, StudyPhraseQuickReview.class);
						intent.putExtra("planId", planId);
						intent.putExtra("lessonId", "" + (int) ((Double) studyPlan.get("lessonId")).doubleValue());
						StudyPhrasePlanFragment.this.startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * Returns true to the LazyLoadFragment base class.
	 */
	@Override
	public boolean isLoadingEnabled() {
		return true;
	}

	/**
	 * 接收事件
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(EventBusEvent event) {
		// Code 32 switches course. Tile and lesson state are reset only when the course really
		// changes. planId always goes back to "0", and the new course is stored in the session so
		// the next start of this fragment picks it up.
		if (event.getCode() == 32) { // 切换课程
			Map<String, Object> dateMap = (Map<String, Object>) event.getData();
			// The id arrives as a Double and is truncated before the comparison, so 12.0 matches a
			// current "12" and skips the reset.
			String sid = "" + (int) ((Double) dateMap.get("studyCourseId")).doubleValue();
			if (!sid.equals(studyCourseId)) {
				resetState();
			}
			studyCourseId = sid;
			textbookId = "" + (int) ((Double) dateMap.get("textbookId")).doubleValue();
			planId = "0";
			bookMarkText.setText("" + dateMap.get("bookName"));
			app.session.getMemberInfo().setStudyPhraseCourseId(studyCourseId);
			loadStudyPlan();
		} else if (event.getCode() == 33) { // 刷新
			loadStudyPlan();
		} else if (event.getCode() == 46) { // 根据课程和计划ID刷新
			Map<String, Object> dateMap = (Map<String, Object>) event.getData();

			studyCourseId = "" + (int) ((Double) dateMap.get("studyCourseId")).doubleValue();
			planId = "" + (int) ((Double) dateMap.get("planId")).doubleValue();
			loadStudyPlan();
		}
	}

}
