/*
 * Runs one online evaluation request over HTTP as an EasyFlow state machine moving through
 * connecting, sendingVoice, gettingResult and stopped. The constructor creates a host handler
 * whose self-rescheduling messages do all polling, builds the flow and starts it, which
 * immediately opens an HttpThread request. Once connected, new Opus packets from the shared
 * AudioStore are forwarded every 350 ms; an eGetResult event flushes the rest, finishes the
 * request and polls the response every 200 ms within a timeout derived from the reference text
 * length. Every path ends in stopped, which reports either an EvalException or the result and play
 * URL to Arbitrator.instance and silences further messages and events.
 */
package app.arbitrator;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import lorsano.core.EvalException;
import app.asr.callback.EventListener;
import au.com.ds.ef.EasyFlow;
import au.com.ds.ef.EventEnum;
import au.com.ds.ef.FlowBuilder;
import au.com.ds.ef.StateEnum;
import au.com.ds.ef.StatefulContext;
import au.com.ds.ef.call.ContextHandler;
import app.asr.callback.HandlerCallback;
import app.asr.callback.ServiceHost;
import app.asr.protocol.ResponsePacket;
import app.asr.util.AudioStore;
import app.asr.util.BufferedLogger;
import app.asr.util.ByteUtils;
import app.asr.util.Language;
import app.asr.util.SpeechException;
import app.upload.voice.OpusUploadConnection;
import app.asr.worker.HttpThread;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Pattern;

public class OnlineEngine implements EventListener<OnlineEngine.OnlineExternalEvent> {

    static final String TAG = "OnlineHttp";
    
    /**
     * Codes placed in EvalException for connect, HTTP status, audio collection and result-wait
     * failures.
     */
    public static final int ERR_CONNECT = -7, ERR_HTTP = -8, ERR_COLLECT = -9, ERR_TIMEOUT = -10;

    public enum OnlineState implements StateEnum {
        connecting,
        sendingVoice,
        gettingResult,
        stopped
    }

    public enum OnlineSignal implements EventEnum {
        connectFailed,
        connectOK,
        
        sendVoiceFailed,
        getResult,
        
        gotResult,
        getResultFailed // call when time out
    }

    /**
     * Set on entering stopped and by onStart; afterwards the handler ignores messages and onEvent
     * ignores events.
     */
    boolean stopped = false;
    Handler handler;
    /**
     * Handler message codes; CONNECT, SEND_VOICE and WAIT_RESULT reschedule themselves until their
     * state ends, while GET_RESULT only raises the getResult signal.
     */
    static final int MSG_GET_RESULT = 1;
    
    static final int MSG_CONNECT = 3;
    static final int MSG_WAIT_RESULT = 5;
    static final int MSG_SEND_VOICE = 6;//定时向http线程发送数据
    
    /**
     * Poll delays for connect checks, result checks and audio forwarding.
     */
    static final int CONNECT_POLL_MS = 100;
    static final int RESULT_POLL_MS = 200;
    static final int SEND_POLL_MS = 350;
    
    static final int WAIT_MS = 1000;
    
    /**
     * Poll counters; each one multiplied by its poll delay gives the elapsed time compared against
     * the matching timeout.
     */
    int connectAttempts = 0;
    int waitAttempts = 0;
    
    EasyFlow<OnlineSession> stateMachine;
    OnlineSession session;

    /**
     * Flow context holding the HTTP worker, the next Opus packet to send, the computed result
     * timeout and the outcome: error, result text and play URL.
     */
    static class OnlineSession extends StatefulContext {

        EvalException error;
        private String result;
        private String resultUrl;

        static Pattern IP_PATTERN = Pattern.compile("([0-9.]+){4}");
        HttpThread request;

        /**
         * Index of the next Opus packet to forward; it only grows, so each packet is sent once.
         */
        int sentIndex;
        /**
         * Result wait limit in ms, set by startRequest and read by isTimedOut.
         */
        int timeoutMs;

