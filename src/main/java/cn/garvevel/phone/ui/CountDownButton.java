/*
 * Runs a disabled 60-second countdown on a button. startCountDown saves the current text, disables
 * the button and starts a one-second CountDownTimer whose ticks show the seconds left. onFinish
 * restores the saved text and enables the button again.
 */
package cn.garvevel.phone.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

import cn.garvevel.phone.R;

/**
 * 获取验证码按钮：startCountDown disables the button and shows the seconds left for 60 s, then
 * puts the original text back and enables it again.
 */
public class CountDownButton extends Button {
    private static final long TOTAL_MILLIS = 60 * 1000L;
    private CharSequence originalText;
    private CountDownTimer timer;

    public CountDownButton(Context context) {
        super(context);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startCountDown() {
        // A second call during a countdown is ignored, so originalText is not overwritten with the
        // countdown text.
        if (timer != null) {
            return;
        }
        originalText = getText();
        setEnabled(false);
        timer = new CountDownTimer(TOTAL_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so 59,500 ms left shows 60: (59500 + 999) / 1000 = 60.
                setText(getContext().getString(R.string.count_down_seconds, (int) ((millisUntilFinished + 999) / 1000)));
            }

            @Override
            public void onFinish() {
                // Clearing the timer lets a later call start a new countdown.
                timer = null;
                setText(originalText);
                setEnabled(true);
            }
        };
        timer.start();
    }
}
