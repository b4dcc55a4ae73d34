/*
 * Runs a timed phrase-assembly exercise: it loads an exam for the plan passed in the launching
 * intent, shows each phrase's translation with a row of blank word slots, and lets the learner
 * fill those slots by tapping shuffled word chips. onCreate reads planInfo and binds the views,
 * then loadExam fetches the exam. onExamLoaded starts the countdown and elapsed-time tasks, shows
 * the first phrase and builds answerList with one entry per phrase. showCurrentPhrase renders a
 * phrase and then advances phraseIndex, so its click handlers read phraseIndex - 1 as the phrase
 * on screen. The two adapters share state through the activity: a chip tap fills a QuestionAdapter
 * slot and records the chip position, and clearing that slot frees the chip again.
 */
package cn.garvevel.phone.page.study_v4.common.exam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import session.UserSession;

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
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.flowlayout.FlowLayoutManager;
import cn.garvevel.phone.ui.flowlayout.SpaceItemDecoration;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.SpanUtils;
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
 * Expects an intent extra planInfo holding a serializable map with a numeric examId; results reach
 * the server from the last phrase's submit button, the exit dialog, or the countdown running out.
 */
public class StudyPhraseEnterActivity extends BaseActivity {
	// 返回按钮
	private ImageButton backButton;
	// 标题文字
	private TextView titleView;
	// 答题卡
	private ImageButton lookCardButton;
	// 加载层
	private LoadDataLayout loadLayout;
	// 自定义字体
	private Typeface typeface;
	// 顶部倒计时
	private TextView countDownView;
	// 进度条
	private ProgressBar progressBar;
	// 试题编码
	private TextView questionCodeView;
	// 试题内容
	private TextView questionView;
	// 试题安排器
	private RecyclerView questionRecycler;
	// 试题适配器
	private QuestionAdapter questionAdapter;
	// 重置按钮
	private AliFontIconView resetButton;
	// 答案安排器
	private RecyclerView answerRecycler;
	// 答案适配器
	private AnswerAdapter answerAdapter;
	// 下一题按钮
	private Button nextButton;

	// 考试信息
	private Map<String, Object> planInfo;
	// 考试数据
	private Map<String, Object> examData = new HashMap<String, Object>();
	// 短语列表
	private List<Map<String, Object>> phraseList = new ArrayList<Map<String, Object>>();
	// 答案列表
	private List<Map<String, Object>> answerList = new ArrayList<Map<String, Object>>();
	// 当前短语
	private Map<String, Object> currentPhrase = new HashMap<String, Object>();
	// 当前序号
	private int phraseIndex = 0;
	// 剩余秒数
	private int remainingSeconds = 0;

	// 加载选题数据
	private void loadExam() {
		// Without plan info there is no exam id to request, so nothing is loaded and the load
		// layout keeps whatever status it had.
		if (planInfo == null)
			return;
		// The value must be a Double here, because the unboxing cast throws otherwise; 12.0 is
		// narrowed to 12 and sent as the string "12".
		String examId = "" + (int) ((double) planInfo.get("examId"));
		loadLayout.setStatus(LoadDataLayout.LOADING);
		com.lzy.okgo.request.PostRequest request = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("enterPhrase/exam")).tag(this);
		// NO_CACHE makes every load, including retries from the load layout, read fresh data from
		// the server.
		request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
		request.params("examId", examId);
		request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
			@Override
			public void onError(Response<Resp<Map<String, Object>>> response) {
				handleRequestError(loadLayout, response);
			}

