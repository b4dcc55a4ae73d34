// Stand-in for MPAndroidChart's BarChart (com.github.PhilJay:MPAndroidChart), as the study home tab
// uses it: a View that draws the bars of its data over the x and left y axes' ranges with their labels
// (the right axis, which the app switches off, is not drawn), grows the bars when animated, takes its
// horizontal zoom from the view port matrix and is dragged sideways; without data it shows the app's
// no-data text. No zoom by touch is offered.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChart extends View {

    private BarData data;
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final AxisBase axisLeft = new AxisBase(), axisRight = new AxisBase();
    private final ViewPortHandler viewPort = new ViewPortHandler();
    /**
     * The library shows a default no-data message until setNoDataText is called; here the default
     * is empty, so nothing shows.
     */
    private String noDataText = "";
    private float phaseY = 1f, transX, lastTouchX;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(10 * getResources().getDisplayMetrics().density);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public AxisBase getAxisLeft() {
        return axisLeft;
    }

    public AxisBase getAxisRight() {
        return axisRight;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPort;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /**
     * These three setters ignore their argument, as no pinch or double-tap zoom exists here.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    /** Grows the bars from 0 to their values. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /** Drags the zoomed content sideways. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastTouchX = event.getX();
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            transX += event.getX() - lastTouchX;
            lastTouchX = event.getX();
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dp = getResources().getDisplayMetrics().density;
        paint.setColor(Color.GRAY);
        if (data == null || data.getDataSets().isEmpty()) {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float left = 36 * dp, right = getWidth() - 8 * dp;
        float top = 8 * dp, bottom = getHeight() - 48 * dp, width = right - left;
        float[] m = new float[9];
        // Only the matrix's x scale is read; the sideways offset lives in transX, not in the
        // matrix as in the library, so the matrix's translation has no effect.
        viewPort.getMatrixTouch().getValues(m);
        float zoom = Math.max(1f, m[Matrix.MSCALE_X]);
        transX = Math.min(0f, Math.max(width - width * zoom, transX));
        float yMin = axisLeft.getAxisMinimum(), yRange = Math.max(1f, axisLeft.getAxisMaximum() - yMin);
        for (float y = yMin; y <= yMin + yRange + 1e-3f; y += axisLeft.getStep()) {
            float py = bottom - (y - yMin) / yRange * (bottom - top);
            // Grid lines are drawn even when the left axis is disabled, where the library draws
            // nothing for a disabled axis.
            canvas.drawLine(left, py, right, py, paint);
            if (axisLeft.isEnabled()) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(axisLeft.getFormattedLabel(y), left - 4 * dp, py, paint);
            }
        }
        canvas.save();
        canvas.clipRect(left, 0, right, getHeight());
        float xMin = xAxis.getAxisMinimum(), unit = width * zoom / Math.max(1e-3f, xAxis.getAxisMaximum() - xMin);
        float half = data.getBarWidth() / 2 * unit;
        for (BarDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            for (BarEntry e : set.getEntries()) {
                float x = left + transX + (e.getX() - xMin) * unit;
                canvas.drawRect(x - half, bottom - (e.getY() * phaseY - yMin) / yRange * (bottom - top), x + half, bottom, paint);
            }
        }
        float step = xAxis.getStep(), labelY = bottom + 12 * dp;
        boolean center = xAxis.isCenterAxisLabelsEnabled();
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(xAxis.getLabelRotationAngle() == 0 ? Paint.Align.CENTER : Paint.Align.RIGHT);
        for (float v = xMin; v < xAxis.getAxisMaximum() + (center ? 0f : 1e-3f); v += step) {
            float lx = left + transX + (v - xMin + (center ? step / 2 : 0)) * unit;
            canvas.save();
            canvas.rotate(xAxis.getLabelRotationAngle(), lx, labelY);
            canvas.drawText(xAxis.getFormattedLabel(v), lx, labelY, paint);
            canvas.restore();
        }
        canvas.restore();
    }
}
