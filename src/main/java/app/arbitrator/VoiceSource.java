/*
 * Reads audio bytes from a supplied InputStream, or 16 kHz 16-bit mono PCM from an AudioRecord
 * when none is given, in buffers of bufferSize bytes, and forwards each buffer to
 * Arbitrator.instance as a voice or Opus data event. An EasyFlow state machine, driven through a
 * Handler, paces the work. The constructor posts MSG_CHECK_STATE, the endpoint state opens the
 * source, and each READ_TICK alternates between initialized, which waits out the rest of the
 * silenceWaitMs period, and reading, which fills one buffer. When VAD is enabled, each buffer is
 * also scanned in 320-byte chunks and the session can stop on the return codes handled there.
 * Entering stopped releases the source and reports either the recorded error or the stop reason,
 * and the stopped flag then makes the handler and onEvent ignore anything further.
 */
package app.arbitrator;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.asr.callback.EventListener;
import app.asr.callback.HandlerCallback;
import app.asr.callback.ServiceHost;

import app.asr.util.BufferedLogger;
import app.asr.util.ByteUtils;
import app.asr.util.SpeechException;

import au.com.ds.ef.EventEnum;
import au.com.ds.ef.StateEnum;
import au.com.ds.ef.StatefulContext;
import au.com.ds.ef.EasyFlow;
import au.com.ds.ef.FlowBuilder;
import au.com.ds.ef.call.ContextHandler;

import lorsano.core.EvalException;
import lorsano.core.LorsaNoEngine;

import com.unisound.jni.UniVadnn;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;

// 阻塞读输入流与音频数据，并 Post 事件至 Arbitrator
public class VoiceSource implements EventListener<VoiceSource.VoiceSourceEvent> {
    static final String TAG = "VoiceSource";
    /**
     * Set to the most recently constructed instance; the reading handler takes its sendOpus choice
     * from here rather than from its own instance.
     */
    public static VoiceSource current;

    /**
     * Also paces reads: getRemainingMs measures against this value on every cycle.
     */
    public static int silenceWaitMs = 200; // ms

    /**
     * Evaluated once at class load: 32000 * 200 / 1000 = 6400 bytes, which is 200 ms of 16 kHz
     * 16-bit mono audio. Changing silenceWaitMs afterwards does not resize it, and the zeros array
     * is sized from it as well.
     */
    public static int bufferSize = 32000 * silenceWaitMs / 1000; // 32 bytes per ms

    // events
    public enum VoiceSourceEvent implements EventEnum {
        initOk,
        initFail,
        readTick,
        readFail,
        stop,
    }

    // states
    public enum VoiceSourceState implements StateEnum {
        endpoint,
        initialized,
        reading,
        stopped,
    }

    // messages
    final static int MSG_READ_TICK = 1;
    /**
     * Posted once by the constructor so that starting the machine, and opening the source, happens
     * inside the handler callback rather than in the constructor.
     */
    final static int MSG_CHECK_STATE = 2;

    // members
    EasyFlow<VoiceSourceContext> stateMachine;
    /**
     * Shared by all the state handlers; it owns the open stream or recorder, the stop reason and
     * any error.
     */
    VoiceSourceContext context;
    Handler handler;
    UniVadnn vad;
    /**
     * Set by the stopped state and by onStart; once true, handler messages are dropped and onEvent
     * returns at once.
     */
    boolean stopped = false;
    /**
     * Chooses which VAD return values end the session: before voice starts, 1001 stops it; after
     * that, any positive value does.
     */
    boolean voiceDetected = false;
    boolean endPending = false;
    private int vadTimeoutMs = 2000;
    private int frameCounter = 0;
    /**
     * The reading handler consults current.sendOpus, not this field, when choosing the event type.
     */
    boolean sendOpus;

