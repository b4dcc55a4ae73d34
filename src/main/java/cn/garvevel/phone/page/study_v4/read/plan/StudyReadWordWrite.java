/*
 * Runs a timed word-spelling drill: it shows a paged, shuffled reference list of words with
 * phonetics and translations, and separately fetches a task list in which each task's translation
 * is shown and the user must type the word on an in-app keyboard. Control flows from onCreate
 * through loadTasks to startPractice, then loops showNextQuestion, then checkAnswer or
 * onQuestionTimeout, then uploadAnswerAndNext, until submitReport posts the whole result list. All
 * of these methods share currentIndex, which showNextQuestion advances right after displaying a
 * task, so the shown task's result always sits at resultList[currentIndex - 1]. Two Handler
 * countdowns run alongside: one for the whole session and one per question, whose expiry forces
 * grading.
 */
package cn.garvevel.phone.page.study_v4.read.plan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import session.UserSession;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.SpanUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.safekeyboard.SafeKeyboard;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen holding the drill; the back button and the back key both lead to the exit dialog instead
 * of closing at once.
 */
public class StudyReadWordWrite extends BaseActivity {

  private LoadDataLayout loadDataLayout; //选词上屏
  private LoadDataLayout writeLoadLayout; //手写模块
  private SmartRefreshLayout refreshLayout;
  private ImageButton backButton;
  private TextView studyTimeView; // 学习时间
  private ProgressBar progressBar; //学习进度条
  private ListView listView;
  private QuickAdapter wordAdapter;
  private TextView selectCodeView, countCodeView, questionView, nextMsgView, countDownView; //selectCode：当前第几个。countCode：总共多少个
  private AliFontIconView resultIcon;
  private LinearLayout nextLayout; // 确定/重写
  private EditText answerInput;
  private SafeKeyboard safeKeyboard;
  private String studyCourseId, lessonId, planId, bookName;
  /**
   * Launch data read for readSelectId, which arrives as a Double, and for bookmark, which becomes
   * the report title.
   */
  private Map<String,Object> studyPlan;
  //接词上屏
  private int page = 1;
  /**
   * Set once the page just loaded equals total_page; load-more then stops requesting.
   */
  private boolean lastPageReached = false;
  private List<Map<String,Object>> wordList = new ArrayList<>();
  /**
   * Limit per question, also used to size the whole session: with 4 tasks the session clock starts
   * at 4 × 300 = 1200 seconds.
   */
  private int wordSeconds = 300; //每个单词的限时（秒）
  //手写模块
  private List<Map<String,Object>> taskList = new ArrayList<>(); //手写任务列表
  private Map<String,Object> currentWord = new HashMap<>(); //当前单词
  /**
   * 0 before the first question; after each showNextQuestion it equals the 1-based number of the
   * question on screen.
   */
  private int currentIndex = 0; //当前是第几个。
  /**
   * One map per task in task order: "id", "res" (0 unanswered, 1 right, 2 wrong) and, for a wrong
   * answer, the "input" typed.
   */
  private List<Map<String,Object>> resultList = new ArrayList<>(); //结果集合
  private Typeface typeface;
  //时间处理
  private int remainingSeconds = 1; //倒计时 - - 学习时间
  Handler handler = new Handler();
  Runnable studyTimeTask = new Runnable() {
    @Override
    public void run() {
      // Ticks once per second; at zero it only stops and shows zeros, it does not end the session
      // or submit anything.
      remainingSeconds--;
      if (remainingSeconds > 0) {
        studyTimeView.setText(DateUtils.formatDuration(remainingSeconds));
        handler.postDelayed(studyTimeTask, 1000);
      } else {
        handler.removeCallbacks(studyTimeTask); // 清除定时器
        studyTimeView.setText("00:00:00");
      }
    }
  };
  /**
   * Captured from wordSeconds at construction and never changed; uploadAnswerAndNext subtracts the
   * remaining seconds from it to get time spent.
   */
  private int questionTotalSeconds = wordSeconds;
  private int questionRemainingSeconds = questionTotalSeconds; // 用于存储当前剩余时间（秒）
  Handler questionHandler = new Handler();
  Runnable questionCountdownTask = new Runnable() {
    @Override
    public void run() {
      // Counts down the shown question; when it reaches zero it stops reposting and hands off to
      // onQuestionTimeout.
      questionRemainingSeconds--;
      if (questionRemainingSeconds > 0) {
        // 如果秒数大于0， 继续倒计时
        questionHandler.postDelayed(questionCountdownTask, 1000);

        countDownView.setText("(" + questionRemainingSeconds + ")");
      } else {
        // 当倒计时结束, 停止定时器
        questionHandler.removeCallbacks(questionCountdownTask);
        onQuestionTimeout();
      }
    }
  };

