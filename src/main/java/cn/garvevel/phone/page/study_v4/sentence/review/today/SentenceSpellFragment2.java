/*
 * Runs one sentence dictation exercise: it shows a sentence's translation, plays its audio, and
 * lets the learner rebuild the sentence by tapping shuffled word tiles. onCreateView reads the
 * task map handed over by the hosting StudySentenceTodayMemory. showExamSentence then starts a
 * per-second timer, builds the answer slots in a RecyclerView through SentenceAdapter and scatters
 * the word tiles in an AnimatedRandomLayout. A tapped tile goes into the first empty word slot and
 * is removed, and a filled slot can be cleared after a confirm dialog, which re-lays out tiles for
 * the words still missing. When the tile layout reports completion, submitAnswer compares the
 * assembled text with the sentence, saves the result through the activity and moves it to the next
 * stage, while onDestroyView reports the elapsed seconds.
 */
package cn.garvevel.phone.page.study_v4.sentence.review.today;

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
import cn.garvevel.phone.util.TextUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 句子默写
 */
public class SentenceSpellFragment2 extends BaseFragment implements View.OnClickListener{

    public static final int SPELL_MODE_FREE = 0;
    public static final int SPELL_MODE_ORDERED = 1;
    /**
     * Key in paramsMap that is set to 0 when the arguments are read and on each refresh, and to 1
     * after a wrong submission; the map then goes on to the activity's next stage.
     */
    public static final String KEY_IS_FIRST_SPELL = "isFirstSpell";
    private View                         rootView;
    private StudySentenceTodayMemory memoryActivity;
    private ImageView playerButton;
    private TextView translationView;
    private RecyclerView recyclerView;
    private SentenceAdapter  adapter;
    private AnimatedRandomLayout randomLayout;
    private Button               refreshButton;
    public static final String KEY_SPELL_SELECT_STR = "spellSelectStr";

    /**
     * Tile words in reverse sentence order; the index of each entry is both the tile's position in
     * randomLayout and the code stored in the slot that tile fills.
     */
    private String[]           words;
    private Map<String, Object> taskParams    = null;
    private Map<String, Object> paramsMap     = null;
    private List<TextView>      wordViews     = new ArrayList<>();
    /**
     * Starts at 1 and is raised by one on each timer tick, so it runs about one ahead of the whole
     * seconds spent on this screen.
     */
    private int                 elapsedSeconds = 1;

    Handler   timerHandler = new Handler();
    /**
     * Reposts itself every 1000 ms while the count stays within 600; the tick that moves it from
     * 600 to 601 does not repost, so the count stops at 601.
     */
    Runnable  timerTask    = new Runnable() {
                               @Override
                               public void run() {
                                   elapsedSeconds++;
                                   if (elapsedSeconds <= 10 * 60) // 10分钟
                                   {
                                       timerHandler.postDelayed(this, 1000);
                                   }
                                   else{
                                       timerHandler.removeCallbacks(timerTask);
                                   }
                               }
                           };


    /**
     * Does nothing when no task map arrived; otherwise the text size is chosen from the English
     * sentence while the text shown is its translation, and the slots are built before the tiles
     * so the adapter exists before any tile can be tapped.
     */
    private void showExamSentence() {
        if (taskParams != null) {
            memoryActivity.setTitleText("测评考核");
            TextUtil.adjustTextSize(taskParams.get("sname")+"", translationView);
            translationView.setText(taskParams.get("translation") + "");
            memoryActivity.setExamProgress(rootView);
            timerHandler.postDelayed(timerTask, 1000);
            playAudio(taskParams);
            buildSentenceItems(taskParams.get("sname") + "");
            layoutSentence(taskParams.get("sname")+"");
        }
    }


    /**
     * The tile is disabled first so a further tap cannot fill a second slot before removeItemView
     * takes it away; the word goes into the first empty slot whether or not it is the right one,
     * and correctness is judged only on submission.
     */
    private void fillWordInput(TextView wordView,int wordCode) {
        wordView.setEnabled(false);
       String word= wordView.getText().toString();
        adapter.fillWord(word,wordCode);
        randomLayout.removeItemView(wordView);
    }

