/*
 * Runs one phrase-spelling check inside a StudyPhraseTodayMemory host. It shows the phrase's
 * translation, plays its audio and scatters the phrase's words as shuffled tiles, while a list
 * below holds a slot for each word plus the phrase's punctuation and spaces. Tapping a tile writes
 * its word into the first empty slot and removes the tile; tapping a filled slot offers to clear
 * it and rebuilds the tiles from the words still missing. When the tile layout reports completion,
 * the slots are joined back into a sentence, compared with the phrase and reported with a time
 * score, and the host moves on to the translate step. A one-second ticker counts time on the page,
 * which is added to the host's durations when the view is destroyed.
 */
package cn.garvevel.phone.page.study_v4.phrase.review.today;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import session.UserSession;
import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.ui.flowlayout.FlowLayoutManager;
import cn.garvevel.phone.ui.flowlayout.SpaceItemDecoration;
import cn.garvevel.phone.ui.randomLayout.AnimatedRandomLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.RandomResources;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhraseSpellFragment extends BaseFragment implements View.OnClickListener{
	public static final String SPELL_SELECT_KEY = "spellSelectStr";
	/**
	 * Key in paramsMap handed to the next step: set to 0 on entry and on refresh, and to 1 once a
	 * submitted answer is wrong.
	 */
	public static final String IS_FIRST_SPELL_KEY = "isFirstSpell";
	public static final int MODE_INPUT = 0;
	public static final int MODE_CHECK = 1;
	
	private View rootView;
	private ImageView playButton;
	private TextView translationView;
	private AnimatedRandomLayout wordLayout;
	private RecyclerView questionList;
	private PhraseSpellAdapter adapter;
	private Button refreshButton;
	
	private String[] words;
	private Map<String, Object> currentTask = null;;
	private Map<String, Object> paramsMap = null;
	private StudyPhraseTodayMemory studyMemory;
	/**
	 * Seconds spent on this page, starting at 1; the ticker advances it, and submitResult and
	 * onDestroyView read it.
	 */
	private int elapsedSeconds = 1;
	
	/**
	 * Created with the fragment, so it posts to the thread that created it, and the ticker runs
	 * there.
	 */
	Handler handler = new Handler();
	Runnable ticker = new Runnable() {
		@Override
		public void run() {
			elapsedSeconds++;
			// Reposts itself each second until the count passes 600, so elapsedSeconds stops at
			// 601.
			if (elapsedSeconds <= 600) {
				handler.postDelayed(ticker, 1000);
			} else {
				handler.removeCallbacks(ticker);
			}
		}
	};
	
	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.study_phrase_today_memory_spell_v4, null);
		
		// Order matters: the arguments supply currentTask, and the views must be bound before
		// showPhrase fills them.
		readArguments();
		bindViews();
		showPhrase();
		
		return rootView;
	}
	
	private void readArguments(){
		// 取得父activity对象
		studyMemory = (StudyPhraseTodayMemory) activity;
		
		Bundle bundle = getArguments();
		// With no arguments, currentTask stays null and showPhrase draws nothing.
		if(bundle!=null){
			paramsMap = (Map<String, Object>)bundle.getSerializable("paramsMap");
			// The task to spell is the "learningTasks" entry of the incoming paramsMap; that same
			// map is later passed on to the translate step.
			Map<String,Object> paramMap = (Map<String, Object>)paramsMap.get("learningTasks");
			currentTask = paramMap;
			this.paramsMap.put(IS_FIRST_SPELL_KEY, 0);
		}
		
	}
	
	/**
	 * Views are looked up in rootView, so onCreateView must inflate it first.
	 */
	private void bindViews(){
		playButton = (ImageView)rootView.findViewById(R.id.studyPlayer);
		translationView = (TextView)rootView.findViewById(R.id.studyTranslation);
		wordLayout  = (AnimatedRandomLayout)rootView.findViewById(R.id.studyAnimatedRandomLayout);
		refreshButton = (Button)rootView.findViewById(R.id.studyToRefresh);
		
		playButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
	}
	
	private void showPhrase(){
		if(currentTask!=null){
			studyMemory.setToolbarTitle("测评考核");
			String translation = currentTask.get("translation")+""; 
			String pname = currentTask.get("pname")+"";
			
			translationView.setText(translation);
			
			studyMemory.setExamProgress(rootView);
			// The page timer starts only when there is a task to show.
			handler.postDelayed(ticker, 1000);
			
			// 播放释义句的发音
			playAudio(currentTask);
			
			
			// 为语句创建乱序拼写展示区和语句拼写区
			buildWordList(pname);
			// The word slots are built first, so the tile callbacks always have an adapter to
			// write into.
			setupWordLayout(String.valueOf(currentTask.get("pname")));
		}
	}
	
	/**
	 * 初始化乱序拼写展示区
	 * @param phrase
	 */
	final void setupWordLayout(String phrase){
		if(TextUtils2.isBlank(phrase)) {
			return;
		}
		
		// Splits on single spaces only; a token without a word, such as the empty one of a double
		// space or standalone punctuation, gets no tile, as it gets no word slot.
		List<String> tokens = new ArrayList<>();
		for (String token : phrase.trim().split(" ")) {
			if (!TextUtils2.isBlank(TextUtils2.splitPunctuation(token.trim()).get(1))) tokens.add(token);
		}
		words = tokens.toArray(new String[0]);

		// Arrays.asList is a view over the array, so reversing it reverses words in place, and
		// tile position n refers to the reversed order; for example, "go to school" gives tiles
		// over ["school", "to", "go"].
		Collections.reverse(Arrays.asList(this.words));
		
		wordLayout.setGridSize(15, 15);
		wordLayout.setDefaultDruation(1000);
		wordLayout.setOnCreateItemViewListener(new AnimatedRandomLayout.OnCreateItemViewListener() {
			@Override
			public void onComplete() {
				// The layout's completion hook is what submits the answer; no other code here
				// calls submitResult.
				submitResult();
			}
			
			@Override
			public View createItemView(final int position, View convertView) {
				TextView word = new TextView(context);

				String currentWord = words[position].trim();
				List<String> nameList = TextUtils2.splitPunctuation(currentWord);
				// Tiles show only the word part (index 1) of splitPunctuation; a token whose split
				// does not have three parts yields an empty, unclickable TextView.
				if(nameList.size() == 3){
					String wname = nameList.get(1);
					if(!TextUtils2.isBlank(wname)){
						word.setText(wname);
						word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
						word.setGravity(Gravity.CENTER);
						word.getPaint().setFakeBoldText(true);
						word.setTextColor(Color.parseColor("#ffffff"));
						int paddingTB = StatusBarUtil.dp2px(context, 5);
						int paddingLR = StatusBarUtil.dp2px(context, 10);
						word.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
						word.setBackgroundResource(RandomResources.randomFilletBackground());
						word.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The tile's index goes to the adapter as the slot's code.
								fillWord((TextView) v, position);
							}
						});
					}
				}
				return word;
			}
			
			@Override
			public int getCount() {
				return words.length;
			}
		});
		wordLayout.start();
	}
	
	/**
	 * 初始化语句拼写区，显示用户输入
	 * @param phrase
	 */
	private void buildWordList(String phrase){
		
		// The local words hides the field; this list is built from every token of the full phrase,
		// including those the tile layout skips.
		String[] words = phrase.trim().split(" ");
		List<Map<String,Object>> phrases = new ArrayList<>();
		for (int i = 0; i < words.length; i++) {
			List<String> nameArray = TextUtils2.splitPunctuation(words[i]);
			// Indices 0 and 2 are stored as punctuation items that are shown but never filled, and
			// index 1 as a fillable word slot; for example, if "Hello," splits to ["", "Hello",
			// ","], it becomes a word slot for "Hello" followed by a "," item.
			if(nameArray.size() == 3){
				if(!TextUtils2.isBlank(nameArray.get(0))){
					Map<String, Object> wordInfo = new HashMap<>();
					wordInfo.put("name",nameArray.get(0));
					wordInfo.put("isPunctuate", true);
					
					phrases.add(wordInfo);
				}
				
				Map<String, Object> wordInfo = new HashMap<>();
				wordInfo.put("name", nameArray.get(1));
				wordInfo.put("input", "");
				wordInfo.put("isWord", true);
				
				if (!TextUtils2.isBlank(nameArray.get(1))) phrases.add(wordInfo);
				
				if(!TextUtils2.isBlank(nameArray.get(2))){
					Map<String, Object> wordInfo1 = new HashMap<>();
					wordInfo1.put("name",nameArray.get(2));
					wordInfo1.put("isPunctuate", true);
					
					phrases.add(wordInfo1);
				}
			}
			
			// Every token, the last included, is followed by a space item, so the joined input
			// ends with a space, which submitResult trims away.
			Map<String, Object> wordInfo = new HashMap<>();
			wordInfo.put("name","");
			wordInfo.put("isSpace", true);
			
			phrases.add(wordInfo);
		}
		
		// The RecyclerView is set up once; later calls only swap the items.
		if(questionList == null){
			setupRecycler(phrases);
		}else {
			adapter.setPhraseItems(phrases);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 初始化语句拼写区控件
	 * @param phrases
	 */
	private void setupRecycler(List<Map<String,Object>> phrases){
		FlowLayoutManager mFlowLayoutManager = new FlowLayoutManager();
		questionList = (RecyclerView) rootView.findViewById(R.id.mRecyclerViewQuestion);
		SpaceItemDecoration decoration=new SpaceItemDecoration(StatusBarUtil.dp2px(context, 2));
		questionList.addItemDecoration(decoration);
		questionList.setLayoutManager(mFlowLayoutManager);
		adapter = new PhraseSpellAdapter(phrases);
		questionList.setAdapter(adapter);
	}
	
	private void playAudio(Map<String, Object> task){
		// 播放单词发音
		String voiceName = task.get("enAudio") + "";
		if(!TextUtils2.isBlank(voiceName)){
			// Numbers in the task map are held as Double, so they are unboxed and truncated to
			// int.
			int lessonId = (int) ((Double) task.get("lessonId")).doubleValue();
			String filePath = AudioPlayer.getInstance().getAudioPath(lessonId+"", 3, voiceName);
			// Without a local audio file, nothing plays and the button keeps its idle icon.
			if(TextUtils2.isBlank(filePath)){
				ToastUtils.showShortToast(context, "音频文件不存在!");
				return;
			}
			
			String audioCode = task.get("audioCode") + "";
			
			// 启动短语发音
			String listenSpeed = UserSession.getInstance().getListenSpeed();
			float listenRate = 1;
			// The user's listen speed, when set, is parsed as the playback rate; otherwise the
			// rate stays 1.
			if(!TextUtils2.isBlank(listenSpeed)){
				listenRate = Float.parseFloat(listenSpeed);
			}
			AudioPlayer.getInstance().play(filePath, voiceName, audioCode, listenRate);
			
			// 播放完毕后的处理
			AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
				@Override
				public void onError() {
					ToastUtils.showShortToast(context, "音频文件播放失败!");
					playButton.setImageResource(R.mipmap.playbtn_02);
				}
				
				@Override
				public void onStop() {
					playButton.setImageResource(R.mipmap.playbtn_02);
				}
			});
			
			playButton.setImageResource(R.drawable.play_anim_btn);
			// 启动播放按钮的动画
			AnimationDrawable mAnimationDrawable = (AnimationDrawable) playButton.getDrawable();
			mAnimationDrawable.start();
		}
	}
	
	/**
	 * 点击不同的项，进行不同的事件响应
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.studyPlayer:
			playAudio(this.currentTask);
			break;
		case R.id.studyToRefresh:
			// Ignores rapid repeat taps.
			if(FastClickGuard.isFastClick()){
				return;
			}
			
			// 清楚用户已经输入的内容，相当于重做。
			adapter.clearInputs();
			// 内容清空后，搅乱重排
			setupWordLayout(String.valueOf(currentTask.get("pname")));
			this.paramsMap.put(IS_FIRST_SPELL_KEY, 0);
		default:
			break;
		}
	}
	
	private void fillWord(TextView view, int position){
		// The tile is disabled first, so a second tap before its removal can't fill another slot.
		view.setEnabled(false);
		// If every slot is already filled, the word is dropped, but the tile is still removed.
		adapter.fillFirstEmpty(view.getText().toString(), position);
		wordLayout.removeItemView(view);
	}
	
	/**
	 * 提交任务完成结果
	 */
	private void submitResult(){
		// 用户输入的响应
		String input = adapter.getInputText();
		String pname = String.valueOf(currentTask.get("pname"));
		
		Map<String,Object> paramMap = new HashMap<>();
		Map<String,Object> wreportMap = new HashMap<>();
		paramMap.put("taskId",(int) ((Double) this.currentTask.get("taskId")).doubleValue());
		wreportMap.put("taskId", (int) ((Double) this.currentTask.get("taskId")).doubleValue());
		
		// The score is the host's memory duration plus the seconds on this page; for example, 40 +
		// 12 is reported as "52".
		int score = studyMemory.memoryDuration+elapsedSeconds;
		// The answer counts as correct only when the joined input equals the phrase after both are
		// trimmed.
		if(pname.trim().equals(input.trim())){
			studyMemory.saveTaskReport(currentTask, null, "1", input.trim(), (score)+"", null,null);
		}else{
			studyMemory.saveTaskReport(currentTask, null, "0", input.trim(), (score)+"", null,null);
			// Flags the wrong answer for the translate step.
			this.paramsMap.put(IS_FIRST_SPELL_KEY, 1);
		}
		studyMemory.switchStep(StudyPhraseTodayMemory.STEP_TRANSLATE, paramsMap);
	}
	
	/**
	 * Each item is a map flagged isWord, isPunctuate or isSpace; name holds the expected text, and
	 * word slots also hold input, the text filled in, and code, the tile index.
	 */
	class PhraseSpellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
		private List<Map<String,Object>> phraseItems;
		private int textColorRes = R.color.text_black;
		
		public PhraseSpellAdapter(List<Map<String,Object>> phraseItems) {
			this.phraseItems = phraseItems;
		}
		
		public void setPhraseItems(List<Map<String,Object>> phraseItems) {
			this.phraseItems = phraseItems;
		}
		
		/**
		 * Fills the first empty slot only if its expected name equals letter, and returns false on
		 * a mismatch; it returns true both after a fill and when no slot is empty.
		 */
		public   boolean tryInputWord(String letter,  int code) {
			for(int i=0; i<this.phraseItems.size(); i++){
				Map<String,Object> itemInfo = this.phraseItems.get(i);
				
				Boolean isWord = itemInfo.get("isWord")==null?false:(Boolean)itemInfo.get("isWord");
				if(isWord){
					String input = ""+itemInfo.get("input");
					if(!TextUtils2.isBlank(input)) continue;			// 表示该项已填充,则跳过
					
					String name = ""+itemInfo.get("name");
					if(!name.equals(letter)) return false;
					
					itemInfo.put("input", letter);
					itemInfo.put("code", code);
					
					notifyDataSetChanged();
					break;
					
				}
			}
			
			return true;
		}
		
		/**
		 * Resets input and code on every word slot; punctuation and space items are left as they
		 * are.
		 */
		public void clearInputs() {
			for(int i=0; i<this.phraseItems.size(); i++){
				Map<String,Object> itemInfo = this.phraseItems.get(i);
				Boolean isWord = itemInfo.get("isWord")==null?false:(Boolean)itemInfo.get("isWord");
				if(isWord){
					itemInfo.put("input", "");
					itemInfo.put("code", null);
				}
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Items that are not word slots are left unchanged, but the list is still refreshed.
		 */
		public void clearInputAt(int index) {
			Map<String,Object> itemMap = this.phraseItems.get(index);
			Boolean isWord = itemMap.get("isWord")==null?false:(Boolean)itemMap.get("isWord");
			if(isWord){
				itemMap.put("input", "");
				itemMap.put("code", null);
			}
			notifyDataSetChanged();
		}
		
		/**
		 * 获取已输入的内容
		 * @return
		 */
		public String getInputText() {
			// Flags are checked in the order space, punctuation, word; for example, the items
			// Hello, ",", space, world, "!", space, with both slots filled, give "Hello, world! ".
			String inputText = "";
			for(int i=0; i<this.phraseItems.size(); i++){
				Map<String,Object> itemMap = this.phraseItems.get(i);
				
				Boolean isSpace = itemMap.get("isSpace")==null?false:(Boolean)itemMap.get("isSpace");
				if(isSpace){
					inputText += " ";
					continue;
				}
				
				Boolean isPunctuate = itemMap.get("isPunctuate")==null?false:(Boolean)itemMap.get("isPunctuate");
				if(isPunctuate){
					String pname = ""+itemMap.get("name");
					inputText += pname;
					continue;
				}
				
				Boolean isWord = itemMap.get("isWord")==null?false:(Boolean)itemMap.get("isWord");
				if(isWord){
					String input = ""+itemMap.get("input");
					inputText += input;
					continue;
				}
			}
			return inputText;
		}
		
		public String getMissingWords(){
			// Starts from every slot's expected word and removes each filled input once;
			// List.remove drops only the first equal entry, so names [a, b, a] with inputs [a, "",
			// ""] give "b a".
			List<String> all = new ArrayList<>();
			for(int i=0; i<this.phraseItems.size(); i++){
				Map<String,Object> itemInfo = this.phraseItems.get(i);
				Boolean isWord = itemInfo.get("isWord")==null?false:(Boolean)itemInfo.get("isWord");
				
				if(isWord){
					all.add(String.valueOf(itemInfo.get("name")));
				}
			}
			
			for(int i=0; i<this.phraseItems.size(); i++){
				Map<String,Object> itemInfo = this.phraseItems.get(i);
				Boolean isWord = itemInfo.get("isWord")==null?false:(Boolean)itemInfo.get("isWord");
				
				if(isWord){
					String input = ""+itemInfo.get("input");
					if(TextUtils2.isBlank(input)) continue;
					all.remove(input);
				}
			}
			
			String missingText = "";
			for(String w:all){
				if(!TextUtils2.isBlank(w)){
					missingText += w + " ";
				}
			}
			
			return missingText.trim();
		}
		
		/**
		 * 向第一个空位填充字符
		 */
		public void fillFirstEmpty(String letter, int code) {
			// Scans in list order, skipping filled word slots and all non-word items; nothing
			// happens when every slot is filled.
			for(int i=0; i<this.phraseItems.size(); i++){
				Map<String,Object> itemMap = this.phraseItems.get(i);
				Boolean isWord = itemMap.get("isWord")==null?false:(Boolean)itemMap.get("isWord");
				if(isWord){
					String input = ""+itemMap.get("input");
					if(TextUtils2.isBlank(input)){
						itemMap.put("input", letter);
						itemMap.put("code", code);
						
						notifyDataSetChanged();
						break;
					}else {
						continue;
					}
				}
			}
		}

		public void setTextColorRes(int textColorRes) {
			this.textColorRes = textColorRes;
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return phraseItems.size();
		}
		
		class LetterViewHolder extends RecyclerView.ViewHolder{
			private TextView letterView;
			
			public LetterViewHolder(View itemView){
				super(itemView);
				letterView = (TextView) itemView.findViewById(R.id.letter);
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			LetterViewHolder letterHolder = (LetterViewHolder)holder;
			
			TextView txtName = letterHolder.letterView;
			// Set for every item, then punctuation overrides it with black.
			txtName.setTextColor(getResources().getColor(textColorRes));
			
			Map<String,Object> itemInfo = phraseItems.get(position);
			String name = ""+itemInfo.get("name");
			
			Boolean isSpace = itemInfo.get("isSpace")==null?false:(Boolean)itemInfo.get("isSpace");
			// Space items are hidden; in this code their only role is to restore the gaps in
			// getInputText.
			if(isSpace){
				txtName.setVisibility(View.GONE);
				return;
			}
			
			Boolean isPunctuate = itemInfo.get("isPunctuate")==null?false:(Boolean)itemInfo.get("isPunctuate");
			// Views are recycled, so the punctuation and word branches each reset visibility, text
			// and click listener for their kind.
			if(isPunctuate){
				txtName.setTextColor(getResources().getColor(R.color.text_black));
				txtName.setVisibility(View.VISIBLE);
				txtName.setBackgroundColor(getResources().getColor(R.color.transparent));
				txtName.setText(name);	
				txtName.setOnClickListener(null);
				return;
			}
			
			Boolean isWord = itemInfo.get("isWord")==null?false:(Boolean)itemInfo.get("isWord");
			if(isWord){
				txtName.setVisibility(View.VISIBLE);
				txtName.setBackgroundResource(R.drawable.bg_edittext_line);
				
				String input = ""+itemInfo.get("input");
				// Only filled slots are clickable, and tapping one asks whether to clear it.
				if(!TextUtils2.isBlank(input)){
					txtName.setText(input);
					txtName.setOnClickListener(new WordClickListener(this, input, position));
				}else{
					txtName.setText("");
					txtName.setOnClickListener(null);
					txtName.setMinWidth(StatusBarUtil.dp2px(context, 20));
				}
			}
			
		}
		
		/**
		 * Carries the slot's adapter, shown word and position to the confirm-clear dialog.
		 */
		class WordClickListener implements OnClickListener{

			private PhraseSpellAdapter adapter;
			private String word;
			private int position;
			
			WordClickListener(PhraseSpellAdapter adapter, String word, int position){
				this.adapter = adapter;
				this.word = word;
				this.position = position;
			}
			
			@Override
			public void onClick(View v) {
				// The dialog can't be dismissed by back or by touching outside it; Cancel simply
				// closes it.
				new AlertDialog.Builder(context)
						.setTitle("提示：").setMessage("是否清除["+word+"]？")
		                .setPositiveButton("确定", new ConfirmClearListener(this))
		                .setNegativeButton("取消", null).setCancelable(false).show();

			}
			
			class ConfirmClearListener implements DialogInterface.OnClickListener{

				private WordClickListener clickListener;
				
				ConfirmClearListener(WordClickListener clickListener){
					this.clickListener = clickListener;
				}
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clears the slot, then rebuilds the tile layout from the words no filled slot
					// holds, so the cleared word is offered again as a tile.
					clickListener.adapter.clearInputAt(clickListener.position);
					
					String missWords = clickListener.adapter.getMissingWords();
					
					// 重新构造重排区
					setupWordLayout(missWords);
				}
				
			}

		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			 View view = View.inflate(context, R.layout.study_phrase_exam_word_question_item_v4, null);
			return new LetterViewHolder(view);
		}
		
	}

	@Override
	public void onDestroyView(){
		// Time on this page counts toward both host durations whether or not an answer was
		// submitted.
		studyMemory.addStudyDuration(elapsedSeconds);
		studyMemory.addMemoryDuration(elapsedSeconds);
		
		AudioPlayer.getInstance().stop();
		
		if(handler!=null){
			// Stops the ticker so it no longer posts after the view is gone.
			handler.removeCallbacks(ticker);
		}
		
		super.onDestroyView();
	}
	
}
