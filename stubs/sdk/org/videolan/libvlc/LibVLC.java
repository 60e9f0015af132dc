/*
 * Stand-in for LibVLC's LibVLC (org.videolan.libvlc). There is no native VLC here: playback is
 * handed to Android's own media player (see MediaPlayer).
 */
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {

    public LibVLC(Context context) {
    }

    public void release() {
    }
}
