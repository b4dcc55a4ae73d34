/*
 * Parses a server reply: a 4-byte code and a 4-byte body length, then a body holding an item
 * count, 8-byte item descriptors, item bodies XORed with 0x40, and an optional message XORed with
 * 1. A packet is either read whole from a blocking channel by the channel constructor, or built in
 * two steps with parseHeader then parseBody, since parseBody takes its length from expectedLength.
 * Items of type 28 supply the values that getAudioUrl and getResultUrl turn into play and result
 * URLs.
 */
package app.asr.protocol;

import app.asr.util.BufferedLogger;
import app.asr.util.ByteUtils;
import app.asr.util.ServerAddresses;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务器端返回的二进制包定义
 */
public class ResponsePacket {

    public int code;
    public int expectedLength;
    public boolean parsed = false;
    List<PacketItem> items;
    public String message;
    private static final String TAG = "Server Response";

    public ResponsePacket() {

    }

    public static String buildPlayUrl(String s) {
        try {
            // The value is split on colons and its first three fields go into the path in reverse
            // order, so a:b:c ends in /c/b/a; with fewer than three fields the index error is
            // caught and null is returned.
            String[] values = s.split(":");
            return "https://" + ServerAddresses.host("eval-audio.example") + "/WebAudio-1.0-SNAPSHOT/audio/play/" + values[2] + "/" + values[1] + "/" + values[0];
        } catch (Exception e) {

        }
        return null;
    }

    public static String buildResultUrl(String s) {
        try {
            // Same field order as buildPlayUrl, so a:b:c also ends in /c/b/a, and too few fields
            // give null.
            String[] values = s.split(":");
            return "http://" + ServerAddresses.host("eval-audio.example:9088") + "/WebAudio-1.0-SNAPSHOT/result/" + values[2] + "/" + values[1] + "/" + values[0];
        } catch (Exception e) {

        }
        return null;
    }

    public PacketItem[] getItemArray() {
        return items.toArray(new PacketItem[0]);
    }

    public String getAudioUrl() {
        if (items != null) {
            for (PacketItem item : items) {
                // Only the first type-28 item counts: a null value there yields null without
                // searching further.
                if (item.type == 28) {
                    if (item.value != null) {
                        return buildPlayUrl(item.value);
                    }
                    return null;
                }
            }
        }
        return null;
    }

    public String getResultUrl() {
        if (items != null) {
            for (PacketItem item : items) {
                if (item.type == 28) {
                    if (item.value != null) {
                        return buildResultUrl(item.value);
                    }
                    return null;
                }
            }
        }
        return null;
    }

    public void parseBody(byte[] bytes) {
        // Relies on parseHeader having set expectedLength; the local count drops by 4 for the item
        // count, 8 per descriptor and each body length, and what is left is the message size.
        int length = expectedLength;
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        BufferedLogger.instance.info(TAG, "to read " + length + " bytes for result");
        int itemCount = ByteUtils.readIntFromBuffer(buffer);
        length -= 4;
        // Each descriptor needs 8 bytes, so a count above remaining/8 cannot fit and is refused
        // before the list is allocated.
        if (itemCount < 0 || itemCount > buffer.remaining() / 8) {
            throw new RuntimeException("invalid item count:" + itemCount);
        }
        items = new ArrayList<>(itemCount);
        for (int i = 0; i < itemCount; i++) {
            byte type = buffer.get();
            buffer.get();
            buffer.get();
            buffer.get();
            int bodyLength = ByteUtils.readIntFromBuffer(buffer);
            length -= 8;
            if (bodyLength < 0 || bodyLength > buffer.remaining()) {
                throw new RuntimeException("invalid item length:" + bodyLength);
            }
            PacketItem item = new PacketItem(bodyLength);
            item.type = type;
            items.add(item);
        }

        for (PacketItem item : items) {
            byte[] body = new byte[item.getLength()];
            buffer.get(body, 0, item.getLength());
            length -= item.getLength();
            for (int i = 0; i < item.getLength(); i++) {
                // Item bodies are XORed with 0x40 and decoded with the platform default charset.
                body[i] = (byte) (body[i] ^ 0x40);
            }
            item.value = new String(body);
        }

        // Example: expectedLength 30 with one 10-byte item leaves 30 − 4 − 8 − 10 = 8 message
        // bytes.
        if (length > 0) {
            byte[] messageData = new byte[length];
            buffer.get(messageData, 0, length);
            int i = 0;
            for (; i < length; i++) {
                // A 0 or 1 byte ends the message before it is unmasked, and only the bytes before
                // it become the string.
                if (messageData[i] == 0 || messageData[i] == 1) break;
                messageData[i] = (byte) (messageData[i] ^ 1);
            }
            message = new String(messageData, 0, i);
        }

        parsed = true;
    }

