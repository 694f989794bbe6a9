/*
 * Tests ProcessorActivity, the recipient picker that ProcessActivity starts for a result from its
 * recipients field, and also DeptsAndPersonActivity. The picker shows a department tree of Element
 * rows. Tapping a department unfolds it and loads its users the first time, tapping a user toggles
 * them, and a department's or group's check image selects everything it holds. The result extra
 * selectorList is read by ids() and passed back with receiveResult, which fills the recipients
 * field. Some tests point the area at a closed port or change the user's id on the server to make
 * replies fail, then restore them in a set order.
 */
package com.dorrenex.mobileoa;

import static com.dorrenex.mobileoa.ProcessTest.assertSucceeded;
import static com.dorrenex.mobileoa.ProcessTest.box;
import static com.dorrenex.mobileoa.ProcessTest.hasTodo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrenex.common.AppConfig;
import com.dorrenex.common.AppManager;
import com.dorrenex.entity.DeptsAndPersonNode;
import com.dorrenex.widget.treeview.Element;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import oaserver.OaServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Choosing recipients (ProcessorActivity) and the department tree screen. */
public class ProcessorTest extends OaTestBase {

	static List<String> tree(ListView list) {
		List<String> out = new ArrayList<String>();
		// The adapter check in the loop condition returns an empty list before the tree has one.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(((Element) list.getAdapter().getItem(i)).getContentText());
		}
		return out;
	}

	static boolean checked(View row) {
		ImageView check = (ImageView) row.findViewById(R.id.img_check);
		// A row counts as chosen only when its check image was created from icon_selector_on.
		return shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.icon_selector_on;
	}

	static String text(View row) {
		return ((TextView) row.findViewById(R.id.contentText)).getText().toString();
	}

	/** Clicks the recipients field of the processing screen and builds the picker it starts. */
	static ProcessorActivity pick(ProcessActivity process, ShadowActivity.IntentForResult[] started) {
		process.findViewById(R.id.linkPersons).performClick();
		// The for-result intent is taken first. getNextStartedActivity then consumes the same
		// intent from the plain queue, so later checks on this activity do not see it.
		started[0] = shadowOf(process).getNextStartedActivityForResult();
		assertEquals(ProcessorActivity.class.getName(), started[0].intent.getComponent().getClassName());
		assertEquals(started[0].intent, shadowOf(process).getNextStartedActivity());
		// Building the picker from the captured intent passes on every extra ProcessActivity
		// added.
		ProcessorActivity picker = Robolectric.buildActivity(ProcessorActivity.class, started[0].intent).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.treeview);
		waitUntil(() -> list.getAdapter() != null);
		return picker;
	}

	@SuppressWarnings("unchecked")
	static List<String> ids(Intent result) {
		List<String> out = new ArrayList<String>();
		for (Element e : (ArrayList<Element>) result.getSerializableExtra("selectorList")) {
			// Each entry becomes id, a space, then the name, for example 1004 followed by that
			// user's name.
			out.add(e.getId() + " " + e.getContentText());
		}
		return out;
	}

	@Test
	public void chosenRecipientsReceiveTheDocument() throws Exception {
		login("zhangsan", "123456");
		ProcessActivity process = ProcessTest.open(DetailTest.opened(R.id.process_button));
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		ProcessorActivity picker = pick(process, started);
		ListView list = (ListView) picker.findViewById(R.id.treeview);
		assertEquals(List.of("茂名市局"), tree(list));
		// The two departments appear without a wait. The users of row 1 below do need a wait for
		// their reply.
		clickRow(list, 0);
		assertEquals(List.of("茂名市局", "办公室", "政策法规科"), tree(list));
		clickRow(list, 1);
		waitUntil(() -> tree(list).size() == 5);
		assertEquals(List.of("茂名市局", "办公室", "张三", "李四", "政策法规科"), tree(list));
		clickRow(list, 3);
		// Row 3 is user 1002; choosing them leaves the other user in the same department, row 2,
		// unchecked.
		assertTrue(checked(row(list, 3)));
		assertFalse(checked(row(list, 2)));
		clickRow(list, 4);
		waitUntil(() -> tree(list).size() == 7);
		assertEquals(List.of("王五", "赵六"), tree(list).subList(5, 7));
		// the department's check takes all its users
		row(list, 4).findViewById(R.id.img_check).performClick();
		assertTrue(checked(row(list, 4)) && checked(row(list, 5)) && checked(row(list, 6)));
		// Checking the second department does not touch the first department's unchecked user.
		assertFalse(checked(row(list, 2)));

		// common contacts: the group's check takes its members
		picker.findViewById(R.id.cb_comman).performClick();
		ExpandableListView common = (ExpandableListView) picker.findViewById(R.id.treeview_common);
		waitUntil(() -> common.getExpandableListAdapter().getGroupCount() == 2);
		// The tree list is hidden while the common contacts are shown.
		assertEquals(View.GONE, list.getVisibility());
		ExpandableListAdapter groups = common.getExpandableListAdapter();
		assertEquals("常用联系人", groups.getGroup(0));
		assertEquals("科室负责人", groups.getGroup(1));
		// Idling lays out the group rows; child 1 is the second group because both groups are
		// collapsed.
		shadowOf(Looper.getMainLooper()).idle();
		View group = common.getChildAt(1);
		assertEquals("科室负责人", text(group));
		group.findViewById(R.id.img_check).performClick();

		picker.findViewById(R.id.btnSubmit).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		List<String> chosen = ids(result);
		// The group's member 1004 comes first in the result, ahead of the tree choices. The sorted
		// comparison checks the set while ignoring that order.
		assertEquals("1004 赵六", chosen.get(0));
		assertEquals(List.of("1002 李四", "1003 王五", "1004 赵六"), chosen.stream().sorted().toList());

		shadowOf(process).receiveResult(started[0].intent, Activity.RESULT_OK, result);
		String names = ((TextView) process.findViewById(R.id.linkPersons)).getText().toString();
		StringBuilder expected = new StringBuilder();
		for (String c : chosen) {
			// substring(5) drops the four-digit id and the space, so the field must list the names
			// in result order, each followed by ';'.
			expected.append(c.substring(5)).append(';');
		}
		assertEquals(expected.toString(), names);

		// a second pick reads the tree saved in AppConfig, not the server
		assertTrue(AppConfig.getInstance(process).mPasswdModel.mSavedDept.contains("政策法规科"));
		// The first department is renamed on the server. The second picker still shows the old
		// name, which shows it did not read the server.
		OaServer.state().getAsJsonArray("depts").get(0).getAsJsonObject().addProperty("deptName", "改名");
		ProcessorActivity again = pick(process, started);
		assertEquals(List.of("茂名市局"), tree((ListView) again.findViewById(R.id.treeview)));
		// it starts from the earlier choice
		again.findViewById(R.id.btnSubmit).performClick();
		// The second picker returns the same set as the first.
		assertEquals(chosen.stream().sorted().toList(), ids(shadowOf(again).getResultIntent()).stream().sorted().toList());

		process.findViewById(R.id.btnSubmit).performClick();
		assertSucceeded(process, "发送成功");
		assertEquals("done", box("acc1"));
		assertTrue(hasTodo("1002", "D001") && hasTodo("1003", "D001") && hasTodo("1004", "D001"));
	}

	@Test
	public void departmentTreeShowsTheTopDepartment() throws Exception {
		login("zhangsan", "123456");
		Activity activity = Robolectric.buildActivity(DeptsAndPersonActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.listview);
		waitUntil(() -> list.getExpandableListAdapter() != null);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		shadowOf(Looper.getMainLooper()).idle();
		// After layout, child 0 is the only group row.
		assertEquals("茂名市局", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
		// a second top-level department is shown beside the first
		OaServer.state().getAsJsonArray("depts").add(JsonParser.parseString("{\"treeId\":\"9\",\"treeParentId\":\"\",\"deptName\":\"茂南区局\"}"));
		Activity two = Robolectric.buildActivity(DeptsAndPersonActivity.class).setup().get();
		ExpandableListView both = (ExpandableListView) two.findViewById(R.id.listview);
		waitUntil(() -> both.getExpandableListAdapter() != null);
		assertEquals(2, both.getExpandableListAdapter().getGroupCount());
		// The department with an empty treeParentId becomes a second group.
		assertEquals("茂南区局", ((DeptsAndPersonNode) both.getExpandableListAdapter().getGroup(1)).getDescription());
	}

	@Test
	public void failedRepliesAreAskedForAgain() throws Exception {
		login("zhangsan", "123456");
		// no reply: nothing listens on port 1 of this machine
		AppManager.getInstance().areaEntity.areaOa = "http://oa.example:1";
		// The picker is built without extras, and its first request fails.
		Robolectric.buildActivity(ProcessorActivity.class).setup();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络连接失败，请检查你的网络设置", ShadowToast.getTextOfLatestToast());
		// The address is restored before the next step, so only the user-id change below causes
		// the error.
		AppManager.getInstance().areaEntity.areaOa = "http://oa.example";
		// an error reply: the server does not know the user for a while
		JsonObject user = find("users", "userId", "1001");
		// With no user 1001 on the server, the reply is the error 用户不存在.
		user.addProperty("userId", "x");
		ShadowToast.reset();
		Robolectric.buildActivity(ProcessorActivity.class).setup();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		user.addProperty("userId", "1001");
		// neither reply was kept, so the next picker asks again
		ProcessorActivity picker = Robolectric.buildActivity(ProcessorActivity.class).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.treeview);
		waitUntil(() -> list.getAdapter() != null);
		clickRow(list, 0);
		// The id is broken only around the tap on row 1, so only that department's users request
		// fails.
		user.addProperty("userId", "x");
		ShadowToast.reset();
		clickRow(list, 1);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		user.addProperty("userId", "1001");
		// the department's users are asked for again
		clickRow(list, 1);
		waitUntil(() -> tree(list).size() == 5);
		user.addProperty("userId", "x");
		picker.findViewById(R.id.cb_comman).performClick();
		// The latest dialog closing is what marks that the failed contacts reply was handled.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		user.addProperty("userId", "1001");
		// and so are the contacts
		picker.findViewById(R.id.cb_unit).performClick();
		// Switching to the unit tab and back to common contacts makes the picker load the contacts
		// again.
		picker.findViewById(R.id.cb_comman).performClick();
		ExpandableListView common = (ExpandableListView) picker.findViewById(R.id.treeview_common);
		waitUntil(() -> common.getExpandableListAdapter().getGroupCount() == 2);
	}

	@Test
	public void commonContactsShowEachChoiceOnce() throws Exception {
		login("zhangsan", "123456");
		// twelve groups, so that group 11 stands beside group 1
		for (int i = 2; i < 12; i++) {
			// Ten groups, 组2 to 组11, are added for user 1001, each holding user 1002; with the two
			// existing groups that makes twelve.
			OaServer.state().getAsJsonArray("contacts").add(JsonParser.parseString("{\"userId\":\"1001\",\"groupName\":\"组" + i + "\",\"userIds\":[\"1002\"]}"));
		}
		ArrayList<Element> earlier = new ArrayList<Element>(List.of(new Element("赵六", 0, "1004", "", false, false)));
		// The earlier choice, user 1004, is passed in the hasSelectors extra as ProcessActivity
		// would pass it.
		ProcessorActivity picker = Robolectric.buildActivity(ProcessorActivity.class, new Intent().putExtra("hasSelectors", earlier)).setup().get();
		picker.findViewById(R.id.cb_comman).performClick();
		ExpandableListView common = (ExpandableListView) picker.findViewById(R.id.treeview_common);
		ExpandableListAdapter groups = common.getExpandableListAdapter();
		waitUntil(() -> groups.getGroupCount() == 12);
		// the earlier choice shows checked
		assertTrue(checked(groups.getChildView(1, 0, true, null, common)));
		// choosing group 11 leaves group 1 unchosen
		groups.getGroupView(11, false, null, common).findViewById(R.id.img_check).performClick();
		assertFalse(checked(groups.getGroupView(1, false, null, common)));
		// group 1 takes 赵六 once, so one tap on him drops him
		groups.getGroupView(1, false, null, common).findViewById(R.id.img_check).performClick();
		// Tapping the child row itself toggles that user.
		groups.getChildView(1, 0, true, null, common).performClick();
		assertFalse(checked(groups.getChildView(1, 0, true, null, common)));
	}

	@Test
	public void foldingKeepsLoadedUsersAndAnEmptyChoiceSendsNothing() throws Exception {
		login("zhangsan", "123456");
		// Default 3 preselects 发送, so the recipients field is available.
		ProcessActivity process = ProcessTest.open(ProcessTest.intent("acc1", "D001", "0", "3", "0", ""));
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		ProcessorActivity picker = pick(process, started);
		ListView list = (ListView) picker.findViewById(R.id.treeview);
		clickRow(list, 0);
		clickRow(list, 1);
		waitUntil(() -> tree(list).size() == 5);
		clickRow(list, 3);
		View office = row(list, 1).findViewById(R.id.img_check);
		// The department's check selects both its users, and a second tap clears them both.
		office.performClick();
		assertTrue(checked(row(list, 2)) && checked(row(list, 3)));
		office.performClick();
		assertFalse(checked(row(list, 2)) || checked(row(list, 3)));
		// User 1002 is chosen again before the fold.
		clickRow(list, 3);
		// folding the top removes every row below it; unfolding shows the departments, then the
		// users already loaded, without asking again, still chosen
		clickRow(list, 0);
		assertEquals(List.of("茂名市局"), tree(list));
		clickRow(list, 0);
		assertEquals(List.of("茂名市局", "办公室", "政策法规科"), tree(list));
		clickRow(list, 1);
		assertEquals(List.of("茂名市局", "办公室", "张三", "李四", "政策法规科"), tree(list));
		assertTrue(checked(row(list, 3)));
		clickRow(list, 3);
		// Unchecking the only chosen user leaves the choice empty.
		assertFalse(checked(row(list, 3)));

		picker.findViewById(R.id.btnSubmit).performClick();
		Intent result = shadowOf(picker).getResultIntent();
		assertTrue(ids(result).isEmpty());
		shadowOf(process).receiveResult(started[0].intent, Activity.RESULT_OK, result);
		// An empty selectorList leaves the recipients field as an empty string.
		assertEquals("", ((TextView) process.findViewById(R.id.linkPersons)).getText().toString());
	}
}
