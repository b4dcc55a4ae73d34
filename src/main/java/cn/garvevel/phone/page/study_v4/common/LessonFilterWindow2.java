/*
 * Presents a right-side popup with three cascading expandable groups (textbook, unit and lesson)
 * whose entries are fetched from the server only when a group is opened. Group clicks first check
 * that the levels above have a selection. loadCourses, loadUnits or loadLessons then post a
 * request and expand the group on success. Child clicks store the chosen id, clear and collapse
 * every level below it, and push the ids into LessonFilterAdapter. The three id fields are the
 * shared state: reset empties them and OK reports them through LessonSelectedListener, while the
 * activity stays dimmed until dismiss.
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

import cn.garvevel.phone.R;
import cn.garvevel.phone.catalog.adapter.LessonFilterAdapter;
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

public class LessonFilterWindow2 extends PopupWindow {
    /**
     * Values accepted as studyType. loadCourses forwards the matching number to the server, and
     * loadUnits and loadLessons use it to pick an endpoint, with types that lack their own
     * endpoint falling back to the word one.
     */
    public static final int TYPE_COURSE = 1;
    public static final int TYPE_PHRASE = 2;
    public static final int TYPE_SENTENCE = 3;
    public static final int TYPE_GRAMMAR = 4;
    public static final int TYPE_READ = 6;
    public static final int TYPE_WORD = 7;
    public static final int TYPE_EXTRA = 8;
    public static final int TYPE_OTHER = 9;

    public static final String FILTER_TYPE = "filter_type";

    private Activity activity;
    private Context context;
    private View contentView;
    private int studyType = TYPE_COURSE;

    /**
     * Current selection per level; a blank string means nothing is chosen, and a change at one
     * level empties the levels below so a unit or lesson never outlives its parent.
     */
    private String textbookId;
    private String unitId;
    private String lessonId;

    private Button okButton;
    private Button resetButton;

    private AnimatedExpandableListView expandableListView;
    private LessonFilterAdapter adapter;
    /**
     * Holds three groups after initGroups, in textbook, unit, lesson order; the click handlers
     * address them by index 0, 1 and 2, so reordering them changes which loader and cascade each
     * group gets.
     */
    private List<ExpandableGroup> groups = new ArrayList<>();

    //  选中后的回调
    private LessonSelectedListener listener;

    public interface LessonSelectedListener {
        void onSelected(String textbookId, String unitId, String lessonId);
    }

    public void setOnSelectedListener(LessonSelectedListener listener) {
        this.listener = listener;
    }

    public LessonFilterWindow2(Activity activity, int studyType,
                               String textbookId, String unitId, String lessonId) {
        super();
        this.activity = activity;
        this.context = activity;
        this.studyType = studyType;
        this.textbookId = textbookId;
        this.unitId = unitId;
        this.lessonId = lessonId;

        // setupWindow must run first because it inflates contentView, which the button and list
        // setup search; initGroups must precede setupExpandableList because the adapter is built
        // over groups.
        setupWindow();

        initGroups();
        setupButtons();
        setupExpandableList();
    }

    private void initGroups() {
        ExpandableGroup g1 = new ExpandableGroup();
        g1.setTitle("学习课程");

        Map<String, Object> param1 = new HashMap<>();
        param1.put("name", "学习课程");
        param1.put("id", 1);
        g1.setGroupData(param1);
        groups.add(g1);

        ExpandableGroup g2 = new ExpandableGroup();
        g2.setTitle("学习单元");

        Map<String, Object> param2 = new HashMap<>();
        param2.put("name", "学习单元");
        param2.put("id", 2);
        g2.setGroupData(param2);
        groups.add(g2);

        ExpandableGroup g3 = new ExpandableGroup();
        g3.setTitle("学习课文");

        Map<String, Object> param3 = new HashMap<>();
        param3.put("name", "学习课文");
        param3.put("id", 3);
        g3.setGroupData(param3);
        groups.add(g3);
    }

    private void setupExpandableList() {
        expandableListView = (AnimatedExpandableListView) contentView.findViewById(
                R.id.mExpandableListView
        );
        adapter = new LessonFilterAdapter(
                context, groups, this, textbookId, unitId, lessonId);
        expandableListView.setAdapter(adapter);
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true below consumes every group click, so default expansion never
                // happens and a group opens only once its loader's request succeeds.
                if (expandableListView.isGroupExpanded(groupPosition)) {
                    expandableListView.collapseGroupWithAnimation(groupPosition);
                } else {
                    if (groupPosition == 0) {
                        loadCourses(v, groupPosition);
                    } else if (groupPosition == 1) {
                        // Units need a textbook; without one a toast appears and the group stays
                        // shut.
                        if (TextUtils2.isBlank(textbookId)) {
                            ToastUtils.showShortToast(context, "请先选择学习课程信息！");
                            return true;
                        }
                        loadUnits(v, groupPosition);
                    } else if (groupPosition == 2) {
                        if (TextUtils2.isBlank(textbookId)) {
                            ToastUtils.showShortToast(context, "请先选择学习课程信息！");
                            return true;
                        }
                        // Lessons need both a textbook and a unit, checked in that order so the
                        // toast names the first missing level.
                        if (TextUtils2.isBlank(unitId)) {
                            ToastUtils.showShortToast(context, "请先选择学习单元信息！");
                            return true;
                        }
                        loadLessons(v, groupPosition);
                    }
                }
                return true;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Map<String, Object> param = groups.get(groupPosition).getChildren().get(childPosition);
                if (groupPosition == 0) {   //选择课本类别后
                    // Ids arrive as Double, so 12.0 becomes "12" through intValue; textbooks are
                    // read from the textbookId key, units and lessons from id.
                    textbookId = "" + ((Double)param.get("textbookId")).intValue();
                    adapter.setSelectedTextbookId(textbookId);
                    //  下级级联清空（单元、课文）
                    unitId = "";
                    lessonId = "";
                    // Emptying and collapsing the lower groups forces them to reload for the new
                    // textbook the next time they are opened.
                    groups.get(1).getChildren().clear();
                    groups.get(2).getChildren().clear();

                    expandableListView.collapseGroupWithAnimation(1);
                    expandableListView.collapseGroupWithAnimation(2);
                    adapter.notifyDataSetChanged();
                } else if (groupPosition == 1) {    //单元选择后
                    unitId = "" + ((Double)param.get("id")).intValue();
                    adapter.setSelectedUnitId(unitId);
                    //  下级级联清空（课文）
                    lessonId = "";
                    groups.get(2).getChildren().clear();

                    expandableListView.collapseGroupWithAnimation(2);
                    adapter.notifyDataSetChanged();
                } else if (groupPosition == 2) {    //课文选择后
                    lessonId = "" + ((Double)param.get("id")).intValue();
                    adapter.setSelectedLessonId(lessonId);
                    adapter.notifyDataSetChanged();
                }
                // Picking an entry neither closes the popup nor notifies the listener; the caller
                // hears only on OK or reset.
                return false;
            }
        });
    }

    private void setupWindow() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.lesson_filter_window_v4, null);

        int sw = StatusBarUtil.getScreenWidth(activity);
        int width = sw / 5 * 4;
        int sh = StatusBarUtil.getScreenHeight(activity);
        int top = StatusBarUtil.getStatusBarHeight(activity);
        // For example, a 1080 x 1920 screen with a 63 px status bar gives an 864 x 1857 panel,
        // leaving a strip of the activity visible on the left when shown at the right edge.
        int height = sh - top;

        setContentView(contentView);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        update();

        // 点击区域，是否收回窗口.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.popWindow_animation_side_in_right);

        //	让点击外围屏幕之后lp.alpha = (float) 1让屏幕重新恢复
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = (float) 0.7;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    private void setupButtons() {
        resetButton = (Button) contentView.findViewById(R.id.toReset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears all three levels, drops any loaded entries so each group refetches,
                // and immediately reports three empty ids without needing OK.
                textbookId = "";
                unitId = "";
                lessonId = "";

                groups.get(0).getChildren().clear();
                groups.get(1).getChildren().clear();
                groups.get(2).getChildren().clear();

                expandableListView.collapseGroupWithAnimation(0);
                expandableListView.collapseGroupWithAnimation(1);
                expandableListView.collapseGroupWithAnimation(2);

                adapter.notifyDataSetChanged();

                if (null != listener) {
                    listener.onSelected(textbookId, unitId, lessonId);
                }
            }
        });

        okButton = (Button) contentView.findViewById(R.id.toOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onSelected(textbookId, unitId, lessonId);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // Every close path ends here, so the activity's alpha returns to 1 each time.
        super.dismiss();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = (float) 1;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Fetches lessons for the current unitId into the group at groupPosition; parentView is the
     * clicked group header, whose arrow is swapped for a spinner until the request finishes.
     */
    public void loadLessons(final View parentView, final int groupPosition) {
        final ImageView arrow = (ImageView) parentView.findViewById(R.id.arrow);
        final CircularProgress circularProgress = (CircularProgress) parentView.findViewById(R.id.mCircularProgress);

        arrow.setVisibility(View.GONE);
        circularProgress.setVisibility(View.VISIBLE);

        // Grammar, word, extra and other types have no lesson endpoint of their own and keep the
        // word endpoint.
        String requestUrl = "courseSelect/wordLesson";
        if (studyType == TYPE_COURSE) {
            requestUrl = "courseSelect/wordLesson";
        } else if (studyType == TYPE_PHRASE) {
            requestUrl = "courseSelect/phraseLesson";
        } else if (studyType == TYPE_SENTENCE) {
            requestUrl = "courseSelect/sentenceLesson";
        } else if (studyType == TYPE_READ) {
            requestUrl = "courseSelect/readLesson";
        }

        com.lzy.okgo.request.PostRequest httpHelper =
                com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl(requestUrl)).tag(context);
        httpHelper.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        httpHelper.params("unitId", unitId);

        httpHelper.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> respBean = response.body();
                // Code "0" means success. An empty list shows a toast but still expands the group
                // with whatever children it already held. Any other code shows the server message
                // and leaves the group collapsed.
                if ("0".equals(respBean.getCode())) {
                    List<Map<String, Object>> data = respBean.getData();
                    if (null != data && data.size() > 0) {
                        groups.get(groupPosition).setChildren(data);
                    } else {
                        ToastUtils.showShortToast(context, "该单元下暂无学习课文！");
                    }
                    expandableListView.expandGroupWithAnimation(groupPosition);
                } else {
                    ToastUtils.showShortToast(context, respBean.getMsg());
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {

            }

            @Override
            public void onFinish() {
                arrow.setVisibility(View.VISIBLE);
                circularProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 获取单元
     */
    public void loadUnits(final View parentView, final int groupPosition) {
        // Same flow as loadLessons one level up: posts textbookId and fills the group at
        // groupPosition with units.
        final ImageView arrow = (ImageView) parentView.findViewById(R.id.arrow);
        final CircularProgress circularProgress = (CircularProgress) parentView.findViewById(R.id.mCircularProgress);

        arrow.setVisibility(View.GONE);
        circularProgress.setVisibility(View.VISIBLE);

        // The endpoint fallback mirrors loadLessons: only the course, phrase, sentence and read
        // types get their own endpoint.
        String requestUrl = "courseSelect/findWordUnitForSelect";
        if (studyType == TYPE_COURSE) {
            requestUrl = "courseSelect/findWordUnitForSelect";
        } else if (studyType == TYPE_PHRASE) {
            requestUrl = "courseSelect/findPhraseUnitForSelect";
        } else if (studyType == TYPE_SENTENCE) {
            requestUrl = "courseSelect/findSentenceUnitForSelect";
        } else if (studyType == TYPE_READ) {
            requestUrl = "courseSelect/findReadUnitForSelect";
        }

        com.lzy.okgo.request.PostRequest httpHelper =
                com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl(requestUrl)).tag(context);
        httpHelper.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        httpHelper.params("textbookId", textbookId);

        httpHelper.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> respBean = response.body();

                if ("0".equals(respBean.getCode())) {
                    List<Map<String, Object>> data = respBean.getData();
                    if (null != data && data.size() > 0) {
                        groups.get(groupPosition).setChildren(data);
                    } else {
                        ToastUtils.showShortToast(context, "该课程下暂无学习单元！");
                    }
                    expandableListView.expandGroupWithAnimation(groupPosition);
                } else {
                    ToastUtils.showShortToast(context, respBean.getMsg());
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {

            }

            @Override
            public void onFinish() {
                arrow.setVisibility(View.VISIBLE);
                circularProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 获取课本
     */
    private void loadCourses(final View parentView, final int groupPosition) {
        // Cancels any course request still tagged with this window, so reopening the group while a
        // request is in flight does not let the older response expand it as well.
        com.lzy.okgo.OkGo.getInstance().cancelTag(this);
        final ImageView arrow = (ImageView) parentView.findViewById(R.id.arrow);
        final CircularProgress circularProgress = (CircularProgress) parentView.findViewById(R.id.mCircularProgress);

        arrow.setVisibility(View.GONE);
        circularProgress.setVisibility(View.VISIBLE);

        // Every branch reassigns filterType, so the starting 8 is never sent. Known types send
        // their own number (TYPE_READ sends 6), while TYPE_OTHER or any unlisted value sends 1.
        int filterType = 8;
        if (studyType == TYPE_COURSE) {
            filterType = 1;
        } else if (studyType == TYPE_PHRASE) {
            filterType = 2;
        } else if (studyType == TYPE_SENTENCE) {
            filterType = 3;
        } else if (studyType == TYPE_GRAMMAR) {
            filterType = 4;
        } else if (studyType == TYPE_READ) {
            filterType = 6;
        } else if (studyType == TYPE_WORD) {
            filterType = 7;
        } else if (studyType == TYPE_EXTRA) {
            filterType = 8;
        } else {
            filterType = 1;
        }

        com.lzy.okgo.request.PostRequest httpHelper =
                com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("courseSelect/findCourseForStudent")).tag(this);
        httpHelper.params("studyType", filterType);
        httpHelper.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);

        httpHelper.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> respBean = response.body();
                if ("0".equals(respBean.getCode())) {
                    List<Map<String, Object>> data = respBean.getData();

                    // Unlike units and lessons, an empty course list shows no toast; the group
                    // still expands.
                    if (null != data && data.size() > 0) {
                        groups.get(groupPosition).setChildren(data);
                    }
                    expandableListView.expandGroupWithAnimation(groupPosition);

                } else {
                    ToastUtils.showShortToast(context, respBean.getMsg());
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {

            }

            @Override
            public void onFinish() {
                arrow.setVisibility(View.VISIBLE);
                circularProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the panel at the right edge of rootView's window, matching its slide-in-from-right
     * animation, or closes it if it is already showing.
     */
    public void togglePopup(View rootView) {
        if (!isShowing()) {
            showAtLocation(rootView, Gravity.RIGHT, 0, 0);
        } else {
            dismiss();
        }
    }
}
