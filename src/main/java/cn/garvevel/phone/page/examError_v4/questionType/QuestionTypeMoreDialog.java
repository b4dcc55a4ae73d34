/*
 * Shows a full-window grid of question type names and reports which cell the user tapped, by
 * position. The host supplies the rows with setDataList and the callbacks with the setters before
 * the view is built. onCreate picks a no-title theme, onCreateView inflates the layout and
 * stretches the dialog window to fill the screen below the status bar, and onViewCreated wires the
 * close button and the grid. A tap calls the channel listener and then dismisses, and every
 * dismissal is passed on to the dismiss listener.
 */
package cn.garvevel.phone.page.examError_v4.questionType;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseSupportFragment;
import cn.garvevel.phone.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 全屏显示的题型网格选择对话框
 */
public class QuestionTypeMoreDialog extends BaseSupportFragment {

    private View contentView;
    private GridView gridView;
    private ImageButton closeButton;

    /**
     * Optional; onDismiss forwards to it only when it is non-null.
     */
    private DialogInterface.OnDismissListener dismissListener;

    private QuickAdapter<Map<String, Object>> adapter;
    /**
     * Rows shown in the grid; each map is read only for its "qname" key, and setDataList replaces
     * the whole list.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();

    private OnChannelClickListener channelClickListener;

    private void initGridView() {
        gridView = (GridView) contentView.findViewById(R.id.mListView);
        // The adapter is handed whatever list dataList holds at this moment, so setDataList must
        // be called before onViewCreated for its rows to appear.
        adapter = new QuickAdapter<Map<String, Object>>(context, R.layout.exam_error_question_type_more_item_v4, dataList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                convertItem(helper, item);
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dismiss call sits inside the null check, so with no listener set a tap
                // leaves the dialog open.
                if (channelClickListener != null) {
                    // Only the grid position is reported, so the caller must index into the same
                    // list it passed to setDataList.
                    channelClickListener.onChannelClick(position);
                    QuestionTypeMoreDialog.this.dismiss();
                }
            }
        });
    }

    private void initTitleBar() {
        // Sizes the placeholder view at the top of the layout to match the status bar.
        StatusBarUtil.initFakeStatusBar(activity, contentView.findViewById(R.id.fake_status_bar));
        closeButton = (ImageButton) contentView.findViewById(R.id.toClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static QuestionTypeMoreDialog newInstance() {
        return new QuestionTypeMoreDialog();
    }

    /**
     * String concatenation turns a missing qname into the text "null" rather than throwing.
     */
    private void convertItem(BaseAdapterHelper helper, Map<String, Object> item) {
        //题型名称
        helper.setText(R.id.qname, "" + item.get("qname"));
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
    }

    /**
     * Keeps a reference to the caller's list, not a copy.
     */
    public void setDataList(List<Map<String, Object>> mListMap) {
        this.dataList = mListMap;
    }

    public void setOnChannelClickListener(QuestionTypeMoreDialog.OnChannelClickListener mOnChannelClickListener) {
        this.channelClickListener = mOnChannelClickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置主题样式为 NoTitleBar 无标题栏，Black 黑色背景
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window animation is set only when a dialog exists; the steps below then size that
        // same window.
        Dialog dialog = getDialog();
        if (dialog != null) {
            // 设置窗口进入和退出的动画
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.pop_ani_right);
        }
        getDialog().setCanceledOnTouchOutside(false);
        contentView = inflater.inflate(R.layout.exam_error_question_type_more_dialog_v4, null);
        // 获取Dialog的Window对象
        Window window = getDialog().getWindow();
        // The transparent background and zero decor padding let the content layout reach the edges
        // of the window.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // 修改间距
        window.getDecorView().setPadding(0, 0, 0, 0);
        // 设置Dialog的布局参数为宽度铺满屏幕，高度铺满屏幕
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window pass to what lies behind it, and
        // translucent navigation lets the content extend under the navigation bar.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        // 顶部对齐，并以状态栏的高度作为纵向偏移
        layoutParams.gravity = Gravity.TOP;
        // Top gravity plus a y offset equal to the status bar height places the content just below
        // the status bar; for example, a 72 px status bar gives y = 72.
        layoutParams.y = StatusBarUtil.getStatusBarHeight(activity);
        window.setAttributes(layoutParams);
        return contentView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs after the base dismissal and covers every path, including the close button and a
        // grid tap.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both helpers look up views in contentView, which onCreateView has already inflated by
        // this point.
        initTitleBar();
        initGridView();
    }

    public interface OnChannelClickListener {
        void onChannelClick(int position);
    }
}
