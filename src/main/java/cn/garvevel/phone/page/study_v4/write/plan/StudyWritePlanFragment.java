/*
 * Shows one course's writing study plan as four stage buttons (dissect, model essay, borrow-lift,
 * exercise) and four report buttons, all driven by a single studyWrite/index response.
 * loadStudyData posts the current studyCourseId and planId; on success it stores the course fields
 * and the nested studyPlan map, then refreshStudyPlan first grays out every button and then lets
 * each update method recolor and wire its own stage from studyStatus and the duration or id
 * fields. The course picker (via EventBus), the unit popup and retry all change studyCourseId or
 * planId and then call loadStudyData again. Views must be bound before any reset or refresh runs,
 * because those methods touch the bound views directly.
 */
package cn.garvevel.phone.page.study_v4.write.plan;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import session.UserSession;

import com.lzy.okgo.cache.CacheMode;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.course.CourseSelectActivity;
import cn.garvevel.phone.page.study_v4.common.LessonWriteSelectPopup;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 写作计划 Fragment
 *
 */
public class StudyWritePlanFragment extends LazyLoadFragment {

    /**
     * Course id kept as a decimal string; the value "0" means no course is chosen and
     * short-circuits loading and unit selection.
     */
    private String studyCourseId;
    private String textbookId;
    private String lessonId;
    /**
     * Copied from the response; any negative value makes every click handler show the
     * refunded-course dialog instead of opening a page.
     */
    private int courseStatus;
    private View rootView;
    private LoadDataLayout loadDataLayout;

    private TextView bookMarkText = null;
    private LinearLayout toSelectBookMarkLayout = null;

    private TextView unitNameText = null;
    private LinearLayout toSelectUnitLayout = null;

    private RelativeLayout dissectBg;
    private AliFontIconView dissectStateIcon;
    private TextView dissectTimeText;

    private RelativeLayout modelEssayBg;
    private AliFontIconView modelEssayStateIcon;
    private TextView modelEssayScoreText;
    private TextView modelEssayTimeText;


    private RelativeLayout borrowLiftBg;
    private AliFontIconView borrowLiftStateIcon;
    private TextView borrowLiftTimeText;


    private RelativeLayout exerciseBg;
    private AliFontIconView exerciseStateIcon;
    private TextView exerciseScoreText;
    private TextView exerciseTimeText;

    private RelativeLayout dissectReportBg;
    private RelativeLayout modelEssayReportBg;
    private RelativeLayout borrowLiftReportBg;
    private RelativeLayout exerciseReportBg;

    /**
     * Plan id sent with each index request and put into launch intents; "0" is the value used
     * whenever no specific plan has been picked.
     */
    private String planId = "0";
    /**
     * Copied from the response; only the value 1 is checked, and it blocks every stage and report
     * click with the expired-course dialog.
     */
    public int isExpired = 0;
    /**
     * 课程信息
     */
    private Map<String, Object> courseData = new HashMap<>();
    /**
     * 学习计划数据
     */
    private Map<String, Object> studyPlan = new HashMap<>();
    /**
     * 选框选中的计划数据
     */
    private Map<String, Object> selectedPlanData;

    /**
     * 切换到新课程前的课程清空重置
     */
    private void resetSelection() {
        // Clears the previous course's unit choice so nothing from it survives into requests for
        // the new course.
        selectedPlanData = null;
        lessonId = "";
        unitNameText.setText("请选择单元...");

        // Returning planId to "0" keeps the next request from asking the new course for a plan id
        // that belongs to the old one.
        planId = "0";
        isExpired = 0;

        // The buttons are grayed here as well so stale stage states do not stay visible until the
        // new data arrives.
        resetButtons();
    }

