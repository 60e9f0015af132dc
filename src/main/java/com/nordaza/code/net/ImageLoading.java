package com.nordaza.code.net;

import android.widget.ImageView;

import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.util.CheckUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Shows a picture from the server in an ImageView through the image loader, with a default
 * picture while it loads or when it fails.
 */
public class ImageLoading {
    private static ImageLoading instance;

    public static synchronized ImageLoading getInstance() {
        if (instance == null) {
            instance = new ImageLoading();
        }
        return instance;
    }

    /**
     * cornerRadius above 0 rounds the picture's corners by that many pixels.
     */
    public void downLoadImage(ImageView imageView, String url, int defaultRes, int cornerRadius) {
        if (imageView == null) {
            return;
        }
        // A null or blank url shows the default at once without going through the loader.
        if (CheckUtil.isEmpty(url)) {
            imageView.setImageResource(defaultRes);
            return;
        }
        // This runs before every display, because ImageLoader throws on displayImage until it has
        // been initialised.
        KutingshuoLibrary.getInstance().initImageLoader();
        // The default picture shows while loading, for an empty uri and on failure. Loaded
        // pictures are cached in memory and on disk.
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true);
        if (cornerRadius > 0) {
            options.displayer(new RoundedBitmapDisplayer(cornerRadius));
        }
        ImageLoader.getInstance().displayImage(url, imageView, options.build());
    }
}
