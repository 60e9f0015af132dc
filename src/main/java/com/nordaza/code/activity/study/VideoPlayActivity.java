/*
 * Plays one video full screen with a seek bar, elapsed and total time labels, and title and bottom
 * bars that fade out after a few seconds without touch. onCreate reads the unit name and video
 * path from the intent, falling back to a library default path, and calls startPlayback, which
 * starts the VideoView and a background progress thread. That thread wakes every 500 ms and posts
 * seek bar updates, time updates and the auto-hide check to the UI thread. It keeps running while
 * progressRunning is true and while it is still the thread stored in progressThread. Pause, resume
 * and completion stop that thread and start a new one, and lastTouchTime, currentTime and
 * controlsHidden are shared between the thread, the click handlers and the fade animations.
 */
package com.nordaza.code.activity.study;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

/**
 * 播放视频的界面
 */
public class VideoPlayActivity extends Activity implements View.OnClickListener {

    private TextView currentTimeText = null;
    private TextView totalTimeText   = null;
    private TextView nameText        = null;
    private SeekBar  seekBar         = null;
    private VideoView videoView      = null;
    private ImageView playButton     = null;

    private String unitName   = "Unit Video";
    private String videoPath  = "";

    private RelativeLayout titleLayout = null;
    private RelativeLayout bottomLayout = null;
    private RelativeLayout toolsLayout  = null;
    private LinearLayout   backLayout   = null;

    /**
     * Set only when onPause paused a playing video, so onResume restores the position only in that
     * case.
     */
    private boolean resumeAfterPause = false;
    /**
     * Playback position in milliseconds captured in onPause and used by onResume, which then
     * resets it to 0.
     */
    private int savedPosition = 0;
    /**
     * Time of the last user interaction in ms; autoHideControls measures the idle time from here.
     */
    private long lastTouchTime = 0;
    /**
     * Clock time sampled by the progress thread on each tick and read on the UI thread by
     * autoHideControls.
     */
    private long currentTime   = 0;

    /**
     * Becomes true only after the fade-out animation ends; each tap handler checks it to fade the
     * bars back in.
     */
    private boolean controlsHidden = false;

    /**
     * The animation currently applied to the title and bottom bars; it is cancelled before a
     * replacement is started so two fades do not overlap.
     */
    private AlphaAnimation fadeAnimation = null;

    /**
     * Loop flag for the progress thread; cleared on completion, error, pause and destroy, and set
     * true again by each new thread when it starts.
     */
    private boolean progressRunning  = false;
    /** The newest progress thread; an older one stops when it sees it has been replaced. */
    private volatile Thread progressThread = null;
    /**
     * Last position and duration in ms read from the VideoView by the progress thread, kept in
     * fields so the runnables posted to the UI thread can read them.
     */
    private int     playbackPosition = 0;
    private int     videoDuration    = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this window is shown, so the display does not sleep during
        // playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.study_videoplay_activity);

        nameText      = (TextView) findViewById(R.id.video_play_name);
        playButton    = (ImageView) findViewById(R.id.play_video_img_bt);
        playButton.setOnClickListener(this);
        currentTimeText = (TextView) findViewById(R.id.play_audio_time_text);
        totalTimeText   = (TextView) findViewById(R.id.play_audio_full_time_text);
        seekBar   = (SeekBar) findViewById(R.id.play_audio_seekbar);
        videoView = (VideoView) findViewById(R.id.play_video_sview);
        seekBar.setOnSeekBarChangeListener(new SeekChangeListener());

        titleLayout  = (RelativeLayout) findViewById(R.id.video_title_layout);
        titleLayout.setOnClickListener(this);
        bottomLayout = (RelativeLayout) findViewById(R.id.video_bottom_layout);
        bottomLayout.setOnClickListener(this);
        backLayout = (LinearLayout) findViewById(R.id.video_back_layout);
        backLayout.setOnClickListener(this);
        toolsLayout = (RelativeLayout) findViewById(R.id.video_showtools_layout);
        toolsLayout.setOnClickListener(this);

