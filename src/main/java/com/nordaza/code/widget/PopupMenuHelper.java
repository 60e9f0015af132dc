/*
 * Shows one dropdown menu below an anchor view, holding it in a static PopupWindow so that the
 * helper tracks a single window at a time. Calling show while that window is open closes it and
 * returns, so the same call toggles the menu. Each of the two wired menu items forwards its click
 * to the callback, then dismisses and clears the window.
 */
package com.nordaza.code.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordaza.code.base.Library;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

public class PopupMenuHelper {
    /**
     * Static, so dismiss and the item handlers act on the window that show created.
     */
    private static PopupWindow popupWindow = null;
    private static PopupMenuHelper instance = null;

    /**
     * Created lazily on first call; synchronized so that concurrent first calls share one
     * instance.
     */
    public static synchronized PopupMenuHelper getInstance() {
        if (CheckUtil.isEmpty(instance)) {
            instance = new PopupMenuHelper();
        }
        return instance;
    }

    /**
     * 关闭PopupWindow
     */
    public static void dismiss() {
        // Only a showing window is dismissed and cleared; one that is not showing stays referenced
        // until the next show drops it.
        if (!CheckUtil.isEmpty(popupWindow)) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }

    public interface PlayMenuCallback {
        void onMenuOneClick();

        void onMenuTwoClick();

        void onMenuThreeClick();
    }

    public static void show(final Context context, final int type, View anchor, int verticalOffset, final PlayMenuCallback callback) {
        try {
            // Toggle rule: an open menu is closed and nothing new is shown. A window that exists
            // but is not showing is dropped, and a fresh one is built.
            if (!CheckUtil.isEmpty(popupWindow)) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    return;
                }
                popupWindow = null;
            }
            View popupView = LayoutInflater.from(context).inflate(R.layout.popupwindow_read_layout, null);
            TextView tv = popupView.findViewById(R.id.popup_msg_menu1);
            // A type of 0 selects the first label for the top item; any other value selects the
            // second.
            if (type == 0) {
                tv.setText("单元循环");
            } else {
                tv.setText("继续播放");
            }
            popupView.findViewById(R.id.popup_msg_menu1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CheckUtil.isEmpty(callback)) {
                        callback.onMenuOneClick();
                    }
                    if (!CheckUtil.isEmpty(popupWindow)) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            });
            popupView.findViewById(R.id.popup_msg_menu2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CheckUtil.isEmpty(callback)) {
                        callback.onMenuTwoClick();
                    }
                    if (!CheckUtil.isEmpty(popupWindow)) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            });
            if (CheckUtil.isEmpty(popupWindow)) {
                RelayoutViewTool.relayoutViewWithScale(popupView, Library.widthScale);
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // The window is not focusable and ignores outside touches. It is shown below the
            // anchor with an x offset of 0 and a y offset of -10.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.showAsDropDown(anchor, 0, -10);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
