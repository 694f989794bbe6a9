/*
 * Password-change screen guarded by a 4-digit code that is generated on the device and shown on
 * screen. Submitting checks the fields in a fixed order. It then builds the request URL from the
 * updateUserPassword format string, using the stored area, the user id and the URL-encoded
 * passwords, and sends it through aq.ajax. A response whose result is "1" returns RESULT_OK to the
 * caller and closes the screen. Tapping outside an input hides the soft keyboard.
 */
package com.dorrenex.mobileoa;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dorrenex.common.AppManager;
import com.dorrenex.util.JsonUtil;
import com.dorrenex.util.ListenerHelper;
import com.dorrenex.util.MapUtil;
import com.dorrenex.util.ToastUtil;
import com.dorrenex.util.ViewUtil;

import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePsdActivity extends com.dorrenex.common.BaseActivity {
	/**
	 * Set in onCreate before any click can arrive, so the comparison in onClick never sees null.
	 * It changes only when btnCheck is tapped, not after a failed submit.
	 */
	private String randomCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_psd);
		ListenerHelper.bindBackListener(this, R.id.btnBack);
		
		changeRandomCode();
		findViewById(R.id.btnCheck).setOnClickListener(this);
		findViewById(R.id.btnOk).setOnClickListener(this);
	}
	
	@Override  
	public boolean onTouchEvent(MotionEvent event) {  
	    // Reacts only to ACTION_DOWN. Both null checks are needed because there may be no focused
	    // view, or it may not yet have a window token. The super result is returned so normal
	    // touch handling continues.
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {  
	        if (getCurrentFocus() != null  
	                && getCurrentFocus().getWindowToken() != null) {  
	            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
	            manager.hideSoftInputFromWindow(getCurrentFocus()  
	                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
	        }  
	    }  
	    return super.onTouchEvent(event);  
	} 

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btnCheck:
			changeRandomCode();
			break;
			
		case R.id.btnOk:
			final String oldPsd = ViewUtil.getText(this, R.id.password);
			final String newPsd = ViewUtil.getText(this, R.id.newPsd);
			String confirmPsd = ViewUtil.getText(this, R.id.confirmPsd);
			String mCode = ViewUtil.getText(this, R.id.inputCode);
			// Checks stop at the first failure and show one message. Emptiness is checked before
			// the two new-password entries are compared.
			if(TextUtils.isEmpty(oldPsd)){
				ToastUtil.showShortMsg(this, "请输入当前密码");
				return;
			}
			if(TextUtils.isEmpty(newPsd)){
				ToastUtil.showShortMsg(this, "请输入你的新密码");
				return;
			}
			if(TextUtils.isEmpty(confirmPsd)){
				ToastUtil.showShortMsg(this, "请确认你的新密码");
				return;
			}
			else if(!confirmPsd.equals(newPsd)){				
				ToastUtil.showShortMsg(this, "两次输入密码不一致");
				return;
			}
			if(TextUtils.isEmpty(mCode)){
				ToastUtil.showShortMsg(this, "请输入验证码");
				return;
			}
			else if(!randomCode.equals(mCode)){
				ToastUtil.showShortMsg(this, "验证码错误");
				return;
			}
			
			// Uri.encode keeps characters such as "&" or spaces in a password from breaking the
			// query string. This step needs AppManager to already hold areaEntity and userEntity.
			String url = getString(R.string.updateUserPassword, AppManager.getInstance().areaEntity.areaOa, 
					AppManager.getInstance().userEntity.getUserId(), Uri.encode(oldPsd), Uri.encode(newPsd), Uri.encode(confirmPsd));
			aq.ajax(url, String.class, new AjaxCallback<String>() {
				@Override
				public void callback(String url, String object,
						AjaxStatus status) {
					// A null body is treated as a network failure.
					if(object == null){
						ToastUtil.showShortMsg(UpdatePsdActivity.this, "网络连接失败，请检查你的网络设置");
						return;
					}
					try {
						JSONObject jsonObject = new JSONObject(object);
						Map<String, Object> dataMap = JsonUtil.json2Map(jsonObject);
						
						// Missing keys fall back to "". The server's info text is shown for
						// success and failure alike, and only the string "1" closes the screen.
						String result = MapUtil.getValueFromMap(dataMap, "result", "");
						String info = MapUtil.getValueFromMap(dataMap, "info", "");
						ToastUtil.showShortMsg(UpdatePsdActivity.this, info);
						if("1".equals(result)){
							setResult(RESULT_OK);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.showShortMsg(UpdatePsdActivity.this, "服务器返回数据异常");
					}
				}
			});
			
			break;

		default:
			break;
		}
	}
	
	
	private void changeRandomCode(){
		// 获得4位随机数
		randomCode = "";
		Random rd = new Random();
		// Each pass appends one digit from 0 to 9, so the code is always four characters long; for
		// example, draws 3, 0, 7, 1 give "3071".
		for (int i = 0; i < 4; i++) {
			randomCode = randomCode + rd.nextInt(10);
		}
		ViewUtil.setText(this, R.id.randomCode, randomCode);
	}

 
}
