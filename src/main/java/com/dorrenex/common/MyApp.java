/*
 * Application subclass holding a version-check flag; while it is unset, getCheckVersion reports
 * true.
 */
package com.dorrenex.common;

import android.app.Application;

public class MyApp extends Application {
	
	private Boolean appCheckVersion = null;
	
	public Boolean getCheckVersion() {
		return appCheckVersion == null ? true : appCheckVersion;
	}
	
	public void setCheckVersion(Boolean bool) {
		this.appCheckVersion = bool;
	}
	

}
