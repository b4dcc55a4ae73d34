/*
 * Drives one offline recognition pass through a small EasyFlow state machine whose context,
 * OfflineSession, owns a worker OfflineThread. The constructor creates a host handler, wires the
 * flow and starts it, so the worker starts at once and captured PCM chunks are pushed to it from
 * the shared AudioStore every 200 ms. An eGetResult event moves the flow to waittingResult, where
 * the leftover audio is flushed, a result is requested and the worker is polled every 50 ms.
 * Reaching stopped, by result, worker error or poll timeout, reports to Arbitrator.instance and
 * sets the flag that makes later messages and events be ignored.
 */
package app.arbitrator;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import lorsano.core.EvalException;
import lorsano.core.LorsaNoEngine;
import app.asr.callback.EventListener;
import au.com.ds.ef.EasyFlow;
import au.com.ds.ef.EventEnum;
import au.com.ds.ef.FlowBuilder;
import au.com.ds.ef.StateEnum;
import au.com.ds.ef.StatefulContext;
import au.com.ds.ef.call.ContextHandler;
import app.asr.callback.HandlerCallback;
import app.asr.callback.ServiceHost;
import app.asr.util.AudioStore;
import app.asr.util.BufferedLogger;
import app.asr.util.ByteUtils;
import app.asr.worker.OfflineThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OfflineEngine implements EventListener<OfflineEngine.OfflineExternalEvent> {

    static final String TAG = "OfflineEngine";

    public enum OfflineState implements StateEnum {
        running,
        waittingResult,
        stopped
    }

    public enum OfflineSignal implements EventEnum {
        error,
        getResult,
        gotResult
    }

    /**
     * Set on entering the stopped state and by onStart; once true the handler drops queued
     * messages and onEvent ignores events, so a finished engine never drives the flow again.
     */
    boolean stopped = false;
    Handler handler;
    /**
     * Handler message codes: CHECK_RESULT polls for the final result and SEND_AUDIO forwards new
     * audio; each handler pass reschedules its own code until a signal ends that loop.
     */
    static final int MSG_CHECK_RESULT = 5;
    static final int MSG_SEND_AUDIO = 6;
    
    static final int CONNECT_TIMEOUT_MS = 1000;
    /**
     * Result poll delay; with pollsLeft starting at 20000, the wait ends in TIMEOUT after about
     * 20000 × 50 ms = 1000 s.
     */
    static final int POLL_INTERVAL_MS = 50;
    
    EasyFlow<OfflineSession> stateMachine;
    OfflineSession session;

    /**
     * Flow context holding the worker thread, the read position in the shared PCM store and
     * whichever of error or result the worker reported.
     */
    static class OfflineSession extends StatefulContext {

        /**
         * Remaining result polls, decremented once per CHECK_RESULT pass; at zero the session
         * records TIMEOUT and raises error.
         */
        int pollsLeft = 20000;
        LorsaNoEngine.ErrorCode error;
        String result;

        OfflineThread recorder;

        /**
         * Index of the next PCM chunk to forward; it only grows, so each chunk reaches the worker
         * once.
         */
        private int readIndex;

        /**
         * Creates and starts the worker with the host's service type and reference text; runs on
         * entering running, before collectOpus, stop or checkError, which all use recorder without
         * a null check.
         */
        void start(ServiceHost host) {
            recorder = new OfflineThread();
            recorder.start(host.getAudioSource().getServiceType(), host.getAudioSource().getRefText());
        }

        /**
         * Asks the worker for its final result; the reply is picked up later by checkError during
         * the CHECK_RESULT poll.
         */
        void stop() {
            recorder.requestResult();
        }

        /**
         * Shuts the worker down and drops the reference; the null test lets it run even when start
         * never happened.
         */
        void release() {
            if(recorder != null) {
                recorder.shutdown();
            }
            recorder = null;
        }

        void setResult(String result) {
            this.result = result;
        }

        public void setError(LorsaNoEngine.ErrorCode error) {
            this.error = error;
        }

        String getResult() {
            return result;
        }

        public LorsaNoEngine.ErrorCode getError() {
            return error;
        }

        /**
         * Copies every chunk stored since the last call, from readIndex up to the count read at
         * each loop pass, into a new list and hands it to the worker. Example: with readIndex 3
         * and 7 chunks stored, chunks 3 to 6 are sent and readIndex becomes 7. Any exception sends
         * null to the worker instead and is logged.
         */
        void collectOpus() {
            try {
                if (AudioStore.instance.pcmStore.getChunkCount() - readIndex < 0) {
                    recorder.sendVoice(null);
                    BufferedLogger.instance.error(TAG, "some unknown problem: opus is empty");
                    return;
                }
                ArrayList<byte[]> buffer = new ArrayList<byte[]>(AudioStore.instance.pcmStore.getChunkCount() - readIndex);
                //复制数据
                while (readIndex < AudioStore.instance.pcmStore.getChunkCount()) {
                    buffer.add(AudioStore.instance.pcmStore.takeChunk(readIndex, AudioStore.StoreType.offline));
                    readIndex++;
                }
                recorder.sendVoice(buffer);
            } catch (Exception e) {
                recorder.sendVoice(null);
                BufferedLogger.instance.errorWithThrowable(TAG, "some unknown problem:", e);
            }
        }

        /**
         * Reads the worker's result map: an "error" entry is stored and wins, returning true;
         * otherwise any "result" entry is stored and false is returned, leaving the caller to
         * choose between reporting the result and polling again.
         */
        boolean checkError() {
            Map<String, Object> map = recorder.getResults();
            if (map.containsKey("error")) {
                this.setError((LorsaNoEngine.ErrorCode)map.get("error"));
                return true;
            }
            if(map.containsKey("result")) {
                this.setResult((String)map.get("result"));
            }
            return false;
        }
    }

    /**
     * Publishes this engine through the static instance field first; the handler and session must
     * exist before stateMachine.start, because entering running at start already starts the worker
     * and posts the first SEND_AUDIO message.
     */
    public OfflineEngine(ServiceHost host) {
        Log.i(TAG,"new "+getClass().getSimpleName()+"@ t"+Thread.currentThread().getId());
        instance = this;
        handler = host.createHandler(getClass().getSimpleName(), new HandlerCallback() {
            @Override
            public void handleMessage(Message msg) {
                if (stopped) {
                    BufferedLogger.instance.warn(TAG, "received message " + msg.what + " after handler stopped");
                    return;
                }
                switch (msg.what) {
                    case MSG_SEND_AUDIO:
                        // Each audio pass checks for a worker error first, so a failure while
                        // recording ends the flow straight from running without waiting for
                        // eGetResult.
                        if (session.checkError()) {
                            session.safeTrigger(OfflineSignal.error);
                        } else {
                            session.collectOpus();
                            handler.sendEmptyMessageDelayed(MSG_SEND_AUDIO, 200L);
                        }
                        break;
                    case MSG_CHECK_RESULT:
                        if (session.checkError()) {
                            session.safeTrigger(OfflineSignal.error);
                        } else if (!TextUtils.isEmpty(session.getResult())) {
                            session.safeTrigger(OfflineSignal.gotResult);
                        } else {
                            if (session.pollsLeft > 0) {
                                session.pollsLeft--;
                                handler.sendEmptyMessageDelayed(MSG_CHECK_RESULT, POLL_INTERVAL_MS);
                            } else {
                                session.setError(LorsaNoEngine.ErrorCode.TIMEOUT);
                                session.safeTrigger(OfflineSignal.error);
                            }
                        }
                        break;
                    default:
                        BufferedLogger.instance.error(TAG, "unknown msg " + msg.what);
                }
            }
        });
        session = new OfflineSession();

        // construct state machine for flow contrl
        stateMachine = FlowBuilder.from(OfflineState.running)
                .transit(FlowBuilder.on(OfflineSignal.error).finish(OfflineState.stopped)
                    ,FlowBuilder.on(OfflineSignal.getResult).to(OfflineState.waittingResult)
                        .transit(FlowBuilder.on(OfflineSignal.error).finish(OfflineState.stopped)
                            ,FlowBuilder.on(OfflineSignal.gotResult).finish(OfflineState.stopped))
                );
        // Transitions: running goes to stopped on error or to waittingResult on getResult;
        // waittingResult goes to stopped on error or gotResult. Entering running starts the worker
        // and the 200 ms audio loop.
        stateMachine.whenEnter(OfflineState.running, new ContextHandler<OfflineSession>() {
            @Override
            public void call(OfflineSession context) throws Exception {
                BufferedLogger.instance.debug(TAG, "SM>>"+OfflineState.running.toString());
                context.start(host);
                handler.sendEmptyMessageDelayed(MSG_SEND_AUDIO, 200L);
            }
        });
        // Order matters: the pending audio pass is removed first, the remaining chunks are
        // flushed, and only then is the result requested, so the audio loop cannot forward chunks
        // after requestResult.
        stateMachine.whenEnter(OfflineState.waittingResult, new ContextHandler<OfflineSession>() {
            @Override
            public void call(OfflineSession context) throws Exception {
                BufferedLogger.instance.debug(TAG, "SM>>"+OfflineState.waittingResult.toString());
                handler.removeMessages(MSG_SEND_AUDIO);
                context.collectOpus();//将剩余的音频数据发送到到转写线程
                context.stop();
                handler.sendEmptyMessageDelayed(MSG_CHECK_RESULT, POLL_INTERVAL_MS);
            }
        });
        // An error takes precedence and is reported as exOfflineError with the error under
        // "error"; otherwise the result is reported as exOfflineResult under "result".
        stateMachine.whenEnter(OfflineState.stopped, new ContextHandler<OfflineSession>() {
            @Override
            public void call(OfflineSession context) throws Exception {
                BufferedLogger.instance.debug(TAG, "SM>>"+OfflineState.stopped.toString());
                stopped = true;
                if (context.getError() != null) {
                    BufferedLogger.instance.error(TAG, "error:" + context.getError());
                    Arbitrator.instance.onEvent(Arbitrator.ExternalEvent.exOfflineError,
                            ByteUtils.singletonMap(context.getError(), "error"));
                    return;
                }
                if (context.getResult() == null) {
                    BufferedLogger.instance.error(TAG, "nor error neither result");
                    Arbitrator.instance.onEvent(Arbitrator.ExternalEvent.exOfflineError,
                            ByteUtils.singletonMap(new EvalException(EvalException.ErrorType.Network, -1, new RuntimeException("nor error neither result")), "error"));
                }
                BufferedLogger.instance.info(TAG, "result:" + context.getResult());
                Arbitrator.instance.onEvent(Arbitrator.ExternalEvent.exOfflineResult,
                        ByteUtils.singletonMap(context.getResult(), "result"));
            }
        });

        stateMachine.start(session);
    }

    /**
     * Sets stopped so queued handler messages and later events are ignored, then shuts down the
     * worker if one exists.
     */
    @Override
    public void onStart() {
        stopped = true;
        session.release();
    }

    public enum OfflineExternalEvent {
        eGetResult;
    }

    /**
     * Points at the most recently constructed engine.
     */
    public static OfflineEngine instance;

    /**
     * Only eGetResult is acted on; it raises getResult, which the flow defines only from running.
     */
    @Override
    public void onEvent(OfflineExternalEvent type, HashMap<String, Object> args) {
        if (stopped) {
            return;
        }
        BufferedLogger.instance.info(TAG, "to handle external event:" + type);
        if (OfflineExternalEvent.eGetResult.equals(type)) {
            session.safeTrigger(OfflineSignal.getResult);
        } else {
            BufferedLogger.instance.warn(TAG, "unhandled event:"+type);
        }
    }

}
