/*
 * Plays the video URL of one unit, with a title bar, a bottom bar, a seek bar and time labels.
 * startVideo starts playback and a polling thread that reads position and duration every 500 ms
 * and posts them to the UI. The same thread triggers the auto-hide of both bars 4 to 4.5 s after
 * the last touch. On mobile data, both the startup check and the network observer pause the video
 * and ask the user, until the user has confirmed twice. onPause saves the position and stops
 * polling, and onResume seeks back and restarts it. duration, playPosition, currentTime and
 * progressRunning are shared between the UI thread and the polling thread.
 */
package com.nordaza.code.activity.video;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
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
import android.widget.Toast;
import android.widget.VideoView;

import com.nordaza.code.model.model.VideoUnitListModel;
import com.nordaza.code.net.netobserver.NetMonitor;
import com.nordaza.code.net.netobserver.NetObserver;
import com.nordaza.code.net.netobserver.Network;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.NetworkUtils;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.ktslib.R;

public class WeiKeVideoActivity extends Activity implements View.OnClickListener {
	private Context context;
	private TextView currentTimeText = null;
	private TextView totalTimeText = null;
	private TextView titleText = null;
	private SeekBar progressBar = null;
	private VideoView videoView = null;
	private ImageView playButton = null;

	private VideoUnitListModel unitModel = null;

