/*
 * Shows Android toasts: the toast methods build a new toast on each call, on Library.appContext or
 * a given context, while superToast keeps one Toast and its Context in static fields and reuses
 * them.
 */
package com.nordaza.code.util;

import android.content.Context;
import android.widget.Toast;

import com.nordaza.code.base.Library;

public class ToastUtil {
	private static boolean ISSHOW = false;// 方便调试用toast
	private static Context msgContext = null;
	private static Toast mToast = null;

	/**
	 * 设置是不是开发用toast
	 */
	public static void setDebugMode(boolean isShow) {
		ISSHOW = isShow;
	}

	public static void toast(String msg) {
		toast(msg, Toast.LENGTH_SHORT);
	}

	public static void toast(String msg, int duration) {
		Toast.makeText(Library.appContext, msg, duration).show();
	}

	public static void toast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	public static void superToast(Context context, String msg) {
		try {
			// An empty message or context shows nothing.
			if (!CheckUtil.isEmpty(msg) && !CheckUtil.isEmpty(context)) {
				try {
					// 同一个Context时复用已有的Toast，只更新文字
					if (!CheckUtil.isEmpty(mToast)
							&& msgContext.equals(context)) {
						// With the same context, only the text changes, so quick repeated calls
						// update the toast already on screen instead of queueing new ones.
						mToast.setText(msg);
					} else {
						msgContext = context;
						mToast = Toast.makeText(msgContext, msg,
								Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					// Any failure while reusing drops the cached toast and builds a new one for
					// this context, so show still has a toast.
					mToast = null;
					msgContext = context;
					mToast = Toast.makeText(msgContext, msg,
							Toast.LENGTH_SHORT);
					e.printStackTrace();
				}
				mToast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
