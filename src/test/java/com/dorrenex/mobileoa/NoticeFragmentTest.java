/*
 * Drives the received-notices page of HomeActivity against the local OaServer. notices() logs in,
 * opens the home screen, taps the received-notice tab and waits for a first page of ten rows; each
 * test then pulls, searches and taps through the shared helpers of HomeListsTest. The server's
 * JSON state is edited in the middle of a test to make one request fail or come back empty, so the
 * assertions depend on the order of those edits.
 */
package com.dorrenex.mobileoa;

import static com.dorrenex.mobileoa.HomeListsTest.page;
import static com.dorrenex.mobileoa.HomeListsTest.pullAndWait;
import static com.dorrenex.mobileoa.HomeListsTest.rows;
import static com.dorrenex.mobileoa.HomeListsTest.tap;
import static com.dorrenex.mobileoa.HomeListsTest.watch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;

import oaserver.OaServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The notice page of the home screen.
 */
public class NoticeFragmentTest extends OaTestBase {

	private Fragment notices() throws Exception {
		login("zhangsan", "123456");
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		a.findViewById(R.id.tvAlreadyReceiverNotice).performClick();
		// The fragment comes from HomeListsTest.page. Waiting for a view and for exactly ten title
		// rows means the first reply has been laid out before any test reads rows.
		Fragment f = page(a, 5);
		waitUntil(() -> f.getView() != null && rows(f, R.id.tvTitle).size() == 10);
		return f;
	}

	private static void search(Fragment f, String title, String sender) {
		((EditText) f.getView().findViewById(R.id.editSearchTitle)).setText(title);
		((EditText) f.getView().findViewById(R.id.editSearchSendPerson)).setText(sender);
		// Both fields are set before the single click, so one search carries both filters; an
		// empty string leaves that field blank.
		f.getView().findViewById(R.id.btnSearch).performClick();
	}

	/** The list, the next page, a title and sender search, and a tap opening the notice. */
	@Test
	public void noticesListPageSearchAndOpen() throws Exception {
		Fragment f = notices();
		assertEquals("关于2024年端午节放假安排的通知", rows(f, R.id.tvTitle).get(0));
		assertEquals("李四", rows(f, R.id.tvSendPerson).get(0));
		assertEquals("2024-06-27 08:30:00", rows(f, R.id.tvSendTime).get(0));
		JsonObject me = find("users", "userName", "zhangsan");
		me.addProperty("userId", "0"); // a refused pull-up: the next one asks for page 2 again
		pullAndWait(f, true);
		// With the id restored, the repeated pull-up brings page 2, which adds two rows for a
		// total of 12; index 11 is the last new one.
		me.addProperty("userId", "1001");
		pullAndWait(f, true);
		assertEquals(12, rows(f, R.id.tvTitle).size());
		assertEquals("关于规范会议室使用的公告", rows(f, R.id.tvTitle).get(11));

		search(f, "开展", "王五");
		waitUntil(() -> rows(f, R.id.tvTitle).size() == 2);
		assertEquals(Arrays.asList("关于开展网络安全宣传周活动的通知", "关于开展读书月活动的通知"), rows(f, R.id.tvTitle));
		Intent i = tap(f, 1);
		assertEquals(NoticeDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("N09", i.getStringExtra("docId"));
		assertEquals("nacc9", i.getStringExtra("accId"));
		assertEquals("通知公告", i.getStringExtra("docType"));

		// An empty notices array makes the next pull-down return no rows. told[0] must have been
		// set through the flag array that watch returned.
		OaServer.state().add("notices", new JsonArray());
		boolean[] told = watch(f);
		pullAndWait(f, false);
		assertTrue(told[0]);
	}

	/** The search stays for later pages; a page past the end and an empty search show 暂无数据！. */
	@Test
	public void noticePagingEndAndEmptySearch() throws Exception {
		Fragment f = notices();
		search(f, "", "赵六");
		waitUntil(() -> rows(f, R.id.tvTitle).size() == 2);
		// There is no toast yet because the filtered first page had rows.
		assertNull(ShadowToast.getTextOfLatestToast());
		pullAndWait(f, true);
		// The pull-up past the last filtered page shows 暂无数据！ and leaves the same two rows. That
		// shows the search terms were still applied to the next page.
		assertEquals("暂无数据！", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("关于组织职工运动会的通知", "关于开展无偿献血活动的通知"), rows(f, R.id.tvTitle));
		// The pull-down reloads with the filter still in place, so the count stays at two.
		pullAndWait(f, false);
		assertEquals(2, rows(f, R.id.tvTitle).size());

		// reset clears the earlier 暂无数据！, so the last assertion can only pass on the toast from
		// the empty search.
		ShadowToast.reset();
		search(f, "没有这个标题", "");
		waitUntil(() -> rows(f, R.id.tvTitle).isEmpty());
		assertEquals("暂无数据！", ShadowToast.getTextOfLatestToast());
	}
}
