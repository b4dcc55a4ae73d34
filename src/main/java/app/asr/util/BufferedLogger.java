/*
 * Forwards each log call to android.util.Log and, when capture is on, also appends a tab-separated
 * line (thread id, timestamp, level, tag, message, stack trace) to an in-memory StringWriter.
 * Other classes log through the static instance; enableCapture replaces it with a new logger,
 * either capturing with a 100 KB initial buffer or disabled, and that drops whatever the old one
 * had captured. takeContents returns the captured text and starts a fresh buffer. write and
 * takeContents lock the logger itself, so lines from several threads don't interleave within one
 * logger.
 */
package app.asr.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BufferedLogger {
    /**
     * Starts disabled: a bufferSize of 0 makes write return at once, so only logcat output
     * happens.
     */
    public static BufferedLogger instance = new BufferedLogger(0);

    static final String DEBUG = "dbg";
    static final String ERROR = "err";
    static final String INFO = "inf";
    static final String VERBOSE = "veb";
    static final String WARN = "war";
    static final DateFormat timeFormat = new SimpleDateFormat("MM/dd HH:mm:ss.SSS");
    PrintWriter  writer;
    StringWriter buffer;

    /**
     * Doubles as the capture switch, since 0 or less turns write off. It is only the
     * StringWriter's initial capacity; the captured text can grow past it.
     */
    private final int bufferSize;

    public BufferedLogger(int bufferSize) {
        this.bufferSize = bufferSize;
        buffer = new StringWriter(bufferSize);
        writer = new PrintWriter(buffer);
    }

    /**
     * Locks the class, not the logger, so it does not wait for writes still running on the old
     * instance.
     */
    public static synchronized void enableCapture(boolean enable) {

        if (enable) {
            instance = new BufferedLogger(100 * 1024);
        } else {
            instance = new BufferedLogger(0);
        }
    }

    private synchronized void write(String level, String tag, Throwable err, String message) {
        if (bufferSize <= 0) { return; }

        writer.print(Thread.currentThread().getId());
        writer.print('\t');
        writer.print(timeFormat.format(new java.util.Date()));
        writer.print('\t');
        writer.print(level);
        writer.print('\t');
        writer.print(tag);
        if (message != null) {
            writer.print('\t');
            writer.print(message);
        }
        if (err != null) {
            writer.print('\t');
            // printStackTrace ends with its own line break, so the println below leaves an empty
            // line after a trace.
            err.printStackTrace(writer);
        }
        writer.println();
    }

    public int debug(String tag, String message) {
        write(DEBUG, tag, null, message);
        // Returns whatever Log returns, so callers get the platform result unchanged.
        return Log.d(tag, message);
    }

    public int debugWithThrowable(String tag, String message, Throwable throwable) {
        write(DEBUG, tag, throwable, message);
        return Log.d(tag, message, throwable);
    }

    public int error(String tag, String message) {
        write(ERROR, tag, null, message);
        return Log.e(tag, message);
    }

    public int errorWithThrowable(String tag, String message, Throwable throwable) {
        write(ERROR, tag, throwable, message);
        return Log.e(tag, message, throwable);
    }

    /**
     * Calling info here re-enters the same lock. The "to reset" note is written after the old
     * writer is closed and before the new one exists, so it shows in logcat but in neither buffer.
     */
    public synchronized  String takeContents() {
        writer.close();
        StringWriter captured = buffer;
        info("LogBuffer", "to reset");
        buffer = new StringWriter(bufferSize);
        writer = new PrintWriter(buffer);
        return captured.getBuffer().toString();
    }

    public int info(String tag, String message) {
        write(INFO, tag, null, message);
        return Log.i(tag, message);
    }

    public int infoWithThrowable(String tag, String message, Throwable throwable) {
        write(INFO, tag, throwable, message);
        return Log.i(tag, message, throwable);
    }

    public int verbose(String tag, String message) {
        write(VERBOSE, tag, null, message);
        return Log.v(tag, message);
    }

    public int verboseWithThrowable(String tag, String message, Throwable throwable) {
        write(VERBOSE, tag, throwable, message);
        return Log.v(tag, message, throwable);
    }

    public int warn(String tag, String message) {
        write(WARN, tag, null, message);
        return Log.w(tag, message);
    }

    public int warnWithThrowable(String tag, String message, Throwable throwable) {
        write(WARN, tag, throwable, message);
        return Log.w(tag, message, throwable);
    }

    public int warnWithCause(String tag, Throwable throwable) {
        // A null message makes write leave out the message column.
        write(WARN, tag, throwable, null);
        return Log.w(tag, throwable);
    }
}
