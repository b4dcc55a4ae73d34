/*
 * Binds a Handler to a given HandlerThread's looper and keeps that thread so subclasses can quit
 * or join it.
 */
package app.asr.worker;

import android.os.Handler;
import android.os.HandlerThread;

public class ThreadHandler extends Handler {

    private HandlerThread thread;

    public HandlerThread getThread() {
        return thread;
    }

    public ThreadHandler(HandlerThread thread) {
        super(thread.getLooper());
        this.thread = thread;
    }
}
