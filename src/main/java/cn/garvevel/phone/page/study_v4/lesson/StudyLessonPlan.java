/*
 * Drives a lesson-plan screen. It fetches the current study plan for a course, optionally has a
 * bound service download the plan's sentence files, and then unlocks and styles the study-mode
 * buttons according to the plan's progress fields. Control runs from loadStudyPlan to
 * loadSentenceList, then either through the download callback or directly into applyStudyPlan,
 * which locks every button before each update method re-enables its own section. Course, textbook,
 * unit, lesson and plan ids live in shared fields that the selectors, EventBus events and button
 * handlers all read and overwrite. Each enabled button checks refund and expiry state, then
 * startStudyActivity asks the server for the plan's task count before opening the matching screen.
 */
package cn.garvevel.phone.page.study_v4.lesson;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import session.UserSession;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.report_v4.StudentReportWeb;
import cn.garvevel.phone.page.study_v4.common.course.CourseSelectActivity;
import cn.garvevel.phone.page.study_v4.common.LessonSelectPopup;
import cn.garvevel.phone.service.MkfileDownLoad;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.StudyMkFileDownDialog;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The update methods and lockAllButtons use the view fields without null checks, so every view
 * lookup in onCreate has to happen before the first response is handled.
 */
public class StudyLessonPlan extends BaseActivity {

    /**
     * Study-mode codes that startStudyActivity compares one by one to pick a target screen; a code
     * outside 0 to 8 opens nothing after the task-count request succeeds.
     */
    public static final int TYPE_READ = 0;
    public static final int TYPE_RECITE = 1;
    public static final int TYPE_SENIOR_RECITE = 2;
    public static final int TYPE_ORAL_EXAM = 3;
    public static final int TYPE_ROBOT_TALK = 4;
    public static final int TYPE_STUDENT_TALK = 5;
    public static final int TYPE_ROBOT_TRANSCRIPT = 6;
    public static final int TYPE_STUDENT_TRANSCRIPT = 7;
    public static final int TYPE_REPORT = 8;

    private Toolbar toolbar;
    private TextView bookmarkText = null;
    private LinearLayout bookmarkSelector = null;
    private TextView lessonNameText = null;
    private LinearLayout lessonSelector = null;
    private LoadDataLayout loadDataLayout;

    /**
     * Ids forwarded to study screens as the dateMap extra, and read back there for planId and
     * lessonId. They are filled by the lesson popup or by loadStudyPlan, and resetPlan sets the
     * map to null until the next selection or load. Its number values must be Doubles, because
     * startStudyActivity casts them that way.
     */
    private Map<String, Object> studyPlanIds = new HashMap<>();
    private String studyCourseId;
    private String textbookId;
    private String unitId;
    private String lessonId;
    /**
     * Sent as a string with the index and task-count requests. A course switch sets it to "0",
     * resetPlan leaves it empty, and loadSentenceList returns without a request when it is blank.
     */
    private String planId = "0";
    /**
     * A negative value blocks study: every button handler shows a dialog and returns before
     * isExpired is even checked.
     */
    public int courseStatus = 0;
    /**
     * A value of 1 blocks study with an expiry dialog; any other value lets the handlers continue.
     * It is passed to LessonSelectPopup together with courseStatus, tryType and tryUnitId.
     */
    private int isExpired;
    public int tryType = 0;
    public int tryUnitId = 0;

    private RelativeLayout readBg;
    private AliFontIconView readIcon;
    private TextView readTitle;
    private RelativeLayout reciteBg;
    private AliFontIconView reciteIcon;
    private TextView reciteTitle;
    private RelativeLayout seniorReciteBg;
    private AliFontIconView seniorReciteIcon;
    private TextView seniorReciteTitle;
    /**
     * Last non-empty response from studyLesson/index. applyStudyPlan and the transcript and report
     * branches read its studyPlan entry, so it must be set before either of them runs.
     */
    private Map<String, Object> studyData;

    private RelativeLayout oralBg;
    private AliFontIconView oralIcon;
    private TextView oralScore;
    private TextView oralDuration;
    private LinearLayout robotStudentBg;
    private TextView robotStudentTitle;
    private RelativeLayout robotTalkBg;
    private AliFontIconView robotTalkIcon;
    private TextView robotTalkScore;
    private TextView robotTalkDuration;
    private RelativeLayout studentTalkBg;
    private AliFontIconView studentTalkIcon;
    private TextView studentTalkScore;
    private TextView studentTalkDuration;
    private RelativeLayout robotTalkTranscriptBg;
    private RelativeLayout studentTalkTranscriptBg;
    private RelativeLayout reportBg;

    /**
     * Used when an event switches to a different course. It clears the selection fields, shows the
     * pick-a-unit prompt and greys out every button, so no handler can act on ids from the
     * previous course.
     */
    private void resetPlan() {
        studyPlanIds = null;
        unitId = "";
        lessonId = "";
        lessonNameText.setText("请选择单元...");
        planId = "";
        isExpired = 0;
        lockAllButtons();
    }

