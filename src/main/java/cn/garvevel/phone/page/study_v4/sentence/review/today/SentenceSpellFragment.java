/*
 * Runs a spelling pre-test over a list of sentences. Each sentence's words are shuffled into
 * tappable chips, and the learner taps them into blank slots laid out in sentence order with the
 * punctuation already shown, then submits. The two adapters share state through the chip position
 * stored as each slot's code, so filling, clearing and resetting must update both lists together.
 * A per-sentence second counter is added to a running total on each advance. At the end, results
 * are posted to the server when no answer was wrong, or handed to the next stage along with the
 * wrong sentences.
 */
package cn.garvevel.phone.page.study_v4.sentence.review.today;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import session.UserSession;
import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.flowlayout.FlowLayoutManager;
import cn.garvevel.phone.ui.flowlayout.SpaceItemDecoration;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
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

/**
 * 句子背诵复习-摘主界面模块-前测
 */
public class SentenceSpellFragment extends BaseFragment implements View.OnClickListener{
	public final static String SPELL_SELECT_KEY="spellSelectStr";

	private TextView selectCode;//当前句子序号
	private TextView countCode;//句子总数
	private TextView translation;//翻译
	private ImageView sentencePlayer;//句子播放按钮
	private ProgressBar mProgressBar;//进度界面
	private Button subOk;//确定按钮
	private LinearLayout answerLay;//回答布局
	private AliFontIconView toReset;//重置按钮
	private TextView answer;//回答内容

	private RecyclerView mRecyclerViewAnswer;//回答
	private HomeFlowAdapter homeFlowAdapter;
	private RecyclerView mRecyclerViewQuestion;//问题
	private QuestionAdapter questionAdapter;

	/**请求参数*/
	private Map<String, Object> paramsMap = null;
	/**原始数据*/
	private List<Map<String, Object>> oldDataMapList = new ArrayList();
	/**已经回答过的句子***/
	private List<Map<String,Object>> answers=new ArrayList();
	/**错误的句子**/
	private List<Map<String, Object>> wrongDataMapList = new ArrayList();
	/**当前处理的句子**/
	private Map<String,Object> curData= new HashMap();
	/**当前进度下角标**/
	private int rateIndex=0;
	/**句子总数**/
	private int countNum=0;
	/**累计学习时间*/
	private int worktime = 0;
	/**报告**/
	private List<Map<String,Object>> report=new ArrayList();
	/**
	 * Per-sentence records with res (1 right, 0 wrong), the raw input text and the sentence map
	 * itself, forwarded to the next stage; unlike report, the input here is not URL-encoded, and
	 * right answers carry it too.
	 */
	private List<Map<String,Object>> learningTasksReport=new ArrayList();
	/**对的个数前测group**/
	private int  right=0;
	/**错的个数前测group**/
	private int  wrong=0;
	/**父级activity**/
	private StudySentenceTodayMemory studyTodayPagerActivity;
	/**回答文本样式 **/
	private Typeface typeface;
	/***单个句子计时（秒）**/
	private int defWorkTime=1;
	/** 计时Handler */
	Handler timerHandler = new Handler();
	/** 创建Runnable对象，并且实现run方法 */
	Runnable timerTask = new Runnable() {
		@Override
		public void run() {
			// Counts seconds on the current sentence: each run adds one and reschedules itself a
			// second later, so the value is about 1 plus the elapsed seconds; once it passes 600
			// it stops rescheduling, which caps the count near ten minutes.
			defWorkTime++;
			if(defWorkTime > 600){// 超过10分钟，停止计时
				timerHandler.removeCallbacks(timerTask);
			}else {
				timerHandler.postDelayed(timerTask, 1000);
			}
		}
	};
	
