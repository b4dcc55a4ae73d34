/*
 * Runs a four-option quiz screen for one study plan and reports the results. onCreate reads the
 * plan ids from the intent, binds the views and calls loadQuestion, which fetches the first
 * question together with a report snapshot. showFirstQuestion and showNextQuestion then render
 * each question and attach the option and next-button listeners. Each "next" tap scores the chosen
 * option into answerResults and completedQuestions and requests the following question by index;
 * on the last question the button calls saveReport instead. saveReport merges the local counts
 * into the snapshot totals, posts them, and may open the report page. A one-second Handler timer
 * measures time per question, and that time is folded into studyDurationSeconds whenever a
 * question is shown or the report is saved.
 */
package cn.garvevel.phone.page.study_v4.word.plan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import com.jaeger.library.StatusBarUtil;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.student_v4.StudentStudySetActivity;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单词看词选义页面
 */
public class StudyWordTransEn extends BaseActivity {
    private ImageView moreButton;
    private ImageButton backButton;
    private LoadDataLayout loadDataLayout; //页面整体
    private ProgressBar progressBar;
    private TextView studyTimeText;

    /**
     * Shows the question as its one-based number followed by the server's "qname" text.
     */
    private TextView questionText;

    /**
     * Each of the four option groups works the same way: the Button takes the tap, the RadioButton
     * shows the choice, the layout background is reset by clearOptionSelection, and the Name view
     * shows the option text from the question map.
     */
    private LinearLayout option1Layout;
    private Button option1Button;
    private RadioButton option1Select;
    private TextView option1Code;
    private TextView option1Name;

    private LinearLayout option2Layout;
    private Button option2Button;
    private RadioButton option2Select;
    private TextView option2Code;
    private TextView option2Name;

    private LinearLayout option3Layout;
    private Button option3Button;
    private RadioButton option3Select;
    private TextView option3Code;
    private TextView option3Name;

    private LinearLayout option4Layout;
    private Button option4Button;
    private RadioButton option4Select;
    private TextView option4Code;
    private TextView option4Name;

    private Button nextButton; //下一题，提交


    private String planId; //学习计划Id

    private String lessonId; //课程Id

    private String studyCourseId; //学习课程ID

    /**
     * Read from the "studyMode" extra, defaulting to 0, and sent to the server as reportType when
     * the report is saved.
     */
    private int studyMode = 0;

    /**
     * The current question as returned by the server. Option taps write "op" (1 to 4) into this
     * same map, so a non-null "op" means an answer has been chosen. The map object itself is later
     * stored in completedQuestions.
     */
    private Map<String,Object> questionInfo = new HashMap<>(); //题目信息。

    /**
     * Assigned only in showFirstQuestion. showNextQuestion and saveReport read it, so the first
     * load must succeed before either of them runs.
     */
    private Map<String,Object> studyReport; //报告信息。


    /**
     * Holds the server's zero-based "currentNum" while a question is rendered, then is
     * incremented. The incremented value is what the next tap sends. Example: currentNum 0 shows
     * "1、", currentIndex becomes 1, and the request sends currentNum "1".
     */
    private int currentIndex = 0; //当前第几个问题

    /**
     * Taken from the report's "totalTask". It decides whether the button shows "next" or "submit",
     * and it is the divisor for the progress bar.
     */
    private int totalTaskCount = 0; //总任务数

    /**
     * Seconds of study so far. It starts from the server's stored duration, and the elapsed
     * timerSeconds is added each time a new question is shown.
     */
    private int studyDurationSeconds = 0; //学习时长

    /**
     * Questions already scored on this screen, matched by taskId so a question is never counted
     * twice. Its size is added to completeTask and subtracted from newTask in saveReport.
     */
    private List<Map<String,Object>> completedQuestions = new ArrayList<>(); //当前页面，已经完成的问题。

    /**
     * One entry per scored question, with keys taskId, qid, op and res (1 for right, 0 for wrong).
     * It is serialized to JSON and sent as reportContent.
     */
    private List<Map<String,Object>>  answerResults = new ArrayList<>(); //最终需要保存到报告上的,完成的题目结果。

    /**
     * These counters cover only this screen. saveReport adds them to the report's earlier rightNum
     * and wrongNum.
     */
    private int rightCount = 0; //正确题目数量。

    private int wrongCount = 0; //错误题目数量。


