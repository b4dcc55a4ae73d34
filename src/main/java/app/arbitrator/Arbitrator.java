/*
 * Runs one speech recognition session: it picks which recognition backends to run, moves them
 * through an EasyFlow state machine, and passes the outcome to the host's recorder. The
 * constructor sets up audio storage and the voice source, picks one transition graph from the host
 * settings and from fallback memory held in static fields by earlier sessions, registers an entry
 * handler per State, and starts the machine. Engine tasks report back through onEvent, which
 * stores results and errors in the Request2 context and turns them into Signals. Delayed stop and
 * result-check messages go through a Handler that the host creates. Entering stopped, or receiving
 * exCancel, clears the engines and the audio store and reports to the recorder on a new thread.
 */
package app.arbitrator;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import au.com.ds.ef.EventEnum;
import au.com.ds.ef.StatefulContext;
import au.com.ds.ef.EasyFlow;
import au.com.ds.ef.FlowBuilder;
import au.com.ds.ef.call.ContextHandler;

import lorsano.core.EvalException;
import lorsano.core.LorsaNoEngine;
import lorsano.core.LorsaNoFactory;
import app.speech.oral.eval.sdk.core.record.RecognizeRecord;

import app.asr.callback.EventListener;
import app.asr.callback.HandlerCallback;
import app.asr.callback.ServiceHost;

import app.asr.util.AudioStore;
import app.asr.util.BufferedLogger;
import app.asr.util.JsonUtils;
import app.asr.util.Language;
import app.asr.util.LogUploader;
import app.asr.util.ServerAddresses;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.UUID;

import net.sourceforge.lame.Lame;

/**
 * Single listener for every ExternalEvent of a session. The constructor builds and starts the
 * machine, and onEvent feeds it until the stopped flag is set.
 */
public class Arbitrator implements EventListener<Arbitrator.ExternalEvent> {
    /**
     * Events sent into onEvent by the voice source and the engine tasks. Most of them carry a
     * HashMap keyed by the KEY_ constants below.
     */
    public static enum ExternalEvent {
        exOnlinePrivError_dns,
        exOnlinePrivError_conn,
        exOnlinePrivError_other,
        exVoiceSourceError,
        exVoiceSourceEnd,
        exOnlineHttpError,
        exOnlineHttpResult,
        exStop,
        exOnlinePrivResult,
        exVoiceData,
        exOfflineResult,
        exOfflineError,
        exCancel,//取消本次识别
        exOpusData
    }

    public static final String TAG = "Arbitrator";
    /**
     * Keys of the data map passed with an ExternalEvent. onEvent casts each value to a fixed type:
     * EvalException or ErrorCode for KEY_ERROR, String for KEY_URL, KEY_DNS and KEY_RESULT,
     * Boolean for KEY_PORT, byte[] for KEY_VOICE_DATA, Integer for KEY_AUDIO_SESSION_ID and
     * StopReason for KEY_REASON.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_DNS = "dns";
    public static final String KEY_REASON = "reason";
    public static final String KEY_ERROR = "error";
    public static final String KEY_PORT = "port";
    public static final String KEY_RESULT = "result";
    public static final String KEY_AUDIO_SESSION_ID = "audioSessionId";
    public static final String KEY_VOICE_DATA = "voiceData";
    public static final String KEY_ONLINE_RESULT_URL = "online_result_url";

    /**
     * Set to the newest instance in the constructor and never cleared in this class.
     */
    public static Arbitrator instance;

    /**
     * Internal events fed to the state machine. onEvent and the Handler translate ExternalEvents
     * and messages into these, and each graph built in the constructor reacts to only a subset of
     * them.
     */
    static enum Signal implements EventEnum {
        stop,
        privDNSErr,
        privConnErr,
        privErr,
        contentError,
        privErr2,
        httpErr,
        gotOnlineResult,
        gotOfflineResult,
        gotResult,
        offlineErr,
        offlineAndOnlineAllError,
        voiceError
    }

    /**
     * Machine states. Entering privRunning, privRunning_ip_port2, httpRunning or
     * privAndOfflineRunning creates the matching engine tasks; waittingResult schedules a result
     * request; stopped delivers the outcome.
     */
    public static enum State implements au.com.ds.ef.StateEnum {
        privRunning,
        privRunning_ip_port2,
        httpRunning,
        waittingResult,
        privAndOfflineRunning,
        stopped
    }

    /**
     * Context object for the state machine, holding everything the session learns: errors,
     * results, the result URL, stop reason and the DNS address reported by a failed connection. It
     * also owns the MP3 encoder state used while audio streams in.
     */
    static class Request2 extends StatefulContext {
        /**
         * Stays true only if the constructor asked for MP3 and the encoder started. onEvent reads
         * it to choose between MP3 and raw PCM output.
         */
        boolean mp3Enabled;

        public Request2(boolean mp3Enabled) {
            super("cArbitrator");
            if (mp3Enabled) {
                this.mp3Enabled = mp3Enabled;
                // Sets up the encoder for 16000 Hz mono input. A nonzero return leaves mp3Enabled
                // false, so the session falls back to forwarding PCM.
                int ret = Lame.initializeEncoder(16000, 1);
                if (ret != 0) {
                    BufferedLogger.instance.error(TAG, "can not initialize mp3 encoder. give up, use pcm instead");
                    this.mp3Enabled = false;
                }
            }
        }

        /**
         * DNS address taken from an exOnlinePrivError_conn event. The privRunning_ip_port2 entry
         * handler uses it to pick a backup address when no backupIp is remembered.
         */
        String dnsAddress;
        EvalException lastError;//在线引擎
        /**
         * Error reported by the offline engine. In offline mode, having both this and lastError
         * set triggers offlineAndOnlineAllError.
         */
        private LorsaNoEngine.ErrorCode offlineError;
        String onlineResult;
        String onlineResultUrl;
        private String offlineResult;
        String url;
        /**
         * Defaults to UserAction, which gets the 600 ms wait in waittingResult. An
         * exVoiceSourceEnd carrying KEY_REASON replaces it.
         */
        private LorsaNoEngine.StopReason stopReason = LorsaNoEngine.StopReason.UserAction;
        /**
         * Set by exStop (and by exVoiceSourceEnd through its fall-through). Once true, entering
         * the backup-port or HTTP state reschedules MSG_STOP, because stop was already requested
         * before the switch.
         */
        private boolean checkResult;

        public void setCheckResult(boolean checkResult) {
            this.checkResult = checkResult;
        }

