// Stand-in for com.ebanx:swipe-button (0.8.3): a bar with a handle at its left; dragging the handle to the
// right end makes the button active, toggleState() flips it back (or on).
package com.ebanx.swipebtn;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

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
        handle = new View(context);
        handle.setBackgroundColor(Color.GRAY);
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
