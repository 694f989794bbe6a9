/*
 * Tests the home screen against the server's live JSON state. Helpers reach each pager page's
 * fragment, read the data rows of its pull-to-refresh list, and fake a pull gesture's release
 * through reflection on PullToRefreshBase. They also observe adapter changes and tap rows to
 * capture the DetailActivity intent. Tests change the server's entries or users between steps and
 * then advance the main looper or pull a list to see the screen catch up.
 */
package com.dorrenex.mobileoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrenex.entity.HomeFragmentPagerAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.image.SmartImageView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oaserver.OaServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen's counts and logo, the five document lists and the title search.
 */
public class HomeListsTest extends OaTestBase {

	/**
	 * Logs in first, so the lists and counts load for that user; the activity is taken through
	 * resume.
	 */
	private HomeActivity home() throws Exception {
		login("zhangsan", "123456");
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	static Fragment page(HomeActivity a, int position) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.vPager);
		// pull() reads getView() of the fragment returned here, so these tests need getItem to
		// return the fragment already on screen.
		return ((HomeFragmentPagerAdapter) pager.getAdapter()).getItem(position);
	}

	static PullToRefreshListView pull(Fragment f) {
		return (PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list);
	}

	/** The texts of view textId in each data row of the fragment's list, as the list draws them. */
	static List<String> rows(Fragment f, int textId) {
		ListView lv = pull(f).getRefreshableView();
		List<String> out = new ArrayList<String>();
		// Header and footer views are skipped: with one header, 20 entries and no footer the count
		// is 21, so i runs from 1 to 20 and yields 20 texts.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			out.add(((TextView) row.findViewById(textId)).getText().toString());
		}
		return out;
	}

	/** What a pull gesture's release does: refreshing state, then the listener the fragment registered. */
	@SuppressWarnings("unchecked")
	static void drag(Fragment f, boolean up) throws Exception {
		PullToRefreshListView v = pull(f);
		// The listener is told which end was pulled through mCurrentMode, so it is set first:
		// PULL_FROM_END loads the next page, PULL_FROM_START reloads page 1.
		Field mode = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
		mode.setAccessible(true);
		mode.set(v, up ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.PULL_FROM_START);
		Method setState = PullToRefreshBase.class.getDeclaredMethod("setState", PullToRefreshBase.State.class, boolean[].class);
		setState.setAccessible(true);
		// Entering REFRESHING first matters: pullAndWait waits for isRefreshing to turn false, and
		// without this state it would return at once.
		setState.invoke(v, PullToRefreshBase.State.REFRESHING, new boolean[] {true});
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		// The listener the fragment registered is called directly, as the release of a pull would
		// call it.
		PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(v);
		if (up) {
			listener.onPullUpToRefresh(v);
		} else {
			listener.onPullDownToRefresh(v);
		}
	}

	/** Pulls up (next page) or down (page 1) and waits until the reply has ended the refresh. */
	static void pullAndWait(Fragment f, boolean up) throws Exception {
		drag(f, up);
		waitUntil(() -> !pull(f).isRefreshing());
	}

	/** Set once the fragment's list is told that its data changed. */
	static boolean[] watch(Fragment f) {
		// An array rather than a local boolean, so the anonymous observer can set it.
		boolean[] told = {false};
		pull(f).getRefreshableView().getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0] = true;
			}
		});
		return told;
	}

	/** Taps data row n and returns the activity intent that starts. */
	static Intent tap(Fragment f, int n) {
		ListView lv = pull(f).getRefreshableView();
		// Adding the header count makes n count data rows only.
		shadowOf(lv).performItemClick(lv.getHeaderViewsCount() + n);
		return shadowOf(f.getActivity()).getNextStartedActivity();
	}

	private static void assertOpens(Intent i, String docId, String accId, String docType, String type) {
		assertEquals(DetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(docId, i.getStringExtra("docId"));
		assertEquals(accId, i.getStringExtra("accId"));
		assertEquals(docType, i.getStringExtra("docType"));
		assertEquals(type, i.getStringExtra("type"));
	}

	/** Logo, department title, the tab counts, reloaded every 12 s until the screen is destroyed. */
	@Test
	public void homeShowsLogoTitleAndCountsReloadedEvery12s() throws Exception {
		login("zhangsan", "123456");
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity a = screen.get();
		SmartImageView logo = (SmartImageView) a.findViewById(R.id.logo);
		// the counts and the notices come in two replies, in either order
		waitUntil(() -> text(a, R.id.tvAlreadyReceiverNotice).equals("通知公告(12)") && text(a, R.id.todo_item).startsWith("待办(") && logo.getDrawable() != null);
		assertEquals("茂名市局", text(a, R.id.navTitle));
		assertEquals("待办(23)", text(a, R.id.todo_item));
		assertEquals("待阅(4)", text(a, R.id.toread));
		assertEquals("已办(3)", text(a, R.id.done_item));
		assertEquals("已阅(2)", text(a, R.id.read));
		assertEquals("我创建的(3)", text(a, R.id.mycreatefile));

		// 80 more to-do entries (103: shown as 99+), no read entries and no notices left
		JsonArray entries = OaServer.state().getAsJsonArray("entries");
		// Removing from the end backwards keeps indexes of unvisited entries valid.
		for (int i = entries.size() - 1; i >= 0; i--) {
			if (entries.get(i).getAsJsonObject().get("box").getAsString().equals("read")) {
				entries.remove(i);
			}
		}
		// 23 to-do entries plus 80 makes 103, which the tab shows as 99+.
		for (int i = 0; i < 80; i++) {
			JsonObject e = new JsonObject();
			e.addProperty("accId", "extra" + i);
			e.addProperty("userId", "1001");
			e.addProperty("docId", "D002");
			e.addProperty("box", "todo");
			e.addProperty("time", "2024-01-01 00:00:00");
			entries.add(e);
		}
		OaServer.state().add("notices", new JsonArray());
		// At 11 seconds nothing has reloaded yet, so the old count stands; one more second reaches
		// the 12-second reload.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		settle();
		assertEquals("待办(23)", text(a, R.id.todo_item));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// With no notices left the notice label drops its count, just as the read tab shows 已阅
		// with no entries.
		waitUntil(() -> text(a, R.id.tvAlreadyReceiverNotice).equals("通知公告") && !text(a, R.id.todo_item).equals("待办(23)"));
		assertEquals("待办(99+)", text(a, R.id.todo_item));
		assertEquals("已阅", text(a, R.id.read));
		assertEquals("已办(3)", text(a, R.id.done_item));

		// and again 12 s later: 99 is shown as it is
		for (int i = 0; i < 4; i++) {
			// 103 minus 4 is 99, the largest count shown as a number.
			entries.remove(entries.size() - 1);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		waitUntil(() -> text(a, R.id.todo_item).equals("待办(99+)") == false);
		assertEquals("待办(99)", text(a, R.id.todo_item));

		// After destroy, one more removal (98) and a full period change nothing, so the reload
		// stops with the screen.
		screen.pause().stop().destroy();
		entries.remove(entries.size() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		settle();
		assertEquals("待办(99)", text(a, R.id.todo_item));
	}

	/** The five lists, paging, reload, and a tap opening the document. */
	@Test
	public void fiveListsPageReloadAndOpenRows() throws Exception {
		find("docs", "docId", "D050").remove("docLevel"); // the created list gets docType without docLevel
		HomeActivity a = home();
		Fragment todo = page(a, 0);
		// The first page holds 20 rows.
		waitUntil(() -> rows(todo, R.id.text).size() == 20);
		assertEquals("关于开展2024年安全生产大检查的通知", rows(todo, R.id.text).get(0));
		// Pulling up appends page 2: 23 rows in all, the last at index 22.
		pullAndWait(todo, true);
		assertEquals("关于转发上级文件的通知", rows(todo, R.id.text).get(22));
		OaServer.state().getAsJsonArray("entries").remove(0);
		// With the first entry gone on the server, pulling down reloads page 1: still 20 rows, now
		// starting with the former second document.
		pullAndWait(todo, false);
		assertEquals(20, rows(todo, R.id.text).size());
		assertEquals("关于报送上半年工作总结的通知", rows(todo, R.id.text).get(0));
		assertOpens(tap(todo, 0), "D002", "acc2", "收文", "todo");

		// Clicking a tab switches the pager to that list, which then loads its own entries.
		a.findViewById(R.id.toread).performClick();
		Fragment toRead = page(a, 1);
		waitUntil(() -> rows(toRead, R.id.text).size() == 4);
		Intent i = tap(toRead, 0);
		assertOpens(i, "D040", "acc28", "收文", "read");
		// To-read rows also pass the source document's id, entry and type.
		assertEquals("D041", i.getStringExtra("sourceDocId"));
		assertEquals("acc27", i.getStringExtra("sourceAccId"));
		assertEquals("发文", i.getStringExtra("sourceDocType"));
		// Checked right after the tap without waiting: the tapped row is already gone from the
		// list.
		assertEquals(Arrays.asList("关于信息报送情况的通报", "关于人事任免的通知", "第二季度工作会议纪要"), rows(toRead, R.id.text));

		a.findViewById(R.id.done_item).performClick();
		Fragment done = page(a, 2);
		waitUntil(() -> rows(done, R.id.text).size() == 3);
		assertOpens(tap(done, 2), "D032", "acc26", "收文", "flow");

		a.findViewById(R.id.read).performClick();
		Fragment read = page(a, 3);
		waitUntil(() -> rows(read, R.id.text).size() == 2);
		assertOpens(tap(read, 1), "D046", "acc33", "收文", "read");

		a.findViewById(R.id.mycreatefile).performClick();
		Fragment created = page(a, 4);
		waitUntil(() -> rows(created, R.id.text).size() == 3);
		assertEquals("关于申请购置办公设备的请示", rows(created, R.id.text).get(0));
		// An entry in the created list opens with type flow, and docType must still come through
		// though docLevel was removed.
		assertOpens(tap(created, 0), "D050", "acc34", "发文", "flow");
	}

	/** A title sent from the home search box filters every open list, and stays for reloads. */
	@Test
	public void searchBoxFiltersTheLists() throws Exception {
		HomeActivity a = home();
		Fragment todo = page(a, 0);
		Fragment toRead = page(a, 1);
		waitUntil(() -> rows(todo, R.id.text).size() == 20 && rows(toRead, R.id.text).size() == 4);
		EditText search = (EditText) a.findViewById(R.id.et_search);
		search.setText("会议");
		// The search action sends the box's text to every open list at once.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil(() -> rows(todo, R.id.text).size() == 1 && rows(toRead, R.id.text).size() == 1);
		assertEquals("关于召开全市税务工作会议的通知", rows(todo, R.id.text).get(0));
		assertEquals("第二季度工作会议纪要", rows(toRead, R.id.text).get(0));
		// Reloading page 1 keeps the title filter.
		pullAndWait(todo, false);
		assertEquals(Arrays.asList("关于召开全市税务工作会议的通知"), rows(todo, R.id.text));
	}

	/** A page past the end adds nothing; a refusal shows the server's info, a refused reload empties the list. */
	@Test
	public void listPagingEndAndRefusal() throws Exception {
		HomeActivity a = home();
		Fragment todo = page(a, 0);
		waitUntil(() -> rows(todo, R.id.text).size() == 20);
		JsonObject me = find("users", "userName", "zhangsan");
		me.addProperty("userId", "0"); // a refused pull-up: the next one asks for page 2 again
		pullAndWait(todo, true);
		me.addProperty("userId", "1001");
		// Page 2 brings the remaining 3 rows (23 in all); the next pull asks past the end and adds
		// nothing.
		pullAndWait(todo, true);
		pullAndWait(todo, true);
		assertEquals(23, rows(todo, R.id.text).size());

		OaServer.state().getAsJsonArray("users").remove(0); // zhangsan: the server answers 用户不存在
		// A refused pull-up shows the server's info and keeps the rows already shown.
		pullAndWait(todo, true);
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(23, rows(todo, R.id.text).size());
		// Toasts are cleared so the next check sees a toast raised by the reload.
		ShadowToast.reset();
		// Registered before the reload, so it shows the adapter was told its rows went away.
		boolean[] told = watch(todo);
		pullAndWait(todo, false);
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(todo, R.id.text).size());
		assertTrue(told[0]);
	}

	/** A list the system brings back after the screen is recreated loads its own kind. */
	@Test
	public void recreatedListKeepsItsKind() throws Exception {
		login("zhangsan", "123456");
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		c.recreate();
		// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so this
		// is the to-read page the fragment manager restored.
		Fragment toRead = c.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":1");
		waitUntil(() -> toRead.getView() != null && !rows(toRead, R.id.text).isEmpty());
		assertEquals("关于表彰先进集体的通报", rows(toRead, R.id.text).get(0));
	}
}
