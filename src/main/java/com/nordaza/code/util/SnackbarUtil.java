/*
 * Shows short Snackbar messages, optionally with an action button whose text and background
 * colours come from app resources.
 */
package com.nordaza.code.util;

import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.nordaza.ktslib.R;

public class SnackbarUtil {

    /**
     * TextView字体大小
     */
    private static int defaultFont = 20;

    public static void showSnackMsg(View view, String msg) {
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    public static void showSnackMsg(View view, String msg, String action, View.OnClickListener listener) {
        // setSechbarStyle later sets the action text to choosebox_bg, replacing the font_color set
        // here.
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_SHORT)
                .setAction(action, listener)//设置点击事件
                .setActionTextColor(view.getResources().getColor(R.color.font_color));

        // Only the action variant is styled; the plain variant keeps the default Snackbar look.
        SnackbarUtil.setSechbarStyle(snackbar);
        snackbar.show();
    }

    public static void setSechbarStyle(Snackbar snackbar) {
        // Looks up the library's snackbar_text and snackbar_action views inside the Snackbar
        // layout, and casts both to TextView.
        View snackView = snackbar.getView();

        ((TextView) snackView.findViewById(R.id.snackbar_text)).setTextColor(snackView.getResources().getColor(R.color.font_color));//文字颜色

        ((TextView) snackView.findViewById(R.id.snackbar_action)).setTextColor(snackView.getResources().getColor(R.color.choosebox_bg));
        // With a transparent background, the action is marked only by its text colour.
        snackView.findViewById(R.id.snackbar_action).setBackgroundColor(snackView.getResources().getColor(R.color.transparent));


    }


}
