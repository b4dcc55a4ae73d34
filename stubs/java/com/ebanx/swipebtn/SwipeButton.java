// Stand-in for com.ebanx:swipe-button (0.8.3): a bar with a handle at its left; dragging the handle to the
// right end makes the button active, toggleState() flips it back (or on). The bar shows the library's
// app:inner_text on its app:inner_text_background, the handle its app:button_background (the app's attrs.xml, so its R).
package com.ebanx.swipebtn;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garvevel.phone.R;

public class SwipeButton extends RelativeLayout {

    private final View handle;
    private boolean active;
    private float downX;
    private boolean dragging;
    private OnStateChangeListener listener;

    public SwipeButton(Context context) {
        this(context, null);
    }

    public SwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeButton);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setText(a.getText(R.styleable.SwipeButton_inner_text));
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (a.hasValue(R.styleable.SwipeButton_inner_text_background)) {
            setBackground(a.getDrawable(R.styleable.SwipeButton_inner_text_background));
        }
        // The handle is a plain grey view that takes only app:button_background, while the
        // library's handle also shows its button_image_disabled and button_image_enabled icons.
        handle = new View(context);
        handle.setBackgroundColor(Color.GRAY);
        if (a.hasValue(R.styleable.SwipeButton_button_background)) {
            handle.setBackground(a.getDrawable(R.styleable.SwipeButton_button_background));
        }
        a.recycle();
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        addView(handle, new LayoutParams(size, LayoutParams.MATCH_PARENT));
    }

    public boolean isActive() {
        return active;
    }

    public void toggleState() {
        setActive(!active);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || active) {
            return false;
        }
        float end = getWidth() - handle.getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = downX <= handle.getRight();
                return dragging;
            case MotionEvent.ACTION_MOVE:
                handle.setTranslationX(Math.max(0, Math.min(end, event.getX() - downX)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both outcomes jump at once: the handle goes straight to the end or back to the
                // start, where the library animates the expand and the move back.
                if (dragging && handle.getTranslationX() >= end * 0.85f) {
                    setActive(true);
                } else {
                    handle.setTranslationX(0);
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void setActive(boolean active) {
        this.active = active;
        handle.setTranslationX(active ? getWidth() - handle.getWidth() : 0);
        if (listener != null) {
            listener.onStateChange(active);
        }
    }
}