	private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_sentence_memory_before_v4, null);
        // Arguments must be read first: initViews uses the host activity and the sentence list
        // that readArguments sets, and shows the first sentence at once.
        readArguments();
        initViews();
        return rootView;
    }
    
	/**
	 * 初始化视图
	 */
	private void initViews(){
		//获取绑定页面元素
		mProgressBar = rootView.findViewById(R.id.mProgressBar);
		selectCode = rootView.findViewById(R.id.selectCode);
		countCode = rootView.findViewById(R.id.countCode);
		translation =  rootView.findViewById(R.id.translation);
		sentencePlayer =  rootView.findViewById(R.id.sentencePlayer);
		subOk =  rootView.findViewById(R.id.subOk);
		toReset = rootView.findViewById(R.id.toReset);
		answerLay  = rootView.findViewById(R.id.answerLay);
		answer =rootView.findViewById(R.id.answer);

		// 添加事件
		sentencePlayer.setOnClickListener(this);
		subOk.setOnClickListener(this);
		toReset.setOnClickListener(this);

		studyTodayPagerActivity.setTitleText("学前测试");

		// 设置字体
		typeface = SpanUtils.getTypeface(context);
		answer.setTypeface(typeface);

		// 设置单条数据显示
		showSentence(oldDataMapList.get(rateIndex));
	}

	/**
	 * Splits the sentence on single spaces and shuffles the words for the chip list; the
	 * RecyclerView is built on the first sentence only, and afterwards only its data is swapped,
	 * which also marks every chip unused.
	 */
	private void initAnswer(String str){
		//解析
		String[] words= str.trim().split(" ");
		//乱序
		words = TextUtils2.shuffle(words);
		if(mRecyclerViewAnswer==null) {
			initAnswerRecycler(words);
		}else{
			homeFlowAdapter.setSentences(words);
			homeFlowAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs once per view; initAnswer checks for null first so the spacing decoration and layout
	 * manager are not added again.
	 */
	private void initAnswerRecycler(String[] words){

		FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
		mRecyclerViewAnswer = rootView.findViewById(R.id.mRecyclerViewAnswer);
		mRecyclerViewAnswer.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(context, 5.0f)));
		mRecyclerViewAnswer.setLayoutManager(flowLayoutManager);
		homeFlowAdapter = new HomeFlowAdapter(words);
		mRecyclerViewAnswer.setAdapter(homeFlowAdapter);
	}

	/**
	 * Builds the slot list in sentence order, reading each token's three parts as leading
	 * punctuation, word and trailing punctuation. For a token split into "", "Hi", "," the list
	 * gets word Hi, punctuation "," and then a space entry.
	 */
	private void initQuestion(String str){

		//解析
		String[] words= str.trim().split(" ");
		List<Map<String, Object>> datas= new ArrayList();
		for(int i=0;i<words.length;i++){
			List<String> fh = TextUtils2.splitPunctuation(words[i]);
			// A token that does not split into exactly three parts adds no word slot, only the
			// space entry below.
			if(fh.size()==3){
				//前符号
				if(!TextUtils2.isBlank(fh.get(0))) {
					Map<String, Object> before = new HashMap();
					before.put("name", fh.get(0));
					before.put("isPunctuate", true);
					datas.add(before);
				}
				//单词
				Map<String,Object> n = new HashMap();
				n.put("name",fh.get(1));
				n.put("input","");
				n.put("isWord",true);
				datas.add(n);
				//尾符号
				if(!TextUtils2.isBlank(fh.get(2))) {
					Map<String, Object> after = new HashMap();
					after.put("name", fh.get(2));
					after.put("isPunctuate", true);
					datas.add(after);
				}
			}
			// A space entry follows every token, including the last, so getAnswer ends with a
			// space that est trims; the entry renders as GONE.
			Map<String,Object> denfaultCol = new HashMap();
			denfaultCol.put("name","");
			denfaultCol.put("isSpace",true);
			datas.add(denfaultCol);
		}
		if(mRecyclerViewQuestion==null){
			initQuestionRecycler(datas);
		}else{
			questionAdapter.setSentences(datas);
			questionAdapter.notifyDataSetChanged();
		}

	}

	private void initQuestionRecycler(List<Map<String, Object>> datas){

		FlowLayoutManager questionFlowLayoutManager = new FlowLayoutManager();
		mRecyclerViewQuestion = rootView.findViewById(R.id.mRecyclerViewQuestion);
		mRecyclerViewQuestion.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(context, 2.0f)));
		mRecyclerViewQuestion.setLayoutManager(questionFlowLayoutManager);
		questionAdapter = new QuestionAdapter(datas);
		mRecyclerViewQuestion.setAdapter(questionAdapter);
	}

	/**
	 * 初始化进度条并显示句子
	 * @param data 句子
	 */
	private void showSentence(Map<String,Object> data){
		// Used for the first sentence only: it resets the index and total, starts worktime from
		// the counter's field default, restarts the timer and builds both lists. Example with 4
		// sentences: progress is (0+1)*100/4 = 25. The list must hold at least one sentence,
		// because element 0 is read and countNum is a divisor.
		this.curData=data;
		// 设置翻译
		TextUtil.adjustTextSize(data.get("sname")+"",translation);
		translation.setText(data.get("translation")+"");

		rateIndex=0;
		countNum=oldDataMapList.size();
		countCode.setText(countNum+"");
		// 设置进度
		mProgressBar.setProgress((rateIndex+1)*100/countNum);

		// 设置学习时长
		studyTodayPagerActivity.setStudyTimeText("00:00:00");

		//累计时长为0
		worktime=0;
		// The timer has not run yet, so defWorkTime still holds its field default of 1 and the
		// total starts at 1 second.
		worktime+=defWorkTime;
		studyTodayPagerActivity.setStudyTimeText(DateUtils.formatDuration(worktime));
		//开始单个句子计时
		defWorkTime=1;
		// Removing before posting keeps one pending timer task, so the counter does not advance
		// twice per second.
		timerHandler.removeCallbacks(timerTask);// 移除计时
		timerHandler.postDelayed(timerTask, 1000);

		this.initQuestion(this.curData.get("sname")+"");
		this.initAnswer(this.curData.get("sname")+"");

		//播放句子
		playSentence(curData);

		// rateIndex now counts the sentences shown, which is also the list index of the next one
		// that est passes to showNext.
		rateIndex=rateIndex+1;
		this.selectCode.setText(rateIndex+"");
	}

	/**
	 * 显示句子
	 * @param data 数据
	 */
	private void showNext(Map<String,Object> data){

		// Advances without resetting the index or total. Example with 4 sentences: the second call
		// runs with rateIndex 1, so progress is (1+1)*100/4 = 50 and the counter then shows 2.
		this.curData=data;
		// 设置翻译
		TextUtil.adjustTextSize(data.get("sname")+"",translation);
		translation.setText(curData.get("translation")+"");

		countCode.setText(countNum+"");
		mProgressBar.setProgress((rateIndex+1)*100/countNum);

		//隐藏已经选择图标
		toReset.setVisibility(View.GONE);

		// 设置学习时长
		worktime+=defWorkTime;
		studyTodayPagerActivity.setStudyTimeText(DateUtils.formatDuration(worktime));
		//开始单个句子计时
		defWorkTime=1;
		timerHandler.removeCallbacks(timerTask);// 移除计时
		timerHandler.postDelayed(timerTask, 1000);

		this.initQuestion(curData.get("sname")+"");
		this.initAnswer(curData.get("sname")+"");

		//播放句子
		playSentence(curData);

		rateIndex=rateIndex+1;
		selectCode.setText(rateIndex+"");
	}

	/**
	 * 播放句子
	 * @param data 数据
	 */
	private void playSentence(Map<String,Object> data){
		// A blank audio name means there is nothing to play, so the button keeps its current icon.
		String audioName = data.get("enAudio")+"";
		if(TextUtils2.isBlank(audioName)){
			return;
		}
		// lessonId is read as a Double and truncated, so 12.0 becomes the text "12"; a missing or
		// non-Double value fails this cast.
		String lessonId = (int)((Double)data.get("lessonId")).doubleValue() + "";
		int audioType = 1;
		String audioPath = AudioPlayer.getInstance().getAudioPath(lessonId, audioType, audioName);
		if(TextUtils2.isBlank(audioPath)){
			ToastUtils.showShortToast(context, "音频文件不存在!");
			return;
		}
		String audioCode= data.get("audioCode")+"";
		// 收听倍速
		String listenSpeedStr = UserSession.getInstance().getListenSpeed();
		// Speed comes from the user session and defaults to 1.0 when unset; a non-numeric stored
		// value makes parseFloat throw.
		float listenSpeed = TextUtils2.isBlank(listenSpeedStr)?1.0f:Float.parseFloat(listenSpeedStr);
		AudioPlayer.getInstance().play(audioPath, audioName, audioCode, listenSpeed);
		// The listener is replaced on every play; either callback restores the static play icon
		// that the animation below replaces.
		AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
			@Override
			public void onError() {
				ToastUtils.showShortToast(context, "音频文件播放失败!");
				sentencePlayer.setImageResource(R.mipmap.playbtn_02);
			}
			@Override
			public void onStop() {
				sentencePlayer.setImageResource(R.mipmap.playbtn_02);
			}
		});
		//播放动画
		sentencePlayer.setImageResource(R.drawable.play_anim_btn);
		// The cast holds because play_anim_btn was just set as the image drawable.
		AnimationDrawable ad = (AnimationDrawable) sentencePlayer.getDrawable();
		ad.start();
	}

	/**
	 * 判断回答是否正确
	 */
	private void est(){
		//获取录入结果

		String inputText = questionAdapter.getAnswer().trim();

		// getAnswer returns empty while any word slot is unfilled, so this catches both no input
		// and partial input.
		if(TextUtils2.isBlank(inputText)){
			ToastUtils.showShortToast(context,"请完整拼写句子内容！");
			return;
		}
		// The comparison is exact and case-sensitive against the stored sentence.
		String qa = String.valueOf(curData.get("sname"));
		Map<String,Object> reportMap = new HashMap<String,Object>();
		reportMap.put("taskId", (int)((Double)curData.get("taskId")).doubleValue());
		if(qa.equals(inputText)){
			// A sentence already in answers is not counted again, so each sentence adds at most
			// one right or wrong count and one record to each report list.
			if(!answers.contains(curData)){
				//正确
				reportMap.put("res", 1);
				right++;
				report.add(reportMap);
				answers.add(curData);

				Map<String,Object> reportMap1 = new HashMap<>();
				// 1正确，0错误
				reportMap1.put("res", 1);
				// 输入的内容
				reportMap1.put("input", qa);
				// 对应的数据
				reportMap1.put("data", curData);
				learningTasksReport.add(reportMap1);
			}

		}else{
			if(!answers.contains(curData)){
				//错误
				reportMap.put("res", 0);
				wrong++;
				try {
					// UTF-8 is a charset every Java platform supports, so the empty catch only
					// satisfies the checked exception.
					reportMap.put("input",URLEncoder.encode(inputText, "UTF-8"));
				} catch (UnsupportedEncodingException e) {

				}
				report.add(reportMap);
				answers.add(curData);
				// Wrong sentences are collected here and passed to the next stage in paramsMap by
				// reportResult.
				wrongDataMapList.add(curData);

				Map<String,Object> reportMap1 = new HashMap<>();
				// 1正确，0错误
				reportMap1.put("res", 0);
				// 输入的内容
				reportMap1.put("input", inputText);
				// 对应的数据
				reportMap1.put("data", curData);
				learningTasksReport.add(reportMap1);
			}
		}
		// Finishes once the answered count reaches the total, e.g. after the fourth of 4;
		// otherwise rateIndex already points at the next unshown sentence.
		if(answers.size()>=countNum){
			//结论
			worktime+=defWorkTime;
			timerHandler.removeCallbacks(timerTask);// 移除计时
			// With the counter zeroed, worktime+defWorkTime in the reports equals worktime alone.
			defWorkTime=0;
			reportResult();
		}else{
			showNext(oldDataMapList.get(rateIndex));
		}
	}

	/** 读取参数 */
	private void readArguments(){
		// The host activity must be a StudySentenceTodayMemory or this cast throws. Without
		// arguments the list stays empty, yet initViews reads element 0, so the arguments are
		// required.
		studyTodayPagerActivity =(StudySentenceTodayMemory)activity;
		Bundle arguments = getArguments();
		if(arguments!=null){
			paramsMap = (Map<String, Object>) arguments.getSerializable("paramsMap");
			oldDataMapList = (List<Map<String, Object>>) arguments.getSerializable("oldDataMapList");
		}
	}

	/***
	 * 总学习效果
	 */
	private void reportResult() {
		// A run with no wrong answers goes to the server first and changes stage only after
		// success; otherwise no request is made here, and the totals go to the activity and to the
		// next stage directly.
		if(wrong == 0){// 全部掌握则直接提交
			submitReport();
		}else {
			// 最终报告
			Map<String, Object> reportMap = new HashMap<String, Object>();
			reportMap.put("studyType","3");
			reportMap.put("studyDuration", (worktime+defWorkTime)+"");
			reportMap.put("totalTask",countNum + "");// 总任务数量
			reportMap.put("rightNum",right+"");// 正确数量
			reportMap.put("wrongNum",wrong+"");// 错误数量
			reportMap.put("reportContent",report);
			reportMap.put("learningTasksReport", learningTasksReport);

			// 传输父级
			studyTodayPagerActivity.setTodayReport(reportMap);

			// paramsMap comes from the arguments and must be present; it carries the results into
			// the next stage.
			paramsMap.put("learningTasksReport", learningTasksReport);
			paramsMap.put("effectiveTime", worktime+defWorkTime);
			paramsMap.put("totalTask",countNum);
			paramsMap.put("wrongDataMapList", wrongDataMapList);
			// 进入下一阶段
			studyTodayPagerActivity.showStage(StudySentenceTodayMemory.STAGE_INTRO, paramsMap);
		}

	}

	/**
	 * 提交报告
	 */
	public void submitReport(){

		// reportResult calls this when wrong is 0, matching the fixed "0" wrong counts;
		// reportContent is the report list serialized to JSON.
		String effectiveTime = (worktime+defWorkTime)+"",totalTask=countNum+"",rightNum= right+"",wrongNum="0",memoryRightNum=right+"",memoryWrongNum="0",reportContent= JsonUtil.toJson(report);

		com.lzy.okgo.request.PostRequest<Resp<Map<String,Object>>> request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studySentenceReview/saveReportForExamRight"));

		// Tagging the request with this fragment lets OkGo find it by tag, for example to cancel
		// it.
		com.lzy.okgo.request.PostRequest<Resp<Map<String,Object>>> reportPost = request.tag(this);
		reportPost.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
		reportPost.params("studyType","3");
		reportPost.params("totalTask",totalTask);
		reportPost.params("studyDuration", effectiveTime);
		reportPost.params("rightNum", rightNum);
		reportPost.params("wrongNum", wrongNum);
		reportPost.params("memoryRightNum", memoryRightNum);
		reportPost.params("memoryWrongNum", memoryWrongNum);
		reportPost.params("reportContent",reportContent);
		reportPost.execute(new DialogCallback<Resp<Map<String,Object>>>(context) {
			@Override
			public void onError(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> e) {
				handleRequestError(null, e);
			}
			@Override
			public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
				// 请求结果
				Resp<Map<String,Object>> resp = response.body();
				// The stage changes only when the code is "0" and the data map is non-empty; a "0"
				// code with empty data does nothing, while other codes show the server's message.
				if("0".equals(resp.getCode())){
					Map<String,Object> results = resp.getData();
					if(results!=null && results.size()>0){
						// 提交成功
						paramsMap.put("learningTasksReport", learningTasksReport);
						paramsMap.put("effectiveTime", worktime+defWorkTime);
						paramsMap.put("totalTask",countNum);
						paramsMap.put("wrongDataMapList", wrongDataMapList);
						// 进入下一阶段
						studyTodayPagerActivity.showStage(StudySentenceTodayMemory.STAGE_INTRO, paramsMap);
					}
				}else{
					ToastUtils.showShortToast(context, resp.getMsg());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.subOk:
				// 验证输入内容
				est();
				break;
			case R.id.sentencePlayer://播放
				playSentence(this.curData);
				break;
			case R.id.toReset://重置
				// Rapid repeat taps on reset are ignored.
				if(FastClickGuard.isFastClick()){
					return;
				}
				// Clears every slot and every chip's used flag together, so the two lists stay in
				// step.
				questionAdapter.clearInputs();
				homeFlowAdapter.resetSelection();
				this.toReset.setVisibility(View.GONE);
				answerLay.setVisibility(View.INVISIBLE);
				break;
		}
	}


	@Override
	public void onDestroy() {
		timerHandler.removeCallbacks(timerTask);
		AudioPlayer.getInstance().stop();
		super.onDestroy();
	}


	/**
	 * Shows the shuffled words as chips; s holds a used flag per position, and a chip's position
	 * is what a filled question slot stores as its code.
	 */
	class HomeFlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private String[] sentences;

		private boolean[] s;
		public HomeFlowAdapter(String[] sentences) {
			this.sentences = sentences;
			this.s= new boolean[this.sentences.length];
			for(int i=0;i<this.s.length;i++){
				this.s[i]=false;
			}
		}

		public void setSentences(String[] sentences) {
			this.sentences = sentences;
			// Flags are reallocated to the new length, so every chip starts unused.
			this.s= new boolean[this.sentences.length];
			for(int i=0;i<this.s.length;i++){
				this.s[i]=false;
			}
		}

		//重置选择
		public void resetSelection(){
			for(int i=0;i<this.s.length;i++){
				this.s[i]=false;
			}
			notifyDataSetChanged();
		}

		//弹出字母
		public void releaseLetter(int i){

			// Called when a slot is cleared; the reset button stays visible only while some other
			// chip is still used.
			s[i] = false;
			notifyDataSetChanged();
			toReset.setVisibility(View.GONE);
			for(boolean b:s){
				if(b){
					toReset.setVisibility(View.VISIBLE);
					break;
				}
			}
		}

		@Override
		public int getItemCount() {
			return sentences.length;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			AnswerHolder answerHolder = (AnswerHolder) holder;
			final TextView letterView = answerHolder.letterView;
			List<String> parts= TextUtils2.splitPunctuation(sentences[position]);

			// Only the middle part is shown, so chips carry the bare word while the punctuation
			// appears in the question slots.
			letterView.setText(parts.get(1));

			letterView.setTypeface(typeface);

			if(!this.s[position]) {
				letterView.setVisibility(View.VISIBLE);
				letterView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap is accepted only while some word slot is empty, since getAnswer
						// returns empty text until every slot is filled; once all slots are full,
						// further taps do nothing.
						String current = questionAdapter.getAnswer();
						if (TextUtils2.isBlank(current)) {
							letterView.setVisibility(View.INVISIBLE);
							s[position] = true;
							toReset.setVisibility(View.VISIBLE);
							//填入首个空位
							questionAdapter.fillFirstEmpty(letterView.getText().toString(), position);
						}
					}
				});
			}else{
				// A used chip is hidden but keeps its place, and its listener is removed so a
				// recycled view does not act on a stale position.
				letterView.setVisibility(View.INVISIBLE);
				letterView.setOnClickListener(null);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = View.inflate(context, R.layout.study_phrase_exam_word_answer_item_v4, null);
			return new AnswerHolder(view);
		}

		class AnswerHolder extends RecyclerView.ViewHolder {
			private TextView letterView;

			public AnswerHolder(View itemView) {
				super(itemView);
				letterView = itemView.findViewById(R.id.letter);
			}
		}
	}

	/**
	 * Holds the slot list built by initQuestion; each entry has name and one of isWord,
	 * isPunctuate or isSpace, and word entries also hold the placed input and the chip position in
	 * code.
	 */
	class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private List<Map<String,Object>> sentences;

		/**
		 * Applied to every cell on bind; punctuation cells then override it with black.
		 */
		private int textColor=R.color.text_black;

		public QuestionAdapter(List<Map<String,Object>> sentences) {
			this.sentences = sentences;
		}

		//清除输入
		public void clearInputs(){
			Map<String,Object> dateIndex;
			for(int i=0;i<sentences.size();i++){
				dateIndex=sentences.get(i);
				// Only word slots are cleared, and a missing flag counts as false.
				if(dateIndex.get("isWord") == null ? false : (boolean)dateIndex.get("isWord")){
					dateIndex.put("input","");
					dateIndex.put("code",null);
				}
			}
			notifyDataSetChanged();
			//刷新备选词
			homeFlowAdapter.notifyDataSetChanged();
		}

		//填充首个未写入位置
		public void fillFirstEmpty(String w,int i){

			Map<String,Object> dateIndex;
			// Fills in sentence order, so a tapped chip always goes to the leftmost empty slot;
			// with slots Hi and Tom empty, the first tapped chip lands in the Hi slot whatever its
			// word.
			for(int j=0;j<sentences.size();j++){
				dateIndex=sentences.get(j);
				if(dateIndex.get("isWord") == null ? false : (boolean)dateIndex.get("isWord")){
					String word=""+dateIndex.get("input");
					if(TextUtils2.isBlank(word)) {
						dateIndex.put("input", w);
						dateIndex.put("code", i);
						notifyDataSetChanged();
						break;
					}
				}
			}
		}

		//获取填空结果
		public String getAnswer(){
			// Joins spaces, punctuation and inputs in list order; inputs Hi and Tom with "," and
			// "." give "Hi, Tom. " with a trailing space. Any empty word slot makes the whole
			// result empty.
			String r="";
			Map<String,Object> dateIndex;
			for(int i=0;i<sentences.size();i++){
				dateIndex=sentences.get(i);
				if(dateIndex.get("isSpace") == null ? false : (boolean)dateIndex.get("isSpace")){
					r+=" ";
				}else if(dateIndex.get("isPunctuate") == null ? false : (boolean)dateIndex.get("isPunctuate")){
					String n= dateIndex.get("name")+"";
					r+=n;
				}else  if(dateIndex.get("isWord") == null ? false : (boolean)dateIndex.get("isWord")){
					String word=""+dateIndex.get("input");
					if(TextUtils2.isBlank(word)){
						return "";
					}else{
						r+=word;
					}
				}
			}
			return r;
		}

		//填写内容
		public boolean fillWord(String w,int index){
			// Checks w only against the first empty word slot: it fills that slot and returns true
			// on an exact match, returns false on a mismatch, and returns true without change when
			// no slot is empty.
			Map<String,Object> dateIndex;
			for(int i=0;i<sentences.size();i++){
				dateIndex=sentences.get(i);
				if(dateIndex.get("isWord") == null ? false : (boolean)dateIndex.get("isWord")){
					String word=""+dateIndex.get("input");
					if(TextUtils2.isBlank(word)) {
						String name = "" + dateIndex.get("name");
						if (name.equals(w)) {
							dateIndex.put("input", w);
							dateIndex.put("code", index);
							notifyDataSetChanged();
							return true;
						} else {
							return false;
						}
					}
				}
			}
			return true;
		}

		public void setTextColorRes(int textColor){
			this.textColor=textColor;
			notifyDataSetChanged();
		}

		/**
		 * Nothing is redrawn here; initQuestion calls notifyDataSetChanged right after.
		 */
		public void setSentences(List<Map<String,Object>> sentences){
			this.sentences=sentences;
		}

		@Override
		public int getItemCount() {
			return sentences.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			QuestionHolder questionHolder = (QuestionHolder) holder;
			final TextView letterView = questionHolder.letterView;
			letterView.setTextColor(getResources().getColor(textColor));
			final Map<String,Object> dateIndex=this.sentences.get(position);
			String name= dateIndex.get("name")+"";
			// Space entries are hidden and only matter to getAnswer.
			if(!(dateIndex.get("isSpace") == null ? false : (boolean)dateIndex.get("isSpace"))){
				if(dateIndex.get("isPunctuate") == null ? false : (boolean)dateIndex.get("isPunctuate")){
					letterView.setTextColor(getResources().getColor(R.color.text_black));
					letterView.setVisibility(View.VISIBLE);
					letterView.setBackgroundColor(getResources().getColor(R.color.transparent));
					letterView.setText(name);
				}else{
					if(dateIndex.get("isWord") == null ? false : (boolean)dateIndex.get("isWord")) {
						letterView.setVisibility(View.VISIBLE);
						letterView.setTypeface(typeface);
						letterView.setBackgroundResource(R.drawable.bg_edittext_line);
						String input=""+dateIndex.get("input");
						if(!TextUtils2.isBlank(input)) {
							letterView.setText(input);
							// The captured map is the live list entry, so the dialog edits the
							// slot itself; code was stored as an Integer by fillFirstEmpty and is
							// unboxed below to free that chip.
							letterView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									new AlertDialog.Builder(context).setTitle("提示：").setMessage("是否清除["
											+input+"]？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dateIndex.put("input","");
											notifyDataSetChanged();
											//释放对应备选词
											int i=(int)dateIndex.get("code");
											homeFlowAdapter.releaseLetter(i);

										}
									}).setNegativeButton("取消",null).setCancelable(false).show();
								}
							});
						}else{
							letterView.setText("");
							letterView.setOnClickListener(null);
							// The minimum width keeps an empty slot's underline visible.
							letterView.setMinWidth(StatusBarUtil.dp2px(context, 20.0f));
						}
					}

				}
			}else{
				letterView.setVisibility(View.GONE);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = View.inflate(context, R.layout.study_phrase_exam_word_question_item_v4, null);
			return new QuestionHolder(view);
		}

		class QuestionHolder extends RecyclerView.ViewHolder {
			private TextView letterView;

			public QuestionHolder(View itemView) {
				super(itemView);
				letterView = itemView.findViewById(R.id.letter);
			}
		}
	}
}
