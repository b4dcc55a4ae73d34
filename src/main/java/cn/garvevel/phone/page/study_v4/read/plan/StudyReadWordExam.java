/*
 * Runs a timed vocabulary quiz in which each word is shown with up to four translation cards and
 * the learner taps the matching one. onCreate reads the plan identifiers from the intent and wires
 * the toolbar and views, then loadExamData fetches the question list. startExam starts a
 * whole-exam countdown, builds an answers list that runs parallel to the questions, and shows the
 * first question. Each tap goes through showAnswerFeedback, which colours the cards and calls
 * recordAnswer; the next button or the 90-second per-question timer then calls saveAnswerAndNext,
 * which uploads a chosen option and shows the next question. On the last question, or when the
 * exam timer runs out, finishOrConfirm either offers to quit or submits the scored report through
 * submitExam.
 */
package cn.garvevel.phone.page.study_v4.read.plan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import session.UserSession;

import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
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

public class StudyReadWordExam extends BaseActivity {
    private LoadDataLayout loadDataLayout;
    private ProgressBar progressBar;
    private TextView questionNumView, questionView, countDownQuestionView;
    private ImageView listenImage;
    private CardView question01Card, question02Card,question03Card,question04Card;
    private TextView question01Name, question02Name,question03Name,question04Name, question01Code,question02Code,question03Code,question04Code, countDownView, nextMsgView;
    private AliFontIconView question01Result, question02Result,question03Result,question04Result;
    private LinearLayout nextLayout;
    private ImageButton toBackButton, lookCardButton;
    /**
     * Question maps as returned by the server. Each must carry a numeric "id", "wname", "enAudio0"
     * and a "translateList" of at least four entries with "translation" and "wordId"; recordAnswer
     * later adds "selectWordId" to it.
     */
    private List<Map<String, Object>> questions= new ArrayList<Map<String, Object>>();
    /**
     * Runs parallel to questions by index. Each entry holds the question "id" and, once the
     * question is answered or times out, "res" (0 missed, 1 right, 2 wrong), plus "trans" for a
     * wrong choice. A null "res" marks the question as still open.
     */
    private List<Map<String, Object>> answers= new ArrayList<Map<String, Object>>();
    private Map<String, Object> currentQuestion = new HashMap<>();
    /**
     * Index of the next question to show. showQuestion increments it after drawing, so while a
     * question is on screen it sits one ahead and every handler uses currentIndex - 1 for the
     * displayed question. For example, after the first showQuestion it is 1 and the displayed
     * question is index 0.
     */
    private int currentIndex=0;
    /**
     * Remaining whole-exam seconds, set by startExam and decremented by examTimerTask; submitExam
     * derives the time used from it.
     */
    private int examTimeLeft=0;
    /**
     * Passed in through the intent. saveAnswerAndNext and submitExam read its numeric
     * "readSelectId", and submitExam also reads "bookmark".
     */
    private Map<String,Object> studyPlan;
    public String planId,lessonId,studyCourseId, bookName;

