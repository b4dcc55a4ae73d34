// Stand-in for SmartRefreshLayout's SpinnerStyle (com.scwang.smartrefresh:SmartRefreshLayout): how a
// header moves; the app names only Translate, the header pushing the content down, which is how the
// stand-in layout shows every header.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}
