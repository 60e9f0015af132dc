package com.nordaza.code.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class StorageUtil {

    /**
     * Opens a file path, with or without a file:// prefix.
     */
    public static InputStream openInputStream(String path) throws FileNotFoundException {
        // Only the scheme is removed. The rest of the path is used as written. A null path throws
        // NullPointerException.
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        return new FileInputStream(path);
    }
}
