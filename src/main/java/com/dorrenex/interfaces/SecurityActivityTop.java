/*
 * Contract for checking an activity and answering with a Message; SecurityManager implements it.
 */
package com.dorrenex.interfaces;

import android.app.Activity;
import android.os.Message;

public interface SecurityActivityTop {
	public Message onTop(Activity mActivity);
}
