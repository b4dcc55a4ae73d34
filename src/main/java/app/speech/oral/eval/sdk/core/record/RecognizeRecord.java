/*
 * Serializable holder of nine values: session id, host, reference text, result, start time, codec,
 * timeout, URL and path. It has no logic; each field is read and written only through its own
 * getter and setter.
 */
package app.speech.oral.eval.sdk.core.record;

import java.io.Serializable;

/**
 * Fields start as null or 0 until set, and no setter checks its argument, so callers must handle
 * unset values.
 */
public class RecognizeRecord implements Serializable {

    private String sessionId;
    private String host;
    private String text;
    private String result;
    private long startTime;
    private String codec;
    private long timeout;
    private String url;
    private String path;

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