    public VoiceSource(final ServiceHost serviceHost, final InputStream inputStream, boolean sendOpus) {
        Log
                .i(TAG, "new " + getClass().getSimpleName() + "@ t" + Thread.currentThread().getId() + " VadAfterMs = " +
                        serviceHost.getAudioSource().getVadTimeout() + " VadBeforeMs = " + serviceHost.getAudioSource().getVadBeforeMs());
        current = this;
        this.sendOpus = sendOpus;
        handler = serviceHost.createHandler(getClass().getSimpleName(), new HandlerCallback() {
            @Override
            public void handleMessage(Message msg) {
                // A READ_TICK may still be queued when the machine stops, for example the one
                // posted just before a stop in the reading state; this check discards it.
                if (stopped) {
                    // engine stopped, then discard the message
                    BufferedLogger.instance.warn(TAG, "received message " + msg.what + " after handler stopped");
                    return;
                }
                try {
                    switch (msg.what) {
                        case MSG_READ_TICK:
                            context.trigger(VoiceSourceEvent.readTick);
                            break;
                        // Starting the machine enters endpoint, whose handler opens the source and
                        // triggers initOk or initFail.
                        case MSG_CHECK_STATE:
                            stateMachine.start(true, context);
                            break;
                        default:
                            BufferedLogger.instance.error(TAG, "unknown msg " + msg.what);
                            break;
                    }
                } catch (Exception ex) {
                    BufferedLogger.instance.errorWithThrowable(TAG, "process message " + msg.what, ex);
                }
            }
        });

        // The context must exist before the machine is built, because every whenEnter handler and
        // the message callback use it.
        context = new VoiceSourceContext();
        FlowBuilder builder
                = FlowBuilder.from(VoiceSourceState.endpoint);
        // The stop branch at the top level lets a stop arrive while the machine is still in
        // endpoint; readFail is accepted only from reading.
        stateMachine = builder
                .transit(
                        // endpoint => initOk => initialized => readTick => reading => readTick => initialized
                        // initialized/reading => stop => stopped, reading => readFail => stopped
                        FlowBuilder.on(VoiceSourceEvent.initOk).to(VoiceSourceState.initialized)
                                .transit(FlowBuilder.on(VoiceSourceEvent.readTick).to(VoiceSourceState.reading)
                                        .transit(FlowBuilder.on(VoiceSourceEvent.readTick).to(VoiceSourceState.initialized),
                                                FlowBuilder.on(VoiceSourceEvent.stop).finish(VoiceSourceState.stopped),
                                                FlowBuilder.on(VoiceSourceEvent.readFail).finish(VoiceSourceState.stopped)
                                        ),
                                        FlowBuilder.on(VoiceSourceEvent.stop).finish(VoiceSourceState.stopped)
                                ),
                        FlowBuilder.on(VoiceSourceEvent.initFail).finish(VoiceSourceState.stopped),
                        FlowBuilder.on(VoiceSourceEvent.stop).finish(VoiceSourceState.stopped)
                );

        stateMachine.whenEnter(VoiceSourceState.endpoint,
                new ContextHandler<VoiceSourceContext>() {
                    @Override
                    public void call(VoiceSourceContext context) throws Exception {
                        BufferedLogger.instance.debug(TAG, "SM>>" + VoiceSourceState.endpoint.toString());
                        // context.trigger inside whenEnter moves the machine on: initOk goes to
                        // initialized, initFail goes straight to stopped and reports
                        // context.error.
                        EvalException e = context.start(inputStream);
                        if (e != null) {
                            context.error = e;
                            context.trigger(VoiceSourceEvent.initFail);
                        } else {
                            context.trigger(VoiceSourceEvent.initOk);
                        }
                        // VAD setup runs after initOk or initFail is triggered, so it is tied only
                        // to the audio source setting and not to whether capture opened.
                        if(serviceHost.getAudioSource().isVadEnabled()){
                            vad = new UniVadnn(serviceHost.getContext().getApplicationContext(),serviceHost.getAudioSource().getVadBeforeMs(), serviceHost.getAudioSource().getVadTimeout());
                            vad.e(4, serviceHost.getAudioSource().getVadStartParam());
                            vad.e(5, serviceHost.getAudioSource().getVadEndParam());

                            // The value is clamped to at least 1000 here; for example, a
                            // VadBeforeMs of 500 becomes 1000.
                            vadTimeoutMs = serviceHost.getAudioSource().getVadBeforeMs();
                            if (vadTimeoutMs < 1000) vadTimeoutMs = 1000;
                            voiceDetected = false;
                            frameCounter = 0;
                        }

                    }
                });

        stateMachine.whenEnter(VoiceSourceState.initialized, new ContextHandler<VoiceSourceContext>() {
            @Override
            public void call(VoiceSourceContext context) throws Exception {
                BufferedLogger.instance.debug(TAG, "SM>>" + VoiceSourceState.initialized.toString());
                // Each time the machine comes back from reading, this waits for the rest of the
                // silenceWaitMs period measured from the end of the last full read; the tick then
                // moves the machine back into reading.
                handler.sendEmptyMessageDelayed(MSG_READ_TICK, context.getRemainingMs());
            }
        });

        stateMachine.whenEnter(VoiceSourceState.stopped, new ContextHandler<VoiceSourceContext>() {
            @Override
            public void call(VoiceSourceContext context) throws Exception {
                BufferedLogger.instance.debug(TAG, "SM>>" + VoiceSourceState.stopped.toString());

                // Set before stopCapture and the report so that messages already queued and later
                // onEvent calls are ignored.
                stopped = true;
                context.stopCapture();
                // A non-null error takes precedence; otherwise the reason is sent, and it stays
                // UserAction unless a stop path called setReason.
                if (context.error != null)
                    Arbitrator.instance.onEvent(
                            Arbitrator.ExternalEvent.exVoiceSourceError,
                            ByteUtils.singletonMap(context.error, "error"));
                else
                    Arbitrator.instance.onEvent(
                            Arbitrator.ExternalEvent.exVoiceSourceEnd,
                            ByteUtils.singletonMap(context.reason, "reason"));
            }
        });

        stateMachine.whenEnter(VoiceSourceState.reading, new ContextHandler<VoiceSourceContext>() {
            @Override
            public void call(VoiceSourceContext context) throws Exception {
                BufferedLogger.instance.debug(TAG, "SM>>" + VoiceSourceState.reading.toString());

                try {
                    // A new array is allocated for each read because the buffer itself is handed
                    // to Arbitrator in the event map.
                    byte[] buffer = new byte[bufferSize];
                    boolean eos = context.readFrame(buffer);
                    // Posted before the data is forwarded and before any stop; if a stop follows,
                    // the stopped flag makes the handler discard this tick, otherwise it moves the
                    // machine back to initialized.
                    handler.sendEmptyMessage(MSG_READ_TICK);

                    // Both branches send the same map, holding the buffer and the audio session
                    // id; they differ only in the event type.
                    if (current.sendOpus) { // 以 opus 数据事件发送
                        {
                            HashMap<String, Object> map = ByteUtils.singletonMap(buffer, "voiceData");
                            map.put("audioSessionId", VoiceSource.this.context.audioSessionId);
                            Arbitrator.instance.onEvent(
                                    Arbitrator.ExternalEvent.exOpusData,
                                    map);
                        }

                        // The final buffer, zero-padded by readFrame, is still delivered above
                        // before the stop, and VAD is not run on it.
                        if (eos) {
                            VoiceSource.this.context.setReason(LorsaNoEngine.StopReason.InputStreamEnd);
                            context.trigger(VoiceSourceEvent.stop);
                            return;
                        }
                    } else {
                        {
                            HashMap<String, Object> map = ByteUtils.singletonMap(buffer, "voiceData");
                            map.put("audioSessionId", VoiceSource.this.context.audioSessionId);
                            Arbitrator.instance.onEvent(
                                    Arbitrator.ExternalEvent.exVoiceData,
                                    map);
                        }

                        if (eos) {
                            VoiceSource.this.context.setReason(LorsaNoEngine.StopReason.InputStreamEnd);
                            context.trigger(VoiceSourceEvent.stop);
                            return;
                        }
                    }


                    if (vad != null) {
                        // Splits the buffer into consecutive 320-byte chunks, passes each to vad.a
                        // and branches on its return value; the first chunk that ends the session
                        // returns immediately, and the buffer has already been delivered by then.
                        for (int i = 0; (i + 1) * 320 < bufferSize; ++i) {
                            byte[] data = new byte[320];
                            System.arraycopy(buffer, i * 320, data, 0, 320);
                            int ret = vad.a(data);
                            Log.d(TAG, String.valueOf(ret));
                            if (!voiceDetected) {
                                // Before voice is detected, a return of 1001 ends the session with
                                // reason NoVoice.
                                if (ret == 1001) { // 手动vad 端点后无语音数据
                                    LorsaNoEngine.StopReason stopReason = LorsaNoEngine.StopReason.NoVoice;
                                    VoiceSource.this.context.setReason(stopReason);
                                    BufferedLogger.instance.debug(TAG, "SM>>" + stopReason.name());

                                    context.trigger(VoiceSourceEvent.stop);
                                    return;
                                }

                                // A negative return marks voice as detected, so later chunks and
                                // buffers use the other branch.
                                if (ret < 0) { // 语音起点
                                    voiceDetected = true;
                                    endPending = false;

                                    frameCounter = 0;
                                    // The timeout is clamped to the range 20 to 6000; for example,
                                    // 8000 becomes 6000 and 5 becomes 20.
                                    vadTimeoutMs = serviceHost.getAudioSource().getVadTimeout();
                                    if (vadTimeoutMs > 6000)
                                        vadTimeoutMs = 6000;
                                    if (vadTimeoutMs < 20)
                                        vadTimeoutMs = 20;
                                }
                            } else {
                                // Once voice is detected, any positive return ends the session
                                // with reason VoiceEnd.
                                if (ret > 0) { // 语音停点
                                    LorsaNoEngine.StopReason stopReason = LorsaNoEngine.StopReason.VoiceEnd;
                                    VoiceSource.this.context.setReason(stopReason);
                                    BufferedLogger.instance.debug(TAG, "SM>>" + stopReason.name());

                                    context.trigger(VoiceSourceEvent.stop);
                                    return;
                                }
                            }
                        }
                    }
                } catch (SpeechException ex) {
                    // The error is stored before readFail is triggered so that the stopped state
                    // reports it instead of a reason.
                    context.error = ex.getError();
                    context.trigger(VoiceSourceEvent.readFail);
                    BufferedLogger.instance.errorWithThrowable(TAG, "reading", ex.getError().cause);
                }
            }
        });

        // Queued last, after every whenEnter handler is registered, so the machine cannot start
        // before its handlers exist.
        handler.sendEmptyMessage(MSG_CHECK_STATE);
    }

