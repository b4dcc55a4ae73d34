/*
 * Runs a phrase fill-in exercise. The page shows the translation, plays the audio, scatters the
 * phrase's words as tappable tiles in an AnimatedRandomLayout, and shows the phrase in a
 * flow-layout RecyclerView with an empty slot for each word. Tiles must be tapped in the phrase's
 * order: checkAnswer asks the adapter whether the tile matches the first empty slot, and then
 * either fills that slot and removes the tile, or plays an error sound. When the random layout
 * reports completion, the fragment switches to the memory card step with the shared params map.
 * Refresh clears every slot and scatters the tiles again. A one-second timer counts time on the
 * page, and onDestroy adds it to the host's elapsed time and stores it in params.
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
import android.view.View.OnClickListener;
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
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消减式填词
 */
public class PhraseSpellFragment extends BaseFragment implements OnClickListener {

    private View rootView;
    private StudyPhraseTestMemory testActivity;
    private TextView translationView;
    private ImageView playButton;
    private AnimatedRandomLayout randomLayout;
    private RecyclerView recyclerView;
    private PhraseWordAdapter wordAdapter;
    private Button refreshButton;

    private Map<String, Object> taskData = null;  //记忆题资料数据
    private Map<String, Object> params = null;

    /**
     * Starts at 1, and timerTask adds one per second until the value passes 600, so it tops out at
     * 601.
     */
    private int studySeconds = 1;           //定义计时器的总时长 单位：秒钟
    Handler handler = new Handler();
    /**
     * Holds the phrase split on spaces and reversed. createItemView reads it by tile position and
     * getCount returns its length, so it must be set before start() is called.
     */
    private String[] words;

    /**
     * Re-posts itself every 1000 ms until the 600 limit is passed or onDestroy removes it.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            studySeconds++;
            if (studySeconds <= 10 * 60) {
                handler.postDelayed(this, 1000);
            } else {
                handler.removeCallbacks(timerTask);   //删除计时器
            }
        }
    };

    /**
     * 播放音频文件
     * @param dataMap
     */
    private void playAudio(Map<String, Object> dataMap) {
        if (dataMap != null) {
            // The URL is built by plain concatenation; enAudio and audioCode are URL-encoded,
            // and a missing key becomes the text "null".
            String path = ApiEndpoints.buildApiUrl("download/playCode") + "?userId=" + HttpConfig.userId + "&filePath="
                    + Uri.encode(String.valueOf(dataMap.get("enAudio"))) + "&code=" + Uri.encode(String.valueOf(dataMap.get("audioCode")));
            //传入音频地址，开始播放
            AudioPlayer.getInstance().play(path);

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

            //开始播放动画
            playButton.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable drawable = (AnimationDrawable) playButton.getDrawable();
            drawable.start();
        }
    }

