/*
 * Runs a sentence-spelling exercise. The task's sentence becomes a row of blanks with its
 * punctuation shown, and its words appear as chips in an AnimatedRandomLayout; tapping a chip
 * fills the first empty blank. The host activity, cast to StudySentenceMemory, supplies the task
 * through the paramsMap argument and receives the spell result, the study time and the stage
 * switch. When the last chip leaves the layout, the typed text is compared with the sentence and a
 * right or wrong mark is posted; a success reply moves the activity to the test stage. Tapping a
 * filled blank offers to clear it and rebuilds the chips from the words not yet placed.
 */
package cn.garvevel.phone.page.study_v4.sentence.plan.card;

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

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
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

public class SentenceSpellFragment extends BaseFragment implements View.OnClickListener  {
    // ── Constants ────────────────────────────────────────────────────────────
    public static final String   IS_FIRST_SPELL_KEY = "isFirstSpell";
    public static final String   SPELL_SELECT_KEY   = "spellSelectStr";
    /**
     * Values stored under IS_FIRST_SPELL_KEY: ON is set once an answer is wrong, and OFF at load
     * and on refresh. submitWrongMark sends spell "0" when the flag is nonzero and "1" when it is
     * zero.
     */
    public static final int SPELL_FLAG_ON = 1;

    public static final int SPELL_FLAG_OFF = 0;


    // ── Views ─────────────────────────────────────────────────────────────────
    private View                  rootView;
    /**
     * Stays null until the first fillWordList call, and that null is what tells fillWordList to
     * build the adapter rather than update it.
     */
    private RecyclerView          sentenceRecycler;
    private ImageView             playerImage;
    private TextView              translationView;
    private Button                refreshButton;
    /**
     * Holds one chip per word still to be placed; removing the last chip makes it call onComplete,
     * which runs checkAnswer.
     */
    private AnimatedRandomLayout  sentenceLayout;

    // ── State ─────────────────────────────────────────────────────────────────
    private StudySentenceMemory           studyMemory;
    /** The current learning task, taken from paramsMap's "learningTasks" entry. */
    private Map<String, Object>           tasksParams  = null;
    /** All caller-supplied params — mutated throughout the session. */
    private Map<String, Object>           paramsMap    = null;
    private List<TextView>                wordViews    = new ArrayList<>();
    private WordAdapter                   wordAdapter;
    /**
     * Words behind the chips, in reverse sentence order. A chip's index points into this array and
     * is what fillFirstBlank stores as a blank's "code". Each showSentence call replaces it.
     */
    private String[]                      splitWords;

    // ── Timer (session elapsed seconds) ──────────────────────────────────────
    private int       elapsedSeconds = 1;