        /**
         * Called from MSG_CHECK_RESULT. It stops the voice source first, so no more audio arrives,
         * then sends eGetResult to each engine whose static instance is still set. Several engines
         * may be asked in the same call.
         */
        public void requestResult() {
            VoiceSource.current.onEvent(VoiceSource.VoiceSourceEvent.stop, null);
            if (OnlineEngine.instance != null)
                OnlineEngine.instance.onEvent(OnlineEngine.OnlineExternalEvent.eGetResult, null);
            if (OnlinePrivTask.instance != null)
                OnlinePrivTask.instance.onEvent(OnlinePrivTask.ExternalEvent.eGetResult, null);
            if (OfflineEngine.instance != null)
                OfflineEngine.instance.onEvent(OfflineEngine.OfflineExternalEvent.eGetResult, null);
        }

        public void setDnsAddress(String dnsAddress) {
            this.dnsAddress = dnsAddress;
        }

        public void setOfflineError(LorsaNoEngine.ErrorCode offlineError) {
            this.offlineError = offlineError;
        }

        public void setOfflineResult(String offlineResult) {
            this.offlineResult = offlineResult;
        }

        public void setLastError(EvalException lastError) {
            this.lastError = lastError;
        }

        public void setOnlineResult(String onlineResult) {
            this.onlineResult = onlineResult;
        }

        public void setOnlineResultUrl(String onlineResultUrl) {
            this.onlineResultUrl = onlineResultUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setStopReason(LorsaNoEngine.StopReason stopReason) {
            this.stopReason = stopReason;
        }

        /**
         * Shared output buffer of 10240 bytes. encodeMp3 and flushMp3 copy only the bytes written
         * into a new array, so callers never hold this buffer.
         */
        private final byte[] mp3Buffer = new byte[10240];

        /**
         * Drains what the encoder still holds and then closes it, so it belongs after the last
         * encodeMp3 call. A negative return is logged and gives an empty array, not null.
         */
        public byte[] flushMp3() {
            int ret = Lame.flushEncoder(mp3Buffer, mp3Buffer.length);
            Lame.closeEncoder();
            if (ret < 0) {
                BufferedLogger.instance.error(TAG, "flush mp3 encoder error:" + ret);
                return new byte[0];
            } else {
                byte[] mp3 = new byte[ret];
                System.arraycopy(mp3Buffer, 0, mp3, 0, ret);
                return mp3;
            }
        }

        public String getDnsAddress() {
            return dnsAddress;
        }

        /**
         * Encodes one chunk of 16-bit PCM. It returns the MP3 bytes produced, which may be none,
         * or null when the encoder reports an error.
         */
        public byte[] encodeMp3(byte[] voiceData) {
            // The sample count is the byte length halved, since each sample takes two bytes: a
            // 3200-byte chunk is 1600 samples. The same array is passed as both channels for mono
            // input.
            int ret = Lame.encode(voiceData, voiceData, voiceData.length / 2, mp3Buffer, mp3Buffer.length);
            if (ret < 0) {
                BufferedLogger.instance.error(TAG, "mp3 encoder error:" + ret);
                return null;
            } else {
                byte[] mp3 = new byte[ret];
                System.arraycopy(mp3Buffer, 0, mp3, 0, ret);
                return mp3;
            }
        }

        public LorsaNoEngine.ErrorCode getOfflineError() {
            return offlineError;
        }

        public String getOfflineResult() {
            return offlineResult;
        }

        public EvalException getLastError() {
            return lastError;
        }

        public String getOnlineResult() {
            return onlineResult;
        }

        public String getOnlineResultUrl() {
            return onlineResultUrl;
        }

        public String getUrl() {
            return url;
        }

        public LorsaNoEngine.StopReason getStopReason() {
            return stopReason;
        }

        public boolean isCheckResult() {
            return checkResult;
        }
    }

