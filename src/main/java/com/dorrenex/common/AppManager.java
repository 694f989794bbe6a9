/*
 * Holds the signed-in user and area in one shared instance and runs the app's self-update flow.
 * checkUpdate asks the server for the latest version and compares it with the installed version
 * name. If the server's version is newer, it shows a dialog the back key can't dismiss. Accepting
 * queues the download with the system DownloadManager, and refusing a forced update ends the app.
 * update later opens the system installer for a downloaded file, but only after checking that the
 * file belongs to this package.
 */
package com.dorrenex.common;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorrenex.entity.AreaEntity;
import com.dorrenex.entity.UserEntity;
import com.dorrenex.mobileoa.R;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用程序的管理者
 */
public class AppManager implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The holder class is initialised on the first getInstance call, so JVM class initialisation
	 * builds the single instance lazily without explicit locking.
	 */
	private static class SingletonHolder
	{
		static final AppManager INSTANCE = new AppManager();
	}
	
	public static AppManager getInstance()
	{
		return SingletonHolder.INSTANCE;
	}
	
    public UserEntity userEntity;
    public AreaEntity areaEntity;
    public static String mFileName;
	
    private AppManager()
    {
    	
    }
    
    /**
     * Deserialization calls this, so a copy that is read back is swapped for the shared instance
     * instead of becoming a second one.
     */
    private Object readResolve()
    {
        return getInstance();
    }
    
    /**
     * Reads the version name of a fixed package name. If that package isn't installed, the
     * exception is swallowed and an empty string is returned, which compareVersion treats as
     * version 0.
     */
    public static String getVerName(Context context){  
        String verName = "";  
        try {  
            verName = context.getPackageManager().getPackageInfo("com.dorrenex.mobileoa", 0).versionName;  
        } catch (PackageManager.NameNotFoundException e) {  
        } 
       
      return verName;  
     }  
    
   /**
    * Looks for the file directly under the external storage root; if the check fails, it returns
    * quietly with no message.
    */
   public static void update(Context context, String filename){
	   	File apk = new File(Environment.getExternalStorageDirectory(), filename);
	   	if (!isUpdateOfThisApp(context, apk)) {
	   		return;
	   	}
	   	Intent intent = new Intent(Intent.ACTION_VIEW); 

	   	intent.setDataAndType(Uri.fromFile(apk),  
	                        "application/vnd.android.package-archive");  
	   	
	   	context.startActivity(intent); 
    }

   private static boolean isUpdateOfThisApp(Context context, File apk) {
	   PackageManager pm = context.getPackageManager();
	   PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
	   // Rejects archives that can't be parsed and archives for any other package name.
	   if (archive == null || !context.getPackageName().equals(archive.packageName)) {
		   return false;
	   }
	   try {
		   PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
		   return archive.signatures == null || Arrays.equals(installed.signatures, archive.signatures);
	   } catch (PackageManager.NameNotFoundException e) {
		   return false;
	   }
   }

   /**
    * Compares two dotted version names part by part as numbers, so 1.10 is newer than 1.9.1; a
    * missing or empty part counts as 0. Below 0 when version is older than other, 0 when equal.
    */
   public static int compareVersion(String version, String other) {
	   // Example: "2.0" against "2.0.1" compares 2 with 2, then 0 with 0, then the missing third
	   // part (0) with 1, and returns below 0. A non-numeric part such as "1a" makes parseInt
	   // throw.
	   String[] a = version.split("\\."), b = other.split("\\.");
	   for (int i = 0; i < Math.max(a.length, b.length); i++) {
		   int x = i < a.length && a[i].length() > 0 ? Integer.parseInt(a[i]) : 0;
		   int y = i < b.length && b[i].length() > 0 ? Integer.parseInt(b[i]) : 0;
		   if (x != y) {
			   return Integer.compare(x, y);
		   }
	   }
	   return 0;
   }
   
   public static void checkUpdate(final Context context) {
	   	AsyncHttpClient httpclient = new AsyncHttpClient();	 

	   	// The check URL comes from a string resource and is posted with no parameters; a failed
	   	// request is ignored.
	   	httpclient.post(context.getString(R.string.check_version), null, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(Throwable e, String response) {
				
			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Expects a "data" object with updateType, remark, filename and versionNum. A
					// missing field raises JSONException, which is caught below, so no dialog
					// appears.
					JSONObject job = json.getJSONObject("data");
					final int updateType = job.getInt("updateType");
					String remark = job.getString("remark");
					final String filename = job.getString("filename");
					String versionNum = job.getString("versionNum");

					String currentVersion = AppManager.getVerName(context); 
			        StringBuffer sb = new StringBuffer();  
			        sb.append("当前版本:");  
			        sb.append(currentVersion); 
			        sb.append(", 发现新版本:");  
			        sb.append(versionNum);  
			        sb.append(", 是否更新?"); 

			        // Only a strictly newer server version prompts the user; an equal or older one
			        // does nothing.
			        if (compareVersion(currentVersion, versionNum) < 0) {  
				        DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener()
				        {
				            // Consumes the first back press (repeat count 0) so the dialog stays
				            // up; together with setCancelable(false), the user has to pick a
				            // button.
				            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				            {
				                // 屏蔽返回键
				                if (keyCode == KeyEvent.KEYCODE_BACK  && (event.getRepeatCount() == 0))
			                    {
				                	return true;
			                    }

			            return false;

				        }
				        };
			            AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("软件更新");
				        builder.setMessage(sb.toString());  
				        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {  
				                  
				                
				                public void onClick(DialogInterface dialog, int which) {  
				         
				                	DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);									
									DownloadManager.Query baseQuery = new DownloadManager.Query();   
									baseQuery.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_SUCCESSFUL | DownloadManager.STATUS_FAILED);   
									Cursor c = downloadManager.query(baseQuery); 
				                	if (c != null && c.moveToFirst()) 
				                	{ 
				                	    while(true){  
											int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME); 

											String localFilename = c.getString(columnIndex); 
											if (localFilename != null && localFilename.contains(filename)) { 

												break;
											}
											if (!c.moveToNext()) {
												break;
											}
				                	    }
                	    			}
									if (c != null) {
										c.close();
									}

				        			// The download URL comes from a string resource, not from the
				        			// response; the response's filename only names the saved file.
				        			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(context.getString(R.string.apk_url)));
				        			request.setDescription("更新安装");
				        			request.setTitle("茂名移动OA");
				        			// Media scanning and the completion notification need API 11,
				        			// so older devices skip them.
				        			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				        				request.allowScanningByMediaScanner();
				        				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				        			}

				        			// Saves into the public Downloads folder using only the last
				        			// path component of filename.
				        			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, new File(filename).getName());


				        			downloadManager.enqueue(request);
				                } 
				            }) 
				            .setOnKeyListener(keylistener) 
				            .setCancelable(false) 
				            .setNegativeButton("暂不更新",
				                    new DialogInterface.OnClickListener() {  
				                  
				                 
				                   public void onClick(DialogInterface dialog,  
				                            int whichButton) {  
				                       // 强制更新时, 点击"暂不更新"之后退出程序
				                       if (updateType == 1) {
										   com.dorrenex.mobileoa.BaseActivity.terminate(); 
									   }  
				                   }  
				             }).create();// 创建  
				               //显示对话框  
				               AlertDialog dialog = builder.create();  
				               // The system alert window type lets the dialog appear from a
				               // non-activity context; it needs the system alert window
				               // permission.
				               dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				               dialog.show();  
			             }
		              } catch (JSONException e) {
							e.printStackTrace();
					}
			}
		});
   }
}
