/*
 * Shows a popup two thirds of the screen tall, pinned to the bottom, that lists phonetic units in
 * an animated expandable list, with each unit's lessons as children. When a lesson is tapped, it
 * hands the lesson and its unit to a listener. The constructor builds the window and its views,
 * then requests every unit with no parameters. Each unit's lessons are requested by its unitId the
 * first time it is expanded, and they are kept in the units list given to the adapter. The host
 * activity window's alpha drops to 0.7 on construction and returns to 1.0 in dismiss.
 */
package cn.garvevel.phone.page.study_v4.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lzy.okgo.cache.CacheMode;

import cn.garvevel.phone.R;
import cn.garvevel.phone.catalog.adapter.PhoneticExpandableAdapter;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.CircularProgress;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.animatedExpandable.AnimatedExpandableListView;
import cn.garvevel.phone.ui.animatedExpandable.ExpandableGroup;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhoneticSelectWindow extends PopupWindow {

    private PhoneticExpandableAdapter adapter;
    private AnimatedExpandableListView expandableListView;

    private LoadDataLayout loadDataLayout;
    private ImageButton closeButton;

    private Context context;
    private Activity activity;
    private View rootView;

    private PhoneticSelectListener selectListener;
    /**
     * unitId and lessonId are only handed to the adapter; the unit request sends neither.
     */
    private int unitId;
    private int lessonId;

    /**
     * Shared with the adapter and only cleared and refilled in place. Each entry wraps one unit
     * map, and its lessons stay empty until loadLessons stores them.
     */
    private List<ExpandableGroup> units = new ArrayList<ExpandableGroup>();


    /**
     * initWindow must come first because it inflates rootView for the next two steps. loadUnits
     * runs last since it touches adapter and loadDataLayout.
     */
    public PhoneticSelectWindow(Activity context, int unitId, int lessonId){
        this.activity = context;
        this.context = context;
        this.unitId = unitId;
        this.lessonId = lessonId;
        //初始化弹窗
        initWindow();
        //初始化LoadView
        initLoadView();
        //初始化ListView
        initListView();
        //初始化数据
        loadUnits();
    }

    private void initListView() {
        expandableListView = (AnimatedExpandableListView) rootView.findViewById(R.id.mExpandableListView);
        adapter = new PhoneticExpandableAdapter(context, units, this, unitId, lessonId);
        expandableListView.setAdapter(adapter);
        expandableListView.setGroupIndicator(null);

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {

                if (expandableListView.isGroupExpanded(groupPosition)){
                    expandableListView.collapseGroupWithAnimation(groupPosition);
                }else {
                    Map<String, Object> unit = units.get(groupPosition).getGroupData();
                    // Lessons are fetched only for a unit that has a unitId and no stored lessons.
                    // After a fetch that returned none, the next tap fetches again.
                    if (unit != null && unit.get("unitId") != null && units.get(groupPosition).getChildren().size() <= 0){
                        // The cast needs the parsed number to be a Double: 3.0 becomes the string
                        // "3" sent as the unitId parameter; another type throws
                        // ClassCastException.
                        String unitId = (((Double) unit.get("unitId")).intValue()) + "";
                        loadLessons(view, groupPosition, unitId);
                    }else {
                        expandableListView.expandGroupWithAnimation(groupPosition);
                    }
                }
                // Consuming the click keeps the list's default expand behaviour from running along
                // with the animated one.
                return true;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                Map<String, Object> unit = units.get(groupPosition).getGroupData();
                // Lessons are read by position, so this only reaches a lesson that loadLessons has
                // already stored on that unit.
                Map<String, Object> lesson = units.get(groupPosition).getChildren().get(childPosition);

                //这里是选中事件的回调
                if (selectListener != null){
                    selectListener.onSelected(unit, lesson);
                }

                return false;
            }
        });
    }

    private void initWindow() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.lesson_phonetic_select_window, null);

        int screenWidth = StatusBarUtil.getScreenWidth(activity);
        int screenHeight = StatusBarUtil.getScreenHeight(activity);
        int width = screenWidth;
        // Divides before multiplying: a 2400 px screen gives 800 * 2 = 1600 px, and 2401 px gives
        // the same 1600.
        int height = screenHeight / 3 * 2;

        this.setContentView(rootView);
        this.setWidth(width);
        this.setHeight(height);
        this.setFocusable(true); //聚焦
        this.setOutsideTouchable(true); //是否允许点击外部关闭
        this.setTouchable(true); //是否允许点击
        this.update();

        this.setBackgroundDrawable(new BitmapDrawable());

        this.setAnimationStyle(R.style.popWindow_animation);

        //背景灰色
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        // Applied at construction time rather than when shown; dismiss puts the alpha back to 1.0.
        layoutParams.alpha = 0.7f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(layoutParams);
    }


    private void initLoadView(){
        loadDataLayout = (LoadDataLayout) rootView.findViewById(R.id.mLoadDataLayout);

        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                // Retrying repeats the whole unit request, clearing the current rows first.
                loadUnits();
            }
        });

        closeButton = (ImageButton) rootView.findViewById(R.id.toClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    private void loadUnits(){
        if (units != null){
            // The only place the list is cleared, so the rows are empty while loading and a retry
            // cannot duplicate units.
            units.clear();
            adapter.notifyDataSetInvalidated();
        }
        //设置加载中
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        //网络请求数据
        com.lzy.okgo.request.PostRequest<Resp<Map<String, Object>>> getRequest = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("phonetic/unitStudy"));
        getRequest.tag(this);
        getRequest.cacheMode(CacheMode.NO_CACHE);
        // No parameters are sent; the data is a map whose unitList entry holds the units.
        getRequest.execute(new JsonCallback<Resp<Map<String, Object>>>(context) {

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                // Only a code of "0" counts as success; otherwise the server message is toasted
                // and the error state shown.
                if ("0".equals(resp.getCode())){
                    Map<String, Object> map = resp.getData();
                    if (map != null && map.size() > 0){
                        // The unitList value is cast to ArrayList, so any other list or value type
                        // here throws ClassCastException.
                        ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) map.get("unitList");
                        if (list != null && list.size() > 0){
                            for (int i = 0; i < list.size(); i++){
                                Map<String, Object> unit = list.get(i);
                                ExpandableGroup group = new ExpandableGroup();
                                // unitName is joined with an empty string, so a missing name
                                // displays as "null".
                                group.setTitle(unit.get("unitName") + "");
                                group.setGroupData(unit);
                                PhoneticSelectWindow.this.units.add(group);
                            }
                            adapter.notifyDataSetInvalidated();
                            // SUCCESS is set after the adapter is told about the filled list.
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        }else {
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                        }
                    }else {
                        // Empty or null data and an empty or missing unitList both end in the
                        // empty state, not the error state.
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                }else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }


    @Override
    public void dismiss() {
        // Hides the popup and sets the activity window's alpha back to 1.0; the close button and
        // toggle both call this.
        super.dismiss();
        //恢复背景亮度
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = 1.0f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(layoutParams);
    }

    public void setOnSelectedListener(PhoneticSelectListener mOnSelectedListener){
        this.selectListener = mOnSelectedListener;
    }


    /**
     * If hidden, shows the popup at the bottom of the window holding parent; otherwise dismisses
     * it.
     */
    public void toggle(View parent){
        if (!isShowing()){
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }else {
            dismiss();
        }
    }

    /**
     * The view is the tapped unit row. The arrow turns into a spinner until onFinish() runs at the end of
     * the request, whatever the outcome.
     */
    public void loadLessons(final View view, final int groupPosition, String unitId){
        // Both lookups expect the row to contain views with the ids arrow and mCircularProgress.
        ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
        CircularProgress progress = (CircularProgress) view.findViewById(R.id.mCircularProgress);
        arrow.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        com.lzy.okgo.request.PostRequest<Resp<List<Map<String, Object>>>> getRequest = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("phonetic/myLesson"));
        getRequest.tag(this);
        getRequest.cacheMode(CacheMode.NO_CACHE);
        getRequest.params("unitId", unitId);
        getRequest.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                // Shows a toast only; the unit stays collapsed and lesson-less, so another tap
                // repeats the request.
                ToastUtils.showShortToast(context, "网络请求异常！");
            }

            @Override
            public void onFinish() {
                arrow.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> resp = response.body();
                if ("0".equals(resp.getCode())){
                    List<Map<String,Object>> lessons = resp.getData();
                    // Lessons are copied into a fresh list before they go on the unit.
                    if (lessons != null && lessons.size() > 0){
                        ExpandableGroup group = units.get(groupPosition);
                        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                        for (int i = 0; i < lessons.size(); i++){
                            list.add(lessons.get(i));
                        }
                        group.setChildren(list);
                    }
                    // Expands even when no lessons came back, so the unit opens empty.
                    expandableListView.expandGroupWithAnimation(groupPosition);
                }else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }

    /**
     * Receives the tapped unit's map and lesson's map as the server returned them.
     */
    public interface PhoneticSelectListener{
        void onSelected(Map<String, Object> unit, Map<String, Object> lesson);
    }
}
