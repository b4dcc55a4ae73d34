package cn.garvevel.phone.util;

import android.media.MediaPlayer;
import android.net.Uri;
import android.media.PlaybackParams;

import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.service.MkfileDownLoad;

import java.io.File;

/**
 * The one player for lesson audio and recordings: a URL, a recording or a downloaded lesson file
 * (found with getAudioPath) or its server copy, the latter two at the member's listening speed. A
 * new play stops the one before; the listener set last hears how it ends.
 */
public class AudioPlayer {

    public interface PlayerListener {
        /** The audio could not be played. */
        void onError();

        /** Playback ended or was stopped. */
        void onStop();
    }

    private static AudioPlayer instance;
    private MediaPlayer player;
    private PlayerListener listener;

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) instance = new AudioPlayer();
        return instance;
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    /** Plays a URL or a local file. */
    public void play(String source) {
        play(source, 1f);
    }

    /**
     * Plays the downloaded file path (from getAudioPath) at speed; while the file is not on the
     * device ("" path) the server's copy, by its name and audio code, through download/playCode.
     */
    public void play(String path, String name, String code, float speed) {
        play(TextUtils2.isBlank(path) ? ApiEndpoints.buildApiUrl("download/playCode") + "?userId=" + HttpConfig.userId
                + "&filePath=" + Uri.encode(name) + "&code=" + Uri.encode(code) : path, speed);
    }

    private void play(String source, float speed) {
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            mp.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            mp.start();
        });
        player.setOnCompletionListener(mp -> {
            release();
            if (listener != null) listener.onStop();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            release();
            if (listener != null) listener.onError();
            return true;
        });
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (Exception e) {
            release();
            if (listener != null) listener.onError();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** Stops what is playing; the listener hears onStop. */
    public void stop() {
        if (player == null) return;
        release();
        if (listener != null) listener.onStop();
    }

    public void release() {
        if (player == null) return;
        player.release();
        player = null;
    }

    /**
     * The downloaded copy of a lesson's audio file: base folder / word, phrase, phonetic or
     * sentence (type 0, 3, 5, any other) / lessonId / the file name of name. "" when it is not
     * on the device.
     */
    public String getAudioPath(String lessonId, int type, String name) {
        String folder = type == MkfileDownLoad.TYPE_WORD ? "word" : type == MkfileDownLoad.TYPE_PHRASE ? "phrase" : type == MkfileDownLoad.TYPE_PHONETIC ? "phonetic" : "sentence";
        File file = new File(FilePaths.getBaseDir() + File.separator + folder + File.separator + lessonId, new File(name).getName());
        return file.exists() ? file.getPath() : "";
    }
}
