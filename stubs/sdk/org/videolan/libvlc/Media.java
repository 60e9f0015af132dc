/*
 * Stand-in for LibVLC's Media (org.videolan.libvlc): a media given by its path.
 */
package org.videolan.libvlc;

public class Media {

    final String path;

    public Media(LibVLC libVLC, String path) {
        this.path = path;
    }
}
