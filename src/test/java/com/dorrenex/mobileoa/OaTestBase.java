/*
 * Base of the app's Robolectric tests. Before each test it starts OaServer and nulls the static
 * singletons and AppManager's user and area, so no state carries over between tests. The static
 * helpers drive the main looper by hand: waitUntil idles it in a loop until a condition holds, and
 * settle, waitForDialog, row and login all build on it. login must run before any screen that
 * talks to the server, because it sets both the area that requests go to and the logged-in user.
 */
package com.dorrenex.mobileoa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrenex.common.AppConfig;
import com.dorrenex.common.AppManager;
import com.dorrenex.common.DataExchangeInterface;
import com.dorrenex.common.DataExchangeManager;
import com.dorrenex.data.ComSava;
import com.dorrenex.entity.AreaEntity;
import com.dorrenex.entity.UserEntity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import oaserver.OaServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Shared set-up of the job tests: the stand-in OA server with fresh data, and the app's singletons
 * emptied as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAsyncHttpResponseHandler.class, instrumentedPackages = "com.loopj.android.http")
public abstract class OaTestBase {

	@Before
	public void startServer() throws Exception {
		OaServer.start();
		// The fields are private statics, so reflection reaches them; set with a null receiver
		// because a static field has no instance.
		clearStatic(AppConfig.class, "instance");
		clearStatic(ComSava.class, "comSava");
		AppManager.getInstance().userEntity = null;
		AppManager.getInstance().areaEntity = null;
	}

	private static void clearStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Runs main-looper work (HTTP callbacks, posts) until the condition holds. */
	public static void waitUntil(BooleanSupplier condition) {
		// The 15-second deadline turns a condition that never holds into a "timed out" failure
		// rather than a hung test.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling first runs any queued callbacks, so a condition already met by pending work
			// returns on the first pass without sleeping.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked only after the condition, so a condition that becomes true
			// at the last moment still passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// The short sleep gives HTTP worker threads time to post their replies, which the
				// next idle then runs.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Gives a request that should not have gone out the time to come back. */
	public static void settle() throws InterruptedException {
		// A fixed half second, then exactly one idle pass, because a condition of true returns
		// right after the first idle. This runs any reply that arrived, without waiting for one.
		Thread.sleep(500);
		waitUntil(() -> true);
	}

	/** Waits until the latest dialog is the one with this title, showing. */
	public static AlertDialog waitForDialog(String title) {
		waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns a null title into "null", so a dialog without a title never
			// matches.
			return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The row a list shows for the position, once the main looper has laid it out. */
	public static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts from the first visible row, so the adapter position is shifted by
		// getFirstVisiblePosition. A row scrolled out of view gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps the row; a list without an item listener fails the test. */
	public static void clickRow(ListView list, int position) {
		// performItemClick returns false when no OnItemClickListener is set, which fails the
		// assertion.
		assertTrue(list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position)));
	}

	/** Grants READ_PHONE_STATE and gives the device this IMEI, or none for null. */
	public static void setDeviceId(String imei) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId(imei);
	}

	/** The text a TextView of the screen shows. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The entry of a list in the stand-in server's state whose key has the value. */
	public static JsonObject find(String list, String key, String value) {
		// Returns the entry object held in the server state itself, so tests edit server data in
		// place through it. Gives null when nothing matches; an entry lacking the key makes
		// getAsString throw.
		for (JsonElement e : OaServer.state().getAsJsonArray(list)) {
			if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Chooses the first area and logs in through DataExchangeManager as LoginActivity does. */
	public static UserEntity login(String userName, String password) throws Exception {
		AreaEntity area = new AreaEntity();
		area.areaName = "茂名市局";
		area.areaLogo = "http://oa.example/files/logo.png";
		area.areaOa = "http://oa.example";
		// The area is stored before the request; the tests later change its areaOa to send
		// requests elsewhere.
		AppManager.getInstance().areaEntity = area;
		final String[] reply = new String[1];
		new DataExchangeManager(new DataExchangeInterface() {
			@Override
			public void dataExchangeFinish(String result, DataExchangeManager.RequestType tag) {
				reply[0] = result;
			}

			@Override
			public void dataExchangeFailed(String result, DataExchangeManager.RequestType tag) {
				// A failure becomes a reply with result 0 so the wait ends. The
				// getJSONObject("data") below then throws, which fails the test.
				reply[0] = "{\"result\":0}";
			}
		}).loginAuthen(userName, password, "1", "000000000000000", "");
		waitUntil(() -> reply[0] != null);
		UserEntity user = new UserEntity(new JSONObject(reply[0]).getJSONObject("data"));
		// The user built from the reply's data object is stored in AppManager for the code under
		// test.
		AppManager.getInstance().userEntity = user;
		return user;
	}
}
