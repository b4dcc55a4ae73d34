// Stand-in for SmartRefreshLayout 1.1.x com.scwang.smartrefresh.layout.constant.SpinnerStyle: how a header moves;
// the app only uses Translate (the header moves down with the content).
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}