        unitName = getIntent().getStringExtra(AppConstants.LOOKANDSAY_READING_UNITNAME);
        // A missing or empty name shows the fixed title Video.
        if(CheckUtil.isEmpty(unitName)){
            nameText.setText("Video");
        }else{
            nameText.setText(unitName);
        }

        videoPath = getIntent().getStringExtra(AppConstants.LOOKANDSAY_READING_UNITVIDEO);
        // Without a path extra the library's default video is played; the concatenation with an
        // empty string always yields a String.
        if(CheckUtil.isEmpty(videoPath)){
            videoPath = KutingshuoLibrary.getInstance().getDefaultVideoPath()+"";
        }

        startPlayback();
    }

    private void showControls(){
        // Fades both bars from transparent to opaque over 2 s, and fill-after keeps them opaque;
        // resetting lastTouchTime restarts the idle countdown.
        fadeAnimation = new AlphaAnimation(0f, 1f);
        fadeAnimation.setDuration(2000L);
        fadeAnimation.setRepeatCount(0);
        fadeAnimation.setFillAfter(true);
        fadeAnimation.setStartOffset(0L);
        titleLayout.setAnimation(fadeAnimation);
        bottomLayout.setAnimation(fadeAnimation);
        fadeAnimation.start();

        lastTouchTime = System.currentTimeMillis();
    }

    private void hideControls(){
        // Fades the bars out over 1 s and keeps them transparent; controlsHidden flips only in
        // onAnimationEnd, so taps during the fade do not call showControls.
        fadeAnimation = new AlphaAnimation(1f, 0f);
        fadeAnimation.setDuration(1000L);
        fadeAnimation.setRepeatCount(0);
        fadeAnimation.setFillAfter(true);
        fadeAnimation.setStartOffset(0L);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                controlsHidden = true;
            }
        });
        titleLayout.setAnimation(fadeAnimation);
        bottomLayout.setAnimation(fadeAnimation);
        fadeAnimation.start();
    }

    private void autoHideControls(){
        // Acts only when idle time is between 4000 and 4500 ms, a window about one 500 ms tick
        // wide; with the last touch at 0, a tick at 4300 hides the bars while ticks at 3800 and
        // 4800 do nothing, so later ticks do not restart the fade.
        if(currentTime-lastTouchTime<4000L || currentTime-lastTouchTime>4500L){
            return;
        }

        if (!CheckUtil.isEmpty(fadeAnimation)) {
            fadeAnimation.cancel();
        }

        hideControls();
    }

    private void resetControlsFade(){
        if (!CheckUtil.isEmpty(fadeAnimation)) {
            fadeAnimation.cancel();
        }

        // A zero-length fade to full opacity snaps both bars visible at once, undoing the
        // fill-after transparency left by hideControls.
        fadeAnimation = new AlphaAnimation(0f, 1f);
        fadeAnimation.setDuration(0L);
        fadeAnimation.setRepeatCount(0);
        fadeAnimation.setFillAfter(true);
        fadeAnimation.setStartOffset(0L);
        titleLayout.setAnimation(fadeAnimation);
        bottomLayout.setAnimation(fadeAnimation);
        fadeAnimation.start();
    }

    private void startPlayback(){
        showControls();

        // The progress thread is started right after start(), while the duration is usually not
        // yet known, so the thread keeps querying it.
        videoView.setVideoPath(videoPath);
        videoView.start();
        videoView.seekTo(0);
        startProgressThread();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stops the current progress thread, pins the bar and time label to the end and
                // shows the play icon; restartPlayback then rewinds and starts a new thread
                // without calling start, so the video waits at the beginning for a tap.
                progressRunning = false;
                seekBar.setProgress(seekBar.getMax());
                currentTimeText.setText(formatTime(videoDuration));
                playButton.setImageResource(R.mipmap.icon_video_play);
                restartPlayback();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Rewinds and stops the progress loop; returning false lets VideoView's own error
                // handling run.
                videoView.seekTo(0);
                progressRunning = false;
                return false;
            }
        });
    }

    private void startProgressThread(){
        Thread thread = new Thread(){
            @Override
            public void run() {
                try{
                    // Each new thread sets the flag true, so starting one revives the loop after a
                    // pause or completion; the identity check makes an older thread still sleeping
                    // exit on its next check.
                    progressRunning = true;
                    while(progressRunning && progressThread == this){
                        currentTime = System.currentTimeMillis();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                autoHideControls();
                            }
                        });

                        playbackPosition = videoView.getCurrentPosition();
                        // getDuration can report -1 before the video is ready, so the duration is
                        // re-read on every tick while it is 1 or less; once known it becomes the
                        // seek bar max, making progress units milliseconds.
                        if(videoDuration<=1){
                            videoDuration = videoView.getDuration();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    seekBar.setMax(videoDuration);
                                    totalTimeText.setText( formatTime(videoDuration) );
                                }
                            });
                        }

                        // Positions below 1 ms are skipped, so the bar is not moved until playback
                        // has advanced.
                        if(playbackPosition<1){}else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    seekBar.setProgress(playbackPosition);
                                    currentTimeText.setText(formatTime(playbackPosition));
                                }
                            });
                        }
                        // This 500 ms sleep sets the polling rate that the 4000 to 4500 ms
                        // auto-hide window relies on; an interrupt ends the loop through the
                        // catch.
                        sleep(500L);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        };
        progressThread = thread;
        thread.start();
    }

    public String formatTime(int milliseconds){
        // Converts ms to minutes and seconds without zero padding; for example 125000 ms gives 125
        // s and the text 2:5.
        int seconds = milliseconds/1000;
        return String.valueOf(seconds/60)+":"+String.valueOf(seconds%60);
    }

    private void restartPlayback(){
        // Snaps the bars visible and clears controlsHidden; videoDuration is zeroed so the new
        // thread reads the duration again.
        resetControlsFade();

        videoView.seekTo(0);
        playbackPosition    = 0;
        videoDuration       = 0;
        controlsHidden      = false;
        startProgressThread();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a playing video is paused and remembered; a paused or finished one leaves
        // resumeAfterPause false, so onResume does nothing.
        if(videoView.isPlaying()){
            if (!CheckUtil.isEmpty(fadeAnimation)) {
                fadeAnimation.cancel();
            }

            playButton.setImageResource(R.mipmap.icon_video_play);
            savedPosition    = videoView.getCurrentPosition();
            videoView.pause();
            progressRunning     = false;
            resumeAfterPause    = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the saved position and restarts the progress thread but does not call start, so
        // the video stays paused with the play icon until tapped.
        if(resumeAfterPause && !videoView.isPlaying()){
            resumeAfterPause = false;
            showControls();
            videoView.seekTo(savedPosition);
            savedPosition = 0;
            startProgressThread();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the progress loop, so the thread ends after its current sleep.
        progressRunning = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.play_video_img_bt){
            // A tap on the play button counts as activity and restarts the idle countdown before
            // playback is toggled.
            lastTouchTime = System.currentTimeMillis();
            if(controlsHidden){
                showControls();
                controlsHidden = false;
            }

            if(videoView.isPlaying()){
                videoView.pause();
                playButton.setImageResource(R.mipmap.icon_video_play);
            }else{
                videoView.start();
                playButton.setImageResource(R.mipmap.icon_video_stop);
            }
        }else if(v.getId() == R.id.video_back_layout){
            // stopPlayback releases the player before the screen closes.
            if(videoView.isPlaying()){
                videoView.stopPlayback();
            }
            finish();
        }else if(v.getId() == R.id.video_showtools_layout){
            // Tapping the tools overlay or either bar only brings hidden controls back;
            // showControls is what resets lastTouchTime.
            if(controlsHidden){
                showControls();
                controlsHidden = false;
            }
        }else if(v.getId() == R.id.video_title_layout){
            if(controlsHidden){
                showControls();
                controlsHidden = false;
            }
        }else if(v.getId() == R.id.video_bottom_layout){
            if(controlsHidden){
                showControls();
                controlsHidden = false;
            }
        }
    }

    /**
     * Progress is in milliseconds because the progress thread sets the max to the video duration;
     * the seek happens only when the drag ends, and starting a drag counts as user activity.
     */
    private class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            lastTouchTime = System.currentTimeMillis();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if(videoView != null){
                videoView.seekTo(VideoPlayActivity.this.seekBar.getProgress());
            }
        }
    }
}
