/*
 * Prepares the native offline scoring model, copies the VAD model file, and builds or reuses one
 * speech-evaluation engine. prepareModel reads a version number and a part count from assets. If a
 * matching marker file exists it reuses the earlier extraction; otherwise it rebuilds the
 * directory from the joined asset parts, then initialises oralEdu, and modelPath records the
 * directory used. EvalConfig collects the per-session settings that createEngine hands to
 * LorsaNoEngineImpl, and its getServiceType turns a short service name plus a score coefficient
 * into a parameter string. createEngine caches the engine in a static field and hands back that
 * same object while VoiceSource.current is set.
 */
package lorsano.core;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import lorsano.core.LorsaNoEngine.ErrorCode;
import app.arbitrator.VoiceSource;
import app.asr.util.Language;
import cn.yunzhisheng.oralEdu;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 口语评测引擎工厂
 * <p>负责准备离线模型、复制VAD模型，并创建口语评测引擎实例。
 */
public class LorsaNoFactory {

	public static final String LOG_FILE = "log.dat";
	public static final String LOG_TEMP_FILE = "log_temp.dat";

	public static final String VERSION = "3.6.54";

	static final String TAG = "LorsaNoSDKFactory";
	
	/**
	 * Set by prepareModel to the directory it initialises from, just before oralEdu.init runs, so
	 * it holds that path even when init returns an error.
	 */
	public static String modelPath;

	/** SDK数据目录，VAD模型存放于此 */
	public static final String SDK_DIR = Environment.getExternalStorageDirectory() + "/yunzhisheng/";

	public static final String VAD_FILE = SDK_DIR + "vadnn.dat";

	/**
	 * Removes a file or a whole directory tree depth-first, because a directory can only be
	 * deleted once it is empty. listFiles returns null for a plain file or a missing path, so
	 * those fall straight through to the final delete. Failed deletes are not reported.
	 */
	private static void deleteRecursive(File fileOrDirectory) {
		File[] files = fileOrDirectory.listFiles();
		if(files != null)
			for (File child : files)
				if (child.isDirectory())
					deleteRecursive(child);
				else
					child.delete();

		fileOrDirectory.delete();
	}
	
