/*
 * Contract for checking a Context and answering with a Message; SecurityManager implements it.
 */
package com.dorrenex.interfaces;

import android.content.Context;
import android.os.Message;

public interface SecurityApkAgain {
	public Message onAgain(Context mActivity);
}
