/*
 * Drives the settings screens under Robolectric. Each test builds an activity, clicks its views,
 * and checks what follows: the screen it starts, the toast or dialog it shows, or the records read
 * back with find from OaServer.state(). Replies arrive after the click, so the tests wait with
 * waitUntil or waitForDialog, and press idles the main looper so dialog listeners have run before
 * the next assert. open and loginOnScreen chain screens as a user would: open clicks a settings
 * entry and builds the activity its intent names, and loginOnScreen fills the login form. Most
 * tests call login first. The update tests change the version object in the server state between
 * checks, and each later check sees the change.
 */
package com.dorrenex.mobileoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrenex.common.AppManager;

import com.google.gson.JsonObject;

import oaserver.OaServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends OaTestBase {

	/** Each entry opens its screen; logout asks, and closes only when confirmed. */
	@Test
	public void settingsEntriesOpenTheirScreensAndLogoutAsks() throws Exception {
		login("zhangsan", "123456");
		// Each click is checked right after it is made, so each recorded intent is matched to the
		// entry that started it.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// entries and screens are parallel arrays, where index i of one pairs with index i of the
		// other, so adding an entry means adding to both.
		int[] entries = {R.id.btnPersons, R.id.updatePsd, R.id.btnBind, R.id.btnAbout};
		Class<?>[] screens = {PersonsActivity.class, UpdatePsdActivity.class, BindActivity.class, AboutActivity.class};
		for (int i = 0; i < entries.length; i++) {
			settings.findViewById(entries[i]).performClick();
			Intent next = shadowOf(settings).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}

		settings.findViewById(R.id.btnLogout).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出此帐号吗？", shadowOf(ask).getTitle().toString());
		// The negative button comes first: the activity must survive it, and only a positive
		// answer in a second dialog may finish it.
		press(ask, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(settings.isFinishing());
		// A fresh click builds a new dialog, and getLatestAlertDialog then returns it in place of
		// the one already answered.
		settings.findViewById(R.id.btnLogout).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(settings.isFinishing());
	}

	/** Own details show the logged-in user. */
	@Test
	public void ownDetailsShowTheLoggedInUser() throws Exception {
		login("wangwu", "abc123");
		// PersonsActivity is built from the intent the entry started, so the expected values are
		// those of the user record that this login selects.
		Activity persons = open(R.id.btnPersons);
		assertEquals("王五", text(persons, R.id.nickName));
		assertEquals("科长", text(persons, R.id.position));
		assertEquals("13800000003", text(persons, R.id.mobile));
		assertEquals("政策法规科", text(persons, R.id.keshiName));
		assertEquals("茂名市局", text(persons, R.id.deptName));
	}

	/** A change with every field right is sent as typed; the next login needs the new password. */
	@Test
	public void changePasswordSendsItAndTheNextLoginNeedsIt() throws Exception {
		login("zhangsan", "123456");
		Activity psd = open(R.id.updatePsd);
		// The code is read back from the screen's own randomCode view, so the local check passes.
		// The & and + in the new password are characters that form encoding treats specially, so
		// the later login with the exact string shows that it arrived unaltered.
		fill(psd, "123456", "new&pass+1", "new&pass+1", text(psd, R.id.randomCode));
		psd.findViewById(R.id.btnOk).performClick();
		// The change goes out as a request, so the toast and the RESULT_OK are read only after the
		// activity has finished.
		waitUntil(psd::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(psd).getResultCode());

		// loginOnScreen returns a class name on success and the toast text otherwise, so one
		// assert per line covers both outcomes.
		assertEquals("用户名或密码错误", loginOnScreen("zhangsan", "123456"));
		assertEquals(MainActivity.class.getName(), loginOnScreen("zhangsan", "new&pass+1"));
	}

	/** The checks before sending, each with its message, a new code, and the server's refusal. */
	@Test
	public void changePasswordRefusesWrongInput() throws Exception {
		login("zhangsan", "123456");
		Activity psd = open(R.id.updatePsd);
		String code = text(psd, R.id.randomCode);
		assertEquals(4, code.length());
		// Adds one to the first character, modulo 10, so the result always differs from the real
		// code in that place. For example, 4721 gives 5721, and 9721 wraps to 0721.
		String wrong = (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);
		// Each row holds the current password, new password, confirmation, code and expected
		// toast. Each row leaves exactly one field wrong, so its toast names that one check.
		String[][] cases = {
				{"", "n1", "n1", code, "请输入当前密码"},
				{"123456", "", "n1", code, "请输入你的新密码"},
				{"123456", "n1", "", code, "请确认你的新密码"},
				{"123456", "n1", "n2", code, "两次输入密码不一致"},
				{"123456", "n1", "n1", "", "请输入验证码"},
				{"123456", "n1", "n1", wrong, "验证码错误"}};
		for (String[] c : cases) {
			fill(psd, c[0], c[1], c[2], c[3]);
			psd.findViewById(R.id.btnOk).performClick();
			// The toast is read without waiting, because these refusals are expected on the click
			// itself, before any reply could arrive.
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}

		// A new code replaces the old one, which is then refused.
		for (int i = 0; i < 50 && text(psd, R.id.randomCode).equals(code); i++) {
			psd.findViewById(R.id.btnCheck).performClick();
		}
		String fresh = text(psd, R.id.randomCode);
		assertFalse(fresh.equals(code));
		// The old code, typed after a refresh, must be refused, so only the newest code is
		// accepted.
		fill(psd, "123456", "n1", "n1", code);
		psd.findViewById(R.id.btnOk).performClick();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

		// The server refuses a wrong current password; the screen stays and nothing changes.
		fill(psd, "654321", "n1", "n1", fresh);
		psd.findViewById(R.id.btnOk).performClick();
		// The refusal comes back from the server later, so the wait is for that exact toast text
		// and not for any toast.
		waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(psd.isFinishing());
		// The stored password is read straight from the server state and must still be the
		// original one.
		assertEquals("123456", find("users", "userName", "zhangsan").get("password").getAsString());
	}

	/** A request that fails shows the network message; the screen stays open. */
	@Test
	public void changePasswordShowsAFailedRequest() throws Exception {
		login("zhangsan", "123456");
		Activity psd = open(R.id.updatePsd);
		// An address under the reserved .example domain on port 1 cannot be reached. The address
		// is changed after the screen has opened, so the test relies on the screen reading areaOa
		// when it sends the request.
		AppManager.getInstance().areaEntity.areaOa = "http://oa.example:1";
		fill(psd, "123456", "n1", "n1", text(psd, R.id.randomCode));
		psd.findViewById(R.id.btnOk).performClick();
		// Any toast ends the wait, because the failure is reported asynchronously and is the only
		// toast expected here.
		waitUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("网络连接失败，请检查你的网络设置", ShadowToast.getTextOfLatestToast());
		assertFalse(psd.isFinishing());
	}

	/** Binding asks, binds this device's IMEI, and the account is refused on another device. */
	@Test
	public void bindDeviceBindsTheImeiAndOtherDevicesAreRefused() throws Exception {
		login("zhangsan", "123456");
		// The id set here is the value that binding must store as the account's imei, as asserted
		// below.
		setDeviceId("861111111111111");
		Activity bind = open(R.id.btnBind);
		bind.findViewById(R.id.btnBind).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要绑定唯一设备吗？", shadowOf(ask).getTitle().toString());
		// The same ask-then-confirm pattern as logout: refusing leaves the screen open, and a
		// second dialog is confirmed.
		press(ask, AlertDialog.BUTTON_NEGATIVE);
		bind.findViewById(R.id.btnBind).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		waitUntil(bind::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("861111111111111", find("users", "userName", "zhangsan").get("imei").getAsString());

		// Once the account is bound, a login from a different id is refused, and the bound id is
		// let in again.
		setDeviceId("862222222222222");
		assertEquals("该账号已绑定其他设备，不能在本设备登录", loginOnScreen("zhangsan", "123456"));
		setDeviceId("861111111111111");
		assertEquals(MainActivity.class.getName(), loginOnScreen("zhangsan", "123456"));
	}

	/** A device without an IMEI is refused by the server; the screen stays open, nothing is bound. */
	@Test
	public void bindWithoutImeiIsRefused() throws Exception {
		login("zhangsan", "123456");
		setDeviceId(null);
		Activity bind = open(R.id.btnBind);
		bind.findViewById(R.id.btnBind).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("未能获取设备号，绑定失败", ShadowToast.getTextOfLatestToast());
		assertFalse(bind.isFinishing());
		// The imei field stays empty, so a refused bind writes nothing.
		assertEquals("", find("users", "userName", "zhangsan").get("imei").getAsString());
	}

	/** About shows the version name. */
	@Test
	public void aboutShowsTheVersionName() throws Exception {
		// No login comes first, so About must open without a user.
		Activity about = open(R.id.btnAbout);
		// This installed version name is the current version that every update message in this
		// file quotes.
		assertEquals("1.0.0", text(about, R.id.versionTV));
		about.findViewById(R.id.btnBack).performClick();
		assertTrue(about.isFinishing());
	}

	/** A newer version on the server is offered; 更新 downloads the package from apk_url. */
	@Test
	public void updateCheckOffersTheNewerVersionForDownload() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.btnCheckUpdate).performClick();
		// The check replies after the click, so waitForDialog waits for the dialog with this
		// title. The server's 1.0.1 is newer than the installed 1.0.0.
		AlertDialog offer = waitForDialog("软件更新");
		assertEquals("当前版本:1.0.0, 发现新版本:1.0.1, 是否更新?", shadowOf(offer).getMessage().toString());
		assertEquals("暂不更新", offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("更新", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		press(offer, AlertDialog.BUTTON_POSITIVE);
		// The positive button must queue exactly one DownloadManager request, for the URL held in
		// the apk_url string resource.
		assertDownloadRequested(settings);
	}

	/** 暂不更新 ends the app only when the update is forced; the same version is reported as latest. */
	@Test
	public void updateCheckRefusalAndLatestVersion() throws Exception {
		login("zhangsan", "123456");
		// MainActivity is built only to observe a forced refusal, which is expected to finish it
		// even though the check starts from the settings screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		JsonObject version = OaServer.state().getAsJsonObject("version");

		settings.findViewById(R.id.btnCheckUpdate).performClick();
		press(waitForDialog("软件更新"), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());

		// With updateType 1 the update is forced, and the same refusal that just left MainActivity
		// open must now finish it.
		version.addProperty("updateType", 1);
		settings.findViewById(R.id.btnCheckUpdate).performClick();
		press(waitForDialog("软件更新"), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());

		// With the server's version equal to the installed one, the dialog reports that the app is
		// already up to date, without offering a download.
		version.addProperty("versionNum", "1.0.0");
		settings.findViewById(R.id.btnCheckUpdate).performClick();
		AlertDialog latest = waitForDialog("软件更新");
		assertEquals("已经是最新版本了！", shadowOf(latest).getMessage().toString());

		// versions compare part by part: 0.12.0 is older than 1.0.0
		press(latest, AlertDialog.BUTTON_POSITIVE);
		// The first parts decide the comparison: 0 is below 1, so the 12 in the second part is
		// never weighed against anything.
		version.addProperty("versionNum", "0.12.0");
		settings.findViewById(R.id.btnCheckUpdate).performClick();
		assertEquals("已经是最新版本了！", shadowOf(waitForDialog("软件更新")).getMessage().toString());
	}

	/** The login screen's update check (AppManager): its dialog's download and refusal branches. */
	@Test
	public void loginUpdateCheckDialogBranches() throws Exception {
		login("zhangsan", "123456");
		// Building LoginActivity starts an update check on its own, so the offer appears without
		// any click.
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AlertDialog offer = waitForDialog("软件更新");
		assertEquals("当前版本:1.0.0, 发现新版本:1.0.1, 是否更新?", shadowOf(offer).getMessage().toString());
		press(offer, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(screen.isFinishing());

		// an empty installed version name counts as older than the server's
		shadowOf(screen.getPackageManager()).getInternalMutablePackageInfo(screen.getPackageName()).versionName = "";
		// The installed versionName was just emptied through the shadow package manager.
		// AppManager.checkUpdate is then called directly to run the same check again.
		AppManager.checkUpdate(screen);
		offer = waitForDialog("软件更新");
		assertEquals("当前版本:, 发现新版本:1.0.1, 是否更新?", shadowOf(offer).getMessage().toString());
		press(offer, AlertDialog.BUTTON_NEGATIVE);

		OaServer.state().getAsJsonObject("version").addProperty("updateType", 1);
		AppManager.checkUpdate(screen);
		press(waitForDialog("软件更新"), AlertDialog.BUTTON_POSITIVE);
		// Exactly one download request is expected, because every earlier dialog in this test was
		// refused. With a forced update, accepting keeps the screen open.
		assertDownloadRequested(screen);
		assertFalse(screen.isFinishing());

		// Refusing a forced update finishes the login screen itself.
		AppManager.checkUpdate(screen);
		press(waitForDialog("软件更新"), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(screen.isFinishing());
	}

	/** The address book and network-checking screens open on their layouts. */
	@Test
	public void addressBookAndNetworkCheckingOpenOnTheirLayouts() {
		Activity book = Robolectric.buildActivity(AddressbookActivity.class).setup().get();
		Activity checking = Robolectric.buildActivity(NetworkCheckingActivity.class).setup().get();
		// contentText takes the first child of the layout set as content, so these asserts rely on
		// the title being the first view in each layout.
		assertEquals("通讯录", contentText(book));
		assertEquals("网络检测", contentText(checking));
	}

	/** Opens a settings entry and builds the screen from the intent it starts. */
	@SuppressWarnings("unchecked")
	private static Activity open(int entry) throws Exception {
		// A fresh SettingActivity is built for every call, so intents recorded by earlier screens
		// are not consumed here.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(entry).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		// The started intent's class is loaded by reflection, and the same intent is passed to
		// buildActivity so its extras reach the new screen.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Logs in on the login screen; gives the screen it opens, or the message it shows. */
	private static String loginOnScreen(String account, String password) {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) screen.findViewById(R.id.editText_account)).setText(account);
		((TextView) screen.findViewById(R.id.editText_pwd)).setText(password);
		// The count is taken before the click, so a toast left from an earlier step is not taken
		// for this login's reply.
		int toasts = ShadowToast.shownToastCount();
		screen.findViewById(R.id.button_login).performClick();
		waitUntil(() -> screen.isFinishing() || ShadowToast.shownToastCount() > toasts);
		// A finishing screen means the login went through, and the intent it started names the
		// next screen.
		return screen.isFinishing() ? shadowOf(screen).getNextStartedActivity().getComponent().getClassName()
				: ShadowToast.getTextOfLatestToast();
	}

	/** Clicks a dialog button; its listener runs from the main looper. */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs the tasks that the click queued on the main looper before the caller's
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertDownloadRequested(Activity context) {
		// Robolectric's shadow of DownloadManager records each enqueued request instead of
		// downloading, so the count and the URI can be inspected.
		ShadowDownloadManager downloads = shadowOf(context.getSystemService(DownloadManager.class));
		assertEquals(1, downloads.getRequestCount());
		DownloadManager.Request request = downloads.getRequest(0);
		assertEquals(context.getString(R.string.apk_url), shadowOf(request).getUri().toString());
	}

	/**
	 * All four fields are set on every call, so no value from a previous case carries over into
	 * the next one.
	 */
	private static void fill(Activity psd, String old, String fresh, String confirm, String code) {
		((TextView) psd.findViewById(R.id.password)).setText(old);
		((TextView) psd.findViewById(R.id.newPsd)).setText(fresh);
		((TextView) psd.findViewById(R.id.confirmPsd)).setText(confirm);
		((TextView) psd.findViewById(R.id.inputCode)).setText(code);
	}

	private static String contentText(Activity activity) {
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return ((TextView) layout.getChildAt(0)).getText().toString();
	}
}
