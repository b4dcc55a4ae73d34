// Stand-in for MPAndroidChart's ViewPortHandler (com.github.PhilJay:MPAndroidChart): the chart's zoom
// and scroll matrix, which the app sets to show about six groups a screen.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.view.View;

public class ViewPortHandler {

    private final Matrix touch = new Matrix();

    /** Takes over the given matrix as the chart's zoom and scroll. */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        touch.set(newMatrix);
        if (invalidate) {
            chart.invalidate();
        }
        return newMatrix;
    }

    public Matrix getMatrixTouch() {
        return touch;
    }
}
