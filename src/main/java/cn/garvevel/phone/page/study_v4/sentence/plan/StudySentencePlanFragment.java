/*
 * Shows a sentence-study plan as a grid of task cards for one course and lesson, and launches the
 * activity behind each card. loadStudyPlan posts the course and plan ids and stores the reply. It
 * then calls loadReviewTasks, which either binds a download service whose finish callback calls
 * bindStudyPlan, or calls bindStudyPlan at once when no files are listed. bindStudyPlan resets
 * every card and lets each bind method switch on what the plan's studyStatus, beforeExamId and
 * studySyncMode allow, attaching listeners that check courseStatus and expiredFlag at click time.
 * startStudyTask asks the server for a task's item count before opening its activity. Course,
 * lesson and plan ids change through the two selectors and through EventBus events, and each
 * change ends in a fresh load.
 */
package cn.garvevel.phone.page.study_v4.sentence.plan;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.report_v4.sentence.study.ReportSentenceStudyAfterActivity;
import cn.garvevel.phone.page.study_v4.common.course.CourseSelectActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamResultActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudySentenceExamActivity;
import cn.garvevel.phone.page.study_v4.common.LessonSelectPopup;
import cn.garvevel.phone.page.study_v4.sentence.plan.card.StudySentenceMemory;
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
 * The context and activity fields and handleRequestError used throughout are not declared in this
 * class and come from LazyLoadFragment. loadData, overridden below, is that base class's hook and
 * here only runs loadStudyPlan.
 */
public class StudySentencePlanFragment extends LazyLoadFragment {
    /**
     * Task codes passed to startStudyTask, which maps each one to a count endpoint and a target
     * activity. They are plain selectors and are not the studyStatus values the bind methods
     * compare. The speak card launches TASK_READ, and a code outside 0 to 9 reaches the request
     * with an empty endpoint path.
     */
    public static final int TASK_PRE_EXAM=0;
    public static final int TASK_POST_EXAM=1;
    public static final int TASK_MEMORY=2;
    public static final int TASK_LISTEN=3;
    public static final int TASK_WRITE=4;
    public static final int TASK_TRANSLATE=5;
    public static final int TASK_PREPARE=6;
    public static final int TASK_OFFLINE=7;
    public static final int TASK_QUICK_REVIEW=8;
    public static final int TASK_READ=9;
    //单元课程选择
    private TextView bookmarkText=null;
    private LinearLayout bookmarkSelector=null;
    private TextView lessonNameText=null;
    private LinearLayout lessonSelector=null;
    /**
     * Ids of the selected plan, sent as an extra to the exam screens and the download service. It
     * is rebuilt from studyPlan in loadStudyPlan or replaced by the map the lesson popup returns,
     * and it is null after resetSelection. It also gains an examId key when the pre-exam result
     * card is clicked, and that key stays until the map is replaced.
     */
    private Map<String,Object> planDataMap;
    /**
     * unitId and lessonId hold the current selection as integer strings, so 3.0 from the server
     * becomes "3". They are handed to LessonSelectPopup to mark the current choice, and
     * resetSelection sets them to empty strings.
     */
    private String unitId;
    private String lessonId;
    //课程
    private View rootView;
    /**
     * Views of the task cards, each looked up once in bindViews. A card has a background, an
     * icon-font status glyph and count or score labels. resetTaskViews hides the labels and the
     * bind methods show them again.
     */
    private RelativeLayout preExamBg;
    private AliFontIconView preExamIcon;
    private TextView preExamScore;
    private TextView preExamScoreMsg;
    private RelativeLayout postExamBg;
    private TextView postExamTitle;
    private AliFontIconView postExamIcon;
    private TextView examAfterNum;
    private TextView postExamScore;
    private TextView postExamScoreMsg;
    private RelativeLayout memoryBg;
    private AliFontIconView memoryIcon;
    private TextView memoryNum;
    private TextView graspSum;
    private TextView preTestWrongNum;
    private TextView memoryStudyNum;
    private TextView memoryScoreText;
    private TextView memoryDurationText;
    private RelativeLayout listenBg;
    private AliFontIconView listenIcon;
    private TextView listenStateText;
    private TextView listenStudyNum;
    private TextView listenSum;
    private TextView listenScoreText;
    private TextView listenDurationText;
    private RelativeLayout translateBg;
    private AliFontIconView translateIcon;
    private TextView translateStateText;
    private TextView translateStudyNum;
    private TextView translateSum;
    private TextView translateScoreText;
    private TextView translateDurationText;
    private RelativeLayout prepareBg;
    private AliFontIconView prepareIcon;
    private TextView prepareSum;
    private RelativeLayout offlineBg;
    private AliFontIconView offlineIcon;
    private TextView offlineSum;
    private RelativeLayout writeBg;
    private AliFontIconView writeIcon;
    private TextView writeSum;
    private RelativeLayout speakBg;
    private AliFontIconView speakIcon;
    private TextView speakSum;
    private RelativeLayout reviewBg;
    private AliFontIconView reviewIcon;
    //计划Id
    private String planId="0";

    //设置课程ID
    public StudySentencePlanFragment setStudyIds(String studyCourseId, String planId) {
        // A null id becomes "0", the value loadStudyPlan and initSelectors treat as no course or
        // no plan chosen. The method returns this, so the call can be chained after construction.
        this.studyCourseId=(studyCourseId==null)?("0"):(studyCourseId);
        this.planId=(planId==null)?("0"):(planId);
        return this;
    }


    /**
     * Current course id as a string, where "0" means none; in that case loadStudyPlan only resets
     * the cards. A plan reply overwrites it, so after each load it holds the server's value.
     */
    private String studyCourseId;
    /**
     * Set by a code 34 event or by a plan reply that has a course. The lesson selector refuses to
     * open while it is blank.
     */
    private String textbookId;

    /**
     * Access and trial state copied from each plan reply. An expiredFlag of 1 or a courseStatus
     * below 0 blocks every task launcher, and all four values are passed to LessonSelectPopup.
     * Listeners read them when a card is clicked, not when it is bound, so a newer reply changes
     * what listeners that are already attached will do.
     */
    public int expiredFlag=0;
    public int courseStatus=0;
    public int tryType=0;
    public int tryUnitId=0;
    /**
     * Wraps the plan in loading, empty, error and success states. Its retry action reruns
     * loadStudyPlan.
     */
    private LoadDataLayout loadDataLayout;
    /**
     * Handles EventBus events on the main thread, so views can be touched directly. Code 34
     * carries a chosen course, 35 asks only for a reload, and 43 carries a course and plan pair;
     * any other code is ignored. Every handled code ends in loadStudyPlan.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        if(event.getCode()==34){
            //保存选中课程信息
            Map<String,Object> data=(Map<String,Object>)event.getData();
            // Numbers in the event map arrive boxed as Double. Casting to double and then to int
            // drops the fraction before string concatenation, so 25.0 becomes "25". A missing key
            // throws NullPointerException while unboxing.
            String courseId="" + (int)(double)data.get("studyCourseId");
            // The new id is compared before the field is overwritten. Choosing the same course
            // again keeps the unit, lesson and card state, while a different course clears them
            // first.
            if(!courseId.equals(this.studyCourseId)){
                //如果更新课程，则重置单元选择
                resetSelection();
            }
            // The new id is stored before loadStudyPlan runs, so the request sends it. It is also
            // saved to the session, which initSelectors reads when the id here is "0".
            this.studyCourseId=courseId;
            // Setting textbookId here lets the lesson selector open before the plan reply arrives.
            this.textbookId="" + (int)(double)data.get("textbookId");
            // planId goes back to "0" even when the course did not change, so the next request
            // sends 0 instead of the previous plan.
            planId="0";
            //绑定本地值
            bookmarkText.setText(""+data.get("bookName"));
            //更新当前课程
            session.UserSession.getInstance().setStudySentenceCourseId(studyCourseId);
            //加载数据
            loadStudyPlan();
        }else if(event.getCode()==35){
            // Reloads with the ids already held and leaves the selection as it is.
            loadStudyPlan();
        }else if(event.getCode()==43){
            //更新本地计划
            Map<String,Object> data=(Map<String,Object>)event.getData();
            // Unlike code 34, this path skips resetSelection. Both ids are replaced and the reply
            // rebinds the cards.
            this.studyCourseId="" + (int)(double)data.get("studyCourseId");
            // The plan id arrives as a number and becomes its integer string, so 108.0 gives
            // "108".
            planId="" + (int)(double)data.get("planId");
            //加载数据
            loadStudyPlan();
        }
    }

    /**
     * All loading goes through loadStudyPlan, whether the base class calls this hook, an event
     * arrives or the user retries.
     */
    @Override
    protected void loadData() {
        loadStudyPlan();
    }

