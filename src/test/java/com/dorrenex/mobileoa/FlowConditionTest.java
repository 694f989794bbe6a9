/*
 * Opens the flow log and the opinions screens with the exact intents the detail screen's buttons
 * start, then compares their titles and list rows as flattened by DetailTest.rows.
 */
package com.dorrenex.mobileoa;

import static com.dorrenex.mobileoa.DetailTest.open;
import static com.dorrenex.mobileoa.DetailTest.opened;
import static com.dorrenex.mobileoa.DetailTest.rows;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;

/** The flow log and the opinions, opened from a document's detail screen. */
public class FlowConditionTest extends OaTestBase {

	@Test
	public void flowListsTheDocumentsSteps() throws Exception {
		login("zhangsan", "123456");
		// opened clicks the button on document D001's detail screen; open then builds the started
		// screen and waits for its list.
		Activity flow = open(FlowActivity.class, opened(R.id.flow_button));

		assertEquals("流转记录", text(flow, R.id.titleTv));
		assertEquals(Arrays.asList(
				"步骤： 1 发送人： 李四 接收人： 李四 状态： 已办理 接收时间： 2024-06-29 08:00:00 处理时间： 2024-06-29 12:00:00",
				"步骤： 2 发送人： 李四 接收人： 张三 状态： 待办理 接收时间： 2024-06-30 08:00:00 处理时间："), rows(flow));
	}

	@Test
	public void opinionsAreGroupedByType() throws Exception {
		login("zhangsan", "123456");
		Activity opinions = open(ConditionActivity.class, opened(R.id.condition_button));

		assertEquals("办理情况", text(opinions, R.id.titleTv));
		// Each type heading is a row of its own, followed by the opinions of that type.
		assertEquals(Arrays.asList("部门意见", "李四意见： 请各科室按方案落实。 --2024-06-29 10:00:00",
				"赵六意见： 已通知到人。 --2024-06-29 15:30:00", "领导批示", "王五意见： 同意。 --2024-06-29 11:00:00"),
				rows(opinions));
	}
}
