/*
 * Shortcuts that find a view by id in an activity and set or read its text or its visibility; hide
 * uses GONE, so the view also gives up its space. The id must exist and, for text, be a TextView.
 */
package com.dorrenex.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

public class ViewUtil {

	public static void setText(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * The view's text as it is, untrimmed.
	 */
	public static String getText(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void show(Activity activity, int id) {
		activity.findViewById(id).setVisibility(View.VISIBLE);
	}

	public static void hide(Activity activity, int id) {
		activity.findViewById(id).setVisibility(View.GONE);
	}
}
