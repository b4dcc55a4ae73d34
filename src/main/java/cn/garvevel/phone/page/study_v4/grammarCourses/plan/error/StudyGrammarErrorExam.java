/*
 * Runs a timed multiple-choice grammar test: it fetches the questions for the plan passed in the
 * Intent and shows them one at a time, each with its own countdown, while the toolbar shows the
 * total time elapsed. answerList keeps the user's choice and time spent for each question, and
 * taskStatList groups right and wrong counts and time by task. Answers are stored while the user
 * goes through the questions, and only the last step sends the whole result. Once every question
 * has an answer, the score and the task statistics are posted, and the result page opens.
 */
package cn.garvevel.phone.page.study_v4.grammarCourses.plan.error;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import session.UserSession;
import com.lzy.okgo.request.PostRequest;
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
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学前测试、学后测试
 */
public class StudyGrammarErrorExam extends BaseActivity {
	
	private ImageButton backButton, lookCardButton;
	private TextView timerView, titleView;
	private LoadDataLayout loadDataLayout;
	
	private ProgressBar progressBar;
	private TextView questionNumView, questionView;
	private CardView option1Card, option2Card, option3Card, option4Card;
	private TextView option1CodeView, option1NameView, 
					 option2CodeView, option2NameView,
					 option3CodeView, option3NameView,
					 option4CodeView, option4NameView;
	private LinearLayout nextLayout;
	private TextView nextMsgView, questionCountDownView;

	/**
	 * 0 shows the pre-study title and posts to the "before" endpoint; any other value uses the
	 * post-study title and endpoint.
	 */
	private int examType = 0;
	private Map<String, Object> planMap = new HashMap<>(), grammarMap = new HashMap<>();
	/**
	 * answerList lines up with questionList by index and starts with only "id". "op" (1–4 for a
	 * chosen option, 0 when time ran out) and "len" (seconds spent) are added later. taskStatList
	 * holds one entry per distinct taskId.
	 */
	private List<Map<String, Object>> questionList = new ArrayList<>(), answerList = new ArrayList<>(), taskStatList = new ArrayList<>();
	private Map<String, Object> currentQuestion = new HashMap<>();
	/**
	 * Always one ahead of the question on screen: showQuestion increments it last, so every
	 * handler reaches the current question as questionIndex-1.
	 */
	private int questionIndex = 0;
	
	
	/**
	 * Total exam time in seconds, advanced by elapsedRunnable and sent as examDuration.
	 */
	private int elapsedSeconds = 0;
	Handler elapsedHandler = new Handler();
	/**
	 * Reposts itself each second until onDestroy removes it.
	 */
	Runnable elapsedRunnable = new Runnable() {
		@Override
		public void run() {
			elapsedSeconds += 1;
			elapsedHandler.postDelayed(elapsedRunnable, 1000);
			timerView.setText("" + DateUtils.formatDuration(elapsedSeconds));
		}
	};
	
