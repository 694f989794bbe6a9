/*
 * A screen with no state: onCreate sets the about layout, then wires btnBack and fills versionTV,
 * so both views must exist in that layout.
 */
package com.dorrenex.mobileoa;

import android.app.Activity;
import android.os.Bundle;

import com.dorrenex.common.AppManager;
import com.dorrenex.util.ListenerHelper;
import com.dorrenex.util.ViewUtil;

/**
 * Shows the installed version name; the back button closes the screen.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		ListenerHelper.bindBackListener(this, R.id.btnBack);
		ViewUtil.setText(this, R.id.versionTV, AppManager.getVerName(this));
	}
}
