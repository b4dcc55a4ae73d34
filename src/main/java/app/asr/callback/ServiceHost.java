package app.asr.callback;

import android.content.Context;
import android.os.Handler;

import lorsano.core.LorsaNoEngine;
import lorsano.core.LorsaNoFactory;

/**
 * 调度端的接口定义
 */
public interface ServiceHost extends LorsaNoEngine {

    /**
     * Creates a Handler with the given name, whose messages are forwarded to handlerCallback.
     */
    Handler createHandler(String name, HandlerCallback handlerCallback);

    String getServerUrl();

    String getMode();

    LorsaNoEngine.AudioRecorder getResultType();

    Context getContext();

    LorsaNoFactory.EvalConfig getAudioSource();

    String getSessionId();

    String getUserId();

    void onStart();

    void release();

    int getState();

    Handler getHandler();
}
