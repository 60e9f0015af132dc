/*
 * Captures mono 16-bit PCM at 16000 Hz from the voice-recognition source and passes each buffer to
 * Recorder.copyData on a background thread. All state is static and shared: the current
 * AudioRecord, the buffer size, the recording flag and the thread. startRecording tears down any
 * existing recorder before building a new one. stopRecording clears the flag before releasing the
 * recorder, which ends the capture loop.
 */
package com.norvovio.libspeechane;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.nordaza.code.util.CheckUtil;

public class Recording {

  private static final int RECORDER_SAMPLERATE = 16000;

  private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

  /**
   * Volatile because the capture thread reads it on every loop pass to detect that it has been
   * stopped or replaced.
   */
  private static volatile AudioRecord recorder = null;

  /**
   * Minimum buffer size in bytes for the format above. It is recomputed by init and
   * startRecording, and the capture buffer is allocated with this size.
   */
  private static int bufferSize = 0;

  private static Thread recordingThread = null;

  private static volatile boolean isRecording = false;
  private static Recording recording = null;
    private static float recorderGain = 1.0f;

  private static AudioRecord.OnRecordPositionUpdateListener updateListener;
    // singleton
    private Recording() {

    }

    public static synchronized Recording getInstance() {
        if (recording == null)
            recording = new Recording();

        return recording;
    }
  public static void init(Recorder recorder){
      bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, AudioFormat.CHANNEL_IN_MONO, RECORDER_AUDIO_ENCODING);
  }

  public static void init(Recorder recorder, float gain) {
      setGain(gain);
      init(recorder);
  }
  public static float getGain() {
      return recorderGain;
  }

  public static void setGain(float gain){
      recorderGain = gain;
  }

  private static short getShort(int argB1, int argB2) {
        return (short) ((argB1 & 0xff) + ((argB2 & 0xff) << 8));
    }

  /**
   * The new recorder starts only if getState() returns 1 (AudioRecord.STATE_INITIALIZED);
   * otherwise it stays created but not started. The capture thread keeps the recorder it was
   * started with, so a later startRecording makes the old thread's loop stop.
   */
  public static void startRecording() {

      try {
          if (!CheckUtil.isEmpty(recorder)) {
              stopRecording();
          }
          bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, AudioFormat.CHANNEL_IN_MONO, RECORDER_AUDIO_ENCODING);
          // ERROR_BAD_VALUE means the format is not supported, and no recorder is built in that
          // case.
          if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
              recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, RECORDER_SAMPLERATE,
                      AudioFormat.CHANNEL_IN_MONO, RECORDER_AUDIO_ENCODING, bufferSize);

              int i = recorder.getState();
              if (i == 1) {
                  recorder.startRecording();

                  isRecording = true;
                  final AudioRecord current = recorder;
                  recordingThread = new Thread(new Runnable() {
                      @Override
                      public void run() {
                          writeAudioData(current);
                      }
                  }, "AudioRecorder Thread");

                  recordingThread.start();
              }
          } else {
              isRecording = false;
              if (!CheckUtil.isEmpty(recorder)) {
                  stopRecording();
              }
          }
      }catch (java.lang.UnsatisfiedLinkError e){
        e.printStackTrace();
        recorder = null;
      }catch (Exception e){
        e.printStackTrace();
          recorder = null;
      }
  }

  /**
   * Reads into a buffer of bufferSize bytes in a loop. Reads that return ERROR_INVALID_OPERATION
   * are skipped, and any exception clears isRecording.
   */
  private static void writeAudioData(AudioRecord current) {
      try{
          byte data[] = new byte[bufferSize];
          int read_count = 0;
          // process audio data as long as recording, and only from the recorder this thread was started with
          while(isRecording && recorder == current) {
              read_count = current.read(data,0,bufferSize);
              if(AudioRecord.ERROR_INVALID_OPERATION != read_count)
                  Recorder.getInstance().copyData(data,bufferSize);
          }
      } catch(Exception e) {
          isRecording = false;
          e.printStackTrace();
      }
  }
  
  /**
   * Synchronized against concurrent stops. isRecording is cleared before stop and release so the
   * capture loop exits, and recorder is set to null even if stop throws.
   */
  public static synchronized void stopRecording() {

      try{
          if (!CheckUtil.isEmpty(recorder)) {
              Log.d("SpeechChallenge","stopRecording");
              isRecording = false;
              recorder.stop();
              recorder.release();
              recorder = null;
          }
      }catch (Exception e){
          e.printStackTrace();
          recorder = null;
          isRecording = false;
      }
  }

}
