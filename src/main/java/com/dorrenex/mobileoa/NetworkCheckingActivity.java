/*
 * Shows the fixed network-checking layout, holding no state and loading no data.
 */
package com.dorrenex.mobileoa;

import android.app.Activity;
import android.os.Bundle;

public class NetworkCheckingActivity extends Activity 
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_networkchecking);
	}

}
