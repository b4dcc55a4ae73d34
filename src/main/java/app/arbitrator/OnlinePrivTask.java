/*
 * Runs one online speech evaluation session over a non-blocking TCP socket, driven by an EasyFlow
 * state machine whose states run in a fixed chain: wait for DNS, connect, send the start request,
 * stream audio, fetch the result, stopped. Each state's entry handler either fires the next event
 * at once or posts a delayed message to a Handler obtained from the ServiceHost. The handler
 * callback then polls the Connection (address map, finishConnect, response reads, audio writes)
 * and fires a success or failure event. The Connection context holds the socket, buffers,
 * timeouts, error and result, and is shared by the entry handlers and the message callback.
 * Entering stopped sets the stopping flag, which makes later messages and external events be
 * ignored, and reports an error, a missing result or the result map to Arbitrator.
 */
package app.arbitrator;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.asr.callback.EventListener;
import app.asr.callback.HandlerCallback;
import app.asr.callback.ServiceHost;
import app.asr.protocol.PacketItem;
import app.asr.protocol.RequestPacket;
import app.asr.protocol.ResponsePacket;
import app.asr.util.AudioStore;
import app.asr.util.BufferedLogger;
import app.asr.util.ByteUtils;
import app.asr.util.Language;
import app.asr.util.ServerAddresses;
import app.asr.util.SpeechException;
import au.com.ds.ef.EasyFlow;
import au.com.ds.ef.EventEnum;
import au.com.ds.ef.FlowBuilder;
import au.com.ds.ef.StateEnum;
import au.com.ds.ef.StatefulContext;
import au.com.ds.ef.call.ContextHandler;
import lorsano.core.EvalException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Listens for the external eGetResult event, which ends audio streaming and moves the session to
 * result fetching. Each instance runs one session and starts it from its constructor.
 */
public class OnlinePrivTask implements EventListener<OnlinePrivTask.ExternalEvent> {
    static final String TAG = "OnlinePriv";
    /**
     * Negative codes put into the Network-type EvalException for each failing step: start write,
     * audio send, stop write, start response wait and stop response wait.
     */
    public static final int ERR_GENERIC = -1;
    public static final int ERR_START_WRITE = -2;
    public static final int ERR_SEND = -3;
    public static final int ERR_STOP_WRITE = -4;
    public static final int ERR_START_TIMEOUT = -5;
    public static final int ERR_STOP_TIMEOUT = -6;
    /**
     * Set by the constructor, so it refers to the most recently created task.
     */
    public static OnlinePrivTask instance;
    /**
     * Message codes for the handler; an entry handler posts one, and the callback re-posts the
     * same code to poll again.
     */
    final static int MSG_DNS_RESULT = 1;
    final static int MSG_DNS_POLL = MSG_DNS_RESULT + 1;
    final static int MSG_CONNECT_POLL = MSG_DNS_POLL + 1;
    final static int MSG_START_POLL = MSG_CONNECT_POLL + 1;
    final static int MSG_RESULT_POLL = MSG_START_POLL + 1;
    final static int MSG_VOICE_POLL = MSG_RESULT_POLL + 1;
    final static int MSG_STOP_POLL = MSG_VOICE_POLL + 1;
    /**
     * Poll intervals in milliseconds. For example, DNS is checked every 50 ms for at most 20
     * re-posts, which gives up after about one second.
     */
    final static int DNS_RETRY_DELAY = 50;//ms
    final static int CONNECT_RETRY_DELAY = 100;//ms
    final static int START_POLL_DELAY = 200;//ms
    final static int VOICE_DELAY = 350;//ms
    final static int POLL_DELAY = 1000;//ms
    final static int STOP_DELAY = 500;//ms
    final static int RESULT_DELAY = 1000;//ms
    private String host;
    private int port;
    /**
     * Only reported in the "port" entry of the final map, and only when the server type is
     * OnlineCH.
     */
    private boolean useExtraPort = false;
    /**
     * Read once from the audio source. It selects the long stop packet format, records the result
     * URL from the start response, and replaces the result code with RESULT_CODE_KEY.
     */
    private boolean extraEnabled = false;
    /**
     * Set on entering stopped or on onStart; the message callback and onEvent check it first and
     * do nothing more once it is set.
     */
    boolean stopping = false;
    EasyFlow<Connection> stateMachine;
    Handler handler;
    Connection connection;
    /**
     * Per-task poll counters, only incremented here; multiplied by a delay they give the elapsed
     * time that the timeout checks use.
     */
    int dnsRetries = 0;
    int connectRetries = 0;
    int startPolls = 0;
    int stopPolls = 0;

