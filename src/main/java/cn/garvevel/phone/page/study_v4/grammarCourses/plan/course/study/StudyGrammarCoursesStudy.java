/*
 * Hosts the study stages of one grammar-course day. It reads the date and grammar maps from the
 * Intent, loads that plan's task list from the server, then swaps a video or practice fragment
 * into one frame layout. The hosted fragments call back into the public methods to change the
 * title, toolbar, countdown text and card button, and to add their exam counts, lists and seconds
 * to totals held here. When a video step is asked for past the last task, those totals are posted
 * as one exam record and the result screen replaces this page.
 */
package cn.garvevel.phone.page.study_v4.grammarCourses.plan.course.study;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lzy.okgo.request.base.Request;

import cn.garvevel.phone.util.StatusBarUtil;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.exam.LookCardDialog;
import cn.garvevel.phone.page.study_v4.grammarCourses.plan.StudyGrammarCoursesResult;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyGrammarCoursesStudy extends BaseActivity {

    /**
     * Stage selectors for showStudyStage; any other value creates no fragment but still commits an
     * empty transaction and is stored in studyType.
     */
    public static final int VIDEO_TYPE = 1, PRACTICE_TYPE = 2;

    private FragmentManager fragmentManager;

    private RelativeLayout toolbarLayout;
    private TextView titleView, countDownView;
    private ImageButton backButton, lookCardButton;

    private LoadDataLayout loadDataLayout;

    /**
     * The task at currentIndex, public so hosted fragments can read it; only the VIDEO branch of
     * showStudyStage assigns it.
     */
    public Map<String, Object> currentData;

    private Map<String, Object> dateMap = new HashMap<>();
    public Map<String, Object> grammarMap = new HashMap<>();
    private List<Map<String, Object>> taskList = new ArrayList<>();
    private int studyType = VIDEO_TYPE;
    /**
     * Starts at -1 so the first advancing VIDEO call moves it to 0, the first task.
     */
    private int currentIndex = -1;
    /**
     * Total seconds, grown through addExamDuration and sent as examDuration when submitting.
     */
    private int examDuration = 0;//考试时长

    //模拟考试结果数据容器区
    private int rightCount = 0, wrongCount = 0, undoneCount = 0, examSum = 0;
    /**
     * Filled only by accumulateReport; answerList, taskRecordList and errorList are serialized to
     * JSON in submitExam.
     */
    private List<Map<String, Object>> examList = new ArrayList<>(),
            answerList = new ArrayList<>(), taskRecordList = new ArrayList<>(),
            errorList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_grammar_courses_study_v4);
        fragmentManager = getSupportFragmentManager();
        // Extras must be read first: fetchStudyTasks needs dateMap, and updateTitle checks it.
        // initToolbar must run before updateTitle because it binds titleView, and initView before
        // fetchStudyTasks because it binds loadDataLayout.
        readIntentExtras();
        initToolbar();
        updateTitle(studyType);
        initView();
        fetchStudyTasks();
    }

    //读取上个页面传递过来的Extras
    private void readIntentExtras() {
        //获取传递过来的学习日期对象
        dateMap = (Map<String, Object>) getIntent().getSerializableExtra("dateMap");
        //获取传递过来的学习语法任务对象
        grammarMap = (Map<String, Object>) getIntent().getSerializableExtra("dateGrammarMap");
        // This extra only picks the first title; the stage actually opened after loading comes
        // from the "studyIndex" extra.
        studyType = getIntent().getIntExtra("studyType", VIDEO_TYPE);
    }

    //获取学习任务
    private void fetchStudyTasks() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // The id arrives as a Double, so it is unboxed, cut to int and turned into text, e.g. 12.0
        // becomes "12"; a missing id throws on unboxing.
        String planId = (int) ((double) dateMap.get("id")) + "";

        Request request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyGrammar/findStudyTask"))
                .tag(this);
        // No cache, so every load, including a retry from the layout, goes to the network.
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.params("planId", planId);
        request.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(this) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {

                Resp<List<Map<String, Object>>> respObj = response.body();
                String code = respObj.getCode();
                // Code "0" with a non-empty list shows content and opens a stage; "0" with a null
                // or empty list shows the empty state; any other code shows the server message and
                // the error state.
                if ("0".equals(code)) {
                    List<Map<String, Object>> list = respObj.getData();
                    if (list != null && list.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        taskList = list;
                        // Called only after taskList is set, because the VIDEO branch indexes into
                        // it.
                        openStudyFromIntent();
                    } else {
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                } else {
                    ToastUtils.showShortToast(context, respObj.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }

            }

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                // Network failures go to the shared BaseActivity handler together with the layout
                // it may update.
                handleRequestError(loadDataLayout, response);
            }
        });
    }

    //显示退出学习界面的对话框
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示：");
        builder.setMessage("您还未完成本课的学前测试，系统将不会记录其学习进度，请继续学习！");
        builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //关闭页面
                finish();
            }
        });
        // A null listener means "继续学习" only closes the dialog and the page stays open.
        builder.setNegativeButton("继续学习", null);
        builder.show();
    }

    //从别处打开的学习页面信息处理
    private void openStudyFromIntent() {
        //获取传递过来的学习类型参数
        studyType = getIntent().getIntExtra("studyIndex", VIDEO_TYPE);
        // A null params map means a normal advance: for VIDEO the index moves to the next task.
        showStudyStage(studyType, null);
    }

    //显示指定类型学习界面
    public void showStudyStage(int studyType, Map<String, Object> paramsMap) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = null;
        // An empty map replaces null so the get call below and the Bundle argument both work.
        if (paramsMap == null) {
            paramsMap = new HashMap<>();
        }
        Bundle args = new Bundle();
        // The map is stored as Serializable; a map that is not Serializable would fail this cast.
        args.putSerializable("paramsMap", (Serializable) paramsMap);
        switch (studyType) {
            case VIDEO_TYPE:
                boolean lookOldVideo = false;
                // lookOldVideo replays the current task without moving currentIndex.
                if (paramsMap.get("lookOldVideo") != null) {
                    lookOldVideo = (boolean) paramsMap.get("lookOldVideo");
                }
                //判断后面是否还有下一个学习任务
                if (currentIndex + 1 + 1 <= taskList.size()) {
                    if (!lookOldVideo) {
                        currentIndex++;
                    }
                    currentData = taskList.get(currentIndex);
                    fragment = new VideoFragment();
                } else {
                    //如果没有带lookOldVideo就代表提交考试
                    if (lookOldVideo) {
                        currentData = taskList.get(currentIndex);
                        fragment = new VideoFragment();
                    } else {
                        // No fragment is set on this path, so the transaction commits without
                        // replacing and the current fragment stays shown while the request runs.
                        submitExam();
                    }
                }
                break;
            case PRACTICE_TYPE:
                // The practice stage leaves currentIndex and currentData as the last video step
                // set them.
                fragment = new GrammarExerciseFragment();
                break;
        }
        if (fragment != null) {
            fragment.setArguments(args);
            fragmentTransaction.replace(R.id.mFrameLayout, fragment);
        }
        // Stored even when no fragment was created.
        this.studyType = studyType;
        fragmentTransaction.commit();
    }

    //提交模拟考试结果
    private void submitExam() {
        // Same Double-to-int-to-text conversion as the plan id.
        String studyCourseId = (int) ((double) grammarMap.get("studyCourseId")) + "";
        String studyPlanId = (int) ((double) dateMap.get("id")) + "";

        // Title is the grammar bookmark and the date bookmark joined by ">".
        String examTitle = grammarMap.get("bookmark") + ">"
                + dateMap.get("bookmark");
        // The score below is a truncated integer percentage: 7 right of 9 gives 700 / 9 = 77; an
        // examSum of 0 throws ArithmeticException.
        int examSum = this.examSum;
        //准确率百分比的数值
        String score = ((this.rightCount * 100) / this.examSum) + "";
        String scoreDetail = "正确：" + this.rightCount + " 错误：" + wrongCount + " 未做：" + undoneCount;
        int examDuration = this.examDuration;
        // java对象转成json字符串
        String errorContent = JsonUtil.toJson(errorList);
        com.orhanobut.logger.Logger.d(errorContent);
        // java对象转成json字符串
        String content = JsonUtil.toJson(answerList);
        com.orhanobut.logger.Logger.d(content);

        // java对象转成json字符串
        String studentName = JsonUtil.toJson(taskRecordList);
        com.orhanobut.logger.Logger.d(studentName);

        Request request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyGrammar/saveExamPractice"))
                .tag(this);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.params("studyCourseId", studyCourseId);
        request.params("studyPlanId", studyPlanId);
        // The same examType "1" is handed to the result screen below.
        request.params("examType", "1");
        request.params("examTitle", examTitle);
        request.params("examSum", examSum);
        request.params("score", score);
        request.params("scoreDetail", scoreDetail);
        request.params("content", content);
        request.params("examDuration", examDuration);
        // The studentName parameter carries the task-record JSON built above.
        request.params("studentName", studentName);
        request.params("errorContent", errorContent);
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> respObj = response.body();
                String code = respObj.getCode();
                if ("0".equals(code)) {
                    Map<String, Object> dataMap = respObj.getData();
                    // Code "0" without data shows a toast and keeps this page open.
                    if (dataMap != null) {
                        // Posts an EventBus event with code 38 and an empty payload before moving
                        // on.
                        EventBusUtil.post(new EventBusEvent<>(38, ""));
                        Intent intent = new Intent(StudyGrammarCoursesStudy.this,
                                StudyGrammarCoursesResult.class);
                        intent.putExtra("dataMap", (Serializable) dataMap);
                        intent.putExtra("examType", "1");
                        intent.putExtra("showJidou", true);
                        startActivity(intent);
                        // Finishing here means Back from the result screen does not return to this
                        // page.
                        finish();
                    } else {
                        ToastUtils.showShortToast(context, "网络请求失败！");
                    }
                } else {
                    ToastUtils.showShortToast(context, respObj.getMsg());
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                // No layout is passed, since the task content is already showing when submitting.
                handleRequestError(null, response);
            }
        });
    }

    //累加考试结果数据
    public void accumulateReport(Map<String, Object> reportMap) {
        // A null report is ignored. Otherwise each count key must hold an Integer (a missing one
        // throws on unboxing), and each list key must be present or addAll throws. Reports add up:
        // rights of 3 and then 4 make rightCount 7.
        if (reportMap != null) {
            int right = (int) reportMap.get("right");
            int worng = (int) reportMap.get("worng");
            int nodo = (int) reportMap.get("nodo");
            int examSum = (int) reportMap.get("examSum");
            List<Map<String, Object>> examList = (List<Map<String, Object>>) reportMap
                    .get("examList");
            List<Map<String, Object>> examErrorList = (List<Map<String, Object>>) reportMap
                    .get("examErrorList");
            List<Map<String, Object>> examAnswerList = (List<Map<String, Object>>) reportMap
                    .get("examAnswerList");
            List<Map<String, Object>> examTaskList = (List<Map<String, Object>>) reportMap
                    .get("examTaskList");
            rightCount += right;
            wrongCount += worng;
            undoneCount += nodo;
            this.examSum += examSum;
            //往考试题数据里添加
            this.examList.addAll(examList);
            //往考试答案数据里添加
            answerList.addAll(examAnswerList);
            //往考试学习任务数据里添加
            taskRecordList.addAll(examTaskList);
            //往考试错题数据里添加
            errorList.addAll(examErrorList);
        }
    }

    //更新标题
    public void updateTitle(int studyType) {
        // Any type other than VIDEO_TYPE shows the practice title; nothing changes while dateMap
        // is null.
        if (dateMap != null) {
            if (studyType == VIDEO_TYPE) {
                titleView.setText("视频精讲");
            } else {
                titleView.setText("学后练习");
            }
        }
    }

    // 获取考试时长
    public int getExamDuration() {
        // Total seconds added so far through addExamDuration.
        return examDuration;
    }

    /**
     * 累加考试时长
     *
     * @param second 累加的秒数
     */
    public void addExamDuration(int second) {
        this.examDuration += second;
    }

    //显示练习界面的顶部计时文本
    public void setCountDownText(String text) {
        // Fragments push already formatted text; this only sets it.
        countDownView.setText(text);
    }

    //设置查看卡片的按钮点击事件
    public void setLookCardAction(final List<Map<String, Object>> examList, final int index) {
        // Shows the button and binds the given list and index; each click builds a new
        // LookCardDialog, and picking a card only closes it.
        lookCardButton.setVisibility(View.VISIBLE);
        lookCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final LookCardDialog lookCardDialog = new LookCardDialog(StudyGrammarCoursesStudy
                        .this, examList, index, 3);
                lookCardDialog.toggle(getWindow().getDecorView());
                lookCardDialog.setOnSelectedListener(new LookCardDialog.ExamCardListener() {
                    @Override
                    public void onSelected(Map<String, Object> cardData) {
                        lookCardDialog.dismiss();
                    }
                });
            }
        });
    }

    private void initView() {
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        // Retry reruns the whole task load, which opens a stage again on success.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                fetchStudyTasks();
            }
        });
    }

    //初始化顶部操作栏
    private void initToolbar() {
        // Sizes the placeholder view that stands in for the status bar.
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        toolbarLayout = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.title);
        countDownView = findViewById(R.id.countDown);
        backButton = findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog();
            }
        });
        lookCardButton = findViewById(R.id.toLookCard);

        // White status bar with light mode so its icons stay visible on white.
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    //显示或隐藏顶部操作栏
    public void setToolbarVisible(boolean visible) {
        // The placeholder status bar and the toolbar are always shown or hidden together.
        if (visible) {
            findViewById(R.id.fake_status_bar).setVisibility(View.VISIBLE);
            toolbarLayout.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.fake_status_bar).setVisibility(View.GONE);
            toolbarLayout.setVisibility(View.GONE);
        }
    }

    //设置是否显示查看卡片按钮
    public void setLookCardVisible(boolean visible) {
        if (visible) {
            lookCardButton.setVisibility(View.VISIBLE);
        } else {
            lookCardButton.setVisibility(View.GONE);
        }
    }

    //返回键弹出退出确认对话框
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and asks for confirmation like the toolbar button; other keys keep
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
