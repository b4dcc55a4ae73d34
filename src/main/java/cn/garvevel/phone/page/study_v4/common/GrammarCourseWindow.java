/*
 * Shows a bottom popup that lists grammar courses from a list of maps supplied by the caller,
 * tints each row by its studyStatus, and reports a tapped row to a CourseSelectedListener. The
 * constructor inflates and sizes the window, wires the close button and then fills the list, in
 * that order, because the later steps look up views in the inflated contentView. While the popup
 * exists the host activity's window is dimmed to alpha 0.7, and the overridden dismiss sets it
 * back to 1.
 */
package cn.garvevel.phone.page.study_v4.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import cn.garvevel.phone.R;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.StatusBarUtil;

import java.util.List;
import java.util.Map;

public class GrammarCourseWindow extends PopupWindow {

    private Context context;
    private Activity activity;

    private String planId;
    private String courseId;
    private List<Map<String, Object>> dataList;

    private ImageButton closeButton;
    private LinearLayout container;
    private LoadDataLayout loadDataLayout;
    private View contentView;

    private ListView listView;
    private QuickAdapter adapter;

    /**
     * Optional; when null, taps on unlocked rows do nothing. It is read at click time, so it can
     * be set after construction but must be set before the user taps.
     */
    private CourseSelectedListener selectListener;

    public interface CourseSelectedListener {
        void onCourseSelected(Map<String, Object> data, String courseId);
    }

    public void setOnSelectedListener(CourseSelectedListener listener) {
        this.selectListener = listener;
    }

    public GrammarCourseWindow(
            Activity activity, String courseId, String planId,
            List<Map<String, Object>> dataList) {
        super();

        this.activity = activity;
        this.context = activity;
        this.courseId = courseId;
        this.planId = planId;
        this.dataList = dataList;

        initWindow();
        bindViews();
        populateList();
    }

    private void initWindow() {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(
                R.layout.lesson_grammar_courses_select_window, null);

        int width = StatusBarUtil.getScreenWidth(activity);
        int sh = StatusBarUtil.getScreenHeight(activity);
        // Integer division runs before the multiply, so a 1920 px screen gives 1920/3*2 = 1280 and
        // a 1000 px screen gives 333*2 = 666.
        int height = sh / 3 * 2;

        setContentView(contentView);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        update();

        // 点击区域，是否收回窗口.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.popWindow_animation);

        //	让点击外围屏幕之后lp.alpha = (float) 1让屏幕重新恢复
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // This fades the whole activity window, not a separate backdrop, and the value stays until
        // dismiss resets it.
        lp.alpha = (float) 0.7;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    private void bindViews() {
        loadDataLayout = (LoadDataLayout) contentView.findViewById(R.id.mLoadDataLayout);

        closeButton = (ImageButton) contentView.findViewById(R.id.toClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void populateList() {
        // A null or empty list skips the adapter entirely and only reveals the empty layout, so
        // listView and adapter stay null in that case.
        if (null != dataList && dataList.size() > 0) {
            listView = (ListView) contentView.findViewById(R.id.mListView);

            adapter = new QuickAdapter<Map<String, Object>>(
                    context, R.layout.lesson_grammar_courses_select_item_v4, dataList) {
                @Override
                protected void convert(BaseAdapterHelper helper, Map<String, Object> o) {
                    helper.setText(
                            R.id.lessonTitle, o.get("bookmark") + "");

                    // studyStatus must hold a Double, which is how numbers parsed from JSON
                    // arrive; the cast truncates, so 1.0 becomes 1. A status other than 0, 1 or 2
                    // matches no case and leaves the row's lock text and background untouched.
                    double res = (double) o.get("studyStatus");
                    int studyStatus = (int) res;
                    switch (studyStatus) {
                        case 0:     //未解锁
                            ((TextView) helper.getView(R.id.iocLock)).setText(R.string.lock_question);
                            helper.setBackgroundRes(R.id.lessonTitleBg, R.drawable.bg_btn_gray_corner);
                            break;
                        case 1:     //学习中
                            ((TextView) helper.getView(R.id.iocLock)).setText(R.string.going);
                            helper.setBackgroundRes(R.id.lessonTitleBg, R.drawable.bg_btn_yellow_corner);
                            break;
                        case 2:     //学习完成
                            ((TextView) helper.getView(R.id.iocLock)).setText(R.string.right_bg);
                            helper.setBackgroundRes(R.id.lessonTitleBg, R.drawable.bg_btn_green_corner);
                            break;
                    }
                }
            };

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows with status 0 do nothing when tapped; any other status passes the row
                    // map and the constructor's courseId to the listener, and the popup stays
                    // open.
                    Map<String, Object> m = (Map<String, Object>) adapter.getItem(position);

                    double res = (double) m.get("studyStatus");
                    int studyStatus = (int) res;
                    if (studyStatus != 0) {
                        if (null != selectListener) {
                            selectListener.onCourseSelected(m, courseId);
                        }
                    }
                }
            });
        } else {
            contentView.findViewById(R.id.emptyLayout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = (float) 1;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }
    /**
     * Shows the popup pinned to the bottom of rootView's window, or closes it if it is already
     * visible.
     */
    public void togglePopup(View rootView) {
        if (!isShowing()) {
            showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        } else {
            dismiss();
        }
    }
}
