/*
 * Runs a timed word quiz: each question shows a translation, and the learner picks the matching
 * word from up to four cards. onCreate reads the intent extras and binds the views, then
 * loadQuestions fetches the question list. startExam starts the overall countdown, builds the
 * answer list and shows the first question. A card tap goes through checkAnswer, which colours the
 * cards and stores the result via recordAnswer. The next button or the per-question timer then
 * calls saveAndNext, which reports the pick and either shows the next question or calls
 * submitReport. showQuestion increments currentIndex after rendering, so the question on screen is
 * always at currentIndex - 1, and every handler indexes questions and answers, which are parallel
 * lists, with that offset.
 */
package cn.garvevel.phone.page.study_v4.read.plan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.exam.LookCardDialog;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyReadWordCh extends BaseActivity {
   private ImageButton goBackButton; // 返回按钮
   private ImageButton lookCardButton; // 答题卡按钮
   private TextView countDownText; // 总倒计时（00:00:00格式）
   private TextView questionNumText; // 题目序号
   private TextView questionText; // 题目
   private TextView countDownQuestionText; // 当前题目倒计时
   private TextView nextMsgText; // 下一题按钮提示语

   private CardView option01Card; // 选项卡A
   private TextView option01Name; // 选项名称A
   private TextView option01Code; // 选项编号A
   private AliFontIconView option01Result; // 选项结果A

   private CardView option02Card; // 选项卡B
   private TextView option02Name; // 选项名称B
   private TextView option02Code; // 选项编号B
   private AliFontIconView option02Result; // 选项结果B

   private CardView option03Card; // 选项卡C
   private TextView option03Name; // 选项名称C
   private TextView option03Code; // 选项编号C
   private AliFontIconView option03Result; // 选项结果C

   private CardView option04Card; // 选项卡D
   private TextView option04Name; // 选项名称D
   private TextView option04Code; // 选项编号D
   private AliFontIconView option04Result; // 选项结果D

   private ProgressBar progressBar; // 进度条
   private LinearLayout nextButton; // 下一题按钮

   public String planId;
   public String lessonId;
   public String studyCourseId;
   public String bookName;
   private Map<String, Object> studyPlan;

   /**
    * Seconds allowed per question; it also multiplies the question count to give the overall
    * countdown budget and the examDuration sent with the report.
    */
   private int defaultSeconds = 30; // 每题默认时间
   /**
    * Server maps carrying "id", "translation" and "wordNameList"; recordAnswer also writes
    * "selectWordId" into each entry, and saveAndNext reads it back.
    */
   private List<Map<String, Object>> questions = new ArrayList<>(); // 题目列表
   /**
    * One map per question, at the same index as in questions: "id" is the word id, "res" is 0 for
    * not done, 1 for right and 2 for wrong, and "trans" holds the wrongly chosen word.
    */
   private List<Map<String, Object>> answers = new ArrayList<>(); // 答案列表
   private Map<String, Object> currentQuestion = new HashMap<>(); // 当前题目
   /**
    * After showQuestion this points one past the displayed question, so the visible question is
    * questions.get(currentIndex - 1).
    */
   private int currentIndex = 0; // 当前题目索引
   /**
    * Counts down from questions.size() * defaultSeconds; submitReport turns what is left into the
    * actual duration.
    */
   private int remainingSeconds = 0; // 剩余时间（单位：秒）

   /**
    * The per-question budget and its live countdown; saveAndNext derives the time spent on a
    * question as questionSeconds - questionRemaining.
    */
   private int questionSeconds = defaultSeconds;
   private int questionRemaining = questionSeconds;

   private LoadDataLayout loadDataLayout;

   // 总倒计时
   Handler countDownHandler = new Handler();
   /**
    * Decrements first, then reschedules itself while the count is still non-negative. For 10
    * questions it starts at 300, and the first tick one second later shows 299. The tick that
    * reaches -1 stops the chain and shows zeros. This timer only drives the display and the
    * reported duration; it never ends the quiz.
    */
   Runnable countDownTask = new Runnable() {
      @Override
      public void run() {
         remainingSeconds--;
         if (remainingSeconds >= 0) {
            countDownHandler.postDelayed(this, 1000);
            countDownText.setText(DateUtils.formatDuration(remainingSeconds)+"");
         } else {
            countDownHandler.removeCallbacks(this);
            countDownText.setText("00:00:00");
         }
      }
   };

   // 单题倒计时，超时未答记为未做并进入下一题
   Handler questionHandler = new Handler();
   /**
    * Starting from 30, the ticks display 29 down to 0. The following tick, about 31 seconds after
    * the question appeared, takes the count below zero, so it stops and moves on through
    * saveAndNext.
    */
   Runnable questionTask = new Runnable() {
      @Override
      public void run() {
         questionRemaining--;
         if (questionRemaining >= 0) {
            questionHandler.postDelayed(this, 1000);
            countDownQuestionText.setText("("+questionRemaining+")");
         } else {
            questionHandler.removeCallbacks(this);
            // A "not done" result is written only when the learner never picked a card, so an
            // answered question keeps its right or wrong result when time runs out.
            if(answers.get(currentIndex-1).get("res") == null){
               recordAnswer(currentIndex-1, 0);
            }
            saveAndNext();
         }
      }
   };

   /**
    * option is the 1-based card number, or null/0 for no pick. It sets answers[index].res to 0, 1
    * or 2 and keeps the picked word in "trans" only when the pick is wrong. It also stores
    * selectWordId on the question, with 0 meaning unanswered, which tells saveAndNext to skip the
    * server update.
    */
   private void recordAnswer(int index, Integer option){
      Map<String, Object> question = questions.get(index);
      Map<String, Object> answer = answers.get(index);
      if(option == null || option == 0){
         answer.put("res",0);
         answer.remove("trans");
         question.put("selectWordId",0);
      }else{
         List<Map<String, Object>> answerList = (List<Map<String, Object>>) question.get("wordNameList");
         Map<String, Object> answerMap = answerList.get(option-1);
         // Numbers in these maps are Double, so they are unboxed and truncated to int before the
         // ids are compared; for example 1523.0 becomes 1523.
         int selectWordId = (int) ((Double) answerMap.get("wordId")).doubleValue();
         int questionWordId = (int) ((Double) question.get("id")).doubleValue();
         question.put("selectWordId", selectWordId);
         if(questionWordId == selectWordId){
            answer.put("res",1);
            answer.remove("trans");
         }else{
            answer.put("res",2);
            answer.put("trans", answerMap.get("wordName")+"");
         }
         Logger.d(answers);
      }
   }

   /**
    * index is the displayed question's position, option is the 1-based card number, and the other*
    * views belong to the tapped card. The picked card turns green or red; on a wrong pick the
    * correct card is also found and turned green. The result is then saved through recordAnswer.
    */
   private void checkAnswer(int index,int option,AliFontIconView otherResult,TextView otherCode,TextView otherName,CardView otherCard) {
      Map<String, Object> question = questions.get(index);

      // 若答案已经存在，不可重复点
      Map<String, Object> answer = answers.get(index);
      // Once "res" is set, further taps are ignored, so the first pick or a timeout is final.
      if(answer.get("res") != null){
         return;
      }

      // Clears the colours left by the previous question before this pick is painted.
      resetOptionStyles();

      List<Map<String, Object>> answerList = (List<Map<String, Object>>) question.get("wordNameList");

      Map<String, Object> answerMap = answerList.get(option - 1);
      int selectWordId = (int) ((Double) answerMap.get("wordId")).doubleValue();
      int questionWordId = (int) ((Double) question.get("id")).doubleValue();
      if (questionWordId == selectWordId) {
         // 所选选项正确
         otherCard.setCardBackgroundColor(getResources().getColor(R.color.green));
         otherCode.setTextColor(getResources().getColor(R.color.white)); // 设置字体颜色
         otherName.setTextColor(getResources().getColor(R.color.white)); // 设置字体颜色
         otherResult.setVisibility(View.VISIBLE); // 显示结果图标
         otherResult.setText(R.string.right_bg);
      } else {
         // 所选选项错误
         otherCard.setCardBackgroundColor(getResources().getColor(R.color.red));
         otherCode.setTextColor(getResources().getColor(R.color.white)); // 设置字体颜色
         otherName.setTextColor(getResources().getColor(R.color.white)); // 设置字体颜色
         otherResult.setVisibility(View.VISIBLE); // 显示结果图标
         otherResult.setText(R.string.wrong_bg);

         // Stays 0 if no option's wordId matches the question id, and in that case the switch
         // below highlights nothing. Otherwise it is the 1-based position; for example a match at
         // i = 2 gives card 3.
         int result = 0;// 正确选项的序号
         for (int i = 0; i < answerList.size(); i++) {
            Map<String, Object> wordMap = answerList.get(i);
            int wordId = (int) ((Double) wordMap.get("wordId")).doubleValue();
            if (questionWordId == wordId) {
               result = i + 1;
               break;
            }
         }
         // 标出正确选项
         switch (result) {
            case 1:
               option01Card.setCardBackgroundColor(getResources().getColor(R.color.green));
               option01Code.setTextColor(getResources().getColor(R.color.white)); // 设置字体颜色
               option01Name.setTextColor(getResources().getColor(R.color.white)); // 设置字体颜色
               option01Result.setVisibility(View.VISIBLE); // 显示结果图标
               option01Result.setText(R.string.right_bg);
               break;
            case 2:
               option02Card.setCardBackgroundColor(getResources().getColor(R.color.green));
               option02Code.setTextColor(getResources().getColor(R.color.white)); // 设置字体颜色
               option02Name.setTextColor(getResources().getColor(R.color.white)); // 设置字体颜色
               option02Result.setVisibility(View.VISIBLE); // 显示结果图标
               option02Result.setText(R.string.right_bg);
               break;
            case 3:
               option03Card.setCardBackgroundColor(getResources().getColor(R.color.green));
               option03Code.setTextColor(getResources().getColor(R.color.white)); // 设置字体颜色
               option03Name.setTextColor(getResources().getColor(R.color.white)); // 设置字体颜色
               option03Result.setVisibility(View.VISIBLE); // 显示结果图标
               option03Result.setText(R.string.right_bg);
               break;
            case 4:
               option04Card.setCardBackgroundColor(getResources().getColor(R.color.green));
               option04Code.setTextColor(getResources().getColor(R.color.white)); // 设置字体颜色
               option04Name.setTextColor(getResources().getColor(R.color.white)); // 设置字体颜色
               option04Result.setVisibility(View.VISIBLE); // 显示结果图标
               option04Result.setText(R.string.right_bg);
               break;
         }
      }
      recordAnswer(index, option);
   }

   /**
    * Restores all four cards to the grey background with black text and hides their result icons;
    * it runs before each question is rendered and before each pick is coloured.
    */
   private void resetOptionStyles() {
      option01Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7)); // 默认背景色
      option01Code.setTextColor(getResources().getColor(R.color.text_black)); // 设置字体颜色
      option01Name.setTextColor(getResources().getColor(R.color.text_black)); // 设置字体颜色
      option01Result.setTextColor(getResources().getColor(R.color.white)); // 设置字体颜色
      option01Result.setVisibility(View.GONE); // 不显示结果图标

      option02Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7)); // 默认背景色
      option02Code.setTextColor(getResources().getColor(R.color.text_black)); // 设置字体颜色
      option02Name.setTextColor(getResources().getColor(R.color.text_black)); // 设置字体颜色
      option02Result.setTextColor(getResources().getColor(R.color.white)); // 设置字体颜色
      option02Result.setVisibility(View.GONE); // 不显示结果图标

      option03Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7)); // 默认背景色
      option03Code.setTextColor(getResources().getColor(R.color.text_black)); // 设置字体颜色
      option03Name.setTextColor(getResources().getColor(R.color.text_black)); // 设置字体颜色
      option03Result.setTextColor(getResources().getColor(R.color.white)); // 设置字体颜色
      option03Result.setVisibility(View.GONE); // 不显示结果图标

      option04Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7)); // 默认背景色
      option04Code.setTextColor(getResources().getColor(R.color.text_black)); // 设置字体颜色
      option04Name.setTextColor(getResources().getColor(R.color.text_black)); // 设置字体颜色
      option04Result.setTextColor(getResources().getColor(R.color.white)); // 设置字体颜色
      option04Result.setVisibility(View.GONE); // 不显示结果图标
   }

   /**
    * Renders questions[currentIndex], restarts the per-question timer, wires the four cards and
    * then advances currentIndex. When the list is empty nothing happens, including the increment.
    */
   private void showQuestion() {
      if (questions != null && questions.size() > 0) {
         resetOptionStyles();

         currentQuestion = questions.get(currentIndex);

         // 显示进度条
         int progress = ((currentIndex + 1) * 100) / questions.size();
         progressBar.setProgress(progress);

         // 重新计算当前题的计时器
         questionHandler.removeCallbacks(questionTask);
         questionRemaining = questionSeconds;
         questionHandler.postDelayed(questionTask, 1000);

         if ((currentIndex + 1) < questions.size()) {
            nextMsgText.setText("下一题");
         } else {
            nextMsgText.setText("提交");
         }

         questionNumText.setText((currentIndex + 1) + "/" + questions.size());
         questionText.setText(currentQuestion.get("translation") + "");

         // Entries 0 to 3 are read by position, so wordNameList must have at least four elements;
         // a card whose name is blank is hidden instead.
         List<Map<String, Object>> otherList = (List<Map<String, Object>>) currentQuestion.get("wordNameList");

         String otion = otherList.get(0).get("wordName") + "";
         if (!TextUtils2.isBlank(otion)) {
            option01Card.setVisibility(View.VISIBLE);
            option01Name.setText(otion);
            // currentIndex is read when the card is tapped, after the increment below, so
            // currentIndex - 1 is the index of the question on screen.
            option01Card.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  checkAnswer(currentIndex - 1, 1,option01Result,option01Code,option01Name,option01Card);
               }
            });
         } else {
            option01Card.setVisibility(View.GONE);
         }

         otion = otherList.get(1).get("wordName") + "";
         if (!TextUtils2.isBlank(otion)) {
            option02Card.setVisibility(View.VISIBLE);
            option02Name.setText(otion);
            option02Card.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  checkAnswer(currentIndex - 1, 2,option02Result,option02Code,option02Name,option02Card);
               }
            });
         } else {
            option02Card.setVisibility(View.GONE);
         }

         otion = otherList.get(2).get("wordName") + "";
         if (!TextUtils2.isBlank(otion)) {
            option03Card.setVisibility(View.VISIBLE);
            option03Name.setText(otion);
            option03Card.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  checkAnswer(currentIndex - 1, 3,option03Result,option03Code,option03Name,option03Card);
               }
            });
         } else {
            option03Card.setVisibility(View.GONE);
         }

         otion = otherList.get(3).get("wordName") + "";
         if (!TextUtils2.isBlank(otion)) {
            option04Card.setVisibility(View.VISIBLE);
            option04Name.setText(otion);
            option04Card.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  checkAnswer(currentIndex - 1, 4,option04Result,option04Code,option04Name,option04Card);
               }
            });
         } else {
            option04Card.setVisibility(View.GONE);
         }

         // Must run last: the click listeners, the timer task and saveAndNext all rely on the
         // displayed question being at currentIndex - 1.
         currentIndex++;
      }
   }

   /**
    * Both the on-screen back button and the hardware back key come here. Only the positive button
    * finishes the activity; the negative button has no listener and just closes the dialog.
    */
   private void confirmExit() {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("提示：");
      builder.setMessage("您还未完成本课的看义选词，系统将不会记录其学习进度，请继续学习！");
      builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            finish();
         }
      });
      builder.setNegativeButton("继续学习", null);
      builder.show();
   }

   /**
    * Later code requires studyPlan to hold "readSelectId" as a Double and studyCourseId to be a
    * numeric string, because both are parsed when results are reported.
    */
   private void readIntentExtras() {
      planId = getIntent().getStringExtra("planId");
      lessonId = getIntent().getStringExtra("lessonId");
      studyCourseId = getIntent().getStringExtra("studyCourseId");
      bookName = getIntent().getStringExtra("bookName");
      studyPlan = (Map<String, Object>) getIntent().getSerializableExtra("studyPlan");
   }

   /**
    * Binds the back and answer-card buttons and sets a white, light-mode status bar; it runs
    * before initView in onCreate.
    */
   private void initActions() {
      // 初始化状态栏占位
      StatusBarUtil.initFakeStatusBar(this,findViewById(R.id.fake_status_bar));

      // 返回
      goBackButton = (ImageButton) findViewById(R.id.toBack);
      goBackButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            confirmExit();
         }
      });

      // 答题卡
      lookCardButton = (ImageButton) findViewById(R.id.toLookCard);
      lookCardButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Opens the answer-card dialog over the current question list and position; selecting
            // an entry only closes the dialog and does not change the current question.
            LookCardDialog lookCardDialog = new LookCardDialog(StudyReadWordCh.this, questions, currentIndex, 3);
            lookCardDialog.toggle(getWindow().getDecorView());
            lookCardDialog.setOnSelectedListener(new LookCardDialog.ExamCardListener() {
               @Override
               public void onSelected(Map<String, Object> dateMap) {
                  lookCardDialog.dismiss();
               }
            });
         }
      });

      com.jaeger.library.StatusBarUtil.setColor(this,getResources().getColor(R.color.white),0);
      com.jaeger.library.StatusBarUtil.setLightMode(this);
   }

   /**
    * Every view touched by showQuestion, checkAnswer and the timers is bound here, so this must
    * finish before loadQuestions can deliver data.
    */
   private void initView() {
      loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
      // Retrying simply repeats the whole load.
      loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
         @Override
         public void onRetry(View v, int status) {
            // 点击重试
            loadQuestions();
         }
      });

      progressBar = (ProgressBar) findViewById(R.id.studyProgress);

      questionNumText = (TextView) findViewById(R.id.questionCodenNum);
      questionText = (TextView) findViewById(R.id.question);

      // 选项A
      option01Card = (CardView) findViewById(R.id.question01);
      option01Name = (TextView) findViewById(R.id.question01Name);
      option01Code = (TextView) findViewById(R.id.question01Code);
      option01Result = (AliFontIconView) findViewById(R.id.question01Result);

      // 选项B
      option02Card = (CardView) findViewById(R.id.question02);
      option02Name = (TextView) findViewById(R.id.question02Name);
      option02Code = (TextView) findViewById(R.id.question02Code);
      option02Result = (AliFontIconView) findViewById(R.id.question02Result);

      // 选项C
      option03Card = (CardView) findViewById(R.id.question03);
      option03Name = (TextView) findViewById(R.id.question03Name);
      option03Code = (TextView) findViewById(R.id.question03Code);
      option03Result = (AliFontIconView) findViewById(R.id.question03Result);

      // 选项D
      option04Card = (CardView) findViewById(R.id.question04);
      option04Name = (TextView) findViewById(R.id.question04Name);
      option04Code = (TextView) findViewById(R.id.question04Code);
      option04Result = (AliFontIconView) findViewById(R.id.question04Result);

      // 答题计时器
      countDownText = (TextView) findViewById(R.id.countDown);

      // 下一题
      nextButton = (LinearLayout) findViewById(R.id.toNext);
      nextMsgText = (TextView) findViewById(R.id.toNextMsg);

      // 单题计时器
      countDownQuestionText = (TextView) findViewById(R.id.countDownQuestion);
   }

   /**
    * Posts the plan id and the member's reading difficulty, without caching. A "0" code with data
    * starts the exam. A "0" code with an empty list shows the empty layout. A "-1" code shows the
    * message, posts event 56 with the course data and closes the activity. Any other code shows
    * the error layout.
    */
   private void loadQuestions() {
      // 加载中
      loadDataLayout.setStatus(LoadDataLayout.LOADING);

      Request httpRequest = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyReadWord/wordCh")).tag(this)
            .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);

      int readDifficulty = app.session.getMemberInfo().getReadDifficulty();

      httpRequest.params("planId", this.planId);
      httpRequest.params("difficulty", readDifficulty);
      httpRequest.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(this) {
         @Override
         public void onError(Response<Resp<List<Map<String, Object>>>> response) {
            handleRequestError(loadDataLayout, response);
         }

         @Override
         public void onSuccess(Response<Resp<List<Map<String, Object>>>> response) {
            Resp<List<Map<String, Object>>> resp = response.body();
            Logger.d(resp);
            String code = resp.getCode();
            if ("0".equals(code)) {
               List<Map<String, Object>> tempData = resp.getData();
               if (tempData != null && tempData.size() > 0) {
                  // 正常执行
                  loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                  questions = tempData;
                  startExam();
               } else {
                  // 切换到空数据布局
                  loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                  ToastUtils.showShortToast(app, "暂无学习任务!"); // toast提示
               }
            } else if ("-1".equals(code)) {
               // 其它情况提示
               ToastUtils.showShortToast(app, resp.getMsg()); // toast提示

               Map<String, Object> dataMap = new HashMap<String, Object>();
               // Double.parseDouble throws NumberFormatException if the studyCourseId extra is not
               // numeric.
               dataMap.put("studyCourseId", Double.parseDouble(studyCourseId));
               dataMap.put("bookName", bookName);
               dataMap.put("planId", planId);
               EventBusUtil.post(new EventBusEvent(56,dataMap));

               // 关闭当前页面
               finish();
            } else {
               // 其它情况提示
               ToastUtils.showShortToast(app, resp.getMsg()); // toast提示
               // 切换到异常布局
               loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }
         }
      });
   }

   /**
    * Starts the overall countdown, wires the next button, shows the first question and then builds
    * one answer entry per question.
    */
   private void startExam() {
      int total = questions.size();
      questionNumText.setText((currentIndex + 1) + "/" + questions.size());

      // 启动倒计时器
      countDownHandler.removeCallbacks(countDownTask);
      // The total time is the question count times the per-question time; for example 12 * 30 =
      // 360 seconds.
      this.remainingSeconds = total * defaultSeconds;
      countDownHandler.postDelayed(countDownTask, 1000);

      // 下一题事件
      nextButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Rapid repeated taps are ignored, so one answer cannot trigger two advances.
            if(FastClickGuard.isFastClick()){
               return;
            }
            // 已作答才可进入下一题
            Map<String, Object> answer = answers.get(currentIndex - 1);
            // Moving on is possible only after a pick has been recorded; until then only the
            // question timer can advance the quiz.
            if(answer.get("res") != null) {
               saveAndNext();
            }
         }
      });

      // showQuestion runs before answers is filled. This works because answers is read only after
      // a tap or a timer tick, and both happen after this method returns.
      showQuestion();

      // 初始化答案列表
      for (int i = 0; i < questions.size(); i++) {
         Map<String, Object> question = questions.get(i);
         int wordId = (int) ((Double) question.get("id")).doubleValue();
         Map<String, Object> data = new HashMap<>();
         data.put("id", wordId);
         answers.add(data);
      }
   }

   /**
    * Tallies the answers by "res" and turns them into a score out of 100 and a text summary. Each
    * entry must already have "res", because a missing value would fail the Integer unboxing.
    */
   private Map<String,String> calculateScore(){
      int right = 0;
      int wrong = 0;
      int none = 0;
      for (int i=0; i<answers.size(); i++){
         int res = (Integer)answers.get(i).get("res");
         if(res == 0){
            none++;
         }else if(res == 1){
            right++;
         }else if(res == 2){
            wrong++;
         }
      }
      // The division is done on ints before widening, so fractions are dropped; for example 7
      // right out of 9 gives 700 / 9 = 77, sent as "77.0".
      double scoreTemp = (100*right)/(questions.size());
      Map<String,String> data = new HashMap<>();
      data.put("score",scoreTemp+"");
      data.put("scoreDetail","正确："+right+" 错误："+wrong+" 未做："+none);
      return data;
   }

   /**
    * Stops both timers, computes the score and durations, and posts the whole answers list as JSON
    * together with the plan and lesson ids.
    */
   private void submitReport(){
      countDownHandler.removeCallbacks(this.countDownTask); // 停止计时
      questionHandler.removeCallbacks(this.questionTask); // 停止计时

      String readSelectId = (int) ((Double) studyPlan.get("readSelectId")).doubleValue()+"";
      String bookmark = studyPlan.get("bookmark")+"";
      String studentId = app.session.getMemberInfo().getId()+"";
      int examSum = questions.size();
      Map<String,String> result = calculateScore(); // 计分
      String score = result.get("score");
      String scoreDetail = result.get("scoreDetail");
      int examDuration = questions.size()*defaultSeconds;
      // For example 10 questions give 300 seconds; with 120 left, the actual duration is 180.
      int actualDuration = examDuration - remainingSeconds;
      String reportContent = JsonUtil.toJson(answers); // 序列化报告

      Logger.d("提交报告："+reportContent);

      Request httpRequest = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyReadWord/saveWordCh")).tag(this)
            .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
      // 传入参数
      httpRequest.params("readSelectId", readSelectId);
      httpRequest.params("studentId", studentId);
      httpRequest.params("studyCourseId", studyCourseId);
      httpRequest.params("lessonId", lessonId);
      httpRequest.params("studyPlanId", planId);
      httpRequest.params("studyType", 4);
      // 本次考核内容
      httpRequest.params("examSum", examSum);// 考核题总数
      httpRequest.params("score", score); // 得分
      httpRequest.params("scoreDetail", scoreDetail); // 得分明细
      httpRequest.params("examDuration", examDuration);// 总时长
      httpRequest.params("actualDuration", actualDuration);// 实际时长
      httpRequest.params("reportTitle", bookmark); // 战报标题
      httpRequest.params("reportContent", reportContent); // 战报内容
      httpRequest.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
         @Override
         public void onError(Response<Resp<Map<String, Object>>> response) {
            handleRequestError(null, response);
         }

         @Override
         public void onSuccess(Response<Resp<Map<String, Object>>> response) {
            Resp<Map<String, Object>> resp = response.body();
            String code = resp.getCode();
            // Codes "0" and "200" both post event 56 and close the activity; any other code only
            // shows the message and leaves the learner on the finished quiz.
            if ("0".equals(code)) {
               // 操作成功，发送事件通知
               Map<String, Object> dataMap = new HashMap<String, Object>();
               dataMap.put("studyCourseId", Double.parseDouble(studyCourseId));
               dataMap.put("bookName", bookName);
               dataMap.put("planId", planId);
               EventBusUtil.post(new EventBusEvent(56,dataMap));

               // 关闭当前页面
               finish();
            } else if ("200".equals(code)) {
               // “code”等于“200”时同样按成功处理
               Map<String, Object> dataMap = new HashMap<String, Object>();
               dataMap.put("studyCourseId", Double.parseDouble(studyCourseId));
               dataMap.put("bookName", bookName);
               dataMap.put("planId", planId);
               EventBusUtil.post(new EventBusEvent(56,dataMap));
               // 关闭当前页面
               finish();
            } else {
               // 其它情况提示
               ToastUtils.showShortToast(app, resp.getMsg()); // toast提示
            }
         }
      });
   }

   /**
    * Reports the displayed question's pick to the server, then shows the next question or, after
    * the last one, submits the report.
    */
   public void saveAndNext() {
      // Removing the tick first stops the question timer from calling this again while the request
      // is in flight.
      questionHandler.removeCallbacks(questionTask); // 停止单题计时，避免重复进入下一题
      // 答案数据：readSelectId、wordId、duration、option
      String readSelectId = (int) ((Double) studyPlan.get("readSelectId")).doubleValue()+"";
      String wordId = (int) ((Double) questions.get(currentIndex-1).get("id")).doubleValue()+"";
      int duration = questionSeconds - questionRemaining;
      // recordAnswer stored an Integer here, so the cast unboxes it; 0 means the question was not
      // answered.
      int option = (int)questions.get(currentIndex-1).get("selectWordId");
      // An unanswered question is not reported, and the quiz advances at once.
      if(option == 0){
         if(currentIndex < questions.size()){
            showQuestion();
         }else {
            submitReport();
         }
         return;
      }

      Request httpRequest = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyReadWord/updateReadWord")).tag(this)
            .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);

      httpRequest.params("readSelectId", readSelectId);
      httpRequest.params("wordId", wordId);
      httpRequest.params("studyType", 4);
      httpRequest.params("duration", duration); // 本题用时
      httpRequest.params("option", option);

      // Success and failure take the same path, so a failed update never holds up the quiz.
      httpRequest.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
         @Override
         public void onError(Response<Resp<Map<String, Object>>> response) {
            // 数据回报失败，继续下一题
            if(currentIndex < questions.size()){
               showQuestion();
            }else {
               submitReport();
            }
         }

         @Override
         public void onSuccess(Response<Resp<Map<String, Object>>> response) {
            // 继续下一题
            if(currentIndex < questions.size()){
               showQuestion();
            }else {
               submitReport();
            }
         }
      });
   }

   /**
    * The content view and both init methods must run before loadQuestions, because its callbacks
    * render into the views they bind.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.study_read_word_ch_v4);

      readIntentExtras();

      initActions();
      initView();

      // 加载答题内容
      loadQuestions();
   }

   /**
    * Removing the pending ticks stops the runnables from updating views or advancing the quiz
    * after the activity is gone.
    */
   @Override
   protected void onDestroy() {
      // 停止计时
      countDownHandler.removeCallbacks(countDownTask);
      questionHandler.removeCallbacks(questionTask);
      // 播放资源释放
      AudioPlayer.getInstance().release();
      super.onDestroy();
   }

   /**
    * The back key is consumed and routed to the exit confirmation instead of closing the activity
    * at once.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         confirmExit();
         return true;
      }
      return super.onKeyDown(keyCode, event);
   }
}
