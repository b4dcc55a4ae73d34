/*
 * Runs a timed spelling test: the server sends a duration and a word list, and for each word the
 * screen shows its translation plus scrambled letter tiles that the learner taps to build the
 * spelling. loadExam fetches the test, and applyExamData starts a countdown and an elapsed-time
 * ticker and builds one answer entry per word. showNextQuestion advances currentIndex, and
 * recordAnswer fills in the entry for the question just left. pagerType, read from the intent,
 * picks the endpoints, title, result extras and review mode for the two test kinds, 3 and 2.
 * submitExam posts the answers when the last question is submitted, when time runs out with at
 * least one answer, or from the exit dialog, and its reply leads to a review prompt or the result
 * screen.
 */
package cn.garvevel.phone.page.study_v4.common.exam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import session.UserSession;
import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.word.test.card.StudyWordTestMemory;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.flowlayout.FlowLayoutManager;
import cn.garvevel.phone.ui.flowlayout.SpaceItemDecoration;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.SpanUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * All state lives in fields that the main-thread handlers and click listeners read and write, so
 * timers, buttons and network callbacks share the same answerList and currentIndex.
 */
public class StudyWordTestActivity extends BaseActivity {

    private LoadDataLayout loadDataLayout;//加载view
    private ImageButton backButton;
    private TextView titleView;
    private TextView countDownView;
    private ImageButton lookCardButton;
    private ProgressBar progressBar;
    private TextView questionCodeView;
    private TextView questionView;
    private EditText answerInput;
    private AliFontIconView resetIcon;
    private RecyclerView letterList;
    private LetterAdapter letterAdapter;
    private Button nextButton;