    /**
     * Returns every study button to a grey state with no click listener. applyStudyPlan calls it
     * first, so each update method only adds what the current plan unlocks and no listener from an
     * earlier plan survives.
     */
    private void lockAllButtons() {
        readBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        reciteBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        seniorReciteBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        readBg.setOnClickListener(null);
        reciteBg.setOnClickListener(null);
        seniorReciteBg.setOnClickListener(null);


        // Score and duration rows keep their place but turn light. The status icon gets the lock
        // glyph and stays hidden until an update method chooses which glyph to show.
        oralBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        oralIcon.setTextColor(ContextCompat.getColor(this, R.color.white));
        oralIcon.setText(R.string.circular_lock);
        oralIcon.setVisibility(View.GONE);
        oralScore.setTextColor(ContextCompat.getColor(this, R.color.text_light));
        oralDuration.setTextColor(ContextCompat.getColor(this, R.color.text_light));
        oralScore.setVisibility(View.VISIBLE);
        oralDuration.setVisibility(View.VISIBLE);
        oralBg.setOnClickListener(null);


        // The robot/student group frame turns grey here; only updateRobotStudentState tints it
        // again.
        robotStudentBg.setBackgroundResource(R.drawable.bg_grap_light_transparent);
        robotStudentTitle.setTextColor(ContextCompat.getColor(this, R.color.text_light));
        robotTalkBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        robotTalkIcon.setTextColor(ContextCompat.getColor(this, R.color.white));
        robotTalkIcon.setText(R.string.circular_lock);
        robotTalkIcon.setVisibility(View.GONE);
        robotTalkScore.setTextColor(ContextCompat.getColor(this, R.color.text_light));
        robotTalkDuration.setTextColor(ContextCompat.getColor(this, R.color.text_light));
        robotTalkScore.setVisibility(View.VISIBLE);
        robotTalkDuration.setVisibility(View.VISIBLE);
        robotTalkBg.setOnClickListener(null);
        studentTalkBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        studentTalkIcon.setTextColor(ContextCompat.getColor(this, R.color.white));
        studentTalkIcon.setText(R.string.circular_lock);
        studentTalkIcon.setVisibility(View.GONE);
        studentTalkScore.setTextColor(ContextCompat.getColor(this, R.color.text_light));
        studentTalkDuration.setTextColor(ContextCompat.getColor(this, R.color.text_light));
        studentTalkScore.setVisibility(View.VISIBLE);
        studentTalkDuration.setVisibility(View.VISIBLE);
        studentTalkBg.setOnClickListener(null);
        robotTalkTranscriptBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        robotTalkTranscriptBg.setOnClickListener(null);
        studentTalkTranscriptBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        studentTalkTranscriptBg.setOnClickListener(null);
        reportBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        reportBg.setOnClickListener(null);

        // 清除文字
        oralScore.setText("");
        // Score texts are blanked so that a locked screen never shows numbers from the previous
        // lesson; updateScoreTexts fills them in again.
        oralDuration.setText("");
        robotTalkScore.setText("");
        robotTalkDuration.setText("");
        studentTalkScore.setText("");
        studentTalkDuration.setText("");
    }

