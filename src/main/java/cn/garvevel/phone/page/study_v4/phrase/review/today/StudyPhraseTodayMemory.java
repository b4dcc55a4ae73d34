/*
 * Runs today's phrase review as a chain of steps, each a fragment that switchStep puts into
 * fl_change with the step's paramsMap as its argument. The public setters and recorders supply the
 * shared state: setDataList the task list, setTodayReport the pre-test report, saveTaskReport the
 * per-task results, and the duration and toolbar methods the header. STEP_MEMORY_CARD and
 * STEP_TRANSLATE each walk taskList with their own counter (learnedCount and testedCount), so
 * every task gets a memory pass and later a test pass. When the test pass runs out of tasks, or
 * the user leaves during a test step, submitReport joins the pre-test report with the per-task
 * results, posts them and shows the report step whether the post succeeds or fails.
 */
package cn.garvevel.phone.page.study_v4.phrase.review.today;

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
import androidx.fragment.app.FragmentTransaction;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.page.student_v4.StudentSpeedSetActivity;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 短语今日复习：学前测试、记忆筛选、短语学习与练习、测评考核（翻译、拼写），最后提交复习报告。
 * Every step fragment replaces fl_change and reads the shared state kept here.
 */
public class StudyPhraseTodayMemory extends BaseActivity {

    /**
     * Step codes for switchStep; onCreate also accepts one as the studyIndex extra to pick the
     * first step.
     */
    public static final int STEP_PRE_TEST = 0;       // 学前测试
    public static final int STEP_PRE_REPORT = 1;     // 学前测试结果
    public static final int STEP_MEMORY_CARD = 2;    // 记忆筛选
    public static final int STEP_IMPRESS = 3;        // 记忆判断
    public static final int STEP_STUDY = 4;          // 短语学习
    public static final int STEP_TRANSLATE = 5;      // 测评考核：翻译
    public static final int STEP_SPELL = 6;          // 测评考核：拼写
    public static final int STEP_REPORT = 7;         // 测评考核报告
    public static final int STEP_EXERCISE = 8;       // 短语练习

    /**
     * Key under which the task being handed out is put into the step's paramsMap.
     */
    public static final String LEARNING_TASKS_KEY = "learningTasks";

    /**
     * Last task handed out by either pass; it keeps its value after a pass ends.
     */
    public Map<String, Object> currentTask;
    // key: taskId as an int string; value: taskInfo, markType, trans, transStr, spell, spellStr, duration
    public Map<String, Object> taskReportMap = new HashMap<>();
    public int currentMode = 3;          // studyType sent with speech results
    public int studySeconds = 0;         // shown in the toolbar
    public int memoryDuration = 0;       // answer time that the test steps add to each task

    /**
     * Empty until setTodayReport is called, and submitReport posts nothing while it is null or
     * empty.
     */
    private Map<String, Object> todayReportMap = new HashMap<>();
    /**
     * Filled from the "data" extra and passed only to the pre-test step.
     */
    private List<Map<String, Object>> oldDataMapList = new ArrayList<>();
    /**
     * Replaced whole by setDataList; its size bounds both passes and is the divisor in
     * showProgress.
     */
    private List<Map<String, Object>> taskList = new ArrayList<>();
    /**
     * Index of the next task for the memory pass; like testedCount it only grows, so each task is
     * handed out once per pass.
     */
    private int learnedCount = 0;
    private int testedCount = 0;
    /**
     * Set by every switchStep call, even one that shows no new fragment; confirmExit decides on
     * it.
     */
    private int currentStep = STEP_PRE_TEST;
    private Fragment currentFragment;

