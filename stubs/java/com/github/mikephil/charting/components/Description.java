// Stand-in for MPAndroidChart's chart description (com.github.PhilJay:MPAndroidChart): the app only
// switches it off, and the stand-in chart draws none.
package com.github.mikephil.charting.components;

public class Description {

    public void setEnabled(boolean enabled) {
    }
}
