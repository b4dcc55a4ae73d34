// Stand-in for com.ebanx:swipe-button (0.8.3): told when the button turns active (swiped) or back.
package com.ebanx.swipebtn;

public interface OnStateChangeListener {
    void onStateChange(boolean active);
}
