/*
 * Routes the app's start from the PasswdModel in AppConfig, whose savedArea decides the next
 * screen. The area is put into AppManager before LoginActivity starts because LoginActivity reads
 * areaEntity in onCreate for its name and logo.
 */
package com.dorrenex.mobileoa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorrenex.common.AppConfig;
import com.dorrenex.common.AppManager;
import com.dorrenex.entity.AreaEntity;

/**
 * The launcher screen. With an area saved at an earlier login it makes that area current and opens
 * the login screen, otherwise the area choice; either way it closes itself at once. It is a plain
 * Activity: the signature warning of BaseActivity shows on the screen it opens.
 */
public class LaunchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);

		AreaEntity savedArea = AppConfig.getInstance(this).mPasswdModel.savedArea;
		Intent intent;
		if (savedArea != null) {
			AppManager.getInstance().areaEntity = savedArea;
			intent = new Intent(this, LoginActivity.class);
		} else {
			intent = new Intent(this, SelectAreaActivity.class);
		}
		startActivity(intent);
		// finish takes this screen off the back stack, so Back on the next screen does not return
		// here.
		finish();
	}
}
