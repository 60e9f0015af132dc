/*
 * Stand-in for the speech engine (the native library behind com.norvovio.libspeechane.Recorder,
 * which does not ship here): a Robolectric shadow of Recorder's native methods. It records the
 * PCM that Recording feeds it, writes it as <home>/temp/__tmp.wav, and scores each word of the
 * reference text by how much of that word's share of the recording carries voice. It recognises
 * nothing. The result has the shape ScoreUtil and SentenceScoreXML read.
 */
package com.nordaza.stubspeech;

import com.norvovio.libspeechane.Recorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@Implements(Recorder.class)
public class ShadowRecorder {
    private static final int SAMPLE_RATE = 16000;
    /** The engine stops listening after this much audio. */
    private static final int MAX_BYTES = SAMPLE_RATE * 2 * 3 / 2;
    /** A 20 ms frame whose mean amplitude passes this counts as voice. */
    private static final int VOICE_LEVEL = 500;

    private static String homeDir = "";
    private static String[] words = new String[0];
    private static ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    private static boolean capturing;
    private static boolean ended;
    private static boolean endReported;
    private static String result = "";

    /** The app passes its home folder first; the models folder holds nothing the stand-in needs. */
    @Implementation
    protected static String recorderInit(String home, String dicPath) {
        homeDir = home.endsWith("/") ? home : home + "/";
        return "";
    }

    /** Starts an attempt: path names the file holding the words to say. */
    @Implementation
    protected static void recorderProcess(String path) {
        String text = "";
        try {
            text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            text = "";
        }
        synchronized (ShadowRecorder.class) {
            words = text.isEmpty() ? new String[0] : text.split("\\s+");
            pcm = new ByteArrayOutputStream();
            capturing = true;
            ended = false;
            endReported = false;
            result = "";
        }
        Recorder.internalStartRecording();
    }

    @Implementation
    protected void recorderStopProcess() {
        finish();
    }

    @Implementation
    protected static String recorderGetHypothesis() {
        return "";
    }

    /** "" while listening, then AudioRecordEnd once, then the scores. */
    @Implementation
    protected static synchronized String recorderGetResult() {
        if (!ended) {
            return "";
        }
        if (!endReported) {
            endReported = true;
            return "AudioRecordEnd";
        }
        return result;
    }

    @Implementation
    protected static void recorderCopy(byte[] data, int size) {
        boolean full;
        synchronized (ShadowRecorder.class) {
            if (!capturing) {
                return;
            }
            pcm.write(data, 0, Math.min(size, MAX_BYTES - pcm.size()));
            full = pcm.size() >= MAX_BYTES;
        }
        if (full) {
            finish();
        }
    }

    private static void finish() {
        byte[] audio;
        synchronized (ShadowRecorder.class) {
            if (!capturing) {
                return;
            }
            capturing = false;
            audio = pcm.toByteArray();
        }
        Recorder.internalStopRecording();
        writeWav(audio);
        String scores = score(audio, words.length);
        synchronized (ShadowRecorder.class) {
            result = scores;
            ended = true;
        }
    }

    /** One number per word, 0 to 10: the share of voiced frames in that word's slice. */
    static String score(byte[] audio, int wordCount) {
        StringBuilder xml = new StringBuilder("<invoke name=\"SpAnalyzeOneSentenceDone\"><array>");
        int samples = audio.length / 2;
        int frame = SAMPLE_RATE / 50;
        for (int w = 0; w < wordCount; w++) {
            int from = samples * w / wordCount;
            int to = samples * (w + 1) / wordCount;
            int frames = 0;
            int voiced = 0;
            for (int start = from; start + frame <= to; start += frame) {
                long sum = 0;
                for (int i = start; i < start + frame; i++) {
                    sum += Math.abs((short) ((audio[2 * i] & 0xff) | (audio[2 * i + 1] << 8)));
                }
                frames++;
                if (sum / frame > VOICE_LEVEL) {
                    voiced++;
                }
            }
            int number = frames == 0 ? 0 : Math.round(10f * voiced / frames);
            xml.append("<property><number>").append(number).append("</number></property>");
        }
        return xml.append("</array></invoke>").toString();
    }

    private static void writeWav(byte[] audio) {
        File file = new File(homeDir + "temp/__tmp.wav");
        file.getParentFile().mkdirs();
        try {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
            try {
                out.writeBytes("RIFF");
                out.writeInt(Integer.reverseBytes(36 + audio.length));
                out.writeBytes("WAVEfmt ");
                out.writeInt(Integer.reverseBytes(16));
                out.writeShort(Short.reverseBytes((short) 1));
                out.writeShort(Short.reverseBytes((short) 1));
                out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
                out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
                out.writeShort(Short.reverseBytes((short) 2));
                out.writeShort(Short.reverseBytes((short) 16));
                out.writeBytes("data");
                out.writeInt(Integer.reverseBytes(audio.length));
                out.write(audio);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