    /**
     * Order matters: the handler must exist before the state machine starts, because entering
     * dnsing may post a message at once. If building the Connection throws, a Device error -1003
     * is reported and the method returns before any state machine is built.
     */
    public OnlinePrivTask(final ServiceHost callback, String host, final int port, boolean useExtraPort) {
        Log.i(TAG, "new " + this.getClass().getSimpleName() + "@ t" + Thread.currentThread().getId());

        BufferedLogger.instance.info(TAG, "host : " + host + " port : " + port);
        Arbitrator.instance.getLogRecord().setHost(host + ":" + port);

        this.host = host;
        this.port = port;
        this.useExtraPort = useExtraPort;

        extraEnabled = callback.getAudioSource().isExtraEnabled();

        instance = this;
        this.handler = callback.createHandler(this.getClass().getSimpleName(), new HandlerCallback() {
            @Override
            public void handleMessage(Message msg) {
                // Delayed messages posted earlier can still arrive after the session stopped or
                // was cancelled; dropping them keeps a closed connection from being polled.
                if (stopping) {
                    BufferedLogger.instance.warn(TAG, "received message " + msg.what + " after handler stopped");
                    return;
                }
                try {
                    switch (msg.what) {
                        case MSG_DNS_RESULT:
                            connection.trigger(Event.getResult);
                            break;
                        case MSG_DNS_POLL:
                            // The resolver thread fills the address map asynchronously, so this
                            // poll waits for it. After 20 re-posts at 50 ms each, a still-null
                            // address becomes a dnsFailed with a "resolve domain timeout" error.
                            if (connection.getDnsAddress() != null) {
                                connection.trigger(Event.dnsOK);
                            } else {
                                if (dnsRetries < 20) {
                                    handler.sendEmptyMessageDelayed(MSG_DNS_POLL, DNS_RETRY_DELAY);
                                    ++dnsRetries;
                                } else {
                                    RuntimeException t = new RuntimeException("resolve domain timeout");
                                    connection.setError(new EvalException(EvalException.ErrorType.Network, ERR_GENERIC, t));
                                    connection.trigger(Event.dnsFailed);
                                }
                            }
                            break;
                        case MSG_CONNECT_POLL:
                            boolean connected;
                            try {
                                // On a non-blocking channel, finishConnect returns false while the
                                // handshake is still running and throws if the connection was
                                // refused or reset.
                                connected = connection.finishConnect();
                            } catch (Exception t) {
                                connection.setError(new EvalException(EvalException.ErrorType.Network, ERR_GENERIC, t));
                                connection.trigger(Event.connectFailed);
                                break;
                            }
                            if (connected) {
                                connection.trigger(Event.connectOK);
                                break;
                            }
                            // The connect budget is compared against retries × 100 ms. For
                            // example, with a connect timeout of 3000 the poll is re-posted while
                            // connectRetries × 100 < 3000, so there are 30 retries before "connect
                            // timeout 3000" fails the session.
                            if (connectRetries * CONNECT_RETRY_DELAY < callback.getAudioSource().getConnectTimeout()) {
                                ++connectRetries;
                                handler.sendEmptyMessageDelayed(MSG_CONNECT_POLL, CONNECT_RETRY_DELAY);
                                break;
                            }
                            RuntimeException t = new RuntimeException("connect timeout " + connectRetries * CONNECT_RETRY_DELAY);
                            connection.setError(new EvalException(EvalException.ErrorType.Network, ERR_GENERIC, t));
                            connection.trigger(Event.connectFailed);
                            break;
                        case MSG_START_POLL:
                            // A fresh ResponsePacket is used on each poll. When there is no error
                            // and the packet is not yet parsed, the bytes have only partly arrived
                            // and polling goes on.
                            ResponsePacket response = new ResponsePacket();
                            EvalException error = connection.readStartResponse(response);
                            if (error != null) {
                                connection.setError(error);
                                connection.trigger(Event.startFailed);
                                break;
                            }
                            if (response.parsed) {
                                // Code 0 accepts the session and stores the audio URL. With
                                // extraEnabled it also stores the URL where the result can be
                                // fetched.
                                if (response.code == 0) {
                                    connection.setUrl(response.getAudioUrl());
                                    if (extraEnabled) {
                                        connection.setOnlineResultUrl(response.getResultUrl());
                                    }
                                    connection.trigger(Event.startOK);
                                } else if (response.code == 57350) {
                                    connection.setError(new EvalException(EvalException.ErrorType.Unknown_word, -2001, new RuntimeException("start response error, code:" + response.code)));
                                    connection.trigger(Event.startFailed);
                                } else {
                                    connection.setError(new EvalException(EvalException.ErrorType.Server, response.code, new RuntimeException("start response error, code:" + response.code)));
                                    connection.trigger(Event.startFailed);
                                }
                                break;
                            }
                            // Elapsed time is startPolls × 200 ms, compared with startTimeout.
                            // With the minimum of 1000 ms, the sixth poll (1200 > 1000) fails with
                            // ERR_START_TIMEOUT.
                            if (connection.isStartTimedOut(startPolls * START_POLL_DELAY)) {
                                connection.setError(new EvalException(EvalException.ErrorType.Network, ERR_START_TIMEOUT, new RuntimeException("start timeout in " + startPolls * START_POLL_DELAY)));
                                connection.trigger(Event.startFailed);
                                break;
                            }
                            ++startPolls;
                            handler.sendEmptyMessageDelayed(MSG_START_POLL, START_POLL_DELAY);
                            break;
                        case MSG_VOICE_POLL:
                            // Each tick first finishes any partly written packet, then sends every
                            // audio packet stored so far that the socket accepts.
                            EvalException sentError = connection.sendAudio();
                            if (sentError != null) {
                                connection.setError(sentError);
                                connection.trigger(Event.sendVoiceFailed);
                                break;
                            }
                            // resultReady is set by onEvent, so the eGetResult event also ends
                            // streaming here on the next tick, not only through its own trigger.
                            if (connection.isResultReady()) {
                                connection.trigger(Event.getResult);
                                break;
                            }
                            handler.sendEmptyMessageDelayed(MSG_VOICE_POLL, VOICE_DELAY);
                            break;

                        case MSG_RESULT_POLL:
                            // Reading the stop response is put off while a start-response poll is
                            // still queued. Both readers share headerBuffer and readBuffer on the
                            // same channel, so reading one before the other finishes would mix
                            // their bytes.
                            if (handler.hasMessages(MSG_START_POLL)) {
                                handler.sendEmptyMessageDelayed(MSG_RESULT_POLL, START_POLL_DELAY);
                                break;
                            }
                            response = new ResponsePacket();
                            EvalException err = connection.readStopResponse(response);
                            if (err != null) {
                                connection.setError(err);
                                connection.trigger(Event.getResultFailed);
                            }
                            if (response.parsed) {
                                if (response.code == 0) {
                                    // The response message becomes the result code. With
                                    // extraEnabled it is overwritten by the fixed RESULT_CODE_KEY,
                                    // and the result is then reached through the stored online
                                    // result URL.
                                    connection.setResultCode(response.message);
                                    if (extraEnabled) {
                                        connection.setResultCode(Connection.RESULT_CODE_KEY);
                                    }
                                    connection.trigger(Event.gotResult);
                                } else {
                                    connection.setError(new EvalException(EvalException.ErrorType.Server, response.code, new RuntimeException("stop response error, code:" + response.code)));
                                    connection.trigger(Event.getResultFailed);
                                }
                                break;
                            }
                            // Elapsed time is stopPolls × 200 ms, compared with voiceTimeout. For
                            // a 25-character reference text without a timeout base, voiceTimeout
                            // is 3000, so the sixteenth poll (3200 > 3000) fails.
                            if (connection.isStopTimedOut(stopPolls * START_POLL_DELAY)) {
                                connection.setError(new EvalException(EvalException.ErrorType.Network, ERR_STOP_TIMEOUT, new RuntimeException("stop timeout in " + stopPolls * START_POLL_DELAY)));
                                connection.trigger(Event.getResultFailed);
                                break;
                            }
                            ++stopPolls;
                            handler.sendEmptyMessageDelayed(MSG_RESULT_POLL, START_POLL_DELAY);
                            break;
                        case MSG_STOP_POLL:
                            // Re-posted every 200 ms until sendStop reports that pending audio and
                            // the whole stop packet have been written.
                            if (!connection.sendStop()) {
                                handler.sendEmptyMessageDelayed(MSG_STOP_POLL, START_POLL_DELAY);
                            }
                            break;
                        default:
                            BufferedLogger.instance.error(TAG, "unknown msg " + msg.what);
                            break;
                    }
                } catch (Exception e) {
                    BufferedLogger.instance.errorWithThrowable(TAG, "process message " + msg.what, e);
                }
            }
        });
        try {
            connection = new Connection(this.host, this.port);
            connection.setLongFormat(extraEnabled);
            // The audio source's wait time becomes the timeout base; when it is nonzero it
            // replaces the text-length-based stop timeout.
            connection.setTimeoutBase(callback.getAudioSource().getWaitTime());
        } catch (Exception e) {
            EvalException error = new EvalException(EvalException.ErrorType.Device, -1003, e);
            Arbitrator.instance.onEvent(Arbitrator.ExternalEvent.exOnlinePrivError_other, ByteUtils.singletonMap(error, "error"));
            return;
        }
        // A linear chain: each state has one success edge to the next state and one failure edge
        // that finishes in stopped. gettingResult ends in stopped whether or not the result
        // arrives.
        stateMachine = FlowBuilder.from(State.dnsing)
                .transit(
                        FlowBuilder.on(Event.dnsOK).to(State.connecting).transit(
                                FlowBuilder.on(Event.connectOK).to(State.starting).transit(
                                        FlowBuilder.on(Event.startOK).to(State.sendingVoice).transit(
                                                FlowBuilder.on(Event.getResult).to(State.gettingResult).transit(
                                                        FlowBuilder.on(Event.gotResult).finish(State.stopped),
                                                        FlowBuilder.on(Event.getResultFailed).finish(State.stopped)
                                                ),
                                                FlowBuilder.on(Event.sendVoiceFailed).finish(State.stopped)
                                        ),
                                        FlowBuilder.on(Event.startFailed).finish(State.stopped)
                                ),
                                FlowBuilder.on(Event.connectFailed).finish(State.stopped)
                        ),
                        FlowBuilder.on(Event.dnsFailed).finish(State.stopped)
                );
        stateMachine.whenEnter(State.dnsing, new ContextHandler<Connection>() {
            @Override
            public void call(Connection source) throws Exception {
                BufferedLogger.instance.debug(TAG, "SM>>" + State.dnsing.toString());
                // A literal IP host is already in the address map after the Connection constructor
                // returns, so dnsOK fires at once with no polling.
                if (source.getDnsAddress() != null) {
                    source.trigger(Event.dnsOK);
                } else {
                    handler.sendEmptyMessageDelayed(MSG_DNS_POLL, DNS_RETRY_DELAY);
                }
            }
        });
        stateMachine.whenEnter(State.connecting, new ContextHandler<Connection>() {
            @Override
            public void call(Connection source) throws Exception {
                BufferedLogger.instance.debug(TAG, "SM>>" + State.connecting.toString());
                // This only opens the socket and starts a non-blocking connect; MSG_CONNECT_POLL
                // completes it 100 ms later.
                EvalException error = source.connect();
                if (error != null) {
                    source.setError(error);
                    source.trigger(Event.connectFailed);
                } else {
                    handler.sendEmptyMessageDelayed(MSG_CONNECT_POLL, CONNECT_RETRY_DELAY);
                }
            }
        });
        stateMachine.whenEnter(State.starting, new ContextHandler<Connection>() {
            @Override
            public void call(Connection source) throws Exception {
                BufferedLogger.instance.debug(TAG, "SM>>" + State.starting.toString());
                BufferedLogger.instance.debug(TAG, "SM>>INFO : host-> " + OnlinePrivTask.this.host + ":" + OnlinePrivTask.this.port + " deviceID-> " + callback.getSessionId() + " appkey-> " + callback.getAudioSource().getAppKey() + " secret-> ***" + " type-> " + callback.getAudioSource().getServiceType());
                // A new random request id is made for each start. It is recorded as the log
                // session id and sent in the start packet.
                String requestId = UUID.randomUUID().toString();
                Arbitrator.instance.getLogRecord().setSessionId(requestId);
                EvalException error = source.sendStartRequest(
                        callback.getUserId()
                        , callback.getSessionId()
                        , callback.getAudioSource().getAppId()
                        , requestId
                        , TextUtils.isEmpty(callback.getAudioSource().getSecretKey()) ? callback.getAudioSource().getAppKey() : callback.getAudioSource().getAppKey() + "@" + callback.getAudioSource().getSecretKey()
                        , callback.getAudioSource().getRefText()
                        , callback.getAudioSource().getServiceType()
                        , OnlinePrivTask.this.host
                        , OnlinePrivTask.this.port
                );
                if (error != null) {
                    source.setError(error);
                    source.trigger(Event.startFailed);
                } else {
                    handler.sendEmptyMessageDelayed(MSG_START_POLL, START_POLL_DELAY);
                }
            }
        });
        stateMachine.whenEnter(State.sendingVoice, new ContextHandler<Connection>() {
            @Override
            public void call(Connection source) throws Exception {
                BufferedLogger.instance.debug(TAG, "SM>>" + State.sendingVoice.toString());
                // The first streaming tick comes 350 ms after the server accepts the start
                // request.
                handler.sendEmptyMessageDelayed(MSG_VOICE_POLL, VOICE_DELAY);
            }
        });
        stateMachine.whenEnter(State.gettingResult, new ContextHandler<Connection>() {
            @Override
            public void call(Connection source) throws Exception {
                BufferedLogger.instance.debug(TAG, "SM>>" + State.gettingResult.toString());
                // Removing the queued tick stops periodic streaming. One last sendAudio flushes
                // what has been stored so far, and release then keeps any half-written packet as
                // pendingAudio and clears sendBuffer so that sendStop builds the stop packet.
                handler.removeMessages(MSG_VOICE_POLL);
                source.sendAudio();
                source.release();
                try {
                    // If the stop packet cannot be written in one go, MSG_STOP_POLL keeps retrying
                    // it. Result polling starts 200 ms later either way.
                    if (!source.sendStop())
                        handler.sendEmptyMessageDelayed(MSG_STOP_POLL, START_POLL_DELAY);
                    handler.sendEmptyMessageDelayed(MSG_RESULT_POLL, START_POLL_DELAY);
                } catch (Exception e) {
                    // sendStop throws when the socket write fails, which ends the session through
                    // the result-failure edge.
                    source.trigger(Event.getResultFailed);
                }
            }
        });
        stateMachine.whenEnter(State.stopped, new ContextHandler<Connection>() {
            @Override
            public void call(Connection source) throws Exception {
                BufferedLogger.instance.debug(TAG, "SM>>" + State.stopped.toString());
                // From here on, late handler messages and external events are ignored.
                stopping = true;
                // Three outcomes are reported: an error with its DNS address and port flag,
                // neither an error nor a result as a generic Network error, or the result with
                // both URLs.
                if (source.getError() != null) {
                    BufferedLogger.instance.errorWithThrowable(TAG, "error:" + source.getError(), source.getError().cause);
                    HashMap<String, Object> map = ByteUtils.singletonMap(source.getError(), "error");
                    map.put("dns", source.getDnsAddress());
                    // For OnlineCH the flag is the constructor's useExtraPort. For other server
                    // types it is true when the port differs from the address table's port for the
                    // non-OnlineCH case.
                    boolean use_backup_port = callback.getAudioSource().getServerType() == Language.OnlineCH ? useExtraPort : port != ServerAddresses.getPort(callback.getAudioSource().getServerType() == Language.OnlineCH);
                    map.put("port", use_backup_port);
                    // The last event picks the Arbitrator event: DNS and connect failures each
                    // have their own, and start, send and result failures share the "other" event.
                    if (source.getLastEvent().equals(Event.dnsFailed))
                        Arbitrator.instance.onEvent(Arbitrator.ExternalEvent.exOnlinePrivError_dns, map);
                    else if (source.getLastEvent().equals(Event.connectFailed))
                        Arbitrator.instance.onEvent(Arbitrator.ExternalEvent.exOnlinePrivError_conn, map);
                    else
                        Arbitrator.instance.onEvent(Arbitrator.ExternalEvent.exOnlinePrivError_other, map);
                } else if (source.getResultCode() == null) {
                    BufferedLogger.instance.error(TAG, "nor error neither result");
                    Arbitrator.instance.onEvent(Arbitrator.ExternalEvent.exOnlinePrivError_other, ByteUtils.singletonMap(new EvalException(EvalException.ErrorType.Network, ERR_GENERIC, new RuntimeException("unknown")), "error"));
                } else {
                    BufferedLogger.instance.info(TAG, "result:" + source.getResultCode());
                    HashMap<String, Object> map = ByteUtils.singletonMap(source.getResultCode(), "result");
                    map.put("url", source.getUrl());
                    map.put("online_result_url", source.getOnlineResultUrl());
                    map.put("dns", source.getDnsAddress());
                    boolean use_backup_port = callback.getAudioSource().getServerType() == Language.OnlineCH ? useExtraPort : port != ServerAddresses.getPort(callback.getAudioSource().getServerType() == Language.OnlineCH);
                    map.put("port", use_backup_port);
                    Arbitrator.instance.onEvent(Arbitrator.ExternalEvent.exOnlinePrivResult, map);
                }
            }
        });

        // Starting with the Connection as context enters dnsing and runs its entry handler on the
        // calling thread.
        stateMachine.start(connection);
    }

