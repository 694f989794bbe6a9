/*
 * Tests the MesureSpeed screen in two ways. One test makes a full run against the server, driving
 * the main looper one task at a time. The other grades a given speed by sending END_SPEED straight
 * to the screen's handler. The private fields handler, mNetWorkSpeedInfo, testCount, testDate and
 * uploadThread are read and replaced by reflection through get and set, so renaming any of them
 * breaks these tests at run time, not at compile time. The rows of the result list are built
 * through the adapter's getView.
 */
package com.dorrenex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrenex.mobileoa.OaTestBase;
import com.dorrenex.mobileoa.R;

import java.lang.reflect.Field;

import oaserver.OaServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class MesureSpeedTest extends OaTestBase {

	/** The speed test against the stand-in server, opened as the main screen's tab opens it (no extras). */
	@Test
	public void speedTestDownloadsFillsTheBarAndGradesTheSpeed() throws Exception {
		// Built with no extras, so the back button is expected to stay hidden.
		MesureSpeed screen = Robolectric.buildActivity(MesureSpeed.class).setup().get();
		assertEquals(View.GONE, screen.findViewById(R.id.btnBack).getVisibility());
		assertEquals("未检测", status(screen, 0));
		Button start = (Button) screen.findViewById(R.id.measureSpeed);
		ProgressBar bar = (ProgressBar) screen.findViewById(R.id.progressbar);

		start.performClick();
		assertEquals("正在检测", start.getText().toString());
		assertFalse(start.isEnabled());
		assertEquals("检测中", status(screen, 0));
		assertEquals("检测中", status(screen, 2));
		assertEquals("正在检测网速，请稍侯...", text(screen, R.id.textView1));
		assertTrue(text(screen, R.id.testDate).startsWith("测速时间："));

		// A largest progress of at least 1 proves the bar moved during the run. The end of the run
		// leaves the bar's max at 10 and its progress reset to 0.
		assertTrue(runToEnd(start, bar) >= 1);
		assertEquals(10, bar.getMax());
		assertEquals(0, bar.getProgress());
		assertEquals("重新检测", start.getText().toString());
		assertEquals(" ", text(screen, R.id.textView1));
		// A local download is far above 256 KB/s; the server sends more than the 1 MiB read.
		assertEquals("很流畅", status(screen, 0));
		assertEquals("正常", status(screen, 1));
		assertEquals("正常", status(screen, 2));
		assertEquals("非常赞，网速很畅顺", text(screen, R.id.network_speed));
		// The upload reaches the server: all 1 MiB of it.
		((Thread) get(screen, "uploadThread")).join(30000);
		// 1024 * 1024 is 1048576 bytes, the whole upload.
		assertEquals(1024 * 1024, OaServer.state().get("uploaded").getAsInt());

		// A repeat test after a run that took all ten ticks counts them afresh, even when showing
		// the test time is slow: it ends after the download, not at once.
		set(screen, "testCount", 10);
		set(screen, "testDate", new TextView(screen) {
			@Override
			public void setText(CharSequence text, BufferType type) {
				super.setText(text, type);
				try {
					// The TextView constructor itself calls setText with empty text, so only
					// non-empty text sleeps. This keeps construction quick while slowing the
					// display of the test time during a run.
					Thread.sleep(text.length() > 0 ? 500 : 0);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		});
		start.performClick();
		assertTrue(runToEnd(start, bar) >= 1);
		assertEquals("很流畅", status(screen, 0));
	}

	/** Runs the test's messages one at a time, so each step of the bar is seen before the end resets it; gives the bar's most. */
	private static int runToEnd(Button start, ProgressBar bar) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// A 20-second deadline, checked on each pass, so a run that never ends fails instead of
		// hanging.
		long end = System.currentTimeMillis() + 20000;
		int most = 0;
		while (!start.isEnabled()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (looper.isIdle()) {
				// Background threads post their messages later, so an idle looper waits briefly
				// instead of ending the loop.
				Thread.sleep(20);
			} else {
				// One task at a time, so each progress step is read before the end message resets
				// the bar to 0.
				looper.runOneTask();
				most = Math.max(most, bar.getProgress());
			}
		}
		return most;
	}

	/** The grade bands of the measured download speed, at each edge, and the back button. */
	@Test
	public void gradesEachSpeedBandAndShowsBackOnlyWhenAsked() throws Exception {
		MesureSpeed screen = Robolectric.buildActivity(MesureSpeed.class,
				new Intent().putExtra("Back", true)).setup().get();
		NetWorkSpeedInfo info = new NetWorkSpeedInfo();
		set(screen, "mNetWorkSpeedInfo", info);
		Handler handler = (Handler) get(screen, "handler");
		// Each band edge appears with the value just below it. For example, 30 * 1024 - 1 = 30719
		// still grades 缓慢, while 30720 grades 良好. 1023 is the only value here that grades as a
		// failure.
		long[] speeds = {1023, 1024, 30 * 1024 - 1, 30 * 1024, 128 * 1024 - 1, 128 * 1024, 256 * 1024 - 1, 256 * 1024};
		String[] grades = {"网络连接失败", "缓慢", "缓慢", "良好", "良好", "流畅", "流畅", "很流畅"};
		String[] texts = {"网络连接失败", "很抱歉，您现有网速欠理想", "很抱歉，您现有网速欠理想", "您现有网速良好",
				"您现有网速良好", "哇，网速优质，不错", "哇，网速优质，不错", "非常赞，网速很畅顺"};
		for (int i = 0; i < speeds.length; i++) {
			info.speed = speeds[i];
			handler.sendEmptyMessage(MesureSpeed.END_SPEED);
			// Idling runs the END_SPEED message on the main looper, so the list is updated before
			// it is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("speed " + speeds[i], grades[i], status(screen, 0));
			// A failure marks every row; any other grade leaves the other rows 正常.
			assertEquals(i == 0 ? "网络连接失败" : "正常", status(screen, 2));
			assertEquals(texts[i], text(screen, R.id.network_speed));
		}

		View back = screen.findViewById(R.id.btnBack);
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertTrue(screen.isFinishing());
	}

	/** The status a row of the result list shows. */
	private static String status(MesureSpeed screen, int row) {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(R.id.status)).getText().toString();
	}

	private static Object get(MesureSpeed screen, String name) throws Exception {
		Field field = MesureSpeed.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(screen);
	}

	private static void set(MesureSpeed screen, String name, Object value) throws Exception {
		Field field = MesureSpeed.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(screen, value);
	}
}
