/*
 * A loading spinner: the two-argument constructor forces indeterminate mode, and the one-argument
 * constructor delegates to it, so every instance spins.
 */
package cn.garvevel.phone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 加载中的圆形转圈（不定进度），callers only show and hide it.
 */
public class CircularProgress extends ProgressBar {

    public CircularProgress(Context context) {
        this(context, null);
    }

    public CircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
