/*
 * Runs an OpusUploadConnection on its own "http" HandlerThread: callers post messages and read
 * outcomes from a concurrent map that the looper thread fills. The expected order is startRequest,
 * then any number of sendVoice calls that append audio to a QueueInputStream attached to the
 * connection, then sendRequest, which finishes the stream, sends the body and stores the response
 * fields. Failures are recorded under KEY_EXCEPTION as EvalException values rather than thrown.
 */
package app.asr.worker;

import android.os.HandlerThread;
import android.os.Message;

import app.arbitrator.OnlineEngine;
import app.asr.util.BufferedLogger;
import app.asr.util.QueueInputStream;
import app.upload.voice.OpusUploadConnection;
import lorsano.core.EvalException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 与服务器端交互的线程
 */
public class HttpThread extends ThreadHandler {

    private final String serverUrl;
    private HandlerThread looperThread;
    /**
     * Written on the looper thread and read by callers, hence the concurrent map; it rejects null
     * values, which is why each response field is checked before being stored.
     */
    ConcurrentHashMap<String, Object> results = new ConcurrentHashMap<>(3);
    public static final String TAG = "HTTP-Thread";
    static final int MSG_CONNECT = 1;
    static final int MSG_REQUEST = 2;
    static final int MSG_SEND = 3;
    static final int MSG_STOP = 4;
    private OpusUploadConnection request;
    QueueInputStream voiceBuffer;

    public static final String KEY_CODE = "code";
    public static final String KEY_RESULT = "result";
    public static final String KEY_CONNECTED = "isconnected";
    public static final String KEY_ERROR = "error";
    public static final String KEY_EXCEPTION = "exception";
    public static final String KEY_URL = "url";

    public HttpThread(String serverUrl) {
        super(new NamedHandlerThread("http"));
        this.serverUrl = serverUrl;
        looperThread = getThread();
    }

    private void releaseRequest() {
        try {
            // Any failure on close, including when no request was ever set, is ignored.
            request.close();
        } catch (Exception e) {

        }
    }

    /**
     * Posts MSG_CONNECT with whatever connection is stored; if none is stored, open throws and the
     * failure is recorded.
     */
    public void sendConnect() {
        sendEmptyMessage(MSG_CONNECT);
    }

    public Map<String, Object> getResults() {
        return results;
    }

    public boolean isConnected() {
        return Boolean.TRUE.equals(results.get(KEY_CONNECTED));
    }

    public void stop() {
        // Quitting the looper drops messages not yet handled, and the connection is then closed on
        // the calling thread.
        looperThread.quit();

        releaseRequest();
    }

    public void sendVoice(List<byte[]> items) {
        obtainMessage(MSG_SEND, items).sendToTarget();
    }

    /**
     * The connection is stored before MSG_CONNECT is posted, so it is in place when the looper
     * opens it.
     */
    public void startRequest(OpusUploadConnection request) {
        this.request = request;
        sendEmptyMessage(MSG_CONNECT);
    }

    @Override
    public void handleMessage(Message msg) {
        BufferedLogger.instance.info(TAG, "to handle " + msg.what);
        switch (msg.what) {
            case MSG_CONNECT: {
                try {
                    this.request.open(serverUrl);
                    this.results.put(KEY_CONNECTED, Boolean.TRUE);
                    this.voiceBuffer = new QueueInputStream();
                    // voiceBuffer exists only after a successful connect. MSG_SEND dereferences it
                    // and assumes that order.
                    this.request.setVoiceStream(this.voiceBuffer);
                } catch (Exception e) {
                    // A failed open records the error, marks the thread disconnected and closes
                    // the connection; if open itself threw, voiceBuffer stays null, which
                    // MSG_REQUEST checks.
                    this.results.put(KEY_EXCEPTION, new EvalException(EvalException.ErrorType.Network, OnlineEngine.ERR_CONNECT, e));
                    this.results.put(KEY_CONNECTED, Boolean.FALSE);
                    this.releaseRequest();
                }
                break;
            }
            case MSG_REQUEST: {
                if (this.voiceBuffer == null) {
                    // connect failed; KEY_EXCEPTION was already recorded
                    break;
                }
                // 将语音流标记为完成
                this.voiceBuffer.finish();
                // Finishing first makes later MSG_SEND messages skip their audio, so nothing is
                // appended once the body is being written.
                try {
                    this.request.connect();
                } catch (Exception e) {
                    // Each stage has its own code: ERR_CONNECT for connecting, -9 for writing the
                    // body and -8 for reading the response.
                    this.results.put(KEY_EXCEPTION, new EvalException(EvalException.ErrorType.Network, OnlineEngine.ERR_CONNECT, e));
                    // return leaves handleMessage directly; nothing follows the switch, so it acts
                    // like break.
                    return;
                }
                try
                {
                    this.request.writeBody();
                    this.request.closeOutput();
                } catch (Exception e)
                {
                    this.results.put(KEY_EXCEPTION, new EvalException(EvalException.ErrorType.Network, -9, e));
                    return;
                }
                // 保存服务端返回的结果
                try {
                    // KEY_SESSION becomes KEY_URL, while code, text and body map to KEY_CODE,
                    // KEY_ERROR and KEY_RESULT.
                    HashMap response = this.request.getResponse();
                    if (response.get(OpusUploadConnection.KEY_SESSION) != null) {
                        BufferedLogger.instance.info(TAG, "url:" + response.get(OpusUploadConnection.KEY_SESSION));
                        this.results.put(KEY_URL, response.get(OpusUploadConnection.KEY_SESSION));
                    }
                    if (response.get(OpusUploadConnection.KEY_CODE) != null) {
                        BufferedLogger.instance.info(TAG, "http status code:" + response.get(OpusUploadConnection.KEY_CODE));
                        this.results.put(KEY_CODE, response.get(OpusUploadConnection.KEY_CODE));
                    }
                    if (response.get(OpusUploadConnection.KEY_TEXT) != null) {
                        BufferedLogger.instance.info(TAG, "error msg:" + response.get(OpusUploadConnection.KEY_TEXT));
                        this.results.put(KEY_ERROR, response.get(OpusUploadConnection.KEY_TEXT));
                    }
                    if (response.get(OpusUploadConnection.KEY_BODY) != null) {
                        BufferedLogger.instance.info(TAG, "result:" + response.get(OpusUploadConnection.KEY_BODY));
                        this.results.put(KEY_RESULT, response.get(OpusUploadConnection.KEY_BODY));
                    }
                } catch (Exception e) {
                    this.results.put(KEY_EXCEPTION, new EvalException(EvalException.ErrorType.Network, -8, e));
                }
                break;
            }
            case MSG_SEND: {
                // Chunks are appended in list order and their total size is logged; after finish
                // they are dropped without logging.
                if (!this.voiceBuffer.isFinished()) {
                    List<byte[]> voices = (List<byte[]>) msg.obj;
                    int size = 0;
                    for (byte[] bytes : voices) {
                        this.voiceBuffer.append(bytes, 0, bytes.length);
                        size += bytes.length;
                    }
                    BufferedLogger.instance.info(TAG, "send " + size + " bytes voices to buffer");
                }
                break;
            }
            case MSG_STOP: {
                this.releaseRequest();
                looperThread.quit();

                break;
            }
            default:
                BufferedLogger.instance.warn(TAG, "unhandled message:" + msg.what);
                break;
        }
    }

    /**
     * Because the looper runs messages in order, audio posted earlier by sendVoice is appended
     * before this request finishes the stream.
     */
    public void sendRequest() {
        sendEmptyMessage(MSG_REQUEST);
    }
}