	/**
	 * 开发者可以指定一个地址用来存放评测的模型，开发者需要保证应用对这个地址有读写权限。<br />
	 * 如果相应的模型存在，且模型版本和SDK内置的版本相同，那么SDK不会解压zip，而是直接加载模型。
	 * 如果相应的模型不存在，或者模型版本和SDK内置的版本不同，则SDK会自动解压模型文件到此目录。<br/>
	 * <b>注意这个函数可能会很慢，请开发者注意开启和释放SDK的时机。</b>
	 * 
	 * @param path 将要写入模型文件的全路径，如果为null或空，SDK会把模型写入到应用的外部文件目录（getExternalFilesDir）中。
	 * @return 错误码
	 */
	public static ErrorCode prepareModel(Context ctx, String path) {
		
		// Failures are turned into an ErrorCode: the inner catches return specific codes, and this
		// outer catch maps anything else, such as a failed marker creation, to UNKNOWN.
		try {
		
			// 如果是null或空字符串，则放到应用的外部文件目录
			if (TextUtils.isEmpty(path)) {
	
				path = ctx.getExternalFilesDir(null).getAbsolutePath();
			}
	
			File dir = new File(path);
	
			DataInputStream dis = null;
			int version = 0;
			int parts = 0;
			try {
				
				// The asset holds two big-endian ints: the model version, then how many asset
				// parts make up model.zip.
				dis = new DataInputStream(ctx.getAssets().open("usc/version"));
				version = dis.readInt();
				parts = dis.readInt();
				
				dis.close();
	
			} catch (IOException e) {
	
				Log.e(TAG, "file not found", e);
				try {
					dis.close();
				} catch (Exception e1) {
				}
				return ErrorCode.WRONG_MODEL;
			} 
	
			// The marker file is named after the version, so version 7 gives <path>/ver7. If it
			// exists, the earlier extraction is reused and only oralEdu.init runs.
			File version_file = new File(path + "/ver" + version);
			if (version_file.exists()) {
				
				modelPath = path;
				
				ErrorCode ec = oralEdu.toErrorCode(oralEdu.init(path, (short) 0));
				
				return ec;
			}
			
			// Anything already in the directory, including files the app put there, is wiped
			// before the new model is written.
			deleteRecursive(dir);
			dir.mkdirs();
			
			// The zip is rebuilt by appending assets usc/m0 up to usc/m(parts-1) in order; with
			// parts = 3 that is m0, m1, m2. The 10 KB buffer is reused for the extraction below.
			File model_file = new File(dir, "model.zip");
			byte[] buff = new byte[10240];
	
			FileOutputStream fos = null;
			try {
	
				fos = new FileOutputStream(model_file);
			} catch (FileNotFoundException e) {
	
				Log.e(TAG, "creating model.zip", e);
				return ErrorCode.CANNT_WRITE_DIR;
			}
	
			try {
				
				for(int i=0;i<parts;i++) {
					
					InputStream is = ctx.getAssets().open("usc/m" + i);
					int len = 0;
					while ((len = is.read(buff)) != -1) {
		
						try {
		
							fos.write(buff, 0, len);
						} catch (IOException e) {
		
							Log.e(TAG, "writing model.zip", e);
		
							return ErrorCode.CANNT_WRITE_DIR;
						}
					}
	
					is.close();
				}
				
			} catch (IOException e) {
	
				Log.e(TAG, "reading assets", e);
				return ErrorCode.WRONG_MODEL;
			} finally {
	
				try {
	
					fos.close();
				} catch (Exception e1) {
	
				}
			}
	
			// Each entry is written under dir using its stored name. Directory entries only create
			// folders, and file entries are copied with the shared buffer.
			ZipFile zf = null;
			try {
	
				zf = new ZipFile(model_file);
	
				Enumeration<? extends ZipEntry> entries = zf.entries();
				
				while (entries.hasMoreElements()) {
	
					ZipEntry entry = entries.nextElement();
	
					File file = new File(dir, entry.getName());
					if (entry.isDirectory()) {
	
						if (!file.exists())
							file.mkdirs();
	
					} else {
	
						InputStream is = zf.getInputStream(entry);
						FileOutputStream outputStream = new FileOutputStream(file);
						int len = 0;
						while ((len = is.read(buff)) != -1) {
							outputStream.write(buff, 0, len);
						}
	
						is.close();
						outputStream.close();
					}
	
				}
	
			} catch (ZipException e) {
	
				// ZipException is a subclass of IOException and must be caught first. A corrupt
				// archive reports WRONG_MODEL, while other I/O problems during extraction report
				// CANNT_WRITE_DIR.
				Log.e(TAG, "extract model", e);
				return ErrorCode.WRONG_MODEL;
			} catch (IOException e) {
	
				Log.e(TAG, "extract model", e);
				return ErrorCode.CANNT_WRITE_DIR;
			} finally {
	
				try {
	
					zf.close();
				} catch (Exception e2) {
	
				}
			}
	
			// The marker is created only after the extraction loop finished without an exception,
			// so an interrupted run leaves no marker and the next call rebuilds from scratch.
			version_file = new File(path + "/ver" + version);
			version_file.createNewFile(); 
			
			modelPath = path;
			
			// The native result code is mapped through oralEdu.toErrorCode, the same as on the
			// fast path above.
			return oralEdu.toErrorCode(oralEdu.init(path, (short) 0));
			
		} catch (Exception e) {
			
			Log.e(TAG, "preparing offline sdk", e);
			return ErrorCode.UNKNOWN;
		}
	}
	
	/**
	 * Frees the native model loaded by prepareModel; the context argument is not used.
	 */
	public static void release(Context ctx) {
		
		oralEdu.release();
	}

