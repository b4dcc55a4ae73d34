/*
 * Runs one phrase-study session: it loads the member's phrase tasks for a plan, then steps through
 * study stages by swapping fragments into one container, and ends by posting a study report.
 * loadTasks fills taskList and then enters the stage given by the "studyIndex" extra. switchStage
 * is the single place that changes stage, and it walks taskList with two cursors: learnedCount for
 * card reading and reviewedCount for review. Public methods record per-task answers into
 * taskResults, add study time and repaint the toolbar and progress views. submitReport folds
 * taskList and taskResults into counts and a JSON list, then shows the result stage whether or not
 * the upload succeeds.
 */
package cn.garvevel.phone.page.study_v4.phrase.plan.card;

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

/**
 * Holds all session state. taskList must be loaded before any stage that indexes it is shown.
 */
public class StudyPhraseMemory extends BaseActivity {
    /**
     * Key under which switchStage puts the current task map into the params bundle handed to each
     * card or review fragment.
     */
    public static final String LEARNING_TASKS_KEY = "learningTasks";

    /**
     * Stage codes accepted by switchStage and by the "studyIndex" extra. currentStage keeps the
     * last one used. The value 1 is not one of them.
     */
    public static final int STEP_INIT = 0;
    public static final int STEP_PREVIEW = 2;
    public static final int STEP_LEARN = 3;
    public static final int STEP_REVIEW = 4;
    public static final int STEP_TEST = 5;
    public static final int STEP_RESULT = 6;
    public static final int STEP_FINISH = 7;


    public int defaultStage = STEP_LEARN;
    private LoadDataLayout loadLayout;

    private View fakeStatusBar;
    private RelativeLayout toolbar;
    private TextView titleView;
    private ImageButton backButton;
    private TextView studyTimeView;
    private ImageView moreButton;

    private FragmentManager fragmentManager;
    /**
     * Starts at STEP_INIT and is overwritten at the end of every switchStage call.
     * handleBackAction and the exit dialog branch on it.
     */
    private int currentStage = STEP_INIT;
    /**
     * Assigned for the learn, review, test, result and finish stages, but not for STEP_INIT or
     * STEP_PREVIEW. In those two stages it keeps whatever fragment was set before.
     */
    private Fragment currentFragment;
    /**
     * Empty until loadTasks succeeds, then replaced wholesale by the server list. Its order
     * decides which task each cursor picks next.
     */
    private List<Map<String, Object>> taskList = new ArrayList<>();
    /**
     * Index of the next task for STEP_INIT and only ever increases. With 3 tasks, three STEP_INIT
     * calls show cards 0, 1 and 2, and the fourth call shows the move-to-test dialog instead.
     */
    private int learnedCount = 0;          // 已学习短语个数
    private int reviewedCount = 0;         // 已复习量

    public String planId;                    // 学习计划ID
    public String lessonId;                     // 当前学习课程ID
    public String studyCourseId;          // 学习单元ID
    public String reportTitle;                  // 学习报告标题
    /**
     * Keys are the task id written as a decimal string, so a taskId of 12.0 in the task map is
     * stored under "12".
     */
    public Map<String, Object> taskResults = new HashMap<>();  // 学习任务结果Map，key=taskID
    public Map<String, Object> currentTask;                    // 当前学习任务
    /**
     * Summed by addStudyDuration and never reset here. It is shown formatted in the toolbar and
     * sent raw as studyDuration.
     */
    public int studyDurationSeconds = 0;                       // 学习耗时

    /**
     * 从意图中获取所需标识和参数
     */
    private void readIntentExtras() {
        // A missing extra leaves the field null, and it is then sent as-is in both requests.
        planId = getIntent().getStringExtra("planId");
        lessonId = getIntent().getStringExtra("lessonId");
        studyCourseId = getIntent().getStringExtra("studyCourseId");
    }

