/*
 * Drives the oralEdu offline engine from its own "offline" HandlerThread: start posts a session
 * start with mode and text, sendVoice feeds audio chunks, requestResult stops the engine and
 * stores its result, and shutdown ends the thread. Every engine return code passes through
 * checkResult, which records a non-NOERROR code under KEY_ERROR and marks the thread idle. The
 * results map is never cleared here, so once an error is recorded no later result is stored.
 */
package app.asr.worker;

import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import app.asr.util.BufferedLogger;
import cn.yunzhisheng.oralEdu;
import lorsano.core.LorsaNoEngine;
import lorsano.core.LorsaNoFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OfflineThread extends ThreadHandler {
    private HandlerThread looperThread;
    /**
     * True until a start succeeds; stopRecognition calls oralEdu.stop only when it is false.
     */
    private boolean idle = true;
    ConcurrentHashMap<String, Object> results = new ConcurrentHashMap<>(3);
    public static final String TAG = "Offline-Thread";
    static final int MSG_START = 1;
    static final int MSG_REQUEST = 2;
    static final int MSG_SEND = 3;
    static final int MSG_STOP = 4;
    public static final String KEY_RESULT = "result";
    public static final String KEY_ERROR = "error";

    public OfflineThread() {
        super(new NamedHandlerThread("offline"));
        looperThread = getThread();
    }

    private boolean hasError() {
        return results.containsKey(KEY_ERROR);
    }

    private void stopRecognition() {
        if (!idle) {
            oralEdu.stop();
        }
    }

    private void checkResult(int result) {
        LorsaNoEngine.ErrorCode errorCode = oralEdu.toErrorCode(result);
        if (errorCode != LorsaNoEngine.ErrorCode.NOERROR) {
            BufferedLogger.instance.error(TAG, "offline error :" + errorCode);
            results.put(KEY_ERROR, errorCode);
            idle = true;
        }
    }

    public Map<String, Object> getResults() {
        return results;
    }

    public void shutdown() {
        sendEmptyMessage(MSG_STOP);
        try {
            // Blocks until the looper has run MSG_STOP and quit, so it must not be called from the
            // looper thread itself, where join would never return.
            looperThread.join();
        } catch (Exception e) {

        }
        looperThread = null;
    }

    public void sendVoice(List<byte[]> items) {
        obtainMessage(MSG_SEND, items).sendToTarget();
    }

    public void start(String freetalk, String text) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("mode", freetalk);
        values.put("text", text);
        obtainMessage(MSG_START, values).sendToTarget();
    }

    public void requestResult() {
        sendEmptyMessage(MSG_REQUEST);
    }

    @Override
    public void handleMessage(Message msg) {
        BufferedLogger.instance.info(TAG, "to handle " + msg.what);
        switch (msg.what) {
            case MSG_START: {
                // A start while a session is active is ignored; idle becomes false only when no
                // error is recorded after the call.
                if (idle) {
                    Map values = (Map) msg.obj;
                    int start = oralEdu.start((String) values.get("mode"), (String) values.get("text"), LorsaNoFactory.modelPath);
                    checkResult(start);
                    if (!hasError()) {
                        idle = false;
                    }
                }
                break;
            }
            case MSG_REQUEST: {
                // Skipped once any error is recorded; otherwise it stops the engine and, if stop
                // reports NOERROR, stores getResult under KEY_RESULT.
                if (!hasError()) {
                    int stop = oralEdu.stop();
                    checkResult(stop);
                    if (!hasError()) {
                        results.put(KEY_RESULT, oralEdu.getResult());
                    }
                }
                break;
            }
            case MSG_SEND: {
                List<byte[]> list = (List<byte[]>) msg.obj;
                try {
                    // A null list is reported as code -4 through the same mapping as engine return
                    // codes.
                    if (list == null) {
                        checkResult(-4);
                        return;
                    }
                    for (byte[] bytes : list) {
                        int r = oralEdu.recognize(bytes, bytes.length);
                        Log.i("Offline-Thread", "Store.THIS.pcm.packCount():r:" + r);
                        checkResult(r);
                        // Feeding stops at the first chunk whose code maps to an error; exceptions
                        // are only logged, not recorded in results.
                        if (hasError()) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    BufferedLogger.instance.errorWithThrowable(TAG, "MSG_SEND_VOICE:", e);
                }
                break;
            }
            case MSG_STOP: {
                stopRecognition();
                looperThread.quit();
                break;
            }
            default:
                BufferedLogger.instance.warn(TAG, "unhandled message:" + msg.what);
        }
    }
}