    /**
     * Reads the saved course id from UserSession, so the first loadStudyPlan has a course to ask
     * for. This must run before loadStudyPlan and before any resetPlan call, because resetPlan
     * writes to lessonNameText.
     */
    private void bindSelectorViews() {
        studyCourseId = UserSession.getInstance().getStudyLessonCourseId();
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        // Retrying from the error or empty layout repeats the whole load with the current course
        // and plan ids.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadStudyPlan();
            }
        });
        bookmarkText = (TextView) findViewById(R.id.selectBookMark);
        bookmarkSelector = (LinearLayout) findViewById(R.id.toSelectBookMark);
        bookmarkSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is started without asking for a result, so this listener itself never
                // receives the chosen course.
                Intent intent = new Intent(StudyLessonPlan.this, CourseSelectActivity.class);
                intent.putExtra("study_type", 5);
                intent.putExtra("id", studyCourseId);
                startActivity(intent);
            }
        });
        lessonNameText = (TextView) findViewById(R.id.selectLesson);
        lessonSelector = (LinearLayout) findViewById(R.id.toSelectLesson);
        lessonSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup needs both the course id and the textbook id. textbookId stays null
                // until loadStudyPlan succeeds or a course event arrives, so a tap before then
                // only shows the toast.
                if ("0".equals(studyCourseId) || TextUtils2.isBlank(textbookId)) {
                    ToastUtils.showShortToast(StudyLessonPlan.this, "请先选择学习课程!");
                    return;
                }
                // The popup receives the current unit and lesson ids together with the expiry,
                // status and trial fields loaded from the server.
                final LessonSelectPopup popup = new LessonSelectPopup(StudyLessonPlan.this,
                        4, studyCourseId, textbookId, unitId, lessonId, isExpired, courseStatus, tryType, tryUnitId);
                popup.toggle(getWindow().getDecorView());
                popup.setOnSelectedListener(new LessonSelectPopup.OnSelectedListener() {
                    @Override
                    public void onSelected(Map<String, Object> dateMap) {
                        popup.dismiss();
                        // The popup's map replaces studyPlanIds whole. It must carry unitId,
                        // lessonId and planId as Doubles plus the unitName and lessonTitleSub
                        // entries, or the casts below fail.
                        studyPlanIds = dateMap;
                        // Numbers arrive as Double and are truncated to int before becoming
                        // strings: 12.0 becomes "12". A missing key throws when null is unboxed.
                        unitId = "" + (int)((double)((Double)studyPlanIds.get("unitId")));
                        lessonId = "" + (int)((double)((Double)studyPlanIds.get("lessonId")));
                        lessonNameText.setText(studyPlanIds.get("unitName")+">"+studyPlanIds.get("lessonTitleSub"));
                        // planId is updated before loadStudyPlan, so the request asks for the
                        // newly chosen plan instead of the current one.
                        planId = "" + (int)((double)((Double)studyPlanIds.get("planId")));
                        // 加载学习计划
                        loadStudyPlan();
                    }
                });
            }
        });


    }

    /**
     * Sets a white, light-mode status bar and makes the toolbar's navigation button finish this
     * screen.
     */
    private void initToolbar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    /**
     * Looks up every study button view. lockAllButtons can be reached from the very first
     * loadStudyPlan when the course id is "0", so this must run before that call.
     */
    private void bindViews() {
        readBg = (RelativeLayout) findViewById(R.id.readBg);
        readIcon = (AliFontIconView) findViewById(R.id.readIco);
        readTitle = (TextView) findViewById(R.id.readTitle);
        reciteBg = (RelativeLayout) findViewById(R.id.reciteBg);
        reciteIcon = (AliFontIconView) findViewById(R.id.reciteIco);
        reciteTitle = (TextView) findViewById(R.id.reciteTitle);
        seniorReciteBg = (RelativeLayout) findViewById(R.id.seniorReciteBg);
        seniorReciteIcon = (AliFontIconView) findViewById(R.id.seniorReciteIco);
        seniorReciteTitle = (TextView) findViewById(R.id.seniorReciteTitle);

        oralBg = (RelativeLayout) findViewById(R.id.oralBg);
        oralIcon = (AliFontIconView) findViewById(R.id.oralIcoState);
        oralScore = (TextView) findViewById(R.id.oralScore);
        oralDuration = (TextView) findViewById(R.id.oralDuration);
        robotStudentBg = (LinearLayout) findViewById(R.id.robotStudentBg);
        robotStudentTitle = (TextView) findViewById(R.id.robotStudentTitle);
        robotTalkBg = (RelativeLayout) findViewById(R.id.robotTalkBg);
        robotTalkIcon = (AliFontIconView) findViewById(R.id.robotTalkIcoState);
        robotTalkScore = (TextView) findViewById(R.id.robotTalkScore);
        robotTalkDuration = (TextView) findViewById(R.id.robotTalkDuration);
        studentTalkBg = (RelativeLayout) findViewById(R.id.studentTalkBg);
        studentTalkIcon = (AliFontIconView) findViewById(R.id.studentTalkIcoState);
        studentTalkScore = (TextView) findViewById(R.id.studentTalkScore);
        studentTalkDuration = (TextView) findViewById(R.id.studentTalkDuration);
        robotTalkTranscriptBg = (RelativeLayout) findViewById(R.id.robotTalkTranscriptBg);
        studentTalkTranscriptBg = (RelativeLayout) findViewById(R.id.studentTalkTranscriptBg);
        reportBg = (RelativeLayout) findViewById(R.id.reportBg);
    }

    /**
     * The oral exam button is styled violet whenever a plan exists, but it only becomes clickable
     * while lessonStudyStatus is 0. For higher statuses, the null listener set by lockAllButtons
     * stays.
     */
    private void updateOralSection(Map<String, Object> studyPlan) {
        if (studyPlan != null) {
            // 口语考试
            oralIcon.setVisibility(View.VISIBLE);
            oralScore.setVisibility(View.VISIBLE);
            oralDuration.setVisibility(View.VISIBLE);
            oralScore.setTextColor(ContextCompat.getColor(this, R.color.violet));
            oralDuration.setTextColor(ContextCompat.getColor(this, R.color.violet));
            oralBg.setBackgroundResource(R.mipmap.btn_violet_bg);
            // The status values this class acts on are: 0 makes the oral exam clickable, 1 the
            // robot talk, 2 the student talk and 3 the report. Any value above 0 also tints the
            // robot/student group.
            int lessonStudyStatus = (int)((double) ((Double)studyPlan.get("lessonStudyStatus")));
            if(lessonStudyStatus == 0) {
                oralBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The refund check comes before expiry: with courseStatus -1 and isExpired
                        // 1, only the refund dialog appears. Both fields are read at click time,
                        // so a later load changes the outcome without rebinding the listener.
                        if(courseStatus < 0) {
                            new AlertDialog.Builder(StudyLessonPlan.this)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已退款，暂无法学习！")
                                    .setPositiveButton("确定", null)
                                    .show();
                            return;
                        } else if(isExpired == 1) {
                            new AlertDialog.Builder(StudyLessonPlan.this)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
                                    .setPositiveButton("确定", null)
                                    .show();
                            return;
                        }
                        // 跳转口语考试
                        startStudyActivity(TYPE_ORAL_EXAM);
                    }
                });
            }
            // The icon depends on order. A positive oralExamId sets the check glyph, but the block
            // below overwrites it while the status is 0, so oralExamId 5 with status 0 ends up
            // showing the in-progress glyph.
            int oralExamId = (int)((double)((Double)studyPlan.get("oralExamId")));
            if(oralExamId > 0) {
                oralIcon.setTextColor(ContextCompat.getColor(this, R.color.white));
                oralIcon.setText(R.string.circular_right);
                oralIcon.setVisibility(View.VISIBLE);
            }
            if(lessonStudyStatus == 0) {
                oralIcon.setTextColor(ContextCompat.getColor(this, R.color.yellow_light));
                oralIcon.setText(R.string.circular_going);
                oralIcon.setVisibility(View.VISIBLE);
            }



        }
    }

    /**
     * Each transcript button unlocks on its own report id, independent of lessonStudyStatus, while
     * the summary report needs status 3. For example, robotTalkId 7, studentTalkId 0 and status 2
     * turn only the robot transcript green.
     */
    private void updateReportButtons(Map<String, Object> studyPlan) {
        if (studyPlan != null) {
            // 机器人录音报告
            int robotTalkId = (int)((double)((Double)studyPlan.get("robotTalkId")));
            if(robotTalkId > 0) {
                robotTalkTranscriptBg.setBackgroundResource(R.mipmap.btn_green_bg);
                robotTalkTranscriptBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(courseStatus < 0) {
                            new AlertDialog.Builder(StudyLessonPlan.this)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已退款，暂无法学习！")
                                    .setPositiveButton("确定", null)
                                    .show();
                            return;
                        } else if(isExpired == 1) {
                            new AlertDialog.Builder(StudyLessonPlan.this)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
                                    .setPositiveButton("确定", null)
                                    .show();
                            return;
                        }
                        // 跳转学习报告
                        startStudyActivity(StudyLessonPlan.TYPE_ROBOT_TRANSCRIPT);
                    }
                });
            }
            // 学生录音报告
            int studentTalkId = (int)((double)((Double)studyPlan.get("studentTalkId")));
            if(studentTalkId > 0) {
                studentTalkTranscriptBg.setBackgroundResource(R.mipmap.btn_green_bg);
                studentTalkTranscriptBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(courseStatus < 0) {
                            new AlertDialog.Builder(StudyLessonPlan.this)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已退款，暂无法学习！")
                                    .setPositiveButton("确定", null)
                                    .show();
                            return;
                        } else if(isExpired == 1) {
                            new AlertDialog.Builder(StudyLessonPlan.this)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
                                    .setPositiveButton("确定", null)
                                    .show();
                            return;
                        }
                        // 跳转学习报告
                        startStudyActivity(StudyLessonPlan.TYPE_STUDENT_TRANSCRIPT);
                    }
                });
            }

            // 学情反馈
            int lessonStudyStatus = (int)((double)((Double)studyPlan.get("lessonStudyStatus")));
            // Only status 3 attaches the report handler; any other value leaves the report button
            // grey.
            if(lessonStudyStatus == 3) {
                reportBg.setBackgroundResource(R.mipmap.btn_green_bg);
                reportBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(courseStatus < 0) {
                            new AlertDialog.Builder(StudyLessonPlan.this)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已退款，暂无法学习！")
                                    .setPositiveButton("确定", null)
                                    .show();
                            return;
                        } else if(isExpired == 1) {
                            new AlertDialog.Builder(StudyLessonPlan.this)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
                                    .setPositiveButton("确定", null)
                                    .show();
                            return;
                        }
                        // 跳转学员学情反馈
                        startStudyActivity(StudyLessonPlan.TYPE_REPORT);
                    }
                });
            }

        }
    }

    /**
     * Tints the robot/student group frame for any status above 0 and leaves it grey otherwise.
     */
    private void updateRobotStudentState(Map<String, Object> studyPlan) {
        if (studyPlan != null) {
            int lessonStudyStatus = (int)((double)((Double)studyPlan.get("lessonStudyStatus")));
            if(lessonStudyStatus > 0) { // 已解锁
                robotStudentBg.setBackgroundResource(R.drawable.bg_red_light_transparent);
                robotStudentTitle.setTextColor(ContextCompat.getColor(this, R.color.red_fe7c84));
            }
        }
    }

    /**
     * This method has no null check, unlike the oral and report methods. It relies on
     * loadStudyPlan returning before loadSentenceList when studyPlan is null, so applyStudyPlan is
     * not reached for that response.
     */
    private void updateRobotTalkSection(Map<String, Object> studyPlan) {
        int lessonStudyStatus = (int)((double)((Double)studyPlan.get("lessonStudyStatus")));
        if(lessonStudyStatus > 0) { // 机器人对话
            robotTalkIcon.setVisibility(View.VISIBLE);
            robotTalkScore.setVisibility(View.VISIBLE);
            robotTalkDuration.setVisibility(View.VISIBLE);
            robotTalkScore.setTextColor(ContextCompat.getColor(this, R.color.red));
            robotTalkDuration.setTextColor(ContextCompat.getColor(this, R.color.red));
            robotTalkBg.setBackgroundResource(R.mipmap.btn_red_bg);
            // Status 1 is the only value that attaches a click handler here. Status 2 or 3 shows
            // the section red but leaves it unclickable.
            if(lessonStudyStatus == 1) {
                robotTalkBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(courseStatus < 0) {
                            new AlertDialog.Builder(StudyLessonPlan.this)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已退款，暂无法学习！")
                                    .setPositiveButton("确定", null)
                                    .show();
                            return;
                        } else if(isExpired == 1) {
                            new AlertDialog.Builder(StudyLessonPlan.this)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
                                    .setPositiveButton("确定", null)
                                    .show();
                            return;
                        }
                        startStudyActivity(TYPE_ROBOT_TALK);
                    }
                });
            }
            // Same overwrite order as the oral section: with status 1, the in-progress glyph
            // replaces any check glyph set from robotTalkId.
            int robotTalkId = (int)((double)((Double)studyPlan.get("robotTalkId")));
            if(robotTalkId > 0) {
                robotTalkIcon.setTextColor(ContextCompat.getColor(this, R.color.white));
                robotTalkIcon.setText(R.string.circular_right);
                robotTalkIcon.setVisibility(View.VISIBLE);
            }
            if(lessonStudyStatus == 1) {
                robotTalkIcon.setTextColor(ContextCompat.getColor(this, R.color.yellow_light));
                robotTalkIcon.setText(R.string.circular_going);
                robotTalkIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Works like the robot talk section one step later: visible from status 2 and clickable only
     * at status 2. Status 3 with studentTalkId 9 shows red styling and the check glyph but
     * attaches no handler.
     */
    private void updateStudentTalkSection(Map<String, Object> studyPlan) {
        // 学生对话
        int lessonStudyStatus = (int)((double)((Double)studyPlan.get("lessonStudyStatus")));
        if(lessonStudyStatus > 1) {
            studentTalkIcon.setVisibility(View.VISIBLE);
            studentTalkScore.setVisibility(View.VISIBLE);
            studentTalkDuration.setVisibility(View.VISIBLE);
            studentTalkScore.setTextColor(ContextCompat.getColor(this, R.color.red));
            studentTalkDuration.setTextColor(ContextCompat.getColor(this, R.color.red));
            studentTalkBg.setBackgroundResource(R.mipmap.btn_red_bg);
            if(lessonStudyStatus == 2) {
                studentTalkBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(courseStatus < 0) {
                            new AlertDialog.Builder(StudyLessonPlan.this)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已退款，暂无法学习！")
                                    .setPositiveButton("确定", null)
                                    .show();
                            return;
                        } else if(isExpired == 1) {
                            new AlertDialog.Builder(StudyLessonPlan.this)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
                                    .setPositiveButton("确定", null)
                                    .show();
                            return;
                        }
                        // 跳转同桌对话
                        startStudyActivity(TYPE_STUDENT_TALK);
                    }
                });
            }
            int studentTalkId = (int)((double)((Double)studyPlan.get("studentTalkId")));
            if(studentTalkId > 0) {
                studentTalkIcon.setTextColor(ContextCompat.getColor(this, R.color.white));
                studentTalkIcon.setText(R.string.circular_right);
                studentTalkIcon.setVisibility(View.VISIBLE);
            }
            if(lessonStudyStatus == 2) {
                studentTalkIcon.setTextColor(ContextCompat.getColor(this, R.color.yellow_light));
                studentTalkIcon.setText(R.string.circular_going);
                studentTalkIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Read, recite and senior recite unlock for every applied plan, whatever lessonStudyStatus
     * says; only the refund and expiry checks in their handlers can stop them.
     */
    private void updateModeButtons(Map<String, Object> studyPlan) {
        // 朗读
        readBg.setBackgroundResource(R.mipmap.btn_yellow_bg);
        readBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(courseStatus < 0) {
                    new AlertDialog.Builder(StudyLessonPlan.this)
                            .setTitle("提示：")
                            .setMessage("您的课程已退款，暂无法学习！")
                            .setPositiveButton("确定", null)
                            .show();
                    return;
                } else if(isExpired == 1) {
                    new AlertDialog.Builder(StudyLessonPlan.this)
                            .setTitle("提示：")
                            .setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
                            .setPositiveButton("确定", null)
                            .show();
                    return;
                }
                // 跳转朗读
                startStudyActivity(TYPE_READ);
            }
        });
        // 跟读
        reciteBg.setBackgroundResource(R.mipmap.btn_blue_bg);
        reciteBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(courseStatus < 0) {
                    new AlertDialog.Builder(StudyLessonPlan.this)
                            .setTitle("提示：")
                            .setMessage("您的课程已退款，暂无法学习！")
                            .setPositiveButton("确定", null)
                            .show();
                    return;
                } else if(isExpired == 1) {
                    new AlertDialog.Builder(StudyLessonPlan.this)
                            .setTitle("提示：")
                            .setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
                            .setPositiveButton("确定", null)
                            .show();
                    return;
                }
                // 跳转跟读
                startStudyActivity(TYPE_RECITE);
            }
        });
        // 高阶跟读
        seniorReciteBg.setBackgroundResource(R.mipmap.btn_orange_bg);
        seniorReciteBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(courseStatus < 0) {
                    new AlertDialog.Builder(StudyLessonPlan.this)
                            .setTitle("提示：")
                            .setMessage("您的课程已退款，暂无法学习！")
                            .setPositiveButton("确定", null)
                            .show();
                    return;
                } else if(isExpired == 1) {
                    new AlertDialog.Builder(StudyLessonPlan.this)
                            .setTitle("提示：")
                            .setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
                            .setPositiveButton("确定", null)
                            .show();
                    return;
                }
                // 跳转高阶跟读
                startStudyActivity(TYPE_SENIOR_RECITE);
            }
        });
    }

    /**
     * dateMap is the whole index response, and its studyPlan entry drives every section. Locking
     * first lets each update method assume a grey starting state.
     */
    private void applyStudyPlan(Map<String, Object> dateMap) {
        Map<String, Object> studyPlan = (Map<String, Object>)(dateMap.get("studyPlan"));

        lockAllButtons(); // 先全部锁定
        // 设置成绩
        updateScoreTexts(studyPlan);
        // 改变激活状态
        updateModeButtons(studyPlan);
        // 口语考试状态
        updateOralSection(studyPlan);
        // 机器人学生状态
        updateRobotStudentState(studyPlan);
        // 机器人对话状态
        updateRobotTalkSection(studyPlan);
        // 同桌对话状态
        updateStudentTalkSection(studyPlan);
        // 报告状态
        updateReportButtons(studyPlan);

    }

    /**
     * Values are concatenated as they come from the map, so the text is the object's string form
     * followed by %. A missing key shows as null.
     */
    private void updateScoreTexts(Map<String, Object> studyPlan) {
        oralScore.setText(studyPlan.get("oralExamScore") + "%");
        oralDuration.setText("" + studyPlan.get("oralExamDurationMMSS"));
        robotTalkScore.setText(studyPlan.get("robotTalkScore") + "%");
        robotTalkDuration.setText("" + studyPlan.get("robotTalkDurationMMSS"));
        studentTalkScore.setText(studyPlan.get("studentTalkScore") + "%");
        studentTalkDuration.setText("" + studyPlan.get("studentTalkDurationMMSS"));
    }

    /**
     * 加载计划
     */
    private void loadStudyPlan() {
        // A course id of "0" means no course is chosen: the buttons are greyed and no request is
        // sent, so the loading layout keeps whatever state it had.
        if("0".equals(studyCourseId)) {
            lockAllButtons();
            return;
        }
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // The request is tagged with this activity, which lets OkGo cancel it by tag. NO_CACHE
        // means every load goes to the network.
        PostRequest request = OkGo.post(ApiEndpoints.buildApiUrl("studyLesson/index")).tag(this);
        request.params("studyCourseId", studyCourseId);
        request.params("planId", planId);
        request.cacheMode(CacheMode.NO_CACHE);
        request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                // Code "0" means success. Any other code shows the server message and the error
                // layout, while transport failures go to handleRequestError.
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    // An empty data map counts as no plan and shows the empty layout rather than
                    // the error layout.
                    if(data != null && data.size() > 0) {
                        // 加载成功
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // studyData is stored before the checks below, so the field changes even
                        // when the method then returns with everything locked.
                        studyData = data;
                        // 选择课程
                        studyCourseId = "" + (int)((double)((Double)data.get("studyCourseId"))); // 课程ID
                        // If the server answers with course 0, the screen stays locked, and
                        // textbookId, the access fields and the selection keep their old values.
                        if("0".equals(studyCourseId)) {
                            // 加载失败,锁定所有按钮
                            lockAllButtons();
                            return;
                        }
                        // Setting textbookId here is what allows the lesson selector to open for
                        // this course.
                        textbookId = "" + (int)((double)((Double)data.get("textbookId"))); // 课本ID
                        bookmarkText.setText("" + data.get("bookmark")); // 课程书名
                        // The access and trial fields are refreshed on every successful load, and
                        // the click handlers read them at click time.
                        isExpired = (int)(double)((Double)data.get("isExpired"));
                        courseStatus = (int)(double)((Double)data.get("courseStatus"));
                        tryType = (int)(double)((Double)data.get("tryType"));
                        tryUnitId = (int)(double)((Double)data.get("tryUnitId"));
                        // 选择单元和课识, 更新学习计划
                        Map<String, Object> studyPlan = (Map<String, Object>)data.get("studyPlan");
                        // A course with no current plan keeps everything locked; unitId, lessonId
                        // and planId keep their earlier values.
                        if(studyPlan == null) {
                            // 加载失败,锁定所有按钮
                            lockAllButtons();
                            return;
                        }
                        // Unit and lesson come from studyPlan, but the planId field comes from the
                        // top-level data. studyPlanIds takes its planId from studyPlan's id entry
                        // instead, and that is the value the study screens receive.
                        unitId = "" + (int)((double)(Double)studyPlan.get("unitId"));
                        lessonId = "" + (int)((double)(Double) studyPlan.get("lessonId"));
                        lessonNameText.setText("" + data.get("lessonName")); // 显示课识
                        planId = "" + (int)((double)(Double)data.get("planId"));
                        // 设置计划
                        studyPlanIds = new HashMap<>();
                        // The new map replaces any popup selection and holds only the three raw id
                        // values from the response.
                        studyPlanIds.put("unitId", studyPlan.get("unitId"));
                        studyPlanIds.put("planId", studyPlan.get("id"));
                        studyPlanIds.put("lessonId", studyPlan.get("lessonId"));
                        // Buttons stay locked until loadSentenceList either applies the plan
                        // directly or the download service finishes.
                        loadSentenceList(planId);
                    }else{
                        // 加载空布局
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    }

                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    // 加载失败布局
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }

        });
    }

    /**
     * 加载到句子让服务下载
     */
    private ServiceConnection downloadConnection = new ServiceConnection() {
        // The binder hands back the service, which is started at once; the task list and plan ids
        // already reached it as intent extras through bindService in loadSentenceList.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MkfileDownLoad.DownloadBinder downloadBinder = (MkfileDownLoad.DownloadBinder) service;
            MkfileDownLoad downloadService = downloadBinder.getService();
            downloadService.start(new MkfileDownLoad.DownloadCallback() {
                // The dialog is only created in onStart, so onProgress and onFinish depend on
                // onStart being called first; both use the dialog without a check.
                StudyMkFileDownDialog downloadDialog = null;
                @Override
                public void onFinish(int status, List<Map<String, Object>> data, Map<String, Object> dateMap) {
                    // 下载完成
                    downloadDialog.dismiss();

                    // The flag prevents a second unbind in onDestroy, because unbinding a
                    // connection that is not bound throws IllegalArgumentException. After
                    // unbinding, the stored plan is applied, which is the only way the buttons
                    // unlock after a download.
                    if(serviceBound) {
                        unbindService(downloadConnection);
                        serviceBound = false;
                    }
                    Logger.d("下载完成，解除服务");
                    // 呈现内容
                    applyStudyPlan(studyData);

                }
                // Each progress report updates the dialog's percentage and shows the message as
                // the current file name.
                @Override
                public void onProgress(int process, String message) {
                    // 下载进度
                    Log.d("下载日志", process+"%   " + message);
                    downloadDialog.setProgress(process);
                    downloadDialog.setFileName(message);
                }
                @Override
                public void onStart() {
                    downloadDialog = new StudyMkFileDownDialog(StudyLessonPlan.this,
                            R.style.Dialog);
                    downloadDialog.showDialog();
                    // The dialog is two thirds of the screen height in both directions. Integer
                    // division applies: a height of 2000 gives 2000/3 = 666, times 2 = 1332.
                    int height = StatusBarUtil.getScreenHeight(StudyLessonPlan.this);
                    downloadDialog.setSize(height / 3 * 2, height / 3 * 2);
                }
            });
        }

        // No cleanup happens here; only onFinish and onDestroy reset serviceBound.
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    // 绑定下载服务
    private boolean serviceBound = false;

    /**
     * 上次本次学习列表
     */
    private void loadSentenceList(String planId) {
        // 参数校验
        if(TextUtils2.isBlank(planId)) {
            // A blank planId returns without touching the buttons, so they stay as lockAllButtons
            // left them.
            return;
        }

        // Failures only show a toast, and no branch except the two success paths calls
        // applyStudyPlan, so the buttons stay locked after any error.
        Request request = OkGo.post(ApiEndpoints.buildApiUrl("studyLesson/sentenceList")).tag(this);
        request.cacheMode(CacheMode.NO_CACHE);
        request.params("planId", planId);
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                ToastUtils.showShortToast(context, "请求失败，请重试");
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    if(data != null && data.size() > 0) {
                        // taskList is passed unchanged as the service's data extra. An empty or
                        // missing list skips the download and applies the plan at once.
                        ArrayList list = (ArrayList)data.get("taskList");
                        if(list != null && list.size() > 0) {
                            //  去加载句子
                            Intent intent = new Intent(StudyLessonPlan.this, MkfileDownLoad.class);
                            intent.putExtra("dateMap", (Serializable)studyPlanIds);
                            intent.putExtra("data", list);
                            intent.putExtra("type", 2);
                            // bindService's return value becomes serviceBound, so a failed bind
                            // leaves the flag false and no unbind is attempted later.
                            serviceBound = bindService(intent, downloadConnection, BIND_AUTO_CREATE);
                        } else{
                            // 直接显示按钮
                            applyStudyPlan(studyData);
                        }

                    }else{
                        // A success code with empty data shows the server's message and leaves the
                        // buttons locked.
                        ToastUtils.showShortToast(context, resp.getMsg());
                    }

                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }

        });
    }

    /**
     * Every study button calls this method. It first asks the server how many tasks the plan in
     * the planId field has; a count of 0 reloads the plan and shows a blocking notice instead of
     * opening a screen.
     */
    public void startStudyActivity(int studyType) {
        // 学习前检测planId对应任务是否>0
        PostRequest request = OkGo.post(ApiEndpoints.buildApiUrl("studyLesson/findTaskSum")).tag(this);
        request.params("planId", planId);
        request.cacheMode(CacheMode.NO_CACHE);
        // Errors go to handleRequestError with no layout, and a response code other than "0" does
        // nothing.
        request.execute(new DialogCallback<Resp<Integer>>(this) {
            @Override
            public void onError(Response<Resp<Integer>> response) {
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Integer>> response) {
                Resp<Integer> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    if(resp.getData() == 0) {
                        // loadStudyPlan is asynchronous, so the reload runs while the
                        // non-cancelable notice is shown.
                        loadStudyPlan(); // 加载当前课识
                        // 提示无句子
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("提示：");
                        builder.setCancelable(false);
                        builder.setPositiveButton("知道了", null);
                        builder.setMessage("本课暂无句子需要学习，请学习下一课！");
                        builder.show();
                        return;
                    }
                    // Modes 0 to 5 share one set of extras: planId and lessonId from studyPlanIds
                    // as integer strings, the whole map as dateMap, and the course id. A planId of
                    // 31.0 becomes the extra "31".
                    if(studyType == TYPE_READ) {
                        // 跳转学习页面
                        Intent intent = new Intent(StudyLessonPlan.this, StudyLessonRead.class);
                        intent.putExtra("planId", "" + (int)((double)((Double)(studyPlanIds.get("planId")))));
                        intent.putExtra("lessonId", "" + (int)((double)((Double)(studyPlanIds.get("lessonId")))));
                        intent.putExtra("dateMap", (Serializable)studyPlanIds);
                        intent.putExtra("studyCourseId", studyCourseId);
                        startActivity(intent);
                    } else if(studyType == TYPE_RECITE) {
                        Intent intent = new Intent(StudyLessonPlan.this, StudyLessonRecite.class);
                        intent.putExtra("planId", "" + (int)((double)((Double)(studyPlanIds.get("planId")))));
                        intent.putExtra("lessonId", "" + (int)((double)((Double)(studyPlanIds.get("lessonId")))));
                        intent.putExtra("dateMap", (Serializable)studyPlanIds);
                        intent.putExtra("studyCourseId", studyCourseId);
                        startActivity(intent);
                    } else if(studyType == TYPE_SENIOR_RECITE) {
                        Intent intent = new Intent(StudyLessonPlan.this, StudyLessonSenior.class);
                        intent.putExtra("planId", "" + (int)((double)((Double)(studyPlanIds.get("planId")))));
                        intent.putExtra("lessonId", "" + (int)((double)((Double)(studyPlanIds.get("lessonId")))));
                        intent.putExtra("dateMap", (Serializable)studyPlanIds);
                        intent.putExtra("studyCourseId", studyCourseId);
                        startActivity(intent);
                    } else if(studyType == TYPE_ORAL_EXAM) {
                        Intent intent = new Intent(StudyLessonPlan.this, StudyLessonOralExam.class);
                        intent.putExtra("planId", "" + (int)((double)((Double)(studyPlanIds.get("planId")))));
                        intent.putExtra("lessonId", "" + (int)((double)((Double)(studyPlanIds.get("lessonId")))));
                        intent.putExtra("dateMap", (Serializable)studyPlanIds);
                        intent.putExtra("studyCourseId", studyCourseId);
                        startActivity(intent);
                    } else if(studyType == TYPE_ROBOT_TALK) {
                        Intent intent = new Intent(StudyLessonPlan.this, StudyLessonRobotTalk.class);
                        intent.putExtra("planId", "" + (int)((double)((Double)(studyPlanIds.get("planId")))));
                        intent.putExtra("lessonId", "" + (int)((double)((Double)(studyPlanIds.get("lessonId")))));
                        intent.putExtra("dateMap", (Serializable)studyPlanIds);
                        intent.putExtra("studyCourseId", studyCourseId);
                        startActivity(intent);
                    } else if(studyType == TYPE_STUDENT_TALK) {
                        Intent intent = new Intent(StudyLessonPlan.this, StudyLessonStudentTalk.class);
                        intent.putExtra("planId", "" + (int)((double)((Double)(studyPlanIds.get("planId")))));
                        intent.putExtra("lessonId", "" + (int)((double)((Double)(studyPlanIds.get("lessonId")))));
                        intent.putExtra("dateMap", (Serializable)studyPlanIds);
                        intent.putExtra("studyCourseId", studyCourseId);
                        startActivity(intent);
                    } else if(studyType == TYPE_ROBOT_TRANSCRIPT) {
                        // Both transcript modes open the same screen. They send the report id from
                        // the stored studyPlan as an int, plus pager_type 1 for the robot
                        // transcript or 2 for the student one.
                        Intent intent = new Intent(StudyLessonPlan.this, StudyLessonStudentRobotTranscript.class);
                        Map<String, Object> studyPlan = (Map<String, Object>)studyData.get("studyPlan");
                        intent.putExtra("reportId", (int)((double)(Double)studyPlan.get("robotTalkId")));
                        intent.putExtra("lessonId", "" + (int)((double)((Double)(studyPlanIds.get("lessonId")))));
                        intent.putExtra("pager_type", 1);
                        startActivity(intent);
                    } else if(studyType == TYPE_STUDENT_TRANSCRIPT) {
                        Intent intent = new Intent(StudyLessonPlan.this, StudyLessonStudentRobotTranscript.class);
                        Map<String, Object> studyPlan = (Map<String, Object>)studyData.get("studyPlan");
                        intent.putExtra("reportId", (int)((double)(Double)studyPlan.get("studentTalkId")));
                        intent.putExtra("lessonId", "" + (int)((double)((Double)(studyPlanIds.get("lessonId")))));
                        intent.putExtra("pager_type", 2);
                        startActivity(intent);
                    } else if(studyType == TYPE_REPORT) {
                        Intent intent = new Intent(context, StudentReportWeb.class);
                        Map<String, Object> studyPlan = (Map<String, Object>)studyData.get("studyPlan");
                        // The report URL is the web address built for the detail path with planId
                        // appended from studyPlan's idEnc; an idEnc of X yields that address
                        // followed by planId=X.
                        intent.putExtra("param_url", ApiEndpoints.buildWebUrl("studyLessonReport/detail?")+"planId="+studyPlan.get("idEnc"));
                        startActivity(intent);
                    }
                }
            }

        });
    }

    /**
     * The order here matters: initToolbar, then bindSelectorViews, which reads the saved course
     * id, then bindViews, and only then loadStudyPlan, whose early lockAllButtons path needs the
     * button views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_lesson_plan_v4);
        initToolbar();

        bindSelectorViews();
        // 绑定按钮
        bindViews();

        loadStudyPlan(); // 加载
    }

    /**
     * Answers true to the base activity's loading hook.
     */
    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    /**
     * Unbinds only when the bind in loadSentenceList succeeded and onFinish has not already
     * unbound, so the connection is never unbound twice.
     */
    @Override
    protected void onDestroy() {
        if(serviceBound) {
            unbindService(downloadConnection);
            serviceBound = false;
        }
        super.onDestroy();
    }

    /**
     * 接受一些事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        // Event 36 carries studyCourseId, textbookId and bookName. A different course first clears
        // the old selection through resetPlan; the same course keeps unit and lesson but still
        // drops the plan choice.
        if(event.getCode() == 36) { // 设置当前课程
            Map<String, Object> dataMap = (Map<String, Object>)event.getData();
            String tempStudyCourseId = "" + (int)((double)((Double)dataMap.get("studyCourseId")));
            if(!tempStudyCourseId.equals(studyCourseId)) {
                resetPlan();
            }
            studyCourseId = tempStudyCourseId; // 课程ID
            textbookId = "" + (int)((double)((Double)dataMap.get("textbookId"))); // 课本ID
            // Sending "0" keeps the next index request from asking for the plan chosen before.
            planId = "0"; // 清除计划选择
            bookmarkText.setText("" + dataMap.get("bookName")); // 课程书名
            // The choice is saved to UserSession, which bindSelectorViews reads the next time this
            // screen is created.
            UserSession.getInstance().setStudyLessonCourseId(studyCourseId); // 保存首选课程ID
            // 更新界面
            loadStudyPlan();
        } else if(event.getCode() == 45) {
            // Event 45 reloads with the current ids unchanged.
            loadStudyPlan();
        } else if(event.getCode() == 44) {
            // Event 44 supplies the course and plan ids as Doubles and reloads with them;
            // textbookId keeps its old value until the response arrives.
            Map<String, Object> dataMap = (Map<String, Object>)event.getData();
            studyCourseId = "" + (int)((double)((Double)dataMap.get("studyCourseId")));
            planId = "" + (int)((double)((Double)dataMap.get("planId")));
            loadStudyPlan();
        }
    }

}
