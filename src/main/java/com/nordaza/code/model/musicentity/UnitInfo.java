package com.nordaza.code.model.musicentity;

/**
 * One audio file found on the device by LocalMusicLoader: its media store id and title, album,
 * duration in milliseconds, size in bytes and file path.
 */
public class UnitInfo {
    public long id = 0;
    public String title = "";
    public String album = "";
    public int duration = 0;
    public long size = 0;
    public String url = "";

    /**
     * Only id and title are set here; the other fields keep their defaults until set.
     */
    public UnitInfo(long id, String title) {
        this.id = id;
        this.title = title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
