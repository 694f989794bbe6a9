package com.dorrenex.util;

import android.app.Activity;
import android.view.View;

public class ListenerHelper {

	/**
	 * Sets the activity, which must be a View.OnClickListener, as the click listener of each view.
	 * Ids missing from the layout are skipped.
	 */
	public static void bindOnCLickListener(Activity activity, int[] ids) {
		View.OnClickListener listener = (View.OnClickListener) activity;
		for (int id : ids) {
			View view = activity.findViewById(id);
			if (view != null) {
				view.setOnClickListener(listener);
			}
		}
	}

	/**
	 * A click on the view finishes the activity.
	 */
	public static void bindBackListener(final Activity activity, int id) {
		View view = activity.findViewById(id);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
	}
}
