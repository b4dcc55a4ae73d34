// Stand-in for MPAndroidChart's IndexAxisValueFormatter (com.github.PhilJay:MPAndroidChart): axis
// value i is labelled with the i-th name, a value past the names with nothing.
package com.github.mikephil.charting.formatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IndexAxisValueFormatter {

    private final List<String> names;

    public IndexAxisValueFormatter(Collection<String> names) {
        this.names = new ArrayList<>(names);
    }

    public String getFormattedValue(float value) {
        int index = Math.round(value);
        return index >= 0 && index < names.size() ? names.get(index) : "";
    }
}
