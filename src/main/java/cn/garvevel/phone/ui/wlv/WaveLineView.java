/*
 * Draws three sine lines across the middle of the view and redraws every frame while running.
 * startAnim turns running on, and each onDraw then advances the phase and asks for the next frame.
 * setVolume sets the height the next frame uses. stopAnim zeroes the volume, so the next draw is
 * flat and no further frames are requested.
 */
package cn.garvevel.phone.ui.wlv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import cn.garvevel.phone.R;

/**
 * 录音声波：three sine lines moving while recording, their height following the microphone
 * volume (0-100). Stopped, it draws a flat line.
 */
public class WaveLineView extends View {
    private static final int LINES = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean running;
    private float phase;
    private int volume;

    public WaveLineView(Context context) {
        this(context, null);
    }

    public WaveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void startAnim() {
        running = true;
        invalidate();
    }

    public void stopAnim() {
        running = false;
        volume = 0;
        invalidate();
    }

    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float mid = getHeight() / 2f;
        // Volume below 10 counts as 10, so a quiet wave still moves; for example, height 200 and
        // volume 50 give 100 × 50 / 100 = 50.
        float amplitude = running ? mid * Math.max(volume, 10) / 100f : 0;
        for (int line = 0; line < LINES; line++) {
            // Each later line is smaller and fainter: amplitudes 3/3, 2/3 and 1/3, with alpha 255,
            // 170 and 85.
            float lineAmplitude = amplitude * (LINES - line) / LINES;
            paint.setAlpha(255 * (LINES - line) / LINES);
            path.reset();
            // Samples every 4 px, so the last point can fall short of the right edge when the
            // width is not a multiple of 4.
            for (int x = 0; x <= getWidth(); x += 4) {
                // Fits two full periods across the width, shifted by the phase plus one radian per
                // line so the lines stay apart; the max keeps the divisor above zero.
                double angle = 2 * Math.PI * x / Math.max(getWidth(), 1) * 2 + phase + line;
                float y = mid + (float) (lineAmplitude * Math.sin(angle));
                if (x == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        }
        if (running) {
            // Moves the wave 0.2 radians per frame; postInvalidateOnAnimation schedules the next
            // frame, so stopping ends the loop.
            phase += 0.2f;
            postInvalidateOnAnimation();
        }
    }
}
