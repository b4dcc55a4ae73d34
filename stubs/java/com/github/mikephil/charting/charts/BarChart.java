// Stand-in for com.github.PhilJay:MPAndroidChart (v3.1.0): a View that draws the bars of its data over
// the axes' ranges, with y labels, x labels and a horizontal zoom that can be dragged sideways.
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
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChart extends View {

    private BarData mData;
    private final Description mDescription = new Description();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(), mAxisRight = new YAxis();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private String mNoDataText = "No chart data available.";
    private boolean mDoubleTapToZoomEnabled = true, mScaleXEnabled = true, mScaleYEnabled = true;
    private float mPhaseY = 1f, mTransX, mLastTouchX;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(10 * getResources().getDisplayMetrics().density);
    }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    public Description getDescription() {
        return mDescription;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    /** Grows the bars from 0 to their values. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            mPhaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /** Drags the zoomed content sideways (zooming by touch is not offered). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastTouchX = event.getX();
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mTransX += event.getX() - mLastTouchX;
            mLastTouchX = event.getX();
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        if (mData == null || mData.getDataSets().isEmpty()) {
            mPaint.setColor(Color.GRAY);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        float left = 36 * density, right = getWidth() - (mAxisRight.isEnabled() ? 36 : 8) * density;
        float top = 8 * density, bottom = getHeight() - 48 * density, width = right - left;
        float[] m = new float[9];
        mViewPortHandler.getMatrixTouch().getValues(m);
        float scaleX = Math.max(1f, m[Matrix.MSCALE_X]);
        mTransX = Math.min(0f, Math.max(width - width * scaleX, mTransX));
        float xMin = bound(mXAxis, false), xMax = Math.max(bound(mXAxis, true), xMin + 1e-3f);
        float yMin = bound(mAxisLeft, false), yMax = Math.max(bound(mAxisLeft, true), yMin + 1f);
        float yStep = step(mAxisLeft, yMin, yMax);
        mPaint.setColor(Color.GRAY);
        for (float y = yMin; y <= yMax + 1e-3f; y += yStep) {
            float py = bottom - (y - yMin) / (yMax - yMin) * (bottom - top);
            canvas.drawLine(left, py, right, py, mPaint);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            if (mAxisLeft.isEnabled()) canvas.drawText(mAxisLeft.getFormattedLabel(y), left - 4 * density, py, mPaint);
            mPaint.setTextAlign(Paint.Align.LEFT);
            if (mAxisRight.isEnabled()) canvas.drawText(mAxisRight.getFormattedLabel(y), right + 4 * density, py, mPaint);
        }
        canvas.save();
        canvas.clipRect(left, 0, right, getHeight());
        float unit = width * scaleX / (xMax - xMin);
        for (BarDataSet set : mData.getDataSets()) {
            mPaint.setColor(set.getColor());
            for (BarEntry e : set.getEntries()) {
                float x = left + mTransX + (e.getX() - xMin) * unit;
                float h = (e.getY() * mPhaseY - yMin) / (yMax - yMin) * (bottom - top);
                canvas.drawRect(x - mData.getBarWidth() / 2f * unit, bottom - h, x + mData.getBarWidth() / 2f * unit, bottom, mPaint);
            }
        }
        float xStep = step(mXAxis, xMin, xMax);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(mXAxis.getLabelRotationAngle() == 0 ? Paint.Align.CENTER : Paint.Align.RIGHT);
        boolean center = mXAxis.isCenterAxisLabelsEnabled();
        for (float v = xMin; v < xMax + (center ? 0f : 1e-3f); v += xStep) {
            float px = left + mTransX + (v - xMin) * unit, lx = px + (center ? xStep * unit / 2f : 0f);
            if (mXAxis.isDrawGridLinesEnabled()) canvas.drawLine(px, top, px, bottom, mPaint);
            canvas.save();
            canvas.rotate(mXAxis.getLabelRotationAngle(), lx, bottom + 12 * density);
            canvas.drawText(mXAxis.getFormattedLabel(v), lx, bottom + 12 * density, mPaint);
            canvas.restore();
        }
        canvas.restore();
    }

    /** The axis' set minimum (maximum), else the data's: bar edges for x, values and 0 for y. */
    private float bound(AxisBase axis, boolean max) {
        float set = max ? axis.getAxisMaximum() : axis.getAxisMinimum();
        if (!Float.isNaN(set)) return set;
        boolean x = axis == mXAxis;
        float v = x ? Float.NaN : 0f;
        for (BarDataSet s : mData.getDataSets()) {
            for (BarEntry e : s.getEntries()) {
                float d = x ? e.getX() + (max ? 1 : -1) * mData.getBarWidth() / 2f : e.getY();
                v = Float.isNaN(v) ? d : max ? Math.max(v, d) : Math.min(v, d);
            }
        }
        return Float.isNaN(v) ? 0f : v;
    }

    private static float step(AxisBase axis, float min, float max) {
        return Math.max(axis.getGranularity(), (max - min) / Math.max(1, axis.getLabelCount()));
    }
}
