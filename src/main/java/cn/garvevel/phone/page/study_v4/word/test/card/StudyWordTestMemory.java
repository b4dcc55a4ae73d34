/*
 * Runs one word-memorization session. It loads a task list for the word ids carried in the
 * launching intent, then shows one fragment at a time in the fl_change container as switchStep
 * moves between steps. The card step walks taskList with cardIndex, then a non-cancellable dialog
 * starts the review step, which walks the same list with testIndex. After the last review,
 * saveReport posts the results and moves to the summary page. Results passed to saveTaskResult are
 * merged per task in resultMap and read back in saveReport, while totalSeconds and stepSeconds
 * accumulate time shown in the header.
 */
package cn.garvevel.phone.page.study_v4.word.test.card;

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
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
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

/**
 * 单词记忆学习页面
 */
public class StudyWordTestMemory extends BaseActivity {

    /**
     * 学习类型
     */
    public static final String STUDY_TYPE_KEY = "studyType";
    /**
     * 学习任务
     */
    public static final String LEARNING_TASKS_KEY = "learningTasks";
    /**
     * 学习类型
     */
    private int studyType = 2;

    /**
     * 顶部栏
     */
    private RelativeLayout toolbar;
    //间隔状态栏
    private View fakeStatusBar;
    //返回按钮
    private ImageButton backButton;
    //标题名称
    private TextView titleView;
    //学习时长
    private TextView timeView;
    //更多按钮
    private ImageView moreButton;

    /**
     * Step ids understood by switchStep. STEP_WORD_TASK repeats the value 2 and STEP_CHOOSE_MODE
     * repeats 3, so passing either one selects the same case as STEP_WORD_CARD or STEP_SUMMARY;
     * the switch can only use one name per value as a case label.
     */
    public static final int STEP_WORD_CARD = 2; //单词学习-卡片学习
    public static final int STEP_WORD_TASK = 2;//单词任务
    public static final int STEP_SUMMARY = 3;
    public static final int STEP_CHOOSE_MODE = 3;
    public static final int STEP_MODE_PAGE = 4;//选择模式
    public static final int STEP_REVIEW = 5;//测评环节
    public static final int STEP_MATCH = 6;//拼写环节
    public static final int STEP_FINISH = 7;//学习小结
    public static final int STEP_RESULT = 8;
    public static final int STEP_REPORT = 9;

    /**
     * Fragment切换器
     */
    private FragmentManager fragmentManager;
    public int currentStep = 0;
    /**
     * 当前步骤
     */
    private int currentIndex = STEP_WORD_CARD;
    /**
     * 任务列表
     */
    private List<Map<String, Object>> taskList = new ArrayList<>();
    /**
     * 当前卡片学习任务
     */
    private int cardIndex = 0;
    /**
     * 当前测评学习任务
     */
    private int testIndex = 0;
    //当前页面内容
    private Fragment currentFragment;
    //当前任务
    public Map<String, Object> currentTask;
    //试卷数据
    private Map<String, Object> examData;
    /**
     * 报告数据
     */
    public Map<String, Object> resultMap = new HashMap<>();
    /**
     * 学习总耗时
     */
    public int totalSeconds = 0;
    /**
     * 每个步骤耗时
     */
    public int stepSeconds = 0;

    /**
     * 加载状态页面
     */
    private LoadDataLayout loadLayout;

