/*
 * Shows a popup two thirds of the screen tall, pinned to the bottom, that lists the grammar groups
 * for one level in an animated expandable list. When a child row is tapped, it reports that child
 * and its group to a listener. The constructor builds the window and its views, then requests the
 * groups. A group's children are fetched only when the group is first expanded, and they are
 * stored in the groups list the adapter is given. Building the window sets the host activity
 * window's alpha to 0.7, and dismiss sets it back, so callers create one, set the listener, then
 * call toggle.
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
import cn.garvevel.phone.catalog.adapter.GrammarExpandableAdapter;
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

public class GrammarSelectWindow extends PopupWindow {

    private GrammarExpandableAdapter adapter;
    private AnimatedExpandableListView expandableListView;

    private LoadDataLayout loadDataLayout;
    private ImageButton closeButton;

    private Context context;
    private Activity activity;
    private View rootView;

    private GrammarSelectListener selectListener;
    /**
     * Sent as the level parameter with both the group request and the child request.
     */
    private int level;
    /**
     * oneId and twoId are only handed to the adapter; nothing else in this class reads them.
     */
    private int oneId;
    private int twoId;

    /**
     * Given to the adapter in initListView and then cleared and refilled in place, never replaced,
     * with notifyDataSetInvalidated after changes. Each entry wraps one server map as its group
     * data, and its children stay empty until loadChildren fills them.
     */
    private List<ExpandableGroup> groups = new ArrayList<ExpandableGroup>();


    /**
     * Order matters: initWindow inflates rootView, which the next two steps search for views.
     * loadGroups uses both loadDataLayout and adapter, so it must run last. The one Activity
     * serves as context and as the window whose alpha is changed.
     */
    public GrammarSelectWindow(Activity context, int level, int oneId, int twoId){
        this.activity = context;
        this.context = context;
        this.level = level;
        this.oneId = oneId;
        this.twoId = twoId;
        //初始化弹窗
        initWindow();
        //初始化LoadView
        initLoadView();
        //初始化ListView
        initListView();
        //初始化数据
        loadGroups();
    }

    private void initListView() {
        expandableListView = (AnimatedExpandableListView) rootView.findViewById(R.id.mExpandableListView);
        adapter = new GrammarExpandableAdapter(context, groups, this, oneId, twoId);
        expandableListView.setAdapter(adapter);
        expandableListView.setGroupIndicator(null);

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {

                // A tap on an expanded group collapses it; a tap on a collapsed group either
                // fetches its children first or simply expands it.
                if (expandableListView.isGroupExpanded(groupPosition)){
                    expandableListView.collapseGroupWithAnimation(groupPosition);
                }else {
                    Map<String, Object> group = groups.get(groupPosition).getGroupData();
                    // Children are fetched only when the group has an id and none are stored yet.
                    // A fetch that returns no children leaves the list empty, so the next tap on
                    // that group fetches again.
                    if (group != null && group.get("id") != null && groups.get(groupPosition).getChildren().size() <= 0){
                        // The id is cast to Double, so it must arrive as a parsed floating number;
                        // 12.0 becomes the string "12", and any other type throws
                        // ClassCastException.
                        String groupId = (((Double) group.get("id")).intValue()) + "";
                        loadChildren(view, groupPosition, groupId);
                    }else {
                        expandableListView.expandGroupWithAnimation(groupPosition);
                    }
                }
                // Returning true consumes the click, so the list's own expand toggle does not run
                // beside the animated one.
                return true;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                Map<String, Object> group = groups.get(groupPosition).getGroupData();
                // Both maps are looked up by position in the shared groups list; a group has
                // children here only after a successful loadChildren.
                Map<String, Object> child = groups.get(groupPosition).getChildren().get(childPosition);

                //这里是选中事件的回调
                if (selectListener != null){
                    selectListener.onSelected(group, child);
                }

                return false;
            }
        });
    }

    private void initWindow() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.lesson_grammar_select_window, null);

        int screenWidth = StatusBarUtil.getScreenWidth(activity);
        int screenHeight = StatusBarUtil.getScreenHeight(activity);
        int width = screenWidth;
        // Integer division runs first: a 1920 px screen gives 1920 / 3 = 640, times 2 = 1280 px,
        // and a 1921 px screen also gives 1280.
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
        // Takes effect as soon as the window is constructed, even before it is shown; dismiss
        // restores 1.0.
        layoutParams.alpha = 0.7f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(layoutParams);
    }


    private void initLoadView(){
        loadDataLayout = (LoadDataLayout) rootView.findViewById(R.id.mLoadDataLayout);

        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                // A retry reruns the full group request, which also clears whatever rows were
                // shown.
                loadGroups();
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


    private void loadGroups(){
        if (groups != null){
            // Empties the list and shows the loading state before the POST, so a retry starts from
            // a blank list.
            groups.clear();
            adapter.notifyDataSetInvalidated();
        }
        //设置加载中
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        //网络请求数据
        com.lzy.okgo.request.PostRequest<Resp<List<Map<String, Object>>>> getRequest = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyMagicGrammar/findOne"));
        // The request is tagged with this window and skips the cache, so each call goes to the
        // server.
        getRequest.tag(this);
        getRequest.cacheMode(CacheMode.NO_CACHE);
        getRequest.params("level", level);
        getRequest.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> resp = response.body();
                // A code of "0" marks success; any other code shows the server message as a toast
                // and sets the error state.
                if ("0".equals(resp.getCode())){
                    // This local shadows the groups field, which is why the field is reached
                    // through GrammarSelectWindow.this below.
                    List<Map<String,Object>> groups = resp.getData();
                    if (groups != null && groups.size() > 0){
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        if (GrammarSelectWindow.this.groups != null){
                            // Cleared again just before filling, so groups from an earlier
                            // response are not kept next to the new ones.
                            GrammarSelectWindow.this.groups.clear();
                            GrammarSelectWindow.this.adapter.notifyDataSetInvalidated();
                        }
                        for (int i = 0; i < groups.size(); i++){
                            Map<String, Object> group = groups.get(i);
                            ExpandableGroup expandableGroup = new ExpandableGroup();
                            // The name is joined with an empty string, so a missing oneName shows
                            // as the text "null".
                            expandableGroup.setTitle(group.get("oneName") + "");
                            expandableGroup.setGroupData(group);
                            GrammarSelectWindow.this.groups.add(expandableGroup);
                        }
                        adapter.notifyDataSetInvalidated();
                    }else {
                        // A success with null or empty data shows the empty state rather than the
                        // error state.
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
        // Hides the popup, then sets the activity window's alpha back to 1.0; the close button and
        // toggle both close through here.
        super.dismiss();
        //恢复背景亮度
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = 1.0f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(layoutParams);
    }

    public void setOnSelectedListener(GrammarSelectListener mOnSelectedListener){
        this.selectListener = mOnSelectedListener;
    }


    /**
     * Shows the popup at the bottom of the window that holds parent, or closes it through dismiss
     * if it is already showing.
     */
    public void toggle(View parent){
        if (!isShowing()){
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }else {
            dismiss();
        }
    }

    /**
     * The view is the clicked group row. The arrow swaps for a spinner until the request ends,
     * then onFinish() puts the arrow back after both success and failure.
     */
    public void loadChildren(final View view, final int groupPosition, String grammarOneId){
        // The row must contain views with the ids arrow and mCircularProgress, because both are
        // used without a null check.
        ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
        CircularProgress progress = (CircularProgress) view.findViewById(R.id.mCircularProgress);
        arrow.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        com.lzy.okgo.request.PostRequest<Resp<List<Map<String, Object>>>> getRequest = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyMagicGrammar/findTwo"));
        getRequest.tag(this);
        getRequest.cacheMode(CacheMode.NO_CACHE);
        getRequest.params("level", level);
        getRequest.params("grammarOneId", grammarOneId);
        getRequest.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                // Only a toast; the group stays collapsed with no children, so tapping it again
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
                    List<Map<String,Object>> children = resp.getData();
                    // Children are copied into a new list and set on the group. The group is then
                    // expanded even when the server sent none.
                    if (children != null && children.size() > 0){
                        ExpandableGroup group = groups.get(groupPosition);
                        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                        for (int i = 0; i < children.size(); i++){
                            list.add(children.get(i));
                        }
                        group.setChildren(list);
                    }
                    expandableListView.expandGroupWithAnimation(groupPosition);
                }else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }

    /**
     * Gets the tapped child's map and its group's map, both as they came from the server
     * responses.
     */
    public interface GrammarSelectListener{
        void onSelected(Map<String, Object> group, Map<String, Object> child);
    }
}
