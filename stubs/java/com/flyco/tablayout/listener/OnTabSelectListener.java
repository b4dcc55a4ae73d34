// Stand-in for FlycoTabLayout 2.x com.flyco.tablayout.listener.OnTabSelectListener: a tap on another tab, or again
// on the selected one.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