	/**
	 * Host and port go into static fields on LorsaNoEngineImpl rather than into any EvalConfig, so
	 * they apply to that class as a whole.
	 */
	public static void setServer(String host, int port) {
		
		try {
			
			LorsaNoEngineImpl.serverHost = host;
			LorsaNoEngineImpl.serverPort = port;
		} catch (Exception e) {
			
		}
	}

	/**
	 * Last engine built by createEngine, kept so later calls can return it.
	 */
	private static LorsaNoEngine instance;
	
	/**
	 * Settings holder passed to createEngine. Most setters store their value as given; only
	 * setWaitTime and setSensitivity clamp.
	 */
	public static class EvalConfig {
		
		private String appKey;
		
		private String serverUrl;
		private String appId;
		private String serviceType;
		
		private int sampleRate;
		private InputStream audioStream;
		private int vadTimeout;
		private String refText;
		
		private String sessionId;
		private int waitTime;
		
		private float sensitivity;
		
		private boolean vadEnabled;
		private boolean saveAudio;
		private boolean autoStop;
		
		private String userId;
		private Language serverType;
		
		private float scoreCoefficient;
		
		private boolean lowLatency;
		private boolean retryOnFail;
		private boolean offline;
		
		private int connectTimeout;
		private int readTimeout;
		
		private int priority;
		
		private boolean strictMode;
		
		private String secretKey;
		private int vadBeforeMs;
		private boolean mp3Enabled;
		private boolean volumeEnabled;
		
		// read by the engine; no caller sets them, so they keep their defaults
		private boolean httpOnly;
		private boolean onlineOnly;
		private boolean extraEnabled;
		private String deviceId;
		private String domain;
		private String proxy;
		private float vadStartParam;
		private float vadEndParam;
		
		public void setSecretKey(String secretKey) {
			this.secretKey = secretKey;
		}
		
		/** Longest wait for voice to start; VadTimeout is the silence that ends it. */
		public void setVadBeforeMs(int vadBeforeMs) {
			this.vadBeforeMs = vadBeforeMs;
		}
		
		/** The recorder callback gets MP3 instead of PCM. */
		public void setMp3Enabled(boolean mp3Enabled) {
			this.mp3Enabled = mp3Enabled;
		}
		
		public void setVolumeEnabled(boolean volumeEnabled) {
			this.volumeEnabled = volumeEnabled;
		}
		
		public String getSecretKey() {
			return secretKey;
		}
		
		public int getVadBeforeMs() {
			return vadBeforeMs;
		}
		
		public boolean isMp3Enabled() {
			return mp3Enabled;
		}
		
		public boolean isVolumeEnabled() {
			return volumeEnabled;
		}
		
		public boolean isHttpOnly() {
			return httpOnly;
		}
		
		public boolean isOnlineOnly() {
			return onlineOnly;
		}
		
		public boolean isExtraEnabled() {
			return extraEnabled;
		}
		
		public String getDeviceId() {
			return deviceId;
		}
		
		public String getDomain() {
			return domain;
		}
		
		public String getProxy() {
			return proxy;
		}
		
		public float getVadStartParam() {
			return vadStartParam;
		}
		
		public float getVadEndParam() {
			return vadEndParam;
		}
		
		public void setStrictMode(boolean strictMode) {
			this.strictMode = strictMode;
		}
		
		public void setAutoStop(boolean autoStop) {
			this.autoStop = autoStop;
		}
		
		public void setAudioStream(InputStream audioStream) {
			this.audioStream = audioStream;
		}

		public void setSampleRate(int sampleRate) {
			this.sampleRate = sampleRate;
		}

		public void setLowLatency(boolean lowLatency) {
			this.lowLatency = lowLatency;
		}
		
		public void setVadTimeout(int vadTimeout) {
			this.vadTimeout = vadTimeout;
		}

		public void setRefText(String referenceText) {
			this.refText = referenceText;
		}
		
		/**
		 * Negative waits are stored as 0, so -500 becomes 0.
		 */
		public void setWaitTime(int waitTime) {
			this.waitTime = waitTime >= 0 ? waitTime : 0;
		}
		