    /**
     * Nothing is played when enAudio is blank; the file is resolved from the lesson id, and the
     * player button swaps to an animated icon that the listener swaps back on error or stop.
     */
    private void playAudio(Map<String, Object> taskParams) {
        String audio = taskParams.get("enAudio") + "";
        if (!TextUtils2.isBlank(audio)) {
            // Numeric values in the task map are held as Double, so a lessonId of 12.0 is cast to
            // int and becomes the string "12".
            String lessonId = ((int)((double)taskParams.get("lessonId")))+"";
            String filePath = AudioPlayer.getInstance().getAudioPath(lessonId, 1, audio);
            if (!TextUtils2.isBlank(filePath)) {
                String playKey = taskParams.get("audioCode") + "";
                // The stored listen speed, such as "1.25", becomes the playback rate 1.25f; a
                // blank setting leaves the normal rate of 1.0f.
                String listenSpeed = UserSession.getInstance().getListenSpeed();
                float speed = 1.0f;
                if (!TextUtils2.isBlank(listenSpeed)) {
                    speed = Float.parseFloat(listenSpeed);
                }
                AudioPlayer.getInstance().play(filePath, audio, playKey, speed);
                AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                    @Override
                    public void onError() {
                        ToastUtils.showShortToast(context, "音频文件播放失败!");
                        playerButton.setImageResource(R.mipmap.playbtn_02);
                    }

                    @Override
                    public void onStop() {
                            playerButton.setImageResource(R.mipmap.playbtn_02);
                    }
                });
                // The cast needs play_anim_btn to be an animation drawable; starting it shows
                // playback in progress until a listener callback restores the static icon.
                playerButton.setImageResource(R.drawable.play_anim_btn);
                AnimationDrawable drawable = (AnimationDrawable)playerButton.getDrawable();
                drawable.start();
            } else {
                ToastUtils.showShortToast(context, "音频文件不存在!");
            }
        }
    }



    /**
     * Builds the answer from the current slots and saves it with a pass flag of "1" or "0" and the
     * working time, then hands control back to the activity whatever the outcome.
     */
    private void submitAnswer(){
        String inputSentence = adapter.getTypedSentence();
        String spellWords = taskParams.get("sname") + "";

        Map<String, Object> resultMap = new HashMap<>();
        Map<String, Object> lastResultMap = new HashMap<>();
        // taskId arrives as a Double and is stored as an int.
        resultMap.put("taskId", (int)((double) taskParams.get("taskId")));
        lastResultMap.put("taskId", (int)((double) taskParams.get("taskId")));
        String workingTime = memoryActivity.memoryDurationSeconds+elapsedSeconds+"";
        // Both sides are trimmed because getTypedSentence adds a space after every token, the last
        // one included; for example slots Hello, ",", world and "!" give "Hello, world! ", which
        // after trimming matches "Hello, world!".
        if (spellWords.trim().equals(inputSentence.trim())) {
            // 拼写整个句子正确
            memoryActivity.saveTaskResult(taskParams, null, "1", inputSentence.trim(), workingTime);
        } else {
            // A wrong answer still saves the trimmed attempt, and KEY_IS_FIRST_SPELL becomes 1 in
            // the map passed on to the next stage.
            memoryActivity.saveTaskResult(taskParams, null, "0", inputSentence.trim(), workingTime);
            paramsMap.put(KEY_IS_FIRST_SPELL, 1);
        }
        // Either result sends paramsMap on to STAGE_MEMORY_STEP.
        memoryActivity.showStage(StudySentenceTodayMemory.STAGE_MEMORY_STEP, paramsMap);
    }

    /**
     * 设置句子默写题的RecyclerView
     */
    private void setupRecyclerView(List<Map<String, Object>> list) {
        // Runs only for the first slot list; the flow layout wraps slots across lines, with 2 dp
        // of item spacing.
        FlowLayoutManager layoutManager = new FlowLayoutManager();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRecyclerViewQuestion);
        recyclerView.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(context, 2.0F)));
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SentenceAdapter(list);
        recyclerView.setAdapter(adapter);
    }

    private void initArguments() {
        // The hosting activity must be a StudySentenceTodayMemory, because its methods are used
        // throughout the class.
        memoryActivity = (StudySentenceTodayMemory) activity;
        Bundle bundle = getArguments();
        // Without arguments, paramsMap and taskParams stay null and showExamSentence shows no
        // sentence.
        if (bundle != null) {
            paramsMap = (Map<String, Object>) bundle.getSerializable("paramsMap");
            // The nested task map under "learningTasks" supplies the keys sname, translation,
            // enAudio, lessonId, audioCode and taskId that the rest of the class reads.
            taskParams = (Map<String, Object>) (paramsMap.get("learningTasks"));
            paramsMap.put(KEY_IS_FIRST_SPELL, 0);
        }
    }

    private void bindViews() {
        playerButton = (ImageView) rootView.findViewById(R.id.studyPlayer);
        translationView = (TextView) rootView.findViewById(R.id.studyTranslation);
        randomLayout = (AnimatedRandomLayout) rootView.findViewById(R.id.studyAnimatedRandomLayout);
        refreshButton = (Button) rootView.findViewById(R.id.studyToRefresh);
        playerButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    /**
     * Called with the full sentence at start and on refresh, and with the space-separated missing
     * words after a slot is cleared, so only tiles for words not yet placed are shown. A blank
     * sentence leaves the current tiles untouched.
     */
    final void layoutSentence(String sentence) {
        if(TextUtils2.isBlank(sentence)) {
            return;
        }
        // 构造单词
        // Tokens without a word, such as standalone punctuation, get no tile, as they get no slot.
        List<String> wordList = new ArrayList<>();
        // Splits on single spaces; the middle part from splitPunctuation is the bare word, and a
        // token keeps a tile only when that part is not blank.
        for (String token : sentence.trim().split(" ")) {
            if (!TextUtils2.isBlank(TextUtils2.splitPunctuation(token.trim()).get(1))) wordList.add(token);
        }
        Collections.reverse(wordList);
        words = wordList.toArray(new String[] {});
        // 放置单词视图形成句子
        randomLayout.setGridSize(15, 15);
        randomLayout.setDefaultDruation(1000);
        randomLayout.setOnCreateItemViewListener(new AnimatedRandomLayout.OnCreateItemViewListener() {

            // words is assigned before start is called, so the count matches the array that
            // createItemView indexes.
            @Override
            public int getCount() {
                return words.length;
            }

            // Called by the layout when it reports completion; this is the only path in the class
            // to submitAnswer.
            @Override
            public void onComplete() {
                submitAnswer();
            }

            @Override
            public View createItemView(int position, View itemView) {
                // A token not split into three parts, or with a blank word, still yields a
                // TextView, left empty, unstyled and without a click listener.
                final TextView textView = new TextView(context);
                List<String> newWordList = TextUtils2.splitPunctuation(words[position].trim());
                if(newWordList.size()==3) {
                    String word = newWordList.get(1);
                    if (!TextUtils2.isBlank(word)) {
                        textView.setText(word);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        textView.setGravity(Gravity.CENTER);
                        textView.getPaint().setFakeBoldText(true);
                        textView.setTextColor(Color.parseColor("#ffffff"));
                        int vPadding = StatusBarUtil.dp2px(context, 5.0F);
                        int hPadding = StatusBarUtil.dp2px(context, 10.0F);
                        textView.setPadding(hPadding, vPadding, hPadding, vPadding);
                        textView.setBackgroundResource(RandomResources.randomFilletBackground());
                        // position is the tile's index in words and is stored as the filled slot's
                        // code.
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fillWordInput(textView, position);
                            }
                        });
                    }
                }
                return textView;
            }
        });
        randomLayout.start();
    }

    /**
     * Turns the sentence into the adapter's slot list: each space-separated token gives an
     * optional leading punctuation slot, a word slot, an optional trailing punctuation slot and
     * then a space slot. The local words array shadows the field of that name, which
     * layoutSentence fills.
     */
    private void buildSentenceItems(String sentence) {
        String[] words = sentence.trim().split(" ");
        List<Map<String, Object>> mapList = new ArrayList<>();
        for (int i = 0; i < words.length; i++) {
            String wordString = words[i];
            List<String> wordList = TextUtils2.splitPunctuation(wordString);
            // Tokens that are not split into three parts add only their space slot.
            if(wordList.size()==3){
                String lead = wordList.get(0);
                if(!TextUtils2.isBlank(lead)) {
                    Map<String, Object> wordMap = new HashMap<>();
                    wordMap.put("name", wordList.get(0));
                    wordMap.put("isPunctuate", true); // 增加标点位
                    mapList.add(wordMap);
                }
                Map<String, Object> wordMap = new HashMap<>();
                wordMap.put("name", wordList.get(1));
                wordMap.put("input", ""); // 输入词为空
                wordMap.put("isWord", true); // 增加单词位
                // Word slots start with an empty input; the map is built first but added only when
                // the word is not blank, so a punctuation-only token gives punctuation slots and
                // no word slot.
                if(!TextUtils2.isBlank(wordList.get(1))) mapList.add(wordMap);
                String tail = wordList.get(2);
                if(!TextUtils2.isBlank(tail)) {
                    Map<String, Object> wordMap2 = new HashMap<>();
                    wordMap2.put("name", wordList.get(2));
                    wordMap2.put("isPunctuate", true);// 增加标点位
                    mapList.add(wordMap2);
                }
            }
            // A space slot follows every token, the last one included, which is why the typed
            // sentence ends with a space.
            Map<String, Object> wordMap = new HashMap<>();
            wordMap.put("name", "");
            wordMap.put("isSpace", true); // 增加空格位
            mapList.add(wordMap);
        }
        //设置RecycleView显示单个句子项
        if (recyclerView == null) {
            // The first build creates the RecyclerView and adapter; later builds replace the
            // adapter's list and recompute its text size.
            setupRecyclerView(mapList);
        } else {
            adapter.setSentences(mapList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.studyToRefresh:
                // FastClickGuard drops taps that come too close together.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                // Every slot is emptied first to match the full set of tiles that layoutSentence
                // then restores from sname.
                adapter.clearAllInputs();
                String sentence =  String.valueOf(taskParams.get("sname"));
                layoutSentence(sentence);
                // A refresh starts a fresh attempt, so the wrong-answer flag goes back to 0.
                paramsMap.put(KEY_IS_FIRST_SPELL, 0);
                break;
            case R.id.studyPlayer:
                // Replays the task audio and restarts the animated icon.
                playAudio(taskParams);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_sentence_today_memory_spell_v4, null);
        initArguments();
        bindViews();
        showExamSentence();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The same elapsed count is added both to study time and to memory duration before the
        // player is released.
        memoryActivity.addStudyTime(elapsedSeconds);
        memoryActivity.addMemoryDuration(elapsedSeconds);
        AudioPlayer.getInstance().release();
        if (timerHandler != null) // 移除计时任务
        {
            // Removing the pending tick stops the timer from reposting after the view is gone.
            timerHandler.removeCallbacks(timerTask);
        }
        super.onDestroyView();
    }

    /**
     * Holds the slot list as maps with a "name" and one of the flags isWord, isPunctuate or
     * isSpace; word slots also carry "input" with the placed word and "code" with its tile
     * position. Every method scans from index 0, so the first empty slot is the leftmost one.
     */
    class SentenceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Map<String, Object>> sentenceItems;
        private int textColorRes = R.color.text_black;
        private int                       textSize      = 18;

        /**
         * The text size comes from the number of word slots, counted through the isWord flag.
         */
        public SentenceAdapter(List<Map<String, Object>> sentenceItems) {
            this.sentenceItems = sentenceItems;
            int wordCount = 0;
            for (int i = 0; i < sentenceItems.size(); i++) {
                Map<String, Object> wordMap = sentenceItems.get(i);
                boolean isWord = wordMap.get("isWord") == null ? false : (boolean) wordMap.get("isWord");
                if (isWord) {
                    wordCount++;
                }
            }
            textSize = TextUtil.calcTextSize(wordCount);
        }

        /**
         * Looks only at the leftmost empty word slot: it fills that slot and returns true when the
         * word equals the slot's name, and returns false without filling on a mismatch. For
         * example, with "I" filled and "like" empty, "like" is placed and "it" is refused.
         */
        public boolean tryFillWord(String word,int wordCode){
            for(int i=0;i<sentenceItems.size();i++){
                Map<String, Object> itemMap = sentenceItems.get(i);
                boolean isWord = itemMap.get("isWord") == null ? false : (boolean) itemMap.get("isWord");
                if (isWord) {
                    String input = itemMap.get("input") + "";
                    if(TextUtils2.isBlank(input)){
                        if(!(itemMap.get("name") + "").equals(word)){
                            return false;
                        }
                        itemMap.put("input", word);
                        itemMap.put("code", wordCode);
                        notifyDataSetChanged();
                        return true;
                    }
                }
            }
            // Reached only when every word slot already has input.
            return true;
        }


        /**
         * Resets input and code on every word slot; punctuation and space slots have neither.
         */
        public void clearAllInputs() {
            for (int i = 0; i < sentenceItems.size(); i++) {
                Map<String, Object> itemMap = sentenceItems.get(i);
                boolean isWord = itemMap.get("isWord") == null ? false : (boolean) itemMap.get("isWord");
                if (isWord) {
                    itemMap.put("input", "");
                    itemMap.put("code", null);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Positions that are not word slots are left as they are, but the list is still refreshed.
         */
        public void clearWord(int position) {
            Map<String, Object> itemMap = sentenceItems.get(position);
            boolean isWord = itemMap.get("isWord") == null ? false : (boolean) itemMap.get("isWord");
            if (isWord) {
                itemMap.put("input", "");
                itemMap.put("code", null);
            }
            notifyDataSetChanged();
        }

        /**
         * Concatenates in list order: a space for each space slot, the name of each punctuation
         * slot and the current input of each word slot, so empty slots add nothing.
         */
        public String getTypedSentence() {
            String sentence = "";
            for (int i = 0; i < sentenceItems.size(); i++) {
                Map<String, Object> itemMap = sentenceItems.get(i);
                boolean isSpace = itemMap.get("isSpace") == null ? false : (boolean) itemMap.get("isSpace");
                if (isSpace) {
                    sentence += " ";
                    continue;
                }
                boolean isPunctuate = itemMap.get("isPunctuate") == null ? false : (boolean) itemMap.get("isPunctuate");
                if (isPunctuate) {
                    String name = itemMap.get("name") + "";
                    sentence += name;
                    continue;
                }
                boolean isWord = itemMap.get("isWord") == null ? false : (boolean) itemMap.get("isWord");
                if (isWord) {
                    String input = itemMap.get("input") + "";
                    sentence += input;
                    continue;
                }
            }
            return sentence;
        }

        public String getMissingWords() {
            String missingWords = "";
            List<String> wordList = new ArrayList<>();
            for (int i = 0; i < sentenceItems.size(); i++) {
                Map<String, Object> itemMap = sentenceItems.get(i);
                boolean isWord = itemMap.get("isWord") == null ? false : (boolean) itemMap.get("isWord");
                if (isWord) {
                    wordList.add(itemMap.get("name")+"");
                }
            }
            for (int i = 0; i < sentenceItems.size(); i++) {
                Map<String, Object> itemMap = sentenceItems.get(i);
                boolean isWord = itemMap.get("isWord") == null ? false : (boolean) itemMap.get("isWord");
                if (isWord) {
                    String input = itemMap.get("input") + "";
                    if(!TextUtils2.isBlank(input)){
                        wordList.remove(input);
                    }
                }
            }
            for(String wordString:wordList){
                if(!TextUtils2.isBlank(wordString)) {
                    missingWords += wordString + " ";
                }
            }
            return missingWords.trim();
        }

        /**
         * Writes into the leftmost empty word slot without checking the word and stops there; if
         * every slot is filled, nothing changes.
         */
        public void fillWord(String word,int wordCode) {
            for (int i = 0; i < sentenceItems.size(); i++) {
                Map<String, Object> itemMap = sentenceItems.get(i);
                boolean isWord = itemMap.get("isWord") == null ? false : (boolean) itemMap.get("isWord");
                if (isWord) {
                    String input = itemMap.get("input") + "";
                    if(TextUtils2.isBlank(input)){
                        itemMap.put("input", word);
                        itemMap.put("code", wordCode);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        /**
         * A new colour applies to word slots on the next bind; punctuation slots always use
         * text_black.
         */
        public void setTextColorRes(int colorRes) {
            this.textColorRes = colorRes;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return sentenceItems.size();
        }

        /**
         * Unlike the constructor, this method sets the size from thresholds: more than 60 word
         * slots gives 14, 31 to 60 gives 16, and fewer gives 18, so 40 word slots give 16.
         */
        public void setSentences(List<Map<String, Object>> sentenceItems) {
            this.sentenceItems = sentenceItems;
            int textLength = 0;
            for (int i = 0; i < sentenceItems.size(); i++) {
                Map<String, Object> wordMap = sentenceItems.get(i);
                boolean isWord = wordMap.get("isWord") == null ? false : (boolean) wordMap.get("isWord");
                if (isWord) {
                    textLength++;
                }
            }
            if (textLength > 60) {
                textSize = 14;
            } else if (textLength > 30) {
                textSize = 16;
            } else {
                textSize = 18;
            }
        }

        class WordViewHolder extends RecyclerView.ViewHolder {
            private TextView textView;

            public WordViewHolder(final View itemView) {
                super(itemView);
                this.textView = (TextView) itemView.findViewById(R.id.letter);
            }
        }

        /**
         * Views are recycled, so each branch sets visibility, text and click listener again rather
         * than relying on earlier state.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            WordViewHolder viewHolder = (WordViewHolder) holder;
            TextView        wordView  = viewHolder.textView;
            wordView.setTextColor(getResources().getColor(textColorRes));
            Map<String, Object> itemMap = sentenceItems.get(position);
            String name = itemMap.get("name") + "";

            boolean isSpace = itemMap.get("isSpace") == null ? false : (boolean) itemMap.get("isSpace");
            // Space slots are hidden, yet getTypedSentence still turns each one into a space.
            if (isSpace) {
                wordView.setVisibility(View.GONE);
                return;
            }// 呈现空格

            boolean isPunctuate = itemMap.get("isPunctuate") == null ? false : (boolean) itemMap.get("isPunctuate");
            // Punctuation is shown as plain black text on a transparent background and cannot be
            // tapped.
            if (isPunctuate) {
                wordView.setTextColor(getResources().getColor(R.color.text_black));
                wordView.setVisibility(View.VISIBLE);
                wordView.setBackgroundColor(getResources().getColor(R.color.transparent));
                wordView.setText(name);
                wordView.setOnClickListener(null);
                return;
            }// 显示符号

            boolean isWord = itemMap.get("isWord") == null ? false : (boolean) itemMap.get("isWord");
            // Word slots show an underline. A filled slot can be tapped to offer clearing, while
            // an empty one shows no text and keeps a 20 dp minimum width so the blank stays
            // visible.
            if (isWord) {
                wordView.setVisibility(View.VISIBLE);
                wordView.setBackgroundResource(R.drawable.bg_edittext_line);// 下划线
                String input = itemMap.get("input") + "";
                if (!TextUtils2.isBlank(input)) {
                    wordView.setText(input);
                    wordView.setOnClickListener(new WordClickListener(input, position));
                } else {
                    wordView.setText("");
                    wordView.setOnClickListener(null);
                    wordView.setMinWidth(StatusBarUtil.dp2px(context, 20.0F));
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = View.inflate(context, R.layout.study_phrase_exam_word_question_item_v4, null);
            return new WordViewHolder(itemView);
        }

        /**
         * Captures the placed word and the slot position at bind time for the confirm dialog.
         */
        class WordClickListener implements View.OnClickListener {
            private final String word;
            private final int position;

            WordClickListener(String word, int position) {
                this.word = word;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // With cancelable off, a tap outside or the back key does not close the dialog;
                // only the two buttons do.
                new AlertDialog.Builder(context).setTitle("提示：").setMessage("是否清除[" + word + "]？")
                    .setPositiveButton("确定", new ClearConfirmListener()).setNegativeButton("取消", null)
                    .setCancelable(false).show();
            }

            class ClearConfirmListener implements DialogInterface.OnClickListener {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // After clearing, tiles are rebuilt from getMissingWords, so the cleared word
                    // comes back as a tile along with any others not yet placed, and tile codes
                    // restart from 0 for that new set.
                    SentenceAdapter.this.clearWord(position);
                    String missingWord = SentenceAdapter.this.getMissingWords();
                    layoutSentence(missingWord);
                }
            }
        }
    }



}
