/*
 * Shows a right-side filter panel with two expandable groups: courses (group 0) and learning units
 * of the chosen course (group 1). Each group starts with one placeholder child. When a collapsed
 * group is tapped, its children are fetched from the server and the group expands only after a
 * successful response. Tapping a course stores its textbookId and clears the unit list and any
 * chosen lessonId. Tapping a unit stores its lessonId. The adapter is told about each choice so it
 * can mark it. The reset and OK buttons pass the current textbookId and lessonId to the registered
 * OnFilterListener.
 */
package cn.garvevel.phone.page.study_v4.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lzy.okgo.OkGo;

import cn.garvevel.phone.R;
import cn.garvevel.phone.catalog.adapter.ExpandableFilterAdapter;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.CircularProgress;
import cn.garvevel.phone.ui.animatedExpandable.AnimatedExpandableListView;
import cn.garvevel.phone.ui.animatedExpandable.ExpandableGroup;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学习课程筛选界面
 */
public class LessonFilterWindow extends PopupWindow {
    /**
     * 学习课程类型
     */
    public static final int studyTypeCourse = 7;

    /**
     * The host activity, held so its window can be dimmed while the panel exists and restored in
     * dismiss().
     */
    private Activity activity;
    private Context context;
    private View contentView;

    /**
     * The textbookId and lessonId chosen so far. They start from the constructor arguments, and an
     * empty string means nothing is chosen.
     */
    private String textbookId;
    private String lessonId;

    /**
     * Group 0 is the course group and group 1 is the unit group. The click handlers address them
     * by these fixed indexes.
     */
    private List<ExpandableGroup> groups = new ArrayList<ExpandableGroup>();

    private AnimatedExpandableListView expandableList;
    private ExpandableFilterAdapter adapter;

    private Button resetButton;
    private Button okButton;

    /**
     * 回调接口
     */
    private OnFilterListener listener;

    /**
     * initGroups must run before initExpandableList, because the adapter is built over the groups
     * list.
     */
    public LessonFilterWindow(Activity context, String textbookId, String lessonId) {
        this.activity = context;
        this.context = context;

        this.textbookId = textbookId;
        this.lessonId = lessonId;

        initWindow();
        initGroups();
        initButtons();
        initExpandableList();
    }

