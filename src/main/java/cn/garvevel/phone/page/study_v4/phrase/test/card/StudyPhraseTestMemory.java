/*
 * Runs a phrase study session in one activity that swaps stage fragments into R.id.fl_change.
 * onCreate reads the study type and a "dataMap" from the intent, then loadLearningTasks posts the
 * phraseIds; a non-empty reply becomes taskList and opens the stage named by the intent's
 * "studyIndex". switchFragment drives the session: the memory-card stage walks taskList through
 * cardIndex, a dialog then leads to the translate stage, which walks the list again through
 * testIndex, and running out of tasks there calls submitReport. Fragments share state through
 * currentTask, recordTaskResult and the time counters, and submitReport turns the recorded results
 * into the report request before showing the report stage.
 */
package cn.garvevel.phone.page.study_v4.phrase.test.card;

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
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.student_v4.StudentSpeedSetActivity;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyPhraseTestMemory extends BaseActivity {

    public static final int DEFAULT_STUDY_MODE = 3;
    public static final int DEFAULT_STUDY_TYPE = 2;
    // 学习阶段
    public static final int STEP_MEMORY_CARD = 2;
    /**
     * These are the stage codes switchFragment accepts; an unknown code replaces nothing but is
     * still stored as studyIndex and commits an empty transaction.
     */
    public static final int STEP_IMPRESS = 3;
    public static final int STEP_TEST_CARD = 4;
    public static final int STEP_TRANSLATE = 5;
    public static final int STEP_SPELL = 6;
    public static final int STEP_REPORT = 7;
    public static final int STEP_PHRASE_SPELL = 8;

    /**
     * This is the task the current card or translate fragment works on; switchFragment sets it
     * before creating that fragment.
     */
    public Map<String, Object> currentTask;
    public static final String STUDY_TYPE = "studyType";
    public static final String LEARNING_TASKS = "learningTasks";
    public int studyMode = 3;

    private int studyType = 2;
    private int studyIndex = STEP_MEMORY_CARD;
    private List<Map<String, Object>> taskList = new ArrayList<>();
    /**
     * Count of memory cards handed out, and the numerator of the study-stage progress bar; nothing
     * in this file resets it, so each task is shown once as a card per activity.
     */
    private int cardIndex = 0;
    /**
     * Count of translate tasks handed out; it is the numerator of the exam-stage progress bar.
     */
    private int testIndex = 0;
    private Map<String, Object> taskParams;
    private FragmentManager fragmentManager;
    private Fragment currentFragment;

    /**
     * Per-task results keyed by the taskId as whole-number text (12.0 becomes "12");
     * recordTaskResult fills them and submitReport reads them.
     */
    public Map<String, Object> taskResults = new HashMap<>();
    public int elapsedTime = 0;              // 已经花费的时间
    /**
     * MemoryCardFragment adds the same seconds here as to elapsedTime; this file never reads the
     * value.
     */
    public int totalDuration = 0;

    private View fakeStatusBar;
    private RelativeLayout toolbar;
    private TextView titleView;
    private ImageButton backButton;
    private TextView timeView;
    private ImageView moreImage;
    private LoadDataLayout loadDataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_phrase_test_memory_v4);

        fragmentManager = getSupportFragmentManager();

        loadIntentArgs();

        initViews();

        loadLearningTasks();
    }

    private void loadIntentArgs() {
        this.studyType = getIntent().getIntExtra(STUDY_TYPE, DEFAULT_STUDY_TYPE);
        // If the intent has no dataMap, taskParams stays null and loadLearningTasks returns at
        // once, so no stage is ever shown.
        this.taskParams = (Map<String, Object>) getIntent().getSerializableExtra("dataMap");
    }

    private void initViews() {
        fakeStatusBar = findViewById(R.id.fake_status_bar);
        StatusBarUtil.initFakeStatusBar(this, fakeStatusBar);
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.topTitle);
        backButton = findViewById(R.id.toBack);
        timeView = findViewById(R.id.studyTime);
        moreImage = findViewById(R.id.topMore);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplication(), StudentSpeedSetActivity.class);
                startActivity(intent);
            }
        });

        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                // Retry repeats the same start request with the same phraseIds.
                loadLearningTasks();
            }
        });

        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.green), 0);
        com.jaeger.library.StatusBarUtil.setDarkMode(this);
    }

    /**
     * Sends phraseIds as the text of whatever the dataMap holds (a missing key sends "null") along
     * with the study type, without cache. Code "0" with tasks shows the content and opens the
     * first stage, code "0" without tasks shows the empty state, any other code shows the server
     * message and the error state, and request failures go to handleRequestError.
     */
    public void loadLearningTasks() {
        if (taskParams == null) {
            return;
        }
        int studyType = this.studyType;
        String phraseIds = taskParams.get("phraseIds") + "";

        loadDataLayout.setStatus(LoadDataLayout.LOADING);

        com.lzy.okgo.request.PostRequest httpRequest = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyPhraseLaoJi/start"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("phraseIds", phraseIds)
                .params("studyType", studyType);

        httpRequest.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(getApplicationContext()) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                Resp resp = response.body();
                if ("0".equals(resp.getCode())) {
                    List<Map<String, Object>> dataList = (List<Map<String, Object>>) resp.getData();
                    if (dataList == null || dataList.size() <= 0) {

                        ToastUtils.showShortToast(context, "暂无学习任务!");
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);

                    } else {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                        // Replacing the list leaves cardIndex and testIndex as they are; on the
                        // first load both are 0.
                        taskList = dataList;
                        openInitialStep();
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    private void openInitialStep() {
        // A caller may start the session at any stage code; without one it starts at the memory
        // cards.
        int studyIndex = getIntent().getIntExtra("studyIndex", STEP_MEMORY_CARD);
        this.studyIndex = studyIndex;

        switchFragment(studyIndex, null);
    }

    /**
     * Wraps params, or a new map when it is null, in the stage's argument bundle and replaces the
     * container fragment. Callers pass the previous stage's map so marks travel on, and the two
     * index-driven stages also put the chosen task into that same map under LEARNING_TASKS.
     * studyIndex takes the requested stage even when only a dialog is shown or the report is
     * submitted.
     */
    public void switchFragment(int stage, final Map<String, Object> params) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Map<String, Object> stepParams = params;
        if (stepParams == null) {
            stepParams = new HashMap<>();
        }

        Bundle args = new Bundle();
        args.putSerializable("paramsMap", (Serializable) stepParams);

        switch (stage) {
            case STEP_IMPRESS:   // 印象记忆
                Fragment impressFragment = new PhraseImpressFragment();
                impressFragment.setArguments(args);
                transaction.replace(R.id.fl_change, impressFragment);
                break;
            case STEP_MEMORY_CARD:   // 记忆筛选
                // True while cardIndex is below the list size: with 3 tasks, calls 1 to 3 show
                // tasks 0, 1 and 2, and the fourth call shows the dialog. cardIndex grows before
                // the card's view exists, so the first card's progress reads 1 of 3.
                if (cardIndex + 1 <= taskList.size()) {
                    currentTask = taskList.get(cardIndex);
                    stepParams.put(LEARNING_TASKS, currentTask);
                    cardIndex ++;

                    Fragment memoryCardFragment = new MemoryCardFragment();
                    memoryCardFragment.setArguments(args);
                    transaction.replace(R.id.fl_change, memoryCardFragment);
                } else {
                    // Copied into a final local for the anonymous listener; setCancelable(false)
                    // blocks back and outside taps, so the only way on is the translate stage.
                    final Map<String, Object> dialogParams = stepParams;
                    new AlertDialog.Builder(this)
                            .setTitle("提示：")
                            .setMessage("你已经学习了" + taskList.size() + "个短语了，点击【下一步】进行测评环节")
                            .setPositiveButton("下一步", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    switchFragment(STEP_TRANSLATE, dialogParams);
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
                break;
            case STEP_TEST_CARD:
                Fragment testCardFragment = new StudyPhraseTestCardFragment();
                testCardFragment.setArguments(args);
                currentFragment = testCardFragment;
                transaction.replace(R.id.fl_change, testCardFragment);
                break;
            case STEP_TRANSLATE:
                // Walks taskList from the start again with its own counter, whatever stage the
                // memory cards reached.
                if (testIndex + 1 <= taskList.size()) {
                    currentTask = taskList.get(testIndex);
                    stepParams.put(LEARNING_TASKS, currentTask);
                    testIndex ++;

                    Fragment translateFragment = new StudyPhraseTranslateFragment();
                    translateFragment.setArguments(args);
                    currentFragment = translateFragment;
                    transaction.replace(R.id.fl_change, translateFragment);
                } else {
                    // Any later call with STEP_TRANSLATE also submits again.
                    submitReport();
                }
                break;
            case STEP_SPELL:
                // 拼写输入模式
                String spellerModel = this.app.session.getMemberInfo().getStudyPhraseGrade();
                // A grade of "0" picks StudyPhraseTestSpellFragment; any other value, null
                // included, picks SpellInputFragment.
                if ("0".equals(spellerModel)) {
                    Fragment spellFragment = new StudyPhraseTestSpellFragment();
                    spellFragment.setArguments(args);
                    currentFragment = spellFragment;
                    transaction.replace(R.id.fl_change, spellFragment);
                } else {
                    Fragment spellInputFragment = new SpellInputFragment();
                    spellInputFragment.setArguments(args);
                    currentFragment = spellInputFragment;
                    transaction.replace(R.id.fl_change, spellInputFragment);
                }
                break;
            case STEP_REPORT:   // 学习报告
                Fragment reportFragment = new PhraseReportFragment();
                reportFragment.setArguments(args);
                currentFragment = reportFragment;
                transaction.replace(R.id.fl_change, reportFragment);
                break;
            case STEP_PHRASE_SPELL:
                Fragment phraseSpellFragment = new PhraseSpellFragment();
                phraseSpellFragment.setArguments(args);
                currentFragment = phraseSpellFragment;
                transaction.replace(R.id.fl_change, phraseSpellFragment);
                break;
        }
        this.studyIndex = stage;
        transaction.commit();
    }

    private void confirmExit() {
        // The toolbar back button and the hardware back key both land here; only the exit button
        // finishes the activity, and it submits nothing.
        showAlertDialog("您还未完成本次学习，系统将不会记录其学习进度，请继续学习！");
    }

    private void showAlertDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示：");
        builder.setMessage(msg);
        builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                finish();
            }
        });
        builder.setNegativeButton("继续学习", null);
        AlertDialog alert = builder.create();
        alert.show(); //注意：必须要加这行代码弹框才显示出来
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            // Consumes the back key so the activity never closes without the dialog.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void addElapsedTime(int seconds) {
        elapsedTime += seconds;
    }
    /**
     * Switches the status bar and toolbar to the white exam look and fills the given view's
     * progress widgets from testIndex, e.g. translate task 2 of 8 gives 2 * 100 / 8 = 25. Widgets
     * the layout lacks are skipped.
     */
    public void setExamProgress(View view) {
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);

        fakeStatusBar.setBackgroundColor(getResources().getColor(R.color.white));

        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        backButton.setImageResource(R.mipmap.ic_back_grey);
        titleView.setTextColor(getResources().getColor(R.color.text_black));
        timeView.setTextColor(getResources().getColor(R.color.text_black));
        moreImage.setImageResource(R.mipmap.ic_top_set_grap);

        timeView.setText(DateUtils.formatDuration(this.elapsedTime));

        ProgressBar progressBar = view.findViewById(R.id.studyProgress);
        if (progressBar != null) {
            progressBar.setProgress(testIndex * 100 / taskList.size());
        }

        TextView selectCodeView = view.findViewById(R.id.selectCode);
        if (selectCodeView != null) {
            selectCodeView.setText(testIndex + "");
        }
        TextView countCodeView = view.findViewById(R.id.countCode);
        if (countCodeView != null) {
            countCodeView.setText(taskList.size()+ "");
        }
    }

    /**
     * Green study-stage counterpart of setExamProgress that counts cardIndex; integer division
     * makes 1 of 3 show 33.
     */
    public void setStudyProgress(View view) {
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.green), 0);
        com.jaeger.library.StatusBarUtil.setDarkMode(this);

        fakeStatusBar.setBackgroundColor(getResources().getColor(R.color.green));

        toolbar.setBackgroundColor(getResources().getColor(R.color.green));
        backButton.setImageResource(R.mipmap.ic_back);
        titleView.setTextColor(getResources().getColor(R.color.white));
        timeView.setTextColor(getResources().getColor(R.color.white));
        moreImage.setImageResource(R.mipmap.ic_top_set);

        timeView.setText(DateUtils.formatDuration(this.elapsedTime));
        ProgressBar progressBar = view.findViewById(R.id.studyProgress);
        if (progressBar != null) {
            progressBar.setProgress(cardIndex * 100 / taskList.size());
        }

        TextView selectCodeView = view.findViewById(R.id.selectCode);
        if (selectCodeView != null) {
            selectCodeView.setText(cardIndex + "");
        }
        TextView countCodeView = view.findViewById(R.id.countCode);
        if (countCodeView != null) {
            countCodeView.setText(taskList.size()+ "");
        }
    }


    public void addTotalDuration(int duration) {
        totalDuration += duration;
    }

    public void setTasks(List<Map<String, Object>> taskList) {
        // Swaps the list only; the card and test counters keep their values.
        this.taskList = taskList;
    }

    public void setTimeText(String timeText) {
        timeView.setText(timeText);
    }

    public void setToolbarTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * 记录任务的掌握情况
     */
    public void recordTaskResult(Map<String, Object> taskInfo, String markType, String spell, String spellStr, String duration, String trans, String transStr) {
        // Merges one stage's outcome into the task's record. taskInfo is always overwritten, while
        // each string that TextUtils2.isEmpty rejects leaves the earlier value in place. So a
        // memory card passing markType "2" and a later translate stage passing trans end up in one
        // record. A null taskInfo records nothing.
        if (taskInfo != null) {
            // taskId arrives as a Double and is keyed by its whole-number text, the same form
            // submitReport looks up.
            String taskId = ((int) ((Double) taskInfo.get("taskId")).doubleValue()) + "";
            Map<String, Object> taskRecord = (Map<String, Object>) taskResults.get(taskId);
            if (taskRecord == null) {
                taskRecord = new HashMap<>();
            }
            taskRecord.put("taskInfo", taskInfo);
            if (!TextUtils2.isEmpty(markType)) {
                taskRecord.put("markType", markType);
            }
            if (!TextUtils2.isEmpty(trans)) {
                taskRecord.put("trans", trans);
            }
            if (!TextUtils2.isEmpty(transStr)) {
                taskRecord.put("transStr", transStr);
            }
            if (!TextUtils2.isEmpty(spell)) {
                taskRecord.put("spell", spell);
            }
            if (!TextUtils2.isEmpty(spellStr)) {
                taskRecord.put("spellStr", spellStr);
            }
            if (!TextUtils2.isEmpty(duration)) {
                taskRecord.put("duration", duration);
            }
            taskResults.put(taskId, taskRecord);

            Logger.d("报告学习内容：" + taskResults);
        }
    }

    /**
     * Summarizes taskResults in taskList order and posts the report with the study type and the
     * task count; with no results it sends zero counts and an empty memoryContent.
     */
    public void submitReport() {
        int studyType = this.studyType;
        String totalTask = taskList.size() + "";

        int memoryRightNum = 0;             // 记忆阶段对的个数
        int memoryWrongNum = 0;             // 记忆阶段错的个数
        int memoryDuration = 0;
        String memoryContent = "";          // 记忆内容

        if (taskResults != null && taskResults.size() > 0) {
            List<Map<String, Object>> contents = new ArrayList<>();
            for (int i = 0; i < taskList.size(); i++) {
                Map<String, Object> taskInfo = taskList.get(i);

                int taskId = (int) ((Double) taskInfo.get("taskId")).doubleValue();
                Map<String, Object> taskResult = (Map<String, Object>) taskResults.get(taskId + "");

                // 上报的内容
                Map<String, Object> contentResult = new HashMap<>();
                contentResult.put("taskId", taskId);

                boolean trans = false;
                boolean spell = false;

                // 印象
                String markType = taskResult.get("markType") + "";
                // The mark is stored as text, e.g. "2", and sent as the int 2.
                contentResult.put("markType", Integer.parseInt(markType));

                // trans and spell follow one rule: any non-zero value counts as correct, and the
                // answer text goes out as transRes or spellRes only when the value is 0.
                if (taskResult.get("trans") != null) {
                    trans = Integer.parseInt(taskResult.get("trans") + "") != 0;
                    contentResult.put("trans", Integer.parseInt(taskResult.get("trans") + ""));
                    if (!trans) {
                        contentResult.put("transRes", taskResult.get("transStr"));
                    }
                }
                if (taskResult.get("spell") != null) {
                    spell = Integer.parseInt(taskResult.get("spell") + "") != 0;
                    contentResult.put("spell", Integer.parseInt(taskResult.get("spell") + ""));
                    if (!spell) {
                        contentResult.put("spellRes", taskResult.get("spellStr"));
                    }
                }
                // Task durations add up into memoryDuration; a task without one adds nothing.
                if (taskResult.get("duration") != null) {
                    int duration = Integer.parseInt(taskResult.get("duration") + "");
                    memoryDuration += duration;
                }
                contents.add(contentResult);

                // A task counts as right only when both translation and spelling were recorded
                // non-zero; results (1,1), (1, no spell) and (0,1) give 1 right and 2 wrong.
                if (trans && spell) {
                    memoryRightNum++;
                } else {
                    memoryWrongNum++;
                }
            }
            memoryContent = JsonUtil.toJson(contents);
        }
        /**
         * 提交学习报告
         */
        com.lzy.okgo.request.PostRequest httpRequest = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyPhraseLaoJi/saveReport"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("studyType", studyType)
                .params("totalTask", totalTask)
                .params("memoryRightNum", memoryRightNum)
                .params("memoryWrongNum", memoryWrongNum)
                .params("memoryDuration", memoryDuration)
                .params("memoryContent", memoryContent);
        if (taskParams.get("examId") != null) {
            // examId arrives as a Double like taskId and is sent as an int only when the dataMap
            // had one.
            httpRequest.params("examId", (int) ((Double) taskParams.get("examId")).doubleValue());
        }

        // Success and failure both open the report stage with a fresh map; only a success with an
        // examId also posts an EventBusEvent with code 48.
        httpRequest.execute(new DialogCallback<Resp<Map<String, Object>>>(StudyPhraseTestMemory.this) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                switchFragment(STEP_REPORT, null);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                switchFragment(STEP_REPORT, null);
                if (taskParams.get("examId") != null) {
                    EventBusUtil.post(new EventBusEvent(48, ""));
                }
            }
        });
    }
}
