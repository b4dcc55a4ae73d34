/*
 * Runs one word-study session as a sequence of numbered steps, each shown by swapping a fragment
 * into the fl_change container. The hosted fragments call back into this activity's public methods
 * to move between steps, record per-word results and update the toolbar. State they share lives
 * here: the word list, two cursors (learnedCount for learning and reviewedCount for review),
 * accumulated study times and the report maps. onCreate reads the intent extras, binds the toolbar
 * and then shows the step named by the studyIndex extra. When review has passed the last word and
 * todayReportMap holds data, submitReport posts the results and then shows the report step whether
 * the request succeeds or fails.
 */
package cn.garvevel.phone.page.study_v4.word.review.today;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.page.student_v4.StudentStudySetActivity;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.StatusBarUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that owns the step state; fragments reach it through its public methods and fields
 * rather than through their own copies.
 */
public class StudyWordTodayMemory extends BaseActivity {
    // 当前学习阶段
    public int currentStep = 0;
    // 当前学习单词TaskMap
    public Map<String, Object> currentTaskMap;

    // 学习步骤
    public static final int STEP_SIWEI_REVIEW = 0;
    /**
     * Step codes for switchStep. Each of 0 to 9 matches one case there. Any other code only hides
     * the mode toggle, stores the code in stepIndex and commits an empty transaction.
     */
    public static final int STEP_WORD_LIST = 1;
    public static final int STEP_LEARN_WORD = 2;
    public static final int STEP_LOADING = 3;
    public static final int STEP_FULL_ABILITY = 4;
    public static final int STEP_EXTREME_MEMORY = 5;
    public static final int STEP_REVIEW = 6;
    public static final int STEP_REPORT = 7;
    public static final int STEP_EXTREME_REVIEW = 8;
    public static final int STEP_FINISH = 9;

    // 当前stepIndex
    private int stepIndex = 0;
    //碎片
    private FragmentManager fragmentManager;
    /**
     * Assigned in most switchStep cases; after STEP_SIWEI_REVIEW or STEP_LOADING it keeps whatever
     * fragment it held before.
     */
    private Fragment currentFragment;

    /**
     * Filled from the "data" extra only when studyMode is 3 and handed to PreTestFragment; in
     * every other mode oldDataList takes that extra and goes to WordSpellExamFragment instead.
     */
    private Map<String, Object> siweiDataMap = new HashMap<>();
    private List<Map<String, Object>> oldDataList = new ArrayList<>();
    /**
     * Empty until a fragment calls setWordList. Both cursors index into it, and the two progress
     * setters divide by its size to get a percentage.
     */
    private List<Map<String, Object>> wordList = new ArrayList<>();

    // 当前已学习数量
    private int learnedCount = 0;
    // 当前已复习数量
    private int reviewedCount = 0;
    // 当前学习任务的参数键
    public static final String LEARNING_TASKS_KEY = "learningTasks";
    // 学习模式（3：极速学）
    public int studyMode;
    // 当前模式（3：极速学）
    public int currentMode;

    /**
     * Keyed by the task id as a whole-number string, so a taskId of 57.0 is stored under "57";
     * recordTaskResult fills it and submitReport reads it back.
     */
    public Map<String, Object> taskReportMap = new HashMap<>();
    /**
     * Replaced wholesale by setTodayReportMap; submitReport sends nothing unless this map is
     * non-null and non-empty.
     */
    public Map<String, Object> todayReportMap = new HashMap<>();

    /**
     * Only ever added to, by addTotalTime, and shown through DateUtils.formatDuration each time a
     * progress setter runs.
     */
    public int totalStudyTime = 0;
    /**
     * Per-word counter; the STEP_LEARN_WORD case sets it back to 0 each time a new word is loaded.
     */
    public int taskStudyTime = 0;

    /**
     * Both fields start from the same "studyMode" extra, defaulting to 0. studyMode stays fixed
     * for the session, while currentMode changes when the user toggles the mode or a new word is
     * loaded. The type expected for the "data" extra depends on the mode: a map for mode 3, a list
     * of maps otherwise.
     */
    private void readIntentExtras() {
        // 读取意向值
        studyMode = getIntent().getIntExtra("studyMode", 0);
        currentMode = getIntent().getIntExtra("studyMode", 0);
        if (studyMode == 3) {
            siweiDataMap = (Map<String, Object>) getIntent().getSerializableExtra("data");
        } else {
            oldDataList = (List<Map<String, Object>>) getIntent().getSerializableExtra("data");
        }
    }