    //加载学习计划
    private void  loadStudyPlan(){
        // With no course chosen there is nothing to request, so the cards are greyed out and the
        // load layout keeps its current state.
        if("0".equals(studyCourseId)){
            resetTaskViews();
            return;
        }
        //请求计划
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // Posts studyCourseId and planId to studySentence/index with caching off, tagged with this
        // fragment. Each chained builder call is cast back to PostRequest so that the next call
        // can be made on it.
        com.lzy.okgo.request.PostRequest req = (com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studySentence/index"))
                            .tag(StudySentencePlanFragment.this))
                            .params("studyCourseId",studyCourseId))
                            .params("planId",planId))
                            .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        // A reply counts as success only with code "0" and a non-empty data map. Transport
        // failures go to the inherited handleRequestError together with the load layout.
        req.execute(new JsonCallback<Resp<Map<String,Object>>>(context) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
                handleRequestError(loadDataLayout,response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
                // The body is the decoded Resp wrapper, and its code is compared as a string.
                Resp<Map<String,Object>> result = response.body();
                if ("0".equals(result.getCode())) {
                    Map<String,Object> dateMap=result.getData();
                    // A null map and a map with no entries are both treated as empty.
                    if(dateMap!=null && dateMap.size()>0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // The whole reply is stored first because bindStudyPlan later reads
                        // studyPlan from this field. That holds whether loadReviewTasks calls it
                        // directly or the download service's finish callback does.
                        studyPlanData=dateMap;
                        // The server's course id overrides the local one. A value of 0 here means
                        // the reply has no course, and the cards are only reset.
                        studyCourseId= "" + (int)(double)dateMap.get("studyCourseId");
                        if("0".equals(studyCourseId)){
                            resetTaskViews();
                        }else{
                            // The textbook id and the bookmark label are refreshed from the reply
                            // on every successful load.
                            textbookId= "" + (int)(double)dateMap.get("textbookId");
                            bookmarkText.setText("" + dateMap.get("bookmark"));
                            // The four access and trial values are stored before studyPlan is
                            // examined, so a reply without a plan still updates them. Each must be
                            // present as a number, or unboxing throws before the lesson data is
                            // read.
                            expiredFlag = (int) (double) dateMap.get("isExpired");
                            courseStatus = (int) (double) dateMap.get("courseStatus");
                            tryType = (int) (double) dateMap.get("tryType");
                            tryUnitId = (int) (double) dateMap.get("tryUnitId");

                            // A null studyPlan means no lesson plan yet. The cards are reset, but
                            // the bookmark and access fields set above stay, so the lesson
                            // selector can still be opened.
                            Map<String,Object> plan=(Map<String,Object>)dateMap.get("studyPlan");
                            if(plan==null){
                                resetTaskViews();
                            }else {
                                // unitId and lessonId come from the nested plan, while lessonName
                                // and planId come from the outer reply.
                                unitId = "" +  (int)(double)plan.get("unitId");
                                lessonId = "" +  (int)(double)plan.get("lessonId");
                                // The label shows the server's lessonName. The popup path builds
                                // the same label from unitName and lessonTitleSub instead.
                                lessonNameText.setText("" + dateMap.get("lessonName"));
                                // From here on, planId is the string that the later requests in
                                // this class send. It is passed to loadReviewTasks, which decides
                                // whether the cards are bound now or after the downloads finish.
                                planId = "" + (int)(double)dateMap.get("planId");
                                //对planDataMap赋值
                                planDataMap = new HashMap<>();
                                // planDataMap is rebuilt with the raw Double values of unitId, the
                                // plan's own id and lessonId. The exam and download screens
                                // receive it unchanged.
                                planDataMap.put("unitId", plan.get("unitId") );
                                planDataMap.put("planId", plan.get("id"));
                                planDataMap.put("lessonId",plan.get("lessonId"));
                                //对拓展计划赋值
                                loadReviewTasks(planId);
                            }
                        }
                    }else{
                        // Success with an empty map shows the empty state and leaves the cards and
                        // ids untouched.
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                } else{
                    // The server message appears as a toast, and the error state offers a retry.
                    ToastUtils.showShortToast(context, result.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });

    }


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the container is not used to resolve the
        // root view's layout parameters from XML.
        rootView = inflater.inflate(R.layout.study_sentence_plan_v4, null);
        // initSelectors sets loadDataLayout and the selector rows and may restore studyCourseId
        // from the session. It must therefore run before any loadStudyPlan call, which reads both.
        initSelectors();
        bindViews();
        //视图绑定
        return rootView;
    }

    /**
     * Field names and layout ids differ in places. For example, preTestWrongNum is the
     * sentenceSumGraspSum view, which fillPlanStats fills with the wrong-answer count.
     */
    private void bindViews(){
        preExamBg = rootView.findViewById(R.id.examBeforeBg);
        preExamIcon = rootView.findViewById(R.id.examBeforeIcoState);
        preExamScore = rootView.findViewById(R.id.examBeforeScore);
        preExamScoreMsg = rootView.findViewById(R.id.examBeforeScoreMsg);
        postExamBg = rootView.findViewById(R.id.examAfterBg);
        postExamIcon = rootView.findViewById(R.id.examAfterIcoState);
        postExamTitle = rootView.findViewById(R.id.examAfterTitle);
        examAfterNum = rootView.findViewById(R.id.examAfterNum);
        postExamScore = rootView.findViewById(R.id.examAfterScore);
        postExamScoreMsg = rootView.findViewById(R.id.examAfterScoreMsg);
        memoryBg = rootView.findViewById(R.id.memoryBg);
        memoryIcon = rootView.findViewById(R.id.memoryIcoState);
        memoryNum = rootView.findViewById(R.id.memoryNum);
        graspSum = rootView.findViewById(R.id.graspSum);
        preTestWrongNum = rootView.findViewById(R.id.sentenceSumGraspSum);
        memoryStudyNum = rootView.findViewById(R.id.memoryStudyNum);
        memoryScoreText = rootView.findViewById(R.id.memoryScore);
        memoryDurationText = rootView.findViewById(R.id.memoryDuration);
        listenBg = rootView.findViewById(R.id.listenBg);
        listenIcon = rootView.findViewById(R.id.listenIcoState);
        listenStateText = rootView.findViewById(R.id.listenTxtState);
        listenStudyNum = rootView.findViewById(R.id.listenStudyNum);
        listenSum = rootView.findViewById(R.id.listenSum);
        listenScoreText = rootView.findViewById(R.id.listenScore);
        listenDurationText = rootView.findViewById(R.id.listenDuration);
        translateBg = rootView.findViewById(R.id.translateBg);
        translateIcon = rootView.findViewById(R.id.translateIcoState);
        translateStateText = rootView.findViewById(R.id.translateTxtState);
        translateStudyNum = rootView.findViewById(R.id.translateStudyNum);
        translateSum = rootView.findViewById(R.id.translateSum);
        translateScoreText = rootView.findViewById(R.id.translateScore);
        translateDurationText = rootView.findViewById(R.id.translateDuration);
        prepareBg=rootView.findViewById(R.id.prepareBg);
        prepareIcon=rootView.findViewById(R.id.prepareIcoState);
        prepareSum=rootView.findViewById(R.id.prepareSum);
        offlineBg=rootView.findViewById(R.id.offlineBg);
        offlineIcon=rootView.findViewById(R.id.offlineIcoState);
        offlineSum=rootView.findViewById(R.id.offlineSum);
        writeBg=rootView.findViewById(R.id.writeBg);
        writeIcon=rootView.findViewById(R.id.writeIcoState);
        writeSum=rootView.findViewById(R.id.writeSum);
        speakBg=rootView.findViewById(R.id.speakBg);
        speakIcon=rootView.findViewById(R.id.speakIcoState);
        speakSum=rootView.findViewById(R.id.speakSum);
        reviewBg=rootView.findViewById(R.id.reviewBg);
        reviewIcon=rootView.findViewById(R.id.reviewIcoState);
    }


    /**
     * Last successful reply from studySentence/index. Both callers of bindStudyPlan pass this map,
     * not the smaller planDataMap.
     */
    private Map<String,Object> studyPlanData;

    //重置单元与计划选择
    private void resetSelection(){
        // Clears the previous course's unit, lesson and plan, sets planDataMap to null and puts
        // the prompt back on the lesson label. expiredFlag is reset here, while courseStatus,
        // tryType and tryUnitId keep their values until the next reply.
        planDataMap=null;
        unitId="";
        lessonId="";
        lessonNameText.setText("请选择单元...");
        planId="0";
        expiredFlag = 0;
        resetTaskViews();
    }

    /**
     * Puts every card into its locked look: grey background, lock glyph, hidden counts and no
     * click listener. bindStudyPlan calls it first, so each bind method only has to switch on what
     * the plan allows. The text resets at the end restore the placeholder labels that
     * fillPlanStats overwrites.
     */
    private void resetTaskViews(){
        preExamBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        preExamIcon.setVisibility(View.VISIBLE);
        preExamIcon.setText(R.string.circular_lock);
        preExamIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
        preExamIcon.setVisibility(View.GONE);
        preExamScore.setVisibility(View.GONE);
        preExamScoreMsg.setVisibility(View.GONE);
        // Removing listeners matters as much as the styling. Without it, a card bound for an
        // earlier plan would still launch its task with the plan map it captured then.
        preExamBg.setOnClickListener(null);

        postExamBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        examAfterNum.setVisibility(View.GONE);
        postExamIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
        postExamIcon.setText(R.string.circular_lock);
        postExamIcon.setVisibility(View.GONE);
        postExamScore.setVisibility(View.GONE);
        postExamScoreMsg.setVisibility(View.GONE);
        // The post-exam card has three clickable views, the background, the title and the score.
        // Each of their listeners is cleared here.
        postExamBg.setOnClickListener(null);
        postExamTitle.setOnClickListener(null);
        postExamScore.setOnClickListener(null);

        memoryBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        memoryIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
        memoryIcon.setText(R.string.circular_lock);
        memoryIcon.setVisibility(View.GONE);
        memoryScoreText.setTextColor(ContextCompat.getColor(context, R.color.text_light));
        memoryDurationText.setTextColor(ContextCompat.getColor(context, R.color.text_light));
        memoryNum.setVisibility(View.GONE);
        graspSum.setVisibility(View.GONE);
        preTestWrongNum.setVisibility(View.GONE);
        memoryStudyNum.setVisibility(View.GONE);
        memoryScoreText.setVisibility(View.GONE);
        memoryDurationText.setVisibility(View.GONE);
        memoryBg.setOnClickListener(null);
        listenBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        listenIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
        listenIcon.setText(R.string.circular_lock);
        listenIcon.setVisibility(View.GONE);
        listenStateText.setVisibility(View.GONE);
        listenScoreText.setTextColor(ContextCompat.getColor(context, R.color.text_light));
        listenDurationText.setTextColor(ContextCompat.getColor(context, R.color.text_light));
        listenSum.setVisibility(View.GONE);
        listenScoreText.setVisibility(View.GONE);
        listenDurationText.setVisibility(View.GONE);
        listenBg.setOnClickListener(null);
        translateBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        translateIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
        translateIcon.setText(R.string.circular_lock);
        translateIcon.setVisibility(View.GONE);
        translateStateText.setVisibility(View.GONE);
        translateScoreText.setTextColor(ContextCompat.getColor(context, R.color.text_light));
        translateDurationText.setTextColor(ContextCompat.getColor(context, R.color.text_light));
        translateSum.setVisibility(View.GONE);
        translateScoreText.setVisibility(View.GONE);
        translateDurationText.setVisibility(View.GONE);
        translateBg.setOnClickListener(null);
        prepareBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        prepareIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
        prepareIcon.setText(R.string.circular_lock);
        prepareIcon.setVisibility(View.GONE);
        prepareSum.setVisibility(View.GONE);
        prepareBg.setOnClickListener(null);
        offlineBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        offlineIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
        offlineIcon.setText(R.string.circular_lock);
        offlineIcon.setVisibility(View.GONE);
        offlineSum.setVisibility(View.GONE);
        offlineBg.setOnClickListener(null);
        writeBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        writeIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
        writeIcon.setText(R.string.circular_lock);
        writeIcon.setVisibility(View.GONE);
        writeSum.setVisibility(View.GONE);
        writeBg.setOnClickListener(null);
        speakBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        speakIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
        speakIcon.setText(R.string.circular_lock);
        speakIcon.setVisibility(View.GONE);
        speakSum.setVisibility(View.GONE);
        speakBg.setOnClickListener(null);
        reviewBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        reviewIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
        reviewIcon.setText(R.string.circular_lock);
        reviewIcon.setVisibility(View.GONE);
        reviewBg.setOnClickListener(null);
        //恢复文本
        preExamScore.setText("");
        // These placeholders use the same prefixes that fillPlanStats writes before it appends the
        // numbers.
        examAfterNum.setText("( )");
        postExamScore.setText("");
        memoryNum.setText("()");
        graspSum.setText("前测正确：");
        preTestWrongNum.setText("前测错误：");
        memoryStudyNum.setText("速记数量：");
        memoryScoreText.setText("");
        memoryDurationText.setText("");
        listenSum.setText("( )");
        listenStudyNum.setText("听写数量：");
        listenScoreText.setText("");
        listenDurationText.setText("");
        translateSum.setText("( )");
        translateStudyNum.setText("翻译数量：");
        translateScoreText.setText("");
        translateDurationText.setText("");
        prepareSum.setText("( )");
        offlineSum.setText("( )");
        writeSum.setText("( )");
        speakSum.setText("( )");


    }

    /**
     * Rebuilds all cards from the nested studyPlan map of a full reply. When studySyncMode is 2,
     * the sync binders open the listen and translate cards together for statuses 3 to 5. Any other
     * mode uses binders that open each card only at its own status. Every numeric key read here
     * and in the helpers must be present, or unboxing throws partway through and leaves the cards
     * half bound.
     */
    private void bindStudyPlan(Map<String,Object> dateMap){
        // Expects studyPlan to be present. loadStudyPlan checks this before it calls
        // loadReviewTasks, the route that leads here.
        Map<String,Object> studyPlan=(Map<String,Object>)dateMap.get("studyPlan");
        //默认关闭所有任务
        resetTaskViews();

        //统计信息
        fillPlanStats(studyPlan);
        // Read after fillPlanStats, so a missing studySyncMode throws when the labels are already
        // filled but no card state has been applied.
        int studySyncMode = (int)(double)studyPlan.get("studySyncMode");
        //绑定前测
        bindPreExamState(studyPlan);
        //绑定后测
        bindPostExamState(studyPlan);
        //绑定速记
        bindMemoryState(studyPlan);
        //绑定听写
        //synchronize mode
        if(2==studySyncMode){
            // Example with a pre-exam: at studyStatus 4, sync mode shows both listen and translate
            // as clickable. The other mode shows listen as done and translate as active.
            bindListenStateSync(studyPlan);
            bindTranslateStateSync(studyPlan);
        }else{
            bindListenState(studyPlan);
        //绑定翻译
            bindTranslateState(studyPlan);
        }
        // Whether the extra cards open depends only on beforeExamId, not on studyStatus.
        bindOtherTasks(studyPlan);
    }

    /**
     * Fills labels from the plan's counters; the labels stay hidden until a bind method shows
     * them. The wrong count is derived: sentenceSum 20 with graspSum 14 shows 前测错误：6. Scores are
     * the raw map value joined with "%", so a Double 85.0 shows as "85.0%" and a string shows
     * unchanged.
     */
    private void fillPlanStats(Map<String, Object> studyPlan) {
        preExamScore.setText(""+studyPlan.get("beforeScoreStr"));
        // Counts are wrapped in parentheses, so an afterExamSum of 12.0 shows "(12)".
        examAfterNum.setText("(" + (int)(double)studyPlan.get("afterExamSum") + ")");
        postExamScore.setText(""+studyPlan.get("afterScoreStr"));
        memoryNum.setText("(" + (int)(double)studyPlan.get("memorySum") + ")");
        graspSum.setText("前测正确："+(int)(double)studyPlan.get("graspSum"));
        preTestWrongNum.setText("前测错误："+((int)(double)studyPlan.get("sentenceSum")-(int)(double)studyPlan.get("graspSum")));
        memoryStudyNum.setText("速记数量："+ (int)(double)studyPlan.get("memoryStudyNum"));
        memoryScoreText.setText(studyPlan.get("memoryScore")+"%");
        memoryDurationText.setText(""+studyPlan.get("memoryDurationMMSS"));
        listenSum.setText("(" + (int)(double)(studyPlan.get("listenSum")) + ")");
        listenStudyNum.setText("听写数量："+(int)(double)(studyPlan.get("listenStudyNum")));
        listenScoreText.setText(studyPlan.get("listenScore")+"%");
        listenDurationText.setText(""+studyPlan.get("listenDurationMMSS"));
        translateSum.setText("(" + (int)(double)(studyPlan.get("translateSum")) + ")");
        translateStudyNum.setText("翻译数量："+(int)(double)(studyPlan.get("translateStudyNum")));
        translateScoreText.setText(studyPlan.get("translateScore")+"%");
        translateDurationText.setText(""+studyPlan.get("translateDurationMMSS"));
        prepareSum.setText("(" + (int) (double) (studyPlan.get("prepareSum")) + ")");
        offlineSum.setText("(" + (int) (double) (studyPlan.get("offlineSum")) + ")");
        writeSum.setText("(" + (int) (double) (studyPlan.get("writeSum")) + ")");
        speakSum.setText("(" + (int) (double) (studyPlan.get("speakSum")) + ")");
    }
    /**
     * The pre-exam card is first set green with a check glyph, then one of three cases applies.
     * With a beforeExamId above 0, the scores show and a click opens the exam result screen. With
     * no exam and studyStatus 0, the glyph turns to the in-progress sign and a click starts the
     * pre-exam. In every other case the card stays green with no listener.
     */
    private void bindPreExamState(Map<String, Object> studyPlan) {
        int beforeExamId = (int) (double) (studyPlan.get("beforeExamId"));
        preExamBg.setBackgroundResource(R.mipmap.btn_green_bg);
        preExamIcon.setText(R.string.circular_right);
        preExamIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
        // Any beforeExamId above 0 counts as a pre-exam being present. The same test decides the
        // memory, listen, translate and extra cards.
        if(beforeExamId>0){
            //有前测
            preExamScore.setVisibility(View.VISIBLE);
            preExamScoreMsg.setVisibility(View.VISIBLE);
            // The listener captures studyPlan from this bind, and it reads the planDataMap field
            // when it fires.
            preExamBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refund is checked before expiry, so a course that is both refunded and
                    // expired shows only the refund notice. The same two checks guard each
                    // launcher in this class, including startListenTask and startTranslateTask.
                    if(courseStatus < 0){
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                        builder2.setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                        return;
                    }
                    if(expiredFlag == 1){
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                        builder2.setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                        return;
                    }
                    Intent intent = new Intent(context, StudyExamResultActivity.class);
                    // examId is written into the shared planDataMap before the map is sent. The
                    // key therefore stays in that map for later intents until loadStudyPlan or the
                    // lesson popup replaces it. study_type 2 and pager_type 0 are passed to the
                    // result activity unchanged.
                    planDataMap.put("examId", studyPlan.get("beforeExamId"));
                    intent.putExtra("dataMap", (Serializable)planDataMap);
                    intent.putExtra("study_type", 2);
                    intent.putExtra("pager_type", 0);
                    startActivity(intent);
                }
            });
        }else if( (int) (double) (studyPlan.get("studyStatus"))== 0 ){
            //未学习，开始学习此任务
            preExamIcon.setText(R.string.circular_going);
            preExamIcon.setTextColor(ContextCompat.getColor(context, R.color.yellow_light));
            // Starting the pre-exam goes through startStudyTask, which asks for a count first,
            // rather than opening the exam screen directly.
            preExamBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(courseStatus < 0){
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                        builder2.setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                        return;
                    }
                    if(expiredFlag == 1){
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                        builder2.setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                        return;
                    }
                    startStudyTask(TASK_PRE_EXAM,studyPlan);
                }
            });
        }
        else{
            //进行中
            preExamIcon.setText(R.string.circular_going);
            preExamIcon.setTextColor(ContextCompat.getColor(context, R.color.yellow_light));
            preExamIcon.setVisibility(View.GONE);
        }
    }
    /**
     * Post-exam card, which branches first on whether the value read into afterExamId is above
     * zero. Inside that branch, status 5 makes the card active, status below 5 greys it, and
     * progressNew 100 marks it done; an afterExamId above 0 turns the card and title into report
     * links. Outside it, only a status above 5 changes the card, showing it green with its score
     * and no listener.
     */
    private void bindPostExamState(Map<String, Object> studyPlan) {
        int afterExamId = (int) (double) (studyPlan.get("beforeExamId"));
        if (afterExamId > 0) {
            int studyStatus = (int) (double) (studyPlan.get("studyStatus"));
            if (studyStatus == 5) {
                //正在后测
                postExamBg.setBackgroundResource(R.mipmap.btn_green_bg);
                examAfterNum.setVisibility(View.VISIBLE);
                postExamScore.setVisibility(View.VISIBLE);
                postExamScoreMsg.setVisibility(View.VISIBLE);
                postExamIcon.setVisibility(View.VISIBLE);
                postExamIcon.setTextColor(ContextCompat.getColor(context, R.color.yellow_light));
                postExamIcon.setText(R.string.circular_going);
                // When afterScoreStr equals this placeholder, the score message is hidden and no
                // report listener is attached to either score view.
                if( "未测".equals(""+studyPlan.get("afterScoreStr"))){
                    postExamScoreMsg.setVisibility(View.GONE);
                }else {
                    postExamScoreMsg.setVisibility(View.VISIBLE);
                    // The score and its message open the same post-exam report, and each one
                    // checks refund and expiry on its own.
                    postExamScore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(courseStatus < 0){
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                                builder2.setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                                return;
                            }
                            if(expiredFlag == 1){
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                                builder2.setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                                return;
                            }
                            Intent intent = new Intent(context, ReportSentenceStudyAfterActivity.class);
                            HashMap<String, Object> reportMap = new HashMap<>();
                            // The report screen gets the plan id as a Double inside a HashMap, so
                            // planId "57" becomes 57.0. Double.valueOf throws
                            // NumberFormatException if planId is not numeric.
                            reportMap.put("id", Double.valueOf(planId));
                            intent.putExtra("reportMap", reportMap);
                            context.startActivity(intent);
                        }
                    });

                    postExamScoreMsg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(courseStatus < 0){
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                                builder2.setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                                return;
                            }
                            if(expiredFlag == 1){
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                                builder2.setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                                return;
                            }
                            Intent intent = new Intent(context, ReportSentenceStudyAfterActivity.class);
                            HashMap<String, Object> reportMap = new HashMap<>();
                            reportMap.put("id", Double.valueOf(planId));
                            intent.putExtra("reportMap", reportMap);
                            context.startActivity(intent);
                        }
                    });
                }
                // While the status is 5, the background and the title both start the post-exam
                // through startStudyTask.
                postExamBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(courseStatus < 0){
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                            builder2.setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                            return;
                        }
                        if(expiredFlag == 1){
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                            builder2.setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                            return;
                        }
                        startStudyTask(TASK_POST_EXAM, studyPlan);
                    }
                });
                postExamTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(courseStatus < 0){
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                            builder2.setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                            return;
                        }
                        if(expiredFlag == 1){
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                            builder2.setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                            return;
                        }
                        startStudyTask(TASK_POST_EXAM, studyPlan);
                    }
                });
            }
            else{
                // progressNew 100 marks the plan finished and wins over the status check. A status
                // above 5 with progress below 100 gets neither look and keeps the grey reset
                // styling.
                int mRate = (int) (double) (studyPlan.get("progressNew"));
                if(mRate==100){
                    //完成
                    postExamBg.setBackgroundResource(R.mipmap.btn_green_bg);
                    examAfterNum.setVisibility(View.VISIBLE);
                    postExamScore.setVisibility(View.VISIBLE);
                    postExamScoreMsg.setVisibility(View.VISIBLE);
                    postExamIcon.setVisibility(View.VISIBLE);
                    postExamIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
                    postExamIcon.setText(R.string.right_bg);
                }else if(studyStatus < 5){
                    //未开始
                    postExamBg.setBackgroundResource(R.mipmap.btn_gray_bg);
                    postExamIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
                    postExamIcon.setText(R.string.right_bg);
                    // A grey, not-started card still shows its counts and score when afterExamId
                    // is above 0.
                    if( (int) (double) (studyPlan.get("afterExamId"))>0){
                        examAfterNum.setVisibility(View.VISIBLE);
                        postExamScore.setVisibility(View.VISIBLE);
                        postExamScoreMsg.setVisibility(View.VISIBLE);
                    }
                }
                // This check is separate from the styling above, so any afterExamId above 0 makes
                // the card and title open the report, whatever the progress.
                if((int) (double) (studyPlan.get("afterExamId"))>0) {
                    postExamBg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(courseStatus < 0){
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                                builder2.setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                                return;
                            }
                            if(expiredFlag == 1){
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                                builder2.setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                                return;
                            }
                            Intent intent = new Intent(context, ReportSentenceStudyAfterActivity.class);
                            HashMap<String, Object> reportMap = new HashMap<>();
                            reportMap.put("id", Double.valueOf(planId));
                            intent.putExtra("reportMap", reportMap);
                            context.startActivity(intent);
                        }
                    });
                    postExamTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(courseStatus < 0){
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                                builder2.setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                                return;
                            }
                            if(expiredFlag == 1){
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                                builder2.setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                                return;
                            }
                            Intent intent = new Intent(context, ReportSentenceStudyAfterActivity.class);
                            HashMap<String, Object> reportMap = new HashMap<>();
                            reportMap.put("id", Double.valueOf(planId));
                            intent.putExtra("reportMap", reportMap);
                            context.startActivity(intent);
                        }
                    });
                }
            }
        } else {
            int afterExamStatus = (int) (double) (studyPlan.get("studyStatus"));
            if(afterExamStatus > 5) {
                postExamBg.setBackgroundResource(R.mipmap.btn_green_bg);
                examAfterNum.setVisibility(View.VISIBLE);
                postExamScore.setVisibility(View.VISIBLE);
                postExamScoreMsg.setVisibility(View.VISIBLE);
                postExamIcon.setVisibility(View.VISIBLE);
                postExamIcon.setTextColor(ContextCompat.getColor(context, R.color.yellow_light));
                postExamIcon.setText(R.string.circular_going);
                postExamIcon.setVisibility(View.GONE);
                // Outside the branch, the score message is again hidden while afterScoreStr holds
                // the placeholder, and the in-progress glyph set just above ends up hidden.
                if ("未测".equals("" + studyPlan.get("afterScoreStr"))) {
                    postExamScoreMsg.setVisibility(View.GONE);
                } else {
                    postExamScoreMsg.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The memory card follows the same split on beforeExamId as the pre-exam card. With a
     * pre-exam, statuses 1 and 2 make it active, statuses above 2 show it done and a click only
     * shows a notice, and status 0 shows counts with no listener. Without one, a status above 2
     * shows the counts in the done colours with no listener; lower statuses keep the reset state.
     */
    private void bindMemoryState(Map<String, Object> studyPlan) {
       int beforeExamId = (int)(double)studyPlan.get("beforeExamId");
       if(beforeExamId>0){
           // With a pre-exam, the counts are shown for every status. Only the colours, glyph and
           // listener depend on the status below.
           memoryIcon.setVisibility(View.VISIBLE);
           memoryNum.setVisibility(View.VISIBLE);
           graspSum.setVisibility(View.VISIBLE);
           preTestWrongNum.setVisibility(View.VISIBLE);
           memoryStudyNum.setVisibility(View.VISIBLE);
           memoryScoreText.setVisibility(View.VISIBLE);
           memoryDurationText.setVisibility(View.VISIBLE);
           int studyStatus=(int)(double)studyPlan.get("studyStatus");
           // Example: status 2 gives a yellow active card that launches TASK_MEMORY. Status 3
           // keeps the yellow colours, but a click only shows the no-task notice.
           if(studyStatus==1 || studyStatus==2){
               //正在学习
               memoryBg.setBackgroundResource(R.mipmap.btn_yellow_bg);
               memoryIcon.setTextColor(ContextCompat.getColor(context, R.color.yellow_light));
               memoryIcon.setText(R.string.circular_going);
               memoryScoreText.setTextColor(ContextCompat.getColor(context, R.color.yellow));
               memoryDurationText.setTextColor(ContextCompat.getColor(context, R.color.yellow));
               memoryBg.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       if(courseStatus < 0){
                           AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                           builder2.setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                           return;
                       }
                       if(expiredFlag == 1){
                           AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                           builder2.setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                           return;
                       }
                       startStudyTask(TASK_MEMORY,studyPlan);
                   }
               });
           }else{
                   // For statuses above 2, the tick is shown only when memoryDuration is above 0.
                   // A plan past this step with no recorded duration therefore looks finished but
                   // has no tick.
                   if(studyStatus>2){
                       //已学习
                       if((int)(double)studyPlan.get("memoryDuration") > 0 ){
                           memoryIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
                           memoryIcon.setText(R.string.circular_right);
                           memoryIcon.setVisibility(View.VISIBLE);
                       }else{
                           memoryIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
                           memoryIcon.setText(R.string.circular_right);
                           memoryIcon.setVisibility(View.GONE);
                       }
                       memoryBg.setBackgroundResource(R.mipmap.btn_yellow_bg);
                       memoryScoreText.setTextColor(ContextCompat.getColor(context, R.color.yellow));
                       memoryDurationText.setTextColor(ContextCompat.getColor(context, R.color.yellow));
                       // The lambda passes the view along, but showNoTaskDialog does not use it.
                       memoryBg.setOnClickListener(view -> showNoTaskDialog(view));
                   }else{
                       //未学习
                       memoryIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
                       memoryIcon.setText(R.string.circular_right);
                       memoryIcon.setVisibility(View.GONE);
                   }
           }
       }else{
           //没有前测
           int studyStatus=(int)(double)studyPlan.get("studyStatus");
           // Without a pre-exam, the memory card never gets a listener in any branch.
           if(studyStatus>2){
               memoryNum.setVisibility(View.VISIBLE);
               graspSum.setVisibility(View.VISIBLE);
               preTestWrongNum.setVisibility(View.VISIBLE);
               memoryStudyNum.setVisibility(View.VISIBLE);
               memoryScoreText.setVisibility(View.VISIBLE);
               memoryDurationText.setVisibility(View.VISIBLE);
               memoryBg.setBackgroundResource(R.mipmap.btn_yellow_bg);
               memoryIcon.setTextColor(ContextCompat.getColor(context, R.color.yellow_light));
               memoryIcon.setText(R.string.circular_going);
               memoryIcon.setVisibility(View.GONE);
               memoryScoreText.setTextColor(ContextCompat.getColor(context, R.color.yellow));
               memoryDurationText.setTextColor(ContextCompat.getColor(context, R.color.yellow));

           }
       }
    }


    /**
     * The five extra cards open together, and only when a pre-exam exists; otherwise they keep the
     * reset look. Each click passes the refund and expiry checks and then calls startStudyTask
     * with that card's task code.
     */
    private void bindOtherTasks(Map<String, Object> studyPlan){
        int beforeExamId = (int)(double)studyPlan.get("beforeExamId");
        if(beforeExamId>0){
            prepareBg.setBackgroundResource(R.mipmap.btn_green_bg);
            prepareIcon.setVisibility(View.GONE);
            prepareSum.setVisibility(View.VISIBLE);
            prepareBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(courseStatus < 0){
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                        builder2.setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                        return;
                    }
                    if(expiredFlag == 1){
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                        builder2.setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                        return;
                    }
                    startStudyTask(TASK_PREPARE,studyPlan);
                }
            });
            offlineBg.setBackgroundResource(R.mipmap.btn_green_bg);
            offlineIcon.setVisibility(View.GONE);
            offlineSum.setVisibility(View.VISIBLE);
            offlineBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(courseStatus < 0){
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                        builder2.setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                        return;
                    }
                    if(expiredFlag == 1){
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                        builder2.setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                        return;
                    }
                    startStudyTask(TASK_OFFLINE,studyPlan);
                }
            });
            // The review card has no count label, unlike the other four extra cards.
            reviewBg.setBackgroundResource(R.mipmap.btn_green_bg);
            reviewIcon.setVisibility(View.GONE);
            reviewBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(courseStatus < 0){
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                        builder2.setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                        return;
                    }
                    if(expiredFlag == 1){
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                        builder2.setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                        return;
                    }
                    startStudyTask(TASK_QUICK_REVIEW,studyPlan);
                }
            });
            writeBg.setBackgroundResource(R.mipmap.btn_green_bg);
            writeIcon.setVisibility(View.GONE);
            writeSum.setVisibility(View.VISIBLE);
            writeBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(courseStatus < 0){
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                        builder2.setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                        return;
                    }
                    if(expiredFlag == 1){
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                        builder2.setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                        return;
                    }
                    startStudyTask(TASK_WRITE,studyPlan);
                }
            });
            // The speak card launches TASK_READ, which startStudyTask routes to StudySentenceRead.
            speakBg.setBackgroundResource(R.mipmap.btn_green_bg);
            speakIcon.setVisibility(View.GONE);
            speakSum.setVisibility(View.VISIBLE);
            speakBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(courseStatus < 0){
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                        builder2.setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                        return;
                    }
                    if(expiredFlag == 1){
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                        builder2.setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                        return;
                    }
                    startStudyTask(TASK_READ,studyPlan);
                }
            });
        }
    }

    /**
     * Non-sync listen card. With a pre-exam, status 3 is active, a status above 3 is done with a
     * tick only when listenDuration is above 0, and a status below 3 shows counts without a
     * listener. Without a pre-exam, only statuses above 3 show the counts, and no branch attaches
     * a listener.
     */
    private void bindListenState(Map<String, Object> studyPlan) {
        int beforeExamId = (int)(double)studyPlan.get("beforeExamId");
        if(beforeExamId>0){
            listenIcon.setVisibility(View.VISIBLE);
            listenSum.setVisibility(View.VISIBLE);
            listenScoreText.setVisibility(View.VISIBLE);
            listenStudyNum.setVisibility(View.VISIBLE);
            listenDurationText.setVisibility(View.VISIBLE);
            int studyStatus=(int)(double)studyPlan.get("studyStatus");
            // Example with a pre-exam: status 3 launches TASK_LISTEN, status 4 shows the card
            // done, and status 2 shows it grey with counts and no listener.
            if(studyStatus==3){
                //正在学习
                listenBg.setBackgroundResource(R.mipmap.btn_blue_bg);
                listenIcon.setTextColor(ContextCompat.getColor(context, R.color.yellow_light));
                listenIcon.setText(R.string.circular_going);
                listenScoreText.setTextColor(ContextCompat.getColor(context, R.color.blue));
                listenDurationText.setTextColor(ContextCompat.getColor(context, R.color.blue));
                listenBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(courseStatus < 0){
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                            builder2.setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                            return;
                        }
                        if(expiredFlag == 1){
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                            builder2.setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                            return;
                        }
                        startStudyTask(TASK_LISTEN,studyPlan);
                    }
                });
            }else {
                if(studyStatus>3){
                    //已学习
                    if((int)(double)studyPlan.get("listenDuration")>0){
                        //有学习时长
                        listenIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
                        listenIcon.setText(R.string.circular_right);
                        listenIcon.setVisibility(View.VISIBLE);
                    }else{
                        listenIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
                        listenIcon.setText(R.string.circular_right);
                        listenIcon.setVisibility(View.GONE);
                    }
                    listenBg.setBackgroundResource(R.mipmap.btn_blue_bg);
                    listenScoreText.setTextColor(ContextCompat.getColor(context, R.color.blue));
                    listenDurationText.setTextColor(ContextCompat.getColor(context, R.color.blue));

                }else{
                    //未学习
                    listenIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
                    listenIcon.setText(R.string.circular_right);
                    listenIcon.setVisibility(View.GONE);
                }
            }
        }else{
            int studyStatus=(int)(double)studyPlan.get("studyStatus");
            if(studyStatus>3){
                listenSum.setVisibility(View.VISIBLE);
                listenScoreText.setVisibility(View.VISIBLE);
                listenStudyNum.setVisibility(View.VISIBLE);
                listenDurationText.setVisibility(View.VISIBLE);
                listenBg.setBackgroundResource(R.mipmap.btn_blue_bg);
                listenIcon.setTextColor(ContextCompat.getColor(context, R.color.yellow_light));
                listenIcon.setText(R.string.circular_going);
                listenIcon.setVisibility(View.GONE);
                listenScoreText.setTextColor(ContextCompat.getColor(context, R.color.blue));
                listenDurationText.setTextColor(ContextCompat.getColor(context, R.color.blue));}
        }
    }

    /**
     * Sync-mode listen card. Statuses up to 2 keep the reset state, statuses 3 to 5 show the state
     * text and launch through startListenTask, and statuses above 5 show a tick with no listener.
     * beforeExamId is not consulted here. For example, status 5 is still clickable here, while the
     * non-sync binder treats it as done.
     */
    private void bindListenStateSync(Map<String, Object> studyPlan) {
        int studyStatus = (int)(double)studyPlan.get("studyStatus");
        // This empty branch leaves the card exactly as resetTaskViews left it.
        if(studyStatus <= 2){
            //前两关未学习完，不显示内容
        }else if(studyStatus <= 5){
            // Only this middle range shows listenStateText, and resetTaskViews hides it again on
            // the next bind.
            listenStateText.setVisibility(View.VISIBLE);
            listenSum.setVisibility(View.VISIBLE);
            listenScoreText.setVisibility(View.VISIBLE);
            listenStudyNum.setVisibility(View.VISIBLE);
            listenDurationText.setVisibility(View.VISIBLE);
            listenBg.setBackgroundResource(R.mipmap.btn_blue_bg);
            listenScoreText.setTextColor(ContextCompat.getColor(context, R.color.blue));
            listenDurationText.setTextColor(ContextCompat.getColor(context, R.color.blue));
            listenBg.setOnClickListener(view -> startListenTask(studyPlan,view));
        }else {
            listenSum.setVisibility(View.VISIBLE);
            listenScoreText.setVisibility(View.VISIBLE);
            listenStudyNum.setVisibility(View.VISIBLE);
            listenDurationText.setVisibility(View.VISIBLE);
            listenBg.setBackgroundResource(R.mipmap.btn_blue_bg);
            listenIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
            listenIcon.setText(R.string.circular_right);
            listenIcon.setVisibility(View.VISIBLE);
            listenScoreText.setTextColor(ContextCompat.getColor(context, R.color.blue));
            listenDurationText.setTextColor(ContextCompat.getColor(context, R.color.blue));
        }

    }

    /**
     * Launcher for the sync listen card: the access checks run at click time, then TASK_LISTEN
     * starts. The view argument is not used.
     */
    private void startListenTask(Map studyPlan,View view){
        if(courseStatus < 0){
            AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
            builder2.setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
            return;
        }
        if(expiredFlag == 1){
            AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
            builder2.setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
            return;
        }
        startStudyTask(TASK_LISTEN,studyPlan);
    }

    /**
     * Shows a fixed notice that there is no task to study now. The view argument is not used.
     */
    private void showNoTaskDialog(View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("提示：").setMessage("当前无学习任务，请进行其他任务学习！").setPositiveButton("确定", null).show();

    }

    /**
     * Non-sync translate card, built like bindListenState but one status later. Status 4 is
     * active, and a status above 4 is done with a tick only when translateDuration is above 0.
     * Without a pre-exam, only statuses above 4 show the counts, and no listener is attached.
     */
    private void bindTranslateState(Map<String, Object> studyPlan) {
        int beforeExamId = (int)(double)studyPlan.get("beforeExamId");
        if(beforeExamId>0){
            translateIcon.setVisibility(View.VISIBLE);
            translateSum.setVisibility(View.VISIBLE);
            translateScoreText.setVisibility(View.VISIBLE);
            translateDurationText.setVisibility(View.VISIBLE);
            translateStudyNum.setVisibility(View.VISIBLE);
            int studyStatus=(int)(double)studyPlan.get("studyStatus");
            // Example with a pre-exam: status 4 launches TASK_TRANSLATE, status 5 shows the card
            // done, and status 3 shows it grey with counts.
            if(studyStatus==4) {
                //正在学习
                translateBg.setBackgroundResource(R.mipmap.btn_red_bg);
                translateIcon.setTextColor(ContextCompat.getColor(context, R.color.yellow_light));
                translateIcon.setText(R.string.circular_going);
                translateScoreText.setTextColor(ContextCompat.getColor(context, R.color.red));
                translateDurationText.setTextColor(ContextCompat.getColor(context, R.color.red));
                translateBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(courseStatus < 0){
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                            builder2.setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                            return;
                        }
                        if(expiredFlag == 1){
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                            builder2.setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                            return;
                        }
                        startStudyTask(TASK_TRANSLATE,studyPlan);
                    }
                });
            }else {
                if(studyStatus>4){
                    if((int)(double)studyPlan.get("translateDuration")>0){
                        translateIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
                        translateIcon.setText(R.string.circular_right);
                        translateIcon.setVisibility(View.VISIBLE);
                    }else{
                        translateIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
                        translateIcon.setText(R.string.circular_right);
                        translateIcon.setVisibility(View.GONE);
                    }
                    translateBg.setBackgroundResource(R.mipmap.btn_red_bg);
                    translateScoreText.setTextColor(ContextCompat.getColor(context, R.color.red));
                    translateDurationText.setTextColor(ContextCompat.getColor(context, R.color.red));
                }else{
                    translateIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
                    translateIcon.setText(R.string.circular_right);
                    translateIcon.setVisibility(View.GONE);
                }
            }
        }else{
            int studyStatus=(int)(double)studyPlan.get("studyStatus");
            if(studyStatus>4){
                translateSum.setVisibility(View.VISIBLE);
                translateScoreText.setVisibility(View.VISIBLE);
                translateDurationText.setVisibility(View.VISIBLE);
                translateStudyNum.setVisibility(View.VISIBLE);
                translateBg.setBackgroundResource(R.mipmap.btn_red_bg);
                translateIcon.setTextColor(ContextCompat.getColor(context, R.color.yellow_light));
                translateIcon.setText(R.string.circular_going);
                translateIcon.setVisibility(View.GONE);
                translateScoreText.setTextColor(ContextCompat.getColor(context, R.color.red));
                translateDurationText.setTextColor(ContextCompat.getColor(context, R.color.red));

            }
        }
    }
    /**
     * The sync translate card uses the same thresholds, 2 and 5, as bindListenStateSync. In mode 2
     * the two cards therefore open and close together.
     */
    private void bindTranslateStateSync(Map<String, Object> studyPlan) {
        int studyStatus = (int)(double)studyPlan.get("studyStatus");
        if(studyStatus <= 2){
            //前二关未学习完成，不显示
        }else if(studyStatus<=5){

            translateStateText.setVisibility(View.VISIBLE);
            translateSum.setVisibility(View.VISIBLE);
            translateScoreText.setVisibility(View.VISIBLE);
            translateDurationText.setVisibility(View.VISIBLE);
            translateStudyNum.setVisibility(View.VISIBLE);
            translateBg.setBackgroundResource(R.mipmap.btn_red_bg);
            translateScoreText.setTextColor(ContextCompat.getColor(context, R.color.red));
            translateDurationText.setTextColor(ContextCompat.getColor(context, R.color.red));
            // The lambda defers to startTranslateTask, which repeats the access checks at click
            // time.
            translateBg.setOnClickListener(view -> startTranslateTask(studyPlan,view));
        }
        else{
            translateSum.setVisibility(View.VISIBLE);
            translateScoreText.setVisibility(View.VISIBLE);
            translateDurationText.setVisibility(View.VISIBLE);
            translateStudyNum.setVisibility(View.VISIBLE);

            translateBg.setBackgroundResource(R.mipmap.btn_red_bg);
            translateIcon.setTextColor(ContextCompat.getColor(context,R.color.white));
            translateIcon.setText(R.string.circular_right);
            translateIcon.setVisibility(View.VISIBLE);
            translateScoreText.setTextColor(ContextCompat.getColor(context, R.color.red));
            translateDurationText.setTextColor(ContextCompat.getColor(context, R.color.red));
        }
    }

    /**
     * Launcher for the sync translate card: refund and expiry checks, then TASK_TRANSLATE. The
     * view argument is not used.
     */
    private void startTranslateTask(Map studyPlan, View view) {
        if(courseStatus < 0){
            AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
            builder2.setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
            return;
        }
        if(expiredFlag == 1){
            AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
            builder2.setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
            return;
        }
        startStudyTask(TASK_TRANSLATE,studyPlan);
    }




    /**
     * Sets up the load layout and the two selector rows. It falls back to the course saved in the
     * session only when studyCourseId is exactly "0", as after setStudyIds with a null or "0" id.
     */
    private void initSelectors(){
        //设置当前课程
        if("0".equals(studyCourseId) ){
            studyCourseId = session.UserSession.getInstance().getStudySentenceCourseId();
        }

        loadDataLayout =  rootView.findViewById(R.id.mLoadDataLayout);
        // Retry ignores the status that failed and reruns the whole plan load with the current
        // ids.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadStudyPlan();
            }
        });

        //教程选择
        bookmarkText = rootView.findViewById(R.id.selectBookMark);
        bookmarkSelector = rootView.findViewById(R.id.toSelectBookMark);
        bookmarkSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,CourseSelectActivity.class);
                // Study type 3 and the current course id go to the course picker. No activity
                // result is read back here.
                intent.putExtra("study_type",3);
                intent.putExtra("id",studyCourseId);
                context.startActivity(intent);
            }
        });
        //单元选择
        lessonNameText=rootView.findViewById(R.id.selectLesson);
        lessonSelector =  rootView.findViewById(R.id.toSelectLesson);
        lessonSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lesson selector needs both a course and a textbook id, and shows a toast
                // while either is missing.
                if("0".equals(studyCourseId) || TextUtils2.isBlank(textbookId)){
                    ToastUtils.showShortToast(context,"请先选择学习课程!");
                    return;
                }
                // The popup receives study type 3, the current course, textbook, unit and lesson
                // ids, and the access and trial fields read at the moment of the click.
                LessonSelectPopup popup=new LessonSelectPopup(activity,3,studyCourseId,textbookId,unitId,lessonId, expiredFlag,courseStatus,tryType,tryUnitId);
                popup.toggle(rootView);
                // On selection, the popup's map replaces planDataMap as a whole, so it must carry
                // unitId, lessonId and planId as numbers. The label joins unitName and
                // lessonTitleSub with ">".
                popup.setOnSelectedListener((Map<String,Object> dataMap) ->{
                    popup.dismiss();
                    //进行数据绑定
                    planDataMap=dataMap;
                    // unitId and lessonId are kept as integer strings so the next popup opens on
                    // this choice.
                    unitId="" + (int)(double)dataMap.get("unitId");
                    lessonId="" + (int)(double)dataMap.get("lessonId");
                    //绑定本地值
                    lessonNameText.setText(dataMap.get("unitName")+">"+dataMap.get("lessonTitleSub"));
                    // The popup's planId replaces the field before the reload, so the request asks
                    // for the chosen lesson's plan.
                    planId= "" +  (int)(double) dataMap.get("planId");
                    loadStudyPlan();
                });
            }
        });
    }


    /**
     * Launches a task in two steps. A count request sends the planId field, not anything from
     * planData. A count of 0 reloads the plan and shows a notice; any other count opens the task's
     * activity. planData is the nested studyPlan map a card captured when it was bound, and it
     * supplies lessonId and studyCourseId for the intents.
     */
    public void startStudyTask(int studyType,Map<String,Object> planData){
        // Memory, listen and translate use their own count endpoints. Every other known code
        // shares findTaskSum.
        com.lzy.okgo.request.PostRequest req = (com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl(studyType==TASK_PRE_EXAM ? ("studySentence/findTaskSum") : (studyType==TASK_POST_EXAM ? ("studySentence/findTaskSum") : (studyType==TASK_MEMORY ? ("studySentence/findMemorySum") : (studyType==TASK_LISTEN ? ("studySentence/findListenSum") : (studyType==TASK_TRANSLATE ? ("studySentence/findTranslateSum") : (studyType==TASK_PREPARE? ("studySentence/findTaskSum"): (studyType==TASK_WRITE? ("studySentence/findTaskSum"): (studyType==TASK_READ? ("studySentence/findTaskSum"): (studyType==TASK_OFFLINE? ("studySentence/findTaskSum"): (studyType==TASK_QUICK_REVIEW ? ("studySentence/findTaskSum"):(""))))))))))))
                .tag(StudySentencePlanFragment.this))
                .params("planId",planId))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);

        // Failures are passed to handleRequestError with a null layout, unlike in loadStudyPlan.
        req.execute(new DialogCallback<Resp<Integer>>(context) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Integer>> response) {
                handleRequestError(null,response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Integer>> response) {
                Resp<Integer> result = response.body();
                // A reply code other than "0" produces nothing visible here.
                if ("0".equals(result.getCode())) {
                    //请求成功
                    int count=result.getData();
                    // The plan reloads first, so the cards show the updated state behind the
                    // notice. setCancelable(false) keeps the dialog open until its button is
                    // pressed.
                    if(count==0){
                        loadStudyPlan();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("提示：");
                        builder.setCancelable(false);
                        builder.setPositiveButton("知道了", null);
                        // Seven codes share the generic no-sentences message. Memory, listen and
                        // translate each get a message saying that their step is complete.
                        if(studyType==TASK_PRE_EXAM || studyType==TASK_POST_EXAM || studyType==TASK_PREPARE || studyType==TASK_WRITE
                                                    || studyType==TASK_READ || studyType==TASK_OFFLINE || studyType==TASK_QUICK_REVIEW){
                            builder.setMessage("本课暂无句子需要学习，请学习下一课或复习已学过的句子！");
                            builder.show();
                        }else if(studyType==TASK_MEMORY){
                            builder.setMessage("您的智能速记已学完，请继续下一关的学习！");
                            builder.show();
                        }else if(studyType==TASK_LISTEN){
                            builder.setMessage("您的智能听写已学完，请继续下一关的学习！");
                            builder.show();
                        }else if(studyType==TASK_TRANSLATE){
                            builder.setMessage("您的智能翻译已学完，请继续下一关的学习！");
                            builder.show();
                        }
                    }else{
                        // Both exam codes open the same exam screen and differ only in pager_type,
                        // 0 for the pre-exam and 1 for the post-exam. Both send planDataMap as
                        // planInfo, which may still hold the examId added by the result card.
                        if(studyType==TASK_PRE_EXAM){
                            Intent intent=new Intent(context, StudySentenceExamActivity.class);
                            intent.putExtra("planInfo",(Serializable) planDataMap);
                            intent.putExtra("pager_type",0);
                            intent.putExtra("studyCourseId",""+ (int)(double)planData.get("studyCourseId"));
                            startActivity(intent);
                        }else if(studyType==TASK_POST_EXAM){
                            Intent intent=new Intent(context, StudySentenceExamActivity.class);
                            intent.putExtra("planInfo",(Serializable) planDataMap);
                            intent.putExtra("pager_type",1);
                            intent.putExtra("studyCourseId",""+ (int)(double)planData.get("studyCourseId"));
                            startActivity(intent);
                        }else if(studyType==TASK_MEMORY){
                            // The remaining tasks pass planId as a string, plus lessonId and
                            // studyCourseId taken from the captured plan map.
                            Intent intent=new Intent(context, StudySentenceMemory.class);
                            intent.putExtra("planId",planId);
                            intent.putExtra("lessonId",""+ (int)(double)planData.get("lessonId"));
                            intent.putExtra("studyCourseId",""+ (int)(double)planData.get("studyCourseId"));
                            startActivity(intent);
                        }else if(studyType==TASK_LISTEN){
                            Intent intent=new Intent(context, StudySentenceListen.class);
                            intent.putExtra("planId",planId);
                            intent.putExtra("lessonId",""+ (int)(double)planData.get("lessonId"));
                            intent.putExtra("studyCourseId",""+ (int)(double)planData.get("studyCourseId"));
                            startActivity(intent);
                        }else if(studyType==TASK_TRANSLATE){
                            Intent intent=new Intent(context, StudySentenceTranslate.class);
                            intent.putExtra("planId",planId);
                            intent.putExtra("lessonId",""+ (int)(double)planData.get("lessonId"));
                            intent.putExtra("studyCourseId",""+ (int)(double)planData.get("studyCourseId"));
                            startActivity(intent);
                        }else if(studyType==TASK_WRITE){
                            Intent intent=new Intent(context, StudySentenceWrite.class);
                            intent.putExtra("planId",planId);
                            intent.putExtra("lessonId",""+ (int)(double)planData.get("lessonId"));
                            intent.putExtra("studyCourseId",""+ (int)(double)planData.get("studyCourseId"));
                            startActivity(intent);
                        }else if(studyType==TASK_PREPARE){
                            Intent intent=new Intent(context, StudySentencePrepare.class);
                            intent.putExtra("planId",planId);
                            intent.putExtra("lessonId",""+ (int)(double)planData.get("lessonId"));
                            intent.putExtra("studyCourseId",""+ (int)(double)planData.get("studyCourseId"));
                            startActivity(intent);
                        }else if(studyType==TASK_OFFLINE){
                            Intent intent=new Intent(context, StudySentenceOffline.class);
                            intent.putExtra("planId",planId);
                            intent.putExtra("lessonId",""+ (int)(double)planData.get("lessonId"));
                            intent.putExtra("studyCourseId",""+ (int)(double)planData.get("studyCourseId"));
                            startActivity(intent);
                        }else if(studyType==TASK_QUICK_REVIEW){
                            // The quick review intent is the only one that carries no
                            // studyCourseId extra.
                            Intent intent=new Intent(context, StudySentenceQuickReview.class);
                            intent.putExtra("planId",planId);
                            intent.putExtra("lessonId",""+ (int)(double)planData.get("lessonId"));
                            startActivity(intent);
                        }else if(studyType==TASK_READ){
                            Intent intent=new Intent(context, StudySentenceRead.class);
                            intent.putExtra("planId",planId);
                            intent.putExtra("lessonId",""+ (int)(double)planData.get("lessonId"));
                            intent.putExtra("studyCourseId",""+ (int)(double)planData.get("studyCourseId"));
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }


    /**
     * Set from the return value of bindService and cleared by onFinish after it unbinds. It stops
     * unbindService from being called for a connection that was never bound.
     */
    private boolean serviceBound=false;


    /*扩展计划安排请求的内容开始*/
    private void  loadReviewTasks(String planId){
        // Runs after each plan load that has a studyPlan. A non-empty taskList starts the download
        // service and defers bindStudyPlan to its finish callback; an empty or missing list binds
        // the cards at once. A failed request, empty data or a non-zero code only shows a toast,
        // so the cards keep whatever state they had before.
        if(!TextUtils2.isBlank(planId)) {
            // This request is tagged with the context rather than the fragment. It is held as the
            // base Request type, so caching and params are set in separate calls.
            com.lzy.okgo.request.base.Request req = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studySentenceOther/review")).tag(context);
            req.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
            req.params("planId", planId);
            req.execute(new DialogCallback<Resp<Map<String,Object>>>(context) {
                @Override
                public void onError(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
                    ToastUtils.showShortToast(context, "请求失败，请重试");
                }


                @Override
                public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
                    Resp<Map<String,Object>> result = response.body();
                    if ("0".equals(result.getCode())) {
                        Map<String, Object> dateMap=result.getData();
                        if(dateMap!=null && dateMap.size()>0) {
                            // taskList must be an ArrayList of maps, or this cast throws
                            // ClassCastException.
                            ArrayList<Map<String, Object>> data = (ArrayList<Map<String, Object>>) dateMap.get("taskList");
                            if(data!=null && data.size()>0) {
                                //有待下载的任务时启动下载服务
                                Intent intent = new Intent(activity, MkfileDownLoad.class);
                                // The extras are planDataMap under dateMap, the task list and type
                                // 1. The ArrayList goes through the Serializable overload of
                                // putExtra.
                                intent.putExtra("dateMap", (Serializable) planDataMap);
                                intent.putExtra("data", data);
                                intent.putExtra("type", 1);
                                // BIND_AUTO_CREATE creates the service if needed. The work starts
                                // in onServiceConnected, and the returned flag is kept for the
                                // later unbind.
                                serviceBound = activity.bindService(intent, downloadConnection, Context.BIND_AUTO_CREATE);
                            }else{
                                // There are no files to fetch, so the cards are bound straight
                                // from studyPlanData.
                                bindStudyPlan(studyPlanData);
                            }
                        }else{
                            // A successful code with empty data only shows the server message, and
                            // the cards are not bound.
                            ToastUtils.showShortToast(context, result.getMsg());
                        }
                    } else{
                        ToastUtils.showShortToast(context, result.getMsg());
                    }
                }
            });
        }
    }



    /**
     * Connection used by loadReviewTasks. Once bound, it starts the download with a callback that
     * owns a progress dialog. onStart creates and sizes the dialog, onProgress updates it, and
     * onFinish dismisses it, unbinds and binds the plan.
     */
    private ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the binder to be MkfileDownLoad's DownloadBinder, which gives
            // direct access to the service object.
            MkfileDownLoad.DownloadBinder downloadBinder = (MkfileDownLoad.DownloadBinder) service;
            downloadBinder.getService().start(new MkfileDownLoad.DownloadCallback() {
                // The dialog is created in onStart, so onProgress and onFinish depend on onStart
                // having run first.
                StudyMkFileDownDialog progressDialog=null;
                @Override
                public void onProgress(int progress,String log) {
                    Log.d("下载日志",progress+"%   "+log);
                    // progress is shown as the percentage and log as the file name, and the same
                    // pair is also written to the debug log.
                    progressDialog.setProgress(progress);
                    progressDialog.setFileName(log);
                }




                @Override
                public void onStart() {
                    // A new dialog with the app's Dialog style is created each time onStart runs.
                    progressDialog=new StudyMkFileDownDialog(context,R.style.Dialog);
                    progressDialog.showDialog();
                    // The dialog is a square two thirds of the screen width, with integer division
                    // before the multiply. A width of 1080 px gives 360 * 2 = 720, and 1000 gives
                    // 333 * 2 = 666.
                    int width=StatusBarUtil.getScreenWidth(activity)/3*2;
                    int height=width;
                    progressDialog.setSize(width,height);
                }
                @Override
                public void onFinish(int type, List<Map<String, Object>> data,Map<String, Object> dateMap) {
                    progressDialog.dismiss();
                    // Clearing the flag after unbinding stops a second onFinish from unbinding the
                    // same connection again.
                    if(serviceBound) {//注意解绑服务
                        activity.unbindService(downloadConnection);
                        serviceBound=false;
                    }
                    // The cards are bound from studyPlanData as it is at this moment, which may be
                    // a newer reply than the one that started the download.
                    Logger.d("下载完成，解除服务");
                    //改变显示内容
                    bindStudyPlan(studyPlanData);
                }
            });
        }
        // Nothing happens when the service disconnects, and serviceBound keeps its value.
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    /*扩展计划安排请求的内容结束*/

    @Override
    public boolean isLoadingEnabled() {
        return true;    // 默认开启懒加载
    }
}
