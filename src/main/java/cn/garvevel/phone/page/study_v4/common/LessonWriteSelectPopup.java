/*
 * Shows a bottom popup two-thirds of the screen tall that lists the lessons of one study course
 * and textbook, loaded from the server and marked as locked, finished or in progress. The
 * constructor inflates the window, wires retry and close, binds `itemList` to a QuickAdapter and
 * starts the load. A tap on a lesson that has a plan goes to the `OnSelectedListener`. A tap on a
 * lesson without one first checks expiry and refund status, then asks to join a plan. The join
 * reply either carries a new plan id, written back into the tapped row, or a list of unfinished
 * plans shown in a dialog whose buttons post event 61. Building the popup lowers the activity
 * window's alpha to 0.7, and `dismiss` puts it back to 1.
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.app.BaseApplication;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择课程弹窗
 */
public class LessonWriteSelectPopup extends PopupWindow {

    private Activity activity;
    private Context context;
    private String studyCourseId;
    private String textbookId;
    /**
     * A value of 1 makes a tap on a lesson with no plan show the "course expired" notice instead
     * of offering to join. It is public, so callers can change it after construction.
     */
    public int isExpired;
    /**
     * A negative value makes a tap on a lesson with no plan show the "course refunded" notice.
     * That check runs only when `isExpired` is not 1.
     */
    private int courseStatus;

    private View contentView;
    private ListView listView;

    /**
     * Initial data list handed to the QuickAdapter. Later loads replace rows through
     * `adapter.clear`/`addAll`, not through this field.
     */
    private List<Map<String, Object>> itemList = new ArrayList<>();
    private QuickAdapter adapter;
    private LoadDataLayout loadLayout;
    private ImageButton closeButton;

    private OnSelectedListener listener;

    /**
     * The call order matters. `setupWindow` inflates `contentView`, which the next two methods
     * search for views. `setupListeners` assigns `loadLayout`, which `loadData` uses at once, so
     * the load must run last. The popup is not shown here; the caller uses `toggle`.
     */
    public LessonWriteSelectPopup(Activity activity, String studyCourseId, String textbookId, int isExpired, int courseStatus) {
        this.activity = activity;
        this.context = activity;
        this.studyCourseId = studyCourseId;
        this.textbookId = textbookId;
        this.isExpired = isExpired;
        this.courseStatus = courseStatus;
        setupWindow();
        setupListeners();
        setupListView();
        loadData();
    }

