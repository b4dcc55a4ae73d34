/*
 * Runs a review spelling test over the words passed in "oldDataMapList", one at a time, showing
 * phonetic and translation and asking the user to spell the word. In studyMode 0 the answer is
 * built by tapping scrambled letter tiles; in studyMode 1 it is typed on a SafeKeyboard.
 * checkAnswer records each answer in the server, display and wrong-word lists, then shows the next
 * word or calls finishExam. A Handler ticks a per-word second counter that showNextWord adds to
 * the running total. With every answer right the report is posted to the server before switching
 * to the word-list step; otherwise the host keeps the summary and the step switches directly.
 */
package cn.garvevel.phone.page.study_v4.word.review.today;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.flowlayout.FlowLayoutManager;
import cn.garvevel.phone.ui.flowlayout.SpaceItemDecoration;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.SpanUtils;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.JsonUtil;

import com.safekeyboard.SafeKeyboard;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordSpellExamFragment extends BaseFragment implements View.OnClickListener {
    public static final String SPELL_SELECT_KEY = "spellSelectStr";

    private View rootView;
    /**
     * Hosting activity, cast in readArguments; supplies studyMode, the title and timer texts and
     * step switching.
     */
    private StudyWordTodayMemory host;
    private ProgressBar progressBar;
    private TextView indexView;
    private TextView totalView;
    private TextView phoneticView;
    private TextView translationView;
    private ImageView playerView;

    private Typeface typeface;

    /**
     * Map from the arguments; both finish paths add the report keys to it and pass it to
     * STEP_WORD_LIST.
     */
    private Map<String, Object> params = null;
    /**
     * Words to test, in order; it must be non-empty, since initViews reads element 0.
     */
    private List<Map<String, Object>> oldDataList = new ArrayList<>();

    /**
     * Words that have already been answered, right or wrong.
     */
    private List<Map<String, Object>> answeredList = new ArrayList<>();
    /**
     * Word maps answered wrongly, handed on as "wrongDataMapList".
     */
    private List<Map<String, Object>> wrongDataList = new ArrayList<>();

    private EditText inputView;
    private AliFontIconView resetView;
    private RecyclerView letterList;
    private LetterAdapter letterAdapter;
    private Button okButton;
    private SafeKeyboard keyboard;

    private Map<String, Object> currentItem = new HashMap<>();
    /**
     * After a word is shown this equals the number of words shown so far, so it is both the
     * 1-based number in indexView and the position of the next word in oldDataList.
     */
    private int questionIndex = 0;
    private int totalCount = 0;

    /**
     * Seconds of words already left behind; the running word's seconds stay in secondCounter until
     * showNextWord or the last checkAnswer folds them in.
     */
    private int durationSeconds = 0;

    /**
     * Server payload entries: taskId and res, plus a URL-encoded "input" for wrong answers.
     */
    private List<Map<String, Object>> reportContent = new ArrayList<>();
    /**
     * Display entries with res, raw input and the word map, read by WordReviewReportFragment.
     */
    private List<Map<String, Object>> taskReportList = new ArrayList<>();
    private int rightCount = 0;
    private int wrongCount = 0;

    private int secondCounter = 1;

    /**
     * Handler() binds to the looper of the thread that creates the fragment, so ticks run on that
     * thread.
     */
    Handler handler = new Handler();
    /**
     * Adds one second per tick and stops rescheduling once the counter passes 600, so a word
     * counts at most 601 seconds: starting from 1, the tick that reaches 601 does not repost.
     */
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            secondCounter++;
            if (secondCounter <= 10 * 60) {
                handler.postDelayed(tickRunnable, 1000);
            } else {
                handler.removeCallbacks(tickRunnable);
            }
        }
    };

    private void initViews() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.mProgressBar);
        indexView = (TextView) rootView.findViewById(R.id.selectCode);
        totalView = (TextView) rootView.findViewById(R.id.countCode);
        phoneticView = (TextView) rootView.findViewById(R.id.enPhonetic);
        translationView = (TextView) rootView.findViewById(R.id.translation);
        playerView = (ImageView) rootView.findViewById(R.id.wordPlayer);

        inputView = (EditText) rootView.findViewById(R.id.wordEdit);
        okButton = (Button) rootView.findViewById(R.id.subOk);
        resetView = rootView.findViewById(R.id.toReset);
        okButton = (Button) rootView.findViewById(R.id.subOk);

        typeface = SpanUtils.getTypeface(context);
        inputView.setTypeface(typeface);

        // The fragment handles play, confirm and reset clicks; showNextWord later replaces the
        // confirm listener with one that calls checkAnswer directly.
        playerView.setOnClickListener(this);
        okButton.setOnClickListener(this);
        resetView.setOnClickListener(this);
        host.setTitleText("复习学前测试");
        // Starts the test at the first word; host, the views and oldDataList must already be set.
        showFirstWord(oldDataList.get(questionIndex));
    }

    /**
     * Splits the trimmed scrambled string into one-character tiles, e.g. "tca" gives "t", "c",
     * "a". The grid is created on first use and only refilled afterwards.
     */
    private void showLetters(String wordGroup) {
        char[] charArr = wordGroup.trim().toCharArray();
        String[] wordArray = new String[charArr.length];
        for (int i = 0; i < charArr.length; i++) {
            wordArray[i] = charArr[i] + "";
        }

        if (letterList == null) {
            setupLetterGrid(wordArray);
        } else {
            letterAdapter.setLetters(wordArray);
            letterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only reached when no answer was wrong, so the wrong counts are sent as "0" and rightCount
     * fills both right fields.
     */
    private void submitReport() {
        String studyType = "3";

        String modeStr = "" + host.studyMode;
        // The last word's seconds are already in durationSeconds because checkAnswer folds
        // secondCounter in, stops the counter and zeroes it before finishExam.
        String studyDuration = "" + (durationSeconds + secondCounter);
        String totalTaskStr = "" + totalCount;
        String rightNumStr = "" + rightCount;
        String memoryRightNum = "" + rightCount;

        // The server entries are sent as one JSON string.
        String reportContent = JsonUtil.toJson(this.reportContent);

        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWordReview/saveReportForExamRight"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("studyType", studyType)
                .params("studyGrade", modeStr)
                .params("totalTask", totalTaskStr)
                .params("studyDuration", studyDuration)
                .params("rightNum", rightNumStr)
                .params("wrongNum", "0")
                .params("memoryRightNum", memoryRightNum)
                .params("memoryWrongNum", "0")
                .params("reportContent", reportContent) //答题详情
                .execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> data = resp.getData();
                            // Only a non-empty data map moves on to the report; an empty one
                            // leaves the test screen as it is.
                            if (data != null && data.size() > 0) {
                                // These are the keys WordReviewReportFragment reads; effectiveTime
                                // is an autoboxed int, which its Integer cast relies on.
                                params.put("learningTasksReport", taskReportList);
                                params.put("effectiveTime", durationSeconds + secondCounter);
                                params.put("totalTask", totalCount);
                                params.put("wrongDataMapList", wrongDataList);

                                host.switchStep(StudyWordTodayMemory.STEP_WORD_LIST, params);
                            }
                        } else {
                            // the callback's own context
                            ToastUtils.showShortToast(context, resp.getMsg());
                        }
                    }
                });
    }

    /**
     * Shows a following word: refreshes texts and progress, clears the input and reset icon, adds
     * the previous word's seconds to the total and restarts the per-word counter at 1.
     */
    private void showNextWord(final Map<String, Object> data) {
        currentItem = data;

        phoneticView.setText(data.get("enPhonetic") + "");
        translationView.setText(data.get("translation") + "");
        totalView.setText("" + totalCount);
        // Uses the index before the increment at the end, e.g. with 4 words the second word shows
        // (1+1)*100/4 = 50.
        progressBar.setProgress((questionIndex + 1) * 100 / totalCount);

        resetView.setVisibility(View.GONE);
        inputView.setText("");

        okButton.setText("确定");
        okButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer();
            }
        });

        // secondCounter still holds the seconds spent on the word just answered.
        durationSeconds += secondCounter;
        host.setTimeText(DateUtils.formatDuration(durationSeconds));

        handler.removeCallbacks(tickRunnable);
        secondCounter = 1;
        handler.postDelayed(tickRunnable, 1000);

        // In typing mode the keyboard is reopened for each word.
        if (host.studyMode == 1) {
            if (keyboard != null) {
                keyboard.showKeyboard(inputView);
            }
        }

        // Refilling the tiles rebinds them all as visible, undoing taps made on the previous word.
        showLetters(currentItem.get("wordDisturb") + "");

        questionIndex += 1;
        indexView.setText("" + questionIndex);
    }

    /**
     * With no wrong answers the report is saved to the server first; otherwise the summary goes to
     * the host through setTodayReportMap and the screen switches at once, with the same params
     * keys that submitReport adds.
     */
    private void finishExam() {
        if (wrongCount == 0) { // 全部答对，直接提交
            submitReport();
        } else {
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("studyType", "3");
            paramMap.put("studyGrade", host.studyMode);
            paramMap.put("studyDuration", "" + (durationSeconds + secondCounter));
            paramMap.put("totalTask", "" + totalCount);
            paramMap.put("rightNum", rightCount + "");
            paramMap.put("wrongNum", wrongCount + "");
            paramMap.put("reportContent", reportContent); //答题详情
            paramMap.put("learningTasksReport", taskReportList);

            host.setTodayReportMap(paramMap);

            params.put("learningTasksReport", taskReportList);
            params.put("effectiveTime", durationSeconds + secondCounter);
            params.put("totalTask", totalCount);
            params.put("wrongDataMapList", wrongDataList);

            host.switchStep(StudyWordTodayMemory.STEP_WORD_LIST, params);
        }
    }

    /**
     * Takes the audio file name from currentItem and lessonId from map; onClick passes
     * currentItem, so both come from the same word.
     */
    private void playWordAudio(Map<String, Object> map) {
        String audioName = "";
        if (app.session.getMemberInfo().getSoundMode() == 0) {
            audioName = currentItem.get("usAudio0") + "";
        } else {
            audioName = currentItem.get("enAudio0") + "";
        }
        if (!TextUtils2.isBlank(audioName)) {
            String lessonId = "" + (int) ((Double) map.get("lessonId")).doubleValue();
            String dir = AudioPlayer.getInstance().getAudioPath(lessonId, 0, audioName);

            // An empty path means no local audio file, so playback is skipped with a toast.
            if (TextUtils2.isBlank(dir)) {
                ToastUtils.showShortToast(context, "音频文件不存在!");
                return;
            }

            AudioPlayer.getInstance().play(dir);
            // The shared player keeps only the latest listener; it restores the static play icon
            // on stop or error.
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
            AnimationDrawable animationDrawable = (AnimationDrawable) playerView.getDrawable();
            animationDrawable.start();
        }
    }

    /**
     * Blank input only shows a toast and leaves the current word in place.
     */
    private void checkAnswer() {
        String inputStr = inputView.getText().toString();
        if (!TextUtils2.isBlank(inputStr)) {
            String wName = currentItem.get("wname") + "";

            Map<String, Object> wMap = new HashMap<>();
            // taskId is held as a Double and truncated, e.g. 12.0 becomes 12.
            wMap.put("taskId", (int) ((Double) currentItem.get("taskId")).doubleValue());

            // Both strings pass through TextUtils2.removeNonAlphanumeric before the equality test,
            // so only what that helper keeps has to match.
            if (TextUtils2.removeNonAlphanumeric(inputStr).equals(TextUtils2.removeNonAlphanumeric(wName))) {
                // answeredList keeps a word from being counted twice if checkAnswer runs again for
                // it; the flow below still advances either way.
                if (!answeredList.contains(currentItem)) {
                    wMap.put("res", 1);
                    rightCount += 1;
                    reportContent.add(wMap);

                    answeredList.add(currentItem);

                    Map<String, Object> detailMap = new HashMap<>();
                    detailMap.put("res", 1);
                    detailMap.put("input", inputStr);
                    detailMap.put("data", currentItem);
                    taskReportList.add(detailMap);
                }
            } else {
                if (!answeredList.contains(currentItem)) {
                    wMap.put("res", 0);
                    wrongCount += 1;

                    // The server entry gets the input URL-encoded as UTF-8 while the display entry
                    // keeps the raw text; every Java platform must support UTF-8, so the empty
                    // catch is not expected to run.
                    try {
                        wMap.put("input", URLEncoder.encode(inputStr, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                    }
                    reportContent.add(wMap);

                    answeredList.add(currentItem);
                    wrongDataList.add(currentItem);

                    Map<String, Object> detailMap = new HashMap<>();
                    detailMap.put("res", 0);
                    detailMap.put("input", inputStr);
                    detailMap.put("data", currentItem);
                    taskReportList.add(detailMap);
                }
            }

            // When all words are answered the last word's seconds are folded in and the counter is
            // stopped and zeroed, so durationSeconds + secondCounter read later equals the total.
            if (answeredList.size() >= totalCount) {
                durationSeconds += secondCounter;
                handler.removeCallbacks(tickRunnable);
                secondCounter = 0;

                finishExam();
            } else {
                // questionIndex already points at the next unshown word.
                showNextWord(oldDataList.get(questionIndex));
            }
        } else {
            ToastUtils.showShortToast(context, "请输入正确单词");
        }
    }

    private void readArguments() {
        // The cast requires a StudyWordTodayMemory host, or it throws ClassCastException.
        host = (StudyWordTodayMemory) activity;

        Bundle args = getArguments();
        // Without arguments params stays null and oldDataList stays empty.
        if (args != null) {
            params = (Map<String, Object>) args.getSerializable("paramsMap");
            oldDataList = (List<Map<String, Object>>) args.getSerializable("oldDataMapList");
        }
    }

    private void setupLetterGrid(String[] wordArray) {
        final FlowLayoutManager flowLayoutManager = new FlowLayoutManager();

        letterList = (RecyclerView) rootView.findViewById(R.id.mRecyclerView);
        // Tiles are spaced 5 dp apart, and the flow layout manager wraps them into rows.
        letterList.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(activity, 5.0F)));
        letterList.setLayoutManager(flowLayoutManager);

        letterAdapter = new LetterAdapter(wordArray);
        letterList.setAdapter(letterAdapter);
    }

    /**
     * Built only in studyMode 1; the key code -4 submits the answer just like the confirm button.
     */
    private void setupKeyboard() {
        View container = rootView.findViewById(R.id.main_root);

        LinearLayout keyboardPlace = (LinearLayout) rootView.findViewById(R.id.keyboardPlace);
        keyboard = new SafeKeyboard(context, keyboardPlace, R.layout.keyboard_containor, R.id.safeKeyboardLetter, container, inputView);
        keyboard.registerEditText(inputView);
        keyboard.setKeyActionListener(new SafeKeyboard.KeyActionListener() {
            @Override
            public void onKey(int key, int[] codes, EditText mCurrentEditText) {
                if (key == -4) {
                    checkAnswer();
                }
            }
        });

        // Focusing the field makes it the keyboard's target before it is shown.
        inputView.setFocusable(true);
        inputView.setFocusableInTouchMode(true);
        inputView.requestFocus();

        keyboard.showKeyboard(inputView);
    }

    /**
     * Starts the test: sets the total from oldDataList, resets the time, shows the first word and
     * picks the input method from studyMode.
     */
    private void showFirstWord(final Map<String, Object> data) {
        currentItem = data;

        phoneticView.setText(data.get("enPhonetic") + "");
        translationView.setText(data.get("translation") + "");

        questionIndex = 0;
        totalCount = oldDataList.size();
        totalView.setText("" + totalCount);
        progressBar.setProgress((questionIndex + 1) * 100 / totalCount);

        host.setTimeText("00:00:00");
        durationSeconds = 0;
        // secondCounter still holds its initial value 1 here, so the clock starts at one second.
        durationSeconds += secondCounter;
        host.setTimeText(DateUtils.formatDuration(durationSeconds));

        handler.removeCallbacks(tickRunnable);
        secondCounter = 1;
        handler.postDelayed(tickRunnable, 1000);

        if (host.studyMode == 1) {
            setupKeyboard();
        }

        // Mode 0 disables typing and shows the tiles as the only input; any other mode types into
        // the enabled field with the tiles hidden.
        if (host.studyMode == 0) {
            inputView.setEnabled(false);
            rootView.findViewById(R.id.mRecyclerView).setVisibility(View.VISIBLE);
        } else {
            inputView.setEnabled(true);
            rootView.findViewById(R.id.mRecyclerView).setVisibility(View.GONE);
        }

        showLetters(currentItem.get("wordDisturb") + "");

        questionIndex += 1;
        indexView.setText("" + questionIndex);
    }


    /**
     * keyboard is created only in studyMode 1, so this call needs that mode.
     */
    public void hideKeyboard() {
        //判断是否需要隐藏键盘，如果是，则关闭键盘
        if (keyboard.isKeyboardShown(false)) {
            keyboard.hideKeyboard();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // readArguments must run before initViews, which uses host and oldDataList.
        rootView = inflater.inflate(R.layout.study_word_memory_before_v4, null);

        readArguments();
        initViews();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wordPlayer:
                playWordAudio(currentItem);
                break;
            case R.id.subOk:
                checkAnswer();
                break;
            case R.id.toReset:
                inputView.setText("");
                resetView.setVisibility(View.GONE);
                // Rebinding makes every tile visible again, since onBindViewHolder resets
                // visibility.
                letterAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Removing the tick stops per-second updates once the fragment is destroyed; the shared
        // player is stopped as well.
        handler.removeCallbacks(tickRunnable);
        AudioPlayer.getInstance().stop();

        super.onDestroy();
    }

    /**
     * One tile per character; tapping a tile hides it and appends its letter, so each tile is used
     * once until a reset or the next word.
     */
    class LetterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private String[] letters;

        public LetterAdapter(String[] wordArray) {
            letters = wordArray;
        }

        public void setLetters(String[] wordArray) {
            letters = wordArray;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LetterViewHolder(View.inflate(context, R.layout.study_word_exam_letter_item_v4, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LetterViewHolder viewHolder = (LetterViewHolder) holder;
            final TextView letterView = viewHolder.letterView;
            letterView.setText(letters[position]);
            letterView.setVisibility(View.VISIBLE);
            letterView.setTypeface(typeface);

            letterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    letterView.setVisibility(View.INVISIBLE);
                    resetView.setVisibility(View.VISIBLE);

                    // The existing text is trimmed before the tile's letter is appended.
                    String inputStr = inputView.getText().toString().trim();
                    inputView.setText(inputStr + letterView.getText().toString());
                }
            });
        }

        @Override
        public int getItemCount() {
            return letters.length;
        }

        class LetterViewHolder extends RecyclerView.ViewHolder {
            private TextView letterView;

            public LetterViewHolder(View itemView) {
                super(itemView);
                letterView = (TextView) itemView.findViewById(R.id.letter);
            }
        }
    }
}