    /**
     * A missing studyIndex extra gives 0, which is STEP_SIWEI_REVIEW. This must run after
     * setContentView and after fragmentManager is assigned, because switchStep uses both.
     */
    private void initStep() {
        // 一次初始化Fragment
        stepIndex = getIntent().getIntExtra("studyIndex", 0);
        switchStep(stepIndex, null);
    }

    /**
     * Adds to the session total; nothing in this class ever resets it.
     */
    public void addTotalTime(int studyTime) {
        totalStudyTime += studyTime;
    }

    /**
     * Adds to the current word's time; the STEP_LEARN_WORD case zeroes it when it loads the next
     * word.
     */
    public void addTaskTime(int studyTime) {
        taskStudyTime += studyTime;
    }

    //==============================================================================================
    private void initViews() {
        // Must be bound before setToolbarVisible or either progress setter runs, because those
        // methods use it without a null check.
        fakeStatusBar = findViewById(R.id.fake_status_bar);
        StatusBarUtil.initFakeStatusBar(this, fakeStatusBar);

        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.topTitle);
        backButton = (ImageButton) findViewById(R.id.toBack);
        // The toolbar back arrow goes through the same confirmation as the hardware back key in
        // onKeyDown.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitConfirm();
            }
        });

        studyTimeText = (TextView) findViewById(R.id.studyTime);

        moreButton = (ImageView) findViewById(R.id.topMore);
        // Opens the settings screen on top of this one; this activity is not finished, so its
        // session state stays intact.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StudyWordTodayMemory.this, StudentStudySetActivity.class);
                startActivity(intent);
            }
        });

        // Starts with the green status bar and dark mode that setStudyProgress also uses;
        // setExamProgress switches both to the white, light variant.
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.green), 0);
        com.jaeger.library.StatusBarUtil.setDarkMode(this);
    }

    /**
     * Both events are posted as soon as the dialog is shown, before the user chooses, so they go
     * out even if the user picks "继续学习" and stays.
     */
    private void showExitConfirm() {
        showExitDialog("您还未完成本次学习，系统将不会记录其学习进度，请继续学习！");
        EventBusUtil.post(new EventBusEvent<>(19, ""));
        EventBusUtil.post(new EventBusEvent<>(18, ""));
    }

    /**
     * Only the positive button ends the activity. The negative button has no listener, so it just
     * closes the dialog and leaves the current step as it was.
     */
    private void showExitDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(StudyWordTodayMemory.this);
        builder.setTitle("提示：");
        builder.setMessage(message);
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
     * switchStep hides this toggle at the start of every step, and only the STEP_FULL_ABILITY case
     * calls this method, so the toggle is visible on that step alone. Each tap flips currentMode
     * between 3 and 0, not back to studyMode, and reloads STEP_FULL_ABILITY with the same
     * paramsMap. For example, currentMode 3 becomes 0, the label becomes "全能学" and
     * StudyWordTodayVideoFragment is shown. FastClickGuard drops taps that come too fast.
     */
    public void showChangeStudyType(Map<String, Object> paramsMap) {
        LinearLayout toChangeStudyType = (LinearLayout) findViewById(R.id.toChangeStudyType);
        TextView toChangeStudyName = (TextView) findViewById(R.id.toChangeStudyName);

        toChangeStudyType.setVisibility(View.VISIBLE);
        if (currentMode == 3) {
            toChangeStudyName.setText("极速学");
        } else {
            toChangeStudyName.setText("全能学");
        }
        toChangeStudyType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                if (currentMode == 3) {
                    currentMode = 0;
                    toChangeStudyName.setText("全能学");
                } else {
                    currentMode = 3;
                    toChangeStudyName.setText("极速学");
                }
                switchStep(StudyWordTodayMemory.STEP_FULL_ABILITY, paramsMap);
            }
        });
    }

    /**
     * Bound in initViews. Of the methods that use these views, only setTitleText checks for null,
     * so initViews has to run before the others are called.
     */
    private RelativeLayout toolbar;
    private TextView titleText;
    private ImageButton backButton;
    private TextView studyTimeText;
    private ImageView moreButton;

    // 设置单词列表
    public void setWordList(List<Map<String, Object>> dataMapList) {
        // Keeps the caller's list object itself. Neither cursor is reset here, so replacing the
        // list partway through keeps the existing counts.
        wordList = dataMapList;
    }
    //==============================================================================================

    /**
     * 状态栏占位视图
     */
    private View fakeStatusBar;

    /**
     * Uses GONE rather than INVISIBLE, so the layout takes back the space used by the status-bar
     * placeholder and the toolbar.
     */
    public void setToolbarVisible(boolean state) {
        if (state) {
            fakeStatusBar.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        } else {
            fakeStatusBar.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Merges into the entry already held for this task. A blank argument leaves the earlier value
     * in place, so a later call that carries only a duration keeps the trans and spell values
     * recorded before. taskInfo is replaced on every call. taskId is expected to be a Double and
     * is truncated, so 57.0 becomes the key "57". A null taskMap records nothing.
     */
    public void recordTaskResult(Map<String, Object> taskMap, String markType, String trans, String transStr, String spell, String spellStr, String duration) {
        if (taskMap != null) {
            int tId = (int) ((double) taskMap.get("taskId"));
            String taskId = "" + tId;
            Map<String, Object> resultMap = (Map<String, Object>) taskReportMap.get(taskId);
            if (resultMap == null) {
                resultMap = new HashMap<>();
            }
            resultMap.put("taskInfo", taskMap);
            if (!TextUtils2.isBlank(markType)) {
                resultMap.put("markType", markType);
            }
            if (!TextUtils2.isBlank(trans)) {
                resultMap.put("trans", trans);
            }
            if (!TextUtils2.isBlank(transStr)) {
                resultMap.put("transStr", transStr);
            }
            if (!TextUtils2.isBlank(spell)) {
                resultMap.put("spell", spell);
            }
            if (!TextUtils2.isBlank(spellStr)) {
                resultMap.put("spellStr", spellStr);
            }
            if (!TextUtils2.isBlank(duration)) {
                resultMap.put("duration", duration);
            }
            taskReportMap.put(taskId, resultMap);
            // Logs the whole accumulated map on every call, not just the entry that changed.
            com.orhanobut.logger.Logger.d("报告学习内容：" + taskReportMap);
        }
    }

    public void setTimeText(String time) {
        studyTimeText.setText(time);
    }

    public void setTodayReportMap(Map<String, Object> todayReportMap) {
        this.todayReportMap = todayReportMap;
    }

    public void setTitleText(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * Review-phase look: white status bar and toolbar, dark icons and text. Progress comes from
     * reviewedCount with integer division, so 3 reviewed out of 8 gives 300 / 8 = 37. Each child
     * view is looked up in the fragment's view and skipped if it is absent.
     */
    public void setExamProgress(View childView) {
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);

        fakeStatusBar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        backButton.setImageResource(R.mipmap.ic_back_grey);
        titleText.setTextColor(getResources().getColor(R.color.text_black));
        studyTimeText.setTextColor(getResources().getColor(R.color.text_black));
        moreButton.setImageResource(R.mipmap.ic_top_set_grap);

        studyTimeText.setText(DateUtils.formatDuration(totalStudyTime));

        ProgressBar studyProgress = (ProgressBar) childView.findViewById(R.id.studyProgress);
        if (studyProgress != null) {
            studyProgress.setProgress(reviewedCount * 100 / wordList.size());
        }

        TextView selectCode = (TextView) childView.findViewById(R.id.selectCode);
        if (selectCode != null) {
            selectCode.setText("" + reviewedCount);
        }
        TextView countCode = (TextView) childView.findViewById(R.id.countCode);
        if (countCode != null) {
            countCode.setText("" + wordList.size());
        }
    }

    /**
     * Learning-phase look: green status bar and toolbar, white icons and text. Progress comes from
     * learnedCount, so 5 learned out of 20 gives 500 / 20 = 25.
     */
    public void setStudyProgress(View childView) {
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.green), 0);
        com.jaeger.library.StatusBarUtil.setDarkMode(this);

        fakeStatusBar.setBackgroundColor(getResources().getColor(R.color.green));
        toolbar.setBackgroundColor(getResources().getColor(R.color.green));
        backButton.setImageResource(R.mipmap.ic_back);
        titleText.setTextColor(getResources().getColor(R.color.white));
        studyTimeText.setTextColor(getResources().getColor(R.color.white));
        moreButton.setImageResource(R.mipmap.ic_top_set);

        studyTimeText.setText(DateUtils.formatDuration(totalStudyTime));

        ProgressBar studyProgress = (ProgressBar) childView.findViewById(R.id.studyProgress);
        if (studyProgress != null) {
            studyProgress.setProgress(learnedCount * 100 / wordList.size());
        }

        TextView selectCode = (TextView) childView.findViewById(R.id.selectCode);
        if (selectCode != null) {
            selectCode.setText("" + learnedCount);
        }

        TextView countCode = (TextView) childView.findViewById(R.id.countCode);
        if (countCode != null) {
            countCode.setText("" + wordList.size());
        }
    }

    /**
     * Every call hides the mode toggle, wraps paramsMap in a new Bundle and replaces the fragment
     * in fl_change. Most step choices depend on the fixed studyMode; STEP_FULL_ABILITY uses
     * currentMode instead.
     */
    public void switchStep(int newStep, Map<String, Object> paramsMap) {
        findViewById(R.id.toChangeStudyType).setVisibility(View.GONE);

        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        // A fresh map lets the cases below add LEARNING_TASKS_KEY without a null check, and lets
        // fragments always find "paramsMap" in their arguments.
        if (paramsMap == null) {//为了防止空指针异常
            paramsMap = new HashMap<>();
        }
        Bundle mBundle = new Bundle(); // 新建bundle对象用来传参数
        mBundle.putSerializable("paramsMap", (Serializable) paramsMap);

        switch (newStep) {
            case STEP_SIWEI_REVIEW:
                if (studyMode == 3) {
                    PreTestFragment fragment = new PreTestFragment();
                    mBundle.putSerializable("dateMapSiwei", (Serializable) siweiDataMap);
                    fragment.setArguments(mBundle);
                    beginTransaction.replace(R.id.fl_change, fragment);
                } else {
                    WordSpellExamFragment fragment = new WordSpellExamFragment();
                    mBundle.putSerializable("oldDataMapList", (Serializable) oldDataList);
                    fragment.setArguments(mBundle);
                    beginTransaction.replace(R.id.fl_change, fragment);
                }
                break;
            case STEP_WORD_LIST:
                if (studyMode == 3) {
                    StudyWordTodayMemoryReportFragment fragment = new StudyWordTodayMemoryReportFragment();
                    fragment.setArguments(mBundle);
                    this.currentFragment = fragment;
                    beginTransaction.replace(R.id.fl_change, fragment);
                } else {
                    WordReviewReportFragment fragment = new WordReviewReportFragment();
                    fragment.setArguments(mBundle);
                    this.currentFragment = fragment;
                    beginTransaction.replace(R.id.fl_change, fragment);
                }
                break;
            case STEP_LOADING:
                StudyWordImpressFragment fragment = new StudyWordImpressFragment();
                fragment.setArguments(mBundle);
                beginTransaction.replace(R.id.fl_change, fragment);
                break;
            // learnedCount points at the next word to learn. When it already equals the list size,
            // for example 10 of 10, no fragment is loaded and a dialog that cannot be cancelled
            // offers to move on.
            case STEP_LEARN_WORD://单词学习
                //防止越界，加一层判断
                if (learnedCount + 1 > wordList.size()) {
                    final Map<String, Object> finalParamsMap = paramsMap;
                    new AlertDialog.Builder(this)
                            .setTitle("提示：")
                            .setMessage("你已经学习了" + wordList.size() + "个单词了，点击【下一步】进行测评环节")
                            .setPositiveButton("下一步", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Moves to review with the same params; the review step starts
                                    // reading wordList at reviewedCount.
                                    switchStep(StudyWordTodayMemory.STEP_EXTREME_MEMORY, finalParamsMap);
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    // Reads the word before incrementing the cursor, so with learnedCount 0 this
                    // loads wordList[0] and leaves the count at 1. Setting currentMode back to
                    // studyMode undoes any toggle made on the previous word.
                    currentTaskMap = wordList.get(learnedCount);
                    // 将当前学习的单词任务存入参数中
                    paramsMap.put(LEARNING_TASKS_KEY, currentTaskMap);
                    learnedCount++;
                    currentMode = studyMode;
                    taskStudyTime = 0;
                    StudyWordTodayMemoryFragment fragment2 = new StudyWordTodayMemoryFragment();
                    fragment2.setArguments(mBundle);
                    beginTransaction.replace(R.id.fl_change, fragment2);
                }
                break;
            // showChangeStudyType makes the toggle visible again right after the start of this
            // method hid it.
            case STEP_FULL_ABILITY:
                showChangeStudyType(paramsMap);

                if (currentMode == 3) {
                    TodayMemoryVideoFragment fragment5 = new TodayMemoryVideoFragment();
                    fragment5.setArguments(mBundle);
                    this.currentFragment = fragment5;
                    beginTransaction.replace(R.id.fl_change, fragment5);
                } else {
                    StudyWordTodayVideoFragment fragment5 = new StudyWordTodayVideoFragment();
                    fragment5.setArguments(mBundle);
                    this.currentFragment = fragment5;
                    beginTransaction.replace(R.id.fl_change, fragment5);
                }
                break;
            case STEP_EXTREME_MEMORY:
                // Once every word has been reviewed, the report is submitted. No fragment is
                // replaced on this path.
                if (reviewedCount + 1 > wordList.size()) {
                    submitReport();
                } else {
                    // Mirrors the learning cursor: with reviewedCount 2 this loads wordList[2] and
                    // leaves the count at 3.
                    currentTaskMap = wordList.get(reviewedCount);
                    // 将当前学习的单词任务存入参数中
                    paramsMap.put(LEARNING_TASKS_KEY, currentTaskMap);
                    reviewedCount++;
                    StudyWordTodayTranslateFragment fragment3 = new StudyWordTodayTranslateFragment();
                    fragment3.setArguments(mBundle);
                    this.currentFragment = fragment3;
                    beginTransaction.replace(R.id.fl_change, fragment3);
                }
                break;
            // Only studyMode 1 gets the typed-input spelling fragment; every other mode, 3
            // included, gets StudyWordTodaySpellFragment.
            case STEP_REVIEW:
                if (studyMode == 1) {
                    StudyWordTodaySpellInputFragment fragment4 = new StudyWordTodaySpellInputFragment();
                    fragment4.setArguments(mBundle);
                    this.currentFragment = fragment4;
                    beginTransaction.replace(R.id.fl_change, fragment4);
                } else {
                    StudyWordTodaySpellFragment fragment4 = new StudyWordTodaySpellFragment();
                    fragment4.setArguments(mBundle);
                    this.currentFragment = fragment4;
                    beginTransaction.replace(R.id.fl_change, fragment4);
                }
                break;
            // Mode 3 gets the exercise fragment and every other mode gets the translate fragment,
            // whatever currentMode holds at the time.
            case STEP_EXTREME_REVIEW:
                if (studyMode == 3) {
                    StudyWordTodayExerciseFragment fragment5 = new StudyWordTodayExerciseFragment();
                    fragment5.setArguments(mBundle);
                    this.currentFragment = fragment5;
                    beginTransaction.replace(R.id.fl_change, fragment5);
                } else {
                    StudyWordTranslateFragment fragment5 = new StudyWordTranslateFragment();
                    fragment5.setArguments(mBundle);
                    this.currentFragment = fragment5;
                    beginTransaction.replace(R.id.fl_change, fragment5);
                }
                break;
            case STEP_REPORT://本次学习情况报告
                StudyWordReportFragment fragment5 = new StudyWordReportFragment();
                fragment5.setArguments(mBundle);
                this.currentFragment = fragment5;
                beginTransaction.replace(R.id.fl_change, fragment5);
                break;
            case STEP_FINISH:
                //学习完成
                FinishFragment fragment6 = new FinishFragment();
                fragment6.setArguments(mBundle);
                this.currentFragment = fragment6;
                beginTransaction.replace(R.id.fl_change, fragment6);
                break;
        }
        // 记录当前步骤并提交事务
        this.stepIndex = newStep;
        // Runs for every code, including paths that replaced no fragment, in which case the
        // transaction is empty. commit() schedules the change rather than applying it immediately,
        // so the new fragment appears after this call returns.
        beginTransaction.commit();
    }

    // 提交报告
    public void submitReport() {
        // Each value is turned into a string with "" +, so a missing key is sent as the text
        // "null" rather than left out.
        if (todayReportMap != null && todayReportMap.size() > 0) {
            String studyType = "" + todayReportMap.get("studyType");
            String studyGrade = "" + todayReportMap.get("studyGrade");
            String studyDuration = "" + todayReportMap.get("studyDuration");
            String totalTask = "" + todayReportMap.get("totalTask");
            String rightNum = "" + todayReportMap.get("rightNum");
            String wrongNum = "" + todayReportMap.get("wrongNum");

            // The server receives todayReportMap's reportContent under "exam", together with the
            // duration, as a single JSON string.
            Map<String, Object> repContntMap = new HashMap<>();
            repContntMap.put("exam", todayReportMap.get("reportContent"));
            repContntMap.put("examDuration", studyDuration);
            String reportContent = JsonUtil.toJson(repContntMap);

            int memoryRightNum = 0;
            int memoryWrongNum = 0;
            String memoryContent = "";
            int memoryDuration = 0;
            // Walks wordList in order and looks up each word's recorded result by its whole-number
            // task id, so the output follows the list order rather than the order of the map.
            if (taskReportMap != null && taskReportMap.size() > 0) {
                List<Map<String, Object>> contList = new ArrayList<>();
                for (int i = 0; i < wordList.size(); i++) {
                    Map<String, Object> taskMap = wordList.get(i);
                    int tId = (int) ((double) taskMap.get("taskId"));
                    Map<String, Object> resultMap = (Map<String, Object>) taskReportMap.get("" + tId);

                    Map<String, Object> cMap = new HashMap<>();
                    cMap.put("taskId", tId);
                    // markType is parsed as an int. A trans value other than 0 marks the
                    // translation as correct; a value of 0 also attaches the stored transStr as
                    // transRes. The spell values below follow the same pattern.
                    cMap.put("markType", Integer.parseInt("" + resultMap.get("markType")));
                    boolean trans = false;
                    if (resultMap.get("trans") != null) {
                        int t = Integer.parseInt("" + resultMap.get("trans"));
                        cMap.put("trans", t);
                        if (t != 0) {
                            trans = true;
                        } else {
                            cMap.put("transRes", resultMap.get("transStr"));
                        }
                    }
                    boolean spell = false;
                    if (resultMap.get("spell") != null) {
                        int s = Integer.parseInt("" + resultMap.get("spell"));
                        cMap.put("spell", s);
                        if (s != 0) {
                            spell = true;
                        } else {
                            cMap.put("spellRes", resultMap.get("spellStr"));
                        }
                    }

                    // Durations are stored as strings and parsed back to ints here; words without
                    // a duration add nothing to the total.
                    if (resultMap.get("duration") != null) {
                        int d = Integer.parseInt("" + resultMap.get("duration"));
                        memoryDuration += d;
                    }
                    contList.add(cMap);

                    // A word counts as right only when both trans and spell are present and
                    // non-zero. For example, trans "1" with spell "0" counts as wrong and sends
                    // spellRes.
                    if (trans && spell) {
                        memoryRightNum++;
                    } else {
                        memoryWrongNum++;
                    }
                }
                memoryContent = JsonUtil.toJson(contList);
            }

            // The request is tagged with this activity and bypasses the cache. Both callbacks move
            // to STEP_REPORT, so the report screen appears whether or not the save succeeds.
            com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWordReview/saveReportForReview"))
                    .tag(this)
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                    .params("studyType", studyType)
                    .params("studyGrade", studyGrade)
                    .params("totalTask", totalTask)
                    .params("studyDuration", studyDuration)
                    .params("rightNum", rightNum)
                    .params("wrongNum", wrongNum)
                    .params("memoryRightNum", memoryRightNum)
                    .params("memoryWrongNum", memoryWrongNum)
                    .params("reportContent", reportContent)
                    .params("memoryDuration", memoryDuration)
                    .params("memoryContent", memoryContent)
                    .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                        @Override
                        public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> respHttpResponse) {
                            switchStep(StudyWordTodayMemory.STEP_REPORT, null);
                        }

                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> respHttpResponse) {
                            switchStep(StudyWordTodayMemory.STEP_REPORT, null);
                        }
                    });
        }
    }

    /**
     * Order matters here: the layout and fragmentManager must exist before initStep calls
     * switchStep, and initViews binds the toolbar views that fragments later update.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_word_today_memory_v4);
        fragmentManager = this.getSupportFragmentManager();

        //读取
        readIntentExtras();
        // 初始化控件
        initViews();
        // 初始化学习步骤，顺便初始化Fragment
        initStep();
    }


    /**
     * The back key is consumed and shows the exit confirmation instead of finishing the activity;
     * every other key falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showExitConfirm();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