    // 初始化页面内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_read_word_exam_v4);
        loadIntentExtras();
        setupBarsAndButtons();
        initView();
        loadExamData();
    }

    /**
     * studyCourseId must be a numeric string, because the exit and submit paths parse it with
     * Double.parseDouble.
     */
    private void loadIntentExtras() {// 获取传入的值
        Intent intent = getIntent();
        planId = intent.getStringExtra("planId");
        lessonId = intent.getStringExtra("lessonId");
        studyCourseId = intent.getStringExtra("studyCourseId");
        bookName = intent.getStringExtra("bookName");
        studyPlan= (Map<String,Object>) intent.getSerializableExtra("studyPlan");
    }

    private void setupBarsAndButtons() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        toBackButton = findViewById(R.id.toBack);
        // The top-left back button and the hardware back key both lead to the same confirmation
        // dialog.
        toBackButton.setOnClickListener(new View.OnClickListener() {// 退出
            @Override
            public void onClick(View view) {
                confirmExit();
            }
        });

        lookCardButton=findViewById(R.id.toLookCard);
        // The answer-card dialog receives the live questions list and currentIndex. Selecting an
        // entry only dismisses it; it does not jump to that question.
        lookCardButton.setOnClickListener(new View.OnClickListener() {// 查看答题卡
            @Override
            public void onClick(View view) {
                // 开启答题卡弹层
                LookCardDialog lookCardDialog=new LookCardDialog(StudyReadWordExam.this,questions,currentIndex, 3);
                lookCardDialog.toggle(getWindow().getDecorView());
                lookCardDialog.setOnSelectedListener(new LookCardDialog.ExamCardListener() {
                    @Override
                    public void onSelected(Map<String, Object> date) {
                        lookCardDialog.dismiss();
                    }
                });
            }
        });
        // 设置状态栏
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key (returning true) keeps the activity from closing without the
        // confirmation dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks before leaving. Only the positive button finishes the activity; the negative button has
     * no listener and simply closes the dialog while the timers keep running.
     */
    private void confirmExit() {
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle("提示：");
        builder.setMessage("您还未完成本课的词汇检测，系统将不会记录其学习进度，请继续学习！");
        builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.setNegativeButton("继续学习", null);
        builder.show();
    }

    private void initView() {
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        // Retry re-runs the same question request that first loaded the page.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadExamData();
            }
        });
        progressBar=findViewById(R.id.studyProgress);
        questionNumView=findViewById(R.id.questionCodenNum);
        questionView=findViewById(R.id.question);
        listenImage=findViewById(R.id.questionListen);
        question01Card=findViewById(R.id.question01);
        question01Name=findViewById(R.id.question01Name);
        question01Code=findViewById(R.id.question01Code);
        question01Result=findViewById(R.id.question01Result);
        question02Card=findViewById(R.id.question02);
        question02Name=findViewById(R.id.question02Name);
        question02Code=findViewById(R.id.question02Code);
        question02Result=findViewById(R.id.question02Result);
        question03Card=findViewById(R.id.question03);
        question03Name=findViewById(R.id.question03Name);
        question03Code=findViewById(R.id.question03Code);
        question03Result=findViewById(R.id.question03Result);
        question04Card=findViewById(R.id.question04);
        question04Name=findViewById(R.id.question04Name);
        question04Code=findViewById(R.id.question04Code);
        question04Result=findViewById(R.id.question04Result);

        // countDown shows the whole-exam time and countDownQuestion shows the per-question seconds
        // in parentheses.
        countDownView=findViewById(R.id.countDown);
        nextLayout=findViewById(R.id.toNext);
        nextMsgView=findViewById(R.id.toNextMsg);
        countDownQuestionView=findViewById(R.id.countDownQuestion);
    }

    /**
     * Called by the final question's submit button, by the exam timer running out, and by the
     * question timer expiring on the last question. It submits only when every answers entry has a
     * "res"; otherwise it offers to quit without saving. For example, if the exam time ends while
     * the displayed question is untouched, that entry is still null and the quit dialog appears.
     */
    private void finishOrConfirm() {
        int unanswered=countUnanswered();
        if(unanswered>0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示：");
            builder.setMessage("您还未完成词汇检测，系统将不会记录其测试进度，请继续测试！");
            builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            builder.setNegativeButton("继续学习", null);
            builder.show();
        }else{
            this.submitExam();
        }
    }

    // 课程初始化
    private void loadExamData() {
        // 显示加载状态
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // 设置请求配置
        Request request = (PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyReadWord/exam")).tag(this);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        //必要参数
        int readDifficulty= UserSession.getInstance().getReadDifficulty();
        request.params("planId",planId);
        request.params("difficulty",readDifficulty);
        // 执行请求
        request.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(StudyReadWordExam.this) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> resp = response.body();
                Logger.d(resp);
                String code=resp.getCode();
                // Code "0" with a non-empty list starts the exam; an empty or null list shows the
                // empty state instead.
                if("0".equals(code)){// 课程信息查询成功
                    List<Map<String, Object>> data = resp.getData();
                    if (data != null && data.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        questions=data;
                        startExam();
                    } else {
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                        ToastUtils.showShortToast(context, "暂无学习任务!");
                    }
                }else if("-1".equals(code)){
                    ToastUtils.showShortToast(context, resp.getMsg());
                    Map loadData=new HashMap();
                    loadData.put("studyCourseId",Double.parseDouble(studyCourseId));
                    loadData.put("bookName",bookName);
                    loadData.put("planId",planId);
                    EventBusUtil.post(new EventBusEvent<Map<String,Object>>(56,loadData));
                    finish();
                }else{//查询课程信息失败
                    ToastUtils.showShortToast(context, resp.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    /**
     * Starts the quiz once the questions are loaded, allowing one minute per question; for
     * example, 12 questions give examTimeLeft 720, with the first tick one second later.
     * removeCallbacks runs first so a second start cannot leave two countdowns running.
     */
    private void startExam() {
        int questionNum = questions.size();
        questionNumView.setText((currentIndex + 1) + "/" + questions.size());
        examTimerHandler.removeCallbacks(examTimerTask);
        examTimeLeft = questionNum * 60;//每题限时1分钟
        examTimerHandler.postDelayed(examTimerTask,1000);
        // 初始化下一题
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickGuard.isFastClick())return;
                if(answers.get(currentIndex - 1).get("res")!=null){
                    saveAnswerAndNext();
                }
            }
        });
        // showQuestion runs before the answers list is filled. This works because it only installs
        // listeners, which read answers later when the user taps.
        showQuestion();
        // 新建答案容器
        for (int i=0;i<questions.size();i++) {
            Map answer=new HashMap<>();
            answer.put("id",(int)(double)questions.get(i).get("id"));
            answers.add(answer);
        }
    }

    // 倒计时
    Handler examTimerHandler= new Handler();
    /**
     * Ticks once a second. While the remaining time is still zero or more, it reschedules itself
     * and shows the time; the tick that takes it below zero shows 00:00:00 and calls
     * finishOrConfirm. For example, starting from 2, the ticks show 1 and then 0, and the third
     * tick ends the exam.
     */
    Runnable examTimerTask = new Runnable() {
        @Override
        public void run() {
            examTimeLeft--;
            if (examTimeLeft >= 0) {
                examTimerHandler.postDelayed(examTimerTask,1000);
                countDownView.setText( DateUtils.formatDuration(examTimeLeft)+"");
            }else{
                // No further tick is scheduled on this branch, so this timer calls finishOrConfirm
                // once.
                examTimerHandler.removeCallbacks(examTimerTask);
                countDownView.setText("00:00:00");
                finishOrConfirm();
            }
        }
    };

    /**
     * Seconds allowed per question. saveAnswerAndNext also uses this value to compute the time
     * spent on a question.
     */
    private int questionTimeLimit=90;//每道题限定时常
    private int questionTimeLeft =questionTimeLimit;
    //设置倒计时
    Handler questionTimerHandler= new Handler();
    /**
     * Per-question countdown, restarted by showQuestion. When it drops below zero, an unanswered
     * question is recorded as missed (option 0). It then moves on through saveAnswerAndNext, or
     * calls finishOrConfirm if the displayed question was the last one.
     */
    Runnable questionTimerTask = new Runnable() {
        @Override
        public void run() {
            questionTimeLeft--;
            if (questionTimeLeft >= 0) {
                questionTimerHandler.postDelayed(questionTimerTask,1000);
                countDownQuestionView.setText( "("+questionTimeLeft+")");
            }else{
                questionTimerHandler.removeCallbacks(questionTimerTask);
                //记为未做
                if(answers.get(currentIndex-1).get("res")==null){
                    recordAnswer(currentIndex-1,0);
                }
                // currentIndex equals questions.size() only while the last question is displayed,
                // so this guard keeps showQuestion from reading past the end of the list.
                if(currentIndex<questions.size()){
                    //下一题
                    saveAnswerAndNext();
                }else{
                    finishOrConfirm();
                }
            }
        }
    };

    /**
     * Draws questions.get(currentIndex) and then advances currentIndex. Progress counts the
     * question being shown: the third of eight gives (2+1)*100/8 = 37 with integer division.
     */
    private void showQuestion() {
        if (questions == null || questions.size() <= 0) {
            return;
        }
        resetOptionColors();
        currentQuestion = questions.get(currentIndex);
        int percent=(currentIndex + 1)*100/questions.size();
        progressBar.setProgress(percent);
        // 重置并开始倒计时
        questionTimerHandler.removeCallbacks(questionTimerTask);
        questionTimeLeft =questionTimeLimit;
        questionTimerHandler.postDelayed(questionTimerTask,1000);
        // On the final question the label becomes submit, and the listener is replaced with one
        // that calls finishOrConfirm instead of saveAnswerAndNext. As a result, the last answer is
        // not sent to updateReadWord.
        if(currentIndex+1<questions.size()){
            nextMsgView.setText("下一题");
        }else{
            nextMsgView.setText("提交");
            nextLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FastClickGuard.isFastClick())return;
                    if(answers.get(currentIndex - 1).get("res")!=null){

                        finishOrConfirm();
                    }
                }
            });
        }
        questionNumView.setText((currentIndex + 1) + "/" + questions.size());
        questionView.setText(currentQuestion.get("wname")+"");
        listenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio(currentQuestion);
            }
        });
        // Entries 0 to 3 of translateList are read, so at least four options are required; a blank
        // translation hides that card.
        List<Map<String, Object>> translateList = (List<Map<String, Object>>) currentQuestion.get("translateList");
        //第一个选项内容
        String opt1= translateList.get(0).get("translation")+"";
        if(!TextUtils2.isBlank(opt1)){
            question01Card.setVisibility(View.VISIBLE);
            question01Name.setText(opt1);
            question01Card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These listeners run after currentIndex has been incremented at the end of
                    // this method, so currentIndex - 1 is the question on screen.
                    showAnswerFeedback(currentIndex - 1,1,question01Result, question01Code, question01Name, question01Card);
                }
            });
        }else{
            question01Card.setVisibility(View.GONE);
        }
        //第二个选项内容
        String opt2= translateList.get(1).get("translation")+"";
        if(!TextUtils2.isBlank(opt2)){
            question02Card.setVisibility(View.VISIBLE);
            question02Name.setText(opt2);
            question02Card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAnswerFeedback(currentIndex - 1,2,question02Result, question02Code, question02Name, question02Card);
                }
            });
        }else{
            question02Card.setVisibility(View.GONE);
        }
        //第三个选项内容
        String opt3= translateList.get(2).get("translation")+"";
        if(!TextUtils2.isBlank(opt3)){
            question03Card.setVisibility(View.VISIBLE);
            question03Name.setText(opt3);
            question03Card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAnswerFeedback(currentIndex - 1,3,question03Result, question03Code, question03Name, question03Card);
                }
            });
        }else{
            question03Card.setVisibility(View.GONE);
        }
        //第四个选项内容
        String opt4= translateList.get(3).get("translation")+"";
        if(!TextUtils2.isBlank(opt4)){
            question04Card.setVisibility(View.VISIBLE);
            question04Name.setText(opt4);
            question04Card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAnswerFeedback(currentIndex - 1,4,question04Result, question04Code, question04Name, question04Card);
                }
            });
        }else{
            question04Card.setVisibility(View.GONE);
        }

        currentIndex += 1;
    }

    /**
     * Builds the playMP3 download URL from the user id and the URL-encoded "enAudio0" path, starts
     * playback, and switches the icon to the animated drawable. The player listener restores the
     * static icon when playback stops or fails.
     */
    private void playAudio(Map<String, Object> word) {
        if(word!=null){
            String mp3Url=ApiEndpoints.buildApiUrl("download/playMP3");
            mp3Url+="?userId="+HttpConfig.userId+"&filePath="+Uri.encode(String.valueOf(word.get("enAudio0")));
            AudioPlayer.getInstance().play(mp3Url);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    //播放失败提示
                    ToastUtils.showShortToast(StudyReadWordExam.this,"音频文件播放失败!");
                    listenImage.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    listenImage.setImageResource(R.mipmap.playbtn_02);
                }

            });
            listenImage.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable drawable= (AnimationDrawable) listenImage.getDrawable();
            drawable.start();
        }
    }

    /**
     * Returns all four cards to the neutral look with their result icons hidden. It runs before
     * each question and before an answer is marked, so at most the tapped card and the correct
     * card end up highlighted.
     */
    private void resetOptionColors(){
        question01Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        question01Code.setTextColor(getResources().getColor(R.color.text_black));
        question01Name.setTextColor(getResources().getColor(R.color.text_black));
        question01Result.setTextColor(getResources().getColor(R.color.white));
        question01Result.setVisibility(View.GONE);

        question02Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        question02Code.setTextColor(getResources().getColor(R.color.text_black));
        question02Name.setTextColor(getResources().getColor(R.color.text_black));
        question02Result.setTextColor(getResources().getColor(R.color.white));
        question02Result.setVisibility(View.GONE);

        question03Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        question03Code.setTextColor(getResources().getColor(R.color.text_black));
        question03Name.setTextColor(getResources().getColor(R.color.text_black));
        question03Result.setTextColor(getResources().getColor(R.color.white));
        question03Result.setVisibility(View.GONE);

        question04Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        question04Code.setTextColor(getResources().getColor(R.color.text_black));
        question04Name.setTextColor(getResources().getColor(R.color.text_black));
        question04Result.setTextColor(getResources().getColor(R.color.white));
        question04Result.setVisibility(View.GONE);
    }
    // 显示答案
    private void showAnswerFeedback(int index,int op,
                                    AliFontIconView questionResult, TextView questionCode, TextView questionName, CardView questionCard) {
        // Grades option op (1 to 4) of question index. Only the first tap counts, because a
        // question that already has a "res" returns here. A wrong choice turns the tapped card red
        // and searches translateList for the entry whose wordId equals the question id, then turns
        // that card green; if none matches, ansNum stays 0 and no card is marked correct. A right
        // choice turns the tapped card green, and either way recordAnswer stores the result.
        if (answers.get(index).get("res") != null) {
            return;
        }
        resetOptionColors();
        Map<String,Object> question = questions.get(index);
        List<Map<String,Object>> translateList= (List<Map<String,Object>>) question.get("translateList");
        // An option is correct when its wordId equals the question's own id. Both values arrive as
        // Double and are narrowed to int before comparing.
        int option=(int)(double)translateList.get(op-1).get("wordId");
        int answer=(int)(double)question.get("id");
        if(answer!=option){
            //错误
            questionCard.setCardBackgroundColor(getResources().getColor(R.color.red));
            questionCode.setTextColor(getResources().getColor(R.color.white));
            questionName.setTextColor(getResources().getColor(R.color.white));
            questionResult.setVisibility(View.VISIBLE);
            questionResult.setText(R.string.wrong_bg);
            //寻找正确选项
            int ansNum=0;
            for(int i=0;i<translateList.size();i++){
                int word=(int)(double)translateList.get(i).get("wordId");
                if(answer==word){
                    ansNum=i+1;
                    break;
                }
            }
            switch (ansNum){
                case 1:
                    question01Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                    question01Code.setTextColor(getResources().getColor(R.color.white));
                    question01Name.setTextColor(getResources().getColor(R.color.white));
                    question01Result.setVisibility(View.VISIBLE);
                    question01Result.setText(R.string.right_bg);
                    break;
                case 2:
                    question02Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                    question02Code.setTextColor(getResources().getColor(R.color.white));
                    question02Name.setTextColor(getResources().getColor(R.color.white));
                    question02Result.setVisibility(View.VISIBLE);
                    question02Result.setText(R.string.right_bg);
                    break;
                case 3:
                    question03Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                    question03Code.setTextColor(getResources().getColor(R.color.white));
                    question03Name.setTextColor(getResources().getColor(R.color.white));
                    question03Result.setVisibility(View.VISIBLE);
                    question03Result.setText(R.string.right_bg);
                    break;
                case 4:
                    question04Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                    question04Code.setTextColor(getResources().getColor(R.color.white));
                    question04Name.setTextColor(getResources().getColor(R.color.white));
                    question04Result.setVisibility(View.VISIBLE);
                    question04Result.setText(R.string.right_bg);
                    break;
            }
        }else{// 答对
            questionCard.setCardBackgroundColor(getResources().getColor(R.color.green));
            questionCode.setTextColor(getResources().getColor(R.color.white));
            questionName.setTextColor(getResources().getColor(R.color.white));
            questionResult.setVisibility(View.VISIBLE);
            questionResult.setText(R.string.right_bg);
        }
        recordAnswer(index,op);
    }

    // 记录回答、评分
    private void recordAnswer(int index, Integer option) {
        // Writes the outcome into both lists. answers gets res 0 for a null or 0 option (missed),
        // 1 for a match, and 2 for a mismatch, with trans holding the chosen translation. The
        // question gets selectWordId, which is 0 when missed; saveAnswerAndNext reads it to decide
        // whether to upload.
        Map<String, Object> question = questions.get(index);
        Map<String, Object> answer = answers.get(index);
        if(option==null || option==0){
            answer.put("res", 0);
            answer.remove("trans");
            question.put("selectWordId",0);
        }else{
            List<Map<String, Object>> translateList= (List<Map<String, Object>>) question.get("translateList");
            Map<String, Object> selected=translateList.get(option-1);
            int optionId=(int)(double)selected.get("wordId");
            int wordId = (int)(double)question.get("id");
            question.put("selectWordId",optionId);
            if (wordId==optionId) {
                answer.put("res", 1);
                answer.remove("trans");
            } else {
                answer.put("res", 2);
                answer.put("trans", selected.get("translation")+"");
            }
            Logger.d(answers);
        }
    }
    //保存答案，进入下一题
    public void saveAnswerAndNext() {
        questionTimerHandler.removeCallbacks(questionTimerTask); // 停止单题计时，避免重复进入下一题
        // Expects recordAnswer to have run for the displayed question, because selectWordId is
        // unboxed to int. Duration is the time spent on this question; for example, answering with
        // 72 seconds left gives 90 - 72 = 18. A missed question (option 0) is not uploaded and
        // goes straight to the next question.
        String readSelectId = (int)(double)studyPlan.get("readSelectId")+"";
        String wordId =(int)(double)questions.get(currentIndex-1).get("id")+"";
        int duration=questionTimeLimit- questionTimeLeft;
        int option=(int)questions.get(currentIndex-1).get("selectWordId");
        if(option==0){
            showQuestion();
            return;
        }
        PostRequest request= (PostRequest) ((PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyReadWord/updateReadWord")).tag(this))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.params("readSelectId",readSelectId);
        request.params("wordId",wordId);
        request.params("studyType",1);
        request.params("duration",duration);
        request.params("option",option);
        // The next question is shown on both success and error, so a failed upload does not block
        // the quiz; the response body is not examined.
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(StudyReadWordExam.this) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                showQuestion();
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                showQuestion();
            }
        });
    }
    //提交答题试卷
    private void submitExam() {
        // Sends the full report: answers serialised to JSON, the score and tally from
        // computeScore, and the time used. The time used is the allowed total minus examTimeLeft;
        // for example, 10 questions with 420 seconds left give 600 - 420 = 180.
        String readSelectId = (int)(double)studyPlan.get("readSelectId")+"";
        String reportTitle=studyPlan.get("bookmark")+"";
        String studentId=UserSession.getInstance().getId()+"";
        int examSum=questions.size();//试卷总数量
        Map<String,String> score=computeScore();
        String scoreDec=score.get("score");
        String scoreDetail=score.get("scoreDetail");
        int examDuration=questions.size()*60;//允许每题1分钟，计算总时长
        int actualDuration=examDuration-examTimeLeft;//实际用时
        String reportContent= JsonUtil.toJson(answers);
        Logger.d(reportContent);
        // 设置请求配置
        Request request = (PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyReadWord/saveWordExam")).tag(this);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.params("readSelectId",readSelectId);
        request.params("studentId",studentId);
        request.params("studyCourseId",studyCourseId);
        request.params("lessonId",lessonId);
        request.params("studyPlanId",planId);
        request.params("studyType",1);
        request.params("examSum",examSum);
        request.params("score",scoreDec);
        request.params("scoreDetail",scoreDetail);
        request.params("examDuration",examDuration);
        request.params("actualDuration",actualDuration);
        request.params("reportTitle",reportTitle);
        request.params("reportContent",reportContent);
        // 执行请求
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(StudyReadWordExam.this) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                String code=resp.getCode();
                // Codes "0" and "200" both post event 56 with the course id, book name and plan
                // id, then close the screen. Any other code only shows the server message and the
                // screen stays open.
                if("0".equals(code)){// 提交成功
                    Map loadData=new HashMap();
                    loadData.put("studyCourseId",Double.parseDouble(studyCourseId));
                    loadData.put("bookName",bookName);
                    loadData.put("planId",planId);
                    EventBusUtil.post(new EventBusEvent<Map<String,Object>>(56,loadData));
                    finish();
                }else  if("200".equals(code)){
                    Map loadData=new HashMap();
                    loadData.put("studyCourseId",Double.parseDouble(studyCourseId));
                    loadData.put("bookName",bookName);
                    loadData.put("planId",planId);
                    EventBusUtil.post(new EventBusEvent<Map<String,Object>>(56,loadData));
                    finish();
                }else{
                    ToastUtils.showShortToast(context,resp.getMsg());
                }
            }
        });
    }

    /*
    课程总得分 = (正确数/总题数)*100
     */
    private Map<String, String> computeScore() {
        // Tallies the res values, so every entry must already have res set; finishOrConfirm checks
        // this before submitExam runs.
        int right=0,wrong=0,missed=0;
        for (int i=0;i<answers.size();i++){
            int result=(int)answers.get(i).get("res");
            if(result==0){
                missed+=1;
            }else if(result==1){
                right+=1;
            }else if(result==2){
                wrong+=1;
            }
        }
        // The percentage is computed with integers before becoming a double; for example, 7 right
        // out of 9 gives 700/9 = 77, sent as "77.0".
        double scoreDec=right*100/questions.size();
        Map out=new HashMap();
        out.put("score",""+scoreDec);
        out.put("scoreDetail","正确："+right+" 错误："+wrong+" 未做："+missed);
        return out;
    }

    /**
     * Counts the questions whose res is still null. recordAnswer is the only method that sets res.
     */
    private int countUnanswered() {
        int count=0;
        for (int i=0;i<answers.size();i++){
            if(answers.get(i).get("res")==null){
                count+=1;
            }
        }
        return count;
    }

    @Override
    protected void onDestroy() {
        // Removing pending ticks stops either timer from calling finishOrConfirm or
        // saveAnswerAndNext after the screen is gone; any playing audio is stopped too.
        examTimerHandler.removeCallbacks(examTimerTask);
        questionTimerHandler.removeCallbacks(questionTimerTask);
        AudioPlayer.getInstance().stop();
        super.onDestroy();
    }
}
