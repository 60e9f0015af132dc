/*
 * The files the stand-in API server hands out under /files/: a file of data/files as it is, or
 * "<folder>.zip", zipped on the fly from the folder data/files/<folder>.
 */
package com.nordaza.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Downloads {

    public static final File ROOT = new File(ApiServer.DATA, "files");

    /** The bytes for name, or null when there is nothing by that name. */
    public static byte[] serve(String name) throws IOException {
        File file = new File(ROOT, name);
        if (file.isFile()) {
            return Files.readAllBytes(file.toPath());
        }
        if (name.endsWith(".zip")) {
            File folder = new File(ROOT, name.substring(0, name.length() - 4));
            if (folder.isDirectory()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(bytes);
                add(zip, folder, "");
                zip.close();
                return bytes.toByteArray();
            }
        }
        return null;
    }

    private static void add(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        java.util.Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                add(zip, child, prefix + child.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + child.getName()));
                zip.write(Files.readAllBytes(child.toPath()));
                zip.closeEntry();
            }
        }
    }
}