		/**
		 * Clamped to the range 0 to 1: 1.5 is stored as 1 and -0.2 as 0.
		 */
		public void setSensitivity(float sensitivity) {
			
			sensitivity = (sensitivity < 0) ? 0 : sensitivity;
			sensitivity = (sensitivity > 1) ? 1 : sensitivity;
			
			this.sensitivity = sensitivity;
		}
		
		public void setVadEnabled(boolean vadEnabled) {
			this.vadEnabled = vadEnabled;
		}
		
		public void setServerUrl(String serverUrl) {
			this.serverUrl = serverUrl;
		}
		
		public void setServerType(Language serverType) {
			this.serverType = serverType;
		}
		
		public void setAppId(String appId) {
			this.appId = appId;
		}
		
		public void setSaveAudio(boolean saveAudio) {
			this.saveAudio = saveAudio;
		}
		
		public void setScoreCoefficient(float scoreCoefficient) {
			this.scoreCoefficient = scoreCoefficient;
		}
		
		public void setUserId(String userId) {
			this.userId = userId;
		}
		
		public void setServiceType(String serviceType) {
			this.serviceType = serviceType;
		}
		
		public void setPriority(int priority) {
			this.priority = priority;
		}
		
		public void setAppKey(String appKey) {
			this.appKey = appKey;
		}
		
		public void setReadTimeout(int readTimeout) {
			this.readTimeout = readTimeout;
		}
		
		public void setConnectTimeout(int connectTimeout) {
			this.connectTimeout = connectTimeout;
		}
		
		public void setOffline(boolean offline) {
			this.offline = offline;
		}
		
		public void setRetryOnFail(boolean retryOnFail) {
			this.retryOnFail = retryOnFail;
		}
		
		public String getSessionId() {
			
			return sessionId;
		}
		
		public InputStream getAudioStream() {
			return audioStream;
		}

		public int getSampleRate() {
			return sampleRate;
		}

		public int getVadTimeout() {
			return vadTimeout;
		}

		public String getRefText() {
			return refText;
		}

		public int getWaitTime() {
			return waitTime;
		}
		
		public float getSensitivity() {
			return sensitivity;
		}
		
		public String getServerUrl() {
			return serverUrl;
		}
		
		public Language getServerType() {
			return serverType;
		}
		
		public String getAppId() {
			return appId;
		}
		
		public float getScoreCoefficient() {
			return scoreCoefficient;
		}
		
		public String getUserId() {
			
			// Null and empty both come back as an empty string, so callers never receive null
			// here.
			return TextUtils.isEmpty(userId) ? "" : userId;
		}
		
		/**
		 * With a coefficient of exactly 1 the stored name is returned unchanged. Otherwise a null
		 * name becomes A and is written back to the field. Names longer than 30 characters are
		 * treated as a full parameter string and get the coefficient appended; shorter names are
		 * first expanded by buildOutputParams. Example: C with 0.8 gives the C,1 string ending in
		 * OUT_TOTAL_SCORE#OUT_SCORE_COEFFICIENT=0.8.
		 */
		public String getServiceType() {
			
			if(scoreCoefficient != 1) {
				
				if(serviceType == null)
					serviceType = "A";
				
				if(serviceType.length() > 30) {
					
					// An explicit OUT_SCORE_COEFFICIENT in the string wins, and the configured
					// coefficient is ignored apart from the warning.
					if(serviceType.contains("OUT_SCORE_COEFFICIENT")) {
						
						Log.w(TAG, "igonre scoreAdjuest, use OUT_SCORE_COEFFICIENT in serviceType");
						return serviceType;
					}

					return serviceType + "#OUT_SCORE_COEFFICIENT=" + String.valueOf(scoreCoefficient);

				}
				
				else {
					
					return buildOutputParams(serviceType) + "#OUT_SCORE_COEFFICIENT=" + String.valueOf(scoreCoefficient);
				}
			}
			
			return serviceType;
		}
		
		public int getPriority() {
			return priority;
		}
		
