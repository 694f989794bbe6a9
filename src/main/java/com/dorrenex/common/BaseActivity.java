/*
 * Base activity that gives subclasses a progress dialog and an AQuery instance linked to it, so
 * AQuery requests can show that dialog while they run.
 */
package com.dorrenex.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;

public class BaseActivity extends Activity implements View.OnClickListener {
	protected ProgressDialog mDialog;
	protected AQuery aq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mDialog = new ProgressDialog(this);
		aq = new AQuery(this);
		aq.progress(mDialog);
		
	}

	/**
	 * 控件的点击事件响应
	 */
	@Override
	public void onClick(View v) {
		
	}
}
