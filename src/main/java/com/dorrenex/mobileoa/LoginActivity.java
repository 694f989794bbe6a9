/*
 * Fills the login form from the remembered state, checks the input, then sends loginAuthen through
 * a DataExchangeManager with a callback. On result 1 the reply's data becomes the UserEntity in
 * AppManager, the choices and credentials are saved and MainActivity replaces this screen; any
 * other result shows the server's info, and a network failure a fixed message. The current area
 * must already be set in AppManager, as LaunchActivity does from the saved area.
 */
package com.dorrenex.mobileoa;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrenex.common.AppConfig;
import com.dorrenex.common.AppManager;
import com.dorrenex.common.DataExchangeInterface;
import com.dorrenex.common.DataExchangeManager;
import com.dorrenex.common.MyApp;
import com.dorrenex.entity.AreaEntity;
import com.dorrenex.entity.UserEntity;
import com.dorrenex.mode.PasswdModel;
import com.dorrenex.util.ListenerHelper;
import com.dorrenex.util.ToastUtil;
import com.loopj.android.image.SmartImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in to the current area's OA. Remembered account and password come from AppConfig; after a
 * successful login the remember choices, the account, the password (only when it is to be
 * remembered) and the area are saved, and the main screen opens.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText mAccountEt;
	private EditText mPasswordEt;
	private CheckBox mRememberAccountCb;
	private CheckBox mRememberPasswordCb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		PasswdModel model = AppConfig.getInstance(this).mPasswdModel;
		// The area must not be null here; its name and logo url fill the header.
		AreaEntity area = AppManager.getInstance().areaEntity;
		((TextView) findViewById(R.id.oaname_tv)).setText(area.areaName);
		((SmartImageView) findViewById(R.id.imageView_logo)).setImageUrl(area.areaLogo);

		mAccountEt = (EditText) findViewById(R.id.editText_account);
		mPasswordEt = (EditText) findViewById(R.id.editText_pwd);
		mRememberAccountCb = (CheckBox) findViewById(R.id.checkbox_button);
		mRememberPasswordCb = (CheckBox) findViewById(R.id.checkbox_button_pwd);

		mRememberAccountCb.setChecked(model.mRememberAccount);
		mRememberPasswordCb.setChecked(model.mRememberPassword);
		// The account is filled only while remembering it is on, even though saveLogin always
		// saves the name.
		if (model.mRememberAccount && model.mUserName != null) {
			mAccountEt.setText(model.mUserName);
		}
		// AppConfig has already emptied the password when it is not to be remembered.
		if (model.mRememberPassword && model.mPassword != null) {
			mPasswordEt.setText(model.mPassword);
		}

		ListenerHelper.bindOnCLickListener(this, new int[]{R.id.button_login});

		// The update check runs once per process, on the first login screen.
		MyApp app = (MyApp) getApplication();
		if (app.getCheckVersion()) {
			AppManager.checkUpdate(this);
			app.setCheckVersion(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_login:
			login();
			break;
		default:
			break;
		}
	}

	private void login() {
		// The account is trimmed but the password is not, so leading or trailing spaces are part
		// of the password that is sent and saved.
		final String account = mAccountEt.getText().toString().trim();
		final String password = mPasswordEt.getText().toString();
		// Empty fields stop here with a short toast and no request; the account is checked first,
		// so with both empty only the account tip shows.
		if (TextUtils.isEmpty(account)) {
			ToastUtil.showShortMsg(this, getString(R.string.input_account_tip));
			return;
		}
		if (TextUtils.isEmpty(password)) {
			ToastUtil.showShortMsg(this, getString(R.string.input_pwd_tip));
			return;
		}

		// The dialog cannot be cancelled by the user; both callbacks dismiss it.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, null, true, false);
		DataExchangeManager dataManager = new DataExchangeManager(new DataExchangeInterface() {

			@Override
			public void dataExchangeFinish(String result, DataExchangeManager.RequestType tag) {
				progressDialog.dismiss();
				try {
					// result must be an int; a reply that is not JSON or lacks result only prints
					// a trace, after the dialog is already dismissed.
					JSONObject resultJSON = new JSONObject(result);
					if (resultJSON.getInt("result") == 1) {
						AppManager.getInstance().userEntity =
								new UserEntity(resultJSON.getJSONObject("data"));
						// Saved only after a successful reply, so a failed login leaves the
						// remembered state as it was; the UserEntity is set first so it is in
						// place when MainActivity starts.
						saveLogin(account, password);
						startActivity(new Intent(LoginActivity.this, MainActivity.class));
						// finish keeps Back on the main screen from returning to the login form.
						finish();
					} else {
						Toast toast = Toast.makeText(getApplicationContext(),
								resultJSON.getString("info"), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void dataExchangeFailed(String result, DataExchangeManager.RequestType tag) {
				progressDialog.dismiss();
				Toast toast = Toast.makeText(getApplicationContext(),
						"网络连接失败，请检查你的网络设置", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
		// Encryption mode "1": the password travels AES-encrypted (DataExchangeManager does it).
		dataManager.loginAuthen(account, password, "1", getIMEI(), "");
	}

	/**
	 * Writes the remember flags, the account, the password and the current area through AppConfig.
	 * The account is saved even when remembering it is off, and onCreate then leaves it out of the
	 * form; the password is replaced by an empty one when it is not to be remembered, so an older
	 * password does not stay stored.
	 */
	private void saveLogin(String account, String password) {
		AppConfig config = AppConfig.getInstance(this);
		boolean rememberPassword = mRememberPasswordCb.isChecked();
		config.saveRememberState(mRememberAccountCb.isChecked());
		config.saveRememberPqssword(rememberPassword);
		config.saveUserName(account);
		config.savePassword(rememberPassword ? password : "");
		AreaEntity area = AppManager.getInstance().areaEntity;
		// The area saved with the login is the AppManager area this screen was opened with.
		config.saveCurrentArea(area.areaName, area.areaLogo, area.areaOa);
	}

	/**
	 * Returns the device IMEI, read as BindActivity reads it.
	 */
	private String getIMEI() {
		// getDeviceId needs the READ_PHONE_STATE permission and can return null on devices without
		// telephony.
		TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
