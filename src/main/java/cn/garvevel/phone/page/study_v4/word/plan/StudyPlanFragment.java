/*
 * Shows one lesson's word-study plan as a set of task tiles: pre-test, speed memory, listening,
 * writing, re-test, prepare, offline and review. Each tile is coloured, labelled and made
 * clickable from the plan's studyStatus, beforeExamId, afterExamId and studySyncMode values.
 * loadStudyPlan posts the course and plan ids, keeps the returned map in studyData and the course
 * flags in fields, then calls loadTaskList. If that returns a non-empty task list, a bound
 * download service runs first and its finish callback draws the page with bindStudyData; otherwise
 * bindStudyData runs at once. bindStudyData always calls resetAllStates before the per-tile
 * binders, so the binders only switch views on from a gray, locked, listener-free baseline. Tile
 * taps check the refund and expiry flags and go through startStudyTask, while the course and
 * lesson pickers and event-bus messages change courseId and planId and trigger a reload.
 */
package cn.garvevel.phone.page.study_v4.word.plan;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lzy.okgo.cache.CacheMode;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.report_v4.word.study.ReportWordStudyAfterActivity;
import cn.garvevel.phone.page.study_v4.common.course.CourseSelectActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamResultActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamSiweiResultActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyWordExamActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyWordExamSiweiActivity;
import cn.garvevel.phone.page.study_v4.common.LessonSelectPopup;
import cn.garvevel.phone.page.study_v4.word.StudyWordActivity;
import cn.garvevel.phone.page.study_v4.word.plan.card.StudyWordMemory;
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

import session.UserSession;

/**
 * The host activity must be a StudyWordActivity: createContentView casts it, and the binders and
 * startStudyTask read its studyMode field to pick labels, glyphs and target screens.
 */
public class StudyPlanFragment extends LazyLoadFragment {
    /**
     * Moves between LOADING, SUCCESS, EMPTY and ERROR while loadStudyPlan runs, and its retry
     * listener calls loadStudyPlan again.
     */
    private LoadDataLayout loadDataLayout;
    /**
     * The host activity, cast once in createContentView; the plan map is shared with it through
     * setupStudyPlanMode, and its studyMode is read on every bind and launch.
     */
    private StudyWordActivity studyActivity;
    private TextView bookmarkText,lessonText;
    /**
     * The layouts that open the course picker, the lesson picker and the quick-spell video; the
     * last one is shown only when the server returns a non-blank lessonVideo.
     */
    private LinearLayout selectBookmarkLayout,selectLessonLayout,
            quickSpellLayout;
    /**
     * The background layouts of the eight tiles; resetAllStates gives each a gray background and
     * removes its click listener, and the binders recolour them and attach listeners.
     */
    private RelativeLayout examBeforeLayout,memoryLayout,listenLayout,writeLayout,
            examAfterLayout,prepareLayout,offlineLayout,reviewLayout;
    /**
     * Entry to the pre-test result, shown by bindBeforeExamState only once a pre-test exists.
     */
    private TextView examBeforeScoreMsg;
    /**
     * Icon-font views: the *Icon fields show the lock, in-progress or done glyph of a tile, and
     * the two action icons carry the listen and write glyphs, which depend on studyMode.
     */
    private AliFontIconView memoryIcon,listenIcon,listenActionIcon,writeIcon,writeActionIcon,examBeforeIcon,examAfterIcon,
            prepareIcon,offlineIcon,reviewIcon;
    /**
     * Count, score, duration and title labels; bindCounts fills them from the plan map, and
     * resetAllStates puts back the placeholder texts.
     */
    private TextView memoryNum,graspSum,wordSumGraspSum,memoryStudyNum,memoryScore,memoryDuration,
            listenSum,listenStudyNum,listenScore,listenDuration,writeSum,writeStudyNum,writeScore,writeDuration,
            prepareSum,offlineSum,listenStateText,writeStateText,listenTitle,writeTitle,examBeforeScore,examAfterTitle,
            examAfterNum,examAfterScore,examAfterScoreMsg;
    /**
     * Ids are kept as decimal strings; "0" for courseId means no course is chosen and makes
     * loadStudyPlan skip the request, and "0" for planId asks the server for its default plan.
     */
    private String courseId, textbookId, unitId, lessonId;
    //计划ID
    private String planId;
    /**
     * Task kinds passed to startStudyTask, which uses them to choose the count endpoint and the
     * screen to open; five of them (both exams, prepare, offline, review) share one count
     * endpoint.
     */
    public static final int TYPE_EXAM_BEFORE = 0, TYPE_EXAM_AFTER = 1, TYPE_MEMORY = 2, TYPE_LISTEN = 3, TYPE_WRITE = 4, TYPE_PREPARE = 5, TYPE_OFFLINE = 6, TYPE_REVIEW=7;
    //当前课程的过期状态
    public int isExpired, courseStatus, tryType, tryUnitId;
    //计划信息
    private Map<String, Object> planInfo;
    /**
     * The last successful studyWord/index data map, kept so the page can be drawn after the
     * download finishes and so refreshPlanFromCache can reuse it without a request.
     */
    private Map<String,Object> studyData;
    /**
     * One connection instance is built in the constructor so that the same object is passed to
     * bindService and later to unbindService.
     */
    private ServiceConnection downloadConnection;
    //下载服务是否已绑定
    private boolean serviceBound = false;
    /**
     * Root of the inflated layout; every findViewById in this class goes through it, so it must be
     * set before initListeners and bindViews run.
     */
    private View rootView;