        /**
         * Set by an eGetResult event; lets the send-voice loop raise getResult later when the
         * event arrived before the connection was up, since connecting has no getResult
         * transition.
         */
        private boolean resultReady;

        OnlineSession()
        {
            super("cOnlineHttp");
        }

        public void setResultUrl(String resultUrl) {
            this.resultUrl = resultUrl;
        }

        /**
         * Computes the result wait limit as one second per started ten characters of the reference
         * text, at least 2000 ms: 25 characters give (25 + 9) / 10 = 3, so 3000 ms, and 5
         * characters give 1000, raised to 2000. A zero timeout argument becomes that limit plus
         * 1000 ms and is passed as both connection timeouts. The domain falls back to the session
         * id when empty. Returns an ERR_CONNECT network error on any exception, else null.
         */
        EvalException startRequest(
            String host, String userId, String session, String domain, String requestId, String appKey, String text, String mode, String proxy, int timeout, Language language) {
            timeoutMs = (text.length() + 9) / 10 * 1000;
            if (timeoutMs < 2000) {
                timeoutMs = 2000;
            }

            int defaultTimeout = timeoutMs + 1000;
            if (timeout == 0) {
                timeout = defaultTimeout;
            }

            BufferedLogger.instance.debug(TAG, "SM>>INFO : host-> " + host);
            try {
                OpusUploadConnection conn = OpusUploadConnection.create(timeout, timeout,
                        TextUtils.isEmpty(domain) ? session : domain, 
                        appKey, text, mode, requestId, proxy,language);
                request = new HttpThread(host);
                request.startRequest(conn);
            } catch (Exception e) {
                return new EvalException(EvalException.ErrorType.Network, ERR_CONNECT, e);
            }
            return null;
        }
        
        /**
         * Copies every packet added since the last call into a new list and sends it to the
         * worker; with sentIndex 4 and 9 packets stored, packets 4 to 8 go out and sentIndex
         * becomes 9. Returns an ERR_COLLECT error on any exception, else null.
         */
        EvalException collectAudio() {
            try {
                ArrayList<byte[]> buffer = new ArrayList<byte[]>(AudioStore.instance.opusStore.getPacketCount() - sentIndex);

                //复制数据
                while (sentIndex < AudioStore.instance.opusStore.getPacketCount()) {
                    buffer.add(AudioStore.instance.opusStore.getPacket(sentIndex, AudioStore.StoreType.onlineHttp));
                    sentIndex++;
                }
                request.sendVoice(buffer);

            } catch (Exception e) {
                return new EvalException(EvalException.ErrorType.Network, ERR_COLLECT, e);
            }
            return null;
        }

        /**
         * Asks the worker whether the connection is up; the handler turns a thrown IOException
         * into connectFailed.
         */
        boolean isConnected() throws IOException {
            return request.isConnected();
        }
        
        /**
         * Completes the upload through sendRequest; the response is then read by parseResponse
         * during the result poll.
         */
        void finish() throws SpeechException {
            request.sendRequest();
        }
        
        /**
         * Stops the worker and clears it; does nothing when no request was started.
         */
        public void cancelRequest() {
            if(request != null) {
                request.stop();
                request = null;
            }
        }
        
        /**
         * Returns the worker's "exception" entry, or null while none is reported; checked before
         * each audio pass.
         */
        public EvalException getException() {
            return (EvalException)request.getResults().get("exception");
        }

