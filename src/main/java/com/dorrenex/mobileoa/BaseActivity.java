package com.dorrenex.mobileoa;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;

import com.dorrenex.util.LogJ;
import com.dorrenex.widget.PromptTitleDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a static list of the created activities not yet destroyed so terminate() can close them all
 * at once.
 */
public class BaseActivity extends Activity {
	
	private static List<Activity> activityStack;
	
	public static Activity mInstance;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs the SecurityManager onAgain check first. A warning dialog appears only when it
		// returns what == 0.
		isAgin();
		
		manualAddActivity(this);
	}

	@Override
	protected void onDestroy() {
		manualRemoveActivity(this);
		super.onDestroy();
	}

	/**
	 * Creates the list on first use. Activities are appended here and removed by
	 * manualRemoveActivity when destroyed, and mInstance always points to the last one added.
	 */
	public static void manualAddActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new ArrayList<Activity>();
		}
		activityStack.add(activity);
		mInstance = activity;
	}

	public static void manualRemoveActivity(Activity activity) {
		if (activityStack != null) {
			activityStack.remove(activity);
		}
	}
	
	/**
	 * Finishes every activity added and not yet destroyed, including ones already finishing.
	 */
	public static void terminate() {
		for (Activity act : activityStack) {
			act.finish();
		}
	}
	
	protected void isAgin(){

		Message m = com.dorrenex.manager.SecurityManager.init().onAgain(this);
		if (m.what == 0) {
			final PromptTitleDialog mPromptTitleDialog = new PromptTitleDialog(this);
			mPromptTitleDialog.setTitle("警告");
			mPromptTitleDialog.setMessage("您下载的app可能被黑客侵入,\n请不要做任何机密操作，尽快去官方地址重新下载");
			mPromptTitleDialog.setButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mPromptTitleDialog.dismiss();
				}
			});
			mPromptTitleDialog.show();
		}
	
	}
	/**
	 * Follows the same pattern as isAgin but for onTop. The screen-on state is only logged and
	 * does not affect the check.
	 */
	protected void isTop(){
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE); 
		boolean isScreenOn = pm.isScreenOn();
		LogJ.i(isScreenOn+"=-----");
		Message m = com.dorrenex.manager.SecurityManager.init().onTop(this);
		if (m.what == 0) {
			final PromptTitleDialog mPromptTitleDialog = new PromptTitleDialog(this);
			mPromptTitleDialog.setTitle("警告");
			mPromptTitleDialog.setMessage("您的界面别人监视请不要做机密操作");
			mPromptTitleDialog.setButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mPromptTitleDialog.dismiss();
				}
			});
			mPromptTitleDialog.show();
		}
	
	}
	

}
