/*
 * Runs one word-memory session: it reads plan, lesson and study-mode extras from the launching
 * intent, fetches a task list from the server, then moves through study steps by swapping
 * fragments into one container through switchStep. The hosted fragments call back into the public
 * methods to advance the step, record per-task results in taskReports, add study time and refresh
 * the header progress. The tasks list, the learnedCount and testedCount cursors, studyDuration and
 * studyState are shared across all of these. loadTasks must succeed before any step that indexes
 * into tasks, and submitReport turns the collected results into one upload before showing the
 * report step.
 */
package cn.garvevel.phone.page.study_v4.word.plan.card;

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
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.student_v4.StudentStudySetActivity;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import session.UserSession;

/**
 * Task maps come from JSON and are read through raw Map casts and Double unboxing, which these
 * suppressions silence.
 */
@SuppressWarnings({"rawtypes", "unchecked", "ConstantConditions"})
public class StudyWordMemory extends BaseActivity {

    // Step codes are passed to switchStep and stored in studyState. Values 1 and 8 have no case,
    // so switchStep would only record such a value as the state and commit an empty transaction.
    public static final int STEP_LEARN = 0;  // 学习
    public static final int STEP_INTRO = 2;  //单词简介
    public static final int STEP_STUDY_TYPE = 3;  // 学习类型切换
    public static final int STEP_WORD_CARD = 4;  // 单词测评
    public static final int STEP_TEST_TYPE = 5;  // 测评类型切换
    public static final int STEP_REPORT = 6;  // 学习报告页面
    public static final int STEP_TEST = 7; // 默写测试流程
    public static final int STEP_DONE = 9; // 训练结束

    // Key under which switchStep stores the task being learned or tested in paramsMap for the
    // fragment.
    public static final String LEARNING_TASKS_KEY = "learningTasks";