    @Override
    public void onStart() {
        stopping = true;
        connection.close();
    }

    @Override
    public void onEvent(ExternalEvent type, HashMap<String, Object> params) {
        // Once stopped, the event is ignored. With extraEnabled an exCancel carrying a Network
        // error is also sent to Arbitrator.
        if (stopping) {
            BufferedLogger.instance.info(TAG, "ignore evternal event:" + type);
            if (extraEnabled) {
                EvalException error = new EvalException(EvalException.ErrorType.Network, ERR_GENERIC, new RuntimeException("connect timeout " + connectRetries * CONNECT_RETRY_DELAY));
                Arbitrator.instance.onEvent(Arbitrator.ExternalEvent.exCancel, ByteUtils.singletonMap(error, "error"));
            }
            return;
        }
        BufferedLogger.instance.info(TAG, "to handle evternal event:" + type);
        if (ExternalEvent.eGetResult.equals(type)) {
            // The flag is set before triggering. If the trigger does not move the state, the next
            // streaming tick still sees the flag and fires getResult.
            connection.setResultReady(true);
            connection.safeTrigger(Event.getResult);
        } else {
            BufferedLogger.instance.warn(TAG, "unhandled event:" + type);
        }
    }

    public enum State implements StateEnum {
        dnsing, connecting, starting, sendingVoice, gettingResult, stopped
    }

