/*
 * File helpers built around copyStream, which copies an input stream to the end and then closes it
 * and the output. copyAssetDir walks an asset folder recursively by asking the asset manager for
 * children, and it logs errors instead of throwing. CopySdcardFileDir reports failure as false.
 * The delete helpers recurse through folders and ignore failures.
 */
package com.nordaza.code.util;

import android.content.res.AssetManager;

import com.nordaza.code.base.KutingshuoLibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the app's home folder: creating it, copying the speech models out of the
 * assets, copying recordings and deleting without throwing.
 */
public class FileUtils {

    public static void mkHomeDir(String homeDir) {
        new File(homeDir).mkdirs();
    }

    /**
     * Copies the assets' models/ folder (the speech engine's models) into the models dir, once.
     */
    public static void copyAssetsModels() {
        KutingshuoLibrary library = KutingshuoLibrary.getInstance();
        // The models end up in modelsDir/models, with the same tree as the assets' models folder.
        copyAssetDir(library.getAssets(), "models", new File(library.getModelsDir(), "models"));
    }

    private static void copyAssetDir(AssetManager assets, String path, File target) {
        try {
            String[] names = assets.list(path);
            if (names == null || names.length == 0) {
                File parent = target.getParentFile();
                // Existing files are skipped, so a repeat call copies only what is missing. A file
                // is written only when its parent folder already exists, which the mkdirs below
                // ensures for every nested entry.
                if (!target.exists() && parent != null && parent.exists()) {
                    try {
                        copyStream(assets.open(path), target);
                    } catch (IOException e) {
                        // The partial file is removed so the exists check above does not skip a
                        // truncated copy next time.
                        target.delete();
                        throw e;
                    }
                }
                return;
            }
            target.mkdirs();
            for (String name : names) {
                copyAssetDir(assets, path + "/" + name, new File(target, name));
            }
        } catch (IOException e) {
            // Each recursive call catches its own errors, so one failed file is logged while its
            // sibling files still copy.
            Log.w("FileUtils", "copy " + path + ": " + e);
        }
    }

    static void copyStream(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // read blocks until it has at least one byte and returns -1 at the end, so the loop
            // ends only at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    public static boolean checkFileLExists(String path) {
        // A null or blank path is false without touching the disk.
        return !CheckUtil.isEmpty(path) && new File(path).exists();
    }

    /**
     * Copies srcPath into destDir as destName, creating destDir.
     */
    public static boolean CopySdcardFileDir(String srcPath, String destDir, String destName) {
        File src = new File(srcPath);
        if (!src.exists()) {
            return false;
        }
        File dir = new File(destDir);
        // The mkdirs result is not checked. If the folder cannot be made, the FileOutputStream in
        // copyStream throws and the method returns false.
        dir.mkdirs();
        try {
            // An existing file named destName is overwritten.
            copyStream(new FileInputStream(src), new File(dir, destName));
            return true;
        } catch (IOException e) {
            Log.w("FileUtils", "copy " + srcPath + ": " + e);
            return false;
        }
    }

    /**
     * Deletes a file or a whole folder; failures are ignored.
     */
    public static void deleteQuietly(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a plain file, so recursion stops there. A folder's contents
        // are deleted first, because delete fails on a folder that is not empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteQuietly(child);
            }
        }
        file.delete();
    }

    public static void deleteQuietlyFils(File file) {
        deleteQuietly(file);
    }
}