	private RelativeLayout titleLayout = null;
	private RelativeLayout bottomLayout = null;
	private RelativeLayout toolsLayout = null;
	private LinearLayout backLayout = null;
	/**
	 * Set only when onPause found the video playing, so onResume restores just that case.
	 */
	private boolean resumeNeeded = false;
	private int savedPosition = 0;
	/**
	 * On Wi-Fi the observer dismisses any prompt. If the duration is already known (duration > 0),
	 * it continues playback; otherwise it restarts from startVideo. On mobile data it pauses and
	 * asks, while the confirmation count is below 2.
	 */
	private NetObserver netObserver = new NetObserver() {

		@Override
		public void notify(NetObserver.NetAction netAction) {
			if (netAction.isAvailable()) {
				if (netAction.isWifi()) {
					DialogManager.getInstance().dismissDialog(true);
					if (duration > 0){
						videoView.start();//继续播放
					}else{
						startVideo();//重新开始播放视频
					}
				} else {
					if (PreferencesUtil.getPreferences("download_mobile_tip", 0) < 2) {
						videoView.pause();//非wifi网络时停止播放
						DialogManager.getInstance().showDefaultDialog(WeiKeVideoActivity.this, "当前网络模式在非wifi网络下，是否继续播放", "", null, "播放", "取消", new DialogManager.OkCancelListener() {
							@Override
							public void clickOk(String content) {
								videoView.start();//继续播放
								PreferencesUtil.putPreferences("download_mobile_tip",PreferencesUtil.getPreferences("download_mobile_tip", 0) + 1);
							}

							@Override
							public void clickCancel() {
								finish();
							}
						});
					}
				}
			}

			// This runs regardless of the branch above. With no active network, it warns the user
			// and pauses if a duration was already read.
			if (Network.getCurrentActiveNetwork(WeiKeVideoActivity.this) == null) {
				Toast.makeText(context, "当前无网络连接，请检查网络设置以及APP网络权限", 0).show();
				DialogManager.getInstance().dismissDialog(true);
				if (duration > 0){
					videoView.pause();;//暂停播放
				}
			}
		}
	};
	/**
	 * Updated by showControls, the play button and seek-bar touches; autoHideCheck measures the
	 * time since it.
	 */
	private long lastTouchTime = 0;
	/**
	 * Written by the polling thread before each auto-hide check.
	 */
	private long currentTime = 0;
	/**
	 * Becomes true only when the fade-out ends; taps check it to decide whether to show the bars
	 * again.
	 */
	private boolean controlsHidden = false;
	private AlphaAnimation controlAnimation = null;
	/**
	 * Cleared by pause, completion, error and destroy, and set again by each new polling thread
	 * when it starts.
	 */
	private boolean progressRunning = false;
	/** The newest progress thread; an older one stops when it sees it has been replaced. */
	private volatile Thread progressThread = null;
	private int playPosition = 0;
	/**
	 * Milliseconds. A value of 1 or less means the duration has not been read yet, and the polling
	 * thread keeps asking for it.
	 */
	private int duration = 0;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Keeps the screen on while this window is visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.study_videoplay_activity);
		this.context = this;
		titleText = (TextView) findViewById(R.id.video_play_name);
		playButton = (ImageView) findViewById(R.id.play_video_img_bt);
		playButton.setOnClickListener(this);
		currentTimeText = (TextView) findViewById(R.id.play_audio_time_text);
		totalTimeText = (TextView) findViewById(R.id.play_audio_full_time_text);
		progressBar = (SeekBar) findViewById(R.id.play_audio_seekbar);
		videoView = (VideoView) findViewById(R.id.play_video_sview);
		progressBar.setOnSeekBarChangeListener(new SeekListener());
		titleLayout = (RelativeLayout) findViewById(R.id.video_title_layout);
		titleLayout.setOnClickListener(this);
		bottomLayout = (RelativeLayout) findViewById(R.id.video_bottom_layout);
		bottomLayout.setOnClickListener(this);
		backLayout = (LinearLayout) findViewById(R.id.video_back_layout);
		backLayout.setOnClickListener(this);
		toolsLayout = (RelativeLayout) findViewById(R.id.video_showtools_layout);
		toolsLayout.setOnClickListener(this);
		unitModel = (VideoUnitListModel) getIntent().getSerializableExtra("WEIKE_UNIT_MODELmsg");
		// The intent must carry the unit model; an empty name falls back to the title "Video".
		if (CheckUtil.isEmpty(unitModel.getName())) {
			titleText.setText("Video");
		} else {
			titleText.setText(unitModel.getName());
		}
		// Playback starts before the network check, so on mobile data the video has already begun
		// and is then paused.
		startVideo();

		// 检查网络模式
		if (NetworkUtils.isConnectNetwork(this)) {
			if (!NetworkUtils.isWifiConnected(this)) {
				// Each OK raises the stored count by one; Cancel closes the player without raising
				// it. Example: at 0 the user is asked and OK gives 1, at 1 asked again and OK
				// gives 2, and from 2 on playback is not interrupted.
				if (PreferencesUtil.getPreferences("download_mobile_tip", 0) < 2) {
					videoView.pause();
					DialogManager.getInstance().showDefaultDialog(this, "当前网络模式在非wifi网络下，是否继续播放", "", null, "播放", "取消", new DialogManager.OkCancelListener() {
						@Override
						public void clickOk(String content) {
							videoView.start();//继续播放
							PreferencesUtil.putPreferences("download_mobile_tip",PreferencesUtil.getPreferences("download_mobile_tip", 0) + 1);
						}

						@Override
						public void clickCancel() {
							finish();
						}
					});
				}
			}
		}

		// Registered here and removed in onDestroy.
		NetMonitor.getInstance().addObserver(netObserver);
	}

	/**
	 * Fades both bars in over 2000 ms using one shared animation, and resets lastTouchTime so the
	 * 4 s auto-hide countdown starts again.
	 */
	private void showControls() {
		controlAnimation = new AlphaAnimation(0.0F, 1.0F);
		controlAnimation.setDuration(2000L);
		controlAnimation.setRepeatCount(0);
		controlAnimation.setFillAfter(true);
		controlAnimation.setStartOffset(0L);
		titleLayout.setAnimation(controlAnimation);
		bottomLayout.setAnimation(controlAnimation);
		controlAnimation.start();
		lastTouchTime = System.currentTimeMillis();
	}

	/**
	 * The 1000 ms fade keeps its end state, so the bars stay invisible. controlsHidden is set only
	 * when the fade finishes.
	 */
	private void hideControls() {
		controlAnimation = new AlphaAnimation(1.0F, 0.0F);
		controlAnimation.setDuration(1000L);
		controlAnimation.setRepeatCount(0);
		controlAnimation.setFillAfter(true);
		controlAnimation.setStartOffset(0L);
		controlAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				controlsHidden = true;
			}
		});
		titleLayout.setAnimation(controlAnimation);
		bottomLayout.setAnimation(controlAnimation);
		controlAnimation.start();
	}

	/**
	 * Hides only within a 500 ms window, so with 500 ms polling about one tick fires the hide
	 * rather than every later tick. Example: a touch at 10000 ms hides at a tick at 14200 ms, and
	 * a tick at 14700 ms is past the window.
	 */
	private void autoHideCheck() {
		if (currentTime - lastTouchTime >= 4000L
				&& currentTime - lastTouchTime <= 4500L) {

			if(!CheckUtil.isEmpty(controlAnimation)){
				controlAnimation.cancel();
			}
			hideControls();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressRunning = false;
		NetMonitor.getInstance().delObserver(netObserver);
	}

	/**
	 * A zero-length fade-in cancels any running fade and shows the bars at once.
	 */
	private void resetControls() {
		if(!CheckUtil.isEmpty(controlAnimation)){
			controlAnimation.cancel();
		}
		controlAnimation = new AlphaAnimation(0.0F, 1.0F);
		controlAnimation.setDuration(0L);
		controlAnimation.setRepeatCount(0);
		controlAnimation.setFillAfter(true);
		controlAnimation.setStartOffset(0L);
		titleLayout.setAnimation(controlAnimation);
		bottomLayout.setAnimation(controlAnimation);
		controlAnimation.start();
	}

	/**
	 * Seeks to 0 after start and launches the polling thread that updates the progress bar and
	 * time labels.
	 */
	private void startVideo() {
		showControls();
		videoView.setVideoURI(Uri.parse(unitModel.getSwf_url()));
		videoView.start();
		videoView.seekTo(0);
		startProgressThread();
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion stops polling, fills the bar, shows the full time and the play icon,
				// and then resets through onPlaybackFinished.
				progressRunning = false;
				progressBar.setProgress(progressBar.getMax());
				currentTimeText.setText(formatTime(duration));
				playButton.setImageResource(R.mipmap.icon_video_play);
				onPlaybackFinished();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {

				videoView.seekTo(0);
				progressRunning = false;
				// Returning false leaves the error unhandled here, so VideoView's own error
				// handling still runs.
				return false;
			}
		});
	}

	/**
	 * Each call spawns a new polling thread that runs until progressRunning is false or a newer
	 * one replaces it, so that two loops are not polling at once.
	 */
	private void startProgressThread() {
		// The new thread replaces the field, and an older loop sees that it has been replaced and
		// ends on its next check.
		progressThread = new Thread() {
			@Override
			public void run() {
				try {
					progressRunning = true;
					while (progressRunning && progressThread == this) {
						currentTime = System.currentTimeMillis();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								autoHideCheck();
							}
						});

						playPosition = videoView.getCurrentPosition();
						// getDuration can return -1 before the video is prepared, so it is read
						// again on every tick until it is above 1. setMax then gives the seek bar
						// a range in milliseconds.
						if (duration <= 1) {
							duration = videoView.getDuration();
							// setMax and the text views are posted to the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressBar.setMax(duration);
									totalTimeText
											.setText(formatTime(duration));
								}
							});
						}
						// A position of 0 is not shown, so the bar and label don't jump back to 0
						// while playback starts.
						if (playPosition >= 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressBar.setProgress(playPosition);
									currentTimeText.setText(formatTime(playPosition));
								}
							});
						}

						sleep(500L);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		progressThread.start();
	}

	/**
	 * Converts milliseconds to "m:s" without zero padding. Example: 125000 gives 125 s, which
	 * shows as "2:5".
	 */
	public String formatTime(int msec) {
		int diff = msec / 1000;
		int min = diff / 60;
		int sec = diff % 60;
		return min + ":" + sec;
	}

	/**
	 * Resets duration to 0 so the new polling thread reads it again. Playback itself is not
	 * restarted here.
	 */
	private void onPlaybackFinished() {
		resetControls();
		videoView.seekTo(0);
		playPosition = 0;
		duration = 0;
		controlsHidden = false;
		startProgressThread();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only a playing video is paused and remembered; a paused one is left as it is.
		if (videoView.isPlaying()) {

			if(!CheckUtil.isEmpty(controlAnimation)){
				controlAnimation.cancel();
			}
			playButton.setImageResource(R.mipmap.icon_video_play);
			savedPosition = videoView.getCurrentPosition();
			videoView.pause();
			progressRunning = false;
			resumeNeeded = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Seeks to the saved position and restarts polling; playback is not started here.
		if (resumeNeeded && !videoView.isPlaying()) {
			resumeNeeded = false;
			showControls();
			videoView.seekTo(savedPosition);
			savedPosition = 0;
			startProgressThread();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The play button toggles playback and its icon, and counts as a touch for the auto-hide
		// timer.
		if (id == R.id.play_video_img_bt) {
			lastTouchTime = System.currentTimeMillis();
			if (controlsHidden) {
				showControls();
				controlsHidden = false;
			}
			if (videoView.isPlaying()) {
				videoView.pause();
				playButton.setImageResource(R.mipmap.icon_video_play);
			} else {
				videoView.start();
				playButton.setImageResource(R.mipmap.icon_video_stop);
			}
		} else if (id == R.id.video_back_layout) {
			// The back button stops playback if it is playing, then closes the player.
			if(videoView.isPlaying()){
				videoView.stopPlayback();
			}
			finish();
		} else if (id == R.id.video_showtools_layout) {
			if (controlsHidden) {
				showControls();
				controlsHidden = false;
			}
		} else if (id == R.id.video_title_layout) {
			if (controlsHidden) {
				showControls();
				controlsHidden = false;
			}
		} else if (id == R.id.video_bottom_layout) {
			if (controlsHidden) {
				showControls();
				controlsHidden = false;
			}
		}
	}

	/**
	 * Only the end of a drag seeks. Because the bar's maximum is the duration, its progress is
	 * already a position in milliseconds. Touching the bar also resets the auto-hide timer.
	 */
	private class SeekListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			lastTouchTime = System.currentTimeMillis();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (videoView != null) {
				videoView.seekTo(progressBar.getProgress());
			}
		}
	}
}
