/*
 * Wires click handlers on an activity's views by id, either routing clicks to the activity itself
 * or finishing it; every id must exist in the current layout, so both are called after
 * setContentView.
 */
package com.dorrenex.util;

import android.app.Activity;
import android.view.View;

public class ListenerHelper {

	/**
	 * Sets the activity, which must be a View.OnClickListener, as the click listener of each view.
	 */
	public static void bindOnCLickListener(Activity activity, int[] ids) {
		View.OnClickListener listener = (View.OnClickListener) activity;
		for (int id : ids) {
			activity.findViewById(id).setOnClickListener(listener);
		}
	}

	/**
	 * A click on the view finishes the activity.
	 */
	public static void bindBackListener(final Activity activity, int id) {
		activity.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}
}
