/*
 * Runs a timed sentence-rebuilding test. It loads the sentences for the exam named in the intent's
 * plan, shows each sentence's translation with one blank per word, and lets the learner tap
 * shuffled word chips to fill the blanks in order. pagerType (2 or 3) picks the load and save
 * endpoints, the title, the event code and the follow-up screens. QuestionAdapter holds the blanks
 * and AnswerAdapter the chips; they are linked by the chip position stored as each blank's code,
 * so clearing a blank can show its chip again. Each Next or Submit compares the rebuilt text with
 * the sentence, records 1 or 0 in answerRecords, and submitExam sends every record with the
 * elapsed time, either after the last question or when the countdown expires.
 */
package cn.garvevel.phone.page.study_v4.common.exam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import cn.garvevel.phone.page.study_v4.sentence.test.card.StudySentenceTestMemory;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.flowlayout.FlowLayoutManager;
import cn.garvevel.phone.ui.flowlayout.SpaceItemDecoration;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.SpanUtils;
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

import session.UserSession;

/**
 * 句子检测页面
 * 
 */
public class StudySentenceTestActivity extends BaseActivity {
	private ImageButton backButton;
	private TextView titleView;
	private TextView countDownView;
	private ImageButton lookCardButton;
	private ProgressBar progressBar;
	private TextView questionCodeView;
	private TextView questionView;
	private RecyclerView questionRecycler;
	private AliFontIconView resetIcon;
	private RecyclerView answerRecycler;
	private Button nextButton;
	private Typeface typeface;
	private LoadDataLayout loadLayout;
	/**
	 * Plan passed in the intent; its examId, held as a Double, selects the exam to load and is
	 * sent as id on submit. When it is null, loadExam does nothing.
	 */
	private Map<String, Object> planInfo;
	/** 检测题类型：2-牢记；3-同步 */
	private int pagerType = 3;
	/**
	 * Exam payload from the server; submitExam reads bankId, examTitle and examDuration from it,
	 * and the sentence list is taken from it.
	 */
	private Map<String, Object> examData = new HashMap<>();
	/** 句子列表 */
	private List<Map<String, Object>> sentenceList = new ArrayList<>();
	/** 答案记录列表 */
	private List<Map<String, Object>> answerRecords = new ArrayList<>();
	/** 当前句子信息 */
	private Map<String, Object> currentSentence = new HashMap<>();
	/** 第n题 */
	private int currentIndex = 0;
	/**
	 * Both adapters are created lazily when the first sentence is shown, then reused for every
	 * later sentence.
	 */
	private QuestionAdapter questionAdapter;
	private AnswerAdapter answerAdapter;
	/** 剩余考试时间（秒） */
	private int remainingSeconds = 0;
	/**
	 * Created as a field during construction on the main thread, so both tasks run on the UI
	 * thread and may update views directly.
	 */
	Handler countDownHandler = new Handler();
	/**
	 * Ticks once a second after the exam data arrives. With examDuration 60, ticks 1 to 60 show 59
	 * down to 00:00, and tick 61 takes the value to -1 and runs the timeout branch, about 61
	 * seconds after start.
	 */
	Runnable countDownTask = new Runnable() {
		@Override
		public void run() {
			remainingSeconds--;
			if (remainingSeconds >= 0) {
				countDownHandler.postDelayed(this, 1000);
				countDownView.setText(DateUtils.formatDuration(remainingSeconds));
			} else {
				countDownHandler.removeCallbacks(this);
				countDownView.setText("00:00");
				// A record with no res key has never been answered, because only recordAnswer sets
				// it.
				int unSumbitNum = 0;
				for (int i = 0; i < answerRecords.size(); i++) {
					Map<String, Object> dateMap = answerRecords.get(i);
					Object res = dateMap.get("res");
					if (res == null) {
						unSumbitNum++;
					}
				}
				/** 有作答则提交，否则直接退出 */
				if (unSumbitNum < answerRecords.size()) {
					submitExam();
				} else {
					finish();
				}
			}
		}
	};
	/**
	 * Starts at 1 and grows once a second from the moment the exam data arrives; sent as
	 * actualDuration. The ticker is only removed in onDestroy, so it keeps counting while a submit
	 * is in flight.
	 */
	private int elapsedSeconds = 1;
	Handler elapsedHandler = new Handler();
	Runnable elapsedTask = new Runnable() {
		@Override
		public void run() {
			elapsedSeconds++;
			elapsedHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * Requests the exam for planInfo's examId. On success it hands the data to applyExamData,
	 * which starts the timers and shows the first sentence.
	 */
	private void loadExam() {
		if (planInfo == null) {
			return;
		}
		String api = "";
		if (pagerType == 3) {
			api = "examSentence/exam";
		} else if (pagerType == 2) {
			api = "studentLaojiExam/readSentenceExam";
		}
		// The id is held as a Double in the map; unboxing and truncating turns 12.0 into "12".
		String examId = "" + (int) (double) (Double) planInfo.get("examId");
		loadLayout.setStatus(LoadDataLayout.LOADING);
		((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl(api)).tag(this))
				.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
				.params("examId", examId).execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
					@Override
					public void onError(Response<Resp<Map<String, Object>>> response) {
						handleRequestError(loadLayout, response);
					}

					@Override
					public void onSuccess(Response<Resp<Map<String, Object>>> response) {
						Resp<Map<String, Object>> resp = response.body();
						// "0" is the success code. Any other code shows the server message and
						// puts the layout into its error state, where retry calls loadExam again.
						if ("0".equals(resp.getCode())) {
							Map<String, Object> dateMap = resp.getData();
							if (dateMap != null && dateMap.size() > 0) {
								loadLayout.setStatus(LoadDataLayout.SUCCESS);
								applyExamData(dateMap);
							} else {
								ToastUtils.showShortToast(context, "暂无学习任务!");
							}

						} else {
							ToastUtils.showShortToast(context, resp.getMsg());
							loadLayout.setStatus(LoadDataLayout.ERROR);
						}
					}
				});
	}

