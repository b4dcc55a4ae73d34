/*
 * Assembles the binary upload packet: 8 fixed lead bytes carrying the type, a length field, an
 * item count, one 8-byte descriptor per item, the item bodies, the payload and a 2-byte tail.
 * encode builds it from the instance's items and payload, while the static put methods write the
 * same lead, tail and length into a caller's ByteBuffer step by step.
 */
package app.asr.protocol;

import app.asr.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 上传语音的二进制包定义
 */
public class RequestPacket {

    public static final int TYPE_HEADER = 0x10;
    public static final int TYPE_FOOTER = 0x12;

    public static final int TYPE_ITEM = 0x13;
    public static final int HEADER_SIZE = 18;
    public static final int VERSION = 1;
    public static final int FLAG_END = 0x11;
    public static final int FLAG_ITEM = 0xE0;

    Set<PacketItem> items;
    byte[] payload;

    public int type;

    public RequestPacket(int type, Set<PacketItem> items) {
        this(type, items, new byte[0], 0, 0);
    }

    public static void putHeader(ByteBuffer buffer) {
        buffer.put((byte) 0x4D);
        buffer.put((byte) 0x40);
        buffer.put((byte) 0x2);
        buffer.put((byte) 0x1);
        buffer.put((byte) 0x11);
        buffer.put((byte) 0x1);
        buffer.put((byte) 0);
        buffer.put((byte) 0);

        buffer.putInt(0);
        buffer.putInt(0);
    }


    public static void putFooter(ByteBuffer buffer) {
        buffer.put((byte) 0x21);
        buffer.put((byte) 0x40);
    }

    public static void putBytes(ByteBuffer buffer, byte[] data) {
        buffer.put(data);
    }

    public static void putHeaderLength(ByteBuffer buffer) {
        int pos = buffer.position();
        buffer.position(8);

        // Overwrites the placeholder int at offset 8 with pos − 12, the count of bytes after the 8
        // lead bytes and this length field; with pos 40 it stores 28. The position is restored
        // afterwards so writing can continue.
        ByteUtils.writeIntToBuffer(pos - HEADER_SIZE + 4 + 2, buffer);
        buffer.position(pos);
    }

    public byte[] encode() {
        try {
            int size = 0;
            ByteArrayOutputStream out = new
                    ByteArrayOutputStream(1500);
            byte[] header =
                    {0x4D, 0x40, 2, VERSION, (byte) type, 0x1, 0, 0};
            out.write(header);

            // Encoded bodies and their type bytes are gathered in one pass over the set, so
            // descriptors and bodies follow the same order.
            List<byte[]> items = new ArrayList<>(this.items.size());
            byte[] types = new byte[this.items.size()];
            // The 4 covers the item-count field, and each item adds 8 for its descriptor; one
            // 5-byte item and a 10-byte payload give 27, written as 29 to include the tail.
            size += payload.length + 4;
            int i = 0;
            for (PacketItem item : this.items) {
                size += 8;
                byte[] bytes = item.encode();
                items.add(bytes);
                types[i] = (byte) item.type;
                size += bytes.length;
                i++;
            }
            ByteUtils.writeInt(size + 2, out);
            ByteUtils.writeInt(this.items.size(), out);
            for (i = 0; i < items.size(); i++) {
                byte[] bytes = items.get(i);
                // Each descriptor is the type byte, three zero bytes, then the body length.
                out.write(types[i]);
                out.write(0);
                out.write(0);
                out.write(0);
                ByteUtils.writeInt(bytes.length, out);
            }

            for (byte[] itemBytes : items) {
                out.write(itemBytes, 0, itemBytes.length);
            }
            out.write(payload, 0, payload.length);
            byte[] tail = {0x21, 0x40};
            out.write(tail);
            out.flush();
            return out.toByteArray();

        } catch (IOException e) {
        }
        // Reached only when a write throws an IOException, so callers get null instead of bytes.
        return null;
    }

    public Set<PacketItem> copyItems() {
        Set<PacketItem> items = new HashSet<>(this.items.size());
        for (PacketItem item : this.items) {
            // Items are cloned so the returned set can be changed without touching this packet's
            // items.
            items.add((PacketItem) item.clone());
        }
        return items;
    }

    public void setItems(Set<PacketItem> items) {
        this.items.clear();
        for (PacketItem item : items) {
            this.items.add((PacketItem) item.clone());
        }
    }

    /**
     * Copies length bytes of body, starting at pos, into the payload. The items set is copied
     * too, so later changes to the caller's set are not seen here.
     */
    public RequestPacket(int type, Set<PacketItem> items, byte[] body, int pos, int length) {
        this.type = type;
        this.payload = new byte[length];
        System.arraycopy(body, pos, payload, 0, length);
        this.items = new HashSet<>(items);
    }

}
