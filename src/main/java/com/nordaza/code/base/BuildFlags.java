package com.nordaza.code.base;

/**
 * Build switches: IS_ENABLED marks a debug build, which shows the debug panel.
 */
public class BuildFlags {
    /**
     * A static final boolean is a compile-time constant, so code testing it is fixed when that
     * code is compiled.
     */
    public static final boolean IS_ENABLED = true;
}