    private LoadDataLayout loadDataLayout;
    private FragmentManager fragmentManager;
    private View fake_status_bar;
    private RelativeLayout toolbar;
    private TextView topTitle;
    private ImageButton toBack;
    private TextView studyTime;
    private ImageView topMore;
    // Mode 3 selects the fast-learn fragments (label 极速学); any other value selects the full-learn
    // ones. Both mode fields start from the same "studyMode" extra, default 0.
    public int initialStudyMode; //默认学习方式
    // Flipped between 3 and 0 by the study-type toggle, and reset to initialStudyMode each time a
    // new word is shown in STEP_LEARN.
    public int currentStudyMode; //正在学习方式 用于切换学习方式时
    public String textbookId;
    public String lessonId;
    public String studyCourseId;
    public String planId;
    public int studyStep = STEP_LEARN;  //单词学习状态 默认为新单词学习
    // The last step given to switchStep. exitStudy and the exit dialog branch on it to decide
    // whether leaving discards progress, submits a report or just skips an answer.
    private int studyState = STEP_LEARN;  //单词学习状态
    // Replaced by the server list in loadTasks. Each entry's "taskId" is read as a Double and
    // truncated to int wherever it is used as a key.
    public List<Map<String, Object>> tasks = new ArrayList<>(); //任务列表
    public Map<String, Object> currentTask; //当前正在学习任务
    // Index of the next task to learn. It is incremented when the card is shown, so after the
    // first card it is 1 and the header reads 1 of N.
    private int learnedCount = 0; //已学习单词数
    // Same cursor scheme as learnedCount, used for the test phase and for setExamProgress.
    private int testedCount = 0; //已测试单词数
    public String reportTitle;  //学习总结title
    // Keys are the truncated task id as a decimal string, e.g. taskId 12.0 becomes "12".
    // saveTaskReport also stores "taskInfo" and "markType" in each entry.
    public Map<String, Object> taskReports = new HashMap<>(); //任务执行报告：{taskId:{trans:0,transStr:'',spell:1,spellStr:''}}
    // Sum of every value passed to addStudyTime. It is shown through DateUtils.formatDuration and
    // sent as text in submitReport.
    public int studyDuration = 0; //学习用时
    // Set by every step except STEP_LEARN and STEP_INTRO, so after those two it still refers to
    // the earlier fragment. exitStudy inspects it to hide the keyboard or to skip an answer.
    private Fragment currentFragment; //当前展示的fragment

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_word_memory_v4);
        fragmentManager = getSupportFragmentManager();

        // loadTasks needs planId from the extras and loadDataLayout from initViews, so it runs
        // last.
        loadIntentExtras();
        initViews();
        loadTasks();
    }

    // The confirm button decides what happens to the session. In the word-card and test-type
    // states with tasks loaded, it submits only when the first task's report holds both a trans
    // and a spell result, and otherwise just finishes. With an empty task list it submits
    // directly. In any other state it finishes without submitting. The negative button only
    // dismisses the dialog.
    private void showExitDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示：");
        builder.setMessage(msg);
        builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (studyState == STEP_WORD_CARD || studyState == STEP_TEST_TYPE) {
                    if (tasks != null && tasks.size() > 0) {
                        int taskId = (int) ((Double) tasks.get(0).get("taskId")).doubleValue();
                        Map taskReport = (Map) taskReports.get("" + taskId);
                        if (taskReport.get("trans") != null && taskReport.get("spell") != null) {
                            StudyWordMemory.this.submitReport();
                        } else {
                            finish();
                        }
                    } else {
                        StudyWordMemory.this.submitReport();
                    }
                } else {
                    finish();
                }
            }
        });
        builder.setNegativeButton("继续学习", null);
        builder.show();
    }

    // A missing string extra leaves its field null. Both mode fields read the same key, so they
    // start equal.
    private void loadIntentExtras() {
        planId = getIntent().getStringExtra("planId");
        textbookId = getIntent().getStringExtra("textbookId");
        lessonId = getIntent().getStringExtra("lessonId");
        studyCourseId = getIntent().getStringExtra("studyCourseId");
        initialStudyMode = getIntent().getIntExtra("studyMode", 0);
        currentStudyMode = getIntent().getIntExtra("studyMode", 0);
    }

    private void initViews() {
        fake_status_bar = findViewById(R.id.fake_status_bar);
        StatusBarUtil.initFakeStatusBar(this, fake_status_bar);
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);

        topTitle = (TextView) findViewById(R.id.topTitle);
        toBack = (ImageButton) findViewById(R.id.toBack);
        toBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitStudy();
            }
        });
        studyTime = (TextView) findViewById(R.id.studyTime);
        topMore = (ImageView) findViewById(R.id.topMore);
        // Opens the settings screen over this activity; the session stays on the back stack and
        // resumes on return.
        topMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StudyWordMemory.this, StudentStudySetActivity.class);
                startActivity(intent);
            }
        });

        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        // Retry repeats the whole fetch, which on success calls startStudy again.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int errorType) {
                StudyWordMemory.this.loadTasks();
            }
        });

        // Starts with the green learning theme; setExamProgress and setStudyProgress later swap
        // between white and green.
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.green), 0);
        com.jaeger.library.StatusBarUtil.setDarkMode(this);
    }

    // Branches on studyState. Only STEP_REPORT leaves at once. In STEP_TEST the back action does
    // not leave: it asks the current fragment to mark the impression or skip the answer. All other
    // states ask for confirmation first.
    private void exitStudy() {
        if (studyState == STEP_STUDY_TYPE) {
            showExitDialog("您还未完成本次学习，系统将不会记录其学习进度，请继续学习！");
        } else if (studyState == STEP_WORD_CARD || studyState == STEP_TEST_TYPE) { //离开学习和默写选择环节，如果之前没有学习报告，则忽略本次学习，如果之前存在学习报告，则相当于本次学习结束，进入学习总结页面
            // Hides the soft keyboard of the spelling input before the confirmation dialog
            // appears.
            if (currentFragment instanceof WordSpellInputFragment) {
                ((WordSpellInputFragment) currentFragment).hideKeyboard();
            }
            showExitDialog("您还未完成本次单词学习的测评考核，请继续学习！否则，未完成的任务将会扣除记忆豆，是否确认退出？");
        } else if (studyState == STEP_REPORT) {
            finish();
        } else if (studyState == STEP_TEST) {
            if (currentFragment instanceof StudySpellCard) {
                ((StudySpellCard) currentFragment).markImpression();
            } else {
                ((StudyWordTranslateFragment) currentFragment).skipAnswer();
            }
        } else {
            showExitDialog("您还未完成本次学习，系统将不会记录其学习进度，请继续学习！");
        }
        // Posted on every call, and before the user answers any dialog, because show() returns at
        // once. This includes the STEP_TEST skip and the direct finish.
        EventBusUtil.post(new EventBusEvent<String>(31, ""));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity only closes through exitStudy's
        // own logic.
        if (keyCode == event.KEYCODE_BACK) {
            exitStudy();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Fragments add elapsed time in increments. The unit is whatever they pass, since only the sum
    // is kept.
    public void addStudyTime(int time) {
        this.studyDuration += time;
    }


    // Shows the study-type toggle with a label for the current mode. Each click flips between mode
    // 3 and mode 0, then re-enters STEP_STUDY_TYPE with the same paramsMap, which loads the video
    // fragment for the new mode. switchStep hides the toggle on every step, so it stays visible
    // only while STEP_STUDY_TYPE is showing.
    public void setupStudyTypeSwitch(Map<String, Object> paramsMap) {
        LinearLayout toChangeStudyType = ((LinearLayout) findViewById(R.id.toChangeStudyType));
        TextView toChangeStudyName = ((TextView) findViewById(R.id.toChangeStudyName));
        toChangeStudyType.setVisibility(View.VISIBLE);
        if (currentStudyMode == 3) {//当前为极速学
            toChangeStudyName.setText("极速学");
        } else {
            toChangeStudyName.setText("全能学");
        }
        toChangeStudyType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeated taps, so a double tap neither flips the mode twice nor
                // stacks two fragment transactions.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                if (currentStudyMode == 3) {
                    currentStudyMode = 0;
                    toChangeStudyName.setText("全能学");
                } else {
                    currentStudyMode = 3;
                    toChangeStudyName.setText("极速学");
                }
                switchStep(STEP_STUDY_TYPE, paramsMap);
            }
        });
    }

    // Applies the white test-phase theme and fills the header from testedCount. The percentage
    // uses integer math with the multiplication first, e.g. 3 of 8 tasks gives 300 / 8 = 37, while
    // dividing first would give 0. Views missing from the passed layout are skipped.
    public void setExamProgress(View view) {
        // 沉浸式状态栏
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
        fake_status_bar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toBack.setImageResource(R.mipmap.ic_back_grey);
        topTitle.setTextColor(getResources().getColor(R.color.text_black));
        studyTime.setTextColor(getResources().getColor(R.color.text_black));
        topMore.setImageResource(R.mipmap.ic_top_set_grap);

        studyTime.setText(DateUtils.formatDuration(studyDuration));
        ProgressBar studyProgress = ((ProgressBar) view.findViewById(R.id.studyProgress));
        if (studyProgress != null) {
            studyProgress.setProgress(100 * testedCount / tasks.size());
        }
        TextView selectCodeView = (TextView) view.findViewById(R.id.selectCode);
        if (selectCodeView != null) {
            selectCodeView.setText("" + testedCount);
        }

        TextView countCodeView = (TextView) view.findViewById(R.id.countCode);
        if (countCodeView != null) {
            countCodeView.setText("" + tasks.size());
        }
    }

    /**
     * 切换为学习阶段的工具栏样式并刷新学习进度
     */
    public void setStudyProgress(View view) {
        // 沉浸式状态栏
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.green), 0);
        com.jaeger.library.StatusBarUtil.setDarkMode(this);
        fake_status_bar.setBackgroundColor(getResources().getColor(R.color.green));
        toolbar.setBackgroundColor(getResources().getColor(R.color.green));
        toBack.setImageResource(R.mipmap.ic_back);
        topTitle.setTextColor(getResources().getColor(R.color.white));
        studyTime.setTextColor(getResources().getColor(R.color.white));
        topMore.setImageResource(R.mipmap.ic_top_set);

        // Same header fill as setExamProgress but driven by learnedCount, e.g. the first of 20
        // cards gives 100 * 1 / 20 = 5.
        studyTime.setText(DateUtils.formatDuration(studyDuration));
        ProgressBar studyProgress = ((ProgressBar) view.findViewById(R.id.studyProgress));
        if (studyProgress != null) {
            studyProgress.setProgress(100 * learnedCount / tasks.size());
        }
        TextView selectCodeView = (TextView) view.findViewById(R.id.selectCode);
        if (selectCodeView != null) {
            selectCodeView.setText("" + learnedCount);
        }

        TextView countCodeView = (TextView) view.findViewById(R.id.countCode);
        if (countCodeView != null) {
            countCodeView.setText("" + tasks.size());
        }
    }

    // The fake status bar and the toolbar are always toggled together. GONE also removes their
    // space from the layout.
    public void setToolbarVisible(boolean show) {
        if (show) {
            fake_status_bar.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        } else {
            fake_status_bar.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
        }
    }

    // Merges into the existing entry instead of replacing it. A field is written only when its
    // argument is non-empty, so results from separate phases add up: a call with trans "1"
    // followed by one with only spell "0" keeps both. taskInfo is overwritten on every call, and a
    // null taskInfo does nothing.
    public void saveTaskReport(Map<String, Object> taskInfo, String markType, String trans, String transStr, String spell, String spellStr) {
        if (taskInfo != null) {
            String taskKey = "" + (int) ((Double) taskInfo.get("taskId")).doubleValue();
            Map taskReport = (Map) taskReports.get(taskKey);
            if (taskReport == null) taskReport = new HashMap<>();
            taskReport.put("taskInfo", taskInfo);
            if (!TextUtils2.isEmpty(markType)) {
                taskReport.put("markType", markType);
            }
            if (!TextUtils2.isEmpty(trans)) {
                taskReport.put("trans", trans);
            }
            if (!TextUtils2.isEmpty(transStr)) {
                taskReport.put("transStr", transStr);
            }
            if (!TextUtils2.isEmpty(spell)) {
                taskReport.put("spell", spell);
            }
            if (!TextUtils2.isEmpty(spellStr)) {
                taskReport.put("spellStr", spellStr);
            }
            taskReports.put(taskKey, taskReport);
            com.orhanobut.logger.Logger.d("报告学习内容：" + taskReports);
        }
    }

    // String concatenation stores the value's text form. A null paramsMap keeps the previous
    // title.
    public void setReportTitle(Map<String, Object> paramsMap) {
        if (paramsMap != null) {
            reportTitle = "" + paramsMap.get("title");
        }
    }

    // Central step transition. The bundle wraps paramsMap before the case adds its task entry.
    // studyState is updated even when no fragment is replaced, as with the learn-complete dialog
    // and the submit path.
    public void switchStep(int step, Map<String, Object> paramsMap) {
        //关闭学习类型选择切换按钮
        findViewById(R.id.toChangeStudyType).setVisibility(View.GONE);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (paramsMap == null) paramsMap = new HashMap<>();
        Bundle bundle = new Bundle();
        bundle.putSerializable("paramsMap", (Serializable) paramsMap);
        switch (step) {
            case STEP_LEARN:
                // True while learnedCount < tasks.size(). With 20 tasks, indices 0 to 19 show
                // cards and the 21st call shows the completion dialog.
                if (learnedCount + 1 <= tasks.size()) {       //学习过程

                    paramsMap.put(LEARNING_TASKS_KEY, currentTask = tasks.get(learnedCount));
                    learnedCount++;
                    // Each new word starts in the default mode, even if the user toggled modes on
                    // the previous word.
                    currentStudyMode = initialStudyMode; // 切学学习类型为初始学习类型
                    Fragment cardFragment = new StudyWordMemoryCard();
                    cardFragment.setArguments(bundle);
                    transaction.replace(R.id.fl_change, cardFragment);
                } else {           //学习完成过程
                    // The dialog cannot be cancelled, so the only way forward is the test phase.
                    // Until the button is pressed, studyState stays STEP_LEARN.
                    final Map<String, Object> finalParamsMap = paramsMap;
                    new AlertDialog.Builder(this)
                            .setTitle("提示：")
                            .setMessage("你已经学习了" + tasks.size() + "个单词了，点击【下一步】进行测评环节")
                            .setPositiveButton("下一步", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    switchStep(STEP_WORD_CARD, finalParamsMap);
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
                break;
            case STEP_WORD_CARD:           //测试过程
                // testedCount is the index of the next task to test. Past the last task, the
                // report is submitted.
                if (testedCount + 1 <= tasks.size()) {
                    paramsMap.put(LEARNING_TASKS_KEY, currentTask = tasks.get(testedCount));
                    testedCount++;
                    Fragment wordCardFragement = new WordTranslateFragment();
                    wordCardFragement.setArguments(bundle);
                    currentFragment = wordCardFragement;
                    transaction.replace(R.id.fl_change, wordCardFragement);
                } else {                   // 答题完成，提交学习报告
                    // submitReport is asynchronous, so studyState is STEP_WORD_CARD while the
                    // upload runs and the report step appears from its callback.
                    submitReport();
                }
                break;
            case STEP_INTRO:
                // currentFragment is not updated here, so exitStudy still sees the fragment from
                // the previous step.
                Fragment impressFragment = new StudyWordImpressFragment();
                impressFragment.setArguments(bundle);
                transaction.replace(R.id.fl_change, impressFragment);
                break;
            case STEP_STUDY_TYPE:          //选择学习方式
                setupStudyTypeSwitch(paramsMap);
                if (currentStudyMode == 3) {//极速学
                    Fragment videoFragement = new WordMemoryVideoFragment();
                    videoFragement.setArguments(bundle);
                    currentFragment = videoFragement;
                    transaction.replace(R.id.fl_change, videoFragement);
                } else {
                    Fragment videoFragement = new StudyWordMemoryVideoFragment();
                    videoFragement.setArguments(bundle);
                    currentFragment = videoFragement;
                    transaction.replace(R.id.fl_change, videoFragement);
                }
                break;
            case STEP_TEST_TYPE:
                // The test type follows initialStudyMode, not the toggled currentStudyMode: mode 1
                // uses typed input, every other mode uses the spell fragment.
                if (initialStudyMode == 1) {
                    Fragment fragment = new WordSpellInputFragment();
                    fragment.setArguments(bundle);
                    currentFragment = fragment;
                    transaction.replace(R.id.fl_change, fragment);
                } else {
                    Fragment fragment = new StudyWordSpellFragment();
                    fragment.setArguments(bundle);
                    currentFragment = fragment;
                    transaction.replace(R.id.fl_change, fragment);
                }
                break;
            case STEP_REPORT:
                Fragment reportFragment = new StudyWordMemoryReportFragment();
                reportFragment.setArguments(bundle);
                currentFragment = reportFragment;
                transaction.replace(R.id.fl_change, reportFragment);
                break;
            case STEP_TEST:   //默写环节
                // exitStudy's STEP_TEST branch relies on this pairing: mode 3 gives the translate
                // fragment, every other mode gives StudySpellCard.
                if (initialStudyMode == 3) { // 极速学
                    Fragment fragment = new StudyWordTranslateFragment();
                    fragment.setArguments(bundle);
                    currentFragment = fragment;
                    transaction.replace(R.id.fl_change, fragment);
                } else {
                    Fragment fragment = new StudySpellCard();
                    fragment.setArguments(bundle);
                    currentFragment = fragment;
                    transaction.replace(R.id.fl_change, fragment);
                }
                break;
            case STEP_DONE:
                Fragment doneFragement = new StudyDoneFragment();
                doneFragement.setArguments(bundle);
                currentFragment = doneFragement;
                transaction.replace(R.id.fl_change, doneFragement);
                break;
        }
        // Recorded after the switch for every step value, including ones with no case.
        studyState = step;
        // The transaction is committed once here. Cases that add nothing commit an empty
        // transaction.
        transaction.commit();
    }

    /**
     * 获取方案任务列表
     */
    public void loadTasks() {
        // The user's configured exam count sets how many words this session fetches.
        String pageSize = "" + UserSession.getInstance().getStudyExamSum();
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // NO_CACHE makes each session fetch a fresh task list.
        com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyWordShorthand/list"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId", this.planId)
                .params("pageSize", pageSize)
                .execute(new JsonCallback<Resp<List<Map<String, Object>>>>(getApplicationContext()) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                        Resp<List<Map<String, Object>>> resp = response.body();
                        // Code "0" means success. An empty or null list shows the EMPTY state and
                        // never starts studying. Any other code shows the server message and the
                        // ERROR state, from which retry calls loadTasks again.
                        if ("0".equals(resp.getCode())) {
                            List<Map<String, Object>> list = resp.getData();
                            if (list != null && list.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                // Replaces the list but leaves learnedCount and testedCount as
                                // they were.
                                tasks = list;
                                startStudy();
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
                        // Transport failures go to the base activity's handler along with the
                        // layout that shows the state.
                        handleRequestError(loadDataLayout, response);
                    }
                });
    }

    // The "studyIndex" extra picks the first step, default 0 = STEP_LEARN, so a launch can start
    // directly at the test or report steps. A null paramsMap makes switchStep build a fresh map.
    private void startStudy() {
        int studyIndex = getIntent().getIntExtra("studyIndex", 0);
        studyState = studyIndex;
        switchStep(studyIndex, null);
    }

    /**
     * 提交学习报告
     */
    public void submitReport() {
        // Walks tasks in order and looks up each task's report by id string. Each wordInfo gets
        // the parsed markType. A trans or spell value of 0 counts as wrong and attaches the user's
        // answer as transRes or spellRes; nonzero counts as right. completeTask counts tasks with
        // any spell result, and rightNum needs both right. Example: A(trans 1, spell 1), B(trans
        // 1, spell 0), C(trans 1 only) gives complete 2, right 1, wrong 2 and, after the loop,
        // newTask 1.
        String lessonId = this.lessonId;    ///课程id
        String planId = this.planId;        /// 学习方案id
        String totalTask = tasks.size() + "";  //总任务数
        String reportTitle = this.reportTitle; //报告标题
        String studyDuration = this.studyDuration + ""; //学习用时
        //报告json
        String reportContentStr = "";
        int completeTask = 0, newTask = 0, rightNum = 0, wrongNum = 0;   //完成任务数,新增任务数,正确数,错误数
        //报告内容
        if (taskReports != null && taskReports.size() > 0) {
            List<Map<String, Object>> wordInfos = new ArrayList<>();
            for (int i = 0; i < tasks.size(); i++) {
                int taskId = (int) ((Double) tasks.get(i).get("taskId")).doubleValue();
                Map value = (Map) taskReports.get("" + taskId);
                Map<String, Object> wordInfo = new HashMap<>();
                wordInfo.put("taskId", taskId);
                wordInfo.put("markType", Integer.parseInt("" + value.get("markType")));
                boolean transRight, spellRight;
                transRight = spellRight = false;
                if (value.get("trans") != null) {
                    int trans = Integer.parseInt("" + value.get("trans"));
                    wordInfo.put("trans", trans);
                    if (trans != 0) transRight = true;
                    else {
                        wordInfo.put("transRes", value.get("transStr"));
                    }
                }
                if (value.get("spell") != null) {
                    int spell = Integer.parseInt("" + value.get("spell"));
                    wordInfo.put("spell", spell);
                    if (spell != 0) spellRight = true;
                    else {
                        wordInfo.put("spellRes", value.get("spellStr"));
                    }
                    completeTask++;
                }
                wordInfos.add(wordInfo);
                if (transRight == true && spellRight == true) rightNum++;
                else wrongNum++;
            }
            reportContentStr = JsonUtil.toJson(wordInfos);
        }
        newTask = tasks.size() - completeTask;
        // id is sent as "0" and studyType as "2" on every upload. The counts are sent as int
        // parameters, the duration and total as strings.
        com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyWordShorthand/saveReport"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("id", "0")
                .params("lessonId", lessonId)
                .params("studyCourseId", studyCourseId)
                .params("studyPlanId", planId)
                .params("studyType", "2")
                .params("totalTask", totalTask)
                .params("reportTitle", reportTitle)
                .params("studyDuration", studyDuration)
                .params("completeTask", completeTask)
                .params("newTask", newTask)
                .params("rightNum", rightNum)
                .params("wrongNum", wrongNum)
                .params("reportContent", reportContentStr)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        String code = resp.getCode();
                        switchStep(StudyWordMemory.STEP_REPORT, null);
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> error) {
                        // A failed upload still moves on to the report step, so the session ends
                        // on the summary page either way.
                        switchStep(StudyWordMemory.STEP_REPORT, null);
                    }
                });
    }
}
