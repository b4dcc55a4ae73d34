/*
 * Runs a timed quiz: each phrase item's translation is shown with one blank slot per word, and the
 * learner fills the slots by tapping shuffled word tiles, then submits. initViews shows the first
 * item through showPhrase, and each submit goes through checkAnswer, which records the result and
 * then calls nextPhrase or finishTask. A tile tap in AnswerLetterAdapter fills
 * QuestionWordAdapter's next blank slot and stores the tile position, so clearing that slot can
 * restore the tile. A Handler counts seconds per item, and those counts feed the report, which is
 * posted to the server when nothing was wrong and otherwise passed to the activity's report step.
 */
package cn.garvevel.phone.page.study_v4.phrase.review.today;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.flowlayout.FlowLayoutManager;
import cn.garvevel.phone.ui.flowlayout.SpaceItemDecoration;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.SpanUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import session.UserSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 今日短语复习的学前测试：根据翻译拼写短语
 */
public class StudyPhraseTodayFragment extends BaseFragment implements View.OnClickListener {

    public static final String SPELL_SELECT_STR = "spellSelectStr";

    private View rootView;

    /**
     * The hosting activity, cast in readArguments. It receives the study time, toolbar title,
     * report and step switch, so this fragment works only inside a StudyPhraseTodayMemory.
     */
    private StudyPhraseTodayMemory studyMemory;

    private ProgressBar progressBar;//课程进度

    private TextView selectCodeView;//题库序号
    private TextView totalCountView;//总量
    private TextView translationView;//翻译
    private ImageView playerView;//播放器
    /**
     * Created on the first updateQuestionWords call; the null check there decides between building
     * the recycler and refilling it.
     */
    private RecyclerView questionRecycler;//问题字列表
    private QuestionWordAdapter questionAdapter;
    private AliFontIconView resetButton;//重置按钮
    private LinearLayout answerLayout;//答案区域
    private TextView answerView;
    //答案拼写区域
    private RecyclerView answerRecycler;
    /**
     * Built in initAnswerRecycler and null until the first updateAnswerLetters call.
     */
    private AnswerLetterAdapter answerAdapter;

    private Button submitButton;//提交答案
    private Typeface typeface;//音标字体

    //回传的参数
    private Map<String, Object> params = null;
    //考试的挑战词数据源
    private List<Map<String, Object>> oldDataList = new ArrayList<>();
    //每次回答后，放入集合中
    private List<Map<String, Object>> answeredList = new ArrayList<>();
    /**
     * Items answered wrong, in answer order. They are passed on as wrongDataMapList when the quiz
     * ends.
     */
    private List<Map<String, Object>> wrongList = new ArrayList<>();

    //当前挑战词信息
    private Map<String, Object> currentItem = new HashMap<>();

    //题目索引
    private int currentIndex = 0;
    //题库总量
    private int totalCount = 0;
    //全部用时（秒计时）
    private int elapsedSeconds = 0;
    //总报表
    private List<Map<String, Object>> reportList = new ArrayList<>();
    /**
     * Per-answer detail for the next step: res 1 or 0, the raw typed input (not URL-encoded,
     * unlike reportList) and the whole item map.
     */
    private List<Map<String, Object>> learningTasksReport = new ArrayList<>();

    /**
     * 正确数量
     **/
    private int rightCount = 0;
    /**
     * 错误数量
     **/
    private int wrongCount = 0;

