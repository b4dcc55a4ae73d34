package lorsano.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.arbitrator.Arbitrator;
import app.asr.callback.HandlerCallback;
import app.asr.callback.ServiceHost;
import app.asr.worker.NamedHandlerThread;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine LorsaNoFactory.createEngine makes: it starts an Arbitrator session at once and hosts
 * the handler threads of the session's parts.
 */
public class LorsaNoEngineImpl implements ServiceHost {

	/** User specified server for the private protocol, set by LorsaNoFactory.setServer. */
	static String serverHost;
	static int serverPort;

	private final Context context;
	private final LorsaNoFactory.EvalConfig config;
	private final AudioRecorder recorder;
	private final List<HandlerThread> threads = new ArrayList<>();
	private Handler handler;
	private boolean newlyCreated;

	LorsaNoEngineImpl(Context context, LorsaNoFactory.EvalConfig config, AudioRecorder recorder) {
		this.context = context;
		this.config = config;
		this.recorder = recorder;
		new Arbitrator(this);
	}

	@Override
	public synchronized Handler createHandler(String name, final HandlerCallback callback) {
		HandlerThread thread = new NamedHandlerThread(name);
		threads.add(thread);
		Handler h = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				callback.handleMessage(msg);
			}
		};
		if (handler == null) handler = h;
		return h;
	}

	@Override
	public String getName() {
		return "LorsaNoEngine " + LorsaNoFactory.VERSION;
	}

	@Override
	public void setNewlyCreated(boolean newlyCreated) {
		this.newlyCreated = newlyCreated;
	}

	@Override
	public void stop() {
		if (Arbitrator.instance != null)
			Arbitrator.instance.onEvent(Arbitrator.ExternalEvent.exStop, null);
	}

	@Override
	public String getServerUrl() {
		return serverHost;
	}

	/** Base url for log upload; none is configured, which turns log handling off. */
	@Override
	public String getMode() {
		return null;
	}

	@Override
	public AudioRecorder getResultType() {
		return recorder;
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public LorsaNoFactory.EvalConfig getAudioSource() {
		return config;
	}

	@Override
	public String getSessionId() {
		return config.getSessionId();
	}

	@Override
	public String getUserId() {
		return config.getUserId();
	}

	/** Session over: the handler threads stop after what they have queued. */
	@Override
	public synchronized void onStart() {
		for (HandlerThread thread : threads)
			thread.quitSafely();
	}

	@Override
	public synchronized void release() {
		threads.clear();
	}

	/** Port of the user specified server, 0 when none is set. */
	@Override
	public int getState() {
		return serverPort;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}
}
