// Stand-in for com.github.PhilJay:MPAndroidChart (v3.1.0): a y axis (left or right).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
