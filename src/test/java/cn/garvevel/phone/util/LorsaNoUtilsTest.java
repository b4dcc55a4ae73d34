/*
 * Runs LorsaNoUtils' sentence scoring end to end against a local ScoringServer, with
 * ShadowAudioRecord feeding the microphone a fixed PCM clip or silence. Before each test, setUp
 * points the engine at the server through a system property, mounts external storage and creates
 * the app directories. evaluate() then starts scoring and pumps the main looper until the Recorder
 * subclass captures a result or an error. The cases cover speech scored above 60 and ended by
 * voice end, silence ended as no voice with a score of 0, a closed server ending in an error coded
 * -10 to -7, and scoring with storage unmounted. scoringServer, feedMicrophone and speech are
 * public and static, so other tests can use them.
 */
package cn.garvevel.phone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.LockSupport;

import app.asr.util.ServerAddresses;
import lorsano.core.EvalException;
import lorsano.core.LorsaNoEngine;
import speech.ScoringServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // BaseApplication joins the build with the screen cycle
public class LorsaNoUtilsTest {

    /**
     * A new server is created in setUp and closed in tearDown for each test.
     */
    private ScoringServer server;

    @Before
    public void setUp() throws Exception {
        server = new ScoringServer();
        // The engine finds the server through this property, and tearDown clears it so later tests
        // do not inherit this address.
        System.setProperty(ServerAddresses.LOCAL_PROPERTY, server.address());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FilePaths.setRootDirName("garvevel");
        FilePaths.initDirs();
    }

    @After
    public void tearDown() throws Exception {
        // Clearing the source stops later tests from reading from this test's feeder.
        ShadowAudioRecord.clearSource();
        System.clearProperty(ServerAddresses.LOCAL_PROPERTY);
        server.close();
    }

    @Test
    public void spokenSentenceIsScoredFromTheMicrophone() throws Exception {
        // evaluate returns once json or error is set, or when its poll limit runs out, so a null
        // json below means neither arrived in time.
        Recorder run = evaluate(speech(), "good morning");

        assertTrue(run.started);
        // The silence test asserts the opposite, so 20 separates the spoken clip from the fed
        // noise in this setup.
        assertTrue(run.volumes.stream().anyMatch(v -> v > 20));
        assertNotNull("no result, error " + run.error, run.json);
        assertEquals(LorsaNoEngine.StopReason.VoiceEnd, run.reason);
        JsonObject result = JsonParser.parseString(run.json).getAsJsonObject();
        assertTrue(result.toString(), result.get("score").getAsDouble() > 60);
        // The URL is passed as the assertion message, so a failure shows what was received.
        assertTrue(run.url, run.url.contains("/audio/play/"));
        // audioPath holds the value that startEvaluation returned, stored by evaluate.
        assertTrue(new File(run.audioPath).length() > 0); // the recording, as MP3
    }

    @Test
    public void silenceEndsAsNoVoiceWithZeroScore() throws Exception {
        // An empty clip means every sample the microphone gives is the quiet noise from
        // feedMicrophone.
        Recorder run = evaluate(new byte[0], "good morning");

        assertNotNull("no result, error " + run.error, run.json);
        assertEquals(LorsaNoEngine.StopReason.NoVoice, run.reason);
        // A delta of 0 requires a score of exactly 0.
        assertEquals(0, JsonParser.parseString(run.json).getAsJsonObject().get("score").getAsDouble(), 0);
        assertFalse(run.volumes.stream().anyMatch(v -> v > 20));
    }

    @Test
    public void unreachableServerEndsInAnErrorAndAllowsARetry() throws Exception {
        // Closing the server before evaluate leaves nothing listening at the configured address.
        server.close();
        Recorder run = evaluate(speech(), "good morning");

        assertNotNull(run.error);
        // The code must lie from -10 to -7 inclusive, and the error itself is the failure message.
        assertTrue(String.valueOf(run.error), run.error.code <= -7 && run.error.code >= -10);
        // isReady being true after the error shows a new evaluation can be started.
        assertTrue(run.isReady());
    }

    @Test
    public void sentenceIsScoredWhileStorageIsNotMounted() throws Exception {
        // This overrides setUp's mounted state, and scoring must still return a result.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Recorder run = evaluate(speech(), "good morning");

        assertNotNull("no result, error " + run.error, run.json);
        assertTrue(run.isReady());
    }

