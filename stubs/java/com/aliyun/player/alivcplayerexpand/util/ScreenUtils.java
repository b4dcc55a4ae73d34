// Stand-in for the AlivcPlayerExpand demo module of the Aliyun player (com.aliyun.player.alivcplayerexpand): screen size helpers.
package com.aliyun.player.alivcplayerexpand.util;

import android.content.Context;

public class ScreenUtils {

    /** Screen width in pixels. */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
