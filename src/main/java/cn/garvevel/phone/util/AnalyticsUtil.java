package cn.garvevel.phone.util;

import android.content.Context;

/** Stand-in for the analytics service the app reported to: nothing is collected or sent. */
public class AnalyticsUtil {

    public static void init(Context context) {
    }
}
