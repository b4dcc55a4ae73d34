/*
 * Runs one sentence-spelling test question: it shows a translation, plays the sentence audio, and
 * scatters the sentence's words as tappable buttons that the learner taps to fill a row of blanks.
 * onCreateView reads the task from the arguments, binds views, then loadQuestion starts a
 * one-second timer and builds two views from the same sentence: the blank list in a RecyclerView
 * via buildWordItems and the word buttons via layoutSentence. A tap disables the button, fills the
 * first empty blank through WordAdapter.fillNextBlank and removes the button. When the random
 * layout reports completion, submitAnswer compares the assembled answer with the sentence, saves
 * the result and switches the host activity to the review step. The host activity must be a
 * StudySentenceTestMemory, and the shared params map carries MODE_FIRST or MODE_SECOND to that
 * next step.
 */
package cn.garvevel.phone.page.study_v4.sentence.test.card;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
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
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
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

public class SentenceSpellFragment extends BaseFragment implements View.OnClickListener {
    public static final String KEY_SPELL_SELECT = "spellSelectStr";
    public static final String KEY_IS_FIRST_SPELL = "isFirstSpell";
    /**
     * Stored under KEY_IS_FIRST_SPELL in params: MODE_FIRST on entry and after a refresh,
     * MODE_SECOND once an answer has been judged wrong.
     */
    public static final int MODE_FIRST = 0;// 第一次显示
    public static final int MODE_SECOND = 1;// 第二次显示
    private View rootView;
    private ImageView playerView;

    private TextView translationView;

    private AnimatedRandomLayout randomLayout;
    private RecyclerView questionList;

    private Map<String, Object> task = null;
    private WordAdapter wordAdapter;

    private StudySentenceTestMemory memory;
    /**
     * Tokens currently shown as buttons, in reversed sentence order; createItemView indexes this
     * array by layout position.
     */
    private String[] words;
    private Button refreshButton;
    private Map<String, Object> params = null;

    private List<TextView> textViews = new ArrayList<TextView>();

    /**
     * Seconds spent on this question, starting at 1; it is reported to the host on destroy and
     * included in the saved task duration.
     */
    private int elapsedSeconds = 1;
    Handler timerHandler = new Handler();
    /**
     * Counts one second per run and re-posts itself until the count passes 600, so the timer stops
     * on its own at 601.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            if (elapsedSeconds <= 600) {
                timerHandler.postDelayed(timerTask, 1000);
            } else {
                timerHandler.removeCallbacks(timerTask);
            }
        }
    };

    /**
     * Does nothing when no task came in the arguments; otherwise fills the header, progress and
     * translation before starting timing, audio and both spelling views.
     */
    private void loadQuestion() {
        if (task != null) {// 题目准备
            memory.setToolbarTitle("测评考核");
            TextUtil.adjustTextSize("" + task.get("sname"), translationView);
            translationView.setText("" + task.get("translation"));

            memory.setExamProgress(rootView);

            // The first tick comes one second after load; with elapsedSeconds starting at 1, that
            // first second is already counted.
            timerHandler.postDelayed(timerTask, 1 * 1000);
            playAudio(task);// 播放音频
            // 拼写控件绘制
            buildWordItems("" + task.get("sname"));
            // buildWordItems must run first so wordAdapter exists before any word button can be
            // tapped and call fillNextBlank.
            layoutSentence(String.valueOf(task.get("sname")));
        }
    }

    /**
     * Disabling the view first keeps a second quick tap from filling another blank with the same
     * word; the layout position is stored as the blank's code.
     */
    private void onWordSelected(TextView tv, int position) {
        tv.setEnabled(false);
        wordAdapter.fillNextBlank(tv.getText().toString(), position);
        randomLayout.removeItemView(tv);
    }

