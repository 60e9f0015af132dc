package com.nordaza.code.util;

import java.io.Closeable;

public class IOUtils {

    /**
     * Takes null, so callers can close in a finally block even when opening failed and left the
     * reference null.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // nothing to do: the stream is being given up
        }
    }
}
