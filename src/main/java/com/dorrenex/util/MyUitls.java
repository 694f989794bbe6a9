/*
 * Two queries through the package and activity managers: the app's signing certificate fingerprint
 * as hex, and the class name of the activity in front. Both catch every exception and fall back to
 * an empty string, so the result can be compared without a null check.
 */
package com.dorrenex.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.List;

public class MyUitls {

	/**
	 * MD5 of the app's first signing certificate as upper-case hex without colons, for example
	 * "BB990FD5...". Returns "" when there is no signature or it cannot be read, never null.
	 */
	@SuppressWarnings("deprecation")
	public static String getsingInfoString(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signs = info.signatures;
			if (signs == null || signs.length == 0 || signs[0] == null) {
				return "";
			}
			byte[] digest = MessageDigest.getInstance("MD5").digest(signs[0].toByteArray());
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops a negative byte from sign-extending, so each byte gives
				// exactly two digits: -69 becomes 187, printed "BB".
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Class name of the top activity of the running task, or "" when none is reported.
	 */
	@SuppressWarnings("deprecation")
	public static String getTopActivity(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Asks for at most one task, the most recent, whose topActivity is the screen in
			// front.
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
				return tasks.get(0).topActivity.getClassName();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
