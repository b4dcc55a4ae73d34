// Stand-in for com.github.PhilJay:MPAndroidChart (v3.1.0): the chart's description label (only switched off by the app, so never drawn here).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