    private View fakeStatusBar;
    private RelativeLayout toolbar;
    private TextView titleView;
    private ImageButton backButton;
    private TextView studyTimeView;
    private ImageView moreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_phrase_today_memory_v4);
        // The cast gives null when the extra is absent; the pre-test step then gets null as its
        // list.
        oldDataMapList = (List<Map<String, Object>>) getIntent().getSerializableExtra("data");
        initViews();
        // Starts at the step named by studyIndex, or the pre-test when the extra is absent.
        switchStep(getIntent().getIntExtra("studyIndex", STEP_PRE_TEST), null);
    }

    private void initViews() {
        fakeStatusBar = findViewById(R.id.fake_status_bar);
        StatusBarUtil.initFakeStatusBar(this, fakeStatusBar);
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.topTitle);
        studyTimeView = findViewById(R.id.studyTime);
        backButton = findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        moreButton = findViewById(R.id.topMore);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplication(), StudentSpeedSetActivity.class));
            }
        });
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.green), 0);
        com.jaeger.library.StatusBarUtil.setDarkMode(this);
    }

    /**
     * Leaving during the test steps submits what was answered; the report step closes at once.
     */
    private void confirmExit() {
        // At the report step there is nothing left to save, so the page closes without asking.
        if (currentStep == STEP_REPORT) {
            finish();
            return;
        }
        // Decides both the warning text and whether confirming submits the report or just closes
        // the page.
        final boolean inTest = currentStep == STEP_TRANSLATE || currentStep == STEP_SPELL;
        // The spelling input's soft keyboard is hidden before the dialog opens.
        if (currentFragment instanceof StudyPhraseTodaySpellInputFragment) {
            ((StudyPhraseTodaySpellInputFragment) currentFragment).hideKeyboard();
        }
        new AlertDialog.Builder(this)
                .setTitle("提示：")
                .setMessage(inTest ? "您还未完成本次短语学习的测评考核，请继续学习！否则，未完成的任务将会扣除记忆豆，是否确认退出？"
                        : "您还未完成本次学习，系统将不会记录其学习进度，请继续学习！")
                .setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // During the test steps, confirming posts the answers and moves to the
                        // report step instead of finishing; in the other steps the page closes and
                        // no progress is saved.
                        if (inTest) {
                            submitReport();
                        } else {
                            finish();
                        }
                    }
                })
                .setNegativeButton("继续学习", null)
                .show();
    }

    /**
     * Builds a fragment for the step and swaps it in. A null params becomes an empty map, and the
     * same map object is stored in the arguments, so a step can pass its data on to the next one.
     */
    public void switchStep(int step, Map<String, Object> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        final Map<String, Object> stepParams = params;
        Bundle args = new Bundle();
        // The cast requires the map to be Serializable at run time, otherwise it throws
        // ClassCastException; a HashMap qualifies.
        args.putSerializable("paramsMap", (Serializable) stepParams);
        Fragment fragment = null;
        switch (step) {
            case STEP_PRE_TEST:
                fragment = new StudyPhraseTodayFragment();
                args.putSerializable("oldDataMapList", (Serializable) oldDataMapList);
                break;
            case STEP_PRE_REPORT:
                fragment = new BeforeReportFragment();
                break;
            case STEP_MEMORY_CARD:
                // Each call hands out the next task; after the last one the test steps follow.
                if (learnedCount < taskList.size()) {
                    // With three tasks, the first three calls hand out tasks 0, 1 and 2, and the
                    // fourth call shows the dialog below instead.
                    currentTask = taskList.get(learnedCount++);
                    stepParams.put(LEARNING_TASKS_KEY, currentTask);
                    fragment = new MemoryCardFragment();
                } else {
                    // The dialog cannot be cancelled, so its button is the only way on, and it
                    // starts the test pass with the same params map.
                    new AlertDialog.Builder(this)
                            .setTitle("提示：")
                            .setMessage("你已经学习了" + taskList.size() + "个短语了，点击【下一步】进行测评环节")
                            .setPositiveButton("下一步", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switchStep(STEP_TRANSLATE, stepParams);
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
                break;
            case STEP_IMPRESS:
                fragment = new PhraseImpressFragment();
                break;
            case STEP_STUDY:
                fragment = new StudyPhraseTodayFragment2();
                break;
            case STEP_TRANSLATE:
                // The tasks are walked a second time for the test; past the last one the report is sent.
                if (testedCount < taskList.size()) {
                    // Uses its own counter, so this pass starts again from the first task no
                    // matter how far the memory pass got.
                    currentTask = taskList.get(testedCount++);
                    stepParams.put(LEARNING_TASKS_KEY, currentTask);
                    fragment = new PhraseTranslateFragment();
                } else {
                    // No fragment is shown here; the report step appears only once the request
                    // returns, and submitReport returns without switching when no pre-test report
                    // was set.
                    submitReport();
                }
                break;
            case STEP_SPELL:
                // A studyPhraseGrade of "0" picks the choice-based spelling step; any other value,
                // null included, picks the typed input step.
                if ("0".equals(app.session.getMemberInfo().getStudyPhraseGrade())) {
                    fragment = new PhraseSpellFragment();
                } else {
                    fragment = new StudyPhraseTodaySpellInputFragment();
                }
                break;
            case STEP_REPORT:
                fragment = new PhraseReportFragment();
                break;
            case STEP_EXERCISE:
                fragment = new PhraseExamFragment();
                break;
        }
        // Updated even when no fragment is made (the end of a pass), so confirmExit sees the step
        // that was asked for.
        currentStep = step;
        if (fragment != null) {
            fragment.setArguments(args);
            currentFragment = fragment;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_change, fragment);
            transaction.commit();
        }
    }

    /**
     * 记录任务的掌握情况; blank arguments keep what an earlier step recorded for the same task.
     */
    public void saveTaskReport(Map<String, Object> task, String markType, String spell, String spellStr,
                               String duration, String trans, String transStr) {
        // A null task records nothing.
        if (task == null) {
            return;
        }
        // taskId is held as a Double and becomes an int string key; for example 12.0 becomes "12",
        // the same key submitReport builds.
        String taskId = (int) (double) (Double) task.get("taskId") + "";
        Map<String, Object> report = (Map<String, Object>) taskReportMap.get(taskId);
        if (report == null) {
            report = new HashMap<>();
        }
        report.put("taskInfo", task);
        // keys and values line up by index. Blank values are skipped, so a later call that passes
        // only trans keeps the markType saved earlier for the same task.
        String[] keys = {"markType", "spell", "spellStr", "duration", "trans", "transStr"};
        String[] values = {markType, spell, spellStr, duration, trans, transStr};
        for (int i = 0; i < keys.length; i++) {
            if (!TextUtils2.isBlank(values[i])) {
                report.put(keys[i], values[i]);
            }
        }
        taskReportMap.put(taskId, report);
    }

    /**
     * Sends the pre-test report with the memory results of every task, then shows the report step
     * whether the save succeeds or not.
     */
    public void submitReport() {
        // Without a pre-test report nothing is posted, and the report step is not shown either.
        if (todayReportMap == null || todayReportMap.size() == 0) {
            return;
        }
        Map<String, Object> examMap = new HashMap<>();
        // The pre-test content and its duration are wrapped together and sent as reportContent.
        examMap.put("exam", todayReportMap.get("reportContent"));
        examMap.put("examDuration", todayReportMap.get("studyDuration") + "");
        int memoryRightNum = 0;
        int memoryWrongNum = 0;
        int memoryDurationSum = 0;
        List<Map<String, Object>> contentList = new ArrayList<>();
        for (Map<String, Object> task : taskList) {
            // Converted the same way as in saveTaskReport so that the lookup key matches.
            int taskId = (int) (double) (Double) task.get("taskId");
            Map<String, Object> result = (Map<String, Object>) taskReportMap.get(taskId + "");
            Map<String, Object> item = new HashMap<>();
            item.put("taskId", taskId);
            // Every task must already have a report holding markType, because both the map lookup
            // and the int parse assume it is there.
            item.put("markType", Integer.parseInt(result.get("markType") + ""));
            boolean transOk = putResult(item, result, "trans", "transRes", "transStr");
            boolean spellOk = putResult(item, result, "spell", "spellRes", "spellStr");
            // memoryDuration sent to the server is this sum of per-task durations; tasks with no
            // duration add nothing.
            if (result.get("duration") != null) {
                memoryDurationSum += Integer.parseInt(result.get("duration") + "");
            }
            contentList.add(item);
            // 翻译和拼写都对才算记住
            if (transOk && spellOk) {
                // A task with either answer missing counts as wrong, since putResult returns false
                // when the key is absent.
                memoryRightNum++;
            } else {
                memoryWrongNum++;
            }
        }
        // Pre-test totals are passed through as strings from todayReportMap, while the memory
        // counts and content are computed above.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyPhraseReview/saveReportForReview"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("studyType", todayReportMap.get("studyType") + "")
                .params("totalTask", todayReportMap.get("totalTask") + "")
                .params("studyDuration", todayReportMap.get("studyDuration") + "")
                .params("rightNum", todayReportMap.get("rightNum") + "")
                .params("wrongNum", todayReportMap.get("wrongNum") + "")
                .params("memoryRightNum", memoryRightNum)
                .params("memoryWrongNum", memoryWrongNum)
                .params("reportContent", JsonUtil.toJson(examMap))
                .params("memoryDuration", memoryDurationSum)
                .params("memoryContent", JsonUtil.toJson(contentList))
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        // Both outcomes go to the report step, so a failed save still ends the
                        // review.
                        switchStep(STEP_REPORT, null);
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        switchStep(STEP_REPORT, null);
                    }
                });
    }

    /**
     * Copies one answer flag (1 right, 0 wrong) into the uploaded item, with the wrong answer
     * text; returns whether it was right.
     */
    private boolean putResult(Map<String, Object> item, Map<String, Object> result, String key, String resKey, String strKey) {
        // An absent answer copies nothing into the item and counts as not right.
        if (result.get(key) == null) {
            return false;
        }
        // Parsed from the value's string form: "1" is copied as 1 and counts as right, "0" is
        // copied as 0 and also stores the wrong text, for example transStr under transRes.
        int flag = Integer.parseInt(result.get(key) + "");
        item.put(key, flag);
        if (flag == 0) {
            item.put(resKey, result.get(strKey));
        }
        return flag != 0;
    }

    public void addStudyDuration(int seconds) {
        // Only the counter changes; the toolbar text is refreshed the next time setToolbarColors
        // runs.
        studySeconds += seconds;
    }

    public void addMemoryDuration(int seconds) {
        memoryDuration += seconds;
    }

    public void setDataList(List<Map<String, Object>> dataList) {
        // The list is replaced, but learnedCount and testedCount are not reset.
        this.taskList = dataList;
    }

    public void setTodayReport(Map<String, Object> todayReportMap) {
        this.todayReportMap = todayReportMap;
    }

    public void setStudyTime(String studyTime) {
        studyTimeView.setText(studyTime);
    }

    public void setToolbarTitle(String title) {
        titleView.setText(title);
    }

    /**
     * White toolbar for the test steps; progress counts the tested phrases.
     */
    public void setExamProgress(View view) {
        setToolbarColors(R.color.white, R.color.text_black, R.mipmap.ic_back_grey, R.mipmap.ic_top_set_grap);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
        // Passing testedCount shows how many phrases the test pass has handed out so far.
        showProgress(view, testedCount);
    }

    /**
     * Green toolbar for the memory steps; progress counts the learned phrases.
     */
    public void setStudyProgress(View view) {
        setToolbarColors(R.color.green, R.color.white, R.mipmap.ic_back, R.mipmap.ic_top_set);
        com.jaeger.library.StatusBarUtil.setDarkMode(this);
        showProgress(view, learnedCount);
    }

    private void setToolbarColors(int background, int text, int backIcon, int moreIcon) {
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(background), 0);
        fakeStatusBar.setBackgroundColor(getResources().getColor(background));
        toolbar.setBackgroundColor(getResources().getColor(background));
        backButton.setImageResource(backIcon);
        titleView.setTextColor(getResources().getColor(text));
        studyTimeView.setTextColor(getResources().getColor(text));
        moreButton.setImageResource(moreIcon);
        // Each recolour also rewrites the study time from studySeconds.
        studyTimeView.setText(DateUtils.formatDuration(studySeconds));
    }

    private void showProgress(View view, int count) {
        ProgressBar studyProgress = view.findViewById(R.id.studyProgress);
        // Each progress view is looked up in the given view and skipped when missing, so a step
        // layout can show any subset of them.
        if (studyProgress != null) {
            // Integer percent: 2 of 3 tasks gives 66; taskList must not be empty here, since its
            // size is the divisor.
            studyProgress.setProgress(count * 100 / taskList.size());
        }
        TextView selectCode = view.findViewById(R.id.selectCode);
        if (selectCode != null) {
            selectCode.setText(count + "");
        }
        TextView countCode = view.findViewById(R.id.countCode);
        if (countCode != null) {
            countCode.setText(taskList.size() + "");
        }
    }

    @Override
    public void onDestroy() {
        // Releases the shared audio player used by the steps before the page goes away.
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed and follows the same confirmation as the toolbar back
            // button.
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
