package com.nordaza.code.model.musicentity;

/**
 * One line of an lrc lyric: startTime is when it starts, in milliseconds from the start of the
 * song, contentText the words shown.
 */
public class LyricSentence {
    private long startTime = 0;
    private String contentText = "";

    /**
     * contentText may be empty: a line with only time tags marks a pause in the words.
     */
    public LyricSentence(long startTime, String contentText) {
        this.startTime = startTime;
        this.contentText = contentText;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getContentText() {
        return contentText;
    }
}
