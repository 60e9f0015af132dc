/*
 * Extracts each entry of a zip archive into a folder, streaming the bytes through one 8 KB buffer.
 * Directory entries are recreated, and file entries overwrite any existing file of the same name.
 */
package com.nordaza.code.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    /**
     * Unpacks zipFile into folder.
     */
    public static void unzip(File zipFile, File folder) throws IOException {
        folder.mkdirs();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            String base = folder.getCanonicalPath();
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                String path = target.getCanonicalPath();
                // Each entry name is resolved against the canonical folder path. A name such as
                // ../x that resolves outside the folder stops extraction with an IOException, and
                // the entries already written stay in place.
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("Entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created because an archive need not list directory entries
                // before the files inside them.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int n;
                    // The read returns only the bytes of the current entry and -1 at that entry's
                    // end.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    IOUtils.closeQuietly(out);
                }
            }
        } finally {
            IOUtils.closeQuietly(in);
        }
    }
}