    /**
     * Sets the defaults used before any server data arrives: no plan, not expired, course status 0
     * and no trial, which lets the click guards pass until loadStudyPlan overwrites them.
     */
    public StudyPlanFragment() {
        planId = "0";
        isExpired = 0;//是否过期
        courseStatus = 0;
        tryType = 0;
        tryUnitId = 0;
        serviceBound=false;
        // When the download service connects, it is started with a callback that shows a progress
        // dialog, updates it per file and, on finish, unbinds and draws the page.
        downloadConnection=new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                ((MkfileDownLoad.DownloadBinder) iBinder).getService().start(new MkfileDownLoad.DownloadCallback() {
                    // Created in onStart and reused by onProgress and onFinish, so the service is
                    // expected to call onStart first.
                    StudyMkFileDownDialog dialog=null;
                    @Override
                    public void onStart() {
                        // Built with this fragment's context and the shared Dialog style.
                        dialog=new StudyMkFileDownDialog(context,R.style.Dialog);
                        dialog.showDialog();
                        // The dialog is a square two-thirds of the screen width, with the integer
                        // division done first: a 1080-pixel screen gives 1080/3 = 360, times 2 =
                        // 720, and a 1000-pixel screen gives 333 × 2 = 666.
                        int scale=StatusBarUtil.getScreenWidth(activity)/3*2;
                        dialog.setSize(scale,scale);
                    }
                    @Override
                    public void onProgress(int process,String filePath) {
                        // Logs the percentage and the file currently being written, then mirrors
                        // both into the dialog.
                        Log.d("下载日志",process+"%   "+filePath);
                        dialog.setProgress(process);
                        dialog.setFileName(filePath);
                    }
                    @Override
                    public void onFinish(int code, List<Map<String, Object>> list,Map<String,Object> dateMap) {
                        // Closes the progress dialog before unbinding, so it does not outlive the
                        // download.
                        dialog.dismiss();

                        //下载完成，解除服务
                        if(serviceBound) {
                            // Unbinds only while the flag set from bindService's return value is
                            // true, then clears the flag so a repeated finish does not unbind a
                            // second time.
                            activity.unbindService(downloadConnection);
                            serviceBound=false;
                        }
                        Logger.d("下载完成，解除服务");
                        // Draws the tiles from the response stored by loadStudyPlan; in the
                        // download case this is the only place the page gets drawn.
                        bindStudyData(studyData);
                    }
                });
            }
            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };
    }

    /**
     * Lets the creator preset the course and plan, with null turned into "0"; a "0" course is
     * later replaced by the course saved in UserSession when initListeners runs. Returns this so
     * the call can be chained after construction.
     */
    public StudyPlanFragment setCourseAndPlan(String studyCourseId, String planId) {
        this.courseId = studyCourseId != null ? studyCourseId : "0";
        this.planId = planId != null ? planId : "0";
        return this;
    }

    /**
     * Forgets the chosen unit, lesson and plan when a different course is picked, restores the
     * "please choose a unit" prompt and clears the expiry flag. It writes to views, so it needs
     * bindViews to have run.
     */
    private void clearSelection() {
        this.planInfo = null;

        this.unitId = "";
        this.lessonId = "";
        this.lessonText.setText("请选择单元...");

        // Dropping the plan id makes the next loadStudyPlan ask for the server's default plan of
        // the new course.
        this.planId = "0";
        this.isExpired = 0;

        resetAllStates();
    }

    /**
     * Returns every tile to its base state: gray background, icon hidden with the lock glyph and
     * white colour, counts hidden, light-grey score and duration text, no click listener and
     * placeholder texts. bindStudyData calls this before binding, and the load paths call it
     * whenever the course or plan is missing, so a tile that no binder unlocks stays locked.
     */
    private void resetAllStates() {
        this.examBeforeLayout.setBackgroundResource(R.mipmap.btn_gray_bg);
        this.examBeforeIcon.setVisibility(View.VISIBLE);
        this.examBeforeIcon.setText(R.string.circular_lock);
        this.examBeforeIcon.setVisibility(View.GONE);
        this.examBeforeIcon.setTextColor(ContextCompat.getColor(this.context, R.color.white));
        this.examBeforeScore.setVisibility(View.GONE);
        this.examBeforeScoreMsg.setVisibility(View.GONE);
        this.examBeforeLayout.setOnClickListener(null);

        this.examAfterLayout.setBackgroundResource(R.mipmap.btn_gray_bg);
        this.examAfterNum.setVisibility(View.GONE);
        this.examAfterIcon.setTextColor(ContextCompat.getColor(this.context, R.color.white));
        this.examAfterIcon.setText(R.string.circular_lock);
        this.examAfterIcon.setVisibility(View.GONE);
        this.examAfterScore.setVisibility(View.GONE);
        this.examAfterScoreMsg.setVisibility(View.GONE);
        this.examAfterLayout.setOnClickListener(null);
        this.examAfterTitle.setOnClickListener(null);
        this.examAfterScore.setOnClickListener(null);

        this.memoryLayout.setBackgroundResource(R.mipmap.btn_gray_bg);
        this.memoryIcon.setTextColor(ContextCompat.getColor(this.context, R.color.white));
        this.memoryIcon.setText(R.string.circular_lock);
        this.memoryIcon.setVisibility(View.GONE);
        this.memoryScore.setTextColor(ContextCompat.getColor(this.context, R.color.text_light));
        this.memoryDuration.setTextColor(ContextCompat.getColor(this.context, R.color.text_light));

        this.memoryNum.setVisibility(View.GONE);
        this.graspSum.setVisibility(View.GONE);
        this.wordSumGraspSum.setVisibility(View.GONE);
        this.memoryStudyNum.setVisibility(View.GONE);
        this.memoryScore.setVisibility(View.GONE);
        this.memoryDuration.setVisibility(View.GONE);
        this.memoryLayout.setOnClickListener(null);

        this.listenLayout.setBackgroundResource(R.mipmap.btn_gray_bg);
        this.listenIcon.setTextColor(ContextCompat.getColor(this.context, R.color.white));
        this.listenIcon.setText(R.string.circular_lock);
        this.listenIcon.setVisibility(View.GONE);

        this.listenStateText.setVisibility(View.GONE);
        // When studyMode is 3, the listen tile uses the listenCh glyph; in any other mode it uses
        // the plain listen glyph.
        this.listenActionIcon.setText(this.studyActivity.studyMode == 3 ? R.string.listenCh : R.string.listen);
        this.listenScore.setTextColor(ContextCompat.getColor(this.context, R.color.text_light));
        this.listenDuration.setTextColor(ContextCompat.getColor(this.context, R.color.text_light));
        this.listenSum.setVisibility(View.GONE);
        this.listenScore.setVisibility(View.GONE);
        this.listenDuration.setVisibility(View.GONE);
        this.listenLayout.setOnClickListener(null);

        this.writeLayout.setBackgroundResource(R.mipmap.btn_gray_bg);
        this.writeIcon.setTextColor(ContextCompat.getColor(this.context, R.color.white));
        this.writeIcon.setText(R.string.circular_lock);
        this.writeIcon.setVisibility(View.GONE);

        this.writeStateText.setVisibility(View.GONE);
        // In the same way, studyMode 3 switches the write tile to the transEn glyph instead of
        // edit.
        this.writeActionIcon.setText(this.studyActivity.studyMode == 3 ? R.string.transEn : R.string.edit);
        this.writeScore.setTextColor(ContextCompat.getColor(this.context, R.color.text_light));
        this.writeDuration.setTextColor(ContextCompat.getColor(this.context, R.color.text_light));
        this.writeSum.setVisibility(View.GONE);
        this.writeScore.setVisibility(View.GONE);
        this.writeDuration.setVisibility(View.GONE);
        this.writeLayout.setOnClickListener(null);

        this.prepareLayout.setBackgroundResource(R.mipmap.btn_gray_bg);
        this.prepareIcon.setTextColor(ContextCompat.getColor(this.context, R.color.white));
        this.prepareIcon.setText(R.string.circular_lock);
        this.prepareIcon.setVisibility(View.GONE);
        this.prepareSum.setVisibility(View.GONE);
        this.prepareLayout.setOnClickListener(null);

        this.offlineLayout.setBackgroundResource(R.mipmap.btn_gray_bg);
        this.offlineIcon.setTextColor(ContextCompat.getColor(this.context, R.color.white));
        this.offlineIcon.setText(R.string.circular_lock);
        this.offlineIcon.setVisibility(View.GONE);
        this.offlineSum.setVisibility(View.GONE);
        this.offlineLayout.setOnClickListener(null);

        this.reviewLayout.setBackgroundResource(R.mipmap.btn_gray_bg);
        this.reviewIcon.setTextColor(ContextCompat.getColor(this.context, R.color.white));
        this.reviewIcon.setText(R.string.circular_lock);
        this.reviewIcon.setVisibility(View.GONE);
        this.reviewLayout.setOnClickListener(null);
        //重置文案内容
        this.examBeforeScore.setText("");
        // Placeholder texts: empty brackets for counts, prefixes with no number for the memory
        // stats and empty strings for scores. bindCounts later appends the real numbers to the
        // same prefixes.
        this.examAfterNum.setText("( )");
        this.examAfterScore.setText("");
        this.memoryNum.setText("()");
        this.graspSum.setText("前测正确：");
        this.wordSumGraspSum.setText("前测错误：");
        this.memoryStudyNum.setText("速记数量：");
        this.memoryScore.setText("");
        this.memoryDuration.setText("");
        // With studyMode 3 the listen tile is titled "listen and choose the meaning" and the write
        // tile "see the word and choose the meaning"; in any other mode they read as smart
        // dictation and smart writing.
        this.listenTitle.setText(this.studyActivity.studyMode == 3 ? "听音选义" : "智能听写");
        this.listenSum.setText("( )");
        this.listenStudyNum.setText(this.studyActivity.studyMode == 3 ? "学习数量：" : "听写数量：");
        this.listenScore.setText("");
        this.listenDuration.setText("");
        this.writeTitle.setText(this.studyActivity.studyMode == 3 ? "看词选义" : "智能默写");
        this.writeSum.setText("( )");
        this.writeStudyNum.setText(this.studyActivity.studyMode == 3 ? "学习数量：" : "默写数量：");
        this.writeScore.setText("");
        this.writeDuration.setText("");
        this.prepareSum.setText("( )");
        this.offlineSum.setText("( )");
    }

    /**
     * Looks up every tile view from rootView. It runs after initListeners in createContentView,
     * and it must finish before any binder or resetAllStates touches these fields.
     */
    private void bindViews() {
        this.quickSpellLayout = this.rootView.findViewById(R.id.toQuickSpellVideo);

        this.examBeforeLayout = this.rootView.findViewById(R.id.examBeforeBg);
        this.examBeforeIcon = this.rootView.findViewById(R.id.examBeforeIcoState);
        this.examBeforeScore = this.rootView.findViewById(R.id.examBeforeScore);
        this.examBeforeScoreMsg = this.rootView.findViewById(R.id.examBeforeScoreMsg);

        this.examAfterLayout = this.rootView.findViewById(R.id.examAfterBg);
        this.examAfterIcon = this.rootView.findViewById(R.id.examAfterIcoState);
        this.examAfterTitle = this.rootView.findViewById(R.id.examAfterTitle);
        this.examAfterNum = this.rootView.findViewById(R.id.examAfterNum);
        this.examAfterScore = this.rootView.findViewById(R.id.examAfterScore);
        this.examAfterScoreMsg = this.rootView.findViewById(R.id.examAfterScoreMsg);

        this.memoryLayout = this.rootView.findViewById(R.id.memoryBg);
        this.memoryIcon = this.rootView.findViewById(R.id.memoryIcoState);
        this.memoryNum = this.rootView.findViewById(R.id.memoryNum);
        this.graspSum = this.rootView.findViewById(R.id.graspSum);
        this.wordSumGraspSum = this.rootView.findViewById(R.id.wordSumGraspSum);
        this.memoryStudyNum = this.rootView.findViewById(R.id.memoryStudyNum);
        this.memoryScore = this.rootView.findViewById(R.id.memoryScore);
        this.memoryDuration = this.rootView.findViewById(R.id.memoryDuration);

        this.listenLayout = this.rootView.findViewById(R.id.listenBg);
        this.listenIcon = this.rootView.findViewById(R.id.listenIcoState);
        this.listenStateText = this.rootView.findViewById(R.id.listenTxtState);
        this.listenActionIcon = this.rootView.findViewById(R.id.listenIco);
        this.listenTitle = this.rootView.findViewById(R.id.listenTitle);
        this.listenStudyNum = this.rootView.findViewById(R.id.listenStudyNum);
        this.listenSum = this.rootView.findViewById(R.id.listenSum);
        this.listenScore = this.rootView.findViewById(R.id.listenScore);
        this.listenDuration = this.rootView.findViewById(R.id.listenDuration);

        this.writeLayout = this.rootView.findViewById(R.id.writeBg);
        this.writeIcon = this.rootView.findViewById(R.id.writeIcoState);
        this.writeStateText = this.rootView.findViewById(R.id.writeTxtState);
        this.writeActionIcon = this.rootView.findViewById(R.id.writeIco);
        this.writeTitle = this.rootView.findViewById(R.id.writeTitle);
        this.writeStudyNum = this.rootView.findViewById(R.id.writeStudyNum);
        this.writeSum = this.rootView.findViewById(R.id.writeSum);
        this.writeScore = this.rootView.findViewById(R.id.writeScore);
        this.writeDuration = this.rootView.findViewById(R.id.writeDuration);

        this.prepareLayout = this.rootView.findViewById(R.id.prepareBg);
        this.prepareIcon = this.rootView.findViewById(R.id.prepareIcoState);
        this.prepareSum = this.rootView.findViewById(R.id.prepareSum);

        this.offlineLayout = this.rootView.findViewById(R.id.offlineBg);
        this.offlineIcon = this.rootView.findViewById(R.id.offlineIcoState);
        this.offlineSum = this.rootView.findViewById(R.id.offlineSum);

        this.reviewLayout = this.rootView.findViewById(R.id.reviewBg);
        this.reviewIcon = this.rootView.findViewById(R.id.reviewIcoState);
    }

    /**
     * Wires the loading layout, the course picker and the lesson picker. It also fills in a "0"
     * course from UserSession, so a fragment built without setCourseAndPlan still loads the last
     * selected course.
     */
    private void initListeners() {
        this.courseId = "0".equals(this.courseId) ? UserSession.getInstance().getStudyCourseId() : this.courseId;
        this.loadDataLayout = this.rootView.findViewById(R.id.mLoadDataLayout);
        // A retry from the error or empty state repeats the whole load with the current courseId
        // and planId.
        this.loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                StudyPlanFragment.this.loadStudyPlan();
            }
        });

        this.bookmarkText = this.rootView.findViewById(R.id.selectBookMark);
        this.selectBookmarkLayout = this.rootView.findViewById(R.id.toSelectBookMark);
        // Opens the course picker with study_type 1 and the current course id.
        this.selectBookmarkLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(StudyPlanFragment.this.context, CourseSelectActivity.class);
                intent.putExtra("study_type", 1);
                intent.putExtra("id", StudyPlanFragment.this.courseId);
                StudyPlanFragment.this.context.startActivity(intent);
            }
        });

        this.lessonText = this.rootView.findViewById(R.id.selectLesson);
        this.selectLessonLayout = this.rootView.findViewById(R.id.toSelectLesson);
        this.selectLessonLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The lesson picker needs both a course and a textbook; textbookId is set only by
                // a successful loadStudyPlan or by event 30, so before either of those the user
                // gets a "please choose a course first" toast.
                if ("0".equals(StudyPlanFragment.this.courseId) || TextUtils2.isBlank(StudyPlanFragment.this.textbookId)) {
                    ToastUtils.showShortToast(StudyPlanFragment.this.context, "请先选择学习课程!");
                    return;
                }
                // The popup gets the current selection and the course flags (expired, status,
                // trial type and trial unit), so it can mark the current lesson and apply the same
                // course restrictions.
                final LessonSelectPopup popup = new LessonSelectPopup(StudyPlanFragment.this.activity, 1, StudyPlanFragment.this.courseId, StudyPlanFragment.this.textbookId, StudyPlanFragment.this.unitId, StudyPlanFragment.this.lessonId, StudyPlanFragment.this.isExpired, StudyPlanFragment.this.courseStatus, StudyPlanFragment.this.tryType, StudyPlanFragment.this.tryUnitId);
                popup.toggle(StudyPlanFragment.this.rootView);
                popup.setOnSelectedListener(new LessonSelectPopup.OnSelectedListener() {
                    @Override
                    public void onSelected(Map<String, Object> dateMap) {
                        // The selected map becomes planInfo. Its numeric ids are cast to Double
                        // and truncated to int strings, so 17.0 becomes "17"; a missing or
                        // non-Double value throws at the cast. Then the plan is reloaded for the
                        // new lesson.
                        popup.dismiss();
                        StudyPlanFragment.this.planInfo = dateMap;
                        StudyPlanFragment.this.unitId = "" + ((int) ((Double) dateMap.get("unitId")).doubleValue());
                        StudyPlanFragment.this.lessonId = "" + ((int) ((Double) dateMap.get("lessonId")).doubleValue());
                        StudyPlanFragment.this.lessonText.setText(dateMap.get("unitName") + ">" + dateMap.get("lessonTitleSub"));
                        StudyPlanFragment.this.planId = "" + ((int) ((Double) dateMap.get("planId")).doubleValue());
                        StudyPlanFragment.this.loadStudyPlan();
                    }
                });
            }
        });
    }

    /**
     * Click handler used by bindListenSection. The refund check comes before the expiry check, so
     * a course that is both refunded and expired shows the refund message. Only when both checks
     * pass does it request the listen task.
     */
    private void onListenClick(final Map studyPlan, View v) {
        if (this.courseStatus < 0) {
            new AlertDialog.Builder(this.context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
        } else if (this.isExpired == 1) {
            new AlertDialog.Builder(this.context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
        } else {
            startStudyTask(StudyPlanFragment.TYPE_LISTEN, studyPlan);
        }
    }

    /**
     * Memory-tile handler used once memory is past (studyStatus above 2 with a pre-test); it only
     * shows a "no learning task now, try another task" notice.
     */
    private void showNoMemoryTaskDialog(View v) {
        new AlertDialog.Builder(this.context).setTitle("提示：").setMessage("当前无学习任务，请进行其他任务学习！").setPositiveButton("确定", null).show();
    }

    /**
     * Same refund-then-expiry guard as onListenClick, for the write tile in sync mode 2.
     */
    private void onWriteClick(final Map studyPlan, View v) {
        if (this.courseStatus < 0) {
            new AlertDialog.Builder(this.context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
        } else if (this.isExpired == 1) {
            new AlertDialog.Builder(this.context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
        } else {
            startStudyTask(StudyPlanFragment.TYPE_WRITE, studyPlan);
        }
    }

    /**
     * Decides the re-test tile from beforeExamId, studyStatus, progressNew and afterExamId. With
     * no pre-test, only studyStatus above 5 lights it, and no listener is added. With a pre-test
     * and studyStatus exactly 5 it is green and starts the re-test. With a pre-test and any other
     * status, progressNew 100 makes it green with a check, status below 5 keeps it gray, and
     * afterExamId above 0 makes taps open the re-test report.
     */
    private void bindAfterExamState(Map<String, Object> studyPlan) {
        // Numeric fields arrive as Double, so each read is cast and truncated; 3.0 gives 3, and a
        // missing key throws NullPointerException on unboxing.
        int beforeExamId = (int) ((Double) studyPlan.get("beforeExamId")).doubleValue();
        if (beforeExamId <= 0) {
            // Without a pre-test the tile appears only past status 5, and the glyph set just below
            // is then hidden again, so only the counts and score show.
            if (((int) ((Double) studyPlan.get("studyStatus")).doubleValue()) > 5) {
                this.examAfterLayout.setBackgroundResource(R.mipmap.btn_green_bg);
                this.examAfterNum.setVisibility(View.VISIBLE);
                this.examAfterScore.setVisibility(View.VISIBLE);
                this.examAfterScoreMsg.setVisibility(View.VISIBLE);
                this.examAfterIcon.setVisibility(View.VISIBLE);
                this.examAfterIcon.setTextColor(ContextCompat.getColor(this.context, R.color.yellow_light));
                this.examAfterIcon.setText(R.string.circular_going);
                this.examAfterIcon.setVisibility(View.GONE);
                // The server's "未测" (not tested) text hides the report hint; concatenating with ""
                // turns a missing value into the text null, which does not match, so the hint
                // stays visible then.
                if ("未测".equals("" + studyPlan.get("afterScoreStr"))) {
                    this.examAfterScoreMsg.setVisibility(View.GONE);
                } else {
                    this.examAfterScoreMsg.setVisibility(View.VISIBLE);//已经测试
                }
            }
        } else if (((int) ((Double) studyPlan.get("studyStatus")).doubleValue()) == 5) {
            // Status 5 with a pre-test is the point where the re-test is open: the tile turns
            // green with the yellow in-progress glyph, and the title and background both start the
            // exam.
            this.examAfterLayout.setBackgroundResource(R.mipmap.btn_green_bg);
            this.examAfterNum.setVisibility(View.VISIBLE);
            this.examAfterScore.setVisibility(View.VISIBLE);
            this.examAfterIcon.setVisibility(View.VISIBLE);
            this.examAfterIcon.setTextColor(ContextCompat.getColor(this.context, R.color.yellow_light));
            this.examAfterIcon.setText(R.string.circular_going);
            // Until a re-test score exists, neither the score nor the hint gets a listener, so
            // they stay inert from the reset.
            if ("未测".equals("" + studyPlan.get("afterScoreStr"))) {
                this.examAfterScoreMsg.setVisibility(View.GONE);

            } else {
                this.examAfterScoreMsg.setVisibility(View.VISIBLE);

                // Once scored, the score text and the hint both open the re-test report, behind
                // the same refund and expiry guard.
                this.examAfterScore.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (StudyPlanFragment.this.courseStatus < 0) {
                            new AlertDialog.Builder(StudyPlanFragment.this.context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                        } else if (StudyPlanFragment.this.isExpired == 1) {
                            new AlertDialog.Builder(StudyPlanFragment.this.context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                        } else {
                            Intent intent = new Intent(StudyPlanFragment.this.context, ReportWordStudyAfterActivity.class);
                            Map<String, Object> reportMap = new HashMap<>();
                            // The report receives the plan id as a Double parsed from planId, so
                            // "42" is sent as 42.0; a planId that is not numeric would throw
                            // NumberFormatException here.
                            reportMap.put("id", Double.valueOf(Double.parseDouble(StudyPlanFragment.this.planId)));
                            intent.putExtra("reportMap", (Serializable) reportMap);
                            intent.putExtra("studyMode", StudyPlanFragment.this.studyActivity.studyMode);
                            StudyPlanFragment.this.context.startActivity(intent);
                        }
                    }
                });
                this.examAfterScoreMsg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (StudyPlanFragment.this.courseStatus < 0) {
                            new AlertDialog.Builder(StudyPlanFragment.this.context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                        } else if (StudyPlanFragment.this.isExpired == 1) {
                            new AlertDialog.Builder(StudyPlanFragment.this.context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                        } else {
                            Intent intent = new Intent(StudyPlanFragment.this.context, ReportWordStudyAfterActivity.class);
                            Map<String, Object> reportMap = new HashMap<>();
                            reportMap.put("id", Double.valueOf(Double.parseDouble(StudyPlanFragment.this.planId)));
                            intent.putExtra("reportMap", (Serializable) reportMap);
                            intent.putExtra("studyMode", StudyPlanFragment.this.studyActivity.studyMode);
                            StudyPlanFragment.this.context.startActivity(intent);
                        }
                    }
                });
            }
            // The background and the title both start the re-test through startStudyTask, which
            // first checks on the server that questions remain.
            this.examAfterLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StudyPlanFragment.this.courseStatus < 0) {
                        new AlertDialog.Builder(StudyPlanFragment.this.context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                    } else if (StudyPlanFragment.this.isExpired == 1) {
                        new AlertDialog.Builder(StudyPlanFragment.this.context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                    } else {
                        StudyPlanFragment.this.startStudyTask(StudyPlanFragment.TYPE_EXAM_AFTER, studyPlan);
                    }
                }
            });
            this.examAfterTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StudyPlanFragment.this.courseStatus < 0) {
                        new AlertDialog.Builder(StudyPlanFragment.this.context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                    } else if (StudyPlanFragment.this.isExpired == 1) {
                        new AlertDialog.Builder(StudyPlanFragment.this.context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                    } else {
                        StudyPlanFragment.this.startStudyTask(StudyPlanFragment.TYPE_EXAM_AFTER, studyPlan);
                    }
                }
            });
        } else {
            // progressNew of 100 marks the tile green with the right_bg glyph shown, even when the
            // status is not 5.
            if (((int) ((Double) studyPlan.get("progressNew")).doubleValue()) == 100) {
                this.examAfterLayout.setBackgroundResource(R.mipmap.btn_green_bg);
                this.examAfterNum.setVisibility(View.VISIBLE);
                this.examAfterScore.setVisibility(View.VISIBLE);
                this.examAfterScoreMsg.setVisibility(View.VISIBLE);
                this.examAfterIcon.setVisibility(View.VISIBLE);
                this.examAfterIcon.setTextColor(ContextCompat.getColor(this.context, R.color.white));
                this.examAfterIcon.setText(R.string.right_bg);
            } else if (((int) ((Double) studyPlan.get("studyStatus")).doubleValue()) < 5) {
                this.examAfterLayout.setBackgroundResource(R.mipmap.btn_gray_bg);
                this.examAfterIcon.setTextColor(ContextCompat.getColor(this.context, R.color.white));
                this.examAfterIcon.setText(R.string.right_bg);
                // afterExamId above 0 is used throughout this branch as the sign that a re-test
                // exists.
                if (((int) ((Double) studyPlan.get("afterExamId")).doubleValue()) > 0) {
                    this.examAfterNum.setVisibility(View.VISIBLE);
                    this.examAfterScore.setVisibility(View.VISIBLE);
                    this.examAfterScoreMsg.setVisibility(View.VISIBLE);
                }
            }
            // With a re-test on record, the background and title open its report instead of
            // starting a new exam; this applies whether the tile ended up green or gray.
            if (((int) ((Double) studyPlan.get("afterExamId")).doubleValue()) > 0) {
                //复测文字部分
                this.examAfterLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (StudyPlanFragment.this.courseStatus < 0) {
                            new AlertDialog.Builder(StudyPlanFragment.this.context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                        } else if (StudyPlanFragment.this.isExpired == 1) {
                            new AlertDialog.Builder(StudyPlanFragment.this.context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                        } else {
                            Intent intent = new Intent(StudyPlanFragment.this.context, ReportWordStudyAfterActivity.class);
                            Map<String, Object> reportMap = new HashMap<>();
                            reportMap.put("id", Double.valueOf(Double.parseDouble(StudyPlanFragment.this.planId)));
                            intent.putExtra("reportMap", (Serializable) reportMap);
                            intent.putExtra("studyMode", StudyPlanFragment.this.studyActivity.studyMode);
                            StudyPlanFragment.this.context.startActivity(intent);
                        }
                    }
                });
                this.examAfterTitle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (StudyPlanFragment.this.courseStatus < 0) {
                            new AlertDialog.Builder(StudyPlanFragment.this.context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                        } else if (StudyPlanFragment.this.isExpired == 1) {
                            new AlertDialog.Builder(StudyPlanFragment.this.context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                        } else {
                            Intent intent = new Intent(StudyPlanFragment.this.context, ReportWordStudyAfterActivity.class);
                            Map<String, Object> reportMap = new HashMap<>();
                            reportMap.put("id", Double.valueOf(Double.parseDouble(StudyPlanFragment.this.planId)));
                            intent.putExtra("reportMap", (Serializable) reportMap);
                            intent.putExtra("studyMode", StudyPlanFragment.this.studyActivity.studyMode);
                            StudyPlanFragment.this.context.startActivity(intent);
                        }
                    }
                });
            }

        }
    }

    /**
     * Always paints the pre-test tile green with the check glyph in white, then picks one of three
     * cases. beforeExamId above 0 means the pre-test exists, so its score and result entry are
     * shown and a tap opens the result. Status 0 with no pre-test switches to the yellow
     * in-progress glyph and a tap starts the exam. Any other status keeps the in-progress glyph
     * hidden and adds no listener.
     */
    private void bindBeforeExamState(Map<String, Object> studyPlan) {
        int beforeExamId = (int) ((Double) studyPlan.get("beforeExamId")).doubleValue();
        this.examBeforeLayout.setBackgroundResource(R.mipmap.btn_green_bg);
        this.examBeforeIcon.setText(R.string.circular_right);
        this.examBeforeIcon.setTextColor(ContextCompat.getColor(this.context, R.color.white));
        // Note that the icon visibility is not set in this case, so the check glyph stays hidden
        // as left by resetAllStates.
        if (beforeExamId > 0) {
            this.examBeforeScore.setVisibility(View.VISIBLE);
            this.examBeforeScoreMsg.setVisibility(View.VISIBLE);//显示前测结果入口
            // The result screen depends on the mode: studyMode 2 or 3 opens the Siwei result with
            // study_type 1, and any other mode opens the plain result with study_type 0; both get
            // pager_type 0.
            this.examBeforeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (StudyPlanFragment.this.courseStatus < 0) {
                        new AlertDialog.Builder(StudyPlanFragment.this.context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                    } else if (StudyPlanFragment.this.isExpired == 1) {
                        new AlertDialog.Builder(StudyPlanFragment.this.context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                    } else if (StudyPlanFragment.this.studyActivity.studyMode == 3 || StudyPlanFragment.this.studyActivity.studyMode == 2) {
                        Intent intent = new Intent(StudyPlanFragment.this.context, StudyExamSiweiResultActivity.class);
                        // Writes examId into the shared planInfo map itself, so later launches
                        // that pass planInfo also carry it. planInfo must already be set by a load
                        // or by the lesson picker, or put fails with NullPointerException.
                        StudyPlanFragment.this.planInfo.put("examId", studyPlan.get("beforeExamId"));
                        intent.putExtra("dataMap", (Serializable) StudyPlanFragment.this.planInfo);
                        intent.putExtra("study_type", 1);
                        intent.putExtra("pager_type", 0);
                        StudyPlanFragment.this.startActivity(intent);
                    } else {
                        Intent intent = new Intent(StudyPlanFragment.this.context, StudyExamResultActivity.class);
                        StudyPlanFragment.this.planInfo.put("examId", studyPlan.get("beforeExamId"));
                        intent.putExtra("dataMap", (Serializable) StudyPlanFragment.this.planInfo);
                        intent.putExtra("study_type", 0);
                        intent.putExtra("pager_type", 0);
                        StudyPlanFragment.this.startActivity(intent);
                    }
                }
            });
        } else if (((int) ((Double) studyPlan.get("studyStatus")).doubleValue()) == 0) {
            // Status 0 with no pre-test on record is the only state in which the pre-test can be
            // started from this tile.
            this.examBeforeIcon.setText(R.string.circular_going);
            this.examBeforeIcon.setTextColor(ContextCompat.getColor(this.context, R.color.yellow_light));
            this.examBeforeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (StudyPlanFragment.this.courseStatus < 0) {
                        new AlertDialog.Builder(StudyPlanFragment.this.context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                    } else if (StudyPlanFragment.this.isExpired == 1) {
                        new AlertDialog.Builder(StudyPlanFragment.this.context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                    } else {
                        StudyPlanFragment.this.startStudyTask(StudyPlanFragment.TYPE_EXAM_BEFORE, studyPlan);
                    }
                }
            });
        } else {
            // Other statuses without a pre-test leave the tile green but with no glyph and no
            // listener.
            this.examBeforeIcon.setText(R.string.circular_going);
            this.examBeforeIcon.setTextColor(ContextCompat.getColor(this.context, R.color.yellow_light));
            this.examBeforeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Listen tile for every studySyncMode other than 2. With a pre-test, the stats are shown, and
     * status 3 makes it blue with the in-progress glyph and a start action. Above 3 it is blue
     * with a check only if listenDuration is above 0 and has no listener. Below 3 the tile stays
     * gray with its glyph hidden. Without a pre-test the tile is only painted blue, with no
     * listener, once status is above 3.
     */
    private void bindListenState(Map<String, Object> studyPlan) {
        if (((int) ((Double) studyPlan.get("beforeExamId")).doubleValue()) > 0) {
            this.listenIcon.setVisibility(View.VISIBLE);
            this.listenSum.setVisibility(View.VISIBLE);
            this.listenStudyNum.setVisibility(View.VISIBLE);
            this.listenScore.setVisibility(View.VISIBLE);
            this.listenDuration.setVisibility(View.VISIBLE);
            // Status exactly 3 is the only value that makes the listen task clickable in this
            // mode.
            if (((int) ((Double) studyPlan.get("studyStatus")).doubleValue()) == 3) {
                this.listenLayout.setBackgroundResource(R.mipmap.btn_blue_bg);
                this.listenIcon.setTextColor(ContextCompat.getColor(this.context, R.color.yellow_light));
                this.listenIcon.setText(R.string.circular_going);
                this.listenScore.setTextColor(ContextCompat.getColor(this.context, R.color.blue));
                this.listenDuration.setTextColor(ContextCompat.getColor(this.context, R.color.blue));
                this.listenLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (StudyPlanFragment.this.courseStatus < 0) {
                            new AlertDialog.Builder(StudyPlanFragment.this.context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                        } else if (StudyPlanFragment.this.isExpired == 1) {
                            new AlertDialog.Builder(StudyPlanFragment.this.context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                        } else {
                            StudyPlanFragment.this.startStudyTask(StudyPlanFragment.TYPE_LISTEN, studyPlan);
                        }
                    }
                });
            } else if (((int) ((Double) studyPlan.get("studyStatus")).doubleValue()) > 3) {
                // A check shows only when some listening time was recorded, so a step the learner
                // skipped shows no glyph.
                if (((int) ((Double) studyPlan.get("listenDuration")).doubleValue()) > 0) {
                    this.listenIcon.setTextColor(ContextCompat.getColor(this.context, R.color.white));
                    this.listenIcon.setText(R.string.circular_right);
                    this.listenIcon.setVisibility(View.VISIBLE);
                } else {
                    this.listenIcon.setTextColor(ContextCompat.getColor(this.context, R.color.white));
                    this.listenIcon.setText(R.string.circular_right);
                    this.listenIcon.setVisibility(View.GONE);
                }
                this.listenLayout.setBackgroundResource(R.mipmap.btn_blue_bg);
                this.listenScore.setTextColor(ContextCompat.getColor(this.context, R.color.blue));
                this.listenDuration.setTextColor(ContextCompat.getColor(this.context, R.color.blue));
            } else {
                this.listenIcon.setTextColor(ContextCompat.getColor(this.context, R.color.white));
                this.listenIcon.setText(R.string.circular_right);
                this.listenIcon.setVisibility(View.GONE);
            }
        } else if (((int) ((Double) studyPlan.get("studyStatus")).doubleValue()) > 3) {
            // Without a pre-test the finished listen tile gets its stats and colours, but the
            // glyph is hidden and no listener is attached.
            this.listenSum.setVisibility(View.VISIBLE);
            this.listenScore.setVisibility(View.VISIBLE);
            this.listenStudyNum.setVisibility(View.VISIBLE);
            this.listenDuration.setVisibility(View.VISIBLE);
            this.listenLayout.setBackgroundResource(R.mipmap.btn_blue_bg);
            this.listenIcon.setTextColor(ContextCompat.getColor(this.context, R.color.yellow_light));
            this.listenIcon.setText(R.string.circular_going);
            this.listenIcon.setVisibility(View.GONE);
            this.listenScore.setTextColor(ContextCompat.getColor(this.context, R.color.blue));
            this.listenDuration.setTextColor(ContextCompat.getColor(this.context, R.color.blue));
        }
    }

    /**
     * Listen tile for studySyncMode 2, keyed on studyStatus alone. At 2 or less the reset state is
     * kept; from 3 to 5 the tile is blue, shows the state text and stays clickable; above 5 it is
     * blue with a check and no listener. For example, status 4 leaves listening open here, while
     * the other mode would already treat it as done.
     */
    private void bindListenSection(final Map<String, Object> studyPlan) {
        int studyStatus = (int) ((Double) studyPlan.get("studyStatus")).doubleValue();
        if (studyStatus <= 2) {
            return;
        }
        if (studyStatus <= 5) {
            this.listenStateText.setVisibility(View.VISIBLE);
            this.listenSum.setVisibility(View.VISIBLE);
            this.listenStudyNum.setVisibility(View.VISIBLE);
            this.listenScore.setVisibility(View.VISIBLE);
            this.listenDuration.setVisibility(View.VISIBLE);
            this.listenLayout.setBackgroundResource(R.mipmap.btn_blue_bg);
            this.listenScore.setTextColor(ContextCompat.getColor(this.context, R.color.blue));
            this.listenDuration.setTextColor(ContextCompat.getColor(this.context, R.color.blue));
            // Unlike bindListenState, taps go through onListenClick, which repeats the refund and
            // expiry guard before startStudyTask.
            this.listenLayout.setOnClickListener(view -> onListenClick(studyPlan, view));
            return;
        }
        // Past status 5 the listen step counts as finished: the glyph is the white check and no
        // listener is set.
        this.listenSum.setVisibility(View.VISIBLE);
        this.listenScore.setVisibility(View.VISIBLE);
        this.listenStudyNum.setVisibility(View.VISIBLE);
        this.listenDuration.setVisibility(View.VISIBLE);
        this.listenLayout.setBackgroundResource(R.mipmap.btn_blue_bg);
        this.listenIcon.setTextColor(ContextCompat.getColor(this.context, R.color.white));
        this.listenIcon.setText(R.string.circular_right);
        this.listenIcon.setVisibility(View.VISIBLE);
        this.listenScore.setTextColor(ContextCompat.getColor(this.context, R.color.blue));
        this.listenDuration.setTextColor(ContextCompat.getColor(this.context, R.color.blue));
    }

    /**
     * Memory tile. With a pre-test, status 1 or 2 makes it yellow with the in-progress glyph and
     * starts memory on tap. Above 2 it stays yellow, shows a check only if memoryDuration is above
     * 0, and a tap only shows the no-task notice. Any other value hides the glyph and keeps it
     * gray. Without a pre-test it is painted yellow with its stats once status is above 2, with no
     * listener.
     */
    private void bindMemoryState(Map<String, Object> studyPlan) {
        int studyStatus;
        if (((int) ((Double) studyPlan.get("beforeExamId")).doubleValue()) > 0) {
            this.memoryIcon.setVisibility(View.VISIBLE);
            this.memoryNum.setVisibility(View.VISIBLE);
            this.graspSum.setVisibility(View.VISIBLE);
            this.wordSumGraspSum.setVisibility(View.VISIBLE);
            this.memoryStudyNum.setVisibility(View.VISIBLE);
            this.memoryScore.setVisibility(View.VISIBLE);
            this.memoryDuration.setVisibility(View.VISIBLE);
            studyStatus = (int) ((Double) studyPlan.get("studyStatus")).doubleValue();
            // Status 1 or 2 are the values that open speed memory; bindMemoryState is also called
            // in both sync modes, unlike the listen and write binders.
            if (studyStatus == 1 || studyStatus == 2) {
                this.memoryLayout.setBackgroundResource(R.mipmap.btn_yellow_bg);
                this.memoryIcon.setTextColor(ContextCompat.getColor(this.context, R.color.yellow_light));
                this.memoryIcon.setText(R.string.circular_going);
                this.memoryScore.setTextColor(ContextCompat.getColor(this.context, R.color.yellow));
                this.memoryDuration.setTextColor(ContextCompat.getColor(this.context, R.color.yellow));
                this.memoryLayout.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (StudyPlanFragment.this.courseStatus < 0) {
                            new AlertDialog.Builder(StudyPlanFragment.this.context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                        } else if (StudyPlanFragment.this.isExpired == 1) {
                            new AlertDialog.Builder(StudyPlanFragment.this.context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                        } else {
                            StudyPlanFragment.this.startStudyTask(StudyPlanFragment.TYPE_MEMORY, studyPlan);
                        }
                    }
                });
            } else if (studyStatus > 2) {
                // A check appears only when memory time above 0 was recorded.
                if (((int) ((Double) studyPlan.get("memoryDuration")).doubleValue()) > 0) {
                    this.memoryIcon.setTextColor(ContextCompat.getColor(this.context, R.color.white));
                    this.memoryIcon.setText(R.string.circular_right);
                    this.memoryIcon.setVisibility(View.VISIBLE);
                } else {
                    this.memoryIcon.setTextColor(ContextCompat.getColor(this.context, R.color.white));
                    this.memoryIcon.setText(R.string.circular_right);
                    this.memoryIcon.setVisibility(View.GONE);
                }
                this.memoryLayout.setBackgroundResource(R.mipmap.btn_yellow_bg);
                this.memoryScore.setTextColor(ContextCompat.getColor(this.context, R.color.yellow));
                this.memoryDuration.setTextColor(ContextCompat.getColor(this.context, R.color.yellow));
                // Once memory is past, a tap no longer starts anything; it tells the learner there
                // is no current task.
                this.memoryLayout.setOnClickListener(view -> showNoMemoryTaskDialog(view));
            } else {
                this.memoryIcon.setTextColor(ContextCompat.getColor(this.context, R.color.white));
                this.memoryIcon.setText(R.string.circular_right);
                this.memoryIcon.setVisibility(View.GONE);
            }
        } else if (((int) ((Double) studyPlan.get("studyStatus")).doubleValue()) > 2) {
            // Without a pre-test the stats are shown but the glyph stays hidden and no listener is
            // attached.
            this.memoryNum.setVisibility(View.VISIBLE);
            this.graspSum.setVisibility(View.VISIBLE);
            this.wordSumGraspSum.setVisibility(View.VISIBLE);
            this.memoryStudyNum.setVisibility(View.VISIBLE);
            this.memoryScore.setVisibility(View.VISIBLE);
            this.memoryDuration.setVisibility(View.VISIBLE);
            this.memoryLayout.setBackgroundResource(R.mipmap.btn_yellow_bg);
            this.memoryIcon.setTextColor(ContextCompat.getColor(this.context, R.color.yellow_light));
            this.memoryIcon.setText(R.string.circular_going);
            this.memoryIcon.setVisibility(View.GONE);
            this.memoryScore.setTextColor(ContextCompat.getColor(this.context, R.color.yellow));
            this.memoryDuration.setTextColor(ContextCompat.getColor(this.context, R.color.yellow));
        }
    }

    /**
     * The prepare, offline and review tiles open together, and only when a pre-test exists and
     * isAllLearned is 0. In every other case they keep the gray, locked, listener-free state from
     * resetAllStates. Each tap repeats the refund and expiry guard before startStudyTask.
     */
    private void bindTaskTiles(final Map<String, Object> studyPlan) {
        int beforeExamId = (int) ((Double) studyPlan.get("beforeExamId")).doubleValue();
        int isAllLearned = (int) ((Double) studyPlan.get("isAllLearned")).doubleValue();
        // isAllLearned 1 is the same flag that makes loadStudyPlan show the "already studied in
        // another course" dialog, so those lessons get no extra tasks here.
        if (beforeExamId > 0 && isAllLearned == 0) {
            this.prepareLayout.setBackgroundResource(R.mipmap.btn_green_bg);
            this.prepareIcon.setVisibility(View.GONE);
            this.prepareSum.setVisibility(View.VISIBLE);
            this.prepareLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (StudyPlanFragment.this.courseStatus < 0) {
                        new AlertDialog.Builder(StudyPlanFragment.this.context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                    } else if (StudyPlanFragment.this.isExpired == 1) {
                        new AlertDialog.Builder(StudyPlanFragment.this.context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                    } else {
                        StudyPlanFragment.this.startStudyTask(StudyPlanFragment.TYPE_PREPARE, studyPlan);
                    }
                }
            });
            this.offlineLayout.setBackgroundResource(R.mipmap.btn_green_bg);
            this.offlineIcon.setVisibility(View.GONE);
            this.offlineSum.setVisibility(View.VISIBLE);
            this.offlineLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (StudyPlanFragment.this.courseStatus < 0) {
                        new AlertDialog.Builder(StudyPlanFragment.this.context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                    } else if (StudyPlanFragment.this.isExpired == 1) {
                        new AlertDialog.Builder(StudyPlanFragment.this.context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                    } else {
                        StudyPlanFragment.this.startStudyTask(StudyPlanFragment.TYPE_OFFLINE, studyPlan);
                    }
                }
            });
            this.reviewLayout.setBackgroundResource(R.mipmap.btn_green_bg);
            this.reviewIcon.setVisibility(View.GONE);
            this.reviewLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (StudyPlanFragment.this.courseStatus < 0) {
                        new AlertDialog.Builder(StudyPlanFragment.this.context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                    } else if (StudyPlanFragment.this.isExpired == 1) {
                        new AlertDialog.Builder(StudyPlanFragment.this.context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                    } else {
                        StudyPlanFragment.this.startStudyTask(StudyPlanFragment.TYPE_REVIEW, studyPlan);
                    }
                }
            });
        }
    }
    /**
     * Shows the quick-spell video entry for a non-blank video id and hides it, removing its
     * listener, otherwise. The listener passes the id together with the current course and plan
     * ids, read when tapped.
     */
    private void bindQuickSpellVideo(final String videoId){
        if(!TextUtils2.isBlank(videoId)){
            this.quickSpellLayout.setVisibility(View.VISIBLE);
            this.quickSpellLayout.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View view) {
                // courseId and planId are read from the fragment at tap time, so a reload before
                // the tap changes what is sent.
                Intent intent=new Intent(StudyPlanFragment.this.context,StudyWordQuickSpellActivity.class);
                intent.putExtra("videoId",videoId);
                intent.putExtra("studyCourseId",StudyPlanFragment.this.courseId);
                intent.putExtra("planId",StudyPlanFragment.this.planId);
                    StudyPlanFragment.this.context.startActivity(intent);
                }
            });

        }else{
            this.quickSpellLayout.setVisibility(View.GONE);
            this.quickSpellLayout.setOnClickListener(null);
        }
    }

    /**
     * Draws the whole plan from a response map that must hold a studyPlan entry. The plan is first
     * shared with the activity, then every tile is reset, the counts are filled, and each binder
     * unlocks only its own tile. It is reached from loadTaskList or the download finish callback,
     * after bindViews has run.
     */
    private void bindStudyData(Map<String, Object> dateMap) {
        // A missing studyPlan entry here would fail at the first field read; loadStudyPlan returns
        // early on a null plan, so the normal path does not reach this with one.
        Map<String, Object> studyPlan = (Map<String, Object>) dateMap.get("studyPlan");
        //setupStudyPlanMode共享给StudyWordActivity
        this.studyActivity.setupStudyPlanMode(studyPlan);
        //首先重置按钮状态
        resetAllStates();
        //绑定任务计数信息
        bindCounts(studyPlan);
        // studySyncMode 2 selects the section binders, which look only at studyStatus; any other
        // value uses the state binders, which also depend on beforeExamId and recorded durations.
        int listenMode = (int) ((Double) studyPlan.get("studySyncMode")).doubleValue();
        //前测状态
        this.bindBeforeExamState(studyPlan);
        //复测状态
        this.bindAfterExamState(studyPlan);
        //速记状态
        this.bindMemoryState(studyPlan);
        // Both listen and write follow the same mode, so the two tiles are never bound by
        // different rules.
        if(2==listenMode){
            this.bindListenSection(studyPlan);
            this.bindWriteSection(studyPlan);
        }else{
            //听写状态
            this.bindListenState(studyPlan);
            //默写状态
            this.bindWriteState(studyPlan);
        }
        // Runs last because it only unlocks tiles and leaves the rest of the reset state in place.
        this.bindTaskTiles(studyPlan);
    }

    /**
     * Writes the server's counts and scores into the labels: whole numbers are truncated from
     * Double and wrapped in brackets, while scores and durations are printed as received. Score
     * strings get a percent sign, so a memoryScore of 85 shows as "85%".
     */
    private void bindCounts(Map<String, Object> studyPlan) {

        // A missing beforeScoreStr shows as the text null, because of the string concatenation.
        this.examBeforeScore.setText("" + studyPlan.get("beforeScoreStr"));
        this.examAfterNum.setText("(" + ((int) ((Double) studyPlan.get("afterExamSum")).doubleValue()) + ")");
        this.examAfterScore.setText("" + studyPlan.get("afterScoreStr"));
        this.memoryNum.setText("(" + ((int) ((Double) studyPlan.get("memorySum")).doubleValue()) + ")");
        this.graspSum.setText("前测正确：" + ((int) ((Double) studyPlan.get("graspSum")).doubleValue()));

        // The wrong count is derived as wordSum minus graspSum: 30 words with 22 right shows
        // "前测错误：8" (pre-test wrong: 8).
        this.wordSumGraspSum.setText("前测错误：" + (((int) ((Double) studyPlan.get("wordSum")).doubleValue()) - ((int) ((Double) studyPlan.get("graspSum")).doubleValue())));
        this.memoryStudyNum.setText("速记数量：" + ((int) ((Double) studyPlan.get("memoryStudyNum")).doubleValue()));
        this.memoryScore.setText(studyPlan.get("memoryScore") + "%");
        this.memoryDuration.setText("" + studyPlan.get("memoryDurationMMSS"));
        this.listenSum.setText("(" + ((int) ((Double) studyPlan.get("listenSum")).doubleValue()) + ")");
        // The prefix follows the same studyMode 3 rule as resetAllStates, so the label text stays
        // stable between reset and bind.
        this.listenStudyNum.setText((this.studyActivity.studyMode == 3 ? "学习数量：" : "听写数量：") + ((int) ((Double) studyPlan.get("listenStudyNum")).doubleValue()) + "");
        this.listenScore.setText(studyPlan.get("listenScore") + "%");
        this.listenDuration.setText("" + studyPlan.get("listenDurationMMSS"));
        this.writeSum.setText("(" + ((int) ((Double) studyPlan.get("writeSum")).doubleValue()) + ")");
        this.writeStudyNum.setText((this.studyActivity.studyMode != 3 ? "默写数量：" : "学习数量：") + ((int) ((Double) studyPlan.get("writeStudyNum")).doubleValue()) + "");
        this.writeScore.setText(studyPlan.get("writeScore") + "%");
        this.writeDuration.setText("" + studyPlan.get("writeDurationMMSS"));
        this.prepareSum.setText("(" + ((int) ((Double) studyPlan.get("prepareSum")).doubleValue()) + ")");
        this.offlineSum.setText("(" + ((int) ((Double) studyPlan.get("offlineSum")).doubleValue()) + ")");
    }

    /**
     * Write tile for every studySyncMode other than 2, the same as bindListenState but one status
     * later. With a pre-test, status 4 makes it red and clickable; above 4 it is red with a check
     * only if writeDuration is above 0; below 4 its glyph is hidden and it stays gray. Without a
     * pre-test it is only painted red once status is above 4.
     */
    private void bindWriteState(Map<String, Object> studyPlan) {
        if (((int) ((Double) studyPlan.get("beforeExamId")).doubleValue()) > 0) {
            this.writeIcon.setVisibility(View.VISIBLE);
            this.writeSum.setVisibility(View.VISIBLE);
            this.writeStudyNum.setVisibility(View.VISIBLE);
            this.writeScore.setVisibility(View.VISIBLE);
            this.writeDuration.setVisibility(View.VISIBLE);
            // Status exactly 4 is the only value that lets the write task start from this tile.
            if (((int) ((Double) studyPlan.get("studyStatus")).doubleValue()) == 4) {
                this.writeLayout.setBackgroundResource(R.mipmap.btn_red_bg);
                this.writeIcon.setTextColor(ContextCompat.getColor(this.context, R.color.yellow_light));
                this.writeIcon.setText(R.string.circular_going);
                this.writeScore.setTextColor(ContextCompat.getColor(this.context, R.color.red));
                this.writeDuration.setTextColor(ContextCompat.getColor(this.context, R.color.red));
                this.writeLayout.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (StudyPlanFragment.this.courseStatus < 0) {
                            new AlertDialog.Builder(StudyPlanFragment.this.context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                        } else if (StudyPlanFragment.this.isExpired == 1) {
                            new AlertDialog.Builder(StudyPlanFragment.this.context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                        } else {
                            StudyPlanFragment.this.startStudyTask(StudyPlanFragment.TYPE_WRITE, studyPlan);
                        }
                    }
                });
            } else if (((int) ((Double) studyPlan.get("studyStatus")).doubleValue()) > 4) {
                // As with listening, the check is shown only when writing time above 0 exists.
                if (((int) ((Double) studyPlan.get("writeDuration")).doubleValue()) > 0) {
                    this.writeIcon.setTextColor(ContextCompat.getColor(this.context, R.color.white));
                    this.writeIcon.setText(R.string.circular_right);
                    this.writeIcon.setVisibility(View.VISIBLE);
                } else {
                    this.writeIcon.setTextColor(ContextCompat.getColor(this.context, R.color.white));
                    this.writeIcon.setText(R.string.circular_right);
                    this.writeIcon.setVisibility(View.GONE);
                }
                this.writeLayout.setBackgroundResource(R.mipmap.btn_red_bg);
                this.writeScore.setTextColor(ContextCompat.getColor(this.context, R.color.red));
                this.writeDuration.setTextColor(ContextCompat.getColor(this.context, R.color.red));
            } else {
                // Below status 4 the write step has not been reached: the glyph stays hidden and
                // the background gray.
                this.writeIcon.setTextColor(ContextCompat.getColor(this.context, R.color.white));
                this.writeIcon.setText(R.string.circular_right);
                this.writeIcon.setVisibility(View.GONE);
            }
        } else if (((int) ((Double) studyPlan.get("studyStatus")).doubleValue()) > 4) {
            // Without a pre-test the finished write tile gets stats and red colours, but no glyph
            // and no listener.
            this.writeSum.setVisibility(View.VISIBLE);
            this.writeScore.setVisibility(View.VISIBLE);
            this.writeDuration.setVisibility(View.VISIBLE);
            this.writeStudyNum.setVisibility(View.VISIBLE);
            this.writeLayout.setBackgroundResource(R.mipmap.btn_red_bg);
            this.writeIcon.setTextColor(ContextCompat.getColor(this.context, R.color.yellow_light));
            this.writeIcon.setText(R.string.circular_going);
            this.writeIcon.setVisibility(View.GONE);
            this.writeScore.setTextColor(ContextCompat.getColor(this.context, R.color.red));
            this.writeDuration.setTextColor(ContextCompat.getColor(this.context, R.color.red));
        }
    }

    /**
     * Write tile for studySyncMode 2, with the same thresholds as bindListenSection: 2 or less
     * keeps the reset state, 3 to 5 is red and clickable with the state text, and above 5 shows a
     * white check with no listener.
     */
    private void bindWriteSection(final Map<String, Object> studyPlan) {
        int studyStatus = (int) ((Double) studyPlan.get("studyStatus")).doubleValue();
        if (studyStatus <= 2) {
            return;
        }
        if (studyStatus <= 5) {
            this.writeStateText.setVisibility(View.VISIBLE);
            this.writeSum.setVisibility(View.VISIBLE);
            this.writeStudyNum.setVisibility(View.VISIBLE);
            this.writeScore.setVisibility(View.VISIBLE);
            this.writeDuration.setVisibility(View.VISIBLE);
            this.writeLayout.setBackgroundResource(R.mipmap.btn_red_bg);
            this.writeScore.setTextColor(ContextCompat.getColor(this.context, R.color.red));
            this.writeDuration.setTextColor(ContextCompat.getColor(this.context, R.color.red));
            // Taps go through onWriteClick for the refund and expiry guard.
            this.writeLayout.setOnClickListener(view -> onWriteClick(studyPlan, view));
            return;
        }
        // Past status 5 the write step is shown as done and the tile cannot be tapped.
        this.writeSum.setVisibility(View.VISIBLE);
        this.writeScore.setVisibility(View.VISIBLE);
        this.writeDuration.setVisibility(View.VISIBLE);
        this.writeStudyNum.setVisibility(View.VISIBLE);
        this.writeLayout.setBackgroundResource(R.mipmap.btn_red_bg);
        this.writeIcon.setTextColor(ContextCompat.getColor(this.context, R.color.white));
        this.writeIcon.setText(R.string.circular_right);
        this.writeIcon.setVisibility(View.VISIBLE);
        this.writeScore.setTextColor(ContextCompat.getColor(this.context, R.color.red));
        this.writeDuration.setTextColor(ContextCompat.getColor(this.context, R.color.red));
    }

    /**
     * Fetches the plan for courseId and planId. With no course it only resets the tiles, and no
     * request is sent. On success it stores the response, updates the course flags and ids,
     * rebuilds planInfo and hands over to loadTaskList, which does the drawing.
     */
    private void loadStudyPlan() {
        if ("0".equals(this.courseId)) {
            resetAllStates();
            return;
        }
        // The layout shows loading while the studyWord/index request runs; the request is tagged
        // with this fragment and skips the cache, so every call fetches fresh data.
        this.loadDataLayout.setStatus(LoadDataLayout.LOADING);
        ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyWord/index")).tag(this)).params("studyCourseId", this.courseId)).params("planId", this.planId)).cacheMode(CacheMode.NO_CACHE))
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this.context) {
                    // handleRequestError receives the load layout so it can switch the page to its
                    // error state.
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        StudyPlanFragment.this.handleRequestError(StudyPlanFragment.this.loadDataLayout, response);
                    }

                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> body = response.body();
                        // Only a response code of "0" counts as success; any other code shows the
                        // server message and switches to the error state.
                        if ("0".equals(body.getCode())) {
                            Map<String, Object> data = (Map) body.getData();
                            // A null or empty data map shows the empty state and draws nothing.
                            if (data == null || data.size() <= 0) {
                                StudyPlanFragment.this.loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                return;
                            }
                            // The success state is set before the checks below, so an early return
                            // after this point leaves the content area visible with reset tiles.
                            StudyPlanFragment.this.loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            //服务端返回的数据源
                            StudyPlanFragment.this.studyData=data;
                            // The server's course id replaces the requested one; a returned 0
                            // means no course, so the tiles are reset and nothing more is loaded.
                            StudyPlanFragment.this.courseId = "" + ((int) ((Double) data.get("studyCourseId")).doubleValue());
                            if ("0".equals(StudyPlanFragment.this.courseId)) {
                                StudyPlanFragment.this.resetAllStates();
                                return;
                            }
                            // Setting textbookId here is what lets the lesson picker open.
                            StudyPlanFragment.this.textbookId ="" +((int) ((Double) data.get("textbookId")).doubleValue());
                            StudyPlanFragment.this.bookmarkText.setText("" + data.get("bookmark"));
                            //是否过期
                            StudyPlanFragment.this.isExpired = (int) ((Double) data.get("isExpired")).doubleValue();
                            // These flags feed the refund, expiry and trial checks done on each
                            // tap and by the lesson popup.
                            StudyPlanFragment.this.courseStatus = (int) ((Double) data.get("courseStatus")).doubleValue();
                            StudyPlanFragment.this.tryType = (int) ((Double) data.get("tryType")).doubleValue();
                            StudyPlanFragment.this.tryUnitId = (int) ((Double) data.get("tryUnitId")).doubleValue();
                            //快拼微视频教学
                            StudyPlanFragment.this.bindQuickSpellVideo(""+data.get("lessonVideo"));
                            // With no plan for the course, the tiles are reset and the task-list
                            // step is skipped.
                            Map<String, Object> studyPlan = (Map) data.get("studyPlan");
                            if (studyPlan == null) {
                                StudyPlanFragment.this.resetAllStates();
                                return;
                            }
                            // The all-learned dialog is only informational: loading continues, and
                            // bindTaskTiles keeps the extra tiles locked for this plan.
                            if ((int) ((Double) studyPlan.get("isAllLearned")).doubleValue() == 1) {
                                StudyPlanFragment.this.showAllLearnedDialog();
                            }
                            // Unit and lesson come from the plan, but the plan id comes from the
                            // top-level data, and this is the value later sent with each task
                            // request.
                            StudyPlanFragment.this.unitId = "" + ((int) ((Double) studyPlan.get("unitId")).doubleValue());
                            StudyPlanFragment.this.lessonId = "" + ((int) ((Double) studyPlan.get("lessonId")).doubleValue());
                            StudyPlanFragment.this.lessonText.setText("" + data.get("lessonName"));
                            StudyPlanFragment.this.planId = "" + ((int) ((Double) data.get("planId")).doubleValue());
                            // planInfo is rebuilt from the plan with its values kept as returned
                            // (numbers stay Double), replacing any map set by the lesson picker.
                            // The pre-test result screen later adds examId to it.
                            StudyPlanFragment.this.planInfo = new HashMap();
                            StudyPlanFragment.this.planInfo.put("unitId", studyPlan.get("unitId"));
                            StudyPlanFragment.this.planInfo.put("planId", studyPlan.get("id"));
                            StudyPlanFragment.this.planInfo.put("lessonId", studyPlan.get("lessonId"));
                            //拉取下载任务
                            loadTaskList(planId);
                            // The tiles are not drawn on this path; bindStudyData runs from
                            // loadTaskList's success or from the download callback, and an error
                            // there only shows a toast.
                            return;
                        }
                        // Reached when the code is not "0": the server message is toasted and the
                        // layout offers a retry.
                        ToastUtils.showShortToast(context, body.getMsg());
                        StudyPlanFragment.this.loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                });
    }

    /**
     * Asks studyWordOther/review for files the plan needs. A non-empty task list is handed to the
     * download service first; an empty one draws the page at once. A blank planId sends nothing,
     * and then nothing is drawn.
     */
    private void loadTaskList(String planId){
        if(!TextUtils2.isBlank(planId)){
            // Tagged with the context rather than the fragment, unlike the other requests here,
            // and handled by a DialogCallback.
            com.lzy.okgo.request.base.Request request=(com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyWordOther/review")).tag(StudyPlanFragment.this.context);
            request.cacheMode(CacheMode.NO_CACHE);
            request.params("planId",planId);
            request.execute(new DialogCallback<Resp<Map<String,Object>>>(StudyPlanFragment.this.context) {
                @Override
                public void onError(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
                    // A failure only toasts "resource request failed, please retry"; studyData
                    // stays stored.
                    ToastUtils.showShortToast(context,"资源请求失败，请重试");
                }
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    Resp<Map<String,Object>> result=response.body();
                    // A code other than "0", or a null or empty data map, shows the server message
                    // and leaves the page as it is.
                    if("0".equals(result.getCode())){
                        Map<String,Object> data=result.getData();
                        if(data != null && data.size()>0){
                            ArrayList<Map<String,Object>> taskList=(ArrayList<Map<String,Object>>)data.get("taskList");
                            // A non-empty taskList means the files must be fetched before the
                            // tiles are drawn.
                            if(taskList!=null && taskList.size()>0){
                                //需要进行文件下载
                                //提交至文件下载service服务

                                Intent intent=new Intent(StudyPlanFragment.this.activity,MkfileDownLoad.class);
                                //传递参数planInfo
                                intent.putExtra("dateMap", (Serializable) StudyPlanFragment.this.planInfo);
                                //传递下载列表
                                intent.putExtra("data", (Serializable) taskList);
                                //传递下载类型type
                                intent.putExtra("type", 0);
                                // BIND_AUTO_CREATE starts the service for the binding. The result
                                // is kept in serviceBound so onFinish unbinds only a binding that
                                // succeeded; the service receives planInfo, the task list and type
                                // 0 through the intent.
                                serviceBound= StudyPlanFragment.this.activity.bindService(intent,downloadConnection, Context.BIND_AUTO_CREATE);

                            }else{
                                //不需要下载
                                //开始绘页
                                StudyPlanFragment.this.bindStudyData(StudyPlanFragment.this.studyData);
                            }

                        }else{
                            ToastUtils.showShortToast(context,result.getMsg());
                        }
                    }else{
                        ToastUtils.showShortToast(context,result.getMsg());
                    }
                }
            });
        }
    }

    /**
     * Full-width, centred, transparent-background dialog telling the student, by session name,
     * that this lesson's words are being studied in another course, so no duplicate tasks were
     * set, and that they should move on or review. Only its close button dismisses it.
     */
    private void showAllLearnedDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this.context).create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // The custom content is set after show(), because AlertDialog installs its own layout when
        // it is first shown and would replace a view set earlier.
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Outside taps and the back key are both disabled.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Window window = dialog.getWindow();
        // The message is HTML so the two suggested actions ("learn the next lesson", "review words
        // already learned") can be coloured inline.
        window.setContentView(R.layout.study_word_plan_isalllearned_dialog_v4);
        ((TextView) window.findViewById(R.id.dialogMsg)).setText(Html.fromHtml(UserSession.getInstance().getSname() + " 同学您好！系统监测到：您本课单词正在其他课程中学习，为降低您的学习负担，本课未给您安排重复的任务，请<font color=\"#f9922d\">学习下一课</font>或<font color=\"#f9922d\">复习已学过的单词</font>"));
        ((Button) window.findViewById(R.id.toClose)).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    /**
     * The lazy-load hook of the base fragment; each call runs a full plan load with the current
     * ids.
     */
    @Override
    protected void loadData() {
        loadStudyPlan();
    }

    /**
     * Inflates the plan layout without a parent, caches the activity cast, then runs initListeners
     * and bindViews in that order; both must have run before any load or bind uses the views.
     */
    @Override
    protected View createContentView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle bundle) {
        this.rootView = inflater.inflate(R.layout.study_word_plan_v4, null);
        //获取StudyWordActivity上下文
        this.studyActivity = ((StudyWordActivity) this.activity);
        //初始化需要的事件
        this.initListeners();
        //绑定视图组件
        this.bindViews();

        return rootView;
    }

    /**
     * Asks the server how many items remain for a task before opening it. Count 0 reloads the plan
     * and, for memory, listen and write, tells the learner that stage is finished. A positive
     * count opens the screen for the type, passing planId, lessonId and, for most types,
     * studyCourseId and studyMode. The endpoint is findTaskSum for the exams, prepare, offline and
     * review, and a dedicated endpoint for memory, listen and write.
     */
    public void startStudyTask(final int type, final Map<String, Object> studyPlan) {
        com.lzy.okgo.request.PostRequest request = (com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl(type == StudyPlanFragment.TYPE_EXAM_BEFORE || type == StudyPlanFragment.TYPE_EXAM_AFTER || type == StudyPlanFragment.TYPE_PREPARE || type == StudyPlanFragment.TYPE_OFFLINE || type == StudyPlanFragment.TYPE_REVIEW ? "studyWord/findTaskSum" : type == StudyPlanFragment.TYPE_MEMORY ? "studyWord/findMemorySum" : type == StudyPlanFragment.TYPE_LISTEN ? "studyWord/findListenSum" : type == StudyPlanFragment.TYPE_WRITE ? "studyWord/findWriteSum" : ""))
                .tag(this)).params("planId", this.planId)).cacheMode(CacheMode.NO_CACHE);
        // The request sends only planId, so the count always refers to the plan currently held by
        // the fragment, not the studyPlan map captured by the listener.
        request.execute(new DialogCallback<Resp<Integer>>(this.context) {
            public void onError(com.lzy.okgo.model.Response<Resp<Integer>> response) {
                // A null layout tells handleRequestError there is no page state to switch for this
                // request.
                StudyPlanFragment.this.handleRequestError(null, response);
            }

            public void onSuccess(com.lzy.okgo.model.Response<Resp<Integer>> response) {
                Resp<Integer> body = response.body();
                Builder builder;
                // A response code other than "0" is ignored: no screen opens and no message is
                // shown.
                if ("0".equals(body.getCode())) {
                    // Unboxes the Integer count, so a missing count in a success response throws
                    // NullPointerException.
                    int num = body.getData();
                    if (num == 0) {
                        // The reload runs before the notice so the tile states update behind the
                        // dialog; the exam, prepare, offline and review types just reload quietly.
                        StudyPlanFragment.this.loadStudyPlan();
                        builder = new Builder(this.context);
                        builder.setTitle("提示：");
                        builder.setCancelable(false);
                        builder.setPositiveButton("知道了", null);
                        if (type == StudyPlanFragment.TYPE_MEMORY) {
                            builder.setMessage("您的智能速记已学完，请继续下一关的学习！");
                            builder.show();
                            return;
                        } else if (type == StudyPlanFragment.TYPE_LISTEN) {
                            builder.setMessage("您的智能听写已学完，请继续下一关的学习！");
                            builder.show();
                            return;
                        } else if (type == StudyPlanFragment.TYPE_WRITE) {
                            builder.setMessage("您的智能默写已学完，请继续下一关的学习！");
                            builder.show();
                            return;
                        } else {
                            return;
                        }
                    } else if (type == StudyPlanFragment.TYPE_EXAM_BEFORE) {
                        // studyMode 2 or 3 uses the Siwei exam screen, and any other mode the
                        // plain exam screen. pager_type 0 marks the pre-test, and the re-test
                        // branch below sends 1.
                        if (StudyPlanFragment.this.studyActivity.studyMode == 3 || StudyPlanFragment.this.studyActivity.studyMode == 2) {
                            Intent intent = new Intent(this.context, StudyWordExamSiweiActivity.class);
                            intent.putExtra("planInfo", (Serializable) StudyPlanFragment.this.planInfo);
                            intent.putExtra("studyMode", StudyPlanFragment.this.studyActivity.studyMode);
                            intent.putExtra("pager_type", 0);
                            intent.putExtra("studyCourseId", ((int) ((Double) studyPlan.get("studyCourseId")).doubleValue()) + "");
                            StudyPlanFragment.this.startActivity(intent);
                            return;
                        } else {
                            Intent intent = new Intent(this.context, StudyWordExamActivity.class);
                            intent.putExtra("planInfo", (Serializable) StudyPlanFragment.this.planInfo);
                            intent.putExtra("studyMode", StudyPlanFragment.this.studyActivity.studyMode);
                            intent.putExtra("pager_type", 0);
                            intent.putExtra("studyCourseId", ((int) ((Double) studyPlan.get("studyCourseId")).doubleValue()) + "");
                            StudyPlanFragment.this.startActivity(intent);
                            return;
                        }
                    } else if (type == StudyPlanFragment.TYPE_EXAM_AFTER) {
                        // Same choice of screen as the pre-test, with pager_type 1 for the
                        // re-test.
                        if (StudyPlanFragment.this.studyActivity.studyMode == 3 || StudyPlanFragment.this.studyActivity.studyMode == 2) {
                            Intent intent = new Intent(this.context, StudyWordExamSiweiActivity.class);
                            intent.putExtra("planInfo", (Serializable) StudyPlanFragment.this.planInfo);
                            intent.putExtra("studyMode", StudyPlanFragment.this.studyActivity.studyMode);
                            intent.putExtra("pager_type", 1);
                            intent.putExtra("studyCourseId", ((int) ((Double) studyPlan.get("studyCourseId")).doubleValue()) + "");
                            StudyPlanFragment.this.startActivity(intent);
                            return;
                        } else {
                            Intent intent = new Intent(this.context, StudyWordExamActivity.class);
                            intent.putExtra("planInfo", (Serializable) StudyPlanFragment.this.planInfo);
                            intent.putExtra("studyMode", StudyPlanFragment.this.studyActivity.studyMode);
                            intent.putExtra("pager_type", 1);
                            intent.putExtra("studyCourseId", ((int) ((Double) studyPlan.get("studyCourseId")).doubleValue()) + "");
                            StudyPlanFragment.this.startActivity(intent);
                            return;
                        }
                    } else if (type == StudyPlanFragment.TYPE_MEMORY) {
                        // Memory is the only launch that also passes textbookId.
                        Intent intent = new Intent(this.context, StudyWordMemory.class);
                        intent.putExtra("planId", StudyPlanFragment.this.planId);
                        intent.putExtra("textbookId", StudyPlanFragment.this.textbookId);
                        intent.putExtra("lessonId", "" + ((int) ((Double) studyPlan.get("lessonId")).doubleValue()));
                        intent.putExtra("studyCourseId", ((int) ((Double) studyPlan.get("studyCourseId")).doubleValue()) + "");
                        intent.putExtra("studyMode", StudyPlanFragment.this.studyActivity.studyMode);
                        StudyPlanFragment.this.startActivity(intent);
                        return;
                    } else if (type == StudyPlanFragment.TYPE_LISTEN) {
                        // studyMode 3 replaces dictation with the listen-and-choose-meaning
                        // screen; the extras are the same.
                        if (StudyPlanFragment.this.studyActivity.studyMode == 3) {
                            Intent intent = new Intent(this.context, StudyWordListenCh.class);
                            intent.putExtra("planId", StudyPlanFragment.this.planId);
                            intent.putExtra("lessonId", "" + ((int) ((Double) studyPlan.get("lessonId")).doubleValue()));
                            intent.putExtra("studyMode", StudyPlanFragment.this.studyActivity.studyMode);
                            intent.putExtra("studyCourseId", ((int) ((Double) studyPlan.get("studyCourseId")).doubleValue()) + "");
                            StudyPlanFragment.this.startActivity(intent);
                            return;
                        } else {
                            Intent intent = new Intent(this.context, StudyWordListen.class);
                            intent.putExtra("planId", StudyPlanFragment.this.planId);
                            intent.putExtra("lessonId", "" + ((int) ((Double) studyPlan.get("lessonId")).doubleValue()));
                            intent.putExtra("studyCourseId", ((int) ((Double) studyPlan.get("studyCourseId")).doubleValue()) + "");
                            intent.putExtra("studyMode", StudyPlanFragment.this.studyActivity.studyMode);
                            StudyPlanFragment.this.startActivity(intent);
                            return;
                        }
                    } else if (type == StudyPlanFragment.TYPE_WRITE) {
                        // studyMode 3 replaces writing with the translate-to-English screen; the
                        // extras are the same.
                        if (StudyPlanFragment.this.studyActivity.studyMode == 3) {
                            Intent intent = new Intent(this.context, StudyWordTransEn.class);
                            intent.putExtra("planId", StudyPlanFragment.this.planId);
                            intent.putExtra("lessonId", "" + ((int) ((Double) studyPlan.get("lessonId")).doubleValue()));
                            intent.putExtra("studyMode", StudyPlanFragment.this.studyActivity.studyMode);
                            intent.putExtra("studyCourseId", ((int) ((Double) studyPlan.get("studyCourseId")).doubleValue()) + "");
                            StudyPlanFragment.this.startActivity(intent);
                            return;
                        } else {
                            Intent intent = new Intent(this.context, StudyWordWrite.class);
                            intent.putExtra("planId", StudyPlanFragment.this.planId);
                            intent.putExtra("lessonId", "" + ((int) ((Double) studyPlan.get("lessonId")).doubleValue()));
                            intent.putExtra("studyCourseId", ((int) ((Double) studyPlan.get("studyCourseId")).doubleValue()) + "");
                            intent.putExtra("studyMode", StudyPlanFragment.this.studyActivity.studyMode);
                            StudyPlanFragment.this.startActivity(intent);
                            return;
                        }
                    } else if (type == StudyPlanFragment.TYPE_PREPARE) {
                        // Prepare and offline pass plan, lesson and course ids but no studyMode.
                        Intent intent = new Intent(this.context, StudyWordPrepare.class);
                        intent.putExtra("planId", StudyPlanFragment.this.planId);
                        intent.putExtra("lessonId", "" + ((int) ((Double) studyPlan.get("lessonId")).doubleValue()));
                        intent.putExtra("studyCourseId", ((int) ((Double) studyPlan.get("studyCourseId")).doubleValue()) + "");
                        StudyPlanFragment.this.startActivity(intent);
                        return;
                    } else if (type == StudyPlanFragment.TYPE_OFFLINE) {
                        Intent intent = new Intent(this.context, StudyWordOffline.class);
                        intent.putExtra("planId", StudyPlanFragment.this.planId);
                        intent.putExtra("lessonId", "" + ((int) ((Double) studyPlan.get("lessonId")).doubleValue()));
                        intent.putExtra("studyCourseId", ((int) ((Double) studyPlan.get("studyCourseId")).doubleValue()) + "");
                        StudyPlanFragment.this.startActivity(intent);
                        return;
                    } else if (type==StudyPlanFragment.TYPE_REVIEW) {
                        // Review passes only the plan and lesson ids.
                        Intent intent = new Intent(this.context, StudyWordQuickReview.class);
                        intent.putExtra("planId", StudyPlanFragment.this.planId);
                        intent.putExtra("lessonId", "" + ((int) ((Double) studyPlan.get("lessonId")).doubleValue()));
                        StudyPlanFragment.this.startActivity(intent);
                        return;
                    }else{
                        return;
                    }
                }
            }
        });
    }

    /**
     * Reuses the stored response without a request and only shares its plan with the activity
     * again; the tiles are not redrawn. If the stored course is 0 or there is no plan, it resets
     * the tiles instead. Nothing happens before the first successful load.
     */
    public void refreshPlanFromCache() {
        //如果存在服务端缓存的数据，在不重新请求服务端的情况刷新学习计划
        if(this.studyData != null){
            // As in loadStudyPlan, the stored course id replaces the current one.
            this.courseId = "" + ((int) ((Double) this.studyData.get("studyCourseId")).doubleValue());
            if ("0".equals(this.courseId)) {
                this.resetAllStates();
                return;
            }
            Map<String, Object> studyPlan = (Map<String, Object>) this.studyData.get("studyPlan");
            if (studyPlan == null) {
                this.resetAllStates();
                return;
            }
            this.studyActivity.setupStudyPlanMode(studyPlan);
        }
    }


    /**
     * Event-bus handler run on the main thread. Code 30 switches the course from the event's
     * course, textbook and book name. Code 31 only reloads. Code 41 sets the course and plan from
     * the event and reloads. Other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        //具体某一个课程
        if (event.getCode() == 30) {
            // The event data must be a map with Double ids for studyCourseId and textbookId, or
            // the casts throw.
            Map<String, Object> dateMap = (Map) event.getData();
            String newCourseId = "" + ((int) ((Double) dateMap.get("studyCourseId")).doubleValue());
            // The unit and lesson selection is cleared only when the course actually changes;
            // re-selecting the same course keeps them, although the plan id is reset to "0" below
            // in either case.
            if (!newCourseId.equals(this.courseId)) {
                this.clearSelection();
            }
            // Also stored in UserSession, so a fragment created later with a "0" course starts
            // from this one.
            this.courseId = newCourseId;
            this.textbookId = "" + ((int) ((Double) dateMap.get("textbookId")).doubleValue());
            //学习计划清零
            this.planId = "0";
            // The book name is shown at once, before the reload returns the server's bookmark
            // text.
            this.bookmarkText.setText("" + (dateMap.get("bookName")));
            //选中课程存储
            UserSession.getInstance().setStudyCourseId(this.courseId);
            this.loadStudyPlan();
        }else if(event.getCode()==31){
            // Reloads with the ids already held.
            this.loadStudyPlan();
        } else if (event.getCode() == 41) {
            Map<String, Object> result = (Map) event.getData();
            // Both ids come from the event and replace the current ones before the reload, so that
            // exact plan is loaded instead of the server's default.
            this.courseId = "" + ((int) ((Double) result.get("studyCourseId")).doubleValue());
            this.planId = "" + ((int) ((Double) result.get("planId")).doubleValue());
            this.loadStudyPlan();
        }
    }
}
