/*
 * Stand-in for the SmartImageView class of the loopj android-smart-image-view library
 * (com.loopj.android.image), written for this project because no package registry serves that
 * library. It holds only the members the app uses: the layout constructor and setImageUrl(String),
 * called by HomeActivity and LoginActivity with the area logo's address.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that shows a picture fetched from an address.
 */
public class SmartImageView extends ImageView {

	private static final int TIMEOUT = 15000;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Downloads the picture on a background thread and shows it on the main thread. A null
	 * address, a failed download or data that is not a picture leaves the current image as it is.
	 */
	public void setImageUrl(final String url) {
		if (url == null) {
			return;
		}
		// Each call downloads anew on its own thread, with no cache and no cancelling of an
		// earlier load; the library caches pictures in memory and on disk and cancels the pending
		// load.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap == null) {
					return;
				}
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						setImageBitmap(bitmap);
					}
				});
			}
		}, "SmartImageView").start();
	}

	private static Bitmap download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
