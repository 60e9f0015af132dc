/*
 * Plays a media file from the app cache through LibVLC while keeping a header-topped list of timed
 * sentences and a pager of SVG pages in step with playback. onResume shows a short dialog and, two
 * seconds later, binds the control buttons, loads the media and starts a background thread that
 * posts a tick every 100 ms. Each tick reads the player time, maps it to a sentence with
 * findSentenceIndex and, depending on repeatMode, either highlights and scrolls to that row, turns
 * the pager to its page and fills the overlay subtitles, or seeks back to loop a row range or an
 * A–B span. The fields currentSentence, rangeStart, rangeEnd, repeatMode and autoScroll are shared
 * by the list listeners, the control buttons, the tick handler and the row adapter, which reads
 * them to colour the current row and mark repeated rows. Touching an SVG page, tapping or
 * long-pressing rows and edge gestures on the control overlay all feed into the same
 * seek-and-highlight path.
 */
package com.quavevik.highlights;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavevik.screen.ScreenSize;
import com.quavevik.sync.Sentence;
import com.quavevik.sync.SyncManager;
import com.quavevik.util.DeviceUtils;
import com.quavevik.widget.AlertDialog2;
import com.quavevik.widget.CenterLayout;
import com.quavevik.widget.ExtendedViewPager;
import com.quavevik.widget.ListTouchHandler;
import com.quavevik.widget.TextViewOutline;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaList;
import org.videolan.libvlc.MediaPlayer;

/**
 * The SurfaceHolder.Callback methods have empty bodies; the surface view is looked up and disabled
 * in onCreate and resized only through setVideoSize and setupSurface.
 */
