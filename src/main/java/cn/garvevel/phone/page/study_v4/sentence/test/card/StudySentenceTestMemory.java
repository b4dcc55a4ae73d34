/*
 * Runs a sentence memory session. It fetches the tasks for the given sentence ids, then steps
 * through them in two passes. In the card pass, learnedCount moves through the list. In the test
 * pass, reviewedCount moves through the list. At the end it posts a report and shows the result
 * screen. switchStep is the one place that swaps fragments into R.id.fl_change. The fragments call
 * back into it and into saveTaskResult, addLearnTime and the progress setters. State shared across
 * these calls is taskList, both counters, currentTask, currentStep and taskReports, which
 * submitReport turns into the request. Back navigation goes through confirmExit, which acts on
 * currentStep.
 */
package cn.garvevel.phone.page.study_v4.sentence.test.card;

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
import cn.garvevel.phone.page.study_v4.sentence.review.today.SentenceSpellInputFragment;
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

public class StudySentenceTestMemory extends BaseActivity {

    private View fakeStatusBar;
    /**
     * STEP_START and STEP_CARD share the value 2, and STEP_IMPRESSION and STEP_IMPRESSION_ALT
     * share 3, so switchStep handles each pair the same way. Starting at STEP_START therefore
     * enters the card step.
     */
    public static final int STEP_START = 2;
    public static final int STEP_IMPRESSION = 3;
    public static final int STEP_CARD = 2;
    public static final int STEP_IMPRESSION_ALT = 3;
    public static final int STEP_NEVER = 4;
    public static final int STEP_REVIEW = 5;
    public static final int STEP_FINISH = 6;
    public static final int STEP_FINAL_TEST = 7;

    public static final String STUDY_TYPE_KEY = "studyType";

    public static final String LEARNING_TASKS_KEY = "learningTasks";

    private int studyType = 2;
    public int defaultMode = 1;

    private int currentStep = STEP_START;
    private Fragment currentFragment;
    /**
     * Set by switchStep before a card or test fragment is created; StudySentenceMemoryCardFragment
     * reads it directly instead of from its arguments.
     */
    public Map<String, Object> currentTask;
    private List<Map<String, Object>> taskList = new ArrayList<>();
    /**
     * Index of the next task for the card pass. It is incremented when a card is created, so while
     * a card is on screen it equals that card's 1-based position.
     */
    private int learnedCount = 0;
    /**
     * The same cursor for the test pass.
     */
    private int reviewedCount = 0;

    private RelativeLayout toolbar;
    private TextView titleView;
    private ImageButton backButton;
    private TextView studyTimeView;
    private ImageView moreButton;
    private LoadDataLayout loadDataLayout;

    private FragmentManager fragmentManager;