    /**
     * Returns without doing anything for a null task; otherwise it streams the task audio and
     * swaps the play icon to an animation that the player listener resets on stop or error.
     */
    private void playAudio(Map<String, Object> param) {
        if (param != null) {
            // The file path and code values are URL-encoded separately so characters in them
            // cannot break the query string.
            String url = ApiEndpoints.buildApiUrl("download/playCode") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(param.get("enAudio"))) + "&code=" + Uri.encode(String.valueOf(param.get("audioCode")));
            AudioPlayer.getInstance().play(url);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    playerView.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    playerView.setImageResource(R.mipmap.playbtn_02);
                }
            });
            // The animated drawable is set before getDrawable so the cast to AnimationDrawable
            // gets that resource.
            playerView.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable anim = (AnimationDrawable) playerView.getDrawable();
            anim.start();
        }
    }

    /**
     * Builds the answer from the blanks in sentence order and compares it with the task's sentence
     * after trimming both ends, so the trailing space that getAnswer adds after the last word does
     * not count as a mismatch.
     */
    private void submitAnswer() {
        String answer = wordAdapter.getAnswer();
        String dbAnswer = "" + task.get("sname");

        Map skillJsonMap = new HashMap();
        Map detailJsonMap = new HashMap();
        // The task map holds taskId as a Double, so it is unboxed and truncated to an int.
        skillJsonMap.put("taskId", (int) ((Double) task.get("taskId")).doubleValue());
        detailJsonMap.put("taskId", (int) ((Double) task.get("taskId")).doubleValue());
        String dayActualTime = memory.testDuration + elapsedSeconds + "";
        // Interior spacing and punctuation must match exactly; only leading and trailing
        // whitespace is ignored.
        if (dbAnswer.trim().equals(answer.trim())) {
            memory.saveTaskResult(task, null, "1", answer.trim(), dayActualTime);
        } else {
            memory.saveTaskResult(task, null, "0", answer.trim(), dayActualTime);
            // Only a wrong answer changes the mode, so the review step sees MODE_SECOND only after
            // a failed spelling.
            params.put(KEY_IS_FIRST_SPELL, MODE_SECOND);
        }
        memory.switchStep(StudySentenceTestMemory.STEP_REVIEW, params);
    }

    /**
     * Called once, when questionList is still null, so the spacing decoration is added only once;
     * later sentences go through setData.
     */
    private void setupRecycler(List<Map<String, Object>> letters) {
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        questionList = rootView.findViewById(R.id.mRecyclerViewQuestion);
        questionList.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(context, 2.0F)));
        questionList.setLayoutManager(flowLayoutManager);
        wordAdapter = new WordAdapter(letters);
        questionList.setAdapter(wordAdapter);
    }

    /**
     * The host activity is cast without a check, so this fragment only works inside a
     * StudySentenceTestMemory.
     */
    private void readArguments() {
        memory = (StudySentenceTestMemory) activity;

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The params map is shared with the host and is later passed on to the review step, so
            // the keys put here travel with it.
            params = (Map<String, Object>) bundle.getSerializable("paramsMap");
            task = (Map<String, Object>) params.get("learningTasks");
            // Each fresh load starts in first-attempt mode.
            params.put(KEY_IS_FIRST_SPELL, MODE_FIRST);
        }
    }

    private void bindViews() {
        playerView = rootView.findViewById(R.id.studyPlayer);
        translationView = rootView.findViewById(R.id.studyTranslation);
        randomLayout = rootView.findViewById(R.id.studyAnimatedRandomLayout);
        refreshButton = rootView.findViewById(R.id.studyToRefresh);

        playerView.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    /**
     * 将句子拆成单词，生成可点选的单词按钮
     */
    final void layoutSentence(String sentence) {
        // A blank sentence adds no buttons and leaves the layout as it was.
        if (TextUtils2.isBlank(sentence)) {
            return;
        }
        // Tokens without a word, such as the empty ones of two spaces in a row or standalone
        // punctuation, get no grid cell, as they get no blank.
        List<String> tokens = new ArrayList<>();
        for (String token : sentence.trim().split(" ")) {
            if (!TextUtils2.isBlank(TextUtils2.splitPunctuation(token.trim()).get(1))) tokens.add(token);
        }
        // The same method is called with the full sentence on load and on refresh, and with only
        // the remaining words after a blank is cleared, so words always holds what is still to be
        // placed.
        words = tokens.toArray(new String[0]);
        List<String> wordList = Arrays.asList(words);
        // 乱序显示
        Collections.reverse(wordList);
        // The layout is given a 15 by 15 grid and a one-second animation before its listener is
        // set and start is called.
        randomLayout.setGridSize(15, 15);
        randomLayout.setDefaultDruation(1 * 1000);
        randomLayout.setOnCreateItemViewListener(new AnimatedRandomLayout.OnCreateItemViewListener() {
            @Override
            public View createItemView(final int position, View convertView) {
                TextView button = new TextView(context);
                List<String> parts = TextUtils2.splitPunctuation(words[position].trim());
                // The three parts are used as leading punctuation, word and trailing punctuation;
                // buttons show only the bare word, so punctuation is never something the learner
                // places.
                if (parts.size() == 3) {
                    String word = parts.get(1);
                    if (TextUtils2.isBlank(word)) {
                        return button;
                    }
                    button.setText(word);
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    button.setGravity(Gravity.CENTER);
                    button.getPaint().setFakeBoldText(true);
                    button.setTextColor(Color.parseColor("#ffffff"));
                    int paddingTopBottom = StatusBarUtil.dp2px(context, 5.0F);
                    int paddingLeftRight = StatusBarUtil.dp2px(context, 10.0F);
                    button.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
                    button.setBackgroundResource(RandomResources.randomFilletBackground());
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onWordSelected((TextView) view, position);
                        }
                    });
                }
                return button;
            }

            // The layout's completion callback ends the question by judging and saving the answer.
            @Override
            public void onComplete() {
                submitAnswer();
            }

            @Override
            public int getCount() {
                return words.length;
            }
        });
        randomLayout.start();
    }

    /**
     * 把句子拆成单词、标点和空格，作为填空列表的数据
     */
    private void buildWordItems(String realWord) {
        // Splitting on single spaces keeps empty tokens from repeated spaces, and each token still
        // adds a space item, so getAnswer rebuilds the original spacing.
        String[] realWords = realWord.trim().split(" ");

        List<Map<String, Object>> words = new ArrayList<>();

        for (int i = 0; i < realWords.length; i++) {
            List<String> parts = TextUtils2.splitPunctuation(realWords[i]);
            // For a token whose parts are an empty lead, a word "Hi" and ",", the items are a
            // blank for "Hi", a "," punctuation item and then a space item.
            if (parts.size() == 3) {
                if (!TextUtils2.isBlank(parts.get(0))) {
                    Map<String, Object> word = new HashMap<>();
                    word.put("name", parts.get(0));
                    word.put("isPunctuate", true);
                    words.add(word);
                }
                Map<String, Object> word = new HashMap<>();
                word.put("name", parts.get(1));
                word.put("input", "");
                word.put("isWord", true);
                if (!TextUtils2.isBlank(parts.get(1))) words.add(word);
                if (!TextUtils2.isBlank(parts.get(2))) {
                    Map<String, Object> word_1 = new HashMap<>();
                    word_1.put("name", parts.get(2));
                    word_1.put("isPunctuate", true);
                    words.add(word_1);
                }
            }
            // Every token, including the last, ends with a space item; that trailing space is
            // removed by the trim in submitAnswer.
            Map<String, Object> word = new HashMap<>();
            word.put("name", "");
            word.put("isSpace", true);
            words.add(word);
        }

        // The first build creates the adapter; later builds swap its data and recompute its text
        // size.
        if (questionList == null) {
            setupRecycler(words);
        } else {
            wordAdapter.setData(words);
            wordAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.studyPlayer:
                playAudio(task);
                break;
            // Refresh empties every blank and lays out all sentence words again, returning the
            // question to first-attempt mode; the timer keeps running.
            case R.id.studyToRefresh:
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                wordAdapter.clearInputs();
                layoutSentence(String.valueOf(task.get("sname")));
                params.put(KEY_IS_FIRST_SPELL, MODE_FIRST);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before binding and loading because loadQuestion needs both memory and
        // task.
        rootView = inflater.inflate(R.layout.study_sentence_test_memory_spell_v4, null);
        readArguments();
        bindViews();
        loadQuestion();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The elapsed seconds are credited to the host's learn and test totals each time the view
        // is destroyed.
        memory.addLearnTime(elapsedSeconds);
        memory.addTestTime(elapsedSeconds);

        // Stopping audio and removing the timer callback keeps both from running after the view is
        // gone.
        AudioPlayer.getInstance().stop();
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerTask);
        }
        super.onDestroyView();
    }

    /**
     * Holds the sentence as ordered items flagged isSpace, isPunctuate or isWord; word items carry
     * the expected name, the filled input and the code of the button that filled them.
     */
    class WordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Map<String, Object>> sentences;
        private int textColorRes = R.color.text_black;
        private int textSizeSp = 18;

        public WordAdapter(List<Map<String, Object>> sentences) {
            this.sentences = sentences;
            // Only word items are counted when the text size is chosen, so spaces and punctuation
            // do not shrink the text.
            int wordNum = 0;
            for (int i = 0; i < sentences.size(); i ++) {
                Map<String, Object> sentence = sentences.get(i);
                boolean isWord = sentence.get("isWord") == null ? false : (boolean) sentence.get("isWord");

                if (isWord) {
                    wordNum++;
                }
            }
            textSizeSp = TextUtil.calcTextSize(wordNum);
        }

        /**
         * 从sentence中找到第一个空位，填入选中的单词，否则判错
         */
        public boolean fillIfMatches(String input,int code) {
            // Only the first empty blank is checked: a matching input fills it, a wrong one
            // returns false, and a sentence with no empty blank returns true.
            boolean isFind = true;
            for (int i = 0; i < sentences.size(); i++) {
                Map<String, Object> sentence = sentences.get(i);
                // 是单词 且 未填入
                boolean isWord = sentence.get("isWord") == null ? false : (boolean) sentence.get("isWord");
                if (isWord && TextUtils2.isBlank("" + sentence.get("input"))) {
                    String name = "" + sentence.get("name");
                    if (name.equals(input)) {
                        sentence.put("input", input);
                        sentence.put("code", code);
                        notifyDataSetChanged();
                    } else {
                        isFind = false;
                    }
                    break;
                }
            }
            return isFind;
        }

        /**
         * 清空已输入的单词
         */
        public void clearInputs() {
            // Resets input and code on word items only; spaces and punctuation have no input.
            for (int i = 0; i < sentences.size(); i++) {
                Map<String, Object> sentence = sentences.get(i);
                boolean isWord = sentence.get("isWord") == null ? false : (boolean) sentence.get("isWord");
                if (isWord) {
                    sentence.put("input", "");
                    sentence.put("code", null);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * 清空选定单词
         */
        public void clearInput(int position) {
            // Clears one blank by adapter position; positions that are not word items are left
            // unchanged but still trigger a redraw.
            Map<String, Object> sentence = sentences.get(position);
            boolean isWord = sentence.get("isWord") == null ? false : (boolean) sentence.get("isWord");
            if (isWord) {
                sentence.put("input", "");
                sentence.put("code", null);
            }
            notifyDataSetChanged();
        }

        /**
         * 取出用户输入的答案
         */
        public String getAnswer() {
            // Joins the items in order, with a space for each space item, punctuation as written
            // and each word's input, so an unfilled blank adds nothing.
            String answer = "";
            for (int i = 0; i < sentences.size(); i++) {
                Map<String, Object> sentence = sentences.get(i);
                // 空格
                boolean isSpace = sentence.get("isSpace") == null ? false : (boolean) sentence.get("isSpace");
                if (isSpace) {
                    answer += " ";
                } else {
                    // 是否为标点符号
                    boolean isPunctuate = sentence.get("isPunctuate") == null ? false : (boolean) sentence.get("isPunctuate");
                    if (isPunctuate) {
                        String name = "" + sentence.get("name");
                        answer += name;
                    } else {
                        // 是单词
                        boolean isWord = sentence.get("isWord") == null ? false : (boolean) sentence.get("isWord");
                        if (isWord) {
                            String input = "" + sentence.get("input");
                            answer += input;
                        }
                    }
                }
            }
            return answer;
        }

        /**
         * 取出剩余未填的单词
         */
        public String getRemainingWords() {
            // Starts from every expected word and removes each filled input once; List.remove
            // drops only the first equal entry, so a word that appears twice stays listed once if
            // only one copy is filled.
            String remainWord = "";
            List<String> allWord = new ArrayList<String>();
            for (int i = 0; i < sentences.size(); i++) {
                Map<String, Object> sentence = sentences.get(i);
                boolean isWord = sentence.get("isWord") == null ? false : (boolean) sentence.get("isWord");
                if (isWord) {// 是单词
                    allWord.add("" + sentence.get("name"));
                }
            }
            for (int i = 0; i < sentences.size(); i++) {
                Map<String, Object> sentence = sentences.get(i);
                boolean isWord = sentence.get("isWord") == null ? false : (boolean) sentence.get("isWord");
                if (isWord) {// 是单词
                    String input = "" + sentence.get("input");
                    if (!TextUtils2.isBlank(input)) {
                        allWord.remove(input);
                    }
                }
            }
            for (String word : allWord) {
                if (!TextUtils2.isBlank(word)) {
                    remainWord += word + " ";
                }
            }
            // The result is space-separated bare words without punctuation, which layoutSentence
            // then re-splits into buttons.
            remainWord = remainWord.trim();
            return remainWord;
        }

        /**
         * 从sentence中找到第一个空位，填入选中的单词
         */
        public void fillNextBlank(String input, int code) {
            // Fills the first empty blank in sentence order whatever the word, so the answer is
            // right only when buttons are tapped in sentence order; with no empty blank it does
            // nothing.
            for (int i = 0; i < sentences.size(); i++) {
                Map<String, Object> sentence = sentences.get(i);
                // 是单词 且 未填入
                boolean isWord = sentence.get("isWord") == null ? false : (boolean) sentence.get("isWord");
                if (isWord && TextUtils2.isBlank("" + sentence.get("input"))) {
                    sentence.put("input", input);
                    sentence.put("code", code);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        public void setTextColorRes(int color) {
            this.textColorRes = color;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return this.sentences.size();
        }

        /**
         * Unlike the constructor, the size here comes from fixed steps: more than 60 words gives
         * 14, 31 to 60 gives 16, and anything else gives 18.
         */
        public void setData(List<Map<String, Object>> sentences) {
            this.sentences = sentences;
            int wordNum = 0;
            for (int i = 0; i < sentences.size(); i++) {
                Map<String, Object> sentence = sentences.get(i);
                boolean isWord = sentence.get("isWord") == null ? false : (boolean) sentence.get("isWord");

                if (isWord) {
                    wordNum++;
                }
            }
            if (wordNum > 60) {
                textSizeSp = 14;
            } else if (wordNum > 30) {
                textSizeSp = 16;
            } else {
                textSizeSp = 18;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Views are recycled, so each branch sets its own visibility, text and click listener
            // rather than relying on an earlier bind.
            WordViewHolder wordHolder = (WordViewHolder) holder;
            TextView letterView = wordHolder.wordView;
            letterView.setTextColor(getResources().getColor(textColorRes));
            Map<String, Object> sentence = sentences.get(position);
            String name = "" + sentence.get("name");
            boolean isSpace = sentence.get("isSpace") == null ? false : (boolean) sentence.get("isSpace");
            // Space items are hidden; the gaps between words come from the spacing decoration.
            if (isSpace) {// 空格
                letterView.setVisibility(View.GONE);
            } else {
                //  是否为标点符号
                boolean isPunctuate = sentence.get("isPunctuate") == null ? false : (boolean) sentence.get("isPunctuate");
                if (isPunctuate) {
                    letterView.setTextColor(getResources().getColor(R.color.text_black));
                    letterView.setVisibility(View.VISIBLE);
                    letterView.setBackgroundColor(getResources().getColor(R.color.transparent));
                    letterView.setText(name);
                    letterView.setOnClickListener(null);
                } else {
                    // 是单词
                    boolean isWord = sentence.get("isWord") == null ? false : (boolean) sentence.get("isWord");
                    // A filled blank shows its word and can be tapped to clear it, while an empty
                    // one keeps a 20 dp minimum width so it stays visible as a line.
                    if (isWord) {
                        letterView.setVisibility(View.VISIBLE);
                        letterView.setBackgroundResource(R.drawable.bg_edittext_line);
                        String input = "" + sentence.get("input");
                        if (!TextUtils2.isBlank(input)) {
                            letterView.setText(input);
                            letterView.setOnClickListener(new WordClearListener(this,input,position));
                        } else {
                            letterView.setText("");
                            letterView.setOnClickListener(null);
                            // 空位保持最小宽度
                            letterView.setMinWidth(StatusBarUtil.dp2px(context, 20.0F));
                        }
                    }
                }
            }
        }

        /**
         * Captures the adapter, the shown word and the item position for the confirm dialog that
         * clears one blank.
         */
        class WordClearListener implements View.OnClickListener {
            final WordAdapter adapter;
            final String input;
            final int position;
            WordClearListener(final WordAdapter adapter, final String input, final int position) {
                this.adapter = adapter;
                this.input = input;
                this.position = position;
            }

            /**
             * On confirmation it empties the blank and rebuilds the buttons from the words not yet
             * placed, so the cleared word can be tapped again.
             */
            class ClearConfirmListener implements DialogInterface.OnClickListener {
                final WordClearListener listener;
                ClearConfirmListener(final WordClearListener listener) {
                    this.listener = listener;
                }
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.adapter.clearInput(listener.position);
                    String remainWord = listener.adapter.getRemainingWords();
                    layoutSentence(remainWord);
                }
            }

            @Override
            public void onClick(View v) {
                // The dialog cannot be dismissed by tapping outside it, so the learner must choose
                // confirm or cancel.
                new AlertDialog.Builder(context).setTitle("提示：").setMessage("是否清除[" + input + "]？")
                        .setPositiveButton("确定",new ClearConfirmListener(this
                        )).setNegativeButton("取消", null)
                        .setCancelable(false).show();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every item, whether space, punctuation or word, uses this one layout;
            // onBindViewHolder styles it by its flags.
            return new WordViewHolder(View.inflate(context, R.layout.study_phrase_exam_word_question_item_v4, null));
        }

        class WordViewHolder extends RecyclerView.ViewHolder {
            private TextView wordView;

            public WordViewHolder(View itemView) {
                super(itemView);
                wordView = itemView.findViewById(R.id.letter);
            }
        }
    }
}
