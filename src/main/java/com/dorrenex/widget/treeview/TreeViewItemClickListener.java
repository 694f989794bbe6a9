/*
 * Handles taps on rows of a flattened tree kept by a TreeViewAdapter, where each row's descendants
 * follow it with greater levels. The adapter's visible list is edited in place, while its data
 * list holds every loaded row and is searched by parent id. A row with no children and no users
 * fetches its users from the server on first tap, adds them to the data list and splices them in
 * below it; later taps collapse or re-expand it. User rows toggle their entry in the shared
 * selectors map, which the parent row's check icon can also fill or empty for the rows beneath it.
 */
package com.dorrenex.widget.treeview;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dorrenex.common.AppManager;
import com.dorrenex.entity.User;
import com.dorrenex.mobileoa.ProcessorActivity;
import com.dorrenex.mobileoa.R;
import com.dorrenex.util.JsonUtil;
import com.dorrenex.util.MapUtil;
import com.dorrenex.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TreeViewItemClickListener implements AdapterView.OnItemClickListener {

	private TreeViewAdapter treeViewAdapter;
	private Context context;
	/**
	 * Shared with the caller; selected elements keyed by id, so each id is held at most once.
	 */
	private Map<String, Element> selectors;

	public TreeViewItemClickListener(Context context, TreeViewAdapter treeViewAdapter, Map<String, Element> selectors) {
		this.context = context;
		this.treeViewAdapter = treeViewAdapter;
		this.selectors = selectors;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
		// The visible list drives what the adapter draws; the data list also keeps rows hidden by
		// a collapse.
		final Element element = (Element) treeViewAdapter.getItem(position);
		final ArrayList<Element> elements = treeViewAdapter.getElements();
		final ArrayList<Element> elementsData = treeViewAdapter.getElementsData();
		if (!element.isHasChildren()) {
			if (!element.isHasUser()) {
				// Department not loaded yet: fetch its users and insert them below it
				element.setHasChildren(true);
				// Marking the node as having children before the request sends a repeat tap to the
				// expand/collapse branch instead of a second request.
				element.setIsLastTree(true);
				ProcessorActivity act = (ProcessorActivity) context;
				String url = context.getString(R.string.getUsersByDept, AppManager.getInstance().areaEntity.areaOa);
				act.getAq().progress(new ProgressDialog(context));
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("userId", AppManager.getInstance().userEntity.getUserId());
				// The returned users become children of this node, one level deeper, with this id
				// as their parent id.
				params.put("treeId", element.getId());
				act.getAq().ajax(url, params, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object, AjaxStatus status) {
						try {
							Map<String, Object> dataMap = JsonUtil.json2Map(new JSONObject(object));
							String result = MapUtil.getValueFromMap(dataMap, "result", "");
							// A result of "1" marks success; any other value shows the server's
							// info text.
							if (!"1".equals(result)) {
								String info = MapUtil.getValueFromMap(dataMap, "info", "");
								ToastUtil.showShortMsg(context, info);
								element.setHasChildren(false);
								return;
							}
							Object dataObj = MapUtil.getValueFromMap(dataMap, "data");
							if (null == dataObj) {
								return;
							}
							// A data value that is not a JSONArray throws here and is handled by
							// the catch below.
							List<Map<String, Object>> listMap = JsonUtil.jsonArray2List((JSONArray) dataObj);
							for (int i = 0; i < listMap.size(); i++) {
								User account = new User();
								account.setUserId(MapUtil.getValueFromMap(listMap.get(i), "userId", ""));
								account.setUserName(MapUtil.getValueFromMap(listMap.get(i), "userName", ""));
								account.setUserPhone(MapUtil.getValueFromMap(listMap.get(i), "userPhone", ""));
								Element e = new Element(account.getUserName(), element.getLevel() + 1, account.getUserId(), element.getId(), false, false);
								e.setHasUser(true);
								elementsData.add(e);
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showShortMsg(context, "网络连接失败，请检查你的网络设置");
							element.setHasChildren(false);
							return;
						}
						// Reached only with result "1" and a data field; after a failure the department
						// is left unloaded, so the next click asks again.
						element.setExpanded(true);
						// Inserts each matching child right after the tapped row in data-list
						// order; with position 4, children go to 5, 6 and so on.
						int i = 1;
						for (Element e : elementsData) {
							if (e.getParendId().equals(element.getId())) {
								e.setExpanded(false);
								elements.add(position + i, e);
								i++;
							}
						}
						// The child list is the whole visible list, so the check icon below scans
						// it from the row after this one.
						element.setChildElements(elements);
						treeViewAdapter.notifyDataSetChanged();
						TreeViewAdapter.ViewHolder holder = (TreeViewAdapter.ViewHolder) view.getTag();
						holder.checkImag.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ImageView checkImag = (ImageView) v;
								element.setIsCheck(!element.getIsCheck());
								if (element.getIsCheck()) {
									checkImag.setImageResource(R.drawable.icon_selector_on);
									// Walks the visible rows after this node while they are
									// deeper, which are its descendants, and stops at the first
									// row of equal or lesser level.
									for (int i = position + 1; i < element.getChildElements().size(); i++) {
										if (element.getLevel() < element.getChildElements().get(i).getLevel()) {
											Element els = element.getChildElements().get(i);
											// Only unchecked rows not already selected are added,
											// so earlier picks are kept.
											if (!els.getIsCheck() && selectors.get(els.getId()) == null) {
												selectors.put(els.getId(), els);
											}
										} else {
											break;
										}
									}
								} else {
									checkImag.setImageResource(R.drawable.icon_selector);
									// Unchecking removes every visible descendant from the
									// selection, whether it was picked one by one or through the
									// parent.
									for (int i = position + 1; i < element.getChildElements().size(); i++) {
										if (element.getLevel() < element.getChildElements().get(i).getLevel()) {
											Element els = element.getChildElements().get(i);
											selectors.remove(els.getId());
										} else {
											break;
										}
									}
								}
								treeViewAdapter.notifyDataSetChanged();
							}
						});
					}
				});

			} else {
				// User entry: toggle its selection
				TreeViewAdapter.ViewHolder holder = (TreeViewAdapter.ViewHolder) view.getTag();
				// Selection is decided by map membership, not by the element's check flag.
				if (selectors.get(holder.element.getId()) == null) {
					holder.checkImag.setImageResource(R.drawable.icon_selector_on);
					selectors.put(holder.element.getId(), holder.element);
				} else {
					holder.checkImag.setImageResource(R.drawable.icon_selector);
					selectors.remove(holder.element.getId());
				}
			}
		} else {
			// 展开过的
			if (element.isExpanded()) {
				element.setExpanded(false);
				ArrayList<Element> elementsToDel = new ArrayList<Element>();
				// With the node at level 1 in position 2, rows 3 and 4 at level 2 and row 5 at
				// level 1, rows 3 and 4 are gathered.
				for (int i = position + 1; i < elements.size(); i++) {
					if (element.getLevel() < elements.get(i).getLevel()) {
						elementsToDel.add(elements.get(i));
					} else {
						break;
					}
				}
				// Gathering first and removing afterwards keeps the loop's indexes valid while it
				// runs.
				elements.removeAll(elementsToDel);
				treeViewAdapter.notifyDataSetChanged();
			} else {
				element.setExpanded(true);
				// Only direct children come back, each marked collapsed, so deeper rows stay
				// hidden until their own parent is tapped.
				int i = 1;
				for (Element e : elementsData) {
					if (e.getParendId().equals(element.getId())) {
						e.setExpanded(false);
						elements.add(position + i, e);
						i++;
					}
				}
				treeViewAdapter.notifyDataSetChanged();
			}
		}
	}
}
