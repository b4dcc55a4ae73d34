/*
 * Runs a phrase-rebuilding exam: the current task's phrase appears as a row of blanks in a
 * flow-laid RecyclerView, and its words are scattered as coloured tiles in an
 * AnimatedRandomLayout. onCreateView runs initParams, initViews and bindData in that order,
 * because bindData reads the host activity's task map and the views the first two set. Tapping a
 * tile calls checkWordChoice, which asks WordAdapter whether the tile's text equals the first
 * still-empty blank. A match fills that blank and removes the tile, and a miss plays a sound.
 * Stage changes go through the host's switchStage, and a one-second timer counts study time that
 * onDestroy reports back.
 */
package cn.garvevel.phone.page.study_v4.phrase.plan.card;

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

public class PhraseExamCardFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    /**
     * Host activity, cast in initParams; it supplies the task map and receives stage switches,
     * title, progress view and study duration.
     */
    private StudyPhraseMemory memoryHost;
    private ImageView playerView;
    private TextView translationText;
    private AnimatedRandomLayout randomLayout;
    private Button refreshButton;

    private RecyclerView wordRecycler;
    private WordAdapter wordAdapter;

    /**
     * The host's current task; bindData does nothing when it is null. Keys read here are
     * translation, pname, enAudio, lessonId and audioCode.
     */
    private Map<String, Object> dataMap = null;
    /**
     * Arguments from the bundle key "paramsMap", passed to every switchStage call; onDestroy also
     * writes the study time into it.
     */
    private Map<String, Object> paramsMap = null;

    /**
     * Tile words in reverse phrase order; a tile's position indexes this array and is stored as
     * the code of the blank it fills.
     */
    private String[] words;

    /**
     * Must run before bindData: the cast needs the fragment attached to a StudyPhraseMemory, and
     * paramsMap stays null when no arguments were set.
     */
    private void initParams() {
        memoryHost = (StudyPhraseMemory) activity;
        dataMap = memoryHost.currentTask;

        Bundle args = this.getArguments();
        if (args != null) {
            paramsMap = (Map<String, Object>) args.getSerializable("paramsMap");
        }
    }

    private void initViews() {
        translationText = (TextView) rootView.findViewById(R.id.studyTranslation);
        playerView = (ImageView) rootView.findViewById(R.id.studyPlayer);
        randomLayout = (AnimatedRandomLayout) rootView.findViewById(R.id.studyAnimatedRandomLayout);
        refreshButton = (Button)rootView.findViewById(R.id.studyToRefresh);
        playerView.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    /**
     * Plays the phrase's English audio from a local file found by lesson id, and shows a frame
     * animation on the player icon until a stop or error callback resets it. A blank enAudio does
     * nothing, and a missing local file only shows a toast.
     */
    private void playAudio(Map<String, Object> dataMap) {
        String audioUrl = "" + dataMap.get("enAudio");
        if (!TextUtils2.isBlank(audioUrl)) {
            // lessonId must hold a Double; going through double and int turns 12.0 into "12".
            String lessonId = "" + (int)((double)dataMap.get("lessonId"));

            String localUrl = AudioPlayer.getInstance().getAudioPath(lessonId, 3, audioUrl);
            if (TextUtils2.isBlank(localUrl)) {
                ToastUtils.showShortToast(context, "音频文件不存在!");
            } else {
                String audioId = "" + dataMap.get("audioCode");

                // A blank speed setting plays at 1.0; otherwise the stored text is parsed, so
                // "1.5" plays at 1.5f.
                String speedStr = UserSession.getInstance().getListenSpeed();

                float speed;
                if (TextUtils2.isBlank(speedStr)) {
                    speed = 1.0f;
                } else {
                    speed = Float.parseFloat(speedStr);
                }

                AudioPlayer.getInstance().play(localUrl, audioUrl, audioId, speed);
                // Both callbacks restore the static play icon that the animation below replaces.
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

                // The cast below needs this drawable to be an AnimationDrawable; its frames run
                // until a callback swaps the icon back.
                playerView.setImageResource(R.drawable.play_anim_btn);
                AnimationDrawable frameAnim = (AnimationDrawable) playerView.getDrawable();
                frameAnim.start();
            }
        }
    }

    /**
     * Backs the blank row. Each item map is a space (isSpace), a punctuation mark (isPunctuate) or
     * a word blank (isWord, with name, input and code). Blanks fill strictly left to right,
     * because matchesWord and fillWord both act on the first word item whose input is blank.
     */
    class WordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Map<String, Object>> phrases;
        /**
         * Colour for word text; punctuation is drawn black whatever this holds.
         */
        private int textColorRes = R.color.text_black;

        public WordAdapter(List<Map<String, Object>> phrases) {
            this.phrases = phrases;
        }

        /**
         * Compares name with the first empty blank's word. With "take" filled and "off" empty,
         * "off" matches and "on" does not. Returns true when no blank is empty.
         */
        public boolean matchesWord(String name) {
            for (int i = 0; i < phrases.size(); i++) {
                Map<String, Object> map = phrases.get(i);
                boolean isWord = map.get("isWord") == null ? false : (boolean) map.get("isWord");
                if (isWord) {
                    String input = "" + map.get("input");
                    if (TextUtils2.isBlank(input)) {
                        String letter = "" + map.get("name");
                        if (letter.equals(name)) {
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
         * Empties every blank, clears its code and redraws the list; the refresh button calls it
         * before rebuilding the tiles.
         */
        public void resetInputs() {
            for (int i = 0; i < phrases.size(); i++) {
                Map<String, Object> map = phrases.get(i);
                boolean isWord = map.get("isWord") == null ? false : (boolean) map.get("isWord");
                if (isWord) {
                    map.put("input", "");
                    map.put("code", null);
                }
            }
            this.notifyDataSetChanged();
        }

        /**
         * Empties the blank at pos; a non-word item is left as it is, but the list is still
         * redrawn.
         */
        public void resetItem(int pos) {
            Map<String, Object> map = phrases.get(pos);
            boolean isWord = map.get("isWord") == null ? false : (boolean) map.get("isWord");
            if (isWord) {
                map.put("input", "");
                map.put("code", null);
            }
            this.notifyDataSetChanged();
        }

        /**
         * Writes name into the first empty blank, recording code as the tile's position in words.
         * It fills at most one blank, and when none is empty it changes nothing and does not
         * redraw.
         */
        public void fillWord(String name, int code) {
            for (int i = 0; i < phrases.size(); i++) {
                Map<String, Object> map = phrases.get(i);
                boolean isWord = map.get("isWord") == null ? false : (boolean) map.get("isWord");
                if (isWord) {
                    String input = "" + map.get("input");
                    if (TextUtils2.isBlank(input)) {
                        map.put("input", name);
                        map.put("code", code);
                        this.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        public void setTextColorRes(int textColorRes) {
            this.textColorRes = textColorRes;
            this.notifyDataSetChanged();
        }

        /**
         * Swaps the list without notifying; the caller must call notifyDataSetChanged, as
         * buildWordItems does.
         */
        public void setPhraseList(List<Map<String, Object>> phrases) {
            this.phrases = phrases;
        }

        @Override
        public int getItemCount() {
            return phrases.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            TextView letter = ((WordViewHolder)holder).letterView;

            // Set before the type checks; the punctuation branch overrides it.
            letter.setTextColor(getResources().getColor(textColorRes));
            Map<String, Object> map = phrases.get(position);
            String name = "" + map.get("name");
            boolean isSpace = map.get("isSpace") == null ? false : (boolean) map.get("isSpace");
            if (isSpace) {
                letter.setVisibility(View.GONE);
                return;
            }
            boolean isPunctuate = map.get("isPunctuate") == null ? false : (boolean) map.get("isPunctuate");
            if (isPunctuate) {
                letter.setTextColor(getResources().getColor(R.color.text_black));
                letter.setVisibility(View.VISIBLE);
                letter.setBackgroundColor(getResources().getColor(R.color.transparent));
                letter.setText(name);
                return;
            }

            boolean isWord = map.get("isWord") == null ? false : (boolean) map.get("isWord");
            if (isWord) {
                letter.setVisibility(View.VISIBLE);

                letter.setBackgroundResource(R.drawable.bg_edittext_line);
                String input = "" + map.get("input");
                if (!TextUtils2.isBlank(input)) {
                    letter.setText(input);
                } else {
                    letter.setText("");
                    letter.setOnClickListener(null);
                    // An empty blank has no text to give it width, so a 20dp minimum keeps its
                    // underline visible.
                    letter.setMinWidth(StatusBarUtil.dp2px(context, 20f));
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            WordViewHolder viewHolder = new WordViewHolder(View.inflate(context, R.layout.study_phrase_exam_word_question_item_v4, null));
            return viewHolder;
        }

        class WordViewHolder extends RecyclerView.ViewHolder {

            private TextView letterView;

            public WordViewHolder(View   itemView) {
                super(itemView);
                letterView = (TextView) itemView.findViewById(R.id.letter);
            }
        }
    }

    /**
     * Creates the blank row with a flow layout and 2dp item spacing. buildWordItems calls this
     * only while wordRecycler is null, and later lists go through setPhraseList instead.
     */
    private void setupWordFlow(List<Map<String, Object>> phrases) {
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        wordRecycler = (RecyclerView) rootView.findViewById(R.id.mRecyclerViewQuestion);
        wordRecycler.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(context, 2f)));
        wordRecycler.setLayoutManager(flowLayoutManager);
        wordAdapter = new WordAdapter(phrases);
        wordRecycler.setAdapter(wordAdapter);
    }

    /**
     * Builds one tile per token that has a word part, then starts the random layout. Blank text
     * leaves the tiles untouched.
     */
    private void showRandomWords(String text) {
        if (TextUtils2.isBlank(text)) {
            return;
        }

        text = text.trim();
        // A token without a word, such as standalone punctuation, gets no tile, as it gets no blank.
        List<String> tokens = new ArrayList<>();
        for (String token : text.split(" ")) {
            if (!TextUtils2.isBlank(TextUtils2.splitPunctuation(token.trim()).get(1))) tokens.add(token);
        }
        words = tokens.toArray(new String[0]);
        // Arrays.asList is a view over words, so this reverse reorders words itself. For "pick it
        // up" the tiles are up, it and pick at positions 0, 1 and 2.
        List<String> list = Arrays.asList(words);
        Collections.reverse(list);

        randomLayout.setGridSize(15, 15);
        randomLayout.setDefaultDruation(1000);
        randomLayout.setOnCreateItemViewListener(new AnimatedRandomLayout.OnCreateItemViewListener() {
            @Override
            public void onComplete() {
                memoryHost.switchStage(StudyPhraseMemory.STEP_INIT, paramsMap);
            }

            @Override
            public int getCount() {
                return words.length;
            }

            // A token that does not split into three parts, or whose word part is blank, gets a
            // bare TextView instead of a styled tile. position is captured so that the blank
            // filled by this tile records it as code.
            @Override
            public View createItemView(int position, View itemView) {
                TextView btn = new TextView(context);

                List<String> strs = TextUtils2.splitPunctuation(words[position].trim());
                if (strs.size() != 3) {
                    return btn;
                }

                String title = strs.get(1);
                if (TextUtils2.isBlank(title)) {
                    return btn;
                }
                btn.setText(title);
                btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                btn.setGravity(Gravity.CENTER);
                btn.getPaint().setFakeBoldText(true);

                btn.setTextColor(Color.parseColor("#ffffff"));
                int ypadding = StatusBarUtil.dp2px(context, 5f);
                int xpadding = StatusBarUtil.dp2px(context, 10f);
                btn.setPadding(xpadding, ypadding, xpadding, ypadding);
                btn.setBackgroundResource(RandomResources.randomFilletBackground());
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkWordChoice((TextView) v, position);
                    }
                });

                return btn;
            }
        });

        randomLayout.start();
    }


    /**
     * Turns the phrase into blank-row items. Each space-separated token adds an optional leading
     * punctuation item, a word blank, an optional trailing punctuation item, and then a hidden
     * space item. If splitPunctuation gives "", "up" and "." for "up.", that token adds a blank
     * for up, a "." item and a space item. A token that does not split into three parts adds only
     * the space item.
     */
    private void buildWordItems(String pname) {
        pname = pname.trim();
        // Keeps the phrase's order, so blanks run left to right while the tile array is reversed.
        String[] words = pname.split(" ");

        List<Map<String, Object>> mapList = new ArrayList<>();
        for (int i = 0; i < words.length; i++) {
            List<String> strs = TextUtils2.splitPunctuation(words[i]);
            if (strs.size() == 3) {
                if (!TextUtils2.isBlank(strs.get(0))) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("name", strs.get(0));
                    map.put("isPunctuate", true);
                    mapList.add(map);
                }

                Map<String, Object> map = new HashMap<>();
                map.put("name", strs.get(1));
                map.put("input", "");
                map.put("isWord", true);
                // The word blank is added only when its word part is non-blank, the same test
                // showRandomWords uses to keep a token for a tile.
                if (!TextUtils2.isBlank(strs.get(1))) mapList.add(map);

                if (!TextUtils2.isBlank(strs.get(2))) {
                    map = new HashMap<>();
                    map.put("name", strs.get(2));
                    map.put("isPunctuate", true);
                    mapList.add(map);
                }
            }

            Map<String, Object> map = new HashMap<>();
            map.put("name", "");
            map.put("isSpace", true);
            mapList.add(map);
        }

        if (wordRecycler == null) {
            setupWordFlow(mapList);
        } else {
            wordAdapter.setPhraseList(mapList);
            wordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the translation capped at four fifths of the screen width; with integer division, 1080
     * px gives 1080 / 5 * 4 = 864. It then sets the host's title and progress, starts the study
     * timer a second later, plays the audio, and builds tiles and blanks from pname.
     */
    private void bindData() {
        if (dataMap != null) {
            translationText.setText("" + dataMap.get("translation"));
            translationText.setMaxWidth(StatusBarUtil.getScreenWidth(activity) / 5 * 4);
            memoryHost.setReportTitle(dataMap);
            memoryHost.setExamProgress(rootView);

            timerHandler.postDelayed(timerRunnable, 1000);
            playAudio(dataMap);
            showRandomWords("" + dataMap.get("pname"));
            buildWordItems("" + dataMap.get("pname"));
        }
    }

    /**
     * A tile counts only if it equals the next empty blank, so words must be placed in phrase
     * order; a word that occurs twice accepts either of its tiles. A matched tile is disabled so
     * further taps on it no longer reach this method, and then it is removed from the layout.
     */
    private void checkWordChoice(TextView letterBtn, int position) {
        String name = letterBtn.getText().toString();
        boolean matched = wordAdapter.matchesWord(name);
        if (matched) {
            letterBtn.setEnabled(false);
            wordAdapter.fillWord(name, position);
            randomLayout.removeItemView(letterBtn);
            letterBtn.setEnabled(false);
        } else {
            SoundPlayer.play(1);
        }
    }

    public void submitFinish()
    {
        memoryHost.switchStage(StudyPhraseMemory.STEP_LEARN, paramsMap);
    }

    /**
     * The player button replays the audio. Refresh is guarded against fast repeat taps; it empties
     * every blank and rebuilds the tiles from pname.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.studyPlayer:
                playAudio(dataMap);
                break;
            case R.id.studyToRefresh:
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                wordAdapter.resetInputs();
                showRandomWords("" + dataMap.get("pname"));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_phrase_memory_exer_v4, null);
        initParams();
        initViews();
        bindData();
        return rootView;
    }

    /**
     * Reports the counted seconds to the host and into paramsMap under studyVideoTranslateTimes.
     * It also stops audio and removes the pending tick so the timer does not run on after the
     * fragment.
     */
    @Override
    public void onDestroy() {
        memoryHost.addStudyDuration(elapsedSeconds);
        paramsMap.put("studyVideoTranslateTimes", elapsedSeconds);
        AudioPlayer.getInstance().stop();
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
        }
        super.onDestroy();
    }

    /** 统计学习时长功能 */
    private int elapsedSeconds = 1;
    /**
     * The no-argument Handler posts to the looper of the thread that builds the fragment.
     */
    Handler timerHandler = new Handler();
    /**
     * Adds one per second starting from 1. The tick that makes the count 601 fails the check and
     * posts nothing, so the reported time tops out at 601.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            if (elapsedSeconds <= 10 * 60) {
                timerHandler.postDelayed(this, 1 * 1000);
            } else {
                timerHandler.removeCallbacks(this);
            }
        }
    };
}
