// Stand-in for SmartRefreshLayout's RefreshHeader (com.scwang.smartrefresh:SmartRefreshLayout): the view
// a SmartRefreshLayout shows above its content while a refresh runs, in the app's colours.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();

    /** colors[0] the background, colors[1] the spinner. */
    void setPrimaryColors(int... colors);
}
