/*
 * Drives a grammar-course plan screen built from five tiles: pre-test, study, post-test, error and
 * report. The tiles start locked and are unlocked according to plan data fetched from the server.
 * loadData, the retry listener, the lesson-picker callback and the event handler all route the
 * same way: course id "-1" goes to the error-plan endpoint, and any other id goes to the
 * course-plan endpoint. Responses fill shared fields (grammarMap, studyPlan, lessonList, planId
 * and status flags). Tile click handlers and dialogs read those fields later to start study, exam,
 * DD-test or report activities, or to create plans and reload.
 */
package cn.garvevel.phone.page.study_v4.grammarCourses.plan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.report_v4.StudentReportWeb;
import cn.garvevel.phone.page.study_v4.common.GrammarCourseWindow;
import cn.garvevel.phone.page.study_v4.common.course.CourseSelectActivity;
import cn.garvevel.phone.page.study_v4.grammarCourses.StudyGrammarCoursesDDTest;
import cn.garvevel.phone.page.study_v4.grammarCourses.plan.course.StudyGrammarCoursesExam;
import cn.garvevel.phone.page.study_v4.grammarCourses.plan.course.study.StudyGrammarCoursesStudy;
import cn.garvevel.phone.page.study_v4.grammarCourses.plan.error.StudyGrammarErrorExam;
import cn.garvevel.phone.page.study_v4.grammarCourses.plan.error.study.StudyGrammarErrorStudy;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Uses context, activity, app and handleRequestError inherited from LazyLoadFragment, and is
 * driven by its createContentView and loadData hooks.
 */
public class StudyGrammarPlanFragment extends LazyLoadFragment {
    /**
     * bookMarkText shows the course name and toSelectBookMark opens course selection. lessonText
     * shows the chosen plan's bookmark and toSelectLesson opens the lesson picker.
     */
    private TextView bookMarkText = null;
    private LinearLayout toSelectBookMark = null;
    private TextView lessonText = null;
    private LinearLayout toSelectLesson = null;

    private View rootView;
    private LoadDataLayout loadDataLayout;
    /**
     * Selected course id as a string. "-1" switches every load and tile launch to the error
     * endpoints and activities. "0" makes loadCoursePlan lock all tiles and makes showLessonPicker
     * refuse to open. loadCoursePlan overwrites it from each successful response.
     */
    private String studyCourseId;

    /**
     * Lesson entries from the response's "list" field, handed to GrammarCourseWindow. Each load
     * sets it to null when the field is absent, so stale lessons are not offered.
     */
    private List<Map<String, Object>> lessonList;
    /**
     * "0" means no plan is chosen. It is filled from the plan's "id" or from the picker's
     * "planId", sent with both index requests, and reset to "0" whenever an event switches the
     * course.
     */
    private String planId = "0";
    /**
     * Filled only on the normal course-plan path and sent by createPlan, so createPlan depends on
     * a prior course-plan load.
     */
    private String textbookId;
    /**
     * Equals 1 when the bound plan reports isAllLearned 1. The study, pre-test and post-test tiles
     * then show a dialog instead of launching.
     */
    private int allLearned;
    //课程过期标记
    public int expired = 0;
    /**
     * grammarMap holds the whole data map from the last successful load and is passed to
     * activities as "dateGrammarMap". studyPlan is the bound plan, passed as "dateMap", and
     * becomes null when a response carries none.
     */
    private Map<String, Object> grammarMap = new HashMap<>();
    private Map<String, Object> studyPlan = new HashMap<>();

    private RelativeLayout examBeforeBg;
    private AliFontIconView examBeforeIcon;
    private TextView examBeforeProgress;
    private TextView examBeforeTime;

    private RelativeLayout studyBg;
    private AliFontIconView studyIcon;
    private TextView studyNum;
    private TextView studyProgress;
    private TextView studyTime;

    private RelativeLayout examAfterBg;
    private AliFontIconView examAfterIcon;
    private TextView examAfterNum;
    private TextView examAfterProgress;
    private TextView examAfterTime;

    private RelativeLayout errorBg;
    private AliFontIconView errorIcon;
    private RelativeLayout reportBg;
    private AliFontIconView reportIcon;

    /**
     * tipType picks the branch in dispatchTipType. courseTypeId is sent by createPlan. Any
     * negative courseStatus makes tiles and dialogs show the refund message and return. examScore
     * is the string form of grammarCourseExamScore shown in the tip dialogs.
     */
    private int tipType = 0;
    private int courseTypeId = 0;
    private int courseStatus;
    private String examScore = "0.0";

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and kept in rootView, which initListeners and bindViews
        // search.
        this.rootView = inflater.inflate(R.layout.study_grammar_courses_plan_v4, null);
        // Order matters here: rootView must be set before both calls, and bindViews must run
        // before lockAllButtons, which touches every tile view.
        initListeners();
        bindViews();
        // Keeps every tile grey and unclickable until a response unlocks it.
        lockAllButtons();
        return rootView;
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Override
    protected void loadData() {
        // Same "-1" routing as the retry listener, the picker callback and the event handler.
        if ("-1".equals(studyCourseId)) {
            loadErrorPlan();
        } else {
            loadCoursePlan();
        }
    }

