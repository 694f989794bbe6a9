/*
 * Starts LaunchActivity with the launcher's MAIN intent, runs it through create, start and resume,
 * and prints the class of the first activity it starts; it asserts nothing.
 */
package com.dorrenex.mobileoa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's run command (see README): the stand-in OA server up, LaunchActivity started as the
 * launcher starts it, and the screen it opens printed. Not part of the test suite's name pattern.
 */
public class AppStart extends OaTestBase {

	@Test
	public void start() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity launcher = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
		// getNextStartedActivity is null if nothing was started, and this line would then throw.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		System.out.println("LaunchActivity opened: " + next.getComponent().getClassName());
	}
}
