// Stand-in for the LAME MP3 encoder wrapper (net.sourceforge.lame.Lame, native, shipped with the
// vendor SDK). It hands the encoding to jump3r, a Java port of LAME. Mono only, as the engine
// records.
package net.sourceforge.lame;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class Lame {

    private static LameEncoder encoder;

    public static int initializeEncoder(int sampleRate, int channels) {
        try {
            encoder = new LameEncoder(new AudioFormat(sampleRate, 16, channels, true, false),
                    32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** left holds the 16-bit little-endian samples; right is the same buffer for mono. */
    public static int encode(byte[] left, byte[] right, int samples, byte[] mp3buf, int size) {
        try {
            return encoder.encodeBuffer(left, 0, samples * 2, mp3buf);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static int flushEncoder(byte[] mp3buf, int size) {
        return encoder.encodeFinish(mp3buf);
    }

    public static void closeEncoder() {
        encoder.close();
        encoder = null;
    }
}