    public void parseHeader(byte[] bytes) throws UnexpectedLengthException {
        code = ByteUtils.readInt(bytes, 0);
        expectedLength = ByteUtils.readInt(bytes, 4);
        // Accepts a nonzero length below 10 MiB; otherwise all header bytes are packed
        // little-endian, byte i shifted left by 8·i, into the length reported by the exception.
        if (expectedLength != 0 && expectedLength < 10 * 1024 * 1024) {
            return;
        }
        long length = 0;
        for (int i = 0; i < bytes.length; i++) {
            length += ((long) bytes[i] & 0xff) << 8 * i;
        }
        throw new UnexpectedLengthException(length);
    }

    public ResponsePacket(ReadableByteChannel channel) throws IOException {

        ByteBuffer buffer = ByteBuffer.wrap(new byte[8]);
        // read may return fewer bytes than asked, so it loops until all 8 header bytes arrive or
        // end of stream throws.
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) < 0) {
                throw new EOFException("stream ended before response header");
            }
        }
        byte[] header = buffer.array();

        this.code = ByteUtils.readInt(header, 0);
        int length = ByteUtils.readInt(header, 4);
        // A zero length means there is no body, so items and message stay null.
        if (length == 0) {
            BufferedLogger.instance.info(TAG, "response length 0. return");
            return;
        }

        // Lengths of 10 MiB or more are refused before allocating.
        if (length < 10 * 1024 * 1024) {
            buffer = ByteBuffer.wrap(new byte[length]);
        } else {
            throw new RuntimeException("can not alloc too much bytes:" + length);
        }
        BufferedLogger.instance.info(TAG, "to read " + length + " bytes for result");
        int recvBytes = 0;
        while (true) {
            // The loop assumes a blocking channel. A read result of -1 at end of stream ends it
            // with an exception.
            if (recvBytes >= length) {
                break;
            }
            int r = channel.read(buffer);
            if (r < 0) {
                throw new EOFException("stream ended before response body");
            }
            recvBytes += r;
        }
        // Rewinds so parsing starts at the item count at the front of the filled buffer.
        buffer.rewind();
        // From here parsing matches parseBody, using the header length as the byte budget.
        int itemCount = ByteUtils.readIntFromBuffer(buffer);
        length -= 4;
        if (itemCount < 0 || itemCount > buffer.remaining() / 8) {
            throw new RuntimeException("invalid item count:" + itemCount);
        }
        items = new ArrayList<>(itemCount);
        for (int i = 0; i < itemCount; i++) {
            byte type = buffer.get();
            buffer.get();
            buffer.get();
            buffer.get();
            int bodyLength = ByteUtils.readIntFromBuffer(buffer);
            length -= 8;
            if (bodyLength < 0 || bodyLength > buffer.remaining()) {
                throw new RuntimeException("invalid item length:" + bodyLength);
            }
            PacketItem item = new PacketItem(bodyLength);
            item.type = type;
            items.add(item);
        }

        for (PacketItem item : items) {
            byte[] body = new byte[item.getLength()];
            buffer.get(body, 0, item.getLength());
            length -= item.getLength();
            for (int i = 0; i < item.getLength(); i++) {
                body[i] = (byte) (body[i] ^ 0x40);
            }
            item.value = new String(body);
        }

        if (length > 0) {
            byte[] messageData = new byte[length];
            buffer.get(messageData, 0, length);
            int i = 0;
            for (; i < length; i++) {
                if (messageData[i] == 0 || messageData[i] == 1) break;
                messageData[i] = (byte) (messageData[i] ^ 1);
            }
            message = new String(messageData, 0, i);

        }
    }

    /**
     * Carries the offending length and appends it in toString.
     */
    public static class UnexpectedLengthException extends IOException {
        private long length;

        public UnexpectedLengthException(long length) {

            this.length = length;
        }

        @Override
        public String toString() {
            return super.toString() + "-unexpected length" + length;
        }
    }
}
