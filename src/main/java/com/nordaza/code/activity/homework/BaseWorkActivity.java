/*
 * Base for homework report screens. It holds the question list, static selection, progress and
 * submit state shared across instances, and a 100 ms tick timer. startTimer creates the Timer and
 * schedules tickTask, which posts onTick(1) to the main thread every 100 ms. stopRecording, for
 * listen-type books, releases the player, switches book type to 13, and then calls onStopped and
 * onTick(0). Subclasses supply onTick and onStopped.
 */
package com.nordaza.code.activity.homework;

import android.os.Handler;

import com.nordaza.code.base.BaseBitmapActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.homework.BigQuestion;
import com.nordaza.code.service.AudioPlayer;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.FileUtils;
import com.nordaza.code.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 作业汇报基类
 */

public abstract class BaseWorkActivity extends BaseBitmapActivity {

  /**
   * Static, so the selected group and sub-question survive across activity instances;
   * getItemPosition reads both.
   */
  protected static int selectedIndex = 0;
  protected static int selectedSubIndex = 0;

  protected static boolean submitting = false;

  /**
   * Static counters shared by every screen; resetProgress zeroes progress and sets a new total.
   */
  public static int progress = 0;
  public static int total = 0;

  protected long startTime = 0;

  // 数据
  protected List<BigQuestion> questions = new ArrayList<>();

  protected static String audioDir = "";

  protected Timer timer = null;// 计时器
  protected boolean paused = false;

  /**
   * Runs on the Timer thread, so it forwards each tick to uiHandler instead of calling onTick
   * directly.
   */
  protected TimerTask tickTask = new TimerTask() {
    @Override
    public void run() {
      uiHandler.post(new Runnable() {
        @Override
        public void run() {
          onTick(1);
        }
      });
    }
  };

  /**
   * Declared after tickTask, but it is assigned during construction, before any timer can run the
   * task.
   */
  protected final Handler uiHandler = new Handler();

  protected abstract void onTick(int i);

  protected abstract void onStopped();

  @Override
  protected void initTitleBar() {
    bookType = -1;
  }

  public static void resetProgress(int total) {
    progress = 0;
    BaseWorkActivity.total = total;
  }

  public static void incrementProgress() {
    progress++;
  }

  /**
   * 前进一步
   */
  protected boolean advance() {
    if (progress >= total) {
    }

    incrementProgress();
    return true;
  }

  /**
   * Does nothing unless isListenType(); onStopped runs before onTick(0) so subclasses see the stop
   * before the final tick.
   */
  protected void stopRecording() {
    if (isListenType()) {
      AudioPlayer.releasePlayer();
      setBookType(13);
      onStopped();
      onTick(0);
    }
  }

  /**
   * 开始计时
   */
  protected void startTimer() {
    // tickTask is one TimerTask per instance, and Timer.schedule throws IllegalStateException for
    // a task already scheduled, so this may run only once per instance.
    timer = new Timer();
    setBookType(-1);
    scheduleTick();
  }

  protected void saveTempAudio(String name, String audioPath) {
    FileUtils.CopySdcardFileDir(KutingshuoLibrary.getInstance().getHomeDir() + "temp/__tmp.wav",
        KutingshuoLibrary.getInstance().getHomeDir() + name, audioPath);
  }

  /**调取计时器
   * */
  protected void scheduleTick() {
    if (!CheckUtil.isEmpty(timer)) {
      // First tick after 100 ms, then every 100 ms; with no timer, nothing is scheduled.
      timer.schedule(tickTask, 100, 100);
    }

  }

  @Override
  public void onPause() {
    super.onPause();
    // Releasing the player on pause stops playback once the screen leaves the foreground.
    AudioPlayer.releasePlayer();
  }

  @Override
  public void onResume() {
    super.onResume();
    // pageType is taken from the book type only while it is still -1, so later resumes keep the
    // first value.
    if (pageType == -1) {
      pageType = getBookType();
    }
  }

  public static int getSelectedIndex() {
    return selectedIndex;
  }

  public static void setSelectedIndex(int selectedIndex) {
    BaseWorkActivity.selectedIndex = selectedIndex;
  }

  public static int getSelectedSubIndex() {
    return selectedSubIndex;
  }

  /**
   * Returns a 1-based position over all sub-questions. With info sizes 3, 2, 4, selectedIndex 2
   * and selectedSubIndex 1, idx 2 gives 2 + 3 + 2 = 7; idx 1 gives 1 + 3 = 4, the first
   * sub-question of group 1. Groups with empty info add nothing.
   */
  public int getItemPosition(int idx) {
    int pos = idx == selectedIndex ? selectedSubIndex + 1 : 1;
    int i = 0;
    for (BigQuestion question : questions) {
      if (!CheckUtil.isEmpty(question.info) && i < idx) {
        pos += question.info.size();
      }
      i++;
    }
    return pos;
  }

  public static void setSelectedSubIndex(int selectedSubIndex) {
    BaseWorkActivity.selectedSubIndex = selectedSubIndex;
  }

  public static int getProgress() {
    return progress;
  }

  public static void setProgressValue(int progress) {
    BaseWorkActivity.progress = progress;
  }

  public static int getTotal() {
    return total;
  }

  public static void setTotal(int total) {
    BaseWorkActivity.total = total;
  }

  public static String buildBaseUrl(String url, String studentId) {
    String bu = "";
    if (!CheckUtil.isEmpty(url)) {
      bu = url + "/";
      if (!bu.startsWith("http://") && !bu.startsWith("https://")) {
        bu = "http://" + bu;
      }
      PreferencesUtil.putPreferences("bigQuestion_BASE_URL" + studentId, bu);
    }
    return bu;
  }

  /**
   * Static flag shared across screens, read and written only through these accessors here.
   */
  public static boolean isSubmitting() {
    return submitting;
  }

  public static void setSubmitting(boolean submitting) {
    BaseWorkActivity.submitting = submitting;
  }

}
