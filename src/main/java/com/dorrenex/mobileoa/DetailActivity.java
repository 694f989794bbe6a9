/*
 * Shows one document's detail screen. It fetches the document's data from the server, turns the
 * reply into a four-section header list, and lets the user download or open the body text and
 * attachments, view opinions and the flow, or go on to handle the document. onCreate chooses the
 * request from the caller's type extra. A successful reply is kept in mJsonData and passed to
 * setupListView, which fills the fields that onClickProcess forwards and builds suggestList. The
 * process and opinion buttons do nothing until suggestList exists, and files live under mmoa/
 * named by document id plus file name.
 */
package com.dorrenex.mobileoa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.applidium.headerlistview.HeaderListView;
import com.applidium.headerlistview.SectionAdapter;
import com.dorrenex.common.AppManager;
import com.dorrenex.common.DataExchangeInterface;
import com.dorrenex.common.DataExchangeManager;
import com.dorrenex.common.DataExchangeManager.RequestType;
import com.dorrenex.common.FileDownloader;
import com.dorrenex.common.FileUtils;
import com.dorrenex.common.ViewDoc;
import com.dorrenex.util.ListenerHelper;
import com.dorrenex.util.LogJ;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends Activity implements View.OnClickListener {

	private HeaderListView mListView;
	/**
	 * The reply's data object, set only when the request returns result 1; onClickProcess reads
	 * its suggestList array again at tap time.
	 */
	private JSONObject mJsonData;
	 /**
	  * Opinion lines grouped by type, built in setupListView; it stays null until a reply is
	  * parsed that far, and both the process and opinion buttons do nothing while it is null.
	  */
	 private ArrayList<String> suggestList; 
	/**
	 * The three ids below are sent with the info request and passed on to the flow and process
	 * screens.
	 */
	private String mAccId;
	private String mDocId;
	
	private String mDocType;
	private String mDocTitle;
	private String isDocCreateUser;
	//提交默认选项
	private String submitDefault;
	//意见类型默认选项
	private String suggestTypeDefault;
	//是否发短信
	private String sendSmsDefault;
	private String docNgdwId;
	private String docSubType;
	//是否显示处理对话框选项设置
	private String showSubmitOptions;
	
	/**
	 * Set true by any finished download in this activity and never reset.
	 */
	private Boolean isDownBoolean=false;
	private String pos;
	private String isHiddenHandleGwContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		ImageView iv = (ImageView)findViewById(R.id.imageView2);
		iv.setAlpha(0.5f);
		
		//得到待办详情
		Intent intent = getIntent();
		mDocId = intent.getStringExtra("docId");
		mAccId = intent.getStringExtra("accId"); 
		mDocType = intent.getStringExtra("docType") ;   
		// The caller's type decides which bottom buttons show: "read" hides flow and process,
		// "flow" hides process, and any other value keeps all of them.
		final String type = intent.getStringExtra("type");   //判断从哪个页面跳转过来
		TextView Fbutton = (TextView)findViewById(R.id.flow_button);
		TextView Pbutton = (TextView)findViewById(R.id.process_button);
		TextView Cbutton=(TextView) findViewById(R.id.condition_button);//查看意见状态的按钮
		
		// One listener, onClick, dispatches all four views by id.
		ListenerHelper.bindOnCLickListener(this,
				new int[]{R.id.flow_button,R.id.process_button,R.id.btnBack,R.id.condition_button});
		
		if(!type.equals("todo")){
			//这是意见状态按钮居中
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Cbutton.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.LEFT_OF,0);
			Cbutton.setLayoutParams(params);
			Cbutton.setGravity(Gravity.CENTER);
		}  

		mListView = (HeaderListView)findViewById(R.id.list); //公文详情显示主列表项
		
		// Indeterminate and not cancelable, so it stays up until one of the callbacks below
		// dismisses it.
		final ProgressDialog progressDialog = ProgressDialog
				.show(DetailActivity.this, null, null, true, false);
		// Handles the document-info reply. Result 1 stores the data object and builds the list,
		// any other result shows the server's info text, and a reply that is not valid JSON or
		// lacks result only logs a stack trace, leaving the list empty.
		DataExchangeManager dataManager = new DataExchangeManager(new DataExchangeInterface() {
			@Override
			public void dataExchangeFailed(String notice, RequestType type) {
				progressDialog.dismiss();

				Toast toast = Toast.makeText(getApplicationContext(),
						"网络连接失败，请检查你的网络设置", Toast.LENGTH_LONG);
			    toast.setGravity(Gravity.CENTER, 0, 0);
			    toast.show();				
			}
			
			@Override
			public void dataExchangeFinish(String data, RequestType type) {
				progressDialog.dismiss();
				JSONObject json;
				try {
					json = new JSONObject(data);
					int result = json.getInt("result");
					if (result == 1) {
						Log.d("TAG", "数据：" + mDocId);
						LogJ.d(""+mDocId);
						// mJsonData is assigned before setupListView runs, so by the time
						// suggestList exists and the process button works, mJsonData is already
						// set.
						mJsonData = json.getJSONObject("data");
						setupListView(mJsonData);
					} else {
						Toast toast = Toast.makeText(getApplicationContext(),
								json.getString("info"), Toast.LENGTH_LONG);
					    toast.setGravity(Gravity.CENTER, 0, 0);
					    toast.show();												
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});	
		
		//  待办,办理，已阅进入的 页面
		if (type.equals("read")) {
			// A separate manager marks the item as read. Its finish callback ignores the reply, so
			// only a failure is shown to the user.
			DataExchangeManager dm = new DataExchangeManager(new DataExchangeInterface() {
				@Override
				public void dataExchangeFinish(String data, RequestType type) {
					
				}
				
				@Override
				public void dataExchangeFailed(String notice, RequestType type) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"网络连接失败，请检查你的网络设置", Toast.LENGTH_LONG);
				    toast.setGravity(Gravity.CENTER, 0, 0);
				    toast.show();					
				}
			});
			// Marks this item as read for the current user, keyed by the item's accId.
			dm.waitReadToHaveRead(AppManager.getInstance().userEntity.userId, mAccId);
			Fbutton.setVisibility(View.GONE);
			Pbutton.setVisibility(View.GONE);
			
			String sourceAccId = intent.getStringExtra("sourceAccId");
			String sourceDocId = intent.getStringExtra("sourceDocId");
			String sourceDocType = intent.getStringExtra("sourceDocType");
			// When all three source extras are non-empty, the screen loads the source document's
			// info instead of this item's and shows relativeLayout2. If any of them is null or
			// empty, it falls back to this item's own ids.
			if (!TextUtils.isEmpty(sourceAccId) && !TextUtils.isEmpty(sourceDocId)
					&& !TextUtils.isEmpty(sourceDocType)) {
				
				findViewById(R.id.relativeLayout2).setVisibility(View.VISIBLE);
				dataManager.getFileInfo(
						 AppManager.getInstance().userEntity.userId,
						 AppManager.getInstance().userEntity.userName,
						sourceDocType, sourceDocId, sourceAccId);
			} else {
				
				findViewById(R.id.relativeLayout2).setVisibility(View.GONE);
				dataManager.getFileInfo(
						 AppManager.getInstance().userEntity.userId,
						 AppManager.getInstance().userEntity.userName,
						mDocType, mDocId, mAccId);
			}
		} else if (type.equals("flow")) {
			Pbutton.setVisibility(View.GONE);
			dataManager.getFileInfo(
					 AppManager.getInstance().userEntity.userId,
					 AppManager.getInstance().userEntity.userName,
					mDocType, mDocId, mAccId);
		} else {
			dataManager.getFileInfo(
					 AppManager.getInstance().userEntity.userId,
					 AppManager.getInstance().userEntity.userName,
					mDocType, mDocId, mAccId);
		}
	} 

	/**
	 * process_button is the last case, so it needs no break.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.flow_button:
			onClickFlow(v);
			break;
		case R.id.condition_button:
			onClickCondition(v);
			break;
		case R.id.process_button:
			onClickProcess(v);
		}
	} 
	
	/**
	 * 点击事办理
	 * @param view
	 */
	public void onClickProcess(View view) { 
		// suggestList is set only after a reply is parsed, so a tap before that, or after a failed
		// request, does nothing.
		if(suggestList != null){
			Intent intent = new Intent(this, ProcessActivity.class);
			intent.putExtra("docId", mDocId);
			intent.putExtra("accId", mAccId);
			intent.putExtra("docType", mDocType);
			// These values are passed as setupListView left them: null if parsing stopped before
			// reaching a key.
			intent.putExtra("isDocCreateUser", isDocCreateUser);
			intent.putExtra("submitDefault", submitDefault);
			intent.putExtra("suggestTypeDefault", suggestTypeDefault);
			intent.putExtra("sendSmsDefault", sendSmsDefault);
			intent.putExtra("isHiddenHandleGwContent", isHiddenHandleGwContent);
			intent.putExtra("docNgdwId", docNgdwId);
			intent.putExtra("docSubType", docSubType);
			intent.putExtra("showSubmitOptions", showSubmitOptions);
			try {
				// Only the first opinion's content type and type are forwarded. An empty array
				// adds neither extra, and a JSON error skips the remaining extras, but the screen
				// is still started.
				JSONArray suggestListJsonArray = mJsonData.getJSONArray("suggestList");
				if(suggestListJsonArray.length() > 0){
					JSONObject sugObj = suggestListJsonArray.getJSONObject(0);
					intent.putExtra("suggestcontentType", sugObj
							.getString("suggestcontentType"));
					intent.putExtra("suggesttype", sugObj
							.getString("suggesttype"));		
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}	
			startActivity(intent);
		}
	}	
	
	/*点击跳进公文流转详情*/
	public void onClickFlow(View view){
        Intent intent = new Intent(this, FlowActivity.class);
        intent.putExtra("docId", mDocId);
        intent.putExtra("accId", mAccId);
        startActivity(intent);
	}
	
	public void onClickCondition(View view){
		if (suggestList!=null) {
			Intent intent = new Intent(this, ConditionActivity.class);
			// Passes the flattened list, in which each type label is followed by that type's
			// formatted lines.
			intent.putStringArrayListExtra("suggestList", suggestList);
			startActivity(intent);
		}
	}
	
	/**
	 * 文档下载
	 */
	public void onClickDownloadButton(String docUrl, final String docFileName,
			final boolean isDown, Button button) {
	final Button finalButton = button;
	// Both opening and downloading use the same mmoa/ + docId + name path. A name that resolves
	// outside the folder gets only a toast and no file access.
	if (!isInsideDocFolder(mDocId + docFileName)) {
		Toast toast = Toast.makeText(getApplicationContext(),
				"文件名无效", Toast.LENGTH_LONG);
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.show();
		return;
	}
	// isDown means the caller found the file already present. The path opened here must match the
	// one downloadFile writes below.
	if (isDown) {
		FileUtils fileUtils=new FileUtils();
		File file = fileUtils.FileObject("mmoa/" + mDocId + docFileName);
		// The extension is the text after the last dot. A name without a dot yields the whole
		// name, which then takes the general open branch.
		String sArray[] = docFileName.split("\\.");
		String fileSubFix = sArray[sArray.length - 1];
		// A .wps file opens only when one of the two WPS packages is installed. Otherwise a dialog
		// appears whose button just closes it.
		if (fileSubFix.equals("wps")) {
			if (isInstallByread("cn.wps.moffice") ||
					isInstallByread("cn.wps.moffice_eng")) {
				ViewDoc vd=new ViewDoc();
			  vd.openFile(getApplicationContext(), file);
			} else {
				new AlertDialog.Builder(this).setTitle("系统提示")
						.setMessage("您的手机暂无WPS Office办公软件,请先安装")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								}).create().show();
			}
		} else {
			ViewDoc vd=new ViewDoc();
			  vd.openFile(getApplicationContext(), file);
		}
	} else {  
		// On failure the button goes back to 下载 so the user can retry. On success it turns into
		// the red view button and isDownBoolean is set.
		FileDownloader downloader = new FileDownloader();
		downloader.downloadFile(docUrl, "mmoa/", mDocId + docFileName, new FileDownloader.onDownloadListener(){
			@Override
			public void onDownloadFailed(String reason) {
				Toast toast = Toast.makeText(getApplicationContext(),
						reason, Toast.LENGTH_LONG);
			    toast.setGravity(Gravity.CENTER, 0, 0);
			    toast.show();					
				finalButton.setText("下载");
			}
			
			@Override
			public void onDownloadFinished(int result) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"下载完成", Toast.LENGTH_LONG);
			    toast.setGravity(Gravity.CENTER, 0, 0);
			    toast.show();				
				isDownBoolean = true;
				finalButton.setText("查看");
				finalButton.setBackgroundResource(R.color.light_red);
			}
		});	
	 }
	}
	
	/**
	 * 笔记本办公,实现公文详情界面跳转到ICAB
	 * @param docJson
	 * 
	 */
	private void icabAction(JSONObject docJson) {
		// Launches the external ICAB app by package with a view intent. The server URL has its
		// http or https scheme stripped, and the login name, password, terminal address and page
		// to open all come from the body-text JSON. Any missing key aborts the launch and is only
		// logged.
		if (isInstallByread("com.cylan.icab.cylan")) {
			try {
				// crea Uri al parametro URI
				Uri uri = Uri.parse("cylan://"+" C:\\Program Files\\Internet Explorer");
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
				intent.setPackage("com.cylan.icab.cylan");
				String strServer=docJson.getString("ICABUrl");
				String server=strServer.replace("https://","").replace("http://","");
				intent.putExtra("Server",server);
				intent.putExtra("Username",docJson.getString("ICABLoginName"));
				intent.putExtra("Password",docJson.getString("ICABLoginPassword"));
				intent.putExtra("TerminalIP",docJson.getString("ICABOpenUrl"));
				intent.putExtra("TerminalPort","19220");
				intent.putExtra("RunFile","iexplore.exe " + docJson.getString("textICABUrl"));
				intent.putExtra("ExitMode",2);
				intent.putExtra("ScreenQualityMode","1");
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// The dialog's button has an empty handler and only closes the dialog.
			new AlertDialog.Builder(this).setTitle("系统提示")
					.setMessage("此设备未安装ICAB应用，请先安装")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create().show();
		}
	}

	/**
	 * 判断文件是否位于mmoa目录之内
	 */
	private boolean isInsideDocFolder(String name) {
		// Compares canonical paths, so "..", "." and links are resolved first. Requiring the base
		// plus a separator as the prefix rejects the folder itself and sibling folders such as
		// mmoa2. Example: docId 12 with name /../../x gives mmoa/12/../../x, which resolves above
		// mmoa and returns false. An IO error also returns false.
		FileUtils fileUtils = new FileUtils();
		try {
			String base = fileUtils.FileObject("mmoa/").getCanonicalPath();
			String target = fileUtils.FileObject("mmoa/" + name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 判断手机是否安装某一PACKAGE_NAME
	 * @param PACKAGE_NAME
	 * @return
	 */
	private boolean isInstallByread(String PACKAGE_NAME) {
		// A package counts as installed when PackageManager returns its info.
		// NameNotFoundException is logged and counted as not installed.
		PackageInfo packageInfo;
		try {
			packageInfo = getPackageManager().getPackageInfo(PACKAGE_NAME, 0);		
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		} 
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}	
	}
	
	@SuppressLint("InflateParams")
	private void setupListView(final JSONObject data) {
		// If docInfo is missing, this stays null and numberOfRows returns 0 for every section, so
		// the list shows nothing.
		JSONArray docInfoArray = null;
		// Starts as an empty array rather than null. If attachmentList is missing but docInfo is
		// present, section 2 still gets one row that shows 无.
		JSONArray attachArray = new JSONArray();
		String docTitle = null;
		JSONObject docContentObj = null;
		// The first missing required key aborts the rest of this block, and every field after it
		// keeps its old value. docSubType and showSubmitOptions use optString, so a missing key
		// gives "" rather than stopping parsing; a missing textInfo gives a null body the same way.
		try {
			docInfoArray = data.getJSONArray("docInfo");
			attachArray = data.getJSONArray("attachmentList");
			docTitle = data.getString("docTitle");
			docContentObj = data.optJSONObject("textInfo");
			isDocCreateUser = data.getString("isDocCreateUser");
			submitDefault = data.getString("submitDefault");
			suggestTypeDefault=data.getString("suggestTypeDefault");
			sendSmsDefault = data.getString("sendSmsDefault");
			docNgdwId = data.getString("docNgdwId");
			docSubType = data.optString("docSubType");
			isHiddenHandleGwContent = data.getString("isHiddenHandleGwContent");
			showSubmitOptions = data.optString("showSubmitOptions");
			
			List<String> list = new ArrayList<String> ();  
			
			// The first pass collects the distinct suggesttype values in order of first
			// appearance.
			JSONArray tempArray = data.getJSONArray("suggestList"); 
			for(int i = 0 ; i < tempArray.length() ; i ++ ){
				JSONObject obj = tempArray.getJSONObject(i);
				String type = obj.getString("suggesttype");
				if(!list.contains(type)){   				//先筛选出suggesttype的类型
					list.add(type);
				}
			}
			
			List<String> tempList = new ArrayList<String>();  
			// Assigned only after the first pass succeeds. A key missing during the second pass
			// leaves the list partly filled but non-null, which still enables the buttons.
			suggestList = new ArrayList<String> (); 
			// The second pass writes each type followed by every entry of that type, formatted as
			// processor意见： content --time. Example: entries typed A, B, A give [A, first A line,
			// second A line, B, B line].
			for(String str : list){ 
				tempList.add(str); 							//把suggesttype 放到tempList中
				suggestList.add(str); 
				int inforLength = tempArray.length();
				for (int i = 0; i < inforLength; i++) { 
					JSONObject obj = tempArray.getJSONObject(i);
					String proposl = obj.getString("suggesttype");
					if (proposl.equals(str) ) {
						obj.getInt("suggestcontentType");
						String content = obj.getString("suggestcontent");
						String user = obj.getString("processor");
						String	timer   = obj.getString("processtime ");		//键名末尾带空格
						 String delContent = user + "意见： " + content + " --" + timer ;
						 tempList.add(delContent);
						 suggestList.add(delContent);
					} 
				} 
			}   
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Final copies so the adapter's inner methods can capture them.
		final JSONArray docInfoArray1 = docInfoArray;
		final JSONArray attachArray1 = attachArray;
		final String docTitle1 = docTitle;
		final JSONObject docContentObj1 = docContentObj;
		mListView.setAdapter(new SectionAdapter() {
			@Override
			public int numberOfSections() {
				// Section 0 holds the title and info rows, 1 the body text, 2 the attachments, and
				// 3 two trailing detail-layout rows with no content set.
				return 4; 
			}
 
			@Override
			public boolean hasSectionHeaderView(int section) {
				// Only the body-text and attachment sections get a header.
				return (section != 0) && (section !=3);
			}
			
			@Override
			public int numberOfRows(int section) {
				// Section 1 always has one row. Section 2 has one row per attachment, or a single
				// row showing 无 when there are none. Section 0 adds a title row, so five info
				// items give six rows.
				int rows = 1;
				if (docInfoArray1 == null){
					rows = 0; 
				} else if (section == 0) {
					rows = docInfoArray1.length() + 1; 
				} else if (section == 1){
				} else if (section == 2){
					if (attachArray1.length() > 0) {
						rows = attachArray1.length();
					}
				} else {
					rows = 2;
				}
				return rows;
			}

			@Override
			public Object getRowItem(int section, int row) {
				// Rows are built entirely in getRowView, so no item object is returned.
				return null;
			}		
			
			@SuppressWarnings("deprecation")
			@Override
			public View getRowView(final int section, final int row, View convertView,
					ViewGroup parent) {
				Log.d("TAG", "row:" + row);
				// view starts null, so every call inflates and fills a new row. convertView is not
				// reused, and cell is never null in the code below.
				View view = null;
				TableCell cell = null;
				if (view == null) {
					cell = new TableCell();
					View headerView = mListView.getChildAt(0);
					int headerTop = -headerView.getTop();
					int position = mListView.getListView().getFirstVisiblePosition();
					int headerHeight = headerView.getHeight(); 
					headerTop = headerTop + position * headerHeight;
					
					// Row 0 of section 0 uses the title layout. Every other row uses the detail
					// layout, whose buttons are wired below.
					if (section == 0 && row == 0) {
						view = LayoutInflater.from(DetailActivity.this).inflate(
								R.layout.detail_list_title, null);	
						cell.titleLabel = (TextView)view.findViewById(R.id.title);	
					} else {
						view = LayoutInflater.from(DetailActivity.this).inflate(
								R.layout.detail_list, null);
						cell.imageView = (ImageView)view.findViewById(R.id.image);
						cell.textLabel = (TextView)view.findViewById(R.id.text);
						cell.detailLabel = (TextView)view.findViewById(R.id.detail);
						cell.downloadButton = (Button)view.findViewById(R.id.download);
						cell.editButton = (Button)view.findViewById(R.id.icabEdit);
						
						if (section == 1) {
							// The body's download button is wired only when textInfo exists, and
							// the tap reads the URL and file name again at click time.
							if (cell.downloadButton != null && docContentObj1 != null) {
								try {
									docContentObj1.getString("textFileName");
									cell.downloadButton.setText("下载");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								cell.downloadButton.setOnClickListener(new View.OnClickListener() {		
									public void onClick(View view) {
										try {
											String docUrl =docContentObj1.getString("textFileUrl");
											String docFileName = docContentObj1
													.getString("textFileName");
											// The body-text row relies on this in-memory flag, which any
											// finished download sets, and on the body's file being on disk.
											boolean isExist = isDownBoolean && new FileUtils().isFileExist("mmoa/" + mDocId + docFileName);
											if(!isExist){
												Button bt=(Button)view;
												bt.setText("下载中");
											} 
											onClickDownloadButton(docUrl, docFileName , isExist,(Button)view);
										} catch (JSONException e) {
											e.printStackTrace();
										}			
									}
								});
							}
							
							// The edit button opens ICAB with the whole body-text object; row
							// setup below hides it for some view types.
							if (cell.editButton != null) {
								//点击进入ICAB小系统
								cell.editButton.setOnClickListener(new View.OnClickListener() {		
									public void onClick(View view) {
										icabAction(docContentObj1);
									}
								});
							}
						} else if (section == 2) {
							if (cell.downloadButton != null) {
								try {
									// The label reflects whether the attachment is on disk when
									// the row is built, checked on the same mmoa/ + docId + name
									// path the download writes.
									JSONObject obj = attachArray1.getJSONObject(row);
									String docFileName = obj.getString("fileName");
									FileUtils fileUtils=new FileUtils();
									if( fileUtils.isFileExist("mmoa/" + mDocId + docFileName)){
										//文件是否存在
										cell.downloadButton.setText("查看");
										cell.downloadButton.setBackgroundResource(R.color.light_red);
									} else {
										cell.downloadButton.setText("下载");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								cell.downloadButton.setOnClickListener(new View.OnClickListener() {		
									public void onClick(View v) {
									
										try {
											JSONObject obj = attachArray1.getJSONObject(row);
											String docUrl = obj.getString("fileViewUrl");
											String docFileName = obj.getString("fileName");					
										    FileUtils fileUtils=new FileUtils();
										    // Unlike the body row, an attachment counts as present
										    // as soon as its file exists, without checking
										    // isDownBoolean.
										    boolean	isExist =  (fileUtils.isFileExist("mmoa/" + mDocId + docFileName));
										    if(!isExist){
												Button bt=(Button)v;
												bt.setText("下载中");
										    }

											onClickDownloadButton(docUrl, docFileName , isExist,(Button)v);
										
										} catch (JSONException e) {
											e.printStackTrace();
										}	
									}
								});
							}
						}
					}
					view.setTag(cell);
				}

				if (section == 0 && row == 0) {
					if (cell != null) {
						if (cell.titleLabel != null) {
							cell.titleLabel.setText(docTitle1);
						}
					}
				} else if (section == 0) {
					if (cell != null) {
						if (cell.textLabel != null) {
							cell.textLabel.setVisibility(View.VISIBLE);
						}				
					}
					try {
						// Info rows start at row 1 because row 0 is the title, so row - 1 indexes
						// docInfo.
						JSONObject obj1 = docInfoArray1.getJSONObject(row - 1);
						String labelString = obj1.getString("label");
						if (cell != null) {
							if (cell.textLabel != null) {
								cell.textLabel.setText(labelString + " : ");
							}					
						}
						
						String valString = obj1.getString("value");
						// A value with exactly one dot whose label contains 时间 or 期限 keeps only
						// the part before the dot, so "10:00:00.0" becomes "10:00:00". Values with
						// no dot, or with more than one, are shown whole.
						String[] valArray = valString.split("\\.");
						if (valArray.length == 2) {
							boolean isTime = (labelString.toLowerCase()).contains("时间".toLowerCase());
							if (isTime) {
								valString = valArray[0];
							} else {
								boolean isDeadline = (labelString.toLowerCase()).contains("期限".toLowerCase());
								if (isDeadline) {
									valString = valArray[0];
								}
							}

						}
						if (cell != null) {
							if (cell.textLabel != null) {
								cell.detailLabel.setText(valString);
							}				
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else if (section == 1) {
					try {
						
							// With no textInfo, or an empty textFileName, the row shows only 无. A
							// missing textFileName key throws, and the catch skips the rest of
							// this row's setup.
							if (docContentObj1 == null || "".equals(docContentObj1.get("textFileName"))) {
								if (cell != null) {
									if (cell.detailLabel != null) {
										cell.detailLabel.setVisibility(View.GONE);
									}
									if (cell.textLabel != null) {
										cell.textLabel.setVisibility(View.VISIBLE);
									}
									if (cell.imageView != null) {
										cell.imageView.setVisibility(View.GONE);
									}
									if (cell.downloadButton != null) {
										cell.downloadButton.setVisibility(View.GONE);
									}
									if (cell.editButton != null) {
										cell.editButton.setVisibility(View.GONE);
									}
								}
								cell.textLabel.setText("无");
								} else {							
									if(cell != null){				
										if (cell.detailLabel != null) {
											cell.detailLabel.setVisibility(View.VISIBLE);
										}	
										if (cell.textLabel != null) {
											cell.textLabel.setVisibility(View.VISIBLE);
										}					
										if (cell.imageView != null) {
											cell.imageView.setVisibility(View.VISIBLE);
										}
										if (cell.downloadButton != null) {
											cell.downloadButton.setVisibility(View.VISIBLE);
										}
										if (cell.editButton != null) {
											cell.editButton.setVisibility(View.VISIBLE);
										}
									}
									
									// A textICABViewType of "" or "0" hides the edit button; any
									// other value leaves it visible.
									if ("".equals(docContentObj1.get("textICABViewType"))){
										cell.editButton.setVisibility(View.GONE);
									}else if ("0".equals(docContentObj1.get("textICABViewType"))){
										cell.editButton.setVisibility(View.GONE);
									}
									
									// The icon is chosen by the text after the last dot, and a
									// name without a dot keeps the layout's default icon. Matching
									// is case-sensitive, so "PDF" gets the generic icon.
									String docFileName1 = docContentObj1.getString("textFileName");
									String []sArray = docFileName1.split("\\.");
									
									if(sArray.length > 1 ){
										if(cell != null){
											if(cell.imageView != null){
												//根据文件的扩展名动态的显示不同格式的 图标
												String fileSubFix = sArray[sArray.length-1];
												if(fileSubFix.equals("doc")||fileSubFix.equals("docx")){
													cell.imageView.setBackgroundResource(R.drawable.doc);
												}else if(fileSubFix.equals("pdf")){
													cell.imageView.setBackgroundResource(R.drawable.pdf);
												}else if(fileSubFix.equals("png")){
													cell.imageView.setBackgroundResource(R.drawable.pic);
												}else if(fileSubFix.equals("jpg")||fileSubFix.equals("jpeg")){
													cell.imageView.setBackgroundResource(R.drawable.pic);
												}else if(fileSubFix.equals("txt")){
													cell.imageView.setBackgroundResource(R.drawable.txt);
												}else if(fileSubFix.equals("wps")){
													cell.imageView.setBackgroundResource(R.drawable.wps);
												}else if(fileSubFix.equals("xlsx")||fileSubFix.equals("xls")){
													cell.imageView.setBackgroundResource(R.drawable.xls);
												}else if(fileSubFix.equals("ppt")||fileSubFix.equals("pptx")){
													cell.imageView.setBackgroundResource(R.drawable.ppt);
												}else{
													cell.imageView.setBackgroundResource(R.drawable.other);
												}
											}
										}
									}
									if (cell != null) {
										if (cell.detailLabel != null) {
											cell.detailLabel.setText(docFileName1);
											cell.detailLabel.setTextColor(Color.parseColor("#008ed3"));
										}		
									}
							  	}
						
					     } catch (JSONException e) {
							e.printStackTrace();
						}	
					} else if (section == 2) {
						try {
							// An empty attachment array falls to the else branch, where the single
							// row from numberOfRows shows 无.
							if (attachArray1.length() > 0) {
								if(cell != null){
									if (cell.detailLabel != null) {
										cell.detailLabel.setVisibility(View.VISIBLE);
									}	
									if (cell.textLabel != null) {
										cell.textLabel.setVisibility(View.VISIBLE);
									}					
									if (cell.imageView != null) {
										cell.imageView.setVisibility(View.VISIBLE);
									}
									if (cell.downloadButton != null) {
										cell.downloadButton.setVisibility(View.VISIBLE);
									}
								}
								// row indexes attachArray directly, since this section has no
								// title row.
								JSONObject obj = attachArray1.getJSONObject(row);
								String docFileName = obj.getString("fileName");
								String []sArray = docFileName.split("\\.");
								
								if(sArray.length > 1 ){
									if(cell != null){
										if(cell.imageView != null){
											//根据文件的扩展名动态的显示不同格式的 图标
											String fileSubFix = sArray[sArray.length-1];
											if(fileSubFix.equals("doc")||fileSubFix.equals("docx")){
												cell.imageView.setBackgroundResource(R.drawable.doc);
											}else if(fileSubFix.equals("pdf")){
												cell.imageView.setBackgroundResource(R.drawable.pdf);
											}else if(fileSubFix.equals("png")){
												cell.imageView.setBackgroundResource(R.drawable.pic);
											}else if(fileSubFix.equals("jpg")||fileSubFix.equals("jpeg")){
												cell.imageView.setBackgroundResource(R.drawable.pic);
											}else if(fileSubFix.equals("txt")){
												cell.imageView.setBackgroundResource(R.drawable.txt);
											}else if(fileSubFix.equals("wps")){
												cell.imageView.setBackgroundResource(R.drawable.wps);
											}else if(fileSubFix.equals("xlsx")||fileSubFix.equals("xls")){
												cell.imageView.setBackgroundResource(R.drawable.xls);
											}else if(fileSubFix.equals("ppt")||fileSubFix.equals("pptx")){
												cell.imageView.setBackgroundResource(R.drawable.ppt);
											}else{
												cell.imageView.setBackgroundResource(R.drawable.other);
											}
										}
									}
								}
								if (cell != null) {
									if (cell.detailLabel != null) {
										cell.detailLabel.setText(docFileName);
										cell.detailLabel.setTextColor(Color.parseColor("#008ed3"));
									}		
								}
							} else {
								if (cell != null) {
									if (cell.detailLabel != null) {
										cell.detailLabel.setVisibility(View.GONE);
									}
									if (cell.textLabel != null) {
										cell.textLabel.setVisibility(View.VISIBLE);
									}
									if (cell.imageView != null) {
										cell.imageView.setVisibility(View.GONE);
									}
									if (cell.downloadButton != null) {
										cell.downloadButton.setVisibility(View.GONE);
									}
									if (cell.editButton != null) {
										cell.editButton.setVisibility(View.GONE);
									}
								}
								cell.textLabel.setText("无");
							}	
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
				}
				return view;
			}
 
			@Override
			public View getSectionHeaderView(final int section, View convertView,
					ViewGroup parent) {
				// Headers reuse convertView, but cell is created only on inflation. A reused view
				// skips the text and icon setup in the switch and keeps what it showed before.
				View view = convertView;
				TableCell cell = null;
				
				if (view == null) {
					cell = new TableCell();
					view = LayoutInflater.from(DetailActivity.this).inflate(
							R.layout.detail_list_header, null);	
					cell.imageView = (ImageView)view.findViewById(R.id.image);
					cell.textLabel = (TextView)view.findViewById(R.id.text);
					
					// The dim gray background is set once, when the header is inflated.
					view.setBackgroundColor(getResources().getColor(R.color.dim_gray));
					view.invalidate();	
	
					view.setTag(cell);
				}
				
				switch (section) {
				case 1:
					if (cell != null) {
						if (cell.textLabel != null) {
							cell.textLabel.setText("正文");
						}					
						if(cell.imageView != null){
							cell.imageView.setBackgroundResource(R.drawable.icon_zhengwen);
						}
					}
					break;
				case 2:
					if (cell != null) {
						if (cell.textLabel != null) {
							cell.textLabel.setText("附件");
						}					
						if(cell.imageView != null){
							cell.imageView.setBackgroundResource(R.drawable.attach_icon);
						}
					}
					break;
			    default:
			    	break;
				}

				return view;
			}

			@Override
			public int getSectionHeaderViewTypeCount() {
				// Two header view types, split by section parity, so sections 1 and 2 report
				// different types.
				return 2;
			}
			
			@Override
			public int getSectionHeaderItemViewType(int section) {
				// Section 1 gives type 1 and section 2 gives type 0.
				return section % 2;
			}			
		});
	}
	
	/**
	 * Holds the views of one row and is stored as the row's tag. titleLabel is filled only for the
	 * title row, and the other fields only for detail rows.
	 */
	static final class TableCell {
		TextView titleLabel;
		TextView textLabel;
		TextView detailLabel;
		ImageView imageView;
		Button downloadButton;
		Button editButton;
	}

}
