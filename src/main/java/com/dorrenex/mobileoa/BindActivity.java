/*
 * Lets the signed-in user bind this device to their account. Tapping the bind button opens a
 * confirmation dialog. Confirming builds a request URL from the current area, the user and the
 * device IMEI, then sends it through aq.ajax. When the reply parses, the server's info text is
 * toasted, and only a result of "1" ends the activity with RESULT_OK so the caller can tell that
 * binding succeeded.
 */
package com.dorrenex.mobileoa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dorrenex.common.AppManager;
import com.dorrenex.entity.UserEntity;
import com.dorrenex.util.JsonUtil;
import com.dorrenex.util.ListenerHelper;
import com.dorrenex.util.MapUtil;
import com.dorrenex.util.ToastUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindActivity extends com.dorrenex.common.BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bind);

		ListenerHelper.bindBackListener(this, R.id.btnBack);
		ListenerHelper.bindOnCLickListener(this, new int[]{R.id.btnBind});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBind:
			// The negative button's handler is empty, so cancelling just closes the dialog and
			// sends no request.
			new AlertDialog.Builder(this)
					.setTitle("确定要绑定唯一设备吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									bind();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							}).create().show();

			break;
		}
	}

	private void bind() {
		UserEntity user = AppManager.getInstance().userEntity;
		// Fills the safeBindImei format string in this order: the area's areaOa value, user id,
		// user name, the literal "1", then the IMEI.
		String url = getString(R.string.safeBindImei,
				AppManager.getInstance().areaEntity.areaOa, user.getUserId(),
				user.getUserName(), "1", getIMEI());
		aq.ajax(url, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// A null body is reported to the user as a network failure, and nothing is parsed.
				if (object == null) {
					ToastUtil.showShortMsg(BindActivity.this, "网络连接失败，请检查你的网络设置");
					return;
				}
				try {
					Map<String, Object> dataMap = JsonUtil
							.json2Map(new JSONObject(object));
					String result = MapUtil.getValueFromMap(dataMap, "result",
							"");
					String info = MapUtil.getValueFromMap(dataMap, "info", "");
					ToastUtil.showShortMsg(BindActivity.this, info);
					// Any other result leaves the screen open, with the server's message shown, so
					// the user can try again.
					if ("1".equals(result)) {
						setResult(Activity.RESULT_OK);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showShortMsg(BindActivity.this, "服务器返回数据异常");
				}
			}
		});

	}
	
	/**
	 * Returns the device IMEI.
	 */
	private String getIMEI() {
		TelephonyManager tm = (TelephonyManager) this.getSystemService(this.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