    /**
     * 更新学习模式
     */
    private void updateStudyWordMode(final int mode, final Map<String, Object> params) {
        // Sends the chosen mode to the server. The session's mode is changed only after the server
        // answers with code "0", so a failed request leaves both the stored mode and the current
        // page as they were.
        String urlString = ApiEndpoints.buildApiUrl("student/updateStudyWordMode");
        com.lzy.okgo.request.PostRequest<Resp<Map<String, Object>>> request = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(urlString)
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("studyWordMode", mode);
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> dataResp = response.body();
                // Code "0" is treated as success by every response check in this class.
                if ("0".equals(dataResp.getCode())) {
                    app.session.getMemberInfo().setStudyWordMode(mode); //更新全局配置
                    // Re-entering STEP_MODE_PAGE with the same params rebuilds the page from the
                    // new session mode: mode 0 gives StudyWordVideoFragment and any other value
                    // gives StudyWordVideoTestFragment. It also refreshes the switch label through
                    // updateModeSwitch.
                    switchStep(STEP_MODE_PAGE, params);
                } else {
                    //错误提示
                    ToastUtils.showShortToast(getApplication(), dataResp.getMsg());
                }
            }
        });
    }


    /**
     * 退出确认
     */
    private void showExitConfirm() {
        //提示用户正确操作
        showExitDialog("您还未完成本次学习，系统将不会记录其学习进度，请继续学习！");
    }

    /**
     * 显示退出对话框
     */
    private void showExitDialog(String msg) {
        // The positive button finishes the activity without saving anything. The negative button
        // has no listener, so it only dismisses the dialog and the session goes on.
        AlertDialog.Builder builder = new AlertDialog.Builder(StudyWordTestMemory.this);
        builder.setTitle("提示：");
        builder.setMessage(msg);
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
     * 提取参数
     */
    private void readIntentExtras() {
        //学习类型
        studyType = getIntent().getIntExtra(STUDY_TYPE_KEY, 2);
        //试卷数据
        examData = (Map<String, Object>) getIntent().getSerializableExtra("dataMap");
    }

    /**
     * 开始学习
     */
    private void startStudyStep() {
        // A caller can start at any step through the studyIndex extra; without it the session
        // begins with the first word card. No params are passed, so switchStep supplies an empty
        // map.
        currentIndex = getIntent().getIntExtra("studyIndex", STEP_WORD_CARD);
        //默认从卡片学习开始
        switchStep(currentIndex, null);
    }

    //初始化视图
    private void initViews() {
        //设置沉浸式状态栏
        StatusBarUtil.initFakeStatusBar(this, fakeStatusBar = findViewById(R.id.fake_status_bar));

        //初始化头部
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);

        titleView = (TextView) findViewById(R.id.topTitle);
        //返回
        backButton = (ImageButton) findViewById(R.id.toBack);
        // The toolbar back button goes through the same confirmation as the hardware back key
        // handled in onKeyDown.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitConfirm();
            }
        });
        timeView = (TextView) findViewById(R.id.studyTime);
        //更多按钮
        moreButton = (ImageView) findViewById(R.id.topMore);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the study settings page on top of this one without finishing this
                // activity.
                Intent intent = new Intent(StudyWordTestMemory.this, StudentStudySetActivity.class);
                startActivity(intent);
            }
        });
        //初始化加载视图
        loadLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        //加载异常，点击重新加载
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            // Retry reruns the whole task load, including the examData check and the loading
            // status.
            @Override
            public void onRetry(View view, int status) {
                // 重试
                loadTasks();
            }
        });

        //设置默认样式
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.green), 0);
        // Starts in the green card style; setExamProgress and setStudyProgress later swap the
        // header between white and green.
        com.jaeger.library.StatusBarUtil.setDarkMode(this);
    }

    /**
     * 设置时间
     *
     * @param time 时间文本
     */
    public void setTimeText(String time) {
        // Assumes initViews has run, since timeView is assigned there and is not null-checked
        // here.
        timeView.setText(time);
    }


    /**
     * 设置标题
     *
     * @param title 标题文本
     */
    public void setTitleText(String title) {
        // The title is skipped while titleView has not been looked up yet.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * 开始某一步骤(对应不同Fragment)
     *
     * @param stepId 类型
     * @param params 答案、时长等信息
     */
    public void switchStep(int stepId, Map<String, Object> params) {
        // 将模式切换隐藏
        findViewById(R.id.toChangeStudyType).setVisibility(View.GONE);

        // 替换内容
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = null;
        // Every step gets a params map: a null argument becomes an empty map so the put calls
        // below cannot fail, and the map goes into the fragment's arguments under paramsMap.
        if (params == null) {
            params = new HashMap<>();
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("paramsMap", (Serializable) params);

        // Each case builds a new fragment for the single container fl_change. Branches that show
        // no page (the save after the last review, the dialog after the last card, or an id with
        // no case) leave fragment null, and the transaction commits with nothing replaced.
        switch (stepId) {
            // The mode step is the only one that shows the mode switch again after the hide at the
            // top of this method.
            case STEP_MODE_PAGE://选择模式
                updateModeSwitch(params);
                if (app.session.getMemberInfo().getStudyWordMode() == 0) {
                    fragment = new StudyWordVideoFragment();
                } else {
                    fragment = new StudyWordVideoTestFragment();
                }
                fragment.setArguments(bundle);
                currentFragment = fragment;
                fragmentTransaction.replace(R.id.fl_change, fragment);
                break;
            case STEP_REVIEW://测评环节
                // testIndex is the review cursor into taskList and is advanced before the page is
                // shown. With 3 tasks and four calls, the first three show tasks 0, 1 and 2,
                // leaving testIndex at 1, 2 and 3. The fourth call finds 3 + 1 > 3 and saves the
                // report.
                if (testIndex + 1 <= taskList.size()) {
                    //更新当前学习任务
                    currentTask = taskList.get(testIndex);
                    params.put(LEARNING_TASKS_KEY, currentTask);
                    testIndex++;
                    fragment = new StudyWordTranslateFragment();
                    fragment.setArguments(bundle);
                    currentFragment = fragment;
                    fragmentTransaction.replace(R.id.fl_change, fragment);
                } else {
                    testIndex++;
                    // Once every task has been reviewed the report is posted; saveReport's
                    // callbacks, not this method, move on to STEP_FINISH.
                    saveReport();
                }
                break;
            case STEP_FINISH: //学习小结
                fragment = new StudyWordTestReportFragment();
                fragment.setArguments(bundle);
                currentFragment = fragment;
                fragmentTransaction.replace(R.id.fl_change, fragment);
                break;
            case STEP_RESULT:
                fragment = new SpellFragment();
                fragment.setArguments(bundle);
                currentFragment = fragment;
                fragmentTransaction.replace(R.id.fl_change, fragment);
                break;
            case STEP_REPORT:
                fragment = new WordReportFragment();
                fragment.setArguments(bundle);
                currentFragment = fragment;
                fragmentTransaction.replace(R.id.fl_change, fragment);
                break;
            case STEP_MATCH: //按学习等级选择拼写页面
                // Study grade "0" gets StudySpellFragment; any other grade, including null, gets
                // StudySpellInputFragment.
                if ("0".equals(app.session.getMemberInfo().getStudyGrade())) {
                    fragment = new StudySpellFragment();
                    fragment.setArguments(bundle);
                    currentFragment = fragment;
                    fragmentTransaction.replace(R.id.fl_change, fragment);
                } else {
                    fragment = new StudySpellInputFragment();
                    fragment.setArguments(bundle);
                    currentFragment = fragment;
                    fragmentTransaction.replace(R.id.fl_change, fragment);
                }
                break;
            case STEP_WORD_CARD://学习任务
                // cardIndex works like testIndex for the card pass. stepSeconds is cleared so each
                // card starts its own step timer. Unlike most cases, this one does not update
                // currentFragment.
                if (cardIndex + 1 <= taskList.size()) {
                    //更新当前学习任务
                    currentTask = taskList.get(cardIndex);
                    params.put(LEARNING_TASKS_KEY, currentTask);
                    cardIndex++;
                    stepSeconds = 0;
                    fragment = new MemoryCardFragment();
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.fl_change, fragment);
                } else {
                    // params is reassigned above, so it is not effectively final; this copy lets
                    // the dialog listener pass the same map on to the review step.
                    final Map<String, Object> finalParams = params;
                    // The dialog cannot be cancelled, so after the last card the only way forward
                    // is the review step, starting from the current testIndex.
                    new AlertDialog.Builder(this)
                            .setTitle("提示：")
                            .setMessage("你已经学习了" + taskList.size() + "个单词了，点击【下一步】进行测评环节")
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
            // STEP_SUMMARY and STEP_CHOOSE_MODE both reach this case, which leaves currentFragment
            // as it was.
            case STEP_SUMMARY:
                fragment = new MemoryJudgeFragment();
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.fl_change, fragment);
                break;
        }

        //记录当前步骤
        currentIndex = stepId;
        // currentIndex is recorded for every step id, including ids with no case and branches that
        // showed a dialog or saved instead of a page.
        fragmentTransaction.commit();
    }

    /**
     * 保存学习报告
     */
    public void saveReport() {
        //学习类型
        int curStudyType = studyType;
        //总任务
        String totalTask = taskList.size() + "";

        // If no result was saved, these counters stay at zero and memoryContent stays empty. The
        // report is still posted, and totalTask is then the only figure in it.
        int memoryRightNum = 0;
        int memoryWrongNum = 0;
        int memoryDuration = 0;
        String memoryContent = "";
        if (resultMap != null && resultMap.size() > 0) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < taskList.size(); i++) {
                Map<String, Object> currentMap = taskList.get(i);
                // Numbers in the task maps arrive as Double, so the id is unboxed and cut to int.
                // This is the same string key that saveTaskResult uses: 12.0 becomes 12 and key
                // "12".
                int taskId = (int) ((Double) currentMap.get("taskId")).doubleValue();
                // Each task is looked up in resultMap by that key, so whenever any result exists,
                // every task in taskList is expected to have an entry.
                Map<String, Object> tempMap = (Map<String, Object>) resultMap.get(taskId + "");
                //记录单词学习结果
                Map<String, Object> recordMap = new HashMap<>();
                recordMap.put("taskId", taskId);
                //单次表现
                int markType = Integer.parseInt(tempMap.get("markType") + "");
                recordMap.put("markType", markType);
                //拼写结果状态
                int spell = 0;
                //翻译结果状态
                int trans = 0;
                //翻译结果
                if (tempMap.get("trans") != null) {
                    trans = Integer.parseInt(tempMap.get("trans") + "");
                    recordMap.put("trans", trans);
                    // The learner's own answer is added only for a wrong translation (status 0);
                    // spelling below follows the same rule.
                    if (trans == 0) {
                        recordMap.put("transRes", tempMap.get("transStr"));
                    }
                }
                //拼写结果
                if (tempMap.get("spell") != null) {
                    spell = Integer.parseInt(tempMap.get("spell") + "");
                    recordMap.put("spell", spell);
                    if (spell == 0) {
                        recordMap.put("spellRes", tempMap.get("spellStr"));
                    }
                }
                //做题时长
                if (tempMap.get("duration") != null) {
                    // Durations of all tasks are summed into memoryDuration, which is the only
                    // duration sent; totalSeconds is not part of the report.
                    memoryDuration += Integer.parseInt(tempMap.get("duration") + "");
                }
                list.add(recordMap);
                //是否正确
                boolean rightAnswer = trans != 0 && spell != 0;
                if (rightAnswer) {
                    memoryRightNum++;
                } else {
                    memoryWrongNum++;
                }
            }
            //做题内容
            memoryContent = JsonUtil.toJson(list);
        }


        String urlString = ApiEndpoints.buildApiUrl("studyWordLaoJi/saveReport");
        com.lzy.okgo.request.PostRequest<Resp<Map<String, Object>>> request = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(urlString)
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("studyType", curStudyType)
                .params("totalTask", totalTask)
                .params("memoryRightNum", memoryRightNum)
                .params("memoryWrongNum", memoryWrongNum)
                .params("memoryDuration", memoryDuration)
                .params("memoryContent", memoryContent);
        // examData has already passed the null check in loadTasks, which is the only place tasks
        // are loaded. examId arrives as Double and is sent as an int.
        if (examData.get("examId") != null) {
            request.params("examId", (int) ((Double) examData.get("examId")).doubleValue());
        }

        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                // The summary is also shown when the request itself fails, so the learner is not
                // stuck on the last step.
                switchStep(STEP_FINISH, null);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> dataResp = response.body();
                // A non-zero code shows a toast and leaves the learner on the current page; only
                // onError and code "0" move on to the summary.
                if (!"0".equals(dataResp.getCode())) {
                    //错误提示
                    ToastUtils.showShortToast(getApplication(), dataResp.getMsg());
                    return;
                }
                switchStep(STEP_FINISH, null);
                // For sessions tied to an exam, event 47 is posted with an empty string payload
                // after the switch to the summary.
                if (examData.get("examId") != null) {
                    EventBusUtil.post(new EventBusEvent<String>(47, ""));
                }
            }
        });
    }

    /**
     * 加载学习任务
     */
    public void loadTasks() {
        //未携带试卷数据时不加载
        if (examData == null) {
            return;
        }
        // The word ids are sent as the text form of the wordIds entry, whatever type it holds.
        String examIds = (examData.get("wordIds") + "");
        int type = studyType;

        // The loading state stays until a callback sets SUCCESS, EMPTY or ERROR, or passes the
        // layout to handleRequestError.
        loadLayout.setStatus(LoadDataLayout.LOADING);

        String urlString = ApiEndpoints.buildApiUrl("studyWordLaoJi/start");
        com.lzy.okgo.request.PostRequest<Resp<List<Map<String, Object>>>> request = com.lzy.okgo.OkGo.<Resp<List<Map<String, Object>>>>post(urlString)
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("wordIds", examIds)
                .params("studyType", type);
        //获取新的学习任务
        request.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(getApplicationContext()) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                // 错误提示
                handleRequestError(loadLayout, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> dataResp = response.body();
                if ("0".equals(dataResp.getCode())) {
                    //返回数据
                    List<Map<String, Object>> data = dataResp.getData();
                    // Only a non-empty list replaces taskList and starts the session, which keeps
                    // the progress divisions by taskList.size() away from zero once a session is
                    // running.
                    if (data != null && data.size() > 0) {
                        loadLayout.setStatus(LoadDataLayout.SUCCESS);
                        taskList = data;
                        // 开始学习
                        startStudyStep();
                    } else {
                        ToastUtils.showShortToast(context, "暂无学习任务!");
                        loadLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                } else {
                    // 错误提示
                    ToastUtils.showShortToast(context, dataResp.getMsg());
                    loadLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.study_word_test_memory_v4);

        // fragmentManager must exist before loadTasks, whose success path calls switchStep.
        // readIntentExtras must also run before loadTasks, which reads examData and studyType.
        fragmentManager = getSupportFragmentManager();
        //提取意图的参数
        readIntentExtras();
        //初始化视图
        initViews();
        //加载任务
        loadTasks();
    }

    /**
     * 监听是否退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true and replaced by the exit confirmation, so it never
        // closes the page directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitConfirm();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //切换为测评环节的白色样式并更新进度
    public void setExamProgress(View fakeView) {
        //设置默认样式
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);

        fakeStatusBar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));

        backButton.setImageResource(R.mipmap.ic_back_grey);
        titleView.setTextColor(getResources().getColor(R.color.text_black));

        timeView.setTextColor(getResources().getColor(R.color.text_black));
        moreButton.setImageResource(R.mipmap.ic_top_set_grap);


        // Shows the running session total, not the current step's time.
        timeView.setText(DateUtils.formatDuration(totalSeconds));

        //进度条信息
        ProgressBar studyProgress = fakeView.findViewById(R.id.studyProgress);
        if (studyProgress != null) {
            // Integer percentage of tasks reviewed. testIndex is already advanced for the task on
            // screen, so on the first of 3 tasks this gives 100 / 3 = 33, and selectCode shows 1.
            studyProgress.setProgress((testIndex * 100) / taskList.size());
        }
        //选中的题目
        TextView selectCode = fakeView.findViewById(R.id.selectCode);
        if (selectCode != null) {
            selectCode.setText(testIndex + "");
        }
        //总的题目数量
        TextView countCode = fakeView.findViewById(R.id.countCode);
        if (countCode != null) {
            countCode.setText(taskList.size() + "");
        }
    }

    //切换为学习过程的绿色样式并更新进度
    public void setStudyProgress(View fakeView) {
        //设置默认样式
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.green), 0);
        com.jaeger.library.StatusBarUtil.setDarkMode(this);

        fakeStatusBar.setBackgroundColor(getResources().getColor(R.color.green));
        toolbar.setBackgroundColor(getResources().getColor(R.color.green));

        backButton.setImageResource(R.mipmap.ic_back);
        titleView.setTextColor(getResources().getColor(R.color.white));

        timeView.setTextColor(getResources().getColor(R.color.white));
        moreButton.setImageResource(R.mipmap.ic_top_set);


        // Shows the running session total, not the time of the current card.
        timeView.setText(DateUtils.formatDuration(totalSeconds));

        //进度条信息
        ProgressBar studyProgress = fakeView.findViewById(R.id.studyProgress);
        if (studyProgress != null) {
            // Same computation over cardIndex: on card 2 of 4 the bar shows 2 * 100 / 4 = 50.
            studyProgress.setProgress((cardIndex * 100) / taskList.size());
        }
        //选中的题目
        TextView selectCode = fakeView.findViewById(R.id.selectCode);
        if (selectCode != null) {
            selectCode.setText(cardIndex + "");
        }
        //总的题目数量
        TextView countCode = fakeView.findViewById(R.id.countCode);
        if (countCode != null) {
            countCode.setText(taskList.size() + "");
        }
    }

    /**
     * 增加总耗时
     *
     * @param seconds 增加的时长
     */
    public void addTotalSeconds(int seconds) {
        // Running session total, shown by both progress setters; nothing in this class resets it.
        totalSeconds = totalSeconds + seconds;
    }

    /**
     * 增加当前步骤耗时
     *
     * @param seconds 增加的时长
     */
    public void addStepSeconds(int seconds) {
        // Per-step counter. switchStep clears it only when a new card starts, so during the other
        // steps it keeps growing from its last value.
        stepSeconds = stepSeconds + seconds;
    }

    /**
     * 显示学习模式切换按钮
     */
    public void updateModeSwitch(final Map<String, Object> params) {
        LinearLayout toChangeStudyType = findViewById(R.id.toChangeStudyType);
        final TextView toChangeStudyName = findViewById(R.id.toChangeStudyName);
        // The mode read here is captured by the click listener. It stays current because a
        // successful switch re-enters STEP_MODE_PAGE, which calls this method again with the new
        // mode.
        toChangeStudyType.setVisibility(View.VISIBLE);

        final int studyWordMode = app.session.getMemberInfo().getStudyWordMode();
        if (studyWordMode == 0) { //全模式
            toChangeStudyName.setText("全模式");
        } else {
            toChangeStudyName.setText("轻模式");
        }

        toChangeStudyType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks that FastClickGuard reports as fast clicks are dropped without sending a
                // request.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                // Toggles between modes 0 and 1; any non-zero mode goes back to 0.
                if (studyWordMode == 0) {
                    updateStudyWordMode(1, params);
                } else {
                    updateStudyWordMode(0, params);
                }
            }
        });
    }


    /**
     * 头部控制
     */
    public void setHeaderVisible(boolean isVisible) {
        // The status bar spacer and the toolbar are shown or hidden together.
        if (isVisible) {
            fakeStatusBar.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        } else {
            fakeStatusBar.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * 学习内容保存
     */
    public void saveTaskResult(Map<String, Object> taskMap, String markType, String trans, String transStr, String spell, String spellStr, String duration) {
        // A null task is ignored and nothing is stored.
        if (taskMap == null) {
            return;
        }
        // The key is the task id in the same int string form that saveReport looks up.
        int taskId = (int) ((Double) taskMap.get("taskId")).doubleValue();
        String mapKey = taskId + "";

        // Results merge into any existing entry for the task, so separate calls for a mark, a
        // translation and a spelling add up. This local shadows the field, which is reached
        // through this.resultMap.
        Map<String, Object> resultMap = this.resultMap.get(mapKey)==null?new HashMap<String,Object>():(Map<String, Object>) this.resultMap.get(mapKey);
        resultMap.put("taskInfo", taskMap);
        // Only non-empty arguments overwrite, so passing null or empty keeps a field's earlier
        // value. All values other than transStr and spellStr are later parsed as integers in
        // saveReport.
        if (!TextUtils2.isEmpty(markType)) {
            resultMap.put("markType", markType);
        }
        if (!TextUtils2.isEmpty(trans)) {
            resultMap.put("trans", trans);
        }
        if (!TextUtils2.isEmpty(transStr)) {
            resultMap.put("transStr", transStr);
        }
        if (!TextUtils2.isEmpty(spell)) {
            resultMap.put("spell", spell);
        }
        if (!TextUtils2.isEmpty(spellStr)) {
            resultMap.put("spellStr", spellStr);
        }
        if (!TextUtils2.isEmpty(duration)) {
            resultMap.put("duration", duration);
        }
        this.resultMap.put(mapKey, resultMap);
        com.orhanobut.logger.Logger.d("报告学习内容：" + this.resultMap);
    }
}
