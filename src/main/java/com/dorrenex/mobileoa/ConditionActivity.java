/*
 * Shows a read-only table of handling progress under a fixed title. The rows come from the
 * "suggestList" string-list extra supplied by the caller. The back button finishes the activity.
 */
package com.dorrenex.mobileoa;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrenex.entity.ConditionTableAdapter;
import com.dorrenex.util.ListenerHelper;

import java.util.ArrayList;

public class ConditionActivity extends Activity implements View.OnClickListener {
	
	private ArrayList<String> suggestList;
	private ListView mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow);
		
		TextView titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText("办理情况");
		
		// If the extra is absent this is null, and it is handed to the adapter as is.
		suggestList = getIntent().getStringArrayListExtra("suggestList");
		
		mListView = (ListView) findViewById(R.id.list);

		ListenerHelper.bindOnCLickListener(this, new int[]{R.id.btnBack});
		mListView.setAdapter(new ConditionTableAdapter(this, suggestList));
	}

	@SuppressWarnings("unused")
	public void onClickBack(View view) {
		finish();
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.btnBack:
			finish();
			break;

		default:
			break;
		}		
	}
}
