/*
 * Runs one sentence-study session: it fetches a list of task maps for the plan, shows them one by
 * one as memory cards, then tests each one by spelling, and sends a report before showing the
 * report screen. Hosted fragments drive the flow by calling back into switchStage,
 * saveSpellResult, addStudyDuration, setReportTitle and the two progress setters. Spell results
 * collect in taskReports, keyed by task id, until submitReport turns them into counts and a JSON
 * list. currentStage decides what the back button does. loadTasks must succeed before any stage
 * switch, because every stage reads taskList.
 */
package cn.garvevel.phone.page.study_v4.sentence.plan.card;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.student_v4.StudentSpeedSetActivity;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudySentenceMemory extends BaseActivity {
    private FragmentManager fragmentManager;
    /**
     * Set only when switching to STAGE_TEST_PREP, STAGE_TEST, STAGE_EXIT or STAGE_RESULT; card and
     * impress stages leave it pointing at whatever fragment was stored before.
     */
    private Fragment currentFragment;
    private View fakeStatusBar;
    private RelativeLayout toolbar;
    private TextView titleView;
    private ImageButton backButton;
    private TextView studyTimeView;
    private ImageView moreButton;

    /**
     * The positive button checks currentStage when it is clicked, not when the dialog opens; the
     * negative button has no listener, so it only dismisses the dialog.
     */
    private void showExitDialog(String msg)
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("提示：");
        builder.setMessage(msg);
        builder.setPositiveButton("确定退出",new DialogInterface.OnClickListener ()
        {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(currentStage == STAGE_TEST)
                {
                    if(taskList != null && taskList.size() > 0) {
                        Map<String, Object> taskDataMap = taskList.get(0);
                        // The stored id must be a Double at runtime: it is unboxed to double and
                        // then truncated to int, e.g. 12.0 becomes 12 and the lookup key becomes
                        // "12". A missing id throws NullPointerException on unboxing.
                        int taskId = (int) (double) taskDataMap.get("taskId");
                        Map<String, Object> reportDataMap = (Map<String, Object>) taskReports.get("" + taskId);
                        // If the first task never got a spell result, or has no report entry at
                        // all, the test has not really started and the screen closes without a
                        // report.
                        if (reportDataMap == null || reportDataMap.get("spell") == null) {
                            finish();
                            return;
                        }
                    }
                    // The report covers every task, including ones never tested, and its callback
                    // moves to STAGE_EXIT whether the request succeeds or fails.
                    submitReport();
                }
                else
                {
                    finish();
                }
            }
        });
        builder.setNegativeButton("继续学习",null);
        builder.show();
    }
    //返回按钮
    private void handleBack()
    {
        //确认是否返回
        if(currentStage == STAGE_TEST)
        {
            // Hides the soft keyboard of the second spell fragment so it does not stay over the
            // exit dialog.
            if(currentFragment instanceof SentenceSpellFragment2) ((SentenceSpellFragment2)currentFragment).hideKeyboard();
            showExitDialog("您还未完成本次句子学习的测评考核，请继续学习！否则，未完成的任务将会扣除记忆豆，是否确认退出？");
        }
        else if(currentStage == STAGE_EXIT)
        {
            finish();
        }
        else if(currentStage == STAGE_RESULT)
        {
            ((SentenceExamFragment)currentFragment).finishExam();
        }
        else
        {
            showExitDialog("您还未完成本次学习，系统将不会记录其学习进度，请继续学习！");
        }
        EventBusUtil.post(new EventBusEvent<String>(35,""));
    }
    private LoadDataLayout loadDataLayout;
    public String planId;
    public String lessonId;
    public String studyCourseId;
    public static final String LEARNING_TASKS_KEY = "learningTasks";

    /**
     * Any of these may be null if the starter left the extra out; planId is sent by loadTasks and
     * the other two by submitReport.
     */
    private void readIntentExtras()
    {
        planId = getIntent().getStringExtra("planId");
        lessonId = getIntent().getStringExtra("lessonId");
        studyCourseId = getIntent().getStringExtra("studyCourseId");
    }
    public int pageIndex = 1;

    /**
     * Called only from a successful loadTasks. The starting stage comes from the "studyIndex"
     * extra and defaults to STAGE_CARD.
     */
    private void startStudy()
    {
        currentStage = getIntent().getIntExtra("studyIndex",STAGE_CARD);
        switchStage(currentStage,null);
    }
    /**
     * The retry handler reloads the task list, and the green, dark-mode status bar matches the
     * card-stage look that setStudyProgress also applies.
     */
    private void initViews()
    {
        fakeStatusBar = findViewById(R.id.fake_status_bar);
        StatusBarUtil.initFakeStatusBar(this,fakeStatusBar);
        toolbar = (RelativeLayout)findViewById(R.id.toolbar);
        titleView = (TextView)findViewById(R.id.topTitle);
        backButton = (ImageButton)findViewById(R.id.toBack);
        //返回按钮设置
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        studyTimeView = (TextView)findViewById(R.id.studyTime);
        moreButton = (ImageView)findViewById(R.id.topMore);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(getApplication(), StudentSpeedSetActivity.class);
                startActivity(mIntent);
            }
        });
        loadDataLayout = (LoadDataLayout)findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener()
        {
            @Override
            public void onRetry(View view, int status) {
                loadTasks();
            }
        });
        com.jaeger.library.StatusBarUtil.setColor(this, this.getResources().getColor(R.color.green), 0);
        com.jaeger.library.StatusBarUtil.setDarkMode(this);
    }
    /**
     * Order matters: fragmentManager must exist before a stage switch, planId must be read before
     * loadTasks sends it, and loadDataLayout is looked up in initViews before loadTasks sets its
     * status.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_sentence_memory_v4);
        fragmentManager = getSupportFragmentManager();
        readIntentExtras();
        initViews();
        loadTasks();
    }
    @Override
    public void onDestroy()
    {
        // Releases the shared audio player singleton before the activity is torn down.
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same confirmation logic as the toolbar button and is
        // consumed, so it never closes the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stage codes understood by switchStage; any other code adds no fragment but is still stored
     * in currentStage.
     */
    public static final int STAGE_CARD = 0;
    public static final int STAGE_SPELL = 2;
    public static final int STAGE_TEST_PREP = 3;
    public static final int STAGE_TEST = 4;
    public static final int STAGE_EXIT = 5;
    public static final int STAGE_RESULT = 6;
    /**
     * Task map handed to the card or test fragment now on screen, also placed in its params under
     * LEARNING_TASKS_KEY.
     */
    public Map<String,Object> currentTask;
    private int currentStage=STAGE_CARD;
    private List<Map<String,Object>> taskList = new ArrayList<Map<String,Object>>();
    /**
     * Count of cards shown so far, which is also the index of the next card in taskList.
     */
    private int cardCount=0;
    /**
     * Count of spell tests started so far, which is also the index of the next task to test.
     */
    private int spellCount=0;
    /**
     * Maps a task id string to that task's entry, which can hold "taskInfo", "markType", "spell"
     * and "spellStr".
     */
    public Map<String,Object> taskReports = new HashMap<String,Object>();
    /**
     * Running total built from addStudyDuration; it is shown through DateUtils.formatDuration and
     * sent with the report as a string.
     */
    public int studyDuration = 0;
    public String reportTitle;
    /**
     * Gives the toolbar and status bar a white, light look for the test stage and fills the
     * progress views inside the given fragment view. spellCount already includes the task on
     * screen, so the first of 8 tests shows 1/8 and a bar at 1*100/8 = 12 (integer division).
     * taskList must not be empty, or the division throws ArithmeticException.
     */
    public void setExamProgress(View fragmentSpellSentenceMemory)
    {
        com.jaeger.library.StatusBarUtil.setColor(this, this.getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
        fakeStatusBar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        backButton.setImageResource(R.mipmap.ic_back_grey);
        titleView.setTextColor(getResources().getColor(R.color.text_black));
        studyTimeView.setTextColor(getResources().getColor(R.color.text_black));
        moreButton.setImageResource(R.mipmap.ic_top_set_grap);
        studyTimeView.setText(DateUtils.formatDuration(studyDuration));

        // Each view is looked up inside the fragment's layout and null-checked, so a layout that
        // lacks one of them is skipped for that view.
        ProgressBar studyProgress = (ProgressBar)fragmentSpellSentenceMemory.findViewById(R.id.studyProgress);
        if(studyProgress != null) studyProgress.setProgress(spellCount * 100 / taskList.size());
        TextView selectCodeView = (TextView)fragmentSpellSentenceMemory.findViewById(R.id.selectCode);
        if(selectCodeView != null) selectCodeView.setText((spellCount)+"");
        TextView countCodeView = (TextView)fragmentSpellSentenceMemory.findViewById(R.id.countCode);
        if(countCodeView != null) countCodeView.setText((taskList.size())+"");
    }
    /**
     * Card-stage counterpart of setExamProgress: green, dark look, with progress taken from
     * cardCount. For example, the third of 5 cards gives 3*100/5 = 60.
     */
    public void setStudyProgress(View fragmentSpellSentenceMemory)
    {
        com.jaeger.library.StatusBarUtil.setColor(this, this.getResources().getColor(R.color.green), 0);
        com.jaeger.library.StatusBarUtil.setDarkMode(this);
        fakeStatusBar.setBackgroundColor(getResources().getColor(R.color.green));
        toolbar.setBackgroundColor(getResources().getColor(R.color.green));
        backButton.setImageResource(R.mipmap.ic_back);
        titleView.setTextColor(getResources().getColor(R.color.white));
        studyTimeView.setTextColor(getResources().getColor(R.color.white));
        moreButton.setImageResource(R.mipmap.ic_top_set);
        studyTimeView.setText(DateUtils.formatDuration(studyDuration));

        ProgressBar studyProgress = (ProgressBar)fragmentSpellSentenceMemory.findViewById(R.id.studyProgress);
        if(studyProgress != null) studyProgress.setProgress(cardCount * 100 / taskList.size());
        TextView selectCodeView = (TextView)fragmentSpellSentenceMemory.findViewById(R.id.selectCode);
        if(selectCodeView != null) selectCodeView.setText((cardCount)+"");
        TextView countCodeView = (TextView)fragmentSpellSentenceMemory.findViewById(R.id.countCode);
        if(countCodeView != null) countCodeView.setText((taskList.size())+"");
    }
    public void addStudyDuration(int duration){
        studyDuration += duration;
    }

    /**
     * Merges into any existing entry for the task, so a call with blank arguments keeps values
     * stored earlier. taskInfo is overwritten on every call, and a null card map is ignored.
     */
    public void saveSpellResult(Map<String,Object> cardDataMap,String markType,String spellResultCode,String spellResultText)
    {
        if(cardDataMap != null)
        {
            String taskId = ""+(int)(double) cardDataMap.get("taskId");
            Map<String,Object> taskReport = (Map<String,Object>)taskReports.get(taskId);
            if(taskReport == null) taskReport = new HashMap<String,Object>();
            taskReport.put("taskInfo",cardDataMap);
            if(!TextUtils2.isBlank(markType)) taskReport.put("markType",markType);
            if(!TextUtils2.isBlank(spellResultCode)) taskReport.put("spell",spellResultCode);
            if(!TextUtils2.isBlank(spellResultText)) taskReport.put("spellStr",spellResultText);
            taskReports.put(taskId,taskReport);
            Logger.d("报告学习内容："+taskReports);
        }
    }
    public void setReportTitle(Map<String,Object> slDataMap){
        // String concatenation turns a missing "title" into the text "null".
        if(slDataMap != null) reportTitle = ""+slDataMap.get("title");
    }
    /**
     * A null paramsMap is replaced with an empty map before it goes into the bundle. currentStage
     * is updated and the transaction is committed even when a branch adds no fragment (the
     * end-of-cards dialog, or the test branch that submits the report); the transaction is empty
     * in those cases.
     */
    public void switchStage(int stageCode, Map<String,Object> paramsMap)
    {
        final FragmentTransaction ms = fragmentManager.beginTransaction();
        Fragment fragment;
        if(paramsMap == null) paramsMap = new HashMap<String,Object>();
        Bundle bundle = new Bundle();
        bundle.putSerializable("paramsMap", (Serializable) paramsMap);
        switch (stageCode)
        {
            case STAGE_CARD:
                // True while cards remain. With 5 tasks and cardCount 4 the fifth card is shown
                // and cardCount becomes 5; the next call opens the dialog instead.
                if (cardCount + 1 <= taskList.size())
                {
                    currentTask = taskList.get(cardCount);
                    paramsMap.put(LEARNING_TASKS_KEY,currentTask);
                    cardCount++;
                    // 创建Fragment
                    fragment = new SentenceMemoryCardFragment();
                    fragment.setArguments(bundle);
                    ms.replace(R.id.fl_change, fragment);
                }
                else
                {
                    // The dialog cannot be cancelled, so "下一步" is the only way out, and it starts
                    // the test stage with the same params map, captured in a final local for the
                    // listener.
                    final Map<String,Object> finalParamsMap = paramsMap;
                    new AlertDialog.Builder(this)
                            .setTitle("提示：")
                            .setMessage("你已经学习了"+taskList.size()+"个句子了，点击【下一步】进行测评环节")
                            .setPositiveButton("下一步",new DialogInterface.OnClickListener ()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switchStage(STAGE_TEST,finalParamsMap);
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
                break;
            case STAGE_SPELL:
                fragment = new StudySentenceImpressFragment();
                fragment.setArguments(bundle);
                ms.replace(R.id.fl_change,fragment);
                break;
            case STAGE_TEST_PREP:
                fragment = new SentenceStudyFragment();
                fragment.setArguments(bundle);
                currentFragment = fragment;
                ms.replace(R.id.fl_change, fragment);
                break;
            case STAGE_TEST:
                // Same counting as the card stage but with spellCount. Once every task has been
                // tested, the report is submitted instead of showing a fragment.
                if(spellCount + 1 <= taskList.size())
                {
                    currentTask = taskList.get(spellCount);
                    paramsMap.put(LEARNING_TASKS_KEY,currentTask);
                    spellCount++;
                    // A study-sentence grade of "0" selects the first spell fragment; any other
                    // value, null included, selects SentenceSpellFragment2, the one handleBack
                    // hides the keyboard for.
                    if("0".equals(app.session.getMemberInfo().getStudySentenceGrade())) {
                        fragment = new SentenceSpellFragment();
                        fragment.setArguments(bundle);
                    }
                    else {
                        fragment = new SentenceSpellFragment2();
                        fragment.setArguments(bundle);
                    }
                    currentFragment = fragment;
                    ms.replace(R.id.fl_change, fragment);
                    break;
                }
                else
                {
                    submitReport();
                }
                break;
            case STAGE_EXIT:
                fragment = new StudySentenceReportFragment();
                fragment.setArguments(bundle);
                currentFragment = fragment;
                ms.replace(R.id.fl_change, fragment);
                break;
            case STAGE_RESULT:
                fragment = new SentenceExamFragment();
                fragment.setArguments(bundle);
                currentFragment = fragment;
                ms.replace(R.id.fl_change, fragment);
                break;
        }
        // Stored before commit, so handleBack sees the new stage even while the fragment
        // transaction is still pending.
        currentStage = stageCode;
        ms.commit();
    }

    /**
     * Requests the plan's sentence tasks with the member's exam-sum setting as pageSize, with
     * caching off and tagged with this activity. Code "0" with a non-empty list replaces taskList
     * and starts the session. An empty list shows the EMPTY state. Another code shows the server
     * message and the ERROR state, and transport failures go to handleRequestError. The layout's
     * retry calls this method again.
     */
    public void loadTasks()
    {
        String taskCount = ""+app.session.getMemberInfo().getStudyExamSum();
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.request.PostRequest request = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studySentenceShorthand/list"));
        request.tag(this);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.params("planId",planId)
                .params("pageSize",taskCount)
                .execute(new JsonCallback<Resp<List<Map<String,Object>>>>(getApplicationContext()) {

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String,Object>>>> response)
                    {
                        Logger.d("失败-->" + response.getException());
                        handleRequestError(loadDataLayout, response);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String,Object>>>> response)
                    {
                        Resp<List<Map<String,Object>>> res = response.body();
                        if("0".equals(res.getCode()))
                        {
                            List<Map<String,Object>> slDataList = res.getData();
                            if(slDataList != null && slDataList.size() > 0)
                            {

                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                taskList = slDataList;
                                startStudy();
                            }
                            else
                            {
                                ToastUtils.showShortToast(context,"暂无学习任务!");
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        }
                        else
                        {
                            ToastUtils.showShortToast(context,res.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }
    /**
     * Builds one result per task, in taskList order, from taskReports. For 3 tasks whose spell
     * values are "1", "0" and missing, it sends completeTask 2, newTask 1, rightNum 1 and wrongNum
     * 2; only the "0" task carries spellRes. Both callbacks switch to STAGE_EXIT, so the report
     * screen opens even when saving fails.
     */
    public void submitReport()
    {
        String lessonId = this.lessonId;
        String studyPlanId = this.planId;
        String studyType = "2";
        String totalTask = ""+taskList.size();
        String reportTitle = this.reportTitle;
        String studyDuration = ""+this.studyDuration;
        int completeCount = 0;
        int rightNum = 0;
        int wrongNum = 0;
        String reportContent = "";
        // With no entries at all, the loop is skipped: rightNum and wrongNum stay 0, and
        // reportContent is sent as an empty string rather than a list of wrong tasks.
        if(taskReports != null && taskReports.size() > 0)
        {
            List<Map<String,Object>> dataList = new ArrayList<Map<String,Object>>();
            for(int i = 0; i < taskList.size(); i ++)
            {
                //获取任务ID
                int taskId = (int)(double) taskList.get(i).get("taskId");
                //获取任务ID下的记录情况
                Map<String,Object>  taskDataMap = (Map<String,Object>) taskReports.get(""+taskId);
                if(taskDataMap == null) taskDataMap = new HashMap<String,Object>();
                Map<String,Object> resultMap = new HashMap<String,Object>();
                resultMap.put("taskId",taskId);
                // A task with no entry or no markType is sent with markType 0 (no mark) and,
                // having no spell result, counts as wrong.
                resultMap.put("markType",taskDataMap.get("markType") == null ? 0 : Integer.parseInt(taskDataMap.get("markType")+""));
                boolean isRight = false;
                //没有拼写结果的任务算作错误
                if(taskDataMap.get("spell") != null)
                {
                    isRight = true;
                    completeCount ++;
                    // The value is parsed from its string form; saveSpellResult stores it as a
                    // String, and text that is not an integer throws NumberFormatException.
                    int resultCode = Integer.parseInt(taskDataMap.get("spell")+"");
                    //spell = 0 代表拼写错误；其他代表拼写正确
                    resultMap.put("spell",resultCode);
                    //只有拼写错误的时候
                    if(resultCode == 0) {
                        // spellRes carries the learner's text only for wrong answers; right
                        // answers send just the code.
                        resultMap.put("spellRes",taskDataMap.get("spellStr"));
                        isRight = false;
                    }
                }
                dataList.add(resultMap);
                //对错都统计进去
                if(isRight) rightNum ++;
                else wrongNum ++;
            }
            reportContent = JsonUtil.toJson(dataList);
            Logger.d(reportContent);
        }
        com.lzy.okgo.request.PostRequest request = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studySentenceShorthand/saveReport"));
        request.tag(this);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        // newTask is the number of tasks without a spell result, so completeTask plus newTask
        // always equals totalTask.
        request.params("id","0")
                .params("studyCourseId",studyCourseId)
                .params("lessonId",lessonId)
                .params("studyPlanId",studyPlanId)
                .params("studyType",studyType)
                .params("totalTask",totalTask)
                .params("reportTitle",reportTitle)
                .params("studyDuration",studyDuration)
                .params("completeTask",completeCount)
                .params("newTask",taskList.size()-completeCount)
                .params("rightNum",rightNum)
                .params("wrongNum",wrongNum)
                .params("reportContent",reportContent)
                .execute(new DialogCallback<Resp<Map<String,Object>>>(this) {

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response)
                    {
                        switchStage(StudySentenceMemory.STAGE_EXIT,null);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response)
                    {
                        switchStage(StudySentenceMemory.STAGE_EXIT,null);
                    }
                });
    }
}
