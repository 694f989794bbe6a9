/*
 * Plain public-field holder for login name, password, remember flags and saved contact grouping
 * choices.
 */
package com.dorrenex.mode;

import com.dorrenex.entity.AreaEntity;

//用户和密码保存模型
public class PasswdModel {

	public String mUserName;
	public String mPassword;
	public boolean mRememberAccount;
	public boolean mRememberPassword;
	public String mCommonUsedContactResult;
	public AreaEntity savedArea; //已保存联系人的分组信息
	
	public String mSavedDept; //已保存联系人部门分组的信息
}