		public String getAppKey() {
			return appKey;
		}
		
		public int getReadTimeout() {
			return readTimeout;
		}
		
		public int getConnectTimeout() {
			return connectTimeout;
		}
		
		public boolean isRetryOnFail() {
			return retryOnFail;
		}
		
		public boolean isAutoStop() {
			return autoStop;
		}
		
		public boolean isLowLatency() {
			return lowLatency;
		}
		
		public boolean isVadEnabled() {
			return vadEnabled;
		}
		
		public boolean isSaveAudio() {
			return saveAudio;
		}
		
		public boolean isOffline() {
			return offline;
		}
		
		public boolean isStrictMode() {
			return strictMode;
		}
		
		/**
		 * 设置句子ID
		 */
		public void setSessionId(String sessionId) {
			
			this.sessionId = sessionId;
		}
		
		/**
		 * Expands a short service name into name, a digit, then a field list joined by #. Any name
		 * not matched below, including null, falls through to the A template, so an unknown name
		 * such as X comes back as A,0.
		 */
		private static String buildOutputParams(String serviceType) {
			
			if(serviceType == null)
				serviceType = "A";
			
			// Only the enstar list begins with IN_ACCENT and adds OUT_PHONE_ACCENT.
			if(serviceType.equals("enstar")) {
				
				String op = "enstar,1,IN_ACCENT#OUT_SENT_REF_TEXT#OUT_SENT_ASR_TEXT#OUT_SENT_TIMESTAMP#OUT_SENT_SCORE#"
						+ "OUT_WORD_TEXT#OUT_WORD_CLASS#OUT_WORD_TIMESTAMP#OUT_WORD_SCORE#OUT_WORD_VOLUME#"
						+ "OUT_PHONE_TEXT#OUT_PHONE_TIMESTAMP#OUT_PHONE_VOLUME#OUT_PHONE_ACCENT#OUT_SENT_FLUENCY#"
						+ "OUT_SENT_INTEGRITY#OUT_SENT_PRONUNCIATION#OUT_WORD_STRESS#OUT_SENT_SYNTACTICAL_TEXT#"
						+ "OUT_SENT_SYNTACTICAL_ALL#OUT_SENT_SYNTACTICAL_PRO#OUT_SENT_SYNTACTICAL_FLU#OUT_SENT_SYNTACTICAL_INT#"
						+ "OUT_SENT_KEYWORDS_TEXT#OUT_SENT_KEYWORDS_ALL#OUT_SENT_KEYWORDS_SCORE#OUT_SENT_KEYWORDS_INT#OUT_SENT_KEYWORDS_FLU";
				
				return op;
				
			} else if(serviceType.equals("B") || serviceType.equals("E")) {
				
				// B and E share one template and keep their own name as the prefix.
				String op = serviceType + ",1,OUT_SENT_REF_TEXT#OUT_SENT_ASR_TEXT#OUT_SENT_TIMESTAMP#OUT_SENT_SCORE#"
						+ "OUT_WORD_TEXT#OUT_WORD_CLASS#OUT_WORD_TIMESTAMP#OUT_WORD_SCORE#OUT_WORD_VOLUME#"
						+ "OUT_PHONE_TEXT#OUT_PHONE_TIMESTAMP#OUT_PHONE_VOLUME#OUT_SENT_FLUENCY#"
						+ "OUT_SENT_INTEGRITY#OUT_SENT_PRONUNCIATION#OUT_WORD_STRESS#OUT_SENT_SYNTACTICAL_TEXT#"
						+ "OUT_SENT_SYNTACTICAL_ALL#OUT_SENT_SYNTACTICAL_PRO#OUT_SENT_SYNTACTICAL_FLU#OUT_SENT_SYNTACTICAL_INT#"
						+ "OUT_SENT_KEYWORDS_TEXT#OUT_SENT_KEYWORDS_ALL#OUT_SENT_KEYWORDS_SCORE#OUT_SENT_KEYWORDS_INT#OUT_SENT_KEYWORDS_FLU";
				
				return op;
				
			} else if(serviceType.equals("C")) {
				
				// C drops the phone fields and ends with OUT_TOTAL_SCORE.
				String op = "C,1,OUT_SENT_REF_TEXT#OUT_SENT_ASR_TEXT#OUT_SENT_TIMESTAMP#OUT_SENT_SCORE#"
						+ "OUT_WORD_TEXT#OUT_WORD_CLASS#OUT_WORD_TIMESTAMP#OUT_WORD_SCORE#OUT_WORD_VOLUME#"
						+ "OUT_SENT_FLUENCY#"
						+ "OUT_SENT_INTEGRITY#OUT_SENT_PRONUNCIATION#OUT_WORD_STRESS#OUT_SENT_SYNTACTICAL_TEXT#"
						+ "OUT_SENT_SYNTACTICAL_ALL#OUT_SENT_SYNTACTICAL_PRO#OUT_SENT_SYNTACTICAL_FLU#OUT_SENT_SYNTACTICAL_INT#"
						+ "OUT_SENT_KEYWORDS_TEXT#OUT_SENT_KEYWORDS_ALL#OUT_SENT_KEYWORDS_SCORE#OUT_SENT_KEYWORDS_INT#OUT_SENT_KEYWORDS_FLU#"
						+ "OUT_TOTAL_SCORE";
						
				return op;
				
			} else if(serviceType.equals("D")) {
				
				// D uses 0 as the second value and ends with OUT_PHONE_SCORE.
				String op = "D,0,OUT_SENT_REF_TEXT#OUT_SENT_ASR_TEXT#OUT_SENT_TIMESTAMP#OUT_SENT_SCORE#"
						+ "OUT_WORD_TEXT#OUT_WORD_CLASS#OUT_WORD_TIMESTAMP#OUT_WORD_SCORE#OUT_WORD_VOLUME#"
						+ "OUT_PHONE_TEXT#OUT_PHONE_TIMESTAMP#OUT_PHONE_VOLUME#OUT_SENT_FLUENCY#"
						+ "OUT_SENT_INTEGRITY#OUT_SENT_PRONUNCIATION#OUT_WORD_STRESS#OUT_SENT_SYNTACTICAL_TEXT#"
						+ "OUT_SENT_SYNTACTICAL_ALL#OUT_SENT_SYNTACTICAL_PRO#OUT_SENT_SYNTACTICAL_FLU#OUT_SENT_SYNTACTICAL_INT#"
						+ "OUT_SENT_KEYWORDS_TEXT#OUT_SENT_KEYWORDS_ALL#OUT_SENT_KEYWORDS_SCORE#OUT_SENT_KEYWORDS_INT#OUT_SENT_KEYWORDS_FLU#"
						+ "OUT_PHONE_SCORE";
						
				return op;
				
			} else if(serviceType.equals("gzedunet") || serviceType.equals("G")) {
				
				// G and gzedunet keep their own name as the prefix and also include
				// OUT_PHONE_SCORE.
				String op = serviceType + ",1,OUT_SENT_REF_TEXT#OUT_SENT_ASR_TEXT#OUT_SENT_TIMESTAMP#OUT_SENT_SCORE#OUT_WORD_TEXT#"
						
						+ "OUT_WORD_CLASS#OUT_WORD_TIMESTAMP#OUT_WORD_SCORE#OUT_WORD_VOLUME#OUT_PHONE_TEXT#"
				
						+ "OUT_PHONE_TIMESTAMP#OUT_PHONE_SCORE#OUT_PHONE_VOLUME#OUT_SENT_FLUENCY#OUT_SENT_INTEGRITY#"
						
						+ "OUT_SENT_PRONUNCIATION#OUT_WORD_STRESS#OUT_SENT_SYNTACTICAL_TEXT#"
						
						+ "OUT_SENT_SYNTACTICAL_ALL#OUT_SENT_SYNTACTICAL_PRO#OUT_SENT_SYNTACTICAL_FLU#OUT_SENT_SYNTACTICAL_INT#"
						
						+ "OUT_SENT_KEYWORDS_TEXT#OUT_SENT_KEYWORDS_ALL#OUT_SENT_KEYWORDS_SCORE#OUT_SENT_KEYWORDS_INT#OUT_SENT_KEYWORDS_FLU";
				
				return op;
				
			} else if(serviceType.equals("gzedunet_answer") || serviceType.equals("H")) {

				// H and gzedunet_answer use 2 as the second value and stop after OUT_WORD_STRESS,
				// with no syntactical or keyword fields.
				String op = serviceType + ",2,OUT_SENT_REF_TEXT#OUT_SENT_ASR_TEXT#OUT_SENT_TIMESTAMP#OUT_SENT_SCORE#OUT_WORD_TEXT#"
						
						+ "OUT_WORD_CLASS#OUT_WORD_TIMESTAMP#OUT_WORD_SCORE#OUT_WORD_VOLUME#OUT_PHONE_TEXT#"
				
						+ "OUT_PHONE_TIMESTAMP#OUT_PHONE_SCORE#OUT_PHONE_VOLUME#OUT_SENT_FLUENCY#OUT_SENT_INTEGRITY#"
						
						+ "OUT_SENT_PRONUNCIATION#OUT_WORD_STRESS";
				
				return op;
			}
			
			String op = "A,0,OUT_SENT_REF_TEXT#OUT_SENT_ASR_TEXT#OUT_SENT_TIMESTAMP#OUT_SENT_SCORE#"
					+ "OUT_WORD_TEXT#OUT_WORD_CLASS#OUT_WORD_TIMESTAMP#OUT_WORD_SCORE#OUT_WORD_VOLUME#"
					+ "OUT_SENT_FLUENCY#"
					+ "OUT_SENT_INTEGRITY#OUT_SENT_PRONUNCIATION#OUT_WORD_STRESS#OUT_SENT_SYNTACTICAL_TEXT#"
					+ "OUT_SENT_SYNTACTICAL_ALL#OUT_SENT_SYNTACTICAL_PRO#OUT_SENT_SYNTACTICAL_FLU#OUT_SENT_SYNTACTICAL_INT#"
					+ "OUT_SENT_KEYWORDS_TEXT#OUT_SENT_KEYWORDS_ALL#OUT_SENT_KEYWORDS_SCORE#OUT_SENT_KEYWORDS_INT#OUT_SENT_KEYWORDS_FLU";
			
			return op;
		}
		
