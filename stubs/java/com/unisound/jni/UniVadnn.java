// Stand-in for the Unisound voice activity detector (com.unisound.jni.UniVadnn, native, not
// served). It tells voice by the energy of each frame: voice starts after 30 ms above the start
// level, ends after the given silence below the end level, and 1001 means no voice started within
// the wait before voice.
package com.unisound.jni;

import android.content.Context;

public class UniVadnn {

    static final int NO_VOICE = 1001;

    private final int beforeMs;
    private final int afterMs;
    private double startLevel = 300;
    private double endLevel = 300;
    private int elapsedMs;
    private int voicedMs;
    private int silentMs;
    private boolean started;

    public UniVadnn(Context context, int beforeMs, int afterMs) {
        this.beforeMs = beforeMs;
        this.afterMs = afterMs;
    }

    /** Option 4 is the RMS level voice must pass to start, 5 the level below which it ends. */
    public void e(int key, float value) {
        if (value <= 0) return;
        if (key == 4) startLevel = value;
        if (key == 5) endLevel = value;
    }

    /**
     * Takes one frame of 16 kHz 16-bit PCM. Returns a negative value where voice starts, a
     * positive one where it ends (NO_VOICE if it never started), 0 otherwise.
     */
    public int a(byte[] frame) {
        int ms = frame.length / 32;
        elapsedMs += ms;
        double rms = rms(frame);
        if (!started) {
            voicedMs = rms > startLevel ? voicedMs + ms : 0;
            if (voicedMs >= 30) {
                started = true;
                return -1;
            }
            return beforeMs > 0 && elapsedMs >= beforeMs ? NO_VOICE : 0;
        }
        silentMs = rms < endLevel ? silentMs + ms : 0;
        return silentMs >= afterMs ? 1 : 0;
    }

    public void c() {
        started = false;
        elapsedMs = voicedMs = silentMs = 0;
    }

    static double rms(byte[] pcm) {
        double sum = 0;
        int n = pcm.length / 2;
        for (int i = 0; i < n; i++) {
            short s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += s * s;
        }
        return n == 0 ? 0 : Math.sqrt(sum / n);
    }
}
