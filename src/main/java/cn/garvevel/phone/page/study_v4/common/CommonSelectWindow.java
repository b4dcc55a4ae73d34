/*
 * Shows a list of map rows in a popup anchored to the bottom of the screen, with a title, a close
 * button and a callback for the tapped row. The constructor inflates the layout first, then fills
 * the title bar, then builds the list adapter, because the later steps look up views in the
 * inflated content view. The host activity's window is dimmed to alpha 0.7 as soon as the window
 * is constructed. dismiss() sets it back to full opacity. The row whose "id" matches the
 * selectedId passed in is drawn with a green background, and every other row is drawn yellow.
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;

import cn.garvevel.phone.R;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;

import java.util.List;
import java.util.Map;

/**
 * 通用的选择弹出窗口
 */
public class CommonSelectWindow extends PopupWindow {

    /**
     * The host activity, held so its window attributes can be changed to dim it and later restore
     * it.
     */
    private Activity activity;
    private Context context;
    private View contentView;

    /**
     * 已经选中的某个Id
     */
    private String selectedId;
    /**
     * 标题
     */
    private String titleText;
    private TextView titleView;
    private ImageButton closeButton;
    private ListView listView;
    private com.joanzapata.android.QuickAdapter adapter;
    /**
     * Rows given to the adapter. Each row needs a "bookmark" value for its label and an Integer
     * "id" for the highlight check.
     */
    private List<Map<String, Object>> items;

    /**
     * 回调接口
     */
    private OnItemSelectedListener listener;

    /**
     * selectedId may be null or blank, and then no row is highlighted. The list is passed to the
     * adapter as is.
     */
    public CommonSelectWindow(Activity context, String selectedId, String titleStr, List<Map<String, Object>> mListMap) {
        this.activity = context;
        this.context = context;
        this.selectedId = selectedId;
        this.titleText = titleStr;

        this.items = mListMap;

        // The order matters: initTitleBar and initListView call findViewById on contentView, which
        // is only set in initWindow.
        initWindow();
        initTitleBar();
        initListView();
    }

    private void initWindow() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.common_select_window_v4, null);

        int w = StatusBarUtil.getScreenWidth(activity);
        // The height is two thirds of the screen, with integer division done first. For example, a
        // 1000 px screen gives 333 * 2 = 666 px.
        int h = (StatusBarUtil.getScreenHeight(activity) / 3) * 2;

        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(w);
        // 设置弹出窗体的高
        this.setHeight(h);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // Together with setFocusable(true), this lets a touch outside the popup dismiss it through
        // the overridden dismiss(), so the dimming is also undone.
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        // 刷新状态
        this.update();
        // 设置背景
        BitmapDrawable dw = new BitmapDrawable();
        // An empty drawable gives the popup a non-null background. PopupWindow relies on a
        // background to handle outside touches and the back key on older platform versions.
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体显示时的动画
        this.setAnimationStyle(R.style.popWindow_animation);
        // The activity stays at 0.7 alpha from construction until dismiss() runs, even if the
        // popup is never shown.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    private void initTitleBar() {
        this.titleView = (TextView) contentView.findViewById(R.id.title);
        this.titleView.setText(this.titleText);
        this.closeButton = (ImageButton) contentView.findViewById(R.id.toClose);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initListView() {
        this.listView = (ListView) contentView.findViewById(R.id.mListView);
        this.adapter = new com.joanzapata.android.QuickAdapter<Map<String, Object>>(context, R.layout.common_select_item_v4, items) {
            @Override
            protected void convert(BaseAdapterHelper viewHolder, Map<String, Object> item) {
                viewHolder.setText(R.id.bookmark, "" + item.get("bookmark"));
                // The cast needs "id" to hold an Integer, and a Double or a missing value throws.
                // For example, 5 becomes "5" so it can be compared with selectedId.
                String id = "" + (int) item.get("id");
                // The blank check comes first, so a null selectedId never reaches equals().
                if (!TextUtils2.isBlank(selectedId) && selectedId.equals(id)) {
                    viewHolder.setBackgroundRes(R.id.lessonTitleBg, R.drawable.bg_btn_green_corner);
                } else {
                    viewHolder.setBackgroundRes(R.id.lessonTitleBg, R.drawable.bg_btn_yellow_corner);
                }
            }
        };

        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a row does not close the window, so the listener must call dismiss()
                // if it should close. With no listener set, taps do nothing.
                Map<String, Object> item = (Map<String, Object>) adapter.getItem(position);
                if(listener!=null){
                    listener.onItemSelected(item);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // super.dismiss() runs first and the activity alpha is then reset to 1. Every close path
        // goes through here: the close button, an outside touch and toggle().
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 回调选择接口
     */
    public interface OnItemSelectedListener {

        /**
         * 本次选择的Map
         */
        void onItemSelected(Map<String, Object> item);
    }

    /**
     * 对外暴露的回调接口
     */
    public void setOnItemSelectedListener(OnItemSelectedListener mOnSelectedListener) {
        this.listener = mOnSelectedListener;
    }

    /**
     * 显示隐藏
     */
    public void toggle(View parent) {
        // The first call shows the popup at the bottom of the parent's window with no offset. A
        // call while it is showing closes it instead.
        if (!this.isShowing()) {
            // 在底部显示popupwindow
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else {
            this.dismiss();
        }
    }
}
