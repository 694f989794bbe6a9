/*
 * Opens NoticeDetailActivity with the intent NoticeFragment builds for a notice, after editing
 * that notice on the server. It checks the flattened rows from DetailTest.rows: info, attachment
 * section and content. It also downloads and views an attachment through the shared DetailTest
 * helpers.
 */
package com.dorrenex.mobileoa;

import static com.dorrenex.mobileoa.DetailTest.downloadAndView;
import static com.dorrenex.mobileoa.DetailTest.open;
import static com.dorrenex.mobileoa.DetailTest.rows;
import static com.dorrenex.mobileoa.DetailTest.stored;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonParser;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A notice's detail screen, as NoticeFragment opens it. */
public class NoticeDetailTest extends OaTestBase {

	private static Intent notice(String docId, String accId) {
		return new Intent(RuntimeEnvironment.getApplication(), NoticeDetailActivity.class)
				.putExtra("docId", docId).putExtra("accId", accId).putExtra("docType", "通知公告")
				.putExtra("type", "todo");
	}

	@Test
	public void noticeShowsInfoAttachmentAndContent() throws Exception {
		login("zhangsan", "123456");
		// A creation time ending in ".0" must be shown without it.
		find("notices", "docId", "N01").addProperty("docCreateTime", "2024-06-27 08:30:00.0");
		Activity detail = open(NoticeDetailActivity.class, notice("N01", "nacc1"));

		assertEquals(Arrays.asList("关于2024年端午节放假安排的通知", "拟稿人 : 李四", "创建时间 : 2024-06-27 08:30:00",
				"附件:", "放假安排表.pdf 下载", "通知详情：", "2024年端午节放假安排，请各单位遵照执行。"), rows(detail));

		// Row 4 is the attachment; notice files are stored under their bare name, without a
		// document id prefix.
		Intent view = downloadAndView(detail, 4, stored("放假安排表.pdf"));
		assertEquals("application/pdf", view.getType());
	}

	@Test
	public void noticeWithoutAttachmentOrContentShowsNone() throws Exception {
		login("zhangsan", "123456");
		// Empty content and a null attachment list each turn their section into a single 无 row.
		find("notices", "docId", "N02").addProperty("content", "");
		find("notices", "docId", "N02").add("reply", JsonParser.parseString("{attachmentList:null}"));
		Activity detail = open(NoticeDetailActivity.class, notice("N02", "nacc2"));

		assertEquals(Arrays.asList("附件:", "无", "通知详情：", "无"), rows(detail).subList(3, 7));
	}
}