public class VideoSVGActivity extends Activity implements
		SurfaceHolder.Callback {
	private String playerState;

	private SurfaceHolder surfaceHolder;

	private SurfaceView surfaceView;

	private int videoHeight;

	private String filePath;

	private int videoWidth;

	private LibVLC libVlc;

	private MediaPlayer mediaPlayer;

	private Media media;

	private TextViewOutline subtitleEn, subtitleKr;

	private ImageButton playPauseButton, translationButton,
			screenRatioButton, speedUpButton, speedDownButton;

	public ImageButton soundButton, repeatButton, ratioButton,
			repeatAbButton, autoScrollButton;

	private TextView infoText, fileNameText;

	private RelativeLayout speedOnOffLayout;

	private TextView totalTimeText, currentTimeText;
	public TextView speedText;

	private AudioManager audioManager;

	/**
	 * resetHideTimer applies CONTROLS_TIMEOUT_MS as the auto-hide delay. PAUSE_TIMEOUT_MS is one
	 * hour and is used while paused or while waiting for the B point of an A–B repeat, so in those
	 * states the controls stay up.
	 */
	private static final int CONTROLS_TIMEOUT_MS = 3000;
	private static final int PAUSE_TIMEOUT_MS = 3600000;
	/**
	 * The row adapter shows repeat marks when repeatMode >= REPEAT_ONE, so REPEAT_RANGE and
	 * REPEAT_AB must stay numerically above REPEAT_ONE for their ranges to be marked.
	 */
	private static final int REPEAT_OFF = 801;
	private static final int REPEAT_ONE = 802;
	/**
	 * screenToggleListener steps screenMode with ++ and wraps past SCREEN_FULL, so the two screen
	 * modes must stay adjacent values.
	 */
	private static final int SCREEN_FIT = 701;
	private static final int SCREEN_FULL = 702;
	private static final int REPEAT_RANGE = 803;
	private static final int REPEAT_AB = 804;
	private static final int HEADER_MIN_HEIGHT = 260;
	/**
	 * These are the message codes for controlHandler. While the controls are shown, MSG_PROGRESS
	 * reschedules itself about once a second.
	 */
	private static final int MSG_HIDE_CONTROLS = 1;
	private static final int MSG_PROGRESS = 2;
	public static final String TAG = "LibVLCAndroidSample/VideoActivity";
	/**
	 * findSentenceIndex returns NO_INDEX when nothing matches, but onPlaybackTick tests the result
	 * against a literal -1, so this value must stay -1.
	 */
	private static final int NO_INDEX = -1;
	/**
	 * initControls reads maxVolume from the music stream, and setVolume uses it as the cap.
	 * volumeBase is only clamped at zero in onDown2 and added into the left-edge volume gesture.
	 */
	private int maxVolume, volumeBase;

	private boolean seeking;
	public SeekBar seekBar;
	/**
	 * onCreate sets this to the activity itself; it supplies the package name for the name-based
	 * resource lookups in initControls and the play icon code.
	 */
	private Context appContext;

	private Handler progressHandler;

	private Runnable progressUpdater;

	/**
	 * True while the control overlay counts as shown. It gates the MSG_PROGRESS loop and decides
	 * whether a single tap hides or shows the controls.
	 */
	private boolean controlsVisible;

	private float density;

	private Typeface typeface;

	private VideoSVGActivity activity;

	public RelativeLayout mediaController;

	private SharedPreferences prefs;

	private ExtendedViewPager viewPager;

	private DisplayImageOptions options;

	private ImageView imageView;

	private boolean isFullscreen;

	private ListView sentenceList;

	private RelativeLayout headerView;

	private LinearLayout backLayout;

	private OnShowListener showListener;

	private OnHideListener hideListener;

	private long mediaLength;

	private ListTouchHandler gestureHelper;

	/**
	 * setPlaybackRate keeps this within 0.5..maxRate, and the seek bar listener reapplies it to a
	 * freshly loaded player.
	 */
	private float playbackRate;

	private PagerAdapter pagerAdapter;

	public static final String EXTRA_LOCATION = "com.compdigitec.libvlcandroidsample.VideoActivity.location";

	/**
	 * loadMedia replaces this handler on every call, and onVideoLayoutChanged posts layout
	 * messages to it.
	 */
	private Handler vlcHandler;

	/**
	 * Static reference that onCreate sets to this activity.
	 */
	public static Context activityContext;
	public String sourceFilePath;
	String timeText = "";

	/**
	 * When true, applyOrientation sizes the video by the current orientation. When false it always
	 * uses the landscape sizing path with the action bar hidden.
	 */
	public boolean orientationAware = true;
	long lastPosition;
	String title;
	String highlightsDir;
	String bookName;
	CenterLayout videoRoot;
	TextView timeTextView;
	/**
	 * onCreate reads this once. SvgPagerAdapter gives pages the full width when it is above 720
	 * px.
	 */
	int screenWidth;
	/**
	 * 是否显示英文字幕
	 */
	private boolean showEnglish = true;
	/**
	 * 是否显示韩文字幕
	 */
	private boolean showKorean = false;

	private SentenceAdapter sentenceAdapter = null;

	/**
	 * 全部的朗读文
	 */
	private ArrayList<Sentence> sentences = new ArrayList<Sentence>();
	/**
	 * 图片缓存管理类ImageLoader
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * 屏播放模式
	 */
	private int screenMode = SCREEN_FIT;
	/**
	 * 重复播放模式
	 */
	private int repeatMode = REPEAT_OFF;
	/**
	 * AB重复播放模式
	 */
	private int repeatAbState = 0;
	/**
	 * 是否自动滚动
	 */
	public boolean autoScroll = true;
	/**
	 * 防止事件重复的标识
	 */
	private boolean suppressScroll = true;
	/**
	 * 长按后等待点击选择重复区间
	 */
	private boolean pendingJump = false;
	/**
	 * 重复播放旗标开始点
	 */
	private int rangeStart = -1;
	/**
	 * 重复播放旗标结束点
	 */
	private int rangeEnd = NO_INDEX;
	/**
	 * 重复播放AB开始时间
	 */
	private int abStartTime = NO_INDEX;
	/**
	 * 重复播放AB结束时间
	 */
	private int abEndTime = NO_INDEX;
	/**
	 * 最大播放速度
	 */
	private float maxRate = 2.0f;
	/**
	 * 视频长宽比
	 */
	private float videoAspect = -1;
	/**
	 * This value is offset by two from the sentences index: the highlighted row is
	 * sentences.get(currentSentence - 2). playSentence(i) stores i + 1 for list position i (the
	 * header sits at 0), so tapping list row 4 plays sentences.get(3) and stores 5, and row
	 * position 3 is coloured.
	 */
	private int currentSentence = 1;
	/**
	 * True while the sentence list is shown under the video. fullscreenListener toggles it, and
	 * SvgPagerAdapter reads it to pick the page width.
	 */
	private boolean listVisible = true;
	private boolean suspended = false;
	private RelativeLayout bottomBar;
	public RelativeLayout bottomTextLayout;
	/**
	 * Width-to-height ratio of 1.25 used only in portrait layout. SCREEN_FULL sets height = width
	 * / 1.25, so 1080 gives 864; SCREEN_FIT compares the video aspect against it.
	 */
	private float portraitAspect = 5.0f / 4.0f;
	public WebView svgView;
	GestureDetector gestureDetector;
	View.OnTouchListener touchListener;
	ScaleGestureDetector scaleDetector;
	/**
	 * The tick thread. startProgressThread replaces it only when it is null or has finished, so
	 * repeated starts reuse the one running thread.
	 */
	Thread progressThread = null;
	/**
	 * Runs on the main thread. MSG_HIDE_CONTROLS hides the overlay. MSG_PROGRESS refreshes the
	 * seek bar and posts itself again only while the controls are visible and no seek is in
	 * progress, so hideControls ends the loop by removing the pending message.
	 */
	private Handler controlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDE_CONTROLS:
				hideControls();
				break;
			case MSG_PROGRESS:
				long curPos = syncProgress();// 更新进度条

				if (!seeking && controlsVisible) {
					msg = obtainMessage(MSG_PROGRESS);
					// The delay is 1000 minus curPos modulo 1000. curPos is the player position
					// fraction truncated to a long, so it is 0 during playback and the delay is
					// 1000 ms.
					sendMessageDelayed(msg, 1000 - (curPos % 1000));
					updatePlayIcon();
				}
				break;
			}
		}
	};
	public static VideoSVGActivity getInstance() {
		return instance;
	}
	private static final VideoSVGActivity instance = new VideoSVGActivity();
	public void hideMediaController() {
		mediaController.setVisibility(View.INVISIBLE);
	}
	private int tickCount2 = 0, progressMax = 100;
	/**
	 * This is the loop condition of the tick thread. Callers set it true before
	 * startProgressThread, otherwise the new thread would exit at once; onDestroy sets it false to
	 * stop the loop after its current sleep.
	 */
	private boolean progressTicking = false;
	/**
	 * Last player time read by onPlaybackTick. showIntroAndStart seeks the newly loaded player to
	 * it, so after onPause releases or pauses the player, playback resumes near the same point.
	 */
	private long currentTime = 0;
	String label = "";
	public void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The app locks itself to portrait here. refreshControls later compares the requested
		// orientation to choose the ratio button icon.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.sample);
		backLayout = (LinearLayout) findViewById(R.id.left_layout_bt);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoSVGActivity.this.finish();
			}

		});
		listVisible = true;
		Intent intent = getIntent();
		sourceFilePath = intent.getStringExtra("sourceFilePath");
		title = intent.getStringExtra("title");
		bookName = intent.getStringExtra("bookName");
		// SvgPagerAdapter loads the numbered SVG page files from this directory,
		// cacheDir/Highlights/<title>.
		highlightsDir = getCacheDir().getAbsolutePath() + "/Highlights/"
				+ title;
		// This must run before the adapter is built below, because SentenceAdapter wraps this same
		// sentences list object rather than a copy.
		loadSentences();
		gestureDetector = new GestureDetector(getApplicationContext(),
				new SwipeGestureListener(getApplicationContext()));
		// Each touch on an SVG page sets suppressScroll for two seconds and posts its own reset.
		// During that window a page change made by swiping plays the first sentence of the new
		// page; see onPageSelected.
		touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				suppressScroll = true;
				new android.os.Handler().postDelayed(new Runnable() {
					public void run() {
						suppressScroll = false;
					}
				}, 2000);
				return true;
			}
		};
		// The same two-second window is opened at startup, so page selections made while the
		// screen is first set up also go through the sentence-playing branch.
		suppressScroll = true;
		new android.os.Handler().postDelayed(new Runnable() {
			public void run() {
				suppressScroll = false;
			}
		}, 2000);
		prefs = this.getSharedPreferences("Highlights",
				Context.MODE_PRIVATE);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.menu_side_logo_thumnail)
				.showImageForEmptyUri(R.drawable.menu_side_logo_thumnail)
				.showImageOnFail(R.drawable.error).cacheInMemory(true)
				.delayBeforeLoading(0).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		appContext = this;
		activityContext = this;
		screenWidth = DeviceUtils.getScreenWidth(appContext);
		// filePath is cacheDir/Highlights/<title>/<bookName>. loadMedia receives it each time
		// playback restarts from scratch.
		File mFi = new File(getCacheDir().getAbsolutePath() + "/Highlights/"
				+ title + "/" + bookName);
		filePath = new File(getCacheDir().getAbsolutePath() + "/Highlights/"
				+ title + "/" + bookName).getAbsolutePath();
		Log.i("mFi", filePath + ", " + mFi);

		playbackRate = 1.0f;

		showKorean = false;

		currentTime = 0;
		autoScroll = true;
		currentSentence = 1;

		videoRoot = (CenterLayout) findViewById(R.id.video_root);
		surfaceView = (SurfaceView) findViewById(R.id.surface);
		surfaceHolder = surfaceView.getHolder();
		surfaceView.setEnabled(false);
		surfaceHolder.addCallback(this);
		int labelColor = getResources().getColor(R.color.highlights_gray_title);
		sentenceList = (ListView) findViewById(R.id.sentence_list);
		// 字幕 TextView 勾边
		subtitleEn = (TextViewOutline) findViewById(R.id.video_subtitle_en);
		subtitleEn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		subtitleEn.setStroke(true, 7.f, labelColor);

		subtitleKr = (TextViewOutline) findViewById(R.id.video_subtitle_kr);
		subtitleKr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		subtitleKr.setStroke(true, 7.f, labelColor);

		View headerRoot = getLayoutInflater().inflate(
				R.layout.video_header_discription, null);
		headerView = (RelativeLayout) headerRoot
				.findViewById(R.id.video_header_discription);
		headerView.setMinimumHeight(HEADER_MIN_HEIGHT);
		mediaController = (RelativeLayout) findViewById(R.id.mediacontroller);

		// initControls, called just below, reads the maximum volume through audioManager, so this
		// lookup must come first.
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		activity = this;
		Log.i("context.", activity.mediaController + "");
		((TextView) headerView.findViewById(R.id.video_title)).setText(prefs
				.getString("title", ""));
		((TextView) headerView.findViewById(R.id.video_subtitle))
				.setText(prefs.getString("subject", ""));

		// The header takes list position 0, so a list position is always one more than its index
		// in sentences. The click, long-click and scroll code all subtract 1 for this reason.
		sentenceList.addHeaderView(headerRoot);
		sentenceAdapter = new SentenceAdapter(this,
				R.layout.video_sentence, sentences);

		sentenceList.setAdapter(sentenceAdapter);

		sentenceList.smoothScrollToPositionFromTop(0, 0, 0);

		try {
			// This first binding runs before any player exists. showIntroAndStart looks the
			// controls up again and then attaches their listeners through refreshUi.
			initControls(mediaController);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		bottomTextLayout = (RelativeLayout) findViewById(R.id.bottom_text);
		bottomTextLayout.setVisibility(View.GONE);
		viewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
		pagerAdapter = new SvgPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setPagingEnabled(true);
		// ViewPager raises an offscreen limit below 1 to 1, so neighbouring SVG pages are still
		// built.
		viewPager.setOffscreenPageLimit(0);
		// After 100 ms the pager shows its first page and the list shows its first row, once both
		// have had a chance to lay out.
		new android.os.Handler().postDelayed(new Runnable() {
			public void run() {
				viewPager.setCurrentItem(0);
				sentenceList.setSelection(0);
			}
		}, 100);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					// 监听viewPager的选择Page
					public void onPageSelected(int position) {
						// This branch runs only while suppressScroll is set. It finds the first
						// sentence whose page matches the new position; for example, swiping to
						// position 2 plays the first sentence with page 3. Page changes made by
						// updateSubtitles during normal playback happen with the flag cleared, so
						// they do not restart anything.
						if (suppressScroll) {
							for (int i = 0; i < sentences.size(); i++) {
								if (sentences.get(i).page - 1 == position) {
									// playSentence takes a list position, which is the sentence
									// index plus one.
									playSentence(i + 1);
									if (showEnglish) {
										ViewGroup.LayoutParams vlp = subtitleEn
												.getLayoutParams();
										vlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
										subtitleEn.setLayoutParams(vlp);
										subtitleEn
												.setText(sentences.get(i).text);
									} else {
										ViewGroup.LayoutParams vlp = subtitleEn
												.getLayoutParams();
										vlp.height = 0;
										subtitleEn.setLayoutParams(vlp);
									}
									if (showKorean) {
										ViewGroup.LayoutParams vlp = subtitleKr
												.getLayoutParams();
										vlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
										subtitleKr.setLayoutParams(vlp);
										subtitleKr
												.setText(sentences.get(i).translation);
									} else {
										ViewGroup.LayoutParams vlp = subtitleKr
												.getLayoutParams();
										vlp.height = 0;
										subtitleKr.setLayoutParams(vlp);
									}
									break;
								}

							}
						}
						if (position == 0) {
							sentenceList.setSelection(0);
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int position) {
					}
				});
		isFullscreen = false;
		// The video area starts square: its height is set to the screen width.
		ViewGroup.LayoutParams vplp = videoRoot.getLayoutParams();
		vplp.height = ScreenSize.getWidth(this);
		videoRoot.setLayoutParams(vplp);

		sentenceList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				switch (scrollState) {
				// A finger drag on the list turns auto-scroll off so playback stops moving the
				// list, and it shows the controls. The auto-scroll button turns it back on.
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					if (autoScroll) {
						resetHideTimer();
						autoScroll = false;
						autoScrollButton.setImageResource(R.drawable.ic_auto_off);
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		sentenceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int i, long l) {

						// Clearing the flag here means the page change caused by this row's
						// playback does not trigger the page-selected replay.
						suppressScroll = false;

						// This branch completes a range started by a long press. For example, a
						// long press on row 5 gives rangeStart 4 and rangeEnd 5. A later tap on
						// row 8 sets rangeEnd 8, so positions 4..7 repeat. A tap on row 2 instead
						// gives rangeStart 1 and rangeEnd 5. Tapping the same row leaves the range
						// as it is.
						if (pendingJump) {
							if (i - 1 == rangeStart)
								;
							else if (rangeStart > i - 1) {
								rangeEnd = rangeStart + 1;
								rangeStart = i - 1;
							} else {
								rangeEnd = i;
							}
							sentenceAdapter.notifyDataSetChanged();
							pendingJump = false;
						} else if (repeatMode == REPEAT_OFF) {
							// i > 0 skips the header row.
							if (i > 0) {
								progressTicking = true;
								startProgressThread();
								playSentence(i);
							}
							// If the player is stopped, it reloads filePath and starts it again.
							// playSentence then seeks the new player to the tapped row and
							// switches the icon to stop.
							if (!mediaPlayer.isPlaying()) {
								loadMedia(filePath);
								startTimeDisplay();
								startProgressThread();
								playSentence(i);

								playPauseButton.setImageResource(

								getResources().getIdentifier("ic_stop",
										"drawable", appContext.getPackageName()));

							}
						} else if (repeatMode == REPEAT_ONE) {
							// In single-row repeat, the tapped row becomes the repeated row: after
							// playSentence, currentSentence is i + 1, so the range is [i - 1, i).
							playSentence(i);
							rangeStart = 0 + currentSentence - 2;
							rangeEnd = 0 + currentSentence - 1;
							sentenceAdapter.notifyDataSetChanged();

						} else if (repeatMode == REPEAT_RANGE) {
							// A tap inside the range keeps looping it; for rangeStart 3 and
							// rangeEnd 6 that means rows 4..6. A tap outside plays that row and
							// turns repeat off.
							if (rangeStart < i && i <= rangeEnd)
								playSentence(i);
							else {
								playSentence(i);
								repeatMode = REPEAT_OFF;
								sentenceAdapter.notifyDataSetChanged();
							}
						} else if (repeatMode == REPEAT_AB) {
						}

					}

				});

		sentenceList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(
							AdapterView<?> adapterView, View view, int i,
							long l) {
						// i > 0 skips the header. For a sentence row, the code seeks to its start,
						// switches to REPEAT_RANGE with just that row, and arms pendingJump so the
						// next tap sets the other end.
						if (i > 0) {
							progressTicking = true;
							startProgressThread();
							if (!sentences.get(i - 1).isSeparator) {
								pendingJump = true;
								currentSentence = i + 1;
								mediaPlayer.setTime(sentences.get(i - 1).startTime);
								onPlaybackTick();
								repeatMode = REPEAT_RANGE;
								rangeStart = i - 1;
								rangeEnd = i;
								scrollToRow(currentSentence - 1);

								sentenceAdapter.notifyDataSetChanged();

							}
							// This can only match for separator rows, because a sentence row has
							// just set REPEAT_RANGE above.
							if (repeatAbButton != null
									&& repeatMode == REPEAT_AB) {
								repeatAbButton
										.setImageResource(R.drawable.ic_repeat_off);
								repeatMode = REPEAT_OFF;
							}
							// A sentence row keeps the REPEAT_RANGE set above. A separator steps
							// the mode by ++, which depends on REPEAT_OFF, REPEAT_ONE and
							// REPEAT_RANGE being consecutive (801, 802, 803); any value past
							// REPEAT_ONE wraps to REPEAT_OFF.
							if (!sentences.get(i - 1).isSeparator) {
								repeatButton
										.setImageResource(R.drawable.ic_replay_on);
							} else {
								repeatMode++;
								if (repeatMode > REPEAT_ONE) {
									repeatMode = REPEAT_OFF;
									repeatButton
											.setImageResource(R.drawable.ic_replay_off);
								} else {
									repeatButton
											.setImageResource(R.drawable.ic_replay_on);
								}
							}
							// For a sentence row, currentSentence is i + 1, so this recomputes the
							// same one-row range [i - 1, i). For a separator, currentSentence is
							// unchanged, so the range becomes the currently highlighted row.
							rangeStart = 0 + currentSentence - 2;
							rangeEnd = 0 + currentSentence - 1;
							sentenceAdapter.notifyDataSetChanged();
						}
						return false;
					}
				});

	}

	/**
	 * A timeout of 0 leaves the controls shown with no hide scheduled. Any other value replaces a
	 * pending hide with a new one. MSG_PROGRESS is sent at once so the seek bar refreshes straight
	 * away.
	 */
	public void showControls(int mPauseTimeoutMs) {
		if (!controlsVisible) {
			if (playPauseButton != null) {
				playPauseButton.requestFocus();
			}
			controlsVisible = true;

			if (showListener != null) {
				showListener.onShow();
			}
		}

		updatePlayIcon();
		controlHandler.sendEmptyMessage(MSG_PROGRESS);

		if (mPauseTimeoutMs != 0) {
			// 移除hide屏幕的消息
			controlHandler.removeMessages(MSG_HIDE_CONTROLS);
			Message msg = controlHandler.obtainMessage(MSG_HIDE_CONTROLS);
			// 发送hide屏幕消息，并注明延时时间
			controlHandler.sendMessageDelayed(msg, mPauseTimeoutMs);
		}
	}

	public void hideControls() {
		// When the controls are already hidden, this does nothing and the hide listener is not
		// called again. Otherwise removing MSG_PROGRESS ends the seek bar refresh loop started by
		// showControls.
		if (controlsVisible) {
			try {
				activity.mediaController.setVisibility(View.INVISIBLE);
				controlHandler.removeMessages(MSG_PROGRESS);
				infoText.setVisibility(View.INVISIBLE);

			} catch (IllegalArgumentException ex) {
			}
			controlsVisible = false;

			if (hideListener != null) {
				hideListener.onHide();
			}
		}
	}

	public static interface OnShowListener {
		void onShow();
	}

	public static interface OnHideListener {
		void onHide();
	}

	public void setShowListener(OnShowListener showListener) {
		this.showListener = showListener;
	}

	public void setHideListener(OnHideListener hideListener) {
		this.hideListener = hideListener;
	}

	/**
	 * Returns 0 and leaves the seek bar alone if there is no LibVLC instance or a seek is in
	 * progress. Otherwise it stores the media length in mediaLength and returns the position
	 * fraction truncated to a long.
	 */
	private long syncProgress() {
		long pos = 0;
		if (libVlc == null || seeking) {
			return pos;
		}
		pos = (long) mediaPlayer.getPosition();
		long duration = mediaPlayer.getLength();
		if (seekBar != null) {
			if (duration > 0) {
				long progress = (long) (1000.0F * mediaPlayer.getPosition());
				// The bar runs on a 0..100 scale (startTimeDisplay sets max 100), so a position
				// fraction of 0.37 becomes progress 37.
				seekBar.setProgress((int) (mediaPlayer.getPosition() * 100));// 使进度条的值为当前时间比总时间的比率
			}
		}
		mediaLength = duration;
		return pos;
	}

	/**
	 * 由进度线程每100毫秒触发，同步进度条和当前句子
	 */
	Handler playerHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Called on the main thread for every tick. It only syncs while playing. Exceptions,
			// such as calls on a player that releasePlayer has set to null, are caught so the tick
			// stream keeps going. Runnables posted with postDelayed on this handler run directly
			// and do not pass through this callback.
			try {
				if (mediaPlayer.isPlaying()) {
					syncProgress();
					onPlaybackTick();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	});

	public void startProgressThread() {
		if (progressThread == null || !progressThread.isAlive()) {
			// The thread only sleeps and posts; all player and view work happens on the main
			// thread through playerHandler.
			progressThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The thread runs until progressTicking is set false, which onDestroy does;
					// until then it keeps posting a tick every 100 ms.
					tickCount2 = progressMax;
					while (progressTicking) {
						try {
							Thread.sleep(100);
							Message message = Message.obtain();
							// playerHandler does not check what, so any value works here.
							message.what = 1004;
							// Send to Handler to synchronize playback status
							playerHandler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			progressThread.setPriority(Thread.MAX_PRIORITY);
			progressThread.start();
		}
	}

	/**
	 * 返回第一个开始时间在 t 之后（或为分隔项）的句子序号，找不到时返回 -1
	 */
	private int findSentenceIndex(long t) {
		// Returns the position of the first sentence that starts after t, or of the first
		// separator, plus one. With start times 0, 3000 and 6000 and t = 4000, index 2 matches and
		// 3 is returned, so the row being played is 3 - 2 = 1. indexOf returns the first equal
		// element, so duplicate entries map to the earlier one.
		for (Sentence sen : sentences) {
			if (t < sen.startTime || sen.isSeparator) {
				return sentences.indexOf(sen) + 1;
			}
		}
		return NO_INDEX;
	}

	/**
	 * Scrolls only while auto-scroll is on, but always updates the pager page and the overlay
	 * subtitles.
	 */
	private void highlightSentence(int newIndex) {
		if (autoScroll)
			scrollToRow(newIndex - 1);
		updateSubtitles(newIndex);
	}

	/**
	 * newIndex is findSentenceIndex's value, so list position newIndex - 1 holds
	 * sentences.get(newIndex - 2). The subtitle text comes from that row's text views. A null row
	 * or an out-of-range index throws and is caught, which leaves the subtitles unchanged.
	 */
	private void updateSubtitles(int newIndex) {
		try {
			TextView tv = (TextView) getChildViewAt(newIndex - 1, sentenceList)
					.findViewById(R.id.sentence);

			TextView tk = (TextView) getChildViewAt(newIndex - 1, sentenceList)
					.findViewById(R.id.sentence_kr);
			if (tv != null && tk != null) {
				if (sentenceList.isSmoothScrollbarEnabled()) {
					viewPager.setCurrentItem(sentences.get(newIndex - 2).page - 1,
							false);
					if (showEnglish) {
						ViewGroup.LayoutParams vlp = subtitleEn
								.getLayoutParams();
						vlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						subtitleEn.setLayoutParams(vlp);
						subtitleEn.setText(tv.getText().toString());
					} else {
						ViewGroup.LayoutParams vlp = subtitleEn
								.getLayoutParams();
						vlp.height = 0;
						subtitleEn.setLayoutParams(vlp);
					}
					if (showKorean) {
						ViewGroup.LayoutParams vlp = subtitleKr
								.getLayoutParams();
						vlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						subtitleKr.setLayoutParams(vlp);
						subtitleKr.setText(tk.getText().toString());
					} else {
						ViewGroup.LayoutParams vlpk = subtitleKr
								.getLayoutParams();
						vlpk.height = 0;
						subtitleKr.setLayoutParams(vlpk);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 滚动列表，使该行居中显示
	 */
	private void scrollToRow(int index) {
		// index is a list position. The row just before it is the one measured for height.
		View v = getChildViewAt(index - 1, sentenceList);
		if (v != null) {
			TextView tv = (TextView) v.findViewById(R.id.sentence);
			TextView tk = (TextView) v.findViewById(R.id.sentence_kr);
			if (tv != null && tk != null) {
				int h = v.getHeight();// 获取该View高度
				// A row made through the adapter is not attached and reports height 0, so the
				// height is estimated from the line heights and line counts of both text views
				// plus a fixed padding.
				if (h == 0) {
					int mh = tv.getLineHeight();
					int ml = tv.getLineCount();
					int kh = tk.getLineHeight();
					int kl = tk.getLineCount();
					h = mh * ml + kh * kl + (int) (56 * density);
				}
				if (sentenceList.isSmoothScrollbarEnabled()) {
					// Centres the row: with an 800 px list and a 120 px row, it scrolls so the row
					// top sits at (800 - 120) / 2 = 340.
					sentenceList.smoothScrollToPositionFromTop(index,
							(sentenceList.getHeight() - h) / 2, 300);
				}
			}
		} else {
			// With no row available, for example an index of 0 or less, the list goes back to the
			// top.
			sentenceList.smoothScrollToPositionFromTop(0, 0, 0);
		}
	}

	/**
	 * 获取该行对应的View
	 */
	public View getChildViewAt(int pos, ListView listView) {
		// pos is a list position including the header. Visible rows come back as the live child
		// views. Other rows are built fresh through the list's adapter, which counts the header. A
		// negative pos, or any exception, yields null.
		View view = null;
		try {
			if (pos > -1) {
				int visiblePosStart = listView.getFirstVisiblePosition();
				int visiblePosEnd = visiblePosStart + listView.getChildCount()
						- 1;
				if (pos >= visiblePosStart && pos <= visiblePosEnd) {
					view = listView.getChildAt(pos - visiblePosStart);
				} else {
					view = listView.getAdapter().getView(pos, null, listView);
				}
			}
		} catch (Exception e) {
			System.out.println(e);
		}
		return view;
	}

	/**
	 * Uses the player time, keeps it in currentTime, and finds the next-sentence index; the
	 * playing row is index - 2.
	 */
	private void onPlaybackTick() {
		currentTime = (int) mediaPlayer.getTime();// 获取当前时间
		int index = findSentenceIndex(currentTime);
		switch (repeatMode) {
		case REPEAT_OFF:
			// The row changes only when the index moves. A -1, meaning the time is past every
			// start, keeps the last row highlighted.
			if (index != -1 && index != currentSentence) {
				highlightSentence(index);
				currentSentence = index;
				sentenceAdapter.notifyDataSetChanged();
			}
			break;
		case REPEAT_ONE:
			if (index != -1 && index != currentSentence) {
				// When playback passes the start of sentences.get(rangeEnd), it jumps back to the
				// start of sentences.get(rangeStart). With rangeStart 3 and rangeEnd 4, sentence 3
				// loops. The recursive call re-evaluates at the new time.
				if (currentTime > sentences.get(rangeEnd).startTime) {
					mediaPlayer.setTime(sentences.get(rangeStart).startTime);
					onPlaybackTick();
				} else {
					sentenceAdapter.notifyDataSetChanged();
				}
			}
			break;
		case REPEAT_AB:
			// Past the B time, playback jumps to the A time; both are in milliseconds, recorded by
			// repeatAbListener.
			if (currentTime > abEndTime) {
				mediaPlayer.setTime(abStartTime);
				onPlaybackTick();
			} else {
				currentSentence = index;
				sentenceAdapter.notifyDataSetChanged();
			}
			break;
		case REPEAT_RANGE:
			// Unlike REPEAT_OFF, this highlights on every tick, even when the index is unchanged
			// or -1.
			highlightSentence(index);
			if (index != -1 && index != currentSentence) {
				if (currentTime > sentences.get(rangeEnd).startTime) {
					mediaPlayer.setTime(sentences.get(rangeStart).startTime);
					onPlaybackTick();
				} else {
					currentSentence = index;
					sentenceAdapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each control is found by resource name. An id that is missing gives null, which the null
	 * checks and the set*Listener methods tolerate. Calling this again rebinds the fields to the
	 * views found this time.
	 */
	private void initControls(View controlView) {
		gestureHelper = new ListTouchHandler(controlView);
		gestureHelper.setListener(gestureListener, true);

		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		infoText = (TextView) controlView.findViewById(getResources()
				.getIdentifier("video_info_text", "id",
						appContext.getPackageName()));
		playPauseButton = (ImageButton) controlView
				.findViewById(getResources().getIdentifier(
						"mediacontroller_play_pause", "id",
						appContext.getPackageName()));
		if (playPauseButton != null) {
			playPauseButton.requestFocus();
			playPauseButton.setOnClickListener(playPauseListener);
		}
		speedUpButton = (ImageButton) controlView
				.findViewById(getResources()
						.getIdentifier("image_speed_up", "id",
								appContext.getPackageName()));
		// The speed buttons start hidden. Tapping the speed area toggles them and recolours the
		// speed text.
		if (speedUpButton != null) {
			speedUpButton.setVisibility(View.INVISIBLE);
		}
		speedDownButton = (ImageButton) controlView
				.findViewById(getResources().getIdentifier("image_speed_down",
						"id", appContext.getPackageName()));
		if (speedDownButton != null) {
			speedDownButton.setVisibility(View.INVISIBLE);
		}
		soundButton = (ImageButton) controlView.findViewById(getResources()
				.getIdentifier("mediacontroller_sound", "id",
						appContext.getPackageName()));
		translationButton = (ImageButton) controlView
				.findViewById(getResources()
						.getIdentifier("mediacontroller_translation", "id",
								appContext.getPackageName()));

		repeatButton = (ImageButton) controlView
				.findViewById(getResources().getIdentifier(
						"mediacontroller_repeate", "id",
						appContext.getPackageName()));
		repeatAbButton = (ImageButton) controlView
				.findViewById(getResources().getIdentifier(
						"mediacontroller_repeate_ab", "id",
						appContext.getPackageName()));
		screenRatioButton = (ImageButton) controlView
				.findViewById(getResources().getIdentifier(
						"mediacontroller_screen_ratio", "id",
						appContext.getPackageName()));
		ratioButton = (ImageButton) controlView
				.findViewById(getResources().getIdentifier(
						"mediacontroller_ratio", "id",
						appContext.getPackageName()));

		autoScrollButton = (ImageButton) controlView.findViewById(getResources()
				.getIdentifier("mediacontroller_auto_scroll", "id",
						appContext.getPackageName()));
		if (autoScrollButton != null) {
			autoScrollButton.requestFocus();
		}

		seekBar = (SeekBar) controlView
				.findViewById(getResources().getIdentifier(
						"mediacontroller_seekbar", "id",
						appContext.getPackageName()));
		if (seekBar instanceof SeekBar) {
			seekBar.setOnSeekBarChangeListener(seekBarListener);
		}
		totalTimeText = (TextView) controlView.findViewById(getResources()
				.getIdentifier("mediacontroller_time_total", "id",
						appContext.getPackageName()));
		currentTimeText = (TextView) controlView
				.findViewById(getResources().getIdentifier(
						"mediacontroller_time_current", "id",
						appContext.getPackageName()));
		speedText = (TextView) controlView.findViewById(getResources()
				.getIdentifier("playbackspeed", "id",
						appContext.getPackageName()));

		fileNameText = (TextView) controlView.findViewById(getResources()
				.getIdentifier("mediacontroller_file_name", "id",
						appContext.getPackageName()));
		if (fileNameText != null) {
			fileNameText.setText("");
		}
		speedOnOffLayout = (RelativeLayout) controlView
				.findViewById(getResources().getIdentifier(
						"mediacontroller_speed_onoff", "id",
						appContext.getPackageName()));
		speedOnOffLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (speedUpButton.getVisibility() == View.VISIBLE) {
					speedUpButton.setVisibility(View.INVISIBLE);
					speedDownButton.setVisibility(View.INVISIBLE);
					speedText.setTextColor(Color.WHITE);
				} else {
					speedUpButton.setVisibility(View.VISIBLE);
					speedDownButton.setVisibility(View.VISIBLE);
					speedText.setTextColor(0xff248ab2);
				}
			}
		});
	}

	// 播放某一句话
	private void playSentence(int i) {
		// i is a list position. The row and its page are shown, then the player seeks to its start
		// time and onPlaybackTick runs immediately so the highlight follows without waiting for a
		// tick. Separators are ignored. A bad index, such as 0 from the header, throws inside the
		// try and is caught.
		try {
			if (!sentences.get(i - 1).isSeparator) {
				currentSentence = i + 1;
				// The scroll runs 450 ms later and reads currentSentence then, so a newer
				// selection made in between wins.
				new android.os.Handler().postDelayed(new Runnable() {
					public void run() {
						scrollToRow(0 + currentSentence - 1);// 滚动到相应位置
					}
				}, 450);

				// Sentence pages are 1-based and pager positions 0-based.
				if (viewPager.getCurrentItem() != sentences.get(i - 1).page - 1) {
					viewPager.setCurrentItem(sentences.get(i - 1).page - 1, false);
				}
				mediaPlayer.setTime(sentences.get(i - 1).startTime);
				mediaPlayer.setChapter((int) mediaPlayer.getTime());
				onPlaybackTick();

				sentenceAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加全部的朗读文
	 */
	public void loadSentences() {
		// The list is cleared first, so calling this again replaces the contents instead of
		// appending, and it keeps the same list object the adapter holds.
		sentences.clear();// 重置列表
		for (Sentence sentence : SyncManager.getInstance().getSentences()) {
			sentences.add(sentence);
		}
	}

	public void resetHideTimer() {
		// Shows the controls and restarts the CONTROLS_TIMEOUT_MS hide countdown.
		showControls(CONTROLS_TIMEOUT_MS);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume, including the first, rebuilds the player through the intro dialog flow.
		showIntroAndStart();

	}

	@Override
	public void onPause() {
		super.onPause();

		// A stopped player is released completely. A playing one is only paused, but
		// showIntroAndStart loads a new one on resume either way.
		if (mediaPlayer != null) {
			if (!mediaPlayer.isPlaying())
				releasePlayer();
			else {
				pausePlayer();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the tick loop and frees the player and LibVLC.
		progressTicking = false;
		releasePlayer();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
	}

	private void setVideoSize(int width, int height) {
		videoWidth = width;
		videoHeight = height;
		// Sizes of 0 or 1 in total, or a surface already dropped by releasePlayer, skip the
		// layout.
		if (videoWidth * videoHeight <= 1 || surfaceHolder == null
				|| surfaceView == null)
			return;

		// get screen size
		int w = getWindow().getDecorView().getWidth();
		int h = getWindow().getDecorView().getHeight();
		boolean isPortrait = getResources().getConfiguration().orientation == 1;
		// The decor width and height are swapped when they disagree with the reported orientation,
		// so w is always the side matching the current orientation.
		if (w > h && isPortrait || w < h && !isPortrait) {
			int i = w;
			w = h;
			h = i;
		}

		videoAspect = ((float) videoWidth) / (float) videoHeight;
		float screenAspect = ((float) w) / h;

		// Fits the video inside the screen. For a 1080x1920 portrait screen and a 1280x720 video,
		// the screen aspect 0.5625 is less than 1.78, so h becomes 1080 / 1.78 ≈ 607 and the
		// surface is 1080x607.
		if (screenAspect < videoAspect)
			h = (int) (w / videoAspect);
		else
			w = (int) (h * videoAspect);

		surfaceHolder.setFixedSize(videoWidth, videoHeight);
		ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		lp.width = w;
		lp.height = h;
		surfaceView.setLayoutParams(lp);
		surfaceView.invalidate();
	}

	public void onVideoLayoutChanged(int l, int t, int r, int b, int o1, int o2) {
		// The first two values become width and height in VlcEventHandler.handleMessage, which
		// calls setVideoSize.
		Message.obtain(vlcHandler, -1, l, t).sendToTarget();
	}

	private void loadMedia(String locationOrURL) {
		// A new LibVLC and MediaPlayer are built on each call; the old player and LibVLC are
		// released first.
		vlcHandler = new VlcEventHandler(activity);
		// The player is released before its LibVLC instance.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (libVlc != null) {
			libVlc.release();
			libVlc = null;
		}
		try {
			if (locationOrURL.length() > 0) {

			}
			// The new player starts playing immediately. If anything throws, the catch shows a
			// toast and mediaPlayer may stay null, which the catch blocks in tick and icon code
			// absorb.
			libVlc = new LibVLC(this);
			media = new Media(libVlc, locationOrURL);

			mediaPlayer = new MediaPlayer(media);
			// This listener is a separate VlcEventHandler instance from vlcHandler; only
			// vlcHandler receives layout messages.
			mediaPlayer.setEventListener(new VlcEventHandler(activity));
			mediaPlayer.play();
			new MediaList(libVlc).release();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				Toast.makeText(this, "Error creating player!",
						Toast.LENGTH_LONG).show();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	private void showIntroAndStart() {
		// A non-cancellable dialog stays up for two seconds while the views settle; then the
		// delayed block does the real start.
		final AlertDialog2 alert = new AlertDialog2(VideoSVGActivity.this,
				"Let's Read", "");
		alert.setCancelable(false);
		alert.show();
		new Handler();
		playerHandler.postDelayed(new Runnable() {
			public void run() {
				alert.dismiss();
				try {
					// initControls has to run before refreshUi, because refreshUi attaches
					// listeners to the button fields that initControls fills.
					initControls(mediaController);
				} catch (Exception e) {
					e.printStackTrace();
				}
				refreshUi();

				try {
					loadMedia(filePath);
					startTimeDisplay();
					playPauseButton.setImageResource(
							getResources().getIdentifier("ic_stop", "drawable", appContext.getPackageName()));

				} catch (Exception e) {
					e.printStackTrace();
				}
				// progressTicking is set before startProgressThread so the new thread's loop runs.
				// The controls count as visible and a hide is scheduled one second out.
				progressTicking = true;
				controlsVisible = true;
				controlHandler.removeMessages(MSG_HIDE_CONTROLS);
				controlHandler
						.sendMessageDelayed(controlHandler.obtainMessage(
								MSG_HIDE_CONTROLS), 1000);
				startProgressThread();
				sentenceList.setFocusable(true);
				mediaPlayer.setTime(currentTime);
				// Resumes mid-text only when the saved time lies before the last item's start.
				// Otherwise, including a fresh start at 0, the list goes to the top.
				if (currentTime > 0
						&& sentenceAdapter.items
								.get(sentenceAdapter.items.size() - 1).startTime > currentTime) {
					try {
						int index = findSentenceIndex(currentTime);
						scrollToRow(index - 1);
						currentSentence = index;
						sentenceAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					sentenceList.smoothScrollToPositionFromTop(0, 0, 0);
				}
			}
		}, 2000);
	}

	private void startTimeDisplay() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (mediaPlayer != null) {
					// Reads the length two seconds after being called. For 125000 ms, m is 2 and s
					// is 5, giving "02:05".
					int totalTimeSec = (int) mediaPlayer.getLength();
					int m = totalTimeSec / (60 * 1000);
					int s = (totalTimeSec / 1000) % 60;
					timeText = String.format("%02d:%02d", m, s);
					totalTimeText.setText(timeText);
					seekBar.setMax(100);
				}
			}
		}, 2000);

		progressHandler = new Handler();
		progressUpdater = new Runnable() {
			public void run() {
				if (libVlc != null) {
					long ms = mediaPlayer.getTime();
					// h holds whole minutes and m the remaining seconds, so 65000 ms shows
					// "01:05".
					int h = (int) (ms / (60 * 1000));
					int m = (int) ((ms / 1000) % 60);
					String progessTxt = String.format("%02d:%02d", h, m);

					currentTimeText.setText(progessTxt);
				}

				// The text refreshes every second until pausePlayer or releasePlayer removes the
				// callback.
				progressHandler.postDelayed(progressUpdater, 1000);
			}

		};

		progressUpdater.run();
	}

	public void refreshControls() {
		// Attaches each listener and then syncs every icon with the current state, so it must run
		// after initControls.
		setScreenRatioListener(screenToggleListener);
		setRatioListener(fullscreenListener);
		setAutoScrollListener(autoScrollListener);
		setRepeatAbListener(repeatAbListener);
		setRepeatListener(repeatListener);
		setSpeedUpListener(speedUpListener);
		setSpeedDownListener(speedDownListener);
		setSoundListener(volumeListener);
		if (ratioButton != null) {
			// With the portrait orientation requested in onCreate, the first branch applies: the
			// full-shot icon is shown and isFullscreen becomes true.
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
				ratioButton.setImageResource(R.drawable.ic_fullshot);
				isFullscreen = true;
			} else {
				isFullscreen = false;
				ratioButton.setImageResource(R.drawable.ic_zoomout);
			}
		}
		if (soundButton != null) {
			if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0)
				soundButton.setImageResource(R.drawable.ic_sound_on);
			else
				soundButton.setImageResource(R.drawable.ic_sound_off);
		}
		if (repeatAbButton != null) {
			switch (repeatAbState) {
			case 0:
				repeatAbButton.setImageResource(R.drawable.ic_repeat_off);
				break;
			case 1:
				repeatAbButton.setImageResource(R.drawable.ic_repeat_a);
				break;
			case 2:
				repeatAbButton.setImageResource(R.drawable.ic_repeat_ab);
				break;

			}

		}
		if (repeatButton != null) {
			if (repeatMode == REPEAT_OFF) {
				repeatButton.setImageResource(R.drawable.ic_replay_off);
			}
			else {
				repeatButton.setImageResource(R.drawable.ic_replay_on);
			}
		}
		if (autoScrollButton != null) {
			if (autoScroll) {
				autoScrollButton.setImageResource(R.drawable.ic_auto_on);
			} else {
				autoScrollButton.setImageResource(R.drawable.ic_auto_off);
			}
		}
		if (speedText != null) {
			// The rate is shown with one decimal, for example "X 1.0".
			speedText.setText(String.format("X %.1f", getPlaybackRate()));
		}
	}

	public View.OnClickListener fullscreenListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ImageButton b = (ImageButton) v;

			// Hiding the list gives the video the full screen height. Showing it again restores
			// the square area whose height equals the screen width.
			if (listVisible) {
				ViewGroup.LayoutParams vplp = videoRoot.getLayoutParams();
				b.setImageResource(R.drawable.ic_zoomout);
				sentenceList.setVisibility(View.INVISIBLE);
				vplp.height = getScreenHeight();
				videoRoot.setLayoutParams(vplp);
				listVisible = false;
			} else {
				ViewGroup.LayoutParams vplp = videoRoot.getLayoutParams();
				b.setImageResource(R.drawable.ic_fullshot);
				sentenceList.setVisibility(View.VISIBLE);
				vplp.height = getScreenWidth();
				videoRoot.setLayoutParams(vplp);
				listVisible = true;
			}
			// notifyDataSetChanged() makes the pager rebuild its pages so the SVG width is
			// recomputed for the new list visibility.
			pagerAdapter.notifyDataSetChanged();

		}
	};
	private View.OnClickListener volumeListener = new View.OnClickListener() {
		int vol;

		@Override
		public void onClick(View v) {
			ImageButton b = (ImageButton) v;
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// The volume is saved before muting and restored on the next tap. vol starts at 0, so
			// if the first tap finds the stream already silent, the restore sets 0.
			if (am.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
				vol = getVolume();
				am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				b.setImageResource(R.drawable.ic_sound_off);
			} else {
				b.setImageResource(R.drawable.ic_sound_on);
				am.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
			}
		}
	};
	private View.OnClickListener speedUpListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i("Highlights", "mSpeedUpListener");
			resetHideTimer();
			// Each tap adds 0.1; setPlaybackRate clamps the result.
			setPlaybackRate(getPlaybackRate() + 0.1f);
		}
	};

	private View.OnClickListener speedDownListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i("Highlights", "mSpeedDownListener");
			resetHideTimer();
			setPlaybackRate(getPlaybackRate() - 0.1f);
		}
	};
	private View.OnClickListener playPauseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			togglePlayPause();
		}
	};

	/**
	 * AB repeat Play mode: AB repeat Play
	 */

	private View.OnClickListener repeatAbListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A-B repeat and row repeat exclude each other, so the row repeat icon is turned off
			// and a lower repeat mode is reset.
			if (repeatButton != null) {
				repeatButton.setImageResource(R.drawable.ic_replay_off);
				if (repeatMode < REPEAT_AB) {
					repeatButton.setImageResource(R.drawable.ic_replay_off);
					repeatMode = REPEAT_OFF;
				}
			}
			// Cycles 0 → 1 → 2 → 0. State 1 records the A time and keeps the controls up for the
			// hour-long timeout. State 2 records the B time and enables REPEAT_AB. State 0 turns
			// repeat off.
			repeatAbState++;
			if (repeatAbState > 2)
				repeatAbState = 0;
			ImageButton b = (ImageButton) v;
			switch (repeatAbState) {
			case 0:
				resetHideTimer();
				repeatMode = REPEAT_OFF;
				b.setImageResource(R.drawable.ic_repeat_off);
				break;

			case 1:
				showControls(PAUSE_TIMEOUT_MS);
				b.setImageResource(R.drawable.ic_repeat_a);
				abStartTime = (int) mediaPlayer.getTime();
				break;
			case 2:
				resetHideTimer();
				b.setImageResource(R.drawable.ic_repeat_ab);
				abEndTime = (int) mediaPlayer.getTime();
				repeatMode = REPEAT_AB;
				break;
			}
		}
	};
	/**
	 * Automatic scrolling: automatic scroll
	 */

	private View.OnClickListener autoScrollListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ImageButton b = (ImageButton) v;
			// Jumps to the current row, re-enables following, and makes sure the tick thread is
			// running.
			scrollToRow(0 + currentSentence - 1);
			autoScroll = true;
			b.setImageResource(R.drawable.ic_auto_on);
			progressTicking = true;
			startProgressThread();
		}
	};

	private View.OnClickListener repeatListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ImageButton b = (ImageButton) v;
			if (repeatAbButton != null && repeatMode == REPEAT_AB) {
				repeatAbButton.setImageResource(R.drawable.ic_repeat_off);
				repeatMode = REPEAT_OFF;
			}
			// Steps between REPEAT_OFF and REPEAT_ONE only. A value past REPEAT_ONE, including
			// REPEAT_RANGE, wraps to off. The range is then set to the highlighted row: with
			// currentSentence 5, rangeStart is 3 and rangeEnd is 4, marking position 3.
			repeatMode++;
			if (repeatMode > REPEAT_ONE) {
				repeatMode = REPEAT_OFF;
				b.setImageResource(R.drawable.ic_replay_off);
			} else {
				b.setImageResource(R.drawable.ic_replay_on);
			}
			rangeStart = 0 + currentSentence - 2;
			rangeEnd = 0 + currentSentence - 1;
			sentenceAdapter.notifyDataSetChanged();
		}
	};

	private View.OnClickListener screenToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i("Highlights", "mScreenToggleListener");
			// Alternates SCREEN_FIT and SCREEN_FULL, then re-lays out for the current orientation.
			screenMode++;
			if (screenMode > SCREEN_FULL)
				screenMode = SCREEN_FIT;
			applyOrientation(getResources().getConfiguration());
		}
	};

	private void togglePlayPause() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			showControls(PAUSE_TIMEOUT_MS);
		} else {
			// 距结尾不足10秒时重新载入并从头播放
			if (mediaPlayer.getTime() >= mediaPlayer.getLength() - 10000L) {
				loadMedia(filePath);
				startProgressThread();
				startTimeDisplay();
				// The click runs autoScrollListener, which brings back list following and the tick
				// thread for the new player.
				autoScrollButton.performClick();
			} else {
				mediaPlayer.play();
			}
			showControls(CONTROLS_TIMEOUT_MS);
		}
		updatePlayIcon();
	}

	public void pausePlayer() {
		// Stops the time text loop and pauses the player but keeps it, so a later play can resume.
		if (progressHandler != null && progressUpdater != null)
			progressHandler.removeCallbacks(progressUpdater);
		vlcHandler.removeMessages(0);
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			playerState = "release";
			videoWidth = 0;
			videoHeight = 0;
		}
	}

	public void releasePlayer() {
		if (progressHandler != null && progressUpdater != null)
			progressHandler.removeCallbacks(progressUpdater);
		if (vlcHandler != null)
			vlcHandler.removeMessages(0);
		// surfaceHolder is dropped together with the player, so setVideoSize and setupSurface
		// cannot be used until the activity is recreated.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			surfaceHolder = null;
			playerState = "destroy";
			videoWidth = 0;
			videoHeight = 0;
		}
		if (libVlc != null) {
			libVlc.release();
			libVlc = null;
		}
	}

	/**
	 * This one class serves both as the LibVLC event listener and as the handler for layout
	 * messages.
	 */
	@SuppressLint("HandlerLeak")
	private class VlcEventHandler extends Handler implements MediaPlayer.EventListener {
		private WeakReference<VideoSVGActivity> activityRef;

		@Override
		public void onEvent(MediaPlayer.Event event) {
			handleVlcEvent(event);
		}

		public VlcEventHandler(VideoSVGActivity activity) {
			this.activityRef = new WeakReference<VideoSVGActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The activity is held through a WeakReference so pending messages do not keep it
			// alive.
			VideoSVGActivity activity = activityRef.get();

			Log.i("msg", msg.toString());
			switch (msg.what) {
			case -1:
				activity.setVideoSize(msg.arg1, msg.arg2);
				break;
			}
		}

		public void handleVlcEvent(MediaPlayer.Event event) {
			switch (event.type) {
			// On event type 262 the play icon is refreshed and the player is paused.
			case 262:
				updatePlayIcon();
				mediaPlayer.pause();
				break;
			default:
				break;
			}
		}
	}

	public void showMessage(String message) {
		// The message replaces the play button for one second with a long controls timeout. After
		// that, the button returns and the normal three-second hide timer restarts.
		infoText.setText(message);
		infoText.setVisibility(View.VISIBLE);
		playPauseButton.setVisibility(View.INVISIBLE);
		showControls(360000);
		final android.os.Handler handler = new android.os.Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (infoText.getVisibility() == View.VISIBLE) {
					infoText.setVisibility(View.INVISIBLE);
					playPauseButton.setVisibility(View.VISIBLE);
					resetHideTimer();
				}
			}
		}, 1000);
	}

	private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		private long trackedTime;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only drags by the user seek; the progress updates made by syncProgress are ignored.
			if (!fromUser) {
				return;// Change for non-human drag, return directly.
			} else {
				if (mediaPlayer.isPlaying()) {
					// Progress 40 becomes position 0.4. A progress of 0 is skipped while playing.
					if (progress != 0) {
						// Set the position according to the progress bar position
						mediaPlayer.setPosition(progress / 100.f);
					}
				} else {// If the video is not playing, load it and play from the chosen position
					// When the player is stopped, a fresh player is loaded with the current rate
					// and moved to the chosen fraction.
					if (mediaPlayer.getPosition() <= 1.0) {
						loadMedia(filePath);
						startTimeDisplay();
						mediaPlayer.setRate(playbackRate);

						mediaPlayer.setPosition(progress / 100.f);

						playPauseButton.setImageResource(
								getResources().getIdentifier("ic_stop", "drawable", appContext.getPackageName()));
					}
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	public void onHardwareError() {
		pausePlayer();
		Toast.makeText(this, "Error with hardware acceleration",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * A zero width or height returns 0 without changes. Otherwise the format is applied when
	 * nonzero, the buffer size is fixed, and 1 is returned.
	 */
	public int setupSurface(Surface sfc, final int w, final int h,
			final int fmt) {
		if (w * h == 0)
			return 0;

		if (fmt != 0)
			surfaceHolder.setFormat(fmt);
		surfaceHolder.setFixedSize(w, h);
		return 1;
	}

	private void updatePlayIcon() {
		if (playPauseButton != null) {
			// The icon comes from the play state. Exceptions, such as a null player, are swallowed
			// and the icon stays as it was.
			try {
				if (mediaPlayer.isPlaying()) {
					playPauseButton.setImageResource(
							getResources().getIdentifier("ic_stop", "drawable", appContext.getPackageName()));
				} else {
					playPauseButton.setImageResource(
							getResources().getIdentifier("ic_play", "drawable", appContext.getPackageName()));
				}
			} catch (Exception e) {
			}

		}
	}

	public int getVolume() {
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	private void setVolume(int level) {
		// The level is clamped to 0..maxVolume before it is applied and shown, for example as
		// "Volume\n8 / 15".
		if (level > maxVolume)
			level = maxVolume;
		else if (level < 0)
			level = 0;

		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
		showMessage(String.format("Volume\n%d / %d", level, maxVolume));
		resetHideTimer();
	}

	public float getPlaybackRate() {
		return playbackRate;
	}

	public void setPlaybackRate(float rate) {
		// The rate is clamped to 0.5..maxRate, so 1.95 + 0.1 becomes 2.0. The text, the player and
		// the hide timer are all updated.
		if (rate > maxRate)
			rate = maxRate;
		else if (rate < 0.5f)
			rate = 0.5f;

		playbackRate = rate;

		speedText.setText(String.format("X %.1f", rate));
		mediaPlayer.setRate(playbackRate);
		resetHideTimer();
	}

	public void setRatioListener(View.OnClickListener listener) {
		// Like the setters below, the listener is attached only when initControls found the
		// button.
		if (ratioButton != null)
			ratioButton.setOnClickListener(listener);
	}

	public void setScreenRatioListener(View.OnClickListener listener) {
		if (screenRatioButton != null)
			screenRatioButton.setOnClickListener(listener);
	}

	public void setRepeatAbListener(View.OnClickListener listener) {
		if (repeatAbButton != null)
			repeatAbButton.setOnClickListener(listener);
	}

	public void setRepeatListener(View.OnClickListener listener) {
		if (repeatButton != null)
			repeatButton.setOnClickListener(listener);
	}

	public void setSpeedUpListener(View.OnClickListener listener) {
		if (speedUpButton != null)
			speedUpButton.setOnClickListener(listener);

	}

	public void setSpeedDownListener(View.OnClickListener listener) {
		if (speedDownButton != null)
			speedDownButton.setOnClickListener(listener);
	}

	public void setAutoScrollListener(View.OnClickListener listener) {
		if (autoScrollButton != null)
			autoScrollButton.setOnClickListener(listener);
	}

	public ListTouchHandler.OnGestureListener gestureListener = new ListTouchHandler.OnGestureListener() {
		@Override
		public void onLeftEdgeScroll(float normal) {
			resetHideTimer();

			// The gesture fraction scales maxVolume and is added to the current volume. With max
			// 15, normal 0.2 and current 5, the result is 3 + 5 = 8, which setVolume then clamps.
			int level = (int) (maxVolume * normal) + volumeBase;
			int current = getVolume();
			setVolume(level + current);
			playPauseButton.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onRightEdgeScroll(float normal) {
			resetHideTimer();

			// A full-length vertical drag on the right edge changes the rate by 0.1.
			float rate = playbackRate + normal * 0.1f;
			setPlaybackRate(rate);
		}

		@Override
		public void onHorizontalScroll(float normal) {
			resetHideTimer();

			long duration = mediaPlayer.getLength();
			long position = mediaPlayer.getTime();

			// Seeks by up to a tenth of the length in the opposite direction of the fraction. For
			// duration 200000, position 50000 and normal 0.5, the time becomes 40000, clamped to
			// 0..duration.
			long time = position - (int) (normal * duration * 0.1f);
			if (time < 0)
				time = 0;
			else if (time > duration)
				time = duration;

			mediaPlayer.setTime(time);
			// The bar uses the same 0..100 scale as seekBar.setMax(100); an unknown length leaves
			// it at 0.
			int sbp = duration > 0 ? (int)(100 * time / duration) : 0;
			seekBar.setProgress(sbp);
		}

		@Override
		public void onDown2(MotionEvent e) {
			Log.i("onGestureBegin", "onGestureBegin");
			// At the start of each gesture the volume base and rate are pulled back into range, so
			// the edge-drag math starts from valid values.
			if (volumeBase < 0)
				volumeBase = 0;

			if (playbackRate < 0.5f)
				playbackRate = 0.5f;
			else if (playbackRate > maxRate)
				playbackRate = maxRate;

		}

		@Override
		public void onSingleTap() {
			Log.i("onSingleTap", "onSingleTap");
			// A tap toggles the overlay: it hides visible controls, or shows hidden ones with the
			// three-second timer.
			if (controlsVisible) {
				hideControls();
			} else if (!controlsVisible) {
				resetHideTimer();
			}
		}

		@Override
		public void onLongPress2() {
		}

		@Override
		public void onDoubleTap2() {
			// A double tap acts like the screen ratio button, switching between fit and full.
			screenRatioButton.performClick();
		}

		@Override
		public void onUp() {
		}
	};

	public void setSoundListener(View.OnClickListener listener) {
		if (soundButton != null) {
			soundButton.setOnClickListener(listener);
		}
	}

	/**
	 * Only the videoRoot size, the action bar, the bottom text and the subtitle visibility change.
	 * The video surface itself is sized by setVideoSize.
	 */
	private void applyOrientation(final Configuration config) {
		if (orientationAware) {
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

				Log.i("Highlights", "ORIENTATION_LANDSCAPE");
				getActionBar().hide();
				ViewGroup.LayoutParams vplp = videoRoot.getLayoutParams();
				bottomTextLayout.setVisibility(View.VISIBLE);
				switch (screenMode) {
				case SCREEN_FIT:

					vplp.width = ScreenSize.getWidth(VideoSVGActivity.this);
					if (isTablet(this))
						vplp.height = ScreenSize
								.getHeight(VideoSVGActivity.this);
					else
						vplp.height = ScreenSize
								.getHeight(VideoSVGActivity.this)
								- getStatusBarHeight();

					// Letterboxes inside the available area. For 1920x1017 (aspect 1.89) and a
					// 1.78 video, the width becomes 1017 × 1.78 ≈ 1807. While videoAspect is still
					// -1, neither branch runs and the area keeps its full size.
					float mediaAspect = (float) vplp.width / vplp.height;

					if (videoAspect > mediaAspect) {
						vplp.width = vplp.width;
						vplp.height = (int) ((float) vplp.width / videoAspect);
					} else if (videoAspect > 0) {
						vplp.height = vplp.height;
						vplp.width = (int) ((float) vplp.height * videoAspect);
					}
					videoRoot.setLayoutParams(vplp);
					break;
				case SCREEN_FULL:
					vplp.width = ScreenSize.getWidth(VideoSVGActivity.this);
					vplp.height = ScreenSize
							.getHeight(VideoSVGActivity.this)
							- getStatusBarHeight();
					vplp.width = vplp.width;
					vplp.height = vplp.height;

					videoRoot.setLayoutParams(vplp);

					break;

				}
				subtitleEn.setVisibility(View.VISIBLE);
				subtitleKr.setVisibility(View.VISIBLE);
			} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				Log.i("Highlights", "ORIENTATION_PORTRAIT");
				getActionBar().show();
				bottomTextLayout.setVisibility(View.GONE);
				Log.i("listening", getResources().getString(R.string.listening));
				ViewGroup.LayoutParams vlp = videoRoot.getLayoutParams();
				switch (screenMode) {
				case SCREEN_FIT:
					vlp.width = ScreenSize.getWidth(VideoSVGActivity.this);
					vlp.height = ScreenSize.getWidth(VideoSVGActivity.this);

					// A wide video keeps the screen width and gets its fitted height plus 300 px.
					// For a 1080 width and aspect 1.78, that is about 607 + 300 = 907. A narrower
					// video is widened from a height of width + 300.
					if (videoAspect > portraitAspect) {
						vlp.width = vlp.width;
						vlp.height = (int) ((float) vlp.width / videoAspect) + 300;
					} else if (videoAspect > 0) {
						vlp.height += 300;
						vlp.width = (int) ((float) vlp.height * videoAspect);
					}
					videoRoot.setLayoutParams(vlp);
					break;
				case SCREEN_FULL:
					vlp.width = ScreenSize.getWidth(VideoSVGActivity.this);
					vlp.height = (int) (ScreenSize
							.getWidth(VideoSVGActivity.this) / portraitAspect);
					vlp.width = vlp.width;
					vlp.height = vlp.height;
					videoRoot.setLayoutParams(vlp);
					break;
				}
				subtitleEn.setVisibility(View.INVISIBLE);
				subtitleKr.setVisibility(View.INVISIBLE);
			}
		} else {
			// Uses the same sizing as the landscape case without checking the orientation.
			getActionBar().hide();
			ViewGroup.LayoutParams vplp = videoRoot.getLayoutParams();
			switch (screenMode) {
			case SCREEN_FIT:

				vplp.width = ScreenSize.getWidth(VideoSVGActivity.this);
				if (isTablet(this))
					vplp.height = ScreenSize
							.getHeight(VideoSVGActivity.this);
				else
					vplp.height = ScreenSize
							.getHeight(VideoSVGActivity.this)
							- getStatusBarHeight();

				float mediaAspect = (float) vplp.width / vplp.height;

				if (videoAspect > mediaAspect) {
					vplp.width = vplp.width;
					vplp.height = (int) ((float) vplp.width / videoAspect);
				} else if (videoAspect > 0) {
					vplp.height = vplp.height;
					vplp.width = (int) ((float) vplp.height * videoAspect);
				}
				videoRoot.setLayoutParams(vplp);
				break;
			case SCREEN_FULL:
				vplp.width = ScreenSize.getWidth(VideoSVGActivity.this);
				vplp.height = ScreenSize
						.getHeight(VideoSVGActivity.this)
						- getStatusBarHeight();
				vplp.width = vplp.width;
				vplp.height = vplp.height;

				videoRoot.setLayoutParams(vplp);

				break;

			}
			Log.i("vplp.height", vplp.height + ", " + vplp.width);
			subtitleEn.setVisibility(View.VISIBLE);
			subtitleKr.setVisibility(View.VISIBLE);

		}
	}

	public boolean isTablet(Context context) {
		// Masks the size bits of screenLayout; a value of 4 (xlarge) or large counts as a tablet.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	@SuppressLint("NewApi")
	public int getScreenHeight() {
		// Uses Display.getSize from API 13 and the older getHeight below it; returns the height in
		// pixels.
		Display display = getWindowManager().getDefaultDisplay();
		int width;
		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			display.getSize(size);
			width = size.y;
		} else {
			width = display.getHeight(); // deprecated
		}
		return width;
	}

	@SuppressLint("NewApi")
	public int getScreenWidth() {
		Display display = getWindowManager().getDefaultDisplay();
		int width;
		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		} else {
			width = display.getWidth(); // deprecated
		}
		return width;
	}

	public int getStatusBarHeight() {
		int result = 0;
		// The system status_bar_height dimension is looked up by name; 0 is returned if the lookup
		// fails.
		int resId = getResources().getIdentifier("status_bar_height", "dimen",
				"android");
		if (resId > 0) {
			result = getResources().getDimensionPixelSize(resId);
		}
		return result;
	}

	public void refreshUi() {
		refreshControls();
	}

	/**
	 * Each page is a white layout holding a WebView that shows one numbered SVG file from
	 * highlightsDir. The shared touchListener is attached to it so the page-swipe replay works.
	 */
	private class SvgPagerAdapter extends PagerAdapter {
		private String title = VideoSVGActivity.this.title;
		private Context context;
		private LayoutInflater inflater;

		public SvgPagerAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// The page count is the page of the second-to-last sentence, which is the last row the
			// list shows. This needs at least two sentences; otherwise the index is negative and
			// get throws.
			return SyncManager.getInstance().getSentences()
					.get(SyncManager.getInstance().getSentences().size() - 2).page;
		}

		/**
		 * The value -2 equals POSITION_NONE, so notifyDataSetChanged rebuilds every page, picking
		 * up a width change after the list is shown or hidden.
		 */
		@Override
		public int getItemPosition(Object object) {
			// 每次刷新都重建页面
			return -2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			RelativeLayout pager = new RelativeLayout(context);
			RelativeLayout parent = new RelativeLayout(context);
			RelativeLayout.LayoutParams ptparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout.LayoutParams params;
			// Screens wider than 720 px, or with the list hidden, give the page the full width;
			// otherwise it is a centred 540 px column.
			if (screenWidth > 720) {
				params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			} else {
				if (listVisible) {
					params = new RelativeLayout.LayoutParams(540,
							RelativeLayout.LayoutParams.MATCH_PARENT);
				} else {
					params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				}
			}
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			pager.setGravity(Gravity.CENTER_HORIZONTAL);
			parent.setLayoutParams(ptparams);
			pager.setBackgroundColor(Color.WHITE);
			pager.setLayoutParams(params);
			svgView = new WebView(context);
			View SvgWrap = new View(context);
			// Pager position 0 loads the file named 1svg.svg in highlightsDir, position 1 loads
			// 2svg.svg, and so on.
			String url = new File(
					"file://"
							+ highlightsDir
							+ "/"
							+ (position+1)
							+ "svg.svg")
					.toString();

			WebSettings webSettings = svgView.getSettings();
			webSettings.setJavaScriptEnabled(false);
			webSettings.setSupportZoom(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setDatabaseEnabled(true);
			webSettings.setAppCachePath(url);
			webSettings.setAppCacheEnabled(true);
			svgView.loadUrl(url);

			svgView.setLayoutParams(params);
			SvgWrap.setLayoutParams(ptparams);
			pager.addView(svgView);
			// svgView always ends up pointing to the most recently built page's WebView, not
			// necessarily the visible one.
			svgView.setOnTouchListener(touchListener);
			((ViewPager) container).addView(pager, 0);
			return pager;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

	}

	/**
	 * Builds one row per sentence. It reads currentSentence to colour the playing row and copy its
	 * text into the overlay subtitles, and reads repeatMode, rangeStart and rangeEnd to show the
	 * repeat mark.
	 */
	private class SentenceAdapter extends ArrayAdapter<Sentence> {
		private ArrayList<Sentence> items;
		private LayoutInflater inflater;

		public SentenceAdapter(Context context, int mTextViewResourceId,
				ArrayList<Sentence> items) {
			super(context, mTextViewResourceId, items);
			this.items = items;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Number of rows: every item except the last one
		 */
		@Override
		public int getCount() {
			// For 10 items, 9 rows are shown. An empty or null list gives 0.
			return items != null && items.size()-1 >= 0 ? items.size() - 1 : 0;
		}

		/**
		 * Each line of content set in sentenceList
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;

			Sentence history = items.get(position);
			// Separators get a bare View with no text ids, which is also why the recycling check
			// below looks for R.id.sentence before reusing a convert view.
			if (history.isSeparator) {
				// Separator rows get an empty view; the long-press and playSentence paths
				// skip separators.
				return new View(getContext());
			} else {
				if (convertView == null || convertView.findViewById(R.id.sentence) == null) {
					v = inflater.inflate(R.layout.video_sentence, null);

					RelativeLayout sentenceLayout = (RelativeLayout) v
							.findViewById(R.id.sentence_layout);
					TextView middlename = (TextView) v
							.findViewById(R.id.sentence);
					TextView middlenameK = (TextView) v
							.findViewById(R.id.sentence_kr);
					sentenceLayout.setTag(position);

				} else {
					v = convertView;
				}
				if (history != null) {

					RelativeLayout sentenceLayout = (RelativeLayout) v
							.findViewById(R.id.sentence_layout);
					final TextView middlename = (TextView) v
							.findViewById(R.id.sentence);
					final TextView middlenameK = (TextView) v
							.findViewById(R.id.sentence_kr);
					final ImageButton middlemark = (ImageButton) (v)
							.findViewById(R.id.sentence_mark);
					if (sentenceLayout != null) {
						sentenceLayout.setTag(Integer.valueOf(position));

					}

					if (middlename != null) {
						// position equals currentSentence - 2 for the playing row, which is
						// coloured and pushes its text into the overlay subtitles. Other rows get
						// the plain colour.
						if (position == 0 + currentSentence - 2) {
							if (showEnglish) {
								ViewGroup.LayoutParams vlp = middlename
										.getLayoutParams();
								vlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
								middlename.setLayoutParams(vlp);
								middlename.setVisibility(View.VISIBLE);
								middlename.setText(history.text);
								middlenameK.setText(history.translation);
								middlename.setTextColor(0xff248ab2);
							} else {
								middlename.setText("");
								ViewGroup.LayoutParams vlp = middlename
										.getLayoutParams();
								vlp.height = 0;
								middlename.setLayoutParams(vlp);
								middlename.setVisibility(View.INVISIBLE);
							}
							if (showEnglish) {
								ViewGroup.LayoutParams vlp = subtitleEn
										.getLayoutParams();
								vlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
								subtitleEn.setLayoutParams(vlp);
								subtitleEn
										.setText(middlename.getText().toString());
							} else {
								ViewGroup.LayoutParams vlp = subtitleEn
										.getLayoutParams();
								vlp.height = 0;
								subtitleEn.setLayoutParams(vlp);
							}
							if (showKorean) {
								ViewGroup.LayoutParams vlp = subtitleKr
										.getLayoutParams();
								vlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
								subtitleKr.setLayoutParams(vlp);
								subtitleKr.setText(middlenameK.getText()
										.toString());
							} else {
								ViewGroup.LayoutParams vlp = subtitleKr
										.getLayoutParams();
								vlp.height = 0;
								subtitleKr.setLayoutParams(vlp);
							}
						} else {
							if (showEnglish) {
								ViewGroup.LayoutParams vlp = middlename
										.getLayoutParams();
								vlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
								middlename.setLayoutParams(vlp);
								middlename.setVisibility(View.VISIBLE);
								middlename.setText(history.text);
								middlenameK.setText(history.translation);
								middlename.setTextColor(0xff808285);
							} else {
								middlename.setText("");
								middlenameK.setText("");
								ViewGroup.LayoutParams vlp = middlename
										.getLayoutParams();
								vlp.height = 0;
								middlename.setLayoutParams(vlp);
								middlename.setVisibility(View.INVISIBLE);
							}
						}

					}
					// The translation line is shown only when translations are on and the text is
					// non-empty. Otherwise it collapses to zero height.
					if (history.translation != null && !history.translation.equals("")
							&& middlenameK != null && showKorean) {
						ViewGroup.LayoutParams vlpk = middlenameK
								.getLayoutParams();
						vlpk.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						middlenameK.setLayoutParams(vlpk);
						middlenameK.setVisibility(View.VISIBLE);
						middlenameK.setText(history.translation);

						if (position == 0 + currentSentence - 2) {
							middlenameK.setTextColor(0xff231f20);
						} else {
							middlenameK.setTextColor(0xff808285);
						}

					} else {
						ViewGroup.LayoutParams vlpk = middlenameK
								.getLayoutParams();
						vlpk.height = 0;
						middlenameK.setLayoutParams(vlpk);
						middlenameK.setVisibility(View.INVISIBLE);
					}
					if (middlemark != null) {
						middlemark.setFocusable(false);
						// The mark shows for positions in [rangeStart, rangeEnd) in any mode from
						// REPEAT_ONE up. With rangeStart 4 and rangeEnd 8, positions 4 to 7 show
						// the mark.
						if (repeatMode >= REPEAT_ONE) {
							if (rangeStart <= position && position < rangeEnd)
								middlemark.setVisibility(View.VISIBLE);
							else
								middlemark.setVisibility(View.INVISIBLE);
						} else {
							middlemark.setVisibility(View.INVISIBLE);
						}
					}
				}
			}

			return v;
		}
	}

}
