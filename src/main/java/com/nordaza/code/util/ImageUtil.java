package com.nordaza.code.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes images from files scaled down to fit a box, to save memory.
 */
public class ImageUtil {

    /**
     * Decodes path so that it fits inside width x height, keeping its aspect ratio; null when the
     * file can't be decoded.
     */
    public static Bitmap scaleThumbnail(boolean isHighQuality, String path, int width, int height) {
        // First pass reads only the size, so the file is not decoded at full size just to measure
        // it.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while the image halved once more still covers the box. For a
        // 4000x3000 file and a 500x500 box this gives 4 (1000x750). A width or height of 0 or less
        // keeps the sample at 1.
        while (width > 0 && height > 0
                && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = isHighQuality ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A box of 0 or less returns the sampled bitmap unscaled.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Never scales up: an image already inside the box is returned as decoded.
        if (scale >= 1f) {
            return bitmap;
        }
        // Math.max keeps each side at least 1 pixel, which createScaledBitmap needs.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }

    /**
     * The factor that fits the image at path inside width x height; 1 when it can't be read.
     */
    public static float getImgScale(boolean isHighQuality, String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return 1f;
        }
        // Below 1 means the image must shrink to fit. For a 1000x500 image in a 500x500 box this
        // is 0.5.
        return Math.min((float) width / options.outWidth, (float) height / options.outHeight);
    }
}
