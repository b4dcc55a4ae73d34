// Part of the speech scoring stand-in: the servers that ServerAddresses names, on loopback. It answers
// a scoring session with the evaluator stand-in's result (cn.yunzhisheng.oralEdu: the voice's length
// against the text's, not its pronunciation), or with the evaluator's error code.
package speech;

import cn.yunzhisheng.oralEdu;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for the speech scoring servers that ServerAddresses names, on loopback. It
 * answers the private protocol that RequestPacket writes and ResponsePacket reads: a start packet
 * (type 1) with the text and service type, audio packets (type 0x11) of length-prefixed frames
 * from the Opus encoder stand-in (which passes PCM through), and an end packet, after which it
 * scores the audio with the evaluator stand-in and sends the result JSON.
 */
public class ScoringServer implements Closeable {

    static final int ITEM_TEXT = 24, ITEM_TYPE = 25, ITEM_REQUEST_ID = 28;
    static final int PACKET_START = 1, PACKET_AUDIO = 0x11;

    private final ServerSocket socket;

    public ScoringServer() throws IOException {
        socket = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket client = socket.accept();
                    Thread t = new Thread(() -> serve(client), "scoring-client");
                    t.setDaemon(true);
                    t.start();
                }
            } catch (IOException closed) {
            }
        }, "scoring-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The value for the ServerAddresses.LOCAL_PROPERTY setting. */
    public String address() {
        return "127.0.0.1:" + socket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    private void serve(Socket client) {
        Map<Integer, String> start = new HashMap<>();
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        try (Socket s = client) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] header = new byte[8];
                in.readFully(header);
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                ByteBuffer b = ByteBuffer.wrap(body);
                int count = b.getInt();
                int[] types = new int[count], lengths = new int[count];
                for (int i = 0; i < count; i++) {
                    types[i] = b.get();
                    b.position(b.position() + 3);
                    lengths[i] = b.getInt();
                }
                Map<Integer, String> items = new HashMap<>();
                for (int i = 0; i < count; i++) {
                    byte[] value = new byte[lengths[i]];
                    b.get(value);
                    items.put(types[i], new String(xor(value, 0x40)));
                }
                int type = header[4] & 0xff;
                if (type == PACKET_START) {
                    start = items;
                    String locator = items.get(ITEM_REQUEST_ID) + ":" + s.getLocalPort() + ":speech";
                    respond(out, 0, locator, null);
                } else if (type == PACKET_AUDIO) {
                    // frames: 2-byte little-endian length, then the frame; the last 2 bytes are the tail
                    for (int p = b.position(); p + 2 <= body.length - 2; ) {
                        int n = (body[p] & 0xff) | (body[p + 1] & 0xff) << 8;
                        pcm.write(body, p + 2, n);
                        p += 2 + n;
                    }
                } else {
                    String result = null;
                    int code;
                    synchronized (oralEdu.class) {
                        code = oralEdu.start(start.get(ITEM_TYPE), start.get(ITEM_TEXT), null);
                        if (code == 0) {
                            oralEdu.recognize(pcm.toByteArray(), pcm.size());
                            oralEdu.stop();
                            result = oralEdu.getResult();
                        }
                    }
                    respond(out, code, null, result);
                }
            }
        } catch (IOException endOfSession) {
        }
    }

    /** The code (0 success), an optional audio locator item (type 28) and an optional message. */
    private static void respond(OutputStream out, int code, String locator, String message) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(body);
        d.writeInt(locator == null ? 0 : 1);
        if (locator != null) {
            byte[] value = xor(locator.getBytes(), 0x40);
            d.write(new byte[]{ITEM_REQUEST_ID, 0, 0, 0});
            d.writeInt(value.length);
            d.write(value);
        }
        if (message != null) d.write(xor(message.getBytes(), 1));
        DataOutputStream o = new DataOutputStream(out);
        o.writeInt(code);
        o.writeInt(body.size());
        o.write(body.toByteArray());
        o.flush();
    }

    private static byte[] xor(byte[] bytes, int key) {
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (bytes[i] ^ key);
        return bytes;
    }
}
