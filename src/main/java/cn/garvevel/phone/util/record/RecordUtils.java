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
    private Thread writer;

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
        recording = true;
        writer = new Thread(() -> {
            boolean timeUp = record(file, maxSeconds, listener);
            recording = false;
            if (timeUp) main.post(listener::onStop);
        });
        writer.start();
    }

    public void stopRecord() {
        recording = false;
        try {
            if (writer != null && writer != Thread.currentThread()) writer.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Writes the wav until stopRecord or the time limit; true when it did not end by stopRecord. */
    private boolean record(File file, int maxSeconds, RecordVolumeListener listener) {
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), RATE / 5);
        AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        byte[] buffer = new byte[size];
        long bytes = 0, limit = 2L * RATE * maxSeconds;
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(0);
            out.write(new byte[44]);
            mic.startRecording();
            while (recording && bytes < limit) {
                int n = mic.read(buffer, 0, (int) Math.min(size, limit - bytes));
                if (n <= 0) break;
                out.write(buffer, 0, n);
                bytes += n;
                int volume = volume(buffer, n);
                main.post(() -> listener.onVolumeChanged(volume));
            }
            out.seek(0);
            out.write(wavHeader(bytes));
        } catch (IOException e) {
            // what was written stays; the recording ends as if time were up
        } finally {
            mic.release();
        }
        return recording;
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