    public enum Event implements EventEnum {
        dnsFailed, dnsOK, connectFailed, connectOK, startOK, startFailed, sendVoiceFailed, getResult, gotResult, getResultFailed
    }

    public enum ExternalEvent {
        eGetResult
    }

    /**
     * The state machine's context: it carries the socket, send and read buffers, timeouts, error
     * and result between entry handlers and message polls.
     */
    static class Connection extends StatefulContext {
        static final String RESULT_CODE_KEY = "AsyncResult_Code";
        /**
         * Hosts matching this pattern are put into the address map at once, with no resolver
         * thread.
         */
        static Pattern IP_PATTERN = Pattern.compile("([0-9.]+){4}");
        /**
         * Written by the resolver thread and read by the handler thread; only the first entry is
         * ever used.
         */
        final ConcurrentHashMap<String, InetSocketAddress> addresses;
        EvalException error;
        SocketChannel channel;
        /**
         * Holds one outgoing request packet of at most 1200 bytes; ready is true when no packet is
         * still partly written.
         */
        ByteBuffer sendBuffer = ByteBuffer.allocate(1200);
        ByteBuffer pendingAudio = null;
        ByteBuffer readBuffer = null;
        /**
         * The fixed 8-byte response header is read into this buffer, which keeps its position
         * across polls until the whole header has arrived.
         */
        ByteBuffer headerBuffer = ByteBuffer.wrap(new byte[8]);
        /**
         * Index of the next stored audio packet to send; it only moves forward.
         */
        int sentCount;
        boolean ready = true;
        /**
         * Start response timeout in ms, at least 1000 and raised for longer reference texts.
         */
        int startTimeout = 1000;
        int voiceTimeout;
        private boolean resultReady;
        private String resultCode;
        private String url;
        private String onlineResultUrl;
        private int timeoutBase = 0;
        private boolean longFormat = false;