		/**
		 * Package-private copy. serverType resets to OnlineUS and retryOnFail to true, then only
		 * the listed fields are copied. refText, sessionId, userId, waitTime, sensitivity,
		 * saveAudio, priority, serverUrl, secretKey and the other unlisted fields keep Java
		 * defaults.
		 */
		EvalConfig(EvalConfig cfg) {
			
			serverType = Language.OnlineUS;
			retryOnFail = true;
			
			this.appKey = cfg.appKey;
			this.offline = cfg.offline;
			this.connectTimeout = cfg.connectTimeout;
			this.readTimeout = cfg.readTimeout;
			this.appId = cfg.appId;
			this.serviceType = cfg.serviceType;
			this.vadTimeout = cfg.vadTimeout;
			this.sampleRate = cfg.sampleRate;
			this.audioStream = cfg.audioStream;
			this.vadEnabled = cfg.vadEnabled;
			this.strictMode = cfg.strictMode;
			this.scoreCoefficient = cfg.scoreCoefficient;
			this.lowLatency = cfg.lowLatency;
			this.autoStop = cfg.autoStop;
		}
		
		/**
		 * Defaults are service A, VAD off, 1000 for vadTimeout, and 2000 for both timeouts. The
		 * coefficient is 1, so getServiceType passes the name through. sampleRate, waitTime and
		 * sensitivity stay 0.
		 */
		public EvalConfig(String appId) {
			
			priority = 0;
			serviceType = "A";
			vadEnabled = false;
			saveAudio = false;
			autoStop = false;
			serverType = Language.OnlineUS;
			vadTimeout = 1000;
			scoreCoefficient = 1;
			lowLatency = false;
			retryOnFail = true;
			
			this.appId = appId;
			
			connectTimeout = 2000; // 默认2秒
			readTimeout = 2000;
			
			strictMode = false;
		}
		