	/**
	 * 读取Intent参数
	 */
	private void readIntent() {
		// pager_type defaults to 3, the synchronous test, when the intent does not carry it.
		planInfo = (Map<String, Object>) getIntent().getSerializableExtra("planInfo");
		pagerType = getIntent().getIntExtra("pager_type", 3);
	}

	/**
	 * 初始化待选答案
	 * 
	 * @param sentenceGroup
	 */
	private void initAnswerList(String[] sentenceGroup) {
		// Called from refreshAnswerWords only while answerRecycler is still null, so the
		// decoration is added once.
		FlowLayoutManager layoutManager = new FlowLayoutManager();
		answerRecycler = (RecyclerView) findViewById(R.id.mRecyclerViewAnswer);
		// 设置边界
		answerRecycler.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(this, 5)));
		answerRecycler.setLayoutManager(layoutManager);
		answerAdapter = new AnswerAdapter(sentenceGroup);
		answerRecycler.setAdapter(answerAdapter);
	}

	/**
	 * 初始化题目列表
	 * 
	 * @param sentenceList
	 */
	private void initQuestionList(List<Map<String, Object>> sentenceList) {
		FlowLayoutManager layoutManager = new FlowLayoutManager();
		questionRecycler = (RecyclerView) findViewById(R.id.mRecyclerViewQuestion);
		// 设置边界
		questionRecycler.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(this, 2)));
		questionRecycler.setLayoutManager(layoutManager);
		questionAdapter = new QuestionAdapter(sentenceList);
		questionRecycler.setAdapter(questionAdapter);
	}

	/***
	 * 初始化头部工具栏
	 */
	private void initTopBar() {
		// 设置状态栏
		StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
		backButton = (ImageButton) findViewById(R.id.toBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmExit();
			}
		});
		titleView = (TextView) findViewById(R.id.title);
		if (pagerType == 3) {
			titleView.setText("同步检测");
		} else if (pagerType == 2) {
			titleView.setText("牢记测试");
		}
		lookCardButton = (ImageButton) findViewById(R.id.toLookCard);
		lookCardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By now currentIndex already points one past the displayed sentence, because
				// showCurrentSentence advances it. Choosing an item only closes the dialog.
				LookCardDialog dialog = new LookCardDialog(StudySentenceTestActivity.this, sentenceList, currentIndex, 2);
				dialog.toggle(getWindow().getDecorView());
				dialog.setOnSelectedListener(new LookCardDialog.ExamCardListener() {
					@Override
					public void onSelected(Map<String, Object> dateMap) {
						dialog.dismiss();
					}
				});
			}
		});
		// Makes the status bar white with dark icons, after the fake status bar has been set up.
		com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
		com.jaeger.library.StatusBarUtil.setLightMode(this);
	}

	/**
	 * 刷新待选答案列表
	 */
	private void refreshAnswerWords(String sname) {
		/** 分词并重排序 */
		String[] words = TextUtils2.shuffle(TextUtils2.addSynonyms(sname.trim().split(" ")));

		// The first sentence builds the adapter. Later sentences reuse it, and setSentenceGroup
		// resets every hidden flag for the new chips.
		if (answerRecycler == null) {
			initAnswerList(words);
		} else {
			answerAdapter.setSentenceGroup(words);
			answerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 刷新题目列表
	 */
	private void refreshQuestionWords(String sname) {
		/** 分词 */
		String[] words = sname.trim().split(" ");
		// Each item is a map whose flag marks it as a word blank (with an empty input), a
		// punctuation mark or a space.
		List<Map<String, Object>> sentenceList = new ArrayList<>();
		for (int i = 0; i < words.length; i++) {
			String word = words[i];
			/** 识别标点 */
			List<String> sentenceWords = TextUtils2.splitPunctuation(word);
			// The three parts are treated as leading punctuation, the word, and trailing
			// punctuation. For the token "world." this adds a word item "world" and a punctuation
			// item "."; blank outer parts add nothing. If the result does not have three parts,
			// only the space item is added for that token.
			if (sentenceWords.size() == 3) {
				if (!TextUtils2.isBlank(sentenceWords.get(0))) {
					Map<String, Object> dateMap0 = new HashMap<>();
					dateMap0.put("name", sentenceWords.get(0));
					dateMap0.put("isPunctuate", true);
					sentenceList.add(dateMap0);
				}
				Map<String, Object> dateMap1 = new HashMap<>();
				dateMap1.put("name", sentenceWords.get(1));
				dateMap1.put("input", "");
				dateMap1.put("isWord", true);
				sentenceList.add(dateMap1);
				if (!TextUtils2.isBlank(sentenceWords.get(2))) {
					Map<String, Object> dateMap1_ = new HashMap<>();
					dateMap1_.put("name", sentenceWords.get(2));
					dateMap1_.put("isPunctuate", true);
					sentenceList.add(dateMap1_);
				}
			}
			// A space item follows every token, including the last, so getInputText ends with a
			// space that the caller trims before comparing.
			Map<String, Object> dataMap2 = new HashMap<>();
			dataMap2.put("name", "");
			dataMap2.put("isSpace", true);
			sentenceList.add(dataMap2);
		}

		// answerRecycler is only set by initAnswerList, which runs after this call. So on the
		// first sentence this branch builds the question adapter, and on later sentences it swaps
		// in the new items.
		if (answerRecycler == null) {
			initQuestionList(sentenceList);
		} else {
			questionAdapter.setItems(sentenceList);
			questionAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 记录用户答案
	 * 
	 * @param index
	 * @param result
	 */
	private void recordAnswer(int index, int result, String input) {
		// index must be a valid position in answerRecords. res is 1 for correct and 0 for wrong,
		// and only wrong answers keep the learner's text.
		Map<String, Object> dateMap = answerRecords.get(index);
		dateMap.put("res", result);
		if (result == 0) {
			dateMap.put("input", input);
		}
		Logger.d(answerRecords);
	}

	/** 考试应用data数据 */
	private void applyExamData(Map<String, Object> dateMap) {
		this.examData = dateMap;
		// Duration in seconds, stored as a Double in the map and truncated to whole seconds for
		// the countdown.
		remainingSeconds = (int) (double) (Double) dateMap.get("examDuration");
		countDownHandler.postDelayed(countDownTask, 1000);
		elapsedHandler.postDelayed(elapsedTask, 1000);
		sentenceList = (ArrayList<Map<String, Object>>) dateMap.get("sentenceList");

		// Shows sentence 0 and advances currentIndex to 1. Records do not exist yet, but none are
		// written until a button is clicked.
		showCurrentSentence();
		/** 开始记录检测记录 */
		for (int i = 0; i < sentenceList.size(); i++) {
			Map<String, Object> dataMap = new HashMap<>();
			dataMap.put("sid", (int) (double) (Double) sentenceList.get(i).get("sid"));
			if (pagerType == 2) {
				dataMap.put("tid", (int) (double) (Double) sentenceList.get(i).get("tid"));
			}
			answerRecords.add(dataMap);
		}
	}

	/**
	 * 考试提交
	 */
	private void submitExam() {
		String url = "";
		if (pagerType == 3) {
			url = "examSentence/saveResult";
		} else if (pagerType == 2) {
			url = "studentLaojiExam/saveSentenceResult";
		}
		Request request = null;
		request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl(url)).tag(this);
		request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
		if (pagerType == 3) {
			// Only the synchronous test sends bankId.
			request.params("bankId", "" + (int) (double) (Double) examData.get("bankId"));
		}
		String examId = "" + (int) (double) (Double) planInfo.get("examId");
		String teacherId = UserSession.getInstance().getTeacherId();
		String studentId = UserSession.getInstance().getId();
		String examTitle = "" + examData.get("examTitle");
		String examSum = "" + answerRecords.size();
		String examDuration = "" + (int) (double) (Double) examData.get("examDuration");
		String actualDuration = "" + elapsedSeconds;
		// JSON array of the records: sid, tid for type 2, res once answered, and input for wrong
		// answers. Records with no answer carry no res.
		String content = JsonUtil.toJson(answerRecords);
		Logger.d(content);
		request.params("id", examId).params("studentId", studentId).params("teacherId", teacherId).params("examTitle", examTitle)
				.params("examDuration", examDuration).params("actualDuration", actualDuration).params("examSum", examSum)
				.params("content", content).execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
					@Override
					public void onError(Response<Resp<Map<String, Object>>> response) {
						handleRequestError(null, response);
					}

					@Override
					public void onSuccess(Response<Resp<Map<String, Object>>> response) {
						Resp<Map<String, Object>> resp = response.body();
						if ("0".equals(resp.getCode())) {
							Map<String, Object> dateMap = resp.getData();
							if (dateMap != null && dateMap.size() > 0) {
								// Stopping the countdown here keeps the timeout from submitting a
								// second time after the result screens open.
								countDownHandler.removeCallbacks(countDownTask);
								if (pagerType == 3) {
									// Tells subscribers elsewhere that a synchronous test was
									// submitted; type 2 posts code 52 instead.
									EventBusUtil.post(new EventBusEvent(49, ""));
									/** 有错题时提示复习 */
									if (!TextUtils2.isBlank("" + dateMap.get("sentenceIds"))) {
										/** 显示测试结果 */
										showResultDialog(dateMap);
									} else {
										// When no sentence ids come back, the result screen opens
										// directly and this activity closes.
										Intent intent = new Intent(StudySentenceTestActivity.this, StudyExamResultActivity.class);
										intent.putExtra("dataMap", (Serializable) dateMap);
										intent.putExtra("study_type", StudyExamResultActivity.STUDY_EXAM_SENTENCE);
										intent.putExtra("pager_type", StudyExamResultActivity.PAGER_SYNC_TEST);
										startActivity(intent);
										finish();
									}
								} else if (pagerType == 2) {
									EventBusUtil.post(new EventBusEvent(52, ""));
									/** 有错题时提示复习 */
									if (!TextUtils2.isBlank("" + dateMap.get("sentenceIds"))) {
										/** 显示测试结果 */
										showResultDialog(dateMap);
									} else {
										Intent intent = new Intent(StudySentenceTestActivity.this, StudyExamResultActivity.class);
										intent.putExtra("dataMap", (Serializable) dateMap);
										intent.putExtra("study_type", StudyExamResultActivity.STUDY_LAOJI_SENTENCE);
										intent.putExtra("pager_type", StudyExamResultActivity.PAGER_MEMORY_CHECK);
										startActivity(intent);
										finish();
									}
								}
							}
						} else {
							ToastUtils.showShortToast(context, resp.getMsg());
						}
					}
				});
	}

	/**
	 * 提示确认退出(提出不保存结果)
	 */
	private void confirmExit() {
		// Empty means no exam data has been applied yet, so there is nothing to warn about.
		if (answerRecords.isEmpty()) {
			finish();
			return;
		}
		int unSumbitNum = 0;
		for (int i = 0; i < answerRecords.size(); i++) {
			Map<String, Object> dateMap = answerRecords.get(i);
			Object res = dateMap.get("res");
			if (res == null) {
				unSumbitNum++;
			}
		}
		/** 有未作答的题 */
		if (unSumbitNum > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(StudySentenceTestActivity.this);
			builder.setTitle("提示：");
			builder.setMessage("您还有 " + unSumbitNum + " 题未做完!" + "\n您确定要退出考试吗？" + "\n" + "退出考试则将不记录您的作答结果！");
			builder.setPositiveButton("退出考试", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setNegativeButton("继续答题", null);
			builder.show();
		} else {
			// Every sentence is answered. The positive button leaves without sending, and the
			// negative button submits instead.
			AlertDialog.Builder builder = new AlertDialog.Builder(StudySentenceTestActivity.this);
			builder.setTitle("提示：");
			builder.setMessage("您的考题已经作答完毕!" + "\n请先交卷再退出考试，否则将不记录您的作答结果！");
			builder.setPositiveButton("退出考试", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setNegativeButton("交卷退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					submitExam();
				}
			});
			builder.show();
		}
	}

	/**
	 * Shows sentencList[currentIndex], wires Next or Submit for it, rebuilds both word lists, then
	 * advances currentIndex. The click handlers therefore record at currentIndex - 1.
	 */
	private void showCurrentSentence() {
		if (sentenceList != null && sentenceList.size() > 0) {
			resetIcon.setVisibility(View.GONE);
			currentSentence = sentenceList.get(currentIndex);
			// Counts the shown question as done. The third of 5 questions gives (2 + 1) * 100 / 5
			// = 60.
			progressBar.setProgress((currentIndex + 1) * 100 / sentenceList.size());
			/** 设置下一题按键 */
			if (currentIndex + 1 < sentenceList.size()) {
				nextButton.setText("下一题");
				nextButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (FastClickGuard.isFastClick()) {
							return;
						}
						String sname = "" + currentSentence.get("sname");
						sname = sname.trim();
						// getInputText returns "" while any blank is empty, so a blank result
						// means the sentence is incomplete.
						String input = questionAdapter.getInputText().trim();
						if (!TextUtils2.isBlank(input)) {
							/** 判断答案是否正确 */
							boolean judge = sname.equals(input);
							int result = 0;
							if (judge) {
								// Correct answers clear the input, so only wrong answers store
								// text in their record.
								result = 1;
								input = "";
							}
							// currentIndex was advanced when this sentence was shown, so
							// currentIndex - 1 is the sentence the learner just answered.
							recordAnswer(currentIndex - 1, result, input);
							showCurrentSentence();
						} else {
							ToastUtils.showShortToast(StudySentenceTestActivity.this, "请先完成答题！");
						}
					}
				});
			} else {
				nextButton.setText("提交");
				nextButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (FastClickGuard.isFastClick()) {
							return;
						}
						String sname = "" + currentSentence.get("sname");
						sname = sname.trim();
						String input = questionAdapter.getInputText().trim();
						if (!TextUtils2.isBlank(input)) {
							/** 判断答案是否正确 */
							boolean judge = sname.equals(input);
							int result = 0;
							if (judge) {
								result = 1;
								input = "";
							}
							recordAnswer(currentIndex - 1, result, input);
							// The last answer is recorded and the exam is submitted at once,
							// without any further prompt.
							submitExam();
						} else {
							ToastUtils.showShortToast(StudySentenceTestActivity.this, "请先完成答题！");
						}
					}
				});
			}
			questionCodeView.setText((currentIndex + 1) + "/" + sentenceList.size());
			questionView.setText("" + currentSentence.get("translation"));

			// Both lists come from the same sname: blanks in sentence order, chips shuffled with
			// synonyms added.
			refreshQuestionWords("" + currentSentence.get("sname"));
			refreshAnswerWords("" + currentSentence.get("sname"));

			// Resets the current sentence: empties every blank and shows every chip again.
			resetIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					/** 移除所有的输入 */
					questionAdapter.clearInputs();
					/** show出所有备选答案 */
					answerAdapter.resetFlags();
					resetIcon.setVisibility(View.GONE);
				}
			});
			// Advanced only after the UI is built, which is why the click handlers use
			// currentIndex - 1.
			currentIndex++;
		}
	}

	/**
	 * 提示后续练习类型
	 * 
	 * @param dateMap
	 */
	private void showResultDialog(final Map<String, Object> dateMap) {
		// Result prompt shown when the server returns wrong sentence ids. It cannot be cancelled,
		// so the learner must choose to review or to view results, and both choices close this
		// activity.
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		dialog.show();
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(false);// 出了对话框不消失
		dialog.setCancelable(false);// 返回键，取消关闭
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.study_sentence_test_toreview_dialog_v4);
		/** 测试结果展示 */
		TextView ResultMsg = (TextView) window.findViewById(R.id.dialogMsg);
		// scoreDetail comes from the submit response and is inserted as-is into the HTML message.
		ResultMsg.setText(Html.fromHtml("您的句子检测已完成，" + dateMap.get("scoreDetail") + "，点击" + "<font color='#FBB26A'>[立刻复习]</font>" + "！可立刻学习错误单词！"));
		/** 立刻复习 */
		Button button01 = (Button) window.findViewById(R.id.mButton01);
		button01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The review screen gets studyType 2 after the synchronous test and 3 after the
				// memory test, along with the full response map.
				if (pagerType == 3) {
					Intent intent = new Intent(StudySentenceTestActivity.this, StudySentenceTestMemory.class);
					intent.putExtra("studyType", 2);
					intent.putExtra("dataMap", (Serializable) dateMap);
					startActivity(intent);
				} else if (pagerType == 2) {
					Intent intent = new Intent(StudySentenceTestActivity.this, StudySentenceTestMemory.class);
					intent.putExtra("studyType", 3);
					intent.putExtra("dataMap", (Serializable) dateMap);
					startActivity(intent);
				}
				finish();
			}
		});
		/** 查看结果 */
		Button button02 = (Button) window.findViewById(R.id.mButton02);
		button02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pagerType == 3) {
					Intent intent = new Intent(StudySentenceTestActivity.this, StudyExamResultActivity.class);
					intent.putExtra("dataMap", (Serializable) dateMap);
					intent.putExtra("study_type", StudyExamResultActivity.STUDY_EXAM_SENTENCE);
					intent.putExtra("pager_type", StudyExamResultActivity.PAGER_SYNC_TEST);
					startActivity(intent);
				} else if (pagerType == 2) {
					Intent intent = new Intent(StudySentenceTestActivity.this, StudyExamResultActivity.class);
					intent.putExtra("dataMap", (Serializable) dateMap);
					intent.putExtra("study_type", StudyExamResultActivity.STUDY_LAOJI_SENTENCE);
					intent.putExtra("pager_type", StudyExamResultActivity.PAGER_MEMORY_CHECK);
					startActivity(intent);
				}
				finish();
			}
		});
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// Retrying from the error state simply reloads the exam.
		loadLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
		loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
			@Override
			public void onRetry(View view, int status) {
				loadExam();
			}
		});
		countDownView = (TextView) findViewById(R.id.countDown);
		lookCardButton = (ImageButton) findViewById(R.id.toLookCard);
		progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
		questionCodeView = (TextView) findViewById(R.id.questionCode);
		questionView = (TextView) findViewById(R.id.question);
		questionRecycler = (RecyclerView) findViewById(R.id.mRecyclerViewQuestion);
		resetIcon = (AliFontIconView) findViewById(R.id.toReset);
		nextButton = (Button) findViewById(R.id.toNext);
	}

	/**
	 * readIntent must run before initTopBar because the title depends on pagerType. initView must
	 * run before loadExam because the callbacks use loadLayout and the question views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_sentence_test_v4);
		typeface = SpanUtils.getTypeface(this);
		readIntent();
		initTopBar();
		initView();
		loadExam();
	}

	@Override
	protected void onDestroy() {
		// Removes both pending ticks so neither runnable fires after the activity is gone.
		countDownHandler.removeCallbacks(countDownTask);
		elapsedHandler.removeCallbacks(elapsedTask);
		super.onDestroy();
	}

	@Override
	public boolean isLoadingEnabled() {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through the same confirm dialog as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(EventBusEvent event) {
	}

	/**
	 * Holds the item maps built by refreshQuestionWords. For word items, input is the chosen chip
	 * text and code is that chip's position in AnswerAdapter.
	 */
	class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private List<Map<String, Object>> sentenceItems;

		public QuestionAdapter(List<Map<String, Object>> sentenceList) {
			sentenceItems = sentenceList;
		}

		/**
		 * Empties word blanks and their codes but leaves the chip flags alone; the reset handler
		 * calls resetFlags separately.
		 */
		public void clearInputs() {
			for (int i = 0; i < sentenceItems.size(); i++) {
				Map<String, Object> dateMap = sentenceItems.get(i);
				boolean isWord = dateMap.get("isWord") == null ? false : (boolean) dateMap.get("isWord");
				if (isWord) {
					dateMap.put("input", "");
					dateMap.put("code", null);
				}
			}
			notifyDataSetChanged();
			answerAdapter.notifyDataSetChanged();
		}

		/**
		 * Rebuilds the sentence from the items: a space for each space item, the text of each
		 * punctuation item, and the input of each word item. ["Hi", ",", space] filled with "Hi"
		 * gives "Hi, ". Returns "" as soon as any word blank is empty.
		 */
		public String getInputText() {
			String input = "";
			for (int i = 0; i < sentenceItems.size(); i++) {
				Map<String, Object> dateMap = sentenceItems.get(i);
				boolean isSpace = dateMap.get("isSpace") == null ? false : (boolean) dateMap.get("isSpace");
				boolean isPunctuate = dateMap.get("isPunctuate") == null ? false : (boolean) dateMap.get("isPunctuate");
				boolean isWord = dateMap.get("isWord") == null ? false : (boolean) dateMap.get("isWord");
				if (isSpace) {
					input += " ";
				} else if (isPunctuate) {
					String letter = "" + dateMap.get("name");
					input += letter;
				} else if (isWord) {
					String text = "" + dateMap.get("input");
					if (TextUtils2.isBlank(text)) {
						return "";
					} else {
						input += text;
					}
				}
			}
			return input;
		}

		/**
		 * Fills the first empty word blank in item order. If every blank is filled, nothing
		 * changes.
		 */
		public void fillNextBlank(String letter, int code) {
			for (int i = 0; i < sentenceItems.size(); i++) {
				Map<String, Object> dateMap = sentenceItems.get(i);
				boolean isWord = dateMap.get("isWord") == null ? false : (boolean) dateMap.get("isWord");
				if (isWord) {
					if (TextUtils2.isBlank("" + dateMap.get("input"))) {
						dateMap.put("input", letter);
						dateMap.put("code", code);
						notifyDataSetChanged();
						break;
					}
				}
			}
		}

		/**
		 * The caller must call notifyDataSetChanged after this.
		 */
		public void setItems(List<Map<String, Object>> sentenceList) {
			this.sentenceItems = sentenceList;
		}

		@Override
		public int getItemCount() {
			return sentenceItems.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			TextView letterView = ((QuestionHolder) holder).letterView;
			final Map<String, Object> dateMap = sentenceItems.get(position);
			String name = "" + dateMap.get("name");
			/** 初始化UI */
			boolean isSpace = dateMap.get("isSpace") == null ? false : (boolean) dateMap.get("isSpace");
			boolean isPunctuate = dateMap.get("isPunctuate") == null ? false : (boolean) dateMap.get("isPunctuate");
			boolean isWord = dateMap.get("isWord") == null ? false : (boolean) dateMap.get("isWord");
			/** 设置空格 */
			if (isSpace) {
				// Space items take no room; they only matter for getInputText.
				letterView.setVisibility(View.GONE);
			}
			/** 设置标点 */
			else if (isPunctuate) {
				letterView.setVisibility(View.VISIBLE);
				letterView.setBackgroundColor(getResources().getColor(R.color.transparent));
				letterView.setText(name);
				letterView.setOnClickListener(null);
			}
			/** 设置单词 */
			else if (isWord) {
				letterView.setVisibility(View.VISIBLE);
				letterView.setTypeface(typeface);
				letterView.setBackgroundResource(R.drawable.bg_edittext_line);

				/** 显示输入内容 */
				final String input = "" + dateMap.get("input");
				if (!TextUtils2.isBlank(input)) {
					letterView.setText(input);
					letterView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(StudySentenceTestActivity.this).setTitle("提示：").setMessage("是否清除[" + input + "]？")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dateMap.put("input", "");
											notifyDataSetChanged();
											// code was stored by fillNextBlank, so it is the
											// position of the chip that filled this blank and can
											// be shown again.
											int code = (int) dateMap.get("code");
											/** 恢复可选列表 */
											answerAdapter.restoreWord(code);
										}
									}).setNegativeButton("取消", null).setCancelable(false).show();
						}
					});
				} else {
					letterView.setText("");
					letterView.setOnClickListener(null);
					// Keeps an empty blank 20dp wide so its underline stays visible and tappable.
					letterView.setMinWidth(StatusBarUtil.dp2px(StudySentenceTestActivity.this, 20));
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new QuestionHolder(View.inflate(StudySentenceTestActivity.this, R.layout.study_phrase_exam_word_question_item_v4, null));
		}

		class QuestionHolder extends RecyclerView.ViewHolder {
			private TextView letterView;

			public QuestionHolder(View itemView) {
				super(itemView);
				letterView = (TextView) itemView.findViewById(R.id.letter);
			}
		}
	}

	/**
	 * Shows the shuffled chips. A chip tapped into a blank is hidden, not removed, so positions
	 * stay stable and act as codes.
	 */
	class AnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private String[] sentenceWords;
		/**
		 * Parallel to sentenceWords by index; true means the chip currently sits in a blank.
		 */
		private boolean[] hiddenFlags;// 单词隐藏

		public AnswerAdapter(String[] sentenceGroup) {
			this.sentenceWords = sentenceGroup;
			/** 默认显示全部 */
			this.hiddenFlags = new boolean[sentenceGroup.length];
			for (int i = 0; i < hiddenFlags.length; i++) {
				hiddenFlags[i] = false;
			}
		}

		public void resetFlags() {
			for (int i = 0; i < hiddenFlags.length; i++) {
				hiddenFlags[i] = false;
			}
			notifyDataSetChanged();
		}

		/**
		 * 恢复单词
		 * 
		 * @param position
		 */
		public void restoreWord(int position) {
			// position must be a chip index. The reset icon stays visible only while at least one
			// chip is still hidden.
			hiddenFlags[position] = false;
			notifyDataSetChanged();
			resetIcon.setVisibility(View.GONE);
			for (boolean flag : hiddenFlags) {
				if (flag) {
					resetIcon.setVisibility(View.VISIBLE);
					break;
				}
			}
		}

		/**
		 * Replaces the chips for a new sentence with all of them visible. The caller must call
		 * notifyDataSetChanged.
		 */
		public void setSentenceGroup(String[] sentenceGroup) {
			this.sentenceWords = sentenceGroup;
			/** 默认显示全部 */
			this.hiddenFlags = new boolean[sentenceGroup.length];
			for (int i = 0; i < hiddenFlags.length; i++) {
				hiddenFlags[i] = false;
			}
		}

		@Override
		public int getItemCount() {
			return sentenceWords.length;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			TextView letterView = ((AnswerHolder) holder).letterView;
			// The chip shows the middle part, the word without surrounding punctuation, and that
			// text is what fills the blank.
			List<String> sentenceWords = TextUtils2.splitPunctuation(this.sentenceWords[position]);
			letterView.setText(sentenceWords.get(1));
			letterView.setTypeface(typeface);
			if (!hiddenFlags[position]) {
				letterView.setVisibility(View.VISIBLE);
				letterView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap works only while some blank is still empty, because getInputText
						// is blank then. Once every blank is filled, extra taps do nothing.
						String input = questionAdapter.getInputText();
						if (TextUtils2.isBlank(input)) {
							letterView.setVisibility(View.INVISIBLE);
							hiddenFlags[position] = true;
							resetIcon.setVisibility(View.VISIBLE);
							// The chip's position is stored with the blank so restoreWord can show
							// this chip again.
							questionAdapter.fillNextBlank(letterView.getText().toString(), position);
						}
					}
				});
			} else {
				letterView.setVisibility(View.INVISIBLE);
				letterView.setOnClickListener(null);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new AnswerHolder(View.inflate(StudySentenceTestActivity.this, R.layout.study_phrase_exam_word_answer_item_v4, null));
		}

		class AnswerHolder extends RecyclerView.ViewHolder {
			private TextView letterView;

			public AnswerHolder(View itemView) {
				super(itemView);
				letterView = (TextView) itemView.findViewById(R.id.letter);
			}
		}
	}
}
