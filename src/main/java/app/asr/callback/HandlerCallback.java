package app.asr.callback;

import android.os.Message;

/**
 * Receives messages forwarded from a Handler made by createHandler.
 */
public interface HandlerCallback {
    void handleMessage(Message msg);
}
