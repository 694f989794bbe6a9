/*
 * Loads the department tree for the signed-in user and shows its top-level departments in an
 * expandable list. getDepts shows a progress dialog and requests the departments through
 * DataExchangeManager. On a result of 1, only items whose treeParentId is empty become root nodes
 * for DeptsAndPersonAdapter. Both the success and the failure path dismiss the dialog before doing
 * anything else.
 */
package com.dorrenex.mobileoa;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.dorrenex.common.AppManager;
import com.dorrenex.common.DataExchangeInterface;
import com.dorrenex.common.DataExchangeManager;
import com.dorrenex.entity.DeptsAndPersonAdapter;
import com.dorrenex.entity.DeptsAndPersonNode;
import com.dorrenex.entity.TableAdapter;
import com.dorrenex.util.ListenerHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeptsAndPersonActivity extends com.dorrenex.common.BaseActivity {

	private ExpandableListView listView;

	/**
	 * Holds only the root nodes built from the last successful reply.
	 */
	private List<DeptsAndPersonNode> mListData;

	private TableAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_processor);
		listView = (ExpandableListView) findViewById(R.id.listview);
		ListenerHelper.bindBackListener(this, R.id.btnBack);
		getDepts();
	}

	private void getDepts() {
		// 设置进度条、不可取消显示问题
		final ProgressDialog lDialog = ProgressDialog.show(this, null, null);
		DataExchangeManager dataExchangeManager = new DataExchangeManager(
				new DataExchangeInterface() {

					@Override
					public void dataExchangeFinish(String response,
							DataExchangeManager.RequestType tag) {
						// Dismissed before parsing, so a malformed reply cannot leave the dialog
						// on screen.
						lDialog.dismiss();
						JSONObject resuJsonObject;
						try {
							resuJsonObject = new JSONObject(response);
							int result = resuJsonObject.getInt("result");
							if (result == 1) {
								// A fresh list is made for each reply, so nothing from an earlier
								// load is kept.
								mListData = new ArrayList<DeptsAndPersonNode>();
								JSONArray mlistJsonArray = resuJsonObject
										.getJSONArray("data");
								for (int i = 0; i < mlistJsonArray.length(); i++) {
									JSONObject item = (JSONObject) mlistJsonArray
											.get(i);
									// 默认显示顶级树结构
									if ("".equals(item.getString("treeParentId"))) {
										// treeId is read both as a string and as an int, so a
										// non-numeric treeId throws JSONException and the
										// remaining items are skipped.
										DeptsAndPersonNode node = new DeptsAndPersonNode(
												null, item.getString("treeId"),
												item.getString("deptName"),
												true, -1, 0, 0,
												item.getInt("treeId"),
												item.getInt("treeId"),
												item.getInt("treeId"));
										mListData.add(node);
										// The adapter is set again after each root is added, and
										// the last call holds all roots. A reply with no root
										// items sets no adapter, which leaves the list empty.
										listView.setAdapter(new DeptsAndPersonAdapter(
												DeptsAndPersonActivity.this,
												mListData,
												R.layout.handler_group_layout));
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void dataExchangeFailed(String response,
							DataExchangeManager.RequestType tag) {
						// The toast uses the application context, so it does not depend on this
						// activity still being shown.
						lDialog.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(),
								"网络连接失败，请检查你的网络设置", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
		dataExchangeManager.getDepts(AppManager.getInstance().userEntity.userId);
	}

}
