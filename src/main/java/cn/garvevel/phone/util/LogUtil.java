package cn.garvevel.phone.util;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

/** The log switch: in debug mode the app's Logger calls reach logcat, otherwise they are dropped. */
public class LogUtil {

    public static void setDebug(final boolean debug) {
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return debug;
            }
        });
    }
}