    private Map<String, Object> dataMap;
    /**
     * Per-task results keyed by taskId as a string; saveTaskResult fills it and submitReport reads
     * it.
     */
    public Map<String, Object> taskReports = new HashMap<>();
    /**
     * Seconds added by fragments through addLearnTime; the progress setters show them in the
     * toolbar.
     */
    public int learnTime = 0;
    public int testDuration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_sentence_test_memory_v4);
        fragmentManager = getSupportFragmentManager();
        // readExtras must run before loadTasks, which needs dataMap. initViews must also run
        // first, because loadTasks uses loadDataLayout.
        readExtras();
        initViews();
        loadTasks();
    }

    public void loadTasks() {
        // Without dataMap no request is sent and the layout status is left as it is; the retry
        // listener also calls this method.
        if (dataMap == null) {
            return;
        }
        String sentenceIds=dataMap.get("sentenceIds")+"";
        int studyType = (int) (double) this.studyType;
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.request.PostRequest<Resp<List<Map<String,  Object>>>> request = com.lzy.okgo.OkGo.<Resp<List<Map<String,  Object>>>>post(ApiEndpoints.buildApiUrl("studySentenceLaoJi/start"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.params("sentenceIds", sentenceIds);
        request.params("studyType", studyType);
        request.execute(new JsonCallback<Resp<List<Map<String,  Object>>>>(getApplicationContext()) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> resp = response.body();
                // Code "0" with a non-empty list replaces taskList and opens the first step. An
                // empty list shows the EMPTY state, and any other code shows the server message
                // with the ERROR state.
                if ("0".equals(resp.getCode())) {
                    List<Map<String,  Object>> list = resp.getData();
                    if (list != null && list.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        taskList = list;
                        startFromIntent();
                    } else {
                        ToastUtils.showShortToast(context, "暂无学习任务!");
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                // Network and parse failures go to the shared handler, which is given the layout
                // to update.
                handleRequestError(loadDataLayout, response);
            }
        });
    }

    private void readExtras() {
        studyType = getIntent().getIntExtra(STUDY_TYPE_KEY, 2);
        dataMap = (Map<String, Object>) getIntent().getSerializableExtra("dataMap");
    }

    private void startFromIntent() {
        // The "studyIndex" extra lets the caller start at any step; without it the session starts
        // at 2, the card step, which takes task 0.
        currentStep = getIntent().getIntExtra("studyIndex", STEP_START);
        switchStep(currentStep, null);
    }

    private void initViews() {
        fakeStatusBar = findViewById(R.id.fake_status_bar);
        StatusBarUtil.initFakeStatusBar(this, fakeStatusBar);
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.topTitle);
        backButton = (ImageButton) findViewById(R.id.toBack);
        // The toolbar back button and the hardware back key both go through confirmExit.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        studyTimeView = (TextView) findViewById(R.id.studyTime);
        //更多
        moreButton = (ImageView) findViewById(R.id.topMore);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplication(), StudentSpeedSetActivity.class);
                startActivity(i);
            }
        });
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);

        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadTasks();
            }
        });
        //初始化状态栏样式
        com.jaeger.library.StatusBarUtil.setColor(this,
                getResources().getColor(R.color.green), 0);
        com.jaeger.library.StatusBarUtil.setDarkMode(this);
    }

    @Override
    public void onDestroy() {
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so it never closes the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void confirmExit() {
        // In the test pass the keyboard is hidden before the dialog appears. Confirming submits
        // whatever results exist so far.
        if (currentStep == STEP_REVIEW) {
            if (currentFragment instanceof SentenceSpellInputFragment) {
                ((SentenceSpellInputFragment)currentFragment).hideKeyboard();
            }
            showExitDialog("您还未完成本次句子学习的测评考核，请继续学习！否则，未完成的任务将会扣除记忆豆，是否确认退出？");
        } else if (currentStep == STEP_FINISH) {
            finish();
        } else if (currentStep == STEP_FINAL_TEST) {
            // The cast relies on switchStep having stored a SentenceTypingFragment as
            // currentFragment for STEP_FINAL_TEST.
            SentenceTypingFragment f = (SentenceTypingFragment)currentFragment;
            f.onTestFinished();
        } else {
            // Covers the card and judge steps: confirming leaves without saving progress.
            showExitDialog("您还未完成本次学习，系统将不会记录其学习进度，请继续学习！");
        }
    }

    private void showExitDialog(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("提示：");
        dialog.setMessage(msg);
        dialog.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // In the test pass, confirming posts the report; its callbacks then open the
                // finish screen instead of closing the activity.
                if (currentStep == STEP_REVIEW) {
                    submitReport();
                } else {
                    finish();
                }
            }
        });
        dialog.setNegativeButton("继续学习", null);
        dialog.show();
    }

    /**
     * Builds the arguments for the requested step and replaces the fragment in R.id.fl_change. For
     * card and review steps it first picks the next task and advances its counter.
     */
    public void switchStep(int step, Map<String, Object> params) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (params == null) {
            // Gives every fragment a params map, even when the caller passes null.
            params = new HashMap<>();
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("paramsMap", (Serializable) params);
        switch (step) {
            case STEP_CARD:
                //判断是否学习完所有任务
                if (learnedCount + 1 <= taskList.size()) {
                    currentTask = taskList.get(learnedCount);
                    params.put(LEARNING_TASKS_KEY, currentTask);
                    learnedCount++;
                    Fragment cardFragment = new StudySentenceMemoryCardFragment();
                    cardFragment.setArguments(bundle);
                    transaction.replace(R.id.fl_change, cardFragment);
                } else {
                    final Map<String, Object> finalParams = params;
                    // The dialog cannot be cancelled, so "next" is the only way on; it starts the
                    // test pass with the same params. In this branch nothing is added to the
                    // transaction, but currentStep still becomes STEP_CARD.
                    new AlertDialog.Builder(this)
                            .setTitle("提示：")
                            .setMessage("你已经学习了" + taskList.size() + "个句子了，点击【下一步】进行测评环节")
                            .setPositiveButton("下一步", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switchStep(STEP_REVIEW, finalParams);
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
                break;
            case STEP_NEVER:
                // currentTask is not advanced here, so this fragment works on the task whose card
                // was just answered.
                currentFragment = new StudySentenceCardFragment();
                currentFragment.setArguments(bundle);
                transaction.replace(R.id.fl_change, currentFragment);
                break;
            case STEP_REVIEW:
                // reviewedCount works like learnedCount but for the test pass. Once every task has
                // been tested, the report is submitted.
                if (reviewedCount + 1 <= taskList.size()) {
                    currentTask = taskList.get(reviewedCount);
                    params.put(LEARNING_TASKS_KEY, currentTask);
                    reviewedCount++;
                    // A member grade of "0" selects SentenceSpellFragment; any other value selects
                    // SentenceSpellInputFragment, whose keyboard confirmExit hides.
                    boolean isSpellTest = "0".equals(app.session.getMemberInfo().getStudySentenceGrade());
                    if (isSpellTest) {
                        currentFragment = new SentenceSpellFragment();
                        currentFragment.setArguments(bundle);
                        transaction.replace(R.id.fl_change, currentFragment);
                    } else {
                        currentFragment = new SentenceSpellInputFragment();
                        currentFragment.setArguments(bundle);
                        transaction.replace(R.id.fl_change, currentFragment);
                    }
                } else {
                    // Every task has been tested. currentStep still becomes STEP_REVIEW until the
                    // report callback switches to STEP_FINISH.
                    submitReport();
                }
                break;
            case STEP_IMPRESSION:
                Fragment judgeFragment = new MemoryJudgeFragment();
                judgeFragment.setArguments(bundle);
                transaction.replace(R.id.fl_change, judgeFragment);
                break;
            case STEP_FINISH:
                currentFragment = new SentenceReportFragment();
                currentFragment.setArguments(bundle);
                transaction.replace(R.id.fl_change, currentFragment);
                break;
            case STEP_FINAL_TEST:
                currentFragment = new cn.garvevel.phone.page.study_v4.sentence.test.card.SentenceTypingFragment();
                currentFragment.setArguments(bundle);
                transaction.replace(R.id.fl_change, currentFragment);
                break;
            default:
                break;
        }
        // currentStep is updated for every step, including the branches that add no fragment.
        currentStep = step;
        transaction.commit();
    }

    public void submitReport() {
        //taskList每一项中保存taskId字段
        int studyType = this.studyType;
        String totalTask = taskList.size() + "";
        int memoryRightNum = 0;
        int memoryWrongNum = 0;
        int memoryDuration = 0;
        String memoryContent = "";
        // With no saved results, the counts stay 0 and memoryContent stays empty, but totalTask
        // still sends the list size.
        if (taskReports != null && taskReports.size() > 0) {
            List<Map<String, Object>> reports = new ArrayList<>();
            for (int i = 0; i < taskList.size(); i++) {
                Map<String, Object> taskInfo = taskList.get(i);
                // Uses the same Double-to-int conversion as saveTaskResult, so the keys match: a
                // taskId of 12.0 looks up "12".
                int taskId = (int) (double) taskInfo.get("taskId");
                Map<String, Object> taskReport = (Map<String, Object>) taskReports.get(taskId + "");
                //key：任务id，value：
                // taskInfo：任务对象，markType：分类类型
                // trans：释义拼写：对/错，transStr：错误的拼写，
                // spell：单词拼写：对/错，spellStr：错误的拼写，
                // duration：作答时长
                Map<String, Object> report = new HashMap<>();
                report.put("taskId", taskId);
                // saveTaskResult stores markType as a string such as "2" or "5"; it is parsed back
                // to an int here.
                report.put("markType", Integer.parseInt(taskReport.get("markType") + ""));
                boolean isTransRight = false;
                boolean isSpellRight = false;
                if (taskReport.get("trans") != null) {
                    int trans = Integer.parseInt(taskReport.get("trans") + "");
                    report.put("trans", trans);
                    // Any non-zero value counts as right; a zero also sends the wrong answer as
                    // transRes.
                    isTransRight = (trans != 0);
                    if (!isTransRight) {
                        report.put("transRes", taskReport.get("transStr"));
                    }
                }
                if (taskReport.get("spell") != null) {
                    int spell = Integer.parseInt(taskReport.get("spell") + "");
                    report.put("spell", spell);
                    isSpellRight = (spell != 0);
                    if (!isSpellRight) {
                        report.put("spellRes", taskReport.get("spellStr"));
                    }
                }
                // Each task's duration adds to memoryDuration; tasks without one add nothing.
                if (taskReport.get("duration") != null) {
                    int duration = Integer.parseInt(taskReport.get("duration") + "");
                    memoryDuration += duration;
                }
                reports.add(report);
                // A task is right only if both trans and spell are present and non-zero. For
                // example, trans 1 with spell 0 counts as wrong, and so does spell 1 with no trans
                // entry.
                if (isTransRight && isSpellRight) {
                    memoryRightNum++;
                } else {
                    memoryWrongNum++;
                }
            }
            memoryContent = JsonUtil.toJson(reports);
        }
        com.lzy.okgo.request.PostRequest<Resp<Map<String,  Object>>> request = com.lzy.okgo.OkGo.<Resp<Map<String,  Object>>>post(ApiEndpoints.buildApiUrl("studySentenceLaoJi/saveReport"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        // examId is sent as an int only when the session belongs to an exam.
        if (dataMap.get("examId") != null) {
            request.params("examId", (int) (double) dataMap.get("examId"));
        }
        request.params("studyType", studyType);
        request.params("totalTask", totalTask);
        request.params("memoryRightNum", memoryRightNum);
        request.params("memoryWrongNum", memoryWrongNum);
        request.params("memoryDuration", memoryDuration);
        request.params("memoryContent", memoryContent);
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                // On success the finish screen opens, and exam sessions also post event 49 on the
                // EventBus.
                switchStep(STEP_FINISH, null);
                if (dataMap.get("examId") != null) {
                    EventBusUtil.post(new EventBusEvent<>(49, ""));
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                // A failed save also opens the finish screen, so the user is not left on the last
                // test.
                switchStep(STEP_FINISH, null);
            }
        });
    }

    /**
     * Gives the toolbar its white test-pass look and shows progress from reviewedCount. For
     * example, 2 of 5 gives 40, and 1 of 3 gives 33 after integer division. Each view is
     * null-checked because a fragment layout may not contain it.
     */
    public void setExamProgress(View fragmentView) {
        com.jaeger.library.StatusBarUtil.setColor(this,
                getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
        fakeStatusBar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        backButton.setImageResource(R.mipmap.ic_back_grey);
        titleView.setTextColor(getResources().getColor(R.color.text_black));
        studyTimeView.setTextColor(getResources().getColor(R.color.text_black));
        moreButton.setImageResource(R.mipmap.ic_top_set_grap);
        studyTimeView.setText(DateUtils.formatDuration(learnTime));
        //学习进度
        ProgressBar studyProgress = (ProgressBar) fragmentView.findViewById(R.id.studyProgress);
        if (studyProgress != null) {
            studyProgress.setProgress(reviewedCount * 100 / taskList.size());
        }
        TextView studyProgressNumber = (TextView) fragmentView.findViewById(R.id.selectCode);
        if (studyProgressNumber != null) {
            studyProgressNumber.setText(reviewedCount + "");
        }
        TextView studyCountNumber = (TextView) fragmentView.findViewById(R.id.countCode);
        if (studyCountNumber != null) {
            studyCountNumber.setText(taskList.size() + "");
        }
    }

    /**
     * Gives the toolbar its green card-pass look and shows progress from learnedCount. Because
     * learnedCount is incremented before the card is created, the first card of 4 already shows 25
     * and "1".
     */
    public void setStudyProgress(View fragmentView) {
        com.jaeger.library.StatusBarUtil.setColor(this,
                getResources().getColor(R.color.green), 0);
        com.jaeger.library.StatusBarUtil.setDarkMode(this);
        fakeStatusBar.setBackgroundColor(getResources().getColor(R.color.green));
        toolbar.setBackgroundColor(getResources().getColor(R.color.green));
        backButton.setImageResource(R.mipmap.ic_back);
        titleView.setTextColor(getResources().getColor(R.color.white));
        studyTimeView.setTextColor(getResources().getColor(R.color.white));
        moreButton.setImageResource(R.mipmap.ic_top_set);
        studyTimeView.setText(DateUtils.formatDuration(learnTime));
        //学习进度
        ProgressBar studyProgress = (ProgressBar) fragmentView.findViewById(R.id.studyProgress);
        if (studyProgress != null) {
            studyProgress.setProgress(learnedCount * 100 / taskList.size());
        }
        TextView studyProgressNumber = (TextView) fragmentView.findViewById(R.id.selectCode);
        if (studyProgressNumber != null) {
            studyProgressNumber.setText(learnedCount + "");
        }
        TextView studyCountNumber = (TextView) fragmentView.findViewById(R.id.countCode);
        if (studyCountNumber != null) {
            studyCountNumber.setText(taskList.size() + "");
        }
    }

    /**
     * Takes seconds; the card fragment passes the time it was on screen.
     */
    public void addLearnTime(int time) {
        learnTime += time;
    }

    public void addTestTime(int time) {
        testDuration += time;
    }

    /**
     * Replaces the list without resetting learnedCount or reviewedCount.
     */
    public void setTaskList(List<Map<String, Object>> list) {
        this.taskList = list;
    }

    public void onSentenceStateChanged(Map<String,  Object> study, boolean known) {
    }

    /**
     * Merges one task's result into taskReports, creating the entry on first use. taskInfo is
     * replaced on every call.
     */
    public void saveTaskResult(Map<String, Object> task, String markType, String spell, String spellStr, String duration) {
        if (task != null) {
            // The cast only works if taskId is stored as a Double; 12.0 becomes the key "12".
            int taskId = (int) (double) task.get("taskId");
            Map<String, Object> taskReport = (Map<String, Object>) taskReports.get(taskId + "");
            if (taskReport == null) {
                taskReport = new HashMap<>();
            }
            taskReport.put("taskInfo", task);
            // Blank arguments are skipped so a later call cannot erase earlier fields. For
            // example, the card stores markType "2", and a later call with spell "1" and duration
            // "8" keeps that "2".
            if (!TextUtils2.isBlank(markType)) {
                taskReport.put("markType", markType);
            }
            if (!TextUtils2.isBlank(spell)) {
                taskReport.put("spell", spell);
            }
            if (!TextUtils2.isBlank(spellStr)) {
                taskReport.put("spellStr", spellStr);
            }
            if (!TextUtils2.isBlank(duration)) {
                taskReport.put("duration", duration);
            }
            // Needed to store a newly created map; an existing map is put back under the same key.
            taskReports.put(taskId + "", taskReport);
            Logger.d("报告学习内容：" + taskReports);
        }
    }

    public void setTimeText(String timeText) {
        studyTimeView.setText(timeText);
    }

    public void setToolbarTitle(String title) {
        // The call is ignored while titleView is still unbound.
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