    /**
     * Shows the study counters for a non-null plan. When isStudy is 1, it makes the tile blue with
     * an in-progress icon and a launch listener. Otherwise, when studyExamId is above 0, it shows
     * blue with a done icon and no listener. In every other case the tile keeps the grey lock that
     * bindPlanView applied first.
     */
    private void updateStudyBlock(Map<String, Object> dateMap) {
        if (dateMap != null) {
            studyNum.setVisibility(View.VISIBLE);
            studyProgress.setVisibility(View.VISIBLE);
            studyTime.setVisibility(View.VISIBLE);
            studyIcon.setVisibility(View.VISIBLE);
            // The code requires numeric fields to be Double. For example, 1.0 is unboxed and
            // truncated to 1.
            if ((int) ((Double) dateMap.get("isStudy")).doubleValue() == 1) {
                studyBg.setBackgroundResource(R.mipmap.btn_blue_bg);
                studyProgress.setTextColor(ContextCompat.getColor(context, R.color.blue));
                studyTime.setTextColor(ContextCompat.getColor(context, R.color.blue));
                studyIcon.setTextColor(ContextCompat.getColor(context, R.color.yellow_light));
                studyIcon.setText(R.string.circular_going);

                studyBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Guards run in a fixed order: refund (negative courseStatus), then
                        // expiry, then all learned. Each shows its own dialog and returns, so at
                        // most one message appears per click.
                        if (courseStatus < 0) {
                            new AlertDialog.Builder(context)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已退款，暂无法学习！")
                                    .setPositiveButton("确定", null)
                                    .show();
                            return;
                        }
                        if (expired == 1) {
                            new AlertDialog.Builder(context)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
                                    .setPositiveButton("确定", null)
                                    .show();
                            return;
                        }
                        if (allLearned == 1) {
                            new AlertDialog.Builder(context)
                                    .setTitle("提示：")
                                    .setMessage("本课的语法知识点已全部学完，无需再次学习！")
                                    .setNegativeButton("确定", null)
                                    .setCancelable(false)
                                    .show();
                            return;
                        }

                        // The launch target depends on the current course id: the error study
                        // activity for "-1", otherwise the course study activity. Both get
                        // studyPlan as "dateMap", grammarMap as "dateGrammarMap" and studyType 1.
                        // The casts require both maps to be Serializable at runtime.
                        if ("-1".equals(studyCourseId)) {
                            Intent intent = new Intent(context, StudyGrammarErrorStudy.class);
                            intent.putExtra("dateMap", (Serializable) studyPlan);
                            intent.putExtra("dateGrammarMap", (Serializable) grammarMap);
                            intent.putExtra("studyType", 1);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, StudyGrammarCoursesStudy.class);
                            intent.putExtra("dateMap", (Serializable) studyPlan);
                            intent.putExtra("dateGrammarMap", (Serializable) grammarMap);
                            intent.putExtra("studyType", 1);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                // Not currently studying but a study exam exists, so the tile looks done. No
                // listener is attached, so tapping does nothing.
                if ((int) ((Double) dateMap.get("studyExamId")).doubleValue() > 0) {
                    studyBg.setBackgroundResource(R.mipmap.btn_blue_bg);
                    studyProgress.setTextColor(ContextCompat.getColor(context, R.color.blue));
                    studyTime.setTextColor(ContextCompat.getColor(context, R.color.blue));

                    studyIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
                    studyIcon.setText(R.string.right_bg);
                }
            }
        }
    }

    /**
     * Every caller passes a non-null plan map. lockAllButtons runs first so that blocks left
     * untouched by this plan stay grey and listeners from a previous plan are removed. Text is
     * then filled and each tile is unlocked by its own rules.
     */
    private void bindPlanView(Map<String, Object> dateMap) {
        lockAllButtons();
        fillScores(dateMap);
        updateBeforeExamBlock(dateMap);
        updateAfterExamBlock(dateMap);
        updateStudyBlock(dateMap);
        updateReportBlock(dateMap);
    }

    /**
     * Converts numeric fields into labels. For example, beforeScoreInt 72.0 becomes "72%", and
     * studyExamSum 5.0 becomes "(5)". Time strings are shown as received through string
     * concatenation.
     */
    private void fillScores(Map<String, Object> dateMap) {
        examBeforeProgress.setText((int) ((Double) dateMap.get("beforeScoreInt")).doubleValue() + "%");
        examBeforeTime.setText(dateMap.get("beforeTimeStr") + "");

        studyNum.setText("(" + (int) ((Double) dateMap.get("studyExamSum")).doubleValue() + ")");
        studyProgress.setText((int) ((Double) dateMap.get("studyExamScoreInt")).doubleValue() + "%");
        studyTime.setText(dateMap.get("studyExamTimeStr") + "");

        examAfterNum.setText("(" + (int) ((Double) dateMap.get("afterExamSum")).doubleValue() + ")");
        examAfterProgress.setText((int) ((Double) dateMap.get("afterScoreInt")).doubleValue() + "%");
        examAfterTime.setText(dateMap.get("afterTimeStr") + "");
    }

