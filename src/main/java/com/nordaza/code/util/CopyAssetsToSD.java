/*
 * Process-wide singleton that copies assets on a new thread for each call, then posts the result
 * to a Handler on the main looper. The Handler calls whatever single callback is set at that
 * moment. Copies running at the same time all report to that one callback, with nothing to tell
 * which copy finished.
 */
package com.nordaza.code.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nordaza.code.base.KutingshuoLibrary;

import java.io.File;
import java.io.IOException;

/**
 * Copies a file or a folder of the assets into the app's data folder on a worker thread, then
 * tells the callback on the main thread.
 */
public class CopyAssetsToSD {

    /**
     * These go in msg.what. A failure also carries the IOException's message in msg.obj, and that
     * message may be null.
     */
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_FAILED = 0;

    private static CopyAssetsToSD instance = null;

    private Context context = null;
    private FileOperateCallback callback = null;

    /**
     * The callback is read when the result arrives, so one set after copyAssetsToSD is still told.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // With no callback set, the result is dropped.
            if (callback == null) {
                return;
            }
            if (msg.what == MSG_SUCCESS) {
                callback.onSuccess();
            } else {
                callback.onFailed((String) msg.obj);
            }
        }
    };

    /**
     * The application context keeps the singleton from holding an activity alive.
     */
    private CopyAssetsToSD(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The context is used only by the first call; later calls get the same instance and their
     * context is ignored.
     */
    public static synchronized CopyAssetsToSD getInstance(Context context) {
        if (instance == null) {
            instance = new CopyAssetsToSD(context);
        }
        return instance;
    }

    /**
     * targetPath is relative to the data folder, e.g. "/empty.mp3".
     */
    public CopyAssetsToSD copyAssetsToSD(final String assetPath, final String targetPath) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The target is plain string concatenation, exactly the home dir followed by
                    // targetPath.
                    copyAsset(assetPath, new File(KutingshuoLibrary.getInstance().getHomeDir() + targetPath));
                    // Only IOException becomes MSG_FAILED. Any other exception ends the thread
                    // without posting anything.
                    handler.obtainMessage(MSG_SUCCESS).sendToTarget();
                } catch (IOException e) {
                    handler.obtainMessage(MSG_FAILED, e.getMessage()).sendToTarget();
                }
            }
        }.start();
        return this;
    }

    public void setFileOperateCallback(FileOperateCallback callback) {
        this.callback = callback;
    }

    private void copyAsset(String assetPath, File target) throws IOException {
        // list gives the children of an asset folder and an empty array for a file, so a non-empty
        // result means a folder. A missing path also falls through, and open then throws an
        // IOException that is reported as a failure.
        String[] names = context.getAssets().list(assetPath);
        if (names != null && names.length > 0) {
            target.mkdirs();
            for (String name : names) {
                copyAsset(assetPath + "/" + name, new File(target, name));
            }
            return;
        }
        // For the top-level target, this also creates the home dir if it does not exist yet.
        target.getParentFile().mkdirs();
        FileUtils.copyStream(context.getAssets().open(assetPath), target);
    }

    public interface FileOperateCallback {
        void onSuccess();

        void onFailed(String error);
    }
}