        Connection(final String host, final int port) {
            super("cOnlinePriv");
            addresses = new ConcurrentHashMap<String, InetSocketAddress>(1);
            if (IP_PATTERN.matcher(host).matches()) {
                addresses.put(host, new InetSocketAddress(host, port));
            } else {
                // Resolution runs on its own thread because building an InetSocketAddress from a
                // hostname does a blocking lookup. An unresolved address has a null getAddress,
                // which getDnsAddress catches, so the DNS poll keeps waiting until it times out.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            addresses.put(host, new InetSocketAddress(host, port));
                        } catch (Exception e) {
                            BufferedLogger.instance.errorWithThrowable(TAG, "resolve dns", e);
                        }
                    }
                }).start();

            }
        }

        /**
         * Makes one write only; the buffer's position keeps the progress, so a later call with the
         * same buffer writes the rest. Returns true once the buffer is drained.
         */
        public static boolean writeFully(ByteChannel byteChannel, ByteBuffer src) throws IOException {
            int wrote = byteChannel.write(src);
            if (wrote > 0)
                BufferedLogger.instance.info(TAG, "wrote " + wrote + " bytes to network as required " + src.limit());
            return src.limit() == src.position();
        }

        public void setResultReady(boolean resultReady) {
            this.resultReady = resultReady;
        }

        /**
         * Returns the textual IP of the first entry, or null when the map is empty or the address
         * is unresolved.
         */
        String getDnsAddress() {
            String address = null;
            try {
                Collection<InetSocketAddress> values = addresses.values();
                if (values.size() > 0) {
                    for (InetSocketAddress addr : values) {
                        address = addr.getAddress().getHostAddress();
                        break;
                    }
                }
            } catch (Exception e) {
            }
            return address;
        }

        public void setLongFormat(boolean longFormat) {
            this.longFormat = longFormat;
        }

        public EvalException getError() {
            return error;
        }

        public void setError(EvalException error) {
            this.error = error;
        }

        String getResultCode() {
            return resultCode;
        }

        void setResultCode(String resultCode) {
            this.resultCode = resultCode;
        }

        public String getOnlineResultUrl() {
            return onlineResultUrl;
        }

        public void setOnlineResultUrl(String onlineResultUrl) {
            this.onlineResultUrl = onlineResultUrl;
        }

        public int getTimeoutBase() {
            return timeoutBase;
        }

        public void setTimeoutBase(int timeoutBase) {
            this.timeoutBase = timeoutBase;
        }

        public String getUrl() {
            return url;
        }

        void setUrl(String url) {
            this.url = url;
        }

        /**
         * A packet that was only partly written (ready false) is kept as pendingAudio. Clearing
         * ready and sendBuffer makes sendStop write that remainder and then build the stop packet,
         * instead of returning early.
         */
        void release() {
            pendingAudio = ready ? null : sendBuffer;
            ready = false;
            sendBuffer = null;
        }

        /**
         * Opens a non-blocking channel, so connect normally returns before the handshake ends; any
         * exception becomes a Network error.
         */
        EvalException connect() {
            try {
                channel = SocketChannel.open();
                channel.configureBlocking(false);
                // only the first known address is used
                for (final SocketAddress addr : addresses.values()) {
                    channel.connect(addr);
                    break;
                }
            } catch (Exception e) {
                return new EvalException(EvalException.ErrorType.Network, ERR_GENERIC, e);
            }
            return null;
        }

        /**
         * Reads incrementally across polls and returns null both while data is incomplete and when
         * it is done; the caller tells the two apart by response.parsed. The body buffer is sized
         * from the header's expected length, and both buffers are reset after a full response so
         * the next one starts clean.
         */
        EvalException readStartResponse(ResponsePacket response) {
            try {
                if (!readFully(channel, headerBuffer)) {
                    return null;
                }
                response.parseHeader(headerBuffer.array());
                if (readBuffer == null) {
                    readBuffer = ByteBuffer.wrap(new byte[response.expectedLength]);
                }
                if (!readFully(channel, readBuffer)) {
                    return null;
                }
                response.parseBody(readBuffer.array());
                ((Buffer) headerBuffer).clear();
                readBuffer = null;
            } catch (Exception e) {
                return new EvalException(EvalException.ErrorType.Network, ERR_START_TIMEOUT, e);
            }
            return null;
        }

        /**
         * Reads in the same incremental way as the start response, but reports failures with
         * ERR_STOP_TIMEOUT.
         */
        EvalException readStopResponse(ResponsePacket response) {
            try {
                if (!readFully(channel, headerBuffer)) {
                    return null;
                }
                response.parseHeader(headerBuffer.array());
                if (readBuffer == null) {
                    readBuffer = ByteBuffer.wrap(new byte[response.expectedLength]);
                }
                if (!readFully(channel, readBuffer)) {
                    return null;
                }
                response.parseBody(readBuffer.array());
            } catch (Exception e) {
                return new EvalException(EvalException.ErrorType.Network, ERR_STOP_TIMEOUT, e);
            }
            return null;
        }

        /**
         * A partly written packet is finished first. Then, while each write completes and stored
         * packets remain, frames are packed into one request packet while each is strictly smaller
         * than the room left. For example, with 400-byte frames the room goes 1182, 782, 382, so
         * two frames fit in a packet.
         */
        EvalException sendAudio() {
            try {
                if (!ready) ready = writeFully(channel, sendBuffer);
                while (ready && sentCount < AudioStore.instance.opusStore.getPacketCount()) {
                    // room left for audio frames in one packet
                    int left = 1182;
                    ((Buffer) sendBuffer).clear();
                    RequestPacket.putHeader(sendBuffer);
                    while (sentCount < AudioStore.instance.opusStore.getPacketCount()) {
                        byte[] bytes = AudioStore.instance.opusStore.getPacket(sentCount, AudioStore.StoreType.onlinePriv);
                        if (left > bytes.length) {
                            sendBuffer.put(bytes);
                            left -= bytes.length;
                            ++sentCount;
                        } else break;
                    }
                    RequestPacket.putFooter(sendBuffer);
                    RequestPacket.putHeaderLength(sendBuffer);
                    ((Buffer) sendBuffer).flip();
                    ready = writeFully(channel, sendBuffer);
                }
            } catch (Exception e) {
                return new EvalException(EvalException.ErrorType.Network, ERR_SEND, e);
            }
            return null;
        }

        /**
         * Builds and writes the start packet in a single non-blocking write; a short write counts
         * as an error. The auth item is added only after the items are logged, so it never appears
         * in the log. Timeouts come from the text length: a 25-character text gives 3 × 500 = 1500
         * ms for start and 3 × 1000 = 3000 ms for the stop response.
         */
        EvalException sendStartRequest(String userId, String deviceId, String appId, String requestId, String auth, String text, String type, String host, int port) {
            RequestPacket packet;
            Set<PacketItem> items = new HashSet<PacketItem>(10);
            items.add(new PacketItem(2, "opus"));
            items.add(new PacketItem(19, userId));
            items.add(new PacketItem(18, deviceId));
            // When there is no app id, the device id is sent in its place.
            if (appId != null) {
                items.add(new PacketItem(12, appId));
            } else {
                items.add(new PacketItem(12, deviceId));
            }
            items.add(new PacketItem(29, "1"));
            items.add(new PacketItem(24, text));
            items.add(new PacketItem(25, type));
            items.add(new PacketItem(28, requestId));
            items.add(new PacketItem(-38, host + ":" + String.valueOf(port)));

            for (PacketItem packetItem : items) {
                BufferedLogger.instance.info(TAG, String.format("%x:%s", packetItem.type, packetItem.value));
            }
            items.add(new PacketItem(13, auth));
            try {
                packet = new RequestPacket(1, items);
                byte[] bytes = packet.encode();
                int wrote = channel.write(ByteBuffer.wrap(bytes));
                if (wrote != bytes.length)
                    return new EvalException(EvalException.ErrorType.Network, ERR_START_WRITE, new RuntimeException("short write for start:" + wrote));
            } catch (Exception e) {
                return new EvalException(EvalException.ErrorType.Network, ERR_START_WRITE, e);
            }
            int startTimeoutIter = (text.length() + 9) / 10 * 500;
            if (startTimeoutIter > startTimeout) {
                startTimeout = startTimeoutIter;
            }
            if (timeoutBase != 0) {
                voiceTimeout = timeoutBase;
            } else {
                voiceTimeout = (text.length() + 9) / 10 * 1000;
            }
            return null;
        }

        /**
         * Returns true at once when nothing is pending. Otherwise it writes the pending audio
         * first, then the stop packet, built once with type 224 in long format or 16 otherwise and
         * kept in sendBuffer so retries reuse it. Write failures are rethrown as SpeechException
         * with ERR_STOP_WRITE.
         */
        boolean sendStop() throws SpeechException {
            if (ready) return true;
            try {
                if (pendingAudio != null) {
                    if (!writeFully(channel, pendingAudio)) return false;
                    pendingAudio = null;
                }
                if (sendBuffer == null)
                    sendBuffer = ByteBuffer.wrap(new RequestPacket(longFormat ? 224 : 16, new HashSet<PacketItem>()).encode());
                int written = channel.write(sendBuffer);
                if (written != sendBuffer.limit()) {
                    BufferedLogger.instance.warn(TAG, "short wrote for stop:" + written);
                    ready = false;
                } else ready = true;
            } catch (Exception e) {
                throw new SpeechException(new EvalException(EvalException.ErrorType.Network, ERR_STOP_WRITE, e));
            }
            return ready;
        }

        /**
         * Makes one read into the buffer and returns true only when the buffer is full, so callers
         * poll again later.
         */
        public boolean readFully(ByteChannel byteChannel, ByteBuffer dst) throws IOException {
            int read = byteChannel.read(dst);
            if (read > 0)
                BufferedLogger.instance.info(TAG, "read " + read + " bytes from network");
            return dst.limit() == dst.position();
        }

        /**
         * Closing errors are ignored and the field is cleared, so calling this again does nothing.
         */
        public void close() {
            SocketChannel channel;
            channel = this.channel;
            if (channel != null) {
                try {
                    channel.close();
                } catch (Exception ignored) {
                }
                this.channel = null;
            }
        }

        boolean finishConnect() throws IOException {
            return channel.finishConnect();
        }

        public boolean isResultReady() {
            return resultReady;
        }

        public boolean isLongFormat() {
            return longFormat;
        }

        /**
         * A strict comparison: elapsed time equal to the timeout still counts as within the limit.
         */
        boolean isStartTimedOut(int elapsed) {
            return elapsed > startTimeout;
        }

        boolean isStopTimedOut(int elapsed) {
            return elapsed > voiceTimeout;
        }
    }
}
