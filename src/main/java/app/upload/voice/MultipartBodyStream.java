/*
 * Streams a multipart/form-data request body without buffering the audio. It yields a prebuilt
 * header, then the wrapped voice stream's bytes, then the closing boundary. The header holds the
 * text and mode fields and the voice part's headers. Each read draws bytes from one source only,
 * chosen by the byte position and by whether the voice stream is still open. The voice stream is
 * closed and dropped as soon as it reports no data, and reset and skip throw.
 */
package app.upload.voice;

import app.asr.util.BufferedLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MultipartBodyStream extends InputStream {

    /**
     * Carriage return plus line feed, the line separator multipart bodies use.
     */
    final static String CRLF = new String(new byte[] { 13, 10 });

    final static String TAG = "HttpBody";

    /**
     * Set to null once the audio is exhausted or the stream is closed; read and available treat
     * null as the switch to the footer.
     */
    private InputStream voice;

    private final String boundary;
    private final String boundaryPrefix;
    private final ByteArrayInputStream headerStream;

    private final ByteArrayInputStream footerStream;
    private final long headerLength;
    private final long footerLength;

    /**
     * Position within stream
     */
    private long position;

    /**
     * Counts audio bytes passed through; only available uses it.
     */
    private long voiceBytesRead = 0;

    public MultipartBodyStream (String boundary, String text, String mode, InputStream voice) {
        this.voice = voice;
        this.boundary = boundary;

        // Every part opens with this delimiter: with boundary "abc" it is \r\n--abc\r\n.
        boundaryPrefix = CRLF + "--" + boundary + CRLF;

        StringBuilder sb = new StringBuilder();
        appendPart(sb, "text", text);
        appendPart(sb, "mode", mode);
        sb.append(boundaryPrefix);
        sb.append("Content-Disposition: form-data; name=\"voice\"; filename=\"opus.bin\"");
        sb.append(CRLF);
        sb.append("Content-Type: application/octet-stream");
        sb.append(CRLF);
        sb.append(CRLF);

        byte[] head = sb.toString().getBytes();
        // Length in encoded bytes, not characters, so non-ASCII text or mode values still line up
        // with what the header stream returns.
        headerLength = (long) head.length;

        headerStream = new ByteArrayInputStream(head);

        // Closing delimiter, e.g. \r\n--abc--\r\n for boundary "abc".
        byte[] tail = (CRLF + "--" + boundary + "--" + CRLF).getBytes();

        footerStream = new ByteArrayInputStream(tail);
        footerLength = (long) tail.length;

        position = 0;
    }

    /**
     * Writes one field: delimiter, disposition line, blank line, then the raw value with no
     * trailing CRLF; the next delimiter's leading CRLF ends it.
     */
    private void appendPart(StringBuilder sb, String name, String value) {
        sb.append(boundaryPrefix);
        sb.append("Content-Disposition: form-data; name=\"");
        sb.append(name);
        sb.append("\"");
        sb.append(CRLF);
        sb.append(CRLF);
        sb.append(value);
    }

    @Override
    public int available() throws IOException {

        long current = position;

        // Reports only what the current source can give, never the total remaining.
        if (current < headerLength) {
            return headerStream.available();
        }

        if (voice != null) {
           return voice.available();
        }

        if (current <= headerLength + voiceBytesRead + footerLength) {
            return footerStream.available();
        }
        return 0;
    }

    @Override
    public void close() throws IOException {
        // Closes only the audio source; once the header is done, later reads go straight to the
        // footer.
        if (voice != null) {
            voice.close();
            voice = null;
        }
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        int n = read(b, 0, 1);
        if (n == 1) {
            // Masks to 0–255 so a data byte 0xFF is not mistaken for end of stream; at the end n
            // is -1.
            return b[0] & 0xFF;
        }
        return n;
    }

    @Override
    public synchronized void reset() throws IOException {
        throw new IOException("not supported reset");
    }

    @Override
    public long skip(long n) throws IOException {
        throw new IOException("not supported skip");
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    /**
     * read from header, voice, footer in order
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n;
        if (position < headerLength) {
            // May return fewer than len: a 1024-byte buffer against a 200-byte header gets 200,
            // and the next call moves on to the voice.
            n = headerStream.read(b, off, len);
            BufferedLogger.instance.info(TAG, "read " + n + "@" + len + " before voice");
        }
        else if (voice != null) {
            n = voice.read(b, off, len);
            // A result of zero or less ends the audio; the same call then starts the footer, so
            // the caller sees no early end.
            if (n <= 0) {
                voice.close();
                voice = null;
                n = footerStream.read(b, off, len);
                BufferedLogger.instance.info(TAG, "read " + n + "@" + len + " after voice");
            }
            else {
                BufferedLogger.instance.info(TAG, "read " + n + "@" + len + " in voice");
                voiceBytesRead += (long) n;
            }
        }
        else {
            // Returns -1 once the footer is drained, signalling end of stream.
            n = footerStream.read(b, off, len);
            BufferedLogger.instance.info(TAG, "read " + n + "@" + len + " after voice");
        }

        // A -1 result leaves position unchanged.
        if (n > 0) {
            position += n;
        }

        return n;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public synchronized void mark(int readlimit) {
        // not supported
    }
}