    /**
     * Seconds spent on the current question. It is reset to 1 each time a question is rendered,
     * and the runnable increases it once per second.
     */
    private int timerSeconds = 1;

    /**
     * new Handler() binds to the looper of the thread that constructs the activity, which is the
     * main thread, so the runnable's updates to the counter happen on the UI thread.
     */
    Handler timerHandler = new Handler();

    /**
     * Each run increments the counter and reposts itself after 1000 ms while the value is at most
     * 600. The chain stops once the count reaches 601, so one question adds at most 601 seconds.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            timerSeconds++;
            if (timerSeconds <= 600) {// 结束条件，此时为600秒后结束。
                // 结束前重复，此时为一秒一次
                timerHandler.postDelayed(timerRunnable, 1000);
            } else {
                // 结束后操作，停止计时
                timerHandler.removeCallbacks(timerRunnable);
            }
        }
    };


    /**
     * Missing string extras become null and are sent as-is. This must run before loadQuestion,
     * because that request sends planId.
     */
    private void readIntent(){
        this.planId = getIntent().getStringExtra("planId");
        this.lessonId = getIntent().getStringExtra("lessonId");
        this.studyCourseId = getIntent().getStringExtra("studyCourseId");
        this.studyMode = getIntent().getIntExtra("studyMode",0);
    }

    /**
     * Makes all four backgrounds transparent and unchecks all four radios. It runs before
     * rendering and at the start of every option tap, so at most one radio is checked. It does not
     * remove "op" from questionInfo.
     */
    private void clearOptionSelection(){
        option1Layout.setBackgroundColor(Color.parseColor("#00000000"));
        option2Layout.setBackgroundColor(Color.parseColor("#00000000"));
        option3Layout.setBackgroundColor(Color.parseColor("#00000000"));
        option4Layout.setBackgroundColor(Color.parseColor("#00000000"));
        option1Select.setChecked(false);
        option2Select.setChecked(false);
        option3Select.setChecked(false);
        option4Select.setChecked(false);
    }

