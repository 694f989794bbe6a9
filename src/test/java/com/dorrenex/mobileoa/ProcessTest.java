package com.dorrenex.mobileoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrenex.common.AppManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import oaserver.OaServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Processing a document (ProcessActivity), opened from the document's detail screen. */
public class ProcessTest extends OaTestBase {

	static ProcessActivity open(Intent intent) {
		assertEquals(ProcessActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume. The helper treats an adapter on the type list as
		// the sign that the screen is ready.
		ProcessActivity activity = Robolectric.buildActivity(ProcessActivity.class, intent).setup().get();
		ListView types = (ListView) activity.findViewById(R.id.suglistview);
		waitUntil(() -> types.getAdapter() != null);
		return activity;
	}

	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are compared through String.valueOf, that is their toString text.
			out.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return out;
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static String box(String accId) {
		return find("entries", "accId", accId).get("box").getAsString();
	}

	/** Waits for the action's reply and checks the way back to MainActivity. */
	static void assertSucceeded(Activity activity, String toast) {
		// Both a toast and a started activity are required, so a toast from a refused request
		// alone keeps waiting until the timeout.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// Unlike the peek above, getNextStartedActivity removes the intent from the queue.
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		boolean refresh = false;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// A refresh action anywhere among all broadcasts sent so far is enough.
			refresh |= "refresh".equals(sent.getAction());
		}
		assertTrue(refresh);
		// Clearing the broadcasts lets a later call in the same test count only the broadcasts
		// sent after this point.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void processingCompletesTheDocument() throws Exception {
		login("zhangsan", "123456");
		ProcessActivity activity = open(DetailTest.opened(R.id.process_button));
		ListView actions = (ListView) activity.findViewById(R.id.listview);
		ListView types = (ListView) activity.findViewById(R.id.suglistview);
		// not the drafter; the server's default action 3 = 发送 is preselected
		assertEquals(List.of("发回拟稿人", "发送", "办结", "回退"), rows(actions));
		// Row 1 is 发送 in the list just checked.
		assertEquals(1, actions.getCheckedItemPosition());
		assertTrue(shown(activity, R.id.linksLayout));
		assertTrue(shown(activity, R.id.checkbox_button_sendSMS));
		assertEquals(List.of("部门意见", "个人意见", "领导批示"), rows(types));
		assertEquals(0, types.getCheckedItemPosition());

		activity.findViewById(R.id.btnSelectType).performClick();
		AlertDialog dialog = waitForDialog("意见类型");
		assertEquals("个人意见", shadowOf(dialog).getItems()[1].toString());
		// Item 2 of the dialog sets the button text to that type.
		shadowOf(dialog).clickOnItem(2);
		assertEquals("领导批示", ((TextView) activity.findViewById(R.id.btnSelectType)).getText().toString());

		((TextView) activity.findViewById(R.id.suggestion)).setText("拟");
		activity.findViewById(R.id.btnCommonSuggest).performClick();
		AlertDialog common = waitForDialog("常用办公意见");
		assertEquals("同意。", shadowOf(common).getItems()[0].toString());
		// The chosen phrase is appended to the typed text: 拟 plus 同意。 gives 拟同意。.
		shadowOf(common).clickOnItem(0);
		assertEquals("拟同意。", ((TextView) activity.findViewById(R.id.suggestion)).getText().toString());

		View sms = activity.findViewById(R.id.checkbox_button_sendSMS);
		assertFalse(sms.isSelected());
		// Each click toggles the selection, so two clicks leave it unselected again.
		sms.performClick();
		assertTrue(sms.isSelected());
		sms.performClick();
		assertFalse(sms.isSelected());

		// 发送 without recipients goes nowhere
		activity.findViewById(R.id.btnSubmit).performClick();
		settle();
		assertEquals("请添加处理人", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("todo", box("acc1"));

		// Row 2 is 办结; choosing it hides both the recipient links and the SMS button.
		clickRow(actions, 2);
		assertFalse(shown(activity, R.id.linksLayout));
		assertFalse(shown(activity, R.id.checkbox_button_sendSMS));
		// The type list is used after the dialog, and the saved opinion type is 个人意见. So the later
		// choice in the list replaced the dialog's choice.
		clickRow(types, 1);
		// reset removes 请添加处理人; otherwise assertSucceeded could read that old toast.
		ShadowToast.reset();
		activity.findViewById(R.id.btnSubmit).performClick();
		assertSucceeded(activity, "办结成功");
		assertEquals("done", box("acc1"));
		JsonArray opinions = find("docs", "docId", "D001").getAsJsonArray("opinions");
		// The last opinion is the one this submit appended.
		JsonObject last = opinions.get(opinions.size() - 1).getAsJsonObject();
		assertEquals("个人意见", last.get("type").getAsString());
		assertEquals("拟同意。", last.get("content").getAsString());
		assertEquals("张三", last.get("processor").getAsString());
	}

	/** The intent DetailActivity builds, with the server's defaults unless changed by the caller. */
	static Intent intent(String accId, String docId, String creator, String submitDefault, String hidden, String options) {
		// Only the parameters vary. docType 收文, suggestTypeDefault 1, sendSmsDefault 0, docNgdwId
		// and docSubType are fixed, and a caller overrides one with a later putExtra of the same
		// key.
		return new Intent(RuntimeEnvironment.getApplication(), ProcessActivity.class).putExtra("docId", docId)
				.putExtra("accId", accId).putExtra("docType", "收文").putExtra("isDocCreateUser", creator)
				.putExtra("submitDefault", submitDefault).putExtra("suggestTypeDefault", "1")
				.putExtra("sendSmsDefault", "0").putExtra("isHiddenHandleGwContent", hidden)
				.putExtra("docNgdwId", "2").putExtra("docSubType", "1").putExtra("showSubmitOptions", options);
	}

	static void assertActions(ProcessActivity activity, List<String> actions, int checked, boolean links, boolean sms) {
		ListView list = (ListView) activity.findViewById(R.id.listview);
		assertEquals(actions, rows(list));
		assertEquals(checked, list.getCheckedItemPosition());
		assertEquals(links, shown(activity, R.id.linksLayout));
		assertEquals(sms, shown(activity, R.id.checkbox_button_sendSMS));
	}

	@Test
	public void offeredActionsFollowCreatorHiddenModeAndOptions() throws Exception {
		login("zhangsan", "123456");
		// the drafter may only send or complete, whatever the options say
		assertActions(open(intent("acc1", "D001", "1", "5", "0", "1,2")), List.of("发送", "办结"), 1, false, false);
		// For the drafter the checked row follows the default: 5 checks row 1, and 1 checks row 0.
		// The links and the SMS button show only in the second case.
		assertActions(open(intent("acc1", "D001", "1", "1", "1", "")), List.of("发送", "办结"), 0, true, true);
		// hidden mode keeps the default action alone
		assertActions(open(intent("acc1", "D001", "0", "4", "1", "")), List.of("回退"), 0, false, true);
		// the options replace the list, the default is found in it
		assertActions(open(intent("acc1", "D001", "0", "2", "1", "3,2")), List.of("发送", "发回发送人"), 1, false, true);
		// a default missing from the list leaves the first entry chosen
		assertActions(open(intent("acc1", "D001", "0", "2", "0", "")), List.of("发回拟稿人", "发送", "办结", "回退"), 0, false, true);
	}

	@Test
	public void suggestionTypeAndSmsDefaults() throws Exception {
		login("zhangsan", "123456");
		// hidden mode shows only the default type; an SMS default of 1 preselects the button
		Intent hidden = intent("acc1", "D001", "0", "5", "1", "").putExtra("suggestTypeDefault", "3").putExtra("sendSmsDefault", "1");
		ProcessActivity activity = open(hidden);
		ListView types = (ListView) activity.findViewById(R.id.suglistview);
		assertEquals(List.of("领导批示"), rows(types));
		assertEquals(0, types.getCheckedItemPosition());
		// sendSmsDefault 1 leaves the SMS button selected.
		assertTrue(activity.findViewById(R.id.checkbox_button_sendSMS).isSelected());
		// default 0: all types, none chosen, and the opinion goes without a type
		ProcessActivity none = open(intent("acc1", "D001", "0", "5", "0", "").putExtra("suggestTypeDefault", "0"));
		types = (ListView) none.findViewById(R.id.suglistview);
		assertEquals(3, types.getCount());
		// INVALID_POSITION means no type row is checked.
		assertEquals(ListView.INVALID_POSITION, types.getCheckedItemPosition());
		((TextView) none.findViewById(R.id.suggestion)).setText("已阅。");
		// Submitting with the preset action succeeds with 办结成功, and the saved opinion's type is an
		// empty string.
		none.findViewById(R.id.btnSubmit).performClick();
		assertSucceeded(none, "办结成功");
		JsonArray opinions = find("docs", "docId", "D001").getAsJsonArray("opinions");
		assertEquals("", opinions.get(opinions.size() - 1).getAsJsonObject().get("type").getAsString());
	}

	@Test
	public void offlineRequestsShowTheFailure() throws Exception {
		login("zhangsan", "123456");
		ProcessActivity activity = open(intent("acc1", "D001", "0", "1", "0", ""));
		// nothing listens on port 1 of this machine
		AppManager.getInstance().areaEntity.areaOa = "http://oa.example:1";
		// Each button makes its own request. The reset before each click makes the wait see only
		// that button's failure toast.
		for (int id : new int[] {R.id.btnSelectType, R.id.btnCommonSuggest, R.id.btnSubmit}) {
			ShadowToast.reset();
			activity.findViewById(id).performClick();
			waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("网络连接失败，请检查你的网络设置", ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("todo", box("acc1"));
	}

	static boolean hasTodo(String userId, String docId) {
		for (JsonElement e : OaServer.state().getAsJsonArray("entries")) {
			JsonObject o = e.getAsJsonObject();
			if (userId.equals(o.get("userId").getAsString()) && docId.equals(o.get("docId").getAsString())
					&& "todo".equals(o.get("box").getAsString())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void returnActionsSendTheDocumentBack() throws Exception {
		login("zhangsan", "123456");
		// 发回拟稿人: D002 was drafted by 李四 (1002)
		ProcessActivity drafter = open(intent("acc2", "D002", "0", "1", "0", ""));
		// the type chosen in the dialog is the one sent
		drafter.findViewById(R.id.btnSelectType).performClick();
		// Item 2 is the type that must appear on the saved opinion below.
		shadowOf(waitForDialog("意见类型")).clickOnItem(2);
		((TextView) drafter.findViewById(R.id.suggestion)).setText("请修改。");
		drafter.findViewById(R.id.btnSubmit).performClick();
		assertSucceeded(drafter, "发回拟稿人成功");
		assertEquals("done", box("acc2"));
		JsonArray opinions = find("docs", "docId", "D002").getAsJsonArray("opinions");
		assertEquals("领导批示", opinions.get(opinions.size() - 1).getAsJsonObject().get("type").getAsString());
		assertTrue(hasTodo("1002", "D002"));
		// 回退: D003 came from 王五 (1003)
		ProcessActivity back = open(intent("acc3", "D003", "0", "4", "0", ""));
		back.findViewById(R.id.btnSubmit).performClick();
		assertSucceeded(back, "回退成功");
		assertTrue(hasTodo("1003", "D003"));
		// 发回发送人, offered through the options: D006 came from 王五
		ProcessActivity sender = open(intent("acc6", "D006", "0", "3", "0", "3,2"));
		clickRow((ListView) sender.findViewById(R.id.listview), 1);
		sender.findViewById(R.id.btnSubmit).performClick();
		assertSucceeded(sender, "发回发送人成功");
		assertTrue(hasTodo("1003", "D006"));
		// an entry already handled is refused and the screen stays
		ShadowToast.reset();
		// acc2 was already completed by the first submit in this test, so this refusal depends on
		// that earlier step.
		ProcessActivity again = open(intent("acc2", "D002", "0", "1", "0", ""));
		again.findViewById(R.id.btnSubmit).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该待办事项不存在或已处理", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
