/*
 * Settings screen whose buttons open other activities, confirm a logout, or check for an app
 * update. The update check posts to the check_version URL and reads updateType, filename and
 * versionNum from the response's data object. It compares versionNum with the installed version
 * via AppManager.compareVersion. If the installed version is older, a non-dismissable dialog asks
 * whether to update. Accepting hands the apk_url download to the system DownloadManager. Declining
 * ends the app through BaseActivity.terminate() when updateType is 1.
 */
package com.dorrenex.mobileoa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dorrenex.common.AppManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		findViewById(R.id.updatePsd).setOnClickListener(this);
		findViewById(R.id.btnPersons).setOnClickListener(this);
		findViewById(R.id.btnBind).setOnClickListener(this);
		findViewById(R.id.btnAbout).setOnClickListener(this);
		findViewById(R.id.btnCheckUpdate).setOnClickListener(this);
		findViewById(R.id.btnLogout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each navigation case starts its activity without finishing this one, so back returns to
		// settings.
		switch (v.getId()) {
		case R.id.btnPersons:
			Intent intent = new Intent(SettingActivity.this,PersonsActivity.class);
			startActivity(intent);
			break;
		case R.id.updatePsd:
			Intent psdIntent = new Intent(SettingActivity.this,UpdatePsdActivity.class);
			startActivity(psdIntent);
			break;
		case R.id.btnBind:
			Intent bindIntent = new Intent(SettingActivity.this,BindActivity.class);
			startActivity(bindIntent);
			break;
		case R.id.btnAbout:
			Intent aboutIntent = new Intent(SettingActivity.this,AboutActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.btnCheckUpdate:
			checkUpdate();
			break;
		case R.id.btnLogout:
            new AlertDialog.Builder(this)
                    .setTitle("确定要退出此帐号吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming only finishes this activity; nothing else is cleared
                            // here. Cancelling just closes the dialog.
                            SettingActivity.this.finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).create().show();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * The package name is fixed in code rather than read from the context. If it is not found, the
	 * empty string is returned and used as the current version.
	 */
	public static String getVerName(Context context) {  
        String verName = "";  
        try {  
            verName = context.getPackageManager().getPackageInfo("com.dorrenex.mobileoa", 0).versionName;  
        } catch (PackageManager.NameNotFoundException e) {  
        } 
        return verName;  
    }
	/**
	 * 到服务器检测版本更新
	 */
	private void checkUpdate(){
		// The non-cancelable progress dialog stays up until either handler below dismisses it.
		final ProgressDialog progressDialog = ProgressDialog.show(this, "系统提示",
	    		"正在检测中...", true, false);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(getString(R.string.check_version), null, new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(Throwable error, String content) {
				progressDialog.dismiss();
				Toast toast = Toast.makeText(
						getApplicationContext(), "网络连接失败，请检查你的网络设置", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
			}

			@Override
			public void onSuccess(String result) {
				progressDialog.dismiss();
				try {
					JSONObject resultJSON = new JSONObject(result);
					final JSONObject data = resultJSON.getJSONObject("data");
					final int updateType = data.getInt("updateType");
					// The value is discarded. The call only makes a missing remark key throw
					// JSONException, which sends the response to the catch block.
					data.getString("remark");
					final String filename = data.getString("filename");
					String versionNum = data.getString("versionNum");
					String currentVersion = getVerName(SettingActivity.this);
					final Context context = SettingActivity.this;
					final StringBuffer sb = new StringBuffer();
					sb.append("当前版本:");
					sb.append(currentVersion);
					sb.append(", 发现新版本:");
					sb.append(versionNum);
					sb.append(", 是否更新?");
					// A negative result is treated as the installed version being older. Zero or
					// positive shows the "already latest" dialog instead.
					if(AppManager.compareVersion(currentVersion, versionNum) < 0){
						//构建强制更新对话框
						DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {  
						    // Consumes the first back press (repeat count 0). Together with
						    // setCancelable(false), this keeps the update dialog from closing
						    // except through its buttons.
						    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {   
						        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {   
						           return true;   
						        }   
						        return false;   
						    }};
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("软件更新");
						builder.setMessage(sb.toString());
						
					    builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which){
								DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
					            //检查是否下载完成
					            DownloadManager.Query query = new DownloadManager.Query();
					            // The status filter spans pending, running, successful and failed
					            // downloads. The loop stops at the first row whose local file name
					            // contains the server's filename, or at the last row.
					            query.setFilterByStatus(DownloadManager.STATUS_PENDING|DownloadManager.STATUS_RUNNING|DownloadManager.STATUS_SUCCESSFUL|DownloadManager.STATUS_FAILED);
					            Cursor c = manager.query(query);
					            if(c != null && c.moveToFirst()){
					            	String localfilename;
					            	do  {
							            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
							            localfilename = c.getString(columnIndex);
							        } while((localfilename == null || !localfilename.contains(filename)) && c.moveToNext());
					            }
					            // The cursor is closed whether or not it had any rows.
					            if(c != null){
					            	c.close();
					            }
					            DownloadManager.Request request = new DownloadManager.Request(
					            		           Uri.parse(getString(R.string.apk_url)));
					            request.setDescription("更新安装");
					            request.setTitle("茂名移动OA");
					            // These two calls need API level 11 or later. The notification
					            // stays visible while downloading and after completion.
					            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {  
					            	   request.allowScanningByMediaScanner();  
					            	   request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);  
					            }  
					            //设置下载路径  
					            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, new File(filename).getName());  
					            manager.enqueue(request);
					        }});
					    builder.setOnKeyListener(keylistener).setCancelable(false).setNegativeButton("暂不更新",  
				                new DialogInterface.OnClickListener() {  
				                    @Override  
				                    public void onClick(DialogInterface dialog,  
				                            int whichButton) {  
				                    	// updateType 1 means declining ends the app through
				                    	// BaseActivity.terminate(). Any other value just closes
				                    	// the dialog.
				                    	if(updateType == 1){
				                    		BaseActivity.terminate();
				                    	}
				                    }  
				                }).create();
					    AlertDialog updateDialog = builder.create();
					    updateDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					    updateDialog.show();
					} else {
						// The OK button only dismisses this message.
						new AlertDialog.Builder(SettingActivity.this)
		                .setTitle("软件更新")
		                .setMessage("已经是最新版本了！")
		                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    }
		                }).create().show();
					}
				} catch (JSONException e) {
					// Reached both for malformed JSON and for any of the required keys missing
					// from the response.
					e.printStackTrace();
					Toast toast = Toast.makeText(
							getApplicationContext(), "服务器返回数据异常", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				
			}
			
		});
	}

	
}
