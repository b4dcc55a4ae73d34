/*
 * Shows a bottom popup where the learner picks a lesson for one of five study types, and sends the
 * choice to a listener. The constructor must run initPopupWindow first, because it inflates
 * contentView, and initViews and initListView look up their widgets in it; loadUnits then fills
 * the shared groups list with units. Tapping a unit fetches its lessons once and stores them as
 * that group's children. Tapping a lesson that already has a plan sends it straight to the
 * listener. Otherwise a chain of eligibility dialogs runs, then joinStudyPlan, which either
 * updates the child and notifies the listener, or lists up to three unfinished plans that post an
 * event bus message.
 */
package cn.garvevel.phone.page.study_v4.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.app.BaseApplication;
import cn.garvevel.phone.catalog.adapter.LessonSelectAdapter;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.CircularProgress;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.animatedExpandable.AnimatedExpandableListView;
import cn.garvevel.phone.ui.animatedExpandable.ExpandableGroup;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LessonSelectPopup extends PopupWindow {
    public static final String STUDY_TYPE = "study_type";
    //1:单词学习，2：短语学习，3：句子学习，4：课文学习，5：阅读
    public static final int STUDY_WORD = 1;
    public static final int STUDY_PHRASE = 2;
    public static final int STUDY_SENTENCE = 3;
    public static final int STUDY_LESSON = 4;
    public static final int STUDY_READ = 5;
    /**
     * The default of 1 (word study) is always replaced by the constructor's type argument.
     */
    private int studyType = 1;
    /**
     * The adapter holds this same list instance. loadUnits refills it in place and
     * loadPlanAndLesson sets children on its entries, so both must call the adapter's notify
     * methods for changes to appear. Click handlers index into it by adapter position.
     */
    private List<ExpandableGroup> groups = new ArrayList<>();
    private LessonSelectAdapter adapter;
    private OnSelectedListener selectedListener;
    private View contentView;

    private Activity activity;
    private Context context;
    private AnimatedExpandableListView expandableListView;
    private LoadDataLayout loadDataLayout;
    private String studyCourseId;
    private String textbookId;
    private String unitId;
    private String lessonId;
    private int tryType;
    private int tryUnitId;
    /**
     * A value of 1 blocks adding a new plan from the lesson click handler.
     */
    public int isExpired;
    private ImageButton closeButton;
    /**
     * 0 takes the trial-course check, a negative value blocks joining as a refunded course, and a
     * positive value applies neither restriction.
     */
    private int courseStatus;

    /**
     * The call order at the end matters: the later init methods find views inside contentView,
     * which only exists after initPopupWindow, and loadUnits needs both loadDataLayout and the
     * adapter to exist.
     */
    public LessonSelectPopup(Activity context,
                             int type,
                             String studyCourseId,
                             String textbookId,
                             String unitId,
                             String lessonId,
                             int isExpired,
                             int courseStatus,
                             int tryType,
                             int tryUnitId
    ) {
        this.activity = context;
        this.context = context;
        this.studyType = type;
        this.studyCourseId = studyCourseId;
        this.textbookId = textbookId;
        this.unitId = unitId;
        this.lessonId = lessonId;
        this.isExpired = isExpired;
        this.courseStatus = courseStatus;
        this.tryType = tryType;
        this.tryUnitId = tryUnitId;
        initPopupWindow();
        initViews();
        initListView();
        loadUnits();
    }

    private void initListView() {
        expandableListView = contentView.findViewById(R.id.mExpandableListView);
        // The adapter gets the current unit and lesson ids, plus a reference to this popup.
        adapter = new LessonSelectAdapter(context,groups,this, unitId, lessonId);
        expandableListView.setAdapter(adapter);
        expandableListView.setGroupIndicator(null);
        // Returning true from this listener consumes the tap, so the list's own instant expand
        // never runs and only the animated collapse and expand calls below take effect.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                //点击展开
                if (expandableListView.isGroupExpanded(groupPosition)) {
                    expandableListView.collapseGroupWithAnimation(groupPosition);
                } else {
                    // Lessons are fetched only when the unit has an id and no children yet. After
                    // a load fills them, later taps just expand from the cached children; if the
                    // server sent an empty list, the next tap fetches again.
                    Map groupData = groups.get(groupPosition).getGroupData();
                    if (groupData != null
                            && groupData.get("id") != null
                            && groups.get(groupPosition).getChildren().size()<=0 ) {
                        // The id is expected as a Double in the map and is truncated to an int
                        // string, for example 12.0 becomes "12", because the request sends it as
                        // text.
                        String id_temp = "" + (int) ((Double) groupData.get("id")).doubleValue();
                        loadPlanAndLesson(v,groupPosition,id_temp);
                    }else{
                        expandableListView.expandGroupWithAnimation(groupPosition);
                    }
                }
                return true;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // cData is the child map itself, not a copy. Adding unitName here means the
                // listener later receives the unit name along with the lesson fields.
                Map groupData = groups.get(groupPosition).getGroupData();
                Map cData = (Map) groups.get(groupPosition).getChildren().get(childPosition);
                cData.put("unitName",groupData.get("unitName"));
                // planId is expected as a Double. joinStudyPlan writes back the Double from the
                // server, so a lesson that was just joined passes this cast and goes straight to
                // the listener on the next tap.
                int planId = (int) ((Double) cData.get("planId")).doubleValue();
                if(planId == 0){//未加入学习计划
                    // The checks run in order (expired, plan-adding permission, trial unit,
                    // refund), and the first one that fails shows its own dialog and stops; only
                    // if all pass is the confirmation shown.
                    if(isExpired==1){//课程过期提示
                        new AlertDialog.Builder(context)
                                .setTitle("提示：")
                                .setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
                                .setPositiveButton("确定", null)
                                .show();
                        return false;
                    }
                    //是否可以添加学习计划
                    if(0==BaseApplication.getInstance().session.getMemberInfo().getIsAddPlan()&& studyType !=STUDY_READ){
                        new AlertDialog.Builder(context)
                                .setTitle("提示：")
                                .setMessage("您暂时无法添加学习计划，请联系老师为您添加！")
                                .setNegativeButton("确定", null)
                                .setCancelable(false)
                                .show();
                        return false;
                    }
                    if(courseStatus == 0){
                        // With tryType 0, only the trial unit may get a plan. For example, if
                        // tryUnitId is 7, a lesson whose unitId is 9 is refused and a lesson in
                        // unit 7 falls through to the confirmation.
                        if(tryType == 0) {//试学课程只能为试学单元添加学习计划
                            int unitId = (int) ((Double) cData.get("unitId")).doubleValue();
                            if(tryUnitId!=unitId) {
                                new AlertDialog.Builder(context)
                                        .setTitle("提示：")
                                        .setMessage("当前为试学课程，暂时无法添加学习计划，请联系老师为您升级到正式课程！")
                                        .setNegativeButton("确定", null)
                                        .setCancelable(false)
                                        .show();
                                return false;
                            }
                        }
                    }else if(courseStatus<0){//已退款课程
                        new AlertDialog.Builder(context)
                                .setTitle("提示：")
                                .setMessage("您的课程已退款，暂无法学习！")
                                .setNegativeButton("确定", null)
                                .setCancelable(false)
                                .show();
                        return false;
                    }
                    // The join request is sent only after the user confirms.
                    new AlertDialog.Builder(context)
                            .setTitle("提示：")
                            .setMessage("您确定为该课添加学习计划吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The group and child positions are captured now and used
                                    // again when the response arrives, so groups must not be
                                    // reloaded in between or they could point at a different
                                    // child.
                                    joinStudyPlan(cData, groupPosition, childPosition);
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                }else{//已在学习计划里
                    // A lesson that is already planned needs no server call and goes directly to
                    // the listener.
                    if(selectedListener!=null) {
                        selectedListener.onSelected(cData);
                    }
                }
                return false;
            }
        });
    }

    private void initPopupWindow() {
        // 获取弹窗布局的视图
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so its size comes from the setWidth and setHeight
        // calls below, not from layout params.
        contentView = mLayoutInflater.inflate(R.layout.lesson_select_window_v4, null);
        int width = StatusBarUtil.getScreenWidth(activity);
        // Integer division happens before the multiplication. A 1920-pixel screen gives 640*2 =
        // 1280, and a 2000-pixel screen gives 666*2 = 1332 rather than 1333.
        int height = StatusBarUtil.getScreenHeight(activity)/3*2;

        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(width);
        // 设置弹出窗体的高
        this.setHeight(height);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置点击窗体外部可关闭
        this.setOutsideTouchable(true);
        // Together with setFocusable and setOutsideTouchable, this lets the popup take touches and
        // close when the user taps outside it.
        this.setTouchable(true);
        this.update();
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable());
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.popWindow_animation);
        //设置背景暗
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // This runs in the constructor, so the activity window drops to 0.7 alpha as soon as the
        // popup is built, even before toggle shows it. The overridden dismiss sets it back to 1.0.
        lp.alpha = 0.7f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    private void initViews() {
        loadDataLayout = contentView.findViewById(R.id.mLoadDataLayout);
        // A retry from the load layout simply repeats the whole unit request.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                loadUnits();
            }
        });

        closeButton = contentView.findViewById(R.id.toClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This calls the overridden dismiss, so window brightness is restored as well.
                dismiss();
            }
        });
    }

    /**
     * v is the group row that was tapped. Its arrow is swapped for a spinner during the request,
     * and onFinish swaps them back whether the request succeeded or failed.
     */
    private void loadPlanAndLesson(View v, final int groupPosition,String unitId){
        final ImageView arrow = v.findViewById(R.id.arrow);
        final CircularProgress mCircularProgress = v.findViewById(R.id.mCircularProgress);
        arrow.setVisibility(View.GONE);
        mCircularProgress.setVisibility(View.VISIBLE);
        // Any study type outside 1 to 5 keeps this word endpoint as the fallback.
        String api = "studyWord/findPlanAndLesson";
        if(studyType==STUDY_WORD){
            api = "studyWord/findPlanAndLesson";
        }else if(studyType==STUDY_PHRASE){
            api = "studyPhrase/findPlanAndLesson";
        }else if(studyType==STUDY_SENTENCE){
            api = "studySentence/findPlanAndLesson";
        }else if(studyType==STUDY_LESSON){
            api = "studyLesson/findPlanAndLesson";
        }else if(studyType==STUDY_READ){
            api = "studyRead/findPlanAndLesson";
        }
        com.lzy.okgo.request.base.Request httpRequest = com.lzy.okgo.OkGo.<Resp<List<Map<String, Object>>>>post(ApiEndpoints.buildApiUrl(api))
                .tag(context);
        httpRequest.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        httpRequest.params("unitId",unitId);
        httpRequest.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> resp = response.body();
                String code = resp.getCode();
                if("0".equals(code)){
                    List<Map<String, Object>> data = resp.getData();
                    // The response list is copied into a new list, and that list becomes the
                    // group's children.
                    if(data!=null&&data.size()>0){
                        ExpandableGroup advance = groups.get(groupPosition);
                        List<Map<String, Object>> cData = new ArrayList<>();
                        for (int i=0;i<data.size();i++) {
                            Map<String, Object> planLesson = data.get(i);
                            cData.add(planLesson);
                        }
                        advance.setChildren(cData);
                    }
                    // The group expands even when the server returned no lessons, so the user sees
                    // an empty unit instead of nothing happening.
                    expandableListView.expandGroupWithAnimation(groupPosition);
                }else{
                    // A non-zero code only shows the server's message; the group stays collapsed
                    // with no children, so tapping it again retries.
                    ToastUtils.showShortToast(context,resp.getMsg());
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {

            }

            @Override
            public void onFinish() {
                arrow.setVisibility(View.VISIBLE);
                mCircularProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The endpoint and the textbookId parameter depend on the study type, and unknown types fall
     * back to the word endpoint. Progress and errors are shown through loadDataLayout.
     */
    private void loadUnits(){
        String api = "courseSelect/findWordUnitForSelect";
        if(studyType==STUDY_WORD){
            api = "courseSelect/findWordUnitForSelect";
        }else if(studyType==STUDY_PHRASE){
            api = "courseSelect/findPhraseUnitForSelect";
        }else if(studyType==STUDY_SENTENCE){
            api = "courseSelect/findSentenceUnitForSelect";
        }else if(studyType==STUDY_LESSON){
            api = "courseSelect/findLessonUnitForSelect";
        }else if(studyType==STUDY_READ){
            api = "courseSelect/findReadUnitForSelect";
        }
        // 10:加载中
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.request.base.Request httpRequest = com.lzy.okgo.OkGo.<Resp<List<Map<String, Object>>>>post(ApiEndpoints.buildApiUrl(api))
                .tag(context);
        httpRequest.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        if(studyType==STUDY_WORD){
            httpRequest.params("textbookId",textbookId);
        }else if(studyType==STUDY_PHRASE){
            httpRequest.params("textbookId",textbookId);
        }else if(studyType==STUDY_SENTENCE){
            httpRequest.params("textbookId",textbookId);
        }else if(studyType==STUDY_LESSON){
            httpRequest.params("textbookId",textbookId);
        }else if(studyType==STUDY_READ){
            httpRequest.params("textbookId",textbookId);
        }
        httpRequest.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> resp = response.body();
                String code = resp.getCode();
                if("0".equals(code)){
                    List<Map<String, Object>> data = resp.getData();
                    // A null or empty unit list only shows a toast and leaves groups unchanged.
                    if(data!=null&&data.size()>0){
                        if(data.size()>0){
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            if(groups!=null){
                                // Old units are cleared and the adapter is told its data is
                                // invalid before refilling, so the list never shows stale rows
                                // during a retry.
                                groups.clear();
                                adapter.notifyDataSetInvalidated();
                            }
                            for(int i=0;i<data.size();i++){
                                Map<String, Object> map = data.get(i);
                                ExpandableGroup group = new ExpandableGroup();
                                // Each unit map becomes one group: unitName is the title ("null"
                                // if the key is missing) and the whole map is the group data,
                                // whose id the group click handler reads.
                                group.setTitle(""+map.get("unitName"));
                                group.setGroupData(map);
                                groups.add(group);
                            }
                            adapter.notifyDataSetInvalidated();
                        }else{
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                        }
                    }else{
                        ToastUtils.showShortToast(context,"暂无学习任务!");
                    }
                }else{
                    ToastUtils.showShortToast(context,resp.getMsg());
                    // The ERROR status is where the layout's retry listener, set up in initViews,
                    // can start loadUnits again.
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }
        });
    }

    /**
     * item is the same child map the click handler got from groups, so it is mutated below through
     * childItem as well.
     */
    private void joinStudyPlan(final Map item,final int groupPosition,final int childPosition){
        if(item!=null) {
            String api = "studyWord/joinWordPlan";
            if(studyType==STUDY_WORD){
                api = "studyWord/joinWordPlan";
            }else if(studyType==STUDY_PHRASE){
                api = "studyPhrase/joinPhrasePlan";
            }else if(studyType==STUDY_SENTENCE){
                api = "studySentence/joinSentencePlan";
            }else if(studyType==STUDY_LESSON){
                api = "studyLesson/joinLessonPlan";
            }else if(studyType==STUDY_READ){
                api = "studyRead/joinReadPlan";
            }

            // The lesson id is truncated from its Double form to an int string, for example 305.0
            // becomes "305".
            String lessonId = ""+(int) ((Double) item.get("lessonId")).doubleValue();
            com.lzy.okgo.request.base.Request httpRequest = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>
                    post(ApiEndpoints.buildApiUrl(api))
                    .tag(context);
            httpRequest.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
            httpRequest.params("lessonId",lessonId);
            if(studyType==STUDY_WORD){
                httpRequest.params("studyCourseId",studyCourseId);
            }else if(studyType==STUDY_PHRASE){
                httpRequest.params("studyCourseId",studyCourseId);
            }else if(studyType==STUDY_SENTENCE){
                httpRequest.params("studyCourseId",studyCourseId);
            }else if(studyType==STUDY_LESSON){
                httpRequest.params("studyCourseId",studyCourseId);
            }else if(studyType==STUDY_READ){
                httpRequest.params("studyCourseId",studyCourseId);
                httpRequest.params("lessonId",lessonId);
            }
            httpRequest.execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    Resp<Map<String, Object>> resp = response.body();
                    String code = resp.getCode();
                    if("0".equals(code)){
                        Map<String, Object> data = resp.getData();
                        if(data!=null&&data.size()>0){
                            int planId = (int) ((Double) data.get("planId")).doubleValue();
                            // A positive planId means the plan was created. The child is marked as
                            // planned with zero progress, so the list redraws and later taps skip
                            // the join flow. The listener then receives the same updated map.
                            if(planId>0) {//添加学习计划成功直接跳转练习
                                Map childItem = (Map) groups.get(groupPosition).getChildren().get(childPosition);
                                childItem.put("planId",data.get("planId"));
                                childItem.put("progressNew",0.0);
                                adapter.notifyDataSetChanged();
                                if(selectedListener!=null) {
                                    selectedListener.onSelected(item);
                                }
                            }else{//添加学习计划失败，提示学员先学习已有计划
                                List<Map<String, Object>> planList = (List<Map<String, Object>>) data.get("planList");
                                if(planList!=null&&planList.size()>0){
                                    showPlanDialog(planList);
                                }
                            }
                        }
                    }else{
                        ToastUtils.showShortToast(context,resp.getMsg());
                    }
                }

                @Override
                public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    ToastUtils.showShortToast(context,"请求失败，请重试");
                }
            });
        }
    }

    /**
     * Fills a full-width custom dialog with one row for each of the first three entries in
     * planList; further entries are not shown. Rows for missing or null entries are hidden.
     */
    private void showPlanDialog(List<Map<String, Object>> planList){
        //选择学习计划对话框
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // show() is called before the window's gravity, size and content view are set, so those
        // calls act on the window the dialog has already created.
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
        // Together with setCanceledOnTouchOutside(false), this makes the close icon and the study
        // buttons the only ways to leave the dialog.
        dialog.setCancelable(false);

        // Width fills the screen and height wraps the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//宽度铺满，高度自适应
        Window window = dialog.getWindow();
        //设置窗口内容
        window.setContentView(R.layout.lesson_select_no_study_course_dialog_v4);
        AliFontIconView close = window.findViewById(R.id.toClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView title = window.findViewById(R.id.title);
        if (studyType == STUDY_WORD) {
            title.setText("星学堂单词同步课");
        } else if (studyType == STUDY_PHRASE) {
            title.setText("星学堂短语同步课");
        } else if (studyType == STUDY_SENTENCE) {
            title.setText("星学堂句子同步课");
        } else if (studyType == STUDY_LESSON) {
            title.setText("星学堂课文同步课");
        } else if (studyType == STUDY_READ) {
            title.setText("星学堂阅读专项课");
        }
        TextView content = window.findViewById(R.id.msg);
        // The greeting puts the member's name from the app session in front of the fixed message.
        content.setText(BaseApplication.getInstance().session.getMemberInfo().getSname()+" 同学您好，系统监测到您还有未完成的课文，请先学习未完成的课文，再进行新的课文学习！");
        if(planList.size()>=1&& planList.get(0)!=null) {
            final Map<String, Object> plan01 = planList.get(0);
            window.findViewById(R.id.bookmarkLay01).setVisibility(View.VISIBLE);
            TextView bookmark01 = window.findViewById(R.id.bookmark01);
            bookmark01.setText(""+plan01.get("bookmark"));
            View toStudy01 = window.findViewById(R.id.toStudy01);
            toStudy01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the dialog and this popup are closed before the event is posted, so the
                    // receiver does not open a study screen underneath them.
                    dialog.dismiss();
                    dismiss();
                    // The event code depends on the study type, and the plan map is the payload.
                    // If the type is outside 1 to 5, no event is posted.
                    if(studyType == STUDY_WORD){
                        EventBusUtil.post(new EventBusEvent<>(41, plan01));
                    }else if(studyType == STUDY_PHRASE){
                        EventBusUtil.post(new EventBusEvent<>(46, plan01));
                    }else if(studyType == STUDY_SENTENCE){
                        EventBusUtil.post(new EventBusEvent<>(43, plan01));
                    }else if(studyType == STUDY_LESSON){
                        EventBusUtil.post(new EventBusEvent<>(44, plan01));
                    }else if(studyType == STUDY_READ){
                        EventBusUtil.post(new EventBusEvent<>(58, plan01));
                    }
                }
            });
        }else{
            window.findViewById(R.id.bookmarkLay01).setVisibility(View.GONE);
        }

        // Same handling as the first row, for the second plan in the list.
        if(planList.size()>=2&& planList.get(1)!=null) {
            final Map<String, Object> plan02 = planList.get(1);
            window.findViewById(R.id.bookmarkLay02).setVisibility(View.VISIBLE);
            TextView bookmark02 = window.findViewById(R.id.bookmark02);
            bookmark02.setText(""+plan02.get("bookmark"));
            View toStudy02 = window.findViewById(R.id.toStudy02);
            toStudy02.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dismiss();
                    if(studyType == STUDY_WORD){
                        EventBusUtil.post(new EventBusEvent<>(41, plan02));
                    }else if(studyType == STUDY_PHRASE){
                        EventBusUtil.post(new EventBusEvent<>(46, plan02));
                    }else if(studyType == STUDY_SENTENCE){
                        EventBusUtil.post(new EventBusEvent<>(43, plan02));
                    }else if(studyType == STUDY_LESSON){
                        EventBusUtil.post(new EventBusEvent<>(44, plan02));
                    }else if(studyType == STUDY_READ){
                        EventBusUtil.post(new EventBusEvent<>(58, plan02));
                    }
                }
            });
        }else{
            window.findViewById(R.id.bookmarkLay02).setVisibility(View.GONE);
        }

        // Same handling as the first row, for the third and last plan that can be shown.
        if(planList.size()>=3&& planList.get(2)!=null) {
            final Map<String, Object> plan03 = planList.get(2);
            window.findViewById(R.id.bookmarkLay03).setVisibility(View.VISIBLE);
            TextView bookmark03 = window.findViewById(R.id.bookmark03);
            bookmark03.setText(""+plan03.get("bookmark"));
            View toStudy03 = window.findViewById(R.id.toStudy03);
            toStudy03.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dismiss();
                    if(studyType == STUDY_WORD){
                        EventBusUtil.post(new EventBusEvent<>(41, plan03));
                    }else if(studyType == STUDY_PHRASE){
                        EventBusUtil.post(new EventBusEvent<>(46, plan03));
                    }else if(studyType == STUDY_SENTENCE){
                        EventBusUtil.post(new EventBusEvent<>(43, plan03));
                    }else if(studyType == STUDY_LESSON){
                        EventBusUtil.post(new EventBusEvent<>(44, plan03));
                    }else if(studyType == STUDY_READ){
                        EventBusUtil.post(new EventBusEvent<>(58, plan03));
                    }
                }
            });
        }else{
            window.findViewById(R.id.bookmarkLay03).setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        // super.dismiss() closes the popup first, then the activity window's alpha goes back to
        // full.
        super.dismiss();
        //恢复背景亮度
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1.0f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Only one listener is kept; a new call replaces the old one, and with null, selections are
     * ignored.
     */
    public void setOnSelectedListener(OnSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    /**
     * Receives the chosen lesson's child map, which includes the unitName added by the click
     * handler and, after a successful join, the new planId.
     */
    public interface OnSelectedListener{
        void onSelected(Map<String, Object> item);
    }

    /**
     * Shows the popup at the bottom of the window that holds v with no offset, or dismisses it if
     * it is already showing, so the same button can open and close it.
     */
    public void toggle(View v){
        if(!isShowing()){
            showAtLocation(v, Gravity.BOTTOM,0,0);
        }else{
            dismiss();
        }
    }
}