    /**
     * Arrives through the intent as a serializable map; its examId must be a Double and is sent
     * both when loading and when submitting, and loadExam does nothing while the map is null.
     */
    private Map<String, Object> planInfo;// 练习方案
	private int pagerType = 3;// 同步检测3、牢记测试2
    /**
     * Holds the whole loadExam payload; submitExam later reads bankId, examTitle and examDuration
     * from it.
     */
    private Map<String, Object> examData = new HashMap<>();
    /**
     * Each word map supplies wid, tid (memory test only), wname as the expected spelling,
     * translation as the prompt and wordDisturb as the pool of letter tiles.
     */
    private List<Map<String, Object>> wordList = new ArrayList<>();//检测中的单词列表
    /**
     * Parallel to wordList with one map per word; the res key stays absent until that word is
     * answered, which is how unanswered questions are counted.
     */
    private List<Map<String, Object>> answerList = new ArrayList<>();//答案列表
    private Map<String, Object> currentWord = new HashMap<>();//当前单词
    /**
     * Points one past the question on screen, because showNextQuestion increments it after
     * displaying a word.
     */
    private int currentIndex = 0;
    private int remainingSeconds = 0;//剩余时间
    private Typeface typeface;//字体
    Handler countDownHandler = new Handler();
    /**
     * Ticks once a second and shows the time only while the value is zero or more, so a 3-second
     * test shows 2, 1 and 0 seconds and ends on the fourth tick, when the value reaches -1.
     */
    Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            remainingSeconds--;
            if (remainingSeconds >= 0) {
                //延时再执行
                countDownHandler.postDelayed(countDownTask, 1000);
                countDownView.setText(DateUtils.formatDuration(remainingSeconds));
            }else {
                //倒计时结束，则终止倒计时
                countDownHandler.removeCallbacks(countDownTask);
                countDownView.setText("00:00");
                // If no entry has a res, there is nothing to send and the screen just closes; one
                // or more answers trigger an automatic submit.
                int unanswered = 0;//未作答题
                for (int i = 0; i < answerList.size(); i++) {
                    Map<String, Object> info = answerList.get(i);
                    if (info.get("res") == null) {
                        unanswered++;
                    }
                }
                if (unanswered < answerList.size()) {
                    submitExam();
                }else {
                    finish();
                }
            }
        }
    };

    /**
     * Starts at 1 and adds one per second from the moment the test loads; it is sent as
     * actualDuration and keeps counting while a submit is in progress.
     */
    private int elapsedSeconds = 1;//耗时
    Handler elapsedHandler = new Handler();
    /**
     * Reschedules itself every time; only onDestroy removes it.
     */
    Runnable elapsedTask = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            elapsedHandler.postDelayed(elapsedTask, 1000);
        }
    };

    /**
     * Fetches the test for the plan's examId and hands a non-empty payload to applyExamData; the
     * retry button of the load layout calls this again after an error.
     */
    private void loadExam(){
        if (planInfo == null) {
            return;
        }
        String url = "";
        if (pagerType == 3) {
            //同步检测
            url = "examWord/exam";
        }else if (pagerType == 2) {
            //牢记测试
            url = "studentLaojiExam/readWordExam";
        }
        // The map value is unboxed as a Double and truncated, so 15.0 becomes "15".
        String examId = "" + (int)((double)planInfo.get("examId"));
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.request.PostRequest request = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl(url)).tag(this);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.params("examId", examId);
        request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> result = response.body();
                if ("0".equals(result.getCode())) {
                    Map<String, Object> dateMap = result.getData();
                    // A missing or empty payload only shows a toast and leaves the layout in its
                    // loading state.
                    if (dateMap != null && dateMap.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        applyExamData(dateMap);
                    }else {
                        ToastUtils.showShortToast(context,"暂无学习任务!");
                    }
                }else {
                    ToastUtils.showShortToast(context,result.getMsg());
                    // A non-"0" code shows the server message and switches to the error state,
                    // whose retry reloads.
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    private void readIntentExtras(){
        // pager_type falls back to 3, the sync test, when the extra is absent.
        planInfo = (Map<String, Object>) getIntent().getSerializableExtra("planInfo");
        pagerType = getIntent().getIntExtra("pager_type", 3);//同步检测3、牢记测试2
    }

    /**
     * Called lazily by the first showLetters; tiles are spaced 5 dp apart and the flow manager
     * wraps them onto new rows.
     */
    private void setupLetterList(String[] letters){
        FlowLayoutManager mRecyclerViewFlowtLayoutManager = new FlowLayoutManager();
        letterList =  findViewById(R.id.mRecyclerView);
        letterList.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(this, 5)));
        letterList.setLayoutManager(mRecyclerViewFlowtLayoutManager);
        letterAdapter = new LetterAdapter(letters);
        letterList.setAdapter(letterAdapter);
    }

    private void setupTopBar(){
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        //返回按钮
        backButton = findViewById(R.id.toBack);
        // The back arrow goes through the same exit confirmation as the hardware back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //确定退出？
                confirmExit();
            }
        });
        //标题
        titleView = findViewById(R.id.title);
        if (pagerType == 3) {
            titleView.setText("同步检测");
        }else if (pagerType == 2) {
            titleView.setText("牢记测试");
        }

        // 查看卡片
        lookCardButton = findViewById(R.id.toLookCard);
        lookCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示卡片视图
                final LookCardDialog dialog = new LookCardDialog(StudyWordTestActivity.this, wordList, currentIndex, 0);
                dialog.toggle(getWindow().getDecorView());
                dialog.setOnSelectedListener(new LookCardDialog.ExamCardListener() {
                    @Override
                    public void onSelected(Map<String, Object> dateMap) {
                        dialog.dismiss();
                    }
                });
            }
        });
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    /**
     * Every character of the trimmed pool becomes its own tile, so "tca" yields the tiles t, c and
     * a, and repeated letters become separate tiles.
     */
    private void showLetters(String data) {
        char[] chars = data.trim().toCharArray();
        String[] letters = new String[chars.length];
        for (int i = 0; i < chars.length; i++) {
            char aChar = chars[i];
            letters[i] = "" + aChar;
        }
        if (letterList == null) {
            setupLetterList(letters);
        }else {
            // updateLetters only swaps the array, so the full refresh is needed; it also rebinds
            // every tile, which makes tiles hidden on the previous question visible again.
            letterAdapter.updateLetters(letters);
            letterAdapter.notifyDataSetChanged();
        }
    }

    // 记录每道题是否答对
    private void recordAnswer(int index, int res, String input){
        // index is a position in answerList, matching wordList; res is 1 for right and 0 for
        // wrong, and the typed text is stored only for wrong answers.
        Map<String, Object> info = answerList.get(index);
        info.put("res", res);
        if (res == 0) {
            info.put("input", input);
        }
        Logger.d(answerList);
    }

    //应用题目数据
    private void applyExamData(Map<String, Object> data){
        examData = data;
        // The duration must be a Double in the payload and is taken as whole seconds.
        remainingSeconds = (int)((double)data.get("examDuration"));//剩余时间
        //倒计时
        countDownHandler.postDelayed(countDownTask, 1000);

        //计时
        elapsedHandler.postDelayed(elapsedTask, 1000);

        wordList = (ArrayList<Map<String, Object>>) data.get("wordList");
        answerInput.setTypeface(typeface);
        // answerList is filled only after the first question is shown; this order works because
        // entries are written only from button clicks, never by showNextQuestion itself.
        showNextQuestion();
        for (int i = 0; i < wordList.size(); i++) {
            Map<String, Object> answer = new HashMap<>();
            // Only the word id, plus tid for the memory test, is set here; res and input are added
            // by recordAnswer.
            answer.put("wid", (int)((double)wordList.get(i).get("wid")));
            if (pagerType == 2) {
                answer.put("tid", (int)((double)wordList.get(i).get("tid")));
            }
            answerList.add(answer);
        }
    }

    //提交答案
    private void submitExam(){
        // 提交期间停止倒计时，避免超时再次提交
        countDownHandler.removeCallbacks(countDownTask);
        String url = "";
		if (pagerType == 3) {
			//同步检测
			url = "examWord/saveResult";
		}else if (pagerType == 2) {
			//牢记测试
			url = "studentLaojiExam/saveWordResult";
		}
        com.lzy.okgo.request.PostRequest request = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl(url)).tag(this);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        // bankId is sent only for the sync test.
        if (pagerType == 3) {
            request.params("bankId", ""+(int)((double)examData.get("bankId")));
        }
        String examId = "" + (int)((double)planInfo.get("examId"));
        String teacherId = UserSession.getInstance().getTeacherId();
        String studentId = UserSession.getInstance().getId();
        String examTitle = "" + examData.get("examTitle");
        // examSum counts every word, answered or not.
        String examSum = "" + answerList.size();
        String examDuration = "" + (int)((double)examData.get("examDuration"));//考试时长
        String actualDuration = "" + elapsedSeconds;//实际耗时
        // The JSON holds one object per word with wid, optional tid, and for answered words res
        // and, when wrong, input.
        String content = JsonUtil.toJson(answerList);//答案内容，格式为json
        Logger.d(content);
        request.params("id", examId);
        request.params("studentId", studentId);
        request.params("teacherId", teacherId);
        request.params("examTitle", examTitle);
        request.params("examDuration", examDuration);
        request.params("actualDuration", actualDuration);
        request.params("examSum", examSum);
        request.params("content", content);
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                // On failure the countdown resumes if time is left; recorded answers stay in
                // answerList, so a later submit sends them again together with any new ones.
                handleRequestError(null, response);
                if (remainingSeconds > 0) {
                    countDownHandler.postDelayed(countDownTask, 1000);
                }
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> result = response.body();
                if ("0".equals(result.getCode())) {
                    Map<String, Object> dateMap = result.getData();
                    if (dateMap != null && dateMap.size() > 0) {
                        if (pagerType == 3) {
                            // Event 47 is posted for a sync test and 50 for a memory test before
                            // the screen moves on.
                            EventBusUtil.post(new EventBusEvent<String>(47, ""));
							// A non-empty wordIds means some words were wrong, which routes to the
							// review dialog instead of straight to the result screen.
							String wordIds = "" + dateMap.get("wordIds");//错词
							if (!TextUtils2.isEmpty(wordIds)) {
								//还有错词，提示复习
								showReviewDialog(dateMap);
							} else {
                                //考试结果
                                Intent examResult = new Intent(StudyWordTestActivity.this, StudyExamResultActivity.class);
                                examResult.putExtra("dataMap", (Serializable) dateMap);
                                examResult.putExtra("study_type", StudyExamResultActivity.STUDY_EXAM_WORD);
                                examResult.putExtra("pager_type", StudyExamResultActivity.PAGER_SYNC_TEST);
                                startActivity(examResult);
								finish();
							}
                        }else if (pagerType == 2) {
                            EventBusUtil.post(new EventBusEvent<String>(50, ""));
							String wordIds = "" + dateMap.get("wordIds");//错词
							if (!TextUtils2.isEmpty(wordIds)) {
								//还有错词，提示复习
								showReviewDialog(dateMap);
							} else {
                                //考试结果
                                Intent examResult = new Intent(StudyWordTestActivity.this, StudyExamResultActivity.class);
                                examResult.putExtra("dataMap", (Serializable) dateMap);
                                examResult.putExtra("study_type", StudyExamResultActivity.STUDY_LAOJI_WORD);
                                examResult.putExtra("pager_type", StudyExamResultActivity.PAGER_MEMORY_CHECK);
                                startActivity(examResult);
								finish();
							}
                        }
                    }
                }else {
                    ToastUtils.showShortToast(context, result.getMsg());
                    // A rejected submit shows the server message and, with time left, restarts the
                    // countdown that submitExam stopped.
                    if (remainingSeconds > 0) {
                        countDownHandler.postDelayed(countDownTask, 1000);
                    }
                }
            }
        });
    }

    /**
     * Called from the back arrow and the back key; before the test has loaded answerList is empty,
     * so the screen closes without asking.
     */
    private void confirmExit(){
        if (answerList.isEmpty()) {
            finish();
            return;
        }
        int unanswered = 0;//未作答题
        for (int i = 0; i < answerList.size(); i++) {
            Map<String, Object> info = answerList.get(i);
            if (info.get("res") == null) {
                unanswered++;
            }
        }
        // Leaving from this dialog discards every recorded answer, since nothing is sent.
        if (unanswered > 0) {
            //您确定要退出考试吗？
            AlertDialog.Builder builder = new AlertDialog.Builder(StudyWordTestActivity.this);
            builder.setTitle("提示：");
            builder.setMessage("您还有 " + unanswered + " 题未做完!\n您确定要退出考试吗？\n退出考试则将不记录您的作答结果！");
            builder.setPositiveButton("退出考试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton("继续答题",null);
            builder.show();
        }else {
            //您的考题已经作答完毕
            AlertDialog.Builder builder = new AlertDialog.Builder(StudyWordTestActivity.this);
            builder.setTitle("提示：");
            builder.setMessage("您的考题已经作答完毕!\n请先交卷再退出考试，否则将不记录您的作答结果！");
            builder.setPositiveButton("退出考试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton("交卷退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitExam();
                }
            });
            builder.show();
        }
    }

    /**
     * Shows wordList[currentIndex], wires the button for that question, then advances
     * currentIndex; the button's listener records the answer at currentIndex-1, which is the word
     * just shown.
     */
    private void showNextQuestion(){
        if (wordList == null || wordList.size() <= 0) {
            return;
        }
        resetIcon.setVisibility(View.GONE);
        answerInput.setText("");
        currentWord = wordList.get(currentIndex);
        // Progress counts the question on screen, so the third of ten words gives (2+1)*100/10 =
        // 30.
        progressBar.setProgress((currentIndex+1)*100/wordList.size());
        // Every question but the last gets a next button; the last one gets a submit button that
        // records the answer and sends the test.
        if (currentIndex+1 < wordList.size()) {
            nextButton.setText("下一题");
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps arriving too close together are ignored, so one answer cannot be
                    // recorded twice or skip a question.
                    if (FastClickGuard.isFastClick()) {
                        return;
                    }
                    String questionAnswer = currentWord.get("wname") + "";
                    questionAnswer = questionAnswer.trim();
                    String input = answerInput.getText().toString().trim();
                    if (!TextUtils2.isEmpty(input)) {
                        // Both strings are trimmed and compared with equals, so the match is exact
                        // and case-sensitive: "Cat" against "cat" counts as wrong.
                        boolean answerRight = (questionAnswer.equals(input));
                        String userInput = "";
                        if (!answerRight) {
                            userInput = input;
                        }
                        // currentIndex was already incremented when this question was shown, so
                        // subtracting one targets its entry: on the first word currentIndex is 1
                        // and entry 0 is written.
                        recordAnswer(currentIndex-1, answerRight?1:0, userInput);
                        showNextQuestion();
                    }else {
                        ToastUtils.showShortToast(StudyWordTestActivity.this,"请先完成答题！");
                    }
                }
            });
        }else {
            nextButton.setText("提交");
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FastClickGuard.isFastClick()) {
                        return;
                    }
                    String questionAnswer = currentWord.get("wname") + "";
                    questionAnswer = questionAnswer.trim();
                    String input = answerInput.getText().toString().trim();
                    if (!TextUtils2.isEmpty(input)) {
                        boolean answerRight = (questionAnswer.equals(input));
                        String userInput = "";
                        if (!answerRight) {
                            userInput = input;
                        }
                        // The final answer is recorded before submitExam serialises answerList, so
                        // it is included in the content.
                        recordAnswer(currentIndex-1, answerRight?1:0, userInput);
                        submitExam();
                    }else {
                        ToastUtils.showShortToast(StudyWordTestActivity.this,"请先完成答题！");
                    }
                }
            });
        }
        questionCodeView.setText((currentIndex+1) + "/" + wordList.size());
        questionView.setText(currentWord.get("translation")+"");
        // The tiles come from wordDisturb, while the correct spelling is checked against wname.
        showLetters(currentWord.get("wordDisturb")+"");
        // Reset clears the typed text and rebinds the tiles, which makes every hidden letter
        // visible again.
        resetIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerInput.setText("");
                resetIcon.setVisibility(View.GONE);
                letterAdapter.notifyDataSetChanged();
            }
        });
        // Incremented last, so everything above still sees the index of the word being shown.
        currentIndex += 1;
    }

    /**
     * Shown after a successful submit with wrong words; scoreDetail from the reply is inserted
     * into the message, and either button leaves this screen.
     */
    private void showReviewDialog(final Map<String, Object> dataMap){
        /* 设置两个按钮的自定义dialog */
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.show(); // 在 window.setContentView 前需要 dialog.show
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);//点空白区域不消失
        // Back and outside taps do nothing, so the learner must choose review or results.
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.study_word_test_toreview_dialog_v4);
        TextView dialogMsg = window.findViewById(R.id.dialogMsg);
        Object scoreDetail = dataMap.get("scoreDetail");
        dialogMsg.setText(Html.fromHtml("您的单词检测已完成，"+scoreDetail+"，点击<font color='#FBB26A'>[立刻复习]</font>！可立刻学习错误单词！"));
        Button mButton01 = window.findViewById(R.id.mButton01);
        mButton01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到复习页面
				if (pagerType == 3) {
					Intent intent = new Intent(StudyWordTestActivity.this, StudyWordTestMemory.class);
					intent.putExtra("studyType", 2);
					intent.putExtra("dataMap", (Serializable) dataMap);
					startActivity(intent);
				}else if (pagerType == 2) {
					Intent intent = new Intent(StudyWordTestActivity.this, StudyWordTestMemory.class);
					intent.putExtra("studyType", 3);
					intent.putExtra("dataMap", (Serializable) dataMap);
					startActivity(intent);
				}
                // Finishing here keeps the learner from returning to a test that has already been
                // submitted.
                finish();
            }
        });
        Button mButton02 = window.findViewById(R.id.mButton02);
        mButton02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				if (pagerType == 3) {
					//考试结果
					Intent examResult = new Intent(StudyWordTestActivity.this, StudyExamResultActivity.class);
					examResult.putExtra("dataMap", (Serializable) dataMap);
					examResult.putExtra("study_type", StudyExamResultActivity.STUDY_EXAM_WORD);
					examResult.putExtra("pager_type", StudyExamResultActivity.PAGER_SYNC_TEST);
					startActivity(examResult);
				}else if (pagerType == 2) {
					//考试结果
					Intent examResult = new Intent(StudyWordTestActivity.this, StudyExamResultActivity.class);
					examResult.putExtra("dataMap", (Serializable) dataMap);
					examResult.putExtra("study_type", StudyExamResultActivity.STUDY_LAOJI_WORD);
					examResult.putExtra("pager_type", StudyExamResultActivity.PAGER_MEMORY_CHECK);
					startActivity(examResult);
				}
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_word_test_v4);
        typeface = SpanUtils.getTypeface(this);
        readIntentExtras();
        setupTopBar();

        initView();
        loadExam();
    }

    @Override
    protected void onDestroy() {
        // Removing both callbacks stops the runnables from touching views or submitting after the
        // screen is gone.
        countDownHandler.removeCallbacks(countDownTask);
        elapsedHandler.removeCallbacks(elapsedTask);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to the exit confirmation instead of closing
        // directly.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                confirmExit();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {

    }

    /**
     * Binds the views used by the question flow; it must run before loadExam, whose callbacks use
     * these views.
     */
    private void initView() {
        //加载布局
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int reloadType) {
                loadExam();
            }
        });

        countDownView = findViewById(R.id.countDown);
        lookCardButton = findViewById(R.id.toLookCard);
        progressBar = findViewById(R.id.mProgressBar);
        questionCodeView = findViewById(R.id.questionCode);
        questionView = findViewById(R.id.question);
        answerInput = findViewById(R.id.questionAnswer);
        resetIcon = findViewById(R.id.toReset);
        nextButton = findViewById(R.id.toNext);
    }

    /**
     * Shows one tappable tile per letter of the current pool; tapping a tile appends its letter to
     * the answer field.
     */
    class LetterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private String[] letters;

        public LetterAdapter(String[] letters) {
            this.letters = letters;
        }

        /**
         * Does not notify the list; the caller must refresh it afterwards.
         */
        public void updateLetters(String[] letters) {
            this.letters = letters;
        }

        @Override
        public int getItemCount() {
            return letters.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each tile is inflated from its own layout for every new holder.
            View item = View.inflate(StudyWordTestActivity.this, R.layout.study_word_exam_letter_item_v4, null);
            return new LetterHolder(item);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            LetterHolder letterHolder = (LetterHolder) holder;
            final TextView letterView = letterHolder.letterView;
            letterView.setText(letters[position]);
            letterView.setTypeface(typeface);
            // 重新绑定时恢复被点击隐藏的字母
            letterView.setVisibility(View.VISIBLE);
            letterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // INVISIBLE keeps the tile's space, so the flow layout does not shift the
                    // other letters when one is used.
                    letterView.setVisibility(View.INVISIBLE);
                    resetIcon.setVisibility(View.VISIBLE);
                    // The current text is trimmed before the letter is appended, so surrounding
                    // spaces typed by hand are dropped.
                    String input = answerInput.getText().toString().trim();
                    answerInput.setText(input + letterView.getText().toString());
                }
            });
        }

        /**
         * Caches the letter TextView of a tile so binding does not look it up again.
         */
        class LetterHolder extends RecyclerView.ViewHolder {
            private TextView letterView;
            public LetterHolder(View itemView) {
                super(itemView);
                letterView = itemView.findViewById(R.id.letter);
            }
        }
    }

}
