/*
 * Runs a phrase ordering exercise. The phrase's tokens float in an animated random layout, and the
 * learner taps them in phrase order to fill blank slots in a flow-wrapped RecyclerView, shown
 * under the translation and an audio button. onCreateView loads the current task from the host
 * activity and paramsMap from the arguments. refreshContent then starts the per-second timer,
 * plays the audio, builds the floating labels in showPhrase and builds the slot list in
 * buildWordItems. Each tap goes through onWordTapped: WordAdapter checks it against the first
 * empty slot, and the word either fills that slot and leaves the layout or triggers an error
 * sound.
 */
package cn.garvevel.phone.page.study_v4.phrase.review.today;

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

import androidx.annotation.NonNull;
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
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import session.UserSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhraseExamFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    /**
     * Host activity. It supplies the current task and receives the toolbar title, the progress
     * view, step switches and the counted study time.
     */
    private StudyPhraseTodayMemory studyActivity;
    /**
     * Current task taken from the host. While it is null, refreshContent sets nothing up and
     * onClick ignores every tap.
     */
    private Map<String, Object> dataMap = null;
    /**
     * Shared step parameters from the fragment arguments. It is passed unchanged to the next step
     * and receives the study time on destroy, and it stays null when no arguments were set.
     */
    private Map<String, Object> paramsMap = null;
    private TextView translationView;
    private ImageView playerView;
    private AnimatedRandomLayout randomLayout;
    private Button refreshButton;
    private RecyclerView recyclerView;
    private WordAdapter wordAdapter;
    /**
     * Tokens of the phrase in reverse order. Label positions in the random layout index this
     * array, so position 0 is the last token of the phrase.
     */
    private String[] words;
    private int studyTime = 1;
    Handler handler = new Handler();

    // Counts seconds spent on this page, stopping after 600
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // The count starts at 1, so the 600th tick raises it to 601, which fails the check.
            // The timer then stops posting, and the value reported on destroy never passes 601.
            studyTime++;
            if (studyTime <= 600) {
                handler.postDelayed(timerTask, 1000);
            } else {
                handler.removeCallbacks(timerTask);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_phrase_today_memory_exer_v4, null);
        initData();
        initViews();
        // This step needs both the task from initData and the views from initViews, so it runs
        // last.
        refreshContent();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Adds the counted seconds to the activity's total, then stores them under
        // studyVideoTranslateTimes in the same paramsMap object that this fragment passes to
        // switchStep.
        studyActivity.addStudyDuration(studyTime);
        if (paramsMap != null) {
            paramsMap.put("studyVideoTranslateTimes", studyTime);
        }
        // Releases the player singleton and removes the pending timer, so timerTask no longer runs
        // once the fragment is destroyed.
        AudioPlayer.getInstance().release();
        if (handler != null) {
            handler.removeCallbacks(timerTask);
        }
        super.onDestroy();
    }

    private void initData() {
        // The host must be StudyPhraseTodayMemory; any other host makes this cast throw
        // ClassCastException.
        studyActivity = ((StudyPhraseTodayMemory) activity);
        dataMap = studyActivity.currentTask;
        Bundle bundle = getArguments();
        if (bundle != null) {
            paramsMap = (Map<String, Object>) bundle.getSerializable("paramsMap");
        }
    }

    private void initViews() {
        translationView = rootView.findViewById(R.id.studyTranslation);
        randomLayout = rootView.findViewById(R.id.studyAnimatedRandomLayout);
        playerView = rootView.findViewById(R.id.studyPlayer);
        refreshButton = rootView.findViewById(R.id.studyToRefresh);
        playerView.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    private void refreshContent() {
        if (dataMap != null) {
            studyActivity.setToolbarTitle("短语练习");
            // Concatenation turns a missing translation into the text "null" rather than throwing.
            translationView.setText("" + dataMap.get("translation"));
            studyActivity.setExamProgress(rootView);
            // The first tick comes after one second, and timerTask keeps rescheduling itself from
            // then on.
            handler.postDelayed(timerTask, 1000);
            playAudio(dataMap);
            // Both views come from the same pname: showPhrase builds the floating labels, and
            // buildWordItems builds the empty slots they are tapped into.
            showPhrase("" + dataMap.get("pname"));
            buildWordItems("" + dataMap.get("pname"));
        }
    }

    /**
     * 播放声音
     */
    private void playAudio(Map<String, Object> data) {
        String audioName = "" + data.get("enAudio");
        if (TextUtils2.isBlank(audioName)) {
            return;
        }
        // lessonId must be a Double, so 12.0 becomes "12" for the path lookup; a missing value
        // makes intValue throw NullPointerException.
        String lessonId = "" + ((Double) data.get("lessonId")).intValue();
        String filePath = AudioPlayer.getInstance().getAudioPath(lessonId, 3, audioName);
        if (TextUtils2.isBlank(filePath)) {
            ToastUtils.showShortToast(context, "音频文件不存在!");
            return;
        }
        String audioCode = "" + data.get("audioCode");
        String listenSpeed = UserSession.getInstance().getListenSpeed();
        // The user's listen speed, for example "1.25", becomes the playback rate, and no setting
        // means 1.0. A non-numeric setting makes parseFloat throw NumberFormatException.
        float speed = TextUtils2.isBlank(listenSpeed) ? 1.0f : Float.parseFloat(listenSpeed);
        AudioPlayer.getInstance().play(filePath, audioName, audioCode, speed);
        // Both callbacks restore the static play icon in place of the animation started below.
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
        playerView.setImageResource(R.drawable.play_anim_btn);
        // This cast holds only while play_anim_btn is an animation-list drawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) playerView.getDrawable();
        animationDrawable.start();
    }

    private void initRecyclerView(List<Map<String, Object>> dateList) {
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        recyclerView = rootView.findViewById(R.id.mRecyclerViewQuestion);
        // Sets a 2 dp gap between slot items, converted to pixels for the screen density.
        int itemSpace = StatusBarUtil.dp2px(context, 2);
        recyclerView.addItemDecoration(new SpaceItemDecoration(itemSpace));
        recyclerView.setLayoutManager(flowLayoutManager);
        wordAdapter = new WordAdapter(dateList);
        recyclerView.setAdapter(wordAdapter);
    }

    private void showPhrase(String pname) {
        if (TextUtils2.isBlank(pname)) {
            return;
        }
        pname = pname.trim();
        // Splits on single spaces, so two spaces in a row produce an empty token whose label stays
        // blank and cannot be clicked.
        words = pname.split(" ");
        // Arrays.asList is backed by the array, so reversing the list reverses words in place; for
        // example, "pick up the" becomes ["the", "up", "pick"].
        Collections.reverse(Arrays.asList(words));
        randomLayout.setGridSize(15, 15);
        randomLayout.setDefaultDruation(1000);
        randomLayout.setOnCreateItemViewListener(new AnimatedRandomLayout.OnCreateItemViewListener() {
            @Override
            public void onComplete() {
                // Once the layout calls onComplete, the exam moves to the memory card step with
                // the shared paramsMap.
                studyActivity.switchStep(StudyPhraseTodayMemory.STEP_MEMORY_CARD, paramsMap);
            }

            @Override
            public View createItemView(int position, View convertView) {
                TextView label = new TextView(context);
                // Only a three-part split with a non-blank middle part gets text, styling and a
                // click listener. Any other token still returns a bare TextView, so every position
                // up to getCount has a view.
                List<String> punctuate = TextUtils2.splitPunctuation(words[position].trim());
                if (punctuate.size() == 3) {
                    String word = punctuate.get(1);
                    if (!TextUtils2.isBlank(word)) {
                        label.setText(word);
                        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                        label.setGravity(Gravity.CENTER);
                        label.getPaint().setFakeBoldText(true);
                        label.setTextColor(Color.parseColor("#ffffff"));
                        int vPadding = StatusBarUtil.dp2px(context, 5);
                        int hPadding = StatusBarUtil.dp2px(context, 10);
                        label.setPadding(hPadding, vPadding, hPadding, vPadding);
                        label.setBackgroundResource(RandomResources.randomFilletBackground());
                        label.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // position indexes the reversed words array and is later stored as
                                // the filled slot's code.
                                onWordTapped((TextView) v, position);
                            }
                        });
                    }
                }
                return label;
            }

            @Override
            public int getCount() {
                // The count includes blank tokens, which matches the positions createItemView is
                // asked for.
                return words.length;
            }
        });
        randomLayout.start();
    }

    // Each token becomes optional leading punctuation, the word, optional trailing punctuation and a space marker
    private void buildWordItems(String pname) {
        // Splits in the original order, not reversed, so slots follow the phrase left to right.
        // For example, if splitPunctuation turns "Hi," into ["", "Hi", ","], that token adds a
        // word slot "Hi", a punctuation item "," and a space marker.
        pname = pname.trim();
        String[] words = pname.split(" ");
        List<Map<String, Object>> phraseItems = new ArrayList<>();
        for (int i = 0; i < words.length; i++) {
            List<String> punctuate = TextUtils2.splitPunctuation(words[i]);
            if (punctuate.size() == 3) {
                if (!TextUtils2.isBlank(punctuate.get(0))) {
                    Map<String, Object> itemMap = new HashMap<>();
                    itemMap.put("name", punctuate.get(0));
                    itemMap.put("isPunctuate", true);
                    phraseItems.add(itemMap);
                }
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("name", punctuate.get(1));
                itemMap.put("input", "");
                itemMap.put("isWord", true);
                phraseItems.add(itemMap);
                if (!TextUtils2.isBlank(punctuate.get(2))) {
                    itemMap = new HashMap<>();
                    itemMap.put("name", punctuate.get(2));
                    itemMap.put("isPunctuate", true);
                    phraseItems.add(itemMap);
                }
            }
            // A space marker is added for every token, even one whose split is not three parts;
            // such a token contributes only this hidden item.
            Map<String, Object> itemMap = new HashMap<>();
            itemMap.put("name", "");
            itemMap.put("isSpace", true);
            phraseItems.add(itemMap);
        }
        // The first call creates the RecyclerView and its adapter. Later calls swap the new list
        // into the existing adapter and redraw it.
        if (recyclerView == null) {
            initRecyclerView(phraseItems);
        } else {
            wordAdapter.updateData(phraseItems);
            wordAdapter.notifyDataSetChanged();
        }
    }

    private void onWordTapped(TextView label, int position) {
        String word = label.getText().toString();
        // The adapter compares against the first empty slot, so words must be tapped in phrase
        // order. If that slot expects "pick" and "up" is tapped, SoundPlayer sound 1 plays and
        // nothing else changes.
        if (wordAdapter.isWordMatch(word)) {
            // Disabling the label first stops it from taking another click while it is filled in
            // and removed.
            label.setEnabled(false);
            wordAdapter.fillWord(word, position);
            randomLayout.removeItemView(label);
            label.setEnabled(false);
        } else {
            SoundPlayer.play(1);
        }
    }

    public void finishExam() {
        studyActivity.switchStep(StudyPhraseTodayMemory.STEP_STUDY, paramsMap);
    }

    @Override
    public void onClick(View v) {
        if (dataMap == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.studyPlayer:
                playAudio(dataMap);
                break;
            case R.id.studyToRefresh:
                // The guard drops rapid repeat taps before the slots are cleared and the floating
                // labels are rebuilt.
                if (FastClickGuard.isFastClick()) return;
                wordAdapter.resetInputs();
                // showPhrase splits pname again, registers a new listener and restarts the layout.
                // buildWordItems is not called, so the existing slot list is reused with its
                // inputs cleared.
                showPhrase("" + dataMap.get("pname"));
                break;
        }
    }

    /**
     * Displays the slot list built by buildWordItems. Each item map holds name plus one of isWord,
     * isPunctuate or isSpace, and word slots also hold input (the filled word) and code (the label
     * position it came from).
     */
    class WordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Map<String, Object>> items;
        private int textColorRes = R.color.text_black;

        class WordViewHolder extends RecyclerView.ViewHolder {
            private TextView letterView;

            public WordViewHolder(@NonNull View itemView) {
                super(itemView);
                letterView = itemView.findViewById(R.id.letter);
            }
        }

        public WordAdapter(List<Map<String, Object>> items) {
            this.items = items;
        }

        // Checks the tapped word against the first word slot that is still empty
        public boolean isWordMatch(String letter) {
            for (int i = 0; i < items.size(); i++) {
                Map<String, Object> itemMap = items.get(i);
                // A missing flag counts as false, and the same reading is used in every method
                // below.
                boolean isWord = itemMap.get("isWord") == null ? false : (boolean) itemMap.get("isWord");
                String input = "" + itemMap.get("input");
                if (isWord && TextUtils2.isBlank(input)) {
                    String name = "" + itemMap.get("name");
                    if (name.equals(letter)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
            // Returns true when no empty word slot is left.
            return true;
        }

        public void resetInputs() {
            for (int i = 0; i < items.size(); i++) {
                Map<String, Object> itemMap = items.get(i);
                boolean isWord = itemMap.get("isWord") == null ? false : (boolean) itemMap.get("isWord");
                if (isWord) {
                    // Clears input and code on every word slot and leaves punctuation and space
                    // items untouched, then redraws once for all of them.
                    itemMap.put("input", "");
                    itemMap.put("code", null);
                }
            }
            notifyDataSetChanged();
        }

        public void clearWord(int position) {
            // position is an adapter position. Only a word slot is cleared, but the list is
            // redrawn either way.
            Map<String, Object> itemMap = items.get(position);
            boolean isWord = itemMap.get("isWord") == null ? false : (boolean) itemMap.get("isWord");
            if (isWord) {
                itemMap.put("input", "");
                itemMap.put("code", null);
            }
            notifyDataSetChanged();
        }

        /**
         * Fills only the first empty word slot with the word and the label position, then redraws
         * once. If every slot is already filled, nothing changes.
         */
        public void fillWord(String letter, int code) {
            for (int i = 0; i < items.size(); i++) {
                Map<String, Object> itemMap = items.get(i);
                boolean isWord = itemMap.get("isWord") == null ? false : (boolean) itemMap.get("isWord");
                String input = "" + itemMap.get("input");
                if (isWord && TextUtils2.isBlank(input)) {
                    itemMap.put("input", letter);
                    itemMap.put("code", code);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        public void setTextColorRes(int textColorRes) {
            this.textColorRes = textColorRes;
            notifyDataSetChanged();
        }

        /**
         * Replaces the list only; the caller must call notifyDataSetChanged, as buildWordItems
         * does.
         */
        public void updateData(List<Map<String, Object>> dateList) {
            items = dateList;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            TextView letterView = ((WordViewHolder) holder).letterView;
            // The color is reset on every bind because punctuation items override it, and views
            // are recycled between item types.
            letterView.setTextColor(getResources().getColor(textColorRes));
            Map<String, Object> itemMap = items.get(position);
            String name = "" + itemMap.get("name");
            boolean isSpace = itemMap.get("isSpace") == null ? false : (boolean) itemMap.get("isSpace");
            if (isSpace) {
                // Space markers are hidden entirely. Later binds of word or punctuation items set
                // the recycled view visible again.
                letterView.setVisibility(View.GONE);
                return;
            }
            boolean isPunctuate = itemMap.get("isPunctuate") == null ? false : (boolean) itemMap.get("isPunctuate");
            if (isPunctuate) {
                letterView.setTextColor(getResources().getColor(R.color.text_black));
                letterView.setVisibility(View.VISIBLE);
                letterView.setBackgroundColor(getResources().getColor(R.color.transparent));
                letterView.setText(name);
                return;
            }

            boolean isWord = itemMap.get("isWord") == null ? false : (boolean) itemMap.get("isWord");
            if (isWord) {
                letterView.setVisibility(View.VISIBLE);
                letterView.setBackgroundResource(R.drawable.bg_edittext_line);
                String input = "" + itemMap.get("input");
                if (!TextUtils2.isBlank(input)) {
                    letterView.setText(input);
                } else {
                    letterView.setText("");
                    // An empty slot keeps a 20 dp minimum width, so it still shows as an
                    // underlined blank.
                    letterView.setOnClickListener(null);
                    letterView.setMinWidth(StatusBarUtil.dp2px(context, 20));
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = View.inflate(context, R.layout.study_phrase_exam_word_question_item_v4, null);
            return new WordViewHolder(inflate);
        }
    }

}