    Handler timerHandler = new Handler();
    /**
     * Ticks once a second after loadContent's first post. elapsedSeconds starts at 1, and the task
     * stops rescheduling once the count passes 600, so onDestroyView reports at most 601.
     */
    Runnable timerTask   = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            if (elapsedSeconds <= 600) {
                timerHandler.postDelayed(this, 1000);
            } else {
                timerHandler.removeCallbacks(this);
            }
        }
    };
    /**
     * The host activity must implement StudySentenceMemory or the cast throws. paramsMap must hold
     * a "learningTasks" map; with no arguments both maps stay null and loadContent returns early.
     */
    private void loadArguments() {
        studyMemory = (StudySentenceMemory) activity;

        Bundle args = getArguments();
        if (args != null) {
            paramsMap   = (Map<String, Object>) args.getSerializable("paramsMap");
            tasksParams = (Map<String, Object>) paramsMap.get("learningTasks");
            // Every fresh view starts with the spell flag off; checkAnswer turns it on after a
            // wrong answer.
            paramsMap.put(IS_FIRST_SPELL_KEY, SPELL_FLAG_OFF);
        }
    }

    private void bindViews() {
        playerImage      = rootView.findViewById(R.id.studyPlayer);
        translationView = rootView.findViewById(R.id.studyTranslation);
        sentenceLayout      = rootView.findViewById(R.id.studyAnimatedRandomLayout);
        refreshButton     = rootView.findViewById(R.id.studyToRefresh);

        playerImage.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    // ── Fill table ────────────────────────────────────────────────────────────

    final void showSentence(final String sName) {
        // A blank sentence leaves splitWords and the current chips untouched.
        if (TextUtils2.isBlank(sName)) return;

        // Split on a single space. Tokens without a word part, such as the empty ones of double
        // spaces or standalone punctuation, get no chip, as they get no blank.
        List<String> tokens = new ArrayList<>();
        for (String token : sName.trim().split(" ")) {
            if (!TextUtils2.isBlank(TextUtils2.splitPunctuation(token.trim()).get(1))) tokens.add(token);
        }
        splitWords = tokens.toArray(new String[0]);
        List<String> wordList = Arrays.asList(splitWords);
        Collections.reverse(wordList);

        // Refresh and the clear dialog both call this method again, and each call installs a fresh
        // listener over the new splitWords before start().
        sentenceLayout.setGridSize(15, 15);
        sentenceLayout.setDefaultDruation(1000);
        sentenceLayout.setOnCreateItemViewListener(new AnimatedRandomLayout.OnCreateItemViewListener() {

            @Override
            public void onComplete() {
                // The layout calls this when the last word is removed, and the answer is checked against
                // whatever blanks are filled at that moment.
                checkAnswer();
            }

            @Override
            public View createItemView(final int i, View view) {
                TextView textView = new TextView(SentenceSpellFragment.this.context);
                String[] parts = TextUtils2.splitPunctuation(SentenceSpellFragment.this.splitWords[i].trim()).toArray(new String[0]);

                // A token that does not split into three parts, or whose word part is blank, still
                // yields an empty TextView with no click listener.
                if (parts.length == 3) {

                    if (!TextUtils2.isBlank(parts[1])) {
                        // Only the word part is shown, so the chip text equals the blank's "name"
                        // from fillWordList, which is what getMissingWords removes by.
                        textView.setText(parts[1]);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
                        textView.setGravity(Gravity.CENTER);
                        textView.getPaint().setFakeBoldText(true);
                        textView.setTextColor(Color.parseColor("#ffffff"));
                        int paddingVertical = StatusBarUtil.dp2px(SentenceSpellFragment.this.context, 5.0f);
                        int paddingHorizontal = StatusBarUtil.dp2px(SentenceSpellFragment.this.context, 10.0f);
                        textView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

                        textView.setBackgroundResource(RandomResources.randomFilletBackground());

                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The index i is captured per chip so the blank records which
                                // splitWords entry filled it.
                                SentenceSpellFragment.this.onWordSelected((TextView) v, i);
                            }
                        });
                    }

                }
                return textView;
            }

            @Override
            public int getCount() {
                return SentenceSpellFragment.this.splitWords.length;
            }

        });
        sentenceLayout.start();
    }

    /**
     * Parse sentence text into items and set them into the adapter.
     */
    private void fillWordList(String sentence) {
        // Builds items for each space-separated token: an optional leading punctuation item, a
        // word blank with empty "input", an optional trailing punctuation item, and always a space
        // item, so the list ends in a space. Example: a token splitting into ["", "Hi", "!"] adds
        // word "Hi", punctuation "!" and a space.
        sentence = sentence.trim();
        String[] words = sentence.split(" ");
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < words.length; i++) {
            String[] parts = TextUtils2.splitPunctuation(words[i]).toArray(new String[]{});
            if (parts.length == 3) {
                if (!TextUtils2.isBlank(parts[0])) {
                    Map<String, Object> firstMap = new HashMap<>();
                    firstMap.put("name", parts[0]);
                    firstMap.put("isPunctuate", true);
                    list.add(firstMap);
                }

                Map<String, Object> midMap = new HashMap<>();
                midMap.put("name", parts[1]);
                midMap.put("input", "");
                midMap.put("isWord", true);
                // Word items with a blank name are skipped, matching showSentence, which makes no
                // chip for them.
                if (!TextUtils2.isBlank(parts[1])) list.add(midMap);

                if (!TextUtils2.isBlank(parts[2])) {
                    Map<String, Object> lastMap = new HashMap<>();
                    lastMap.put("name", parts[2]);
                    lastMap.put("isPunctuate", true);
                    list.add(lastMap);
                }
            }
            // Added even when the token does not split into three parts, so each token, including
            // empty ones from double spaces, contributes a space to getTypedText.
            Map<String, Object> spaceMap = new HashMap<>();
            spaceMap.put("name", "");
            spaceMap.put("isSpace", true);
            list.add(spaceMap);
        }
        // The first call creates the RecyclerView and the adapter; later calls swap the items.
        // notifyDataSetChanged is needed because updateItems does not notify.
        if (sentenceRecycler == null) {
            setupRecycler(list);
        } else {
            wordAdapter.updateItems(list);
            wordAdapter.notifyDataSetChanged();
        }
    }

    // ── Data loading ──────────────────────────────────────────────────────────

    private void loadContent() {
        // Without a task nothing is shown and the timer never starts.
        if (tasksParams == null) return;

        TextUtil.adjustTextSize("" + tasksParams.get("sname"), translationView);
        translationView.setText("" + tasksParams.get("translation"));

        studyMemory.setReportTitle(tasksParams);
        studyMemory.setExamProgress(rootView);

        // The first tick comes after one second; onDestroyView removes the task.
        timerHandler.postDelayed(timerTask, 1000);
        playAudio(tasksParams);
        //短语原句
        final String sName = "" + tasksParams.get("sname");
        // fillWordList must run before showSentence, because chip taps call wordAdapter, which the
        // first fillWordList creates.
        fillWordList(sName);

        showSentence(String.valueOf(tasksParams.get("sname")));
    }

    /*-------------------------------------------------------------------------
     *HTTP请求
     *-----------------------------------------------------------------------*/
    private void submitRightMark() {
        // Without a task no request is sent and the stage never advances.
        if (tasksParams == null) {
            return;
        }

        // taskId arrives as a Double (e.g. 57.0) and is sent as the integer string "57"; a missing
        // or non-Double value throws here.
        final String taskId = "" + (int) ((double) (Double) tasksParams.get("taskId"));

        // markType must be an Integer in paramsMap for the unboxing cast. The mapping is 1→"1",
        // 2→"2", 3→"3" or "4" depending on whether impressResult is 0, and 4→"5"; any other value
        // keeps the default "2".
        int markType = (int)paramsMap.get("markType");
        String markName = "2";

        switch (markType){
            case 1:
                markName = "1";
                break;

            case 2:
                markName = "2";
                break;

            case 3:
                // impressResult is read only for markType 3, so it must be present as an Integer
                // there.
                int impressFlg = (int)paramsMap.get("impressResult");
                if (impressFlg == 0) {
                    markName = "3";
                } else {
                    markName = "4";
                }

                break;

            case 4:
                markName = "5";
                break;
        }

        OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studySentenceShorthand/updateForRight"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("taskId",   taskId)
                .params("markType", markName)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> body = response.body();
                        // Only code "0" advances to the test stage, passing paramsMap on with its
                        // current spell flag; any other code shows the server message and stays on
                        // this screen.
                        if ("0".equals(body.getCode())) {
                            studyMemory.switchStage(StudySentenceMemory.STAGE_TEST, paramsMap);
                        } else {
                            ToastUtils.showShortToast(context, body.getMsg());
                        }
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        Logger.d("失败-->" + response.getException());
                        // Network or parse failures are logged and handed to the base class's
                        // error handling; the stage does not change.
                        handleRequestError(null, response);
                    }
                });
    }

    /**
     * Sends the same request as submitRightMark, with the same markType mapping, to updateForWrong
     * with an extra spell flag.
     */
    private void submitWrongMark() {
        if (tasksParams == null) {
            return;
        }

        final String taskId = "" + (int) ((double) (Double) tasksParams.get("taskId"));

        int markType = (int)paramsMap.get("markType");
        String markName = "2";

        switch (markType){
            case 1:
                markName = "1";
                break;

            case 2:
                markName = "2";
                break;

            case 3:
                int impressFlg = (int)paramsMap.get("impressResult");
                if (impressFlg == 0) {
                    markName = "3";
                } else {
                    markName = "4";
                }

                break;

            case 4:
                markName = "5";
                break;
        }

        String spellFlg = "1";

        // From checkAnswer the flag has just been set to ON, so that path sends spell "0"; a zero
        // flag would send "1".
        int isFirstSpell = (int)paramsMap.get(IS_FIRST_SPELL_KEY);
        if (isFirstSpell != 0) {
            spellFlg = "0";
        }
        OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studySentenceShorthand/updateForWrong"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("taskId",   taskId)
                .params("markType", markName)
                .params("spell", spellFlg)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> body = response.body();
                        if ("0".equals(body.getCode())) {
                            studyMemory.switchStage(StudySentenceMemory.STAGE_TEST, paramsMap);
                        } else {
                            ToastUtils.showShortToast(context, body.getMsg());
                        }
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        Logger.d("失败-->" + response.getException());
                        handleRequestError(null, response);
                    }
                });
    }

    // ── Interaction ───────────────────────────────────────────────────────────

    /**
     * Called when user taps a word in the pick box.
     * Marks it used, fills the first blank and removes it from the pick box.
     */
    private void onWordSelected(TextView tv, int index) {
        // Disabling the chip first keeps a second tap from filling another blank before it leaves
        // the layout. Any word goes into the first empty blank regardless of position; correctness
        // is judged only in checkAnswer.
        tv.setEnabled(false);
        wordAdapter.fillFirstBlank(tv.getText().toString(), index);

        // Removing the last chip triggers onComplete, and so checkAnswer.
        sentenceLayout.removeItemView(tv);
    }

    // ── Audio ─────────────────────────────────────────────────────────────────

    private void playAudio(Map<String, Object> params) {
        String vName     = params.get("enAudio") + "";
        if (TextUtils2.isBlank(vName)) return;

        // lessonId is converted the same way as taskId, from a Double to an integer string.
        String lessonId = "" + (int) ((double) (Double) params.get("lessonId"));
        String fullPath  = AudioPlayer.getInstance().getAudioPath(
                lessonId, 1, vName);

        // A blank path means nothing plays and the play icon is left unchanged.
        if (TextUtils2.isBlank(fullPath)) {
            ToastUtils.showShortToast(context, "音频文件不存在!");
            return;
        }

        String audioCode = "" + params.get("audioCode");
        String speedStr  = UserSession.getInstance().getListenSpeed();
        // Speed falls back to 1 when the session has none; a non-numeric value throws
        // NumberFormatException.
        float  speed     = TextUtils2.isBlank(speedStr) ? 1f : Float.parseFloat(speedStr);

        AudioPlayer.getInstance().play(fullPath, vName, audioCode, speed);
        // Both error and stop restore the static play icon that the animation below replaces.
        AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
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
        // The cast requires play_anim_btn to be an animation-list drawable.
        AnimationDrawable anim = (AnimationDrawable) playerImage.getDrawable();
        anim.start();
    }

    // ── Answer check ─────────────────────────────────────────────────────────

    private void checkAnswer() {
        String userAnswer = wordAdapter.getTypedText();
        String correctAnswer  = String.valueOf(tasksParams.get("sname"));

        Map<String, Object> userParams    = new HashMap<>();
        Map<String, Object> correctParams = new HashMap<>();

        userParams.put("taskId",    (int) ((double) (Double) tasksParams.get("taskId")));
        correctParams.put("taskId", (int) ((double) (Double) tasksParams.get("taskId")));

        // The comparison is exact and case-sensitive after trimming. The result and the trimmed
        // answer are saved through the activity before the mark request.
        if (correctAnswer.trim().equals(userAnswer.trim())) {
            studyMemory.saveSpellResult(tasksParams, null, "1",userAnswer.trim());
            submitRightMark();
        } else {
            studyMemory.saveSpellResult(tasksParams, null, "0",userAnswer.trim());
            // Set before submitWrongMark reads it.
            paramsMap.put(IS_FIRST_SPELL_KEY, SPELL_FLAG_ON);
            submitWrongMark();
        }


    }

    // ── RecyclerView setup ────────────────────────────────────────────────────

    private void setupRecycler(List<Map<String, Object>> list) {
        FlowLayoutManager mLayoutManager = new FlowLayoutManager();
        sentenceRecycler = (RecyclerView) rootView.findViewById(R.id.mRecyclerViewQuestion);
        // Items flow in rows with 2dp spacing; space items are hidden in onBindViewHolder, so this
        // spacing is what separates words on screen.
        sentenceRecycler.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(context, 2)));

        sentenceRecycler.setLayoutManager(mLayoutManager);

       wordAdapter = new WordAdapter(list);
        sentenceRecycler.setAdapter(wordAdapter);
    }

    // ── Fragment lifecycle ────────────────────────────────────────────────────

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.studyPlayer:      playAudio(tasksParams);  break;
            case R.id.studyToRefresh:

                    // Ignores repeated taps that FastClickGuard reports as too fast.
                    if (FastClickGuard.isFastClick()) return;

                // Clearing every blank and rebuilding the chips from the full sentence restores
                // the starting state; the spell flag is reset as well.
                wordAdapter.clearAllBlanks();

                showSentence(String.valueOf(tasksParams.get("sname")));

                paramsMap.put(IS_FIRST_SPELL_KEY, SPELL_FLAG_OFF);

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters below: the arguments first, then the views, then loadContent, which uses
        // both.
        rootView = inflater.inflate(R.layout.study_sentence_memory_spell_v4, null);
        loadArguments();
        bindViews();
        loadContent();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Reports the seconds counted since loadContent started the timer, capped by the timer at
        // 601.
        studyMemory.addStudyDuration(elapsedSeconds);
        AudioPlayer.getInstance().stop();
        if (timerHandler != null) timerHandler.removeCallbacks(timerTask);
        super.onDestroyView();
    }

    // ── Inner class ───────────────────────────────────────────────────────────

    /**
     * RecyclerView adapter for sentence word question.
     */
    class WordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * textSizeSp is recomputed from the word count by the constructor and by updateItems.
         */
        private int              textColorRes = R.color.text_black;
        private int textSizeSp = 18;

        /**
         * Each item is a map flagged by one of isSpace, isPunctuate or isWord; word items also
         * carry "input" (the placed text) and "code" (the chip index).
         */
        private List<Map<String, Object>> mItems;

        class WordViewHolder extends RecyclerView.ViewHolder {
            private TextView word;

            public WordViewHolder(View itemView) {
               super(itemView);
               word = itemView.findViewById(R.id.letter);
           }
        }

        /**
         * Counts the word items and sizes the text through TextUtil.calcTextSize.
         */
        public WordAdapter(List<Map<String, Object>> items) {
            mItems = items;
            int wordCount = 0;
            for (int i = 0; i < items.size(); i++) {
                Map<String, Object> map = items.get(i);
                if (map.get("isWord") == null ? false : (Boolean) map.get("isWord")) {
                    wordCount++;
                }
            }
            textSizeSp = TextUtil.calcTextSize(wordCount);
        }

        /**
         * Fills the first empty blank with the word if it matches that blank.
         */
        public boolean tryFillWord(String word,int index) {
            // Looks only at the first empty blank. It fills that blank and returns true when its
            // name equals word, and returns false when it differs. When no blank is empty, it
            // returns true without changing anything.
            for (int i = 0; i < mItems.size(); i++) {
                Map<String, Object> map = mItems.get(i);
                boolean isWord = map.get("isWord") == null ? false : (Boolean) map.get("isWord");
                String input = "" + map.get("input");

                if (isWord && TextUtils2.isBlank(input)) {
                    String correctWord = "" + map.get("name");
                    if (!correctWord.equals(word)) {
                        return false;
                    }
                    map.put("input", word);
                    map.put("code", index);
                    notifyDataSetChanged();
                    return true;
                }
            }
            return true;
        }

        /**
         * Clears all blank letter labels.
         */
        public void clearAllBlanks() {
            // Resets input and code on every word item; punctuation and space items are untouched.
            for (int i = 0; i < mItems.size(); i++) {
                Map<String, Object> map = mItems.get(i);
                boolean isWord = map.get("isWord") == null ? false : (Boolean) map.get("isWord");
                if (isWord) {
                    map.put("input", "");
                    map.put("code", null);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Clears label by index
         */
        public void clearBlank(int i) {
            // i is an adapter position; a non-word position is left alone but still triggers a
            // redraw.
            Map<String, Object> map = mItems.get(i);
            boolean isWord = map.get("isWord") == null ? false : (Boolean) map.get("isWord");
            if (isWord) {
                map.put("input", "");
                map.put("code", null);
            }
            notifyDataSetChanged();
        }

        /**
         * Returns user-typed answer string.
         */
        public String getTypedText() {
            // Rebuilds the sentence in item order: one space per space item, punctuation names as
            // they are, and each blank's input.
            String str = "";
            for (int i = 0; i < mItems.size(); i++) {
                Map<String, Object> map = mItems.get(i);
                boolean isSpace = map.get("isSpace") == null ? false : (Boolean) map.get("isSpace");
                if (isSpace) {
                    str = str + " ";
                }
                else {
                    boolean isPunctuate = map.get("isPunctuate") == null ? false : (Boolean) map.get("isPunctuate");
                    if (isPunctuate){
                        boolean isAdd = ("" + map.get("name")).length() > 0;
                        if (isAdd) {
                            str += "" + map.get("name");
                        }
                    }
                    else {
                        boolean isWord = map.get("isWord") == null ? false : (Boolean) map.get("isWord");
                        if (isWord) {
                            str += "" + map.get("input");
                        }
                    }
                }
            }
            return str;
        }

        /**
         * Returns the words not yet placed into a blank, separated by spaces.
         */
        public String getMissingWords() {
            // Starts from every word name, then removes one occurrence per filled input, since
            // List.remove(Object) drops only the first match. Example: names [the, cat, the] with
            // one "the" placed leave "cat the".
            List<String> arr = new ArrayList<>();

            for (int i = 0; i < mItems.size(); i++) {
                Map<String, Object> map = mItems.get(i);
                boolean isWord = map.get("isWord") == null ? false : (Boolean) map.get("isWord");
                if (isWord) {
                    arr.add("" + map.get("name"));
                }
            }

            for (int i = 0; i < mItems.size(); i++) {
                Map<String, Object> map = mItems.get(i);
                boolean isWord = map.get("isWord") == null ? false : (Boolean) map.get("isWord");
                if (isWord) {
                    String input = "" + map.get("input");
                    if (!TextUtils2.isBlank(input)) {
                        arr.remove(input);
                    }
                }
            }

            String str = "";
            // The result keeps sentence order; showSentence reverses it again for the chips.
            for (String string : arr) {
                if (!TextUtils2.isBlank(string)) {
                    str += "" + string + " ";
                }
            }
            return str.trim();
        }

        /**
         * Fills the first empty blank in list order with no match check and records the chip index
         * in "code". When no blank is empty, nothing changes.
         */
        public void fillFirstBlank(String word,int index) {
            for (int i = 0; i < mItems.size(); i++) {
                Map<String, Object> map = mItems.get(i);

                boolean isWord = map.get("isWord") == null ? false : (Boolean) map.get("isWord");
                String input = "" + map.get("input");

                if (isWord && TextUtils2.isBlank(input)) {
                    map.put("input", word);
                    map.put("code", index);
                    notifyDataSetChanged();
                    return;
                }
            }
        }

        public void setTextColorRes(int i) {
            textColorRes = i;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Over 60 words gives 14sp, over 30 gives 16sp, otherwise 18sp; e.g. 45 words gives 16. It
         * does not notify, so the caller must.
         */
        public void updateItems(List<Map<String, Object>> list) {
            mItems = list;
            int wordCount = 0;
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> map = list.get(i);
                if (map.get("isWord") == null ? false : (Boolean) map.get("isWord")) {
                    wordCount++;
                }
            }
            if (wordCount > 60) {
                textSizeSp = 14;
            } else if (wordCount > 30) {
                textSizeSp = 16;
            } else {
                textSizeSp = 18;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
            TextView tvName = ((WordViewHolder) holder).word;

            // Set before the branches; punctuation items override it with black.
            tvName.setTextColor(getResources().getColor(textColorRes));

            Map<String, Object> map = mItems.get(pos);
            String name = "" + map.get("name");
            boolean isSpace = map.get("isSpace") == null ? false : (Boolean) map.get("isSpace");
            if (isSpace) {
                // Space items collapse; the other branches set VISIBLE again when a holder is
                // reused.
                tvName.setVisibility(View.GONE);
                return;
            }

            boolean isPunctuate = map.get("isPunctuate") == null ? false : (Boolean) map.get("isPunctuate");
            if (isPunctuate){
                tvName.setTextColor(getResources().getColor(R.color.text_black));
                tvName.setVisibility(View.VISIBLE);
                tvName.setBackgroundColor(getResources().getColor(R.color.transparent));
                tvName.setText(name);
                tvName.setOnClickListener(null);
                return;
            }

            boolean isWord = map.get("isWord") == null ? false : (Boolean) map.get("isWord");
            if (isWord) {
                tvName.setVisibility(View.VISIBLE);
                tvName.setBackgroundResource(R.drawable.bg_edittext_line);
                String input = "" + map.get("input");
                if (!TextUtils2.isBlank(input)) {
                    tvName.setText(input);
                    // Only filled blanks are clickable, and tapping one offers to clear it.
                    tvName.setOnClickListener(new WordClickListener(this, input, pos));
                } else {
                    tvName.setText("");
                    tvName.setOnClickListener(null);
                    // Keeps an empty blank wide enough for its underline to show.
                    tvName.setMinWidth(StatusBarUtil.dp2px(context, 20));
                }
            }
        }

        /**
         * Handles clicking on a placed label — shows dialog to remove it.
         */
        class WordClickListener implements View.OnClickListener {
            /**
             * Captures the adapter position and the placed word at bind time.
             */
            private final WordAdapter adapter;
            private final String      word;
            private final int         position;

            WordClickListener(WordAdapter adapter, String word, int position) {
                this.adapter  = adapter;
                this.word     = word;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // The dialog can be closed only by a button. It asks whether to clear the word,
                // and cancel leaves the blank filled.
                new AlertDialog.Builder(context)
                        .setTitle("提示：")
                        .setMessage("是否清除[" + word + "]？")
                        .setPositiveButton("确定", new ClearConfirmListener(this))
                        .setNegativeButton("取消", null)
                        .setCancelable(false)
                        .show();
            }

            class ClearConfirmListener implements DialogInterface.OnClickListener {
                private final WordClickListener clickListener;

                ClearConfirmListener(final WordClickListener clickListener) {
                    this.clickListener = clickListener;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clears the blank, then rebuilds the chips from the words still unplaced, so
                    // the cleared word can be tapped again while other filled blanks keep their
                    // text.
                    clickListener.adapter.clearBlank(clickListener.position);
                    String word = clickListener.adapter.getMissingWords();
                    showSentence(word);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View mRoot = View.inflate(context, R.layout.study_phrase_exam_word_question_item_v4, null);
            return new WordViewHolder(mRoot);
        }
    }
}