	//倒计时相关 begin
	private int answerTimeLimit = 90;	//答题时间限制90秒
	/**
	 * Seconds left on the current question. showQuestion resets it to the limit.
	 */
	private int countDownSeconds = answerTimeLimit;
	Handler countDownHandler = new Handler();
	Runnable countDownRunnable = new Runnable() {
		@Override
		public void run() {
			// Decrements before checking, so the label shows 89 down to 0 and the timeout branch
			// runs on the tick after 0.
			countDownSeconds -= 1;
			//倒计时
			if(countDownSeconds >= 0) {
				countDownHandler.postDelayed(countDownRunnable, 1000);
				questionCountDownView.setText("("+countDownSeconds+")");
			}else {	//时间到
				//移除倒计时
				countDownHandler.removeCallbacks(countDownRunnable);
				//累计答题时间
				if(answerList.get(questionIndex-1).get("op") == null) {
					// No option was picked, so op is set to 0 to mark the question unanswered, and
					// the full limit is charged as its time.
					updateAnswer(questionIndex-1, 0, answerTimeLimit);
				}else {
					// An option was already picked, so only the time is recorded; the choice is
					// kept.
					updateAnswer(questionIndex-1, null, answerTimeLimit);
				}
				
				//自动提交，进入下一题
				if(questionIndex < questionList.size()) {
					// On timeout the next question is shown directly, without posting the answer
					// through saveAnswer. showQuestion then records the task statistics for the
					// question that timed out.
					showQuestion();
				}else {
					//记录上一道题
					updateTaskStat(currentQuestion, questionIndex-1);
					// Handles the last question: no later showQuestion call will record its task
					// statistics, so it is recorded just above.
					finishExam();
				}
			}
		}
	};
	//倒计时相关 end
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_grammar_error_exam_v4);
		
		// readIntent must run first, because initToolbar picks the title from examType and
		// loadQuestions needs planMap.
		readIntent();
		initToolbar();
		initView();
		
		loadQuestions();
	}

	private void readIntent(){
		// The plan map must hold a numeric "id", because loadQuestions and submitResult both cast
		// it.
		planMap = (Map<String, Object>)getIntent().getSerializableExtra("dateMap");
		grammarMap = (Map<String, Object>)getIntent().getSerializableExtra("dateGrammarMap");
		examType = getIntent().getIntExtra("examType", 0);

	}
	

	private void initToolbar(){
		StatusBarUtil.initFakeStatusBar(StudyGrammarErrorExam.this,findViewById(R.id.fake_status_bar));
		titleView = ((TextView)findViewById(R.id.title));
		if(examType == 0) {
			titleView.setText("学前测试");
		}else {
			titleView.setText("学后测试");
		}
		backButton = (ImageButton) findViewById(R.id.toBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmExit();
			}
		});
		
		lookCardButton = (ImageButton)findViewById(R.id.toLookCard);
		lookCardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the answer-card overlay at the current position. Picking a card only
				// closes the overlay; the question shown does not change.
				LookCardDialog lookCardDialog = new LookCardDialog(StudyGrammarErrorExam.this, 
						questionList, questionIndex, 3);
				lookCardDialog.toggle(getWindow().getDecorView());
				lookCardDialog.setOnSelectedListener(new LookCardDialog.ExamCardListener() {
					@Override
					public void onSelected(Map<String,Object> ddTestMap) {	//点击卡片关闭
						lookCardDialog.dismiss();
					}
				});
			}
		});
		

		//标题栏  
		com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
		com.jaeger.library.StatusBarUtil.setLightMode(this);

	}
	

	private void initView() {
		loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
		// A retry reloads the questions and starts the exam again through loadQuestions.
		loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
			@Override
			public void onRetry(View loadDataLayout, int status) {
				loadQuestions();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.studyProgress);
		questionNumView = (TextView) findViewById(R.id.questionCodenNum);
		questionView = (TextView) findViewById(R.id.question);

		option1Card = (CardView) findViewById(R.id.question01);
		option1CodeView = (TextView) findViewById(R.id.question01Code);
		option1NameView = (TextView) findViewById(R.id.question01Name);
		option2Card = (CardView) findViewById(R.id.question02);
		option2CodeView = (TextView) findViewById(R.id.question02Code);
		option2NameView = (TextView) findViewById(R.id.question02Name);
		option3Card = (CardView) findViewById(R.id.question03);
		option3CodeView = (TextView) findViewById(R.id.question03Code);
		option3NameView = (TextView) findViewById(R.id.question03Name);
		option4Card = (CardView) findViewById(R.id.question04);
		option4CodeView = (TextView) findViewById(R.id.question04Code);
		option4NameView = (TextView) findViewById(R.id.question04Name);

		timerView = (TextView)findViewById(R.id.countDown);
		
		nextLayout = (LinearLayout)findViewById(R.id.toNext);
		nextMsgView = (TextView)findViewById(R.id.toNextMsg);
		questionCountDownView = (TextView)findViewById(R.id.countDownQuestion);
	}


	/**
	 * Called once a non-empty question list has arrived. It starts the elapsed timer, sets the
	 * "next" action and shows the first question.
	 */
	private void startExam(){
		questionNumView.setText(questionIndex+1+"/"+questionList.size());
		
		//计时
		elapsedHandler.postDelayed(elapsedRunnable, 1000);
		//显示下一题的按钮
		nextLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastClickGuard.isFastClick()) return;	//防连点
				
				// The "next" tap is ignored until an option is chosen. It then records the time
				// used, for example 90-70 = 20 seconds, and saveAnswer moves on after the post
				// completes.
				if(answerList.get(questionIndex-1).get("op") != null) {
					//累计答题时间
					updateAnswer(questionIndex-1, null, answerTimeLimit-countDownSeconds);
					//提交答案至服务器
					saveAnswer();
				}
			}
		});
		
		//加载第一道题目
		showQuestion();

		
		//答案list
		for(int i=0; i<questionList.size(); i++) {
			// answerList is filled after showQuestion has run. This is fine, because showQuestion
			// reads only questionList, and no tap can arrive before this loop finishes on the UI
			// thread.
			Map<String, Object> map = new HashMap<>();
			// Numeric ids in the response maps arrive as Double, so they go through double before
			// int. The answer keeps a plain Integer id.
			map.put("id", (int)((double)questionList.get(i).get("id")));
			answerList.add(map);
		}
	}
	

	/**
	 * Asks the server for this plan's test questions at the user's current difficulty, and shows
	 * loading, empty or error states in loadDataLayout.
	 */
	private void loadQuestions(){
		loadDataLayout.setStatus(LoadDataLayout.LOADING);
		
		Request request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyGrammarError/findBeforeAfter"))
				.tag(this)
				.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
		//计划id
		String planId = (int)((double)planMap.get("id"))+"";
		//难度
		String difficulty = UserSession.getInstance().getDifficulty() + "";
		request.params("planId", planId);
		request.params("difficulty", difficulty);
		
		request.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(this) {
			@Override
			public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
				handleRequestError(loadDataLayout, response);
			}

			@Override
			public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
				Resp<List<Map<String, Object>>> resp = response.body();
				Logger.d(resp);
				// A response code of "0" means success. Any other code shows the server message
				// and the error state, which offers a retry.
				if("0".equals(resp.getCode())){
					List<Map<String, Object>> list = resp.getData();
					if(list != null && list.size() > 0){
						loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
						
						questionList = list;
						
						startExam();
					}else{
						loadDataLayout.setStatus(LoadDataLayout.EMPTY);
						ToastUtils.showShortToast(context, "暂无学习任务!");
					}
				}else{
					ToastUtils.showShortToast(context, resp.getMsg());
					loadDataLayout.setStatus(LoadDataLayout.ERROR);
				}
			}
		});
	}

	
	/**
	 * Back and the toolbar back button both end here. Only "确定退出" closes the screen; the other
	 * button just dismisses the dialog.
	 */
	private void confirmExit(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示："); 
		builder.setMessage("您还未完成本课的学前测试，系统将不会记录其学习进度，请继续学习！");
		builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setNegativeButton("继续学习", null);
		builder.show();
	}
	
	
	
	/**
	 * 显示题目
	 */
	private void showQuestion() {
		// Called only while questionIndex is below the list size. Callers check questionIndex <
		// size before calling it again.
		if(questionList != null) {
			// Each call first stores task statistics for the question that was on screen before,
			// then replaces currentQuestion, resets the countdown and fills in the view.
			if(questionList.size() > 0) {
				//先重置按钮颜色
				resetOptionColors();
				
				//记录上一道题
				if(currentQuestion != null && currentQuestion.size() > 0) {
					// Skipped on the first call, while currentQuestion is still the empty initial
					// map. At this point questionIndex-1 is still the index of the question being
					// left.
					updateTaskStat(currentQuestion, questionIndex-1);
				}
				
				//当前题目map
				currentQuestion = questionList.get(questionIndex);
				
				// Progress counts the question now shown. For example, the 3rd of 8 gives 3*100/8
				// = 37 by integer division.
				progressBar.setProgress((questionIndex+1)*100/questionList.size());
				//倒计时
				countDownHandler.removeCallbacks(countDownRunnable);
				// The countdown is removed and posted again, so only one countdown runs and the
				// new question starts with the full limit.
				countDownSeconds = answerTimeLimit;
				countDownHandler.postDelayed(countDownRunnable, 1000);
				
				if(questionIndex+1 < questionList.size()){	//将要到达最后一题之前
					nextMsgView.setText("下一题");
				}else {
					nextMsgView.setText("提交");
					// On the last question the "next" listener is replaced. Submitting then stores
					// the last question's statistics and calls finishExam, and does not post a
					// single answer.
					nextLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (FastClickGuard.isFastClick()) return;	//防连点
							
							if(answerList.get(questionIndex-1).get("op") != null) {
								//累计答题时间
								updateAnswer(questionIndex-1, null, answerTimeLimit-countDownSeconds);
								//记录上一道题
								updateTaskStat(currentQuestion, questionIndex-1);
								//完成测试
								finishExam();
							}
						}
					});
				}
				
				//设置题目
				questionNumView.setText(questionIndex+1+"/"+questionList.size());
				questionView.setText(""+currentQuestion.get("sname"));
				
				// The option text is shown only when it isn't blank; otherwise its card is hidden
				// and keeps its old click listener.
				String option1 = ""+currentQuestion.get("option1");
				if(!TextUtils2.isBlank(option1)) {
					option1Card.setVisibility(View.VISIBLE);
					option1NameView.setText(option1);
					// Tapping a card recolours only that card and records its 1-based number as
					// the answer. A later tap overwrites the earlier choice.
					option1Card.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//重置其它按钮的颜色
							resetOptionColors();

							option1Card.setCardBackgroundColor(getResources().getColor(R.color.green));
							option1CodeView.setTextColor(getResources().getColor(R.color.white));
							option1NameView.setTextColor(getResources().getColor(R.color.white));

							updateAnswer(questionIndex-1, 1, null);
						}
					});
				}else {
					option1Card.setVisibility(View.GONE);
				}
				
				String option2 = ""+currentQuestion.get("option2");
				if(!TextUtils2.isBlank(option2)) {
					option2Card.setVisibility(View.VISIBLE);
					option2NameView.setText(option2);
					option2Card.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//重置其它按钮的颜色
							resetOptionColors();

							option2Card.setCardBackgroundColor(getResources().getColor(R.color.green));
							option2CodeView.setTextColor(getResources().getColor(R.color.white));
							option2NameView.setTextColor(getResources().getColor(R.color.white));

							updateAnswer(questionIndex-1, 2, null);
						}
					});
				}else {
					option2Card.setVisibility(View.GONE);
				}
				
				String option3 = ""+currentQuestion.get("option3");
				if(!TextUtils2.isBlank(option3)) {
					option3Card.setVisibility(View.VISIBLE);
					option3NameView.setText(option3);
					option3Card.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//重置其它按钮的颜色
							resetOptionColors();

							option3Card.setCardBackgroundColor(getResources().getColor(R.color.green));
							option3CodeView.setTextColor(getResources().getColor(R.color.white));
							option3NameView.setTextColor(getResources().getColor(R.color.white));
							updateAnswer(questionIndex-1, 3, null);
						}
					});
				}else {
					option3Card.setVisibility(View.GONE);
				}
				
				String option4 = ""+currentQuestion.get("option4");
				if(!TextUtils2.isBlank(option4)) {
					option4Card.setVisibility(View.VISIBLE);
					option4NameView.setText(option4);
					option4Card.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//重置其它按钮的颜色
							resetOptionColors();

							option4Card.setCardBackgroundColor(getResources().getColor(R.color.green));
							option4CodeView.setTextColor(getResources().getColor(R.color.white));
							option4NameView.setTextColor(getResources().getColor(R.color.white));
							updateAnswer(questionIndex-1, 4, null);
						}
					});
				}else {
					option4Card.setVisibility(View.GONE);
				}

				//题目增加
				questionIndex += 1;
			}
		}
	}
	
	
	/**
	 * 完成考试
	 */
	private void finishExam() {
		//检查没有答题的题目，有则弹出提示框
		int unAnswerdCount = countUnanswered();
		// A question with no answer stops submission; the dialog then offers only to leave or to
		// stay.
		if(unAnswerdCount > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示："); 
			builder.setMessage("您还未完成本课的学前测试，系统将不会记录其学习进度，请继续学习！");
			builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setNegativeButton("继续学习", null);
			builder.show();
		}else {
			submitResult();
		}
	}
	
	
	/**
	 * 统计未回答的题目数量
	 */
	private int countUnanswered() {
		// Counts answers that never received an "op". A timeout stores 0, so it does not count as
		// missing here.
		int count = 0;
		for(int i=0; i<answerList.size(); i++) {
			if(answerList.get(i).get("op") == null) {
				count += 1;
			}
		}
		return count;
	}
	
	
	/**
	 * 计算得分
	 */
	private Map<String, Object> buildResult() {
		//count
		int rightCount = 0, wrongCount = 0, noAnswerCount = 0;
		//错题列表
		List<Map<String, Object>> errorList = new ArrayList<>();
		//遍历答案
		for(int i=0; i<questionList.size(); i++) {
			// Every answer must already hold "op", since it is unboxed straight to int. finishExam
			// only reaches here when countUnanswered returns 0.
			int rightOption = (int)((double)questionList.get(i).get("rightOption"));//正确答案
			Map<String, Object> answerMap = answerList.get(i);
			int userOption = (int)answerMap.get("op");//用户选择
			
			// Any match counts as right. Otherwise op 0 (timed out) counts as not done and adds
			// nothing to the error list, while a real wrong pick records the id and the chosen
			// option.
			if(userOption == rightOption) {	//正确
				rightCount += 1;
			}else {						//错误
				if(userOption == 0) {
					noAnswerCount += 1;
				}else {
					wrongCount += 1;
					Map<String, Object> errorMap = new HashMap<>();
					errorMap.put("id", answerMap.get("id"));
					errorMap.put("op", userOption);
					errorList.add(errorMap);
				}
			}
		}
		
		//百分制
		double score = (rightCount*100)/questionList.size();
		//description
		String scoreDetail = "正确："+rightCount+" " +
							 "错误："+wrongCount+" " +
							 "未做："+noAnswerCount;
		
		// The score above is integer division first, widened afterwards. For example, 7 right of 9
		// gives 700/9 = 77, then 77.0, which is sent as the string "77.0".
		Map<String, Object> result = new HashMap<>();
		result.put("score", score+"");
		result.put("scoreDetail", scoreDetail);
		result.put("examErrorList", errorList);//错题列表
		return result;
	}
	
	
	/**
	 * Restores all four cards to the neutral look before a new highlight or a new question.
	 */
	private void resetOptionColors() {
		option1Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
		option1CodeView.setTextColor(getResources().getColor(R.color.text_black));
		option1NameView.setTextColor(getResources().getColor(R.color.text_black));
		option2Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
		option2CodeView.setTextColor(getResources().getColor(R.color.text_black));
		option2NameView.setTextColor(getResources().getColor(R.color.text_black));
		option3Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
		option3CodeView.setTextColor(getResources().getColor(R.color.text_black));
		option3NameView.setTextColor(getResources().getColor(R.color.text_black));
		option4Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
		option4CodeView.setTextColor(getResources().getColor(R.color.text_black));
		option4NameView.setTextColor(getResources().getColor(R.color.text_black));
	}
	
	
	/**
	 * 更新答案记录
	 */
	private void updateAnswer(int index, Integer op, Integer len) {
		Map<String, Object> answerMap = answerList.get(index);
		// A null argument leaves that field as it is, so a choice and a time can be written in
		// separate calls.
		if(op != null) {
			answerMap.put("op", op);
		}
		if(len != null) {
			answerMap.put("len", len);
		}
		Logger.d(answerList);
	}
	
	
	/**
	 * 更新任务完成情况
	 */
	private void updateTaskStat(Map<String, Object> questionMap, int index) {
		// Finds or creates this task's running entry. Ids are stored as Integer, so the (int) cast
		// in the search loop matches.
		int taskId = (int)((double)questionMap.get("taskId"));
		Map<String, Object> taskStatMap = null;
		for(int i=0; i<taskStatList.size(); i++) {
			Map<String, Object> map = taskStatList.get(i);
			if(taskId == (int)map.get("id")) {
				taskStatMap = map;
				break;
			}
		}
		if(taskStatMap == null) {
			taskStatMap = new HashMap<>();
			taskStatMap.put("id", taskId);
			taskStatMap.put("qids", "");
			taskStatMap.put("len", 0);
			taskStatMap.put("right", 0);
			taskStatMap.put("wrong", 0);
			taskStatList.add(taskStatMap);
		}
		//本题耗时
		Map<String, Object> answerMap = answerList.get(index);
		//单题答题时间
		int len = answerMap.get("len") == null ? 0 : (int)answerMap.get("len");
		// Time adds up per task. A question without a recorded "len" adds 0.
		taskStatMap.put("len", (int)taskStatMap.get("len")+len);
		// A missing choice counts as 0, which is never a real option here, so it goes to "wrong".
		int op = answerMap.get("op")==null ? 0 : (int)answerMap.get("op");
		//正确答案
		int rightOption = (int)((double)questionMap.get("rightOption"));

		if(op == rightOption) {	//正确	
			taskStatMap.put("right", (int)taskStatMap.get("right")+1);
			String qids = ""+taskStatMap.get("qids");
			int qid = (int)((double)questionMap.get("id"));
			// Right answers add their question id to a comma-separated list: "" becomes "12", then
			// "12,15".
			qids = TextUtils2.isBlank(qids) ? (qid+"") : (qids+","+qid);
			taskStatMap.put("qids", qids);
		}else {	//错误
			taskStatMap.put("wrong", (int)taskStatMap.get("wrong")+1);
		}
		
		Logger.d(taskStatList);
	}

	/**
	 * 更新答案至服务器
	 */
	public void saveAnswer(){
		//试题id
		String questionId = (int)((double)questionList.get(questionIndex-1).get("id")) + "";
		//用户选择
		String userOption = (int)answerList.get(questionIndex-1).get("op") + "";
		//正确答案
		String rightOption = (int)((double)questionList.get(questionIndex-1).get("rightOption")) + "";
		//学习难度
		String difficulty = UserSession.getInstance().getDifficulty() + "";

		// Posts the current question's choice and its correct option. questionIndex-1 is the
		// question on screen, and its "op" must be set, which the "next" handler checks.
		PostRequest request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyGrammarDDTest/updateSelectOne"))
				.tag(this)
				.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
				.params("id", questionId)
				.params("op", userOption)
				.params("rightOption", rightOption)
				.params("difficulty", difficulty);
		// Both success and error show the next question, so a failed post does not stop the exam.
		request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
			@Override
			public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
				showQuestion();	//请求失败也进入下一题
			}
			@Override
			public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
				showQuestion();
			}
		});
	}
	
	
	/**
	 * 提交考试结果
	 */
	private void submitResult(){
		// Chooses the endpoint from examType, matching the title set in initToolbar.
		String requestUrl = "";
		if(examType == 0) {
			requestUrl = "studyGrammarError/saveExamBefore";
		}else {
			requestUrl = "studyGrammarError/saveExamAfter";
		}
		//计划id
		String studyPlanId = "" + (int)((double)planMap.get("id"));
		//测试名称
		String examTitle = "易错考点课程>"+planMap.get("bookmark");
		//题目数量
		int examSum = questionList.size();
		//得分情况
		Map<String, Object> result = buildResult();
		String score = result.get("score")+"";
		String scoreDetail = result.get("scoreDetail")+"";
		//错题列表
		String examErrorList = JsonUtil.toJson((List<Map<String, Object>>)result.get("examErrorList"));
		Logger.d(examErrorList);
		//全部答题记录
		String content = JsonUtil.toJson(answerList);
		// content sends the full answerList, including each "len" and "op".
		Logger.d(content);
		//耗用时间
		int examDuration = elapsedSeconds;
		//任务答题统计
		String checkedTaskIdList = JsonUtil.toJson(taskStatList);
		Logger.d(checkedTaskIdList);

		Request request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl(requestUrl))
				.tag(this)
				.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
		request.params("studyPlanId", studyPlanId);
		request.params("examType", examType);
		request.params("examTitle", examTitle);
		request.params("examSum", examSum);
		request.params("score", score);
		request.params("scoreDetail", scoreDetail);
		request.params("content", content);
		request.params("examDuration", examDuration);
		// The per-task statistics are sent under the "studentName" parameter.
		request.params("studentName", checkedTaskIdList);
		request.params("errorContent", examErrorList);

		request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
			@Override
			public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
				handleRequestError(null, response);
			}
			@Override
			public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
				Resp<Map<String, Object>> resp = response.body();
				// On a "0" code with data, it notifies other screens, opens the result page with
				// the returned map, and then closes this screen.
				if("0".equals(resp.getCode())){
					Map<String, Object> dataResult = resp.getData();
					if(dataResult != null){
							// examType 2 posts event 37 with a course map. Every other type posts
							// event 38 with an empty payload.
							if(examType == 2) {
								HashMap<String, Object> map = new HashMap<>();
								map.put("studyCourseId", -1d);
								map.put("bookName", "易错考点课程");
								//通知其它页面
								EventBusUtil.post(
										new EventBusEvent<>
												(37, map)
								);
							}else {
								//通知其它页面
								EventBusUtil.post(new EventBusEvent<>(38, ""));
							}
							
							//测试结束，跳转至考试结果页面
							Intent intent = new Intent(StudyGrammarErrorExam.this, StudyGrammarCoursesResult.class);
							// The returned map is passed as Serializable, so it must be a
							// serializable Map implementation, which the cast assumes.
							intent.putExtra("dataMap", (Serializable)dataResult);
							intent.putExtra("examType", examType);
							intent.putExtra("showJidou", true);
							startActivity(intent);
							finish();

					}else{
						ToastUtils.showShortToast(context, "网络请求失败！");
					}
				}else{
					ToastUtils.showShortToast(context, resp.getMsg());
				}
			}
		});
	}
	
	
	@Override
	protected void onDestroy() {
		//移除倒计时
		elapsedHandler.removeCallbacks(elapsedRunnable);
		// Removes both timer runnables, so neither keeps running or updates views after the screen
		// is gone.
		countDownHandler.removeCallbacks(countDownRunnable);
		super.onDestroy();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and sent to the exit confirmation, so the exam cannot be left without
		// it.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}

	
}
