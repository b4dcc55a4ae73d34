/*
 * Buffers byte chunks pushed by a producer through append and lets a consumer drain them as an
 * InputStream, splitting a chunk when a read asks for fewer bytes than it holds. finish only sets
 * the flag that isFinished reports; read never checks it, so an empty queue returns -1 whether or
 * not more data will come, and callers must use hasData and isFinished to tell a gap from the real
 * end. Mark, reset and skip are not supported. None of append, read or available is synchronized,
 * so producer and consumer need outside coordination.
 */
package app.asr.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

public class QueueInputStream extends InputStream {

    boolean finished = false;
    private LinkedList<byte[]> chunks = new LinkedList<byte[]>();

    public void finish() {
        this.finished = true;
    }

    public int available() {
        int n = 0;
        for (byte[] c : chunks) {
            n += c.length;
        }
        return n;
    }

    public boolean hasData() {
        return chunks.size() > 0;
    }

    public boolean isFinished() {
        return finished;
    }

    public void close() throws IOException {
        chunks.clear();
    }

    public void append(byte[] newData, int offset, int size) {

        byte[] copyData = newData;
        // A whole array is kept by reference and the caller must not change it afterwards; only a
        // slice is copied. For example append(b, 0, b.length) stores b itself, while append(b, 2,
        // 5) stores a new 5-byte array.
        boolean mustCopy = (offset != 0 || size < newData.length);
        if (mustCopy) {
            copyData = new byte[size];
            System.arraycopy(newData, offset, copyData, 0, size);
        }
        chunks.add(copyData);
    }

    @Override
    public synchronized void mark(int readlimit) {
    }

    @Override
    public int read() throws IOException {
        // Goes through the bulk read, so an empty queue also returns -1 here.
        byte[] b = new byte[1];
        int r = read(b, 0, 1);
        if (r == 1) {
            return b[0] & 0xff;
        }
        return r;
    }

        @Override
    public synchronized void reset() throws IOException {
        throw new IOException("not supported reset");
    }

    @Override
    public long skip(long byteCount) throws IOException {
        throw new IOException("not supported skip");
    }


    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

        @Override
    public int read(byte[] buffer, int offset, int byteCount) throws IOException {
        // An empty queue means end of stream; with data queued, a byteCount of 0 returns 0.
        if (chunks.size() <= 0 ) {
            return -1;
        }

        int read = 0;
        while (byteCount > 0  && chunks.size() > 0 ) {

            byte[] first = chunks.get(0);

            if (first.length <= byteCount) {
                System.arraycopy(first, 0, buffer, offset, first.length);
                chunks.remove(0);
                byteCount -= first.length;
                offset += first.length;
                read += first.length;
            }
            else {
                // Example: a 10-byte head chunk with byteCount 4 copies 4 bytes and replaces the
                // head with the remaining 6.
                int seg1Size = byteCount;
                System.arraycopy(first, 0, buffer, offset, seg1Size);

                int seg2Size = first.length - seg1Size;
                byte[] seg2 = new byte[seg2Size];
                System.arraycopy(first, seg1Size, seg2, 0, seg2Size);
                chunks.set(0, seg2);

                read += seg1Size;
                byteCount = 0;
            }
        }

        return read;
    }

        @Override
    public boolean markSupported() {
        return false;
    }
}
