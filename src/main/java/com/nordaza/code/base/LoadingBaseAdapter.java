/*
 * Base list adapter that creates a row once, scales it once and binds it on every call. It also
 * has a helper that loads a Drawable from a file under the library's home directory.
 */
package com.nordaza.code.base;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nordaza.code.util.IOUtils;
import com.nordaza.code.util.RelayoutViewTool;

import java.io.FileInputStream;
import java.io.IOException;

public abstract class LoadingBaseAdapter extends BaseAdapter {

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView();
            RelayoutViewTool.relayoutViewWithScale(convertView, Library.widthScale);
        }
        // A recycled view arrives already scaled, so bindView must overwrite all content it
        // displays.
        bindView(position, convertView, parent);
        return convertView;
    }

    /**
     * Returns null when the file cannot be opened or decoded. Every exception is logged and
     * swallowed, and the stream is closed in the finally block. The path is plain string
     * concatenation, so urlAndroid must supply any separator the home directory lacks.
     */
    public Drawable loadDrawable(String urlAndroid) {
        Drawable d = null;
        FileInputStream is = null;
        try {
            String abspathAndroid = KutingshuoLibrary.getInstance().getHomeDir() + urlAndroid;
            is = new FileInputStream(abspathAndroid);
            d = Drawable.createFromStream(is, null);
        } catch (IOException ex) {
            Log.w("sgdf", "Load splash failed!", ex);
        } catch (Exception ex) {
            Log.w("sgdf", "Load    failed!", ex);
        } finally {
            IOUtils.closeQuietly(is);
        }
        return d;
    }

    public abstract View createView();

    public abstract void bindView(int position, View v, ViewGroup parent);

}
