package app.asr.protocol;

/**
 * One typed item of a request or response packet. On the wire its body is the value's bytes
 * XOR 0x40, as ResponsePacket reads them.
 */
public class PacketItem implements Cloneable {

    public int type;
    public String value;
    private int length;

    public PacketItem(int type, String value) {
        this.type = type;
        this.value = value;
        this.length = encode().length;
    }

    /** An item whose body of the given length is still to be read. */
    public PacketItem(int length) {
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    public byte[] encode() {
        byte[] bytes = value == null ? new byte[0] : value.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ 0x40);
        }
        return bytes;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
