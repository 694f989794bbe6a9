/*
 * Shows the address book layout and adds no behaviour beyond setting the content view.
 */
package com.dorrenex.mobileoa;

import android.app.Activity;
import android.os.Bundle;

public class AddressbookActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addressbook);

	}

}
