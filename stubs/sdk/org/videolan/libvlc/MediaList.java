/*
 * Stand-in for LibVLC's MediaList (org.videolan.libvlc); nothing is added to it here.
 */
package org.videolan.libvlc;

public class MediaList {

    public MediaList(LibVLC libVLC) {
    }

    public void release() {
    }
}
