/*
 * Runs a sentence-ordering exercise. The sentence's word tokens appear as tiles in an animated
 * random layout, and the learner taps them in sentence order to fill the blanks of an answer row.
 * A tap is checked against the first unfilled blank in WordAdapter: a match fills that blank and
 * removes the tile, while a mismatch plays a sound. When the random layout reports completion, the
 * activity moves to the learn stage. The refresh button clears every blank and rebuilds the tiles.
 * A one-second handler tick counts time on screen, reported on destroy as study time and stored in
 * params.
 */
package cn.garvevel.phone.page.study_v4.sentence.review.today;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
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

public class SentenceReviewFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private StudySentenceTodayMemory memory;
    private Map<String, Object> data = null; //数据
    private Map<String, Object> params = null;

    private TextView studyTranslation;
    private ImageView studyPlayer;
    private RecyclerView recyclerview;
    private WordAdapter wordAdapter;
    private AnimatedRandomLayout studyAnimatedRandomLayout;
    private Button studyToRefresh;

    /**
     * Holds the tile tokens, indexed by tile position. It is rebuilt, and reversed in place, on
     * every renderQuestionList call.
     */
    private String[] words;

    //总用时
    private int studyTime = 1;
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            studyTime++;
            // Same tick as the judgement screen: one increment per second, with no repost after
            // the count passes 600, so the value tops out at 601.
            if (studyTime <= 600) {
                handler.postDelayed(this, 1000); //每秒执行一次runnable.
            } else {
                handler.removeCallbacks(runnable);
            }
        }
    };

    //播放句子声音
    private void playEnVoice(Map<String, Object> data) {
        // Same playback path as the judgement screen: resolve the lesson's audio file, play it at
        // the user's listen speed, and animate the icon until the listener restores it.
        String audioName = "" + data.get("enAudio");
        if (!TextUtils2.isBlank(audioName)) {
            String lessonId = "" + (int) ((double) (Double) data.get("lessonId"));
            String filePath = AudioPlayer.getInstance().getAudioPath(lessonId, 1, audioName);
            if (TextUtils2.isBlank(filePath)) {
                ToastUtils.showShortToast(context, "音频文件不存在!");
                return;
            }
            String wordCode = "" + data.get("audioCode");
            //设置数据源
            String listenSpeed = UserSession.getInstance().getListenSpeed();
            float speedFloat = TextUtils2.isBlank(listenSpeed) ? 1 : Float.parseFloat(listenSpeed);
            AudioPlayer.getInstance().play(filePath, audioName, wordCode, speedFloat);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    studyPlayer.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    studyPlayer.setImageResource(R.mipmap.playbtn_02);
                }
            });

            studyPlayer.setImageResource(R.drawable.play_anim_btn);

            AnimationDrawable animationDrawable = (AnimationDrawable) studyPlayer.getDrawable();
            animationDrawable.start();
        }
    }

    //构建答案列表
    private void renderAnswerList(List<Map<String, Object>> wordList) {
        FlowLayoutManager mLayoutManager = new FlowLayoutManager();
        recyclerview = (RecyclerView) view.findViewById(R.id.mRecyclerViewQuestion);
        // renderAnswerList runs only while recyclerview is null, so this spacing decoration is
        // added once and does not stack on later rebuilds.
        recyclerview.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(context, 2)));
        recyclerview.setLayoutManager(mLayoutManager);
        //展示学习内容
        wordAdapter = new WordAdapter(wordList);
        recyclerview.setAdapter(wordAdapter);
    }

    private void initData() {
        memory = (StudySentenceTodayMemory) activity;
        data = memory.currentTask;
        //数据
        Bundle bundle = getArguments();
        if (bundle != null) {
            params = (Map<String, Object>) bundle.getSerializable("paramsMap");
        }
    }

    private void initView() {
        studyTranslation = (TextView) view.findViewById(R.id.studyTranslation);
        studyPlayer = (ImageView) view.findViewById(R.id.studyPlayer);
        //题目内容
        studyAnimatedRandomLayout = (AnimatedRandomLayout) view.findViewById(R.id.studyAnimatedRandomLayout);
        studyToRefresh = (Button) view.findViewById(R.id.studyToRefresh);
        //添加事件
        studyPlayer.setOnClickListener(this);
        studyToRefresh.setOnClickListener(this);
    }

    //构建题目列表
    private void renderQuestionList(String questionStr) {
        // With a blank sentence, no tiles are built and the layout is never started, so onComplete
        // cannot fire.
        if (TextUtils2.isBlank(questionStr)) {
            return;
        }
        //拆分当前句子
        // Tokens without a word, such as standalone punctuation, get no tile, as they get no
        // answer slot.
        List<String> tokens = new ArrayList<String>();
        for (String token : questionStr.trim().split(" ")) {
            if (!TextUtils2.isBlank(TextUtils2.splitPunctuation(token.trim()).get(1))) tokens.add(token);
        }
        words = tokens.toArray(new String[0]);
        List<String> list = Arrays.asList(words);
        //倒序排列
        Collections.reverse(list);

        studyAnimatedRandomLayout.setGridSize(15, 15);
        studyAnimatedRandomLayout.setDefaultDruation(1000);
        studyAnimatedRandomLayout.setOnCreateItemViewListener(new AnimatedRandomLayout.OnCreateItemViewListener() {
            @Override
            public int getCount() {
                return words.length;
            }

            @Override
            public View createItemView(final int position, View convertView) {
                final TextView btn = new TextView(context);
                List<String> mWords = TextUtils2.splitPunctuation(words[position].trim());
                // A token that does not split into three parts still returns a TextView, blank and
                // without a click listener, and it still counts in getCount.
                if (mWords.size() == 3) {
                    String word = mWords.get(1);
                    if (!TextUtils2.isBlank(word)) {
                        btn.setText(word);
                        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        btn.setGravity(Gravity.CENTER);
                        TextPaint tp = btn.getPaint();
                        tp.setFakeBoldText(true);// 设置加粗
                        btn.setTextColor(Color.parseColor("#ffffff"));
                        int s = StatusBarUtil.dp2px(context, 5);
                        int p = StatusBarUtil.dp2px(context, 10);
                        btn.setPadding(p, s, p, s);
                        btn.setBackgroundResource(RandomResources.randomFilletBackground());
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // position is the index into the reversed words array. It travels
                                // to fillBlank as the blank's code.
                                onWordTapped((TextView) v, position);
                            }
                        });
                    }
                }
                return btn;
            }

            @Override
            public void onComplete() {
                memory.showStage(StudySentenceTodayMemory.STAGE_SENTENCE_LEARN, params);
            }
        });
        studyAnimatedRandomLayout.start();
    }

    //构建答案词列表
    private void buildAnswerList(String sentence) {
        String[] strs = sentence.trim().split(" ");
        List<Map<String, Object>> wordList = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < strs.length; i++) {
            List<String> mWords = TextUtils2.splitPunctuation(strs[i]);
            if (mWords.size() == 3) {
                if (!TextUtils2.isBlank(mWords.get(0))) {
                    Map<String, Object> wordObj = new HashMap<String, Object>();
                    wordObj.put("name", mWords.get(0));
                    wordObj.put("isPunctuate", true);
                    wordList.add(wordObj);
                }
                Map<String, Object> wordObj = new HashMap<String, Object>();
                wordObj.put("name", mWords.get(1));
                wordObj.put("input", ""); //默认输入为空
                wordObj.put("isWord", true);
                if (!TextUtils2.isBlank(mWords.get(1))) {
                    wordList.add(wordObj);
                }
                if (!TextUtils2.isBlank(mWords.get(2))) {
                    wordObj = new HashMap<String, Object>();
                    wordObj.put("name", mWords.get(2));
                    wordObj.put("isPunctuate", true);
                    wordList.add(wordObj);
                }
            }
            Map<String, Object> wordObj = new HashMap<String, Object>();
            wordObj.put("name", "");
            wordObj.put("isSpace", true);
            wordList.add(wordObj);
        }
        // The first call creates the list. Later calls swap in the new items and refresh, since
        // updateItems itself does not notify.
        if (recyclerview == null) {
            //构建答案列表
            renderAnswerList(wordList);
        } else {
            wordAdapter.updateItems(wordList);
            wordAdapter.notifyDataSetChanged();
        }
    }


    private void bindStudyPresent() {
        if (data != null) {
            memory.setTitleText("句子练习");
            // The translation's text size is computed from the sentence text, not from the
            // translation it displays.
            TextUtil.adjustTextSize("" + data.get("sname"), studyTranslation);
            studyTranslation.setText("" + data.get("translation"));
            memory.setExamProgress(view);
            //开始记录时间
            handler.postDelayed(runnable, 1000);
            //自动播放声音
            playEnVoice(data);
            //句子练习题目
            renderQuestionList(String.valueOf(data.get("sname")));
            //构建答案词列表
            buildAnswerList("" + data.get("sname"));
        }
    }

    //检查回答的词
    private void onWordTapped(TextView wordButton, int position) {
        String word = wordButton.getText().toString();
        //判断单词顺序是否正确
        if (wordAdapter.checkAnswer(word)) {
            wordButton.setEnabled(false);
            wordAdapter.fillBlank(word, position);
            //成功隐藏当前Item
            studyAnimatedRandomLayout.removeItemView(wordButton);
            wordButton.setEnabled(false);
        } else {
            SoundPlayer.play(1);
        }
    }

    //结束学习
    public void finishStudy() {
        memory.showStage(StudySentenceTodayMemory.STAGE_SENTENCE_TEST, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.studyPlayer:
                playEnVoice(data);
                break;
            case R.id.studyToRefresh:
                // Rapid taps are ignored. Otherwise all blanks are cleared and the tiles are
                // rebuilt from the sentence, which recreates the words array in the same reversed
                // order.
                if (FastClickGuard.isFastClick()) return;
                wordAdapter.resetAnswers();
                renderQuestionList(String.valueOf(data.get("sname")));
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.study_sentence_today_memory_exer_v4, null);
        initData();
        initView();
        bindStudyPresent(); //句子列表
        return view;
    }

    @Override
    public void onDestroy() {
        memory.addStudyTime(studyTime);
        // The elapsed count is reported to the activity and also written into params under
        // "studyVideoTranslateTimes".
        params.put("studyVideoTranslateTimes", studyTime);
        AudioPlayer.getInstance().stop();
        AudioPlayer.getInstance().stop();

        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    //答案单词列表
    class WordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Map<String, Object>> items; //所有单词
        private int textColorInt = R.color.text_black;
        private int textSizeInt = 18;

        public WordAdapter(List<Map<String, Object>> items) {
            this.items = items;

            int size = 0;
            for (int i = 0; i < items.size(); i++) {
                Map<String, Object> item = items.get(i);
                boolean isWord = item.get("isWord") == null ? false : (boolean) item.get("isWord");
                if (isWord) {
                    size++;
                }
            }

            // The constructor delegates sizing to TextUtil.calcTextSize, while updateItems uses
            // fixed thresholds instead.
            textSizeInt = TextUtil.calcTextSize(size);
        }

        /**
         * Scans for the first word item whose input is blank and compares its name with the tapped
         * text. When every blank is filled, it returns true, and fillBlank then finds no slot and
         * changes nothing.
         */
        public boolean checkAnswer(String selectWord) {
            for (int i = 0; i < items.size(); i++) {
                Map<String, Object> item = items.get(i);
                boolean isWord = item.get("isWord") == null ? false : (boolean) item.get("isWord");
                if (isWord) {
                    //尚未填充的单词
                    if (TextUtils2.isBlank("" + item.get("input"))) {
                        if (("" + item.get("name")).equals(selectWord)) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }

            return true;
        }

        /**
         * Only inputs and codes are cleared; punctuation and space items stay in place, so the row
         * keeps its layout.
         */
        public void resetAnswers() {
            for (int i = 0; i < items.size(); i++) {
                Map<String, Object> item = items.get(i);
                boolean isWord = item.get("isWord") == null ? false : (boolean) item.get("isWord");
                if (isWord) {
                    item.put("input", "");
                    item.put("code", null);
                }
            }

            notifyDataSetChanged();
        }

        /**
         * position indexes the full items list, including punctuation and space items. A non-word
         * position only triggers a refresh.
         */
        public void resetItem(int position) {
            Map<String, Object> item = items.get(position);
            boolean isWord = item.get("isWord") == null ? false : (boolean) item.get("isWord");
            if (isWord) {
                item.put("input", "");
                item.put("code", null);
            }

            notifyDataSetChanged();
        }

        /**
         * Uses the same first-empty scan as checkAnswer, so a word that passed the check lands in
         * the very blank it was checked against. It notifies only when a slot was filled.
         */
        public void fillBlank(String input, int code) {
            for (int i = 0; i < items.size(); i++) {
                Map<String, Object> item = items.get(i);
                boolean isWord = item.get("isWord") == null ? false : (boolean) item.get("isWord");
                if (isWord) {
                    if (TextUtils2.isBlank("" + item.get("input"))) {
                        item.put("input", input);
                        item.put("code", code);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        /**
         * Takes a colour resource id, which is resolved on each bind.
         */
        public void setTextColorRes(int resId) {
            textColorInt = resId;
            notifyDataSetChanged();
        }

        /**
         * Counts word items to pick the size: more than 60 gives 14sp, more than 30 gives 16sp,
         * otherwise 18sp. For example, 45 words gives 16sp. The caller must notify the change.
         */
        public void updateItems(List<Map<String, Object>> items) {
            this.items = items;

            int size = 0;
            for (int i = 0; i < items.size(); i++) {
                Map<String, Object> item = items.get(i);
                boolean isWord = item.get("isWord") == null ? false : (boolean) item.get("isWord");
                if (isWord) {
                    size++;
                }
            }

            if (size > 60) {
                textSizeInt = 14;
            } else if (size > 30) {
                textSizeInt = 16;
            } else {
                textSizeInt = 18;
            }
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            WordViewHolder wordViewHolder = (WordViewHolder) holder;

            TextView word = wordViewHolder.textView;

            // Colour and size are reapplied on every bind because holders are reused; punctuation
            // then overrides the colour with black.
            int color = getResources().getColor(textColorInt);
            word.setTextColor(color);
            word.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeInt);

            Map<String, Object> item = items.get(position);
            String name = "" + item.get("name");

            boolean spaceFlag = item.get("isSpace") == null ? false : (boolean) item.get("isSpace");

            // Space items are hidden; the visible spacing between pieces comes from the flow
            // layout's item decoration.
            if (spaceFlag) {
                word.setVisibility(View.GONE);
            } else {
                boolean isPunctuate = item.get("isPunctuate") == null ? false : (boolean) item.get("isPunctuate");
                if (isPunctuate) {
                    word.setTextColor(getResources().getColor(R.color.text_black));
                    word.setVisibility(View.VISIBLE);
                    word.setBackgroundColor(getResources().getColor(R.color.transparent));
                    word.setText(name);
                } else {
                    boolean isWord = item.get("isWord") == null ? false : (boolean) item.get("isWord");
                    if (isWord) {
                        word.setVisibility(View.VISIBLE);
                        word.setBackgroundResource(R.drawable.bg_edittext_line);
                        String input = "" + item.get("input");
                        // A filled blank shows the tapped word. An empty one shows no text, with a
                        // 20dp minimum width so its underline background stays visible.
                        if (!TextUtils2.isBlank(input)) {
                            word.setText(input);
                        } else {
                            //准备单词
                            word.setText("");
                            word.setOnClickListener(null);
                            //空
                            word.setMinWidth(StatusBarUtil.dp2px(context, 20));
                        }
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflating with a null parent drops the item root's layout params; the holder looks
            // up the letter view inside it.
            View v = View.inflate(context, R.layout.study_phrase_exam_word_question_item_v4, null);
            return new WordViewHolder(v);
        }

        class WordViewHolder extends RecyclerView.ViewHolder {

            private TextView textView;

            public WordViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.letter);
            }

        }
    }

}