			@Override
			public void onSuccess(Response<Resp<Map<String, Object>>> response) {
				Resp<Map<String, Object>> resp = response.body();
				// A code of "0" marks success; any other code shows the server message and puts
				// the layout into its error state, where the retry listener can reload.
				if ("0".equals(resp.getCode())) {
					Map<String, Object> dateMap = resp.getData();
					// An empty payload only shows a toast; the layout stays in its loading status
					// and no timers start.
					if (dateMap != null && dateMap.size() > 0) {
						loadLayout.setStatus(LoadDataLayout.SUCCESS);
						onExamLoaded(dateMap);
					} else {
						ToastUtils.showShortToast(this.context, "暂无学习任务!");
					}
				} else {
					ToastUtils.showShortToast(this.context, resp.getMsg());
					loadLayout.setStatus(LoadDataLayout.ERROR);
				}
			}
		});
	}

	// 读取计划信息
	@SuppressWarnings("unchecked")
	private void loadPlanInfo() {
		// Yields null when the extra is absent, which loadExam treats as nothing to load.
		planInfo = (Map<String, Object>) getIntent().getSerializableExtra("planInfo");
	}

	// 安排短语答案
	private void setupAnswerRecycler(String[] answerList) {
		// Runs only for the first phrase, while answerRecycler is still null; later phrases reuse
		// this adapter through updateData. Chips wrap onto new lines and are spaced 5dp apart.
		FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
		answerRecycler = findViewById(R.id.mRecyclerViewAnswer);
		answerRecycler.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(this, 5.0F)));
		answerRecycler.setLayoutManager(flowLayoutManager);
		answerAdapter = new AnswerAdapter(answerList);
		answerRecycler.setAdapter(answerAdapter);
	}

	// 安排短语试题
	private void setupQuestionRecycler(List<Map<String, Object>> wordList) {
		// Created on the first phrase only and reused through updateData afterwards; slots use 2dp
		// spacing, tighter than the chips.
		FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
		questionRecycler = findViewById(R.id.mRecyclerViewQuestion);
		questionRecycler.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(this, 2.0F)));
		questionRecycler.setLayoutManager(flowLayoutManager);
		questionAdapter = new QuestionAdapter(wordList);
		questionRecycler.setAdapter(questionAdapter);
	}

	// 设置顶部菜单
	private void setupTopBar() {
		StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
		backButton = findViewById(R.id.toBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmExit();
			}
		});
		titleView = findViewById(R.id.title);
		lookCardButton = findViewById(R.id.toLookCard);
		lookCardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// phraseIndex has already been advanced past the shown phrase when this runs;
				// choosing an entry in the card only closes the dialog.
				LookCardDialog lookCardDialog = new LookCardDialog(StudyPhraseEnterActivity.this, phraseList, phraseIndex, 1);
				lookCardDialog.toggle(getWindow().getDecorView());
				lookCardDialog.setOnSelectedListener(new LookCardDialog.ExamCardListener() {
					@Override
					public void onSelected(Map<String, Object> dateMap) {
						lookCardDialog.dismiss();
					}
				});
			}
		});
		// 更改状态栏颜色
		com.jaeger.library.StatusBarUtil.setColor(this, this.getResources().getColor(R.color.white), 0);
		com.jaeger.library.StatusBarUtil.setLightMode(this);
	}

	// 刷新短语答案列表
	private void refreshAnswers(String pname) {
		// Builds the chips from the correct phrase: tokens split on single spaces, passed through
		// TextUtils2.addSynonyms, then shuffled so their order does not give the answer away.
		pname = pname.trim();
		String[] words = pname.split(" ");
		words = TextUtils2.addSynonyms(words);
		words = TextUtils2.shuffle(words);
		// answerRecycler doubles as the first-time flag: null means the recycler and its adapter
		// still need creating.
		if (answerRecycler == null) {
			setupAnswerRecycler(words);
		} else {
			answerAdapter.updateData(words);
			answerAdapter.notifyDataSetChanged();
		}
	}

	// 刷新短语试题列表
	private void refreshQuestions(String pname) {
		// Turns the phrase into slot items in display order: an optional leading punctuation item,
		// a word slot with empty input, an optional trailing punctuation item, and a space item
		// after every token.
		pname = pname.trim();
		String[] words = pname.split(" ");
		// 按标点符号分隔单词
		List<Map<String, Object>> questions = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < words.length; i++) {
			String word = words[i];
			// A token is used only when the split gives three parts, read as leading punctuation,
			// word and trailing punctuation; any other shape adds just the space item below. If
			// "world." splits as ["", "world", "."], it yields a word slot for world, a
			// punctuation item "." and a space.
			List<String> parts = TextUtils2.splitPunctuation(word);
			if (parts.size() == 3) {
				// 前置标点符号
				if (!TextUtils2.isBlank(parts.get(0))) {
					Map<String, Object> dateMap2 = new HashMap<String, Object>();
					dateMap2.put("name", parts.get(0));
					dateMap2.put("isPunctuate", true);
					questions.add(dateMap2);
				}
				// 单词
				Map<String, Object> dateMap2 = new HashMap<String, Object>();
				dateMap2.put("name", parts.get(1));
				dateMap2.put("input", "");
				dateMap2.put("isWord", true);
				questions.add(dateMap2);
				// 后置标点符号
				if (!TextUtils2.isBlank(parts.get(2))) {
					Map<String, Object> dateMap3 = new HashMap<String, Object>();
					dateMap3.put("name", parts.get(2));
					dateMap3.put("isPunctuate", true);
					questions.add(dateMap3);
				}
			}
			// 添加空格
			Map<String, Object> dateMap0 = new HashMap<String, Object>();
			dateMap0.put("name", "");
			dateMap0.put("isSpace", true);
			questions.add(dateMap0);
		}

		// Tests answerRecycler, not questionRecycler, which initView has already bound. On the
		// first phrase it is still null because refreshAnswers runs after this method, so the
		// question adapter gets created here; calling refreshAnswers first would leave
		// questionAdapter null and updateData would throw.
		if (answerRecycler == null) {
			setupQuestionRecycler(questions);
		} else {
			questionAdapter.updateData(questions);
			questionAdapter.notifyDataSetChanged();
		}
	}

	// 保存考题答案
	private void saveAnswer(int index, int res, String input) {
		// index must be a valid position in answerList, which onExamLoaded fills with one entry
		// per phrase. res is 1 for a correct answer and 0 for a wrong one, and only wrong answers
		// keep the learner's text. An entry with no res counts as unanswered in confirmExit and
		// the countdown.
		Map<String, Object> dateMap = answerList.get(index);
		dateMap.put("res", res);
		if (res == 0) {
			dateMap.put("input", input);
		}
		Logger.d(answerList);
	}

	// 考试数据加载完毕
	private void onExamLoaded(Map<String, Object> dateMap) {
		// Replacing the initial empty map is also what confirmExit checks to tell whether an exam
		// is loaded.
		examData = dateMap;

		// 设置倒计时
		remainingSeconds = (int) (double) examData.get("examDuration");
		// Both tasks first fire one second after load and then repost themselves every second
		// until removed.
		timerHandler.postDelayed(countDownTask, 1000);

		elapsedHandler.postDelayed(elapsedTask, 1000);

		// 解析考题列表
		phraseList = (ArrayList) examData.get("phraseList");
		showCurrentPhrase();

		// 初始化答案列表
		for (int i = 0; i < phraseList.size(); i++) {
			Map<String, Object> sPhrase = phraseList.get(i);
			Map<String, Object> dateMap2 = new HashMap<String, Object>();
			// Each entry starts with only pid; saveAnswer adds res and, for wrong answers, input.
			int pid = (int) (double) sPhrase.get("pid");
			dateMap2.put("pid", pid);
			answerList.add(dateMap2);
		}
	}

	// 提交统计结果
	private void submitResult() {
		// Sends the plan's exam id as id, both user ids from UserSession, the exam metadata, and
		// the per-phrase answers serialized as JSON in content.
		Request request = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("enterPhrase/saveResult")).tag(this);
		request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
		request.params("bankId", "" + (int) (double) examData.get("bankId"));
		// 提交的数据
		String id = "" + (int) (double) planInfo.get("examId");
		String teacherId = UserSession.getInstance().getTeacherId();
		String studentId = UserSession.getInstance().getId();
		String courseTypeId = "" + (int) (double) examData.get("courseTypeId");
		String examTitle = "" + examData.get("examTitle");
		// examSum is the number of phrases, answered or not.
		String examSum = "" + answerList.size();
		String examDuration = "" + (int) (double) examData.get("examDuration");
		// The elapsed counter starts at 1, so after 45 ticks it sends 46.
		String actualDuration = "" + elapsedSeconds;
		String content = JsonUtil.toJson(answerList);
		Logger.d(content);

		request.params("id", id);
		request.params("studentId", studentId);
		request.params("teacherId", teacherId);
		request.params("examTitle", examTitle);
		request.params("examDuration", examDuration);
		request.params("actualDuration", actualDuration);
		request.params("courseTypeId", courseTypeId);
		request.params("examSum", examSum);
		request.params("content", content);

		request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
			@Override
			public void onError(Response<Resp<Map<String, Object>>> response) {
				handleRequestError(null, response);
			}

			@Override
			public void onSuccess(Response<Resp<Map<String, Object>>> response) {
				Resp<Map<String, Object>> resp = response.body();
				// A success code with an empty result map does nothing, leaving the learner on
				// this screen.
				if ("0".equals(resp.getCode())) {
					Map<String, Object> dateMap = resp.getData();
					if (dateMap != null && dateMap.size() > 0) {
						// Posts an EventBus event with code 48 and an empty payload before opening
						// the result screen.
						EventBusUtil.post(new EventBusEvent<>(48, ""));
						// 跳转到考试结果界面
						Intent intent = new Intent(StudyPhraseEnterActivity.this, StudyExamResultActivity.class);
						intent.putExtra("dataMap", (Serializable) dateMap);
						intent.putExtra("study_type", StudyExamResultActivity.STUDY_ENTER_PHRASE);
						intent.putExtra("pager_type", StudyExamResultActivity.PAGER_ENTRY_PHRASE);
						startActivity(intent);
						// finish removes this screen, so going back from the results does not
						// return to the exam.
						finish();
					}
				} else {
					ToastUtils.showShortToast(this.context, resp.getMsg());
				}
			}
		});
	}

	// 退出考试提示
	private void confirmExit() {
		// 考试数据未加载时没有可提交的结果，直接退出
		if (examData == null || examData.isEmpty()) {
			finish();
			return;
		}
		// An entry counts as unanswered when it has no res key, meaning saveAnswer was never
		// called for that phrase.
		int noDoNum = 0;
		for (int i = 0; i < answerList.size(); i++) {
			if (answerList.get(i).get("res") == null) {
				noDoNum++;
			}
		}
		// With phrases left, the only choices are leaving without submitting or continuing; once
		// all are answered, the negative button submits instead.
		if (noDoNum > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示：");
			builder.setMessage("您还有 " + noDoNum + " 题未做完!\n您确定要退出考试吗？\n退出考试则将不记录您的作答结果！");
			builder.setPositiveButton("退出考试", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setNegativeButton("继续答题", null);
			builder.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示：");
			builder.setMessage("您的考题已经作答完毕!\n请先交卷再退出考试，否则将不记录您的作答结果！");
			builder.setPositiveButton("退出考试", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setNegativeButton("交卷退出", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					submitResult();
				}
			});
			builder.show();
		}
	}

	// 计时器
	Handler timerHandler = new Handler();
	/**
	 * Each run decrements first: with 60 seconds the display shows 59 after one second and 0 after
	 * sixty, and the sixty-first run drops to -1 and ends the exam.
	 */
	Runnable countDownTask = new Runnable() {
		@Override
		public void run() {
			remainingSeconds--; // 每1000ms=1s执行一次
			if (remainingSeconds >= 0) {
				timerHandler.postDelayed(countDownTask, 1000);
				countDownView.setText(DateUtils.formatDuration(remainingSeconds));
			} else {
				// Removes any pending repost so the timeout branch runs only once.
				timerHandler.removeCallbacks(countDownTask);
				countDownView.setText("00:00");
				// 有作答则提交结果，否则直接退出
				int noDoNum = 0;
				for (int i = 0; i < answerList.size(); i++) {
					if (answerList.get(i).get("res") == null) {
						noDoNum++;
					}
				}
				// Submits when at least one phrase has res set; when none were answered, or there
				// are no phrases, the screen simply closes.
				if (noDoNum < answerList.size()) {
					submitResult();
				} else {
					finish();
				}
			}
		}
	};

	// 计数器
	private int elapsedSeconds = 1;
	Handler elapsedHandler = new Handler();
	/**
	 * Counts seconds since load with no stop condition; only onDestroy removes it, so it keeps
	 * counting while the exit and submit dialogs are open.
	 */
	Runnable elapsedTask = new Runnable() {
		@Override
		public void run() {
			elapsedSeconds++;
			elapsedHandler.postDelayed(elapsedTask, 1000);
		}
	};

	// 展示短语
	private void showCurrentPhrase() {
		// Returns for an empty or missing list, leaving phraseIndex unchanged.
		if (phraseList == null || phraseList.size() <= 0)
			return;
		// Hides reset because the new phrase starts with no chips placed.
		resetButton.setVisibility(View.GONE);
		currentPhrase = phraseList.get(phraseIndex);

		// 进度
		progressBar.setProgress((phraseIndex + 1) * 100 / phraseList.size());

		// Every phrase except the last gets a next handler, and the last gets a submit handler.
		// The listener is replaced on each call, and it reads currentPhrase and phraseIndex when
		// clicked, not when created.
		if (phraseIndex + 1 < phraseList.size()) {
			nextButton.setText("下一题");
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Drops rapid repeat taps so that one burst cannot save and skip several
					// phrases.
					if (FastClickGuard.isFastClick())
						return;
					String pname = "" + currentPhrase.get("pname");
					pname = pname.trim();
					// getAnswerText returns an empty string while any word slot is empty, so a
					// partly filled answer is refused with a toast.
					String answer = questionAdapter.getAnswerText();
					answer = answer.trim();
					if (!TextUtils2.isBlank(answer)) {
						// The comparison is exact and case-sensitive after both sides are trimmed.
						int res = pname.equals(answer) ? 1 : 0;
						String input = res == 0 ? answer : "";
						// phraseIndex already points past the shown phrase, so phraseIndex - 1 is
						// its answerList position.
						saveAnswer(phraseIndex - 1, res, input);
						showCurrentPhrase();
					} else {
						ToastUtils.showShortToast(StudyPhraseEnterActivity.this, "请先完成答题！");
					}
				}
			});
		} else {
			nextButton.setText("提交");
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (FastClickGuard.isFastClick())
						return;
					String pname = "" + currentPhrase.get("pname");
					pname = pname.trim();
					String answer = questionAdapter.getAnswerText();
					answer = answer.trim();
					if (!TextUtils2.isBlank(answer)) {
						int res = pname.equals(answer) ? 1 : 0;
						String input = res == 0 ? answer : "";
						// The last phrase is saved before sending, so the submitted content
						// includes it.
						saveAnswer(phraseIndex - 1, res, input);
						submitResult();
					} else {
						ToastUtils.showShortToast(StudyPhraseEnterActivity.this, "请先完成答题！");
					}
				}
			});
		}

		// Shows a 1-based position such as 3/8.
		questionCodeView.setText((phraseIndex + 1) + "/" + phraseList.size());
		questionView.setText("" + currentPhrase.get("translation"));
		// refreshQuestions must run before refreshAnswers because of the first-time check on
		// answerRecycler.
		refreshQuestions("" + currentPhrase.get("pname"));
		refreshAnswers("" + currentPhrase.get("pname"));

		// Reset empties every word slot and makes every chip tappable again.
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				questionAdapter.clearInputs();
				answerAdapter.resetSelection();
				resetButton.setVisibility(View.GONE);
			}
		});

		// Advancing only after rendering is why the handlers above use phraseIndex - 1.
		phraseIndex++;
	}

	// 初始化控件
	private void initView() {
		loadLayout = findViewById(R.id.mLoadDataLayout);
		loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
			@Override
			public void onRetry(View v, int status) {
				// A retry reruns the whole load, including the planInfo check.
				loadExam();
			}
		});

		countDownView = findViewById(R.id.countDown);
		lookCardButton = findViewById(R.id.toLookCard);
		progressBar = findViewById(R.id.mProgressBar);
		questionCodeView = findViewById(R.id.questionCode);
		questionView = findViewById(R.id.question);
		questionRecycler = findViewById(R.id.mRecyclerViewQuestion);
		resetButton = findViewById(R.id.toReset);
		nextButton = findViewById(R.id.toNext);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: planInfo must be read and the views bound before loadExam, whose
		// callbacks use loadLayout and the phrase views.
		setContentView(R.layout.study_phrase_enter_v4);

		// 加载字体
		typeface = SpanUtils.getTypeface(this);
		// 加载计划信息
		loadPlanInfo();

		// 设置顶部菜单
		setupTopBar();
		// 初始化界面
		initView();
		// 加载考试
		loadExam();
	}

	@Override
	protected void onDestroy() {
		// Removing both tasks stops the ticks once the screen is gone; otherwise the countdown
		// could still touch views or submit results later.
		timerHandler.removeCallbacks(countDownTask);
		elapsedHandler.removeCallbacks(elapsedTask);
		super.onDestroy();
	}

	// 监听物理返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes through the same confirmation as the top-bar back button and
		// is consumed, so the default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean isLoadingEnabled() {
		return true;
	}

	@SuppressWarnings("rawtypes")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(EventBusEvent event) {

	}

	/**
	 * Each item is a map with exactly one of isSpace, isPunctuate or isWord set true; word items
	 * also carry input and, once filled, the code of the chip that filled them.
	 */
	class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private List<Map<String, Object>> questions;

		public QuestionAdapter(List<Map<String, Object>> questions) {
			this.questions = questions;
		}

		public void updateData(List<Map<String, Object>> questions) {
			this.questions = questions;
		}

		/**
		 * Also resets code, so no slot stays linked to a chip. The answer adapter is only redrawn
		 * here; its selection is cleared separately by resetSelection.
		 */
		public void clearInputs() {
			for (int i = 0; i < questions.size(); i++) {
				Map<String, Object> dateMap = questions.get(i);
				boolean isWord = dateMap.get("isWord") == null ? false : (boolean) dateMap.get("isWord");
				if (isWord) {
					dateMap.put("input", "");
					dateMap.put("code", null);
				}
			}
			notifyDataSetChanged();
			answerAdapter.notifyDataSetChanged();
		}

		// 获取答题内容
		public String getAnswerText() {
			// Items Hello, ",", space, world, ".", space with both words filled give "Hello,
			// world. "; with world empty it returns "" at once.
			String result = "";
			for (int i = 0; i < questions.size(); i++) {
				Map<String, Object> dateMap = questions.get(i);
				boolean isSpace = dateMap.get("isSpace") == null ? false : (boolean) dateMap.get("isSpace");
				if (isSpace) {
					result += " ";
				} else {
					boolean isPunctuate = dateMap.get("isPunctuate") == null ? false : (boolean) dateMap.get("isPunctuate");
					if (isPunctuate) {
						// 标点符号
						String name = "" + dateMap.get("name");
						result += name;
					} else {
						boolean isWord = dateMap.get("isWord") == null ? false : (boolean) dateMap.get("isWord");
						if (isWord) {
							// 单词
							String input = "" + dateMap.get("input");
							if (TextUtils2.isBlank(input)) {
								// 出现空填入
								return "";
							} else {
								result += input;
							}
						}
					}
				}
			}
			return result;
		}

		// 填充单词
		public void fillWord(String input, int index) {
			// Fills only the first empty word slot from the left and stores the chip position as
			// code, so clearing that slot can release the same chip; if every slot is full,
			// nothing changes.
			for (int i = 0; i < questions.size(); i++) {
				Map<String, Object> dateMap = questions.get(i);
				boolean isWord = dateMap.get("isWord") == null ? false : (boolean) dateMap.get("isWord");
				if (isWord && TextUtils2.isBlank("" + dateMap.get("input"))) {
					dateMap.put("input", input);
					dateMap.put("code", index);
					notifyDataSetChanged();
					break;
				}
			}
		}

		@Override
		public int getItemCount() {
			return questions.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new QuestionHolder(View.inflate(StudyPhraseEnterActivity.this, R.layout.study_phrase_exam_word_question_item_v4, null));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			QuestionHolder viewHolder = (QuestionHolder) holder;
			TextView letterView = viewHolder.letterView;
			// Every branch sets visibility and the click listener itself because holders are
			// reused across item kinds.
			Map<String, Object> dateMap = questions.get(position);
			String name = "" + dateMap.get("name");
			boolean isSpace = dateMap.get("isSpace") == null ? false : (boolean) dateMap.get("isSpace");
			// Space items are not shown; they only supply spaces to getAnswerText.
			if (isSpace) {
				letterView.setVisibility(View.GONE);
				return;
			}

			boolean isPunctuate = dateMap.get("isPunctuate") == null ? false : (boolean) dateMap.get("isPunctuate");
			if (isPunctuate) {
				// 标点符号
				letterView.setVisibility(View.VISIBLE);
				// Punctuation is fixed text on a transparent background and cannot be tapped.
				letterView.setBackgroundColor(getResources().getColor(R.color.transparent));
				letterView.setText(name);
				letterView.setOnClickListener(null);
				return;
			}

			boolean isWord = dateMap.get("isWord") == null ? false : (boolean) dateMap.get("isWord");
			if (isWord) {
				letterView.setVisibility(View.VISIBLE);
				letterView.setTypeface(typeface);
				letterView.setBackgroundResource(R.drawable.bg_edittext_line);
				String input = "" + dateMap.get("input");
				if (!TextUtils2.isBlank(input)) {
					letterView.setText(input);
					letterView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 是否清除
							new AlertDialog.Builder(StudyPhraseEnterActivity.this).setTitle("提示：")
									.setMessage("是否清除[" + input + "]？")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Clearing empties input, then hands the stored code
											// back to the answer adapter, which makes that chip
											// tappable again and hides reset when no chip stays
											// selected.
											dateMap.put("input", "");
											notifyDataSetChanged();
											// 答案恢复点击
											int answerCode = (int) dateMap.get("code");
											answerAdapter.removeAnswer(answerCode);
										}
									}).setNegativeButton("取消", null).setCancelable(false).show();
						}
					});
				} else {
					letterView.setText("");
					letterView.setOnClickListener(null);
					// An empty slot gets a 20dp minimum width so it still shows as a blank.
					letterView.setMinWidth(StatusBarUtil.dp2px(StudyPhraseEnterActivity.this, 20.0F));
				}
			}
		}

		class QuestionHolder extends RecyclerView.ViewHolder {

			private TextView letterView;

			public QuestionHolder(View itemView) {
				super(itemView);
				letterView = itemView.findViewById(R.id.letter);
			}
		}
	}

	/**
	 * selected runs parallel to answers: true means that chip has been placed in a slot and is
	 * hidden.
	 */
	class AnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private String[] answers;
		private boolean[] selected;

		public AnswerAdapter(String[] answers) {
			this.answers = answers;
			this.selected = new boolean[answers.length];
			for (int i = 0; i < selected.length; i++)
				selected[i] = false;
		}

		// 重置选择答案
		public void resetSelection() {
			for (int i = 0; i < selected.length; i++)
				selected[i] = false;
			notifyDataSetChanged();
		}

		// 删除选中答案
		public void removeAnswer(int index) {
			// index is a chip position stored by fillWord; reset stays visible only while some
			// chip is still selected.
			selected[index] = false;
			notifyDataSetChanged();
			resetButton.setVisibility(View.GONE);
			for (boolean select : selected) {
				if (select) {
					resetButton.setVisibility(View.VISIBLE);
					break;
				}
			}
		}

		/**
		 * Called for each new phrase so that selected matches the new chip count; the caller must
		 * notify the change.
		 */
		public void updateData(String[] answers) {
			this.answers = answers;
			this.selected = new boolean[answers.length];
			for (int i = 0; i < selected.length; i++)
				selected[i] = false;
		}

		@Override
		public int getItemCount() {
			return answers.length;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new AnswerHolder(View.inflate(StudyPhraseEnterActivity.this, R.layout.study_phrase_exam_word_answer_item_v4, null));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			AnswerHolder viewHolder = (AnswerHolder) holder;
			TextView letterView = viewHolder.letterView;
			// A chip shows only the word part of its token, so a token like "world." split as ["",
			// "world", "."] reads world, matching its word slot.
			List<String> parts = TextUtils2.splitPunctuation(answers[position]);
			letterView.setText(parts.get(1));
			letterView.setTypeface(typeface);

			if (!selected[position]) {
				letterView.setVisibility(View.VISIBLE);
				letterView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A chip is accepted only while some word slot is empty (getAnswerText is
						// blank); once every slot is filled, taps do nothing.
						String answerText = questionAdapter.getAnswerText();
						if (TextUtils2.isBlank(answerText)) {
							// INVISIBLE rather than GONE keeps the chip's space, so the remaining
							// chips do not shift.
							letterView.setVisibility(View.INVISIBLE);
							selected[position] = true;
							resetButton.setVisibility(View.VISIBLE);
							// 填充单词
							questionAdapter.fillWord(letterView.getText().toString(), position);
						}
					}
				});
			} else {
				// A placed chip stays hidden and inert when its holder is rebound.
				letterView.setVisibility(View.INVISIBLE);
				letterView.setOnClickListener(null);
			}
		}

		class AnswerHolder extends RecyclerView.ViewHolder {

			private TextView letterView;

			public AnswerHolder(View itemView) {
				super(itemView);
				letterView = itemView.findViewById(R.id.letter);
			}
		}
	}

}
