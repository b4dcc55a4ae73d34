/*
 * Runs a sentence-by-sentence speaking exercise: the student reads each server-supplied sentence
 * aloud, a speech evaluation engine scores the recording, and each score is saved to the server
 * before the student may move on. loadSentence fetches the first sentence and its study report,
 * and bindData fills the screen and starts a per-sentence second counter. The record button asks
 * for storage and audio permissions before startEvaluation runs, and the engine listener's
 * onResult passes the audio URL and result JSON to submitSpeechResult, which spends a chance and
 * records the grade in taskScores. The next button advances only once the current sentence has a
 * saved evaluation, fetching the following one through loadNextSentence and showSentence. On the
 * last sentence, or on exit, showExitDialog either finishes directly or calls submitReport, which
 * merges cached and new scores into tallies and opens the report page when the server marks the
 * plan as ended.
 */
package cn.garvevel.phone.page.study_v4.sentence.plan;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import lorsano.core.EvalException;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.student_v4.StudentSpeedSetActivity;
import cn.garvevel.phone.page.study_v4.common.StudyDialogOralOtherResultActivity;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.wlv.WaveLineView;
import cn.garvevel.phone.util.LorsaNoUtils;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.TextUtil;
import cn.garvevel.phone.util.permission.PermissionRationale;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.TextUtils2;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学生模块中的句子智能口语的口语评测页面
 */
public class StudySentenceRead extends BaseActivity implements View.OnClickListener{
    private LoadDataLayout loadLayout; // 状态页面布局
    private ProgressBar progressBar; // 当前进度条
    private LinearLayout faceLayout; // 头像布局
    private ImageView faceImage; // 评测头像
    private TextView scoreText; // 成绩(分数文字)
    private TextView snameText; // 句子(文字)
    private TextView translationText; // 句子翻译(文字)
    private WaveLineView waveLineView; // 录音波形
    private LinearLayout toolsLayout; // 工具布局
    private ImageView studyRecordButton; // 学习记录按钮
    private TextView studyRecordNumText; // 学习记录文字
    private Button nextButton; // 下一句按钮
    private TextView currentNumText;	// 当前句子的序号
    private TextView totalNumText;	// 一共的句子的个数
    private TextView studyTimeText; // 学习时长

    private LorsaNoUtils lorsaNoUtils; // 口语评测工具类
    private Map<String, Object> speechData; // 评测结果数据
    private Map<String, Object> sentenceData = new HashMap<>(); // 当前学习句子的对象

    /**
     * 1-based position of the sentence on screen; bindData derives it from the server's currentNum
     * plus one, and showSentence moves it by one step.
     */
    private int currentIndex = 1; // 当前学习进度
    private int totalCount = 0; // 总数（来自服务器）
    /**
     * Counts down once per successfully saved evaluation in submitSpeechResult; startEvaluation
     * refuses to record at zero, and showSentence resets it to 2 for each new sentence.
     */
    private int remainingChances = 2; // 剩余发音机会
    /**
     * Zero means the current sentence has no saved evaluation yet; this gates the next button and
     * the result view, and decides how completeTask is counted in submitReport.
     */
    private int speechId = 0; // 评测结果id
    private int scoreGrade = 0; // 评测结果等级
    private int score = 0; // 评测结果分数
    /**
     * Total seconds of study: seeded from the server report in bindData, then grown by
     * elapsedSeconds each time showSentence moves on, so the sentence on screen is not yet
     * included.
     */
    private int studyDuration = 0; //有效学习时长（秒）
    private Map<String, Object> studyReport; // 学习报告计划信息
    /**
     * One entry per task id string; evaluating the same task again overwrites grade, score and
     * speechId in the same map, so each sentence is counted only once in submitReport's tallies.
     */
    public Map<String, Map<String, Object>> taskScores = new HashMap<>(); // 每个任务的评测结果，key 为 taskId
    private String studyCourseId; // 学习过程id
    private String planId; // 学习计划id
    /**
     * Set in onDestroy so that a late evaluation result or a result-view tap does nothing once the
     * activity is gone.
     */
    private boolean destroyed = false; //当前是否已销毁
    /**
     * Starts at 1, not 0, so a sentence left before the first tick still adds one second to
     * studyDuration.
     */
    private int elapsedSeconds = 1; // 当前句子学习时长(秒)

