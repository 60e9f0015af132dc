/*
 * Finds child views of a view, either directly or through a per-view cache.
 */
package com.nordaza.code.activity.banner.util;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {
    /**
     * The cache is a SparseArray kept as the view's tag, so the tag must be null or such an array;
     * each id is searched once, and later calls return the stored child.
     */
    public static <T extends View> T findCachedView(View view, int id) {
        @SuppressWarnings("unchecked")
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }

    public static <T extends View> T findView(View view, int id) {
        return (T) view.findViewById(id);
    }
}