		/**
		 * Same defaults as the appId constructor, plus an audio stream opened on filePath; a
		 * missing file throws from the FileInputStream constructor.
		 */
		public EvalConfig(String appId, String filePath) throws IOException {
			
			priority = 0;
			serviceType = "A";
			vadEnabled = false;
			saveAudio = false;
			autoStop = false;
			serverType = Language.OnlineUS;
			vadTimeout = 1000;
			scoreCoefficient = 1;
			lowLatency = false;
			retryOnFail = true;
			
			this.appId = appId;
			
			connectTimeout = 2000; // 默认2秒
			readTimeout = 2000;
			
			strictMode = false;
			
			audioStream = new FileInputStream(filePath);
		}
		
		/**
		 * Unlike the other public constructors, this one leaves connectTimeout and readTimeout at
		 * 0.
		 */
		public EvalConfig(String appId, String serviceType, int vadTimeout, 
				int sampleRate, InputStream audioStream, boolean vadEnabled, boolean strictMode) {
			
			priority = 0;
			saveAudio = false;
			autoStop = false;
			serverType = Language.OnlineUS;
			scoreCoefficient = 1;
			lowLatency = false;
			retryOnFail = true;

			this.appId = appId;
			this.serviceType = serviceType;
			this.vadTimeout = vadTimeout;
			this.sampleRate = sampleRate;
			this.audioStream = audioStream;
			this.vadEnabled = vadEnabled;
			this.strictMode = strictMode;
		}
	}
	
