/*
 * Java side of the NativeSpeech library: it loads the library when the class loads and wraps the
 * native recognizer calls behind one shared instance. init sets up the Recording buffer (and
 * optionally its gain), then initialises the native recognizer with a "models" directory. copyData
 * is how captured audio reaches native code, and static wrappers start and stop capture through
 * Recording. Most failures, including missing native methods, are caught, so callers get "" from
 * init or "AudioFailure" from the result getters instead of an exception.
 */
package com.norvovio.libspeechane;

import android.util.Log;

  public class Recorder {

  // Load the native speech libraries when the class is loaded.
  static {
    // "crystax" is loaded before "NativeSpeech". If loading fails the error is only logged, and
    // later native calls throw UnsatisfiedLinkError, which most wrappers catch.
    try {
      System.loadLibrary("crystax");
        System.loadLibrary("NativeSpeech");
    } catch (java.lang.UnsatisfiedLinkError e) {
      Log.e("JNI", "WARNING: Could not load NativeSpeech.so");
      e.printStackTrace();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  private static Recorder recorder = null;
  // singleton
  private Recorder(){

  }
  /**
   * Synchronized so that concurrent first calls still create a single instance.
   */
  public static synchronized Recorder getInstance() {
    if (recorder == null)
      recorder = new Recorder();

    return recorder;
  }

    /**
     * The models path is asset_dir plus "/models/"; for example, "speech" gives "speech/models/".
     * Recording is prepared before recorderInit so its buffer size is already set. Returns "" if
     * either step throws.
     */
    public String init(String sleep_word, String asset_dir) {

      String dic_path = asset_dir + "/models/";
      String sleep_word1 = sleep_word;
      String result = "";
      // init recording
      try {
        Recording.getInstance();
        Recording.init(this);
        result = recorderInit(sleep_word1, dic_path);
      }catch(java.lang.UnsatisfiedLinkError e) {
          e.printStackTrace();
      }catch(Exception e) {
          e.printStackTrace();
      }

    return result;
  }
  /**
   * Same as the other init, but stores gain in Recording first.
   */
  public String init(float gain, String sleep_word, String asset_dir) {

    String dic_path = asset_dir + "/models/";
    String sleep_word1 = sleep_word;
    String result = "";
      // init recording
      try {
        Recording.getInstance();
        Recording.init(this, gain);

        result = recorderInit(sleep_word1, dic_path);
      }catch (java.lang.UnsatisfiedLinkError e) {
          e.printStackTrace();
      }catch (Exception e) {
          e.printStackTrace();
      }

    return result;
  }

  public void startRecord(String path) {
    recorderProcess(path);
  }
  public void closeRecording() {
    try {

      recorderStopProcess();
    }
    catch (java.lang.UnsatisfiedLinkError e) {
      e.printStackTrace();
    } catch(Exception e) {
      e.printStackTrace();

    }

  }

  public void stopRecord(){

    try {
      recorderStopProcess();
    }
    catch (java.lang.UnsatisfiedLinkError e) {
        e.printStackTrace();
    } catch(Exception e) {
        e.printStackTrace();

    }

  }

  /**
   * Returns "AudioFailure" instead of throwing when the native call fails.
   */
  public String getHyp() {
      String hyp;
      try {
          hyp = recorderGetHypothesis();
      } catch (java.lang.UnsatisfiedLinkError e) {
          hyp = "AudioFailure";
      } catch (Exception e) {
          hyp = "AudioFailure";
      }

      return hyp;
  }
  public String getResult() {
      String result = null;
      try {
          result = recorderGetResult();
      } catch (java.lang.UnsatisfiedLinkError e) {
          result = "AudioFailure";
      } catch(Exception e) {
          result = "AudioFailure";
      }
      return result;
  }

  // Trace output is currently ignored.
  public static void addTrace(String trace) {
  }
  private static String nativeTrace = "";
  /**
   * Returns the stored trace and resets it to "", so each trace is returned only once.
   */
  public String getNativeTrace() {
      String trace = nativeTrace;
      nativeTrace = "";
      return trace;
  }

  /**
   * Called from Recording's capture thread for each buffer. Errors are dropped so that capture
   * keeps running.
   */
  public void copyData(byte[] data, int size){
    try{
        recorderCopy(data, size);
    }catch(java.lang.UnsatisfiedLinkError e){

    }catch(Exception e){
    }
  }

  /*
   * Wrapper method for starting audio capture through Recording
   */
  public static void internalStartRecording(){
    Log.d("SpeechChallenge", "Java: call start recording");
    Recording.getInstance();
      Recording.startRecording();
  }



  /*
   * Wrapper method for stopping audio capture through Recording
   */
  public static void internalStopRecording(){
    Log.d("SpeechChallenge", "Java: call stop recording");
    Recording.getInstance();
      Recording.stopRecording();
  }

  /**
   * Native methods implemented by the 'NativeSpeech' native library.
   */
  private static native String recorderInit(String s, String dicPath);
  private static native void recorderProcess(String path);
  private native void recorderStopProcess();
  private static native String recorderGetHypothesis();
  private static native String recorderGetResult();
  private static native void recorderCopy(byte[] data, int size);

}
