/*
 * Drives DetailActivity against the server state inherited from OaTestBase through login, find and
 * OaServer.state. Each test edits a document's JSON first, then opens the screen and reads what it
 * shows. Shared helpers build the to-do intent, open a screen and wait for its list, and flatten
 * each row into its visible text. Another helper walks a row's download button from 下载 through 下载中
 * to 查看 and returns the view intent. FlowConditionTest and NoticeDetailTest reuse open, opened,
 * rows, stored and downloadAndView, so changing them changes those tests too. Row positions count
 * from the title row at 0.
 */
package com.dorrenex.mobileoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.applidium.headerlistview.HeaderListView;
import com.dorrenex.entity.DetailAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oaserver.OaServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The document detail screen, its buttons, and attachment download and view. */
public class DetailTest extends OaTestBase {

	/** The intent ContentFragment builds for a to-do entry. */
	static Intent todo(String docId, String accId) {
		// The docType and type extras are fixed, so every caller opens a received to-do document;
		// only the two ids vary.
		return new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
				.putExtra("docId", docId).putExtra("accId", accId).putExtra("docType", "收文")
				.putExtra("type", "todo");
	}

	/** Builds the screen and waits for its list to fill. */
	static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		// setup() takes the activity through create, start and resume, but the list fills only
		// when the server's reply arrives, hence the wait below.
		T built = Robolectric.buildActivity(type, intent).setup().get();
		ListView list = list(built);
		// A missing adapter and an empty one both count as not loaded yet, so a screen that never
		// gets rows makes the wait fail rather than pass.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return built;
	}

	/** Opens the to-do entry D001 in DetailActivity, clicks the button and returns the intent it starts. */
	static Intent opened(int button) throws Exception {
		// Used by FlowConditionTest: the intent the button starts is handed to open, so that
		// screen is built exactly as the detail screen asked for it.
		Activity detail = open(DetailActivity.class, todo("D001", "acc1"));
		detail.findViewById(button).performClick();
		return shadowOf(detail).getNextStartedActivity();
	}

	static ListView list(Activity activity) {
		View list = activity.findViewById(R.id.list);
		// R.id.list may be a HeaderListView wrapper or a plain ListView; unwrapping gives callers
		// the inner ListView either way.
		return list instanceof HeaderListView ? ((HeaderListView) list).getListView() : (ListView) list;
	}

	static View row(Activity activity, int position) {
		// A null convertView asks the adapter for a newly drawn view, so each call gives a
		// separate view of the row's current state.
		return list(activity).getAdapter().getView(position, null, list(activity));
	}

	/** What each list row shows: its visible texts, joined by a space. */
	static List<String> rows(Activity activity) {
		List<String> out = new ArrayList<String>();
		// The count is read again on every pass, so it is taken from the adapter as it stands
		// while the rows are drawn.
		for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
			out.add(shown(row(activity, i)));
		}
		return out;
	}

	static String shown(View v) {
		// Hidden and gone views count as showing nothing, so a hidden button adds no text to its
		// row.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		} else if (v instanceof TextView) {
			// Buttons are TextViews too, which is how a row reads as, for example, "检查方案.pdf 下载":
			// file name, one space, button label.
			return ((TextView) v).getText().toString().trim();
		}
		StringBuilder b = new StringBuilder();
		// Views that are neither TextView nor ViewGroup, such as images, skip the loop and yield
		// "".
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String s = shown(((ViewGroup) v).getChildAt(i));
			// A space goes in only between two non-empty parts, so hidden or empty children never
			// produce double or leading spaces.
			b.append(b.length() > 0 && !s.isEmpty() ? " " : "").append(s);
		}
		return b.toString();
	}

	static File stored(String name) {
		// Downloads land in the mmoa folder of external storage. Detail screens store a file as
		// document id plus file name, as in "D001检查方案.pdf"; notices store it under its bare name.
		return new File(Environment.getExternalStorageDirectory(), "mmoa/" + name);
	}

	/** Taps a row's download button until it reads "查看", then taps it again to view the file. */
	static Intent downloadAndView(Activity activity, int position, File file) throws Exception {
		Button button = row(activity, position).findViewById(R.id.download);
		// The label must start at 下载, so a file already stored under that name would fail here.
		assertEquals("下载", button.getText().toString());
		button.performClick();
		// 下载中 right after the click shows the download runs in the background; the wait then polls
		// until the label turns to 查看.
		assertEquals("下载中", button.getText().toString());
		waitUntil(() -> "查看".equals(button.getText().toString()));
		assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
		assertTrue(file.isFile());
		button.performClick();
		// The view intent is taken from the application's queue of started activities, not the
		// activity's.
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(file), view.getData());
		return view;
	}

	@Test
	public void detailShowsDocumentAndOpensFlowOpinionsAndProcess() throws Exception {
		// The two defaults are set on the server's document before opening, so the process intent
		// below must carry "2" and "1" from the reply.
		login("zhangsan", "123456");
		JsonObject doc = find("docs", "docId", "D001");
		doc.addProperty("submitDefault", "2");
		doc.addProperty("sendSmsDefault", "1");
		Activity detail = open(DetailActivity.class, todo("D001", "acc1"));

		// Positions: 0 title, 1–6 info rows, 7 正文 header, 8 body file, 9 附件 header, 10–11
		// attachments, 12–13 two rows that show no text. The other tests rely on positions 8 and
		// 10.
		assertEquals(Arrays.asList("关于开展2024年安全生产大检查的通知", "文号 : 粤税函〔2024〕1号",
				"拟稿单位 : 办公室", "紧急程度 : 加急", "拟稿人 : 李四", "创建时间 : 2024-06-29 08:00:00",
				"办理期限 : 2024-07-15 17:00:00", "正文", "安全生产大检查正文.doc 下载", "附件",
				"检查方案.pdf 下载", "检查表.doc 下载", "", ""), rows(detail));

		detail.findViewById(R.id.flow_button).performClick();
		Intent flow = shadowOf(detail).getNextStartedActivity();
		assertEquals(FlowActivity.class.getName(), flow.getComponent().getClassName());
		assertEquals("D001", flow.getStringExtra("docId"));
		detail.findViewById(R.id.condition_button).performClick();
		Intent opinions = shadowOf(detail).getNextStartedActivity();
		assertEquals(ConditionActivity.class.getName(), opinions.getComponent().getClassName());
		// The five opinions in the reply are passed on as suggestList.
		assertEquals(5, opinions.getStringArrayListExtra("suggestList").size());

		detail.findViewById(R.id.process_button).performClick();
		Intent process = shadowOf(detail).getNextStartedActivity();
		assertEquals(ProcessActivity.class.getName(), process.getComponent().getClassName());
		String[][] extras = {{"docId", "D001"}, {"accId", "acc1"}, {"docType", "收文"}, {"isDocCreateUser", "0"},
				{"submitDefault", "2"}, {"suggestTypeDefault", "1"}, {"sendSmsDefault", "1"},
				{"isHiddenHandleGwContent", "0"}, {"docNgdwId", "2"}, {"docSubType", "1"}, {"showSubmitOptions", ""},
				{"suggesttype", "部门意见"}};
		for (String[] extra : extras) {
			// The key is the failure message, so a mismatch names the extra that differs.
			assertEquals(extra[0], extra[1], process.getStringExtra(extra[0]));
		}
	}

	@Test
	public void toReadDocumentIsMarkedReadAndShowsItsSource() throws Exception {
		login("zhangsan", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
				.putExtra("docId", "D040").putExtra("accId", "acc28").putExtra("docType", "收文")
				.putExtra("sourceAccId", "acc27").putExtra("sourceDocId", "D041")
				.putExtra("sourceDocType", "发文").putExtra("type", "read");
		Activity detail = open(DetailActivity.class, intent);
		// Opening a to-read entry must move it to the read box on the server; the test waits for
		// that change rather than for the list.
		waitUntil(() -> "read".equals(find("entries", "accId", "acc28").get("box").getAsString()));

		List<String> rows = rows(detail);
		assertEquals("关于表彰先进集体的决定", rows.get(0));
		// The document has neither body nor attachments, so each section shows a single 无 row.
		assertEquals(Arrays.asList("正文", "无", "附件", "无"), rows.subList(rows.indexOf("正文"), rows.indexOf("正文") + 4));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.relativeLayout2).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.flow_button).getVisibility());
		// For a read entry the source bar is shown while the flow and process buttons are hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.process_button).getVisibility());

		// A read entry without a source shows its own document, with no source bar.
		detail = open(DetailActivity.class, intent.putExtra("docId", "D045").putExtra("accId", "acc32")
				.putExtra("sourceAccId", "").putExtra("sourceDocId", "").putExtra("sourceDocType", ""));
		assertEquals("关于节能降耗的倡议书", rows(detail).get(0));
		assertEquals(View.GONE, detail.findViewById(R.id.relativeLayout2).getVisibility());
	}

	@Test
	public void attachmentAndBodyDownloadThenOpen() throws Exception {
		login("zhangsan", "123456");
		// The fileTypes entry makes the server answer with this MIME type for the attachment,
		// which the view intent must carry.
		OaServer.state().add("fileTypes", JsonParser.parseString("{'att-D001-1.pdf':'application/pdf'}"));
		Activity detail = open(DetailActivity.class, todo("D001", "acc1"));

		File attachment = stored("D001检查方案.pdf");
		// Position 10 is the first attachment; see the row layout in the first test.
		assertEquals("application/pdf", downloadAndView(detail, 10, attachment).getType());
		assertTrue(new String(Files.readAllBytes(attachment.toPath()), StandardCharsets.UTF_8).contains("检查方案"));
		// A row built after the download offers the stored file at once.
		assertEquals("检查方案.pdf 查看", shown(row(detail, 10)));

		File body = stored("D001安全生产大检查正文.doc");
		// Position 8 is the body row.
		assertEquals("application/msword", downloadAndView(detail, 8, body).getType());
		assertEquals("stand-in body text: 关于开展2024年安全生产大检查的通知\n",
				new String(Files.readAllBytes(body.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void downloadRefusesEscapingNamesPromptsForWpsAndReportsFailures() throws Exception {
		login("zhangsan", "123456");
		find("docs", "docId", "D003").add("attachments", JsonParser.parseString("[{fileName:'/../../escape.pdf',"
				+ "file:'att-D003-1.pdf'}, {fileName:'通知.wps', file:'n.wps'}, {fileName:'缺失.pdf', file:'gone.pdf'},"
				+ "{fileName:'会议议程.pdf', file:'att-D003-1.pdf'}]"));
		OaServer.state().getAsJsonObject("files").addProperty("n.wps", "stand-in wps");
		Activity detail = open(DetailActivity.class, todo("D003", "acc3"));
		assertEquals("附件", rows(detail).get(8));

		((Button) row(detail, 9).findViewById(R.id.download)).performClick();
		// A name that climbs out of the folder is refused at once with a toast, and nothing is
		// written beside the mmoa folder.
		assertEquals("文件名无效", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "escape.pdf").exists());

		// Storage that cannot take the folder: the download is reported failed.
		File folder = new File(Environment.getExternalStorageDirectory(), "mmoa");
		// An empty regular file takes the folder's path, so the folder cannot be created and the
		// download of row 12 must fail.
		Files.write(folder.toPath(), new byte[0]);
		row(detail, 12).findViewById(R.id.download).performClick();
		waitUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		// Removing the blocking file must succeed, or the later downloads would fail too.
		assertTrue(folder.delete());

		Button wps = row(detail, 10).findViewById(R.id.download);
		wps.performClick();
		waitUntil(() -> "查看".equals(wps.getText().toString()));
		wps.performClick();
		// No app is installed to open the .wps file, so viewing it shows a prompt and starts no
		// activity.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("系统提示", shadowOf(prompt).getTitle().toString());
		assertEquals("您的手机暂无WPS Office办公软件,请先安装", shadowOf(prompt).getMessage().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// A file the server does not have: the reason is shown and nothing is stored.
		ShadowToast.reset();
		Button missing = row(detail, 11).findViewById(R.id.download);
		missing.performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse("下载完成".equals(ShadowToast.getTextOfLatestToast()));
		// After a failure the button returns to 下载 so the download can be tried again.
		assertEquals("下载", missing.getText().toString());
		assertFalse(stored("D003缺失.pdf").exists());
	}

	@Test
	public void remoteEditGoesToTheIcabAppAndNoPasswordIsLogged() throws Exception {
		login("zhangsan", "123456");
		// The reply's text info carries the remote-edit login, including a password that must
		// never reach the log.
		find("docs", "docId", "D001").add("reply", JsonParser.parseString("{textInfo:{textFileName:'正文.doc',"
				+ "textFileUrl:'',textICABViewType:'1',ICABUrl:'http://icab.example',ICABLoginName:'zs',"
				+ "ICABLoginPassword:'icab-pw',ICABOpenUrl:'terminal.example',textICABUrl:'http://oa.example/t'}}"));
		PackageInfo icab = new PackageInfo();
		icab.packageName = "com.cylan.icab.cylan";
		// The package is installed so the edit button finds its target app.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(icab);
		Activity detail = open(DetailActivity.class, todo("D001", "acc1"));
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Every log message written while the screen opened is checked; the message names the
			// offending line.
			assertFalse(item.msg, item.msg.contains("icab-pw"));
		}

		// Row 8 is the body row, which holds the edit button.
		row(detail, 8).findViewById(R.id.icabEdit).performClick();
		Intent edit = shadowOf(detail).getNextStartedActivity();
		// The password goes to the other app only as the Password extra of an intent aimed at that
		// package.
		assertEquals("icab-pw", edit.getStringExtra("Password"));
		assertEquals("com.cylan.icab.cylan", edit.getPackage());
	}

	@Test
	public void documentWithoutBodyOrAttachmentListShowsNone() throws Exception {
		login("zhangsan", "123456");
		JsonObject doc = find("docs", "docId", "D003");
		// A null textInfo turns the body section into 无. D003 has five info rows, so the sections
		// sit at positions 6 to 9.
		doc.add("reply", JsonParser.parseString("{textInfo:null}"));
		Activity detail = open(DetailActivity.class, todo("D003", "acc3"));
		List<String> rows = rows(detail);
		assertEquals(Arrays.asList("正文", "无", "附件", "会议议程.pdf 下载"), rows.subList(6, 10));
		detail.findViewById(R.id.process_button).performClick();
		assertEquals(ProcessActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// A null attachmentList likewise gives 无 under 附件.
		doc.add("reply", JsonParser.parseString("{attachmentList:null}"));
		detail = open(DetailActivity.class, todo("D003", "acc3"));
		assertEquals(Arrays.asList("正文", "无", "附件", "无"), rows(detail).subList(6, 10));
	}

	/** DetailAdapter rows drawn into views recycled from other rows. */
	@Test
	public void detailAdapterRedrawsRecycledRows() throws Exception {
		// One info row and two attachments with view urls; no server is involved, the adapter is
		// built straight from this JSON.
		JSONObject doc = new JSONObject("{docTitle:'标题',docInfo:[{label:'文号',value:'1号'}],suggestList:[],"
				+ "attachmentList:[{fileName:'a.pdf',fileViewUrl:'u/a'},{fileName:'b.doc',fileViewUrl:'u/b'}]}");
		String[] tapped = new String[2];
		DetailAdapter adapter = new DetailAdapter(RuntimeEnvironment.getApplication(), doc,
				(url, name, stored) -> tapped[stored ? 1 : 0] = url);
		// The view drawn for row 2 is passed back in as convertView for row 0; the title must
		// still show correctly in it.
		assertEquals("标题", shown(adapter.getView(0, adapter.getView(2, null, null), null)));

		// An empty a.pdf in the download folder is enough for the adapter to treat that file as
		// stored and offer 查看.
		stored("a.pdf").getParentFile().mkdirs();
		assertTrue(stored("a.pdf").createNewFile());
		View attachment = adapter.getView(3, null, null);
		assertEquals("a.pdf 查看", shown(attachment));
		// The a.pdf view, reused for b.doc, must go back to 下载.
		assertEquals("b.doc 下载", shown(adapter.getView(4, attachment, null)));
		attachment.findViewById(R.id.download).performClick();
		// The reused view's button now calls back with b.doc's url in slot 0, that is, as not
		// stored.
		assertEquals("u/b", tapped[0]);

		View info = adapter.getView(1, attachment, null);
		assertEquals("文号 : 1号", shown(info));
		// Reusing an attachment view for an info row must leave no underline on its text.
		assertEquals(0, ((TextView) info.findViewById(R.id.text)).getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);
	}
}
