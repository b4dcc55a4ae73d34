/*
 * The first getInstance call creates the single instance and installs it as the default handler,
 * keeping the handler it replaced; later calls return that same instance without installing again.
 */
package cn.garvevel.phone.util;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception before the system's handler ends the app (installed outside debug
 * mode).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;
    private final Thread.UncaughtExceptionHandler systemHandler;

    private CrashHandler() {
        // Read before the next line replaces it, so systemHandler holds the earlier handler rather
        // than this one, which would otherwise pass each exception back to itself.
        systemHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static synchronized CrashHandler getInstance(Context context) {
        if (instance == null) instance = new CrashHandler();
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Log.e("CrashHandler", "uncaught exception in " + thread.getName(), e);
        // With no earlier handler set, the exception is only logged.
        if (systemHandler != null) systemHandler.uncaughtException(thread, e);
    }
}