    /**
     * 重置按钮
     */
    private void resetButtons() {
        // Each stage goes back to the gray background with a hidden lock icon, hidden time and
        // score texts, and no click listener; the update methods rely on this baseline and only
        // unlock what the current status allows.
        dissectBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        dissectStateIcon.setVisibility(View.GONE);
        dissectStateIcon.setText(R.string.circular_lock);
        dissectStateIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
        dissectTimeText.setVisibility(View.GONE);
        // Removing the listener matters as much as the gray background, because otherwise a button
        // from a previous refresh would still open its page.
        dissectBg.setOnClickListener(null);

        modelEssayBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        modelEssayStateIcon.setVisibility(View.GONE);
        modelEssayStateIcon.setText(R.string.circular_lock);
        modelEssayStateIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
        modelEssayScoreText.setVisibility(View.GONE);
        modelEssayTimeText.setVisibility(View.GONE);
        modelEssayBg.setOnClickListener(null);

        borrowLiftBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        borrowLiftStateIcon.setVisibility(View.GONE);
        borrowLiftStateIcon.setText(R.string.circular_lock);
        borrowLiftStateIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
        borrowLiftTimeText.setVisibility(View.GONE);
        borrowLiftBg.setOnClickListener(null);

        exerciseBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        exerciseStateIcon.setVisibility(View.GONE);
        exerciseStateIcon.setText(R.string.circular_lock);
        exerciseStateIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
        exerciseScoreText.setVisibility(View.GONE);
        exerciseTimeText.setVisibility(View.GONE);
        exerciseBg.setOnClickListener(null);

        // Report buttons are likewise grayed and made inert; bindReportEntries turns on only those
        // whose duration or id is above zero.
        dissectReportBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        dissectReportBg.setOnClickListener(null);
        modelEssayReportBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        modelEssayReportBg.setOnClickListener(null);
        borrowLiftReportBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        borrowLiftReportBg.setOnClickListener(null);
        exerciseReportBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        exerciseReportBg.setOnClickListener(null);

        // The texts are emptied as well as hidden, so a stage that becomes visible but has no new
        // value shows blank rather than the previous plan's figures.
        dissectTimeText.setText("");
        modelEssayScoreText.setText("");
        modelEssayTimeText.setText("");
        borrowLiftTimeText.setText("");
        exerciseScoreText.setText("");
        exerciseTimeText.setText("");
    }