    //每次show都会重置这个标志
    private int currentSeconds = 1;

    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs the
     * fragment, and timerTask runs on that thread.
     */
    Handler timerHandler = new Handler();
    /**
     * Ticks currentSeconds once a second while an item is shown. Starting from 1, it reposts
     * itself after each tick up to the one that makes the count 600; the tick that makes it 601
     * does not repost, so one item never counts more than 601.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            currentSeconds++;
            if (currentSeconds <= 60 * 10) {
                timerHandler.postDelayed(this, 1000);
            } else {
                //超过10分钟停止计时
                timerHandler.removeCallbacks(this);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout_ attributes on the XML root are not applied.
        rootView = inflater.inflate(R.layout.study_phrase_memory_before_v4, null);
        // readArguments must run before initViews, which uses studyMemory and oldDataList.
        readArguments();
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops the per-item timer so the posted runnable does not keep firing after the fragment
        // is gone.
        timerHandler.removeCallbacks(timerTask);
        // AudioPlayer is a shared singleton, so playback started by playAudio is stopped here
        // explicitly.
        AudioPlayer.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The three views given this listener in initViews are routed here.
        switch (v.getId()) {
            case R.id.phrasePlayer:
                playAudio();
                break;
            case R.id.subOk:
                checkAnswer();
                break;
            case R.id.toReset:
                // Ignores repeated taps that FastClickGuard reports as too fast.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                // Empties every word slot and makes every tile available again; both calls refresh
                // their adapters.
                questionAdapter.clearInputs();
                answerAdapter.resetSelection();
                resetButton.setVisibility(View.GONE);
                answerLayout.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * 从上个环节变量
     */
    @SuppressWarnings("unchecked")
    private void readArguments() {
        // The host activity must implement StudyPhraseTodayMemory, or this cast throws
        // ClassCastException.
        studyMemory = (StudyPhraseTodayMemory) activity;
        Bundle bundle = getArguments();
        // Without arguments, params stays null and oldDataList stays empty, while initViews reads
        // element 0, so the caller must pass a non-empty oldDataMapList.
        if (bundle != null) {
            // paramsMap is later filled with results and passed to the report step. oldDataMapList
            // holds the items, and each one is read for pname, translation, taskId, lessonId,
            // enAudio and audioCode.
            params = (Map<String, Object>) bundle.getSerializable("paramsMap");
            oldDataList = (List<Map<String, Object>>) bundle.getSerializable("oldDataMapList");
        }
    }