  /**
   * Reads the launch extras; studyPlan is an unchecked cast from the serializable extra.
   */
  private void loadIntentExtras(){
    planId = getIntent().getStringExtra("planId");
    lessonId = getIntent().getStringExtra("lessonId");
    studyCourseId = getIntent().getStringExtra("studyCourseId");
    bookName = getIntent().getStringExtra("bookName");
    studyPlan = (Map<String, Object>) getIntent().getSerializableExtra("studyPlan");
  }
  /**
   * 初始化列表、刷新器
   */
  private void initListAndRefresh() {
    loadDataLayout = findViewById(R.id.mLoadDataLayout01);
    loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
      @Override
      public void onRetry(View v, int status) {
        // Retry from the error state restarts the word list from page 1.
        loadWordList(true);
      }
    });

    listView = (ListView) findViewById(R.id.mListView);
    wordAdapter = new QuickAdapter<Map<String,Object>>(this, R.layout.study_read_word_write_wordlook_item_v4, wordList) {
      @Override
      protected void convert(BaseAdapterHelper helper, Map<String,Object> item) {
        // The "" + prefix turns a missing key into the text "null" rather than throwing.
        helper.setText(R.id.wname, "" + item.get("wname"));
        helper.setText(R.id.enPhonetic, "" + item.get("enPhonetic"));
        helper.setText(R.id.translation, "" + item.get("translation"));
      }
    };
    listView.setAdapter(wordAdapter);

    refreshLayout = (SmartRefreshLayout) findViewById(R.id.mSmartRefreshLayout);
    refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
      @Override
      public void onLoadMore(final com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        // Skips the request once the last page is known, so the footer just finishes.
        if(!lastPageReached){
          loadWordList(false);
        }
      }
    });
    // Starts the first page as soon as the list is wired.
    loadWordList(true);
  }

  private void initKeyboard(){
    // 安全键盘
    View main_root = findViewById(R.id.main_root);
    LinearLayout keyboardPlace = (LinearLayout) findViewById(R.id.keyboardPlace);
    // answerInput must already be bound by initViews, because the keyboard is built and registered
    // against it here.
    safeKeyboard = new SafeKeyboard(this, keyboardPlace, R.layout.keyboard_containor, R.id.safeKeyboardLetter, main_root, answerInput);
    safeKeyboard.registerEditText(answerInput);

    safeKeyboard.setKeyActionListener(new SafeKeyboard.KeyActionListener() {
      @Override
      public void onKey(int primaryCode, int[] keyCodes, EditText mCurrentEditText) {
        // 回车 确定
        if (primaryCode == -4) {
          checkAnswer();
        }
      }
    });
    answerInput.setFocusable(true);
    answerInput.setFocusableInTouchMode(true);
    answerInput.requestFocus();
    // Opens the keyboard at once so typing can begin before the first question arrives.
    safeKeyboard.showKeyboard(answerInput);
  }

  private void initStatusBar(){
    StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
    backButton = (ImageButton) findViewById(R.id.toBack);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Leaving always goes through the confirmation dialog.
        showExitDialog();
      }
    });

    com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
    com.jaeger.library.StatusBarUtil.setLightMode(this);
  }

  private void initViews(){
    progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
    studyTimeView = (TextView) findViewById(R.id.studyTime);
    writeLoadLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout02);
    writeLoadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
      @Override
      public void onRetry(View v, int status) {
        // Retry reruns the task request, which restarts practice if it succeeds.
        loadTasks();
      }
    });
    selectCodeView = (TextView) findViewById(R.id.selectCode);
    countCodeView = (TextView) findViewById(R.id.countCode);
    questionView = (TextView) findViewById(R.id.question);
    answerInput = (EditText) findViewById(R.id.questionAnswer);
    resultIcon = (AliFontIconView) findViewById(R.id.resultIcon);
    nextLayout = (LinearLayout) findViewById(R.id.toNext);
    nextMsgView = (TextView) findViewById(R.id.toNextMsg);
    countDownView = (TextView) findViewById(R.id.countDownQuestion);
  }

  /**
   * 开始学习
   */
  private void startPractice() {
    // 耗时器
    handler.removeCallbacks(studyTimeTask); // 清除定时器
    // Session length scales with the task count, e.g. 3 tasks × 300 = 900 seconds; the first tick
    // fires one second later.
    int totalDuration = taskList.size() * wordSeconds;
    remainingSeconds = totalDuration;
    studyTimeView.setText(DateUtils.formatDuration(totalDuration));
    handler.postDelayed(studyTimeTask, 1000);
    // 初始化字体
    answerInput.setTypeface(typeface);
    // 下一步点击事件
    nextLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        checkAnswer();
      }
    });

    // 初始化结果
    for(int i = 0;i < taskList.size();i++){
      Map<String,Object> map = new HashMap<>();
      map.put("id",(int)(double) taskList.get(i).get("id"));
      map.put("res",0);
      resultList.add(map);
    }

    // Shows task 0 and sets currentIndex to 1.
    showNextQuestion();
  }

  /**
   * 提交报告
   */
  private void submitReport() {
    Logger.d("提交报告：" + resultList);
    // Stops both clocks so no countdown callback fires while or after the report is sent.
    handler.removeCallbacks(studyTimeTask); // 清除定时器
    questionHandler.removeCallbacks(questionCountdownTask);
    // Double id truncated to an integer string, e.g. 12.0 becomes "12".
    String readSelectId = (int)(double)(Double) studyPlan.get("readSelectId") + "";
    String reportTitle = studyPlan.get("bookmark") + "";
    String studentId = UserSession.getInstance().getId() + ""; // 获取用户id


    int examSum = taskList.size(); // 做题数
    int examDuration = taskList.size() * wordSeconds; // 考试时长，总秒数
    int remainingDuration = remainingSeconds; // 用户操作完剩余时间。
    // Elapsed session time: with 3 tasks examDuration is 900; if 700 seconds remain,
    // actualDuration is 200.
    int actualDuration = examDuration - remainingDuration; // 实际考试时长

    // The whole result list, including each first-attempt outcome and wrong inputs, is sent as one
    // JSON string.
    String reportContent = JsonUtil.toJson(resultList);
    Logger.d(reportContent);
    String url = ApiEndpoints.buildApiUrl("studyReadWord/saveWordWrite");
    PostRequest request = (PostRequest) com.lzy.okgo.OkGo.post(url).tag(this);
    request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
    request.params("readSelectId",readSelectId);
    request.params("studentId",studentId);
    request.params("studyCourseId",studyCourseId);
    request.params("lessonId",lessonId);
    request.params("studyPlanId",planId);
    request.params("studyType",3);
    request.params("examSum",examSum);
    request.params("examDuration",examDuration);
    request.params("actualDuration",actualDuration);
    request.params("reportTitle",reportTitle);
    request.params("reportContent",reportContent);

    request.execute(new DialogCallback<Resp<Map<String,Object>>>(StudyReadWordWrite.this) {
      @Override
      public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
        Resp<Map<String,Object>> resp = response.body();
        String code = resp.getCode();
        // Codes "0" and "200" are handled the same way: notify listeners with event 56 carrying
        // the course id (as a double), book name and plan id, then close the screen.
        if("0".equals(code)){
          Map<String,Object> eventData = new HashMap<>();
          eventData.put("studyCourseId",Double.parseDouble(studyCourseId));
          eventData.put("bookName",bookName);
          eventData.put("planId",planId);

          EventBusUtil.post(new EventBusEvent<>(56,eventData));
          finish();
        }else if("200".equals(code)) {
          Map<String,Object> eventData = new HashMap<>();
          eventData.put("studyCourseId",Double.parseDouble(studyCourseId));
          eventData.put("bookName",bookName);
          eventData.put("planId",planId);
          EventBusUtil.post(new EventBusEvent<>(56,eventData));
          finish();
        }else {
          // Any other code only shows the message; the screen stays open and the report can't be
          // resent from the UI.
          ToastUtils.showShortToast(context, resp.getMsg());
        }
      }

      @Override
      public void onError(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
        handleRequestError(null, response);
      }
    });
  }

  /**
   * 单词列表
   */
  private void loadWordList(boolean isRefresh){
    // A refresh resets paging and empties both the backing list and the adapter before requesting
    // page 1.
    if(isRefresh){
      page = 1;
      lastPageReached = false;
      wordList.clear();
      wordAdapter.clear();
      wordAdapter.notifyDataSetChanged();
    }

    // The full-screen loading state is used only for the first page; later pages rely on the
    // load-more footer.
    if(page==1){
      loadDataLayout.setStatus(LoadDataLayout.LOADING);
    }

    String url = ApiEndpoints.buildApiUrl("studyReadWord/wordLook");

    PostRequest requestObj = (PostRequest) com.lzy.okgo.OkGo.post(url).tag(this);
    requestObj.params("page",String.valueOf(page));
    requestObj.params("planId",planId);
    requestObj.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
    requestObj.execute(new JsonCallback<Resp<Map<String,Object>>>(this) {
      @Override
      public void onFinish() {
          // 停止下拉刷新
          refreshLayout.finishRefresh();
          refreshLayout.finishLoadMore();
      }

      @Override
      public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
        Resp<Map<String,Object>> resp = response.body();
        if("0".equals(resp.getCode())){
          Map<String,Object> data = resp.getData();

          if(data!=null&&data.size()>0){
            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

            // total_page arrives as a double and is truncated for comparison with page.
            int total_page = (int) (double) data.get("total_page");
            ArrayList<Map<String,Object>> dataList = (ArrayList<Map<String,Object>>) data.get("data");
            if(dataList!=null&&dataList.size()>0){
              wordList.addAll(dataList);
              // The whole accumulated list is reshuffled, so rows already shown also move after
              // each load-more.
              Collections.shuffle(wordList);
              wordAdapter.replaceAll(wordList);
              wordAdapter.notifyDataSetChanged();
            }else {
              // An empty first page shows the empty state and returns before paging bookkeeping;
              // an empty later page falls through to the total_page check.
              if(page==1){
                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                return;
              }
            }

            // With total_page 3, pages 1 and 2 advance page; after page 3 loads, further load-more
            // is blocked. A null or empty data map changes neither status nor paging.
            if(total_page==page){
              lastPageReached = true;
              refreshLayout.setNoMoreData(true);
            }else {
              page += 1;
              refreshLayout.setNoMoreData(false);
            }
          }
        }else {
          ToastUtils.showShortToast(context, resp.getMsg());
          if(page==1){
            loadDataLayout.setStatus(LoadDataLayout.ERROR);
          }
        }
      }

      @Override
      public void onError(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
        // Only a first-page failure replaces the list with the retryable error layout.
        if(page==1){
          handleRequestError(loadDataLayout, response);
        }else {
          handleRequestError(null, response);
        }
      }
    });

  }
  /**
   * 显示退出对话框
   */
  private void showExitDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // The dialog can't be dismissed by tapping outside; the user must pick exit or continue.
    builder.setCancelable(false);
    builder.setTitle("提示：");
    builder.setMessage("您还未完成本次的学习，请继续学习！若退出，系统将会不记录您学习进度！");
    builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Exiting closes the screen without calling submitReport.
        finish();
      }
    });
    builder.setNegativeButton("继续学习", null);
    builder.show();
  }
  /**
   * 显示下一个问题
   */
  private void showNextQuestion() {
    // currentIndex is still 0-based here; it is incremented further down.
    currentWord = taskList.get(currentIndex);

    countCodeView.setText(taskList.size() + "");
    // Integer percentage of the question being shown: 5 tasks with currentIndex 0 gives 100 × 1 /
    // 5 = 20.
    progressBar.setProgress(100 * (currentIndex + 1) / taskList.size());


    // 翻译
    String translation = currentWord.get("translation")+"";
    questionView.setText(translation);

    // 设置按钮为确定
    nextLayout.setBackgroundResource(R.drawable.bg_btn_green_corner);
    // Rebinding restores the confirm action after a previous question left the button in its
    // rewrite state.
    nextLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        checkAnswer();
      }
    });
    resultIcon.setVisibility(View.GONE);
    resultIcon.setText(R.string.right);
    resultIcon.setTextColor(getResources().getColor(R.color.green));
    answerInput.setTextColor(getResources().getColor(R.color.text_grey));
    answerInput.setEnabled(true);
    answerInput.setText("");

    // Cancel before reposting so two countdowns never run at once, then restart from the full
    // limit.
    questionHandler.removeCallbacks(questionCountdownTask);
    questionRemainingSeconds = wordSeconds;
    countDownView.setText("(" + questionRemainingSeconds + ")");
    questionHandler.postDelayed(questionCountdownTask, 1000);

    // The last question labels the button as submit, since answering it leads to submitReport.
    if(currentIndex + 1 < taskList.size()){
      nextMsgView.setText("确定");
    }else {
      nextMsgView.setText("提交");
    }

    // From here until the next call, the shown task is taskList[currentIndex - 1].
    currentIndex++;
    // 推动进度
    selectCodeView.setText(currentIndex + "");

    answerInput.setFocusable(true);
    answerInput.setFocusableInTouchMode(true);
    answerInput.requestFocus();
    safeKeyboard.showKeyboard(answerInput);
  }
  /**
   * 检查答案
   */
  private void checkAnswer() {
    // Rapid repeat taps are ignored so one answer can't be graded or uploaded twice.
    if(FastClickGuard.isFastClick()) return;
    String userInput = answerInput.getText().toString().trim();

    // 是否为空
    if (TextUtils2.isEmpty(userInput)) {
      ToastUtils.showShortToast(this, "请输入正确答案！");
      return;
    }

    Map<String,Object> currentTask = currentWord;
    Map<String,Object> currentTaskResult = resultList.get(currentIndex - 1); // 结果集与索引偏移量为 1

    // Exact, case-sensitive match after trimming both sides.
    if (userInput.equals((currentTask.get("wname")+"").trim())) {
      //更改结果
      if((int)currentTaskResult.get("res")==0){
        currentTaskResult.put("res",1);
      }
      Logger.d(resultList);

      resultIcon.setVisibility(View.VISIBLE);
      resultIcon.setText(R.string.right);
      resultIcon.setTextColor(getResources().getColor(R.color.green));
      answerInput.setTextColor(getResources().getColor(R.color.green));

      // A correct answer uploads and advances straight away.
      uploadAnswerAndNext(currentTaskResult);
    }else{
      //更改结果
      if((int)currentTaskResult.get("res")==0){
        currentTaskResult.put("res",2);
        currentTaskResult.put("input",userInput);
      }
      Logger.d(resultList);

      resultIcon.setVisibility(View.VISIBLE);
      resultIcon.setText(R.string.wrong_01);
      resultIcon.setTextColor(getResources().getColor(R.color.red));
      answerInput.setTextColor(getResources().getColor(R.color.red));
      // A wrong answer locks the input and turns the button into rewrite; the question countdown
      // keeps running and nothing is uploaded yet.
      answerInput.setEnabled(false);

      nextMsgView.setText("重写");
      nextLayout.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
      // Rewrite clears the input and restores the confirm look and action, so the user can retry
      // until right or until time runs out.
      nextLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // 重置输入，重新作答
          answerInput.setEnabled(true);
          answerInput.setText("");

          resultIcon.setVisibility(View.GONE);
          resultIcon.setText(R.string.right);
          resultIcon.setTextColor(getResources().getColor(R.color.green));
          answerInput.setTextColor(getResources().getColor(R.color.text_grey));
          nextMsgView.setText("确定");
          nextLayout.setBackgroundResource(R.drawable.bg_btn_green_corner);
          nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              checkAnswer();
            }
          });
        }
      });
    }

    // The keyboard is hidden after each graded attempt; showNextQuestion opens it again for the
    // next task.
    hideKeyboard();
  }
  /**
   * 限时 - 时间到了
   */
  private void onQuestionTimeout(){
    // On timeout whatever is typed is graded by the same rules; empty input leaves res at 0.
    Map<String,Object> currentTaskResult = resultList.get(currentIndex - 1);// 结果集与索引偏移量为 1
    String userInput = answerInput.getText().toString().trim();
    if(!TextUtils2.isEmpty(userInput)){
      String answer = (currentWord.get("wname") + "").trim();
      if (userInput.equals(answer)) {
        //更改结果
        if((int)currentTaskResult.get("res")==0){
          currentTaskResult.put("res",1);
        }
        Logger.d(resultList);
      }else {
        //更改结果
        if((int)currentTaskResult.get("res")==0){
          currentTaskResult.put("res",2);
          currentTaskResult.put("input",userInput);
        }
        Logger.d(resultList);
      }
      uploadAnswerAndNext(currentTaskResult);
    }else {
      uploadAnswerAndNext(currentTaskResult);
    }
  }
  /**
   * 上传本题作答结果，然后进入下一题或提交报告
   */
  public void uploadAnswerAndNext(Map<String,Object> mapTasks){
    // Stopping the countdown first keeps a late tick from calling onQuestionTimeout for a question
    // already being finished.
    questionHandler.removeCallbacks(questionCountdownTask); // 停止单题计时，避免重复进入下一题
    int res = (int)mapTasks.get("res");
    // An unanswered result (res 0) skips the per-word upload and moves on directly.
    if(res==0){
      if(currentIndex >= taskList.size()){
        submitReport();
      }else {
        showNextQuestion();
      }
    }else {
      String readSelectId = (int)(double)(Double) studyPlan.get("readSelectId") + "";

      String wordId = (int)(double) taskList.get(currentIndex - 1).get("id") + "";
      // Seconds spent on this question, e.g. answered with 260 seconds left gives 300 − 260 = 40.
      int duration = questionTotalSeconds - questionRemainingSeconds;//秒
      // Sends the word itself when correct and the recorded wrong input otherwise.
      String trans = res==1?"" + taskList.get(currentIndex - 1).get("wname"): "" + mapTasks.get("input");
      String wname = "" + taskList.get(currentIndex - 1).get("wname");

      PostRequest request = (PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyReadWord/updateReadWord")).tag(StudyReadWordWrite.this);
      request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
      request.params("readSelectId",readSelectId);
      request.params("wordId",wordId);
      request.params("studyType",3);
      request.params("duration",duration);
      request.params("trans",trans);
      request.params("wordName",wname);

      request.execute(new DialogCallback<Resp<Map<String,Object>>>(StudyReadWordWrite.this) {
              @Override
              public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
                // Both outcomes advance the same way, so a failed per-word upload never blocks the
                // drill; the result still goes out in the final report.
                if(currentIndex >= taskList.size()){
                  submitReport();
                }else {
                  showNextQuestion();
                }
              }

              @Override
              public void onError(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
                if(currentIndex >= taskList.size()){
                  submitReport();
                }else {
                  showNextQuestion();
                }
              }
            });
    }
  }
  /**
   * 手写任务列表
   */
  public void loadTasks(){
    // Shows the loading state over the writing area until the task request returns.
    writeLoadLayout.setStatus(LoadDataLayout.LOADING);
    String url = ApiEndpoints.buildApiUrl("studyReadWord/write");
    PostRequest request = (PostRequest) com.lzy.okgo.OkGo.post(url).tag(this);
    request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
    request.params("planId",planId);
    request.execute(new JsonCallback<Resp<List<Map<String,Object>>>>(StudyReadWordWrite.this) {
      @Override
      public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String,Object>>>> response) {
        Resp<List<Map<String,Object>>> resp = response.body();
        if("0".equals(resp.getCode())){
          // 加载成功
          List<Map<String,Object>> listDo = resp.getData();

          if (listDo != null && listDo.size() > 0) {
            writeLoadLayout.setStatus(LoadDataLayout.SUCCESS);
            // The server list replaces taskList before startPractice builds results and timers
            // from it.
            taskList = listDo;

            //开始学习
            startPractice();
          } else {
            // With no tasks, practice never starts and no timers run.
            ToastUtils.showShortToast(context, "暂无学习任务!");
            writeLoadLayout.setStatus(LoadDataLayout.EMPTY);
          }
        }else {
          ToastUtils.showShortToast(context, resp.getMsg());
          writeLoadLayout.setStatus(LoadDataLayout.ERROR);
        }
      }

      @Override
      public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String,Object>>>> response) {
        handleRequestError(writeLoadLayout, response);
      }
    });
  }

  // 关闭软键盘
  public void hideKeyboard() {
    // Hides only when the keyboard reports it is shown.
    if (safeKeyboard.isKeyboardShown(false)) {
      safeKeyboard.hideKeyboard();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.study_read_word_write_v4);

    typeface = SpanUtils.getTypeface(this);
    loadIntentExtras();
    initStatusBar();
    initViews();
    // Keyboard setup must follow initViews, which binds answerInput; the word list and task list
    // requests then run independently.
    initKeyboard();
    initListAndRefresh();

    loadTasks();
  }

  @Override
  protected void onDestroy() {
    // Removing pending callbacks keeps the countdown runnables from touching views after the
    // screen is destroyed.
    handler.removeCallbacks(studyTimeTask);
    questionHandler.removeCallbacks(questionCountdownTask);
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key is consumed and routed to the exit dialog instead of closing the screen.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      showExitDialog();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