    /**
     * 加载学习课程信息
     */
    private void loadCourses(View groupView, int groupPosition) {
        // Cancels any still-pending request tagged with this window, which is the tag used by the
        // course request below. The unit request in loadWriteLessons is tagged with the context,
        // so this call does not cancel it.
        OkGo.getInstance().cancelTag(this);

        ImageView arrowView = (ImageView) groupView.findViewById(R.id.arrow);
        CircularProgress mCircularProgress = (CircularProgress) groupView.findViewById(R.id.mCircularProgress);
        arrowView.setVisibility(View.GONE);
        // The group arrow is swapped for a spinner until the finish callback onFinish() restores them.
        // That callback runs for success and failure alike.
        mCircularProgress.setVisibility(View.VISIBLE);

        // The course list is requested with studyType 7 and without the response cache, so each
        // expansion fetches fresh data.
        OkGo.<Resp<List<Map<String, Object>>>>post(ApiEndpoints.buildApiUrl("courseSelect/findCourseForStudent"))
                .tag(this) //设置请求标签
                .params("studyType", studyTypeCourse)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE) //使用不缓存模式
                .execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                        Resp<List<Map<String, Object>>> requestData = response.body();
                        String code = requestData.getCode();
                        // Code "0" means success. Any other code shows the server message, and the
                        // group stays collapsed.
                        if ("0".equals(code)) {
                            List<Map<String, Object>> result = requestData.getData();
                            // An empty or null result leaves the group's current children in
                            // place, such as the placeholder. The group still expands.
                            if (result != null && result.size() > 0) {
                                groups.get(groupPosition).setChildren(result);
                            }
                            // Expansion happens here and not in the group click handler, because
                            // that handler returns true and so blocks the default expansion.
                            expandableList.expandGroupWithAnimation(groupPosition);
                        } else {
                            ToastUtils.showShortToast(context, requestData.getMsg());
                        }
                    }

                    // Nothing is done on error. The spinner is still hidden in onFinish, and the
                    // group stays collapsed.
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {

                    }

                    @Override
                    public void onFinish() {
                        arrowView.setVisibility(View.VISIBLE);
                        mCircularProgress.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 初始化分组
     */
    private void initGroups() {
        {
            /*
             * 分组：学习课程
             */
            ExpandableGroup group = new ExpandableGroup();
            // The placeholder child is shown until a successful load replaces the children through
            // setChildren.
            group.setTitle("学习课程");

            /* 添加默认子项 */
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("name", "学习课程");
            item.put("id", 1);
            group.addItem(item);

            groups.add(group);
        }
        {
            /*
             * 分组：话题
             */
            ExpandableGroup group = new ExpandableGroup();
            group.setTitle("话题");

            /* 添加默认子项 */
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("name", "话题");
            item.put("id", 2);
            group.addItem(item);

            groups.add(group);
        }
    }

    /**
     * The adapter gets the window itself and the starting ids, so it can show the initial
     * selection.
     */
    private void initExpandableList() {
        this.expandableList = (AnimatedExpandableListView) contentView.findViewById(R.id.mExpandableListView);
        this.adapter = new ExpandableFilterAdapter(context, groups, this, textbookId, lessonId);
        this.expandableList.setAdapter(adapter);
        // Removing the default indicator leaves the layout's own arrow view, which the load
        // methods swap for a progress spinner.
        this.expandableList.setGroupIndicator(null);
        this.expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A tap collapses an expanded group. A tap on a collapsed group starts a load, and
                // the group expands only when that load succeeds.
                if (expandableList.isGroupExpanded(groupPosition)) {
                    expandableList.collapseGroupWithAnimation(groupPosition);
                } else {
                    if (groupPosition == 0) {
                        loadCourses(v, groupPosition);
                    } else if (groupPosition == 1) {
                        // Units depend on a chosen course, so the unit group cannot load until
                        // textbookId is set.
                        if (TextUtils2.isBlank(textbookId)) {
                            ToastUtils.showShortToast(context, "请先选择学习课程信息！");
                            return true;
                        } else {
                            loadWriteLessons(v, groupPosition);
                        }
                    }
                }

                // Returning true consumes every group click, so the list never toggles groups by
                // itself.
                return true;
            }
        });
        this.expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // "textbookId" and "id" must be Doubles here, as in parsed JSON. For example, 12.0
                // becomes "12". Taps on the default placeholder item, whose map has no
                // "textbookId" and an Integer "id", are ignored.
                Map<String, Object> item = groups.get(groupPosition).getChildren().get(childPosition);
                // For a course tap, textbookId is rebuilt from the child's Double, for example 8.0
                // gives "8".
                if (groupPosition == 0) {
                    if (!(item.get("textbookId") instanceof Double)) return false;
                    textbookId = "" + (int) ((double) item.get("textbookId"));
                    adapter.setSelectedTextbookId(textbookId);
                    // 清除当前的学习项选择信息
                    lessonId = "";
                    // The unit list is emptied and its group collapsed, so units from the previous
                    // course cannot stay selectable.
                    groups.get(1).getChildren().clear();
                    expandableList.collapseGroupWithAnimation(1);
                    expandableList.collapseGroupWithAnimation(2);
                    // Redraws the list so the new selection marks and the emptied unit group
                    // appear.
                    adapter.notifyDataSetChanged();
                } else if (groupPosition == 1) {
                    if (!(item.get("id") instanceof Double)) return false;
                    lessonId = "" + (int) ((double) item.get("id"));
                    adapter.setSelectedLessonId(lessonId);
                    expandableList.collapseGroupWithAnimation(2);
                    adapter.notifyDataSetChanged();
                }
                // Returning false lets the list perform its default child click handling.
                return false;
            }
        });
    }

    private void initWindow() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.lesson_filter_window_v4, null);

        // The panel takes four fifths of the screen width, with integer division first. For
        // example, 1080 / 5 * 4 = 864 px.
        int w = (StatusBarUtil.getScreenWidth(activity) / 5) * 4;
        // The height is the screen height minus the status bar, so the panel fills the area below
        // the status bar.
        int h = StatusBarUtil.getScreenHeight(activity) - StatusBarUtil.getStatusBarHeight(activity);

        // 设置布局的View
        this.setContentView(contentView);
        // 设置窗体的宽
        this.setWidth(w);
        // 设置窗体的高
        this.setHeight(h);
        // 设置窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        // 刷新状态
        this.update();
        // 设置背景
        BitmapDrawable dw = new BitmapDrawable();
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体显示时的动画，从右侧弹出
        this.setAnimationStyle(R.style.popWindow_animation_side_in_right);
        // The activity is dimmed to 0.7 alpha at construction, and only dismiss() resets it.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    private void initButtons() {
        this.resetButton = (Button) contentView.findViewById(R.id.toReset);
        this.resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears both ids to empty strings before notifying the listener, so the
                // listener receives "" and "".
                textbookId = "";
                lessonId = "";

                // The placeholder children are cleared too, so after a reset a group shows no
                // children until its next successful load.
                groups.get(0).getChildren().clear();
                groups.get(1).getChildren().clear();
                expandableList.collapseGroupWithAnimation(0);
                expandableList.collapseGroupWithAnimation(1);
                adapter.notifyDataSetChanged();

                // 回调筛选事件
                if (listener != null) {
                    // The reset is reported right away. The window is not closed here.
                    listener.onFilter(textbookId, lessonId);
                }
            }
        });

        this.okButton = (Button) contentView.findViewById(R.id.toOk);
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 回调筛选事件
                if (listener != null) {
                    // The listener gets whatever ids are currently held, including empty strings.
                    // The panel is not dismissed here.
                    listener.onFilter(textbookId, lessonId);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // The activity alpha is put back to 1 after the popup closes. Every close path runs this
        // override.
        super.dismiss();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 加载所选课程下的学习单元
     */
    public void loadWriteLessons(View groupView, int groupPosition) {
        ImageView arrowView = (ImageView) groupView.findViewById(R.id.arrow);
        CircularProgress mCircularProgress = (CircularProgress) groupView.findViewById(R.id.mCircularProgress);
        arrowView.setVisibility(View.GONE);
        mCircularProgress.setVisibility(View.VISIBLE);

        // The unit request is tagged with the context, unlike the course request, and is not
        // cancelled before it is sent.
        com.lzy.okgo.request.base.Request request = (com.lzy.okgo.request.PostRequest) OkGo.post(ApiEndpoints.buildApiUrl("courseSelect/findWriteLesson"))
                .tag(context);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE); //使用不缓存模式
        // Sends the textbookId from the most recent course tap, or the one given to the
        // constructor.
        request.params("textbookId", textbookId);
        request.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                        Resp<List<Map<String, Object>>> requestData = response.body();
                        String code = requestData.getCode();
                        if ("0".equals(code)) {
                            List<Map<String, Object>> result = requestData.getData();
                            // An empty result keeps the current children and shows a toast that
                            // the course has no units. The group still expands.
                            if (result != null && result.size() > 0) {
                                groups.get(groupPosition).setChildren(result);
                            } else {
                                ToastUtils.showShortToast(context, "该课程下暂无学习单元！");
                            }
                            expandableList.expandGroupWithAnimation(groupPosition);
                        } else {
                            ToastUtils.showShortToast(context, requestData.getMsg());
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                    }

                    @Override
                    public void onFinish() {
                        arrowView.setVisibility(View.VISIBLE);
                        mCircularProgress.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 回调筛选事件
     */
    public interface OnFilterListener {

        /**
         * textbookId and lessonId are the current selections. Either may be an empty string when
         * nothing is chosen.
         */
        void onFilter(String textbookId, String lessonId);
    }

    /**
     * 对外暴露的回调接口
     */
    public void setOnFilterListener(OnFilterListener mOnSelectedListener) {
        this.listener = mOnSelectedListener;
    }

    /**
     * 显示隐藏
     */
    public void toggle(View parent) {
        // The first call shows the panel anchored to the right edge of the parent's window. A call
        // while it is showing dismisses it.
        if (!this.isShowing()) {
            // 在右侧显示popupwindow
            this.showAtLocation(parent, Gravity.RIGHT, 0, 0);
        } else {
            this.dismiss();
        }
    }
}
