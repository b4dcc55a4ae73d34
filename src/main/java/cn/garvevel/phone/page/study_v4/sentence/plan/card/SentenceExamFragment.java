/*
 * Runs the sentence exam step: it shows the sentence's translation, plays its audio and scatters
 * the sentence's words as tappable tiles, while a list of blanks below waits to be filled in
 * order. Both the tiles and the blanks are built from the same "sname" text, and a tile is matched
 * to a blank only by its text. A correct tap fills the leftmost empty blank and removes the tile.
 * A wrong tap plays a sound. When the random layout reports completion, the host activity returns
 * to STAGE_CARD. A one-second ticker counts time on screen, and onDestroy adds that count to the
 * activity and to paramsMap.
 */
package cn.garvevel.phone.page.study_v4.sentence.plan.card;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.ui.flowlayout.FlowLayoutManager;
import cn.garvevel.phone.ui.flowlayout.SpaceItemDecoration;
import cn.garvevel.phone.ui.randomLayout.AnimatedRandomLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.RandomResources;
import cn.garvevel.phone.util.SoundPlayer;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import session.UserSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SentenceExamFragment extends BaseFragment implements View.OnClickListener {
	private View rootView;
	/**
	 * Set by casting the host activity, so hosting this fragment anywhere else throws
	 * ClassCastException in onCreateView.
	 */
	private StudySentenceMemory studyActivity;
	/**
	 * sentenceData is the activity's currentTask, read once at creation. paramsMap comes from the
	 * arguments, stays null without them, and is passed on at each stage switch.
	 */
	private Map<String, Object> sentenceData = null, paramsMap = null;

	//翻译，动画区，输入列表，播放，刷新
	private TextView translationText;
	private AnimatedRandomLayout randomLayout;
	private RecyclerView wordRecycler;
	private WordAdapter wordAdapter;
	private ImageView playerImage;
	private Button refreshButton;
	/**
	 * Tile texts in reversed sentence order; the index i used by createItemView and onWordClicked
	 * points into this array.
	 */
	private String words[];

	/** 初始化参数 */
	private void loadArguments() {
		// Must run before bindViews and renderData, which use studyActivity and sentenceData.
		studyActivity = (StudySentenceMemory)activity;
		sentenceData = studyActivity.currentTask;

		Bundle args = getArguments();
		if(args != null) paramsMap = (Map<String, Object>)args.getSerializable("paramsMap");
	}

	private void bindViews(){
		translationText = (TextView)rootView.findViewById(R.id.studyTranslation);
		playerImage = (ImageView)rootView.findViewById(R.id.studyPlayer);
		randomLayout = (AnimatedRandomLayout)rootView.findViewById(R.id.studyAnimatedRandomLayout);
		refreshButton = (Button)rootView.findViewById(R.id.studyToRefresh);
		//设置监听函数
		playerImage.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
	}

	/** 将文本以动画形式显示到屏幕 */
	private void layoutWords(String content) {
		if(TextUtils2.isBlank(content)) return;
		// Words are split on single spaces only. Tokens without a word, such as the empty ones of
		// double spaces or standalone punctuation, get no tile, as they get no blank.
		List<String> tokens = new ArrayList<String>();
		for(String token : content.trim().split(" ")) {
			if(!TextUtils2.isBlank(TextUtils2.splitPunctuation(token.trim()).get(1))) tokens.add(token);
		}
		words = tokens.toArray(new String[0]);
		Collections.reverse(Arrays.asList(words));
		randomLayout.setGridSize(15, 15);
		randomLayout.setDefaultDruation(1000);
		// The listener is replaced on every call, so a refresh re-runs the same tile creation and
		// completion handling.
		randomLayout.setOnCreateItemViewListener(new AnimatedRandomLayout.OnCreateItemViewListener() {
			@Override
			public void onComplete() {
				studyActivity.switchStage(StudySentenceMemory.STAGE_CARD, paramsMap);
			}
			@Override
			public View createItemView(final int i, View view) {
				TextView textView = new TextView(context);
				List<String> list = TextUtils2.splitPunctuation(words[i].trim());
				// Only a three-part split gets text and a click handler; any other token still
				// returns an empty TextView, so the view count stays equal to words.length.
				if(list.size() == 3) {
					String word = list.get(1);
					if(!TextUtils2.isBlank(word)) {
						textView.setText(word);
						textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
						textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
						textView.getPaint().setFakeBoldText(true);
						textView.setTextColor(Color.parseColor("#ffffff"));
						// Tiles get 10dp of horizontal and 5dp of vertical padding.
						int padding = StatusBarUtil.dp2px(context, 5);
						int paddingRight = StatusBarUtil.dp2px(context, 10);
						textView.setPadding(paddingRight, padding, paddingRight, padding);
						textView.setBackgroundResource(RandomResources.randomFilletBackground());
						textView.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View view) {
								// i is captured per tile, so the click reports the tile's index
								// into the reversed words array.
								onWordClicked((TextView)view, i);
							}
						});
					}
				}
				return textView;
			}
			@Override
			public int getCount() {
				return words.length;
			}
		});
		randomLayout.start();
	}

	/** 完成输入框的初始化 */
	private void buildWordItems(String content) {
		// Splits on single spaces like layoutWords but keeps every token; parts 0 and 2 of a
		// three-part split become punctuation entries and part 1 becomes a blank. If a token
		// splits into ["(", "yes", ")."], it yields punctuation, blank, punctuation, then a space
		// marker.
		String[] phrases = content.trim().split(" ");
		List<Map<String, Object>> wordList = new ArrayList<Map<String, Object>>();
		for(int i = 0; i<phrases.length; i++){
			List<String> list = TextUtils2.splitPunctuation(phrases[i]);
			if(list.size() == 3) {
				if (!TextUtils2.isBlank(list.get(0))) {
					Map<String,Object> wordMap = new HashMap<String, Object>();
					wordMap.put("name", list.get(0));
					wordMap.put("isPunctuate", true);
					wordList.add(wordMap);
				}
				Map<String,Object> wordMap = new HashMap<String, Object>();
				wordMap.put("name", list.get(1));
				wordMap.put("input", "");
				wordMap.put("isWord", true);
				// An empty middle part adds no blank, but its surrounding punctuation is still
				// shown.
				if (!TextUtils2.isBlank(list.get(1))) wordList.add(wordMap);

				if (!TextUtils2.isBlank(list.get(2))) {
					Map<String,Object> wMap = new HashMap<String, Object>();
					wMap.put("name", list.get(2));
					wMap.put("isPunctuate", true);
					wordList.add(wMap);
				}
			}
			// A space marker follows every token, including the last one; it renders as GONE.
			Map<String,Object> wMap = new HashMap<String, Object>();
			wMap.put("name", "");
			wMap.put("isSpace", true);
			wordList.add(wMap);
		}
		// The first call creates the RecyclerView and adapter. Later calls swap in the new list
		// and redraw.
		if(wordRecycler == null)
			setupWordList(wordList);
		else {
			wordAdapter.updateWords(wordList);
			wordAdapter.notifyDataSetChanged();
		}
	}
	/** 输入框 */
	private void setupWordList(List<Map<String, Object>> wordList) {
		FlowLayoutManager layoutManager = new FlowLayoutManager();
		wordRecycler = rootView.findViewById(R.id.mRecyclerViewQuestion);
		wordRecycler.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(context, 2)));
		wordRecycler.setLayoutManager(layoutManager);
		wordAdapter = new WordAdapter(wordList);
		wordRecycler.setAdapter(wordAdapter);
	}

	/** 播放音频文件 */
	private void playAudio(Map<String,Object> dataMap) {
		// String concatenation turns a missing value into text, so this line does not throw.
		String audioName = dataMap.get("enAudio")+"";
		if(TextUtils2.isBlank(audioName)) return;

		// lessonId must be stored as a Double (for example 12.0, which becomes "12"), or the cast
		// throws.
		int lessonId = (int)((Double)dataMap.get("lessonId")).doubleValue();
		String audioUrl = AudioPlayer.getInstance().getAudioPath(lessonId+"", 1, audioName);
		if(TextUtils2.isBlank(audioUrl)) {
			ToastUtils.showShortToast(context, "音频文件不存在!");
			return;
		}
		String audioCode = dataMap.get("audioCode")+"";
		String listenSpeedString = UserSession.getInstance().getListenSpeed();
		// A blank stored speed means normal speed (1.0). Any other value must parse as a float.
		float listenSpeed = TextUtils2.isBlank(listenSpeedString)?1f:Float.parseFloat(listenSpeedString);
		AudioPlayer.getInstance().play(audioUrl, audioName, audioCode, listenSpeed);
		// Both callbacks put back the static play icon that replaces the animation started below.
		AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener(){

			@Override
			public void onError() {
				ToastUtils.showShortToast(context, "音频文件播放失败!");
				playerImage.setImageResource(R.mipmap.playbtn_02);
			}

			@Override
			public void onStop() {
				playerImage.setImageResource(R.mipmap.playbtn_02);
			}

		});
		playerImage.setImageResource(R.drawable.play_anim_btn);
		AnimationDrawable mAnimationDrawable = (AnimationDrawable)playerImage.getDrawable();
		mAnimationDrawable.start();
	}

	/** 初始化数据 */
	private void renderData() {
		if(sentenceData != null) {
			TextUtil.adjustTextSize(sentenceData.get("sname")+"", translationText);
			// The user rebuilds the English sentence from the tiles while seeing only its
			// translation.
			translationText.setText(sentenceData.get("translation")+"");
			studyActivity.setReportTitle(sentenceData);
			studyActivity.setExamProgress(rootView);

			//统计运行时长
			elapsedHandler.postDelayed(elapsedRunnable, 1000);
			//朗读学习内容
			playAudio(sentenceData);
			//初始化组件
			layoutWords(sentenceData.get("sname")+"");
			// Both builders parse the same sname, so each tile's text equals the name of its blank
			// and checkInput can accept it.
			buildWordItems(sentenceData.get("sname")+"");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.studyPlayer:
				playAudio(sentenceData); break;
			case R.id.studyToRefresh:
				// Fast repeated refreshes are ignored so the layout is not restarted several times
				// in a row.
				if(FastClickGuard.isFastClick()) return;
				// Inputs are cleared before the tiles are laid out again, so every blank is empty
				// and every word gets a tile again.
				wordAdapter.clearAllInputs();
				layoutWords(sentenceData.get("sname")+"");
				break;
		}
	}
	/** 完成模块学习 */
	public void finishExam() {
		// Moves to STAGE_TEST_PREP with the same paramsMap, while the layout's completion callback
		// goes to STAGE_CARD.
		studyActivity.switchStage(StudySentenceMemory.STAGE_TEST_PREP, paramsMap);
	}


	/** 选单字事件通知 */
	private void onWordClicked(TextView textView, int i) {
		String word = textView.getText().toString();
		if(wordAdapter.checkInput(word)) {
			// The tile is disabled before the blank is filled, so further taps on it are not
			// handled.
			textView.setEnabled(false);
			wordAdapter.fillNextBlank(word, i);
			randomLayout.removeItemView(textView);
			textView.setEnabled(false);
		}else{
			// A wrong tile leaves all blanks and tiles unchanged.
			SoundPlayer.play(1);
		}
	}


	/**已运行时长 */
	private int elapsedSeconds = 1;
	Handler elapsedHandler = new Handler();
	Runnable elapsedRunnable = new Runnable() {
		public void run() {
			// Counting starts at 1 and stops once the value passes 600, so the recorded time is at
			// most 601 seconds.
			elapsedSeconds++;
			if(elapsedSeconds <= 600) {
				elapsedHandler.postDelayed(elapsedRunnable, 1000);
			} else {
				elapsedHandler.removeCallbacks(elapsedRunnable);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arg2) {
		rootView = inflater.inflate(R.layout.study_sentence_memory_exer_v4, null);
		// Order matters: arguments first, then views, then renderData, which needs both.
		loadArguments();
		bindViews();
		renderData();
		return rootView;
	}
	@Override
	public void onDestroy() {
		//添加学习时长
		studyActivity.addStudyDuration(elapsedSeconds);
		// The same count also goes into the shared paramsMap under studyVideoTranslateTimes.
		paramsMap.put("studyVideoTranslateTimes", elapsedSeconds);
		//终止音频播放
		AudioPlayer.getInstance().stop();

		//停止计时
		if(elapsedHandler != null)
			elapsedHandler.removeCallbacks(elapsedRunnable);

		super.onDestroy();
	}

	/**
	 * Holds one map per display item: word blanks (isWord, with "input" and "code"), punctuation
	 * (isPunctuate) and space markers (isSpace). Blanks are filled strictly left to right.
	 */
	class WordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private List<Map<String, Object>> words;
		private int textSizeSp = 18;
		private int textColorRes = R.color.text_black;

		public WordAdapter(List<Map<String, Object>> wordList) {
			this.words = wordList;
			int wordCount = 0;
			for(int i=0;i<wordList.size();i++) {
				Map<String, Object> word = wordList.get(i);
				// A missing flag counts as false. The same null check is repeated in each method
				// below.
				boolean isWord = ((Boolean)word.get("isWord") == null?false:(Boolean)word.get("isWord"));
				if(isWord) wordCount++;
			}
			// The starting size comes from TextUtil.calcTextSize, while updateWords uses fixed
			// thresholds instead.
			this.textSizeSp = TextUtil.calcTextSize(wordCount);
		}

		/** 判断输入的字是否正确 */
		public boolean checkInput(String word) {
			// Only the leftmost empty blank is compared: with blanks "I" (filled) and "am"
			// (empty), tapping "am" returns true and tapping "I" returns false.
			for(int i=0;i<words.size();i++) {
				Map<String, Object> wordMap = words.get(i);
				boolean isWord = ((Boolean)wordMap.get("isWord") == null?false:(Boolean)wordMap.get("isWord"));
				String input = "" + wordMap.get("input");
				if(isWord && TextUtils2.isBlank(input)) {
					String name = wordMap.get("name")+"";
					return name.equals(word);
				}
			}
			// When no blank is empty, any word is accepted.
			return true;
		}

		/** 清除所有输入 */
		public void clearAllInputs() {
			for(int i=0;i<words.size();i++) {
				Map<String, Object> word = words.get(i);
				boolean isWord = ((Boolean)word.get("isWord") == null?false:(Boolean)word.get("isWord"));
				if(isWord) {
					word.put("input", "");
					// "code" holds the index of the tile that filled the blank, so it is cleared
					// together with the input.
					word.put("code", null);
				}
			}
			notifyDataSetChanged();
		}

		/** 清除指定字的输入 */
		public void clearInput(int position) {
			Map<String, Object> word = words.get(position);
			boolean isWord = ((Boolean)word.get("isWord") == null?false:(Boolean)word.get("isWord"));
			if(isWord) {
				word.put("input", "");
				word.put("code", null);
			}
			notifyDataSetChanged();
		}

		/** 完成下一个空白字符的填入 */
		public void fillNextBlank(String word, int code) {
			// Writes into the first empty blank and stops, so each call fills exactly one blank,
			// or none if all are filled.
			for(int i=0;i<words.size();i++) {
				Map<String, Object> wordMap = words.get(i);
				boolean isWord = ((Boolean)wordMap.get("isWord") == null?false:(Boolean)wordMap.get("isWord"));
				String input = "" + wordMap.get("input");
				if(isWord && TextUtils2.isBlank(input)) {
					wordMap.put("input", word);
					wordMap.put("code", code);
					notifyDataSetChanged();
					break;
				}
			}
		}

		/** 改变字颜色 */
		public void setTextColorRes(int colorRes) {
			this.textColorRes = colorRes;
			notifyDataSetChanged();
		}

		/** 替换当前数据集 */
		public void updateWords(List<Map<String, Object>> wordList) {
			this.words = wordList;
			int wordCount = 0;
			for(int i=0;i<wordList.size();i++) {
				Map<String, Object> word = wordList.get(i);
				boolean isWord = ((Boolean)word.get("isWord") == null?false:(Boolean)word.get("isWord"));
				if(isWord) wordCount++;
			}
			// Example: 35 blanks give 16sp text; 61 or more give 14sp; 30 or fewer give 18sp.
			if(wordCount > 60) this.textSizeSp = 14;
			else if(wordCount > 30) this.textSizeSp = 16;
			else this.textSizeSp = 18;
		}

		@Override
		public int getItemCount() {
			return words.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = View.inflate(context, R.layout.study_phrase_exam_word_question_item_v4, null);
			return new WordViewHolder(view);
		}

		class WordViewHolder extends RecyclerView.ViewHolder {
			private TextView textView;
			public WordViewHolder(View itemView) {
				super(itemView);
				textView = (TextView) itemView.findViewById(R.id.letter);
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			WordViewHolder wordViewHolder = (WordViewHolder) holder;
			TextView textView = wordViewHolder.textView;
			textView.setTextColor(getResources().getColor(this.textColorRes));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSizeSp);
			Map<String, Object> word = words.get(position);
			String letter = word.get("name")+"";
			boolean isSpace = word.get("isSpace") == null?false:(Boolean)word.get("isSpace");
			if(isSpace) {
				textView.setVisibility(View.GONE);
			} else {
				boolean isPunctuate = word.get("isPunctuate") == null?false:(Boolean)word.get("isPunctuate");
				if(isPunctuate) {
					// Punctuation is always black, whatever setTextColorRes has set.
					textView.setTextColor(getResources().getColor(R.color.text_black)); //标点
					textView.setVisibility(View.VISIBLE);
					textView.setBackgroundColor(getResources().getColor(R.color.transparent));
					textView.setText(letter);
				} else {
					boolean isWord = word.get("isWord") == null?false:(Boolean)word.get("isWord");
					if(isWord) {
						textView.setVisibility(View.VISIBLE);
						// Each blank has an underline background and shows its input once it is
						// filled.
						textView.setBackgroundResource(R.drawable.bg_edittext_line);
						String input = "" + word.get("input");
						if(!TextUtils2.isBlank(input)) {
							textView.setText(input);
						} else {
							textView.setText("");
							textView.setOnClickListener(null);
							// An empty blank keeps a minimum width of 20dp so its underline stays
							// visible.
							textView.setMinWidth(StatusBarUtil.dp2px(context, 20));
						}
					}
				}
			}
		}
	}
}
