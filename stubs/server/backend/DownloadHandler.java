// Part of the backend stand-in: answers download/media, download/playMP3 and download/playCode, the
// files that the app's players and the offline download fetch by filePath.
package backend;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * download/*: the file that filePath names: one the app uploaded (CommonHandler keeps it), else for a
 * picture a plain image and for a sound a short tone that the stand-in makes. Other names (e.g. "null") get
 * no content, which the offline download (MkfileDownLoad) takes as no file.
 */
class DownloadHandler extends Controller {

    @Override
    byte[] file(String action, Map<String, String> p) {
        String path = p.get("filePath");
        if (!action.matches("media|playMP3|playCode") || path == null || !p.containsKey("userId")) {
            return null;
        }
        byte[] uploaded = CommonHandler.uploaded(path);
        if (uploaded != null) {
            return uploaded;
        }
        String name = path.toLowerCase();
        if (name.matches(".*\\.(png|jpg|jpeg|gif)")) {
            return image();
        }
        return name.matches(".*\\.(mp3|wav|m4a|aac)") ? tone() : new byte[0];
    }

    @Override
    JsonObject handle(String action, Map<String, String> p, JsonObject student) {
        return null;
    }

    /** A plain grey 16x16 PNG. */
    static byte[] image() {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256; i++) {
            img.setRGB(i % 16, i / 16, 0x999999);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A 0.3 s 440 Hz tone, 16 kHz 16-bit mono WAV. */
    private static byte[] tone() {
        int samples = 4800;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000)));
        }
        return b.array();
    }
}