    /**
     * Created during activity construction on the main thread, so timerTask runs on the UI thread
     * alongside the view code that reads elapsedSeconds.
     */
    Handler handler = new Handler();

    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every second while the count is at most 600; the run that raises it
            // to 601 stops the chain, so a single sentence counts for at most 601 seconds.
            elapsedSeconds++;
            if (elapsedSeconds<=600) {
                //每1秒循环执行run方法
                handler.postDelayed(this, 1000);
            }else{
                handler.removeCallbacks(this);
            }
        }
    };

    /**
     * planId drives both sentence requests; studyCourseId is only sent back in submitReport.
     */
    private void loadIntentArgs() {
        planId = getIntent().getStringExtra("planId");
        studyCourseId = getIntent().getStringExtra("studyCourseId");
    }

    /**
     * Wires the evaluation engine's callbacks to the screen: onStart locks the next button,
     * onStopped shows a loading dialog, and onResult or onError dismisses it and unlocks the
     * button again.
     */
    private void initLorsaNo() {
        // 创建口语评测
        lorsaNoUtils = new LorsaNoUtils( this);

        // 设置评测回调接口
        lorsaNoUtils.setListener(new LorsaNoUtils.LorsaNoListener() {
            // 音量
            @Override
            public void onVolumeChanged(int db) {
                Logger.d("音量："+db);
                // Volume callbacks are ignored if the waveform view is not yet bound.
                if(waveLineView!=null){
                    waveLineView.setVolume(db);
                }
            }
            // 监听录音是否停止
            @Override
            public void onStopped() {
                Logger.d("开始给服务器发送数据进行解析，解析数据");
                // This dialog stays up until onResult or onError dismisses it.
                showLoadingDialog();
            }
            // 评测结果和评测音频的服务器地址
            @Override
            public void onResult(String rJson, String rUrl) {
                Logger.d("评测完成："+rUrl);
                // Restores the tools row and stops the waveform before saving; the button is
                // enabled here, but its colour is only reset by the save callbacks in
                // submitSpeechResult.
                toolsLayout.setVisibility(View.VISIBLE);
                waveLineView.stopAnim();
                dismissLoadingDialog();
                nextButton.setEnabled(true);
                submitSpeechResult(sentenceData, rUrl, rJson);
            }
            // 评测前后错误
            @Override
            public void onError(lorsano.core.LorsaNoEngine engine, EvalException error) {
                // Restores the button colour that onStart greyed: yellow when this is the last
                // sentence (the button saves), green otherwise, the same rule bindData and
                // showSentence use.
                Logger.d("评测失败："+engine.getName());
                dismissLoadingDialog();
                nextButton.setEnabled(true);
                if(currentIndex>=totalCount){
                    nextButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
                }else{
                    nextButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
                }
            }

            @Override
            public void onStart() {
                Logger.d("开始评测");
                // Disabling the button while recording keeps the student from moving to another
                // sentence mid-evaluation.
                nextButton.setEnabled(false);
                nextButton.setBackgroundResource(R.drawable.bg_btn_gray_corner);
            }
        });
    }

    /**
     * 绑定首个句子数据
     */
    private void bindData(Map<String, Object> data) {
        sentenceData = data;
        // Numbers in the parsed maps are read as Double and narrowed to int here and throughout
        // the class.
        studyReport = (Map)data.get("studyReport");
        // 句子
        TextUtil.adjustTextSize("" + data.get("sname"), snameText);
        TextUtil.adjustTextSize("" + data.get("sname"), translationText);
        snameText.setText("" + data.get("sname")); // 句子
        translationText.setText("" + data.get("translation"));

        // The server's currentNum is zero-based, e.g. 0 becomes sentence 1 on screen.
        currentIndex =(int)((double)data.get("currentNum")) + 1; // 进度换算
        currentNumText.setText(""+currentIndex);

        totalCount = (int)((double)studyReport.get("totalTask"));

        totalNumText.setText(""+totalCount);
        // Integer percentage, e.g. sentence 3 of 8 gives 300/8 = 37; totalTask must be positive,
        // as zero would make this division throw.
        progressBar.setProgress(currentIndex*100/totalCount);

        // Removing before posting keeps a single timer chain; posting twice would count two ticks
        // per second.
        handler.removeCallbacks(timerTask);
        elapsedSeconds = 1;
        //使用handler的postDelayed实现循环，1秒s执行一次
        handler.postDelayed(timerTask, 1000);

        // 学习时间
        studyTimeText.setText(""+studyReport.get("studyDurationStr"));
        // Server total so far; the current sentence's seconds are only added when showSentence
        // moves on.
        studyDuration = (int)((double)studyReport.get("studyDuration")); // 学习了多久

        // On the last sentence the button becomes save, and onNextClick then opens the save dialog
        // instead of fetching.
        if(currentIndex>=totalCount){
            nextButton.setText("保存");
            nextButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
        }else{
            nextButton.setText("下一句");
            nextButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
        }
    }

    private ImageButton backButton;
    private ImageView moreButton;

    /**
     * Runs before initView and looks up its own two toolbar views.
     */
    private void initListeners() {
        // 返回按钮
        backButton = findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers a continue option, unlike the save dialog from the last sentence.
                showExitDialog("您还未完成本次句子智能口语的学习，是否确认退出？",true );
            }
        });

        moreButton = findViewById(R.id.topMore);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the speed settings page; nothing is read back from it.
                Intent intent = new Intent(StudySentenceRead.this, StudentSpeedSetActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * 停止录音评测
     */
    private void stopEvaluation() {
        // Restores the tools row and stops the waveform animation; the waveform view itself stays
        // visible.
        if (lorsaNoUtils != null) {
            lorsaNoUtils.stopEvaluation();
            toolsLayout.setVisibility(View.VISIBLE);
            waveLineView.stopAnim();
        }
    }

    /**
     * 开始录音评测
     */
    private void startEvaluation() {
        // Does nothing when the engine is missing, when no chances remain, or when the sentence
        // text is blank.
        if (lorsaNoUtils != null && sentenceData != null && remainingChances > 0) {
            String evalStr = "" + sentenceData.get("sname");
            if (!TextUtils2.isBlank(evalStr)) {
                // The member's speech grade string is passed with the sentence text, and the same
                // value is sent to the server in submitSpeechResult.
                lorsaNoUtils.startEvaluation(evalStr, app.session.getMemberInfo().getSpeechGradeStr());
                // The tools row is hidden while recording; tapping the waveform calls
                // stopEvaluation.
                toolsLayout.setVisibility(View.INVISIBLE);
                waveLineView.setVisibility(View.VISIBLE);
                waveLineView.startAnim();
            }
        }
    }

    /**
     * Recording starts only when every requested permission is granted; a partial grant does
     * nothing further.
     */
    private void requestPermissions(){
        String permissionWrite = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String permissionRead = Manifest.permission.READ_EXTERNAL_STORAGE;
        String permissionAudio = Manifest.permission.RECORD_AUDIO;
        XXPermissions.with(this)
                .permission(permissionRead)
                .permission(permissionWrite)
                .permission(permissionAudio)
                .interceptor(new PermissionRationale(getString(R.string.common_permission_storage_describe) + "\n" + getString(R.string.common_permission_record_audio_describe)))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            startEvaluation();
                        }
                    }
                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastUtils.showShortToast(StudySentenceRead.this, "录音权限获取失败，该功能无法正常使用，请手动授予相关权限");
                        // When a denial is permanent, the permission settings page is opened so
                        // the user can grant it by hand.
                        if (never) {
                            XXPermissions.startPermissionActivity(StudySentenceRead.this, permissions);
                        }
                    }
                });
    }

    /**
     * bookData is the sentence whose recording was evaluated; its taskId keys both the request and
     * the taskScores entry.
     */
    private void submitSpeechResult(final Map<String, Object> bookData, final String evalUrl, String resultJson) {
        if(destroyed){
            return; //已经销毁了不执行
        }
        // taskId comes as a Double, e.g. 12.0 becomes "12".
        String studyTaskId = "" + ((int) ((double) bookData.get("taskId")));
        String speechGrade = "" + app.session.getMemberInfo().getSpeechGradeStr();

        com.lzy.okgo.OkGo.<Resp<Map<String,Object>>>post(ApiEndpoints.buildApiUrl("speech/saveForTask"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("studyType", "2")
                .params("studyTaskId", studyTaskId)
                .params("speechGrade", speechGrade)
                .params("audioUrl", evalUrl)
                .params("result", resultJson)
                .execute(new DialogCallback<Resp<Map<String,Object>>>(this) {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
                        // On failure no chance is spent, and the next button is unlocked with its
                        // colour restored.
                        Logger.d("失败-->" + response.getException());
                        handleRequestError(null, response);
                        nextButton.setEnabled(true);
                        if(currentIndex>=totalCount){
                            nextButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
                        }else{
                            nextButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
                        }
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
                        Resp<Map<String,Object>> resp = response.body();
                        // A code of "0" is treated as success; any other code shows the server
                        // message.
                        if ("0".equals(resp.getCode())) {
                            Map<String,Object> taskData = resp.getData();
                            if(taskData!=null){
                                // A chance is spent only when the server returns data. With 2
                                // chances the first save shows "1 chance left", and the second
                                // shows the continue-or-submit text and blocks further recording.
                                remainingChances--; // 扣减发音机会
                                if(remainingChances>0){
                                    studyRecordNumText.setText("您有 " + remainingChances + " 次发音机会！");
                                }else{
                                    studyRecordNumText.setText("请继续下一句或交卷！");
                                }
                                scoreGrade = (int)((double)taskData.get("scoreGrade")); // 评测结果等级
                                score = (int)((double)taskData.get("score")); // 评分结果
                                speechId = (int)((double)taskData.get("speechId")); // 评测结果id

                                // Grades 1, 2 and 3 map to green, orange and red; submitReport
                                // counts the same three values as right, review and wrong.
                                if(scoreGrade == 1){
                                    faceImage.setImageResource(R.mipmap.score1);
                                    scoreText.setTextColor(getResources().getColor(R.color.green));
                                }else if(scoreGrade == 2){
                                    faceImage.setImageResource(R.mipmap.score2);
                                    scoreText.setTextColor(getResources().getColor(R.color.orange));
                                }else if(scoreGrade == 3){
                                    faceImage.setImageResource(R.mipmap.score3);
                                    scoreText.setTextColor(getResources().getColor(R.color.red));
                                }else{
                                    faceImage.setImageResource(R.mipmap.score0);
                                    scoreText.setTextColor(getResources().getColor(R.color.text_black));
                                }
                                scoreText.setText(score+"分");
                                // Kept so viewResult can read the speechId of this result.
                                speechData = taskData;

                                // 记录本次学习结果
                                int taskId = (int)((double)bookData.get("taskId"));
                                String taskIdStr = ""+taskId;
                                // Reusing an existing map means a repeat evaluation of the same
                                // task replaces its earlier score.
                                Map<String,Object> resultMap = taskScores.get(taskIdStr);
                                if(resultMap==null){
                                    resultMap = new HashMap<>();
                                }
                                resultMap.put("taskId", taskId);
                                // Grade, score and speechId are stored as strings and taskId as an
                                // int; submitReport compares the grade against "1", "2" and "3".
                                resultMap.put("scoreGrade",""+scoreGrade);
                                resultMap.put("score",""+score);
                                resultMap.put("speechId",""+speechId);
                                taskScores.put(taskIdStr,resultMap);
                            }
                        }else{
                            ToastUtils.showShortToast(app, resp.getMsg());
                        }
                        // Reached for both success and non-zero codes, so the button is never left
                        // locked after a response.
                        nextButton.setEnabled(true);
                        if(currentIndex>=totalCount){
                            nextButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
                        }else{
                            nextButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
                        }
                    }
                });
    }

    /**
     * 下一步
     */
    private void onNextClick() {
        // Sends the 1-based number of the sentence now shown; the currentIndex bump happens only
        // in showSentence after a successful response.
        if (currentIndex >= totalCount) {
            // 这时候去结算
            showExitDialog("评测时长：" + studyTimeText.getText().toString() + "，评测句子："+totalCount+"个", false);
        } else {
            loadNextSentence(""+currentIndex,true);
        }
    }

    /**
     * 显示上一个或下一个句子
     */
    private void showSentence(Map<String, Object> data, boolean isNext) {
        // Only called with isNext true in this class, so currentIndex moves forward after each
        // successful fetch.
        sentenceData = data;
        // 句子
        TextUtil.adjustTextSize("" + data.get("sname"), snameText);
        TextUtil.adjustTextSize("" + data.get("sname"), translationText);
        snameText.setText("" + data.get("sname")); // 句子
        translationText.setText("" + data.get("translation"));

        if(isNext){
            currentIndex++;
        }else{
            currentIndex--;
        }

        currentNumText.setText(""+currentIndex);
        totalNumText.setText(""+totalCount);
        progressBar.setProgress(currentIndex*100/totalCount);
        if(currentIndex>=totalCount){
            nextButton.setText("保存");
            nextButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
        }else{
            nextButton.setText("下一句");
            nextButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
        }
        // 累加上一句的学习时长
        studyDuration += elapsedSeconds;
        // 时间从1秒开始算
        handler.removeCallbacks(timerTask);
        elapsedSeconds = 1;
        //使用handler的postDelayed实现循环，1秒s执行一次
        handler.postDelayed(timerTask, 1000);

        // Clears all per-sentence evaluation state, so the next button is locked again until this
        // sentence is evaluated.
        remainingChances = 2; // 剩余发音机会
        speechId = 0; // 评测结果id
        scoreGrade = 0; // 评测结果等级
        score = 0; // 评测结果分数
        elapsedSeconds = 1; // 当前句子学习时长(秒)

        faceImage.setImageResource(R.mipmap.score0);
        scoreText.setTextColor(getResources().getColor(R.color.text_black));
        scoreText.setText("未评测");
        speechData = null;
        studyRecordNumText.setText("您当前还有 " + remainingChances + " 次发音机会！");

        studyRecordButton.setVisibility(View.VISIBLE);

        // 学习时间
        studyTimeText.setText(DateUtils.formatDuration(studyDuration));
    }

    /**
     * 查看当次结果
     */
    private void viewResult() {
        // Requires a saved evaluation; speechData holds speechId as a Double, so it is narrowed
        // before being passed on.
        if(speechId==0){
            ToastUtils.showShortToast(this, "请先进行语音评测，再查看!");
            return;
        }
        if(destroyed){
            return; //已经销毁了不执行
        }
        Intent intent = new Intent(StudySentenceRead.this, StudyDialogOralOtherResultActivity.class);
        intent.putExtra("speechId", ""+((int)((double)speechData.get("speechId"))));
        startActivity(intent);
    }

    /**
     *
     * @param title 提示内容
     * @param needNegative false的话是：保存并退出 true的话是：确认退出
     */
    private void showExitDialog(String title, boolean needNegative) {
        // While lorsaNoUtils reports not ready, the back button, back key and save all do nothing.
        if (lorsaNoUtils != null && !lorsaNoUtils.isReady()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示：");
        builder.setMessage(title);
        builder.setCancelable(false);
        String positiveBtnText = "确定退出";
        if(!needNegative){
            positiveBtnText = "保存退出";
        }
        builder.setPositiveButton(positiveBtnText,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // studyReport is null when the first load never succeeded, so there is nothing to
                // save.
                if (studyReport == null) {
                    finish();
                    return;
                }
                int completeTask = (int)((double)studyReport.get("completeTask")); // 当前进度起点
                // e.g. with completeTask 3 and sentence 4 not evaluated (3 <= 3), nothing new
                // exists and the page just closes; with sentence 5 not evaluated (4 > 3), the
                // report is still saved.
                if((currentIndex-1)<=completeTask && speechId==0){ // 当前关闭进度还未到下一关卡，直接退出
                    finish();
                    return;
                }
                submitReport();
            }
        });
        if(needNegative){
            // A null listener just dismisses the dialog and returns to the exercise.
            builder.setNegativeButton("继续闯关", null);
        }
        builder.show();
    }

    /**
     * Retry reloads the first sentence from the server, which runs bindData again.
     */
    private void initView() {
        loadLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int tag) {
                loadSentence(); // 重试事件
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        faceLayout = (LinearLayout) findViewById(R.id.faceLay);
        faceImage = (ImageView) findViewById(R.id.fractionFace);
        scoreText = (TextView) findViewById(R.id.fractionStr);
        snameText = (TextView) findViewById(R.id.sname);
        translationText = (TextView) findViewById(R.id.translation);
        waveLineView = findViewById(R.id.waveLineView);

        toolsLayout = (LinearLayout) findViewById(R.id.toolsLay);
        studyRecordButton = (ImageView) findViewById(R.id.studyRecord);
        studyRecordNumText = (TextView) findViewById(R.id.studyRecordNum);
        nextButton = (Button) findViewById(R.id.toNext);
        currentNumText = (TextView) findViewById(R.id.selectCode);
        totalNumText = (TextView) findViewById(R.id.countCode);
        studyTimeText = (TextView) findViewById(R.id.studyTime);

        // All four views share this activity's onClick, which switches on their ids.
        faceLayout.setOnClickListener(this);
        waveLineView.setOnClickListener(this);
        studyRecordButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * 提交学习报告
     */
    public void submitReport() {
        int id = (int)((double)studyReport.get("id")); // 当前学习计划对应的学习记录Id
        String idStr = ""+id;
        String lessonIdStr = ""+((int)((double)studyReport.get("lessonId")));
        String studyPlanIdStr = ""+((int)((double)studyReport.get("studyPlanId")));
        String studyType = ""+((int)((double)studyReport.get("studyType")));

        String totalTask = ""+((int)((double)studyReport.get("totalTask")));
        String reportTitle = ""+studyReport.get("reportTitle");
        // Excludes the seconds of the sentence on screen, unlike the effectiveTime extra passed to
        // the report page.
        String totalTime = ""+studyDuration; // 最终时长
        int rightNum = (int)((double)studyReport.get("rightNum"));
        int reviewTask = (int)((double)studyReport.get("reviewTask"));
        int wrongNum = (int)((double)studyReport.get("wrongNum"));
        String completeTask = ""; // 完成进度
        String newTask = ""; // 还需要学习的
        // e.g. with 10 sentences and sentence 4 not evaluated, completeTask is "3" and newTask is
        // "7"; once it is evaluated they become "4" and "6".
        if(speechId==0){ // 当前任务未评测,仍显示上一个任务的（防呆）
            completeTask = "" + (currentIndex - 1);
            newTask= ""+(totalCount-(currentIndex - 1));
        }else{ // 当前任务有评测结果
            completeTask = "" + currentIndex;
            newTask= ""+(totalCount-currentIndex);
        }

        String reportContent = "";
        // When nothing was evaluated this session, reportContent is sent as an empty string and
        // the server tallies stay unchanged.
        if(taskScores!=null && taskScores.size()>0){ //已经评测了
            List<Map<String, Object>> contentList = new ArrayList<>();

            // 取缓存的
            String contentStr = ""+studyReport.get("reportContent");
            if(!TextUtils2.isBlank(contentStr)){ // 缓存有数据
                List<Map<String, Object>> cachedList = JsonUtil.toMapList(contentStr);
                for(int i=0;i<cachedList.size();i++){
                    Map<String,Object> m = cachedList.get(i);
                    // Cached taskIds are narrowed from Double to int so they serialize in the same
                    // form as the entries in taskScores.
                    m.put("taskId",(int)((double)m.get("taskId")));
                }
                contentList.addAll(cachedList);
            }

            // This session's entries are appended after the cached ones, and each grade adds to
            // the counts the server reported.
            for (Map.Entry<String, Map<String, Object>> entry : taskScores.entrySet()) {
                Map<String, Object> value = entry.getValue(); // taskID, scoreGrade, score, speechId
                contentList.add(value);
                String sHit = ""+value.get("scoreGrade");
                if("1".equals(sHit)){ // 对啦
                    rightNum++;
                }else if("2".equals(sHit)){ // 复习
                    reviewTask++;
                }else if("3".equals(sHit)){ // 错啦
                    wrongNum++;
                }
            }
            reportContent = JsonUtil.toJson(contentList);
        }

        com.lzy.okgo.OkGo.<Resp<Map<String,Object>>>post(ApiEndpoints.buildApiUrl("studySentenceOther/saveReportForSpeak"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("id", idStr)
                .params("lessonId", lessonIdStr)
                .params("studyPlanId", studyPlanIdStr)
                .params("studyCourseId", studyCourseId)
                .params("studyType", studyType)
                .params("totalTask", totalTask)
                .params("reportTitle", reportTitle)
                .params("studyDuration", totalTime)
                .params("completeTask", completeTask)
                .params("newTask", newTask)
                .params("rightNum", rightNum)
                .params("reviewTask", reviewTask)
                .params("wrongNum", wrongNum)
                .params("reportContent", reportContent)
                .execute(new DialogCallback<Resp<Map<String,Object>>>(this) {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
                        Logger.d("失败-->" + response.getException());
                        handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
                        Resp<Map<String,Object>> resp = response.body();
                        // On success the page always finishes; the report page opens first only
                        // when the server sets isEnd to 1.
                        if ("0".equals(resp.getCode())) {
                            Map<String,Object> data = resp.getData();
                            if(data!=null && data.size()>0){
                                int isEnd = (int)((double)data.get("isEnd"));
                                if(isEnd==1){
                                    int reportId = (int)((double)data.get("reportId"));
                                    Intent intent = new Intent(StudySentenceRead.this, StudySentenceReadReport.class);
                                    // Includes the current sentence's seconds, which studyDuration
                                    // does not yet hold.
                                    intent.putExtra("effectiveTime", studyDuration+elapsedSeconds); // 有效学习时长
                                    intent.putExtra("totalTask", totalCount);  // 总句子数
                                    intent.putExtra("reportId", reportId);
                                    startActivity(intent);
                                    EventBusUtil.post(new EventBusEvent<>(35, ""));
                                }
                            }
                            finish();
                        }else{
                            ToastUtils.showShortToast(app, resp.getMsg());
                        }
                    }
                });
    }

    /**
     * 加载页面
     */
    public void loadSentence() {
        // Shows the loading state; a failure hands loadLayout to handleRequestError, and an empty
        // payload shows the empty state.
        loadLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.OkGo.<Resp<Map<String,Object>>>post(ApiEndpoints.buildApiUrl("studySentenceOther/speak"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId", planId)
                .execute(new JsonCallback<Resp<Map<String,Object>>>(this) {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
                        Logger.d("失败-->" + response.getException());
                        handleRequestError(loadLayout, response);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
                        Resp<Map<String,Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            Map<String,Object> data = resp.getData();
                            if(data!=null && data.size()>0){
                                loadLayout.setStatus(LoadDataLayout.SUCCESS);
                                bindData(data);
                            } else {
                                ToastUtils.showShortToast(app, "暂无学习任务!");
                                loadLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        }else{
                            ToastUtils.showShortToast(app, resp.getMsg());
                            loadLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    /**
     * 加载下一个
     * @param currentNum 当前任务的num, 第1个填1
     * @param isNext true下一个 false上一个
     */
    public void loadNextSentence(String currentNum, boolean isNext){
        // Shows a dialog while the request runs; on failure or empty data the current sentence and
        // index stay as they are.
        com.lzy.okgo.OkGo.<Resp<Map<String,Object>>>post(ApiEndpoints.buildApiUrl("studySentenceOther/speakNext"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId", planId)
                .params("currentNum", currentNum)
                .execute(new DialogCallback<Resp<Map<String,Object>>>(this) {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
                        Logger.d("失败-->" + response.getException());
                        handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
                        Resp<Map<String,Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            Map<String,Object> data = resp.getData();
                            if(data!=null && data.size()>0){
                                showSentence(data, isNext);
                            } else {
                                ToastUtils.showShortToast(app, "暂无学习任务!");
                            }
                        }else{
                            ToastUtils.showShortToast(app, resp.getMsg());
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.faceLay:
                viewResult(); //查看当次结果
                break;
            case R.id.waveLineView:
                stopEvaluation(); //结束录音
                break;
            case R.id.studyRecord:
                requestPermissions(); // 开始录音
                break;
            case R.id.toNext:
                // A sentence must have at least one saved evaluation before the student can
                // advance or save.
                if(speechId==0){
                    ToastUtils.showShortToast(this, "请先进行语音评测，再进入下一句!");
                }else{
                    onNextClick(); //跳到下一句
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout must be set before initListeners and initView look up views; the engine and the
        // first load come after, since their callbacks update those views.
        setContentView(R.layout.study_sentence_read_v4);

        loadIntentArgs(); // 获取接口入参
        initListeners(); // 监听
        initView(); // 页面
        initLorsaNo(); // 语音评测

        // 请求数据
        loadSentence();
    }

    @Override
    protected void onDestroy() {
        // Removing the timer stops further ticks after the activity is destroyed.
        destroyed = true;
        handler.removeCallbacks(timerTask);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to the same exit dialog as the toolbar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //按退回键
            showExitDialog("您还未完成口语评测确定退出？",true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
