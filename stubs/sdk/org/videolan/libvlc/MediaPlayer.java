/*
 * Stand-in for LibVLC's MediaPlayer (org.videolan.libvlc). Playback is handed to Android's
 * android.media.MediaPlayer: the media's path is its data source, prepared on the first play.
 * As in LibVLC, events reach the listener on the main thread: Playing, Paused, EndReached when
 * the media ends and EncounteredError when it cannot be opened. Times are in milliseconds and
 * read -1 before the media is open; the position is the fraction of the length played.
 */
package org.videolan.libvlc;

import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class MediaPlayer {

    private final android.media.MediaPlayer player = new android.media.MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Media media;
    private EventListener listener;
    private boolean prepared;
    private float rate = 1f;

    public MediaPlayer(Media media) {
        this.media = media;
        player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                post(Event.EndReached);
            }
        });
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void play() {
        try {
            if (!prepared) {
                player.setDataSource(media.path);
                player.prepare();
                prepared = true;
            }
            player.start();
            if (rate != 1f) {
                player.setPlaybackParams(new PlaybackParams().setSpeed(rate));
            }
        } catch (IOException | RuntimeException e) {
            player.reset();
            prepared = false;
            post(Event.EncounteredError);
            return;
        }
        post(Event.Playing);
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            post(Event.Paused);
        }
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        prepared = false;
        player.release();
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public long getTime() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    public void setTime(long time) {
        if (prepared) {
            player.seekTo((int) time);
        }
    }

    public long getLength() {
        return prepared ? player.getDuration() : -1;
    }

    public float getPosition() {
        long length = getLength();
        return length > 0 ? (float) getTime() / length : -1f;
    }

    public void setPosition(float position) {
        setTime((long) (position * getLength()));
    }

    public void setRate(float rate) {
        this.rate = rate;
        if (isPlaying()) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(rate));
        }
    }

    /** Android's player knows no chapters, so there is none to choose. */
    public void setChapter(int chapter) {
    }

    private void post(int type) {
        final Event event = new Event(type);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEvent(event);
                }
            }
        });
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class Event {

        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }
}