    /**
     * 根据传递参数进入指定的学习环节
     */
    private void startFromIndex() {
        // Defaults to 0, which is STEP_INIT. It is only called after a successful load, so stages
        // that index taskList have data.
        currentStage = getIntent().getIntExtra("studyIndex", 0);
        switchStage(currentStage, null);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        fakeStatusBar = findViewById(R.id.fake_status_bar);
        StatusBarUtil.initFakeStatusBar(this, fakeStatusBar);
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.topTitle);
        backButton = (ImageButton) findViewById(R.id.toBack);
        // The toolbar back button and the hardware back key both route through handleBackAction.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackAction();
            }
        });

        studyTimeView = (TextView) findViewById(R.id.studyTime);
        moreButton = (ImageView) findViewById(R.id.topMore);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the speed settings screen on top of this one; the session here is not
                // finished.
                Intent intent = new Intent(getApplication(), StudentSpeedSetActivity.class);
                startActivity(intent);
            }
        });

        loadLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                // Retry re-runs the whole load, which on success calls startFromIndex again.
                loadTasks();
            }
        });

        // Starts with the green status bar that setStudyProgress also uses; setExamProgress
        // switches it to white.
        com.jaeger.library.StatusBarUtil.setColor(this, this.getResources().getColor(R.color.green), 0);
        com.jaeger.library.StatusBarUtil.setDarkMode(this);
    }

    /**
     * 头部返回键响应
     */
    private void handleBackAction() {
        // In the test stage the soft keyboard of the typed-answer fragment is hidden first, so it
        // doesn't cover the dialog.
        if (currentStage == STEP_TEST) {
            if (currentFragment instanceof SpellInputFragment) {
                ((SpellInputFragment) currentFragment).hideKeyboard();
            }
            showExitDialog("您还未完成本次短语学习的测评考核，请继续学习！否则，未完成的任务将会扣除记忆豆，是否确认退出？");
        } else if (currentStage == STEP_RESULT) {
            // The result stage has nothing left to lose, so it closes without asking.
            finish();
        } else if (currentStage == STEP_FINISH) {
            // 打分卡
            PhraseExamCardFragment fragment = (PhraseExamCardFragment) currentFragment;
            // Relies on switchStage having set currentFragment to a PhraseExamCardFragment for
            // STEP_FINISH. Leaving is handed to that fragment.
            fragment.submitFinish();

        } else {
            showExitDialog("您还未完成本次学习，系统将不会记录其学习进度，请继续学习！");
        }
        // Posted on every back action in every branch, before the user answers any dialog.
        EventBusUtil.post(new EventBusEvent<String>(33, ""));
    }

    /**
     * 显示退出对话框
     */
    private void showExitDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示：");
        builder.setMessage(msg);
        builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the review and test stages can upload a report on exit; every other stage
                // just closes.
                if (currentStage == STEP_REVIEW || currentStage == STEP_TEST) {
                    if (taskList != null && taskList.size() > 0) {
                        // Only the first task is checked. If it lacks either a "trans" or a
                        // "spell" result, the screen closes without a report.
                        Map<String, Object> task = taskList.get(0);
                        // taskId is held in the map as a Double. It is unboxed as double and
                        // truncated to int to build the same string key used by saveTaskResult.
                        int taskID = (int) ((double) task.get("taskId"));
                        Map<String, Object> result = (Map<String, Object>) taskResults.get(taskID + "");
                        if (result == null || result.get("trans") == null || result.get("spell") == null) {
                            finish();
                            return;
                        }
                    }
                    // 提交学习报告
                    submitReport();

                } else {
                    finish();
                }
            }
        });
        // A null listener just dismisses the dialog and keeps the current stage.
        builder.setNegativeButton("继续学习", null);
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_phrase_memory_v4);
        // Must be set before loadTasks, because a successful load calls switchStage, which uses
        // it.
        fragmentManager = getSupportFragmentManager();

        // Runs before loadTasks because planId is sent with the task request.
        readIntentExtras(); // 计划ID、单元ID、课程ID
        initViews();
        loadTasks();
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default back handling never closes the activity
        // directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * White, light-mode styling for the review and test stages, with progress taken from
     * reviewedCount. With 3 of 8 reviewed, integer division gives 300 / 8 = 37 percent.
     */
    public void setExamProgress(View view) {
        com.jaeger.library.StatusBarUtil.setColor(this, this.getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
        fakeStatusBar.setBackgroundColor(this.getResources().getColor(R.color.white));
        toolbar.setBackgroundColor(this.getResources().getColor(R.color.white));
        backButton.setImageResource(R.mipmap.ic_back_grey);
        titleView.setTextColor(getResources().getColor(R.color.text_black));
        studyTimeView.setTextColor(this.getResources().getColor(R.color.text_black));
        moreButton.setImageResource(R.mipmap.ic_top_set_grap);
        studyTimeView.setText(DateUtils.formatDuration(studyDurationSeconds));// 学习耗时

        // Looks these views up in the fragment view passed in. Each one is optional and skipped
        // when absent.
        ProgressBar bar = (ProgressBar) view.findViewById(R.id.studyProgress);
        if (bar != null) {
            bar.setProgress(reviewedCount * 100 / taskList.size());
        }

        TextView selectCodeTextView = (TextView) view.findViewById(R.id.selectCode); // 已复习
        if (selectCodeTextView != null) {
            selectCodeTextView.setText("" + reviewedCount);
        }
        TextView countCodeTextView = (TextView) view.findViewById(R.id.countCode); // 总量
        if (countCodeTextView != null) {
            countCodeTextView.setText("" + taskList.size());
        }
    }

    /**
     * Green counterpart of setExamProgress, driven by learnedCount. With 5 of 10 cards read, the
     * bar shows 50.
     */
    public void setStudyProgress(View view) {
        com.jaeger.library.StatusBarUtil.setColor(this, this.getResources().getColor(R.color.green), 0);
        com.jaeger.library.StatusBarUtil.setDarkMode(this);
        fakeStatusBar.setBackgroundColor(this.getResources().getColor(R.color.green));
        toolbar.setBackgroundColor(this.getResources().getColor(R.color.green));
        backButton.setImageResource(R.mipmap.ic_back);
        titleView.setTextColor(this.getResources().getColor(R.color.white));
        studyTimeView.setTextColor(this.getResources().getColor(R.color.white));
        moreButton.setImageResource(R.mipmap.ic_top_set);

        studyTimeView.setText(DateUtils.formatDuration(studyDurationSeconds));// 学习耗时

        ProgressBar bar = (ProgressBar) view.findViewById(R.id.studyProgress);
        if (bar != null) {
            bar.setProgress(learnedCount * 100 / taskList.size());

        }
        TextView selectCodeTextView = (TextView) view.findViewById(R.id.selectCode);
        if (selectCodeTextView != null) {
            selectCodeTextView.setText("" + learnedCount);
        }
        TextView countCodeTextView = (TextView) view.findViewById(R.id.countCode);
        if (countCodeTextView != null) {
            countCodeTextView.setText("" + taskList.size());
        }
    }

    /**
     * 累计耗时
     *
     * @param plusSeconds 累加时长
     */
    public void addStudyDuration(int plusSeconds) {
        // Adds to the running total that the two progress methods display and submitReport sends.
        studyDurationSeconds += plusSeconds;
    }

    /**
     * 保存学习任务结果
     */
    @SuppressWarnings("unchecked")
    public void saveTaskResult(Map<String, Object> task, String markType, String spellStatus, String spellStr, String transStatus, String transStr) {
        // A null task records nothing.
        if (task == null) return;

        int taskID = (int) ((double) task.get("taskId"));
        // Reuses the task's existing map, so results saved in separate calls are merged. A
        // translation answer followed later by a spelling answer keeps both.
        Map<String, Object> result = (Map<String, Object>) taskResults.get(taskID + "");
        if (result == null) {
            result = new HashMap<>();
        }
        result.put("taskInfo", task);

        // Blank arguments leave earlier values untouched, so this method can add or overwrite a
        // field but never clear one.
        if (!TextUtils2.isBlank(markType)) {
            result.put("markType", markType);
        }
        if (!TextUtils2.isBlank(transStatus)) {
            result.put("trans", transStatus);
        }
        if (!TextUtils2.isBlank(transStr)) {
            result.put("transStr", transStr);
        }
        if (!TextUtils2.isBlank(spellStatus)) {
            result.put("spell", spellStatus);
        }
        if (!TextUtils2.isBlank(spellStr)) {
            result.put("spellStr", spellStr);
        }

        // Needed when a new map was created above; for an existing map it simply re-puts the same
        // object.
        taskResults.put(taskID + "", result);
        Logger.d("报告学习内容：" + taskResults);
    }

    public void setReportTitle(Map<String, Object> lesson) {
        if (lesson != null) {
            // Concatenating with "" turns a missing title into the text "null". A null lesson
            // leaves the previous title in place.
            reportTitle = lesson.get("title") + "";
        }
    }

    /**
     * 切换学习环节
     */
    public void switchStage(int stage, Map<String, Object> params) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (params == null) {
            params = new HashMap<>();
        }
        // The Bundle stores the same params map object, so entries added below, such as the
        // current task, are still in it when the fragment reads its arguments in-process.
        Bundle bundle = new Bundle();
        bundle.putSerializable("paramsMap", (Serializable) params);
        switch (stage) {
            case STEP_INIT: // 第一次读卡
                // Same as learnedCount < taskList.size().
                if (learnedCount + 1 <= taskList.size()) {
                    currentTask = taskList.get(learnedCount);
                    params.put(LEARNING_TASKS_KEY, currentTask);
                    learnedCount++;
                    PhraseMemoryCardFragment memoryCardFragment = new PhraseMemoryCardFragment();
                    memoryCardFragment.setArguments(bundle);
                    transaction.replace(R.id.fl_change, memoryCardFragment);
                } else {
                    // Copied to a final local so the anonymous listener can pass the same params
                    // on to STEP_REVIEW.
                    final Map<String, Object> finalParams = params;
                    // The dialog cannot be cancelled, so its button is the only way forward.
                    // Meanwhile the transaction below commits with no change and currentStage is
                    // still set to STEP_INIT.
                    new AlertDialog.Builder(this).setTitle("提示：").setMessage("你已经学习了" + taskList.size() + "个短语了，点击【下一步】进行测评环节")
                            .setPositiveButton("下一步", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switchStage(STEP_REVIEW, finalParams);
                                }
                            }).setCancelable(false).show();
                }
                break;

            case STEP_PREVIEW: // 短语印象
                StudyPhraseImpressFragment phraseImpressFragment = new StudyPhraseImpressFragment();
                phraseImpressFragment.setArguments(bundle);
                transaction.replace(R.id.fl_change, phraseImpressFragment);
                break;

            case STEP_LEARN: // 短语学习
                PhraseStudyFragment phraseCardFragment = new PhraseStudyFragment();
                phraseCardFragment.setArguments(bundle);
                currentFragment = phraseCardFragment;
                transaction.replace(R.id.fl_change, phraseCardFragment);
                break;

            case STEP_REVIEW:  //  测评复习
                // reviewedCount works like learnedCount. Once every task has been reviewed, the
                // next call submits the report instead of showing a fragment.
                if (reviewedCount + 1 <= taskList.size()) {
                    currentTask = taskList.get(reviewedCount);
                    params.put(LEARNING_TASKS_KEY, currentTask);
                    reviewedCount++;

                    PhraseTranslateFragment phraseTranslateFragment = new PhraseTranslateFragment();
                    phraseTranslateFragment.setArguments(bundle);
                    currentFragment = phraseTranslateFragment;
                    transaction.replace(R.id.fl_change, phraseTranslateFragment);
                } else {
                    submitReport();

                }
                break;
            case STEP_TEST: // 短语测评
                // A grade of "0" selects StudyPhraseSpellFragment. Any other value, including
                // null, selects SpellInputFragment, whose keyboard handleBackAction hides.
                if ("0".equals(app.session.getMemberInfo().getStudyPhraseGrade())) {
                    StudyPhraseSpellFragment phraseSpellFragment = new StudyPhraseSpellFragment();
                    phraseSpellFragment.setArguments(bundle);
                    currentFragment = phraseSpellFragment;
                    transaction.replace(R.id.fl_change, phraseSpellFragment);
                } else {
                    SpellInputFragment spellInputFragment = new SpellInputFragment();
                    spellInputFragment.setArguments(bundle);
                    currentFragment = spellInputFragment;
                    transaction.replace(R.id.fl_change, spellInputFragment);
                }
                break;
            case STEP_RESULT: // 学习成果报告
                StudyPhraseReportFragment phraseReportFragment = new StudyPhraseReportFragment();
                phraseReportFragment.setArguments(bundle);
                currentFragment = phraseReportFragment;
                transaction.replace(R.id.fl_change, phraseReportFragment);
                break;
            case STEP_FINISH: // 短语打分卡
                PhraseExamCardFragment examCardFragment = new PhraseExamCardFragment();
                examCardFragment.setArguments(bundle);
                currentFragment = examCardFragment;
                transaction.replace(R.id.fl_change, examCardFragment);
                break;


        }
        // Set even when the stage did not change the container, such as an exhausted STEP_INIT or
        // an unknown code.
        currentStage = stage;
        transaction.commit();
    }

    /**
     * 加载任务列表
     */
    public void loadTasks() {
        // The member's exam sum is sent as pageSize, which sets how many tasks the list request
        // asks for.
        String requestUrl = ApiEndpoints.buildApiUrl("studyPhraseShorthand/list");
        String pageSize = app.session.getMemberInfo().getStudyExamSum() + "";
        // The loading state stays until one of the callbacks below sets SUCCESS, EMPTY or ERROR.
        loadLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.OkGo.<Resp<List<Map<String, Object>>>>post(requestUrl)
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId", planId)
                .params("pageSize", pageSize)
                .execute(new JsonCallback<Resp<List<Map<String, Object>>>>(getApplicationContext()) {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                        handleRequestError(loadLayout, response);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                        Resp<List<Map<String, Object>>> resp = response.body();
                        String returnCode = resp.getCode();
                        // Only the code "0" counts as success. Any other code shows the server
                        // message and the error state with its retry.
                        if ("0".equals(returnCode)) {
                            List<Map<String, Object>> data = resp.getData();
                            if (data != null && data.size() > 0) {
                                loadLayout.setStatus(LoadDataLayout.SUCCESS);
                                // The learnedCount and reviewedCount cursors are not reset when
                                // the list is replaced.
                                taskList = data;
                                startFromIndex();
                            } else {
                                // With no tasks, no stage is started and the layout stays in its
                                // empty state.
                                ToastUtils.showShortToast(context, "暂无学习任务!");
                                loadLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                            loadLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    /**
     * 提交学习报告
     */
    public void submitReport() {
        String requestUrl = ApiEndpoints.buildApiUrl("studyPhraseShorthand/saveReport");
        // The id "0" and studyType "2" are fixed for every report from this screen.
        String id = "0";
        String paramLessonId = lessonId;
        String paramPlanId = planId;
        String paramCourseId = studyCourseId;
        String studyType = "2";
        String totalTask = taskList.size() + "";
        // Shadows the field and reads the same value; it stays null if setReportTitle never
        // received a lesson.
        String reportTitle = this.reportTitle;
        String studyDuration = studyDurationSeconds + "";
        String paramReportContent = "";
        int completeTask = 0;
        int newTask;
        int rightNum = 0;
        int wrongNum = 0;
        // 组装学习报告内容
        if (taskResults != null && taskResults.size() > 0) {
            List<Map<String, Object>> list = new ArrayList<>();
            // Walks every loaded task in order and reads each one's saved result map by id.
            for (int i = 0; i < taskList.size(); i++) {
                Map<String, Object> task = taskList.get(i);
                int taskId = (int) ((double) task.get("taskId"));
                Map<String, Object> info = (Map<String, Object>) taskResults.get(taskId + "");
                Map<String, Object> taskItem = new HashMap<>();
                taskItem.put("taskId", taskId);
                // markType was saved as a string, so it is parsed back to an int for the JSON
                // item.
                int markType = Integer.parseInt(info.get("markType") + "");
                taskItem.put("markType", markType);

                int transRight = 0;
                if (info.get("trans") != null) {
                    // A status of 0 is treated as wrong and the user's answer text is attached as
                    // transRes. Any other status counts as right.
                    int transStatus = Integer.parseInt(info.get("trans") + "");
                    taskItem.put("trans", transStatus);
                    if (transStatus == 0) {
                        Object transStr = info.get("transStr");
                        taskItem.put("transRes", transStr);
                    } else {
                        transRight = 1;
                    }
                }
                int spellRight = 0;
                if (info.get("spell") != null) {
                    int spellStatus = Integer.parseInt(info.get("spell") + "");
                    taskItem.put("spell", spellStatus);
                    if (spellStatus == 0) {
                        Object spellStr = info.get("spellStr");
                        taskItem.put("spellRes", spellStr);
                    } else {
                        spellRight = 1;
                    }
                    // A task counts as completed only when it has a spelling result; a translation
                    // result alone does not.
                    completeTask++;
                }
                list.add(taskItem);
                // A task is right only when both answers are right; missing or wrong in either
                // makes it wrong. For 4 tasks with 3 spelled and 2 right in both, the report has
                // completeTask 3, newTask 1, rightNum 2 and wrongNum 2.
                if (transRight == 1 && spellRight == 1) {
                    rightNum++;
                } else {
                    wrongNum++;
                }
            }
            // Serialized as a JSON array of the per-task items built above.
            paramReportContent = JsonUtil.toJson(list);
            Logger.d(paramReportContent);
        }
        newTask = taskList.size() - completeTask;

        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(requestUrl)
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("id", id)
                .params("lessonId", paramLessonId)
                .params("studyPlanId", paramPlanId)
                .params("studyCourseId", paramCourseId)
                .params("studyType", studyType)
                .params("totalTask", totalTask)
                .params("reportTitle", reportTitle)
                .params("studyDuration", studyDuration)
                .params("completeTask", completeTask)
                .params("newTask", newTask)
                .params("rightNum", rightNum)
                .params("wrongNum", wrongNum)
                .params("reportContent", paramReportContent)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(StudyPhraseMemory.this) {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        // A failed upload still moves to the result stage, so the session never
                        // stalls here.
                        switchStage(STEP_RESULT, null); // 跳转到学习报告界面
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {

                        String returnCode = response.body().getCode();
                        // Moves to the result stage whatever code the server returns.
                        switchStage(STEP_RESULT, null); // 跳转到学习报告界面
                    }
                });
    }


}
