// Stand-in for MPAndroidChart's axis (com.github.PhilJay:MPAndroidChart), as StudyHomeFragment sets
// it up: the range, the step between labels (granularity, or range / label count if wider), whether
// the labels sit between the steps, the label texts, and whether the axis is shown at all.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

public class AxisBase {

    private float minimum, maximum, granularity;
    private int labelCount;
    private boolean centerLabels, enabled = true;
    private IndexAxisValueFormatter formatter;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setAxisMinimum(float min) {
        minimum = min;
    }

    public void setAxisMaximum(float max) {
        maximum = max;
    }

    public float getAxisMinimum() {
        return minimum;
    }

    public float getAxisMaximum() {
        return maximum;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    /** At most count labels over the range. */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
    }

    /** The value step between two labels. */
    public float getStep() {
        float range = maximum - minimum;
        return Math.max(granularity, labelCount > 0 ? range / labelCount : range);
    }

    public void setCenterAxisLabels(boolean enabled) {
        centerLabels = enabled;
    }

    public boolean isCenterAxisLabelsEnabled() {
        return centerLabels;
    }

    /** No grid lines are drawn across the bars. */
    public void setDrawGridLines(boolean enabled) {
    }

    public void setValueFormatter(IndexAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    /** The label of an axis value: the formatter's, else the whole number. */
    public String getFormattedLabel(float value) {
        return formatter != null ? formatter.getFormattedValue(value) : String.valueOf(Math.round(value));
    }
}
