/*
 * Holds the string keys that screens, services and broadcasts use to pass values to each other.
 * Each key is a compile-time constant, so callers use the value itself rather than looking it up.
 * Constants reuses several of these values under its older names. A key changed here therefore
 * changes its twin there too, and a value put under either name is still read under the other.
 */
package com.nordaza.code.base;

/**
 * Keys of the extras, preferences and broadcast actions that screens hand to each other.
 */
public class AppConstants {
    public static final String ACTION_MUSIC = "ACTION_MUSIC";
    public static final String ACTION_TOUCHPOINTREAD = "ACTION_TOUCHPOINTREAD";
    public static final String BOOKSTORE_FRAGMENT_MSG = "BOOKSTORE_FRAGMENT_MSG";
    public static final String DATA = "DATA";
    /**
     * The value differs from the constant's name, so a sender and a receiver agree only if both
     * use this constant; a literal written from the name would never match.
     */
    public static final String DOWNBOOK_SELF_FRAGMENT_MSG = "DOWNLOAD_SECCESSFUL";
    public static final String FILE_PATH = "FILE_PATH";
    public static final String LOOKANDSAY_READING_UNIT = "LOOKANDSAY_READING_UNIT";
    public static final String LOOKANDSAY_READING_UNITNAME = "LOOKANDSAY_READING_UNITNAME";
    public static final String LOOKANDSAY_READING_UNITVIDEO = "LOOKANDSAY_READING_UNITVIDEO";
    public static final String LOOKANDSAY_READING_UNIT_BOOKID = "LOOKANDSAY_READING_UNIT_BOOKID";
    public static final String LOOKANDSAY_READING_UNIT_ISPOINT = "LOOKANDSAY_READING_UNIT_ISPOINT";
    public static final String LOOKANDSAY_READING_UNIT_ITEM = "LOOKANDSAY_READING_UNIT_ITEM";
    public static final String LOOKANDSAY_READING_UNIT_PATH = "LOOKANDSAY_READING_UNIT_PATH";
    public static final String NEW_LIB_READACTIVITY_MSG = "NEW_LIB_READACTIVITY_MSG";
    public static final String PICKTYPE = "PICKTYPE";
    public static final String PRACTICE_COUNT = "PRACTICE_COUNT";
    public static final String PRACTICE_ID = "PRACTICE_ID";
    public static final String PRACTICE_LOAD_FROM_ITEM = "PRACTICE_LOAD_FROM_ITEM";
    public static final String PRACTICE_LOAD_FROM_ITEM_COURSEID = "PRACTICE_LOAD_FROM_ITEM_COURSEID";
    public static final String PRACTICE_MESSAGE = "PRACTICE_MESSAGE";
    public static final String PRACTICE_SENTENCE_ID = "PRACTICE_SENTENCE_ID";
    public static final String SECTION_ID = "SECTION_ID";
    /**
     * Constants maps both SERVICE_START_TYPE and EXTRA_COMMAND_TYPE to this value, so those two
     * names read the same extra.
     */
    public static final String SERVICE_START_TYPE = "SERVICE_START_TYPE";
    public static final String SHOW_LEFT_BUTTON = "SHOW_LEFT_BUTTON";
    public static final String UNIT_ID = "UNIT_ID";
}