	/**
	 * 复制VAD模型到SDK数据目录下
	 */
	public static void copyVadModel(Context ctx) {
		
		File dir = new File(SDK_DIR);
		if(!dir.exists())
			dir.mkdirs();
		
		// An existing non-empty file is kept as it is; a zero-length one is deleted and copied
		// again.
		File file = new File(VAD_FILE);
		if (file.exists()) {

			long length = file.length();
			if (length == 0)
				file.delete();
			else return;
		}

		FileOutputStream fos = null;
		byte buff[] = new byte[10240];
		try {

			file.createNewFile();

			fos = new FileOutputStream(file);

			InputStream is = ctx.getAssets().open("vadnn.dat");
			int len = 0;
			while ((len = is.read(buff)) != -1) {

				fos.write(buff, 0, len);
			}

			is.close();
		} catch (IOException e) {
			
			// The partly written file is removed so the next call copies it again, and the failure
			// is rethrown as IllegalArgumentException.
			file.delete();
			throw new IllegalArgumentException("vadnn.dat is not exist");
		} finally {

			try {

				fos.close();
			} catch (Exception e1) {

			}
		}
	}
	
	/**
	 * 创建口语评测引擎实例
	 */
	public static LorsaNoEngine createEngine(Context ctx, EvalConfig cfg, 
			LorsaNoEngine.AudioRecorder callback) {
		
		// For offline configs the VAD model is copied first, before the null checks below.
		if(cfg.isOffline()) {
			
			copyVadModel(ctx);
		}
		
		if(callback == null) {
			
			throw new IllegalArgumentException("callback can not be null");
		}
		
		if(ctx == null) {
			
			throw new IllegalArgumentException("context can not be null");
		}
		
		// While VoiceSource.current is set and an engine exists, that engine is returned with
		// newlyCreated set to false; the cfg and callback of this call are not applied to it.
		if(VoiceSource.current != null && instance != null) {
			
			instance.setNewlyCreated(false);
			
			return instance;
		}
		
		// Otherwise a fresh engine replaces the cached one and is flagged as newly created.
		instance = new LorsaNoEngineImpl(ctx, cfg, callback);
		instance.setNewlyCreated(true);
		
		return instance;
	}
}
