/*
 * Loads the list of company areas from the server when the screen opens and keeps it in
 * mAreaItems. When an area button is tapped, its label is matched against the area names. The
 * matching entity is stored in the shared AppManager instance, LoginActivity is opened and this
 * screen closes. A null list means the last load failed, so a tap sends the request again instead
 * of matching.
 */
package com.dorrenex.mobileoa;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dorrenex.common.AppManager;
import com.dorrenex.common.DataExchangeInterface;
import com.dorrenex.common.DataExchangeManager;
import com.dorrenex.entity.AreaEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAreaActivity extends BaseActivity {

	/**
	 * Stays null until a response with result 1 arrives, and is reset to null on a parse error.
	 * onClickItem treats null as "request again". An empty list means the server sent no areas,
	 * and taps then do nothing.
	 */
	private List<AreaEntity> mAreaItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectarea);
		findViewById(R.id.Button00).setAlpha(0.8f);
		findViewById(R.id.select_area_button).setAlpha(0.8f);
		findViewById(R.id.Button02).setAlpha(0.8f);
		findViewById(R.id.Button03).setAlpha(0.8f);
		findViewById(R.id.Button04).setAlpha(0.8f);
		findViewById(R.id.Button05).setAlpha(0.8f);
		findViewById(R.id.txt_gz).setAlpha(0.8f);
		initAreas();
	}
	
	public void initAreas(){
		// The indeterminate, non-cancelable dialog blocks the screen until one of the callbacks
		// below dismisses it.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null,
	    		null, true, false);
		DataExchangeManager dataManager = new DataExchangeManager(
				new DataExchangeInterface() {
					
					@Override
					public void dataExchangeFinish(String result, DataExchangeManager.RequestType tag) {
						// Dismissed first so the dialog closes on every branch below, including
						// the parse-error path.
						progressDialog.dismiss();
						try {
							JSONObject resultJSON = new JSONObject(result);
							int resultCode = resultJSON.getInt("result");
							// Only result 1 replaces the list. Any other code shows the server's
							// info text and leaves mAreaItems as it was, so after a failed first
							// load it is still null and the next tap retries.
							if (resultCode == 1)
							{
								// A fresh list per response keeps a repeated load from appending
								// duplicate areas.
								mAreaItems = new ArrayList<AreaEntity>();
								JSONArray jsonArray = resultJSON.getJSONArray("data");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject j = jsonArray.getJSONObject(i);
									AreaEntity areaEntity = new AreaEntity(j);
									mAreaItems.add(areaEntity);
								}
							} else {
								Toast toast = Toast.makeText(
										getApplicationContext(), resultJSON.getString("info") , Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Drops any partly built list, so the next tap sends a new request
							// instead of matching against incomplete data.
							mAreaItems = null;
							Toast toast = Toast.makeText(
									getApplicationContext(), "服务器返回数据异常", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
					
					@Override
					public void dataExchangeFailed(String result, DataExchangeManager.RequestType tag) {
						progressDialog.dismiss();
						Toast toast = Toast.makeText(
								getApplicationContext(), "网络连接失败，请检查你的网络设置", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						
					}
				});
		dataManager.getAreaList();
	}
	
	/**
	 * Uses exact string equality between the button label and areaName. The first match wins and
	 * the loop stops. If nothing matches, the tap is ignored.
	 */
	public void onClickItem(View view) {
		if(mAreaItems != null){
			if(mAreaItems.size() > 0){
				// The cast assumes the handler is attached only to Button views.
				Button btn = (Button)view;
				String str = btn.getText().toString();
				for (AreaEntity areaEntity : mAreaItems) {
					if (str.equals(areaEntity.areaName)) {
						AppManager.getInstance().areaEntity = areaEntity;
						Intent intent = new Intent(this,LoginActivity.class);
						startActivity(intent);
						// Finishing removes this screen from the back stack, so pressing back from
						// login does not return here.
						finish();
						break;
					}
				}
			}
		}else{
			//重新获取公司区域
			initAreas();
		}
	}
}
