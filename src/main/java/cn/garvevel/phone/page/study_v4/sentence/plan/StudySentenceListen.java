/*
 * Runs a sentence dictation exercise: the activity fetches one sentence at a time for a plan,
 * plays its audio, and lets the learner rebuild it by tapping shuffled word chips into blank
 * slots. WordQuestionAdapter holds the sentence as word, punctuation and space tokens.
 * WordAnswerAdapter holds the chip list and a parallel array of selected flags; a chip's index is
 * stored in the slot it fills as its code, so clearing that slot can restore the chip. checkAnswer
 * compares the filled sentence with the expected one and records the first outcome of each
 * sentence in reportItems. It then loads the next sentence, or posts the report once the server's
 * completed count plus this session's answers reaches totalTask. A Handler raises secondsCounter
 * each second, and that count is added to studyDuration whenever a sentence is shown and again
 * when saving.
 */
package cn.garvevel.phone.page.study_v4.sentence.plan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import session.UserSession;

import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.student_v4.StudentStudySetActivity;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.flowlayout.FlowLayoutManager;
import cn.garvevel.phone.ui.flowlayout.SpaceItemDecoration;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.SpanUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudySentenceListen extends BaseActivity implements OnClickListener {
	private ImageButton backButton;// 返回按钮
	private ImageView moreButton;// 更多按钮
	
	//数据加载布局
	private LoadDataLayout loadDataLayout;
	
	private TextView studyTimeText;// 耗时
	private ProgressBar progressBar;// 进度条
	private ImageView playerButton;// 播放按钮
	private TextView selectCodeText;// 当前题号
	private TextView countText;// 所有题目的数量
	
	private RecyclerView questionRecycler;// 题目
	private WordQuestionAdapter questionAdapter;
	
	private AliFontIconView resultIcon;// 结果:正确或错误
	private AliFontIconView resetIcon;// 重置按钮
	
	private LinearLayout answerLayout;// 答案布局
	private TextView answerText;// 答案
	
	private RecyclerView answerRecycler;// 选项
	private WordAnswerAdapter answerAdapter;
	
	private Button submitButton;// 确定
	
	private Typeface typeface;// 字体
	
	private String planId;// 任务编号
	private String lessonId;
	private String studyCourseId;
	/**
	 * Replaced whole by each server response; it holds sname, translation, taskId, enAudio,
	 * audioCode and currentNum, and the same map object is what answeredSentences stores and
	 * searches.
	 */
	private Map<String, Object> currentSentence = new HashMap<String, Object>();// 当前句子信息
	/**
	 * Holds the server's count of finished sentences until the sentence is shown, then is
	 * incremented so it becomes the 1-based number on screen and the value sent to listenNext.
	 */
	private int currentNum = 0;// 当前题号
	/**
	 * Taken from studyReport in the first response only; its counts are the baseline that this
	 * session's right, wrong and answered counts are added to when saving.
	 */
	private Map<String, Object> report;// 组装后台保存的报告信息
	private int totalTask = 0;// 当前计划共多少句
	private int studyDuration = 0;// 当前计划耗时
	/**
	 * While true, chip taps go through tryFillWord, so only the word expected in the next empty
	 * slot is accepted, and filled slots cannot be cleared by tapping; set by a wrong check and
	 * cleared only in showNextSentence.
	 */
	private boolean answeredWrong = false;// 当前是否作答错误
	/**
	 * False from a check until the next sentence or a reset, which blocks chip taps and slot
	 * clearing while the result is on screen.
	 */
	private boolean answerEnabled = true;// 是否允许答题
	/**
	 * Sentences that already have a record in reportItems; the contains() checks in checkAnswer
	 * keep a sentence from being recorded twice when it is answered again after a wrong attempt.
	 */
	private List<Map<String, Object>> answeredSentences = new ArrayList<Map<String, Object>>();// 已经作答的句子列表
	private List<Map<String, Object>> reportItems = new ArrayList<Map<String, Object>>();// 答题结果
	private int rightCount = 0;// 正确的题目数量
	private int wrongCount = 0;// 错误的题目数量
	/**
	 * Seconds spent on the current sentence, starting at 1; timerTask raises it, and each sentence
	 * change or save adds it to studyDuration.
	 */
	private int secondsCounter = 1;// 每秒计数器
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_sentence_listen_v4);

		// planId is sent by every request, lessonId is used to find audio files, and studyCourseId
		// is only sent with the report.
		readIntentExtras();
		initTopBarListeners();
		initView();
		// Runs last because its callbacks write into the views and adapters that the calls above
		// set up.
		loadSentence();
	}
	
	/**
	 * 读取上一页面传递过来的交互数据
	 */
	private void readIntentExtras() {
		planId = getIntent().getStringExtra("planId");
		lessonId = getIntent().getStringExtra("lessonId");
		studyCourseId = getIntent().getStringExtra("studyCourseId");
	}
	
	/**
	 * 顶部返回按钮和更多按钮加监听
	 */
	private void initTopBarListeners() {
		backButton = (ImageButton) this.findViewById(R.id.toBack);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow uses the same confirmation as the back key instead of finishing
				// at once.
				confirmExit();
			}
		});
		moreButton = (ImageView) this.findViewById(R.id.topMore);
		moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				//打开更多设置
				Intent intent = new Intent(StudySentenceListen.this, StudentStudySetActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 初始化控件信息
	 */
	private void initView() {
		// 数据加载布局
		loadDataLayout = this.findViewById(R.id.mLoadDataLayout);
		loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
			@Override
			public void onRetry(View v, int status) {
				// Retry repeats the first-sentence request, which rebuilds the report baseline and
				// counters from the server response.
				loadSentence();
			}
		});
		
		progressBar = (ProgressBar) this.findViewById(R.id.mProgressBar);// 进度条
		playerButton = (ImageView) this.findViewById(R.id.sentencePlayer);// 播放按钮
		selectCodeText = (TextView) this.findViewById(R.id.selectCode);// 当前题号
		countText = (TextView) this.findViewById(R.id.countCode);// 所有题目的数量
		studyTimeText = (TextView)this.findViewById(R.id.studyTime);// 计时耗时
		resultIcon = (AliFontIconView)this.findViewById(R.id.resultIcon);// 作答结果:正确或错误
		submitButton = (Button) this.findViewById(R.id.subOk);// 确定、重写
		
		resetIcon = (AliFontIconView)this.findViewById(R.id.toReset);// 重置
		answerLayout = (LinearLayout)this.findViewById(R.id.answerLay);// 答案布局
		answerText = (TextView) this.findViewById(R.id.answer);// 答案内容
		
		// 给按钮添加监听
		playerButton.setOnClickListener(this);
		// This listener only serves the first sentence; checkAnswer and showNextSentence replace
		// it with their own handlers, which is why onClick also routes subOk to checkAnswer.
		submitButton.setOnClickListener(this);
		resetIcon.setOnClickListener(this);
		
		// 设置字体
		typeface = SpanUtils.getTypeface(this);
		// The same typeface is applied again to word slots and chips in the adapters' bind
		// methods.
		answerText.setTypeface(typeface);
	}
	
	/**
	 * 加载第一个句子
	 */
	public void loadSentence() {
		// Only this first request drives the loading layout; the next-sentence and save requests
		// report errors without it.
		this.loadDataLayout.setStatus(LoadDataLayout.LOADING);
		
		com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studySentenceTest/listen"));
		request.tag(this);
		request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
		request.params("planId", planId);
		request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
			@Override
			public void onError(Response<Resp<Map<String, Object>>> response) {
				handleRequestError(loadDataLayout, response);
			}

			@Override
			public void onSuccess(Response<Resp<Map<String, Object>>> response) {
				Resp<Map<String, Object>> resp = response.body();
				String code = resp.getCode();
				// A code of "0" marks success; any other code shows the server message and
				// switches to the error state, whose retry calls this method again.
				if ("0".equals(code)) {
					Map<String, Object> data = resp.getData();
					// A missing or empty data map means there is no task, shown as the empty
					// state.
					if (data != null && data.size() > 0) {
						loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
						showFirstSentence(data);
					} else {
						ToastUtils.showShortToast(context, "暂无学习任务!");
						loadDataLayout.setStatus(LoadDataLayout.EMPTY);
					}
				} else {
					ToastUtils.showShortToast(context, resp.getMsg());
					loadDataLayout.setStatus(LoadDataLayout.ERROR);
				}
			}
		});
	}

	/**
	 * 获取下一个句子
	 *
	 * @param currentNum 当前题号
	 */
	public void loadNextSentence(String currentNum) {
		// Unlike loadSentence, this sends currentNum, the 1-based number of the sentence just
		// finished, and does not touch loadDataLayout.
		com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studySentenceTest/listenNext"));
		request.tag(this);
		request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
		request.params("planId", planId);
		request.params("currentNum", currentNum);
		request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
			@Override
			public void onError(Response<Resp<Map<String, Object>>> response) {
				// Passing a null layout makes handleRequestError report the failure without
				// switching a status view.
				handleRequestError(null, response);
			}

			@Override
			public void onSuccess(Response<Resp<Map<String, Object>>> response) {
				Resp<Map<String, Object>> resp = response.body();
				String code = resp.getCode();
				if ("0".equals(code)) {
					Map<String, Object> data = resp.getData();
					if (data != null && data.size() > 0) {
						showNextSentence(data);
					} else {
						ToastUtils.showShortToast(context,"暂无学习任务!");
					}
				} else {
					ToastUtils.showShortToast(context, resp.getMsg());
				}
			}
		});
	}
	
	/**
	 * 显示句子
	 * 
	 * @param data 
	 */
	private void showFirstSentence(Map<String, Object> data) {
		// 当前句子
		currentSentence = data;

		// 统计信息
		report = (Map<String, Object>) currentSentence.get("studyReport");
		
		// 当前题号(第一次进入界面完成的数量)
		currentNum = ((Double)currentSentence.get("currentNum")).intValue();

		// 所有题目的数量
		totalTask = ((Double)report.get("totalTask")).intValue();
		// totalTask must be above zero, because the progress below divides by it; the integer
		// division rounds down, so currentNum 3 of 7 gives (3+1)*100/7 = 57.
		countText.setText(""+totalTask);
		
		// 进度条:(0加1)*100/5 = 20%
		progressBar.setProgress((currentNum + 1) * 100 / totalTask);
		
		// 耗时
		studyTimeText.setText("" + report.get("studyDurationStr"));
		// Numeric fields are cast to Double, so the response must deliver them as Double or the
		// cast throws ClassCastException; the studyDurationStr text set above is overwritten a few
		// lines later by the formatted total.
		studyDuration = ((Double)report.get("studyDuration")).intValue();

		// 重置按钮隐藏
		resetIcon.setVisibility(View.GONE);
		
		// 可以作答
		answerEnabled = true;
		
		// 计时
		studyDuration = studyDuration + secondsCounter;
		// Adds the seconds counted so far (1 on first entry) to the running total; the label
		// changes only here and in showNextSentence, not on each timer tick.
		studyTimeText.setText(DateUtils.formatDuration(studyDuration));
		// Removing first keeps a single timer chain alive; without it each sentence would post
		// another runnable and the counter would rise more than once a second.
		timerHandler.removeCallbacks(timerTask);
		// Reset to 1 after being added, so each counted second goes into studyDuration only once.
		secondsCounter = 1;
		timerHandler.postDelayed(timerTask, 1000);
		
		//显示问题
		refreshQuestionWords(currentSentence.get("sname") + "");
		//显示答案
		refreshAnswerWords(currentSentence.get("sname") + "");
		//播放语音
		playAudio();
		
		//计数
		currentNum++;
		// Incremented after display, so a server currentNum of 0 appears as question 1 and is
		// later sent to listenNext as 1.
		selectCodeText.setText("" + currentNum);
	}
	
	/**
	 * 显示下一个句子
	 * 
	 * @param sentence
	 */
	private void showNextSentence(Map<String, Object> sentence) {
		// Unlike the first load, report and totalTask are kept from the first response; only the
		// sentence and its number come from this one.
		currentSentence = sentence;
		currentNum = ((Double)currentSentence.get("currentNum")).intValue();
		
		countText.setText("" + totalTask);
		
		// 进度条:(2加1)*100/5 = 60%
		progressBar.setProgress((currentNum + 1) * 100 / totalTask);
		
		//可以作答
		answerEnabled = true;
				
		//重置按钮不可见
		resetIcon.setVisibility(View.GONE);

		//答案颜色重置
		questionAdapter.setTextColorRes(R.color.text_black);
		
		//隐藏结果
		resultIcon.setVisibility(View.GONE);
		// Text and colour are preset to the correct-answer look while hidden, so a later correct
		// check only has to make the icon visible.
		resultIcon.setText(R.string.right);
		resultIcon.setTextColor(getResources().getColor(R.color.green));
		
		//提交按钮颜色
		submitButton.setText("确定");
		submitButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
		
		//作答错误
		answeredWrong = false;
		
		//答案布局是否显示
		answerLayout.setVisibility(View.INVISIBLE);
		
		//答案文本
		answerText.setText("");

		// 提交按钮加监听
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Installed again because checkAnswer left a next or rewrite handler on the button
				// from the previous sentence.
				checkAnswer();
			}
		});
		
		// 计时
		studyDuration = studyDuration + secondsCounter;
		// Adds the previous sentence's seconds to the total, the same way showFirstSentence does.
		studyTimeText.setText(DateUtils.formatDuration(studyDuration));
		timerHandler.removeCallbacks(timerTask);
		secondsCounter = 1;
		timerHandler.postDelayed(timerTask, 1000);

		//问题词组
		refreshQuestionWords(currentSentence.get("sname") + "");
		//答案词组
		refreshAnswerWords(currentSentence.get("sname") + "");
		
		// Audio starts by itself for each new sentence; the play button replays it through
		// onClick.
		playAudio();
		
		currentNum++;
		selectCodeText.setText("" + currentNum);
	}
	
	/**
	 * 刷新句子
	 * 
	 * @param sname
	 */
	private void refreshQuestionWords(String sname) {
		String[] words = sname.trim().split(" ");
	    List<Map<String, Object>> sentences = new ArrayList<Map<String, Object>>();
	    
		for (int i=0; i<words.length; i++) {			
			//判断单词是否有标点符号
			List<String> list = TextUtils2.splitPunctuation(words[i]);
			// Only a three-part result is used, read as leading punctuation, word, trailing
			// punctuation. For a chunk split into ('', 'Hi', ','), the list gains word Hi with
			// empty input, then punctuation ',', then a space marker. Any other size leaves only
			// the space marker for that chunk.
			if (list.size() == 3) {
				// 前面的标点符号
				if (!TextUtils2.isBlank(list.get(0))) {
					Map<String, Object> pre = new HashMap<String, Object>();
					pre.put("name", list.get(0));// 标点
					pre.put("isPunctuate", true);// 标点
					sentences.add(pre);
				}
				
				// 单词
				Map<String, Object> word = new HashMap<String, Object>();
				word.put("name", list.get(1));
				word.put("input", ""); //输入
				word.put("isWord", true); //是单词
				// The word map is built even for a blank middle part, but it is added only when
				// that part is not blank.
				if (!TextUtils2.isBlank(list.get(1))) sentences.add(word);
				
				// 后面的标点符号
				if (!TextUtils2.isBlank(list.get(2))) {
					Map<String, Object> post = new HashMap<String, Object>();
					post.put("name", list.get(2));
					post.put("isPunctuate", true);
					sentences.add(post);
				}
			}
			
			//标识空格位
			Map<String, Object> map = new HashMap<String, Object>();
			// Every chunk, the last one included, is followed by a space marker; getUserAnswer
			// turns these into spaces, and checkAnswer trims the trailing one.
			map.put("name", "");
			map.put("isSpace", true);
			sentences.add(map);
		}
		
		// The RecyclerView field works as an init flag: the first sentence creates the adapter and
		// layout manager, and later sentences swap their data into the same adapter.
		if (questionRecycler == null) {
			initQuestionRecycler(sentences);
		} else {
			// setSentences recalculates the text size but does not notify, so the notify call here
			// is needed to redraw.
			questionAdapter.setSentences(sentences);
			questionAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * @param sname 完整句子
	 */
	private void refreshAnswerWords(String sname) {
		String[] words = sname.trim().split(" ");

		// Choices come from the same split sentence, passed through addSynonyms and shuffle; a
		// chip's index in this final array is the code stored in the slot it fills.
		words = TextUtils2.addSynonyms(words);
		words = TextUtils2.shuffle(words);
		
		//刷新控件
		if (answerRecycler == null) {
			initAnswerRecycler(words);
		} else {
			// setWords also resets every selected flag, so chips hidden for the last sentence show
			// again.
			answerAdapter.setWords(words);
			answerAdapter.notifyDataSetChanged();
		}
	}
	
	private void initAnswerRecycler(String[] words) {
		FlowLayoutManager flayout = new FlowLayoutManager();
		answerRecycler = (RecyclerView) this.findViewById(R.id.mRecyclerViewAnswer);
		// Flow layout wraps the chips onto new lines; the decoration spaces them by 5dp converted
		// to pixels.
		answerRecycler.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(this, 5.0F)));
		answerRecycler.setLayoutManager(flayout);
		answerAdapter = new WordAnswerAdapter(words);
		answerRecycler.setAdapter(answerAdapter);
	}
	
	private void initQuestionRecycler(List<Map<String, Object>> sentences) {
		FlowLayoutManager flayout = new FlowLayoutManager();
		questionRecycler = (RecyclerView) this.findViewById(R.id.mRecyclerViewQuestion);
		questionRecycler.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(this, 2.0F)));
		questionRecycler.setLayoutManager(flayout);
		questionAdapter = new WordQuestionAdapter(sentences);
		questionRecycler.setAdapter(questionAdapter);
	}
	
	/**
	 * 确定作答
	 */
	private void checkAnswer() {
		// getUserAnswer returns an empty string while any word slot is blank, so this guard also
		// stops a partly filled sentence.
		String userAnswer = questionAdapter.getUserAnswer().trim();
		if(TextUtils2.isBlank(userAnswer)){
			ToastUtils.showShortToast(this, "请先完成答题！");
			return;
		}
		// The expected sentence and the assembled answer are each passed through
		// removeNonAlphanumeric and then compared with String.equals, which is case-sensitive.
		String answer = (currentSentence.get("sname") + "").trim();
		final Map<String, Object> record = new HashMap<String, Object>();
		// taskId arrives as a Double and is stored as an int in the record that goes into
		// reportContent.
		record.put("taskId", ((Double)currentSentence.get("taskId")).intValue());//加入任务
		//不可重置
		resetIcon.setVisibility(View.GONE);
		//不允许答题
		answerEnabled = false;
		//答案匹配
		if (TextUtils2.removeNonAlphanumeric(userAnswer).equals(TextUtils2.removeNonAlphanumeric(answer))) {//符合
			//正确
			resultIcon.setVisibility(View.VISIBLE);
			resultIcon.setText(R.string.right);
			resultIcon.setTextColor(getResources().getColor(R.color.green));
			//答案颜色
			questionAdapter.setTextColorRes(R.color.green);
            //显示
			answerLayout.setVisibility(View.VISIBLE);
			answerText.setText("释义：" + currentSentence.get("translation"));
			//提交/下一句
			if ((((Double)report.get("completeTask")).intValue() + answeredSentences.size()) >= totalTask) {
				submitButton.setText("提交");
			} else {
				submitButton.setText("下一句");
			}
			submitButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
            //加监听
			submitButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// A sentence already recorded as wrong keeps that record, so getting it right
					// on a later try adds no right count.
					if (!answeredSentences.contains(currentSentence)) {
						record.put("res", 1);
						rightCount++;
						reportItems.add(record);
						answeredSentences.add(currentSentence);
					}	
					// Example: completeTask 3, totalTask 5 and two sentences recorded this session
					// give 3+2 = 5, so the report is saved instead of loading another sentence.
					if ((((Double)report.get("completeTask")).intValue() + answeredSentences.size()) >= totalTask) {//统计完成
						saveReport();
					} else {
						// currentNum was incremented when this sentence was shown, so this sends
						// the sentence's 1-based number.
						loadNextSentence("" + currentNum);
					}
				}
			});
		} else {
			//错误
			resultIcon.setVisibility(View.VISIBLE);
			resultIcon.setText(R.string.wrong_01);
			resultIcon.setTextColor(getResources().getColor(R.color.red));
			//答案颜色
			questionAdapter.setTextColorRes(R.color.red);	
			// Keeps chip taps in checked mode for the retry, because resetAnswerState does not
			// clear this flag.
			answeredWrong = true;
            //显示
			submitButton.setText("重写");
			submitButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
            //显示
			answerLayout.setVisibility(View.VISIBLE);
			// The HTML lists the expected words, marks in red those the user filled differently,
			// and adds the translation after a line break.
			String answerText = questionAdapter.getCorrectSentenceHtml().trim();
			this.answerText.setText(Html.fromHtml(answerText));
            //加监听
			submitButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only the first attempt at a sentence is recorded: res 0, plus the typed text
					// URL-encoded as UTF-8; if the encoding throws, the record goes in without
					// input.
					if (!answeredSentences.contains(currentSentence)) {
						record.put("res", 0);
						wrongCount++;
						try {
							// 使用URLEncoder.encode对特殊和不可见字符进行编码
							record.put("input", URLEncoder.encode(userAnswer, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
						}
						// After recording, resetAnswerState clears the board so the same sentence
						// can be filled again under the answeredWrong rules.
						reportItems.add(record);
						answeredSentences.add(currentSentence);
					}	
					// 加载初值
					resetAnswerState();
				}
			});
		}
	}
	
	/**
	 * 发音
	 */
	private void playAudio() {
		// String concatenation turns the value into text; if the name is blank, nothing plays and
		// no message is shown.
		String audioName = currentSentence.get("enAudio")+"";
		if (!TextUtils2.isBlank(audioName)) {
			// The file path is looked up with lessonId; a blank path is reported to the user as a
			// missing audio file.
			String soundPath = AudioPlayer.getInstance().getAudioPath(lessonId, 1, audioName);

			if (!TextUtils2.isBlank(soundPath)) {
				String audioCode = currentSentence.get("audioCode")+"";
				// 播放速度
				String speedStr = UserSession.getInstance().getListenSpeed();
				float speed = 1f;
				if (!TextUtils2.isBlank(speedStr)) {
					speed = Float.parseFloat(speedStr);
				}
				// 播放实现
				AudioPlayer.getInstance().play(soundPath, audioName, audioCode, speed);
				// Attached right after play; on stop or error it puts back the still play image,
				// which ends the animation started below.
				AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
					@Override
					public void onError() {
						ToastUtils.showShortToast(StudySentenceListen.this,"音频文件播放失败!");
						playerButton.setImageResource(R.mipmap.playbtn_02);
					}
					@Override
					public void onStop() {
						playerButton.setImageResource(R.mipmap.playbtn_02);
					}
				});
				// 图标动画开始
				playerButton.setImageResource(R.drawable.play_anim_btn);
				// The play_anim_btn drawable must be an AnimationDrawable for this cast to work.
				AnimationDrawable anim = (AnimationDrawable) playerButton.getDrawable();
				anim.start();
			} else {
				ToastUtils.showShortToast(this, "音频文件不存在!");
			}
		}
	}
	
	/**
	 * 按钮单击事件实现
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The first sentence reaches checkAnswer through the subOk branch, since the button's
		// listener stays the activity until checkAnswer or showNextSentence replaces it.
		if (id == R.id.sentencePlayer) {// 播放
			playAudio();
		} else if (id == R.id.subOk) { // 确定
			checkAnswer();
		} else if (id == R.id.toReset) { // 重置:还原为初始作答状态
			// FastClickGuard drops rapid repeated taps on the reset icon.
			if(FastClickGuard.isFastClick()){
				return;
			}
			
			//重新作答
			questionAdapter.clearInputs();
			//答案选项可见
			answerAdapter.clearSelection();
			//重置按钮
			resetIcon.setVisibility(View.GONE);
			//隐藏答案栏
			answerLayout.setVisibility(View.INVISIBLE);
		}
	}
		
	/**
	 * 重置,加载初值
	 */
	private void resetAnswerState() {
		//可以答题
		answerEnabled = true;
		//答案颜色重置
		questionAdapter.setTextColorRes(R.color.text_black);
		//重置标记
		resultIcon.setVisibility(View.GONE);
		// Restores the same unanswered look that showNextSentence sets up, but leaves
		// answeredWrong as it is.
		resultIcon.setText(R.string.right);
		resultIcon.setTextColor(getResources().getColor(R.color.green));
		//按钮
		submitButton.setText("确定");
		submitButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
		//答案文本
		answerLayout.setVisibility(View.INVISIBLE);
		answerText.setText("");
		//提交
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hands the button back to checkAnswer for the retry.
				checkAnswer();
			}
		});
		//重新作答
		questionAdapter.clearInputs();
		//答案选项可见
		answerAdapter.clearSelection();
		//重置按钮
		resetIcon.setVisibility(View.GONE);
	}

	/**
	 * 每秒计数一次,最多计10分钟
	 */
	Handler timerHandler = new Handler();
	/**
	 * Posts itself again every 1000 ms; starting from 1, it stops once secondsCounter reaches 601,
	 * so one sentence adds at most 601 seconds.
	 */
	Runnable timerTask = new Runnable() {
		@Override
		public void run() {
			secondsCounter++;

			if (secondsCounter <= (60 * 10)) {
				timerHandler.postDelayed(this, 1000);
			} else {
				// Stopping here is what caps the count; showFirstSentence and showNextSentence
				// start the chain again.
				timerHandler.removeCallbacks(timerTask);
			}
		}
	};

	/**
	 * 保存报告
	 */
	public void saveReport() {
		// The base counts all come from the report map of the first response; this session's
		// counts are added to them or taken from them.
		String id = ((Double)report.get("id")).intValue() + "";// 服务端生成的报告id
		String lessonId = this.lessonId;//任务lessonId
		String studyPlanId = this.planId; // 计划id
		String totalTask = ((Double)report.get("totalTask")).intValue() + "";// 任务总数目(句子数量)
		String reportTitle = report.get("reportTitle") + "";
		// Adds the seconds on the current sentence, which have not yet been added to
		// studyDuration.
		String studyDuration = (this.studyDuration + secondsCounter) + "";// 当前任务学习时间
		String completeTask = ((Double)report.get("completeTask")).intValue() + answeredSentences.size() + "";// 已完成任务数量(句子数量)
		// Example: newTask 10 with 3 sentences recorded gives 7 remaining, while completeTask goes
		// up by the same 3.
		String newTask = ((Double)report.get("newTask")).intValue() - answeredSentences.size() + "";// 计划中剩余的任务数量(句子数量)
		
		String rightNum = ((Double)report.get("rightNum")).intValue() + rightCount + "";// 作答正确数量
		String wrongNum = ((Double)report.get("wrongNum")).intValue() + wrongCount + "";// 作答错误数量
		// Each record holds taskId and res, and a wrong one also holds the encoded input.
		String reportContent = JsonUtil.toJson(reportItems);
		
		com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studySentenceTest/saveReport"));
		request.tag(this);
		request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
		request.params("id", id);
		request.params("lessonId", lessonId);
		request.params("studyCourseId", studyCourseId);
		request.params("studyPlanId", studyPlanId);
		request.params("studyType", "3");//智能听写
		request.params("totalTask", totalTask);
		request.params("reportTitle", reportTitle);
		request.params("studyDuration", studyDuration);
		request.params("completeTask", completeTask);
		request.params("newTask", newTask);
		request.params("rightNum", rightNum);
		request.params("wrongNum", wrongNum);
		request.params("reportContent", reportContent);
		request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
			@Override
			public void onError(Response<Resp<Map<String, Object>>> response) {
				Logger.d("失败-->" + response.getException());
				handleRequestError(null, response);
			}

			@Override
			public void onSuccess(Response<Resp<Map<String, Object>>> response) {
				Resp<Map<String, Object>> resp = response.body();
				String code = resp.getCode();
				if ("0".equals(code)) {
					Map<String, Object> result = resp.getData();
					if (result != null && result.size() > 0) {
						// isEnd 1 opens the report screen with reportId, title, total time and
						// totalTask; any other value skips it.
						int isEnd = ((Double)result.get("isEnd")).intValue();
						//任务完成
						if (isEnd == 1) {
							int reportId = ((Double)result.get("reportId")).intValue();
							Intent intent = new Intent(StudySentenceListen.this, StudySentenceListenReport.class);
							intent.putExtra("lessonName", report.get("reportTitle") + "");
							// 耗时
							int duration = StudySentenceListen.this.studyDuration + secondsCounter;
							intent.putExtra("effectiveTime", duration);
							// 句子总数量
							intent.putExtra("totalTask", StudySentenceListen.this.totalTask);
							intent.putExtra("reportId", reportId);
							// For any success code the activity finishes, whether or not the
							// report screen opened; an empty result map skips the refresh event
							// but still finishes.
							startActivity(intent);
						}
						//通知刷新
						EventBusUtil.post(new EventBusEvent<String>(35, ""));
					}
					//finish
					finish();
				} else {
					// A non-zero code leaves the activity open, so the learner can save again
					// through the button or the exit dialog.
					ToastUtils.showShortToast(context, resp.getMsg());
				}
			}
		});
	}
	
	/**
	 * 确认退出
	 */
	private void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示：");
		builder.setMessage("您还未完成本次句子智能听写的学习，是否确认退出？");
		builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With nothing recorded there is no report to send, so the activity just closes.
				if (answeredSentences.size() > 0) {
					saveReport();
				} else {
					finish();
				}
			}
		});
		// A null listener only dismisses the dialog, and the learner stays on the current
		// sentence.
		builder.setNegativeButton("继续学习", null);
		builder.show();
	}

	// ====================================================================================

	class WordQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * Token maps built by refreshQuestionWords: word tokens carry name (the expected word),
		 * input (the filled text) and code (a chip index); punctuation and space tokens carry only
		 * name and their flag.
		 */
		private List<Map<String, Object>> sentences;// 句子内容
		/**
		 * A colour resource id, not a colour value; onBindViewHolder turns it into a colour.
		 */
		private int textColor = R.color.text_black;// 文字颜色
		private int textSize = 18;// 文字大小
		
		public WordQuestionAdapter(List<Map<String, Object>> sentences) {
			this.sentences = sentences;
			//根据单词数设置字号
			int count = 0;
			for (int i=0; i<sentences.size(); i++) {
				Map<String, Object> sentence = sentences.get(i);
				boolean isWord = sentence.get("isWord") == null ? false : (boolean)sentence.get("isWord");
				if (isWord) {
					count ++;
				}
			}
			// The font size depends only on the number of word tokens, not on their length.
			textSize = TextUtil.calcTextSize(count);
		}
		
		/** 将单词填入第一个空位,与该位置的单词不符则返回false **/
		public boolean tryFillWord(String letter, int code) {
			// Only the first blank word slot is checked: if the text equals its expected name, the
			// slot is filled and the method returns true; otherwise it returns false and nothing
			// changes. With no blank slot left it returns true.
			Map<String, Object> sen = null;
			for (int i=0; i<sentences.size(); i++) {
				sen = sentences.get(i);
				boolean isWord = sen.get("isWord") == null ? false : (boolean)sen.get("isWord");
				if (isWord) {
					String input = sen.get("input") + "";
					if (TextUtils2.isBlank(input)) {
						//比较是否相等
						String name = sen.get("name") + "";
						if (name.equals(letter)) {
							//配置输入信息
							sen.put("input", letter);
							sen.put("code", code);
							notifyDataSetChanged();
							break;
						}
						return false;
					}
				}
			}
			
			return true;
		}
		
		/**
		 * 清空用户输入
		 */
		public void clearInputs() {
			for (int i=0; i<sentences.size(); i++) {
				Map<String, Object> sentence = sentences.get(i);
				boolean isWord = sentence.get("isWord") == null ? false : (boolean)sentence.get("isWord");
				if (isWord) {
					//清空input值
					sentence.put("input", "");
					// code is cleared along with input, so an old chip index cannot be used to
					// deselect a chip later.
					sentence.put("code", null);
				}
			}
			
			// 刷新界面
			this.notifyDataSetChanged();
			// 显示答案选项
			answerAdapter.notifyDataSetChanged();
		}
		
		/**
		 * 获取用户答案片段(非html)
		 * 
		 * @return
		 */
		public String getUserAnswer() {
			// Rebuilds the sentence from tokens: space markers add spaces, punctuation adds its
			// text, and words add their input. Any blank word slot returns "" at once, so a
			// non-blank result means every slot is filled.
			String answer = "";
			
			for (int i=0; i<sentences.size(); i++) {
				Map<String, Object> sentence = sentences.get(i);
				boolean isSpace = sentence.get("isSpace") == null ? false : (boolean) sentence.get("isSpace");
				if (isSpace) {
					answer = answer + " ";
					continue;
				}
				
				boolean isPunctuate = sentence.get("isPunctuate") == null ? false : (boolean)sentence.get("isPunctuate");
				if (isPunctuate) {
					String name = sentence.get("name") + "";
					answer = answer + name;
					continue;
				}
				
				boolean isWord = sentence.get("isWord") == null ? false : (boolean) sentence.get("isWord");
				if (isWord) {
					String input = sentence.get("input") + "";
					if (TextUtils2.isBlank(input)) {
						return "";
					}
					
					answer = answer + input;
				}
			}
			
			return answer;
		}
		
		/**
		 * 获取正确作答句子
		 * <p>
		 * 并将错误答案标红
		 * </p>
		 * 
		 * @return
		 */
		public String getCorrectSentenceHtml() {
			// Correct inputs appear as typed, wrong ones as the expected name in red followed by a
			// space, and blank slots add nothing.
			String html = "正确句子：";
			
			for (int i=0; i<sentences.size(); i++) {
				Map<String, Object> sentence = sentences.get(i);
				boolean isSpace = sentence.get("isSpace") == null ? false : (boolean) sentence.get("isSpace");
				if (isSpace) {
					html = html + " ";
					continue;
				}
				
				boolean isPunctuate = sentence.get("isPunctuate") == null ? false : (boolean)sentence.get("isPunctuate");
				if (isPunctuate) {
					String name = sentence.get("name") + "";
					html = html + name;
					continue;
				}
				
				boolean isWord = sentence.get("isWord") == null ? false : (boolean) sentence.get("isWord");
				if (isWord) {
					String name = sentence.get("name") + "";
					String input = sentence.get("input") + "";
					if (!TextUtils2.isBlank(input)) {
						if (name.equals(input)) {
							html = html + input;
						} else {
							html = html + "<font color=\"red\">" + name + "</font> ";
						}
					} else {
						html = html + input;
					}
				}
			}
			
			// Html.fromHtml reads <br> as a line break, which puts the translation on its own
			// line.
			html = html + "<br>释义：" + currentSentence.get("translation");
			return html;
		}
		
		/**
		 * 获取正确的答案页面
		 * <p>
		 * 并将未填充的答案标红
		 * </p>
		 * 
		 * @return
		 */
		public String getAnswerHtml() {
			String html = "正确答案：";
			
			boolean firstEmpty = true;
			
			for (int i=0; i<sentences.size(); i++) {
				Map<String, Object> sentence = sentences.get(i);
				boolean isSpace = sentence.get("isSpace") == null ? false : (boolean) sentence.get("isSpace");
				if (isSpace) {
					html = html + " ";
					continue;
				}
				
				boolean isPunctuate = sentence.get("isPunctuate") == null ? false : (boolean)sentence.get("isPunctuate");
				if (isPunctuate) {
					String name = sentence.get("name") + "";
					html = html + name;
					continue;
				}
				
				boolean isWord = sentence.get("isWord") == null ? false : (boolean) sentence.get("isWord");
				if (isWord) {
					String name = sentence.get("name") + "";
					String input = sentence.get("input") + "";
					if (!TextUtils2.isBlank(input)) {
						if (name.equals(input)) {
							html = html + input;
						} else {
							html = html + "<font color=\"red\">" + input + "</font> ";
						}
					} else {
						if (firstEmpty) {
							firstEmpty = false;
							html = html + "<font color=\"red\">" + name + "</font> ";
						} else {
							html = html + name;
						}
					}
				}
			}
			
			return html;
		}
		
		/**
		 * Fills the first blank word slot without checking the word; used in the normal answering
		 * state. If every slot is filled, nothing changes.
		 */
		public void fillWord(String letter, int code) {
			for (int i=0; i<sentences.size(); i++) {
				Map<String, Object> sen = sentences.get(i);
				boolean isWord = sen.get("isWord") == null ? false : (boolean)sen.get("isWord");
				if (isWord) {
					String input = sen.get("input") + "";
					if (TextUtils2.isBlank(input)) {
						//配置输入信息
						sen.put("input", letter);
						sen.put("code", code);
						this.notifyDataSetChanged();
						break;
					}
				}
			}
		}
		
		/**
		 * Changes the colour of every word slot at once; punctuation stays black because
		 * onBindViewHolder sets it separately.
		 */
		public void setTextColorRes(int color) {
			this.textColor = color;
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getItemCount() {
			return sentences.size();
		}

		/**
		 * Does not notify; refreshQuestionWords calls notifyDataSetChanged after this.
		 */
		public void setSentences(List<Map<String, Object>> sentences) {
			this.sentences = sentences;
			int count = 0;
			for (int i=0; i<sentences.size(); i++) {
				Map<String, Object> sentence = sentences.get(i);
				boolean isWord = sentence.get("isWord") == null ? false : (boolean)sentence.get("isWord");
				if (isWord) {
					count ++;
				}
			}
			textSize = TextUtil.calcTextSize(count);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			QuestionHolder questionHolder = (QuestionHolder) holder;
			TextView tv = questionHolder.letterView;
			// Views are recycled, so each bind sets colour, size, visibility, text and listener
			// again for its token type.
			tv.setTextColor(getResources().getColor(textColor));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			final Map<String, Object> sentence = sentences.get(position);
			String name = sentence.get("name") + "";
			boolean isSpace = sentence.get("isSpace") == null ? false : (boolean) sentence.get("isSpace");
			if (isSpace) {
				// Space markers take no room on screen; they only matter when the answer text is
				// built.
				tv.setVisibility(View.GONE);
				return;
			}
			
			boolean isPunctuate = sentence.get("isPunctuate") == null ? false : (boolean) sentence.get("isPunctuate");
			if (isPunctuate) {
				tv.setTextColor(getResources().getColor(R.color.text_black));
				tv.setVisibility(View.VISIBLE);
				tv.setBackgroundColor(getResources().getColor(R.color.transparent));
				tv.setText(name);
				tv.setOnClickListener(null);
				return;
			}
			
			boolean isWord = sentence.get("isWord") == null ? false: (boolean) sentence.get("isWord");
			if (isWord) {
				tv.setVisibility(View.VISIBLE);
				tv.setTypeface(typeface);
				tv.setBackgroundResource(R.drawable.bg_edittext_line);
				final String input = sentence.get("input") + "";
				if (!TextUtils2.isBlank(input)) {
					tv.setText(input);
					tv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// A filled slot can be cleared only in the normal state while
							// answering is enabled.
							if (answeredWrong || !answerEnabled) {
								return;
							}
							new AlertDialog.Builder(StudySentenceListen.this)
									.setTitle("提示：")
									.setMessage(
											"是否清除[" + input + "]？")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													sentence.put("input", "");
													WordQuestionAdapter.this.notifyDataSetChanged();
													// The stored chip index brings that chip back; code
													// stays in the map, but the blank input makes the
													// slot count as empty again.
													int code = (Integer) sentence.get("code");
													answerAdapter.deselectWord(code);
												}
											}).setNegativeButton("取消", null).setCancelable(false)
									.show();
						}
					});
				} else {
					tv.setText("");
					tv.setOnClickListener(null);
					// Empty slots get a 20dp minimum width so they still take space on screen.
					tv.setMinWidth(StatusBarUtil.dp2px(StudySentenceListen.this, 20.0F));
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = View.inflate(StudySentenceListen.this, R.layout.study_phrase_exam_word_question_item_v4, null);
			return new QuestionHolder(view);
		}
		
		class QuestionHolder extends RecyclerView.ViewHolder {
			private TextView letterView;
			public QuestionHolder(View itemView) {
				super(itemView);
				this.letterView = (TextView) itemView.findViewById(R.id.letter);
			}
		}
	}
	
	class WordAnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * words and selected are parallel arrays; a selected chip is hidden, and its index is
		 * stored as code in the slot it filled.
		 */
		private String[] words;
		private boolean[] selected;
		private int textSize = 18;
		
		public WordAnswerAdapter(String[] words) {
			this.words = words;
			this.selected = new boolean[words.length];
			for (int i=0; i<selected.length; i++) {
				selected[i] = false;
			}	
			this.textSize = TextUtil.calcTextSize(words.length);
		}

		/**
		 * 清空选择
		 */
		public void clearSelection() {
			for (int i=0; i<selected.length; i++) {
				selected[i] = false;
			}
			notifyDataSetChanged();
		}

		/**
		 * 将作答中有选择过的答案恢复
		 * 
		 * @param code		词库下标
		 */
		public void deselectWord(int code) {
			// code must be a valid index into selected; it comes from the slot this chip filled.
			selected[code] = false;
			notifyDataSetChanged();

			// 是否可重置:都未做选择则不可重置
			resetIcon.setVisibility(View.GONE);
			for (boolean sel : selected) {
				if (sel) {
					resetIcon.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
		
		public void setWords(String[] words) {
			this.words = words;
			this.selected = new boolean[words.length];
			for (int i=0; i<selected.length; i++) {
				selected[i] = false;
			}	
			this.textSize = TextUtil.calcTextSize(words.length);
		}
		
		@Override
		public int getItemCount() {
			return words.length;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			AnswerHolder answerHolder = (AnswerHolder) holder;
			final TextView letter = answerHolder.letterView;
			letter.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			// Only the middle part of splitPunctuation is shown, and this shown text is what gets
			// filled into a slot, so leading and trailing punctuation never reach the answer.
			letter.setText(TextUtils2.splitPunctuation(words[position]).get(1));
			letter.setTypeface(typeface);
			if (!selected[position]) {
				letter.setVisibility(View.VISIBLE);
				letter.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (!answerEnabled) {
							return;
						}
						
						if (!TextUtils2.isBlank(questionAdapter.getUserAnswer())) {//已全部填满
							return;
						}
					
						// In the normal state a tap always fills the next slot; after a wrong
						// check the slot accepts only its expected word, and a refused tap shows
						// the hint HTML instead.
						if (!answeredWrong) {//目前作答未错误
							letter.setVisibility(View.INVISIBLE);
							selected[position] = true;
							resetIcon.setVisibility(View.VISIBLE);
							
							String text = letter.getText().toString();
							questionAdapter.fillWord(text, position);
						} else {//目前呈错误状态
							String text = letter.getText().toString();
							if (questionAdapter.tryFillWord(text, position)) {
								//隐藏答案提示
								answerLayout.setVisibility(View.INVISIBLE);
								
								letter.setVisibility(View.INVISIBLE);
								selected[position] = true;
								// This path hides the chip by redrawing with its selected flag
								// set, and the normal path also hides the view directly.
								WordAnswerAdapter.this.notifyDataSetChanged();
							} else {
								//提示答案
								answerLayout.setVisibility(View.VISIBLE);
                                String html = questionAdapter.getAnswerHtml().trim();
                                answerText.setText(Html.fromHtml(html));
							}
						}		
					}
				});
			} else {
				letter.setVisibility(View.INVISIBLE);
				letter.setOnClickListener(null);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = View.inflate(StudySentenceListen.this, R.layout.study_phrase_exam_word_answer_item_v4, null);
			return new AnswerHolder(view);
		}
		
		class AnswerHolder extends RecyclerView.ViewHolder {
			private TextView letterView;
			public AnswerHolder(View itemView) {
				super(itemView);
				this.letterView = (TextView) itemView.findViewById(R.id.letter);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the timer chain and releases the shared AudioPlayer so neither outlives the
		// activity.
		timerHandler.removeCallbacks(timerTask);
		
		AudioPlayer.getInstance().release();
		super.onDestroy();
	}
	
	/**
	 * 返回键确认退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the same exit dialog, which may save the report before
		// closing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }

		return super.onKeyDown(keyCode, event);
	}
}
