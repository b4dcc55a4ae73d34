/*
 * Shows an answer card as a full-screen dialog fragment, laid out as a six-column grid of catalog
 * entries whose widths come from AnswerCardAdapter. Callers create it with newInstance, then call
 * setData and the listener setters before it is shown, because onViewCreated builds the views and
 * grid from the stored context and list. A tap on an entry goes through selectChannel, which
 * reports the position and closes the dialog, while the close button only dismisses. Each
 * dismissal by either route is forwarded to the optional dismiss listener in onDismiss.
 */
package cn.garvevel.phone.page.exam_v4.pager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseSupportFragment;
import cn.garvevel.phone.questiontype.answercard.AnswerCardAdapter;
import cn.garvevel.phone.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnswerCardDialog extends BaseSupportFragment {
    private View contentView;
    /**
     * Starts as an empty list so the grid still builds if setData was never called; setData swaps
     * in the caller's list reference.
     */
    private List<Map<String, Object>> examCatalogList = new ArrayList<>();
    private RecyclerView recyclerView;
    private AnswerCardAdapter adapter;
    private OnChannelClickListener channelListener;
    private DialogInterface.OnDismissListener dismissListener;
    private ImageView closeButton;
    private Context context2;

    /**
     * 初始化列表
     */
    private void initRecyclerView() {
        recyclerView = contentView.findViewById(R.id.mRecyclerView);
        // The adapter is given this dialog along with the list and the context from setData.
        adapter = new AnswerCardAdapter(context2, this, examCatalogList);
        recyclerView.setAdapter(adapter);
        // Six spans per row; each position's width comes from adapter.getSpanSize, so an entry
        // reporting 6 fills a whole row and one reporting 1 takes one of six columns.
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 6);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getSpanSize(position);
            }
        });
        recyclerView.setLayoutManager(manager);
    }

    private void initViews() {
        // Sets up the placeholder status-bar view through StatusBarUtil, using the activity field
        // from the base class.
        StatusBarUtil.initFakeStatusBar(activity, contentView.findViewById(R.id.fake_status_bar));
        //关闭
        closeButton = contentView.findViewById(R.id.toClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static AnswerCardDialog newInstance() {
        AnswerCardDialog dialog = new AnswerCardDialog();
        return dialog;
    }

    public void setDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        dismissListener = onDismissListener;
    }

    public void setData(Context mContext, List<Map<String, Object>> examCatalogList) {
        this.context2 = mContext;
        this.examCatalogList = examCatalogList;
    }

    //点中某道题时回调通知
    public void setChannelClickListener(OnChannelClickListener mOnChannelClickListener) {
        this.channelListener = mOnChannelClickListener;
    }

    /**
     * 点击答题卡中的某道题, 回调选中位置后关闭
     */
    public void selectChannel(int position) {
        // Without a listener the tap is ignored and the dialog stays open; with one, the position
        // is delivered first and then the dialog closes.
        if (channelListener != null) {
            channelListener.onChannelClick(position);
            this.dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        if (savedInstanceState != null) {
            // Recreated by the system, which does not call setData or the listener setters again.
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Dialog 动画
        Dialog dialog = getDialog();
        if (null != dialog) {
            dialog.getWindow().setWindowAnimations(R.style.pop_ani_right);
        }
        getDialog().setCanceledOnTouchOutside(false);
        // Inflated without a parent, so layout params on the root of the layout file are not
        // applied.
        contentView = inflater.inflate(R.layout.exam_pager_answer_card_v4, null);

        //Dialog 布局
        final Window window = getDialog().getWindow();

        // A transparent background and zero decor padding let the layout reach the window edges.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Plain assignment replaces any flags already set; FLAG_NOT_TOUCH_MODAL lets touches
        // outside the window pass to the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

        // Anchored to the top and pushed down by the status bar height, so a 72px status bar gives
        // y = 72 and the content starts right below it.
        layoutParams.gravity = Gravity.TOP;
        layoutParams.y = StatusBarUtil.getStatusBarHeight(activity);
        window.setAttributes(layoutParams);
        return contentView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base dismissal runs first, then the external listener is told, whether the close
        // came from the close button, selectChannel or elsewhere.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both init steps read contentView, which onCreateView has stored by now.
        initViews();
        initRecyclerView();
    }

    /**
     * 选择某一项
     */
    public interface OnChannelClickListener {
        void onChannelClick(int position);
    }
}
