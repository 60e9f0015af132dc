/*
 * Holds a single shared string constant for use across the library.
 */
package com.nordaza.code.util;

public class LibraryCfg {

    public static final String ACT_FGM_INTENT = "act-fgm-intent";
}
