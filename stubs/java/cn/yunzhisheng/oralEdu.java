// Stand-in for the Unisound native oral evaluator (JNI class cn.yunzhisheng.oralEdu, not served).
// It does not score pronunciation: the score is only how long the voice lasts (10 ms frames well
// above the quietest ones) against the time the text's syllables take to say, so any sound of about
// that length scores high. The result JSON has that "score", the voiced span and the words of the
// text, each word with the sentence's score and its parts ("subwords": letter groups, see parts), each
// part with that score on the ten-point scale the app reads parts on.
package cn.yunzhisheng;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lorsano.core.LorsaNoEngine.ErrorCode;

public class oralEdu {

    static final int MS_PER_SYLLABLE = 200;
    static final int MS_PER_WORD_GAP = 50;

    private static String text;
    private static float coefficient;
    private static ByteArrayOutputStream pcm;
    private static String result;

    /** Nothing to load: the model folder must merely exist. */
    public static int init(String modelPath, short flags) {
        return new File(modelPath).isDirectory() ? 0 : ErrorCode.WRONG_MODEL.getCode();
    }

    /** mode is the service type; an OUT_SCORE_COEFFICIENT=x part scales the score. */
    public static synchronized int start(String mode, String refText, String modelPath) {
        pcm = null;
        result = null;
        if (refText == null) return ErrorCode.UNKNOWN.getCode();
        text = refText;
        coefficient = 1;
        int i = mode == null ? -1 : mode.indexOf("OUT_SCORE_COEFFICIENT=");
        if (i >= 0) coefficient = Float.parseFloat(mode.substring(i + 22).split("#")[0]);
        pcm = new ByteArrayOutputStream();
        return 0;
    }

    public static synchronized int recognize(byte[] data, int length) {
        if (pcm == null) return ErrorCode.UNKNOWN.getCode();
        pcm.write(data, 0, length);
        return 0;
    }

    public static synchronized int stop() {
        if (pcm == null) return ErrorCode.UNKNOWN.getCode();
        result = evaluate(text, pcm.toByteArray(), coefficient);
        pcm = null;
        return 0;
    }

    public static synchronized String getResult() {
        return result;
    }

    public static synchronized void release() {
        pcm = null;
        result = null;
    }

    public static ErrorCode toErrorCode(int code) {
        for (ErrorCode e : ErrorCode.values())
            if (e.getCode() == code) return e;
        return ErrorCode.UNKNOWN;
    }

    static String evaluate(String text, byte[] pcm, float coefficient) {
        double[] rms = new double[pcm.length / 320];
        for (int f = 0; f < rms.length; f++) {
            double sum = 0;
            for (int i = f * 320; i < f * 320 + 320; i += 2) {
                short s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
                sum += s * s;
            }
            rms[f] = Math.sqrt(sum / 160);
        }
        double[] sorted = rms.clone();
        Arrays.sort(sorted);
        double level = Math.min(600, Math.max(200, 3 * (sorted.length == 0 ? 0 : sorted[sorted.length / 10])));
        int voiced = 0, begin = -1, end = -1;
        for (int f = 0; f < rms.length; f++) {
            if (rms[f] > level) {
                voiced++;
                if (begin < 0) begin = f;
                end = f;
            }
        }
        List<String> words = new ArrayList<>();
        int expectedMs = 0;
        for (String w : text.split("[^A-Za-z']+")) {
            if (w.isEmpty()) continue;
            words.add(w);
            int syllables = w.toLowerCase().split("[aeiouy]+", -1).length - 1;
            if (syllables > 1 && w.toLowerCase().endsWith("e")) syllables--;
            expectedMs += Math.max(1, syllables) * MS_PER_SYLLABLE + (expectedMs > 0 ? MS_PER_WORD_GAP : 0);
        }
        double score = 0;
        if (voiced > 0 && expectedMs > 0) {
            double ratio = voiced * 10.0 / expectedMs;
            score = Math.min(100, 100 * Math.sqrt(Math.min(ratio, 1 / ratio)) * coefficient);
            score = Math.round(score * 10) / 10.0;
        }
        List<Map<String, Object>> wordList = new ArrayList<>();
        for (String w : words) {
            Map<String, Object> word = new LinkedHashMap<>();
            word.put("text", w);
            word.put("score", score);
            List<Map<String, Object>> subwords = new ArrayList<>();
            for (String part : parts(w)) {
                Map<String, Object> subword = new LinkedHashMap<>();
                subword.put("subtext", part);
                subword.put("score", Math.round(score) / 10.0);
                subwords.add(subword);
            }
            word.put("subwords", subwords);
            wordList.add(word);
        }
        Map<String, Object> line = new LinkedHashMap<>();
        line.put("sample", text);
        line.put("score", score);
        line.put("begin", begin < 0 ? -1 : begin * 10);
        line.put("end", end < 0 ? -1 : end * 10 + 10);
        line.put("words", wordList);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("score", score);
        json.put("lines", Arrays.asList(line));
        return new Gson().toJson(json);
    }

    /**
     * A word's parts, one a syllable as evaluate counts them: letter groups each ending with its vowels
     * (a, e, i, o, u, y), e.g. "ba|na|na"; the letters after the last vowels, and a final "e" of a word
     * of more parts, join the part before ("cat", "ap|ple" -> "apple").
     */
    static List<String> parts(String word) {
        List<String> parts = new ArrayList<>(Arrays.asList(word.split("(?i)(?<=[aeiouy])(?=[^aeiouy])")));
        String last = parts.get(parts.size() - 1);
        if (parts.size() > 1 && (!last.matches("(?i).*[aeiouy].*") || word.toLowerCase().endsWith("e"))) {
            parts.remove(parts.size() - 1);
            parts.set(parts.size() - 1, parts.get(parts.size() - 1) + last);
        }
        return parts;
    }
}
