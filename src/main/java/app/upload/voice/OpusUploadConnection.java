/*
 * Uploads recorded audio as a chunked multipart POST over HTTPS and collects the server's reply. A
 * caller builds an instance with create and wraps the audio with setVoiceStream. It then calls
 * open, then connect, and sends the body with writeBody or piece by piece with pump. It finishes
 * with closeOutput and getResponse. setVoiceStream needs the boundary, text and mode stored by
 * create, pump needs the output stream opened by writeBody, and close can run at any point.
 */
package app.upload.voice;

import android.text.TextUtils;
import android.util.Log;

import app.asr.util.Language;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class OpusUploadConnection {

    /**
     * Keys of the map getResponse returns: session id header, JSON body, non-JSON body text and
     * HTTP status code.
     */
    public static final Integer KEY_SESSION = 1;
    public static final Integer KEY_BODY = 2;
    public static final Integer KEY_TEXT = 3;
    public static final Integer KEY_CODE = 4;

    /**
     * The _HOST_TBR_ placeholder is replaced by the host passed to open.
     */
    static final String UPLOAD_URL = "https://_HOST_TBR_/eval/opus";

    private Language region = Language.OnlineUS;
    private String boundary;
    private String text;
    private String mode;

    private String sessionId;
    private String deviceId;
    private String appKey;

    /** connection settings */
    private String proxy;
    private int readTimeout;
    private int connectTimeout;

    private HttpsURLConnection connection;

    /**
     * Assigned only in writeBody; pump and closeOutput write to or close it.
     */
    private OutputStream outputStream;

    private MultipartBodyStream voiceStream;

    /**
     * Only stores settings, with no network activity until open and connect; sessionId must not be
     * null because the boundary is derived from it.
     */
    public static OpusUploadConnection create (int connectTimeout, int readTimeout, String deviceId, String appKey, String text, String mode, String sessionId, String proxy, Language region)
            throws IOException {
        OpusUploadConnection uploadConnection = new OpusUploadConnection();
        // Hyphens are stripped to form the multipart boundary, so "a1-b2-c3" gives "a1b2c3".
        uploadConnection.boundary = sessionId.replaceAll("-","");

        uploadConnection.text = text;
        uploadConnection.mode = mode;

        uploadConnection.connectTimeout = connectTimeout;
        uploadConnection.readTimeout = readTimeout;

        uploadConnection.deviceId = deviceId;
        uploadConnection.appKey = appKey;

        uploadConnection.sessionId = sessionId;
        uploadConnection.proxy = proxy;
        uploadConnection.region = region;

        return uploadConnection;
    }

    /**
     * Each release has its own try block, so a null field or failing close does not stop the later
     * ones; all three references are then cleared.
     */
    public void close () throws IOException {
            try {
                outputStream.close();
            } catch (Exception e) {}

            try {
                voiceStream.close();
            } catch (Exception e) {}

            try {
                connection.disconnect();
            } catch (Exception e) {}
        outputStream = null;
        voiceStream = null;
        connection = null;
    }

    public void connect () throws Exception{
        connection.connect();
    }

    /**
     * Builds and configures the connection without connecting; every header and timeout must be
     * set here, before connect.
     */
    public void open (String host) throws IOException {

        // use the platform's default trust managers
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, null, null);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // A null or blank proxy means a direct connection.
        if(proxy == null || proxy.trim().equals("")) {
            connection = ((HttpsURLConnection) new URL(UPLOAD_URL.replace("_HOST_TBR_", host)).openConnection());

        } else {
            // Expects "host:port": "proxyhost:8080" gives port 8080. A value without exactly one
            // colon uses the part before the first colon with port 80. A non-numeric port throws
            // NumberFormatException.
            String[] ip = proxy.split(":");
            Proxy p;
            if (ip.length == 2) {
                p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(ip[0], Integer.parseInt(ip[1])));
            } else {
                p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(ip[0], 80));
            }
            connection = ((HttpsURLConnection) new URL(UPLOAD_URL.replace("_HOST_TBR_", host)).openConnection(p));
        }

        // Set on this connection only, so it takes precedence over the process-wide default
        // factory for this request.
        connection.setSSLSocketFactory(sslContext.getSocketFactory());
        connection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());

        //设置引擎类型
        if (region == Language.OnlineCH) {
            //ch引擎
            connection.setRequestProperty("X-EngineType", "oral.zh_CH");
        }

        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setDoOutput(true);
        // Chunked streaming lets the body be sent while audio is still arriving, with no
        // Content-Length needed up front.
        connection.setChunkedStreamingMode(1);
        connection.setRequestProperty("Connection","close");
        connection.setRequestProperty("X-Attr", host);
        connection.setRequestProperty("session-id", sessionId);
        connection.setRequestProperty("device-id", deviceId);
        connection.setRequestProperty("appkey", appKey);
        // Must match the boundary MultipartBodyStream writes; setVoiceStream passes the same
        // field.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

    }

    public void closeOutput() throws Exception {
        outputStream.close();
    }

    public MultipartBodyStream getVoiceStream() {
        return voiceStream;
    }
    /**
     * When it returns, the map holds the status code. It adds KEY_SESSION for a 200 reply carrying
     * a non-empty session-id header. It adds KEY_TEXT or KEY_BODY when a reply stream exists.
     */
    public HashMap<Integer, Object> getResponse () throws IOException {

        HashMap<Integer, Object> response = new HashMap<>(4);

        response.put(KEY_CODE, connection.getResponseCode());
        if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
            String customSessionId = connection.getHeaderField("session-id");
            if (!TextUtils.isEmpty(customSessionId)) {
                response.put(KEY_SESSION, customSessionId);
            }
        }

        InputStream in;
        // getInputStream throws for error statuses, so the error stream is tried after an
        // exception or a null input stream; with neither, only code and session id come back.
        try {
            in = connection.getInputStream();
            if (in == null) {
                in = connection.getErrorStream();

                if(in == null) return response;
            }
        } catch (Exception e) {
            Log.d("getResponse", e.getMessage());
            try {
                in = connection.getErrorStream();
            } catch (Exception e2) {
                Log.d("getResponse", e2.getMessage());
                return response;
            }

            if(in == null) {
                return response;
            }
        }

        // Copies 1 KB at a time until read returns zero or less.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(2048);
        int count;
        do {
            byte[] buf = new byte[1024];

            count = in.read(buf);

            if (count > 0) {
                bos.write(buf, 0, count);
            }

        }while (count > 0);

        // Decoded with the platform default charset; a body starting with "{" counts as JSON,
        // anything else, including an empty body, goes under KEY_TEXT.
        String body = new String(bos.toByteArray());
        if (!body.startsWith("{")) {
            response.put(KEY_TEXT, body);
        }
        else {
            response.put(KEY_BODY, body);
        }
        try {
            in.close();
        }
        catch (Exception e) {

        }
        return response;
    }


    /**
     * Opening the output stream sends the request headers set in open; the whole multipart body is
     * then copied in 1 KB pieces until it reports the end.
     */
    public void writeBody() throws Exception{
        outputStream = connection.getOutputStream();

        int count;
        do{
            byte[] buffer = new byte[1024];
            count = voiceStream.read(buffer);
            if(count > 0){
                outputStream.write(buffer, 0, count);
            }
        }while(count > 0);
    }

    /**
     * Must follow create, since the body header uses the boundary, text and mode stored there.
     */
    public void setVoiceStream (InputStream voiceStream) {
        this.voiceStream = new MultipartBodyStream(boundary, text, mode, voiceStream);
    }

    /**
     * Sends at most length bytes through pump, allocating a fresh buffer per call.
     */
    public int readBytes (int length) throws IOException {
        byte []buf = new byte[length];
        return pump(buf);
    }

    /**
     * One read from the body into buf, forwarded as is; returns -1 at the end of the body, so
     * callers loop until then.
     */
    public int pump (byte[] buf) throws IOException {

        int length = this.voiceStream.read(buf);

        if (length > 0) {
            outputStream.write(buf, 0, length);
        }

        return length;
    }
}
