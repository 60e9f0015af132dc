package com.nordaza.code.widget;

import android.app.Activity;

/**
 * 确认对话框: a message with 确定 / 取消, shown through DialogManager's confirm dialog.
 */
public class ConfirmDialog {

    public static void show(Activity activity, String msg, ConfirmDialogListener listener) {
        // No title, and the third argument is null. The listener is called as described below.
        DialogManager.getInstance().showConfirmDialog(activity, null, msg, null, "确定", "取消", listener);
    }

    /**
     * 确定 calls onConfirm, 取消 calls onCancel, which does nothing unless overridden.
     */
    public static abstract class ConfirmDialogListener implements DialogManager.OkCancelListener {

        public abstract void onConfirm();

        public void onCancel() {
        }

        @Override
        public void clickOk(String param) {
            onConfirm();
        }

        @Override
        public void clickCancel() {
            onCancel();
        }
    }
}