    /**
     * FlowLayoutManager wraps the items across lines, and SpaceItemDecoration puts a 2 dp gap
     * between them.
     */
    private void initRecyclerView(List<Map<String, Object>> phraseList) {
        FlowLayoutManager mFlowLayoutManager = new FlowLayoutManager();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRecyclerViewQuestion);
        recyclerView.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(context, 2)));
        recyclerView.setLayoutManager(mFlowLayoutManager);
        wordAdapter = new PhraseWordAdapter(phraseList);
        recyclerView.setAdapter(wordAdapter);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The cast requires the host to be StudyPhraseTestMemory.
        testActivity = (StudyPhraseTestMemory) activity;

        taskData = testActivity.currentTask;

        Bundle bundle = getArguments();
        if (bundle != null) {
            // There is no null check; onDestroy writes into params, so the arguments must carry
            // "paramsMap".
            params = (Map<String, Object>) bundle.getSerializable("paramsMap");
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        translationView = (TextView) rootView.findViewById(R.id.studyTranslation);
        playButton = (ImageView) rootView.findViewById(R.id.studyPlayer);
        randomLayout = (AnimatedRandomLayout) rootView.findViewById(R.id.studyAnimatedRandomLayout);
        refreshButton = (Button) rootView.findViewById(R.id.studyToRefresh);

        playButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    /**
     * 显示MultiView
     * @param word
     */
    private void showRandomWords(final String word) {
        // A blank phrase leaves the random layout empty, so onComplete never fires and the page
        // never moves on by itself.
        if (TextUtils2.isBlank(word)) return;

        // Splits on single spaces after trimming. For example, "take care of" becomes the three
        // entries take, care and of.
        words = word.trim().split(" ");

        //将数组的元素逆序颠倒下
        List<String> wordList = Arrays.asList(words);
        // Arrays.asList returns a view backed by the array, so reversing the list reverses words
        // itself; "take care of" gives tiles indexed as of, care, take. The tap order is checked
        // against the adapter's slots, so this reversal does not change which tile is correct.
        Collections.reverse(wordList);

        randomLayout.setGridSize(15, 15);
        randomLayout.setDefaultDruation(1000);
        randomLayout.setOnCreateItemViewListener(new AnimatedRandomLayout.OnCreateItemViewListener() {
            @Override
            public void onComplete() {
                //如果全部单词都输入完毕，则跳转到下一步
                testActivity.switchFragment(StudyPhraseTestMemory.STEP_MEMORY_CARD, params);
            }

            @Override
            public View createItemView(final int position, View convertView) {
                //create random textview
                TextView multiView = new TextView(context);

                // splitPunctuation is used as returning three parts: the text before the word, the
                // word itself, and the text after it. Only the middle part becomes the tile text.
                List<String> multiWords = TextUtils2.splitPunctuation(words[position].trim());

                // An entry that does not split into three parts, or whose middle part is blank,
                // produces an empty TextView with no click listener, so it can never be tapped.
                if (multiWords.size() != 3) return multiView;

                String multi = multiWords.get(1);  //提取子字符串

                if (TextUtils2.isBlank(multi)) return multiView;

                multiView.setText(multi);
                multiView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                multiView.setGravity(Gravity.CENTER);
                multiView.getPaint().setFakeBoldText(true);
                multiView.setTextColor(Color.parseColor("#ffffff"));

                int vPadding = StatusBarUtil.dp2px(context, 5);
                int hPadding = StatusBarUtil.dp2px(context, 10);
                multiView.setPadding(hPadding, vPadding, hPadding, vPadding);
                // Each tile gets a random rounded background from RandomResources.
                multiView.setBackgroundResource(RandomResources.randomFilletBackground());
                multiView.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // position is the tile's index in words. It is stored in the filled slot's
                        // "code" entry.
                        checkAnswer((TextView) view, position);  //检查答案
                    }
                });

                return multiView;
            }

            @Override
            public int getCount() {
                return words.length;
            }
        });
        randomLayout.start();
    }

    /**
     * 构建单词视图
     * @param word
     */
    private void buildWordItems(String word) {
        // Uses the same split as showRandomWords but without reversing, so the slots come out in
        // the phrase's reading order.
        String[] wordArr = word.trim().split(" ");
        List<Map<String, Object>> items = new ArrayList<>();

        for (int i = 0; i < wordArr.length; i++) {
            List<String> multiWords = TextUtils2.splitPunctuation(wordArr[i]);

            // An entry that does not split into three parts adds only the trailing space item and
            // no slot, so it is never asked for.
            if (multiWords.size() == 3) {
                //提取单词之前的子字符串
                if (!TextUtils2.isBlank(multiWords.get(0))) {
                    Map<String, Object> prevMap = new HashMap<>();
                    prevMap.put("name", multiWords.get(0));
                    prevMap.put("isPunctuate", true);
                    items.add(prevMap);  //add incomplete map
                }

                //提取单词
                Map<String, Object> map = new HashMap<>();
                // name is the expected word, and input starts empty; matchesNextBlank and
                // fillNextBlank find the first word item whose input is blank.
                map.put("name", multiWords.get(1));  //add complete word string
                map.put("input", "");
                map.put("isWord", true);
                items.add(map);      //add complete map

                //提取单词之后的子字符串
                if (!TextUtils2.isBlank(multiWords.get(2))) {
                    Map<String, Object> nextMap = new HashMap<>();
                    nextMap.put("name", multiWords.get(2));
                    nextMap.put("isPunctuate", true);
                    items.add(nextMap);  //add incomplete map
                }
            }

            // A space item follows every entry, including the last one.
            Map<String, Object> emptyMap = new HashMap<>();  //定义一个空格
            emptyMap.put("name", "");
            emptyMap.put("isSpace", true);
            items.add(emptyMap);                //插入一个
        }

        // The first call for each view builds the list; later calls only swap the data so the
        // decoration and layout manager are not added again.
        if (recyclerView == null || recyclerView != rootView.findViewById(R.id.mRecyclerViewQuestion)) {
            initRecyclerView(items);
        } else {
            wordAdapter.setItems(items);
            wordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载内容
     */
    private void loadContent() {
        if (taskData != null) {
            testActivity.setToolbarTitle("短语练习");

            // A missing translation shows as the text "null".
            translationView.setText("" + taskData.get("translation"));

            //开启记忆进度
            testActivity.setExamProgress(rootView);

            //启动定时器
            handler.postDelayed(timerTask, 1000);

            //开始播放发音
            playAudio(taskData);

            //显示MultiView
            showRandomWords(String.valueOf(taskData.get("pname")));

            //构建带预留空白的单词
            buildWordItems("" + taskData.get("pname"));
        }
    }

    /**
     * 检查答案
     * @param multiView
     * @param position
     */
    private void checkAnswer(TextView multiView, int position) {
        String inputChar = multiView.getText().toString();

        // Only the tile equal to the first unfilled slot passes. For "take care of", tapping care
        // first fails because the first blank slot expects take.
        if (wordAdapter.matchesNextBlank(inputChar)) {

            // Disabling the tile before removal stops a second tap from filling the next slot with
            // the same tile.
            multiView.setEnabled(false);
            wordAdapter.fillNextBlank(inputChar, position);  //调用adapter的方法来填空，同时顺利把第几个按钮传递过去

            //消减式随机布局
            randomLayout.removeItemView(multiView);
            multiView.setEnabled(false);
        } else {
            //播放失败的声音
            SoundPlayer.play(1);
        }
    }

    /**
     * 完成测验并跳转
     */
    public void finishTest() {
        //跳转到第4步
        testActivity.switchFragment(StudyPhraseTestMemory.STEP_TEST_CARD, params);
    }

    /**
     * Dispatches by view id; only the play button and the refresh button are registered here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.studyPlayer:
                playAudio(taskData);
                break;

            case R.id.studyToRefresh:
                // Taps that FastClickGuard reports as too fast are ignored, so one burst of taps
                // does not rebuild the tiles several times.
                if (FastClickGuard.isFastClick()) return;

                // The slots are cleared before the tiles are scattered again, so the new tiles
                // start against an empty answer.
                wordAdapter.clearAllInputs();
                //重新显示MultiView
                showRandomWords(String.valueOf(taskData.get("pname")));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with a null parent means the layout's root layout parameters are not applied
        // by a container.
        rootView = inflater.inflate(R.layout.study_phrase_test_memory_exer_v4, null);

        initData();
        initViews();
        loadContent();                    //调用加载

        return rootView;
    }

    /**
     * Unlike the impress page, the time is added here in onDestroy rather than onDestroyView, and
     * only to the elapsed counter. It is also stored in params under "studyVideoTranslateTimes".
     * The timer keeps counting while the view is gone but the fragment is still alive.
     */
    @Override
    public void onDestroy(){
        //累加所有阶段的耗时。
        testActivity.addElapsedTime(studySeconds);
        //把本页面花费的时间记录到参数集合中
        params.put("studyVideoTranslateTimes", studySeconds);

        // Stops the shared AudioPlayer so the phrase audio does not outlive the page.
        AudioPlayer.getInstance().stop();

        if (handler != null) {
            // Removes the pending tick so the timer stops counting after the fragment is
            // destroyed.
            handler.removeCallbacks(timerTask);
        }

        super.onDestroy();
    }

    /**
     * 定义适配器
     */
    class PhraseWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Each item is a map flagged as isWord, isPunctuate or isSpace. Word items also carry name
         * (the expected word), input (the filled text) and code (the index of the tile that filled
         * it).
         */
        private List<Map<String, Object>> items;              //items bound in onBindViewHolder
        /**
         * A color resource id, applied to every row first. Punctuation rows then override it with
         * black.
         */
        private int textColor = R.color.text_black;

        public PhraseWordAdapter(List<Map<String, Object>> phraseList) {
            items = phraseList;
        }

        /**
         * Looks only at the first word item whose input is blank and returns whether its name
         * equals input. When no blank slot is left, it returns true.
         */
        public boolean matchesNextBlank(String input) {
            for (int i = 0; i < items.size(); i++) {
                Map<String, Object> item = items.get(i);
                // A missing isWord flag is treated as false, so punctuation and space items are
                // skipped.
                if (((item.get("isWord") == null) ? false : (Boolean) item.get("isWord")) && TextUtils2.isBlank("" + item.get("input"))) {
                    if (("" + item.get("name")).equals(input)) return true;
                    return false;
                }
            }
            return true;
        }

        /**
         * Resets input and code on every word item and redraws, leaving punctuation and space
         * items unchanged.
         */
        public void clearAllInputs() {
            for (int i = 0; i < items.size(); i++) {
                Map<String, Object> item = items.get(i);
                if ((item.get("isWord") == null) ? false : (Boolean) item.get("isWord")) {
                    item.put("input", "");
                    item.put("code", null);
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Resets a single slot at an adapter position; items that are not words are left as they
         * are, but the list is still redrawn.
         */
        public void clearInput(int position) {
            Map<String, Object> item = items.get(position);
            if ((item.get("isWord") == null) ? false : (Boolean) item.get("isWord")) {
                item.put("input", "");
                item.put("code", null);
            }

            notifyDataSetChanged();
        }

        /**
         * Fills only the first blank word slot, left to right, with the text and the tile index,
         * then stops. If no slot is blank, nothing changes.
         */
        public void fillNextBlank(String text, int position) {
            for (int i = 0; i < items.size(); i++) {
                Map<String, Object> item = items.get(i);
                if (((item.get("isWord") == null) ? false : (Boolean) item.get("isWord")) && TextUtils2.isBlank("" + item.get("input"))) {
                    item.put("input", text);       //将输入的字符赋值
                    item.put("code", position);    //将按钮的索引，也传过去赋值

                    notifyDataSetChanged();
                    break;
                }
            }
        }

        public void setTextColorRes (int textColor) {
            this.textColor = textColor;
            notifyDataSetChanged();
        }

        /**
         * Replaces the list without notifying the RecyclerView; the caller must call
         * notifyDataSetChanged afterwards, as buildWordItems does.
         */
        public void setItems(List<Map<String, Object>> phraseList) {
            this.items = phraseList;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            WordViewHolder wordHolder = (WordViewHolder) holder;
            TextView letterText = wordHolder.wordText;
            // The default color is set before the item type is checked, so each recycled view
            // starts from the adapter's color.
            letterText.setTextColor(getResources().getColor(textColor));

            Map<String, Object> item = items.get(position);
            String text = "" + item.get("name");

            // Space items are hidden with GONE. Punctuation and word rows set VISIBLE again, so a
            // recycled view that was hidden comes back.
            if ((item.get("isSpace") == null) ? false : (Boolean) item.get("isSpace")) {
                letterText.setVisibility(View.GONE);
            }
            else if ((item.get("isPunctuate") == null) ? false : (Boolean) item.get("isPunctuate")){
                letterText.setTextColor(getResources().getColor(R.color.text_black));

                letterText.setVisibility(View.VISIBLE);
                // A transparent background clears any underline left on a recycled view that was
                // used for a word slot.
                letterText.setBackgroundColor(getResources().getColor(R.color.transparent));
                letterText.setText(text);
            }
            else if ((item.get("isWord") == null) ? false : (Boolean) item.get("isWord")) {
                letterText.setVisibility(View.VISIBLE);
                // Word slots are drawn with an underline background whether or not they are
                // filled.
                letterText.setBackgroundResource(R.drawable.bg_edittext_line);

                String input = "" + item.get("input");
                // A filled slot shows the tile's text. An empty slot is cleared and given a 20 dp
                // minimum width, so the blank stays visible as a gap to fill.
                if (!TextUtils2.isBlank(input)) {
                    letterText.setText(input);
                } else {
                    letterText.setText("");
                    letterText.setOnClickListener(null);
                    letterText.setMinWidth(StatusBarUtil.dp2px(context, 20));
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the item layout's root layout parameters are not
            // applied by the RecyclerView.
            View layout = View.inflate(context, R.layout.study_phrase_exam_word_question_item_v4, null);
            return new WordViewHolder(layout);
        }

        /**
         * ItemHolder
         */
        class WordViewHolder extends RecyclerView.ViewHolder {

            private TextView wordText;

            public WordViewHolder(View itemView) {
                super(itemView);
                // The item layout must contain a TextView with id letter, which onBindViewHolder
                // uses for every item type.
                wordText = (TextView) itemView.findViewById(R.id.letter);
            }
        }
    }
}
