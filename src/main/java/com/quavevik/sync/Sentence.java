package com.quavevik.sync;

/**
 * One timed line of a title's sync.txt: the line starts at startTime (milliseconds into the
 * media) on SVG page "page" (1-based). A separator only divides the list and is never played.
 */
public class Sentence {
    public int page;
    public long startTime;
    /**
     * Text and translation default to empty strings, not null.
     */
    public String text = "";
    public String translation = "";
    public boolean isSeparator;
}
