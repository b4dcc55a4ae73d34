/*
 * Runs a word-ordering exercise for the current sentence: it shows the translation, plays the
 * audio and scatters the sentence's words as coloured chips in an AnimatedRandomLayout. Below the
 * chips, WordAdapter shows the sentence as blanks with its punctuation. Tapping a chip calls
 * checkAnswer, and a chip that matches the first empty blank fills it and disappears. When no
 * chips remain, onComplete sends the host to STEP_CARD with params. Refresh clears the blanks and
 * scatters new chips; on destroy, the one-second timer's count goes to learn time and into params.
 */
package cn.garvevel.phone.page.study_v4.sentence.test.card;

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
import cn.garvevel.phone.util.SoundPlayer;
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
 * 记忆听写
 */
public class SentenceTypingFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView wordList;

    private WordAdapter adapter;
    private TextView translationView;
    private ImageView playButton;
    private Button refreshButton;

    private View rootView;

    private Map<String, Object> sentenceData = null;
    private Map<String, Object> params = null;
    /**
     * Starts at 1 and timer raises it once a second, capped at 601.
     */
    private int elapsedSeconds = 1;

    private StudySentenceTestMemory host = null;

    private AnimatedRandomLayout randomLayout;
    /**
     * Chip words in reversed sentence order; a chip's index i refers to this array.
     */
    private String[] words;

    private void playAudio(Map<String, Object> data) {
        if (data != null) {
            // The file path and code are URL-encoded; a missing key becomes the text "null".
            String audioUrl = ApiEndpoints.buildApiUrl("download/playCode") + "?userId=" + HttpConfig.userId
                    + "&filePath=" + Uri.encode(String.valueOf(data.get("enAudio"))) + "&code=" + Uri.encode(String.valueOf(data.get("audioCode")));
            AudioPlayer.getInstance().play(audioUrl);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onStop() {
                    playButton.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    playButton.setImageResource(R.mipmap.playbtn_02);
                }
            });
            playButton.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable tmp = (AnimationDrawable) playButton.getDrawable();
            tmp.start();
        }
    }

    /**
     * Only called the first time buildWordItems runs; the flow layout wraps the blanks like text,
     * with a 2dp spacing.
     */
    private void setupWordList(List<Map<String, Object>> datas) {

        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        wordList = (RecyclerView) rootView.findViewById(R.id.mRecyclerViewQuestion);
        wordList.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(context, 2.0F)));
        wordList.setLayoutManager(flowLayoutManager);

        adapter = new WordAdapter(datas);
        wordList.setAdapter(adapter);
    }

    private void readArguments() {
        host = (StudySentenceTestMemory) activity;
        sentenceData = host.currentTask;

        Bundle barg = getArguments();
        if (barg != null) {
            // params is passed on unchanged to whichever step comes next, and it receives the time
            // count in onDestroy.
            params = (Map<String, Object>) barg.getSerializable("paramsMap");
        }
    }

    private void bindViews() {
        translationView = rootView.findViewById(R.id.studyTranslation);
        playButton = rootView.findViewById(R.id.studyPlayer);
        randomLayout = rootView.findViewById(R.id.studyAnimatedRandomLayout);
        refreshButton = rootView.findViewById(R.id.studyToRefresh);

        playButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    private void showRandomWords(String sNameEn) {
        // A blank sentence yields no chips, and the layout is not started.
        if (TextUtils2.isBlank(sNameEn)) {
            return;
        }

        // Tokens without a word, such as the empty ones of consecutive spaces or standalone
        // punctuation, get no chip, as they get no blank.
        List<String> tokens = new ArrayList<String>();
        // Splits on single spaces after trimming and keeps only tokens whose middle part, the word
        // between leading and trailing punctuation, is not blank, e.g. "Hello, world !" keeps
        // "Hello," and "world" and drops "!".
        for (String token : sNameEn.trim().split(" ")) {
            if (!TextUtils2.isBlank(TextUtils2.splitPunctuation(token.trim()).get(1))) tokens.add(token);
        }
        words = tokens.toArray(new String[0]);
        // Arrays.asList is backed by words, so the reverse below reorders words itself: ["Hello,",
        // "world"] becomes ["world", "Hello,"].
        List<String> wordArray = Arrays.asList(words);
        Collections.reverse(wordArray);

        randomLayout.setGridSize(15, 15);
        randomLayout.setDefaultDruation(1000);

        AnimatedRandomLayout.OnCreateItemViewListener tmp = new AnimatedRandomLayout.OnCreateItemViewListener() {
            @Override
            public int getCount() {
                return words.length;
            }

            @Override
            public void onComplete() {
                // Called once every chip has been tapped away; it hands params to the
                // host's step 2.
                host.switchStep(StudySentenceTestMemory.STEP_CARD, params);
            }

            @Override
            public View createItemView(final int i, View convertView) {
                List<String> lst;

                // Makes a fresh TextView on every call; convertView is not reused.
                TextView textview = new TextView(context);
                String wordItem = words[i];
                wordItem = wordItem.trim();
                lst = TextUtils2.splitPunctuation(wordItem);
                // A token that does not split into leading punctuation, word and trailing
                // punctuation gets an empty view with no click handler.
                if (lst.size() != 3) {
                    return textview;
                }

                wordItem = lst.get(1);
                if (TextUtils2.isBlank(wordItem)) {
                    // 出现空的词
                    return textview;
                }

                // Only the bare word is shown, so it can equal the adapter's blank name, which is
                // also the middle part.
                textview.setText(wordItem);
                textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                textview.setGravity(Gravity.CENTER);
                textview.getPaint().setFakeBoldText(true); //字体加粗
                textview.setTextColor(Color.parseColor("#ffffff"));

                int vertical = StatusBarUtil.dp2px(context, 5.0F);
                int horizontal = StatusBarUtil.dp2px(context, 10.0F);
                textview.setPadding(horizontal, vertical, horizontal, vertical);
                textview.setBackgroundResource(RandomResources.randomFilletBackground());
                // i is this chip's index in the reversed words array; fillFirstBlank stores it
                // with the filled blank.
                textview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkAnswer((TextView) view, i);
                    }
                });

                return textview;
            }
        };

        randomLayout.setOnCreateItemViewListener(tmp);

        randomLayout.start();
    }

    private void buildWordItems(String sNameEn) {
        // This local words shadows the field and keeps the sentence order.
        String[] words = sNameEn.trim().split(" ");
        List<Map<String, Object>> wordItems = new ArrayList<Map<String, Object>>();

        Map<String, Object> item, wordItem;
        String wordValue;
        List<String> lst;

        // Each token gives an optional leading punctuation item, a word item if the word is not
        // blank, an optional trailing punctuation item, and always a space item; "Hello, world!"
        // gives Hello, ",", space, world, "!", space.
        for (int i = 0; i < words.length; i++) {
            wordValue = words[i];
            lst = TextUtils2.splitPunctuation(wordValue);
            if (lst.size() == 3) {
                if (!TextUtils2.isBlank(lst.get(0))) {
                    // 第一个是标点时
                    item = new HashMap<String, Object>();
                    item.put("name", lst.get(0));
                    item.put("isPunctuate", true);
                    wordItems.add(item);
                }

                // 分割出来的第二个为单词
                wordItem = new HashMap<String, Object>();
                wordItem.put("name", lst.get(1));
                // An empty input marks the blank as unfilled for isAnswerCorrect and
                // fillFirstBlank.
                wordItem.put("input", "");
                wordItem.put("isWord", true);
                if (!TextUtils2.isBlank(lst.get(1))) wordItems.add(wordItem);

                if (!TextUtils2.isBlank(lst.get(2))) {
                    // 最后一个是标点时
                    item = new HashMap<String, Object>();
                    item.put("name", lst.get(2));
                    item.put("isPunctuate", true);
                    wordItems.add(item);
                }
            }

            item = new HashMap<String, Object>();
            item.put("name", "");
            item.put("isSpace", true);
            wordItems.add(item);
        }

        // The first call builds the RecyclerView; later calls swap in the new list, and because
        // setItems does not notify, the change is announced here.
        if (this.wordList == null) {
            setupWordList(wordItems);
        } else {
            adapter.setItems(wordItems);
            adapter.notifyDataSetChanged();
        }
    }

    private void loadContent() {
        if (sentenceData != null) {
            host.setToolbarTitle("句子练习");
            TextUtil.adjustTextSize("" + sentenceData.get("sname"), translationView);
            translationView.setText("" + sentenceData.get("translation"));

            host.setExamProgress(rootView);
            handler.postDelayed(timer, 1000);
            playAudio(sentenceData);
            // The chips are built before the adapter exists, but taps can only arrive on this
            // thread after the method returns, and by then buildWordItems has created the adapter.
            showRandomWords("" + sentenceData.get("sname"));
            buildWordItems("" + sentenceData.get("sname"));
        }
    }

    private void checkAnswer(TextView wordView, int positionInWords) {
        String value = wordView.getText().toString();
        // A tap is correct only when the word equals the first unfilled blank, case-sensitively,
        // so words must be tapped in sentence order; with blanks Hello and world, tapping "world"
        // first fails.
        if (adapter.isAnswerCorrect(value)) {
            wordView.setEnabled(false);
            adapter.fillFirstBlank(value, positionInWords);
            // Removing the chip is what lets the layout reach onComplete once every chip is gone.
            randomLayout.removeItemView(wordView);
            wordView.setEnabled(false);
        } else {
            // Plays a feedback sound; the chip stays for another try.
            SoundPlayer.play(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.studyPlayer:
                playAudio(sentenceData);
                break;
            case R.id.studyToRefresh:
                // A tap that follows too quickly is ignored.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                // The blanks are cleared before new chips are made, so the first blank is again
                // the sentence's first word.
                adapter.clearAllInputs();
                showRandomWords("" + sentenceData.get("sname"));
                break;
        }
    }

    public void onTestFinished() {
        // Sends the host to STEP_NEVER with the same params, a separate exit from onComplete's
        // STEP_CARD.
        host.switchStep(StudySentenceTestMemory.STEP_NEVER, params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_sentence_test_memory_exer_v4, null);

        readArguments();
        bindViews();
        loadContent();
        return rootView;
    }

    @Override
    public void onDestroy() {
        host.addLearnTime(elapsedSeconds);
        // params must be non-null here; the counted seconds reach the next step under this key.
        params.put("studyVideoTranslateTimes", elapsedSeconds);
        AudioPlayer.getInstance().stop();
        if (handler != null) {
            handler.removeCallbacks(timer);
        }
        super.onDestroy();
    }

    Handler handler = new Handler();
    Runnable timer = new Runnable() {
        @Override
        public void run() {
            // Adds one each second and reposts until the count reaches 601.
            elapsedSeconds++;
            // 最多计时 600 秒
            if (elapsedSeconds <= 600) {
                handler.postDelayed(this, 1000);
            } else {
                handler.removeCallbacks(this);
            }
        }
    };

    /**
     * Holds the sentence as ordered items flagged isWord, isPunctuate or isSpace; word items keep
     * the filled text in "input" and the chip index in "code".
     */
    class WordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Map<String, Object>> items;
        /**
         * Applied to every row at bind time; punctuation rows override it with black.
         */
        private int textColorRes = R.color.text_black;
        private int textSize = 18;

        public WordAdapter(List<Map<String, Object>> items) {
            this.items = items;
            int wordsCount = 0;
            Map<String, Object> item;
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                if (item.get("isWord") == null ? false : (boolean) item.get("isWord")) {
                    wordsCount++;
                }
            }
            // The font size comes from TextUtil for the word count, while setItems uses its own
            // fixed steps.
            textSize = TextUtil.calcTextSize(wordsCount);
        }

        class WordViewHolder extends RecyclerView.ViewHolder {
            private TextView textView;

            public WordViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.letter);
            }
        }

        public boolean isAnswerCorrect(String value) {
            Map<String, Object> item;
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                if (item.get("isWord") == null ? false : (boolean) item.get("isWord")) {
                    // Only the first word item with a blank input is compared; the method returns
                    // on it.
                    if (TextUtils2.isBlank("" + item.get("input"))) {
                        return ("" + item.get("name")).equals(value) ? true : false;
                    }
                }
            }

            // No unfilled blank remains, so any chip counts as right.
            return true;
        }

        public void clearAllInputs() {
            Map<String, Object> item;
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                if (item.get("isWord") == null ? false : (boolean) item.get("isWord")) {
                    // Resets every blank and clears its stored chip index with it.
                    item.put("input", "");
                    item.put("code", null);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Resets one blank by list position, not by word index; other item kinds are left as they
         * are.
         */
        public void clearInput(int position) {
            Map<String, Object> item = items.get(position);
            if (item.get("isWord") == null ? false : (boolean) item.get("isWord")) {
                item.put("input", "");
                item.put("code", null);
            }
            notifyDataSetChanged();
        }

        public void fillFirstBlank(String value, int positionInWords) {
            Map<String, Object> item;
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                if (item.get("isWord") == null ? false : (boolean) item.get("isWord")) {
                    // Fills the same first blank that isAnswerCorrect checked, then stops after
                    // that one.
                    if (TextUtils2.isBlank("" + item.get("input"))) {
                        item.put("input", value);
                        // positionInWords is the chip's index in the reversed words array, not the
                        // item's position in this list.
                        item.put("code", positionInWords);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        public void setTextColorRes(int colorId) {
            this.textColorRes = colorId;
            notifyDataSetChanged();
        }

        public void setItems(List<Map<String, Object>> items) {
            this.items = items;

            int wordsCount = 0;
            Map<String, Object> item;
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                if (item.get("isWord") == null ? false : (boolean) item.get("isWord")) {
                    wordsCount++;
                }
            }
            // For example, 45 words is over 30 but not over 60, so 16sp.
            if (wordsCount > 60) {
                textSize = 14;
            } else if (wordsCount > 30) {
                textSize = 16;
            } else {
                textSize = 18;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            TextView textView = ((WordViewHolder) holder).textView;
            // Colour and size are reset on each bind because holders are reused across item kinds.
            textView.setTextColor(getResources().getColor(textColorRes));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            Map<String, Object> item = items.get(position);
            String name = "" + item.get("name");

            if (item.get("isSpace") == null ? false : (boolean) item.get("isSpace")) {
                // A GONE view takes no space; space items only separate tokens in the list.
                textView.setVisibility(View.GONE);
                return;
            }

            if (item.get("isPunctuate") == null ? false : (boolean) item.get("isPunctuate")) {
                textView.setTextColor(getResources().getColor(R.color.text_black));
                textView.setVisibility(View.VISIBLE);
                // The transparent background replaces any underline that a reused word holder
                // still carries.
                textView.setBackgroundColor(getResources().getColor(R.color.transparent));
                textView.setText(name);
                return;
            }

            if (item.get("isWord") == null ? false : (boolean) item.get("isWord")) {
                textView.setVisibility(View.VISIBLE);
                textView.setBackgroundResource(R.drawable.bg_edittext_line);
                String input = "" + item.get("input");
                if (!TextUtils2.isBlank(input)) {
                    textView.setText(input);
                } else {
                    // An unfilled blank shows as an empty underlined box at least 20dp wide.
                    textView.setText("");
                    textView.setOnClickListener(null);
                    textView.setMinWidth(StatusBarUtil.dp2px(context, 20.0F));
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is a single TextView with the id letter, found by WordViewHolder.
            View view = View.inflate(context, R.layout.study_phrase_exam_word_question_item_v4, null);
            return new WordViewHolder(view);
        }
    }
}
