/*
 * Lets the user act on one office document: choose a handling path (send on, finish, roll back, or
 * return to the drafter or the sender), an opinion type, opinion text and an SMS flag, then submit
 * it to the server. onCreate builds the path list from intent extras in layered steps: a default
 * list by drafter flag, narrowing in hidden mode, an explicit code list, then the drafter
 * override. It then preselects the entry that matches submitDefault and loads opinion types
 * through DataExchangeManager. The fields mPositionPath, msugTypeString, mSuggestContentType,
 * mIsSendSms and the recipient strings are written by the list, dialog, radio and toggle handlers,
 * and read when btnSubmit dispatches to one of five sender methods. Sending on needs recipients
 * first, picked in ProcessorActivity and returned through onActivityResult; each sender posts the
 * form with aq.ajax and, on result "1", sets RESULT_OK, broadcasts "refresh" and opens
 * MainActivity.
 */
package com.dorrenex.mobileoa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dorrenex.common.AppManager;
import com.dorrenex.common.BaseActivity;
import com.dorrenex.common.DataExchangeInterface;
import com.dorrenex.common.DataExchangeManager;
import com.dorrenex.entity.UserEntity;
import com.dorrenex.util.JsonUtil;
import com.dorrenex.util.ListenerHelper;
import com.dorrenex.util.MapUtil;
import com.dorrenex.util.ToastUtil;
import com.dorrenex.util.ViewUtil;
import com.dorrenex.widget.treeview.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessActivity extends BaseActivity {
	/**
	 * 选择关联人请求码
	 */
	public static final int REQUEST_LINEPERSONS = 1;
	/**
	 * Handling-path list. Its rows are the labels in pathStrings, and a tap records the row index
	 * in mPositionPath.
	 */
	private ListView mListView;
	// 意见类型列表
	private ListView mSugListView;
	/**
	 * Index into pathStrings of the chosen path. onCreate points it at the entry matching
	 * submitDefault, the list listener updates it, and btnSubmit reads it to pick the sender.
	 */
	private int mPositionPath = 0;
	// 是否发送短信
	private int mIsSendSms = 0;
	// 收文办理人
	private String recipientIds;
	/**
	 * recipientIds and recipientNames are filled together in onActivityResult as comma-terminated
	 * lists; sendTransact refuses to submit while either is null or empty.
	 */
	private String recipientNames;
	//办理方式默认值  1=回拟稿人；2=回发送人；3=发送；4=回退；5=办结
	private String submitDefault;

	/**
	 * These five labels are both the text shown in the path list and the keys that onCreate, the
	 * item listener and btnSubmit compare against, so one constant drives both display and
	 * dispatch.
	 */
	private final String kPathCreatePerson = "发回拟稿人";
	private final String kPathSendPerson = "发回发送人";
	private final String kPathSave = "发送";
	private final String kPathBack = "回退";
	private final String kPathComplete = "办结";

	/**
	 * Labels currently offered, in display order. onCreate may rebuild this several times, but it
	 * does not change after the adapter is created from it.
	 */
	private String[] pathStrings = null;
	
	/**
	 * "1" marks the current user as the drafter, which limits the paths to 发送 and 办结.
	 */
	private String isDocCreateUser;
	//为1时只显示默认的办理方式和意见类型
	private String isHiddenHandleGwContent;
	
	/**
	 * Document identifiers from the intent, sent with every submission; mDocType also selects
	 * which opinion-type and common-opinion lists the server returns.
	 */
	private String mDocId;
	private String mAccId;
	private String mDocType;
	/**
	 * docNgdwId and docSubType are used only for the initial opinion-type request.
	 */
	private String docNgdwId;
	private String docSubType;
	
	/**
	 * Rows from the last opinion-type fetch; the dialog labels come from each row's suggestType
	 * value.
	 */
	private List<Map<String, Object>> suggestTypeList;
	
	/**
	 * Rows from the last common-opinion fetch; the dialog labels come from each row's
	 * commonSuggest value.
	 */
	private List<Map<String, Object>> commonSuggestList;

	//意见内容类型：0=第一个单选钮；1=第二个单选钮
	private int mSuggestContentType;
	//意见类型
	private String msugTypeString;
	/**
	 * 1-based position of the opinion type to preselect, kept as a string; 0 or less means nothing
	 * is preselected outside hidden mode.
	 */
	private String suggestTypeDefault;
	//发送短信默认
	private String sendSmsDefault;
	//办理方式显示列表（逗号分隔的编号），为空时不生效
	private String showSubmitOptions;
	/**
	 * People returned by ProcessorActivity. It is handed back to that screen as hasSelectors so a
	 * new pick starts from the last one, and it is null until the first pick.
	 */
	private ArrayList<Element> selectorList;

	/**
	 * Builds the whole screen from intent extras. The order of the list rules matters, because
	 * each later step may replace pathStrings.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_process);
		ListenerHelper.bindBackListener(this, R.id.btnBack);
		
		// Opinion content starts as the first radio option, and with no opinion type until the
		// server list or a dialog supplies one.
		mSuggestContentType = 0;
		msugTypeString = "";
		//意见内容默认选择第一个单选钮
		// 获取单选钮
		RadioButton rb1 = (RadioButton) findViewById(R.id.radioButton1);
		rb1.setChecked(true);
		
		isDocCreateUser = getIntent().getStringExtra("isDocCreateUser");
		isHiddenHandleGwContent = getIntent().getStringExtra("isHiddenHandleGwContent");
		// Default path list: the drafter gets two paths and anyone else four. 发回发送人 appears only
		// through submitDefault in hidden mode or through showSubmitOptions.
		if("1".equals(isDocCreateUser)){
			pathStrings = new String[] { kPathSave, kPathComplete };
		}else{
			pathStrings = new String[] { kPathCreatePerson, kPathSave, kPathComplete, kPathBack };
		}
		//默认选择0
		mPositionPath = 0;
		//默认选择1=回拟稿人；2=回发送人；3=发送；4=回退；5=办结
		submitDefault = getIntent().getStringExtra("submitDefault");
		//意见类型默认选择第几个
		suggestTypeDefault = getIntent().getStringExtra("suggestTypeDefault");
		//发送短信默认值
		sendSmsDefault = getIntent().getStringExtra("sendSmsDefault");
		docNgdwId = getIntent().getStringExtra("docNgdwId");
		docSubType = getIntent().getStringExtra("docSubType");
		//根据submitDefault确定默认办理方式
		String pathString = "";
		// Maps the numeric default to its label. A code outside 1 to 5 leaves pathString empty, so
		// the hidden-mode step is skipped, the search below finds no match, and the first row
		// stays chosen.
		Integer submiInteger = Integer.parseInt(submitDefault);
		switch(submiInteger){
			case 1:
				//发回拟稿人
				pathString = kPathCreatePerson;
				break;
			case 2:
				//发回发送人
				pathString = kPathSendPerson;
				break;
			case 3:
				//发送
				pathString = kPathSave;
				break;
			case 4:
				//回退
				pathString = kPathBack;
				break;
			case 5:
				//办结
				pathString = kPathComplete;
				break;
			default:
				break;
		}
		// Hidden mode narrows the list to the default path alone. For a drafter only 发送 or 办结
		// qualify, and any other default keeps the two-item list: default 4 gives [发送, 办结] with 发送
		// chosen.
		if(isHiddenHandleGwContent.equals("1") && !"".equals(pathString)){
			if("1".equals(isDocCreateUser)){
				if(pathString.equals(kPathSave) || pathString.equals(kPathComplete)){
					pathStrings = new String[] { pathString };
					mPositionPath = 0;
				}
			}else{
				pathStrings = new String[] { pathString };
				mPositionPath = 0;
			}
		}
		showSubmitOptions = getIntent().getStringExtra("showSubmitOptions");
		// An explicit comma list of codes replaces whatever came before, for non-drafters only and
		// even in hidden mode; "2,3" gives [发回发送人, 发送].
		if(showSubmitOptions != null && showSubmitOptions.length() > 0 && !"1".equals(isDocCreateUser)){
			String[] showStrings = showSubmitOptions.split(",");
				pathStrings = new String[showStrings.length];
			for(int i=0; i<showStrings.length;i++){
				if(TextUtils.equals("1", showStrings[i])){
					pathStrings[i] = kPathCreatePerson;
				}else if(TextUtils.equals("2", showStrings[i])){
					pathStrings[i] = kPathSendPerson;
				}else if(TextUtils.equals("3", showStrings[i])){
					pathStrings[i] = kPathSave;
				}else if(TextUtils.equals("4", showStrings[i])){
					pathStrings[i] = kPathBack;
				}else if(TextUtils.equals("5", showStrings[i])){
					pathStrings[i] = kPathComplete;
				}
			}
		}
		//是否是拟稿人 1是 
		if("1".equals(isDocCreateUser) && !isHiddenHandleGwContent.equals("1")){
			//拟稿人只能发送或办结
			pathStrings = new String[] { kPathSave, kPathComplete };
			// This runs after every other list rule, so a creator always sees exactly 发送 and 办结,
			// whatever the options chose. In hidden mode the list built above stays.
			mPositionPath = 0;
		}
		// Moves the selection onto the default path if the final list contains it. Example: a
		// non-drafter, not hidden, no options, submitDefault "3" gives [发回拟稿人, 发送, 办结, 回退], so
		// mPositionPath becomes 1.
		for(int i=0; i<pathStrings.length;i++){
			if(pathString.equals(pathStrings[i])){
				mPositionPath = i;
				break;
			}
		}
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setItemsCanFocus(false);
		// Single-choice mode lets setItemChecked below highlight exactly one row.
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.process_item, pathStrings);
		mListView.setAdapter(arrayAdapter);
		// 选中默认办理方式
		mListView.setItemChecked(mPositionPath, true);
		mListView.setSelection(mPositionPath);
		// The recipient picker is shown only for 发送, the one path whose sender requires
		// recipients.
		if (kPathSave.equals(pathStrings[mPositionPath])) {
			ViewUtil.show(this, R.id.linksLayout);
		} else {
			ViewUtil.hide(this, R.id.linksLayout);
		}
		// The SMS toggle is offered for every path except 办结, whose request carries no isSendSms.
		if(kPathBack.equals(pathStrings[mPositionPath]) || kPathCreatePerson.equals(pathStrings[mPositionPath]) || kPathSave.equals(pathStrings[mPositionPath]) || kPathSendPerson.equals(pathStrings[mPositionPath])){
			ViewUtil.show(this, R.id.checkbox_button_sendSMS);
		}else{
			ViewUtil.hide(this, R.id.checkbox_button_sendSMS);
		}

		// Repeats the two visibility rules on every tap, so the panels follow the tapped row, and
		// stores the row index for submission.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 发送的是否显示输入连接对象
				if (kPathSave.equals(pathStrings[position])) {
					ViewUtil.show(ProcessActivity.this, R.id.linksLayout);
				} else {
					ViewUtil.hide(ProcessActivity.this, R.id.linksLayout);
				}
				if (kPathBack.equals(pathStrings[position]) || kPathCreatePerson.equals(pathStrings[position]) || kPathSave.equals(pathStrings[position])|| kPathSendPerson.equals(pathStrings[position])) {
					ViewUtil.show(ProcessActivity.this, R.id.checkbox_button_sendSMS);
				} else {
					ViewUtil.hide(ProcessActivity.this, R.id.checkbox_button_sendSMS);
				}
				mPositionPath = position;
			}
		});
		
		mDocId = getIntent().getStringExtra("docId");
		mAccId = getIntent().getStringExtra("accId");
		mDocType = getIntent().getStringExtra("docType");
		
		mSugListView = (ListView) findViewById(R.id.suglistview);
		mSugListView.setItemsCanFocus(false);
		mSugListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		mSugListView.setItemChecked(0, true);
		final Button checkSMS = (Button) findViewById(R.id.checkbox_button_sendSMS);
		// The toggle's selected state mirrors mIsSendSms, where 1 means send; the starting value
		// comes from the intent.
		mIsSendSms = Integer.parseInt(sendSmsDefault);
		if(mIsSendSms == 1){
			checkSMS.setSelected(true);
		}

		// Indeterminate, non-cancelable dialog that both callbacks close, so the screen is blocked
		// until the opinion-type request ends either way.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, null, true, false);
		DataExchangeManager dataManager = new DataExchangeManager(
				new DataExchangeInterface() {
					@Override
					public void dataExchangeFinish(String data, DataExchangeManager.RequestType tag) {
						progressDialog.dismiss();
						try {
							final JSONObject json = new JSONObject(data);
							// Result 1 is success, and only the getSuggestTypeList response is
							// acted on; any other result shows the server's info message centred
							// on screen.
							if(json.getInt("result") == 1){
								if(tag == DataExchangeManager.RequestType.RT_getSuggestTypeList){
									List<String> sugList = new ArrayList<String>();
									// 意见类型
									JSONArray suggestListJsonArray = json.getJSONArray("data");
									// sugint is 1-based. In hidden mode with sugint > 0 only that
									// one type is kept, so sugint 2 out of three types leaves just
									// the second; otherwise every type is listed.
									int sugint = Integer.parseInt(suggestTypeDefault);
									for (int i = 0; i < suggestListJsonArray.length(); i++) {
										final JSONObject fobj = suggestListJsonArray.getJSONObject(i);
										if(isHiddenHandleGwContent.equals("1") && sugint > 0){
											if(i == sugint -1){
												sugList.add(fobj.getString("suggestType"));
											}
										}else{
											sugList.add(fobj.getString("suggestType"));
										}
									}
									final String[] sugStrings = sugList.toArray(new String[sugList.size()]);
									ArrayAdapter<String> suggestTypeAdapter = new ArrayAdapter<String>(ProcessActivity.this,
											R.layout.process_item, sugStrings);
									mSugListView.setAdapter(suggestTypeAdapter);
									// 意见类型默认选择第某个
									if(sugStrings.length > 0){
										//意见类型默认显示第一个
										if(isHiddenHandleGwContent.equals("1")){
											mSugListView.setSelection(0);
											mSugListView.setItemChecked(0, true); 
											msugTypeString = sugStrings[0];
										}else{
											if(sugint > 0){
												mSugListView.setSelection(sugint-1);
												mSugListView.setItemChecked(sugint-1, true); 
												msugTypeString = sugStrings[sugint-1];
											}
										}
										
									}
									
									// Tapping a type overwrites msugTypeString, which also
									// replaces any choice made earlier through the btnSelectType
									// dialog.
									mSugListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
											msugTypeString = sugStrings[position];
										}
									});
								}
							}else{
								Toast toast =Toast.makeText(ProcessActivity.this.getApplicationContext(), json.getString("info"), Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void dataExchangeFailed(String errMsg, DataExchangeManager.RequestType tag) {
						// A network failure also releases the progress dialog before showing the
						// toast.
						progressDialog.dismiss();
						Toast toast =Toast.makeText(ProcessActivity.this.getApplicationContext(), "网络连接失败，请检查你的网络设置", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
		// The request is issued after its callbacks are in place; AppManager must already hold the
		// logged-in user, whose userId is sent.
		dataManager.getSuggestTypeList(AppManager.getInstance().userEntity.userId,mDocType,docNgdwId,docSubType);
		
		// All six ids are routed to onClick below.
		ListenerHelper.bindOnCLickListener(this, new int[] { R.id.btnSelectType,
				R.id.btnCommonSuggest, R.id.btnSubmit, R.id.radioButton1,
				R.id.radioButton2, R.id.checkbox_button_sendSMS });
	}


	/**
	 * One click handler for the ids bound in onCreate, dispatching on view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSelectType:
			// Choosing from this dialog sets the button text and msugTypeString, which every
			// submission sends; a later pick in mSugListView replaces it.
			String url = getString(R.string.getSuggestTypeList,AppManager.getInstance().areaEntity.areaOa);
			Map<String,String> params = new HashMap<String,String>();
			params.put("userId", AppManager.getInstance().userEntity.getUserId());
			params.put("docType", mDocType);
			// Fetches the opinion types again on every press and shows them in a dialog; a null
			// body means the request failed.
			aq.ajax(url, params, String.class,
					new AjaxCallback<String>() {
						@Override
						public void callback(String url, String object,
								AjaxStatus status) {
							try {
								if (object == null) {
									ToastUtil.showLongMsg(ProcessActivity.this, "网络连接失败，请检查你的网络设置");
									return;
								}
								Map<String, Object> dataMap = JsonUtil.json2Map(new JSONObject(object));
								String result = MapUtil.getValueFromMap(dataMap, "result", "");
								if ("1".equals(result)) {
									Object dataObj = MapUtil.getValueFromMap(dataMap, "data");
									if (dataObj != null) {
										// The data field is read as a JSON array of objects and
										// converted to maps before the labels are collected.
										suggestTypeList = JsonUtil.jsonArray2List((JSONArray) dataObj);
										final List<String> suggestTypes = new ArrayList<String>();
										for (int i=0; i<suggestTypeList.size(); i++) {
											suggestTypes.add(MapUtil.getValueFromMap(suggestTypeList.get(i), "suggestType", ""));
										}
										new AlertDialog.Builder(ProcessActivity.this)
											.setTitle("意见类型")
											.setItems(suggestTypes.toArray(new String[0]), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													ViewUtil.setText(ProcessActivity.this, 
															R.id.btnSelectType, 
															suggestTypes.get(which));
													msugTypeString = suggestTypes.get(which);
												}
										}).create().show();
									}
								} else {
									String info = MapUtil.getValueFromMap(dataMap, "info", "");
									ToastUtil.showShortMsg(ProcessActivity.this, info);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			break;
		case R.id.btnCommonSuggest:
			String url2 = getString(R.string.getCommonSuggestList,AppManager.getInstance().areaEntity.areaOa, AppManager.getInstance().userEntity.getUserId(), mDocType);
			// Common opinions are fetched with every argument in the URL. A chosen entry is
			// appended to the current opinion text with no separator, so "已阅" followed by a pick
			// of "同意" gives "已阅同意".
			aq.ajax(url2, String.class,
					new AjaxCallback<String>() {
						@Override
						public void callback(String url, String object,
								AjaxStatus status) {
							try {
								if (object == null) {
									ToastUtil.showLongMsg(ProcessActivity.this, "网络连接失败，请检查你的网络设置");
									return;
								}
								Map<String, Object> dataMap = JsonUtil.json2Map(new JSONObject(object));
								String result = MapUtil.getValueFromMap(dataMap, "result", "");
								if ("1".equals(result)) {
									Object dataObj = MapUtil.getValueFromMap(dataMap, "data");
									if (dataObj != null) {
										commonSuggestList = JsonUtil.jsonArray2List((JSONArray) dataObj);
										final List<String> commonSuggests = new ArrayList<String>();
										for (int i=0; i<commonSuggestList.size(); i++) {
											commonSuggests.add(MapUtil.getValueFromMap(commonSuggestList.get(i), "commonSuggest", ""));
										}
										new AlertDialog.Builder(ProcessActivity.this)
											.setTitle("常用办公意见")
											.setItems(commonSuggests.toArray(new String[0]), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													ViewUtil.setText(ProcessActivity.this, 
															R.id.suggestion, 
															ViewUtil.getText(ProcessActivity.this,R.id.suggestion) + commonSuggests.get(which));
												}
										}).create().show();
									}
								} else {
									String info = MapUtil.getValueFromMap(dataMap, "info", "");
									ToastUtil.showShortMsg(ProcessActivity.this, info);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			break;
		// The two radio buttons are toggled by hand so that exactly one is checked.
		// mSuggestContentType records 0 for the first and 1 for the second and is sent as
		// suggestContentType.
		case R.id.radioButton1:
			RadioButton rad1 = (RadioButton) findViewById(R.id.radioButton1);
			RadioButton rad2 = (RadioButton) findViewById(R.id.radioButton2);

			rad1.setChecked(true);
			rad2.setChecked(false);
			mSuggestContentType = 0;
			break;
		case R.id.radioButton2:
			RadioButton rad3 = (RadioButton) findViewById(R.id.radioButton1);
			RadioButton rad4 = (RadioButton) findViewById(R.id.radioButton2);
			rad3.setChecked(false);
			rad4.setChecked(true);
			mSuggestContentType = 1;
			break;
		case R.id.btnSubmit:
			// Dispatches on the label at mPositionPath, so the chosen row decides which endpoint
			// is called.
			if(kPathSave.equals(pathStrings[mPositionPath])){
				sendTransact();
			}else if(kPathComplete.equals(pathStrings[mPositionPath])){
				sendComplete();
			}else if(kPathBack.equals(pathStrings[mPositionPath])){
				sendBack();
			}else if(kPathCreatePerson.equals(pathStrings[mPositionPath])){
				sendToCreatePerson();
			}else if(kPathSendPerson.equals(pathStrings[mPositionPath])){
				//发回发送人
				sendToSendPerson();
			}
			break;
		case R.id.checkbox_button_sendSMS:
			final Button btnSendSMS = (Button) v;
			// Flips the button's selected state and copies the new state into mIsSendSms.
			btnSendSMS.setSelected(!btnSendSMS.isSelected());
			if(btnSendSMS.isSelected()){
				mIsSendSms = 1;
			}else{
				mIsSendSms = 0;
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * 发回拟稿人
	 */
	private void sendToCreatePerson() {
		// Posts the current form to the return-to-drafter endpoint, reading the opinion text as it
		// is at the moment of the press.
		String suggestion = ViewUtil.getText(this, R.id.suggestion);
		String url = getString(R.string.doSaveFileToPerson,AppManager.getInstance().areaEntity.areaOa);
		Map<String, String> params = new HashMap<String, String>();
		UserEntity user = AppManager.getInstance().userEntity;
		params.put("userId", user.getUserId());
		params.put("userName", user.getUserName());
		params.put("docType", mDocType);
		params.put("docId", mDocId);
		params.put("accId", mAccId);
		params.put("isSendSms", Integer.toString(mIsSendSms));
		params.put("suggestType", msugTypeString);
		params.put("suggestContentType",
				Integer.toString(mSuggestContentType));
		params.put("suggest", suggestion);
		// The progress dialog is dismissed first in the callback and again in the catch, so it
		// closes on success, network failure and bad JSON alike.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, null, true, false);
		aq.ajax(url, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						try {
							progressDialog.dismiss();
							if (object == null) {
								ToastUtil.showLongMsg(ProcessActivity.this, "网络连接失败，请检查你的网络设置");
								return;
							}
							Map<String, Object> dataMap = JsonUtil.json2Map(new JSONObject(object));
							String result = MapUtil.getValueFromMap(dataMap, "result", "");
							String info = MapUtil.getValueFromMap(dataMap, "info", "");
							// The server's info message is shown whether or not the call
							// succeeded.
							ToastUtil.showShortMsg(ProcessActivity.this, info);
							// On success the caller receives RESULT_OK, receivers of the "refresh"
							// action are notified and MainActivity is opened; on failure the
							// screen stays open for another try.
							if("1".equals(result)){
								setResult(RESULT_OK);
								Intent mIntent = new Intent("refresh");
								sendBroadcast(mIntent);
								//发送成功后返回主页
								Intent intent = new Intent(ProcessActivity.this, MainActivity.class);
								startActivity(intent);
							}
						} catch (JSONException e) {
							// A body that is not valid JSON ends here with a data-error toast.
							progressDialog.dismiss();
							e.printStackTrace();
							ToastUtil.showLongMsg(ProcessActivity.this, "服务器返回数据异常");
						}
					}
				});
		
	}

	/**
	 * 办结(封装方法)
	 */
	private void sendComplete() {
		// Same request shape as the other senders but without isSendSms, which matches the SMS
		// toggle being hidden for 办结.
		String suggestion = ViewUtil.getText(this, R.id.suggestion);
		String url = getString(R.string.doCompleteFile, AppManager
				.getInstance().areaEntity.areaOa);
		Map<String, String> params = new HashMap<String, String>();
		UserEntity user = AppManager.getInstance().userEntity;
		params.put("userId", user.getUserId());
		params.put("userName", user.getUserName());
		params.put("docType", mDocType);
		params.put("docId", mDocId);
		params.put("accId", mAccId);
		params.put("suggestType", msugTypeString);
		params.put("suggestContentType",
				Integer.toString(mSuggestContentType));
		params.put("suggest", suggestion);
		final ProgressDialog progressDialog = ProgressDialog.show(this, null,
				null, true, false);
		aq.ajax(url, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						try {
							progressDialog.dismiss();
							if (object == null) {
								ToastUtil.showLongMsg(ProcessActivity.this, "网络连接失败，请检查你的网络设置");
								return;
							}
							Map<String, Object> dataMap = JsonUtil
									.json2Map(new JSONObject(object));
							String result = MapUtil.getValueFromMap(dataMap,
									"result", "");
							String info = MapUtil.getValueFromMap(dataMap,
									"info", "");
							ToastUtil.showShortMsg(ProcessActivity.this, info);
							if ("1".equals(result)) {
								setResult(RESULT_OK);
								Intent mIntent = new Intent("refresh");
								sendBroadcast(mIntent);
								//发送成功后返回主页
								Intent intent = new Intent(ProcessActivity.this, MainActivity.class);
								startActivity(intent);
							}
						} catch (JSONException e) {
							progressDialog.dismiss();
							e.printStackTrace();
							ToastUtil.showLongMsg(ProcessActivity.this, "服务器返回数据异常");
						}
					}
				});
	}

	/**
	 * 回退 (封装方法)
	 */
	private void sendBack() {
		// Roll-back request; it carries isSendSms like the return paths, since the toggle is
		// visible for 回退.
		String suggestion = ViewUtil.getText(this, R.id.suggestion);
		String url = getString(R.string.doBackFile,AppManager.getInstance().areaEntity.areaOa);
		Map<String, String> params = new HashMap<String, String>();
		UserEntity user = AppManager.getInstance().userEntity;
		params.put("userId", user.getUserId());
		params.put("userName", user.getUserName());
		params.put("docType", mDocType);
		params.put("docId", mDocId);
		params.put("accId", mAccId);
		params.put("isSendSms", Integer.toString(mIsSendSms));
		params.put("suggestType", msugTypeString);
		params.put("suggestContentType",
				Integer.toString(mSuggestContentType));
		params.put("suggest", suggestion);
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, null, true, false);
		aq.ajax(url, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						try {
							progressDialog.dismiss();
							if (object == null) {
								ToastUtil.showLongMsg(ProcessActivity.this, "网络连接失败，请检查你的网络设置");
								return;
							}
							Map<String, Object> dataMap = JsonUtil
									.json2Map(new JSONObject(object));
							String result = MapUtil.getValueFromMap(dataMap,
									"result", "");
							String info = MapUtil.getValueFromMap(dataMap,
									"info", "");
							ToastUtil.showShortMsg(ProcessActivity.this, info);
							if ("1".equals(result)) {
								setResult(RESULT_OK);
								Intent mIntent = new Intent("refresh");
								sendBroadcast(mIntent);
								//发送成功后返回主页
								Intent intent = new Intent(ProcessActivity.this, MainActivity.class);
								startActivity(intent);
							}
						} catch (JSONException e) {
							progressDialog.dismiss();
							e.printStackTrace();
							ToastUtil.showLongMsg(ProcessActivity.this, "服务器返回数据异常");
						}
					}
				});

	}


	/**
	 * 提交发送业务方法
	 */
	private void sendTransact() {
		// Recipients are set only by onActivityResult, so the user must pick people before 发送
		// submits anything.
		if (TextUtils.isEmpty(recipientIds) || TextUtils.isEmpty(recipientNames)) {
			Toast.makeText(this, "请添加处理人", Toast.LENGTH_SHORT).show();
			return;
		}
		String suggestion = ViewUtil.getText(this, R.id.suggestion);
		String url = getString(R.string.saveFile,
				AppManager.getInstance().areaEntity.areaOa);
		Map<String, String> params = new HashMap<String, String>();
		UserEntity user = AppManager.getInstance().userEntity;
		params.put("userId", user.getUserId());
		params.put("userName", user.getUserName());
		params.put("docType", mDocType);
		params.put("docId", mDocId);
		params.put("accId", mAccId);
		params.put("isSendSms", Integer.toString(mIsSendSms));
		// Both lists keep their trailing comma, for example "u1,u2,".
		params.put("recipientIds", recipientIds);
		params.put("recipientNames", recipientNames);
		params.put("suggestType", msugTypeString);
		params.put("suggestContentType",
				Integer.toString(mSuggestContentType));
		params.put("suggest", suggestion);
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, null, true, false);
		aq.ajax(url, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						try {
							progressDialog.dismiss();
							if (object == null) {
								ToastUtil.showLongMsg(ProcessActivity.this, "网络连接失败，请检查你的网络设置");
								return;
							}
							Map<String, Object> dataMap = JsonUtil
									.json2Map(new JSONObject(object));
							String result = MapUtil.getValueFromMap(dataMap,
									"result", "");
							String info = MapUtil.getValueFromMap(dataMap,
									"info", "");
							ToastUtil.showShortMsg(ProcessActivity.this, info);
							if ("1".equals(result)) {
								setResult(RESULT_OK);
								Intent mIntent = new Intent("refresh");
								sendBroadcast(mIntent);
								//发送成功后返回主页
								Intent intent = new Intent(ProcessActivity.this, MainActivity.class);
								startActivity(intent);
							}
						} catch (JSONException e) {
							progressDialog.dismiss();
							e.printStackTrace();
							ToastUtil.showLongMsg(ProcessActivity.this, "服务器返回数据异常");
						}
					}
				});

	}
	
	public void onSelectLinkPersons(View view) {
		// Opens the person picker seeded with the previous selection; the result comes back in
		// onActivityResult under REQUEST_LINEPERSONS.
		Intent intent = new Intent(this, ProcessorActivity.class);
		intent.putExtra("hasSelectors", selectorList);
		startActivityForResult(intent, REQUEST_LINEPERSONS);
	}

	/** 回退按钮 */
	public void onClickBack(View view) {
		// Closes the screen without submitting anything.
		finish();
	}
	
	/**
	 * Rebuilds the recipient strings and the visible label from the picker's returned list.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择关联人返回
		if (REQUEST_LINEPERSONS == requestCode && RESULT_OK == resultCode) {
			selectorList = (ArrayList<Element>)data.getSerializableExtra("selectorList");
			StringBuffer sb =new StringBuffer();
			// Both strings are reset before rebuilding, so a new pick replaces the old recipients,
			// and an empty or null list leaves them empty with 发送 blocked. For two people with ids
			// a and b and names A and B, this gives ids "a,b,", names "A,B," and the label "A;B;".
			recipientIds = "";
			recipientNames = "";
			if(selectorList != null && selectorList.size() > 0){
				for(Element e : selectorList){
					String userId = e.getId();
					String userName = e.getContentText();
				sb.append(userName+";");
				recipientIds += userId + ",";
				recipientNames += userName + ",";
				}
			}
			// The label shows names separated by semicolons, while the submitted names use commas.
			ViewUtil.setText(this, R.id.linkPersons, sb.toString());
		}
	}

	/**
	 * 发回发送人
	 */
	private void sendToSendPerson() {
		// Return-to-sender request; same fields and result handling as sendToCreatePerson, but
		// posted to a different endpoint.
		String suggestion = ViewUtil.getText(this, R.id.suggestion);
		String url = getString(R.string.doToSendPerson,AppManager.getInstance().areaEntity.areaOa);
		Map<String, String> params = new HashMap<String, String>();
		UserEntity user = AppManager.getInstance().userEntity;
		params.put("userId", user.getUserId());
		params.put("userName", user.getUserName());
		params.put("docType", mDocType);
		params.put("docId", mDocId);
		params.put("accId", mAccId);
		params.put("isSendSms", Integer.toString(mIsSendSms));
		params.put("suggestType", msugTypeString);
		params.put("suggestContentType",
				Integer.toString(mSuggestContentType));
		params.put("suggest", suggestion);
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, null, true, false);
		aq.ajax(url, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						try {
							progressDialog.dismiss();
							if (object == null) {
								ToastUtil.showLongMsg(ProcessActivity.this, "网络连接失败，请检查你的网络设置");
								return;
							}
							Map<String, Object> dataMap = JsonUtil.json2Map(new JSONObject(object));
							String result = MapUtil.getValueFromMap(dataMap, "result", "");
							String info = MapUtil.getValueFromMap(dataMap, "info", "");
							ToastUtil.showShortMsg(ProcessActivity.this, info);
							if("1".equals(result)){
								setResult(RESULT_OK);
								Intent mIntent = new Intent("refresh");
								sendBroadcast(mIntent);
								//发送成功后返回主页
								Intent intent = new Intent(ProcessActivity.this, MainActivity.class);
								startActivity(intent);
							}
						} catch (JSONException e) {
							progressDialog.dismiss();
							e.printStackTrace();
							ToastUtil.showLongMsg(ProcessActivity.this, "服务器返回数据异常");
						}
					}
				});
	}


}
