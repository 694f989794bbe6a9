/*
 * Intercepts the constructor of every AsyncHttpResponseHandler: it records the new object in KEPT,
 * then runs the library's own constructor on it, so only the extra reference changes.
 */
package com.dorrenex.mobileoa;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * android-async-http 1.4.4 delivers a reply through a Handler that holds its response handler only
 * weakly, and the app keeps no other reference: a garbage collection between the reply and the
 * main looper's turn drops the callback. Robolectric collects far more often than a phone during
 * such a short window, so the tests keep every response handler reachable for the rest of the run.
 * OaTestBase installs it for every job test.
 */
@Implements(AsyncHttpResponseHandler.class)
public class ShadowAsyncHttpResponseHandler {

	/**
	 * Nothing here removes entries, so the list grows with every handler made during the run.
	 */
	static final List<Object> KEPT = new ArrayList<Object>();

	@RealObject
	private AsyncHttpResponseHandler real;

	@Implementation
	protected void __constructor__() {
		synchronized (KEPT) {
			KEPT.add(real);
		}
		// A shadow's __constructor__ replaces the real constructor body, so without this call the
		// handler's fields would stay uninitialised.
		Shadow.invokeConstructor(AsyncHttpResponseHandler.class, real);
	}
}