        /**
         * Returns true once the exchange is finished and false to keep polling. A worker exception
         * is stored first; then any status other than 200 is an ERR_HTTP error, typed Unknown_word
         * for 501 and Network otherwise, while a missing code counts as 0 and is not an error.
         * Otherwise a non-empty result is stored with a play URL built from the "url" entry; an
         * empty or missing result returns false.
         */
        public boolean parseResponse() {
            EvalException exception = (EvalException)request.getResults().get("exception");

            String error = (String)request.getResults().get("error");
            String value = (String)request.getResults().get("result");
            String url   = (String)request.getResults().get("url");
            Object rawCode = request.getResults().get("code");

            int code = rawCode==null ? 0 : (Integer)rawCode;
            if (exception!=null) {
                setError(exception);
                return true;
            }
            if ((code != HttpURLConnection.HTTP_OK) && code != 0) {
                if (code == 501) {
                    //try to trans word error to UnKnown word error.
                    setError(new EvalException(EvalException.ErrorType.Unknown_word, ERR_HTTP, new RuntimeException("http code:"+code+" message:" + error)));
                } else {
                    setError(new EvalException(EvalException.ErrorType.Network, ERR_HTTP, new RuntimeException("http code:"+code+" message:" + error)));
                }
                return true;
            }
            if (TextUtils.isEmpty(value)) {
                return false;
            }
            setResult(value);
            setResultUrl(ResponsePacket.buildPlayUrl(url));
            return true;
        }

        /**
         * True when the elapsed wait exceeds timeoutMs; with 2000 ms and 200 ms polls, the check
         * at 11 attempts (2200 ms) is the first to time out.
         */
        boolean isTimedOut(int waitMs) {
            return waitMs > timeoutMs;
        }

        public EvalException getError() {
            return error;
        }

        String getResult() {
            return result;
        }

        public String getResultUrl() {
            return resultUrl;
        }

        public boolean isResultReady() {
            return resultReady;
        }

        public void setResultReady(boolean resultReady) {
            this.resultReady = resultReady;
        }

        public void setError(EvalException error) {
            this.error = error;
        }
        
        void setResult(String result) {
            this.result = result;
        }

    }
    
    private String host;
    private int port;
    
