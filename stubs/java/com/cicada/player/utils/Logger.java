// Stand-in for com.cicada.player.utils.Logger (the log helper inside the Aliyun player SDK): writes to logcat.
package com.cicada.player.utils;

import android.util.Log;

public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
