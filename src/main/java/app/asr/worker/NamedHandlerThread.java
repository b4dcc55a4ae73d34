/*
 * Starts itself at audio priority and waits until its Looper exists before the constructor
 * returns.
 */
package app.asr.worker;

import android.os.HandlerThread;
import android.os.Process;

/**
 * 后台线程类
 */
public class NamedHandlerThread extends HandlerThread {

    public NamedHandlerThread(String name) {
        super(name, Process.THREAD_PRIORITY_AUDIO);
        start();
        getLooper();
    }
}
