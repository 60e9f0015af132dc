package com.nordaza.code.base;

/**
 * The older names of the shared keys. Each holds the same key as its AppConstants twin, so that a
 * value put under one name is read under the other.
 */
public class Constants {
    public static final String SERVICE_START_TYPE = AppConstants.SERVICE_START_TYPE;
    /**
     * EXTRA_COMMAND_TYPE and SERVICE_START_TYPE are the same key, so a value put under either is
     * read under both.
     */
    public static final String EXTRA_COMMAND_TYPE = AppConstants.SERVICE_START_TYPE;
    /**
     * Keys written as literals here have no AppConstants twin and exist only under this name.
     */
    public static final String EXTRA_INDEX = "EXTRA_INDEX";
    public static final String PRACTICE_ID = AppConstants.PRACTICE_ID;
    public static final String PRACTICE_SENTENCE_ID = AppConstants.PRACTICE_SENTENCE_ID;
    public static final String PRACTICE_LOAD_FROM_ITEM = AppConstants.PRACTICE_LOAD_FROM_ITEM;
    public static final String PRACTICE_LOAD_FROM_SUB_ITEM = "PRACTICE_LOAD_FROM_SUB_ITEM";
    public static final String PRACTICE_REDO_STATUS = "PRACTICE_REDO_STATUS";
    public static final String PRACTICE_MO_READING_UNIT = "PRACTICE_MO_READING_UNIT";
    public static final String LOOKANDSAY_READING_UNIT_BOOKID = AppConstants.LOOKANDSAY_READING_UNIT_BOOKID;
    public static final String LOOKANDSAY_READING_UNITNAME = AppConstants.LOOKANDSAY_READING_UNITNAME;
    public static final String LOOKANDSAY_READING_UNIT_ITEM_SUB = "LOOKANDSAY_READING_UNIT_ITEM_SUB";
}
