/*
 * Switches a frame between its content children and one inflated state view. The constructor adds
 * the hidden state view as a child. setStatus stores the status, shows or hides every other child,
 * and sets the spinner and message. setEmptyText changes the empty message at once or for later.
 * The click handler reads the stored status, so a retry sees whatever was last set.
 */
package cn.garvevel.phone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.garvevel.phone.R;

/**
 * 加载状态布局：10 加载中，11 显示内容，12 无数据，13 出错，14 无网络。
 * The children from XML are the content, shown only at 11; the other states show one state view
 * instead, and a tap on it in states 12-14 calls the retry listener with the current status.
 */
public class LoadDataLayout extends FrameLayout {
    public static final int LOADING = 10;
    public static final int SUCCESS = 11;
    public static final int EMPTY = 12;
    public static final int ERROR = 13;
    public static final int NO_NETWORK = 14;

    private final View stateView;
    private final View progressView;
    private final TextView messageView;
    private String emptyText;
    /**
     * Starts at SUCCESS to match the initial visibility: content shown, state view gone.
     */
    private int status = SUCCESS;
    private OnRetryListener onRetryListener;

    public LoadDataLayout(Context context) {
        this(context, null);
    }

    public LoadDataLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without attaching so the layout params come from this FrameLayout; the view is
        // added explicitly at the end of the constructor.
        stateView = LayoutInflater.from(context).inflate(R.layout.load_data_layout, this, false);
        progressView = stateView.findViewById(R.id.loadStateProgress);
        messageView = (TextView) stateView.findViewById(R.id.loadStateText);
        emptyText = context.getString(R.string.load_state_empty);
        stateView.setVisibility(GONE);
        stateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during loading are ignored, so a retry cannot fire while a load is running.
                if (status != LOADING && onRetryListener != null) {
                    onRetryListener.onRetry(v, status);
                }
            }
        });
        addView(stateView);
    }

    public void setStatus(int status) {
        this.status = status;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The state view is skipped by identity; every other child, including ones added
            // later, is treated as content.
            if (child != stateView) {
                child.setVisibility(status == SUCCESS ? VISIBLE : GONE);
            }
        }
        stateView.setVisibility(status == SUCCESS ? GONE : VISIBLE);
        progressView.setVisibility(status == LOADING ? VISIBLE : GONE);
        if (status == LOADING) {
            messageView.setText(R.string.load_state_loading);
        } else if (status == EMPTY) {
            messageView.setText(emptyText);
        } else if (status == NO_NETWORK) {
            messageView.setText(R.string.load_state_no_network);
        } else {
            // Any status other than the four handled above, not only ERROR, shows the error
            // message; the state view is still visible in that case.
            messageView.setText(R.string.load_state_error);
        }
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
        // The visible text changes only while the empty state is showing; otherwise the new text
        // is used by the next setStatus(EMPTY).
        if (status == EMPTY) {
            messageView.setText(emptyText);
        }
    }

    public void setOnRetryListener(OnRetryListener onRetryListener) {
        this.onRetryListener = onRetryListener;
    }

    /** 点击重试，status 为点击时的状态 */
    public interface OnRetryListener {
        void onRetry(View v, int status);
    }
}
