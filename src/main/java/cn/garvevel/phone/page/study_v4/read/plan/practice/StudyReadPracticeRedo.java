/*
 * Runs a timed redo of the reading-practice questions passed in through the launching Intent, one
 * question at a time, then saves the time spent to the server. onCreate reads the extras, binds
 * the views and calls startPractice. startPractice starts a one-second timer, shows the first
 * question and builds answerRecords, with one entry per question. A tap on an option card records
 * its number through showOptionResult. The submit button takes each question through check,
 * optional explanation and advance by replacing its own listener, and after the last question
 * submitDuration posts the elapsed plus prior seconds. Once a question is shown, the shared
 * currentIndex points one past the question on screen.
 */
package cn.garvevel.phone.page.study_v4.read.plan.practice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyReadPracticeRedo extends BaseActivity
{
  private String planId, studyCourseId;
  private LoadDataLayout loadDataLayout;
  private TextView countDownText, qnameText, questionCodeNum, questionText, option1Code, option1Name,
      option2Code, option2Name, option3Code, option3Name, option4Code, option4Name, clueText,
      clueTransText, analysisText, answerMsgText;
  private ProgressBar progressBar;
  private Button submitButton;
  private CardView option1Card, option2Card, option3Card, option4Card, answerResultCard;
  private LinearLayout analysisLayout;
  private AliFontIconView enlargeIcon, option1Result, option2Result, option3Result, option4Result,
      answerResultIcon;
  private ImageButton backButton;
  private Map<String, Object> extraInfo;
  /**
   * Plan data with the passage text under qnameTxt; replaced by the dateMap extra in
   * loadIntentData and passed whole to the essay screen.
   */
  private Map<String, Object> studyPlan = new HashMap<String, Object>();
  private Map<String, Object> currentQuestion = new HashMap<String, Object>();
  /**
   * Questions to redo, read here through id, code, sname, option1 to option4, rightOption,
   * clueTxt, clueTrans and analysis; id and rightOption are cast from Double.
   */
  private List<Map<String, Object>> wrongQuestions = new ArrayList<Map<String, Object>>();
  /**
   * Parallel to wrongQuestions by index: each entry holds the question id and op, the chosen
   * option 1 to 4, or 0 while unanswered.
   */
  private List<Map<String, Object>> answerRecords = new ArrayList<Map<String, Object>>();
  /**
   * priorDuration is the seconds already spent before this screen, from the nowTime extra;
   * countDownLimit caps the timer at 600 seconds; elapsedSeconds counts up and is reset to 0 in
   * startPractice.
   */
  private int currentIndex = 0, priorDuration, countDownLimit = 10 * 60, elapsedSeconds = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.study_read_practice_redo_v4);
    // Extras must be read and views bound before startPractice, which dereferences studyPlan,
    // wrongQuestions and most widgets.
    loadIntentData();
    initStatusBar();
    initView();
    // 开始做题
    startPractice();
  }

  private void loadIntentData()
  {
    planId = getIntent().getStringExtra("planId");
    studyCourseId = getIntent().getStringExtra("studyCourseId");
    priorDuration = getIntent().getIntExtra("nowTime", 0);
    // Unchecked casts: the extras must have been put as a serializable map and a list of maps, or
    // a ClassCastException is thrown here.
    studyPlan = (Map<String, Object>) getIntent().getSerializableExtra("dateMap");
    wrongQuestions = (List<Map<String, Object>>) getIntent().getSerializableExtra("worngDateList");
  }

  /**
   * Counts records whose op, turned into a string, is "0"; fresh records hold the Integer 0, so
   * this is the number of questions with no option chosen yet.
   */
  private int countUnanswered()
  {
    int count = 0;
    for (int i = 0; i < answerRecords.size(); i++)
    {
      Map<String, Object> record = answerRecords.get(i);
      String op = "" + record.get("op");
      if ("0".equals(op))
      {
        count++;
      }
    }
    return count;
  }

  /**
   * 重置选项的颜色状态
   */
  private void resetOptionStyles()
  {
    // Every card returns to grey with black text and a hidden result icon, so no highlight carries
    // over from a previous tap or question.
    option1Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
    option1Code.setTextColor(getResources().getColor(R.color.text_black));
    option1Name.setTextColor(getResources().getColor(R.color.text_black));
    option1Result.setTextColor(getResources().getColor(R.color.white));
    option1Result.setVisibility(View.GONE);
    option2Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
    option2Code.setTextColor(getResources().getColor(R.color.text_black));
    option2Name.setTextColor(getResources().getColor(R.color.text_black));
    option2Result.setTextColor(getResources().getColor(R.color.white));
    option2Result.setVisibility(View.GONE);
    option3Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
    option3Code.setTextColor(getResources().getColor(R.color.text_black));
    option3Name.setTextColor(getResources().getColor(R.color.text_black));
    option3Result.setTextColor(getResources().getColor(R.color.white));
    option3Result.setVisibility(View.GONE);
    option4Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
    option4Code.setTextColor(getResources().getColor(R.color.text_black));
    option4Name.setTextColor(getResources().getColor(R.color.text_black));
    option4Result.setTextColor(getResources().getColor(R.color.white));
    option4Result.setVisibility(View.GONE);
  }

  /**
   * 初始化状态栏
   */
  private void initStatusBar()
  {
    // Binds the back arrow to the same exit dialog as the hardware back key, then sets a fully
    // opaque white status bar in light mode.
    StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
    backButton = (ImageButton) findViewById(R.id.toBack);
    backButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        confirmExit();
      }
    });
    com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
    com.jaeger.library.StatusBarUtil.setLightMode(this);
  }

  /**
   * 标记选中的选项并记录答案
   */
  private void showOptionResult(int index, int option, AliFontIconView optResult, TextView optCode,
      TextView optName, CardView optCard)
  {
    // Clearing all four cards first makes the choice exclusive: tapping B after A leaves only B
    // green.
    resetOptionStyles();
    optCard.setCardBackgroundColor(getResources().getColor(R.color.green));
    optCode.setTextColor(getResources().getColor(R.color.white));
    optName.setTextColor(getResources().getColor(R.color.white));
    optResult.setVisibility(View.GONE);
    optResult.setText(R.string.right_bg);
    // index is a position in answerRecords; the card listeners pass currentIndex - 1, the question
    // on screen, and a later tap overwrites op so only the last choice counts.
    answerRecords.get(index).put("op", option);
    Logger.d(answerRecords);
    int unansweredCount = countUnanswered();
    int totalCount = answerRecords.size();
    // Here progress means answered out of total, e.g. 1 of 4 answered gives 25; showQuestion
    // instead sets it from the question's position.
    progressBar.setProgress(((totalCount - unansweredCount) * 100) / totalCount);
  }

  /**
   * 开始答题
   */
  private void startPractice()
  {
    // 开始倒计时
    timerHandler.removeCallbacks(timerTask);
    // Any pending tick is removed first, so a second call cannot run two timer chains; the first
    // tick, one second later, shows 1.
    elapsedSeconds = 0;
    timerHandler.postDelayed(timerTask, 1000);
    // 题干内容缩略展示
    qnameText.setText(studyPlan.get("qnameTxt") + "");
    // 查看大图内容
    enlargeIcon.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Opens the essay screen with the whole plan; showQuestion later replaces this listener
        // with one that also passes the current clue.
        Intent enlargeIntent = new Intent(StudyReadPracticeRedo.this, StudyReadPracticeEssay.class);
        enlargeIntent.putExtra("studyPlan", (Serializable) studyPlan);
        startActivity(enlargeIntent);
      }
    });
    // 下一题或提交按钮
    submitButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // This binding lasts only until showQuestion, called just below, rebinds the button.
        checkAnswer();
      }
    });
    // 展示题目
    showQuestion();
    // 答题记录初始化
    for (int i = 0; i < wrongQuestions.size(); i++)
    {
      Map<String, Object> answerRecord = new HashMap<String, Object>();
      // The id arrives as a Double, e.g. 15.0, and is stored as the int 15. Building the records
      // after showQuestion is harmless: clicks are dispatched on the main thread only after
      // onCreate returns.
      double id = (Double) wrongQuestions.get(i).get("id");
      answerRecord.put("id", (int) id);
      answerRecord.put("op", 0);
      answerRecords.add(answerRecord);
    }
  }

  /**
   * 提交阅读精炼的耗时
   */
  private void submitDuration()
  {
    Logger.d("提交时间");
    // Stopping the timer freezes the value that is sent; the total adds the prior seconds, e.g.
    // 120 elapsed plus 300 prior sends 420.
    timerHandler.removeCallbacks(timerTask);
    int nowTime = elapsedSeconds + priorDuration;
    String url = ApiEndpoints.buildApiUrl("studyReadPractice/saveDuration");
    // Tagging with the activity lets the request be cancelled by that tag; NO_CACHE sends every
    // save to the server.
    PostRequest request = OkGo.post(url).tag(this);
    request.cacheMode(CacheMode.NO_CACHE);
    request.params("studyCourseId", studyCourseId);
    request.params("planId", planId);
    request.params("duration", nowTime);
    request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
      @Override
      public void onError(Response<Resp<Map<String, Object>>> response) {
        // The failure goes to handleRequestError from BaseActivity and the screen stays open; the
        // button still calls submitDuration, so the user can tap it again.
        handleRequestError(null, response);
      }

      @Override
      public void onSuccess(Response<Resp<Map<String, Object>>> response) {
        Resp<Map<String, Object>> resp = response.body();
        String code = resp.getCode();
        // Only code "0" closes the screen; any other code shows the server message and leaves the
        // last question on screen.
        if ("0".equals(code))
        {
          finish();
        }
        else
        {
          String showMsg = resp.getMsg();
          ToastUtils.showShortToast(context, showMsg);
        }
      }
    });
  }

  /**
   * 退出确认
   */
  private void confirmExit()
  {
    // Leaving through this dialog finishes without calling submitDuration, so no time is saved;
    // the negative button has no listener and only dismisses the dialog.
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    alertDialog.setTitle("提示：");
    alertDialog.setMessage("您还未完成阅读精练，系统将不会记录其学习进度，请继续学习！");
    alertDialog.setPositiveButton("确定退出", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        finish();
      }
    });
    alertDialog.setNegativeButton("继续学习", null);
    alertDialog.show();
  }

  /**
   * 展示题目
   */
  private void showQuestion()
  {
    // With a null or empty list nothing is shown and currentIndex stays 0, which makes checkAnswer
    // return at once.
    if (wrongQuestions != null && wrongQuestions.size() > 0)
    {
      // 重置选项颜色
      resetOptionStyles();
      // 展示题目内容和解析
      currentQuestion = wrongQuestions.get(currentIndex);
      // The clue is highlighted inside the passage, and the enlarge listener is rebound for each
      // question so the essay screen receives the current clue.
      String qname = studyPlan.get("qnameTxt") + "";
      String clueTxt = currentQuestion.get("clueTxt") + "";
      CharSequence filterTxt = TextUtil.highlight(qname, clueTxt);
      qnameText.setText(filterTxt);
      enlargeIcon.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          Intent enlargeIntent =
              new Intent(StudyReadPracticeRedo.this, StudyReadPracticeEssay.class);
          enlargeIntent.putExtra("studyPlan", (Serializable) studyPlan);
          enlargeIntent.putExtra("clueTxt", clueTxt);
          startActivity(enlargeIntent);
        }
      });
      // Position progress, e.g. the first of 3 questions gives (0 + 1) * 100 / 3 = 33.
      progressBar.setProgress(((currentIndex + 1) * 100) / wrongQuestions.size());
      submitButton.setText("提交");
      // Each new question restores the check step, replacing the advance or explain listener that
      // checkAnswer left on the button.
      submitButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          checkAnswer();
        }
      });
      questionCodeNum.setText(currentQuestion.get("code") + "、");
      questionText.setText(currentQuestion.get("sname") + "");
      // 显示A选项
      String option1Text = currentQuestion.get("option1") == null ? "" : currentQuestion.get("option1") + "";
      // A missing or null option becomes an empty text. Only options that are not blank get a
      // card and a listener. The others are hidden.
      if (!TextUtils2.isBlank(option1Text))
      {
        option1Card.setVisibility(View.VISIBLE);
        option1Name.setText(option1Text);
        // Cards that were disabled during an explanation are enabled again here.
        option1Card.setEnabled(true);
        option1Card.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            // currentIndex has already been incremented when this runs, so currentIndex - 1 is the
            // question on screen.
            showOptionResult(currentIndex - 1, 1, option1Result, option1Code, option1Name, option1Card);
          }
        });
      }
      else
      {
        option1Card.setVisibility(View.GONE);
      }
      // 显示B选项
      String option2Text = currentQuestion.get("option2") == null ? "" : currentQuestion.get("option2") + "";
      if (!TextUtils2.isBlank(option2Text))
      {
        option2Card.setVisibility(View.VISIBLE);
        option2Name.setText(option2Text);
        option2Card.setEnabled(true);
        option2Card.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            showOptionResult(currentIndex - 1, 2, option2Result, option2Code, option2Name, option2Card);
          }
        });
      }
      else
      {
        option2Card.setVisibility(View.GONE);
      }
      // 显示C选项
      String option3Text = currentQuestion.get("option3") == null ? "" : currentQuestion.get("option3") + "";
      if (!TextUtils2.isBlank(option3Text))
      {
        option3Card.setVisibility(View.VISIBLE);
        option3Name.setText(option3Text);
        option3Card.setEnabled(true);
        option3Card.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            showOptionResult(currentIndex - 1, 3, option3Result, option3Code, option3Name, option3Card);
          }
        });
      }
      else
      {
        option3Card.setVisibility(View.GONE);
      }
      // 显示D选项
      String option4Text = currentQuestion.get("option4") == null ? "" : currentQuestion.get("option4") + "";
      if (!TextUtils2.isBlank(option4Text))
      {
        option4Card.setVisibility(View.VISIBLE);
        option4Name.setText(option4Text);
        option4Card.setEnabled(true);
        option4Card.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            showOptionResult(currentIndex - 1, 4, option4Result, option4Code, option4Name, option4Card);
          }
        });
      }
      else
      {
        option4Card.setVisibility(View.GONE);
      }
      // The analysis and the result card stay hidden until checkAnswer reveals them for this
      // question.
      analysisLayout.setVisibility(View.GONE);
      clueText.setText("" + currentQuestion.get("clueTxt"));
      clueTransText.setText("" + currentQuestion.get("clueTrans"));
      analysisText.setText("" + currentQuestion.get("analysis"));
      answerResultCard.setVisibility(View.GONE);
      // Advancing here rather than in checkAnswer is why every later lookup uses currentIndex - 1.
      currentIndex++;
    }
  }

  /**
   * 检查当前题目的答案并显示结果
   */
  private void checkAnswer()
  {
    // 0 means no question has been shown yet, so there is no record to check.
    if (currentIndex == 0)
    {
      return;
    }
    Map<String,Object> answerRecord = answerRecords.get(currentIndex - 1);
    Map<String,Object> questionInfo = wrongQuestions.get(currentIndex - 1);
    // op holds an Integer that stays 0 until an option is tapped; rightOption is a Double, e.g.
    // 3.0, compared as 3.
    int op = (int) answerRecord.get("op");
    if (op == 0)
    {
      ToastUtils.showShortToast(this, "请先进行答题！");
    }
    else
    {
      // 当答对了
      if (op == (int) ((Double) questionInfo.get("rightOption")).doubleValue())
      {
        // currentIndex below the size means more questions follow; equal means the question just
        // checked was the last.
        if (currentIndex < wrongQuestions.size())
        {
          submitButton.setText("下一题");
        }
        else
        {
          submitButton.setText("完成");
        }
        // After a right answer the button becomes one advance step: its next tap shows the next
        // question or submits the duration.
        submitButton.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            answerResultCard.setVisibility(View.GONE);
            if (currentIndex < wrongQuestions.size())
            {
              // 展示新的题目
              showQuestion();
            }
            else
            {
              // 阅读精炼完成
              submitDuration();
            }
          }
        });
        answerResultCard.setVisibility(View.VISIBLE);
        answerResultIcon.setTextColor(getResources().getColor(R.color.green));
        answerResultIcon.setText(R.string.right_bg);
        answerMsgText.setText("恭喜您，答对了！");
      }
      else
      {
        // 当答错了，显示当前题目的解析
        submitButton.setText("试题精讲");
        // After a wrong answer the button needs two more taps. The first disables the options and
        // opens the analysis, and the second advances as on the right-answer path.
        submitButton.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            // Disabled cards no longer react to taps, so the recorded choice cannot change while
            // the analysis is shown.
            option1Card.setEnabled(false);
            option2Card.setEnabled(false);
            option3Card.setEnabled(false);
            option4Card.setEnabled(false);
            analysisLayout.setVisibility(View.VISIBLE);
            answerResultCard.setVisibility(View.GONE);
            if (currentIndex < wrongQuestions.size())
            {
              // 展示下一题
              submitButton.setText("下一题");
            }
            else
            {
              // 阅读精炼完成
              submitButton.setText("完成");
            }
            submitButton.setOnClickListener(new View.OnClickListener()
            {
              @Override
              public void onClick(View v)
              {
                if (currentIndex < wrongQuestions.size())
                {
                  // 展示新的题目
                  showQuestion();
                }
                else
                {
                  // 阅读精炼完成
                  submitDuration();
                }
              }
            });
          }
        });
        answerResultCard.setVisibility(View.VISIBLE);
        answerResultIcon.setTextColor(getResources().getColor(R.color.red));
        answerResultIcon.setText(R.string.wrong_bg);
        answerMsgText.setText("真遗憾，答错了！");
      }
    }
  }

  private void initView()
  {
    loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
    // The retry listener is empty; this screen's data comes from the Intent, not from a load
    // through this layout.
    loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener()
    {
      @Override
      public void onRetry(View v, int status)
      {}
    });
    progressBar = (ProgressBar) findViewById(R.id.studyProgress);
    countDownText = (TextView) findViewById(R.id.countDown);
    qnameText = (TextView) findViewById(R.id.qnameTxt);
    enlargeIcon = (AliFontIconView) findViewById(R.id.toEnlarge);
    questionCodeNum = (TextView) findViewById(R.id.questionCodenNum);
    questionText = (TextView) findViewById(R.id.question);
    option1Card = (CardView) findViewById(R.id.question01);
    option1Name = (TextView) findViewById(R.id.question01Name);
    option1Code = (TextView) findViewById(R.id.question01Code);
    option1Result = (AliFontIconView) findViewById(R.id.question01Result);
    option2Card = (CardView) findViewById(R.id.question02);
    option2Name = (TextView) findViewById(R.id.question02Name);
    option2Code = (TextView) findViewById(R.id.question02Code);
    option2Result = (AliFontIconView) findViewById(R.id.question02Result);
    option3Card = (CardView) findViewById(R.id.question03);
    option3Name = (TextView) findViewById(R.id.question03Name);
    option3Code = (TextView) findViewById(R.id.question03Code);
    option3Result = (AliFontIconView) findViewById(R.id.question03Result);
    option4Card = (CardView) findViewById(R.id.question04);
    option4Name = (TextView) findViewById(R.id.question04Name);
    option4Code = (TextView) findViewById(R.id.question04Code);
    option4Result = (AliFontIconView) findViewById(R.id.question04Result);
    analysisLayout = (LinearLayout) findViewById(R.id.analysisLay);
    clueText = (TextView) findViewById(R.id.clueTxt);
    clueTransText = (TextView) findViewById(R.id.clueTrans);
    analysisText = (TextView) findViewById(R.id.analysis);
    submitButton = (Button) findViewById(R.id.subOk);
    answerResultCard = (CardView) findViewById(R.id.answerResultCardView);
    answerResultIcon = (AliFontIconView) findViewById(R.id.answerResult);
    answerMsgText = (TextView) findViewById(R.id.answerMsg);
  }

  // 开启倒计时
  Handler timerHandler = new Handler();
  /**
   * Counts up once per second. When elapsedSeconds reaches countDownLimit it stops rescheduling,
   * so the display stops at 600 seconds while submitDuration still sends that value.
   */
  Runnable timerTask = new Runnable()
  {
    @Override
    public void run()
    {
      elapsedSeconds = elapsedSeconds + 1;
      if (elapsedSeconds >= countDownLimit)
      {
        timerHandler.removeCallbacks(timerTask);
      }
      else
      {
        timerHandler.postDelayed(timerTask, 1000);
      }
      // The text is updated on the final tick too, after the decision whether to reschedule.
      countDownText.setText("" + DateUtils.formatDuration(elapsedSeconds));
    }
  };

  @Override
  protected void onDestroy()
  {
    // Removing the pending tick keeps the handler from running the task against views of a
    // destroyed activity.
    timerHandler.removeCallbacks(timerTask);
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Back is consumed and sent to the exit dialog; returning true keeps the activity from closing
    // at once.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      // 退出确认
      confirmExit();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
