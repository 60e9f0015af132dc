/*
 * Walks a view and all its descendants depth first and multiplies each one's fixed sizes in place.
 * A tree must therefore be scaled only once, because a second call multiplies the already scaled
 * values again.
 */
package com.nordaza.code.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales a view tree laid out for the 720x1280 design to this screen: layout sizes, margins,
 * paddings and text sizes are multiplied by the scale.
 */
public class RelayoutViewTool {

    public static void relayoutViewWithScale(View view, float scale) {
        // A scale of exactly 1 would change nothing, so the walk is skipped.
        if (view == null || scale == 1f) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // Only positive sizes are scaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep
            // their meaning; at scale 1.5 a 200px width becomes 300, and at 0.75 a 101px width
            // truncates to 75.
            if (params.width > 0) {
                params.width = (int) (params.width * scale);
            }
            if (params.height > 0) {
                params.height = (int) (params.height * scale);
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.setMargins((int) (margins.leftMargin * scale), (int) (margins.topMargin * scale),
                        (int) (margins.rightMargin * scale), (int) (margins.bottomMargin * scale));
            }
            // Setting the params back requests a new layout with the changed values.
            view.setLayoutParams(params);
        }
        view.setPadding((int) (view.getPaddingLeft() * scale), (int) (view.getPaddingTop() * scale),
                (int) (view.getPaddingRight() * scale), (int) (view.getPaddingBottom() * scale));
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // getTextSize returns pixels, so the new size is set in pixel units; setting it in sp
            // would apply the density a second time.
            textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                relayoutViewWithScale(group.getChildAt(i), scale);
            }
        }
    }
}