    /** Starts the scoring server stand-in, points the engine at it and lets the app record and store, as a screen's test needs. */
    public static ScoringServer scoringServer() throws Exception {
        // Does the same setup as setUp, plus granting record and storage permissions. The caller
        // gets the server back and has to close it.
        ScoringServer server = new ScoringServer();
        System.setProperty(ServerAddresses.LOCAL_PROPERTY, server.address());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return server;
    }

    /** Feeds the audio, then quiet noise, to the microphone at 16 kHz of the (test-driven) clock. */
    public static void feedMicrophone(byte[] audio) {
        // The fixed seed 1 makes the noise identical on every run.
        Random noise = new Random(1);
        // The start time comes from the uptime clock, which idling the main looper advances, so
        // the feed keeps pace with the idleFor calls in evaluate.
        long startMs = SystemClock.uptimeMillis();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int pos;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Blocks until the clock reaches the time these bytes would take to record. 16 kHz
                // 16-bit mono is 32 bytes per ms, so reading 3200 bytes at pos 0 waits until 100
                // ms after the start. parkNanos pauses 1 ms between checks while another thread
                // advances the clock.
                while (SystemClock.uptimeMillis() < startMs + (pos + size) / 32) {
                    LockSupport.parkNanos(1_000_000);
                }
                for (int i = 0; i < size; i += 2, pos += 2) {
                    // A sample counts as speech only when both of its bytes are inside the clip.
                    // An odd last byte is replaced by noise.
                    boolean speech = pos + 1 < audio.length;
                    // Little-endian decoding: the low byte is masked to 0–255 and the high byte is
                    // sign-extended by the shift. Noise is drawn evenly from -20 to 20.
                    short s = speech ? (short) ((audio[pos] & 0xff) | (audio[pos + 1] << 8)) : (short) (noise.nextInt(41) - 20);
                    // Writes the sample back little-endian, low byte first.
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                // It always reports the full size as read, so the recorder never sees an end of
                // stream.
                return size;
            }
        });
    }

    /** Feeds the microphone and waits for the listener's outcome. */
    private Recorder evaluate(byte[] audio, String sentence) throws Exception {
        feedMicrophone(audio);
        Recorder recorder = new Recorder();
        // The recorder listens to its own events and keeps them in its fields.
        recorder.setListener(recorder);
        recorder.audioPath = recorder.startEvaluation(sentence, 1f);
        // Up to 2000 rounds each advance the clock by 20 ms (40 s in all) and sleep 5 ms of real
        // time for the engine's threads. The loop stops as soon as a result or an error arrives.
        for (int i = 0; i < 2000 && recorder.json == null && recorder.error == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        return recorder;
    }

    /** good_morning.wav: "good morning" spoken by espeak-ng, 16 kHz mono PCM. */
    public static byte[] speech() throws Exception {
        try (InputStream in = LorsaNoUtilsTest.class.getResourceAsStream("/speech/good_morning.wav")) {
            byte[] wav = in.readAllBytes();
            // 44 bytes is the length of the canonical WAV header, so the copy starts at the first
            // sample.
            return Arrays.copyOfRange(wav, 44, wav.length); // 16 kHz mono 16-bit PCM after the header
        }
    }

    /**
     * Subclasses the class under test and records each callback in fields for the asserts. The
     * callbacks write these fields, and the test thread reads them after polling.
     */
    static class Recorder extends LorsaNoUtils implements LorsaNoUtils.LorsaNoListener {
        boolean started;
        List<Integer> volumes = new ArrayList<>();
        String json, url, audioPath;
        EvalException error;
        LorsaNoEngine.StopReason reason;

        Recorder() {
            super(RuntimeEnvironment.getApplication());
        }

        /**
         * Keeps the stop reason, then hands the call to LorsaNoUtils' own handling so its result
         * flow runs unchanged.
         */
        @Override
        public void onResult(LorsaNoEngine sdk, String rJson, boolean offline, String rUrl, LorsaNoEngine.StopReason reason) {
            this.reason = reason;
            super.onResult(sdk, rJson, offline, rUrl, reason);
        }

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public void onError(LorsaNoEngine engine, EvalException sdkError) {
            // Setting error ends evaluate's polling loop.
            error = sdkError;
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onResult(String rJson, String rUrl) {
            // Setting json ends evaluate's polling loop, and url is the playback address checked
            // for "/audio/play/".
            json = rJson;
            url = rUrl;
        }

        @Override
        public void onVolumeChanged(int volume) {
            volumes.add(volume);
        }
    }
}
