// Stand-in for MPAndroidChart's BarData (com.github.PhilJay:MPAndroidChart): the bar series of a chart,
// their bar width, and the grouping that puts the i-th bar of every series side by side.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarData {

    private final List<BarDataSet> sets = new ArrayList<>();
    private float barWidth;

    public void addDataSet(BarDataSet set) {
        sets.add(set);
    }

    public List<BarDataSet> getDataSets() {
        return sets;
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }

    /**
     * Group i is sets * (barWidth + barSpace) + groupSpace wide and starts at fromX + i * that width,
     * with half the group space at each end; the bar of set k stands in the k-th slot of barWidth +
     * barSpace, at its middle.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        float slot = barWidth + barSpace, group = sets.size() * slot + groupSpace;
        for (int k = 0; k < sets.size(); k++) {
            List<BarEntry> entries = sets.get(k).getEntries();
            for (int i = 0; i < entries.size(); i++) {
                entries.get(i).setX(fromX + i * group + groupSpace / 2 + k * slot + slot / 2);
            }
        }
    }
}
