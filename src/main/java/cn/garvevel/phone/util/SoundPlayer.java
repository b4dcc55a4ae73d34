package cn.garvevel.phone.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Short sound effects: play(0) the "right" tone, play(1) the "wrong" one. getInstance(Context)
 * sets it up at start (AppInitializer).
 */
public class SoundPlayer {

    private static final int[] TONES = {ToneGenerator.TONE_PROP_ACK, ToneGenerator.TONE_PROP_NACK};
    private static SoundPlayer instance;
    private final ToneGenerator tones;

    private SoundPlayer() {
        tones = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
    }

    public static synchronized SoundPlayer getInstance(Context context) {
        if (instance == null) instance = new SoundPlayer();
        return instance;
    }

    public static void play(int soundId) {
        instance.tones.startTone(TONES[soundId], 200);
    }
}
