/*
 * Runs one phrase-spelling card. It shows a task's translation, plays its audio, lays the phrase
 * out as a row of empty word slots with fixed punctuation, and scatters the phrase's words as
 * tappable tiles in an animated random layout. Task data arrives in the "paramsMap" bundle
 * argument. That same params map is handed back to the hosting StudyPhraseMemory activity, which
 * also receives the result, title, progress view and study time. Tapping a tile fills the first
 * empty slot and removes the tile, while tapping a filled slot offers to clear it and rebuilds the
 * tiles from the unplaced words. When the layout reports completion, the spelled text is checked
 * and posted to a right or wrong endpoint, after which the host moves to the review stage.
 */
package cn.garvevel.phone.page.study_v4.phrase.plan.card;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.logger.Logger;

import session.UserSession;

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
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyPhraseSpellFragment extends BaseFragment implements View.OnClickListener {
    private PhraseAdapter adapter;//小单词单元的适配器
    private RecyclerView questionRecycler;
    /**
     * Key in params recording whether the card is still on a correct first spelling. checkAnswer
     * sets it to FIRST_SPELL_WRONG on a mismatch, and initArguments and the refresh button set it
     * back to FIRST_SPELL_CORRECT. submitWrong and checkAnswer read it under the literal
     * "isFirstSpell", which equals this key.
     */
    public static final String KEY_FIRST_SPELL = "isFirstSpell";
    public static final int FIRST_SPELL_CORRECT = 0;
    public static final int FIRST_SPELL_WRONG = 1;
    public static final String KEY_SPELL_SELECT_STR = "spellSelectStr";

    /**
     * 传递进来的参数集
     */
    private Map<String, Object> params = null;

    /**
     * 任务信息
     */
    private Map<String, Object> taskData = null;


    private ImageView playButton;
    /**
     * 当前任务的中文翻译
     */
    private TextView translationView;
    private AnimatedRandomLayout randomLayout;
    private Button refreshButton;
    /**
     * Study seconds for this card. It starts at 1 and timerRunnable adds one per second up to at
     * most 601, and onDestroyView reports the total to the host.
     */
    private int elapsedSeconds = 1;
    /**
     * Tile texts in reversed phrase order, as built by showPhrase. The item-view listener indexes
     * into this array, so a tile's position is an index here and not into the slot row.
     */
    private String[] words;
    /**
     * The hosting activity, cast in initArguments. It receives the card's title, progress view,
     * saved result, stage switch and study duration.
     */
    private StudyPhraseMemory memory;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_phrase_memory_spell_v4, null);

        // initArguments must run before showTask, which reads taskData, params and memory.
        // initViews must also run first, because showTask writes to translationView and, through
        // playAudio, to playButton.
        initArguments();
        initViews();
        showTask();

        return rootView;
    }

    private void initArguments() {
        // The host activity must be a StudyPhraseMemory, or this cast throws ClassCastException as
        // soon as the view is created.
        memory = (StudyPhraseMemory) activity;
        Bundle args = getArguments();
        if (args != null) {
            // With no arguments, params and taskData both stay null and showTask draws nothing.
            // The "learningTasks" entry must itself be a map, since it is cast to one.
            params = (Map<String, Object>) args.getSerializable("paramsMap");
            taskData = (Map<String, Object>) params.get("learningTasks");
            // Every new card starts as a correct first spelling. The flag lives in the shared
            // params map, so it travels to the host with switchStage.
            params.put(KEY_FIRST_SPELL, FIRST_SPELL_CORRECT);
        }
    }

    private void initViews() {
        playButton = rootView.findViewById(R.id.studyPlayer);
        translationView = rootView.findViewById(R.id.studyTranslation);
        randomLayout = rootView.findViewById(R.id.studyAnimatedRandomLayout);
        refreshButton = rootView.findViewById(R.id.studyToRefresh);

        playButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    /**
     * Replaces the scattered tile set with the words of a space-separated phrase. It is called
     * with the full phrase from showTask and refresh, and with the unplaced words after a slot is
     * cleared. Blank input returns early and leaves the previous tiles in place.
     */
    final void showPhrase(String pname) {
        if (TextUtils2.isBlank(pname)) {
            return;
        }
        pname = pname.trim();
        // The words field is kept because the item-view listener reads it lazily, through getCount
        // and createItemView. A token without a word, such as standalone punctuation, gets no
        // tile, as it gets no blank.
        List<String> tokens = new ArrayList<>();
        for (String token : pname.split(" ")) {
            if (!TextUtils2.isBlank(TextUtils2.splitPunctuation(token.trim()).get(1))) tokens.add(token);
        }
        words = tokens.toArray(new String[0]);
        //重新把数组转成List
        List<String> pnameList = Arrays.asList(words);
        //该List以words为底层数组，反转后words的顺序也随之反转
        Collections.reverse(pnameList);

        randomLayout.setGridSize(15, 15);
        randomLayout.setDefaultDruation(1000);
        randomLayout.setOnCreateItemViewListener(new AnimatedRandomLayout.OnCreateItemViewListener() {
            @Override
            public int getCount() {
                // Read from the field at call time, so a later showPhrase that swaps in a new
                // array also changes the count the layout sees.
                return words.length;
            }

            @Override
            public View createItemView(final int position, View convertView) {
                TextView itemView = new TextView(context);
                // Each token is split again so that only its middle part is shown. If "Tom."
                // splits into "", "Tom" and ".", the tile reads "Tom" and the period stays as
                // fixed punctuation in the slot row. A token that does not split into exactly
                // three parts yields an empty TextView with no click handler.
                String word = words[position].trim();
                List<String> strs = TextUtils2.splitPunctuation(word);
                if (strs.size() == 3) {
                    word = strs.get(1);

                    if (!TextUtils2.isBlank(word)) {
                        //设置显示文字
                        itemView.setText(word);
                        //设置字体大小
                        itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        //设置居中对齐
                        itemView.setGravity(Gravity.CENTER);
                        //设置字体加粗
                        itemView.getPaint().setFakeBoldText(true);
                        //设置字体颜色为白色
                        itemView.setTextColor(Color.parseColor("#ffffff"));

                        int dp_5 = StatusBarUtil.dp2px(context, 5);
                        int dp_10 = StatusBarUtil.dp2px(context, 10);
                        itemView.setPadding(dp_10, dp_5, dp_10, dp_5);
                        int resid = RandomResources.randomFilletBackground();
                        itemView.setBackgroundResource(resid);

                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // position is the tile's index in the reversed words array, and
                                // fillWord stores it as the slot's "code".
                                fillWord((TextView) v, position);
                            }
                        });
                    }
                }
                return itemView;
            }

            @Override
            public void onComplete() {
                // The layout's completion callback triggers grading. By then showTask has already
                // created the adapter and set taskData, and checkAnswer reads both.
                checkAnswer();
            }

        });
        randomLayout.start();
    }

    /**
     * Builds the slot-row model from the phrase. Each token adds an optional leading punctuation
     * item, a word item with empty "input" and an optional trailing punctuation item, followed by
     * a space item. For "Yes, I" split as ["", "Yes", ","] and ["", "I", ""], the row is Yes,
     * comma, space, I, space. A token that does not split into three parts still adds its space
     * item.
     */
    private void buildWordItems(String pname) {
        pname = pname.trim();
        // This local shadows the words field, so the tile array is left untouched here.
        String[] words = pname.split(" ");
        List<Map<String, Object>> phraseList = new ArrayList<>();
        for (int i = 0; i < words.length; i++) {
            List<String> strs = TextUtils2.splitPunctuation(words[i]);
            if (strs.size() == 3) {
                if (!TextUtils2.isBlank(strs.get(0))) {
                    Map<String, Object> pmap = new HashMap<>();
                    pmap.put("name", strs.get(0));
                    pmap.put("isPunctuate", true);
                    phraseList.add(pmap);
                }
                Map<String, Object> wmap = new HashMap<>();
                wmap.put("name", strs.get(1));
                wmap.put("input", "");
                wmap.put("isWord", true);
                // A blank middle part gets no slot, which matches showPhrase dropping the same
                // token, so the slot count equals the tile count.
                if (!TextUtils2.isBlank(strs.get(1))) phraseList.add(wmap);

                if (!TextUtils2.isBlank(strs.get(2))) {
                    Map<String, Object> pmap = new HashMap<>();
                    pmap.put("name", strs.get(2));
                    pmap.put("isPunctuate", true);
                    phraseList.add(pmap);
                }
            }
            Map<String, Object> spacemap = new HashMap<>();
            spacemap.put("name", "");
            spacemap.put("isSpace", true);
            phraseList.add(spacemap);
        }

        // setupQuestionList is the only place the recycler and adapter are created. Later calls
        // just swap the item list into the existing adapter and redraw.
        if (questionRecycler == null) {
            //设置问题单元的呈现
            setupQuestionList(phraseList);
        } else {
            adapter.setPhraseList(phraseList);
            adapter.notifyDataSetChanged();
        }

    }

    private void showTask() {
        if (taskData != null) {
            translationView.setText("" + taskData.get("translation"));
            // Caps the translation at four fifths of the screen width. The division runs first in
            // integer math: 1080 / 5 * 4 = 864 pixels.
            translationView.setMaxWidth(StatusBarUtil.getScreenWidth(activity) / 5 * 4);
            memory.setReportTitle(taskData);
            memory.setExamProgress(rootView);

            // The timer's first tick comes one second after the card is shown. elapsedSeconds
            // starts at 1, so that tick makes it 2.
            handler.postDelayed(timerRunnable, 1000);
            playAudio(taskData);

            // The slot row must be built before the tiles, because tapping a tile calls into the
            // adapter that buildWordItems creates on its first run.
            buildWordItems("" + taskData.get("pname"));
            showPhrase(String.valueOf(taskData.get("pname")));
        }
    }

    /**
     * Posts a correctly spelled task to updateForRight. It converts taskId and maps the params
     * markType to the server code, then moves the host to the review stage only when the server
     * answers code "0".
     */
    private void submitCorrect() {
        if (taskData != null) {
            // taskId is held as a Double, so it is unboxed to double and truncated to int. 1234.0
            // becomes "1234".
            String taskId = "" + (int) ((double) taskData.get("taskId"));
            String markType = "2";
            // Mapping: 1 gives "1", 2 gives "2", 3 gives "3" (or "4" when impressResult is
            // nonzero), and 4 gives "5". Any other value keeps the default "2". markType, and
            // impressResult for type 3, must be Integers in params, or the unboxing cast throws.
            int type = (int) params.get("markType");
            switch (type) {
                case 1:
                    markType = "1";
                    break;
                case 2:
                    markType = "2";
                    break;
                case 3:
                    int value = (int) params.get("impressResult");
                    markType = "3";
                    if (value != 0) {
                        markType = "4";
                    }
                    break;
                case 4:
                    markType = "5";
                    break;
            }

            // The request is tagged with this fragment, the key OkGo uses to cancel requests by
            // tag, and bypasses the cache. The DialogCallback is built with the fragment's
            // context.
            com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyPhraseShorthand/updateForRight"))
                    .tag(this)
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                    .params("taskId", taskId)
                    .params("markType", markType)
                    .execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                            Resp<Map<String, Object>> result = response.body();
                            String reportMessage = result.getMsg();
                            // On success the same params map, including the first-spell flag, goes
                            // to the host's review stage. Otherwise the server message is toasted
                            // and the card stays as it is.
                            if ("0".equals(result.getCode())) {
                                memory.switchStage(StudyPhraseMemory.STEP_REVIEW, params);
                            } else {
                                ToastUtils.showShortToast(app, reportMessage);
                            }

                        }

                        @Override
                        public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                            Logger.d("失败-->" + response.getException());
                            // Network and parse failures are logged and then handed to the base
                            // fragment's error handling. The card does not switch stage.
                            handleRequestError(null, response);
                        }

                    });
        }
    }

    /**
     * Posts a task with any miss to updateForWrong. It sends the same markType mapping as
     * submitCorrect, plus one flag for the first translation and one for the first spelling.
     */
    private void submitWrong() {
        if (taskData != null) {
            String taskId = "" + (int) ((double) taskData.get("taskId"));
            String markType = "2";
            int type = (int) params.get("markType");
            switch (type) {
                case 1:
                    markType = "1";
                    break;
                case 2:
                    markType = "2";
                    break;
                case 3:
                    int value = (int) params.get("impressResult");
                    markType = "3";
                    if (value != 0) {
                        markType = "4";
                    }
                    break;
                case 4:
                    markType = "5";
                    break;
            }

            // The server flags invert the params values. An isFirstTranslant of 0 sends trans "1"
            // and any other value sends "0", and spell follows the same rule against
            // FIRST_SPELL_CORRECT.
            String trans = "1";
            int transNum = (int) params.get("isFirstTranslant");
            if (transNum != 0) {
                trans = "0";
            }
            String spell = "1";
            int spellNum = (int) params.get("isFirstSpell");
            if (spellNum != FIRST_SPELL_CORRECT) {
                spell = "0";
            }

            com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyPhraseShorthand/updateForWrong"))
                    .tag(this)
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                    .params("taskId", taskId)
                    .params("markType", markType)
                    .params("trans", trans)
                    .params("spell", spell)
                    .execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                            Resp<Map<String, Object>> result = response.body();
                            if ("0".equals(result.getCode())) {
                                memory.switchStage(StudyPhraseMemory.STEP_REVIEW, params);
                            } else {
                                ToastUtils.showShortToast(app, result.getMsg());
                            }

                        }

                        @Override
                        public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                            Logger.d("失败-->" + response.getException());
                            handleRequestError(null, response);
                        }

                    });
        }
    }

    /**
     * The tile is disabled first, so a second tap while it is being removed cannot fill another
     * slot with the same word. fillNextWord places the text into the first empty slot whether or
     * not it matches, and correctness is judged only in checkAnswer.
     */
    private void fillWord(TextView anAnswerValueView, int position) {
        anAnswerValueView.setEnabled(false);
        adapter.fillNextWord(anAnswerValueView.getText().toString(), position);
        randomLayout.removeItemView(anAnswerValueView);
    }

    /**
     * Plays the task's English audio on the shared AudioPlayer, resolving the local path from
     * lessonId, the constant 3 and the file name. If no path is found, a toast is shown and the
     * play icon is left unchanged. While audio plays, the button shows an animated drawable until
     * the player reports an error or a stop.
     */
    private void playAudio(Map<String, Object> taskData) {
        final String audioFile = "" + taskData.get("enAudio");
        if (!TextUtils2.isBlank(audioFile)) {
            String lessonId = "" + (int) ((double) taskData.get("lessonId"));
            String audio = AudioPlayer.getInstance().getAudioPath(lessonId, 3, audioFile);
            if (TextUtils2.isBlank(audio)) {
                ToastUtils.showShortToast(context, "音频文件不存在!");
            } else {
                String audioKey = "" + taskData.get("audioCode");
                // The listening speed is stored as a string in the user session. A blank value
                // means normal speed 1.0, and "0.8" plays at 0.8f.
                String strSpeed = UserSession.getInstance().getListenSpeed();
                float floatSpeed = 1.0F;
                if (!TextUtils2.isBlank(strSpeed)) {
                    floatSpeed = Float.parseFloat(strSpeed);
                }
                AudioPlayer.getInstance().play(audio, audioFile, audioKey, floatSpeed);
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
                playButton.setImageResource(R.drawable.play_anim_btn);
                // The cast requires play_anim_btn to be an animation-list drawable. The listener's
                // callbacks swap the static playbtn_02 image back in.
                AnimationDrawable animationDrawable = (AnimationDrawable) playButton.getDrawable();
                animationDrawable.start();
            }
        }
    }

    /**
     * Grades the spelled phrase, saves the result on the host, then chooses which endpoint to post
     * to. The field is reached as this.params because a local map of the same name is declared
     * just below.
     */
    private void checkAnswer() {
        String answer = adapter.getSpelledText();
        String pname = String.valueOf(taskData.get("pname"));
        Map<String, Object> params = new HashMap<>();
        int taskId = (int) (double) taskData.get("taskId");
        params.put("taskId", taskId);
        int taskId2 = (int) (double) taskData.get("taskId");
        params.put("taskId", taskId2);
        // Both sides are trimmed because getSpelledText ends with the trailing space item. "Thank
        // you " therefore matches the phrase "Thank you".
        if (pname.trim().equals(answer.trim())) {
            // The saved result is "1" for a match and "0" otherwise, together with the trimmed
            // answer.
            memory.saveTaskResult(taskData, null, "1", answer.trim(), null, null);
        } else {
            memory.saveTaskResult(taskData, null, "0", answer.trim(), null, null);
            this.params.put(KEY_FIRST_SPELL, FIRST_SPELL_WRONG);
        }

        // Only a card whose first translation passed (0) and whose first spelling is still correct
        // goes to updateForRight. Any earlier miss, including this one, goes to updateForWrong.
        int transNum = (int) this.params.get("isFirstTranslant");
        int spellNum = (int) this.params.get("isFirstSpell");
        if (transNum == 0 && spellNum == FIRST_SPELL_CORRECT) {
            submitCorrect();
        } else {
            submitWrong();
        }
    }

    @Override
    public void onDestroyView() {
        // The duration is reported before the timer is removed. Stopping the shared player and the
        // callbacks keeps neither one running after the view is gone.
        memory.addStudyDuration(elapsedSeconds);
        AudioPlayer.getInstance().stop();
        if (handler != null) {
            handler.removeCallbacks(timerRunnable);
        }

        super.onDestroyView();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * timerRunnable reposts itself on it.
     */
    Handler handler = new Handler();
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds += 1;
            // The count keeps ticking while it is at most 600. For example, after the tick that
            // makes it 601, nothing is reposted, so a card reports at most 601 seconds.
            if (elapsedSeconds <= 600) {
                handler.postDelayed(this, 1000);
            } else {
                handler.removeCallbacks(this);
            }


        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.studyPlayer:
                playAudio(taskData);
                break;
            case R.id.studyToRefresh:
                // Rapid repeat taps on refresh are dropped before they can rebuild the tiles
                // twice.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                // Empties every slot, scatters tiles for the whole phrase again and marks the card
                // as a correct first spelling once more.
                adapter.clearInputs();
                String pname = String.valueOf(taskData.get("pname"));
                showPhrase(pname);
                this.params.put(KEY_FIRST_SPELL, FIRST_SPELL_CORRECT);
                break;
        }
    }


    /**
     * Adapter for the slot row. Each item is a map flagged isSpace, isPunctuate or isWord. Word
     * items carry the expected "name", the placed "input" (empty while unfilled) and the "code" of
     * the tile that filled them. The methods change these maps in place and refresh the list.
     */
    class PhraseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Map<String, Object>> items;

        /**
         * Walks to the first word slot with a blank input. If its name equals answer, it fills the
         * slot, records the tile position and returns true; otherwise it returns false. With no
         * empty word slot left, it returns true.
         */
        public boolean tryFillWord(String answer, int position) {
            for (int i = 0; i < items.size(); i++) {
                Map<String, Object> tempMap = items.get(i);
                boolean isWord = false;
                if (tempMap.get("isWord") != null) {
                    isWord = (boolean) tempMap.get("isWord");
                }
                if (isWord) {
                    String input = ("" + tempMap.get("input"));
                    if (TextUtils2.isBlank(input)) {
                        if (("" + tempMap.get("name")).equals(answer)) {
                            tempMap.put("input", answer);
                            tempMap.put("code", position);
                            notifyDataSetChanged();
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
         * Resets every word slot to an empty input with no tile code. Punctuation and space items
         * are left as they are.
         */
        public void clearInputs() {
            for (int i = 0; i < items.size(); i++) {
                Map<String, Object> tempMap = items.get(i);
                boolean isWord = false;
                if (tempMap.get("isWord") != null) {
                    isWord = (boolean) tempMap.get("isWord");
                }
                if (isWord) {
                    tempMap.put("input", "");
                    tempMap.put("code", null);
                }

            }
            notifyDataSetChanged();
        }

        /**
         * Empties the slot at one row index. A non-word index leaves the data unchanged but still
         * redraws the list.
         */
        public void clearWord(int position) {
            Map<String, Object> tempMap = items.get(position);
            boolean isWord = false;
            if (tempMap.get("isWord") != null) {
                isWord = (boolean) tempMap.get("isWord");
            }
            if (isWord) {
                tempMap.put("input", "");
                tempMap.put("code", null);
            }
            notifyDataSetChanged();
        }

        /**
         * Rebuilds the answer in row order: a space for each space item, the name of each
         * punctuation item and the placed input of each word. With "Yes" and "I" placed, the row
         * Yes, comma, space, I, space gives "Yes, I ".
         */
        public String getSpelledText() {
            String answer = "";
            Map<String, Object> tempMap;
            for (int i = 0; i < items.size(); i++) {
                tempMap = items.get(i);
                boolean isSpace = false;
                if (tempMap.get("isSpace") != null) {
                    isSpace = (boolean) tempMap.get("isSpace");
                }
                if (isSpace) {
                    answer += " ";
                    continue;
                }

                //不是空格则看是不是标点
                boolean isPunctuate = false;
                if (tempMap.get("isPunctuate") != null) {
                    isPunctuate = (boolean) tempMap.get("isPunctuate");
                }
                if (isPunctuate) {
                    String punctuate = "" + tempMap.get("name");
                    answer += punctuate;
                    continue;
                }

                //再者看是不是单词，
                boolean isWord = false;
                if (tempMap.get("isWord") != null) {
                    isWord = (boolean) tempMap.get("isWord");
                }
                if (isWord) {
                    String input = ("" + tempMap.get("input"));
                    answer += input;
                }
            }
            return answer;
        }

        /**
         * Lists the expected words that no slot holds yet, joined by single spaces. With names [I,
         * see, I] and inputs [I, "", ""], the result is "see I".
         */
        public String getRemainingWords() {
            String remainingWord = "";
            List<String> words = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                Map<String, Object> tempMap = items.get(i);
                boolean isWord = false;
                if (tempMap.get("isWord") != null) {
                    isWord = (boolean) tempMap.get("isWord");
                }
                if (isWord) {
                    String name = ("" + tempMap.get("name"));
                    words.add(name);
                }
            }

            for (int i = 0; i < items.size(); i++) {
                Map<String, Object> tempMap = items.get(i);
                boolean isWord = false;
                if (tempMap.get("isWord") != null) {
                    isWord = (boolean) tempMap.get("isWord");
                }
                if (isWord) {
                    String input = ("" + tempMap.get("input"));
                    if (!TextUtils2.isBlank(input)) {
                        // List.remove(Object) drops only the first equal element, so a word that
                        // appears twice stays listed once until both copies are placed.
                        words.remove(input);
                    }
                }
            }

            for (String word : words) {
                if (TextUtils2.isBlank(word)) {
                    continue;
                }
                remainingWord += word + " ";
            }

            remainingWord = remainingWord.trim();
            return remainingWord;
        }

        /**
         * Writes str into the first word slot whose input is blank and stores the tile position as
         * its code. If every slot is filled, nothing changes and no redraw happens.
         */
        public void fillNextWord(String str, int position) {
            Map<String, Object> tempMap;
            for (int i = 0; i < items.size(); i++) {
                tempMap = items.get(i);
                boolean isWord = false;
                if (tempMap.get("isWord") != null) {
                    isWord = (boolean) tempMap.get("isWord");
                }
                if (isWord) {
                    String input = "" + tempMap.get("input");
                    if (TextUtils2.isBlank(input)) {
                        tempMap.put("input", str);
                        tempMap.put("code", position);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }

        }

        /**
         * A color resource id, not a color value. It is resolved on every bind as the default text
         * color.
         */
        private int textColor = R.color.text_black;

        public void setTextColorRes(int textColor) {
            this.textColor = textColor;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public PhraseAdapter(List<Map<String, Object>> items) {
            this.items = items;
        }

        /**
         * The list is not redrawn here; buildWordItems calls notifyDataSetChanged right after.
         */
        public void setPhraseList(List<Map<String, Object>> phraseList) {
            items = phraseList;
        }

        /**
         * Views are recycled, so each branch sets its own visibility, text and click listener.
         * Otherwise, a view reused from a hidden space or a filled word would keep that state.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            TextView questionView = holder.letterView;
            questionView.setTextColor(getResources().getColor(textColor));
            Map<String, Object> tempMap = items.get(position);
            String name = "" + tempMap.get("name");
            boolean isSpace = false;
            if (tempMap.get("isSpace") != null) {
                isSpace = (boolean) tempMap.get("isSpace");
            }
            // Space items draw nothing. They exist so that getSpelledText can put spaces between
            // words.
            if (isSpace) {
                questionView.setVisibility(View.GONE);
                return;
            }

            //不是空格则看是不是标点
            boolean isPunctuate = false;
            if (tempMap.get("isPunctuate") != null) {
                isPunctuate = (boolean) tempMap.get("isPunctuate");
            }
            if (isPunctuate) {
                questionView.setTextColor(getResources().getColor(R.color.text_black));
                questionView.setVisibility(View.VISIBLE);
                questionView.setBackgroundColor(getResources().getColor(R.color.transparent));
                questionView.setText(name);
                questionView.setOnClickListener(null);
                return;
            }

            //再者看是不是单词，
            boolean isWord = false;
            if (tempMap.get("isWord") != null) {
                isWord = (boolean) tempMap.get("isWord");
            }
            if (isWord) {
                questionView.setVisibility(View.VISIBLE);
                questionView.setBackgroundResource(R.drawable.bg_edittext_line);
                final String input = ("" + tempMap.get("input"));
                if (!TextUtils2.isBlank(input)) {
                    questionView.setText(input);

                    questionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // position here is the bound row index, which clearWord takes
                            // directly.
                            AlertDialog.Builder ab = new AlertDialog.Builder(context);
                            ab.setTitle("提示：")
                                    .setMessage("是否清除[" + input + "]？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // After the slot is cleared, showPhrase replaces all
                                            // tiles with the words still unplaced. Tile positions
                                            // therefore restart from 0, and codes stored in other
                                            // slots no longer match tile indexes.
                                            adapter.clearWord(position);
                                            String remainingWords = adapter.getRemainingWords();
                                            showPhrase(remainingWords);
                                        }
                                    })
                                    .setNegativeButton("取消", null)
                                    .setCancelable(false)
                                    .show();


                        }
                    });

                } else {
                    questionView.setText("");
                    questionView.setOnClickListener(null);
                    // The minimum width keeps an empty, underlined slot visible and tappable-sized
                    // before any word is placed.
                    questionView.setMinWidth(StatusBarUtil.dp2px(context, 20));
                }
            }

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
            // The second parameter is the view type. There is a single layout, so every item type
            // inflates the same letter view.
            return new ItemViewHolder(View.inflate(context, R.layout.study_phrase_exam_word_question_item_v4, null));
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView letterView;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                letterView = itemView.findViewById(R.id.letter);

            }
        }
    }

    /**
     * 单词默写,展示问题单元的样式
     */
    //完成空缺字母的单元呈现列表
    private void setupQuestionList(List<Map<String, Object>> phraseList) {
        // Runs once, on the first buildWordItems call, so the 2 dp spacing decoration is added to
        // the recycler only once. It then lays the slots out in a flow layout and creates the
        // shared adapter.
        int spacing = StatusBarUtil.dp2px(context, 2);

        FlowLayoutManager manager = new FlowLayoutManager();
        //设置内容适配器
        questionRecycler = rootView.findViewById(R.id.mRecyclerViewQuestion);
        questionRecycler.addItemDecoration(new SpaceItemDecoration(spacing));
        questionRecycler.setLayoutManager(manager);
        adapter = new PhraseAdapter(phraseList);
        questionRecycler.setAdapter(adapter);
    }

}
