/*
 * Builds an empty list bound to a FlowTableAdapter, then asks the server for the document's
 * workflow log through DataExchangeManager.getWflogs. The reply arrives in a callback that turns
 * each JSON step into a FlowEntity, appends it to the same list and refreshes the adapter. A
 * progress dialog covers the wait, and a failure or non-success reply ends in a centred long
 * toast.
 */
package com.dorrenex.mobileoa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrenex.common.AppManager;
import com.dorrenex.common.DataExchangeInterface;
import com.dorrenex.common.DataExchangeManager;
import com.dorrenex.common.DataExchangeManager.RequestType;
import com.dorrenex.entity.FlowEntity;
import com.dorrenex.entity.FlowTableAdapter;
import com.dorrenex.util.ListenerHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The flow log of one document (docId extra, as DetailActivity passes it): one row per step, in
 * the order the server gives them.
 */
public class FlowActivity extends Activity {

	/**
	 * The adapter was given this very list, so rows appear only by adding here and then calling
	 * notifyDataSetChanged.
	 */
	private List<FlowEntity> mFlowList;
	private FlowTableAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow);

		TextView titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("流转记录");
		ListenerHelper.bindBackListener(this, R.id.btnBack);

		mFlowList = new ArrayList<FlowEntity>();
		mAdapter = new FlowTableAdapter(this, mFlowList);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(mAdapter);

		// getStringExtra gives null when the extra is missing; the value is passed on as it is.
		String docId = getIntent().getStringExtra("docId");

		// The dialog cannot be cancelled by the user; both callbacks dismiss it.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, null, true, false);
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
				try {
					JSONObject json = new JSONObject(data);
					// Only result 1 fills the list; any other value shows the server's "info".
					if (json.getInt("result") == 1) {
						JSONArray steps = json.getJSONArray("data");
						for (int i = 0; i < steps.length(); i++) {
							mFlowList.add(new FlowEntity(steps.getJSONObject(i)));
						}
						mAdapter.notifyDataSetChanged();
					} else {
						Toast toast = Toast.makeText(getApplicationContext(),
								json.getString("info"), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} catch (JSONException e) {
					// A reply that is not JSON, or lacks result, data or info, only prints a
					// trace; the dialog is already gone and the list stays as it was.
					e.printStackTrace();
				}
			}
		});
		// Needs a logged-in user: userId comes from the UserEntity that LoginActivity stored in
		// AppManager.
		dataManager.getWflogs(AppManager.getInstance().userEntity.userId, docId);
	}
}
