/*
 * Only stores the Context given to its constructor in a private field.
 */
package com.dorrenex.manager;

import android.content.Context;

public class LoginManager {
	private Context	context;

	public LoginManager(Context context) {
		this.context = context;
	}

}
