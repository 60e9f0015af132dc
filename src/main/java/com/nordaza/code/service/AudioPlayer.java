/*
 * Plays audio through one MediaPlayer and one set of playlist fields, all static, so every caller
 * drives the same player and the same position. There are three sources: a list of file paths
 * (playStringList, playFile and playNextItem), a list of Mp3Bean segments for touch reading
 * (playBeanList, playBean, playNextBean and checkProgress), and single sources from an asset or a
 * temp file. A start path sets a data source and calls prepareAsync. The prepared listener then
 * starts playback, and the completion listener moves currentIndex on. Callers must set activity
 * first, and callback or listener if they want events; checkProgress is meant to be polled to end
 * or advance bean playback by position.
 */
package com.nordaza.code.service;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.util.Log;

import com.nordaza.code.activity.study.BaseSayActivity;
import com.nordaza.code.activity.touchread.TouchReadActivity;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.model.TouchBookModel.PageListBean.Mp3Bean;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AudioPlayer {

	/**
	 * Modes steer playBean's seek target and checkProgress. MODE_PAGE plays from seekPosition up
	 * to seekEnd, MODE_SEGMENT loops one bean's seekto to seekend range, MODE_LIST steps through
	 * the beans, and MODE_RESERVED does nothing in checkProgress.
	 */
	public static final int MODE_PAGE    = 0;
	public static final int MODE_SEGMENT = 1;
	public static final int MODE_LIST    = 2;
	public static final int MODE_RESERVED = 3;
	/**
	 * controlPlayback treats this the same as action 1, a resume request.
	 */
	public static final int ACTION_PLAY = 4;
	
	/**
	 * Null means no player exists; getPlayState reports 0 for that case.
	 */
	public static MediaPlayer mediaPlayer = null;  
	/**
	 * Path that startTmpPlayback loads; playTmpFile, playTmpWav and copyAssetToTmp set it.
	 */
	static String tmpPath = "";
	
	private static List<String> playList       = new ArrayList<String>();
	/**
	 * Index into playList or beanList, whichever is active; both advance through this one counter
	 * and wrap to 0 after the last entry.
	 */
	private static int       currentIndex = 0;
	/**
	 * Count of consecutive files that playFile could not open; once it reaches the playlist size,
	 * skipping stops, so a list of unreadable files does not loop without end.
	 */
	private static int       missedItems = 0;
	
	/**
	 * Used for assets and book-type checks; the bean methods cast it to TouchReadActivity.
	 */
	private static BaseActivity activity = null;
	
	/**
	 * Set only when pausePlayback really paused a running player; it tells paused apart from
	 * stopped in getPlayState and gates resumePlayback.
	 */
	static boolean paused = false;
	private static PlayerCallback callback = null;
	private static AudioPlayer instance = null;
	
	/**
	 * Only playAsset notifies this listener; the other playback paths report to callback.
	 */
	protected static PlaybackListener listener = null;
	
	public static int  mode  = MODE_PAGE;
	private static List<Mp3Bean> beanList = new ArrayList<Mp3Bean>();

	/**
	 * Start offset in milliseconds for the next bean; in MODE_SEGMENT a non-zero value is used
	 * once and then cleared.
	 */
	public static long seekPosition = 0;
	/**
	 * Stop position in milliseconds that checkProgress enforces in MODE_PAGE; playBeanFrom sets it
	 * to 0.
	 */
	public static long seekEnd = 0;

	/**
	 * Set by playBean when the bean is an empty.mp3 placeholder; it skips the seek and turns off
	 * checkProgress's position handling.
	 */
	private static boolean emptyAudio = false;
	
	private AudioPlayer() {

	}
	
	
	/**
	 * @return the mediaPlayer
	 */
	public static MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}
	
	/**
	 * Creates the instance lazily; it is needed only for the instance methods checkProgress and
	 * playBeanRange, and synchronized makes concurrent first calls share one object.
	 */
	public static synchronized AudioPlayer getInstance() {
		if (CheckUtil.isEmpty(instance)) {
			instance = new AudioPlayer();
		}
		return instance;
	}

	/**
	 * @return the activity
	 */
	public static BaseActivity getActivity() {
		return activity;
	}

	/**
	 * @param activity the activity to set
	 */
	public static void setActivity(BaseActivity a) {
		activity = a;
	}

	/**
	 * @param callback the callback to set
	 */
	public static void setCallback(PlayerCallback c) {
		callback = c;
	}
	
	/**
	 * 
	 * @return	0:p<code>MediaPlayer</code> is empty; 1:playing;	2: paused	;3: stopped
	 */
	public static int getPlayState() {
		// isPlaying is checked first, so the paused flag matters only when the player is not
		// running; a prepared but unstarted or completed player reports 3.
		if (!CheckUtil.isEmpty(mediaPlayer)){
			if (mediaPlayer.isPlaying()) {
				return 1;
			} else if (paused) {
				return 2;
			} else {
				return 3;
			}
		} else {
			return 0;
		}
	}
	
	/**
	 * Action 1 or ACTION_PLAY resumes, 2 pauses, and any other value such as 0 or 3 releases the
	 * player; the new state is returned, e.g. action 2 on a playing player gives 2.
	 */
	public static int controlPlayback(int action) {
		switch (action) {
		case 1:
		case ACTION_PLAY:
			resumePlayback();
			break;
		case 2:
			pausePlayback();
			break;
		default:
			releasePlayer();
			break;
		}
		return getPlayState();
	}

	/**
	 * Copies an asset into the data folder under the home directory only once; an existing copy is
	 * reused without checking its contents.
	 */
	private static void copyAssetToTmp(String assetName) {
		String path = KutingshuoLibrary.getInstance().getHomeDir();
        File dir = new File(path, AppConstants.DATA);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The first six characters of the asset name are dropped to build the file name, so a name
        // shorter than six characters throws here.
        tmpPath = dir.getAbsolutePath() + "/" + assetName.substring(6);
        Log.d(AppConstants.DATA, "tmpMp3: " + tmpPath);
        File tmpMp3 = new File(tmpPath);
        if (!tmpMp3.exists()) {
    		// copy audio to local
    		AssetManager assetsMgr = activity.getAssets();
    		// Copy failures are only logged, so tmpPath can point at a missing or partly written
    		// file.
    		try {
    			InputStream mp3Stream = assetsMgr.open(assetName);
    			OutputStream outStream = new FileOutputStream(tmpPath);
    			byte[] buf = new byte[1024];
    			int len;
    			while ((len = mp3Stream.read(buf)) != -1) {
    				outStream.write(buf, 0, len);
    			}
    			mp3Stream.close();
    			
    			outStream.flush();
    			outStream.close();
    		} catch (IOException e){
    			Log.d(AppConstants.DATA, e.getMessage());
    			e.printStackTrace();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}        	
        }
	}
	
	/**
	 * Releases any current playback before loading the given file; startTmpPlayback reports to
	 * callback rather than through the list handlers.
	 */
	public static void playTmpFile(String path, BaseActivity ac) {
		activity = ac;
		releasePlayer();
		tmpPath = path;
		startTmpPlayback();
	}
	
	/**
	 * Stops playback and empties the path list; beanList is left as it is.
	 */
	public static void clearPlaylist() {
		releasePlayer();  
		if (!CheckUtil.isEmpty(playList)) {
			playList.clear();
		}
		currentIndex = 0;
	}
	
	/**
	 * @return the currentIndex
	 */
	public static int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * currentIndex is stored even when the index is out of range, in which case nothing plays.
	 */
	public static void playIndex(int index) {
		currentIndex = index;
		if (!CheckUtil.isEmpty(playList) && currentIndex < playList.size()) {
			playFile(playList.get(currentIndex));
		}
	}
	
	/**
	 * Replaces the path list with pl's entries and plays from start; a null or empty pl only stops
	 * playback and leaves the previous list in place.
	 */
	public static void playStringList(int start, List<String> pl, BaseSayActivity ac) {
		activity = ac;
		releasePlayer();  
		paused = false;
		if (!CheckUtil.isEmpty(pl)) {
			playList.clear();
			playList.addAll(pl);
			currentIndex = start;
			
			// releasePlayer has just set the player to null, so a new MediaPlayer is created here
			// before playFile.
			if (CheckUtil.isEmpty(mediaPlayer)){  
                mediaPlayer = new MediaPlayer(); 
            } 
			
			if (currentIndex < playList.size()) {
				playFile(playList.get(currentIndex));
			}
		}
	}
	
	/**
	 * Works like playStringList but always starts at index 0.
	 */
	public static void playStringListFrom(List<String> pl, BaseActivity ac) {
		activity = ac;
		releasePlayer();  
		paused = false;
		if (!CheckUtil.isEmpty(pl)) {
			playList.clear();
			playList.addAll(pl);
			currentIndex = 0;
			
			if (CheckUtil.isEmpty(mediaPlayer)){  
                mediaPlayer = new MediaPlayer(); 
            } 
			
			playFile(playList.get(currentIndex));
		}	
	}

	/**
	 * Plays the fixed temp wav file in the temp folder under the home directory.
	 */
	public static void playTmpWav(BaseActivity ac) {
		activity = ac;
		releasePlayer();
		String path = KutingshuoLibrary.getInstance().getHomeDir();
		tmpPath = path + "/temp/__tmp.wav";
		startTmpPlayback();
	}
	
	/**
	 * A missing file is reported as onItemCompleted(-1), the same signal as a normal finish, so
	 * callers get one end event either way; index -1 marks playback that is outside the lists.
	 */
	private static void startTmpPlayback() {
		try {  
        	paused = false;
            if (CheckUtil.isEmpty(mediaPlayer)){  
                mediaPlayer = new MediaPlayer(); 
            }  
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); 
            Log.d(AppConstants.DATA, "Set Audio Stream Type");
            
            File wavFile = new File(tmpPath);
            if (wavFile.exists()) {
                FileInputStream fis = new FileInputStream(wavFile);
				mediaPlayer.setDataSource(fis.getFD());
				// Closing the stream right after setDataSource is allowed because the player keeps
				// its own reference to the descriptor.
				fis.close();
            } else {
				if (!CheckUtil.isEmpty(callback)) {
					callback.onItemCompleted(-1); 
				}
                return;
            }
            Log.d("SpeechChallenge", "Set Data Source");
        	
            // Playback begins only once preparation finishes; onPrepared2(true) tells the callback
            // the temp file is now playing.
            mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer player) {
					Log.d("SpeechChallenge", "start to play");
					mediaPlayer.start();
					if (!CheckUtil.isEmpty(callback)) {
						callback.onPrepared2(true); 
					}
				}
			});
            
            
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer arg0) {
					//call callback to notify stopped
					if (!CheckUtil.isEmpty(callback)) {
						callback.onItemCompleted(-1); 
					}
				};
			});
             
            // prepareAsync returns at once, so failures during preparation are not raised into
            // these catch blocks.
            mediaPlayer.prepareAsync();	// asynchronously  
        }catch (IllegalArgumentException e) {  
            Log.d("SpeechChallenge", e.getMessage());  
            e.printStackTrace();  
        }catch (SecurityException e) {  
            Log.d("SpeechChallenge", e.getMessage());  
            e.printStackTrace();  
        }catch (IllegalStateException e) {  
            Log.d("SpeechChallenge", e.getMessage());  
            e.printStackTrace();  
        }catch (IOException e) {  
            Log.d("SpeechChallenge", e.getMessage());  
            e.printStackTrace();  
        }catch (Exception e) {  
            e.printStackTrace();  
        }  
	}
	
	@SuppressWarnings("unused")
	private String formatDuration() {
		// Splits the duration into minutes and whole seconds with no zero padding, e.g. 125000 ms
		// gives 125 s and "2:5".
		int total = mediaPlayer.getDuration() / 1000; // in second
		return total/60 + ":" + total%60;
	}

	/**
	 * Resumes when paused; otherwise advances the path list, which also reports the current index
	 * as completed.
	 */
	public static void resumeOrPlayNext() {
		if (getPlayState() == 2) {
			resumePlayback();
		} else {
			if (!CheckUtil.isEmpty(playList)) { 
				playNextItem();
			}
		}
	}
	/**
	 * Returns false without touching the player when no activity is set or the book type is 13 or
	 * -1, which also ends the chain of completion-driven advances. Otherwise it reports the
	 * finished index, steps forward and wraps after the last entry: with 3 paths, index 2 becomes
	 * 3, fails the size check and restarts at 0.
	 */
	private static boolean playNextItem() {
		boolean ret = false;
		if(CheckUtil.isEmpty(activity) || activity.getBookType() == 13 || activity.getBookType() == -1){
    		return ret;
    	}

		if (!CheckUtil.isEmpty(mediaPlayer)) {  
			// reset puts the player back to idle so playFile can set a new data source.
			mediaPlayer.reset();
		} 

		if (!CheckUtil.isEmpty(callback)) {
			callback.onItemCompleted(currentIndex);
		}
		
		currentIndex++;
		if(playList.size() > currentIndex){
			playFile(playList.get(currentIndex)); 
		} else {
			currentIndex = 0;
			playFile(playList.get(currentIndex));
		}

		ret = true;
		return ret;
	}
	/**
	 * Sets up the shared player for one path. If the file cannot be opened, it counts a miss and
	 * moves on through playNextItem, which calls back into this method, so skips recurse until a
	 * file opens, the miss count reaches the list size, or playNextItem declines.
	 */
	private static void playFile(String filePath){
        try {  
            if (CheckUtil.isEmpty(mediaPlayer)){  
                mediaPlayer = new MediaPlayer(); 
            }  
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); 
            Log.d(AppConstants.DATA, "Set Audio Stream Type" + filePath);
            
            File audioFile = new File(filePath);
            try {
				FileInputStream fis = new FileInputStream(audioFile);
				mediaPlayer.setDataSource(fis.getFD());
				fis.close();
			} catch (IOException e1) {
				e1.printStackTrace();
				missedItems++;
				// Example: with 3 unreadable entries, misses go 1, then 2, then 3; since 3 >= 3,
				// the counter resets and no further skip is tried.
				if (missedItems >= playList.size() || !playNextItem()) {
					missedItems = 0;
				}
				return;
			}
            // A file that opens ends the streak of misses.
            missedItems = 0;
            Log.d("SpeechChallenge", "Set Data Source");
            
            mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer player) {
					Log.d("SpeechChallenge", "start to play");
					mediaPlayer.start();
					if (!CheckUtil.isEmpty(callback)) {
						callback.onItemStarted(currentIndex); 
					}
				}
			});
            
            
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer arg0) {
					// Waits half a second between items before moving to the next path.
					try {
						Thread.currentThread();
						Thread.sleep(500);
						playNextItem();
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			});
             
            mediaPlayer.prepareAsync();	// asynchronously  
        }catch (IllegalArgumentException e) {  
            Log.d("SpeechChallenge", e.getMessage());  
            e.printStackTrace();  
        }catch (SecurityException e) {  
            Log.d("SpeechChallenge", e.getMessage());  
            e.printStackTrace();  
        }catch (IllegalStateException e) {  
            Log.d("SpeechChallenge", e.getMessage());  
            e.printStackTrace();  
        }catch (Exception e) {  
            e.printStackTrace();  
        }  
	}

	/*
	 * Stop playing and release the player
	 */
	public static void releasePlayer() {
		// Clears paused so a later player cannot resume from a stale flag; onStopped(true) is sent
		// even when no player existed, and later start paths must create a new MediaPlayer.
		paused = false;
		if (mediaPlayer != null) {
			if(mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				Log.d("SpeechChallenge", "playing.... Stop!");
			}
			mediaPlayer.release();
		}
		mediaPlayer = null;
		Log.d("SpeechChallenge", "mPlayer = null!");
		//call callback to notify stopped
		if (!CheckUtil.isEmpty(callback)) {
			callback.onStopped(true); 
		}
	}
	
	/*
	 * Pause the player
	 */
	public static void pausePlayback() {
		// Only a running player is paused, so paused becomes true only when a pause really took
		// place.
		if (mediaPlayer != null) {
			if(mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				paused = true;
				Log.d("SpeechChallenge", "playing.... Pause!");
			}
		}
	}
	
	/**
	 * Restarts only a player paused through pausePlayback; a stopped or never-started player is
	 * left as it is.
	 */
	public static void resumePlayback() {			
		Log.d("SpeechChallenge", "Before playing.... Resume!");
		if (mediaPlayer != null) {
			if(paused) {
				mediaPlayer.start();
				paused = false;
				Log.d("SpeechChallenge", "playing.... Resume!");
			} else {
				Log.d("SpeechChallenge", "Pause is false!");
			}
		} else  {
			Log.d("SpeechChallenge", "(mPlayer == null!");
		}
	}
	
	/**
	 * Plays a packaged asset using the AssetFileDescriptor's offset and length, because the asset
	 * sits inside the app package rather than as a file of its own. It reports to listener:
	 * onPlayStart(0) when playback starts, and onPlayEnd(1) on completion or on any setup
	 * exception, so an end event arrives even if playback never begins; an empty path returns with
	 * no event.
	 */
	public static void playAsset(final String newPath) {
		if (CheckUtil.isEmpty(newPath)) {
			return;
		}
		
		try {  
        	paused = false;
            if (CheckUtil.isEmpty(mediaPlayer)){  
                mediaPlayer = new MediaPlayer(); 
            }
            // Reset rather than release lets the existing player take the new source.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            AssetFileDescriptor afd = activity.getAssets().openFd(newPath);
        	FileDescriptor fd = afd.getFileDescriptor();
            
			mediaPlayer.setDataSource(fd, afd.getStartOffset(), afd.getLength());
			
            mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer player) {
					Log.d("SpeechChallenge", "start to play");
					mediaPlayer.start();
					if (!CheckUtil.isEmpty(listener)){
						listener.onPlayStart(0);
					}
				}
			});
            
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer arg0) {
					//call callback to notify stopped
					if(!CheckUtil.isEmpty(listener)){
						listener.onPlayEnd(1);
					}
				};
			});
             
            mediaPlayer.prepareAsync();	// asynchronously  
        }catch (IllegalArgumentException e) {  
            Log.d("SpeechChallenge", e.getMessage());  
            e.printStackTrace();  
            if(!CheckUtil.isEmpty(listener)){
				listener.onPlayEnd(1);
			}
        }catch (IllegalStateException e) {  
            Log.d("SpeechChallenge", e.getMessage());  
            e.printStackTrace();  
            if(!CheckUtil.isEmpty(listener)){
				listener.onPlayEnd(1);
			}
        }catch (SecurityException | IOException e) {  
        	Log.d("SpeechChallenge", e.getMessage());  
            e.printStackTrace();  
            if(!CheckUtil.isEmpty(listener)){
				listener.onPlayEnd(1);
			}
        } catch (Exception e) {  
        	if(!CheckUtil.isEmpty(listener)){
				listener.onPlayEnd(1);
			}
        	e.printStackTrace();  
        }
	}

	public static PlaybackListener getListener() {
		return listener;
	}

	public static void setListener(PlaybackListener l) {
		AudioPlayer.listener = l;
	}

	/**
	 * The calls in this class ignore the return values.
	 */
	public static interface PlaybackListener {
		/**
		 * Called when audio playback started
		 */
		public boolean onPlayStart(int type);

		/**
		 * Called when audio playback end
		 */
		public boolean onPlayEnd(int type);
	}
	
	public static int getMode() {
		return mode;
	}

	public static void setMode(int mode) {
		AudioPlayer.mode = mode;
	}

	/**
	 * Return values are ignored here; onItemCompleted(-1) marks the end of temp-file playback.
	 */
	public static interface PlayerCallback {
		public boolean onPrepared2(boolean prepared);

		public boolean onItemStarted(int index);
		
		public boolean onStopped(boolean stopped);
		
		public boolean onItemCompleted(int index);
	}	

	/**
	 * Moves on after a bean ends. It exits early with no activity or with book type 13 or -1, then
	 * reports the finished index. Past the last bean it wraps to 0 and plays again only if the
	 * per-user touch-read preference is not "quanshu". It returns true once past the early exits,
	 * even if nothing new plays.
	 */
	private static boolean playNextBean() {
		boolean ret = false;
		if(CheckUtil.isEmpty(activity)){
			return ret;
		}
		if(activity.getBookType() == 13 || activity.getBookType() == -1){
			com.nordaza.code.util.Log.d(currentIndex + "RUNNING_PLAY_AUDIO_LIST_STOP:::" + String.valueOf(beanList.get(currentIndex)));
    		return ret;
    	}
		
		if (!CheckUtil.isEmpty(mediaPlayer)) {  
			mediaPlayer.reset();
		} 

		if (!CheckUtil.isEmpty(callback)) {
			callback.onItemCompleted(currentIndex);
		}

		// Only modes above MODE_SEGMENT chain to the next bean; page and segment playback stop
		// after reporting completion.
		if (mode <= 1) {
			return ret;
		}
		
		currentIndex++;
		
		if (!CheckUtil.isEmpty(beanList)) {
			if (beanList.size() - 1 >= currentIndex) {
				Log.d("playBeanMedia::",currentIndex+"jumpNextMedia:::"+ String.valueOf(beanList.get(currentIndex)));
				playBean(mode, beanList.get(currentIndex));
			} else {
				currentIndex = 0;
				Log.d("playBeanMedia::",currentIndex+"jumpNextMedia::"+0+":"+ String.valueOf(beanList.get(currentIndex)));
				// The preference key joins TOUCH_POINTREADTYPE with the logged-in user id and
				// defaults to "danju", so the wrap-around choice is stored per user.
				if (!"quanshu".equals(PreferencesUtil.getPreferences("TOUCH_POINTREADTYPE" + PreferencesUtil.getPreferences("USER_ID_LOGIN", ""), "danju"))) {
					playBean(mode, beanList.get(currentIndex));
				}
			}
		}
		
		ret = true;
		return ret;
	}

	/**
	 * Keeps bl itself rather than a copy, so later changes to the caller's list affect playback;
	 * playList is cleared so resumeOrPlayNext will not advance an old path list.
	 */
	public static void playBeanList(final int m, final int start, List<Mp3Bean> bl, BaseActivity ac) {
		activity = ac;
		releasePlayer();
		paused = false;
		mode = m;
		Log.d("playMapList 000",bl.size() +"Set Audio Stream Type"+ currentIndex);
		if (!CheckUtil.isEmpty(bl)) {
			playList.clear();
			beanList = bl;
			currentIndex = start;
			Log.d("playMapList 001",beanList.size() +"Set Audio Stream Type"+ currentIndex);
			if (currentIndex < beanList.size()) {
				playBean(mode, beanList.get(currentIndex));
			}
		}
	}
	
	public static List<Mp3Bean> getBeanList() {
		return beanList;
	}

	public static void setBeanList(List<Mp3Bean> bl) {
		AudioPlayer.beanList = bl;
	}

	/**
	 * Polled to enforce bean ranges; it returns the position in milliseconds, or 0 with no player.
	 * MODE_PAGE pauses at seekEnd. MODE_SEGMENT replays the same bean at its seekend and returns
	 * 0. MODE_LIST pauses at seekend and moves to the next bean if the activity accepts the page.
	 * In segment mode every poll, and in list mode earlier positions, go to updateTrackHighlight.
	 */
	public int checkProgress() {
		int pos = 0;
        
        if (!CheckUtil.isEmpty(mediaPlayer)) {
        	pos = mediaPlayer.getCurrentPosition();
        	if(!emptyAudio){
        		switch(mode){
            	case MODE_PAGE:
            		if (pos >= seekEnd) {
            			mediaPlayer.pause();
            			((TouchReadActivity)activity).stopAndResetButtons();
            		}
            		break;
            	case MODE_SEGMENT:
            		// && binds tighter than ||, so the 500 ms margin applies only while the player
            		// is not playing; with seekend 10000, a stopped player at 9600 replays, but a
            		// playing one at 9600 does not.
            		if (pos >= beanList.get(currentIndex).getSeekend() 
            				|| pos + 500 >= beanList.get(currentIndex).getSeekend() && !mediaPlayer.isPlaying()) {
            			playBean(MODE_SEGMENT, beanList.get(currentIndex));
            			pos = 0;
            		}
            		((TouchReadActivity)activity).updateTrackHighlight(pos);
            		break;
            	case MODE_LIST:
            		if (pos >= beanList.get(currentIndex).getSeekend()) {
                        // This check makes the advance happen once per segment end: after the
                        // pause, later polls at the same position skip it.
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            if (currentIndex + 1 >= beanList.size()) {
                                if(!emptyAudio) {
                                    if(((TouchReadActivity) activity).setCurrentPage(currentIndex, true)){
                                        playNextBean();
                                    }
                                }
                            }else if(beanList.get(currentIndex).getName().compareTo(beanList.get(currentIndex + 1).getName())==0) {
                                if(!emptyAudio) {
                                    if(((TouchReadActivity) activity).setCurrentPage(currentIndex, true)){
                                        playNextBean();
                                    }
                                }
                            }else {
                                if(!emptyAudio) {
                                    if(((TouchReadActivity) activity).setCurrentPage(currentIndex, true)){
                                        playNextBean();
                                    }
                                }
                            }

                        }
            		} else {
            			((TouchReadActivity)activity).updateTrackHighlight(pos);
            		}
            		break;
            	case MODE_RESERVED:
            	default:
            		break;
            	}
        	}
        }
        
        return pos;
	}
	
	// play a section of an audio //
	public void playBeanRange(int m, int s, double start, double end) {
		// Plays bean s from start to end in milliseconds, dropping the fraction of both; only
		// checkProgress enforces the end, and only in MODE_PAGE.
		mode = m;
		seekPosition = (long) start;
		seekEnd = (long) end;
		currentIndex = s;
		Log.d("playBeanMedia", mode +"Set Audio Stream Type"+ 0+seekPosition+"：："+ seekEnd+"：："+ currentIndex);
		playBean(m, beanList.get(s));
	}
	
	/**
	 * Plays bean s from start, with seekEnd cleared to 0.
	 */
	public static void playBeanFrom(int m, int s, double start) {
		mode = m;
		currentIndex = s;
		seekPosition = (long) start;
		seekEnd = 0;
		playBean(m, beanList.get(s));
	}
	
	/**
	 * Loads one bean's file into the shared player and starts it after a seek chosen by mode:
	 * MODE_PAGE seeks to seekPosition, MODE_SEGMENT to seekPosition if non-zero and otherwise to
	 * the bean's seekto, and MODE_LIST to the bean's seekto. An empty.mp3 placeholder shows a
	 * toast and starts at once with no seek. Nothing happens when currentIndex is past the end of
	 * the bean list.
	 */
	private static void playBean(final int m, Mp3Bean bean) {
		if (currentIndex < beanList.size()) {
			mode = m;
			emptyAudio = false;
			try {
				if(bean.getName().endsWith("/empty.mp3")){//暂无音频
					ToastUtil.toast("当前页面无音频！");
					emptyAudio = true;
				}
				Log.d("playBeanMedia", "playBeanMedia 0" + bean.getName());
	            if (CheckUtil.isEmpty(mediaPlayer)){  
	                mediaPlayer = new MediaPlayer();
	            } else {
	            	mediaPlayer.reset();
	            }  
	            
	            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); 
	            Log.d("playBeanMedia", "Set Audio Stream Type"+1 + bean.getName());
	            ((TouchReadActivity) activity).setCurrentPage(currentIndex, false);
	            File audioFile = new File(bean.getName());
	            try {
					FileInputStream fis = new FileInputStream(audioFile);
					mediaPlayer.setDataSource(fis.getFD());
					fis.close();
				} catch (IOException e1) {
					e1.printStackTrace();
					// An unreadable file skips to the next bean only if goToPage returns true for
					// this index.
					if(((TouchReadActivity) activity).goToPage(currentIndex, true)){
						playNextBean();
					}
					return;
				}
	            Log.d("playBeanMedia", "Set Data Source");
	            
	            // Starting here, after the seek completes, makes playback begin at the requested
	            // offset rather than at 0.
	            mediaPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {
					
					@Override
					public void onSeekComplete(MediaPlayer mp) {
						
						mediaPlayer.start();
						if (!CheckUtil.isEmpty(callback)) {
							callback.onItemStarted(currentIndex); 
						}
						Log.d("playBeanMedia seekTo 1", seekPosition+"onCompletion"+mediaPlayer.getCurrentPosition()+":::"+mediaPlayer.getDuration());
					}
				});

	            mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer player) {
						Log.d("playBeanMedia", "start to play");
						if(!emptyAudio){
							if(mode == MODE_PAGE){
								mediaPlayer.seekTo((int)seekPosition);
								Log.d("playBeanMedia seekTo 0", seekPosition+"onCompletion"+mediaPlayer.getCurrentPosition());
							}else if(mode == MODE_SEGMENT){
								if(seekPosition==0){
									mediaPlayer.seekTo((int)beanList.get(currentIndex).getSeekto());
								}else{
									mediaPlayer.seekTo((int)seekPosition);
									// The explicit offset is used only once; a replay from
									// checkProgress falls back to the bean's seekto.
									seekPosition = 0;
								}
							}else if(mode ==MODE_LIST){
								mediaPlayer.seekTo((int)beanList.get(currentIndex).getSeekto());
							}
						}else{
							mediaPlayer.start();
							if (!CheckUtil.isEmpty(callback)) {
								callback.onItemStarted(currentIndex); 
							}
						}
					}
				});
	            
	            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer arg0) {
						// Waits half a second, then moves to the next bean only if goToPage
						// accepts the current index.
						try {
							Thread.currentThread();
							Thread.sleep(500);
							Log.d("playBeanMedia", "onCompletion");
							if(((TouchReadActivity) activity).goToPage(currentIndex, true)){
								playNextBean();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				});
	            
	            mediaPlayer.prepareAsync();	// asynchronously  
	        }catch (IllegalArgumentException e) {  
	            Log.d("playBeanMedia0", e.getMessage());  
	            e.printStackTrace();  
	        }catch (SecurityException e) {  
	            Log.d("playBeanMedia1", e.getMessage());  
	            e.printStackTrace();  
	        }catch (IllegalStateException e) {  
	            Log.d("playBeanMedia2", e.getMessage());  
	            e.printStackTrace();  
	        }catch (Exception e) {  
	            e.printStackTrace();  
	        }  
		}
	}
}