    /**
     * Handles the first response from loadQuestion and keeps its studyReport for the rest of the
     * screen. Numeric fields arrive boxed as Double, hence the (int)(double) casts; a missing key
     * fails with a NullPointerException on unboxing.
     */
    private void showFirstQuestion(Map<String,Object> data){
        this.questionInfo = data;
        this.studyReport = (Map<String, Object>) data.get("studyReport");
        this.currentIndex = (int) (double) data.get("currentNum");
        this.totalTaskCount = (int) (double) this.studyReport.get("totalTask");
        studyTimeText.setText("" + this.studyReport.get("studyDurationStr"));
        this.studyDurationSeconds = (int) (double) this.studyReport.get("studyDuration");

        // On the first load, timerSeconds still has its initial value of 1. Example: a stored
        // studyDuration of 120 is displayed as 121 seconds.
        this.studyDurationSeconds += timerSeconds;
        studyTimeText.setText(DateUtils.formatDuration(this.studyDurationSeconds));
        // Removing the pending callback before reposting keeps a single timer chain running.
        // Without it, a retry would start a second chain and the counter would advance twice per
        // second.
        timerHandler.removeCallbacks(timerRunnable);
        timerSeconds = 1;
        timerHandler.postDelayed(timerRunnable, 1000);

        // With a totalTask of 10, a currentNum of 8 gives 9 < 10, so the button reads "next"; a
        // currentNum of 9 gives 10, which is not less than 10, so the button reads "submit".
        if((this.currentIndex + 1) < this.totalTaskCount){
            nextButton.setText("下一题");
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // FastClickGuard.isFastClick reports rapid repeated taps, which are ignored
                    // here so the same answer is not handled twice in quick succession.
                    if(FastClickGuard.isFastClick()){
                        return;
                    }

                    // An answer must be chosen first; otherwise the user gets a toast and nothing
                    // is sent.
                    if(questionInfo.get("op") != null){

                        boolean flag = false;
                        // If the request for the next question failed and the user taps again,
                        // this taskId match skips re-scoring, so rightCount and wrongCount are not
                        // incremented twice.
                        for(Map<String,Object> map : completedQuestions){
                            if((int) (double) map.get("taskId") == (int) (double) questionInfo.get("taskId")){
                                flag = true;
                                break;
                            }
                        }

                        if(!flag){
                            Map<String,Object> map = new HashMap<>();
                            map.put("taskId",(int) (double) questionInfo.get("taskId"));
                            map.put("qid",(int) (double) questionInfo.get("qid"));
                            // The option listeners store "op" as an Integer, so it is cast
                            // directly. "rightOption" comes from the server as a Double and needs
                            // the double-to-int cast.
                            int op = (int) questionInfo.get("op");
                            if(op == (int) (double) questionInfo.get("rightOption")){
                                rightCount++;
                                map.put("res",1);
                            }else{
                                wrongCount++;
                                map.put("res",0);
                            }
                            map.put("op",op);

                            answerResults.add(map);
                            Logger.d(answerResults);

                            // Stores the question map itself, including its "op", which marks this
                            // taskId as scored.
                            completedQuestions.add(questionInfo);
                        }

                        // currentIndex has already been incremented by the end of rendering, so
                        // this requests the question after the one shown.
                        loadNextQuestion(currentIndex+"");

                    }else{
                        ToastUtils.showShortToast(StudyWordTransEn.this,"请先完成答题！");
                    }
                }
            });
        }else{
            // Last question: the same scoring steps run, but the button submits the report instead
            // of loading another question.
            nextButton.setText("提交");
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(FastClickGuard.isFastClick()){
                        return;
                    }

                    if(questionInfo.get("op") != null){

                        boolean flag = false;
                        for(Map<String,Object> map : completedQuestions){
                            if((int) (double) map.get("taskId") == (int) (double) questionInfo.get("taskId")){
                                flag = true;
                                break;
                            }
                        }

                        // This is the same dedupe-and-score step as on the "next" path, so a
                        // failed submit tapped again does not count the last answer twice.
                        if(!flag){
                            Map<String,Object> map = new HashMap<>();
                            map.put("taskId",(int) (double) questionInfo.get("taskId"));
                            map.put("qid",(int) (double) questionInfo.get("qid"));
                            int op = (int) questionInfo.get("op");
                            if(op == (int) (double) questionInfo.get("rightOption")){
                                rightCount++;
                                map.put("res",1);
                            }else{
                                wrongCount++;
                                map.put("res",0);
                            }
                            map.put("op",op);

                            answerResults.add(map);
                            Logger.d(answerResults);

                            completedQuestions.add(questionInfo);
                        }

                        // saveReport finishes the activity only when the server replies with code
                        // "0"; otherwise the screen stays open and the user can tap again.
                        saveReport();

                    }else{
                        ToastUtils.showShortToast(StudyWordTransEn.this,"请先完成答题！");
                    }
                }
            });
        }


        // currentIndex is still the server's zero-based value at this point, so one is added for
        // display.
        questionText.setText((currentIndex + 1) + "、" + questionInfo.get("qname"));

        // The previous question's selection is cleared before the new option texts and listeners
        // are installed.
        clearOptionSelection();
        option1Name.setText("" + questionInfo.get("option1"));
        option1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearOptionSelection();

                option1Select.setChecked(true);
                // The listener writes into the questionInfo field as it stands at tap time, which
                // is always the question currently shown.
                questionInfo.put("op",1);
            }
        });
        option2Name.setText("" + questionInfo.get("option2"));
        option2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearOptionSelection();

                option2Select.setChecked(true);
                questionInfo.put("op",2);
            }
        });
        option3Name.setText("" + questionInfo.get("option3"));
        option3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearOptionSelection();
                option3Select.setChecked(true);
                questionInfo.put("op",3);
            }
        });
        option4Name.setText("" + questionInfo.get("option4"));
        option4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearOptionSelection();
                option4Select.setChecked(true);
                questionInfo.put("op",4);
            }
        });

        // Must come after rendering. The "next" listener sends this incremented value as
        // currentNum.
        this.currentIndex++;
    }


    /**
     * Binds the layout's views. The retry listener reruns loadQuestion, which restarts from the
     * first-question request.
     */
    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v,int code) {
                loadQuestion();
            }
        });

        studyTimeText = (TextView) findViewById(R.id.studyTime);

        progressBar = (ProgressBar) findViewById(R.id.mProgressBar);

        questionText = (TextView) findViewById(R.id.question);

        option1Layout = (LinearLayout) findViewById(R.id.question01);
        option1Button = (Button) findViewById(R.id.questionBtn01);
        option1Select = (RadioButton) findViewById(R.id.question01Select);
        option1Code = (TextView) findViewById(R.id.question01Code);
        option1Name = (TextView) findViewById(R.id.question01Name);

        option2Layout = (LinearLayout) findViewById(R.id.question02);
        option2Button = (Button) findViewById(R.id.questionBtn02);
        option2Select = (RadioButton) findViewById(R.id.question02Select);
        option2Code = (TextView) findViewById(R.id.question02Code);
        option2Name = (TextView) findViewById(R.id.question02Name);

        option3Layout = (LinearLayout) findViewById(R.id.question03);
        option3Button = (Button) findViewById(R.id.questionBtn03);
        option3Select = (RadioButton) findViewById(R.id.question03Select);
        option3Code = (TextView) findViewById(R.id.question03Code);
        option3Name = (TextView) findViewById(R.id.question03Name);

        option4Layout = (LinearLayout) findViewById(R.id.question04);
        option4Button = (Button) findViewById(R.id.questionBtn04);
        option4Select = (RadioButton) findViewById(R.id.question04Select);
        option4Code = (TextView) findViewById(R.id.question04Code);
        option4Name = (TextView) findViewById(R.id.question04Name);

        nextButton = (Button) findViewById(R.id.toNext);

    }

    /**
     * The back arrow opens the same exit confirmation as the hardware back key. The more button
     * opens the study settings screen, and the status bar is set to white with dark icons.
     */
    private void initTopBar(){
        backButton = (ImageButton) findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showExitDialog();
            }
        });
        moreButton = (ImageView) findViewById(R.id.topMore);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //前往学习设置页面。
                Intent intent = new Intent(StudyWordTransEn.this, StudentStudySetActivity.class);
                startActivity(intent);
            }
        });
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white),0);
        StatusBarUtil.setLightMode(this);
    }

    /**
     * Submits the merged report. Each count is the snapshot value from the first load plus or
     * minus what was scored on this screen. It is also called from the exit dialog when at least
     * one question has been scored.
     */
    public void saveReport(){

        String id = "" + (int) (double) this.studyReport.get("id");
        String lessonId = this.lessonId;
        String studyCourseId = this.studyCourseId;
        String studyPlanId = this.planId;
        // The study type is always "4" for this screen.
        String studyType = "4";
        String reportType = "" + this.studyMode;
        String totalTask = "" + (int) (double) this.studyReport.get("totalTask");
        String reportTitle = "" + this.studyReport.get("reportTitle");

        // Includes the seconds spent on the current question, which have not yet been added to
        // studyDurationSeconds.
        String studyDuration = "" + (this.studyDurationSeconds + timerSeconds);
        // Example: a snapshot with completeTask 3 and newTask 10, after 5 scored questions, sends
        // completeTask 8 and newTask 5.
        String completeTask = "" + ((int) (double) this.studyReport.get("completeTask") + this.completedQuestions.size());
        String newTask = "" + ((int) (double) this.studyReport.get("newTask") - this.completedQuestions.size());
        String rightNum = "" + ((int) (double) this.studyReport.get("rightNum") + this.rightCount);
        String wrongNum = "" + ((int) (double) this.studyReport.get("wrongNum") + this.wrongCount);


        // The per-question result list is sent as a JSON string in a single form field.
        String reportContent = JsonUtil.toJson(this.answerResults);

        // The request is tagged with this activity, which lets OkGo requests be looked up or
        // cancelled by tag. NO_CACHE means every call goes to the network.
        com.lzy.okgo.request.PostRequest request = ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyWordTest/saveReport"))
                .tag(this))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE))
                .params("id",id))
                .params("lessonId",lessonId))
                .params("studyCourseId",studyCourseId))
                .params("studyPlanId",studyPlanId))
                .params("studyType",studyType))
                .params("reportType",reportType))
                .params("totalTask",totalTask))
                .params("reportTitle",reportTitle))
                .params("studyDuration",studyDuration))
                .params("completeTask",completeTask))
                .params("newTask",newTask))
                .params("rightNum",rightNum))
                .params("wrongNum",wrongNum))
                .params("reportContent",reportContent))
                ;

        // On error, handleRequestError is given no LoadDataLayout, so the page status view is left
        // unchanged.
        request.execute(new DialogCallback<Resp<Map<String,Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String,Object>>> response) {
                Logger.d("失败-->" + response.getException());

                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String,Object>>> response) {
                Resp<Map<String,Object>> info = response.body();

                // Only code "0" counts as success; any other code shows the server message, and
                // the screen stays open.
                if ("0".equals(info.getCode())) {
                    Map<String,Object> data = info.getData();
                    if (data != null && data.size() > 0) {
                        // isEnd == 1 opens the report page with its title, the effective seconds,
                        // the total task count and the server's reportId.
                        boolean isEnd = (int) (double) data.get("isEnd") == 1;
                        if(isEnd){
                            int reportId = (int) (double) data.get("reportId");
                            Intent intent = new Intent(StudyWordTransEn.this, StudyWordTransEnReport.class);
                            intent.putExtra("lessonName","" + String.valueOf(studyReport.get("reportTitle")));
                            intent.putExtra("effectiveTime",(studyDurationSeconds + timerSeconds));
                            intent.putExtra("totalTask",totalTaskCount);
                            intent.putExtra("reportId",reportId);
                            startActivity(intent);
                        }

                        // Event 31 is posted whenever the reply carries data, whether or not it
                        // ended the plan.
                        EventBusEvent<String> bus = new EventBusEvent<>(31, "");
                        EventBusUtil.post(bus);
                    }

                    // On code "0" the activity always finishes, even when the data map is empty.
                    finish();
                } else {
                    ToastUtils.showShortToast(context, info.getMsg());
                }
            }
        });
    }

    /**
     * Fetches the first question for planId and drives the page status: LOADING while waiting,
     * SUCCESS with data, EMPTY with no data, and ERROR for a non-zero code. Network errors go to
     * handleRequestError together with the layout.
     */
    public void loadQuestion(){
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.request.PostRequest request = ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyWordTest/transEn"))
                .tag(this))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE))
                .params("planId",this.planId))
               ;

        request.execute(new JsonCallback<Resp<Map<String,Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String,Object>>> response) {
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String,Object>>> response) {
                Resp<Map<String,Object>> info = response.body();

                if ("0".equals(info.getCode())) {
                    Map<String,Object> data = info.getData();
                    if (data != null && data.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        showFirstQuestion(data);
                    }else{
                        ToastUtils.showShortToast(context, "暂无学习任务!");
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                } else {
                    ToastUtils.showShortToast(context, info.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    /**
     * Requests the question at index currentNum. Unlike loadQuestion, it leaves the page status
     * alone; an empty reply only shows a toast and keeps the current question on screen.
     */
    public void loadNextQuestion(String currentNum){
        com.lzy.okgo.request.PostRequest request = ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyWordTest/transEnNext"))
                .tag(this))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE))
                .params("planId",this.planId))
                .params("currentNum",currentNum));
        request.execute(new DialogCallback<Resp<Map<String,Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String,Object>>> response) {
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String,Object>>> response) {
                Resp<Map<String,Object>> info = response.body();

                if ("0".equals(info.getCode())) {
                    Map<String,Object> data = info.getData();
                    if (data != null && data.size() > 0) {
                        showNextQuestion(data);
                    }else{
                        ToastUtils.showShortToast(context, "暂无学习任务!");
                    }
                } else {
                    ToastUtils.showShortToast(context, info.getMsg());
                }
            }
        });
    }

    /**
     * Renders a follow-up question the same way as showFirstQuestion, but keeps the studyReport
     * from the first load and also updates the progress bar.
     */
    private void showNextQuestion(Map<String,Object> data){
        this.questionInfo = data;

        this.currentIndex = (int) (double) data.get("currentNum");

        this.totalTaskCount =  (int) (double)this.studyReport.get("totalTask");

        // Uses integer percent of questions reached. Example: currentNum 4 with 10 tasks gives 5 *
        // 100 / 10 = 50.
        progressBar.setProgress((this.currentIndex+1) * 100 / this.totalTaskCount);

        // Adds the time spent on the question just left, then restarts the per-question timer from
        // 1.
        this.studyDurationSeconds += timerSeconds;
        studyTimeText.setText(DateUtils.formatDuration(this.studyDurationSeconds));
        timerHandler.removeCallbacks(timerRunnable);
        timerSeconds = 1;
        timerHandler.postDelayed(timerRunnable, 1000);

        // The same next-or-submit choice as in showFirstQuestion, based on the newly received
        // currentNum.
        if((this.currentIndex + 1) < this.totalTaskCount){
            nextButton.setText("下一题");
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(FastClickGuard.isFastClick()){
                        return;
                    }
                    if(questionInfo.get("op") != null){

                        boolean flag = false;
                        for(Map<String,Object> map : completedQuestions){
                            if((int) (double) map.get("taskId") == (int) (double) questionInfo.get("taskId")){
                                flag = true;
                                break;
                            }
                        }

                        // Scores the answer only once per taskId. The result entry and the
                        // counters feed saveReport.
                        if(!flag){
                            Map<String,Object> map = new HashMap<>();
                            map.put("taskId",(int) (double) questionInfo.get("taskId"));
                            map.put("qid",(int) (double) questionInfo.get("qid"));
                            int op = (int) questionInfo.get("op");
                            if(op == (int) (double) questionInfo.get("rightOption")){
                                rightCount++;
                                map.put("res",1);
                            }else{
                                wrongCount++;
                                map.put("res",0);
                            }
                            map.put("op",op);

                            answerResults.add(map);
                            Logger.d(answerResults);

                            completedQuestions.add(questionInfo);
                        }

                        // Sends the index that follows the question currently shown.
                        loadNextQuestion(currentIndex+"");

                    }else{
                        ToastUtils.showShortToast(StudyWordTransEn.this,"请先完成答题！");
                    }
                }
            });
        }else{
            nextButton.setText("提交");
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(FastClickGuard.isFastClick()){
                        return;
                    }

                    if(questionInfo.get("op") != null){

                        boolean flag = false;
                        for(Map<String,Object> map : completedQuestions){
                            if((int) (double) map.get("taskId") == (int) (double) questionInfo.get("taskId")){
                                flag = true;
                                break;
                            }
                        }

                        if(!flag){
                            Map<String,Object> map = new HashMap<>();
                            map.put("taskId",(int) (double) questionInfo.get("taskId"));
                            map.put("qid",(int) (double) questionInfo.get("qid"));
                            int op = (int) questionInfo.get("op");
                            if(op == (int) (double) questionInfo.get("rightOption")){
                                rightCount++;
                                map.put("res",1);
                            }else{
                                wrongCount++;
                                map.put("res",0);
                            }
                            map.put("op",op);

                            answerResults.add(map);
                            Logger.d(answerResults);

                            completedQuestions.add(questionInfo);
                        }

                        // On the last question, scoring is followed by submitting the whole
                        // report.
                        saveReport();

                    }else{
                        ToastUtils.showShortToast(StudyWordTransEn.this,"请先完成答题！");
                    }
                }
            });
        }


        // Displays the one-based question number before currentIndex is incremented.
        questionText.setText((currentIndex + 1) + "、" + questionInfo.get("qname"));

        clearOptionSelection();
        option1Name.setText("" + questionInfo.get("option1"));
        option1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearOptionSelection();

                option1Select.setChecked(true);
                // Each option tap overwrites any earlier choice, so only the last tapped option is
                // scored.
                questionInfo.put("op",1);
            }
        });
        option2Name.setText("" + questionInfo.get("option2"));
        option2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearOptionSelection();

                option2Select.setChecked(true);
                questionInfo.put("op",2);
            }
        });
        option3Name.setText("" + questionInfo.get("option3"));
        option3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearOptionSelection();
                option3Select.setChecked(true);
                questionInfo.put("op",3);
            }
        });
        option4Name.setText("" + questionInfo.get("option4"));
        option4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearOptionSelection();
                option4Select.setChecked(true);
                questionInfo.put("op",4);
            }
        });

        // Leaves currentIndex one past the server's value; the listeners above send it as the next
        // currentNum.
        this.currentIndex++;
    }


    /**
     * Order matters: the intent must be read before loadQuestion sends planId, and the views must
     * be bound before the response callbacks render into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_word_transen_v4);

        readIntent();
        initTopBar();
        initView();
        loadQuestion();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer chain so the runnable no longer reposts itself after the activity is
        // gone. The shared AudioPlayer instance is also released.
        timerHandler.removeCallbacks(timerRunnable);

        AudioPlayer.getInstance().release();

        super.onDestroy();
    }

    /**
     * 返回键弹出退出确认框
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and replaced by the exit confirmation; all other keys keep
        // their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * "Exit" saves progress when anything has been scored, and saveReport finishes the activity on
     * success. With nothing scored, it finishes directly. "Continue" only dismisses the dialog.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示：");
        builder.setMessage("您还未完成本次单词看词选义的学习，是否确认退出？");
        builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(completedQuestions.size() > 0){
                    saveReport();
                }else{
                    finish();
                }
            }
        });
        builder.setNegativeButton("继续学习", null);
        builder.show();
    }
}
