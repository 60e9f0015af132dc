package com.nordaza.code.util;

import com.nordaza.code.base.BuildFlags;

/**
 * Whether this is a debug build.
 */
public class DSEnvironment {
    /**
     * True only when BuildFlags.IS_ENABLED is set.
     */
    public static boolean isDebug() {
        return BuildFlags.IS_ENABLED;
    }
}
