/*
 * Runs one phrase-spelling exam step: the translation is shown, the audio plays, a row of blank
 * slots is built from the phrase, and the phrase's words appear as tiles that the learner taps to
 * fill the slots in order. Control starts in onCreateView, which reads the task, binds views and
 * calls showCurrentTask; each tile tap goes through onWordClicked into the adapter, and when the
 * animated layout reports completion submitResult compares the typed text with the phrase. The
 * params map and the host activity carry state across steps: the host receives the result, the
 * elapsed seconds and the switch to the next step.
 */
package cn.garvevel.phone.page.study_v4.phrase.test.card;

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
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyPhraseTestSpellFragment extends BaseFragment implements View.OnClickListener {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_SPELL = 1;
    /** 键值: 是否第一次拼写 */
    public static final String KEY_IS_FIRST_SPELL = "isFirstSpell";
    public static final String KEY_SPELL_SELECT_STR = "spellSelectStr";

    /**
     * Hosting activity, cast in readArguments; it receives the toolbar title, progress view, task
     * results, timing totals and the step switch.
     */
    private StudyPhraseTestMemory memoryHost;

    /**
     * Stays null when the fragment has no arguments, and then showCurrentTask does nothing.
     */
    private Map<String, Object> currentTask = null;//挂载的数据
    private ImageView playButton;//播放声音按钮

    private PhraseWordAdapter wordAdapter;
    /**
     * Tokens of the current tile layout in reversed order; replaced on each layoutPhrase call and
     * read by the layout's item callbacks.
     */
    private String[] words;

    private TextView translationView; //验证汉语视图
    private AnimatedRandomLayout phraseLayout;
    private Button refreshButton;
    /**
     * Shared with the host: isFirstSpell is reset to 0 on creation and on refresh, set to 1 after
     * a wrong answer, and the map is passed on to the next step.
     */
    private Map<String, Object> params = null;
    private RecyclerView wordList;
    private View rootView;

    /**
     * Starts at 1, not 0, and the ticker below raises it once per second.
     */
    private int elapsedSeconds = 1;
    Handler handler = new Handler();
    /**
     * Reposts itself every 1000 ms while the count is at most 600; the tick that reaches 601 fails
     * the check, so counting stops there.
     */
    Runnable timerTask = new Runnable() {

        @Override
        public void run() {
            elapsedSeconds++;
            if (elapsedSeconds <= 600) {
                handler.postDelayed(timerTask, 1000);
            } else {
                //关闭Handler一次性请求
                handler.removeCallbacks(timerTask);
            }
        }
    };

    private void showCurrentTask() {
        if (currentTask != null) {
            // buildWordItems creates wordAdapter, which tile taps and submitResult use, so it must
            // run before layoutPhrase shows any tiles.
            memoryHost.setToolbarTitle("测评考核");
            translationView.setText(currentTask.get("translation") + "");
            memoryHost.setExamProgress(rootView);
            // The ticker is started only here; refreshing the tiles leaves it running.
            handler.postDelayed(timerTask, 1000);//不断执行的任务集合，每个1秒钟执行
            playAudio(currentTask);
            buildWordItems(String.valueOf(currentTask.get("pname")));
            layoutPhrase(String.valueOf(currentTask.get("pname")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_phrase_test_memory_spell_v4, null);
        // Arguments and views must both be ready before showCurrentTask, which reads currentTask
        // and writes into the bound views.
        readArguments();
        bindViews();
        showCurrentTask();
        return rootView;
    }

    /**
     * Package-private so ConfirmClearListener can lay out only the missing words; a blank phrase
     * returns early and leaves the previous tiles in place. Example: "go to school" gives tiles
     * school, to, go.
     */
    final void layoutPhrase(String phrase) {
        if (TextUtils2.isBlank(phrase)) {
            return;
        }
        // Trimming removes only the outer spaces; a doubled inner space still yields an empty
        // token.
        words = Arrays.asList(phrase.trim().split(" ")).toArray(new String[] {});
        // Arrays.asList wraps the array without copying, so reversing the list reorders words
        // itself and the tiles are shown last word first.
        this.contact(Arrays.asList(words));
        this.phraseLayout.setGridSize(15, 15);
        phraseLayout.setDefaultDruation(1000);
        phraseLayout.setOnCreateItemViewListener(new AnimatedRandomLayout.OnCreateItemViewListener() {

            @Override
            public void onComplete() {
                // Grading is triggered only by the layout's completion callback, not by any
                // button.
                submitResult();
            }

            @Override
            public int getCount() {
                // Counts every token, including those whose view comes back empty below.
                return words.length;
            }

            @Override
            public View createItemView(final int index, View convertView) {
                final TextView view = new TextView(context);
                // Only a token that splits into exactly three parts with a non-blank middle
                // becomes a styled, clickable tile showing that middle part; any other token gets
                // an empty TextView with no click handler.
                List<String> matches = TextUtils2.splitPunctuation(words[index].trim());
                if (matches.size() != 3) {
                    return view;
                }
                String word = matches.get(1);
                if (TextUtils2.isBlank(word)) {
                    return view;
                }
                view.setText(word);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                view.setGravity(Gravity.CENTER);
                view.getPaint().setFakeBoldText(true);
                view.setTextColor(Color.parseColor("#ffffff"));
                int verticalSpace = StatusBarUtil.dp2px(context, 5);
                int horizontalSpace = StatusBarUtil.dp2px(context, 10);
                view.setPadding(horizontalSpace, verticalSpace, horizontalSpace, verticalSpace);
                view.setBackgroundResource(RandomResources.randomFilletBackground());
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // index is the tile's position in the reversed words array; fillWord
                        // stores it as the slot's "code".
                        onWordClicked(view, index);
                    }
                });
                return view;
            }
        });
        phraseLayout.start();
    }

    private void readArguments() {
        // The cast requires the host to be a StudyPhraseTestMemory, and any arguments must carry a
        // map under "paramsMap".
        memoryHost = (StudyPhraseTestMemory) activity;
        Bundle args = getArguments();
        if (args != null) {
            params = (Map<String, Object>) args.getSerializable("paramsMap");
            currentTask = (Map<String, Object>) params.get("learningTasks");
            params.put(KEY_IS_FIRST_SPELL, 0);
        }
    }

    private void bindViews() {
        playButton = (ImageView) rootView.findViewById(R.id.studyPlayer);
        translationView = (TextView) rootView.findViewById(R.id.studyTranslation);
        phraseLayout = (AnimatedRandomLayout) rootView.findViewById(R.id.studyAnimatedRandomLayout);
        refreshButton = (Button) rootView.findViewById(R.id.studyToRefresh);
        playButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    /**
     * For each space-separated token that splits into three parts, adds a leading punctuation
     * entry if the first part is non-blank, a word slot with empty input, and a trailing
     * punctuation entry if the last part is non-blank; every token, split or not, then gets a
     * space entry. If "Yes, sir." split into ("", "Yes", ",") and ("", "sir", "."), the list would
     * be Yes-slot, ",", space, sir-slot, ".", space.
     */
    private void buildWordItems(String words) {
        words = words.trim();
        String[] wordsArr = words.split(" ");
        List<Map<String, Object>> source = new ArrayList<>();
        for (int i = 0; i < wordsArr.length; i++) {
            List<String> matches = TextUtils2.splitPunctuation(wordsArr[i]);
            if (matches.size() == 3) {
                if (!TextUtils2.isBlank(matches.get(0))) {
                    //添加（前）标点符号
                    Map<String, Object> wordMap = new HashMap<>();
                    wordMap.put("name", matches.get(0));//获取前标点符号的name值
                    wordMap.put("isPunctuate", true);
                    source.add(wordMap);
                }
                //添加单词信息
                Map<String, Object> wordMap = new HashMap<>();
                wordMap.put("name", matches.get(1));
                wordMap.put("input", "");
                wordMap.put("isWord", true);
                source.add(wordMap);
                if (!TextUtils2.isBlank(matches.get(2))) {
                    //添加（后）标点符号
                    Map<String, Object> wordMap1 = new HashMap<>();
                    wordMap1.put("name", matches.get(2));
                    wordMap1.put("isPunctuate", true);
                    source.add(wordMap1);
                }
            }
            //添加空格
            Map<String, Object> wordMap = new HashMap<>();
            wordMap.put("name", "");
            wordMap.put("isSpace", true);
            source.add(wordMap);
        }
        // wordList is null on the first build and after onDestroyView, so a new view gets a new
        // RecyclerView setup; otherwise the existing adapter takes the new list.
        if (wordList == null) {
            setupRecycler(source);
        } else {
            wordAdapter.setPhrases(source);
            wordAdapter.notifyDataSetChanged();
        }
    }

    private void setupRecycler(List<Map<String, Object>> source) {
        FlowLayoutManager layoutManager = new FlowLayoutManager();
        wordList = rootView.findViewById(R.id.mRecyclerViewQuestion);
        int space = StatusBarUtil.dp2px(context, 2);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(space);
        wordList.addItemDecoration(spaceItemDecoration);
        wordList.setLayoutManager(layoutManager);
        // wordAdapter stays null until this runs.
        wordAdapter = new PhraseWordAdapter(source);
        wordList.setAdapter(wordAdapter);
    }

    /**
     * Reverses in place; the caller passes an Arrays.asList view, so the backing array is
     * reordered.
     */
    private void contact(List<String> words) {
        Collections.reverse(words);
    }

    private void onWordClicked(TextView wordView, int index) {
        // Disabling first blocks a second tap on the same tile; the text goes into the first empty
        // slot whether or not it is that slot's word, so mistakes surface only in submitResult.
        wordView.setEnabled(false);
        wordAdapter.fillWord(wordView.getText().toString(), index);
        phraseLayout.removeItemView(wordView);
    }

    /**
     * A null task does nothing; otherwise file path and code are URL-encoded so spaces or reserved
     * characters in them cannot break the query string.
     */
    private void playAudio(Map<String, Object> task) {
        if (task != null) {
            String enAudio = ApiEndpoints.buildApiUrl("download/playCode") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(task.get("enAudio"))) + "&code=" + Uri.encode(String.valueOf(task.get("audioCode")));
            AudioPlayer.getInstance().play(enAudio);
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
            // The play button shows the animation until onStop or onError sets the static icon
            // back.
            playButton.setImageResource(R.drawable.play_anim_btn);
            // The cast requires play_anim_btn to be an animation-list drawable.
            AnimationDrawable animationDrawable = (AnimationDrawable) playButton.getDrawable();
            animationDrawable.start();
        }
    }


    /**
     * Each entry is a map carrying exactly one of isSpace, isPunctuate or isWord, and an absent
     * flag reads as false; word entries hold the expected "name", the placed "input" (empty when
     * unfilled) and the placing tile's "code".
     */
    class PhraseWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Gives ClearWordListener and ConfirmClearListener the fragment's context and
         * layoutPhrase.
         */
        final StudyPhraseTestSpellFragment fragment = StudyPhraseTestSpellFragment.this;
        private List<Map<String, Object>> phrases;
        private int textColorRes = R.color.text_black;

        public PhraseWordAdapter(List<Map<String, Object>> phrases) {
            this.phrases = phrases;
        }

        /**
         * Looks only at the first unfilled word slot: fills it and returns true if its name equals
         * the word, returns false without changes if not, and returns true if no slot is empty.
         */
        public boolean checkAndFill(String name, int index) {
            for (int i = 0; i < phrases.size(); i++) {
                Map<String, Object> phrase = phrases.get(i);
                boolean isWord = phrase.get("isWord") == null ? false : (boolean) phrase.get("isWord");
                String input = phrase.get("input") + "";
                if (isWord && TextUtils2.isBlank(input)) {
                    if (!(phrase.get("name") + "").equals(name)) {
                        return false;
                    }
                    phrase.put("input", name);
                    phrase.put("code", index);
                    notifyDataSetChanged();
                    return true;
                }
            }
            return true;
        }

        /**
         * Punctuation and space entries are left untouched.
         */
        public void clearAllInputs() {
            for (int size = 0; size < phrases.size(); size++) {
                Map<String, Object> map = phrases.get(size);
                boolean isWord = map.get("isWord") == null ? false : (boolean) map.get("isWord");
                if (isWord) {
                    map.put("input", "");
                    map.put("code", null);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * index counts all entries, spaces and punctuation included, as onBindViewHolder passes
         * it; a non-word entry is left unchanged but the list still redraws.
         */
        public void clearInput(int index) {
            Map<String, Object> map = phrases.get(index);
            boolean isWord = map.get("isWord") == null ? false : (boolean) map.get("isWord");
            if (isWord) {
                map.put("input", "");
                map.put("code", null);
            }
            notifyDataSetChanged();
        }

        /**
         * Punctuation comes from the entries and words from what was placed; since each token adds
         * a space entry after itself, the text ends with a space, which submitResult trims. Slots
         * for "go home" filled with home and go give "home go ".
         */
        public String buildTypedText() {
            String text = "";
            for (int i = 0; i < phrases.size(); i++) {
                Map<String, Object> phrase = phrases.get(i);
                boolean isSpace = phrase.get("isSpace") == null ? false : (boolean) phrase.get("isSpace");
                boolean isPunctuate = phrase.get("isPunctuate") == null ? false : (boolean) phrase.get("isPunctuate");
                boolean isWord = phrase.get("isWord") == null ? false : (boolean) phrase.get("isWord");
                if (isSpace) {
                    text += " ";
                } else if (isPunctuate) {
                    String input = phrase.get("name") + "";
                    text += input;
                } else if (isWord) {
                    String input = phrase.get("input") + "";
                    text += input;
                }
            }
            return text;

        }

        /**
         * Starts from all expected word names and removes each placed input once. Names [go, to,
         * go] with inputs [go, "", ""] leave [to, go], returned as "to go"; all slots filled gives
         * "".
         */
        public String collectMissingWords() {
            List<String> wordNames = new ArrayList<>();
            for (int i = 0; i < phrases.size(); i++) {
                Map<String, Object> phrase = phrases.get(i);
                boolean isWord = phrase.get("isWord") == null ? false : (boolean) phrase.get("isWord");
                if (isWord) {
                    String name = phrase.get("name") + "";
                    wordNames.add(name);
                }
            }
            for (int i = 0; i < phrases.size(); i++) {
                Map<String, Object> phrase = phrases.get(i);
                boolean isWord = phrase.get("isWord") == null ? false : (boolean) phrase.get("isWord");
                if (isWord) {
                    String input = phrase.get("input") + "";
                    if (!TextUtils2.isBlank(input)) {
                        // remove(Object) drops only the first equal entry, so a word that appears
                        // twice but was placed once stays listed once.
                        wordNames.remove(input);
                    }
                }
            }
            String name = "";
            for (String word : wordNames) {
                if (!TextUtils2.isBlank(word)) {
                    name = name + word + " ";
                }
            }
            return name.trim();
        }

        /**
         * Places the word in the first empty slot without checking it; with all slots filled
         * nothing happens.
         */
        public void fillWord(String name, int index) {
            for (int i = 0; i < phrases.size(); i++) {
                Map<String, Object> phrase = phrases.get(i);
                boolean isWord = phrase.get("isWord") == null ? false : (boolean) phrase.get("isWord");
                String input = phrase.get("input") + "";
                if (isWord && TextUtils2.isBlank(input)) {
                    phrase.put("input", name);
                    phrase.put("code", index);
                    notifyDataSetChanged();
                    return;
                }
            }
        }

        public void setTextColorRes(int res) {
            // Applied to every entry on bind; punctuation then overrides it with black.
            this.textColorRes = res;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return phrases.size();
        }

        public void setPhrases(List<Map<String, Object>> phrases) {
            this.phrases = phrases;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            TextView view = ((WordViewHolder) holder).letterView;
            view.setTextColor(getResources().getColor(textColorRes));

            Map<String, Object> phrase = phrases.get(position);
            String name = phrase.get("name") + "";
            boolean isSpace = phrase.get("isSpace") == null ? false : (boolean) phrase.get("isSpace");
            boolean isPunctuate = phrase.get("isPunctuate") == null ? false : (boolean) phrase.get("isPunctuate");
            boolean isWord = phrase.get("isWord") == null ? false : (boolean) phrase.get("isWord");
            if (isSpace) {
                view.setVisibility(View.GONE);
            } else if (isPunctuate) {
                view.setTextColor(getResources().getColor(R.color.text_black));
                view.setVisibility(View.VISIBLE);
                view.setBackgroundColor(getResources().getColor(R.color.transparent));
                view.setText(name);
                view.setOnClickListener(null);
            } else if (isWord) {
                view.setVisibility(View.VISIBLE);
                view.setBackgroundResource(R.drawable.bg_edittext_line);
                String input = phrase.get("input") + "";
                if (!TextUtils2.isBlank(input)) {
                    view.setText(input);
                    view.setOnClickListener(new ClearWordListener(this, input, position));
                } else {
                    view.setText("");
                    view.setOnClickListener(null);
                    view.setMinWidth(StatusBarUtil.dp2px(context, 20));
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.study_phrase_exam_word_question_item_v4, null);
            return new WordViewHolder(view);
        }

        class WordViewHolder extends RecyclerView.ViewHolder {
            private TextView letterView;

            public WordViewHolder(View view) {
                super(view);
                letterView = view.findViewById(R.id.letter);
            }
        }

    }

    /*
     *取消监听
     */
    @Override
    public void onDestroyView() {
        // The step's elapsed seconds go to the host through both addElapsedTime and
        // addTotalDuration.
        memoryHost.addElapsedTime(elapsedSeconds);
        memoryHost.addTotalDuration(elapsedSeconds);
        AudioPlayer.getInstance().release();
        // Forces buildWordItems to set up a fresh recycler when the view is created again.
        wordList = null;
        if (handler != null) {
            // Stops the ticker so it does not keep running after the view is gone.
            handler.removeCallbacks(timerTask);
        }
        super.onDestroyView();
    }

    private void submitResult() {
        // Comparison is exact after trimming, so word order, case and punctuation must all match.
        // Phrase "go home" typed as "home go " trims to "home go", fails, records "0" and sets
        // isFirstSpell to 1.
        String sourceText = wordAdapter.buildTypedText();
        String destinationText = currentTask.get("pname") + "";
        Map<String, Object> taskParams = new HashMap<>();
        Map<String, Object> paramTask = new HashMap<>();
        // The cast requires taskId stored as a Double; intValue truncates, so 12.0 becomes 12.
        taskParams.put("taskId", ((Double) currentTask.get("taskId")).intValue());
        paramTask.put("taskId", ((Double) currentTask.get("taskId")).intValue());
        // Reported duration is the host's running total plus this step's seconds, passed as a
        // string.
        int duration = memoryHost.totalDuration + elapsedSeconds;
        String durStr = duration + "";
        if (destinationText.trim().equals(sourceText.trim())) {
            memoryHost.recordTaskResult(currentTask, null, "1", sourceText.trim(), durStr, null, null);
        } else {
            memoryHost.recordTaskResult(currentTask, null, "0", sourceText.trim(), durStr, null, null);
            params.put(KEY_IS_FIRST_SPELL, 1);
        }
        // Both outcomes move to the translate step with the same params map.
        memoryHost.switchFragment(StudyPhraseTestMemory.STEP_TRANSLATE, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.studyPlayer:
                playAudio(currentTask);
                break;
            case R.id.studyToRefresh:
                // Refresh is debounced; it then empties every slot and lays out all words again,
                // while the timer keeps counting.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                wordAdapter.clearAllInputs();
                layoutPhrase(currentTask.get("pname") + "");
                // A refreshed attempt is treated as a first spell again.
                params.put(StudyPhraseTestSpellFragment.KEY_IS_FIRST_SPELL, 0);
                break;
        }
    }
}
