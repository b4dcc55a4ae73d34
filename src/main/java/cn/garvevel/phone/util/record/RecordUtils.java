package cn.garvevel.phone.util.record;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the microphone into dir/fileName.wav (16 kHz, mono, 16 bit), reporting the loudness
 * while it runs. It stops by itself after maxSeconds and then calls onStop; stopRecord ends it
 * earlier without a call, returning once the file and its header are written.
 */
public class RecordUtils {

    public interface RecordVolumeListener {
        /** Loudness of the last buffer in dB, 0 (silence) to about 90. */
        void onVolumeChanged(int volume);

        /** The recording reached its time limit, or the microphone failed, and was saved. */
        void onStop();
    }

    private static final int RATE = 16000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean recording;
    private final Object lock = new Object();
    /** The file being written (its header left blank until finish), null once finished. */
    private RandomAccessFile out;
    private long bytes;

    public RecordUtils(Context context) {
    }

    /** Ready for startRecord; returns itself. */
    public RecordUtils prepare() {
        return this;
    }

    public boolean isIdle() {
        return !recording;
    }

    public void startRecord(String fileName, String dir, int maxSeconds, RecordVolumeListener listener) {
        File file = new File(dir, fileName + ".wav");
        file.getParentFile().mkdirs();
        synchronized (lock) {
            bytes = 0;
            try {
                out = new RandomAccessFile(file, "rw");
                out.setLength(0);
                out.write(new byte[44]);
            } catch (IOException e) {
                out = null; // nothing is recorded; the recording ends as if the microphone failed
            }
        }
        recording = true;
        new Thread(() -> {
            boolean timeUp = record(maxSeconds, listener);
            recording = false;
            if (timeUp) main.post(listener::onStop);
        }).start();
    }

    /** Ends the recording; the file and its header are written when it returns (a read under way is dropped). */
    public void stopRecord() {
        recording = false;
        finish();
    }

    /** Writes the wav until stopRecord or the time limit; true when it did not end by stopRecord. */
    private boolean record(int maxSeconds, RecordVolumeListener listener) {
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), RATE / 5);
        AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        byte[] buffer = new byte[size];
        long limit = 2L * RATE * maxSeconds;
        try {
            mic.startRecording();
            while (recording && bytes < limit) {
                int n = mic.read(buffer, 0, (int) Math.min(size, limit - bytes));
                if (n <= 0) break;
                synchronized (lock) {
                    if (!recording || out == null) break;
                    out.write(buffer, 0, n);
                    bytes += n;
                }
                int volume = volume(buffer, n);
                main.post(() -> listener.onVolumeChanged(volume));
            }
        } catch (IOException e) {
            // what was written stays; the recording ends as if time were up
        } finally {
            mic.release();
            finish();
        }
        return recording;
    }

    /** Writes the header for what was recorded and closes the file, once. */
    private void finish() {
        synchronized (lock) {
            if (out == null) return;
            try {
                out.seek(0);
                out.write(wavHeader(bytes));
                out.close();
            } catch (IOException e) {
                // what was written stays
            }
            out = null;
        }
    }

    private static int volume(byte[] pcm, int length) {
        double sum = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            short sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += sample * sample;
        }
        return (int) Math.max(0, 10 * Math.log10(sum / Math.max(1, length / 2)));
    }

    private static byte[] wavHeader(long dataBytes) {
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt((int) (36 + dataBytes)).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt((int) dataBytes);
        return b.array();
    }
}
