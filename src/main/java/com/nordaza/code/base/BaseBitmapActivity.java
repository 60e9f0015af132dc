/*
 * Keeps a name-keyed map of bitmaps for an activity and tracks the screen orientation. The map is
 * filled by scaling image files through ImageUtil.scaleThumbnail or by the subclass's loadBitmap.
 * Each lookup loads on a miss and then reads the map, so a failed load can leave a null value or
 * no entry. readTextFile is a static helper that reads a UTF-8 file into one string and can decode
 * it.
 */
package com.nordaza.code.base;

import android.content.res.Configuration;
import android.graphics.Bitmap;

import com.nordaza.code.activity.touchread.Mp3NameFormatter;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ImageUtil;
import com.nordaza.code.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseBitmapActivity extends BaseActivity {
    /**
     * Static and put in front of every image name, so one value is shared by every activity of
     * this type.
     */
    public static String imagePathPrefix = "";
    protected Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    private int savedOrientation = -1;
    protected int orientation = Configuration.ORIENTATION_UNDEFINED;

	protected void clearBitmapCache() {
		if (!CheckUtil.isEmpty(bitmapCache)) {
			bitmapCache.clear();
		}
	}

	/**
	 * Must put the bitmap for name into bitmapCache, because getBitmapByKey and getBitmapForKey
	 * read the map afterwards to find it.
	 */
	public abstract void loadBitmap(String name);

	public void loadThumbnail(String name, int width, int height) {
		// The path is home directory + imagePathPrefix + name. The result is stored even when it
		// is null, so a later containsKey hit will not retry the load.
		Bitmap bmp = ImageUtil.scaleThumbnail(false, KutingshuoLibrary.getInstance()
	    		.getHomeDir() + imagePathPrefix + name, width, height);
		bitmapCache.put(name, bmp);
	}

	public void reloadThumbnail(String name, int width, int height) {
		// This path leaves out the home directory and uses only imagePathPrefix + name.
		Bitmap bmp = ImageUtil.scaleThumbnail(false, imagePathPrefix + name, width, height);
		bitmapCache.put(name, bmp);
		// If the stored value counts as empty, the whole cache is cleared and the scale is tried
		// once more, so one missing image evicts every other cached bitmap.
		if (!CheckUtil.isEmpty(bitmapCache)) {
			if (CheckUtil.isEmpty(bitmapCache.get(name))) {
				clearBitmapCache();
				Bitmap bmp2 = ImageUtil.scaleThumbnail(false, imagePathPrefix + name, width, height);
				bitmapCache.put(name, bmp2);
			}
		}
	}

	public Bitmap getThumbnail(String name, int width, int height) {
		Log.d("getBitMap" + name + "s::" + width + "y::" + height);
		// Only a missing key triggers a load; a key mapped to null returns null.
		if (!bitmapCache.containsKey(name)) {
			reloadThumbnail(name, width, height);
		}

		return bitmapCache.get(name);
	}

    public Bitmap getBitmapByKey(String bitmapKey) {
        Bitmap bmp = null;
        // The same lookup as getBitmapForKey: load on a miss, then return null if loadBitmap
        // stored nothing under the key.
        if (!bitmapCache.containsKey(bitmapKey)) {
            loadBitmap(bitmapKey);
        }
        if (bitmapCache.containsKey(bitmapKey)) {
            bmp = bitmapCache.get(bitmapKey);
        }
        return bmp;
    }

	public void loadScaledBitmap(String path, String name, int width, int height) {
		Bitmap bmp = ImageUtil.scaleThumbnail(false, path, width, height);
		bitmapCache.put(name, bmp);

	}

	public Bitmap getBitmapForKey(String bitmapKey) {
		Bitmap bmp = null;
		if (!bitmapCache.containsKey(bitmapKey)) {
			loadBitmap(bitmapKey);
		}
		if (bitmapCache.containsKey(bitmapKey)) {
			bmp = bitmapCache.get(bitmapKey);
		}
		return bmp;
	}

	protected void saveOrientation() {
		// Records the requested orientation and the current one; updateOrientation later compares
		// new configurations against orientation.
		savedOrientation = getRequestedOrientation();
		orientation = getResources().getConfiguration().orientation;
	}

	public boolean isPortrait() {
		return orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Returns true only when the orientation actually changes, and keeps the new value, so a
	 * second call with the same configuration returns false.
	 */
	public boolean updateOrientation(Configuration newConfig) {
		if (orientation != newConfig.orientation) {
			orientation = newConfig.orientation;
			return true;
		} else {
			return false;
		}
	}

	public static String readTextFile(boolean isbase64, String file) {
		BufferedReader reader = null;
		String contents = "";
		try {
			Log.w("getPointData ReadFile 2::" + file);
			FileInputStream inf = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(inf, "utf-8");
			reader = new BufferedReader(isr);
			String line;
			// Lines are joined without their line breaks, so a file holding "ab" and "cd" on two
			// lines reads as "abcd".
			while ((line = reader.readLine()) != null) {
				contents += line;
			}
			Log.w("getPointData ReadFile 3::" + contents);
			if (isbase64 && !CheckUtil.isEmpty(contents)) {
				contents = Mp3NameFormatter.decodeBase64Des(contents);
			}
			Log.w("getPointData ReadFile 4::" + contents);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return contents;
	}
}
