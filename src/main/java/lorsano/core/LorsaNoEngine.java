package lorsano.core;

/**
 * 口语评测引擎: one evaluation session, made and started by LorsaNoFactory.createEngine.
 */
public interface LorsaNoEngine {

	String getName();

	void setNewlyCreated(boolean newlyCreated);

	/** Ends the recording; the result or error then arrives through the AudioRecorder. */
	void stop();

	/** 离线引擎错误码 */
	enum ErrorCode {
		NOERROR(0), UNKNOWN(-1), TIMEOUT(-2), WRONG_MODEL(-3), CANNT_WRITE_DIR(-4);

		private final int code;

		ErrorCode(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	/** 录音结束原因 */
	enum StopReason {
		UserAction, InputStreamEnd, NoVoice, VoiceEnd
	}

	/** 评测回调 */
	interface AudioRecorder {

		void onRecordStart(LorsaNoEngine engine, int audioSessionId);

		/** Recorded audio, MP3 when the config enables it, else 16 kHz PCM. */
		void onAudioData(LorsaNoEngine engine, byte[] data, int offset, int length);

		void onOpusData(LorsaNoEngine engine, byte[] data, int offset, int length);

		void onVolume(LorsaNoEngine engine, int volume);

		void onRecordStop();

		void onOnlineResultUrl(LorsaNoEngine engine, String url);

		void onResult(LorsaNoEngine engine, String result, boolean offline, String url, StopReason reason);

		void onError(LorsaNoEngine engine, EvalException error, ErrorCode offlineError);

		void onCancel();
	}
}