    @Override
    public void onStart() {
        // Shuts down directly without going through the state machine, so no end or error event is
        // sent to Arbitrator from here.
        BufferedLogger.instance.info(TAG, "quit VoiceSource");

        stopped = true;
        context.stopCapture();

        if (vad != null) {
            // After vad.c the reference is cleared, so the reading handler skips VAD for any
            // buffer still being processed.
            vad.c();
            vad = null;
        }
    }

    @Override
    public void onEvent(final VoiceSourceEvent event, HashMap<String, Object> map) {
        // Only stop is acted upon; every other event is ignored, and so is anything that arrives
        // after the session has stopped.
        if (stopped) return;

        if (event.equals(VoiceSourceEvent.stop)) {
            BufferedLogger.instance.info("RK", "VoiceSource stop");
            // safeTrigger is used rather than trigger because stop comes in from outside the handler
            // thread.
            context.safeTrigger(VoiceSourceEvent.stop);
        }
    }

    /**
     * Holds the capture source and the per-session results; exactly one of inputStream and
     * recorder is set by start.
     */
    static class VoiceSourceContext extends StatefulContext {
        public void setReason(LorsaNoEngine.StopReason reason) {
            this.reason = reason;
        }


        AudioRecord recorder;
        InputStream inputStream;

        /**
         * Stays UserAction for an externally requested stop, because only the reading handler
         * calls setReason.
         */
        private LorsaNoEngine.StopReason reason = LorsaNoEngine.StopReason.UserAction;
        EvalException error;
        long startTime;
        /**
         * Remains -1 when a stream is used or when the session id cannot be read from the
         * recorder.
         */
        int audioSessionId = -1;
        /**
         * Counts all-zero chunks read from the microphone before the first non-zero one; set to -1
         * once real data is seen, which turns the check off.
         */
        int zeroDataRetries = 5;
        /**
         * Not reset between reads, so failed reads add up across the whole session: the first two
         * are logged and retried, and the third throws.
         */
        int readRetries = 3;

