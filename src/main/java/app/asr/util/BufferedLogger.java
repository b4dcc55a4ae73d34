package app.asr.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Keeps a text copy of every log line in memory while also sending it to Logcat; a zero-size
 * logger only forwards to Logcat.
 */
public class BufferedLogger {
    public static BufferedLogger instance = new BufferedLogger(0);

    static final String DEBUG = "dbg";
    static final String ERROR = "err";
    static final String INFO = "inf";
    static final String VERBOSE = "veb";
    static final String WARN = "war";
    static final DateFormat timeFormat = new SimpleDateFormat("MM/dd HH:mm:ss.SSS");
    PrintWriter  writer;
    StringWriter buffer;

    private final int bufferSize;

    public BufferedLogger(int bufferSize) {
        this.bufferSize = bufferSize;
        buffer = new StringWriter(bufferSize);
        writer = new PrintWriter(buffer);
    }

    /**
     * Replaces the shared instance, so lines buffered in the previous logger are dropped; enabling
     * gives a 100 KB initial buffer.
     */
    public static synchronized void enableCapture(boolean enable) {

        if (enable) {
            instance = new BufferedLogger(100 * 1024);
        } else {
            instance = new BufferedLogger(0);
        }
    }

    private synchronized void write(String tag, String module, Throwable err, String message) {
        // Size zero means capture is off; nothing is kept.
        if (bufferSize <= 0) { return; }

        // Each buffered line is thread id, time, level, tag and message separated by tabs, with an
        // optional stack trace.
        writer.print(Thread.currentThread().getId());
        writer.print('\t');
        writer.print(timeFormat.format(new java.util.Date()));
        writer.print('\t');
        writer.print(tag);
        writer.print('\t');
        writer.print(module);
        if (message != null) {
            writer.print('\t');
            writer.print(message);
        }
        if (err != null) {
            writer.print('\t');
            err.printStackTrace(writer);
        }
        writer.println();
    }

    public int debug(String s, String s1) {
        write(DEBUG, s, null, s1);
        return Log.d(s, s1);
    }

    public int debugWithThrowable(String s, String s1, Throwable throwable) {
        write(DEBUG, s, throwable, s1);
        return Log.d(s, s1, throwable);
    }

    public int error(String s, String s1) {
        write(ERROR, s, null, s1);
        return Log.e(s, s1);
    }

    public int errorWithThrowable(String s, String s1, Throwable throwable) {
        write(ERROR, s, throwable, s1);
        return Log.e(s, s1, throwable);
    }

    /**
     * Returns everything captured so far and starts an empty buffer of the same size.
     */
    public synchronized  String takeContents() {
        writer.close();
        StringWriter b = buffer;
        // Logged before the swap, so this line lands at the end of the returned text.
        info("LogBuffer", "to reset");
        buffer = new StringWriter(bufferSize);
        writer = new PrintWriter(buffer);
        return b.getBuffer().toString();
    }

    public int info(String s, String s1) {
        write(INFO, s, null, s1);
        return Log.i(s, s1);
    }

    public int infoWithThrowable(String s, String s1, Throwable throwable) {
        write(INFO, s, throwable, s1);
        return Log.i(s, s1, throwable);
    }

    public int verbose(String s, String s1) {
        write(VERBOSE, s, null, s1);
        return Log.v(s, s1);
    }

    public int verboseWithThrowable(String s, String s1, Throwable throwable) {
        write(VERBOSE, s, throwable, s1);
        return Log.v(s, s1, throwable);
    }

    public int warn(String s, String s1) {
        write(WARN, s, null, s1);
        return Log.w(s, s1);
    }

    public int warnWithThrowable(String s, String s1, Throwable throwable) {
        write(WARN, s, throwable, s1);
        return Log.w(s, s1, throwable);
    }

    public int warnWithCause(String s, Throwable throwable) {
        write(WARN, s, throwable, null);
        return Log.w(s, throwable);
    }
}
