/*
 * Keeps one process-wide set of saved login settings. The first getInstance call loads a
 * PasswdModel through ComSava. Each save method changes one field and then writes the whole model
 * back at once. Later getInstance calls ignore their context argument.
 */
package com.dorrenex.common;

import android.content.Context;

import com.dorrenex.data.ComSava;
import com.dorrenex.entity.AreaEntity;
import com.dorrenex.mode.PasswdModel;

public class AppConfig {
	private static AppConfig instance;
	private Context mContext;
	public PasswdModel mPasswdModel;
	public static AppConfig getInstance(Context context) {
		if (instance == null) {
			if (instance == null) {
				instance = new AppConfig(context);
			}
		}
		
		return instance;
	}
	public void saveUserName(String username){
		mPasswdModel.mUserName = username;
		ComSava.getInstance(mContext).save(mPasswdModel);
	}
	
	public void savePassword(String password){
		mPasswdModel.mPassword = password;
		ComSava.getInstance(mContext).save(mPasswdModel);
	}
	
	public void saveRememberState(boolean remember){
		mPasswdModel.mRememberAccount = remember;
		ComSava.getInstance(mContext).save(mPasswdModel);
	}
	public void saveRememberPqssword(boolean remember){
		mPasswdModel.mRememberPassword = remember;
		ComSava.getInstance(mContext).save(mPasswdModel);
	}
	/**
	 * Replaces the saved area with a new entity rather than editing the old one.
	 */
	public void saveCurrentArea(String areaName, String areaLogo, String areaOa){
		AreaEntity savedArea = new AreaEntity();
		savedArea.areaName = areaName;
		savedArea.areaLogo = areaLogo;
		savedArea.areaOa = areaOa;
		mPasswdModel.savedArea = savedArea;
		ComSava.getInstance(mContext).save(mPasswdModel);
	}
	
	public void saveDepts(String depts){
		mPasswdModel.mSavedDept = depts;
		ComSava.getInstance(mContext).save(mPasswdModel);
	}
	
	/**
	 * Runs once. Unless remembering the password is on, the password is blanked in memory only,
	 * and the store keeps its copy until the next save writes the blank back.
	 */
	private AppConfig(Context context) {
		mContext = context;
		mPasswdModel = ComSava.getInstance(context).getData();
		if(true!=mPasswdModel.mRememberPassword)
			mPasswdModel.mPassword = "";
	}
}
