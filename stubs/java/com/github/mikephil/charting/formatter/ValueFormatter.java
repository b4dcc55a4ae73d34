// Stand-in for com.github.PhilJay:MPAndroidChart (v3.1.0): turns an axis value into its label.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {

    public abstract String getFormattedValue(float value);
}
