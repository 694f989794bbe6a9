/*
 * Follows the path from launch to the main screen. LaunchActivity opens area choice until
 * AppConfig holds a saved area, and opens login after that; a login fills AppManager's user and
 * starts MainActivity, whose tabs are then checked. Robolectric only records started activities,
 * so each test builds the next screen itself after reading the started intent with next.
 * ShadowDialog lists every dialog shown so far in the test, and the helpers count these by kind to
 * tell whether a step sent a request or checked for updates again. Tests that build screens after
 * a change call startServer first.
 */
package com.dorrenex.mobileoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorrenex.common.AppConfig;
import com.dorrenex.common.AppManager;
import com.dorrenex.network.MesureSpeed;
import com.dorrenex.widget.PromptTitleDialog;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import oaserver.OaServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Launch, area choice, login with remembered values, main tabs, signature warning. */
public class StartLoginTest extends OaTestBase {

	/**
	 * The toast expected whenever a request fails, shared by several tests.
	 */
	private static final String NET_FAIL = "网络连接失败，请检查你的网络设置";

	@Before
	public void phone() {
		// Runs before each test, so every screen sees this id unless a test sets another.
		setDeviceId("860000000000001");
	}

	private static void saveArea() {
		// The saved area is what makes LaunchActivity route to login instead of area choice.
		AppConfig.getInstance(RuntimeEnvironment.getApplication())
				.saveCurrentArea("茂名市局", "http://oa.example/files/logo.png", "http://oa.example");
	}

	/** The login screen as the launcher opens it with a saved area. */
	private static LoginActivity loginScreen() {
		// Checks that the launcher routes to login, then builds LoginActivity separately, because
		// the started activity is only recorded and never created.
		assertEquals(LoginActivity.class.getName(), next(build(LaunchActivity.class)));
		return build(LoginActivity.class);
	}

	private static <T extends Activity> T build(Class<T> type) {
		return Robolectric.buildActivity(type, new Intent()).setup().get();
	}

	private static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Gives null when nothing was started, so tests can assert that a screen stayed put.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static long progressDialogs() {
		// Counts every ProgressDialog shown so far in the test; a rise after a tap shows that the
		// screen started a request.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
	}

	private static List<AlertDialog> updateDialogs() {
		// Keeps only the AlertDialogs titled 软件更新. String.valueOf turns a missing title into the
		// text null, so such dialogs are simply excluded.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog)
				.map(d -> (AlertDialog) d).filter(d -> "软件更新".equals(String.valueOf(shadowOf(d).getTitle())))
				.collect(Collectors.toList());
	}

	private static boolean progressGone() {
		// Also true when no progress dialog was ever shown, since noneMatch on an empty stream
		// gives true.
		return ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof ProgressDialog).noneMatch(Dialog::isShowing);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void launchOpensAreaChoiceThenLoginOnceAnAreaIsSaved() throws Exception {
		LaunchActivity first = build(LaunchActivity.class);
		// With no saved area, the first launch must send the user to area choice and finish
		// itself.
		assertEquals(SelectAreaActivity.class.getName(), next(first));
		assertTrue(first.isFinishing());

		AppConfig.getInstance(first).saveCurrentArea("高州市", "http://oa.example/files/logo.png", "http://oa.example");
		startServer();
		LaunchActivity again = build(LaunchActivity.class);
		assertEquals(LoginActivity.class.getName(), next(again));
		// The launcher copies the saved area into AppManager.getInstance().areaEntity, which later
		// requests read.
		assertEquals("高州市", AppManager.getInstance().areaEntity.areaName);
		assertEquals("http://oa.example", AppManager.getInstance().areaEntity.areaOa);
	}

