/*
 * Lets the user pick entries from either a department tree or grouped common contacts, then
 * returns the picks to the caller. Earlier picks arrive in the hasSelectors extra and seed both
 * the selectors map, used by the tree adapter and its click listener, and the name and id lists
 * given to the contact adapter. Both sources are read from the AppConfig cache when present and
 * fetched with AQuery otherwise; init builds the tree from a flat department list. Submit merges
 * the contact picks with the tree picks and finishes with RESULT_OK.
 */
package com.dorrenex.mobileoa;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dorrenex.adapter.CommonContactAdapter;
import com.dorrenex.common.AppConfig;
import com.dorrenex.common.AppManager;
import com.dorrenex.common.BaseActivity;
import com.dorrenex.entity.TreeDept;
import com.dorrenex.util.JsonUtil;
import com.dorrenex.util.ListenerHelper;
import com.dorrenex.util.MapUtil;
import com.dorrenex.util.ToastUtil;
import com.dorrenex.widget.treeview.Element;
import com.dorrenex.widget.treeview.TreeViewAdapter;
import com.dorrenex.widget.treeview.TreeViewItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessorActivity extends BaseActivity {
	private ListView treeview;
	private CheckBox cb_unit, cb_comman;
	/**
	 * Picked tree elements keyed by id; the same map goes to every tree adapter and click listener
	 * built here, so picks survive switching between the two views.
	 */
	private HashMap<String, Element> selectors = new HashMap<String, Element>();
	private List<Map<String, Object>> listMap;
	private ArrayList<Element> elements;
	private ArrayList<Element> elementsData;
	private ExpandableListView treeview_common;
	private CommonContactAdapter mCommonContactAdapter;

	/**
	 * Parallel lists for the contact view: group g has names userNameList.get(g) and ids
	 * userIdList.get(g) in matching order; they are cleared and refilled in place, never replaced.
	 */
	private List<String> groupList = new ArrayList<String>();
	private List<List<String>> userNameList = new ArrayList<List<String>>();
	private List<List<String>> userIdList = new ArrayList<List<String>>();
	/**
	 * Earlier picks as names and ids at matching indexes, passed to the contact adapter once its
	 * data is loaded.
	 */
	private List<String> mSelectUserNameList = new ArrayList<String>();
	private List<String> mSelectUserIdList = new ArrayList<String>();
	public ArrayList<Element> hasSelectorsArrayList;

	private String commonUsedContactResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_processor);

		treeview = (ListView) findViewById(R.id.treeview);
		treeview_common = (ExpandableListView) findViewById(R.id.treeview_common);

		cb_unit = (CheckBox) findViewById(R.id.cb_unit);
		cb_comman = (CheckBox) findViewById(R.id.cb_comman);

		mCommonContactAdapter = new CommonContactAdapter(this, groupList,
				userNameList, userIdList);
		treeview_common.setAdapter(mCommonContactAdapter);

		ListenerHelper.bindBackListener(this, R.id.btnBack);
		// The extra may be absent, leaving this null and nothing pre-selected.
		hasSelectorsArrayList = (ArrayList<Element>) getIntent()
				.getSerializableExtra("hasSelectors");
		if (hasSelectorsArrayList != null) {
			for (Iterator<Element> iterator = hasSelectorsArrayList.iterator(); iterator
					.hasNext();) {
				Element element = iterator.next();
				selectors.put(element.getId(), element);
				mSelectUserIdList.add(element.getId());
				mSelectUserNameList.add(element.getContentText());
			}
		}

		// The screen opens on the department tree; initCommonView runs only when the contact box
		// is clicked.
		initTreeView();

		findViewById(R.id.btnSubmit).setOnClickListener(this);
	}

	private void initTreeView() {
		treeview.setVisibility(View.VISIBLE);
		treeview_common.setVisibility(View.GONE);

		// Department reply cached in AppConfig; when it is null or empty the departments are
		// fetched from the server.
		String jsonString = AppConfig.getInstance(this).mPasswdModel.mSavedDept;
		if (jsonString == null || jsonString.length() == 0) {
			// The URL comes from a string resource formatted with areaOa, and the user id is sent
			// as a parameter.
			String url = getString(R.string.getDepts,
					AppManager.getInstance().areaEntity.areaOa);
			Map<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("userId", AppManager.getInstance().userEntity.getUserId());

			aq.ajax(url, requestMap, String.class, new AjaxCallback<String>() {
				@Override
				public void callback(String url, String response,
						AjaxStatus status) {
					try {
						// AQuery hands back a null response when the request fails, so that case
						// gets the network message.
						if (response == null) {
							ToastUtil.showLongMsg(ProcessorActivity.this, "网络连接失败，请检查你的网络设置");
							return;
						}
						Map<String, Object> dataMap = JsonUtil
								.json2Map(new JSONObject(response));
						String result = MapUtil.getValueFromMap(dataMap,
								"result", "");
						// Result is compared as text, so a missing result falls back to the empty
						// default, counts as failure and shows the info text.
						if (!"1".equals(result)) {
							String info = MapUtil.getValueFromMap(dataMap,
									"info", "");
							ToastUtil.showShortMsg(ProcessorActivity.this, info);
						} else {
							// Only a successful reply is cached, so the next open parses it without a
							// request; after a failure the next open asks again.
							AppConfig.getInstance(ProcessorActivity.this)
									.saveDepts(response);
							Object dataObj = MapUtil.getValueFromMap(dataMap,
									"data");
							if (dataObj != null) {
								listMap = JsonUtil
										.jsonArray2List((JSONArray) dataObj);
								// init fills elements and elementsData, which the new adapter then
								// receives; the adapter and its listener share selectors with this
								// activity.
								init(listMap);
								LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
								TreeViewAdapter treeViewAdapter = new TreeViewAdapter(
										ProcessorActivity.this.elements,
										ProcessorActivity.this.elementsData,
										inflater, selectors);
								TreeViewItemClickListener treeViewItemClickListener = new TreeViewItemClickListener(
										ProcessorActivity.this,
										treeViewAdapter, selectors);
								treeview.setAdapter(treeViewAdapter);
								treeview.setOnItemClickListener(treeViewItemClickListener);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.showLongMsg(ProcessorActivity.this, "服务器返回数据异常");
					}
				}
			});
		} else {
			// The cached path sends no request, so mDialog is dismissed at once and the tree is
			// built synchronously.
			mDialog.dismiss();
			try {
				Map<String, Object> dataMap = JsonUtil.json2Map(new JSONObject(
						jsonString));
				String result = MapUtil.getValueFromMap(dataMap, "result", "");
				if (!"1".equals(result)) {
					String info = MapUtil.getValueFromMap(dataMap, "info", "");
					ToastUtil.showShortMsg(this, info);
				} else {
					Object dataObj = MapUtil.getValueFromMap(dataMap, "data");
					if (dataObj != null) {

						listMap = JsonUtil.jsonArray2List((JSONArray) dataObj);

						init(listMap);

						LayoutInflater inflater = (LayoutInflater) this
								.getSystemService(LAYOUT_INFLATER_SERVICE);
						TreeViewAdapter treeViewAdapter = new TreeViewAdapter(
								this.elements, this.elementsData, inflater,
								selectors);
						TreeViewItemClickListener treeViewItemClickListener = new TreeViewItemClickListener(
								this, treeViewAdapter, selectors);
						treeview.setAdapter(treeViewAdapter);
						treeview.setOnItemClickListener(treeViewItemClickListener);
					}
				}
			} catch (JSONException e) {
				// A malformed cache is only logged, leaving the tree without data and with no
				// message.
				e.printStackTrace();
			}
		}
	}

	private void initCommonView() {
		treeview.setVisibility(View.GONE);
		treeview_common.setVisibility(View.VISIBLE);
		// Cleared first because setCommonListData appends, and each switch to this view reloads
		// the groups.
		groupList.clear();
		userNameList.clear();
		userIdList.clear();
		commonUsedContactResult = AppConfig.getInstance(this).mPasswdModel.mCommonUsedContactResult;
		if (commonUsedContactResult == null || commonUsedContactResult.length() == 0) {
			// The dialog is shown only for the network path and dismissed in its callback.
			mDialog.show();
			String url = getString(R.string.getCommonUsedContact, AppManager.getInstance().areaEntity.areaOa);
			Map<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("userId", AppManager.getInstance().userEntity.getUserId());

			aq.ajax(url, requestMap, String.class, new AjaxCallback<String>() {
				@Override
				public void callback(String url, String data, AjaxStatus status) {
					mDialog.dismiss();
					commonUsedContactResult = data;
					setCommonListData(data);
					mCommonContactAdapter.setSelectUserNameAndId(mSelectUserNameList, mSelectUserIdList);
				}
			});
		} else {
			setCommonListData(commonUsedContactResult);
			// The earlier selection is handed to the adapter here and, without a cache, once the
			// contacts have arrived.
			mCommonContactAdapter.setSelectUserNameAndId(mSelectUserNameList, mSelectUserIdList);
		}
	}

	/**
	 * Appends one group per data entry, with user names and ids in matching order. A group with no
	 * userList still adds empty lists so the indexes stay aligned. Only a successful reply is kept in
	 * AppConfig, so after a failure the next open asks again. Any parse error is only logged, and the
	 * adapter is not refreshed in that case.
	 */
	private void setCommonListData(String data) {
		try {
			JSONObject json = new JSONObject(data);
			if (json.optInt("result") == 1) {
				AppConfig.getInstance(this).mPasswdModel.mCommonUsedContactResult = data;
			}
			JSONArray dataArray = json.optJSONArray("data");
			if (dataArray != null && dataArray.length() > 0) {
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject object = dataArray.optJSONObject(i);
					groupList.add(object.optString("groupName"));
					List<String> itemName = new ArrayList<String>();
					List<String> itemId = new ArrayList<String>();
					JSONArray array = object.optJSONArray("userList");
					if (array != null && array.length() > 0) {
						for (int j = 0; j < array.length(); j++) {
							JSONObject object2 = array.optJSONObject(j);
							itemName.add(object2.optString("userName"));
							itemId.add(object2.optString("userId"));
						}
					}
					userNameList.add(itemName);
					userIdList.add(itemId);
				}
			}
			mCommonContactAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			// Builds the result from the contact adapter's picks first, as level-0 elements with
			// no parent, then adds each tree pick whose id is not already among them; contact ids
			// a and b with tree picks b and c give a, b, c.
			Intent data = new Intent();
			ArrayList<Element> userList = new ArrayList<Element>();
			List<String> names = mCommonContactAdapter.getSelectUserNameList();
			List<String> ids = mCommonContactAdapter.getSelectUserIdList();
			for (int i = 0; i < names.size(); i++) {
				String name = names.get(i);
				// Names and ids are read at the same index, so the adapter must keep both lists
				// the same length.
				String id = ids.get(i);
				Element element = new Element(name, 0, id, "", false, false);
				userList.add(element);
			}

			for (Iterator<Element> iterator2 = selectors.values().iterator(); iterator2
					.hasNext();) {
				Element element = iterator2.next();
				if (!ids.contains(element.getId())) {
					userList.add(element);
				}
			}

			data.putExtra("selectorList", userList);
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.cb_unit:
			// The box is set checked again so clicking the active choice never unchecks it, and
			// the tree reloads only when switching from the contact view.
			cb_unit.setChecked(true);
			if (treeview.getVisibility() == View.GONE) {
				cb_comman.setChecked(false);
				initTreeView();
			}
			break;
		case R.id.cb_comman:
			// Same rule for the contact view, which reloads only when switching from the tree.
			cb_comman.setChecked(true);
			if (treeview_common.getVisibility() == View.GONE) {
				cb_unit.setChecked(false);
				initCommonView();
			}
			break;
		}
	}

	public void callbackUpdate(int tree1, int tree2) {

	}

	public AQuery getAq() {
		return aq;
	}

	/**
	 * 初始化节点
	 * 
	 * @param listMap
	 */
	private void init(List<Map<String, Object>> listMap) {
		// Rebuilds both lists from scratch: root departments with an empty treeParentId go to
		// elements at level 0, and all their descendants go to elementsData depth-first with
		// levels from 1. Root A with child B whose child is C gives elements A and elementsData B
		// at level 1, C at level 2.
		elements = new ArrayList<Element>();
		elementsData = new ArrayList<Element>();

		List<TreeDept> treeList = new ArrayList<TreeDept>();
		for (int i = 0; i < listMap.size(); i++) {
			Map<String, Object> tMap = listMap.get(i);
			String treeParentId = MapUtil.getValueFromMap(tMap, "treeParentId",
					"");
			String deptName = MapUtil.getValueFromMap(tMap, "deptName", "");

			TreeDept tree = new TreeDept();
			tree.setTreeParentId(treeParentId);
			tree.setDeptName(deptName);

			// 处理树结构关系
			if ("".equals(treeParentId)) {
				String treeId = MapUtil.getValueFromMap(tMap, "treeId", "");
				tree.setTreeId(treeId);
				treeList.add(tree);
			} else {
				// A child is attached only if its parent is already in the forest when its row is
				// read, so rows must come parent before child; otherwise the row is left out.
				String treeId = MapUtil.getValueFromMap(tMap, "treeId", "");
				tree.setTreeId(treeId);
				for (int j = 0; j < treeList.size(); j++) {
					addTreeChild(treeList.get(j), tree);
				}
			}

		}
		// 处理完成树形关系
		for (int i = 0; i < treeList.size(); i++) {
			TreeDept tree = treeList.get(i);
			for (int j = 0; j < tree.getChildList().size(); j++) {
			}
		}
		for (int i = 0; i < treeList.size(); i++) {
			TreeDept tree = treeList.get(i);
			Element element = new Element(tree.getDeptName(), 0,
					tree.getTreeId(), "", tree.getChildList().size() > 0, false);
			elements.add(element);

			for (int j = 0; j < tree.getChildList().size(); j++) {
				TreeDept tree2 = tree.getChildList().get(j);
				createElement(tree2, 1);
			}
		}
	}

	public void createElement(TreeDept tree, int level) {
		// Adds this node, then its children in order, one level deeper each time, giving a
		// pre-order list that keeps each subtree right after its parent.
		boolean hasChildren = tree.getChildList().size() > 0 ? true : false;
		Element element = new Element(tree.getDeptName(), level,
				tree.getTreeId(), tree.getTreeParentId(), hasChildren, false);
		elementsData.add(element);
		for (int j = 0; j < tree.getChildList().size(); j++) {
			TreeDept tree2 = tree.getChildList().get(j);
			createElement(tree2, level + 1);
		}
	}

	public void addTreeChild(TreeDept superTree, TreeDept tree) {
		// Searches superTree and then its descendants for the node whose id equals the child's
		// parent id and appends the child there; with no match nothing is added.
		if (tree.getTreeParentId().equals(superTree.getTreeId())) {
			superTree.getChildList().add(tree);
		} else {
			for (int i = 0; i < superTree.getChildList().size(); i++) {
				TreeDept childTree = superTree.getChildList().get(i);
				addTreeChild(childTree, tree);
			}
		}
	}
}
