/*
 * Shows a toast on the given context for a short, long or chosen duration; the two named methods
 * only pick the length for showMsg.
 */
package com.dorrenex.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showShortMsg(Context context, String msg) {
		showMsg(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showLongMsg(Context context, String msg) {
		showMsg(context, msg, Toast.LENGTH_LONG);
	}

	public static void showMsg(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}
}
