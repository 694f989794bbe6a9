/*
 * Info and debug lines go to android.util.Log under MobileOA, so one logcat filter shows them all.
 */
package com.dorrenex.util;

import android.util.Log;

/**
 * Log output under one tag. A null message is logged as "null".
 */
public class LogJ {
	private static final String TAG = "MobileOA";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