    private void checkAnswer() {
        // getAnswerText returns an empty string while any word slot is empty, so a blank answer
        // means the phrase is not complete. trim drops the space entry that follows the last word.
        String answer = questionAdapter.getAnswerText().trim();
        if (TextUtils2.isBlank(answer)) {
            ToastUtils.showShortToast(context, "请完整拼写短语内容！");
            return;
        }
        // The match is an exact, case-sensitive string comparison against the trimmed pname.
        String phrase = ("" + currentItem.get("pname")).trim();
        Map<String, Object> data = new HashMap<>();
        // JSON numbers arrive as Double, so the value is unboxed as double and then cast to int; a
        // missing taskId throws here.
        data.put("taskId", (int) ((double) currentItem.get("taskId")));
        resetButton.setVisibility(View.GONE);
        if (phrase.equals(answer)) {
            // answeredList.contains compares map contents, so an item equal to one already
            // answered is not counted or reported a second time.
            if (!answeredList.contains(currentItem)) {
                data.put("res", 1);
                ++rightCount;
                reportList.add(data);
                answeredList.add(currentItem);
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("res", 1);
                dataMap.put("input", phrase);
                dataMap.put("data", currentItem);
                learningTasksReport.add(dataMap);
            }
        } else {
            if (!answeredList.contains(currentItem)) {
                data.put("res", 0);
                ++wrongCount;
                try {
                    // Only the server-bound entry gets URL-encoded input. UTF-8 support is
                    // required of every Java runtime, so the catch is not reached in practice.
                    data.put("input", URLEncoder.encode(answer, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
                reportList.add(data);
                answeredList.add(currentItem);
                wrongList.add(currentItem);
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("res", 0);
                dataMap.put("input", answer);
                dataMap.put("data", currentItem);
                learningTasksReport.add(dataMap);
            }
        }
        // Ends once answeredList holds as many items as the quiz has. Example with 3 items:
        // currentIndex is 1 after the first item is shown and 2 after the second, so each is the
        // index of the next item to show, and the third answer makes the size 3, which calls
        // finishTask.
        if (answeredList.size() >= totalCount) {
            /** 已经回答完了全部题目 **/
            elapsedSeconds += currentSeconds;
            timerHandler.removeCallbacks(timerTask);
            currentSeconds = 0;
            finishTask();
        } else {
            nextPhrase(oldDataList.get(currentIndex));
        }
    }

    //显示第一题并初始化计时
    private void showPhrase(Map<String, Object> data) {
        // Also sets up quiz-wide state: currentIndex and totalCount are reset here and not in
        // nextPhrase.
        currentItem = data;
        translationView.setText(currentItem.get("translation") + "");
        //题库序列
        currentIndex = 0;
        // totalCount must be non-zero for the progress division below.
        totalCount = oldDataList.size();
        totalCountView.setText(totalCount + "");

        // Progress is the 1-based position as a whole percentage: item 1 of 4 gives 25, and item 3
        // of 4 gives 75.
        progressBar.setProgress(((currentIndex + 1) * 100 / totalCount));

        studyMemory.setStudyTime("00:00:00");
        elapsedSeconds = 0;
        // On the first show, currentSeconds is still 1 from its field initializer, so
        // elapsedSeconds starts at 1.
        elapsedSeconds = elapsedSeconds + currentSeconds;
        studyMemory.setStudyTime(DateUtils.formatDuration(elapsedSeconds));
        // Removes any pending tick before the counter restarts at 1, so a single tick chain runs.
        timerHandler.removeCallbacks(timerTask);
        currentSeconds = 1;
        timerHandler.postDelayed(timerTask, 1000);

        // Both lists are built from pname: the slots keep the original word order, and the tiles
        // are shuffled.
        updateQuestionWords(currentItem.get("pname") + "");
        updateAnswerLetters(currentItem.get("pname") + "");
        playAudio();
        // After the pre-increment, currentIndex is both the 1-based number shown and the 0-based
        // index of the next item that checkAnswer passes to nextPhrase.
        selectCodeView.setText((++currentIndex) + "");
    }

    private void updateAnswerLetters(String phrase) {
        // Tiles are whole space-separated words, not letters. Two spaces in a row would produce an
        // empty tile.
        String[] words = phrase.trim().split(" ");
        words = TextUtils2.shuffle(words);
        // The first call builds the recycler and adapter. Later calls replace the tile array,
        // which also clears every used flag.
        if (answerRecycler == null) initAnswerRecycler(words);
        else {
            answerAdapter.setLetters(words);
            answerAdapter.notifyDataSetChanged();
        }
    }

    private void updateQuestionWords(String phrase) {
        // Builds the slot list. Each word adds an optional leading punctuation entry, one blank
        // word entry and an optional trailing punctuation entry, followed by a space entry.
        // Example: if splitPunctuation turns "up." into ["", "up", "."], it yields a word slot for
        // up, a "." entry and a space.
        String[] words = phrase.trim().split(" ");
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < words.length; i++) {
            List<String> splitPunctuate = TextUtils2.splitPunctuation(words[i]);
            // A word that does not split into exactly three parts adds no slot, only the following
            // space.
            if (splitPunctuate.size() == 3) {
                if (!TextUtils2.isBlank(splitPunctuate.get(0))) {
                    Map<String, Object> pre = new HashMap<>();
                    pre.put("name", splitPunctuate.get(0));
                    pre.put("isPunctuate", true);
                    list.add(pre);
                }
                Map<String, Object> item = new HashMap<>();
                item.put("name", splitPunctuate.get(1));
                item.put("input", "");
                item.put("isWord", true);
                list.add(item);
                if (!TextUtils2.isBlank(splitPunctuate.get(2))) {
                    Map<String, Object> post = new HashMap<>();
                    post.put("name", splitPunctuate.get(2));
                    post.put("isPunctuate", true);
                    list.add(post);
                }
            }
            // A space follows every word, the last one included. getAnswerText turns that last one
            // into a trailing space, which checkAnswer trims.
            Map<String, Object> space = new HashMap<>();
            space.put("name", "");
            space.put("isSpace", true);
            list.add(space);
        }
        // setPhraseList only swaps the list, so the adapter is notified here.
        if (questionRecycler == null) initQuestionRecycler(list);
        else {
            questionAdapter.setPhraseList(list);
            questionAdapter.notifyDataSetChanged();
        }
    }

    //处理每题挑战结束后的下一下个挑战显示逻辑
    private void nextPhrase(Map<String, Object> data) {
        // Repeats showPhrase's display and timer steps but keeps currentIndex and totalCount, and
        // adds the finished item's seconds to elapsedSeconds.
        currentItem = data;
        translationView.setText(currentItem.get("translation") + "");
        totalCountView.setText(totalCount + "");
        progressBar.setProgress(((currentIndex + 1) * 100 / totalCount));
        // The new tiles are all unused, so there is nothing to reset.
        resetButton.setVisibility(View.GONE);
        // Example: with elapsedSeconds at 10 and an item answered when currentSeconds is 7, the
        // total becomes 17, and the counter restarts at 1 for the new item.
        elapsedSeconds = elapsedSeconds + currentSeconds;
        studyMemory.setStudyTime(DateUtils.formatDuration(elapsedSeconds));
        timerHandler.removeCallbacks(timerTask);
        currentSeconds = 1;
        timerHandler.postDelayed(timerTask, 1000);
        updateQuestionWords(currentItem.get("pname") + "");
        updateAnswerLetters(currentItem.get("pname") + "");
        playAudio();
        selectCodeView.setText((++currentIndex) + "");
    }

    private void finishTask() {
        // With no wrong answers, the result is saved to the server first and the step switch waits
        // for the reply. With any wrong answer, the report is stored through setTodayReport and
        // the step switches at once.
        if (wrongCount == 0) {// 验收
            submitExamReport();
        } else {
            Map<String, Object> report = new HashMap<String, Object>();
            report.put("studyType", "3");
            // When called from checkAnswer, currentSeconds is 0, so this equals elapsedSeconds.
            report.put("studyDuration", (elapsedSeconds + currentSeconds) + "");
            report.put("totalTask", totalCount + "");
            report.put("rightNum", rightCount + "");
            report.put("wrongNum", wrongCount + "");
            report.put("reportContent", reportList);
            report.put("learningTasksReport", learningTasksReport);
            studyMemory.setTodayReport(report);
            // params is the map from the arguments and is modified in place before being handed to
            // the report step, so it must be non-null here.
            params.put("learningTasksReport", learningTasksReport);
            params.put("effectiveTime", elapsedSeconds + currentSeconds);
            params.put("totalTask", totalCount);
            params.put("wrongDataMapList", wrongList);
            studyMemory.switchStep(StudyPhraseTodayMemory.STEP_PRE_REPORT, params);
        }
    }

    /**
     * 提交考试报表
     */
    public void submitExamReport() {
        // finishTask calls this only when wrongCount is 0, which matches the fixed "0" wrong
        // counts below and memoryRightNum equal to rightNum.
        String studyDuration = (elapsedSeconds + currentSeconds) + "";
        String totalTask = totalCount + "";
        String rightNum = rightCount + "";
        String memoryRightNum = rightCount + "";
        // reportList is sent as one JSON string of taskId and res entries.
        String reportContent = JsonUtil.toJson(reportList);
        // tag(this) lets OkGo cancel the request by the fragment tag, and NO_CACHE sends it to the
        // network every time.
        PostRequest<Resp<Map<String, Object>>> request = OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyPhraseReview/saveReportForExamRight"))
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("studyType", "3")
                .params("totalTask", totalTask)
                .params("studyDuration", studyDuration)
                .params("rightNum", rightNum)
                .params("wrongNum", "0")
                .params("memoryRightNum", memoryRightNum)
                .params("memoryWrongNum", "0")
                .params("reportContent", reportContent);
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> r = response.body();
                // Code "0" marks success. The step switches only when data is also non-null and
                // non-empty; otherwise nothing visible happens.
                if ("0".equals(r.getCode())) {
                    Map<String, Object> data = r.getData();
                    if (data != null && data.size() > 0) {
                        params.put("learningTasksReport", learningTasksReport);
                        params.put("effectiveTime", elapsedSeconds + currentSeconds);
                        params.put("totalTask", totalCount);
                        params.put("wrongDataMapList", wrongList);
                        studyMemory.switchStep(StudyPhraseTodayMemory.STEP_PRE_REPORT, params);
                    }
                } else {
                    // Any other code shows the server message, and the quiz stays on its last
                    // screen.
                    ToastUtils.showShortToast(app, r.getMsg());
                }
            }

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                // Failed requests are passed to the handler inherited from BaseFragment.
                handleRequestError(null, response);
            }
        });

    }

    private void initViews() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.mProgressBar);
        selectCodeView = (TextView) rootView.findViewById(R.id.selectCode);
        totalCountView = (TextView) rootView.findViewById(R.id.countCode);
        translationView = (TextView) rootView.findViewById(R.id.translation);
        playerView = (ImageView) rootView.findViewById(R.id.phrasePlayer);
        submitButton = (Button) rootView.findViewById(R.id.subOk);
        resetButton = (AliFontIconView) rootView.findViewById(R.id.toReset);
        answerLayout = (LinearLayout) rootView.findViewById(R.id.answerLay);
        answerView = (TextView) rootView.findViewById(R.id.answer);
        playerView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        // The phonetic typeface is loaded once and reused by the answer view and by both adapters'
        // item views.
        typeface = SpanUtils.getTypeface(context);
        answerView.setTypeface(typeface);
        studyMemory.setToolbarTitle("学前测试");
        // currentIndex is still 0 here, so the first item is shown.
        showPhrase(oldDataList.get(currentIndex));
    }

    /**
     * 初始化拼写答案的区域
     */
    private void initAnswerRecycler(String[] data) {
        // FlowLayoutManager wraps tiles onto new lines, and the decoration spaces them 5dp apart.
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        answerRecycler = rootView.findViewById(R.id.mRecyclerViewAnswer);
        answerRecycler.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(context, 5)));
        answerRecycler.setLayoutManager(flowLayoutManager);
        answerAdapter = new AnswerLetterAdapter(data);
        answerRecycler.setAdapter(answerAdapter);
    }

    /**
     * 初始化问题答案的区域
     */
    private void initQuestionRecycler(List<Map<String, Object>> data) {
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        questionRecycler = rootView.findViewById(R.id.mRecyclerViewQuestion);
        questionRecycler.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(context, 2)));
        questionRecycler.setLayoutManager(flowLayoutManager);
        questionAdapter = new QuestionWordAdapter(data);
        questionRecycler.setAdapter(questionAdapter);
    }

    /**
     * 播放音频
     */
    private void playAudio() {
        String enAudio = currentItem.get("enAudio") + "";
        // An item with no audio file name simply skips playback, with no message.
        if (TextUtils2.isBlank(enAudio)) return;
        // lessonId comes from JSON as a Double. A missing value throws on the unboxing. The 3 is
        // passed through to getAudioPath as given.
        String lessonId = ((int) ((double) currentItem.get("lessonId"))) + "";
        // A blank path from getAudioPath stops here with a toast instead of playback.
        String pathName = AudioPlayer.getInstance().getAudioPath(lessonId, 3, enAudio);
        if (TextUtils2.isBlank(pathName)) {
            ToastUtils.showShortToast(context, "音频文件不存在!");
            return;
        }
        String audioCode = currentItem.get("audioCode") + "";
        // Playback speed comes from the user's stored setting and is 1.0 when that is blank; a
        // non-numeric value makes parseFloat throw NumberFormatException.
        String listenSpeed = UserSession.getInstance().getListenSpeed();
        float speed = 1.0f;
        if (!TextUtils2.isBlank(listenSpeed)) speed = Float.parseFloat(listenSpeed);
        AudioPlayer.getInstance().play(pathName, enAudio, audioCode, speed);
        // A new listener is set after each play call. Both callbacks put back the static play icon
        // that the animation below replaces.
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
        // The animated drawable is started by hand and keeps running until a listener callback
        // swaps the image back.
        playerView.setImageResource(R.drawable.play_anim_btn);
        ((AnimationDrawable) playerView.getDrawable()).start();
    }

    /**
     * Shows the shuffled word tiles. usedFlags runs parallel to letters by position: a used tile
     * is hidden and cannot be clicked, and its position is the code stored in the slot it filled.
     */
    class AnswerLetterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private String[] letters;
        private boolean[] usedFlags;

        public AnswerLetterAdapter(String[] letters) {
            this.letters = letters;
            usedFlags = new boolean[this.letters.length];
            for (int i = 0; i < usedFlags.length; i++) {
                usedFlags[i] = false;
            }
        }

        public void resetSelection() {
            for (int i = 0; i < usedFlags.length; i++) {
                usedFlags[i] = false;
            }
            notifyDataSetChanged();
        }

        //恢复已选的字母
        public void restoreLetter(int code) {
            // code is the tile position saved in the slot by fillNextWord, so it indexes this
            // array as long as the tiles have not been replaced since.
            usedFlags[code] = false;
            notifyDataSetChanged();
            resetButton.setVisibility(View.GONE);
            // The reset button stays visible only while at least one tile is still used.
            for (boolean usedFlag : usedFlags) {
                if (usedFlag) {
                    resetButton.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        public void setLetters(String[] letters) {
            this.letters = letters;
            // A fresh flag array means no old selection carries over. The caller must notify the
            // adapter.
            usedFlags = new boolean[this.letters.length];
            for (int i = 0; i < usedFlags.length; i++) {
                usedFlags[i] = false;
            }
        }


        @Override
        public int getItemCount() {
            return letters.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            AnswerLetterHolder h = (AnswerLetterHolder) holder;
            TextView letter = h.letterView;
            // Tile text is the middle part from splitPunctuation, so punctuation attached to a
            // word does not appear on its tile.
            List<String> splitPunctuate = TextUtils2.splitPunctuation(letters[position]);
            letter.setText(splitPunctuate.get(1));
            letter.setTypeface(typeface);
            // Views are recycled, so both branches set visibility and the click listener
            // explicitly.
            if (!usedFlags[position]) {
                //可用
                letter.setVisibility(View.VISIBLE);
                // The tap acts only while some word slot is empty, because getAnswerText returns
                // "" until every slot holds input; once all are filled, further taps do nothing.
                letter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //找到下一个空词的位置
                        if (TextUtils2.isBlank(questionAdapter.getAnswerText())) {
                            letter.setVisibility(View.INVISIBLE);
                            usedFlags[position] = true;
                            resetButton.setVisibility(View.VISIBLE);
                            // The tile position travels with the word, so clearing that slot can
                            // re-enable this tile.
                            questionAdapter.fillNextWord(letter.getText().toString(), position);
                        }
                    }
                });
            } else {
                //不可用
                letter.setVisibility(View.INVISIBLE);
                letter.setOnClickListener(null);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.study_phrase_exam_word_answer_item_v4, null);
            return new AnswerLetterHolder(view);
        }

        class AnswerLetterHolder extends RecyclerView.ViewHolder {

            private TextView letterView;

            public AnswerLetterHolder(View itemView) {
                super(itemView);
                letterView = (TextView) itemView.findViewById(R.id.letter);
            }
        }

    }

    /**
     * 问题答案拼接区域的适配器
     */
    class QuestionWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Entries are maps flagged isWord, isPunctuate or isSpace, as built by
         * updateQuestionWords. Word entries also carry input and, once filled, code.
         */
        private List<Map<String, Object>> phraseList;
        /**
         * A color resource ID used for word text; punctuation is always drawn in text_black.
         */
        private int textColor = R.color.text_black;

        public QuestionWordAdapter(List<Map<String, Object>> phraseList) {
            this.phraseList = phraseList;
        }

        //把word填入第一个空词位置，与该位置的词不符时返回false；code为字母的位置，用于回退
        public boolean fillWord(String word, int code) {
            // Only the first empty word slot is checked. A mismatch returns false and changes
            // nothing, a match fills the slot and returns true, and when no empty slot is left the
            // result is also true.
            for (int i = 0; i < phraseList.size(); i++) {
                Map<String, Object> item = phraseList.get(i);
                boolean isWord = item.get("isWord") == null ? false : (boolean) item.get("isWord");
                if (isWord && TextUtils2.isBlank(item.get("input") + "")) {
                    String name = item.get("name") + "";
                    if (!name.equals(word)) return false;
                    else {
                        item.put("input", word);
                        item.put("code", code);
                        notifyDataSetChanged();
                        return true;
                    }
                }
            }
            return true;
        }

        /**
         * Clears code together with input. answerAdapter is refreshed, but its used flags are not
         * touched here; the reset click handles them with resetSelection.
         */
        public void clearInputs() {
            for (int i = 0; i < phraseList.size(); i++) {
                Map<String, Object> item = phraseList.get(i);
                boolean isWord = item.get("isWord") == null ? false : (boolean) item.get("isWord");
                if (isWord) {
                    item.put("input", "");
                    item.put("code", null);
                }
            }
            notifyDataSetChanged();
            answerAdapter.notifyDataSetChanged();
        }

        /**
         * Concatenates entries in order: one space per space entry, punctuation as is, and each
         * word's input. Example: slots take and off filled give "take off "; if off is still empty
         * the result is "".
         */
        public String getAnswerText() {
            String answer = "";
            for (int i = 0; i < phraseList.size(); i++) {
                Map<String, Object> item = phraseList.get(i);
                boolean isSpace = item.get("isSpace") == null ? false : (boolean) item.get("isSpace");
                if (isSpace) {
                    answer += " ";
                } else {
                    boolean isPunctuate = item.get("isPunctuate") == null ? false : (boolean) item.get("isPunctuate");
                    if (isPunctuate) {
                        String name = item.get("name") + "";
                        answer += name;
                    } else {
                        boolean isWord = item.get("isWord") == null ? false : (boolean) item.get("isWord");
                        if (isWord) {
                            String input = item.get("input") + "";
                            // A single empty slot makes the whole answer empty, which callers
                            // treat as "not complete".
                            if (TextUtils2.isBlank(input)) {
                                return "";
                            }
                            answer += input;
                        }
                    }
                }
            }
            return answer;
        }

        /**
         * Unlike fillWord, there is no match check: the word goes into the first empty word slot,
         * and only that slot changes.
         */
        public void fillNextWord(String word, int code) {
            for (int i = 0; i < phraseList.size(); i++) {
                Map<String, Object> item = phraseList.get(i);
                boolean isWord = item.get("isWord") == null ? false : (boolean) item.get("isWord");
                if (isWord && TextUtils2.isBlank(item.get("input") + "")) {
                    item.put("input", word);
                    item.put("code", code);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        /**
         * Takes a color resource ID, which is resolved in onBindViewHolder.
         */
        public void setTextColorId(int colorId) {
            this.textColor = colorId;
            notifyDataSetChanged();
        }

        /**
         * Swaps the list without notifying; updateQuestionWords notifies after calling this.
         */
        public void setPhraseList(List<Map<String, Object>> phraseList) {
            this.phraseList = phraseList;
        }

        @Override
        public int getItemCount() {
            return phraseList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            QuestionLetterHolder h = (QuestionLetterHolder) holder;
            final TextView letter = h.letterView;
            // The color is set on every bind because holders are reused across entry types.
            letter.setTextColor(getResources().getColor(textColor));
            final Map<String, Object> item = phraseList.get(position);
            String name = item.get("name") + "";
            boolean isSpace = item.get("isSpace") == null ? false : (boolean) item.get("isSpace");
            // Space entries only separate words in getAnswerText and take no room on screen.
            if (isSpace) {
                letter.setVisibility(View.GONE);
                return;
            }
            boolean isPunctuate = item.get("isPunctuate") == null ? false : (boolean) item.get("isPunctuate");
            if (isPunctuate) {
                letter.setTextColor(getResources().getColor(R.color.text_black));
                letter.setVisibility(View.VISIBLE);
                // Punctuation drops the slot underline background and any click listener a
                // recycled word view might still carry.
                letter.setBackgroundColor(getResources().getColor(R.color.transparent));
                letter.setText(name);
                letter.setOnClickListener(null);
            } else {
                boolean isWord = item.get("isWord") == null ? false : (boolean) item.get("isWord");
                if (isWord) {
                    letter.setVisibility(View.VISIBLE);
                    letter.setTypeface(typeface);
                    letter.setBackgroundResource(R.drawable.bg_edittext_line);

                    final String input = item.get("input") + "";
                    if (!TextUtils2.isBlank(input)) {
                        //对于填入的字母，点击后进行清除操作
                        letter.setText(input);
                        // Tapping a filled slot asks for confirmation before clearing it.
                        letter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new android.app.AlertDialog.Builder(context)
                                        .setTitle("提示：")
                                        .setMessage("是否清除[" + input + "]？")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Clears only this slot's input. Its code stays in
                                                // the map and is unboxed below to re-enable the
                                                // matching tile.
                                                item.put("input", "");
                                                notifyDataSetChanged();
                                                int code = (int) item.get("code");
                                                answerAdapter.restoreLetter(code);
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .setCancelable(false)
                                        .show();
                            }
                        });
                    } else {
                        letter.setText("");
                        letter.setOnClickListener(null);
                        // An empty slot gets a minimum width of 20dp so it stays visible as a
                        // blank.
                        letter.setMinWidth(StatusBarUtil.dp2px(context, 20));
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.study_phrase_exam_word_question_item_v4, null);
            return new QuestionLetterHolder(view);
        }

        class QuestionLetterHolder extends RecyclerView.ViewHolder {

            private TextView letterView;

            public QuestionLetterHolder(View itemView) {
                super(itemView);
                letterView = itemView.findViewById(R.id.letter);
            }
        }

    }

}