	@Test
	public void choosingAnAreaOpensLogin() {
		SelectAreaActivity screen = build(SelectAreaActivity.class);
		// The area list arrives from a request, so the taps wait until its progress dialog has
		// closed.
		waitUntil(StartLoginTest::progressGone);
		// Button02 must choose the area that the server lists as 电白区, so this assert depends on
		// the order of areas in the server state.
		screen.findViewById(R.id.Button02).performClick();
		assertEquals("电白区", AppManager.getInstance().areaEntity.areaName);
		assertEquals("http://oa.example", AppManager.getInstance().areaEntity.areaOa);
		assertEquals(LoginActivity.class.getName(), next(screen));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void areaListRefusalAndFailureAndTapBeforeTheList() throws Exception {
		// No areas at the server: it refuses with its info.
		OaServer.state().remove("areas");
		build(SelectAreaActivity.class);
		waitUntil(StartLoginTest::progressGone);
		assertEquals("暂无可选区域", ShadowToast.getTextOfLatestToast());

		// Areas of the wrong kind: the server fails (HTTP 500), the app's network-failure branch.
		OaServer.state().add("areas", new JsonPrimitive("broken"));
		// This screen is kept because its list never loaded, and the last part of the test taps on
		// it.
		SelectAreaActivity screen = build(SelectAreaActivity.class);
		waitUntil(StartLoginTest::progressGone);
		assertEquals(NET_FAIL, ShadowToast.getTextOfLatestToast());

		// No list yet: a tap asks again and chooses nothing; once the list came, a tap chooses.
		startServer();
		long asked = progressDialogs();
		// A tap before any list has loaded must start one more request, shown by the progress
		// count rising by one, and must choose nothing.
		screen.findViewById(R.id.Button00).performClick();
		assertEquals(asked + 1, progressDialogs());
		assertNull(AppManager.getInstance().areaEntity);
		assertNull(next(screen));
		waitUntil(StartLoginTest::progressGone);
		screen.findViewById(R.id.Button00).performClick();
		assertEquals("茂名市局", AppManager.getInstance().areaEntity.areaName);
		assertEquals(LoginActivity.class.getName(), next(screen));
	}

	@Test
	public void loginRemembersAccountAndPasswordAndChecksUpdateOnce() throws Exception {
		saveArea();
		startServer();
		LoginActivity screen = loginScreen();
		assertEquals("茂名市局", text(screen, R.id.oaname_tv));
		// Exactly one update offer is expected from this login screen.
		waitUntil(() -> updateDialogs().size() == 1);
		assertEquals("当前版本:1.0.0, 发现新版本:1.0.1, 是否更新?", shadowOf(updateDialogs().get(0)).getMessage().toString());

		type(screen, R.id.editText_account, "zhangsan");
		type(screen, R.id.editText_pwd, "123456");
		// Both remember boxes start unchecked, so each click turns one on.
		screen.findViewById(R.id.checkbox_button).performClick();
		screen.findViewById(R.id.checkbox_button_pwd).performClick();
		screen.findViewById(R.id.button_login).performClick();
		waitUntil(() -> AppManager.getInstance().userEntity != null);
		assertEquals("1001", AppManager.getInstance().userEntity.getUserId());
		assertEquals("张三", AppManager.getInstance().userEntity.getName());
		assertEquals(MainActivity.class.getName(), next(screen));
		File saved = new File(screen.getFilesDir(), "lhjs/ComModel.dat");
		String file = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
		// The saved file must not hold the account or the password as plain text, yet the next
		// screen must restore both.
		assertFalse(file.contains("zhangsan") || file.contains("123456"));

		startServer();
		LoginActivity again = loginScreen();
		assertEquals("zhangsan", text(again, R.id.editText_account));
		assertEquals("123456", text(again, R.id.editText_pwd));
		assertTrue(((CheckBox) again.findViewById(R.id.checkbox_button_pwd)).isChecked());
		// Unchecking remember-password before the second login makes the third screen restore only
		// the account.
		again.findViewById(R.id.checkbox_button_pwd).performClick();
		again.findViewById(R.id.button_login).performClick();
		waitUntil(() -> AppManager.getInstance().userEntity != null);

		startServer();
		LoginActivity third = loginScreen();
		assertEquals("zhangsan", text(third, R.id.editText_account));
		assertEquals("", text(third, R.id.editText_pwd));
		settle();
		// After settling, the update dialogs counted across all three login screens must still
		// number one, so the check must not repeat on later login screens in the same run.
		assertEquals(1, updateDialogs().size());
	}

	@Test
	public void loginRefusedOrIncompleteStaysOnLogin() throws Exception {
		saveArea();
		LoginActivity screen = loginScreen();
		long sent = progressDialogs();
		screen.findViewById(R.id.button_login).performClick();
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.editText_account, "zhangsan");
		screen.findViewById(R.id.button_login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// An unchanged count shows that neither empty-field refusal started a request.
		assertEquals(sent, progressDialogs());

		type(screen, R.id.editText_pwd, "wrong");
		screen.findViewById(R.id.button_login).performClick();
		waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(AppManager.getInstance().userEntity);
		assertNull(next(screen));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void mainShowsThreeTabsOrLaunchWithoutUser() throws Exception {
		MainActivity nobody = build(MainActivity.class);
		// Without a logged-in user, MainActivity is expected to send the user back to the
		// launcher.
		assertEquals(LaunchActivity.class.getName(), next(nobody));

		login("zhangsan", "123456");
		MainActivity main = build(MainActivity.class);
		TabHost host = main.getTabHost();
		// Each row holds a tab's title string, its icon drawable resource and the activity shown
		// in its content.
		Object[][] tabs = {
				{R.string.tab_home, R.drawable.home_selector, HomeActivity.class},
				{R.string.tab_networkchecking, R.drawable.web_selector, MesureSpeed.class},
				{R.string.tab_setting, R.drawable.setting_selector, SettingActivity.class}};
		for (Object[] tab : tabs) {
			String title = main.getString((Integer) tab[0]);
			// Tab tags are tab followed by the title, which is how tab首页 below names the home tab.
			TabHost.TabSpec spec = shadowOf(host).getSpecByTag("tab" + title);
			View indicator = shadowOf(spec).getIndicatorAsView();
			assertEquals(title, ((TextView) indicator.findViewById(R.id.title)).getText().toString());
			ImageView icon = (ImageView) indicator.findViewById(R.id.icon);
			// getCreatedFromResId gives the resource the icon drawable was loaded from.
			assertEquals(tab[1], shadowOf(icon.getDrawable()).getCreatedFromResId());
			Intent intent = shadowOf(spec).getContentAsIntent();
			assertEquals(((Class<?>) tab[2]).getName(), intent.getComponent().getClassName());
			// Each tab's activity must build from its own intent without finishing at once.
			assertFalse(Robolectric.buildActivity((Class<? extends Activity>) tab[2], intent).setup().get().isFinishing());
		}
		assertEquals("tab首页", host.getCurrentTabTag());
	}

	@Test
	public void unsignedBuildShowsWarningUntilItsButton() throws Exception {
		build(SelectAreaActivity.class);
		// The warning is the first PromptTitleDialog shown; findFirst().get() throws if none was
		// shown, which fails the test.
		PromptTitleDialog warning = (PromptTitleDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof PromptTitleDialog).findFirst().get();
		assertTrue(warning.isShowing());
		assertEquals("警告", ((TextView) warning.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(((TextView) warning.findViewById(R.id.content)).getText().toString().contains("重新下载"));
		warning.findViewById(R.id.btn_ok).performClick();
		assertFalse(warning.isShowing());
	}
}
