/*
 * Converts 32-bit ints to and from four big-endian bytes over arrays, streams and ByteBuffers, and
 * builds a one-entry map.
 */
package app.asr.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * byte utils.
 */
public class ByteUtils {

    public static int readInt(byte[] buffer, int offset) {
        // Masking each byte with 0xFF stops sign extension; for example bytes 00 00 01 2C give
        // 300.
        int result = (buffer[offset + 0] & 0xFF) << 24 |
                     (buffer[offset + 1] & 0xFF) << 16 |
                     (buffer[offset + 2] & 0xFF) << 8 |
                     (buffer[offset + 3] & 0xFF) << 0;
        return result;
    }

    public static int readIntFromStream(InputStream is) throws IOException {
        byte[] buffer = new byte[4];
        // A single read returning fewer than 4 bytes, including -1 at end of stream, is treated as
        // failure and throws IllegalArgumentException rather than reading again.
        int readSize = is.read(buffer, 0, 4);
        if (readSize < 4) {
            throw new IllegalArgumentException("stream return " + readSize + " at trying read 4 bytes");
        }
        return readInt(buffer, 0);
    }


    public static int readIntFromBuffer(ByteBuffer buffer) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i ++) {
            // Advances the buffer's position by 4; fewer remaining bytes make get throw
            // BufferUnderflowException.
            bytes[i] = buffer.get();
        }
        return readInt(bytes, 0);
    }

    public static void writeInt(int value, OutputStream output) throws IOException{
        // The shift sign-extends negative values, but OutputStream.write keeps only the low 8
        // bits, so each written byte is still correct.
        output.write((value & 0xFF000000) >> 24 );
        output.write((value & 0x00FF0000) >> 16);
        output.write((value & 0x0000FF00) >> 8);
        output.write((value & 0x000000FF) >> 0);
    }


    public static void writeIntToBuffer(int value, java.nio.ByteBuffer  buffer) {
        buffer.put((byte) ((value & 0xFF000000) >> 24 ));
        buffer.put((byte) ((value & 0x00FF0000) >> 16));
        buffer.put((byte) ((value & 0x0000FF00) >> 8));
        buffer.put((byte) ((value & 0x000000FF) >> 0));
    }

    /**
     * The value comes before the key, unlike Map.put.
     */
    public static HashMap<String, Object> singletonMap(Object value, String key) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(key, value);
        return map;
    }

}