    /**
     * 绑定控件
     */
    private void bindViews() {

        // Looks up every stage and report view once; all of these fields stay null until this
        // runs, so resetButtons and the update methods must not be called earlier.
        dissectBg = rootView.findViewById(R.id.writeDissectBg);
        dissectStateIcon = rootView.findViewById(R.id.writeDissectIcoState);
        dissectTimeText = rootView.findViewById(R.id.writeDissectTime);

        modelEssayBg = rootView.findViewById(R.id.writeModelEssayBg);
        modelEssayStateIcon = rootView.findViewById(R.id.writeModelEssayIcoState);
        modelEssayScoreText = rootView.findViewById(R.id.writeModelEssayScore);
        modelEssayTimeText = rootView.findViewById(R.id.writeModelEssayTime);

        borrowLiftBg = rootView.findViewById(R.id.writeBorrowLiftBg);
        borrowLiftStateIcon = rootView.findViewById(R.id.writeBorrowLiftIcoState);
        borrowLiftTimeText = rootView.findViewById(R.id.writeBorrowLiftTime);

        exerciseBg = rootView.findViewById(R.id.writeExerciseBg);
        exerciseStateIcon = rootView.findViewById(R.id.writeExerciseIcoState);
        exerciseScoreText = rootView.findViewById(R.id.writeExerciseScore);
        exerciseTimeText = rootView.findViewById(R.id.writeExerciseTime);

        dissectReportBg = rootView.findViewById(R.id.writeDissectReportBg);
        modelEssayReportBg = rootView.findViewById(R.id.writeModelEssayReportBg);
        borrowLiftReportBg = rootView.findViewById(R.id.writeBorrowLiftReportBg);
        exerciseReportBg = rootView.findViewById(R.id.writeExerciseReportBg);

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Starts from the course id saved in the session; appending "" turns the number into the
        // string form that the "0" checks compare against.
        studyCourseId = UserSession.getInstance().getStudyWriteCourseId() + "";
        loadDataLayout = (LoadDataLayout) rootView.findViewById(R.id.mLoadDataLayout);
        // Retry from the loading layout's error or empty state simply repeats the index request
        // with the current course and plan ids.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadStudyData();
            }
        });

        // The course name label; its click opens the course picker, whose result comes back
        // through onMessageEvent rather than a return value.
        bookMarkText = (TextView) rootView.findViewById(R.id.selectBookMark);
        toSelectBookMarkLayout = (LinearLayout) rootView.findViewById(R.id.toSelectBookMark);
        toSelectBookMarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCourseSelect();
            }
        });

        // The unit label; it is set from the response's lessonName or from the popup's bookmark
        // field.
        unitNameText = (TextView) rootView.findViewById(R.id.selectUnit);
        toSelectUnitLayout = (LinearLayout) rootView.findViewById(R.id.toSelectUnit);
        toSelectUnitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlanSelect();
            }
        });
    }

    /**
     * Enables report buttons from the plan map, each independently: a report becomes green and
     * clickable only when its stage's duration (dissect, borrow-lift) or id (model essay,
     * exercise) truncates to an int above zero. Every click re-checks refund and expiry at click
     * time, so a later load that changes courseStatus or isExpired affects handlers that were
     * already attached.
     */
    private void bindReportEntries(final Map<String, Object> planData) {
        if (planData != null) {
            //报告
            if ((int) ((Double) planData.get("dissectDuration")).doubleValue() > 0) {
                // For example, a dissectDuration of 95.0 truncates to 95 and enables this report,
                // while 0.0 or 0.4 truncates to 0 and leaves it gray.
                dissectReportBg.setBackgroundResource(R.mipmap.btn_green_bg);
                dissectReportBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The refund check runs before the expiry check, so a course that is both
                        // refunded and expired shows only the refund message.
                        if (courseStatus < 0) {
                            new AlertDialog.Builder(context)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已退款，暂无法学习！")
                                    .setPositiveButton("确定", null)
                                    .show();
                            return;
                        }
                        //是否课程过期
                        if (isExpired == 1) {
                            new AlertDialog.Builder(context)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
                                    .setPositiveButton("确定", null)
                                    .show();
                            return;
                        }
                        // Numeric JSON values arrive as Double, so each is unboxed and truncated
                        // to int before being turned into a string extra; 12.0 becomes "12".
                        int lessonId = (int) ((Double) planData.get("lessonId")).doubleValue();
                        int studyCourseId = (int) ((Double) planData.get("studyCourseId")).doubleValue();
                        Intent intent = new Intent(context, StudyWriteDissectReoprt.class);
                        // planId is read from the field at click time, not captured when the
                        // listener was created, so it reflects the most recent load or selection.
                        intent.putExtra("planId", planId);
                        intent.putExtra("lessonId", lessonId + "");
                        intent.putExtra("studyCourseId", studyCourseId + "");
                        startActivity(intent);
                    }
                });
            }

            // The model essay report is keyed by modelEssayId rather than a duration; that id is
            // also the only extra the report page gets.
            if ((int) ((Double) planData.get("modelEssayId")).doubleValue() > 0) {
                modelEssayReportBg.setBackgroundResource(R.mipmap.btn_green_bg);
                modelEssayReportBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (courseStatus < 0) {
                            new AlertDialog.Builder(context)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已退款，暂无法学习！")
                                    .setPositiveButton("确定", null)
                                    .show();
                            return;
                        }
                        //是否课程过期
                        if (isExpired == 1) {
                            new AlertDialog.Builder(context)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
                                    .setPositiveButton("确定", null)
                                    .show();
                            return;
                        }
                        // Unlike the dissect and borrow-lift reports, this passes an int extra
                        // named reportId, not the string planId, lessonId and studyCourseId trio.
                        int reportId = (int) ((Double) planData.get("modelEssayId")).doubleValue();
                        Intent intent = new Intent(context, StudyWriteModelEssayReport.class);
                        // Passed as an int, so the receiving page must read it with an int getter
                        // rather than as a string.
                        intent.putExtra("reportId", reportId);
                        startActivity(intent);
                    }
                });
            }

            // Same pattern as the dissect report: enabled by a positive borrowLiftDuration and
            // launched with the three string id extras.
            if ((int) ((Double) planData.get("borrowLiftDuration")).doubleValue() > 0) {
                borrowLiftReportBg.setBackgroundResource(R.mipmap.btn_green_bg);
                borrowLiftReportBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (courseStatus < 0) {
                            new AlertDialog.Builder(context)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已退款，暂无法学习！")
                                    .setPositiveButton("确定", null)
                                    .show();
                            return;
                        }
                        //是否课程过期
                        if (isExpired == 1) {
                            new AlertDialog.Builder(context)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
                                    .setPositiveButton("确定", null)
                                    .show();
                            return;
                        }

                        int lessonId = (int) ((Double) planData.get("lessonId")).doubleValue();
                        int studyCourseId = (int) ((Double) planData.get("studyCourseId")).doubleValue();
                        Intent intent = new Intent(context, StudyWriteBorrowReport.class);
                        intent.putExtra("planId", planId);
                        intent.putExtra("lessonId", lessonId + "");
                        intent.putExtra("studyCourseId", studyCourseId + "");
                        startActivity(intent);
                    }
                });
            }

            // The exercise report, like the model essay one, is enabled by a positive id and
            // passes that id as an int reportId.
            if ((int) ((Double) planData.get("exerciseId")).doubleValue() > 0) {
                exerciseReportBg.setBackgroundResource(R.mipmap.btn_green_bg);
                exerciseReportBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (courseStatus < 0) {
                            new AlertDialog.Builder(context)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已退款，暂无法学习！")
                                    .setPositiveButton("确定", null)
                                    .show();
                            return;
                        }
                        //是否课程过期
                        if (isExpired == 1) {
                            new AlertDialog.Builder(context)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
                                    .setPositiveButton("确定", null)
                                    .show();
                            return;
                        }
                        // Read again inside the click handler from the same map captured when the
                        // listener was attached.
                        int reportId = (int) ((Double) planData.get("exerciseId")).doubleValue();
                        Intent intent = new Intent(context, StudyWriteExerciseResult.class);
                        intent.putExtra("reportId", reportId);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * 页面刷新
     *
     * @param dateMap
     */
    private void refreshStudyPlan(final Map<String, Object> dateMap) {
        // Clearing first is what lets the update methods below only switch things on; without it a
        // stage unlocked for a previous plan would stay colored and clickable.
        resetButtons();

        //信息填充
        fillScoreTexts(dateMap);

        // The update methods and bindReportEntries read the studyPlan field; the only caller
        // passes that same field, so dateMap and studyPlan are the same map here.
        updateDissectState(studyPlan);
        updateModelEssayState(studyPlan);
        updateBorrowLiftState(studyPlan);
        updateExerciseState(studyPlan);
        //报告填充
        bindReportEntries(studyPlan);
    }

    /**
     * 信息填充
     *
     * @param studyPlan
     */
    private void fillScoreTexts(final Map<String, Object> studyPlan) {
        // Each value is concatenated with "", so a missing key shows the text "null" rather than
        // throwing; these labels are only shown once an update method makes them visible.
        dissectTimeText.setText(studyPlan.get("dissectDurationMMSS") + "");
        modelEssayScoreText.setText(studyPlan.get("modelEssayScore") + "");

        modelEssayTimeText.setText(studyPlan.get("modelEssayDurationMMSS") + "");
        borrowLiftTimeText.setText(studyPlan.get("borrowLiftDurationMMSS") + "");

        exerciseScoreText.setText(studyPlan.get("exerciseScore") + "");
        exerciseTimeText.setText(studyPlan.get("exerciseDurationMMSS") + "");
    }

    /**
     * Borrow-lift unlocks when studyStatus exceeds 2 and is the active, clickable stage only at
     * exactly 3. For example, status 3 gives an orange button with the in-progress icon and a
     * listener, while status 4 gives an orange button with a check icon (if borrowLiftDuration is
     * above zero) and no listener.
     */
    private void updateBorrowLiftState(final Map<String, Object> planData) {
        if (planData != null) {
            // A missing studyStatus key would fail on unboxing here, so the response is expected
            // to always include it.
            int studyStatus = (int) ((Double) planData.get("studyStatus")).doubleValue();
            //半借力讲解
            if (studyStatus > 2) {
                // The lock text is set but the icon stays hidden unless a later branch shows it,
                // so a stage unlocked with no duration and not active shows no icon.
                borrowLiftBg.setBackgroundResource(R.mipmap.btn_orange_bg);
                borrowLiftStateIcon.setText(R.string.circular_lock);
                borrowLiftStateIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
                borrowLiftTimeText.setVisibility(View.VISIBLE);
                // A positive duration marks the stage as done with the check icon; for the active
                // status the in-progress icon set just below replaces it.
                if ((int) ((Double) planData.get("borrowLiftDuration")).doubleValue() > 0) {
                    borrowLiftStateIcon.setText(R.string.circular_right);
                    borrowLiftStateIcon.setVisibility(View.VISIBLE);
                }

                // Only the current stage gets a click listener; earlier stages remain colored but
                // inert.
                if (studyStatus == 3) {
                    borrowLiftStateIcon.setText(R.string.circular_going);
                    borrowLiftStateIcon.setVisibility(View.VISIBLE);

                    // The launched page receives planId, lessonId and studyCourseId as strings,
                    // all taken at click time.
                    borrowLiftBg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (courseStatus < 0) {
                                new AlertDialog.Builder(context)
                                        .setTitle("提示：")
                                        .setMessage("您的课程已退款，暂无法学习！")
                                        .setPositiveButton("确定", null)
                                        .show();
                                return;
                            }
                            //是否课程过期
                            if (isExpired == 1) {
                                new AlertDialog.Builder(context)
                                        .setTitle("提示：")
                                        .setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
                                        .setPositiveButton("确定", null)
                                        .show();
                                return;
                            }
                            int lessonId = (int) ((Double) planData.get("lessonId")).doubleValue();
                            int studyCourseId = (int) ((Double) planData.get("studyCourseId")).doubleValue();
                            Intent intent = new Intent(context, StudyWriteBorrow.class);
                            intent.putExtra("planId", planId);
                            intent.putExtra("lessonId", lessonId + "");
                            intent.putExtra("studyCourseId", studyCourseId + "");
                            startActivity(intent);
                        }
                    });
                    // The in-progress icon is colored yellow-light after it is set, overriding the
                    // white color applied when the stage was unlocked.
                    borrowLiftStateIcon.setText(R.string.circular_going);
                    borrowLiftStateIcon.setTextColor(getResources().getColor(R.color.yellow_light));
                    borrowLiftStateIcon.setVisibility(View.VISIBLE);

                } else {
                    // Statuses above 3 leave this stage unlocked but unclickable.
                    borrowLiftBg.setOnClickListener(null);
                }
            }


        }
    }

    /**
     * Dissect is the first stage, so it is colored yellow whenever a plan exists, with no status
     * threshold; it is clickable only while studyStatus is exactly 1. For example, status 2 gives
     * a yellow button showing a check icon if dissectDuration is above zero, and no listener.
     */
    private void updateDissectState(final Map<String, Object> planData) {
        if (planData != null) {
            //拆文讲解
            dissectBg.setBackgroundResource(R.mipmap.btn_yellow_bg);
            // Lock text with white color is the default; it stays hidden unless the duration or
            // status checks below make the icon visible.
            dissectStateIcon.setText(R.string.circular_lock);
            dissectStateIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
            dissectTimeText.setVisibility(View.VISIBLE);

            // Applies at any status, so a completed dissect shows its check even after later
            // stages begin.
            if ((int) ((Double) planData.get("dissectDuration")).doubleValue() > 0) {
                dissectStateIcon.setText(R.string.circular_right);
                dissectStateIcon.setVisibility(View.VISIBLE);
            }

            // Status 1 is the only value that makes dissect the current stage; 0 or anything above
            // 1 falls to the else branch.
            int studyStatus = (int) ((Double) planData.get("studyStatus")).doubleValue();
            // When dissect is current, the in-progress icon overrides the check set above.
            if (studyStatus == 1) {
                dissectStateIcon.setText(R.string.circular_going);
                dissectStateIcon.setVisibility(View.VISIBLE);
                dissectBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (courseStatus < 0) {
                            new AlertDialog.Builder(context)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已退款，暂无法学习！")
                                    .setPositiveButton("确定", null)
                                    .show();
                            return;
                        }
                        //是否课程过期
                        if (isExpired == 1) {
                            new AlertDialog.Builder(context)
                                    .setTitle("提示：")
                                    .setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
                                    .setPositiveButton("确定", null)
                                    .show();
                            return;
                        }

                        int lessonId = (int) ((Double) planData.get("lessonId")).doubleValue();
                        int studyCourseId = (int) ((Double) planData.get("studyCourseId")).doubleValue();
                        Intent intent = new Intent(context, StudyWriteDissect.class);
                        intent.putExtra("planId", planId);
                        intent.putExtra("lessonId", lessonId + "");
                        intent.putExtra("studyCourseId", studyCourseId + "");
                        startActivity(intent);
                    }
                });
                dissectStateIcon.setText(R.string.circular_going);
                dissectStateIcon.setTextColor(getResources().getColor(R.color.yellow_light));
                dissectStateIcon.setVisibility(View.VISIBLE);
            } else {
                // Removes any listener left from an earlier refresh with a different status.
                dissectBg.setOnClickListener(null);
            }
        }

    }

    /**
     * Exercise unlocks when studyStatus exceeds 3 and is the active stage only at exactly 4. At
     * status 5, for example, it is violet with both texts visible and a check if exerciseId is
     * above zero, but it has no listener.
     */
    private void updateExerciseState(final Map<String, Object> planData) {
        if (planData != null) {
            int studyStatus = (int) ((Double) planData.get("studyStatus")).doubleValue();
            //练习批复
            if (studyStatus > 3) {
                // Both the score and time texts become visible once the stage is unlocked, even if
                // fillScoreTexts set them to "null".
                exerciseBg.setBackgroundResource(R.mipmap.btn_violet_bg);
                exerciseStateIcon.setText(R.string.circular_lock);
                exerciseStateIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
                exerciseScoreText.setVisibility(View.VISIBLE);
                exerciseTimeText.setVisibility(View.VISIBLE);
                // Completion here is keyed by exerciseId rather than a duration.
                if ((int) ((Double) planData.get("exerciseId")).doubleValue() > 0) {
                    exerciseStateIcon.setText(R.string.circular_right);
                    exerciseStateIcon.setVisibility(View.VISIBLE);
                }

                // Status 4 makes exercise the current stage and overrides any check icon with the
                // in-progress one.
                if (studyStatus == 4) {
                    exerciseStateIcon.setText(R.string.circular_going);
                    exerciseStateIcon.setVisibility(View.VISIBLE);

                    exerciseBg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (courseStatus < 0) {
                                new AlertDialog.Builder(context)
                                        .setTitle("提示：")
                                        .setMessage("您的课程已退款，暂无法学习！")
                                        .setPositiveButton("确定", null)
                                        .show();
                                return;
                            }
                            //是否课程过期
                            if (isExpired == 1) {
                                new AlertDialog.Builder(context)
                                        .setTitle("提示：")
                                        .setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
                                        .setPositiveButton("确定", null)
                                        .show();
                                return;
                            }

                            int lessonId = (int) ((Double) planData.get("lessonId")).doubleValue();
                            int studyCourseId = (int) ((Double) planData.get("studyCourseId")).doubleValue();
                            Intent intent = new Intent(context, StudyWriteExercise.class);
                            intent.putExtra("planId", planId);
                            intent.putExtra("lessonId", lessonId + "");
                            intent.putExtra("studyCourseId", studyCourseId + "");
                            // Besides the three ids, this page gets the whole studyPlan map; the
                            // map is cast to Serializable, so the actual map type must support
                            // that or putExtra fails at runtime.
                            intent.putExtra("studyPlan", (Serializable) studyPlan);
                            startActivity(intent);
                        }
                    });
                    exerciseStateIcon.setText(R.string.circular_going);
                    exerciseStateIcon.setTextColor(getResources().getColor(R.color.yellow_light));
                    exerciseStateIcon.setVisibility(View.VISIBLE);
                } else {
                    exerciseBg.setOnClickListener(null);
                }
            }


        }
    }

    /**
     * Model essay unlocks when studyStatus exceeds 1 and is active only at exactly 2. For example,
     * status 2 gives a blue button with the in-progress icon and a listener, and status 3 gives
     * blue with a check if modelEssayId is above zero and no listener.
     */
    private void updateModelEssayState(final Map<String, Object> planData) {
        //范文演示
        if (planData != null) {
            int studyStatus = (int) ((Double) planData.get("studyStatus")).doubleValue();
            // Status 0 or 1 leaves the gray, inert baseline from resetButtons in place.
            if (studyStatus > 1) {
                modelEssayBg.setBackgroundResource(R.mipmap.btn_blue_bg);
                modelEssayStateIcon.setText(R.string.circular_lock);
                modelEssayStateIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
                modelEssayScoreText.setVisibility(View.VISIBLE);
                modelEssayTimeText.setVisibility(View.VISIBLE);
                if ((int) ((Double) planData.get("modelEssayId")).doubleValue() > 0) {
                    modelEssayStateIcon.setText(R.string.circular_right);
                    modelEssayStateIcon.setVisibility(View.VISIBLE);
                }
                // Only this exact status attaches the listener that opens the model essay page.
                if (studyStatus == 2) {
                    modelEssayStateIcon.setText(R.string.circular_going);
                    modelEssayStateIcon.setVisibility(View.VISIBLE);
                    modelEssayBg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (courseStatus < 0) {
                                new AlertDialog.Builder(context)
                                        .setTitle("提示：")
                                        .setMessage("您的课程已退款，暂无法学习！")
                                        .setPositiveButton("确定", null)
                                        .show();
                                return;
                            }
                            //是否课程过期
                            if (isExpired == 1) {
                                new AlertDialog.Builder(context)
                                        .setTitle("提示：")
                                        .setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
                                        .setPositiveButton("确定", null)
                                        .show();
                                return;
                            }
                            int lessonId = (int) ((Double) planData.get("lessonId")).doubleValue();
                            int studyCourseId = (int) ((Double) planData.get("studyCourseId")).doubleValue();
                            Intent intent = new Intent(context, StudyWriteModelEssayLook.class);
                            intent.putExtra("planId", planId);
                            intent.putExtra("lessonId", lessonId + "");
                            intent.putExtra("studyCourseId", studyCourseId + "");
                            // Like the exercise page, this page also gets the full studyPlan map
                            // through the Serializable cast.
                            intent.putExtra("studyPlan", (Serializable) studyPlan);
                            startActivity(intent);
                        }
                    });
                    modelEssayStateIcon.setText(R.string.circular_going);
                    modelEssayStateIcon.setTextColor(getResources().getColor(R.color.yellow_light));
                    modelEssayStateIcon.setVisibility(View.VISIBLE);
                } else {
                    // Statuses above 2 mean this stage is past, so any earlier listener is
                    // removed.
                    modelEssayBg.setOnClickListener(null);
                }
            }


        }
    }

    /**
     * Fetches course and plan state and drives every UI refresh. With no course it just grays the
     * buttons; otherwise it shows the loading state, posts the course and plan ids without
     * caching, and on success either fills the page or stops early with the buttons grayed. Error
     * responses go to handleRequestError, and a non-"0" code shows the server message and the
     * error state.
     */
    private void loadStudyData() {
        // The "0" guard skips the request entirely, and the loading layout keeps whatever state it
        // already had.
        if ("0".equals(studyCourseId)) {
            resetButtons();
            return;
        }
        // Tags the request with this fragment, so it can be looked up or cancelled by that tag.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // NO_CACHE makes every reload, including retries and event-driven reloads, hit the server.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWrite/index"))
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("studyCourseId", studyCourseId)
                .params("planId", planId)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(loadDataLayout, response);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        // The callback's generic type defines the parsing into Resp with a map
                        // payload; only code "0" counts as success.
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            final Map<String, Object> data = resp.getData();
                            // A null or empty payload shows the empty state instead of success.
                            if (data != null && data.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                                // The server may return a different course id than the one
                                // requested, and it replaces the local value; if that value is "0"
                                // the page stays grayed.
                                studyCourseId = (int) ((Double) data.get("studyCourseId")).doubleValue() + "";
                                // This early return leaves the layout in SUCCESS and the previous
                                // course name still on screen.
                                if ("0".equals(studyCourseId)) {
                                    resetButtons();
                                    return;
                                }
                                // The whole payload is kept as courseData, and the course name
                                // comes from it; textbookId is only set here, so before the first
                                // full load it is null.
                                courseData = data;
                                bookMarkText.setText(courseData.get("courseName") + "");
                                textbookId = (int) ((Double) data.get("textbookId")).doubleValue() + "";
                                // Expiry and refund flags are refreshed before any button is
                                // wired, and every click handler reads them at click time.
                                isExpired = (int) ((Double) data.get("isExpired")).doubleValue();
                                courseStatus = (int) ((Double) data.get("courseStatus")).doubleValue();
                                // studyPlan is a nested map in the payload; when it is absent the
                                // field becomes null and all stage and report buttons stay gray.
                                studyPlan = data.get("studyPlan") == null ? null : (Map<String, Object>) data.get("studyPlan");
                                if (studyPlan == null) {
                                    resetButtons();
                                    return;
                                }
                                // lessonId is taken from the plan but the unit label uses the
                                // payload's lessonName.
                                lessonId = (int) ((Double) studyPlan.get("lessonId")).doubleValue() + "";
                                unitNameText.setText(courseData.get("lessonName") + "");
                                // Storing the server's plan id means later requests and launch
                                // intents use the plan actually returned, even when planId "0" was
                                // sent.
                                planId = (int) ((Double) studyPlan.get("id")).doubleValue() + "";
                                // refreshStudyPlan must come last because it reads the fields set
                                // above.
                                refreshStudyPlan(studyPlan);

                            } else {
                                // Empty payload: the loading layout's retry listener can repeat
                                // the request.
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            // Any non-"0" code is treated as a failure with the server's message
                            // shown as a toast.
                            ToastUtils.showShortToast(context, resp.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });

    }

    /**
     * Opens the course picker with the current course id; the chosen course comes back as an
     * EventBus event handled in onMessageEvent, not through an activity result.
     */
    private void openCourseSelect() {
        Intent intent = new Intent(context, CourseSelectActivity.class);
        // study_type is a fixed value for this picker; its meaning is defined by
        // CourseSelectActivity.
        intent.putExtra("study_type", 7);
        intent.putExtra("id", studyCourseId);
        context.startActivity(intent);
    }

    /**
     * Shows the unit popup for the current course, then reloads with the chosen plan. It needs a
     * loaded course, because textbookId, isExpired and courseStatus come from the last successful
     * response.
     */
    private void openPlanSelect() {
        // Without a course there is nothing to list, so only a toast is shown.
        if ("0".equals(studyCourseId)) {
            ToastUtils.showShortToast(context, "请先选择学习课程!");
            return;
        }

        // The popup gets the refund and expiry flags so it can apply the same restrictions.
        final LessonWriteSelectPopup popup = new LessonWriteSelectPopup(activity, studyCourseId, textbookId, isExpired, courseStatus);
        // The listener is set after toggle; nothing can be selected before the user interacts, so
        // the order does not lose a selection.
        popup.toggle(rootView);
        popup.setOnSelectedListener(new LessonWriteSelectPopup.OnSelectedListener() {
            @Override
            public void onSelected(Map<String, Object> dateMap) {
                // The popup is dismissed before reloading so the refreshed page is visible while
                // the request runs.
                popup.dismiss();

                // Kept as the last selection; resetSelection clears it when the course changes.
                selectedPlanData = dateMap;

                // The popup's planId arrives as a Double; 7.0 becomes "7" and is what the next
                // request sends.
                planId = (int) ((Double) dateMap.get("planId")).doubleValue() + "";
                unitNameText.setText(dateMap.get("bookmark") + "");

                planId = (int) ((Double) dateMap.get("planId")).doubleValue() + "";
                // The reload sends the chosen planId, so the page redraws for that unit's plan.
                loadStudyData();
            }

        });
    }

    /**
     * Lazy-load entry point from the base class; it uses the same path as retry and event reloads.
     */
    @Override
    protected void loadData() {
        loadStudyData();
    }

    /**
     * Inflates the layout, wires the selectors and retry, binds the stage views, and grays
     * everything before any data arrives.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root attributes are not applied against the
        // container.
        rootView = inflater.inflate(R.layout.study_write_plan_v4, null);
        // initViews only uses its own lookups, so it can run before bindViews; resetButtons
        // cannot, because it uses the views that bindViews fills.
        initViews();
        bindViews();

        // Grays and disables every button so nothing is clickable until a load succeeds.
        resetButtons();
        return rootView;
    }

    /**
     * Returning true turns on the base class's loading behavior for this fragment.
     */
    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    /**
     * Receives EventBus events on the main thread, so it can update views directly. Three codes
     * are handled: 59 switches course and reloads, 60 just reloads, and 61 sets both course and
     * plan from the event before reloading; all other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        // The payload is a map whose studyCourseId arrives as a Double.
        if (event.getCode() == 59) {
            Map<String, Object> data = (Map<String, Object>) event.getData();

            // Compared as a string against the current id, so 12.0 from the event matches the
            // stored "12".
            String selectedStudyCourseId = (int) ((Double) data.get("studyCourseId")).doubleValue() + "";
            // 当前课程不是之前课程，修改课程
            if (!selectedStudyCourseId.equals(studyCourseId)) {
                // Only a real course change clears the unit, plan and flags; picking the same
                // course keeps the unit label.
                resetSelection();
            }
            // The new id is set in all cases, and the session is updated with its integer form so
            // a later initViews starts from it.
            studyCourseId = selectedStudyCourseId;
            // planId is reset even for the same course, so this reload asks the server without a
            // specific plan.
            planId = "0";
            // The course label is set from the event's bookName right away, and the response's
            // courseName replaces it after a successful load.
            bookMarkText.setText(data.get("bookName") + "");

            // 学习课程ID，更新本地对象属性
            UserSession.getInstance().setStudyWriteCourseId(Integer.parseInt(studyCourseId));

            // Reloads with the new course id and planId "0".
            loadStudyData();
        }
        else if (event.getCode() == 60) {
            // Reloads with the current ids unchanged, for example to pick up progress made on a
            // stage page.
            loadStudyData();
        } else if (event.getCode() == 61) {
            // Sets both ids directly from the event without calling resetSelection, so the unit
            // label keeps its old text until the response provides lessonName.
            Map<String, Object> data = (Map<String, Object>) event.getData();
            studyCourseId = (int) ((Double) data.get("studyCourseId")).doubleValue() + "";
            // Both values come in as Doubles and are truncated to int strings, the same as every
            // other id in this fragment.
            planId = (int) ((Double) data.get("planId")).doubleValue() + "";
            // Requests exactly the given course and plan, and the server's response decides what
            // the page shows.
            loadStudyData();
        }
    }
}