    /**
     * Asks the server to create plans for the current course with caching off. On code "0" it
     * calls loadData, which reroutes by course id; any other code shows the server message. It is
     * reached from the no-exam dialog's generate button when DD testing is off.
     */
    private void createAllPlan() {
        // Tagging with this fragment lets OkGo cancel the request by tag.
        com.lzy.okgo.request.PostRequest httpRequest = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyGrammarDDTest/createAllPlan")).tag(this);

        com.lzy.okgo.request.base.Request postRequest = httpRequest
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("studyCourseId", studyCourseId);

        postRequest.execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                ToastUtils.showShortToast(app, "网络请求失败！");
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    loadData();
                } else {
                    ToastUtils.showShortToast(app, resp.getMsg());
                }
            }
        });
    }

    /**
     * Sends the course id, courseTypeId and textbookId, which loadCoursePlan stored, so it must
     * follow a successful course-plan load. On code "0" it reloads the course plan directly. It is
     * reached from the end-DD-test buttons of the tip dialogs.
     */
    private void createPlan() {
        com.lzy.okgo.request.PostRequest httpRequest = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyGrammarDDTest/createPlan")).tag(this);

        com.lzy.okgo.request.base.Request postRequest = httpRequest
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("studyCourseId", studyCourseId)
                .params("courseTypeId", courseTypeId)
                .params("textbookId", textbookId);

        postRequest.execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                ToastUtils.showShortToast(app, "网络请求失败！");
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    loadCoursePlan();
                } else {
                    ToastUtils.showShortToast(app, resp.getMsg());
                }
            }
        });
    }


    /**
     * Loads the error-course plan using only planId and shows the loading state first. Unlike
     * loadCoursePlan, it reads no refund, expiry or tip fields from the response.
     */
    private void loadErrorPlan() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyGrammarError/index")).tag(this);

        request.params("planId", planId)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(loadDataLayout, response);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();

                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> dateGrammarCoursesMap = resp.getData();
                            // Null or empty data shows the EMPTY state and returns before any
                            // shared field changes.
                            if (dateGrammarCoursesMap == null || dateGrammarCoursesMap.size() <= 0) {
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                return;
                            }
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            grammarMap = dateGrammarCoursesMap;
                            bookMarkText.setText(dateGrammarCoursesMap.get("courseName") + "");

                            // The list and plan are set explicitly to null when missing, so values
                            // from an earlier load are not reused.
                            if (dateGrammarCoursesMap.get("list") == null) {
                                lessonList = null;
                            } else {
                                lessonList = (List<Map<String, Object>>) dateGrammarCoursesMap.get("list");
                            }

                            if (dateGrammarCoursesMap.get("studyPlan") == null) {
                                studyPlan = null;
                            } else {
                                studyPlan = (Map<String, Object>) dateGrammarCoursesMap.get("studyPlan");
                            }

                            // With a plan present, the bookmark is shown and planId is stored as
                            // its integer text. For example, id 15.0 becomes "15", so a later
                            // reload requests the same plan.
                            if (dateGrammarCoursesMap.get("studyPlan") != null) {
                                lessonText.setText(studyPlan.get("bookmark") + "");
                                planId = (int) ((Double) studyPlan.get("id")).doubleValue() + "";

                                allLearned = (int) ((Double) studyPlan.get("isAllLearned")).doubleValue();
                                // This dialog appears on load, and the plan is still bound below.
                                // Tile clicks then repeat the message while allLearned stays 1.
                                if (allLearned == 1) {
                                    new AlertDialog.Builder(context)
                                            .setTitle("提示：")
                                            .setMessage("本课的语法知识点已全部学完，无需再次学习！")
                                            .setNegativeButton("确定", null)
                                            .setCancelable(false)
                                            .show();
                                }
                                bindPlanView(studyPlan);
                            } else {
                                // With no plan, the tiles stay locked and the lesson picker opens
                                // only when there are lessons to choose from. Picking one sets
                                // planId and reloads.
                                lockAllButtons();
                                if (lessonList != null && lessonList.size() > 0) {
                                    showLessonPicker();
                                }
                            }

                        } else {
                            // The ERROR state lets the retry listener repeat the load.
                            ToastUtils.showShortToast(app, resp.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    /**
     * Loads the normal course plan, sending the course id, current planId and the member's
     * difficulty from the session.
     */
    private void loadCoursePlan() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyGrammar/index")).tag(this);

        int diff = app.session.getMemberInfo().getDifficulty();
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("studyCourseId", studyCourseId)
                .params("planId", planId)
                .params("difficulty", diff)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(loadDataLayout, response);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();

                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> dateGrammarCoursesMap = resp.getData();
                            if (dateGrammarCoursesMap == null || dateGrammarCoursesMap.size() <= 0) {
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                return;
                            }
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // The course id is replaced by the server's value. For example, 8.0
                            // becomes "8". "0" means no course, so the tiles lock and the method
                            // returns before grammarMap or the labels change.
                            studyCourseId = (int) ((Double) dateGrammarCoursesMap.get("studyCourseId")).doubleValue() + "";
                            if ("0".equals(studyCourseId)) {
                                lockAllButtons();
                                return;
                            }
                            grammarMap = dateGrammarCoursesMap;
                            bookMarkText.setText(dateGrammarCoursesMap.get("courseName") + "");

                            if (dateGrammarCoursesMap.get("list") == null) {
                                lessonList = null;
                            } else {
                                lessonList = (List<Map<String, Object>>) dateGrammarCoursesMap.get("list");
                            }

                            if (dateGrammarCoursesMap.get("studyPlan") == null) {
                                studyPlan = null;
                            } else {
                                studyPlan = (Map<String, Object>) dateGrammarCoursesMap.get("studyPlan");
                            }

                            // The server can answer with "-1". In that case the plan is bound the
                            // same way as on the error path, and the return skips reading the
                            // course flags and dispatching tipType.
                            if ("-1".equals(studyCourseId)) {
                                if (dateGrammarCoursesMap.get("studyPlan") != null) {
                                    lessonText.setText(studyPlan.get("bookmark") + "");
                                    planId = (int) ((Double) studyPlan.get("id")).doubleValue() + "";
                                    allLearned = (int) ((Double) studyPlan.get("isAllLearned")).doubleValue();
                                    bindPlanView(studyPlan);
                                } else {
                                    lockAllButtons();
                                    if (lessonList != null && lessonList.size() > 0) {
                                        showLessonPicker();
                                    }
                                }
                                return;
                            }

                            // These flags feed the click guards and createPlan, and are read only
                            // for a normal course.
                            expired = (int) ((Double) dateGrammarCoursesMap.get("isExpired")).doubleValue();
                            courseTypeId = (int) ((Double) dateGrammarCoursesMap.get("courseTypeId")).doubleValue();
                            courseStatus = (int) ((Double) dateGrammarCoursesMap.get("courseStatus")).doubleValue();
                            tipType = (int) ((Double) dateGrammarCoursesMap.get("tipType")).doubleValue();
                            examScore = dateGrammarCoursesMap.get("grammarCourseExamScore") + "";
                            // Copies the course name into "bookmark" on the response map.
                            // showNoExamDialog reads this key for its bookmark label, and the key
                            // also travels inside grammarMap, which is the same object.
                            dateGrammarCoursesMap.put("bookmark", dateGrammarCoursesMap.get("courseName") + "");
                            textbookId = (int) ((Double) dateGrammarCoursesMap.get("textbookId")).doubleValue() + "";

                            // tipType decides whether the plan is bound or a prompt dialog is
                            // shown instead.
                            dispatchTipType(dateGrammarCoursesMap);
                        } else {
                            ToastUtils.showShortToast(app, resp.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    private void initListeners() {
        // Reads the saved course id before any load, so the first loadData and the retry listener
        // use it.
        this.studyCourseId = app.session.getMemberInfo().getStudyGrammarCourseId();

        this.loadDataLayout = rootView.findViewById(R.id.mLoadDataLayout);
        // Retry follows the same "-1" routing as loadData.
        this.loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                if ("-1".equals(studyCourseId)) {
                    loadErrorPlan();
                } else {
                    loadCoursePlan();
                }
            }
        });

        bookMarkText = rootView.findViewById(R.id.selectBookMark);
        toSelectBookMark = rootView.findViewById(R.id.toSelectBookMark);
        // Opens the course selector for the current course.
        toSelectBookMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCourseSelect();
            }
        });

        lessonText = rootView.findViewById(R.id.selectLesson);
        toSelectLesson = rootView.findViewById(R.id.toSelectLesson);
        // Opens the lesson picker for the current course and lesson list.
        toSelectLesson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLessonPicker();
            }
        });


    }

    /**
     * For a non-null plan, shows the post-test counters. isAfterExam 1 gives a red active tile
     * with a launch listener; otherwise afterExamId above 0 gives a red done tile without a
     * listener. Any other plan leaves the grey lock from bindPlanView.
     */
    private void updateAfterExamBlock(Map<String, Object> dateMap) {
        if (dateMap != null) {
            examAfterNum.setVisibility(View.VISIBLE);
            examAfterProgress.setVisibility(View.VISIBLE);
            examAfterTime.setVisibility(View.VISIBLE);
            examAfterIcon.setVisibility(View.VISIBLE);
            if ((int) ((Double) dateMap.get("isAfterExam")).doubleValue() == 1) {
                examAfterBg.setBackgroundResource(R.mipmap.btn_red_bg);
                examAfterIcon.setTextColor(ContextCompat.getColor(context, R.color.yellow_light));
                examAfterIcon.setText(R.string.circular_going);

                examAfterProgress.setTextColor(ContextCompat.getColor(context, R.color.red));
                examAfterTime.setTextColor(ContextCompat.getColor(context, R.color.red));
                examAfterBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Guard order and messages match the study tile: refund, then expiry, then
                        // all learned.
                        if (courseStatus < 0) {
                            new AlertDialog.Builder(context)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已退款，暂无法学习！")
                                    .setPositiveButton("确定", null)
                                    .setCancelable(false)
                                    .show();
                            return;
                        }
                        if (expired == 1) {
                            new AlertDialog.Builder(context)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
                                    .setPositiveButton("确定", null)
                                    .setCancelable(false)
                                    .show();
                            return;
                        }
                        if (allLearned == 1) {
                            new AlertDialog.Builder(context)
                                    .setTitle("提示：")
                                    .setMessage("本课的语法知识点已全部学完，无需再次学习！")
                                    .setNegativeButton("确定", null)
                                    .setCancelable(false)
                                    .show();
                            return;
                        }
                        // Opens the error exam activity for "-1" and the course exam activity
                        // otherwise, both with examType 2.
                        if ("-1".equals(studyCourseId)) {
                            Intent intent = new Intent(context, StudyGrammarErrorExam.class);
                            intent.putExtra("dateMap", (Serializable) studyPlan);
                            intent.putExtra("dateGrammarMap", (Serializable) grammarMap);
                            intent.putExtra("examType", 2);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, StudyGrammarCoursesExam.class);
                            intent.putExtra("dateMap", (Serializable) studyPlan);
                            intent.putExtra("dateGrammarMap", (Serializable) grammarMap);
                            intent.putExtra("examType", 2);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                if ((int) ((Double) dateMap.get("afterExamId")).doubleValue() > 0) {
                    examAfterBg.setBackgroundResource(R.mipmap.btn_red_bg);
                    examAfterProgress.setTextColor(ContextCompat.getColor(context, R.color.red));
                    examAfterTime.setTextColor(ContextCompat.getColor(context, R.color.red));

                    examAfterIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
                    examAfterIcon.setText(R.string.right_bg);
                }
            }
        }
    }

    /**
     * For a non-null plan, the pre-test tile is always yellow, so it never stays grey.
     * beforeExamId above 0 marks it done with no listener. Otherwise it shows in progress and gets
     * a listener.
     */
    private void updateBeforeExamBlock(Map<String, Object> dateMap) {
        if (dateMap != null) {
            examBeforeIcon.setVisibility(View.VISIBLE);
            examBeforeProgress.setVisibility(View.VISIBLE);
            examBeforeTime.setVisibility(View.VISIBLE);
            examBeforeBg.setBackgroundResource(R.mipmap.btn_yellow_bg);
            if ((int) ((Double) dateMap.get("beforeExamId")).doubleValue() > 0) {
                examBeforeIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
                examBeforeIcon.setText(R.string.right_bg);

                examBeforeProgress.setTextColor(ContextCompat.getColor(context, R.color.yellow));
                examBeforeTime.setTextColor(ContextCompat.getColor(context, R.color.yellow));
            } else {
                examBeforeIcon.setTextColor(ContextCompat.getColor(context, R.color.yellow_light));
                examBeforeIcon.setText(R.string.circular_going);

                examBeforeProgress.setTextColor(ContextCompat.getColor(context, R.color.yellow));
                examBeforeTime.setTextColor(ContextCompat.getColor(context, R.color.yellow));

                examBeforeBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (courseStatus < 0) {
                            new AlertDialog.Builder(context)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已退款，暂无法学习！")
                                    .setPositiveButton("确定", null)
                                    .setCancelable(false)
                                    .show();
                            return;
                        }
                        if (expired == 1) {
                            new AlertDialog.Builder(context)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
                                    .setPositiveButton("确定", null)
                                    .setCancelable(false)
                                    .show();
                            return;
                        }
                        if (allLearned == 1) {
                            new AlertDialog.Builder(context)
                                    .setTitle("提示：")
                                    .setMessage("本课的语法知识点已全部学完，无需再次学习！")
                                    .setNegativeButton("确定", null)
                                    .setCancelable(false)
                                    .show();
                            return;
                        }
                        // Uses the same routing as the post-test tile but passes examType 0.
                        if ("-1".equals(studyCourseId)) {
                            Intent intent = new Intent(context, StudyGrammarErrorExam.class);
                            intent.putExtra("dateMap", (Serializable) studyPlan);
                            intent.putExtra("dateGrammarMap", (Serializable) grammarMap);
                            intent.putExtra("examType", 0);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, StudyGrammarCoursesExam.class);
                            intent.putExtra("dateMap", (Serializable) studyPlan);
                            intent.putExtra("dateGrammarMap", (Serializable) grammarMap);
                            intent.putExtra("examType", 0);
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Acts on the tipType field stored by loadCoursePlan. Case 0 binds the plan or opens the
     * picker, like the error path. Case 1 opens the no-exam dialog. Cases 2 to 5 open the tip
     * dialog. Case -1 shows EMPTY. Any other value locks the tiles.
     */
    private void dispatchTipType(Map<String, Object> dateMap) {
        switch (tipType) {
            case 0:
                // Repeats the error path's handling: bind when a plan exists, otherwise lock and
                // offer the lesson picker.
                if (studyPlan != null) {
                    lessonText.setText(studyPlan.get("bookmark") + "");
                    planId = (int) ((Double) studyPlan.get("id")).doubleValue() + "";
                    allLearned = (int) ((Double) studyPlan.get("isAllLearned")).doubleValue();
                    if (allLearned == 1) {
                        new AlertDialog.Builder(context)
                                .setTitle("提示：")
                                .setMessage("本课的语法知识点已全部学完，无需再次学习！")
                                .setNegativeButton("确定", null)
                                .setCancelable(false)
                                .show();
                    }
                    bindPlanView(studyPlan);
                } else {
                    lockAllButtons();
                    if (lessonList != null && lessonList.size() > 0) {
                        showLessonPicker();
                    }
                }

                break;

            //3-提示进行下一轮DD测试
            case 3:
                showTipDialog(dateMap, 3);
                break;

            case 1:
                showNoExamDialog(dateMap);
                break;

            case 4:
                showTipDialog(dateMap, 4);
                break;

            //2-提示结束DD测试
            case 2:
                showTipDialog(dateMap, 2);
                break;

            case 5:
                showTipDialog(dateMap, 5);
                break;

            case -1:
                // Replaces the SUCCESS state that loadCoursePlan set just before dispatching.
                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                break;

            default:
                lockAllButtons();
                break;
        }
    }

    /**
     * Called only through bindPlanView with a non-null plan. A beforeExamId above 0 unlocks the
     * error tile. The report tile also needs progress of at least 100 after truncation, so 99.5
     * becomes 99 and the report stays locked.
     */
    private void updateReportBlock(Map<String, Object> dateMap) {
        if ((int) ((Double) dateMap.get("beforeExamId")).doubleValue() > 0) {
            errorIcon.setVisibility(View.GONE);
            errorBg.setBackgroundResource(R.mipmap.btn_green_bg);
            errorBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the refund and expiry guards apply here; allLearned does not block this
                    // tile.
                    if (courseStatus < 0) {
                        new AlertDialog.Builder(context)
                                .setTitle("提示：")
                                .setMessage("您的课程已退款，暂无法学习！")
                                .setPositiveButton("确定", null)
                                .show();
                        return;
                    }
                    if (expired == 1) {
                        new AlertDialog.Builder(context)
                                .setTitle("提示：")
                                .setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
                                .setPositiveButton("确定", null)
                                .show();
                        return;
                    }
                    // Posts event code 40 with value 1, then finishes the hosting activity.
                    EventBusUtil.post(new EventBusEvent<>(40, Integer.valueOf(1)));
                    activity.finish();
                }
            });

            // Truncated to an int before the comparison.
            int progress = (int) ((Double) dateMap.get("progress")).doubleValue();
            if (progress >= 100) {
                reportIcon.setVisibility(View.GONE);
                reportBg.setBackgroundResource(R.mipmap.btn_green_bg);
                reportBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (courseStatus < 0) {
                            new AlertDialog.Builder(context)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已退款，暂无法学习！")
                                    .setPositiveButton("确定", null)
                                    .show();
                            return;
                        }
                        if (expired == 1) {
                            new AlertDialog.Builder(context)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
                                    .setPositiveButton("确定", null)
                                    .show();
                            return;
                        }
                        Intent intent = new Intent(context, StudentReportWeb.class);
                        // Builds the report URL from the static base, "planId=" and the plan's
                        // idEnc value. The plan map is the one captured when the tile was bound.
                        intent.putExtra("param_url", ApiEndpoints.buildStaticUrl("studyGrammarReport/detail?") + "planId=" + dateMap.get("idEnc"));
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Applies the same refund and expiry guards, then shows a centred, full-width, non-cancelable
     * dialog on a transparent background. The dialog's message and two buttons depend on the
     * tipType parameter, which shadows the field.
     */
    private void showTipDialog(Map<String, Object> dateMap, int tipType) {
        if (courseStatus < 0) {
            new AlertDialog.Builder(context)
                    .setTitle("提示：")
                    .setMessage("您的课程已退款，暂无法学习！")
                    .setPositiveButton("确定", null)
                    .show();
            return;
        }
        if (expired == 1) {
            new AlertDialog.Builder(context)
                    .setTitle("提示：")
                    .setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
                    .setPositiveButton("确定", null)
                    .show();
            return;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // show() comes before the window changes, because the AlertDialog builds its own content
        // when first shown and setContentView then replaces it with the custom layout.
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.study_grammar_courses_other_dialog_v4);

        TextView dialogMsg = (TextView) window.findViewById(R.id.dialogMsg);
        Button mButton01 = (Button) window.findViewById(R.id.mButton01);
        Button mButton02 = (Button) window.findViewById(R.id.mButton02);
        String tipMsg = "";
        // The message is built as HTML so the score and button name appear in colour. Types 2 and
        // 4 show only the end-DD-test button. Type 3 adds a next-round button. Type 5 offers a
        // report button and a switch-course button. A value outside 2 to 5 leaves the message and
        // buttons as the layout defines them.
        switch (tipType) {
            //结束DD测试
            case 2:
                tipMsg += "亲爱的" + app.session.getMemberInfo().getSname() + "同学，您本轮测试成绩为" + "<font color='#e20000'>" + examScore + "分</font>！";
                tipMsg += "通过AI大数据分析，建议您点击" + "<font color='#f9922d'>[结束DD测试]</font>" + "按钮，";
                tipMsg += "结束DD测试后，系统将为您生成专属学习课程。";
                dialogMsg.setText(Html.fromHtml(tipMsg));

                mButton01.setVisibility(View.VISIBLE);
                mButton01.setText("结束DD测试");
                mButton01.setBackgroundResource(R.drawable.bg_button_orange_corner_card);
                mButton01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        createPlan();
                    }
                });

                // The second button is hidden and its listener cleared, so only one action is
                // offered.
                mButton02.setVisibility(View.GONE);
                mButton02.setOnClickListener(null);
                mButton02.setBackgroundResource(R.drawable.bg_button_orange_corner_card);
                break;

            //3-提示进行下一轮DD测试
            case 3:
                tipMsg += "亲爱的" + app.session.getMemberInfo().getSname() + "同学，您本轮测试成绩为" + "<font color='#e20000'>" + examScore + "分</font>！";
                tipMsg += "通过AI大数据分析，建议您点击" + "<font color='#f9922d'>[下一轮DD测试]</font>" + "按钮继续测试，";
                tipMsg += "以便系统更准确的掌握您的学习水平，为您生成专属学习课程！";
                dialogMsg.setText(Html.fromHtml(tipMsg));

                mButton01.setVisibility(View.VISIBLE);
                mButton01.setText("结束DD测试");
                mButton01.setBackgroundResource(R.drawable.bg_button_gray_corner);
                mButton01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ending early in type 3 asks for confirmation first. Confirming closes
                        // the tip dialog and creates the plan; cancelling keeps the tip dialog
                        // open.
                        new AlertDialog.Builder(context)
                                .setTitle("提示：")
                                .setMessage("AI系统建议您进行下一轮DD测试！\n如果确定要结束DD测试，系统会立刻为您生成学习课程！")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();
                                        createPlan();
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .setCancelable(false)
                                .show();
                    }
                });

                mButton02.setVisibility(View.VISIBLE);
                mButton02.setText("下一轮DD测试");
                mButton02.setBackgroundResource(R.drawable.bg_button_orange_corner_card);
                mButton02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // Starts the next DD test round with the loaded data map as "dateMap".
                        Intent intent = new Intent(context, StudyGrammarCoursesDDTest.class);
                        intent.putExtra("dateMap", (Serializable) dateMap);
                        context.startActivity(intent);
                    }
                });
                break;

            case 4:
                tipMsg += "亲爱的" + app.session.getMemberInfo().getSname() + "同学，您本轮测试成绩为" + "<font color='#e20000'>" + examScore + "分</font>！";
                tipMsg += "通过AI大数据分析，您还未完全掌握本册课程，";
                tipMsg += "请点击" + "<font color='#f9922d'>[结束DD测试]</font>" + "按钮，系统将为您生成专属学习课程。";
                dialogMsg.setText(Html.fromHtml(tipMsg));

                mButton01.setVisibility(View.VISIBLE);
                mButton01.setText("结束DD测试");
                mButton01.setBackgroundResource(R.drawable.bg_button_orange_corner_card);
                mButton01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        createPlan();
                    }
                });

                mButton02.setVisibility(View.GONE);
                mButton02.setOnClickListener(null);
                mButton02.setBackgroundResource(R.drawable.bg_button_orange_corner_card);
                break;

            case 5:
                tipMsg += "亲爱的" + app.session.getMemberInfo().getSname() + "同学，您本轮测试成绩为" + "<font color='#e20000'>" + examScore + "分</font>！";
                tipMsg += "通过AI大数据分析，您已完全掌握了本册课程，";
                tipMsg += "建议您点击" + "<font color='#f9922d'>[切换课程]</font>" + "按钮，学习新课程！";
                dialogMsg.setText(Html.fromHtml(tipMsg));

                mButton01.setVisibility(View.VISIBLE);
                mButton01.setText("DD测试报告");
                mButton01.setBackgroundResource(R.drawable.bg_button_green_corner);
                mButton01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses the dialog without starting anything else.
                        alertDialog.dismiss();
                    }
                });

                mButton02.setVisibility(View.VISIBLE);
                mButton02.setText("切换课程");
                mButton02.setBackgroundResource(R.drawable.bg_button_orange_corner_card);
                mButton02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the prompt and opens the course selector.
                        alertDialog.dismiss();
                        openCourseSelect();
                    }
                });
                break;
        }

    }

    /**
     * Opens the course selector with study_type 4 and the current course id.
     */
    private void openCourseSelect() {
        Intent intent = new Intent(context, CourseSelectActivity.class);
        intent.putExtra("study_type", 4);
        intent.putExtra("id", studyCourseId);
        context.startActivity(intent);
    }

    private void showLessonPicker() {
        // "0" means no course is selected, so there is nothing to pick from.
        if ("0".equals(studyCourseId)) {
            ToastUtils.showShortToast(context, "请先选择学习课程!");
            return;
        }
        // The popup receives the current course, plan and lesson list and is shown against
        // rootView. Selection is handled through the listener set right after.
        GrammarCourseWindow courseWindow = new GrammarCourseWindow(activity, studyCourseId, planId, lessonList);
        courseWindow.togglePopup(rootView);
        courseWindow.setOnSelectedListener(new GrammarCourseWindow.CourseSelectedListener() {
            @Override
            public void onCourseSelected(Map<String, Object> dateMap, String studyCourseId) {
                courseWindow.dismiss();

                // The chosen entry becomes the bound plan. Its "planId" is copied into "id"
                // because later code reads the plan's id from that key.
                studyPlan = dateMap;
                studyPlan.put("id", dateMap.get("planId"));

                // Expiry is re-read from the last loaded data, so the click guards use a current
                // value.
                expired = (int) ((Double) grammarMap.get("isExpired")).doubleValue();
                lessonText.setText(dateMap.get("bookmark") + "");
                planId = (int) ((Double) dateMap.get("planId")).doubleValue() + "";
                if ("-1".equals(studyCourseId)) {
                    loadErrorPlan();
                } else {
                    loadCoursePlan();
                }
            }
        });
    }

    /**
     * Drops the chosen plan and its expiry flag, restores the placeholder lesson text and locks
     * the tiles. It is used when an event switches to a different course.
     */
    private void resetSelection() {
        studyPlan = null;
        planId = "0";
        lessonText.setText("请选择课程目录...");
        expired = 0;
        lockAllButtons();
    }

    /**
     * Applies the same refund and expiry guards, then shows the no-exam dialog in the same
     * transparent, non-cancelable, full-width window style as the tip dialog. The close icon only
     * dismisses it.
     */
    private void showNoExamDialog(Map<String, Object> dateMap) {
        if (courseStatus < 0) {
            new AlertDialog.Builder(context)
                    .setTitle("提示：")
                    .setMessage("您的课程已退款，暂无法学习！")
                    .setPositiveButton("确定", null)
                    .show();
            return;
        }
        if (expired == 1) {
            new AlertDialog.Builder(context)
                    .setTitle("提示：")
                    .setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
                    .setPositiveButton("确定", null)
                    .show();
            return;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.study_grammar_courses_noexam_dialog_v4);

        AliFontIconView toClose = (AliFontIconView) window.findViewById(R.id.toClose);
        toClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        TextView sname = (TextView) window.findViewById(R.id.sname);
        TextView bookmark = (TextView) window.findViewById(R.id.bookmark);
        // "bookmark" holds the course name that loadCoursePlan put into the map.
        bookmark.setText(dateMap.get("bookmark") + "");

        // A value of 1 offers the DD test; any other value offers to generate lessons through
        // createAllPlan.
        int isGrammarDDTest = app.session.getMemberInfo().getIsGrammarDDTest();
        Button foot = (Button) window.findViewById(R.id.toStartExamCourse);
        if (isGrammarDDTest == 1) {
            sname.setText(app.session.getMemberInfo().getSname() + " 同学您好，系统监测到您还未进行DD水平测试，系统会根据您的测试情况为您分配课程，快去测试吧！");
            foot.setText("开始测试");
            foot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    Intent intent = new Intent(context, StudyGrammarCoursesDDTest.class);
                    intent.putExtra("dateMap", (Serializable) dateMap);
                    context.startActivity(intent);
                }
            });
        } else {
            sname.setText(app.session.getMemberInfo().getSname() + " 同学您好，系统监测到您已开启了轻模式学习，无需进行DD测试，快去生成课程学习吧！");
            foot.setText("生成课次");
            foot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    createAllPlan();
                }
            });
        }
    }

    /**
     * Resets all five tiles to a grey background with a white lock icon, hides progress and time
     * labels, and removes click listeners. The study and post-test count labels are not hidden
     * here.
     */
    private void lockAllButtons() {
        examBeforeBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        examBeforeIcon.setVisibility(View.VISIBLE);
        examBeforeIcon.setText(R.string.circular_lock);
        examBeforeIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
        examBeforeProgress.setTextColor(ContextCompat.getColor(context, R.color.text_light));
        examBeforeTime.setTextColor(ContextCompat.getColor(context, R.color.text_light));
        examBeforeProgress.setVisibility(View.GONE);
        examBeforeTime.setVisibility(View.GONE);
        examBeforeBg.setOnClickListener(null);

        studyBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        studyIcon.setVisibility(View.VISIBLE);
        studyIcon.setText(R.string.circular_lock);
        studyIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
        studyProgress.setTextColor(ContextCompat.getColor(context, R.color.text_light));
        studyTime.setTextColor(ContextCompat.getColor(context, R.color.text_light));
        studyProgress.setVisibility(View.GONE);
        studyTime.setVisibility(View.GONE);
        studyBg.setOnClickListener(null);

        examAfterBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        examAfterIcon.setVisibility(View.VISIBLE);
        examAfterIcon.setText(R.string.circular_lock);
        examAfterIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
        examAfterProgress.setTextColor(ContextCompat.getColor(context, R.color.text_light));
        examAfterTime.setTextColor(ContextCompat.getColor(context, R.color.text_light));
        examAfterProgress.setVisibility(View.GONE);
        examAfterTime.setVisibility(View.GONE);
        examAfterBg.setOnClickListener(null);

        errorBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        errorIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
        errorIcon.setText(R.string.circular_lock);
        errorIcon.setVisibility(View.VISIBLE);
        errorBg.setOnClickListener(null);

        reportBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        reportIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
        reportIcon.setText(R.string.circular_lock);
        reportIcon.setVisibility(View.VISIBLE);
        reportBg.setOnClickListener(null);
    }

    /**
     * Caches the tile views. This must run before lockAllButtons or any block update touches them.
     */
    private void bindViews() {
        this.examBeforeBg = (RelativeLayout) rootView.findViewById(R.id.examBeforeBg);
        this.examBeforeIcon = (AliFontIconView) rootView.findViewById(R.id.examBeforeIcoState);
        this.examBeforeProgress = (TextView) rootView.findViewById(R.id.examBeforeProgress);
        this.examBeforeTime = (TextView) rootView.findViewById(R.id.examBeforeTime);

        this.studyBg = (RelativeLayout) rootView.findViewById(R.id.studyBg);
        this.studyIcon = (AliFontIconView) rootView.findViewById(R.id.studyIcoState);
        this.studyNum = (TextView) rootView.findViewById(R.id.studyNum);
        this.studyProgress = (TextView) rootView.findViewById(R.id.studyProgress);
        this.studyTime = (TextView) rootView.findViewById(R.id.studyTime);

        this.examAfterBg = (RelativeLayout) rootView.findViewById(R.id.examAfterBg);
        this.examAfterIcon = (AliFontIconView) rootView.findViewById(R.id.examAfterIcoState);
        this.examAfterNum = (TextView) rootView.findViewById(R.id.examAfterNum);
        this.examAfterProgress = (TextView) rootView.findViewById(R.id.examAfterProgress);
        this.examAfterTime = (TextView) rootView.findViewById(R.id.examAfterTime);

        this.errorBg = (RelativeLayout) rootView.findViewById(R.id.errorBg);
        this.errorIcon = (AliFontIconView) rootView.findViewById(R.id.errorIcoState);
        this.reportBg = (RelativeLayout) rootView.findViewById(R.id.reportBg);
        this.reportIcon = (AliFontIconView) rootView.findViewById(R.id.reportIcoState);

    }

    /**
     * Delivered on the main thread, so views can be updated directly. Codes other than 37 and 38
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        // Code 37 carries a map with studyCourseId and bookName. The selection is reset only when
        // the course changes: for example, current "5" and incoming 7.0 become "7", which differs,
        // so the selection is cleared.
        if (event.getCode() == 37) {
            Map<String, Object> dateMap = (Map<String, Object>) event.getData();
            String courseId = (int) ((Double) dateMap.get("studyCourseId")).doubleValue() + "";
            if (!courseId.equals(studyCourseId)) {
                resetSelection();
            }
            studyCourseId = courseId;
            // planId is reset even when the course is unchanged, so the reload starts without a
            // chosen plan.
            planId = "0";//重置计划ID
            bookMarkText.setText(dateMap.get("bookName") + "");
            // Stores the course id in the session, so initListeners reads it next time the view is
            // created.
            app.session.getMemberInfo().setStudyGrammarCourseId(studyCourseId);

            if ("-1".equals(studyCourseId)) {
                loadErrorPlan();
            } else {
                loadCoursePlan();
            }
            return;
        }

        // Code 38 reloads the current course or error plan without changing the selection.
        if (event.getCode() == 38) {
            if ("-1".equals(studyCourseId)) {
                loadErrorPlan();
            } else {
                loadCoursePlan();
            }
            return;
        }
    }


}