    /**
     * Records the server address in the arbitrator's log record and publishes this engine through
     * the static instance field before building the handler, the session and the flow.
     */
    public OnlineEngine(ServiceHost host, String addr){
    	Log.i(TAG,"new "+getClass().getSimpleName()+"@ t"+Thread.currentThread().getId());
    	BufferedLogger.instance.info(TAG,"host : "+addr);
    	Arbitrator.instance.getLogRecord().setHost(addr);
    	instance = this;
    	
        handler = host.createHandler(getClass().getSimpleName(), new HandlerCallback() {
            @Override
            public void handleMessage(Message msg) {
                if (stopped) {
                	BufferedLogger.instance.warn(TAG, "received message " + msg.what + " after handler stopped");
                    return;
                }
                // Exceptions thrown while handling a message are logged here and not rethrown.
                try {
                    switch(msg.what) {
                    case MSG_GET_RESULT:
                    	session.trigger(OnlineSignal.getResult);
                        break;
                    case MSG_CONNECT:
                        // 检查是否连接成功，连接成功后发送connectOK的消息
                        EvalException error;
                        boolean connected;
                        try {
                            connected = session.isConnected();
                        } catch (Exception e) {
                            session.setError(new EvalException(EvalException.ErrorType.Network, ERR_CONNECT, e));
                            session.trigger(OnlineSignal.connectFailed);
                            return;
                        }
                        if (connected) {
                            session.trigger(OnlineSignal.connectOK);
                        } else if (connectAttempts * CONNECT_POLL_MS < host.getAudioSource().getConnectTimeout()) {
                            connectAttempts++;
                            handler.sendEmptyMessageDelayed(MSG_CONNECT, CONNECT_POLL_MS);
                        } else {
                            session.setError(new EvalException(EvalException.ErrorType.Network, ERR_CONNECT,
                                    new RuntimeException("connect timeout " + (connectAttempts * CONNECT_POLL_MS))));
                            session.trigger(OnlineSignal.connectFailed);
                        }
                        
                        break;
                    case MSG_SEND_VOICE:
                        // A worker exception is checked before each audio pass so a broken upload
                        // ends the flow; otherwise new packets are sent and, if eGetResult came
                        // earlier, getResult is raised now.
                        error = session.getException();
                        if (error != null) {
                            session.setError(error);
                            session.trigger(OnlineSignal.sendVoiceFailed);
                        } else {
                            error = session.collectAudio();
                            if (error != null) {
                            	session.setError(error);
                                session.trigger(OnlineSignal.sendVoiceFailed);
                            } else if (session.isResultReady()) {
                                session.trigger(OnlineSignal.getResult);
                            } else {
                                handler.sendEmptyMessageDelayed(MSG_SEND_VOICE, SEND_POLL_MS);
                            }
                        }
                        break;
                    case MSG_WAIT_RESULT:
                    	if(session.parseResponse()) {
                            session.trigger(OnlineSignal.gotResult);
                    	} else if (session.isTimedOut(waitAttempts * RESULT_POLL_MS)) {
                            session.setError(new EvalException(EvalException.ErrorType.Network, ERR_TIMEOUT,
                                    new RuntimeException("stop timeout in " + (waitAttempts * RESULT_POLL_MS))));
                            session.trigger(OnlineSignal.getResultFailed);
                        } else {
                            waitAttempts++;
                            handler.sendEmptyMessageDelayed(MSG_WAIT_RESULT, RESULT_POLL_MS);
                        }
                    	break;
                    default:
                        BufferedLogger.instance.error(TAG, "unknown msg " + msg.what);
                    }
                } catch (Exception e) {
                	BufferedLogger.instance.errorWithThrowable(TAG, "process message " + msg.what, e);
                }
            }
        });
        // If creating the session throws, a -1003 device error is reported and the constructor
        // returns with no flow built or started.
        try {
            session = new OnlineSession();
        } catch(Exception e) {
            EvalException error = new EvalException(EvalException.ErrorType.Device, -1003, e);
            Arbitrator.instance.onEvent(Arbitrator.ExternalEvent.exOnlineHttpError, ByteUtils.singletonMap(error, "error"));
            return;
        }
        
        // construct state machine for flow control
        stateMachine = FlowBuilder.from(OnlineState.connecting)
                .transit(
                    FlowBuilder.on(OnlineSignal.connectOK).to(OnlineState.sendingVoice)
                        .transit(FlowBuilder.on(OnlineSignal.getResult).to(OnlineState.gettingResult)
                                .transit(FlowBuilder.on(OnlineSignal.gotResult).finish(OnlineState.stopped),
                                    FlowBuilder.on(OnlineSignal.getResultFailed).finish(OnlineState.stopped)),
                            FlowBuilder.on(OnlineSignal.sendVoiceFailed).finish(OnlineState.stopped)),
                    FlowBuilder.on(OnlineSignal.connectFailed).finish(OnlineState.stopped)
                );
        // Transitions: connecting goes to sendingVoice on connectOK or stopped on connectFailed;
        // sendingVoice goes to gettingResult on getResult or stopped on sendVoiceFailed;
        // gettingResult goes to stopped on gotResult or getResultFailed. Entering connecting makes
        // a fresh UUID request id, logs it, and sends the app key suffixed with "@" and the device
        // id when one is set.
        stateMachine.whenEnter(OnlineState.connecting, new ContextHandler<OnlineSession>() {
            @Override
            public void call(OnlineSession context) throws Exception {
            	BufferedLogger.instance.debug(TAG, "SM>>"+OnlineState.connecting.toString());
                String sessionId = UUID.randomUUID().toString();
                Arbitrator.instance.getLogRecord().setSessionId(sessionId);
                String appId = TextUtils.isEmpty(host.getAudioSource().getDeviceId()) ? 
                        host.getAudioSource().getAppKey(): 
                            host.getAudioSource().getAppKey() + "@" + host.getAudioSource().getDeviceId();
                EvalException error = context.startRequest(addr, host.getUserId(), host.getSessionId(), host.getAudioSource().getDomain(), 
                        sessionId, appId, 
                        host.getAudioSource().getRefText(), host.getAudioSource().getServiceType(),
                        host.getAudioSource().getProxy(), host.getAudioSource().getReadTimeout(),
                        host.getAudioSource().getServerType());
                // A failed start ends the flow at once; otherwise the first connect check runs
                // after 100 ms.
                if (error != null) {
                    context.setError(error);
                    context.trigger(OnlineSignal.connectFailed);
                } else {
                    handler.sendEmptyMessageDelayed(MSG_CONNECT, CONNECT_POLL_MS);
                }
            }
        });
        stateMachine.whenEnter(OnlineState.sendingVoice, new ContextHandler<OnlineSession>() {
            @Override
            public void call(OnlineSession context) throws Exception {
            	BufferedLogger.instance.debug(TAG, "SM>>"+OnlineState.sendingVoice.toString());
                handler.sendEmptyMessageDelayed(MSG_SEND_VOICE, SEND_POLL_MS);
            }
        });
        // Order matters: pending send-voice passes are removed, the last packets flushed and the
        // request finished before the result poll begins, so the audio loop sends nothing after
        // finish.
        stateMachine.whenEnter(OnlineState.gettingResult, new ContextHandler<OnlineSession>() {
            @Override
            public void call(OnlineSession context) throws Exception {
            	BufferedLogger.instance.debug(TAG, "SM>>"+OnlineState.gettingResult.toString());
                handler.removeMessages(MSG_SEND_VOICE);
                context.collectAudio();
                context.finish();
                handler.sendEmptyMessageDelayed(MSG_WAIT_RESULT, RESULT_POLL_MS);
            }
        });
        // An error wins and is reported as exOnlineHttpError with its cause also logged; otherwise
        // the result and play URL go to exOnlineHttpResult under "result" and "url".
        stateMachine.whenEnter(OnlineState.stopped, new ContextHandler<OnlineSession>() {
            @Override
            public void call(OnlineSession context) throws Exception {
            	BufferedLogger.instance.debug(TAG, "SM>>"+OnlineState.stopped.toString());
                stopped = true;
                if (context.getError() != null) {
                	BufferedLogger.instance.errorWithThrowable(TAG, "error:" + context.getError(), context.getError().cause);
                    Arbitrator.instance.onEvent(Arbitrator.ExternalEvent.exOnlineHttpError,
                            ByteUtils.singletonMap(context.getError(), "error"));
                    return;
                }
                if (context.getResult() == null) {
                	BufferedLogger.instance.error(TAG, "nor error neither result");
                    Arbitrator.instance.onEvent(Arbitrator.ExternalEvent.exOnlineHttpError,
                            ByteUtils.singletonMap(new EvalException(EvalException.ErrorType.Network, ERR_HTTP,
                                            new RuntimeException("nor error neither result")),
                                    "error"));
                }
                //to present result
                BufferedLogger.instance.info(TAG, "result:" + context.getResult());
                HashMap<String, Object> map = ByteUtils.singletonMap(context.getResult(), "result");
                map.put("url", context.getResultUrl());

                Arbitrator.instance.onEvent(
                        Arbitrator.ExternalEvent.exOnlineHttpResult,
                        map);
            }
        });

        stateMachine.start(session);
    }
    
    /**
     * Sets stopped so queued messages and later events are ignored, then cancels any running
     * request.
     */
    @Override
    public void onStart() {
    	stopped = true;
        session.cancelRequest();
    }

    public enum OnlineExternalEvent {
        eGetResult;
    }

    /**
     * Points at the most recently constructed engine.
     */
    public static OnlineEngine instance;

    /**
     * Marks the result as wanted before raising getResult, so the request is kept when the flow is
     * still connecting; from sendingVoice the signal moves straight to gettingResult.
     */
    @Override
    public void onEvent(OnlineExternalEvent type, HashMap<String, Object> args) {
        if (stopped) {
            return;
        }
        BufferedLogger.instance.info(TAG, "to handle external event:" + type);
        if (OnlineExternalEvent.eGetResult.equals(type)) {
            session.setResultReady(true);
            session.safeTrigger(OnlineSignal.getResult);
        } else {
        	BufferedLogger.instance.warn(TAG, "unhandled event:"+type);
        }
    }

}