        VoiceSourceContext() {
            super("c" + VoiceSource.class.getSimpleName());
        }

        /**
         * Nulls the field after releasing it, so a second call, for example from onStart after
         * stopped, does nothing; close, stop and release errors are swallowed.
         */
        void stopCapture() {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ex) { /* suppressed */ }
                inputStream = null;
            } else if (recorder != null) {
                try {
                    recorder.stop();
                } catch (Exception ex) { /* suppressed */ }
                try {
                    recorder.release();
                } catch (Exception ex) { /* suppressed */ }
                recorder = null;
            }
        }

        int getRemainingMs() {
            long interval = System.currentTimeMillis() - startTime;
            // startTime is 0 until the first full read, so the first tick fires at once. For
            // example, 50 ms after a read this returns 200 - 50 - 10 = 140. Between 191 and 200 ms
            // it goes slightly negative, which Handler treats as no delay.
            return interval > silenceWaitMs
                    ? 0
                    : (int) (silenceWaitMs - interval - 10);
        }

        /**
         * Used to pad the unfilled tail of the buffer when the input stream ends.
         */
        static final byte[] zeros = new byte[bufferSize];

        /**
         * Returns null on success and an EvalException on failure instead of throwing, so the
         * endpoint handler can choose between initOk and initFail.
         */
        EvalException start(InputStream input) {
            if (input != null) {
                inputStream = input;

                return null;
            }

            try {
                // The 32000-byte internal buffer holds one second of 16 kHz 16-bit mono audio.
                recorder = new AudioRecord(
                        MediaRecorder.AudioSource.DEFAULT,
                        16000, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        32000);

                // Waits at most 2 × 50 ms for initialization and then calls startRecording anyway;
                // on a recorder that is still uninitialized, AudioRecord throws
                // IllegalStateException, which is turned into a Device error -1001 below.
                int qtry = 2;
                while (recorder.getState() != AudioRecord.STATE_INITIALIZED && qtry > 0) {
                    Thread.sleep(50);
                    --qtry;
                }
                recorder.startRecording();
                audioSessionId = -1;
                try {
                    // The session id is read through reflection; any failure only logs the problem
                    // and leaves the id at -1 without failing start.
                    if (recorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        Class<?> recorderClass = recorder.getClass();
                        Method getAudioSessionId = recorderClass.getDeclaredMethod("getAudioSessionId");
                        audioSessionId = (Integer) getAudioSessionId.invoke(recorder);
                    }
                } catch (Exception e) {
                    BufferedLogger.instance.errorWithThrowable(TAG, "getting audio session id", e);
                }
            } catch (IllegalStateException ex) {
                return new EvalException(EvalException.ErrorType.Device, -1001, ex);
            } catch (Exception ex) {
                return new EvalException(EvalException.ErrorType.Device, -1001, ex);
            }

            return null;
        }

        /**
         * Blocks until the whole buffer is filled, then returns false and restarts the silence
         * timer. It returns true only when the input stream ends, and throws SpeechException on
         * device failure.
         */
        boolean readFrame(byte[] buffer) throws SpeechException {
            for (int pos = buffer.length; pos > 0; ) {

                int read;
                if (inputStream != null) {
                    try {
                        // pos is the number of bytes still missing, so each read appends at offset
                        // buffer.length - pos; for example, with 6400 bytes and 4000 read, the
                        // next read starts at 4000 and asks for 2400.
                        read = inputStream.read(buffer, buffer.length - pos, pos);
                    } catch (IOException e) {
                        throw new SpeechException(new EvalException(EvalException.ErrorType.Device, -1002, e));
                    }
                    // A zero or negative return from the stream counts as end of input; the rest
                    // of the buffer is zeroed so the caller always receives a full-length buffer.
                    if (read <= 0) {
                        BufferedLogger.instance.info(TAG, "input voice stream ended with read return " + read);
                        System.arraycopy(zeros, 0, buffer, buffer.length - pos, pos);
                        return true;
                    }
                } else {

                    try {
                        read = recorder.read(buffer, buffer.length - pos, pos);
                        if (read <= 0) {
                            // The counter never drops below 0.
                            if (readRetries > 0) readRetries--;

                            if (readRetries <= 0) {
                                throw new SpeechException(new EvalException(EvalException.ErrorType.Device, -1001,
                                        new RuntimeException("read returns " + read)));
                            } else {
                                BufferedLogger.instance.warn(TAG, "read returns " + read + " time -" + readRetries);
                                if(read == AudioRecord.ERROR_INVALID_OPERATION) {
                                    int status = recorder.getState();
                                    BufferedLogger.instance.warn(TAG, "audio record status:" + status);
                                    int isRecord = recorder.getRecordingState();
                                    BufferedLogger.instance.warn(TAG, "is audio recording?" + (isRecord == AudioRecord.RECORDSTATE_RECORDING));
                                }
                                // On a tolerated failed read the bytes already read are kept and
                                // the loop reads again at the same position.
                                continue;
                            }
                        }
                    } catch (SpeechException e) {
                        // Rethrown unchanged so the SpeechException thrown above is not wrapped
                        // again by the general handler below.
                        throw e;
                    } catch (Exception e) {
                        throw new SpeechException(new EvalException(EvalException.ErrorType.Device, -1001, e));
                    }
                    // is zero data?
                    if (zeroDataRetries > 0) {
                        // Checks only the bytes this read added, from offset buffer.length - pos
                        // up to that offset plus read.
                        boolean zeroBuffer = true;
                        for (int i = buffer.length - pos; i < buffer.length - pos + read; ++i) {
                            if (buffer[i] != 0) {
                                zeroBuffer = false;
                                break;
                            }
                        }
                        if (zeroBuffer) {
                            --zeroDataRetries;
                            if (zeroDataRetries == 0)
                                throw new SpeechException(new EvalException(EvalException.ErrorType.Device, -1001,
                                        new RuntimeException("all zero data from microphone")));
                        } else {
                            // From here on the check is skipped, even if later audio is silent.
                            zeroDataRetries = -1; // don't need to check for further data
                        }
                    }
                }

                // Reached only after a read with a positive count, because failed recorder reads
                // either continue or throw before this point.
                pos -= read;
            } // for buffer.length

            // Marks the end of a full read; getRemainingMs measures the next wait from this
            // moment.
            startTime = System.currentTimeMillis();
            return false;
        }
    }
}
