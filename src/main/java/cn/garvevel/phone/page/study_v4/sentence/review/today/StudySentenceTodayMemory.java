/*
 * Runs one sentence-study session in a single activity by swapping a fragment into one container
 * for each integer stage, starting at the stage given by the "studyIndex" extra. The learn and
 * test stages each walk taskList in order, using learnedCount and testedCount as cursors. Public
 * methods let other code set the task list and today's report, add study time, and store per-task
 * results in taskResultMap. When testing runs past the last task, submitReport posts the exam
 * figures and the per-task memory results, then shows the summary stage whether the request
 * succeeds or fails. The toolbar switches between a green learning style and a white exam style.
 */
package cn.garvevel.phone.page.study_v4.sentence.review.today;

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

import cn.garvevel.phone.util.StatusBarUtil;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.page.student_v4.StudentSpeedSetActivity;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.TextUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudySentenceTodayMemory extends BaseActivity
{
    // 句子今日学习模块
    public static final int
            STAGE_REVIEW_LIST = 0,
            STAGE_INTRO = 1,
            STAGE_SENTENCE_LEARN = 2,			// 句子学习环节
            STAGE_GRADE_ZERO = 3,
            STAGE_SENTENCE_TEST = 4,
            STAGE_MEMORY_STEP = 5,
            STAGE_SUMMARY = 6,					// 总结
            STAGE_TEST_RESULT = 7;

    /**
     * showStage stores the task being learned or tested in the fragment's params map under this
     * key.
     */
    public static final String LEARNING_TASKS_KEY = "learningTasks";

    private FragmentManager fragmentManager;
    /**
     * Set only by the INTRO, SENTENCE_TEST, MEMORY_STEP, SUMMARY and TEST_RESULT stages, so after
     * the other stages it can still point at an earlier fragment; handleBack casts it according to
     * stageIndex.
     */
    private Fragment currentFragment;

    //控件声明
    private View fakeStatusBar;
    private RelativeLayout toolbar;
    private TextView topTitle;
    private ImageButton backButton;
    public int mode = 1;
    private TextView studyTimeView;
    private ImageView moreButton;
    /**
     * The last stage passed to showStage, even when that call showed a dialog or submitted the
     * report instead of replacing the fragment; handleBack and the exit dialog branch on it.
     */
    private int stageIndex = 0;
    /**
     * Forwarded only to the STAGE_REVIEW_LIST fragment, under "oldDataMapList".
     */
    private List<Map<String, Object>> oldDataMapList = new ArrayList<>(); // 上一个界面传递过来的数据
    /**
     * Replaced whole by setTaskList; its size is the total shown in the progress views and the
     * bound for both the learn and test cursors.
     */
    private List<Map<String, Object>> taskList = new ArrayList<>();

    /**
     * Also the index of the next task to learn; each STAGE_SENTENCE_LEARN call that shows a card
     * increments it.
     */
    private int learnedCount = 0; // 已学句子数量
    private int testedCount = 0; // 已考核句子数量
    public Map<String, Object> currentTask;
    /**
     * Keyed by the task id written as an integer string (for example "12"); each value is a map
     * holding taskInfo, plus markType, spell, spellStr and duration when they were supplied.
     */
    public Map<String, Object> taskResultMap = new HashMap<>();
    public Map<String, Object> todayReportMap = new HashMap<>();
    /**
     * Only grows through addStudyTime and is shown, formatted, whenever either progress style is
     * applied.
     */
    public int studyTimeSeconds = 0; // 学习时长
    public int memoryDurationSeconds = 0; // 记忆阶段的时长

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_sentence_today_memory_v4);

        // fragmentManager and oldDataMapList must be ready before initStage, because showStage
        // begins a transaction and the review-list stage forwards the old data.
        fragmentManager = getSupportFragmentManager();
        initOldData();
        initViews();
        initStage();
    }

    private void initOldData() {
        // Unchecked cast; the field becomes null when the intent has no "data" extra.
        oldDataMapList = (List<Map<String, Object>>)getIntent().getSerializableExtra("data");
    }

    private void initStage() {
        // Lets the caller open the session at any stage, not only at the review list.
        stageIndex = getIntent().getIntExtra("studyIndex", STAGE_REVIEW_LIST);
        showStage(stageIndex, null);
    }


    private void initViews() {
        fakeStatusBar = findViewById(R.id.fake_status_bar);
        StatusBarUtil.initFakeStatusBar(this, fakeStatusBar);

        toolbar = (RelativeLayout) findViewById(R.id.toolbar);

        topTitle = (TextView)findViewById(R.id.topTitle);

        backButton = (ImageButton) findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        studyTimeView = (TextView) findViewById(R.id.studyTime);

        moreButton = (ImageView) findViewById(R.id.topMore);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplication(), StudentSpeedSetActivity.class);
                startActivity(intent);
            }
        });

        // The initial green status bar matches the learning style that setStudyProgress applies.
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.green), 0);
        com.jaeger.library.StatusBarUtil.setDarkMode(this);
    }

    /**
     * Chooses what leaving means for the current stage: during the memory test it warns that
     * unfinished tasks cost points, the summary closes at once, the test-result stage hands over
     * to its fragment's finishStudy, and any other stage warns that progress will not be recorded.
     */
    private void handleBack() {
        if (stageIndex == STAGE_MEMORY_STEP) {
            // Closes the soft keyboard of the spelling input fragment before the dialog appears.
            if (currentFragment instanceof SentenceSpellInputFragment) {
                ((SentenceSpellInputFragment) currentFragment).hideKeyboard();
            }
            showExitDialog("您还未完成本次句子学习的测评考核，请继续学习！否则，未完成的任务将会扣除记忆豆，是否确认退出？");
        } else if (stageIndex == STAGE_SUMMARY) {
            finish();
        } else if (stageIndex == STAGE_TEST_RESULT) {
            ((SentenceReviewFragment)currentFragment).finishStudy();
        } else {
            showExitDialog("您还未完成本次学习，系统将不会记录其学习进度，请继续学习！");
        }

        // Both events are posted on every back press, whichever branch ran and before the user
        // answers any dialog.
        EventBusUtil.post(new EventBusEvent<>(23, ""));
        EventBusUtil.post(new EventBusEvent<>(24, ""));
    }

    /**
     * Confirming during the memory test submits the report, which leads to the summary, instead of
     * closing; in other stages it finishes the activity. The negative button has no listener, so
     * it only dismisses the dialog.
     */
    private void showExitDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示：");
        builder.setMessage(msg);
        builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (stageIndex == STAGE_MEMORY_STEP) {
                    submitReport();
                } else {
                    StudySentenceTodayMemory.this.finish();
                }
            }
        });
        builder.setNegativeButton("继续学习", null);
        builder.show();
    }

    /**
     * Seconds are added and never reset within this activity.
     */
    public void addStudyTime(int time) {
        this.studyTimeSeconds += time;
    }

    public void addMemoryDuration(int time) {
        this.memoryDurationSeconds += time;
    }

    public void setTaskList(List<Map<String, Object>> dataMapList) {
        this.taskList = dataMapList;
    }

    /**
     * Merges one task's result into taskResultMap. taskId must be a Double (as a JSON parser
     * yields numbers) and is truncated, so 12.0 becomes key "12". Null or empty strings leave
     * earlier values in place, so repeated calls can fill the fields step by step; a null dataMap
     * is ignored.
     */
    public void saveTaskResult(Map<String, Object> dataMap, String markType, String spell, String spellStr, String duration) {
        if (dataMap != null) {
            String taskIdKey = "" + (int) ((Double) dataMap.get("taskId")).doubleValue();

            Map<String, Object> tempTaskResultMap = (Map<String, Object>) taskResultMap.get(taskIdKey);
            if (tempTaskResultMap == null) {
                tempTaskResultMap = new HashMap<String, Object>();
            }
            tempTaskResultMap.put("taskInfo", dataMap);
            if (!TextUtils2.isEmpty(markType)) {
                tempTaskResultMap.put("markType", markType);
            }
            if (!TextUtils2.isEmpty(spell)) {
                tempTaskResultMap.put("spell", spell);
            }
            if (!TextUtils2.isEmpty(spellStr)) {
                tempTaskResultMap.put("spellStr", spellStr);
            }
            if (!TextUtils2.isEmpty(duration)) {
                tempTaskResultMap.put("duration", duration);
            }

            // This put is what stores a newly created entry; for an existing entry it re-stores
            // the same map.
            taskResultMap.put(taskIdKey, tempTaskResultMap);
            Logger.d("报告学习内容：" + taskResultMap);
        }
    }

    public void setStudyTimeText(String studyTime) {
        studyTimeView.setText(studyTime);
    }

    /**
     * Applies the white exam style and fills the progress widgets from testedCount. For example, 3
     * tested of 10 tasks sets progress to 3*100/10 = 30; the integer division turns 1 of 3 into
     * 33.
     */
    public void setExamProgress(View view) {
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
        fakeStatusBar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        backButton.setImageResource(R.mipmap.ic_back_grey);
        topTitle.setTextColor(getResources().getColor(R.color.text_black));
        studyTimeView.setTextColor(getResources().getColor(R.color.text_black));
        moreButton.setImageResource(R.mipmap.ic_top_set_grap);
        studyTimeView.setText(DateUtils.formatDuration(studyTimeSeconds));

        // Widgets are looked up in the view passed in, and each one is skipped when that layout
        // does not have it.
        ProgressBar studyProgress = (ProgressBar) view.findViewById(R.id.studyProgress);
        if (studyProgress != null) {
            studyProgress.setProgress(testedCount * 100 / taskList.size());
        }

        TextView selectCode = (TextView)view.findViewById(R.id.selectCode);
        if (selectCode != null) {
            selectCode.setText(testedCount + "");
        }

        TextView countCode = (TextView)view.findViewById(R.id.countCode);
        if (countCode != null) {
            countCode.setText(taskList.size() + "");
        }
    }

    /**
     * Mirror of setExamProgress that uses the green learning style and learnedCount, so 4 learned
     * of 8 tasks shows 50 with "4" and "8".
     */
    public void setStudyProgress(View view) {
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.green), 0);
        com.jaeger.library.StatusBarUtil.setDarkMode(this);
        fakeStatusBar.setBackgroundColor(getResources().getColor(R.color.green));
        toolbar.setBackgroundColor(getResources().getColor(R.color.green));
        backButton.setImageResource(R.mipmap.ic_back);
        topTitle.setTextColor(getResources().getColor(R.color.white));
        studyTimeView.setTextColor(getResources().getColor(R.color.white));
        moreButton.setImageResource(R.mipmap.ic_top_set);
        studyTimeView.setText(DateUtils.formatDuration(studyTimeSeconds));

        ProgressBar studyProgress = (ProgressBar) view.findViewById(R.id.studyProgress);
        if (studyProgress != null) {
            studyProgress.setProgress(learnedCount * 100 / taskList.size());
        }

        TextView selectCode = (TextView)view.findViewById(R.id.selectCode);
        if (selectCode != null) {
            selectCode.setText(learnedCount + "");
        }

        TextView countCode = (TextView)view.findViewById(R.id.countCode);
        if (countCode != null) {
            countCode.setText(taskList.size() + "");
        }
    }

    public void setTodayReport(Map<String, Object> todayReportMap) {
        this.todayReportMap = todayReportMap;
    }

    public void setTitleText(String title) {
        if (topTitle != null) {
            topTitle.setText(title);
        }
    }

    public void onMemoryResult(Map<String, Object> currentTask, boolean isSuccess) {

    }

    /**
     * Builds a Bundle around paramsMap (a new empty map when null) and replaces fl_change with the
     * fragment for the stage. For the learn and memory stages it first advances the matching
     * cursor, and past the last task it shows a dialog or submits instead. stageIndex is updated
     * and the transaction committed in every case, even when nothing was replaced.
     */
    public void showStage(int stage, Map<String, Object> paramsMap) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (paramsMap == null) {
            paramsMap = new HashMap<>();
        }
        // A final copy so the anonymous dialog listener below can pass the same map on to the
        // memory stage.
        final Map<String, Object> parmasMap = paramsMap;
        Bundle data = new Bundle();
        // The Bundle keeps the map object, so the task put into the map later in the learn and
        // memory cases still reaches the fragment.
        data.putSerializable("paramsMap", (Serializable) parmasMap);

        Fragment fragment;
        switch (stage) {
            case STAGE_REVIEW_LIST:
                fragment = new SentenceSpellFragment();
                data.putSerializable("oldDataMapList", (Serializable)oldDataMapList);
                fragment.setArguments(data);
                fragmentTransaction.replace(R.id.fl_change, fragment);
                break;

            case STAGE_INTRO:
                fragment = new StudyBeforeReportFragment();
                fragment.setArguments(data);
                fragmentTransaction.replace(R.id.fl_change, fragment);
                currentFragment = fragment;
                break;
            case STAGE_GRADE_ZERO:
                fragment = new SentenceImpressFragment();
                fragment.setArguments(data);
                fragmentTransaction.replace(R.id.fl_change, fragment);
                break;
            case STAGE_SENTENCE_TEST:
                fragment = new StudySentenceTodayFragment();
                fragment.setArguments(data);
                fragmentTransaction.replace(R.id.fl_change, fragment);
                currentFragment = fragment;
                break;
            case STAGE_SUMMARY:
                fragment = new SentenceReportFragment();
                fragment.setArguments(data);
                fragmentTransaction.replace(R.id.fl_change, fragment);
                currentFragment = fragment;
                break;
            case STAGE_SENTENCE_LEARN:
                // Equivalent to learnedCount < size. With 5 tasks, the calls at learnedCount 0 to
                // 4 show cards, and the sixth call shows the dialog.
                if (learnedCount + 1 <= taskList.size()) {
                    currentTask = taskList.get(learnedCount);
                    parmasMap.put(LEARNING_TASKS_KEY, currentTask);

                    learnedCount++;

                    fragment = new StudyMemoryCardFragment();
                    fragment.setArguments(data);
                    fragmentTransaction.replace(R.id.fl_change, fragment);
                } else {
                    // Not cancelable, so the only way on is the button that starts the memory
                    // stage.
                    new AlertDialog.Builder(this)
                            .setTitle("提示：")
                            .setMessage("你已经学习了" + taskList.size() + "个句子了，点击【下一步】进行测评环节")
                            .setPositiveButton("下一步", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showStage(STAGE_MEMORY_STEP, parmasMap);
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
                break;
            case STAGE_MEMORY_STEP:
                // Same cursor rule as learning. Once every task is tested, submitReport runs; it
                // does nothing when todayReportMap is null or empty, and then the current fragment
                // stays.
                if (testedCount + 1 <= taskList.size()) {
                    currentTask = taskList.get(testedCount);
                    parmasMap.put(LEARNING_TASKS_KEY, currentTask);
                    testedCount++;

                    // A study-sentence grade of "0" gets SentenceSpellFragment2; any other grade
                    // gets SentenceSpellInputFragment, the only one whose keyboard handleBack
                    // hides.
                    if ("0".equals(app.session.getMemberInfo().getStudySentenceGrade())) {
                        fragment = new SentenceSpellFragment2();
                        fragment.setArguments(data);
                        fragmentTransaction.replace(R.id.fl_change, fragment);
                        currentFragment = fragment;
                    } else {
                        fragment = new SentenceSpellInputFragment();
                        fragment.setArguments(data);
                        fragmentTransaction.replace(R.id.fl_change, fragment);
                        currentFragment = fragment;
                    }
                } else {
                    submitReport();
                }
                break;
            case STAGE_TEST_RESULT:
                fragment = new SentenceReviewFragment();
                fragment.setArguments(data);
                fragmentTransaction.replace(R.id.fl_change, fragment);
                currentFragment = fragment;
                break;
            default:
                break;
        }
        stageIndex = stage;
        fragmentTransaction.commit();
    }

    /**
     * Needs a non-empty todayReportMap. Its values are turned into strings by concatenation, so a
     * missing key is sent as "null". The exam part is sent as JSON of the report content plus its
     * duration. The memory part is rebuilt from taskResultMap in taskList order.
     */
    public void submitReport() {
        if (todayReportMap != null && todayReportMap.size() > 0) {
            String studyType = todayReportMap.get("studyType") + "";
            String studyDuration = todayReportMap.get("studyDuration") + "";
            String totalTask = todayReportMap.get("totalTask") + "";
            String rightNum = todayReportMap.get("rightNum") + "";
            String wrongNum = todayReportMap.get("wrongNum") + "";

            // 计算考试内容
            Map<String, Object> examMap = new HashMap<String, Object>();
            examMap.put("exam", todayReportMap.get("reportContent"));
            examMap.put("examDuration", studyDuration);

            String reportContent = JsonUtil.toJson(examMap);

            // 计算记忆内容
            String memoryContent = "";
            int memoryRightNum = 0;
            int memoryWrongNum = 0;
            // A local sum of per-task durations; it hides the field of the same name, which is not
            // read here.
            int memoryDurationSeconds = 0;

            // 保存记忆阶段的数据
            if (taskResultMap != null && taskResultMap.size() > 0) {
                List<Map<String, Object>> contentList = new ArrayList<>();

                // Each task in taskList is expected to have a result entry with a markType, since
                // both are read without a null check.
                for (int i = 0; i < taskList.size(); i++) {
                    Map<String, Object> taskInfo = taskList.get(i);
                    int taskId = (int)((Double) taskInfo.get("taskId")).doubleValue();

                    Map<String, Object> taskResult = (Map<String, Object>) taskResultMap.get(taskId + "");

                    boolean isTransOK = false,
                            isSpellOK = false;

                    Map<String, Object> saveItem = new HashMap<>();
                    saveItem.put("taskId", taskId);
                    saveItem.put("markType", Integer.parseInt(taskResult.get("markType") + ""));

                    if (taskResult.get("trans") != null) {
                        int trans = Integer.parseInt(taskResult.get("trans") + "");
                        saveItem.put("trans", trans);

                        if (trans == 0) {
                            saveItem.put("transRes", taskResult.get("transStr"));
                        } else {
                            isTransOK = true;
                        }
                    }

                    if (taskResult.get("spell") != null) {
                        int spell = Integer.parseInt(taskResult.get("spell") + "");
                        saveItem.put("spell", spell);

                        if (spell == 0) {
                            saveItem.put("spellRes", taskResult.get("spellStr"));
                        } else {
                            isSpellOK = true;
                        }
                    }

                    if (taskResult.get("duration") != null) {
                        int duration = Integer.parseInt(taskResult.get("duration") + "");
                        memoryDurationSeconds += duration;
                    }

                    contentList.add(saveItem);

                    // Both parts must be right: trans 1 with spell 1 counts right, while trans 1
                    // with spell 0, or a missing trans, counts wrong.
                    if (isTransOK && isSpellOK) {
                        // 均正确
                        memoryRightNum++;
                    } else {
                        // 只要一个错就算错
                        memoryWrongNum++;
                    }
                }

                memoryContent = JsonUtil.toJson(contentList);
            }

            // No cache, and tagged with this activity. The success and error handlers both move to
            // the summary stage, so a failed upload does not leave the learner on the last test
            // screen.
            com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studySentenceReview/saveReportForReview"))
                    .tag(this)
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                    .params("studyType", studyType)
                    .params("totalTask", totalTask)
                    .params("studyDuration", studyDuration)
                    .params("rightNum", rightNum)
                    .params("wrongNum", wrongNum)
                    .params("memoryRightNum", memoryRightNum)
                    .params("memoryWrongNum", memoryWrongNum)
                    .params("reportContent", reportContent)
                    .params("memoryDuration", memoryDurationSeconds)
                    .params("memoryContent", memoryContent)
                    .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                            showStage(STAGE_SUMMARY, null);
                        }

                        @Override
                        public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                            showStage(STAGE_SUMMARY, null);
                        }

                    });
        }
    }

    @Override
    public void onDestroy() {
        // Releases the shared audio player when the session closes.
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same path as the toolbar button. Returning true consumes
        // the key, so the default finish does not bypass the exit dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            handleBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