    /**
     * The steps run in a fixed order. Log upload and logRecord come first, then audio store and
     * voice source, then the Handler, then the context and the graph. All entry handlers are
     * registered before start is called at the end, which enters the first state.
     */
    public Arbitrator(final ServiceHost host) {
        this.host = host;
        Log.i(TAG, "new " + getClass().getSimpleName() + "@ t" + Thread.currentThread().getId());
        instance = this;

        // This also creates logRecord, which the stopped handler and appendLogRecord later fill
        // in.
        uploadLog();//app日志上传


        //audio store
        new AudioStore();
        // Opens the host's audio stream. HTTP-only sessions are flagged to the voice source.
        new VoiceSource(host, host.getAudioSource().getAudioStream(), host.getAudioSource().isHttpOnly());
        //延迟处理消息的handler
        handler = host.createHandler(getClass().getSimpleName(), new HandlerCallback() {
            @Override
            public void handleMessage(Message msg) {
                // After stopped is set, messages still queued from earlier delays are logged and
                // dropped, so they can't drive a machine that is already finished.
                if (stopped) {
                    BufferedLogger.instance.warn(TAG, "received message " + msg.what + " after handler stopped");
                    return;
                }
                try {
                    // MSG_STOP re-sends the stop signal, which the backup-port and HTTP entry
                    // handlers schedule. MSG_CHECK_RESULT asks the engines for results after
                    // waittingResult is entered.
                    switch (msg.what) {
                        case MSG_STOP:
                            request.trigger(Signal.stop);
                            break;
                        case MSG_CHECK_RESULT:
                            request.requestResult();
                            break;
                        default:
                            BufferedLogger.instance.error(TAG, "unknown msg " + msg.what);
                    }
                } catch (Exception e) {
                    BufferedLogger.instance.errorWithThrowable(TAG, "process message " + msg.what, e);
                }
            }
        });

        // Picks the graph; the first matching case wins. The cases in order are: HTTP-only; a user
        // server URL with a positive host state; online-only; offline plus private (both run
        // together); a backup port used within the last 15 minutes; HTTP used within that window;
        // otherwise the full chain that falls back from private to backup port to HTTP.
        state_machine:
        {
            // Created before any graph so every branch shares the same context. The MP3 choice
            // comes from the audio source.
            request = new Request2(host.getAudioSource().isMp3Enabled());
            BufferedLogger.instance.debug(TAG, "current nanoTime:" + System.nanoTime());
            // HTTP-only graph. It starts in httpRunning; stop waits for a result, and an HTTP or
            // voice error ends the session with no fallback.
            if (host.getAudioSource().isHttpOnly()) {
                stateMachine =//_online
                        FlowBuilder.from(State.httpRunning).
                                transit(
                                        FlowBuilder.on(Signal.stop).to(State.waittingResult).transit(
                                                FlowBuilder.on(Signal.httpErr).finish(State.stopped),
                                                FlowBuilder.on(Signal.gotOnlineResult).finish(State.stopped),
                                                FlowBuilder.on(Signal.voiceError).finish(State.stopped)
                                        ),
                                        FlowBuilder.on(Signal.httpErr).finish(State.stopped),
                                        FlowBuilder.on(Signal.voiceError).finish(State.stopped)
                                );
                // http运行
            } else if (!TextUtils.isEmpty(host.getServerUrl()) && host.getState() > 0) {
                // The user gave a server address and a positive host state, so no backup route is
                // built. Any private-protocol error, DNS, connection or other, goes straight to
                // stopped, whether it comes before or after stop.
                BufferedLogger.instance.debug(TAG, "using user specified addr " + host.getServerUrl() + ":" + host.getState());
                stateMachine =//_online
                        FlowBuilder.from(State.privRunning).
                                transit(
                                        FlowBuilder.on(Signal.privDNSErr).finish(State.stopped),
                                        FlowBuilder.on(Signal.privConnErr).finish(State.stopped),
                                        FlowBuilder.on(Signal.stop).to(State.waittingResult).transit(
                                                FlowBuilder.on(Signal.privDNSErr).
                                                        finish(State.stopped),
                                                FlowBuilder.on(Signal.privConnErr)
                                                        .finish(State.stopped),
                                                FlowBuilder.on(Signal.privErr).finish(State.stopped),
                                                FlowBuilder.on(Signal.gotOnlineResult).finish(State.stopped)
                                        ),
                                        FlowBuilder.on(Signal.voiceError).finish(State.stopped),
                                        FlowBuilder.on(Signal.privErr).finish(State.stopped)
                                );
                // 私有运行
            } else if (host.getAudioSource().isOnlineOnly()) {
                // Online-only sessions clear the offline flag here, so later isOffline checks in
                // onEvent and exVoiceData skip the offline paths.
                if (host.getAudioSource().isOffline()) {
                    host.getAudioSource().setOffline(false);
                }


                stateMachine =//_online only
                        FlowBuilder.from(State.privRunning).
                                transit(
                                        FlowBuilder.on(Signal.privDNSErr).finish(State.stopped),
                                        FlowBuilder.on(Signal.privConnErr).finish(State.stopped),
                                        FlowBuilder.on(Signal.stop).to(State.waittingResult).transit(
                                                FlowBuilder.on(Signal.privDNSErr).
                                                        finish(State.stopped),
                                                FlowBuilder.on(Signal.privConnErr)
                                                        .finish(State.stopped),
                                                FlowBuilder.on(Signal.privErr).finish(State.stopped),
                                                FlowBuilder.on(Signal.gotOnlineResult).finish(State.stopped)
                                        ),
                                        FlowBuilder.on(Signal.voiceError).finish(State.stopped),
                                        FlowBuilder.on(Signal.privErr).finish(State.stopped)
                                );
                // 私有运行
            } else if (host.getAudioSource().isOffline()) {//offline 'n' online_priv
                //box_engine
                stateMachine =
                        FlowBuilder.from(State.privAndOfflineRunning).
                                transit(
                                        FlowBuilder.on(Signal.stop).to(State.waittingResult).transit(
                                                FlowBuilder.on(Signal.gotResult).finish(State.stopped),
                                                FlowBuilder.on(Signal.offlineAndOnlineAllError).finish(State.stopped),
                                                FlowBuilder.on(Signal.voiceError).finish(State.stopped)
                                        ),
                                        FlowBuilder.on(Signal.gotResult).finish(State.stopped),
                                        FlowBuilder.on(Signal.offlineAndOnlineAllError).finish(State.stopped),
                                        FlowBuilder.on(Signal.voiceError).finish(State.stopped)
                                );
            } else if (protocol.equals(Protocol.fsPriv2) && System.nanoTime() - backupStartNanos < BACKUP_TIMEOUT_NANOS) {
                // A backup-port result arrived less than 15 minutes ago (see backupStartNanos), so
                // the session starts on the backup port. A privErr2 there moves to HTTP.
                BufferedLogger.instance.debug(TAG, "using ip and backup port " + backupIp + ":" + ServerAddresses.backupPort(host.getAudioSource().getServerType() == Language.OnlineCH));
                stateMachine =//_online
                        FlowBuilder.from(State.privRunning_ip_port2).
                                transit(
                                        FlowBuilder.on(Signal.contentError).finish(State.stopped),
                                        FlowBuilder.on(Signal.privErr2).to(State.httpRunning).transit(
                                                FlowBuilder.on(Signal.stop).to(State.waittingResult).transit(
                                                        FlowBuilder.on(Signal.contentError).
                                                                finish(State.stopped),
                                                        FlowBuilder.on(Signal.privErr2).to(State.httpRunning),
                                                        FlowBuilder.on(Signal.httpErr).finish(State.stopped),
                                                        FlowBuilder.on(Signal.gotOnlineResult).finish(State.stopped),
                                                        FlowBuilder.on(Signal.voiceError).finish(State.stopped)
                                                ),
                                                FlowBuilder.on(Signal.httpErr).finish(State.stopped),
                                                FlowBuilder.on(Signal.voiceError).finish(State.stopped)
                                        ),
                                        FlowBuilder.on(Signal.stop).to(State.waittingResult),
                                        FlowBuilder.on(Signal.voiceError).finish(State.stopped)
                                );
            } else if (protocol.equals(Protocol.fsHttp) && System.nanoTime() - backupStartNanos < BACKUP_TIMEOUT_NANOS) {
                // An HTTP result arrived within the 15-minute window, so the session starts on
                // HTTP with the same graph as the HTTP-only case.
                BufferedLogger.instance.debug(TAG, "using http backup");
                stateMachine =//_online only
                        FlowBuilder.from(State.httpRunning).
                                transit(
                                        FlowBuilder.on(Signal.stop).to(State.waittingResult).transit(
                                                FlowBuilder.on(Signal.httpErr).finish(State.stopped),
                                                FlowBuilder.on(Signal.gotOnlineResult).finish(State.stopped),
                                                FlowBuilder.on(Signal.voiceError).finish(State.stopped)
                                        ),
                                        FlowBuilder.on(Signal.httpErr).finish(State.stopped),
                                        FlowBuilder.on(Signal.voiceError).finish(State.stopped)
                                );
            } else {
                // No recent fallback applies, so the static memory is reset. Example: a
                // backup-port result at time T makes sessions until T plus 15 minutes start on the
                // backup port; the first session after that comes here and starts on the primary
                // port again.
                protocol = Protocol.fsPriv;
                backupStartNanos = 0;
                backupIp = null;
                BufferedLogger.instance.debug(TAG, "using full backup");
                // Full fallback chain. DNS and connection errors on the primary port move to the
                // backup port, and other private errors go straight to HTTP. On the backup port,
                // privErr2, DNS or connection errors move to HTTP. Content errors stop at once,
                // because retrying the same content elsewhere is not attempted.
                stateMachine =//all
                        FlowBuilder.from(State.privRunning).
                                transit(
                                        FlowBuilder.on(Signal.contentError).finish(State.stopped),
                                        FlowBuilder.on(Signal.privDNSErr).to(State.privRunning_ip_port2).transit(
                                                FlowBuilder.on(Signal.contentError).finish(State.stopped),
                                                FlowBuilder.on(Signal.privErr2).to(State.httpRunning).transit(
                                                        FlowBuilder.on(Signal.stop).to(State.waittingResult),
                                                        FlowBuilder.on(Signal.httpErr).finish(State.stopped),
                                                        FlowBuilder.on(Signal.voiceError).finish(State.stopped),
                                                        FlowBuilder.on(Signal.gotOnlineResult).finish(State.stopped)
                                                ),
                                                FlowBuilder.on(Signal.stop).to(State.waittingResult),
                                                FlowBuilder.on(Signal.privDNSErr).to(State.httpRunning),
                                                FlowBuilder.on(Signal.privConnErr).to(State.httpRunning),
                                                FlowBuilder.on(Signal.voiceError).finish(State.stopped)
                                        ),
                                        FlowBuilder.on(Signal.privConnErr).to(State.privRunning_ip_port2),
                                        FlowBuilder.on(Signal.privErr).to(State.httpRunning),
                                        FlowBuilder.on(Signal.stop).to(State.waittingResult).transit(
                                                FlowBuilder.on(Signal.contentError).
                                                        finish(State.stopped),
                                                FlowBuilder.on(Signal.privConnErr).to(State.privRunning_ip_port2),
                                                FlowBuilder.on(Signal.privDNSErr).to(State.privRunning_ip_port2),
                                                FlowBuilder.on(Signal.privErr).to(State.privRunning_ip_port2),
                                                FlowBuilder.on(Signal.privErr2).to(State.httpRunning),
                                                FlowBuilder.on(Signal.httpErr).finish(State.stopped),
                                                FlowBuilder.on(Signal.gotOnlineResult).finish(State.stopped),
                                                FlowBuilder.on(Signal.voiceError).finish(State.stopped)
                                        ),
                                        FlowBuilder.on(Signal.voiceError).finish(State.stopped)
                                );
            }
        }
        /*
         *   私有*/
        stateMachine.whenEnter(State.privRunning, new ContextHandler<Request2>() {
            @Override
            public void call(Request2 context) throws Exception {
                BufferedLogger.instance.debug(TAG, "SM>>" + State.privRunning.toString());
                // Uses the host's own address and its state value as the port when both are set.
                // Otherwise it uses the default address for the server language, Chinese or not.
                if (!TextUtils.isEmpty(host.getServerUrl()) && host.getState() > 0)
                    new OnlinePrivTask(host, host.getServerUrl(), host.getState(), true);
                else
                    new OnlinePrivTask(host, ServerAddresses.getAddress(host.getAudioSource().getServerType() == Language.OnlineCH).host, ServerAddresses.getAddress(host.getAudioSource().getServerType() == Language.OnlineCH).port, true);
            }
        });
        // Entering the backup-port state creates a new private task on the backup port. If stop
        // was already requested, it also re-sends stop later so the new task finishes too.
        stateMachine.whenEnter(State.privRunning_ip_port2, new ContextHandler<Request2>() {
            @Override
            public void call(Request2 context) throws Exception {
                BufferedLogger.instance.debug(TAG, "SM>>" + State.privRunning_ip_port2.toString());
                BufferedLogger.instance.warn(TAG, "switch to ip_port2 from private protocol, caused by:" + request.getLastError());

                // The current private task is ended and cleared first, so its later events can't
                // be confused with the new task's.
                if (OnlinePrivTask.instance != null) {
                    OnlinePrivTask.instance.onStart();
                    OnlinePrivTask.instance = null;
                }

                // backupIp holds the address of the last successful backup-port result. Without
                // it, an address is picked from the DNS address the failed connection reported.
                if (backupIp == null) {
                    new OnlinePrivTask(host, ServerAddresses.pickBackupAddress(context.getDnsAddress(), host.getAudioSource().getServerType() == Language.OnlineCH).host, ServerAddresses.backupPort(host.getAudioSource().getServerType() == Language.OnlineCH), false);
                } else {
                    new OnlinePrivTask(host, backupIp, ServerAddresses.backupPort(host.getAudioSource().getServerType() == Language.OnlineCH), false);
                }

                if (context.isCheckResult()) {
                    // The delay in milliseconds grows with the stored opus audio. For example,
                    // 6000 stored bytes give 6000 / 6 = 1000 ms before MSG_STOP.
                    int delay = AudioStore.instance.opusStore.getTotalBytes() / 6;//延迟
                    BufferedLogger.instance.error(TAG, "delay checking result " + delay);
                    handler.sendEmptyMessageDelayed(MSG_STOP, delay);
                }
            }
        });
        // Entering httpRunning ends any live private task and starts an HTTP engine. If stop was
        // already requested, stop is re-sent after a delay.
        stateMachine.whenEnter(State.httpRunning, new ContextHandler<Request2>() {
            @Override
            public void call(Request2 context) throws Exception {
                BufferedLogger.instance.debug(TAG, "SM>>" + State.httpRunning.toString());
                BufferedLogger.instance.warn(TAG, "switch to http from private protocol, caused by:" + request.getLastError());
                if (OnlinePrivTask.instance != null) {
                    OnlinePrivTask.instance.onStart();

                }

                // HTTP-only sessions alternate between two hosts. A user server URL that isn't
                // blank wins next; otherwise a random host is picked for the language.
                if (host.getAudioSource().isHttpOnly()) {
                    // httpRound is static and is incremented before use. The first session gets
                    // host 1, the next host 0, and so on across instances.
                    new OnlineEngine(host, ServerAddresses.getHost((++httpRound) % 2, host.getAudioSource().getServerType() == Language.OnlineCH));
                } else if (host.getAudioSource().getServerUrl() != null && host.getAudioSource().getServerUrl().trim().length() > 0) {
                    new OnlineEngine(host, host.getAudioSource().getServerUrl());
                } else {
                    new OnlineEngine(host, ServerAddresses.pickRandomHost(host.getAudioSource().getServerType() == Language.OnlineCH));
                }

                // Clears any MSG_STOP left by the backup-port handler, so at most one delayed stop
                // is pending for the new engine.
                handler.removeMessages(MSG_STOP);
                if (context.isCheckResult()) {
                    int delay = AudioStore.instance.opusStore.getTotalBytes() / 6;//延迟
                    BufferedLogger.instance.error(TAG, "delay checking result " + delay);
                    handler.sendEmptyMessageDelayed(MSG_STOP, delay);
                }

            }
        });
        // Entering waittingResult schedules the result request rather than asking at once.
        stateMachine.whenEnter(State.waittingResult, new ContextHandler<Request2>() {
            @Override
            public void call(Request2 context) throws Exception {
                BufferedLogger.instance.debug(TAG, "SM>>" + State.waittingResult.toString());
                int delayMills = 0;
                // A user-initiated stop waits 600 ms before asking for results; any other stop
                // reason asks on the next Handler turn.
                if (context.getStopReason().equals(LorsaNoEngine.StopReason.UserAction)) {
                    delayMills = 600;
                }
                handler.sendEmptyMessageDelayed(MSG_CHECK_RESULT, delayMills);
            }
        });
        //离线+私有
        stateMachine.whenEnter(State.privAndOfflineRunning, new ContextHandler<Request2>() {
            @Override
            public void call(Request2 context) throws Exception {
                BufferedLogger.instance.debug(TAG, "SM>>" + State.privRunning.toString());
                // Offline-plus-private mode runs both engines at once on the default private
                // address. onEvent decides which result wins.
                new OnlinePrivTask(host, ServerAddresses.getAddress(host.getAudioSource().getServerType() == Language.OnlineCH).host, ServerAddresses.getAddress(host.getAudioSource().getServerType() == Language.OnlineCH).port, false);
                new OfflineEngine(host);
            }
        });
        // Final state: it ends every component and reports exactly one outcome to the recorder.
        stateMachine.whenEnter(State.stopped, new ContextHandler<Request2>() {
            @Override
            public void call(Request2 context) throws Exception {
                BufferedLogger.instance.debug(TAG, "SM>>" + State.stopped.toString());
                // Set first so that onEvent and the Handler ignore anything that arrives during or
                // after the teardown.
                stopped = true;
                //销毁
                VoiceSource.current.onStart();
                VoiceSource.current = null;
                // Values are copied into finals before the worker thread starts. The thread reads
                // these copies rather than fields that later code could replace.
                final EvalException lastError = request.getLastError();
                final LorsaNoEngine.ErrorCode offlineError = request.getOfflineError();
                final String onlineResult = request.getOnlineResult();
                final String offlineResult = request.getOfflineResult();
                final LorsaNoEngine.StopReason stopReason = request.getStopReason();
                final LorsaNoEngine.AudioRecorder recorder = host.getResultType();
                final String url = request.getUrl();
                // purge engines
                if (OnlineEngine.instance != null) {
                    // For each engine still registered, onStart is called and its static reference
                    // is cleared, so the next session starts without leftovers.
                    OnlineEngine.instance.onStart();
                    OnlineEngine.instance = null;
                }
                if (OnlinePrivTask.instance != null) {
                    OnlinePrivTask.instance.onStart();
                    OnlinePrivTask.instance = null;
                }
                if (OfflineEngine.instance != null) {
                    OfflineEngine.instance.onStart();
                    OfflineEngine.instance = null;
                }


                //释放store
                AudioStore.instance.release();
                // The store is released and its static reference cleared after the engines stop,
                // since the engines above no longer feed it.
                AudioStore.instance = null;
                host.onStart();
                // The recorder callbacks run on a separate thread, off the Handler's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The host is released before any result callback is made.
                        host.release();
                        if (!TextUtils.isEmpty(onlineResult)) {

                            // Checks run in order: a non-empty online result is preferred over an
                            // offline result. For online-only sessions the recorder gets the
                            // online result URL and then an empty result text.
                            if (host.getAudioSource().isOnlineOnly()) {
                                String onlineFilePath = request.getOnlineResultUrl();
                                recorder.onOnlineResultUrl(host, onlineFilePath);
                                recorder.onResult(host, "", false, url, stopReason);

                            } else {
                                recorder.onResult(host, onlineResult, false, url, stopReason);
                            }


                        } else if (!TextUtils.isEmpty(request.getOfflineResult())) {
                            // Offline results are flagged true and carry no URL.
                            recorder.onResult(host, offlineResult, true, null, stopReason);
                        } else {//退出原因
                            // With no result, both the online and offline errors are passed on.
                            recorder.onError(host, lastError, offlineError);

                            //日志上传--------------------------------------------------
                            if (lastError != null) {
                                // The log record takes the error code and text, with the online
                                // error taking priority. appendLogRecord then writes the record in
                                // every outcome, not just on error.
                                logRecord.setUrl(String.valueOf(lastError.code));
                                logRecord.setPath(lastError.toString());
                            } else if (offlineError != null) {
                                logRecord.setUrl(String.valueOf(offlineError.getCode()));
                                logRecord.setPath(offlineError.toString());
                            }
                        }
                        //追加app日志-----
                        appendLogRecord();

                    }
                }).start();


            }
        });
        // All whenEnter handlers are already in place, so entering the initial state runs its
        // handler and creates the engines.
        stateMachine.start(true, request);
    }

    /*
     *   计算音量*/
    private static int computeVolume(byte[] data, int size) {
        // Computes a volume level from 0 to 100 for little-endian 16-bit PCM. It takes the
        // variance of the samples, raises it to the power 0.2, and doubles the result.
        int volume = 0;
        float sum = 0;
        float sqsum = 0;
        for (int i = 0; i < size; ) {
            // With an odd byte count the last lone byte is skipped.
            if (i + 1 >= size) {
                break;
            }
            // The low byte comes first. The cast to short restores the sign, so the bytes 0xF0 and
            // 0xFF give -16.
            short sample = (short) ((data[i] & 0xff) + ((data[i + 1] & 0xff) << 8));
            i += 2;
            sum += sample;
            sqsum += sample * sample;
        }
        // Both means divide by the byte count, not the sample count. The value in rms is the mean
        // square minus the square of the mean.
        float amean = sum / size;
        float rms = sqsum / size - amean * amean;
        // Example with bytes {0x10, 0x00, 0xF0, 0xFF}: the samples are 16 and -16, so sum is 0 and
        // sqsum is 512. rms is 512 / 4 = 128, 128 to the power 0.2 is about 2.64, and doubled that
        // gives 5.
        volume = (int) (2 * (Math.pow(rms, 0.2f)));
        // Clamped to 0 to 100. A zero-length chunk gives NaN, which the int cast turns into 0.
        if (volume < 0)
            volume = 0;
        if (volume > 100)
            volume = 100;
        return volume;
    }

    /*
     *   是否是universal内容错误*/
    private static boolean isContentError(EvalException e) {
        // True for an unknown-word error or for a server error whose code is in this fixed set.
        // Such errors raise contentError, which ends the session instead of trying another route.
        return e.type.equals(EvalException.ErrorType.Unknown_word) ||
                (e.type.equals(EvalException.ErrorType.Server) && e.code == 0xE007) ||
                (e.type.equals(EvalException.ErrorType.Server) && e.code == 0xFFF7) ||
                (e.type.equals(EvalException.ErrorType.Server) && e.code == 0x2003) ||
                (e.type.equals(EvalException.ErrorType.Server) && e.code == 0xE008) ||
                (e.type.equals(EvalException.ErrorType.Server) && e.code == 0xAF33) ||
                (e.type.equals(EvalException.ErrorType.Server) && e.code == 0xE009) ||
                (e.type.equals(EvalException.ErrorType.Server) && e.code == 0xFF0F) ||
                (e.type.equals(EvalException.ErrorType.Server) && e.code == 0xFFFD) ||
                (e.type.equals(EvalException.ErrorType.Server) && e.code == 0xAF37) ||
                (e.type.equals(EvalException.ErrorType.Server) && e.code == 0xAF31) ||
                (e.type.equals(EvalException.ErrorType.Server) && e.code == 0xAF35) ||
                (e.type.equals(EvalException.ErrorType.Server) && e.code == 0xFFFE);
    }

    /*
     *   消息定义*/
    static final int MSG_STOP = 1;
    /**
     * Handler message codes: MSG_STOP re-sends stop to the machine, and MSG_CHECK_RESULT calls
     * requestResult.
     */
    static final int MSG_CHECK_RESULT = 2;

    /**
     * Once true, onEvent and the Handler drop all further input. The stopped entry handler and
     * exCancel set it.
     */
    boolean stopped = false;
    /**
     * Makes onRecordStart fire only for the first voice chunk of the session.
     */
    boolean voiceStarted = false;
    ServiceHost host;
    Handler handler;

    /**
     * Route that last produced a result: fsPriv is the primary private port, fsPriv2 the backup
     * private port, fsHttp the HTTP engine.
     */
    static enum Protocol {
        fsPriv, fsPriv2, fsHttp,
    }

    /**
     * Time of the first switch to a backup route, 0 when unset. It is set only while 0, so the
     * 15-minute window counts from the first switch; only the full-chain branch resets it.
     */
    static long backupStartNanos = 0;
    /**
     * Address from KEY_DNS of the last backup-port result. It is cleared when HTTP succeeds or
     * fails, or when the window expires.
     */
    static String backupIp = null;
    /**
     * 15 * 60 * 1000 * 1000 stays within int (900,000,000), and the final 1000L makes it long:
     * 900,000,000,000 ns, which is 15 minutes.
     */
    static final long BACKUP_TIMEOUT_NANOS = 15 * 60 * 1000 * 1000 * 1000L;//15 mins
    /**
     * Static, so the route that worked in one session decides where the next session starts.
     */
    static Protocol protocol = Protocol.fsPriv;
    EasyFlow<Request2> stateMachine;
    Request2 request;
    /**
     * Counter behind the alternating HTTP-only host choice, shared by all instances.
     */
    static int httpRound = 0;

    /**
     * Per-session log entry. uploadLog creates it and fills its start details; the stopped handler
     * adds error details, and appendLogRecord adds the duration and writes it.
     */
    private RecognizeRecord logRecord;

    /**
     * Turns each ExternalEvent into context updates and Signals. An offline-mode block runs first,
     * then a block for private errors without KEY_PORT, then the general switch, which is skipped
     * when either block set handled.
     */
    @Override
    public void onEvent(ExternalEvent externalEvent, HashMap<String, Object> data) {
        // Events after stop or cancel are only logged, so late engine callbacks can't touch
        // released stores.
        if (stopped) {
            BufferedLogger.instance.info(TAG, "ignore external event:" + externalEvent);
            return;
        }
        BufferedLogger.instance.info(TAG, "to handle external event:" + externalEvent + "@" + request.getState());
        boolean handled = false;
        // In offline-plus-private mode, an online result wins at once. An offline result waits
        // until the online side has failed, and both failing ends the session with an error.
        if (host.getAudioSource().isOffline()) {
            //处理离线引擎结果
            if (externalEvent.equals(ExternalEvent.exOnlinePrivError_other) || externalEvent.equals(ExternalEvent.exOnlinePrivError_dns) || externalEvent.equals(ExternalEvent.exOnlinePrivError_conn)) {
                // An online failure after an offline result has already arrived finishes the
                // session with that offline result.
                request.setLastError((EvalException) data.get(KEY_ERROR));
                if (request.getOfflineResult() != null) {
                    request.safeTrigger(Signal.gotResult);
                }
                handled = true;
            }
            if (externalEvent.equals(ExternalEvent.exOfflineError)) {
                request.setOfflineError((LorsaNoEngine.ErrorCode) data.get(KEY_ERROR));
                handled = true;
            }
            // This check runs for every event in offline mode, so the second of the two errors
            // ends the session whichever order they arrive in.
            if (request.getLastError() != null && request.getOfflineError() != null) {
                request.safeTrigger(Signal.offlineAndOnlineAllError);
                return;
            }
            if (externalEvent.equals(ExternalEvent.exOnlinePrivResult)) {
                request.setOnlineResult((String) data.get(KEY_RESULT));
                request.setUrl((String) data.get(KEY_URL));
                request.safeTrigger(Signal.gotResult);
                return;
            }
            if (externalEvent.equals(ExternalEvent.exOfflineResult)) {

                request.setOfflineResult((String) data.get(KEY_RESULT));
                // The offline result is only stored until an online error exists; if an online
                // result arrives later it is used instead.
                if (request.getLastError() != null) {
                    request.safeTrigger(Signal.gotResult);
                }
                handled = true;
            }
        }

        // Private errors whose KEY_PORT isn't TRUE map to contentError or privErr2, the signals
        // the backup-port states react to. Only errors flagged TRUE reach the switch cases below.
        if (externalEvent.equals(ExternalEvent.exOnlinePrivError_dns) || externalEvent.equals(ExternalEvent.exOnlinePrivError_conn) || externalEvent.equals(ExternalEvent.exOnlinePrivError_other)) {
            if (!Boolean.TRUE.equals(data.get(KEY_PORT))) {
                request.setLastError((EvalException) data.get(KEY_ERROR));
                if (isContentError(request.getLastError())) {
                    request.safeTrigger(Signal.contentError);
                } else {
                    request.safeTrigger(Signal.privErr2);
                }
                handled = true;
            }
        }

        // Events already handled above don't also reach the switch, which would otherwise raise a
        // second signal for the same error.
        if (handled) return;
        switch (externalEvent) {
            case exOnlinePrivError_dns: {
                request.setLastError((EvalException) data.get(KEY_ERROR));
                request.safeTrigger(Signal.privDNSErr);
            }
            break;
            case exOnlinePrivError_conn: {
                // The DNS address is saved so the backup-port handler can pick an address from it.
                request.setDnsAddress((String) data.get(KEY_DNS));
                request.setLastError((EvalException) data.get(KEY_ERROR));
                request.safeTrigger(Signal.privConnErr);
            }
            break;
            case exOnlinePrivError_other: {
                request.setLastError((EvalException) data.get(KEY_ERROR));
                // Content errors end the session; other private errors move on to the next route.
                if (isContentError(request.getLastError())) {
                    request.safeTrigger(Signal.contentError);
                } else {
                    request.safeTrigger(Signal.privErr);
                }
            }
            break;
            case exOnlineHttpError: {
                request.setLastError((EvalException) data.get(KEY_ERROR));
                request.safeTrigger(Signal.httpErr);
                // After an HTTP failure the next session retries the primary private route.
                // backupStartNanos is left unchanged.
                protocol = Protocol.fsPriv;
                Arbitrator.backupIp = null;
            }
            break;
            // Outside offline mode these signals are sent but appear in no graph built here.
            case exOfflineResult: {
                request.safeTrigger(Signal.gotOfflineResult);
            }
            break;
            case exOfflineError:
                request.safeTrigger(Signal.offlineErr);
                break;
            case exOnlinePrivResult: {
                // A TRUE KEY_PORT marks a primary-port result and resets the protocol to fsPriv.
                // Any other value records fsPriv2 along with the address that answered.
                Protocol p = (Boolean.TRUE.equals(data.get(KEY_PORT))) ? Protocol.fsPriv : Protocol.fsPriv2;
                protocol = p;
                if (p.equals(Protocol.fsPriv2)) {
                    Arbitrator.backupIp = (String) data.get(KEY_DNS);
                    // Only the first backup success starts the clock, so later backup results
                    // don't extend the 15-minute window.
                    if (backupStartNanos == 0) {
                        backupStartNanos = System.nanoTime();
                        BufferedLogger.instance.debug(TAG, "switch 2 backup at " + backupStartNanos);
                    }
                }

                request.setOnlineResult((String) data.get(KEY_RESULT));
                request.setUrl((String) data.get(KEY_URL));
                request.setOnlineResultUrl((String) data.get(KEY_ONLINE_RESULT_URL));
                request.safeTrigger(Signal.gotOnlineResult);
            }
            break;
            case exOnlineHttpResult: {
                // HTTP-only sessions leave the fallback memory alone, because they never use the
                // private route.
                if (!host.getAudioSource().isHttpOnly()) {
                    //update protocol
                    protocol = Protocol.fsHttp;
                    Arbitrator.backupIp = null;
                    if (backupStartNanos == 0) {
                        backupStartNanos = System.nanoTime();
                        BufferedLogger.instance.debug(TAG, "switch 2 backup at " + backupStartNanos);
                    }
                }
                request.setOnlineResult((String) data.get(KEY_RESULT));
                request.setUrl((String) data.get(KEY_URL));
                request.safeTrigger(Signal.gotOnlineResult);
            }
            break;
            case exVoiceData: {
                byte[] voiceData = (byte[]) data.get(KEY_VOICE_DATA);
                // The first chunk tells the recorder that recording started, with the audio
                // session id from the event.
                if (!voiceStarted) {
                    host.getResultType().onRecordStart(host, (Integer) data.get(KEY_AUDIO_SESSION_ID));
                    voiceStarted = true;
                }

                // Raw PCM is kept only when the offline engine may need it.
                if (host.getAudioSource().isOffline()) {
                    AudioStore.instance.pcmStore.addPcm(voiceData);
                }

                // Every chunk is opus-encoded into the store; the delayed-stop calculation reads
                // its byte total.
                AudioStore.instance.opusStore.encode(voiceData, host);

                // The recorder gets MP3 when encoding is on and produced bytes; an empty or failed
                // MP3 chunk is not forwarded. Otherwise it gets the PCM as is.
                if (request.mp3Enabled) {
                    byte[] mp3 = request.encodeMp3(voiceData);
                    if (mp3 != null && mp3.length > 0) {
                        host.getResultType().onAudioData(host, mp3, 0, mp3.length);
                    }
                } else {
                    host.getResultType().onAudioData(host, voiceData, 0, voiceData.length);
                }
                if (host.getAudioSource().isVolumeEnabled()) {
                    host.getResultType().onVolume(host, computeVolume(voiceData, voiceData.length));
                }
            }
            break;


            case exOpusData: {
                byte[] voiceData = (byte[]) data.get(KEY_VOICE_DATA);
                // Already-encoded packets go straight into the opus store and are not re-encoded.
                AudioStore.instance.opusStore.packets.add(voiceData);
            }
            break;

            // A capture error is recorded as the last error and ends the session through
            // voiceError.
            case exVoiceSourceError: {
                host.getResultType().onRecordStop();
                request.setLastError((EvalException) data.get(KEY_ERROR));
                request.safeTrigger(Signal.voiceError);
            }
            break;
            case exVoiceSourceEnd: {
                host.getResultType().onRecordStop();
                // The encoder is flushed once the voice ends, except for HTTP-only sessions.
                if (request.mp3Enabled && !host.getAudioSource().isHttpOnly()) {
                    byte[] mp3 = request.flushMp3();
                    if (mp3 != null && mp3.length > 0) {
                        host.getResultType().onAudioData(host, mp3, 0, mp3.length);
                    }
                }

                // The stop reason is optional. Without it, the default UserAction stays and gives
                // the 600 ms wait.
                if (data != null && data.get(KEY_REASON) != null) {
                    request.setStopReason((LorsaNoEngine.StopReason) data.get(KEY_REASON));
                }
            }
            // exVoiceSourceEnd has no break and falls into this case, so the end of the voice also
            // marks checkResult and triggers stop.
            case exStop: {
                request.setCheckResult(true);
                request.safeTrigger(Signal.stop);

            }
            break;
            // Cancel does the same teardown as the stopped state, but bypasses the state machine.
            // It reports only onCancel: no host release, no result and no log record.
            case exCancel:
                stopped = true;
                //销毁
                VoiceSource.current.onStart();
                VoiceSource.current = null;
                final EvalException lastError = request.getLastError();
                final LorsaNoEngine.ErrorCode offlineError = request.getOfflineError();
                final String onlineResult = request.getOnlineResult();
                final String offlineResult = request.getOfflineResult();
                final LorsaNoEngine.StopReason stopReason = request.getStopReason();
                final String url = request.getUrl();
                // purge engines
                if (OnlineEngine.instance != null) {
                    OnlineEngine.instance.onStart();
                    OnlineEngine.instance = null;
                }
                if (OnlinePrivTask.instance != null) {
                    OnlinePrivTask.instance.onStart();
                    OnlinePrivTask.instance = null;
                }
                if (OfflineEngine.instance != null) {
                    OfflineEngine.instance.onStart();
                    OfflineEngine.instance = null;
                }


                //释放store
                AudioStore.instance.release();
                AudioStore.instance = null;

                // The recorder is taken before the thread starts, and onCancel runs off the
                // caller's thread.
                final LorsaNoEngine.AudioRecorder recorder = host.getResultType();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        recorder.onCancel();


                    }
                }).start();
                break;
            default:
                BufferedLogger.instance.error(TAG, "unhandled event:" + externalEvent);
                break;
        }
    }


    /**
     * Creates logRecord and, when the host has a mode, fills its start details. If log.dat has
     * reached 10000 bytes, it moves the file's lines into log_temp.dat and uploads that file. The
     * literal appKey is used in the upload path unless the app key is longer than 6 characters.
     */
    private void uploadLog() {
        String appKey = "appKey";

        // Created before the mode check, so later code always has a record to fill even when
        // logging is off.
        logRecord = new RecognizeRecord();
        // An empty mode turns off both upload and appending.
        if (TextUtils.isEmpty(host.getMode()))
            return;

        File dir = new File(LorsaNoFactory.SDK_DIR);
        logRecord.setStartTime(System.currentTimeMillis());


        logRecord.setHost(host.getSessionId() + " " + host.getUserId());
        logRecord.setText(host.getAudioSource().getAppKey());
        logRecord.setCodec("3.6.54");

        try {
            if (dir.exists()) {

                File dat = new File(LorsaNoFactory.SDK_DIR + "log.dat");
                if (dat.exists()) {

                    Log.d(TAG, "file length = " + dat.length());
                    // Under 10000 bytes, log.dat is left to keep growing.
                    if (dat.length() < 10000)//大小10k
                        return;

                    //在sdk目录下准备一个临时文件
                    File fileTemp = new File(LorsaNoFactory.SDK_DIR + "log_temp.dat");
                    if (!fileTemp.exists()) {
                        //不存在
                        try {
                            fileTemp.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Once the temp file passes 100000 bytes it is emptied before new lines are
                    // added.
                    if (fileTemp.length() > 100000) {
                        //大于最大存储大小
                        fileTemp.delete();

                        try {
                            fileTemp.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    String info;//输出信息
                    FileWriter outWriter = null;
                    BufferedReader br = null;
                    try {
                        br = new BufferedReader(new FileReader(dat.getAbsolutePath()));
                        // Opened in append mode, so lines from earlier runs already in the temp
                        // file are kept.
                        outWriter = new FileWriter(fileTemp.getAbsolutePath(), true);
                        //一次读取文件内容并写到 临时文件
                        while ((info = br.readLine()) != null) {
                            Log.d(TAG, "file info " + info);  //打印每行内容
                            outWriter.write(info + "\n");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d(TAG, "uploadLog Exception" + e.getMessage());
                    } finally {
                        try {
                            if (outWriter != null) {
                                outWriter.close();
                            }

                            if (br != null) {
                                br.close();//关闭文件流
                            }

                            //日志上传
                            dat.delete();

                            Log.d(TAG, "fileTemp length = " + fileTemp.length());

                            // Keys longer than 6 characters are cut to their first 6: a key of
                            // abcdefgh gives abcdef. Shorter keys leave the literal appKey in the
                            // path.
                            if (logRecord.getText().length() > 6)
                                appKey = logRecord.getText().substring(0, 6);
                            // Upload path: mode, then a- plus the codec string, then the key
                            // prefix, then the session id, then a random UUID so each upload gets
                            // its own name.
                            LogUploader.upload(fileTemp, host.getMode() + "/a-" + logRecord.getCodec() + "/" + appKey + "/" + host.getSessionId() + "/" + UUID.randomUUID().toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.d(TAG, "uploadLog Exception" + e.getMessage());
                        }

                    }

                }
            }
        } catch (Exception e) {
            Log.d(TAG, "uploadLog Exception" + e.getMessage());
        }
    }


    /**
     * Adds the session's record to log.dat as one JSON line ended by CRLF. uploadLog in a later
     * session ships the file once it reaches 10000 bytes.
     */
    private void appendLogRecord() {
        if (TextUtils.isEmpty(host.getMode()))
            return;

        // The duration is the milliseconds since uploadLog stored the start time.
        logRecord.setTimeout(System.currentTimeMillis() - logRecord.getStartTime());

        try {
            File dir = new File(LorsaNoFactory.SDK_DIR);

            if (!dir.exists()) {

                dir.mkdirs();
            }

            File dat = new File(LorsaNoFactory.SDK_DIR + "log.dat");

            // The directory and the file are created when missing, so the first session can
            // append.
            if (!dat.exists()) {
                dat.createNewFile();
            }

            Log.d(TAG, "uploadLogBean info : " + JsonUtils.toJson(logRecord));

            // 追加
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(dat, true)));

            // The stream is opened in append mode, so each session adds a line and never
            // overwrites.
            writer.write(JsonUtils.toJson(logRecord) + "\r\n");

            try {
                writer.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Returns the record created in the constructor; the stopped handler may still be changing it
     * on its worker thread.
     */
    public RecognizeRecord getLogRecord() {
        return logRecord;
    }


    @Override
    public void onStart() {
    }
}