    private void setupWindow() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.lesson_write_select_window, null);

        int w = StatusBarUtil.getScreenWidth(activity);
        // Divides before multiplying, so the remainder is dropped. For example, a 1000 px screen
        // gives 333 * 2 = 666 px.
        int h = StatusBarUtil.getScreenHeight(activity) / 3 * 2;

        this.setContentView(contentView);
        this.setWidth(w);
        this.setHeight(h);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        this.update();
        BitmapDrawable dw = new BitmapDrawable();
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.popWindow_animation);

        // The fade is applied when the popup is built, not when it is shown. The activity stays at
        // alpha 0.7 until `dismiss` runs.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    private void setupListeners() {
        loadLayout = contentView.findViewById(R.id.mLoadDataLayout);
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int s) {
                // A retry reloads the whole lesson list from the server.
                loadData();
            }
        });

        closeButton = contentView.findViewById(R.id.toClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setupListView() {
        listView = contentView.findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(context, R.layout.lesson_write_select_item_v4, itemList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                helper.setText(R.id.lessonTitle, "" + item.get("lessonTitle"));
                // Numbers in these maps arrive as Double, so each value is cast to Double and then
                // truncated to int, for example 12.0 becomes 12. A missing key unboxes null and
                // throws.
                int planId = (int) ((double) ((Double) item.get("planId")));
                // Picks one of three row states. A planId of 0 means no plan yet and shows gray
                // with a lock icon. A progress of exactly 100 shows green as finished. Anything
                // else shows yellow as in progress; for example, a progress of 99.9 truncates to
                // 99 and stays yellow.
                if (planId == 0) {
                    ((TextView) helper.getView(R.id.iocLock)).setText(R.string.lock_question);
                    helper.setBackgroundRes(R.id.lessonTitleBg, R.drawable.bg_btn_gray_corner);
                } else if ((int) ((double) ((Double) item.get("progress"))) == 100) {
                    ((TextView) helper.getView(R.id.iocLock)).setText(R.string.right_bg);
                    helper.setBackgroundRes(R.id.lessonTitleBg, R.drawable.bg_btn_green_corner);
                } else {
                    ((TextView) helper.getView(R.id.iocLock)).setText(R.string.going);
                    helper.setBackgroundRes(R.id.lessonTitleBg, R.drawable.bg_btn_yellow_corner);
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map selected = (Map) adapter.getItem(position);
                int planId = (int) ((double) ((Double) selected.get("planId")));
                // A lesson without a plan goes through the checks in order: expired first, then
                // refunded, and only then the join confirmation. A lesson that already has a plan
                // skips these checks and goes straight to the listener.
                if (planId == 0) {
                    if (isExpired == 1) {
                        new AlertDialog.Builder(context)
                                .setTitle("提示：")
                                .setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
                                .setPositiveButton("确定", null)
                                .show();
                    } else if (courseStatus < 0) {
                        new AlertDialog.Builder(context)
                                .setTitle("提示：")
                                .setMessage("您的课程已退款，暂无法学习！")
                                .setNegativeButton("确定", null)
                                .setCancelable(false)
                                .show();
                    } else {
                        new AlertDialog.Builder(context)
                                .setTitle("提示：")
                                .setMessage("您确定为该课添加学习计划吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        joinPlan(selected);
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                    }
                } else {
                    if (listener != null) {
                        listener.onSelected(selected);
                    }
                }
            }
        });
    }

    /**
     * Joins the tapped lesson to a study plan by posting its lessonId, sent as integer text (305.0
     * becomes "305"), together with `studyCourseId`. The request is tagged with the context rather
     * than the popup.
     */
    private void joinPlan(final Map lesson) {
        if (lesson != null) {
            String lessonId = "" + (int) ((double) ((Double) lesson.get("lessonId")));

            com.lzy.okgo.request.base.Request httpRequest = (com.lzy.okgo.request.PostRequest) OkGo.post(ApiEndpoints.buildApiUrl("studyWrite/joinWritePlan"))
                    .tag(context);
            httpRequest.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
            httpRequest.params("lessonId", lessonId);
            httpRequest.params("studyCourseId", studyCourseId);
            //noinspection unchecked
            httpRequest.execute(new DialogCallback<Resp<Map<String, Object>>>(context) {

                @Override
                public void onError(Response<Resp<Map<String, Object>>> response) {
                    ToastUtils.showShortToast(context, "请求失败，请重试");
                }

                @Override
                public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                    Resp<Map<String, Object>> resp = response.body();
                    // A code of "0" means success; any other code only shows the server message as
                    // a toast.
                    if ("0".equals(resp.getCode())) {
                        Map<String, Object> data = resp.getData();
                        if (data != null && data.size() > 0) {
                            int planId = (int) ((double) ((Double) data.get("planId")));
                            // A positive planId means the join worked. The row map is updated in
                            // place with the new planId and a progress of 0, so after the refresh
                            // the row turns yellow. Progress is stored as 0D because `convert`
                            // casts it to Double. The listener then receives the same map.
                            if (planId > 0) {
                                lesson.put("planId", data.get("planId"));
                                lesson.put("progress", 0D);
                                adapter.notifyDataSetChanged();
                                if (listener != null) {
                                    listener.onSelected(lesson);
                                }
                            } else {
                                // Otherwise the server sends a planList of unfinished plans, and
                                // `showPlanDialog` offers them. If the list is missing or empty,
                                // the tap has no visible result.
                                List planList = (List) data.get("planList");
                                if (planList != null && planList.size() > 0) {
                                    showPlanDialog(planList);
                                }
                            }
                        }
                    } else {
                        ToastUtils.showShortToast(context, resp.getMsg());
                    }
                }

            });
        }
    }

    /**
     * Loads the lesson list for `studyCourseId` and `textbookId`, tagged with this popup. A
     * non-empty success replaces the rows. An empty success shows the EMPTY state. A non-zero code
     * shows a toast and the ERROR state, and a network failure shows ERROR, from which the retry
     * listener reloads.
     */
    private void loadData() {
        // loading
        loadLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.request.PostRequest httpRequest = (com.lzy.okgo.request.PostRequest) OkGo.post(ApiEndpoints.buildApiUrl("studyWrite/findPlanAndLesson"))
                .tag(this);
        httpRequest.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        httpRequest.params("studyCourseId", studyCourseId);
        httpRequest.params("textbookId", textbookId);
        //noinspection unchecked
        httpRequest.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {

            @Override
            public void onError(Response<Resp<List<Map<String, Object>>>> response) {
                // error
                loadLayout.setStatus(LoadDataLayout.ERROR);
            }

            @Override
            public void onSuccess(Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    List<Map<String, Object>> data = resp.getData();
                    if (data != null && data.size() > 0) {
                        // content
                        loadLayout.setStatus(LoadDataLayout.SUCCESS);
                        // Clearing before adding keeps a retry or reload from duplicating rows.
                        adapter.clear();
                        adapter.addAll(data);
                        adapter.notifyDataSetChanged();
                    } else {
                        // empty
                        loadLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    loadLayout.setStatus(LoadDataLayout.ERROR);
                }
            }

        });
    }

    /**
     * Shows a dialog, closable only by its close icon or a study button, listing up to three
     * unfinished plans. The custom layout is set after `show()` so that the dialog's own content
     * setup on first show does not replace it.
     */
    private void showPlanDialog(List<Map<String, Object>> planList) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.lesson_write_select_window_dialog_v4);
        AliFontIconView toClose = (AliFontIconView) window.findViewById(R.id.toClose);
        toClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText("星光写作专项课");
        TextView msg = (TextView) window.findViewById(R.id.msg);
        // Reads the student name from the session's member info. The greeting depends on a
        // logged-in member being present.
        msg.setText(BaseApplication.getInstance().session.getMemberInfo().getSname() + " 同学您好，系统监测到您还有未完成的课文，请先学习未完成的课文，再进行新的课文学习！");

        // There are three fixed slots. Slot n is shown only when the list has at least n entries
        // and entry n-1 is not null; any later entries are ignored. For example, two plans show
        // slots 1 and 2 and hide slot 3.
        if (planList.size() >= 1 && planList.get(0) != null) {
            final Map plan = planList.get(0);
            window.findViewById(R.id.bookmarkLay01).setVisibility(View.VISIBLE);
            TextView bookmark01 = (TextView) window.findViewById(R.id.bookmark01);
            bookmark01.setText("" + plan.get("bookmark"));
            window.findViewById(R.id.toStudy01).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog and this popup, then posts event 61 carrying the chosen
                    // plan map for whichever screen subscribes to it.
                    dialog.dismiss();
                    dismiss();
                    EventBusUtil.post(new EventBusEvent<Map>(61, plan));
                }
            });
        } else {
            window.findViewById(R.id.bookmarkLay01).setVisibility(View.GONE);
        }

        // Second slot, with the same rules and action as the first.
        if (planList.size() >= 2 && planList.get(1) != null) {
            final Map plan = planList.get(1);
            window.findViewById(R.id.bookmarkLay02).setVisibility(View.VISIBLE);
            TextView bookmark02 = (TextView) window.findViewById(R.id.bookmark02);
            bookmark02.setText("" + plan.get("bookmark"));
            window.findViewById(R.id.toStudy02).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dismiss();
                    EventBusUtil.post(new EventBusEvent<Map>(61, plan));
                }
            });
        } else {
            window.findViewById(R.id.bookmarkLay02).setVisibility(View.GONE);
        }

        // Third and last slot; a fourth or later plan is never displayed.
        if (planList.size() >= 3 && planList.get(2) != null) {
            final Map plan = planList.get(2);
            window.findViewById(R.id.bookmarkLay03).setVisibility(View.VISIBLE);
            TextView bookmark03 = (TextView) window.findViewById(R.id.bookmark03);
            bookmark03.setText("" + plan.get("bookmark"));
            window.findViewById(R.id.toStudy03).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dismiss();
                    EventBusUtil.post(new EventBusEvent<Map>(61, plan));
                }
            });
        } else {
            window.findViewById(R.id.bookmarkLay03).setVisibility(View.GONE);
        }
    }

    /**
     * Each close path in this class calls this method: the close button, `toggle` and the study
     * buttons. After the normal dismissal it sets the activity window's alpha back to 1.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Optional. With no listener set, taps on lessons that have plans and successful joins change
     * nothing outside the popup.
     */
    public void setOnSelectedListener(OnSelectedListener mOnSelectedListener) {
        this.listener = mOnSelectedListener;
    }

    /**
     * Shows the popup at the bottom of the parent's window, or closes it if it is already showing.
     */
    public void toggle(View parent) {
        if (!this.isShowing()) {
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else {
            this.dismiss();
        }
    }

    /**
     * Receives the lesson's row map, whose planId is non-zero by the time it is delivered.
     */
    public interface OnSelectedListener {
        void onSelected(Map<String, Object> item);
    }
}
