/*
 * Shows the logged-in user's name, position, mobile number, office and department on a screen with
 * a back button.
 */
package com.dorrenex.mobileoa;

import android.app.Activity;
import android.os.Bundle;

import com.dorrenex.common.AppManager;
import com.dorrenex.entity.UserEntity;
import com.dorrenex.util.ListenerHelper;
import com.dorrenex.util.ViewUtil;

public class PersonsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_persons);
		ListenerHelper.bindBackListener(this, R.id.btnBack);
		UserEntity mUserEntity = AppManager.getInstance().userEntity;
		// With no user in AppManager the views keep whatever the layout shows.
		if (mUserEntity != null) {
			ViewUtil.setText(this, R.id.nickName, mUserEntity.getName());
			ViewUtil.setText(this, R.id.position, mUserEntity.getPosition());
			ViewUtil.setText(this, R.id.mobile, mUserEntity.getMobile());
			ViewUtil.setText(this, R.id.keshiName, mUserEntity.getOfficeName());
			ViewUtil.setText(this, R.id.deptName, mUserEntity.getDeptName());
		}
	}
}
